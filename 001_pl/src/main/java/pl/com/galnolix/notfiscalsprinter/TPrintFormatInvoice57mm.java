/*
 * Builds, once, the fixed layout of an invoice printout that is 136 units wide, stored as an
 * ordered array of sections made by TDocumentFormatFactory. Each section holds text fields, lines
 * and boxes placed at coordinates relative to that section's top-left corner. A running vertical
 * offset fy is advanced by font line heights as fields are appended to a scratch list. That offset
 * then becomes the section's height, the list is copied into the section and cleared, and fy is
 * reset for the next block. Static fields carry literal text, while dynamic fields carry key names
 * prefixed uf_ or if_ instead of text. Callers get the shared instance through getInstance and
 * read the sections, width, copy names and version through the IDocumentFormat methods.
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
 * Format wydruków dla faktur na drukarce 57mm
 */
final class TPrintFormatInvoice57mm implements IDocumentFormat {
	
	/**
	 * Names handed out by getCopiesNames: the first labels the original and the second labels the
	 * copy.
	 */
	private final static String[] copies = 
		new String[] { "ORYGINAŁ", "KOPIA" };
	
    /**
     * Single shared instance, created lazily; it stays null until the first getInstance call.
     */
    private static TPrintFormatInvoice57mm instance = null;

    /**
     * Layout width in the format's coordinate units. Full-width fields, boxes and right-hand frame
     * lines all use it, and the column stops below are absolute x positions inside it.
     */
    private final static int PAPER_WIDTH = 136;
	
    /**
     * Sections in exactly the order the constructor appended them; assigned once at the end of the
     * constructor.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Appends every section from top to bottom in a fixed pattern: place fields relative to y=0,
     * advance fy, pass fy (sometimes plus padding) as the section height, then clear the field
     * list. Moving a field without adjusting fy lets it overlap the next section or leaves a gap
     * before it.
     */
    private TPrintFormatInvoice57mm() {
    	
        // sections collects the finished sections in print-layout order; fields is a scratch list
        // reused for every section.
        final LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        final LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

        // Running y cursor inside the section being built; it is reset to 0 after each section is
        // emitted.
        int fy = 0;

        // All text uses Tahoma in 6, 7 or 8 point, in plain, italic or bold variants.
        final Font plainFont6 = new Font("Tahoma", Font.PLAIN, 6);
        final Font italicFont6 = new Font("Tahoma", Font.ITALIC, 6);
        final Font boldFont6 = new Font("Tahoma", Font.BOLD, 6);
        final Font plainFont7 = new Font("Tahoma", Font.PLAIN, 7);
        final Font boldFont7 = new Font("Tahoma", Font.BOLD, 7);
        final Font italicFont7 = new Font("Tahoma", Font.ITALIC, 7);
        final Font boldFont8 = new Font("Tahoma", Font.BOLD, 8);
        final Font boldFontTable = new Font("Tahoma", Font.BOLD, 7);

        // Line pitch is point size + 2, so the 6pt fonts advance 8 units, the 7pt fonts 9 units
        // and the 8pt font 10 units.
        final int plainFontHeight6 = plainFont6.getSize() + 2;
        final int boldFontHeight6 = boldFont6.getSize() + 2;
        final int italicFontHeight6 = italicFont6.getSize() + 2;
        final int plainFontHeight7 = plainFont7.getSize() + 2;
        final int boldFontHeight7 = boldFont7.getSize() + 2;
        final int italicFontHeight7 = italicFont7.getSize() + 2;
        final int boldFontHeight8 = boldFont8.getSize() + 2;

        // boldFontTable is a separate 7pt bold object, so its pitch of 9 equals boldFontHeight7.
        final int boldTableFontHeight = boldFontTable.getSize() +2;
        
        
        //Info ogólna - góra
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
                new Point(0, 0),
                EDocFieldAnchorType.atLeftTop,
                boldFontTable,
                PAPER_WIDTH,
                EDocFormatTextJustify.Center));
        
        //sekcja - cz. współna tabel
        sections.add(TDocumentFormatFactory.createSection("ds_DocTableTab", fieldsAsTab(fields), boldTableFontHeight, ESectionType.TableLine));
        // Clearing is safe because fieldsAsTab already copied the fields into the section's own
        // array.
        fields.clear();
        
        fy = 0;
    	
    	
        // Top row: the copy-name field, centred across the full width.
        fields.addLast(TDocumentFormatFactory.createCopyName(new Point(0, fy), 
                EDocFieldAnchorType.atLeftTop, 
                plainFont7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        fy += plainFontHeight7;
        
        
        // Label/value rows: each label is right-aligned in 0..68 and its value right-aligned in
        // 70..136, leaving a 2-unit gap; each row advances 9.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", 
        		new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 68, 
        		EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", 
        		new Point(70, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 66, 
        		EDocFormatTextJustify.Right));
        fy += plainFontHeight7;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Data sprzedaży:", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 68, 
                EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale", 
                new Point(70, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 66, 
                EDocFormatTextJustify.Right));
        fy += plainFontHeight7;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 68, 
                EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", 
                new Point(70, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 66, 
                EDocFormatTextJustify.Right));
        fy += plainFontHeight7;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer systemowy:", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 68, 
                EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptDocNumber", 
                new Point(70, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 66, 
                EDocFormatTextJustify.Right));
        fy += plainFontHeight7;


        
        // One copy-name row plus four label rows give 5 × 9 = 45, and 3 units of padding make the
        // section height 48.
        fy += 3;
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 
                fy, ESectionType.Basic));
        fields.clear();
        fy=0;
        
        
        // Seller caption strip: a full-width rule at y = 9/2 = 4 (integer division), with the
        // caption centred in 43..93, which leaves 43 units on each side.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, italicFontHeight7/2), 
                new Point(PAPER_WIDTH, italicFontHeight7/2), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic(" sprzedawca ", 
                new Point(43, fy), EDocFieldAnchorType.atLeftTop, boldFont7, 50, EDocFormatTextJustify.Center));
        fy += boldFontHeight7;
        // Short side walls run from y=4 down to 9 at x=0 and x=136, opening the frame that the
        // next two sections continue down to its bottom rule.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, boldFontHeight7/2), 
        		new Point(0, fy), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, boldFontHeight7/2), 
        		new Point(PAPER_WIDTH, fy), 1));
        
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 
                fy, ESectionType.Basic));
        fields.clear();
        fy=0;

        
        // Shop name row, inset 2 units on each side (width 132), with its own side walls from 0 to
        // 8 so the frame stays closed for this row.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", 
                new Point(2, fy), EDocFieldAnchorType.atLeftTop, boldFont6, PAPER_WIDTH-4, 
                EDocFormatTextJustify.Left));
        fy += boldFontHeight6;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), 
        		new Point(0, fy), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), 
        		new Point(PAPER_WIDTH, fy), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_ShopName", 
                fieldsAsTab(fields), fy, ESectionType.TableLine));
        fields.clear();
        fy = 0;

        
        // fx is the horizontal cursor for fields that share a row.
        int fx = 0;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopStreet", 
                new Point(2, fy), EDocFieldAnchorType.atLeftTop, plainFont6, PAPER_WIDTH-4, 
                EDocFormatTextJustify.Left));
        fy += plainFontHeight6;
        
        // Postal code in a 25-unit slot starting at x=2; the city then starts at x=25 with width
        // 136 - 25 - 2 = 109, ending 2 units short of the right wall.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode", 
                new Point(2, fy), EDocFieldAnchorType.atLeftTop, plainFont6, 25, 
                EDocFormatTextJustify.Left));
        fx += 25;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopCity", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont6, PAPER_WIDTH-fx-2, 
                EDocFormatTextJustify.Left));
        
        
        fy += plainFontHeight6;
        fx = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", 
                new Point(2, fy), EDocFieldAnchorType.atLeftTop, plainFont6, 20, 
                EDocFormatTextJustify.Left));
        // The NIP label gets a 20-unit slot, and the value starts at x=22 with width 136 - 22 - 2
        // = 112.
        fx += 22;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont6, PAPER_WIDTH-fx-2, 
                EDocFormatTextJustify.Left));
        // The extra 2 units put the bottom rule at y = 8 + 8 + 8 + 2 = 26, just below the NIP row.
        fy += plainFontHeight6 + 2;

        // Side walls from 0 to 26 plus the bottom rule close the frame that the caption strip
        // opened.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, fy), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), 
        		new Point(PAPER_WIDTH, fy), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, fy), new Point(PAPER_WIDTH, fy), 1));
        // 5 units of space after the frame give a section height of 31.
        fy+=5; 
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 
                fy, ESectionType.Basic));
        fields.clear();
        fy=0;

        //info odbiorcy
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, boldFontHeight7/2), 
                new Point(PAPER_WIDTH, boldFontHeight7/2), 1));
        // Customer caption strip, built like the seller strip: the rule at y=4 was just added, and
        // the caption is centred in 43..93.
        fields.addLast(TDocumentFormatFactory.createTextStatic("  odbiorca  ", 
                new Point(43, fy), EDocFieldAnchorType.atLeftTop, boldFont7, 50, EDocFormatTextJustify.Center));
        fy += boldFontHeight7;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, boldFontHeight7/2), 
        		new Point(0, fy), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, boldFontHeight7/2), 
        		new Point(PAPER_WIDTH, fy), 1));
        
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 
                fy, ESectionType.Basic));
        fields.clear();
        fy=0;

        // Customer name row, laid out the same way as the shop name row: 2-unit inset and side
        // walls from 0 to 8.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName", 
                new Point(2, fy), EDocFieldAnchorType.atLeftTop, boldFont6, PAPER_WIDTH-4, 
                EDocFormatTextJustify.Left));
        fy += boldFontHeight6;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), 
        		new Point(0, fy), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), 
        		new Point(PAPER_WIDTH, fy), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_CustomerName", 
                fieldsAsTab(fields), fy, ESectionType.TableLine));
        fields.clear();
        fy = 0;

        
        fx = 0;
        // Customer address block mirrors the shop block: street at y=0, postal code and city at
        // y=8, NIP at y=16, bottom rule at 26 and section height 31.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerStreet", 
                new Point(2, fy), EDocFieldAnchorType.atLeftTop, plainFont6, PAPER_WIDTH-4, 
                EDocFormatTextJustify.Left));
        fy += plainFontHeight6;
        
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerPostalCode", 
                new Point(2, fy), EDocFieldAnchorType.atLeftTop, plainFont6, 25, 
                EDocFormatTextJustify.Left));
        fx += 25;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerCity", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont6, PAPER_WIDTH-fx-2, 
                EDocFormatTextJustify.Left));
        
        
        fy += plainFontHeight6;
        fx = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", 
                new Point(2, fy), EDocFieldAnchorType.atLeftTop, plainFont6, 20, 
                EDocFormatTextJustify.Left));
        fx += 22;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerNip", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont6, PAPER_WIDTH-fx-2, 
                EDocFormatTextJustify.Left));
        fy += plainFontHeight6 + 2;

        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, fy), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), 
        		new Point(PAPER_WIDTH, fy), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, fy), new Point(PAPER_WIDTH, fy), 1));
        fy+=5; 
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 
                fy, ESectionType.Basic));
        fields.clear();
        fy=0;

        
        //Pozycje dokumentu - nagłówek
        final int colLp = 11;
        // Column stops for the first row of each product entry: number 0..11, name 11..85,
        // quantity 85..120, unit 120..136.
        final int colName1 = 85;
        final int colQuantity1 = 120;
        final int colUnit1 = PAPER_WIDTH;
        final int[] xTab1 = {0, colLp, colName1, colQuantity1, colUnit1};
        
        final int colLp2 = 11;
        // Column stops for the second row: PKWiU label 11..36, code 36..102, VAT label 102..120,
        // rate 120..136.
        final int colPkwiu2 = 36;
        final int colPkwiruLbl2 = 102;
        final int colVatRate2 = 120;
        final int colVatLbl2 = PAPER_WIDTH;
        final int[] xTab2 = {0, colLp2, colPkwiu2, colPkwiruLbl2, colVatRate2, colVatLbl2};
        
        // Four money columns split at 34, 68 and 102. The headers, item rows, totals and VAT table
        // all use these stops, so their values line up vertically.
        final int col1 = 34;
        final int col2 = 68;
        final int col3 = 102;
        final int[] xTab3 = {0, col1, col2, col3, PAPER_WIDTH};
     
        
        fy = 0;
        // Header box height 9 × 2 + 3 = 21: two caption rows starting at y=2, with 1 unit left
        // below the second row.
        final int h = plainFontHeight7*2 + 3;
        // Outline of the product table header, with full-height dividers at 34, 68 and 102
        // splitting it into four cells.
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, PAPER_WIDTH, h, 1, 
                EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(xTab3[1], 0), 
                new Point(xTab3[1], h), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(xTab3[2], 0), 
                new Point(xTab3[2], h), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(xTab3[3], 0), 
                new Point(xTab3[3], h), 1));
        
        // Two-line captions sit at y=2 and y=11, 2 units right of each divider. Widths are column
        // width minus 3 (31), or minus 4 (30) in the last column so the text stays clear of the
        // right border.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", 
                new Point(xTab3[0]+2, fy+2), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[1]-xTab3[0]-3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", 
                new Point(xTab3[0]+2, fy+2+plainFontHeight7), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[1]-xTab3[0]-3, EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", 
                new Point(xTab3[1]+2, fy+2), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[2]-xTab3[1]-3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", 
                new Point(xTab3[1]+2, fy+2+plainFontHeight7), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[2]-xTab3[1]-3, EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek", 
                new Point(xTab3[2]+2, fy+2), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[3]-xTab3[2]-3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT", 
                new Point(xTab3[2]+2, fy+2+plainFontHeight7), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[3]-xTab3[2]-3, EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", 
                new Point(xTab3[3]+2, fy+2), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[4]-xTab3[3]-4, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", 
                new Point(xTab3[3]+2, fy+2+plainFontHeight7), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[4]-xTab3[3]-4, EDocFormatTextJustify.Center));
        
        // fy becomes 18, and the height of 18 + 4 = 22 leaves one unit below the 21-high box.
        fy+=plainFontHeight7*2;
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 
                fy+4, ESectionType.TableHeader));
        fields.clear();
        fy=0;
        
        
        
        //Pozycje dokumentu
        fx = 0+2;
        // Each product entry spans three text rows. Text starts at a 2-unit margin, and fx adds
        // column widths so each x is 2 + column stop: number at 2, name at 13, quantity at 87,
        // unit at 122.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, colLp-1, EDocFormatTextJustify.Left));
        fx += colLp;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, colName1-colLp-1, 
                EDocFormatTextJustify.Left));
        fx += colName1-colLp; 
        // Quantity is right-aligned in width 120 - 85 - 2 = 33, ending 2 units before the unit
        // name so the two don't touch.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                colQuantity1-colName1-2, EDocFormatTextJustify.Right));
        fx += colQuantity1-colName1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                colUnit1-colQuantity1-1, EDocFormatTextJustify.Left));
        fy += plainFontHeight7;

        fx = 0+2;
        // Second row: the "PKWiU:" label starts at 2 + 11 = 13 to line up under the product name,
        // and the code follows at 38.
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU:", 
                new Point(fx+colLp2, fy), EDocFieldAnchorType.atLeftTop, plainFont7, colPkwiu2-colLp2-1, EDocFormatTextJustify.Left));
        fx += colPkwiu2; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                colPkwiruLbl2-colPkwiu2-1, EDocFormatTextJustify.Left));
        fx += colPkwiruLbl2-colPkwiu2; 
        // The VAT label is at x=104 with width 17, and the rate is at 122 with width 15.
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT:", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, colVatRate2-colPkwiruLbl2-1, EDocFormatTextJustify.Left));
        fx += colVatRate2-colPkwiruLbl2; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                colVatLbl2-colVatRate2-1, EDocFormatTextJustify.Left));
        fy += plainFontHeight7;
        
        fx = 0+2;
        // Third row: money values right-aligned in 31-wide slots at x = 2, 36, 70 and 104. Each
        // slot ends 1 unit before the next divider, e.g. 36 + 31 = 67 against the divider at 68.
        // The gross amount is bold.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, col1-3, 
                EDocFormatTextJustify.Right));
        fx += col1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                col2-col1-3, EDocFormatTextJustify.Right));
        fx += col2-col1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7,
                col3-col2-3, EDocFormatTextJustify.Right));
        fx += col3-col2; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, boldFont7,
                PAPER_WIDTH-col3-3, EDocFormatTextJustify.Right));
        fy += plainFontHeight7;
        
        fx = 0;
        // A full-width rule at y = 27 closes each entry, and the height of 28 puts the next entry
        // one unit below it.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(fx, fy), new Point(PAPER_WIDTH, fy), 1));
        
        //po pozycja (linia)
        fy+=1;
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", 
                fieldsAsTab(fields), fy, ESectionType.TableLine));
        fields.clear();
        fy=0;
        
        
        //Pozycje dokumentu - podsumowanie
        fx = 0+2;
        // Totals row at y=3: "Razem:" right-aligned under the price column, with the net, VAT and
        // gross sums under their item columns.
        fy += 3;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, boldFont7, col1-3, 
                EDocFormatTextJustify.Right));
        fx += col1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                col2-col1-3, EDocFormatTextJustify.Right));
        fx += col2-col1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                col3-col2-3, EDocFormatTextJustify.Right));
        fx += col3-col2; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, boldFont7, 
                PAPER_WIDTH-col3-3, EDocFormatTextJustify.Right));
        
        
        // Footer height 3 + 9 + 8 = 20, leaving 8 units below the bold totals row.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", 
                fieldsAsTab(fields), fy+boldFontHeight7+8, ESectionType.TableFooter));
        fields.clear();
        fy=0;
        
        
        
        //Tabela vat - nagłówek
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, PAPER_WIDTH, h, 1, 
                EDocFieldAnchorType.atLeftTop));
        // The VAT header reuses the 21-high box. Only the divider at 34 is full height; the
        // dividers at 68 and 102 start at h/2 = 10, so the top row to their right is one merged
        // cell.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(xTab3[1], 0), new Point(xTab3[1], h), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(xTab3[2], h/2), 
                new Point(xTab3[2], h), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(xTab3[3], h/2), 
                new Point(xTab3[3], h), 1));
        
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka", 
                new Point(xTab3[0]+2, fy+2), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[1]-xTab3[0]-3, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("VAT", 
                new Point(xTab3[0]+2, fy+2+plainFontHeight7), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[1]-xTab3[0]-3, EDocFormatTextJustify.Center));

        // The merged caption spans from x=36 with width 136 - 34 - 4 = 98. The netto, podatek and
        // brutto captions below it sit in the three split cells.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Kwoty w stawkach VAT", 
                new Point(xTab3[1]+2, fy+2), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[4]-xTab3[1]-4, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", 
                new Point(xTab3[1]+2, fy+2+plainFontHeight7), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[2]-xTab3[1]-3, EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("podatek", 
                new Point(xTab3[2]+2, fy+2+plainFontHeight7), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[3]-xTab3[2]-3, EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", 
                new Point(xTab3[3]+2, fy+2+plainFontHeight7), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTab3[4]-xTab3[3]-4, EDocFormatTextJustify.Center));
        
        // Height 21 + 1 = 22, matching the product table header.
        fy+=h;
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", 
                fieldsAsTab(fields), fy+1, ESectionType.TableHeader));
        fields.clear();
        fy=0;
        
        
        //Pozycja tabeli vat
        fx = 0+2;
        
        // VAT table rows use the same four right-aligned slots at x = 2, 36, 70 and 104 as the
        // item money row, so rate, net, VAT and gross line up under the header.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, col1-3, EDocFormatTextJustify.Right));
        fx += col1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, col2-col1-3, EDocFormatTextJustify.Right));
        fx += col2-col1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, col3-col2-3, EDocFormatTextJustify.Right));
        fx += col3-col2; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, PAPER_WIDTH-col3-3, EDocFormatTextJustify.Right));
        // No row advance happened in this section, so fy is still 0 and the row height is just 0 +
        // 9.
        fy=0;


        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", 
                fieldsAsTab(fields), fy+plainFontHeight7, ESectionType.TableLine));
        fields.clear();
        fy=0;
        
        
        //Vat podsumowanie
        fx = 0+2;
        
        // Summary layout: a full-width rule at y=3, totals text at y=6, and section height 6 + 9 =
        // 15.
        fy += 3;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, fy), new Point(PAPER_WIDTH, fy), 1));
        fy+=3;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, col1-3, 
                EDocFormatTextJustify.Right));
        fx += col1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                col2-col1-3, EDocFormatTextJustify.Right));
        fx += col2-col1; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                col3-col2-3, EDocFormatTextJustify.Right));
        fx += col3-col2; 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                PAPER_WIDTH-col3-3, EDocFormatTextJustify.Right));
        
        
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", 
                fieldsAsTab(fields), fy+plainFontHeight7, ESectionType.TableFooter));
        fields.clear();
        fy=0;
        
        
        
        //Rozliczenie transakcji
        fx = 0;
        // The settlement block starts 6 units down. Labels are right-aligned in 0..68, and values
        // are right-aligned from x=70 (wCol1Rlz) with width 66 (wCol2Rlz), ending exactly at 136.
        fy += 6;
        final int xTabRlz = 68;
        final int wCol1Rlz = xTabRlz + 2;
        final int wCol2Rlz = PAPER_WIDTH-xTabRlz-2;
        
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "Wart. opakowań:", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTabRlz, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance", 
                new Point(fx+wCol1Rlz, fy), EDocFieldAnchorType.atLeftTop, plainFont7,
                wCol2Rlz, EDocFormatTextJustify.Right));

        fy += plainFontHeight7;
        // The discount row's label is also a dynamic field, so both its caption and its amount
        // come from keys.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DiscountTitle", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTabRlz, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue", 
                new Point(fx+wCol1Rlz, fy), EDocFieldAnchorType.atLeftTop, plainFont7,
                wCol2Rlz, EDocFormatTextJustify.Right));

        fy += plainFontHeight7;
        // The amount due row uses bold for both the label and the value.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Do zapłaty:", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, boldFont7, 
                xTabRlz, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal", 
                new Point(fx+wCol1Rlz, fy), EDocFieldAnchorType.atLeftTop, boldFont7,
                wCol2Rlz, EDocFormatTextJustify.Right));


        fy += plainFontHeight7;
        // The total in words spans the full width in 6pt, so the next row advances 8 instead of 9.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont6, PAPER_WIDTH, 
                EDocFormatTextJustify.Right));
        
        fy += plainFontHeight6;
        // Payment name and date pair: both are dynamic and use xTabRlz + 2, the same x as
        // wCol1Rlz.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentName", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTabRlz, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentDate", 
                new Point(xTabRlz+2, fy), EDocFieldAnchorType.atLeftTop, plainFont7,
                PAPER_WIDTH-xTabRlz-2, EDocFormatTextJustify.Right));

        fy += plainFontHeight7;
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "Forma płatności:",
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTabRlz, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentForm", 
                new Point(xTabRlz+2, fy), EDocFieldAnchorType.atLeftTop, plainFont7,
                PAPER_WIDTH-xTabRlz-2, EDocFormatTextJustify.Right));


        fy += plainFontHeight7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zapłacono:", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, 
                xTabRlz, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValuePaid", 
                new Point(xTabRlz+2, fy), EDocFieldAnchorType.atLeftTop, plainFont7,
                PAPER_WIDTH-xTabRlz-2, EDocFormatTextJustify.Right));
        
        // Rows sit at 6, 15, 24, 33 (8-unit verbal line), 41, 50 and 59, so the section height is
        // 68.
        fy += plainFontHeight7;
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 
                fy, ESectionType.Basic));
        fields.clear();
        fy=0;
        
        
        
        //Komentarz
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Comment", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont6, PAPER_WIDTH, 
                EDocFormatTextJustify.Left));
        // The comment is one 6pt full-width field in its own TableLine section of height 8.
        fy += plainFontHeight6;
        sections.add(TDocumentFormatFactory.createSection("ds_Comment", fieldsAsTab(fields), 
                fy, ESectionType.TableLine));
        fields.clear();

        // fy is not reset after the comment section, so it is 8 + 9 = 17 here, and the signature
        // block's first field sits 17 units below its section's top.
        fy += 9;
        //wystawiający
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, boldFont7, PAPER_WIDTH, 
                EDocFormatTextJustify.Center));
        // This advances by the 8pt bold pitch (10) even though the caption is 7pt, so the name
        // lands at y=27.
        fy += boldFontHeight8;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, italicFont7, PAPER_WIDTH, 
                EDocFormatTextJustify.Center));
        // 9 for the name line plus 20 blank units reserve space for a stamp and signature, putting
        // the dotted line at y=56.
        fy += italicFontHeight7+20;
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                ". . . . . . . . . . . . . . . . . . . . . . . .", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, PAPER_WIDTH, 
                EDocFormatTextJustify.Center));
        fy += plainFontHeight7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("(pieczątka i podpis osoby", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        fy += plainFontHeight7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        fy += plainFontHeight7;
        
        // A 6-unit gap, then the receiver block mirrors the issuer block: caption at 89, name at
        // 99, dotted line at 128, and the two caption lines at 137 and 146.
        fy += 6;
        //odbiorca
        fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, boldFont7, PAPER_WIDTH, 
                EDocFormatTextJustify.Center));
        fy += boldFontHeight8;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, italicFont7, PAPER_WIDTH, 
                EDocFormatTextJustify.Center));
        fy += italicFontHeight7+20;
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                ". . . . . . . . . . . . . . . . . . . . . . . .", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, PAPER_WIDTH, 
                EDocFormatTextJustify.Center));
        fy += plainFontHeight7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("(pieczątka i podpis osoby", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        fy += plainFontHeight7;
        fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru)", 
                new Point(0, fy), EDocFieldAnchorType.atLeftTop, plainFont7, PAPER_WIDTH, EDocFormatTextJustify.Center));
        
        fy += plainFontHeight7;
        // Footer row at y=161: static credit text in 0..85, "Stron: " right-aligned in 85..119,
        // and the page count in 119..136.
        fy += 6;
        fx = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk z programu PC-POS 7", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, italicFont6, 85, 
                EDocFormatTextJustify.Left));
        fx += 85;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stron: ", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, italicFont6, 34, 
                EDocFormatTextJustify.Right));
        fx += 34;
        fields.addLast(TDocumentFormatFactory.createPageCount(
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, italicFont6, 17, 
                EDocFormatTextJustify.Left));
        fy += italicFontHeight6;
        // The entire signature and footer block is one Basic section of height 161 + 8 = 169.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 
                fy, ESectionType.Basic));
        fields.clear();
        fy=0;
        
        
        
        //Sekcja nagłówka dla każdej następnej strony
        fx = 0;
        // Header used on pages after the first: "Str. " right-aligned in 102..119 and the page
        // number in 119..136, one 6pt row of height 8.
        fx += 102;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Str. ", 
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, italicFont6, 17, 
                EDocFormatTextJustify.Right));
        fx += 17;
        fields.addLast(TDocumentFormatFactory.createPageNo(
                new Point(fx, fy), EDocFieldAnchorType.atLeftTop, italicFont6, 17, 
                EDocFormatTextJustify.Left));
        fy += italicFontHeight6;
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 
                fy, ESectionType.NotFirstPageHeader));
        fields.clear();
        fy=0;
        
        
        // toArray keeps the list order, so the array order is the order in which the sections were
        // appended above.
        sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * Copies the scratch list into a new array of the same size, so the caller's later
     * fields.clear() doesn't empty a section that was already built. An empty list gives a
     * zero-length array.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {

        IDocumentFormatFieldBase[] tab = new IDocumentFormatFieldBase[fields.size()];

        for (int i = 0; i < tab.length; i++) tab[i] = fields.get(i);

        return tab;
    }

    /**
     * Builds the whole layout on the first call only; every later call returns the same object
     * without running the constructor again.
     */
    static public TPrintFormatInvoice57mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatInvoice57mm();
        }
        return instance;
    }

	@Override
	public String[] getCopiesNames() {
		// Returns the static two-element array of copy names: original first, copy second.
		return copies;
	}

	@Override
	public IDocumentFormatSection[] getSections() {
		// Returns the section array built once by the constructor.
		return sectionsTab;
	}

	@Override
	public int getWidth() {
		// The fixed 136-unit layout width that all coordinates in the constructor assume.
		return PAPER_WIDTH;
	}

	@Override
	public boolean getFitToPageWidth() {
		// Always false for this layout.
		return false;
	}

	@Override
	public int getFormatVersion() {
		// Constant format version 1.
		return 1;
	}
}
