// Stand-in for the maker's CMDialog: the JFace dialog base of the plug-in's dialogs. A modal
// dialog's open() waits for it to close and returns its code; a modeless one, such as a chat
// window, returns at once so the caller goes on.
package org.eclipse.swt.widgets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;

public class CMDialog extends Dialog {

	/**
	 * @param parent the parent shell, or null for a top-level dialog
	 */
	public CMDialog(Shell parent) {
		super(parent);
	}

	@Override
	public int open() {
		setBlockOnOpen((getShellStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0);
		return super.open();
	}
}
