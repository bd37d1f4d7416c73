/*
 * Opens the batch SMS dialog over the active shell. When the dialog closes through OK or the
 * save-draft button, it refreshes the SMS view so new or drafted messages show; any other close
 * leaves the view as it was.
 */
package com.veldanex.im.handlers;

import com.veldanex.im.dialog.SMSBatchDialog;
import com.veldanex.server.util.UIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class SMSBatchHandler extends AbstractHandler {

  /**
   * The dialog's parent is the shell of the active window.
   */
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell activeShell = HandlerUtil.getActiveShell(event);
    int ret = new SMSBatchDialog(activeShell).open();
    if (ret == Dialog.OK || ret == SMSBatchDialog.SAVE_DRAFT_BTN_ID) {
      UIUtil.refreshView("com.veldanex.im.view.SMSView");
    }
    return null;
  }

}
