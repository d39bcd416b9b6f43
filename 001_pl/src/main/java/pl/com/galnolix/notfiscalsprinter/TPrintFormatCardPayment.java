/*
 * Builds once the fixed layout of a card payment slip 216 units wide, as an ordered array of named
 * sections. Each section holds static text, dynamic fields keyed by uf_ names, drawn lines or an
 * image. The private constructor walks down each section with a vertical cursor that restarts near
 * 0, so every field's coordinates are relative to its own section's top, and the cursor's final
 * value becomes the section height. One field list is reused throughout: it is filled, copied into
 * an array for the section, then cleared before the next section starts. getInstance creates the
 * single instance on first use, and the interface getters expose its sections, width and fixed
 * settings.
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
 * Implements IDocumentFormat with everything fixed at construction. The class is final and
 * package-private and its only constructor is private, so getInstance is the only way to obtain an
 * object.
 */
final class TPrintFormatCardPayment implements IDocumentFormat {
    /**
     * Sections in the order the constructor added them, from ds_Bitmaps to ds_Thanks, fifteen in
     * all. Assigned once at the end of the constructor and returned as is by getSections.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Stays null until the first getInstance call, which stores the built object here; later calls
     * return that same object.
     */
    private static TPrintFormatCardPayment instance = null;

    /**
     * Page width in layout units. It drives every full-width field, the half-width label/value
     * columns (216 / 2 = 108) and the value reported by getWidth.
     */
    private static final int PAGE_WIDTH = 216;

    /**
     * Each block below resets paperPosition, appends fields, passes the final cursor as the
     * section height, then clears the field list. The sections end up in sectionsTab in the same
     * order as these blocks.
     */
    private TPrintFormatCardPayment() {
        // Collects finished sections in creation order; converted to sectionsTab at the very end.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        // Scratch list for the section being built. It must be cleared after each createSection
        // call, or its fields would also be placed in the next section.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

        // stałe właściwości drukarki
        final Font normalPrintFont = new java.awt.Font("Tahoma", Font.PLAIN, 10);
        final Font italicPrintFont = new java.awt.Font("Tahoma", Font.ITALIC, 10);
        final Font boldPrintFont = new java.awt.Font("Tahoma", Font.BOLD, 10);
        final Font largePrintFont = new java.awt.Font("Tahoma", Font.PLAIN, 11);
        final Font largeBoldPrintFont = new java.awt.Font("Tahoma", Font.BOLD, 11);
        // Line heights are the font size plus 2 units of spacing: 10 + 2 = 12 for the normal,
        // italic and bold fonts, and 11 + 2 = 13 for the two large fonts. The cursor advances by
        // these after each text row.
        final int normalPrintFontHeight = normalPrintFont.getSize() + 2;
        final int italicPrintFontHeight = italicPrintFont.getSize() + 2;
        final int boldPrintFontHeight = boldPrintFont.getSize() + 2;
        final int largePrintFontHeight = largePrintFont.getSize() + 2;
        final int largeBoldPrintFontHeight = largeBoldPrintFont.getSize() + 2;

        // paperWidthHalf is 216 / 2 = 108, the basis of the two-column label/value rows and of the
        // image offset below.
        final int paperWidth = PAGE_WIDTH;
        final int paperWidthHalf = PAGE_WIDTH / 2;
        // Vertical cursor within the current section. It is reset at the start of every section
        // (to 0, or 5 for ds_Thanks), so no position carries over between sections.
        int paperPosition;

        // wydruk bitmapy na samym początku - bez odstępu
        paperPosition = 0;
        // The image's left-top corner is placed at x = 108 - 92 = 16, y = 0. That offset puts the
        // image in the middle of the page only for a bitmap 184 units wide.
        fields.addLast(
                TDocumentFormatFactory.createImage("/pl/com/galnolix/pcpos7/application/resources/prn_cards_pixel.png", paperWidthHalf - 92, paperPosition, IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop)
        );

        // na samym dole cienka linia dla rozdzielenia możliwych bitmap
        paperPosition += 160;
        // The separator line is drawn at y = 160. The section height is also 160, so the line sits
        // exactly on the section's bottom edge below the image area.
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(0, paperPosition), new Point(paperWidth, paperPosition), 1)
        );
        // The section height is the cursor value, 160 here. The field list is turned into a
        // separate array before it is handed over.
        sections.add(TDocumentFormatFactory.createSection("ds_Bitmaps", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        // Clearing does not affect the section just created, because fieldsAsTab gave that section
        // its own array.
        fields.clear();

        // wydruk nagłówka z informacjami o firmie
        paperPosition = 0;
        // Header rows span the full width and are centred. Their text comes from dynamic keys,
        // starting with uf_Header in the large bold font.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_Header",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        largeBoldPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        // The cursor steps by the height of the font just used. That gives 0 + 13 = 13 for the
        // shop name, 26 for the first address line and 38 for the second. The label rows then
        // start at 38 + 12 + 5 = 55.
        paperPosition += largeBoldPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ShopName",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        largePrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += largePrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ShopAddress1",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += normalPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ShopAddress2",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        // The extra 5 units separate the address block from the table of transaction parameters
        // below it.
        paperPosition += normalPrintFontHeight + 5;

        // nagłówek parametrów płatności
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "DATA TRANSAKCJI:",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        // Each parameter row pairs a static label and a dynamic value. The label is left-anchored
        // at x = 0 and the value is anchored atRightTop at x = 216. Both are 107 units wide and
        // right-justified, so the label ends near the middle and the value ends at the right edge,
        // with 107 + 2 + 107 = 216 leaving a 2-unit gap.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_DateTimeTransaction",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        // Each row advances by one normal line of 12 units. TID sits at 67, MID at 79, KASJER at
        // 91, KASA at 103, DO PARAGONU at 115, POKWITOWANIE NR at 127 and PACZKA at 139.
        paperPosition += normalPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "TID:",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_Tid",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "MID:",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_Mid",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "KASJER:",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_POSCashierName",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "KASA:",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_POSNumber",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;

        // numer paragonu, do którego wystawiono pokwitowanie
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "DO PARAGONU:",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_POSTransactionNumber",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;

        // The receipt number and the batch number follow the same label/value pattern. The Polish
        // labels are static text printed exactly as written.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "POKWITOWANIE NR:",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_TransactionNumber",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "PACZKA:",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_BatchNumber",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        // After the PACZKA row the cursor is 139 + 12 = 151.
        paperPosition += normalPrintFontHeight;

        // na samym dole cienka linia dla rozdzielenia nagłówka
        paperPosition += 5;
        // The separator sits at 151 + 5 = 156, with another 5 units below it before the section
        // ends.
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(0, paperPosition), new Point(paperWidth, paperPosition), 1)
        );
        paperPosition += 5;
        // ds_Header height is 156 + 5 = 161.
        sections.add(TDocumentFormatFactory.createSection("ds_Header", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // identyfikatory karty
        paperPosition = 0;
        // Horizontal cursor for rows whose fields sit side by side. Here x positions are built up
        // field by field instead of splitting the page into two halves.
        int paperPositionX = 0;

        // identyfikator typu karty
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "Karta:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        40,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // Each step is the previous field's width plus a 2-unit gap: 40 + 2 = 42 puts the card
        // name at x = 42.
        paperPositionX += 42;

        // nazwa karty
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_CardName",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        165 - 22 - 3,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        // The card name is 165 - 22 - 3 = 140 wide. Adding those 140 plus the 2-unit gap, 142 in
        // all, moves the cursor to 184.
        paperPositionX += 142;

        // The input mode indicator fills what remains of the row, 216 - 184 = 32 units. It is
        // anchored at the right edge, x = 216.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_CardDataInputModeIndicator",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        // The second card row starts at y = 12.
        paperPosition += normalPrintFontHeight;

        // The card number takes 108 + 20 - 1 = 127 units from the left, wider than a half column.
        // It is right-justified, so it ends next to the expiry label.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_PrimaryAccountNumber",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidthHalf + 20 - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        // 127 + 2 = 129, the same 2-unit gap used between fields elsewhere.
        paperPositionX = paperWidthHalf + 20 - 1 + 2;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "Ważna do:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        55,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        // 55 + 2 = 57 moves past the label to x = 186, which leaves 216 - 186 = 30 units for the
        // expiry date.
        paperPositionX += 57;

        // The field is anchored at the right edge, so its 30-unit box ends at x = 216.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_DateExpiration",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;

        // 10 units of trailing space make the section 12 + 12 + 10 = 34 high.
        paperPosition += 10;
        sections.add(TDocumentFormatFactory.createSection("ds_CardInfo", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // kwota zapłaty z informacją czy to sprzedaż czy zwrot
        paperPosition = 0;
        // Transaction type goes on the left and the amount on the right. Both use the large bold
        // font and are 107 wide each, split at the middle like the header rows.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_SaleRefund",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        largeBoldPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_AmountTransaction",
                        new Point(paperWidth, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                        largeBoldPrintFont,
                        paperWidthHalf - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        // The 12-unit step plus the 10-unit gap makes this section 22 high.
        paperPosition += normalPrintFontHeight;

        paperPosition += 10;
        sections.add(TDocumentFormatFactory.createSection("ds_SaleRefund", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // zatwierdzenie transakcji podpisem posiadacza karty
        paperPosition = 0;
        // The signature block starts with a centred request line at y = 0.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "PROSZĘ OBCIĄŻYĆ MOJE KONTO",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += normalPrintFontHeight;
        // The 35-unit gap is the empty space left for the signature: the dotted line lands at 12 +
        // 35 = 47.
        paperPosition += 35;
        // A centred row of dots drawn as static text serves as the signature line. Because it is
        // text and not a drawn line, its printed length depends on the font.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        ". . . . . . . . . . . . . . . . . . . . . . . . . .",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += normalPrintFontHeight;
        // The italic caption sits under the dots at 47 + 12 = 59.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "podpis posiadacza karty",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        italicPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += italicPrintFontHeight;
        paperPosition += 5;

        // Height is 59 + 12 + 5 = 76.
        sections.add(TDocumentFormatFactory.createSection("ds_SignatureApproval", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // zatwierdzenie karty kodem PIN
        paperPosition = 0;
        // Repeats the first line of ds_SignatureApproval but replaces the signature area with a
        // PIN confirmation line. The section is 12 + 12 + 5 = 29 high.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "PROSZĘ OBCIĄŻYĆ MOJE KONTO",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += normalPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "TRANSAKCJA POTWIERDZONA KODEM PIN",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPosition += 5;
        sections.add(TDocumentFormatFactory.createSection("ds_PinApproval", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // informacje o numerze autoryzacji
        paperPosition = 0;
        // paperPositionX still holds its value from ds_CardInfo, so it must be reset before
        // building the authorization row.
        paperPositionX = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "Kod aut.:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        45 - 3,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // The label is 45 - 3 = 42 wide; adding the 2-unit gap gives x = 44 for the approval code.
        paperPositionX += 42 + 2;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ApprovalCode",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        50,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // 50 + 2 = 52 moves to x = 96 for the source code, a field 20 wide.
        paperPositionX += 52;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_AuthorizationSourceCode",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        21 - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // 20 + 2 = 22 moves to x = 118 for the cardholder verification indicator, also 20 wide.
        paperPositionX += 22;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_CardHolderVerificationIndicator",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        21 - 1,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // Another 22 moves to x = 140 for the STAN label.
        paperPositionX += 22;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "STAN:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        30,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // 30 + 2 = 32 moves to x = 172.
        paperPositionX += 32;

        // The field is left-top anchored at 172 but right-justified in a width of 216 - 172 = 44,
        // so the value ends flush with the right edge. One row plus 5 gives a section height of
        // 17.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_STAN",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPosition += 5;
        sections.add(TDocumentFormatFactory.createSection("ds_Authoriz", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // informacja RTC - operacja przerwana
        paperPosition = 0;
        // Bold centred banner. The section is one bold row plus 5, that is 12 + 5 = 17 units.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "### OPERACJA PRZERWANA! ###",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        boldPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += boldPrintFontHeight;
        paperPosition += 5;
        sections.add(TDocumentFormatFactory.createSection("ds_RTC", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // informacja RTE - operacja niewykonalna
        paperPosition = 0;
        // Same banner layout as ds_RTC, followed by a reason row at y = 12 + 5 = 17.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "### OPERACJA NIEWYKONALNA! ###",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        boldPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += boldPrintFontHeight;
        paperPosition += 5;
        // "Powód:", dalej powinna być wiadomość błędu
        paperPositionX = 0;
        // The label is 35 wide; the 2-unit gap after it puts the message at x = 30 + 7 = 37.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "Powód:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        30 + 5,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPositionX += 30 + 7;
        // The message takes the rest of the row, 216 - 37 = 179 units, left-justified. The section
        // height is 17 + 12 + 5 = 34.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_MessageReceipt",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPosition += 5;
        sections.add(TDocumentFormatFactory.createSection("ds_RTE", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //  informacja RTD - odmowa transakcji
        paperPosition = 0;
        // The banner and reason row match ds_RTE, then a third row adds the response code and
        // STAN.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "### ODMOWA! ###",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        boldPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += boldPrintFontHeight;
        paperPosition += 5;
        // "Powód:", dalej info.
        paperPositionX = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "Powód:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        30 + 5,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPositionX += 30 + 7;
        // Same key as in ds_RTE, at the same x = 37 and width 179.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_MessageReceipt",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPosition += normalPrintFontHeight;
        // x must go back to 0 for the third row at y = 29; without the reset the label would start
        // after the message field.
        paperPositionX = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "Kod odpowiedzi:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        60 + 15,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // The label is 60 + 15 = 75 wide; adding 2 puts the response code at x = 77, 60 units
        // wide.
        paperPositionX += 60 + 15 + 2;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_ResponseCode",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        60,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // 60 + 2 moves to x = 139 for STAN, one unit left of the x = 140 used in ds_Authoriz.
        paperPositionX += 60 + 2;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "STAN:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        30,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        // 30 + 2 = 32 gives x = 171, so this uf_STAN field is 216 - 171 = 45 wide, one unit wider
        // than in ds_Authoriz.
        paperPositionX += 32;

        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_STAN",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Right
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPosition += 5;
        // Height is 29 + 12 + 5 = 46.
        sections.add(TDocumentFormatFactory.createSection("ds_RTD", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // EMV_AID EMV (Europay, MasterCard, Visa) Application Identifier
        paperPosition = 0;
        paperPositionX = 0;
        // Each EMV section is a single row: a 35-wide label at x = 0 and the value from x = 37
        // across the remaining 179 units. There is no trailing gap, so the height is exactly 12.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "AID:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        30 + 5,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPositionX += 30 + 7;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_EMV_AID",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPositionX = 0;
        // The section height is one normal row, 12 units.
        sections.add(TDocumentFormatFactory.createSection("ds_EMV_AID", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // EMV_TC - Transaction Certificate of EMV application
        paperPosition = 0;
        paperPositionX = 0;
        // Same single-row layout as ds_EMV_AID, with the TC label and the uf_EMV_TC key.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "TC:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        30 + 5,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPositionX += 30 + 7;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_EMV_TC",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPositionX = 0;
        // Height 12, like the other EMV rows.
        sections.add(TDocumentFormatFactory.createSection("ds_EMV_TC", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // EMV_AAC - Application Authentication Cryptogram
        paperPosition = 0;
        paperPositionX = 0;
        // Same single-row layout again, with the AAC label and the uf_EMV_AAC key.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "AAC:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        30 + 5,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPositionX += 30 + 7;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_EMV_AAC",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPositionX = 0;
        sections.add(TDocumentFormatFactory.createSection("ds_EMV_AAC", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // EMV_ARQC - Authorization Request Cryptogram
        paperPosition = 0;
        paperPositionX = 0;
        // Same single-row layout again, with the ARQC label and the uf_EMV_ARQC key.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "ARQC:",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        30 + 5,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPositionX += 30 + 7;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic(
                        "uf_EMV_ARQC",
                        new Point(paperPositionX, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth - paperPositionX,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Left
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPositionX = 0;
        sections.add(TDocumentFormatFactory.createSection("ds_EMV_ARQC", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // podziękowanie na końcu wydruku
        paperPosition = 5;
        // This block starts its cursor at 5 instead of 0, so the top line is drawn 5 units below
        // the section top.
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(0, paperPosition), new Point(paperWidth, paperPosition), 1)
        );
        paperPosition += 5;
        // The two centred text rows sit at y = 10 and y = 22.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "Dziękujemy za odwiedziny",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += normalPrintFontHeight;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(
                        "Proszę zachować rachunek",
                        new Point(0, paperPosition), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        normalPrintFont,
                        paperWidth,
                        IDocumentFormatFieldText.EDocFormatTextJustify.Center
                )
        );
        paperPosition += normalPrintFontHeight;
        paperPosition += 5;
        // The bottom line is at 22 + 12 + 5 = 39.
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(0, paperPosition), new Point(paperWidth, paperPosition), 1)
        );
        paperPosition += 5;

        // Height is 39 + 5 = 44, which leaves the same 5-unit margin below the bottom line as
        // above the top line.
        sections.add(TDocumentFormatFactory.createSection("ds_Thanks", fieldsAsTab(fields), paperPosition, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // Assigned only after every section is built. The array order equals the order of the add
        // calls above.
        sectionsTab = sectionsAsTab(sections);

    }

    /**
     * The first call runs the constructor and stores the result; every later call returns that
     * stored object without rebuilding the layout.
     */
    static TPrintFormatCardPayment getInstance() {
        if (instance == null) instance = new TPrintFormatCardPayment();
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // Creates a new one-element array on every call, so a caller changing it does not affect
        // later results.
        return new String[]{"..."};
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the array built by the constructor itself, not a copy.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // The same 216 used as paperWidth for all positions in the constructor.
        return PAGE_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Always reports false for fitting to the page width.
        return false;
    }

    @Override
    public int getFormatVersion() {
        // Fixed at 1.
        return 1;
    }

    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
        // Copies the list into a new array in list order; an empty list gives an empty array.
        IDocumentFormatSection[] sectionsTab = new IDocumentFormatSection[sections.size()];
        for (int i = 0; i < sectionsTab.length; i++) sectionsTab[i] = sections.get(i);
        return sectionsTab;
    }

    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        // Same copy for fields. Each call yields a fresh array, which is what lets the constructor
        // clear and refill the list after each section.
        IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fields.size()];
        for (int i = 0; i < fieldsTab.length; i++) fieldsTab[i] = fields.get(i);
        return fieldsTab;
    }

}
