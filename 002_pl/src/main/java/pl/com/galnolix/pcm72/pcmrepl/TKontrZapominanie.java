/*
 * Erases a counterparty's identifying data while first keeping its current details on documents
 * that lack them. It reads a cutoff date, finds documents from that date on that carry no
 * counterparty or payer texts, and stores the counterparty's prepared texts onto each one. It then
 * blanks the counterparty record, deletes several kinds of its descriptive rows, voids its loyalty
 * cards and unlinks its loyalty accounts. It withdraws every consent whose status is 1, logging an
 * event for each, and finally logs a closing event. The database work after the text copying runs
 * in one transaction, which is opened here only if the caller has none.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72StanZgody;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72ZdarzOs;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TKontrZapominanie {



  /**
   * Throws Exception wrapping any failure, and releases the resource at the end when
   * zamknijResource is true, whether it succeeds or fails.
   */
  public static void zapomnijKontrahenta(ISqlDbResource resource, int kontrId, String nowaNazwa, boolean zamknijResource) throws Exception {
    boolean ownTransaction = false;
    try {

      // Documents dated before this cutoff are left untouched by the text copying below.
      IDateTime dD = odczytajDateBO(resource, zamknijResource);

      // The texts are built from the record before it is blanked further down, so documents
      // receive the pre-erasure details; reordering these steps would copy empty fields.
      ArrayList tekstyK = Pcm72Kontrahent.przygotujTekstyKontrahenta(resource, kontrId, false);
      ArrayList dokById = wczytajDokBezDrukKontr(resource, dD, kontrId, 0, false);
      for (int dx = 0; dx < dokById.size(); dx++) {
        int dokId = ((Integer) dokById.get(dx)).intValue();
        for (int tx = 0; tx < tekstyK.size(); tx++) {
          Pcm72TekstDok td = (Pcm72TekstDok) tekstyK.get(tx);
          // The same text objects are reused for every document, so each one is re-flagged and
          // re-pointed at the next DokId before it is stored again.
          td.setChangeFlag();
          td.setDokid(dokId);
          td.store(true, resource, false);
        }
      }

      ArrayList tekstyP = Pcm72Kontrahent.przygotujTekstyPlatnika(resource, kontrId, false);
      // Mode 1 selects documents where the counterparty appears with Znaczenie 1 in DokDodKth, and
      // checks the payer text meanings instead.
      dokById = wczytajDokBezDrukKontr(resource, dD, kontrId, 1, false);
      for (int dx = 0; dx < dokById.size(); dx++) {
        int dokId = ((Integer) dokById.get(dx)).intValue();
        for (int tx = 0; tx < tekstyP.size(); tx++) {
          Pcm72TekstDok td = (Pcm72TekstDok) tekstyP.get(tx);
          td.setChangeFlag();
          td.setDokid(dokId);
          td.store(true, resource, false);
        }
      }

      // The transaction starts only after the text copies, so when the caller has no transaction
      // those stores are not rolled back by a later failure.
      if (!resource.isInTransaction()) {
        resource.startTransaction();
        ownTransaction = true;
      }

      Pcm72Kontrahent kontrh = Pcm72Kontrahent.wczytajById(resource, kontrId, false);
      kontrh.setNazwa(nowaNazwa);
      kontrh.setNaPrzelewie1("");
      kontrh.setNaPrzelewie2("");
      kontrh.setSkrot("");
      kontrh.setUlica("");
      kontrh.setNrDomu("");
      kontrh.setNrLokalu("");
      kontrh.setKod("");
      kontrh.setMiasto("");
      kontrh.setPoczta("");
      kontrh.setTelefon("");
      kontrh.setFax("");
      kontrh.setEMail("");
      kontrh.setBank("");
      kontrh.setKonto("");
      kontrh.setNip("");
      // Osoba is set to -1 rather than blank, and Aktywny 0 marks the record inactive.
      kontrh.setOsoba(-1);
      kontrh.setAktywny(0);
      kontrh.store(true, resource, false);

      // Each statement removes one group of KontrOpis meanings for this counterparty; the last
      // three take their meaning values from the TPCMZnaczenieKontrOpis enum.
      String sqlDelete8 = "delete from KontrOpis where (Znaczenie in (61,62) or (Znaczenie>=8000 and Znaczenie<=9999)) and KontrId=" + Integer.toString(kontrId);
      String sqlDelete9 = "delete from KontrOpis where Znaczenie in (115,116,117) and KontrId=" + Integer.toString(kontrId);
      String sqlDeleteA = "delete from KontrOpis where Znaczenie in (63,64,65,66,67,68,69,70,71,72,73,74,75,76,77) and KontrId=" + Integer.toString(kontrId);
      String sqlDeleteB = "delete from KontrOpis where Znaczenie=" + Integer.toString(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNaszeKonto.getWartosc()) + " and KontrId=" + Integer.toString(kontrId);
      String sqlDeleteC = "delete from KontrOpis where Znaczenie=" + Integer.toString(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoKartaMatka.getWartosc()) + " and KontrId=" + Integer.toString(kontrId);
      String sqlDeleteD = "delete from KontrOpis where Znaczenie=" + Integer.toString(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataUrodzenia.getWartosc()) + " and KontrId=" + Integer.toString(kontrId);
      
      // Cards are found through the loyalty accounts owned by the counterparty, and each gets an
      // invalidation time with its holder and description fields emptied.
      String sqlUpdE = "update KartaLoj set Uniewazniono=getdate(), Posiadacz='', Opis1='', Opis2='' where KontoId in (select KontoId from kontoLoj where KontrId="+Integer.toString(kontrId)+")";
      String sqlUpdF = "update KontoLoj set Zmiana=getdate() where KontrId="+Integer.toString(kontrId);
      // F1 and F2 touch accounts linked in either direction through PowKontLoj, so they must run
      // before the L1 and L2 deletes remove those links.
      String sqlUpdF1 = "update KontoLoj set Zmiana=getdate() where KontoId in (select NoweKontoId from PowKontLoj where StareKontoId in (select KontoId from KontoLoj where KontrId="+Integer.toString(kontrId)+"))";
      String sqlUpdF2 = "update KontoLoj set Zmiana=getdate() where KontoId in (select StareKontoId from PowKontLoj where NoweKontoId in (select KontoId from KontoLoj where KontrId="+Integer.toString(kontrId)+"))";
      String sqlDelL1 = "delete from PowKontLoj where NoweKontoId in (select KontoId from KontoLoj where KontrId="+Integer.toString(kontrId)+")";
      String sqlDelL2 = "delete from PowKontLoj where StareKontoId in (select KontoId from KontoLoj where KontrId="+Integer.toString(kontrId)+")";

      TSqlDbNamedFactory.writeStatic(resource, sqlDelete8, "",false);
      TSqlDbNamedFactory.writeStatic(resource, sqlDelete9, "",false);
      TSqlDbNamedFactory.writeStatic(resource, sqlDeleteA, "",false);
      TSqlDbNamedFactory.writeStatic(resource, sqlDeleteB, "",false);
      TSqlDbNamedFactory.writeStatic(resource, sqlDeleteC, "",false);
      TSqlDbNamedFactory.writeStatic(resource, sqlDeleteD, "",false);
      
      TSqlDbNamedFactory.writeStatic(resource, sqlUpdE, "",false);
      
      TSqlDbNamedFactory.writeStatic(resource, sqlUpdF, "",false);
      TSqlDbNamedFactory.writeStatic(resource, sqlUpdF1, "",false);
      TSqlDbNamedFactory.writeStatic(resource, sqlUpdF2, "",false);

      TSqlDbNamedFactory.writeStatic(resource, sqlDelL1, "",false);
      TSqlDbNamedFactory.writeStatic(resource, sqlDelL2, "",false);

      
      // Only consents with status 1 are changed; each gets an event with action 112 and new status
      // 0 before its own status is set to 0.
      List<Pcm72StanZgody> kontrStatyZgody = Pcm72StanZgody.wczytaj(resource, kontrId);
      for (int n=0; n<kontrStatyZgody.size();++n) {
        Pcm72StanZgody stanZgody = kontrStatyZgody.get(n);
        if (stanZgody.getStatus()==1) {
          Pcm72ZdarzOs zdarzOs = new Pcm72ZdarzOs();
          zdarzOs.setAkcja(112);
          zdarzOs.setKontrId(kontrId);
          zdarzOs.setZgId(stanZgody.getZgId());
          zdarzOs.setWersja(stanZgody.getWersja());
          zdarzOs.setNowyStatus(0);
          zdarzOs.setKiedy(TDateTimeFactory.createDateTime().toStringUnified());
          zdarzOs.store(true, resource, false);
          stanZgody.setStatus(0);
          stanZgody.store(true, resource, false);
          // Kiedy comes from the current time, so this 10 ms pause keeps the timestamps of
          // successive consent events apart.
          Thread.sleep(10);        
        }
      }
      
      // One event with action 111 is stored last, after all consent events, whatever the number of
      // consents.
      Pcm72ZdarzOs zdarzOs = new Pcm72ZdarzOs();
      zdarzOs.setAkcja(111);
      zdarzOs.setKontrId(kontrId);
      zdarzOs.setKiedy(TDateTimeFactory.createDateTime().toStringUnified());
      zdarzOs.store(true, resource, false);
      
      // When the caller already held a transaction, committing is left to the caller.
      if (ownTransaction) {
        resource.commitTransaction();
      }

    } catch (Throwable e) {
      // Rollback happens only for a transaction opened here; the cause is kept inside the new
      // Exception.
      if (ownTransaction && resource.isInTransaction()) {
        resource.rollbackTransaction();
      }
      throw new Exception(e.getMessage(), e);
    } finally {
      if (zamknijResource) {
        resource.release();
      }
    }
  }

  /**
   * Returns the latest Data of an active Dok with TypDok 14. When no row comes back or the max is
   * null, the default 1800-01-01 stays, so no document is excluded by date.
   */
  private static IDateTime odczytajDateBO(ISqlDbResource resource, boolean zamknijResource) throws Exception {
    try {
      IDateTime result = TDateTimeFactory.createDateTime(1800, 1, 1);
      String q = "select max(Data) as DataBo from Dok where TypDok=:dTypDok and Aktywny=1";
      ArrayList l = TSqlDbNamedFactory.createEmptyParamList();
      l.add(TSqlDbNamedFactory.createParam("dTypDok", 14));
      UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, q, l, null, false);
      if ((s != null) && (s.getFieldObjectValue("DataBo")!=null)) {
        result = TDateTimeFactory.createDateTime(s.getFieldDateValue("DataBo"));
      }
      return result;
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
  }
  
  /**
   * Joins the ids with commas and no spaces, e.g. {7,4,82} gives "7,4,82"; an empty array gives an
   * empty string.
   */
  private static String przygotujListaId(int[] id) {
    String result = "";
    for (int n=0; n<id.length; ++n) {
      if (n>0) {
        result += ",";
      }
      result += Integer.toString(id[n]);
    }
    return result;
  }

  /**
   * Returns the DokId of each document linked to the counterparty, dated on or after dD, of a
   * listed type, and having no non-empty TekstDok with one of the mode's meanings. trybTypKontr 0
   * uses the DokKontr link and znaczKth; any other value uses DokDodKth and znaczPla.
   */
  private static ArrayList<Integer> wczytajDokBezDrukKontr(ISqlDbResource resource, IDateTime dD, int kontrId, int trybTypKontr, boolean zamknijResource) throws Exception {
    // Document types whose documents are checked; other types are never returned.
    int[] typDokWymaganePraceKsiegowe = new int[] {7,4,82,26,2,5,27,34,37,32,33,44,40,36,91,31,81,51,1,6,3};
    // Text meanings checked in mode 0: a document that already has a non-empty text with any of
    // these is skipped.
    int[] znaczKth =new int[] {
      88,
      93,
      89,
      90,
      91,
      92,
      147,
      148,
      145,
      146,
      149,
      150,
      151,
      152,
      153,
      154,
      94,
      95};
    // Text meanings checked in any mode other than 0, used in the same way as znaczKth.
    int[] znaczPla =new int[] {
      157,
      162,
      158,
      159,
      160,
      161,
      167,
      168,
      165,
      166,
      169,
      170,
      171,
      172,
      173,
      174,
      163,
      164};
    ArrayList<Integer> result = new ArrayList<Integer>();
    try {
      String sql = "select DokId from Dok ";
      if (trybTypKontr==0) {
        sql += "where exists (select top 1 DokId from DokKontr ";
        sql += " where DokId = Dok.DokId and KontrId = ";
        sql += kontrId;
        sql += ") ";
      } else {
        sql += "where exists (select top 1 DokId from DokDodKth ";
        sql += " where DokId = Dok.DokId and KontrId = ";
        sql += kontrId;
        sql += " and Znaczenie = ";
        sql += 1;
        sql += ") ";
      }
      // Only the date is bound as a parameter; the id and the lists are written into the SQL text.
      sql += "and   Data >= :dData ";
      sql += "and   TypDok in (\r\n";
      sql += przygotujListaId(typDokWymaganePraceKsiegowe);
      sql += ") ";
      sql += "and   not exists (select top 1 DokId from TekstDok ";
      sql += " where DokId = Dok.DokId and Tekst <> '' ";
      sql += " and Znaczenie in (";
      if (trybTypKontr==0) {
        sql += przygotujListaId(znaczKth);
      } else {
        sql += przygotujListaId(znaczPla);
      }
      sql += "))";
      try {
        ArrayList l = TSqlDbNamedFactory.createEmptyParamList();
        l.add(TSqlDbNamedFactory.createParam("dData", dD));
        // Each row's DokId is converted to int and added in the order the query returns them.
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, l, null, false);
        while (it.next()) {
          result.add(UdrFactory.getKeyIdAsInt(it.getCurrentValue().getFieldObjectValue("DokId")));
        }
        it.close();
      } catch (Throwable e) {
        throw new Exception(e.getMessage(), e);
      } finally {
        if (zamknijResource) {
          resource.release();
        }
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (zamknijResource) {
        resource.release();
      }
    }
    return result;
  }
  
}
