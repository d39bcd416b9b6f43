package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Produkty tabeli PrtMag to powiązania ceny konkretnej partii towaru z
 * konkretnym magazynem.
 *
 */
public class Pcm72PrtMag extends SqlDbTable implements Cloneable {

    // Nazwy pól z bazy służące identyfikacji rekordu
    private String[] idFlds = {"TowId", "PMId"};

    // Nazwy pól daty
    private String[] getDateFlds = {"Zmiana"};
    /**
     * Used when building the insert and update statements in store.
     */
    private String tblName = "PrtMag";

    public Pcm72PrtMag() {
        // Utwórz nową strukturę i załaduj ją polami.
        UdrStruct struct = new TBasicUdrStruct();
        // The new struct carries no values, so every field starts empty, yet the change flag is
        // still set by updateStructure.
        updateStructure(struct);
    }

    public Pcm72PrtMag(UdrStruct struct) {
        updateStructure(struct);
    }

    /*
     PMId	int	Yes	No			Identyfikator	
     TowId	int	Yes	No			Identyfikator towaru	
     MagId	int	Yes	No			Identyfikator magazynu	
     Status	int	Yes	No	0			Status: 1=aktywny, 0=zablokowany	
     Data	datetime	Yes	No	getdate()			Data przyjęcia na magazyn	
     KolejnyWDniu	int	Yes	No	0			Kolejny identyfikator jeśli wiele przyjęć danego dnia	
     NrDostawy	nvarchar(50)	Yes	No				Szczegóły - numer dostawy	
     NrPartii	nvarchar(50)	Yes	No				Szczegóły - numer partii	
     DataWazn	datetime	Yes	No				Szczegóły - data ważności towaru	
     CenaZak	numeric(18, 4)	Yes	No	0			Cena zakupu	
     Stawka	int	Yes	No	1			Stawka VAT	
     Dostarczono	numeric(18, 4)	Yes	No	0			Liczba dostarczonych sztuk	
     Pozostalo	numeric(18, 4)	Yes	No	0			Liczba sztuk do rozdysponowania	
     Zmiana	datetime	Yes	No				Data ostatniej aktualizacji	
     */
    // Pola tabeli
    public void setPMId(Integer pMId) {
        setInteger("PMId", pMId);
    }

    public Integer getPMId() {
        return getInteger("PMId");
    }

    public void setTowId(Integer towId) {
        setInteger("TowId", towId);
    }

    public Integer getTowId() {
        return getInteger("TowId");
    }

    public void setMagId(Integer magId) {
        setInteger("MagId", magId);
    }

    public Integer getMagId() {
        return getInteger("MagId");
    }

    public void setStatus(Integer status) {
        setInteger("Status", status);
    }

    public Integer getStatus() {
        return getInteger("Status");
    }

    public void setData(IDateTime data) {
        setDate("Data", data);
    }

    public IDateTime getData() {
        return getDate("Data");
    }

    public void setKolejnyWDniu(Integer kolejnyWDniu) {
        setInteger("KolejnyWDniu", kolejnyWDniu);
    }

    public Integer getKolejnyWDniu() {
        return getInteger("KolejnyWDniu");
    }

    public void setNrDostawy(String nrDostawy) {
        setString("NrDostawy", nrDostawy);
    }

    public String getNrDostawy() {
        return getString("NrDostawy");
    }

    public void setNrPartii(String nrPartii) {
        setString("NrPartii", nrPartii);
    }

    public String getNrPartii() {
        return getString("NrPartii");
    }

    public void setDataWazn(IDateTime dataWazn) {
        setDate("DataWazn", dataWazn);
    }

    public IDateTime getDataWazn() {
        return getDate("DataWazn");
    }

    public INumber getCenaZak() {
        return getDecimal("CenaZak");
    }

    public void setCenaZak(INumber cenaZak) {
        setDecimal("CenaZak", cenaZak);
    }

    public void setStawka(int stawka) {
        setInteger("Stawka", stawka);
    }

    public Integer getStawka() {
        return getInteger("Stawka");
    }

    public INumber getDostarczono() {
        return getDecimal("Dostarczono");
    }

    public void setDostarczono(INumber dostarczono) {
        setDecimal("Dostarczono", dostarczono);
    }

    public INumber getPozostalo() {
        return getDecimal("Pozostalo");
    }

    public void setPozostalo(INumber pozostalo) {
        setDecimal("Pozostalo", pozostalo);
    }

    public void setZmiana(IDateTime zmiana) {
        setDateTime("Zmiana", zmiana);
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    /**
     * Tworzy elementy tabeli PrtMag (w strukturze)
     *
     * @param struct
     */
    private void updateStructure(UdrStruct struct) {
        // Replaces any previous elements, so fields are rebuilt from the given struct only.
        this.elements = new HashMap();
        putInteger("TowId", struct);
        putInteger("PMId", struct);
        putInteger("MagId", struct);
        putInteger("Status", struct);
        putDate("Data", struct);
        putInteger("KolejnyWDniu", struct);
        putString("NrDostawy", struct);
        putString("NrPartii", struct);
        putDate("DataWazn", struct);
        putDecimal("CenaZak", struct);
        putInteger("Stawka", struct);
        putDecimal("Dostarczono", struct);
        putDecimal("Pozostalo", struct);

        // Zmiana is stored as a full date-time, while Data and DataWazn use the date accessors.
        putDateTime("Zmiana", struct);

        // Ustaw flagę zmian
        super.setChangeFlag();
    }

    /**
     * Wczytuje i zwraca tabelę produktów w kolejności FIFO-Pozostalo>0
     *
     * @param res
     * @param towId
     * @param magId
     * @param releaseResource
     */
    public static UdrClosableIterator wczytajKolejkeFIFO(ISqlDbResource res, Integer towId, Integer magId, boolean releaseResource) throws Exception {
        // FIFO order: oldest receipt date first, then KolejnyWDniu breaks ties between receipts on
        // the same day; rows with nothing left are excluded.
        String sql = "select * "
                + "from PrtMag "
                + "where TowId = :dTowId and MagId = :dMagId and Pozostalo > 0 "
                + "order by Data, KolejnyWDniu";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
        params.add(TSqlDbNamedFactory.createParam("dMagId", magId));
        // Here releaseResource is passed to the reader itself, since the iterator is still reading
        // after this method returns.
        return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null, releaseResource);
    }

    /**
     * Aktualizacja ilości dostępnej ze wskazanej grupy towarowej do wskazanego
     * magazynu
     *
     * @param res
     * @param pmId
     * @param towId
     * @param pozostalo
     * @param releaseResource
     * @throws Exception
     */
    public static void aktualizujPozostalo(ISqlDbResource res,
            Integer pmId, Integer towId, INumber pozostalo, boolean releaseResource) throws Exception {
        try {
            // Zmiana is set by the database clock, not by the caller.
            String sql = "update PrtMag set Pozostalo = :dPozostalo, Zmiana = getdate() where PMId = :dPMId and TowId = :dTowId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dPozostalo", pozostalo));
            params.add(TSqlDbNamedFactory.createParam("dPMId", pmId));
            params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
            TSqlDbNamedFactory.write(res, sql, params, "", false);

        } finally {
            if (releaseResource) {
                res.release();
            }
        }
    }

    /**
     * Wymuszenie na podstawie RozPrtMag: ilość dla indeksu w pozycji magazynu
     * na magazynie
     *
     * @param res
     * @param pmId
     * @param towId
     * @param releaseResource
     * @throws Exception
     */
    public static void naprawPozostalo(ISqlDbResource res,
            Integer pmId, Integer towId, boolean releaseResource) throws Exception {
        try {
            // Pozostalo is recomputed as the sum of IloscPrt over RozPrtMag rows with Znaczenie 0;
            // if there are none, the sum is NULL and Pozostalo becomes NULL.
            String sql = "update PrtMag set Zmiana = getdate(), Pozostalo = "
                    + "(select sum(IloscPrt) from RozPrtMag rpm where rpm.PmId = :dPmId1 and rpm.TowId = :dTowId1 and Znaczenie = 0) "
                    + "where PrtMag.TowId = :dTowId and PrtMag.PmId = :dPmId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // Parameters are bound by name, and the same ids are supplied twice because the
            // subquery uses its own names.
            params.add(TSqlDbNamedFactory.createParam("dPMId", pmId));
            params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
            params.add(TSqlDbNamedFactory.createParam("dPMId1", pmId));
            params.add(TSqlDbNamedFactory.createParam("dTowId1", towId));
            TSqlDbNamedFactory.write(res, sql, params, "", false);
        } finally {
            if (releaseResource) {
                res.release();
            }
        }
    }

    /**
     * Wczytuje i zwraca pozycję tabeli (towar, partia)
     *
     * @param res
     * @param towId
     * @param pmId
     * @param releaseResource
     * @return
     */
    public static Pcm72PrtMag wczytaj(ISqlDbResource res, int towId, int pmId, boolean releaseResource) throws Exception {
        try {
            // If several rows match, the newest by Data and KolejnyWDniu is read.
            String sql = "select * "
                    + "from PrtMag "
                    + "where PMId = :dPMId and TowId = :dTowId "
                    + "order by Data desc, KolejnyWDniu desc";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // Dodaj wymagane parametry
            params.add(TSqlDbNamedFactory.createParam("dPMId", pmId));
            params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
            return new Pcm72PrtMag(TSqlDbNamedFactory.readStructWithRowConv(res, sql, params, null, "", false));
        } finally {
            if (releaseResource) {
                res.release();
            }
        }
    }

    /**
     * Returns rows changed strictly after odCzasu, joined to RozPrtMag rows with Znaczenie 1, with
     * production date and series from SzczegPrtMag types 1 and 2 as extra columns; a batch with
     * several such rows appears once per row.
     */
    public static UdrClosableIterator wczytajListeWgCzasuDlaMag(ISqlDbResource res, int magId, IDateTime odCzasu, boolean releaseResource) throws Exception {
        try {
            String sql = "select pm.*, rpm.DokId, rpm.Kolejnosc, rpm.IloscPrt, "
                    + " (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=1) as DataProd,"
                    + " (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=2) as SeriaProd"
                    + " from PrtMag pm join RozPrtMag rpm on (rpm.TowId=pm.TowId and rpm.PmId=pm.PmId and rpm.Znaczenie=1) "
                    + "where MagId = :dMagId and Zmiana>:dOdCzasu "
                    + "order by Zmiana";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // Dodaj wymagane parametry
            params.add(TSqlDbNamedFactory.createParam("dMagId", magId));
            params.add(TSqlDbNamedFactory.createParam("dOdCzasu", odCzasu));
            // Wiersze mapowane są odrazu na obiekty UdrStruct
            // The iterator is still reading after this method returns, so the reader releases
            // the resource itself.
            return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null, releaseResource);
        } finally {
        }
    }

    /**
     * Zapisuje bieżący rekord do bazy. Jeśli więc wymagana jest aktualizacja,
     * to aktualizuje, w przeciwnym razie wykonuje insert.
     *
     * @param existingEntry true oznacza, że wpis istnieje i warto uaktualnić
     * zamiast wstawiać
     * @param res
     * @param releaseResource Jeśli ma wartość 'true', to po operacji store()
     * zostanie wywołana metoda zasobu release().
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public void store(boolean existingEntry, ISqlDbResource res, boolean releaseResource) throws ESqlDbException {
        try {
            if (existingEntry) {
                // Parameters for the id check and the update include the id fields; the insert
                // below builds its own list without them.
                ArrayList params = prepareParams(true);
                String sql = "select PMId from " + tblName + " where PMId = :dPMId and TowId = :dTowId";
                boolean recordExists = false;

                // Checking record existence only if old id is valid.				
                if (getPMId() != null) {
                    if (TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false) != null) {
                        recordExists = true;
                    }
                }

                if (recordExists) {
                    String sql_1;

                    sql_1 = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
                    TSqlDbNamedFactory.write(res, sql_1, params, "", false);
                } else {
                    // Identity fields are left out so the database assigns PMId on insert.
                    String sql_1 = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
                    // recalculate parameters list after all values has been read

                    TSqlDbNamedFactory.write(res, sql_1, prepareParams(false), "", false);
                }
            } else {
                // recalculate parameters list after all values has been read
                TSqlDbNamedFactory.write(res,
                        prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds),
                        prepareParams(false),
                        "",
                        false);
            }
            // Wyczyszczenie flagi zmian.
            clearChangeFlag();
        } finally {
            if (releaseResource) {
                res.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The new object starts from an empty struct, then receives a copy of this object's field
        // values.
        Pcm72PrtMag l_obj = new Pcm72PrtMag();
        this.copyTo(l_obj.elements);
        return l_obj;
    }
}
