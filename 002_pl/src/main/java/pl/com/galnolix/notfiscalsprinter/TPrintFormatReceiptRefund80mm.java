/*
 * Builds a fixed print layout, 200 units wide, as an ordered array of sections from
 * TDocumentFormatFactory: a title, document details, a framed seller box, two goods tables, a VAT
 * summary, totals, signature blocks and a page header for later pages. The private constructor
 * builds one section at a time. It adds static texts, dynamic fields named uf_, if_ or if2_, lines
 * and boxes to one reused list, copies that list into an array with fieldsAsTab, wraps the array
 * in a section with a name, height and type, and clears the list for the next section. A running y
 * offset is reset for most sections and advanced by row heights taken from font sizes. getInstance
 * creates the single instance on first use, and the interface getters return the stored array, the
 * width and the copy names.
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
 * Format wydruku protokolu korekty paragonu dla papieru 80mm
 */
final class TPrintFormatReceiptRefund80mm implements IDocumentFormat {

    /**
     * Width in the layout's own units. Every full-width field and every right-hand border line is
     * placed from this value, and getWidth reports it. The table column constants further down are
     * hard-coded to end at 200, so changing this value alone leaves the goods and VAT tables at
     * the old width.
     */
    private static final int PAPER_WIDTH = 200;
    /**
     * Copy names returned by getCopiesNames: a single entry holding one space, so the format
     * describes exactly one copy. The same array object is handed out on every call.
     */
    private static final String[] copies = {" "};

    /**
     * Singleton slot. It stays null until the first getInstance call builds the layout.
     */
    private static TPrintFormatReceiptRefund80mm instance = null;
    /**
     * Sections in the order the constructor added them, which is the order getSections returns.
     * Assigned once, as the constructor's last step.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Copies the working list into a new array of the same length and order. The constructor
     * reuses one list and clears it after each section, so each section has to receive this copy
     * rather than the list itself, or clearing would empty it. An empty list gives a zero-length
     * array.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> list) {
        IDocumentFormatFieldBase[] result = new IDocumentFormatFieldBase[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Private, so only getInstance creates an instance. All coordinates a section uses are
     * relative to that section's own top-left corner. That is why most sections start again from
     * tempY 0, and why the final tempY, sometimes plus one row, is passed to createSection as the
     * section height.
     */
    private TPrintFormatReceiptRefund80mm() {
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

        // Font objects are built once and shared by many fields. Apart from drawing, only their
        // getSize values matter here, because they drive the row heights computed just below.
        Font font6_plain = new Font("Tahoma", Font.PLAIN, 6);
        Font font6_italic = new Font("Tahoma", Font.ITALIC, 6);
        Font font6_bold = new Font("Tahoma", Font.BOLD, 6);

        Font font7_plain = new Font("Tahoma", Font.PLAIN, 7);
        Font font7_italic = new Font("Tahoma", Font.ITALIC, 7);
        Font font7_bold = new Font("Tahoma", Font.BOLD, 7);

        Font font8_bold = new Font("Tahoma", Font.BOLD, 8);
        Font font7_title = new Font("Tahoma", Font.BOLD, 7);

        int tempY = 0;
        // Row height for a font is its point size plus a 2-unit gap. Bold, italic and plain fonts
        // of one size share a size, so each group of three holds equal values: 8 for size 6 and 9
        // for size 7.
        int font6_HEIGHT_PLAIN = font6_plain.getSize() + 2;
        int font6_HEIGHT_BOLD = font6_bold.getSize() + 2;
        int font6_HEIGHT_ITALIC = font6_italic.getSize() + 2;

        int font7_HEIGHT_PLAIN = font7_plain.getSize() + 2;
        int font7_HEIGHT_BOLD = font7_bold.getSize() + 2;
        int font7_HEIGHT_ITALIC = font7_italic.getSize() + 2;

        // The size-8 bold font is used only for this height, 10. The code uses it to step past the
        // bold signature captions, which are drawn at size 7. The title height equals the size-7
        // height, 9.
        int font8_HEIGHT_BOLD = font8_bold.getSize() + 2;
        int font7_HEIGHT_TITLE = font7_title.getSize() + 2;

        // -------------------- Sekcja tytuly --------------------
        tempY = 0;
        // The title text comes from the Messages lookup and is centred across the full 200 width
        // at y 0.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Protokol_korekty_paragonu"), new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_title, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The document number goes on the second row at y 9. The section height passed below is 9
        // + 9 = 18, so both rows fit.
        tempY += font7_HEIGHT_TITLE;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_title, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Each createSection call takes a section name, the field array, a height and a type.
        // Names repeat: many separate blocks are all called ds_General, while table parts share
        // their own table name.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(fields),
                tempY + font7_HEIGHT_TITLE,
                IDocumentFormatSection.ESectionType.Basic));
        // Without this clear, the next block's fields would follow these in the list and would
        // also end up in the next section's array.
        fields.clear();

        // -------------------- Informacje o dokumentach --------------------
        int fieldRightX = 0;

        // Label and value rows. Labels take (int)(200 * 0.6) = 120 units and are right-justified.
        // Each value starts 2 units later, at x 122, and is 200 - 122 = 78 wide. Rows step by 9,
        // so labels sit at y 0, 9, 18, 27 and 36.
        tempY = 0;
        // labels
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(fieldRightX, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, (int) (PAPER_WIDTH * 0.6), IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // values
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(fieldRightX + ((int) (PAPER_WIDTH * 0.6) + 2), tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH - ((int) (PAPER_WIDTH * 0.6) + 2), IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Second row at y 9. The pattern repeats without change, so a new detail row needs only a
        // label, a value and one more tempY step.
        tempY += font7_HEIGHT_PLAIN;
        // labels
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data sprzedaży:", new Point(fieldRightX, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, (int) (PAPER_WIDTH * 0.6), IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // values
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale", new Point(fieldRightX + ((int) (PAPER_WIDTH * 0.6) + 2), tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH - ((int) (PAPER_WIDTH * 0.6) + 2), IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        tempY += font7_HEIGHT_PLAIN;
        // labels
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(fieldRightX, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, (int) (PAPER_WIDTH * 0.6), IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // values
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(fieldRightX + ((int) (PAPER_WIDTH * 0.6) + 2), tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH - ((int) (PAPER_WIDTH * 0.6) + 2), IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        tempY += font7_HEIGHT_PLAIN;
        // labels
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer systemowy:", new Point(fieldRightX, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, (int) (PAPER_WIDTH * 0.6), IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // values
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptDocNumber", new Point(fieldRightX + ((int) (PAPER_WIDTH * 0.6) + 2), tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH - ((int) (PAPER_WIDTH * 0.6) + 2), IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // This fifth label has no value beside it. Its value goes on the next row, at y 45, and
        // gets the full 200 width instead of 78, so a long value is not squeezed into the narrow
        // column.
        tempY += font7_HEIGHT_PLAIN;
        // labels
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer paragonu:", new Point(fieldRightX, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, (int) (PAPER_WIDTH * 0.6), IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // values (w osobnej linii, na cala szerokosc)

        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptFiscalNumber", new Point(fieldRightX, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Height 45 + 9 = 54 covers the value row that sits below the last label.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(fields),
                tempY + font7_HEIGHT_PLAIN,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // -----------------------------------------------------------------------------------
        // -------------------- Sekcja sprzedawcy [ds_General] --------------------
        int X_START = 0;
        // Opens a framed box. A top rule sits at half a bold row height, 9 / 2 = 4 with integer
        // division, and a caption is centred on it. Side rules then run down to the section's
        // bottom edge, and the next sections continue them.
        tempY = 0;

        // linia gorna sprzedawcy
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + 0, tempY + font7_HEIGHT_BOLD / 2), new Point(X_START + PAPER_WIDTH, tempY + font7_HEIGHT_BOLD / 2), 1));
        // tytul SPRZEDAWCA
        int TITLE_WIDTH = 50;
        // The caption field is 50 wide and starts at 100 - 25 = 75, which centres it. The text is
        // padded with a space on each side.
        fields.addLast(TDocumentFormatFactory.createTextStatic(" sprzedawca ", new Point(X_START + PAPER_WIDTH / 2 - TITLE_WIDTH / 2, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, TITLE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // After this step tempY is 9. The side rules below end at this depth, and it is also the
        // section height.
        tempY += font7_HEIGHT_BOLD;

        // linia lewa sprzedawcy
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + 0, font7_HEIGHT_BOLD / 2), new Point(X_START + 0, tempY), 1));
        // linia prawa sprzedawcy
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + PAPER_WIDTH, font7_HEIGHT_BOLD / 2), new Point(X_START + PAPER_WIDTH, tempY), 1));

        // The height, 9, matches where the side rules end, so the next section's side rules
        // starting at its own y 0 join up with no gap.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // -------------------- Sekcja nazwy sprzedawcy [ds_ShopName] --------------------
        X_START = 0;
        // Shop name row inside the frame, inset 2 units from each border: x 2, width 196. Its
        // height is one size-6 bold row, 8.
        tempY = 0;

        // nazwa sprzedawcy
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(X_START + 2, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_bold, PAPER_WIDTH - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // tempY is now 8. Both the side rules and the section height use it.
        tempY += font6_HEIGHT_BOLD;

        // linia lewa sprzedawcy
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + 0, 0), new Point(X_START + 0, tempY), 1));
        // linia prawa sprzedawcy
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + PAPER_WIDTH, 0), new Point(X_START + PAPER_WIDTH, tempY), 1));

        // Typed TableLine under the name ds_ShopName, like the goods rows below, while the
        // sections around it are Basic. It draws its own side rules from 0 to 8, so the frame
        // stays closed however this section is laid out.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ShopName",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // -------------------- Sekcja adresu sprzedawcy [ds_General] --------------------
        X_START = 0;
        tempY = 0;
        // X_TEMP holds the running x for rows with two fields side by side. It is reset to X_START
        // before each such row.
        int X_TEMP = X_START;

        // nazwa placowki
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(X_START + 2, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, PAPER_WIDTH - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        tempY += font6_HEIGHT_PLAIN;
        // ulica
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopStreet", new Point(X_START + 2, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, PAPER_WIDTH - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        tempY += font6_HEIGHT_PLAIN;

        // kod pocztowy
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode", new Point(X_TEMP + 2, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, 25, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        X_TEMP += 25;
        // miasto
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopCity", new Point(X_TEMP, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, PAPER_WIDTH - X_TEMP - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        tempY += font6_HEIGHT_PLAIN;

        // Reset so the tax-number row measures its offsets from the frame edge again, not from the
        // city column.
        X_TEMP = X_START;
        // NIP label
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(X_START + 2, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, 20, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        X_TEMP += 22;
        // NIP value
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(X_TEMP, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, PAPER_WIDTH - X_TEMP - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        tempY += font6_HEIGHT_PLAIN;

        // Linia lewa
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + 0, 0), new Point(X_START + 0, tempY), 1));
        // Linia prawa
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + PAPER_WIDTH, 0), new Point(X_START + PAPER_WIDTH, tempY), 1));

        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // -----------------------------------------------------------------------------------
        // -------------------- Sekcja [ds_Bdo] --------------------
        X_START = 0;
        // This row has a fixed height of 6 instead of a font row height. Its side rules are drawn
        // from 0 to 6 to match.
        tempY = 0;

        // linia pionowa lewa
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + 0, 0), new Point(X_START + 0, 6), 1));
        // linia pionowa prawa
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_START + PAPER_WIDTH, 0), new Point(X_START + PAPER_WIDTH, 6), 1));
        // From here X_START is the running x for the label and value, not the frame origin. The
        // label is at x 2 and 65 wide. The value is at 2 + 65 = 67 and 200 - 67 - 2 = 131 wide.
        X_START = 2;

        // Bdo label
        int FIELDLABEL_WIDTH = 65;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer rejestrowy BDO:", new Point(X_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, FIELDLABEL_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        X_START += FIELDLABEL_WIDTH;
        // Bdo value
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_bdo", new Point(X_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, PAPER_WIDTH - X_START - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The height stays at 6 even though the size-6 text row is 8 high. The next section starts
        // directly below it.
        tempY += 6;
        sections.add(
                TDocumentFormatFactory.createSection("ds_Bdo",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // -------------------- Linia pozioma --------------------
        tempY = 0;
        // Closes the frame. Short side ticks run from 0 to 3, and a bottom rule lies at y 3.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, tempY), new Point(0, tempY + 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, tempY), new Point(PAPER_WIDTH, tempY + 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, tempY + 3), new Point(PAPER_WIDTH, tempY + 3), 1));

        // The height 0 + 1 + 3 = 4 puts the bottom rule at y 3 inside the section.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(fields),
                tempY + 1 + 3,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();


        // -------------------- Naglowek tablicy towarow --------------------
        tempY = 0;
        // Caption above the first goods table, taken from Messages, in one plain row 9 high. The
        // section is Basic but shares the name ds_ProductTable with the header, line and footer
        // that follow.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Zwracane_towary"), new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ProductTable",
                fieldsAsTab(fields),
                font7_HEIGHT_PLAIN,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // -------------------- Tablica towarow --------------------
        final int X_LP_START = 0;
        final int X_LP_END = 16;
        final int X_LINE_NAME_START = 16;
        final int X_LINE_NAME_END = 125;
        final int X_LINE_QUANTITY_START = 125;
        final int X_LINE_QUANTITY_END = 180;
        final int X_LINE_UNIT_START = 180;
        final int X_LINE_UNIT_END = 200;

        final int X_PKWIU_LABEL_START = 16;
        final int X_PKWIU_LABEL_END = 52;
        final int X_PKWIU_VALUE_START = 52;
        final int X_PKWIU_VALUE_END = 150;
        final int X_VAT_LABEL_START = 150;
        final int X_VAT_LABEL_END = 180;
        final int X_VAT_VALUE_START = 180;
        final int X_VAT_VALUE_END = 200;

        final int X_PRICE_BRT_START = 0;
        final int X_PRICE_BRT_END = 50;
        final int X_AMOUNT_NET_START = 50;
        final int X_AMOUNT_NET_END = 100;
        final int X_AMOUNT_VAT_START = 100;
        final int X_AMOUNT_VAT_END = 150;
        final int X_AMOUNT_BRT_START = 150;
        final int X_AMOUNT_BRT_END = 200;

        // boksy naglowkowe tablicy
        int HEADER_BOX_HEIGHT = 2 * font7_HEIGHT_PLAIN + 3;
        // The header box height is two plain rows plus 3: 2 * 9 + 3 = 21. A full-width box
        // outlines it, and vertical rules at x 50, 100 and 150 split it into the four money
        // columns.
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, PAPER_WIDTH, HEADER_BOX_HEIGHT, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // Linia rozdzialu X_AMOUNT_NET_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_NET_START, 0), new Point(X_AMOUNT_NET_START, HEADER_BOX_HEIGHT), 1));
        // Linia rozdzialu X_AMOUNT_VAT_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_VAT_START, 0), new Point(X_AMOUNT_VAT_START, HEADER_BOX_HEIGHT), 1));
        // Linia rozdzialu X_AMOUNT_BRT_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_BRT_START, 0), new Point(X_AMOUNT_BRT_START, HEADER_BOX_HEIGHT), 1));

        // Each column caption has two rows, at y 2 and y 2 + 9 = 11, inset 2 units from the column
        // edge. Widths are the column width minus 3, which is 47.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(X_PRICE_BRT_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - X_PRICE_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(X_PRICE_BRT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - X_PRICE_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(X_AMOUNT_NET_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(X_AMOUNT_NET_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek", new Point(X_AMOUNT_VAT_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT", new Point(X_AMOUNT_VAT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The last column subtracts 4 instead of 3, giving 46, which keeps its centred text clear
        // of the right border at 200.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(X_AMOUNT_BRT_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(X_AMOUNT_BRT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The header section is 2 * 9 + 4 = 22 high, one unit taller than the 21-unit box, so the
        // box's bottom edge falls inside it.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ProductTable",
                fieldsAsTab(fields),
                2 * font7_HEIGHT_PLAIN + 4,
                IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        // pola pozycji towaru
        tempY = 0;
        // Each goods line has three rows, with fields shifted right by X_LINE_START = 2. Row one:
        // number at x 2, width 15; name at 18, width 108; quantity right-justified at 127, width
        // 53; unit at 182, width 19.
        int X_LINE_START = 2;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(X_LINE_START + X_LP_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_LP_END - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(X_LINE_START + X_LINE_NAME_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_LINE_NAME_END - X_LINE_NAME_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(X_LINE_START + X_LINE_QUANTITY_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_LINE_QUANTITY_END - X_LINE_QUANTITY_START - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName", new Point(X_LINE_START + X_LINE_UNIT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_LINE_UNIT_END - X_LINE_UNIT_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Row two, at y 9, puts static code and rate labels beside their values. For example, the
        // code value starts at 2 + 52 = 54 and is 150 - 52 - 1 = 97 wide.
        tempY += font7_HEIGHT_PLAIN;
        X_LINE_START = 2;
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU:", new Point(X_LINE_START + X_PKWIU_LABEL_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PKWIU_LABEL_END - X_PKWIU_LABEL_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu", new Point(X_LINE_START + X_PKWIU_VALUE_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PKWIU_VALUE_END - X_PKWIU_VALUE_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT:", new Point(X_LINE_START + X_VAT_LABEL_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_VAT_LABEL_END - X_VAT_LABEL_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate", new Point(X_LINE_START + X_VAT_VALUE_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_VAT_VALUE_END - X_VAT_VALUE_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        tempY += font7_HEIGHT_PLAIN;
        X_LINE_START = 2;
        // Row three, at y 18, puts the money values under the header's four columns, each 47 wide
        // and right-justified. The first width is X_PRICE_BRT_END - 3 and does not subtract the
        // start; it comes to 47 only because that column starts at 0.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(X_LINE_START + X_PRICE_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet", new Point(X_LINE_START + X_AMOUNT_NET_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat", new Point(X_LINE_START + X_AMOUNT_VAT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Only the gross amount is bold, matching the bold gross total in the footer.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(X_LINE_START + X_AMOUNT_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The full-width separator rule lies at y 27. tempY then goes up by 1, so the section
        // height of 28 contains the rule.
        X_LINE_START = 0;
        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_LINE_START, tempY), new Point(X_LINE_START + PAPER_WIDTH, tempY), 1));

        tempY += 1;

        // One TableLine section holds all three rows and the separator of a single goods line,
        // under the table name ds_ProductTable.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ProductTable",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // stopka tablicy towarow
        tempY = 3;
        X_LINE_START = 2;
        // label RAZEM
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(X_LINE_START + X_PRICE_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, X_PRICE_BRT_END - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // sumy netto/vat/brutto
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", new Point(X_LINE_START + X_AMOUNT_NET_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", new Point(X_LINE_START + X_AMOUNT_VAT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(X_LINE_START + X_AMOUNT_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Height 3 + 9 + 8 = 20. The extra 8 units below the sums space out whatever section
        // follows.
        tempY += font7_HEIGHT_BOLD + 8;

        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ProductTable",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        // -------------------- Naglowek tablicy nowych towarow --------------------
        tempY = 0;
        // The second goods table repeats the first table's layout under the name ds_ProductTable2.
        // Its caption comes from a different Messages key, and its dynamic fields differ from the
        // first table's only in their if2_ and uf2_ prefixes.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Nowe_towary"), new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ProductTable2",
                fieldsAsTab(fields),
                font7_HEIGHT_PLAIN,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // -------------------- Tablica nowych towarow --------------------
        // boksy naglowkowe tablicy
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, PAPER_WIDTH, HEADER_BOX_HEIGHT, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // Linia rozdzialu X_AMOUNT_NET_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_NET_START, 0), new Point(X_AMOUNT_NET_START, HEADER_BOX_HEIGHT), 1));
        // Linia rozdzialu X_AMOUNT_VAT_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_VAT_START, 0), new Point(X_AMOUNT_VAT_START, HEADER_BOX_HEIGHT), 1));
        // Linia rozdzialu X_AMOUNT_BRT_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_BRT_START, 0), new Point(X_AMOUNT_BRT_START, HEADER_BOX_HEIGHT), 1));

        // The header captions match the first table's exactly, and HEADER_BOX_HEIGHT is reused, so
        // both headers are 21 high inside 22-unit sections.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(X_PRICE_BRT_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - X_PRICE_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(X_PRICE_BRT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - X_PRICE_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(X_AMOUNT_NET_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(X_AMOUNT_NET_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek", new Point(X_AMOUNT_VAT_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT", new Point(X_AMOUNT_VAT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(X_AMOUNT_BRT_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(X_AMOUNT_BRT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The height repeats the first header's formula rather than deriving it from
        // HEADER_BOX_HEIGHT. If the box height changes, both expressions have to be updated by
        // hand.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ProductTable2",
                fieldsAsTab(fields),
                2 * font7_HEIGHT_PLAIN + 4,
                IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        // pola pozycji towaru
        tempY = 0;
        X_LINE_START = 2;
        // The line fields copy the first table's coordinates one for one. The column constants are
        // shared, but each field call is written out twice, so any width or offset change must be
        // made in both places.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineLp", new Point(X_LINE_START + X_LP_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_LP_END - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineProductName", new Point(X_LINE_START + X_LINE_NAME_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_LINE_NAME_END - X_LINE_NAME_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineQuantity", new Point(X_LINE_START + X_LINE_QUANTITY_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_LINE_QUANTITY_END - X_LINE_QUANTITY_START - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineUnitName", new Point(X_LINE_START + X_LINE_UNIT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_LINE_UNIT_END - X_LINE_UNIT_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        tempY += font7_HEIGHT_PLAIN;
        X_LINE_START = 2;
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU:", new Point(X_LINE_START + X_PKWIU_LABEL_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PKWIU_LABEL_END - X_PKWIU_LABEL_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LinePkwiu", new Point(X_LINE_START + X_PKWIU_VALUE_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PKWIU_VALUE_END - X_PKWIU_VALUE_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT:", new Point(X_LINE_START + X_VAT_LABEL_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_VAT_LABEL_END - X_VAT_LABEL_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineVatRate", new Point(X_LINE_START + X_VAT_VALUE_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_VAT_VALUE_END - X_VAT_VALUE_START - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        tempY += font7_HEIGHT_PLAIN;
        X_LINE_START = 2;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LinePriceBrt", new Point(X_LINE_START + X_PRICE_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountNet", new Point(X_LINE_START + X_AMOUNT_NET_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountVat", new Point(X_LINE_START + X_AMOUNT_VAT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if2_LineAmountBrt", new Point(X_LINE_START + X_AMOUNT_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        X_LINE_START = 0;
        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_LINE_START, tempY), new Point(X_LINE_START + PAPER_WIDTH, tempY), 1));

        tempY += 1;

        // A 28-unit TableLine section, built the same way as in the first table.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ProductTable2",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // stopka tablicy nowych towarow
        tempY = 3;
        X_LINE_START = 2;
        // label RAZEM
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(X_LINE_START + X_PRICE_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, X_PRICE_BRT_END - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // sumy netto/vat/brutto
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesNet", new Point(X_LINE_START + X_AMOUNT_NET_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesVat", new Point(X_LINE_START + X_AMOUNT_VAT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf2_SumLinesBrt", new Point(X_LINE_START + X_AMOUNT_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        tempY += font7_HEIGHT_BOLD + 8;

        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_ProductTable2",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        // -------------------- tablica VAT --------------------
        // boksy naglowkowe tablicy
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, PAPER_WIDTH, HEADER_BOX_HEIGHT, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // Linia rozdzialu X_AMOUNT_NET_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_NET_START, 0), new Point(X_AMOUNT_NET_START, HEADER_BOX_HEIGHT), 1));
        // Linia rozdzialu X_AMOUNT_VAT_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_VAT_START, HEADER_BOX_HEIGHT / 2), new Point(X_AMOUNT_VAT_START, HEADER_BOX_HEIGHT), 1));
        // Linia rozdzialu X_AMOUNT_BRT_START
        fields.addLast(TDocumentFormatFactory.createLine(new Point(X_AMOUNT_BRT_START, HEADER_BOX_HEIGHT / 2), new Point(X_AMOUNT_BRT_START, HEADER_BOX_HEIGHT), 1));

        // The VAT header reuses the 21-unit box. Only the rule at x 50 runs its full height. The
        // rules at 100 and 150 start at 21 / 2 = 10, so the top half from 50 to 200 is one cell
        // for a caption that spans three columns, and the bottom half is split into three cells.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka", new Point(X_PRICE_BRT_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - X_PRICE_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT", new Point(X_PRICE_BRT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - X_PRICE_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The spanning caption starts at x 52 and is 200 - 50 - 4 = 146 wide, centred over the
        // three lower cells. The second row places one word in each cell at y 11.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Kwoty w stawkach", new Point(X_AMOUNT_NET_START + 2, 2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_BRT_END - X_AMOUNT_NET_START - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(X_AMOUNT_NET_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("podatek", new Point(X_AMOUNT_VAT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(X_AMOUNT_BRT_START + 2, 2 + font7_HEIGHT_PLAIN), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The height is the box height plus 1, which is 22, the same as the goods headers. Here it
        // is derived from HEADER_BOX_HEIGHT directly.
        tempY = HEADER_BOX_HEIGHT;

        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_VatTable",
                fieldsAsTab(fields),
                tempY + 1,
                IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        tempY = 0;
        // One row per rate: the rate and three amounts in the four 50-wide columns, shifted by 2,
        // each 47 wide and right-justified.
        int X_VATRATE_START = 2;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate", new Point(X_VATRATE_START + X_PRICE_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet", new Point(X_VATRATE_START + X_AMOUNT_NET_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat", new Point(X_VATRATE_START + X_AMOUNT_VAT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt", new Point(X_VATRATE_START + X_AMOUNT_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The row is 9 high and has no separator rule, unlike the goods lines, so VAT rows print
        // close together.
        tempY += font7_HEIGHT_PLAIN;
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_VatTable",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // stopka tablicy VAT
        tempY = 3;
        X_LINE_START = 2;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, tempY), new Point(PAPER_WIDTH, tempY), 1));
        tempY += 3;
        // label RAZEM
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(X_LINE_START + X_PRICE_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_PRICE_BRT_END - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // sumy netto/vat/brutto
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet", new Point(X_LINE_START + X_AMOUNT_NET_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_NET_END - X_AMOUNT_NET_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat", new Point(X_LINE_START + X_AMOUNT_VAT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_VAT_END - X_AMOUNT_VAT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt", new Point(X_LINE_START + X_AMOUNT_BRT_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, X_AMOUNT_BRT_END - X_AMOUNT_BRT_START - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Height 6 + 9 = 15, with no extra space below the sums.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_VatTable",
                fieldsAsTab(fields),
                tempY + font7_HEIGHT_PLAIN,
                IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        // -------------------- Kwoty calkowite --------------------
        tempY = 0;
        // The totals block uses a label column 110 wide, right-justified, and a value column from
        // x 110 that is 200 - 110 - 2 = 88 wide. COMMENT_WIDTH covers the whole paper for free
        // text.
        int VALUE_WIDTH = 110;
        int COMMENT_WIDTH = 200;

        // The block starts 6 units down. Rows then fall at 6 (discount), 15 (amount due), 24
        // (amount in words), 32 (tax), 41 and 50 (comment caption and value), and 59 and 68
        // (interpretation caption and value).
        tempY += 6;

        // -------------------- Linia rabatu
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DiscountTitle",
                new Point(0, tempY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font7_plain,
                VALUE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The discount caption and value are both dynamic fields, so the caption text arrives with
        // the data rather than being fixed here. The next two pairs work the same way.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DiscountValue",
                new Point(VALUE_WIDTH, tempY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font7_plain,
                PAPER_WIDTH - VALUE_WIDTH - 2,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // -------------------- Linia DO ZAPLATY
        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocToPayTotalName",
                new Point(0, tempY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font7_plain,
                VALUE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocValueTotal",
                new Point(VALUE_WIDTH, tempY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font7_plain,
                PAPER_WIDTH - VALUE_WIDTH - 2,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        tempY += font7_HEIGHT_PLAIN;
        // The amount in words uses the smaller font across the full width, so the next step uses
        // the size-6 row height, 8, instead of 9.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocValueTotalVerbal",
                new Point(0, tempY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font6_plain,
                COMMENT_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // linia podatku
        tempY += font6_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocTaxName",
                new Point(0, tempY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font7_plain,
                VALUE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocTaxValue",
                new Point(VALUE_WIDTH, tempY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font7_plain,
                PAPER_WIDTH - VALUE_WIDTH - 2,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // -------------------- komentarz --------------------
        tempY += font7_HEIGHT_PLAIN;
        // The comment caption comes from Messages, sits in the 110-wide label column and is
        // right-justified. Its value follows on its own full-width row.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Komentarz"), new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, VALUE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueComment", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, COMMENT_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // -------------------- interpretacja --------------------
        tempY += font7_HEIGHT_PLAIN;
        // The interpretation caption and value repeat the comment pattern one row further down.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Interpretacja"), new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, VALUE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocInterpretation", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, COMMENT_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Height 68 + 9 = 77 covers the last value row.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(fields),
                tempY + font7_HEIGHT_PLAIN,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // -------------------- komentarz --------------------
        tempY = 0;
        // ds_Comment holds one full-width size-6 row, 8 high, and is typed TableLine like the
        // table rows.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Comment", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        tempY += font6_HEIGHT_PLAIN;

        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_Comment",
                fieldsAsTab(fields),
                tempY,
                IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // -------------------- Miejsce na podpisy --------------------
        tempY += 9;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // -------------------- wystawiajacy podpis --------------------
        tempY += font8_HEIGHT_BOLD;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_italic, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The 20 extra units leave blank space above the dotted line for a handwritten signature.
        tempY += font7_HEIGHT_ITALIC + 20; // marginesowanie
        fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createTextStatic("(pieczątka i podpis osoby", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        tempY += font7_HEIGHT_PLAIN;

        // -------------------- Miejsce na podpisy --------------------
        tempY += 6;
        // The buyer caption reuses a key from the TPrintFormatInvoice message group and adds a
        // colon.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Nabywca") + ":", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_bold, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // -------------------- podpis nabywcy --------------------
        tempY += font8_HEIGHT_BOLD;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_italic, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        tempY += font7_HEIGHT_ITALIC + 20; // marginesowanie
        fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .", new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        tempY += font7_HEIGHT_PLAIN;
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatReceiptRefund.Podpis_nabywcy"), new Point(0, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7_plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        tempY += font7_HEIGHT_PLAIN;

        // -------------------- stopka --------------------
        tempY += 6;
        X_START = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk z programu PC-POS 7", new Point(X_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_italic, (int) (PAPER_WIDTH * 0.625), IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        X_START += (int) (PAPER_WIDTH * 0.625);
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stron: ", new Point(X_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_italic, (int) (PAPER_WIDTH * 0.25), IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        X_START += (int) (PAPER_WIDTH * 0.25);
        fields.addLast(TDocumentFormatFactory.createPageCount(new Point(X_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_italic, PAPER_WIDTH - X_START, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // This single Basic section holds both signature blocks and the footer row. Its height is
        // 152 + 8 = 160, so the footer's size-6 italic row fits.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(fields),
                tempY + font6_HEIGHT_ITALIC,
                IDocumentFormatSection.ESectionType.Basic));
        fields.clear();


        // -------------------- numer strony na kolejnych stronach --------------------
        tempY = 0;
        X_START = 0;
        X_START += (int) (PAPER_WIDTH * 0.75);
        fields.addLast(TDocumentFormatFactory.createTextStatic("Str. ", new Point(X_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_italic, (int) (PAPER_WIDTH * 0.125), IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        X_START += (int) (PAPER_WIDTH * 0.125);
        fields.addLast(TDocumentFormatFactory.createPageNo(new Point(X_START, tempY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6_italic, PAPER_WIDTH - X_START, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Added last, after the footer, with type NotFirstPageHeader.
        sections.add(
                TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(fields),
                tempY + font6_HEIGHT_ITALIC,
                IDocumentFormatSection.ESectionType.NotFirstPageHeader));
        fields.clear();

        // Copies the 22 sections into the final array in insertion order. The working lists are
        // local variables and are not kept after this.
        sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);

    }

    /**
     * The first call runs the constructor and stores the result. Later calls return the stored
     * instance without rebuilding the layout.
     */
    public static TPrintFormatReceiptRefund80mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatReceiptRefund80mm();
        }
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // Returns the static array itself, not a copy.
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the array built by the constructor. Each call gives back the same array object.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // The same 200 that every coordinate in the constructor is based on.
        return PAPER_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Always true for this format.
        return true;
    }

    @Override
    public int getFormatVersion() {
        // Always 1 for this format.
        return 1;
    }
}
