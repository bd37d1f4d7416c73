/*
 * Stand-in for the host program's merchant registration page (id com.veldanex.webapp.shopAdd):
 * the merchant id typed here is kept in the workbench preference store under o2oMerchantId.
 */
package com.veldanex.host;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class ShopAddPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public ShopAddPage() {
		super(GRID);
		setPreferenceStore(WorkbenchPlugin.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(new StringFieldEditor("o2oMerchantId", "商户ID", getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
