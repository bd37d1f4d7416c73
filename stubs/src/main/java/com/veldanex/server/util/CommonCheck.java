// Stand-in for the maker's CommonCheck: checks shared by the plug-ins before they talk to the
// O2O server.
package com.veldanex.server.util;

import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class CommonCheck {

	/** Workbench preference holding the merchant id. */
	public static final String MERCHANT_ID_KEY = "o2oMerchantId";

	/** Preference page where the merchant registers. */
	public static final String SHOP_ADD_PAGE_ID = "com.veldanex.webapp.shopAdd";

	private CommonCheck() {
	}

	/**
	 * True when a merchant id is set in the workbench preferences; otherwise tells the user,
	 * opens the registration preference page and returns false.
	 */
	public static boolean merchantRegistered() {
		String merId = WorkbenchPlugin.getDefault().getPreferenceStore().getString(MERCHANT_ID_KEY);
		if (merId != null && !merId.isEmpty()) {
			return true;
		}
		MsgDialog.openInformation(null, "商户注册提示",
				"请先在系统管理-参数设置-网络推广-商户入驻页完成商户注册,并在网络推广页\n设置您的\"商户ID\"和\"身份识别码\".");
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, SHOP_ADD_PAGE_ID, null, null);
		if (dialog != null) {
			dialog.open();
		}
		return false;
	}
}
