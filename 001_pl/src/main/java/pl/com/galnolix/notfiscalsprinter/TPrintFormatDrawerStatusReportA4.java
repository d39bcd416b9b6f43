/*
 * Builds a fixed A4 page layout for a cash drawer status report and hands it out through the
 * IDocumentFormat interface. getInstance creates one object on first use. Its constructor picks
 * the Polish or English builder by language code. That builder assembles static labels, dynamic
 * fields named by uf_ keys, and lines into an ordered list of sections, which becomes the array
 * that getSections returns. Both builders follow one scheme: a header block, a bordered two-column
 * turnover table, native and foreign currency blocks, a statistics table and a footer. createRow
 * adds one bordered table row, and the two conversion helpers turn the working lists into arrays.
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
 * Every IDocumentFormat answer except getSections is a constant: width 1950, fit-to-page on,
 * format version 1 and a one-element copy-name array. getSections returns the section array built
 * once in the constructor.
 */
public class TPrintFormatDrawerStatusReportA4 implements IDocumentFormat {

   /**
    * The only copy name reported by getCopiesNames. It is static, so every instance and both
    * languages report this same single name.
    */
   private static final String[] copies = { "ORYGINA\u0141" };
   /**
    * Sections in print order, assigned exactly once in the constructor. getSections hands out this
    * very array object on every call.
    */
   private final IDocumentFormatSection[] sectionsTab;
   /**
    * Cached object, set by the first getInstance call and never replaced afterwards. The language
    * code passed on that first call therefore fixes the layout for the rest of the run.
    */
   private static TPrintFormatDrawerStatusReportA4 instance = null;

   /**
    * Selects the layout by language code. "pl" and "en" match regardless of case, so "EN" or "Pl"
    * also work. Any other code falls back to the Polish layout. A null code throws
    * NullPointerException at the first equalsIgnoreCase call, before any section is built. Each
    * branch builds a fresh LinkedList and converts it into the final array.
    */
   private TPrintFormatDrawerStatusReportA4( String aLangCode ) {
      if( aLangCode.equalsIgnoreCase( "pl" ) ) {
         sectionsTab = sectionsAsTab( versionPl() );
      } else if( aLangCode.equalsIgnoreCase( "en" ) ) {
         sectionsTab = sectionsAsTab( versionEn() );
      } else {
         sectionsTab = sectionsAsTab( versionPl() );
      }
   }

   /**
    * Returns the Polish sections in this order: header, turnover table, native currency header,
    * native currency item row, foreign currency block, statistics table, footer. One fields list
    * is reused throughout. Each section takes an array snapshot through fieldsAsTab, then the list
    * is cleared, so the next section starts empty. rowY restarts at 0 or 70 for every block after
    * the turnover table. The height passed to each createSection call is the rowY value reached at
    * its end.
    */
   private LinkedList<IDocumentFormatSection> versionPl() {
      LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
      LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

      // Four fonts are used: 8-point plain and bold for the table cells and headings, 10-point for
      // the header and footer lines, and 14-point for the title. They are created anew on each
      // call, so each built layout gets its own Font objects.
      Font fontMini = new Font( "Arial", Font.PLAIN, 8 );
      Font fontMiniBold = new Font( "Arial", Font.BOLD, 8 );

      Font font = new Font( "Arial", Font.PLAIN, 10 );
      Font fontBig = new Font( "Arial", Font.PLAIN, 14 );

      // The title sits at (1, 1) and is centered within width 1950, the same width that getWidth
      // reports. So it centers over the whole format.
      fields.addLast( TDocumentFormatFactory.createTextStatic( "RAPORT STANU KASY",
              new Point( 1, 1 ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              fontBig,
              1950,
              IDocumentFormatFieldText.EDocFormatTextJustify.Center ) );

      // *** NAGŁÓWEK ***
      final int[] items = { 200, 530, 1950 };
      // Vertical step between header lines. Together with items = {200, 530, 1950}, each label
      // starts at x 200 with width 330 (530 - 200), and each value starts at x 530 with width 1420
      // (1950 - 530).
      final int sh = 60;
      // sy is advanced by sh once before the first pair is added. So the five label/value pairs
      // land at y 160, 220, 280, 340 and 400, and the title keeps the space above.
      int sy = 100;
      sy += sh;
      //Nazwisko
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Nazwisko: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      // Dynamic fields receive a uf_ key instead of printed text. The English builder uses exactly
      // the same keys, so both layouts need the same set of values from whatever fills them.
      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_NazwiskoKasjera",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      //Numer kasjera
      sy += sh;
      // Every header pair follows the same pattern: a static label in the left slot and a dynamic
      // value in the right slot, both at the current sy. sy must be raised before each pair, or
      // the pair would print over the previous one.
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Nr kasjera: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_NumerKasjera",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      //Numer kasy
      sy += sh;
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Nr kasy: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_NumerKasy",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      //Data
      sy += sh;
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Data: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      // uf_DataRaportuKrotka appears here. The footer uses a separate key, uf_DataRaportuDluga, so
      // both keys must be supplied for the page to be complete.
      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_DataRaportuKrotka",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      //Data rozpoczęcia zmiany
      sy += sh;
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Początek zmiany: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      // Last header pair, at y 400. Its sy value is reused just below to compute the section
      // height.
      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_DataPoczatkuZmiany",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      // The header section height is sy + 50. With the last pair at y 400, that gives 450, leaving
      // 50 units under the top of the last line for its 10-point text.
      sections.add( TDocumentFormatFactory.createSection( "ds_DrawerStatusHeader",
              fieldsAsTab( fields ),
              sy + 50,
              IDocumentFormatSection.ESectionType.Basic ) );
      // Clearing the list does not touch the header's fields, because fieldsAsTab has already
      // copied them into a new array. Without this clear, every header field would be repeated in
      // the turnover section.
      fields.clear();

      // *** TREŚĆ ***
      final int[] columns = { 400, 1175, 1550 };
      // columns = {400, 1175, 1550} sets the left border at x 400, the divider at x 1175 and the
      // right border at x 1550. Title cells are therefore 775 wide and value cells 375 wide.
      // createRow keeps its own copy of these three numbers, and so does versionEn. A change made
      // here reaches neither of them.
      final int lineWeight = 2;
      // The heading row of the table starts 70 units below the top of its section. The section
      // height computed later includes this blank margin.
      final int topColumnsY = 70;
      // Height of every table row. Row text sits 5 units below the row top, and the bottom line is
      // drawn at row top plus 40.
      final int sliceY = 40;

      // rowY is the running top of the current row. Each block adds sliceY after drawing, so the
      // next row starts exactly on the bottom line of the previous one.
      int rowY = topColumnsY;

      //Linie wokół tytułów kolumn
      {
         //Tytuły kolumn
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Waluta i forma płatności",
                 new Point( columns[ 0 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMiniBold,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Center ) );

         // Both column headings are centered across their full cell width (775 and 375) and sit 5
         // units below the heading row's top line, at y 75.
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Kwota",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMiniBold,
                 columns[ 2 ] - columns[ 1 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Center ) );

         //Linia górna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY ),
                 lineWeight ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         // This heading row is the only row in the table that draws a top line. Every later row
         // draws only its sides and bottom, and relies on the row above to close its top edge.
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // After the heading row, rowY is 110 (70 + 40), which is the top of the first turnover
         // row.
         rowY += sliceY;
      }

      //Kwoty obrotów
      {
         // createRow adds a full bordered row at rowY but neither returns nor changes rowY. The
         // caller must therefore add sliceY after every call; skipping that would draw the next
         // row on top of this one. The seven turnover rows start at y 110, 150, 190, 230, 270, 310
         // and 350.
         createRow( "Utarg", "uf_Utarg", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

          createRow( "Przychód", "uf_Przychod", fields, fontMini, rowY, sliceY );
         rowY += sliceY;
         
         createRow( "Rozchód", "uf_Rozchod", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wpłaty", "uf_Wplaty", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wypłaty", "uf_Wyplaty", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wpłaty za rachunki", "uf_WplatyZaRachunki", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         // Last turnover row, from y 350 to 390. Its bottom line becomes the top edge of the
         // separator row that follows.
         createRow( "Utarg bez zwrotów", "uf_Utarg_bez_zwrotow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         //Separator
         fields.addLast( TDocumentFormatFactory.createTextStatic( "--------------------------------------------------",
                 new Point( columns[ 0 ] + 3, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         //Linia pionowa
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         // The separator row is built by hand rather than with createRow. It has a dash string in
         // the title cell and no value field. Apart from that, its three vertical strokes and
         // bottom line match a createRow row, so the table borders stay continuous.
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Dolna linia
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY ends at 430 (70 blank, 40 heading, 280 for seven rows, 40 separator). That value
         // becomes the turnover section height.
         rowY += sliceY;
      }

      // The turnover section is a Basic section with height 430. Its first 70 units are blank
      // because the heading row starts at topColumnsY.
      sections.add( TDocumentFormatFactory.createSection(
              "ds_DrawerStatusContentNormal",
              fieldsAsTab( fields ),
              rowY,
              IDocumentFormatSection.ESectionType.Basic ) );
      fields.clear();

      // *** STAN KASY: WALUTA 1 ***
      {
         // Each following block restarts rowY at 0. Its coordinates and its height therefore count
         // from the block's own top, rather than continuing from 430.
         rowY = 0;

         // The label starts at x 403, three units inside the left border. This matches the
         // columnSpace inset that createRow uses for its titles.
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Stan kasy: ",
                 new Point( columns[ 0 ] + 3, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The currency name starts 150 units to the right of the label, at x 553, so it follows
         // the label on the same line. Its width is the full title-cell width of 775.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaRodzimaNazwa",
                 new Point( columns[ 0 ] + 3 + 150, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The total is right-justified in a cell of width 372 (1550 - 1175 - 3). Its text
         // therefore ends 3 units short of the right border at x 1550.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaRodzimaSuma",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         // Like the table rows, this block draws no top line of its own, only three vertical
         // strokes and a bottom line at y 40.
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         // rowY becomes 40, which is the height of this one-row section.
         rowY += sliceY;

         // A Basic section holding only the native-currency total. The payment-method row that
         // follows is kept in a separate section of TableLine type.
         sections.add( TDocumentFormatFactory.createSection(
                 "ds_DrawerStatusContentCurrencyNativeHeader",
                 fieldsAsTab( fields ),
                 rowY,
                 IDocumentFormatSection.ESectionType.Basic ) );
         fields.clear();
      }

      // *** STAN KASY: WALUTA 1: ŚRODEK PŁATNICZY ***
      {
         // rowY restarts at 0, so the item section again measures one 40-unit row from its own
         // top.
         rowY = 0;

         // The payment-method name is indented 50 units beyond the usual label inset, at x 453.
         // This sets it in under the currency total line above.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaRodzimaSrodekPlatniczyNazwa",
                 new Point( columns[ 0 ] + 3 + 50, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The value cell matches the other value cells exactly: x 1175, width 372,
         // right-justified.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaRodzimaSrodekPlatniczyWartosc",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         rowY += sliceY;

         // This is the only native-currency section of TableLine type. Its fields are one row of
         // two dynamic keys plus borders, with no static text.
         sections.add( TDocumentFormatFactory.createSection(
                 "ds_DrawerStatusContentCurrencyNativeItems",
                 fieldsAsTab( fields ),
                 rowY,
                 IDocumentFormatSection.ESectionType.TableLine ) );
         fields.clear();
      }

      // *** STAN KASY: WALUTA 2 ***
      {
         // The foreign-currency block holds two rows in one section: a total line laid out like
         // the native header, then an indented cash line. The whole section is 80 units high.
         rowY = 0;

         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Stan kasy: ",
                 new Point( columns[ 0 ] + 3, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaObcaNazwa",
                 new Point( columns[ 0 ] + 3 + 150, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaObcaSuma",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY moves to 40 before the cash row is built. The cash row's fields read rowY, so this
         // step must come before them, or they would print over the total line.
         rowY += sliceY;

         //Gotówka
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Gotówka: ",
                 new Point( columns[ 0 ] + 3 + 50, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );
         // The cash amount uses the same right-justified value cell, 372 wide starting at x 1175,
         // as every other amount.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaObcaGotowka",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY is 80 here, covering the total row and the cash row. This value becomes the
         // section height.
         rowY += sliceY;

         // Also a TableLine section, although its fields form two fixed rows: a total row and a
         // cash row.
         sections.add( TDocumentFormatFactory.createSection(
                 "ds_DrawerStatusContentCurrencyForeign",
                 fieldsAsTab( fields ),
                 rowY,
                 IDocumentFormatSection.ESectionType.TableLine ) );
         fields.clear();
      }

      // *** STATYSTYKI ***
      {
         // The statistics table starts at 0 with a separator row. It has no heading row, and its
         // first row draws no top line.
         rowY = 0;
         //Separator
         fields.addLast( TDocumentFormatFactory.createTextStatic( "--------------------------------------------------",
                 new Point( columns[ 0 ] + 3, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         //Linia pionowa
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         // Same hand-built separator as at the end of the turnover table: a dash string, three
         // vertical strokes and a bottom line. No value field is added.
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Dolna linia
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // After the separator row, rowY is 40. Nine createRow rows follow, running to y 400.
         rowY += sliceY;

         // Each statistics row reuses createRow with the 8-point font. The caller advances rowY by
         // 40 after each call, exactly as in the turnover table.
         createRow( "Ilość wpłat za rachunki", "uf_IloscWplatZaRachunki", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wartość wpłat za rachunki", "uf_WartoscWplatZaRachunki", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Ilość sprzedanych PrePaid", "uf_IloscSprzedanychPrepaid", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wartość sprzedanych PrePaid", "uf_WartoscSprzedanychPrepaid", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Ilość anulowanych paragonów", "uf_IloscAnulowanychParagonow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wartość anulowanych paragonów", "uf_WartoscAnulowanychParagonow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wartość zwróconych opakowań", "uf_WartoscZwroconychOpakowan", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wartość sprzedanych opakowań", "uf_WartoscSprzedanychOpakowan", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         // The discount total row. The two rows after it break this total down and are built by
         // hand, because createRow always places its title at the normal 3-unit inset and cannot
         // indent it.
         createRow( "Wartość rabatów. W tym ", "uf_WartoscRabatow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         // The label is indented 50 extra units, to x 453. This is the only difference from a
         // createRow row; the value cell, line weight and borders all match.
         fields.addLast( TDocumentFormatFactory.createTextStatic( "Rabaty procentowe",
                 new Point( columns[ 0 ] + 3 + 50, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_RabatyProcentowe",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe i dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         // The divider stroke at x 1175 keeps this hand-built row aligned with the createRow rows
         // above and below it.
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY is 440 after the percentage discount row, which ran from 400 to 440.
         rowY += sliceY;

         fields.addLast( TDocumentFormatFactory.createTextStatic( "Rabaty kwotowe",
                 new Point( columns[ 0 ] + 3 + 50, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // Amount-discount value: the same right-justified 372-wide cell as the percentage row
         // above.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_RabatyKwotowe",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe i dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         // rowY is 480 after the amount-discount row. The remaining rows return to createRow.
         rowY += sliceY;

         createRow( "Ilość stornowanych pozycji", "uf_IloscStornowanychPozycji", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Wartość stornowanych pozycji", "uf_WartoscStornowanychPozycji", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Ilość paragonów", "uf_IloscParagonow", fields, fontMini, rowY, sliceY );
         // rowY ends at 600: 40 for the separator, 360 for nine rows, 80 for the two discount rows
         // and 120 for the last three rows.
         rowY += sliceY;

         // The statistics section is Basic with height 600. Its section name is the same string
         // passed for the turnover section earlier.
         sections.add( TDocumentFormatFactory.createSection( "ds_DrawerStatusContentNormal",
                 fieldsAsTab( fields ),
                 rowY,
                 IDocumentFormatSection.ESectionType.Basic ) );
         // After this clear, the list holds only the footer fields that are added next.
         fields.clear();
      }

      // *** STOPKA ***
      {
         // The footer puts four 10-point fields on one line at y 70. Labels are 330 wide and
         // values are 1420 wide, reusing the header's items widths.
         rowY = 70;
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Data wykonania:",
                 new Point( items[ 0 ], rowY ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 font,
                 items[ 1 ] - items[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // x is items[0] + 275, which is 475, not the header's value column at 530. The date
         // therefore starts 275 units after the label start. Its width of 1420 is items[2] -
         // items[1].
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_DataRaportuDluga",
                 new Point( items[ 0 ] + 275, rowY ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 font,
                 items[ 2 ] - items[ 1 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The second label starts at x 860 (200 + 660), on the same line as the date value.
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "PC-POS7 w wersji: ",
                 new Point( items[ 0 ] + 660, rowY ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 font,
                 items[ 1 ] - items[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The version value starts at x 1170 (200 + 970). Its width of 1420 runs past the page
         // width of 1950 defined by getWidth.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WersjaProgramu",
                 new Point( items[ 0 ] + 970, rowY ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 font,
                 items[ 2 ] - items[ 1 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The footer height is rowY + 10, which is 80, leaving 10 units under the top of the
         // footer line.
         sections.add( TDocumentFormatFactory.createSection( "ds_DrawerStatusFooter",
                 fieldsAsTab( fields ),
                 rowY + 10,
                 IDocumentFormatSection.ESectionType.Basic ) );
         fields.clear();
      }
      // The list is returned as built. The constructor turns it into the sectionsTab array.
      return sections;
   }

   /**
    * English counterpart of versionPl, using the same coordinates, uf_ keys, section names, types
    * and heights. Only the static label text differs. No numbers are shared between the two
    * methods, so a layout change in one does not reach the other.
    */
   private LinkedList<IDocumentFormatSection> versionEn() {
      LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
      LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

      // Same four fonts as the Polish builder. Changing a size here alters only the English page.
      Font fontMini = new Font( "Arial", Font.PLAIN, 8 );
      Font fontMiniBold = new Font( "Arial", Font.BOLD, 8 );

      Font font = new Font( "Arial", Font.PLAIN, 10 );
      Font fontBig = new Font( "Arial", Font.PLAIN, 14 );

      // The title is centered across width 1950 at (1, 1), matching getWidth, as in the Polish
      // layout.
      fields.addLast( TDocumentFormatFactory.createTextStatic( "FUND STATUS REPORT",
              new Point( 1, 1 ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              fontBig,
              1950,
              IDocumentFormatFieldText.EDocFormatTextJustify.Center ) );

      // *** NAGŁÓWEK ***
      final int[] items = { 200, 530, 1950 };
      // Same header grid as in Polish: a 60-unit step, labels at x 200 that are 330 wide, and
      // values at x 530 that are 1420 wide.
      final int sh = 60;
      int sy = 100;
      // The first pair lands at y 160, and the last one, the shift start, at y 400.
      sy += sh;
      //Nazwisko
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Name: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_NazwiskoKasjera",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      //Numer kasjera
      sy += sh;
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Cashier No.: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_NumerKasjera",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      //Numer kasy
      sy += sh;
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Cash register No.: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_NumerKasy",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      //Data
      sy += sh;
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Date: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_DataRaportuKrotka",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      //Data rozpoczęcia zmiany
      sy += sh;
      // This label is longer than the Polish one but still gets the same 330-unit width, from x
      // 200 to 530.
      fields.addLast( TDocumentFormatFactory.createTextStatic(
              "Start of cashier shift: ",
              new Point( items[ 0 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 1 ] - items[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      fields.addLast( TDocumentFormatFactory.createTextDynamic( "uf_DataPoczatkuZmiany",
              new Point( items[ 1 ], sy ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              font,
              items[ 2 ] - items[ 1 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

      // Header height is 400 + 50 = 450, the same as in Polish, so both languages produce an
      // equally tall header section.
      sections.add( TDocumentFormatFactory.createSection( "ds_DrawerStatusHeader",
              fieldsAsTab( fields ),
              sy + 50,
              IDocumentFormatSection.ESectionType.Basic ) );
      // The fields are copied by fieldsAsTab before this clear, so the header section keeps them.
      fields.clear();

      // *** TREŚĆ ***
      final int[] columns = { 400, 1175, 1550 };
      // Line weight, heading offset and row height all match versionPl: 2, 70 and 40.
      final int lineWeight = 2;
      final int topColumnsY = 70;
      final int sliceY = 40;

      // rowY starts at 70 and reaches 110 after the heading row.
      int rowY = topColumnsY;

      //Linie wokół tytułów kolumn
      {
         //Tytuły kolumn
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Currency and payment method",
                 new Point( columns[ 0 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMiniBold,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Center ) );

         // The Amount heading is centered over the 375-wide value cell, from x 1175 to 1550.
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Amount",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMiniBold,
                 columns[ 2 ] - columns[ 1 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Center ) );

         //Linia górna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY ),
                 lineWeight ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY is 110 here, the top of the first turnover row.
         rowY += sliceY;
      }

      //Kwoty obrotów
      {
         // The seven createRow calls below run from y 110 to y 390. Each is followed by a sliceY
         // step, as in the Polish version.
         createRow( "Take", "uf_Utarg", fields, fontMini, rowY, sliceY );
         rowY += sliceY;
         
         createRow( "Income", "uf_Przychod", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Disbursement", "uf_Rozchod", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Payments", "uf_Wplaty", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Payouts", "uf_Wyplaty", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Payments for bills", "uf_WplatyZaRachunki", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Utarg bez zwrotów", "uf_Utarg_bez_zwrotow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         //Separator
         fields.addLast( TDocumentFormatFactory.createTextStatic( "--------------------------------------------------",
                 new Point( columns[ 0 ] + 3, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         //Linia pionowa
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Dolna linia
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY is 430 after the separator row, giving the same turnover section height as in
         // Polish.
         rowY += sliceY;
      }

      // The section name and Basic type are identical to the Polish turnover section.
      sections.add( TDocumentFormatFactory.createSection(
              "ds_DrawerStatusContentNormal",
              fieldsAsTab( fields ),
              rowY,
              IDocumentFormatSection.ESectionType.Basic ) );
      fields.clear();

      // *** STAN KASY: WALUTA 1 ***
      {
         // Native-currency header block, one 40-unit row measured from its own top.
         rowY = 0;

         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Total cash: ",
                 new Point( columns[ 0 ] + 3, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The currency name is placed at x 553, 150 units right of the label, as in the Polish
         // layout.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaRodzimaNazwa",
                 new Point( columns[ 0 ] + 3 + 150, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The total is right-justified so that it ends at x 1547, 3 units inside the right
         // border.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaRodzimaSuma",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         rowY += sliceY;

         // Basic section of height 40. It holds only the native total, as in the Polish list.
         sections.add( TDocumentFormatFactory.createSection(
                 "ds_DrawerStatusContentCurrencyNativeHeader",
                 fieldsAsTab( fields ),
                 rowY,
                 IDocumentFormatSection.ESectionType.Basic ) );
         fields.clear();
      }

      // *** STAN KASY: WALUTA 1: ŚRODEK PŁATNICZY ***
      {
         // Payment-method row, a TableLine section that again starts at rowY 0.
         rowY = 0;

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaRodzimaSrodekPlatniczyNazwa",
                 new Point( columns[ 0 ] + 3 + 50, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaRodzimaSrodekPlatniczyWartosc",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         rowY += sliceY;

         // Same name, type and height of 40 as the Polish native item section.
         sections.add( TDocumentFormatFactory.createSection(
                 "ds_DrawerStatusContentCurrencyNativeItems",
                 fieldsAsTab( fields ),
                 rowY,
                 IDocumentFormatSection.ESectionType.TableLine ) );
         fields.clear();
      }

      // *** STAN KASY: WALUTA 2 ***
      {
         // Foreign-currency block: a total row at 0 and a cash row at 40, with a combined height
         // of 80.
         rowY = 0;

         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Total cash: ",
                 new Point( columns[ 0 ] + 3, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaObcaNazwa",
                 new Point( columns[ 0 ] + 3 + 150, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaObcaSuma",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY must reach 40 before the cash fields are added, so that they fall into the second
         // row.
         rowY += sliceY;

         //Gotówka
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Cash: ",
                 new Point( columns[ 0 ] + 3 + 50, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WalutaObcaGotowka",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Linia dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         rowY += sliceY;

         // TableLine section of height 80, matching the Polish foreign-currency section.
         sections.add( TDocumentFormatFactory.createSection(
                 "ds_DrawerStatusContentCurrencyForeign",
                 fieldsAsTab( fields ),
                 rowY,
                 IDocumentFormatSection.ESectionType.TableLine ) );
         fields.clear();
      }

      // *** STATYSTYKI ***
      {
         // The statistics block starts with the separator row at rowY 0 and has no heading row.
         rowY = 0;
         //Separator
         fields.addLast( TDocumentFormatFactory.createTextStatic( "--------------------------------------------------",
                 new Point( columns[ 0 ] + 3, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         //Linia pionowa
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         //Dolna linia
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY is 40 after the separator. The nine createRow rows below end at 400.
         rowY += sliceY;

         createRow( "Quantity of payments for bills", "uf_IloscWplatZaRachunki", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Value of payment for bills", "uf_WartoscWplatZaRachunki", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Quantity of sold PrePaids", "uf_IloscSprzedanychPrepaid", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Value of sold PrePaids", "uf_WartoscSprzedanychPrepaid", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Number of canceled receipts", "uf_IloscAnulowanychParagonow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Value of canceled receipts", "uf_WartoscAnulowanychParagonow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Value of returned packages", "uf_WartoscZwroconychOpakowan", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Value of sold packages", "uf_WartoscSprzedanychOpakowan", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         // Discount total row. The two hand-built rows after it carry the 50-unit label indent
         // that createRow cannot produce.
         createRow( "Value of discounts, therein ", "uf_WartoscRabatow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         // The label sits at x 453, indented 50 units. Everything else about the row matches a
         // createRow row.
         fields.addLast( TDocumentFormatFactory.createTextStatic( "Percent discounts",
                 new Point( columns[ 0 ] + 3 + 50, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_RabatyProcentowe",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe i dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );
         // rowY is 440 after the percentage row, which is the top of the amount-discount row.
         rowY += sliceY;

         fields.addLast( TDocumentFormatFactory.createTextStatic( "Amount discounts",
                 new Point( columns[ 0 ] + 3 + 50, rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 1 ] - columns[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_RabatyKwotowe",
                 new Point( columns[ 1 ], rowY + 5 ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 fontMini,
                 columns[ 2 ] - columns[ 1 ] - 3,
                 IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );

         //Linie pionowe i dolna
         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY ), new Point(
                 columns[ 0 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 1 ],
                 rowY ), new Point(
                 columns[ 1 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 2 ],
                 rowY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         fields.addLast( TDocumentFormatFactory.createLine( new Point(
                 columns[ 0 ],
                 rowY + sliceY ), new Point(
                 columns[ 2 ],
                 rowY + sliceY ),
                 lineWeight ) );

         // rowY is 480. The last three rows use createRow again and end at 600.
         rowY += sliceY;

         createRow( "Quantity of canceled items", "uf_IloscStornowanychPozycji", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Value of canceled items", "uf_WartoscStornowanychPozycji", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         createRow( "Quantity of receipts", "uf_IloscParagonow", fields, fontMini, rowY, sliceY );
         rowY += sliceY;

         // Basic section of height 600, with the same section name as the turnover section, as in
         // the Polish list.
         sections.add( TDocumentFormatFactory.createSection( "ds_DrawerStatusContentNormal",
                 fieldsAsTab( fields ),
                 rowY,
                 IDocumentFormatSection.ESectionType.Basic ) );
         fields.clear();
      }

      // *** STOPKA ***
      {
         // Footer line at y 70, with fields at x 200, 475, 860 and 1170, as in Polish.
         rowY = 70;
         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "Date of prepare:",
                 new Point( items[ 0 ], rowY ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 font,
                 items[ 1 ] - items[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // The date starts 275 units after the label start, not at the header value column.
         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_DataRaportuDluga",
                 new Point( items[ 0 ] + 275, rowY ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 font,
                 items[ 2 ] - items[ 1 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextStatic(
                 "PC-POS7 in version: ",
                 new Point( items[ 0 ] + 660, rowY ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 font,
                 items[ 1 ] - items[ 0 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         fields.addLast( TDocumentFormatFactory.createTextDynamic(
                 "uf_WersjaProgramu",
                 new Point( items[ 0 ] + 970, rowY ),
                 IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                 font,
                 items[ 2 ] - items[ 1 ],
                 IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );

         // Footer height is 70 + 10 = 80.
         sections.add( TDocumentFormatFactory.createSection( "ds_DrawerStatusFooter",
                 fieldsAsTab( fields ),
                 rowY + 10,
                 IDocumentFormatSection.ESectionType.Basic ) );
         fields.clear();
      }
      // The constructor converts this list into the array that getSections returns.
      return sections;
   }

   /**
    * Appends one bordered table row to the given list: a left-justified static title, a
    * right-justified dynamic value, three vertical strokes and a bottom line, six fields in all.
    * It draws no top line and does not advance rowY; the caller adds sliceY. Example: rowY 110
    * with sliceY 40 puts both texts at y 115, the verticals from 110 to 150 and the bottom line at
    * y 150.
    */
   private void createRow( String aTitle, String aValueField, LinkedList<IDocumentFormatFieldBase> fields, Font aFont, int rowY, int sliceY ) {
      // Same weight as the lines the builders draw by hand, so hand-built rows and createRow rows
      // look alike.
      final int lineWeight = 2;
      // Inset from the left border for the title and from the right border for the value. The
      // title starts at x 403, and the value cell is 1550 - 1175 - 3 = 372 wide, so it ends at x
      // 1547.
      final int columnSpace = 3;
      // The text top sits 5 units below the row top, the same offset the hand-built rows use.
      final int paddingY = 5;
      // These three x positions must equal the columns array in both builders. Otherwise createRow
      // rows would no longer line up with the hand-built rows and headings.
      final int[] columns = { 400, 1175, 1550 }; // [0] - lewa krawędź, [1] - oś podziału, [2] - prawa krawędź
      // Wartość kolumny tytułu
      fields.addLast( TDocumentFormatFactory.createTextStatic( aTitle,
              new Point( columns[ 0 ] + columnSpace, rowY + paddingY ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              aFont,
              columns[ 1 ] - columns[ 0 ],
              IDocumentFormatFieldText.EDocFormatTextJustify.Left ) );
      // Wartość kolumny wartości
      fields.addLast( TDocumentFormatFactory.createTextDynamic( aValueField,
              new Point( columns[ 1 ], rowY + paddingY ),
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
              aFont,
              columns[ 2 ] - columns[ 1 ] - columnSpace,
              IDocumentFormatFieldText.EDocFormatTextJustify.Right ) );
      // Linie pionowe
      fields.addLast( TDocumentFormatFactory.createLine( new Point(
              columns[ 0 ],
              rowY ), new Point(
              columns[ 0 ],
              rowY + sliceY ),
              lineWeight ) );

      // The divider stroke at x 1175 splits the 775-wide title cell from the 375-wide value cell.
      fields.addLast( TDocumentFormatFactory.createLine( new Point(
              columns[ 1 ],
              rowY ), new Point(
              columns[ 1 ],
              rowY + sliceY ),
              lineWeight ) );

      fields.addLast( TDocumentFormatFactory.createLine( new Point(
              columns[ 2 ],
              rowY ), new Point(
              columns[ 2 ],
              rowY + sliceY ),
              lineWeight ) );

      //Dolna linia
      fields.addLast( TDocumentFormatFactory.createLine( new Point(
              columns[ 0 ],
              rowY + sliceY ), new Point(
              columns[ 2 ],
              rowY + sliceY ),
              lineWeight ) );
   }

   /**
    * Copies the list into a new array of the same size, in the same order. The array does not
    * share storage with the list, which is what lets the builders clear and reuse one list after
    * each section. An empty list yields a zero-length array.
    */
   private IDocumentFormatFieldBase[] fieldsAsTab( LinkedList<IDocumentFormatFieldBase> aList ) {
      IDocumentFormatFieldBase[] fields = new IDocumentFormatFieldBase[ aList.size() ];
      // Each get(i) on a LinkedList walks the list to reach index i. Order is kept, so the first
      // field added ends up at index 0.
      for( int i = 0; i < fields.length; i++ ) {
         fields[ i ] = aList.get( i );
      }
      return fields;
   }

   /**
    * Same copy as fieldsAsTab, for sections. It is called once, in the constructor, and its result
    * is stored in sectionsTab.
    */
   private IDocumentFormatSection[] sectionsAsTab( LinkedList<IDocumentFormatSection> aList ) {
      IDocumentFormatSection[] sections = new IDocumentFormatSection[ aList.size() ];
      for( int i = 0; i < sections.length; i++ ) {
         sections[ i ] = aList.get( i );
      }
      return sections;
   }

   /**
    * Creates the instance on the first call only. After that, aLangCode is not read, so asking for
    * "en" after "pl" still returns the Polish layout. A null code on the first call ends in
    * NullPointerException from the constructor, and instance stays null.
    */
   public static TPrintFormatDrawerStatusReportA4 getInstance( String aLangCode ) {
      if( instance == null ) {
         instance = new TPrintFormatDrawerStatusReportA4( aLangCode );
      }
      return instance;
   }

   @Override
   public String[] getCopiesNames() {
      // Returns the shared static array, the same object on every call.
      return copies;
   }

   @Override
   public IDocumentFormatSection[] getSections() {
      // Returns the array fixed in the constructor, in print order from header to footer.
      return sectionsTab;
   }

   @Override
   public int getWidth() {
      // 1950 matches the title width and items[2], the right end of the header value column.
      return 1950;
   }

   @Override
   public boolean getFitToPageWidth() {
      // Constant true, whichever language was chosen.
      return true;
   }

   @Override
   public int getFormatVersion() {
      // Constant 1 for both language layouts.
      return 1;
   }
}
