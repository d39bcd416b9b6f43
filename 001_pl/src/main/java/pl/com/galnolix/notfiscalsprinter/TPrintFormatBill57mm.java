/*
 * Builds one fixed 57 mm receipt layout and exposes it through the IDocumentFormat getters. The
 * private constructor lays out sections from top to bottom. For each section it appends positioned
 * fields (an image, horizontal lines, static and dynamic text) to one shared buffer list, copies
 * the buffer into a named section of a given height, then clears it for the next block. Sections
 * land in sectionsTab in the order they were added: bitmaps, header, four single-row amount
 * sections, info block, then a TableLine section. getInstance builds the layout lazily on first
 * use, and getSections hands back that same array on every call.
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
 * Every position, width and height here is an int in the same units as PAGE_WIDTH, and y values
 * are relative to the top of their own section.
 */
final class TPrintFormatBill57mm implements IDocumentFormat {

    /**
     * Filled once at the end of the constructor and never reassigned, so every getSections call
     * returns this same array.
     */
    private final IDocumentFormatSection[] sectionsTab;
    /**
     * Stays null until the first getInstance call creates the layout.
     */
    private static TPrintFormatBill57mm instance = null;
    /**
     * Returned by getWidth and used as the right edge for full-width lines and right-anchored
     * amount values.
     */
    private static final int PAGE_WIDTH = 136;

    private TPrintFormatBill57mm() {

        // sections collects the finished sections in order, while fields is a buffer that each
        // block below fills and then clears.
        final java.util.LinkedList<IDocumentFormatSection> sections = new java.util.LinkedList<>();
        final java.util.LinkedList<IDocumentFormatFieldBase> fields = new java.util.LinkedList<>();

        Font fontPos = new Font("Tahoma", Font.PLAIN, 7);
        Font fontPosBold = new Font("Tahoma", Font.BOLD, 7);
        Font fontPosBig = new Font("Tahoma", Font.PLAIN, 8);
        Font fontPosBigBold = new Font("Tahoma", Font.BOLD, 8);
        Font fontPosGift = new Font("Courier New", Font.PLAIN, 7);

        // Each line height is the font's point size plus 2, so the 7-point fonts give 9 and the
        // 8-point fonts give 10.
        int h = fontPos.getSize() + 2;
        int hBold = fontPosBold.getSize() + 2;
        int hBig = fontPosBig.getSize() + 2;
        int hBigBold = fontPosBigBold.getSize() + 2;
        int hCodeBar = fontPosGift.getSize() + 2;

        int posLen = PAGE_WIDTH;
        // With a width of 136 this gives 68, the split point for the two-column rows below.
        int posHalf = posLen / 2;

        {
            // logo VIA
            fields.addLast(TDocumentFormatFactory.createImage("/pl/com/galnolix/pcpos7/application/resources/via_moje_prn.png",
                    posHalf - 9 - 68, 0, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
            // linia pozioma
            fields.addLast(TDocumentFormatFactory.createLine(new java.awt.Point(0, 74), new java.awt.Point(PAGE_WIDTH, 74), 1));

            // The height of 78 covers the line drawn at y = 74 plus a few units below it.
            sections.add(TDocumentFormatFactory.createSection("ds_Bitmaps", fieldsAsTab(fields), 78, IDocumentFormatSection.ESectionType.Basic));
            // Clearing is safe because fieldsAsTab already copied the buffer into a new array for
            // the section.
            fields.clear();
        }
        {
            // nl is the running y offset inside the header section, and after each row it grows by
            // that row's font height.
            int nl = 0;

            fields.addLast(TDocumentFormatFactory.createTextStatic("PŁATNOŚCI DOKONANO W: ", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += h;

            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPosBig, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += hBig;

            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress1", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += h;

            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress2", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += h;

            // Two-column rows put the label right-anchored at x = 67 with width 67 and the value
            // left-anchored at x = 69 with width 67. That leaves a 2-unit gap, and the
            // right-justified value ends at 69 + 67 = 136, the page's right edge.
            fields.addLast(TDocumentFormatFactory.createTextStatic("NR TRANSAKCJI:", new java.awt.Point(posHalf - 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_InvoiceNo", new java.awt.Point(posHalf + 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            nl += h;
            fields.addLast(TDocumentFormatFactory.createTextStatic("WYSTAWIONO:", new java.awt.Point(posHalf - 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DateTimeCurrent", new java.awt.Point(posHalf + 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            nl += h;
            fields.addLast(TDocumentFormatFactory.createTextStatic("TID:", new java.awt.Point(posHalf - 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Tid", new java.awt.Point(posHalf + 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            nl += h;
            fields.addLast(TDocumentFormatFactory.createTextStatic("KASJER:", new java.awt.Point(posHalf - 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Cashier", new java.awt.Point(posHalf + 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            nl += h;
            fields.addLast(TDocumentFormatFactory.createTextStatic("NR KASY:", new java.awt.Point(posHalf - 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PosNo", new java.awt.Point(posHalf + 1, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posHalf - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            nl += h;
            // Five units of space above and below the separator line keep it clear of the text
            // rows on either side.
            nl += 5;

            // linia pozioma
            fields.addLast(TDocumentFormatFactory.createLine(new java.awt.Point(0, nl), new java.awt.Point(posLen, nl), 1));
            nl += 5;

            // This row is split unevenly: the dynamic field is right-anchored at x = 34 with width
            // 34 (covering 0 to 34), and the static text starts at x = 38 with width 98, ending at
            // 136.
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OrygCopy", new java.awt.Point(34, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, 34, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            fields.addLast(TDocumentFormatFactory.createTextStatic("POTWIERDZENIA ZAPŁATY nr:", new java.awt.Point(38, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, 98, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            nl += h;

            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_HashCode", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += h;

            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ProductName", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += h;
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillerName", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += h;
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ProductBarcode", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            // This step advances past the last row, and the extra 5 below adds bottom padding.
            nl += h;
            nl += 5;

            // The height is whatever nl reached. Traced with h = 9 and hBig = 10 it goes 9, 19,
            // then 28 through 82 in steps of 9, plus 5 to 87 for the line, plus 5 to 92, four more
            // rows to 128, then 137, plus 5 to 142.
            sections.add(TDocumentFormatFactory.createSection("ds_Header", fieldsAsTab(fields), nl, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }

        // This is 67. Each amount row below puts its label at the left edge with this width, and
        // its value right-anchored at x = 136 with this width, so the value spans 69 to 136.
        final int posHalfPayment = (posLen / 2) - 1;

        {
            fields.addLast(TDocumentFormatFactory.createTextStatic("PŁATNOŚĆ:", new java.awt.Point(0, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posHalfPayment, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValOriginalAmount", new java.awt.Point(PAGE_WIDTH, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, posHalfPayment, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            // Each amount sits alone in a one-row section of height h, named ds_ plus the field's
            // suffix, so the four amounts are separate entries in the section array.
            sections.add(TDocumentFormatFactory.createSection("ds_ValOriginalAmount", fieldsAsTab(fields), h, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }
        {
            fields.addLast(TDocumentFormatFactory.createTextStatic("ZA ZWŁOKĘ:", new java.awt.Point(0, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posHalfPayment, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValInterest", new java.awt.Point(PAGE_WIDTH, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, posHalfPayment, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            sections.add(TDocumentFormatFactory.createSection("ds_ValInterest", fieldsAsTab(fields), h, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }

        {
            fields.addLast(TDocumentFormatFactory.createTextStatic("PROWIZJA:", new java.awt.Point(0, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPos, posHalfPayment, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValCommission", new java.awt.Point(PAGE_WIDTH, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPos, posHalfPayment, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            sections.add(TDocumentFormatFactory.createSection("ds_ValCommission", fieldsAsTab(fields), h, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }
        {
            fields.addLast(TDocumentFormatFactory.createTextStatic("RAZEM:", new java.awt.Point(0, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPosBigBold, posHalfPayment, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValTotal", new java.awt.Point(PAGE_WIDTH, 0),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, fontPosBigBold, posHalfPayment, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            // The total row uses the 8-point bold font for both label and value, so its section
            // height is hBigBold, which is 10 rather than 9.
            sections.add(TDocumentFormatFactory.createSection("ds_ValTotal", fieldsAsTab(fields), hBigBold, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }

        {
            // The line sits at y = 5 and the text starts at 10. After two bold rows nl is 28, and
            // the extra 5 puts the closing line at 33.
            int nl = 0;
            // linia pozioma
            fields.addLast(TDocumentFormatFactory.createLine(new java.awt.Point(0, 5), new java.awt.Point(PAGE_WIDTH, 5), 1));
            nl += 10;

            fields.addLast(TDocumentFormatFactory.createTextStatic("PARAGON JEST DOWODEM ZAPŁATY", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPosBold, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += hBold;

            fields.addLast(TDocumentFormatFactory.createTextStatic("ZACHOWAJ PARAGON!", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPosBold, posLen, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            nl += hBold;
            // linia pozioma
            nl += 5;
            fields.addLast(TDocumentFormatFactory.createLine(new java.awt.Point(0, nl), new java.awt.Point(posLen, nl), 1));
            // The section height is nl + 5 = 38, leaving space below the closing line.
            sections.add(TDocumentFormatFactory.createSection("ds_Info", fieldsAsTab(fields), nl + 5, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }
        {
            int nl = 0;
            // A single full-width, left-justified dynamic field using fontPosGift, which is the
            // only field in the layout with that font.
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_MarketingNotices", new java.awt.Point(0, nl),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPosGift, posLen, 
                    IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            // This is the only section of type TableLine, and its height is hCodeBar, 7 + 2 = 9,
            // taken from fontPosGift's size.
            sections.add(TDocumentFormatFactory.createSection("ds_MarketingNotices", fieldsAsTab(fields), hCodeBar,
                    IDocumentFormatSection.ESectionType.TableLine));
            fields.clear();
        }
        sectionsTab = sectionsAsTab(sections);
    }

    /**
     * Package-private. The first call runs the whole constructor, and later calls return that same
     * object. There is no synchronization around the null check.
     */
    static TPrintFormatBill57mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatBill57mm();
        }
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // A new one-element array is created on each call.
        return new String[]{"..."};
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // Always 136, the same constant that all the positions in the constructor were laid out
        // against.
        return PAGE_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        return false;
    }

    @Override
    public int getFormatVersion() {
        // Always 1.
        return 1;
    }

    /**
     * Copies the list into a new array of the same size, in the same order. An empty list gives a
     * zero-length array. LinkedList.get(i) walks the list from an end, so the copy is quadratic in
     * length, which stays small for the handful of sections here.
     */
    private IDocumentFormatSection[] sectionsAsTab(java.util.LinkedList<IDocumentFormatSection> list) {
        final IDocumentFormatSection[] tab = new IDocumentFormatSection[list.size()];
        for (int i = 0; i < tab.length; i++) {
            tab[i] = list.get(i);
        }
        return tab;
    }

    /**
     * Same index-by-index copy as sectionsAsTab. The returned array does not depend on the list
     * afterwards, which is why the constructor can clear and refill the shared fields buffer after
     * each section is created.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(java.util.LinkedList<IDocumentFormatFieldBase> list) {
        final IDocumentFormatFieldBase[] tab = new IDocumentFormatFieldBase[list.size()];
        for (int i = 0; i < tab.length; i++) {
            tab[i] = list.get(i);
        }
        return tab;
    }
}
