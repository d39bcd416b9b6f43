/*
 * Builds a VAT rate change document in memory and saves it in one transaction, together with its
 * positions and its breakdown by VAT rate. The constructor creates the header. addPcm72PozDok
 * appends positions and marks the totals stale. sumDocument groups the positions' values by rate
 * into three tables (zak fed from the default price, det from the retail price, mag from the
 * warehouse price) and copies the totals onto the header. store sums again if the totals are
 * stale, numbers the document if it has no number, and inserts the header first, then each
 * position with the header's id, then one breakdown row per rate. It rolls back on failure and
 * always releases the resource.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa do obsługi dokumentu zmiany stawki VAT.
 */
public class TPcmDokZmianaStawkiVat {

  /**
   * rozbiciaDok stays null until sumDocument runs. store runs sumDocument whenever isSummedUp is
   * false, so the breakdown exists before it is used.
   */
  Pcm72Dok dokument = null;
  List<Pcm72PozDok> pozycjeDokumentu = null;
  VatRatesRozbicieDok rozbiciaDok = null;
  /**
   * addPcm72PozDok clears this flag and sumDocument sets it. store sums only while the flag is
   * false.
   */
  private boolean isSummedUp = false; // true - wartości sumowanie grup pozycji

  /**
   * store passes this factory the new document id right after the header insert.
   */
  private IUdrIdFactory idFact = null;

  /**
   * Konstruktor tworzący nowy dokument.
   *
   * @param nrDok - nr dokumentu.
   */
  public TPcmDokZmianaStawkiVat(String nrDok, IUdrIdFactory idFact) {
    // The header starts with document type 100 and price level 5, and the position list starts
    // empty. A null or empty nrDok makes store fetch the next number.
    dokument = new Pcm72Dok(nrDok);
    dokument.setTypDok(100);
    dokument.setPoziomCen(5); //POCZĄTKOWO DOMYŚLNA
    pozycjeDokumentu = new ArrayList<>();
    this.idFact = idFact;
  }

  public Pcm72Dok getPcm72Dok() {
    return dokument;
  }

  /**
   * Zapisuje dokument zmiany stawki VAT.
   *
   * @throws java.sql.SQLException
   * @throws pl.com.galnolix.sqldb.SqlDbOutOfResourcesException
   * @throws pl.com.galnolix.sqldb.SqlDbNoneTransactionException
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   * @throws pl.com.galnolix.udr.UdrException
   * @throws pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException
   */
  public void store(ISqlDbResource dbResoure, IEventJournal eventLog)
          throws SQLException,
          SqlDbOutOfResourcesException,
          SqlDbNoneTransactionException,
          ESqlDbException,
          UdrException,
          VatRateInvalidParameterException {

    try {

      // The transaction opens before summing, so a failure in sumDocument also leads to a
      // rollback.
      dbResoure.startTransaction();

      // Totals are computed once and computed again when positions were added after sumDocument.
      if (!isSummedUp) {
        sumDocument();
      }

      if (dokument.getNrDok() == null || dokument.getNrDok().length() == 0) {
        int typDok = dokument.getTypDok();
        // The number is read through TPcmNumDok.readNextNrDok for the document type and warehouse
        // id, using the same resource and transaction.
        dokument.setNrDok(TPcmNumDok.readNextNrDok(dbResoure, typDok, dokument.getMagid(), true, false));
      }

      // The header must be inserted before the positions and breakdown rows, because both of them
      // take their dokid from the header.
      dokument.insert(dbResoure, false, eventLog); //ustawienie dokument id
      idFact.createFromInt(dokument.getDokid());

      // Positions are stored in list order, so their nrPozycji values (1, 2, 3 and so on) are
      // written in sequence.
      for (int i = 0; i < pozycjeDokumentu.size(); i++) {
        Pcm72PozDok poz = pozycjeDokumentu.get(i);
        poz.setDokId(dokument.getDokid());
        poz.store(dbResoure, eventLog);
      }

      // The count comes from the zak table. getRozbicieDokUdrStruct reads the same index from det
      // and mag, which works because each rate is added to all three tables in the same call.
      for (int i = 0; i < rozbiciaDok.getCount(); i++) {
        TPcmRozbicieDok.writeRozbicieDok(rozbiciaDok.getRozbicieDokUdrStruct(i), dbResoure, false, eventLog, false);
      }

      eventLog.logEvent(Level.INFO, "Zapisano dokument zmiany stawki vat o numerze: " + dokument.getNrDok());
      dbResoure.commitTransaction();

    } catch (SqlDbOutOfResourcesException e) {
      dbResoure.rollbackTransaction();
      throw e;
    } catch (SqlDbNoneTransactionException e) {
      dbResoure.rollbackTransaction();
      throw e;
    } catch (ESqlDbException e) {
      dbResoure.rollbackTransaction();
      throw e;
    } catch (UdrException e) {
      dbResoure.rollbackTransaction();
      throw e;
    } catch (VatRateInvalidParameterException e) {
      dbResoure.rollbackTransaction();
      throw e;
    } catch (SQLException e) {
      dbResoure.rollbackTransaction();
      throw e;
    } catch (RuntimeException e) {
      dbResoure.rollbackTransaction();
      throw e;
    } finally {
      // Runs after both commit and rollback, so the resource is released whatever the outcome.
      dbResoure.release();
    }

  }

  /**
   * Dodaje pozycję do dokumentu.
   */
  public void addPcm72PozDok(INumber iloscPlus, int towId, int stawka, INumber cenaDet, INumber cenaMag, INumber cenaDomyslna, boolean plus) {

    // A plus position gets typPoz 1 and any other gets typPoz 4. sumDocument negates the quantity
    // of type 4 positions. The default price also fills both discount prices. The position number
    // is the list size plus one, so with two positions already present the new one gets 3.
    Pcm72PozDok dok = new Pcm72PozDok();
    dok.setTowId(towId);
    dok.setStawka(stawka);
    dok.setIloscPlus(iloscPlus);
    if (plus) {
      dok.setTypPoz(1);
    } else {
      dok.setTypPoz(4);
    }
    dok.setCenaDet(cenaDet);
    dok.setCenaMag(cenaMag);
    dok.setCenaDomyslna(cenaDomyslna);
    dok.setCenaPoRab(cenaDomyslna);
    dok.setCenaPrzedRab(cenaDomyslna);
    // The value is the default price times the unsigned quantity, with no rounding. For example,
    // 12.50 × 4 gives 50.00 even for a minus position.
    dok.setWartosc(cenaDomyslna.multiply(iloscPlus));
    dok.setPoziomCen(5);
    dok.setMetoda(1);
    dok.setNrPozycji(pozycjeDokumentu.size() + 1);
    pozycjeDokumentu.add(dok);
    isSummedUp = false;

  }

  /**
   * Sumowanie wartości w poszcz. stwakach.
   *
   * @throws VatRateInvalidParameterException
   */
  public void sumDocument() throws VatRateInvalidParameterException, UdrException {
    boolean fullBreakdown = true; //true - rozbicie z wartościami netto i brutto
    // A new breakdown is built on each call, so calling sumDocument again recomputes the totals
    // instead of adding to earlier ones.
    rozbiciaDok = new VatRatesRozbicieDok(fullBreakdown);
    for (int i = 0; i < pozycjeDokumentu.size(); i++) {
      Pcm72PozDok poz = pozycjeDokumentu.get(i);

      // The integer rate is turned into a fraction. For example, 23 becomes 0.23, and
      // getRozbicieDokUdrStruct multiplies it back to 23.
      Double stawka = ((double) poz.getStawka() / (double) 100);
      IVatRate vatRate = TRetailVatRateFactory.createVatRate();
      vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));

      // Unit prices are rounded to 2 places before the gross price is computed, and the gross
      // price is rounded again. The multiplication by quantity below is not rounded afterwards.
      INumber detNetto = poz.getCenaDet().round(2);
      INumber detBrutto = vatRate.computeBruttoFrom(detNetto).round(2);

      INumber domNetto = poz.getCenaDomyslna().round(2);
      INumber domBrutto = vatRate.computeBruttoFrom(domNetto).round(2);

      INumber magNetto = poz.getCenaMag().round(2);
      INumber magBrutto = vatRate.computeBruttoFrom(magNetto).round(2);

      INumber iloscPrzychod = poz.getIloscPlus();

      // Type 1 keeps the quantity, type 4 negates it, and any other type keeps it unchanged.
      if (poz.getTypPoz() == 1){
        iloscPrzychod = iloscPrzychod; //quantity gain
      }
      else if (poz.getTypPoz() == 4){
        iloscPrzychod = iloscPrzychod.negate(); //quantity minus
      }

      // Each value is the unit price times the signed quantity. For example, a type 4 position
      // with quantity 2 and retail net price 10.00 gives detNettoWartosc of -20.00.
      INumber detBruttoWartosc = detBrutto.multiply(iloscPrzychod);
      INumber domBruttoWartosc = domBrutto.multiply(iloscPrzychod);
      INumber magBruttoWartosc = magBrutto.multiply(iloscPrzychod);

      INumber detNettoWartosc = detNetto.multiply(iloscPrzychod);
      INumber domNettoWartosc = domNetto.multiply(iloscPrzychod);
      INumber magNettoWartosc = magNetto.multiply(iloscPrzychod);

      // fullBreakdown is true here, so the six-argument overload runs. The default-price values go
      // into the zak slots.
      if (!fullBreakdown) {
        rozbiciaDok.addVatLevelValue(vatRate, domNettoWartosc, detNettoWartosc, magNettoWartosc);
      } else {
        rozbiciaDok.addVatLevelValue(vatRate, domNettoWartosc, domBruttoWartosc, detNettoWartosc, detBruttoWartosc, magNettoWartosc, magBruttoWartosc);
      }
    }

    // The header total is the zak net plus the zak tax. The zak totals fill the header's netto and
    // podatek, while det and mag fill their own fields.
    java.math.BigDecimal razem = rozbiciaDok.getTotalZakNetto().asBigDecimal().add(rozbiciaDok.getTotalZakPodatek().asBigDecimal());
    java.math.BigDecimal netto = rozbiciaDok.getTotalZakNetto().asBigDecimal();
    java.math.BigDecimal podatek = rozbiciaDok.getTotalZakPodatek().asBigDecimal();

    java.math.BigDecimal nettoDet = rozbiciaDok.getTotalDetNetto().asBigDecimal();
    java.math.BigDecimal podatekDet = rozbiciaDok.getTotalDetPodatek().asBigDecimal();

    java.math.BigDecimal nettoMag = rozbiciaDok.getTotalMagNetto().asBigDecimal();
    java.math.BigDecimal podatekMag = rozbiciaDok.getTotalMagPodatek().asBigDecimal();

    getPcm72Dok().setRazem(razem);
    getPcm72Dok().setNetto(netto);
    getPcm72Dok().setPodatek(podatek);

    getPcm72Dok().setNettoDet(nettoDet);
    getPcm72Dok().setPodatekDet(podatekDet);

    getPcm72Dok().setNettoMag(nettoMag);
    getPcm72Dok().setPodatekMag(podatekMag);

    isSummedUp = true;
  }

  /**
   * Klasa sumująca dla danej stawki poszczególne wartości dla pozycji
   * magazynowych (MAG), zakupu (ZAK), detalicznych (DET).
   *
   */
  private class VatRatesRozbicieDok {

    IVatRateValuesTab zak = null;
    IVatRateValuesTab det = null;
    IVatRateValuesTab mag = null;

    VatRatesRozbicieDok(boolean fullBreakdown) {
      zak = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
      det = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
      mag = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
    }

    /**
     * This overload passes only net values and leaves the tax for each rate to the tables.
     */
    private void addVatLevelValue(IVatRate vatRate, INumber zakNetto, INumber detNetto, INumber magNetto) throws VatRateInvalidParameterException {
      mag.addVatLevelValue(vatRate, magNetto);
      zak.addVatLevelValue(vatRate, zakNetto);
      det.addVatLevelValue(vatRate, detNetto);
    }

    private void addVatLevelValue(IVatRate vatRate, INumber zakNetto, INumber zakBrutto, INumber detNetto, INumber detBrutto, INumber magNetto, INumber magBrutto) throws VatRateInvalidParameterException {
      // The tax is taken as gross minus net for each price kind. Each result goes into a
      // LocSingleVatRateInfo that is added to its table.
      INumber zakVat = zakBrutto.subtract(zakNetto);
      INumber detVat = detBrutto.subtract(detNetto);
      INumber magVat = magBrutto.subtract(magNetto);
      LocSingleVatRateInfo zakInfo = new LocSingleVatRateInfo(vatRate, zakBrutto, zakVat, zakNetto);
      LocSingleVatRateInfo detInfo = new LocSingleVatRateInfo(vatRate, detBrutto, detVat, detNetto);
      LocSingleVatRateInfo magInfo = new LocSingleVatRateInfo(vatRate, magBrutto, magVat, magNetto);
      mag.addSingleVatRateInfo(magInfo);
      zak.addSingleVatRateInfo(zakInfo);
      det.addSingleVatRateInfo(detInfo);
    }

    /**
     * This looks up the info already stored for the rate in each table, adds the new gross, tax
     * and net values to it, and then adds the combined info.
     */
    private void dump(IVatRate vatRate, INumber zakNetto, INumber zakBrutto, INumber detNetto, INumber detBrutto, INumber magNetto, INumber magBrutto) throws VatRateInvalidParameterException {

      ISingleVatRateInfo magInfoOld = mag.getVatLevelInfoByVatRate(vatRate);
      ISingleVatRateInfo zakInfoOld = zak.getVatLevelInfoByVatRate(vatRate);
      ISingleVatRateInfo detInfoOld = det.getVatLevelInfoByVatRate(vatRate);

      INumber zakVat = zakBrutto.subtract(zakNetto);
      INumber detVat = detBrutto.subtract(detNetto);
      INumber magVat = magBrutto.subtract(magNetto);

      LocSingleVatRateInfo zakInfo = new LocSingleVatRateInfo(vatRate, zakInfoOld.getBrutto().add(zakBrutto), zakInfoOld.getVat().add(zakVat), zakInfoOld.getNetto().add(zakNetto));
      LocSingleVatRateInfo detInfo = new LocSingleVatRateInfo(vatRate, detInfoOld.getBrutto().add(detBrutto), detInfoOld.getVat().add(detVat), detInfoOld.getNetto().add(detNetto));
      LocSingleVatRateInfo magInfo = new LocSingleVatRateInfo(vatRate, magInfoOld.getBrutto().add(magBrutto), magInfoOld.getVat().add(magVat), magInfoOld.getNetto().add(magNetto));

      mag.addSingleVatRateInfo(magInfo);
      zak.addSingleVatRateInfo(zakInfo);
      det.addSingleVatRateInfo(detInfo);

    }

    /**
     * Only zak is counted. store uses this count as the number of breakdown rows.
     */
    private int getCount() {
      return zak.getVatLevelsCount();
    }

    private INumber getTotalZakNetto() {
      return zak.getTotalNetto();
    }

    private INumber getTotalZakPodatek() {
      return zak.getTotalVat();
    }

    private INumber getTotalDetNetto() {
      return det.getTotalNetto();
    }

    private INumber getTotalDetPodatek() {
      return det.getTotalVat();
    }

    private INumber getTotalMagNetto() {
      return mag.getTotalNetto();
    }

    private INumber getTotalMagPodatek() {
      return mag.getTotalVat();
    }

    /**
     * Funkcja zwracająca obiekt UdrStruct dla definicji wiersza z tabeli
     * DOKROZBICIE.
     */
    private UdrStruct getRozbicieDokUdrStruct(int index) throws VatRateInvalidParameterException {
      // The same index is read from all three tables, so it relies on them holding the same rates
      // in the same order.
      ISingleVatRateInfo zakInfo = zak.getVatLevelInfo(index);
      ISingleVatRateInfo detInfo = det.getVatLevelInfo(index);
      ISingleVatRateInfo magInfo = mag.getVatLevelInfo(index);
      TBasicUdrStruct struct = new TBasicUdrStruct();

      // The DokId is read from the header. Before the header insert, this is not yet the id that
      // store assigns, which is why store builds these rows only after inserting the header.
      struct.addIntegerValue("DokId", getPcm72Dok().getDokid());
      // The fractional rate is multiplied back to an integer percentage, so 0.23 becomes 23.
      struct.addIntegerValue("Stawka", zakInfo.getVatRate().getNumericValue().multiply(TNumbersFactory.HUNDRED).asInteger());
      struct.addBigDecimalValue("Netto", zakInfo.getNetto().asBigDecimal());
      struct.addBigDecimalValue("Podatek", zakInfo.getVat().asBigDecimal());

      struct.addBigDecimalValue("NettoDet", detInfo.getNetto().asBigDecimal());
      struct.addBigDecimalValue("PodatekDet", detInfo.getVat().asBigDecimal());

      struct.addBigDecimalValue("NettoMag", magInfo.getNetto().asBigDecimal());
      struct.addBigDecimalValue("PodatekMag", magInfo.getVat().asBigDecimal());

      return struct;
    }
  }

  /**
   * This holds the rate, gross, tax and net values passed to its constructor and returns them
   * unchanged, so each breakdown table receives precomputed values for its rate.
   */
  private class LocSingleVatRateInfo implements ISingleVatRateInfo {

    IVatRate vatRate = null;
    INumber brt = null;
    INumber vat = null;
    INumber net = null;

    public LocSingleVatRateInfo(IVatRate vatRate, INumber brt, INumber vat, INumber net) {
      this.vatRate = vatRate;
      this.brt = brt;
      this.vat = vat;
      this.net = net;
    }

    @Override
    public IVatRate getVatRate() {
      return vatRate;
    }

    @Override
    public INumber getBrutto() {
      return brt;
    }

    @Override
    public INumber getVat() {
      return vat;
    }

    @Override
    public INumber getNetto() {
      return net;
    }
  }

}
