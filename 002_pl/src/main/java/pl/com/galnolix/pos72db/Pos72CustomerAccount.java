/*
 * Maps rows of the CustomerAccount table onto a SqlDbTable record and offers static queries over
 * that table. Most static methods build SQL with named parameters, read or write through
 * TSqlDbNamedFactory, and release the ISqlDbResource in a finally block when releaseResource is
 * true. The two bulk readers instead pass that flag to their main iterator and embed external ids
 * as quoted literals. Instances keep column values in the inherited elements map, which
 * updateStructure fills from a UdrStruct. The typed accessors read and write that map, and update
 * and store write it back and clear the change flag.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72CustomerAccount extends SqlDbTable implements Cloneable  {
	/**
	 * Passed as the timestamp-field list when store builds its INSERT statements.
	 */
	private String[] tsFlds = new String[] {
			"LastUpdate"
	};	
	
	/**
	 * Key column list: update and store use it for the WHERE part, for the identity handling in
	 * store, and for the existence check in store.
	 */
	private String[] idFlds = new String[] {
			"AccountId"
	};
	
	/**
	 * Passed as the timestamp-field list when update and store build UPDATE statements.
	 */
	private String[] tsFldsUpdate = new String[] {
			"LastUpdate"
	};	
	
	private String tableName = "CustomerAccount";
	
	/**
	 * Wczytuje konta z kartami zgodnie z wymaganym stringiem
	 */
	public static HashMap<String, UdrStruct> wczytajKontoZKartamiWgExternalId(ISqlDbResource rs, ArrayList<String> externalIds, boolean releaseResource) throws Exception {
		// Stays empty. It is shared by all three attached queries and the main query, because the
		// external ids are inlined into the SQL text.
		ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
		// iterator dla dzieci
		//1. Wczytanie kart dla kont
		UdrClosableIterator accCardsIterator = TSqlDbNamedFactory.readIteratorWithRowConv(rs, "select * from CustomerCard WHERE AccountId is NOT NULL order by AccountId,CustomerCardId ", prms, null, false);
		TMultisetRowConverter custConv = new TMultisetRowConverter();
		StringBuilder sql = new StringBuilder();
		sql.append(" select AccountId, ExternalId from CustomerAccount  ");
		// With an empty list no WHERE clause is added, so every account is read. A null element
		// becomes the literal 'null' through String.valueOf.
		if(externalIds.size() > 0){
			sql.append(" WHERE ExternalId IN ( ");
			for( int i = 0; i < externalIds.size(); i++ )
			{
				sql.append("'");
				// apostrofy podwajane, aby wartosc nie zmieniala zapytania
				sql.append(String.valueOf(externalIds.get(i)).replace("'", "''"));
				sql.append("'");
				// A comma goes after every id except the last. For ids A, B, C this gives IN (
				// 'A','B','C' ).
				if(i < externalIds.size() - 1)
					sql.append(",");
			}
			sql.append(" ) ");

		}
		// The main query is ordered by AccountId like every attached query, and that column is
		// also the key set on the converter.
		sql.append(" order by AccountId ");
		
		custConv.setKeyFields(new String[] {"AccountId"});
		custConv.addExtIterator("CustomerCard", accCardsIterator);
		// Two different link queries are attached. AccountChild is keyed by the old account of
		// each link and AccountMother by the new account, so one account can carry both.
		custConv.addExtIterator("AccountChild", getSQLAccountSonConverter(rs, prms));
		custConv.addExtIterator("AccountMother", getSQLAccountMotherConverter(rs, prms));
		UdrClosableIterator customerIterator = TSqlDbNamedFactory.readIteratorWithRowConv(rs, sql.toString(), prms, custConv, releaseResource);
		HashMap<String, UdrStruct> wynik = new HashMap<String, UdrStruct>();
		while (customerIterator.next()) {
			UdrStruct resp = customerIterator.getCurrentValue();
			// The map key is the row's externalid field. When two rows share an ExternalId, the
			// later row replaces the earlier one, which with this ordering means the higher
			// AccountId wins.
			wynik.put(resp.getFieldStringValue("externalid"), resp);
		}
		if (customerIterator != null)
			customerIterator.close();
		return wynik;
	}
	
	/**
	 * pobiera powiązane konta mamy/syna, kluczem jest AccountId konta nowego
	 */
	private static UdrClosableIterator getSQLAccountMotherConverter(ISqlDbResource rs, ArrayList<ISqlDbStatementNamedParam> prms) throws ESqlDbException{
		// Each row is one link with LinkType 0. The row is keyed under the new account's AccountId
		// and carries both accounts' ExternalIds and both link ids.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT AccountNew.AccountId as AccountId, AccountNew.ExternalId as AccountNewExternalId, AccountToAccount.NewAccountId, ");
		sql.append(" AccountToAccount.OldAccountId,AccountOld.ExternalId as AccountOldExternalId ");
		sql.append(" FROM CustomerAccount AccountNew ");
		sql.append(" JOIN AccountToAccount on(AccountToAccount.NewAccountId=AccountNew.AccountId)");
		sql.append(" JOIN CustomerAccount AccountOld on(AccountToAccount.OldAccountId=AccountOld.AccountId)");
		sql.append(" WHERE AccountToAccount.LinkType=0 "); //'Mother/Son'
		sql.append(" ORDER BY AccountId ");
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(rs, sql.toString(), prms, null, false);
	}
	
	/**
	 * pobiera powiązane konta mamy/syna, kluczem jest AccountId konta starego
	 */
	private static UdrClosableIterator getSQLAccountSonConverter(ISqlDbResource rs, ArrayList<ISqlDbStatementNamedParam> prms) throws ESqlDbException{
		// The columns match the mother query, but AccountId here is the old account of the link.
		// Each link therefore appears under the other end of the relation.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT AccountOld.AccountId as AccountId, AccountNew.ExternalId as AccountNewExternalId, AccountToAccount.NewAccountId, AccountToAccount.OldAccountId, AccountOld.ExternalId as AccountOldExternalId");
		sql.append(" FROM CustomerAccount AccountOld");
		sql.append(" JOIN AccountToAccount on(AccountToAccount.OldAccountId=AccountOld.AccountId)");
		sql.append(" JOIN CustomerAccount AccountNew on(AccountToAccount.NewAccountId=AccountNew.AccountId)");
		sql.append(" WHERE AccountToAccount.LinkType=0 "); //'Mother/Son'
		sql.append(" ORDER BY AccountId ");
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(rs, sql.toString(), prms, null, false);
	}
	
	/**
	 * Works like the card-loading reader but attaches only the two link queries. It returns
	 * accounts keyed by ExternalId. An empty list again reads every account.
	 */
	public static HashMap<String, UdrStruct> wczytajKontoWgExternalId(ISqlDbResource rs, ArrayList<String> externalIds, boolean releaseResource) throws Exception {
		ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
		StringBuilder sql = new StringBuilder();
		sql.append(" select AccountId, ExternalId from CustomerAccount  ");
		if(externalIds.size() > 0){
			sql.append(" WHERE ExternalId IN ( ");
			for( int i = 0; i < externalIds.size(); i++ )
			{
				sql.append("'");
				// apostrofy podwajane, aby wartosc nie zmieniala zapytania
				sql.append(String.valueOf(externalIds.get(i)).replace("'", "''"));
				sql.append("'");
				if(i < externalIds.size() - 1)
					sql.append(",");
			}
			sql.append(" ) ");

		}
		sql.append(" order by AccountId ");
		
		TMultisetRowConverter accountConv = new TMultisetRowConverter();
		accountConv.setKeyFields(new String[] {"AccountId"});
		accountConv.addExtIterator("AccountChild", getSQLAccountSonConverter(rs, prms));
		accountConv.addExtIterator("AccountMother", getSQLAccountMotherConverter(rs, prms));
		UdrClosableIterator customerIterator = TSqlDbNamedFactory.readIteratorWithRowConv(rs, sql.toString(), prms, accountConv, releaseResource);
		HashMap<String, UdrStruct> accounts = new HashMap<String, UdrStruct>();
		while (customerIterator.next()) {
			UdrStruct resp = customerIterator.getCurrentValue();
			accounts.put(resp.getFieldStringValue("externalid"), resp);
		}
		if (customerIterator != null)
			customerIterator.close();
		return accounts;
	}
	
	
	/**
	 * Returns null when no row matches. With onlyActive, rows whose IsActive is not 1 also count
	 * as missing. Database errors are rethrown wrapped in a plain Exception that keeps the cause.
	 */
	public static Pos72CustomerAccount wczytajWgExternalId(ISqlDbResource rs, String externalCustomerId, boolean onlyActive, boolean releaseResource) throws Exception {
		String sql;
		ArrayList<ISqlDbStatementNamedParam> prms;
		UdrStruct undefinedRs;

		try {
			sql = "select * from CustomerAccount where ExternalId = :dExternalId ";
			
			if (onlyActive)
				sql += " and IsActive=1 ";

			prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dExternalId", externalCustomerId));

			undefinedRs = TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, sql, prms, null, false);
			
			if (undefinedRs == null)
				return null;
			else
				return new Pos72CustomerAccount(undefinedRs);
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			// The release runs on return, on not-found and on error alike, because it sits in
			// finally.
			if (releaseResource)
				rs.release();
		}
	}
	//czy istnieje coś, co ma external id
	public static boolean isExistsExternalId(ISqlDbResource rs, boolean releaseResource) {
		try {		
			// TOP 1 is the default row limit. PostgreSQL and MySQL get the LIMIT 1 form instead.
			String sql = "SELECT top 1 * FROM  CustomerAccount WHERE externalid is NOT NULL ";
			if (rs.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL || rs.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)
				sql = "SELECT * FROM CustomerAccount WHERE externalid is NOT NULL LIMIT 1";
			UdrStruct undefinedRs = TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			return (undefinedRs != null);
		} catch (ESqlDbException e) {
			// A database error is printed and reported as false, so false can mean either no such
			// row or a failed query.
			e.printStackTrace();
			return false;
		} finally {
			if (releaseResource)
				rs.release();
		}
	}
	
	/**
	 * Returns only the AccountId of the row matching the external id, or null when there is none.
	 */
	public static Integer wczytajAccountIdWgExternalId(ISqlDbResource rs, String externalAccountId, boolean releaseResource) throws Exception {
		String sql;
		ArrayList<ISqlDbStatementNamedParam> prms;
		UdrStruct undefinedRs;

		try {
			sql = "select accountid from CustomerAccount where ExternalId = :dExternalId ";

			prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dExternalId", externalAccountId));

			undefinedRs = TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, sql, prms, null, false);
			
			if (undefinedRs == null) {
				return null;
			}
			else {
				return undefinedRs.getFieldIntegerValue("accountid");
			}
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				rs.release();
		}
	}
	
	/**
	 * Sprawdza czy dany klient ma to konto
	 */
	public static boolean checkAccountInCustomer(ISqlDbResource rs, Integer accountId, Integer customerId, boolean releaseResource) throws Exception {
		String sql;
		ArrayList<ISqlDbStatementNamedParam> prms;
		UdrStruct undefinedRs;

		try {
			// True only when the given account belongs to the given customer. The parameters are
			// matched by name, so the order in which they are added does not matter.
			sql = "SELECT accountid FROM CustomerAccount WHERE CustomerId = :dCustomerId AND AccountId=:dAccountId ";
			prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dAccountId", accountId));
			prms.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));

			undefinedRs = TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, sql, prms, null, false);
			
			if (undefinedRs == null)
				return false;
			else
				return true;
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				rs.release();
		}
	}
	
	public static Pos72CustomerAccount wczytajWgId(ISqlDbResource rs, int accountId, boolean onlyActive, boolean releaseResource) throws Exception {
		String sql;
		ArrayList<ISqlDbStatementNamedParam> prms;
		UdrStruct undefinedRs;

		try {
			sql = "select * from CustomerAccount where AccountId = :dAccountId";
			
			if (onlyActive)
				sql += " and IsActive=1";

			prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dAccountId", accountId));

			undefinedRs = TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, sql, prms, null, false);
			
			if (undefinedRs == null)
				return null;
			else
				return new Pos72CustomerAccount(undefinedRs);
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				rs.release();
		}
	}

	
	/**
	 * Returns null when the account does not exist. Otherwise it wraps the Balance column in an
	 * INumber. Errors are not wrapped here but propagate as ESqlDbException or UdrException.
	 */
	public static INumber wczytajStanKonta(ISqlDbResource rs, int accountId, boolean releaseResource) throws ESqlDbException, UdrException {
		try{			
			String sql = "SELECT Balance FROM CustomerAccount WHERE AccountId = :dAccountId ";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dAccountId", accountId));
			UdrStruct undefinedRs = TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, sql, prms, null, false);
			if (undefinedRs == null)
				return null;
			else
				return TNumbersFactory.createNumber(undefinedRs.getFieldBigDecimalValue("Balance"));
		} finally {
			if (releaseResource)
				rs.release();
		}
	}
	/**
	 * Returns null both when the account is missing and when its ExternalId column yields null.
	 */
	public static String wczytajExternalIdWgId(ISqlDbResource rs, int accountId, boolean releaseResource) throws ESqlDbException, UdrException {
		try{			
			String sql = "SELECT ExternalId FROM CustomerAccount WHERE AccountId = :dAccountId ";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dAccountId", accountId));
			UdrStruct undefinedRs = TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, sql, prms, null, false);
			if (undefinedRs == null)
				return null;
			else
				return undefinedRs.getFieldStringValue("ExternalId");
		} finally {
			if (releaseResource)
				rs.release();
		}
	}
	


	/**
	 * Starts from an empty TBasicUdrStruct, so every column is registered in elements with no
	 * value taken from a row.
	 */
	public Pos72CustomerAccount() {
		TBasicUdrStruct bs = new TBasicUdrStruct();
		updateStructure(bs);
	}
	
	/**
	 * Copies the known columns out of a row, such as one returned by readStructOrNullWithRowConv.
	 * Columns not listed in updateStructure are ignored.
	 */
	public Pos72CustomerAccount(UdrStruct struct) {
		updateStructure(struct);
	}

	/**
	 * Every accessor uses the same column name that updateStructure registers. A new column needs
	 * both an accessor and a put call there.
	 */
	public void setAccountId(Integer accountId) {
		setInteger("AccountId", accountId);		
	}

	public Integer getAccountId() {
		return getInteger("AccountId");
	}

	public void setCustomerId(Integer customerId) {
		setInteger("CustomerId", customerId);		
	}

	public Integer getCustomerId() {
		return getInteger("CustomerId");
	}

	public void setType(Integer type) {
		setInteger("Type", type);		
	}

	public Integer getType() {
		return getInteger("Type");
	}

	public void setIsActive(Integer isActive) {
		setInteger("IsActive", isActive);		
	}

	public Integer getIsActive() {
		return getInteger("IsActive");
	}

	public void setName(String name) {
		setString("Name", name);		
	}

	public String getName() {
		return getString("Name");
	}

	public void setInitialBalance(INumber initialBalance) {
		setDecimal("InitialBalance", initialBalance);		
	}

	public INumber getInitialBalance() {
		return getDecimal("InitialBalance");
	}

	public void setBalance(INumber balance) {
		setDecimal("Balance", balance);		
	}

	public INumber getBalance() {
		return getDecimal("Balance");
	}

	public void setLastUpdate(IDateTime lastUpdate) {
		setDateTime("LastUpdate", lastUpdate);		
	}

	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}
	
	public void setLastUpdateBalance(IDateTime lastUpdateBalance) {
		setDateTime("LastUpdateBalance", lastUpdateBalance);		
	}

	public IDateTime getLastUpdateBalance() {
		return getDateTime("LastUpdateBalance");
	}
	
	public void setExternalId(String externalId) {
		setString("ExternalId", externalId);		
	}

	public String getExternalId() {
		return getString("ExternalId");		
	}

	private void updateStructure(UdrStruct struct) {
		// Replaces any previous map, so values set before this call are dropped.
		elements = new HashMap<>();
				
		putInteger("AccountId", struct);
		putInteger("CustomerId", struct);
		putInteger("Type", struct, true);
		putInteger("IsActive", struct, true);
		putString("Name", struct);
		putDecimal("InitialBalance", struct, true);
		putDecimal("Balance", struct, true);
		putDateTime("LastUpdateBalance", struct);
		putDateTime("LastUpdate", struct);
		putString("ExternalId", struct);	
		// A freshly built record counts as changed until update or store clears the flag.
		super.setChangeFlag();
	}

	/**
	 * Writes all fields using AccountId as the key. The change flag is cleared only after the
	 * write returns, so on an exception the record still counts as changed.
	 */
	public void update(ISqlDbResource rs, boolean releaseResource) throws ESqlDbException {
		try {		
			ArrayList<ISqlDbStatementNamedParam> prms = prepareParams(true);
			TSqlDbNamedFactory.write(rs, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), prms, "", false);
			clearChangeFlag();
		} finally {
			if (releaseResource)
				rs.release();
		}
	}

	public void store(boolean insertOnlyIfNotExists, boolean identityConcrete, ISqlDbResource rs, boolean releaseResource) throws ESqlDbException {
		// The value -1 means no id came back from write. AccountId is then left as it is, which is
		// always the case when an existing row is updated.
		int varId = -1;
		try {					
			
			if (insertOnlyIfNotExists) {			
				ArrayList<ISqlDbStatementNamedParam> prms = prepareParams(true, idFlds);
				String s = "select AccountId from " + tableName + " where AccountId = :dAccountId"; 				
				
				boolean varExists = false;
				
				// Checks only whether a row with this AccountId exists. Finding one turns the call
				// into an UPDATE instead of an INSERT.
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, s, prms, null, false) != null) {				
					varExists = true;
				}
				
				if (varExists)				
					TSqlDbNamedFactory.write(rs, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), prms, "", false);				
				else {
					
					// On SQL Server with identityConcrete, the INSERT is wrapped between
					// identity-insert on and off statements. It skips no id fields, so the
					// record's own AccountId is written rather than generated.
					if (identityConcrete && rs.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
						
						s = prepareIdentityInsert(tableName, idFlds, true) + ";";
						
						s = s + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, new String[0]);
						
						s += prepareIdentityInsert(tableName, idFlds, false) + ";";					

						varId = TSqlDbNamedFactory.write(rs, s, prepareParams(false), "", false);
						
					} else {
						// In the other case, the id fields are left out of the INSERT. The
						// last-added-id SQL is appended only when isIdentityToRead says the
						// generated key should be read back.
						boolean getId = super.isIdentityToRead(tableName, idFlds);						
						
						varId = TSqlDbNamedFactory.write(rs, prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), getId ? rs.getLastAddedIdSql() : "", false);						
					}
				}
			} else {
				// Same insert logic as above, run without first checking whether the row exists.
				if (identityConcrete && rs.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {					
					
					String s = prepareIdentityInsert(tableName, idFlds, true) + ";";
					
					s = s + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, new String[0]);
					
					s += prepareIdentityInsert(tableName, idFlds, false) + ";";				

					varId  = TSqlDbNamedFactory.write(rs, s, prepareParams(false), "", false);
					
				} else {
					boolean getId = super.isIdentityToRead(tableName, idFlds);
					
					varId = TSqlDbNamedFactory.write(rs, prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), getId ? rs.getLastAddedIdSql() : "", false);
				}
			}
			clearChangeFlag();
			// Copies the id returned by write back into the record, so a generated key becomes
			// visible through getAccountId.
			if (varId != -1)
				setAccountId(varId);
		} finally {
			if (releaseResource)
				rs.release();
		}
	}
	
	/**
	 * Sets only the ExternalId column. Errors are printed and swallowed, so the caller cannot tell
	 * that the write failed.
	 */
	public static void updateExternalId (ISqlDbResource rs, int accountId, String externalId,boolean releaseResource) {
		try{
			String sql = " update customerAccount set ExternalId=:dExternalId where AccountId =:dAccountId ";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dAccountId", accountId));
			prms.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
			TSqlDbNamedFactory.write(rs, sql,prms , "", false);
		}catch (ESqlDbException e) {
			e.printStackTrace();
		}finally{
			if(releaseResource)
				rs.release();
		}
	}
	
	public static void updateStanKonta (ISqlDbResource rs, int accountId, INumber balance,boolean releaseResource) {
		try{
			// getdate() stamps LastUpdateBalance with the database server's time, as in SQL
			// Server, not with a value from the caller.
			String sql = " UPDATE customerAccount SET Balance=:dBalance, LastUpdateBalance=getdate() WHERE AccountId =:dAccountId ";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dAccountId", accountId));
			prms.add(TSqlDbNamedFactory.createParam("dBalance", balance));
			TSqlDbNamedFactory.write(rs, sql,prms , "", false);
		}catch (ESqlDbException e) {
			e.printStackTrace();
		}finally{
			if(releaseResource)
				rs.release();
		}
	}
	
	/**
	 * Sets LastUpdate to the value the caller supplies. Errors are printed and not rethrown.
	 */
	public static void updateLastUpdate (ISqlDbResource rs, int accountId, IDateTime lastUpdate,boolean releaseResource) {
		try{
			String sql = " update customerAccount set LastUpdate=:dAccountTime where AccountId =:dAccountId ";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dAccountId", accountId));
			prms.add(TSqlDbNamedFactory.createParam("dAccountTime", lastUpdate));
			TSqlDbNamedFactory.write(rs, sql,prms , "", false);
		}catch (ESqlDbException e) {
			e.printStackTrace();
		}finally{
			if(releaseResource)
				rs.release();
		}
	}


	@Override
	public Object clone() {
		// The new instance starts with an empty struct and is already marked changed. This
		// record's values are then copied into its elements map through copyTo.
		Pos72CustomerAccount result = new Pos72CustomerAccount();
		super.copyTo(result.elements);
		return result;
	}

	
}
