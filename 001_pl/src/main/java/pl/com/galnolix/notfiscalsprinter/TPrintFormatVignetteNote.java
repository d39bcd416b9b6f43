/*
 * Builds a fixed print layout for a Polish debit note, exposed as a read-only IDocumentFormat. The
 * constructor fills one reusable field list and freezes it into an array with fieldsAsTab for each
 * section. It then clears the list and starts the next section. Seven sections result in this
 * order: shop and document header, a header repeated on later pages, product table header, table
 * line, table footer, payment totals and the signature block. getInstance builds the layout on its
 * first call and returns the same object after that, and the getters only return fixed values.
 * Coordinates share the 1950-wide space reported by getWidth.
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
 * The layout never changes after construction, so one shared instance serves every caller.
 */
final class TPrintFormatVignetteNote implements IDocumentFormat {
  /**
   * Holds a single entry, so getCopiesNames lists one copy name; the same array object is returned
   * on every call.
   */
  private final static String[] copies = new String[] { " " };

  /**
   * Null only until the first getInstance call, which stores the built layout here.
   */
  private static TPrintFormatVignetteNote instance = null;

  /**
   * Assigned once, at the end of the constructor; getSections returns this same array.
   */
  private final IDocumentFormatSection[] sectionsTab;

  /**
   * Private, so getInstance is the only way to build it. The order of the createSection calls
   * below fixes the order of sectionsTab.
   */
  private TPrintFormatVignetteNote() {
    LinkedList <IDocumentFormatSection> sections = new LinkedList <IDocumentFormatSection>();
    LinkedList <IDocumentFormatFieldBase> fields = new LinkedList <IDocumentFormatFieldBase>();

    // Despite its name this font is plain weight; f8bold below is the bold 8-point font. Most
    // shop-detail and table-line fields use this plain one.
    final Font f8BOLD = new Font("Arial", Font.PLAIN, 8);
    final Font f8bold = new Font("Arial", Font.BOLD, 8);
    final Font f9plain = new Font("Arial", Font.PLAIN, 9);
    final Font f9ITALIC = new Font("Arial", Font.ITALIC, 9);
    final Font f10plain = new Font("Arial", Font.PLAIN, 10);
    final Font f10bold = new Font("Arial", Font.BOLD, 10);
    final Font f11ITALIC = new Font("Arial", Font.ITALIC, 11);
    final Font f12plain = new Font("Arial", Font.PLAIN, 12);
    final Font f12ITALIC = new Font("Arial", Font.ITALIC, 12);
    final Font f14plain = new Font("Arial", Font.PLAIN, 14);

    // The shop name spans the full width of 1950, which matches getWidth.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(0, 0),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f9plain, 1950,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Row at y=50: the address takes 0..1200, the phone label starts at 1210, and the phone number
    // starts at 1280 and is 670 wide, so it ends at 1950.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(0, 50),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD, 1200,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:", new Point(1210, 50),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD, 60,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPhone", new Point(1280, 50),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD, 670,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Row at y=100 packs four fields left to right with 10-unit gaps: label 0..60, number 70..520,
    // label 530..620 and account 630..1950.
    fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(0, 100),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD, 60,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(70, 100),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD, 450,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:", new Point(530, 100),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD, 90,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccount",
        new Point(630, 100), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD, 1320,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Full-width rule at y=160, thickness 1, separating the shop details from the document title.
    fields.addLast(TDocumentFormatFactory
        .createLine(new Point(0, 160), new Point(1950, 160), 1));

    // Right-anchored and right-justified at x=940, so the title ends just before the document
    // number that starts at x=950.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Nota obciążeniowa nr ", new Point(940, 200),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, f14plain, 940,
        IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(950, 200),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f14plain, 700,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Starts at 1660 and is 290 wide, so it ends at 1950 and prints the copy name right-aligned at
    // the page edge on the title row.
    fields.addLast(TDocumentFormatFactory.createCopyName(new Point(1660, 200),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f14plain, 290,
        IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Row at y=290 keeps 10-unit gaps: label 0+430=430, value from 440 to 970, label from 980, and
    // the last value 1240+710=1950.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(0, 290),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 430,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(440, 290),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12ITALIC, 530,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(980, 290),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 250,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(1240, 290),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12ITALIC, 710,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Height 370 leaves room below the y=290 row. fieldsAsTab copies the list into a new array
    // here, which is why the clear that follows does not empty this section.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 370,
        IDocumentFormatSection.ESectionType.Basic));
    // Required before each new section; without it the next section would also carry every field
    // added above.
    fields.clear();

    // Nowy nagłówek na nowych stronach
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(1950, 0),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop, f9ITALIC, 450,
        IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // The field list is cleared before this, so the repeated header holds only the right-aligned
    // document number at y=0, in a section 70 high. Fields added to the first section above do
    // not appear here.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 70,
        IDocumentFormatSection.ESectionType.NotFirstPageHeader));

    // Resets the list so the table header section starts empty.
    fields.clear();

    // Column boundaries along x. The table uses indices 0, 3, 4, 5 and 6, giving Lp 0..90, name
    // 90..950, quantity 950..1110, price 1110..1300 and value 1300..1495.
    final int[] columns = new int[] { 90, 310, 870, 950, 1110, 1300, 1495, 1560, 1760, 1950 };

    // Pola w tabeli naglowka

    fields.addLast(TDocumentFormatFactory.createBox(0, 0, columns[6], 110, 1,
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

    // The box above is columns[6]=1495 wide and 110 high. These vertical lines at the used
    // boundaries split it into five cells of the same height.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[0], 0),
        new Point(columns[0], 110), 1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[3], 0),
        new Point(columns[3], 110), 1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[4], 0),
        new Point(columns[4], 110), 1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[5], 0),
        new Point(columns[5], 110), 1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(columns[6], 0),
        new Point(columns[6], 110), 1));

    // Each header label sits 5 units inside its cell and is 10 narrower than the cell. For
    // example, "Nazwa" starts at x=95 with width 950-90-10=850, centred.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.", new Point(5, 40),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f9plain, columns[0] - 10,
        IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwa", new Point(columns[0] + 5, 40),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f9plain, columns[3] - columns[0]
            - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość", new Point(columns[3] + 5, 40),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f9plain, columns[4] - columns[3]
            - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    // The price and value headers take two lines, at y=20 and y=60, while the single-line headers
    // sit at y=40 between them.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(columns[4] + 5, 20),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f9plain, columns[5] - columns[4]
            - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(columns[4] + 5, 60),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f9plain, columns[5] - columns[4]
            - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(columns[5] + 5, 20),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f9plain, columns[6] - columns[5]
            - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(columns[5] + 5, 60),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f9plain, columns[6] - columns[5]
            - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    // Height 120 is 10 more than the 110-high box drawn in this section.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 120,
        IDocumentFormatSection.ESectionType.TableHeader));
    fields.clear();

    // Linia towarowa

    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(5, 0),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD, columns[0] - 10,
        IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Data cells reuse the header insets (x+5, width-10), so each value stays inside the vertical
    // lines of the header above. Numbers are right-justified and the name is left-justified.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(
        columns[0] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD,
        columns[3] - columns[0] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(
        columns[3] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD,
        columns[4] - columns[3] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(
        columns[4] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD,
        columns[5] - columns[4] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(
        columns[5] + 5, 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8BOLD,
        columns[6] - columns[5] - 10, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Each table line is 42 high, with all of its fields at y=0.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 42,
        IDocumentFormatSection.ESectionType.TableLine));
    fields.clear();

    // Rule at y=1 that closes the table, running from 0 to columns[6]=1495, the table's full
    // width.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 1), new Point(columns[6], 1), 1));
    // Sits in the price column with a smaller inset: x=1110+1=1111 and width 1300-1110-5=185,
    // right-justified so it lines up beside the sum in the value column.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(columns[4] + 1, 5),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8bold, columns[5] - columns[4] - 5,
        IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(
        columns[5] + 1, 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f8bold,
        columns[6] - columns[5] - 5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Footer height 70 holds the closing rule and the one row of totals at y=5.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 70,
        IDocumentFormatSection.ESectionType.TableFooter));
    fields.clear();

    // Labels take 0..350 and values start at 350. The total is right-justified in 350..1000, so
    // its digits end just before the currency label at 1010.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Do zapłaty:", new Point(0, 0),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 350,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal", new Point(350, 0),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 650,
        IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextStatic("zł.", new Point(1010, 0),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 100,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // Rows sit at y=0, 70 and 130 within this section's height of 200.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Słownie:", new Point(0, 70),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 350,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal", new Point(
        350, 70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 1620,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Forma płatności: ", new Point(0, 130),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 350,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentForm", new Point(350,
        130), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f12plain, 1620,
        IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 200,
        IDocumentFormatSection.ESectionType.Basic));

    fields.clear();

    // The signature block fills the right half: x=980 with width 970 ends at 1950. Every line is
    // centred, with rows at 0, 60, 190, 250 and 305 in a 350-high section.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):", new Point(980, 0),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f10bold, 970,
        IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(
        980, 60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f11ITALIC, 970,
        IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(980, 190),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f10plain, 970,
        IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(980, 250),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f10plain, 970,
        IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", new Point(980, 305),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f10plain, 970,
        IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 350,
        IDocumentFormatSection.ESectionType.Basic));

    // Runs last, after all seven sections have been added to the list.
    sectionsTab = sectionsAsTab(sections);
  }

  /**
   * toArray with an array of exactly the list's size fills and returns that new array, so each
   * section keeps its own copy of the fields.
   */
  private IDocumentFormatFieldBase[] fieldsAsTab(
      LinkedList <IDocumentFormatFieldBase> fieldsList) {
    IDocumentFormatFieldBase[] res = fieldsList
        .toArray(new IDocumentFormatFieldBase[fieldsList.size()]);
    return res;
  }

  /**
   * Copies by index in insertion order, so the section order here is the order of the
   * createSection calls.
   */
  private IDocumentFormatSection[] sectionsAsTab(
      LinkedList <IDocumentFormatSection> sectionsList) {
    IDocumentFormatSection[] res = new IDocumentFormatSection[sectionsList.size()];
    for (int i = 0; i < res.length; i++)
      res[i] = sectionsList.get(i);
    return res;
  }

  /**
   * The first call runs the constructor and stores the result; every later call returns that same
   * instance.
   */
  public static TPrintFormatVignetteNote getInstance() {
    if (instance == null)
      instance = new TPrintFormatVignetteNote();
    return instance;
  }

  /**
   * Returns the shared copies array, not a copy of it.
   */
  @Override
  public String[] getCopiesNames() {
    return copies;
  }

  @Override
  public IDocumentFormatSection[] getSections() {
    return sectionsTab;
  }

  /**
   * Matches the rightmost x used by the layout, for example the end of the full-width rule and of
   * the copy name field.
   */
  @Override
  public int getWidth() {
    return 1950;
  }

  @Override
  public boolean getFitToPageWidth() {
    // Reported as a constant, regardless of content.
    return true;
  }

  @Override
  public int getFormatVersion() {
    // A constant version number for this layout.
    return 1;
  }
}
