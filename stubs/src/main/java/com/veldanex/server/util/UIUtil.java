// Stand-in for the maker's UIUtil: refreshes a list view of the active workbench page.
package com.veldanex.server.util;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.CMViewPart;

public class UIUtil {

	private UIUtil() {
	}

	/**
	 * Finds the view with that id in the active workbench page and, if it is a CMViewPart,
	 * re-runs its query. Runs at once on the UI thread, otherwise is queued onto it.
	 */
	public static void refreshView(final String viewId) {
		Display display = Display.getDefault();
		Runnable refresh = new Runnable() {
			@Override
			public void run() {
				IViewPart view = findView(viewId);
				if (view instanceof CMViewPart) {
					((CMViewPart) view).show();
				}
			}
		};
		if (Thread.currentThread() == display.getThread()) {
			refresh.run();
		} else {
			display.asyncExec(refresh);
		}
	}

	private static IViewPart findView(String viewId) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null && workbench.getWorkbenchWindowCount() > 0) {
			window = workbench.getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		return page == null ? null : page.findView(viewId);
	}
}
