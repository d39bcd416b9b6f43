package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tabela DokDodKth przechowuje informacje o dodatkowych kontrahentach przypisanych do dokumentu sprzedazy
 */
public class Pcm72DokDodKth
    extends SqlDbTable
    implements Cloneable{

    /**
     * Pobiera z bazy informacje o dodatkowych kontrahentach przypisanych do dokumentu, dla podanego ID
     * @param resource - polaczenie do bazy danych
     * @param dokId - id dokumentu
     * @param releaseResource - jesli ma zwolnic resource (zwalniany tylko przy bledzie)
     * @return - Lista kontrahentow dokumentu
     * @throws Exception - obsluga
     */
    public static ArrayList<Pcm72DokDodKth> wczytajDlaDokId(ISqlDbResource resource, int dokId, boolean releaseResource) throws Exception {

        // The resource is released only when an error occurs; on success it stays held even if
        // releaseResource is true.
        try{
            String sql = "select * from DokDodKth where DokId = :dDokId";
            ArrayList<ISqlDbStatementNamedParam> parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, parameters, null, false);
            ArrayList<Pcm72DokDodKth> kontrahenci = new ArrayList<Pcm72DokDodKth>();
            while (iterator.next()){
                kontrahenci.add(new Pcm72DokDodKth(iterator.getCurrentValue()));
            }
            iterator.close();
            return kontrahenci;
        } catch (Throwable ex) {
            if (releaseResource)
                resource.release();
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Pobiera z bazy informacje o dodatkowym kontrahencie o podanym znaczeniu dla wskazanego dokumentu sprzedazy.
     * @param dokId id dokumentu
     * @param znaczenie - id znaczenia kontrahenta
     * @param resource - polaczenie do bazy
     * @param releaseResource - nieuzywany
     * @return - kontrahent dokumentu o podanym znaczeniu. Null jesli nie znaleziono.
     * @throws Exception - obsluga
     */
    public static Pcm72DokDodKth wczytajDlaDokId(int dokId, int znaczenie, ISqlDbResource resource, boolean releaseResource) throws Exception{
        // Returns the first matching row or null; releaseResource is not used and the resource is
        // never released here.
        String sql = "select * from DokDodKth where DokId = :dDokId AND znaczenie= :dznaczenie";
        ArrayList<ISqlDbStatementNamedParam> parameters = TSqlDbNamedFactory.createEmptyParamList();
        parameters.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
        parameters.add(TSqlDbNamedFactory.createParam("dznaczenie",znaczenie));
        UdrStruct current = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, parameters,null,false);
        if(current != null)
            return new Pcm72DokDodKth(current);
        else
            return null;
    }


    public static void usun(ISqlDbResource resource, int dokId, int znaczenie, boolean releaseResource ) throws ESqlDbException {
        // Errors are swallowed, so callers cannot tell whether the delete ran; on success the
        // resource is not released.
        try{
            String sql = "delete from DokDodKth where DokId=:dDokId and Znaczenie=:dZnaczenie";
            ArrayList<ISqlDbStatementNamedParam> parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
            parameters.add(TSqlDbNamedFactory.createParam("dZnaczenie",znaczenie));
            TSqlDbNamedFactory.write(resource,sql,parameters,"",false );
        }
        catch (Throwable ex) {
            // blad jest pomijany, polaczenie zwalniane tylko w tym przypadku
            if(releaseResource)
                resource.release();
        }
    }

    /**
     * Tworzy identycznych kontrahentow dokumentu dla nowego dokumentu, kopiujac rekordy DokDodKth.
     *
     * @param resource - polaczenie do bazy danych
     * @param dokId - id dokumentu z ktorego pobieramy dane
     * @param newDokId - id dokumentu w ktorym zapisujemy dane do bazy
     * @param releaseResource - czy zwolnic polaczenie po zakonczeniu
     * @throws Exception - obsluga
     */
    public static void copyFromDokDodKth(ISqlDbResource resource, int dokId, int newDokId, boolean releaseResource) throws Exception
    {
        try {
            //pobranie listy kolumn tabeli DokDodKth
            HashSet<String> colNames = TSqlDbNamedFactory.readColumnListForTable(resource, "DokDodKth", false);
            String sqlColNames = "";
            String sqlValues = "";
            for (String s : colNames){
                String tempCurrentColumn = s;
                String tempDokId = s;
                // The DokId column is replaced in the select list by the literal new id; e.g.
                // newDokId 42 gives "insert into DokDodKth (DokId,Znaczenie,KontrId) select
                // 42,Znaczenie,KontrId ..." in set order.
                if (s.equalsIgnoreCase("DokId")) {
                    tempCurrentColumn = Integer.toString(newDokId);
                }
                // Both strings start equal to the column name and are never emptied, so every
                // column is included.
                if (tempCurrentColumn.length() > 0 && tempDokId.length() > 0){
                    if (sqlColNames.length() > 0){
                        sqlColNames += ",";
                    }
                    if (sqlValues.length() > 0){
                        sqlValues += ",";
                    }
                    sqlColNames += tempDokId;
                    sqlValues += tempCurrentColumn;
                }
            }
            //wykonanie zapisu
            String insertSQL = "insert into DokDodKth (" + sqlColNames + ") " +
                    "select " + sqlValues + " from DokDodKth where DokId = :dDokId";
            ArrayList<ISqlDbStatementNamedParam> parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            TSqlDbNamedFactory.write(resource, insertSQL, parameters, "", false);
        }
        catch (Throwable ex){
            throw new Exception(ex.getMessage(), ex);
        }
        finally {
            if ( releaseResource)
                resource.release();
        }
    }

    /**
     * Known values of the Znaczenie column.
     */
    public static class TPCMZnaczenieDokDodKontr{
        /**
         * Znaczenie kontrahenta w tabeli DokDodKth
         * Platnik dokumentu
         */
        public static final int zddkPlatnik = 1;

    }

    public Pcm72DokDodKth() {
    	super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72DokDodKth(UdrStruct basicstructure){
        super();
        updateStructure(basicstructure);
    }

    /**
     * Ustawia id dokumentu
     */
    public void setDokId(int dokId) {
        setInteger("DokId", dokId);
    }

    /**
     * Zwraca id dokumentu
     * @return int
     */
    public int getDokId() {
        // Returns int, so an unset DokId throws a NullPointerException on unboxing instead of
        // returning null.
        return getInteger("DokId");
    }

    /**
     * Ustawia znaczenie kontrahenta
     */
    public void setZnaczenie(int znaczenie) {
        setInteger("Znaczenie", znaczenie);
    }

    /**
     * Zwraca znaczenie kontrahenta
     */
    public int getZnaczenie() {
        return getInteger("Znaczenie");
    }

    public void setKontrId(int kontrId) {
        setInteger("KontrId",kontrId);
    }

    public int getKontrId() {
        return getInteger("KontrId");
    }

    /**
     * inicjalizuje pola rekordu
     * @param udrs
     */
    protected void updateStructure(UdrStruct udrs) {
        elements = new HashMap<>();
        this.putInteger("DokId", udrs);
        this.putInteger("Znaczenie", udrs);
        this.putInteger("KontrId", udrs);
    }

    /**
     * Generuje liste parametrów
     * @return
     */
    private ArrayList<ISqlDbStatementNamedParam> prepareParams(){

        // All three parameters are always bound, including dKontrId in the lookup that does not
        // use it.
        ArrayList<ISqlDbStatementNamedParam> parameters = TSqlDbNamedFactory.createEmptyParamList();
        parameters.add(TSqlDbNamedFactory.createParam("dDokId",getDokId()));
        parameters.add(TSqlDbNamedFactory.createParam("dZnaczenie", getZnaczenie()));
        parameters.add(TSqlDbNamedFactory.createParam("dKontrId", getKontrId()));
        return parameters;
    }

    /**
     * Jesli checkExisting, najpierw szuka rekordu.
     * jesli istnieje, wykonuje update,
     * jesli nie istnieje wykonuje insert.
     * Jesli nie checkExisting, wykonuje insert.
     * @param pSqlDbResource
     */
    public void store(boolean checkExisting, ISqlDbResource pSqlDbResource, boolean releaseResource) throws ESqlDbException {
        // Rejects ids of zero or less before any database work; such a failure does not release
        // the resource.
        if (getDokId()<=0) throw new ESqlDbException("Brak identyfikatora dokumentu");
        if (getKontrId()<=0) throw new ESqlDbException("Brak identyfikatora kontrahenta");
        try{
            ArrayList<ISqlDbStatementNamedParam> parameters;
            if (checkExisting){
                parameters = prepareParams();
                String sql = "select DokId from DokDodKth where DokId = :dDokId and Znaczenie = :dZnaczenie";
                boolean exists = false;
                // Existence is decided by DokId and Znaczenie only, matching the primary key used
                // by equalsPrimaryKey.
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sql,parameters,null,false) !=null) exists = true;
                if (exists){
                    String updSql = "update DokDodKth set KontrId = :dKontrId where DokId = :dDokId and Znaczenie = :dZnaczenie";
                    TSqlDbNamedFactory.write(pSqlDbResource, updSql, parameters,"",false);
                } else {
                    String insSql = "insert into DokDodKth (DokId, Znaczenie, KontrId) values (:dDokId, :dZnaczenie, :dKontrId)";
                    TSqlDbNamedFactory.write(pSqlDbResource, insSql, parameters, "", false);
                }
            } else { // insert directly instead
                String insSql = "insert into DokDodKth (DokId, Znaczenie, KontrId) values (:dDokId, :dZnaczenie, :dKontrId)";
                TSqlDbNamedFactory.write(pSqlDbResource, insSql, prepareParams(), "", false);
            }
            clearChangeFlag();
        } finally {
            if (releaseResource)
                pSqlDbResource.release();
        }

    }

    public void update(ISqlDbResource resource) throws ESqlDbException {
        String updSql = "update DokDodKth set KontrId = :dKontrId where DokId = :dDokId and Znaczenie = :dZnaczenie";
        // The resource is never released here, and the change flag is cleared only if the write
        // does not throw.
        TSqlDbNamedFactory.write(resource, updSql, prepareParams(),"",false);
        // when done, mark this as unchanged
        clearChangeFlag();
    }

    public void insert(ISqlDbResource resource) throws ESqlDbException{
        String insSql = "insert into DokDodKth (DokId, Znaczenie, KontrId) values (:dDokId, :dZnaczenie, :dKontrId)";
        TSqlDbNamedFactory.write(resource, insSql, prepareParams(), "", false);
        clearChangeFlag();
    }

    /**
     * Deletes the DokDodKth row of this document with this Znaczenie, and leaves the change
     * flag untouched.
     */
    public void delete(ISqlDbResource resource) throws ESqlDbException {
        ArrayList<ISqlDbStatementNamedParam> parameters = new ArrayList<>();
        parameters.add(TSqlDbNamedFactory.createParam("DokId", getDokId()));
        parameters.add(TSqlDbNamedFactory.createParam("Znaczenie", getZnaczenie()));
        TSqlDbNamedFactory.write(resource, "DELETE FROM DokDodKth WHERE DokId = :DokId and Znaczenie = :Znaczenie", parameters, "", false);
    }

    @Override
    public Object clone(){
        Pcm72DokDodKth pom = new Pcm72DokDodKth();
        super.copyTo(pom.elements);
        return pom;
    }

    public boolean equalsPrimaryKey(Pcm72DokDodKth other){
        // Compares by DokId and Znaczenie only; KontrId is ignored so two rows for the same role
        // count as equal.
        if (this.getDokId() != other.getDokId()) return false;
        if (this.getZnaczenie() != other.getZnaczenie()) return false;
        return true;
    }
}
