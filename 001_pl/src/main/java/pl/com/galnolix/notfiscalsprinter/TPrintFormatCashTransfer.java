/*
 * Builds two fixed print layouts for a cash transfer document and exposes them through
 * IDocumentFormat. Each private constructor fills one reused field list with
 * TDocumentFormatFactory fields, turns the list into an array with fieldsAsTab each time a section
 * is made, and clears it for the next section. At the end, sectionsAsTab turns the section list
 * into sectionsTab. The ICurrency variant prints an amount row with the currency code. The int
 * variant prints a currency conversion table section instead. The static getInstance overloads
 * cache each variant in its own field, and the interface getters then return the cached sections
 * and fixed page settings.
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
import pl.com.galnolix.retail.currency.ICurrency;

/**
 * Builds one fixed print layout, on a page 1950 units wide, for a cash transfer document. The
 * layout is made of sections, and each section holds positioned fields. Each constructor's layout
 * is kept in its own static instance. The first call for a variant decides that variant's layout,
 * and later calls for it return that layout whatever argument they are given.
 */
public class TPrintFormatCashTransfer implements IDocumentFormat {

  /**
   * Layout built from the currency passed to the first getInstance(ICurrency) call, and null until
   * that call succeeds. If the constructor throws, this stays null, so the next call tries again.
   */
  private static TPrintFormatCashTransfer instance = null;
  /**
   * The currency-table variant, created lazily in the same way as instance.
   */
  private static TPrintFormatCashTransfer instanceCurrencyTable = null;
  /**
   * Assigned once, as the last step of each constructor. It keeps the order in which sections were
   * added to sectionList.
   */
  private IDocumentFormatSection[] sectionsTab;

  /**
   * Builds seven sections in this order: shop header (200 high), document number line (52), issue
   * data with the issuer box (550), discount, amount and amount-in-words summary (370), comment
   * line (52), signatures (150) and page footer (60). defCurrency must not be null, because its
   * code is read while the summary section is built.
   */
  private TPrintFormatCashTransfer(ICurrency defCurrency) {
    LinkedList<IDocumentFormatSection> sectionList = new LinkedList();
    LinkedList<IDocumentFormatFieldBase> fieldList = new LinkedList();
    // The second Font argument is an AWT style (0 plain, 1 bold, 2 italic) and the third is the
    // point size. fontMicroI is therefore 7-point italic, fontSmallB 10-point bold and
    // fontNormalIB 12-point italic.
    Font fontMicroI = new Font("Arial", 2, 7);
    Font fontMicro = new Font("Arial", 0, 8);
    Font fontMini = new Font("Arial", 0, 9);
    Font fontSmall = new Font("Arial", 0, 10);
    Font fontSmallB = new Font("Arial", 1, 10);
    Font fontNormalI = new Font("Arial", 2, 11);
    Font fontNormal = new Font("Arial", 0, 12);
    Font fontNormalIB = new Font("Arial", 2, 12);
    Font fontBig = new Font("Arial", 0, 14);
    Font fontCommon = new Font("Arial", 0, 11);
    Font fontCommonB = new Font("Arial", 1, 11);

    // Header rows are laid out so that each row ends at x 1950, the width reported by getWidth.
    // The shop name alone takes the full 1950 width.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopName", new Point(0, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMini, 1950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // The address spans 0 to 1200, and "Tel.:" spans 1210 to 1270. The phone spans 1280 to 1950,
    // leaving a 10-unit gap between neighbours.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopAddress", new Point(0, 50),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 1200, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "Tel.:", new Point(1210, 50),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 60, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopPhone", new Point(1280, 50),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 670, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Second header row at y 100: "NIP:" spans 0 to 60 and its value 70 to 520. "Konto:" spans 530
    // to 620 and the account 630 to 1950.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "NIP:", new Point(0, 100),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 60, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopNip", new Point(70, 100),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "Konto:", new Point(530, 100),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 90, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopBankAccount", new Point(630, 100),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 1320, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Full-width rule at y 160. The 200-high section below leaves 40 units between the rule and
    // the next section.
    fieldList.addLast(TDocumentFormatFactory.createLine(
            new Point(0, 160), new Point(1950, 160), 1));
    // fieldsAsTab copies the current fields into a new array before the list is cleared for the
    // next section, so clearing does not empty this section.
    sectionList.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(fieldList), 200, IDocumentFormatSection.ESectionType.Basic));


    // Sekcja nagłówka dokumentu
    fieldList.clear();
    // Centred in the span 450 to 1390, in the 14-point font.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocNumber", new Point(450, 15),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontBig, 940, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    // A TableLine section 52 high that holds only the document number.
    sectionList.add(TDocumentFormatFactory.createSection("ds_DocTableTab",
            fieldsAsTab(fieldList), 52, IDocumentFormatSection.ESectionType.TableLine));


    // Podstawowa sekcja dokumentu
    fieldList.clear();
    // Right-justified in 1660 to 1950, so the copy name ends at the right page edge.
    fieldList.addLast(TDocumentFormatFactory.createCopyName(
            new Point(1660, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontBig, 290, IDocumentFormatFieldText.EDocFormatTextJustify.Right)
    );
    // Issue row at y 90: the label spans 0 to 430 and the date 440 to 970. "Numer kasy:" spans 980
    // to 1230 and the point-of-sale name 1240 to 1950.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:",
            new Point(0, 90),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 430, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocDate", new Point(440, 90),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormalIB, 530, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:",
            new Point(980, 90),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 250, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocPosName", new Point(1240, 90),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormalIB, 710, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Frame around the issuer block, starting at y 310 and running the full 1950 width with height
    // 180. Its bottom edge is therefore at 490, inside the 550-high section.
    fieldList.addLast(TDocumentFormatFactory.createBox(0, 310, 1950, 180, 1,
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

    // Label centred in 860 to 1090, whose middle is 975, half of 1950. It sits at y 280, just
    // above the box top at 310.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "wystawiający", new Point(860, 280),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommon, 230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    // The shop name and address are repeated here in larger fonts (11-point bold and plain) at x
    // 20, inside the box, on rows 330, 390 and 440.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopName", new Point(20, 330),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommonB, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopAddress", new Point(20, 390),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommon, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // "NIP:" spans 20 to 120 and the number 130 to 1940, keeping a 10-unit margin inside the
    // full-width box.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "NIP:", new Point(20, 440),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommon, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopNip", new Point(130, 440),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommon, 1810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));


    // A height of 550 covers the box bottom at 490 plus a margin before the summary.
    sectionList.add(
            TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList),
                    550, IDocumentFormatSection.ESectionType.Basic));

    // Sekcja podsumowania
    fieldList.clear();
    // Discount row at y 0: the title starts at 10, the value is right-aligned to end at 1000 and
    // its currency field spans 1010 to 1110. The amount rows below use the same columns.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DiscountTitle", new Point(10, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DiscountValue", new Point(350, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 650, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DiscountCurrenct", new Point(1010, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));


    // Amount row at y 60: the value field 350 to 1000 is right-justified, so amounts of different
    // lengths line up on their last digit.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Kwota:", new Point(0, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocValueTotal", new Point(350, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 650, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    // The currency code is turned into fixed text here, once. Because the layout is cached, a
    // later getInstance call with another currency still prints this first code.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            defCurrency.getCode(), new Point(1010, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Amount in words at y 130: the label spans 0 to 350 and the text starts at 350.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "Słownie:", new Point(0, 130),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocValueTotalVerbal", new Point(350, 130),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 1620, IDocumentFormatFieldText.EDocFormatTextJustify.Left));




    // Summary section, 370 high.
    sectionList.add(
            TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList),
                    370, IDocumentFormatSection.ESectionType.Basic));

    // Sekcja komentarza do dokumentu

    fieldList.clear();
    // Comment text starts at 10 and is 1920 wide, in a TableLine section of the same 52 height as
    // the document number.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_Comment", new Point(10, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sectionList.add(TDocumentFormatFactory.createSection("ds_Comment",
            fieldsAsTab(fieldList), 52, IDocumentFormatSection.ESectionType.TableLine));


    fieldList.clear();
    // Right-justified text field spanning x 330 to 1780.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocValueComment", new Point(330, 370),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 1450, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    // Full-width rule at y 50 above the two signature columns.
    fieldList.addLast(TDocumentFormatFactory.createLine(
            new Point(0, 50), new Point(1950, 50), 1));

    // Two signature columns, each 970 wide and centred: the left one spans 0 to 970 for the issuer
    // and the right one 980 to 1950 for the recipient. Both use rows at y 80 (bold heading), 140
    // (name), 210 (dotted line), 285 and 345 (caption lines).
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):",
            new Point(0, 80),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmallB, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    // Name in 11-point italic, centred under the heading of the left column.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocRightCashierName", new Point(0, 140),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormalI, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("................................",
            new Point(0, 210),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
            new Point(0, 285),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)",
            new Point(0, 345),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    // Right column: the same rows as the left column, shifted by 980.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):",
            new Point(980, 80),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmallB, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocRightPersonName", new Point(980, 140),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormalI, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("................................",
            new Point(980, 210),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
            new Point(980, 285),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru  dokumentu)",
            new Point(980, 345),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );

    // Signature section, 150 high.
    sectionList.add(
            TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList),
                    150, IDocumentFormatSection.ESectionType.Basic));

    fieldList.clear();
    // The separator spans 950 to 990. The page number is anchored by its right-bottom corner at
    // 950 and the page count by its left-bottom corner at 990, so the three read together as "N /
    // M" around x 970.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(" / ",
            new Point(950, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
            fontSmall, 40, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fieldList.addLast(TDocumentFormatFactory.createPageNo(
            new Point(950, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom,
            fontSmall, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Right)
    );
    fieldList.addLast(TDocumentFormatFactory.createPageCount(
            new Point(990, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
            fontSmall, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Left)
    );

    // Footer note in 7-point italic, spanning 100 to 730, at the same y 60 baseline anchor as the
    // page numbers.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "Wydruk dokumentu z programu PC-POS 7", new Point(100, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
            fontMicroI, 630,
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // The only section of type PageFooter. Its height 60 matches the y of 60 used by the
    // bottom-anchored footer fields.
    sectionList.add(
            TDocumentFormatFactory.createSection(
                    "ds_General", fieldsAsTab(fieldList), 60,
                    IDocumentFormatSection.ESectionType.PageFooter));

    fieldList.clear();

    // Fixes the section order for getSections. Until this line runs, sectionsTab is null, which
    // only this private constructor can observe.
    sectionsTab = sectionsAsTab(sectionList);
  }

  /**
   * Builds eight sections. The first three and the last three match the ICurrency constructor.
   * Between them comes a currency table section (80 high). The summary section that follows has no
   * amount row, so it needs no currency and is 270 high instead of 370.
   */
  private TPrintFormatCashTransfer(int direction) {
    LinkedList<IDocumentFormatSection> sectionList = new LinkedList();
    LinkedList<IDocumentFormatFieldBase> fieldList = new LinkedList();
    // Same fonts as the other constructor: style 0 plain, 1 bold, 2 italic, with point sizes from
    // 7 to 14.
    Font fontMicroI = new Font("Arial", 2, 7);
    Font fontMicro = new Font("Arial", 0, 8);
    Font fontMini = new Font("Arial", 0, 9);
    Font fontSmall = new Font("Arial", 0, 10);
    Font fontSmallB = new Font("Arial", 1, 10);
    Font fontNormalI = new Font("Arial", 2, 11);
    Font fontNormal = new Font("Arial", 0, 12);
    Font fontNormalIB = new Font("Arial", 2, 12);
    Font fontBig = new Font("Arial", 0, 14);
    Font fontCommon = new Font("Arial", 0, 11);
    Font fontCommonB = new Font("Arial", 1, 11);

    // Shop header row, identical in position and width to the other variant.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopName", new Point(0, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMini, 1950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopAddress", new Point(0, 50),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 1200, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "Tel.:", new Point(1210, 50),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 60, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopPhone", new Point(1280, 50),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 670, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "NIP:", new Point(0, 100),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 60, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopNip", new Point(70, 100),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "Konto:", new Point(530, 100),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 90, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopBankAccount", new Point(630, 100),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontMicro, 1320, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createLine(
            new Point(0, 160), new Point(1950, 160), 1));
    // Header section, 200 high, closed before the list is cleared.
    sectionList.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(fieldList), 200, IDocumentFormatSection.ESectionType.Basic));


    // Sekcja nagłówka dokumentu
    fieldList.clear();
    // Document number centred in 450 to 1390.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocNumber", new Point(450, 15),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontBig, 940, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    sectionList.add(TDocumentFormatFactory.createSection("ds_DocTableTab",
            fieldsAsTab(fieldList), 52, IDocumentFormatSection.ESectionType.TableLine));

    // Podstawowa sekcja dokumentu
    fieldList.clear();
    // Copy name right-justified to end at 1950, followed by the same issue rows as the other
    // variant.
    fieldList.addLast(TDocumentFormatFactory.createCopyName(
            new Point(1660, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontBig, 290, IDocumentFormatFieldText.EDocFormatTextJustify.Right)
    );

    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:",
            new Point(0, 90),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 430, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocDate", new Point(440, 90),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormalIB, 530, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:",
            new Point(980, 90),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 250, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocPosName", new Point(1240, 90),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormalIB, 710, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Box starting at y 310, full width, height 180, framing the issuer fields.
    fieldList.addLast(TDocumentFormatFactory.createBox(0, 310, 1950, 180, 1,
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "wystawiający", new Point(860, 280),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommon, 230, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopName", new Point(20, 330),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommonB, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopAddress", new Point(20, 390),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommon, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "NIP:", new Point(20, 440),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommon, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ShopNip", new Point(130, 440),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontCommon, 1810, IDocumentFormatFieldText.EDocFormatTextJustify.Left));


    // Issuer section, 550 high, as in the other variant.
    sectionList.add(
            TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList),
                    550, IDocumentFormatSection.ESectionType.Basic));

    // Sekcja podsumowania
    fieldList.clear();
    //Kursy walut
    fieldList.clear();
    // One conversion row: the code spans 0 to 200, the original value 200 to 700, "x" 700 to 850
    // and the rate 850 to 1050. Then come "=" at 1050 to 1200, the converted value 1200 to 1700
    // and the default currency code 1700 to 1850.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_CurrencyCode", new Point(0, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Values are right-justified so amounts line up on their last digit next to the centred "x".
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ValueOrgCurrency", new Point(200, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 500, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "x", new Point(700, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 150, IDocumentFormatFieldText.EDocFormatTextJustify.Center));


    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_CurrencyRate", new Point(850, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "=", new Point(1050, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 150, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    // Converted value and its code, both right-justified, ending at 1700 and 1850.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_ValueDefCurrency", new Point(1200, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 500, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DefCurrencyCode", new Point(1700, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 150, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // TableLine section 80 high, named ds_CurrencyTable. It holds only the conversion row.
    sectionList.add(
            TDocumentFormatFactory.createSection("ds_CurrencyTable", fieldsAsTab(fieldList),
                    80, IDocumentFormatSection.ESectionType.TableLine));

    fieldList.clear();
    // Discount row with the same columns as the other variant. No amount row follows, because this
    // constructor has no currency to print.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DiscountTitle", new Point(10, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DiscountValue", new Point(350, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 650, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DiscountCurrenct", new Point(1010, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Słownie
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "Słownie:", new Point(0, 130),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // The amount in words keeps its y of 130 from the other variant, so rows 60 to 130 of this
    // section stay empty.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocValueTotalVerbal", new Point(350, 130),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 1620, IDocumentFormatFieldText.EDocFormatTextJustify.Left));




    // Summary section, 270 high rather than 370.
    sectionList.add(
            TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList),
                    270, IDocumentFormatSection.ESectionType.Basic));

    // Sekcja komentarza do dokumentu

    fieldList.clear();
    // Comment section, 52 high, as in the other variant.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_Comment", new Point(10, 0),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 1920, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sectionList.add(TDocumentFormatFactory.createSection("ds_Comment",
            fieldsAsTab(fieldList), 52, IDocumentFormatSection.ESectionType.TableLine));


    fieldList.clear();
    // Text field spanning x 330 to 1780.
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocValueComment", new Point(330, 370),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormal, 1450, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fieldList.addLast(TDocumentFormatFactory.createLine(
            new Point(0, 50), new Point(1950, 50), 1));

    // The same two signature columns, 0 to 970 and 980 to 1950, with rows at y 80, 140, 210, 285
    // and 345.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):",
            new Point(0, 80),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmallB, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocRightCashierName", new Point(0, 140),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormalI, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("................................",
            new Point(0, 210),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
            new Point(0, 285),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)",
            new Point(0, 345),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):",
            new Point(980, 80),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmallB, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DocRightPersonName", new Point(980, 140),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontNormalI, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("................................",
            new Point(980, 210),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
            new Point(980, 285),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );
    fieldList.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru  dokumentu)",
            new Point(980, 345),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
            fontSmall, 970, IDocumentFormatFieldText.EDocFormatTextJustify.Center)
    );

    // Signature section, 150 high.
    sectionList.add(
            TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fieldList),
                    150, IDocumentFormatSection.ESectionType.Basic));

    fieldList.clear();
    // Page numbering: the separator spans 950 to 990, the page number ends at 950 and the page
    // count starts at 990.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(" / ",
            new Point(950, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
            fontSmall, 40, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fieldList.addLast(TDocumentFormatFactory.createPageNo(
            new Point(950, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom,
            fontSmall, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Right)
    );
    fieldList.addLast(TDocumentFormatFactory.createPageCount(
            new Point(990, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
            fontSmall, 200, IDocumentFormatFieldText.EDocFormatTextJustify.Left)
    );

    // Footer note spanning 100 to 730, in 7-point italic.
    fieldList.addLast(TDocumentFormatFactory.createTextStatic(
            "Wydruk dokumentu z programu PC-POS 7", new Point(100, 60),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
            fontMicroI, 630,
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Page footer section, 60 high, matching the y 60 anchor of its fields.
    sectionList.add(
            TDocumentFormatFactory.createSection(
                    "ds_General", fieldsAsTab(fieldList), 60,
                    IDocumentFormatSection.ESectionType.PageFooter));

    fieldList.clear();

    // Fixes the eight-section order for getSections.
    sectionsTab = sectionsAsTab(sectionList);
  }

  /**
   * Copies the list into a new array in list order; an empty list gives a zero-length array.
   * Because the array is separate from the list, the constructors can clear and reuse the same
   * list right after each call. LinkedList.get(i) walks the list, so the copy costs grows with the
   * square of the size, which is small for these field counts.
   */
  private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> list) {
    IDocumentFormatFieldBase[] tab = new IDocumentFormatFieldBase[list.size()];
    for (int i = 0; i < tab.length; i++) {
      tab[i] = list.get(i);
    }
    return tab;
  }

  /**
   * Same copy as fieldsAsTab, for sections. It is called once per constructor, after the last
   * section has been added.
   */
  private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> list) {
    IDocumentFormatSection[] tab = new IDocumentFormatSection[list.size()];
    for (int i = 0; i < tab.length; i++) {
      tab[i] = list.get(i);
    }
    return tab;
  }

  /**
   * Lazily builds the currency variant on the first call. If defCurrency is null, the constructor
   * throws before instance is assigned, so instance stays null.
   */
  public static TPrintFormatCashTransfer getInstance(ICurrency defCurrency) {
    if (instance == null) {
      instance = new TPrintFormatCashTransfer(defCurrency);
    }
    return instance;
  }

  /**
   * Returns the shared currency-table layout, kept apart from the other overload's. If this layout
   * has already been built, direction has no effect.
   */
  public static TPrintFormatCashTransfer getInstance(int direction) {
    // Checks only instanceCurrencyTable, so building this variant never builds or replaces the
    // ICurrency variant.
    if (instanceCurrencyTable == null) {
      instanceCurrencyTable = new TPrintFormatCashTransfer(direction);
    }
    return instanceCurrencyTable;
  }

  /**
   * Layout variant with the currency table; it needs no argument, since that constructor does not
   * read its direction.
   */
  public static TPrintFormatCashTransfer getInstance() {
    // Passes 0 as the direction, which reaches the same cached instance as getInstance(int).
    return getInstance(0);
  }

  /**
   * Each call makes a new one-element array, so a caller changing it does not affect later calls.
   */
  @Override
  public String[] getCopiesNames() {
    return new String[]{"..."};
  }

  /**
   * Returns the cached array itself, so every user of this layout shares it. Writing into it
   * changes the layout for all of them.
   */
  @Override
  public IDocumentFormatSection[] getSections() {
    return sectionsTab;
  }

  /**
   * Matches the 1950 right edge to which the header rows, the box and the rules extend.
   */
  @Override
  public int getWidth() {
    return 1950;
  }

  @Override
  public boolean getFitToPageWidth() {
    return true;
  }

  /**
   * Fixed at 1 for both variants.
   */
  @Override
  public int getFormatVersion() {
    return 1;
  }
}
