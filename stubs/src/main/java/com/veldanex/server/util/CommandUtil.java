// Stand-in for the maker's CommandUtil: runs a workbench command by id.
package com.veldanex.server.util;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class CommandUtil {

	private CommandUtil() {
	}

	/**
	 * Executes the command through the workbench's handler service; failures are printed.
	 */
	public static void executeCommand(String commandId) {
		try {
			IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
			handlerService.executeCommand(commandId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
