/*
 * Builds, once, a fixed print layout with a shop header, document number and date, a boxed payer
 * table, a currency conversion row, discount and amount-in-words lines, a comment row, two
 * signature blocks and a page footer, and serves it through IDocumentFormat. The private
 * constructor fills one reusable field list with text, line and page fields made by
 * TDocumentFormatFactory, wraps each batch into a section, clears the list and starts the next
 * batch, then freezes all sections into sectionsTab. getInstance creates the single object on
 * first use, and getSections returns the stored array. Horizontal positions run from 0 to 1950,
 * the value getWidth reports.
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
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;

/**
 * Every getter returns a constant or the array built in the constructor, so the layout cannot
 * change after construction through this class's own methods.
 */
public class TPrintFormatCashTransferInvoiceVat implements IDocumentFormat {

	/**
	 * Starts as null and is set on the first getInstance call. After that it is never reassigned.
	 */
	private static TPrintFormatCashTransferInvoiceVat instance = null;

	/**
	 * Holds the sections in the order the constructor added them. It is set once, as the
	 * constructor's last step.
	 */
	private IDocumentFormatSection[] sectionsTab;

	/**
	 * Private so that instances come only from getInstance. All measurements are in the layout's
	 * own units, with x from 0 to 1950. The fonts are java.awt.Font objects whose sizes are in
	 * points.
	 */
	private TPrintFormatCashTransferInvoiceVat() {
		// Sections are collected in a list first and copied into an array at the end, because the
		// section count is known only after all add calls.
		LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
		// One list is reused for every section. Each batch is copied into a fresh array by
		// fieldsAsTab before clear() runs, so clearing does not empty sections that were already
		// created.
		LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

		Font fontItalic_7 = new Font("Arial", Font.ITALIC, 7);
		Font fontPlain_8 = new Font("Arial", Font.PLAIN, 8);
		Font fontPlain_9 = new Font("Arial", Font.PLAIN, 9);
		Font fontPlain_10 = new Font("Arial", Font.PLAIN, 10);
		Font fontBold_10 = new Font("Arial", Font.BOLD, 10);
		Font fontItalic_11 = new Font("Arial", Font.ITALIC, 11);
		Font fontPlain_12 = new Font("Arial", Font.PLAIN, 12);
		Font fontItalic_12 = new Font("Arial", Font.ITALIC, 12);
		Font fontPlain_14 = new Font("Arial", Font.PLAIN, 14);
		Font fontPlain_11 = new Font("Arial", Font.PLAIN, 11);
		Font fontBold_11 = new Font("Arial", Font.BOLD, 11);

		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(0, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_9, 1950,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// The address box spans 0..1200, the "Tel.:" label 1210..1270 and the phone box
		// 1280..1950. The row ends exactly at the layout width.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(0, 50),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_8, 1200,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:", new Point(1210, 50),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_8, 60,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPhone", new Point(1280, 50),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_8, 670,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// This row works the same way: label 0..60, value 70..520, second label 530..620, account
		// value 630..1950. Each gap is 10 units.
		fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(0, 100),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_8, 60,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(70, 100),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_8, 450,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:", new Point(530, 100),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_8, 90,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccount", new Point(630, 100),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_8, 1320,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// The rule at y=160 spans the full width and sits 40 units above the bottom of this
		// 200-high section, which leaves space before the next block.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 160), new Point(1950, 160), 1));
		sections
				.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 200, ESectionType.Basic));
		fields.clear();

		// The document number is centred within the box from 450 to 1390 (450 + 940).
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(450, 15),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_14, 940,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		sections.add(TDocumentFormatFactory.createSection("ds_DocTableTab", fieldsAsTab(fields), 52,
				ESectionType.TableLine));
		fields.clear();

		// The right-justified box ends at 1660 + 290 = 1950, so the copy name lines up with the
		// right edge of the layout.
		fields.addLast(TDocumentFormatFactory.createCopyName(new Point(1660, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_14, 290,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Label and value pairs share y=90: date label 0..430, date 440..970, register label
		// 980..1230, register value 1240..1950.
		fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(0, 90),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 430,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(440, 90),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic_12, 530,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(980, 90),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 250,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(1240, 90),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic_12, 710,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		sections
				.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 200, ESectionType.Basic));
		fields.clear();

		// header table
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 30), new Point(1950, 30), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 30), new Point(0, 45), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 30), new Point(1950, 45), 1));

		// The label is centred in 825..1125, whose midpoint 975 is half of 1950, so it sits over
		// the middle of the box.
		fields.addLast(TDocumentFormatFactory.createTextStatic("wpłacający", new Point(825, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_11, 300,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		sections.add(TDocumentFormatFactory.createSection("ds_TaxPayer_1950", fieldsAsTab(fields), 45,
				ESectionType.TableHeader));
		fields.clear();
		// TEXT LINE
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 42), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 42), 1));

		// The text box spans 20..1930 (20 + 1910), which leaves a 20-unit margin inside each
		// border. The first payer row is bold and the next one is plain.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_Text", new Point(20, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold_10, 1910,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		sections.add(TDocumentFormatFactory.createSection("ds_TaxPayerName_1950", fieldsAsTab(fields), 42,
				ESectionType.TableLine));
		fields.clear();
		// TEXT LINE
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 42), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 42), 1));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_Text", new Point(20, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_10, 1910,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// Built the same way as the row above but with the plain font. Each row section pairs its
		// own border lines with one dynamic field named if_Text.
		sections.add(TDocumentFormatFactory.createSection("ds_TaxPayerAdditionalFields_1950", fieldsAsTab(fields), 42,
				ESectionType.TableLine));
		fields.clear();
		// A single full-width rule at y=0 closes the bottom of the box. This section reuses the
		// header section's name but has the TableFooter type.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(1950, 0), 1));
		sections.add(TDocumentFormatFactory.createSection("ds_TaxPayer_1950", fieldsAsTab(fields), 42,
				ESectionType.TableFooter));
		fields.clear();

		fields.clear();
		// The conversion row reads left to right as code 0..200, original value 200..700, "x"
		// 700..850, rate 850..1050, "=" 1050..1200, converted value 1200..1700 and default code
		// 1700..1850. The amounts and the rate are right-justified so their digits line up at the
		// ends of their boxes.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CurrencyCode", new Point(0, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 200,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValueOrgCurrency", new Point(200, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 500,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		fields.addLast(TDocumentFormatFactory.createTextStatic("x", new Point(700, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 150,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CurrencyRate", new Point(850, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 200,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		fields.addLast(TDocumentFormatFactory.createTextStatic("=", new Point(1050, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 150,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValueDefCurrency", new Point(1200, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 500,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DefCurrencyCode", new Point(1700, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 150,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		sections.add(TDocumentFormatFactory.createSection("ds_CurrencyTable", fieldsAsTab(fields), 80,
				ESectionType.TableLine));
		fields.clear();

		// The discount line sits at y=0 and the amount-in-words line at y=130, both in one
		// 270-high Basic section, so the two are printed together.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle", new Point(10, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 350,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue", new Point(350, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 650,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountCurrenct", new Point(1010, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 100,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Słownie:", new Point(0, 130),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 350,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal", new Point(350, 130),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 1620,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		sections
				.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 270, ESectionType.Basic));
		fields.clear();

		// The comment box spans 10..1930 in a 52-high TableLine section, which is the same height
		// as the document number section.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Comment", new Point(10, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 1920,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		sections.add(TDocumentFormatFactory.createSection("ds_Comment", fieldsAsTab(fields), 52, ESectionType.TableLine));
		fields.clear();

		// This field is added first but placed lowest, at y=370, below both signature blocks.
		// Field order within a section does not set position, because each field carries its own
		// coordinates.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueComment", new Point(330, 370),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_12, 1450,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// The rule at y=50 separates the blocks above from the signatures. The two signature
		// columns span 0..970 and 980..1950, each 970 wide with a 10-unit gap between them.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 50), new Point(1950, 50), 1));
		// Each column stacks a bold caption at y=80, a name at y=140, a dotted signing line at
		// y=210 and two caption lines at y=285 and y=345.
		fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):", new Point(0, 80),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold_10, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(0, 140),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic_11, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(0, 210),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_10, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(0, 285),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_10, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", new Point(0, 345),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_10, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):", new Point(980, 80),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold_10, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(980, 140),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic_11, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(980, 210),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_10, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(980, 285),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_10, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru  dokumentu)", new Point(980,
				345), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain_10, 970,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		// The signature fields reach y=345 and the value comment y=370, plus their text height,
		// which fits within the declared height of 420.
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 420, ESectionType.Basic));
		fields.clear();

		// ///////////////// section PageFooter ////////////////////////
		fields.addLast(TDocumentFormatFactory.createTextStatic(" / ", new Point(950, 60),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fontPlain_10, 40,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// With a right-bottom anchor at x=950 and width 200, the page number occupies 750..950. It
		// ends where the separator begins, so the line reads as number / count.
		fields.addLast(TDocumentFormatFactory.createPageNo(new Point(950, 60),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom, fontPlain_10, 200,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// The page count starts at 990, where the separator ends, and is left-justified to stay
		// next to it.
		fields.addLast(TDocumentFormatFactory.createPageCount(new Point(990, 60),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fontPlain_10, 200,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// This box spans 100..730, which ends before the page number box starts at 750, so the two
		// do not overlap.
		fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk dokumentu z programu PC-POS 7", new Point(100,
				60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fontItalic_7, 630,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 60,
				ESectionType.PageFooter));
		fields.clear();

		// This must stay the last step so that sectionsTab includes every section added above.
		sectionsTab = sectionsAsTab(sections);
	}

	/**
	 * Copies the list into a new array of the same size, keeping element order. An empty list
	 * gives a zero-length array. Because the array is new, a later clear() of the list leaves it
	 * unchanged.
	 */
	private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
		IDocumentFormatFieldBase[] fTab;
		fTab = new IDocumentFormatFieldBase[fields.size()];
		for (int i = 0; i < fTab.length; i++) {
			fTab[i] = fields.get(i);
		}
		return fTab;
	}

	/**
	 * Copies the sections in insertion order into a new array. That order is the order getSections
	 * reports.
	 */
	private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
		IDocumentFormatSection[] SecTab;
		SecTab = new IDocumentFormatSection[sections.size()];
		for (int i = 0; i < SecTab.length; i++) {
			SecTab[i] = sections.get(i);
		}
		return SecTab;
	}

	/**
	 * Builds the layout on the first call and returns the same object on every later call. The
	 * check and the assignment are not synchronized.
	 */
	public static TPrintFormatCashTransferInvoiceVat getInstance() {
		if (instance == null) {
			instance = new TPrintFormatCashTransferInvoiceVat();
		}
		return instance;
	}

	// ////////////////////IDocumentFormat/////////////////////
	@Override
	public String[] getCopiesNames() {
		// Returns a fresh one-element array on each call.
		return new String[]{"..."};
	}

	@Override
	public IDocumentFormatSection[] getSections() {
		// Returns the stored array itself, not a copy. Any change a caller makes to its elements
		// is seen by every later caller of the shared instance.
		return sectionsTab;
	}

	@Override
	public int getWidth() {
		// Matches the right edge used by the full-width rules and boxes in the constructor, such
		// as the line from 0 to 1950 at y=160.
		return 1950;
	}

	@Override
	public boolean getFitToPageWidth() {
		return true;
	}

	@Override
	public int getFormatVersion() {
		return 1;
	}
}
