/*
 * Maps one row of the CustomerCard table onto a field map held by SqlDbTable, and reads and writes
 * such rows through TSqlDbNamedFactory. Static finders build SQL with named parameters and either
 * turn each returned row into a card or pass the raw rows back. When the caller asks, they release
 * the resource in a finally block, so the caller decides who closes it. Instances are filled by
 * updateStructure, changed through typed setters and saved by update or store, which clear the
 * change flag after writing. ESqlDbException is rethrown as a plain Exception by the loaders, but
 * is only printed by isExistsCardWithAccountExternalId, updateExternalId and
 * deactivateCustomerCard.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Accessors read and write the inherited field map by column name, so each name must match a
 * column registered in updateStructure.
 */
public class Pos72CustomerCard extends SqlDbTable implements Cloneable {

	private String[] tsFlds = new String[0];
	/**
	 * Key columns handed to prepareUpdateSql, prepareIdentityInsert and isIdentityToRead; the
	 * hand-written queries in this class name CustomerCardId directly instead.
	 */
	private String[] idFlds = { "CustomerCardId" };
	private String[] tsFldsUpdate = new String[0];
	/**
	 * Only the generated SQL and the existence check in store use this field; every other query
	 * spells the table name out.
	 */
	private String tableName = "CustomerCard";

	/**
	 * Compares two cards field by field with intEqual, strEqual and dtEqual and stops at the first
	 * difference. Both arguments must be non-null, since their getters are called directly.
	 */
	public static boolean equalCards(Pos72CustomerCard card1, Pos72CustomerCard card2) {
		if (!intEqual(card1.getCustomerId(), card2.getCustomerId()))
			return false;
		if (!intEqual(card1.getIsActive(), card2.getIsActive()))
			return false;
		if (!intEqual(card1.getAccountId(), card2.getAccountId()))
			return false;
		if (!strEqual(card1.getCardCode(), card2.getCardCode()))
			return false;
		if (!strEqual(card1.getOwner(), card2.getOwner()))
			return false;
		if (!strEqual(card1.getDesc1(), card2.getDesc1()))
			return false;
		if (!strEqual(card1.getDesc2(), card2.getDesc2()))
			return false;
		if (!intEqual(card1.getCardType(), card2.getCardType()))
			return false;
		if (!intEqual(card1.getCustomerCardId(), card2.getCustomerCardId()))
			return false;
		if (!intEqual(card1.getIsSuspended(), card2.getIsSuspended()))
			return false;
		if (!dtEqual(card1.getInvalidated(), card2.getInvalidated()))
			return false;
		if (!dtEqual(card1.getValidFrom(), card2.getValidFrom()))
			return false;
		if (!dtEqual(card1.getValidUntil(), card2.getValidUntil()))
			return false;
		return true;
	}
	/**
	 * Loads the card whose ExternalId matches, or returns null when no row matches. With
	 * activeOnly the query becomes "... where ExternalId = :dExternalId and IsActive=1".
	 */
	public static Pos72CustomerCard wczytajWgExternalId(ISqlDbResource sqlResource, String externalId, boolean activeOnly, boolean closeResource) throws Exception {
		try {
			String sql = "select * from CustomerCard where ExternalId = :dExternalId";
			if (activeOnly) {
				sql += " and IsActive=1";
			}
			ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
			// A null struct means no row, which the caller sees as a null card rather than an
			// exception.
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, params, null, false);
			if ( struct != null )
				return new Pos72CustomerCard(struct);
			return null;
		} catch (ESqlDbException e) {
			// Database errors are rewrapped with their message and cause kept, so callers only
			// need to declare Exception.
			throw new Exception(e.getMessage(), e);
		} finally {
			// Runs on success, on a null result and on error alike, so closeResource=true hands
			// ownership of the resource to this call.
			if (closeResource)
				sqlResource.release();
		}
	}
	/**
	 * Same lookup as wczytajWgExternalId but keyed by CustomerCardId. It returns null when the id
	 * is absent or, with activeOnly, when that card has IsActive other than 1.
	 */
	public static Pos72CustomerCard wczytajWgId(ISqlDbResource sqlResource, int id, boolean activeOnly, boolean closeResource) throws Exception {
		try {
			String sql = "select * from CustomerCard where CustomerCardId = :dCustomerCardId";
			if( activeOnly ){
				sql += " and IsActive=1"; 
			}
			
			ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCustomerCardId", id));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, params, null, false);
			if ( struct != null )
				return new Pos72CustomerCard(struct);
			return null;
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeResource)
				sqlResource.release();
		}
	}
	
	public static boolean isExistsCardWithAccountExternalId(ISqlDbResource sqlResource, boolean accountNull, boolean closeResource){
		try {
			// The fragment is inserted twice. accountNull=true yields "externalid is NULL AND
			// CustomerCard.IsActive=1 AND AccountId is NULL AND CustomerCard.IsActive=1", while
			// false yields "externalid is NOT NULL AND AccountId is NOT NULL" with no activity
			// filter.
			String notNullOrNull = accountNull ? " NULL AND CustomerCard.IsActive=1 " : " NOT NULL ";
			// The default form uses TOP 1, and PostgreSQL and MySQL get the LIMIT 1 form below.
			// One row is enough to answer yes.
			String sql = "SELECT top 1 * from CustomerCard where externalid is "+notNullOrNull+" AND AccountId is "+notNullOrNull;
			if( sqlResource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ||
				sqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL ){
				sql = "SELECT * FROM CustomerCard WHERE externalid is "+notNullOrNull+" AND AccountId is "+notNullOrNull+" LIMIT 1 ";
			}
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if ( struct != null )
				return true;
			return false;
		} catch (ESqlDbException e) {
			// A failed query is printed and reported as false, so false means either no matching
			// card or a database error.
			e.printStackTrace();
			return false;
		} finally {
			if (closeResource)
				sqlResource.release();
		}
	}
	
	/**
	 * Returns every card on the account, active or not, in the order the iterator yields them. An
	 * account with no cards gives an empty list, not null.
	 */
	public static ArrayList<Pos72CustomerCard> wczytajWgAccountId(ISqlDbResource sqlResource, int accountId, boolean closeResource) throws Exception {
		ArrayList<Pos72CustomerCard> list = new ArrayList<Pos72CustomerCard>();

		UdrClosableIterator iter;
		try {
			String sql = "select * from CustomerCard where AccountId = :dAccountId";
			ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dAccountId", accountId));
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, params, null, false);
			// Each row becomes a card through the UdrStruct constructor, which rebuilds the field
			// map via updateStructure.
			while (iter.next())
				list.add(new Pos72CustomerCard(iter.getCurrentValue()));
			if (iter != null)
				iter.close();
			
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeResource)
				sqlResource.release();
		}
		return list;
	}
	
	/**
	 * Returns raw rows, not cards, for active and unsuspended cards with this code. Several rows
	 * can match, so callers must handle a list of any size, including an empty one.
	 */
	public static ArrayList<UdrStruct> wczytajWgCardCode(ISqlDbResource sqlResource, String cardCode, boolean closeResource) throws Exception {
		ArrayList<UdrStruct> list = new ArrayList<UdrStruct>();
		UdrClosableIterator iter;
		try {
			String sql = "select * from CustomerCard where CardCode = :dCardCode AND IsActive=1 AND IsSuspended=0 ";
			ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, params, null, false);
			while (iter.next())
				list.add(iter.getCurrentValue());
			if (iter != null)
				iter.close();
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeResource)
				sqlResource.release();
		}
		return list;
	}
	/**
	 * Pobranie wszystkich kart powiązanych karta z klientem
	 */
	public static ArrayList<UdrStruct> wczytajWgCustomerExternalId(ISqlDbResource sqlResource, String customerExternalId, boolean closeResource) throws Exception {
		// Each row holds only three aliased columns: isActiveCustomerCard, isActiveCustomerAccount
		// and CardCode. There is one row per card on any account of the customer with that
		// ExternalId, and inactive cards and accounts are included so the caller can check both
		// flags.
		ArrayList<UdrStruct> list = new ArrayList<UdrStruct>();
		UdrClosableIterator iter;
		try {
			String sql ="SELECT ";
			sql +=" CustomerCard.IsActive AS isActiveCustomerCard,";
			sql +=" CustomerAccount.IsActive AS isActiveCustomerAccount,";
			sql +=" CustomerCard.CardCode AS CardCode";
			sql +=" FROM Customer";
			sql +=" JOIN CustomerAccount ON  (Customer.CustomerId = CustomerAccount.CustomerId)     ";
			sql +=" JOIN CustomerCard    ON  (CustomerAccount.AccountId = CustomerCard.AccountId)   ";
			sql +=" WHERE customer.Externalid=:dExternalid  ";
			ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dExternalid", customerExternalId));
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, params, null, false);
			while (iter.next())
				list.add(iter.getCurrentValue());
			if (iter != null)
				iter.close();
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeResource)
				sqlResource.release();
		}
		return list;
	}

	/**
	 * Builds the field map from an empty TBasicUdrStruct instead of a database row.
	 */
	public Pos72CustomerCard() {
		// pusta struktura
		updateStructure(new TBasicUdrStruct());

	}

	public Pos72CustomerCard(UdrStruct src) {
		// struktura na podstawie innej struktury
		updateStructure(src);
	}

	public void setCustomerCardId(Integer value) {
		setInteger("CustomerCardId", value);
	}

	public Integer getCustomerCardId() {
		return getInteger("CustomerCardId");
	}

	public void setIsActive(Integer value) {
		setInteger("IsActive", value);
	}

	public Integer getIsActive() {
		return getInteger("IsActive");
	}

	public void setCustomerId(Integer value) {
		setInteger("CustomerId", value);
	}

	public Integer getCustomerId() {
		return getInteger("CustomerId");
	}

	public void setCardCode(String value) {
		setString("CardCode", value);
	}

	public String getCardCode() {
		return getString("CardCode");
	}

	/**
	 * Takes a primitive int, unlike the other integer setters, so CardType cannot be set to null
	 * through this method.
	 */
	public void setCardType(int value) {
		setInteger("CardType", value);
	}

	public Integer getCardType() {
		return getInteger("CardType");
	}

	public void setIsSuspended(Integer value) {
		setInteger("IsSuspended", value);
	}

	public Integer getIsSuspended() {
		return getInteger("IsSuspended");
	}

	public void setValidFrom(IDateTime value) {
		setDateTime("ValidFrom", value);
	}

	public IDateTime getValidFrom() {
		return getDateTime("ValidFrom");
	}

	public void setValidUntil(IDateTime value) {
		setDateTime("ValidUntil", value);
	}

	public IDateTime getValidUntil() {
		return getDateTime("ValidUntil");
	}

	public void setAccountId(Integer value) {
		setInteger("AccountId", value);
	}

	public Integer getAccountId() {
		return getInteger("AccountId");
	}

	public void setInvalidated(IDateTime value) {
		setDateTime("Invalidated", value);
	}

	public IDateTime getInvalidated() {
		return getDateTime("Invalidated");
	}

	public void setOwner(String value) {
		setString("Owner", value);
	}

	public String getOwner() {
		return getString("Owner");
	}

	public void setDesc1(String value) {
		setString("Desc1", value);
	}

	public String getDesc1() {
		return getString("Desc1");
	}

	public void setDesc2(String value) {
		setString("Desc2", value);
	}

	public String getDesc2() {
		return getString("Desc2");
	}
	
	public void setExternalId(String value) {
		setString("ExternalId", value);
	}

	public String getExternalId() {
		return getString("ExternalId");
	}
	/**
	 * Discards any previous field map and registers fourteen columns from src with typed put
	 * calls, then sets the change flag. A freshly built or loaded card therefore counts as changed
	 * until update or store clears the flag.
	 */
	private void updateStructure(UdrStruct src) {

		elements = new HashMap<>();
		putInteger("CustomerCardId", src);
		putInteger("IsActive", src);
		putInteger("CustomerId", src);
		putString("CardCode", src);
		putInteger("CardType", src, true);
		putInteger("IsSuspended", src);
		putDateTime("ValidFrom", src, true);
		putDateTime("ValidUntil", src, true);
		putInteger("AccountId", src, true);
		putDateTime("Invalidated", src, true);
		putString("Owner", src, true);
		putString("Desc1", src, true);
		putString("Desc2", src, true);
		putString("ExternalId", src, true);
		super.setChangeFlag();
	}

	/**
	 * Runs the update generated from idFlds and tsFldsUpdate. The change flag is cleared only
	 * after the write returns, so an exception leaves it set.
	 */
	public void update(ISqlDbResource sqlResource, boolean closeResource) throws ESqlDbException {
		try {
			ArrayList<Object> params = prepareParams(true);
			TSqlDbNamedFactory.write(sqlResource, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), params, "", false);
			clearChangeFlag();
		} finally {
			if (closeResource)
				sqlResource.release();
		}
	}

	public void store(boolean checkIfExists, boolean insertWithId, ISqlDbResource sqlResource, boolean closeResource) throws ESqlDbException {
		try {
			// -1 means no key came back; only a different value is copied into CustomerCardId
			// after the write.
			int key = -1;
			if (checkIfExists) {
				ArrayList<Object> params = prepareParams(true);
				String sql = "select CustomerCardId from " + tableName + " where CustomerCardId = :dCustomerCardId";
				// The existence check and the update that may follow share params built with
				// prepareParams(true), while inserts build theirs with prepareParams(false).
				boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, params, null, false) != null;
				if (exists)
					TSqlDbNamedFactory.write(sqlResource, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), params, "", false);
				else {
					// On MS SQL Server with insertWithId, the insert is sent between the two
					// prepareIdentityInsert statements (true before, false after). It is built
					// with an empty skip list instead of idFlds.
					if(insertWithId && sqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
						String sqlId = prepareIdentityInsert(tableName, idFlds, true) + ";";
						sqlId += prepareInsertSqlSkipIdentityFields(tableName, tsFlds, new String[0]);
						sqlId += prepareIdentityInsert(tableName, idFlds, false) + ";";
						key = TSqlDbNamedFactory.write(sqlResource, sqlId, prepareParams(false), "", false);
					} else {
						// Elsewhere the key columns are skipped. When isIdentityToRead returns
						// true, the engine's last-added-id query is passed to write, and its
						// result becomes the key.
						boolean needKey = super.isIdentityToRead(tableName, idFlds);
						key = TSqlDbNamedFactory.write(sqlResource, 
							prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), 
							prepareParams(false), 
							needKey ? sqlResource.getLastAddedIdSql() : "", false);
					}
				}
			} else {
				// Same choice between the two insert forms as above, but without first looking for
				// an existing row.
				if (insertWithId && sqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
					String sqlId = prepareIdentityInsert(tableName, idFlds, true) + ";";
					sqlId += prepareInsertSqlSkipIdentityFields(tableName, tsFlds, new String[0]);
					sqlId += prepareIdentityInsert(tableName, idFlds, false) + ";";
					key = TSqlDbNamedFactory.write(sqlResource, sqlId, prepareParams(false), "", false);
				} else {
					boolean needKey = super.isIdentityToRead(tableName, idFlds);
					key = TSqlDbNamedFactory.write(sqlResource, 
						prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), 
						prepareParams(false), 
						needKey ? sqlResource.getLastAddedIdSql() : "", false);
				}
			}
			// The flag is cleared before the returned key is set on the card.
			clearChangeFlag();
			if (key != -1)
				setCustomerCardId(key);
		} finally {
			if (closeResource)
				sqlResource.release();
		}
	}
	
	/**
	 * Sets ExternalId on one card by id. Errors are printed and not rethrown, and an id with no
	 * row updates nothing without any notice to the caller.
	 */
	public static void updateExternalId(ISqlDbResource sqlResource, int cardId, String externalId, boolean closeResource) {
		try {
			String sql =" UPDATE customerCard set ExternalId=:dExternalId where CustomerCardId =:dCustomerCardId ";
			ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCustomerCardId", cardId));
			params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
			TSqlDbNamedFactory.write(sqlResource, sql , params, "", false);
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (closeResource)
				sqlResource.release();
		}
	}
	
	/**
	 * Blokuje aktywne karty niepowiazane z kontem ani z identyfikatorem zewnetrznym
	 */
	public static void deactivateCustomerCard(ISqlDbResource sqlResource, final ArrayList<Integer> customerIdList, boolean closeResource){
		// Sets IsActive=0 on active cards that have neither AccountId nor ExternalId, limited to
		// the given customers. An empty list adds no customer filter, so such cards of every
		// customer are deactivated.
		try {
			StringBuilder sql = new StringBuilder(" UPDATE CustomerCard SET isActive = 0 ");
			sql.append(" WHERE AccountId is null and ExternalId is null and IsActive=1 ");
			sql.append(addSQLWhere(customerIdList));
			TSqlDbNamedFactory.write(sqlResource, sql.toString(), TSqlDbNamedFactory.createEmptyParamList(), "", false);
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (closeResource)
				sqlResource.release();
		}
	}
	/**
	 * Builds the customer filter: [5, 7] gives "  AND CustomerId IN ('5','7' ) ", and an empty
	 * list gives a single space. The list must not be null, because size() is called on it
	 * directly.
	 */
	private static String addSQLWhere(final ArrayList<Integer> customerIdList) {
		StringBuilder where = new StringBuilder(" ");
		if( customerIdList.size() > 0 ){
			where.append( " AND CustomerId IN (");
			for(int i=0; i< customerIdList.size();i++){
				where.append("'");
				where.append(customerIdList.get(i));
				where.append("'");
				if( i < customerIdList.size()-1 ){
					where.append(",");
				}
			}
			where.append(" ) ");
		}
		return where.toString();
	}

	@Override
	public Object clone() {
		// Starts from an empty card and then has copyTo fill that card's field map from this one.
		Pos72CustomerCard destination = new Pos72CustomerCard();
		super.copyTo(destination.elements);
		return destination;
	}

}
