/*
 * Builds the fixed A4 layout of a card-issue confirmation printout as an ordered array of sections
 * for the document-printing library, which reads it through the IDocumentFormat getters. The
 * constructor works with one shared field list and a running y offset. Fields are appended at
 * positions relative to the current section. createSection then takes the list, with the current y
 * as that section's height, and the list is cleared and y reset. getInstance hands out one lazily
 * created shared instance.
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

class TPrintFormatNewCardPCLConfirmationA4 implements IDocumentFormat {

    /**
     * Total width reported by getWidth; the centered title spans all of it.
     */
    private final static int PAPER_WIDTH = 550;
    /**
     * Width of the boxed content column; with lm = 71 on each side it fills the paper exactly, 71
     * + 408 + 71 = 550.
     */
    private final static int CONTENT_WIDTH = 408;
    /**
     * Holds one copy name, and getCopiesNames returns this same array to every caller.
     */
    private final static String[] copies = { "ORYGINAŁ" };

    /**
     * Stays null until the first getInstance call.
     */
    private static TPrintFormatNewCardPCLConfirmationA4 instance = null;
    /**
     * Filled once in the constructor in print order and returned as-is by getSections.
     */
    private final IDocumentFormatSection[] sectionsTab;

    public TPrintFormatNewCardPCLConfirmationA4() {

	LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
	LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

	Font font = new Font("Tahoma", Font.PLAIN, 7);
	Font fontBold = new Font("Tahoma", Font.BOLD, 7);
	Font fontHeader = new Font("Tahoma", Font.BOLD, 8);

	// Line advance is the font size plus 2, so 7-point text steps 9 and 8-point header text steps
	// 10.
	int fontHigh = font.getSize() + 2;
	int fontBoldHigh = fontBold.getSize() + 2;
	int fontHeaderHigh = fontHeader.getSize() + 2;

	int x = 0;
	int y = 0;
	// Left edge of the content box; most fields are placed at x + lm.
	int lm = 71;

	// SEKCJA INFORMACJI O SKLEPIE
	// Tworzymy nową sekcję
	sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.Basic));
	// kolekcja pól
	fields.clear();
	// Nazwa firmy (bold)
	x = 0;
	// The section added just above took the list as it stood, so fields added from here on belong
	// to the next createSection call, which also takes the running y as that section's height.
	y = 0;
	x += 2;
	// Shop name starts at x = 2, not at lm, with width 408 + 71 - 4 = 475, so it is centered over
	// x 2 to 477 rather than inside the box.
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(x, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBold, CONTENT_WIDTH + lm - 4,
		IDocumentFormatFieldText.EDocFormatTextJustify.Center));
	y += fontBoldHigh;
	// Adres firmy
	x = 0;
	x += 2;
	// Address lines start 2 inside the box at 73 and are 404 wide, ending at 477, 2 short of the
	// right border at 479.
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(x + lm, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, CONTENT_WIDTH - 4,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	y += fontHigh;
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress2", new Point(x + lm, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, CONTENT_WIDTH - 4,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	y += fontHigh;
	fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(x + lm, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, 20,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	// Shifting x by the 20-wide label puts the NIP value at 93; its width 408 - 22 - 2 = 384 ends
	// it at 477 like the address lines.
	x += 20;
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(x + lm, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, CONTENT_WIDTH - x - 2,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	// Extra 2 below the last row; y becomes 9 + 9 + 9 + 11 = 38, the bottom of the box.
	y += fontHigh + 2;
	// obrys
	fields.addLast(TDocumentFormatFactory.createLine(new Point(lm, 0), new Point(lm + CONTENT_WIDTH, 0), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(lm, y), new Point(lm + CONTENT_WIDTH, y), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(lm, 0), new Point(lm, y), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(lm + CONTENT_WIDTH, 0), new Point(lm + CONTENT_WIDTH, y), 1));
	// 5-point gap, making this section 43 high when it is captured.
	y += 5;

	// SEKCJA INFORMACJI O DOKUMENCIE
	// Tworzymy nową sekcję
	sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.Basic));
	// kolekcja pól
	fields.clear();
	x = 0;
	y = 0;
	// Wydruk potwierdzenia
	fields.addLast(TDocumentFormatFactory.createTextStatic("POTWIERDZENIE WYDANIA KARTY", new Point(x, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontHeader, PAPER_WIDTH,
		IDocumentFormatFieldText.EDocFormatTextJustify.Center));
	// Title section ends up 20 high, leaving a blank line after the 10-high header row.
	y += fontHeaderHigh * 2; // odstęp podwójny

	// Nowa sekcja
	sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.Basic));
	// kolekcja pól
	fields.clear();
	x = 0;
	y = 0;
	// Numer karty
	fields.addLast(TDocumentFormatFactory.createTextStatic("Numer karty:", new Point(lm + 0, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, 64,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	// lm - 140 + 204 = 135 = lm + 64, so the value starts right after the 64-wide label, and width
	// 408 - 64 = 344 ends it at the box edge 479.
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CardCode", new Point(lm - 140 + 204, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, CONTENT_WIDTH - 64,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	y += fontHigh;
	// Data wystawienia
	fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(lm + 0, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, 64,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CardCreateDate", new Point(lm - 140 + 204, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, CONTENT_WIDTH - 64,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	y += fontHigh;
	// Card rows give 9 + 9 = 18, plus 5 spacing, a section height of 23.
	y += 5;

	// Sekcja zawierajaca tresc dynamiczna
	// Tworzymy nową sekcję
	sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.Basic));
	// kolekcja pól
	fields.clear();
	x = 0;
	y = 0;

	// Tekst informacyjny
	x += 2;
	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_HeaderText", new Point(x + lm, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, CONTENT_WIDTH - 4,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	// Steps by the bold height though the field uses the plain font; both are 9 here.
	y += fontBoldHigh;

	// Tabela
	// naglowek
	sections.add(TDocumentFormatFactory.createSection("ds_HeaderTabA4", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.TableLine));
	// Each table group is added twice under one name: a TableLine section with the text field,
	// then, after this clear, a TableFooter section with no fields but the same height.
	fields.clear();
	sections.add(TDocumentFormatFactory.createSection("ds_HeaderTabA4", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.TableFooter));
	// Lista pozycji
	x = 0;
	y = 0;
	x += 2;
	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_ContentText", new Point(x + lm, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, CONTENT_WIDTH - 4,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	y += fontBoldHigh;
	// tresc
	sections.add(TDocumentFormatFactory.createSection("ds_ContentTabA4", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.TableLine));
	fields.clear();
	sections.add(TDocumentFormatFactory.createSection("ds_ContentTabA4", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.TableFooter));
	x = 0;
	y = 0;

	// Tekst na dole dokumentu
	x += 2;
	fields.addLast(TDocumentFormatFactory.createTextDynamic("if_FooterText", new Point(x + lm, y),
		IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font, CONTENT_WIDTH - 4,
		IDocumentFormatFieldText.EDocFormatTextJustify.Left));
	y += fontBoldHigh;

	// Tabela
	// stopka
	sections.add(TDocumentFormatFactory.createSection("ds_FooterTabA4", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.TableLine));
	fields.clear();
	sections.add(TDocumentFormatFactory.createSection("ds_FooterTabA4", fieldsAsTab(fields), y,
		IDocumentFormatSection.ESectionType.TableFooter));

	// zamieniamy listę w tablice.
	sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * Copies the list into a new array, so later clear calls do not empty sections already
     * created.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
	return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the layout
     * is built once and shared.
     */
    static TPrintFormatNewCardPCLConfirmationA4 getInstance() {
	if (instance == null) {
	    instance = new TPrintFormatNewCardPCLConfirmationA4();
	}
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

    /**
     * Reports false, so the 550-wide layout is given with fixed coordinates and no request to fit
     * the page width.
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
