/*
 * Maps rows of the AccountToAccount table, keyed by NewAccountId plus LinkType, with OldAccountId
 * as the only other column, and keeps the values in the inherited elements map. The static readers
 * return the LinkType 0 links on either side of a customer's accounts. insert, update and store
 * write an instance back and then clear its change flag. Each method given a true returnToPool
 * releases the connection, even when the statement fails.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72AccountToAccount extends SqlDbTable implements Cloneable {

	private String[] DEFAULT0 = new String[] {};
	/**
	 * update and store build their WHERE clause from these key columns, and the existence check in
	 * store binds the same dNewAccountId and dLinkType parameters.
	 */
	private String[] KEY = new String[] { "NewAccountId", "LinkType" };
	private String TABLENAME = "AccountToAccount";
	
	/**
	 * Compares only the two key columns. Together with equalsOthersField it covers all three
	 * mapped columns, so a row counts as unchanged only when both return true.
	 */
	public static boolean equalsPrimaryKey(Pos72AccountToAccount a, Pos72AccountToAccount b) {
		if (a.getNewAccountId()!=b.getNewAccountId()) return false;
		if (a.getLinkType()!=b.getLinkType()) return false;
		return true;
	}
		
	public static boolean equalsOthersField(Pos72AccountToAccount a, Pos72AccountToAccount b) {
		if (a.getOldAccountId()!=b.getOldAccountId()) return false;
		return true;
	}
	
	public Pos72AccountToAccount() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pos72AccountToAccount(UdrStruct updStruct) {
		super();
		updateStructure(updStruct);
	}

	public void setNewAccountId(int value) {
		setInteger("NewAccountId", value);
	}
	
	public int getNewAccountId() {
		return this.getInteger("NewAccountId");
	}
	
	public void setLinkType(int value) {
		setInteger("LinkType", value);
	}
	
	public int getLinkType() {
		return this.getInteger("LinkType");
	}
	
	public void setOldAccountId(int value) {
		setInteger("OldAccountId", value);
	}
	
	public int getOldAccountId() {
		return this.getInteger("OldAccountId");
	}
	
	public UdrStruct asUdr() {
		TBasicUdrStruct updStruct = new TBasicUdrStruct();
		updStruct.addIntegerValue("NewAccountId", getNewAccountId());
		updStruct.addIntegerValue("LinkType", getLinkType());
		updStruct.addIntegerValue("OldAccountId", getOldAccountId());
		return updStruct;
	}

	/**
	 * Replaces the elements map instead of adding to it, so no value from an earlier structure
	 * survives. The change flag set here is cleared only by a successful insert, update or store.
	 */
	private void updateStructure(UdrStruct st) {
		elements = new HashMap<>();
		putInteger("NewAccountId", st);
		putInteger("LinkType", st);
		putInteger("OldAccountId", st);
		
		super.setChangeFlag();
	}
	
	public void update(ISqlDbResource conn, boolean returnToPool)
			throws ESqlDbException {
		try {
			// The update is built with KEY, so the row to change is picked by NewAccountId and
			// LinkType. Inserts use prepareParams(false) instead.
			ArrayList params = prepareParams(true);
			TSqlDbNamedFactory.write(conn,
					prepareUpdateSql(true, TABLENAME, KEY, DEFAULT0), params, "", false);
			// Reached only when the write did not throw, so a failed update leaves the change flag
			// set.
			clearChangeFlag();
			
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}		
	}
	
	/**
	 * Finds links whose NewAccountId belongs to the customer. readAccountsChildForCustomer matches
	 * through OldAccountId instead. Both return an empty list when nothing matches.
	 */
	public static ArrayList<Pos72AccountToAccount> readAccountsMotherForCustomer(ISqlDbResource conn, Integer customerId, boolean returnToPool) throws ESqlDbException, UdrException {
		ArrayList<Pos72AccountToAccount> res = null;
		UdrClosableIterator udrIt = null;
		
		try	{
			res = new ArrayList<Pos72AccountToAccount>();
			
			final StringBuilder sql = new StringBuilder();
			sql.append(" SELECT AccountToAccount.* from AccountToAccount "); 
			sql.append(" JOIN CustomerAccount  ON AccountToAccount.NewAccountId = CustomerAccount.AccountId "); 
			sql.append(" WHERE AccountToAccount.LinkType = 0 ");
			sql.append(" AND CustomerAccount.CustomerID = :dCustomerID "); 
			
			final ArrayList params = TSqlDbNamedFactory.createEmptyParamList(); 
			params.add(TSqlDbNamedFactory.createParam("dCustomerID", customerId)); 
			udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql.toString(), params, null, false);
			
			while (udrIt.next())	{
				Pos72AccountToAccount accountToAccout = new Pos72AccountToAccount(udrIt.getCurrentValue());
				res.add(accountToAccout);
			}
			
		} finally {
			// The iterator is closed before the connection is released, also when reading a row
			// throws.
			if (udrIt != null) {
				udrIt.close();
			}
			if (returnToPool) {
				conn.release();
			}
		}
		return res;
	}
	
	
	public static ArrayList<Pos72AccountToAccount> readAccountsChildForCustomer(ISqlDbResource conn, Integer customerId, boolean returnToPool) throws ESqlDbException, UdrException {
		ArrayList<Pos72AccountToAccount> res = null;
		UdrClosableIterator udrIt = null;
		try {
			res = new ArrayList<Pos72AccountToAccount>();
			
			final StringBuilder sql = new StringBuilder();
			sql.append(" SELECT AccountToAccount.* from AccountToAccount "); 
			// Joins on OldAccountId, so for customer 7 this returns the links whose old account
			// belongs to customer 7.
			sql.append(" JOIN CustomerAccount  ON AccountToAccount.OldAccountId = CustomerAccount.AccountId "); 
			sql.append(" WHERE AccountToAccount.LinkType=0 ");
			sql.append(" AND CustomerAccount.CustomerID=:dCustomerID "); 

			final ArrayList params = TSqlDbNamedFactory.createEmptyParamList(); 
			params.add(TSqlDbNamedFactory.createParam("dCustomerID", customerId)); 
			udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql.toString(), params, null, false);
			
			while (udrIt.next())	{
				Pos72AccountToAccount accountToAccout = new Pos72AccountToAccount(udrIt.getCurrentValue());
				res.add(accountToAccout);
			}			
		} finally {			
			if (udrIt != null) {
				udrIt.close();
			}
			if (returnToPool) {
				conn.release();
			}
		}
		return res;
	}	
	
	public void insert(ISqlDbResource conn, boolean returnToPool)
	throws ESqlDbException {
		try {	 
			// Uses the insert form that skips identity fields and passes KEY as well.
			TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(TABLENAME, DEFAULT0, KEY), prepareParams(false), "", false);
			clearChangeFlag();
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}
	}
	
	
	
	/**
	 * With checkExists true, looks the row up by key and updates it when found, otherwise inserts
	 * it. With false it always inserts, even when a row with the same key is already stored.
	 */
	public void store(boolean checkExists, ISqlDbResource conn, boolean returnToPool)
	throws ESqlDbException {	
		    try {
			if (checkExists) {
				ArrayList params = prepareParams(true);
		
				UdrStruct stored = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, "select NewAccountId" + 
				" from " + TABLENAME + 
				" where NewAccountId = :dNewAccountId and LinkType = :dLinkType", params, null, false);
				boolean exists = stored != null;
				if (exists) {
					TSqlDbNamedFactory.write(conn, prepareUpdateSql(true, TABLENAME, KEY, DEFAULT0), params, "", false);
				} else {
					ArrayList paramsIn = prepareParams(false);
					TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(TABLENAME, DEFAULT0, KEY), paramsIn, "", false);
				}
			} else {
				ArrayList paramsIn = prepareParams(false);
				TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(TABLENAME, DEFAULT0, KEY), paramsIn, "", false);
			}
			clearChangeFlag();
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}
	}
	
	
	/**
	 * Removes only the LinkType 0 link of the given new account, the link type the readers return.
	 * It hands returnToPool straight to write instead of releasing the connection in a finally
	 * block.
	 */
	public static void deleteAccountToAccount(ISqlDbResource conn, int newAccountId, boolean returnToPool)
			throws ESqlDbException {

			final String sql_ = "DELETE FROM AccountToAccount WHERE NewAccountId = :dNewAccountId AND LinkType = :dLinkType";
			final ArrayList params = TSqlDbNamedFactory
					.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dNewAccountId", newAccountId));
			params.add(TSqlDbNamedFactory.createParam("dLinkType", 0));
			TSqlDbNamedFactory.write(conn, sql_, params, "", returnToPool);

		}
	
	
	/**
	 * The new instance's constructor has already made its own elements map, which copyTo then
	 * fills from this object.
	 */
	@Override
	public Object clone() {
		Pos72AccountToAccount res = new Pos72AccountToAccount();
		super.copyTo(res.elements);
		return res;
	}
}
