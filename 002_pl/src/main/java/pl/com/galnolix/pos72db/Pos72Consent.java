/*
 * Reads and writes rows of the Consent table; each instance holds one row's ConsentId, Name,
 * IsActive, LastUpdate, Version, Purpose, Comment and ExternalId in a field map set up by
 * updateStructure. Static readers load a consent by ConsentId or ExternalId, count or iterate rows
 * changed since a given moment, and map ExternalId to ConsentId. wczytajZgodyDlaTypOs combines
 * Pos72ConsentForm rows, Consent rows and Pos72ConsentText texts into TCustomerConsent objects.
 * Writes go through store, insert or update, which build their SQL with the inherited helpers and
 * clear the change flag once the write returns.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.retail.customers.TCustomerConsent;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Klasa obsługująca rekord w tabeli CONSENT Zawiera metodę wyszukiwania zgód
 * wymaganych to typu operacji
 */
public class Pos72Consent extends SqlDbTable implements Cloneable {
    
    /**
     * Single key column; store and update locate the row by it, and inserts leave it out when the
     * database assigns it.
     */
    private static String[] idFlds 	= new String[] { "ConsentId" };
    /**
     * Passed as the date-field list to the insert SQL builders and to store's update.
     */
    private static String[] dateTab 	= new String[] { "LastUpdate" };
    private static String tblName 	= "Consent";

    /**
     * Starts from an empty structure, so every field exists without a value.
     */
    public Pos72Consent() {
	UdrStruct str = new TBasicUdrStruct();
	updateStructure(str);
    }

    public Pos72Consent(UdrStruct str) {
	updateStructure(str);
    }

    public void setConsentId(Integer value) {
	setInteger("ConsentId", value);
    }
    public Integer getConsentId() {
	return 	getInteger("ConsentId");
    }
    
    public void setName(String value) {
	setString("Name", value);
    }
    public String getName() {
	return getString("Name");
    }
    public void setIsActive(Integer value) {
	setInteger("IsActive", value);
    }
    public Integer getIsActive() {
	return 	getInteger("IsActive");
    }
	
    public IDateTime getLastUpdate() {
	return getDateTime("LastUpdate");
    }

    public void setLastUpdate(IDateTime value) {
	setDateTime("LastUpdate", value);
    }

    public void setVersion(String value) {
	setString("Version", value);
    }
    public String getVersion() {
	return 	getString("Version");
    }
    public void setPurpose(String value) {
	setString("Purpose", value);
    }
    public String getPurpose() {
	return 	getString("Purpose");
    }
    public void setComment(String value) {
	setString("Comment", value);
    }
    public String getComment() {
	return 	getString("Comment");
    }
    public void setExternalId(String value) {
	setString("ExternalId", value);
    }
    public String getExternalId() {
	return 	getString("ExternalId");
    }

    /**
     * Replaces the field map with the eight Consent columns taken from str and marks the object as
     * changed.
     */
    private void updateStructure(UdrStruct str) {
	elements = new HashMap<>();
	putInteger("ConsentId", str);
	putString("Name", str, false);
	putInteger("IsActive", str, false);
	putDateTime("LastUpdate", str, false);
	putString("Version", str, true);
	putString("Purpose", str, true);
	putString("Comment", str, true);
        putString("ExternalId", str, true);
	super.setChangeFlag();
    }

    public UdrStruct asUdr() {
	return super.toUdr(false);
    }
    
    /**
     * Builds one TCustomerConsent per distinct ConsentId found among the form rows for
     * agreementIds, in the order the form rows come back. When several forms point at the same
     * consent, only the first form's Required flag is used. Each consent carries the text of its
     * current Version, counts as active when IsActive is 1, and counts as required when the form's
     * Required is 1.
     */
    public static TCustomerConsent[] wczytajZgodyDlaTypOs(ISqlDbResource dbRes, int[] agreementIds, boolean mustRelease) throws ESqlDbException, UdrException  {
	TCustomerConsent resArr[];

	ArrayList<TCustomerConsent> lst = new ArrayList<>();
	
	ArrayList<Pos72ConsentForm> list = Pos72ConsentForm.wczytaj(dbRes, agreementIds);
	HashSet<Integer> alreadyAdded = new HashSet<>();
	for (Pos72ConsentForm formNBNR : list) {
	    int id = formNBNR.getConsentId();
	    UdrIdentifier consentId = TUdrIdFactory.createIdFactory().createFromInt(id);
	    // Stops a consent shared by several forms from being read and added twice.
	    if (alreadyAdded.contains(id)) {
		continue;
	    }	    
	    Pos72Consent consent = Pos72Consent.wczytaj(dbRes, id, false);
	    String textwersji = Pos72ConsentText.readTextZgody(dbRes, id, consent.getVersion());
	    TCustomerConsent agr = new TCustomerConsent( consentId, consent.getVersion(), null, -1,  
                                                        textwersji, (consent.getIsActive().intValue()==1), 
                                                        consent.getName(), (formNBNR.getRequired()==1));
	    lst.add(agr);
	    alreadyAdded.add(id);
	}
	// An empty form list gives an empty array rather than null.
	resArr = new TCustomerConsent[lst.size()];
	resArr = lst.toArray(resArr);
	return resArr;
    }

    /**
     * Returns null when no row has this ConsentId; mustRelease is passed straight to the read
     * call.
     */
    public static Pos72Consent wczytaj(ISqlDbResource dbRes, int consentId, boolean mustRelease) throws ESqlDbException  {
	Pos72Consent result = null;
	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	String dbSelectPrep = "select * from " + tblName + " where ConsentId = :dConsentId";
	params.add(TSqlDbNamedFactory.createParam("dConsentId", consentId));
	UdrStruct record = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, dbSelectPrep, params, null, mustRelease);
	if(record != null){
	    result = new Pos72Consent(record);	    
	}
	return result;
    }	
    
     /**
      * Same lookup as the ConsentId variant, matched on the ExternalId column instead; returns
      * null when nothing matches.
      */
     public static Pos72Consent wczytaj(ISqlDbResource dbRes, String externalId, boolean mustRelease) throws ESqlDbException  {
	Pos72Consent result = null;
	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	String dbSelectPrep = "select * from " + tblName + " where externalId = :dExternalId";
	params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
	UdrStruct record = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, dbSelectPrep, params, null, mustRelease);
	if(record != null){
	    result = new Pos72Consent(record);	    
	}
	return result;
    }	
    
     /**
     * Zwraca mapę ExternalId -> ConsentId dla zgód o podanych ExternalId
     * (dla pustej listy - dla wszystkich zgód).
     * @param dbRes zasób bazy danych
     * @param listExternalIds lista szukanych ExternalId
     * @return mapa HashMap<String,Integer> (ExternalId,ConsentId)
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static HashMap<String, Integer> wczytajConsentIdWgExternalId (ISqlDbResource dbRes, ArrayList<String> listExternalIds) throws ESqlDbException {
        // If two rows share an ExternalId, the row read later overwrites the earlier one in the
        // map.
        HashMap<String, Integer> map = new HashMap<>();
        String placeholders = addSQLWhere(listExternalIds);
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        // placeholders already holds the whole WHERE clause with the ids written in as literals,
        // so params stays empty.
        String sql = "select ConsentId, ExternalId from " + tblName + placeholders;
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, params, null, false);
        try {
            UdrStruct cons;
            while(it.next()){
                cons = it.getCurrentValue();
                // ConsentId is read as a BigDecimal and narrowed with intValue.
                map.put(cons.getFieldStringValue("ExternalId"), cons.getFieldBigDecimalValue("ConsentId").intValue());
            }
        }catch(UdrException e){
            throw new ESqlDbException(e.getMessage());
        }finally {
            // Closing in finally frees the cursor even when reading a field fails.
            if(it!=null)
                it.close();
        }
        return map;
    }

    /**
     * For ["A", "O'K"] this gives a clause ending in IN ('A','O''K' ). An empty list gives only a
     * space, so the query has no filter and returns every consent.
     */
    private static String addSQLWhere(ArrayList<String> listExternalIds){
        StringBuilder builder = new StringBuilder(" ");
        if(listExternalIds.size() > 0) {
            builder.append(" WHERE ExternalId IN (");
            int i = 0;
            while( i < listExternalIds.size()){
                builder.append("'");
                // apostrofy podwajamy, aby wartosc nie wyszla poza literal SQL
                builder.append(String.valueOf(listExternalIds.get(i)).replace("'", "''"));
                builder.append("'");
                if(i < listExternalIds.size() -1)
                    builder.append(",");
                i++;
            }
            builder.append(" ) ");
        }
        return builder.toString();
    }

    /**
     * With tryUpdate, the row is looked up by ConsentId and updated if found. Otherwise an insert
     * runs: on MS SQL Server with overrideKey, the insert keeps ConsentId and is wrapped in
     * IDENTITY_INSERT on and off. In every other case ConsentId is left out and, when
     * isIdentityToRead says so, the new id is read back with getLastAddedIdSql.
     */
    public void store(boolean tryUpdate, boolean overrideKey, final ISqlDbResource dbRes, boolean mustRelease) throws ESqlDbException {
	try {
	    // Stays -1 on the update path, so ConsentId is replaced only by an insert whose write
	    // returned a different value.
	    int ret = -1;
	    if (tryUpdate) {
		// Sprobuj stowerzyc obiekt z bazy bazujac na tym co przekaze

		boolean update = false;
		ArrayList params = prepareParams(true, idFlds);
		String sql = "SELECT ConsentId FROM " + tblName
			+ " WHERE consentID = :dConsentId";

		UdrStruct udrStruct = TSqlDbNamedFactory
			.readStructOrNullWithRowConv(dbRes, sql, params, null,
				false);
		if (udrStruct != null)
		    update = true; // mamy taki obiekt wiec traktuj go jak
		// zapisywany
		if (update)
                    TSqlDbNamedFactory.write(dbRes, prepareUpdateSql(true, tblName, idFlds, dateTab), params, "", false);
                
		else if (overrideKey
                        && dbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    String sqlPrefix = prepareIdentityInsert(tblName, idFlds, true) + ";";                          //"SET IDENTITY_INSERT tableName ON;";
                    
                    // An empty skip list keeps ConsentId in the column list, so the key already
                    // set on the object is inserted.
                    String dbInsertPrep = sqlPrefix + prepareInsertSqlSkipIdentityFields(tblName, dateTab, new String[] {});	
                    sqlPrefix = prepareIdentityInsert(tblName, idFlds, false) + ";";                                //"SET IDENTITY_INSERT tableName OFF;";
                    ret = TSqlDbNamedFactory.write(dbRes, dbInsertPrep + sqlPrefix, prepareParams(false), "", false);
		}else{
		    // Decides whether the last-added-id SQL is appended, which lets write return the
		    // generated key.
		    boolean readIdentity = super.isIdentityToRead(tblName, idFlds);
		    ret = TSqlDbNamedFactory.write(dbRes, prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds), prepareParams(false), readIdentity ? dbRes.getLastAddedIdSql() : "", false);
		}
	    }else if (overrideKey
                    && dbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
		String sqlPrefix = prepareIdentityInsert(tblName, idFlds, true) + ";";                          //"SET IDENTITY_INSERT tableName ON;";
                String dbInsertPrep = sqlPrefix + prepareInsertSqlSkipIdentityFields(tblName, dateTab, new String[] {});	
                sqlPrefix = prepareIdentityInsert(tblName, idFlds, false) + ";";                                //"SET IDENTITY_INSERT tableName OFF;";
		ret = TSqlDbNamedFactory.write(dbRes, dbInsertPrep + sqlPrefix, prepareParams(false), "", false);
	    }else{
		boolean readIdentity = super.isIdentityToRead(tblName, idFlds);
		ret = TSqlDbNamedFactory.write(dbRes, prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds), prepareParams(false), readIdentity ? dbRes.getLastAddedIdSql() : "", false);
	    }
	    // Reached only when the write returned without an exception, so a failed write leaves the
	    // object marked as changed.
	    clearChangeFlag();
	    if (ret != -1)
		setConsentId(ret);
	} finally {
	    if (mustRelease)
		dbRes.release();
	}
    }

    /**
     * Always inserts without ConsentId and stores the id that write returns from the last-added-id
     * query.
     */
    public void insert(final ISqlDbResource dbRes) throws ESqlDbException {
	setConsentId(TSqlDbNamedFactory.write(dbRes, prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds), prepareParams(false), dbRes.getLastAddedIdSql(), false));
	clearChangeFlag();
    }

    /**
     * Updates the row matching ConsentId and passes an empty date-field list, whereas store passes
     * LastUpdate there.
     */
    public void update(final ISqlDbResource dbRes) throws ESqlDbException {
	ArrayList params = prepareParams(true);
	TSqlDbNamedFactory.write(dbRes, prepareUpdateSql(true, tblName, idFlds, new String[0]), params, "", false);
	clearChangeFlag();
    }

	
    /**
     * Counts rows whose LastUpdate is at or after lastUpdate, using a positional parameter; the
     * converter copies column Ile into field Count. Both kinds of read failure are rethrown with
     * the controller description and a fixed message.
     */
    public static int consentCountSinceLastUpdate(ISqlDbResource dbRes, IDateTime lastUpdate) throws ESqlDbException {
	int result = 0;
	try {
	    String sql = "Select Count(*) as Ile From Consent Where LastUpdate >= ?";
	    ArrayList params = TSqlDbFactory.createOneDateTimeParamList(lastUpdate);
	    UdrStruct struct = TSqlDbFactory.readStructWithRowConv(dbRes, sql, params, TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", false);
	    result = struct.getFieldIntegerValue("Count");
	} catch (UdrException e) {
	    throw new ESqlDbException("[consentCountSinceLastUpdate]" + dbRes.getDbControllerDescription() + "Wystąpił błąd przy odczycie ilości zgód w bazie");
	} catch (ESqlDbException e) {
	    throw new ESqlDbException("[consentCountSinceLastUpdate]" + dbRes.getDbControllerDescription() + "Wystąpił błąd przy odczycie ilości zgód w bazie");
	}
	return result;
    }

    /**
     * Returns an open iterator over rows changed at or after lastUpdate; the caller must close it.
     */
    public static UdrClosableIterator consentReadListSinceLastUpdate(ISqlDbResource dbRes, IDateTime lastUpdate) throws ESqlDbException {
	String sql = "select * from " + tblName + " where LastUpdate >= :dLastUpdate";
	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	params.add(TSqlDbNamedFactory.createParam("dLastUpdate", lastUpdate));
	return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, params, null, false);
    }

    @Override
    public Object clone() {
	// The copy receives this instance's field values in its own map through copyTo.
	Pos72Consent copy = new Pos72Consent();
	super.copyTo(copy.elements);
	return copy;
    }
    
}
