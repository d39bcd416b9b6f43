/*
 * Builds one fixed print layout for a prepaid top-up receipt that is 216 units wide, holding a
 * logo, a shop and transaction header, single-row detail sections, an instruction heading,
 * marketing text, totals and a closing notice. The private constructor places each field at an
 * offset that accumulates row by row. It collects the fields of one section in a list, turns them
 * into an array, wraps them in a named section and then clears the list for the next section.
 * getInstance creates that single object on first use, and the IDocumentFormat getters return the
 * width, fixed flags and the prebuilt section array.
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
 * Everything is decided in the constructor and never changes afterwards, and since the constructor
 * is private the only way to obtain an instance is getInstance.
 */
final class TPrintFormatPrepaid implements IDocumentFormat {

    /**
     * Filled once at the very end of the constructor and handed out unchanged by getSections.
     */
    private final IDocumentFormatSection[] sectionsTab;
    /**
     * Stays null until the first getInstance call creates the layout.
     */
    private static TPrintFormatPrepaid instance = null;
    /**
     * Full-width fields and lines span x 0 to 216, and half of it gives the centre column leftProp
     * = 108 used to split label and value rows.
     */
    private static final int PAGE_WIDTH = 216;

    private TPrintFormatPrepaid() {

        // Both lists are reused: fieldsLst gathers the fields of the section being built and is
        // cleared after each createSection call, while sectionsLst keeps every finished section in
        // creation order.
        LinkedList<IDocumentFormatSection> sectionsLst = new LinkedList<IDocumentFormatSection>();
        LinkedList<IDocumentFormatFieldBase> fieldsLst = new LinkedList<IDocumentFormatFieldBase>();

        Font _9fontRegular = new Font("Tahoma", Font.PLAIN, 10);
        Font _9fontBold = new Font("Tahoma", Font.BOLD, 10);
        Font _10fontRegular = new Font("Tahoma", Font.PLAIN, 11);
        Font _10fontBold = new Font("Tahoma", Font.BOLD, 11);
        Font _9fontCourier = new Font("Courier New", Font.PLAIN, 10);

        // Each line height is the font size plus 2 and is used to step the y offset between rows,
        // e.g. 10 + 2 = 12 for the 10-point fonts and 11 + 2 = 13 for the 11-point ones.
        int _9lineHeight = _9fontRegular.getSize() + 2;
        int _9BlineHeight = _9fontBold.getSize() + 2;

        int _10lineHeight = _10fontRegular.getSize() + 2;
        int _10BlineHeight = _10fontBold.getSize() + 2;

        int _9CourierlineHeight = _9fontCourier.getSize() + 2;

        // topProp is the running y offset inside the current section and is reset to 0 when a new
        // section starts, because field positions are relative to their own section.
        int topProp = 0;
        int leftProp = PAGE_WIDTH / 2;

        //
        // *** Logo ***
        //

        fieldsLst.addLast(TDocumentFormatFactory.createImageDynamic("ig_Logo",
                leftProp - 77, topProp,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

        // The logo is anchored by its left-top corner at x 31 (108 - 77), y 0, and 74 units are
        // reserved for it before the separator line.
        topProp += 74;  //74px

        //
        // *** Linia ***
        //

        fieldsLst.addLast(TDocumentFormatFactory.createLine(
                new Point(0, topProp),
                new Point(PAGE_WIDTH, topProp), 1));

        // After the 1-wide line at y 74 this gives ds_Bitmaps a size of 78, leaving a small gap
        // below the line.
        topProp += 4;   //78px

        // The accumulated offset is passed as the section's size, so every row added above must
        // advance topProp or it will overlap the next section.
        sectionsLst.add(TDocumentFormatFactory.createSection("ds_Bitmaps",
                fieldsAsTab(fieldsLst), topProp,
                IDocumentFormatSection.ESectionType.Basic));

        // Clearing is safe here because fieldsAsTab already copied the fields into a new array for
        // ds_Bitmaps, and topProp restarts at 0 for the header section.
        fieldsLst.clear();
        topProp = 0;

        //
        // *** Nagłówek - Lokalizacja
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic(
                "ZAKUPU DOKONANO W: ", new Point(0, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Trace of the header offsets: 0 + 12 = 12 for the shop name, + 13 = 25, + 12 = 37, + 12 =
        // 49 where the first label/value row starts.
        topProp += _9lineHeight;

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(0, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _10fontRegular, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        topProp += _10lineHeight;

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress1", new Point(0, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        topProp += _9lineHeight;

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress2", new Point(0, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        topProp += _9lineHeight;

        //
        // *** Nagłówek - Numer transakcji
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("NR TRANSAKCJI:",
                new Point(leftProp - 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Label and value share one row: the label's right-top corner sits at x 107 with width
        // 107, so it covers 0 to 107, and the value starts at x 109 with width 107, covering 109
        // to 216, with a 2-unit gap around the centre; the next four rows repeat this split.
        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_InvoiceNo",
                new Point(leftProp + 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        topProp += _9lineHeight;

        //
        // *** Nagłówek - Data i czas
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("DATA WYSTAWIENIA:",
                new Point(leftProp - 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_DateTimeCurrent",
                new Point(leftProp + 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        topProp += _9lineHeight;

        //
        // *** Nagłówek - Tid
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("TID:",
                new Point(leftProp - 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_Tid",
                new Point(leftProp + 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        topProp += _9lineHeight;

        //
        // *** Nagłówek - Kasjer
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("KASJER:",
                new Point(leftProp - 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_Cashier",
                new Point(leftProp + 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        topProp += _9lineHeight;

        //
        // *** Nagłówek - Nr kasy
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("NR KASY:",
                new Point(leftProp - 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_PosNo",
                new Point(leftProp + 1, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // After the five 12-high label/value rows from y 49, topProp is 109.
        topProp += _9lineHeight;

        //
        // *** Linia ***
        //

        topProp += 5;

        // The separator sits at y 114 (109 + 5), with 5 units of space on each side, so the next
        // row starts at 119.
        fieldsLst.addLast(TDocumentFormatFactory.createLine(
                new Point(0, topProp),
                new Point(PAGE_WIDTH, topProp), 1));

        // The next two fields share y 119: uf_OrygCopy is right-anchored at x 55 with width 55,
        // and the static text starts at x 57 with width 2*108 - 57 = 159, so it ends exactly at
        // 216.
        topProp += 5;

        //
        // *** "Oryginał, kopia"
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_OrygCopy",
                new Point(leftProp - 53, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 53, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        //
        // *** Potwierdzenie zapłaty ***
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("POTWIERDZENIA ZAPŁATY nr:",
                new Point(leftProp - 51, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, 2 * leftProp - 57, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The hash row is placed at y 131 and fills the full width, centred.
        topProp += _9lineHeight;

        //
        // *** Kod hash ***
        //

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_HashCode",
                new Point(0, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        //
        // *** Sprzedaż ***
        //

        topProp += _9lineHeight + 5;

        // The bold title goes at y 148, which is 131 + 12 for the hash row plus a 5-unit gap.
        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("Doładowanie", new Point(0, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _10fontBold, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        topProp += _10BlineHeight;

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_ProductName", new Point(0, topProp),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _10fontBold, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // After the title and product name (13 each), topProp is 174.
        topProp += _10BlineHeight;

        // The header's size is 174 + 5 = 179, adding a bottom margin under the product name.
        sectionsLst.add(TDocumentFormatFactory.createSection("ds_Header",
                fieldsAsTab(fieldsLst), topProp + 5,
                IDocumentFormatSection.ESectionType.Basic));


        //
        // *** Ważności --------------------------------------------------------
        //

        fieldsLst.clear();

        // Single-row sections put both fields at y 0: the label at the left edge and the value
        // right-anchored at x 216, each 107 wide, with the section sized to one 12-unit line; the
        // serial and phone sections below follow the same pattern.
        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("DATA WAŻNOŚCI:",
                new Point(0, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_DateTimeExpiration",
                new Point(PAGE_WIDTH, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        sectionsLst.add(TDocumentFormatFactory.createSection("ds_DateTimeExpiration",
                fieldsAsTab(fieldsLst), _9lineHeight,
                IDocumentFormatSection.ESectionType.Basic));

        //
        // *** Nr Seryjny ------------------------------------------------------
        //

        fieldsLst.clear();

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("NR SERYJNY:",
                new Point(0, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_SerialNo",
                new Point(PAGE_WIDTH, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        sectionsLst.add(TDocumentFormatFactory.createSection("ds_SerialNo",
                fieldsAsTab(fieldsLst), _9lineHeight,
                IDocumentFormatSection.ESectionType.Basic));

        //
        // *** Nr Telefonu ----------------------------------------------------
        //

        fieldsLst.clear();

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("NR TELEFONU:",
                new Point(0, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_PhoneNo",
                new Point(PAGE_WIDTH, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        sectionsLst.add(TDocumentFormatFactory.createSection("ds_PhoneNo",
                fieldsAsTab(fieldsLst), _9lineHeight,
                IDocumentFormatSection.ESectionType.Basic));

        //
        // *** Kod kuponu ------------------------------------------------------
        //

        fieldsLst.clear();

        // Same 55/159 split as the uf_OrygCopy row, but in bold: the label spans 0 to 55 and the
        // right-anchored value spans 57 to 216.
        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("TELEKOD:",
                new Point(0, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontBold, leftProp - 53, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_Code",
                new Point(PAGE_WIDTH, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontBold, 2 * leftProp - 57, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        sectionsLst.add(TDocumentFormatFactory.createSection("ds_Code",
                fieldsAsTab(fieldsLst), _9lineHeight,
                IDocumentFormatSection.ESectionType.Basic));

        //
        // *** Instrukcja ------------------------------------------------------
        //

        fieldsLst.clear();

        // The line sits at y 5 and the heading at y 10, so the section size is 13 + 10 = 23;
        // unlike most sections here it is created with the TableLine type.
        fieldsLst.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 5), new Point(PAGE_WIDTH, 5), 1));

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("INSTRUKCJA",
                new Point(0, 10), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _10fontBold, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        sectionsLst.add(TDocumentFormatFactory.createSection("ds_Instruction",
                fieldsAsTab(fieldsLst), _10BlineHeight + 10,
                IDocumentFormatSection.ESectionType.TableLine));

        //
        // *** Informacje marketingowe -----------------------------------------
        //

        fieldsLst.clear();

        // A single full-width Courier field, 12 units high, also of the TableLine type.
        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_MarketingNotices",
                new Point(0, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontCourier, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        sectionsLst.add(TDocumentFormatFactory.createSection("ds_MarketingNotices",
                fieldsAsTab(fieldsLst), _9CourierlineHeight,
                IDocumentFormatSection.ESectionType.TableLine));

        fieldsLst.clear();

        //
        // *** Podsumowanie --------------------------------------------------------
        //

        int lineTotalTop = 0;
        // Running offset for the totals section: line at 5, total row at 10, payment row at 10 +
        // 13 = 23, and section size 23 + 12 = 35.
        lineTotalTop += 5;

        fieldsLst.addLast(TDocumentFormatFactory.createLine(
                new Point(0, lineTotalTop),
                new Point(PAGE_WIDTH, lineTotalTop), 1));

        lineTotalTop += 5;

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("RAZEM DO ZAPŁ.:",
                new Point(0, lineTotalTop), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _10fontBold, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValTotal",
                new Point(PAGE_WIDTH, lineTotalTop), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _10fontBold, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        lineTotalTop += _10BlineHeight;

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("FORMA PŁATNOŚCI:", new Point(0, lineTotalTop),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, _9fontRegular, leftProp - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fieldsLst.addLast(TDocumentFormatFactory.createTextDynamic("uf_PaymentName", new Point(PAGE_WIDTH, lineTotalTop),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                _9fontRegular, leftProp - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        lineTotalTop += _9lineHeight;

        sectionsLst.add(TDocumentFormatFactory.createSection("ds_ValTotal",
                fieldsAsTab(fieldsLst), lineTotalTop,
                IDocumentFormatSection.ESectionType.Basic));

        fieldsLst.clear();

        //
        // *** Informacja ------------------------------------------------------
        //

        int lineProp = 0;
        // Offsets for the closing notice: line at 5, text rows at 10 and 22, a second line at 34 +
        // 5 = 39, and section size 44.
        lineProp += 5;

        fieldsLst.addLast(TDocumentFormatFactory.createLine(
                new Point(0, lineProp),
                new Point(PAGE_WIDTH, lineProp), 1));

        lineProp += 5;

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("TEN PARAGON JEST DOWODEM ZAPŁATY",
                new Point(0, lineProp), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontBold, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        lineProp += _9BlineHeight;

        fieldsLst.addLast(TDocumentFormatFactory.createTextStatic("ZACHOWAJ PARAGON!",
                new Point(0, lineProp), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                _9fontBold, PAGE_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        lineProp += _9BlineHeight;

        lineProp += 5;

        fieldsLst.addLast(TDocumentFormatFactory.createLine(
                new Point(0, lineProp),
                new Point(PAGE_WIDTH, lineProp), 1));

        lineProp += 5;

        sectionsLst.add(TDocumentFormatFactory.createSection("ds_Info",
                fieldsAsTab(fieldsLst), lineProp,
                IDocumentFormatSection.ESectionType.Basic));

        fieldsLst.clear();

        // sectionsAsTab keeps insertion order, so the ten sections appear from ds_Bitmaps through
        // ds_Info in the order they were added above.
        sectionsTab = sectionsAsTab(sectionsLst);
    }

    /**
     * The first call runs the constructor and every later call returns that same object.
     */
    static TPrintFormatPrepaid getInstance() {
        if (instance == null) {
            instance = new TPrintFormatPrepaid();
        }
        return instance;
    }

    @Override
    public int getWidth() {
        // A fixed width that matches the coordinates used for every full-width field and line.
        return PAGE_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        // A constant false, independent of the layout built above.
        return false;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the constructor-built array itself, so every call yields the same array object.
        return sectionsTab;
    }

    /**
     * Copies the list into a new array by index, keeping the order; an empty list yields a
     * zero-length array.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> lst) {

        IDocumentFormatSection[] sections = new IDocumentFormatSection[lst.size()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = lst.get(i);
        }

        return sections;
    }

    /**
     * Copies into a fresh array on each call, which is what lets the constructor clear fieldsLst
     * right after creating a section without emptying that section's fields.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> lst) {

        IDocumentFormatFieldBase[] fields = new IDocumentFormatFieldBase[lst.size()];
        for (int n = 0; n < fields.length; n++) {
            fields[n] = lst.get(n);
        }

        return fields;
    }

    @Override
    public int getFormatVersion() {
        // A constant version number of 1.
        return 1;
    }

    @Override
    public String[] getCopiesNames() {
        // Builds a new single-element array on every call.
        return new String[]{"..."};
    }
}
