/*
 * Builds, once, the fixed print layout for a receipt correction protocol ("PROTOKÓŁ KOREKTY
 * PARAGONU") and hands it out through the IDocumentFormat methods. The private constructor
 * assembles sixteen sections in order: a general header with shop and contractor data, a header
 * for pages after the first, a table of returned goods, a table of new goods, a VAT summary table,
 * a returnable packaging table, a closing block with totals and a signature area, and a page
 * footer. Each section is made the same way: fields from TDocumentFormatFactory go into the shared
 * fieldList, fieldsAsTab turns them into an array for createSection, and the list is cleared
 * before the next section. getInstance creates the single instance on first use, and getSections
 * then returns the array built at that time.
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
import pl.com.galnolix.documentprinting.templates.TShopInfoFormat;

/**
 * Final IDocumentFormat whose layout is fixed when it is built. The constructor is private, so
 * getInstance is the only way to obtain it. Each getter returns a constant, the static copies
 * array or the sectionsTab built by the constructor.
 */
final class TPrintFormatReceiptRefund implements IDocumentFormat {

    /**
     * Copy names reported by getCopiesNames: one entry made of a single space. The header's
     * createCopyName field is the only copy-name field in this layout. The array is static, and
     * getCopiesNames hands out this same array object on every call.
     */
    private static final String[] copies = { " " };   

    /**
     * Sections in build order, set once at the end of the constructor and returned unchanged by
     * getSections. The order of the sections.add calls is the order here.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Layout flag passed to both TShopInfoFormat calls for the shop and contractor tables. It is
     * read only in the constructor, so it affects only the instance built by the first getInstance
     * call. Both getShopAndContractorTablesFields and getShopAndContractorTablesSize must get the
     * same value, so that the general section's height matches the tables drawn in it.
     */
    private static boolean horizontalTable = false;

    /**
     * Builds all sixteen sections with one pattern. Fields are appended to fieldList, wrapped by
     * createSection with a dataset name, a height and a section type, and the section is added to
     * sections. Then fieldList is cleared. The clear must come after createSection; without it,
     * the next section would also carry the previous section's fields. Clearing the list leaves
     * the created section's fields in place, because fieldsAsTab has already put them into a
     * separate array.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    private TPrintFormatReceiptRefund() {
        // Collects the finished sections. It is turned into sectionsTab only after the last one,
        // the page footer, has been added.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        // Reusable builder for one section's fields. It must be empty when each section starts,
        // and the clear() after every createSection call keeps it that way.
        LinkedList<IDocumentFormatFieldBase> fieldList = new LinkedList<>();
        IDocumentFormatFieldBase[] fieldTab;

        // Fonts are created once here and shared by every field that uses them. Each name gives
        // the point size, with i for italic and b for bold: _fnt09_b is 9-point bold and is used
        // only for the packaging balance value, and _fnt07i is used only for the footer caption.
        Font _fnt07i = new Font("Arial", Font.ITALIC, 7);
        Font _fnt08 = new Font("Arial", Font.PLAIN, 8);
        Font _fnt09 = new Font("Arial", Font.PLAIN, 9);
        Font _fnt09_b = new Font("Arial", Font.BOLD, 9);
        Font _fnt09i = new Font("Arial", Font.ITALIC, 9);
        Font _fnt10 = new Font("Arial", Font.PLAIN, 10);
        Font _fnt10_b = new Font("Arial", Font.BOLD, 10);
        Font _fnt11_i = new Font("Arial", Font.ITALIC, 11);
        Font _fnt12 = new Font("Arial", Font.PLAIN, 12);
        Font _fnt12_i = new Font("Arial", Font.ITALIC, 12);
        Font _fnt14 = new Font("Arial", Font.PLAIN, 14);

// Nagłówek dokumentu ---------------------------------------------------------
        fieldTab = TShopInfoFormat.getFields(0);
        // Copies the shop fields from TShopInfoFormat.getFields(0) into the general section first,
        // so they come before the title and the header data in that section's field order. The
        // loop keeps the array's order and adds nothing when the array is empty.
        for (int _i = 0; _i < fieldTab.length; _i++) {
            fieldList.addLast(fieldTab[_i]);
        }

// "PROTOKÓŁ KOREKTY PARAGONU nr ..."
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("PROTOKÓŁ KOREKTY PARAGONU nr ",
                new Point(940, 200), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _fnt14, 940, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

// Numer dokumentu paragonu
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
                new Point(950, 200), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt14, 700, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
// Nazwa kopii
        fieldList.addLast(TDocumentFormatFactory.createCopyName(
                new Point(1660, 200), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt14, 290, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
// Informacja o dacie wystawienia
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:",
                new Point(0, 290), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 430, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The title above is right-anchored at x 940 with width 940, so its right-justified text
        // ends at 940. The document number starts at 950, left-anchored, and the 10-unit gap makes
        // the two read as one line. The copy name starts at 1660 with width 290, so it ends at
        // 1950, the page's right edge. Left labels start at x 0 with their values at 440, 10 units
        // after the 430-wide labels.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate",
                new Point(440, 290), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12_i, 530, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// Informacja o numerze kasy
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:",
                new Point(980, 290), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 250, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Values in the right column start at x 1380, 400 units right of their labels at 980. The
        // right column has rows at y 290, 350 and 410, each 60 units apart.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName",
                new Point(1380, 290), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12_i, 710, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// Informacja o numerze systemowym paragonu...
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Numer systemowy:",
                new Point(980, 350), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 400, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // uf_BaseReceiptDocNumber and, below it, uf_BaseReceiptFiscalNumber identify the receipt
        // being corrected. They print in the right column at y 350 and 410, while the left column
        // has only two rows, at 290 and 350.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptDocNumber",
                new Point(1380, 350), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12_i, 400, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// Informacja o drukarkowym numerze paragonu...
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Numer paragonu:",
                new Point(980, 410), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptFiscalNumber",
                new Point(1380, 410), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12_i, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// Informacja o dacie sprzedaży
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Data sprzedaży:",
                new Point(0, 350), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 430, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The date of sale shares y 350 with the system number on the right. Its value starts at
        // 440 and is 530 wide, so it ends at 970, 10 units before the right column's labels at
        // 980.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale",
                new Point(440, 350), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12_i, 530, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// Dane sklepu i kontrahenta
        fieldTab = TShopInfoFormat.getShopAndContractorTablesFields(480, horizontalTable, true, null, null);
        // Appends the shop and contractor table fields, placed from y 480, below the lowest header
        // row at 410. Like the first loop, it keeps the returned order.
        for (int _i = 0; _i < fieldTab.length; _i++) {
            fieldList.addLast(fieldTab[_i]);
        }

        // First Basic section of ds_General. Its height is a fixed 550 plus the size
        // TShopInfoFormat reports for the shop and contractor tables, computed with the same
        // horizontalTable flag, so the section grows with that table block. With a reported size
        // of 300, the section would be 850 units high.
        sections.add(TDocumentFormatFactory.createSection("ds_General",
                fieldsAsTab(fieldList), 550 + TShopInfoFormat.getShopAndContractorTablesSize(horizontalTable),
                IDocumentFormatSection.ESectionType.Basic)
        );
        // Clearing here keeps the header fields out of the next section. fieldsAsTab has already
        // put them into that section's own array.
        fieldList.clear();
// Nagłówek niepierwszych stron -----------------------------------------------
// Numer dokumentu
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
                new Point(1950, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _fnt09i, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Header for pages after the first. It holds only the document number, right-anchored at x
        // 1950 with width 450 and right justification, so it sits in the top right corner of a
        // 70-unit band in 9-point italic. It reuses the uf_DocNumber name from the first-page
        // header.
        sections.add(TDocumentFormatFactory.createSection("ds_General",
                fieldsAsTab(fieldList), 70,
                IDocumentFormatSection.ESectionType.NotFirstPageHeader)
        );
        fieldList.clear();

// Nagłówek tabeli pozycji dokumentu ------------------------------------------
        int[] colPos = { 90, 310, 870, 950, 1110, 1300, 1495, 1560, 1760, 1950 };

        // colPos holds the right edge of each of the ten columns, from Lp. ending at 90 to the
        // gross value ending at 1950. Headings, row values and footer sums in both product tables
        // take their x and width from it, so moving one boundary moves that column everywhere. The
        // table title sits at y 0 of the header section, and the frame starts 50 units below it.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Zwracane towary:",
                new Point(0, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09i, 950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Outer frame of the column headings: x 0, y 50, 1950 wide and 110 high, so its bottom
        // edge is at 160, where the vertical lines end. The section is 170 high, which leaves 10
        // units under the frame before the first row.
        fieldList.addLast(TDocumentFormatFactory.createBox(0, 50, 1950, 110, 1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop)
        );

// linie pionowe
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[0], 50), new Point(colPos[0], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[1], 50), new Point(colPos[1], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[2], 50), new Point(colPos[2], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[3], 50), new Point(colPos[3], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[4], 50), new Point(colPos[4], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[5], 50), new Point(colPos[5], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[6], 50), new Point(colPos[6], 160), 1));

        // This line starts at y 110 instead of 50, so it divides only the lower half of the tax
        // column. The upper half carries the "Podatek" heading across both the % and amount
        // sub-columns. No line is drawn at colPos[9], because 1950 is the frame's right edge.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[7], 110), new Point(colPos[7], 160), 1));

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[8], 50), new Point(colPos[8], 160), 1));

// Opis kolumn
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Lp.",
                new Point(5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("PKWiU",
                new Point(colPos[0] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[1] - colPos[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // Every heading follows one rule: x is 5 after the left boundary and the width is the
        // column width minus 10, which keeps 5 units clear on each side. For "Towar", x = 310 + 5
        // = 315 and width = 870 - 310 - 10 = 550.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Towar",
                new Point(colPos[1] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[2] - colPos[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("JM",
                new Point(colPos[2] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[3] - colPos[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Ilość",
                new Point(colPos[3] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[4] - colPos[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // Two-line headings put their first word at y 70 and the second at y 110. Single-line
        // headings sit at y 90, between them.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Cena",
                new Point(colPos[4] + 5, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[5] - colPos[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(colPos[4] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[5] - colPos[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(colPos[5] + 5, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[6] - colPos[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("netto",
                new Point(colPos[5] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[6] - colPos[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // "Podatek" spans from colPos[6] to colPos[8] at y 65, with width 1760 - 1495 - 10 = 255,
        // over the short line at colPos[7]. Below it at y 110, "%" and "kwota" use the narrower
        // sub-columns, 55 and 190 wide.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Podatek",
                new Point(colPos[6] + 5, 65), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[8] - colPos[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("%",
                new Point(colPos[6] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[7] - colPos[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("kwota",
                new Point(colPos[7] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[8] - colPos[7] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(colPos[8] + 5, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[9] - colPos[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(colPos[8] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[9] - colPos[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // Header section of ds_ProductTable. It is 170 high, enough for the title and the frame
        // ending at 160.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
                fieldsAsTab(fieldList), 170,
                IDocumentFormatSection.ESectionType.TableHeader)
        );
        fieldList.clear();

// Wiersz tabeli pozycji dokumentu --------------------------------------------
// Wartości z rekordu
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp",
                new Point(5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Row values use the same 5-unit padding as the headings, but in the 8-point font, at y 0
        // of the row. Text columns (PKWiU, product name, unit) are left-justified. The Lp. value
        // above, the quantity, the price and the amounts are right-justified, so their digits line
        // up.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu",
                new Point(colPos[0] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[1] - colPos[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName",
                new Point(colPos[1] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[2] - colPos[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName",
                new Point(colPos[2] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[3] - colPos[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity",
                new Point(colPos[3] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[4] - colPos[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt",
                new Point(colPos[4] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[5] - colPos[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet",
                new Point(colPos[5] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[6] - colPos[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate",
                new Point(colPos[6] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[7] - colPos[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat",
                new Point(colPos[7] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[8] - colPos[7] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt",
                new Point(colPos[8] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[9] - colPos[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // TableLine section of ds_ProductTable, 42 units high, holding the if_ row fields.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
                fieldsAsTab(fieldList), 42,
                IDocumentFormatSection.ESectionType.TableLine)
        );
        fieldList.clear();

// Stopka tabeli pozycji dokumentu --------------------------------------------
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, 1), new Point(1950, 1), 1));
        // The footer opens with a full-width rule at y 1 that closes off the rows. "Razem:" runs
        // from colPos[1] + 1 = 311 to 311 + 635 = 946 and is right-justified, so it ends just
        // before the quantity column at 950.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(colPos[1] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[3] - colPos[1] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Sums appear only under net value, tax amount and gross value. Each starts 1 unit after
        // its boundary with width = column minus 5; the net sum, for example, sits at 1301 with
        // width 1495 - 1300 - 5 = 190. The quantity, price and rate columns get no total.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet",
                new Point(colPos[5] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[6] - colPos[5] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat",
                new Point(colPos[7] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[8] - colPos[7] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt",
                new Point(colPos[8] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[9] - colPos[8] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // TableFooter section of ds_ProductTable, 100 units high.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
                fieldsAsTab(fieldList), 100,
                IDocumentFormatSection.ESectionType.TableFooter)
        );
        fieldList.clear();

// Nagłówek tabeli pozycji dokumentu ------------------------------------------
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Nowe towary:",
                new Point(0, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09i, 950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The second product table repeats the first table's header exactly, with the title "Nowe
        // towary:" and the dataset ds_ProductTable2. A layout change to one table has to be made
        // in both blocks to keep them matching.
        fieldList.addLast(TDocumentFormatFactory.createBox(0, 50, 1950, 110, 1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop)
        );

// linie pionowe
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[0], 50), new Point(colPos[0], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[1], 50), new Point(colPos[1], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[2], 50), new Point(colPos[2], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[3], 50), new Point(colPos[3], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[4], 50), new Point(colPos[4], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[5], 50), new Point(colPos[5], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[6], 50), new Point(colPos[6], 160), 1));

        // Same short line as in the first table: the % and amount sub-columns are split only below
        // y 110.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[7], 110), new Point(colPos[7], 160), 1));

        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPos[8], 50), new Point(colPos[8], 160), 1));

// Opis kolumn
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Lp.",
                new Point(5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("PKWiU",
                new Point(colPos[0] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[1] - colPos[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Towar",
                new Point(colPos[1] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[2] - colPos[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("JM",
                new Point(colPos[2] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[3] - colPos[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Ilość",
                new Point(colPos[3] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[4] - colPos[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Cena",
                new Point(colPos[4] + 5, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[5] - colPos[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(colPos[4] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[5] - colPos[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(colPos[5] + 5, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[6] - colPos[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("netto",
                new Point(colPos[5] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[6] - colPos[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Podatek",
                new Point(colPos[6] + 5, 65), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[8] - colPos[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("%",
                new Point(colPos[6] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[7] - colPos[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("kwota",
                new Point(colPos[7] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[8] - colPos[7] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(colPos[8] + 5, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[9] - colPos[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(colPos[8] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPos[9] - colPos[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // Header section of ds_ProductTable2, 170 high like the first table's header.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2",
                fieldsAsTab(fieldList), 170,
                IDocumentFormatSection.ESectionType.TableHeader)
        );
        fieldList.clear();
// Wiersz tabeli pozycji dokumentu --------------------------------------------
// Wartości z rekordu
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineLp",
                new Point(5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Row fields of the second table use if2_ names, and its footer uses uf2_ names, distinct
        // from the first table's if_ and uf_ names. Columns and justification match the first
        // table's row.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LinePkwiu",
                new Point(colPos[0] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[1] - colPos[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineProductName",
                new Point(colPos[1] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[2] - colPos[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineUnitName",
                new Point(colPos[2] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[3] - colPos[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineQuantity",
                new Point(colPos[3] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[4] - colPos[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LinePriceBrt",
                new Point(colPos[4] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[5] - colPos[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountNet",
                new Point(colPos[5] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[6] - colPos[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineVatRate",
                new Point(colPos[6] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[7] - colPos[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountVat",
                new Point(colPos[7] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[8] - colPos[7] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountBrt",
                new Point(colPos[8] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[9] - colPos[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // TableLine section of ds_ProductTable2, 42 high like the other rows.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2",
                fieldsAsTab(fieldList), 42,
                IDocumentFormatSection.ESectionType.TableLine)
        );
        fieldList.clear();

// Stopka tabeli pozycji dokumentu --------------------------------------------
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, 1), new Point(1950, 1), 1));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(colPos[1] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[3] - colPos[1] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Footer sums for the second table sit where the first table's do: net at 1301, tax at
        // 1561 and gross at 1761.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesNet",
                new Point(colPos[5] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[6] - colPos[5] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesVat",
                new Point(colPos[7] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[8] - colPos[7] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesBrt",
                new Point(colPos[8] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPos[9] - colPos[8] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // TableFooter section of ds_ProductTable2, 100 high.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2",
                fieldsAsTab(fieldList), 100,
                IDocumentFormatSection.ESectionType.TableFooter)
        );
        fieldList.clear();

// Nagłówek tabeli rozliczenia podatków ---------------------------------------
        int[] colwarding = {1080, 1250, 1490, 1730, 1950};

        // colwarding holds the VAT table's column boundaries, from 1080 to 1950: rate, net, tax
        // and gross. The frame starts at colwarding[0] and is 1950 - 1080 = 870 wide and 105 high,
        // so it ends at the page edge. Unlike the product tables, this header has no title, and
        // its frame starts at y 0.
        fieldList.addLast(TDocumentFormatFactory.createBox(colwarding[0], 0, 1950 - colwarding[0], 105, 1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop)
        );
// linie pionowe
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colwarding[1], 0), new Point(colwarding[1], 105), 1));

        // The lines at colwarding[2] and colwarding[3] start at y 60, which leaves the top of the
        // three amount columns open for the heading that spans them. The line at colwarding[1]
        // runs the full 105 to separate the rate column.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colwarding[2], 60), new Point(colwarding[2], 105), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colwarding[3], 60), new Point(colwarding[3], 105), 1));

// Opis kolumn
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Stawka",
                new Point(colwarding[0] + 5, 20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[1] - colwarding[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // "Stawka" at y 20 and "podatku" at y 60 form a two-line heading in the rate column, which
        // is 1250 - 1080 - 10 = 160 wide.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("podatku",
                new Point(colwarding[0] + 5, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[1] - colwarding[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // This heading spans the net, tax and gross columns: it starts at 1255 with width 1950 -
        // 1250 - 10 = 690, above the three subheadings at y 60.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Kwoty w poszczególnych stawkach",
                new Point(colwarding[1] + 5, 10), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[4] - colwarding[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("netto",
                new Point(colwarding[1] + 5, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[2] - colwarding[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("podatek",
                new Point(colwarding[2] + 5, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[3] - colwarding[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(colwarding[3] + 5, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[4] - colwarding[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // Header section of ds_VatTable, 120 high, around the 105-high frame.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
                fieldsAsTab(fieldList), 120,
                IDocumentFormatSection.ESectionType.TableHeader)
        );
        fieldList.clear();

// Wiersz tabeli rozliczenia podatków -----------------------------------------
// Wartości z rekordu
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate",
                new Point(colwarding[0] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colwarding[1] - colwarding[0] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT row values start 2 units after their boundary with width = column minus 5, and all
        // are right-justified. The rate, for example, sits at 1082 with width 1250 - 1080 - 5 =
        // 165.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet",
                new Point(colwarding[1] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colwarding[2] - colwarding[1] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat",
                new Point(colwarding[2] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colwarding[3] - colwarding[2] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt",
                new Point(colwarding[3] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colwarding[4] - colwarding[3] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // TableLine section of ds_VatTable, 42 high.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
                fieldsAsTab(fieldList), 42,
                IDocumentFormatSection.ESectionType.TableLine)
        );
        fieldList.clear();

// Stopka tabeli rozliczenia podatków -----------------------------------------
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colwarding[0], 1), new Point(1950, 1), 1));

        // The footer rule runs only from 1080 to 1950, under the VAT table. "Razem:" fills the
        // rate column, with width 1250 - 1080 - 4 = 166.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(colwarding[0] + 2, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[1] - colwarding[0] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The VAT totals use the 9-point font, one size larger than the 8-point row values above
        // them.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet",
                new Point(colwarding[1] + 2, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[2] - colwarding[1] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat",
                new Point(colwarding[2] + 2, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[3] - colwarding[2] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt",
                new Point(colwarding[3] + 2, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colwarding[4] - colwarding[3] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // TableFooter section of ds_VatTable, 100 high.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
                fieldsAsTab(fieldList), 100,
                IDocumentFormatSection.ESectionType.TableFooter)
        );
        fieldList.clear();
// Nagłówek tabeli rozliczenia opakowań  --------------------------------------
        int[] colPack = {0, 90, 650, 810, 970, 1130, 1290, 1450};

        // colPack holds eight boundaries from 0 to 1450, so the packaging table is 1450 wide and
        // stops short of the 1950 page width. Its title sits at y 0, with the frame 50 units
        // below, as in the product tables.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Rozliczenie opakowań zwrotnych",
                new Point(0, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09i, 950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The frame starts at x 0, y 50, with width colPack[7] = 1450 and height 110, so it ends
        // at y 160 like the product-table frames. colPack[0] is 0, the frame's left edge, so no
        // line is drawn there.
        fieldList.addLast(TDocumentFormatFactory.createBox(0, 50, colPack[7], 110, 1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop)
        );

// linie pionowe
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPack[1], 50), new Point(colPack[1], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPack[2], 50), new Point(colPack[2], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPack[3], 50), new Point(colPack[3], 160), 1));
        // The lines at colPack[4] and colPack[6] start at y 110 and split only the lower half.
        // Above them, "Sprzedaż" spans the quantity and value sub-columns between colPack[3] and
        // colPack[5], and "Zwroty" spans those between colPack[5] and colPack[7].
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPack[4], 110), new Point(colPack[4], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPack[5], 50), new Point(colPack[5], 160), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPack[6], 110), new Point(colPack[6], 160), 1));

// Opis kolumn
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Lp.",
                new Point(colPack[0] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[1] - colPack[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Nazwa",
                new Point(colPack[1] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[2] - colPack[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Cena",
                new Point(colPack[2] + 5, 90), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[3] - colPack[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // Group heading at y 60, with width 1130 - 810 - 10 = 310. The sub-headings "ilość" and
        // "wartość" sit below it at y 110, each 150 wide.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Sprzedaż",
                new Point(colPack[3] + 5, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[5] - colPack[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("ilość",
                new Point(colPack[3] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[4] - colPack[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("wartość",
                new Point(colPack[4] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[5] - colPack[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Zwroty",
                new Point(colPack[5] + 5, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[7] - colPack[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("ilość",
                new Point(colPack[5] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[6] - colPack[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("wartość",
                new Point(colPack[6] + 5, 110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[7] - colPack[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
        );
        // Header section of ds_PackageTable. It is 180 high, 10 more than the product-table
        // headers, with the same frame bottom at 160.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
                fieldsAsTab(fieldList), 180,
                IDocumentFormatSection.ESectionType.TableHeader)
        );
        fieldList.clear();

// Wiersz tabeli rozliczenia opakowań -----------------------------------------
// Wartości z rekordu
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageLp",
                new Point(colPack[0] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPack[1] - colPack[0] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Row values start 2 units after their boundary with width = column minus 4; the name, for
        // example, sits at 92 with width 650 - 90 - 4 = 556. Only the name is left-justified; the
        // number, price, quantities and amounts are right-justified.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageName",
                new Point(colPack[1] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPack[2] - colPack[1] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_PackagePrice",
                new Point(colPack[2] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPack[3] - colPack[2] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutQuantity",
                new Point(colPack[3] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPack[4] - colPack[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutAmount",
                new Point(colPack[4] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPack[5] - colPack[4] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInQuantity",
                new Point(colPack[5] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPack[6] - colPack[5] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInAmount",
                new Point(colPack[6] + 2, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt08, colPack[7] - colPack[6] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // TableLine section of ds_PackageTable, 42 high.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
                fieldsAsTab(fieldList), 42,
                IDocumentFormatSection.ESectionType.TableLine)
        );
        fieldList.clear();

// Stopka tabeli rozliczenia opakowań -----------------------------------------
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(colPack[7], 0), 1));

        // The footer rule at y 0 spans the table's 1450 width. "Razem:" fills the sold-quantity
        // column, right-justified. The two sums sit under the value columns at colPack[4] and
        // colPack[6]; the quantity columns get no total.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(colPack[3] + 2, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[4] - colPack[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountOutSum",
                new Point(colPack[4] + 2, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[5] - colPack[4] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountInSum",
                new Point(colPack[6] + 2, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[7] - colPack[6] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // A second rule at y 50 runs from 970 to 1450 under the totals and separates them from the
        // balance row below.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(colPack[4], 50), new Point(colPack[7], 50), 1));

        // "Bilans opakowań:" starts at 652 with width 970 - 650 - 4 = 316 and is right-justified,
        // so it ends next to the balance value at 972.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Bilans opakowań:",
                new Point(colPack[2] + 2, 55), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09, colPack[4] - colPack[2] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The balance value is the one field in bold 9-point. It sits in the sold-value column at
        // y 55.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance",
                new Point(colPack[4] + 2, 55), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt09_b, colPack[5] - colPack[4] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // TableFooter section of ds_PackageTable. It is 135 high to hold the totals row, the
        // second rule and the balance row.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
                fieldsAsTab(fieldList), 135,
                IDocumentFormatSection.ESectionType.TableFooter)
        );
        fieldList.clear();

// Elementy po tabelach -------------------------------------------------------
// Rabat....
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle",
                new Point(0, 10), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 520, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The closing section has rows at y 10, 70, 130, 190 and 260, spaced 60 apart except the
        // last gap of 70. Amount values are right-justified and end at 980: the discount value
        // starts at 530 with width 450, like the total below, so the amounts line up just before
        // the currency text at 990.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue",
                new Point(530, 10), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The discount currency is a dynamic field, uf_DiscountCurrenct, while the total and tax
        // rows print a fixed "zł." at the same x of 990.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountCurrenct",
                new Point(990, 10), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// Razem do zapłaty...
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocToPayTotalName",
                new Point(0, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 520, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The label for the total is dynamic (uf_DocToPayTotalName). Its value, uf_DocValueTotal,
        // lines up with the discount value above.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal",
                new Point(530, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("zł.",
                new Point(990, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// Słownie...
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Słownie:",
                new Point(0, 130), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 320, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The amount in words starts at 330 and is 1620 wide, so it reaches the page edge at 1950.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal",
                new Point(330, 130), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 1620, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// W tym podatek ...
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocTaxName",
                new Point(0, 190), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 560, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The tax name field is 560 wide, 40 more than the other labels, so its value starts at
        // 560 and is 420 wide. Since 560 + 420 = 980, its right edge stays level with the amounts
        // above.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocTaxValue",
                new Point(560, 190), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 420, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("zł.",
                new Point(990, 190), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

// Komentarz ...
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Komentarz:",
                new Point(0, 260), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 320, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The comment value starts at 330 like the amount in words, but it is 1450 wide and
        // right-justified, so its text ends at 1780.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueComment",
                new Point(330, 260), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt12, 1450, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

// Linia oddzielająca tekst od podpisów...
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, 330), new Point(1950, 330), 1));

// Podpis sporządzającego...
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):",
                new Point(0, 390), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt10_b, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

// Imię i nazwisko sporządzającego...
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName",
                new Point(0, 500), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt11_i, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The signature block takes the left 970 units, about half of the 1950 width, and each of
        // its lines is centred there: the heading at 390, the name at 500, this dotted signature
        // line at 550 and the caption below.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("................................",
                new Point(0, 550), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The caption under the signature line is split over two centred rows, at y 580 and 625.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
                new Point(0, 580), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)",
                new Point(0, 625), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _fnt10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Closing Basic section of ds_General, 600 high. It follows the four table blocks in
        // section order.
        sections.add(TDocumentFormatFactory.createSection("ds_General",
                fieldsAsTab(fieldList), 600,
                IDocumentFormatSection.ESectionType.Basic)
        );
        fieldList.clear();

        
// Stopka strony --------------------------------------------------------------
// numery stron
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(" / ",
                new Point(950, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
                _fnt10, 40, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The page number is right-anchored at 950 and right-justified, so it ends where the
        // 40-wide " / " begins. The page count starts at 990 = 950 + 40, just after the slash. On
        // page 2 of 5, the three parts read "2 / 5" near the centre.
        fieldList.addLast(TDocumentFormatFactory.createPageNo(new Point(950, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom,
                _fnt10, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // All footer fields use bottom anchors at y 60, equal to the section's height, so they
        // share one bottom edge at the foot of the band.
        fieldList.addLast(TDocumentFormatFactory.createPageCount(new Point(990, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
                _fnt10, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Fixed caption at x 100, 630 wide, in 7-point italic, the smallest font here. It sits on
        // the same bottom line as the page numbers.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Wydruk dokumentu z programu PC-POS 7",
                new Point(100, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
                _fnt07i, 630, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
        // PageFooter section of ds_General, 60 high. It is the last section added.
        sections.add(TDocumentFormatFactory.createSection("ds_General",
                fieldsAsTab(fieldList), 60,
                IDocumentFormatSection.ESectionType.PageFooter)
        );
        fieldList.clear();

        // Built only after all sixteen sections exist. sectionsTab is final, so this is its one
        // assignment.
        sectionsTab = sectionsAsTab(sections);
    }

    /**
     * Copies the list into a new array of the same size and order; an empty list gives a
     * zero-length array. The array does not share storage with the list, so the fieldList.clear()
     * after each createSection call leaves the finished section's fields intact.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fieldList) {
        IDocumentFormatFieldBase[] fieldTab = new IDocumentFormatFieldBase[fieldList.size()];

        // Index order is list order, so each section's fields keep the order of their addLast
        // calls.
        for (int _i = 0; _i < fieldTab.length; _i++) {
            fieldTab[_i] = fieldList.get(_i);
        }
        return fieldTab;
    }

    /**
     * Same list-to-array copy for sections. The result follows the order of the sections.add
     * calls, with the general header first and the page footer last.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sectionList) {
        IDocumentFormatSection[] sectionTab = new IDocumentFormatSection[sectionList.size()];

        for (int _i = 0; _i < sectionTab.length; _i++) {
            sectionTab[_i] = sectionList.get(_i);
        }
        return sectionTab;
    }

    /**
     * Creates the instance on the first call, which runs the whole constructor, and returns that
     * same object on later calls. instance is null until then; it is declared at the end of the
     * class.
     */
    public static TPrintFormatReceiptRefund getInstance() {
        if (instance == null) {
            instance = new TPrintFormatReceiptRefund();
        }
        return instance;
    }
    
    /**
     * Returns the static one-entry array; every caller gets the same array object.
     */
    @Override
    public String[] getCopiesNames() {
        return copies;
    }

    /**
     * Returns sectionsTab as built by the constructor: sixteen sections in build order.
     */
    @Override
    public IDocumentFormatSection[] getSections() {
        return sectionsTab;
    }

    /**
     * Fixed layout width of 1950 units. It is the right edge used by the product tables, the VAT
     * table, the full-width rules and the header copy name.
     */
    @Override
    public int getWidth() {
        return 1950;
    }

    /**
     * Constant true for this format, reported next to the fixed width of 1950.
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

    /**
     * Holds the instance created by getInstance; it is null until the first call.
     */
    private static TPrintFormatReceiptRefund instance = null;
}
