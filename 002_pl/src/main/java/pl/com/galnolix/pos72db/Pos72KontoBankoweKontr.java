/*
 * Maps one row of the KontoBankoweKontr table onto an object whose columns live in the inherited
 * elements map, and offers static lookups by external id, account number, primary key or customer.
 * The static readers build named-parameter SQL through TSqlDbNamedFactory, read a converted row as
 * a UdrStruct and either wrap it in an instance or return one integer column. Instances are filled
 * from a struct or start empty, are changed through the setters, and are written back by store,
 * which clears the change flags once the write succeeds. Methods taking releaseResource release
 * the resource in finally when it is true, so the caller must not reuse it afterwards.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72KontoBankoweKontr extends SqlDbTable implements Cloneable{
	
	/**
	 * Key column list, used by prepareParams to bind the id, as the key of the generated update
	 * and as the identity column skipped or enabled on insert.
	 */
	private final String[] idFlds  = new String[]{"KBKId"};
	/**
	 * Timestamp columns given to the insert builder; the update path passes only tsFldsUpdate
	 * instead.
	 */
	private final String[] tsFlds  = new String[]{"LastUpdate", "Creation"};
	private final String[] tsFldsUpdate  = new String[]{"LastUpdate"};
	
	/**
	 * Used only by the SQL generated in store; the static queries spell the table name in their
	 * own strings.
	 */
	private final String tblName = "KontoBankoweKontr";
	
	/**
	 * Returns null when no row has the given ExternalId; an ESqlDbException is rethrown as a plain
	 * Exception carrying the same message and cause.
	 */
	public static Pos72KontoBankoweKontr wczytajWgExtId(ISqlDbResource resource, String extId, boolean releaseResource) throws Exception{
		try {
			String sql = "select * from KontoBankoweKontr where ExternalId = :dExtId";
			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dExtId", extId));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, sqlParams, null, false);
			if (struct == null)
				return null;
			else
				return new Pos72KontoBankoweKontr(struct);
		} 
		catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} 
		finally {
			// Runs on success, on a null result and on failure alike, so a released resource is
			// never handed back to the caller.
			if (releaseResource)
				resource.release();
		}
	}
	
	/**
	 * Does not release the resource and ignores the result of write, so an unknown kbkId raises
	 * nothing here.
	 */
	public static void updateExternalId(ISqlDbResource resource, int kbkId, String extId) throws ESqlDbException{
		String sql = " update KontoBankoweKontr set ExternalId=:dExternalId where KBKId =:dKBKId ";
		ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
		sqlParams.add(TSqlDbNamedFactory.createParam("dKBKId", kbkId));
		sqlParams.add(TSqlDbNamedFactory.createParam("dExternalId", extId));
		TSqlDbNamedFactory.write(resource, sql, sqlParams, "", false);
	}
	
	/**
	 * Returns one struct per account of the customer, an empty table when there are none, with
	 * Nazwa renamed to Opis and the bank, currency and customer data added by correlated
	 * subqueries; the resource is never released here.
	 */
	public static UdrTable wczytajWgCustomerId (ISqlDbResource resource, int customerId) throws Exception {
		TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		UdrClosableIterator iterator = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT k.KBKId AS KBKId, ");
			sql.append("          k.Nazwa AS Opis,  ");
			sql.append("          k.Numer AS Numer,   "); 
			sql.append("          k.Domyslne AS Domyslne,  ");
			sql.append("          k.WykazVat AS WykazVat,  ");
			sql.append("          k.ExternalId AS ExternalId,  ");
			sql.append("          k.isActive AS isActive,  ");
			sql.append("          k.BankId AS BankId,  ");
			sql.append("          k.CurrencyId AS CurrencyId, ");
			// A scalar subquery yields NULL when BankId matches no Bank row, so the account is
			// still listed with an empty Bank rather than dropped.
			sql.append("          (SELECT b.Nazwa FROM Bank b WHERE k.BankId = b.BankId) AS Bank, ");
			sql.append("          (SELECT b.ExternalId FROM Bank b WHERE k.BankId = b.BankId) AS BankExternalId, ");
			sql.append("          (SELECT c.name FROM Currency c WHERE c.CurrencyId = k.CurrencyId) as Waluta, ");
			sql.append("          (SELECT c.ExternalId FROM Currency c WHERE c.CurrencyId = k.CurrencyId) as CurrencyExternalId, ");
			sql.append("          (SELECT cu.ExternalId FROM Customer cu WHERE cu.CustomerId = k.CustomerId) as CustomerExternalId ");
			sql.append(" FROM KontoBankoweKontr k"); 
			sql.append(" WHERE k.CustomerId = :dCustomerId"); 
 
			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql.toString(), sqlParams, null, false);
			while (iterator.next()){
				UdrStruct s = iterator.getCurrentValue();
				udrTable.addElement(s); 
			}
			iterator.close();
			return udrTable;
		} 
		catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} 
		finally {
			// The iterator is null only when readIteratorWithRowConv itself threw; otherwise this
			// also closes it on every failure inside the loop.
			if (iterator != null)
				iterator.close();			
		}
	}
	
	/**
	 * Returns the KBKId of a row whose Numer equals the argument, or null when there is none; any
	 * Throwable, not only ESqlDbException, is rethrown as Exception.
	 */
	public static Integer checkByNumer(ISqlDbResource resource, String numer, boolean releaseResource) throws Exception{
		try {
			Integer result = null;
			String sql = "select * from KontoBankoweKontr where Numer = :dNumer";
			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dNumer", numer));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, sqlParams, null, false);
			if (struct != null) result = struct.getFieldIntegerValue("KBKId");
			return result;
		} 
		catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} 
		finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	/**
	 * Same pattern as wczytajWgExtId, but keyed on the primary key and wrapping every Throwable.
	 */
	public static Pos72KontoBankoweKontr readById(ISqlDbResource resource, int id, boolean releaseResource) throws Exception{
		try {
			Pos72KontoBankoweKontr result = null;
			String sql = "select * from KontoBankoweKontr where KBKId = :dKBKId";
			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dKBKId", id));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, sqlParams, null, false);
			if (struct != null) 
				result = new Pos72KontoBankoweKontr(struct);
			return result;
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} 
		finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	/**
	 * The three names are spliced into the SQL text as given and the parameter name is "d" plus
	 * findFiled; for example field "BankId", findFiled "KBKId", tableName "KontoBankoweKontr"
	 * gives "select BankId from KontoBankoweKontr where KBKId = :dKBKId", and the result is that
	 * row's BankId or null.
	 */
	public static Integer translateExternalId(ISqlDbResource resource, int id, boolean releaseResource, String field, String findFiled, String tableName)throws Exception{
		try {
			Integer result = null;
			String sql = "select "+field+" from "+tableName+" where "+findFiled+" = :d"+findFiled;
			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("d"+findFiled, id));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, sqlParams, null, false);
			if (struct == null)
				return result;
			else
				return struct.getFieldIntegerValue(field);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} 
		finally {
			if (releaseResource)
				resource.release();
		}
	}

	/**
	 * Runs updateStructure on an empty struct so the instance registers the same columns as one
	 * read from the database.
	 */
	public Pos72KontoBankoweKontr(){
		this.updateStructure(new TBasicUdrStruct());
	}
	
	public Pos72KontoBankoweKontr(UdrStruct struct){
		this.updateStructure(struct);
	}
	
	public void setKBKId(Integer value){
		setInteger("KBKId", value);
	}
	
	public Integer getKBKId(){
		return getInteger("KBKId");
	}
	
	public void setNazwa(String value){
		setString("Nazwa", value);
	}
	public String getNazwa(){
		return getString("Nazwa");
	}
	
	public void setNumer(String value){
		setString("Numer", value);
	}
	
	public String getNumer(){
		return getString("Numer");
	}
	
	public void setDomyslne(Integer value){
		setInteger("Domyslne", value);
	}
	
	public Integer getDomyslne(){
		return getInteger("Domyslne");
	}
	
	public void setTyp(Integer value){
		setInteger("Typ", value);
	}
	
	public Integer getTyp(){
		return getInteger("Typ");
	}
	
	public void setCustomerId(Integer value){
		setInteger("CustomerId", value);
	}
	
	public Integer getCustomerId(){
		return getInteger("CustomerId");
	}
	
	public void setBankId(Integer value){
		setInteger("BankId", value);
	}
	
	public Integer getBankId(){
		return getInteger("BankId");
	}
	
	public void setCurrencyId(Integer value){
		setInteger("CurrencyId", value);
	}
	
	public Integer getCurrencyId(){
		return getInteger("CurrencyId");
	}
	
	public void setPowKBKId(Integer value){
		setInteger("PowKBKId", value);
	}
	
	public Integer getPowKBKId(){
		return getInteger("PowKBKId");
	}
	
	public void setWykazVat(Integer value){
		setInteger("WykazVat", value);
	}
	
	public Integer getWykazVat(){
		return getInteger("WykazVat");
	}
	
	public void setIsActive(Integer value){
		setInteger("IsActive", value);
	}
	
	public Integer getIsActive(){
		return getInteger("IsActive");
	}
	
	public void setCreation(IDateTime value){
		setDateTime("Creation", value);
	}
	
	public IDateTime getCreation(){
		return getDateTime("Creation");
	}
	
	public void setLastUpdate(IDateTime value){
		setDateTime("LastUpdate", value);
	}
	
	public IDateTime getLastUpdate(){
		return getDateTime("LastUpdate");
	}
	
	public void setExternalId(String value){
		setString("ExternalId", value);
	}
	
	public String getExternalId(){
		return getString("ExternalId");
	}
	
	public void setSufix(String value){
		setString("Sufix", value);
	}
	
	public String getSufix(){
		return getString("Sufix");
	}
	
	/**
	 * Replaces the elements map with a fresh one holding every listed column copied from struct,
	 * so no value from an earlier structure survives.
	 */
	private void updateStructure(UdrStruct struct){
		elements = new HashMap<>();
		putInteger("KBKId", struct);
		putString("Nazwa", struct);
		putString("Numer", struct);
		
		putInteger("Domyslne", struct, false);
		putInteger("Typ", struct, false);
		putString("Sufix", struct);
		putInteger("CustomerId", struct);
		putInteger("BankId", struct);
		putInteger("CurrencyId", struct, false);
		putInteger("PowKBKId", struct);
		putInteger("WykazVat", struct);
		putInteger("IsActive", struct, false);
		putString("ExternalId", struct);
		putDateTime("Creation", struct);
		putDateTime("LastUpdate", struct);
		// Because every field is flagged, storing an object just built or read treats all columns
		// as changed.
		super.setChangeFlag(); //Ustawia flage zmian dla wszystkich pól
	}
	
	/**
	 * With checkRow true the row is looked up by KBKId and updated if found, otherwise inserted;
	 * with checkRow false an insert is always attempted. The key is bound from the current KBKId,
	 * so checkRow needs it set for an existing row to be found.
	 */
	public void store(boolean checkRow, ISqlDbResource resource, 
			boolean releaseResource) throws ESqlDbException {
		try {
			int id = -1;
			if (checkRow){
				String sql;
				ArrayList params = prepareParams(true, idFlds);
				sql = "select KBKId from KontoBankoweKontr where KBKId = :dKBKId";
				UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
				boolean recordExists = (struct!=null);
				if (recordExists){
					// Cleared before the update SQL is generated, so the update does not treat
					// Creation as a changed column.
					super.clearChangeFlag("Creation");
					sql = prepareUpdateSql(true, tblName, idFlds, tsFldsUpdate);
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
				}
				else{
					String preInsertCmd = "";
					// On SQL Server the generated prefix is put before the insert; other engines
					// get the bare insert.
					if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER){
						preInsertCmd = prepareIdentityInsert(tblName, idFlds, true);
					}
					sql =  preInsertCmd + prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
					// write runs getLastAddedIdSql after the insert and returns the generated key,
					// or -1.
					id = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
					// For example, a new record with KBKId null and a returned id of 57 ends with
					// KBKId 57, while a record whose KBKId was set to 10 beforehand keeps 10.
					if ((id != -1)&&(getKBKId() == null)){
						setKBKId(id);
					}
				}
			}
			else{
				String preInsertCmd = "";
				if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER){
					preInsertCmd = prepareIdentityInsert(tblName, idFlds, true);
				}
				String sql = preInsertCmd + prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
				id = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);	
				if ((id != -1)&&(getKBKId() == null)){
					setKBKId(id);
				}
			}
			// Reached only when the writes succeeded; if one throws, the flags stay set so a retry
			// still sends every changed column.
			clearChangeFlag();
		}
		finally{
			// Releases even when the write throws, matching the static readers.
			if (releaseResource)
				resource.release();
		}
	}
	
	@Override
	public Object clone(){
		Pos72KontoBankoweKontr c = new Pos72KontoBankoweKontr();
		super.copyTo(c.elements);
		return c;
	}

}
