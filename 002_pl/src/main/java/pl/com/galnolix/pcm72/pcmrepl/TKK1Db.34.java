package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DwData;
import pl.com.galnolix.pcm72db.Pcm72DwSprzedaz;
import pl.com.galnolix.pcm72db.Pcm72DwTypDok;
import pl.com.galnolix.pcm72db.Pcm72GrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Magazyn;
import pl.com.galnolix.pcm72db.Pcm72Sesja;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepRapWartPocz;
import pl.com.galnolix.pcm72db.Pcm72SklepRapWartPoczDane;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72TabelaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72TowarKodyWlasne;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.pcm72db.TPcmMagazyn;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/*
 * Wczytywanie konfiguracji, sesji i dat inicjacji punktow, zapis replikowanych
 * danych oraz odczyt ostatnio replikowanych identyfikatorow dla sklepow.
 */
public class TKK1Db {

    private Pcm72Sklep locSklep = null;

    private ArrayList<Pcm72Magazyn> magazyny = null;

    /** Przedrostek do komunikatow wysylanych do loga programu */
    private String locLogPrefix = "";
    public void setLogPrefix(String logPrefix) {this.locLogPrefix = logPrefix;}
    private String getLogPrefix() {return locLogPrefix;}

    private IDateTime locDataInicjacjiPunktow = null;

    private String locWersja = "";


    private void wpisDoSesja() throws Exception {
        ISqlDbResource sdbResource = locDb.getSingleResource();
        try
        {
            if (locWersja.length() == 0)
                return;
            // Looks up an existing session for this application type and version before creating
            // one. An empty version skips session registration entirely and leaves locSesjaId as
            // it was.
            Pcm72Sesja sesja = Pcm72Sesja.szukajWgTypuIWersji(sdbResource, Pcm72Sesja.SesjaTypAplikacji.JPcmRepl.getValue(), locWersja, false);
            if (sesja == null)
            {
                // sprawdzamy czy lepiej zarejestrowac sesje dla minimalnego uzytkownika
                if (locMinUzId <= 0)
                {
                    // bez sesji
                }
                else    // mamy minimalne uzId
                {
                    Pcm72Sesja sesja2 = new Pcm72Sesja();
                    sesja2.setStanowisko("0");
                    sesja2.setTypAplikacji(Pcm72Sesja.SesjaTypAplikacji.JPcmRepl.getValue());
                    sesja2.setWersja(locWersja);
                    sesja2.setUzId(locMinUzId);
                    // After store, getSesjaId is read back so the generated id is kept in
                    // locSesjaId.
                    sesja2.store(true, sdbResource, false);
                    locSesjaId = sesja2.getSesjaId();
                }
            }
            else
            {
                locSesjaId = sesja.getSesjaId();
            }
        }
        finally
        {
            sdbResource.release();
        }
    }

    private int locMinUzId = -1;


    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;

    private Pcm72KonfigCentrala locKonfigCentr = null;
    private Pcm72TowarReplikowanePola polaTow = null;
    private Integer locSesjaId = null;

    private Pcm72TowarKodyWlasne locKodyWlasne = null;


    private void wczytajKonfiguracje() {
        ISqlDbResource sdbResource = null;
        try {
            sdbResource = locDb.getSingleResource();

            // Custom-code configuration errors are logged inside wczytajKonfiguracjeKodowWlasnych
            // and do not stop the replicated goods fields from loading.
            wczytajKonfiguracjeKodowWlasnych();

            polaTow = new Pcm72TowarReplikowanePola();
            polaTow.wczytaj(sdbResource, false);
        } catch (Exception ex) {
            // A failure is logged and swallowed, so polaTow may be only partly loaded, or the
            // custom-code config may be missing.
            locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            ex.printStackTrace();
            return;
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }

    private void wczytajDataInicjacjiPunktow(){
        ISqlDbResource sdbResource = null;
        try{
            sdbResource = locDb.getSingleResource();
            Pcm72Konfig parm=Pcm72Konfig.wczytaj(sdbResource,"LPS_Config","InitDate",false);
            if (parm.getParWartosc().length() > 0){
                // The stored value has the format yyyyMMddHHmmssSSS, for example
                // 20240131235959000, and only its date part is kept. An empty value leaves the
                // previous date unchanged.
                locDataInicjacjiPunktow=TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS",parm.getParWartosc()).asDateOnly();
            }
        }catch (Throwable ST) {
        locLog.logEvent(Level.SEVERE, ST.getMessage(), ST);
        }finally {
            if (sdbResource!=null)
                sdbResource.release();
        }
    }
    private void wczytajDataInicjacjiPunktowKontaLoj(){
        ISqlDbResource sdbResource = null;
        try{
            sdbResource = locDb.getSingleResource();
            // This sets the init date from the newest opening-balance points document, replacing
            // any date read from the config.
            Pcm72Dok dok=Pcm72Dok.czytajNajnowszeBOPunktow(sdbResource, false);
            if (dok != null){
                locDataInicjacjiPunktow=dok.getData();
            }
        }catch (Throwable ST) {
        locLog.logEvent(Level.SEVERE, ST.getMessage(), ST);
        }finally {
            if (sdbResource!=null)
                sdbResource.release();
        }
    }
    /**
     * True when aData falls on or before the points init date. It is always false when no init
     * date was loaded.
     */
    private boolean czyDataSprzedInicjacjiPunktow(IDateTime aData){
        boolean result=false;

        if (this.locDataInicjacjiPunktow != null){
            result=(aData.compareTo(locDataInicjacjiPunktow)<=0);
        }

        return result;
    }

    private void wczytajKonfiguracjeKodowWlasnych() throws Exception {
        try {
            this.locKodyWlasne = new Pcm72TowarKodyWlasne();
            // The resource taken here is not released in this method.
            this.locKodyWlasne.wczytajKonfiguracje(this.locDb.getSingleResource());
        } catch (Throwable t) {
            locLog.logEvent(Level.SEVERE, t.getMessage(), t);
        }
    }

    private void wczytajMinUzId() throws Exception {
        ISqlDbResource sdbResource = locDb.getSingleResource();
        try {
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
            String selectSql = "select min(UzId) as minid from Uzytkownik";
            UdrStruct record = TSqlDbNamedFactory.readStructOrNullWithRowConv(sdbResource, selectSql, parList, null, false);
            if (record != null) {
                // The result of min on an empty user table is passed to getKeyIdAsInt.
                locMinUzId = UdrFactory.getKeyIdAsInt(record.getFieldObjectValue("minid"));
            }
        } finally {
            sdbResource.release();
        }
    }

    private void wczytajMagazyny() throws Exception {
        // The list is reused and cleared on every call, so repeated loading does not duplicate
        // warehouses.
        if (this.magazyny == null) {
            this.magazyny = new ArrayList<Pcm72Magazyn>();
        }
        this.magazyny.clear();
        ISqlDbResource sdbResource = this.locDb.getSingleResource();
        try {
            UdrClosableIterator<UdrStruct> udrIt = TPcmMagazyn.readAllMagazyn(sdbResource, true);
            while (udrIt.next()) {
                Pcm72Magazyn mag = new Pcm72Magazyn(udrIt.getCurrentValue());
                this.magazyny.add(mag);
            }
            udrIt.close();
        } finally {
            sdbResource.release();
        }
    }

    /**
     * Odczytuje dane maksymalnego ID kontrahenta w bazie danych.
     *
     * @param sklepKey
     *            struktura zawierajaca klucz obcy do Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastKontrId"
     */

    public UdrStruct odczytajLastSklepKontrId(Integer sklepKey) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            // A shop key missing from the shop map gives 0 rather than an error. A null result
            // from the query is also returned as 0.
            if (locMapaSklepow.containsKey(sklepKey)) {
                lastWartId = odczytajLastSklepKontrIdImpl(locMapaSklepow.get(sklepKey).sklep.getSklepId());
                if (lastWartId == null)
                    lastWartId = 0;
            }
            result.addIntegerValue("LastKontrId", lastWartId);
            return result;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Odczytuje dane maksymalnego ID kont LOJ w bazie danych.
     *
     * @param sklepKey
     *            struktura zawierajaca klucz obcy do Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastKontoId"
     */

    public UdrStruct odczytajLastSklepKontoId(Integer sklepKey) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            if (locMapaSklepow.containsKey(sklepKey)) {
                lastWartId = odczytajLastSklepKontoIdImpl(locMapaSklepow.get(sklepKey).sklep.getSklepId());
                if (lastWartId == null)
                    lastWartId = 0;
            }
            result.addIntegerValue("LastKontoId", lastWartId);
            return result;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }


    /**
     * Odczytuje dane numeru ostatnio replikowanego parametru dla przekazanego
     * sklepu.
     *
     * @param nrSeryjny
     *            numer seryjny Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastParId"
     */
    public UdrStruct odczytajLastSklepParId(String nrSeryjny) throws ESqlDbException {
        ISqlDbResource sdbResource = null;
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            sdbResource = locDb.getSingleResource();
            int nrSklepu = 0;
            // The local shop is matched by serial number ignoring case, which avoids a database
            // lookup. An unknown serial number falls through with shop id 0.
            if (locSklep.getNrSeryjny().equalsIgnoreCase(nrSeryjny))
                nrSklepu = locSklep.getSklepId();
            else {
                Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(sdbResource, nrSeryjny, false);
                if (sklep != null)
                    nrSklepu = sklep.getSklepId();
            }

            // Null means nothing has been replicated yet for this shop, and it is reported as 0.
            lastWartId = odczytajLastSklepParIdImpl(nrSklepu);
            if (lastWartId == null)
                lastWartId = 0;
            result.addIntegerValue("LastParId", lastWartId);
            return result;
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }


    /**
     * Odczytuje dane maksymalnego ID zapisanego towaru w bazie danych.
     *
     * @param sklepKey
     *            struktura zawierajaca klucz obcy do Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastTowId"
     */

    public UdrStruct odczytajLastSklepTowId(Integer sklepKey) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            if (locMapaSklepow.containsKey(sklepKey)) {
                lastWartId = odczytajLastSklepTowIdImpl(locMapaSklepow.get(sklepKey).sklep.getSklepId());
                if (lastWartId == null)
                    lastWartId = 0;
            }
            result.addIntegerValue("LastTowId", lastWartId);
            return result;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Odczytuje dane numeru ostatnio replikowanego dokumentu dla przekazanego
     * sklepu.
     *
     * @param nrSeryjny
     *            numer seryjny Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastDokId"
     */
    public UdrStruct odczytajLastSklepDokId(String nrSeryjny) throws ESqlDbException {
        ISqlDbResource sdbResource = null;
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            int nrSklepu = 0;

            sdbResource = locDb.getSingleResource();
            if (locSklep.getNrSeryjny().equalsIgnoreCase(nrSeryjny))
                nrSklepu = locSklep.getSklepId();
            else {
                Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(sdbResource, nrSeryjny, false);
                if (sklep != null)
                    nrSklepu = sklep.getSklepId();
            }

            lastWartId = odczytajLastSklepDokIdImpl(nrSklepu);
            if (lastWartId == null)
                lastWartId = 0;

            result.addIntegerValue("LastDokId", lastWartId);
            return result;
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }

    /**
     * @return ograniczenie importu dla biezacego sklepu; dla franszyzy moze
     *         oznaczac mniej danych.
     */
    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych czyOgraniczenieImportuDoTowarowCKU() {
        // The limit applies only to a shop with role 1 whose head-office config allows franchise
        // reduction. A null role or any other role always gives Nie.
        if ((locSklep.getRola() == null) || (locSklep.getRola().intValue() != 1)
                || (locKonfigCentr.czyFranszyzaMniejDanych() == Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie))
            return Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
        return locKonfigCentr.czyFranszyzaMniejDanych();
    }

    private IEventJournal locLog = null;

    private boolean locCCBezDanychCentralnych = false;

    private boolean locKasowacNrRej = false;
    private boolean locWymusicReplikacjeRegulPCL = false;
    private ISIngleSectionConfigParams locParams = null;
    private ISqlDatabase locDb = null;

    public void setCCBezDanychCentralnych(boolean aCCBezDanychCentralnych) {locCCBezDanychCentralnych = aCCBezDanychCentralnych;}
    public void setKasowacNrRej(boolean aKasowacNrRej) {locKasowacNrRej = aKasowacNrRej;}
    public void setWymusicReplikacjeRegulPCL(boolean aWymusicReplikacjeRegulPCL) {locWymusicReplikacjeRegulPCL = aWymusicReplikacjeRegulPCL;}

    public TKK1Db(ISIngleSectionConfigParams aParams, IEventJournal aLog, String aWersja) {

        locLog = aLog;
        locParams = aParams;
        locWersja = aWersja;
    }



    public void zapiszDWTypDok(UdrTable aUdrTable) throws Exception {
        ISqlDbResource sdbResource = null;
        try {
            sdbResource = locDb.getSingleResource();
            sdbResource.startTransaction();
            for (int i = 0; i < aUdrTable.getCount(); i++) {
                @SuppressWarnings("unchecked")
                UdrStruct udrStruct = (UdrStruct) aUdrTable.getValue(i);
                Pcm72DwTypDok buff = new Pcm72DwTypDok(udrStruct);
                // Only document types not already present are inserted, and existing rows are
                // never updated. KatId is cleared before storing.
                if (null == Pcm72DwTypDok.wczytajById(sdbResource, buff.getTypDokId(), false)) {
                    buff.setKatId(null);
                    buff.store(true, sdbResource, false);
                }
            }
            sdbResource.commitTransaction();
        } catch (Throwable ex) {
            // If getting the resource fails, sdbResource is still null here.
            sdbResource.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }

    public void zapiszDWData(UdrTable aUdrTable) throws Exception {
        ISqlDbResource sdbResource = null;
        try {
            sdbResource = locDb.getSingleResource();
            sdbResource.startTransaction();
            for (int i = 0; i < aUdrTable.getCount(); i++) {
                @SuppressWarnings("unchecked")
                UdrStruct udrStruct = (UdrStruct) aUdrTable.getValue(i);
                Pcm72DwData buff = new Pcm72DwData(udrStruct);
                // This is an insert-only copy, so dates that already exist by DataId are skipped.
                if (null == Pcm72DwData.wczytajById(sdbResource, buff.getDataId(), false))
                    buff.store(true, sdbResource, false);
            }
            sdbResource.commitTransaction();
        } catch (Throwable ex) {
            sdbResource.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }

    public void zapiszDWSprzedaz(UdrTable aUdrTable) throws Exception {
        ISqlDbResource sdbResource = null;
        try {
            sdbResource = locDb.getSingleResource();
            sdbResource.startTransaction();
            for (int i = 0; i < aUdrTable.getCount(); i++) {
                @SuppressWarnings("unchecked")
                UdrStruct udrStruct = (UdrStruct) aUdrTable.getValue(i);
                Pcm72DwSprzedaz buff = new Pcm72DwSprzedaz(udrStruct);
                // SklepTowId and SklepId in the incoming row are the sending side's ids. Each one
                // is mapped to the local shop and to its local shop-goods id.
                int sklepTowCentral = UdrFactory.getKeyIdAsInt(udrStruct.getFieldObjectValue("SklepTowId"));
                Pcm72Sklep sklep= getSklepWgSklepu(UdrFactory.getKeyIdAsInt(udrStruct.getFieldObjectValue("SklepId")));
                buff.setSklepId(sklep.getSklepId());
                Integer sklepTowId=Pcm72SklepTowar.checkBySklepTowId(sdbResource,sklep.getSklepId(),sklepTowCentral,false);
                // A sale whose shop-goods record cannot be found locally is silently skipped.
                if (sklepTowId != null){
                    buff.setTowId(sklepTowId);
                    buff.store(true, sdbResource, false);
                }
            }
            sdbResource.commitTransaction();
        } catch (Throwable ex) {
            // Rollback happens only when a transaction was actually started. This covers a failure
            // while getting the resource.
            if (sdbResource!=null && sdbResource.isInTransaction() ) sdbResource.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }






    public void zapiszRapWartPoczZeSklepu(int sklepIdCentr, UdrTable aUdrTable) throws Exception {
        // Without the target table, the whole batch is ignored without any error.
        if (! Pcm72SklepRapWartPocz.isExistsTable() )
            return;

        int sklepId = sklepIdCentr;
        ISqlDbResource sdbResource = locDb.getSingleResource();
        try {
            sdbResource.startTransaction();
            for (int i = 0; i < aUdrTable.getCount(); i++) {
                @SuppressWarnings("unchecked")
                UdrStruct rapWPStruct = (UdrStruct) aUdrTable.getValue(i);

                // A SklepId in the row overrides the shop passed in by the caller. That override
                // also carries over to the following rows that have no SklepId of their own.
                Integer sklepIdSklepu = getIntFieldSafe(rapWPStruct, "SklepId");
                if (sklepIdSklepu != null && locMapaSklepow != null)
                    sklepId = getSklepWgSklepu(sklepIdSklepu).getSklepId();

                Pcm72SklepRapWartPocz sklWp = new Pcm72SklepRapWartPocz(rapWPStruct);
                sklWp.setSklepId(sklepId);
                // RWPId is stored as SklepRWPId so each report keeps its id as it was on the shop
                // side. The detail rows below are linked to it.
                sklWp.setSklepRWPId(UdrFactory.getKeyIdAsInt(rapWPStruct.getFieldObjectValue("RWPId")));
                sklWp.store(true, sdbResource, false);
                // zczytaj dla niego dane
                if (rapWPStruct.hasField("RapWartPoczDane")) {
                    UdrTable rapWPTable = rapWPStruct.getFieldTableValue("RapWartPoczDane");
                    for (int j = 0; j < rapWPTable.getCount(); j++) { // po liniach
                        UdrStruct rapWPDaneStruct = (UdrStruct) rapWPTable.getValue(j);
                        Pcm72SklepRapWartPoczDane sklWpDane = new Pcm72SklepRapWartPoczDane(rapWPDaneStruct);
                        //zmiana dla rapWPDane
                        sklWpDane.setSklepId(sklWp.getSklepId());
                        sklWpDane.setSklepRWPId(sklWp.getSklepRWPId());
                        // MagId from the shop is stored as it is, as the shop-side warehouse id.
                        sklWpDane.setSklepMagId(UdrFactory.getKeyIdAsInt(rapWPDaneStruct.getFieldObjectValue("MagId")));
                        sklWpDane.store(true, sdbResource, false);
                    }
                }
            }
            // All reports and their detail rows are committed together, so any failure rolls back
            // the whole table.
            sdbResource.commitTransaction();
        } catch (Throwable ex) {
            sdbResource.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            sdbResource.release();
        }
    }

    /**
     * Odczytuje grupy akcyzowe (wraz z ich tabelami akcyzowymi) zmienione po
     * podanej dacie, o id wiekszym od podanego, najwyzej 500 naraz.
     *
     * @param udrDate
     *            data ostatniej zmiany.
     * @param lastGrAkcId
     *            id ostatnio odczytanej grupy.
     * @return - struktura z polami 'CzyOstatnia' i 'Grupy'
     */
    public UdrStruct odczytajGrupaAkcyzowa(IDateTime udrDate, int lastGrAkcId) throws ESqlDbException {
        // Pages of at most 500 groups. The caller passes the last GrAkcId it received as
        // lastGrAkcId to fetch the next page. CzyOstatnia is true when fewer than 500 rows came
        // back. A page of exactly 500 is never marked last, even if nothing follows it, so the
        // caller needs one more call that returns an empty page.
        final int LIMIT_ROW = 500;
        TBasicUdrStruct result = null;
        UdrClosableIterator udrStIt = null;
        try {
            result = new TBasicUdrStruct();
            TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            boolean czyOstatnia = false;

            if (Pcm72GrupaAkcyzowa.isExistsTable()) {

                // The same condition, change date after dZmiana and id above dOstGrAkcId, is used
                // by both selects. This way the excise tables returned belong only to the groups
                // on this page or later pages. Both selects take their parameters from the one
                // parList.
                String nieLastZmianaLastId_GrWhereStm = " ((Zmiana > :dZmiana) and GrAkcId > :dOstGrAkcId) ";
                String grSelect = "select * from GrupaAkcyzowa where " + nieLastZmianaLastId_GrWhereStm + " order by GrAkcId ";
                String tebsubSelect = "select GrAkcId from GrupaAkcyzowa where TA.GrAkcId=GrAkcId and (" + nieLastZmianaLastId_GrWhereStm + ")";
                // Ordering by GrAkcId in both selects lets the multiset converter join tables to
                // groups by the key field in a single pass. Changing either order breaks that
                // pairing.
                String taSelect = "select * from TabelaAkcyzowa TA where exists (" + tebsubSelect + ") order by GrAkcId, OdDaty";
                ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
                parList.add(TSqlDbNamedFactory.createParam("dZmiana", udrDate.getTime()));
                parList.add(TSqlDbNamedFactory.createParam("dOstGrAkcId", lastGrAkcId));

                String[] joinRowFieldNames = new String[]{"GrAkcId"};
                TMultisetRowConverter multisetRowCUrdStIt = new TMultisetRowConverter();
                multisetRowCUrdStIt.setKeyFields(joinRowFieldNames);
                // The excise tables are attached only when their table exists. Otherwise the
                // groups are returned without a nested TabelaAkcyzowa.
                if (Pcm72TabelaAkcyzowa.isExistsTable()) {
                    multisetRowCUrdStIt.addExtIterator("TabelaAkcyzowa",
                            TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), taSelect, parList, null, true));
                }

                udrStIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), grSelect, parList, multisetRowCUrdStIt,
                        true);
                while (udrStIt.next()) {
                    udrTable.addElement(udrStIt.getCurrentValue());
                    // The loop stops as soon as the page is full, and the remaining rows are left
                    // unread when the iterator is closed.
                    if (udrTable.getCount() >= LIMIT_ROW) {
                        break;
                    }
                }
                udrStIt.close();
                // Setting this to null keeps the finally block from closing the iterator a second
                // time.
                udrStIt = null; // juz zamkniety

            }
            // This is also true when the GrupaAkcyzowa table does not exist, since the table is
            // then empty.
            if (udrTable.getCount() < LIMIT_ROW) {
                czyOstatnia = true;
            }
            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("Grupy", udrTable);
            return result;
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (udrStIt != null)
                udrStIt.close();
        }
    }


}
