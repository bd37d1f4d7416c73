/*
 * Stand-in for the host program's browser support: opens an address in the desktop's browser
 * and keeps the last address opened, which the log and the tests show.
 */
package com.veldanex.host;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

public class HostBrowserSupport extends AbstractWorkbenchBrowserSupport {

	public static volatile String lastOpened;

	@Override
	public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
		return createBrowser(browserId);
	}

	@Override
	public IWebBrowser createBrowser(String browserId) {
		return new AbstractWebBrowser(browserId) {
			@Override
			public void openURL(URL url) {
				lastOpened = url.toString();
				System.out.println("open " + lastOpened);
				Program.launch(lastOpened);
			}
		};
	}
}
