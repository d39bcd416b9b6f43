/*
 * Builds one fixed print layout for a cash invoice and exposes it through the IDocumentFormat
 * interface. The private constructor works down the page from top to bottom. For each block it
 * fills a reusable field list with text, line, box and page-number fields made by
 * TDocumentFormatFactory, wraps the batch into a named and typed section, then clears the list for
 * the next block. Sections are appended in print order, and that order is kept in the array that
 * getSections returns. getInstance builds the single instance lazily, and the other getters return
 * the copy names, the section array and constant width, fit and version values.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;
import java.util.Locale;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;

/**
 * Faktura kasowa
 */
final class TPrintFormatInvoice implements IDocumentFormat {

    /**
     * Read from Messages when the class is initialised, so the two copy titles are looked up only
     * once. getCopiesNames hands out this same array on every call.
     */
    private static final String[] copies = {
            Messages.getInstance().getString("TPrintFormatInvoice.Oryginal"), 
            Messages.getInstance().getString("TPrintFormatInvoice.Kopia")
            };

    /**
     * Stays null until the first getInstance call, which runs the whole constructor below and
     * stores the result here.
     */
    private static TPrintFormatInvoice instance = null;
    /**
     * Set exactly once, at the end of the constructor, from the sections list. Its element order
     * is the print order in which the blocks were appended.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * All x values and widths share the units of getWidth, so 1950 is the full printable width,
     * and y values restart from 0 in every section. Locale.getDefault is read here, so the English
     * or non-English label widths chosen below stay fixed for the life of the singleton, even if
     * the default locale changes later.
     */
    private TPrintFormatInvoice() {
        // Column boundaries for the product, VAT and package tables. Each table reassigns this
        // array, so every field built after a reassignment must only use indices of the newest
        // array.
        int[] column;
        // Collects the finished sections in print order. The constructor converts it to
        // sectionsTab as its last step.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
        // Scratch list reused for every section. fieldsAsTab copies it into a new array before
        // each clear, so clearing it never empties a section that was already added.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();
        // Every font uses the same family, and the fonts differ only in size and style. The
        // trailing i or b in a variable name matches Font.ITALIC or Font.BOLD in its constructor
        // call.
        Font font7i = new Font("Arial", Font.ITALIC, 7); //$NON-NLS-1$
        Font font8 = new Font("Arial", Font.PLAIN, 8); //$NON-NLS-1$
        Font font9 = new Font("Arial", Font.PLAIN, 9); //$NON-NLS-1$
        Font font9b = new Font("Arial", Font.BOLD, 9); //$NON-NLS-1$
        Font font9i = new Font("Arial", Font.ITALIC, 9); //$NON-NLS-1$
        Font font10 = new Font("Arial", Font.PLAIN, 10); //$NON-NLS-1$
        Font font10b = new Font("Arial", Font.BOLD, 10); //$NON-NLS-1$
        Font font11i = new Font("Arial", Font.ITALIC, 11); //$NON-NLS-1$
        Font font12 = new Font("Arial", Font.PLAIN, 12); //$NON-NLS-1$
        Font font12i = new Font("Arial", Font.ITALIC, 12); //$NON-NLS-1$
        Font font14 = new Font("Arial", Font.PLAIN, 14); //$NON-NLS-1$
        Font font11 = new Font("Arial", Font.PLAIN, 11); //$NON-NLS-1$
        Font font11b = new Font("Arial", Font.BOLD, 11); //$NON-NLS-1$

        //------- sekcja nag³ówkowa  ds_ShopNameA4
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_ShopName", //$NON-NLS-1$
                new Point(0, 0), EDocFieldAnchorType.atLeftTop,
                font9, 1950,
                EDocFormatTextJustify.Left
        ));
        // The shop name field covers the whole width, 0 to 1950, in one dynamic field. Its section
        // is a 50-high TableLine.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_ShopNameA4", //$NON-NLS-1$
                fieldsAsTab(fields),
                50,
                ESectionType.TableLine
        ));

        //------- sekcja nag³ówkowa  ds_General (1)
        fields.clear();
        // First ds_General block. The address sits at 0..1200 and the phone sits on the same row
        // at y=0. The tax id and the bank account share a second row at y=40, and the section
        // height of 80 leaves room under that row.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_ShopAddress", //$NON-NLS-1$
                new Point(0, 0), EDocFieldAnchorType.atLeftTop,
                font8, 1200,
                EDocFormatTextJustify.Left
        ));
        //Telefon
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) { //$NON-NLS-1$
            // English label widths are wider. The label runs 1210+100=1310, and after a 10-unit
            // gap the value starts at 1320; 1320+630 ends at 1950, the right edge.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TPrintFormatInvoice.Tel"), new Point(1210, 0), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                    font8, 100,
                    EDocFormatTextJustify.Left
            ));
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopPhone", //$NON-NLS-1$
                    new Point(1320, 0), EDocFieldAnchorType.atLeftTop,
                    font8, 630,
                    EDocFormatTextJustify.Left
            ));
        } else {
            // Non-English widths: the label runs 1210+60=1270 and the value runs 1280+670=1950. In
            // both branches the phone value ends at the right edge and only the split between
            // label and value moves.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TPrintFormatInvoice.Tel"), new Point(1210, 0), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                    font8, 60,
                    EDocFormatTextJustify.Left
            ));
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopPhone", //$NON-NLS-1$
                    new Point(1280, 0), EDocFieldAnchorType.atLeftTop,
                    font8, 670,
                    EDocFormatTextJustify.Left
            ));
        }
        //Nip
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) { //$NON-NLS-1$
            // English tax id row: the label covers 0..90 and the value covers 100..520. The value
            // ends 10 units before the bank account label, which starts at 530.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TPrintFormatInvoice.Nip"), new Point(0, 40), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                    font8, 90,
                    EDocFormatTextJustify.Left
            ));
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopNip", //$NON-NLS-1$
                    new Point(100, 40), EDocFieldAnchorType.atLeftTop,
                    font8, 420,
                    EDocFormatTextJustify.Left
            ));
        } else {
            // Non-English tax id row: the label covers 0..60 and the value covers 70..520. The
            // value still ends at 520, so the bank account label at 530 does not move with the
            // locale.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TPrintFormatInvoice.Nip"), new Point(0, 40), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                    font8, 60,
                    EDocFormatTextJustify.Left
            ));
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopNip", //$NON-NLS-1$
                    new Point(70, 40), EDocFieldAnchorType.atLeftTop,
                    font8, 450,
                    EDocFormatTextJustify.Left
            ));
        }
        //Konto
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) { //$NON-NLS-1$
            // English bank account row: the label covers 530..660 and the value covers 670+1280,
            // ending at 1950.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TPrintFormatInvoice.Konto"), new Point(530, 40), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                    font8, 130,
                    EDocFormatTextJustify.Left
            ));
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopBankAccount", //$NON-NLS-1$
                    new Point(670, 40), EDocFieldAnchorType.atLeftTop,
                    font8, 1280,
                    EDocFormatTextJustify.Left
            ));
        } else {
            // Non-English bank account row: the label covers 530..620 and the value starts at 630.
            // Its width is still 1280, so it ends at 1910 rather than at the right edge.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    Messages.getInstance().getString("TPrintFormatInvoice.Konto"), new Point(530, 40), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                    font8, 90,
                    EDocFormatTextJustify.Left
            ));
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopBankAccount", //$NON-NLS-1$
                    new Point(630, 40), EDocFieldAnchorType.atLeftTop,
                    font8, 1280,
                    EDocFormatTextJustify.Left
            ));
        }
        // Several sections in this constructor use the name ds_General, each with its own fields,
        // height and type. Only their order in the sections list separates them here.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_General", //$NON-NLS-1$
                fieldsAsTab(fields),
                80,
                ESectionType.Basic
        ));

        //------- sekcja nag³ówkowa ds_Bdo
        fields.clear();
        // This label is a literal, not a Messages key, so its text is the same in every locale. It
        // takes 0..300, and the value starts 10 units later at 310 and runs to 310+1640=1950.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "Numer rejestrowy BDO:", new Point(0, 0), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font8, 300,
                EDocFormatTextJustify.Left
        ));
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_bdo", //$NON-NLS-1$
                new Point(310, 0), EDocFieldAnchorType.atLeftTop,
                font8, 1640,
                EDocFormatTextJustify.Left
        ));
        sections.add(TDocumentFormatFactory.createSection(
                "ds_Bdo", //$NON-NLS-1$
                fieldsAsTab(fields),
                38,
                ESectionType.Basic
        ));
        
        //------- sekcja nag³ówkowa  ds_General (2)
        fields.clear();
        //linia pozioma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0), new Point(1950, 0),
                1 //typ
        ));
        // A 70-high ds_General section holding only a full-width rule at y=0, which leaves blank
        // space above the document number.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_General", //$NON-NLS-1$
                fieldsAsTab(fields),
                70,
                ESectionType.Basic
        ));

        //------- sekcja numeru dokumentu  ds_DocTableTab
        fields.clear();
        //numer dokumentu
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocNumber", //$NON-NLS-1$
                new Point(0, 0), EDocFieldAnchorType.atLeftTop,
                font14, 1950,
                EDocFormatTextJustify.Center
        ));
        // The document number is centered across the full width, 0..1950, in the largest font on
        // the page.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_DocTableTab", //$NON-NLS-1$
                fieldsAsTab(fields),
                70,
                ESectionType.TableLine
        ));

        //sekcja dat i numerow dokumentu
        fields.clear();
        //-- opis:	<data>
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Data_wystawienia"), new Point(0, 30), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 500,
                EDocFormatTextJustify.Left
        ));
        //-- data:	<data wystawienia>
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocDate", //$NON-NLS-1$
                new Point(500, 30), EDocFieldAnchorType.atLeftTop,
                font12i, 460,
                EDocFormatTextJustify.Left
        ));
        //-- opis:	<Numer kasy>
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Numer_kasy"), new Point(980, 30), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 400,
                EDocFormatTextJustify.Left
        ));
        //-- nazwa stanowiska: <nazwa stanowiska>
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocPosName", //$NON-NLS-1$
                new Point(1380, 30), EDocFieldAnchorType.atLeftTop,
                font12i, 560,
                EDocFormatTextJustify.Left
        ));
        //-- opis: <data dostawy>
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Data_dokonania_dostawy"), new Point(0, 90), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 500,
                EDocFormatTextJustify.Left
        ));
        //-- opis: <data uslugi>
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.lub_wykonania_uslugi"), new Point(0, 150), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 500,
                EDocFormatTextJustify.Left
        ));
        //-- data:	<data sprzedazy>
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocDateOfSale", //$NON-NLS-1$
                new Point(500, 150), EDocFieldAnchorType.atLeftTop,
                font12i, 460,
                EDocFormatTextJustify.Left
        ));
        //-- opis: Numer systemowy
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Numer_systemowy"), new Point(980, 150), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 400,
                EDocFormatTextJustify.Left
        ));
        //-- dane: Numer systemowy
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_BaseReceiptDocNumber", //$NON-NLS-1$
                new Point(1380, 150), EDocFieldAnchorType.atLeftTop,
                font12i, 560,
                EDocFormatTextJustify.Left
        ));
        // The dates block is a grid with two column pairs. The left labels take 0..500 with values
        // at 500..960, and the right labels take 980..1380 with values at 1380..1940. The rows sit
        // at y=30, 90 and 150. The delivery label is split over y=90 and y=150, and its date sits
        // beside the second line. The height of 230 leaves space below the last row.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_General", //$NON-NLS-1$
                fieldsAsTab(fields),
                230,
                ESectionType.Basic
        ));
        
        //------- sekcja nag³ówkowa
        fields.clear();
        //tytul Sprzedawca, nabywca
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 30), new Point(950, 30),
                1 //typ
        ));
        // Each box title is drawn as a rule at y=30 with two short vertical ticks down to y=45.
        // The tick ends match the section height of 45, so they meet the side borders of the name
        // rows that follow.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 30), new Point(0, 45),
                1 //typ
        ));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(950, 30), new Point(950, 45),
                1 //typ
        ));
        // The seller title sits above the rule, at y=0, across 370..670, centered within that
        // 300-wide span.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Sprzedawca"), //$NON-NLS-1$
                new Point(370, 0), EDocFieldAnchorType.atLeftTop,
                font11, 300,
                EDocFormatTextJustify.Center
        ));
        // The right box repeats the left box's geometry at 1000..1950. This leaves a 50-unit gap
        // between the two boxes, from 950 to 1000.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 30), new Point(1950, 30),
                1 //typ
        ));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 30), new Point(1000, 45),
                1 //typ
        ));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 30), new Point(1950, 45),
                1 //typ
        ));
        // The buyer title spans 1370..1670 and uses the same 300 width and font as the seller
        // title.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Nabywca/Platnik"), new Point(1370, 0), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font11, 300,
                EDocFormatTextJustify.Center
        ));
        // This TableHeader shares its name with the TableFooter added later. The name rows and
        // additional-field rows between them carry their own section names.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_VendorTaxPayer_2Tab950", //$NON-NLS-1$
                fieldsAsTab(fields),
                45,
                ESectionType.TableHeader
        ));

        //------- sekcja nagl³wka nazwy Dostawc y 
        fields.clear();
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0), new Point(0, 42),
                1 //typ
        ));
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(950, 0), new Point(950, 42),
                1 //typ
        ));
        //-- Naine sprzedawcy
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_Text1", //$NON-NLS-1$
                new Point(20, 0), EDocFieldAnchorType.atLeftTop,
                font10b, 925,
                EDocFormatTextJustify.Left
        ));
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 0), new Point(1000, 42),
                1 //typ
        ));
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 0), new Point(1950, 42),
                1 //typ
        ));
        //-- Naine Nabywcy
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_Text2", //$NON-NLS-1$
                new Point(1020, 0), EDocFieldAnchorType.atLeftTop,
                font10b, 925,
                EDocFormatTextJustify.Left
        ));
        // The vertical lines are 42 long, which equals the 42 row height, so stacked rows give
        // continuous side borders. Each text starts 20 units inside its box and is 925 wide:
        // 20+925=945 in the left box and 1020+925=1945 in the right box, each 5 units short of the
        // border. if_Text1 fills the left box and if_Text2 fills the right box, both bold.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_VendorTaxPayerName_2Tab950", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableLine
        ));

        //------- sekcja nag³ówka Dostawcy, nabywcy, odbiorcy
        fields.clear();
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0), new Point(0, 42),
                1 //typ
        ));
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(950, 0), new Point(950, 42),
                1 //typ
        ));
        //-- jednostka sprzedawcy
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_Text1", //$NON-NLS-1$
                new Point(20, 0), EDocFieldAnchorType.atLeftTop,
                font10, 925,
                EDocFormatTextJustify.Left
        ));
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 0), new Point(1000, 42),
                1 //typ
        ));
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 0), new Point(1950, 42),
                1 //typ
        ));
        //-- jednostka nabywcy
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_Text2", //$NON-NLS-1$
                new Point(1020, 0), EDocFieldAnchorType.atLeftTop,
                font10, 925,
                EDocFormatTextJustify.Left
        ));
        // Same geometry as the name row, with the plain 10-point font, for the additional lines of
        // both parties. It keeps the same if_Text1 and if_Text2 keys under a different section
        // name.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_VendorTaxPayerAdditionalFields_2Tab950", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableLine
        ));

        //------- sekcja stopki Dostawcy, nabywcy, odbiorcy
        fields.clear();
        //linia pozioma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0), new Point(950, 0),
                1 //typ
        ));
        //linia pozioma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 0), new Point(1950, 0),
                1 //typ
        ));
        // The footer closes both boxes with horizontal rules at y=0, drawn under the last row,
        // across 0..950 and 1000..1950.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_VendorTaxPayer_2Tab950", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableFooter
        ));

        //------- sekcja nag³ówkowa dla odbiorcy
        fields.clear();
        //tytul odbiorcy
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 30), new Point(1950, 30),
                1 //typ
        ));
        // The receiver block uses only the right box, 1000..1950. It repeats the rule-and-tick
        // title geometry of the seller and buyer header.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 30), new Point(1000, 45),
                1 //typ
        ));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 30), new Point(1950, 45),
                1 //typ
        ));
        // The receiver title spans 1370..1580. It is 210 wide, narrower than the 300 used by the
        // two titles above.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Odbiorca"), new Point(1370, 0), EDocFieldAnchorType.atLeftTop,//-- Odbiorca //$NON-NLS-1$
                font11, 210,
                EDocFormatTextJustify.Center
        ));
        // The receiver header and its footer, added later, share the name ds_Customer_Tab950. The
        // rows between them have their own names.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_Customer_Tab950", //$NON-NLS-1$
                fieldsAsTab(fields),
                45,
                ESectionType.TableHeader
        ));

        //------- sekcja nag³ówka nazwy odbiorcy
        fields.clear();
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 0), new Point(1000, 42),
                1 //typ
        ));
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 0), new Point(1950, 42),
                1 //typ
        ));
        //jednostka nabywcy
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_Text1", //$NON-NLS-1$
                new Point(1020, 0), EDocFieldAnchorType.atLeftTop,
                font10b, 925,
                EDocFormatTextJustify.Left
        ));
        // The receiver name goes in the right box under the key if_Text1, the same key the seller
        // name row uses in the left box. Only the section name differs.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_CustomerName_Tab950", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableLine
        ));

        //------- sekcja dodatkowe cechy odbiorcy
        fields.clear();
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 0), new Point(1000, 42),
                1 //typ
        ));
        //linia pionowa
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 0), new Point(1950, 42),
                1 //typ
        ));
        //tresc
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_Text1", //$NON-NLS-1$
                new Point(1020, 0), EDocFieldAnchorType.atLeftTop,
                font10, 925,
                EDocFormatTextJustify.Left
        ));
        // Additional receiver lines use the same geometry as the name row but with the plain font.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_CustomerAdditionalFields_Tab950", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableLine
        ));
        
        // The list is cleared again so the receiver footer holds only its own closing rule.
        fields.clear();
        //linia pozioma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1000, 0), new Point(1950, 0),
                1 //typ
        ));
        // The receiver footer closes only the right box, with a rule at y=0 across 1000..1950.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_Customer_Tab950", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableFooter
        ));

        //------- sekcja naglowka dla kolejnych stron
        fields.clear();
        //-- numer dokumentu
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocNumber", //$NON-NLS-1$
                new Point(1950, 0), EDocFieldAnchorType.atRightTop,
                font9i, 450,
                EDocFormatTextJustify.Right
        ));
        // A header for every page but the first. The document number is anchored at its right-top
        // corner at x=1950, so its 450-wide box spans 1500..1950, and right justification puts the
        // text flush with the page edge.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_General", //$NON-NLS-1$
                fieldsAsTab(fields),
                70,
                ESectionType.NotFirstPageHeader
        ));
        
        //------- sekcja tabeli produktow nazwa kolumn
        fields.clear();
        //definicja kolumn
        column = new int[]{
                90,
                310,
                870,
                950,
                1050,
                1170,
                1300,
                1495,
                1560,
                1760,
                1950
        };
        // The product header box starts at 0 and is column[10]=1950 wide, matching getWidth. It is
        // 110 high inside a 120-high section. The separators run the full 110, except the one at
        // column[8], which starts at y=60. That lets the tax heading span column[7]..column[9] on
        // the top half and split into rate and amount below.
        fields.addLast(TDocumentFormatFactory.createBox(
                0, 0, column[10],
                110,
                1, //grubosc lini
                EDocFieldAnchorType.atLeftTop
        ));
        //-- 1-sza
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[0], 0), new Point(column[0], 110),
                1 //typ
        ));
        //-- 2-ga
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[1], 0), new Point(column[1], 110),
                1 //typ
        ));
        //-- 3-cia
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[2], 0), new Point(column[2], 110),
                1 //typ
        ));
        //-- 4-ta
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[3], 0), new Point(column[3], 110),
                1 //typ
        ));
        //-- 5-ta
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[4], 0), new Point(column[4], 110),
                1 //typ
        ));
        //-- 6-ta
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[5], 0), new Point(column[5], 110),
                1 //typ
        ));
        //-- 7-ma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[6], 0), new Point(column[6], 110),
                1 //typ
        ));
        //-- 8-ma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[7], 0), new Point(column[7], 110),
                1 //typ
        ));
        //-- 9-ta
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[8], 60), new Point(column[8], 110),
                1 //typ
        ));
        //-- 10-ta
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[9], 0), new Point(column[9], 110),
                1 //typ
        ));
        //nazwy kolu,nn
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "Lp.", //$NON-NLS-1$
                new Point(5, 40), EDocFieldAnchorType.atLeftTop, //Lp.
                font9, column[0] - 10,
                EDocFormatTextJustify.Center
        ));
        // The literal code header is not routed through Messages, unlike most headings. Each
        // heading sits 5 units right of its column's left boundary and is 10 narrower than the
        // column: here x=95 and width 310-90-10=210.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "PKWiU", //$NON-NLS-1$
                new Point(column[0] + 5, 40), EDocFieldAnchorType.atLeftTop, //PKWiU //$NON-NLS-1$
                font9, column[1] - column[0] - 10,
                EDocFormatTextJustify.Center
        ));
        // The goods heading starts at 315 and is 870-310-10=550 wide.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Towar"), new Point(column[1] + 5, 40), EDocFieldAnchorType.atLeftTop, //-- Towar //$NON-NLS-1$
                font9, column[2] - column[1] - 10,
                EDocFormatTextJustify.Center
        ));
        // The unit column is the narrowest text column: x=875 and width 950-870-10=70.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.JM"), new Point(column[2] + 5, 40), EDocFieldAnchorType.atLeftTop, //-- JM //$NON-NLS-1$
                font9, column[3] - column[2] - 10,
                EDocFormatTextJustify.Center
        ));
        // The quantity heading fits between 950 and 1050: x=955 and width 90.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Ilosc"), new Point(column[3] + 5, 40), EDocFieldAnchorType.atLeftTop, //-- ilosc //$NON-NLS-1$
                font9, column[4] - column[3] - 10,
                EDocFormatTextJustify.Center
        ));
        // The discount heading fits between 1050 and 1170: x=1055 and width 110.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Rabat"), new Point(column[4] + 5, 40), EDocFieldAnchorType.atLeftTop, //-- rabat //$NON-NLS-1$
                font9, column[5] - column[4] - 10,
                EDocFormatTextJustify.Center
        ));
        // The price heading takes two lines in the same column, 1170..1300. Cena goes at y=20 and
        // Brutto goes at y=60, both 120 wide.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Cena"), new Point(column[5] + 5, 20), EDocFieldAnchorType.atLeftTop, //-- Cena //$NON-NLS-1$
                font9, column[6] - column[5] - 10,
                EDocFormatTextJustify.Center
        ));
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Brutto"), new Point(column[5] + 5, 60), EDocFieldAnchorType.atLeftTop, //-- Brutto //$NON-NLS-1$
                font9, column[6] - column[5] - 10,
                EDocFormatTextJustify.Center
        ));
        // The net value column, 1300..1495, also has a two-line heading at y=20 and y=60, each 185
        // wide.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"), new Point(column[6] + 5, 20), EDocFieldAnchorType.atLeftTop, //-- Wartosc //$NON-NLS-1$
                font9, column[7] - column[6] - 10,
                EDocFormatTextJustify.Center
        ));
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Netto"), new Point(column[6] + 5, 60), EDocFieldAnchorType.atLeftTop, //-- Neto //$NON-NLS-1$
                font9, column[7] - column[6] - 10,
                EDocFormatTextJustify.Center
        ));
        // The tax heading spans two columns: it starts at 1500 and is 1760-1495-10=255 wide,
        // placed higher at y=15 above the partial separator.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Podatek"), new Point(column[7] + 5, 15), EDocFieldAnchorType.atLeftTop, //-- Podatek //$NON-NLS-1$
                font9, column[9] - column[7] - 10,
                EDocFormatTextJustify.Center
        ));
        // The rate heading sits below the tax heading in 1495..1560: x=1500 and width 55.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "%", //$NON-NLS-1$
                new Point(column[7] + 5, 60), EDocFieldAnchorType.atLeftTop, //%
                font9, column[8] - column[7] - 10,
                EDocFormatTextJustify.Center
        ));
        // The tax amount heading sits below the tax heading in 1560..1760: x=1565 and width 190.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Kwota"), new Point(column[8] + 5, 60), EDocFieldAnchorType.atLeftTop, //-- Kwota //$NON-NLS-1$
                font9, column[9] - column[8] - 10,
                EDocFormatTextJustify.Center
        ));
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Wartosc"), new Point(column[9] + 5, 20), EDocFieldAnchorType.atLeftTop, //-- Wartosc //$NON-NLS-1$
                font9, column[10] - column[9] - 10,
                EDocFormatTextJustify.Center
        ));
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Brutto"), new Point(column[9] + 5, 60), EDocFieldAnchorType.atLeftTop, //-- Brutto //$NON-NLS-1$
                font9, column[10] - column[9] - 10,
                EDocFormatTextJustify.Center
        ));
        // The header section is 120 high, which leaves 10 units under the 110-high box before the
        // first row.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_ProductTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                120,
                ESectionType.TableHeader
        ));
        
        //------- sekcja tabeli produktow pozycja 
        fields.clear();
        //pozycji dokumentu: Lp dokumentu //-- Numer linii
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineLp", //$NON-NLS-1$
                new Point(5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[0] - 10,
                EDocFormatTextJustify.Right
        ));
        //pozycji dokumentu: PKWiU
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LinePkwiu", //$NON-NLS-1$
                new Point(column[0] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[1] - column[0] - 10,
                EDocFormatTextJustify.Left
        ));
        //pozycji dokumentu: Nazwa produktu
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineProductName", //$NON-NLS-1$
                new Point(column[1] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[2] - column[1] - 10,
                EDocFormatTextJustify.Left
        ));
        //pozycji dokumentu: Jm
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineUnitName", //$NON-NLS-1$
                new Point(column[2] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[3] - column[2] - 10,
                EDocFormatTextJustify.Left
        ));
        //pozycji dokumentu: Ilosc
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineQuantity", //$NON-NLS-1$
                new Point(column[3] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[4] - column[3] - 10,
                EDocFormatTextJustify.Right
        ));
        //pozycji dokumentu: wysokosc rabatu
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineDiscount", //$NON-NLS-1$
                new Point(column[4] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[5] - column[4] - 10,
                EDocFormatTextJustify.Right
        ));
        //pozycji dokumentu: cena detaliczna brutto
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LinePriceBrt", //$NON-NLS-1$
                new Point(column[5] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[6] - column[5] - 10,
                EDocFormatTextJustify.Right
        ));
        //pozycji dokumentu: wartosc netto
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineAmountNet", //$NON-NLS-1$
                new Point(column[6] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[7] - column[6] - 10,
                EDocFormatTextJustify.Right
        ));
        //pozycji dokumentu: stawka vat
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineVatRate", //$NON-NLS-1$
                new Point(column[7] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[8] - column[7] - 10,
                EDocFormatTextJustify.Right
        ));
        //pozycji dokumentu: podsuma podatku
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineAmountVat", //$NON-NLS-1$
                new Point(column[8] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[9] - column[8] - 10,
                EDocFormatTextJustify.Right
        ));
        //pozycji dokumentu: kwota w cenie brutto
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_LineAmountBrt", //$NON-NLS-1$
                new Point(column[9] + 5, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[10] - column[9] - 10,
                EDocFormatTextJustify.Right
        ));
        // Each product row is 42 high, and its cells use the same +5 inset and -10 width as the
        // headings, so values line up under their headings. Numbers are right-justified and text
        // is left-justified. Lp, for example, covers 5..85.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_ProductTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableLine
        ));
        
        //------- sekcja tabeli produktow stopka
        fields.clear();
        //linia pozioma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 1), new Point(1950, 1),
                1 //typ
        ));
        //-- razem
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Razem"), new Point(column[1] + 1, 5), EDocFieldAnchorType.atLeftTop,//-- Razem //$NON-NLS-1$
                font8, column[3] - column[1] - 5,
                EDocFormatTextJustify.Right
        ));
        //suma podsumowania
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_SumLinesNet", //$NON-NLS-1$
                new Point(column[6] + 1, 5), EDocFieldAnchorType.atLeftTop,
                font8, column[7] - column[6] - 5,
                EDocFormatTextJustify.Right
        ));
        // The footer puts sums only under net value, tax amount and gross value. Sums use a +1
        // inset and -5 width. The tax sum covers 1561..1756, and the row value above it covers
        // 1565..1755, so their right edges are within a unit of each other.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_SumLinesVat", //$NON-NLS-1$
                new Point(column[8] + 1, 5), EDocFieldAnchorType.atLeftTop,
                font8, column[9] - column[8] - 5,
                EDocFormatTextJustify.Right
        ));
        // The gross sum covers 1761..1946, right-justified under the gross column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_SumLinesBrt", //$NON-NLS-1$
                new Point(column[9] + 1, 5), EDocFieldAnchorType.atLeftTop,
                font8, column[10] - column[9] - 5,
                EDocFormatTextJustify.Right
        ));
        // The footer starts with a full-width rule at y=1. The total label starts at
        // column[1]+1=311 and is 870+80-310-5=635 wide, spanning the name and unit columns and
        // ending right-justified at 946.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_ProductTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                100,
                ESectionType.TableFooter
        ));
        
        //------- sekcja tabeli vat nazwa kolumn
        fields.clear();
        //definicja kolumn
        column = new int[]{
                1080,
                1080 + 170,
                1080 + 170 + 240,
                1080 + 650,
                1440 + 510
        };
        // From here on, column holds the VAT table boundaries 1080, 1250, 1490, 1730 and 1950, so
        // the product indices no longer apply. The box starts at 1080 and is 1950-1080=870 wide,
        // ending at the right edge, and it is 105 high. Only column[1] runs full height. column[2]
        // and column[3] start at y=60, leaving room for a heading over all amounts.
        fields.addLast(TDocumentFormatFactory.createBox(
                column[0], 0, 
                1950 - column[0],
                105,
                1, //grubosc lini
                EDocFieldAnchorType.atLeftTop
        ));
        //-- 1-sza
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[1], 0), new Point(column[1], 105),
                1 //typ
        ));
        //-- 2-ga
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[2], 60), new Point(column[2], 105),
                1 //typ
        ));
        //-- 3-cia
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[3], 60), new Point(column[3], 105),
                1 //typ
        ));
        //nazwy kolumn
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Stawka"), new Point(column[0] + 5, 20), EDocFieldAnchorType.atLeftTop,//-- Stawka //$NON-NLS-1$
                font9, column[1] - column[0] - 10,
                EDocFormatTextJustify.Center
        ));
        // The rate heading takes two lines, at y=20 and y=60, in 1080..1250: x=1085 and width 160.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Podatku"), new Point(column[0] + 5, 60), EDocFieldAnchorType.atLeftTop,//-- Podatku //$NON-NLS-1$
                font9, column[1] - column[0] - 10,
                EDocFormatTextJustify.Center
        ));
        // The amounts heading spans column[1]..column[4] on the top half: x=1255 and width
        // 1950-1250-10=690.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Kwoty_w_poszczegolnych_stawkach"), new Point(column[1] + 5, 10), EDocFieldAnchorType.atLeftTop,//--Kwoty w poszczegolnych stawkach //$NON-NLS-1$
                font9, column[4] - column[1] - 10,
                EDocFormatTextJustify.Center
        ));
        // The net heading sits under the amounts heading in 1250..1490: width 230.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Netto"), new Point(column[1] + 5, 60), EDocFieldAnchorType.atLeftTop,//-- Netto //$NON-NLS-1$
                font9, column[2] - column[1] - 10,
                EDocFormatTextJustify.Center
        ));
        // The tax heading uses its own key, Podatek2, separate from the product table's Podatek
        // key. It fills 1490..1730.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Podatek2"), new Point(column[2] + 5, 60), EDocFieldAnchorType.atLeftTop,//--Podatek //$NON-NLS-1$
                font9, column[3] - column[2] - 10,
                EDocFormatTextJustify.Center
        ));
        // The gross heading fills 1730..1950: x=1735 and width 210.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Brutto"), new Point(column[3] + 5, 60), EDocFieldAnchorType.atLeftTop,//--Brutto //$NON-NLS-1$
                font9, column[4] - column[3] - 10,
                EDocFormatTextJustify.Center
        ));
        // The VAT header section is 120 high, which leaves 15 units under the 105-high box.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_VatTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                120,
                ESectionType.TableHeader
        ));
        
        //------- sekcja tabeli vat pozycja
        fields.clear();
        //stawka vat
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_VatRate", //$NON-NLS-1$
                new Point(column[0] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[1] - column[0] - 5,
                EDocFormatTextJustify.Right
        ));
        //netto
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_VatNet", //$NON-NLS-1$
                new Point(column[1] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[2] - column[1] - 5,
                EDocFormatTextJustify.Right
        ));
        //vat
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_VatVat", //$NON-NLS-1$
                new Point(column[2] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[3] - column[2] - 5,
                EDocFormatTextJustify.Right
        ));
        //brutto
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_VatBrt", //$NON-NLS-1$
                new Point(column[3] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[4] - column[3] - 5,
                EDocFormatTextJustify.Right
        ));
        // VAT rows use a +2 inset and -5 width. The rate, for example, covers 1082..1247,
        // right-justified.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_VatTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableLine
        ));
        
        //------- sekcja tabeli vat stopka
        fields.clear();
        //linia pozioma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[0], 1), new Point(1950, 1),
                1 //typ
        ));
        //-- razem
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Razem"), new Point(column[0] + 2, 5), EDocFieldAnchorType.atLeftTop,//-- Razem //$NON-NLS-1$
                font9, column[1] - column[0] - 4,
                EDocFormatTextJustify.Right
        ));
        //netto
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_SumVatNet", //$NON-NLS-1$
                new Point(column[1] + 2, 5), EDocFieldAnchorType.atLeftTop,
                font9, column[2] - column[1] - 5,
                EDocFormatTextJustify.Right
        ));
        //vat
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_SumVatVat", //$NON-NLS-1$
                new Point(column[2] + 2, 5), EDocFieldAnchorType.atLeftTop,
                font9, column[3] - column[2] - 5,
                EDocFormatTextJustify.Right
        ));
        //brutto
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_SumVatBrt", //$NON-NLS-1$
                new Point(column[3] + 2, 5), EDocFieldAnchorType.atLeftTop,
                font9, column[4] - column[3] - 5,
                EDocFormatTextJustify.Right
        ));
        // The VAT footer rule runs only from column[0]=1080 to 1950 at y=1. The total label sits
        // in the rate column. The sums use font9, one size up from the font8 rows.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_VatTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                100,
                ESectionType.TableFooter
        ));
        
        //------- sekcja opakowan nag³ówek
        fields.clear();
        //definicja kolumn
        column = new int[]{
                0,
                0 + 90,
                0 + 90 + 560,
                0 + 90 + 560 + 160,
                0 + 90 + 560 + 160 + 160,
                0 + 90 + 560 + 160 + 160 + 160,
                0 + 90 + 560 + 160 + 160 + 160 + 160,
                0 + 90 + 560 + 160 + 160 + 160 + 160 + 160
        };
        //-- tytul
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Rozliczenie_zwrotnych_opakowan"), //$NON-NLS-1$
                new Point(0, 0), EDocFieldAnchorType.atLeftTop,
                font9i, 950,
                EDocFormatTextJustify.Left
        ));
        // column now holds the package boundaries 0, 90, 650, 810, 970, 1130, 1290 and 1450. The
        // title sits at y=0, and the box starts at y=50 with a height of 110, ending at 160, and
        // is 1450 wide. The separators at column[4] and column[6] start at y=110, so the sales and
        // returns headings each span two columns above a quantity and value split.
        fields.addLast(TDocumentFormatFactory.createBox(
                0, 50, column[7], 110,
                1, //grubosc lini
                EDocFieldAnchorType.atLeftTop
        ));
        //-- 1-sza
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[1], 50), new Point(column[1], 160),
                1 //typ
        ));
        //-- 2-ga
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[2], 50), new Point(column[2], 160),
                1 //typ
        ));
        //-- 3-cia
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[3], 50), new Point(column[3], 160),
                1 //typ
        ));
        //-- 4-ta
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[4], 110), new Point(column[4], 160),
                1 //typ
        ));
        //-- 5-ta
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[5], 50), new Point(column[5], 160),
                1 //typ
        ));
        //-- 6-ta
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[6], 110), new Point(column[6], 160),
                1 //typ
        ));
        //nazwy kolumn
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "Lp.", //$NON-NLS-1$
                new Point(column[0] + 5, 90), EDocFieldAnchorType.atLeftTop, //-- Lp.
                font9, column[1] - column[0] - 10,
                EDocFormatTextJustify.Center
        ));
        // Single-line headings sit at y=90. The name heading covers 655..645+650-90-10, that is
        // 550 wide.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Nazwa"), new Point(column[1] + 5, 90), EDocFieldAnchorType.atLeftTop,//-- Nazwa //$NON-NLS-1$
                font9, column[2] - column[1] - 10,
                EDocFormatTextJustify.Center
        ));
        // The price heading reuses the Cena key from the product table in 650..810: width 150.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Cena"), new Point(column[2] + 5, 90), EDocFieldAnchorType.atLeftTop,//-- Cena //$NON-NLS-1$
                font9, column[3] - column[2] - 10,
                EDocFormatTextJustify.Center
        ));
        // The sales heading spans column[3]..column[5] at y=60: x=815 and width 1130-810-10=310.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Sprzedaz"), new Point(column[3] + 5, 60), EDocFieldAnchorType.atLeftTop,//-- Sprzedaz //$NON-NLS-1$
                font9, column[5] - column[3] - 10,
                EDocFormatTextJustify.Center
        ));
        // The sales quantity heading sits at y=110 under the sales heading, in 810..970.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Ilosc2"), new Point(column[3] + 5, 110), EDocFieldAnchorType.atLeftTop,//-- ilosc //$NON-NLS-1$
                font9, column[4] - column[3] - 10,
                EDocFormatTextJustify.Center
        ));
        // The sales value heading sits in 970..1130, next to quantity, under the same sales span.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.wartosc"), new Point(column[4] + 5, 110), EDocFieldAnchorType.atLeftTop,//--wartosc //$NON-NLS-1$
                font9, column[5] - column[4] - 10,
                EDocFormatTextJustify.Center
        ));
        // The returns heading spans column[5]..column[7]: x=1295 and width 1450-1290-10=150.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Zwroty"), new Point(column[5] + 5, 60), EDocFieldAnchorType.atLeftTop,//-- Zwroty //$NON-NLS-1$
                font9, column[7] - column[5] - 10,
                EDocFormatTextJustify.Center
        ));
        // The returns quantity heading covers 1290..1450's left half, 1290..1450 being split at
        // 1290 and 1450 by column[6]=1450? No: it covers 1290..1450 split at column[6], so this
        // cell is column[5]..column[6].
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Ilosc2"), new Point(column[5] + 5, 110), EDocFieldAnchorType.atLeftTop,//-- ilosc //$NON-NLS-1$
                font9, column[6] - column[5] - 10,
                EDocFormatTextJustify.Center
        ));
        // The returns value heading covers the last cell, column[6]..column[7].
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.wartosc"), new Point(column[6] + 5, 110), EDocFieldAnchorType.atLeftTop,//--wartosc //$NON-NLS-1$
                font9, column[7] - column[6] - 10,
                EDocFormatTextJustify.Center
        ));
        // The 180-high section leaves 20 units under the box, which ends at y=160.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_PackageTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                180,
                ESectionType.TableHeader
        ));
        
        //------- sekcja opakowan pozycja
        fields.clear();
        //-- l.p
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_PackageLp", //$NON-NLS-1$
                new Point(column[0] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[1] - column[0] - 4,
                EDocFormatTextJustify.Right
        ));
        //-- nazwa
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_PackageName", //$NON-NLS-1$
                new Point(column[1] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[2] - column[1] - 4,
                EDocFormatTextJustify.Left
        ));
        //-- cena
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_PackagePrice", //$NON-NLS-1$
                new Point(column[2] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[3] - column[2] - 4,
                EDocFormatTextJustify.Right
        ));
        //-- ilosc sprzedaz
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_PackageOutQuantity", //$NON-NLS-1$
                new Point(column[3] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[4] - column[3] - 4,
                EDocFormatTextJustify.Right
        ));
        //-- wartosc sprzedazy
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_PackageOutAmount", //$NON-NLS-1$
                new Point(column[4] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[5] - column[4] - 4,
                EDocFormatTextJustify.Right
        ));
        //-- ilosc zwrot
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_PackageInQuantity", //$NON-NLS-1$
                new Point(column[5] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[6] - column[5] - 4,
                EDocFormatTextJustify.Right
        ));
        //-- wartosc zwrot
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "if_PackageInAmount", //$NON-NLS-1$
                new Point(column[6] + 2, 0), EDocFieldAnchorType.atLeftTop,
                font8, column[7] - column[6] - 4,
                EDocFormatTextJustify.Right
        ));
        // Package rows use a +2 inset and -4 width. The price, for example, covers 652..808.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_PackageTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                42,
                ESectionType.TableLine
        ));
        
        //------- sekcja opakowan podsumwanie
        fields.clear();
        //linia pozioma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0), new Point(column[7], 0),
                1 //typ
        ));
        //razem
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Razem"), new Point(column[3] + 2, 5), EDocFieldAnchorType.atLeftTop,//-- Razem //$NON-NLS-1$
                font9, column[4] - column[3] - 4,
                EDocFormatTextJustify.Right
        ));
        // The outgoing sum sits under the sales value column at 972..1128, on the same line as the
        // total label.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_PackageAmountOutSum", //$NON-NLS-1$
                new Point(column[4] + 2, 5), EDocFieldAnchorType.atLeftTop,
                font9, column[5] - column[4] - 4,
                EDocFormatTextJustify.Right
        ));
        // The incoming sum sits under the returns value column at 1292..1448. There is no sum
        // under either quantity column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_PackageAmountInSum", //$NON-NLS-1$
                new Point(column[6] + 2, 5), EDocFieldAnchorType.atLeftTop,
                font9, column[7] - column[6] - 4,
                EDocFormatTextJustify.Right
        ));
        //siata kratek
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(column[4], 50), new Point(column[7], 50),
                1 //typ
        ));
        //-- bilans
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Bilans_opakowan"), new Point(column[2] + 2, 55), EDocFieldAnchorType.atLeftTop,//-- Bilans opakowan //$NON-NLS-1$
                font9, column[4] - column[2] - 4,
                EDocFormatTextJustify.Right
        ));
        //suma weynos
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_PackageAmountBalance", //$NON-NLS-1$
                new Point(column[4] + 2, 55), EDocFieldAnchorType.atLeftTop,
                font9b, column[5] - column[4] - 4,
                EDocFormatTextJustify.Right
        ));
        // The footer has a rule across the table width at y=0 and a total label in the sales
        // quantity column. It has a second rule at y=50, from column[4] to column[7], above the
        // balance row. The balance label spans column[2]..column[4], 652 wide by 316, and the bold
        // balance value sits under the sales value column. The section is 135 high.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_PackageTable", //$NON-NLS-1$
                fieldsAsTab(fields),
                135,
                ESectionType.TableFooter
        ));
        
        //------- sekcja podsumowania
        fields.clear();
        // Razem z do zaplaty etc
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DiscountTitle", //$NON-NLS-1$
                new Point(10, 0), EDocFieldAnchorType.atLeftTop,
                font12, 350,
                EDocFormatTextJustify.Left
        ));
        // Summary rows use three parts: a label at 0..350, an amount right-justified at 350..1000,
        // and a suffix at 1010..1110. The discount title is a dynamic field offset to x=10.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DiscountValue", //$NON-NLS-1$
                new Point(350, 0), EDocFieldAnchorType.atLeftTop,
                font12, 650,
                EDocFormatTextJustify.Right
        ));
        // The discount row takes its currency text from a dynamic field. The total and paid rows
        // use a fixed literal suffix instead.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DiscountCurrenct", //$NON-NLS-1$
                new Point(1010, 0), EDocFieldAnchorType.atLeftTop,
                font12, 100,
                EDocFormatTextJustify.Left
        ));
        //-- do zaplaty
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Do_zaplaty"), new Point(0, 60), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 350,
                EDocFormatTextJustify.Left
        ));
        // The total due amount follows the same 350..1000 right-justified slot at y=60.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocValueTotal", //$NON-NLS-1$
                new Point(350, 60), EDocFieldAnchorType.atLeftTop,
                font12, 650,
                EDocFormatTextJustify.Right
        ));
        // This static suffix is the same literal used on the paid row at y=250, so it does not
        // follow the locale.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "z\u0142.", //$NON-NLS-1$
                new Point(1010, 60), EDocFieldAnchorType.atLeftTop, //zl.
                font12, 100,
                EDocFormatTextJustify.Left
        ));
        //-- slownie
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Slownie"), new Point(0, 130), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 350,
                EDocFormatTextJustify.Left
        ));
        // The amount in words starts at 350 and is 1590 wide, reaching 1940, because it needs far
        // more room than the numeric slot.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocValueTotalVerbal", //$NON-NLS-1$
                new Point(350, 130), EDocFieldAnchorType.atLeftTop,
                font12, 1590,
                EDocFormatTextJustify.Left
        ));
        //-- tekst sprzedazy
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocPaymentText", //$NON-NLS-1$
                new Point(0, 190), EDocFieldAnchorType.atLeftTop,
                font12, 1940,
                EDocFormatTextJustify.Left
        ));
        //-- zaplacono
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Zaplacono"), new Point(0, 250), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 350,
                EDocFormatTextJustify.Left
        ));
        // The paid amount sits at y=250 in the same right-justified slot as the total. The rows
        // are spaced at y=0, 60, 130, 190 and 250.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocValuePaid", //$NON-NLS-1$
                new Point(350, 250), EDocFieldAnchorType.atLeftTop,
                font12, 650,
                EDocFormatTextJustify.Right
        ));
        // This static suffix is the same literal used on the total due row at y=60.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "z\u0142.", //$NON-NLS-1$
                new Point(1010, 250), EDocFieldAnchorType.atLeftTop, //-- zl
                font12, 100,
                EDocFormatTextJustify.Left
        ));
        // The summary section is 310 high, leaving 60 units below the last row at y=250.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_General", //$NON-NLS-1$
                fieldsAsTab(fields),
                310,
                ESectionType.Basic
        ));
        
        //------- sekcja z podsumowaniem platnosci
        fields.clear();
        //-- w tym platnosc w kasie
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "W tym p\u0142atno\u015bci w kasie:", new Point(0, 0), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font12, 480,
                EDocFormatTextJustify.Left
        ));
        // The label before this is a literal passed directly, not a Messages key. The payment form
        // value follows it at 480 and runs to 480+1460=1940.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocPaymentForm", //$NON-NLS-1$
                new Point(480, 0), EDocFieldAnchorType.atLeftTop,
                font12, 1460,
                EDocFormatTextJustify.Left
        ));
        // The payment section is a single 60-high Basic section.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_Payment", //$NON-NLS-1$
                fieldsAsTab(fields),
                60,
                ESectionType.Basic
        ));
        
        //------- sekcja komentarza
        fields.clear();
        // The comment is one dynamic field from x=10 and 1930 wide, ending at 1940.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_Comment", //$NON-NLS-1$
                new Point(10, 0), EDocFieldAnchorType.atLeftTop,
                font12, 1930,
                EDocFormatTextJustify.Left
        ));
        // The comment section is a 52-high TableLine.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_Comment", //$NON-NLS-1$
                fieldsAsTab(fields),
                52,
                ESectionType.TableLine
        ));
        
        //------- sekcja podpisu
        fields.clear();
        //linia pozioma
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 50), new Point(1950, 50),
                1 //typ
        ));
        //-- tytuly sekcji
        //Sporzadzila
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Sporzadzila"), new Point(0, 80), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font10b, 970,
                EDocFormatTextJustify.Center
        ));
        //dopisek
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocRightCashierName", //$NON-NLS-1$
                new Point(0, 140), EDocFieldAnchorType.atLeftTop,
                font11i, 970,
                EDocFormatTextJustify.Center
        ));
        // The signature area starts with a full-width rule at y=50 and is split into two 970-wide
        // columns, 0..970 for the issuer and 980..1950 for the recipient. Each column stacks a
        // bold title at y=80, an italic name at 140, a dotted line at 210 and a two-line caption
        // at 285 and 345.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "................................", new Point(0, 210), EDocFieldAnchorType.atLeftTop, //............. //$NON-NLS-1$
                font10, 970,
                EDocFormatTextJustify.Center
        ));
        // This first caption line shares its key with the recipient column. Only the second line,
        // at y=345, differs between the two columns.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Pieczatka_i_podpis_osoby"), new Point(0, 285), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font10, 970,
                EDocFormatTextJustify.Center
        ));
        // The issuer caption continues on this second line.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.wystawiajacej_dokument"), new Point(0, 345), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font10, 970,
                EDocFormatTextJustify.Center
        ));
        //odbierala
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Doument_odebrala"), new Point(980, 80), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font10b, 970,
                EDocFormatTextJustify.Center
        ));
        //dopisek
        fields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocRightPersonName", //$NON-NLS-1$
                new Point(980, 140), EDocFieldAnchorType.atLeftTop,
                font11i, 970,
                EDocFormatTextJustify.Center
        ));
        // The recipient dotted line mirrors the issuer one at x=980 with the same 970 width, so
        // both are centered in their halves.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                "................................", new Point(980, 210), EDocFieldAnchorType.atLeftTop, //............. //$NON-NLS-1$
                font10, 970,
                EDocFormatTextJustify.Center
        ));
        // The recipient caption reuses the issuer's first-line key at x=980.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Pieczatka_i_podpis_osoby"), new Point(980, 285), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font10, 970,
                EDocFormatTextJustify.Center
        ));
        // The recipient caption ends with its own second-line key.
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Upowaznionej_do_odbioru_faktury_VAT"), new Point(980, 345), EDocFieldAnchorType.atLeftTop, //$NON-NLS-1$
                font10, 970,
                EDocFormatTextJustify.Center
        ));
        // The signature section is a 150-high Basic section named ds_General.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_General", //$NON-NLS-1$
                fieldsAsTab(fields),
                150,
                ESectionType.Basic
        ));
        
        //------- sekcja numeracji stron
        fields.clear();
        //separator numeru strony i liczby stron
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                " / ", //$NON-NLS-1$
                new Point(950, 60), EDocFieldAnchorType.atLeftBottom,
                font10, 40,
                EDocFormatTextJustify.Center
                ));
        //-- numer strony
        fields.addLast(TDocumentFormatFactory.createPageNo(
                new Point(950, 60), EDocFieldAnchorType.atRightBottom,
                font10, 200,
                EDocFormatTextJustify.Right
        ));
        //-- liczba stron
        fields.addLast(TDocumentFormatFactory.createPageCount(
                new Point(990, 60), EDocFieldAnchorType.atLeftBottom,
                font10, 200,
                EDocFormatTextJustify.Left
        ));
        //-- formatka
        fields.addLast(TDocumentFormatFactory.createTextStatic(
                Messages.getInstance().getString("TPrintFormatInvoice.Wydruk_dokumentu_z_programu_PC_POS7"), new Point(100, 60), EDocFieldAnchorType.atLeftBottom, //$NON-NLS-1$
                font7i, 630,
                EDocFormatTextJustify.Left
        ));
        // The page footer groups its fields around x=950. The separator is anchored by its
        // left-bottom corner and takes 950..990. The page number is anchored by its right-bottom
        // corner at 950, so its 200-wide box is 750..950 and its right-justified digits meet the
        // separator. The page count starts at 990, left-justified. All bottoms sit at y=60, the
        // section height. The italic caption takes 100..730.
        sections.add(TDocumentFormatFactory.createSection(
                "ds_General", //$NON-NLS-1$
                fieldsAsTab(fields),
                60,
                ESectionType.PageFooter
        ));
        // The final clear leaves the scratch list empty. Every section already holds its own array
        // from fieldsAsTab.
        fields.clear();
        
        //konwersja list do tablic obiektow
        sectionsTab = sectionsAsTab(sections);
    }

    /**
     * Copies the list into a new array of the same size in list order. An empty list gives a
     * zero-length array, and the field objects themselves are shared, not duplicated.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        // Sized from the list now, so later clears of the list cannot change the returned array's
        // length or contents.
        IDocumentFormatFieldBase[] resul = new IDocumentFormatFieldBase[fields.size()];
        
        // Walks the list by index.
        for (int i = 0; i < resul.length; i++) {
            resul[i] = fields.get(i);
        }
        
        return resul;
    }

    /**
     * Same copy as fieldsAsTab for sections. It preserves append order, which becomes the order
     * getSections reports.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
        IDocumentFormatSection[] resul = new IDocumentFormatSection[sections.size()];

        for (int i = 0; i < resul.length; i++) {
            resul[i] = sections.get(i);
        }
        
        return resul;
    }

    /**
     * The first call runs the full constructor and stores the result. Every later call returns
     * that same object without rebuilding, so the locale seen on the first call decides the label
     * widths.
     */
    public static TPrintFormatInvoice getInstance() {
        if (TPrintFormatInvoice.instance == null) {
            TPrintFormatInvoice.instance = new TPrintFormatInvoice();
        }
        return TPrintFormatInvoice.instance;
    }

    // IDocumentFormat
    @Override
    public String[] getCopiesNames() {
        // Returns the shared static array itself, so callers must not change its elements.
        return TPrintFormatInvoice.copies;
    }

    /**
     * getSections returns the layout built in the constructor.
     */
    @Override
    public IDocumentFormatSection[] getSections() {
        // Hands out the same array on every call. Changing an element would change the layout for
        // all later users.
        return this.sectionsTab;
    }

    @Override
    public int getWidth() {
        // 1950 is the right edge used by the full-width fields, rules, boxes and right anchors in
        // the constructor. Changing it means changing those coordinates too.
        return 1950;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Returns true for every instance, which sets the fit-to-page-width flag of
        // IDocumentFormat.
        return true;
    }

    @Override
    public int getFormatVersion() {
        // Returns the constant 1 as this layout's format version.
        return 1;
    }
}
