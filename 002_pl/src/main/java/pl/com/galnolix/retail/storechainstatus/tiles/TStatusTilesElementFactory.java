/*
 * Static entry points that build tile elements and return them as ITilesElement, so code outside
 * this package never names the package-private TStatusTilesElement.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

import pl.com.galnolix.retail.storechainstatus.tiles.ITilesElement.ScStatusTilesField;
import pl.com.galnolix.retail.storechainstatus.tiles.ITilesElement.ScStatusTilesFieldAlign;

public class TStatusTilesElementFactory
{
	//---------------------------------------------------------------------------------------------------------------------------------
	public static ITilesElement createStatusTilesElement(String type, String name, String showName, String justyfi)
	{
		// Text form, used when parsing stored zone entries; the parts arrive in their stored
		// order.
		return new TStatusTilesElement(type, name, showName, justyfi);
	}
	//---------------------------------------------------------------------------------------------------------------------------------
	public static ITilesElement createStatusTilesElement(ScStatusTilesField type, String name, ScStatusTilesFieldAlign justyfi)
	{
		// Enum form, used for the default and offered field lists; the show-name flag starts
		// false.
		return new TStatusTilesElement(type, name, justyfi);
	}
}
