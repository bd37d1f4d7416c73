// Stand-in for the maker's CMComposite: a plain composite that can ask to fill its parent.
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public class CMComposite extends Composite {

	/**
	 * @param style an alignment such as SWT.CENTER; it is not handed to Composite, where the same
	 *            bit would make an embedded (blank) composite
	 * @param fill when true and the parent lays out with a GridLayout (or has no layout yet),
	 *            the composite gets a GridData that fills both directions; callers may replace it.
	 */
	public CMComposite(Composite parent, int style, boolean fill) {
		super(parent, SWT.NONE);
		Layout parentLayout = parent.getLayout();
		if (fill && (parentLayout == null || parentLayout instanceof GridLayout)) {
			setLayoutData(new GridData(GridData.FILL_BOTH));
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
