/*
 * Opens the SMS preference page in the Preferences dialog and checks its balance line, its two
 * notification switches and its recharge button. The button opens the merchant's recharge address
 * when a merchant id is stored in the workbench store under "o2oMerchantId", and otherwise leads,
 * after a prompt, to the merchant registration page.
 */
package cftcard.im.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldanex.host.HostBrowserSupport;
import com.veldanex.host.ShopAddPage;
import com.veldanex.im.util.IMPreferenceConstants;
import com.veldanex.server.common.ServerResources;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

/**
 * The SMS preference page: the balance, the switches and the recharge button.
 */
public class SMSPageTest {

	@After
	public void closeDialogs() {
		Ui.closeDialogs();
	}

	private static Shell open() {
		Ui.async(() -> PreferencesUtil.createPreferenceDialogOn(null, "cftcard.im.preference.SMSPage", null, null).open());
		return Ui.shell("Preferences");
	}

	private static String label(Shell shell) {
		return Ui.sync(() -> Ui.find(shell, Label.class).stream().map(Label::getText).filter(t -> t.startsWith("您的账户"))
				.findFirst().get());
	}

	@Test
	public void showsTheCountsRefreshesThemFollowsTheSettingAndRecharges() {
		Sms.balance();
		Shell shell = open();
		// A negative count is stored so the wait below can only pass once the link has fetched the
		// real count.
		Ui.pluginStore().setValue(IMPreferenceConstants.SMS_QUANTITY, "-5");
		Ui.click(Ui.sync(() -> Ui.find(shell, Link.class).get(0)));
		Ui.waitUntil("the balance from the server", () -> Ui.pluginStore().getInt(IMPreferenceConstants.SMS_QUANTITY) >= 0);
		// The line must show the two counts just stored in the plug-in store.
		assertEquals("您的账户可用短信: " + Ui.pluginStore().getInt(IMPreferenceConstants.SMS_QUANTITY) + " 条；已用短信："
				+ Ui.pluginStore().getInt(IMPreferenceConstants.SMS_USED_QUANTITY) + "条", label(shell));
		// The merchant's setting is 2: orders created on, orders signed off.
		assertTrue(Ui.sync(() -> Ui.button(shell, "接收客户下单短信通知").getSelection()));
		assertTrue(Ui.sync(() -> !Ui.button(shell, "接收客户签收短信通知").getSelection()));
		HostBrowserSupport.lastOpened = null;
		Ui.click(Ui.button(shell, "充值"));
		assertEquals(ServerResources.getO2OHost() + "M001/smsChargeMer.htm", HostBrowserSupport.lastOpened);
	}

	@Test
	public void rechargeWithoutMerchantIdOpensTheRegistrationPage() {
		// An empty merchant id; the finally block restores M001, the id the other tests rely on.
		Ui.workbenchStore().setValue("o2oMerchantId", "");
		try {
			Shell shell = open();
			Ui.click(Ui.button(shell, "充值"));
			Ui.answer("商户注册提示", Ui.OK);
			// The registration page is recognised as a Preferences dialog, found among all shells
			// through its data, whose selected page is a ShopAddPage.
			Ui.waitUntil("the registration page", () -> {
				for (Shell open : Ui.display().getShells()) {
					if (open.getData() instanceof PreferenceDialog
							&& ((PreferenceDialog) open.getData()).getSelectedPage() instanceof ShopAddPage) {
						return true;
					}
				}
				return false;
			});
		} finally {
			Ui.workbenchStore().setValue("o2oMerchantId", "M001");
		}
	}
}
