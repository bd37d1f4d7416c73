// Stand-in for the maker's CMButton: a push button that takes its text in the constructor and
// always carries a GridData layout data (with size hints in the sized form).
package org.eclipse.swt.widgets;

import org.eclipse.swt.layout.GridData;

public class CMButton extends Button {

	public CMButton(Composite parent, int style, String text) {
		super(parent, style);
		setText(text == null ? "" : text);
		setLayoutData(new GridData());
	}

	public CMButton(Composite parent, int style, String text, int width, int height) {
		this(parent, style, text);
		GridData gd = (GridData) getLayoutData();
		gd.widthHint = width;
		gd.heightHint = height;
	}

	@Override
	protected void checkSubclass() {
	}
}
