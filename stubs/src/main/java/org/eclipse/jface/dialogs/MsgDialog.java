// Stand-in for the maker's MsgDialog: short static message boxes that hand on to JFace's
// MessageDialog.
package org.eclipse.jface.dialogs;

import org.eclipse.swt.widgets.Shell;

public class MsgDialog {

	private MsgDialog() {
	}

	public static void openInformation(Shell parent, String title, String message) {
		MessageDialog.openInformation(parent, title, message);
	}

	/**
	 * @return true when the user pressed OK
	 */
	public static boolean openConfirm(Shell parent, String title, String message) {
		return MessageDialog.openConfirm(parent, title, message);
	}
}
