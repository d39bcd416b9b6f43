/*
 * Builds the printable fields for shop details, and optionally customer details, through
 * TDocumentFormatFactory. It also fills a key-value map with the shop's text values. The layout
 * methods place static labels and dynamic fields named by keys such as uf_ShopName at fixed
 * coordinates shifted down by a posY argument. fillFields writes the values under prefixed keys.
 * The size methods report the height each layout occupies and must stay in step with the
 * coordinates the field builders use.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.Font;
import java.awt.Point;
import java.util.HashMap;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Format of information about shop
 */
public class TShopInfoFormat {
    
    /**
     * All y positions are relative to posY, so posY 200 moves every field, including the
     * separator, down by 200; rows sit at offsets 0, 50 and 100.
     */
    public static IDocumentFormatFieldBase[] getFields(int posY)  {
        
        Font Arial8 = new Font("Arial", Font.PLAIN, 8);
        Font Arial9 = new Font("Arial", Font.PLAIN, 9);
        
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();
        
        //Store Name
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(0, 0 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial9, 1950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        //Store Street and ZIP code and City name
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(0, 50 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial8, 1200, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The address spans x 0 to 1200, so this label starts 10 to its right, and the phone value
        // at 1280 is 670 wide, ending at 1950 like the shop name.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:", new Point(1210, 50 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial8, 60, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPhone", new Point(1280, 50 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial8, 670, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        //Nip, Bank account number and bank name
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(0, 100 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial8, 60, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(70, 100 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial8, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // On this row, widths chain with gaps of 10: the NIP value ends at 520, this label covers
        // 530 to 620, and the account field covers 630 to 1950.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:", new Point(530, 100 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial8, 90, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccount", new Point(630, 100 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial8, 1320, IDocumentFormatFieldText.EDocFormatTextJustify.Left));



        //separator line
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 160 + posY), new Point(1950, 160 + posY), 1));

        // The array keeps the order in which fields were added: name, address row, NIP and account
        // row, then the separator line.
        return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
    }
    
    public static IDocumentFormatSection getSection()  {
        // Laid out at posY 0 so the fields are relative to the section's top, with the height
        // taken from getSectionSize.
        return TDocumentFormatFactory.createSection("ds_ShopInfo", getFields(0), getSectionSize(), IDocumentFormatSection.ESectionType.Basic);
    }
    
    public static int getSectionSize() {
        // Equals the y of the separator line in getFields, so the line sits on the section's
        // bottom edge; changing only one of the two values makes them disagree.
        return 160;
    }
    
    /**
     * Each key is prefixName, an underscore, then the field name, so prefix doc stores the name
     * under doc_uf_ShopName; any existing entry with the same key is overwritten.
     */
    public static void fillFields(String prefixName, HashMap<String, String> fields, IShopInfo shopInfo)  {
        // Newlines in the name become spaces so it prints on one line; a null name or a null
        // shopInfo throws NullPointerException here.
        fields.put(prefixName + "_uf_ShopName", shopInfo.getName().replace("\n", " "));
        fields.put(prefixName + "_uf_ShopPostalCode", shopInfo.getZIPCode());
        fields.put(prefixName + "_uf_ShopNip", shopInfo.getNip());
        fields.put(prefixName + "_uf_ShopBankName", shopInfo.getBankName());
        fields.put(prefixName + "_uf_ShopBankAccountNo", shopInfo.getBankAccount());
        fields.put(prefixName + "_uf_ShopPhone", shopInfo.getPhoneNumber());
        // The combined value has the form street, ZIP city; string concatenation turns any null
        // part into the text null rather than failing.
        fields.put(prefixName + "_uf_ShopAddress", shopInfo.getStreet() + ", " + shopInfo.getZIPCode() + " " + shopInfo.getCity());
        // Bank name and account are joined as name, account; the two parts are also stored above
        // under their own keys.
        fields.put(prefixName + "_uf_ShopBankAccount", shopInfo.getBankName() + ", " + shopInfo.getBankAccount());
    }
    
    /**
     * Both layouts start at posY. Side by side, each party gets a box 950 wide; stacked, each box
     * spans the full 1950 and the customer box sits below the shop box. When withContractor is
     * false, the customer box and its fields are left out, and a null label falls back to the
     * built-in default text.
     */
    public static IDocumentFormatFieldBase[] getShopAndContractorTablesFields(int posY, boolean tabSideBySide,
                                                                              boolean withContractor,
                                                                              String shopLabel,
                                                                              String contractorLabel) {
        Font Arial11Bold = new Font("Arial", Font.BOLD, 11);
        Font Arial11 = new Font("Arial", Font.PLAIN, 11);
        
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();
        
        if (tabSideBySide) {
            // The box runs from y 30 to 210, leaving room above it for the title at offset 0.
            fields.addLast(TDocumentFormatFactory.createBox(0, 30 + posY, 950, 180, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
            
            //Title of table with Shop's information
            String estabilName = "sprzedawca";
            if (shopLabel != null) {
                estabilName = shopLabel;
            }
            // A centred title 230 wide at x 350 has its centre at 465, close to the box centre of
            // 475.
            fields.addLast(TDocumentFormatFactory.createTextStatic(estabilName, new Point(350, 0 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            // Contents are inset 20 from the box's left edge and are 920 wide, so they end at 940,
            // inside the box edge at 950.
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(20, 50 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11Bold, 920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(20, 110 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(20, 160 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            // The label covers 20 to 120 and the value starts at 130, again ending at 940.
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(130, 160 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            if (withContractor) {
                // Starts at x 1000, 50 past the end of the shop box at 950, and reaches 1950.
                fields.addLast(TDocumentFormatFactory.createBox(1000, 30 + posY, 950, 180, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

                //Title of table with Contractor's information
                String contrName = "nabywca";
                if (contractorLabel != null) {
                    contrName = contractorLabel;
                }

                fields.addLast(TDocumentFormatFactory.createTextStatic(contrName, new Point(1350, 0 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

                // Customer fields repeat the shop layout shifted right by 1000, so contents run
                // from 1020 to 1940.
                fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName", new Point(1020, 50 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11Bold, 920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

                fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerAddress", new Point(1020, 110 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

                fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(1020, 160 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
                fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerNip", new Point(1130, 160 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            }
            
            // Returning here keeps the stacked layout below from also being added.
            return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
        }
        
        fields.addLast(TDocumentFormatFactory.createBox(0, 30 + posY, 1950, 180, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

        //Title of table with Shop's information
        String estabilName = "sprzedawca";
        if (shopLabel != null) {
            estabilName = shopLabel;
        }
        // At x 860 with width 230, the title's centre is 975, the middle of the 1950-wide box.
        fields.addLast(TDocumentFormatFactory.createTextStatic(estabilName, new Point(860, 0 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(20, 50 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11Bold, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
 
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(20, 110 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(20, 160 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(130, 160 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 1810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
        if (withContractor) {
            // Placed at 240, 30 below the shop box's bottom at 210, which repeats the gap the shop
            // box leaves above it for its title.
            fields.addLast(TDocumentFormatFactory.createBox(0, 240 + posY, 1950, 180, 1, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

            String contrName = "nabywca";
            if (contractorLabel != null) {
                contrName = contractorLabel;
            }
            
            //Title of table with Contractor's information
            fields.addLast(TDocumentFormatFactory.createTextStatic(contrName, new Point(860, 210 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 210, IDocumentFormatFieldText.EDocFormatTextJustify.Center)); 

            // Customer rows at 260, 320 and 370 are the shop rows at 50, 110 and 160 shifted down
            // by 210.
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName", new Point(20, 260 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11Bold, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerAddress", new Point(20, 320 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(20, 370 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerNip", new Point(130, 370 + posY), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, Arial11, 1810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        }
        
        return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
    }
    
    /**
     * The height must match the layout built above. Side-by-side ends at 30 + 180 = 210. The
     * stacked value of 420 matches the bottom of the buyer box, and it is returned even
     * when there is no contractor.
     */
    public static int getShopAndContractorTablesSize(boolean tabsSideBySide) {
        if (tabsSideBySide) {
            return 210;
        }
        return 420;
    }
}
