/*
 * Builds a fixed print layout, 136 units wide, for a transport-order slip, and serves it through
 * the IDocumentFormat getters. The private constructor lays out seven sections in print order: a
 * top border, the shop name, the shop address block with its tax number, three alternative centred
 * headings, and label/value rows for date, customer, driver, phone, address and order number.
 * Fields go into one reusable list, which is copied into an array for each section before being
 * cleared. getInstance creates the single instance on its first call, and every getter after that
 * reads only constants or the prebuilt sections array.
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

class TPrintFormatTransportOrder implements IDocumentFormat {

    /**
     * Every x coordinate and field width below uses these units, and most widths derive from this
     * value, e.g. PAPER_WIDTH / 2 = 68 for the two columns of the last section.
     */
    private static final int PAPER_WIDTH = 136;
    /**
     * getCopiesNames returns this array itself, so a change any caller makes to it is seen by
     * every later caller.
     */
    private final static String[] copies = new String[]{"ORYGINAŁ"};
    /**
     * Set by getInstance on its first call; null until then.
     */
    private static TPrintFormatTransportOrder instance = null;
    /**
     * Holds the sections in the order the constructor added them; assigned once, at the end of the
     * constructor.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Each block resets i (x offset) and j (y cursor) to 0, so every section's coordinates start
     * again from 0. The block then adds its fields, creates a section whose height is the final j,
     * and clears the shared list for the next block.
     */
    private TPrintFormatTransportOrder() {
	LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
	LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

	Font fontTahoma7 = new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 7);
	Font boldFontTahoma7 = new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 7);
	Font smallBoldFontTahoma7 = new java.awt.Font("Tahoma", java.awt.Font.BOLD, 7);
	Font bigBoldFontTahoma8 = new java.awt.Font("Tahoma", java.awt.Font.BOLD, 8);
	// Each row height is the font size plus 2: 9 for the size-7 fonts and 10 for the size-8 font.
	int lineHeight1 = fontTahoma7.getSize() + 2;
	int lineHeight2 = boldFontTahoma7.getSize() + 2;
	int lineHeight3 = smallBoldFontTahoma7.getSize() + 2;
	int lineHeight4 = bigBoldFontTahoma8.getSize() + 2;
	int i, j;

	i = j = 0;

	// 0) Top header
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(0, j + lineHeight3 / 2),
			new Point(PAPER_WIDTH, j + lineHeight3 / 2),
			1
		)
	);
	j = j + lineHeight3;
	// The top rule sits at y = 9 / 2 = 4, and j is now 9, so the side lines run from y 4 to 9.
	// That gives the border its upper corners, and 9 is also this section's height.
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(0, lineHeight3 / 2),
			new Point(0, j),
			1
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(PAPER_WIDTH, lineHeight3 / 2),
			new Point(PAPER_WIDTH, j),
			1
		)
	);
	// fieldsAsTab builds a new array before the list is cleared below, so clearing the list does
	// not empty the section already created.
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_General",
			fieldsAsTab(fields),
			j,
			IDocumentFormatSection.ESectionType.Basic
		)
	);
	fields.clear();

	// Shop name is centred from x 2 with width 136 - 4 = 132, leaving 2 units inside each side
	// line.
	i = j = 0;
	// 1) Shop Name
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_ShopName",
			new Point(i + 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			smallBoldFontTahoma7,
			PAPER_WIDTH - 4 - i,
			IDocumentFormatFieldText.EDocFormatTextJustify.Center
		)
	);
	j = j + lineHeight3;
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(0, 0),
			new Point(0, j),
			1
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(PAPER_WIDTH, 0),
			new Point(PAPER_WIDTH, j),
			1
		)
	);
	// This section is typed TableLine, unlike the Basic sections around it; its side lines cover
	// its full height, 0 to 9.
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_ShopName",
			fieldsAsTab(fields),
			j,
			IDocumentFormatSection.ESectionType.TableLine
		)
	);
	fields.clear();

	// Address block: two address rows at y 0 and y 9, then the tax-number row at y 18.
	i = j = 0;
	// 2) Address of shop
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_ShopAddress",
			new Point(i + 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH - 4 - i,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	j = j + lineHeight1;
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_ShopAddress2",
			new Point(i + 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH - 4 - i,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	j = j + lineHeight1;
	i = 0;
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"NIP:",
			new Point(i + 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			20,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	// The NIP label has a fixed width of 20. The value starts 2 units after it, at x 22, with
	// width 136 - 22 - 2 = 112, so it ends 2 units before the right edge.
	i = i + 20 + 2;
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_ShopNip",
			new Point(i, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH - i - 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	// The extra 2 makes j = 29, and the side lines and bottom rule end there, below the NIP text
	// row.
	j = j + lineHeight1 + 2;
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(0, 0),
			new Point(0, j),
			1
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(PAPER_WIDTH, 0),
			new Point(PAPER_WIDTH, j),
			1
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(0, j),
			new Point(PAPER_WIDTH, j),
			1
		)
	);
	// A section height of 34 leaves a 5-unit gap below the bottom rule.
	j += 5;
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_General",
			fieldsAsTab(fields),
			j,
			IDocumentFormatSection.ESectionType.Basic
		)
	);
	fields.clear();

	// Sections 3 to 5 each hold one heading, centred across the full width at y 0, with height 2 ×
	// 10 = 20. They differ only in section name and text.
	i = j = 0;
	// 3) Header of Transport Order
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"ZLECENIE TRANSPORTU",
			new Point(i + 0, j + 0),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			bigBoldFontTahoma8,
			PAPER_WIDTH - i,
			IDocumentFormatFieldText.EDocFormatTextJustify.Center
		)
	);
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_HeaderTransport",
			fieldsAsTab(fields),
			j + (lineHeight4) * 2,
			IDocumentFormatSection.ESectionType.Basic
		)
	);
	fields.clear();

	i = j = 0;
	// 4) Header of Customer Order
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"ODBIÓR WŁASNY",
			new Point(i + 0, j + 0),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			bigBoldFontTahoma8,
			PAPER_WIDTH - i,
			IDocumentFormatFieldText.EDocFormatTextJustify.Center
		)
	);
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_HeaderCustomer",
			fieldsAsTab(fields),
			j + (lineHeight4) * 2,
			IDocumentFormatSection.ESectionType.Basic
		)
	);
	fields.clear();

	i = j = 0;
	// 5) Header of Update Order
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"NASTĄPIŁY ZMIANY",
			new Point(i + 0, j + 0),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			bigBoldFontTahoma8,
			PAPER_WIDTH - i,
			IDocumentFormatFieldText.EDocFormatTextJustify.Center
		)
	);
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_HeaderIsUpdate",
			fieldsAsTab(fields),
			j + (lineHeight4) * 2,
			IDocumentFormatSection.ESectionType.Basic
		)
	);
	fields.clear();

	// Data block: static labels fill the left half (x 0, width 68), and dynamic values sit
	// right-justified in the right half (x 68, width 68). j advances 9 per row.
	i = j = 0;
	// 6) Data Order
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"Data wystawienia:",
			new Point(i + 0, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_DocDate",
			new Point(i + PAPER_WIDTH / 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Right
		)
	);
	j += lineHeight1;
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"Nazwa klienta:",
			new Point(i + 0, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_CustomerName",
			new Point(i + PAPER_WIDTH / 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Right
		)
	);
	j += lineHeight1;
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"Nazwa kierowcy:",
			new Point(i + 0, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_DriverName",
			new Point(i + PAPER_WIDTH / 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Right
		)
	);
	j += lineHeight1;
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"Numer telefonu:",
			new Point(i + 0, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_CustomerPhone",
			new Point(i + PAPER_WIDTH / 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Right
		)
	);
	j += lineHeight1;
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"Adres:",
			new Point(i + 0, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_CustomerAddressLine1",
			new Point(i + PAPER_WIDTH / 2, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2,
			IDocumentFormatFieldText.EDocFormatTextJustify.Right
		)
	);
	j += lineHeight1;
	// The second address line spans the whole row. Its width is the literal 136, which equals
	// PAPER_WIDTH here but is not derived from it.
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_CustomerAddressLine2",
			new Point(i + 0, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			136,
			IDocumentFormatFieldText.EDocFormatTextJustify.Right
		)
	);
	j += lineHeight1;
	// The last row splits at 70%. Integer division gives a label width of 136 × 7 / 10 = 95, and
	// the value starts at x 95 with width 136 / 2 × 6 / 10 = 40, ending at 135.
	fields.addLast(
		TDocumentFormatFactory.createTextStatic(
			"Zamówienie kuchenne:",
			new Point(i + 0, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH * 7 / 10,
			IDocumentFormatFieldText.EDocFormatTextJustify.Left
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_OrderNumber",
			new Point(i + PAPER_WIDTH * 7 / 10, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH / 2 * 6 / 10,
			IDocumentFormatFieldText.EDocFormatTextJustify.Right
		)
	);
	j += lineHeight1;
	// The section height is the bottom of the last row, 63, so the last row's text lies within
	// the section height.
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_General",
			fieldsAsTab(fields),
			j,
			IDocumentFormatSection.ESectionType.Basic
		)
	);
	fields.clear();

	// The array is sized exactly and keeps the add order of the seven sections; the name
	// ds_General appears three times among them.
	sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);

    }

    /**
     * Copies the list's current contents into a new array, so the caller can clear the list
     * afterwards without affecting the result.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
	return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
    }

    /**
     * Builds the layout on the first call only; later calls return that same object and so the
     * same sections array.
     */
    static TPrintFormatTransportOrder getInstance() {
	if (instance == null) {
	    instance = new TPrintFormatTransportOrder();
	}
	return instance;
    }

    @Override
    public String[] getCopiesNames() {
	return copies;
    }

    /**
     * Returns the array built in the constructor itself, not a copy.
     */
    @Override
    public IDocumentFormatSection[] getSections() {
	return sectionsTab;
    }

    @Override
    public int getWidth() {
	return PAPER_WIDTH;
    }

    /**
     * Always false for this layout; the 200-wide TPrintFormatTransportOrder80mm returns true.
     */
    @Override
    public boolean getFitToPageWidth() {
	return false;
    }

    @Override
    public int getFormatVersion() {
	return 1;
    }

}
