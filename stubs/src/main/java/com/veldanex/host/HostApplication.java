/*
 * Stand-in for the host program (the desktop membership-card program): an RCP application that
 * opens the workbench window with a menu bar (System: Preferences, Exit) and the status line.
 * With the system property cftcard.tests set it runs those JUnit classes once the workbench is up.
 */
package com.veldanex.host;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class HostApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor());
			if (System.getProperty(TestRunner.TESTS_PROPERTY) != null) {
				return TestRunner.exitCode;
			}
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}

	static class HostWorkbenchAdvisor extends WorkbenchAdvisor {
		@Override
		public String getInitialWindowPerspectiveId() {
			return "com.veldanex.host.perspective";
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				@Override
				public void preWindowOpen() {
					configurer.setInitialSize(new Point(1024, 700));
					configurer.setShowMenuBar(true);
					configurer.setShowCoolBar(false);
					configurer.setShowStatusLine(true);
					configurer.setTitle("会员卡管理");
				}

				@Override
				public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
					return new HostActionBarAdvisor(actionBars);
				}
			};
		}

		@Override
		public void postStartup() {
			if (System.getProperty(TestRunner.TESTS_PROPERTY) != null) {
				new TestRunner().start();
			}
		}
	}

	static class HostActionBarAdvisor extends ActionBarAdvisor {
		HostActionBarAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
			MenuManager system = new MenuManager("系统", "com.veldanex.host.system");
			for (ActionFactory factory : new ActionFactory[] { ActionFactory.PREFERENCES, ActionFactory.QUIT }) {
				IAction action = factory.create(window);
				register(action);
				system.add(action);
			}
			menuBar.add(system);
		}
	}
}
