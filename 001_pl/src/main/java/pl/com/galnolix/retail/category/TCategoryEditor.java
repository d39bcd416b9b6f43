/*
 * Edits one ICategory in place: its name, icon and ordered values are changed directly on the
 * wrapped category, and list indexes are turned into value objects through getValue. Saving is
 * left to an optional ICategoryEditorActions manager. acceptChanges checks the name and passes the
 * category to that manager, and isModified records only whether that save happened.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;

class TCategoryEditor implements ICategoryEditor {

	/**
	 * Setters change this category at once; cancelChanges only clears the flag and leaves the
	 * category as it is.
	 */
	private ICategory cat = null;
	private boolean isModified = false;
	/**
	 * Null after the one-argument constructor, in which case acceptChanges writes nothing.
	 */
	private ICategoryEditorActions catMgr = null;

	TCategoryEditor(ICategory category) {
		cat = category;
		catMgr = null;
	}

	TCategoryEditor(ICategory category, final ICategoryEditorActions manager) {
		cat = category;
		catMgr = manager;
	}

	public String getName() {
		return cat.getName();
	}

	public void setName(String name) {
		cat.setName(name);
	}

	public boolean isIcon() {
		return cat.isIcon();
	}

	public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
		return cat.getIcon();
	}

	public void setIcon(BufferedImage icon) {
		cat.setIcon(icon);
	}

	public int getCategoryValueCount() {
		return cat.getValuesCount();
	}

	public String getCategoryValueName(int itemIndex) throws CategoryInvalidParameterException {
		// Valid indexes run from 0 to getValuesCount()-1: with 3 values, -1 or 3 throw before
		// getValue is called.
		if ((itemIndex < 0) || (itemIndex >= cat.getValuesCount())) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryEditor.Indeks_wartosci_kategorii_poza_zakresem")); //$NON-NLS-1$
		}
		return cat.getValue(itemIndex).getName();
	}

	public ICategoryValueEditor getItemEditor(int itemIndex) throws CategoryInvalidParameterException {
		if ((itemIndex < 0) || (itemIndex >= cat.getValuesCount())) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryEditor.Indeks_wartosci_kategorii_poza_zakresem")); //$NON-NLS-1$
		}
		return new TCategoryValueEditor(cat.getValue(itemIndex));
	}

	public void deleteItem(int itemIndex) {
		// Out-of-range indexes are ignored here rather than throwing.
		if ((itemIndex >= 0) && (itemIndex < cat.getValuesCount())) {
			cat.removeValue(cat.getValue(itemIndex));
		}

	}

	public void moveUpInList(int itemIndex) {
		cat.moveUpInList(cat.getValue(itemIndex));
	}

	public void moveDownInList(int itemIndex) {
		cat.moveDownInList(cat.getValue(itemIndex));
	}

	public String getItemName(int itemIndex) throws CategoryInvalidParameterException {
		if ((itemIndex < 0) || (itemIndex >= cat.getValuesCount())) {
			throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryEditor.Indeks_wartosci_kategorii_poza_zakresem")); //$NON-NLS-1$
		}
		return cat.getValue(itemIndex).getName();
	}

	public ICategoryValueEditor createNewItemEditor() {
		// The new value lives only in this editor until its acceptChanges adds it to the category
		// under the typed name; its name starts as "", it has no icon and its isModified stays
		// false.
		final ICategoryValueEditor value = new ICategoryValueEditor() {

			private String locName = "";

			public String getName() {
				return locName;
			}

			public void setName(String name) {
				this.locName = name;
			}

			public boolean isIcon() {
				return false;
			}

			public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
				throw new CategoryPropertyNotFoundException("");
			}

			public void setIcon(BufferedImage icon) {
			}

			public ICategory getParentCategory() {
				// Returns what cat.duplicate(true) gives, not the edited category itself.
				return cat.duplicate(true);
			}

			public void cancelChanges() {
			}

			public void acceptChanges() throws CategoryInvalidParameterException {
				cat.addValue(locName, null);

			}

			public boolean isModified() {

				return false;
			}

		};
		return value;
	}

	public boolean isModified() {

		return isModified;
	}

	public void acceptChanges() throws CategoryInvalidParameterException {
		if (catMgr != null) {
			try {

				// An empty name is rejected inside the try, so the caller receives it wrapped in
				// the save-failure message with the original as cause.
				if (cat.getName().compareToIgnoreCase("") == 0) {
					throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryEditor.Brak_nazwy"));
				}

				catMgr.writeCategory(cat);
			}
			catch (CategoryInvalidParameterException e) {
				throw new CategoryInvalidParameterException(Messages.getInstance().getString("TCategoryEditor.Blad_podczas_zapisu_kategorii_do_bazy"), e);
			}
			// Reached only when writeCategory returned without throwing.
			isModified = true;
		}
		else {
			isModified = false;

		}
	}

	public void cancelChanges() {
		isModified = false;

	}

	public boolean isImageForCategorySupported() {

		// Asks the manager; an editor built without one reports no image support.
		return (catMgr != null) && catMgr.isImageForCategorySupported();
	}



}
