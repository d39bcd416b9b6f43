/*
 * Builds a fixed layout for a cash-drawer status report and hands it out through the
 * IDocumentFormat accessors. getInstance creates one object on first use, and its constructor
 * picks the Polish or English builder by language code. Each builder lays out seven sections of
 * lines, static labels and uf_-keyed dynamic fields through TDocumentFormatFactory. A running y
 * counter places each row, and that counter's final value sets each section's height. The section
 * list is copied into an array once, and getSections returns that array for the life of the
 * instance. The two builders share every coordinate, font, key, section name and type; only the
 * static texts differ.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

/**
 * Every frame line in both layouts runs from x 0 to xTab[2] + 1 = 215, which fits inside the 216
 * columns reported by getWidth. Text columns end at x 214.
 */
public class TPrintFormatDrawerStatusReportTalos implements IDocumentFormat {

    /**
     * Holds one copy name, a single space. getCopiesNames returns this very array rather than a
     * copy, so every caller shares its one element.
     */
    private static final String copies[] = { " " };

    /**
     * Created lazily by getInstance and never replaced afterwards. Because of this, the language
     * passed on the first request fixes the layout for every later caller.
     */
    private static TPrintFormatDrawerStatusReportTalos instance = null; // singleton
    /**
     * Sections in print order, filled once in the constructor from the chosen builder's list. The
     * field is final, so the reference never changes, but getSections exposes the array itself.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Chooses the layout by a case-insensitive match of jezyk. For example, "pl" or "PL" selects
     * the Polish builder and "en" or "En" selects the English one. A null jezyk throws
     * NullPointerException at the first equalsIgnoreCase, so callers must pass a non-null code.
     */
    private TPrintFormatDrawerStatusReportTalos( String jezyk ) {
        if( jezyk.equalsIgnoreCase("pl") ) {
            sectionsTab = sectionsAsTab(versionPl());
        } else if( jezyk.equalsIgnoreCase("en") ) {
            sectionsTab = sectionsAsTab(versionEn());
        } else {
            // Any other code, such as "de", also gets the Polish layout instead of an error, so
            // the constructor always leaves sectionsTab set.
            sectionsTab = sectionsAsTab(versionPl());
        }
    }

    /**
     * Builds the Polish layout as seven sections, in this order: header, first content block,
     * native-currency header, native-currency items, foreign currency, second content block and
     * footer. A single field list is reused. For each section, the fields are appended,
     * fieldsAsTab copies them into a new array for createSection, and then the list is cleared and
     * tmpPos is reset before the next section starts.
     */
    private LinkedList<IDocumentFormatSection> versionPl() {
        LinkedList<IDocumentFormatSection> tmpSections = new LinkedList();
        // Collects the fields of the section under construction. addLast keeps them in the order
        // they were created, and fieldsAsTab preserves that order in the array each section
        // receives.
        LinkedList<IDocumentFormatFieldBase> tmpFields = new LinkedList();
        // Running y coordinate within the current section. Each section restarts it (at 0 or 6),
        // and its final value plus a margin becomes the section height.
        int tmpPos = 0;
        // Every row label and value uses this 12-point italic Arial. Only the report title uses
        // the 14-point bold font below.
        Font font = new Font("Arial", Font.ITALIC, 12);
        Font fontMaxBold = new Font("Arial", Font.BOLD, 14);
        // Vertical step between consecutive text rows. The header ends 6 + 6 * step below y 0, so
        // each unit added here adds six units to the header height. The other sections grow the
        // same way, by their own number of steps.
        int tmpOdstepY = 16;
        // Header column stops. Labels start at x 1 and are 79 wide (80 - 1). Values start at x 80
        // and are 134 wide (214 - 80), right-justified so their text ends at x 214. The frame
        // lines reach one unit further, to x 215.
        int xTab[] = {1, 80, 214};

        //// section 1
        // gorna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTab[2] + 1, tmpPos),
                3
        ) );
        // Left edge of the title box, from y 0 to y 15. With the top line, the right edge at x 215
        // and the bottom line at y 15, it closes a box around the centered title. Every createLine
        // call in this file passes the same third argument, 3.
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(0, tmpPos + 15),
                3
        ) );
        // Tytul formatki
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic(
                "RAPORT STANU KASY",
                new Point(xTab[0], tmpPos + 1),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontMaxBold,
                xTab[2] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Center) );
        // Poczatek linii po prawej ramki
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(xTab[2] + 1, tmpPos),
                new Point(xTab[2] + 1, tmpPos + 15),
                3
        ) );
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos + 15),
                new Point(xTab[2] + 1, tmpPos + 15),
                3
        ) );
        // Nazwisko
        tmpPos += 6;
        // The first row is placed 6 units past the box's top plus one step: 0 + 6 + 16 = 22, below
        // the box's bottom line at y 15. The following header rows land at y 38, 54, 70 and 86.
        tmpPos += tmpOdstepY;
        // Static left-column label. Its width, xTab[1] - xTab[0] = 79, ends exactly where the
        // value column begins at x 80.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Nazwisko: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Dynamic field identified only by the key uf_NazwiskoKasjera. The English builder uses
        // the same key at the same position, so both languages print from the same data key.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Nr kasjera
        tmpPos += tmpOdstepY;
        // Each header row repeats one pattern: advance tmpPos by one step, then add a label and a
        // right-aligned dynamic value at the same y. The pair must stay together for the columns
        // to line up.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Nr kasjera: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value for uf_NumerKasjera at y 38. It is right-justified over 134 units, so short and
        // long numbers both end at x 214.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Nr kasy
        tmpPos += tmpOdstepY;
        // Third header row, at y 54. The label and value widths come from the same xTab stops as
        // the rows above.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Nr kasy: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_NumerKasy, placed on the same y as its label so the two print as one row.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_NumerKasy",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Data
        tmpPos += tmpOdstepY;
        // Fourth header row, at y 70.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Data: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Short report date keyed uf_DataRaportuKrotka. The footer prints a separate key,
        // uf_DataRaportuDluga, so the two dates are filled independently.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Pocz. zmiany
        tmpPos += tmpOdstepY;
        // Last header row, at y 86.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Pocz. zmiany: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_DataPoczatkuZmiany, aligned with the other header values at x 80 to 214.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Steps past the last row, so the closing line lies at y 86 + 16 = 102, one full row below
        // the last text.
        tmpPos += tmpOdstepY;
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTab[2] + 1, tmpPos),
                3
        ) );
        // The header height is the closing line's y plus a 10-unit margin: 102 + 10 = 112. Later
        // sections repeat this rule, so a section ending at y N is N + 10 high.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusHeader",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        // The list is cleared only after fieldsAsTab has copied it into a fresh array. The header
        // therefore keeps its fields while the same list is refilled for the next section.
        tmpFields.clear();
        //// section 2
        tmpPos = 0;
        // Content columns move the value column to the right. Labels are 147 wide (148 - 1) and
        // values 66 wide (214 - 148), leaving the longer labels of this block more room.
        int xTabContent[] = {1, 148, 214};
        // The first content row sits at y 0 because tmpPos was reset, so this section's
        // coordinates start again at 0. Its seven rows land at y 0, 16, 32, 48, 64, 80 and 96.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Utarg: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Right-justified value for uf_Utarg over x 148 to 214, so it ends at the same right edge
        // as the header values.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Utarg",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // The step comes before each row after the first, so the row at y 0 takes no step
        // beforehand.
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Przychód: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_Przychod, second row, y 16.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Przychod",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Rozchód: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_Rozchod, third row, y 32.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Rozchod",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wpłaty: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_Wplaty, fourth row, y 48.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Wplaty",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wypłaty: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_Wyplaty, fifth row, y 64.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Wyplaty",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wpł. za rach: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_WplatyZaRachunki, sixth row, y 80.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WplatyZaRachunki",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Last row of this block, at y 96.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Utarg bez zwrotów: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Utarg_bez_zwrotow",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // The closing line lands at y 96 + 16 = 112 and spans x 0 to 215 like the header frame.
        tmpPos += tmpOdstepY;
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTabContent[2] + 1, tmpPos),
                3
        ) );
        // Section height 112 + 10 = 122. The later counters block is created under this same name,
        // ds_DrawerStatusContentNormal, and both stay in the list in their build order.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentNormal",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        tmpFields.clear();
        //// section 3
        tmpPos = 0;
        // Same stops as xTabContent, so the currency totals and payment values sit in the same 148
        // to 214 value column as the block above.
        int xTabCurr[] = {1, 148, 214};
        // Native-currency header row at y 0. The static label, the currency name and the sum share
        // one line.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Stan kasy: ",
                new Point(xTabCurr[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // The currency name starts at x 1 + 65 = 66 on the label's row. It is left-justified with
        // width xTabCurr[1] - xTabCurr[0] = 147.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa",
                new Point(xTabCurr[0] + 65, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // The currency sum is right-justified in the value column, ending at x 214.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma",
                new Point(xTabCurr[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[2] - xTabCurr[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // One-row section. tmpPos is still 0, so its height is 0 + 10 = 10.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentCurrencyNativeHeader",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        tmpFields.clear();
        //// section 3 fields
        tmpPos = 6;
        // Payment-means rows start at y 6 and indent the name 15 units (x 16) beneath the currency
        // header. The value stays in the common column at 148.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa",
                new Point(xTabCurr[0] + 15, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_WalutaRodzimaSrodekPlatniczyWartosc, on the same y as the name.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc",
                new Point(xTabCurr[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[2] - xTabCurr[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Height 6 + 11 = 17, one unit more than the +10 margin used elsewhere. This section and
        // the foreign-currency one are the two created with ESectionType.TableLine; all others are
        // Basic.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentCurrencyNativeItems",
                fieldsAsTab(tmpFields),
                tmpPos + 11,
                IDocumentFormatSection.ESectionType.TableLine) );
        tmpFields.clear();
        //// section 4 (waluta obca)
        tmpPos = 6;
        // The foreign-currency block starts at y 6, like the native items. Its first row repeats
        // the native header's pattern: label at x 1, name at x 66, sum at x 148.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Stan kasy: ",
                new Point(xTabCurr[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Name keyed uf_WalutaObcaNazwa, at the same x offset of 65 as the native currency name.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa",
                new Point(xTabCurr[0] + 65, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma",
                new Point(xTabCurr[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[2] - xTabCurr[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // The cash row for this currency follows one step lower, at y 22.
        tmpPos += tmpOdstepY;
        // Indented 15 units (x 16), matching the native payment-means rows.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Gotówka: ",
                new Point(xTabCurr[0] + 15, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_WalutaObcaGotowka, ending at x 214.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka",
                new Point(xTabCurr[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[2] - xTabCurr[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Height 22 + 10 = 32. The section holds two rows and is of type TableLine.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentCurrencyForeign",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.TableLine) );
        tmpFields.clear();
        //// section 5
        int xTabContentIlosc[] = {1, 148, 214};
        // This section opens with its own top line at y 6 instead of starting text at y 0.
        tmpPos = 6;
        // Gorna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTabContentIlosc[2] + 1, tmpPos),
                3
        ) );
        // The first counter row sits 10 below the top line, at y 16. The remaining thirteen rows
        // follow every 16 units down to y 16 + 13 * 16 = 224.
        tmpPos += 10;
        // Counter labels use the 147-unit label column, the same stops as the first content block.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Ilość wpł. za rach.: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_IloscWplatZaRachunki, first counter row, y 16.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscWplatZaRachunki",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wartość wpł. za rach.: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscWplatZaRachunki",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Third counter row, y 48.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Ilość sprzed. PrePaid: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscSprzedanychPrepaid",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wartość sprzed. PrePaid: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychPrepaid",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Fifth counter row, y 80.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Ilość anul. paragonów: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscAnulowanychParagonow",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wartość anul. paragonów: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscAnulowanychParagonow",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Seventh counter row, y 112.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wartość zwróconych opak.: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscZwroconychOpakowan",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wartość sprzed. opak.: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychOpakowan",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Discount total row at y 144. Its static text leads into the two indented rows that
        // follow.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wartość rabatów. W tym ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Value keyed uf_WartoscRabatow. The two sub-rows below keep their values in this same
        // column.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscRabatow",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Indented 15 units (x 16) like the payment-means rows, placing it under the discount
        // total. Its label width is still xTabContentIlosc[1] - xTabContentIlosc[0] = 147.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Rab. procentowe: ",
                new Point(xTabContentIlosc[0] + 15, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Second indented discount row, y 176.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Rab. kwotowe: ",
                new Point(xTabContentIlosc[0] + 15, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Back at the normal x 1 indent, y 192.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Ilość storn. pozycji: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscStornowanychPozycji",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Wartość storn. pozycji: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscStornowanychPozycji",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Last counter row, at y 224.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Ilość paragonów: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscParagonow",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // The closing line lands at y 224 + 16 = 240.
        tmpPos += tmpOdstepY;
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTabContentIlosc[2] + 1, tmpPos),
                3
        ) );
        // Height 240 + 10 = 250, the tallest section in the layout. It carries the same section
        // name as the first content block.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentNormal",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        tmpFields.clear();
        //// section 6
        tmpPos = 0;
        // Footer columns. Labels are 89 wide (90 - 1) and values 124 wide (214 - 90), between the
        // header's and the content blocks' splits.
        int xTabWersja[] = {1, 90, 214};
        // Footer rows start at y 0 and are at y 0 and 16.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Data wyk.: ",
                new Point(xTabWersja[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabWersja[1] - xTabWersja[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Long report date keyed uf_DataRaportuDluga, separate from the header's short date key.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga",
                new Point(xTabWersja[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabWersja[2] - xTabWersja[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // The second footer row carries a fixed program label followed by the uf_WersjaProgramu
        // value.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("PC-POS7 (wer.): ",
                new Point(xTabWersja[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabWersja[1] - xTabWersja[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu",
                new Point(xTabWersja[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabWersja[2] - xTabWersja[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // The closing line lands at y 32.
        tmpPos += tmpOdstepY;
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTabWersja[2] + 1, tmpPos),
                3
        ) );
        // Footer height 32 + 10 = 42, created as type Basic.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusFooter",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        // Leaves the shared field list empty. The returned list keeps only section objects, each
        // built from its own array.
        tmpFields.clear();

        // Returned in build order. sectionsAsTab copies it into the array getSections exposes, so
        // this order is the order in which sections are handed out.
        return tmpSections;
    }

    /**
     * Mirrors versionPl step for step: same coordinates, fonts, dynamic keys, section names, types
     * and heights, with English static texts. A layout change made in one builder must be repeated
     * in the other, or the two languages will print differently.
     */
    private LinkedList<IDocumentFormatSection> versionEn() {
        LinkedList<IDocumentFormatSection> tmpSections = new LinkedList();
        LinkedList<IDocumentFormatFieldBase> tmpFields = new LinkedList();
        int tmpPos = 0;
        Font font = new Font("Arial", Font.ITALIC, 12);
        Font fontMaxBold = new Font("Arial", Font.BOLD, 14);
        int tmpOdstepY = 16;
        int xTab[] = {1, 80, 214};

        //// section 1
        // gorna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTab[2] + 1, tmpPos),
                3
        ) );
        // Title box edge as in the Polish header. Only the title string that follows differs.
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(0, tmpPos + 15),
                3
        ) );
        // Tytul formatki
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic(
                "FUND STATUS REPORT",
                new Point(xTab[0], tmpPos + 1),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontMaxBold,
                xTab[2] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Center) );
        // Poczatek linii po prawej ramki
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(xTab[2] + 1, tmpPos),
                new Point(xTab[2] + 1, tmpPos + 15),
                3
        ) );
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos + 15),
                new Point(xTab[2] + 1, tmpPos + 15),
                3
        ) );
        // Nazwisko
        tmpPos += 6;
        // The first English header row also lands at y 0 + 6 + 16 = 22.
        tmpPos += tmpOdstepY;
        // English labels keep the 79-unit label column of the Polish header.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Name: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        // Same key as the Polish layout, so both languages read uf_NazwiskoKasjera.
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Nr kasjera
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Cashier No.: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Nr kasy
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Cash reg. No.: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_NumerKasy",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Data
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Date: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Pocz. zmiany
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Shift start: ",
                new Point(xTab[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[1] - xTab[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany",
                new Point(xTab[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTab[2] - xTab[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTab[2] + 1, tmpPos),
                3
        ) );
        // Header height 102 + 10 = 112, as in Polish.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusHeader",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        // Cleared after the copy, for the same reason as in versionPl.
        tmpFields.clear();
        //// section 2
        tmpPos = 0;
        // The same 148 split for the English content block.
        int xTabContent[] = {1, 148, 214};
        // Content rows start at y 0 and end at y 96, as in Polish.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Take: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Utarg",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Income: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Przychod",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Disbursement: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Rozchod",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Payments: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Wplaty",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Payouts: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Wyplaty",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Payments for bills: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WplatyZaRachunki",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Take without returns: ",
                new Point(xTabContent[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[1] - xTabContent[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_Utarg_bez_zwrotow",
                new Point(xTabContent[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContent[2] - xTabContent[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTabContent[2] + 1, tmpPos),
                3
        ) );
        // Height 122, and again the shared name ds_DrawerStatusContentNormal.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentNormal",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        tmpFields.clear();
        //// section 3
        tmpPos = 0;
        int xTabCurr[] = {1, 148, 214};
        // Native-currency header at y 0, height 10 once created.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Total cash: ",
                new Point(xTabCurr[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa",
                new Point(xTabCurr[0] + 65, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma",
                new Point(xTabCurr[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[2] - xTabCurr[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentCurrencyNativeHeader",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        tmpFields.clear();
        //// section 3 fields
        tmpPos = 6;
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa",
                new Point(xTabCurr[0] + 15, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc",
                new Point(xTabCurr[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[2] - xTabCurr[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Height 6 + 11 = 17 and type TableLine, identical to the Polish items section.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentCurrencyNativeItems",
                fieldsAsTab(tmpFields),
                tmpPos + 11,
                IDocumentFormatSection.ESectionType.TableLine) );
        tmpFields.clear();
        //// section 4 (waluta obca)
        tmpPos = 6;
        // The foreign block again starts at y 6, and its second row sits at y 22.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Total cash: ",
                new Point(xTabCurr[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa",
                new Point(xTabCurr[0] + 65, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma",
                new Point(xTabCurr[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[2] - xTabCurr[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Cash: ",
                new Point(xTabCurr[0] + 15, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[1] - xTabCurr[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka",
                new Point(xTabCurr[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabCurr[2] - xTabCurr[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        // Height 22 + 10 = 32, type TableLine.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentCurrencyForeign",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.TableLine) );
        tmpFields.clear();
        //// section 5
        int xTabContentIlosc[] = {1, 148, 214};
        // Opening line at y 6, and the first counter row 10 below it.
        tmpPos = 6;
        // Gorna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTabContentIlosc[2] + 1, tmpPos),
                3
        ) );
        // The fourteen counter rows span y 16 to 224, as in Polish.
        tmpPos += 10;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Quant. of paym. for bills: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscWplatZaRachunki",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Val. of payments for bills: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscWplatZaRachunki",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Quantity of sold PrePaids: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscSprzedanychPrepaid",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Value of sold PrePaids: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychPrepaid",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Num. of cancel. receipts: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscAnulowanychParagonow",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Value of canceled receipts: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscAnulowanychParagonow",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Value of ret. packages: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscZwroconychOpakowan",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Value of sold packages: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychOpakowan",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Discount total row at y 144, followed by two rows indented to x 16.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Value of discounts, therein ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscRabatow",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Indented 15 units, like the Polish sub-row.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Percent discounts: ",
                new Point(xTabContentIlosc[0] + 15, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Amount discounts: ",
                new Point(xTabContentIlosc[0] + 15, tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Quantity of canceled items: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscStornowanychPozycji",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Value of canceled items: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WartoscStornowanychPozycji",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Quantity of receipts: ",
                new Point(xTabContentIlosc[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[1] - xTabContentIlosc[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_IloscParagonow",
                new Point(xTabContentIlosc[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabContentIlosc[2] - xTabContentIlosc[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTabContentIlosc[2] + 1, tmpPos),
                3
        ) );
        // Height 240 + 10 = 250.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusContentNormal",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        tmpFields.clear();
        //// section 6
        tmpPos = 0;
        int xTabWersja[] = {1, 90, 214};
        // Footer label column of 89 units, the same as in Polish.
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("Date of prepare: ",
                new Point(xTabWersja[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabWersja[1] - xTabWersja[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga",
                new Point(xTabWersja[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabWersja[2] - xTabWersja[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        tmpFields.addLast( TDocumentFormatFactory.createTextStatic("PC-POS7 (ver.): ",
                new Point(xTabWersja[0], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabWersja[1] - xTabWersja[0],
                IDocumentFormatFieldText.EDocFormatTextJustify.Left) );
        tmpFields.addLast( TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu",
                new Point(xTabWersja[1], tmpPos),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font,
                xTabWersja[2] - xTabWersja[1],
                IDocumentFormatFieldText.EDocFormatTextJustify.Right) );
        tmpPos += tmpOdstepY;
        // Dolna linia
        tmpFields.addLast( TDocumentFormatFactory.createLine(
                new Point(0, tmpPos),
                new Point(xTabWersja[2] + 1, tmpPos),
                3
        ) );
        // Footer height 32 + 10 = 42.
        tmpSections.add( TDocumentFormatFactory.createSection(
                "ds_DrawerStatusFooter",
                fieldsAsTab(tmpFields),
                tmpPos + 10,
                IDocumentFormatSection.ESectionType.Basic) );
        // Leaves the list empty, as versionPl does.
        tmpFields.clear();

        // The list has the same seven sections, in the same order, as the Polish layout.
        return tmpSections;
    }
    
    /**
     * Metoda wyliczajaca szerokosc pola; zabezpiecza przed pokazaniem pol
     * o zleej szerokosi
     * @param poczatek min wartosc 
     * @param koniec max wartosc
     * @return wyliczony szerokosc
     */
    int calWith(int poczatek, int koniec) {
        // Width as the difference of the bounds. For example, calWith(80, 214) gives 134, the
        // header value width. Reversed bounds such as calWith(214, 80) give -134, which the next
        // step turns into 0, so the result is never negative.
        int tmpWynik = koniec - poczatek;
        if( tmpWynik < 0 )
             tmpWynik = 0;
        // Returns 0 for equal or reversed bounds, otherwise the plain difference.
        return tmpWynik;
    }

    /**
     * Metoda przerabiajaca szerokosc czci fonu na szerokosc w funkcji
     * @param font czionka kotra nalezy przerobic
     * @param koniec -szerokosia kropki dla fontu na 1
     * @return ile max moe wystarczyc szerokosi dla zapsania tekxstu
     */
    int fontToWith(Font font, int koniec) {
        // Font size times koniec times 2. For the 12-point row font and koniec 5 this gives 12 * 5
        // * 2 = 120.
        return font.getSize()*koniec*2;
    }

    /**
     * Metoda zamieniajac liste interfejsow definiujacyh pole formantek na
     * tablice
     * i zachowywaniu kolejnowsci
     * @param listFormantek
     * @return tabele formantek
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> listFormantek) {
        // The array is sized exactly to the list, so an empty list yields a zero-length array.
        IDocumentFormatFieldBase[] tmpFormantki = new IDocumentFormatFieldBase[listFormantek.size()];
        for(int i = 0; i < tmpFormantki.length; i++) {
            // Copies in list order into a new array that does not depend on the list. This is what
            // lets the builders clear and reuse the list right after creating each section.
            tmpFormantki[i] = listFormantek.get(i);
        }
        return tmpFormantki;
    }

    /**
     * Metoda zamieniajac liste interfejsow definiujacyh sekcje formantek na
     * tablice
     * i zachowywaniu kolejnowsci
     * @param listSekcji
     * @return tabele formantek
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> listSekcji) {
        // Sized to the section count: seven for either built-in layout.
        IDocumentFormatSection[] tmpSekcji = new IDocumentFormatSection[listSekcji.size()];
        for(int i = 0; i < tmpSekcji.length; i++) {
            // Copies in build order, so the header comes first and the footer last in the array.
            tmpSekcji[i] = listSekcji.get(i);
        }
        return tmpSekcji;
    }

    /**
     * Only the first call constructs, using its jezyk. Later calls return that instance whatever
     * code they pass, so getInstance("en") after getInstance("pl") still yields the Polish layout.
     */
    public static TPrintFormatDrawerStatusReportTalos getInstance(String jezyk) {
        if( instance == null ) {
            instance = new TPrintFormatDrawerStatusReportTalos(jezyk);
        }
        return instance;
    }

    /**
     * Returns the shared static copies array: one entry, a single space.
     */
    @Override
    public String[] getCopiesNames() {
        return copies;
    }

    /**
     * Returns the array filled in the constructor, the same object on every call.
     */
    @Override
    public IDocumentFormatSection[] getSections() {
        return this.sectionsTab;
    }

    /**
     * Fixed width of 216, wide enough for frame lines that end at x 215.
     */
    @Override
    public int getWidth() {
        return 216;
    }

    /**
     * Always true for this layout.
     */
    @Override
    public boolean getFitToPageWidth() {
        return true;
    }

    /**
     * Constant format version 1.
     */
    @Override
    public int getFormatVersion() {
        return 1;
    }
}
