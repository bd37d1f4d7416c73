/*
 * Opens the SMS template settings dialog over the active shell when the command runs; the dialog's
 * return code is ignored and nothing is refreshed afterwards.
 */
package com.veldanex.im.handlers;

import com.veldanex.im.dialog.SMSTplSettingDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class SMSTplSettingHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell activeShell = HandlerUtil.getActiveShell(event);
    new SMSTplSettingDialog(activeShell).open();
    return null;
  }

}
