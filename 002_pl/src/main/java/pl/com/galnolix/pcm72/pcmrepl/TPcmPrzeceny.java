/*
 * Creates price-change documents and their totals in the database. The two header writers store an
 * inactive document, numbered and marked with a "replikacja" text note in one transaction.
 * zapiszPrzeceneLinia stores lines under the header's id. TPrzecenaInfo.dosumujPozDok accumulates
 * warehouse totals and per-tax-rate breakdowns in memory. zapiszKoniecPrzecena then writes the
 * summed totals and breakdown rows and sets Aktywny=1; aktywujDok only sets that flag. Every
 * static method that takes an ISqlDbResource releases it in its finally block, whether the call
 * succeeds or fails.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmNumDok;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPcmPrzeceny {



    /**
     * Builds the in-memory accumulator: a type 19 header dated today, never stored here, with zero
     * lines and an empty rate map, ready for repeated dosumujPozDok calls.
     */
    static TPrzecenaInfo createPrzecInfo() throws Exception {
        TPrzecenaInfo przecena = new TPrzecenaInfo();

        przecena.ilLinii = 0;
        przecena.naglowek = new Pcm72Dok();
        przecena.naglowek.wyczysc();
        przecena.naglowek.setTypDok(19);
        przecena.naglowek.setData(TDateTimeFactory.createDateTime().asDateOnly());
        przecena.naglowek.setDataDod(TDateTimeFactory.createDateTime().asDateOnly());
        przecena.naglowek.setDataPom(TDateTimeFactory.createDateTime().asDateOnly());

        return przecena;
    }


    /**
     * Stores a type 19 header with Aktywny 0, so it stays inactive until aktywujDok or
     * zapiszKoniecPrzecena sets Aktywny=1. It differs from zapiszPrzeceneNagl only in its type,
     * Opcja2 0 and no Opcja4, and its counter lookup uses the same type and magid. The poziom
     * argument goes into CenySpBrutto, not PoziomCen, which is fixed at 1.
     */
    static Pcm72Dok zapiszPrzeceneZamrozenieNagl(ISqlDbResource pcm72Db, Integer magid, int uzId, int poziom) throws Exception {

        try {
            Pcm72Dok przeceneDok = new Pcm72Dok();

            przeceneDok.wyczysc();
            przeceneDok.setAktywny(0);
            przeceneDok.setKwota11(TNumbersFactory.ZERO);
            przeceneDok.setKwota12(TNumbersFactory.ZERO);
            przeceneDok.setUzid(uzId);

            przeceneDok.setTypDok(19);
            przeceneDok.setData(TDateTimeFactory.createDateTime().asDateOnly());
            przeceneDok.setDataDod(TDateTimeFactory.createDateTime().asDateOnly());
            przeceneDok.setDataPom(TDateTimeFactory.createDateTime().asDateOnly());
            przeceneDok.setOpcja1(0);
            przeceneDok.setOpcja2(0);
            przeceneDok.setOpcja3(1);
            przeceneDok.setPoziomCen(1);
            przeceneDok.setMagid(magid);
            przeceneDok.setCenyZakBrutto(0);
            przeceneDok.setCenySpBrutto(poziom);

            // The day sequence, counter read, header insert and text note share one transaction,
            // so a failure at any step rolls back the number together with the document.
            pcm72Db.startTransaction();

            // nadaj numer dokumentu
            przeceneDok.setKolejnyWDniu(TPcmDok.nowyKolejnyWDniu(przeceneDok.getData(), pcm72Db, false));

            // The format and counters are read for type 19 and this warehouse.
            // formatujNumerDokumentu combines them with the document date into NrDok.
            UdrStruct pcmparams = TPcmNumDok.readFormatAndCounter(pcm72Db, 19, magid,
                    true, false);
            String format = pcmparams.getFieldStringValue("format");
            int counter = pcmparams.getFieldIntegerValue("counter");
            int countermag = pcmparams.getFieldIntegerValue("countermag");

            przeceneDok.setNrDok( TPcmNumDok.formatujNumerDokumentu(przeceneDok.getData(),
                            counter, countermag, format, 0, 0, "Repl" ) );

            przeceneDok.store(false, pcm72Db, false);


            // do utworzonej transakcji uzyskania nowego numeru dokumentu,
            // dopisz uwage z flaga replikacji
            Pcm72TekstDok tekstPrzecenaNowaReplikacja = new Pcm72TekstDok();
            // Links the note to the header through the id it holds after store, which is why the
            // note is inserted only after the header.
            tekstPrzecenaNowaReplikacja.setDokid(przeceneDok.getDokid());
            tekstPrzecenaNowaReplikacja.setZnaczenie(17);
            tekstPrzecenaNowaReplikacja.setTekst("replikacja");

            tekstPrzecenaNowaReplikacja.insert(pcm72Db);

            pcm72Db.commitTransaction();

            return przeceneDok;

        } catch (Throwable e) {
            if (pcm72Db != null && pcm72Db.isInTransaction()) {
                pcm72Db.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (pcm72Db != null) {
                pcm72Db.release();
            }
        }
    }

    /**
     * Same sequence as zapiszPrzeceneZamrozenieNagl, but for type 18, with Opcja2 1 and the
     * caller's znacznik stored in Opcja4. The counter is read for type 18.
     */
    static Pcm72Dok zapiszPrzeceneNagl(ISqlDbResource pcm72Db, Integer magid,
                               int uzId, int poziom, int znacznik) throws Exception {

        try {
            Pcm72Dok przeceneDok = new Pcm72Dok();

            przeceneDok.wyczysc();
            przeceneDok.setAktywny(0);
            przeceneDok.setKwota11(TNumbersFactory.ZERO);
            przeceneDok.setKwota12(TNumbersFactory.ZERO);
            przeceneDok.setUzid(uzId);

            przeceneDok.setTypDok(18);
            przeceneDok.setData(TDateTimeFactory.createDateTime().asDateOnly());
            przeceneDok.setDataDod(TDateTimeFactory.createDateTime().asDateOnly());
            przeceneDok.setDataPom(TDateTimeFactory.createDateTime().asDateOnly());
            przeceneDok.setOpcja1(0);
            przeceneDok.setOpcja2(1);
            przeceneDok.setOpcja3(1);
            przeceneDok.setOpcja4(znacznik);
            przeceneDok.setPoziomCen(1);
            przeceneDok.setMagid(magid);
            przeceneDok.setCenyZakBrutto(0);
            przeceneDok.setCenySpBrutto(poziom);

            pcm72Db.startTransaction();

            // nadaj numer dokumentu
            przeceneDok.setKolejnyWDniu(TPcmDok.nowyKolejnyWDniu(przeceneDok.getData(), pcm72Db, false));

            UdrStruct pcmparams = TPcmNumDok.readFormatAndCounter(pcm72Db, 18, magid,
                    true, false);
            String format = pcmparams.getFieldStringValue("format");
            int counter = pcmparams.getFieldIntegerValue("counter");
            int countermag = pcmparams.getFieldIntegerValue("countermag");

            przeceneDok.setNrDok( TPcmNumDok.formatujNumerDokumentu(przeceneDok.getData(),
                            counter, countermag, format, 0, 0, "Repl" ) );

            przeceneDok.store(false, pcm72Db, false);


            // do utworzonej transakcji uzyskania nowego numeru dokumentu,
            // dopisz uwage z flaga replikacji
            Pcm72TekstDok tekstPrzecenaNowaReplikacja = new Pcm72TekstDok();
            tekstPrzecenaNowaReplikacja.setDokid(przeceneDok.getDokid());
            tekstPrzecenaNowaReplikacja.setZnaczenie(17);
            tekstPrzecenaNowaReplikacja.setTekst("replikacja");

            tekstPrzecenaNowaReplikacja.insert(pcm72Db);

            pcm72Db.commitTransaction();

            return przeceneDok;

        } catch (Throwable e) {
            if (pcm72Db != null && pcm72Db.isInTransaction()) {
                pcm72Db.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (pcm72Db != null) {
                pcm72Db.release();
            }
        }
    }



    /**
     * Sets Aktywny=1 and refreshes Zmiana for one document through a single update, without
     * starting a transaction. The totals are left unchanged.
     */
    static void aktywujDok(ISqlDbResource pcm72Db, int dokId) throws Exception {

        try {

            String SQL_aktywuj =
                    "update Dok set Aktywny=1, Zmiana=getdate() where DokId=:dDokId";
            ArrayList pars = TSqlDbNamedFactory.createEmptyParamList();
            pars.add(TSqlDbNamedFactory.createParam("dDokId", dokId ));
            TSqlDbNamedFactory.write(pcm72Db, SQL_aktywuj, pars, "", false);


        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (pcm72Db != null) {
                pcm72Db.release();
            }
        }

    }


    /**
     * Finalises a document: sums the per-rate breakdowns, writes the totals and Aktywny=1 to the
     * header, and stores each breakdown under dokId, all in one transaction. nettoMag and
     * podatekMag come from the caller, usually the accumulator header's values. An empty array
     * writes zero totals but still activates the document.
     */
    static void zapiszKoniecPrzecena(ISqlDbResource pcm72Db, int dokId,
                                     INumber nettoMag, INumber podatekMag, Pcm72RozbicieDok[] rozbicieTab) throws Exception {

        try {

            INumber netto = TNumbersFactory.ZERO;
            INumber nettoDet = TNumbersFactory.ZERO;
            INumber podatek = TNumbersFactory.ZERO;
            INumber podatekDet = TNumbersFactory.ZERO;
            INumber razem = TNumbersFactory.ZERO;

            for(int i=0; i<rozbicieTab.length; i++ ){
                Pcm72RozbicieDok rozb = rozbicieTab[i];
                netto = netto.add( rozb.getNetto() );
                nettoDet = nettoDet.add( rozb.getNettoDet() );
                podatek = podatek.add( rozb.getPodatek() );
                podatekDet = podatekDet.add( rozb.getPodatekDet() );
                // Razem is the difference between the two gross sums. Example: netto 30.00 plus
                // podatek 6.90, minus nettoDet 27.00 plus podatekDet 6.21, adds 36.90 − 33.21 =
                // 3.69.
                razem = razem.add( rozb.getNetto().add(rozb.getPodatek()).subtract( rozb.getNettoDet().add(rozb.getPodatekDet()) ) );
            }


            String SQL_zaktualizujNaglowek =
                    "update Dok set " +
                            "Aktywny=1, " +
                            "Zmiana=getdate(), " +
                            "NettoMag=:dNettoMag, " +
                            "PodatekMag=:dPodatekMag, " +
                            "Netto=:dNetto, " +
                            "Podatek=:dPodatek, " +
                            "NettoDet=:dNettoDet, " +
                            "PodatekDet=:dPodatekDet, " +
                            "Razem = :dRazem " +
                            "where DokId=:dDokId";
            ArrayList pars = TSqlDbNamedFactory.createEmptyParamList();
            pars.add( TSqlDbNamedFactory.createParam("dDokId", dokId ));
            pars.add( TSqlDbNamedFactory.createParam("dNettoMag", nettoMag ));
            pars.add( TSqlDbNamedFactory.createParam("dPodatekMag", podatekMag ));
            pars.add( TSqlDbNamedFactory.createParam("dNetto", netto ));
            pars.add( TSqlDbNamedFactory.createParam("dPodatek", podatek ));
            pars.add( TSqlDbNamedFactory.createParam("dNettoDet", nettoDet ));
            pars.add( TSqlDbNamedFactory.createParam("dPodatekDet", podatekDet ));
            pars.add( TSqlDbNamedFactory.createParam("dRazem", razem ));


            pcm72Db.startTransaction();

            TSqlDbNamedFactory.write(pcm72Db, SQL_zaktualizujNaglowek, pars, "", false);

            // Each breakdown gets the document id before its update, because the accumulator
            // creates breakdowns with no dokid.
            for(int i=0; i<rozbicieTab.length; i++ ){
                Pcm72RozbicieDok rozb = rozbicieTab[i];
                rozb.setDokid(dokId);
                rozb.update(true, pcm72Db, false, null);
            }

            pcm72Db.commitTransaction();

        } catch (Throwable e) {
            if( pcm72Db.isInTransaction() ) pcm72Db.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            if (pcm72Db != null) {
                pcm72Db.release();
            }
        }

    }

    /**
     * Accumulates, line by line, the header's warehouse totals and one breakdown per tax rate;
     * getRozbicieTab then feeds zapiszKoniecPrzecena.
     */
    static class TPrzecenaInfo {

        Pcm72Dok naglowek;
        int ilLinii;
        /**
         * Keyed by the line's integer rate, so all lines with the same rate add into one
         * breakdown.
         */
        private HashMap<Integer, Pcm72RozbicieDok> rozbicia = new HashMap<Integer, Pcm72RozbicieDok>();

        /**
         * Copies the breakdowns into an array in HashMap iteration order, which is not the order
         * the rates were first seen.
         */
        Pcm72RozbicieDok[] getRozbicieTab() {
            Pcm72RozbicieDok[] rozbicieTab = new Pcm72RozbicieDok[this.rozbicia.size()];
            Iterator<Pcm72RozbicieDok> it = rozbicia.values().iterator();
            int i=0;
            while( it.hasNext() ){
                rozbicieTab[i++] = it.next();
            }
            return rozbicieTab;
        }

        /**
         * Stawka is the rate times 10^4, so moveDecimalPoint(-4) turns 2300 into 0.23. The line's
         * cenaDet feeds netto and podatekDet, and cenaPoRab feeds nettoDet and podatek. With
         * systemRozlicz 0 the prices are treated as net. Otherwise they are grossed up by 1+rate
         * and the tax is taken out of the gross. wersja 0 rounds per unit before multiplying by
         * quantity; wersja 1 rounds on the line amount.
         */
        void dosumujPozDok(Pcm72PozDok pozDok, int wersja, int systemRozlicz) {

            // Warehouse net is cenaMag × IloscPlus at four decimals. Example: 10.00 × 3 gives
            // 30.0000.
            INumber nettoMag = pozDok.getCenaMag().multiply( pozDok.getIloscPlus()).round(4);

            // Tax is computed per unit at four decimals, then multiplied by quantity. Example:
            // 0.23 × 10.00 gives 2.3000, and × 3 gives 6.9000. A rate of 0 or below gives zero.
            INumber podatekMag = pozDok.getStawka() > 0 ?
                    TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-4).multiply( pozDok.getCenaMag() ).round(4).multiply(pozDok.getIloscPlus()).round(4)
                    : TNumbersFactory.ZERO;


            naglowek.setNettoMag( naglowek.getNettoMag().add(nettoMag) );
            naglowek.setPodatekMag( naglowek.getPodatekMag().add(podatekMag) );

            INumber netto=pozDok.getCenaDet().round(2).multiply( pozDok.getIloscPlus()).round(2);
            INumber podatekDet=TNumbersFactory.ZERO;

            INumber nettoDet = pozDok.getCenaPoRab().round(2).multiply( pozDok.getIloscPlus() ).round(2);
            INumber podatek = TNumbersFactory.ZERO;
            if( pozDok.getStawka() > 0 ){
                INumber stawkaPodatku = TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-4);
                INumber stawkaDeterminantuPlus = TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-4).add(TNumbersFactory.ONE);
                if( wersja == 0 ){
                    if( systemRozlicz == 0 ){
                        // Per-unit rounding. Example: 0.23 × 10.01 = 2.3023 rounds to 2.30, and ×
                        // 3 gives 6.90.
                        podatekDet = stawkaPodatku.multiply( pozDok.getCenaDet().round(2) ).round(2).multiply(pozDok.getIloscPlus()).round(2);
                        podatek =  stawkaPodatku.multiply( pozDok.getCenaPoRab().round(2) ).round(2).multiply(pozDok.getIloscPlus()).round(2);
                    }
                    else {
                        // Example: a net price of 10.00 at 0.23 becomes a gross price of 12.30.
                        // The tax per unit is 0.23 × 12.30 / 1.23 = 2.30, which × 3 gives 6.90,
                        // and net is 36.90 − 6.90 = 30.00.
                        INumber cenaBr = stawkaDeterminantuPlus.multiply(pozDok.getCenaDet()).round(2) ;
                        podatekDet = stawkaPodatku.multiply(cenaBr).divideStd(stawkaDeterminantuPlus, 2).multiply(pozDok.getIloscPlus()).round(2);
                        INumber cenaBr2 = stawkaDeterminantuPlus.multiply(pozDok.getCenaPoRab()).round(2) ;
                        podatek =  stawkaPodatku.multiply(cenaBr2).divideStd(stawkaDeterminantuPlus, 2).multiply(pozDok.getIloscPlus()).round(2);

                        INumber kwota = cenaBr.multiply( pozDok.getIloscPlus()).round(2);
                        INumber kwota2 = cenaBr2.multiply( pozDok.getIloscPlus()).round(2);
                        nettoDet = kwota2.subtract(podatek);
                        netto = kwota.subtract( podatekDet );
                    }
                }
                else{
                    if( systemRozlicz == 0 ){
                        // Rounds on the line amount instead. Example: 10.01 × 3 = 30.03, and 0.23
                        // × 30.03 = 6.9069 rounds to 6.91, not the 6.90 of wersja 0.
                        INumber cenaDet = pozDok.getCenaDet().round(2).multiply( pozDok.getIloscPlus()).round(2);
                        podatekDet = stawkaPodatku.multiply( cenaDet ).round(2);
                        INumber cenaPoRab = pozDok.getCenaPoRab().round(2).multiply( pozDok.getIloscPlus() ).round(2);
                        podatek =  stawkaPodatku.multiply( cenaPoRab ).round(2);
                    }
                    else {
                        // The gross is rounded per unit and again after multiplying by quantity.
                        // The tax is then taken from the line's gross total with a single
                        // division.
                        INumber kwota = stawkaDeterminantuPlus.multiply(pozDok.getCenaDet()).round(2) ;
                        kwota = kwota.multiply( pozDok.getIloscPlus()).round(2);
                        podatekDet = stawkaPodatku.multiply(kwota ).divideStd(stawkaDeterminantuPlus, 2);
                        INumber kwota2 = stawkaDeterminantuPlus.multiply(pozDok.getCenaPoRab()).round(2) ;
                        kwota2 =  kwota2.multiply( pozDok.getIloscPlus() ).round(2);
                        podatek =  stawkaPodatku.multiply( kwota2 ).divideStd(stawkaDeterminantuPlus,2);
                        nettoDet = kwota2.subtract(podatek);
                        netto = kwota.subtract(podatekDet);
                    }

                }

            }


            // When the rate is seen for the first time, a zeroed breakdown is created and stored
            // in the map before the amounts are added.
            Pcm72RozbicieDok rozbicie = rozbicia.get( pozDok.getStawka() );
            if( rozbicie == null ){
                rozbicie = new Pcm72RozbicieDok();
                rozbicie.setStawka( pozDok.getStawka() );
                rozbicie.setNetto( TNumbersFactory.ZERO );
                rozbicie.setNettoDet( TNumbersFactory.ZERO );
                rozbicie.setPodatek( TNumbersFactory.ZERO );
                rozbicie.setPodatekDet( TNumbersFactory.ZERO );
                rozbicia.put(pozDok.getStawka(), rozbicie);
            }

            // The breakdown's Netto and Podatek receive the amounts built from cenaPoRab, while
            // NettoDet and PodatekDet receive those built from cenaDet.
            rozbicie.setNetto( rozbicie.getNetto().add( nettoDet ) );
            rozbicie.setPodatek( rozbicie.getPodatek().add(podatek) );
            rozbicie.setNettoDet( rozbicie.getNettoDet().add(netto) );
            rozbicie.setPodatekDet( rozbicie.getPodatekDet().add(podatekDet) );

            // For wersja 1, the tax is recomputed from the rate's accumulated gross, so rounding
            // applies to the rate total rather than summing per line. Example: a gross of 36.90 at
            // 0.23 gives 6.90 tax and 30.00 net.
            if( wersja == 1 && pozDok.getStawka() > 0 ){

                // przelicz podatek od sumy brutto dla stawki
                INumber stawkaPodatku = TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-4);
                INumber stawkaDeterminantuPlus = TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-4).add(TNumbersFactory.ONE);

                INumber nettoBrutto = rozbicie.getNetto().add( rozbicie.getPodatek() );
                INumber nettoDetBrutto = rozbicie.getNettoDet().add( rozbicie.getPodatekDet() );

                INumber podatekDet2 = stawkaPodatku.multiply( nettoDetBrutto ).divideStd( stawkaDeterminantuPlus, 2);
                INumber podatek2 = stawkaPodatku.multiply( nettoBrutto ).divideStd( stawkaDeterminantuPlus, 2);

                rozbicie.setNetto( nettoBrutto.subtract(podatek2) );
                rozbicie.setPodatek( podatek2 );
                rozbicie.setNettoDet( nettoDetBrutto.subtract(podatekDet2) );
                rozbicie.setPodatekDet( podatekDet2 );

            }



        }

    }


    /**
     * Stores one line under dokId without its own transaction. CenaPoRab and CenaDomyslna both
     * take cenaOstBrutto, CenaMag takes cenaZakBrutto and CenaDet takes cenaSpDetBrutto; these are
     * the values dosumujPozDok later reads. IloscMinus is zero, so only IloscPlus carries the
     * quantity.
     */
    static Pcm72PozDok zapiszPrzeceneLinia(ISqlDbResource pcm72Db, int dokId, int nrPoz,
                                           int towId, int stawka, INumber ilosc, INumber cenaSpPozBrutto,
                                           INumber cenaSpDetBrutto, INumber cenaOstBrutto,
                                           INumber cenaZakBrutto) throws Exception {


        try {

            Pcm72PozDok pozDok = new Pcm72PozDok();
            pozDok.setDokId(dokId);
            pozDok.setTowId(towId);
            pozDok.setKolejnosc(nrPoz);
            pozDok.setNrPozycji(nrPoz);
            pozDok.setCenaDet(cenaSpDetBrutto);
            pozDok.setCenaMag(cenaZakBrutto);
            pozDok.setCenaDomyslna(cenaOstBrutto);
            pozDok.setCenaPoRab(cenaOstBrutto);
            pozDok.setCenaPrzedRab(cenaSpPozBrutto.round(2));
            pozDok.setIleWZgrzewce(TNumbersFactory.ZERO);
            pozDok.setIloscMinus(TNumbersFactory.ZERO);
            pozDok.setIloscPlus(ilosc);
            pozDok.setMetoda(6);
            pozDok.setPoziomCen(1);
            pozDok.setRabatProc(TNumbersFactory.ZERO);
            pozDok.setStawka(stawka);
            pozDok.setTypPoz(6);
            // Example: a value of 12.30 × 3 is stored as 36.9000, kept at four decimals while
            // CenaPrzedRab is rounded to two.
            pozDok.setWartosc( cenaOstBrutto.multiply( ilosc ).round(4) );

            pozDok.storeStd(true, pcm72Db, false );

            return pozDok;

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (pcm72Db != null) {
                pcm72Db.release();
            }
        }

    }

}
