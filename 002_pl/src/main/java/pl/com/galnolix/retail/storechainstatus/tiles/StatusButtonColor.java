/*
 * Keeps three colors (OK, error, misconfigured) for each drawn part of a status tile and for each
 * of its text fields, starting from built-in defaults set in the constructor. prepareColors can
 * then overwrite every triple with whatever the configuration object returns for it. The getters
 * and setters switch on either a TILE_ELEMENT or a ScStatusTilesField to reach the matching
 * StatusColorPack, which then picks the color for the requested button state. Every Color array
 * passed in or out uses the same index order: 0 is OK, 1 is error, 2 is misconfigured.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

import java.awt.Color;

/** Klasa pomocnicza do obsługi kolorów przycisków ekranu StatusSieci */
public class StatusButtonColor {

    /**
     * Non-static inner class that holds the three state colors for a single element or field, so
     * each instance is tied to its enclosing StatusButtonColor.
     */
    class StatusColorPack {

        Color clrOk = null;
        Color clrError = null;
        Color clrMissconfigured = null;

        public StatusColorPack(Color ok, Color error, Color misc) {
            clrOk = ok;
            clrError = error;
            clrMissconfigured = misc;
        }

        /**
         * A state that no case matches leaves all three colors unchanged. A null state throws
         * NullPointerException, because a switch on an enum dereferences its argument.
         */
        public void setBtnColor(Color color, StatusButton.BTN_STATUS_STATE state) {
            switch (state) {
                case ERROR:
                    clrError = color;
                    break;
                case OK:
                    clrOk = color;
                    break;
                case MISSCONFIGURED:
                    clrMissconfigured = color;
                    break;
            }
        }

        /**
         * If the state matches no case, the method falls through to the OK color. A null state
         * throws NullPointerException, as in setBtnColor.
         */
        Color getBtnColor(StatusButton.BTN_STATUS_STATE state) {
            switch (state) {
                case ERROR:
                    return clrError;
                case OK:
                    return clrOk;
                case MISSCONFIGURED:
                    return clrMissconfigured;
            }
            return clrOk;
        }

        
        /**
         * Returns a new array on each call, so writing into it does not change this pack; only
         * setColors does.
         */
        Color[] getColors() {
            return new Color[] { clrOk, clrError, clrMissconfigured };
        }
        
        /**
         * The caller must pass at least three entries, or an ArrayIndexOutOfBoundsException is
         * thrown. Entries past index 2 are ignored, and null entries are stored as they are.
         */
        void setColors(Color[] colors) {
            clrOk = colors[0];
            clrError = colors[1];
            clrMissconfigured = colors[2];
        }
    }
    
    /**
     * One pack for each tile element and each text field. All are created in the constructor, so
     * the dispatch methods below can call them without null checks.
     */
    private StatusColorPack clrBackground = null;
    private StatusColorPack clrBackgrundBorder = null;
    private StatusColorPack clrFrame1 = null;
    private StatusColorPack clrFrame1Border = null;
    private StatusColorPack clrFrame2 = null;
    private StatusColorPack clrFrame2Border = null;
    private StatusColorPack clrFrameTopLeft = null;
    private StatusColorPack clrFrameTopRight = null;
    private StatusColorPack clrPosName = null;
    private StatusColorPack clrPosType = null;
    private StatusColorPack clrPosApplicationType = null;
    private StatusColorPack clrPosApplicationVersion = null;
    private StatusColorPack clrStockName = null;
    private StatusColorPack clrStockId = null;
    private StatusColorPack clrShopShortName = null;
    private StatusColorPack clrShopType = null;

    
    /**
     * Defaults for each state. For example, Background is (240,243,180) for OK, (106,93,94) for
     * error and (220,220,220) for misconfigured. Every text field uses orange for OK and light
     * gray for the other two states.
     */
    public StatusButtonColor() {
        clrBackground = new StatusColorPack(new Color(240, 243, 180), new Color(106, 93, 94), new Color(220, 220, 220));
        clrBackgrundBorder = new StatusColorPack(new Color(34, 177, 76), Color.RED, Color.BLACK);
        clrFrameTopLeft = new StatusColorPack(Color.BLACK, Color.BLACK, Color.BLACK);
        clrFrameTopRight = new StatusColorPack(Color.BLACK, Color.BLACK, Color.BLACK);
        clrFrame1 = new StatusColorPack(Color.BLACK, Color.BLACK, Color.BLACK);
        clrFrame1Border = new StatusColorPack(Color.BLACK, Color.BLACK, Color.BLACK);
        clrFrame2 = new StatusColorPack(new Color(240, 243, 180), new Color(106, 93, 94), new Color(220, 220, 220));
        clrFrame2Border = new StatusColorPack(Color.BLACK, Color.BLACK, Color.BLACK);

        clrStockName = new StatusColorPack(Color.orange, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
        clrStockId = new StatusColorPack(Color.orange, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
        clrShopShortName = new StatusColorPack(Color.orange, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
        clrShopType = new StatusColorPack(Color.orange, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
        
        clrPosName = new StatusColorPack(Color.orange, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
        clrPosType = new StatusColorPack(Color.orange, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
        clrPosApplicationType = new StatusColorPack(Color.orange, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
        clrPosApplicationVersion = new StatusColorPack(Color.orange, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
    }
    
    /**
     * For each pack, the current triple is read with getColors, handed to readColors together with
     * the element or field key, and the returned array is stored with setColors. A second call
     * therefore passes the previously loaded colors in, not the constructor defaults. If
     * readColors throws partway through, the packs already handled keep their new colors. If it
     * returns fewer than three entries, setColors fails.
     */
    public void prepareColors(TConfigScStatusTiles cfg) {
        clrBackground.setColors( cfg.readColors(TConfigScStatusTiles.TILE_ELEMENT.Background, clrBackground.getColors()) );
        clrBackgrundBorder.setColors( cfg.readColors(TConfigScStatusTiles.TILE_ELEMENT.BackgroundBorder, clrBackgrundBorder.getColors()) );
        clrFrame1.setColors( cfg.readColors(TConfigScStatusTiles.TILE_ELEMENT.Frame1, clrFrame1.getColors()) );
        clrFrame1Border.setColors( cfg.readColors(TConfigScStatusTiles.TILE_ELEMENT.Frame1Border, clrFrame1Border.getColors()) );
        clrFrame2.setColors( cfg.readColors(TConfigScStatusTiles.TILE_ELEMENT.Frame2, clrFrame2.getColors()) );
        clrFrame2Border.setColors( cfg.readColors(TConfigScStatusTiles.TILE_ELEMENT.Frame2Border, clrFrame2Border.getColors()) );
        clrFrameTopLeft.setColors( cfg.readColors(TConfigScStatusTiles.TILE_ELEMENT.FrameTopLeft, clrFrameTopLeft.getColors()) );
        clrFrameTopRight.setColors( cfg.readColors(TConfigScStatusTiles.TILE_ELEMENT.FrameTopRight, clrFrameTopRight.getColors()) );

        clrPosApplicationType.setColors( cfg.readColors(ITilesElement.ScStatusTilesField.POS_APPLICATION_TYPE, clrPosApplicationType.getColors()) );
        clrPosApplicationVersion.setColors( cfg.readColors(ITilesElement.ScStatusTilesField.POS_APPLICATION_VERSION, clrPosApplicationVersion.getColors()) );
        clrPosName.setColors( cfg.readColors(ITilesElement.ScStatusTilesField.POS_NAME, clrPosName.getColors()) );
        clrPosType.setColors( cfg.readColors(ITilesElement.ScStatusTilesField.POS_TYPE, clrPosType.getColors()) );
        clrShopShortName.setColors( cfg.readColors(ITilesElement.ScStatusTilesField.SHOP_SHORT_NAME, clrShopShortName.getColors()) );
        clrStockName.setColors( cfg.readColors(ITilesElement.ScStatusTilesField.STOCK_NAME, clrStockName.getColors()) );
        clrStockId.setColors( cfg.readColors(ITilesElement.ScStatusTilesField.STOCK_ID, clrStockId.getColors()) );
        clrShopType.setColors( cfg.readColors(ITilesElement.ScStatusTilesField.SHOP_TYPE, clrShopType.getColors()) );
    } 
    
    /** Odczytuje kolory (wszystkich stanów) dla wskazanego elementu */
    public Color[] getColors(TConfigScStatusTiles.TILE_ELEMENT element) {
        // An element that matches no case falls back to the Background colors. The returned array
        // is a fresh copy from the pack.
        switch (element) {
            case Background: return clrBackground.getColors();
            case BackgroundBorder: return clrBackgrundBorder.getColors();
            case Frame1: return clrFrame1.getColors();
            case Frame1Border: return clrFrame1Border.getColors();
            case Frame2: return clrFrame2.getColors();
            case Frame2Border: return clrFrame2Border.getColors();
            case FrameTopLeft: return clrFrameTopLeft.getColors();
            case FrameTopRight: return clrFrameTopRight.getColors();
        }
        return clrBackground.getColors();
    }        
    

    /** Odczytuje kolory (wszystkich stanów) dla wskazanego pola elementu kafelka */
    public Color[] getColors(ITilesElement.ScStatusTilesField field) {
        // A field that matches no case falls back to the STOCK_NAME colors.
        switch (field) {
            case POS_APPLICATION_TYPE: return clrPosApplicationType.getColors();
            case POS_APPLICATION_VERSION: return clrPosApplicationVersion.getColors();
            case POS_NAME: return clrPosName.getColors();
            case POS_TYPE: return clrPosType.getColors();
            case SHOP_SHORT_NAME: return clrShopShortName.getColors();
            case SHOP_TYPE: return clrShopType.getColors();
            case STOCK_ID: return clrStockId.getColors();
            case STOCK_NAME: return clrStockName.getColors();
        }        
        return clrStockName.getColors();
    }
    


    
    /**
     * Resolves the pack from the element, then the color from the state. For example,
     * BackgroundBorder with ERROR gives Color.RED unless prepareColors or setBtnColor has replaced
     * it. An unmatched element uses the Background pack.
     */
    public Color getColor(TConfigScStatusTiles.TILE_ELEMENT element, StatusButton.BTN_STATUS_STATE state) {
        switch (element) {
            case Background: return clrBackground.getBtnColor(state);
            case BackgroundBorder: return clrBackgrundBorder.getBtnColor(state);
            case Frame1: return clrFrame1.getBtnColor(state);
            case Frame1Border: return clrFrame1Border.getBtnColor(state);
            case Frame2: return clrFrame2.getBtnColor(state);
            case Frame2Border: return clrFrame2Border.getBtnColor(state);
            case FrameTopLeft: return clrFrameTopLeft.getBtnColor(state);
            case FrameTopRight: return clrFrameTopRight.getBtnColor(state);
        }
        return clrBackground.getBtnColor(state);        
    }

    /**
     * Same two-step lookup as the element overload, keyed by text field. For example, POS_NAME
     * with OK gives orange by default. An unmatched field uses the Background pack, not a field
     * pack.
     */
    public Color getColor(ITilesElement.ScStatusTilesField field, StatusButton.BTN_STATUS_STATE state) {
        switch (field) {
            case POS_APPLICATION_TYPE: return clrPosApplicationType.getBtnColor(state);
            case POS_APPLICATION_VERSION: return clrPosApplicationVersion.getBtnColor(state);
            case POS_NAME: return clrPosName.getBtnColor(state);
            case POS_TYPE: return clrPosType.getBtnColor(state);
            case SHOP_SHORT_NAME: return clrShopShortName.getBtnColor(state);
            case SHOP_TYPE: return clrShopType.getBtnColor(state);
            case STOCK_ID: return clrStockId.getBtnColor(state);
            case STOCK_NAME: return clrStockName.getBtnColor(state);
        }        
        return clrBackground.getBtnColor(state);        
    }
    
    /** Ustawia kolor dla wskazanego stanu przycisku */
    public void setBtnColor(ITilesElement.ScStatusTilesField fld, Color color, StatusButton.BTN_STATUS_STATE s_state) {
        // A field that matches no case changes nothing. The new color stays until prepareColors or
        // another setBtnColor call replaces it.
        switch (fld) {
            case POS_APPLICATION_TYPE: clrPosApplicationType.setBtnColor(color, s_state); return;
            case POS_APPLICATION_VERSION: clrPosApplicationVersion.setBtnColor(color, s_state); return;
            case POS_NAME: clrPosName.setBtnColor(color, s_state); return;
            case POS_TYPE: clrPosType.setBtnColor(color, s_state); return;
            case SHOP_SHORT_NAME: clrShopShortName.setBtnColor(color, s_state); return;
            case SHOP_TYPE: clrShopType.setBtnColor(color, s_state); return;
            case STOCK_ID: clrStockId.setBtnColor(color, s_state); return;
            case STOCK_NAME: clrStockName.setBtnColor(color, s_state); return;
        } 
    }
    
    /** Ustawia kolor dla wskazanego stanu przycisku */
    public void setBtnColor(TConfigScStatusTiles.TILE_ELEMENT field, Color color, StatusButton.BTN_STATUS_STATE s_state) {
        // Same as the field overload, but for the tile's drawn parts. An element that matches no
        // case changes nothing.
        switch (field) {
            case Background: clrBackground.setBtnColor(color, s_state); return;
            case BackgroundBorder: clrBackgrundBorder.setBtnColor(color, s_state); return;
            case Frame1: clrFrame1.setBtnColor(color, s_state); return;
            case Frame1Border: clrFrame1Border.setBtnColor(color, s_state); return;
            case Frame2: clrFrame2.setBtnColor(color, s_state); return;
            case Frame2Border: clrFrame2Border.setBtnColor(color, s_state); return;
            case FrameTopLeft: clrFrameTopLeft.setBtnColor(color, s_state); return;
            case FrameTopRight: clrFrameTopRight.setBtnColor(color, s_state); return;
        }
    }

}
