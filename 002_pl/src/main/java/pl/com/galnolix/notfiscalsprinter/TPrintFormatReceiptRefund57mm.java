/*
 * Builds, once, a fixed print layout 136 units wide made of ordered sections: a title with
 * document number, date and register rows, a framed seller block, two product tables with
 * identical geometry, a VAT-rate summary, totals and comment rows, two signature areas, a
 * page-count footer and a header for pages after the first. The private constructor creates every
 * section in turn. It reuses one field list and a y cursor whose positions are relative to the top
 * of the section being built, then stores the sections in an array in creation order. getInstance
 * creates the object on its first call and returns the same object afterwards. The interface
 * getters only return stored or constant values. Dynamic text fields are created with a name
 * instead of text, while static text, lines, boxes and page-number fields carry their content
 * here.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;

/**
 * Holds the finished layout. Nothing changes after the constructor returns, so every getter reads
 * either constants or the array built once.
 */
final class TPrintFormatReceiptRefund57mm implements IDocumentFormat {

    /**
     * Every x position and field width below is derived from this width or hard-coded to fit
     * inside it. For example, a value column starting at (136 * 3) / 5 + 2 = 83 with width 52 ends
     * at 135, one unit inside the paper edge.
     */
    private final static int PAPER_WIDTH = 136;
    /**
     * Returned as-is by getCopiesNames. It holds exactly one entry, a string of one space.
     */
    private final static String copies[] = {" "};

    /**
     * Set by the first getInstance call and reused by every later call.
     */
    private static TPrintFormatReceiptRefund57mm instance = null;

    /**
     * Sections in the order the constructor added them. Filled once at the end of the constructor
     * and handed out by getSections.
     */
    private final IDocumentFormatSection sectionsTab[];

    /**
     * Builds each section with the same cycle. Fields are appended with positions measured from
     * the section's top, and y advances by row heights. fieldsAsTab snapshots the list into an
     * array, which createSection receives together with the section height and type. The list is
     * then cleared for the next section. Leaving out a clear would carry that section's fields
     * into the next one. Adding sections in a different order changes the order of the final
     * array.
     */
    private TPrintFormatReceiptRefund57mm() {

        // Collects sections in creation order. It is converted to sectionsTab after the last
        // section is added.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();

        // Zmienne pomocnice
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

        //Czcionki podstawowe
        Font font6 = new Font("Tahoma", Font.PLAIN, 6);
        Font font6i = new Font("Tahoma", Font.ITALIC, 6);
        Font font6b = new Font("Tahoma", Font.BOLD, 6);

        Font font7 = new Font("Tahoma", Font.PLAIN, 7);
        Font font7b = new Font("Tahoma", Font.BOLD, 7);
        Font font7i = new Font("Tahoma", Font.ITALIC, 7);

        Font font8b = new Font("Tahoma", Font.BOLD, 8);
        Font fontTitle = new Font("Tahoma", Font.BOLD, 7);  // domyslna czcionka tytulu

        //Szerokosci wierszy
        int hFont6 = font6.getSize() + 2;
        int hFont6b = font6b.getSize() + 2;
        int hFont6i = font6i.getSize() + 2;

        // Each row height is the point size plus 2. That gives 8 for the 6-point fonts, 9 for the
        // 7-point fonts and the title font, and 10 for the 8-point bold font. Every vertical step
        // below uses these values.
        int hFont7 = font7.getSize() + 2;
        int hFont7b = font7b.getSize() + 2;
        int hFont7i = font7i.getSize() + 2;

        int hFont8b = font8b.getSize() + 2;

        int hFontTitle = fontTitle.getSize() + 2;

        // y is the vertical cursor inside the current section and restarts for each new one. Its
        // final value is usually passed as that section's height. x is the horizontal cursor for
        // fields placed side by side on one row.
        int y;
        int x;

        /**
         * *******************************************************************
         * ds_General ********************************************************
         * *******************************************************************
         */
        //Lista zmiennych, dynamicznych
        //<Varibale,DocFieldFactory>
        y = 0;
        // The title text is looked up in the message bundle by key and centered over the full
        // width. The document number goes on the next row, so the section is 2 × 9 = 18 high.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Protokol_korekty_paragonu"),
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                fontTitle, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFontTitle;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                fontTitle, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFontTitle;

        // The height passed is the cursor after both rows, so the section is exactly as tall as
        // its content.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                y, ESectionType.Basic));
        fields.clear();

        /**
         * *******************************************************************
         * ds_General ********************************************************
         * *******************************************************************
         */
        //Lista zmiennych, dynamicznych
        //<Varibale,DocFieldFactory>
        y = 0;
        // Each label and value pair shares one 9-high row. The label fills the left (136 * 3) / 5
        // = 81 units, right-justified so it ends at the column edge. The value starts 2 units
        // later at 83 and is (136 * 2) / 5 - 2 = 52 wide, ending at 135.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 3) / 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate",
                new Point((PAPER_WIDTH * 3) / 5 + 2, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 2) / 5 - 2, EDocFormatTextJustify.Right));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data sprzedaży:",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 3) / 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale",
                new Point((PAPER_WIDTH * 3) / 5 + 2, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 2) / 5 - 2, EDocFormatTextJustify.Right));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 3) / 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName",
                new Point((PAPER_WIDTH * 3) / 5 + 2, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 2) / 5 - 2, EDocFormatTextJustify.Right));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer systemowy:",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 3) / 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptDocNumber",
                new Point((PAPER_WIDTH * 3) / 5 + 2, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 2) / 5 - 2, EDocFormatTextJustify.Right));
        y += hFont7;
        // This label has nothing beside it. The cursor moves down first, and the number below it
        // gets its own full-width, right-justified row. That makes the section 6 × 9 = 54 high.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer paragonu:",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, (PAPER_WIDTH * 3) / 5, EDocFormatTextJustify.Right));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptFiscalNumber",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, PAPER_WIDTH, EDocFormatTextJustify.Right));
        y += hFont7;

        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                y, ESectionType.Basic));
        fields.clear();


        /**
         * *******************************************************************
         * ds_General ********************************************************
         * *******************************************************************
         */
        y = 0;
        // Top of the seller frame. A horizontal rule runs through the middle of a bold 7-point
        // row, at 9 / 2 = 4, and the caption is centered over it. The caption box starts at 43 and
        // is 50 wide, so its center is 68, the middle of the 136-wide paper. The spaces inside the
        // caption string pad the text on both sides of that center.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y + hFont7b / 2), new Point(PAPER_WIDTH, y + hFont7b / 2), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic(" sprzedawca ", new Point(43, y),
                EDocFieldAnchorType.atLeftTop, font7b, 50, EDocFormatTextJustify.Center));
        y += hFont7b;
        // The side walls start at the rule's height (4) rather than at 0. They run down to the
        // section bottom at 9, so the frame begins at the rule and continues into the walls of the
        // sections that follow.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, hFont7b / 2), new Point(0, y), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, hFont7b / 2), new Point(PAPER_WIDTH, y), 1));

        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                y, ESectionType.Basic));
        fields.clear();

        y = 0;
        // The shop name in bold 6-point, 2 units in from the left wall and 132 wide, so it stays 2
        // units clear of each wall. The section has its own side walls from 0 to 8, keeping the
        // frame unbroken, and its height is one bold row. Unlike the surrounding Basic sections,
        // it has its own name and the TableLine type.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
                new Point(2, y), EDocFieldAnchorType.atLeftTop, font6b, PAPER_WIDTH - 4, EDocFormatTextJustify.Left));
        y += hFont6b;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0),
                new Point(0, y), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0),
                new Point(PAPER_WIDTH, y), 1));

        sections.add(TDocumentFormatFactory.createSection("ds_ShopName", fieldsAsTab(fields),
                y, ESectionType.TableLine));
        fields.clear();

        y = 0;
        // Address block rows sit at y = 0, 8, 16 and 24: name, street, then postal code with city,
        // then the tax-number label with its value. Each text field starts 2 units in from the
        // left wall.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
                new Point(2, y), EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - 4, EDocFormatTextJustify.Left));
        y += hFont6;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopStreet",
                new Point(2, y), EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - 4, EDocFormatTextJustify.Left));
        y += hFont6;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode",
                new Point(2, y), EDocFieldAnchorType.atLeftTop, font6, 25, EDocFormatTextJustify.Left));
        // The city starts at x = 25 and is 136 - 25 - 2 = 109 wide. Like the other fields in the
        // frame, it ends 2 units short of the right wall.
        x = 25;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopCity",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - x - 2, EDocFormatTextJustify.Left));
        y += hFont6;
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:",
                new Point(2, y), EDocFieldAnchorType.atLeftTop, font6, 20, EDocFormatTextJustify.Left));
        // The value starts at 22, right after the 20-wide label that begins at 2. Its width is 136
        // - 22 - 2 = 112.
        x = 22;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - x - 2, EDocFormatTextJustify.Left));
        // The last step is 2 units shorter than a full row, which gives a section height of 24 + 6
        // = 30. The side walls run the whole 0 to 30, so the frame has no gap.
        y += hFont6 - 2;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0),
                new Point(0, y), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0),
                new Point(PAPER_WIDTH, y), 1));

        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                y, ESectionType.Basic));
        fields.clear();

        //Linia BDO
        y = 0;
        // The BDO row has a fixed 6-unit height, and its side walls run 0 to 6. The label is 65
        // wide from x = 2. The value starts at 67 and is 67 wide, ending at 134, 2 units inside
        // the right wall.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
                new Point(0, y + 6), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, y),
                new Point(PAPER_WIDTH, y + 6), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer rejestrowy BDO:",
                new Point(2, y), EDocFieldAnchorType.atLeftTop, font6, 65, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_bdo",
                new Point(67, y), EDocFieldAnchorType.atLeftTop, font6, 67, EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_Bdo", fieldsAsTab(fields),
                6, ESectionType.Basic));
        fields.clear();

        //Linia zamykajaca ramke sprzedawcy
        y = 0;
        // Closes the seller frame. Side walls 3 units long end at a full-width bottom rule at y =
        // 3. The section height is y + 1 = 4, so a rule of width 1 drawn at y = 3 falls inside the
        // section.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
                new Point(0, y + 3), 1));
        y += 3;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, y - 3),
                new Point(PAPER_WIDTH, y), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
                new Point(PAPER_WIDTH, y), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                y + 1, ESectionType.Basic));
        fields.clear();

        /**
         * *******************************************************************
         * ds_ProductTable ***************************************************
         * *******************************************************************
         */
        //Tytul
        y = 0;
        // Caption for the first product table, taken from the message bundle. It is a Basic
        // section one 7-point row (9) high, added just before that table's header section.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Zwracane_towary"),
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, PAPER_WIDTH, EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                hFont7, ESectionType.Basic));
        fields.clear();

        //Dlugosc pol w wierszu
        int cols[] = new int[]{
            0,
            11,
            85,
            120,
            PAPER_WIDTH
        };

        // cols gives the x boundaries for the first line of each item row: number, name, quantity
        // and unit at 0, 11, 85, 120 and 136. csCols gives the boundaries for the second line: 0,
        // 11, 36, 102, 120 and 136. Fields start 2 units past their left boundary and are 1 or 2
        // units narrower than their column.
        int csCols[] = new int[]{
            0,
            11,
            36,
            102,
            120,
            PAPER_WIDTH
        };

        // Four equal amount columns. Since (136 * 34) / 136 = 34, the boundaries are 0, 34, 68,
        // 102 and 136. Writing them as fractions of PAPER_WIDTH keeps them quarters of whatever
        // width that constant holds.
        int amountCols[] = new int[]{
            0,
            (PAPER_WIDTH * 34) / 136,
            (PAPER_WIDTH * 68) / 136,
            (PAPER_WIDTH * 102) / 136,
            PAPER_WIDTH
        };

        y = 0;
        // The header frame is 2 × 9 + 3 = 21 high. Vertical lines at 34, 68 and 102 run its full
        // height and split it into four cells. Each cell holds a two-row caption.
        fields.addLast(TDocumentFormatFactory.createBox(0, y, PAPER_WIDTH, 2 * hFont7 + 3, 1, EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[1], y), new Point(amountCols[1], y + 2 * hFont7 + 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[2], y), new Point(amountCols[2], y + 2 * hFont7 + 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[3], y), new Point(amountCols[3], y + 2 * hFont7 + 3), 1));

        // Caption text starts 2 past the cell's left line, at y = 2, with the second row 9 lower.
        // It is the cell width minus 3 wide (34 - 3 = 31), so it ends at 33, one unit before the
        // next divider. The last cell uses minus 4, giving width 30 and ending at 134, to stay
        // clear of the frame's right edge.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena",
                new Point(amountCols[0] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - amountCols[0] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(amountCols[0] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - amountCols[0] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(amountCols[1] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto",
                new Point(amountCols[1] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek",
                new Point(amountCols[2] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT",
                new Point(amountCols[2] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(amountCols[3] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[4] - amountCols[3] - 4, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(amountCols[3] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[4] - amountCols[3] - 4, EDocFormatTextJustify.Center));

        // The section height is 2 × 9 + 4 = 22, one more than the 21-high frame, so the frame's
        // bottom edge lies inside the section. Typed TableHeader.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                y + 2 * hFont7 + 4, ESectionType.TableHeader));
        fields.clear();

        //Wiersz
        x = 2;
        y = 0;
        // Item row with three text lines. On the first line x starts at 2 and grows by each
        // column's width, so fields begin at 2, 13, 87 and 122. Widths are the column width minus
        // 1, or minus 2 for the right-justified quantity. For example, the name gets 85 - 11 - 1 =
        // 73 and the quantity 120 - 85 - 2 = 33.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, cols[1] - 1, EDocFormatTextJustify.Left));
        x += cols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, cols[2] - cols[1] - 1, EDocFormatTextJustify.Left));
        x += cols[2] - cols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, cols[3] - cols[2] - 2, EDocFormatTextJustify.Right));
        x += cols[3] - cols[2];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, cols[4] - cols[3] - 1, EDocFormatTextJustify.Left));

        // The second line applies the same "2 plus boundary" scheme to csCols. The label goes at
        // 13 (24 wide), the code at 38 (65 wide), the second label at 104 (17 wide) and the rate
        // at 122 (15 wide). The cell under the item number stays empty.
        y += hFont7;
        x = 2;
        x += csCols[1];
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU:",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, csCols[2] - csCols[1] - 1, EDocFormatTextJustify.Left));
        x += csCols[2] - csCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, csCols[3] - csCols[2] - 1, EDocFormatTextJustify.Left));
        x += csCols[3] - csCols[2];
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT:",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, csCols[4] - csCols[3] - 1, EDocFormatTextJustify.Left));
        x += csCols[4] - csCols[3];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, csCols[5] - csCols[4] - 1, EDocFormatTextJustify.Left));

        // The third line places four right-justified amounts at x = 2, 36, 70 and 104, each 31
        // wide. Those are the same cells the header captions sit in, so the figures line up under
        // their captions. Only the last amount is bold.
        y += hFont7;
        x = 2;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[2] - amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Right));
        x += amountCols[3] - amountCols[2];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7b, amountCols[4] - amountCols[3] - 3, EDocFormatTextJustify.Right));

        // A full-width separator rule follows the third line at y = 27. Adding 1 for the rule's
        // width makes each item row 28 high.
        x = 0;
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(x, y), new Point(PAPER_WIDTH, y), 1));
        y += 1;

        // A TableLine section whose dynamic names all use the if_ prefix. The header and footer
        // sections of this table use none of those names.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                y, ESectionType.TableLine));
        fields.clear();

        //Suma
        x = 2;
        // The totals start 3 below the table. They use the same x positions and widths as the item
        // row's amount line, so each sum sits under its column. The height is 3 + 9 + 8 = 20,
        // which leaves 8 units below the text.
        y = 3;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7b, amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[2] - amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Right));
        x += amountCols[3] - amountCols[2];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7b, amountCols[4] - amountCols[3] - 3, EDocFormatTextJustify.Right));
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                y + hFont7b + 8, ESectionType.TableFooter));
        fields.clear();

        /**
         * *******************************************************************
         * ds_ProductTable2 **************************************************
         * *******************************************************************
         */
        //Tytul
        y = 0;
        // The second product table has the same geometry as the first. It differs only in its
        // caption key, its section name and its if2_ and uf2_ field names, so its rows and sums
        // are named separately from the first table's.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Nowe_towary"),
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, PAPER_WIDTH, EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2", fieldsAsTab(fields),
                hFont7, ESectionType.Basic));
        fields.clear();

        //Header
        y = 0;
        fields.addLast(TDocumentFormatFactory.createBox(0, y, PAPER_WIDTH, 2 * hFont7 + 3, 1, EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[1], y), new Point(amountCols[1], y + 2 * hFont7 + 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[2], y), new Point(amountCols[2], y + 2 * hFont7 + 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[3], y), new Point(amountCols[3], y + 2 * hFont7 + 3), 1));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena",
                new Point(amountCols[0] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - amountCols[0] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(amountCols[0] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - amountCols[0] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(amountCols[1] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto",
                new Point(amountCols[1] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek",
                new Point(amountCols[2] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT",
                new Point(amountCols[2] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(amountCols[3] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[4] - amountCols[3] - 4, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(amountCols[3] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[4] - amountCols[3] - 4, EDocFormatTextJustify.Center));

        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2", fieldsAsTab(fields),
                y + 2 * hFont7 + 4, ESectionType.TableHeader));
        fields.clear();

        //Wiersz
        x = 2;
        y = 0;
        // Same three-line item layout and 28-unit height as the first table, with if2_ names in
        // place of if_.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineLp",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, cols[1] - 1, EDocFormatTextJustify.Left));
        x += cols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineProductName",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, cols[2] - cols[1] - 1, EDocFormatTextJustify.Left));
        x += cols[2] - cols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineQuantity",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, cols[3] - cols[2] - 2, EDocFormatTextJustify.Right));
        x += cols[3] - cols[2];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineUnitName",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, cols[4] - cols[3] - 1, EDocFormatTextJustify.Left));

        y += hFont7;
        x = 2;
        x += csCols[1];
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU:",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, csCols[2] - csCols[1] - 1, EDocFormatTextJustify.Left));
        x += csCols[2] - csCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LinePkwiu",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, csCols[3] - csCols[2] - 1, EDocFormatTextJustify.Left));
        x += csCols[3] - csCols[2];
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT:",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, csCols[4] - csCols[3] - 1, EDocFormatTextJustify.Left));
        x += csCols[4] - csCols[3];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineVatRate",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, csCols[5] - csCols[4] - 1, EDocFormatTextJustify.Left));

        y += hFont7;
        x = 2;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LinePriceBrt",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountNet",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[2] - amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountVat",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Right));
        x += amountCols[3] - amountCols[2];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountBrt",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7b, amountCols[4] - amountCols[3] - 3, EDocFormatTextJustify.Right));

        x = 0;
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(x, y), new Point(PAPER_WIDTH, y), 1));
        y += 1;

        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2", fieldsAsTab(fields),
                y, ESectionType.TableLine));
        fields.clear();

        //Suma
        x = 2;
        // Same totals layout and 20-unit height as the first table's footer, with uf2_ names.
        y = 3;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7b, amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesNet",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[2] - amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesVat",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Right));
        x += amountCols[3] - amountCols[2];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesBrt",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7b, amountCols[4] - amountCols[3] - 3, EDocFormatTextJustify.Right));
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2", fieldsAsTab(fields),
                y + hFont7b + 8, ESectionType.TableFooter));
        fields.clear();

        /**
         * *******************************************************************
         * ds_VatTable ******************************************************
         * *******************************************************************
         */
        //header
        y = 0;
        // The VAT summary header uses the same 21-high frame. The divider at 34 runs the full
        // height. The dividers at 68 and 102 start at (2 × 9) / 2 + 1 = 10, so the top row has one
        // wide cell across three columns for a single caption, and the bottom row has three cells.
        fields.addLast(TDocumentFormatFactory.createBox(0, y, PAPER_WIDTH, 2 * hFont7 + 3, 1, EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[1], y), new Point(amountCols[1], y + 2 * hFont7 + 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[2], y + (2 * hFont7) / 2 + 1), new Point(amountCols[2], y + 2 * hFont7 + 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(amountCols[3], y + (2 * hFont7) / 2 + 1), new Point(amountCols[3], y + 2 * hFont7 + 3), 1));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka",
                new Point(amountCols[0] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - amountCols[0] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT",
                new Point(amountCols[0] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - amountCols[0] - 3, EDocFormatTextJustify.Center));
        // The wide caption spans from 36 across three columns and is 136 - 34 - 4 = 98 wide,
        // centered over the three lower cells.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Kwoty w stawkach",
                new Point(amountCols[1] + 2, y + 2), EDocFieldAnchorType.atLeftTop, font7, amountCols[4] - amountCols[1] - 4, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto",
                new Point(amountCols[1] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("podatek",
                new Point(amountCols[2] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(amountCols[3] + 2, y + 2 + hFont7), EDocFieldAnchorType.atLeftTop, font7, amountCols[4] - amountCols[3] - 4, EDocFormatTextJustify.Center));

        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields),
                y + 2 * hFont7 + 4, ESectionType.TableHeader));
        fields.clear();

        x = 2;
        y = 0;
        // One row per VAT rate: four right-justified values at 2, 36, 70 and 104, each 31 wide.
        // There is no separator rule, so each row is exactly one 7-point line (9) high.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[2] - amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Right));
        x += amountCols[3] - amountCols[2];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[4] - amountCols[3] - 3, EDocFormatTextJustify.Right));
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields),
                y + hFont7, ESectionType.TableLine));
        fields.clear();

        // The footer has a full-width rule at y = 3 and the sums 3 below it at y = 6. Its height
        // is 6 + 9 = 15. The Razem: label here uses the regular font, while the product-table
        // footers use bold.
        x = 2;
        y = 3;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(PAPER_WIDTH, y), 1));
        y += 3;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[2] - amountCols[1] - 3, EDocFormatTextJustify.Right));
        x += amountCols[2] - amountCols[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[3] - amountCols[2] - 3, EDocFormatTextJustify.Right));
        x += amountCols[3] - amountCols[2];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font7, amountCols[4] - amountCols[3] - 3, EDocFormatTextJustify.Right));
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields),
                y + hFont7, ESectionType.TableFooter));
        fields.clear();

        /**
         * *******************************************************************
         * ds_General ********************************************************
         * *******************************************************************
         */
        //Lista zmiennych, dynamicznych
        //<Varibale,DocFieldFactory>
        y = 6;
        // The totals block starts 6 units down. Each two-part row puts a caption in the left 78
        // units and a value in the next 56 (78 to 134), both right-justified. Both parts of these
        // rows are dynamic names, so the captions also come from outside this class.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, 78, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue",
                new Point(78, y), EDocFieldAnchorType.atLeftTop,
                font7, 56, EDocFormatTextJustify.Right));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocToPayTotalName",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, 78, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal",
                new Point(78, y), EDocFieldAnchorType.atLeftTop,
                font7, 56, EDocFormatTextJustify.Right));
        y += hFont7;


        // A full-width, right-justified line in the smaller 6-point font. The step after it is
        // therefore 8 instead of 9.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font6, PAPER_WIDTH, EDocFormatTextJustify.Right));
        y += hFont6;

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocTaxName",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, 78, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocTaxValue",
                new Point(78, y), EDocFieldAnchorType.atLeftTop,
                font7, 56, EDocFormatTextJustify.Right));
        y += hFont7;

        // Static captions come from the message bundle and sit right-justified in the left 78
        // units of their own row. The dynamic text below each caption takes the full width on the
        // next row.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Komentarz"),
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, 78, EDocFormatTextJustify.Right));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueComment",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, PAPER_WIDTH, EDocFormatTextJustify.Right));
        y += hFont7;

        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Interpretacja"),
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, 78, EDocFormatTextJustify.Right));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocInterpretation",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font7, PAPER_WIDTH, EDocFormatTextJustify.Right));
        y += hFont7;

        // The section height is the cursor after the last row. With the 6-unit start, the block is
        // 6 + 9 + 9 + 8 + 9 + 9 + 9 + 9 + 9 = 77 high.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                y, ESectionType.Basic));
        fields.clear();

        /**
         * *******************************************************************
         * ds_Comment **********************************************************
         * *******************************************************************
         */
        //Lista zmiennych, dynamicznych
        //<Varibale,DocFieldFactory>
        y = 0;
        // A single left-justified 6-point line across the full width. The section is
        // TableLine-typed and 8 high.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Comment",
                new Point(0, y), EDocFieldAnchorType.atLeftTop,
                font6, PAPER_WIDTH, EDocFormatTextJustify.Left));
        y += hFont6;
        sections.add(TDocumentFormatFactory.createSection("ds_Comment", fieldsAsTab(fields),
                y, ESectionType.TableLine));
        fields.clear();

        /**
         * *******************************************************************
         * ds_General ********************************************************
         * *******************************************************************
         */
        //Lista zmiennych, dynamicznych
        //<Varibale,DocFieldFactory>
        y = hFont6 + 9;
        // The signature area starts 8 + 9 = 17 down. Each signer gets a bold caption, a name in
        // italics, 20 units of blank space, a dotted line, then one or two caption lines. The step
        // after each bold caption uses the 8-point row height (10), not the 7-point one.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7b, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFont8b;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7i, PAPER_WIDTH, EDocFormatTextJustify.Center));
        // Traced for the first signer: caption at 17, name at 27, dotted line at 27 + 9 + 20 = 56,
        // caption lines at 65 and 74. The block then ends at 83, and 6 more gives 89 for the next
        // signer.
        y += hFont7i + 20;
        fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("(pieczątka i podpis osoby",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFont7;
        y += 6;

        // The caption is read from the message bundle by key, and a colon is appended here in
        // code.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Nabywca") + ":",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7b, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFont8b;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7i, PAPER_WIDTH, EDocFormatTextJustify.Center));
        // The second signer has the same 20-unit gap before the dotted line, followed by a single
        // caption line from the message bundle instead of two static lines.
        y += hFont7i + 20;
        fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .",
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFont7;
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Podpis_nabywcy"),
                new Point(0, y), EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        y += hFont7;
        y += 6;

        // The last row holds the printout label in the left 85 units and the page-count label
        // right-justified in the next 34, ending at 119. The total page count follows at 119, (136
        // / 4) / 2 = 17 wide, ending at the paper edge.
        x = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk z programu PC-POS 7",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font6i, 85, EDocFormatTextJustify.Left));
        x += 85;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stron: ",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font6i, 34, EDocFormatTextJustify.Right));
        x += 34;
        fields.addLast(TDocumentFormatFactory.createPageCount(new Point(x, y),
                EDocFieldAnchorType.atLeftTop, font6i, (PAPER_WIDTH / 4) / 2, EDocFormatTextJustify.Left));

        // The height is the cursor plus one italic 6-point row, so the section ends right below
        // the footer line.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                y + hFont6i, ESectionType.Basic));
        fields.clear();

        /**
         * ***************************
         * Nagłówek kolejnych stron
         * ***************************
         */
        y = 0;

        // Header for the pages after the first. The page label starts at (136 * 3) / 4 = 102 and
        // is right-justified in 17 units, ending at 119. The current page number fills the 17
        // units after it, from 119 to 136.
        x = 0;
        x += (PAPER_WIDTH * 3) / 4;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Str. ",
                new Point(x, y), EDocFieldAnchorType.atLeftTop, font6i, (PAPER_WIDTH / 4) / 2, EDocFormatTextJustify.Right));
        x += (PAPER_WIDTH / 4) / 2;
        fields.addLast(TDocumentFormatFactory.createPageNo(new Point(x, y),
                EDocFieldAnchorType.atLeftTop, font6i, (PAPER_WIDTH / 4) / 2, EDocFormatTextJustify.Left));

        // Typed NotFirstPageHeader, one italic 6-point row (8) high. It is the last section added,
        // so it is the last entry in the array.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                y + hFont6i, ESectionType.NotFirstPageHeader));
        fields.clear();

        //Zapisz
        sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * Copies the list into a new array of the same size, in list order. An empty list gives a
     * zero-length array. Because the array is separate from the list, the constructor's
     * fields.clear() after each createSection call leaves the fields already in that array
     * untouched. Each get(f) on a LinkedList walks from one end of the list.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        IDocumentFormatFieldBase[] tab = new IDocumentFormatFieldBase[fields.size()];
        for (int f = 0; f < tab.length; f++) {
            tab[f] = fields.get(f);
        }
        return tab;
    }

    /**
     * Creates the layout on the first call and returns the same object on every call after that.
     * The constructor runs only once, so text read from the message bundle is fixed at its value
     * during that first call.
     */
    public static TPrintFormatReceiptRefund57mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatReceiptRefund57mm();
        }
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        return PAPER_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        return false;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }
}
