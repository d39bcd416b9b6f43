/*
 * Maps one row of the RegulaTowar table, keyed by RegulaId, TowId and Znaczenie, onto the field
 * map inherited from SqlDbTable, and adds static queries that read or delete such rows. Instances
 * are built empty or from a UdrStruct, filled through typed setters and saved by store, which
 * either inserts straight away or first looks the key up and updates. The static readers return
 * closable iterators rather than instances, one of them adding each goods code through a subquery.
 * A static flag records whether the table exists and stays false until sprawdzWersjeBazy runs.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72RegulaTowar extends SqlDbTable implements Cloneable  {
    
     /**
      * Shared by all instances and set only by sprawdzWersjeBazy, so isExistsTable reports false
      * before the first check.
      */
     private static boolean locIsExistsTable =false;

    public static boolean isExistsTable(){
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy( ISqlDbResource dbres, boolean bRelease){
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaTowar",dbres,bRelease);
    }

    /**
     * The key uses only TowId and Znaczenie, joined by a colon: TowId 15 with Znaczenie 2 gives
     * "15:2". RegulaId is left out, so rows of different rules with the same goods and Znaczenie
     * give the same key.
     */
    public String getHashKey() {
        String hashKey = "";
        hashKey = hashKey + Integer.toString(getTowId());
        hashKey = hashKey + ":";
        hashKey = hashKey + Integer.toString(getZnaczenie());
        return hashKey;
    }

    /**
     * Composite key of the table, handed to the SQL builders in store; the existence check there
     * matches the same three columns.
     */
    private String[] idFlds = {"RegulaId","TowId","Znaczenie"};

    private String[] getdateFlds = {};

    private String tblName = "RegulaTowar";

    public Pcm72RegulaTowar() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72RegulaTowar(UdrStruct locStruct) {
        super();
        updateStructure( locStruct );
    }
    
    public void setRegulaId(int regId) {
        setInteger("RegulaId", regId);
    }

    public int getRegulaId() {
        return getInteger("regulaId");
    }

    public void setTowId(int Id) {
    	setInteger("TowId", Id);
    }

    public int getTowId() {
    	return getInteger("TowId");
    }

    public void setIlosc(INumber ilosc) {
    	setDecimal("Ilosc",ilosc);
    }

    public INumber getIlosc() {
    	return getDecimal("Ilosc");
    }

    public void setCena(INumber cena) {
    	setDecimal("Cena",cena);
    }

    public INumber getCena() {
    	return getDecimal("Cena");
    }

    public void setParametr(int parametr) {
    	setInteger("Parametr", parametr);
    }

    public int getParametr() {
    	return getInteger("Parametr");
    }

    public void setZnaczenie(int znaczenie) {
    	setInteger("Znaczenie", znaczenie);
    }

    public int getZnaczenie() {
    	return getInteger("Znaczenie");
    }

    /**
     * Discards any earlier field map and registers the six columns with their types from
     * locStruct; setChangeFlag then marks a freshly built object as changed.
     */
    private void updateStructure( UdrStruct locStruct ) {
        elements = new HashMap<>();

        putInteger( "RegulaId", locStruct );

        putInteger( "TowId", locStruct );

        putInteger( "Znaczenie", locStruct );

        putDecimal( "Ilosc", locStruct );

        putDecimal( "Cena", locStruct );

        putInteger( "Parametr", locStruct );
        
        super.setChangeFlag();
    }

    /**
     * Returns every column of every row of the given rule with no row converter; the returned
     * iterator is closable and the caller's to close.
     */
    public static UdrClosableIterator wczytajTowary(ISqlDbResource dbres, int regId, boolean bRelease) throws ESqlDbException {
        String sSql;
        ArrayList params;

        sSql = "select * from RegulaTowar where RegulaId= :dRegulaId";

        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dRegulaId", regId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbres, sSql, params, null, bRelease);
    }

    /**
     * Removes rows matching all three key columns; when none match, no row is affected.
     */
    public static void usunTowar(ISqlDbResource dbres, int regId,int towId, int znaczenie, boolean bRelease) throws ESqlDbException {
        String sSql;
        ArrayList params;

        sSql = "delete from RegulaTowar where RegulaId= :dRegulaId and TowId = :dTowId and Znaczenie = :dZnaczenie";

        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dRegulaId", regId));
        params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
        params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));

        TSqlDbNamedFactory.write(dbres, sSql, params,"",bRelease);
    }

    public static UdrClosableIterator wczytajReguleTowar(ISqlDbResource dbres, int regulaId, boolean bRelease) throws ESqlDbException {
        String sSql;
        ArrayList params;

        // Replaces the driver's column map with fixed positions 0 to 6, so callers always get
        // RegulaId, TowId, Ilosc, Cena, Parametr, Znaczenie and Kod in that order.
        UdrRowConverter rowConv = new UdrRowConverter(){
    public UdrColumnMap convertColumnMap(UdrColumnMap cmap){
            UdrColumnMap map = UdrFactory.createColumnMap();
                map.put("RegulaId",0,UdrStruct.FieldType.INTEGER);
                map.put("TowId",1,UdrStruct.FieldType.INTEGER);
                map.put("Ilosc",2,UdrStruct.FieldType.BIGDECIMAL);
                map.put("Cena",3,UdrStruct.FieldType.BIGDECIMAL);
                map.put("Parametr",4,UdrStruct.FieldType.INTEGER);
                map.put("Znaczenie",5,UdrStruct.FieldType.INTEGER);
                map.put("Kod",6, UdrStruct.FieldType.STRING);
            return map;
    };
    // Each value is found through the incoming map and parsed again from its string form. RegulaId
    // and TowId are converted unconditionally; the other five are filled only when their column
    // exists and is non-null, otherwise the slot stays null, so a goods row with no Kod match
    // yields nrow[6] null.
    public Object[] convertRow(UdrColumnMap cmap, Object[] row) throws UdrException{
            Object[] nrow = new Object[7];
                // Both key columns must be non-null here, as toString is called on them directly.
                nrow[0]=TNumbersFactory.createNumber(row[cmap.get("RegulaId").getColumnNumber()].toString()).asInt();
                nrow[1]=TNumbersFactory.createNumber(row[cmap.get("TowId").getColumnNumber()].toString()).asInt();
                if ((cmap.get( "Ilosc" )!= null)&&(row[cmap.get("Ilosc").getColumnNumber()]!=null))
                    nrow[2]=TNumbersFactory.createNumber(row[cmap.get("Ilosc").getColumnNumber()].toString()).asBigDecimal();
                if ((cmap.get( "Cena" )!= null)&&(row[cmap.get("Cena").getColumnNumber()]!=null))
                    nrow[3]=TNumbersFactory.createNumber(row[cmap.get("Cena").getColumnNumber()].toString()).asBigDecimal();
                if ((cmap.get( "Parametr" )!= null)&&(row[cmap.get("Parametr").getColumnNumber()]!=null))
                nrow[4]=TNumbersFactory.createNumber(row[cmap.get("Parametr").getColumnNumber()].toString()).asInt();
                if ((cmap.get("Znaczenie")!=null)&&(row[cmap.get("Znaczenie").getColumnNumber()]!=null))
                    nrow[5]=TNumbersFactory.createNumber(row[cmap.get("Znaczenie").getColumnNumber()].toString()).asInt();
                if ((cmap.get("Kod")!=null)&&(row[cmap.get("Kod").getColumnNumber()]!=null))
                    nrow[6]=row[cmap.get("Kod").getColumnNumber()].toString();
            return nrow;
    }
};

        // Kod is fetched per row by a subquery on Towar matching TowId, so a missing goods record
        // leaves Kod null instead of dropping the row.
        sSql="select RegulaTowar.RegulaId, RegulaTowar.TowId, RegulaTowar.Ilosc, RegulaTowar.Cena, RegulaTowar.Parametr, " +
                "RegulaTowar.Znaczenie, (select Kod from Towar T where T.TowId=RegulaTowar.TowId) as Kod from RegulaTowar where RegulaTowar.regulaId= :regulaId";

        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("regulaId", regulaId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbres,sSql,params,rowConv,bRelease);
    }
    /**
     * With SprIstnienia the row is looked up by its three key columns and updated if found,
     * otherwise inserted; without it the insert runs straight away. Inner calls pass false for
     * release, so dbres stays held until the finally block, which releases it only when bRelease
     * is set, even if a write throws.
     */
    @SuppressWarnings("static-access")
    public void store (boolean SprIstnienia,ISqlDbResource dbres,boolean bRelease) throws ESqlDbException{
        try {
            if(SprIstnienia){
                ArrayList sprParams;
                String sSql;
                boolean bExist = false;
                sprParams = prepareParams(false);
                sSql =  "select RegulaId from "+tblName+" where RegulaId = :dRegulaId and TowId = :dTowId and Znaczenie = :dZnaczenie";
                if( TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres,sSql,sprParams,null,false) != null )
                    bExist =true;
                if( bExist )
                    TSqlDbNamedFactory.write(dbres, prepareUpdateSql( true, tblName, idFlds, getdateFlds ), sprParams, "",false);
                else
                    TSqlDbNamedFactory.write(dbres, prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds ), prepareParams(false), "",false);
            } else {
                TSqlDbNamedFactory.write(dbres, prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds ), prepareParams(false), "",false);
            }
            // Reached only after a successful write, so a failed store leaves the object marked as
            // changed.
            clearChangeFlag();
        } finally {
            if( bRelease ) {
                dbres.release();
            }
        }
    }

    @Override
     public Object clone(){
         // Starts from a fresh instance whose constructor built an empty map, then copies this
         // object's elements into it.
         Pcm72RegulaTowar nRegulaTowar = new Pcm72RegulaTowar();
         super.copyTo( nRegulaTowar.elements );
         return nRegulaTowar;
    }
}
