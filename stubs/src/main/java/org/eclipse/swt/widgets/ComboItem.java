// Stand-in for the maker's ComboItem: one entry of a CMCombo, a shown label and a hidden value.
package org.eclipse.swt.widgets;

public class ComboItem {

	private final String label;
	private final String value;

	public ComboItem(String label, String value) {
		this.label = label == null ? "" : label;
		this.value = value == null ? "" : value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return label;
	}
}
