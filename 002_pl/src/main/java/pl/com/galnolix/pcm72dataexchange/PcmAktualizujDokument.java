/*
 * Applies a partial update of one document, passed as UDR structures, to the database: the header,
 * the contractor link, positions, document texts and position texts. The nested data class builds
 * or serialises the input. aktualizujDokument loads each part, merges the passed fields and drops
 * parts that fail their checks. It requires every accepted part to name the same DokId and refuses
 * a document dated on or before the closed accounting period. It then stores everything in one
 * transaction, withdrawing and recomputing stock only when czyZmianaDanychWrazliwych reports a
 * sensitive field, and returns a result flag with per-table row counts.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class PcmAktualizujDokument {
    
    /**
     * Input of aktualizujDokument: optional header and contractor-link structures plus lists of
     * position, document-text and position-text structures, each holding only the fields to change
     * together with its key fields.
     */
    public static class TPcmAktualizujDokumentDane{
        public UdrStruct dok = null;
        public UdrStruct dokKontr = null;
        public ArrayList<UdrStruct> pozycjeDok = new ArrayList<>();
        public ArrayList<UdrStruct> tekstyDok = new ArrayList<>();
        public ArrayList<UdrStruct> tekstyPoz = new ArrayList<>();
        
        public TPcmAktualizujDokumentDane(){           
        }
        
        /**
         * Builds the input from one UDR struct whose struct fields are "Dok" and "DokKontr" and
         * whose table fields are "PozDok", "TekstDok" and "TekstPoz". A missing field leaves the
         * header or link null or the list empty, so any subset may be passed.
         */
        public TPcmAktualizujDokumentDane(UdrStruct DaneUdr) throws Exception{
            if(DaneUdr.hasField("Dok"))
                dok = DaneUdr.getFieldStructValue("Dok");
            // DokKontr is taken only when it is present and not null, so a caller may send the
            // field with a null value and the link stays untouched.
            if(DaneUdr.hasField("DokKontr") && DaneUdr.getFieldObjectValue("DokKontr") != null)
                dokKontr = DaneUdr.getFieldStructValue("DokKontr");
            pozycjeDok.clear();
            if(DaneUdr.hasField("PozDok")){ 
                UdrTable pozdoktable = DaneUdr.getFieldTableValue("PozDok");
                for(int i=0; i<pozdoktable.getCount(); i++){
                    pozycjeDok.add((UdrStruct)pozdoktable.getValue(i));
                }           
            }
            tekstyDok.clear();
            if(DaneUdr.hasField("TekstDok")){                
                UdrTable tekstdoktable = DaneUdr.getFieldTableValue("TekstDok");
                for(int i=0; i<tekstdoktable.getCount(); i++){
                    tekstyDok.add((UdrStruct)tekstdoktable.getValue(i));
                }
            }
            tekstyPoz.clear();
            if(DaneUdr.hasField("TekstPoz")){                
                UdrTable teksptozable = DaneUdr.getFieldTableValue("TekstPoz");
                for(int i=0; i<teksptozable.getCount(); i++){
                    tekstyPoz.add((UdrStruct)teksptozable.getValue(i));
                }
            }
        }
        
        /**
         * Inverse of the UDR constructor. Dok and DokKontr are written only when set, while the
         * three tables are always written, empty if needed, so feeding the result back to the
         * constructor gives the same content.
         */
        public UdrStruct toUdr() throws Exception{
            TBasicUdrStruct udr = new TBasicUdrStruct();
            if(dokKontr != null)
                udr.addStructValue("DokKontr", dokKontr);
            if(dok != null)
                udr.addStructValue("Dok", dok);
            TBaseUdrTable pozycjeTbl = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            TBaseUdrTable tekstDokTbl = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            TBaseUdrTable tekstPozTbl = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);            
            for(int i=0; i<pozycjeDok.size(); i++)
                pozycjeTbl.addElement(pozycjeDok.get(i));
            for(int i=0; i<tekstyDok.size(); i++)
                tekstDokTbl.addElement(tekstyDok.get(i));
            for(int i=0; i<tekstyPoz.size(); i++)
                tekstPozTbl.addElement(tekstyPoz.get(i));
            udr.addTableValue("PozDok", pozycjeTbl);
            udr.addTableValue("TekstDok", tekstDokTbl);
            udr.addTableValue("TekstPoz", tekstPozTbl);
            return udr;
        }
        /**
         * W ramach przekazanych danych okresla czy nastapila zmiana na tyle krytyczna,
         * ze nalezy zaktualizowac stany magazynowe - rozwazamy tu tylko 
         * aktywnosc i typ dokumentu, zmiane magazynu oraz towar, typ i ilosci pozycji.
         * @return true, jesli przekazano ktores z tych pol
         */
        public boolean czyZmianaDanychWrazliwych(){
            boolean zmiana = false;
            // The test is on field names, case-insensitive, not on whether a value differs from
            // the stored one. For example, a position holding only DokId, Kolejnosc and a price
            // field gives false, while adding IloscPlus gives true even if the amount is
            // unchanged.
            if(dok != null){                
                Iterator it1 = dok.asIterator();
                while(it1.hasNext()){
                    UdrStruct.UdrStructField field = (UdrStruct.UdrStructField)it1.next();
                    if(field.getName().equalsIgnoreCase("Aktywny") || 
                       field.getName().equalsIgnoreCase("TypDok") ||
                       field.getName().equalsIgnoreCase("MagId")){
                        return true;
                    }
                }                
            }
            if(!zmiana){
                for(int i=0; i<pozycjeDok.size(); i++){
                    UdrStruct udrpoz = pozycjeDok.get(i);                    
                    Iterator field_it = udrpoz.asIterator();
                    while(field_it.hasNext()){
                        UdrStruct.UdrStructField field = (UdrStruct.UdrStructField)field_it.next();
                        if(field.getName().equalsIgnoreCase("TowId") ||
                           field.getName().equalsIgnoreCase("TypPoz") ||
                           field.getName().equalsIgnoreCase("IloscMinus") ||
                           field.getName().equalsIgnoreCase("IloscPlus")){
                           return true;
                        }
                    }
                }
            }
            return zmiana;
        }
    }
    
    /**
     * Result of aktualizujDokument: locResult becomes true only after every part is stored, and
     * locModRowsMap counts stored rows per table key ("Dok", "DokKontr", "PozDok", "TekstDok",
     * "TekstPoz").
     */
    public static class TPcmAktualizujDokumentRetInfo{
        public boolean locResult = false;
        public HashMap<String,Integer> locModRowsMap = new HashMap<String,Integer>();

        public void setResult(boolean Result){
            locResult = Result;
        }
        
        public boolean getResult(){
            return locResult;
        }

        /**
         * Flattens the result into one struct: a boolean "Result" plus one integer field per table
         * that had rows stored. For example, two positions and a header give Result=true,
         * PozDok=2, Dok=1, and a table with no stored rows gets no field.
         */
        public UdrStruct toUdr(){
            TBasicUdrStruct udr = new TBasicUdrStruct();
            udr.addBooleanValue("Result", locResult);
            for (String table_nme : locModRowsMap.keySet())
                udr.addIntegerValue(table_nme, locModRowsMap.get(table_nme));
            return udr;
        }
    }    
    
    /**
     * Works in two phases: first every passed part is loaded, merged and checked without writing,
     * then the closed-period test runs and only after that all parts are written in one
     * transaction. Any part failing its checks is skipped silently, while a DokId conflict, a
     * missing DokId or a closed-period date throws before anything is stored.
     */
    public static TPcmAktualizujDokumentRetInfo aktualizujDokument(ISqlDbResource Db, TPcmAktualizujDokumentDane DokData) throws Exception {
        TPcmAktualizujDokumentRetInfo retinfo = new TPcmAktualizujDokumentRetInfo();
        Integer        dokid = null;
        Pcm72Dok dok = null;
        Pcm72DokKontr dokkontr = null;
        ArrayList<Pcm72PozDok> pozdoki = new ArrayList<Pcm72PozDok>();
        ArrayList<Pcm72TekstDok> tekstyDok = new ArrayList<Pcm72TekstDok>();
        ArrayList<Pcm72TekstPoz> tekstyPoz = new ArrayList<Pcm72TekstPoz>();
        boolean dokModified = false;    //czy wystapily jakies zmiany w dokumencie
        // The header is used only when its DokId is passed and not null. If reading it fails for
        // any reason, the exception is swallowed and the header is ignored, so the other parts can
        // still supply dokid.
        if((DokData.dok != null) && DokData.dok.hasField("DokId") && (DokData.dok.getFieldObjectValue("DokId") != null)){
            try{
                //pobieramy
                dok = Pcm72Dok.read(DokData.dok.getFieldIntegerValue("DokId"), Db, false);
                dok.clearChangeFlag();
            }catch(Throwable e){
                dok = null;
            }
            if(dok != null){
                dok.updateFromUdr(DokData.dok);
                dokModified = true;
                dokid = dok.getDokid();
            }
        }
        // Both key fields are required. A missing link record is replaced by a new one filled from
        // the UDR, and it is kept only if the referenced document and contractor both exist;
        // otherwise it is dropped without error.
        if((DokData.dokKontr != null) && DokData.dokKontr.hasField("DokId") && (DokData.dokKontr.getFieldObjectValue("DokId") != null) &&
                DokData.dokKontr.hasField("KontrId") && (DokData.dokKontr.getFieldObjectValue("KontrId") != null)){
            dokkontr = Pcm72DokKontr.wczytaj(Db, DokData.dokKontr.getFieldIntegerValue("DokId"), false);
            if(dokkontr == null)
                dokkontr = new Pcm72DokKontr();
            dokkontr.clearChangeFlag();
            dokkontr.updateFromUdr(DokData.dokKontr);
            if(Pcm72Dok.checkByDokId(Db, dokkontr.getDokId(), false) != null &&
                    Pcm72Kontrahent.checkByKontrId(Db, dokkontr.getKontrId(), false) != null){
                dokModified = true;
                // The first accepted part fixes dokid; every later part must carry the same DokId
                // or the whole update fails. The same rule is repeated in each loop below.
                if(dokid == null)
                    dokid = dokkontr.getDokId();
                else if(dokid.intValue() != dokkontr.getDokId().intValue())
                    throw new Exception("[aktualizujDokument] [DokKontr] DokId niezgodne");
            }else
                dokkontr = null;
        }
        // Positions are only updated, never created: a position not found by DokId and Kolejnosc
        // is skipped. The product check runs only when the UDR carries TowId, so a position
        // updated without a product change is not rejected for an old product reference.
        for(int i=0; i<DokData.pozycjeDok.size(); i++){
            UdrStruct pozDokUdr = DokData.pozycjeDok.get(i);
            if(pozDokUdr.hasField("DokId") && (pozDokUdr.getFieldObjectValue("DokId") != null) &&
                    pozDokUdr.hasField("Kolejnosc") && (pozDokUdr.getFieldObjectValue("Kolejnosc") != null)){
                Pcm72PozDok pozDok = Pcm72PozDok.wczytaj(Db, pozDokUdr.getFieldIntegerValue("DokId"), pozDokUdr.getFieldIntegerValue("Kolejnosc"), false);
                if(pozDok != null){
                    pozDok.clearChangeFlag();
                    pozDok.updateFromUdr(pozDokUdr);
                    if(Pcm72Dok.checkByDokId(Db, pozDok.getDokId(), false) != null &&
                       (!pozDokUdr.hasField("TowId") || (Pcm72Towar.checkByTowId(Db, pozDok.getTowId(), false) != null))){
                        pozdoki.add(pozDok);
                        dokModified = true;
                        if(dokid == null)
                            dokid = pozDok.getDokId();
                        else if(dokid.intValue() != pozDok.getDokId())
                            throw new Exception("[aktualizujDokument] [PozDok] DokId niezgodne");
                    }
                }
            }
        }        
        // Unlike positions, document texts are created when none exists for DokId and Znaczenie,
        // but only for an existing document.
        for(int i=0; i<DokData.tekstyDok.size(); i++){
            UdrStruct tekstDokUdr = DokData.tekstyDok.get(i);
            if(tekstDokUdr.hasField("DokId") && (tekstDokUdr.getFieldObjectValue("DokId") != null) &&
                    tekstDokUdr.hasField("Znaczenie") && (tekstDokUdr.getFieldObjectValue("Znaczenie") != null)){
                Pcm72TekstDok tekstDok = Pcm72TekstDok.wczytaj(Db, tekstDokUdr.getFieldIntegerValue("DokId"), tekstDokUdr.getFieldIntegerValue("Znaczenie"), false);
                if(tekstDok == null)
                    tekstDok = new Pcm72TekstDok();
                tekstDok.clearChangeFlag();
                tekstDok.updateFromUdr(tekstDokUdr);
                if(Pcm72Dok.checkByDokId(Db, tekstDok.getDokid(), false) != null){
                    tekstyDok.add(tekstDok);                        
                    dokModified = true;
                    if(dokid == null)
                        dokid = tekstDok.getDokid();
                    else if(dokid.intValue() != tekstDok.getDokid())
                        throw new Exception("[aktualizujDokument] [TekstDok] DokId niezgodne");
                }
            }
        }
        // A position text needs all three keys and is accepted only if its position exists, which
        // also implies an existing document; a missing text record is created.
        for(int i=0; i<DokData.tekstyPoz.size(); i++){
            UdrStruct tekstPozUdr = DokData.tekstyPoz.get(i);
            if(tekstPozUdr.hasField("DokId") && (tekstPozUdr.getFieldObjectValue("DokId") != null) &&
                    tekstPozUdr.hasField("Kolejnosc") && (tekstPozUdr.getFieldObjectValue("Kolejnosc") != null) &&
                    tekstPozUdr.hasField("Znaczenie") && (tekstPozUdr.getFieldObjectValue("Znaczenie") != null)){
                Pcm72TekstPoz tekstPoz = Pcm72TekstPoz.readByDokIdAndKolejnoscAndZnaczenie(tekstPozUdr.getFieldIntegerValue("DokId"), 
                                                                                            tekstPozUdr.getFieldIntegerValue("Kolejnosc"),
                                                                                            tekstPozUdr.getFieldIntegerValue("Znaczenie"), Db, false);
                if(tekstPoz == null)
                    tekstPoz = new Pcm72TekstPoz();
                tekstPoz.clearChangeFlag();
                tekstPoz.updateFromUdr(tekstPozUdr);
                if(Pcm72PozDok.wczytaj(Db, tekstPoz.getDokId(), tekstPoz.getKolejnosc(), false) != null){
                    tekstyPoz.add(tekstPoz);                        
                    dokModified = true;
                    if(dokid == null)
                        dokid = tekstPoz.getDokId();
                    else if(dokid.intValue() != tekstPoz.getDokId())
                        throw new Exception("[aktualizujDokument] [TekstPoz] DokId niezgodne");
                }                
            }
        }
        //////////////////////////////////////////        
        if(dokid == null)
            throw new Exception("[aktualizujDokument] Brak podanego DokId");
        //////////////////////////////////////////        
        if(dokModified){
            //dokument tylko do sprawdzenia daty - nie jest zapisywany, jesli nie przekazano jego danych
            Pcm72Dok dokSprawdzany = dok;
            // Without a passed header the document is read only to get its date for the check
            // below and is never stored.
            if(dokSprawdzany == null)
                dokSprawdzany = Pcm72Dok.read(dokid, Db, false);
            //sprawdzamy czy data > koniec okresu zamknietego
            Pcm72Konfig okzamkniety = Pcm72Konfig.wczytaj(Db, "Ksiegowosc", "KoniecOkresuZamknietego", false);        
            // The check runs only when the configured value has at least 8 characters, read as
            // yyyyMMdd from its first 8. A document dated on the closing day itself is rejected,
            // since compareTo returns 0 and the test is <= 0.
            if(okzamkniety.getParWartosc().length() >= 8){
                IDateTime d_okzamkniety = TDateTimeFactory.createDateTime("yyyyMMdd", okzamkniety.getParWartosc().substring(0, 8));
                if(dokSprawdzany.getData().compareTo(d_okzamkniety) <= 0)
                    throw new Exception("[aktualizujDokument] Proba zapisu w okresie zamknietym: DataDok=" + dokSprawdzany.getData().toStringFormatted("dd.MM.yyyy") + ", OkresZamkniety=" + d_okzamkniety.toStringFormatted("dd.MM.yyyy"));
                // When a header was passed, dokSprawdzany carries the merged, possibly new date,
                // while this re-read gives the date still stored. Checking both stops a document
                // from being moved into or out of the closed period.
                Pcm72Dok dokZapisany = (dok != null) ? Pcm72Dok.read(dokid, Db, false) : dokSprawdzany;
                if(dokZapisany.getData().compareTo(d_okzamkniety) <= 0)
                    throw new Exception("[aktualizujDokument] Proba zapisu w okresie zamknietym: DataDok=" + dokZapisany.getData().toStringFormatted("dd.MM.yyyy") + ", OkresZamkniety=" + d_okzamkniety.toStringFormatted("dd.MM.yyyy"));
            }
            ///////////////////////////////////////////////////////////////
            boolean zmianaDanychWrazliwych = DokData.czyZmianaDanychWrazliwych();            
            // Records whether this call opened the transaction, so that commit and rollback are
            // left to the caller when a transaction was already open.
            boolean staryStartedTransaction = false;
            try{
                if(!Db.isInTransaction()){
                    Db.startTransaction();
                    staryStartedTransaction = true;
                }
                // Withdrawal runs before the new rows are written and the recomputation after,
                // both by dokid against the database, so stock is taken off using the stored data
                // and put back using the updated data.
                if(zmianaDanychWrazliwych){
                    //wycofujemy dokument
                    Pcm72Istw.wycofajStanyDlaDok(Db, dokid, false);
                }
                //zapisujemy wszystkie dane
                if(dok != null){
                    // Each stored part adds to the count under its table key; the header and the
                    // link are single rows and count as 1.
                    dok.store(true, Db, false);
                    retinfo.locModRowsMap.put("Dok", 1);
                }

                if(dokkontr != null){
                    dokkontr.store(true, Db, false);
                    retinfo.locModRowsMap.put("DokKontr", 1);
                }
                // The count starts from null for the first row and is incremented per stored row,
                // so three stored positions end as PozDok=3.
                for(int i=0; i<pozdoki.size(); i++){
                    pozdoki.get(i).store(true, Db, false);
                    Integer cnt = retinfo.locModRowsMap.get("PozDok");
                    if(cnt == null)
                        cnt = 0;
                    retinfo.locModRowsMap.put("PozDok", ++cnt);
                }
                for(int i=0; i<tekstyDok.size(); i++){
                    tekstyDok.get(i).store(true, Db, false);
                    Integer cnt = retinfo.locModRowsMap.get("TekstDok");
                    if(cnt == null)
                        cnt = 0;
                    retinfo.locModRowsMap.put("TekstDok", ++cnt);
                }
                for(int i=0; i<tekstyPoz.size(); i++){
                    tekstyPoz.get(i).store(true, Db, false);
                    Integer cnt = retinfo.locModRowsMap.get("TekstPoz");
                    if(cnt == null)
                        cnt = 0;
                    retinfo.locModRowsMap.put("TekstPoz", ++cnt);
                }
                // Recalculation follows all stores so it reads the updated positions within the
                // same transaction.
                if(zmianaDanychWrazliwych){
                    //aktualizujemy stany
                    Pcm72Istw.aktualizujStanyDlaDok(Db, dokid, false, Pcm72Istw.AktualizowacCenyEw.Nie, false);
                }
                // The result is set before the commit. If the commit throws, the catch below
                // rethrows, so the caller never receives a result marked true for a failed commit.
                retinfo.setResult(true);
                // Commits only a transaction this call opened; an outer transaction stays open for
                // the caller to finish.
                if(staryStartedTransaction && Db.isInTransaction())
                    Db.commitTransaction();
            }catch(Throwable e){
                // On any failure, including one from the stock routines, a transaction opened here
                // is rolled back and the error is rethrown as a plain Exception carrying only the
                // original message prefixed with the method name.
                if(staryStartedTransaction && Db.isInTransaction())
                    Db.rollbackTransactionSilent();
                throw new Exception("[aktualizujDokument] Blad zapisu: " + e.getMessage());
            }            
        }
        return retinfo;
    }    
}
