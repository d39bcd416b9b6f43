/*
 * Forwards name and icon reads and writes straight to the wrapped value, so setName and setIcon
 * change it at once. isModified only records whether acceptChanges or cancelChanges was called
 * last; cancelChanges clears the flag but does not restore an earlier name or icon.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;

class TCategoryValueEditor implements ICategoryValueEditor {

	private ICategoryValue catVal = null;
	private boolean isModified = false;
	
	public TCategoryValueEditor(ICategoryValue aCatVal) {
		catVal = aCatVal;
	}
	
	@Override
	public String getName() {
		return catVal.getName();
	}

	@Override
	public void setName(String aName) {
		catVal.setName(aName);
	}

	@Override
	public boolean isIcon() {
		return catVal.isIcon();
	}

	@Override
	public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
		return catVal.getIcon();
	}

	@Override
	public void setIcon(BufferedImage image) {
		catVal.setIcon(image);
	}

	@Override
	public void cancelChanges() {
		isModified = false;
	}

	@Override
	public void acceptChanges() throws CategoryInvalidParameterException {
		isModified = true;
	}

	@Override
	public boolean isModified() {
		return isModified;
	}

	@Override
	public ICategory getParentCategory() {
		return catVal.getParentCategory();
	}

}
