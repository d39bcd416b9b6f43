/*
 * Reads recipe templates (a wzorzec row with its pozwz position rows) from the database and writes
 * a recipe document with its items, VAT breakdown, cash register link, texts and dependency rows.
 * readIngredient and czytajWzorzec build SQL whose rows come back grouped by wzid, and their
 * vertical converters fold each group into one struct. findFormulaAll maps each product to a
 * template that produces only that product. writeDocFormula corrects the incoming product position
 * first, then writes or rewrites the document header, its items and the related records through
 * the caller's database resource. Where a method takes releaseDbRes, that flag decides whether the
 * method releases the resource; writeDocFormula has no such flag and calls release nowhere.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.DeTools;
import pl.com.galnolix.pcpos7dataexchange.base.IPosDataExchangeDbAPI;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static methods and nested helper types; apart from compile-time constants there is no
 * shared state, so methods can be called in any order.
 */
public class TPcmReceptury {

   /**
    * Integer codes for the kinds of recipe, numbered 0 through 6. They are compile-time constants,
    * so they are readable statically even though the class is an inner class.
    */
   public class TPCMRodzajReceptury {

      public final static int rorecZwykla = 0;
      public final static int rorecAutomatyczna = 1;
      public final static int rorecOperacjaSerwisowa = 2;
      public final static int rorecZPlanuProdukcji = 3;
      public final static int rorecGrupoweGenerowanie = 4;
      public final static int rorecZbiorcza = 5;
      public final static int rorecPodRecZbiorcza = 6;

   }
   /**
    * Template key column name, used both as the alias written into findFormulaAll's SQL and as the
    * key its row converter looks up, so the two stay in step.
    */
   private final static String wzid = "wzid";

   /**
    * Builds the SQL that selects every pozwz row of each template whose first position (Kolejnosc)
    * is produced and not consumed and names one of the packet products. For packetCount 2 the
    * inner filter ends with "AND ( pozwz.towid = :Packetid1 OR pozwz.towid = :Packetid2 ) )". A
    * count of 0 would leave an unmatched closing bracket, so callers must pass at least one;
    * readIngredient returns early before that can happen.
    */
   private static String findIngredientForProductId(int packetCount) {

      String conds = " SELECT * from  pozwz  WHERE wzid IN  ( SELECT pozwz.wzid FROM pozwz WHERE pozwz.kolejnosc = :Kolejnosc AND  pozwz.iloscplus > :Plus AND pozwz.iloscMinus = :Minus ";

      for (int i = 0; i < packetCount; i++) {
         if (i == 0) {
            // String concatenation appends the digit 1 here, so the first placeholder reads
            // :Packetid1, the same numbering that i + 1 gives later.
            conds += " AND ( pozwz.towid = :Packetid" + 1;
         } else {
            conds += " OR pozwz.towid = :Packetid" + (i + 1);
         }
      }

      conds += " ) ";

      // Ordering by wzid and then kolejnosc keeps all rows of one template adjacent with the first
      // position first, which isNewRow in TIngredientUdrVerticalConverter needs in order to split
      // groups.
      conds += " ) order by  " + wzid + ",kolejnosc";
      return conds;
   }

   /**
    * Selects one row per template position that has iloscplus above :plus and iloscMinus equal to
    * :minus, with all template columns and the aliases wzid and towid for the converter.
    */
   private static String findFormulaAll() {
      return "  SELECT Wzorzec.*, pozwz.wzid AS " + wzid + " , pozwz.towid " + " AS towid   FROM " + "pozwz " + "JOIN Wzorzec on(Wzorzec.wzid = pozwz.wzid)" + "   WHERE "
              + "pozwz.iloscplus > :plus AND " + "pozwz.iloscMinus = :minus";
   }

   /**
    * Uses a positional parameter. The left join still returns one row for a template that has no
    * positions, with the position columns null.
    */
   private static String readFormula() {
      return "select  wzorzec.*, pozwz.kolejnosc , pozwz.towid , pozwz.iloscplus,pozwz.iloscminus  from wzorzec left join pozwz on(wzorzec.wzid = pozwz.wzid) where wzorzec.wzid  = ?";
   }

   /**
    * Returns an iterator whose elements each hold a PacketId identifier and an IngredientItems
    * table, one element per matching template. An empty productIds table yields an iterator with
    * no elements, and the finally block still releases the resource when releaseDbRes is set.
    */
   public static UdrClosableIterator readIngredient(UdrTable productIds, IUdrIdFactory idFactory, ISqlDbResource dbRes, boolean releaseDbRes) throws ESqlDbException, UdrException {
      // Stays false if building the SQL or the parameters throws, so the finally block then
      // releases the resource instead of leaking it.
      boolean handedOver = false;
      try {
         if (productIds.getCount() < 1) {
            return getFakeUdrClosableIterator();
         }

         String sql = findIngredientForProductId(productIds.getCount());
         ArrayList<ISqlDbStatementNamedParam> params = addParamsToIngredientForReceipt(productIds);

         // With releaseDbRes=true the read takes over releasing the database resource: the
         // returned iterator releases it when closed, and a failed read releases it at once.
         handedOver = true;
         return TSqlDbNamedFactory.readIteratorWithVertConv(dbRes, sql, params, new TIngredientUdrVerticalConverter(idFactory), releaseDbRes);
      } finally {
         // The resource is released here only on the early empty return or after a failure before
         // the read was started.
         if (releaseDbRes && !handedOver) {
            dbRes.release();
         }
      }
   }

   /**
    * For each id, adds Kolejnosc 1 (first position only), Plus 0 and Minus 0 (iloscplus above
    * zero, iloscMinus zero), and a numbered PacketId. For two ids the list therefore holds eight
    * entries: Kolejnosc, Plus and Minus twice each, plus PacketId1 and PacketId2.
    */
   private static ArrayList<ISqlDbStatementNamedParam> addParamsToIngredientForReceipt(UdrTable productIds) throws UdrException {
      ArrayList<ISqlDbStatementNamedParam> result = new ArrayList<>();
      for (int i = 0; i < productIds.getCount(); i++) {
         result.add(TSqlDbNamedFactory.createParam("Kolejnosc", 1));
         result.add(TSqlDbNamedFactory.createParam("Plus", 0));
         result.add(TSqlDbNamedFactory.createParam("Minus", 0));
         // The cast requires every element of productIds to be a UdrIdentifier; any other element
         // type throws ClassCastException before the query runs.
         result.add(TSqlDbNamedFactory.createParam("PacketId" + (i + 1), TUdrIdFactory.createIdFactory().getIntFromId((UdrIdentifier) productIds.getValue(i))));
      }
      return result;
   }

   /**
    * Iterator with no elements: next always returns false, getCurrentValue returns null, close
    * does nothing and getSql returns an empty string, so callers can use their normal loop and
    * close without a null check.
    */
   private static UdrClosableIterator getFakeUdrClosableIterator() {
      return new UdrClosableIterator() {
         @Override
         public void close() {
         }

         @Override
         public UdrStruct getCurrentValue() throws UdrException {
            return null;
         }

         @Override
         public boolean next() throws UdrException {
            return false;
         }

         @Override
         public String getSql() {
            return "";
         }
      };
   }


   /**
    * Value holder for one qualifying template position: the product it produces, its template id
    * and the automatyczny value, which is -1 when the source has no such column or it is null.
    */
   public static class TPcmFormulaParam {

      private int towid;
      private int wzid;
      private int automatyczny;

      TPcmFormulaParam(int towid, int wzid, int automatyczny) {
         this.wzid = wzid;
         this.towid = towid;
         this.automatyczny = automatyczny;
      }

      /**
       * Boxes the stored ints so the values can serve directly as HashMap keys in findFormulaAll.
       */
      public Integer getWzid() {
         return (Integer) wzid;
      }

      public Integer getTowid() {
         return (Integer) towid;
      }

      public int getAutomatyczny() {
         return automatyczny;
      }
   }

   /**
    * Returns a map from towid to the template that produces it, counting only templates with
    * exactly one position where iloscplus is above 0 and iloscMinus is 0. When several such
    * templates produce the same towid, one with automatyczny 1 replaces one without. For example,
    * template 10 (towid 5, automatyczny 0) and template 11 (towid 5, automatyczny 1) give 5 mapped
    * to 11 in either order. Otherwise the first one met in HashMap iteration order is kept.
    */
   public static HashMap<Integer, TPcmFormulaParam> findFormulaAll(ISqlDbResource dbRes, boolean releaseDbRes) throws ESqlDbException, UdrException {

      try {
         ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("plus", 0));
         params.add(TSqlDbNamedFactory.createParam("minus", 0));

         // The row converter narrows each row to three integer columns: wzid, towid and
         // automatyczny.
         UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, findFormulaAll(), params, new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap fromColumnMap) {
               UdrColumnMap result = UdrFactory.createColumnMap();

               result.put(wzid, new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
               result.put("towid", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
               result.put("automatyczny", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));

               return result;
            }

            @Override
            public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
               Object result[] = new Object[3];

               result[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get(wzid).getColumnNumber()]);
               result[1] = UdrFactory.getKeyIdAsInt(row[columnMap.get("towid").getColumnNumber()]);
               // -1 is the value used when Automatyczny is missing or null. It never equals 1, so
               // such a template never wins the preference check below.
               result[2] = -1;
               if (columnMap.get("Automatyczny") != null && row[columnMap.get("Automatyczny").getColumnNumber()] != null) {
                  result[2] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Automatyczny").getColumnNumber()]);
               }

               return result;
            }
         }, false);

         // Groups the qualifying positions by template id so that the pass below can tell how many
         // each template has.
         HashMap<Integer, ArrayList<TPcmFormulaParam>> formulaIngredientMap = new HashMap<>();

         while (iterator.next()) {
            UdrStruct udr = iterator.getCurrentValue();
            Integer id = udr.getFieldIntegerValue(wzid);
            Integer towid = udr.getFieldIntegerValue("towid");
            Integer automatyczny = udr.getFieldIntegerValue("automatyczny");
            TPcmFormulaParam recipe = new TPcmFormulaParam(towid, id, automatyczny);
            // Appends to the list of an already seen template or starts a new list for a template
            // seen for the first time.
            if (formulaIngredientMap.containsKey(recipe.getWzid())) {
               ArrayList<TPcmFormulaParam> ingredientList = formulaIngredientMap.get(recipe.getWzid());
               ingredientList.add(recipe);
               formulaIngredientMap.put(recipe.getWzid(), ingredientList);
            } else {
               ArrayList<TPcmFormulaParam> ingredientList = new ArrayList<>();
               ingredientList.add(recipe);
               formulaIngredientMap.put(recipe.getWzid(), ingredientList);
            }

         }

         // Closed before the in-memory pass; everything needed afterwards is already in
         // formulaIngredientMap.
         iterator.close();

         HashMap<Integer, TPcmFormulaParam> result = new HashMap<>();

         for (ArrayList<TPcmFormulaParam> list : formulaIngredientMap.values()) {
            // A template with two or more qualifying positions produces several products and is
            // skipped, so it never appears in the result.
            if (list.size() != 1) {
               continue;
            }

            TPcmFormulaParam formula = list.get(0);
            Integer towid = formula.getTowid();
            if (result.containsKey(towid)) {
               // Replaces the kept template only when the new one has automatyczny 1 and the kept
               // one does not. Two templates that both have 1, or both lack it, leave the first
               // one in place.
               if (result.get(towid).getAutomatyczny() != 1 && formula.getAutomatyczny() == 1) {
                  result.put(towid, formula);
               }
            } else {
               result.put(towid, formula);
            }
         }

         return result;

      } finally {
         // Runs even when the query or a conversion throws, so a caller passing true never has to
         // release the resource itself.
         if (releaseDbRes) {
            dbRes.release();
         }
      }
   }

   /**
    * Reads one template by id into a single struct holding Wzid, Nazwa, Automatyczny, TypWzorca,
    * TowarPrzych (the produced position) and Pozycje (the other positions). Each position is
    * enriched with its product record and the warehouse data for magid. The converter reads those
    * records on the same dbRes while the main query is being processed.
    */
   public static UdrStruct czytajWzorzec(int recipeId, int magid, ISqlDbResource dbRes, boolean releaseDbRes) throws ESqlDbException, UdrException {
      try {

         ArrayList params = TSqlDbFactory.createEmptyParamList();
         // Index 1 binds recipeId to the single question mark in readFormula.
         params.add(TSqlDbFactory.createParam(1, recipeId));

         UdrStruct receiptItems = TSqlDbFactory.readStructWithVertConv(dbRes, readFormula(), params, new TWzorzecUdrVerticalConverter(dbRes, magid), "TPcmReceptury.czytajWzorzec", false);
         return receiptItems;
      } finally {
         if (releaseDbRes) {
            dbRes.release();
         }
      }

   }

   public static UdrStruct writeDocFormula(final int uzid, final int magid, final int kasaId, TPcmDocFormula formula, final String dokJournalId, final int dayIndex, String receiptGenTypeId, ISqlDbResource dbRes, IEventJournal eventJournal, int posOut, int posIn) throws Exception {
      TBasicUdrStruct ret = new TBasicUdrStruct();
      IDateTime dt = formula.getDate();

      // Keeps only the year, month and day, so the three date columns below hold midnight of the
      // document day.
      IDateTime dateData = TDateTimeFactory.createDateTime(dt.getYear(), dt.getMonth(), dt.getDay());
      // getParam6 returns a long, which is narrowed to int when stored in Param6.
      long yyyymmdd = DeTools.getParam6(formula.getDate());

      // Must run before fillPozDok: fillPozDokItemInput reads the Metoda, CenaPrzedRab and Wartosc
      // that this call sets on the product position.
      correctIncomingPosition(formula, posOut, posIn);

      TBasicUdrStruct dok = new TBasicUdrStruct();

      dok.addIntegerValue("Uzid", uzid);
      dok.addIntegerValue("Magid", magid);
      dok.addDateValue("data", dateData.getTime());
      dok.addDateValue("datadod", dateData.getTime());
      dok.addDateValue("datapom", dateData.getTime());
      dok.addIntegerValue("kolejnywdniu", dayIndex);
      dok.addIntegerValue("Param6", (int) yyyymmdd);
      dok.addIntegerValue("typDok", 25);
      dok.addIntegerValue("poziomcen", formula.poziomCenToInt());
      dok.addBigDecimalValue("netto", formula.netto().asBigDecimal());
      dok.addBigDecimalValue("podatek", formula.podatek().asBigDecimal());
      dok.addBigDecimalValue("nettodet", formula.nettoDet().asBigDecimal());
      dok.addBigDecimalValue("podatekdet", formula.podatekDet().asBigDecimal());
      dok.addBigDecimalValue("nettomag", formula.nettoMag().asBigDecimal());
      dok.addBigDecimalValue("podatekmag", formula.podatekMag().asBigDecimal());
      // razem is netto plus podatek, for example 100.00 plus 23.00 gives 123.00.
      dok.addBigDecimalValue("razem", formula.netto().add(formula.podatek()).asBigDecimal());
      dok.addBigDecimalValue("kwota1", formula.kwota1().asBigDecimal());
      dok.addBigDecimalValue("kwota2", formula.kwota2().asBigDecimal());
      dok.addBigDecimalValue("kwota3", formula.kwota3().asBigDecimal());
      dok.addBigDecimalValue("kwota4", formula.kwota4().asBigDecimal());
      dok.addIntegerValue("CenySpBrutto", formula.isCenySpBrutto() ? 1 : 0);
      dok.addIntegerValue("Opcja1", formula.getOpcja1());

      Iterator<TBasicUdrStruct> pozDok = fillPozDok(formula);

      // The breakdown is computed before anything is written, so both the new-document path and
      // the rewrite path store the same rows.
      TBaseUdrTable rozbicieDok = formula.obliczRobicieDok();

      boolean nowaPl = true;

      // A formula that already carries a document id rewrites that document: the related tables
      // are cleared and items are not stored again further down.
      if (formula.getDokid() != null) {
         String komunikat = "Operacja kasowania danych w tablicach powiązanych z dokumentem receptury: " + formula.getDokid();
         eventJournal.logEvent(Level.INFO, komunikat);
         TPcmDbParagon.clearAroundDokTable(formula.getDokid(), dbRes, false, false, true, false);

         nowaPl = false;
      }

      int dokid;
      if (formula.getDokid() == null) {
         // A new document gets its id from writeDok; receiptGenTypeId is passed only on this path,
         // while the rewrite passes an empty string.
         dokid = TPcmDok.writeDok(dok, dokJournalId, dbRes, receiptGenTypeId, false, eventJournal);

         TPcmRozbicieDok.writeRozbicieDok(rozbicieDok, dokid, dbRes, false, eventJournal, false);

      } else {

         // Setting DokId makes writeDok target the existing document. The old breakdown is deleted
         // before the new one is written, so rows for rates that no longer occur do not remain.
         dok.addIntegerValue("DokId", formula.getDokid());
         TPcmDok.writeDok(dok, dokJournalId, dbRes, "", false, eventJournal);

         TPcmRozbicieDok.deleteRozbicieDok(formula.getDokid(), dbRes, false);

         TPcmRozbicieDok.writeRozbicieDok(rozbicieDok, (int) formula.getDokid(), dbRes, false, eventJournal, false);

         dokid = formula.getDokid();

      }
      TBaseUdrTable tbdoc = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

      // Only a new document has its items stored, each stamped with the new dokid. Both paths
      // return the same ExtId and ReceiptItemId mapping, so the caller sees the same DocItems
      // either way.
      if (nowaPl) {
         while (pozDok.hasNext()) {
            TBasicUdrStruct currentDoc = pozDok.next();
            currentDoc.addIntegerValue("dokid", dokid);

            Pcm72PozDok pozycja = TPcmPozDok.oldConstructor(currentDoc, eventJournal);
            pozycja.storeStd(true, dbRes, false);

            TBasicUdrStruct tbPoz = new TBasicUdrStruct();
            // ExtId is the item's Kolejnosc as text: "1" for the product position and "2", "3" and
            // so on for the ingredients, in fillPozDok order.
            tbPoz.addStringValue("ExtId", currentDoc.getFieldIntegerValue("Kolejnosc").toString());
            tbPoz.addIntegerValue("ReceiptItemId", currentDoc.getFieldIntegerValue("ReceiptItemId"));
            tbdoc.addElement(tbPoz);
         }
      } else {

         while (pozDok.hasNext()) {
            TBasicUdrStruct currentDoc = pozDok.next();

            TBasicUdrStruct tbPoz = new TBasicUdrStruct();
            tbPoz.addStringValue("ExtId", currentDoc.getFieldIntegerValue("Kolejnosc").toString());
            tbPoz.addIntegerValue("ReceiptItemId", currentDoc.getFieldIntegerValue("ReceiptItemId"));
            tbdoc.addElement(tbPoz);
         }
      }

      ret.addIntegerValue("DokId", dokid);
      ret.addStringValue("ExtDokId", Integer.toString(dokid));
      ret.addTableValue("DocItems", tbdoc);

      // Links the document to the cash register kasaId on every call, for new and rewritten
      // documents alike.
      TPcmDokKasa.writeDokKasa(kasaId, dokid, dbRes, false);

      // Starts at 0, so when the formula has no comment the text with code 72 is always written
      // below.
      Integer commentId = new Integer(0);

      if (formula.getComment() != null) {
         final int defaultDocimentCommentsCode = 71;
         // Looks up the text code configured for formula comments; when none is configured, 71 is
         // used instead.
         commentId = TPcmDbLibKonfig.readZnaczenieForComment(dbRes, eventJournal, IPosDataExchangeDbAPI.DocumentCommentsType.Formula.getPcmCode(), TPcmDbLibKonfig.isAllDocsOneCommentList(dbRes, false));
         if (commentId == null) {
            commentId = defaultDocimentCommentsCode;
         }
         TPcmTekstDok.writeTekstDok(dokid, commentId, formula.getComment(), dbRes, false);
      }

      // When the configured comment code is itself 72, the comment occupies that code and the
      // product text from getAdditionalText is not written.
      if (commentId != 72) {
         TPcmTekstDok.writeTekstDok(dokid, 72, getAdditionalText(formula, dbRes), dbRes, false);
      }

      // For each linked recipe, records a dependency in which the linked document follows this
      // one, and stores dokJournalId as code-28 text on the linked document. A non-numeric linked
      // id makes Integer.parseInt throw NumberFormatException partway through.
      for (TPcmDocPowiazanieDokumentu pown : formula.getPowiazaneReceptury()) {
         Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
         zaleznosc.setDokId(Integer.parseInt(pown.getDokId()));
         zaleznosc.setPoprzedniDokId(dokid);
         zaleznosc.store(true, dbRes, false);

         Pcm72TekstDok tekst = new Pcm72TekstDok();
         tekst.setDokid(Integer.parseInt(pown.getDokId()));
         tekst.setZnaczenie(28);
         tekst.setTekst(dokJournalId);
         tekst.store(true, dbRes, false);
      }

      // For a linked receipt, the dependency runs the other way: this document follows the
      // receipt. This document then gets two texts, the receipt number under code 28 and the
      // receipt id under code 105.
      if (formula.getPowiazanyParagon() != null) {
         Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
         zaleznosc.setDokId(dokid);
         zaleznosc.setPoprzedniDokId(Integer.parseInt(formula.getPowiazanyParagon().getDokId()));
         String komunikat = "Dodanie wpisu w tablicy zależność dla receptury: " + formula.getDokid() + " [dokId = " + formula.getDokid() + " poprzedniDokId = " + zaleznosc.getPoprzedniDokid() + "] ";
         eventJournal.logEvent(Level.INFO, komunikat);
         zaleznosc.store(true, dbRes, false);


         Pcm72TekstDok tekstDok = new Pcm72TekstDok();
         tekstDok.setDokid(zaleznosc.getDokId());
         tekstDok.setZnaczenie(28);
         tekstDok.setTekst(formula.getPowiazanyParagon().getDokNr());
         tekstDok.store(true, dbRes, false);
         Pcm72TekstDok tekstDok1 = new Pcm72TekstDok();
         tekstDok1.setDokid(zaleznosc.getDokId());
         tekstDok1.setZnaczenie(105);
         tekstDok1.setTekst(formula.getPowiazanyParagon().getDokId());
         tekstDok1.store(true, dbRes, false);
      }

      return ret;
   }

   /**
    * Adds one item's net and VAT amounts to the per-rate totals in map, creating the rate entry on
    * first use. For example, cena 2.50 and ilosc 3 give netto 7.50, or -7.50 when zwrot is set. A
    * UdrException from the field access is printed and not rethrown, so the caller receives no
    * signal.
    */
   private static void przeliczPodatek(HashMap<Integer, TBasicUdrStruct> map, Pcm72PozDok itemDok, INumber ilosc, INumber cena, boolean zwrot) {
      Integer stawka = (Integer) itemDok.getStawka();
      // Rate -1 is folded into rate 0, so both share one map entry.
      if (stawka.intValue() == -1) {
         stawka = 0;
      }

      if (stawka.intValue() == 0) {
         stawka = 0;
      }

      INumber udrQuantity = TNumbersFactory.createNumber(ilosc);

      // Forces the sign of the quantity: negative for a return and positive otherwise, whatever
      // sign the caller passed.
      if (zwrot) {
         ilosc = TNumbersFactory.createNumber(ilosc.isPositive() ? ilosc.negate() : ilosc);
      } else {
         ilosc = TNumbersFactory.createNumber(ilosc.isNegative() ? ilosc.negate() : ilosc);
      }

      // The price is rounded to two places before multiplying, and the product is rounded again,
      // so totals are built from the same cents as the printed line values.
      INumber netto = cena.round(2).multiply(ilosc).round(2);
      INumber podatek = TPcmDocFormula.computeVatFromNetto(TNumbersFactory.createNumber((int) (stawka)), netto).round(2);

      INumber nettoU = TNumbersFactory.ZERO;
      INumber podatekU = TNumbersFactory.ZERO;
      INumber nettoUMag = TNumbersFactory.ZERO;
      INumber podatekUMag = TNumbersFactory.ZERO;

      // The Uslugi totals stay zero except for TypTowaru 2 or 3. Their Mag variants use the
      // unrounded price and four decimal places.
      if ((itemDok.getTypTowaru() == 2) || (itemDok.getTypTowaru() == 3)) {
         nettoU = cena.round(2).multiply(ilosc).round(2);
         podatekU = TPcmDocFormula.computeVatFromNetto(TNumbersFactory.createNumber((int) (stawka)), netto).round(2);
         nettoUMag = cena.multiply(ilosc).round(4);
         podatekUMag = TPcmDocFormula.computeVatFromNetto(TNumbersFactory.createNumber((int) (stawka)), nettoUMag).round(4);
      }

      try {
         TBasicUdrStruct rekord;
         if (map.containsKey(stawka)) {
            rekord = map.get(stawka);

            INumber nettoT = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("netto"));
            INumber podatekT = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("podatek"));

            INumber nettoUT = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("nettoUslugi"));
            INumber podatekUT = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("podatekUslugi"));
            INumber nettoUMagT = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("nettoUslugiMag"));
            INumber podatekUMagT = TNumbersFactory.createNumber(rekord.getFieldBigDecimalValue("podatekUslugiMag"));

            rekord.addBigDecimalValue("netto", nettoT.add(netto).asBigDecimal());
            rekord.addBigDecimalValue("podatek", podatekT.add(podatek).asBigDecimal());
            rekord.addBigDecimalValue("nettoUslugi", nettoUT.add(nettoU).asBigDecimal());
            rekord.addBigDecimalValue("podatekUslugi", podatekUT.add(podatekU).asBigDecimal());
            rekord.addBigDecimalValue("nettoUslugiMag", nettoUMagT.add(nettoUMag).asBigDecimal());
            rekord.addBigDecimalValue("podatekUslugiMag", podatekUMagT.add(podatekUMag).asBigDecimal());

         } else {

            rekord = new TBasicUdrStruct();
            rekord.addBigDecimalValue("netto", netto.asBigDecimal());
            rekord.addBigDecimalValue("podatek", podatek.asBigDecimal());

            rekord.addBigDecimalValue("nettoUslugi", nettoU.asBigDecimal());
            rekord.addBigDecimalValue("podatekUslugi", podatekU.asBigDecimal());
            rekord.addBigDecimalValue("nettoUslugiMag", nettoUMag.asBigDecimal());
            rekord.addBigDecimalValue("podatekUslugiMag", podatekUMag.asBigDecimal());

            map.put(stawka, rekord);
         }

      } catch (UdrException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Sets Metoda, Wartosc and the three prices of the produced position. When neither posOut nor
    * posIn is 1, it simply prices the position at its warehouse price: 4.00 times quantity 5 gives
    * Wartosc 20.00 with Metoda 1. Otherwise the price is derived from the formula's netto less
    * kwota1, as traced below.
    */
   private static void correctIncomingPosition(TPcmDocFormula formula, int posOut, int posIn) {

      if (!(posOut == 1 || posIn == 1)) {
         INumber price = formula.getProductFormula().getPriceMag();
         INumber wartosc = price.multiply(formula.getProductFormula().getQuantity());
         formula.getProductFormula().setMetoda(1);
         formula.getProductFormula().setWartosc(wartosc);
         formula.getProductFormula().setCenaPrzedRab(price);
         formula.getProductFormula().setCenaPoRab(price);
         formula.getProductFormula().setPriceCorrect(price);
         return;
      }

      int metoda;
      INumber qtyMag;
      INumber priceMag;
      INumber pop;

      // postNetto is the negated difference of netto and kwota1; a netto of -10 with kwota1 0
      // gives 10.
      INumber postNetto = formula.netto().subtract(formula.kwota1()).negate();
      INumber price = formula.getProductFormula().getCenaPrzedRab();
      // With a zero quantity the division is skipped and the price stays CenaPrzedRab. Its product
      // with 0 then matches only a postNetto of zero, so any other postNetto takes the Metoda 2
      // branch.
      if (!formula.getProductFormula().getQuantity().isZero()) {
         price = postNetto.divide(formula.getProductFormula().getQuantity(), 4, INumber.ROUNDING_MODE.HALF_UP);
      }

      // Metoda 2 is chosen when the four-place price cannot reproduce the total exactly. For
      // example, postNetto 10 over quantity 3 gives 3.3333, and 3.3333 times 3 is 9.9999, so
      // Wartosc keeps 10 and all prices become 3.3333. Quantity 4 gives 2.5000, which multiplies
      // back to 10 and selects Metoda 1.
      if (price.multiply(formula.getProductFormula().getQuantity()).compareTo(postNetto) != 0) {
         metoda = 2;
         qtyMag = TNumbersFactory.createNumber(postNetto);
         priceMag = formula.getProductFormula().getCenaPrzedRab();
         if (!formula.getProductFormula().getQuantity().isZero()) {
            priceMag = postNetto.divide(formula.getProductFormula().getQuantity(), 4, INumber.ROUNDING_MODE.HALF_UP);
         }
         pop = TNumbersFactory.createNumber(priceMag);
      } else {
         metoda = 1;
         qtyMag = price.multiply(formula.getProductFormula().getQuantity());
         priceMag = TNumbersFactory.createNumber(price);
         pop = TNumbersFactory.createNumber(price);
      }
      formula.getProductFormula().setMetoda(metoda);
      formula.getProductFormula().setWartosc(qtyMag);
      formula.getProductFormula().setCenaPrzedRab(priceMag);
      formula.getProductFormula().setCenaPoRab(pop);
      formula.getProductFormula().setPriceCorrect(pop);
   }

   /**
    * Builds the product text for the document: "korekta: " when the produced quantity is not
    * positive, then the product name and " (kod: <code>) ". A missing product and any SQL or UDR
    * failure all surface as EFormula.
    */
   private static String getAdditionalText(TPcmDocFormula formula, ISqlDbResource dbRes) throws EFormula {
      try {
         String result = "";
         if (!formula.getProductFormula().quantityIsPositive()) {
            result += "korekta: ";
         }
         UdrStruct udrTowar = TPcmTowar.readTowarRecordByTowid(formula.getProductFormula().getTowid(), dbRes, false);
         if (udrTowar == null) {
            throw new EFormula("Brak Produktu o towid " + formula.getProductFormula().getTowid());
         }
         result += udrTowar.getFieldStringValue("Nazwa");

         result += " (kod: " + udrTowar.getFieldStringValue("Kod") + ") ";
         return result;
      } catch (ESqlDbException e) {
         throw new EFormula(e.getMessage(), e);
      } catch (UdrException e) {
         throw new EFormula(e.getMessage(), e);
      }
   }

   /**
    * The produced product is always position 1 and the ingredients follow as 2 through itemCount +
    * 1, with Kolejnosc equal to nrPozycji. writeDocFormula depends on this numbering for ExtId.
    */
   private static Iterator<TBasicUdrStruct> fillPozDok(TPcmDocFormula formula) {
      ArrayList<TBasicUdrStruct> lista = new ArrayList<>();

      int noItem = 1;
      TBasicUdrStruct poz = fillPozDokItemInput(formula, formula.getProductFormula(), noItem);
      lista.add(poz);
      noItem++;

      for (int i = 0; i < formula.getItemCount(); i++) {
         poz = fillPozDokItemOutput(formula, formula.getItem(i), noItem);
         lista.add(poz);
         noItem++;
      }
      return lista.iterator();
   }

   /**
    * Splits the signed quantity into IloscPlus or IloscMinus, each rounded to three places; -2.5
    * gives IloscPlus 0 and IloscMinus 2.500. Only this position carries
    * czyRozliczonaPartiaNaBazieMM, and cenaZakupuZPartiiMM is written only when a lot price
    * exists.
    */
   private static TBasicUdrStruct fillPozDokItemInput(TPcmDocFormula formula, TPcmDocFormula.TPcmDocFormulaItemInput item, int noItem) {
      TBasicUdrStruct poz = new TBasicUdrStruct();
      poz.addIntegerValue("ReceiptItemId", item.getOrgReceiptItemId());
      poz.addIntegerValue("Kolejnosc", noItem);
      poz.addIntegerValue("nrPozycji", noItem);
      poz.addIntegerValue("Towid", item.getTowid());
      poz.addIntegerValue("TypPoz", 1);
      poz.addIntegerValue("PoziomCen", formula.poziomCenToInt());
      poz.addIntegerValue("Metoda", item.getMetoda());
      if (item.quantityIsPositive()) {
         poz.addBigDecimalValue("IloscPlus", item.getQuantity().round(3).asBigDecimal());
         poz.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
      } else {
         poz.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
         poz.addBigDecimalValue("IloscMinus", item.getQuantity().negate().round(3).asBigDecimal());
      }
      poz.addBigDecimalValue("CenaPrzedRab", item.getCenaPrzedRab().asBigDecimal());
      poz.addBigDecimalValue("CenaPoRab", item.price().asBigDecimal());
      poz.addBigDecimalValue("CenaDomyslna", item.price().asBigDecimal());
      poz.addBigDecimalValue("Wartosc", item.getWartosc().asBigDecimal());
      poz.addBigDecimalValue("CenaDet", item.getPriceDet().asBigDecimal());
      poz.addBigDecimalValue("CenaMag", item.getPriceMag().asBigDecimal());
      poz.addIntegerValue("Stawka", item.getVatRate().asInteger());
      poz.addIntegerValue("TypTowaru", new Pcm72ProductType(item.getProductType()).getPcmType());
      poz.addBooleanValue("czyRozliczonaPartiaNaBazieMM", item.czyRozliczonaPartiaNaBazieMM());
      if (item.getPurchasePriceFromLot() != null) {
         poz.addBigDecimalValue("cenaZakupuZPartiiMM", item.getPurchasePriceFromLot().asBigDecimal());
      }
      poz.addStringValue("Barcode", item.getBarcode());

      return poz;
   }

   /**
    * Every ingredient position has Metoda 1 and all its prices equal to the warehouse price.
    * Wartosc is that price times the quantity rounded to two places: 1.2345 times 2 gives 2.469,
    * stored as 2.47. A positive quantity is stored as given, while a negative one is negated and
    * rounded to three places.
    */
   private static TBasicUdrStruct fillPozDokItemOutput(TPcmDocFormula formula, TPcmDocFormula.TPcmDocFormulaItemOutput item, int noItem) {
      TBasicUdrStruct poz = new TBasicUdrStruct();
      poz.addIntegerValue("ReceiptItemId", item.getOrgReceiptItemId());
      poz.addIntegerValue("Kolejnosc", noItem);
      poz.addIntegerValue("nrPozycji", noItem);
      poz.addIntegerValue("Towid", item.getTowid());
      poz.addIntegerValue("TypPoz", 1);
      poz.addIntegerValue("PoziomCen", formula.poziomCenToInt());
      poz.addIntegerValue("Metoda", 1);
      if (item.isQuantityPositive()) {
         poz.addBigDecimalValue("IloscPlus", item.getQuantity().asBigDecimal());
         poz.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
      } else {
         poz.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
         poz.addBigDecimalValue("IloscMinus", item.getQuantity().negate().round(3).asBigDecimal());
      }
      poz.addBigDecimalValue("CenaPrzedRab", item.getPriceMag().asBigDecimal());
      poz.addBigDecimalValue("CenaPoRab", item.getPriceMag().asBigDecimal());
      poz.addBigDecimalValue("CenaDomyslna", item.getPriceMag().asBigDecimal());
      poz.addBigDecimalValue("Wartosc", item.getPriceMag().multiply(item.getQuantity()).round(2).asBigDecimal());
      poz.addBigDecimalValue("CenaDet", item.getPriceDet().asBigDecimal());
      poz.addBigDecimalValue("CenaMag", item.getPriceMag().asBigDecimal());
      poz.addIntegerValue("Stawka", item.getVatRate().asInteger());
      poz.addIntegerValue("TypTowaru", new Pcm72ProductType(item.getProductType()).getPcmType());
      if (item.getPurchasePriceFromLot() != null) {
         poz.addBigDecimalValue("cenaZakupuZPartiiMM", item.getPurchasePriceFromLot().asBigDecimal());
      }
      poz.addStringValue("Barcode", item.getBarcode());
      return poz;
   }

   /**
    * Builds a per-rate breakdown: line nettos are summed per rate, VAT is computed once on each
    * sum, and the list is returned sorted by rate ascending. Two lines at rate 23 with netto 10.00
    * and 5.00 give one entry with netto 15.00 and VAT on 15.00. The DokId of each entry comes from
    * the first item met for that rate.
    */
   private static ArrayList<TLocRozbicieDok> przeliczRozbicieDokDlaPartii(HashMap<Integer, Pcm72PozDokExt> items) {
      HashMap<Integer, TLocRozbicieDok> mapRozbicie = new HashMap<>();
      for (Pcm72PozDokExt poz : items.values()) {
         Integer stawka = poz.pozDok.getStawka();
         // Rate -100 is stored under -1, and like rate 0 it receives zero VAT below.
         if (stawka.intValue() == -100) {
            stawka = new Integer(-1);
         }

         INumber quantity = TNumbersFactory.ZERO;

         // IloscPlus wins when positive, otherwise a positive IloscMinus becomes a negative
         // quantity; an item with neither contributes a quantity of zero.
         if (poz.pozDok.getIloscPlus().isPositive()) {
            quantity = poz.pozDok.getIloscPlus();
         } else if (poz.pozDok.getIloscMinus().isPositive()) {
            quantity = poz.pozDok.getIloscMinus().negate();
         }

         // A group price, when present, takes the place of the item's CenaPoRab.
         INumber price = poz.price != null ? poz.price : poz.pozDok.getCenaPoRab();

         INumber netto = price.round(2).multiply(quantity).round(2);
         INumber podatek = TNumbersFactory.ZERO;

         if (mapRozbicie.containsKey(stawka)) {
            TLocRozbicieDok rec = mapRozbicie.get(stawka);
            rec.netto = rec.netto.add(netto);
            rec.podatek = rec.podatek.add(podatek);
         } else {
            TLocRozbicieDok rec = new TLocRozbicieDok(poz.pozDok.getDokId(), stawka, netto, podatek);
            mapRozbicie.put(stawka, rec);
         }
      }
      ArrayList<TLocRozbicieDok> lista = new ArrayList<>();

      for (TLocRozbicieDok rec : mapRozbicie.values()) {
         if ((rec.stawka != 0) && (rec.stawka != -1)) {
            INumber netto = rec.netto;
            rec.podatek = TPcmDocFormula.computeVatFromNetto(TNumbersFactory.createNumber(rec.stawka.intValue()), netto).round(2);
         } else {
            rec.podatek = TNumbersFactory.ZERO;
         }
         lista.add(rec);
      }

      Collections.sort(lista, new Comparator<TLocRozbicieDok>() {
         @Override
         public int compare(TLocRozbicieDok arg0, TLocRozbicieDok arg1) {
            return arg0.stawka.compareTo(arg1.stawka);
         }
      });

      return lista;
   }

   /**
    * Turns each wzid group of rows into a PacketId (the product at Kolejnosc 1) and an
    * IngredientItems table built from the rows after it. Each ingredient quantity is divided by
    * the packet quantity and negated, so a consumed ingredient comes out positive.
    */
   private static class TIngredientUdrVerticalConverter implements UdrVerticalConverter {

      private IUdrIdFactory idFac;

      private TIngredientUdrVerticalConverter(IUdrIdFactory idf) {
         idFac = idf;
      }

      @Override
      public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap fromColumnMap) {
         UdrRowConverter.UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();

         udrColumnMap.put("PacketId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
         udrColumnMap.put("IngredientItems", new TUdrColumnMapItem(1, UdrStruct.FieldType.TABLE));

         return udrColumnMap;
      }

      @Override
      public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> rowList) throws UdrException {

         Object[] result = new Object[2];

         // When the first position's quantity is zero or negative, no division happens and
         // ingredient quantities are multiplied by it instead; a zero packet quantity therefore
         // makes every ingredient zero.
         INumber quantityOfParentId = TNumbersFactory.ONE;
         INumber divisorOfParentId = null;
         for (int i = 0; i < rowList.size(); i++) {
            int sequence = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("kolejnosc").getColumnNumber()].toString()).asInt();
            if (sequence == 1) {
               INumber plus = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscPlus").getColumnNumber()].toString());
               INumber minus = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscMinus").getColumnNumber()].toString());
               quantityOfParentId = plus.subtract(minus);
               divisorOfParentId = null;

               if (quantityOfParentId.compareTo(TNumbersFactory.ZERO) > 0) {
                  try {
                     // Each ingredient quantity is divided by the packet quantity: for example a
                     // packet quantity of 4 turns an ingredient with minus 2 into 0.5, and a packet
                     // quantity of 3 turns minus 3 into 1.
                     divisorOfParentId = quantityOfParentId;
                     quantityOfParentId = TNumbersFactory.ONE;
                  } catch (ArithmeticException ex) {
                     new UdrException("Błąd dzielenia ilości", ex);
                  }
               }

               int id = UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("towid").getColumnNumber()]);
               // If no row in the group has Kolejnosc 1, PacketId stays null.
               result[0] = TUdrIdFactory.createIdFactory().createFromInt(id);
            }
         }

         TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

         for (int i = 0; i < rowList.size(); i++) {
            int sequence = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("kolejnosc").getColumnNumber()].toString()).asInt();
            if (sequence > 1) {
               INumber plus = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscPlus").getColumnNumber()].toString());
               INumber minus = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscMinus").getColumnNumber()].toString());
               INumber quantity = plus.subtract(minus);
               if (divisorOfParentId != null)
                  quantity = TNumbersFactory.createNumber(quantity.asBigDecimal().divide(divisorOfParentId.asBigDecimal(), MathContext.DECIMAL128));

               int id = UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("towid").getColumnNumber()]);

               TBasicUdrStruct udr = new TBasicUdrStruct();

               // quantityOfParentId is 1 after a division, so this negation is the only change to
               // the divided value; an ingredient with minus 3 under packet quantity 3 gives 1.
               udr.addBigDecimalValue("quantity", quantity.multiply(quantityOfParentId).negate().asBigDecimal());
               udr.addIdentifierValue("ingredientid", idFac.createFromInt(id));

               subTable.addElement(udr);
            }
         }

         result[1] = subTable;
         return result;
      }

      @Override
      public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] previousRow, Object[] actualRow) {
         UdrRowConverter.UdrColumnMapItem item = columnMap.get("wzid");
         if (UdrFactory.getKeyIdAsInt(previousRow[item.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(actualRow[item.getColumnNumber()])) {
            return true;
         }
         return false;
      }
   }

   /**
    * Folds the rows of one template into a single struct. For each position it reads the product
    * record and that product's warehouse row for magid, then merges in the position's quantity,
    * towid and ordinal. The position with positive plus becomes TowarPrzych and every other
    * position is appended to Pozycje.
    */
   private static class TWzorzecUdrVerticalConverter implements UdrVerticalConverter {

      private ISqlDbResource dbRes;
      private int magid;

      TWzorzecUdrVerticalConverter(ISqlDbResource dbRes, int magid) {
         this.dbRes = dbRes;
         this.magid = magid;
      }

      @Override
      public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap fromColumnMap) {
         UdrRowConverter.UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();

         udrColumnMap.put("Wzid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
         udrColumnMap.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
         udrColumnMap.put("TowarPrzych", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRUCT));
         udrColumnMap.put("Pozycje", new TUdrColumnMapItem(3, UdrStruct.FieldType.TABLE));
         udrColumnMap.put("Automatyczny", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
         udrColumnMap.put("TypWzorca", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
         return udrColumnMap;
      }

      @Override
      public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> rowList) throws UdrException {
         Object[] result = new Object[6];

         result[0] = UdrFactory.getKeyIdAsInt(rowList.get(0)[columnMap.get("wzid").getColumnNumber()]);
         result[1] = rowList.get(0)[columnMap.get("nazwa").getColumnNumber()];
         // Automatyczny defaults to 1 when the column is missing or null, unlike findFormulaAll,
         // which uses -1. TypWzorca stays null in that case.
         result[4] = new Integer(1);

         if (columnMap.containsKey("Automatyczny") && rowList.get(0)[columnMap.get("Automatyczny").getColumnNumber()] != null) {
            result[4] = (Integer) rowList.get(0)[columnMap.get("Automatyczny").getColumnNumber()];
         }
         if (columnMap.containsKey("TypWzorca") && rowList.get(0)[columnMap.get("TypWzorca").getColumnNumber()] != null) {
            result[5] = (Integer) rowList.get(0)[columnMap.get("TypWzorca").getColumnNumber()];
         }

         TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

         for (int i = 0; i < rowList.size(); i++) {
            int sequence = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("kolejnosc").getColumnNumber()].toString()).asInt();
            INumber plus = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscPlus").getColumnNumber()].toString());
            INumber minus = TNumbersFactory.createNumber(rowList.get(i)[columnMap.get("iloscMinus").getColumnNumber()].toString());
            INumber quantity = plus.subtract(minus);
            int id = UdrFactory.getKeyIdAsInt(rowList.get(i)[columnMap.get("towid").getColumnNumber()]);

            TBasicUdrStruct ingredientUdrStruct = new TBasicUdrStruct();
            ingredientUdrStruct.addBigDecimalValue("quantity", quantity.asBigDecimal());
            ingredientUdrStruct.addIntegerValue("towid", id);
            ingredientUdrStruct.addIntegerValue("ordinal", sequence);

            UdrStruct udrStruct = null;
            try {
               udrStruct = TPcmTowar.readTowarRecordByTowid(id, dbRes, false);
               // With no warehouse row for magid, stanmag and cenamag are supplied as zero, so
               // every position carries both fields.
               UdrStruct udrStructMag = TPcmTowar.towarMag(id, magid, dbRes, false);
               if (udrStructMag != null) {
                  udrStruct = UdrFactory.combineUdrStruct(udrStructMag, udrStruct);
               } else {
                  TBasicUdrStruct udrStructMagTmp = new TBasicUdrStruct();
                  udrStructMagTmp.addBigDecimalValue("stanmag", new BigDecimal(0));
                  udrStructMagTmp.addBigDecimalValue("cenamag", new BigDecimal(0));
                  udrStruct = UdrFactory.combineUdrStruct(udrStructMagTmp, udrStruct);
               }
               udrStruct = UdrFactory.combineUdrStruct(ingredientUdrStruct, udrStruct);

            } catch (ESqlDbException ex) {
               // a product that cannot be read stops reading the recipe
               throw new UdrException(ex.getMessage(), ex);
            }

            // If several positions have positive plus, the last one processed becomes TowarPrzych;
            // a template with none leaves TowarPrzych null.
            if (plus.isPositive()) {
               result[2] = udrStruct;
            } else {
               subTable.addElement(udrStruct);
            }
         }
         result[3] = subTable;
         return result;
      }

      @Override
      public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] previousRow, Object[] actualRow) {
         UdrRowConverter.UdrColumnMapItem item = columnMap.get("wzid");
         if (UdrFactory.getKeyIdAsInt(previousRow[item.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(actualRow[item.getColumnNumber()])) {
            return true;
         }
         return false;
      }
   }

   /**
    * Accumulator for one VAT rate in przeliczRozbicieDokDlaPartii; asUdr exposes it under the
    * DokId, Stawka, Netto and Podatek field names.
    */
   private static class TLocRozbicieDok {

      Integer dokId = null;
      Integer stawka = null;
      INumber netto = TNumbersFactory.ZERO;
      INumber podatek = TNumbersFactory.ZERO;

      public TLocRozbicieDok(Integer docId, Integer vatRate, INumber netto, INumber vat) {
         this.stawka = vatRate;
         this.netto = netto;
         this.podatek = vat;
         this.dokId = docId;
      }

      UdrStruct asUdr() {
         TBasicUdrStruct udr = new TBasicUdrStruct();

         udr.addIntegerValue("DokId", dokId);
         udr.addIntegerValue("Stawka", stawka);
         udr.addBigDecimalValue("Netto", netto.asBigDecimal());
         udr.addBigDecimalValue("Podatek", podatek.asBigDecimal());

         return udr;
      }
   }

   /**
    * Pairs a document item with an optional group price; when the price is set,
    * przeliczRozbicieDokDlaPartii uses it in place of the item's CenaPoRab.
    */
   private static class Pcm72PozDokExt {

      private Pcm72PozDok pozDok = null;
      private INumber price = null;

      public Pcm72PozDokExt(Pcm72PozDok pozDok, INumber cenaGrupy) {
         this.pozDok = pozDok;
         this.price = cenaGrupy;
      }
   }
}
