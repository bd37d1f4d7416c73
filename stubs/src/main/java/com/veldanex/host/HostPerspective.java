/*
 * Stand-in for the host program's perspective: an empty page without editor area, in which the
 * plug-in's views open.
 */
package com.veldanex.host;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HostPerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
	}
}
