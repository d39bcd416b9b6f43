/*
 * Static helpers that build a StatusButton for each pairing of state (OK or ERROR) with target
 * type (POS or SHOP). The caller's id and color go unchanged to the constructor, and the id is
 * read as a POS id or a shop id depending on the variant.
 */
package pl.com.galnolix.retail.storechainstatus.ui;

import pl.com.galnolix.retail.storechainstatus.tiles.StatusButton;
import pl.com.galnolix.retail.storechainstatus.tiles.StatusButtonColor;

public class TStoreChainStatusBtnFactory {

    /**
     * Each helper differs only in the two enum constants it passes, and neither the id nor the
     * color is checked here.
     */
    public static StatusButton createBtnPosError(int posId, StatusButtonColor btnColor) {
        return new StatusButton(StatusButton.BTN_STATUS_STATE.ERROR, StatusButton.BTN_STATUS_TYPE.POS, posId, btnColor);
    }

    public static StatusButton createBtnPosOk(int posId, StatusButtonColor btnColor) {
        return new StatusButton(StatusButton.BTN_STATUS_STATE.OK, StatusButton.BTN_STATUS_TYPE.POS, posId, btnColor);
    }

    public static StatusButton createBtnShopError(int shopId, StatusButtonColor btnColor) {
        return new StatusButton(StatusButton.BTN_STATUS_STATE.ERROR, StatusButton.BTN_STATUS_TYPE.SHOP, shopId, btnColor);
    }

    public static StatusButton createBtnShopOk(int shopId, StatusButtonColor btnColor) {
        return new StatusButton(StatusButton.BTN_STATUS_STATE.OK, StatusButton.BTN_STATUS_TYPE.SHOP, shopId, btnColor);
    }
}
