/*
 * Builds a fixed print layout, 200 units wide, for a transport-order slip. It has the same seven
 * sections, field names and texts as the 136-wide TPrintFormatTransportOrder, with widths
 * recomputed from PAPER_WIDTH. The private constructor fills one shared field list block by block,
 * copies it into each section and clears it, then stores the sections array returned by
 * getSections. getInstance creates the single instance on first use. The other getters return
 * constants, and this layout reports true for fitting to page width.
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

class TPrintFormatTransportOrder80mm implements IDocumentFormat {

    /**
     * All x positions and widths below use these units; the column split PAPER_WIDTH / 2 = 100 and
     * the 70% split both come from this value.
     */
    private static final int PAPER_WIDTH = 200;
    /**
     * getCopiesNames hands out this array itself, so a caller's change to it is seen by every
     * later caller.
     */
    private final static String[] copies = new String[]{"ORYGINAŁ"};
    /**
     * Stays null until getInstance first runs.
     */
    private static TPrintFormatTransportOrder80mm instance = null;
    /**
     * Assigned once, at the end of the constructor, with the sections in the order they were
     * added.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Every block starts with i = j = 0, so field positions are local to that block's section. The
     * block's final j becomes the section height, and the shared list is cleared before the next
     * block begins.
     */
    private TPrintFormatTransportOrder80mm() {
	LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
	LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

	Font fontTahoma7 = new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 7);
	Font smallBoldFontTahoma7 = new java.awt.Font("Tahoma", java.awt.Font.BOLD, 7);
	Font bigBoldFontTahoma8 = new java.awt.Font("Tahoma", java.awt.Font.BOLD, 8);
	// Row height is the font size plus 2: 9 for both size-7 fonts and 10 for the size-8 bold font.
	int lineHeight1 = fontTahoma7.getSize() + 2;
	int lineHeight3 = smallBoldFontTahoma7.getSize() + 2;
	int lineHeight4 = bigBoldFontTahoma8.getSize() + 2;
	int i, j;

	i = j = 0;

	// 0) Top header
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(i, j + lineHeight3 / 2),
			new Point(PAPER_WIDTH, j + lineHeight3 / 2),
			1
		)
	);
	j = j + lineHeight3;
	// The rule is drawn at y = 9 / 2 = 4, and j has just reached 9, so each side line runs from y
	// 4 to y 9. The section is 9 high.
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(i, lineHeight3 / 2),
			new Point(i, j),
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
	// fieldsAsTab copies the list into a new array first, so the clear that follows leaves this
	// section's fields intact.
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_General",
			fieldsAsTab(fields),
			j,
			IDocumentFormatSection.ESectionType.Basic
		)
	);
	fields.clear();

	// Shop name is centred over x 2 to 198 (width 200 - 4 = 196), 2 units inside each side line.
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
	// j - lineHeight3 is 0 here, so both side lines cover the full 9-unit height of this TableLine
	// section.
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(i + 0, j - lineHeight3),
			new Point(i + 0, j),
			1
		)
	);
	fields.addLast(
		TDocumentFormatFactory.createLine(
			new Point(PAPER_WIDTH, j - lineHeight3),
			new Point(PAPER_WIDTH, j),
			1
		)
	);
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_ShopName",
			fieldsAsTab(fields),
			j,
			IDocumentFormatSection.ESectionType.TableLine
		)
	);
	fields.clear();

	// Address rows sit at y 0 and y 9; the tax-number row follows at y 18.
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
	// The NIP label is 20 wide. The value starts at x 22 and is 200 - 22 - 2 = 176 wide, stopping
	// 2 units short of the right edge.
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
	// The extra 2 places the bottom rule and the ends of the side lines at y 29, clear of the NIP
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
	// The section height becomes 34, leaving 5 units of space below the bottom rule.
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

	// Sections 3 to 5 each hold a single centred heading spanning all 200 units. Their height is 2
	// × 10 = 20, two rows of the heading font; only the section name and text differ.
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

	// Labels go in the left half (x 0, width 100) and right-justified values in the right half (x
	// 100, width 100); each row moves j down by 9.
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
	// The second address line spans the full PAPER_WIDTH of 200, right-justified from x 0.
	fields.addLast(
		TDocumentFormatFactory.createTextDynamic(
			"uf_CustomerAddressLine2",
			new Point(i + 0, j),
			IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
			fontTahoma7,
			PAPER_WIDTH,
			IDocumentFormatFieldText.EDocFormatTextJustify.Right
		)
	);
	j += lineHeight1;
	// The order row splits at 70%: the label is 200 × 7 / 10 = 140 wide, and the value starts at x
	// 140 with width 200 / 2 × 6 / 10 = 60, ending exactly at 200.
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
	// The section height is 63, the bottom of the last row.
	j += lineHeight1;
	sections.add(
		TDocumentFormatFactory.createSection(
			"ds_General",
			fieldsAsTab(fields),
			j,
			IDocumentFormatSection.ESectionType.Basic
		)
	);
	fields.clear();

	// The array is sized exactly. It holds seven sections in add order, three of them named
	// ds_General.
	sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);

    }

    /**
     * Returns a new array of the list's current contents, which the caller may then clear.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
	return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
    }

    /**
     * Creates the layout on the first call only; every later call returns the same object and
     * sections array.
     */
    static TPrintFormatTransportOrder80mm getInstance() {
	if (instance == null) {
	    instance = new TPrintFormatTransportOrder80mm();
	}
	return instance;
    }

    @Override
    public String[] getCopiesNames() {
	return copies;
    }

    /**
     * Returns the constructor-built array itself rather than a copy.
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
     * Always true here, whereas the 136-wide TPrintFormatTransportOrder returns false.
     */
    @Override
    public boolean getFitToPageWidth() {
	return true;
    }

    @Override
    public int getFormatVersion() {
	return 1;
    }

}
