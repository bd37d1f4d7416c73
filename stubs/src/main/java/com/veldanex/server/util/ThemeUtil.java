// Stand-in for the maker's ThemeUtil: gives buttons their text and, optionally, a fixed size.
package com.veldanex.server.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;

public class ThemeUtil {

	private ThemeUtil() {
	}

	public static void renderButton(Button button, String text) {
		button.setText(text == null ? "" : text);
	}

	/**
	 * Also sets width and height hints on the button's GridData, creating one if it has none.
	 */
	public static void renderButton(Button button, String text, int width, int height) {
		renderButton(button, text);
		GridData gd = button.getLayoutData() instanceof GridData ? (GridData) button.getLayoutData() : new GridData();
		gd.widthHint = width;
		gd.heightHint = height;
		button.setLayoutData(gd);
	}
}
