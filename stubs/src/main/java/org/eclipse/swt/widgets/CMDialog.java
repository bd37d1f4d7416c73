// Stand-in for the maker's CMDialog: the JFace dialog base of the plug-in's dialogs. It adds
// nothing to JFace's Dialog beyond the constructor.
package org.eclipse.swt.widgets;

import org.eclipse.jface.dialogs.Dialog;

public class CMDialog extends Dialog {

	/**
	 * @param parent the parent shell, or null for a top-level dialog
	 */
	public CMDialog(Shell parent) {
		super(parent);
	}
}
