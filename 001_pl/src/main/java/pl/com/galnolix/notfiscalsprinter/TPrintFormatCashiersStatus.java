/*
 * Builds a fixed print layout for a cashiers status report and exposes it through IDocumentFormat.
 * The private constructor reuses one field list for every section: it fills the list, copies it
 * into an array, wraps that array in a named section and clears the list before starting the next
 * one. The sections come out in this order: a shop header, a header row and a body row for
 * cashiers 1 and 2, a borderless row for cashier 0, a header row and a body row for cashiers 3 and
 * 4, and a page footer. getInstance builds the layout on its first call and returns that same
 * object afterwards; the getters only return constants or the prebuilt section array.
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
 * Objects of this class can only come from getInstance, because the constructor is private.
 */
final class TPrintFormatCashiersStatus implements IDocumentFormat {

    /**
     * Sections are appended in print order, and sectionsAsTab keeps that order in the final array,
     * so moving a block here moves the section on the printout. Fields keep their insertion order
     * inside each section.
     */
    private TPrintFormatCashiersStatus() {

	// Both lists are scratch space reused for every section. Only the arrays copied out of them
	// are kept.
	LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
	LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

	// The value 42 is both the height of every table section and the y of each row's bottom
	// border, so the borders drawn from y 0 to 42 fill the row exactly.
	final int tabSize = 42;
	// These are the x positions of the left table's vertical borders: the label cell spans 50 to
	// 550 and the value cell spans 550 to 900.
	final int[] tabColumn = {50, 550, 900};
	// These are the right table's borders. Its outer edge at 1950 matches the width returned by
	// getWidth.
	final int[] tabColumn2 = {1100, 1650, 1950};

	// The fonts are created once here and shared by many fields. Header rows use the bold font and
	// body rows use the small font.
	final Font fontItalicSmall = new Font("Arial", Font.ITALIC, 7);
	final Font fontSmall = new Font("Arial", Font.PLAIN, 8);
	final Font fontMedium = new Font("Arial", Font.PLAIN, 9);
	final Font fontBoldMedium = new Font("Arial", Font.BOLD, 9);
	final Font fontLarge = new Font("Arial", Font.PLAIN, 10);

	// ===== General section =====
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"uf_ShopName",
		new Point(0, 0),
		EDocFieldAnchorType.atLeftTop,
		fontMedium,
		1950,
		EDocFormatTextJustify.Left));

	// The address field is 1200 wide and so ends at x 1200, which leaves a 10 unit gap before the
	// "Tel.:" label at 1210.
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"uf_ShopAddress",
		new Point(0, 50),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		1200,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextStatic(
		"Tel.:",
		new Point(1210, 50),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		60,
		EDocFormatTextJustify.Left));

	// The phone field starts at 1280 with width 670, so it ends at 1950, the format width.
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"uf_ShopPhone",
		new Point(1280, 50),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		670,
		EDocFormatTextJustify.Left));

	// This third header row at y 100 is split left to right: label 0 to 60, tax number 70 to 520,
	// account label 530 to 620, account number 630 to 1950.
	fields.addLast(TDocumentFormatFactory.createTextStatic(
		"NIP:",
		new Point(0, 100),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		60,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"uf_ShopNip",
		new Point(70, 100),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		450,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextStatic(
		"Konto:",
		new Point(530, 100),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		90,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"uf_ShopBankAccount",
		new Point(630, 100),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		1320,
		EDocFormatTextJustify.Left));

	// A full-width rule at y 160 separates the shop details from the date printed below it.
	fields.addLast(TDocumentFormatFactory.createLine(
		new Point(0, 160),
		new Point(1950, 160),
		1));

	// The date sits just under the rule, at y 180, toward the right side of the header.
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"date",
		new Point(1700, 180),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		300,
		EDocFormatTextJustify.Left));

	// A height of 240 covers every field placed above, since the lowest one starts at y 180.
	sections.add(TDocumentFormatFactory.createSection("ds_General",
		fieldsAsTab(fields), 240,
		ESectionType.Basic));
	// Clearing is needed before the next section is built; the section already holds its own array
	// from fieldsAsTab, so clearing the list does not empty it.
	fields.clear();

	// ===== Cashiers Table header section =====
	// ===== Left values =====
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], 0), new Point(tabColumn[2], 0), 1));
	// The top and bottom lines and the three verticals at 50, 550 and 900 draw the left table's
	// cell frame. The right vertical starts at y 2, not 0.
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], tabSize), new Point(tabColumn[2], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], 0), new Point(tabColumn[0], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[1], 0), new Point(tabColumn[1], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[2], 2), new Point(tabColumn[2], tabSize), 1));

	// Each cell's text is placed 2 units right of the cell's left border and 7 below the row top.
	// Its width is the cell width minus 5, for example 550 - 50 - 5 = 495 for the label and 900 -
	// 550 - 5 = 345 for the value, so the text stays inside the borders.
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_1",
		new Point(tabColumn[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontBoldMedium,
		tabColumn[1] - tabColumn[0] - 5,
		EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_1",
		new Point(tabColumn[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontBoldMedium,
		tabColumn[2] - tabColumn[1] - 5,
		EDocFormatTextJustify.Center));

	// ===== Right values =====
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0], 0), new Point(tabColumn2[2], 0), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0], tabSize), new Point(tabColumn2[2], tabSize), 1));
	// The right table's left vertical is drawn at 1101, one unit right of its top and bottom
	// lines' start.
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0] + 1, 0), new Point(tabColumn2[0] + 1, tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[1], 0), new Point(tabColumn2[1], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[2], 2), new Point(tabColumn2[2], tabSize), 1));

	// Right cell widths work out to 1650 - 1100 - 5 = 545 and 1950 - 1650 - 5 = 295.
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_2",
		new Point(tabColumn2[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontBoldMedium,
		tabColumn2[1] - tabColumn2[0] - 5,
		EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_2",
		new Point(tabColumn2[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontBoldMedium,
		tabColumn2[2] - tabColumn2[1] - 5,
		EDocFormatTextJustify.Center));

	// Table sections are of type TableLine and are exactly tabSize high, which keeps them
	// consistent with the borders drawn inside them.
	sections.add(TDocumentFormatFactory.createSection("ds_CashiersTables_Hedear",
		fieldsAsTab(fields), tabSize,
		ESectionType.TableLine));
	fields.clear();

	// ===== Cashiers Table section =====
	// ===== Left values =====
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], 0), new Point(tabColumn[2], 0), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], tabSize), new Point(tabColumn[2], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], 0), new Point(tabColumn[0], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[1], 0), new Point(tabColumn[1], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[2], 2), new Point(tabColumn[2], tabSize), 1));

	// The body row uses the same field keys as the header row but changes the look: small font,
	// labels left-justified and values right-justified.
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_1",
		new Point(tabColumn[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn[1] - tabColumn[0] - 5,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_1",
		new Point(tabColumn[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn[2] - tabColumn[1] - 5,
		EDocFormatTextJustify.Right));

	// ===== Right values =====
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0], 0), new Point(tabColumn2[2], 0), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0], tabSize), new Point(tabColumn2[2], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0] + 1, 0), new Point(tabColumn2[0] + 1, tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[1], 0), new Point(tabColumn2[1], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[2], 2), new Point(tabColumn2[2], tabSize), 1));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_2",
		new Point(tabColumn2[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn2[1] - tabColumn2[0] - 5,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_2",
		new Point(tabColumn2[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn2[2] - tabColumn2[1] - 5,
		EDocFormatTextJustify.Right));

	sections.add(TDocumentFormatFactory.createSection("ds_CashiersTables",
		fieldsAsTab(fields), tabSize,
		ESectionType.TableLine));
	fields.clear();

	// ===== Cashiers Table separator section =====
	// ===== Left values =====
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_0",
		new Point(tabColumn[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn[1] - tabColumn[0] - 5,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_0",
		new Point(tabColumn[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn[2] - tabColumn[1] - 5,
		EDocFormatTextJustify.Right));

	sections.add(TDocumentFormatFactory.createSection("ds_CashiersTables_Separator",
		fieldsAsTab(fields), tabSize,
		ESectionType.TableLine));
	fields.clear();

	// ===== Next Cashiers Table header section =====
	// ===== Left values =====
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], 0), new Point(tabColumn[2], 0), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], tabSize), new Point(tabColumn[2], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], 0), new Point(tabColumn[0], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[1], 0), new Point(tabColumn[1], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[2], 2), new Point(tabColumn[2], tabSize), 1));

	// The second table pair uses keys 3 and 4 but repeats the first pair's geometry exactly, so
	// both blocks line up in the same columns.
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_3",
		new Point(tabColumn[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontBoldMedium,
		tabColumn[1] - tabColumn[0] - 5,
		EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_3",
		new Point(tabColumn[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontBoldMedium,
		tabColumn[2] - tabColumn[1] - 5,
		EDocFormatTextJustify.Center));

	// ===== Right values =====
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0], 0), new Point(tabColumn2[2], 0), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0], tabSize), new Point(tabColumn2[2], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0] + 1, 0), new Point(tabColumn2[0] + 1, tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[1], 0), new Point(tabColumn2[1], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[2], 2), new Point(tabColumn2[2], tabSize), 1));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_4",
		new Point(tabColumn2[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontBoldMedium,
		tabColumn2[1] - tabColumn2[0] - 5,
		EDocFormatTextJustify.Center));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_4",
		new Point(tabColumn2[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontBoldMedium,
		tabColumn2[2] - tabColumn2[1] - 5,
		EDocFormatTextJustify.Center));

	sections.add(TDocumentFormatFactory.createSection("ds_CashiersTables_Hedear_B",
		fieldsAsTab(fields), tabSize,
		ESectionType.TableLine));
	fields.clear();

	// ===== Next Cashiers Table section =====
	// ===== Left values =====
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], 0), new Point(tabColumn[2], 0), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], tabSize), new Point(tabColumn[2], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[0], 0), new Point(tabColumn[0], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[1], 0), new Point(tabColumn[1], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn[2], 2), new Point(tabColumn[2], tabSize), 1));

	// As in the first body row, labels are left-justified and values right-justified in the small
	// font.
	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_3",
		new Point(tabColumn[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn[1] - tabColumn[0] - 5,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_3",
		new Point(tabColumn[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn[2] - tabColumn[1] - 5,
		EDocFormatTextJustify.Right));

	// ===== Right values =====
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0], 0), new Point(tabColumn2[2], 0), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0], tabSize), new Point(tabColumn2[2], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[0] + 1, 0), new Point(tabColumn2[0] + 1, tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[1], 0), new Point(tabColumn2[1], tabSize), 1));
	fields.addLast(TDocumentFormatFactory.createLine(new Point(tabColumn2[2], 2), new Point(tabColumn2[2], tabSize), 1));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_label_cashier_4",
		new Point(tabColumn2[0] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn2[1] - tabColumn2[0] - 5,
		EDocFormatTextJustify.Left));

	fields.addLast(TDocumentFormatFactory.createTextDynamic(
		"if_value_cashier_4",
		new Point(tabColumn2[1] + 2, 7),
		EDocFieldAnchorType.atLeftTop,
		fontSmall,
		tabColumn2[2] - tabColumn2[1] - 5,
		EDocFormatTextJustify.Right));

	sections.add(TDocumentFormatFactory.createSection("ds_CashiersTables_B",
		fieldsAsTab(fields), tabSize,
		ESectionType.TableLine));
	fields.clear();

	// ===== General section - footer =====

	// Numer strony     
	fields.addLast(TDocumentFormatFactory.createTextStatic(
		" / ",
		new Point(950, 60),
		EDocFieldAnchorType.atLeftBottom,
		fontLarge,
		40,
		EDocFormatTextJustify.Center));

	// Anchoring at the right bottom makes the number grow leftward from x 950, so it never
	// overlaps the slash.
	fields.addLast(TDocumentFormatFactory.createPageNo(
		new Point(950, 60),
		EDocFieldAnchorType.atRightBottom,
		fontLarge,
		200,
		EDocFormatTextJustify.Right));

	// Its x of 990 is the slash field's start, 950, plus its width, 40.
	fields.addLast(TDocumentFormatFactory.createPageCount(
		new Point(990, 60),
		EDocFieldAnchorType.atLeftBottom,
		fontLarge,
		200,
		EDocFormatTextJustify.Left));

	// The fixed footer text is placed at the left, from x 100, in small italics.
	fields.addLast(TDocumentFormatFactory.createTextStatic(
		"Wydruk dokumentu z programu PC-POS 7",
		new Point(100, 60),
		EDocFieldAnchorType.atLeftBottom,
		fontItalicSmall,
		630,
		EDocFormatTextJustify.Left));

	// The footer reuses the name "ds_General" but has type PageFooter. Its height of 60 equals the
	// y of its bottom-anchored fields.
	sections.add(TDocumentFormatFactory.createSection("ds_General",
		fieldsAsTab(fields), 60,
		ESectionType.PageFooter));
	fields.clear();

	// The final field must be assigned before the constructor ends, so this assignment comes after
	// every section is built.
	sectionsTab = sectionsAsTab(sections);
    }
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Copies the list into a new array of the same size, in list order; an empty list gives a
     * zero-length array. Each section gets its own array this way, independent of later changes to
     * the reused list.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> list) {
	IDocumentFormatFieldBase[] result = new IDocumentFormatFieldBase[list.size()];
	for (int i = 0; i < result.length; i++) {
	    IDocumentFormatFieldBase item = list.get(i);
	    result[i] = item;
	}
	return result;
    }

    /**
     * This works the same way as fieldsAsTab, but for the finished sections.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> list) {
	IDocumentFormatSection[] result = new IDocumentFormatSection[list.size()];
	for (int i = 0; i < result.length; i++) {
	    IDocumentFormatSection item = list.get(i);
	    result[i] = item;
	}
	return result;
    }
    /**
     * One entry means one copy per print, named with a single space.
     */
    private static final String[] copies = {" "};
    private static TPrintFormatCashiersStatus instance = null;

    /**
     * The layout is built on the first call; every later call returns that same object and its
     * prebuilt sections.
     */
    public static TPrintFormatCashiersStatus getInstance() {
	if (instance == null) {
	    instance = new TPrintFormatCashiersStatus();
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
	// The width of 1950 matches the right edge of the full-width header fields and of the right
	// table.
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
