/*
 * Describes one field shown on a status tile: which data it displays, chosen from
 * ScStatusTilesField, its caption, alignment and whether the caption is shown. Implementations
 * also give a copy of themselves through duplicate and a text form for writing through
 * asStringToWrite.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

/**
 * Interfejs dla kafla z polem.
 *
 */
public interface ITilesElement {

    public enum ScStatusTilesField {
        STOCK_NAME, STOCK_ID,
        POS_TYPE, POS_NAME, POS_APPLICATION_TYPE, POS_APPLICATION_VERSION,
        SHOP_SHORT_NAME, SHOP_NAME, SHOP_TYPE, SHOP_CITY, SHOP_STREET, SHOP_ZIP_CODE, SHOP_PHONE_NUMBER, SHOP_EMAIL, SHOP_FAX,
        LAST_COMMUNICATION_SUCCESS,
        SCSERVER_NAME;
    }

    public enum ScStatusTilesFieldAlign {
        LEFT, CENTER, RIGHT;
    }

    ScStatusTilesField getType();

    String getTypeName();

    String getName();

    ScStatusTilesFieldAlign getJustyfi();

    void setName(String name);

    void setJustify(ScStatusTilesFieldAlign justyfi);

    ITilesElement duplicate();

    String asStringToWrite();

    boolean isShowName();

    void setShowName(boolean showName);

}
