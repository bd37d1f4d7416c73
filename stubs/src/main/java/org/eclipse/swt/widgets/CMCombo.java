// Stand-in for the maker's CMCombo: a combo showing ComboItem labels and handing back the
// selected ComboItem.
package org.eclipse.swt.widgets;

import java.util.ArrayList;
import java.util.List;

public class CMCombo extends Combo {

	private final boolean withEmpty;
	private final List<ComboItem> comboItems = new ArrayList<ComboItem>();

	/**
	 * @param items the entries to show, may be null
	 * @param withEmpty when true an empty entry ComboItem("", "") is put before the items
	 */
	public CMCombo(Composite parent, int style, ComboItem[] items, boolean withEmpty) {
		super(parent, style);
		this.withEmpty = withEmpty;
		changeItems(items);
	}

	/**
	 * Returns the selected entry; the first entry when none is selected, and an empty
	 * ComboItem("", "") when there are no entries. Never null.
	 */
	public ComboItem getComboItem() {
		if (comboItems.isEmpty()) {
			return new ComboItem("", "");
		}
		int index = getSelectionIndex();
		if (index < 0 || index >= comboItems.size()) {
			index = 0;
		}
		return comboItems.get(index);
	}

	/**
	 * Replaces all entries (keeping the empty first entry if the combo was made with one) and
	 * selects the first.
	 */
	public void changeItems(ComboItem[] items) {
		removeAll();
		comboItems.clear();
		if (withEmpty) {
			comboItems.add(new ComboItem("", ""));
		}
		if (items != null) {
			for (ComboItem item : items) {
				if (item != null) {
					comboItems.add(item);
				}
			}
		}
		for (ComboItem item : comboItems) {
			add(item.getLabel());
		}
		if (!comboItems.isEmpty()) {
			select(0);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
