/*
 * Builds configuration accessors, each bound to one named section of the application's shared
 * configuration. There is one filter accessor and two tile accessors, and the tile accessors
 * differ only in section name and button status type.
 */
package pl.com.galnolix.retail.storechainstatus.dashboard.config;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusApplicationConfig;
import pl.com.galnolix.retail.storechainstatus.tiles.StatusButton;
import pl.com.galnolix.retail.storechainstatus.tiles.TConfigScStatusTiles;

/**
 * Fabryka do tworzenia obiektów obsługujących konfigurację parametrów
 */
public class TConfigScStatusFactoryParam {
	
	public static TConfigScStatusFiltr createConfigScstatusFiltr() {
		// The section name ScStatusFilter selects the part of the configuration that the filter
		// accessor reads and writes.
		return new TConfigScStatusFiltr(AppConfigFactory.createSingleSectionParams(TStoreChainStatusApplicationConfig.getConfig(), "ScStatusFilter"));
	}
	
	public static TConfigScStatusTiles createConfigScStatusTilePos() {
		// POS and SHOP tiles use separate sections, so their settings are stored apart, and the
		// enum value tells the tiles object which button type it serves.
		return new TConfigScStatusTiles(AppConfigFactory.createSingleSectionParams(TStoreChainStatusApplicationConfig.getConfig(), "ScStatusTilePos"), StatusButton.BTN_STATUS_TYPE.POS);
	}
	
	public static TConfigScStatusTiles createConfigScStatusTileShop() {
		return new TConfigScStatusTiles(AppConfigFactory.createSingleSectionParams(TStoreChainStatusApplicationConfig.getConfig(), "ScStatusTileShop"), StatusButton.BTN_STATUS_TYPE.SHOP);
	}
}
