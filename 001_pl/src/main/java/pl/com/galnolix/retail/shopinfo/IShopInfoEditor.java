/*
 * Contract for editing shop details field by field, with acceptChanges, which may throw
 * EShopInfoEditingException, cancelChanges and an isModified flag; TShopInfoFactory returns
 * TShopInfoEditor for it.
 */
package pl.com.galnolix.retail.shopinfo;

public interface IShopInfoEditor {

	public void setName( String aValue ) ;

	public String getName() ;

	public void setCity( String aValue ) ;

	public String getCity() ;

	public void setZIPCode( String aValue ) ;

	public String getZIPCode() ;

	public void setStreet( String aValue ) ;

	public String getStreet() ;

	public void setBankName( String aValue) ;

	public String getBankName() ;

	public void setBankAccount( String aValue ) ;

	public String getBankAccount() ;

	public void setNip( String aValue ) ;

	public String getNip() ;
	
	public void setPhoneNumber( String aValue ) ;

	public String getPhoneNumber() ;

	public void cancelChanges() ;

	public void acceptChanges() throws EShopInfoEditingException ;

	public boolean isModified() ;

	public void setShopNumber( int aValue );
	
	public int getShopNumber();
}
