/*
 * Sets up a workbench preference page that lays field editors out in a grid and reads and writes
 * the Activator plug-in's preference store, but adds no field editors of its own.
 */
package com.veldanex.im.preference;

import cftcard.im.Activator;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class IMPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	
	private String smsLeftCount;

	public IMPage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
	}
	
	public void init(IWorkbench workbench) {
		smsLeftCount="10";
	}
}
