/*
 * Builds, once, the fixed print layout of a two-copy document. The layout has a page header with
 * shop and document data and a seller frame. Below them come a one-row buyer frame, a product
 * table, a VAT-rate breakdown, a returnable-package table, a discount and signature block, and a
 * page footer with page numbering. The private constructor fills one reusable LinkedList of fields
 * through TDocumentFormatFactory, snapshots it into an array per section with fieldsAsTab, clears
 * it and appends the section to a list. After the last section that list becomes the array
 * getSections returns. Static fields print their text as given; dynamic fields are created with
 * keys such as uf_ShopName or if_LineLp instead of text.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;

/**
 * Singleton IDocumentFormat whose sections are fixed once the constructor finishes; no method
 * other than the constructor writes sectionsTab, and every getter returns a constant or that
 * array.
 */
final class TPrintFormatWZ implements IDocumentFormat {

	/**
	 * The two copy labels handed out by getCopiesNames; the array itself is returned, so every
	 * caller shares this one instance.
	 */
	private static final String[] copies = new String[] { "ORYGINAŁ", "KOPIA" };

	/**
	 * Sections in exactly the order the constructor appended them; assigned once, as the
	 * constructor's last step.
	 */
	private final IDocumentFormatSection sectionsTab[];

	/**
	 * Copies the current contents of the shared field list into a new array of the same size,
	 * keeping order. Because the array is new, the constructor can clear and refill the list right
	 * after a section is created without emptying that section's fields. An empty list yields an
	 * empty array.
	 */
	private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
		IDocumentFormatFieldBase[] result = new IDocumentFormatFieldBase[fields.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = fields.get(i);
		return result;
	}

	/**
	 * Same snapshot as fieldsAsTab but for the section list; called once, after every section has
	 * been appended.
	 */
	private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
		IDocumentFormatSection[] result = new IDocumentFormatSection[sections.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = sections.get(i);
		return result;
	}

	/**
	 * Null until getInstance runs for the first time.
	 */
	private static TPrintFormatWZ instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * the whole layout is built only once.
	 */
	public static TPrintFormatWZ getInstance() {
		if (instance == null)
			instance = new TPrintFormatWZ();
		return instance;
	}

	/**
	 * Every block below follows one protocol: clear fields, add the block's fields, pass
	 * fieldsAsTab(fields) with a height and an ESectionType to createSection, then add the result
	 * to sections. Field y values restart at 0 in each section and stay within that section's
	 * height. For example, the product header box spans y 0..110 inside a section 120 high.
	 */
	private TPrintFormatWZ() {

		LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
		LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

		Font font_arial_italic_7 = new Font("Arial", Font.ITALIC, 7);
		Font font_arial_8 = new Font("Arial", Font.PLAIN, 8);
		Font font_arial_9 = new Font("Arial", Font.PLAIN, 9);
		Font font_arial_bold_9 = new Font("Arial", Font.BOLD, 9);
		Font font_arial_italic_9 = new Font("Arial", Font.ITALIC, 9);
		Font font_arial_10 = new Font("Arial", Font.PLAIN, 10);
		Font font_arial_bold_10 = new Font("Arial", Font.BOLD, 10);
		Font font_arial_italic_11 = new Font("Arial", Font.ITALIC, 11);
		Font font_arial_12 = new Font("Arial", Font.PLAIN, 12);
		Font font_arial_italic_12 = new Font("Arial", Font.ITALIC, 12);
		Font font_arial_14 = new Font("Arial", Font.PLAIN, 14);
		Font font_arial_11 = new Font("Arial", Font.PLAIN, 11);
		Font font_arial_bold_11 = new Font("Arial", Font.BOLD, 11);

		// Printable width, equal to the value getWidth returns. The literal 1950 used throughout
		// the rest of the constructor must stay equal to it.
		int AreaWidth = 1950;

		// Nagłówek strony
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
				new Point(0, 0), EDocFieldAnchorType.atLeftTop, font_arial_9,
				AreaWidth, EDocFormatTextJustify.Left));

		// The second header row is packed edge to edge. The address runs 0..1200, "Tel.:"
		// 1210..1270 and the phone 1280..1950. Widening one field means moving the x of the next
		// one.
		fields.addLast(TDocumentFormatFactory.createTextDynamic(
				"uf_ShopAddress", new Point(0, 50), EDocFieldAnchorType.atLeftTop,
				font_arial_8, 1200, EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:",
				new Point(1210, 50), EDocFieldAnchorType.atLeftTop, font_arial_8,
				60, EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextDynamic(
				"uf_ShopPhone", new Point(1280, 50), EDocFieldAnchorType.atLeftTop,
				font_arial_8, 670, EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:",
				new Point(0, 100), EDocFieldAnchorType.atLeftTop, font_arial_8,
				60, EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextDynamic(
				"uf_ShopNip", new Point(70, 100), EDocFieldAnchorType.atLeftTop,
				font_arial_8, 450, EDocFormatTextJustify.Left));

		// The third row follows the same packing: NIP value 70..520, "Konto:" 530..620 and account
		// 630..1950, so the account ends at the area's right edge.
		fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:",
				new Point(530, 100), EDocFieldAnchorType.atLeftTop, font_arial_8,
				90, EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextDynamic(
				"uf_ShopBankAccount", new Point(630, 100),
				EDocFieldAnchorType.atLeftTop, font_arial_8, 1320,
				EDocFormatTextJustify.Left));

		// linia
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 160),
				new Point(AreaWidth, 160), 1));

		// The label uses the right-top anchor at x 940 with width 940 and right justification. The
		// dynamic number starts at x 950, leaving a 10-unit gap between label and number.
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				"Wydanie Zewnętrzne nr ", new Point(940, 200),
				EDocFieldAnchorType.atRightTop, font_arial_14, 940,
				EDocFormatTextJustify.Right));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
				new Point(950, 200), EDocFieldAnchorType.atLeftTop, font_arial_14,
				700, EDocFormatTextJustify.Left));


		// Takes only a position and style, no text; right-justified in 1660..1950, so it ends
		// flush with the right edge on the same baseline row as the document number.
		fields.addLast(TDocumentFormatFactory.createCopyName(new Point(1660,
				200), EDocFieldAnchorType.atLeftTop, font_arial_14, 290,
				EDocFormatTextJustify.Right));

		// Row at y 290 split into four cells: label 0..430, date 440..970, "Numer kasy:" 980..1230
		// and value 1240..1950. Both values use the italic 12 font, the labels the plain one.
		fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:",
				new Point(0, 290), EDocFieldAnchorType.atLeftTop, font_arial_12,
				430, EDocFormatTextJustify.Left));

		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate",
				new Point(440, 290), EDocFieldAnchorType.atLeftTop, font_arial_italic_12, 530,
				EDocFormatTextJustify.Left));
		
		fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:",
				new Point(980, 290), EDocFieldAnchorType.atLeftTop, font_arial_12,
				250, EDocFormatTextJustify.Left));
		
		fields.addLast(TDocumentFormatFactory.createTextDynamic(
				"uf_DocPosName", new Point(1240, 290), EDocFieldAnchorType.atLeftTop,
				font_arial_italic_12, 710, EDocFormatTextJustify.Left));

		// ======== ramka sprzedawcy ========

		fields.addLast(TDocumentFormatFactory.createBox(0, 410, 1950, 180, 1,
				EDocFieldAnchorType.atLeftTop));

		// The seller box added just before spans y 410..590 across the full width. This label sits
		// at y 380, across the box's top edge, and is centred in 860..1090, whose midpoint 975 is
		// half of 1950.
		fields.addLast(TDocumentFormatFactory.createTextStatic("sprzedawca",
				new Point(860, 380), EDocFieldAnchorType.atLeftTop, font_arial_11,
				230, EDocFormatTextJustify.Center));

		// Seller lines are indented 20 with width 1920, so they end at 1940 and stay 10 units
		// inside the box's right border.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
				new Point(20, 430), EDocFieldAnchorType.atLeftTop,
				font_arial_bold_11, 1920, EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress",
				new Point(20, 490), EDocFieldAnchorType.atLeftTop, font_arial_11,
				1920, EDocFormatTextJustify.Left));
				
		fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:",
				new Point(20, 540), EDocFieldAnchorType.atLeftTop, font_arial_11,
				100, EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
				new Point(130, 540), EDocFieldAnchorType.atLeftTop,
				font_arial_11, 1810, EDocFormatTextJustify.Left));

		// The page header and seller frame share one Basic section; its height 650 leaves 60 units
		// below the box bottom at 590.
		sections.add(TDocumentFormatFactory.createSection("ds_General",
				fieldsAsTab(fields), 650, ESectionType.Basic));

		// ======== ramka nabywcy ========
		
		fields.clear();
		
		// Buyer frame header: a full-width top border at y 30 plus two short side strokes from 30
		// down to 45, which is this section's height. The side borders therefore reach the next
		// section's edge.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 30),
				new Point(1950, 30), 1));
		
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 30),
				new Point(0, 45), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 30),
				new Point(1950, 45), 1));
				
		fields.addLast(TDocumentFormatFactory.createTextStatic("nabywca",
				new Point(860, 0), EDocFieldAnchorType.atLeftTop, font_arial_11,
				210, EDocFormatTextJustify.Center));

		// Height 45 must match the end of the side strokes above; changing one without the other
		// breaks the frame's sides.
		sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab",
				fieldsAsTab(fields), 45, ESectionType.TableHeader));
				
		fields.clear();

		// Side borders run 0..52, the full height of this row section, so they join the strokes of
		// the header section above.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0),
				new Point(0, 52), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0),
				new Point(1950, 52), 1));		
		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName",
				new Point(20, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_bold_11, 1920,
				EDocFormatTextJustify.Left));
						
			
		// Row height 52 equals the length of its side borders. This section is named
		// ds_AdditionalTab1 while the other buyer-frame sections pass ds_AdditionalTab.
		sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab1",
		fieldsAsTab(fields), 52, ESectionType.TableLine));
		
		fields.clear();
				
		// Same side-border scheme for the second buyer row: strokes 0..42 for a 42-high section.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0),
				new Point(0, 42), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0),
				new Point(1950, 42), 1));

		
		// Customer text line indented 20 with width 1920, matching the name row above it.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_CustomerText",
			new Point(20, 0), EDocFieldAnchorType.atLeftTop,
			font_arial_11, 1920,
			EDocFormatTextJustify.Left));
				

		sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab",
	     fieldsAsTab(fields), 42, ESectionType.TableLine));


		fields.clear();
				
		// Bottom border at y 0 of the footer section closes the frame drawn by the side strokes of
		// the row sections.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0),
				new Point(1950, 0), 1));
				

		// Footer of the buyer frame, height 42.
		sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab",
	     fieldsAsTab(fields), 42, ESectionType.TableFooter));

		

		// ======== kolejne strony ========

		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
				new Point(1950, 0), EDocFieldAnchorType.atRightTop,
				font_arial_italic_9,
				450, EDocFormatTextJustify.Right));
		
		// NotFirstPageHeader section, height 70, carrying the document number right-anchored at x
		// 1950 and right-justified in a width of 450.
		sections.add(TDocumentFormatFactory.createSection("ds_General",
				fieldsAsTab(fields), 70, ESectionType.NotFirstPageHeader));
		
		// Clears the shared list so the product table header starts from an empty field set.
		fields.clear();

		// ======== nagłówek tabeli towarów ========

		int col_pos[] = { 90, 310, 870, 950, 1110, 1300, 1495, 1560, 1760, 1950 };
		
		
		// col_pos holds the right border of each product column, left to right, ending at 1950;
		// column i spans col_pos[i-1]..col_pos[i], the first starting at 0. Header labels are
		// inset by 5 and narrowed by 10. For example, "Towar" starts at 310+5 = 315 with width
		// 870-310-10 = 550. The box spans 0..1950 by 0..110.
		fields.addLast(TDocumentFormatFactory.createBox(0, 0, 1950, 110, 1,
				EDocFieldAnchorType.atLeftTop));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[0], 0),
				new Point(col_pos[0], 110), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[1], 0),
				new Point(col_pos[1], 110), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[2], 0),
				new Point(col_pos[2], 110), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[3], 0),
				new Point(col_pos[3], 110), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[4], 0),
				new Point(col_pos[4], 110), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[5], 0),
				new Point(col_pos[5], 110), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[6], 0),
				new Point(col_pos[6], 110), 1));

		// This divider starts at y 60, so it splits only the lower half of the tax column.
		// "Podatek" above spans col_pos[6]..col_pos[8], width 1760-1495-10 = 255. Below it, "%"
		// gets 1560-1495-10 = 55 and "kwota" gets 1760-1560-10 = 190.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[7], 60),
				new Point(col_pos[7], 110), 1));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos[8], 0),
				new Point(col_pos[8], 110), 1));

		// The first column has no left divider; its label sits at x 5 with width 90-10 = 80,
		// inside the box's own left edge.
		fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.", new Point(
				5, 40), EDocFieldAnchorType.atLeftTop, font_arial_9,
				col_pos[0] - 10, EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU", new Point(
				col_pos[0] + 5, 40), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[1] - col_pos[0] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Towar", new Point(
				col_pos[1] + 5, 40), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[2] - col_pos[1] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("JM", new Point(
				col_pos[2] + 5, 40), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[3] - col_pos[2] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość", new Point(
				col_pos[3] + 5, 40), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[4] - col_pos[3] - 10,
				EDocFormatTextJustify.Center));

		// Two-line headings put their lines at y 20 and 60 in one column. Single-line headings use
		// y 40, roughly centred in the 110-high box.
		fields.addLast(TDocumentFormatFactory.createTextStatic("Cena",
				new Point(col_pos[4] + 5, 20), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[5] - col_pos[4] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(
				col_pos[4] + 5, 60), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[5] - col_pos[4] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(
				col_pos[5] + 5, 20), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[6] - col_pos[5] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(
				col_pos[5] + 5, 60), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[6] - col_pos[5] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek", new Point(
				col_pos[6] + 5, 15), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[8] - col_pos[6] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("%", new Point(
				col_pos[6] + 5, 60), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[7] - col_pos[6] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("kwota", new Point(
				col_pos[7] + 5, 60), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[8] - col_pos[7] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(
				col_pos[8] + 5, 20), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[9] - col_pos[8] - 10,
				EDocFormatTextJustify.Center));

		fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(
				col_pos[8] + 5, 60), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos[9] - col_pos[8] - 10,
				EDocFormatTextJustify.Center));

		// Header section height 120 leaves 10 units under the box bottom at 110.
		sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
				fieldsAsTab(fields), 120, ESectionType.TableHeader));

		
		
		
		
/// ======================================///
//========== pozycje wiersze =========///
		
		
		fields.clear();
		
		// Row fields reuse the header's x inset 5 and width reduction 10, so each value lines up
		// under its heading. Lp and the amounts are right-justified; PKWiU, name and unit are
		// left-justified.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp",
				new Point(5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[0] - 10, EDocFormatTextJustify.Right));

		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu",
				new Point(col_pos[0] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[1] - col_pos[0] - 10, EDocFormatTextJustify.Left));


		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName",
				new Point(col_pos[1] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[2] - col_pos[1] - 10, EDocFormatTextJustify.Left));


		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName",
				new Point(col_pos[2] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[3] - col_pos[2] - 10, EDocFormatTextJustify.Left));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity",
				new Point(col_pos[3] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[4] - col_pos[3] - 10, EDocFormatTextJustify.Right));


		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt",
				new Point(col_pos[4] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[5] - col_pos[4] - 10, EDocFormatTextJustify.Right));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet",
				new Point(col_pos[5] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[6] - col_pos[5] - 10, EDocFormatTextJustify.Right));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate",
				new Point(col_pos[6] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[7] - col_pos[6] - 10, EDocFormatTextJustify.Right));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat",
				new Point(col_pos[7] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[8] - col_pos[7] - 10, EDocFormatTextJustify.Right));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt",
				new Point(col_pos[8] + 5, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[9] - col_pos[8] - 10, EDocFormatTextJustify.Right));	
				
		// One product row per TableLine section of height 42. It passes the same section name as
		// the product header and totals footer.
		sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
		fieldsAsTab(fields), 42, ESectionType.TableLine));		
				
// ======================================///
//========== Sumowanie =========///

		fields.clear();
		
		// Totals footer: a full-width rule at y 1, then "Razem:" spanning x 311 with width
		// 950-310-5 = 635, covering the Towar and JM columns. Sums appear only under the net,
		// VAT-amount and gross columns, with inset 1 and reduction 5 instead of the rows' 5 and
		// 10.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 1),
				new Point(1950, 1), 1));
		
		fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
				new Point(col_pos[1] + 1, 5), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos[3] - col_pos[1] - 5, EDocFormatTextJustify.Right));
		
		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", 
				new Point(col_pos[5] + 1, 5), EDocFieldAnchorType.atLeftTop, 
				font_arial_8, col_pos[6] - col_pos[5] - 5, EDocFormatTextJustify.Right));
		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", 
				new Point(col_pos[7] + 1, 5), EDocFieldAnchorType.atLeftTop, 
				font_arial_8, col_pos[8] - col_pos[7] - 5, EDocFormatTextJustify.Right));		
				
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", 
				new Point(col_pos[8] + 1, 5), EDocFieldAnchorType.atLeftTop, 
				font_arial_8, col_pos[9] - col_pos[8] - 5, EDocFormatTextJustify.Right));		
		
		
		// Totals footer height 100.
		sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
		fieldsAsTab(fields), 100, ESectionType.TableFooter));
		

		
		
// ======================================///
// ========== rozbicie vatu =========///

		fields.clear();
		
		// VAT table borders: it occupies the right part of the page, 1080..1950, with the last
		// entry equal to the area width. The box below is 1950-1080 = 870 wide and 105 high.
		int col_pos_vat[] = { 1080, 1250, 1490, 1730, 1950 };
				
	
		fields.addLast(TDocumentFormatFactory.createBox(col_pos_vat[0], 0, 1950 - col_pos_vat[0], 105, 1,
				EDocFieldAnchorType.atLeftTop));

		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_vat[1], 0),
				new Point(col_pos_vat[1], 105), 1));
		
		// The netto/podatek and podatek/brutto dividers start at y 60 and split only the lower
		// half. The caption above spans col_pos_vat[1]..col_pos_vat[4], a width of 1950-1250-10 =
		// 690.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_vat[2], 60),
				new Point(col_pos_vat[2], 105), 1));
		
		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_vat[3], 60),
				new Point(col_pos_vat[3], 105), 1));
		
	// The rate column's two-line label uses y 20 and 60, like the product header.
	fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka",
	new Point(col_pos_vat[0] + 5, 20), EDocFieldAnchorType.atLeftTop,
	font_arial_9, col_pos_vat[1] - col_pos_vat[0] - 10, EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("podatku",
	new Point(col_pos_vat[0] + 5, 60), EDocFieldAnchorType.atLeftTop,
	font_arial_9, col_pos_vat[1] - col_pos_vat[0] - 10, EDocFormatTextJustify.Center));
			
	fields.addLast(TDocumentFormatFactory.createTextStatic("Kwoty w poszczególnych stawkach",
	new Point(col_pos_vat[1] + 5, 10), EDocFieldAnchorType.atLeftTop,
	font_arial_9, col_pos_vat[4] - col_pos_vat[1] - 10, EDocFormatTextJustify.Center));
					
	fields.addLast(TDocumentFormatFactory.createTextStatic("netto",
	new Point(col_pos_vat[1] + 5, 60), EDocFieldAnchorType.atLeftTop,
	font_arial_9, col_pos_vat[2] - col_pos_vat[1] - 10, EDocFormatTextJustify.Center));
	
	fields.addLast(TDocumentFormatFactory.createTextStatic("podatek",
	new Point(col_pos_vat[2] + 5, 60), EDocFieldAnchorType.atLeftTop,
	font_arial_9, col_pos_vat[3] - col_pos_vat[2] - 10, EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
	new Point(col_pos_vat[3] + 5, 60), EDocFieldAnchorType.atLeftTop,
	font_arial_9, col_pos_vat[4] - col_pos_vat[3] - 10, EDocFormatTextJustify.Center));

	
	// VAT header section height 120 for a box 105 high.
	sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
	fieldsAsTab(fields), 120, ESectionType.TableHeader));
	
		fields.clear();
				
		// VAT rows use inset 2 and width reduction 5, all right-justified; each row is a 42-high
		// TableLine.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate",
				new Point(col_pos_vat[0] + 2, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos_vat[1] - col_pos_vat[0] - 5, EDocFormatTextJustify.Right));
	
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet",
				new Point(col_pos_vat[1] + 2, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos_vat[2] - col_pos_vat[1] - 5, EDocFormatTextJustify.Right));

		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat",
				new Point(col_pos_vat[2] + 2, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos_vat[3] - col_pos_vat[2] - 5, EDocFormatTextJustify.Right));		

		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt",
				new Point(col_pos_vat[3] + 2, 0), EDocFieldAnchorType.atLeftTop,
				font_arial_8, col_pos_vat[4] - col_pos_vat[3] - 5, EDocFormatTextJustify.Right));	

		sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
		fieldsAsTab(fields), 42, ESectionType.TableLine));		
		
// ===================================//
// ========== Podsumowanie =========///

		fields.clear();
		
		// The VAT totals rule runs only from 1080 to 1950, under the table and not across the
		// page.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_vat[0], 1),
				new Point(1950, 1), 1));
				
		// "Razem:" fills the rate column. The three sums sit under netto, podatek and brutto in
		// the 9-point font, one size larger than the rows.
		fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
				new Point(col_pos_vat[0] + 2, 5), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos_vat[1] - col_pos_vat[0] - 4, EDocFormatTextJustify.Right));
				
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet",
				new Point(col_pos_vat[1] + 2, 5), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos_vat[2] - col_pos_vat[1] - 5, EDocFormatTextJustify.Right));
				
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat",
				new Point(col_pos_vat[2] + 2, 5), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos_vat[3] - col_pos_vat[2] - 5, EDocFormatTextJustify.Right));
									
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt",
				new Point(col_pos_vat[3] + 2, 5), EDocFieldAnchorType.atLeftTop,
				font_arial_9, col_pos_vat[4] - col_pos_vat[3] - 5, EDocFormatTextJustify.Right));				
				
	
		// VAT totals footer height 100.
		sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
		fieldsAsTab(fields), 100, ESectionType.TableFooter));
		
					
		fields.clear();

// ======================================///
// ========== Opakowania =========///

	int col_pos_pak[] = { 0, 90, 650, 810, 970, 1130, 1290, 1450 };

		
	// col_pos_pak starts at 0, and its last entry 1450 is this table's right edge, narrower than
	// the 1950 page. The title sits at y 0; the box added next spans x 0..1450 and y 50..160.
	fields.addLast(TDocumentFormatFactory.createTextStatic("Rozliczenie opakowań zwrotnych",
	new Point(0, 0), EDocFieldAnchorType.atLeftTop,
	font_arial_italic_9, 950, EDocFormatTextJustify.Left));

				
	fields.addLast(TDocumentFormatFactory.createBox(0, 50, col_pos_pak[7], 110, 1,
	EDocFieldAnchorType.atLeftTop));

	fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_pak[1], 50),
	new Point(col_pos_pak[1], 160), 1));

	fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_pak[2], 50),
	new Point(col_pos_pak[2], 160), 1));

	fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_pak[3], 50),
	new Point(col_pos_pak[3], 160), 1));

	// The dividers at col_pos_pak[4] (970) and col_pos_pak[6] (1290) start at y 110 and split only
	// the lower part. "Sprzedaż" therefore spans 815..1120 and "Zwroty" 1135..1440 above their
	// ilość/wartość subcolumns.
	fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_pak[4], 110),
	new Point(col_pos_pak[4], 160), 1));

	fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_pak[5], 50),
	new Point(col_pos_pak[5], 160), 1));
	
	fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_pak[6], 110),
	new Point(col_pos_pak[6], 160), 1));
	
	  
	// Single-level headings sit at y 90; two-level ones use 60 for the group name and 110 for the
	// subcolumn.
	fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.", 
	new Point(col_pos_pak[0] + 5, 90), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[1] - col_pos_pak[0] - 10, 
	EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwa", 
	new Point(col_pos_pak[1] + 5, 90), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[2] - col_pos_pak[1] - 10, 
	EDocFormatTextJustify.Center));
	
	fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", 
	new Point(col_pos_pak[2] + 5, 90), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[3] - col_pos_pak[2] - 10, 
	EDocFormatTextJustify.Center));
	
	fields.addLast(TDocumentFormatFactory.createTextStatic("Sprzedaż", 
	new Point(col_pos_pak[3] + 5, 60), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[5] - col_pos_pak[3] - 10, 
	EDocFormatTextJustify.Center));
	
	fields.addLast(TDocumentFormatFactory.createTextStatic("ilość", 
	new Point(col_pos_pak[3] + 5, 110), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[4] - col_pos_pak[3] - 10, 
	EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("wartość", 
	new Point(col_pos_pak[4] + 5, 110), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[5] - col_pos_pak[4] - 10, 
	EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("Zwroty", 
	new Point(col_pos_pak[5] + 5, 60), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[7] - col_pos_pak[5] - 10, 
	EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("ilość", 
	new Point(col_pos_pak[5] + 5, 110), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[6] - col_pos_pak[5] - 10, 
	EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("wartość", 
	new Point(col_pos_pak[6] + 5, 110), EDocFieldAnchorType.atLeftTop, 
	font_arial_9, col_pos_pak[7] - col_pos_pak[6] - 10, 
	EDocFormatTextJustify.Center));
	

	// Header section height 180 leaves 20 under the box bottom at 160.
	sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
	fieldsAsTab(fields), 180, ESectionType.TableHeader));


	fields.clear();
		

	// Package rows use inset 2 and width reduction 4; only the name is left-justified.
	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageLp",
	new Point(col_pos_pak[0] + 2, 0), EDocFieldAnchorType.atLeftTop,
	font_arial_8, col_pos_pak[1] - col_pos_pak[0] - 4, EDocFormatTextJustify.Right));

	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageName",
	new Point(col_pos_pak[1] + 2, 0), EDocFieldAnchorType.atLeftTop,
	font_arial_8, col_pos_pak[2] - col_pos_pak[1] - 4, EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackagePrice",
	new Point(col_pos_pak[2] + 2, 0), EDocFieldAnchorType.atLeftTop,
	font_arial_8, col_pos_pak[3] - col_pos_pak[2] - 4, EDocFormatTextJustify.Right));

	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutQuantity",
	new Point(col_pos_pak[3] + 2, 0), EDocFieldAnchorType.atLeftTop,
	font_arial_8, col_pos_pak[4] - col_pos_pak[3] - 4, EDocFormatTextJustify.Right));
	
	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutAmount",
	new Point(col_pos_pak[4] + 2, 0), EDocFieldAnchorType.atLeftTop,
	font_arial_8, col_pos_pak[5] - col_pos_pak[4] - 4, EDocFormatTextJustify.Right));

	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInQuantity",
	new Point(col_pos_pak[5] + 2, 0), EDocFieldAnchorType.atLeftTop,
	font_arial_8, col_pos_pak[6] - col_pos_pak[5] - 4, EDocFormatTextJustify.Right));
	
	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInAmount",
	new Point(col_pos_pak[6] + 2, 0), EDocFieldAnchorType.atLeftTop,
	font_arial_8, col_pos_pak[7] - col_pos_pak[6] - 4, EDocFormatTextJustify.Right));	

		sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
	fieldsAsTab(fields), 42, ESectionType.TableLine));
	
	
	fields.clear();
	
	
		// Package footer: a rule across the table width 0..1450 at y 0, then out and in value
		// totals under their wartość columns. "Razem:" fills the out-quantity cell 812..966.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0),
		new Point(col_pos_pak[7], 0), 1));
	
		
		fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", 
		new Point(col_pos_pak[3] + 2, 5), EDocFieldAnchorType.atLeftTop, 
		font_arial_9, col_pos_pak[4] - col_pos_pak[3] - 4, 
		EDocFormatTextJustify.Right));
		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountOutSum", 
		new Point(col_pos_pak[4] + 2, 5), EDocFieldAnchorType.atLeftTop, 
		font_arial_9, col_pos_pak[5] - col_pos_pak[4] - 4, 
		EDocFormatTextJustify.Right));
		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountInSum", 
		new Point(col_pos_pak[6] + 2, 5), EDocFieldAnchorType.atLeftTop, 
		font_arial_9, col_pos_pak[7] - col_pos_pak[6] - 4, 
		EDocFormatTextJustify.Right));
		
		
		// A second rule at y 50 from 970 to 1450 separates the totals from the balance line. The
		// balance label spans 652..966, and its bold value sits under the out-value column,
		// 972..1128.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(col_pos_pak[4], 50),
		new Point(col_pos_pak[7], 50), 1));
		
		
		fields.addLast(TDocumentFormatFactory.createTextStatic("Bilans opakowań:", 
		new Point(col_pos_pak[2] + 2, 55), EDocFieldAnchorType.atLeftTop, 
		font_arial_9, col_pos_pak[4] - col_pos_pak[2] - 4, 
		EDocFormatTextJustify.Right));
		
		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance", 
		new Point(col_pos_pak[4] + 2, 55), EDocFieldAnchorType.atLeftTop, 
		font_arial_bold_9, col_pos_pak[5] - col_pos_pak[4] - 4, 
		EDocFormatTextJustify.Right));
		
		
		// Package footer height 135 holds the balance row at y 55.
		sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
	fieldsAsTab(fields), 135, ESectionType.TableFooter));
	
		
		
	fields.clear();
	

	// Discount row at y 0 of the closing Basic section: title from x 10, right-justified value
	// ending at 350+650 = 1000, currency key uf_DiscountCurrenct at 1010..1110.
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle",
		new Point(10, 0), EDocFieldAnchorType.atLeftTop,
		font_arial_12, 350, EDocFormatTextJustify.Left));
	
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue",
		new Point(350, 0), EDocFieldAnchorType.atLeftTop,
		font_arial_12, 650, EDocFormatTextJustify.Right));

	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountCurrenct",
		new Point(1010, 0), EDocFieldAnchorType.atLeftTop,
		font_arial_12, 100, EDocFormatTextJustify.Left));
	
	
//	===========================//
//  Sporządził(a)
		
	fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 60),
	new Point(1950, 60), 1));
		
	// Two signature columns share the same y values (90, 150, 190, 210, 265): left 0..970 and
	// right 980..1950. Every field is centred in a width of 970.
	fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):",
	new Point(0, 90), EDocFieldAnchorType.atLeftTop, font_arial_bold_10, 970, 
	EDocFormatTextJustify.Center));
		
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName",
	new Point(0, 150), EDocFieldAnchorType.atLeftTop, font_arial_italic_11, 970, 
	EDocFormatTextJustify.Center));
		
	fields.addLast(TDocumentFormatFactory.createTextStatic("................................",
	new Point(0, 190), EDocFieldAnchorType.atLeftTop, font_arial_10, 970, 
	EDocFormatTextJustify.Center));
		
	fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
	new Point(0, 210), EDocFieldAnchorType.atLeftTop, font_arial_10, 970, 
	EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)",
	new Point(0, 265), EDocFieldAnchorType.atLeftTop, font_arial_10, 970, 
	EDocFormatTextJustify.Center));
			
//	===========================//
//  Dokument odebrał(a)
		 
	fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):",
	new Point(980, 90), EDocFieldAnchorType.atLeftTop, font_arial_bold_10, 970, 
	EDocFormatTextJustify.Center)); 
	
	// The receiver's name is dynamic, placed at y 150 in the italic 11 font like the issuer's name
	// in the left column.
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName",
	new Point(980, 150), EDocFieldAnchorType.atLeftTop, font_arial_italic_11, 970, 
	EDocFormatTextJustify.Center)); 
	
	fields.addLast(TDocumentFormatFactory.createTextStatic("................................",
	new Point(980, 190), EDocFieldAnchorType.atLeftTop, font_arial_10, 970, 
	EDocFormatTextJustify.Center));
		
	fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
	new Point(980, 210), EDocFieldAnchorType.atLeftTop, font_arial_10, 970, 
	EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru dokumentu)",
	new Point(980, 265), EDocFieldAnchorType.atLeftTop, font_arial_10, 970, 
	EDocFormatTextJustify.Center));
		

	// The discount row and both signature blocks form one Basic section of height 280; the lowest
	// text starts at y 265.
	sections.add(TDocumentFormatFactory.createSection("ds_General",
	fieldsAsTab(fields), 280, ESectionType.Basic));
	
	
	fields.clear();

	// ========== podstopka ==========
		
	fields.addLast(TDocumentFormatFactory.createTextStatic(" / ", new Point(
	950, 60), EDocFieldAnchorType.atLeftBottom, font_arial_10, 40,
	EDocFormatTextJustify.Center));

	// Builds "n / m": the " / " text occupies 950..990 with a left-bottom anchor. The page number
	// is right-anchored at 950 and right-justified, so it ends where the slash begins. The page
	// count is left-anchored at 990, where the slash ends.
	fields.addLast(TDocumentFormatFactory.createPageNo(new Point(
	950, 60), EDocFieldAnchorType.atRightBottom, font_arial_10,
	200, EDocFormatTextJustify.Right));

	fields.addLast(TDocumentFormatFactory.createPageCount(new Point(
	990, 60), EDocFieldAnchorType.atLeftBottom, font_arial_10, 200,
	EDocFormatTextJustify.Left));

	// Static footer text at x 100, width 630, bottom-anchored at y 60 like the page numbering.
	fields.addLast(TDocumentFormatFactory.createTextStatic(
	"Wydruk dokumentu z programu PC-POS 7", new Point(100, 60),
	EDocFieldAnchorType.atLeftBottom, font_arial_italic_7, 630,
	EDocFormatTextJustify.Left));

		
	// PageFooter section of height 60; every footer field uses y 60, equal to that height.
	sections.add(TDocumentFormatFactory.createSection("ds_General",
	fieldsAsTab(fields), 60, ESectionType.PageFooter));
		
	fields.clear();

		
		
		// Must run after the last section is appended. sectionsTab is final, so this single
		// assignment in the constructor is the only place it can be set.
		sectionsTab = sectionsAsTab(sections);

	}


	
@Override
public String[] getCopiesNames() {
	// Returns the static array itself; the same two-element array comes back on every call.
	return copies;
	}


@Override
public int getFormatVersion() {
    // Constant version number; nothing in this class derives it from the layout.
    return 1;
    }


@Override
public int getWidth() {
	// A separate literal that must stay equal to AreaWidth and the 1950 coordinates used in the
	// constructor.
	return 1950;
}


@Override
public boolean getFitToPageWidth() {
	return true;
}

@Override
public IDocumentFormatSection[] getSections() {
	// Returns the array built by the constructor, the same one on every call, with sections in
	// insertion order.
	return sectionsTab;
}

}
