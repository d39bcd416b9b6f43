/*
 * Reads and writes shop rows, together with each shop's category links, operator links, linked
 * customers and per-shop export settings, by building named-parameter SQL strings and handing them
 * to TSqlDbNamedFactory. The private query builders return fragments that are chained into a full
 * statement. For example, the insert builders leave VALUES open, and a suffix builder closes it
 * with the Creation and LastUpdate values. The public write methods open a transaction on the
 * passed resource, bind parameters taken from a UdrStruct, commit, and on failure roll back and
 * rethrow as EDbControllerException. Reads merge the several joined rows of one shop into a single
 * struct through JShopVerticalConverter, and then add the config flag read by
 * JShopConfigParamControler. Nearly every public method releases the resource in a finally block,
 * either always or when its boolean flag asks for it.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.appbasegui.list.UdrIdentifierComparator;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatement;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Stateless holder of static methods; every method works only on the ISqlDbResource passed in and
 * keeps no connection of its own.
 */
public class TDbLibShop {

	/**
	 * This one string serves as the Shop column name, the named SQL parameter (:ShopType) and the
	 * UdrStruct field name at once: selectQuery aliases the column to it, the insert and update
	 * builders bind it, and JShopVerticalConverter maps the field under it, so changing it renames
	 * all three together.
	 */
	public final static String SHOP_TYPE = "ShopType";
	
	public enum ShopType{
		PC_MARKET,
		PC_POS,
		MINI_MARKET;

		/**
		 * Maps a stored integer back to a constant by matching its ordinal, so the stored value
		 * depends on declaration order; 0 gives PC_MARKET, 1 gives PC_POS, 2 gives MINI_MARKET,
		 * and any other value, such as 5 or -1, falls back to PC_MARKET.
		 */
		public static ShopType getShopTypeByInt(int type) {
			ShopType[] shopTypes= {PC_MARKET,PC_POS,MINI_MARKET};
			for (ShopType shopType : shopTypes) {
				if(shopType.ordinal() == type)
					return shopType;
			}
			return PC_MARKET;
		}		
		
		/**
		 * Returns a display label for the constant; the default branch gives the method a return
		 * value on every path, and it repeats the PC_MARKET label.
		 */
		public String getDescription() {
			switch (this) {
			case PC_MARKET:
				return "PC-Market";
			case PC_POS:
				return "PC-POS";
			case MINI_MARKET:
				return "MiniMarket";

			default:
				return "PC-Market";
			}
		}
	}
	
	
	// ***********************************************************
	// ********************* QUERY Shop ************
	// ***********************************************************

	private static String selectQuery() {
		// The two left joins yield one row per category value linked to the shop, or a single row
		// with null category columns when there is none, so one shop can span several rows. The
		// trailing numbers show column positions (SerialNo, unnumbered, is position 12), but the
		// converter finds columns by name through the column map and not by these positions.
		return "SELECT " + "Shop.ShopId," // 0
				+ "Shop.IsActive,"  // 1
				+ "Shop.Name,"    // 2
				+ "Shop.ShortName,"  // 3 
				+ "Shop.NIP,"  // 4
				+ "Shop.Number,"  // 5
				+ "Shop.LastUpdate," // 6
				+ "Shop.Creation,"    // 7
				+ "Shop.GroupId, "                     // 8
				+ "Shop.CzasImportuKK,  "               // 9
				+ "Shop.CzasEksportuKK,  "              // 10
				+ "Shop.CzasPotwEksportuKK,  "          // 11
				+ "Shop.SerialNo,"
				+ "Shop.CustomerId, "					//13
				+ "ShopCategoryValues.CategoryValueId as CategoryValueId, " // 14
				+ "ShopCategoryValue.CategoryId as CategoryId, "			// 15
				+ "Shop.IsCentralStore as IsCentralStore, "				// 16 czy jest to magazyn centralny
				+ "Shop."+SHOP_TYPE+" as "+SHOP_TYPE+" " // 17
				+ "FROM Shop "
				+"Left Join ShopCategoryValues On Shop.ShopId=ShopCategoryValues.ShopId " 
				+"Left Join ShopCategoryValue on ShopCategoryValues.CategoryValueId=ShopCategoryValue.CategoryValueId"

				;
	}

	/**
	 * Base id query; the variants below append a WHERE clause to it, relying on the trailing space
	 * after "Shop".
	 */
	private static String readIdQuery() {
		return "SELECT " + "ShopId " + "FROM Shop ";
	}

	private static String readIdQueryOnlyCentralStore() {
		// Keeps only rows whose IsCentralStore is 1, which readShopStoresIdIterator uses.
		return readIdQuery() + " WHERE IsCentralStore=1";
	}
	
	private static String readIdQuerySinceLastUpdate() {
		// The condition is appended with no leading space, so it depends on readIdQuery ending in
		// a space; rows whose LastUpdate equals the bound value are included.
		return readIdQuery() + "WHERE LastUpdate>=:LastUpdate";
	}

	private static String readQuery() {
		// Filters to one shop, but because of the category joins it can still return several rows,
		// which the converter merges by ShopId.
		return selectQuery() + " WHERE Shop.ShopId=:ShopId";
	}

	private static String readQueryByCustomerId(){
		// The parameter name here is dCustomerId, which shopReadByCustomerId must bind under
		// exactly that name.
		return selectQuery() + " WHERE Shop.CustomerId = :dCustomerId";
	}
	
	private static String readAllOrderByIdQuery() {
		// Ordering by ShopId keeps all joined rows of one shop next to each other, which
		// JShopVerticalConverter.isNewRow needs in order to group them.
		return selectQuery() + " order by Shop.ShopId";
	}

	/**
	 * SET clause with no WHERE; callers append the LastUpdate handling and "WHERE ShopId=:ShopId".
	 * It sets the type column from :ShopType and the three date columns from importDate,
	 * exportDate and lastConfirmedExportDate.
	 */
	private static String updateShopQuery() {
		return "UPDATE Shop SET " + "Name=:Name," + "ShortName=:ShortName,"

		+ "NIP=:NIP,"

		+ "Number=:Number," + "SerialNo=:SerialNo," + "CustomerId=:CustomerId,"

		+ "GroupId=:GroupId," + "IsActive=:IsActive,"

		+ "CzasImportuKK=:importDate," + "CzasEksportuKK=:exportDate,"
				+ "CzasPotwEksportuKK=:lastConfirmedExportDate," + "IsCentralStore=:IsCentralStore,"
				+ SHOP_TYPE + "=:"+SHOP_TYPE
		;
	}

	/**
	 * Same SET list as updateShopQuery but without the type column, so an update built from it
	 * keeps the stored shop type.
	 */
	private static String updateShopQueryWithoutShopType() {
		return "UPDATE Shop SET " + "Name=:Name," + "ShortName=:ShortName,"

		+ "NIP=:NIP,"

		+ "Number=:Number," + "SerialNo=:SerialNo," + "CustomerId=:CustomerId,"

		+ "GroupId=:GroupId," + "IsActive=:IsActive,"

		+ "CzasImportuKK=:importDate," + "CzasEksportuKK=:exportDate,"
				+ "CzasPotwEksportuKK=:lastConfirmedExportDate," + "IsCentralStore=:IsCentralStore"
		;
	}
	
	/**
	 * Only the two name columns; updateShopNameLastUpdateQuery completes it.
	 */
	private static String updateShopNameQuery() {
		return "UPDATE Shop SET " + "Name=:Name," + "ShortName=:ShortName";
	}

	private static String updateShopNowDateQuery() {
		// Full update with LastUpdate taken from the database server clock (getdate()) and not
		// from the caller.
		return updateShopQuery() + " ,LastUpdate=getdate() WHERE ShopId=:ShopId";
	}

	private static String updateShopNameLastUpdateQuery() {
		// Name-only update that stores the caller's LastUpdate instead of server time.
		return updateShopNameQuery() + " ,LastUpdate=:LastUpdate WHERE ShopId=:ShopId";
	}
	
	private static String updateCustomerNameLastUpdateQuery() {
		// Renames the customer row(s) whose id is referenced by the given shop's CustomerId; when
		// that column is NULL the subquery matches nothing under SQL IN semantics and no customer
		// changes.
		return "UPDATE Customer " +
				"SET " + "Name=:Name," +
				"LastUpdate=:LastUpdate " +
				"WHERE CustomerId in" +
						"(SELECT CustomerId FROM Shop WHERE ShopId=:ShopId)";
	}
	
	private static String updateShopWithLastUpdateQuery() {
		// Binds LastUpdate and LastUpdateKk20Synch from two separate parameters;
		// shopWriteWithLastUpdateAndSynchTime supplies the same server time for both.
		return updateShopQueryWithoutShopType() + " ,LastUpdate=:LastUpdate" + ",LastUpdateKk20Synch=:LastUpdate2"
				+ " WHERE ShopId=:ShopId";
	}

	/**
	 * Both variants overwrite Creation from the caller. true keeps the caller's LastUpdate (used
	 * when regenerating data), false stamps the server's getDate().
	 */
	private static String updateShopWithDateQuery(boolean IsOldNameLastUpdate) {
		if (IsOldNameLastUpdate)
			return updateShopQuery() + ",Creation=:Creation,LastUpdate=:LastUpdate WHERE ShopId=:ShopId";
		else
			return updateShopQuery() + ",Creation=:Creation,LastUpdate=getDate() WHERE ShopId=:ShopId";
	}
	
	private static String deleteShopCategoryValuesQuery() {
		// Removes every category link of one shop; shopWrite runs it before re-inserting the
		// links, so writes replace the links instead of merging them.
		return "DELETE FROM ShopCategoryValues WHERE ShopId=:ShopId";
	}

	private static String insertShopCategoryValuesQuery() {
		// Inserts one shop-to-category-value link; shopWrite calls it once per Categories element.
		return "INSERT INTO  ShopCategoryValues( CategoryValueId,ShopId) VALUES("
				+":CategoryValueId,:ShopId)";
	}
	
	/**
	 * Leaves both the column list and VALUES open at IsCentralStore; insertShopNowDateQuery and
	 * insertCategoryDateQuery append the Creation and LastUpdate values and the closing
	 * parenthesis. The two identyfikator columns always start as the literal 1, and
	 * setShopImportConfig can change them later.
	 */
	private static String insertShopQuery() {
		return "INSERT INTO Shop(" + SHOP_TYPE + ",Name," + "ShortName," + "NIP," + "Number," + "SerialNo,"
				+ "CustomerId," + "GroupId,"
				+ "identyfikatortowaru,"
				+ "IdentyfikatorKontrahenta,"
				+ "IsActive," + "CzasImportuKK," + "CzasEksportuKK," + "CzasPotwEksportuKK,"
				+ "IsCentralStore,"
				+ "Creation,"
				+ "LastUpdate" + ") " + "VALUES(:" + SHOP_TYPE + ",:Name," + ":ShortName," + ":NIP," + ":Number,"
				+ ":SerialNo," + ":CustomerId," + ":GroupId," + "1," // Ta wartość wstawiana podczas dodawania nowego sklepu
				+ "1," // Ta wartość wstawiana podczas dodawania nowego sklepu
				+ ":IsActive," + ":importDate," + ":exportDate,"
				+ ":lastConfirmedExportDate," + ":IsCentralStore";
		// reszta wstawiana przy wywoływaniu insertShopNowDateQuery, insertCategoryDateQuery
	}

	/**
	 * Same as insertShopQuery, plus the LastUpdateKk20Synch column, so its suffix must supply
	 * three trailing values instead of two.
	 */
	private static String insertShopQueryWithKKSynchTime() {
		return "INSERT INTO Shop(" + SHOP_TYPE + ",Name," + "ShortName," + "NIP," + "Number," + "SerialNo,"
				+ "CustomerId," + "GroupId,"
				+ "identyfikatortowaru,"
				+ "IdentyfikatorKontrahenta,"
				+ "IsActive," + "CzasImportuKK," + "CzasEksportuKK," + "CzasPotwEksportuKK,"
				+ "IsCentralStore,"
				+ "Creation," + "LastUpdate," + "LastUpdateKk20Synch" + ") " + "VALUES(:" + SHOP_TYPE + ",:Name,"
				+ ":ShortName," + ":NIP," + ":Number," + ":SerialNo," + ":CustomerId," + ":GroupId," + "1," // Ta wartość wstawiana podczas dodawania nowego sklepu
				+ "1," // Ta wartość wstawiana podczas dodawania nowego sklepu
				+ ":IsActive," + ":importDate," + ":exportDate,"
				+ ":lastConfirmedExportDate," + ":IsCentralStore";
		// reszta wstawiana przy wywoływaniu insertShopWithLastUpdateQueryWithKKSynchTime
	}
	
	private static String insertShopNowDateQuery() {
		// Both Creation and LastUpdate come from the server clock.
		return insertShopQuery() + ",getdate(),getdate())";
	}
	
	private static String insertShopWithLastUpdateQueryWithKKSynchTime() {
		// Closes the statement with three caller-bound values: Creation, LastUpdate and
		// LastUpdate2.
		return insertShopQueryWithKKSynchTime() + ",:Creation,:LastUpdate,:LastUpdate2)";
	}

	private static String insertCategoryDateQuery() {
		// Creation comes from the caller (synchronization modes), while LastUpdate is still
		// stamped by the server.
		return insertShopQuery() + ",:Creation,getDate())";
	}

	private static String insertShopWithIdQuery() {
		// Insert that names ShopId explicitly; on SQL Server this needs IDENTITY_INSERT switched
		// on, which callers prepend. Here the literal 1s come after IsCentralStore, in the same
		// order as their columns, and the statement stays open for the two date values.
		return "INSERT INTO Shop(" + SHOP_TYPE + ",Name," + "ShopId," + "ShortName," + "NIP," + "Number," + "SerialNo,"
				+ "CustomerId," + "GroupId," + "IsActive," + "CzasImportuKK," + "CzasEksportuKK,"
				+ "CzasPotwEksportuKK," + "IsCentralStore,"
				+ "identyfikatortowaru," + "IdentyfikatorKontrahenta," + "Creation," + "LastUpdate" + ") "
				+ "VALUES(:"+SHOP_TYPE+",:Name," + ":ShopId," + ":ShortName," + ":NIP," + ":Number," + ":SerialNo,"
				+ ":CustomerId," + ":GroupId," + ":IsActive," + ":importDate," + ":exportDate,"
				+ ":lastConfirmedExportDate,"
				+ ":IsCentralStore," + "1,"// Ta wartość wstawiana podczas dodawania nowego sklepu
				+ "1";// Ta wartość wstawiana podczas dodawania nowego sklepu
	}

	/**
	 * Same choice as updateShopWithDateQuery: true stores the caller's LastUpdate, false uses the
	 * server's getDate().
	 */
	private static String insertShopWithIdWithDateQuery(boolean isOldNameLastUpdate) {

		if (isOldNameLastUpdate)
			return insertShopWithIdQuery() + ",:Creation,:LastUpdate)";
		else
			return insertShopWithIdQuery() + ",:Creation,getDate())";
	}
	

	private static String insertShopWithIdNowDateQuery() {
		// Explicit-id insert with both dates from the server; used by the NORMAL path of
		// dataExchangeShopWriteDefaultShopGroup.
		return insertShopWithIdQuery() + ",getdate(),getdate())";
	}

	private static String getIsShop() {
		// Used as an existence probe: the callers treat any ESqlDbException from reading this as
		// "no such shop", and they only use the returned LastUpdate in REGENERATEDATABASE mode.
		return "Select LastUpdate FROM Shop WHERE ShopId=:ShopId";
	}

	private static String getShopGroupId() {
		// Reads the stored group of an existing shop so that a data-exchange write can keep it
		// when the incoming struct has none.
		return "Select GroupId FROM Shop WHERE ShopId=:ShopId";
	}
	
	private static String deleteShopQuery() {
		// Soft delete: the row stays, IsActive becomes 0 and LastUpdate is bumped, so readers that
		// filter by LastUpdate pick up the change.
		return "UPDATE Shop SET IsActive=0,LastUpdate=getdate() WHERE ShopId=:ShopId";
	}

	private static String restoreShopQuery() {
		// Reverse of deleteShopQuery: sets IsActive back to 1 and bumps LastUpdate.
		return "UPDATE Shop SET IsActive=1,LastUpdate=getdate() WHERE ShopId=:ShopId";
	}

	// ***********************************************************
	// ********************* PUBLIC Shop ********************
	// ***********************************************************

	public static UdrStruct shopDeleteById(UdrIdentifier id, ISqlDbResource con, IUdrIdFactory udrIdFactory,
			boolean sqlConDelete) throws EDbControllerException, EDbNoneTransactionException {
		// Runs the soft delete in its own transaction. Any transaction or SQL failure triggers a
		// rollback (even when the start itself failed) and is rethrown as EDbControllerException.
		// The resource is released only when sqlConDelete is true.
		try {
			locStartTransaction(con);
			TSqlDbNamedFactory.write(con, deleteShopQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList("ShopId", id, udrIdFactory), "", false);
			locCommitTransaction(con);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(con);
			throw new EDbControllerException("Błąd w funkcji TSqlDbNamedFactoryCategory.categoryDeleteById "
					+ e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(con);
			throw new EDbControllerException("Błąd w funkcji TSqlDbNamedFactoryCategory.categoryDeleteById "
					+ e.getMessage(), e);
		} finally {
			if (sqlConDelete)
				con.release();
		}
		// The result is built only after a successful commit and holds just ShopId and
		// IsDeleted=true, not a re-read of the row.
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIdentifierValue("ShopId", id);
		result.addBooleanValue("IsDeleted", true);
		return result;
	}

	public static UdrStruct shopRestoreById(UdrIdentifier id, ISqlDbResource con, IUdrIdFactory udrIdFactory,
			boolean sqlConDelete) throws EDbControllerException, EDbNoneTransactionException {
		// Mirror of shopDeleteById that sets IsActive back to 1; the error messages and rollback
		// handling are the same.
		try {
			locStartTransaction(con);
			TSqlDbNamedFactory.write(con, restoreShopQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList("ShopId", id, udrIdFactory), "", false);
			locCommitTransaction(con);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(con);
			throw new EDbControllerException("Błąd w funkcji TSqlDbNamedFactoryCategory.categoryDeleteById "
					+ e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(con);
			throw new EDbControllerException("Błąd w funkcji TSqlDbNamedFactoryCategory.categoryDeleteById "
					+ e.getMessage(), e);
		} finally {
			if (sqlConDelete)
				con.release();
		}
		// The returned struct reports IsDeleted=false, matching the IsActive=1 now stored.
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIdentifierValue("ShopId", id);
		result.addBooleanValue("IsDeleted", false);
		return result;
	}

	public static UdrStruct shopReadByCustomerId(UdrIdentifier id, ISqlDbResource con, IUdrIdFactory udrIdFactory,
			boolean sqlConDelet) throws EDbControllerException{
		
		// Reads the shop linked to a customer id, then uses the ShopId from that result, and not
		// the customer id, to load the config flag and merge it in. ESqlDbException and
		// UdrException are both wrapped as EDbControllerException.
		try {
			//odczyt shopu
			UdrStruct result = TSqlDbNamedFactory.readStructWithVertConv(con, readQueryByCustomerId(),
					TSqlDbNamedFactory.createOneIntIdParamList("dCustomerId", id, udrIdFactory),
					new JShopVerticalConverter(udrIdFactory), "Blad shopReadByCustomerId", false);

			//odczyt parametrów
			JShopConfigParamControler controler = new JShopConfigParamControler(result.getFieldIdentifierValue("ShopId"),udrIdFactory,con);
			// combineUdrStruct adds the IsFullNextExport field from the ShopConfig table to the
			// shop fields.
			result = UdrFactory.combineUdrStruct(result, controler.readUdrStructFromConfig());
			return result;
			
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (sqlConDelet)
				con.release();
		}
	}
	
	public static UdrStruct shopReadById(UdrIdentifier id, ISqlDbResource con, IUdrIdFactory udrIdFactory,
			boolean sqlConDelet) throws EDbControllerException  {
		// Same as shopReadByCustomerId, but filtered by ShopId; the passed id is used directly for
		// the config lookup. shopWrite and shopWriteWithLastUpdateAndSynchTime call this with
		// sqlConDelet=false to return the stored state after a write.
		try {
			//odczyt shopu
			UdrStruct result = TSqlDbNamedFactory.readStructWithVertConv(con, readQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList("ShopId", id, udrIdFactory),
					new JShopVerticalConverter(udrIdFactory), "blad shopReadById", false);

			//odczyt parametrów
			JShopConfigParamControler controler = new JShopConfigParamControler(id,udrIdFactory,con);
			result = UdrFactory.combineUdrStruct(result, controler.readUdrStructFromConfig());
			return result;
			
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (sqlConDelet)
				con.release();
		}
	}

	public static UdrClosableIterator shopReadListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource con) throws EDbControllerException {
		// Iterates all shops ordered by ShopId, with JShopVerticalConverter merging each shop's
		// joined rows into one struct; the finally block releases the resource on every exit.
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		try {
			return TSqlDbNamedFactory.readIteratorWithVertConv(con, readAllOrderByIdQuery(), param, new JShopVerticalConverter(udrIdFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			con.release();
		}
	}

	public static UdrClosableIterator readShopIdIterator(ISqlDbResource con) throws EDbControllerException {
		// Iterates only ShopId values of all shops, converted as plain ints under the field name
		// ShopId.
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(con, readIdQuery(), param,
					TSqlDbNamedFactory.createOneIntUdrRowConverter("ShopId", "ShopId"), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			con.release();
		}
	}

	public static UdrClosableIterator readShopStoresIdIterator(ISqlDbResource con, IUdrIdFactory udrIdFactory) throws EDbControllerException {
		// Iterates the ids of central-store shops, converted to UdrIdentifier through the factory
		// instead of plain ints.
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(con, readIdQueryOnlyCentralStore(), param,
					TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("ShopId", udrIdFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			con.release();
		}
	}
	
	public static UdrClosableIterator readShopIdSinceLastUpdateIterator(ISqlDbResource con, IDateTime lastUpdate)
			throws EDbControllerException {
		// Iterates ShopId values of shops whose LastUpdate is at or after the given time, binding
		// it through getSelectSinceLastUpdateParam.
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(con, readIdQuerySinceLastUpdate(),
					getSelectSinceLastUpdateParam(lastUpdate),
					TSqlDbNamedFactory.createOneIntUdrRowConverter("ShopId", "ShopId"), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			con.release();
		}
	}

	public static void shopWriteCustomersOfJD(UdrIdentifier shopId, UdrTable customers,
			UdrTable oldJournalDealerCustomers, ISqlDbResource con, boolean sqlConDelete, IUdrIdFactory udrIdFactory)
			throws UdrException, ESqlDbException {

		// Makes the customer links match the new list by comparing it with the old one. For
		// example, new {3,5,7} and old {5,9}: 3 and 7 are linked, 5 is left alone and 9 is
		// unlinked. Exceptions are not caught here and reach the caller.
		try {
			ArrayList<UdrIdentifier> inList = new ArrayList<>();
			ArrayList<UdrIdentifier> oldList = new ArrayList<>();

			for (int i = 0; i < customers.getCount(); i++)
				inList.add(((UdrStruct) customers.getValue(i)).getFieldIdentifierValue("CustomerId"));

			for (int i = 0; i < oldJournalDealerCustomers.getCount(); i++)
				oldList.add(((UdrStruct) oldJournalDealerCustomers.getValue(i)).getFieldIdentifierValue("CustomerId"));

			UdrIdentifierComparator comparator = new UdrIdentifierComparator();
			// Both lists must be sorted with the same comparator for binarySearch to be valid;
			// removing an element from a sorted list keeps it sorted for the next search.
			Collections.sort(inList, comparator);
			Collections.sort(oldList, comparator);

			for (int i = 0; i < inList.size(); i++) {
				UdrIdentifier customerId = inList.get(i);
				int index = Collections.binarySearch(oldList, customerId, comparator);
				// A negative index means the customer was not linked before, so the link is added.
				// A match is removed from oldList so it is not unlinked later. If a new id appears
				// twice, the second copy no longer finds its match and is linked again.
				if (index < 0) {
					TDbLibCustomer.updateCustomerShopJD(customerId, shopId, con, udrIdFactory, false);
				} else {
					oldList.remove(index);
				}
			}

			// Whatever is left in oldList was not in the new list, so those customers are
			// unlinked.
			for (int i = 0; i < oldList.size(); i++) {
				UdrIdentifier customerId = oldList.get(i);
				TDbLibCustomer.deleteCustomerShopJD(customerId, con, udrIdFactory);
			}
		} finally {
			if (sqlConDelete)
				con.release();
		}
	}

	public static void shopWriteOperatorsOf(UdrIdentifier shopId, UdrTable operators, UdrTable oldOperators,
			ISqlDbResource con, boolean sqlConDelete, IUdrIdFactory udrIdFactory)
			throws UdrException, ESqlDbException {
		// Same sorted-diff algorithm as shopWriteCustomersOfJD, applied to OperatorId values: new
		// operators are attached to the shop and leftover old ones are detached from it.
		try {
			ArrayList<UdrIdentifier> inList = new ArrayList<>();
			ArrayList<UdrIdentifier> oldList = new ArrayList<>();
			for (int i = 0; i < operators.getCount(); i++)
				inList.add(((UdrStruct) operators.getValue(i)).getFieldIdentifierValue("OperatorId"));
			for (int i = 0; i < oldOperators.getCount(); i++)
				oldList.add(((UdrStruct) oldOperators.getValue(i)).getFieldIdentifierValue("OperatorId"));
			UdrIdentifierComparator comparator = new UdrIdentifierComparator();
			Collections.sort(inList, comparator);
			Collections.sort(oldList, comparator);
			for (int i = 0; i < inList.size(); i++) {
				UdrIdentifier operatorId = inList.get(i);
				int index = Collections.binarySearch(oldList, operatorId, comparator);
				if (index < 0) {
					TDbLibOperator.addShopToOperator(operatorId, shopId, udrIdFactory, con, false);
				} else {
					oldList.remove(index);
				}
			}
			for (int i = 0; i < oldList.size(); i++) {
				UdrIdentifier operatorId = oldList.get(i);
				TDbLibOperator.deleteShopOperator(shopId, operatorId, udrIdFactory, con, false);
			}
		} finally {
			if (sqlConDelete)
				con.release();
		}
	}

	public static UdrStruct shopWrite(UdrStruct shop, ISqlDbResource con, String statementName, TDbLib.WriteMode writeMode,
			boolean makeSynch, IUdrIdFactory udrIdFactory, boolean sqlConDelete)
			throws EDbControllerException, EDbNoneTransactionException {
		// Writes a shop and its dependent data in one transaction, in this order: the main row
		// (insert or update depending on ShopId and writeMode), operator links, customer links,
		// the config flag, then category links. After that it commits, and the finally block
		// re-reads the shop from the database.
		try {
			locStartTransaction(con);
			// Stays -1 unless one of the listed write modes runs an insert.
			int newId = -1;
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
			try {
				// No ShopId field means a new shop whose id is generated by the database;
				// addParams requires the CustomerId field to be present.
				if (!shop.hasField("ShopId")) {
					addParams(shop, udrIdFactory, params);
					// Nowy rekord wstawianie
					if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION || writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
							|| writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
						// Creation is appended after the common parameters so that
						// insertCategoryDateQuery can bind :Creation from the struct; LastUpdate
						// still comes from the server.
						params.add(TSqlDbNamedFactory.createParam("Creation", shop.getFieldDateValue("Creation")));
						newId = TSqlDbNamedFactory.write(con, insertCategoryDateQuery(), params, statementName, false);
					}
					if (writeMode == TDbLib.WriteMode.NORMAL) {
						// NORMAL inserts take both Creation and LastUpdate from the server clock.
						newId = TSqlDbNamedFactory.write(con, insertShopNowDateQuery(), params, statementName, false);
					}
					TBasicUdrStruct result = new TBasicUdrStruct();
					result.addIdentifierValue("ShopId", udrIdFactory.createFromInt(newId));
					// Merges the generated id into the struct so that the later steps (operators,
					// customers, config, categories) can read ShopId from it.
					shop = UdrFactory.combineUdrStruct(shop, result);
				} else {
					// Captured for the NORMAL update branch below; the other branches read ShopId
					// from the struct again.
					UdrIdentifier shopId = shop.getFieldIdentifierValue("ShopId");
					addUpdateParams(shop, udrIdFactory, params);
					// SYNCHRONIZATION inserts the row under the caller's id without checking
					// whether it already exists, using insertShopWithIdWithDateQuery(false), so
					// LastUpdate is the server time.
					if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
						params.add(TSqlDbNamedFactory.createParam("ShopId",
								udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("ShopId"))));
						// Nowy rekord wstawianie
						params.add(TSqlDbNamedFactory.createParam("Creation", shop.getFieldDateValue("Creation")));
						String strQuery = "";
						// On SQL Server, "SET IDENTITY_INSERT shop ON" lets the explicit ShopId be
						// stored in the identity column; without it, such an insert is refused
						// there.
						if (makeSynch)
							strQuery = " SET IDENTITY_INSERT shop ON; " + insertShopWithIdWithDateQuery(false);
						else
							strQuery = insertShopWithIdWithDateQuery(false);
						newId = TSqlDbNamedFactory.write(con, strQuery, params, statementName, false);
						TBasicUdrStruct result = new TBasicUdrStruct();
						result.addIdentifierValue("ShopId", udrIdFactory.createFromInt(newId));
						shop = UdrFactory.combineUdrStruct(shop, result);
					}
					// These modes first check whether the shop exists, then either insert it with
					// its own id or update it.
					if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
							|| writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {

						boolean isShop = true;
						try {
							// Reads the stored LastUpdate; any ESqlDbException from this read sets
							// isShop to false and sends the flow down the insert path.
							UdrStruct result = TSqlDbNamedFactory.readStructWithRowConv(con, getIsShop(),
									TSqlDbNamedFactory.createOneIntIdParamList("ShopId",
											shop.getFieldIdentifierValue("ShopId"), udrIdFactory),
									new TLastUpdateConverter(), "", false);

							if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
								IDateTime lastUpdateDB = result.getFieldDateValue("LastUpdate");
								IDateTime lastUpdateIN = shop.getFieldDateValue("LastUpdate");
								// Only in REGENERATEDATABASE: if the stored row is newer, for
								// example stored at 10:05 and incoming at 10:00, the write is
								// skipped. With equal times, after() is false and the write
								// proceeds.
								if (lastUpdateDB.after(lastUpdateIN)) {
									// rekord w bazie jest nowszy - pomijamy zapis
									locCommitTransaction(con);
									// This early exit commits an empty transaction and skips the
									// operator, customer, config and category steps. The value
									// returned is the struct as it stands, because the finally
									// block's reassignment of shop comes after the return value
									// has already been evaluated.
									return shop;
								}
							}

						} catch (ESqlDbException e) {
							isShop = false;
						}
						// true only for REGENERATEDATABASE, where the incoming LastUpdate is kept;
						// SYNCHRONIZATION_WITH_CHECK lets the server stamp LastUpdate.
						boolean isOldDateWriting = false;

						if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)
							isOldDateWriting = true;

						// shop nie istnieje w bazie danych, wstawiamy
						if (!isShop) {
							// ShopId is bound explicitly because insertShopWithIdWithDateQuery
							// names the ShopId column.
							params.add(TSqlDbNamedFactory.createParam("ShopId",
									udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("ShopId"))));

							// The LastUpdate parameter is only needed by the variant that binds
							// :LastUpdate; the other variant uses getDate().
							if (isOldDateWriting) {
								params.add(TSqlDbNamedFactory.createParam("Creation", shop.getFieldDateValue("Creation")));
								params.add(
										TSqlDbNamedFactory.createParam("LastUpdate", shop.getFieldDateValue("LastUpdate")));

							} else {
								params.add(TSqlDbNamedFactory.createParam("Creation", shop.getFieldDateValue("Creation")));

							}
							// Nowy rekord wstawianie
							String strQuery = "";

							// Unlike the SYNCHRONIZATION branch, the prefix here is built
							// separately and then concatenated with the insert.
							if (makeSynch)
								strQuery = " SET IDENTITY_INSERT shop ON; ";
							strQuery = strQuery + insertShopWithIdWithDateQuery(isOldDateWriting);

							newId = TSqlDbNamedFactory.write(con, strQuery, params, statementName, false);

							TBasicUdrStruct result = new TBasicUdrStruct();
							result.addIdentifierValue("ShopId", udrIdFactory.createFromInt(newId));
							shop = UdrFactory.combineUdrStruct(shop, result);

						} else {

							// On update, Creation is also overwritten with the struct's value.
							params.add(TSqlDbNamedFactory.createParam("Creation", shop.getFieldDateValue("Creation")));
							if (isOldDateWriting) {
								// Update istniejącego rekordu
								params.add(
										TSqlDbNamedFactory.createParam("LastUpdate", shop.getFieldDateValue("LastUpdate")));
								params.add(TSqlDbNamedFactory.createParam("ShopId",
										udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("ShopId"))));
							} else {
								// Update istniejącego rekordu
								params.add(TSqlDbNamedFactory.createParam("ShopId",
										udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("ShopId"))));
							}
							// When makeSynch is true the update also gets the IDENTITY_INSERT
							// prefix, and it runs under an empty statement name instead of
							// statementName.
							if (makeSynch)
								TSqlDbNamedFactory.write(con, " SET IDENTITY_INSERT shop ON; " + updateShopWithDateQuery(isOldDateWriting),
										params, "", false);
							else
								TSqlDbNamedFactory.write(con, updateShopWithDateQuery(isOldDateWriting), params, statementName,
										false);
						}

					}

					// NORMAL update: LastUpdate comes from the server and Creation is left
					// untouched, because updateShopNowDateQuery does not set it.
					if (writeMode == TDbLib.WriteMode.NORMAL) {
						// Update istniejącego rekordu
						params.add(
								TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(shopId)));
						TSqlDbNamedFactory.write(con, updateShopNowDateQuery(), params, "", false);
					}
				}
				
				//---------------------------------------------------
				//Obsługa operatorów sklepu
				UdrIdentifier shopId = shop.getFieldIdentifierValue("ShopId");
				// Operator links change only when the struct carries both the new and the old
				// list; if either is missing, existing links stay as they are.
				if (shop.hasField("Operators") && shop.hasField("OldOperators")) {
					shopWriteOperatorsOf(shopId, shop.getFieldTableValue("Operators"),
							shop.getFieldTableValue("OldOperators"), con, false, udrIdFactory);
				}
				
				
				//---------------------------------------------------
				//Obsługa obiektów klientów dla dziennika dealera
				if (shop.hasField("Customers") && shop.hasField("OldCustomers")) {
					// Customer links are handled the same way, and they also need both Customers
					// and OldCustomers to be present.
					shopWriteCustomersOfJD(shopId, shop.getFieldTableValue("Customers"),
							shop.getFieldTableValue("OldCustomers"), con, false, udrIdFactory);
				}

				//---------------------------------------------------
				//Obsługa parametrów sklepu
				JShopConfigParamControler controler = new JShopConfigParamControler(shopId,udrIdFactory,con);
				// Writes the config flag only if the struct has IsFullNextExport; otherwise the
				// stored setting stays as it is.
				controler.writeUdrStructToConfig(shop);

				//---------------------------------------------------
				//Obsługa wartości kategorii - podstawowa obsługa kategorii
				try {
					// The delete runs even when the struct has no Categories field, so a write
					// without Categories leaves the shop with no category links.
					ArrayList<ISqlDbStatementNamedParam> paramsDeleteShopCat = new ArrayList<ISqlDbStatementNamedParam>();
					paramsDeleteShopCat
							.add(TSqlDbNamedFactory.createParam("ShopId",
									udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("ShopId"))));
					TSqlDbNamedFactory.write(con, deleteShopCategoryValuesQuery(), paramsDeleteShopCat, "", false);
				} catch (UdrException e) {
					throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
				}
				if (shop.hasField("Categories")) {
					try {
						UdrTable categories = shop.getFieldTableValue("Categories");
						for (int i = 0; i < categories.getCount(); i++) {
							ArrayList<ISqlDbStatementNamedParam> paramsShopCat = new ArrayList<ISqlDbStatementNamedParam>();
							// CatVal identifiers are built by JShopVerticalConverter from two
							// ints, (CategoryValueId, CategoryId), so element 0 is the category
							// value id; for example, CatVal from (12, 3) inserts CategoryValueId
							// 12.
							paramsShopCat.add(TSqlDbNamedFactory.createParam("CategoryValueId", udrIdFactory
									.getIntTabFromId(((UdrStruct) categories.getValue(i)).getFieldIdentifierValue("CatVal"))[0]));
							paramsShopCat
									.add(TSqlDbNamedFactory.createParam("ShopId",
											udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("ShopId"))));
							TSqlDbNamedFactory.write(con, insertShopCategoryValuesQuery(), paramsShopCat, "", false);
						}
					} catch (UdrException e) {
						e.printStackTrace();
						throw new ESqlDbException("Błąd w funkcji TDbLibShop.ShopWrite Categories " + e.getMessage(), e);
					}
				}
			} catch (UdrException e) {
				// UdrException is turned into ESqlDbException so that the outer catch rolls back.
				throw new ESqlDbException("Błąd w funkcji shopWrite", e);
			}
			// A commit failure comes out of locCommitTransaction as IllegalStateException, which
			// the catch clauses below do not match, so no second rollback happens here; the
			// finally block still runs.
			locCommitTransaction(con);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(con);
			throw new EDbControllerException("Błąd w funkcji shopWrite", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(con);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji shopWrite", e);
		} finally {
			try {
				// Runs on every exit, including after an exception, and replaces the local shop
				// with the stored row so that the normal return gives the database state. A
				// UdrException while getting ShopId is ignored.
				shop = shopReadById(shop.getFieldIdentifierValue("ShopId"), con, udrIdFactory, false);
			} catch (UdrException e) {
			}
			if (sqlConDelete)
				con.release();
		}
		return shop;
	}

	/**
	 * Builds the parameters shared by updates and by the explicit-id inserts of shopWrite; the
	 * names must match the placeholders of those queries. Unlike addParams, a missing CustomerId
	 * field is accepted here.
	 */
	private static void addUpdateParams(UdrStruct shop, IUdrIdFactory udrIdFactory,
			ArrayList<ISqlDbStatementNamedParam> params) throws UdrException {
		params.add(
				TSqlDbNamedFactory.createParam(SHOP_TYPE, shop.getFieldIntegerValue(SHOP_TYPE)));
		params.add(TSqlDbNamedFactory.createParam("Name", shop.getFieldStringValue("Name")));
		params.add(TSqlDbNamedFactory.createParam("ShortName", shop.getFieldStringValue("ShortName")));
		params.add(TSqlDbNamedFactory.createParam("NIP", shop.getFieldStringValue("NIP")));
		params.add(TSqlDbNamedFactory.createParam("Number", shop.getFieldIntegerValue("Number")));
		params.add(TSqlDbNamedFactory.createParam("SerialNo", shop.getFieldStringValue("SerialNo")));
		
		
		// A missing field or a null identifier becomes a typed SQL NULL, so the shop is left with
		// no linked customer.
		if (shop.hasField("CustomerId") && !shop.getFieldIdentifierValue("CustomerId").isNull())
			params.add(TSqlDbNamedFactory.createParam("CustomerId",
					udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("CustomerId"))));
		else
			params.add(TSqlDbNamedFactory.createNullParam("CustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));

				
		
		// The two opposite conditions add exactly one IsActive parameter: IsDeleted true stores 0,
		// and false stores 1.
		if (shop.getFieldBooleanValue("IsDeleted"))
			params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
		if (!shop.getFieldBooleanValue("IsDeleted"))
			params.add(TSqlDbNamedFactory.createParam("IsActive", 1));

		// Only the field's presence is checked; a present GroupId is converted to int as it is,
		// and a missing one is bound as NULL.
		if (shop.hasField("GroupId"))
			params.add(
					TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("GroupId"))));
		else
			params.add(TSqlDbNamedFactory.createNullParam("GroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));

		// Each of the three date fields becomes a typed NULL timestamp when the field is absent or
		// its value is null.
		if (shop.hasField("Import") && (shop.getFieldDateValue("Import") != null))
			params.add(TSqlDbNamedFactory.createParam("importDate", shop.getFieldDateValue("Import")));
		else
			params.add(TSqlDbNamedFactory.createNullParam("importDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

		if (shop.hasField("Export") && (shop.getFieldDateValue("Export") != null))
			params.add(TSqlDbNamedFactory.createParam("exportDate", shop.getFieldDateValue("Export")));
		else
			params.add(TSqlDbNamedFactory.createNullParam("exportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

		if (shop.hasField("LastConfirmedExport") && (shop.getFieldDateValue("LastConfirmedExport") != null))
			params.add(
					TSqlDbNamedFactory.createParam("lastConfirmedExportDate", shop.getFieldDateValue("LastConfirmedExport")));
		else
			params.add(TSqlDbNamedFactory.createNullParam("lastConfirmedExportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
		
		// A missing IsCentralStore field counts as 0, the same as false.
		if(shop.hasField("IsCentralStore") && shop.getFieldBooleanValue("IsCentralStore") )
			params.add(TSqlDbNamedFactory.createParam("IsCentralStore", 1));
		else
			params.add(TSqlDbNamedFactory.createParam("IsCentralStore", 0));
		
		
	}

	/**
	 * Parameter builder for inserts without an explicit id. It matches addUpdateParams except that
	 * it reads CustomerId without first checking the field exists.
	 */
	private static void addParams(UdrStruct shop, IUdrIdFactory udrIdFactory,
			ArrayList<ISqlDbStatementNamedParam> params) throws UdrException {
		params.add(
				TSqlDbNamedFactory.createParam(SHOP_TYPE, shop.getFieldIntegerValue(SHOP_TYPE)));
		params.add(TSqlDbNamedFactory.createParam("Name", shop.getFieldStringValue("Name")));
		params.add(TSqlDbNamedFactory.createParam("ShortName", shop.getFieldStringValue("ShortName")));
		params.add(TSqlDbNamedFactory.createParam("NIP", shop.getFieldStringValue("NIP")));
		params.add(TSqlDbNamedFactory.createParam("Number", shop.getFieldIntegerValue("Number")));
		params.add(TSqlDbNamedFactory.createParam("SerialNo", shop.getFieldStringValue("SerialNo")));
		
		if (!shop.getFieldIdentifierValue("CustomerId").isNull())
			params.add(TSqlDbNamedFactory.createParam("CustomerId",
					udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("CustomerId"))));
		else
			params.add(TSqlDbNamedFactory.createNullParam("CustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));
		
		if (shop.getFieldBooleanValue("IsDeleted"))
			params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
		if (!shop.getFieldBooleanValue("IsDeleted"))
			params.add(TSqlDbNamedFactory.createParam("IsActive", 1));

		if (shop.hasField("GroupId"))
			params.add(
					TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("GroupId"))));
		else
			params.add(TSqlDbNamedFactory.createNullParam("GroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));

		if (shop.hasField("Import") && (shop.getFieldDateValue("Import") != null))
			params.add(TSqlDbNamedFactory.createParam("importDate", shop.getFieldDateValue("Import")));
		else
			params.add(TSqlDbNamedFactory.createNullParam("importDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

		if (shop.hasField("Export") && (shop.getFieldDateValue("Export") != null))
			params.add(TSqlDbNamedFactory.createParam("exportDate", shop.getFieldDateValue("Export")));
		else
			params.add(TSqlDbNamedFactory.createNullParam("exportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

		if (shop.hasField("LastConfirmedExport") && (shop.getFieldDateValue("LastConfirmedExport") != null))
			params.add(
					TSqlDbNamedFactory.createParam("lastConfirmedExportDate", shop.getFieldDateValue("LastConfirmedExport")));
		else
			params.add(TSqlDbNamedFactory.createNullParam("lastConfirmedExportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
		
		if(shop.hasField("IsCentralStore") && shop.getFieldBooleanValue("IsCentralStore") )
			params.add(TSqlDbNamedFactory.createParam("IsCentralStore", 1));
		else
			params.add(TSqlDbNamedFactory.createParam("IsCentralStore", 0));
	}

	public static void shopNameWrite(UdrStruct shopName, ISqlDbResource con, IUdrIdFactory udrIdFactory,
			boolean sqlConDelete) throws EDbControllerException, EDbNoneTransactionException {
		// Renames a shop and its linked customer together in one transaction, storing the caller's
		// LastUpdate on both rows; either both updates commit or both roll back.
		try {
			// startTransakcji
			locStartTransaction(con);

			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();

			try {
					
				//zapis nazwy sklepu
				params.add(TSqlDbNamedFactory.createParam("Name", shopName.getFieldStringValue("Name")));
				// ShortName is deliberately filled from Name too, so a rename overwrites any
				// separate short name.
				params.add(TSqlDbNamedFactory.createParam("ShortName", shopName.getFieldStringValue("Name")));
				// ShopId is read as an integer field here, not as an identifier converted through
				// a factory.
				params.add(TSqlDbNamedFactory.createParam("ShopId", shopName.getFieldIntegerValue("ShopId")));
				params.add(TSqlDbNamedFactory.createParam("LastUpdate", shopName.getFieldDateValue("LastUpdate")));
				TSqlDbNamedFactory.write(con, updateShopNameLastUpdateQuery(), params, "", false);

				//zapis nazwy kontrahenta
				params = new ArrayList<ISqlDbStatementNamedParam>();
				// A fresh list is built because the customer update uses only Name, ShopId and
				// LastUpdate.
				params.add(TSqlDbNamedFactory.createParam("Name", shopName.getFieldStringValue("Name")));
				params.add(TSqlDbNamedFactory.createParam("ShopId", shopName.getFieldIntegerValue("ShopId")));
				params.add(TSqlDbNamedFactory.createParam("LastUpdate", shopName.getFieldDateValue("LastUpdate")));
				TSqlDbNamedFactory.write(con, updateCustomerNameLastUpdateQuery(), params, "", false);
				
			} catch (UdrException e) {
				throw new ESqlDbException("Błąd w funkcji shopWrite", e);
			}
			locCommitTransaction(con);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(con);
			throw new EDbControllerException("Błąd w funkcji shopWrite", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(con);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji shopWrite", e);
		} finally {
			if (sqlConDelete)
				con.release();
		}
	}

	public static String selectShopGroupIdOfCentralStore() {
		// Lists central-store groups in ascending GroupId order; getShopGroupIdOfCentralStore
		// reads a single struct from it.
		return "SELECT GroupId FROM ShopGroup WHERE IsCentralStore = 1 ORDER BY GroupId";
	}
	
	public static String selectMinShopGroupId() {
		// Gives a NULL GroupId when ShopGroup is empty, which the fallback in
		// getShopGroupIdOfCentralStore checks for.
		return "SELECT MIN(GroupId) AS GroupId FROM ShopGroup ";

	}
	
	public static UdrIdentifier getShopGroupIdOfCentralStore(ISqlDbResource sqlResource, boolean sqlConDelete, IUdrIdFactory udrIdFactory) throws UdrException {
		// Looks up a central-store group, falls back to the smallest GroupId when that read throws
		// ESqlDbException, and returns null when the fallback also fails or finds nothing.
		ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();
		try {
			UdrStruct record = TSqlDbNamedFactory.readStructWithRowConv(sqlResource,
					selectShopGroupIdOfCentralStore(), param, null, "", false);

			// A UdrException from this conversion is not caught and reaches the caller.
			return udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(record.getFieldObjectValue("GroupId")));

		} catch (ESqlDbException e) {
			try {
				UdrStruct record = TSqlDbNamedFactory.readStructWithRowConv(sqlResource, selectMinShopGroupId(),
						param, null, "", false);
				// MIN over an empty table gives a NULL GroupId, so this check makes the method
				// return null instead of failing.
				if(record != null && record.getFieldObjectValue("GroupId") != null) {
					return udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(record.getFieldObjectValue("GroupId")));
				}
			} catch (ESqlDbException e1) {
			}
			return null;
		} finally {
			if (sqlConDelete)
				sqlResource.release();
		}
	}	
	
	public static String selectMaxShopNumber() {
		return "SELECT Max(Number) AS Number from Shop ";
	}

	public static int getNextShopNumber(ISqlDbResource sqlDBResource, boolean sqlConDelete) throws UdrException {
		ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();
		try {
			// Next free shop number is MAX(Number)+1; for example, a maximum of 12 gives 13. An
			// empty table (NULL maximum) or a read error gives 1.
			UdrStruct record = TSqlDbNamedFactory.readStructWithRowConv(sqlDBResource, selectMaxShopNumber(), param,
					null, "", sqlConDelete);

			if (record != null && record.getFieldIntegerValue("Number") != null)
				return record.getFieldIntegerValue("Number") + 1;
			else
				return 1;
		} catch (ESqlDbException e) {
			e.printStackTrace();
			return 1;
		} finally {
			if (sqlConDelete)
				sqlDBResource.release();
		}
	}

	public static void shopWriteKKSynchTime(UdrStruct shop, ISqlDbResource con, boolean sqlConDelete,
			IUdrIdFactory udrIdFactory) throws UdrException, ESqlDbException {

		try {

			// Stores the struct's LastUpdate into LastUpdateKk20Synch only, with no transaction of
			// its own, so it takes part in whatever transaction the caller has open.
			String str = "Update Shop set LastUpdateKk20Synch=:LastUpdate where ShopId=:ShopId";

			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("ShopId",
					udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("ShopId"))));
			params.add(TSqlDbNamedFactory.createParam("LastUpdate", shop.getFieldDateValue("LastUpdate")));

			TSqlDbNamedFactory.write(con, str, params, "", false);

		} finally {
			if (sqlConDelete)
				con.release();
		}
	}

	public static UdrStruct shopWriteWithLastUpdateAndSynchTime(UdrStruct shop, ISqlDbResource con,
			String statementName, boolean makeSynch, IUdrIdFactory udrIdFactory, boolean sqlConDelete)
			throws EDbControllerException, EDbNoneTransactionException {
		// Writes a shop using the database server's time for its timestamps, then updates the
		// config flag, all in one transaction, and re-reads the row in the finally block. Unlike
		// shopWrite, it does not touch operators, customers or categories.
		try {
			// startTransakcji
			locStartTransaction(con);
			int newId;
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
			try {
				// Pobieramy datę z serwera

				IDateTime serverTime = TDbLibDate.getServerTime(con, false);
				// A null server time aborts with ESqlDbException, which rolls back. After this
				// check, 150 ms is added to the time, for example 12:00:00.000 becomes
				// 12:00:00.150, and that value is used for every timestamp written below.
				if (serverTime == null)
					throw new ESqlDbException("Błąd przy odczycie daty z serwera");

				// dodajemy 150 milisekund do czasu serwera
				serverTime.addMiliseconds(150);

				// New shops get their parameters inline instead of through addParams. The shop
				// type is always stored as ordinal 0, whatever the struct holds.
				if (!shop.hasField("ShopId")) {

					params.add(TSqlDbNamedFactory.createParam("Name", shop.getFieldStringValue("Name")));
					params.add(TSqlDbNamedFactory.createParam(SHOP_TYPE, ShopType.PC_MARKET.ordinal()));
					params.add(TSqlDbNamedFactory.createParam("ShortName", shop.getFieldStringValue("ShortName")));
					params.add(TSqlDbNamedFactory.createParam("NIP", shop.getFieldStringValue("NIP")));

					// A missing Number is stored as -1, not given a number from getNextShopNumber.
					if(shop.hasField("Number"))
						params.add(TSqlDbNamedFactory.createParam("Number", shop.getFieldIntegerValue("Number")));
					else
						params.add(TSqlDbNamedFactory.createParam("Number", -1));

					params.add(TSqlDbNamedFactory.createParam("SerialNo", shop.getFieldStringValue("SerialNo")));

					// The CustomerId field must exist here, and a null identifier is stored as
					// NULL.
					if (!shop.getFieldIdentifierValue("CustomerId").isNull())
						params.add(TSqlDbNamedFactory.createParam("CustomerId",
								udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("CustomerId"))));
					else
						params.add(TSqlDbNamedFactory.createNullParam("CustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));

					if (shop.getFieldBooleanValue("IsDeleted"))
						params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
					if (!shop.getFieldBooleanValue("IsDeleted"))
						params.add(TSqlDbNamedFactory.createParam("IsActive", 1));

					if (shop.hasField("GroupId"))
						params.add(
								TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("GroupId"))));
					else{

						// Without a GroupId field, the central-store group, or failing that the
						// lowest group, is used. A null from getShopGroupIdOfCentralStore stores
						// NULL.
						UdrIdentifier groupIdOFCentr = getShopGroupIdOfCentralStore(con,false,udrIdFactory);

						if(groupIdOFCentr!= null)
							params.add(
								TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(groupIdOFCentr)));
						else
							params.add(TSqlDbNamedFactory.createNullParam("GroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));

					}
					if (shop.hasField("Import") && (shop.getFieldDateValue("Import") != null))
						params.add(TSqlDbNamedFactory.createParam("importDate", shop.getFieldDateValue("Import")));
					else
						params.add(TSqlDbNamedFactory.createNullParam("importDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

					if (shop.hasField("Export") && (shop.getFieldDateValue("Export") != null))
						params.add(TSqlDbNamedFactory.createParam("exportDate", shop.getFieldDateValue("Export")));
					else
						params.add(TSqlDbNamedFactory.createNullParam("exportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

					if (shop.hasField("LastConfirmedExport") && (shop.getFieldDateValue("LastConfirmedExport") != null))
						params.add(
								TSqlDbNamedFactory.createParam("lastConfirmedExportDate", shop.getFieldDateValue("LastConfirmedExport")));
					else
						params.add(TSqlDbNamedFactory.createNullParam("lastConfirmedExportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));

					if (shop.hasField("IsCentralStore") && shop.getFieldBooleanValue("IsCentralStore"))
						params.add(TSqlDbNamedFactory.createParam("IsCentralStore", 1));
					else
						params.add(TSqlDbNamedFactory.createParam("IsCentralStore", 0));

					// Nowy rekord wstawianie
					params.add(TSqlDbNamedFactory.createParam("Creation", serverTime));
					// The same server time fills Creation, LastUpdate and, through LastUpdate2,
					// LastUpdateKk20Synch.
					params.add(TSqlDbNamedFactory.createParam("LastUpdate", serverTime));
					params.add(TSqlDbNamedFactory.createParam("LastUpdate2", serverTime));
					newId = TSqlDbNamedFactory.write(con, insertShopWithLastUpdateQueryWithKKSynchTime(), params,
							statementName, false);

					TBasicUdrStruct result = new TBasicUdrStruct();
					result.addIdentifierValue("ShopId", udrIdFactory.createFromInt(newId));
					shop = UdrFactory.combineUdrStruct(shop, result);

				} else {
					shop.getFieldIdentifierValue("ShopId");
					// Existing shops are updated with updateShopWithLastUpdateQuery, which does
					// not set the type column, so the stored shop type and Creation are kept.
					addUpdateParams(shop, udrIdFactory, params);

					// Update istniejącego rekordu
					params.add(TSqlDbNamedFactory.createParam("ShopId",
							udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("ShopId"))));
					// LastUpdate and LastUpdate2 carry the same adjusted server time, so
					// LastUpdate and LastUpdateKk20Synch end up equal.
					params.add(TSqlDbNamedFactory.createParam("LastUpdate", serverTime));
					params.add(TSqlDbNamedFactory.createParam("LastUpdate2", serverTime));

					TSqlDbNamedFactory.write(con, updateShopWithLastUpdateQuery(), params, "", false);
				}

				//---------------------------------------------
				//Obsługa parametrów sklepu
				JShopConfigParamControler controler = new JShopConfigParamControler(shop.getFieldIdentifierValue("ShopId"),udrIdFactory,con);
				// Uses the ShopId from the struct, which the insert branch has already merged in.
				controler.writeUdrStructToConfig(shop);
				}

			 catch (UdrException e) {
				throw new ESqlDbException("Błąd w funkcji shopWrite", e);
			}
			locCommitTransaction(con);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(con);
			throw new EDbControllerException("Błąd w funkcji shopWrite", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(con);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji shopWrite", e);
		} finally {
			try {
				// Re-reads on every exit so that the normal return gives the stored row; a
				// UdrException from getting the ShopId is ignored.
				shop = shopReadById(shop.getFieldIdentifierValue("ShopId"), con, udrIdFactory, false);
			} catch (UdrException e) {
			}
			if (sqlConDelete)
				con.release();
		}
		return shop;
	}
	
	
	/**
	 * Zapis sklepu przy wymianie danych. Gdy struktura nie zawiera grupy sklepów,
	 * używana jest grupa zapisana w bazie albo pierwsza grupa sklepów.
	 */
	public static UdrStruct dataExchangeShopWriteDefaultShopGroup(UdrStruct shop, ISqlDbResource con,
			String statementName, TDbLib.WriteMode writeMode, boolean makeSynch, IUdrIdFactory udrIdFactory,
			boolean sqlConDelete)
			throws EDbControllerException, EDbNoneTransactionException {
		// Data-exchange write that always uses the incoming ShopId. It checks whether that id
		// exists, builds one shared parameter list, then inserts or updates accordingly, and
		// finally writes the config flag. Unlike shopWrite, it returns the struct without
		// re-reading it.
		try {
			// startTransakcji
			locStartTransaction(con);
			int newId = -1;
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
			try {
				
				// Pobieranie wartości dla decyzji operacji
				
				int customerId = shop.getFieldIntegerValue("ShopId");
				// The incoming ShopId, held as an int named customerId, is bound below both as
				// ShopId and as CustomerId.
				boolean isShop = true;
				UdrIdentifier shopGroupId = null;
				try {
					// Existence probe: any ESqlDbException here is taken to mean the shop is
					// absent.
					TSqlDbNamedFactory.readStructWithRowConv(con,
							getIsShop(),
							TSqlDbNamedFactory.createOneIntIdParamList("ShopId",
									udrIdFactory.createFromInt(customerId), udrIdFactory),
							new TLastUpdateConverter(), "",
							false);
				} catch (ESqlDbException e) {
					isShop = false;
				}
				if(isShop ) {
					// For an existing shop, its stored GroupId is kept; the null-identifier
					// converter lets a NULL column come back as a null identifier instead of
					// failing.
					shopGroupId = TSqlDbNamedFactory.readStructWithRowConv(con,
							getShopGroupId(),
							TSqlDbNamedFactory.createOneIntIdParamList("ShopId",
									udrIdFactory.createFromInt(customerId), udrIdFactory),
							TSqlDbNamedFactory.createOneUdrNullIdentifierRowConverter("GroupId",
									udrIdFactory),
							"",false).getFieldIdentifierValue("GroupId");
				}

				
				// Obsługa wartości dla dodawania do parametrów
				if (shop.getFieldStringValue("Name").length() > 40)
					params.add(TSqlDbNamedFactory.createParam("Name", shop.getFieldStringValue("Name").substring(0, 40)));
				else
					params.add(TSqlDbNamedFactory.createParam("Name", shop.getFieldStringValue("Name")));
				
				// Name above is cut to its first 40 characters, so a 45-character name is stored
				// as its first 40. A missing ShortName becomes a typed NULL string.
				if (shop.hasField("ShortName")) {
					params.add(TSqlDbNamedFactory.createParam("ShortName", shop.getFieldStringValue("ShortName")));
				} else {
					params.add(TSqlDbNamedFactory.createNullParam("ShortName", ISqlDbStatementBaseParam.ParamType.STRING));
				}
				params.add(TSqlDbNamedFactory.createParam("ShopId", customerId));
				
				// The type is always stored as ordinal 0, on both the insert and the update paths.
				params.add(TSqlDbNamedFactory.createParam(SHOP_TYPE, ShopType.PC_MARKET.ordinal())); 																		
																										
				params.add(TSqlDbNamedFactory.createParam("SerialNo", shop.getFieldStringValue("SerialNo")));
				params.add(TSqlDbNamedFactory.createParam("CustomerId", customerId));
				params.add(TSqlDbNamedFactory.createParam("NIP", shop.getFieldStringValue("NIP")));
				params.add(TSqlDbNamedFactory.createParam("Number", shop.getFieldIntegerValue("Number")));


				// GroupId is chosen in this order: the struct's own value, then the group already
				// stored for this shop, then the first shop group, then NULL.
				if (shop.hasField("GroupId"))
					params.add(
							TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(shop.getFieldIdentifierValue("GroupId"))));
				else if (shopGroupId != null && !shopGroupId.isNull())
					params.add(
							TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(shopGroupId)));
				else {
					
					UdrIdentifier def_GroupId = TDbLibShopGroup.readFirstShopGroup(udrIdFactory,con,false);
					
					if(def_GroupId != null)
						params.add(TSqlDbNamedFactory.createParam("GroupId",udrIdFactory.getIntFromId(def_GroupId)));
					else
						params.add(TSqlDbNamedFactory.createNullParam("GroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));
				}

				if (shop.hasField("Import") && shop.getFieldDateValue("Import") != null) {
					// Pobieramy czas importu ze struktury podanej
					params.add(TSqlDbNamedFactory.createParam("importDate", shop.getFieldDateValue("Import")));
				} else {
					// Czas importu ustawiamy na null
					params.add(TSqlDbNamedFactory.createNullParam("importDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
				}
				
				if (shop.hasField("Export") && shop.getFieldDateValue("Export") != null) {
					// Pobieramy czas eksportu ze struktury podanej
					params.add(TSqlDbNamedFactory.createParam("exportDate", shop.getFieldDateValue("Export")));
				} else {
					// Czas eksportu ustawiamy na null
					params.add(TSqlDbNamedFactory.createNullParam("exportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
				}
				
				if (shop.hasField("LastConfirmedExport") && shop.getFieldDateValue("LastConfirmedExport") != null) {
					// Pobieramy czas eksportu ze struktury podanej
					params.add(TSqlDbNamedFactory.createParam("lastConfirmedExportDate",
							shop.getFieldDateValue("LastConfirmedExport")));
					
				} else {
					// Czas lastExportConfirmed ustawiamy na null
					params.add(TSqlDbNamedFactory.createNullParam("lastConfirmedExportDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
				}
				
				if (shop.hasField("IsCentralStore") && shop.getFieldBooleanValue("IsCentralStore"))
					params.add(TSqlDbNamedFactory.createParam("IsCentralStore", 1));
				else
					params.add(TSqlDbNamedFactory.createParam("IsCentralStore", 0));
				
				// The two opposite checks add exactly one IsActive value.
				if (shop.getFieldBooleanValue("IsDeleted"))
					params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
				if (!shop.getFieldBooleanValue("IsDeleted"))
					params.add(TSqlDbNamedFactory.createParam("IsActive", 1));				
				
				//---------------------------------------------------

				if (!isShop) {

					// Nowy rekord wstawianie
					if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION
							|| writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
							|| writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
						// In synchronization modes the insert uses insertCategoryDateQuery, which
						// names no ShopId column, so the database assigns the id and newId carries
						// it back.
						params.add(TSqlDbNamedFactory.createParam("Creation", shop.getFieldDateValue("Creation")));

						newId = TSqlDbNamedFactory.write(con, insertCategoryDateQuery(), params,
								statementName, false);
					}

					if (writeMode == TDbLib.WriteMode.NORMAL) {
						String str = "";
						// Only SQL Server gets the IDENTITY_INSERT prefix that explicit-id inserts
						// need there.
						if (con.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
							str = "SET IDENTITY_INSERT shop ON;";
						} 
						newId = TSqlDbNamedFactory.write(con, str + 
								insertShopWithIdNowDateQuery(), params, "", false);
						try {
							// On PostgreSQL, after an explicit-id insert, setval with is_called
							// true moves the sequence to the current maximum ShopId, so the next
							// generated id continues after it; for example, a maximum of 57 makes
							// the next one 58. Failures of this step are ignored.
							if(con.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
								TSqlDbNamedFactory.write(con, "SELECT pg_catalog.setval('shop_shopid_seq', "
										+ "(select max(ShopId) from Shop), "
										+ "true);", TSqlDbNamedFactory.createEmptyParamList(), "", false);
							}
						} catch (ESqlDbException e)
						{
						}
					}

					// In write modes other than those listed, newId stays -1 and that value is
					// merged as the ShopId.
					TBasicUdrStruct result = new TBasicUdrStruct();
					result.addIdentifierValue("ShopId", udrIdFactory.createFromInt(newId));
					shop = UdrFactory.combineUdrStruct(shop, result);
				} else {
					// Update istniejącego rekordu
					TSqlDbNamedFactory.write(con, updateShopNowDateQuery(), params, "", false);
				}
				
				//---------------------------------------------------
				//Obsługa parametrów sklepu
				JShopConfigParamControler controler = new JShopConfigParamControler(shop.getFieldIdentifierValue("ShopId"),udrIdFactory,con);
				// Config is written for the shop id now in the struct, after the insert or update
				// has succeeded within the same transaction.
				controler.writeUdrStructToConfig(shop);
				}

			 catch (UdrException e) {
				throw new ESqlDbException("Błąd w funkcji shopWrite", e);
			}
			locCommitTransaction(con);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(con);
			throw new EDbControllerException("Błąd w funkcji shopWrite", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(con);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji shopWrite", e);
		} finally {
			if (sqlConDelete)
				con.release();
		}
		return shop;
	}
	
	
	
	public static UdrClosableIterator shopReadListForBufferSinceLastUpdate(ISqlDbResource con,
			boolean sqlConDelete, IDateTime lastUpdate, IUdrIdFactory udrIdFactory) throws EDbControllerException {
		try {
			// Full shop structs changed at or after lastUpdate, merged per shop by
			// JShopVerticalConverter; the resource is released on every exit regardless of
			// sqlConDelete.
			return TSqlDbNamedFactory.readIteratorWithVertConv(con, getSelectForReadingCategorySinceLastUpdate(),
					getSelectSinceLastUpdateParam(lastUpdate), new JShopVerticalConverter(udrIdFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			con.release();
		}
	}

	public static int getShopCount(ISqlDbResource con) throws UdrException {
		int count = 0;
		try {
			// Returns the shop count from the single row, 0 when there is no row, and also 0 after
			// an ESqlDbException, which is printed and not rethrown.
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(con, getSelectCountShop(),
					new ArrayList<>(), TSqlDbNamedFactory.createOneIntUdrRowConverter("count", "count"), true);
			if (!iterator.next()) {
				return count;
			} else {
				return iterator.getCurrentValue().getFieldIntegerValue("count");
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
			return count;
		} finally {
			con.release();
		}
	}

	// ***********************************************************
	// ********************* PRIVATE JShop ********************
	// ***********************************************************
	private static String getSelectForReadingCategorySinceLastUpdate() {

		// All joined rows of one shop share its LastUpdate, so ordering by LastUpdate and then
		// ShopId still keeps each shop's rows adjacent for the converter.
		String query = selectQuery();

		query = query + " WHERE Shop.LASTUPDATE>=:LastUpdate ";

		query = query + " ORDER BY Shop.LASTUPDATE, Shop.ShopId ";

		return query;
	}

	private static String getSelectCountShop() {
		return "SELECT COUNT(ShopId)as Count FROM Shop";
	}

	private static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate) {
		// One-element list that binds the LastUpdate placeholder used by the since-last-update
		// queries.
		ArrayList<ISqlDbStatementNamedParam> result = new ArrayList<ISqlDbStatementNamedParam>();
		result.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
		return result;
	}

	private static String getCountSelectSindLastUpdate() {
		// Counts shops changed at or after the given time; the result column is aliased Ile and is
		// read back under that name.
		return "Select Count(*) as Ile From Shop Where LastUpdate>=:LastUpdate";
	}

	/**
	 * Zwraca liczbę sklepów w bazie zmienionych nie wcześniej niż wskazana w
	 * parametrze data.
	 * 
	 * @param sqlResource
	 * @param dateTime
	 * @return liczba sklepów
	 * @throws EDbControllerException
	 */
	static int categoryCountSinceLastUpdate(ISqlDbResource sqlResource, IDateTime dateTime)
			throws EDbControllerException {
		// The controller description is added to the error messages. The resource is released in
		// the finally block on every path.
		String locLogHeader = sqlResource.getDbControllerDescription();

		try {
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate",
					dateTime);
			return TSqlDbNamedFactory
					.readStructWithRowConv(sqlResource, getCountSelectSindLastUpdate(), params,
							TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true)
					.getFieldIntegerValue("Count");
		} catch (UdrException e) {
			throw new EDbControllerException("[TSqlDbNamedFactoryCategory:categoryCountSinceLastUpdate]"
					+ locLogHeader + "Wystąpił błąd przy odczycie ilości kategorii w bazie");
		} catch (ESqlDbException e) {
			throw new EDbControllerException("[TSqlDbNamedFactoryCategory:categoryCountSinceLastUpdate]"
					+ locLogHeader + "Wystąpił błąd przy odczycie ilości kategorii w bazie");
		} finally {
			sqlResource.release();
		}
	}
	
	/**
	 * Vertical converter that folds the consecutive joined rows of one shop into a single 17-field
	 * struct: scalar fields come from the first row, and every row adds to the Categories table.
	 */
	private static class JShopVerticalConverter implements UdrVerticalConverter {
		IUdrIdFactory udrIdFactory = null;
		JShopVerticalConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columns) {
			UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
			// Output layout: each field name maps to the index used in the array that
			// convertRowList returns, so the two must stay in step.
			result.put("ShopId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			result.put("Name", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
			result.put("ShortName", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			result.put("NIP", new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
			result.put("Number", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
			result.put("Creation", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
			result.put("LastUpdate", new TUdrColumnMapItem(7, UdrStruct.FieldType.DATE));
			result.put("Categories", new TUdrColumnMapItem(8, UdrStruct.FieldType.TABLE));

			result.put("GroupId", new TUdrColumnMapItem(9, UdrStruct.FieldType.IDENTIFIER));
			result.put("Import", new TUdrColumnMapItem(10, UdrStruct.FieldType.DATE));
			result.put("Export", new TUdrColumnMapItem(11, UdrStruct.FieldType.DATE));
			result.put("LastConfirmedExport", new TUdrColumnMapItem(12, UdrStruct.FieldType.DATE));
			result.put("SerialNo", new TUdrColumnMapItem(13, UdrStruct.FieldType.STRING));
			result.put("CustomerId", new TUdrColumnMapItem(14, UdrStruct.FieldType.IDENTIFIER));
			result.put("IsCentralStore", new TUdrColumnMapItem(15, UdrStruct.FieldType.BOOLEAN));
			result.put(SHOP_TYPE, new TUdrColumnMapItem(16, UdrStruct.FieldType.INTEGER));
			return result;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap columns, ArrayList<Object[]> row) throws UdrException {
			// row holds all joined rows of one shop; every scalar field is taken from row.get(0),
			// and only the categories loop looks at all the rows.
			Object[] result = new Object[17];

			// Id
			result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row.get(0)[columns.get("ShopId").getColumnNumber()]));

			// 1-IsDeleted
			if (row.get(0)[columns.get("IsActive").getColumnNumber()] != null) {
				// The database flag is inverted: IsActive 0 gives IsDeleted true, 1 gives false,
				// and a NULL is also treated as deleted. Parsing via toString accepts whatever
				// numeric type the driver returns.
				result[1] = TNumbersFactory.createNumber(
						row.get(0)[columns.get("IsActive").getColumnNumber()].toString()).asInt() == 0 ? new Boolean(true)
								: new Boolean(false);
			} else {
				result[1] = new Boolean(true);
			}

			// 2-Name
			result[2] = ((String) row.get(0)[columns.get("Name").getColumnNumber()]);

			// 3-ShortName
			result[3] = ((String) row.get(0)[columns.get("ShortName").getColumnNumber()]);

			// 4-NIP
			result[4] = ((String) row.get(0)[columns.get("NIP").getColumnNumber()]);

			// 5-Number
			result[5] = ((Integer) row.get(0)[columns.get("Number").getColumnNumber()]);

			// 6-Creation
			result[6] = ((Date) row.get(0)[columns.get("Creation").getColumnNumber()]);

			// 7-LastUpdate
			result[7] = ((Date) row.get(0)[columns.get("LastUpdate").getColumnNumber()]);

			// 8-Categories
			TBaseUdrTable catalog = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// The map is keyed by the string form of the CatVal identifier, so duplicate joined
			// rows for the same category value collapse into one entry.
			Map<String, TBasicUdrStruct> listCat = new HashMap<String, TBasicUdrStruct>();

			for (int i = 0; i < row.size(); i++) {
				TBasicUdrStruct attrib = new TBasicUdrStruct();

				if (row.get(i)[columns.get("categoryId").getColumnNumber()] != null
						&& row.get(i)[columns.get("categoryValueId").getColumnNumber()] != null) {
					// CatVal combines the category value id with its category id, and Cat holds
					// the category id alone; shopWrite later reads element 0 of CatVal back as the
					// value id.
					attrib.addIdentifierValue("CatVal",
							udrIdFactory.createFromTwoInt(
									UdrFactory.getKeyIdAsInt(row.get(i)[columns.get("CategoryValueId").getColumnNumber()]),
									UdrFactory.getKeyIdAsInt(row.get(i)[columns.get("CategoryId").getColumnNumber()])));
					attrib.addIdentifierValue("Cat",
							udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row.get(i)[columns.get("categoryId").getColumnNumber()])));
					listCat.put(attrib.getFieldIdentifierValue("CatVal").toString()
							+ attrib.getFieldIdentifierValue("CatVal").toString(), attrib);
				}

			}

			// HashMap iteration order is unspecified, so the order of entries in Categories does
			// not follow the row order.
			for (String catValId : listCat.keySet()) {
				catalog.addElement(listCat.get(catValId));
			}
			result[8] = catalog;

			// GroupId and the three date fields stay null in the array when their columns are
			// NULL.
			if (row.get(0)[columns.get("GroupId").getColumnNumber()] != null)
				result[9] = udrIdFactory
						.createFromInt(UdrFactory.getKeyIdAsInt(row.get(0)[columns.get("GroupId").getColumnNumber()]));

			if (row.get(0)[columns.get("CzasImportuKK").getColumnNumber()] != null)
				result[10] = (Date) row.get(0)[columns.get("CzasImportuKK").getColumnNumber()];

			if (row.get(0)[columns.get("CzasEksportuKK").getColumnNumber()] != null)
				result[11] = (Date) row.get(0)[columns.get("CzasEksportuKK").getColumnNumber()];

			if (row.get(0)[columns.get("CzasPotwEksportuKK").getColumnNumber()] != null)
				result[12] = (Date) row.get(0)[columns.get("CzasPotwEksportuKK").getColumnNumber()];
			
			result[13] = ((String) row.get(0)[columns.get("SerialNo").getColumnNumber()]);

			// A NULL CustomerId becomes a null identifier instead of Java null, which is what the
			// isNull() checks in the write paths test for.
			if (row.get(0)[columns.get("CustomerId").getColumnNumber()] != null)
				result[14] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row.get(0)[columns.get("CustomerId").getColumnNumber()]));
			else
				result[14] = udrIdFactory.createNullIdentifier();
			
			// IsCentralStore is read as any nonzero value meaning true, with NULL treated as
			// false.
			if (row.get(0)[columns.get("IsCentralStore").getColumnNumber()] != null) {
				result[15] = TNumbersFactory.createNumber(
						row.get(0)[columns.get("IsCentralStore").getColumnNumber()].toString()).asInt() == 0 ? new Boolean(false)
								: new Boolean(true);
			} else {
				result[15] = new Boolean(false);
			}
			// A NULL type column is reported as ordinal 0.
			if (row.get(0)[columns.get(SHOP_TYPE).getColumnNumber()] != null) {
				result[16] = (Integer) row.get(0)[columns.get(SHOP_TYPE).getColumnNumber()];
			} else {
				result[16] = ShopType.PC_MARKET.ordinal();
			}
			
			return result;
		}

		@Override
		public boolean isNewRow(UdrRowConverter.UdrColumnMap columns, Object[] rowOld, Object[] rowNew) {
			UdrRowConverter.UdrColumnMapItem mapItem;
			int id1, id2;
			// Id
			mapItem = columns.get("ShopId");
			// Rows start a new struct only when the ShopId changes, which is why every query
			// feeding this converter keeps a shop's rows adjacent.
			id1 = UdrFactory.getKeyIdAsInt(rowOld[mapItem.getColumnNumber()]);
			id2 = UdrFactory.getKeyIdAsInt(rowNew[mapItem.getColumnNumber()]);
			if (id1 != id2)
				return true;

			return false;
		}

	}

	
	/**
	 * Reads and writes per-shop settings through DbFactory.HelperDbConfig; currently the only
	 * setting handled is IsFullNextExport in the ExportConfig group.
	 */
	private static class JShopConfigParamControler {
        
		//====================================
		//Pola
		//====================================
	
		DbFactory.HelperDbConfig helperDbConfig = null;
				
		//====================================
		//Konstruktor
		//====================================		
		
        private JShopConfigParamControler(
        		UdrIdentifier id,
        		IUdrIdFactory udrIdFactory,
        		ISqlDbResource con
        		){
        	// Settings are stored in the ShopConfig table keyed by the ShopId column; the id
        	// passed in selects the shop.
        	helperDbConfig = new DbFactory.HelperDbConfig(id,udrIdFactory,con,
        			"ShopConfig",
        			"ShopId");
        }
 
        
		//====================================
		//Metody
		//====================================	        

        private UdrStruct readUdrStructFromConfig(){
        	// Defaults to false. If the read fails with ESqlDbException, false is written as the
        	// stored value, and any failure of that write is ignored; a UdrException is only
        	// printed.
        	boolean isFullNextExport = false;
        	
        	try {
				isFullNextExport = helperDbConfig.readParamAsBoolean("ExportConfig", "IsFullNextExport");
			} catch (ESqlDbException e) {
				e.printStackTrace();
				try {
					helperDbConfig.writeParam("ExportConfig", "IsFullNextExport",false);
				} catch (ESqlDbException | UdrException | EDbNoneTransactionException e1) {
				}
			} catch (UdrException e) {
				e.printStackTrace();
			}

        	
        	// The struct returned holds just IsFullNextExport, ready to be merged into a shop
        	// read.
        	TBasicUdrStruct udrStruct = new TBasicUdrStruct();
		    try {
		    	udrStruct.addBooleanValue("IsFullNextExport", isFullNextExport);
		    } catch (NumberFormatException e) {
		    	e.printStackTrace();
		    }
        	return udrStruct;
        }

        private void writeUdrStructToConfig(UdrStruct udrStruct) throws ESqlDbException, UdrException, EDbNoneTransactionException{
        	// Writes only when the field is present; an absent field leaves the stored setting
        	// unchanged.
        	if(udrStruct.hasField("IsFullNextExport")){
				helperDbConfig.writeParam("ExportConfig","IsFullNextExport",udrStruct.getFieldBooleanValue("IsFullNextExport"));
			}
        }

	}
	
	// ***********************************************************
	// ********************* HELPER ********************
	// ***********************************************************
	private static class TLastUpdateConverter implements UdrRowConverter {
		/**
		 * Single-column converter used by the existence probe in the write methods; it exposes
		 * LastUpdate, cast to java.sql.Date.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columns, Object[] row) throws UdrException {
			Object[] result = new Object[1];
			result[0] = ((Date) row[columns.get("LastUpdate").getColumnNumber()]);
			return result;
		}
	}

	private static class TLocShopMainDataUdrRowConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
			// Three-field layout for the shop list: ShopId, Name and IsActive.
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("ShopId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			result.put("Name", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			result.put("IsActive", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columns, Object[] row) throws UdrException {
			// Reads the columns through lowercase names matching the query in
			// getShopsMainDataIterator; a NULL isactive value becomes true in the third slot, and
			// only the first three array slots are filled.
			Object[] result = new Object[20];
			result[0] = (Object) row[columns.get("shopid").getColumnNumber()];
			result[1] = (Object) row[columns.get("name").getColumnNumber()];
			if (row[columns.get("isactive").getColumnNumber()] == null) {
				result[2] = new Boolean(true);
			} else {
				result[2] = ((Integer) row[columns.get("isactive").getColumnNumber()]).intValue() == 1 ? new Boolean(
						false) : new Boolean(true);
			}

			return result;
		}
	}		
	
	public static UdrClosableIterator getShopsMainDataIterator(ISqlDbResource con, boolean needToClose) throws EDbControllerException {
		// Lists shops ordered by their Number, using the non-named TSqlDbFactory API with an empty
		// parameter list.
		String query = "SELECT shopid, name, isactive FROM shop ORDER BY number";
		try {
			return TSqlDbFactory.readIteratorWithRowConv(con, query, TSqlDbFactory.createEmptyParamList(),
					new TLocShopMainDataUdrRowConverter(), needToClose);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			// The resource is released only when the caller asks for it through needToClose.
			if (needToClose) {
				con.release();
			}
		}
	}	
	
	
	/**
	 * Both failure types are reported as EDbNoneTransactionException so that the write methods'
	 * catch clauses can roll back and wrap them.
	 */
	private static void locStartTransaction(ISqlDbResource con) throws EDbNoneTransactionException {
		try {
			con.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Rollback failures are only printed, never thrown. A failed commit is rolled back and thrown
	 * to the caller as an unchecked exception.
	 */
	private static void locCommitTransaction(ISqlDbResource con) {
		try {
			// Callers catch only EDbNoneTransactionException and ESqlDbException, so the
			// IllegalStateException thrown here passes through their catch clauses, and their
			// finally blocks still run.
			con.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			locRollbackTransaction(con);
			throw new IllegalStateException("Błąd zatwierdzenia transakcji: " + e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
			locRollbackTransaction(con);
			throw new IllegalStateException("Błąd zatwierdzenia transakcji: " + e.getMessage(), e);
		}
	}

	private static void locRollbackTransaction(ISqlDbResource con) {
		try {
			// Errors are printed only, so a failed rollback never hides the exception the caller
			// is about to throw.
			con.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	public static UdrClosableIterator readLastImportDates(ISqlDbResource con) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> params = null;
		// Reads shop id, shop number and the two import times per shop, under the aliases given in
		// the query, ordered by the sklepid alias; with a null converter the columns are passed
		// through as returned.
		String query = " SELECT shop.shopid AS sklepid, "
				+ "        shop.number AS nrsklepu, "
				+ "        shop.czasimportusprzedazy AS czasimportusprzedazy, "
				+ "        shop.czasimportudostaw AS czasimportudostaw "
				+ " FROM shop "
				+ " ORDER BY sklepid";
		
		params = TSqlDbNamedFactory.createEmptyParamList();
		
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(con, query, params, null, true);
	   } catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		} finally {
			con.release();
		}
	}

	
	public static UdrClosableIterator readLastKKExportDates(ISqlDbResource con) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> params = null;
		// Reads shop id, shop number and the export time column per shop, ordered by the sklepid
		// alias; the resource is released on every exit.
		String query = " SELECT shop.shopid AS sklepid, "
				+ "        shop.number AS nrsklepu, "
				+ "        shop.czaseksportukk AS czaseksportukk"
				+ " FROM shop "
				+ " ORDER BY sklepid";
		
		params = TSqlDbNamedFactory.createEmptyParamList();
		
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(con, query, params, null, true);
	   } catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		} finally {
			con.release();
		}
	}
	// ***********************************************************
	// ********************* Sklepy - aktywność do eksportu ********************
	// ***********************************************************

	// Ustawienie daty importu danych sprzedażowych dla sklepu
	public static void setSprzedazImportDate(int shopID, IDateTime eksportDate, ISqlDbResource sqlResource)
			throws EDbControllerException {
		// The statement text is analysed first and then run as a prepared write with the shop id
		// and date bound; the resource is always released, even on failure.
		try {
			// Aktualizacja rekordu
			String locSqlSprzedazTxt = " UPDATE shop" + " SET czasimportusprzedazy = :Data" + " WHERE shopid = :SklepID";
			ISqlDbStatement locSqlSprzedazStmt = TSqlDbNamedFactory.analizeSqlStatement(locSqlSprzedazTxt);

			ArrayList<ISqlDbStatementNamedParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("Data", eksportDate));
			paramList.add(TSqlDbNamedFactory.createParam("SklepID", shopID));

			TSqlDbNamedFactory.writePrepared(sqlResource, locSqlSprzedazStmt, paramList, "", false, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd podczas zapisu daty importu sprzedaży", e);
		} finally {
			sqlResource.release();
		}
	}

	// Ustawienie daty importu dostaw do sklepu
	public static void setDostawaImportDate(int shopID, IDateTime eksportDate, ISqlDbResource sqlResource)
			throws EDbControllerException {
		// Same pattern as setSprzedazImportDate, but for the czasimportudostaw column.
		try {
			// Aktualizacja rekordu
			String locSqlDostawaTxt = " UPDATE shop" + " SET czasimportudostaw = :Data" + " WHERE shopid = :SklepID";
			ISqlDbStatement locSqlDostawaStmt = TSqlDbNamedFactory.analizeSqlStatement(locSqlDostawaTxt);
			// Przygotowanie parametrów
			ArrayList<ISqlDbStatementNamedParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("Data", eksportDate));
			paramList.add(TSqlDbNamedFactory.createParam("SklepID", shopID));

			TSqlDbNamedFactory.writePrepared(sqlResource, locSqlDostawaStmt, paramList, "", false, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd podczas zapisu daty importu dostaw", e);
		} finally {
			sqlResource.release();
		}
	}
	
	public static void setLastKKImportDate(int shopID, IDateTime exportDate, ISqlDbResource sqlResource) throws EDbControllerException{
		try {
			// Unlike the two export setters below, a null date is passed to createParam as it is,
			// with no typed-NULL branch.
			String strLastImportKK20Txt = "UPDATE Shop SET CzasImportuKK=:dataimportu WHERE ShopId=:shopId";
			ArrayList<ISqlDbStatementNamedParam> params=TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dataimportu", exportDate));
			params.add(TSqlDbNamedFactory.createParam("shopId", shopID));
			TSqlDbNamedFactory.write(sqlResource, strLastImportKK20Txt, params,"", true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd podczas zapisu daty importu z formatu KK.", e);
		}finally {
			sqlResource.release();
		}
	}
	
	public static void setLastKKExportDate(int shopID, IDateTime exportDate, ISqlDbResource sqlResource) throws EDbControllerException{
		try {
			String strLastExportKK20Txt = "UPDATE Shop SET CzasEksportuKK=:dataeksportu WHERE ShopId=:shopId";
			ArrayList<ISqlDbStatementNamedParam> params=TSqlDbNamedFactory.createEmptyParamList();
			// A null date is stored as a typed NULL timestamp, which clears the column.
			if(exportDate != null) {
				params.add(TSqlDbNamedFactory.createParam("dataeksportu", exportDate));
			}else {
				params.add(TSqlDbNamedFactory.createNullParam("dataeksportu", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
			}
			params.add(TSqlDbNamedFactory.createParam("shopId", shopID));
			TSqlDbNamedFactory.write(sqlResource, strLastExportKK20Txt, params,"", true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd podczas zapisu daty eksportu do formatu KK.", e);
		}finally {
			sqlResource.release();
		}
	}
	
	public static void setLastVerifiedKKExportDate(int shopID, IDateTime exportDate, ISqlDbResource sqlResource) throws EDbControllerException{
		try {
			String strLastExportKK20Txt = "UPDATE Shop SET CzasPotwEksportuKK=:datapotwierdzona WHERE ShopId=:shopId";
			ArrayList<ISqlDbStatementNamedParam> params=TSqlDbNamedFactory.createEmptyParamList();
			// Same null handling as setLastKKExportDate, applied to the CzasPotwEksportuKK column.
			if(exportDate != null) {
				params.add(TSqlDbNamedFactory.createParam("datapotwierdzona", exportDate));
			}else {
				params.add(TSqlDbNamedFactory.createNullParam("datapotwierdzona", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
			}
			params.add(TSqlDbNamedFactory.createParam("shopId", shopID));
			TSqlDbNamedFactory.write(sqlResource, strLastExportKK20Txt, params,"", true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd podczas zapisu daty potwierdzonego eksportu do formatu KK.", e);
		}finally {
			sqlResource.release();
		}
	}
	
	public static UdrStruct getKKImportExportDates(int shopID, ISqlDbResource sqlResource) throws EDbControllerException{
		try {
			// Returns the three import and export times of one shop, exactly as
			// readStructOrNullWithRowConv gives them.
			String strLastExportKK20Txt = "SELECT CzasImportuKK, CzasEksportuKK, CzasPotwEksportuKK FROM Shop " +
					"WHERE ShopId=:shopId";
			ArrayList<ISqlDbStatementNamedParam> params=TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("shopId", shopID));
			return TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, strLastExportKK20Txt, params, null, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd podczas odczytu dat importu/eksportu z formatu KK 2.0.", e);
		}finally {
			sqlResource.release();
		}
	}
	// ***********************************************************
	// ********************* Sklepy - identyfikacja towarów i kontrahentów dla importu ********************
	// ***********************************************************

	// Odczyt konfiguracji importu sklepów

	public static UdrClosableIterator readShopImportConfig(ISqlDbResource con) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> params = null;
		// Lists each shop with its number, names and the two identyfikator columns, under the
		// aliases given in the query, ordered by SklepID.
		String query = "SELECT shopid as SklepID, number as NrSklepu, name as Nazwa, shortname as NazwaSkrocona, IdentyfikatorTowaru, IdentyfikatorKontrahenta FROM shop ORDER BY SklepID";
		
		params = TSqlDbNamedFactory.createEmptyParamList();
		
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(con, query, params, null, true);
	   } catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		} finally {
			con.release();
		}
	}

	
	public static void setShopImportConfig(int shopId, int goodsId, int userId, ISqlDbResource sqlResource) throws EDbControllerException {
		try {
			// Aktualizacja rekordu
			String locSqlTxt = "UPDATE Shop SET IdentyfikatorTowaru=:IdentyfikatorTowaru, IdentyfikatorKontrahenta=:IdentyfikatorKontrahenta WHERE ShopID=:SklepID";
			ISqlDbStatement locSqlStmt = TSqlDbNamedFactory.analizeSqlStatement(locSqlTxt);
			// Przygotowanie parametrów
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("IdentyfikatorTowaru", goodsId));
			params.add(TSqlDbNamedFactory.createParam("IdentyfikatorKontrahenta", userId));
			params.add(TSqlDbNamedFactory.createParam("SklepID", shopId));
			TSqlDbNamedFactory.writePrepared(sqlResource, locSqlStmt, params, "", false, true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException("Błąd podczas zapisu identyfikacji towarów i kontrahentów dla importu",e);
		} finally {
			sqlResource.release();
		}
	}
		
}
