/*
 * Builds a fixed print layout 136 units wide from ten named sections stacked top to bottom: a logo
 * image, a header block, four single-row label/value sections, two TableLine sections, a totals
 * block and a closing block. The private constructor fills one reusable field list per section and
 * copies it into an array for TDocumentFormatFactory.createSection. It clears the list before the
 * next section, then turns the section list into the array that getSections returns. Static fields
 * carry fixed text, and dynamic fields carry a name such as uf_ShopName. getInstance creates the
 * single instance lazily on its first call.
 */
package pl.com.galnolix.notfiscalsprinter;

import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify.Center;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify.Left;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify.Right;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

/**
 * Implements IDocumentFormat with constant answers, except getSections, whose array is computed
 * once in the constructor.
 */
final class TPrintFormatPrepaid57mm implements IDocumentFormat {

    /**
     * Holds the sections in the order the constructor added them; it is assigned exactly once, at
     * the end of the constructor.
     */
    private final IDocumentFormatSection[] sectionsTab;
    /**
     * Holds the lazily created singleton and stays null until the first getInstance call.
     */
    private static TPrintFormatPrepaid57mm instance = null;
    /**
     * Sets the layout width in the same units as every x coordinate below. Its half, midX = 68, is
     * the axis for split rows.
     */
    private static final int PAGE_WIDTH = 136;

    /**
     * Private, so instances come only through getInstance. Each section's fields use y coordinates
     * relative to that section's own top. That is why yDelta is reset to 0 before each block, and
     * why the final yDelta, sometimes plus padding, becomes the section height.
     */
    private TPrintFormatPrepaid57mm() {

        final String FONTNAME = "Tahoma";
        final String FONTNAME2 = "Courier New";

        // Tracks the running y offset inside the current section and is advanced by a line height
        // after each row of fields.
        int yDelta;

        // logical page sections
        LinkedList<IDocumentFormatSection> sects = new LinkedList<>();

        // logical fields in section
        LinkedList<IDocumentFormatFieldBase> flds = new LinkedList<>();

        // Logical fonts should allow easy configuration of printer 
        Font FONtext7 = new Font(FONTNAME, Font.PLAIN, 7);
        // Two typefaces at sizes 7 and 8, plain and bold. The Courier New font is used only for
        // the uf_MarketingNotices field.
        Font FONtextB7 = new Font(FONTNAME, Font.BOLD, 7);
        Font FONtext8 = new Font(FONTNAME, Font.PLAIN, 8);
        Font FONtextB8 = new Font(FONTNAME, Font.BOLD, 8);
        Font FONtextLittle7 = new Font(FONTNAME2, Font.PLAIN, 7);

        // logical line intervals should allow easy configuration of printer 
        int iLineHeight = FONtext7.getSize() + 2;
        // Each line height is the font size plus 2 units of spacing, so 7-point fonts give 9 and
        // 8-point fonts give 10. iLineHeight and iLineHeightB are therefore equal.
        int iLineHeightB = FONtextB7.getSize() + 2;
        int iLineHeight8 = FONtext8.getSize() + 2;
        int iLineHeightB8 = FONtextB8.getSize() + 2;
        int iLineHeightLittle = FONtextLittle7.getSize() + 2;

        // Sets the width of the right-aligned uf_OrygCopy column in the header; the static label
        // beside it starts 4 units further right.
        final int iHeaderStrWidth = 34;

        // logo
        yDelta = 0;
        final int midX = PAGE_WIDTH / 2;
        // Places the logo image with its top-left corner at x = midX - 77 = -9, y = 0.
        flds.addLast(
                TDocumentFormatFactory.createImageDynamic(
                        "ig_ServiceLogo",
                        midX - 77, yDelta,
                        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // The logo band takes 74 units; a rule is drawn at y = 74, and 4 more units of space give
        // a section height of 78.
        yDelta += 74;
        flds.addLast(
                TDocumentFormatFactory.createLine(new Point(0, yDelta),
                        new Point(PAGE_WIDTH, yDelta), 1));
        yDelta += 4;
        // The section height is the yDelta reached after the last row, here 78. fieldsAsTab copies
        // the list into a new array, so the flds.clear() that follows leaves this section's fields
        // intact.
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_Bitmaps",
                        fieldsAsTab(flds), yDelta,
                        IDocumentFormatSection.ESectionType.Basic));
        // Reuses the same list for the next section; clearing it here keeps one section's fields
        // out of the next.
        flds.clear();
        
        // invoice header
        yDelta = 0;

        // The first four header rows are full-width centred lines at y = 0, 9, 19 and 28. The
        // shop-name line takes 10 units because it uses the 8-point font.
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("ZAKUPU DOKONANO W: ",
                        new Point(0, yDelta), atLeftTop,
                        FONtext7, PAGE_WIDTH, Center));
        yDelta += iLineHeight;
        
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ShopName",
                        new Point(0, yDelta), atLeftTop,
                        FONtext8, PAGE_WIDTH, Center));
        yDelta += iLineHeight8;

        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ShopAddress1",
                        new Point(0, yDelta), atLeftTop,
                        FONtext7, PAGE_WIDTH, Center));
        yDelta += iLineHeight;
        
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ShopAddress2",
                        new Point(0, yDelta), atLeftTop,
                        FONtext7, PAGE_WIDTH, Center));
        yDelta += iLineHeight;

        // Label/value rows are split at midX. The label is anchored at its right top corner at x =
        // 67 and right-justified within 67 units. The value is anchored at its left top corner at
        // x = 69 with width 67, leaving a 2-unit gap on the axis. The five rows sit at y = 37, 46,
        // 55, 64 and 73.
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("NR TRANSAKCJI:",
                        new Point(midX - 1, yDelta), atRightTop,
                        FONtext7, midX - 1, Right));
        // The value box spans x = 69 to 69 + 67 = 136, so right justification puts the text
        // against the page's right edge.
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_InvoiceNo",
                        new Point(midX + 1, yDelta), atLeftTop,
                        FONtext7, midX - 1, Right));
        yDelta += iLineHeight;
        
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("WYSTAWIONO:",
                        new Point(midX - 1, yDelta), atRightTop,
                        FONtext7, midX - 1, Right));
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_DateTimeCurrent",
                        new Point(midX + 1, yDelta), atLeftTop,
                        FONtext7, midX - 1, Right));
        yDelta += iLineHeight;
        
        flds.addLast(TDocumentFormatFactory.createTextStatic("TID:",
                new Point(midX - 1, yDelta), atRightTop,
                FONtext7, midX - 1, Right));
        flds.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_Tid",
                new Point(midX + 1, yDelta), atLeftTop,
                FONtext7, midX - 1, Right));
        yDelta += iLineHeight;
        
        flds.addLast(TDocumentFormatFactory.createTextStatic("KASJER:",
                new Point(midX - 1, yDelta), atRightTop,
                FONtext7, midX - 1, Right));
        flds.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_Cashier",
                new Point(midX + 1, yDelta), atLeftTop,
                FONtext7, midX - 1, Right));
        yDelta += iLineHeight;
        
        flds.addLast(TDocumentFormatFactory.createTextStatic("NR KASY:",
                new Point(midX - 1, yDelta), atRightTop,
                FONtext7, midX - 1, Right));
        flds.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_PosNo",
                new Point(midX + 1, yDelta), atLeftTop,
                FONtext7, midX - 1, Right));
        yDelta += iLineHeight;

        // Draws the rule 5 units below the last row (y = 87). yDelta then advances 10, so the next
        // row starts at 92 with 5 units of space under the rule.
        flds.addLast(
                TDocumentFormatFactory.createLine(new Point(0, yDelta + 5),
                        new Point(PAGE_WIDTH, yDelta + 5), 1));
        yDelta += 10;
        // Anchors this field at its right top corner at x = 34 with width 34, so the dynamic text
        // fills the column from 0 to 34. The static label starts at 38 with width 136 - 38 = 98.
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_OrygCopy",
                        new Point(iHeaderStrWidth, yDelta), atRightTop,
                        FONtext7, iHeaderStrWidth, Right));
        flds.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "POTWIERDZENIA ZAPŁATY nr:", new Point(iHeaderStrWidth + 4, yDelta),
                        atLeftTop, FONtext7, PAGE_WIDTH - iHeaderStrWidth - 4, Left));
        yDelta += iLineHeight;
        
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_HashCode",
                        new Point(0, yDelta), atLeftTop,
                        FONtext7, PAGE_WIDTH, Center));
        // Adds 5 extra units after the uf_HashCode line, moving from 101 to 115 before the two
        // bold 8-point lines.
        yDelta += iLineHeight + 5;
        
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("Doładowanie",
                        new Point(0, yDelta), atLeftTop,
                        FONtextB8, PAGE_WIDTH, Center));
        yDelta += iLineHeightB8;
        
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ProductName",
                        new Point(0, yDelta), atLeftTop,
                        FONtextB8, PAGE_WIDTH, Center));
        yDelta += iLineHeightB8;

        // The header height is the final yDelta of 135 plus 5 units of bottom padding, giving 140.
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_Header",
                        fieldsAsTab(flds), yDelta + 5,
                        IDocumentFormatSection.ESectionType.Basic));
        flds.clear();

        // expiration data
        yDelta = 0;
        // The four single-row sections that follow share one pattern: a left label at x = 0 and a
        // value anchored at its right top corner at x = PAGE_WIDTH. Both sit at y = 0, and the
        // section height is one 7-point line height, 9.
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("DATA WAŻNOŚCI:",
                        new Point(0, yDelta), atLeftTop,
                        FONtext7, midX - 1, Left));
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_DateTimeExpiration",
                        new Point(PAGE_WIDTH, yDelta), atRightTop,
                        FONtext7, midX - 1, Right));
        // Uses iLineHeight directly, because yDelta is never advanced in this block.
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_DateTimeExpiration",
                        fieldsAsTab(flds), iLineHeight,
                        IDocumentFormatSection.ESectionType.Basic));
        flds.clear();
        
        // serial no
        yDelta = 0;
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("NR SERYJNY:",
                        new Point(0, yDelta), atLeftTop,
                        FONtext7, midX - 1, Left));
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_SerialNo",
                        new Point(PAGE_WIDTH, yDelta), atRightTop,
                        FONtext7, midX - 1, Right));
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_SerialNo",
                        fieldsAsTab(flds), iLineHeight,
                        IDocumentFormatSection.ESectionType.Basic));
        flds.clear();

        // phone 
        yDelta = 0;
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("NR TELEFONU:",
                        new Point(0, yDelta), atLeftTop,
                        FONtext7, midX - 1, Left));
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_PhoneNo",
                        new Point(PAGE_WIDTH, yDelta), atRightTop,
                        FONtext7, midX - 1, Right));
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_PhoneNo",
                        fieldsAsTab(flds), iLineHeight,
                        IDocumentFormatSection.ESectionType.Basic));
        flds.clear();

        // recharge code
        yDelta = 0;
        // Splits this row unevenly: 36 units for the bold label and 98 for the bold value, leaving
        // 2 of the 136 units free.
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("TELEKOD:",
                        new Point(0, yDelta), atLeftTop,
                        FONtextB7, 36, Left));
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_Code",
                        new Point(PAGE_WIDTH, yDelta), atRightTop,
                        FONtextB7, 98, Right));
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_Code",
                        fieldsAsTab(flds), iLineHeight,
                        IDocumentFormatSection.ESectionType.Basic));
        flds.clear();

        yDelta = 0;
        // Draws the rule 5 units down and places the heading at 10, giving a section height of 10
        // + 10 = 20.
        flds.addLast(
                TDocumentFormatFactory.createLine(new Point(0, yDelta + 5),
                        new Point(PAGE_WIDTH, yDelta + 5), 1));
        yDelta += 10;
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("INSTRUKCJA",
                        new Point(0, yDelta), atLeftTop,
                        FONtextB8, PAGE_WIDTH, Center));
        yDelta += iLineHeightB8;
        // Uses ESectionType.TableLine instead of Basic, as does the uf_MarketingNotices section
        // below; every other section here is Basic.
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_Instruction",
                        fieldsAsTab(flds), yDelta,
                        IDocumentFormatSection.ESectionType.TableLine));
        flds.clear();

        // notes on individual products
        yDelta = 0;
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_MarketingNotices",
                        new Point(0, yDelta), atLeftTop,
                        FONtextLittle7, PAGE_WIDTH, Left));
        yDelta += iLineHeightLittle;

        // Builds one Courier New row of height 9; the field spans the full width, left-justified.
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_MarketingNotices",
                        fieldsAsTab(flds), yDelta,
                        IDocumentFormatSection.ESectionType.TableLine));
        flds.clear();

        // total
        yDelta = 0;
        yDelta += 5;
        // Lays out the totals block: a rule at y = 5, the bold total row at 10, the payment row at
        // 20, and a section height of 20 + 9 = 29.
        flds.addLast(TDocumentFormatFactory.createLine(new Point(0, yDelta),
                new Point(PAGE_WIDTH, yDelta), 1));
        yDelta += 5;
        // Label and value each get 67 units, the label from the left edge and the value anchored
        // at the right edge, as in the single-row sections.
        flds.addLast(TDocumentFormatFactory.createTextStatic("RAZEM:",
                new Point(0, yDelta), atLeftTop, FONtextB8, midX - 1, Left));
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ValTotal",
                        new Point(PAGE_WIDTH, yDelta), atRightTop,
                        FONtextB8, midX - 1, Right));
        yDelta += iLineHeightB8;
        flds.addLast(TDocumentFormatFactory.createTextStatic("FORMA PŁATNOŚCI:",
                new Point(0, yDelta), atLeftTop,
                FONtext7, midX - 1, Left));
        flds.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_PaymentName",
                        new Point(PAGE_WIDTH, yDelta), atRightTop,
                        FONtext7, midX - 1, Right));
        yDelta += iLineHeight;
        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_ValTotal",
                        fieldsAsTab(flds), yDelta,
                        IDocumentFormatSection.ESectionType.Basic));
        flds.clear();

        // some info and footer
        yDelta = 0;
        flds.addLast(
                TDocumentFormatFactory.createLine(new Point(0, yDelta + 5),
                        new Point(PAGE_WIDTH, yDelta + 5), 1));
        yDelta += 10;
        // Places two centred bold lines at y = 10 and 19 after a rule at 5; a closing rule follows
        // at 28 + 5 = 33.
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("PARAGON JEST DOWODEM ZAPŁATY",
                        new Point(0, yDelta), atLeftTop,
                        FONtextB7, PAGE_WIDTH, Center));
        yDelta += iLineHeightB;
        flds.addLast(
                TDocumentFormatFactory.createTextStatic("ZACHOWAJ PARAGON!",
                        new Point(0, yDelta), atLeftTop,
                        FONtextB7, PAGE_WIDTH, Center));
        yDelta += iLineHeightB;

        yDelta += 5;
        flds.addLast(TDocumentFormatFactory.createLine(new Point(0, yDelta),
                new Point(PAGE_WIDTH, yDelta), 1));

        // make tab of fields to feed the section
        IDocumentFormatFieldBase[] sectTab = fieldsAsTab(flds);
        // The field array was taken before this line, so only the section height grows by 5, to
        // 38; the fields themselves are unchanged.
        yDelta += 5;

        sects.add(
                TDocumentFormatFactory.createSection(
                        "ds_Info", sectTab,
                        yDelta, IDocumentFormatSection.ESectionType.Basic));
        flds.clear();

        // Fixes the ten sections in insertion order, from ds_Bitmaps first to ds_Info last.
        sectionsTab = sectionsAsTab(sects);
    }

    /**
     * Creates the layout on the first call and returns that same object on every later call, so
     * the constructor's layout build runs only once per instance held here.
     */
    static TPrintFormatPrepaid57mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatPrepaid57mm();
        }
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // Returns a new one-element array on each call.
        return new String[]{"..."};
    }

    @Override
    public int getFormatVersion() {
        // Always reports version 1.
        return 1;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Always reports false.
        return false;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the stored array itself, not a copy, so all callers share the one array built in
        // the constructor.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // Returns the same constant that bounds every x coordinate in the layout.
        return PAGE_WIDTH;
    }

    /**
     * Copies the list elements into a new array of the same size, keeping index order; an empty
     * list yields an empty array.
     */
    private IDocumentFormatSection[] sectionsAsTab(
            LinkedList<IDocumentFormatSection> sectsInitial) {
        IDocumentFormatSection[] sectTab = new IDocumentFormatSection[sectsInitial.size()];
        for (int i = 0; i < sectTab.length; i++) {
            sectTab[i] = sectsInitial.get(i);
        }
        return sectTab;
    }

    /**
     * Does the same copy for fields. The constructor relies on the array being separate from the
     * list, since the list is cleared right after each call.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fldsInitial) {
        IDocumentFormatFieldBase[] sectTab = new IDocumentFormatFieldBase[fldsInitial.size()];
        for (int i = 0; i < sectTab.length; i++) {
            sectTab[i] = fldsInitial.get(i);
        }
        return sectTab;
    }
}
