/*
 * Builds one document in memory, with its positions and a per-VAT-rate breakdown, then saves it
 * through the caller's database resource. Positions are added with addPcm72PozDok. sumDocument
 * totals their rounded net and gross amounts by rate in three tables (zak, det, mag) and copies
 * the totals onto the Pcm72Dok header. store then writes the header, the positions, the breakdown
 * rows and an optional counterparty link, in that order. The positions and breakdown rows need the
 * document id, so they are written after the header insert. isSummedUp records whether sumDocument
 * has run, so store sums the document only when it has not.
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
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
  Umożliwia przygotowanie w pamięci i zapisanie do bazy dokumentu MW
 */
public class TPcmDokMw {

    Pcm72Dok dokument = null;
    List<Pcm72PozDok> pozycjeDokumentu = null;
    /**
     * Stays null until sumDocument runs. store reads it in the breakdown loop, so it must be set
     * before that loop.
     */
    VatRatesRozbicieDok rozbiciaDok = null;
    /**
     * Set by sumDocument and never cleared. Positions added after summing are therefore missing
     * from the totals unless sumDocument is called again before store.
     */
    private boolean isSummedUp = false;
    /**
     * When null, store writes no DokKontr link.
     */
    private Integer kontrid = null;

    public Integer getKontrid() {
        return kontrid;
    }

    public void setKontrid(Integer kontrid) {
        this.kontrid = kontrid;
    }

    /**
     * Sets the document type, price level and first option to fixed codes; the position list
     * starts empty.
     */
    public TPcmDokMw( String nazwa )
    {
        dokument = new Pcm72Dok(nazwa);
        dokument.setTypDok(6);
        dokument.setPoziomCen(6);
        dokument.setOpcja1(1);
        pozycjeDokumentu  = new ArrayList<Pcm72PozDok>();
    }

    public Pcm72Dok getPcm72Dok()
    {
        return dokument;
    }

    /**
     * Catches ESqlDbException, UdrException and VatRateInvalidParameterException, rolls the
     * transaction back and rethrows. It neither commits nor releases the resource; every nested
     * write passes release false.
     */
    public void store(ISqlDbResource resource, IEventJournal journal)
            throws SQLException, SqlDbOutOfResourcesException, SqlDbNoneTransactionException, ESqlDbException, UdrException, VatRateInvalidParameterException
    {
        try {

            /* Dla dokumentu należy:
            1 - wygenerować numer dokumentu, jeśli jeszcze nie istnieje
            2 - dodać rekord główny do PcmDok
            3 - dla pozycji dodać rekordy do PozDok
            4 - zapisać rozbicie kwot dokumentu do PCMRozbicieDok, które jest liczone dla całości dokumentu
            5 - dodać relację z Kontrahentem
             */
            if (! isSummedUp ) {
                // The totals must be on the header before the insert, and rozbiciaDok must exist
                // for the breakdown loop below.
                sumDocument();
            }

            // A null or empty number is replaced by the next number for this document type and
            // warehouse id; an existing number is kept.
            if(dokument.getNrDok()==null || dokument.getNrDok().length() == 0) {
                dokument.setNrDok(TPcmNumDok.readNextNrDok(resource, dokument.getTypDok(), dokument.getMagid(),
                        true, false));
            }
            // The insert must come before the positions, breakdown and link, because all of them
            // read getDokid.
            dokument.insert(resource, false, journal);

            for( int i=0 ; i<pozycjeDokumentu.size() ; i++ )
            {
                Pcm72PozDok pozycjaDokumentu = pozycjeDokumentu.get(i);
                /* ustawiam ID */
                pozycjaDokumentu.setDokId(dokument.getDokid());
                // A failure stops the loop and reaches the rollback, so no later positions are
                // stored.
                pozycjaDokumentu.store(resource,journal);
            }
            /* zapis rozbicia dokumentu */
            for( int i=0 ; i<rozbiciaDok.getCount() ; i++ )
            {
                // Writes one row per VAT rate. getRozbicieDokUdrStruct takes DokId from the header
                // inserted above.
                TPcmRozbicieDok.writeRozbicieDok(rozbiciaDok.getRozbicieDokUdrStruct(i), resource, false, journal,false);
            }
            if(getKontrid() != null) {
                // Uses the int overload, which inserts the link or updates it only if the stored
                // counterparty differs.
                TPcmDokKontr.writeDokKontr(dokument.getDokid(), getKontrid(), resource, false);
            }

            // Logged only after every write above has succeeded.
            journal.logEvent(Level.INFO, "Zapisano dokument MW o numerze: " + dokument.getNrDok());

        }
        catch (ESqlDbException e)
        {
            resource.rollbackTransaction();
            throw e;
        }
        catch (UdrException e)
        {
            resource.rollbackTransaction();
            throw e;
        }
        catch (VatRateInvalidParameterException e)
        {
            resource.rollbackTransaction();
            throw e;
        }

    }


    /**
     * Positions are numbered from 1 in the order they are added; the third call sets NrPozycji 3.
     * The cenaZak argument is stored as CenaMag and CenaDomyslna, while cenaMag is stored as the
     * price before and after discount and sets Wartosc. For example, ilosc 3 with cenaMag 2.50
     * gives 7.50.
     */
    public void addPcm72PozDok(INumber ilosc, int towId, int stawka, INumber cenaDet, INumber cenaZak, INumber cenaMag)
    {
        Pcm72PozDok pozycjaDokumentu = new Pcm72PozDok();
        pozycjaDokumentu.setTowId(towId);
        pozycjaDokumentu.setStawka(stawka);

        pozycjaDokumentu.setIloscPlus( ilosc );
        // Every position added here gets the same fixed position type, price level 6 and method 1.
        pozycjaDokumentu.setTypPoz(4);

        /* ustawiam ceny */
        pozycjaDokumentu.setCenaDet( cenaDet );
        pozycjaDokumentu.setCenaMag( cenaZak );
        pozycjaDokumentu.setCenaDomyslna( cenaZak );
        pozycjaDokumentu.setCenaPoRab(cenaMag);
        pozycjaDokumentu.setCenaPrzedRab( cenaMag );
        pozycjaDokumentu.setWartosc( cenaMag.multiply(ilosc) );
        pozycjaDokumentu.setPoziomCen( 6 );

        pozycjaDokumentu.setMetoda(1);

        pozycjaDokumentu.setNrPozycji(pozycjeDokumentu.size()+1);
        /* dodaje do listy */
        pozycjeDokumentu.add( pozycjaDokumentu );

    }

    /**
     * For each position, the integer rate becomes a fraction, so stawka 23 gives 0.23. Net prices
     * are rounded to 2 places, converted to gross and rounded again, then multiplied by the
     * quantity; the resulting line totals are not rounded. The line totals go into rozbiciaDok,
     * and its totals are copied to the header.
     */
    public void sumDocument()
            throws VatRateInvalidParameterException, UdrException
    {
        // Fixed to true, so the gross-based tables and the six-amount addVatLevelValue are the
        // path taken.
        final boolean useBrutoBased = true;

        // A new breakdown is built on each call, so calling sumDocument again recomputes from all
        // current positions instead of adding to earlier totals.
        rozbiciaDok =  new VatRatesRozbicieDok(useBrutoBased);

        for( int i=0 ; i<pozycjeDokumentu.size() ; i++)
        {
            Pcm72PozDok pozycjaDokumentu =  pozycjeDokumentu.get(i);

            /* Wyliczam stawkę podatku */
            Double doubleVat = pozycjaDokumentu.getStawka()/  100.0;
            // Each position gets its own rate object, set from its stawka.
            IVatRate vatRate = TRetailVatRateFactory.createVatRate();
            vatRate.setNumericValue( TNumbersFactory.createNumber(doubleVat) );

            INumber cenaDet = pozycjaDokumentu.getCenaDet().round(2);
            INumber cenaDetBrt = vatRate.computeBruttoFrom(cenaDet).round(2);
            // The zak net price is read from the price after discount and the mag net price from
            // CenaMag, which is how addPcm72PozDok fills them.
            INumber cenaZakNet = pozycjaDokumentu.getCenaPoRab().round(2);
            INumber cenaZakBrt = vatRate.computeBruttoFrom(cenaZakNet).round(2);
            INumber cenaMagNet = pozycjaDokumentu.getCenaMag().round(2);
            INumber cenaMagBrt = vatRate.computeBruttoFrom(cenaMagNet).round(2);
            INumber ilosc = pozycjaDokumentu.getIloscPlus();

            // Gross line totals come from already-rounded gross unit prices, so they can differ
            // from the rounded net total converted to gross.
            INumber sumDetBrt = cenaDetBrt.multiply( ilosc );
            INumber sumZakBrt = cenaZakBrt.multiply( ilosc );
            INumber sumMagBrt = cenaMagBrt.multiply( ilosc );

            INumber sumDetNet = cenaDet.multiply( ilosc );
            INumber sumZakNet = cenaZakNet.multiply( ilosc );
            INumber sumMagNet = cenaMagNet.multiply( ilosc );

            if(useBrutoBased == false)
            {
                rozbiciaDok.addVatLevelValue(vatRate, sumZakNet, sumDetNet, sumMagNet);
            }
            else
            {
                rozbiciaDok.addVatLevelValue( vatRate, sumZakNet, sumZakBrt, sumDetNet,sumDetBrt,sumMagNet,sumMagBrt );
            }
        }

        // The header gross is rebuilt as zak net plus zak tax rather than summed from line gross
        // values; net 20.00 and tax 4.60 give 24.60.
        BigDecimal razemZakBrt = rozbiciaDok.getTotalZakNetto().asBigDecimal().add(rozbiciaDok.getTotalZakPodatek().asBigDecimal());

        BigDecimal razemZakNet = rozbiciaDok.getTotalZakNetto().asBigDecimal();
        BigDecimal razemZakVat = rozbiciaDok.getTotalZakPodatek().asBigDecimal();

        BigDecimal razemDetNet = rozbiciaDok.getTotalDetNetto().asBigDecimal();
        BigDecimal razemDetVat = rozbiciaDok.getTotalDetPodatek().asBigDecimal();

        BigDecimal razemMagNet = rozbiciaDok.getTotalMagNetto().asBigDecimal();
        BigDecimal razemMagVat = rozbiciaDok.getTotalMagPodatek().asBigDecimal();

        /* Uaktualniam rekord dokumentu */
        getPcm72Dok().setRazem(razemZakBrt);
        getPcm72Dok().setNetto(razemZakNet);
        getPcm72Dok().setPodatek(razemZakVat);
        getPcm72Dok().setNettoDet(razemDetNet);
        getPcm72Dok().setPodatekDet(razemDetVat);
        getPcm72Dok().setNettoMag(razemMagNet);
        getPcm72Dok().setPodatekMag(razemMagVat);

        isSummedUp = true;
    }

    /**
     * Holder of one rate's gross, tax and net amounts, built by the gross-based addVatLevelValue
     * and passed to a table.
     */
    private class LocSingleVatRateInfo implements ISingleVatRateInfo
    {
        IVatRate vatRate = null;
        INumber brutto = null;
        INumber vat = null;
        INumber netto = null;

        public LocSingleVatRateInfo(IVatRate vatRate, INumber brutto, INumber vat, INumber netto)
        {
            this.vatRate = vatRate;
            this.brutto = brutto;
            this.vat = vat;
            this.netto = netto;
        }

        public IVatRate getVatRate()
        {
            return vatRate;
        }

        public INumber getBrutto()
        {
            return brutto;
        }

        public INumber getVat()
        {
            return vat;
        }

        public INumber getNetto()
        {
            return netto;
        }
    }

    /**
     * Keeps three parallel tables, zak, det and mag, which are fed the same rate in the same order
     * for every position.
     */
    private class VatRatesRozbicieDok
    {
        IVatRateValuesTab zak   = null;
        IVatRateValuesTab det  = null;
        IVatRateValuesTab mag   = null;

        /**
         * The flag chooses the factory for all three tables, gross-based or net-based.
         */
        VatRatesRozbicieDok(boolean useBruttoBased)
        {

            if(useBruttoBased)
            {
                zak = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
                det = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
                mag = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
            }
            else
            {
                zak = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
                det = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
                mag = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
            }
        }

        /**
         * Net-only variant, used when the tables are net-based.
         */
        private void addVatLevelValue(IVatRate vatRate, INumber zakNetto, INumber detNetto, INumber magNetto) throws VatRateInvalidParameterException
        {
            mag.addVatLevelValue( vatRate, magNetto);
            zak.addVatLevelValue( vatRate, zakNetto);
            det.addVatLevelValue( vatRate, detNetto);
        }


        /**
         * Tax is gross minus net for each of the three amounts; zakBrutto 24.60 and zakNetto 20.00
         * give zakVat 4.60. Each triple is wrapped with the rate and added to its own table.
         */
        private void addVatLevelValue(IVatRate vatRate, INumber zakNetto, INumber zakBrutto, INumber detNetto , INumber detBrutto, INumber magNetto, INumber magBrutto)
              throws VatRateInvalidParameterException
        {
                /* Wyliczam kwoty podatku */
                INumber zakVat = zakBrutto.subtract(zakNetto);
                INumber detVat = detBrutto.subtract(detNetto);
                INumber magVat = magBrutto.subtract(magNetto);

                /* Dodaję je do podsumowania dla całego dokumentu */
                LocSingleVatRateInfo zakSingleVatRateRozbicieInfo = new LocSingleVatRateInfo(vatRate, zakBrutto, zakVat, zakNetto);
                LocSingleVatRateInfo detSingleVatRateRozbicieInfo = new LocSingleVatRateInfo(vatRate, detBrutto, detVat, detNetto);
                LocSingleVatRateInfo magSingleVatRateRozbicieInfo = new LocSingleVatRateInfo(vatRate, magBrutto, magVat, magNetto);

            mag.addSingleVatRateInfo(magSingleVatRateRozbicieInfo);
            zak.addSingleVatRateInfo( zakSingleVatRateRozbicieInfo );
            det.addSingleVatRateInfo( detSingleVatRateRozbicieInfo );
        }

        /*
        **  - liczba stawek VAT w rozbiciu dokumentu
         */
        private int getCount()
        {
            // Counts the rates in the zak table alone, relying on all three tables receiving the
            // same rates.
            return zak.getVatLevelsCount();
        }


        private INumber getTotalZakNetto()
        {
            return zak.getTotalNetto();
        }

        private INumber getTotalZakPodatek()
        {
            return zak.getTotalVat();
        }

        private INumber getTotalDetNetto()
        {
            return det.getTotalNetto();
        }

        private INumber getTotalDetPodatek()
        {
            return det.getTotalVat();
        }

        private INumber getTotalMagNetto()
        {
            return mag.getTotalNetto();
        }

        private INumber getTotalMagPodatek()
        {
            return mag.getTotalVat();
        }


        /*
        ** Tworzy rekord rozbicia dokumentu dla stawki o podanym indeksie
         */
        private UdrStruct getRozbicieDokUdrStruct(int idx)
                throws VatRateInvalidParameterException
        {
            // Reads the same index from all three tables, so they must hold their rates in the
            // same order.
            ISingleVatRateInfo snglZakVatRate = zak.getVatLevelInfo(idx);
            ISingleVatRateInfo snglDetVatRate = det.getVatLevelInfo(idx);
            ISingleVatRateInfo snglMagVatRate = mag.getVatLevelInfo(idx);
            TBasicUdrStruct rozbicieDokStruct = new TBasicUdrStruct();
            // Reads the header id, so this is valid only after the document has been inserted.
            rozbicieDokStruct.addIntegerValue("DokId", getPcm72Dok().getDokid());
            // Turns the fractional rate back into the integer form: 0.23 times 100 gives 23.
            rozbicieDokStruct.addIntegerValue("Stawka", snglZakVatRate.getVatRate().getNumericValue().multiply(TNumbersFactory.HUNDRED).asInteger());
            rozbicieDokStruct.addBigDecimalValue("Netto", snglZakVatRate.getNetto().asBigDecimal());
            rozbicieDokStruct.addBigDecimalValue("Podatek", snglZakVatRate.getVat().asBigDecimal());
            rozbicieDokStruct.addBigDecimalValue("NettoDet", snglDetVatRate.getNetto().asBigDecimal());
            rozbicieDokStruct.addBigDecimalValue("PodatekDet", snglDetVatRate.getVat().asBigDecimal());
            rozbicieDokStruct.addBigDecimalValue("NettoMag", snglMagVatRate.getNetto().asBigDecimal());
            rozbicieDokStruct.addBigDecimalValue("PodatekMag", snglMagVatRate.getVat().asBigDecimal());
            return rozbicieDokStruct;
        }
    }

}
