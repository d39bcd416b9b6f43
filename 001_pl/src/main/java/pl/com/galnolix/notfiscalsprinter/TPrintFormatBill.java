/*
 * Builds, once, a fixed print layout for a payment confirmation receipt: an ordered array of
 * sections, each holding positioned image, line and text fields created through
 * TDocumentFormatFactory. The private constructor fills one shared field list per block, copies it
 * into an array, wraps that array in a named section with a computed height, and clears the list
 * before the next block. Text fields are either static, holding fixed Polish label text, or
 * dynamic, identified by keys such as uf_ShopName. getInstance creates the single instance on
 * first use. The IDocumentFormat getters then expose the sections, the 216-unit width and a few
 * fixed settings.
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
 * Format wydruku potwierdzenia zapłaty
 *
 */
final class TPrintFormatBill implements IDocumentFormat {

    /**
     * Sections in print order, assigned once at the end of the constructor and returned as-is by
     * getSections, so every caller sees this same array.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Each block below restarts y at 0 and ends by passing its accumulated height to
     * createSection, so field y values are offsets inside their own section rather than page
     * positions.
     */
    private TPrintFormatBill() {

        // Both lists are reused across blocks: each block must clear l_fields after createSection,
        // or the next section would also receive the previous block's fields.
        LinkedList<IDocumentFormatSection> l_sections = new LinkedList<>();
        LinkedList<IDocumentFormatFieldBase> l_fields = new LinkedList<>();

        Font fontTahoma10 = new Font("Tahoma", Font.PLAIN, 10);
        Font fontTahomaB10 = new Font("Tahoma", Font.BOLD, 10);
        Font fontTahoma11 = new Font("Tahoma", Font.PLAIN, 11);
        Font fontTahomaB11 = new Font("Tahoma", Font.BOLD, 11);
        Font fontCourierNew = new Font("Courier New", Font.PLAIN, 10);

        // Row height is the font's point size plus 2 units of spacing; for example, Tahoma 10
        // gives 12 and bold Tahoma 11 gives 13.
        final int heightTahoma10 = fontTahoma10.getSize() + 2;
        final int heightTahomaB10 = fontTahomaB10.getSize() + 2;
        final int heightTahoma11 = fontTahoma11.getSize() + 2;
        final int heightTahomaB11 = fontTahomaB11.getSize() + 2;
        final int heightCourierNew = fontCourierNew.getSize() + 2;
        // With PAGE_WIDTH 216, halfPage is 108 and alignSpacing is 107. Labels end at 107 and
        // values start at 109, leaving a 2-unit gap at the centre.
        final int halfPage = TPrintFormatBill.PAGE_WIDTH / 2;
        final int alignSpacing = halfPage - 1;

        { // header - logo

            int y = 0;
            // The image's left-top corner is placed at x = 108 - 77 = 31.
            final int logopic_width = 77;
            l_fields.addLast(TDocumentFormatFactory.createImage("/pl/com/galnolix/pcpos7/application/resources/via_moje_prn_pixel.png",
                    halfPage - logopic_width, y,
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
            final int sourcePicHeight = 64;
            // The separator is drawn at y = 64 + 10 = 74, and the section is given height 78 (h +
            // 4), so the line lies inside the section with 4 units below it.
            final int h = sourcePicHeight + 10;
            l_fields.addLast(TDocumentFormatFactory.createLine(new Point(0, h), new Point(TPrintFormatBill.PAGE_WIDTH, h), 1));

            l_sections.add(TDocumentFormatFactory.createSection("ds_Bitmaps", fieldsAsTab(l_fields), h + 4, IDocumentFormatSection.ESectionType.Basic));
            // Clearing here does not affect the section just built, because fieldsAsTab has
            // already copied the references into a separate array.
            l_fields.clear();
        }

        { // header

            int y = 0;
            int x = 0;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "PŁATNOŚCI DOKONANO W: ",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            // Each row advances y by the height of the font it used; the shop name row uses Tahoma
            // 11, so it adds 13 instead of 12.
            y += heightTahoma10;

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopName",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma11,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            y += heightTahoma11;

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopAddress1",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            y += heightTahoma10;

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopAddress2",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            y += heightTahoma10;

            // This two-column row layout is repeated below. The label is anchored at its right-top
            // corner at x 107 and right-justified in width 107, so it ends at the centre. The
            // value is anchored left-top at x 109 with width 107, so the pair spans 0 to 216
            // exactly.
            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "NR TRANSAKCJI:",
                    new Point(halfPage - 1, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_InvoiceNo",
                    new Point(halfPage + 1, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            y += heightTahoma10;

            // alignSpacing equals halfPage - 1, so this row and the ones after it use the same
            // geometry as the transaction number row above.
            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "DATA WYSTAWIENIA:",
                    new Point(alignSpacing, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    alignSpacing,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_DateTimeCurrent",
                    new Point(halfPage + 1, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    alignSpacing,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            y += heightTahoma10;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "TID:",
                    new Point(alignSpacing, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    alignSpacing,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_Tid",
                    new Point(halfPage + 1, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    alignSpacing,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            y += heightTahoma10;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "KASJER:",
                    new Point(alignSpacing, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    alignSpacing,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_Cashier",
                    new Point(halfPage + 1, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    alignSpacing,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            y += heightTahoma10;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "NR KASY:",
                    new Point(alignSpacing, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    alignSpacing,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_PosNo",
                    new Point(halfPage + 1, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    alignSpacing,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            y += heightTahoma10;
            // After the cashier-register row, y is 109. Adding 5 puts the separator at 114, and
            // the next 5 starts the copy row at 119.
            y += 5;

            l_fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(TPrintFormatBill.PAGE_WIDTH, y), 1));
            y += 5;

            // This value is right-anchored at x 55 with width 55, so it fills 0 to 55. The static
            // text starts at 57 with width 159 and ends at 216. The two fields share one row with
            // a 2-unit gap.
            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_OrygCopy",
                    new Point(55, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    55,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "POTWIERDZENIA ZAPŁATY nr:",
                    new Point(57, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    159,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            y += heightTahoma10;

            // From here each centred dynamic row adds 12. Four rows take y from 131 to 179.
            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_HashCode",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            y += heightTahoma10;

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ProductName",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            y += heightTahoma10;

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_BillerName",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            y += heightTahoma10;

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ProductBarcode",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            y += heightTahoma10;

            // Tracing the steps above, y ends at 179, so this section is 184 high, with 5 units of
            // padding below the last row.
            l_sections.add(TDocumentFormatFactory.createSection(
                    "ds_Header", fieldsAsTab(l_fields),
                    y + 5, IDocumentFormatSection.ESectionType.Basic));
            l_fields.clear();
        }

        { // amount payable
            // This amount row and the three that follow share one shape. The label is
            // left-anchored at 0 with width 107. The value is right-anchored at x 216 with width
            // 107, so it occupies 109 to 216 and is right-justified against the page edge.
            int x = 0;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "PŁATNOŚĆ:",
                    new Point(x, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ValOriginalAmount",
                    new Point(TPrintFormatBill.PAGE_WIDTH, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // Each amount row is its own single-row section, 12 high, so the section name refers
            // to that one label and value pair alone.
            l_sections.add(TDocumentFormatFactory.createSection(
                    "ds_ValOriginalAmount", fieldsAsTab(l_fields),
                    heightTahoma10,
                    IDocumentFormatSection.ESectionType.Basic));
            l_fields.clear();
        }
        { // late payment interest
            int x = 0;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "ODSETKI ZA ZWŁOKĘ:",
                    new Point(x, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ValInterest",
                    new Point(TPrintFormatBill.PAGE_WIDTH, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // Same one-row, 12-unit layout as the payment section; only the label, field key and
            // section name differ.
            l_sections.add(TDocumentFormatFactory.createSection(
                    "ds_ValInterest", fieldsAsTab(l_fields),
                    heightTahoma10,
                    IDocumentFormatSection.ESectionType.Basic));
            l_fields.clear();
        }
        { // commission
            int x = 0;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "PROWIZJA:",
                    new Point(x, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahoma10,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ValCommission",
                    new Point(TPrintFormatBill.PAGE_WIDTH, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahoma10,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // Same one-row, 12-unit layout again, for the commission label and value.
            l_sections.add(TDocumentFormatFactory.createSection(
                    "ds_ValCommission", fieldsAsTab(l_fields),
                    heightTahoma10,
                    IDocumentFormatSection.ESectionType.Basic));
            l_fields.clear();
        }
        { // total
            int x = 0;

            // The total row uses bold Tahoma 11 for both label and value, so its section height
            // below is heightTahomaB11 (13) rather than 12.
            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "RAZEM DO ZAPŁ.:",
                    new Point(x, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahomaB11,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ValTotal",
                    new Point(TPrintFormatBill.PAGE_WIDTH, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                    fontTahomaB11,
                    halfPage - 1,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            l_sections.add(TDocumentFormatFactory.createSection(
                    "ds_ValTotal", fieldsAsTab(l_fields),
                    heightTahomaB11,
                    IDocumentFormatSection.ESectionType.Basic));
            l_fields.clear();
        }

        { // Info

            int y = 0;
            int x = 0;

            // The top separator sits at y 5 inside this section, and y jumps to 10 so the first
            // message line starts below it.
            l_fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 5), new Point(TPrintFormatBill.PAGE_WIDTH, 5), 1));
            y += 10;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "TEN PARAGON JEST DOWODEM ZAPŁATY",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahomaB10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            // Both message lines are bold Tahoma 10, so each advances y by 12, taking y from 10 to
            // 34.
            y += heightTahomaB10;

            l_fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "ZACHOWAJ PARAGON!",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontTahomaB10,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            y += heightTahomaB10;
            y += 5;

            l_fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(TPrintFormatBill.PAGE_WIDTH, y), 1));
            // The y += 5 inside the argument both updates y and passes the new value. y goes 34,
            // then 39 where the bottom line is drawn, then 44 as the section height.
            l_sections.add(TDocumentFormatFactory.createSection("ds_Info", fieldsAsTab(l_fields), y += 5, IDocumentFormatSection.ESectionType.Basic));
            l_fields.clear();
        }

        { // notices
            int x = 0;
            int y = 0;

            // This field is the only one in its section, at offset 0, and it uses the Courier New
            // font with the full page width and left justification.
            l_fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_MarketingNotices",
                    new Point(x, y),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    fontCourierNew,
                    TPrintFormatBill.PAGE_WIDTH,
                    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            // This section is the only one built with type TableLine; all the others are Basic.
            // Its height is one Courier New row: 10 + 2 = 12.
            l_sections.add(TDocumentFormatFactory.createSection(
                    "ds_MarketingNotices",
                    fieldsAsTab(l_fields),
                    heightCourierNew,
                    IDocumentFormatSection.ESectionType.TableLine));
            l_fields.clear();
        }
        // The resulting order is logo, header, payment, interest, commission, total, info,
        // notices. getSections returns them in this order.
        sectionsTab = sectionsAsTab(l_sections);
    }
    /**
     * As a compile-time constant, the value 216 is available to the constructor above even though
     * it is declared later in the class.
     */
    private static final int PAGE_WIDTH = 216;

    @Override
    public String[] getCopiesNames() {
        // A new one-element array is built on each call, so callers may change it without
        // affecting later calls.
        return new String[]{"..."};
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // This returns the stored array itself, not a copy. Because the instance is shared,
        // callers must not write into it, or every later print would see the change.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // Same 216 units that every field position and width in the constructor is computed
        // against.
        return TPrintFormatBill.PAGE_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        return false;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }
    /**
     * This stays null until the first getInstance call; after that it holds the single layout
     * object for the rest of the program's run.
     */
    static private TPrintFormatBill instance = null;

    /**
     * The layout is built only on the first call; later calls return the same object without
     * rebuilding fonts, fields or sections.
     */
    static TPrintFormatBill getInstance() {

        if (instance == null) {
            instance = new TPrintFormatBill();
        }
        return instance;
    }

    /**
     * Copies the list into a new array of the same length, keeping list order; an empty list gives
     * a zero-length array.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> l_sections) {

        IDocumentFormatSection sectionsTab[] = new IDocumentFormatSection[l_sections.size()];

        for (int i = 0; i < sectionsTab.length; i++) {
            sectionsTab[i] = l_sections.get(i);
        }
        return sectionsTab;
    }

    /**
     * Returns a new array independent of the list, which is why each constructor block can clear
     * l_fields right after building its section.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> l_fields) {

        IDocumentFormatFieldBase fieldsTab[] = new IDocumentFormatFieldBase[l_fields.size()];

        for (int i = 0; i < fieldsTab.length; i++) {
            fieldsTab[i] = l_fields.get(i);
        }
        return fieldsTab;
    }
}
