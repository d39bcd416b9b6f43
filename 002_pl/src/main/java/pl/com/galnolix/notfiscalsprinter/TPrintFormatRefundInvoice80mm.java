/*
 * Builds a fixed print layout for a refund invoice (header data, seller, buyer and recipient
 * boxes, product table, VAT table, totals, signatures and page numbering) on paper 200 units wide.
 * All layout work happens once, in the private constructor. It fills one shared field list and
 * turns it into an array with fieldsAsTab. It wraps that array in a section via the static factory
 * methods, then clears the list for the next section. Each section carries a data-source name
 * (ds_...) and a section type. Dynamic fields carry uf_/if_ keys for the printing engine to fill.
 * getInstance creates the single instance on first use, and the getters only return values stored
 * by then.
 */
package pl.com.galnolix.notfiscalsprinter;

import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.*;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;

/**
 * Implements IDocumentFormat; every getter returns a value fixed at construction, so the layout is
 * decided entirely by the constructor's sequence of createSection calls.
 */
final class TPrintFormatRefundInvoice80mm implements IDocumentFormat {

	/**
	 * Copy names handed out unchanged by getCopiesNames; two entries.
	 */
	private static final String[] copies = new String[] {
		"ORYGINAŁ", "KOPIA"
	};

	/**
	 * Stroke thickness passed to every createLine and createBox call in the layout.
	 */
	private static final int LINE_THIN = 1;

	/**
	 * Held until getInstance first runs, then reused for every later call.
	 */
	private static TPrintFormatRefundInvoice80mm instance=null;

	private TPrintFormatRefundInvoice80mm() {

		// Local width used for every coordinate below; it equals PAPER_WIDTH (200), which getWidth
		// reports, so changing one without the other would misalign the drawing against the
		// declared width.
		final int paperWidth = 200;

		// Sections are appended in print order; this list's order becomes the order of the array
		// getSections returns.
		LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
		// Reused buffer: each section's fields are added here, copied out by fieldsAsTab, then the
		// list is cleared before the next section starts.
		LinkedList<IDocumentFormatFieldBase> fields=new LinkedList<IDocumentFormatFieldBase>();

		Font fntTxt1 = new Font("Tahoma", Font.PLAIN, 6);
		Font fntTxt2 = new Font("Tahoma", Font.ITALIC, 6);
		Font fntTxt3 = new Font("Tahoma", Font.BOLD, 6);

		Font fntTxt4 = new Font("Tahoma", Font.PLAIN, 7);
		Font fntTxt5 = new Font("Tahoma", Font.BOLD, 7);
		Font fntTxt6 = new Font("Tahoma", Font.ITALIC, 7);
		Font fntTxt7= new Font("Tahoma", Font.BOLD, 8);
		Font fntTxtSection = new Font("Tahoma", Font.BOLD, 7);

		// Row height for each font is its point size plus 2 (6pt gives 8, 7pt gives 9, 8pt gives
		// 10); note nTxtHeight2 comes from fntTxt3 and nTxtHeight3 from fntTxt2, both 6pt, so both
		// are 8.
		int nTxtHeight1 = fntTxt1.getSize()+2;
		int nTxtHeight2 = fntTxt3.getSize()+2;
		int nTxtHeight3 = fntTxt2.getSize()+2;
		int nTxtHeight4 = fntTxt4.getSize()+2;
		int nTxtHeight5 = fntTxt5.getSize()+2;
		int nTxtHeight6 = fntTxt6.getSize()+2;
		int nTxtHeight7 = fntTxt7.getSize()+2;
		int nTxtHeightSection = fntTxtSection.getSize()+2;

		//section - DocNumber
		fields.addLast(createTextStatic("Faktura VAT nr ", new Point(0, 0), atLeftTop, fntTxtSection, paperWidth/2,
				EDocFormatTextJustify.Right));
		// The title is split at the page centre: the static label is right-justified in 0..100 and
		// the number is left-justified from 100, so the two meet in the middle.
		fields.addLast(createTextDynamic("uf_DocNumber", new Point(paperWidth/2, 0), atLeftTop, fntTxtSection, paperWidth/2, EDocFormatTextJustify.Left));
		// Section height is one row of the 7pt section font, 9 units.
		sections.add(createSection("ds_General", fieldsAsTab(fields), nTxtHeightSection, ESectionType.Basic));
		fields.clear();

		//section - DocInfo
		int nSectionY = 0;
		// Label/value rows: the label is right-justified in the left 3/5 (0..120), and the value
		// starts at 122 with width 2/5-2 = 78, so it ends exactly at 200.
		fields.addLast(createTextStatic("Data wystawienia:",
				new Point(0, nSectionY),
				atLeftTop, fntTxt4, 3*paperWidth/5, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_DocDate",
				new Point(3*paperWidth/5+2, nSectionY),
				atLeftTop, fntTxt4, 2*paperWidth/5-2,
				EDocFormatTextJustify.Right));
		// Each of the five rows advances by nTxtHeight4 (9), reaching 45.
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("Data sprzedaży:",
				new Point(0, nSectionY),
				atLeftTop, fntTxt4, 3*paperWidth/5, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_DocDateOfSale",
				new Point(3*paperWidth/5+2, nSectionY),
				atLeftTop, fntTxt4, 2*paperWidth/5-2,
				EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("Numer kasy:",
				new Point(0, nSectionY),
				atLeftTop, fntTxt4, 3*paperWidth/5, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_DocPosName",
				new Point(3*paperWidth/5+2, nSectionY),
				atLeftTop, fntTxt4, 2*paperWidth/5-2,
				EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("Data oryg. faktury:",
				new Point(0, nSectionY),
				atLeftTop, fntTxt4, 3*paperWidth/5, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_BaseDocDate",
				new Point(3*paperWidth/5+2, nSectionY),
				atLeftTop, fntTxt4, 2*paperWidth/5-2,
				EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("Nr oryg. faktury:",
				new Point(0, nSectionY),
				atLeftTop, fntTxt4, 3*paperWidth/5, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_BaseDocNumber",
				new Point(3*paperWidth/5+2, nSectionY),
				atLeftTop, fntTxt4, 2*paperWidth/5-2,
				EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;

		// Adds 3 units of padding below the last row, so the section height becomes 48.
		nSectionY+=3;
		sections.add(createSection("ds_General", fieldsAsTab(fields), nSectionY, ESectionType.Basic));
		fields.clear();

		/// sprzedawca

		//section seller header
		nSectionY = 0;
		// Framed heading: a horizontal rule at half the text height (9/2 = 4 in integer division)
		// runs across the page, and the label is centred in a 50-wide slot from 75 to 125 over
		// that rule.
		fields.addLast(createLine(new Point(0, nSectionY + (nTxtHeight5/2)),
				new Point(paperWidth, nSectionY + (nTxtHeight5/2)),
				LINE_THIN));
		fields.addLast(createTextStatic(" sprzedawca ",
				new Point(paperWidth/2 - 25, nSectionY),
				atLeftTop, fntTxt5, 50, EDocFormatTextJustify.Center));

		nSectionY+=nTxtHeight5;
		// Side lines run from y=4 down to the section bottom (9), so the frame's sides start at
		// the heading rule rather than at the top edge.
		fields.addLast(createLine(new Point(0, nTxtHeight5/2),
				new Point(0, nSectionY), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth,nTxtHeight5/2),
				new Point(paperWidth, nSectionY), LINE_THIN));
		sections.add(createSection("ds_General", fieldsAsTab(fields), nSectionY, ESectionType.Basic));
		fields.clear();

		//section shopName
		nSectionY = 0;
		// Shop name in bold 6pt with a 2-unit inset on both sides (width 196); side lines span the
		// full row height so they meet the frame lines of the sections above and below.
		fields.addLast(createTextDynamic("uf_ShopName",
				new Point(2, nSectionY),
				atLeftTop,
				fntTxt3, paperWidth-4, EDocFormatTextJustify.Left));
		nSectionY+=nTxtHeight2;
		fields.addLast(createLine(new Point(0, 0),
				new Point(0, nSectionY), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth, 0),
				new Point(paperWidth, nSectionY), LINE_THIN));
		// Uses source ds_ShopName with type TableLine, unlike the surrounding ds_General Basic
		// sections.
		sections.add(createSection("ds_ShopName", fieldsAsTab(fields),	nSectionY, ESectionType.TableLine));
		fields.clear();

		//adres
		nSectionY = 0;
		int nPosX = 0;
		// Address block: street on the first row, postal code and city on the second, tax id on
		// the third; each row is 8 units tall, giving a section height of 24.
		fields.addLast(createTextDynamic("uf_ShopStreet",
				new Point(2, nSectionY),
				atLeftTop, fntTxt1, paperWidth-4, EDocFormatTextJustify.Left));
		nSectionY+=nTxtHeight1;
		fields.addLast(createTextDynamic("uf_ShopPostalCode",
				new Point(2, nSectionY),
				atLeftTop, fntTxt1, 25, EDocFormatTextJustify.Left));
		nPosX+=25;
		// City starts at x=25 and takes the rest of the width minus a 2-unit right margin:
		// 200-25-2 = 173.
		fields.addLast(createTextDynamic("uf_ShopCity",
				new Point(nPosX, nSectionY),
				atLeftTop, fntTxt1, paperWidth-nPosX-2, EDocFormatTextJustify.Left));
		nSectionY+=nTxtHeight1;
		nPosX = 0;
		fields.addLast(createTextStatic("NIP:",
				new Point(2, nSectionY),
				atLeftTop, fntTxt1, 20, EDocFormatTextJustify.Left));
		// The tax-id value starts at 22, just past the 20-wide label at x=2, with width 200-22-2 =
		// 176.
		nPosX+=22;
		fields.addLast(createTextDynamic("uf_ShopNip",
				new Point(nPosX, nSectionY),
				atLeftTop, fntTxt1, paperWidth-nPosX-2, EDocFormatTextJustify.Left));
		nSectionY+=nTxtHeight1;
		// section end
		fields.addLast(createLine(new Point(0, 0),
				new Point(0, nSectionY), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth, 0),
				new Point(paperWidth, nSectionY), LINE_THIN));
		sections.add(createSection("ds_General", fieldsAsTab(fields), nSectionY, ESectionType.Basic));
		fields.clear();

		// subject id
		nSectionY = 0;
		// Fixed 6-unit-high row; side lines are also 6 tall to continue the frame. The label
		// occupies 65 units from x=2, and the value starts at 67 with width 200-65-4 = 131.
		fields.addLast(createLine(new Point(0, nSectionY),
				new Point(0, nSectionY + 6), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth, nSectionY),
				new Point(paperWidth, nSectionY + 6), LINE_THIN));
		fields.addLast(createTextStatic("Numer rejestrowy BDO:",
				new Point(2, nSectionY), atLeftTop,
				fntTxt1, 65, EDocFormatTextJustify.Left));
		fields.addLast(createTextDynamic("uf_bdo",
				new Point(2 + 65, nSectionY), atLeftTop, fntTxt1, paperWidth - 65 - 4, EDocFormatTextJustify.Left));
		sections.add(createSection("ds_Bdo", fieldsAsTab(fields), 6, ESectionType.Basic));
		fields.clear();

		/// end sprzedawca header
		nSectionY =  0;
		// Closes the seller frame: side lines run down 3 units, then a bottom rule at y=3. The
		// section height is 3+1 = 4, so the 1-unit rule at y=3 still falls inside the section.
		fields.addLast(createLine(new Point(0,nSectionY),
				new Point(0,nSectionY+3), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth,nSectionY),
				new Point(paperWidth,nSectionY+3), LINE_THIN));
		fields.addLast(createLine(new Point(0,nSectionY+3),
				new Point(paperWidth,nSectionY+3), LINE_THIN));

		sections.add(createSection("ds_General", fieldsAsTab(fields),	3+1, ESectionType.Basic));
		fields.clear();

		/// Taxpayer 
		nSectionY =  0;
		// Same framed-heading pattern as the seller box, but with a wider label slot: x = 100-35 =
		// 65, width 75, so it spans 65..140.
		fields.addLast(createLine(new Point(0, nSectionY + (nTxtHeight5/2)),
				new Point(paperWidth, nSectionY + (nTxtHeight5/2)),
				LINE_THIN));
		fields.addLast(createTextStatic("  nabywca/płatnik  ",
				new Point(paperWidth/2 - 35, nSectionY),
				atLeftTop, fntTxt5, 75, EDocFormatTextJustify.Center));
		nSectionY+=nTxtHeight5;
		fields.addLast(createLine(new Point(0, nTxtHeight5/2),
				new Point(0, nSectionY), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth, nTxtHeight5/2),
				new Point(paperWidth, nSectionY), LINE_THIN));
		// The header, row and footer sections for this box all share the source name
		// ds_TaxPayer_Tab40 and differ only in type (TableHeader, TableLine, TableFooter).
		sections.add(createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields),nSectionY, ESectionType.TableHeader));
		fields.clear();

		//line
		nSectionY=0;
		// Each buyer row shows one generic text field, if_Text1, in bold 6pt; its height is 8, and
		// side lines span it so consecutive rows form continuous frame edges.
		fields.addLast(createTextDynamic("if_Text1",
				new Point(2, nSectionY),
				atLeftTop, fntTxt3,
				paperWidth-4, EDocFormatTextJustify.Left));
		nSectionY+=nTxtHeight2;
		fields.addLast(createLine(new Point(0, 0),
				new Point(0, nSectionY), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth, 0),
				new Point(paperWidth, nSectionY), LINE_THIN));
		sections.add(createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields),nSectionY, ESectionType.TableLine));
		fields.clear();

		/// End Taxpayer
		fields.addLast(createLine(new Point(0, 0),
				new Point(paperWidth, 0), LINE_THIN));
		sections.add(createSection("ds_TaxPayer_Tab40", fieldsAsTab(fields), 5, ESectionType.TableFooter));
		fields.clear();

		/// Customer 
		nSectionY=0;
		// Recipient box mirrors the buyer box under ds_Customer_Tab40; its heading slot is 50 wide
		// at x=75.
		fields.addLast(createLine(new Point(0, nSectionY + (nTxtHeight5/2)),
				new Point(paperWidth, nSectionY + (nTxtHeight5/2)),
				LINE_THIN));
		fields.addLast(createTextStatic("  odbiorca  ",
				new Point(paperWidth/2 - 25, nSectionY),
				atLeftTop, fntTxt5, 50, EDocFormatTextJustify.Center));

		nSectionY+=nTxtHeight5;
		fields.addLast(createLine(new Point(0, nTxtHeight5/2),
				new Point(0, nSectionY), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth, nTxtHeight5/2),
				new Point(paperWidth, nSectionY), LINE_THIN));
		sections.add(createSection("ds_Customer_Tab40", fieldsAsTab(fields),nSectionY, ESectionType.TableHeader));
		fields.clear();

		nSectionY=0;
		// Same single-field row layout as the buyer rows, also keyed if_Text1 but under the
		// recipient source name.
		fields.addLast(createTextDynamic("if_Text1",
				new Point(2, nSectionY),
				atLeftTop, fntTxt3, 
				paperWidth-4, EDocFormatTextJustify.Left));
		nSectionY+=nTxtHeight2;
		fields.addLast(createLine(new Point(0, 0),
				new Point(0, nSectionY), LINE_THIN));
		fields.addLast(createLine(new Point(paperWidth, 0),
				new Point(paperWidth, nSectionY), LINE_THIN));

		sections.add(createSection("ds_Customer_Tab40", fieldsAsTab(fields),nSectionY, ESectionType.TableLine));
		fields.clear();

		//#End section

		fields.addLast(createLine(new Point(0,0),
				new Point(paperWidth,0), LINE_THIN));
		sections.add(createSection("ds_Customer_Tab40", fieldsAsTab(fields),5, ESectionType.TableFooter));
		fields.clear();

		// table header
		int [] ptab1 = new int[] {0, 16, paperWidth/2+25, paperWidth-20, paperWidth };
		int [] ptab2 = new int[] {0, 16, 52, paperWidth-50, paperWidth-20, paperWidth };
		int [] ptab4_money_html = new int[] {0, 50, 100, 150, paperWidth};
		// Header geometry: the first caption line sits at y=2 and the second at hline2 = 2+9 = 11;
		// box height nHeight = 11+9+1 = 21.
		int hline1=2;
		int hline2=hline1+nTxtHeight4;
		int nHeight = hline2+nTxtHeight4+1;

		// Outer box plus vertical dividers at 50, 100 and 150, each the full 21-unit height.
		fields.addLast(createBox(0, 0, paperWidth, nHeight, LINE_THIN, atLeftTop));
		fields.addLast(createLine(new Point(ptab4_money_html[1], 0), 
				new Point(ptab4_money_html[1], nHeight), LINE_THIN));
		fields.addLast(createLine(new Point(ptab4_money_html[2], 0), 
				new Point(ptab4_money_html[2], nHeight), LINE_THIN));
		fields.addLast(createLine(new Point(ptab4_money_html[3], 0), 
				new Point(ptab4_money_html[3], nHeight), LINE_THIN));

		// Each column caption has two lines, at y=2 and y=11. The text width is the column width
		// minus 3 (47), or minus 4 in the last column (46), keeping the text off the border lines.
		fields.addLast(createTextStatic("Cena",
				new Point(ptab4_money_html[0]+2, 2), atLeftTop,
				fntTxt4, ptab4_money_html[1]-ptab4_money_html[0]-3, EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("brutto",
				new Point(ptab4_money_html[0]+2, 2+nTxtHeight4), atLeftTop,
				fntTxt4, ptab4_money_html[1]-ptab4_money_html[0]-3, EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("Wartość",
				new Point(ptab4_money_html[1]+2, 2), atLeftTop,
				fntTxt4, ptab4_money_html[2]-ptab4_money_html[1]-3, EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("netto",
				new Point(ptab4_money_html[1]+2, 2+nTxtHeight4), atLeftTop,
				fntTxt4, ptab4_money_html[2]-ptab4_money_html[1]-3, EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("Podatek",
				new Point(ptab4_money_html[2]+2, 2), atLeftTop,
				fntTxt4, ptab4_money_html[3]-ptab4_money_html[2]-3, EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("VAT",
				new Point(ptab4_money_html[2]+2, 2+nTxtHeight4), atLeftTop,
				fntTxt4, ptab4_money_html[3]-ptab4_money_html[2]-3, EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("Wartość",
				new Point(ptab4_money_html[3]+2, 2), atLeftTop,
				fntTxt4, ptab4_money_html[4]-ptab4_money_html[3]-4, EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("brutto",
				new Point(ptab4_money_html[3]+2, 2+nTxtHeight4), atLeftTop,
				fntTxt4, ptab4_money_html[4]-ptab4_money_html[3]-4, EDocFormatTextJustify.Center));
		// Section height 2*9+4 = 22, one unit more than the 21-unit box, so the box's bottom edge
		// falls inside the section.
		sections.add(createSection("ds_ProductTable", fieldsAsTab(fields), 2 * nTxtHeight4 + 4, 
				ESectionType.TableHeader));
		fields.clear();		
		
		nSectionY=0;
		// line part1
		fields.addLast(createTextDynamic("if_LineLp",
				new Point(2,nSectionY),
				atLeftTop, fntTxt4, ptab1[1]-1,EDocFormatTextJustify.Left));
		fields.addLast(createTextDynamic("if_LineProductName",
				new Point(2+ptab1[1],nSectionY),
				atLeftTop, fntTxt4, ptab1[2]-ptab1[1]-1, EDocFormatTextJustify.Left));
		// Quantity is right-justified in the 125..180 column (start 127, width 53), so numbers end
		// just before the unit column.
		fields.addLast(createTextDynamic("if_LineQuantity",
				new Point(2+ptab1[2],nSectionY),
				atLeftTop, fntTxt4, ptab1[3]-ptab1[2]-2, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("if_LineUnitName",
				new Point(2+ptab1[3],nSectionY),
				atLeftTop, fntTxt4, ptab1[4]-ptab1[3]-1, EDocFormatTextJustify.Left));

		nSectionY+=nTxtHeight4;

		// line part2
		fields.addLast(createTextStatic("PKWiU:",
				new Point(2+ptab2[1],nSectionY),
				atLeftTop, fntTxt4, ptab2[2]-ptab2[1]-1,EDocFormatTextJustify.Left));
		// Classification value width is 150-52-1 = 97; the VAT label follows at 152 (width 29) and
		// the rate at 182 (width 19).
		fields.addLast(createTextDynamic("if_LinePkwiu",
				new Point(2+ptab2[2],nSectionY),
				atLeftTop, fntTxt4, ptab2[3]-ptab2[2]-1, EDocFormatTextJustify.Left));

		fields.addLast(createTextStatic("VAT:",
				new Point(2+ptab2[3],nSectionY),
				atLeftTop, fntTxt4, ptab2[4]-ptab2[3]-1,EDocFormatTextJustify.Left));
		fields.addLast(createTextDynamic("if_LineVatRate",
				new Point(2+ptab2[4],nSectionY),
				atLeftTop, fntTxt4, ptab2[5]-ptab2[4]-1, EDocFormatTextJustify.Left));

		nSectionY+=nTxtHeight4;

		// line part3

		fields.addLast(createTextDynamic("if_LinePriceBrt",
				new Point(2,nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[1]-3,
				EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("if_LineAmountNet",
				new Point(2+ptab4_money_html[1],nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[2]-ptab4_money_html[1]-3,
				EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("if_LineAmountVat",
				new Point(2+ptab4_money_html[2],nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[3]-ptab4_money_html[2]-3,
				EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("if_LineAmountBrt",
				new Point(2+ptab4_money_html[3],nSectionY),
				atLeftTop, fntTxt5, ptab4_money_html[4]-ptab4_money_html[3]-3,
				EDocFormatTextJustify.Right));

		nSectionY+=nTxtHeight4;

		// Separator rule after the third line at y = 3*9 = 27; adding 1 makes the row height 28,
		// so the rule lies inside the row.
		fields.addLast(createLine(new Point(0,nSectionY),
				new Point(paperWidth,nSectionY), LINE_THIN));
		nSectionY+=1;

		sections.add(createSection("ds_ProductTable", fieldsAsTab(fields),nSectionY, ESectionType.TableLine));
		fields.clear();

		// totals
		nSectionY=3;
		fields.addLast(createTextStatic("Razem:", new Point(2, nSectionY), atLeftTop, 
				fntTxt5, ptab4_money_html[1]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_SumLinesNet", new Point(2+ptab4_money_html[1], nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[2]-ptab4_money_html[1]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_SumLinesVat", new Point(2+ptab4_money_html[2], nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[3]-ptab4_money_html[2]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_SumLinesBrt", new Point(2+ptab4_money_html[3], nSectionY),
				atLeftTop, fntTxt5, ptab4_money_html[4]-ptab4_money_html[3]-3, EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight5+8;
		sections.add(createSection("ds_ProductTable", fieldsAsTab(fields), nSectionY, ESectionType.TableFooter));
		fields.clear();

		//vat table
		fields.addLast(createBox(0, 0, paperWidth, nHeight, LINE_THIN, atLeftTop));
		fields.addLast(createLine(new Point(ptab4_money_html[1], 0), 
				new Point(ptab4_money_html[1], nHeight), LINE_THIN));
		fields.addLast(createLine(new Point(ptab4_money_html[2], nHeight/2), 
				new Point(ptab4_money_html[2], nHeight), LINE_THIN));
		fields.addLast(createLine(new Point(ptab4_money_html[3], nHeight/2), 
				new Point(ptab4_money_html[3], nHeight), LINE_THIN));

		fields.addLast(createTextStatic("Stawka", new Point(ptab4_money_html[0]+2, 2),
				atLeftTop, fntTxt4, ptab4_money_html[1]-ptab4_money_html[0]-3,
				EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("VAT", new Point(ptab4_money_html[0]+2, 2+nTxtHeight4),
				atLeftTop, fntTxt4, ptab4_money_html[1]-ptab4_money_html[0]-3,
				EDocFormatTextJustify.Center));
		// Merged caption spans columns 2..4: x = 52, width 200-50-4 = 146.
		fields.addLast(createTextStatic("Zmiany w stawkach VAT", new Point(ptab4_money_html[1]+2, 2),
				atLeftTop, fntTxt4, ptab4_money_html[4]-ptab4_money_html[1]-4,
				EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("netto", new Point(ptab4_money_html[1]+2, 2+nTxtHeight4),
				atLeftTop, fntTxt4, ptab4_money_html[2]-ptab4_money_html[1]-3,
				EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("podatek", new Point(ptab4_money_html[2]+2, 2+nTxtHeight4),
				atLeftTop, fntTxt4, ptab4_money_html[3]-ptab4_money_html[2]-3,
				EDocFormatTextJustify.Center));
		fields.addLast(createTextStatic("brutto", new Point(ptab4_money_html[3]+2, 2+nTxtHeight4),
				atLeftTop, fntTxt4, ptab4_money_html[4]-ptab4_money_html[3]-4,
				EDocFormatTextJustify.Center));
		// Height nHeight+1 = 22, matching the product header so the box's bottom edge fits.
		sections.add(createSection("ds_VatTable", fieldsAsTab(fields), nHeight+1, ESectionType.TableHeader));
		fields.clear();

		//vat table line
		nSectionY=0;
		// One 9-unit row per VAT rate, right-justified in the same four columns as the header.
		fields.addLast(createTextDynamic("if_VatRate", new Point(2, nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[1]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("if_VatNet", new Point(2+ptab4_money_html[1], nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[2]-ptab4_money_html[1]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("if_VatVat", new Point(2+ptab4_money_html[2], nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[3]-ptab4_money_html[2]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("if_VatBrt", new Point(2+ptab4_money_html[3], nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[4]-ptab4_money_html[3]-3, EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;
		sections.add(createSection("ds_VatTable", fieldsAsTab(fields), nSectionY, ESectionType.TableLine));
		fields.clear();

		//vat table sum 
		nSectionY=3;
		fields.addLast(createLine(new Point(0,nSectionY),
				new Point(paperWidth,nSectionY), LINE_THIN));
		nSectionY+=3;
		fields.addLast(createTextStatic("Razem:", new Point(2, nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[1]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_SumVatNet", new Point(2+ptab4_money_html[1], nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[2]-ptab4_money_html[1]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_SumVatVat", new Point(2+ptab4_money_html[2], nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[3]-ptab4_money_html[2]-3, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_SumVatBrt", new Point(2+ptab4_money_html[3], nSectionY),
				atLeftTop, fntTxt4, ptab4_money_html[4]-ptab4_money_html[3]-3, EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;
		sections.add(createSection("ds_VatTable", fieldsAsTab(fields), nSectionY, ESectionType.TableFooter));
		fields.clear();

		// summary
		nSectionY = 6;
		fields.addLast(createTextStatic("Zmniejszenie", new Point(0, nSectionY), atLeftTop, 
				fntTxt4, 100, EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("   podstawy:", new Point(0, nSectionY), atLeftTop, 
				fntTxt4, 100, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_DocVatBasic", new Point(100+2, nSectionY), atLeftTop, 
				fntTxt4, paperWidth-100-2, EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("   podatku:", new Point(0, nSectionY), atLeftTop, 
				fntTxt4, 100, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_DocVat", new Point(100+2, nSectionY), atLeftTop, 
				fntTxt4, paperWidth-100-2, EDocFormatTextJustify.Right));
		// Advances by the bold row height before the bold refund-total line; both heights are 9,
		// so the spacing stays uniform.
		nSectionY+=nTxtHeight5;
		fields.addLast(createTextStatic("Do zwrotu:", new Point(0, nSectionY), atLeftTop, 
				fntTxt5, 100, EDocFormatTextJustify.Right));
		fields.addLast(createTextDynamic("uf_DocValueTotal", new Point(102, nSectionY),
				atLeftTop, fntTxt5, paperWidth-100-2, EDocFormatTextJustify.Right));
		nSectionY+=nTxtHeight4;
		// Verbal amount spans the full width in the smallest font; the section height is 42+8 =
		// 50, so this last row fits.
		fields.addLast(createTextDynamic("uf_DocValueTotalVerbal", new Point(0, nSectionY),
				atLeftTop, fntTxt1, paperWidth, EDocFormatTextJustify.Right));
		sections.add(createSection("ds_General", fieldsAsTab(fields),nSectionY+nTxtHeight1, ESectionType.Basic));
		fields.clear();

		// comment
		nSectionY = 0;
		// Comment text occupies one full-width 8-unit row under source ds_Comment as a TableLine.
		fields.addLast(createTextDynamic("uf_Comment",new Point(0,nSectionY), 
				atLeftTop, fntTxt1, paperWidth, EDocFormatTextJustify.Left));
		nSectionY+=nTxtHeight1;
		sections.add(createSection("ds_Comment", fieldsAsTab(fields),nSectionY, ESectionType.TableLine));
		fields.clear();

		// nSectionY is not reset after the comment section, so the signature block starts at 8+9 =
		// 17 in its own section.
		nSectionY+=9;
		fields.addLast(createTextStatic("Sporządził(a):", new Point(0, nSectionY),
				atLeftTop, fntTxt5, paperWidth, EDocFormatTextJustify.Center));
		// The name row sits one 8pt row height (10) below the caption; the next step adds its
		// 9-unit height plus a 20-unit blank for a handwritten signature before the dotted line.
		nSectionY+=nTxtHeight7;
		fields.addLast(createTextDynamic("uf_DocRightCashierName", new Point(0,nSectionY),
				atLeftTop, fntTxt6, paperWidth, EDocFormatTextJustify.Center));
		nSectionY+=nTxtHeight6+20;
		fields.addLast(createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .",
				new Point(0,nSectionY),
				atLeftTop, fntTxt4, paperWidth, EDocFormatTextJustify.Center));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("(pieczątka i podpis osoby", new Point(0,nSectionY),
				atLeftTop, fntTxt4, paperWidth, EDocFormatTextJustify.Center));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("wystawiającej dokument)", new Point(0,nSectionY),
				atLeftTop, fntTxt4, paperWidth, EDocFormatTextJustify.Center));

		// The receiver's block repeats the issuer's layout after a 6-unit gap.
		nSectionY+=nTxtHeight4+6;
		fields.addLast(createTextStatic("Dokument odebrał(a):", new Point(0,nSectionY),
				atLeftTop, fntTxt5, paperWidth, EDocFormatTextJustify.Center));
		nSectionY+=nTxtHeight7;
		fields.addLast(createTextDynamic("uf_DocRightPersonName", new Point(0,nSectionY),
				atLeftTop, fntTxt6, paperWidth, EDocFormatTextJustify.Center));
		nSectionY+=nTxtHeight6+20;
		fields.addLast(createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .",
				new Point(0,nSectionY),
				atLeftTop, fntTxt4, paperWidth, EDocFormatTextJustify.Center));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("(pieczątka i podpis osoby", new Point(0,nSectionY),
				atLeftTop, fntTxt4, paperWidth, EDocFormatTextJustify.Center));
		nSectionY+=nTxtHeight4;
		fields.addLast(createTextStatic("upoważnionej do odbioru)", new Point(0,nSectionY),
				atLeftTop, fntTxt4, paperWidth, EDocFormatTextJustify.Center));

		nSectionY+=nTxtHeight4 +6;
		int nPosXOld = 0;
		// Bottom row splits the width into 125 + 50 + 25 = 200: text on the left, a page-count
		// label right-justified in 125..175, and the count in the last 25.
		fields.addLast(createTextStatic("Wydruk z programu PC-POS 7", new Point(nPosXOld,nSectionY),
				atLeftTop, fntTxt2, 125, EDocFormatTextJustify.Left));

		nPosXOld+=125;
		fields.addLast(createTextStatic("Stron: ", new Point(nPosXOld,nSectionY),
				atLeftTop, fntTxt2, 50, EDocFormatTextJustify.Right));
		nPosXOld+=50;
		fields.addLast(createPageCount(new Point(nPosXOld,nSectionY), 
				atLeftTop, fntTxt2, 25, EDocFormatTextJustify.Left));

		// Closes the section one 6pt row (8) below that row.
		nSectionY+=nTxtHeight3;
		sections.add(createSection("ds_General", fieldsAsTab(fields),nSectionY, ESectionType.Basic));
		fields.clear();

		/// PAGE NO  
		nSectionY=0;
		nPosX=0;
		nPosX+=150;
		fields.addLast(createTextStatic("Str. ", new Point(nPosX, nSectionY), atLeftTop,
				fntTxt2, 25, EDocFormatTextJustify.Right));
		nPosX+=25;
		fields.addLast(createPageNo(new Point(nPosX, nSectionY), atLeftTop,
				fntTxt2, 25, EDocFormatTextJustify.Left));
		sections.add(createSection("ds_General", fieldsAsTab(fields),nSectionY+nTxtHeight3, ESectionType.NotFirstPageHeader));
		fields.clear();

		// Converts the list to the array returned by getSections, keeping insertion order.
		sectionsTab = new IDocumentFormatSection[sections.size()];
		sectionsTab = sections.toArray(sectionsTab);
	}

	/**
	 * Copies the field references into a new array of the list's current size, so the caller can
	 * clear and refill the list without changing fields already handed to a section; an empty list
	 * yields an empty array.
	 */
	private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {

		IDocumentFormatFieldBase [] fieldsTab = new IDocumentFormatFieldBase[fields.size()];
		for(int i=0;i<fieldsTab.length;i++) fieldsTab[i] = fields.get(i);
		return fieldsTab;
	}

	/**
	 * Width reported by getWidth; it matches the constructor's local paperWidth used for all
	 * coordinates.
	 */
	private final static int PAPER_WIDTH = 200;

	/**
	 * Filled once at the end of the constructor and returned as-is by getSections.
	 */
	private IDocumentFormatSection sectionsTab[];

	/**
	 * Builds the full layout on the first call only; every later call returns the same object.
	 */
	public static TPrintFormatRefundInvoice80mm getInstance() {
		if(instance==null)
			instance = new TPrintFormatRefundInvoice80mm();
		return instance;
	}

	/**
	 * Returns the static array itself, not a copy.
	 */
	public String[] getCopiesNames() {return copies; }

	/**
	 * Returns the stored array itself, with sections in the order they were added in the
	 * constructor.
	 */
	public IDocumentFormatSection[] getSections() {
		return sectionsTab;
	}

	public int getWidth() { return PAPER_WIDTH; }

	/**
	 * Always true for this format.
	 */
	public boolean getFitToPageWidth() { return true; }

	/**
	 * Constant 1 for this layout.
	 */
	public int getFormatVersion() { return 1; }			
}
