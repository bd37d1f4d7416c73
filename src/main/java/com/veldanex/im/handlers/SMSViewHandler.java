/*
 * Shows the SMS view in the active workbench page, creating the view if needed, then calls
 * initOperateGroup and show on it in that order.
 */
package com.veldanex.im.handlers;

import com.veldanex.im.view.SMSView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SMSViewHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchPage workbenchPage =
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try {
      SMSView smsView = (SMSView) workbenchPage.showView(SMSView.class.getName());
      smsView.initOperateGroup();
      smsView.show();
    } catch (PartInitException e) {
      e.printStackTrace();
    }

    return null;
  }

}
