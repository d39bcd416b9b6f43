/*
 * Builds, once, the print layout for a cash drawer status report 136 units wide. The layout has a
 * framed title, cashier and shift rows, takings, per-currency and partial-receipt blocks, cash-in,
 * cash-out and bill breakdowns, sales and document totals, and a footer. The constructor picks
 * versionPl or versionEn by language code. Each of them appends fields to one scratch list, copies
 * it with fieldsAsTab into a named section from TDocumentFormatFactory, clears the list and starts
 * the next section. Every section measures y from its own top, so yPos restarts for each one, and
 * its final value sets that section's height. getInstance caches the single result, and the
 * IDocumentFormat getters expose it.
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
 * Format wydruku raportu stanu kasy
 */
public class TPrintFormatDrawerStatusReport57 implements IDocumentFormat {

    /**
     * Final section array, filled once in the constructor by sectionsAsTab. getSections returns
     * this same array on every call, with sections in the order the builder appended them.
     */
    private final IDocumentFormatSection[] sectionsTab; // sekcje dokumentu
    /**
     * Null until the first getInstance call. After that, every later call returns this object,
     * whatever language or gastronomy flag those calls pass.
     */
    private static TPrintFormatDrawerStatusReport57 instance = null;
    /**
     * Width shared by the frame ends, every separator line, the right bound of each column set and
     * getWidth. Right-justified values end at this x, so changing it moves the values and the
     * frame edges together.
     */
    private static final int PAGE_WIDTH = 136;
    /**
     * Read by both version builders to decide whether the two open-bill rows enter the sales
     * section. It must therefore hold the constructor argument before either builder runs.
     */
    private boolean locIsGastronom=false;

    /**
     * Private, so the layout is only reached through getInstance. The language code is matched
     * without regard to case, so "PL" and "pl" both give the Polish layout. A null language throws
     * NullPointerException at the first equalsIgnoreCase call, before any section is built.
     */
    private TPrintFormatDrawerStatusReport57(String language, boolean locIsGastronom) {
        // Set before the branch below because versionPl and versionEn read the field while
        // building the sales section; set afterwards, the open-bill rows would never appear.
        this.locIsGastronom=locIsGastronom;
        // "pl" in any case mix selects the Polish labels. Section names and data keys are
        // identical in both branches, so only the printed static texts and a few x offsets change.
        if (language.equalsIgnoreCase("pl")) {
            sectionsTab = sectionsAsTab(versionPl());
        } else if (language.equalsIgnoreCase("en")) {
            sectionsTab = sectionsAsTab(versionEn());
        } else {
            // Fallback for any code other than pl or en: a request for "de", for example, produces
            // exactly the same sections as "pl".
            sectionsTab = sectionsAsTab(versionPl());
        }
    }

    /**
     * Builds the Polish layout as a list of sections in print order: header, takings, native
     * currency header and items, foreign currency, partial receipts, cash-in, cash-out, bills,
     * sales and documents, footer. That makes 16 sections in all. Every section follows the same
     * cycle: append fields, snapshot them with fieldsAsTab, create the section with a height taken
     * from yPos, then clear the scratch list.
     */
    private LinkedList<IDocumentFormatSection> versionPl() {
        // Order of appends here is the print order; sectionsAsTab keeps it unchanged when it
        // builds the final array.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
        // One scratch list is reused by all 16 sections. Only its contents at the moment of each
        // fieldsAsTab call end up in a section.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

        // Both fonts are size 7, so the plain and bold row heights computed below are equal.
        // Changing one size changes only rows and frames that use that font.
        Font drawerFont = new java.awt.Font("Tahoma", Font.PLAIN, 7);  // standard font tekstowy
        Font boldFont = new java.awt.Font("Tahoma", Font.BOLD, 7);  // standard font tekstowy bold

        // wysokości linii
        int drawerFontHeight = drawerFont.getSize() + 2;  // wysokość linii dla standardowego fonta
        // 7 + 2 = 9. tableHeight takes this value, so the title frame's side lines run from y 0 to
        // 9 + 2 = 11, where the bottom frame line lies. The bold title itself starts at y 1 and is
        // centred over the width 136 - 1 = 135.
        int boldFontHeight = boldFont.getSize() + 2;  // wysokość linii dla pogrubionego fonta

        // szerokość wydruku
        int pageWidth = PAGE_WIDTH;

        ///
        /// !!! Nagłówek wydruku !!!
        ///

        /// Ramka na polu nagłówka wydruku

        // definicja kolumn tabelki
        int[] column = {1,45,pageWidth};
        // wysokość tabelki
        int tableHeight = boldFontHeight;

        // górna linia ramki
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(pageWidth, 0), 2));
        // lewa pionowa linia ramki
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, tableHeight + 2), 2));
        // nazwa wydruku
        fields.addLast(TDocumentFormatFactory.createTextStatic("RAPORT STANU KASY", new Point(column[0], 1), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, column[2] - column[0], IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // prawa pionowa linia ramki
        fields.addLast(TDocumentFormatFactory.createLine(new Point(pageWidth, 0), new Point(pageWidth, tableHeight + 2), 2));
        // dolna pozioma linia ramki
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, tableHeight + 2), new Point(pageWidth, tableHeight + 2), 2));

        ///
        /// !!! Dane globalne sklepu i kasy !!!
        ///

        /// definicja kolumn tabeli

        // położenia kolumn
        int[] columnList = {1, 45, pageWidth};
        // 5 + 9 + 1 = 15. The first cashier row starts four units below the frame bottom at 11. In
        // the columns {1, 45, 136}, labels get width 44 from x 1 and values get width 91 from x
        // 45, right-justified to end at the page edge.
        int yPos=5+drawerFontHeight+1; // pierwszy wiersz poniżej ramki nagłówka
        
        // etykieta: Nazwisko:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwisko: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Nazwisko Kasjera
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Each row step is the plain line height plus one spacing unit, 9 + 1 = 10. The five
        // header rows therefore land at 15, 25, 35, 45 and 55.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Nr kasjera:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nr kasjera: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Nr kasjera
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // After the cashier number row at 25, yPos moves to 35 for the till number row.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Nr kasy:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nr kasy: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Nr kasy
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos becomes 45 for the short report date row. The date key differs from the one used in
        // the footer, which prints a separate report date field.
        yPos=yPos+drawerFontHeight+1;
        
        // etykieta: Data
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Data
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos becomes 55 for the shift start row, the last text row of the header.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Początek zmiany:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Pocz. zmiany: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: data i czas rozpoczęcia zmiany
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // After the fifth row yPos is 65. The closing separator is drawn at 65, and the header
        // section height becomes 65 + 5 = 70.
        yPos=yPos+drawerFontHeight+1;

        // linia podwójna poziome koniec sekcji
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));

        ///
        /// !!! Nagłówek wydruku !!!
        ///

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusHeader", fieldsAsTab(fields), 5 + yPos, IDocumentFormatSection.ESectionType.Basic));
        // Clearing is correct only after the createSection call above, because fieldsAsTab has
        // already copied the field references into their own array. Clearing any earlier would
        // leave the header section empty.
        fields.clear();

        ///
        /// !!! Dane o stanie kasy !!!
        ///

        /// definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // The takings block counts from its own top, so y restarts at 0. Its six rows land at 0,
        // 10, 20, 30, 40 and 50.
        yPos=0;

        // etykieta: Utarg:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Utarg: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Utarg
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // In the columns {1, 100, 136}, labels get width 99 from x 1 and values get width 36 from
        // x 100. Values are right-justified, so their right edge meets the page edge at 136.
        yPos=yPos+drawerFontHeight+1;


        // etykieta: Przychód:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Przychód: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Przychod
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Przychod", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 20 for the expense row; the income row was at 10.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Rozchód:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rozchód: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Rozchod
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Rozchod", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 30 for the cash-in row.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Wpłaty:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wpłaty: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Wplaty
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wplaty", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 40 for the cash-out row.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Wypłaty:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wypłaty: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Wyplaty
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wyplaty", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 50 for the takings-without-returns row, the last of the six.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Utarg bez zwrotów:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Utarg bez zwrotów: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Utarg_bez_zwrotow
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg_bez_zwrotow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // After six rows yPos is 60. The separator is drawn at 60, and this section's height
        // becomes 65.
        yPos=yPos+drawerFontHeight+1;

        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));

        ///
        /// !!! Dane o stanie kasy !!!
        ///

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(fields), 5 + yPos, IDocumentFormatSection.ESectionType.Basic));
        // The takings section has been created from its own array, so the list can be emptied for
        // the native currency header.
        fields.clear();

        ///
        /// !!! Dane o stanie kasy, rozbicie wg walut !!!
        ///

        /// dataset: STAN WALUTY RODZIMEJ

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Single-row block. The label sits at x 1, the currency name at x 1 + 37 = 38 with width
        // 99, and the total in the right-justified value column from x 100.
        yPos=0;

        // etykieta: Stan kasy:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: <nazwa waluty rodzimej> <wartość w walucie rodzimej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa", new Point(columnList[0]+37, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // yPos is never advanced in this block, so all three fields share row y 0.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset: wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeHeader",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The native currency header was just created with height 0 + 5 = 5, because yPos stayed 0
        // for its only row.
        fields.clear();
        // Item rows start at y 5, which makes the item section height 5 + 5 = 10.
        yPos=5;

        // wartość: <nazwa środka płatniczego> <wartość w walucie rodzimej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The payment method name is indented by 15 to x 16, so these lines sit under the currency
        // header. The amount stays in the shared value column ending at 136.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset: wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeItems",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // Item rows go into a TableLine section. Every per-item block here uses that type, while
        // headers and fixed blocks use Basic.
        fields.clear();
        // The foreign currency block has two rows, at y 5 and 15, so its height comes out as 15 +
        // 5 = 20.
        yPos=5;

        /// dataset: STAN WALUTY OBCEJ

        // etykieta: Stan kasy:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: <nazwa waluty obcej> <kwota w walucie obcej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa", new Point(columnList[0]+37, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The foreign currency name uses the same x 38 offset as the native one, so both currency
        // names line up on print.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Second row at 5 + 10 = 15, holding the cash amount for that foreign currency under an
        // indented label.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Gotówka:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Gotówka: ", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: kwota w walucie obcej w formie gotówki
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyForeign",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The foreign block is also TableLine, although it carries a static label, because its
        // whole two-row group is the repeated unit.
        fields.clear();

        ///
        /// !!! Dane o odbiorach częściowych wg walut !!!
        ///

        /// dataset: dane odbiorów częściowych dla waluty rodzimej

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Partial receipts open with a double separator at y 6, drawn with thickness argument 3
        // like the other section separators. The 2 used for the title frame draws a thinner line.
        yPos=6;

        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // The label row starts five units below the separator, at 11, and the header height
        // becomes 11 + 5 = 16.
        yPos=yPos+5;

        // etykieta: Odbiory częściowe:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Odbiory częściowe: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: <nazwa waluty rodzimej> <kwota odbiorów częściowych w walucie rodzimej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaNazwa", new Point(columnList[0]+65, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The currency name starts at x 1 + 65 = 66, to the right of the longer "Odbiory
        // częściowe:" label. The English layout places the same field at x 56.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSuma", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeHeader",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // Clearing here prepares the list for the partial receipt item rows.
        fields.clear();
        // Item rows restart at y 5, so each item section is 10 high.
        yPos=5;

        // wartość: <nazwa środka płatniczego> <kwota w walucie rodzimej uzyskana w formie tego środka>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyNazwa", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The name is indented to x 16 and the amount right-justified at 136, the same geometry as
        // the native currency items above.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyWartosc", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeItems",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The partial receipt items become their own TableLine section, separate from the header,
        // so a maintainer can change them without touching the header.
        fields.clear();
        // The foreign partial receipt block again uses rows at 5 and 15.
        yPos=5;

        /// dataset: dane odbiorów częściowych dla waluty obcej

        //  etykieta: Odbiory częściowe:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Odbiory częściowe: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: <nazwa waluty obcej> <kwota odbiorów częściowych w walucie obcej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaNazwa", new Point(columnList[0]+65, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The currency name shares the x 66 offset of the native partial receipt header, so both
        // names align.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaSuma", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 15 for the cash row; the section height will be 20.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Gotówka:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Gotówka: ", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: kwota odbiorów częściowych w walucie obcej jako gotówka
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaGotowka", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveForeign",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The foreign partial receipt group is complete; the list is emptied before the cash-in
        // breakdown.
        fields.clear();

        ///
        /// !!! Dane o wpłatach,  z podziałem na formy !!!
        ///

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // The cash-in breakdown header starts with a separator at 6, and its label row follows at
        // 11.
        yPos=6;
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // The label below gets the full width 136 instead of the 99-wide label column, because
        // this header holds no value field. Its height is 11 + 5 = 16.
        yPos=yPos+5;

        // etykieta: Wpłaty wg rodzajów (ilość / wartość):
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wpłaty wg rodzajów (ilość / wartość): ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, pageWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeHeader",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The cash-in header is stored, so the scratch list can start the item row.
        fields.clear();
        // Cash-in items start at y 6, one unit lower than the currency item rows, so each item
        // section is 6 + 5 = 11 high.
        yPos=6;

        // wartość: <nazwa podtypu wpłaty> <kwota podtypu wpłaty>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuNazwa", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The subtype amount sits in the right-justified column from x 100, and its name is
        // indented to x 16.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuWartosc", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeItems",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The cash-in item section now holds the name and value pair; the list is emptied for
        // cash-out.
        fields.clear();

        ///
        /// !!! Dane o wypłatach, z podziałem na formy !!!
        ///

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Cash-out uses the same geometry as cash-in: a separator at 6, a label at 11 and a header
        // height of 16.
        yPos=6;

        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // yPos 11 for the full-width cash-out label.
        yPos=yPos+5;
        
        // etykieta: Wypłaty wg rodzajów (ilość / wartość):
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wypłaty wg rodzajów (ilość / wartość): ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, pageWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeHeader",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The cash-out header is stored; the list is emptied for the item row.
        fields.clear();
        // The item row sits at y 6 and the item section height is 11, the same as for cash-in.
        yPos=6;

        // wartość: <nazwa podtypu wypłaty> <kwota podtypu wypłaty>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuNazwa", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuWartosc", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeItems",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The cash-out items are stored as TableLine; the bill breakdown comes next.
        fields.clear();

        ///
        /// !!! Dane o rachunkach, z podziałem na formy !!!
        ///

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // The bill breakdown header repeats the separator at 6 followed by a row at 11.
        yPos=6;
        
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // yPos 11. Unlike the cash-in and cash-out headers, this header also carries a value.
        yPos=yPos+5;

        // etykieta: Rach. wg rodzajów (il./wart.):    ; wartość: uf_BillCountTotalValue
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rach. wg rodzajów (il./wart.):", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, pageWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The total count and value sit in the right-justified column from x 100. The label before
        // it was given the full width 136, so the two fields share horizontal space on the row.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillCountTotalValue", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItemsHeader",fieldsAsTab(fields),  yPos+drawerFontHeight, IDocumentFormatSection.ESectionType.Basic));
        // The bill header was created with height 11 + 9 = 20, which adds the line height instead
        // of the 5 used by the other headers.
        fields.clear();
        // Bill item rows sit at y 0, and the section height is 0 + 9 = 9: one text line with no
        // spacing added.
        yPos=0;
        
        // wartość: <nazwa rodzaju rachunku> <ilość / wartość>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeName", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The bill type value, a count and value pair according to the label above, is
        // right-justified at 136.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeValue", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItems",fieldsAsTab(fields),  yPos+drawerFontHeight, IDocumentFormatSection.ESectionType.TableLine));
        // The bill item section is stored; next come the sales and document totals.
        fields.clear();
        
        ///
        /// !!! Dane o sprzedaży i dokumentach !!!
        ///

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // The sales block starts with a separator at 6, and its first row follows at 11.
        yPos=6;
        
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // Rows then advance by 10: prepaid count 11, prepaid value 21, cancelled receipts 31 and
        // 41, returned packages 51, sold packages 61, discounts 71.
        yPos=yPos+5;
        
        // pozycja: Ilość sprzed. PrePaid:  ;  wartość: uf_IloscSprzedanychPrepaid
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość sprzed. PrePaid: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscSprzedanychPrepaid", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 21 for the prepaid value row.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość sprzed. PrePaid:   ; wartość: uf_WartoscSprzedanychPrepaid
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość sprzed. PrePaid: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychPrepaid", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 31 for the cancelled receipt count.
        yPos=yPos+drawerFontHeight+1;
        
        // pozycja: Ilość anul. paragonów:  ;  wartość: uf_IloscAnulowanychParagonow
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość anul. paragonów: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscAnulowanychParagonow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 41 for the cancelled receipt value.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość anul. paragonów:  ;  wartość: uf_WartoscAnulowanychParagonow
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość anul. paragonów: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscAnulowanychParagonow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 51 for returned packages.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość zwróconych opak.:  ;  wartość: uf_WartoscZwroconychOpakowan
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość zwróconych opak.: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscZwroconychOpakowan", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 61 for sold packages.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość sprzed. opak.:   ; wartość: uf_WartoscSprzedanychOpakowan
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość sprzed. opak.: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychOpakowan", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 71 for the total discount row, whose label ends in "W tym" because the next two
        // rows break the total down.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość rabatów. W tym   ; wartość: uf_WartoscRabatow
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość rabatów. W tym ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRabatow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 81. The percentage discount label is indented to x 16 to show it as part of the
        // total above.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Rab. procentowe:     ; wartość: uf_RabatyProcentowe
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rab. procentowe: ", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 91 for the amount discount row, also indented to x 16.
        yPos=yPos+drawerFontHeight+1;                
       
        // pozycja: Rab. kwotowe:       ; wartość: uf_RabatyKwotowe
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rab. kwotowe: ", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 101 for the voided item count, back at x 1.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Ilość storn. pozycji:   ; wartość: uf_IloscStornowanychPozycji
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość storn. pozycji: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscStornowanychPozycji", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 111 for the voided item value.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość storn. pozycji:    ; wartość: uf_WartoscStornowanychPozycji
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość storn. pozycji: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscStornowanychPozycji", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 121 for the receipt count.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Ilość paragonów:   ; wartość: uf_IloscParagonow
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość paragonów: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscParagonow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // After the twelve rows that always appear, yPos is 131. Without the gastronomy flag, the
        // VAT invoice count takes this position.
        yPos=yPos+drawerFontHeight+1;                
        
        // With the flag set, open-bill count and value rows are placed at 131 and 141, and every
        // following row moves down by 20. The flag comes from the cached instance, so the choice
        // is fixed after the first getInstance call.
        if(locIsGastronom){ // gastronom
            // pozycja: Ilość otwartych rachunków:   ; wartość: uf_IloscOtwartychRachunkow
            fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość otwartych rachunków: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscOtwartychRachunkow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            // yPos 141 for the open-bill value row.
            yPos=yPos+drawerFontHeight+1;                
            // pozycja: Wartość otwartych rachunków:    ; wartość: uf_WartoscOtwartychRachunkow
            fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość otwartych rachunków: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscOtwartychRachunkow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            // yPos 151 for the first row after the branch. Without the flag it stays at 131.
            yPos=yPos+drawerFontHeight+1;                                            
        }

        // pozycja: Ilość faktur VAT:  ;  wartość: uf_IloscFakturVAT
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość faktur VAT: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscFakturVAT", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT rows follow: count, then value 10 lower.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość faktur VAT:    ; wartość: uf_WartoscFakturVAT
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość faktur VAT: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVAT", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos for the cash-paid VAT sub-row; it is 151 without the flag. The sub-rows that follow
        // are indented to x 16.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - zapłaconych gotówką:  ;  wartość: uf_WartoscFakturVATGotowka
        fields.addLast(TDocumentFormatFactory.createTextStatic("- zapłaconych gotówką", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATGotowka", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Next sub-row, card payments.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - zapłaconych kartą:   ; wartość: uf_WartoscFakturVATKarta
        fields.addLast(TDocumentFormatFactory.createTextStatic("- zapłaconych kartą", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKarta", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Debit and credit card lines are sub-rows of the card total. Their labels keep the same x
        // 16 but start with three spaces, which indents them further in print.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - kartą płatniczą:   ; wartość: uf_WartoscFakturVATKartaPlatnicza 
        fields.addLast(TDocumentFormatFactory.createTextStatic("   - kartą płatniczą", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKartaPlatnicza", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Credit card row follows the debit card row.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - kartą kredytową:   ; wartość: uf_WartoscFakturVATKartaKredytowa 
        fields.addLast(TDocumentFormatFactory.createTextStatic("   - kartą kredytową", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKartaKredytowa", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 191 without the flag, for the bank transfer sub-row.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - płatnych przelewem:   ;  wartość: uf_WartoscFakturVATPrzelewy
        fields.addLast(TDocumentFormatFactory.createTextStatic("- płatnych przelewem", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATPrzelewy", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 201 without the flag. The WZ, WZ receipt and RW count and value rows follow at x 1.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Ilość WZ:     ; wartość: uf_IloscWZ
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość WZ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWZ", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 211 for the WZ value.
        yPos=yPos+drawerFontHeight+1;                
       
        // pozycja: Wartość WZ:     ; wartość: uf_WartoscWZ   
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość WZ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWZ", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 221 for the count of WZ receipt documents.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Ilość WZ parag.:    ; wartość: uf_IloscWZPar
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość WZ parag.", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWZPar", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 231 for their value.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość WZ parg.:    ; wartość: uf_WartoscWZPar
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość WZ parg.", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWZPar", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 241 for the RW count.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Ilość RW:      ; wartość: uf_IloscRW
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość RW", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscRW", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 251 for the RW value, the last row.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Wartość RW:    ; wartość: uf_WartoscRW
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość RW", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRW", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The last row was at 251, so yPos ends at 261. With the gastronomy rows it ends at 281.
        yPos=yPos+drawerFontHeight+1;                
        
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));

        ///
        /// !!! Dane o sprzedaży i dokumentach !!!
        ///

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The sales section was just created with height yPos + 5, which is 266, or 286 with the
        // gastronomy rows.
        fields.clear();

        // położenia kolumn
        columnList = new int[]{1, 65, pageWidth};
        // The footer changes the columns to {1, 65, 136}. Labels get width 64, and values get
        // width 71 from x 65, right-justified.
        yPos=0;
        
        ///
        /// !!! Stopka wydruku !!!
        ///
        
        // etykieta: Data wyk.:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wyk.: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Data
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 10 for the program version row; the long report date row was at 0.
        yPos=yPos+drawerFontHeight+1;
        
        // etykieta: PC-POS7 (wer.):
        fields.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 (wer.): ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: wersja programu
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // After the two rows yPos is 20. The final separator is drawn there, and the footer height
        // becomes 25.
        yPos=yPos+drawerFontHeight+1;
        
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        
        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));

        // Clearing here leaves the scratch list empty; the returned list holds only sections, not
        // fields.
        fields.clear();
        
        // Returns the 16 sections in print order for the constructor to convert with
        // sectionsAsTab.
        return sections;
    }
    
    /**
     * Builds the English layout with the same section names, data keys, fonts, column sets and row
     * spacing as versionPl. A layout change therefore usually has to be made in both methods. The
     * two differ in static label texts and in a few x offsets: the partial receipt currency names
     * and the bank transfer sub-row.
     */
    private LinkedList<IDocumentFormatSection> versionEn() {
        // Sections are collected in the same print order as in the Polish builder, so index
        // positions in getSections match across languages.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
        // The scratch field list is emptied after each section, exactly as in the Polish builder.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

        // Same size-7 fonts as the Polish layout, so all heights below match it.
        Font drawerFont = new java.awt.Font("Tahoma", Font.PLAIN, 7);  // standard font tekstowy
        Font boldFont = new java.awt.Font("Tahoma", Font.BOLD, 7);  // standard font tekstowy bold

        // wysokości linii
        int drawerFontHeight = drawerFont.getSize() + 2;  // wysokość linii dla standardowego fonta
        // 9 units. The title frame again spans y 0 to 11 around the centred bold title.
        int boldFontHeight = boldFont.getSize() + 2;  // wysokość linii dla pogrubionego fonta

        // szerokość wydruku
        int pageWidth = PAGE_WIDTH;

        ///
        /// !!! Nagłówek wydruku !!!
        ///

        /// Ramka na polu nagłówka wydruku

        // definicja kolumn tabelki
        int[] column = {1,45,pageWidth};
        // wysokość tabelki
        int tableHeight = boldFontHeight;

        // górna linia ramki
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(pageWidth, 0), 2));
        // lewa pionowa linia ramki
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, tableHeight + 2), 2));
        // nazwa wydruku
        fields.addLast(TDocumentFormatFactory.createTextStatic("FUND STATUS REPORT", new Point(column[0], 1), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, column[2] - column[0], IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // prawa pionowa linia ramki
        fields.addLast(TDocumentFormatFactory.createLine(new Point(pageWidth, 0), new Point(pageWidth, tableHeight + 2), 2));
        // dolna pozioma linia ramki
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, tableHeight + 2), new Point(pageWidth, tableHeight + 2), 2));
                
        ///
        /// !!! Dane globalne sklepu i kasy !!!
        ///

        /// definicja kolumn tabeli

        // położenia kolumn
        int[] columnList = {1, 45, pageWidth};
        // The first cashier row is at 15, four units below the frame bottom, using labels 44 wide
        // from x 1 and values 91 wide from x 45.
        int yPos=5+drawerFontHeight+1; // pierwszy wiersz poniżej ramki nagłówka
        
        // etykieta: Name:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Name: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Nazwisko Kasjera
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Rows step by 10: 25 for the cashier number.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Cashier No.:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cashier No.: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Nr kasjera
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 35 for the till number row.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Cash register No.:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cash register No.: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Nr kasy
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 45 for the date row.
        yPos=yPos+drawerFontHeight+1;
        
        // etykieta: Date:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Date: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Data
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 55 for the shift start row.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Start of cashier shift:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Start of cashier shift: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: data i czas rozpoczęcia zmiany
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos ends at 65, where the separator is drawn; the header height becomes 70.
        yPos=yPos+drawerFontHeight+1;

        // linia podwójna poziome koniec sekcji
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));

        ///
        /// !!! Nagłówek wydruku !!!
        ///

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusHeader", fieldsAsTab(fields), 5 + yPos, IDocumentFormatSection.ESectionType.Basic));
        // The header section already has its own field array, so clearing the list leaves it
        // intact.
        fields.clear();

        ///
        /// !!! Dane o stanie kasy !!!
        ///

        /// definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // The takings block restarts at y 0 and fills six rows down to 50.
        yPos=0;

        // etykieta: Take:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Take: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Utarg
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Income row at 10. Its value key is the same uf_Przychod used in the Polish layout, so
        // one data source serves both languages.
        yPos=yPos+drawerFontHeight+1;


        // etykieta: Income:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Income: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Przychod
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Przychod", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 20 for the expense row.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Disbursement:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Disbursement: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Rozchod
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Rozchod", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 30 for the cash-in row.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Payments:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Payments: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Wplaty
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wplaty", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 40 for the cash-out row.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Payouts:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Payouts: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Wyplaty
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wyplaty", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 50 for takings without returns.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Take without returns:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Take without returns: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: uf_Utarg_bez_zwrotow
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg_bez_zwrotow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 60: separator at 60 and section height 65.
        yPos=yPos+drawerFontHeight+1;

        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));

        ///
        /// !!! Dane o stanie kasy !!!
        ///

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(fields), 5 + yPos, IDocumentFormatSection.ESectionType.Basic));
        // The takings section is stored; the currency breakdown follows.
        fields.clear();

        ///
        /// !!! Dane o stanie kasy, rozbicie wg walut !!!
        ///

        /// dataset: STAN WALUTY RODZIMEJ

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Single-row native currency header at y 0, with a height of 0 + 5 = 5.
        yPos=0;

        // etykieta: Total cash:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: <nazwa waluty rodzimej> <wartość w walucie rodzimej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa", new Point(columnList[0]+37, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The currency name sits at x 38 and the total in the value column from x 100, as in the
        // Polish layout.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset: wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeHeader",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The header is stored; native currency item rows come next.
        fields.clear();
        // Item rows at y 5, giving a section height of 10.
        yPos=5;

        // wartość: <nazwa środka płatniczego> <wartość w walucie rodzimej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The payment method name is indented to x 16, and its amount is right-justified at 136.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset: wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeItems",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The item fields are stored as a TableLine section.
        fields.clear();
        // The foreign currency block has rows at 5 and 15 and a height of 20.
        yPos=5;

        /// dataset: STAN WALUTY OBCEJ

        // etykieta: Total cash:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: <nazwa waluty obcej> <kwota w walucie obcej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa", new Point(columnList[0]+37, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The foreign currency total sits in the right-justified column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 15 for the cash row under the foreign currency total.
        yPos=yPos+drawerFontHeight+1;

        // etykieta: Cash:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cash: ", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: kwota w walucie obcej w formie gotówki
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyForeign",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The foreign currency section is complete; partial receipts come next.
        fields.clear();

        ///
        /// !!! Dane o odbiorach częściowych wg walut !!!
        ///

        /// dataset: dane odbiorów częściowych dla waluty rodzimej

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Separator at 6, then the label row at 11; the header height becomes 16.
        yPos=6;

        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // yPos 11 for the "Partial Receive" row.
        yPos=yPos+5;

        // etykieta: Partial Receive:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Partial Receive: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: <nazwa waluty rodzimej> <kwota odbiorów częściowych w walucie rodzimej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaNazwa", new Point(columnList[0]+55, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The currency name is placed at x 1 + 55 = 56, ten units left of the Polish layout's x
        // 66, next to the shorter English label.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSuma", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeHeader",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The partial receipt header is stored.
        fields.clear();
        // Item rows at y 5, with a section height of 10.
        yPos=5;

        // wartość: <nazwa środka płatniczego> <kwota w walucie rodzimej uzyskana w formie tego środka>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyNazwa", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The name is indented to x 16, and the amount is right-justified at 136.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyWartosc", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeItems",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The native partial receipt items are stored as TableLine.
        fields.clear();
        // The foreign partial receipt block uses rows at 5 and 15.
        yPos=5;

        /// dataset: dane odbiorów częściowych dla waluty obcej

        //  etykieta: Partial Receive:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Partial Receive: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: <nazwa waluty obcej> <kwota odbiorów częściowych w walucie obcej>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaNazwa", new Point(columnList[0]+55, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The currency name uses the same x 56 as the native partial receipt header above.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaSuma", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 15 for the foreign cash row; the section height becomes 20.
        yPos=yPos+drawerFontHeight+1;

        // etykieta:  Cash:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cash: ", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: kwota odbiorów częściowych w walucie obcej jako gotówka
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaGotowka", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveForeign",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The partial receipt blocks are finished; the cash-in breakdown follows.
        fields.clear();

        ///
        /// !!! Dane o wpłatach,  z podziałem na formy !!!
        ///

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Separator at 6 for the cash-in header.
        yPos=6;
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // yPos 11. The label below spans the full width 136, and the header height is 16.
        yPos=yPos+5;

        // etykieta: Payments by type (count / value):
        fields.addLast(TDocumentFormatFactory.createTextStatic("Payments by type (count / value): ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, pageWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeHeader",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The cash-in header is stored.
        fields.clear();
        // The cash-in item row sits at y 6, giving an item section height of 11.
        yPos=6;

        // wartość: <nazwa podtypu wpłaty> <kwota podtypu wpłaty>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuNazwa", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The subtype amount is right-justified in the value column from x 100.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuWartosc", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeItems",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The cash-in items are stored; cash-out follows with identical geometry.
        fields.clear();

        ///
        /// !!! Dane o wypłatach, z podziałem na formy !!!
        ///

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Separator at 6 for the cash-out header.
        yPos=6;

        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // yPos 11 for the full-width cash-out label.
        yPos=yPos+5;
        
        // etykieta: Payouts by type (count / value):
        fields.addLast(TDocumentFormatFactory.createTextStatic("Payouts by type (count / value): ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, pageWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeHeader",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The cash-out header is stored.
        fields.clear();
        // The cash-out item row sits at y 6, with a height of 11.
        yPos=6;

        // wartość: <nazwa podtypu wypłaty> <kwota podtypu wypłaty>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuNazwa", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuWartosc", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeItems",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.TableLine));
        // The cash-out items are stored; the bill breakdown comes next.
        fields.clear();

        ///
        /// !!! Dane o rachunkach, z podziałem na formy !!!
        ///

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Separator at 6 for the bill header.
        yPos=6;
        
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // yPos 11 for a row with both a full-width label and a total value.
        yPos=yPos+5;

        // etykieta: Bill by type (count/value):    ; wartość: uf_BillCountTotalValue
        fields.addLast(TDocumentFormatFactory.createTextStatic("Bill by type (count/value):", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, pageWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The total count and value are right-justified from x 100, on the same row as the label.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillCountTotalValue", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItemsHeader",fieldsAsTab(fields),  yPos+drawerFontHeight, IDocumentFormatSection.ESectionType.Basic));
        // The bill header was created with height 11 + 9 = 20.
        fields.clear();
        // Bill item rows at y 0 with a section height of 9.
        yPos=0;
        
        // wartość: <nazwa rodzaju rachunku> <ilość / wartość>
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeName", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The bill type value is right-justified at 136; its name is indented to x 16.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeValue", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItems",fieldsAsTab(fields),  yPos+drawerFontHeight, IDocumentFormatSection.ESectionType.TableLine));
        // The bill items are stored; the sales and document totals follow.
        fields.clear();
        
        ///
        /// !!! Dane o sprzedaży i dokumentach !!!
        ///

        // definicja kolumn tabeli

        // położenia kolumn
        columnList = new int[]{1, 100, pageWidth};
        // Separator at 6 for the sales block.
        yPos=6;
        
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        // Rows begin at 11 and step by 10, exactly as in the Polish layout.
        yPos=yPos+5;
        
        // pozycja: Quantity of sold PrePaids:  ;  wartość: uf_IloscSprzedanychPrepaid
        fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of sold PrePaids: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscSprzedanychPrepaid", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 21 for the prepaid value.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value of sold PrePaids:   ; wartość: uf_WartoscSprzedanychPrepaid
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value of sold PrePaids: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychPrepaid", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 31 for the cancelled receipt count.
        yPos=yPos+drawerFontHeight+1;
        
        // pozycja: Number of canceled receipts:  ;  wartość: uf_IloscAnulowanychParagonow
        fields.addLast(TDocumentFormatFactory.createTextStatic("Number of canceled receipts: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscAnulowanychParagonow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 41 for the cancelled receipt value.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value of canceled receipts:  ;  wartość: uf_WartoscAnulowanychParagonow
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value of canceled receipts: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscAnulowanychParagonow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 51 for returned packages.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value of returned packages:  ;  wartość: uf_WartoscZwroconychOpakowan
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value of returned packages: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscZwroconychOpakowan", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 61 for sold packages.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value of sold packages:   ; wartość: uf_WartoscSprzedanychOpakowan
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value of sold packages: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychOpakowan", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 71 for the discount total, broken down by the next two indented rows.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value of discounts, therein   ; wartość: uf_WartoscRabatow
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value of discounts, therein ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRabatow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 81 for percentage discounts at x 16.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Percent discounts:     ; wartość: uf_RabatyProcentowe
        fields.addLast(TDocumentFormatFactory.createTextStatic("Percent discounts: ", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 91 for amount discounts at x 16.
        yPos=yPos+drawerFontHeight+1;                
       
        // pozycja: Amount discounts:       ; wartość: uf_RabatyKwotowe
        fields.addLast(TDocumentFormatFactory.createTextStatic("Amount discounts: ", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 101 for the voided item count.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Quantity of canceled items:   ; wartość: uf_IloscStornowanychPozycji
        fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of canceled items: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscStornowanychPozycji", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 111 for the voided item value.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value of canceled items:    ; wartość: uf_WartoscStornowanychPozycji
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value of canceled items: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscStornowanychPozycji", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 121 for the receipt count.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Quantity of receipts:   ; wartość: uf_IloscParagonow
        fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of receipts: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscParagonow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 131 after the receipt row. This is where the VAT count goes unless the gastronomy
        // rows take 131 and 141.
        yPos=yPos+drawerFontHeight+1;                
        
        // The same flag test as in the Polish builder. When true it adds 20 to every following y,
        // so the block ends at 281 instead of 261.
        if(locIsGastronom){ // gastronom
            // pozycja: Ilość otwartych rachunków:   ; wartość: uf_IloscOtwartychRachunkow
            fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość otwartych rachunków: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscOtwartychRachunkow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            // yPos 141 for the second open-bill row.
            yPos=yPos+drawerFontHeight+1;                
            // pozycja: Wartość otwartych rachunków:    ; wartość: uf_WartoscOtwartychRachunkow
            fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość otwartych rachunków: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscOtwartychRachunkow", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            // yPos 151 after the branch, or 131 when it was skipped.
            yPos=yPos+drawerFontHeight+1;                                            
        }

        // pozycja: Quantity of invoice VAT:  ;  wartość: uf_IloscFakturVAT
        fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of invoice VAT: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscFakturVAT", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT value row, 10 below the VAT count.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value of invoice VAT:    ; wartość: uf_WartoscFakturVAT
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value of invoice VAT: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVAT", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The cash, card, debit, credit and transfer sub-rows follow, 10 apart.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - paid by cash:  ;  wartość: uf_WartoscFakturVATGotowka
        fields.addLast(TDocumentFormatFactory.createTextStatic("- paid by cash", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATGotowka", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Next row, paid by card.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - paid by card:   ; wartość: uf_WartoscFakturVATKarta
        fields.addLast(TDocumentFormatFactory.createTextStatic("- paid by card", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKarta", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The debit and credit labels start with three spaces, which places them further in than
        // the card total at the same x 16.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - debit card:   ; wartość: uf_WartoscFakturVATKartaPlatnicza 
        fields.addLast(TDocumentFormatFactory.createTextStatic("   - debit card", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKartaPlatnicza", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Credit card row next.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - credit card:   ; wartość: uf_WartoscFakturVATKartaKredytowa 
        fields.addLast(TDocumentFormatFactory.createTextStatic("   - credit card", new Point(columnList[0]+15, yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKartaKredytowa", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // After the credit card row, yPos moves to the bank transfer row. That row's label, unlike
        // the other VAT payment sub-rows, starts at x 1 rather than x 16.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: - pay by money transfer:   ;  wartość: uf_WartoscFakturVATPrzelewy
        fields.addLast(TDocumentFormatFactory.createTextStatic("- pay by money transfer", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATPrzelewy", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 201 without the flag, for the WZ count.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Quantity WZ:     ; wartość: uf_IloscWZ
        fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity WZ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWZ", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 211 for the WZ value.
        yPos=yPos+drawerFontHeight+1;                
       
        // pozycja: Value WZ:     ; wartość: uf_WartoscWZ   
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value WZ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWZ", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 221 for the WZ receipt count.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Quantity WZ rec.:    ; wartość: uf_IloscWZPar
        fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity WZ rec.", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWZPar", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 231 for the WZ receipt value.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value WZ rec.:    ; wartość: uf_WartoscWZPar
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value WZ rec.", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWZPar", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 241 for the RW count.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Quantity RW:      ; wartość: uf_IloscRW
        fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity RW", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscRW", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 251 for the RW value.
        yPos=yPos+drawerFontHeight+1;                
        
        // pozycja: Value RW:    ; wartość: uf_WartoscRW
        fields.addLast(TDocumentFormatFactory.createTextStatic("Value RW", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRW", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos ends at 261, or 281 with the flag. The separator and the section height of yPos + 5
        // come from this value.
        yPos=yPos+drawerFontHeight+1;                
        
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));

        ///
        /// !!! Dane o sprzedaży i dokumentach !!!
        ///

        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));
        // The sales section is stored; the footer comes last.
        fields.clear();

        // położenia kolumn
        columnList = new int[]{1, 65, pageWidth};
        // The footer uses the columns {1, 65, 136}, with rows at 0 and 10.
        yPos=0;
        
        ///
        /// !!! Stopka wydruku !!!
        ///
        
        // etykieta: Date of prepare:
        fields.addLast(TDocumentFormatFactory.createTextStatic("Date of prepare: ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: Data
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 10 for the program version row.
        yPos=yPos+drawerFontHeight+1;
        
        // etykieta: PC-POS7 (ver.):
        fields.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 (ver.): ", new Point(columnList[0], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[1] - columnList[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // wartość: wersja programu
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu", new Point(columnList[1], yPos), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, drawerFont, columnList[2] - columnList[1], IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // yPos 20: final separator at 20 and footer height 25.
        yPos=yPos+drawerFontHeight+1;
        
        // linia pozioma podwójna
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, yPos), new Point(pageWidth, yPos), 3));
        
        // dataset wydruku
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter",fieldsAsTab(fields),  yPos+5, IDocumentFormatSection.ESectionType.Basic));

        // Leaves the scratch list empty; only the sections list is returned.
        fields.clear();
        
        // Returns the 16 English sections for sectionsAsTab.
        return sections;
    }

    /**
     * Returns the cached layout and builds it only on the first call. Language and the gastronomy
     * flag take effect only then, so asking for "en" after a "pl" build still returns the Polish
     * sections. A different layout needs a new process or class loader.
     */
    public static TPrintFormatDrawerStatusReport57 getInstance(String language, boolean locIsGastronom) {
        // The instance is created only while the static field is still null.
        if (instance == null) {
            instance = new TPrintFormatDrawerStatusReport57(language,locIsGastronom);
        }

        // The same object is returned on every call after the first one.
        return instance;
    }

    /**
     * Returns a new one-element array holding the text "..." on each call, so callers may keep or
     * change it without affecting later calls.
     */
    @Override
    public String[] getCopiesNames() {
        return new String[]{"..."};
    }

    /**
     * Returns the array built in the constructor itself, not a copy, so every caller sees the same
     * section objects in print order.
     */
    @Override
    public IDocumentFormatSection[] getSections() {
        return sectionsTab;
    }

    /**
     * Reports the same 136 used for every x coordinate in both versions, so the advertised width
     * matches the drawn frame.
     */
    @Override
    public int getWidth() {
        return PAGE_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        return false;
    }

    /**
     * Constant 1 whatever language or flag was used to build the instance.
     */
    @Override
    public int getFormatVersion() {
        return 1;
    }

    /**
     * Copies the section list into a new array of the same length, in list order. An empty list
     * gives a zero-length array.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> list) {
        IDocumentFormatSection sections[] = new IDocumentFormatSection[list.size()];

        // Each LinkedList.get(i) walks from the nearer end of the list, which stays short for the
        // 16 sections built here.
        for (int i = 0; i < sections.length; i++) {
            sections[i] = list.get(i);
        }

        return sections;
    }

    /**
     * Takes a snapshot of the scratch field list. The new array holds the same field references,
     * so the builders' later fields.clear() empties only the list and leaves each section's fields
     * in place.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> list) {
        IDocumentFormatFieldBase fields[] = new IDocumentFormatFieldBase[list.size()];

        // Copies by index in list order, so the drawing order inside a section follows the order
        // of the addLast calls.
        for (int i = 0; i < fields.length; i++) {
            fields[i] = list.get(i);
        }

        return fields;
    }
}
