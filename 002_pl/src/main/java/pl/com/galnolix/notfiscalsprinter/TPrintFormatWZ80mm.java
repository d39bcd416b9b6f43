/*
 * Builds, once, a fixed print layout for a narrow roll document and serves it through the
 * IDocumentFormat interface: a title and number, a seller box and a recipient box, an item table,
 * a VAT summary table, discount and payment lines, two signature blocks and a page footer. The
 * private constructor assembles every section the same way: it fills a shared field list with
 * text, line, box and page-number fields from TDocumentFormatFactory, copies that list into an
 * array with fieldsAsTab, passes the array and a height to createSection, then clears the list.
 * Field coordinates are relative to the top of their own section, so y is usually reset to 0
 * first, and its final value becomes the section height. getInstance builds the object lazily, and
 * the getters then return the prebuilt section array, copy names and width.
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
 * A singleton: the constructor is private, so getInstance is the only way to get the layout, and
 * every caller gets the same section array.
 */
final class TPrintFormatWZ80mm implements IDocumentFormat {

	
	/**
	 * Width of the layout in its own units. Full-width fields, border lines and the right edges of
	 * boxes use it, and getWidth reports it. The column boundary tables further down are
	 * hard-coded up to 200, so changing this value does not move them.
	 */
	private static final int PAPER_WIDTH = 200;
	
	//  stałe - copies[]
	private static final String copies[] = { "ORYGINA\u0141", "KOPIA" };

	/**
	 * Stays null until the first getInstance call builds the layout, and that same object is
	 * reused after that.
	 */
	private static TPrintFormatWZ80mm instance = null;
	
	/**
	 * Holds the sections in the order the constructor added them. getSections returns this array
	 * itself.
	 */
	private final IDocumentFormatSection sectionsTab[];

	
	/**
	 * Copies the list into a new array of the same size, keeping list order; an empty list gives
	 * an empty array. Because the array is new, the constructor can clear its scratch list right
	 * after each createSection call without emptying the section it just built. LinkedList.get is
	 * linear, so the copy is quadratic in the number of fields, which is negligible for the few
	 * fields in each section.
	 */
	private IDocumentFormatFieldBase[] fieldsAsTab( LinkedList<IDocumentFormatFieldBase> aField ) {
		IDocumentFormatFieldBase retVal[] = new IDocumentFormatFieldBase[aField.size()];
		for ( int i=0; i<retVal.length; ++i )
			retVal[i] = aField.get( i );
		return retVal;
	}

	

	
	/**
	 * Lays out all sections from top to bottom; getInstance calls it only while no instance exists
	 * yet.
	 */
	private TPrintFormatWZ80mm() {
			
		// Sections are collected here in print order and turned into sectionsTab at the end.
		LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();	// sekcje
		// Scratch list reused for every section: it is filled, copied by fieldsAsTab, then
		// cleared. A missing clear would carry fields over into the next section.
		LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();	// pola
		
		// Set to PAPER_WIDTH - 2 = 198 before the name rows. Name fields start at x = 2 with width
		// lx - 2, so they end at 198, inside the right border line at 200.
		int lx = 0;			// kolumna x linie
		// Spacing added to a font's point size to get that font's line height.
		int docLineHeightAdd = 2;
		
		// fonty
		Font f6n = new Font( "Tahoma", Font.PLAIN, 6 );		
		Font f6ni = new Font( "Tahoma", Font.ITALIC, 6 );
		Font f6b = new Font( "Tahoma", Font.BOLD, 6 );

		Font f7n = new Font("Tahoma", Font.PLAIN, 7 );		
		Font f7b = new Font("Tahoma", Font.BOLD, 7 );		
		Font f7ni = new Font("Tahoma", Font.ITALIC, 7 );
		Font f8b = new Font("Tahoma", Font.BOLD, 8 );		
		// Same style and size as f7b; it is used only for the title and the document number.
		Font mainFont = new Font("Tahoma", Font.BOLD, 7 );
		
		// wysokości linii
		int f6jedna = f6n.getSize() + 2;
		// All three size-6 heights work out to 6 + 2 = 8.
		int f6jedna_b = f6b.getSize() + docLineHeightAdd;
		int f6jedna_i = f6ni.getSize() + docLineHeightAdd;

		// Size-7 heights are 7 + 2 = 9 for jedna, jedna_b and jedna_i, and jedna_b8 is 8 + 2 = 10;
		// these values step y from one row to the next.
		int jedna = f7n.getSize() + docLineHeightAdd;		
		int jedna_b = f7b.getSize() + docLineHeightAdd;		
		int jedna_i = f7ni.getSize() + docLineHeightAdd;
		int jedna_b8 = f8b.getSize() + docLineHeightAdd;		
		// y is the running vertical offset inside the current section and x the running horizontal
		// one; both are reset between sections.
		int y = 0;
		int x = 0;
		
		// ---------- Nagłówek WZ
		{
			
			// nr dokumentu
			fields.addLast(TDocumentFormatFactory.createTextStatic( "WYDANIE ZEWN\u0118TRZNE nr", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, mainFont , PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			// The title takes one 9-unit row and the number follows at y = 9, so this section ends
			// up 18 high. Both are centered across the full 200 width.
			y += jedna;
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DocNumber", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, mainFont , PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			y += jedna;
			sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.Basic ));
			fields.clear();

			// data
			y = 0;
			// Labels are right-aligned in 0..120 and values right-aligned in 122..200, so each
			// label meets its value across a 2-unit gap.
			fields.addLast(TDocumentFormatFactory.createTextStatic( "Data wystawienia:", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , 120, IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DocDate", new Point( 122, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , PAPER_WIDTH-122, IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			y += jedna;
			// numer kasy
			fields.addLast(TDocumentFormatFactory.createTextStatic( "Numer kasy:", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , 120, IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DocPosName", new Point( 122, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , PAPER_WIDTH-122, IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			y += jedna;			
			
			// wysokość sekcji
			sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y + jedna, IDocumentFormatSection.ESectionType.Basic ));
			// The section just added is 18 + 9 = 27 high: two filled rows plus one empty 9-unit
			// row below them.
			fields.clear();
			
			y = 0;
			// The description spans the full 200 width, right-aligned, and has a section of its
			// own named ds_AdditionalDescription.
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_Description", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, 200 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			y += jedna;
			// The height is one line, so the next section starts below the description.
			sections.add(TDocumentFormatFactory.createSection( "ds_AdditionalDescription", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.Basic ));
			fields.clear();
			
			// sprzedawca
			y = 0;
			// Heading bar: a horizontal rule at jedna_b / 2 = 4 (integer division of 9), with the
			// label centered over it in 75..125, the middle 50 units of the 200 width. The label
			// is padded with a space on each side.
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, y+jedna_b/2 ), new Point(PAPER_WIDTH, y+jedna_b/2), 1 ));
			fields.addLast(TDocumentFormatFactory.createTextStatic( " sprzedawca ", new Point( 75, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7b, 50 , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));	
			y += jedna_b;
			// Short vertical lines run from y = 4 down to 9 at both edges and start the box sides
			// that the shop rows below continue.
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, jedna_b/2 ), new Point( 0, y), 1 ));
			fields.addLast(TDocumentFormatFactory.createLine( new Point( PAPER_WIDTH, jedna_b/2 ), new Point( PAPER_WIDTH, y), 1 ));
			
			// The section is 9 high, the bold size-7 line height.
			sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.Basic ));
			fields.clear();
			//rozmiar kolumny
			lx = PAPER_WIDTH - 2;
			
			// sprzedawca ---------------------------------------------------------------------------------
			y = 0;
			// nazwa
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_ShopName", new Point( 2, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6b, lx-2, IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			
			// One 8-unit row. The left and right lines span exactly this height, so stacked
			// sections form continuous box sides.
			y += f6jedna_b;
			// lewa
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, 0 ), new Point( 0, y ), 1 ));
			// prawa
			fields.addLast(TDocumentFormatFactory.createLine( new Point( PAPER_WIDTH, 0 ), new Point( PAPER_WIDTH, y ), 1 ));
			// Typed TableLine rather than Basic; the type and the name ds_ShopName80 go to
			// createSection unchanged.
			sections.add(TDocumentFormatFactory.createSection( "ds_ShopName80", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.TableLine ));
			fields.clear();

			y = 0;
			x = 0;
			// ulica
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_ShopStreet", new Point( 2, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6n, lx-2, IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			// The street takes one 8-unit row, and the postal code and city share the next one.
			y += f6jedna;
			
			// kod
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_ShopPostalCode", new Point( 2, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6n,  25 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));

			// The city starts at x = 25 with width (200 - 25) - 2 = 173, so it ends at 198, inside
			// the right border.
			x = 25;
			// miasto
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_ShopCity", new Point( x, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6n, (PAPER_WIDTH-x)-2 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			y += f6jedna;
			
			// nip
			x = 0;
			fields.addLast(TDocumentFormatFactory.createTextStatic( "NIP:", new Point( 2, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6n, 20, IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			// The NIP label is 20 wide at x = 2. Moving x to 22 puts the value right after it,
			// with width 200 - 22 - 2 = 176.
			x += 22;
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_ShopNip", new Point( x, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6n, (PAPER_WIDTH-x)-2, IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			y += f6jedna;
			
			// linie zewnętrzne
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, 0 ), new Point( 0, y ), 1 ));			
			fields.addLast(TDocumentFormatFactory.createLine( new Point( PAPER_WIDTH, 0 ), new Point( PAPER_WIDTH, y ), 1 ));
			sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.Basic ));
			fields.clear();
						
			// BDO
			y = 0;
			// The BDO row has a fixed height of 6 instead of a font line height, and its side
			// lines run from 0 to 6 to match.
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, y ), new Point( 0, y+6 ), 1 ));
			fields.addLast(TDocumentFormatFactory.createLine( new Point( PAPER_WIDTH, y ), new Point( PAPER_WIDTH, y+6 ), 1 ));
			fields.addLast(TDocumentFormatFactory.createTextStatic( "Numer rejestrowy BDO:", new Point( 2, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6n, 65, IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			// The value starts where the 65-wide label ends (2 + 65 = 67) and gets a width of 200
			// - 67 - 2 = 131.
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_bdo", new Point( 2+65, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6n, PAPER_WIDTH-(2+65)-2, IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			y += 6;
			sections.add(TDocumentFormatFactory.createSection( "ds_Bdo", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.Basic ));
			fields.clear();

			// zamknięcie ramki
			x = 0;
			y = 3;
			// Closes the seller frame: side lines from 0 (y - y) down to 3, then a bottom rule at
			// 3. The section is y + 1 = 4 high, so the rule lies inside it rather than on its
			// lower edge.
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, y-y ), new Point( 0, y ), 1 ));
			fields.addLast(TDocumentFormatFactory.createLine( new Point( PAPER_WIDTH, y-y ), new Point( PAPER_WIDTH, y ), 1 ));
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, y ), new Point( PAPER_WIDTH, y ), 1 ));
			sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y+1, IDocumentFormatSection.ESectionType.Basic ));
			fields.clear();
						
			// ------------------------------------------------------------------------------------------
			// odbiorca
			y = 0;
			// The recipient heading uses the seller heading's geometry: a rule at 4, the label in
			// 75..125, side stubs from 4 to 9 and a height of 9.
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, y+jedna_b/2 ), new Point(PAPER_WIDTH, y+jedna_b/2), 1 ));
			fields.addLast(TDocumentFormatFactory.createTextStatic( " odbiorca ", new Point( 75, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7b, 50 , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));	
			y += jedna_b;
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, jedna_b/2 ), new Point( 0, y), 1 ));
			fields.addLast(TDocumentFormatFactory.createLine( new Point( PAPER_WIDTH, jedna_b/2 ), new Point( PAPER_WIDTH, y), 1 ));
			
			sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.Basic ));
			fields.clear();

			// ---------- Nagłówek kontrahent
			// nazwa kontrachenta
			y = 0;			
			// The customer name is in bold size 6 from x = 2 to 198, in one 8-unit TableLine row
			// framed by side lines like the shop name.
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_CustomerName", new Point( 2, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6b, lx-2, IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			y += f6jedna_b;
			// lewa
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, 0 ), new Point( 0, y ), 1 ));
			// prawa
			fields.addLast(TDocumentFormatFactory.createLine( new Point( PAPER_WIDTH, 0 ), new Point( PAPER_WIDTH, y ), 1 ));
			sections.add(TDocumentFormatFactory.createSection( "ds_CustomerName80", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.TableLine ));
			fields.clear();
						
			y = 0;
			// druga linia dodatkowe informacje o odbiorcy
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_CustomerText_57", new Point( 2, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6n, lx-2, IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			// This row uses the plain size-6 font but the bold line height f6jedna_b, which is
			// also 8.
			y += f6jedna_b;
			// lewa
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, 0 ), new Point( 0, y ), 1 ));
			// prawa
			fields.addLast(TDocumentFormatFactory.createLine( new Point( PAPER_WIDTH, 0 ), new Point( PAPER_WIDTH, y ), 1 ));
			sections.add(TDocumentFormatFactory.createSection( "ds_AdditionalInfo", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.TableLine ));
			fields.clear();
			
			// zamknięcie ramki
			fields.addLast(TDocumentFormatFactory.createLine( new Point( 0, 0 ), new Point( PAPER_WIDTH, 0 ), 1 ));
			// The closing rule sits at y = 0 of a 5-unit TableFooter section, so it runs directly
			// under the last framed row and leaves 5 units of space below.
			y=0;
			y+=5;
			
			sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.TableFooter));
			fields.clear();

			// ------------ produkty
			final int produktSzerokosciRow[] = { 0, 16, 125, 180, 200 };
			// Column boundary tables in layout units from 0 to 200. produktSzerokosciRow gives the
			// first item row four columns, and this one gives the second item row five.
			// produktSzerokosciRow3 splits the width into four 50-unit columns, shared by the item
			// header, the amount row, the totals and the whole VAT table.
			final int produktSzerokosciRow2[] = { 0, 16, 52, 150,  180, 200 };		
			final int produktSzerokosciRow3[] = { 0, 50, 100, 150, 200 };

			y=0;
			// Header height is two 9-unit rows plus 3: 2 * 9 + 3 = 21. The VAT table header reuses
			// this value and then increments it.
			int h = 2*jedna+3;
			// nagłówek produkty
			fields.addLast(TDocumentFormatFactory.createBox( 0, 0, 200, h, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop ));
			
			// linie
			x = produktSzerokosciRow3[1];
			// Dividers at x = 50, 100 and 150 run the full header height, from 0 to 21.
			fields.addLast(TDocumentFormatFactory.createLine( new Point( x, y ), new Point( x,  h), 1 ));
			x = produktSzerokosciRow3[2];
			fields.addLast(TDocumentFormatFactory.createLine( new Point( x,  y ), new Point( x,  h), 1 ));
			x = produktSzerokosciRow3[3];
			fields.addLast(TDocumentFormatFactory.createLine( new Point( x,  y ), new Point( x, h), 1 ));
			// teksty
			x = produktSzerokosciRow3[0];
			// Each column gets a two-line caption at y = 2 and y = 2 + 9 = 11. Each caption starts
			// 2 units after its divider with width column - 3 = 47; the last column uses - 4,
			// giving 46, to stay off the box edge at 200.
			fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point( x + 2, 2 ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[1] - produktSzerokosciRow3[0]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			
			fields.addLast(TDocumentFormatFactory.createTextStatic( "brutto", new Point( x + 2, 2+jedna ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[1] - produktSzerokosciRow3[0]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));

			x = produktSzerokosciRow3[1];
			fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107", new Point( x + 2, 2 ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[2] - produktSzerokosciRow3[1]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			fields.addLast(TDocumentFormatFactory.createTextStatic( "netto", new Point( x + 2, 2+jedna ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[2] - produktSzerokosciRow3[1]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));

			x = produktSzerokosciRow3[2];
		 	fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek", new Point( x + 2, 2 ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[3] - produktSzerokosciRow3[2]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			fields.addLast(TDocumentFormatFactory.createTextStatic( "VAT", new Point( x + 2, 2+jedna ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[3] - produktSzerokosciRow3[2]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));

			x = produktSzerokosciRow3[3];
		 	fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107", new Point( x + 2, 2 ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[4] - produktSzerokosciRow3[3] ) - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
			fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point( x + 2, 2+jedna ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[4] - produktSzerokosciRow3[3] ) - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			
			// The header section is h + 1 = 22 high, one more than the box, so the box's bottom
			// edge at 21 lies inside the section.
			sections.add(TDocumentFormatFactory.createSection( "ds_ProductTable", fieldsAsTab( fields ), h + 1, IDocumentFormatSection.ESectionType.TableHeader ));
			fields.clear();

			// wiersz
			x = 2;
			y = 0;
			// First item row: the line number at x = 2 with width 15, the name at 18 with width
			// 108, the quantity right-aligned at 127 with width 53, and the unit at 182 with width
			// 19. x advances by each column's width, so every field starts 2 units after its
			// column boundary.
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LineLp", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, produktSzerokosciRow[1]-1 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			x += produktSzerokosciRow[1];
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LineProductName", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  (produktSzerokosciRow[2]-produktSzerokosciRow[1])-1 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			x += ( produktSzerokosciRow[2] - produktSzerokosciRow[1] );
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LineQuantity", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow[3]-produktSzerokosciRow[2])-2 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += (produktSzerokosciRow[3]-produktSzerokosciRow[2]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LineUnitName", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  (produktSzerokosciRow[4]-produktSzerokosciRow[3])-1 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
					
			// wiersz 2
			x = 2;
			y += jedna;

			// Each x += inside a Point argument moves x before that field is built: the PKWiU
			// label lands at 18 (width 35), the code at 54 (width 97) and the VAT label at 152
			// (width 29). The VAT rate uses x + instead of x +=, which places it at 182 (width 19)
			// without changing x; x is reset on the next row anyway.
			fields.addLast(TDocumentFormatFactory.createTextStatic( "PKWiU:", new Point( x += produktSzerokosciRow2[1] , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow2[2]-produktSzerokosciRow2[1])-1 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LinePkwiu", new Point( x += (produktSzerokosciRow2[2] - produktSzerokosciRow2[1]), y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  (produktSzerokosciRow2[3]-produktSzerokosciRow2[2])-1 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			fields.addLast(TDocumentFormatFactory.createTextStatic( "VAT:", new Point( x += (produktSzerokosciRow2[3]-produktSzerokosciRow2[2]) , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow2[4]-produktSzerokosciRow2[3])-1 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LineVatRate", new Point( x + (produktSzerokosciRow2[4]-produktSzerokosciRow2[3]), y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  (produktSzerokosciRow2[5]-produktSzerokosciRow2[4])-1 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
		
			// wiersz 3
			x = 2;
			y += jedna;			
			// The third row puts the amounts in the four 50-unit columns. Each starts at its
			// boundary + 2 with width 47 and is right-aligned, so the numbers end at 49, 99, 149
			// and 199; the gross amount is bold.
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LinePriceBrt", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, produktSzerokosciRow3[1]-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += produktSzerokosciRow3[1];
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LineAmountNet", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[2] - produktSzerokosciRow3[1])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += ( produktSzerokosciRow3[2] - produktSzerokosciRow3[1]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LineAmountVat", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  (produktSzerokosciRow3[3]-produktSzerokosciRow3[2])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += (produktSzerokosciRow3[3]-produktSzerokosciRow3[2]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_LineAmountBrt", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7b, (produktSzerokosciRow3[4]-produktSzerokosciRow3[3])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			
			x = 0;
			// After three rows y is 27. The separator at 27 closes the item, and the y += 1 that
			// follows makes the TableLine section 28 high, so the rule lies inside it.
			y+= jedna;
			fields.addLast(TDocumentFormatFactory.createLine( new Point( x, y ), new Point( x+200, y ), 1 ));
			y += 1;
			sections.add(TDocumentFormatFactory.createSection( "ds_ProductTable", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.TableLine ));			
			fields.clear();

			// razem
			x = 2;
			// The totals start 3 units below the table. The bold label sits in the price column,
			// and the net, VAT and gross sums line up under the matching amount columns of the
			// third row.
			y = 3;
			fields.addLast(TDocumentFormatFactory.createTextStatic( "Razem:", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7b, produktSzerokosciRow3[1]-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += produktSzerokosciRow3[1];
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_SumLinesNet", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[2] - produktSzerokosciRow3[1])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));			
			x += ( produktSzerokosciRow3[2] - produktSzerokosciRow3[1]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_SumLinesVat", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  (produktSzerokosciRow3[3]-produktSzerokosciRow3[2])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += (produktSzerokosciRow3[3]-produktSzerokosciRow3[2]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_SumLinesBrt", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7b, (produktSzerokosciRow3[4]-produktSzerokosciRow3[3])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			
			// The height comes to 3 + 9 + 8 = 20: a 3-unit gap above, one bold row, and 8 units of
			// space before the VAT table.
			y+= jedna_b + 8;
			sections.add( TDocumentFormatFactory.createSection(
					"ds_ProductTable",
					fieldsAsTab( fields ),
					y,
					IDocumentFormatSection.ESectionType.TableFooter
			));
			
			fields.clear();

			// tabela VAT - ------------------------------------------------------------------------------------------------------------
			x = 0;
			y = 0;
			// The VAT header box reuses h = 21 from the item header.
			fields.addLast(TDocumentFormatFactory.createBox( x, y, 200, h, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop ));
			
			x = produktSzerokosciRow3[1];
			fields.addLast(TDocumentFormatFactory.createLine( new Point( x, y ), new Point( x,  h), 1 ));
			x = produktSzerokosciRow3[2];
			// Only the divider at 50 runs the full height. The dividers at 100 and 150 start at h
			// / 2 = 10, so the upper caption at x = 52 can span columns two to four (width 200 -
			// 50 - 4 = 146), while the lower captions sit in separate cells.
			fields.addLast(TDocumentFormatFactory.createLine( new Point( x,  y +(h / 2)), new Point( x,  h), 1 ));
			x = produktSzerokosciRow3[3];
			fields.addLast(TDocumentFormatFactory.createLine( new Point( x,  y +(h / 2)), new Point( x, h), 1 ));
			
			
			x = produktSzerokosciRow3[0];
		 	fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka", new Point( x + 2, 2 ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[1] - produktSzerokosciRow3[0]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			fields.addLast(TDocumentFormatFactory.createTextStatic("VAT", new Point( x + 2, 2 + jedna ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[1] - produktSzerokosciRow3[0]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			
			x = produktSzerokosciRow3[1];
		 	fields.addLast(TDocumentFormatFactory.createTextStatic("Kwoty w stawkach VAT", new Point( x + 2, 2 ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[4] - produktSzerokosciRow3[1]) - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point( x + 2, 2 + jedna ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[2] - produktSzerokosciRow3[1]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
			
			x = produktSzerokosciRow3[2];
		 	fields.addLast(TDocumentFormatFactory.createTextStatic("podatek", new Point( x + 2, 2 + jedna ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[3] - produktSzerokosciRow3[2]) - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));

			x = produktSzerokosciRow3[3];
		 	fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point( x + 2, 2 + jedna ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n , (produktSzerokosciRow3[4] - produktSzerokosciRow3[3]) - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
						
			// wysokość nagłówka tabeli VAT
			h += 1;		// nagłówek
			// With h raised to 22, this header section is the same height as the item header
			// section.
			sections.add(TDocumentFormatFactory.createSection( "ds_VatTable", fieldsAsTab( fields ), h, IDocumentFormatSection.ESectionType.TableHeader ));		
			fields.clear();

			// wiersz
			x = 2;
			y = 0;
			
			// One VAT-rate row in the same four 50-unit columns, right-aligned with width 47. The
			// section is a single 9-unit line with no separator.
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_VatRate", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, produktSzerokosciRow3[1]-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += produktSzerokosciRow3[1];
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_VatNet", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[2] - produktSzerokosciRow3[1])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += ( produktSzerokosciRow3[2] - produktSzerokosciRow3[1]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_VatVat", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  (produktSzerokosciRow3[3]-produktSzerokosciRow3[2])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += (produktSzerokosciRow3[3]-produktSzerokosciRow3[2]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "if_VatBrt", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[4]-produktSzerokosciRow3[3])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			
			y+= jedna;
			sections.add(TDocumentFormatFactory.createSection( "ds_VatTable", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.TableLine ));			
			fields.clear();

			x = 2;
			y = 3;
			// A rule runs across the full width at y = 3 (x - 2 is 0), and the totals sit 3 units
			// lower at y = 6. The footer is therefore 6 + 9 = 15 high.
			fields.addLast(TDocumentFormatFactory.createLine( new Point( x-2 , y ), new Point( 0+PAPER_WIDTH , y), 1 ));
			y += 3;
			fields.addLast(TDocumentFormatFactory.createTextStatic( "Razem:", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, produktSzerokosciRow3[1]-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += produktSzerokosciRow3[1];
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_SumVatNet", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[2] - produktSzerokosciRow3[1])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));			
			x += ( produktSzerokosciRow3[2] - produktSzerokosciRow3[1]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_SumVatVat", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  (produktSzerokosciRow3[3]-produktSzerokosciRow3[2])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			x += (produktSzerokosciRow3[3]-produktSzerokosciRow3[2]);
			fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_SumVatBrt", new Point( x , y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n, (produktSzerokosciRow3[4]-produktSzerokosciRow3[3])-3 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
			
			y+= jedna;
			sections.add(TDocumentFormatFactory.createSection( "ds_VatTable", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.TableFooter ));
			fields.clear();

			// ------------------------------------------------------------------------------------------------------------------
			
		}	
		
		// ---------- Koniec nagłówka
		
		y = 0;
		// rabat - kolejny wiersz
		y += 6;
		
		// Discount title and value share one row at y = 6. Their widths of 100 and 98, with a
		// 2-unit gap between them, fill the 200 width, and the section is 6 + 9 = 15 high.
		fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DiscountTitle", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  100 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
		fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DiscountValue", new Point( 102, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  98 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
			
		sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y + jedna, IDocumentFormatSection.ESectionType.Basic ));
		fields.clear();

		y = 0;
		// do zapłaty
		y += 3;
		
		// The label text is looked up in Messages by key. Labels use 0..52 and the amounts are
		// right-aligned in 54..100, so the amounts stay in the left half. Only the payment form,
		// at 57..200, uses the full width.
		fields.addLast(TDocumentFormatFactory.createTextStatic( Messages.getInstance().getString( "TPrintFormatInvoice.Do_zaplaty" ), new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  52 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
		fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DocValueTotalWithUnit", new Point( 54, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  46 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
		// forma płatności
		y += jedna;
		fields.addLast(TDocumentFormatFactory.createTextStatic( Messages.getInstance().getString( "TPrintFormatInvoice.Forma_platnosci" ), new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  55 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
		fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DocPaymentForm", new Point( 57, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  143 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
		// zapłacono
		y += jedna;
		fields.addLast(TDocumentFormatFactory.createTextStatic( Messages.getInstance().getString( "TPrintFormatInvoice.Zaplacono" ), new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  50 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
		fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DocValuePaidWithUnit", new Point( 52, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  48 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
		
		y += jedna ;
		// The rows sit at y = 3, 12 and 21, and y reaches 30, which becomes the section height.
		sections.add(TDocumentFormatFactory.createSection( "ds_WZPayment", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.Basic ));
		fields.clear();
		
		// kasjer
		y += 9;
		// y is not reset after the payment section, so this first field sits at 30 + 9 = 39.
		// Everything from here to the footer becomes one section whose top 39 units hold no
		// fields.
		fields.addLast(TDocumentFormatFactory.createTextStatic( "Sporz\u0105dzi\u0142(a):", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7b,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
		y += jedna_b8;
		// The name row is at 39 + 10 = 49 in italic. Adding 9 for the name and 20 units of signing
		// space puts the dotted line at 78.
		fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DocRightCashierName", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7ni,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
		y += jedna_i ;
		y += 20;	// podpis
		fields.addLast(TDocumentFormatFactory.createTextStatic( ". . . . . . . . . . . . . . . . . . . . . . . .", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
		y += jedna ;
		// Two centered caption lines sit at 87 and 96, and y ends this block at 105.
		fields.addLast(TDocumentFormatFactory.createTextStatic( "(piecz\u0105tka i podpis osoby", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
		y += jedna ;
		fields.addLast(TDocumentFormatFactory.createTextStatic( "wystawiaj\u0105cej dokument)", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));

		y += jedna ;
		
		// podpis osoby odbierająca
		y += 6;
		// The second block starts 6 units lower, at 111, and repeats the same spacing: the name at
		// 121, the dotted line at 150, captions at 159 and 168, ending at 177.
		fields.addLast(TDocumentFormatFactory.createTextStatic( "Dokument odebra\u0142(a):", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7b,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
		y += jedna_b8;
		fields.addLast(TDocumentFormatFactory.createTextDynamic( "uf_DocRightPersonName", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7ni,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
		y += jedna_i ;
		y += 20;	// podpis
		fields.addLast(TDocumentFormatFactory.createTextStatic( ". . . . . . . . . . . . . . . . . . . . . . . .", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
		y += jedna ;
		fields.addLast(TDocumentFormatFactory.createTextStatic( "(piecz\u0105tka i podpis osoby", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));
		y += jedna ;
		fields.addLast(TDocumentFormatFactory.createTextStatic( "upowa\u017cnionej do odbioru)", new Point( 0, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f7n,  PAPER_WIDTH , IDocumentFormatFieldText.EDocFormatTextJustify.Center ));

		
		y += jedna ;
		
		// stopka --------------------------------------------------------------------------------------------------------------
		y += 6;

		// The footer row is at y = 183: fixed text in 0..125, a right-aligned label in 125..175,
		// and the page-count field left-aligned in 175..200.
		x = 0;
		// info z programu
		fields.addLast(TDocumentFormatFactory.createTextStatic( "Wydruk z programu PC-POS 7", new Point( x, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6ni,  125 , IDocumentFormatFieldText.EDocFormatTextJustify.Left ));
		x = 125;

		fields.addLast(TDocumentFormatFactory.createTextStatic( "Stron: ", new Point( x, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6ni,  50 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
		x = 175;
		fields.addLast(TDocumentFormatFactory.createPageCount( new Point( x, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6ni,  25 , IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		y += f6jedna_i;
		// Adding the 8-unit italic line height gives 191, the height of this single Basic section
		// that holds both signature blocks and the footer.
		sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.Basic ));
		fields.clear();

		// -----------------------------------------------------------------------------------------------------------------------

		y = 0;
		// dalsze strony - dodatkowy nagłówek
		x = 0;
		// Header for pages after the first: a label right-aligned in 150..175 and the page-number
		// field in 175..200, in one 8-unit row starting from y = 0.
		x += 150;
		fields.addLast(TDocumentFormatFactory.createTextStatic( "Str. ", new Point( x, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6ni,  25 , IDocumentFormatFieldText.EDocFormatTextJustify.Right ));
		x += 25;
		fields.addLast(TDocumentFormatFactory.createPageNo( new Point( x, y ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, f6ni,  25 , IDocumentFormatFieldText.EDocFormatTextJustify.Left));

		y += f6jedna_i;
		// Its type NotFirstPageHeader differs from every other section type used in this layout.
		sections.add(TDocumentFormatFactory.createSection( "ds_General", fieldsAsTab( fields ), y, IDocumentFormatSection.ESectionType.NotFirstPageHeader ));
		fields.clear();

		// tablica wszystkich sekcji
		sectionsTab = sections.toArray( new IDocumentFormatSection[sections.size()] );
	}


	/**
	 * Builds the layout on the first call and returns the same cached object on every later call.
	 */
	public static TPrintFormatWZ80mm getInstance() {
		if ( instance == null )
			instance = new TPrintFormatWZ80mm();
		return instance;		
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.documentprinting.interfaces.IDocumentFormat#getFormatVersion()
	 */
	@Override
	public int getFormatVersion() {
		// A constant 1 for this layout.
		return 1;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.documentprinting.interfaces.IDocumentFormat#getCopiesNames()
	 */
	@Override
	public String[] getCopiesNames() {
		// Returns the two copy names in array order, handing back the static array itself rather
		// than a copy.
		return copies;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.documentprinting.interfaces.IDocumentFormat#getSections()
	 */
	@Override
	public IDocumentFormatSection[] getSections() {
		// Returns the sections in the order the constructor added them, as one shared array.
		return sectionsTab;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.documentprinting.interfaces.IDocumentFormat#getWidth()
	 */
	@Override
	public int getWidth() {
		// Reports the 200-unit width that every field in this layout was positioned against.
		return PAPER_WIDTH;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.documentprinting.interfaces.IDocumentFormat#getFitToPageWidth()
	 */
	@Override
	public boolean getFitToPageWidth() {
		// A constant false for this layout, whose fields were all positioned for the fixed width
		// of 200.
		return false;
	}


}
