/*
 * Builds, once, a fixed invoice layout 200 units wide as an ordered array of sections, each with
 * its own name, height, type and fields (static labels, dynamic fields named by key, lines, boxes
 * and page numbers). The private constructor reuses one scratch field list and a vertical offset
 * oy, setting oy back to 0 for nearly every section so positions are relative to that section's
 * top. After each block it copies the list into an array with fieldsAsTab, wraps it in a section
 * and clears the list for the next block. getInstance creates the single object on first use, and
 * the IDocumentFormat getters then return the prepared data. Sections that share a name and use
 * the TableHeader, TableLine and TableFooter types make up the buyer, recipient, item and VAT
 * tables.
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
 * Package-private and final, with only a private constructor, so getInstance is the sole way to
 * obtain it; every IDocumentFormat method just returns a value fixed at construction.
 */
final class TPrintFormatInvoice80mm implements IDocumentFormat {

    /**
     * Width of the layout in layout units. Every full-width field, every right border drawn at
     * ox+PAPER_WIDTH and the last entry of each column array use it, but the inner column edges
     * are literal numbers and do not follow a change here.
     */
    private static final int PAPER_WIDTH = 200;

    /**
     * Names of the two copies, read from Messages when the class is initialised, so the message
     * bundle must be reachable before this class is first used; getCopiesNames returns this same
     * array.
     */
    private static final String[] copies = new String[]{
        Messages.getInstance().getString("TPrintFormatInvoice.Oryginal"),
        Messages.getInstance().getString("TPrintFormatInvoice.Kopia")};
    /**
     * Set by getInstance; stays null until its first call.
     */
    private static TPrintFormatInvoice80mm instance = null;
    
    /**
     * Sections in the exact order the constructor adds them; assigned once at the end of the
     * constructor and returned unchanged by getSections.
     */
    private final IDocumentFormatSection[] sectionsTab;
    
    private TPrintFormatInvoice80mm() {
        // SectionList collects finished sections; fieldList is scratch space reused for every
        // section and cleared after each createSection call.
        LinkedList<IDocumentFormatSection> SectionList = new LinkedList<IDocumentFormatSection>();
        LinkedList<IDocumentFormatFieldBase> fieldList = new LinkedList<IDocumentFormatFieldBase>();
        int h;
        int ofs;
        // Eight Tahoma fonts; font7bx has the same family, style and size as font7b and is used
        // only for the document number.
        Font font6 = new Font("Tahoma", Font.PLAIN, 6);
        Font font6i = new Font("Tahoma", Font.ITALIC, 6);
        Font font6b = new Font("Tahoma", Font.BOLD, 6);
        Font font7 = new Font("Tahoma", Font.PLAIN, 7);
        Font font7b = new Font("Tahoma", Font.BOLD, 7);
        Font font7i = new Font("Tahoma", Font.ITALIC, 7);
        Font font8b = new Font("Tahoma", Font.BOLD, 8);
        Font font7bx = new Font("Tahoma",Font.BOLD, 7);
        
        // Line pitch is point size plus 2, so 6-point fonts advance 8 units and 7-point fonts 9;
        // font8bh (10) is used later as the step after the bold 7-point signature captions.
        int font6h = font6.getSize()+2;
        int font6bh = font6b.getSize()+2;
        int font6ih = font6i.getSize()+2;
        int font7h = font7.getSize()+2;
        int font7bh = font7b.getSize()+2;
        int font7ih = font7i.getSize()+2;
        int font8bh = font8b.getSize()+2;
        int font7bxh = font7bx.getSize()+2;
        
        //pozycje w poziomie
        int ox = 0;
        //pozycja w pionie
        int oy = 0;
        
        //numer dokumentu
        
        fieldList.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(0, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7bx, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The document number gets its own one-row TableLine section, ds_DocTableTab, 9 units high
        // and centred across the full 200-unit width.
        SectionList.add(TDocumentFormatFactory.createSection("ds_DocTableTab", fieldsAsTab(fieldList), font7bxh, IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();
        
        // General block: rows at oy 0, 9, 18, 27 and 36, each a right-aligned label 120 wide at x
        // 0 and, where present, a right-aligned value at x 122 and 78 wide (200 - 120 - 2).
        ofs = 0;
        oy = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Data_wystawienia"), new Point(ox, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 120, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(ox+120+2, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH - 120 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        oy = oy+font7h;
        // This label has no value beside it; uf_DocDateOfSale is printed on the next row next to
        // the continuation label, so the two-line caption shares one value.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Data_dokonania_dostawy"),new Point(ox, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 120, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        oy = oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.lub_wykonania_uslugi"),new Point(ox, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 120, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale", new Point(ox+120+2, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH - 120 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
        oy = oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Numer_kasy"),new Point(ox, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 120, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(ox+120+2, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH - 120 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
        oy = oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Numer_systemowy"), new Point(ox, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 120, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseReceiptDocNumber", new Point(ox+120+2, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH - 120 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
        oy = oy+font7h;
        // After the last row oy is 45; 3 units of padding make the section height 48.
        oy += 3;

        SectionList.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();
        
        //sprzedawca
        ofs = 0;
        oy = 0;
        // Seller heading: a horizontal rule at half the bold line height (9/2 = 4 by integer
        // division), with the title centred over it in a box from x 75 to 125, whose midpoint is
        // the page centre 100.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, oy+font7bh/2), new Point(ox+PAPER_WIDTH, oy+font7bh/2), 1));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.Sprzedawca"),new Point(ox+75, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, 50, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        ofs=0;
        h = font7bh;
        oy = oy + h;
        
        // The verticals start at h/2, where the rule lies, so rule and verticals form the top
        // corners of a frame that the following sections continue downward.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, h/2), new Point(ox, oy), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, h/2), new Point(ox+PAPER_WIDTH, oy), 1));
        
        // A Basic section 9 high; the name ds_General is shared by several unrelated sections in
        // this layout.
        SectionList.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();
         
        //nazwa sklepu
        oy = 0;
        ofs = 0;
        // Shop name sits 2 units inside the left border and is 196 wide (200 - 2 - 2), which keeps
        // it clear of both border lines.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(ox+2, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6b, PAPER_WIDTH - 2 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        oy = oy+font6bh;
        
        // Each framed section draws its own left and right verticals from 0 to its full height, so
        // stacked sections join into continuous side borders; a section inserted inside the frame
        // needs the same two lines.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, 0), new Point(ox, oy), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, 0), new Point(ox+PAPER_WIDTH, oy), 1));
        
        // Unlike the ds_General blocks around it, this one is a TableLine section named
        // ds_ShopName.
        SectionList.add(TDocumentFormatFactory.createSection("ds_ShopName", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();
        
        //adres sklepu
        oy = 0;
        ofs = 0;
        // Address rows are 8 apart (font6h): street at oy 0, postal code and city at 8, NIP at 16,
        // account at 24.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopStreet", new Point(ox+2,oy + ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - 2 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        oy = oy+font6h;
        ofs = 0;
        // Postal code gets a fixed width of 25 starting at x 2.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode", new Point(ox+2,oy + ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, 25, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        ofs = ofs + 25;
        // City starts at x 25 (ofs), so its width is 200 - 25 - 2 = 173, which keeps the 2-unit
        // right margin.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopCity", new Point(ox+ofs,oy + 0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - ofs - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
        //nip
        oy = oy+font6h;
        ofs = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Nip"),new Point(ox+2, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, 20, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        ofs = ofs + 22;
        // oy + ofs - ofs is just oy; ofs only moves the value sideways to x 22, 2 units past the
        // 20-wide label, with width 200 - 22 - 2 = 176.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(ox+ofs,oy + ofs - ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - ofs - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        //konto
        oy = oy+font6h;
        ofs = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Konto"), new Point(ox+2, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, 24, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        ofs = ofs + 26;
        // Same pattern as the NIP row: label 24 wide, value at x 26 and 172 wide.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccountNo", new Point(ox+ofs,oy + ofs - ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - ofs - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
        // Final oy is 32, which is both the section height and the length of the two border lines.
        oy = oy+font6h;
        
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, 0), new Point(ox, oy), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, 0), new Point(ox+PAPER_WIDTH, oy), 1));
        SectionList.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();
        
        //Numer rejestrowy BDO
        oy = 0;
        // Fixed height 6 with 6-unit borders; the label on this row is a literal string rather
        // than a Messages key, so it is not looked up with the other captions.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, oy), new Point(ox, oy+6), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, oy), new Point(ox+PAPER_WIDTH, oy+6), 1));
        
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("Numer rejestrowy BDO:",new Point(ox + 2, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, 65, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The value starts at x 67, 2 units past the 65-wide label, and is 131 wide.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_bdo",new Point(ox + 67, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH - 67 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
        SectionList.add(TDocumentFormatFactory.createSection("ds_Bdo", fieldsAsTab(fieldList), 6, IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();
        
        //separator
        oy = 0;
        // Closes the seller frame: short verticals from 0 to 3, a horizontal at 3, and a section
        // height of 4 so that rule falls inside the section.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, oy), new Point(ox, oy+3), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, oy), new Point(ox+PAPER_WIDTH, oy+3), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, oy+3), new Point(ox+PAPER_WIDTH, oy+3), 1));
        SectionList.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList), oy+4, IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();
        //nabywca
        ofs = 0;
        oy = 0;
        
        // Buyer heading follows the seller heading pattern but is the TableHeader of
        // ds_TaxPayer_Tab40; its title box runs from x 65 to 140 (75 wide) instead of 50 wide.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, oy+font7bh/2), new Point(ox+PAPER_WIDTH, oy+font7bh/2), 1));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.Nabywca/Platnik"),new Point(ox+65, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, 75, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        ofs=0;
        h = font7bh;
        oy = oy + h;
        
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, h/2), new Point(ox, oy), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, h/2), new Point(ox+PAPER_WIDTH, oy), 1));
        // Header, row and footer of the buyer table share the name ds_TaxPayer_Tab40; the row
        // section carries if_Text1, and every if_ field in this layout sits in a TableLine
        // section.
        SectionList.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableHeader));
        fieldList.clear();
        
        //nazwa kupca        
        oy = 0;
        ofs = 0;
        // One row of buyer text in 6-point bold, 8 high, with the same 2-unit inset and borders as
        // the shop name row.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_Text1", new Point(ox + 2, oy + ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6b, PAPER_WIDTH - 2 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        oy = oy + font6bh;
        
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, 0), new Point(ox, oy), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, 0), new Point(ox+PAPER_WIDTH, oy), 1));
        
        SectionList.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();
        
        // The footer rule at y 0 closes the buyer frame; the height of 5 leaves a gap before the
        // next block.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, 0), new Point(ox+PAPER_WIDTH, 0), 1));
        SectionList.add(TDocumentFormatFactory.createSection("ds_TaxPayer_Tab40", fieldsAsTab(fieldList), 0+5, IDocumentFormatSection.ESectionType.TableFooter));
        fieldList.clear();        
        //odbiorca
        ofs = 0;
        oy = 0;
        
        // Recipient block: the same header, row and footer structure as the buyer table, named
        // ds_Customer_Tab40, with the title box back at x 75 to 125.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, oy+font7bh/2), new Point(ox+PAPER_WIDTH, oy+font7bh/2), 1));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.Odbiorca"),new Point(ox+75, oy+ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, 50, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        ofs=0;
        h = font7bh;
        oy = oy + h;
        
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, h/2), new Point(ox, oy), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, h/2), new Point(ox+PAPER_WIDTH, oy), 1));
        
        
        SectionList.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableHeader));
        fieldList.clear();
//nazwa kupca        
        oy = 0;
        ofs = 0;
        // Same field key if_Text1 as the buyer row; the two rows differ only in the section name
        // they are added under.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_Text1", new Point(ox + 2, oy + ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6b, PAPER_WIDTH - 2 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        oy = oy + font6bh;
        
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, 0), new Point(ox, oy), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox+PAPER_WIDTH, 0), new Point(ox+PAPER_WIDTH, oy), 1));
        
        SectionList.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();
        
        // Footer rule closing the recipient frame, 5 high.
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox, 0), new Point(ox+PAPER_WIDTH, 0), 1));
        SectionList.add(TDocumentFormatFactory.createSection("ds_Customer_Tab40", fieldsAsTab(fieldList), 0+5, IDocumentFormatSection.ESectionType.TableFooter));
        fieldList.clear();        
        
        //pozycje fakury
        int[] columns = {0, 16, 125, 180, PAPER_WIDTH};
        int[] columns_pkwiu = {0, 16, 52, 150, 180, PAPER_WIDTH};
        // kolumny kwot (cena, netto, vat, brutto) w tabeli pozycji i tabeli vat
        int[] columns_sum = {0, 50, 100, 150, PAPER_WIDTH};
        // bh = 2 * 9 + 3 = 21 is the height of the boxes around the two-row captions of the item
        // and VAT table headers.
        int bh = 2*font7h + 3;
        
        oy = 0;
        // ofsx is the 2-unit left inset for text inside cells; it is set to 0 before the payment
        // block.
        int ofsx = 2;
        // Item table header: a 200-by-21 box split by verticals at 50, 100 and 150 into four
        // columns, each with a two-line caption at y 2 and y 11.
        fieldList.addLast(TDocumentFormatFactory.createBox(ox, oy, ox+PAPER_WIDTH, oy + bh, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // columns
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(columns_sum[1], oy), new Point(columns_sum[1], bh), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(columns_sum[2], oy), new Point(columns_sum[2], bh), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(columns_sum[3], oy), new Point(columns_sum[3], bh), 1));
        // Cell text starts 2 units after the column line and is 3 narrower than the column (50 - 0
        // - 3 = 47); the last column subtracts 4 (46 wide) so text ends before the box's right
        // edge.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Cena"), new Point(columns_sum[0]+2, oy+2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[1] - columns_sum[0]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Brutto"),new Point(columns_sum[0]+2, oy+2+font7h), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[1] - columns_sum[0]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"), new Point(columns_sum[1]+2, oy+2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[2] - columns_sum[1]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Netto"),new Point(columns_sum[1]+2, oy+2+font7h), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[2] - columns_sum[1]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Podatek"), new Point(columns_sum[2]+2, oy+2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[3] - columns_sum[2]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.Vat"),new Point(columns_sum[2]+2, oy+2+font7h), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[3] - columns_sum[2]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"), new Point(columns_sum[3]+2, oy+2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[4] - columns_sum[3]-4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Brutto"),new Point(columns_sum[3]+2, oy+2+font7h), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[4] - columns_sum[3]-4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Height 2 * 9 + 4 = 22 is one unit more than the box (21), so the box's bottom edge lies
        // within the section.
        oy = 2*font7h + 4;
        
        SectionList.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableHeader));
        fieldList.clear();
        
        //wiersz 1
        int w = 0;
        oy = 0;
        // The width uses columns_pkwiu[1] - 1, which equals columns[1] - 1 (15) because both grids
        // start 0, 16.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(ox + 2, oy ), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_pkwiu[1] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        w = w + columns[1];
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(ofsx + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns[2] - columns[1] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        w = w + (columns[2] - columns[1]);
        // Quantity is right-aligned in 125..180 less 2 (53 wide), so it ends just before the
        // left-aligned unit name.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(ofsx + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns[3] - columns[2] - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + (columns[3] - columns[2]);
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName", new Point(ofsx + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns[4] - columns[3] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

         //wiersz 2
        //pkwiu
        oy=oy+font7h;             
        // Second row at y 9. Here w counts from columns_pkwiu[1] and the x adds columns_pkwiu[1]
        // again, so each field lands at its column edge plus 2: label at 18, PKWiU value at 2 + 16
        // + 36 = 54, VAT label at 152, rate at 182.
        w = 0;
        // "PKWiU:" is a literal label, not a Messages key.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic("PKWiU:", new Point(ofsx + columns_pkwiu[1], oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_pkwiu[2] - columns_pkwiu[1] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        w = w + (columns_pkwiu[2] - columns_pkwiu[1]);
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu", new Point(ofsx + columns_pkwiu[1] + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7 , columns_pkwiu[3] - columns_pkwiu[2] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        //vat 2
        w = w + (columns_pkwiu[3] - columns_pkwiu[2]);
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.Vat2"),new Point(ofsx + columns_pkwiu[1]  + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_pkwiu[4] - columns_pkwiu[3] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        //stawka vat  
        w = w + (columns_pkwiu[4] - columns_pkwiu[3]);
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate", new Point(ofsx + columns_pkwiu[1]  + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_pkwiu[5] - columns_pkwiu[4] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        //wiersz 3         
        //Cena
        oy=oy+font7h;
        // Third row at y 18 uses columns_sum, so price, net, VAT and gross sit under the header
        // captions at x 2, 52, 102 and 152, each 47 wide and right-aligned; only the gross amount
        // is bold.
        w = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(ofsx + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + columns_sum[1];
        //wartosc netto
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet", new Point(ofsx + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[2] - columns_sum[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + (columns_sum[2] - columns_sum[1]);
        //wartosc vat
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat", new Point(ofsx + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[3] - columns_sum[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + (columns_sum[3] - columns_sum[2]);
        //wartosc brutto - pokazywana pogrubiona
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(ofsx + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, columns_sum[4] - columns_sum[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // A rule under the third row at y 27 separates items; the section height ly + 1 = 28 keeps
        // that rule inside the section.
        int ly = oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(0, ly), new Point(PAPER_WIDTH, ly), 1));
        
        SectionList.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fieldList), ly+1, IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();
        
        //wartosc razem
        ofs = 0;
        // Totals row, the TableFooter of ds_ProductTable: the bold caption goes in the price
        // column, and the three sums sit at the same x positions as the item amounts, 3 units
        // below the section top.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Razem"), new Point(ofsx + ofs, 3), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, columns_sum[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        ofs = ofs + columns_sum[1];
        //wartosc netto
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", new Point(ofsx + ofs, 3), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[2] - columns_sum[1]- 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        ofs = ofs + (columns_sum[2] - columns_sum[1]);
        //wartosc vat
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", new Point(ofsx + ofs, 3), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[3] - columns_sum[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        ofs = ofs + (columns_sum[3] - columns_sum[2]);
        //wartosc brutto
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(ofsx + ofs, 3), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, columns_sum[4] - columns_sum[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
        // Height 3 + 9 + 8 = 20: the top offset, one bold line, and 8 units of space before the
        // VAT table.
        SectionList.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fieldList), 3 + font7bh + 8, IDocumentFormatSection.ESectionType.TableFooter));
        fieldList.clear();

        //podsumowanie vat
        oy = 0;
        // VAT table header reuses bh = 21 and columns_sum. The vertical at 50 runs the full
        // height, but those at 100 and 150 start at bh/2 = 10, so the upper caption spans the
        // three amount columns.
        fieldList.addLast(TDocumentFormatFactory.createBox(ox + 0, oy, ox + PAPER_WIDTH, oy + bh, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(columns_sum[1], oy), new Point(columns_sum[1], oy + bh), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(columns_sum[2], oy + bh/2), new Point(columns_sum[2], oy + bh), 1));
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(columns_sum[3], oy + bh/2), new Point(columns_sum[3], oy + bh), 1));
        
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Stawka"), new Point(columns_sum[0]+2, oy+2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[1] - columns_sum[0] -3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.Vat3"),new Point(columns_sum[0]+2, oy+2+font7h), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[1] - columns_sum[0] -3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Spanning caption from x 52 with width 200 - 50 - 4 = 146, centred over the net, tax and
        // gross columns.
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.KwotyWStawkachVAT"), new Point(columns_sum[1]+2, oy+2), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[4] - columns_sum[1] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Netto"),new Point(columns_sum[1]+2, oy+2+font7h), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[2] - columns_sum[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Podatek2"), new Point(columns_sum[2] + 2 , oy + 2+font7h), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[3] - columns_sum[2]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Brutto"),new Point(columns_sum[3]+2, oy+2+font7h), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[4] - columns_sum[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Height bh + 1 = 22, one more than the box, as in the item header.
        SectionList.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fieldList), bh + 1, IDocumentFormatSection.ESectionType.TableHeader));
        fieldList.clear();
        //pola vat
        oy = 0;
        w = 0;
        // One row per VAT rate, 9 high: rate, net, tax and gross at x 2, 52, 102 and 152, each 47
        // wide and right-aligned.
        ofs = 2;
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate", new Point(ox + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + columns_sum[1];
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet", new Point(ox + ofs + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7,columns_sum[2] - columns_sum[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + (columns_sum[2] - columns_sum[1]);
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat", new Point(ox + ofs + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[3] - columns_sum[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
                w = w + (columns_sum[3] - columns_sum[2]);
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt", new Point(ox + ofs + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[4] - columns_sum[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        oy=oy+font7h;
        
        //wiersz podsumowania vatu
        SectionList.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();
        
        //podsumowanie razem
        oy = 3;
        w = 0;
        ofs = 2;
        fieldList.addLast(TDocumentFormatFactory.createLine(new Point(ox + 0, oy), new Point(ox + PAPER_WIDTH, oy), 1));
        oy += 3;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Razem"), new Point(ox + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + columns_sum[1];
        //sumy netto
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet", new Point(ox + ofs + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[2] - columns_sum[1]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + (columns_sum[2] - columns_sum[1]);
        //sumy vat
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat", new Point(ox + ofs + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[3] - columns_sum[2]-3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        w = w + (columns_sum[3] - columns_sum[2]);
        //sumyt brutto
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt", new Point(ox + ofs + w, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, columns_sum[4] - columns_sum[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        oy=oy+font7h;
        //wiersz podsumowania vatu razem
        SectionList.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableFooter));
        fieldList.clear();
        
        // Payment block, a Basic ds_General section. ofsx drops to 0, and each row pairs a
        // right-aligned caption 100 wide at x 0 with a right-aligned value 98 wide at x 102, so
        // the two columns end flush at 100 and 200.
        ofsx = 0;
        oy = 0;
        ofs = 0;
        
        //do zaplaty
        oy = oy + 6;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.WartOpakowan"), new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance", new Point(ofsx + 102, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 98, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        oy = oy+font7h;
        // The discount caption is a dynamic field (uf_DiscountTitle), unlike the static captions
        // around it.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle", new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue", new Point(ofsx + 102, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 98, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
        oy = oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Do_zaplaty"), new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal", new Point(ofsx + 102, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, 98, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
        oy = oy+font7bh;
        ofs = 0;
        // The amount in words spans the full width in 6-point at y 33, so the next row starts 8
        // lower, at 41.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal", new Point(ofsx, oy + ofs), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        oy = oy+font6h;
        // Payment name and date are both dynamic fields in the caption and value positions.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentName", new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentDate", new Point(ofsx + 102, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 98, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        oy = oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Forma_platnosci"), new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPaymentForm", new Point(ofsx + 102, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 98, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        oy = oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Zaplacono"), new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValuePaid", new Point(ofsx + 102, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, 98, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
        // Last row is at y 59; height 59 + 9 = 68 ends the section right after it.
        SectionList.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList), oy+font7h, IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();
        
        //komenatrz
        oy = 0;
        // Comment is a full-width 6-point line in the TableLine section ds_Comment, 8 high.
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_Comment", new Point(0, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        oy=oy+font6h;
        
        SectionList.add(TDocumentFormatFactory.createSection("ds_Comment", fieldsAsTab(fieldList), oy, IDocumentFormatSection.ESectionType.TableLine));
        fieldList.clear();
        
        // oy is not reset after the comment section, so the signature block starts at 8 + 9 = 17
        // rather than 9; resetting it would move every following row up by 8.
        oy=oy+9;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Sporzadzila"), new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // After the bold 7-point caption the step is font8bh (10), one unit more than that font's
        // own pitch.
        oy=oy+font8bh;
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7i, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The extra 20 units leave space for a signature above the dotted line: name at 27, dots
        // at 27 + 9 + 20 = 56, captions at 65 and 74.
        oy=oy+font7ih+20;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .", new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        oy=oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Pieczatka_i_podpis_osoby"), new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        oy=oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.wystawiajacej_dokument"), new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Second signature group starts 6 units lower: caption at 89, name at 99, dots at 128,
        // captions at 137 and 146.
        oy = oy + font7h + 6;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Doument_odebrala"), new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7b, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        oy=oy+font8bh;
        fieldList.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7i, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        oy=oy+font7ih+20;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .", new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        oy=oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Pieczatka_i_podpis_osoby"), new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        oy=oy+font7h;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Upowaznionej_do_odbioru"), new Point(ofsx, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font7, PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Footer row at 146 + 9 + 6 = 161: a text 125 wide at x 0, a right-aligned caption 50 wide
        // at 125, and the page count at 175, 25 wide, ending at 200.
        oy=oy+font7h + 6;
        ofs = 0;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Wydruk_dokumentu_z_programu_PC_POS7"), new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6i, 125, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        ofs = ofs + 125;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.Stron"), new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6i, 50, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        ofs = ofs + 50;
        fieldList.addLast(TDocumentFormatFactory.createPageCount(new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6i, 25, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
        // Height 161 + 8 = 169, so the whole signature block and footer form one Basic section.
        SectionList.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList), oy+font6ih, IDocumentFormatSection.ESectionType.Basic));
        fieldList.clear();        

        // Header for pages after the first: a caption at x 150 (25 wide, right-aligned) and the
        // page number at 175, 8 high, in the same column as the page count in the footer.
        oy=0;
        ofs = 0;
        ofs = ofs + 150;
        fieldList.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice57mm.Str"), new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6i, 25, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        
        ofs = ofs + 25;
        fieldList.addLast(TDocumentFormatFactory.createPageNo(new Point(ofsx + ofs, oy), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, font6i, 25, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
        SectionList.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList), oy+font6ih, IDocumentFormatSection.ESectionType.NotFirstPageHeader));
        fieldList.clear();

        // The list becomes the array returned by getSections, so the order of the add calls above
        // is the order of the sections.
        sectionsTab = SectionList.toArray(new IDocumentFormatSection[SectionList.size()]);
    }
    
    /**
     * Copies the list into a new array in list order. Because the array is separate from the list,
     * the fieldList.clear() after each createSection call leaves that section's fields in place;
     * an empty list gives an empty array.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> list) {
        IDocumentFormatFieldBase[] fields;
        
        fields = new IDocumentFormatFieldBase[list.size()];
        for (int i = 0; i < fields.length; i++) 
            fields[i] = list.get(i);
        
        return fields;
    }

    /**
     * Builds the layout on the first call, while instance is still null, and returns the stored
     * object on later calls.
     */
    public static TPrintFormatInvoice80mm getInstance() {
        if (instance == null) 
            instance = new TPrintFormatInvoice80mm();
        return instance;
    }
    
    @Override
    public String[] getCopiesNames() {
        // Returns the static array itself, so every caller gets the same two names.
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the array built in the constructor, not a copy.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // The same 200 units that all positions in the constructor are laid out against.
        return PAPER_WIDTH;
    }
    
    @Override
    public boolean getFitToPageWidth() {
        // Always false; the positions in the constructor are fixed against PAPER_WIDTH.
        return false;
    }

    @Override
    public int getFormatVersion() {
        // Fixed format version 1.
        return 1;
    }
}
