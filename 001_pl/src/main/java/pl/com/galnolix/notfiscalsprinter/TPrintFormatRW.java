/*
 * Builds one fixed print layout for an internal issue document ("Rozchód Wewnętrzny") and hands it
 * out as a lazily created shared instance. The constructor runs once, assembling sections in a
 * fixed order: a shop and document header, an extra description line, a header for pages after the
 * first, three tables (product lines, VAT rates, returnable packages) each split into header, line
 * and footer sections, a signature block and a page footer. Each section is built by filling one
 * reusable field list through TDocumentFormatFactory, copying it to an array and clearing it. The
 * interface getters then only return the stored array or constants, such as the 1950 width that
 * all x coordinates below stay within.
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

final class TPrintFormatRW implements IDocumentFormat {

  /**
   * Two copy names, returned by getCopiesNames in this order.
   */
  private static final String[] copies={"ORYGINAŁ","KOPIA"};
  /**
   * Stays null until the first getInstance call, which stores the one layout built by the private
   * constructor.
   */
  private static TPrintFormatRW instance = null;
  /**
   * Filled exactly once, at the end of the constructor, from the sections list in the order the
   * sections were added.
   */
  private final IDocumentFormatSection[] sectionsTab;
  
  /**
   * Copies the list into a new array of the same length by index, so the caller can clear and
   * refill the list for the next section without changing fields already handed to a section. An
   * empty list gives a zero-length array.
   */
  private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
    IDocumentFormatFieldBase[] result = new IDocumentFormatFieldBase[fields.size()];
    for (int i=0;i<result.length;i++) {
      result[i]=fields.get(i);
    }
    return result;
  }
  
  /**
   * Same index copy as fieldsAsTab, for sections; run once to turn the finished list into the
   * final sectionsTab array.
   */
  private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
    IDocumentFormatSection[] result = new IDocumentFormatSection[sections.size()];
    for (int i=0;i<result.length;i++) {
      result[i]=sections.get(i);
    }
    return result;
  }
  
  private TPrintFormatRW() {
    // Sections are appended here in the order they appear on the page, and sectionsAsTab keeps
    // that order.
    LinkedList<IDocumentFormatSection> sections=new LinkedList();
    // Scratch coordinates, reassigned before each field; a value left over from a previous field
    // is sometimes reused, so check the last assignment above a call before changing one.
    int top,left,width;
    // Fonts are created once and shared by many fields; all use the Arial family and differ only
    // in style and point size, from 7 to 14.
    Font fontS=new Font("Arial",Font.ITALIC,7);
    Font fontMS=new Font("Arial",Font.PLAIN,8);
    Font fontM=new Font("Arial",Font.PLAIN,9);
    Font fontBM=new Font("Arial",Font.BOLD,9);
    Font fontIM=new Font("Arial",Font.ITALIC,9);
    Font fontL=new Font("Arial",Font.PLAIN,10);
    Font fontBL=new Font("Arial",Font.BOLD,10);
    Font fontGlowny=new Font("Arial",Font.ITALIC,11);
    Font fontLLlub=new Font("Arial",Font.PLAIN,12);
    Font fontDuzyLlub=new Font("Arial",Font.ITALIC,12);
    Font fontNaglowek=new Font("Arial",Font.PLAIN,14);
    Font fontDuzy=new Font("Arial",Font.PLAIN,11);
    // One field list reused for every section: filled, copied with fieldsAsTab into a
    // createSection call, then cleared before the next section starts.
    LinkedList<IDocumentFormatFieldBase> fields=new LinkedList();
    // Shop name spans the full 1950 width on the first row.
    top=0; left=0; width=1950;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontM, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Second row at top 50 splits the width into address 0 to 1200, "Tel.:" label 1210 to 1270 and
    // phone 1280 to 1950, leaving a 10-unit gap between neighbours.
    left=0; width=1200; top=50;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=1210; width=60;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=1280; width=670;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPhone",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // Third row at top 100 follows the same pattern: label 0 to 60, value 70 to 520, label 530 to
    // 620, account value 630 to 1950.
    left=0; width=60; top=100;
    fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=70; width=450;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=530; width=90;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=630; width=1320;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccount",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // Horizontal rule at top 160 from x 0 to 0+1950, separating shop data from the document title.
    top=160; left=0; width=1950;
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left,top),new Point(left+width,top),1));

    // Title label is anchored right-top at x 940 and right-justified so its text ends where the
    // number begins; the number starts 10 units later at 950, runs 700 wide to 1650, and the copy
    // name fills 1660 to 1950.
    top=200; left=940; width=940;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Rozchód Wewnętrzny nr ",
            new Point(left, top),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
            fontNaglowek, width,
            IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    left=950; width=700;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontNaglowek, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=1660; width=290;
    fields.addLast(TDocumentFormatFactory.createCopyName(new Point(left, top),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontNaglowek, width,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    // Date and register-number row at top 290; label widths 430 and 250 are followed by values
    // starting 10 units after each label ends (440 and 1240).
    top=290; left=0; width=430;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:",
        new Point(left, top),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontLLlub, width, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=440; width=530;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontDuzyLlub, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=980; width=250;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:",
        new Point(left, top),
        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontLLlub, width, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    left=1240; width=710;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontDuzyLlub, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    // Closes the first general section with height 370, which leaves room below the last row
    // placed at top 290.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),370,
            IDocumentFormatSection.ESectionType.Basic));
    //****************************************************************
    //Drugi nagłówek (opis dodatkowy)
    fields.clear();
    // The description field uses width 1920, 30 units short of the 1950 page width used elsewhere.
    top=0; left=0; width=1920;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Description",
        new Point(left, top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontDuzy, width,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // Basic section of height 52 holding only the description line.
    sections.add(TDocumentFormatFactory.createSection("ds_AdditionalDescription", fieldsAsTab(fields),
                    52, IDocumentFormatSection.ESectionType.Basic));
    fields.clear();
    //****************************************************************
    //Nagłówek dla stron powyżej pierwszej
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
        new Point(1950, 0),IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
        fontIM, 450, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Section holding only the document number, right-top anchored at x 1950 with width 450 in
    // italic 9-point, typed NotFirstPageHeader; it shares the name ds_General with other general
    // sections and is told apart by its type.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                    70, IDocumentFormatSection.ESectionType.NotFirstPageHeader));
    //****************************************************************
    //Nagłówek pozycji
    fields.clear();
    // Horizontal padding per column: each field starts sepDIL/2 right of its left boundary and is
    // sepDIL narrower than the column. With 10, the PKWiU column 90 to 310 gets x 95 and width
    // 310-90-10 = 210.
    int sepDIL=10;
    // Left boundaries of the product table columns; entry 0 ends the Lp. column and right_scol_pos
    // closes the last column at the page edge. Header, line and footer sections all index this
    // array, so changing a value moves a whole column.
    int[] left_scol_pos=new int [] {90,310,870,950,1110,1300,1495,1560,1760};
    int right_scol_pos=1950;

    // Outer frame of the product table header, 1950 wide and 110 tall, inside a section of height
    // 120.
    fields.addLast(TDocumentFormatFactory.createBox(0, 0, 1950, 110, 1,IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop)); 
    
    // Vertical separators from y 0 to 110, one per column boundary, drawn inside the frame.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[0],0),new Point(left_scol_pos[0],110),1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[1],0),new Point(left_scol_pos[1],110),1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[2],0),new Point(left_scol_pos[2],110),1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[3],0),new Point(left_scol_pos[3],110),1));

    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[4],0),new Point(left_scol_pos[4],110),1));

    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[5],0),new Point(left_scol_pos[5],110),1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[6],0),new Point(left_scol_pos[6],110),1));
    
    // The separator at 1560 starts at y 60 instead of 0, splitting only the lower half so the
    // "Podatek" label above can span both tax columns.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[7],60),new Point(left_scol_pos[7],110),1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[8],0),new Point(left_scol_pos[8],110),1));
    
    top=40;
    // Single-line headings sit at top 40; two-line headings use top-20 and top+20 (20 and 60) to
    // stack their words inside the 110-tall frame.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.",
            new Point(sepDIL/2, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[0]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU",
            new Point(left_scol_pos[0]+sepDIL/2, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[1]-left_scol_pos[0]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    fields.addLast(TDocumentFormatFactory.createTextStatic("Towar",
            new Point(left_scol_pos[1]+sepDIL/2, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[2]-left_scol_pos[1]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    fields.addLast(TDocumentFormatFactory.createTextStatic("JM",
            new Point(left_scol_pos[2]+sepDIL/2, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[3]-left_scol_pos[2]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość",
            new Point(left_scol_pos[3]+sepDIL/2, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[4]-left_scol_pos[3]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    fields.addLast(TDocumentFormatFactory.createTextStatic("Cena",
            new Point(left_scol_pos[4]+sepDIL/2, top-20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[5]-left_scol_pos[4]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
            new Point(left_scol_pos[4]+sepDIL/2, top+20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[5]-left_scol_pos[4]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
            new Point(left_scol_pos[5]+sepDIL/2, top-20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[6]-left_scol_pos[5]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("netto",
            new Point(left_scol_pos[5]+sepDIL/2, top+20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[6]-left_scol_pos[5]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    // "Podatek" spans columns 6 through 8: x 1495+5 = 1500, width 1760-1495-10 = 255, at top-25 =
    // 15, above the half-height separator at 1560. The "%" and "kwota" labels below it each use
    // their own narrower column.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek",
            new Point(left_scol_pos[6]+sepDIL/2, top-25), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[8]-left_scol_pos[6]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("%",
            new Point(left_scol_pos[6]+sepDIL/2, top+20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[7]-left_scol_pos[6]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("kwota",
            new Point(left_scol_pos[7]+sepDIL/2, top+20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[8]-left_scol_pos[7]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
            new Point(left_scol_pos[8]+sepDIL/2, top-20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            right_scol_pos-left_scol_pos[8]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
            new Point(left_scol_pos[8]+sepDIL/2, top+20), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            right_scol_pos-left_scol_pos[8]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));


    // Table header section for ds_ProductTable; its line and footer sections below reuse the same
    // name and differ only in ESectionType.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                    120, IDocumentFormatSection.ESectionType.TableHeader));

    //****************************************************************
    //Linia pozycji
    fields.clear();
    top=0;
    // Each row field repeats the header's x and width for its column so values align under the
    // headings; numeric columns are right-justified and text columns left-justified.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp",
        new Point(sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[0]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu",
        new Point(left_scol_pos[0]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[1]-left_scol_pos[0]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName",
        new Point(left_scol_pos[1]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[2]-left_scol_pos[1]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName",
        new Point(left_scol_pos[2]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[3]-left_scol_pos[2]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity",
        new Point(left_scol_pos[3]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[4]-left_scol_pos[3]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt",
        new Point(left_scol_pos[4]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[5]-left_scol_pos[4]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet",
        new Point(left_scol_pos[5]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[6]-left_scol_pos[5]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate",
        new Point(left_scol_pos[6]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[7]-left_scol_pos[6]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat",
        new Point(left_scol_pos[7]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[8]-left_scol_pos[7]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt",
        new Point(left_scol_pos[8]+sepDIL/2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, right_scol_pos-left_scol_pos[8]-sepDIL,IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Each product row section is 42 high with every field at top 0.
    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                    42, IDocumentFormatSection.ESectionType.TableLine));
    //****************************************************************
    //Stopka tabeli pozycji
    fields.clear();
    // top is 100 here so top-95 places footer text at y 5, just under the rule at y 1.
    top=100;

    // Rule at y 1 across the full width closes the product rows above the totals.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0,1),new Point(1950,1),1));

    // "Razem:" spans the PKWiU-to-JM range: x 310+1 = 311, width 950-310-5 = 635, right-justified
    // so it ends next to the unit column. Footer fields use +1 and -5 instead of sepDIL.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
            new Point(left_scol_pos[1]+1, top-95), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontMS,
            left_scol_pos[3]-left_scol_pos[1]-5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Totals are placed only under the net value, tax amount and gross value columns; the price
    // and rate columns have no total.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet",
            new Point(left_scol_pos[5]+1, top-95), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontMS,
            left_scol_pos[6]-left_scol_pos[5]-5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat",
            new Point(left_scol_pos[7]+1, top-95), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontMS,
            left_scol_pos[8]-left_scol_pos[7]-5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt",
            new Point(left_scol_pos[8]+1, top-95), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontMS,
            right_scol_pos-left_scol_pos[8]-5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields),
                    100, IDocumentFormatSection.ESectionType.TableFooter));
    //****************************************************************
    //Nagłówek tabeli stawek
    fields.clear();
    top=120;
    // Reassigns the boundary array for the VAT table, so every use of left_scol_pos from here on
    // refers to the four VAT columns starting at 1080, not the product columns.
    left_scol_pos=new int [] {1080,1250,1490,1730};
    right_scol_pos=1950;


    // Frame from x 1080 to 1950 (width 1950-1080 = 870) and 105 tall, inside a section of height
    // 120.
    fields.addLast(TDocumentFormatFactory.createBox(left_scol_pos[0], 0, 1950-left_scol_pos[0], 105, 1,
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[1],0),new Point(left_scol_pos[1],105),1));
    // Separators at 1490 and 1730 start at y 60, under the spanning amounts heading, while the one
    // at 1250 runs the full height to split off the rate column.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[2],60),new Point(left_scol_pos[2],105),1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[3],60),new Point(left_scol_pos[3],105),1));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka",
            new Point(left_scol_pos[0]+5, top-100), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[1]-left_scol_pos[0]-10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("podatku",
            new Point(left_scol_pos[0]+5, top-60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[1]-left_scol_pos[0]-10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    // Spanning heading over the net, tax and gross columns: x 1250+5, width 1950-1250-10 = 690, at
    // top-110 = 10.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Kwoty w poszczególnych stawkach",
            new Point(left_scol_pos[1]+5, top-110), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            right_scol_pos-left_scol_pos[1]-10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("netto",
            new Point(left_scol_pos[1]+5, top-60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[2]-left_scol_pos[1]-10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("podatek",
            new Point(left_scol_pos[2]+5, top-60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[3]-left_scol_pos[2]-10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
            new Point(left_scol_pos[3]+5, top-60), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            right_scol_pos-left_scol_pos[3]-10, IDocumentFormatFieldText.EDocFormatTextJustify.Center));


    // VAT table header section, paired by name with the line and footer sections that follow.
    sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 120,IDocumentFormatSection.ESectionType.TableHeader));

    //****************************************************************
    //Linia tabeli stawek
    fields.clear();
    top=0;

    // VAT row fields use a 2-unit left offset and a width 5 less than the column, all
    // right-justified.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate",
        new Point(left_scol_pos[0]+2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[1]-left_scol_pos[0]-5,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet",
        new Point(left_scol_pos[1]+2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[2]-left_scol_pos[1]-5,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat",
        new Point(left_scol_pos[2]+2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[3]-left_scol_pos[2]-5,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt",
        new Point(left_scol_pos[3]+2,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, right_scol_pos-left_scol_pos[3]-5,IDocumentFormatFieldText.EDocFormatTextJustify.Right));


    sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields),
                    42, IDocumentFormatSection.ESectionType.TableLine));
    //****************************************************************
    //Stopka tabeli stawek
    fields.clear();
    top=100;

    // Rule at y 1 from 1080 to 1950 covers only the VAT table width.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[0],1),new Point(1950,1),1));

    // "Razem:" sits in the rate column at top-95 = 5, followed by the three column totals at the
    // same offsets as the rows above.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
            new Point(left_scol_pos[0]+2, top-95), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[1]-left_scol_pos[0]-4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));


    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet",
            new Point(left_scol_pos[1]+2, top-95), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[2]-left_scol_pos[1]-5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat",
            new Point(left_scol_pos[2]+2, top-95), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[3]-left_scol_pos[2]-5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt",
            new Point(left_scol_pos[3]+2, top-95), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            right_scol_pos-left_scol_pos[3]-5, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Footer section of height 100 closing the VAT table.
    sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields),
                    100, IDocumentFormatSection.ESectionType.TableFooter));
    //****************************************************************
    //Nagłówek tabeli opakowań
    fields.clear();
    top=160;
    sepDIL=10;
    // Boundaries for the package table: entry 0 is the left edge and entry 7 (1450) the right
    // edge, so this table ends at 1450 instead of 1950.
    left_scol_pos=new int [] {0,90,650,810,970,1130,1290,1450};

    // The table title occupies y 0 to 50 above the frame, which is why the frame and separators
    // start at y 50.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Rozliczenie opakowań zwrotnych",
            new Point(0, top-160), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontIM,
            950, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // Frame from x 0 to 1450 and y 50 to 160, inside a section of height 180.
    fields.addLast(TDocumentFormatFactory.createBox(0, 50, left_scol_pos[7], 110, 1,IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[1],50),new Point(left_scol_pos[1],160),1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[2],50),new Point(left_scol_pos[2],160),1));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[3],50),new Point(left_scol_pos[3],160),1));

    // Separators at 970 and 1290 start at y 110, splitting only the lower half of the sale and
    // return groups into quantity and value.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[4],110),new Point(left_scol_pos[4],160),1));

    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[5],50),new Point(left_scol_pos[5],160),1));

    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[6],110),new Point(left_scol_pos[6],160),1));
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.",
            new Point(left_scol_pos[0]+5, top-70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[1]-left_scol_pos[0]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwa",
            new Point(left_scol_pos[1]+5, top-70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[2]-left_scol_pos[1]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Cena",
            new Point(left_scol_pos[2]+5, top-70), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[3]-left_scol_pos[2]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    // "Sprzedaż" spans columns 3 to 5 (x 815, width 1130-810-10 = 310) at top-100 = 60, above the
    // half separator at 970; "Zwroty" does the same over 1130 to 1450.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Sprzedaż",
            new Point(left_scol_pos[3]+5, top-100), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[5]-left_scol_pos[3]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("ilość",
            new Point(left_scol_pos[3]+5, top-50), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[4]-left_scol_pos[3]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("wartość",
            new Point(left_scol_pos[4]+5, top-50), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[5]-left_scol_pos[4]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("Zwroty",
            new Point(left_scol_pos[5]+5, top-100), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[7]-left_scol_pos[5]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("ilość",
            new Point(left_scol_pos[5]+5, top-50), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[6]-left_scol_pos[5]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createTextStatic("wartość",
            new Point(left_scol_pos[6]+5, top-50), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[7]-left_scol_pos[6]-sepDIL, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

    sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields),
                    180, IDocumentFormatSection.ESectionType.TableHeader));
    //****************************************************************
    //Linia tabeli opakowań
    fields.clear();
    top=0;
    // Row padding shrinks to 2: fields start 2 units right of the boundary and are 4 narrower,
    // e.g. name column 90 to 650 gives x 92, width 556.
    sepDIL=2;

    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageLp",
        new Point(left_scol_pos[0]+sepDIL*1,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[1]-left_scol_pos[0]-sepDIL*2,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageName",
        new Point(left_scol_pos[1]+sepDIL*1,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[2]-left_scol_pos[1]-sepDIL*2,IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackagePrice",
        new Point(left_scol_pos[2]+sepDIL*1,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[3]-left_scol_pos[2]-sepDIL*2,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutQuantity",
        new Point(left_scol_pos[3]+sepDIL*1,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[4]-left_scol_pos[3]-sepDIL*2,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutAmount",
        new Point(left_scol_pos[4]+sepDIL*1,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[5]-left_scol_pos[4]-sepDIL*2,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInQuantity",
        new Point(left_scol_pos[5]+sepDIL*1,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[6]-left_scol_pos[5]-sepDIL*2,IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInAmount",
        new Point(left_scol_pos[6]+sepDIL*1,top),IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
        fontMS, left_scol_pos[7]-left_scol_pos[6]-sepDIL*2,IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Package row section, 42 high like the other table rows.
    sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields),
                    42, IDocumentFormatSection.ESectionType.TableLine));
    //****************************************************************
    //Stopka tabeli opakowań
    fields.clear();

    // top is still 0 from the row section above and is not reset, so the footer text below lands
    // at y 5 and y 55; resetting top here would move all of it.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0,0),new Point(left_scol_pos[7],0),1));

    // "Razem:" sits in the sale quantity column, with sale and return value totals in columns 4
    // and 6.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
    	    new Point(left_scol_pos[3]+2, top+5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[4]-left_scol_pos[3]-4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountOutSum",
    	    new Point(left_scol_pos[4]+2, top+5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[5]-left_scol_pos[4]-4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountInSum",
    	    new Point(left_scol_pos[6]+2, top+5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[7]-left_scol_pos[6]-4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    // Rule at y 50 from 970 to 1450 separates the totals from the balance row below it.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left_scol_pos[4],50),new Point(left_scol_pos[7],50),1));

    // Balance label spans the price and sale quantity columns (x 652, width 970-650-4 = 316), with
    // the balance value in bold in the sale value column.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Bilans opakowań:",
    	    new Point(left_scol_pos[2]+2, top+55), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontM,
            left_scol_pos[4]-left_scol_pos[2]-4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance",
    	    new Point(left_scol_pos[4]+2, top+55), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBM,
            left_scol_pos[5]-left_scol_pos[4]-4, IDocumentFormatFieldText.EDocFormatTextJustify.Right));


    // Footer section of height 135, tall enough for the balance row at y 55.
    sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields),
                    135, IDocumentFormatSection.ESectionType.TableFooter));
    //****************************************************************
    //Dodatkowe pozycje
    fields.clear();
    top=0;
    left=10;
    // Discount row: title at x 10 (width 350), right-justified value from 350 to 1000, currency
    // value from 1010 to 1110.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontLLlub,
            350, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountValue",
            new Point(left+340, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontLLlub,
            650, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DiscountCurrenct",
            new Point(left+1000, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontLLlub,
            100, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    //Linia poziioma
    top=60;
    left=0;
    // Full-width rule at y 60 between the discount row and the signature block.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(left,top),new Point(1950,top),1));
    left=00;
    top=90;
    // Left signature column, x 0 to 970: bold label at 90, name at 150, dotted line at 190 and a
    // two-line caption at 210 and 265, all centred.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBL,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=0;
    top=150;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontGlowny,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=0;
    top=190;
    fields.addLast(TDocumentFormatFactory.createTextStatic("................................",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontL,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=00;
    top=210;
    fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontL,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=0;
    top=265;
    fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontL,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    // Right signature column mirrors the left one at x 980 with the same width 970 and the same
    // vertical positions, ending at the 1950 edge.
    left=980;
    top=90;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontBL,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=980;
    top=150;
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontGlowny,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=980;
    top=190;
    fields.addLast(TDocumentFormatFactory.createTextStatic("................................",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontL,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=980;
    top=210;
    fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontL,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=980;
    top=265;
    fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru dokumentu)",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, fontL,
            970, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    // Basic section of height 280 holding the discount row and both signature columns.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                    280, IDocumentFormatSection.ESectionType.Basic));



    //****************************************************************
    //Stopka
    fields.clear();
    left=950;
    top=60;
    // Page footer row: the " / " separator occupies x 950 to 990, with the page number and page
    // count on either side at the same top 60 and bottom anchors.
    fields.addLast(TDocumentFormatFactory.createTextStatic(" / ",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fontL,
            40, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    left=950;
    top=60;
    // Page number uses x 950 with the right-bottom anchor and right justification, so it is placed
    // against the separator's left edge.
    fields.addLast(TDocumentFormatFactory.createPageNo(new Point(left, top),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom, fontL,
            200, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    left=990;
    top=60;
    // Page count starts at 990 = 950 + the separator's width 40, left-justified so it follows the
    // separator.
    fields.addLast(TDocumentFormatFactory.createPageCount(new Point(left, top),
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fontL,
            200, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

    left=100;
    top=60;
    // Static small italic line at x 100, width 630, on the same bottom-anchored row as the page
    // counter.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk dokumentu z programu PC-POS 7",
            new Point(left, top), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom, fontS,
            630, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // PageFooter section of height 60, matching the top 60 used by its bottom-anchored fields.
    sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields),
                    60, IDocumentFormatSection.ESectionType.PageFooter));
    //****************************************************************
    fields.clear();

    // Assigns the final field once; all sections added above, in that order, become the array
    // returned by getSections.
    sectionsTab=sectionsAsTab(sections);

  }
  
  /**
   * Builds the layout on the first call and returns the same instance on every later call.
   */
  public static TPrintFormatRW getInstance() {
    if (instance==null){
      instance = new TPrintFormatRW();
    }
    return instance;
  }

  @Override
  public String[] getCopiesNames() {
    // Returns the two names from the copies array.
    return copies;
  }

  @Override
  public IDocumentFormatSection[] getSections() {
      // Returns the array built in the constructor; the same array on every call.
      return sectionsTab;
  }

  @Override
  public int getWidth() {
    // Matches the 1950 right edge used by full-width fields and rules in the constructor.
    return 1950;
  }

  @Override
  public boolean getFitToPageWidth() {
    // Constant true for this layout.
    return true;
  }

  @Override
  public int getFormatVersion() {
    // Constant format version 1.
    return 1;
  }
}
