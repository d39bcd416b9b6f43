/*
 * Storage access for shop editors: reads shop and company records and the Wojewodztwo list; writes
 * shop records.
 */
package pl.com.galnolix.retail.shopinfo;

public interface IShopInfoEditorDS {

    IShopInfo shopInfoRead() throws EShopInfoEditingException;

    IShopInfo companyInfoRead() throws EShopInfoEditingException;

    void shopInfoWrite(IShopInfo shopInfo) throws EShopInfoEditingException;

    String[] readListaWojewodztw() throws EShopInfoEditingException;

}
