// Stand-in for the maker's CMLabel: a label that takes its text in the constructor.
package org.eclipse.swt.widgets;

public class CMLabel extends Label {

	public CMLabel(Composite parent, int style, String text) {
		super(parent, style);
		setText(text == null ? "" : text);
	}

	@Override
	protected void checkSubclass() {
	}
}
