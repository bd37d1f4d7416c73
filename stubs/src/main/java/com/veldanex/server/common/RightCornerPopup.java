// Stand-in for the maker's RightCornerPopup: a small borderless notice in the bottom-right corner
// of the display with a title, a text and an optional link; a click closes it.
package com.veldanex.server.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class RightCornerPopup {

	private static final int WIDTH = 260;
	private static final int HEIGHT = 140;

	private final Shell parent;
	private final String title;
	private final String content;
	private final String url;

	/**
	 * @param parent the parent shell, may be null
	 * @param url shown as a link when not null
	 */
	public RightCornerPopup(Shell parent, String title, String content, String url) {
		this.parent = parent;
		this.title = title == null ? "" : title;
		this.content = content == null ? "" : content;
		this.url = url;
	}

	/**
	 * Opens the popup without blocking; must run on the UI thread.
	 */
	public void open() {
		final Shell shell = parent != null && !parent.isDisposed()
				? new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP)
				: new Shell(Display.getDefault(), SWT.NO_TRIM | SWT.ON_TOP);
		shell.setLayout(new GridLayout(1, false));
		MouseAdapter closer = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				shell.close();
			}
		};
		shell.addMouseListener(closer);

		Label titleLabel = new Label(shell, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleLabel.addMouseListener(closer);

		Label contentLabel = new Label(shell, SWT.WRAP);
		contentLabel.setText(content);
		contentLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		contentLabel.addMouseListener(closer);

		if (url != null) {
			Link link = new Link(shell, SWT.NONE);
			link.setText("<a>" + url.replace("&", "&&") + "</a>");
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Program.launch(url);
					shell.close();
				}
			});
		}

		Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		shell.setBounds(area.x + area.width - WIDTH - 10, area.y + area.height - HEIGHT - 10, WIDTH, HEIGHT);
		shell.open();
	}
}
