/*
 * Builds the fixed page layout for a receipt refund protocol and gives it to the document printing
 * engine through the IDocumentFormat getters. The private constructor appends sections in print
 * order: shop data, the registry number row, a rule, the document header with shop and contractor
 * tables, a header section typed NotFirstPageHeader, two product tables with header, row and
 * footer sections, a VAT table, a totals and signature block, and a page footer. Each section is
 * built by filling one shared field list, copying it into an array for createSection, and clearing
 * the list before the next block. getInstance runs the constructor once and returns the same
 * object afterwards, so the getters only read layout data fixed at construction. Every x position
 * is measured against the 1950-unit width that getWidth reports.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.templates.TShopInfoFormat;

/**
 * <p>Description: Wydruk protokołu o dokonaniu zwrotu wcześniej wykupionych towarów</p>
 */

final class TPrintFormatReceiptRefund implements IDocumentFormat {

  // -------------------------------------------------------------------------
  private final static String[] copies = {
    " ",
  };

  // -------------------------------------------------------------------------
  private final IDocumentFormatSection[] sectionsTab;
  /**
   * Passed to both getShopAndContractorTablesFields and getShopAndContractorTablesSize in the
   * constructor. The two calls must see the same value, or the header section's height would not
   * match the arrangement of the tables it holds.
   */
  private static boolean horizontalTable = false;

  /**
   * Null until the first getInstance call, which stores the built format here; later calls return
   * this object.
   */
  private static TPrintFormatReceiptRefund instance = null;

  // -------------------------------------------------------------------------
  private TPrintFormatReceiptRefund() {
    // Sections are appended in the order they should print. At the end of the constructor the list
    // is copied into sectionsTab, which getSections returns.
    LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
    // One working list is reused for every section. Each block adds its fields, passes an array
    // copy to createSection, then clears the list. A missing clear would carry one block's fields
    // into the next section as well.
    LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();
    // The fonts are built once here and shared by every field below. Each name gives the style and
    // the point size.
    Font italic7 = new Font("Arial", Font.ITALIC, 7);
    Font plain8  = new Font("Arial", Font.PLAIN,  8);
    Font plain9  = new Font("Arial", Font.PLAIN,  9);
    Font bold9   = new Font("Arial", Font.BOLD,   9);
    Font italic9 = new Font("Arial", Font.ITALIC, 9);
    Font plain10 = new Font("Arial", Font.PLAIN,  10);
    Font bold10 = new Font("Arial", Font.BOLD,  10);
    Font italic11 = new Font("Arial", Font.ITALIC,  11);
    Font plain12 = new Font("Arial", Font.PLAIN,  12);
    Font italic12 = new Font("Arial", Font.ITALIC,  12);
    Font plain14 = new Font("Arial", Font.PLAIN, 14);

    // DANE SKLEPU ----------------------------------------------------------------------------
    IDocumentFormatFieldBase[] fields_General = TShopInfoFormat.getFields(0);
    // Copies the shop data fields that TShopInfoFormat builds for argument 0 into the working
    // list, keeping their order.
    for ( int i = 0; i < fields_General.length; i++ ) {
      fields.addLast(fields_General[i]);
    }
    // The shop data section is 120 high. Later sections are also named ds_General; only their
    // contents and heights differ.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 120, IDocumentFormatSection.ESectionType.Basic));
    fields.clear();

    // WYDRUKNUMERBDO ---------------------------------------------------------------------------
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(			
					"Numer rejestrowy BDO:",
					new Point(0,0),
					EDocFieldAnchorType.atLeftTop,
          plain8,
          300,
					EDocFormatTextJustify.Left
          ));
    // The value starts at 310, which is 10 past the end of the 300-wide static label at 0. Its
    // width of 1640 makes it end at 1950, the page width.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(			
					"uf_bdo",
					new Point(310,0),
					EDocFieldAnchorType.atLeftTop,
          plain8,
          1640,
					EDocFormatTextJustify.Left
          ));
    // This registry number row gets its own 40-high section named ds_Bdo, separate from the
    // ds_General sections around it.
    sections.add(TDocumentFormatFactory.createSection("ds_Bdo", fieldsAsTab(fields), 40, IDocumentFormatSection.ESectionType.Basic));
    fields.clear();

    // LINIA ----------------------------------------------------------------------------------
    fields.addLast(
        TDocumentFormatFactory.createLine(
            new Point(0, 5),
            new Point(1950, 5), 1));
    // A 40-high section that holds only a horizontal rule at y 5, running across the whole width
    // from 0 to 1950.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 40, IDocumentFormatSection.ESectionType.Basic));
    fields.clear();

    // NUMER DOKUMENTU ------------------------------------------------------------------------
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
			Messages.getInstance().getString("TPrintFormatReceiptRefund.Protokol_korekty_paragonu"),
					new Point(940, 0),
					EDocFieldAnchorType.atRightTop,
					plain14, 940, EDocFormatTextJustify.Right));
    // The title above is anchored at its right top corner at x 940 and right-justified within 940
    // units, so its text ends at 940. The document number starts 10 further right at 950 and is
    // 700 wide, ending at 1650.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocNumber",
					new Point(950, 0),
					EDocFieldAnchorType.atLeftTop,
					plain14,
          700,
					EDocFormatTextJustify.Left
					));
    // The copy name field starts at 1660 and is 290 wide, so it ends at 1950. Right justification
    // keeps it flush with the page edge, on the same y 0 line as the title and number.
    fields.addLast(
			TDocumentFormatFactory.createCopyName(
					new Point(1660, 0),
					EDocFieldAnchorType.atLeftTop,
					plain14, 290, EDocFormatTextJustify.Right
          ));

    // PODSTAWINFORMACJAODOKUMENCIE ----------------------------------------------------------
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Data_wystawienia"),
					new Point(0,90),
					EDocFieldAnchorType.atLeftTop,
          plain12,
          430,
					EDocFormatTextJustify.Left
					));
    // The header data forms two label and value columns. On the left, labels sit at x 0 (430 wide)
    // and values at 440. On the right, labels sit at 980 and values at 1380 (560 wide). Rows step
    // 60 apart at y 90, 150 and 210, all values in italic 12.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocDate",
					new Point(440, 90),
					EDocFieldAnchorType.atLeftTop,
					italic12,
  				530,
					EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Numer_kasy"),
					new Point(980,90),
					EDocFieldAnchorType.atLeftTop,
          plain12,
          250,
					EDocFormatTextJustify.Left
					));
    // The cash register value sits in the right value column at 1380, on the same y 90 row as the
    // issue date on the left.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocPosName",
					new Point(1380, 90),
					EDocFieldAnchorType.atLeftTop,
					italic12,
  				560,
					EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Numer_systemowy"),
					new Point(980,150),
					EDocFieldAnchorType.atLeftTop,
          plain12,
          400,
					EDocFormatTextJustify.Left
					));	
    // This value is the base receipt's system number, shown in the right column on the y 150 row.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_BaseReceiptDocNumber",
					new Point(1380, 150),
					EDocFieldAnchorType.atLeftTop,
					italic12,
  				560,
					EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.Numer_paragonu"),
					new Point(980,210),
					EDocFieldAnchorType.atLeftTop,
          plain12,
          450,
					EDocFormatTextJustify.Left
					));
    // This value is the base receipt's fiscal number, on the y 210 row. Only the right column has
    // a third row.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_BaseReceiptFiscalNumber",
					new Point(1380, 210),
					EDocFieldAnchorType.atLeftTop,
					italic12,
  				560,
					EDocFormatTextJustify.Left
					));
    // The sale date label and value go back to the left column geometry (0 and 440) and pair with
    // the system number row at y 150.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.Data_sprzedazy"),
					new Point(0,150),
					EDocFieldAnchorType.atLeftTop,
          plain12,
          430,
					EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocDateOfSale",
					new Point(440,150),
					EDocFieldAnchorType.atLeftTop,
          italic12,
  				530,
					EDocFormatTextJustify.Left
					));
    // The shop and contractor tables are placed from y 280, below the last label and value row at
    // 210. horizontalTable picks their arrangement, and the remaining arguments are passed as they
    // stand.
    IDocumentFormatFieldBase[] fields_ShopAndContractorTables = TShopInfoFormat.getShopAndContractorTablesFields(280, horizontalTable, true,false,null,null);
    for ( int i = 0; i < fields_ShopAndContractorTables.length; i++ ) {
      fields.addLast(fields_ShopAndContractorTables[i]);
    }
    // The header section's height is 350 plus the size that TShopInfoFormat reports for the same
    // horizontalTable value. This way the section grows with whatever the tables placed at 280
    // need.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 350+TShopInfoFormat.getShopAndContractorTablesSize(horizontalTable), IDocumentFormatSection.ESectionType.Basic));
    fields.clear();
    
    // This section holds only the document number, in italic 9. It is anchored at its right top
    // corner at 1950 and right-justified over 450, so the number sits against the top right page
    // edge. It goes into a 70-high section typed NotFirstPageHeader.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocNumber",
					new Point(1950, 0),
					EDocFieldAnchorType.atRightTop,
          italic9,
          450,
					EDocFormatTextJustify.Right
					));

    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 70, IDocumentFormatSection.ESectionType.NotFirstPageHeader));
    fields.clear();

    // NAGŁÓWEK -------------------------------------------------------------------------------
    int[] productTable_Columns = new int[] {90,310,870,950,1110,1300,1495,1560,1760,1950};

    // productTable_Columns lists the x of each column's right border, ending at 1950, so the first
    // column runs from 0 to 90 and column i from productTable_Columns[i-1] to
    // productTable_Columns[i]. The heading text above the table sits at y 0 and the boxed header
    // starts at y 50.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.Zwracane_towary"),
					new Point(0,0),
					EDocFieldAnchorType.atLeftTop,
          italic9,
          950,
					EDocFormatTextJustify.Left
					));
    // The box starts at x 0 and y 50, where the column borders below also start. Those borders run
    // to y 160, which is 110 further down, the same value passed here as the fourth argument.
    fields.addLast(
			TDocumentFormatFactory.createBox(
					0, 50, 1950, 110, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
    // Each vertical border runs from y 50 to 160 at one column edge taken from
    // productTable_Columns. Because of this, changing a column value moves the border, the heading
    // offsets and the widths together.
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[0], 50),
					new Point(productTable_Columns[0], 160),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[1], 50),
					new Point(productTable_Columns[1], 160),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[2], 50),
					new Point(productTable_Columns[2], 160),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[3], 50),
					new Point(productTable_Columns[3], 160),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[4], 50),
					new Point(productTable_Columns[4], 160),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[5], 50),
					new Point(productTable_Columns[5], 160),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[6], 50),
					new Point(productTable_Columns[6], 160),1));
    // The border at 1560 starts at y 110 rather than 50, so it splits only the lower half of the
    // tax area. The heading from key TPrintFormatInvoice.Podatek sits above it and spans 1495 to
    // 1760. Below, the percent sign and the amount key each get their own cell.
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[7], 110),
					new Point(productTable_Columns[7], 160),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[8], 50),
					new Point(productTable_Columns[8], 160),1));
    // Heading text starts 5 past the column's left border and is 10 narrower than the column,
    // which leaves 5 on each side. For the first column that gives x 5 and width 90 - 10 = 80.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.LP"),
					new Point(5, 90),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[0]-10,EDocFormatTextJustify.Center
					));
    // Same rule for the second column: x = 90 + 5 = 95, width = 310 - 90 - 10 = 210.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.PKWIU"),
					new Point(productTable_Columns[0]+5, 90),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[1]-productTable_Columns[0]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Towar"),
					new Point(productTable_Columns[1]+5, 90),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[2]-productTable_Columns[1]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.JM"),
					new Point(productTable_Columns[2]+5, 90),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[3]-productTable_Columns[2]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Ilosc"),
					new Point(productTable_Columns[3]+5, 90),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[4]-productTable_Columns[3]-10,EDocFormatTextJustify.Center
					));
    // Two-word headings put their upper word at y 70 and the lower word at y 110. One-line
    // headings sit at y 90, between the two.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Cena"),
					new Point(productTable_Columns[4]+5, 70),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[5]-productTable_Columns[4]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Brutto"),
					new Point(productTable_Columns[4]+5, 110),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[5]-productTable_Columns[4]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"),
					new Point(productTable_Columns[5]+5, 70 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[6]-productTable_Columns[5]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Netto"),
					new Point(productTable_Columns[5]+5, 110),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[6]-productTable_Columns[5]-10,EDocFormatTextJustify.Center
					));
    // This heading spans two columns. It starts at 1495 + 5 = 1500 with width 1760 - 1495 - 10 =
    // 255, so it sits centred over both the percent cell and the amount cell under it.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Podatek"),
					new Point(productTable_Columns[6]+5, 65 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[8]-productTable_Columns[6]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					"%",
					new Point(productTable_Columns[6]+5, 110 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[7]-productTable_Columns[6]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Kwota"),
					new Point(productTable_Columns[7]+5, 110 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[8]-productTable_Columns[7]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"),
					new Point(productTable_Columns[8]+5, 70 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[9]-productTable_Columns[8]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Brutto"),
					new Point(productTable_Columns[8]+5, 110 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[9]-productTable_Columns[8]-10,EDocFormatTextJustify.Center
					));
 
    // The header, row and footer sections of this table all use the name ds_ProductTable, with the
    // types TableHeader, TableLine and TableFooter. The header section is 170 high, a little more
    // than the 160 its borders reach.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 170, IDocumentFormatSection.ESectionType.TableHeader));
    fields.clear();

    // WIERSZ TABELI ---------------------------------------------------------------------------
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LineLp",
					new Point(5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[0]-10,EDocFormatTextJustify.Right
					));
    // Row cells use the same +5 offset and -10 width as the headings, but in plain 8. The product
    // text columns (PKWiU, name, unit) are left-justified, while the ordinal and every numeric
    // column are right-justified.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LinePkwiu",
					new Point(productTable_Columns[0]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[1]-productTable_Columns[0]-10,EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LineProductName",
					new Point(productTable_Columns[1]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[2]-productTable_Columns[1]-10,EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LineUnitName",
					new Point(productTable_Columns[2]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[3]-productTable_Columns[2]-10,EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LineQuantity",
					new Point(productTable_Columns[3]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[4]-productTable_Columns[3]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LinePriceBrt",
					new Point(productTable_Columns[4]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[5]-productTable_Columns[4]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LineAmountNet",
					new Point(productTable_Columns[5]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[6]-productTable_Columns[5]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LineVatRate",
					new Point(productTable_Columns[6]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[7]-productTable_Columns[6]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LineAmountVat",
					new Point(productTable_Columns[7]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[8]-productTable_Columns[7]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_LineAmountBrt",
					new Point(productTable_Columns[8]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[9]-productTable_Columns[8]-10,EDocFormatTextJustify.Right
					));
    // Each row section is 42 high and holds only dynamic fields at y 0.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 42, IDocumentFormatSection.ESectionType.TableLine));
    fields.clear();

    // PODSUMOWANIE TABELI
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0,1), new Point(1950,1), 1));
    // The footer starts with a full-width rule at y 1. The label starts at 310 + 1 = 311 and is
    // 950 - 310 - 5 = 635 wide, right-justified, so its text ends at 946, just left of the
    // quantity column.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Razem"),
					new Point(productTable_Columns[1]+1,5),
					EDocFieldAnchorType.atLeftTop,
          plain8, productTable_Columns[3]-productTable_Columns[1]-5,EDocFormatTextJustify.Right
					));
    // Totals use a tighter margin than the row cells: x is the left border + 1 and the width is
    // the column width - 5. For net that gives x 1301 and width 1495 - 1300 - 5 = 190. Only the
    // net, tax and gross columns get totals.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_SumLinesNet",
					new Point(productTable_Columns[5]+1,5),
					EDocFieldAnchorType.atLeftTop,
          plain8,productTable_Columns[6]-productTable_Columns[5]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_SumLinesVat",
					new Point(productTable_Columns[7]+1,5),
					EDocFieldAnchorType.atLeftTop,
          plain8,productTable_Columns[8]-productTable_Columns[7]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_SumLinesBrt",
					new Point(productTable_Columns[8]+1,5),
					EDocFieldAnchorType.atLeftTop,
          plain8,productTable_Columns[9]-productTable_Columns[8]-5,EDocFormatTextJustify.Right
					));
    // The table footer section is 100 high.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 100, IDocumentFormatSection.ESectionType.TableFooter));
    fields.clear();

    // ---------------------------------------------------------------------------------------------------------------------------------
    int ty=0;
    // The second product table repeats the first table's header but measures every y from ty.
    // Changing ty therefore moves the whole header block at once.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.Nowe_towary"),
					new Point(0,ty),
					EDocFieldAnchorType.atLeftTop,
          italic9,
          950,
					EDocFormatTextJustify.Left
					));

    // With ty at 50, the positions below work out to the first table's values: box and borders
    // from 50, single-line headings at ty + 40 = 90, upper words at ty + 20 = 70 and lower words
    // at ty + 60 = 110.
    ty+=50;
    // Here ty + 60 is 110, the same fourth argument the first table's box uses, while the borders
    // below run from ty to ty + 110 = 160.
    fields.addLast(
			TDocumentFormatFactory.createBox(
					0, ty, 1950, ty+60, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[0], ty),
					new Point(productTable_Columns[0], ty+110),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[1], ty),
					new Point(productTable_Columns[1], ty+110),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[2], ty),
					new Point(productTable_Columns[2], ty+110),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[3], ty),
					new Point(productTable_Columns[3], ty+110),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[4], ty),
					new Point(productTable_Columns[4], ty+110),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[5], ty),
					new Point(productTable_Columns[5], ty+110),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[6], ty),
					new Point(productTable_Columns[6], ty+110),1));
    // As in the first table, the 1560 border starts at ty + 60 = 110, so only the lower half of
    // the tax area is split.
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[7], ty+60),
					new Point(productTable_Columns[7], ty+110),1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(productTable_Columns[8], ty),
					new Point(productTable_Columns[8], ty+110),1));

    // The column headings use the same +5 and -10 rule as the first table, with y given relative
    // to ty.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.LP"),
					new Point(5, ty+40),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[0]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.PKWIU"),
					new Point(productTable_Columns[0]+5, ty+40),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[1]-productTable_Columns[0]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Towar"),
					new Point(productTable_Columns[1]+5, ty+40),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[2]-productTable_Columns[1]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.JM"),
					new Point(productTable_Columns[2]+5, ty+40),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[3]-productTable_Columns[2]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Ilosc"),
					new Point(productTable_Columns[3]+5, ty+40),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[4]-productTable_Columns[3]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Cena"),
					new Point(productTable_Columns[4]+5, ty+20),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[5]-productTable_Columns[4]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Brutto"),
					new Point(productTable_Columns[4]+5, ty+60),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[5]-productTable_Columns[4]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"),
					new Point(productTable_Columns[5]+5, ty+20 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[6]-productTable_Columns[5]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Netto"),
					new Point(productTable_Columns[5]+5, ty+60),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[6]-productTable_Columns[5]-10,EDocFormatTextJustify.Center
					));
    // The tax heading sits at ty + 15 = 65, matching the y 65 used for the same heading in the
    // first table.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Podatek"),
					new Point(productTable_Columns[6]+5, ty+15 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[8]-productTable_Columns[6]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					"%",
					new Point(productTable_Columns[6]+5, ty+60 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[7]-productTable_Columns[6]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Kwota"),
					new Point(productTable_Columns[7]+5, ty+60 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[8]-productTable_Columns[7]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"),
					new Point(productTable_Columns[8]+5, ty+20 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[9]-productTable_Columns[8]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Brutto"),
					new Point(productTable_Columns[8]+5, ty+60 ),
					EDocFieldAnchorType.atLeftTop,
					plain9,productTable_Columns[9]-productTable_Columns[8]-10,EDocFormatTextJustify.Center
					));

    // This table's three sections use the name ds_ProductTable2. Its row fields use if2_ keys and
    // its totals use uf2_ keys, so none of them share a key with the first table.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2", fieldsAsTab(fields), 170, IDocumentFormatSection.ESectionType.TableHeader));
    fields.clear();

    // WIERSZ TABELI ---------------------------------------------------------------------------
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LineLp",
					new Point(5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[0]-10,EDocFormatTextJustify.Right
					));
    // The row geometry repeats the first table's: left border + 5, width - 10, in plain 8, with
    // the same justification for each column.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LinePkwiu",
					new Point(productTable_Columns[0]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[1]-productTable_Columns[0]-10,EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LineProductName",
					new Point(productTable_Columns[1]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[2]-productTable_Columns[1]-10,EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LineUnitName",
					new Point(productTable_Columns[2]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[3]-productTable_Columns[2]-10,EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LineQuantity",
					new Point(productTable_Columns[3]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[4]-productTable_Columns[3]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LinePriceBrt",
					new Point(productTable_Columns[4]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[5]-productTable_Columns[4]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LineAmountNet",
					new Point(productTable_Columns[5]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[6]-productTable_Columns[5]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LineVatRate",
					new Point(productTable_Columns[6]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[7]-productTable_Columns[6]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LineAmountVat",
					new Point(productTable_Columns[7]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[8]-productTable_Columns[7]-10,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if2_LineAmountBrt",
					new Point(productTable_Columns[8]+5, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,productTable_Columns[9]-productTable_Columns[8]-10,EDocFormatTextJustify.Right
					));
    // The row section is 42 high, the same as the first table's row.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2", fieldsAsTab(fields), 42, IDocumentFormatSection.ESectionType.TableLine));
    fields.clear();

    // PODSUMOWANIE TABELI
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0,1), new Point(1950,1), 1));
    // As in the first table's footer, a full-width rule sits at y 1. The label, 635 wide and
    // right-justified from 311, ends just before the quantity column.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Razem"),
					new Point(productTable_Columns[1]+1,5),
					EDocFieldAnchorType.atLeftTop,
          plain8, productTable_Columns[3]-productTable_Columns[1]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf2_SumLinesNet",
					new Point(productTable_Columns[5]+1,5),
					EDocFieldAnchorType.atLeftTop,
          plain8,productTable_Columns[6]-productTable_Columns[5]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf2_SumLinesVat",
					new Point(productTable_Columns[7]+1,5),
					EDocFieldAnchorType.atLeftTop,
          plain8,productTable_Columns[8]-productTable_Columns[7]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf2_SumLinesBrt",
					new Point(productTable_Columns[8]+1,5),
					EDocFieldAnchorType.atLeftTop,
          plain8,productTable_Columns[9]-productTable_Columns[8]-5,EDocFormatTextJustify.Right
					));
    // Footer section for the second table, 100 high like the first.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable2", fieldsAsTab(fields), 100, IDocumentFormatSection.ESectionType.TableFooter));
    fields.clear();

    // ---------------------------------------------------------------------------------------------------------------------------------


    // TABELA VAT -------------------------------------------------------------------------------
    int[] vatTable_Columns = new int[] {1080,1250,1490,1730,1950};

    // The VAT table uses the borders 1080, 1250, 1490, 1730 and 1950 from vatTable_Columns, so it
    // covers only the right part of the page. The box gets x 1080, y 0, 1950 - 1080 = 870 and 105,
    // and the first border at 1250 runs the full 0 to 105.
    fields.addLast(
			TDocumentFormatFactory.createBox(
					vatTable_Columns[0], 0, 1950-vatTable_Columns[0], 105, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(vatTable_Columns[1], 0),
					new Point(vatTable_Columns[1], 105), 1));
    // The borders at 1490 and 1730 start at y 60. Above that line, the heading over the three
    // amount columns can run across all three unbroken.
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(vatTable_Columns[2], 60),
					new Point(vatTable_Columns[2], 105), 1));
    fields.addLast(
			TDocumentFormatFactory.createLine(
					new Point(vatTable_Columns[3], 60),
					new Point(vatTable_Columns[3], 105), 1));

    // The rate heading is split over two lines, at y 20 and y 60, inside the 1080 to 1250 column:
    // x 1085, width 160.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Stawka"),
					new Point(vatTable_Columns[0]+5, 20),
					EDocFieldAnchorType.atLeftTop,
					plain9,vatTable_Columns[1]-vatTable_Columns[0]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Podatku"),
					new Point(vatTable_Columns[0]+5, 60),
					EDocFieldAnchorType.atLeftTop,
					plain9,vatTable_Columns[1]-vatTable_Columns[0]-10,EDocFormatTextJustify.Center
					));
    // This heading spans from 1250 to the right edge: x 1255 and width 1950 - 1250 - 10 = 690. It
    // is centred over the net, tax and gross cells below.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Kwoty_w_poszczegolnych_stawkach"),
					new Point(vatTable_Columns[1]+5, 10),
					EDocFieldAnchorType.atLeftTop,
					plain9,vatTable_Columns[4]-vatTable_Columns[1]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Netto"),
					new Point(vatTable_Columns[1]+5, 60),
					EDocFieldAnchorType.atLeftTop,
					plain9,vatTable_Columns[2]-vatTable_Columns[1]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Podatek2"),
					new Point(vatTable_Columns[2]+5, 60),
					EDocFieldAnchorType.atLeftTop,
					plain9,vatTable_Columns[3]-vatTable_Columns[2]-10,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Brutto"),
					new Point(vatTable_Columns[3]+5, 60),
					EDocFieldAnchorType.atLeftTop,
					plain9,vatTable_Columns[4]-vatTable_Columns[3]-10,EDocFormatTextJustify.Center
					));

    // The VAT header section is 120 high, 15 more than the 105 reached by its box and borders.
    sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 120, IDocumentFormatSection.ESectionType.TableHeader));
    fields.clear();

    // WIERSZ TABELI VAT---------------------------------------------------------------------------
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_VatRate",
					new Point(vatTable_Columns[0]+2, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,vatTable_Columns[1]-vatTable_Columns[0]-5,EDocFormatTextJustify.Right
					));
    // VAT row cells use left border + 2 and width - 5, all right-justified. For net that gives x
    // 1252 and width 1490 - 1250 - 5 = 235.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_VatNet",
					new Point(vatTable_Columns[1]+2, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,vatTable_Columns[2]-vatTable_Columns[1]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_VatVat",
					new Point(vatTable_Columns[2]+2, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,vatTable_Columns[3]-vatTable_Columns[2]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"if_VatBrt",
					new Point(vatTable_Columns[3]+2, 0),
					EDocFieldAnchorType.atLeftTop,
					plain8,vatTable_Columns[4]-vatTable_Columns[3]-5,EDocFormatTextJustify.Right
					));
    // The VAT row section is 42 high, like the product rows.
    sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 42 , IDocumentFormatSection.ESectionType.TableLine));
    fields.clear();

    // PODSUMOWANIE TABELI
    fields.addLast(TDocumentFormatFactory.createLine(new Point(vatTable_Columns[0],1), new Point(1950, 1), 1));
    // This rule runs only from 1080 to 1950, the VAT table's width. The label sits in the rate
    // column at x 1082 with width 1250 - 1080 - 4 = 166, right-justified.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Razem"),
					new Point(vatTable_Columns[0]+2,5),
					EDocFieldAnchorType.atLeftTop,
          plain9, vatTable_Columns[1]-vatTable_Columns[0]-4,EDocFormatTextJustify.Right
					));
    // VAT totals follow the row rule (+2 and -5) but use plain 9 instead of plain 8. For net that
    // gives x 1252 and width 235.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_SumVatNet",
					new Point(vatTable_Columns[1]+2,5),
					EDocFieldAnchorType.atLeftTop,
          plain9,vatTable_Columns[2]-vatTable_Columns[1]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_SumVatVat",
					new Point(vatTable_Columns[2]+2,5),
					EDocFieldAnchorType.atLeftTop,
          plain9,vatTable_Columns[3]-vatTable_Columns[2]-5,EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_SumVatBrt",
					new Point(vatTable_Columns[3]+2,5),
					EDocFieldAnchorType.atLeftTop,
          plain9,vatTable_Columns[4]-vatTable_Columns[3]-5,EDocFormatTextJustify.Right
					));
    // The VAT table footer section is 100 high.
    sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 100, IDocumentFormatSection.ESectionType.TableFooter));
    fields.clear();

    // PODSUMOWANIE DOKUMENTU ------------------------------------------------------------------
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DiscountTitle",
					new Point(0,10),
					EDocFieldAnchorType.atLeftTop,
          plain12, 520, 	EDocFormatTextJustify.Left
					));
    // The amount rows share three columns: a title at 0 (520 wide), an amount at 530
    // right-justified in 450 so it ends at 980, and a currency text at 990. Here all three come
    // from dynamic fields.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DiscountValue",
					new Point(530,10),
					EDocFieldAnchorType.atLeftTop,
          plain12, 450,	EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DiscountCurrenct",
					new Point(990,10),
					EDocFieldAnchorType.atLeftTop,
          plain12, 100,	EDocFormatTextJustify.Left
					));
    // The label for the total row is a dynamic field rather than a message key. It sits at y 70,
    // one 60-unit step below the discount row.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocToPayTotalName",
					new Point(0,70),
					EDocFieldAnchorType.atLeftTop,
          plain12, 520,	EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocValueTotal",
					new Point(530,70),
					EDocFieldAnchorType.atLeftTop,
          plain12, 450,	EDocFormatTextJustify.Right
					));
    // This fixed suffix takes the currency slot at 990 that the discount row fills from a dynamic
    // field.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					"z\u0142.",
					new Point(990,70),
					EDocFieldAnchorType.atLeftTop,
          plain12, 100,EDocFormatTextJustify.Left
					));
    // The amount in words row sits at y 130. Its label is 320 wide and the value runs from 330 for
    // 1620, ending at 1950.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Slownie"),
					new Point(0,130),
					EDocFieldAnchorType.atLeftTop,
          plain12, 320, 	EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocValueTotalVerbal",
					new Point(330,130),
					EDocFieldAnchorType.atLeftTop,
          plain12, 1620,	EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocTaxName",
					new Point(0,190),
					EDocFieldAnchorType.atLeftTop,
          plain12, 560,	EDocFormatTextJustify.Left
					));
    // The tax value starts at 560 with width 420, so it also ends at 980. Its right-justified
    // digits line up with the other amounts even though its label is wider.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocTaxValue",
					new Point(560,190),
					EDocFieldAnchorType.atLeftTop,
          plain12, 420,	EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					"z\u0142.",
					new Point(990,190),
					EDocFieldAnchorType.atLeftTop,
          plain12, 100,EDocFormatTextJustify.Left
					));
    // The comment and interpretation rows at y 260 and 330 reuse the geometry of the words row: a
    // 320-wide label at 0 and a right-justified value from 330 to 1950.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.Komentarz"),
					new Point(0,260),
					EDocFieldAnchorType.atLeftTop,
          plain12, 320,	EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocValueComment",
					new Point(330,260),
					EDocFieldAnchorType.atLeftTop,
          plain12, 1620,	EDocFormatTextJustify.Right
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.Interpretacja"),
					new Point(0,330),
					EDocFieldAnchorType.atLeftTop,
          plain12, 320,	EDocFormatTextJustify.Left
					));
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocInterpretation",
					new Point(330,330),
					EDocFieldAnchorType.atLeftTop,
          plain12, 1620,	EDocFormatTextJustify.Right
					));

    // STOPKA ----------------------------------------------------------------------------------//
    fields.addLast(
        TDocumentFormatFactory.createLine(
            new Point(0, 400),
            new Point(1950, 400), 1));

    // Below the full-width rule at y 400, the signature block splits the width into two 970-wide
    // halves. The issuer's half starts at 0 and the buyer's half at 980, and 980 + 970 = 1950.
    // Each half has a bold heading at y 460.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Sporzadzila"),
					new Point(0,460),
					EDocFieldAnchorType.atLeftTop,
          bold10, 970,	EDocFormatTextJustify.Center
					));
    // The issuer's half also shows the cashier name at y 520, centred like the heading above it.
    fields.addLast(
			TDocumentFormatFactory.createTextDynamic(
					"uf_DocRightCashierName",
					new Point(0,520),
					EDocFieldAnchorType.atLeftTop,
          italic11, 970,	EDocFormatTextJustify.Center
					));
    // A row of dots at y 590 marks where to sign. The captions below it sit at y 665 and y 725.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					"................................",
					new Point(0,590),
					EDocFieldAnchorType.atLeftTop,
          plain10, 970,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Pieczatka_i_podpis_osoby"),
					new Point(0,665),
					EDocFieldAnchorType.atLeftTop,
          plain10, 970,EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.wystawiajacej_dokument"),
					new Point(0,725),
					EDocFieldAnchorType.atLeftTop,
          plain10, 970,EDocFormatTextJustify.Center
					));
    // The buyer heading appends a colon to the message text. The buyer half has no name field, so
    // the y 520 slot stays empty on that side.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Nabywca")+":",
					new Point(980,460),
					EDocFieldAnchorType.atLeftTop,
          bold10, 970,	EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					"................................",
					new Point(980,590),
					EDocFieldAnchorType.atLeftTop,
          plain10, 970,	EDocFormatTextJustify.Center
					));
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatReceiptRefund.Podpis_nabywcy"),
					new Point(980,665),
					EDocFieldAnchorType.atLeftTop,
          plain10, 970,	EDocFormatTextJustify.Center
					));
    // Everything from the discount row to the signature captions forms one Basic section of height
    // 750, which reaches past the lowest caption at y 725.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 750, IDocumentFormatSection.ESectionType.Basic));
    fields.clear();

    // " / " is anchored at its left bottom corner at x 950 and is 40 wide, filling 950 to 990. The
    // page number is anchored at its right bottom at 950 and the count at its left bottom at 990,
    // so they print as n / m with the slash centred on 970.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					" / ",
					new Point(950, 60),
					EDocFieldAnchorType.atLeftBottom,
          plain10, 40,	EDocFormatTextJustify.Center
					));
    // Right justification within 200 units keeps the page number's last digit against x 950
    // whatever its length.
    fields.addLast(TDocumentFormatFactory.createPageNo(
					new Point(950, 60), EDocFieldAnchorType.atRightBottom,
          plain10, 200,	EDocFormatTextJustify.Right
					));
    // Left justification from 990 starts the page count right after the slash, whatever its
    // length.
    fields.addLast(TDocumentFormatFactory.createPageCount(
					new Point(990, 60), EDocFieldAnchorType.atLeftBottom,
          plain10, 200,	EDocFormatTextJustify.Left
					));

    // A small italic note sits at the bottom left from x 100, 630 wide. Every footer field uses y
    // 60, the same as the footer section's height.
    fields.addLast(
			TDocumentFormatFactory.createTextStatic(
					Messages.getInstance().getString("TPrintFormatInvoice.Wydruk_dokumentu_z_programu_PC_POS7"),
					new Point(100, 60),
					EDocFieldAnchorType.atLeftBottom,
					italic7,630,EDocFormatTextJustify.Left
					));
    // A PageFooter section 60 high closes the list.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 60, IDocumentFormatSection.ESectionType.PageFooter));
    fields.clear();

    // This runs after the last section is appended. Sections added later would not reach
    // getSections, because sectionsTab is a separate array.
    sectionsTab = sectionsAsTab(sections);
  }

  // ---------------------------------------------------------------------------------------------------------------------
  private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
    // Copies the list into a new array of the same size, keeping the order. Clearing the list
    // afterwards does not touch this array, and an empty list gives an empty array. LinkedList.get
    // walks the list on each call, which costs little at these sizes.
    IDocumentFormatFieldBase[] tab = new IDocumentFormatFieldBase[fields.size()];
    for ( int i = 0; i < tab.length; i++ ) {
      tab[i] = fields.get(i);
    }
    return tab;
  }

  // ---------------------------------------------------------------------------------------------------------------------
  private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
    // Same copy for sections. The constructor calls it once as its last step.
    IDocumentFormatSection[] tab = new IDocumentFormatSection[sections.size()];
    for ( int i = 0; i < tab.length; i++ ) {
      tab[i] = sections.get(i);
    }
    return tab;
  }

  /**
   * Instancja formatu wydruku
   * @return TPrintFormatReceiptRefund
   */
  public static TPrintFormatReceiptRefund getInstance() {
    // The first call runs the whole constructor, including every message lookup. Later calls
    // return the stored instance without rebuilding anything.
    if ( instance == null ) {
      instance = new TPrintFormatReceiptRefund();
    }
    return instance;
  }

  // --------------------------------------------------------------------------------------------------------
  @Override
public String[] getCopiesNames() {
    // With a single entry in copies, one copy name is reported. The static array itself is
    // returned, not a copy.
    return copies;
  }

  @Override
public IDocumentFormatSection[] getSections() {
    // Returns the array built at the end of the constructor, the same array object on every call.
    return sectionsTab;
  }

  @Override
public int getWidth() {
    // This value is the right edge used by every full-width rule, box and right-anchored field in
    // the constructor.
    return 1950;
  }

  @Override
public boolean getFitToPageWidth() {
    // Always reports true. Which fitting this causes is up to the printing engine that reads it.
    return true;
  }

  @Override
public int getFormatVersion() {
    // Always reports 1 as this layout's format version.
    return 1;
  }
}
