/*
 * Builds a fixed print layout for a refund correction invoice on paper 136 units wide, and serves
 * it through the IDocumentFormat getters. The private constructor works down the page from top to
 * bottom. For each section it fills a reusable field list with static labels, dynamic text given
 * by key names, lines and boxes, all placed relative to the section's own top-left corner. It then
 * freezes that list into a section with an explicit height and a type (Basic, TableHeader,
 * TableLine, TableFooter or NotFirstPageHeader) and clears it. getSections returns the sections in
 * the order they were added, getInstance builds the layout on first use, and the remaining getters
 * return constants.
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
 * The constructor is private, so instances come only from getInstance, which builds the layout on
 * its first call and reuses it afterwards.
 */
final class TPrintFormatRefundInvoice57mm implements IDocumentFormat {

    /**
     * Page width in layout units. getWidth returns it and the signature and footer fields use it
     * as their width, but the frame and table code repeats 136 as a literal, so a width change has
     * to touch both.
     */
    private static final int PAPER_WIDTH = 136;

    /**
     * Copy labels handed out by getCopiesNames, with the original's label first and the copy's
     * label second.
     */
    private final static String[] copies = new String[]{"ORYGINAŁ", "KOPIA"};
    /**
     * Null until the first getInstance call, which fills it.
     */
    private static TPrintFormatRefundInvoice57mm instance = null;

    /**
     * Every section built by the constructor, in page order; getSections returns this same array
     * on each call.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Every section below follows one pattern. Reset _top (and usually _left), add fields at
     * offsets from the section's top-left, and advance _top by a line height after each row. Then
     * pass the final _top, or a fixed number, as the section height to createSection, and clear
     * the list for the next section.
     */
    private TPrintFormatRefundInvoice57mm() {

        // Sections collect here in page order. fields is a scratch list shared by all sections,
        // which is why each section gets a fieldsAsTab copy before fields.clear() empties the
        // list.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

        Font fontTahoma6Plain = new Font("Tahoma", Font.PLAIN, 6);
        Font fontTahoma6Italic = new Font("Tahoma", Font.ITALIC, 6);
        Font fontTahoma6Bold = new Font("Tahoma", Font.BOLD, 6);

        Font fontTahoma7Plain = new Font("Tahoma", Font.PLAIN, 7);
        Font fontTahoma7Bold = new Font("Tahoma", Font.BOLD, 7);
        Font fontTahoma7Italic = new Font("Tahoma", Font.ITALIC, 7);

        Font fontTahoma8Bold = new Font("Tahoma", Font.BOLD, 8);

        Font fontTahoma7BoldDoc = new Font("Tahoma", Font.BOLD, 7);

        // Line heights are the point size plus 2, so the 6-point fonts give 8, the 7-point fonts
        // give 9 and the 8-point font gives 10. Every vertical step below uses these values, not
        // measured font metrics.
        int systemFontTahoma6PlainHeight = fontTahoma6Plain.getSize() + 2;
        int systemFontTahoma6BoldHeight = fontTahoma6Bold.getSize() + 2;
        int systemFontTahoma6ItalicHeight = fontTahoma6Italic.getSize() + 2;
        int systemFontTahoma7PlainHeight = fontTahoma7Plain.getSize() + 2;
        int systemFontTahoma7BoldHeight = fontTahoma7Bold.getSize() + 2;
        int systemFontTahoma7ItalicHeight = fontTahoma7Italic.getSize() + 2;
        int systemFontTahoma8BoldHeight = fontTahoma8Bold.getSize() + 2;
        int systemFontTahoma7BoldDocHeight = fontTahoma7BoldDoc.getSize() + 2;

        // ============================ nagłówek  ============================ 
        int _top = 0;
        int _left = 0;

        // The title splits the width at x 68, half of 136. The label is right-justified in 0..68
        // and the number is left-justified in 68..136, so the two parts meet in the middle
        // whatever the number's length.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Faktura VAT nr ", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7BoldDoc, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(68 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7BoldDoc, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // One-row section, 9 tall, the line height of the 7-point bold font.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 0 + systemFontTahoma7BoldDocHeight, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        _top = 0;
        _left = 0;

        // Label/value rows: each label is right-justified in 0..81. Each row sits 9 below the
        // previous one, so the five rows start at y 0, 9, 18, 27 and 36.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 81, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Values are right-justified in 83..135, which leaves a 2-unit gap after the 81-wide label
        // column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(83 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 52, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Data sprzedaży:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 81, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale", new Point(83 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 52, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 81, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(83 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 52, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Data oryg. faktury:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 81, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseDocDate", new Point(83 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 52, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Nr oryg. faktury:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 81, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseDocNumber", new Point(83 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 52, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        // Adds 3 units of space under the last row, so the section height is 5 × 9 + 3 = 48.
        _top = _top + 3;

        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // ===================== dane sprzedawcy  ========================
        _top = 0;

        // Top edge of the seller frame. It spans the full width at half the title's line height, 9
        // / 2 = 4 with integer division, so it runs through the middle of the title text.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, _top + systemFontTahoma7BoldHeight / 2), new Point(136, _top + systemFontTahoma7BoldHeight / 2), 1));
        // The space-padded label is centred in 43..93, whose midpoint 68 is the centre of the
        // page.
        fields.addLast(TDocumentFormatFactory.createTextStatic(" sprzedawca ", new Point(43, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, 50, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        _top = _top + systemFontTahoma7BoldHeight;

        // The left and right frame sides start at y 4, where the top edge runs, and go down to the
        // section bottom at 9, so the corners meet the title line.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, systemFontTahoma7BoldHeight / 2), new Point(0, _top), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, systemFontTahoma7BoldHeight / 2), new Point(136, _top), 1));

        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // ====================== nazwa sklepu  ========================
        _top = 0;
        _left = 2;

        // The shop name is inset 2 on each side (x 2, width 132) so it stays inside the side lines
        // at 0 and 136.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Bold, 132, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma6BoldHeight;

        // The side lines cover the whole section height 0..8, so stacked sections draw one
        // unbroken frame.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, _top), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, 0), new Point(136, _top), 1));

        // This is a TableLine under its own name ds_ShopName, unlike the Basic sections around it.
        // Its height is 8, one 6-point bold line.
        sections.add(TDocumentFormatFactory.createSection("ds_ShopName", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // =========================== adres sklepu  ============================ 
        _top = 0;
        _left = 0;

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopStreet", new Point(2 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 132, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma6PlainHeight;

        // Postal code and city share the second row at y 8. The code sits at x 2 with width 25.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode", new Point(2 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 25, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _left = _left + 25;

        // The city starts at x 25 and gets 136 − 25 − 2 = 109 units, so it ends 2 before the right
        // side at 134.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopCity", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 136 - _left - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma6PlainHeight;

        _left = 0;

        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(2 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 20, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _left = _left + 22;

        // The NIP value starts at x 22, after the 20-wide label at x 2, with width 136 − 22 − 2 =
        // 112, so it also ends at 134.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 136 - _left - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma6PlainHeight;

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, _top), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, 0), new Point(136, _top), 1));

        // Three 8-unit rows give a height of 24; the side lines added just before span the same
        // 0..24.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // ============================= [ BDO]  ============================ 
        _top = 0;
        _left = 0;

        // This section has the fixed height 6 passed below, so its side lines run 0..6 and do not
        // follow a computed _top.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 6), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, 0), new Point(136, 6), 1));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer rejestrowy BDO:", new Point(0 + 2, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 65, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The value starts at 65 + 2 = 67, right after the 65-wide label box at x 2, and its width
        // of 67 ends it at 134.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_bdo", new Point(0 + 65 + 2, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 67, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        sections.add(TDocumentFormatFactory.createSection("ds_Bdo", fieldsAsTab(fields), 6, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // ======================= zamknięcie ramki sprzedawcy  =========================
        _top = 0;

        // Closing piece of the seller frame. Short sides from 0 to 3 meet the bottom edge drawn at
        // y 3, and the section is 4 tall so that edge lies inside it.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, 0), new Point(136, 3), 1));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 3), new Point(136, 3), 1));

        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 0 + 4, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // ===================== dane kontrahent  ========================
        _top = 0;

        // The buyer block repeats the seller title pattern: the edge is at y 4, the label is
        // centred in 33..108, and the sides run from 4 down to 9.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, _top + systemFontTahoma7BoldHeight / 2), new Point(136, _top + systemFontTahoma7BoldHeight / 2), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic("  nabywca/płatnik  ", new Point(33, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, 75, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        _top = _top + systemFontTahoma7BoldHeight;

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, systemFontTahoma7BoldHeight / 2), new Point(0, _top), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, systemFontTahoma7BoldHeight / 2), new Point(136, _top), 1));

        // The title, the rows and the footer of this block all use the name ds_TaxPayer_Tab40 and
        // differ only in type: TableHeader, TableLine and TableFooter.
        sections.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        // ======================= linie danych nabywcy  =========================
        _top = 0;

        // Each row prints one bold if_Text1 value, inset 2 on each side. The recipient rows below
        // use the same field name under a different table name.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_Text1", new Point(0 + 2, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Bold, 132, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma6BoldHeight;

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, _top), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, 0), new Point(136, _top), 1));

        // Row height is 8, and the side lines cover 0..8, so any number of rows stack into a
        // continuous frame.
        sections.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // =========================== stopka dane kontrahenta  ============================ 
        _top = 0;

        // Bottom edge of the buyer frame, at y 0 of the footer, directly under the last row.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(136, 0), 1));

        // A footer height of 5 leaves 4 units of space under the closing line before the next
        // block.
        sections.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields), 0 + 5, IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        // ========================= dane odbiorcy wstęp  =========================
        _top = 0;

        // The recipient block uses the same title, row and footer layout as the buyer block, under
        // the table name ds_Customer_Tab40.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, _top + systemFontTahoma7BoldHeight / 2), new Point(136, _top + systemFontTahoma7BoldHeight / 2), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic("  odbiorca  ", new Point(43, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, 50, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        _top = _top + systemFontTahoma7BoldHeight;

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, systemFontTahoma7BoldHeight / 2), new Point(0, _top), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, systemFontTahoma7BoldHeight / 2), new Point(136, _top), 1));

        // This title block of the recipient table is typed TableHeader like the matching buyer
        // block, so it heads the rows of ds_Customer_Tab40.
        sections.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        // ======================= linie danych odbiorcy  =========================
        _top = 0;

        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_Text1", new Point(0 + 2, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Bold, 132, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma6BoldHeight;

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, _top), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(136, 0), new Point(136, _top), 1));

        sections.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // =========================== stopka dane odbiorcy  ============================ 
        _top = 0;

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(136, 0), 1));

        // Same 5-unit footer as the buyer table, closing the recipient frame.
        sections.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fields), 0 + 5, IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        // ======================== tabela produktow  =========================
        int[] _pos1 = {0, 11, 85, 120, 136};
        int[] _pos2 = {0, 11, 36, 102, 120, 136};
        int[] _pos4 = {0, 34, 68, 102, 136};

        _top = 0;

        // Two header rows of 9 plus 3 units of padding: 2 × 9 + 3 = 21.
        int _tableHeight = 2 * systemFontTahoma7PlainHeight + 3;

        // Header grid: an outer box of 136 × 21, with column dividers at x 34, 68 and 102 running
        // its full height.
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, 136, _tableHeight, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(_pos4[1], 0), new Point(_pos4[1], _tableHeight), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(_pos4[2], 0), new Point(_pos4[2], _tableHeight), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(_pos4[3], 0), new Point(_pos4[3], _tableHeight), 1));

        // Each header cell holds two centred words, at y 2 and y 2 + 9 = 11. Each word starts 2
        // inside its column and is 3 narrower than the column, giving 31 units.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(_pos4[0] + 2, 0 + 2),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[1] - _pos4[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(_pos4[0] + 2, 0 + 2 + systemFontTahoma7PlainHeight),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[1] - _pos4[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(_pos4[1] + 2, 0 + 2),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[2] - _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(_pos4[1] + 2, 0 + 2 + systemFontTahoma7PlainHeight),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[2] - _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek", new Point(_pos4[2] + 2, 0 + 2),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[3] - _pos4[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT", new Point(_pos4[2] + 2, 0 + 2 + systemFontTahoma7PlainHeight),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[3] - _pos4[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The last column's text is 4 narrower than the column (30 units), so it stays clear of
        // the box's right edge at 136.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(_pos4[3] + 2, 0 + 2),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[4] - _pos4[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(_pos4[3] + 2, 0 + 2 + systemFontTahoma7PlainHeight),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[4] - _pos4[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The height is 2 × 9 + 4 = 22, one more than the 21-tall box, so the box's bottom edge at
        // y 21 falls inside the section.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 0 + 2 * systemFontTahoma7PlainHeight + 4, IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        // ======================== pozycja towaru  =========================
        _top = 0;
        _left = 2;

        // The item row keeps a running _left that starts at 2 and adds each column's span, so
        // every field keeps the 2-unit inset of its column. With _pos1 that puts the number at x
        // 2, the name at 13, the quantity at 87 and the unit at 122.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos1[1] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _left = _left + _pos1[1];

        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos1[2] - _pos1[1] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _left = _left + _pos1[2] - _pos1[1];

        // The quantity is right-justified in 120 − 85 − 2 = 33 units, so it ends against the unit
        // name that follows.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos1[3] - _pos1[2] - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + _pos1[3] - _pos1[2];

        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos1[4] - _pos1[3] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma7PlainHeight;
        _left = 2;

        // The second row, at y 9, adds the _pos2 spans the same way. The PKWiU label goes at 2 +
        // 11 = 13, its value at 13 + 25 = 38, the VAT label at 38 + 66 = 104 and the rate at 104 +
        // 18 = 122.
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU:", new Point(0 + _left + _pos2[1], 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos2[2] - _pos2[1] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu", new Point(0 + _left + _pos2[1] + (_pos2[2] - _pos2[1]), 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos2[3] - _pos2[2] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT:", new Point(0 + _left + _pos2[1] + (_pos2[2] - _pos2[1]) + (_pos2[3] - _pos2[2]), 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos2[4] - _pos2[3] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate", new Point(0 + _left + _pos2[1] + (_pos2[2] - _pos2[1]) + (_pos2[3] - _pos2[2]) + (_pos2[4] - _pos2[3]), 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos2[5] - _pos2[4] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _left = 2;
        _top = _top + systemFontTahoma7PlainHeight;

        // The third row, at y 18, puts the four amounts under the header columns at x 2, 36, 70
        // and 104, each right-justified in 31 units.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        _left = _left + _pos4[1];
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[2] - _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        _left = _left + (_pos4[2] - _pos4[1]);
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[3] - _pos4[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + (_pos4[3] - _pos4[2]);
        // Only the gross amount uses the bold font; the 7-point bold and plain line heights are
        // both 9, so the row spacing is unchanged.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, _pos4[4] - _pos4[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = 0;

        _top = _top + systemFontTahoma7PlainHeight;

        // A separator line under each item at y 27; adding 1 makes the row 28 tall, so the line
        // sits inside it.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0 + _left, 0 + _top), new Point(136, 0 + _top), 1));
        _top = _top + 1;

        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // ======================== podsumowanie tabeli produktów  =========================
        _top = 3;
        _left = 2;
        // The totals footer starts 3 below the last item. It puts Razem: in the first money column
        // and the three sums at x 36, 70 and 104, matching the item amounts above.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + _pos4[1];

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[2] - _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + (_pos4[2] - _pos4[1]);
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[3] - _pos4[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + (_pos4[3] - _pos4[2]);
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, _pos4[4] - _pos4[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Section height 3 + 9 + 8 = 20; the extra 8 units separate the totals from the VAT table.
        _top = _top + systemFontTahoma7BoldHeight;

        _top = _top + 8;

        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 0 + _top, IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        // ============================================ Tabela vat ================================================
        _top = 0;
        _left = 0;

        // The VAT header box matches the product header at 136 × 21, and only its first divider
        // runs the full height.
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, 136, 0 + _tableHeight, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(_pos4[1], 0), new Point(_pos4[1], _tableHeight), 1));
        // The dividers at 68 and 102 start at 21 / 2 = 10. Above them, columns 2 to 4 form one
        // merged cell holding the caption centred across x 36..134 (width 136 − 34 − 4 = 98).
        fields.addLast(TDocumentFormatFactory.createLine(new Point(_pos4[2], _tableHeight / 2), new Point(_pos4[2], _tableHeight), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(_pos4[3], _tableHeight / 2), new Point(_pos4[3], _tableHeight), 1));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka", new Point(_left + 2, 0 + 2),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[1] - _pos4[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT", new Point(_left + 2, 0 + 2 + systemFontTahoma7PlainHeight),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[1] - _pos4[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Zmiany w stawkach VAT", new Point(_pos4[1] + 2, 0 + 2),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[4] - _pos4[1] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(_pos4[1] + 2, 0 + 2 + systemFontTahoma7PlainHeight),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[2] - _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("podatek", new Point(_pos4[2] + 2, 0 + 2 + systemFontTahoma7PlainHeight),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[3] - _pos4[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(_pos4[3] + 2, 0 + 2 + systemFontTahoma7PlainHeight),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[4] - _pos4[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Height 21 + 1 = 22, the same one-unit margin as the product header.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 0 + _tableHeight + 1, IDocumentFormatSection.ESectionType.TableHeader));
        fields.clear();

        // ======================== linia stawki VAT  =========================
        _top = 0;
        _left = 2;

        // One VAT-rate row: the rate, net, tax and gross values are right-justified in the same
        // four 34-wide columns, starting at x 2, 36, 70 and 104.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + _pos4[1];

        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[2] - _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + (_pos4[2] - _pos4[1]);
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[3] - _pos4[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + (_pos4[3] - _pos4[2]);
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[4] - _pos4[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        // Each rate row is 9 tall, with no separator line, unlike the item rows.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 0 + _top, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // ======================== podsumowanie tabeli VAT  =========================
        _top = 3;
        _left = 2;

        // A rule at y 3 spans the full width (_left − 2 = 0). The totals row follows at y 6, so
        // the section height is 6 + 9 = 15.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0 + _left - 2, 0 + _top), new Point(136, 0 + _top), 1));
        _top = _top + 3;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + _pos4[1];

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[2] - _pos4[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + (_pos4[2] - _pos4[1]);
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[3] - _pos4[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _left = _left + (_pos4[3] - _pos4[2]);
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, _pos4[4] - _pos4[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 0 + _top, IDocumentFormatSection.ESectionType.TableFooter));
        fields.clear();

        // ======================== kwoty korekty  =========================
        _top = 0;
        _left = 0;
        // The correction amounts start 6 below the VAT table. Labels are right-justified in 0..68
        // and values right-justified in 70..136, so the rows fall at y 6 (heading only), 15, 24
        // and 33.
        _top = _top + 6;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Zmniejszenie", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("   podstawy:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocVatBasic", new Point(0 + _left + 70, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 66, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("   podatku:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocVat", new Point(0 + _left + 70, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, 66, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The step before the bold total uses the bold height, which equals the plain 9, so the
        // spacing matches the rows above.
        _top = _top + systemFontTahoma7BoldHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Do zwrotu:", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal", new Point(0 + _left + 70, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, 66, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma7PlainHeight;

        // The amount in words fills the full 136 width at y 42 in the smaller font,
        // right-justified; the section ends at 42 + 8 = 50.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 136, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        _top = _top + systemFontTahoma6PlainHeight;

        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 0 + _top, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // ======================= comment  ========================
        _top = 0;
        _left = 0;

        // The comment is its own TableLine section, ds_Comment: one full-width 6-point line, 8
        // units tall.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Comment", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Plain, 136, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma6PlainHeight;

        sections.add(TDocumentFormatFactory.createSection("ds_Comment", fieldsAsTab(fields), _top, IDocumentFormatSection.ESectionType.TableLine));

        fields.clear();

        // ======================= podpisy  ========================
        // pozycja kontynuuje od wysokości sekcji komentarza
        _top = _top + 9;

        // The signature fields go into the fresh list, starting at y 8 + 9 = 17. They become part
        // of the same Basic section as the print footer added further down.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The step after the bold 7-point label uses the 8-point height of 10, one more than the
        // label's own 9.
        _top = _top + systemFontTahoma8BoldHeight;

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Italic,
                PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The name is followed by 20 units of room to sign, so the dotted line lands at y 27 + 9 +
        // 20 = 56.
        _top = _top + systemFontTahoma7ItalicHeight + 20;

        fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("(pieczątka i podpis osoby", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        _top = _top + systemFontTahoma7PlainHeight;

        // 6 units separate the two signature blocks; the receiver's block starts at y 89 and
        // repeats the same steps.
        _top = _top + 6;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Bold, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        _top = _top + systemFontTahoma8BoldHeight;

        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Italic,
                PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The same 20-unit signing space: the name at 99 puts the dotted line at 99 + 9 + 20 =
        // 128.
        _top = _top + systemFontTahoma7ItalicHeight + 20;
        fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("(pieczątka i podpis osoby", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        _top = _top + systemFontTahoma7PlainHeight;

        fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru)", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma7Plain, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        _top = _top + systemFontTahoma7PlainHeight;

        // A final 6 units after the receiver's caption places the print footer at y 155 + 6 = 161.
        _top = _top + 6;

//      ******************** stopka ***********************
        _left = 0;
        // _width is assigned inside each call's argument list. Java evaluates that assignment
        // before the call, so the next line can advance _left by the width just used.
        int _width;

        // Footer row: the program text takes 0..85, "Stron: " is right-justified in 85..119, and
        // the page count fills 119..136, exactly the paper width.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk z programu PC-POS 7", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Italic, _width = 85, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _left = _left + _width;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Stron: ", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Italic, _width = 34, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        _left = _left + _width;

        // createPageCount takes no key name, unlike the dynamic text fields, because the page
        // total is supplied as a field type of its own.
        fields.addLast(TDocumentFormatFactory.createPageCount(new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Italic, _width = 17, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        _top = _top + systemFontTahoma6ItalicHeight;

        // Height 161 + 8 = 169 covers both signature blocks and the footer in one section.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 0 + _top, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // ============================= numer strony na kolejnych stronach ==========================================
        _top = 0;
        _left = 0;

        // Header for pages after the first: "Str. " is right-justified in 102..119 and the page
        // number follows in 119..136, using the same assign-in-argument trick with _strDruku.
        int _strDruku = 0;
        _left = _left + 102;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Str. ", new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Italic, _strDruku = 17, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        _left = _left + _strDruku;
        fields.addLast(TDocumentFormatFactory.createPageNo(new Point(0 + _left, 0 + _top),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontTahoma6Italic, _strDruku = 17, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Height 8, one 6-point italic line.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 0 + systemFontTahoma6ItalicHeight, IDocumentFormatSection.ESectionType.NotFirstPageHeader));

        fields.clear();

        // Converts the list in insertion order into the fixed array that every getSections call
        // returns.
        sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * Copies the scratch list into a new array, so a section keeps its own fields after the caller
     * clears the list for reuse. An empty list gives an empty array.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fields.size()];
        for (int i = 0; i < fieldsTab.length; i++) {
            fieldsTab[i] = fields.get(i);
        }
        return fieldsTab;
    }

    /**
     * Builds the layout on the first call, when instance is null, and returns that same instance
     * on later calls.
     */
    public static TPrintFormatRefundInvoice57mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatRefundInvoice57mm();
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
