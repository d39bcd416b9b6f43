/*
 * Builds the fixed layout of a non-fiscal receipt for 57 mm paper as an ordered array of sections,
 * handed out through the IDocumentFormat methods. The constructor lays out each block in turn. For
 * each block it resets a running vertical offset to zero and appends static texts, named dynamic
 * fields and lines, with coordinates relative to the block top. It then passes the collected
 * fields as an array, with the final offset as height, to createSection, and clears the shared
 * field list for the next block. One-row label-plus-amount sections come from createLineSection,
 * and fieldsAsTab does the list-to-array copy for both; getInstance builds a new layout on every
 * call.
 */
package pl.com.galnolix.notfiscalsprinter;

import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createLine;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createSection;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createTextDynamic;
import static pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory.createTextStatic;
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
 * TPrintFormatFiscalReceipt57mm; szablon wydruku paragonu niefiskalnego na papier 57 mm
 *
 */
final class TPrintFormatFiscalReceipt57mm implements IDocumentFormat {

    /**
     * Layout width in the same units as every x coordinate and field width; rows are laid out so
     * their last column ends exactly here, e.g. 100 + 36 = 136 or 120 + 16 = 136.
     */
    private static final int PAPER_WIDTH = 136;
    /**
     * Single copy name returned by getCopiesNames, so one copy label is reported.
     */
    private static final String copies[] = {"ORYGINAŁ"};
    /**
     * Written by getInstance on every call and holds the most recently built layout.
     */
    private static TPrintFormatFiscalReceipt57mm instance = null;

    /**
     * Sections in the order the constructor added them; this order is the only thing that tells
     * apart the several sections sharing the name ds_General.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Builds all sections once: sections collects the results in print order, while fields holds
     * the fields of the block being built and must be empty when a block starts.
     */
    private TPrintFormatFiscalReceipt57mm() {
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

        // Definicja parametrów ogólnych
        Font standardFont = new Font("Tahoma", Font.PLAIN, 7);
        Font boldFont = new Font("Tahoma", Font.BOLD, 7);
        Font italicFont = new Font("Tahoma", Font.ITALIC, 7);
        Font titleFont = new Font("Tahoma", Font.BOLD, 8);

        // Row height is font size plus 2, giving 9 for standard and bold (both size 7) and 10 for
        // the title font, so bold and standard rows share one height.
        int standardRowHeight = standardFont.getSize() + 2;
        int boldRowHeight = boldFont.getSize() + 2;
        int titleRowHeight = titleFont.getSize() + 2;

        // Running vertical offset inside the current section; each block resets it to 0 because
        // field coordinates are relative to the section top, and its final value becomes the
        // section height.
        int currentY = 0;

      // sekcja ogólna będąca ramka wokół
        
        currentY = 0;
        //górna - pozioma linia
        fields.addLast(createLine(new Point(0, currentY + boldRowHeight / 2),
                new Point(PAPER_WIDTH, currentY + boldRowHeight / 2), 1));
        //linia lewa
        currentY += boldRowHeight;
        // The vertical edges start at boldRowHeight / 2 = 4 (integer division), so they meet the
        // top line, and they run down to 9, the section height.
        fields.addLast(createLine(new Point(0, boldRowHeight / 2), new Point(0, currentY), 1));
        //linia prawa
        fields.addLast(createLine(new Point(PAPER_WIDTH, boldRowHeight / 2), new Point(PAPER_WIDTH, currentY), 1));
        
        // Height 9. fieldsAsTab copies the list into a new array, so clearing fields next does not
        // empty this section; without the clear these three lines would also end up in the next
        // block.
        sections.add(createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
        fields.clear();

        // Sekcja raportu
        // - nagłówek (nazwa sklepu)
        {
            // The name is inset by 2 on each side (x = 2, width 136 - 4 = 132), so it stays clear
            // of the vertical frame lines at 0 and 136.
            currentY = 0;
            // pole dynamiczne o nazwie firmy 
            fields.addLast(createTextDynamic("uf_ShopName", new Point(2, currentY), atLeftTop, boldFont, PAPER_WIDTH - 4, EDocFormatTextJustify.Center));
            currentY += boldRowHeight;
            //linia lewa
            fields.addLast(createLine(new Point(0, 0), new Point(0, currentY), 1));
            //linia prawa
            fields.addLast(createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, currentY), 1));

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_ShopName", fieldsAsTab(fields), currentY, ESectionType.TableLine));
            fields.clear();
        }

        // - dane podatnika (imię nazwisko, ulica ...)
        {
            // Address block: address at y 0, postal code and city at y 9, NIP at y 18, then frame
            // lines down to y 29 and a 5-unit gap below the bottom line.
            currentY = 0;
            // pole dynamiczne, z adresem 
            fields.addLast(createTextDynamic("uf_ShopAddress", new Point(2, currentY), atLeftTop, standardFont,
                    PAPER_WIDTH - 4, EDocFormatTextJustify.Left));
            currentY += standardRowHeight;
        
            // pole dynamiczne, z kodem pocztowym 
            fields.addLast(createTextDynamic("uf_ShopPostalCode", new Point(2, currentY),
                    atLeftTop, standardFont, 25, EDocFormatTextJustify.Left));
            
            // pole dynamiczne, ze nazwa miejscowosci
            fields.addLast(createTextDynamic("uf_ShopCity", new Point(25, currentY),
                 atLeftTop, standardFont, PAPER_WIDTH - 25 - 2, EDocFormatTextJustify.Left));         
            currentY += standardRowHeight;

            // NIP
            fields.addLast(createTextStatic("NIP:", new Point(2, currentY),
                    atLeftTop, standardFont, 20, EDocFormatTextJustify.Left));
            // The value starts right after the 20-wide label at 22 and runs to 134, keeping the
            // same 2-unit right inset as the other rows in the frame.
            fields.addLast(createTextDynamic("uf_ShopNip", new Point(22, currentY),
                    atLeftTop, standardFont, PAPER_WIDTH - 22 - 2, EDocFormatTextJustify.Left));

            // Extra 2 units below the NIP row: 18 + 9 + 2 = 29, which is where the side lines end
            // and the bottom line of the frame is drawn.
            currentY += standardRowHeight + 2;
          //linia lewa
            fields.addLast(createLine(new Point(0, 0), new Point(0, currentY), 1));
            //linia prawa
            fields.addLast(createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, currentY), 1));
            //lini dolna
            fields.addLast(createLine(new Point(0, currentY), new Point(PAPER_WIDTH, currentY), 1));
            // Section height becomes 34, so the closed frame is followed by 5 units of blank space
            // before the next section.
            currentY += 5;
            
              // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
            fields.clear();
        }

        // - informacje ogólne
        {
            currentY = 0;
            // The title spans the full width, centred; the following += titleRowHeight*2 (20)
            // leaves one empty title-height row below it.
            fields.addLast(createTextStatic("PARAGON NIEFISKALNY", new Point(0, currentY),
                    atLeftTop, titleFont, PAPER_WIDTH, EDocFormatTextJustify.Center));
            currentY += titleRowHeight*2;
       
            // data wystawienia
            fields.addLast(createTextStatic("Data wystawienia:", new Point(0, currentY),
                    atLeftTop, standardFont, 68, EDocFormatTextJustify.Right));
            // Date and time share the right half: the date covers 68..105 and the time 108..136,
            // leaving a 3-unit gap between them.
            fields.addLast(createTextDynamic("uf_DocDate", new Point(68, currentY),
                    atLeftTop, standardFont, 37, EDocFormatTextJustify.Right));
            fields.addLast(createTextDynamic("uf_DocTime", new Point(68 + 40, currentY),
                    atLeftTop, standardFont, 28, EDocFormatTextJustify.Right));

            currentY += standardRowHeight;
            
             // numer paragonu
            fields.addLast(createTextStatic("Numer paragonu:", new Point(0, currentY),
                    atLeftTop, standardFont, 68, EDocFormatTextJustify.Right));
            // Labels are right-aligned in 0..68 and values right-aligned in 68..136, so each label
            // and value pair meets at the middle of the paper.
            fields.addLast(createTextDynamic("uf_DocNumber", new Point(68, currentY),
                    atLeftTop, standardFont, 68, EDocFormatTextJustify.Right));

            currentY += standardRowHeight;       
         
            //numer kasy
            fields.addLast(createTextStatic("Numer kasy:", new Point(0, currentY),
                    atLeftTop, standardFont, 68, EDocFormatTextJustify.Right));
            fields.addLast(createTextDynamic("uf_DocPosName", new Point(68, currentY),
                    atLeftTop, standardFont, 68, EDocFormatTextJustify.Right));
            currentY += standardRowHeight;
          
            //kasjer
            fields.addLast(createTextStatic("Kasjer:", new Point(0, currentY),
                    atLeftTop, standardFont, 68, EDocFormatTextJustify.Right));
            fields.addLast(createTextDynamic("uf_DocCashierName", new Point(68, currentY),
                    atLeftTop, standardFont, 68, EDocFormatTextJustify.Right));

            currentY += standardRowHeight;
            // After the four rows currentY is 20 + 4 * 9 = 56; the separator is drawn 3 below at
            // 59 and the section ends at 62, centring the line in a 6-unit band.
            fields.addLast(createLine(new Point(0, currentY + 3), new Point(PAPER_WIDTH, currentY + 3), 1));

            currentY += 6;
            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
            fields.clear();
        }

        // linie - Produkt sprzedawany bez rabatu
        {
            // Item without discount, two rows: name with VAT rate, then quantity x price with the
            // value right-aligned in 100..136.
            currentY = 0;
            // nazwa produktu
            fields.addLast(createTextDynamic("uf_ProdName", new Point(0, currentY),
                    atLeftTop, standardFont, 120, EDocFormatTextJustify.Left));
            // stawka VAT
            fields.addLast(createTextDynamic("uf_ProdVatRate", new Point(120, currentY),
                    atLeftTop, standardFont, 16, EDocFormatTextJustify.Right));

            currentY += standardRowHeight;
            // ilość x cena
            fields.addLast(createTextDynamic("uf_ProdQuantity", new Point(0, currentY),
                    atLeftTop, standardFont, 34, EDocFormatTextJustify.Right));
            // The x sits between quantity (0..34) and price (44..78); the span 78..100 is left
            // empty.
            fields.addLast(createTextStatic("x", new Point(34, currentY),
                    atLeftTop, standardFont, 10, EDocFormatTextJustify.Center));
            fields.addLast(createTextDynamic("uf_ProdPrice", new Point(44, currentY),
                    atLeftTop, standardFont, 34, EDocFormatTextJustify.Left));

            // wartość 
            fields.addLast(createTextDynamic("uf_ProdValue", new Point(100, currentY),
                    atLeftTop, standardFont, 36, EDocFormatTextJustify.Right));

            // The section is created with height 18 + 5 = 23; the extra 5 units space one item
            // from the next, while currentY itself stays at 18.
            currentY += standardRowHeight;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_LineWithoutDiscount", fieldsAsTab(fields), currentY + 5,
                    ESectionType.TableLine));
            fields.clear();
        }

        // linie - Produkt sprzedawany z rabatem
        {
            // Same first two rows as the item without discount, so both item sections line up
            // column for column; only the third, discount row differs.
            currentY = 0;
            // nazwa produktu
            fields.addLast(createTextDynamic("uf_ProdName", new Point(0, currentY),
                    atLeftTop, standardFont, 120, EDocFormatTextJustify.Left));
            // stawka VAT
            fields.addLast(createTextDynamic("uf_ProdVatRate", new Point(120, currentY),
                    atLeftTop, standardFont, 16, EDocFormatTextJustify.Right));

            currentY += standardRowHeight;

            // ilość x cena
            fields.addLast(createTextDynamic("uf_ProdQuantity", new Point(0, currentY),
                    atLeftTop, standardFont, 34, EDocFormatTextJustify.Right));
            fields.addLast(createTextStatic("x", new Point(34, currentY),
                    atLeftTop, standardFont, 10, EDocFormatTextJustify.Center));
            fields.addLast(createTextDynamic("uf_ProdPrice", new Point(44, currentY),
                    atLeftTop, standardFont, 34, EDocFormatTextJustify.Left));

            // wartość 
            fields.addLast(createTextDynamic("uf_ProdValue", new Point(100, currentY),
                    atLeftTop, standardFont, 36, EDocFormatTextJustify.Right));

            currentY += standardRowHeight;

            // rabat
            fields.addLast(createTextStatic("Rabat:", new Point(0, currentY),
                    atLeftTop, standardFont, 25, EDocFormatTextJustify.Left));
            // The discount rate sits at 25..65 after the 25-wide label, and the discount amount
            // uses the same 100..136 column as the item value.
            fields.addLast(createTextDynamic("uf_ProdDiscountRate", new Point(25, currentY),
                    atLeftTop, standardFont, 40, EDocFormatTextJustify.Left));
            fields.addLast(createTextDynamic("uf_ProdDiscountValue", new Point(100, currentY),
                    atLeftTop, standardFont, 36, EDocFormatTextJustify.Right));
            // Three rows give 27, and the section is created with 27 + 5 = 32.
            currentY += standardRowHeight;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_LineWithDiscount", fieldsAsTab(fields), currentY + 5,
                    ESectionType.TableLine));
            fields.clear();
        }

        // Linia
        {
            currentY = 0;
            // linia oddzielająca
            fields.addLast(createLine(new Point(0, currentY + 3), new Point(PAPER_WIDTH, currentY + 3), 1));

            currentY += 6;
            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
            fields.clear();
        }

        // linia - PTU
        {
            // One row per VAT rate: label 0..25, rate 25..40, gross amount right-aligned in
            // 40..90, VAT amount in 100..136; 90..100 stays empty.
            currentY = 0;
            // kod PTU
            fields.addLast(createTextStatic("SP. OP.", new Point(0, currentY),
                    atLeftTop, standardFont, 25, EDocFormatTextJustify.Left));
            fields.addLast(createTextDynamic("uf_VatRate", new Point(25, currentY),
                    atLeftTop, standardFont, 15, EDocFormatTextJustify.Left));
            // brutto 
            fields.addLast(createTextDynamic("uf_VatBrt", new Point(40, currentY),
                    atLeftTop, standardFont, 50, EDocFormatTextJustify.Right));
            // VAT  
            fields.addLast(createTextDynamic("uf_VatVat", new Point(100, currentY),
                    atLeftTop, standardFont, 36, EDocFormatTextJustify.Right));
            currentY += standardRowHeight;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_VatLine", fieldsAsTab(fields), currentY, ESectionType.TableLine));
            fields.clear();
        }

        // linie - VAT
        {
            currentY = 0;
            // suma PTU
            fields.addLast(createTextStatic("Suma PTU:", new Point(0, currentY),
                    atLeftTop, standardFont, 95, EDocFormatTextJustify.Right));
            // The label is right-aligned to 95, so it ends just before the amount column that
            // starts at 100.
            fields.addLast(createTextDynamic("uf_VatTotal", new Point(100, currentY),
                    atLeftTop, standardFont, 36, EDocFormatTextJustify.Right));
            currentY += standardRowHeight;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
            fields.clear();
        }

        // linie - suma
        {
            // Total block: line at 3, bold total row at 6, currentY 15 after it, second line at 18
            // and height 21, so the total sits between two lines.
            currentY = 0;
            // podsumowanie - suma
            fields.addLast(createLine(new Point(0, currentY + 3), new Point(PAPER_WIDTH, currentY + 3), 1));

            currentY += 6;
            // suma
            fields.addLast(createTextStatic("SUMA:", new Point(0, currentY),
                    atLeftTop, boldFont, 90, EDocFormatTextJustify.Left));
            fields.addLast(createTextDynamic("uf_Total", new Point(90, currentY),
                    atLeftTop, boldFont, 46, EDocFormatTextJustify.Right));
            currentY += boldRowHeight;

            fields.addLast(createLine(new Point(0, currentY + 3), new Point(PAPER_WIDTH, currentY + 3), 1));
            currentY += 6;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_Summa", fieldsAsTab(fields), currentY, ESectionType.Basic));
            fields.clear();
        }

        // linia - Opakowanie sprzedane ilość cena wartość
        {
            // Package rows use their own column grid: label 0..40, quantity 40..55, x 55..65,
            // price 65..105 and value 105..136, a narrower value column than the 100..136 one used
            // for items.
            currentY = 0;
            // nazwa
            fields.addLast(createTextStatic("Opak. sprz.:", new Point(0, currentY),
                    atLeftTop, standardFont, 40, EDocFormatTextJustify.Left));
            fields.addLast(createTextDynamic("uf_PackQuantity", new Point(40, currentY),
                    atLeftTop, standardFont, 15, EDocFormatTextJustify.Right));
            fields.addLast(createTextStatic("x", new Point(55, currentY),
                    atLeftTop, standardFont, 10, EDocFormatTextJustify.Center));
            fields.addLast(createTextDynamic("uf_PackPrice", new Point(65, currentY),
                    atLeftTop, standardFont, 40, EDocFormatTextJustify.Left));
            // wartość
            fields.addLast(createTextDynamic("uf_PackValue", new Point(105, currentY),
                    atLeftTop, standardFont, 31, EDocFormatTextJustify.Right));
            currentY += standardRowHeight;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_PackageLineSold", fieldsAsTab(fields), currentY, ESectionType.TableLine));
            fields.clear();
        }

        // linia - Opakowanie zwrócone ilość, cena, wartość
        {
            // Same grid and field names as the sold-package row; only the label and the section
            // name differ.
            currentY = 0;
            // nazwa
            fields.addLast(createTextStatic("Opak. zwr.:", new Point(0, currentY),
                    atLeftTop, standardFont, 40, EDocFormatTextJustify.Left));
            // ilosc
            fields.addLast(createTextDynamic("uf_PackQuantity", new Point(40, currentY),
                    atLeftTop, standardFont, 15, EDocFormatTextJustify.Right));
            fields.addLast(createTextStatic("x", new Point(55, currentY),
                    atLeftTop, standardFont, 10, EDocFormatTextJustify.Center));
            // cena
            fields.addLast(createTextDynamic("uf_PackPrice", new Point(65, currentY),
                    atLeftTop, standardFont, 40, EDocFormatTextJustify.Left));
            // wartość
            fields.addLast(createTextDynamic("uf_PackValue", new Point(105, currentY),
                    atLeftTop, standardFont, 31, EDocFormatTextJustify.Right));
            currentY += standardRowHeight;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_PackageLineReturned", fieldsAsTab(fields), currentY, ESectionType.TableLine));
            fields.clear();
        }

        // linie - suma opakowań
        {
            // Line at 3 and bold amount at 6 give height 15; unlike ds_Summa there is no closing
            // line under the amount.
            currentY = 0;
            // podsumowanie - suma
            fields.addLast(createLine(new Point(0, currentY + 3), new Point(PAPER_WIDTH, currentY + 3), 1));

            currentY += 6;
            // suma
            fields.addLast(createTextStatic("DO ZAPŁATY:", new Point(0, currentY),
                    atLeftTop, boldFont, 90, EDocFormatTextJustify.Left));
            fields.addLast(createTextDynamic("uf_TotalWithPackages", new Point(90, currentY),
                    atLeftTop, boldFont, 46, EDocFormatTextJustify.Right));
            currentY += boldRowHeight;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
            fields.clear();
        }

        // linie - Płatność gotówką
        {
            // Each payment method is a one-row Basic section built by createLineSection, with a
            // 100-wide label and a 36-wide amount.
            sections.add(createLineSection("ds_PmtCash", "uf_PmtCash", "Gotówka:", standardFont, standardRowHeight));
        }

        // linie - Płatność kartą płatniczą
        {
            sections.add(createLineSection("ds_PmtCard", "uf_PmtCard", "Karta płatnicza:", standardFont, standardRowHeight));
        }

        // linie - Płatność kartą kredytową
        {
            sections.add(createLineSection("ds_PmtCredit", "uf_PmtCredit", "Karta kredytowa:", standardFont, standardRowHeight));
        }

        // linie - Czeki
        {
            sections.add(createLineSection("ds_PmtCheck", "uf_PmtCheck", "Czeki:", standardFont, standardRowHeight));
        }

        // linie - Bony
        {
            sections.add(createLineSection("ds_PmtCoupon", "uf_PmtCoupon", "Bony:", standardFont, standardRowHeight));
        }

        // linie - Płatność przelewem
        {
            sections.add(createLineSection("ds_PmtMoneyTransfer", "uf_PmtMoneyTransfer", "Przelew:", standardFont, standardRowHeight));
        }

        // linie - Płatność inną formą
        {
          sections.add(createLineSection("ds_PmtResidual", "uf_PmtResidual", "Inna:", standardFont, standardRowHeight));
        }

        // linia - Przeliczenie waluty
        {
            // Currency row: name 0..20, amount 20..60, x 60..65, rate 65..100 and converted value
            // 100..136.
            currentY = 0;

            // nazwa waluty
            fields.addLast(createTextDynamic("uf_CurrName", new Point(0, currentY),
                    atLeftTop, standardFont, 20, EDocFormatTextJustify.Left));
            // kwota w sprzedaży
            fields.addLast(createTextDynamic("uf_CurrAmount", new Point(20, currentY),
                    atLeftTop, standardFont, 40, EDocFormatTextJustify.Right));
            fields.addLast(createTextStatic("x", new Point(60, currentY),
                    atLeftTop, standardFont, 5, EDocFormatTextJustify.Center));
            // kurs
            fields.addLast(createTextDynamic("uf_CurrRate", new Point(65, currentY),
                    atLeftTop, standardFont, 35, EDocFormatTextJustify.Left));
            // kwota
            fields.addLast(createTextDynamic("uf_CurrValue", new Point(100, currentY),
                    atLeftTop, standardFont, 36, EDocFormatTextJustify.Right));
            // Uses boldRowHeight although every field here uses the standard font; both heights
            // equal 9, so this row is as tall as the others.
            currentY += boldRowHeight;

            // na podstawie zmiennych zapisanych w polach, tworzenie sekcji
            sections.add(createSection("ds_Currency", fieldsAsTab(fields), currentY, ESectionType.TableLine));
            fields.clear();
        }

        // linie - Reszta
        {
            sections.add(createLineSection("ds_PmtChange", "uf_PmtChange", "Reszta:", standardFont, standardRowHeight));
        }

        // sekcja podsumowanie
        // - udzielono rabat%
        {
            // fields was cleared after the currency section and createLineSection uses its own
            // list, so this adds a section with no fields and height 9, a blank row before the
            // discount line.
            sections.add(createSection("ds_General", fieldsAsTab(fields), standardRowHeight, ESectionType.Basic));
            sections.add(createLineSection("ds_TotalDiscount", "uf_TotalDiscount", "Udzielono rabatu w liniach:", standardFont, standardRowHeight));
        }

        // sekcja podsumowanie CRM
        {
            // Each summary value gets its own section, whose name is the dynamic field name with
            // ds_ in place of uf_.
            sections.add(createLineSection("ds_AddCustomerCard", "uf_AddCustomerCard", "Kod karty klienta:", standardFont, standardRowHeight));
            sections.add(createLineSection("ds_AddPoints", "uf_AddPoints", "Dodano punktów:", standardFont, standardRowHeight));
            sections.add(createLineSection("ds_AddPointsTotal", "uf_AddPointsTotal", "Razem punktów:", standardFont, standardRowHeight));
        }

        // sekcja podsumowanie CarContoller
        {
            sections.add(createLineSection("ds_AddCarLicensePlate", "uf_AddCarLicensePlate", "Nr rejestracyjny:", standardFont, standardRowHeight));
            sections.add(createLineSection("ds_AddCarDriverName", "uf_AddCarDriverName", "Nazwisko kierowcy:", standardFont, standardRowHeight));
            sections.add(createLineSection("ds_AddCarMileage", "uf_AddCarMileage", "Stan licznika:", standardFont, standardRowHeight));
       }

        // sekcja podsumowanie - nip zewnętrzny
        {
            // The label repeats the NIP: text of the shop header, but this section and its field
            // have their own names, ds_AddNip and uf_AddNip.
            sections.add(createLineSection("ds_AddNip", "uf_AddNip", "NIP:", standardFont, standardRowHeight));
        }

        // podsumowanie - linia
        {
            currentY = 0;
            // Closing separator, in the same 6-high band with the line at 3.
            fields.addLast(createLine(new Point(0, currentY + 3), new Point(PAPER_WIDTH, currentY + 3), 1));

            currentY += 6;
            sections.add(createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));

            fields.clear();
        }

        // stopka
        {
            currentY = 0;

            // Footer text is italic and centred across the full 136 width, with no inset.
            fields.addLast(createTextDynamic("uf_Footer", new Point(0, currentY),
                    atLeftTop, italicFont, PAPER_WIDTH, EDocFormatTextJustify.Center));

            // Height is 0 + 9 = 9, one standard row.
            sections.add(createSection("ds_Footer", fieldsAsTab(fields), currentY + standardRowHeight, ESectionType.TableLine));
            fields.clear();
        }

        // Turns the collected sections into the array that getSections returns, keeping insertion
        // order.
        this.sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * Builds one Basic section: a static label at 0 with width 100 and a dynamic value
     * right-aligned at 100 with width 36, with height equal to lineHeight (9 for every caller
     * here).
     */
    private IDocumentFormatSection createLineSection(String sectionName, String dynamicTextName, String text, Font font, int lineHeight) {
        int currentY = 0;
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();
        // opis
        fields.addLast(createTextStatic(text, new Point(0, currentY),
                atLeftTop, font, 100, EDocFormatTextJustify.Left));
        // wartość
        fields.addLast(createTextDynamic(dynamicTextName, new Point(100, currentY),
                atLeftTop, font, 36, EDocFormatTextJustify.Right));
        currentY += lineHeight;
        // Uses its own local list, so it leaves the constructor's fields buffer untouched;
        // clearing afterwards keeps the section intact because fieldsAsTab has already copied the
        // fields.
        IDocumentFormatSection section = createSection(sectionName, fieldsAsTab(fields), currentY, ESectionType.Basic);
        fields.clear();
        return section;
    }

    /**
     * Copies the list into a new array of the same size and order; an empty list gives a
     * zero-length array, and later changes to the list do not reach the array.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fields.size()];
        for (int i = 0; i < fieldsTab.length; i++) fieldsTab[i] = fields.get(i);
        return fieldsTab;
    }

     /**
     * Tworzy nową instancję <code>TPrintFormatFiscalReceipt57mm</code>
     *
     * @return utworzona instancja klasy <code>TPrintFormatFiscalReceipt57mm</code>.
     */
    static TPrintFormatFiscalReceipt57mm getInstance() {
        // Every call constructs a new layout, rebuilding all sections, and overwrites the stored
        // instance.
        instance = new TPrintFormatFiscalReceipt57mm();
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // The sections built in the constructor, in print order.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // The same width that every field coordinate is laid out against.
        return PAPER_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Constant false; positions and widths are fixed units measured against PAPER_WIDTH.
        return false;
    }

    @Override
    public int getFormatVersion() {
        // Fixed layout version 1.
        return 1;
    }

}
