/*
 * Edits shop details for one data source. The constructor reads the current details once and keeps
 * a duplicate. Every getter and setter then works on that duplicate, acceptChanges writes it back
 * through the source, and the two change methods set or clear the flag that isModified reports.
 */
package pl.com.galnolix.retail.shopinfo;

class TShopInfoEditor implements IShopInfoEditor {

	private IShopInfo orgShopInfo = null;
	private IShopInfo tmpShopInfo = null;
	private IShopInfoEditorDS locDs = null;
	private boolean locIsModified = false;
	
	@Override
	public void acceptChanges() throws EShopInfoEditingException {
		// The flag is set only if the write returns without throwing.
		locDs.shopInfoWrite(tmpShopInfo);
		locIsModified = true;
	}

	@Override
	public void cancelChanges() {
		// Clears only the flag that isModified reports.
		locIsModified = false;
	}

	@Override
	public String getBankAccount() {
		return tmpShopInfo.getBankAccount();
	}

	@Override
	public String getBankName() {
		return tmpShopInfo.getBankName();
	}

	@Override
	public String getCity() {
		return tmpShopInfo.getCity();
	}

	@Override
	public String getName() {
		return tmpShopInfo.getName();
	}

	@Override
	public String getNip() {
		return tmpShopInfo.getNip();
	}

	@Override
	public String getPhoneNumber() {
		return tmpShopInfo.getPhoneNumber();
	}

	@Override
	public String getStreet() {
		return tmpShopInfo.getStreet();
	}

	@Override
	public String getZIPCode() {
		return tmpShopInfo.getZIPCode();
	}

	@Override
	public boolean isModified() {
		return locIsModified;
	}

	@Override
	public void setBankAccount(String aValue) {
		tmpShopInfo.setBankAccount(aValue);
	}

	@Override
	public void setBankName(String aValue) {
		tmpShopInfo.setBankName(aValue);
	}

	@Override
	public void setCity(String aValue) {
		tmpShopInfo.setCity(aValue);
	}

	@Override
	public void setName(String aValue) {
		tmpShopInfo.setName(aValue);
	}

	@Override
	public void setNip(String aValue) {
		tmpShopInfo.setNip(aValue);
	}

	@Override
	public void setPhoneNumber(String aValue) {
		tmpShopInfo.setPhoneNumber(aValue);
	}

	@Override
	public void setStreet(String aValue) {
		tmpShopInfo.setStreet(aValue);
	}

	@Override
	public void setZIPCode(String aValue) {
		tmpShopInfo.setZIPCode(aValue);
	}

	/**
	 * Any exception from shopInfoRead reaches the caller; edits then go to the result of
	 * duplicate() and not to the object that was read.
	 */
	TShopInfoEditor( IShopInfoEditorDS aDs ) throws EShopInfoEditingException {
		this.locDs = aDs;
		orgShopInfo = aDs.shopInfoRead();
		tmpShopInfo = orgShopInfo.duplicate();
	}

	@Override
	public int getShopNumber() {
		return tmpShopInfo.getShopNumber();
	}

	@Override
	public void setShopNumber(int shopNumber) {
		tmpShopInfo.setShopNumber(shopNumber);
	}

}
