/*
 * Read-only view of one card-panel button's configuration: its kind, grid position and size,
 * colours, font, description, action string, image gap, scaling and size, image source and file,
 * two receipt display flags and a look-and-feel colours object. The nested enums list the allowed
 * button kinds, creation modes, image scale modes and image sources.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

public interface ICp2Button {

    static enum ButtonTypeDef {

        SubPanelAuto,
        SubPanelManual,
        Item,
        ItemAndBackToTop,
        ItemAndBack
    }

    static enum CreationType {

        Auto,
        Manual
    }

    static enum ImgScaleType {

        None,
        ButtonSize,
        ButtonSizeWithAspect,
        UserDefined
    }

    static enum ImgSource {

        None,
        AutoByBarcode,
        ManualByFile,
        Database,
        AutoByBarcodeFromDb
    }

    /**
     * No setters are declared here; TCp2Button keeps its setters package-private.
     */
    ButtonTypeDef getButtonType();

    Point getPosGr();

    Dimension getSizeGr();

    int getImageGap();

    Color getBackground();

    Color getForeground();

    Font getFont();

    String getDescription();

    String getAction();

    ImgScaleType getImgScaleType();

    int getImgSizeX();

    int getImgSizeY();

    ImgSource getImgSource();

    String getImgFile();

    boolean getShowReceiptsNumber();

    boolean getShowReceiptsValue();

    ILookAndFeelColors getLafColors();
}
