/*
 * Lets the user pick a date and a time of day, then schedules every message id it was given to be
 * sent at that moment. The constructor keeps the ids and gets the SMS service. createDialogArea
 * builds a date drop-down and a time field, and okPressed joins their values into one calendar
 * value. A time that is not later than the current clock is refused and the dialog stays open.
 * Otherwise each id goes to the service with that time and the dialog closes, having opened at 300
 * by 200 pixels centred over the active workbench window.
 */
package com.veldanex.im.dialog;

import com.veldanex.server.service.CftSmsService;
import com.veldanex.server.service.ServiceFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SMScheduleDialog extends CMDialog {
  /**
   * Ids to schedule. This must not be null, because okPressed loops over it; an empty array
   * schedules nothing but still shows the success message.
   */
  private String[] idArray;

  private DateTime dateDT;
  private DateTime timeDT;

  private CftSmsService smsService;

  public SMScheduleDialog(Shell parent, String[] idArray) {
    super(parent);
    setShellStyle(SWT.RESIZE | getShellStyle());
    this.idArray = idArray;

    smsService = ServiceFactory.getInstance().getSmsService();
  }

  /************************************************************************************************
   * UI部分
   ***********************************************************************************************/

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite container = (Composite) super.createDialogArea(parent);

    container.getShell().setText("短信定时设置");

    Group top = new Group(container, SWT.NONE);
    top.setText("定时设置");
    // The layout has three columns but only two controls go in, so date and time share one row and
    // the third cell stays empty.
    GridLayoutFactory.fillDefaults().numColumns(3).applyTo(top);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(top);
    // 日期
    dateDT = new DateTime(top, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
    dateDT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // 时间
    timeDT = new DateTime(top, SWT.BORDER | SWT.TIME);
    timeDT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    initData();
    return container;
  }

  /**
   * 数据初始化
   */
  public void initData() {}

  protected void createButtonsForButtonBar(Composite parent) {
    // Only an OK button is added, so the dialog closes either through a successful OK or through
    // the window's close control.
    createButton(parent, IDialogConstants.OK_ID, "确定", true);
  }

  @Override
  protected void okPressed() {
    // SWT DateTime months count from 0, as Calendar's do, so picking 5 March gives getMonth() 2,
    // which is Calendar.MARCH with no adjustment.
    Calendar setTime = new GregorianCalendar(dateDT.getYear(), dateDT.getMonth(), dateDT.getDay(),
        timeDT.getHours(), timeDT.getMinutes(), timeDT.getSeconds());
    Calendar nowTime = new GregorianCalendar();
    nowTime.setTime(new Date());
    // Calendar.compareTo yields 1 only when setTime is later than now, so an equal or earlier time
    // is refused; returning before super.okPressed keeps the dialog open for another choice.
    if (setTime.compareTo(nowTime) != 1) {
      MsgDialog.openInformation(null, "输入提示", "定时发送时间不能早于当前时间");
      return;
    }
    for (String id : idArray) {
      smsService.setScheduleSMS(id, setTime.getTime());
    }
    MsgDialog.openInformation(null, "提示", "短信定时发送设置成功");
    super.okPressed();
  }

  /************************************************************************************************
   * UTILs
   ***********************************************************************************************/
  @Override
  protected Point getInitialSize() {
    return new Point(300, 200);
  }

  /**
   * Centres the dialog on the active workbench window. For a window at x 100 and 1000 wide, a
   * dialog 300 wide gives 100 + (1000 - 300) / 2 = 450.
   */
  protected Point getInitialLocation(Point initialSize) {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    int locationX = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
    int locationY = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
    return new Point(locationX, locationY);
  }
}
