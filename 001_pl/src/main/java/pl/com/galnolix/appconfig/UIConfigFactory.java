package pl.com.galnolix.appconfig;

import java.awt.Font;

/**
 *
 * Klasa pomocnicza do odkodowywania parametrów konfiguracyjnych
 *
 */
public class UIConfigFactory {

    /**
     * Tworzy obiekt Font na podstawie parametru "name of font/paragraph
     * style/point size", np. "Arial/bold/12"
     *
     * @param aFontKod Kod obiektu typu font
     * @return obiekt font
     */
    public static java.awt.Font param2FontNoScale(String aFontKod) {
        // These defaults are used only when the code does not have exactly three parts separated
        // by "/".
        String lName = "Default";
        int lStyle = Font.PLAIN;
        int lSize = 12;
        // A code with a missing or extra part, such as "Arial/12", keeps the whole default font
        // "Default", plain, 12.
        String[] ltab = aFontKod.split("/");
        if (ltab.length == 3) {
            lName = ltab[0];
            // Style names match case-insensitively, and an unknown style such as "bolditalic"
            // leaves the style PLAIN.
            if (ltab[1].compareToIgnoreCase("PLAIN") == 0) {
                lStyle = Font.PLAIN;
            } else if (ltab[1].compareToIgnoreCase("BOLD") == 0) {
                lStyle = Font.BOLD;
            } else if (ltab[1].compareToIgnoreCase("ITALIC") == 0) {
                lStyle = Font.ITALIC;
            }
            // A size that is not a number throws NumberFormatException to the caller instead of
            // falling back to the default.
            int lS = (new Integer(ltab[2])).intValue();
            // A size of 0 is replaced with 10, so "Arial/bold/0" gives a 10 point font, not 12.
            if (lS == 0) {
                lS = 10;
            }
            lSize = lS;
        }
        return new java.awt.Font(lName, lStyle, lSize);
    }

    /**
     * Tworzy kod parametru wejściowego, z zadanego obiektu fontu
     *
     * @param aFont font, z którego tworzony jest atrybut
     * @return Tworzy kod parametru wejściowego Atrybut zwracany przez metodę
     * można zapamiętać/zapisać i w miarę potrzeby stworzyć z niego obiekt fontu
     */
    public static String font2Param(java.awt.Font aFont) {
        String locParamName = "";
        locParamName = aFont.getName();
        locParamName += "/";
        // A bold italic style matches no case, so the middle part stays empty and parsing the
        // result gives a plain font.
        switch (aFont.getStyle()) {
            case Font.PLAIN:
                locParamName += "plain";
                break;
            case Font.BOLD:
                locParamName += "bold";
                break;
            case Font.ITALIC:
                locParamName += "italic";
                break;
        }
        locParamName += "/";
        // The size is the integer point size, so for example "Arial/bold/12" parses back to an
        // equal font.
        locParamName = locParamName + aFont.getSize();
        return locParamName;
    }
}
