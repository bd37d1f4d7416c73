/*
 * A borderless popup listing recent contacts by user id that is created once, placed near the
 * bottom right of the screen and reused. getInstance lazily makes the single instance, and show
 * opens it the first time and later refreshes the tree and makes the shell visible again. The
 * plain close override returns true without closing, and the toolbar close button only hides the
 * shell, so the widgets live on until close(boolean) is called. Double-clicking a contact opens a
 * chat session for its stored user id.
 */
package com.veldanex.im.dialog;

import cftcard.im.Activator;

import com.veldanex.im.ContactManager;
import com.veldanex.im.SessionManager;
import com.veldanex.im.messagevo.Contact;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LatestContactsDialog extends PopupDialog {

	private ContactManager contactManager;

	private Composite dialogArea;
	private Tree tree;

	private static LatestContactsDialog latestContactsDialog = null;

	public static LatestContactsDialog getInstance() {
		synchronized (LatestContactsDialog.class) {
			// Creation is guarded by the class lock, so concurrent first calls share one instance.
			if (latestContactsDialog == null) {
				System.out.println("getWorkbenchWindowCount :"
						+ PlatformUI.getWorkbench().getWorkbenchWindowCount());
				latestContactsDialog = new LatestContactsDialog();
			}
		}
		return latestContactsDialog;
	}

	private LatestContactsDialog() {
		// The popup is parented to the first workbench window's shell, so a workbench window must
		// exist before the first getInstance.
		super(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
				SWT.RESIZE, false, true, true, false, false, "最近联系人",
				null);
		setShellStyle(SWT.NO_TRIM);
		contactManager = new ContactManager();
	}

	public void show() {
		// show and hide act on the static instance, not on this, so getInstance must have run
		// first; hide before the first show fails because the shell is null.
		if (latestContactsDialog.getShell() == null)
			latestContactsDialog.open();
		else {
			refreshContactList();
			latestContactsDialog.getShell().setVisible(true);
		}
	}

	public void hide() {
		latestContactsDialog.getShell().setVisible(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		dialogArea = new Composite(parent, SWT.NONE);
		dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		dialogArea.setLayout(layout);
		// 显示联系人
		tree = new Tree(dialogArea, SWT.NONE);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				TreeItem[] selection = tree.getSelection();
				if (selection.length == 0) {
					return;
				}
				// Only the first selected item opens a session; the user id is read from the item
				// data set in fillTree.
				TreeItem treeItem = selection[0];
				if (treeItem != null) {
					SessionManager.getInstance().openSession(
							(String) treeItem.getData("userId"));
				}
			}
		});

		fillTree(tree);
		return dialogArea;
	}

	private void fillTree(Tree tree) {
		for (Contact contact : contactManager.loadContactList()) {
			TreeItem treeItem = new TreeItem(tree, SWT.NONE);
			// Each contact adds one item whose label and data are both the user id; an empty list
			// leaves the tree empty.
			treeItem.setText(contact.getUserId());
			treeItem.setData("userId", contact.getUserId());
		}
	}

	public void refreshContactList() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Before the first open the tree does not exist yet and the refresh is skipped;
				// createDialogArea fills it then.
				if (tree != null) {
					tree.removeAll();
					fillTree(tree);
				}
			}
		});
	}

	@Override
	public boolean close() {
		// Reports success without closing, so the popup survives requests to close; close(boolean)
		// is the call that disposes it.
		return true;
	}

	/**
	 * Close the popup dialog.
	 */
	public boolean close(boolean remind) {
		return super.close();
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Point parentSize = new Point(
				getShell().getDisplay().getBounds().width,
				getShell().getDisplay().getBounds().height);

		// Places the popup at the bottom right of the display: a 1920x1080 display and 200x300
		// size give (1710, 710).
		return new Point(parentSize.x - initialSize.x - 10,
				parentSize.y - initialSize.y - 70);
	}

	@Override
	protected Control createTitleMenuArea(Composite parent) {
		Composite titleComposite = (Composite) super
				.createTitleMenuArea(parent);
		ToolBar toolBar = new ToolBar(titleComposite, SWT.FLAT);
		ToolItem closeButton = new ToolItem(toolBar, SWT.PUSH, 0);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(
				toolBar);
		closeButton.setImage(AbstractUIPlugin.imageDescriptorFromPlugin(
				Activator.PLUGIN_ID, "icons/close.gif").createImage());
		closeButton.setHotImage(AbstractUIPlugin.imageDescriptorFromPlugin(
				Activator.PLUGIN_ID, "icons/close.gif").createImage());
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The close icon hides the shell rather than closing it, so show can reuse the
				// same widgets.
				hide();
			}
		});
		return titleComposite;
	}

	@Override
	protected Control createTitleControl(Composite parent) {
		Control control = super.createTitleControl(parent);
		Object data = control.getLayoutData();
		if (data instanceof GridData) {
			GridData gd = (GridData) data;
			// The title label is limited to one column so the toolbar from createTitleMenuArea can
			// sit beside it on the same row.
			gd.horizontalSpan = 1;
		}
		return control;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(200, 300);
	}

}
