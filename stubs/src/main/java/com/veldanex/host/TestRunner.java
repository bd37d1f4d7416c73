/*
 * Part of the stand-in host: runs the JUnit classes named in the system property cftcard.tests
 * (comma separated, loaded through the plug-in cftcard.im, whose test fragment holds them) once
 * the workbench is up, prints "N passed, N failed" and closes the workbench.
 */
package com.veldanex.host;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

class TestRunner extends Thread {

	static final String TESTS_PROPERTY = "cftcard.tests";

	static volatile int exitCode = 1;

	TestRunner() {
		super("workbench tests");
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			List<Class<?>> classes = new ArrayList<Class<?>>();
			for (String name : System.getProperty(TESTS_PROPERTY).split(",")) {
				if (!name.trim().isEmpty()) {
					classes.add(Platform.getBundle("cftcard.im").loadClass(name.trim()));
				}
			}
			JUnitCore core = new JUnitCore();
			core.addListener(new org.junit.runner.notification.RunListener() {
				@Override
				public void testStarted(org.junit.runner.Description description) {
					System.out.println("TEST " + description.getDisplayName());
				}
			});
			Result result = core.run(classes.toArray(new Class<?>[0]));
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader());
				System.out.println(failure.getTrace());
			}
			int failed = result.getFailureCount();
			System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
			exitCode = failed == 0 && result.getRunCount() > 0 ? 0 : 1;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
