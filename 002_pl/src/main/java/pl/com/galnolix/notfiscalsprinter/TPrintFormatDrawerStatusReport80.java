/*
 * Describes the printed layout of a cash drawer status report as an ordered array of sections.
 * Each section is an array of static labels, dynamic fields keyed by uf_ names, and lines placed
 * by coordinates on a page 180 units wide. The private constructor picks versionPl or versionEn
 * from the language code. Each of those builds its sections top to bottom in one reused LinkedList
 * of fields, which fieldsAsTab copies into an array and which is then cleared before the next
 * section. A running y coordinate restarts at a small fixed value for each section and usually
 * advances 10 units per row (font size 7 plus 2, plus 1). getInstance creates the single instance
 * lazily, so the first call's language and locIsGastronom fix the layout that every getter later
 * returns.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

/**
 * Implements IDocumentFormat with a layout that no code in this class changes after construction.
 * The section array, the one-entry copy-name array, the width of 180 and the fit-to-page flag are
 * set once, and the interface getters hand them back as they are.
 */
public class TPrintFormatDrawerStatusReport80 implements IDocumentFormat {

    // Tab kopii dokumentu
    private static final String copies[] = new String[]{
        "ORYGINAŁ"
    };
    // Tab elementów formatu dokumentu
    private final IDocumentFormatSection[] sectionsTab;
    // Singleton
    private static TPrintFormatDrawerStatusReport80 instance = null;
    // Szerokość wydruku na papierze.
    private static final int PAGE_WIDTH = 180;
    /**
     * Returned by getFitToPageWidth. Because it is false, the layout is not asked to be fitted to
     * the page width, so the absolute coordinates below stay on the 180-unit scale set by
     * PAGE_WIDTH.
     */
    private static final boolean FIT_TO_PAGE = false;
    /**
     * Set from the first getInstance call and read by versionPl and versionEn while they build the
     * general-data section. When it is true, each adds the open-bill count and value rows, making
     * that section 20 units taller.
     */
    private boolean locIsGastronom = false;

    /**
     * Private, so instances come only from getInstance. The language match ignores case, so "PL"
     * or "Pl" select versionPl and "EN" selects versionEn. A null language throws
     * NullPointerException at the first equalsIgnoreCase call.
     */
    private TPrintFormatDrawerStatusReport80(String language,
            boolean locIsGastronom) {

        // Must be assigned before the version methods run, because they read this field when
        // deciding on the open-bill rows. If it were moved after the if chain, the field would
        // still hold its default false during the build, and the rows would never appear.
        this.locIsGastronom = locIsGastronom;

        // Selecting between two complete builders, rather than translating labels afterwards,
        // means each language can have its own section order and offsets. versionEn does use both.
        if (language.equalsIgnoreCase("pl")) {
            sectionsTab = sectionsAsTab(versionPl());
        } else if (language.equalsIgnoreCase("en")) {
            sectionsTab = sectionsAsTab(versionEn());
        } else {
            // Any code other than "pl" or "en" gets the Polish layout rather than an error, so
            // sectionsTab, which is final, is assigned on every path through the constructor.
            sectionsTab = sectionsAsTab(versionPl());
        }
    }

    /**
     * Builds the Polish layout in print order. First come a framed title with the cashier header
     * and the four main totals. Then come a cash-in-by-type header with its repeating row, the
     * cash-out total, a cash-out-by-type header and row, and a bills-by-type header and row. After
     * those come the total without returns, the native and foreign currency balance sections, and
     * the native and foreign partial-receive sections. The long general-data block and the footer
     * end the layout.
     */
    private LinkedList<IDocumentFormatSection> versionPl() {

        LinkedList<IDocumentFormatSection> sectionList = new LinkedList<IDocumentFormatSection>();
        LinkedList<IDocumentFormatFieldBase> sectionFields = new LinkedList<IDocumentFormatFieldBase>();

        // Both fonts are 7 points, one plain and one bold. Every row spacing below is derived from
        // their sizes, so changing a size moves all rows in every section.
        Font font = new Font("Tahoma", Font.PLAIN, 7);
        Font bold = new Font("Tahoma", Font.BOLD, 7);

        // lineHeight = 2 + 7 = 9 and boldLineHeight = 2 + 7 = 9. Rows inside a section are spaced
        // lineHeight + 1 = 10 apart, while several one-row sections use lineHeight alone as their
        // size.
        int lineHeight = 2 + font.getSize();
        int boldLineHeight = 2 + bold.getSize();
        int y = 0;

        // Title frame, built from four lines: a top edge from (0,0) to (180,0), left and right
        // edges from y = 0 down to boldLineHeight + 2 = 11, and a bottom edge at y = 11. The last
        // argument is 2 for these frame lines and 3 for the separators drawn later.
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(PAGE_WIDTH, 0), 2));
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, boldLineHeight + 2), 2));

        // The title starts one unit inside the frame at (1,1). It is PAGE_WIDTH - 1 = 179 wide and
        // centre-justified, so it is centred across the whole framed box rather than within a
        // column.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("RAPORT STANU KASY", new Point(1, 1), EDocFieldAnchorType.atLeftTop, bold, PAGE_WIDTH - 1,
                EDocFormatTextJustify.Center));

        // The right edge of the frame is drawn at x = PAGE_WIDTH. Changing the constant therefore
        // moves this edge, the top and bottom edges, and the title width together.
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(PAGE_WIDTH, 0), new Point(PAGE_WIDTH, boldLineHeight + 2), 2));

        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, boldLineHeight + 2), new Point(PAGE_WIDTH, boldLineHeight + 2), 2));

        // Header columns: labels start at x = 1 with width 100 - 1 = 99, and values start at x =
        // 100 with width 180 - 100 = 80. Values are right-justified, so they end at the page's
        // right edge. The later body sections use 130 as the split point, leaving values only 50
        // units.
        int[] col2 = new int[]{1,100, 180};
        // The first header row begins below the frame: y = 0 + 5 + 9 + 1 = 15, four units below
        // the frame's bottom edge at 11.
        y += 5 + lineHeight + 1;

        // Every row pairs a static label in the left column with a dynamic field in the right
        // column at the same y. versionEn uses the same dynamic keys, such as uf_NazwiskoKasjera,
        // so both layouts read the same data names.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Nazwisko: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        // Advancing by lineHeight + 1 after each row places the five header rows at y = 15, 25,
        // 35, 45 and 55.
        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Nr kasjera: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Nr kasy: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Data: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Pocz. zmiany: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        // After the fifth row y = 55 + 10 = 65, which is where the header's closing separator is
        // drawn.
        y += lineHeight + 1;

        // This separator is 3 against the frame's 2 in the last createLine argument. It spans the
        // full 0 to 180 width, closing the header beneath the last row.
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));

        // The header's size is 65 + 5 = 70, leaving five units below the separator. fieldsAsTab
        // has already copied the list into a new array before clear() runs, so emptying
        // sectionFields for the next section does not touch the fields passed here. Every section
        // below repeats this add, copy and clear order; leaving out a clear would carry one
        // section's fields into the next.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusHeader", fieldsAsTab(sectionFields), y + 5, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
       // zawartosc 1
        int[] col3 = new int[]{1,130, 180};
        // The totals section restarts at y = 0 with columns {1,130,180}. That gives a label width
        // of 129 and a right-justified value 50 wide starting at x = 130.
        y=0;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Utarg: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font, col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        // The four totals (keys uf_Utarg, uf_Przychod, uf_Rozchod and uf_Wplaty) land at y = 0,
        // 10, 20 and 30.
        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Przychód: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font, col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Przychod", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Rozchód: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font,  col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Rozchod", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wpłaty: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font,  col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wplaty", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        // After the last row only lineHeight is added, so the size is 30 + 9 = 39. No separator is
        // drawn in this section.
        y += lineHeight;

        // The name ds_DrawerStatusContentNormal is given again to three later sections in this
        // method: the cash-out total, the total without returns and the general-data block.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(sectionFields), y, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        //Wplaty WG Rodzaju 1 - naglowek
         int[] col4 = new int[]{1,130, 180};
         y=0;
        // The header text for the cash-in list gets the full PAGE_WIDTH of 180 as its width, not
        // the 129-unit label width used by ordinary rows. The label is longer than the other row
        // labels.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wpłaty wg rodzajów (ilość / wartość): ", new Point(col4[0], y), EDocFieldAnchorType.atLeftTop, font, PAGE_WIDTH,
                EDocFormatTextJustify.Left));
                
        // Size is 0 + lineHeight = 9, a single row with no gap. This Basic section carries the
        // same name as the TableLine section built right after it.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeItems", fieldsAsTab(sectionFields), y+lineHeight, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        //Wplaty WG Rodzaju 1 - linia
         y=0;
        // The cash-in row template indents the name to x = 1 + 15 = 16 and right-justifies the
        // value in the 50-unit column at x = 130.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuNazwa", new Point(col4[0]+15, y), EDocFieldAnchorType.atLeftTop, font, col4[1]-col4[0],
                EDocFormatTextJustify.Left));
        
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuWartosc", new Point(col4[1], y), EDocFieldAnchorType.atLeftTop, font, col4[2]-col4[1],
                EDocFormatTextJustify.Right));
        
        // Typed TableLine rather than Basic. Its size is again 0 + 9 = 9, the same single-row
        // height as the header above.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeItems", fieldsAsTab(sectionFields), y+lineHeight, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();

       // Wyplaty 2
        int[] col5 = new int[]{1,130, 180};
        // The cash-out total is a one-row Basic section of size 0 + 9 = 9. It sits after the
        // cash-in list rather than among the four totals, so its section is added at this point in
        // the list.
        y=0;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wypłaty: ", new Point(col5[0], y), EDocFieldAnchorType.atLeftTop, font, col5[1]-col5[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wyplaty", new Point(col5[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col5[2]-col5[1], EDocFormatTextJustify.Right));
        
        y += lineHeight;

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(sectionFields), y, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        //Wyplaty WG Rodzaju 2 - naglowek
         int[] col6 = new int[]{1,130, 180};
         y=0;
        // Same layout as the cash-in pair: a full-width header label at y = 0 with size 9,
        // followed by a TableLine row. Both sections are named
        // ds_DrawerStatusCashOutByExtTypeItems.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wypłaty wg rodzajów (ilość / wartość): ", new Point(col6[0], y), EDocFieldAnchorType.atLeftTop, font, PAGE_WIDTH,
                EDocFormatTextJustify.Left));
                
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeItems", fieldsAsTab(sectionFields), y+lineHeight, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        //Wyplaty WG Rodzaju 2 - linia
         y=0;
        // The cash-out row template uses the same offsets as the cash-in one: name at x = 16 with
        // width 129, value at x = 130 with width 50, size 9.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuNazwa", new Point(col6[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col6[1]-col6[0],
                EDocFormatTextJustify.Left));
        
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuWartosc", new Point(col6[1], y), EDocFieldAnchorType.atLeftTop, font, col6[2]-col6[1],
                EDocFormatTextJustify.Right));
        
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeItems", fieldsAsTab(sectionFields), y+lineHeight, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        //RACHUNKI WG RODZAJÓW 1 - naglowek
         int[] col7 = new int[]{1,130, 180};
         y=0;
        // The bills-by-type header puts a static label across the full width and, on the same row,
        // the dynamic uf_BillCountTotalValue right-justified in the 130 to 180 column.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Rachunki wg rodzajów (ilość / wartość): ", new Point(col7[0], y), EDocFieldAnchorType.atLeftTop, font, PAGE_WIDTH,
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillCountTotalValue", new Point(col7[1], y), EDocFieldAnchorType.atLeftTop, font, col7[2]-col7[1],
                EDocFormatTextJustify.Right));
        // Unlike the cash-in and cash-out headers, this Basic header has its own name,
        // ds_DrawerStatusBillByTypeItemsHeader, distinct from the item section that follows.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItemsHeader", fieldsAsTab(sectionFields), y+lineHeight, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        //RACHUNKI WG RODZAJÓW 2 - linia
         y=0;
        // The per-type bill row template has its name indented to x = 16 and its value at x = 130.
        // It is sized 0 + 9 = 9 like the other one-row table lines.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeName", new Point(col7[0]+15, y), EDocFieldAnchorType.atLeftTop, font, col7[1]-col7[0],
                EDocFormatTextJustify.Left));
               
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeValue", new Point(col7[1], y), EDocFieldAnchorType.atLeftTop, font, col7[2]-col7[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItems", fieldsAsTab(sectionFields), y+lineHeight, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        // Utarg bez zwrotów 3
        int[] col8 = new int[]{1,130, 180};
        // The total without returns is a single row at y = 0. y then becomes 10 for the separator,
        // and y += 5 gives this section a size of 15.
        y=0;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Utarg bez zwrotów: ", new Point(col8[0], y), EDocFieldAnchorType.atLeftTop, font, col8[1]-col8[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg_bez_zwrotow", new Point(col8[1], y), EDocFieldAnchorType.atLeftTop, font,
                col8[2]-col8[1], EDocFormatTextJustify.Right));
        
        y += lineHeight + 1;

        // Drawn at y = 10, directly under the row, this separator closes the block of totals
        // before the currency balance sections.
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        
        y += 5;
        
        
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(sectionFields), y, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        int[] col9 = new int[]{1,130, 180};
        // The native currency balance header has three fields on one row at y = 0: the "Stan kasy:
        // " label at x = 1, the currency name, and the sum.
        y=0;
        
        // Stan kasy w walucie rodzimej
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ", new Point(col9[0], y), EDocFieldAnchorType.atLeftTop, font,  col9[1]-col9[0],
                EDocFormatTextJustify.Left));
        // The currency name is drawn at x = 1 + 37 = 38, to the right of the label text. It takes
        // the full label-column width of 129.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa", new Point(col9[0]+37, y), EDocFieldAnchorType.atLeftTop, font,  col9[1]-col9[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma", new Point(col9[1], y), EDocFieldAnchorType.atLeftTop, font,  col9[2]-col9[1],
                EDocFormatTextJustify.Right));
        // Size is y + 5 = 0 + 5 = 5.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeHeader", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        int[] col10 = new int[]{1,130, 180};
        // The native payment-means rows start at y = 5 rather than 0, with the name at x = 16 and
        // the value at x = 130. The TableLine size is y + 5 = 10.
        y=5;
        
         // Stan kasy w walucie rodzimej - podstawowa linia
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa", new Point(col10[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col10[1]-col10[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc", new Point(col10[1], y), EDocFieldAnchorType.atLeftTop, font,  col10[2]-col10[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeItems", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        int[] col11 = new int[]{1,130, 180};
        // The foreign currency balance is one TableLine section holding two rows: the currency
        // name and sum at y = 5, and an indented cash row at y = 5 + 10 = 15.
        y=5;
        
        // Stan kasy waluta OBCA 
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ", new Point(col11[0], y), EDocFieldAnchorType.atLeftTop, font,  col11[1]-col11[0],
                EDocFormatTextJustify.Left));
        // The foreign currency name takes the same x = 38 offset as the native one in the header
        // above, so the names line up across the two balance sections.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa", new Point(col11[0]+37, y), EDocFieldAnchorType.atLeftTop, font,  col11[1]-col11[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma", new Point(col11[1], y), EDocFieldAnchorType.atLeftTop, font,  col11[2]-col11[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Gotówka: ", new Point(col11[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col11[1]-col11[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka", new Point(col11[1], y), EDocFieldAnchorType.atLeftTop, font,  col11[2]-col11[1],
                EDocFormatTextJustify.Right));
        // Size is 15 + 5 = 20. Both rows belong to the same row template, so they appear together
        // for each entry of this section.
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyForeign", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        // Odbiory cześciowe w walucie rodzimej - naglowek
        int[] col12 = new int[]{1,130, 180};
        // The partial-receive header opens with a separator at y = 6. It then moves to y = 6 + 5 =
        // 11 for its label row and ends with a size of 11 + 5 = 16.
        y=6;
       
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        y += 5;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Odbiory częściowe: ", new Point(col12[0], y), EDocFieldAnchorType.atLeftTop, font,  col12[1]-col12[0],
                EDocFormatTextJustify.Left));
        // The currency name sits at x = 1 + 65 = 66, further right than the x = 38 used in the
        // balance header, which leaves room for the longer "Odbiory częściowe: " label.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaNazwa", new Point(col12[0]+65, y), EDocFieldAnchorType.atLeftTop, font,  col12[1]-col12[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSuma", new Point(col12[1], y), EDocFieldAnchorType.atLeftTop, font,  col12[2]-col12[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeHeader", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        

        int[] col13 = new int[]{1,130, 180};
        // The native partial-receive rows use the same layout as the balance items: y = 5, name at
        // 16, value at 130, size 5 + 5 = 10.
        y=5;
       
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyNazwa", new Point(col13[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col13[1]-col13[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyWartosc", new Point(col13[1], y), EDocFieldAnchorType.atLeftTop, font,  col13[2]-col13[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeItems", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        int[] col14 = new int[]{1,130, 180};
        // The foreign partial receive uses the same layout as the foreign balance: a two-row
        // template at y = 5 and 15 with size 20. The difference is that the currency name starts
        // at x = 66.
        y=5;
        
         // Odbiory cześciowe w walucie OBCEJ
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Odbiory częściowe: ", new Point(col14[0], y), EDocFieldAnchorType.atLeftTop, font,  col14[1]-col14[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaNazwa", new Point(col14[0]+65, y), EDocFieldAnchorType.atLeftTop, font,  col14[1]-col14[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaSuma", new Point(col14[1], y), EDocFieldAnchorType.atLeftTop, font,  col14[2]-col14[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Gotówka: ", new Point(col14[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col14[1]-col14[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaGotowka", new Point(col14[1], y), EDocFieldAnchorType.atLeftTop, font,  col14[2]-col14[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveForeign", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        // Dane ogolne
        int[] col15 = new int[]{1,130, 180};
        // The general-data block starts with a separator at y = 6 and its first row at 11. Each
        // later label and value pair is 10 units lower. Without the two open-bill rows there are
        // 25 rows, and y ends at 11 + 25 × 10 = 261.
        y=6;
        
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        y += 5;
        
        // The first two rows hold the count and value keys for sold prepaid items, at y = 11 and
        // 21.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość sprzed. PrePaid: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscSprzedanychPrepaid", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość sprzed. PrePaid: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychPrepaid", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość anul. paragonów: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscAnulowanychParagonow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość anul. paragonów: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscAnulowanychParagonow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość zwróconych opak.: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscZwroconychOpakowan", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość sprzed. opak.: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychOpakowan", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // This label introduces the two indented discount rows that follow. Those rows are shifted
        // right by 15 to x = 16, while their values keep the common x = 130 column.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość rabatów. W tym ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRabatow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // Sub-rows indent only the label; the value field stays at col15[1], so the
        // right-justified amounts still align with the main rows.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Rab. procentowe: ", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Rab. kwotowe: ", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
        EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // Count and value of reversed items come before the receipt count, which is the last row
        // placed unconditionally before the open-bill check.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość storn. pozycji: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscStornowanychPozycji", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość storn. pozycji: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscStornowanychPozycji", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość paragonów: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscParagonow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // The open-bill count and value rows are added only when locIsGastronom was true at
        // construction. Because y keeps accumulating, every later row moves down 20 units when
        // they are present. For example, the VAT count row sits at y = 131 without them and at 151
        // with them.
        if (locIsGastronom) {
            sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość otwartych rachunków: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
            sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscOtwartychRachunkow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
            // The second open-bill row follows 10 units lower. After it, y is 20 units further
            // than in the variant without these rows.
            y += lineHeight + 1;
        

            sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość otwartych rachunków: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
            sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscOtwartychRachunkow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
            y += lineHeight + 1;
        
        }
        
        // The VAT invoice rows give the count and value first, then the payment breakdown rows
        // indented to x = 16.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość faktur VAT: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscFakturVAT", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość faktur VAT: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVAT", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("- zapłaconych gotówką", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATGotowka", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("- zapłaconych kartą", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKarta", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // The two card sub-rows share x = 16 with their parent row. Their deeper visual indent
        // comes from the leading spaces inside the label text itself.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("    - kartą płatniczą", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKartaPlatnicza", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("    - kartą kredytową", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKartaKredytowa", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("- płatnych przelewem", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATPrzelewy", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // The six document-count rows (keys uf_IloscWZ to uf_WartoscRW) start at x = 1, level with
        // the main rows. versionEn indents the same six rows to x = 16.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość WZ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWZ", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość WZ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWZ", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość WZ parag.", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWZPar", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość WZ parg.", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWZPar", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość RW", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscRW", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość RW", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRW", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // The closing separator is drawn at the final y, which is 261, or 281 with the open-bill
        // rows.
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        
        // Adding 5 gives the block a size of 266, or 286 with the open-bill rows.
        y += 5;

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(sectionFields), y, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
    
        
        // Stopka 
        int[] col16 = new int[]{1,110, 180};
        // The footer uses columns {1,110,180}: the label is 109 wide, and the value starts at 110
        // and is 70 wide, wider than the 50 of the body sections.
        y=0;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Data wyk.: ", new Point(col16[0], y), EDocFieldAnchorType.atLeftTop, font,  col16[1]-col16[0],
                EDocFormatTextJustify.Left));
        // The long report date key uf_DataRaportuDluga is used here, while the header uses
        // uf_DataRaportuKrotka.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga", new Point(col16[1], y), EDocFieldAnchorType.atLeftTop, font,  col16[2]-col16[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 (wer.): ", new Point(col16[0], y), EDocFieldAnchorType.atLeftTop, font,  col16[1]-col16[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu", new Point(col16[1], y), EDocFieldAnchorType.atLeftTop, font,  col16[2]-col16[1],
                EDocFormatTextJustify.Right));
        // The footer rows are at y = 0 and 10, so y becomes 20 for the closing line.
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        // The extra 5 units give the footer a size of 25, leaving a gap below its closing line.
        y += 5;

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter", fieldsAsTab(sectionFields), y, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        // Sections are returned in the order they were added. sectionsAsTab keeps that order in
        // the final array.
        return sectionList;

    }

    /**
     * Builds the English layout. It has the same header, currency-balance, general-data and footer
     * geometry as versionPl but a different section order. The totals section holds the four
     * totals plus the cash-out total and the total without returns. The cash-in, cash-out and bill
     * lists follow the partial receives. The cash-in and cash-out headers each begin with a
     * separator and carry section names ending in Header.
     */
    private LinkedList<IDocumentFormatSection> versionEn() {

        LinkedList<IDocumentFormatSection> sectionList = new LinkedList<IDocumentFormatSection>();
        LinkedList<IDocumentFormatFieldBase> sectionFields = new LinkedList<IDocumentFormatFieldBase>();

        // These are the same two 7-point fonts as versionPl, so lineHeight and boldLineHeight are
        // again 9, and the title frame spans 0 to 11.
        Font font = new Font("Tahoma", Font.PLAIN, 7);
        Font bold = new Font("Tahoma", Font.BOLD, 7);

        int lineHeight = 2 + font.getSize();
        int boldLineHeight = 2 + bold.getSize();
        int y = 0;

        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(PAGE_WIDTH, 0), 2));
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, boldLineHeight + 2), 2));

        // Same framed, centred title geometry as versionPl; only the text differs.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("FUND STATUS REPORT", new Point(1, 1), EDocFieldAnchorType.atLeftTop, bold, PAGE_WIDTH - 1,
                EDocFormatTextJustify.Center));

        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(PAGE_WIDTH, 0), new Point(PAGE_WIDTH, boldLineHeight + 2), 2));

        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, boldLineHeight + 2), new Point(PAGE_WIDTH, boldLineHeight + 2), 2));

        int[] col2 = new int[]{1,100, 180};
        // The first row again starts at 0 + 5 + 9 + 1 = 15. The five header rows occupy y = 15 to
        // 55, the separator falls at 65 and the size is 70, identical to versionPl.
        y += 5 + lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Name: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Cashier No.: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Cash register No.: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Date: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Start of cashier shift: ", new Point(col2[0], y), EDocFieldAnchorType.atLeftTop, font, col2[1] - col2[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany", new Point(col2[1], y), EDocFieldAnchorType.atLeftTop, font,
                col2[2] - col2[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusHeader", fieldsAsTab(sectionFields), y + 5, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
       // zawartosc 1
        int[] col3 = new int[]{1,130, 180};
        // The totals section has six rows at y = 0, 10, 20, 30, 40 and 50. The last two, the
        // cash-out total and the total without returns, are separate sections in versionPl.
        y=0;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Take: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font, col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Income: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font, col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Przychod", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Disbursement: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font,  col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Rozchod", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Payments: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font,  col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wplaty", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Payouts: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font,  col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wyplaty", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Take without returns: ", new Point(col3[0], y), EDocFieldAnchorType.atLeftTop, font,  col3[1]-col3[0],
                EDocFormatTextJustify.Left));

        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg_bez_zwrotow", new Point(col3[1], y), EDocFieldAnchorType.atLeftTop, font,
                 col3[2]-col3[1], EDocFormatTextJustify.Right));

        y += lineHeight + 1;

        // After the sixth row y = 60, where the separator is drawn. Adding 5 gives a size of 65
        // for the whole totals section.
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        
        y += 5;

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(sectionFields), y, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        // Stan kasy w walucie rodzimej zawartość 2
        int[] col4 = new int[]{1,130, 180};
        // The native balance header is placed exactly as in versionPl: label at 1, currency name
        // at 38, sum at 130, size 0 + 5 = 5.
        y=0;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ", new Point(col4[0], y), EDocFieldAnchorType.atLeftTop, font,  col4[1]-col4[0],
                EDocFormatTextJustify.Left));
          sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa", new Point(col4[0]+37, y), EDocFieldAnchorType.atLeftTop, font,  col4[1]-col4[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma", new Point(col4[1], y), EDocFieldAnchorType.atLeftTop, font,  col4[2]-col4[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeHeader", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        // Stan kasy w walucie rodzimej - podstawowa linia
        int[] col5 = new int[]{1,130, 180};
        // The native payment-means rows are at y = 5 with size 10, the same as in versionPl.
        y=5;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa", new Point(col5[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col5[1]-col5[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc", new Point(col5[1], y), EDocFieldAnchorType.atLeftTop, font,  col5[2]-col5[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeItems", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        int[] col6 = new int[]{1,130, 180};
        // The foreign balance is again a two-row TableLine template at y = 5 and 15 with size 20.
        // Only the label text changes.
        y=5;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ", new Point(col6[0], y), EDocFieldAnchorType.atLeftTop, font,  col6[1]-col6[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa", new Point(col6[0]+37, y), EDocFieldAnchorType.atLeftTop, font,  col6[1]-col6[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma", new Point(col6[1], y), EDocFieldAnchorType.atLeftTop, font,  col6[2]-col6[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Cash: ", new Point(col6[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col6[1]-col6[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka", new Point(col6[1], y), EDocFieldAnchorType.atLeftTop, font,  col6[2]-col6[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyForeign", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        // Odbiory cześciowe w walucie rodzimej zawartosc 3 
        int[] col7 = new int[]{1,130, 180};
        // The partial-receive header again has a separator at 6, a label row at 11 and a size of
        // 16.
        y=6;
       
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        y += 5;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Partial Receive: ", new Point(col7[0], y), EDocFieldAnchorType.atLeftTop, font,  col7[1]-col7[0],
                EDocFormatTextJustify.Left));
        // The currency name is at x = 1 + 55 = 56, ten units left of versionPl's 66, which suits
        // the shorter "Partial Receive: " label.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaNazwa", new Point(col7[0]+55, y), EDocFieldAnchorType.atLeftTop, font,  col7[1]-col7[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSuma", new Point(col7[1], y), EDocFieldAnchorType.atLeftTop, font,  col7[2]-col7[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeHeader", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        

        int[] col8 = new int[]{1,130, 180};
        y=5;
       
        // The widths here come from col7 while the positions come from col8. Both arrays hold
        // {1,130,180}, so the result matches the other item rows, but editing col8 alone would
        // move these fields without resizing them.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyNazwa", new Point(col8[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col7[1]-col7[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyWartosc", new Point(col8[1], y), EDocFieldAnchorType.atLeftTop, font,  col7[2]-col7[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeItems", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        int[] col9 = new int[]{1,130, 180};
        y=5;
        
        // Odbiory cześciowe w walucie OBCEJ
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Partial Receive: ", new Point(col9[0], y), EDocFieldAnchorType.atLeftTop, font,  col9[1]-col9[0],
                EDocFormatTextJustify.Left));
        // The foreign partial receive uses the same two-row template as in versionPl, at y = 5 and
        // 15 with size 20. It uses the x = 56 name offset to match the English native header
        // above.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaNazwa", new Point(col9[0]+55, y), EDocFieldAnchorType.atLeftTop, font,  col9[1]-col9[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaSuma", new Point(col9[1], y), EDocFieldAnchorType.atLeftTop, font,  col9[2]-col9[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Cash: ", new Point(col9[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col9[1]-col9[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaGotowka", new Point(col9[1], y), EDocFieldAnchorType.atLeftTop, font,  col9[2]-col9[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveForeign", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        // Payments by type  - zawartość 4
       int[] col10 = new int[]{1,130, 180};
        // The cash-in-by-type header has a separator at y = 6 and its label at 11, with size 16.
        // Its section is named ds_DrawerStatusCashInByExtTypeHeader, unlike versionPl, which
        // reuses the items name for the header.
        y=6;
       
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        y += 5;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Payments by type (count / value): ", new Point(col10[0], y), EDocFieldAnchorType.atLeftTop, font, PAGE_WIDTH,
                EDocFormatTextJustify.Left));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeHeader", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        int[] col11 = new int[]{1,130, 180};
        // The cash-in item rows start at y = 6 with size 6 + 5 = 11. versionPl places its matching
        // rows at y = 0 with size 9.
        y=6;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuNazwa", new Point(col11[0]+15, y), EDocFieldAnchorType.atLeftTop, font, col11[1]-col11[0],
                EDocFormatTextJustify.Left));
        
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuWartosc", new Point(col11[1], y), EDocFieldAnchorType.atLeftTop, font, col11[2]-col11[1],
                EDocFormatTextJustify.Right));
        
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeItems", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        // payouts zawartosc 5
       int[] col12 = new int[]{1,130, 180};
        // The cash-out-by-type header and rows use the same layout as the cash-in pair: separator
        // at 6, label at 11, size 16, followed by rows at y = 6 with size 11.
        y=6;
       
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        y += 5;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Payouts by type (count / value): ", new Point(col12[0], y), EDocFieldAnchorType.atLeftTop, font, PAGE_WIDTH,
                EDocFormatTextJustify.Left));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeHeader", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        int[] col13 = new int[]{1,130, 180};
        y=6;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuNazwa", new Point(col13[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col13[1]-col13[0],
                EDocFormatTextJustify.Left));
        
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuWartosc", new Point(col13[1], y), EDocFieldAnchorType.atLeftTop, font, col13[2]-col13[1],
                EDocFormatTextJustify.Right));
        
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeItems", fieldsAsTab(sectionFields), y+5, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        //Bill by type 6 - naglowek
         int[] col14 = new int[]{1,130, 180};
         // The bill header and rows are built the same way as in versionPl: y = 0, size 9 each,
         // and no separator above them.
         y=0;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Bill by value (count / value): ", new Point(col14[0], y), EDocFieldAnchorType.atLeftTop, font, PAGE_WIDTH,
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillCountTotalValue", new Point(col14[1], y), EDocFieldAnchorType.atLeftTop, font, col14[2]-col14[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItemsHeader", fieldsAsTab(sectionFields), y+lineHeight, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        //Bill by type zawartość 7
         y=0;
        // The item row reuses col14 from the header rather than a new column array. The values are
        // the same {1,130,180} as everywhere else in the body.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeName", new Point(col14[0]+15, y), EDocFieldAnchorType.atLeftTop, font, col14[1]-col14[0],
                EDocFormatTextJustify.Left));
               
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeValue", new Point(col14[1], y), EDocFieldAnchorType.atLeftTop, font, col14[2]-col14[1],
                EDocFormatTextJustify.Right));
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItems", fieldsAsTab(sectionFields), y+lineHeight, IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        
        int[] col15 = new int[]{1,130, 180};
        // The general-data block starts as in versionPl, with a separator at 6 and the first row
        // at 11. Its 25 rows end at y = 261 with size 266. When locIsGastronom is set there are 27
        // rows, ending at 281 with size 286.
        y=6;
       
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        y += 5;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of sold PrePaids: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscSprzedanychPrepaid", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value of sold PrePaids: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychPrepaid", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Number of canceled receipts: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscAnulowanychParagonow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value of canceled receipts: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscAnulowanychParagonow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value of returned packages: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscZwroconychOpakowan", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value of sold packages: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscSprzedanychOpakowan", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value of discounts, therein ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRabatow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Percent discounts: ", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Amount discounts: ", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
        EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of canceled items: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscStornowanychPozycji", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value of canceled items: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscStornowanychPozycji", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of receipts: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscParagonow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // Reads the same field as versionPl, already set by the constructor before this method
        // runs.
        if (locIsGastronom) {
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Ilość otwartych rachunków: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscOtwartychRachunkow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Wartość otwartych rachunków: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscOtwartychRachunkow", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        }
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of invoice VAT: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscFakturVAT", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value of invoice VAT: ", new Point(col15[0], y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVAT", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // The VAT payment breakdown rows are indented to x = 16. The card sub-rows again add
        // leading spaces in the label text for a deeper indent.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("- paid by cash", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATGotowka", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("- paid by card", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKarta", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("    - debit card", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKartaPlatnicza", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("    - credit card", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATKartaKredytowa", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("- pay by money transfer", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscFakturVATPrzelewy", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // From here the six document-count rows are indented to x = 16, unlike versionPl, where
        // they start at x = 1. Their values stay in the x = 130 column.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Quantity WZ", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWZ", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value WZ", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWZ", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Quantity WZ rec.", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscWZPar", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value WZ rec.", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscWZPar", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Quantity RW", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_IloscRW", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Value RW", new Point(col15[0]+15, y), EDocFieldAnchorType.atLeftTop, font,  col15[1]-col15[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WartoscRW", new Point(col15[1], y), EDocFieldAnchorType.atLeftTop, font,  col15[2]-col15[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        // The closing line is at 261, or 281 with the open-bill rows. The extra 5 units below it
        // give the block's size.
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        
        y += 5;
        
        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(sectionFields), y, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
    
        
        // Stopka 
        int[] col16 = new int[]{1,110, 180};
        // The footer matches versionPl: columns {1,110,180}, rows at 0 and 10, a closing line at
        // 20 and a size of 25.
        y=0;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Date of prepare: ", new Point(col16[0], y), EDocFieldAnchorType.atLeftTop, font,  col16[1]-col16[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga", new Point(col16[1], y), EDocFieldAnchorType.atLeftTop, font,  col16[2]-col16[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 (ver.): ", new Point(col16[0], y), EDocFieldAnchorType.atLeftTop, font,  col16[1]-col16[0],
                EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu", new Point(col16[1], y), EDocFieldAnchorType.atLeftTop, font,  col16[2]-col16[1],
                EDocFormatTextJustify.Right));
        y += lineHeight + 1;
        
        sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAGE_WIDTH, y), 3));
        y += 5;

        sectionList.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter", fieldsAsTab(sectionFields), y, IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        
        // The list is returned in build order, which becomes the order of the array held in
        // sectionsTab.
        return sectionList;

    }

    /**
     * Returns the one shared instance and creates it on the first call. Only that first call's
     * language and locIsGastronom reach the constructor; later calls with other arguments receive
     * the layout already built and their arguments have no effect.
     */
    public static TPrintFormatDrawerStatusReport80 getInstance(String language,
            boolean locIsGastronom) {
        if (instance == null) {
            instance = new TPrintFormatDrawerStatusReport80(language, locIsGastronom);
        }
        return instance;
    }

    /**
     * Definicja kopii do wydruku.
     *
     * @return Tablica zawierajaca nazwy poszczegolnych kopii do wydruku.
     */
    @Override
    public String[] getCopiesNames() {

        // Returns the class-wide array holding a single copy name. The same array object comes
        // back on every call.
        return copies;
    }

    /**
     * Definicja sekcji dokumentu.
     *
     * @return Tablica zawierajaca definicje poszczegolnych sekcji dokumentu.
     */
    @Override
    public IDocumentFormatSection[] getSections() {

        // Returns the array built once in the constructor, not a copy, in the order the chosen
        // version method added the sections.
        return sectionsTab;
    }

    /**
     * Szerokosc dokumentu.
     */
    @Override
    public int getWidth() {

        // This is the same PAGE_WIDTH that bounds every full-width line and right column in the
        // layout, so the reported width and the coordinates agree while both use the constant.
        return PAGE_WIDTH;
    }

    /**
     * Czy dopasowac szerokosc dokumentu do szerokosci strony.
     */
    @Override
    public boolean getFitToPageWidth() {

        // Always false, from the FIT_TO_PAGE constant.
        return FIT_TO_PAGE;
    }

    /**
     * Pobranie numeru wersji formatu.
     */
    @Override
    public int getFormatVersion() {
        // A constant 1, the same for the Polish and English variants and for both locIsGastronom
        // settings.
        return 1;
    }

    /**
     * Zamiana kolekcji definicji sekcji dokumentu na tablice.
     *
     * @param sectionList Kolekcja definicji sekcji dokumentu.
     * @return Tablica zawierajaca definicje poszczegolnych sekcji dokumentu.
     */
    private IDocumentFormatSection[] sectionsAsTab(
            LinkedList<IDocumentFormatSection> sectionList) {

        // tablica sekcji dokumentu
        IDocumentFormatSection[] sectionTab = new IDocumentFormatSection[sectionList.size()];

        // Copies the list into a new array of the same length, keeping list order, so section
        // order on paper follows the order of add calls. An empty list gives a zero-length array.
        for (int idx = 0; idx < sectionTab.length; idx++) {

            sectionTab[idx] = sectionList.get(idx);
        }
        return sectionTab;
    }

    /**
     * Zamiana kolekcji definicji pol sekcji na tablice.
     *
     * @param sectionFieldList Kolekcja definicji pol danej sekcji.
     * @return Tablica zawierajaca definicje poszczegolnych pol sekcji.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(
            LinkedList<IDocumentFormatFieldBase> sectionFieldList) {

        // tablica pol sekcji
        IDocumentFormatFieldBase[] sectionFieldTab = new IDocumentFormatFieldBase[sectionFieldList.size()];

        // Fills a new array from the list in order. Because the array is separate from the list,
        // the caller can clear and refill sectionFields for the next section without changing the
        // fields already handed to createSection.
        for (int idx = 0; idx < sectionFieldTab.length; idx++) {

            sectionFieldTab[idx] = sectionFieldList.get(idx);
        }
        return sectionFieldTab;
    }
}
