package pl.com.galnolix.pcm72.pcmrepl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.PCM72Wersja;
import pl.com.galnolix.pcm72db.Pcm72FormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.pcm72db.Pcm72RegulaSklep;
import pl.com.galnolix.pcm72db.Pcm72RegulaTowar;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepFormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72SklepKasaFormaPlatn;
import pl.com.galnolix.pcm72db.Pcm72SklepRegula;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaParam;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TKK1Db {

    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
    private Pcm72Sklep locSklep = null;
    private Pcm72KonfigCentrala locKonfigCentr = null;
    private IEventJournal locLog = null;
    private ISqlDatabase locDb = null;

    public void zapiszFormyPlatnPos7ZeSklepu(int sklepId, UdrStruct udrDane) throws Exception {
        if (Pcm72SklepFormaPlatnPos7.isExistsTable() && Pcm72SklepKasaFormaPlatn.isExistsTable()) {
            // identyfikator sklepu przeslany w danych ma pierwszenstwo, o ile jest mapa sklepow
            Integer sklepIdZDanych = getIntFieldSafe(udrDane, "SklepId");
            if (sklepIdZDanych != null && locMapaSklepow != null) {
                sklepId = getSklepWgSklepu(sklepIdZDanych).getSklepId();
            }
            UdrTable tabFormy = udrDane.getFieldTableValue("FormaPlatnPos7");
            ISqlDbResource resource = locDb.getSingleResource();
            try {
                for (int idxForma = 0; idxForma < tabFormy.getCount(); idxForma++) {
                    UdrStruct udrForma = (UdrStruct) tabFormy.getValue(idxForma);
                    Pcm72SklepFormaPlatnPos7 forma = new Pcm72SklepFormaPlatnPos7(udrForma);
                    forma.setSklepId(sklepId);
                    forma.setSklepFormaId(UdrFactory.getKeyIdAsInt(udrForma.getFieldObjectValue("FormaId")));
                    if (udrForma.getFieldObjectValue("CentrFormaId") != null) {
                        forma.setFormaId(UdrFactory.getKeyIdAsInt(udrForma.getFieldObjectValue("CentrFormaId")));
                    }
                    forma.store(true, resource, false);
                    UdrTable tabKasy = udrForma.getFieldTableValue("KasaFormaPlatn");
                    for (int idxKasa = 0; idxKasa < tabKasy.getCount(); idxKasa++) {
                        UdrStruct udrKasa = (UdrStruct) tabKasy.getValue(idxKasa);
                        Pcm72SklepKasaFormaPlatn kasaForma = new Pcm72SklepKasaFormaPlatn(udrKasa);
                        kasaForma.setSklepId(forma.getSklepId());
                        kasaForma.setSklepFormaId(forma.getSklepFormaId());
                        kasaForma.setSklepKasaId(UdrFactory.getKeyIdAsInt(udrKasa.getFieldObjectValue("KasaId")));
                        kasaForma.store(true, resource, false);
                    }
                }
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                resource.release();
            }
            return;
        }
    }

    public UdrStruct odczytajFormyPlatnosciPos7(IDateTime zmiana) throws Exception {
        if (Pcm72FormaPlatnPos7.isExistsTable()
                && PCM72Wersja.czyJestObslugaFormPlatPos7(locDb.getSingleResource(), true)
                && isSklepObslugaFormPlatnPos7()) {
            return odczytajFormyPlatnosciPos7New(zmiana);
        }
        return odczytajFormyPlatnosciPos7Old();
    }

    public UdrStruct odczytajFormyPlatnosciPos7Old() throws ESqlDbException {
        try {
            TBaseUdrTable tabFormy = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            ISqlDbResource resource = locDb.getSingleResource();
            String kluczFormPlatn = "PosPaymentForm";
            String kluczFormPlatnAuth = "PosPaymentFormAuth";
            UdrClosableIterator iterFormy = Pcm72Konfig.wczytajParametry(resource, kluczFormPlatn, false);
            while (iterFormy.next()) {
                tabFormy.addElement(iterFormy.getCurrentValue());
            }
            iterFormy.close();
            UdrClosableIterator iterFormyAuth = Pcm72Konfig.wczytajParametry(resource, kluczFormPlatnAuth, false);
            while (iterFormyAuth.next()) {
                tabFormy.addElement(iterFormyAuth.getCurrentValue());
            }
            iterFormyAuth.close();
            TBasicUdrStruct wynik = new TBasicUdrStruct();
            wynik.addStringValue("Source", "Konfig");
            wynik.addTableValue("FormyPlatn", tabFormy);
            return wynik;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrStruct odczytajFormyPlatnosciPos7New(IDateTime zmiana) throws ESqlDbException {
        ISqlDbResource resource = null;
        try {
            String sql = "select * from FormaPlatnPos7 where Zmiana>:dZmiana order by FormaId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana.getTime()));
            TBaseUdrTable tabFormy = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            resource = locDb.getSingleResource();
            UdrClosableIterator iterFormy = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
            while (iterFormy.next()) {
                tabFormy.addElement(iterFormy.getCurrentValue());
            }
            iterFormy.close();
            TBasicUdrStruct wynik = new TBasicUdrStruct();
            wynik.addStringValue("Source", "FormaPlatnPos7");
            wynik.addTableValue("FormyPlatn", tabFormy);
            return wynik;
        } catch (Throwable e) {
            throw new ESqlDbException("Blad odczytu form platnosci kas Pos7", e);
        } finally {
            if (resource != null) {
                resource.release();
            }
        }
    }

    public UdrClosableIterator odczytajJednostkiMiary() throws ESqlDbException {
        try {
            String sql = "select * from JM order by JMId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajKodyWazone() throws ESqlDbException {
        try {
            String sql = "select * from KodWazony order by KWId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajAsortymenty(int sklepId) throws ESqlDbException {
        try {
            String sql = "select A.*, (select Sciezka from Zasob where Tabela = :dTabela and Typ = :dTyp and Id = A.AsId) as RodzicAsId from Asort A order by AsId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            params.add(TSqlDbNamedFactory.createParam("dTabela", 1052));
            params.add(TSqlDbNamedFactory.createParam("dTyp", "TREE_PARENT"));
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajParametry(int sklepId) throws ESqlDbException {
        try {
            String sqlParametr = "select * from Parametr ";
            if (locKonfigCentr.czyModulDodPcCenniki()) {
                // tylko parametry towarow i kategorii przypisanych do sklepu
                sqlParametr = sqlParametr + " where ParId in (select ParId from TowWartosc where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId)) or ParId in (select ParId from KatParam where KatId in (select KatId from Towar where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId1))) ";
            }
            String sqlParametrSort = sqlParametr + " order by ParId";
            String sqlParWartosc = "select * from ParWartosc order by ParId, Wartosc";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
            String[] polaKlucza = {"ParId"};
            TMultisetRowConverter converter = new TMultisetRowConverter();
            converter.setKeyFields(polaKlucza);
            converter.addExtIterator("ParWartosc",
                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlParWartosc, params, null, true));
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlParametrSort, params, converter, true);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajKategorie(IDateTime zmiana) throws ESqlDbException {
        try {
            String sqlKategoria = "select *  from Kategoria order by KatId";
            String sqlKatParam = "select * from KatParam order by KatId, ParId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            String[] polaKlucza = {"KatId"};
            TMultisetRowConverter converter = new TMultisetRowConverter();
            converter.setKeyFields(polaKlucza);
            converter.addExtIterator("KatParam",
                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlKatParam, params, null, true));
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlKategoria, params, converter, true);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajNoweRegulyRabatowe(IDateTime zmiana, Integer regulaId) throws ESqlDbException {
        try {
            if (!Pcm72Regula.isExistsTable() || !Pcm72RegulaTowar.isExistsTable() || !Pcm72RegulaParam.isExistsTable()) {
                locLog.logEvent(Level.INFO, "Nowe reguly rabatowe nie beda odczytane poniewaz brak tablic w bazie");
                return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
            }
            String warunek = "Zmiana > :dZmiana";
            if (Pcm72RegulaSklep.isExistsTable()) {
                warunek = "(R.Zmiana > :dZmiana and R.RegulaId in (select RegulaId from RegulaSklep where SklepId = :dSklepId))  or (R.RegulaId in (select RegulaId from RegulaSklep where Zmiana>:dZmiana1 and SklepId = :dSklepId1)) or (R.Zmiana > :dZmiana2 and R.Typ >= 10 and R.Typ <= 18) or (R.Zmiana > :dZmiana3 and exists (select 1 from RegulaParam rp where rp.RegulaId=R.RegulaId and Znaczenie="
                        + Integer.toString(90) + " and Param1=" + Integer.toString(2) + "))";
            }
            // wskazana regula zastepuje warunek zmian
            if (regulaId != null) {
                warunek = " R.RegulaId=" + regulaId.toString();
            }
            String sqlRegula = "select R.*, (select count(*) from RegulaTowar rt where rt.RegulaId = R.RegulaId) as IloscTowarow from Regula R where "
                    + warunek + " order by R.RegulaId";
            if (Pcm72RegulaSklep.isExistsTable()) {
                sqlRegula = "select R.*, (select count(*) from RegulaTowar rt where rt.RegulaId = R.RegulaId) as IloscTowarow, (select RS.Aktywny from RegulaSklep RS where R.RegulaId=RS.RegulaId and RS.SklepId=:dSklepId2) as RegulaSklepAktywny from Regula R where "
                        + warunek + " order by R.RegulaId";
            }
            String sqlRegulaTowar = "select * from RegulaTowar where RegulaId in (select RegulaId from Regula R where " + warunek
                    + ") order by RegulaId, TowId, Znaczenie";
            String sqlRegulaParam = "select * from RegulaParam where RegulaId in (select RegulaId from Regula R where " + warunek
                    + ") order by RegulaId, Znaczenie";
            String sqlRegulaAsort = "select * from RegulaAsort where RegulaId in (select RegulaId from Regula R where " + warunek
                    + ") order by RegulaId, AsId, Znaczenie";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", locSklep.getSklepId()));
            params.add(TSqlDbNamedFactory.createParam("dZmiana1", zmiana.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dZmiana2", zmiana.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dZmiana3", zmiana.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dSklepId1", locSklep.getSklepId()));
            params.add(TSqlDbNamedFactory.createParam("dSklepId2", locSklep.getSklepId()));
            String[] polaKlucza = {"RegulaId"};
            ISqlDbResource resource = locDb.getSingleResource();
            TNoweRegulyRabatoweMultisetConverter converter = new TNoweRegulyRabatoweMultisetConverter(resource,
                    regulaId != null);
            converter.setKeyFields(polaKlucza);
            converter.addExtIterator("RegulaParam",
                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRegulaParam, params, null, true));
            converter.addExtIterator("RegulaTowar",
                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRegulaTowar, params, null, true));
            if (Pcm72RegulaAsort.isExistsTable()) {
                converter.addExtIterator("RegulaAsort",
                        TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRegulaAsort, params, null, true));
            }
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlRegula, params, converter, true);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public Pcm72SklepRegula zapiszNowaReguleRabatowaZeSklepu(int sklepId, UdrStruct udrRegula) throws ESqlDbException {
        ISqlDbResource resource = null;
        boolean regulaIstnieje = false;
        try {
            if (!Pcm72Regula.isExistsTable() || !Pcm72RegulaParam.isExistsTable() || !Pcm72RegulaTowar.isExistsTable()) {
                locLog.logEvent(Level.WARNING, "Import nowych regul rabatowych nieudany, brak tablic w bazie");
                return null;
            }
            resource = locDb.getSingleResource();
            Pcm72SklepRegula regula = new Pcm72SklepRegula(udrRegula);
            Integer sklepIdZDanych = getIntFieldSafe(udrRegula, "SklepId");
            if (sklepIdZDanych != null && locMapaSklepow != null) {
                sklepId = getSklepWgSklepu(sklepIdZDanych).getSklepId();
            }
            regula.setSklepId(sklepId);
            regula.setSklepRegulaId(UdrFactory.getKeyIdAsInt(udrRegula.getFieldObjectValue("RegulaId")));
            if (Pcm72SklepRegula.odczytaj(resource, regula.getSklepId(), regula.getSklepRegulaId(), false) != null) {
                regulaIstnieje = true;
            }
            // dotychczasowe wpisy reguly; to, co nie przyjdzie w danych, zostanie usuniete
            HashMap<String, Pcm72SklepRegulaTowar> mapaTowarow = new HashMap<>();
            HashMap<String, Pcm72SklepRegulaAsort> mapaAsort = new HashMap<>();
            HashMap<Integer, String> mapaParam = new HashMap<>();
            if (regulaIstnieje) {
                UdrClosableIterator iterTowary = Pcm72SklepRegulaTowar.wczytajTowary(resource, regula.getSklepId(),
                        regula.getSklepRegulaId(), false);
                while (iterTowary.next()) {
                    UdrStruct udrTowar = iterTowary.getCurrentValue();
                    Pcm72SklepRegulaTowar towar = new Pcm72SklepRegulaTowar(udrTowar);
                    mapaTowarow.put(Integer.toString(towar.getSklepTowId()) + ":" + towar.getZnaczenie(), towar);
                }
                iterTowary.close();
                UdrClosableIterator iterParam = Pcm72SklepRegulaParam.wczytajParam(resource, regula.getSklepId(),
                        regula.getSklepRegulaId(), false);
                while (iterParam.next()) {
                    mapaParam.put(iterParam.getCurrentValue().getFieldIntegerValue("Znaczenie"), "1");
                }
                iterParam.close();
                if (Pcm72SklepRegulaAsort.isExistsTable()) {
                    UdrClosableIterator iterAsort = Pcm72SklepRegulaAsort.wczytajAsort(resource, regula.getSklepId(),
                            regula.getSklepRegulaId(), false);
                    while (iterAsort.next()) {
                        UdrStruct udrAsort = iterAsort.getCurrentValue();
                        Pcm72SklepRegulaAsort asort = new Pcm72SklepRegulaAsort(udrAsort);
                        mapaAsort.put(Integer.toString(asort.getSklepAsId()) + ":" + asort.getZnaczenie(), asort);
                    }
                    iterAsort.close();
                }
            }
            resource.startTransaction();
            regula.store(true, resource, false);
            UdrTable tabTowary = udrRegula.getFieldTableValue("RegulaTowar");
            for (int idx = 0; idx < tabTowary.getCount(); idx++) {
                UdrStruct udrTowar = (UdrStruct) tabTowary.getValue(idx);
                Pcm72SklepRegulaTowar towar = new Pcm72SklepRegulaTowar(udrTowar);
                towar.setSklepId(regula.getSklepId());
                towar.setSklepRegulaId(regula.getSklepRegulaId());
                towar.setSklepTowId(UdrFactory.getKeyIdAsInt(udrTowar.getFieldObjectValue("TowId")));
                towar.store(true, resource, false);
                mapaTowarow.remove(Integer.toString(towar.getSklepTowId()) + ":" + towar.getZnaczenie());
            }
            if (udrRegula.hasField("RegulaAsort") && Pcm72RegulaAsort.isExistsTable()) {
                UdrTable tabAsort = udrRegula.getFieldTableValue("RegulaAsort");
                for (int idx = 0; idx < tabAsort.getCount(); idx++) {
                    UdrStruct udrAsort = (UdrStruct) tabAsort.getValue(idx);
                    Pcm72SklepRegulaAsort asort = new Pcm72SklepRegulaAsort(udrAsort);
                    asort.setSklepId(regula.getSklepId());
                    asort.setSklepRegulaId(regula.getSklepRegulaId());
                    asort.setSklepAsId(UdrFactory.getKeyIdAsInt(udrAsort.getFieldObjectValue("AsId")));
                    asort.setSklepAsNazwa(udrAsort.getFieldStringValue("AsNazwa"));
                    asort.store(true, resource, false);
                    mapaAsort.remove(Integer.toString(asort.getSklepAsId()) + ":" + asort.getZnaczenie());
                }
            }
            UdrTable tabParam = udrRegula.getFieldTableValue("RegulaParam");
            for (int idx = 0; idx < tabParam.getCount(); idx++) {
                UdrStruct udrParam = (UdrStruct) tabParam.getValue(idx);
                Pcm72SklepRegulaParam param = new Pcm72SklepRegulaParam(udrParam);
                param.setSklepId(regula.getSklepId());
                param.setSklepRegulaId(regula.getSklepRegulaId());
                param.store(true, resource, false);
                mapaParam.remove(param.getZnaczenie());
            }
            for (String klucz : mapaTowarow.keySet()) {
                Pcm72SklepRegulaTowar towar = mapaTowarow.get(klucz);
                Pcm72SklepRegulaTowar.usunTowar(resource, towar.getSklepId(), towar.getSklepRegulaId(),
                        towar.getSklepTowId(), towar.getZnaczenie(), false);
            }
            for (Integer znaczenie : mapaParam.keySet()) {
                Pcm72SklepRegulaParam.usunParam(resource, regula.getSklepId(), regula.getSklepRegulaId(), znaczenie,
                        false);
            }
            for (String klucz : mapaAsort.keySet()) {
                Pcm72SklepRegulaAsort asort = mapaAsort.get(klucz);
                Pcm72SklepRegulaAsort.usunAsort(resource, asort.getSklepId(), asort.getSklepRegulaId(),
                        asort.getSklepAsId(), asort.getZnaczenie(), false);
            }
            resource.commitTransaction();
            return regula;
        } catch (Throwable e) {
            if (resource != null) {
                try {
                    resource.rollbackTransaction();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                } catch (SqlDbOutOfResourcesException e1) {
                    e1.printStackTrace();
                }
            }
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (resource != null) {
                resource.release();
            }
        }
    }
}
