package cftcard.im;

import com.veldanex.im.util.IMPreferenceConstants;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator: holds the shared instance while the bundle runs and null once it
 * stops, which ends the plug-in's background loops.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "cftcard.im";

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The status-line menu shows auto-open as checked until the user changes it.
		getPreferenceStore().setDefault(IMPreferenceConstants.AUTO_OPEN_WHEN_RECV_MSG, true);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault() already gives null while the bundle shuts
		// down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Null before start and after stop, so callers must check.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
