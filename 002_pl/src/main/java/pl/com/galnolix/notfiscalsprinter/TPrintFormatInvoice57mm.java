/*
 * Builds, once, the fixed layout of an invoice printout for a page 136 units wide and hands it out
 * as an IDocumentFormat. The private constructor lays out the sections in order. For each one it
 * appends text, line, box and page-number fields at positions inside that section to one shared
 * list, copies the list into a new section through TDocumentFormatFactory, then clears the list
 * for the next section. Vertical positions build up in a running counter from font sizes plus 2,
 * and each section's height is either that counter's final value or a fixed number. The getters
 * only return the section array, the copy names or constants fixed during construction.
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
 * Singleton layout: the constructor is private, so getInstance is the only way to obtain it. Every
 * field uses the atLeftTop anchor, and the y counter restarts for most sections, so positions are
 * given relative to the section's own top-left corner.
 */
final class TPrintFormatInvoice57mm implements IDocumentFormat {

	/**
	 * Width of the page and of every full-width field. Right-edge frame lines are drawn at x =
	 * 136, and the four-column grid below splits it into 34-unit columns.
	 */
	private static final int PAPER_WIDTH = 136;
	/**
	 * Copy names, read from Messages by key when the class is initialised. getCopiesNames returns
	 * this same two-entry array, with the original's label first and the copy's second.
	 */
	private static final String copies[] = { Messages.getInstance().getString("TPrintFormatInvoice.Oryginal"),
			Messages.getInstance().getString("TPrintFormatInvoice.Kopia") };

	/**
	 * Stays null until the first call to getInstance creates the layout.
	 */
	private static TPrintFormatInvoice57mm instance = null;

	/**
	 * All sections in the order the constructor added them. Built once and returned as is by
	 * getSections.
	 */
	private final IDocumentFormatSection[] sectionsTab;

	private TPrintFormatInvoice57mm() {

		// Reused for two jobs: as the running x where the next column's field starts, and in some
		// places as a box or section height. Each use assigns it before reading it.
		int size;
		// Sections accumulate in creation order, and that order is kept in the final array.
		LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
		// One list serves every section. Each block appends fields, hands a copy to createSection
		// and then clears the list, so a missing clear would carry fields into the next section.
		LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

		// If Tahoma is not installed, java.awt falls back to a default family but keeps the
		// requested style and point size. Row heights below depend only on that size.
		Font fontPlain6 = new Font("Tahoma", Font.PLAIN, 6);
		Font fontItalic6 = new Font("Tahoma", Font.ITALIC, 6);
		Font fontBold6 = new Font("Tahoma", Font.BOLD, 6);
		Font fontPlain7 = new Font("Tahoma", Font.PLAIN, 7);
		Font fontBold7 = new Font("Tahoma", Font.BOLD, 7);
		Font fontItalic7 = new Font("Tahoma", Font.ITALIC, 7);
		Font fontBold8 = new Font("Tahoma", Font.BOLD, 8);
		// Same style and size as fontBold7, but a separate object used only for the document
		// number, so changing it affects nothing else.
		Font fontDocNumber = new Font("Tahoma", Font.BOLD, 7);

		// Row height is the font's point size plus 2 units of spacing. With the sizes above,
		// 6-point rows are 8, 7-point rows are 9 and the bold 8-point row is 10, whatever the
		// style.
		int fontSize6 = fontPlain6.getSize() + 2;
		int fontSizeBold6 = fontBold6.getSize() + 2;
		int fontSizeItalic6 = fontItalic6.getSize() + 2;
		int fontSize7 = fontPlain7.getSize() + 2;
		int fontSizeBold7 = fontBold7.getSize() + 2;
		int fontSizeItalic7 = fontItalic7.getSize() + 2;
		int fontSizeBold8 = fontBold8.getSize() + 2;
		int fontSizeDocNumber = fontDocNumber.getSize() + 2;
		// Running y offset inside the current section. It advances by one row height per row, and
		// its final value usually becomes the section height.
		int line;

		// >>>>>>>>>>>> ds_DocTableTab <<<<<<<<<<<<<<
		// Numer dokumenty
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(0, 0),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontDocNumber, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// One full-width, centred dynamic field, typed TableLine, with height 7 + 2 = 9.
		sections.add(TDocumentFormatFactory.createSection("ds_DocTableTab", fieldsAsTab(fields), fontSizeDocNumber,
				IDocumentFormatSection.ESectionType.TableLine));
		// The same list feeds the next section, so it must be emptied here.
		fields.clear();

		// ///////////////////////////////////// ds_General ///////////////////////////////////
		line = 0;
		// Label/value rows: the label is right-justified in x 0..81 and the value starts at x 83
		// with width 52, ending at 135. This leaves a 2-unit gap between label and value.
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Data_wystawienia"), new Point(0, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 81,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(83, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 52,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Data dokonania sprzedaży/wykonania usługi
		line += fontSize7;
		// This caption is split over two rows. Only the second row carries the uf_DocDateOfSale
		// value, so the date lines up with the caption's last line.
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Data_dokonania_dostawy"), new Point(0, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 81,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// lub wykonanią usługi
		line += fontSize7;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.lub_wykonania_uslugi"), new Point(0, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 81,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Same x 83 and width 52 as the other values, so all values in this block share one right
		// edge.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale", new Point(83, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 52,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Numer kasy 
		line += fontSize7;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Numer_kasy"), new Point(0, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 81,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(83, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 52,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Numer systemowy 
		line += fontSize7;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Numer_systemowy"), new Point(0, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 81,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptDocNumber", new Point(83, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 52,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// Rows sit at y 0, 9, 18 and 27. This step makes the counter 36, and the following +3
		// gives a section height of 39, a small gap above the seller frame.
		line += fontSize7;
		line += 3;
		// Dodajemy sekcję z w/w polami
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// ///////////////////////////////////// ds_General ///////////////////////////////////
		// Sprzedawca
		line = 0;
		// Heading pattern, reused for buyer and recipient: a full-width rule at y = 9 / 2 = 4
		// (integer division) with the title drawn over it. The title box x 43..93 is centred on
		// 68, half of PAPER_WIDTH.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line + fontSizeBold7 / 2),
				new Point(PAPER_WIDTH, line + fontSizeBold7 / 2), 1));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.Sprzedawca"), new Point(43, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, 50,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		line += fontSizeBold7;
		// Side lines start at y 4, where the rule is, and run to y 9. Rule and sides together form
		// the top corners of a frame that the following sections continue with their own side
		// lines.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, fontSizeBold7 / 2), new Point(0, line), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, fontSizeBold7 / 2),
				new Point(PAPER_WIDTH, line), 1));

		// The header section is 9 high, one bold 7-point row.
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// SPrzedawca
		// Nazwa
		line = 0;
		// Inset by 2 on each side (width 136 - 2 * 2 = 132) so the text stays clear of the frame's
		// side lines.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(2, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold6, PAPER_WIDTH - 2 * 2,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		line += fontSizeBold6;
		// The side lines cover the full 8-unit height, so the frame continues without a break.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, line), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, line), 1));
		// The shop name gets its own TableLine section, separate from the Basic address block that
		// follows.
		sections.add(TDocumentFormatFactory.createSection("ds_ShopName", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.TableLine));
		fields.clear();

		// ///////////////////////////////////// ds_General ///////////////////////////////////
		line = 0;
		// Ulica
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopStreet", new Point(2, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, PAPER_WIDTH - 2 * 2,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// The street takes the first 8-unit row. The postal code and the city share the next row.
		line += fontSize6;
		// Kod pocztowy
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode", new Point(2, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, 25,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// Miasto
		size = 25;
		// The city starts at x 25. Its width, 136 - 25 - 2 = 109, ends 2 units short of the right
		// frame line.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopCity", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, PAPER_WIDTH - size - 2,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		line += fontSize6;
		// NIP
		size = 0;
		// NIP row: a 20-wide label at x 2, with the value placed after it by the running size.
		fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Nip"),
				new Point(2, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, 20,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// size goes 0 → 22, so the value starts at x 22 with width 136 - 22 - 2 = 112.
		size += 20 + 2;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, PAPER_WIDTH - size - 2,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		line += fontSize6;
		// Konto
		size = 0;
		// Bank account row: the same pattern with a 24-wide label.
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Konto"), new Point(2, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, 24,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// size goes 0 → 26, so the account number starts at x 26 with width 136 - 26 - 2 = 108.
		size += 24 + 2;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccountNo", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, PAPER_WIDTH - size - 2,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// After four 8-unit rows the counter is 32. That becomes both the side-line length and the
		// section height.
		line += fontSize6;

		// These side lines span the whole address block, y 0..32, joining the frame drawn by the
		// sections above.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, line), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, line), 1));

		// Dodajemy sekcję z w/w polami
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// ///////////////////////////////////// ds_Bdo ///////////////////////////////////
		line = 0;
		// Linie boczne 
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line), new Point(0, line + 6), 1));
		// The section height is a fixed 6 rather than the counter, and the side lines stop at 6 to
		// match it.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, line),
				new Point(PAPER_WIDTH, line + 6), 1));

		// Numer rejestrowy BDO
		fields.addLast(TDocumentFormatFactory.createTextStatic("Numer rejestrowy BDO:", new Point(2, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, 65,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// The value starts where the 65-wide label (x 2..67) ends and runs 67 units to x 134. The
		// label before it is a literal string, not a Messages key.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_bdo", new Point(67, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, 67,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// Dodajemy sekcję 
		sections.add(TDocumentFormatFactory.createSection("ds_Bdo", fieldsAsTab(fields), 6,
				IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// ///////////////////////////////////// ds_General ///////////////////////////////////
		line = 0;
		// linie boczne i linia dolna
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line), new Point(0, line + 3), 1));
		// Closing piece of the seller frame: short side lines from y 0 to 3, then a bottom rule at
		// y 3.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, line), new Point(PAPER_WIDTH, line + 3),
				1));
		// The section height is 4, so a rule of width 1 at y 3 still falls inside it.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line + 3), new Point(PAPER_WIDTH, line + 3), 1));

		// Dodajemy sekcję 
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 4,
				IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// ///////////////////////////////////// ds_TaxPayer_Tab40 ///////////////////////////////////
		// Nabywca / Płatnik
		line = 0;
		// Buyer heading: the same rule-and-title pattern as the seller heading, but the title box
		// spans x 33..108 (width 75) for the longer caption.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line + fontSizeBold7 / 2),
				new Point(PAPER_WIDTH, line + fontSizeBold7 / 2), 1));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.Nabywca/Platnik"), new Point(33, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, 75,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// Side lines below start at y 4, the rule's height, and run to y 9.
		line += fontSizeBold7;
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, fontSizeBold7 / 2), new Point(0, line), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, fontSizeBold7 / 2),
				new Point(PAPER_WIDTH, line), 1));

		// The heading, row and footer sections for the buyer all carry the name ds_TaxPayer_Tab40,
		// typed TableHeader, TableLine and TableFooter in that order.
		sections.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.TableHeader));
		fields.clear();

		// Nazwa nabywcy...
		line = 0;
		// Bold 6-point name, inset 2 on each side. The recipient table below uses the same field
		// name, if_Text1; only the section name differs between the two.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_Text1", new Point(2, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold6, PAPER_WIDTH - 2 * 2,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		line += fontSizeBold6;
		// linie boczne
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, line), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, line), 1));
		// Each row is 8 high and draws its own side lines over that height, so the frame grows
		// with however many rows are printed.
		sections.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.TableLine));
		fields.clear();

		// Linia dolna
		line = 0;
		// Footer: one full-width rule at y 0 in a 5-high section. It closes the frame that the
		// rows' side lines leave open.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line), new Point(PAPER_WIDTH, line), 1));
		// Dodajemy stopkę tabeli
		sections.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields), 5,
				IDocumentFormatSection.ESectionType.TableFooter));
		fields.clear();

		// ///////////////////////////////////// ds_Customer_Tab40 ///////////////////////////////////
		// Odbiorca
		line = 0;
		// Recipient heading: identical geometry to the seller heading (title x 43..93, rule at y
		// 4).
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line + fontSizeBold7 / 2),
				new Point(PAPER_WIDTH, line + fontSizeBold7 / 2), 1));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.Odbiorca"), new Point(43, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, 50,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		line += fontSizeBold7;
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, fontSizeBold7 / 2), new Point(0, line), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, fontSizeBold7 / 2),
				new Point(PAPER_WIDTH, line), 1));

		// Heading, row and footer all share the name ds_Customer_Tab40.
		sections.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.TableHeader));
		fields.clear();

		// Nazwa odbiorcy...
		line = 0;
		// Same name, font and inset as the buyer row above.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_Text1", new Point(2, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold6, PAPER_WIDTH - 2 * 2,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		line += fontSizeBold6;
		// linie boczne
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, line), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, line), 1));
		sections.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.TableLine));
		fields.clear();

		// Linia dolna
		line = 0;
		// Bottom rule of the recipient frame, again in a 5-high footer.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line), new Point(PAPER_WIDTH, line), 1));
		// Dodajemy stopkę tabeli
		sections.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fields), 5,
				IDocumentFormatSection.ESectionType.TableFooter));
		fields.clear();

		// ///////////////////////////////////// ds_ProductTable ///////////////////////////////////
		int colWidthProductsTab[] = { 0, 11, 85, 120, PAPER_WIDTH };
		// Grid for the second item row: empty 0..11, "PKWiU:" label 11..36, code 36..102, VAT
		// label 102..120, rate 120..136.
		int colWidthPkwiuTab[] = { 0, 11, 36, 102, 120, PAPER_WIDTH };
		// Four equal 34-unit columns. They are used by the table headers, the item amounts, the
		// sums and the VAT table, so all money columns line up.
		int colWidthVatTab[] = { 0, 34, 68, 102, PAPER_WIDTH };

		// Header box height: two 9-unit text rows plus 3, i.e. 21.
		size = fontSize7 * 2 + 3;
		// Ramka wokół nagłówka tabeli
		fields.addLast(TDocumentFormatFactory.createBox(0, 0, PAPER_WIDTH, size, 1,
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
		// Kolumny (pionowe linie)
		fields.addLast(TDocumentFormatFactory.createLine(new Point(colWidthVatTab[1], 0), new Point(colWidthVatTab[1], size), 1));
		// Dividers at x 34, 68 and 102 run the full 21 units. The header follows the four-column
		// grid, though item rows 1 and 2 use the other grids.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(colWidthVatTab[2], 0), new Point(colWidthVatTab[2], size), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(colWidthVatTab[3], 0), new Point(colWidthVatTab[3], size), 1));
		// Headers
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Cena"), new Point(colWidthVatTab[0] + 2, 2),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[1] - colWidthVatTab[0] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// Each heading is two stacked labels, at y 2 and y 2 + 9 = 11, centred in the column minus
		// 3 units (34 - 0 - 3 = 31).
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Brutto"), new Point(colWidthVatTab[0] + 2, 2 + fontSize7),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[1] - colWidthVatTab[0] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"), new Point(colWidthVatTab[1] + 2, 2),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[2] - colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Netto"), new Point(colWidthVatTab[1] + 2, 2 + fontSize7),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[2] - colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Podatek"), new Point(colWidthVatTab[2] + 2, 2),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[3] - colWidthVatTab[2] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.Vat"),
				new Point(colWidthVatTab[2] + 2, 2 + fontSize7), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7,
				colWidthVatTab[3] - colWidthVatTab[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// The last column subtracts 4 instead of 3 (136 - 102 - 4 = 30), so its text stops short
		// of the right border at 136.
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"), new Point(colWidthVatTab[3] + 2, 2),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[4] - colWidthVatTab[3] - 4,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Brutto"), new Point(colWidthVatTab[3] + 2, 2 + fontSize7),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[4] - colWidthVatTab[3] - 4,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// Nagłówek tabeli do sekcji
		sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), fontSize7 * 2 + 4,
				IDocumentFormatSection.ESectionType.TableHeader));
		// The header section just added is 9 * 2 + 4 = 22 high, one more than the 21-unit box, so
		// the box's bottom edge lies inside the section.
		fields.clear();

		// Tabela
		// Linia 1
		line = 0;
		// size holds the x of the next field. It starts 2 units in and then advances by each
		// column's width, so every field starts 2 units right of its column boundary.
		size = 2;
		// Row 1 with colWidthProductsTab: number at x 2 (width 10), name at 13 (width 73),
		// quantity at 87 (width 33, right-justified), unit at 122 (width 15).
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthProductsTab[1] - 1,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// 2 + 11 = 13.
		size += colWidthProductsTab[1];
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthProductsTab[2] - colWidthProductsTab[1] - 1,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		size += (colWidthProductsTab[2] - colWidthProductsTab[1]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthProductsTab[3] - colWidthProductsTab[2] - 2,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthProductsTab[3] - colWidthProductsTab[2]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthProductsTab[4] - colWidthProductsTab[3] - 1,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// x restarts at 2 for the second item row.
		size = 2;
		// Pkwiu
		line += fontSize7;
		// Skipping the first column gives 2 + 11 = 13, so this row begins under the product name
		// and leaves the number column blank.
		size += colWidthPkwiuTab[1];
		fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU:", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthPkwiuTab[2] - colWidthPkwiuTab[1] - 1,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		size += (colWidthPkwiuTab[2] - colWidthPkwiuTab[1]);
		// Row 2 with colWidthPkwiuTab: the literal "PKWiU:" label at 13 (width 24), code at 13 +
		// 25 = 38 (width 65), VAT label at 38 + 66 = 104 (width 17), rate at 104 + 18 = 122 (width
		// 15).
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthPkwiuTab[3] - colWidthPkwiuTab[2] - 1,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		size += (colWidthPkwiuTab[3] - colWidthPkwiuTab[2]);
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.Vat2"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthPkwiuTab[4] - colWidthPkwiuTab[3] - 1,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		size += (colWidthPkwiuTab[4] - colWidthPkwiuTab[3]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthPkwiuTab[5] - colWidthPkwiuTab[4] - 1,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// Cena
		size = 2;
		// Row 3 at y 18 follows the 34-unit grid, so each amount sits under its heading: gross
		// price at x 2, net value at 36, VAT at 70 and gross value at 104. Each is 31 wide and
		// right-justified, and only the gross value is bold.
		line += fontSize7;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += colWidthVatTab[1];
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[2] - colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthVatTab[2] - colWidthVatTab[1]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[3] - colWidthVatTab[2] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthVatTab[3] - colWidthVatTab[2]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, colWidthVatTab[4] - colWidthVatTab[3] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// Linia dolna pozycji
		line += fontSize7;
		// Each item closes with a full-width rule at y 9 * 3 = 27.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line), new Point(PAPER_WIDTH, line), 1));
		// The extra unit makes the row section 28 high, so the rule drawn at y 27 stays inside it.
		line += 1;

		// Dodajemy sekcję z w/w polami
		sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.TableLine));
		fields.clear();

		// Stopka z sumami
		size = 2;
		// Totals start 3 units below the last item's rule. They use the same x positions (2, 36,
		// 70, 104) as the item amounts so they line up in columns.
		line = 3;
		// Razem
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Razem"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Right-justified bold caption in the first column. The totals follow at 36, 70 and 104.
		size += colWidthVatTab[1];
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[2] - colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthVatTab[2] - colWidthVatTab[1]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[3] - colWidthVatTab[2] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthVatTab[3] - colWidthVatTab[2]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, colWidthVatTab[4] - colWidthVatTab[3] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// Footer height 3 + 9 + 8 = 20, leaving space below the totals before the VAT table.
		size = line + fontSizeBold7 + 8;
		// Dodajemy stopkę tabeli
		sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), size,
				IDocumentFormatSection.ESectionType.TableFooter));
		fields.clear();

		// ///////////////////////////////////// ds_VatTable ///////////////////////////////////
		// Ramka wkółoka nagłówka tabeli VAT 
		size = fontSize7 * 2 + 3;
		// VAT table header box, also two 9-unit rows plus 3, i.e. 21 high.
		fields.addLast(TDocumentFormatFactory.createBox(0, 0, PAPER_WIDTH, size, 1,
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
		// Only the first divider runs the full height; it separates the rate column from the
		// amounts.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(colWidthVatTab[1], 0), new Point(colWidthVatTab[1], size), 1));
		// These dividers start at y 21 / 2 = 10, so the top half of columns 2..4 stays one merged
		// cell for the spanning caption.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(colWidthVatTab[2], size / 2), new Point(colWidthVatTab[2], size), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(colWidthVatTab[3], size / 2), new Point(colWidthVatTab[3], size), 1));
		// Headers
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Stawka"), new Point(colWidthVatTab[0] + 2, 2),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[1] - colWidthVatTab[0] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.Vat3"), new Point(colWidthVatTab[0] + 2, 2 + fontSize7),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[1] - colWidthVatTab[0] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// The spanning caption starts at x 36 with width 136 - 34 - 4 = 98 and covers the three
		// amount columns on the first row. The labels on the second row name each column.
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.KwotyWStawkachVAT"), new Point(colWidthVatTab[1] + 2, 2),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[4] - colWidthVatTab[1] - 4,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Netto"), new Point(colWidthVatTab[1] + 2, 2 + fontSize7),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[2] - colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Podatek2"), new Point(colWidthVatTab[2] + 2, 2 + fontSize7),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[3] - colWidthVatTab[2] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Brutto"), new Point(colWidthVatTab[3] + 2, 2 + fontSize7),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[4] - colWidthVatTab[3] - 4,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// Nagłówek tabeli do sekcji
		sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), size + 1,
				IDocumentFormatSection.ESectionType.TableHeader));
		// The header section just added is 21 + 1 = 22 high, the same as the product table header.
		fields.clear();

		// Tabela
		line = 0;
		size = 2;
		// One 9-unit row per VAT rate. Fields use the same x positions 2, 36, 70 and 104 as the
		// item amounts.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += colWidthVatTab[1];
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[2] - colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthVatTab[2] - colWidthVatTab[1]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[3] - colWidthVatTab[2] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthVatTab[3] - colWidthVatTab[2]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[4] - colWidthVatTab[3] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// Dodajemy sekcję z w/w polami
		sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), line + fontSize7,
				IDocumentFormatSection.ESectionType.TableLine));
		// The row section's height is 0 + 9, one 7-point row.
		fields.clear();

		// Stopka z sumami
		size = 2;
		// Footer layout: a full-width rule at y 3, then the totals row 3 units below it.
		line = 3;
		// Linia górna
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0, line), new Point(PAPER_WIDTH, line), 1));
		// The totals row sits at y 6.
		line += 3;
		// Razem
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Razem"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += colWidthVatTab[1];
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[2] - colWidthVatTab[1] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthVatTab[2] - colWidthVatTab[1]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[3] - colWidthVatTab[2] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += (colWidthVatTab[3] - colWidthVatTab[2]);
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, colWidthVatTab[4] - colWidthVatTab[3] - 3,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// Footer height 6 + 9 = 15.
		size = line + fontSize7;
		sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), size,
				IDocumentFormatSection.ESectionType.TableFooter));
		fields.clear();

		// Wartość opakowań
		line = 6;
		// Summary block, starting 6 units down. Each row is a 68-wide right-justified caption at x
		// 0 and a 66-wide right-justified value at 68 + 2 = 70, ending exactly at PAPER_WIDTH.
		size = 0;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.WartOpakowan"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 68,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += 68 + 2;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 66,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// Rabat/zwyżka całości
		line += fontSize7;
		size = 0;
		// Here the caption is a dynamic field too, not a static label, so both the caption text
		// and the amount are supplied by name.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 68,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += 68 + 2;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 66,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// Do zapłaty
		line += fontSize7;
		size = 0;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Do_zaplaty"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, 68,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += 68 + 2;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, 66,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Do zapłaty słownie
		line += fontSizeBold7;
		size = 0;
		// The amount in words spans the full width in the smaller 6-point font. The next row
		// therefore advances by 8 instead of 9.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Forma płatnosci
		line += fontSize6;
		size = 0;
		// Both the payment name and its date are dynamic, so this row has no fixed caption, unlike
		// the payment-form row below.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentName", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 68,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += 68 + 2;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentDate", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 66,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Płatność
		line += fontSize7;
		size = 0;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Forma_platnosci"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 68,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += 68 + 2;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentForm", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 66,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		// Zapłacono
		line += fontSize7;
		size = 0;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Zaplacono"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 68,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		size += 68 + 2;
		// The last row sits at y 59 (rows at 6, 15, 24, 33, 41, 50, 59). The section created next
		// is therefore 59 + 9 = 68 high.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValuePaid", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, 66,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		// Doadjemy sekcję
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), line + fontSize7,
				IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// ///////////////////////////////////// ds_Comment ///////////////////////////////////
		line = 0;
		// The comment is one full-width 6-point row. As a TableLine its 8-unit section can repeat
		// for each comment entry supplied.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Comment", new Point(0, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain6, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		line += fontSize6;

		// Dodajemy sekcję z Komentz
		sections.add(TDocumentFormatFactory.createSection("ds_Comment", fieldsAsTab(fields), line,
				IDocumentFormatSection.ESectionType.TableLine));
		fields.clear();

		// ///////////////////////////////////// Podpisy ///////////////////////////////////
		line += 9;
		// line is not reset after the comment section, so it still holds 8 and the signature block
		// begins at 8 + 9 = 17. Every field in this block is full-width and centred from x 0.
		size = 0;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Sporzadzila"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// The heading is drawn in bold 7 but advances by the bold 8-point height, 10, placing the
		// name at y 27.
		line += fontSizeBold8;

		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic7, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		// 9 for the name plus 20 units of blank space for a handwritten signature puts the dotted
		// line at y 56.
		line += fontSizeItalic7 + 20;
		fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .",
				new Point(size, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		line += fontSize7;

		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Pieczatka_i_podpis_osoby"),
				new Point(size, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7,
				PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		line += fontSize7;

		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.wystawiajacej_dokument"),
				new Point(size, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7,
				PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		// The receiver part repeats the issuer part 6 units lower. Positions run 17, 27, 56, 65,
		// 74 for the issuer, then 89, 99, 128, 137, 146 for the receiver, and the footer row lands
		// at 146 + 9 + 6 = 161.
		line += fontSize7 + 6;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Doument_odebrala"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold7, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		line += fontSizeBold8;

		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic7, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));

		line += fontSizeItalic7 + 20;
		fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .",
				new Point(size, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7, PAPER_WIDTH,
				IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		line += fontSize7;

		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Pieczatka_i_podpis_osoby"),
				new Point(size, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7,
				PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		line += fontSize7;

		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Upowaznionej_do_odbioru"),
				new Point(size, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontPlain7,
				PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		line += fontSize7 + 6;

		// Wydarek
		size = 0;
		// Footer row: print note at x 0..85, pages label at 85..119 (right-justified), total page
		// count at 119..136.
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice.Wydruk_dokumentu_z_programu_PC_POS7"),
				new Point(size, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic6, 85,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		size += 85;
		fields.addLast(TDocumentFormatFactory.createTextStatic(
				Messages.getInstance().getString("TPrintFormatInvoice57mm.Stron"),
				new Point(size, line), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic6, 34,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		size += 34;
		fields.addLast(TDocumentFormatFactory.createPageCount(new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic6, 17,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// Height 161 + 8 = 169, enough for the 6-point italic footer row.
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), line + fontSizeItalic6,
				IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// ////////////////////////////////////// Sekcja dla dodatkowych stron ///////////////////////////////////////
		// ///////////////////////////////////// NotFirstPageHeader ///////////////////////////////////////
		line = 0;
		size = 0;
		// Header for pages after the first: page label at x 102 (width 17) and current page number
		// at 119 (width 17), ending at PAPER_WIDTH. Its height is one 6-point italic row, 8.
		size += 102;
		fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance()
				.getString("TPrintFormatInvoice57mm.Str"), new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic6, 17,
				IDocumentFormatFieldText.EDocFormatTextJustify.Right));

		size += 17;
		fields.addLast(TDocumentFormatFactory.createPageNo(new Point(size, line),
				IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontItalic6, 17,
				IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		// Dodajemy sekcję
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), line + fontSizeItalic6,
				IDocumentFormatSection.ESectionType.NotFirstPageHeader));
		fields.clear();

		// Only this array is kept. The two working lists go out of scope when the constructor
		// ends.
		sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
	}

	/**
	 * Copies the list into a new array by index. The section therefore keeps its fields after the
	 * shared list is cleared, and an empty list yields an empty array.
	 */
	private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
		IDocumentFormatFieldBase[] array = new IDocumentFormatFieldBase[fields.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = fields.get(i);
		}
		return array;
	}

	/**
	 * Builds the layout on the first call, including every Messages lookup in the constructor, and
	 * returns that same object on every later call.
	 */
	public static TPrintFormatInvoice57mm getInstance() {
		if (TPrintFormatInvoice57mm.instance == null) {
			TPrintFormatInvoice57mm.instance = new TPrintFormatInvoice57mm();
		}
		return TPrintFormatInvoice57mm.instance;
	}

	/**
	 * Returns the static copy-names array filled at class initialisation.
	 */
	@Override
	public String[] getCopiesNames() {
		return copies;
	}

	/**
	 * Returns the section array built once in the constructor, in creation order.
	 */
	@Override
	public IDocumentFormatSection[] getSections() {
		return sectionsTab;
	}

	/**
	 * Constant 136, the same value used as x for every right-edge line.
	 */
	@Override
	public int getWidth() {
		return PAPER_WIDTH;
	}

	/**
	 * Always reports false. Layout coordinates are fixed and not stretched to the page.
	 */
	@Override
	public boolean getFitToPageWidth() {
		return false;
	}

	/**
	 * Fixed at 1.
	 */
	@Override
	public int getFormatVersion() {
		return 1;
	}
}
