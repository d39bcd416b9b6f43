/*
 * Defines one fixed invoice print layout as an ordered array of sections. Each section holds
 * positioned fields: static labels, dynamic fields keyed by strings, lines, boxes, a copy name, a
 * page number and a page count. The private constructor builds everything once. It reuses one
 * working field list, which is cleared between sections and copied into an array as each section
 * is created, and at the end it copies the section list into the final array. getInstance creates
 * the single instance on first use, and the getters return the stored arrays and constant values.
 * Horizontal positions run from 0 to 1950, the value getWidth reports.
 */
package pl.com.galnolix.notfiscalsprinter;

import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createBox;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createCopyName;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createLine;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createPageCount;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createPageNo;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createSection;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createTextDynamic;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createTextStatic;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;

/**
 * Implements IDocumentFormat with a layout that does not change after construction; the
 * constructor is private, so getInstance is the only way to obtain an instance.
 */
final class TPrintFormatInvoice implements IDocumentFormat
{
    private static final String COPY_ORYGINAL = "ORYGINA\u0141";
    private static final String COPY = "KOPIA";
    /**
     * Copy names returned by getCopiesNames, with the original's name first and the copy's second;
     * the same array object is handed to every caller.
     */
    private static final String[] copies =
    {
        COPY_ORYGINAL, COPY
    };
    /**
     * Sections in the order the constructor added them; assigned once at the end of the
     * constructor and returned unchanged by getSections.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Builds each section the same way: fill the shared fields list, snapshot it with fieldsAsTab,
     * then pass the array to createSection with a name, a height and a section type. Each block
     * after the first, except the not-first-page header, starts with fields.clear(), so a section
     * holds only the fields added since the last clear. x values stay within 0..1950 and y values
     * are measured from the section top.
     */
    private TPrintFormatInvoice()
    {
        //Tworzę roboczy zestaw format pól i sekcji
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
        // Working list reused for every section; fieldsAsTab copies it into a new array, so
        // clearing it later does not change sections already created.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();
        //fonty
        Font f6it = new Font("Arial", Font.ITALIC, 7);
        // Fonts are created once here and passed to every field that uses them, so fields with the
        // same look share one Font object.
        Font f8 = new Font("Arial", Font.PLAIN, 8);
        Font f9 = new Font("Arial", Font.PLAIN, 9);
        Font f9b = new Font("Arial", Font.BOLD, 9);
        Font f9it = new Font("Arial", Font.ITALIC, 9);
        Font f10 = new Font("Arial", Font.PLAIN, 10);
        Font f10b = new Font("Arial", Font.BOLD, 10);
        Font f11it = new Font("Arial", Font.ITALIC, 11);
        Font f12 = new Font("Arial", Font.PLAIN, 12);
        Font f12it = new Font("Arial", Font.ITALIC, 12);
        Font f14 = new Font("Arial", Font.PLAIN, 14);
        Font f11 = new Font("Arial", Font.PLAIN, 11);
        Font f11b = new Font("Arial", Font.BOLD, 11);

        //Nagłówek punktu sprzedaży
        fields.addLast(createTextDynamic("uf_ShopName", new Point(0, 0), EDocFieldAnchorType.atLeftTop, f9, 1950, EDocFormatTextJustify.Left));
        // The address is 1200 wide from x 0, and the phone label starts at 1210, leaving a 10-unit
        // gap; the phone value at 1280 with width 670 ends exactly at 1950.
        fields.addLast(createTextDynamic("uf_ShopAddress", new Point(0, 50), EDocFieldAnchorType.atLeftTop, f8, 1200, EDocFormatTextJustify.Left));
        fields.addLast(createTextStatic("Tel.:", new Point(1210, 50), EDocFieldAnchorType.atLeftTop, f8, 60, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("uf_ShopPhone", new Point(1280, 50), EDocFieldAnchorType.atLeftTop, f8, 670, EDocFormatTextJustify.Left));
        fields.addLast(createTextStatic("NIP:", new Point(0, 100), EDocFieldAnchorType.atLeftTop, f8, 60, EDocFormatTextJustify.Left));
        // The tax id value starts 10 units after its 60-wide label (0+60+10=70); the same
        // label-gap-value spacing is repeated for the bank account label and value.
        fields.addLast(createTextDynamic("uf_ShopNip", new Point(70, 100), EDocFieldAnchorType.atLeftTop, f8, 450, EDocFormatTextJustify.Left));
        fields.addLast(createTextStatic("Konto:", new Point(530, 100), EDocFieldAnchorType.atLeftTop, f8, 90, EDocFormatTextJustify.Left));
        // Bank account value from 630 with width 1320 also ends at 1950, the right page edge.
        fields.addLast(createTextDynamic("uf_ShopBankAccount", new Point(630, 100), EDocFieldAnchorType.atLeftTop, f8, 1320, EDocFormatTextJustify.Left));
        // Full-width rule at y 160; the section height of 200 leaves 40 units below it before the
        // next section.
        fields.addLast(createLine(new Point(0, 160), new Point(1950, 160), 1));
        sections.add(createSection("ds_General", fieldsAsTab(fields), 200, ESectionType.Basic));

        //Numer faktury pagowane
        fields.clear();
        // Document number centred across the full 1950 width in the largest font.
        fields.addLast(createTextDynamic("uf_DocNumber", new Point(0, 0), EDocFieldAnchorType.atLeftTop, f14, 1950, EDocFormatTextJustify.Center));
        // Placed in a TableLine section 70 high rather than a Basic one.
        sections.add(createSection("ds_DocTableTab", fieldsAsTab(fields), 70, ESectionType.TableLine));

        //Nagłówek faktury: 
        fields.clear();
        //-Typ Kopii
        fields.addLast(createCopyName(new Point(1660, 0), EDocFieldAnchorType.atLeftTop, f14, 290, EDocFormatTextJustify.Right));
        //-Data wystawienia
        fields.addLast(createTextStatic("Data wystawienia:", new Point(0, 90), EDocFieldAnchorType.atLeftTop, f12, 430, EDocFormatTextJustify.Left));
        // The issue date value starts 10 units after its 430-wide label (0+430+10=440) and is 530
        // wide, so it ends at 970, just before the register label at 980.
        fields.addLast(createTextDynamic("uf_DocDate", new Point(440, 90), EDocFieldAnchorType.atLeftTop, f12it, 530, EDocFormatTextJustify.Left));
        //-Numer kasy
        fields.addLast(createTextStatic("Numer kasy:", new Point(980, 90), EDocFieldAnchorType.atLeftTop, f12, 250, EDocFormatTextJustify.Left));
        // Register name from 1240 with width 710 ends at 1950.
        fields.addLast(createTextDynamic("uf_DocPosName", new Point(1240, 90), EDocFieldAnchorType.atLeftTop, f12it, 710, EDocFormatTextJustify.Left));
        //-Data sprzedaży
        fields.addLast(createTextStatic("Data sprzedaży:", new Point(0, 150), EDocFieldAnchorType.atLeftTop, f12, 430, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("uf_DocDateOfSale", new Point(440, 150), EDocFieldAnchorType.atLeftTop, f12it, 1510, EDocFormatTextJustify.Left));
        //-Numer paragonu bazowy
        fields.addLast(createTextStatic("Numer Systemowy:", new Point(980, 150), EDocFieldAnchorType.atLeftTop, f12, 400, EDocFormatTextJustify.Left));
        // System number value starts right where its 400-wide label ends (980+400=1380) and is 400
        // wide.
        fields.addLast(createTextDynamic("uf_BaseReceiptDocNumber", new Point(1380, 150), EDocFieldAnchorType.atLeftTop, f12it, 400, EDocFormatTextJustify.Left));
        //-Data sprzedaży
        fields.addLast(createTextStatic("Data sprzedaży:", new Point(0, 150), EDocFieldAnchorType.atLeftTop, f12, 430, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("uf_DocDateOfSale", new Point(440, 150), EDocFieldAnchorType.atLeftTop, f12it, 530, EDocFormatTextJustify.Left));
        //-Ramki
        fields.addLast(createBox(0, 310, 1950, 180, 1, EDocFieldAnchorType.atLeftTop));
        // Caption at y 280 sits 30 units above the box top; it is centred in 860..1090, whose
        // midpoint 975 is half of 1950, so it appears over the middle of the box.
        fields.addLast(createTextStatic("sprzedawca", new Point(860, 280), EDocFieldAnchorType.atLeftTop, f11, 230, EDocFormatTextJustify.Center));
        // Seller name, address and tax id are indented 20 units inside the box; name and address
        // are 1920 wide and end at 1940, 10 units short of the box edge at 1950.
        fields.addLast(createTextDynamic("uf_ShopName", new Point(20, 330), EDocFieldAnchorType.atLeftTop, f11b, 1920, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("uf_ShopAddress", new Point(20, 390), EDocFieldAnchorType.atLeftTop, f11, 1920, EDocFormatTextJustify.Left));
        fields.addLast(createTextStatic("NIP:", new Point(20, 440), EDocFieldAnchorType.atLeftTop, f11, 100, EDocFormatTextJustify.Left));
        // Tax id value at 130 with width 1810 also ends at 1940, matching the rows above.
        fields.addLast(createTextDynamic("uf_ShopNip", new Point(130, 440), EDocFieldAnchorType.atLeftTop, f11, 1810, EDocFormatTextJustify.Left));
        // Issue details and the seller box together form one Basic section 550 high.
        sections.add(createSection("ds_General", fieldsAsTab(fields), 550, ESectionType.Basic));

        //Nagłówek tabeli kontrahenta: 
        fields.clear();
        // Top border of the buyer table at y 30, below the caption at y 0.
        fields.addLast(createLine(new Point(0, 30), new Point(1950, 30), 1));
        // Short vertical ticks from y 30 down to 45, the full section height, so they meet the
        // side lines drawn by the buyer rows that follow.
        fields.addLast(createLine(new Point(0, 30), new Point(0, 30 + 15), 1));
        fields.addLast(createLine(new Point(1950, 30), new Point(1950, 30 + 15), 1));
        // Caption centred in 860..1070, close to the page middle.
        fields.addLast(createTextStatic("nabywca", new Point(860, 0), EDocFieldAnchorType.atLeftTop, f11, 210, EDocFormatTextJustify.Center));
        // TableHeader section 45 high; its bottom matches the end of the ticks above.
        sections.add(createSection("ds_AdditionalTab", fieldsAsTab(fields), 45, ESectionType.TableHeader));

        //Nazwa kontrahenta: 
        fields.clear();
        // Side lines run the full 52-unit section height, so stacked rows form continuous borders
        // at x 0 and 1950.
        fields.addLast(createLine(new Point(0, 0), new Point(0, 52), 1));
        fields.addLast(createLine(new Point(1950, 0), new Point(1950, 52), 1));
        // Buyer name indented 20 units with width 1920, the same inner margins as the seller box.
        fields.addLast(createTextDynamic("uf_CustomerName", new Point(20, 0), EDocFieldAnchorType.atLeftTop, f11b, 1920, EDocFormatTextJustify.Left));
        sections.add(createSection("ds_AdditionalTab1", fieldsAsTab(fields), 52, ESectionType.TableLine));

        //Adres kontrahenta:
        fields.clear();
        // Same border pattern as the name row, sized to this section's height of 42.
        fields.addLast(createLine(new Point(0, 0), new Point(0, 42), 1));
        fields.addLast(createLine(new Point(1950, 0), new Point(1950, 42), 1));
        fields.addLast(createTextDynamic("if_CustomerText", new Point(20, 0), EDocFieldAnchorType.atLeftTop, f11, 1920, EDocFormatTextJustify.Left));
        // TableLine section that reuses the same section name as the buyer table header.
        sections.add(createSection("ds_AdditionalTab", fieldsAsTab(fields), 42, ESectionType.TableLine));

        //zamknięcie tabeli kontrahenta: 
        fields.clear();
        // Rule at y 0 closes the buyer box directly below the last row.
        fields.addLast(createLine(new Point(0, 0), new Point(1950, 0), 1));
        // TableFooter section that ends the buyer table.
        sections.add(createSection("ds_AdditionalTab", fieldsAsTab(fields), 42, ESectionType.TableFooter));

        //Naglówek dla dodatkowych stron - linia zamknięcia (bez czyszczenia listy) i numer faktury
        fields.addLast(createTextDynamic("uf_DocNumber", new Point(1950, 0), EDocFieldAnchorType.atRightTop, f9it, 450, EDocFormatTextJustify.Right));
        // NotFirstPageHeader section 70 high.
        sections.add(createSection("ds_General", fieldsAsTab(fields), 70, ESectionType.NotFirstPageHeader));

        // Nagłówek tabeli z towarami:
        fields.clear();
        // Right-hand x boundaries of the product table columns, with c1[10] at the page edge 1950.
        // Text is placed at a boundary plus 5 and sized to the gap to the next boundary minus 10.
        // For PKWiU: x = 90+5 = 95 and width = 310-90-10 = 210, so it fits between the lines at 90
        // and 310.
        int[] c1 = new int[]
        {
            90, 310, 870, 950, 1050, 1170, 1300, 1495, 1560, 1760, 1950
        };//siątki piksli
        // Outer header frame 110 high inside a section of 120.
        fields.addLast(createBox(0, 0, 1950, 110, 1, EDocFieldAnchorType.atLeftTop));
        // Vertical dividers at c1[0] through c1[7] and c1[9] run the full frame height of 110.
        fields.addLast(createLine(new Point(c1[0], 0), new Point(c1[0], 110), 1));
        fields.addLast(createLine(new Point(c1[1], 0), new Point(c1[1], 110), 1));
        fields.addLast(createLine(new Point(c1[2], 0), new Point(c1[2], 110), 1));
        fields.addLast(createLine(new Point(c1[3], 0), new Point(c1[3], 110), 1));
        fields.addLast(createLine(new Point(c1[4], 0), new Point(c1[4], 110), 1));
        fields.addLast(createLine(new Point(c1[5], 0), new Point(c1[5], 110), 1));
        fields.addLast(createLine(new Point(c1[6], 0), new Point(c1[6], 110), 1));
        fields.addLast(createLine(new Point(c1[7], 0), new Point(c1[7], 110), 1));
        // Only this divider starts at y 60. It splits the lower half of the tax column into rate
        // and amount, while the upper half stays one cell for the shared caption.
        fields.addLast(createLine(new Point(c1[8], 60), new Point(c1[8], 110), 1));
        fields.addLast(createLine(new Point(c1[9], 0), new Point(c1[9], 110), 1));
        // Lp. uses x 5 and width 90-10 = 80, the same padding rule with the left edge at 0.
        fields.addLast(createTextStatic("Lp.", new Point(5, 40), EDocFieldAnchorType.atLeftTop, f9, c1[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("PKWiU", new Point(c1[0] + 5, 40), EDocFieldAnchorType.atLeftTop, f9, c1[1] - c1[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("Towar", new Point(c1[1] + 5, 40), EDocFieldAnchorType.atLeftTop, f9, c1[2] - c1[1] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("JM", new Point(c1[2] + 5, 40), EDocFieldAnchorType.atLeftTop, f9, c1[3] - c1[2] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("Ilość", new Point(c1[3] + 5, 40), EDocFieldAnchorType.atLeftTop, f9, c1[4] - c1[3] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("Rabat", new Point(c1[4] + 5, 40), EDocFieldAnchorType.atLeftTop, f9, c1[5] - c1[4] - 10, EDocFormatTextJustify.Center));
        // Two-line captions put the first word at y 20 and the second at y 60 in the same column.
        fields.addLast(createTextStatic("Cena", new Point(c1[5] + 5, 20), EDocFieldAnchorType.atLeftTop, f9, c1[6] - c1[5] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("brutto", new Point(c1[5] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c1[6] - c1[5] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("Wartość", new Point(c1[6] + 5, 20), EDocFieldAnchorType.atLeftTop, f9, c1[7] - c1[6] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("netto", new Point(c1[6] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c1[7] - c1[6] - 10, EDocFormatTextJustify.Center));
        // Caption spans both tax subcolumns: x 1500 and width 1760-1495-10 = 255, centred over the
        // divider that starts at y 60.
        fields.addLast(createTextStatic("Podatek", new Point(c1[7] + 5, 15), EDocFieldAnchorType.atLeftTop, f9, c1[9] - c1[7] - 10, EDocFormatTextJustify.Center));
        // Rate and amount sub-captions each fill one half created by the short divider at c1[8].
        fields.addLast(createTextStatic("%", new Point(c1[7] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c1[8] - c1[7] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("kwota", new Point(c1[8] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c1[9] - c1[8] - 10, EDocFormatTextJustify.Center));
        // The last column ends at c1[10] = 1950: x 1765 and width 1950-1760-10 = 180.
        fields.addLast(createTextStatic("Wartość", new Point(c1[9] + 5, 20), EDocFieldAnchorType.atLeftTop, f9, c1[10] - c1[9] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("brutto", new Point(c1[9] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c1[10] - c1[9] - 10, EDocFormatTextJustify.Center));
        // TableHeader section 120 high for the product table.
        sections.add(createSection("ds_ProductTable", fieldsAsTab(fields), 120, ESectionType.TableHeader));

        //Towary------------------------------------------------------------------------
        fields.clear();
        // Row values reuse the header boundaries and padding, so each value lines up under its
        // caption. Lp. and numeric columns are right-justified, and PKWiU, name and unit are
        // left-justified.
        fields.addLast(createTextDynamic("if_LineLp", new Point(5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[0] - 10, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_LinePkwiu", new Point(c1[0] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[1] - c1[0] - 10, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("if_LineProductName", new Point(c1[1] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[2] - c1[1] - 10, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("if_LineUnitName", new Point(c1[2] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[3] - c1[2] - 10, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("if_LineQuantity", new Point(c1[3] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[4] - c1[3] - 10, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_LineDiscount", new Point(c1[4] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[5] - c1[4] - 10, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_LinePriceBrt", new Point(c1[5] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[6] - c1[5] - 10, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_LineAmountNet", new Point(c1[6] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[7] - c1[6] - 10, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_LineVatRate", new Point(c1[7] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[8] - c1[7] - 10, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_LineAmountVat", new Point(c1[8] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[9] - c1[8] - 10, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_LineAmountBrt", new Point(c1[9] + 5, 0), EDocFieldAnchorType.atLeftTop, f8, c1[10] - c1[9] - 10, EDocFormatTextJustify.Right));
        // TableLine section 42 high; it shares its section name with the product header and
        // footer.
        sections.add(createSection("ds_ProductTable", fieldsAsTab(fields), 42, ESectionType.TableLine));

        //Zakończenie tabeli z towarami, przeliczenie - prawa strona
        fields.clear();
        // Closing rule at y 1 across the full width under the last product row.
        fields.addLast(createLine(new Point(0, 1), new Point(1950, 1), 1));
        // Totals label runs from 311 with width 950-310-5 = 635, ending at 946, and is
        // right-justified so it ends just before the quantity column.
        fields.addLast(createTextStatic("Razem:", new Point(c1[1] + 1, 5), EDocFieldAnchorType.atLeftTop, f8, c1[3] - c1[1] - 5, EDocFormatTextJustify.Right));
        // Sums are placed only under the net, tax amount and gross columns, each at boundary+1
        // with width gap-5; the net sum is at 1301 with width 190.
        fields.addLast(createTextDynamic("uf_SumLinesNet", new Point(c1[6] + 1, 5), EDocFieldAnchorType.atLeftTop, f8, c1[7] - c1[6] - 5, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("uf_SumLinesVat", new Point(c1[8] + 1, 5), EDocFieldAnchorType.atLeftTop, f8, c1[9] - c1[8] - 5, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("uf_SumLinesBrt", new Point(c1[9] + 1, 5), EDocFieldAnchorType.atLeftTop, f8, c1[10] - c1[9] - 5, EDocFormatTextJustify.Right));
        // TableFooter section 100 high for the product table.
        sections.add(createSection("ds_ProductTable", fieldsAsTab(fields), 100, ESectionType.TableFooter));

        //Podsumwania po stawkach----------------------------------------------------------------
        fields.clear();
        // Boundaries of the per-rate summary table, which occupies only the right part of the page
        // from 1080 to 1950.
        int[] c2 = new int[]
        {
            1080, 1250, 1490, 1730, 1950,//siątki piksli
        };
        // Box width 1950-1080 = 870 keeps its right edge on the page edge.
        fields.addLast(createBox(c2[0], 0, 1950 - c2[0], 105, 1, EDocFieldAnchorType.atLeftTop));
        // Full-height divider after the rate column; the next two start at y 60, so the upper half
        // over the three amount columns holds one shared caption.
        fields.addLast(createLine(new Point(c2[1], 0), new Point(c2[1], 105), 1));
        fields.addLast(createLine(new Point(c2[2], 60), new Point(c2[2], 105), 1));
        fields.addLast(createLine(new Point(c2[3], 60), new Point(c2[3], 105), 1));
        fields.addLast(createTextStatic("Stawka", new Point(c2[0] + 5, 20), EDocFieldAnchorType.atLeftTop, f9, c2[1] - c2[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("podatku", new Point(c2[0] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c2[1] - c2[0] - 10, EDocFormatTextJustify.Center));
        // Shared caption spans c2[1]..c2[4]: x 1255 and width 1950-1250-10 = 690.
        fields.addLast(createTextStatic("Kwoty w poszczególnych stawkach", new Point(c2[1] + 5, 10), EDocFieldAnchorType.atLeftTop, f9, c2[4] - c2[1] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("netto", new Point(c2[1] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c2[2] - c2[1] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("podatek", new Point(c2[2] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c2[3] - c2[2] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("brutto", new Point(c2[3] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, c2[4] - c2[3] - 10, EDocFormatTextJustify.Center));
        // TableHeader section 120 high for the rate table.
        sections.add(createSection("ds_VatTable", fieldsAsTab(fields), 120, ESectionType.TableHeader));

        fields.clear();
        // Rate rows use a 2-unit offset and width gap-5, all right-justified; the rate cell is at
        // x 1082 with width 1250-1080-5 = 165.
        fields.addLast(createTextDynamic("if_VatRate", new Point(c2[0] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, c2[1] - c2[0] - 5, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_VatNet", new Point(c2[1] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, c2[2] - c2[1] - 5, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_VatVat", new Point(c2[2] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, c2[3] - c2[2] - 5, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_VatBrt", new Point(c2[3] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, c2[4] - c2[3] - 5, EDocFormatTextJustify.Right));
        // TableLine section 42 high, one per rate row.
        sections.add(createSection("ds_VatTable", fieldsAsTab(fields), 42, ESectionType.TableLine));

        //Zakończenie tabeli stawek, przeliczenie - prawa strona
        fields.clear();
        // Closing rule only under the summary table, from 1080 to 1950.
        fields.addLast(createLine(new Point(c2[0], 1), new Point(1950, 1), 1));
        // Totals label fills the rate column, so the sums line up under the net, tax and gross
        // columns.
        fields.addLast(createTextStatic("Razem:", new Point(c2[0] + 2, 5), EDocFieldAnchorType.atLeftTop, f9, c2[1] - c2[0] - 4, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("uf_SumVatNet", new Point(c2[1] + 2, 5), EDocFieldAnchorType.atLeftTop, f9, c2[2] - c2[1] - 5, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("uf_SumVatVat", new Point(c2[2] + 2, 5), EDocFieldAnchorType.atLeftTop, f9, c2[3] - c2[2] - 5, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("uf_SumVatBrt", new Point(c2[3] + 2, 5), EDocFieldAnchorType.atLeftTop, f9, c2[4] - c2[3] - 5, EDocFormatTextJustify.Right));
        // TableFooter section 100 high for the rate table.
        sections.add(createSection("ds_VatTable", fieldsAsTab(fields), 100, ESectionType.TableFooter));
        
        //Naglówek opakowań zwrotnych----------------------------------------------------------------
        fields.clear();
        // Boundaries of the returnable packaging table; co[0] is 0 and the table ends at co[7] =
        // 1450, narrower than the page.
        int[] co = new int[]
        {
            0, 90, 650, 810, 970, 1130, 1290, 1450, //siątki piksli
        };
        //Tytuł
        fields.addLast(createTextStatic("Rozliczenie opakowań zwrotnych", new Point(0, 0), EDocFieldAnchorType.atLeftTop, f9it, 950, EDocFormatTextJustify.Left));
        //Tabela
        fields.addLast(createBox(0, 50, co[7], 110, 1, EDocFieldAnchorType.atLeftTop));
        // Dividers run from the box top at 50 to its bottom at 160 (50+110); those at co[4] and
        // co[6] start at 110, splitting the sales and returns groups into quantity and value.
        fields.addLast(createLine(new Point(co[1], 50), new Point(co[1], 160), 1));
        fields.addLast(createLine(new Point(co[2], 50), new Point(co[2], 160), 1));
        fields.addLast(createLine(new Point(co[3], 50), new Point(co[3], 160), 1));
        fields.addLast(createLine(new Point(co[4], 110), new Point(co[4], 160), 1));
        fields.addLast(createLine(new Point(co[5], 50), new Point(co[5], 160), 1));
        fields.addLast(createLine(new Point(co[6], 110), new Point(co[6], 160), 1));

        // Single-line captions sit at y 90; group captions sit at 60 across two columns, with
        // their sub-captions at 110.
        fields.addLast(createTextStatic("Lp.", new Point(co[0] + 5, 90), EDocFieldAnchorType.atLeftTop, f9, co[1] - co[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("Nazwa", new Point(co[1] + 5, 90), EDocFieldAnchorType.atLeftTop, f9, co[2] - co[1] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("Cena", new Point(co[2] + 5, 90), EDocFieldAnchorType.atLeftTop, f9, co[3] - co[2] - 10, EDocFormatTextJustify.Center));
        // Sales caption spans co[3]..co[5]: x 815 and width 1130-810-10 = 310.
        fields.addLast(createTextStatic("Sprzedaż", new Point(co[3] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, co[5] - co[3] - 10, EDocFormatTextJustify.Center));

        // Quantity and value sub-captions each fill one half created by the short divider at
        // co[4].
        fields.addLast(createTextStatic("ilość", new Point(co[3] + 5, 110), EDocFieldAnchorType.atLeftTop, f9, co[4] - co[3] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("wartość", new Point(co[4] + 5, 110), EDocFieldAnchorType.atLeftTop, f9, co[5] - co[4] - 10, EDocFormatTextJustify.Center));

        // Returns caption spans co[5]..co[7]: x 1135 and width 1450-1130-10 = 310.
        fields.addLast(createTextStatic("Zwroty", new Point(co[5] + 5, 60), EDocFieldAnchorType.atLeftTop, f9, co[7] - co[5] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("ilość", new Point(co[5] + 5, 110), EDocFieldAnchorType.atLeftTop, f9, co[6] - co[5] - 10, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("wartość", new Point(co[6] + 5, 110), EDocFieldAnchorType.atLeftTop, f9, co[7] - co[6] - 10, EDocFormatTextJustify.Center));

        // Header height 180 covers the title and the table frame, which ends at 160.
        sections.add(createSection("ds_PackageTable", fieldsAsTab(fields), 180, ESectionType.TableHeader));

        //Opakowania------------------------------------------------------------------------
        fields.clear();
        // Rows use a 2-unit offset and width gap-4; the name is the only left-justified column.
        fields.addLast(createTextDynamic("if_PackageLp", new Point(co[0] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, co[1] - co[0] - 4, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_PackageName", new Point(co[1] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, co[2] - co[1] - 4, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("if_PackagePrice", new Point(co[2] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, co[3] - co[2] - 4, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_PackageOutQuantity", new Point(co[3] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, co[4] - co[3] - 4, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_PackageOutAmount", new Point(co[4] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, co[5] - co[4] - 4, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_PackageInQuantity", new Point(co[5] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, co[6] - co[5] - 4, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("if_PackageInAmount", new Point(co[6] + 2, 0), EDocFieldAnchorType.atLeftTop, f8, co[7] - co[6] - 4, EDocFormatTextJustify.Right));
        // TableLine section 42 high for each package row.
        sections.add(createSection("ds_PackageTable", fieldsAsTab(fields), 42, ESectionType.TableLine));

        //Zakończenie tabeli opakowań, przeliczenie - prawa strona
        fields.clear();
        // Closing rule from 0 to co[7] matches the box width.
        fields.addLast(createLine(new Point(0, 0), new Point(co[7], 0), 1));
        // Totals label fills the sales quantity column, right-justified next to the sales value
        // sum.
        fields.addLast(createTextStatic("Razem:", new Point(co[3] + 2, 5), EDocFieldAnchorType.atLeftTop, f9, co[4] - co[3] - 4, EDocFormatTextJustify.Right));
        // Value totals sit only under the sales and returns value columns; the quantity columns
        // get none.
        fields.addLast(createTextDynamic("uf_PackageAmountOutSum", new Point(co[4] + 2, 5), EDocFieldAnchorType.atLeftTop, f9, co[5] - co[4] - 4, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("uf_PackageAmountInSum", new Point(co[6] + 2, 5), EDocFieldAnchorType.atLeftTop, f9, co[7] - co[6] - 4, EDocFormatTextJustify.Right));

        // Short rule from co[4] to co[7] at y 50 separates the two totals from the balance line
        // below.
        fields.addLast(createLine(new Point(co[4], 50), new Point(co[7], 50), 1));
        // Balance label spans co[2]..co[4]: x 652 and width 970-650-4 = 316. It is right-justified
        // so it ends beside the bold balance value in the sales value column.
        fields.addLast(createTextStatic("Bilans opakowań:", new Point(co[2] + 2, 55), EDocFieldAnchorType.atLeftTop, f9, co[4] - co[2] - 4, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("uf_PackageAmountBalance", new Point(co[4] + 2, 55), EDocFieldAnchorType.atLeftTop, f9b, co[5] - co[4] - 4, EDocFormatTextJustify.Right));

        // TableFooter section 135 high, enough for the totals row and the balance row at y 55.
        sections.add(createSection("ds_PackageTable", fieldsAsTab(fields), 135, ESectionType.TableFooter));

        //Do zapłaty----------------------------------------------------------------
        fields.clear();
        // Amount block layout: labels from x 0 with width 350, amounts right-justified in
        // 350..1000, and currency text from 1010.
        fields.addLast(createTextDynamic("uf_DiscountTitle", new Point(10, 0), EDocFieldAnchorType.atLeftTop, f12, 350, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("uf_DiscountValue", new Point(350, 0), EDocFieldAnchorType.atLeftTop, f12, 650, EDocFormatTextJustify.Right));
        fields.addLast(createTextDynamic("uf_DiscountCurrenct", new Point(1010, 0), EDocFieldAnchorType.atLeftTop, f12, 100, EDocFormatTextJustify.Left));

        fields.addLast(createTextStatic("Do zapłaty:", new Point(0, 60), EDocFieldAnchorType.atLeftTop, f12, 350, EDocFormatTextJustify.Left));
        // The total is right-justified, so it ends at 1000 (350+650), aligned with the discount
        // and paid amounts.
        fields.addLast(createTextDynamic("uf_DocValueTotal", new Point(350, 60), EDocFieldAnchorType.atLeftTop, f12, 650, EDocFormatTextJustify.Right));
        fields.addLast(createTextStatic("zł.", new Point(1010, 60), EDocFieldAnchorType.atLeftTop, f12, 100, EDocFormatTextJustify.Left));

        fields.addLast(createTextStatic("Słownie:", new Point(0, 130), EDocFieldAnchorType.atLeftTop, f12, 350, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("uf_DocValueTotalVerbal", new Point(350, 130), EDocFieldAnchorType.atLeftTop, f12, 1620, EDocFormatTextJustify.Left));

        // Payment name is a dynamic field in the label column, and its date goes in the wide value
        // area to the right.
        fields.addLast(createTextDynamic("uf_DocPaymentName", new Point(0, 190), EDocFieldAnchorType.atLeftTop, f12, 350, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("uf_DocPaymentDate", new Point(350, 190), EDocFieldAnchorType.atLeftTop, f12, 1620, EDocFormatTextJustify.Left));

        fields.addLast(createTextStatic("Forma płatności: ", new Point(0, 250), EDocFieldAnchorType.atLeftTop, f12, 350, EDocFormatTextJustify.Left));
        fields.addLast(createTextDynamic("uf_DocPaymentForm", new Point(350, 250), EDocFieldAnchorType.atLeftTop, f12, 1620, EDocFormatTextJustify.Left));

        fields.addLast(createTextStatic("Zapłacono:", new Point(0, 310), EDocFieldAnchorType.atLeftTop, f12, 350, EDocFormatTextJustify.Left));
        // Paid amount uses the same 350..1000 right-justified slot as the total.
        fields.addLast(createTextDynamic("uf_DocValuePaid", new Point(350, 310), EDocFieldAnchorType.atLeftTop, f12, 650, EDocFormatTextJustify.Right));
        fields.addLast(createTextStatic("zł.", new Point(1010, 310), EDocFieldAnchorType.atLeftTop, f12, 100, EDocFormatTextJustify.Left));
        // Basic section 370 high; its last row starts at y 310.
        sections.add(createSection("ds_General", fieldsAsTab(fields), 370, ESectionType.Basic));

        //Uwagi----------------------------------------------------------------
        fields.clear();
        // Comment as a TableLine section 52 high, 1920 wide from x 10.
        fields.addLast(createTextDynamic("uf_Comment", new Point(10, 0), EDocFieldAnchorType.atLeftTop, f12, 1920, EDocFormatTextJustify.Left));
        sections.add(createSection("ds_Comment", fieldsAsTab(fields), 52, ESectionType.TableLine));

        //Dwie linie odbioru----------------------------------------------------------------
        fields.clear();
        // Rule at y 50 above the two signature blocks.
        fields.addLast(createLine(new Point(0, 50), new Point(1950, 50), 1));

        // Left half 0..970 is for the issuer and right half 980..1950 for the recipient; each text
        // is centred in its half, with a 10-unit gap between them.
        fields.addLast(createTextStatic("Sporządził(a):", new Point(0, 80), EDocFieldAnchorType.atLeftTop, f10b, 970, EDocFormatTextJustify.Center));
        // Issuer name is dynamic and placed between the heading at y 80 and the dotted signature
        // line at y 210.
        fields.addLast(createTextDynamic("uf_DocRightCashierName", new Point(0, 140), EDocFieldAnchorType.atLeftTop, f11it, 970, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("................................", new Point(0, 210), EDocFieldAnchorType.atLeftTop, f10, 970, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("(Pieczątka i podpis osoby", new Point(0, 285), EDocFieldAnchorType.atLeftTop, f10, 970, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("wystawiającej dokument)", new Point(0, 345), EDocFieldAnchorType.atLeftTop, f10, 970, EDocFormatTextJustify.Center));

        fields.addLast(createTextStatic("Dokument odebrał(a):", new Point(980, 80), EDocFieldAnchorType.atLeftTop, f10b, 970, EDocFormatTextJustify.Center));
        // Recipient name mirrors the issuer block at the same y positions, shifted to x 980.
        fields.addLast(createTextDynamic("uf_DocRightPersonName", new Point(980, 140), EDocFieldAnchorType.atLeftTop, f11it, 970, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("................................", new Point(980, 210), EDocFieldAnchorType.atLeftTop, f10, 970, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("(Pieczątka i podpis osoby", new Point(980, 285), EDocFieldAnchorType.atLeftTop, f10, 970, EDocFormatTextJustify.Center));
        fields.addLast(createTextStatic("upoważnionej do odbioru faktury VAT)", new Point(980, 345), EDocFieldAnchorType.atLeftTop, f10, 970, EDocFormatTextJustify.Center));
        // Basic section 150 high holding both signature blocks.
        sections.add(createSection("ds_General", fieldsAsTab(fields), 150, ESectionType.Basic));

        // Stopka:
        fields.clear();
        // Page numbering trio around x 950. The separator is anchored at its left bottom at 950
        // and is 40 wide. The page number is anchored at its right bottom at 950, so it ends where
        // the separator begins. The page count starts at 950+40 = 990, where the separator ends,
        // and all three share y 60.
        fields.addLast(createTextStatic(" / ", new Point(950, 60), EDocFieldAnchorType.atLeftBottom, f10, 40, EDocFormatTextJustify.Center));
        fields.addLast(createPageNo(new Point(950, 60), EDocFieldAnchorType.atRightBottom, f10, 200, EDocFormatTextJustify.Right));
        fields.addLast(createPageCount(new Point(950 + 40, 60), EDocFieldAnchorType.atLeftBottom, f10, 200, EDocFormatTextJustify.Left));

        // Static footer text at x 100, anchored at the bottom like the numbering.
        fields.addLast(createTextStatic("Wydruk dokumentu z programu PC-POS 7", new Point(100, 60), EDocFieldAnchorType.atLeftBottom, f6it, 630, EDocFormatTextJustify.Left));
        // PageFooter section 60 high, matching the y 60 bottom anchor of its fields.
        sections.add(createSection("ds_General", fieldsAsTab(fields), 60, ESectionType.PageFooter));
        fields.clear();

        // Runs after every section has been added, so the array holds them in the order they were
        // built.
        this.sectionsTab = sectionsAsTab(sections);
    }

    /**
     * Copies the list into a new array of the same size, in the same order. The array refers to
     * the same field objects but is independent of the list, so the constructor can clear the list
     * afterwards. An empty list gives an empty array. Indexed get on a LinkedList walks from an
     * end, which costs little on these short lists.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields)
    {
        IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fields.size()];
        for (int i = 0; i < fieldsTab.length; i++)
        {
            fieldsTab[i] = fields.get(i);
        }
        return fieldsTab;
    }

    /**
     * Same order-preserving copy for the section list, run once at the end of construction.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections)
    {
        IDocumentFormatSection[] sectionsTab = new IDocumentFormatSection[sections.size()];
        for (int i = 0; i < sectionsTab.length; i++)
        {
            sectionsTab[i] = sections.get(i);
        }
        return sectionsTab;
    }
    /**
     * The single instance; null until the first getInstance call.
     */
    private static TPrintFormatInvoice instance = null;

    /**
     * Builds the layout on the first call and returns that same object on every later call.
     */
    static public TPrintFormatInvoice getInstance()
    {
        if (instance == null)
        {
            instance = new TPrintFormatInvoice();
        }
        return instance;
    }

    /**
     * Returns the shared static array of the two copy names.
     */
    @Override
    public String[] getCopiesNames()
    {
        return copies;
    }

    /**
     * Returns the stored array itself, the same object on every call.
     */
    @Override
    public IDocumentFormatSection[] getSections()
    {
        return sectionsTab;
    }

    /**
     * 1950 is the right edge used by every full-width line and box in the layout.
     */
    @Override
    public int getWidth()
    {
        return 1950;
    }

    @Override
    public boolean getFitToPageWidth()
    {
        // Constant true; no setting changes it.
        return true;
    }

    @Override
    public int getFormatVersion()
    {
        // Constant 1; no setting changes it.
        return 1;
    }
}
