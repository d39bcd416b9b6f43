package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Holds one shop's replication state: interrupted-session markers and last-transferred ids are
 * stored as Konfig rows in group "JPcmRepl_PrzerwanaSesja", named from the local shop id.
 */
public class TKK1Db {

  private Pcm72TowarReplikowanePola polaTow = null;
  private Pcm72Sklep locSklep = null;
  private Pcm72KonfigCentrala locKonfigCentr = null;
  private Pcm72KontrahentReplikowanePola locPolaKontr = null;

  private boolean locKasowacNrRej = false;
  private boolean locWymusicReplikacjeRegulPCL = false;

  private IEventJournal locLog = null;
  private ISqlDatabase locDb = null;

  /**
   * Returns null when the marker is absent, empty or unparsable. Callers treat null as "no
   * interrupted session", so a corrupt value silently counts as none.
   */
  private IDateTime wczytajCzasPrzerwanejSesji() {
    IDateTime result = null;
    try {
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), "JPcmRepl_PrzerwanaSesja", "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()), true);
      if (par.getParWartosc().length() > 0) {
        // The pattern must match the one used in zapiszCzasPrzerwanejSesji exactly, down to the
        // colon before the milliseconds, e.g. "05.03.2021 14:07:09:042".
        result = TDateTimeFactory.createDateTime("dd.MM.yyyy HH:mm:ss:SSS", par.getParWartosc());
      }
    } catch (Throwable e) {
    }
    return result;
  }

  /**
   * Errors are swallowed, so a failed write leaves no marker and gives no signal to the caller.
   */
  private void zapiszCzasPrzerwanejSesji(IDateTime czasEksportuCentrali) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()));
      par.setParWartosc(czasEksportuCentrali.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  /**
   * The key combines the local shop id and the source shop id, e.g. shop 3 and sklepId 7 give
   * "Sklep_3_SklepDokId_7". The readers must build the same name.
   */
  private void zapiszLastSklepDokId(int sklepId, int sklepDokId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepDokId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepDokId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  /**
   * Returns null when nothing is stored. A non-numeric value makes parseInt throw, which is
   * swallowed and also gives null.
   */
  private Integer odczytajLastSklepDokIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepDokId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
      // nie przerywaj
    }
    return result;
  }

  private void zapiszLastSklepParId(int sklepId, int sklepParId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepParId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepParId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  private Integer odczytajLastSklepParIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepParId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
      // nie przerywaj
    }
    return result;
  }

  private void zapiszLastSklepTowId(int sklepId, int sklepTowId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepTowId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepTowId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  private Integer odczytajLastSklepTowIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepTowId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
      // nie przerywaj
    }
    return result;
  }

  private void zapiszLastSklepKontrId(int sklepId, int sklepKontrId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepKontrId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepKontrId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  private void zapiszLastSklepKontoId(int sklepId, int sklepKontoId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepKontoId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepKontoId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  private Integer odczytajLastSklepKontrIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepKontrId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
      // nie przerywaj
    }
    return result;
  }

  /**
   * Same contract as the other readers: null for missing, empty or unparsable values.
   */
  private Integer odczytajLastSklepKontoIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepKontoId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
    }
    return result;
  }

  /**
   * Deletes every marker of this shop in one statement. The LIKE pattern "Sklep_<id>%" also
   * matches shops whose id begins with the same digits, e.g. shop 1 matches
   * "Sklep_12_SklepDokId_3".
   */
  private void usunCzasPrzerwanejSesji() {
    try {
      String sql = "delete from Konfig where ParGrupa=:dParGrupa and ParNazwa like :dParNazwa";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dParGrupa", "JPcmRepl_PrzerwanaSesja"));
      params.add(TSqlDbNamedFactory.createParam("dParNazwa", "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "%"));
      TSqlDbNamedFactory.write(locDb.getSingleResource(), sql, params, "", true);
    } catch (Throwable e) {
    }
  }

  public void zapiszTymczasowyCzasEksportu(UdrStruct param) throws Exception {
    ISqlDbResource sqlDb = locDb.getSingleResource();
    try {
      IDateTime czasEksportu = TDateTimeFactory.createDateTime(param.getFieldDateValue("TymczasowyCzasEksportu"));

      // The first recorded time wins. A later call while a marker exists leaves the stored time
      // untouched, so a resumed session restarts from the earliest export time.
      IDateTime prevCzasEksportu = wczytajCzasPrzerwanejSesji();

      if (prevCzasEksportu == null) {
        // The transaction wraps only the write; the read above runs outside it.
        sqlDb.startTransaction();
        // zapiszCzasPrzerwanejSesji swallows its own errors, so a failed store still reaches
        // commit and the caller gets no exception.
        zapiszCzasPrzerwanejSesji(czasEksportu);
        sqlDb.commitTransaction();
      }
    } catch (Throwable e) {
      // Rollback only if a transaction was actually opened. When the marker already existed, none
      // was started.
      if (sqlDb.isInTransaction()) {
        sqlDb.rollbackTransaction();
      }
      throw new Exception(e.getMessage(), e);
    } finally {
      // Released on every path, including the rethrow.
      sqlDb.release();
    }
  }

  /**
   * Builds the configuration package sent to the shop. It also caches the customer and product
   * field sets in locPolaKontr and polaTow as a side effect, so later replication calls depend on
   * this running first.
   */
  public UdrStruct odczytajKonfiguracjeReplikacji() throws ESqlDbException {
    try {
      Pcm72KontrahentReplikowanePola polaKontr = new Pcm72KontrahentReplikowanePola();
      polaKontr.wczytaj(Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "ReplKth", true));
      locPolaKontr = polaKontr;

      polaTow = new Pcm72TowarReplikowanePola();
      polaTow.wczytaj(locDb.getSingleResource(), true);

      Boolean eksportEdi = null, importEdi = null;
      String blokadyWSklepie = null;
      // The EDI and blocking settings are optional. Any failure here is only logged and the
      // matching fields are left out of the result rather than aborting.
      try {
        Pcm72KontrOpis datEksport = Pcm72KontrOpis.wczytaj(locDb.getSingleResource(), locSklep.getSklepId(),
          Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoEksportEdi.getWartosc(), true);
        if (datEksport != null) {
          // Only the text "1" means enabled; any other text gives false.
          eksportEdi = datEksport.getTekst().equalsIgnoreCase("1");
        }
        Pcm72KontrOpis datImport = Pcm72KontrOpis.wczytaj(locDb.getSingleResource(), locSklep.getSklepId(),
          Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoImportEdi.getWartosc(), true);
        if (datImport != null) {
          importEdi = datImport.getTekst().equalsIgnoreCase("1");
        }
        Pcm72KontrOpis datBlokady = Pcm72KontrOpis.wczytaj(locDb.getSingleResource(), locSklep.getSklepId(),
          Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoSpecjalneBlokadyWSklepie.getWartosc(), true);
        if (datBlokady != null) {
          blokadyWSklepie = datBlokady.getTekst();
        }
      } catch (Throwable e) {
        locLog.logEvent(Level.WARNING, getLogPrefix() + e.getMessage(), e);
      }

      TBaseUdrTable polaKonfig = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      UdrClosableIterator parametrowMkSrv = Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "MakroSrvKK", true);
      while (parametrowMkSrv.next()) {
        polaKonfig.addElement(parametrowMkSrv.getCurrentValue());
      }
      // The iterator is closed only after a full loop. An exception while iterating leaves it
      // open.
      parametrowMkSrv.close();

      Pcm72Konfig parametrUrl = Pcm72Konfig.wczytajLubNull(locDb.getSingleResource(), "Pcb", "ResourcesUrl", true);
      if (parametrUrl != null) {
        polaKonfig.addElement(parametrUrl.asUdr());
      }
      Pcm72Konfig parametrPCLOnline = Pcm72Konfig.wczytajLubNull(locDb.getSingleResource(), "Pcb", "PCLOnline", true);
      if (parametrPCLOnline != null) {
        polaKonfig.addElement(parametrPCLOnline.asUdr());
      }
      Pcm72Konfig parametrCykl = Pcm72Konfig.wczytajLubNull(locDb.getSingleResource(), "Pcb", "ParametryCykl", true);
      if (parametrCykl != null) {
        polaKonfig.addElement(parametrCykl.asUdr());
      }

      TBaseUdrTable dodatkiDoWynagrodzen = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // Allowance parameters are read only when the central office enforces them; otherwise an
      // empty table is still sent under the same key.
      if (locKonfigCentr.czyNarzucacDodatkiDoWynagrodzen()) {
        UdrClosableIterator parametryDddWynag = Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "DodatkiDoWynagrodzenia", true);
        while (parametryDddWynag.next()) {
          dodatkiDoWynagrodzen.addElement(parametryDddWynag.getCurrentValue());
        }
        parametryDddWynag.close();
      }

      TBaseUdrTable powodyKorekty = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // Correction reasons are always read, but they are added to the result only when
      // czyNarzucacPowodyKorektyDok holds.
      UdrClosableIterator parametrowPowodyKorekty = Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "Dane_PowodyKorekty", true);
      while (parametrowPowodyKorekty.next()) {
        powodyKorekty.addElement(parametrowPowodyKorekty.getCurrentValue());
      }
      parametrowPowodyKorekty.close();

      String konfigKurierzy = Pcm72Konfig.wczytajParametrWieloskladnikowy(locDb.getSingleResource(), "Dane_logistyczne_kurierzy", "Kurierzy", 0, true);
      String konfigWysylki = Pcm72Konfig.wczytajParametrWieloskladnikowy(locDb.getSingleResource(), "Dane_logistyczne_wysylki", "Rodzaje_wysylki", 0, true);
      String konfiRodzaje = Pcm72Konfig.wczytajParametrWieloskladnikowy(locDb.getSingleResource(), "Dane_wojewodztwa", "Wojewodztwa", 0, true);
      TBasicUdrStruct data = new TBasicUdrStruct();
      data.addStringValue("KonfigWojewodztwa", konfiRodzaje);
      data.addTableValue("PolaKonfig", polaKonfig);
      data.addTableValue("DodatkiDoWynagrodzenia", dodatkiDoWynagrodzen);
      data.addStringValue("KonfigKurierzy", konfigKurierzy);
      data.addStringValue("KonfigWysylki", konfigWysylki);

      data.addStructValue("PolaKontr", polaKontr.asUdr());
      data.addStructValue("Centrala", locKonfigCentr.asUdr());
      data.addStructValue("PolaTow", polaTow.asUdr());

      TBasicUdrStruct sklep = new TBasicUdrStruct();
      sklep.addStructValue("DanePodstawowe", locSklep.asUdr());
      // Optional fields are omitted instead of being sent as false or empty, so the receiver can
      // tell "not configured" from "off".
      if (eksportEdi != null) {
        sklep.addBooleanValue("PlikiEdiEksport", eksportEdi);
      }
      if (importEdi != null) {
        sklep.addBooleanValue("PlikiEdiImport", importEdi);
      }
      if (blokadyWSklepie != null) {
        sklep.addStringValue("SpecjalneBlokadyWSklepie", blokadyWSklepie);
      }
      // Tells the shop that an earlier session broke off at this time. It is sent only while a
      // marker exists.
      IDateTime czasPrzerwanejSesji = wczytajCzasPrzerwanejSesji();
      if (czasPrzerwanejSesji != null) {
        sklep.addDateValue("CzasPrzerwanejSesji", czasPrzerwanejSesji.getTime());
      }

      data.addStructValue("Sklep", sklep);

      data.addDateValue("CzasCentrali", readServerTime().getTime());

      data.addBooleanValue("IstniejeZmianaTylkoCen", Pcm72SklepFlagi.isFieldZmianaTylkoCen());
      data.addIntegerValue("OgraniczenieImportuDoTowCKU", czyOgraniczenieImportuDoTowarowCKU().getValue());

      data.addBooleanValue("IstniejeHurtowniaDanych", isHurtowniaDanych());
      data.addBooleanValue("IstniejeObslugaPartii", isObslugaPartii());
      data.addBooleanValue("IstniejeObslugaPaneli", isObslugaPaneli());
      data.addBooleanValue("IstniejeObslugaKontLoj", isObslugaKontLoj());
      data.addBooleanValue("IstniejeObslugaRODO", czyJestObslugaRODO());
      data.addBooleanValue("IstniejeObslugaNarzucaniaUzytkownikow", isObslugaNarzucaniauzytkownikow());

      // The Max*Id values give the receiver the current upper bounds of this shop's ids for
      // resumable paging.
      data.addIntegerValue("MaxSklepTowId",
        Pcm72SklepTowar.wczytajMaxSklepTowId(locDb.getSingleResource(), locSklep.getSklepId(), true));

      data.addIntegerValue("MaxSklepKontrId",
        Pcm72SklepKontrahent.wczytajMaxSklepKontrId(locDb.getSingleResource(), locSklep.getSklepId(), true));

      data.addIntegerValue("MaxSklepDokId",
        Pcm72SklepDok.wczytajMaxSklepDokId(locDb.getSingleResource(), locSklep.getSklepId(), true));

      if (locKonfigCentr.czyNarzucacPowodyKorektyDok()) {
        data.addTableValue("PowodyKorektyDok", powodyKorekty);
      }

      // The flag is added only when true, so its absence means false.
      if (getEksportAsortymentowBazowych()) {
        data.addBooleanValue("EksportNazwAsortBazowych", getEksportAsortymentowBazowych());
      }

      data.addBooleanValue("KasowacNrRej", locKasowacNrRej);

      data.addBooleanValue("WymusicReplikacjeRegulPCL", locWymusicReplikacjeRegulPCL);

      return data;
    } catch (Throwable e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  /**
   * Incremental export of customers changed since czasOstEks, paged by lastSklepKontrId and limit,
   * honouring the central replication block.
   */
  public UdrStruct odczytajKontrahentow(IDateTime czasOstEks, int lastSklepKontrId, int limit, boolean bezProgu, boolean pominKontraktyKrajow)
          throws ESqlDbException {
    return odczytajKontrahentow(czasOstEks, false, lastSklepKontrId, limit, bezProgu, pominKontraktyKrajow,
      locKonfigCentr.czyBlokadaReplikacjiKth());
  }

  /**
   * Single-customer lookup. The second and fourth positional slots carry sklepKontoId and
   * exportPeselNip where the paged overload passes limit and bezProgu. No time filter is applied
   * and the replication block is bypassed.
   */
  public UdrStruct odczytajKontrahenta(int sklepKontrId, int sklepKontoId, boolean exportPeselNip, boolean pominKontraktyKrajow)
          throws ESqlDbException {
    return odczytajKontrahentow(null, true, sklepKontrId, sklepKontoId, exportPeselNip, pominKontraktyKrajow,
        Pcm72KonfigCentrala.BlokadaReplikacjiKth.BezBlokady);
  }
}
