/*
 * Builds, once, a fixed print layout for a card-payment slip 136 units wide, as an ordered set of
 * named sections holding positioned image, line and text fields, and serves it through the
 * IDocumentFormat interface. The private constructor reuses one field list and one vertical cursor
 * for every section. For each section it resets the cursor, adds fields at the cursor's current Y
 * and moves Y down by a font height plus spacing. It then copies the list into a fresh array with
 * fieldsAsTab, passes that array and the final cursor value to createSection, and clears the list
 * for the next section. Static text fields hold fixed wording, while dynamic fields carry "uf_"
 * keys to be filled in at print time. getInstance creates the single instance on first use, and
 * getSections hands out the section array built by the constructor.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

/**
 * Format wydruku dla paragonu kart płatniczych na drukarce o szerokości druku
 * 57mm
 *
 */
final class TPrintFormatCardPayment57mm
        implements IDocumentFormat {

    /**
     * Filled exactly once, as the constructor's last step, with the sections in the order they
     * were added. getSections returns this same array rather than a copy, so every caller sees one
     * shared set of sections.
     */
    private final IDocumentFormatSection[] sectionsTab;
    /**
     * Stays null until the first getInstance call, which builds the whole layout; every later call
     * reuses that object.
     */
    private static TPrintFormatCardPayment57mm instance = null;
    /**
     * Every full-width text field and every horizontal line uses this width. Half of it (68) is
     * the print centre, and 67, one less than that, is the width of each half-row column in the
     * label/value rows.
     */
    private static final int PAGE_WIDTH = 136;

    /**
     * Runs the whole layout build at once: the instance is complete and its sections fixed as soon
     * as construction ends, and no method changes them afterwards.
     */
    private TPrintFormatCardPayment57mm() {
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();         // Tworzymy listę sekcji
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();     // Tworzymy listę pól formatki
        Font fontSmall = new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 7);       // Normalna czcionka
        Font fontSmallItalic = new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 7);       // Kursywa
        Font fontSmallBold = new java.awt.Font("Tahoma", java.awt.Font.BOLD, 7);       // Tłusta czcionka
        Font fontNormal = new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 8);       // Normalna czcionka
        Font fontBold = new java.awt.Font("Tahoma", java.awt.Font.BOLD, 8);       // Tłusta czcionka
        int cursorY;                                                                // Pozycja Y dla kolejnego pola formatu 

        // Row height is the point size plus 2, so the 7-point fonts give rows of 9 and the 8-point
        // fonts give rows of 10. Every cursorY step below is one of these heights, sometimes with
        // extra spacing added.
        int fontSmallHeight = fontSmall.getSize() + 2;                          // Wysokość znaków normalnej czcionki
        int fontSmallItalicHeight = fontSmallItalic.getSize() + 2;              // Wysokość znaków normalnej kursywnej czcionki
        int fontSmallBoldHeight = fontSmallBold.getSize() + 2;                  // Wysokość znaków tłustej czcionki
        int fontNormalHeight = fontNormal.getSize() + 2;                        // Wysokość znaków normalnej czcionki
        int fontBoldHeight = fontBold.getSize() + 2;                            // Wysokość znaków tłustej czcionki

        // Obliczamy środek wydruku
        int printCenter = PAGE_WIDTH / 2;

        // Dodajemy obrazek paska kart
        fields.addLast(TDocumentFormatFactory.createImage("/pl/com/galnolix/pcpos7/application/resources/prn_cards_pixel.png", printCenter - 92, 0, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // Dodajemy linię pod obrazkiem
        fields.addLast(TDocumentFormatFactory.createLine(new java.awt.Point(0, 160), new java.awt.Point(PAGE_WIDTH, 160), 1));
        // Dodajemy pierwszą sekcję zawierającą obrazki
        sections.add(TDocumentFormatFactory.createSection("ds_Bitmaps", fieldsAsTab(fields), 160, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // Each section is laid out from Y 0 again, so the coordinates below are measured within
        // the header section only. The bitmap section above does not use the cursor: it places its
        // line at a fixed 160 and passes 160 to createSection.
        cursorY = 0;
        // Dodajemy nagłówek formatki:
        // tytuł formatki
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Header",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontBold,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Cursor trace for the header: the bold title row takes 10, so the shop name starts at Y
        // 10.
        cursorY += fontBoldHeight;
        // nazwa jednostki i jej adres
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontNormal,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 10 + 10 = 20, where the first small-font address line starts.
        cursorY += fontNormalHeight;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress1",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 20 + 9 = 29 for the second address line.
        cursorY += fontSmallHeight;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress2",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 29 + 9 + 5 = 43. The extra 5 separates the centred shop block from the label/value rows
        // below.
        cursorY += fontSmallHeight + 5;
        // data transakcji
        fields.addLast(TDocumentFormatFactory.createTextStatic("DATA TRANSAKCJI:",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Each label/value pair splits the row in two. The static label is right-justified in a
        // 67-wide box from X 0, so it ends at 67. The value is anchored by its right-top corner at
        // X 136 with the same width 67, so it is right-justified against the page edge and its box
        // starts at 69, two units past the label box. All seven following pairs repeat this
        // pattern.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DateTimeTransaction",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Each pair row adds one small row height: 43, 52, 61, 70, 79, 88, 97 and 106 for the
        // eight pairs from DATA TRANSAKCJI to PACZKA.
        cursorY += fontSmallHeight;
        // number TID transakcji
        fields.addLast(TDocumentFormatFactory.createTextStatic("TID:",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Tid",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        cursorY += fontSmallHeight;
        // number MID transakcji
        fields.addLast(TDocumentFormatFactory.createTextStatic("MID:",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Mid",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        cursorY += fontSmallHeight;
        // nazwa kasjera
        fields.addLast(TDocumentFormatFactory.createTextStatic("KASJER:",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_POSCashierName",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        cursorY += fontSmallHeight;
        // numer kasy
        fields.addLast(TDocumentFormatFactory.createTextStatic("KASA:",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_POSNumber",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        cursorY += fontSmallHeight;
        // numer paragonu
        fields.addLast(TDocumentFormatFactory.createTextStatic("DO PARAGONU:",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_POSTransactionNumber",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        cursorY += fontSmallHeight;
        // numer pokwitowania
        fields.addLast(TDocumentFormatFactory.createTextStatic("POKWITOWANIE NR:",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TransactionNumber",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        cursorY += fontSmallHeight;
        // numer paczki
        fields.addLast(TDocumentFormatFactory.createTextStatic("PACZKA:",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BatchNumber",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // 106 + 9 + 5 = 120, the Y of the separator line under the last pair.
        cursorY += fontSmallHeight + 5;
        // linia poziomna
        fields.addLast(TDocumentFormatFactory.createLine(new java.awt.Point(0, cursorY), new java.awt.Point(PAGE_WIDTH, cursorY), 1));
        // 120 + 5 = 125 becomes the header section's value passed to createSection, leaving 5
        // units below the line.
        cursorY += 5;
        // Dodajemy sekcję nagłówkową
        sections.add(TDocumentFormatFactory.createSection("ds_Header", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        cursorY = 0;
        // Dodajemy informację o karcie
        // marka karty i jej rodzaj
        int cursorX = 0;
        // In the card row, cursorX advances by each field's width plus 2, leaving a 2-unit gap
        // between boxes. Here the label box spans 0 to 25.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Karta:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                25,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 0 + 25 + 2 = 27, where the card name starts.
        cursorX += 27;
        // The card name box is 88 wide and right-justified, so it spans 27 to 115 and its text
        // ends just before the indicator field.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CardName",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                88,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // 27 + 88 + 2 = 117. The next field is anchored on the right edge, and this value only
        // sets its width.
        cursorX += 90;
        // The width is 136 - 117 = 19, so the indicator box spans 117 to 136, right-justified
        // against the page edge.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CardDataInputModeIndicator",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Second card row at Y 9.
        cursorY += fontSmallHeight;
        // numer PAN karty
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PrimaryAccountNumber",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                printCenter - 1 + 12,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The account number box is 67 + 12 = 79 wide, wider than a half column so the number has
        // more room. The expiry label therefore starts at 79 + 2 = 81 instead of the usual 69.
        cursorX = printCenter - 1 + 12 + 2;
        // data ważności
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ważna do:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                34,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // 81 + 34 + 2 = 117. The expiry value is again right-anchored at 136 with width 136 - 117
        // = 19.
        cursorX += 36;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DateExpiration",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // 9 + 9 + 10 = 28 is passed for the card section, which adds 10 units of space below the
        // second row.
        cursorY += fontSmallHeight + 10;
        // dodajemy sekcję opisującą kartę
        sections.add(TDocumentFormatFactory.createSection("ds_CardInfo", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // One row: operation type left-justified on the left half and amount right-justified on
        // the right half, both in the 8-point bold font.
        cursorY = 0;
        // Dodajemy informację o sprzedaży / zwrocie oraz kwocie transakcji
        // rodzaj operacji
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SaleRefund",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontBold,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // kwota transakcji
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_AmountTransaction",
                new java.awt.Point(PAGE_WIDTH, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                fontBold,
                printCenter - 1,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The step uses the small-font row height: 9 + 10 = 19, even though both fields in this
        // row are bold 8-point.
        cursorY += fontSmallHeight + 10;
        // dodajemy sekcję
        sections.add(TDocumentFormatFactory.createSection("ds_SaleRefund", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // Signature variant of the debit confirmation. The PIN section below opens with the same
        // centred line but has no signature area.
        cursorY = 0;
        // Dodajemy sekcję informującą o obciążeniu konta przez kartę
        fields.addLast(TDocumentFormatFactory.createTextStatic("PROSZĘ OBCIĄŻYĆ MOJE KONTO",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 9 + 35 = 44. The dotted line sits 35 units below the first text row, leaving blank space
        // above it for a handwritten signature.
        cursorY += fontSmallHeight + 35;
        // dodajemy kropki
        fields.addLast(TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . . . .",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 44 + 9 = 53, the caption row directly under the dots.
        cursorY += fontSmallHeight;
        // dodajemy trochę tekstu
        fields.addLast(TDocumentFormatFactory.createTextStatic("podpis posiadacza karty",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmallItalic,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 53 + 9 (italic row height) + 5 = 67 for the signature section.
        cursorY += fontSmallItalicHeight + 5;
        // dodajemy sekcję informującą o obciążeniu konta przez kartę
        sections.add(TDocumentFormatFactory.createSection("ds_SignatureApproval", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // PIN variant: two centred lines with no blank space between them.
        cursorY = 0;
        // Dodajemy sekcję informującą o obciążeniu konta przez kartę
        fields.addLast(TDocumentFormatFactory.createTextStatic("PROSZĘ OBCIĄŻYĆ MOJE KONTO",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Second line at Y 9.
        cursorY += fontSmallHeight;
        // dodajemy informację o potwierdzeniu kodem PIN
        fields.addLast(TDocumentFormatFactory.createTextStatic("TRANSAKCJA POTWIERDZONA KODEM PIN",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 9 + 9 + 5 = 23 for the PIN section.
        cursorY += fontSmallHeight + 5;
        // dodajemy sekcję informującą o obciążeniu konta przez kartę
        sections.add(TDocumentFormatFactory.createSection("ds_PinApproval", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        cursorY = 0;
        // Dodajemy kod autoryzacji
        cursorX = 0;
        // Authorization row, packed left to right with a 2-unit gap after each box: label 0 to 27.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Kod aut.:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                27,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 0 + 27 + 2 = 29; the approval code box is 31 wide.
        cursorX += 29;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ApprovalCode",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                31,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 29 + 31 + 2 = 62; the next box is 13 wide.
        cursorX += 33;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_AuthorizationSourceCode",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                13,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 62 + 13 + 2 = 77; another 13-wide box.
        cursorX += 15;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CardHolderVerificationIndicator",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                13,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 77 + 13 + 2 = 92; the STAN label box is 19 wide.
        cursorX += 15;
        fields.addLast(TDocumentFormatFactory.createTextStatic("STAN:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                19,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 92 + 19 + 2 = 113. The STAN value takes the rest of the row, 136 - 113 = 23,
        // right-justified so it ends at the page edge.
        cursorX += 21;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_STAN",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // 0 + 9 + 5 = 14 for the authorization section.
        cursorY += fontSmallHeight + 5;
        // dodajemy sekcję z kodem autoryzacji
        sections.add(TDocumentFormatFactory.createSection("ds_Authoriz", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // A single bold centred line. 390 adds the bold small row height of 9 plus a 5-unit gap,
        // giving 14.
        cursorY = 0;
        // Dodajemy sekcję informującą o przerwaniu operacji
        fields.addLast(TDocumentFormatFactory.createTextStatic("### OPERACJA PRZERWANA! ###",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmallBold,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        cursorY += fontSmallBoldHeight + 5;
        // dodajemy sekcję informującą o przerwaniu operacji
        sections.add(TDocumentFormatFactory.createSection("ds_RTC", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // The bold heading fills the first 14 units (9 + 5). The reason row below starts at Y 14.
        cursorY = 0;
        // Dodajemy sekcję informującą o niemożliwości realizacji
        fields.addLast(TDocumentFormatFactory.createTextStatic("### OPERACJA NIEWYKONALNA! ###",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmallBold,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        cursorY += fontSmallBoldHeight + 5;
        // dodajemy powód jej niemożliwości
        cursorX = 0;
        // The reason label box spans 0 to 35. The message starts at 37 and takes the remaining 99
        // units, left-justified.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Powód:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                35,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorX += 37;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_MessageReceipt",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 14 + 9 + 5 = 28 for this section.
        cursorY += fontSmallHeight + 5;
        // dodajemy sekcję informującą o sytuacji błędnej
        sections.add(TDocumentFormatFactory.createSection("ds_RTE", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // Same heading-plus-reason structure as the previous section, using the same
        // uf_MessageReceipt key, with an extra response-code row.
        cursorY = 0;
        // Dodajemy sekcję informującą o odmowie
        fields.addLast(TDocumentFormatFactory.createTextStatic("### ODMOWA! ###",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmallBold,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        cursorY += fontSmallBoldHeight + 5;
        // dodajemy powód odmowy
        cursorX = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Powód:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                35,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorX += 37;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_MessageReceipt",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 14 + 9 = 23. The response-code row follows the reason row without an extra gap.
        cursorY += fontSmallHeight;
        // dodajemy kod odpowiedzi
        cursorX = 0;
        // Packed like the authorization row: label 0 to 47, then the response code from 49, 38
        // wide.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Kod odpow.:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                47,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorX += 49;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ResponseCode",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                38,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 49 + 38 + 2 = 89 for the STAN label.
        cursorX += 40;
        fields.addLast(TDocumentFormatFactory.createTextStatic("STAN:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                19,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 89 + 19 + 2 = 110, so this uf_STAN box is 136 - 110 = 26 wide. It is wider than in the
        // authorization row because the boxes before it are laid out differently.
        cursorX += 21;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_STAN",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // 23 + 9 + 5 = 37 for this section.
        cursorY += fontSmallHeight + 5;
        // dodajemy sekcję informującą o odmowie
        sections.add(TDocumentFormatFactory.createSection("ds_RTD", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // The next four sections share one pattern: a single row with a label box 0 to 35 and a
        // value from X 37, 99 wide, left-justified. Each is its own section with no gap added
        // after the row.
        cursorY = 0;
        // Dodajemy sekcję informującą o aplikacji EMV AID
        cursorX = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("AID:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                35,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorX += 37;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_EMV_AID",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Height is just one small row, 9, so consecutive EMV rows print tightly stacked.
        cursorY += fontSmallHeight;
        // dodajemy sekcję z AID aplikacji EMV
        sections.add(TDocumentFormatFactory.createSection("ds_EMV_AID", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        cursorY = 0;
        // Dodajemy sekcję informującą o kodzie TC EMV
        cursorX = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("TC:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                35,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorX += 37;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_EMV_TC",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorY += fontSmallHeight;
        // dodajemy sekcję z kodem TC EMV
        sections.add(TDocumentFormatFactory.createSection("ds_EMV_TC", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        cursorY = 0;
        // Dodajemy sekcję informującą o kodzie AAC EMV
        cursorX = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("AAC:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                35,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorX += 37;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_EMV_AAC",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorY += fontSmallHeight;
        // dodajemy sekcję z kodem AAC EMV
        sections.add(TDocumentFormatFactory.createSection("ds_EMV_AAC", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        cursorY = 0;
        // Dodajemy sekcję informującą o kodzie ARQC EMV
        cursorX = 0;
        fields.addLast(TDocumentFormatFactory.createTextStatic("ARQC:",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                35,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorX += 37;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_EMV_ARQC",
                new java.awt.Point(cursorX, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH - cursorX,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        cursorY += fontSmallHeight;
        // dodajemy sekcję z kodem ARQC EMV
        sections.add(TDocumentFormatFactory.createSection("ds_EMV_ARQC", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        // Usuwamy wszystkie pola, będzie trzeba ich jeszcze sporo dodać :)
        fields.clear();
        // This section starts its cursor at 5 rather than 0, leaving 5 units of space above the
        // top separator line.
        cursorY = 5;
        // Dodajemy linię poziomą
        fields.addLast(TDocumentFormatFactory.createLine(new java.awt.Point(0, cursorY), new java.awt.Point(PAGE_WIDTH, cursorY), 1));
        // 5 + 5 = 10, the first centred closing line.
        cursorY += 5;
        // Tekst podziękowań
        fields.addLast(TDocumentFormatFactory.createTextStatic("Dziękujemy za odwiedziny",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 10 + 9 = 19 for the second closing line.
        cursorY += fontSmallHeight;
        // prośba o zachowanie rachunku
        fields.addLast(TDocumentFormatFactory.createTextStatic("Proszę zachować rachunek",
                new java.awt.Point(0, cursorY),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontSmall,
                PAGE_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // 19 + 9 + 5 = 33, the Y of the bottom separator.
        cursorY += fontSmallHeight + 5;
        // Dodajemy linię poziomą
        fields.addLast(TDocumentFormatFactory.createLine(new java.awt.Point(0, cursorY), new java.awt.Point(PAGE_WIDTH, cursorY), 1));
        // 33 + 5 = 38 for the closing section.
        cursorY += 5;
        // dodajemy sekcję z podziękowaniami za odwiedziny
        sections.add(TDocumentFormatFactory.createSection("ds_Thanks", fieldsAsTab(fields), cursorY, IDocumentFormatSection.ESectionType.Basic));

        fields.clear();                  
        // Array order follows the order of the add calls above, starting with ds_Bitmaps and
        // ending with ds_Thanks.
        sectionsTab = sectionsAsTab(sections);
    }

    /**
     * Builds the layout on the first call and returns that same object on every later call.
     */
    static TPrintFormatCardPayment57mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatCardPayment57mm();
        }
        return instance;
    }

    /**
     * Returns a new one-element array on each call, so callers cannot change the copy names seen
     * by others.
     */
    @Override
    public String[] getCopiesNames() {
        // Dostarczamy nazwy kopii
        return new String[]{"..."};
    }

    /**
     * Returns the array filled by the constructor itself, not a copy.
     */
    @Override
    public IDocumentFormatSection[] getSections() {
        return sectionsTab;
    }

    /**
     * Same constant that every full-width field and line in the layout is measured against.
     */
    @Override
    public int getWidth() {
        return PAGE_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        return false;
    }

    /**
     * Fixed at 1; nothing in this class changes it.
     */
    @Override
    public int getFormatVersion() {
        return 1;
    }

    /**
     * Copies the list into a new array in list order. It is called once, after every section has
     * been added.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
        IDocumentFormatSection[] sectionArray = new IDocumentFormatSection[sections.size()];
        for (int i = 0; i < sectionArray.length; i++) {
            sectionArray[i] = sections.get(i);
        }
        return sectionArray;
    }

    /**
     * A new array is made on every call. The constructor clears and refills the same list after
     * each section, so each section must get its own array snapshot taken before fields.clear();
     * sharing the list would leave every section with the last section's fields.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fields.size()];
        for (int i = 0; i < fieldsTab.length; i++) {
            fieldsTab[i] = fields.get(i);
        }
        return fieldsTab;
    }
}
