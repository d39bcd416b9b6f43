/*
 * Builds, once per process, the printable page layout for a warehouse-style issue document: a shop
 * header, seller and buyer frames, a product table, a VAT-rate summary table, a
 * returnable-packaging table, payment and signature blocks, and a page footer with page numbering.
 * The private constructor fills a reusable field list, snapshots it into a section through
 * TDocumentFormatFactory.createSection, clears it, and repeats in top-to-bottom page order. The
 * finished sections are stored in one final array. The IDocumentFormat getters hand that array out
 * together with fixed copy names, width and flags. Coordinates run on a 1950-unit-wide page, so
 * every full-width line ends at x = 1950.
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
 * Final singleton implementation of IDocumentFormat whose whole layout is fixed at construction.
 * Dynamic fields carry only string keys such as uf_DocNumber or if_LineQuantity. The data shown in
 * them is bound elsewhere by key, so renaming a key here must be matched wherever values are
 * supplied.
 */
final class TPrintFormatWZ implements IDocumentFormat {

    //*** WYMAGANE POLA
    private static final String[] copies = {"ORYGINAŁ", "KOPIA"};
    /**
     * Ordered sections of the layout, assigned exactly once as the last statement of the
     * constructor. The order in which sections were added is the order stored here.
     */
    private final IDocumentFormatSection[] sectionsTab;
    /**
     * Lazily created sole instance; it stays null until the first getInstance call.
     */
    private static TPrintFormatWZ instance = null;

    /**
     * Copies the current field list into a new array of the same size, keeping order. The section
     * gets its own array, so the fields.clear() that follows each createSection call cannot empty
     * a section already built. Each get(i) on a LinkedList walks from an end; that is acceptable
     * for the few fields per section here.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> l) {
        // An empty list yields a zero-length array rather than null.
        IDocumentFormatFieldBase[] fields = new IDocumentFormatFieldBase[l.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = l.get(i);
        }
        return fields;
    }

    /**
     * Same list-to-array copy as fieldsAsTab, for sections. It is used once, to freeze the final
     * section order into sectionsTab.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> list) {
        IDocumentFormatSection[] sections = new IDocumentFormatSection[list.size()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = list.get(i);
        }
        return sections;
    }

    /**
     * Private so instances come only through getInstance. Each block follows the pattern add
     * fields, createSection with a name, height and type, then clear. The name, height and
     * ESectionType arguments decide how a block is grouped and how much vertical space it takes.
     * Skipping a clear would carry the previous block's fields into the next section. x values are
     * absolute from the left page edge, while y values are relative to the top of their own
     * section.
     */
    private TPrintFormatWZ() {

        //Zmienne pomocnicze
        LinkedList<IDocumentFormatSection> sections = new LinkedList();
        // Scratch list reused for every section; it must be cleared after each createSection so
        // fields do not leak into the following block.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList();

        //Fonty stałe
        final Font fi7 = new java.awt.Font("Arial", Font.ITALIC, 7);
        // Font names encode style and size: p = plain, b = bold, i = italic, followed by the point
        // size. For example fb11 is Arial bold 11 and fi7 is Arial italic 7.
        final Font fp8 = new java.awt.Font("Arial", Font.PLAIN, 8);
        final Font fp9 = new java.awt.Font("Arial", Font.PLAIN, 9);
        final Font fb9 = new java.awt.Font("Arial", Font.BOLD, 9);
        final Font fi9 = new java.awt.Font("Arial", Font.ITALIC, 9);
        final Font fp10 = new java.awt.Font("Arial", Font.PLAIN, 10);
        final Font fb10 = new java.awt.Font("Arial", Font.BOLD, 10);
        final Font fi11 = new java.awt.Font("Arial", Font.ITALIC, 11);
        final Font fp12 = new java.awt.Font("Arial", Font.PLAIN, 12);
        final Font fi12 = new java.awt.Font("Arial", Font.ITALIC, 12);
        final Font fp14 = new java.awt.Font("Arial", Font.PLAIN, 14);
        final Font fp11 = new java.awt.Font("Arial", Font.PLAIN, 11);
        final Font fb11 = new java.awt.Font("Arial", Font.BOLD, 11); 
        
        //============================================================
        //NAGŁÓWEK
        //============================================================
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(0, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, 1950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // A single-row section of height 50 typed TableLine under the name ds_ShopNameA4. The same
        // name is reused later for the seller frame, which also holds uf_ShopName.
        sections.add(TDocumentFormatFactory.createSection("ds_ShopNameA4", fieldsAsTab(fields),
                50, IDocumentFormatSection.ESectionType.TableLine));
        // Clearing here keeps the shop-name field out of the address section that follows.
        fields.clear();
        
        // First row of shop details at y = 0. The address takes 0..1200, "Tel.:" sits in
        // 1210..1270, and the phone runs from 1280 with width 670, ending exactly at 1950.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(0, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 1200, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:", new Point(1210, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 60, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPhone", new Point(1280, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 670, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Second row at y = 40, split as NIP label 0..60, value 70..520, "Konto:" label 530..620,
        // and bank-account value 630..1950. The 80-unit section height leaves room for both
        // 40-unit rows.
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(0, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 60, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(70, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:", new Point(530, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 90, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccount", new Point(630, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 1320, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                80, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();
        
        // BDO label takes 0..300 and the value 310..1950, with a 10-unit gap. The section is only
        // 38 high, so it holds a single fp8 row.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer rejestrowy BDO:", new Point(0, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 300, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_bdo", new Point(310, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, 1640, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_Bdo", fieldsAsTab(fields),
                38, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // Full-width rule from x 0 to 1950 wrapped in a 1-unit-high section, which keeps it as
        // thin as the line itself.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(1950, 0), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                1, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //Numer dokumentu sprzedaży
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydanie Zewnętrzne nr ", new Point(940, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fp14, 940, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The title label is right-anchored and right-justified at x = 940, and the number starts
        // at 950, so the two meet with a 10-unit gap. The number's width of 700 ends at 1650, just
        // before the copy name. The copy name starts at 1660 and, at width 290, ends at 1950.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(950, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp14, 700, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        //-------------------------------------------------------------
        //Nazwa kopii
        fields.addLast(TDocumentFormatFactory.createCopyName(new Point(1660, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp14, 290, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Row at y = 130. The date label takes 0..430 and the date value 440..970. The register
        // label takes 980..1230, and uf_DocPosName runs from 1240 with width 710, ending at 1950.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(0, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 430, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(440, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fi12, 530, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(980, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 250, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(1240, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fi12, 710, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // A horizontal rule at y = 230 with short ticks down to 240 at both page edges opens the
        // seller frame. The centred static label sits at x 860, width 230, so its centre is 975,
        // half of 1950. The section height of 240 ends exactly at the tick bottoms.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 230), new Point(1950, 230), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 230), new Point(0, 240), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 230), new Point(1950, 240), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic("sprzedawca", new Point(860, 200),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp11, 230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                240, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //======================================
        //SPRZEDAWCA
        //======================================
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(20, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fb11, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Vertical borders at x 0 and 1950 span the full 50-unit height of this section, so they
        // join the ticks drawn above. The shop name is inset 20 units with width 1920, leaving a
        // 10-unit margin on the right.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 50), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 50), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_ShopNameA4", fieldsAsTab(fields),
                50, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // Address at y = 0 and NIP label/value at y = 50, both inset 20 units from the left
        // border. The value width 1810 ends at 130 + 1810 = 1940.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(20, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp11, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(20, 50),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp11, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(130, 50),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp11, 1810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The bottom rule at y = 110 and side borders from 0 to 110 close the seller frame. The
        // section height of 120 leaves 10 units of space below it.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 110), new Point(1950, 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 110), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                120, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //======================================
        //NABYWCA
        //======================================
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 30), new Point(1950, 30), 1));
        // Header of the buyer frame: a top rule at y = 30 with ticks to 45, and a centred label at
        // y = 0 above it. The label sits at x 860, width 210, centre 965. It is typed TableHeader
        // with height 45 under ds_AdditionalTab, the same name as the customer-text row and
        // closing footer below.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 30), new Point(0, 45), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 30), new Point(1950, 45), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic("nabywca", new Point(860, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp11, 210, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab", fieldsAsTab(fields),
                45, IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        // The side borders span exactly the 52-unit row height, so consecutive rows draw a
        // continuous frame.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 52), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 52), 1));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName", new Point(20, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fb11, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_CustomerNameA4", fieldsAsTab(fields),
                52, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // Same border pattern at height 42 for the free-text customer row, which uses the
        // if_CustomerText key.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 42), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 42), 1));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_CustomerText", new Point(20, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp11, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab", fieldsAsTab(fields),
                42, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // Closing rule for the buyer frame, at y = 0 of a TableFooter section sharing the
        // ds_AdditionalTab name with the header and rows above.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(1950, 0), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab", fieldsAsTab(fields),
                42, IDocumentFormatSection.ESectionType.TableFooter));

        // The document number is right-anchored at x = 1950 with width 450 and right-justified, so
        // it hugs the right page edge. It goes into a section typed NotFirstPageHeader with height
        // 70.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(1950, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fi9, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                70, IDocumentFormatSection.ESectionType.NotFirstPageHeader));
        fields.clear();
        //============================================================
        //TABELA ARTYKUŁÓW
        //============================================================
        //======================================
        //TYTUŁY KOLUMN TABELI ARTYKUŁÓW
        //======================================
        int[] columns = {90, 310, 870, 950, 1110, 1300, 1495, 1560, 1760, 1950};

        // Header box of the product table, full width and 110 high. The columns array holds the
        // right edge of each of the ten columns; its last value, 1950, is the page edge, so the
        // box's right side doubles as the last divider.
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, 1950, 110, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // Dividers go at every column edge except the last, which the box already draws.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[0], 0), new Point(columns[0], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[1], 0), new Point(columns[1], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[2], 0), new Point(columns[2], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[3], 0), new Point(columns[3], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[4], 0), new Point(columns[4], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[5], 0), new Point(columns[5], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[6], 0), new Point(columns[6], 110), 1));
        // This divider starts at y = 60 instead of 0. That leaves the top half open, so "Podatek"
        // can span two columns above while "%" and "kwota" sit below it.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[7], 60), new Point(columns[7], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[8], 0), new Point(columns[8], 110), 1));

        // Header text is placed at left edge + 5 with width = column span - 10, giving 5 units of
        // padding on each side. For example, the product-name column gets x = 310 + 5 = 315 and
        // width 870 - 310 - 10 = 550.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.", new Point(5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU", new Point(columns[0] + 5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[1] - columns[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Towar", new Point(columns[1] + 5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[2] - columns[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("JM", new Point(columns[2] + 5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[3] - columns[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość", new Point(columns[3] + 5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[4] - columns[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Two-line headings use y = 20 for the first line and y = 60 for the second, both inside
        // the 110-high box. Both lines are centred over the same column span.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(columns[4] + 5, 20),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[5] - columns[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(columns[4] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[5] - columns[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(columns[5] + 5, 20),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[6] - columns[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(columns[5] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[6] - columns[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Spans from columns[6] to columns[8], width 1760 - 1495 - 10 = 255, and sits at y = 15,
        // above the divider that only begins at y = 60.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek", new Point(columns[6] + 5, 15),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[8] - columns[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("%", new Point(columns[6] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[7] - columns[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("kwota", new Point(columns[7] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[8] - columns[7] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(columns[8] + 5, 20),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[9] - columns[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(columns[8] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columns[9] - columns[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The section height of 120 is 10 more than the 110-high box, leaving a gap before the
        // first product row.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                120, IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        //======================================
        //DANE ARTYKUŁÓW - STANDARDOWY SPOSÓB
        //======================================
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Row fields reuse the header's +5 / -10 column math, so each value lines up under its
        // heading. Numeric columns are right-justified; text columns such as code, name and unit
        // are left-justified.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu", new Point(columns[0] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[1] - columns[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(columns[1] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[2] - columns[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName", new Point(columns[2] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[3] - columns[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(columns[3] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[4] - columns[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(columns[4] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[5] - columns[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet", new Point(columns[5] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[6] - columns[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate", new Point(columns[6] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[7] - columns[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat", new Point(columns[7] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[8] - columns[7] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(columns[8] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[9] - columns[8] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Each product row is 42 high. It shares the ds_ProductTable name with the header and the
        // totals footer, typed TableLine between them.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                42, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //======================================
        //PODSUMOWANIE WARTOŚCI NA MAŁYM FONCIE
        //======================================
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 1), new Point(1950, 1), 1));
        // The total label spans columns[1]..columns[3], width 870 + 80 - 310 - 5 = 635,
        // right-justified so it ends next to the quantity column. Totals appear only under the
        // net, VAT-amount and gross columns; nothing is printed under price or rate.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(columns[1] + 1, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[3] - columns[1] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", new Point(columns[5] + 1, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[6] - columns[5] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", new Point(columns[7] + 1, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[8] - columns[7] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(columns[8] + 1, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columns[9] - columns[8] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Footer height 100; its top rule at y = 1 closes the product table.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                100, IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        //============================================================
        //TABELA STAWEK VAT
        //============================================================
        //======================================
        //TYTUŁY KOLUMN TABELI STAWEK VAT
        //======================================
        int[] columnsVat = {1080, 1250, 1490, 1730, 1950};

        // The VAT box starts at x = 1080 and its width 1950 - 1080 = 870 reaches the page edge.
        // The columnsVat array holds the column boundaries, with 1950 as the last.
        fields.addLast(TDocumentFormatFactory.createBox(columnsVat[0], 0, 1950 - columnsVat[0], 105, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsVat[1], 0), new Point(columnsVat[1], 105), 1));
        // These two dividers start at y = 60. That leaves the top half of columns 1250..1950 open
        // for one spanning heading, with netto, podatek and brutto beneath.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsVat[2], 60), new Point(columnsVat[2], 105), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsVat[3], 60), new Point(columnsVat[3], 105), 1));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka", new Point(columnsVat[0] + 5, 20),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[1] - columnsVat[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("podatku", new Point(columnsVat[0] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[1] - columnsVat[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Spans columnsVat[1]..columnsVat[4], width 1950 - 1250 - 10 = 690, at y = 10 above the
        // short dividers.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Kwoty w poszczególnych stawkach", new Point(columnsVat[1] + 5, 10),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[4] - columnsVat[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(columnsVat[1] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[2] - columnsVat[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("podatek", new Point(columnsVat[2] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[3] - columnsVat[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(columnsVat[3] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[4] - columnsVat[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The section height of 120 leaves 15 units below the 105-high box.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields),
                120, IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        //======================================
        //DANE STAWEK VAT
        //======================================
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate", new Point(columnsVat[0] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsVat[1] - columnsVat[0] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT rows use tighter padding than the product table: x = edge + 2 and width = span - 5.
        // For example, the net column gets x = 1252 and width 1490 - 1250 - 5 = 235.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet", new Point(columnsVat[1] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsVat[2] - columnsVat[1] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat", new Point(columnsVat[2] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsVat[3] - columnsVat[2] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt", new Point(columnsVat[3] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsVat[4] - columnsVat[3] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // One 42-high row per VAT rate, under ds_VatTable alongside the header and footer.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields),
                42, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //======================================
        //STOPKA Z SUMAMI
        //======================================
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsVat[0], 1), new Point(1950, 1), 1));
        // The closing rule covers only the VAT table, 1080..1950. The total label fills the rate
        // column, width 1250 - 1080 - 4 = 166, right-justified.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(columnsVat[0] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[1] - columnsVat[0] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet", new Point(columnsVat[1] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[2] - columnsVat[1] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat", new Point(columnsVat[2] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[3] - columnsVat[2] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt", new Point(columnsVat[3] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsVat[4] - columnsVat[3] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Footer height 100 under the same ds_VatTable name.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields),
                100, IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        //============================================================
        //TABELA OPAKOWAŃ
        //============================================================
        //======================================
        //TYTUŁY KOLUMN TABELI OPAKOWAŃ
        //======================================
        int[] columnsPackage = {0, 90, 650, 810, 970, 1130, 1290, 1450};

        // Table caption at y = 0; the box below starts at y = 50 to leave room for it.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rozliczenie opakowań zwrotnych", new Point(0, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fi9, 950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The packaging table ends at columnsPackage[7] = 1450 rather than the page edge. The box
        // runs from y 50 to 160 (height 110).
        fields.addLast(TDocumentFormatFactory.createBox(0, 50, columnsPackage[7], 110, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsPackage[1], 50), new Point(columnsPackage[1], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsPackage[2], 50), new Point(columnsPackage[2], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsPackage[3], 50), new Point(columnsPackage[3], 160), 1));
        // The dividers at 970 and 1290 start at y = 110. That leaves 810..1130 and 1130..1450 open
        // above them for two grouped headings, each over a quantity/value pair.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsPackage[4], 110), new Point(columnsPackage[4], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsPackage[5], 50), new Point(columnsPackage[5], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsPackage[6], 110), new Point(columnsPackage[6], 160), 1));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.", new Point(columnsPackage[0] + 5, 90),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[1] - columnsPackage[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwa", new Point(columnsPackage[1] + 5, 90),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[2] - columnsPackage[1] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(columnsPackage[2] + 5, 90),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[3] - columnsPackage[2] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Spans columnsPackage[3]..columnsPackage[5], width 1130 - 810 - 10 = 310, at y = 60. The
        // matching grouped heading below spans 1130..1450.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sprzedaż", new Point(columnsPackage[3] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[5] - columnsPackage[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("ilość", new Point(columnsPackage[3] + 5, 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[4] - columnsPackage[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wartość", new Point(columnsPackage[4] + 5, 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[5] - columnsPackage[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zwroty", new Point(columnsPackage[5] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[7] - columnsPackage[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("ilość", new Point(columnsPackage[5] + 5, 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[6] - columnsPackage[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wartość", new Point(columnsPackage[6] + 5, 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[7] - columnsPackage[6] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The height of 180 covers the caption plus the box ending at y = 160, with 20 units
        // spare.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields),
                180, IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        //======================================
        //DANE OPAKOWAŃ
        //======================================
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageLp", new Point(columnsPackage[0] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsPackage[1] - columnsPackage[0] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Package rows use x = edge + 2 and width = span - 4. For example, the name column gets x
        // = 92 and width 650 - 90 - 4 = 556.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageName", new Point(columnsPackage[1] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsPackage[2] - columnsPackage[1] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackagePrice", new Point(columnsPackage[2] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsPackage[3] - columnsPackage[2] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutQuantity", new Point(columnsPackage[3] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsPackage[4] - columnsPackage[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutAmount", new Point(columnsPackage[4] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsPackage[5] - columnsPackage[4] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInQuantity", new Point(columnsPackage[5] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsPackage[6] - columnsPackage[5] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInAmount", new Point(columnsPackage[6] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp8, columnsPackage[7] - columnsPackage[6] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // One 42-high row per package entry, typed TableLine under ds_PackageTable.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields),
                42, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //======================================
        //SUMY OPAKOWAŃ I BILANS OPAKOWAŃ
        //======================================
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(columnsPackage[7], 0), 1));
        // The total label sits in the quantity column 810..970. Sums are printed only in the two
        // value columns, 970..1130 and 1290..1450.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(columnsPackage[3] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[4] - columnsPackage[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountOutSum", new Point(columnsPackage[4] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[5] - columnsPackage[4] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountInSum", new Point(columnsPackage[6] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[7] - columnsPackage[6] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // A short rule from 970 to 1450 at y = 50 separates the sums from the balance row at y =
        // 55. The balance label spans 650..970 (width 316), and the balance value is in bold.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columnsPackage[4], 50), new Point(columnsPackage[7], 50), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Bilans opakowań:", new Point(columnsPackage[2] + 2, 55),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp9, columnsPackage[4] - columnsPackage[2] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance", new Point(columnsPackage[4] + 2, 55),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fb9, columnsPackage[5] - columnsPackage[4] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Height 135 fits the sums row, the separator and the balance row.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields),
                135, IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle", new Point(10, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The value uses x = 350 and width 650, like the amount fields in the payment block, so
        // right-justified amounts in both blocks end at 1000. The key uf_DiscountCurrenct is kept
        // as written; renaming it would break value binding.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue", new Point(350, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 650, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountCurrenct", new Point(1010, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // A single-row section of height 60 for the discount line.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                60, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //============================================================
        //SEKCJA PŁATNOŚCI
        //============================================================
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Do_zaplaty"), new Point(0, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Labels come from Messages by key rather than literals. Values start at x = 350. Amounts
        // are right-justified at width 650, ending at 1000; the verbal total and payment form are
        // left-justified at width 1590, ending at 1940. Rows sit at y = 0, 60, 130 and 190 inside
        // a 250-high section.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalWithUnit", new Point(350, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 650, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Slownie"), new Point(0, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal", new Point(350, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 1590, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Forma_platnosci"), new Point(0, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentForm", new Point(350, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 1590, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Zaplacono"), new Point(0, 190),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValuePaidWithUnit", new Point(350, 190),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp12, 650, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Grouped under the name ds_WZPayment rather than ds_General, unlike most other Basic
        // sections.
        sections.add(TDocumentFormatFactory.createSection("ds_WZPayment", fieldsAsTab(fields),
                250, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //============================================================
        //PODPISY
        //============================================================
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 60), new Point(1950, 60), 1));
        // Two signature columns, left 0..970 and right 980..1950, each centre-justified. Both use
        // rows at y = 90 (heading), 150 (name), 190 (dotted line), 210 and 265 (caption lines),
        // under a rule at y = 60.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):", new Point(0, 90),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fb10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(0, 150),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fi11, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(0, 190),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(0, 210),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", new Point(0, 265),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The right column mirrors the left one at x offset 980, with the same widths and row
        // positions.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):", new Point(980, 90),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fb10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(980, 150),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fi11, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(980, 190),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(980, 210),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru dokumentu)", new Point(980, 265),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fp10, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The height of 280 reaches past the last caption row at y = 265.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                280, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //============================================================
        //POŚRODKU STOPKI
        //============================================================
        fields.addLast(TDocumentFormatFactory.createTextStatic(" / ", new Point(950, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fp10, 40, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The separator is left-anchored at x = 950 with width 40, so it covers 950..990. The page
        // number is right-anchored at 950 and ends where the separator begins. The page count
        // below starts at 990 = 950 + 40, so the three read as number / count around the page
        // centre.
        fields.addLast(TDocumentFormatFactory.createPageNo(new Point(950, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom, fp10, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Left-anchored at 990 so it follows the separator directly; right-justified text would
        // leave a gap.
        fields.addLast(TDocumentFormatFactory.createPageCount(new Point(990, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fp10, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        //-------------------------------------------------------------
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk dokumentu z programu PC-POS 7", new Point(100, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fi7, 630, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Typed PageFooter with height 60. Every field here uses a bottom anchor at y = 60, the
        // section's full height, so they share one baseline.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                60, IDocumentFormatSection.ESectionType.PageFooter));
        fields.clear();

        //UTWORZENIE TABLICY SEKCJI
        sectionsTab = sectionsAsTab(sections);
    }

    /**
     * Lazily creates the single instance on first call and returns the same object afterwards. The
     * whole layout is built only once per process.
     */
    public static TPrintFormatWZ getInstance() {
        if (instance == null) {
            instance = new TPrintFormatWZ();
        }
        return instance;
    }

    //*** WYMAGANE FUNKCJE
    @Override
    public String[] getCopiesNames() {
        // Returns the two copy labels. The same static array is returned on every call, so callers
        // must not modify it.
        return copies;
    }

    /**
     * Returns the stored array itself rather than a copy, in the order sections were built.
     */
    @Override
    public IDocumentFormatSection[] getSections() {
        return sectionsTab;
    }

    /**
     * Matches the x = 1950 right edge used by every full-width line and box in the constructor.
     */
    @Override
    public int getWidth() {
        return 1950;
    }

    /**
     * Constant true; the layout requests fitting to page width.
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
