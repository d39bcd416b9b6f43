/*
 * Builds once, and then hands out, a fixed print layout for a coupon on paper 136 units wide. The
 * constructor assembles the layout as a top-to-bottom list of sections: a logo bitmap, a frame
 * around the shop name and address, a title, the till number and validity dates, a description,
 * the amount and a CODE128 barcode. Each section is made the same way: fields are appended to one
 * shared list, copied to an array, wrapped in a section with its height, and the list is cleared
 * before the next section starts. getInstance creates the single instance on first use, and the
 * IDocumentFormat methods return the stored sections, the copy names, the width and fixed
 * settings.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBarcode;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

class TPrintFormatCoupons implements IDocumentFormat {

	/**
	 * Right edge for every frame line and full width of the title text; getWidth reports it to the
	 * printing code.
	 */
	private final static int PAPER_WIDTH = 136;
	/**
	 * Holds one copy name, and getCopiesNames returns this same array object rather than a copy.
	 */
	private final static String copies[] = {"ORYGINAŁ"};
	
	/**
	 * Stays null until the first getInstance call, which stores the instance it creates for reuse
	 * on later calls.
	 */
	private static TPrintFormatCoupons instance = null;
	
	/**
	 * Filled once at the end of the constructor in print order, and getSections returns this same
	 * array.
	 */
	private final IDocumentFormatSection sectionsTab[];

	
	private TPrintFormatCoupons() {
				
		LinkedList<IDocumentFormatSection> 		sections=new LinkedList<IDocumentFormatSection>();
		LinkedList<IDocumentFormatFieldBase>	fields=new LinkedList<IDocumentFormatFieldBase>();
		
		Font fntRegular=new Font("Tahoma", Font.PLAIN, 7);
		Font fntItalic=new Font("Tahoma", Font.ITALIC, 7);		
		Font fntBold=new Font("Tahoma", Font.BOLD, 7);
		Font fntRegularLU=new Font("Tahoma", Font.BOLD, 8);
		Font fntRegularBD=new Font("Tahoma", Font.BOLD, 10);
		
		// Each row height is the font size plus 2, so regular, italic and bold rows are 9, the
		// title row is 10 and the amount row is 12.
		int H1=fntRegular.getSize()+2;
		int H2=fntItalic.getSize()+2;
		int H3=fntBold.getSize()+2;
		int H4=fntRegularLU.getSize()+2;
		int H5=fntRegularBD.getSize()+2;
		
		int y=0;
		int x=0;
        // X1 is a 2-unit side margin, so text width 136-2*2 = 132 keeps text inside the frame
        // lines at 0 and 136. X3 = 68 is half the width and divides the amount row into label and
        // value.
        int X1=2;
        int X3=68;
        
		// The logo is anchored at (0,0), and its section height is a fixed 40 whatever the image
		// size.
		fields.addLast(TDocumentFormatFactory.createImageDynamic("ig_Logo", x, y, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
		sections.add(TDocumentFormatFactory.createSection("ds_Bitmaps", fieldsAsTab(fields), 40, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();
		
		
		// Górna ramka
		x=0;
		y=0;
		// The horizontal line sits at half a bold row: 9/2 = 4 by integer division. The two
		// verticals then run from 4 down to 9 at both edges, forming the top corners of the frame.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(x,y+H3/2), new Point(PAPER_WIDTH, y+H3/2), 1));
		y+=H3;
		fields.addLast(TDocumentFormatFactory.createLine(new Point(x,H3/2), new Point(x, y), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH,H3/2), new Point(PAPER_WIDTH, y), 1));
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();
		
		
		// Nazwa sklepu
		y=0;
		x=0;		
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(X1,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntBold, PAPER_WIDTH-2*X1, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		y+=H3;
		// Side lines cover exactly the row just added (y-9 to y), so the frame continues down
		// beside the shop name.
		fields.addLast(TDocumentFormatFactory.createLine(new Point(x,y-H3), new Point(x, y), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH,y-H3), new Point(PAPER_WIDTH, y), 1));
		sections.add(TDocumentFormatFactory.createSection("ds_ShopName", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.TableLine));
		fields.clear();
		
		
		// Adres
		y=0;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(X1,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH-2*X1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		y+=H1;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress2", new Point(X1,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH-2*X1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		y+=H1;
		fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatCoupons.NIP"), new Point(X1,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, 20, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// The label is 20 wide, and the value starts at x = 22 with width 136-22-2 = 112, so it
		// ends at the same 2-unit margin.
		x+=22;
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(x,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH-x-2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		// Two extra units go below the last row: y = 9+9+11 = 29. The verticals run 0 to 29 and
		// the bottom line closes the frame at 29. A 5-unit gap then makes the section 34 high.
		y+=H1+2;
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0,0), new Point(0, y), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH,0), new Point(PAPER_WIDTH, y), 1));
		fields.addLast(TDocumentFormatFactory.createLine(new Point(0,y), new Point(PAPER_WIDTH, y), 1));
		y+=5;
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		
		y=0;
		x=0;
		// Nagłówek
		fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatCoupons.KUPON"), new Point(x,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegularLU, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		// The section is two title rows high (2*10 = 20) although it holds one text, which leaves
		// space below the title.
		sections.add(TDocumentFormatFactory.createSection("ds_Header", fieldsAsTab(fields), y+H4*2, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();
			
		
		// Nr kasy i okres ważności
		y=0;
		x=0;
		// Each row pairs a left-justified label in the left half (0, width 68) with a
		// right-justified value in the right half (68, width 68). Three rows give a section height
		// of 27.
		fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatCoupons.Nr_kasy"), new Point(x,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH/2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PosNo", new Point(x+PAPER_WIDTH/2,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH/2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		y+=H1;

		fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatCoupons.Wazny_od"), new Point(x,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH/2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValidForm", new Point(x+PAPER_WIDTH/2,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH/2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		y+=H1;

		fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatCoupons.Wazny_do"), new Point(x,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH/2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ValidTo", new Point(x+PAPER_WIDTH/2,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH/2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		y+=H1;

		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();
		
		// Opis
		y=0;
		// The description is centred in the same 132-wide band as the shop name, in one 9-high
		// row.
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Description", new Point(X1,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegular, PAPER_WIDTH-2*X1, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
		y+=H1;		
		sections.add(TDocumentFormatFactory.createSection("ds_Description", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.TableLine));		
		fields.clear();
		
		// kwota
		y=H1;
		x=0;
		fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatCoupons.Wartosc"), new Point(x,y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegularBD, X3, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
		fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Amount", new Point(X3, y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fntRegularBD, PAPER_WIDTH-X3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
		y+=H5;
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();

		// Kod kreskowy		
		y=H1;
		// The barcode is placed at (25, 9) with height 55 and module width 0.66, unrotated. The
		// section height 9+55 = 64 matches its bottom edge.
		fields.addLast(TDocumentFormatFactory.createBarcode(new Point(25, y), "uf_Barcode", IDocumentFormatFieldBarcode.BcdType.CODE128, 55, 0.66, IDocumentFormatFieldBarcode.Rotation.rot0, true, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
		y+=55;
		sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), y, IDocumentFormatSection.ESectionType.Basic));
		fields.clear();
		
		
		// The section list is turned into the array that getSections returns.
		sectionsTab=sections.toArray(new IDocumentFormatSection[sections.size()]);		
	}
	

    /**
     * Copies the current list contents into a new array, so the fields.clear() after each section
     * leaves already-built sections unchanged.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(final LinkedList<? extends IDocumentFormatFieldBase> fields) {
        return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
    }
    
	
	static TPrintFormatCoupons getInstance() {
		// The layout is built only on this first call; later calls return the same sections and
		// fields.
		if (instance==null) {
			instance=new TPrintFormatCoupons();
		}
		return instance;
	} 

	
	
    /////////////////////////////////////////////////////////////////////////
    // implementacja IDocumentFormat
    /////////////////////////////////////////////////////////////////////////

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


	@Override
	public boolean getFitToPageWidth() {
		// Fixed to false for this layout, whatever the paper.
		return false;
	}


	@Override
	public int getFormatVersion() {
		// This layout reports format version 1.
		return 1;
	}
}
