/*
 * Defines the fixed print layout of an operator log-in or log-out slip 136 units wide. The
 * constructor builds sections one after another in one shared field list: each section's fields
 * are placed from its own y = 0, copied into an array together with the final y as the section
 * height, and the list is then cleared for the next section. The finished sections (frame top,
 * shop name, shop address, log-in header, log-out header, operator data) are kept in build order
 * and returned by getSections. getInstance builds a new layout on every call.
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
 * Format wydruku logowania / wylogowania fiskalnego
 */
final class TPrintFormatFiscalLogInOut57mm implements IDocumentFormat {

    /**
     * Right edge of the layout: vertical frame lines are drawn at this x, dynamic widths are
     * computed from it, and getWidth returns it.
     */
    private static final int PAPER_WIDTH = 136; // dla standardowej drukarki 57mm

    /**
     * Only one copy name, so the format describes a single copy; the same static array is returned
     * to every caller.
     */
    private static final String[] copies = {"ORYGINAŁ"};

    /**
     * Holds the object most recently built by getInstance; each call replaces it.
     */
    private static TPrintFormatFiscalLogInOut57mm instance = null;

    /**
     * Sections in the order the constructor added them; getSections hands out this array.
     */
    private final IDocumentFormatSection[] sectionsTab;

    private TPrintFormatFiscalLogInOut57mm() {
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();

        // Reused for every section, so it must be cleared after each createSection call or the
        // next section would also get the previous section's fields.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

        Font fntSmall = new Font("Tahoma", Font.PLAIN, 7);
        Font fntSmallBold = new Font("Tahoma", Font.BOLD, 7);
        Font fntHeader = new Font("Tahoma", Font.BOLD, 8);

        // Line heights add 2 units of spacing to the point size: 7 + 2 = 9 for both small fonts
        // and 8 + 2 = 10 for the header.
        int smallLineHeight = fntSmall.getSize() + 2;
        int smallLineBoldHeight = fntSmallBold.getSize() + 2;
        int headerLineHeight = fntHeader.getSize() + 2;
        // Coordinates are relative to the top of the current section, and y ends up as that
        // section's height.
        int y = 0;
        int x = 0;

        // Obramowanie ogolne
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, y + (smallLineBoldHeight / 2)),
                new Point(PAPER_WIDTH, y + (smallLineBoldHeight / 2)), 1));
        // The top border sits at half the bold line height (9 / 2 = 4 in integer division), and
        // the side lines below run from 4 down to 9. This gives the frame rounded-off top corners
        // in a section 9 units high.
        y += smallLineBoldHeight;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(x, smallLineBoldHeight / 2), new Point(x, y), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, smallLineBoldHeight / 2), new Point(PAPER_WIDTH, y), 1));
        // Several sections share the name "ds_General", so section names here are not unique.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();
        // ---------------------------------
        // Nazwa sklepu
        x = 2;
        y = 0;
        // Starts at x = 2 with width 136 - 4 = 132, so the centred shop name keeps 2 units clear
        // on each side inside the frame lines.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmallBold, PAPER_WIDTH - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        y += smallLineBoldHeight;
        // x - 2 is 0, so these side lines continue the frame at x = 0 and x = 136 for the 9-unit
        // height of the name row.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(x - 2, 0), new Point(x - 2, y), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, y), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_ShopName", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();
        // ---------------------------------
        // Adres sklepu
        x = 0;
        y = 0;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(x + 2, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, PAPER_WIDTH - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += smallLineHeight;
        // The postal code takes a fixed 25-unit slot, and the city then starts at x = 25 with
        // width 136 - 25 - 2 = 109.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode", new Point(x + 2, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, 25,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 25;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopCity", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, PAPER_WIDTH - x - 2,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += smallLineHeight;
        x = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(x + 2, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, 20,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The value starts 2 units after the 20-unit "NIP:" label, at x = 22, and gets width 136 -
        // 22 - 2 = 112.
        x += 20 + 2;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, PAPER_WIDTH - x - 2,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Three text rows plus 2 units of padding give y = 9 + 9 + 9 + 2 = 29, where the side
        // lines end and the bottom frame line is drawn.
        y += smallLineHeight + 2;
        x = 0;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(x, 0), new Point(x, y), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, y), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(x, y), new Point(PAPER_WIDTH, y), 1));
        // Adds a 5-unit gap below the closing frame line, making the section 34 units high.
        y +=  5;
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();
        // ---------------------------------
        // Nagłówek logowania
        x = 0;
        y = 0;
        // The log-in and log-out headers have the same layout and differ only in text; this class
        // defines both as separate sections and does not choose between them. The width 136 equals
        // PAPER_WIDTH.
        fields.addLast(TDocumentFormatFactory.createTextStatic("LOGOWANIE OPERATORA", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntHeader, 136,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Twice the header line height (2 × 10 = 20) leaves an empty line below the title.
        y += headerLineHeight * 2;
        sections.add(TDocumentFormatFactory.createSection("ds_HeaderLogIn", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();
        // ---------------------------------
        // Nagłówek wylogowania
        x = 0;
        y = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("WYLOGOWANIE OPERATORA", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntHeader, 136,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        y += headerLineHeight * 2;
        sections.add(TDocumentFormatFactory.createSection("ds_HeaderLogOut", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();
        // ---------------------------------
        // Dane logowania / wylogowania
        int wName = 68;
        int wVal = 68;
        x = 0;
        y = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Imię i nazwisko:", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, wName,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CashierName", new Point(x + wName, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, wVal,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        y += smallLineHeight;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Identyfikator:", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, wName,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CashierId", new Point(x + wName, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, wVal,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        y += smallLineHeight;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data i czas:", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, wName,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateTime", new Point(x + wName, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, wVal,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        y += smallLineHeight;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, wName,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(x + wName, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fntSmall, wVal,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        y += smallLineHeight;
        // Four rows put y at 4 × 9 = 36. The separator is drawn at 39, the middle of the 6-unit
        // gap added next, so the section is 42 units high.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(x, y + 3), new Point(x + PAPER_WIDTH, y + 3), 1));
        y += 6;
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();
        // ---------------------------------

        // lista sekcji
        sectionsTab = (IDocumentFormatSection[]) sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * toArray copies the elements into a new array, so clearing the list afterwards leaves the
     * section that was just created unchanged.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> list) {
        return (IDocumentFormatFieldBase[]) list.toArray(new IDocumentFormatFieldBase[list.size()]);
    }

    /**
     * Builds a complete new layout on every call instead of reusing the stored instance.
     */
    static TPrintFormatFiscalLogInOut57mm getInstance() {
        instance = new TPrintFormatFiscalLogInOut57mm();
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

    /**
     * Constant version number reported for this layout.
     */
    @Override
    public int getFormatVersion() {
        return 1;
    }

}
