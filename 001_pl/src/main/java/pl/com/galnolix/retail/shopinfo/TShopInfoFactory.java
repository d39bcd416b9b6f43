/*
 * Public way to get the package-private shop types: an empty TShopInfo, a TShopInfo filled from a
 * UDR structure, or an editor bound to a data source.
 */
package pl.com.galnolix.retail.shopinfo;

import pl.com.galnolix.udr.UdrStruct;

public class TShopInfoFactory {

	public static IShopInfo createShopInfo() {
		return new TShopInfo();
	}
	
	public static IShopInfo createShopInfo( UdrStruct aUdr ) {
		return new TShopInfo( aUdr );
	}

	public static IShopInfoEditor createShopInfoEditor( IShopInfoEditorDS aDs ) throws EShopInfoEditingException {
		return new TShopInfoEditor( aDs );
	}

}
