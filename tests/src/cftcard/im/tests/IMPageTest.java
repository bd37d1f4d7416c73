/*
 * Opens the workbench Preferences dialog on the IM page and checks that the IM, SMS, SMS template
 * and merchant registration pages are all in its tree. It also checks that the page shown first
 * edits the very store Ui.pluginStore returns, not a copy.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

public class IMPageTest {

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	@Test
	public void preferencesShowImSmsTemplateAndRegistrationPages() {
		// Built on the UI thread, then opened asynchronously because open blocks until the dialog
		// closes.
		PreferenceDialog dialog = Ui.sync(() -> PreferencesUtil.createPreferenceDialogOn(null, "cftcard.im.preference.IMPage", null, null));
		Ui.async(() -> dialog.open());
		List<String> ids = Ui.sync(() -> dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER).stream()
				.map(IPreferenceNode::getId).collect(Collectors.toList()));
		assertTrue(ids.toString(), ids.containsAll(List.of("cftcard.im.preference.IMPage", "cftcard.im.preference.SMSPage",
				"cftcard.im.preference.SMSTplPage", "com.veldanex.webapp.shopAdd")));
		// The IM page opens on the plug-in's own store.
		assertSame(Ui.pluginStore(), Ui.sync(() -> ((PreferencePage) dialog.getSelectedPage()).getPreferenceStore()));
		// Closed here as well as in the @After hook, so a passing test leaves no dialog behind.
		Ui.run(() -> dialog.close());
	}
}
