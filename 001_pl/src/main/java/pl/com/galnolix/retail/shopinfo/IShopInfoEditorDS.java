/*
 * Source the editor reads shop details from and writes them back to.
 */
package pl.com.galnolix.retail.shopinfo;

public interface IShopInfoEditorDS {

	public IShopInfo shopInfoRead() throws EShopInfoEditingException ;
	
	public void shopInfoWrite( IShopInfo aValue ) throws EShopInfoEditingException ;
	
}
