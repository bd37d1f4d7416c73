/*
 * Puts a chat button on the workbench status line and makes it blink while any sender has unread
 * messages. fill builds a flat tool bar with one push button and a right-click check menu tied to
 * the auto-open preference. Pressing the button opens a chat with the first unread sender and then
 * shows the latest-contacts dialog. twinkle loops on a background thread and every 500 ms queues a
 * UI task that reads the message box and flips the tool bar's visibility. Those tasks read
 * toolBar, which fill sets.
 */
package com.veldanex.im;

import cftcard.im.Activator;

import com.veldanex.im.dialog.LatestContactsDialog;
import com.veldanex.im.messagevo.MessageBoxVO;
import com.veldanex.im.util.IMPreferenceConstants;

import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ChatItem extends StatusLineContributionItem {
	private ToolBar toolBar;
	/**
	 * Used only by openOneSession; twinkle's tasks each build their own manager.
	 */
	private MessageBoxManager messageBoxManager = new MessageBoxManager();

	public ChatItem(String id) {
		super(id);
	}

	public void fill(Composite parent) {
		// The pop-up menu belongs to the active window's shell and is shown only by the tool bar's
		// mouse-up handler below.
		Menu menu = new Menu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.POP_UP);
		MenuItem autoOpenItem = new MenuItem(menu, SWT.CHECK);
		autoOpenItem.setText("来消息时自动弹出窗口");
		// The check mark starts from the stored preference, so it matches the value saved by an
		// earlier toggle.
		autoOpenItem.setSelection(Activator.getDefault().getPreferenceStore().getBoolean(IMPreferenceConstants.AUTO_OPEN_WHEN_RECV_MSG));
		autoOpenItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println(autoOpenItem.getSelection());
				// Stores the toggle as the preference's value.
				Activator.getDefault().getPreferenceStore().setValue(IMPreferenceConstants.AUTO_OPEN_WHEN_RECV_MSG, autoOpenItem.getSelection());
			}
		});
		toolBar = new ToolBar(parent, SWT.FLAT);
		GridLayout layout = new GridLayout();
		// Keeps 20 pixels of space to the right of the button on the status line.
		layout.marginRight = 20;
		toolBar.setLayout(layout);
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setWidth(20);
		// A new Image is created on every fill and is disposed with its tool bar.
		final Image image = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/chat.png").createImage();
		item.setImage(image);
		toolBar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
		item.setToolTipText("打开联系人列表");
		// Pending messages come first: the first unread sender's chat is opened before the
		// contacts dialog is shown.
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openOneSession();
				LatestContactsDialog.getInstance().show();
			}
		});
		toolBar.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent e) {
				// SWT reports the right mouse button as 3, so only a right click shows the menu.
				if(e.button == 3){
					menu.setVisible(true);
				}
			}
		});
		item.setEnabled(true);
	}

	/**
	 * 状态栏上消息图标闪烁
	 */
	public void twinkle(){
		// Must run off the UI thread, because each pass sleeps 500 ms and then posts the work
		// through asyncExec. The loop ends once the plugin's default instance is null.
		while(Activator.getDefault() != null){
			try {
				Thread.sleep(500);
				Display.getDefault().asyncExec(new Runnable(){
					@Override
					public void run() {
						// Ticks already queued can run after the status line is torn down, so a
						// disposed tool bar is skipped.
						if(!toolBar.isDisposed()){
							MessageBoxVO messageBox = new MessageBoxManager().loadMessageBox();
							//没有未读消息并且已经不闪烁，不需要再花时间去set
							if(messageBox.getUserIdList().size() == 0 && toolBar.getVisible()){
								return;
							}
							// While the list is non-empty, the icon shows and hides on each tick.
							// Once it empties, a hidden icon gets one more flip back to visible,
							// and later ticks return early.
							toolBar.setVisible(! toolBar.getVisible());
						}
						
					}
					
				});
			} catch (InterruptedException e) {
				// An interrupt is only printed, and the loop goes on.
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Only the first unread sender is handled. popup drops that id from the stored box, so the
	 * icon stops blinking once no ids remain.
	 */
	private void openOneSession(){
		MessageBoxVO messageBox = messageBoxManager.loadMessageBox();
		if(messageBox.getUserIdList().size() > 0){
			messageBoxManager.popup(messageBox.getUserIdList().get(0));
			SessionManager.getInstance().openSession(messageBox.getUserIdList().get(0));
		}
	}
	
}
