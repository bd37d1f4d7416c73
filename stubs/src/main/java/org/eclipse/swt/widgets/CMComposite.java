// Stand-in for the maker's CMComposite: a plain composite that can ask to fill its parent.
package org.eclipse.swt.widgets;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public class CMComposite extends Composite {

	/**
	 * @param fill when true and the parent lays out with a GridLayout (or has no layout yet),
	 *            the composite gets a GridData that fills both directions; callers may replace it.
	 */
	public CMComposite(Composite parent, int style, boolean fill) {
		super(parent, style);
		Layout parentLayout = parent.getLayout();
		if (fill && (parentLayout == null || parentLayout instanceof GridLayout)) {
			setLayoutData(new GridData(GridData.FILL_BOTH));
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
