/*
 * Exposes the company record through the editor interface in read-only form. The constructor reads
 * the record once from the data source, so a failed read throws EShopInfoEditingException and no
 * editor is built. Every getter then delegates to that cached record. The setter, acceptChanges
 * and cancelChanges bodies are empty and isModified returns false, so nothing written through this
 * editor reaches the record or storage. The Wojewodztwo property is built lazily by an inner class
 * that loads the list from the same data source and maps the record's Wojewodztwo to an index in
 * that list.
 */
package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.enumproperty.TStringTabValueList;

class TCompanyInfoEditor implements IShopInfoEditor {

    /**
     * Loaded once in the constructor and never reloaded, so later changes in storage are not seen
     * through this editor.
     */
    private IShopInfo company = null;
    private IShopInfoEditorDS locDs = null;
    /**
     * Created on the first getPropertyWojewodztwo call and reused after that.
     */
    private TPropertyWojewodztwo locPropWoj = null;

    TCompanyInfoEditor(IShopInfoEditorDS ds) throws EShopInfoEditingException {
        this.locDs = ds;
        company = ds.companyInfoRead();

    }

    @Override
    public void acceptChanges() throws EShopInfoEditingException {
    }

    @Override
    public void cancelChanges() {
    }

    @Override
    public String getBankAccount() {
        return company.getBankAccount();
    }

    @Override
    public String getBankName() {
        return company.getBankName();
    }

    @Override
    public String getCity() {
        return company.getCity();
    }

    @Override
    public String getName() {
        return company.getName();
    }

    @Override
    public String getNip() {
        return company.getNip();
    }

    @Override
    public String getPhoneNumber() {
        return company.getPhoneNumber();
    }

    @Override
    public String getStreet() {
        return company.getStreet();
    }

    @Override
    public String getZIPCode() {
        return company.getZIPCode();
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void setBankAccount(String bankAccount) {
    }

    @Override
    public void setBankName(String bankName) {
    }

    @Override
    public void setCity(String name) {
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public void setNip(String phoneNumber) {
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
    }

    @Override
    public void setStreet(String street) {
    }

    @Override
    public void setZIPCode(String zipCode) {
    }

    @Override
    public int getShopNumber() {
        return company.getShopNumber();
    }

    @Override
    public void setShopNumber(int locNumber) {
    }

    @Override
    public void setHouse(String locHouse) {
    }

    @Override
    public String getHouse() {
        return company.getHouse();
    }

    @Override
    public void setApartment(String locApartment) {
    }

    @Override
    public String getApartment() {
        return company.getApartment();
    }

    @Override
    public String getPoczta() {
        return company.getPoczta();
    }

    @Override
    public void setPoczta(String poczta) {
    }

    @Override
    public IPropertyEnumDef getPropertyWojewodztwo() throws EShopInfoEditingException {
        // Only the first call reads from storage and can throw. Later calls return the same
        // object.
        if (locPropWoj == null) {
            locPropWoj = new TPropertyWojewodztwo();
        }
        return locPropWoj;
    }

    @Override
    public String getPowiat() {
        return company.getPowiat();
    }

    @Override
    public void setPowiat(String powiat) {
    }

    @Override
    public String getGmina() {
        return company.getGmina();
    }

    @Override
    public void setGmina(String gmina) {
    }

    @Override
    public String getBDO() {
        return company.getBDO();
    }

    private class TPropertyWojewodztwo implements IPropertyEnumDef {

        private String[] locWojTab;
        private IEnumValueList locval;

        public TPropertyWojewodztwo() throws EShopInfoEditingException {
            // The list is read once, and index lookups use this snapshot.
            locWojTab = locDs.readListaWojewodztw();
            this.locval = new TStringTabValueList(locWojTab);
        }

        @Override
        public IEnumValueList getPropertyDomain() {
            return locval;
        }

        @Override
        public int getValueAsDomainIndex() {
            // Case-insensitive linear search in which the first matching entry wins. A name
            // missing from the list, or an empty list, yields 0, which cannot be told apart from a
            // match on the first entry.
            for (int i = 0; i < locWojTab.length; i++) {
                if (company.getWojewodztwo().equalsIgnoreCase(locWojTab[i])) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public void setValueAsDomainIndex(int ppIndex) {
        }
    }
}
