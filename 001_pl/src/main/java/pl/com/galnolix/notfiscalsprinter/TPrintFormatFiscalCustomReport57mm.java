/*
 * Builds a fixed print layout, 136 units wide, for a cashier or cash-status report: a boxed shop
 * header, two alternative title sections, a body with cashier, shift, count and money rows, a
 * default-currency summary and a per-currency block. The constructor places each field at
 * coordinates relative to its own section. It moves a y offset down row by row and an x cursor
 * across each row, then passes each finished field list to TDocumentFormatFactory.createSection.
 * The sections go into one array in the order they are created, and getSections returns it.
 * Dynamic fields carry keys such as uf_ShopName, static ones carry fixed text. The other getters
 * return constants: one copy name, the width, no fit-to-width and format version 1.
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

final class TPrintFormatFiscalCustomReport57mm implements IDocumentFormat {

    /**
     * Layout width in the same units as every Point and field width below; each full-width line
     * ends at this x. The body rows split it exactly into label and value widths, for example
     * 68+68, 110+26 and 90+46.
     */
    private static final int PAPER_WIDTH = 136;
    /**
     * A single copy name, so the format reports exactly one copy; getCopiesNames hands out this
     * same array object on each call.
     */
    private static final String[] copies = new String[]{"ORYGINAŁ"};
    /**
     * Holds the most recently built instance; getInstance overwrites it on every call and never
     * reads it back.
     */
    private static TPrintFormatFiscalCustomReport57mm instance = null;
    /**
     * Sections in the order the constructor appends them; assigned once at the end of the
     * constructor and never changed afterwards.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * The whole layout is computed here, once per instance; the getters below only return stored
     * or constant values.
     */
    private TPrintFormatFiscalCustomReport57mm() {
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();
        Font baseFont = new Font("Tahoma", Font.PLAIN, 7);
        Font boldFont = new Font("Tahoma", Font.BOLD, 7);
        Font boldFontH = new Font("Tahoma", Font.BOLD, 8);
        // Row heights are the font point size plus 2, so both 7-point fonts give 9 and the 8-point
        // bold title font gives 10; every row advance below uses one of these three values.
        int baseFontHeight = baseFont.getSize() + 2;
        int boldFontHeight = boldFont.getSize() + 2;
        int boldhFontHeight = boldFontH.getSize() + 2;
        // currHeight is the y of the next row inside the current section and currWidth is the x
        // where the next field of a row starts. sectOffset is the running section height used from
        // the title sections onward. All three restart at 0 for each section because field
        // coordinates are relative to their section.
        int currHeight = 0;
        int currWidth = 0;
        int sectOffset = 0;

        currHeight = 0;
        // Top border: a full-width horizontal line at half the bold row height, 9/2 = 4 with
        // integer division, so it sits in the middle of the 9-unit section.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currHeight + boldFontHeight / 2), new Point(PAPER_WIDTH, currHeight + boldFontHeight / 2), 1));
        currHeight = currHeight + boldFontHeight;
        // The two side lines run from y=4 down to y=9 at x=0 and x=136, forming the upper corners
        // of the box that the next two sections continue.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, boldFontHeight / 2), new Point(0, currHeight), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, boldFontHeight / 2), new Point(PAPER_WIDTH, currHeight), 1));
        // fieldsAsTab copies the list into a separate array before clear runs, so the section
        // keeps its fields; clearing before the copy would leave the section empty. This section's
        // height is 9.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currHeight, IDocumentFormatSection.ESectionType.Basic));
        // The same list is reused for every section, so it must be emptied before the next section
        // adds fields.
        fields.clear();

        currHeight = 0;
        // The shop name is inset 2 units on each side, starting at x=2 with width 136-4=132, and
        // centered, so it stays inside the side lines at x=0 and x=136.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(2, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, PAPER_WIDTH - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        currHeight = currHeight + boldFontHeight;
        // Side lines start at y=0 and span the full 9-unit height, so they join the corners drawn
        // by the border section above.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, currHeight), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, currHeight), 1));
        // Typed TableLine, while the border, address and body sections use Basic; the only other
        // TableLine section is ds_Currency at the end.
        sections.add(TDocumentFormatFactory.createSection("ds_ShopName", fieldsAsTab(fields), currHeight, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        currWidth = 0;
        currHeight = 0;
        // The first address row at y=0 uses the same 2-unit inset and width 132 as the shop name,
        // but is left-justified.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(2, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, PAPER_WIDTH - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currHeight = currHeight + baseFontHeight;
        // Second row at y=9: the postal code gets a fixed 25-unit width starting at x=2.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode", new Point(2, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 25, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 25;
        // The city starts at currWidth=25 with width 136-25-2=109, so its right edge lands at 134,
        // leaving 2 units before the border like the other inset fields.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopCity", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, PAPER_WIDTH - currWidth - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currHeight = currHeight + baseFontHeight;
        // currWidth returns to 0 for the third row, at y=18.
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(2, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 20, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The value starts at x=22, just past the 20-unit label, with width 136-22-2=112, ending
        // at 134.
        currWidth = currWidth + 22;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, PAPER_WIDTH - currWidth - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The extra 2 units leave a gap under the last text row: 18+9+2=29, which becomes the
        // height of the box.
        currHeight = currHeight + baseFontHeight + 2;
        // The side lines run from 0 to 29 and the horizontal line at y=29 closes the box begun by
        // the border section.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, currHeight), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, currHeight), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currHeight), new Point(PAPER_WIDTH, currHeight), 1));
        // The section height is 29+5=34, one of the few sections given more than currHeight, so 5
        // blank units follow the closing line.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currHeight + 5, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // From here on sectOffset, not currHeight, is passed as the section height; both advance
        // together except in the two title sections.
        sectOffset = 0;
        currHeight = 0;
        currWidth = 0;
        // Full-width, centered title in the 8-point bold font; x=0 and width 136 mean it ignores
        // the 2-unit inset used in the header box.
        fields.addLast(TDocumentFormatFactory.createTextStatic("RAPORT KASJERA", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFontH, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        currHeight = currHeight + boldhFontHeight;
        sectOffset = sectOffset + boldhFontHeight;
        // sectOffset is advanced twice, giving a height of 20 although the title occupies only 10,
        // so a 10-unit blank band follows it.
        sectOffset = sectOffset + boldhFontHeight;
        // This title section and the next are built the same way with different fixed titles; the
        // constructor adds both to the array and does not choose between them.
        sections.add(TDocumentFormatFactory.createSection("ds_HeaderCustomReport", fieldsAsTab(fields), sectOffset, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        sectOffset = 0;
        currHeight = 0;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("RAPORT STANU KASY", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFontH, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        currHeight = currHeight + boldhFontHeight;
        sectOffset = sectOffset + boldhFontHeight;
        sectOffset = sectOffset + boldhFontHeight;
        sections.add(TDocumentFormatFactory.createSection("ds_HeaderCashStatusReport", fieldsAsTab(fields), sectOffset, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // Main body section: every row advances currHeight and sectOffset by the same amount, so
        // they stay equal and sectOffset ends as the section height.
        sectOffset = 0;
        currHeight = 0;
        currWidth = 0;
        // Cashier block: four rows, each with a label at x=0 and a value at x=68, both 68 wide and
        // right-justified, together filling 136.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Imię i nazwisko:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currWidth = currWidth + 68;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CashierName", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // Second cashier row at y=9; each row resets currWidth to 0 before placing its label.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Identyfikator:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currWidth = currWidth + 68;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CashierId", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // Third row at y=18, with the same 68/68 split.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data i czas:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currWidth = currWidth + 68;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateTime", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // Fourth row at y=27; after it the offset reaches 36.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currWidth = currWidth + 68;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        // Separator pattern: the line is drawn 3 units below the last row, then the cursor moves
        // 6, centering the line in a 6-unit gap. Here the line is at y=39 and the next row starts
        // at y=42.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currHeight + 3), new Point(PAPER_WIDTH, currHeight + 3), 1));
        currHeight = currHeight + 6;
        sectOffset = sectOffset + 6;
        currWidth = 0;
        // In the shift block labels are left-justified and values right-justified, unlike the
        // cashier block where both are right-justified.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zmianę otwarto:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 68;
        // Values in this block still start at x=68 with width 68.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShiftBeginTime", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zmianę zamknięto:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 68;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShiftEndTime", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Czas trwania zmiany:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 68;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShiftLengthTime", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // The fourth shift row ends the block at y=42+4*9=78.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Paragonów/godz.:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 68;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ReceiptPerHour", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 68, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        // Second separator: the line is at 81 and the next row starts at 84.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currHeight + 3), new Point(PAPER_WIDTH, currHeight + 3), 1));
        currHeight = currHeight + 6;
        sectOffset = sectOffset + 6;
        currWidth = 0;
        // Count rows widen the label to 109 and place the value at x=110 with width 26, so
        // 110+26=136 and the single unit between 109 and 110 stays empty.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość paragonów wystawionych:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 109, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 110;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalReceiptCount", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 26, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // Second count row at y=93, with the same 109/110/26 geometry.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość paragonów anulowanych:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 109, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 110;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalCanceledReceiptCount", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 26, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość paragonów wystornowanych:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 109, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 110;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalStornoCount", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 26, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        // Third separator after three count rows: 84+27=111, the line at 114, and the next row at
        // 117.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currHeight + 3), new Point(PAPER_WIDTH, currHeight + 3), 1));
        currHeight = currHeight + 6;
        sectOffset = sectOffset + 6;
        currWidth = 0;
        // Money rows use a label width of 89 and a value at x=90 with width 46, ending at 136.
        // Both currency sections below reuse the same split.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wpłaty:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalCashIn", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // Each money row adds 9; ten of them take the offset from 117 to 207.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wypłaty:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalCashOut", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Gotówka ze sprzedaży:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalCashSale", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydane reszty:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalChange", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sprzedaż doładowań:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalPrepaid", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // Rows follow the order of the fields added here; moving a pair means moving its height
        // updates too, or later rows overlap.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zapłacone rachunki:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalBill", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Gotówka z rachunków:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalCashInForBill", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Opakowania sprzedane:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalDeposit", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Opakowania zwrócone:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalDepositReturned", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // The last money row starts at y=198.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sprzedaż całkowita:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TotalSale", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        // Final separator: 207+3 puts the line at 210, and the closing 6 gives a section height of
        // 213.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currHeight + 3), new Point(PAPER_WIDTH, currHeight + 3), 1));
        currHeight = currHeight + 6;
        sectOffset = sectOffset + 6;
        // Another ds_General section; several sections share this name, so the name alone does not
        // identify one of them in the array.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), sectOffset, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        sectOffset = 0;
        currHeight = 0;
        currWidth = 0;
        // Default-currency block: a centered bold title at full width, advancing by the bold row
        // height of 9.
        fields.addLast(TDocumentFormatFactory.createTextStatic("WALUTA DOMYŚLNA", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        currHeight = currHeight + boldFontHeight;
        sectOffset = sectOffset + boldFontHeight;
        currWidth = 0;
        // The payment-type rows use the 89/90/46 money split, each advancing 9.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Karty płatnicze:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefCardInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // This label, unlike its neighbours, carries no trailing colon.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Karty kredytowe", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefCreditInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Czeki:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefCheckInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Bony:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefCouponInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Przelewy:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefMoneyTransferInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Inne formy płatności:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefResidualInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // The seventh and last plain row of this block; seven rows add 63 after the 9-unit title.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydane reszty gotówką:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefChangeInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // The balance row is bold in both label and value; boldFontHeight equals baseFontHeight
        // (both 9), so the row spacing does not change.
        fields.addLast(TDocumentFormatFactory.createTextStatic("STAN KASY:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefCashInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + boldFontHeight;
        sectOffset = sectOffset + boldFontHeight;
        // Separator 3 below the balance row, then a 6-unit advance as in the body.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currHeight + 3), new Point(PAPER_WIDTH, currHeight + 3), 1));
        currHeight = currHeight + 6;
        sectOffset = sectOffset + 6;
        // The height is 9 + 7*9 + 9 + 6 = 87.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), sectOffset, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        sectOffset = 0;
        currHeight = 0;
        currWidth = 0;
        // The per-currency block title is a dynamic field, the currency code, instead of fixed
        // text, using the same bold centered full-width placement as the default-currency title.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CurrCurrencyCode", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        currHeight = currHeight + boldFontHeight;
        sectOffset = sectOffset + boldFontHeight;
        currWidth = 0;
        // The rate row uses the 89/90/46 split like every money row.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Aktualny kurs:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CurrCurrencyRate", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // Second row at y=18; each row adds 9.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydane reszty tą walutą:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CurrChangeInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, baseFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + baseFontHeight;
        sectOffset = sectOffset + baseFontHeight;
        currWidth = 0;
        // Bold balance row, matching the default-currency block's last row.
        fields.addLast(TDocumentFormatFactory.createTextStatic("STAN KASY:", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, 89, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        currWidth = currWidth + 90;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CurrCashInCurrency", new Point(currWidth, currHeight), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont, 46, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        currHeight = currHeight + boldFontHeight;
        sectOffset = sectOffset + boldFontHeight;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currHeight + 3), new Point(PAPER_WIDTH, currHeight + 3), 1));
        currHeight = currHeight + 6;
        sectOffset = sectOffset + 6;
        // The height is 9+9+9+9+6=42; typed TableLine like ds_ShopName.
        sections.add(TDocumentFormatFactory.createSection("ds_Currency", fieldsAsTab(fields), sectOffset, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // The array is sized exactly to the eight sections added above, in the same order.
        sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * Copies the list into a new array sized to its current length, so a later clear on the list
     * does not change the array; an empty list gives a zero-length array.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> list) {
        return list.toArray(new IDocumentFormatFieldBase[list.size()]);
    }

    /**
     * Each call runs the constructor again, rebuilding every section, and stores the new object in
     * instance. Repeated calls return distinct objects with the same layout. Access is
     * package-private.
     */
    static TPrintFormatFiscalCustomReport57mm getInstance() {
        instance = new TPrintFormatFiscalCustomReport57mm();
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // Returns the shared static array itself, with its single entry.
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the stored array itself, in construction order: border, shop name, address box,
        // two titles, body, default currency, per-currency block.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // Matches the x of every full-width line and field edge in the layout.
        return PAPER_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        // A constant false, whatever the section contents.
        return false;
    }

    @Override
    public int getFormatVersion() {
        // A constant 1, the same for every instance.
        return 1;
    }
}
