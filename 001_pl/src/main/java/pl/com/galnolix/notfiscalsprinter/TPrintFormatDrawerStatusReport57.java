/*
 * Builds a fixed print layout for a cash-drawer status report, 136 units wide, in a Polish or an
 * English variant. The layout is an ordered array of sections, and each section holds rules,
 * static labels and dynamic text fields keyed by uf_ names. getInstance creates one shared
 * instance on its first call. The constructor picks versionPl or versionEn by language code, and
 * each version fills a reusable field list, turns it into a section through
 * TDocumentFormatFactory.createSection, clears the list and starts the next block. sectionsAsTab
 * and fieldsAsTab copy the lists into arrays in insertion order, so getSections hands the printer
 * the sections in the order they were built.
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
 * Format wydruku raportu stanu kasy.
 *
 */
public class TPrintFormatDrawerStatusReport57 implements IDocumentFormat {

    /**
     * Sections in print order, built once in the constructor and returned unchanged by
     * getSections. The field is final, so the set of sections is fixed after construction.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Shared instance, null until getInstance first runs. From then on every call returns this
     * object, whatever language that call passes.
     */
    private static TPrintFormatDrawerStatusReport57 instance = null;
    /**
     * Width of the report in layout units. It is the right end of every full-width rule, the right
     * edge of each right-justified value column and the value getWidth reports, so changing it
     * moves the frame, the rules and all values together.
     */
    private static final int PAGE_WIDTH = 136;

    /**
     * Chooses the section set with a case-insensitive match on the language code: "pl" and "en"
     * select their own versions, and any other code falls back to the Polish layout. A null code
     * throws NullPointerException from equalsIgnoreCase before any layout is built.
     */
    private TPrintFormatDrawerStatusReport57(String userLanguage) {
        if (userLanguage.equalsIgnoreCase("pl")) {
            sectionsTab = sectionsAsTab(versionPl());
        } else if (userLanguage.equalsIgnoreCase("en")) {
            // "EN" or "En" also land here, because the comparison ignores case.
            sectionsTab = sectionsAsTab(versionEn());
        } else {
            // Codes other than pl and en, including an empty string, end up in this branch and get
            // the Polish layout.
            sectionsTab = sectionsAsTab(versionPl());
        }
    }

    /**
     * Builds the Polish layout as seven sections in print order: the header, the
     * ds_DrawerStatusContentNormal block, the native-currency header, the native-currency items,
     * the foreign-currency block, a second ds_DrawerStatusContentNormal block with counters, and
     * the footer. Each block follows the same steps. It sets the column positions, adds fields
     * with y measured from the block's own top, records the bottom in blockPos, adds the section
     * with height blockPos + 5, and then clears fieldList.
     */
    private LinkedList<IDocumentFormatSection> versionPl() {
        LinkedList<IDocumentFormatSection> sectionList = new LinkedList<IDocumentFormatSection>();
        // Scratch list shared by every block in this method. It must be cleared after each
        // createSection call, or the next section would also carry the previous block's fields.
        LinkedList<IDocumentFormatFieldBase> fieldList = new LinkedList<IDocumentFormatFieldBase>();

        int fieldYPos;
        // czcionka raportu
        Font font = new Font("Tahoma", Font.PLAIN, 7);
        // czcionka pogrubiona
        Font fontBold = new Font("Tahoma", Font.BOLD, 7);
        // wysokość linii
        int fontHeight = font.getSize() + 2;
        // The plain and bold fonts are both 7-point, so both heights come to 9. One text row
        // therefore takes 9 units, and rows below it are spaced fontHeight + 1 = 10 apart.
        int fontHeightBold = fontBold.getSize() + 2;
        // pozycje kolumn sekcji
        int fontCol1Pos = 1;
        // Header column split: labels start at x 1 with width 45 - 1 = 44, and values start at x
        // 45 with width 136 - 45 = 91. The values are right-justified, so they end flush with the
        // page edge.
        int fontCol2Pos = 45;
        // The third column position is the page edge. It serves only to compute widths, never as a
        // field start.
        int fontCol3Pos = PAGE_WIDTH;

        // The title box height starts from the bold row height. With blockPos = 9, the frame's
        // lower edge falls at 9 + 2 = 11, so the 9-unit title placed at y 1 has one unit of margin
        // above and below.
        int blockPos = fontHeightBold;
        // Four lines of thickness 2 frame the title. This one is the top edge at y 0, followed by
        // the left edge from y 0 to 11; the right and bottom edges come after the title text.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(PAGE_WIDTH, 0), 2));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, blockPos + 2), 2));
        // The title is centred over the width 136 - 1 = 135, starting at x 1, so it sits in the
        // middle of the frame whatever its length.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "RAPORT STANU KASY",
            new Point(fontCol1Pos, 1), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontBold, fontCol3Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Right edge of the title frame, drawn at x 136 so it matches PAGE_WIDTH and the
        // right-justified values below.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(PAGE_WIDTH, 0), new Point(PAGE_WIDTH, blockPos + 2), 2));
        // Bottom edge of the title frame at y 11. The first header row is placed below it.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos + 2), new Point(PAGE_WIDTH, blockPos + 2), 2));

        // The first header row starts at 9 + 6 = 15, which is four units under the frame's bottom
        // edge at 11. The later header rows follow at 25, 35, 45 and 55.
        fieldYPos = fontHeight + 6;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Nazwisko: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Dynamic fields take a key such as uf_NazwiskoKasjera where static fields take literal
        // text. The English version uses the same keys in the same places, so one set of values
        // serves both layouts.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Each further row moves down by fontHeight + 1 = 10. Changing the font size here changes
        // every row position below it in this block.
        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Nr kasjera: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Third header row at y 35. The label stays in the 44-unit left column and the value stays
        // right-justified to x 136.
        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Nr kasy: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Fourth header row at y 45. It uses uf_DataRaportuKrotka, while the footer uses
        // uf_DataRaportuDluga for its date row.
        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Data: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Fifth and last header row at y 55.
        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Pocz. zmiany: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // After the fifth row fieldYPos is 55 + 10 = 65. That value becomes the block bottom,
        // where the closing rule is drawn.
        fieldYPos += fontHeight + 1;
        blockPos = fieldYPos;

        // Rules that close a block are drawn with thickness 3, heavier than the title frame's 2,
        // and run the full width from x 0 to 136.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos), new Point(PAGE_WIDTH, blockPos), 3));

        // The header section's height is 65 + 5 = 70, so five units remain under the closing rule
        // before the next section. Like most blocks, its type is Basic; only the native-currency
        // items block and the foreign-currency block use TableLine.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusHeader",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        // The list can be cleared here because fieldsAsTab has already copied its contents into a
        // new array that the section holds.
        fieldList.clear();


        // Body blocks move the value column to x 100. Labels get width 100 - 1 = 99, and values
        // get width 36, right-justified to x 136.
        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // Each section measures y from its own top, so the first row of this block starts again at
        // 0.
        fieldYPos = 0;
        // Seven label/value rows follow at y 0, 10, 20, 30, 40, 50 and 60. Each pair shares one y,
        // so the label and its value print on the same line.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Utarg: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The value sits in the narrow 36-unit column, so long amounts are limited to that width
        // at the right edge.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Przychód: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Przychod",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Rozchód: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Rozchod",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Fourth row at y 30. Its label and value keys follow the same left/right pattern as the
        // rows above.
        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wpłaty: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wplaty",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wypłaty: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wyplaty",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wpł. za rach: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplatyZaRachunki",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Seventh and last row of this block, at y 60.
        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Utarg bez zwrotów: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg_bez_zwrotow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // After seven rows fieldYPos is 70. The closing rule goes at y 70 and the section height
        // is 75.
        fieldYPos += fontHeight + 1;
        blockPos = fieldYPos;

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos), new Point(PAGE_WIDTH, blockPos), 3));

        // Section name ds_DrawerStatusContentNormal. The counters block further down is given the
        // same name.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // A single-row block: the label at x 1, the native currency name at x 38 on the same row,
        // and the sum right-justified in the value column from x 100.
        fieldYPos = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The name starts 37 units right of the label column, so it prints beside the label rather
        // than under it.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa",
            new Point(fontCol1Pos + 37, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The sum uses the usual value column, x 100 with width 36, right-justified.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // blockPos takes fieldYPos, which is still 0, so this section's height is only 0 + 5 = 5
        // and no closing rule is added. The currency blocks that follow also end without a rule.
        blockPos = fieldYPos;

        // A Basic section holding the native-currency heading row. The item rows come in the next
        // section.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeHeader",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // The item row starts at y 5, so it sits five units below this section's top.
        fieldYPos = 5;
        // The payment-means name is indented to x 1 + 15 = 16, under the currency header above it.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa",
            new Point(fontCol1Pos + 15, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The value for each payment means lines up with the header's sum, in the column from x
        // 100 to 136.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // blockPos is 5, so the section height is 5 + 5 = 10.
        blockPos = fieldYPos;

        // This is the first TableLine section in the list, and its one item row is described by
        // the two fields above.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeItems",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // The foreign-currency block has two rows: the currency total at y 5 and an indented cash
        // row at y 15. The total row reuses the native header's label and its x 38 position for
        // the currency name.
        fieldYPos = 5;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The foreign currency name sits at x 38, the same offset as uf_WalutaRodzimaNazwa, so
        // both currency headings align.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa",
            new Point(fontCol1Pos + 37, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The second row is 10 below the first, at 5 + 10 = 15.
        fieldYPos += fontHeight + 1;
        // The cash label is indented to x 16, matching the native-currency item names.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Gotówka: ",
            new Point(fontCol1Pos + 15, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // blockPos takes the cash row's y, 15, so the section height is 15 + 5 = 20, again without
        // a closing rule.
        blockPos = fieldYPos;

        // The second TableLine section, after the native items.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyForeign",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // This block opens with its own rule at y 1 + 5 = 6, because the three currency blocks
        // before it draw none.
        fieldYPos = 1 + 5;
        // The rule has thickness 3 and runs the full width, like the closing rules of the other
        // blocks.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, fieldYPos), new Point(PAGE_WIDTH, fieldYPos), 3));
        // The first counter row starts at y 11, five units below the opening rule. Five units is
        // the gap the other blocks leave between a closing rule and the next section.
        fieldYPos += 5;
        // Rows alternate between a count and a value for the same kind of event; both use the
        // 99-unit label column and the 36-unit value column.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Ilość wpł. za rach.: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWplatZaRachunki",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The counter rows then continue at y 21, 31, 41 and so on, ten units apart.
        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość wpł. za rach.: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWplatZaRachunki",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Ilość sprzed. PrePaid: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscSprzedanychPrepaid",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość sprzed. PrePaid: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychPrepaid",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Ilość anul. paragonów: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscAnulowanychParagonow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość anul. paragonów: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscAnulowanychParagonow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość zwróconych opak.: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscZwroconychOpakowan",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość sprzed. opak.: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychOpakowan",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // The discount total row at y 91. The two rows after it are indented to x 16 and list the
        // two discount kinds under this total.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość rabatów. W tym ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRabatow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // Indented by 15, like the currency item rows, so that this row reads as part of the total
        // above.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Rab. procentowe: ",
            new Point(fontCol1Pos + 15, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Rab. kwotowe: ",
            new Point(fontCol1Pos + 15, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // The rows return to x 1 after the two indented discount rows.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Ilość storn. pozycji: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscStornowanychPozycji",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość storn. pozycji: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscStornowanychPozycji",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // The last counter row, the fourteenth, at y 141.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Ilość paragonów: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscParagonow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // After fourteen rows at 11 through 141, the bottom is 151. The closing rule goes there
        // and the section height is 156.
        fieldYPos += fontHeight + 1;
        blockPos = fieldYPos;

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos), new Point(PAGE_WIDTH, blockPos), 3));

        // This section gets the same name as the block after the header, so the list holds two
        // sections called ds_DrawerStatusContentNormal.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();


        // The footer splits at x 65, so labels get width 64 and values get width 71,
        // right-justified to x 136.
        fontCol1Pos = 1;
        fontCol2Pos = 65;
        fontCol3Pos = PAGE_WIDTH;


        fieldYPos = 0;
        // The footer rows are at y 0 and 10.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Data wyk.: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The long report date fills the 71-unit value column, which is wider than in the body
        // blocks.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 (wer.): ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The bottom is at 10 + 10 = 20, so the footer's closing rule is drawn at y 20 and its
        // height is 25.
        fieldYPos += fontHeight + 1;
        blockPos = fieldYPos;

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos), new Point(PAGE_WIDTH, blockPos), 3));

        // The footer is the seventh and last section, so it prints after everything else.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();

        // Returns the sections in the order they were added; sectionsAsTab keeps that order in the
        // array.
        return sectionList;
    }

    /**
     * Builds the English layout with the same seven sections, section names, types, coordinates
     * and uf_ keys as versionPl; only the static label texts differ. A change to positions, keys
     * or section order in one version must be repeated in the other, or the two languages will
     * print different layouts from the same data.
     */
    private LinkedList<IDocumentFormatSection> versionEn() {
        LinkedList<IDocumentFormatSection> sectionList = new LinkedList<IDocumentFormatSection>();
        // Same scratch-list pattern as the Polish version: fill it, convert it with fieldsAsTab,
        // then clear it before the next block.
        LinkedList<IDocumentFormatFieldBase> fieldList = new LinkedList<IDocumentFormatFieldBase>();

        int fieldYPos;
        // czcionka raportu
        Font font = new Font("Tahoma", Font.PLAIN, 7);
        // czcionka pogrubiona
        Font fontBold = new Font("Tahoma", Font.BOLD, 7);
        // wysokość linii
        int fontHeight = font.getSize() + 2;
        // Both fonts are 7-point, so each height is 9 and the row step is 10, as in the Polish
        // version.
        int fontHeightBold = fontBold.getSize() + 2;
        // pozycje kolumn sekcji
        int fontCol1Pos = 1;
        // The header labels again get width 44. English labels that are longer than the Polish
        // ones must still fit into that width, because the value column starts at x 45.
        int fontCol2Pos = 45;
        int fontCol3Pos = PAGE_WIDTH;

        // The title frame uses the same geometry: top edge at 0, sides down to 9 + 2 = 11.
        int blockPos = fontHeightBold;
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(PAGE_WIDTH, 0), 2));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, blockPos + 2), 2));
        // The English title is centred across width 135 from x 1, like the Polish one.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "FUND STATUS REPORT",
            new Point(fontCol1Pos, 1),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontBold, fontCol3Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(PAGE_WIDTH, 0), new Point(PAGE_WIDTH, blockPos + 2), 2));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos + 2), new Point(PAGE_WIDTH, blockPos + 2), 2));

        // The header rows start at y 15 and step by 10, ending with the fifth row at y 55.
        fieldYPos = fontHeight + 6;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Name: ",
            new Point(fontCol1Pos, fieldYPos),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Cashier No.: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Cash register No.: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Date: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // The longest header label. It is still limited to the 44-unit label column before the
        // values at x 45.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Start of cashier shift: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // The bottom is at 65, so the rule is drawn at y 65 and the section height is 70.
        blockPos = fieldYPos;

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos), new Point(PAGE_WIDTH, blockPos), 3));

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusHeader",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // The body block restarts at y 0 and has seven rows at 0 through 60.
        fieldYPos = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Take: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Same key as the Polish layout, so the same value appears under an English label.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Income: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Przychod",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Disbursement: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Rozchod",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Payments: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wplaty",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Payouts: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wyplaty",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Payments for bills: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplatyZaRachunki",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Take without returns: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg_bez_zwrotow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // The bottom is at 70 and the section height is 75, matching the Polish section.
        blockPos = fieldYPos;

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos), new Point(PAGE_WIDTH, blockPos), 3));

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // The native-currency header is one row at y 0, with the currency name at x 38 and the sum
        // from x 100.
        fieldYPos = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa",
            new Point(fontCol1Pos + 37, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // As in the Polish layout, blockPos is 0, so the section height is 5 and no rule is drawn.
        blockPos = fieldYPos;

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeHeader",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // The item row is at y 5, with the name indented to x 16. The section height is 10 and the
        // type is TableLine.
        fieldYPos = 5;
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa",
            new Point(fontCol1Pos + 15, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        blockPos = fieldYPos;

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeItems",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // The foreign block repeats the native header's label at y 5, with the cash row at y 15
        // indented to x 16.
        fieldYPos = 5;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa",
            new Point(fontCol1Pos + 37, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Cash: ",
            new Point(fontCol1Pos + 15, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The height is 15 + 5 = 20, and the type is TableLine, like the Polish foreign block.
        blockPos = fieldYPos;

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyForeign",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();


        fontCol1Pos = 1;
        fontCol2Pos = 100;
        fontCol3Pos = PAGE_WIDTH;


        // Opening rule at y 6 and the first counter row at y 11, as in the Polish counters block.
        fieldYPos = 1 + 5;
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, fieldYPos), new Point(PAGE_WIDTH, fieldYPos), 3));
        fieldYPos += 5;
        // The English counter labels are longer, but each one still gets the 99-unit column before
        // the values at x 100.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Quantity of payments for bills: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWplatZaRachunki",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Value of payments for bills: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWplatZaRachunki",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Quantity of sold PrePaids: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscSprzedanychPrepaid",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Value of sold PrePaids: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychPrepaid",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Number of canceled receipts: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscAnulowanychParagonow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Value of canceled receipts: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscAnulowanychParagonow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Value of returned packages: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscZwroconychOpakowan",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Value of sold packages: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychOpakowan",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // The discount total row, followed by two rows indented to x 16.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Value of discounts, therein ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRabatow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Percent discounts: ",
            new Point(fontCol1Pos + 15, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Amount discounts: ",
            new Point(fontCol1Pos + 15, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Quantity of canceled items: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscStornowanychPozycji",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Value of canceled items: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscStornowanychPozycji",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Quantity of receipts: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscParagonow",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // Fourteen rows end at y 141, so the rule is drawn at 151 and the section height is 156.
        blockPos = fieldYPos;

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos), new Point(PAGE_WIDTH, blockPos), 3));

        // The duplicated name ds_DrawerStatusContentNormal also appears in the English layout, so
        // both languages produce the same list of section names.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();

        // The footer split at x 65 gives labels width 64 and values width 71.
        fontCol1Pos = 1;
        fontCol2Pos = 65;
        fontCol3Pos = PAGE_WIDTH;


        fieldYPos = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Date of prepare: ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 (ver.): ",
            new Point(fontCol1Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol2Pos - fontCol1Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu",
            new Point(fontCol2Pos, fieldYPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            font, fontCol3Pos - fontCol2Pos, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldYPos += fontHeight + 1;
        // The footer ends at 20 with a rule and a height of 25, identical to the Polish footer.
        blockPos = fieldYPos;

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, blockPos), new Point(PAGE_WIDTH, blockPos), 3));

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter",
            fieldsAsTab(fieldList),
            blockPos + 5,
            IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();

        // Seven sections, in the same order as versionPl returns them.
        return sectionList;
    }

    /**
     * @return Instancja formatu raportu stanu kasy.
     */
    static public TPrintFormatDrawerStatusReport57 getInstance(String language) {
        // Only the first call's language decides the layout. Later calls return the instance built
        // then, even if they pass a different language code.
        if (instance == null) {
            instance = new TPrintFormatDrawerStatusReport57(language);
        }
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // Builds a new one-element array on every call, so this format declares exactly one copy
        // name.
        String ary[] = {"..."};
        return ary;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the internal array itself rather than a copy, so writing into it changes the
        // sections every later caller receives.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // Reports the same 136 units that every rule and right-justified column in both layouts is
        // built against.
        return PAGE_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Constant false for this format, whichever language layout was chosen.
        return false;
    }

    @Override
    public int getFormatVersion() {
        // Constant version 1, shared by the Polish and English layouts.
        return 1;
    }

    /**
     * Copies the list into an array of the same size, element by element, in list order; an empty
     * list gives an empty array. The local array has the same name as the field but is separate
     * from it, and the constructor stores the result.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sectionList) {
        IDocumentFormatSection[] sectionsTab = new IDocumentFormatSection[sectionList.size()];
        for (int i = 0; i < sectionsTab.length; ++i) {
            sectionsTab[i] = sectionList.get(i);
        }
        return sectionsTab;
    }

    /**
     * Copies the current fields into a new array in the order they were added. Because the array
     * is separate from the list, the builders can clear and refill fieldList for the next block
     * without changing sections already created.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fieldList) {
        IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fieldList.size()];
        for (int i = 0; i < fieldsTab.length; ++i) {
            fieldsTab[i] = fieldList.get(i);
        }
        return fieldsTab;
    }
}
