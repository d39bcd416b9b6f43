/*
 * Builds a fixed print layout with a shop header, a customer block, a free-text description, a
 * six-column product table with a total, a discount line, two signature blocks and a
 * page-numbering footer. The private constructor appends fields from TDocumentFormatFactory to one
 * reusable list. It freezes that list into an array for each section and collects the sections, in
 * the order they are added, into sectionsTab. Two lazily created shared instances exist, one per
 * static getter, and they differ only in the title text passed to the constructor. After
 * construction, every IDocumentFormat getter returns a stored or constant value.
 */
package pl.com.galnolix.notfiscalsprinter;

import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify.Center;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify.Left;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify.Right;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.Basic;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.NotFirstPageHeader;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.PageFooter;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.TableFooter;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.TableHeader;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.TableLine;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

/**
 * Obiekt formatu dokumentów punktów lojalnościowych
 */
final class TPrintFormatDokLojalPts implements IDocumentFormat {

    /**
     * Copy names returned by getCopiesNames; the two entries declare an original and one copy.
     */
    private final static String[] copies = {"ORYGINAŁ", "KOPIA"};
    /**
     * Cached instance for getInstanceWydPrez; it stays null until that method is first called.
     */
    private static TPrintFormatDokLojalPts instanceWydPrez = null;
    /**
     * Cached instance for getInstancePrzyjOpak, kept apart from instanceWydPrez so each instance
     * can carry its own title.
     */
    private static TPrintFormatDokLojalPts instancePrzyjOpak = null;
    /**
     * Sections in the order the constructor added them; getSections hands out this same array.
     */
    private final IDocumentFormatSection[] sectionsTab;
    /**
     * Title prefix printed before the document number in the first header section; it is set once
     * in the constructor.
     */
    private String locDocNazwa = "";

    /**
     * Konstruktor prywatny - singleton
     */
    private TPrintFormatDokLojalPts(String locDocNazwa) {
        // sections collects finished sections, while fields is a scratch list reused for every
        // section. fields must be cleared after each createSection call, or the next section would
        // also receive the previous section's fields.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

        this.locDocNazwa = locDocNazwa;

        // Fonts shared by the fields below. Font sizes are in points, while positions and widths
        // are in layout units on a page 1950 units wide (see getWidth).
        final Font fi7 = new Font("Arial", Font.ITALIC, 7);
        final Font fp8 = new Font("Arial", Font.PLAIN, 8);
        final Font fp9 = new Font("Arial", Font.PLAIN, 9);
        final Font fi9 = new Font("Arial", Font.ITALIC, 9);
        final Font fp10 = new Font("Arial", Font.PLAIN, 10);
        final Font fb10 = new Font("Arial", Font.BOLD, 10);
        final Font fi11 = new Font("Arial", Font.ITALIC, 11);
        final Font fp12 = new Font("Arial", Font.PLAIN, 12);
        final Font fi12 = new Font("Arial", Font.ITALIC, 12);
        final Font fp14 = new Font("Arial", Font.PLAIN, 14);
        final Font fp11 = new Font("Arial", Font.PLAIN, 11);

        // ---- ds_General ----
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(0, 0), atLeftTop, fp9, 1950, Left));
        // Address, phone label and phone share the row at y=50. The address spans 0..1200, the
        // label starts at 1210, and the number starts at 1280 with width 670, ending at 1950, the
        // full layout width.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(0, 50), atLeftTop, fp8, 1200, Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:", new Point(1210, 50), atLeftTop, fp8, 60, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPhone", new Point(1280, 50), atLeftTop, fp8, 670, Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(0, 100), atLeftTop, fp8, 60, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(70, 100), atLeftTop, fp8, 450, Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:", new Point(530, 100), atLeftTop, fp8, 90, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccount", new Point(630, 100), atLeftTop, fp8, 1320, Left));

        // Full-width separator under the shop data, from x=0 to x=1950 at y=160.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 160), new Point(1950, 160), 1));

        // The title is anchored at its right top corner at x=940 and right-justified in 940 units.
        // It therefore ends just left of the number field at x=950, so title and number read as
        // one line.
        fields.addLast(TDocumentFormatFactory.createTextStatic(this.locDocNazwa + " nr ", new Point(940, 200), atRightTop, fp14, 940, Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(950, 200), atLeftTop, fp14, 700, Left));
        // The copy-name field spans 1660..1950, right-aligned against the page edge on the same
        // row as the document number.
        fields.addLast(TDocumentFormatFactory.createCopyName(new Point(1660, 200), atLeftTop, fp14, 290, Right));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(0, 290), atLeftTop, fp12, 430, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(440, 290), atLeftTop, fi12, 530, Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(980, 290), atLeftTop, fp12, 250, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(1240, 290), atLeftTop, fi12, 710, Left));

        // A section height of 370 leaves room below the last row, which sits at y=290.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 370, Basic));
        fields.clear();

        // ---- ds_Customer ----
        fields.addLast(TDocumentFormatFactory.createTextStatic("Karta:", new Point(0, 0), atLeftTop, fp12, 430, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerCard", new Point(240, 0), atLeftTop, fi12, 530, Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Klient:", new Point(0, 50), atLeftTop, fp12, 430, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName", new Point(240, 50), atLeftTop, fi12, 530, Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Adres:", new Point(0, 100), atLeftTop, fp12, 250, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerAdres", new Point(240, 100), atLeftTop, fi12, 710, Left));

        // The three customer rows at y=0, 50 and 100 fit in a 150-unit section.
        sections.add(TDocumentFormatFactory.createSection("ds_Customer", fieldsAsTab(fields), 150, Basic));
        fields.clear();

        // ---- ds_AdditionalDescription ----
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Description", new Point(0, 0), atLeftTop, fp11, 1920, Left));

        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalDescription", fieldsAsTab(fields), 52, Basic));
        fields.clear();

        // ---- ds_General  ----
        // this header carries only the document number
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(1950, 0), atRightTop, fi9, 450, Right));

        // Typed NotFirstPageHeader, so this section is meant for pages after the first. The number
        // is anchored at its right top corner on the right edge x=1950 and right-justified in 450
        // units.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 70, NotFirstPageHeader));
        fields.clear();

        // ---- ds_ProductTable ----
        final int[] columns = {90, 870, 1000, 1190, 1400, 1600};

        // The frame is 1600 wide and 110 high, 10 less than the 120-unit section. The columns
        // array holds the right edge of each of the six columns. Its last edge, 1600, equals the
        // frame width, so the final vertical line falls on the frame's right side.
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, 1600, 110, 1, atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[0], 0), new Point(columns[0], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[1], 0), new Point(columns[1], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[2], 0), new Point(columns[2], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[3], 0), new Point(columns[3], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[4], 0), new Point(columns[4], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[5], 0), new Point(columns[5], 110), 1));

        // Each caption starts 5 units right of its column's left edge and is 10 units narrower
        // than the column, leaving a 5-unit gap from both lines. For the goods column this gives x
        // = 95 and width 870 - 90 - 10 = 770.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.", new Point(5, 40), atLeftTop, fp9, columns[0] - 10, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Towar", new Point(columns[0] + 5, 40), atLeftTop, fp9, columns[1] - columns[0] - 10, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("JM", new Point(columns[1] + 5, 40), atLeftTop, fp9, columns[2] - columns[1] - 10, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość", new Point(columns[2] + 5, 40), atLeftTop, fp9, columns[3] - columns[2] - 10, Center));
        // Two-word captions are split over y=20 and y=60. Single-word captions sit at y=40,
        // between them, so all captions stay vertically centred in the 110-unit frame.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(columns[3] + 5, 20), atLeftTop, fp9, columns[4] - columns[3] - 10, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(columns[3] + 5, 60), atLeftTop, fp9, columns[4] - columns[3] - 10, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(columns[4] + 5, 20), atLeftTop, fp9, columns[5] - columns[4] - 10, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(columns[4] + 5, 60), atLeftTop, fp9, columns[5] - columns[4] - 10, Center));

        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 120, TableHeader));
        fields.clear();

        // ---- table row ----
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(5, 0), atLeftTop, fp8, columns[0] - 10, Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(columns[0] + 5, 0), atLeftTop, fp8, columns[1] - columns[0] - 10, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName", new Point(columns[1] + 5, 0), atLeftTop, fp8, columns[2] - columns[1] - 10, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(columns[2] + 5, 0), atLeftTop, fp8, columns[3] - columns[2] - 10, Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(columns[3] + 5, 0), atLeftTop, fp8, columns[4] - columns[3] - 10, Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(columns[4] + 5, 0), atLeftTop, fp8, columns[5] - columns[4] - 10, Right));

        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 42, TableLine));
        fields.clear();

        // ---- table footer ----
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 1), new Point(1600, 1), 1));

        // "Razem:" sits in the unit column at x = 871 with width 1000 - 870 - 5 = 125. The sum
        // sits in the value column at x = 1401 with width 1600 - 1400 - 5 = 195, so the total is
        // right-aligned under the row values. These fields use offsets of 1 and 5 instead of the 5
        // and 10 used above.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(columns[1] + 1, 5), atLeftTop, fp8, columns[2] - columns[1] - 5, Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(columns[4] + 1, 5), atLeftTop, fp8, columns[5] - columns[4] - 5, Right));

        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 100, TableFooter));
        fields.clear();

        // ---- ds_General  ----
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle", new Point(10, 0), atLeftTop, fp12, 350, Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue", new Point(350, 0), atLeftTop, fp12, 650, Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountCurrenct", new Point(1010, 0), atLeftTop, fp12, 100, Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 60), new Point(1950, 60), 1));

        // Two centred signature blocks, each 970 units wide: the issuer at x=0 and the receiver at
        // x=980, together covering 0..1950. Each block has a bold caption, the person's name, a
        // dotted signature line and a two-line note.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):", new Point(0, 90), atLeftTop, fb10, 970, Center));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(0, 150), atLeftTop, fi11, 970, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(0, 190), atLeftTop, fp10, 970, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(0, 210), atLeftTop, fp10, 970, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", new Point(0, 265), atLeftTop, fp10, 970, Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):", new Point(980, 90), atLeftTop, fb10, 970, Center));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(980, 150), atLeftTop, fi11, 970, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(980, 190), atLeftTop, fp10, 970, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(980, 210), atLeftTop, fp10, 970, Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru dokumentu)", new Point(980, 265), atLeftTop, fp10, 970, Center));

        // The section height is 280, while the last note row starts at y=265.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 280, Basic));
        fields.clear();

        // ---- ds_General  ----
        fields.addLast(TDocumentFormatFactory.createTextStatic(" / ", new Point(950, 60), atLeftBottom, fp10, 40, Center));
        fields.addLast(TDocumentFormatFactory.createPageNo(new Point(950, 60), atRightBottom, fp10, 200, Right));
        fields.addLast(TDocumentFormatFactory.createPageCount(new Point(990, 60), atLeftBottom, fp10, 200, Left));
        // The program note at x=100 is in 7-point italic and ends at x=730, well left of the page
        // numbers.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk dokumentu z programu PC-POS 7", new Point(100, 60), atLeftBottom, fi7, 630, Left));

        // PageFooter section 60 units high, matching the y used by the bottom-anchored fields
        // above.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 60, PageFooter));
        fields.clear();

        // Converted once; getSections returns this array for the lifetime of the instance.
        sectionsTab = sectionsAsTab(sections);
    }

    /**
     * Copies the list into a new array in list order, so the constructor's later fields.clear()
     * leaves the created section's array untouched. An empty list gives a zero-length array.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        final IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fields.size()];
        for (int i = 0; i < fieldsTab.length; i++) {
            fieldsTab[i] = fields.get(i);
        }
        return fieldsTab;
    }

    /**
     * Same copy as fieldsAsTab, but for sections; the array keeps the order in which the
     * constructor added them.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
        final IDocumentFormatSection[] sectionsTab = new IDocumentFormatSection[sections.size()];
        for (int i = 0; i < sectionsTab.length; i++) {
            sectionsTab[i] = sections.get(i);
        }
        return sectionsTab;
    }

    // singleton - metoda zwraca instancję formatu dla wydania prezentu
    public static TPrintFormatDokLojalPts getInstanceWydPrez(String locDocName) {
        // Created lazily: the title passed on the first call is kept, and later calls return the
        // same instance whatever locDocName they pass.
        if (instanceWydPrez == null) {
            instanceWydPrez = new TPrintFormatDokLojalPts(locDocName);
        }
        return instanceWydPrez;
    }

    // singleton - metoda zwraca instancję formatu dla przyjęcia opakowań
    public static TPrintFormatDokLojalPts getInstancePrzyjOpak(String locDocName) {
        // Same lazy pattern as getInstanceWydPrez but with its own cache field, so the two
        // documents keep separate titles.
        if (instancePrzyjOpak == null) {
            instancePrzyjOpak = new TPrintFormatDokLojalPts(locDocName);
        }
        return instancePrzyjOpak;
    }

    @Override
    public String[] getCopiesNames() {
        // Returns the shared static array itself.
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the stored array itself, not a copy.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // Layout width in the same units as field positions. It matches the 1950-unit right edge
        // used by the separators, header fields and signature blocks.
        return 1950;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Constant true for every instance.
        return true;
    }

    @Override
    public int getFormatVersion() {
        // Constant 1 for every instance.
        return 1;
    }
}
