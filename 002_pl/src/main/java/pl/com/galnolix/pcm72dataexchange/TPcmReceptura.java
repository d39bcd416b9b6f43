/*
 * Builds a tree of recipe documents from the database and settles their warehouse batches, deepest
 * recipe first. The constructor splits a recipe's positions into one incoming position (positive
 * IloscPlus) and the outgoing ones. It then recursively loads dependent type-25 documents as
 * sub-recipes. rozliczPartieReceptur flattens the tree with nesting levels and orders it so deeper
 * recipes are processed first. For each outgoing position it either reuses the batch produced by a
 * matching sub-recipe or issues stock by FIFO, summing the cost. That sum, divided by the produced
 * quantity, prices a new batch for the incoming position. Order matters: a parent reads its
 * sub-recipe's pozPrzychod.partie, which is filled only when that sub-recipe was processed
 * earlier.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72RozPrtMag;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Struktura działań akcji przeliczania partii magazynowych.
 *
 */
public class TPcmReceptura {
    
    /**
     * Dokument receptury.
     */
    public Pcm72Dok receptura = new Pcm72Dok();
    
    /**
     * Pozycja przychodowa receptury.
     */
    public TPcmPozycjaReceptury pozPrzychod = null;
    
    /**
     * Lista pozycji rozchodowych receptury.
     */
    public ArrayList<TPcmPozycjaReceptury> pozRozchodList = new ArrayList<TPcmPozycjaReceptury>();

    /**
     * Lista podreceptur
     */
    public ArrayList<TPcmReceptura> subRecepturaList = new ArrayList<TPcmReceptura>();
    
    /**
     * Poziom zagnieżdżenia receptury
     */
    public int poziom = -1;
        
    /**
     * Konstruktor struktury danych receptury i pozycji zleceń.
     * @param _receptura
     * @param resource
     * @throws Exception
     */
    public TPcmReceptura(
            Pcm72Dok _receptura,
            ISqlDbResource resource
    ) throws Exception {
        receptura = _receptura;

        // Each position is classified by the sign of IloscPlus. Strictly positive means the
        // manufactured product; zero or negative goes to the outgoing list, so a zero-quantity
        // line counts as an ingredient.
        for ( Pcm72PozDok pozycja : Pcm72PozDok.readAllDocumentPositions(receptura.getDokid(), resource, false) ) {
        
            TPcmPozycjaReceptury pozReceptury = new TPcmPozycjaReceptury();
            pozReceptury.pozycja = pozycja;
            if ( pozycja.getIloscPlus().isPositive() ) {
                // A second positive position aborts construction, so pozPrzychod never refers to
                // more than one position.
                if ( pozPrzychod != null ) {
                    throw new Exception(
                            "Błąd przeliczania partii pozycji dla receptury o dokId: "
                                         + _receptura.getDokid()
                                         + ". Receptura ma kilka pozycji przychodowych.");
                }
                pozPrzychod = pozReceptury;
            } else {
                pozRozchodList.add(pozReceptury);
            }
        }

        // Validation runs before any sub-recipe is read, so a recipe without an incoming position
        // or without outgoing positions fails before any recursive loading starts.
        validate(_receptura);
        // Dependent documents are looked up with this recipe's dokId as their previous document.
        // Each type-25 one is built through this same constructor, so the whole tree is read and
        // validated while the root is constructed.
        for ( Pcm72Zaleznosc zaleznosc : Pcm72Zaleznosc.wczytajDlaPoprzedniDokId(_receptura.getDokid(), resource, false) ) {
            Pcm72Dok subReceptura = Pcm72Dok.selectDok(zaleznosc.getDokId(), resource, false);
            
            // tylko dokumenty typu receptura (25)
            if (subReceptura.getTypDok() == 25 ) {
                subRecepturaList.add( new TPcmReceptura(subReceptura, resource) );
            } 
        }

        
    }    
    
    /**
     * Weryfikuje, czy receptura posiada pozycję przychodową i rozchodową.
     * @throws Exception 
     */
    private void validate(Pcm72Dok _receptura) throws Exception {
        // Precondition for settlement: rozliczPartieReceptur dereferences pozPrzychod of every
        // recipe and of every sub-recipe, so it must be set.
        if (pozPrzychod == null) {
            throw new Exception(
                    "Błąd przeliczania partii pozycji dla receptury o dokId: "
                                + _receptura.getDokid()
                                + ". Brak pozycji przychodowej receptury.");
        }
        
        if (pozRozchodList.size() == 0) {
            throw new Exception(
                    "Błąd przeliczania partii pozycji dla receptury o dokId: "
                                + _receptura.getDokid()
                                + ". Brak pozycji rozchodowych receptury.");
        }

    }

    /**
     * Depth-first pre-order walk: it writes the level into poziom, appends this node to the shared
     * result list, then recurses with aPoziom + 1. Called with 1 on the root, sub-recipes get 2
     * and theirs get 3.
     */
    public void getWszystkieReceptury(int aPoziom, ArrayList<TPcmReceptura> wynikowaListaRcept) {
        poziom = aPoziom;
        wynikowaListaRcept.add(this);
        
        for ( TPcmReceptura receptura : subRecepturaList ) {
            receptura.getWszystkieReceptury(aPoziom + 1, wynikowaListaRcept);
        }   
    }
    
    /**
     * Settles batches for this recipe and all its sub-recipes. trybRozchodu is only forwarded to
     * the FIFO issue, and journal may be null, in which case nothing is logged. Every database
     * write goes through the given resource.
     */
    public void rozliczPartieReceptur(ISqlDbResource resource, Integer trybRozchodu, IEventJournal journal) throws Exception {

        ArrayList<TPcmReceptura> listaRcept = new ArrayList<TPcmReceptura>();
        // The root gets level 1, so poziom on every node reflects its depth for the sort below.
        getWszystkieReceptury(1, listaRcept);
        
        
        // najgłębiej zagnieżdżone receptury rozliczane jako pierwsze
        Collections.sort(listaRcept, new Comparator<TPcmReceptura>(){
                                        // Sorts by descending poziom. Levels [1,2,3,2] become
                                        // [3,2,2,1], so every sub-recipe is settled before the
                                        // recipe that consumes it. Collections.sort is stable, so
                                        // recipes on the same level keep their pre-order sequence.
                                        public int compare(TPcmReceptura first, TPcmReceptura second){
                                            return second.poziom - first.poziom;
                                        }
                                    });

        
        for ( TPcmReceptura recepturaDoRozliczenia : listaRcept ) {

            Pcm72Dok dokReceptury = recepturaDoRozliczenia.receptura;
            

            //Logowanie
            if (journal != null) journal.logEvent(Level.INFO, "Rozpoczęto rozliczanie partii dla dokumentu receptury: "
                + dokReceptury.getNrDok() + ", dokId = " + dokReceptury.getDokid());
            // Common prefix prepended to every log entry for this recipe document.
            String opisLog = "Dokument receptury: " + dokReceptury.getNrDok() + ", dokId = " + dokReceptury.getDokid();

            //Dane do rozliczania partii
            final int magId = dokReceptury.getMagid();
            // Document number, warehouse id and kolejnyWDniu are passed unchanged to the FIFO
            // issue for each outgoing position.
            final String nrDokumentu = dokReceptury.getNrDok();
            final int kolejnyWDniu = dokReceptury.getKolejnyWDniu();
            // Running total cost of all outgoing positions of this recipe. After the loop it is
            // divided by the produced quantity to price the new batch.
            INumber wartoscRozchodow = TNumbersFactory.ZERO;

            //Pętla po rozchodach
            for ( TPcmPozycjaReceptury pozRozchodReceptury : recepturaDoRozliczenia.pozRozchodList ) {

                //Dane rozchodu
                Pcm72PozDok rozchod = pozRozchodReceptury.pozycja;
                // List owned by the outgoing position; batches consumed for it are appended here
                // and stay available to callers after settlement.
                ArrayList<TPcmRecepturaPartia> rozchodANaPartie = pozRozchodReceptury.partie;

                //Szukamy, czy składnikiem jest receptura (zatem pozycja przychodowa w innym dokumencie)
                TPcmReceptura recepturaZCzasowegoDokumentu = null;
                // Links an outgoing position to a sub-recipe whose product (the towId of its
                // incoming position) matches the ingredient. The first match wins.
                for ( TPcmReceptura kandydatNaRecepture : recepturaDoRozliczenia.subRecepturaList) {
                    if ( rozchod.getTowId() == 
                            kandydatNaRecepture.pozPrzychod.pozycja.getTowId()) {

                        recepturaZCzasowegoDokumentu = kandydatNaRecepture;
                        break;
                    }
                }

                //Jeśli znaleziono składnik -recepturę
                if (recepturaZCzasowegoDokumentu != null) {

                    //Dokument przychodowy
                    TPcmPozycjaReceptury pozPrzychodReceptury = recepturaZCzasowegoDokumentu.pozPrzychod;
                            
                    //Nadpisz cenę rozchodu
                    rozchod.setCenaPrzedRab(pozPrzychodReceptury.pozycja.getCenaPrzedRab());
                    rozchod.setCenaPoRab(pozPrzychodReceptury.pozycja.getCenaPoRab());
                    rozchod.setWartosc(pozPrzychodReceptury.pozycja.getWartosc());
                    
                    //Przepisz cenę i wartość z powrotem do pozycji przychodowej receptury składowej
                    pozPrzychodReceptury.pozycja.setCenaPoRab(rozchod.getCenaPoRab());
                    pozPrzychodReceptury.pozycja.setCenaPrzedRab(rozchod.getCenaPrzedRab());
                    pozPrzychodReceptury.pozycja.setWartosc(rozchod.getWartosc());

                    // Exactly one batch on the sub-recipe's product means it was created when that
                    // sub-recipe was settled earlier. That batch is issued directly to this
                    // document. With zero or several batches, only the cost is added, in the else
                    // branch.
                    if ( pozPrzychodReceptury.partie.size() == 1 ) {
                        
                        //Cała partia
                        final TPcmRecepturaPartia partia = pozPrzychodReceptury.partie.get(0);
                        // partia.ilosc is the produced quantity stored when the batch was created.
                        // Its negation is the quantity put on the movement record, and
                        // zmniejszPozostalo receives the original positive value.
                        INumber ilosc = partia.ilosc.negate();
                        final Integer pmId = partia.pmId;

                        //Rozpisz rozchód na partię
                        Pcm72RozPrtMag rozchodPartii = 
                               przygotujRozPrtMag(pmId, rozchod, 0, dokReceptury.getDokid(), ilosc);

                        //Zapisz rozchód
                        rozchodPartii.store(false, resource, false);

                        //Zmniejsz stan pozostało
                        Pcm72PrtMag.zmniejszPozostalo(resource, pmId, rozchod.getTowId(), ilosc.negate(), false);

                        //Dodaj do zwrotu (obliczenie kosztu wytworzenia)
                        rozchodANaPartie.add(new TPcmRecepturaPartia(pmId, ilosc, partia.cena) );



                        //Logowanie
                        if (journal != null) journal.logEvent(Level.INFO, opisLog + " Rozchód: ilość: " + rozchod.getIloscMinus()
                           + ", towId: " + rozchod.getTowId() + ", partia.pmId: " + partia.pmId
                           + ". Partia podpięta pod produkt receptury dokumentu: "
                           + recepturaZCzasowegoDokumentu.receptura.getNrDok()
                           + ", dokId " + recepturaZCzasowegoDokumentu.receptura.getDokid());


                        //Wylicz wartość rozchodu dla przychodu
                        INumber ilosc2 = pozPrzychodReceptury.pozycja.getIloscPlus();
                        // Cost added is the batch unit price times the sub-recipe's produced
                        // quantity. For example, price 2.5 and produced quantity 4 add 10 to
                        // wartoscRozchodow.
                        wartoscRozchodow = wartoscRozchodow.add ( partia.cena.multiply(ilosc2) );                                


                    } else {

                        //Wylicz wartość rozchodu dla przychodu
                        INumber ilosc3 = pozPrzychodReceptury.pozycja.getIloscPlus();
                        // Without a single batch, the cost is the sub-recipe's CenaPoRab,
                        // overwritten just above from the same position, times its produced
                        // quantity.
                        wartoscRozchodow = 
                                wartoscRozchodow.add ( pozPrzychodReceptury.pozycja.getCenaPoRab()
                                        .multiply(ilosc3) );                                
                    }
                //Brak receptury składowej
                } else  {

                    //Czy profil wyjątkowy (usługa / prepaid lub profil zamknięty)
                    if (    rozchod.getTypTowaru() == 2
                         || rozchod.getTypTowaru() == 3
                         || !TPcmTowar.czyProfilPartiiTowaruWOkresieOtwartym(rozchod.getTowId(), resource, false) ) {

                        //Zwiększamy wartość rozchodów - wg ceny magazynowej
                        wartoscRozchodow = wartoscRozchodow.add ( 
                                rozchod.getIloscMinus().multiply(rozchod.getCenaMag()).round(4)
                        );
                        // These goods add IloscMinus times CenaMag, rounded to 4 places, and skip
                        // all batch handling. Nothing is appended to their partie list.
                        continue;
                    } 


                    //Logowanie
                    if (rozchod.getIloscMinus().isZero()) {
                        // A zero issue quantity consumes no batches and adds nothing to the cost;
                        // the loop moves on to the next outgoing position.
                        if (journal != null) journal.logEvent(Level.INFO, opisLog + " Rozchód: ilość: " + rozchod.getIloscMinus()
                           + ", towId: " + rozchod.getTowId()
                           + ", dla zerowej ilości partie nie są rozchodowywane ");
                        continue;
                    }

                    //Rozlicz pozycję rozchodu
                    ArrayList<UdrStruct> rezultatRozchodu = 
                        Pcm72RozPrtMag.rozliczPozycjeRozchoduWgFIFO(
                            resource, 
                            rozchod,
                            rozchod.getIloscMinus(),
                            "", 
                            magId,
                            kolejnyWDniu,
                            false,
                            nrDokumentu,
                            trybRozchodu,
                            false
                         );

                    //Obliczenie wartości rozchodu magazynowego
                    INumber wartoscRozchodu = TNumbersFactory.ZERO;

                    //Zapiszmy informację o rozchodowanych partiach
                    String listaPartii = "";

                    //Utwórz listę partii rozchodu, aby przekazać koszty do produktu wytwarzanego
                    for ( UdrStruct partiaRezultatu : rezultatRozchodu ) {

                        //Wylicz wartość rozchodu magazynowego
                        INumber ilosc = 
                                TNumbersFactory.createNumber(partiaRezultatu.getFieldBigDecimalValue("IloscRozPrt"));
                        // Each FIFO result row carries the batch id pmId, the issued quantity
                        // IloscRozPrt and the unit price Cena. The value uses the negated quantity
                        // rounded to 4 places, so IloscRozPrt -2 at Cena 3.10 adds 6.2.
                        INumber cenaMag  = 
                                TNumbersFactory.createNumber(partiaRezultatu.getFieldBigDecimalValue("Cena"));

                        INumber wartosc = cenaMag.multiply(ilosc.negate()).round(4);
                        wartoscRozchodu = 
                            wartoscRozchodu.add( wartosc);

                        //Pobierz partię i policz koszt dla produktu wytwarzanego
                        final Integer pmId = partiaRezultatu.getFieldIntegerValue("pmId");
                        // The consumed batch is recorded with the quantity exactly as returned by
                        // FIFO, not negated, together with its unit price.
                        rozchodANaPartie.add(new TPcmRecepturaPartia(pmId, ilosc, cenaMag) );

                        listaPartii += "[pmId = " + pmId + " ilość = " + ilosc + "],";
                    }
                    // Drops the trailing comma. When FIFO returned no rows the string stays empty
                    // and is logged as such.
                    if (listaPartii.length() > 0) {
                        //Usuń ostatni przecinek
                            listaPartii = listaPartii.substring(0, listaPartii.length() -1);
                    }



                    //Zwiększamy wartość rozchodów
                    wartoscRozchodow = wartoscRozchodow.add ( wartoscRozchodu );                                

                    //Logowanie
                    if (journal != null) journal.logEvent(Level.INFO, opisLog + " Rozchód: ilość: " + rozchod.getIloscMinus()
                       + ", towId: " + rozchod.getTowId() + ", partie: " + listaPartii);

                }
            }

            
            //Wyciągamy pozycję przychodową
            Pcm72PozDok przychodReceptury = recepturaDoRozliczenia.pozPrzychod.pozycja;

            //Czy profil wyjątkowy (usługa / prepaid)
            if (    przychodReceptury.getTypTowaru() == 2
                 || przychodReceptury.getTypTowaru() == 3 ) {

                //Logowanie
                if (journal != null) journal.logEvent(Level.INFO, opisLog + " Przychód jest usługą / prepaidem - ilość: "
                   + przychodReceptury.getIloscPlus() + " towId: "
                   + przychodReceptury.getTowId());

            } else if ( TPcmTowar.czyProfilPartiiTowaruWOkresieOtwartym(przychodReceptury.getTowId(), resource, false) ) {

                //Policz cenę przychodu
                INumber ilosc = przychodReceptury.getIloscPlus();
                // Unit price of the new batch is total cost over produced quantity, rounded to 4
                // places. A cost of 10 for 4 units gives 2.5.
                INumber cenaNowejPartii = wartoscRozchodow.divideStd(ilosc, 4);

                //Przygotuj nowy rekord dla partii
                Pcm72PrtMag nowaPartia = 
                        przygotujNowaPartie(resource, przychodReceptury, cenaNowejPartii, dokReceptury);
                
                //Zapisz partię
                nowaPartia.store(false, resource, false);
                

                //utwórz przychodowy rozchód
                Pcm72RozPrtMag przychodNaPartie = 
                   przygotujRozPrtMag(
                           nowaPartia.getPMId(), przychodReceptury, 0, dokReceptury.getDokid(), ilosc);

                //Zapisz rozchód przychodu
                przychodNaPartie.store(false, resource, false);


                //utwórz sprzedażowy rozchód
                Pcm72RozPrtMag sprzedazNaPartie = 
                   przygotujRozPrtMag(
                           nowaPartia.getPMId(), przychodReceptury, 1, dokReceptury.getDokid(), null);

                //Zapisz rozchód sprzedażowy
                sprzedazNaPartie.store(false, resource, false);

                
                //Przepisz cenę przychodu do informacji zwrotnej
                recepturaDoRozliczenia.pozPrzychod.partie.add(new TPcmRecepturaPartia(
                        nowaPartia.getPMId(), ilosc, cenaNowejPartii));


                //Logowanie
                if (journal != null) journal.logEvent(Level.INFO, opisLog + " Przychód: ilość: "
                        + przychodReceptury.getIloscPlus() + " towId: "
                        + przychodReceptury.getTowId() +" pmId = " + nowaPartia.getPMId());
            } else {

                //Logowanie
                if (journal != null) journal.logEvent(Level.INFO, opisLog + " Przychód w profilu zamkniętym - ilość: "
                   + przychodReceptury.getIloscPlus() + " towId: "
                   + przychodReceptury.getTowId());
            }

            //Logowanie
            if (journal != null) journal.logEvent(Level.INFO, "Zakończono rozliczanie partii dla dokumentu receptury: "
                   + dokReceptury.getNrDok() + ", dokId = " + dokReceptury.getDokid());
        }
    }
    
    /**
     * Utwórz pozycję magazynową na podstawie pozycji przychodowej w dokumencie receptury
     * @param resource
     * @param pozycja
     * @param cena
     * @param dokument
     * @return Utworzona pozycja magazynowa
     * @throws Exception
     * @throws UdrException 
     */
    private static Pcm72PrtMag przygotujNowaPartie(
            ISqlDbResource resource, Pcm72PozDok pozycja, INumber cena, Pcm72Dok dokument) throws Exception, UdrException {
            
            // Batch ids are numbered per product: the highest existing pmId for this towId plus
            // one. The new record is not stored here; the caller stores it.
            final int pmId = Pcm72PrtMag.wczytajMaxPmId(resource, pozycja.getTowId(), false) +1;
            
            Pcm72PrtMag newPartiaMag = new Pcm72PrtMag();

            newPartiaMag.setPMId(pmId);
            newPartiaMag.setTowId(pozycja.getTowId());
            newPartiaMag.setMagId(dokument.getMagid());
            newPartiaMag.setStatus(1);
            // Date, kolejnyWDniu, delivery number and warehouse are copied from the recipe
            // document, so the batch dates from the production document.
            newPartiaMag.setData(dokument.getData());
            newPartiaMag.setKolejnyWDniu(dokument.getKolejnyWDniu());
            newPartiaMag.setNrDostawy(dokument.getNrDok());
            // The batch number is built from the document date and warehouse through
            // Pcm72RozPrtMag.zbudujNumerParti.
            newPartiaMag.setNrPartii(Pcm72RozPrtMag.zbudujNumerParti(
                                            dokument.getData(), dokument.getMagid(), null, resource));
            newPartiaMag.setDataWazn(null);
            newPartiaMag.setCenaZak(cena);
            newPartiaMag.setStawka(pozycja.getStawka());
            // Delivered and remaining quantities both start at the produced quantity; later issues
            // reduce Pozostalo.
            newPartiaMag.setDostarczono(pozycja.getIloscPlus());
            newPartiaMag.setPozostalo(pozycja.getIloscPlus());
            newPartiaMag.setKontrId(null); 
            // Links the batch to the incoming line through its position order within the document.
            newPartiaMag.setNrPozycji(pozycja.getKolejnosc());
            
       return newPartiaMag;
    }
    
    /**
     * Builds an unsaved batch-movement record tying batch pmId to a document line. In this file
     * znaczenie 0 is used for the incoming link and for sub-recipe batches, and 1 for the sales
     * record created with a null quantity.
     */
    public static Pcm72RozPrtMag przygotujRozPrtMag(
            int pmId,
            Pcm72PozDok pozycja,
            int znaczenie,
            int dokId,
            INumber ilosc
    ) {
                        
        Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag();

        rozPrtMag.setPMId(pmId);
        rozPrtMag.setZnaczenie(znaczenie);
        rozPrtMag.setTowId(pozycja.getTowId());
        rozPrtMag.setDokId(dokId);
        rozPrtMag.setKolejnosc(pozycja.getKolejnosc());
        // ilosc may be null; the sales record with znaczenie 1 is built that way.
        rozPrtMag.setIloscPrt(ilosc);
        rozPrtMag.setDzien(null);
        
        return rozPrtMag;
        
    }
}
