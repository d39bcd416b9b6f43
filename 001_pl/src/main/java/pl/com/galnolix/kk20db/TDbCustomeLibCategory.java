/*
 * Builds the SQL text for a category table, its value table and a CategoryValues link table, with
 * every table name prefixed by extString, and runs reads, writes and deletes through TSqlDbFactory
 * on an ISqlDbResource supplied by the caller. Reads join each category to its values and pass the
 * rows to TCategoryVerticalConverter, which folds the rows of one category into a single UdrStruct
 * holding a nested CategoryValues table. Writes and deletes run their statements between
 * locStartTransaction and locCommitTransaction, and roll back and rethrow as controller or
 * data-exchange exceptions when a step fails. The autoRelease flag decides whether the resource is
 * released in finally. categoryWrite branches on TDbLib.WriteMode to insert, update or synchronize
 * a category and its value tree, while the data-exchange group keys rows by ExternalId instead of
 * the generated id.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbCustomeLibCategory {

	/**
	 * The prefix is the only instance state. It is set once at construction and read by every
	 * query builder, so one instance always addresses the same set of prefixed tables.
	 */
	private String extString = "";

	public TDbCustomeLibCategory(String extString) {
		// The prefix is pasted verbatim in front of each table name: with prefix X the code
		// addresses XCategory, XCategoryValue and XCategoryValues. Under Java string
		// concatenation, a null argument would become the text null in every name.
		this.extString = extString;
	}

	private String selectQuery() {
		String querySQL = "";
		// The LEFT JOIN yields one row per value, or a single row with null value columns for a
		// category that has no values. NodeType is a correlated count of the CategoryValues rows
		// that point at the value. The trailing space lets callers append WHERE or ORDER BY
		// directly.
		querySQL = "SELECT " + extString + "Category.CategoryId," + extString
				+ "Category.Name," + extString + "Category.Creation,"
				+ extString + "Category.LastUpdate," + extString
				+ "CategoryValue.CategoryValueId," + extString
				+ "CategoryValue.Name as CategoryValueName," + extString
				+ "CategoryValue.ParentCategoryValueId as ParentCategoryValueId,"
				+ extString
				+ "CategoryValue.Position as Position,"
				+ "( select count(*) from "
				+ extString
				+ "CategoryValues PCV where PCV.CategoryValueId="
				+ extString
				+ "CategoryValue.CategoryValueId) as NodeType"
				+ " FROM "
				+ extString
				+ "Category LEFT JOIN "
				+ extString
				+ "CategoryValue on "
				+ extString
				+ "Category.CategoryId="
				+ extString
				+ "CategoryValue.CategoryId ";
		return querySQL;
	}

	private String readQuery() {
		String querySQL = "";
		// Binds CategoryId as the single placeholder. The rows for that one category are folded by
		// the vertical converter into a single struct.
		querySQL = selectQuery() + " WHERE " + extString
				+ "Category.CategoryId=?";
		return querySQL;
	}

	private String readCategoryByExtIdQuery() {
		String querySQL = "";
		// Has the same row shape as readQuery but is keyed by ExternalId, a string that
		// categoryReadByExtId binds as parameter 1.
		querySQL = selectQuery() + "  WHERE " + extString
				+ "Category.ExternalId=?";
		return querySQL;
	}

	private String readAllforverticalQuery() {
		String querySQL = "";
		// Ordering by CategoryId keeps the rows of each category adjacent. The converter's
		// isNewRow starts a new struct whenever CategoryId changes between two rows.
		querySQL = selectQuery() + " order by " + extString
				+ "Category.CategoryId";
		return querySQL;
	}

	private String readAllforverticalLastUpdateQuery() {
		String querySQL = "";
		// Left without WHERE or ORDER BY, because getSelectForReadingCategorySinceLastUpdate
		// appends both.
		querySQL = selectQuery();
		return querySQL;
	}

	private String updateCategoryQuery() {
		// Parameter 1 is always Name. Every caller appends more SET items and a WHERE clause, so
		// this text never runs on its own.
		return "UPDATE " + extString + "Category SET  Name=?";
	}

	private String updateCategoryNowDateQuery() {
		String querySQL = "";
		// Parameters are 1 Name and 2 CategoryId. LastUpdate is stamped by the server clock, and
		// Creation is left as stored.
		querySQL = updateCategoryQuery() + " ,LastUpdate=getdate() WHERE CategoryId=?";
		return querySQL;
	}

	private String updateCategoryWithDateQuery(boolean withGetDate) {
		String querySQL = "";
		// true gives four parameters (Name, Creation, LastUpdate, CategoryId) with both dates
		// taken from the caller. false gives three parameters (Name, Creation, CategoryId) with
		// LastUpdate stamped by the server.
		if (withGetDate) {
			querySQL = updateCategoryQuery()
					+ ",Creation=?,LastUpdate=? WHERE CategoryId=?";
		} else {
			querySQL = updateCategoryQuery()
					+ ",Creation=?,LastUpdate=getDate() WHERE CategoryId=?";
		}
		return querySQL;
	}

	private String insertCategoryQuery() {
		String querySQL = "";
		// Opens the VALUES list with Name as parameter 1. Each suffix builder closes the list with
		// its own date terms.
		querySQL = "INSERT INTO " + extString
				+ "Category(Name,Creation,LastUpdate) VALUES(?";
		return querySQL;
	}

	private String insertCategoryNowDateQuery() {
		String querySQL = "";
		// Only Name is bound here; the server stamps both Creation and LastUpdate.
		querySQL = insertCategoryQuery() + ",getdate(),getdate())";
		return querySQL;
	}

	private String insertCategoryDateQuery() {
		String querySQL = "";
		// Binds 1 Name and 2 Creation, so the incoming creation date is kept and LastUpdate is
		// stamped by the server.
		querySQL = insertCategoryQuery() + ",?,getDate())";
		return querySQL;
	}

	private String insertCategoryWithIdQuery() {
		String querySQL;
		// Writes an explicit CategoryId. When identityInsert is true, categoryWrite sends SET
		// IDENTITY_INSERT ... ON in front of this text.
		querySQL = "INSERT INTO " + extString
				+ "Category(Name,CategoryId,Creation,LastUpdate) VALUES(?,?";
		return querySQL;
	}

	private String insertCategoryWithIdWithDateQuery(boolean withGetDate) {
		String querySQL = "";

		if (withGetDate) {
			// true closes the list with four placeholders (Name, Id, Creation, LastUpdate). false
			// closes it with three placeholders plus a server-stamped LastUpdate.
			querySQL = insertCategoryWithIdQuery() + ",?,?)";
		} else {
			querySQL = insertCategoryWithIdQuery() + ",?,getDate())";
		}
		return querySQL;
	}

	private String getIsCategory() {
		String querySQL = "";
		// Serves both as an existence check and as the source of the stored LastUpdate that
		// REGENERATEDATABASE compares with the incoming one.
		querySQL = "Select LastUpdate FROM " + extString
				+ "Category WHERE CategoryId=?";
		return querySQL;
	}


	private String deleteCategoryQuery() {
		// Removes the category row itself. categoryDeleteById runs it last, after the value rows
		// and link rows of that category are gone.
		return "DELETE FROM " + extString + "Category WHERE CategoryId=?";
	}

	private String deleteCategoryValueQuery() {
		// Removes every value row of one category in a single statement.
		return "DELETE FROM " + extString + "CategoryValue WHERE CategoryId=?";
	}

	private String deleteCategoryValueByCategoryValueIdQuery() {
		// Removes a single value row by its own key. categoryWrite runs it for each key left in
		// valueMap, right after the CategoryValues rows for that key are deleted.
		return "DELETE FROM  " + extString + "CategoryValue where CategoryValueId=?";
	}

	private String deleteProductCategoryValueQuery() {
		// Clears the CategoryValues rows that refer to one value, the same rows selectQuery counts
		// as NodeType. Both delete paths run it before removing the value row.
		return "DELETE FROM " + extString
				+ "CategoryValues WHERE CategoryValueId=?";
	}

	private String insertCategoryValueQuery() {
		// Has four parameters in the order Name, CategoryId, NodeType, Position. The parent column
		// is omitted, so the value is written as top level.
		String querySQL = "INSERT INTO " + extString + "CategoryValue(Name,CategoryId,NodeType,Position) " + "VALUES(?,?,?,?)";
		return querySQL;
	}

	private String insertCategoryValueQueryWithParentCategory() {
		String querySQL = "";
		// Has five parameters, with ParentCategoryValueId as parameter 3 between CategoryId and
		// NodeType.
		querySQL = "INSERT INTO " + extString + "CategoryValue(Name,CategoryId,ParentCategoryValueId,NodeType,Position) " + "VALUES(?,?,?,?,?)";
		return querySQL;
	}

	private String insertCategoryValueWithIdQuery() {
		String querySQL = "";
		// Has six parameters in column order; the explicit CategoryValueId comes fourth, after the
		// parent.
		querySQL = "INSERT INTO " + extString + "CategoryValue(Name,CategoryId,ParentCategoryValueId,CategoryValueId,NodeType,Position) " + "VALUES(?,?,?,?,?,?)";
		return querySQL;
	}

	private String updateCategoryValueQuery() {
		String querySQL = "";
		// Has five parameters: Name, NodeType, Position, then CategoryId and CategoryValueId in
		// the WHERE clause. The parent column is left untouched.
		querySQL = "UPDATE " + extString	+ "CategoryValue SET  Name=? , NodeType=?,Position=? WHERE CategoryId=? and CategoryvalueId=? ";
		return querySQL;
	}

	private String updateCategoryValueQueryWithParentCategory() {
		String querySQL = "";
		querySQL = "UPDATE " + extString
				+ "CategoryValue SET  Name=?,ParentCategoryValueId=?, NodeType=?,Position=? WHERE CategoryId=? and CategoryvalueId=?";
		return querySQL;
	}

	private String getIsCategoryValue() {
		String querySQL = "";
		// The selected constant is never read. Callers only check whether the read throws.
		querySQL = "Select 1 from " + extString
				+ "CategoryValue WHERE  CategoryValueId=?";
		return querySQL;
	}

	/**
	 * Pozwala na usunięcie całej kategorii
	 *
	 * @param categoryId
	 *            Identyfikator kategorii
	 * @param dbResource
	 *            Listwa połączeń
	 * @param udrIdFactory
	 *            Fabryka identyfikatorów UDR
	 * @param autoRelease
	 *            Jeśli true dbresource będzie zwolnione przy zakończeniu
	 *            metody, w przeciwnym przypadku należy je zwolnić ręcznie.
	 */
	@SuppressWarnings("unchecked")
	public UdrStruct categoryDeleteById(UdrIdentifier categoryId,
			ISqlDbResource dbResource, IUdrIdFactory udrIdFactory,
			boolean autoRelease) throws EDbControllerException,
			EDbNoneTransactionException {
		UdrStruct record;
		try {
			// Startujemy transakcję
			locStartTransaction(dbResource);
			// Odczytujemy kategorię
			record = TSqlDbFactory.readStructWithVertConv(dbResource,readQuery(),
					TSqlDbFactory.createOneIntIdParamList(categoryId, udrIdFactory),	new TCategoryVerticalConverter(udrIdFactory) ,"",false);
			try {
				UdrTable categorys = record.getFieldTableValue("CategoryValues");
				// Issues one link-table delete per value. For example, a category with values 7
				// and 9 gets two deletes on CategoryValues, then one delete covering both value
				// rows, then one delete for the category.
				for (int i = 0; i < categorys.getCount(); i++) {
					UdrStruct categoryRec = (UdrStruct) categorys.getValue(i);
					List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
					// Element 0 of the composite value identifier is the value row key. The
					// converter and the createFromIntTab calls in categoryWrite all put the value
					// key first and the CategoryId second.
					paramList.add(TSqlDbFactory.createParam(1,udrIdFactory.getIntTabFromId(categoryRec	.getFieldIdentifierValue("CategoryValueId"))[0]));
					TSqlDbFactory.write(dbResource, deleteProductCategoryValueQuery(),	paramList, "", false);
				}
			} catch (UdrException e) {
				// Rewrapping the UdrException as ESqlDbException sends it to the outer catch,
				// which rolls the transaction back.
				throw new ESqlDbException(	"Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "	+ e.getMessage(), e);
			}


			// The value rows go before the category row, children before parent, inside the same
			// transaction.
			TSqlDbFactory.write(dbResource, deleteCategoryValueQuery(),
					TSqlDbFactory.createOneIntIdParamList(categoryId, udrIdFactory), "", false);
			TSqlDbFactory.write(dbResource, deleteCategoryQuery(),
					TSqlDbFactory.createOneIntIdParamList(categoryId, udrIdFactory), "", false);
			// The commit comes only after all three delete steps have run without an exception.
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			// Rolls back everything deleted so far, then rethrows with the cause attached; finally
			// still releases the resource when autoRelease is set.
			locRollbackTransaction(dbResource);
			throw new EDbControllerException(
					"Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "
							+ e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDbControllerException(
					"Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "
							+ e.getMessage(), e);
		} finally {
			if (autoRelease) {
				dbResource.release();
			}
		}

		// The result is built from the argument, not from stored data: it carries the given
		// CategoryId and IsDeleted true whenever no exception escaped.
		TBasicUdrStruct returnStruct = new TBasicUdrStruct();
		returnStruct.addIdentifierValue("CategoryId", categoryId);
		returnStruct.addBooleanValue("IsDeleted", new Boolean(true));

		return returnStruct;
	}
	/**
	 * Pozwala na odczytanie kategorii
	 *
	 * @param categoryId
	 *            Identyfikator kategorii
	 * @param dbResource
	 *            Listwa połączeń
	 * @param udrIdFactory
	 *            Fabryka identyfikatorów UDR
	 * @param autoRelease
	 *            Jeśli true dbresource będzie zwolnione przy zakończeniu
	 *            metody, w przeciwnym przypadku należy je zwolnić ręcznie.
	 */
	public UdrStruct categoryReadById(UdrIdentifier categoryId,
			ISqlDbResource dbResource, IUdrIdFactory udrIdFactory,
			boolean autoRelease) throws EDbControllerException {
		UdrStruct record;
		try {
			// No transaction is opened here. autoRelease is passed to the read and also checked in
			// finally. Any ESqlDbException becomes an EDbControllerException.
			record = TSqlDbFactory.readStructWithVertConv(dbResource,
					readQuery(), TSqlDbFactory.createOneIntIdParamList(
							categoryId, udrIdFactory),
					new TCategoryVerticalConverter(udrIdFactory),
					"blad ProductReadById", autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (autoRelease)
				dbResource.release();
		}
		return record;
	}

	/**
	 * Package-level lookup used by the data-exchange methods. dataExchangeCategoryDeleteById
	 * treats its EDbControllerException as a missing category, while dataExchangeCategoryValueAdd
	 * lets it roll back the value write.
	 */
	UdrStruct categoryReadByExtId(String ExternalId,	ISqlDbResource dbResource, IUdrIdFactory udrIdFactory,	boolean autoRelease) throws EDbControllerException {
		UdrStruct record;
		List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		paramList.add(TSqlDbFactory.createParam(1, ExternalId));
		try {
			record = TSqlDbFactory.readStructWithVertConv(dbResource,readCategoryByExtIdQuery(), paramList,new TCategoryVerticalConverter(udrIdFactory),
							"blad categoryReadByExtId",	autoRelease);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (autoRelease)
				dbResource.release();
		}
		return record;

	}



	/**
	 * Pozwala na odczytanie wszystkich kategorii; dbResource jest zawsze
	 * zwalniane przy zakończeniu metody.
	 *
	 * @param udrIdFactory
	 *            Fabryka identyfikatorów UDR
	 * @param dbResource
	 *            Listwa połączeń
	 */
	public UdrClosableIterator categoryReadListForBuffer(IUdrIdFactory udrIdFactory,
			ISqlDbResource dbResource) throws EDbControllerException {
		UdrClosableIterator technologies;
		List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		try {
            // The query has no placeholders, so the parameter list stays empty. The converter
            // groups the rows into one struct per category, and finally releases the resource
            // however the read ends.
            technologies = TSqlDbFactory.readIteratorWithVertConv(dbResource,readAllforverticalQuery() ,paramList,new TCategoryVerticalConverter(udrIdFactory),true);

		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
				dbResource.release();
		}
		return technologies;
	}



	/**
	 * Pozwala na utworzenie nowej kategorii albo uaktualnienie istniejącej
	 * jeśli jej wartość UDR ma ustawiony identyfikator
	 *
	 * @param category
	 *            Wartość UDR kategorii
	 * @param dbResource
	 *            Listwa połączeń
	 * @param identityInsert
	 *            Jeśli true wstawiamy rekord z podanym identyfikatorem
	 * @param udrIdFactory
	 *            Fabryka identyfikatorów UDR
	 * @param autoRelease
	 *            Jeśli true dbresource będzie zwolnione przy zakończeniu
	 *            metody, w przeciwnym przypadku należy je zwolnić ręcznie.
	 */
	public UdrStruct categoryWrite(UdrStruct category, ISqlDbResource dbResource,	String instance, TDbLib.WriteMode mode, boolean identityInsert, IUdrIdFactory udrIdFactory, boolean autoRelease)
			throws EDbControllerException, EDbNoneTransactionException {
		// Holds statement text only for the SYNCHRONIZATION insert; the other branches pass their
		// query strings directly.
		String querySQL = "";
		try {
			// Every statement below runs inside this one transaction until the commit near the
			// end, including the categoryReadById calls made with autoRelease false.
			locStartTransaction(dbResource);
			List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
			UdrIdentifier categoryId;
			try {
				// Jeśli kategoria nie posiada identyfikatora musimy
				// wykonać insert w tabeli głównej zwracając wykonywany
				// identyfikator w strukturze techCombineUdrStruct
				categoryId = category.getFieldIdentifierValue("CategoryId");
				if (categoryId.isNull()) {
					// Wykonujemy insert
					int repositoryId = -1;
					// repositoryId starts at -1. If mode is none of the four values tested below,
					// no insert runs and -1 is what gets merged in as CategoryId.
					paramList.add(TSqlDbFactory.createParam(1, category.getFieldStringValue("Name")));
					// The synchronization modes keep the incoming Creation as parameter 2 and let
					// the server stamp LastUpdate. NORMAL lets the server stamp both dates.
					if(mode == TDbLib.WriteMode.SYNCHRONIZATION || mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || mode == TDbLib.WriteMode.REGENERATEDATABASE)
					{
					paramList.add(TSqlDbFactory.createParam(2, category	.getFieldDateValue("Creation")));
					// The int returned by write is taken as the new CategoryId.
					repositoryId = TSqlDbFactory.write(dbResource, insertCategoryDateQuery(),paramList, instance, false);
					}
					if(mode == TDbLib.WriteMode.NORMAL)
					repositoryId = TSqlDbFactory.write(dbResource, insertCategoryNowDateQuery(),paramList, instance, false);

					TBasicUdrStruct techCombineUdrStruct = new TBasicUdrStruct();
					techCombineUdrStruct.addIdentifierValue("CategoryId",udrIdFactory.createFromInt(repositoryId));
					// The merged struct replaces category. Every later step in this method reads
					// CategoryId from it, so value rows are written under the new key.
					category = UdrFactory.combineUdrStruct(category,techCombineUdrStruct);
				} else {
					// wykonujemy update lub insert
					int repositoryId;
					paramList.add(TSqlDbFactory.createParam(1, category	.getFieldStringValue("Name")));
					// SYNCHRONIZATION inserts with the given id without checking whether the row
					// exists. Parameters 1 Name, 2 CategoryId, 3 Creation match
					// VALUES(?,?,?,getDate()) from insertCategoryWithIdWithDateQuery(false).
					if (mode == TDbLib.WriteMode.SYNCHRONIZATION) {
						paramList.add(TSqlDbFactory.createParam(2,	udrIdFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
						paramList.add(TSqlDbFactory.createParam(3, category.getFieldDateValue("Creation")));
						if (identityInsert) {
							// With identityInsert true, SET IDENTITY_INSERT travels in the same
							// statement text as the insert, so the explicit CategoryId is written
							// in a single write call.
							querySQL = " SET IDENTITY_INSERT " + extString
									+ "Category ON; "
									+ insertCategoryWithIdWithDateQuery(false);
						} else
							querySQL = insertCategoryWithIdWithDateQuery(false);
						repositoryId = TSqlDbFactory.write(dbResource, querySQL, paramList, instance, false);

						TBasicUdrStruct techCombineUdrStruct = new TBasicUdrStruct();
						techCombineUdrStruct.addIdentifierValue("CategoryId", udrIdFactory.createFromInt(repositoryId));
						category = UdrFactory.combineUdrStruct(category,techCombineUdrStruct);


					}
					// These two modes first look up the stored row. If the lookup throws, the row
					// is treated as missing and inserted with its id; otherwise it is updated.
					if (mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK	|| mode == TDbLib.WriteMode.REGENERATEDATABASE) {
						boolean isRepositoryInDatabase = true;
						try {
							// TLastUpdateConverter maps the single LastUpdate column returned by
							// getIsCategory into the struct compared below.
							UdrStruct existsRepository = TSqlDbFactory.readStructWithRowConv(dbResource,getIsCategory(),
									TSqlDbFactory.createOneIntIdParamList(category.getFieldIdentifierValue("CategoryId"), udrIdFactory),
									new TLastUpdateConverter(), "", false);
									// In REGENERATEDATABASE, a stored row whose LastUpdate is
									// later than the incoming one wins. The transaction is
									// committed with nothing written, and the method returns
									// before any value handling. A stored LastUpdate that is equal
									// or earlier falls through to the update.
									if ((mode == TDbLib.WriteMode.REGENERATEDATABASE)&& existsRepository.getFieldDateValue("LastUpdate").after(category.getFieldDateValue("LastUpdate")))
									{
										locCommitTransaction(dbResource);
										// The returned reference is fixed at this point. finally
										// still runs its re-read, but reassigning category there
										// does not change what this return hands back.
										return category;
									}

						} catch (ESqlDbException e) {
							// Any ESqlDbException from the lookup, not only a missing row, sends
							// the code down the insert path.
							isRepositoryInDatabase = false;
						}

						boolean withGetDate = false;
						// withGetDate is true only for REGENERATEDATABASE. It selects the query
						// variants that take LastUpdate from the incoming struct;
						// SYNCHRONIZATION_WITH_CHECK leaves LastUpdate to the server.
						if (mode == TDbLib.WriteMode.REGENERATEDATABASE)
							withGetDate = true;
						if (!isRepositoryInDatabase) {
							// insert with Category id, bez uaktualnienia
							paramList.add(TSqlDbFactory.createParam(2,udrIdFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
							if(withGetDate){
								paramList.add(TSqlDbFactory.createParam(3, category	.getFieldDateValue("Creation")));
								paramList.add(TSqlDbFactory.createParam(4, category	.getFieldDateValue("LastUpdate")));
								}
							else
								paramList.add(TSqlDbFactory.createParam(3, category	.getFieldDateValue("Creation")));

							String instruction = "";
							if (identityInsert) {
								instruction = " SET IDENTITY_INSERT "
										+ extString + "Category ON; ";
							}
							repositoryId = TSqlDbFactory.write(dbResource,
									instruction
											+ insertCategoryWithIdWithDateQuery(withGetDate),
									paramList, instance, false);
							TBasicUdrStruct techCombineUdrStruct = new TBasicUdrStruct();
							techCombineUdrStruct.addIdentifierValue(
									"CategoryId", udrIdFactory
											.createFromInt(repositoryId));
							category = UdrFactory.combineUdrStruct(category,
									techCombineUdrStruct);

						} else {
							// update bez tworzenia nowej kategorii
							paramList.add(TSqlDbFactory.createParam(2,category.getFieldDateValue("Creation")));
							if(withGetDate) {
								paramList.add(TSqlDbFactory.createParam(3, category.getFieldDateValue("LastUpdate")));
								paramList.add(TSqlDbFactory.createParam(4,udrIdFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
							}
							else
								paramList.add(TSqlDbFactory.createParam(3,udrIdFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));

							if (identityInsert) {
								TSqlDbFactory
										.write(dbResource, " SET IDENTITY_INSERT "
														+ extString + "Category ON; "
														+ updateCategoryWithDateQuery(withGetDate),paramList, "", false);
							} else {
								TSqlDbFactory.write(dbResource,
										updateCategoryWithDateQuery(withGetDate),paramList, instance, false);
							}
						}

					}
					// NORMAL with an existing id updates only Name, binding 1 Name and 2
					// CategoryId. The server stamps LastUpdate and Creation stays as stored.
					if ( mode == TDbLib.WriteMode.NORMAL){
						paramList.add(TSqlDbFactory.createParam( 2, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));

						TSqlDbFactory.write(dbResource, updateCategoryNowDateQuery(),paramList ,"", false);
					}
				}
			} catch (UdrException e) {
				// A missing or mistyped field, raised as UdrException, is rewrapped so that the
				// outer catch rolls the whole transaction back.
				throw new ESqlDbException(	"Błąd w funkcji categoryWrite", e);
			}


			// Only NORMAL mode treats the incoming values as a tree and makes the stored values
			// match it. Stored keys are collected, each form node is inserted or updated with its
			// children handled recursively, and stored keys not seen in the form are deleted.
			if(mode==TDbLib.WriteMode.NORMAL){
// najpierw zbieramy identyfikatory wartości zapisanych w bazie
				Map<Integer, Integer> valueMap = new HashMap();
				// valueMap holds the keys of the stored values, and each matched form node removes
				// its key. For example, stored keys 4, 5, 6 and a form holding 4, 6 and one new
				// node leave 5 in the map: value 5 is deleted and the new node is inserted.
				try {
					// Re-reading with autoRelease false inside the open transaction sees the
					// category row just written, so a new category yields an empty map.
					UdrStruct categoryValue = this.categoryReadById(category.getFieldIdentifierValue("CategoryId"), dbResource, udrIdFactory, false);
					UdrTable categoryValuesFromDbTab  = categoryValue.getFieldTableValue("CategoryValues");

					for (int i=0; i<categoryValuesFromDbTab.getCount(); i++){
						UdrStruct rec=(UdrStruct) categoryValuesFromDbTab.getValue(i);
						int ATCategoryvalueId = udrIdFactory.getIntTabFromId( rec.getFieldIdentifierValue("CategoryValueId") )[0];
						valueMap.put(ATCategoryvalueId, ATCategoryvalueId		);
					}
				} catch (UdrException e) {
					throw new ESqlDbException(	"Błąd w funkcji  pobieranie  watosci categoryWrite sortowanie", e);
				}

				UdrTable categoryValuesFromForm;
				try {
					// Without a CategoryValues field the whole block is skipped: no value is
					// inserted, updated or deleted, and the stored values stay as they are.
					if (category.hasField("CategoryValues"))
					{
						categoryValuesFromForm = category.getFieldTableValue("CategoryValues");
					 // uaktualnianie
						for (int i=0; i<categoryValuesFromForm.getCount(); i++){
							UdrStruct rec=(UdrStruct) categoryValuesFromForm.getValue(i);
							// Each form row carries the value itself under node and its children
							// under ChildTab.
							UdrStruct node =rec.getFieldStructValue("node") ;
							paramList = new ArrayList<ISqlDbStatementParam>();
							// A node counts as new only when it lacks the CategoryValueId field
							// altogether; a present but null identifier takes the update path. On
							// update, the node's key is removed from valueMap so the cleanup loop
							// keeps it.
							UdrIdentifier categoryValueId=null;

							// UPDATE lub insert
							if (!(node.hasField("CategoryValueId")))
							{
								// tworzenie
								paramList.add(TSqlDbFactory.createParam( 1, node.getFieldStringValue("Name")));
								paramList.add(TSqlDbFactory.createParam( 2, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
								paramList.add(TSqlDbFactory.createParam( 3, node.getFieldIntegerValue("NodeType")));
								paramList.add(TSqlDbFactory.createParam( 4, node.getFieldIntegerValue("Position")));

								// The key returned by the insert is paired with the CategoryId
								// into the two-int identifier the converter builds. That
								// identifier becomes the parentId read at element 0 by
								// storeCategoryValueTable.
								int newCategoryValueId= TSqlDbFactory.write(dbResource, insertCategoryValueQuery(),paramList, instance, false);
								//zapisywanie id nowej dziecka dla ichnich dzieci
								categoryValueId =udrIdFactory.createFromIntTab(new int[]{newCategoryValueId,udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId"))});
							} else // else update
							{  // UPDATE

								// zapisywanie id jako rodzica dla ichnich dzieci
								categoryValueId= node.getFieldIdentifierValue("CategoryValueId");
								// usuwanie z  mapy do kasowania
								valueMap.remove( udrIdFactory.getIntTabFromId(node.getFieldIdentifierValue("CategoryValueId"))[0] );

// update
								paramList.add(TSqlDbFactory.createParam( 1, node.getFieldStringValue("Name")));
								// Top-level nodes are written with a NULL parent, which also
								// detaches a node that used to sit lower in the tree.
								paramList.add(TSqlDbFactory.createNullParam( 2, ISqlDbStatementBaseParam.ParamType.INTEGER));
								paramList.add(TSqlDbFactory.createParam( 3, node.getFieldIntegerValue("NodeType")));
								paramList.add(TSqlDbFactory.createParam( 4, node.getFieldIntegerValue("Position")));
								paramList.add(TSqlDbFactory.createParam( 5, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
								paramList.add(TSqlDbFactory.createParam( 6, udrIdFactory.getIntTabFromId( node.getFieldIdentifierValue("CategoryValueId") )[0] ));
								// After this write the node's children are stored recursively with
								// it as their parent. They receive the same valueMap, so matched
								// child keys are removed from it as well.
								TSqlDbFactory.write(dbResource, updateCategoryValueQueryWithParentCategory(),paramList, "", false);

							}

					// praca na dzieciach update
							storeCategoryValueTable(categoryValueId, rec.getFieldTableValue("ChildTab"), category, dbResource, instance, mode, identityInsert, udrIdFactory, false , valueMap);

						}
						TBaseUdrTable valueTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
						this.treeValueTableAsTable(valueTable, categoryValuesFromForm);
						TBasicUdrStruct techCombineUdrStruct = new TBasicUdrStruct();
						techCombineUdrStruct.addTableValue("CategoryValues", (UdrTable) valueTable);

// teraz kasowanie
					Iterator<Integer> iter = valueMap.keySet().iterator();
						// Whatever is left in valueMap was not in the form. For each such key, the
						// CategoryValues rows are deleted before the value row, and each write
						// gets its own parameter list.
						while (iter.hasNext())
						{
							paramList = new ArrayList<ISqlDbStatementParam>();
							List<ISqlDbStatementParam> paramList2 = new ArrayList<ISqlDbStatementParam>();
							int key =  iter.next();
							paramList.add(TSqlDbFactory.createParam( 1, key ));
							paramList2.add(TSqlDbFactory.createParam( 1, key ));
							TSqlDbFactory.write(dbResource, this.deleteProductCategoryValueQuery(), paramList, "", false);
							TSqlDbFactory.write(dbResource, this.deleteCategoryValueByCategoryValueIdQuery(), paramList2,"",false);
						}
					}

				} catch (UdrException e) {
					throw new ESqlDbException(	"Błąd w funkcji categoryWrite", e);
			}
		}
			// SYNCHRONIZATION writes a flat list. CategoryValueId comes from each row's node
			// struct, while Name, NodeType and Position are read from the row itself, and no
			// parent is ever taken from the input.
			if (mode == TDbLib.WriteMode.SYNCHRONIZATION
					&& category.hasField("CategoryValues")) {
				try {
					UdrTable techTabCategoryValues = category.getFieldTableValue("CategoryValues");
					for (int i = 0; i < techTabCategoryValues.getCount(); i++) {
					UdrStruct rec = (UdrStruct) techTabCategoryValues.getValue(i);
					UdrStruct node =rec.getFieldStructValue("node");
					paramList = new ArrayList<ISqlDbStatementParam>();
					UdrIdentifier categoryValueId = node.getFieldIdentifierValue("CategoryValueId");

					// A null identifier inserts a new top-level value, with parameter 3 bound as
					// NULL for the parent. Otherwise the row is updated by its key without an
					// existence check.
					if (categoryValueId.isNull()) {
							paramList.add(TSqlDbFactory.createParam( 1, rec.getFieldStringValue("Name")));
							paramList.add(TSqlDbFactory.createParam( 2, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
							paramList.add(TSqlDbFactory.createNullParam( 3, ISqlDbStatementBaseParam.ParamType.INTEGER));
							paramList.add(TSqlDbFactory.createParam( 4, rec.getFieldIntegerValue("NodeType")));
							paramList.add(TSqlDbFactory.createParam( 5, rec.getFieldIntegerValue("Position")));
							int categoryValueRepositoryId = TSqlDbFactory.write(dbResource, insertCategoryValueQueryWithParentCategory(),paramList, instance, false);
							categoryValueId = udrIdFactory.createFromInt(categoryValueRepositoryId);
					} else // else update
					{
							paramList.add(TSqlDbFactory.createParam( 1, rec.getFieldStringValue("Name")));
							paramList.add(TSqlDbFactory.createParam( 2, rec.getFieldIntegerValue("NodeType")));
							paramList.add(TSqlDbFactory.createParam( 3, rec.getFieldIntegerValue("Position")));
							paramList.add(TSqlDbFactory.createParam( 4, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
							// Element 0 of the composite identifier selects the value row, and the
							// WHERE clause also requires the row to belong to this category.
							paramList.add(TSqlDbFactory.createParam( 5, udrIdFactory.getIntTabFromId(categoryValueId)[0] ));
							TSqlDbFactory.write(dbResource, updateCategoryValueQuery(),paramList, "", false);
					}

				} // for()

				} catch (UdrException e) {
					throw new ESqlDbException(" WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", e);
				}
			} // if
			// SYNCHRONIZATION_WITH_CHECK also writes a flat list, but checks each identified value
			// first. It updates the value when present and inserts it with its own key when
			// absent.
			if (mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) {
				if (category.hasField("CategoryValues")) {
					try {
					UdrTable techTabCategoryValues = category.getFieldTableValue("CategoryValues");
					for (int i = 0; i < techTabCategoryValues.getCount(); i++) {
					UdrStruct rec = (UdrStruct) techTabCategoryValues.getValue(i);
					paramList = new ArrayList<ISqlDbStatementParam>();
					// This four-parameter list fits insertCategoryValueQuery and is used only for
					// values without an identifier; rows that have one rebuild the list below.
					paramList.add(TSqlDbFactory.createParam( 1, rec.getFieldStringValue("Name")));
					paramList.add(TSqlDbFactory.createParam( 2, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
					paramList.add(TSqlDbFactory.createParam( 3, rec.getFieldIntegerValue("NodeType")));
					paramList.add(TSqlDbFactory.createParam( 4, rec.getFieldIntegerValue("Position")));
					if (!rec.getFieldIdentifierValue("CategoryValueId").isNull()) {
							paramList = new ArrayList<ISqlDbStatementParam>();
							paramList.add(TSqlDbFactory.createParam( 1, rec.getFieldStringValue("Name")));
							boolean isCategoryValuInt = true;
							try {
									List<ISqlDbStatementParam> paramListInt = new ArrayList<ISqlDbStatementParam>();
									paramListInt.add(TSqlDbFactory.createParam(1,udrIdFactory.getIntTabFromId(rec.getFieldIdentifierValue("CategoryValueId"))[0]));
									// Only whether this read throws matters. The struct is never
									// used, and an ESqlDbException marks the value as absent.
									UdrStruct echVat = TSqlDbFactory.readStructWithRowConv(
												dbResource,	getIsCategoryValue(), paramListInt,
												TSqlDbFactory.createEmptyUdrRowConverter(),
												"", false);
							} catch (ESqlDbException e) {
									isCategoryValuInt = false;
								}

							if (isCategoryValuInt) {
									paramList.add(TSqlDbFactory.createParam( 2, rec.getFieldIntegerValue("NodeType")));
									paramList.add(TSqlDbFactory.createParam( 3, rec.getFieldIntegerValue("Position")));
									paramList.add(TSqlDbFactory.createParam( 4, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
									paramList.add(TSqlDbFactory.createParam( 5, udrIdFactory.getIntTabFromId( rec.getFieldIdentifierValue("CategoryValueId") )[0]));
									TSqlDbFactory.write(dbResource, updateCategoryValueQuery(),paramList, instance, false);
							} else {
									// The order follows insertCategoryValueWithIdQuery: Name,
									// CategoryId, NULL parent, CategoryValueId, NodeType,
									// Position.
									paramList.add(TSqlDbFactory.createParam( 2, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
									paramList.add(TSqlDbFactory.createNullParam( 3, ISqlDbStatementBaseParam.ParamType.INTEGER));
									paramList.add(TSqlDbFactory.createParam( 4, udrIdFactory.getIntTabFromId( rec.getFieldIdentifierValue("CategoryValueId") )[0]));
									paramList.add(TSqlDbFactory.createParam( 5, rec.getFieldIntegerValue("NodeType")));
									paramList.add(TSqlDbFactory.createParam( 6, rec.getFieldIntegerValue("Position")));
									TSqlDbFactory.write(dbResource, insertCategoryValueWithIdQuery(),	paramList, instance, false);
							}
					} else {
							// A value without an identifier is inserted as a new top-level row
							// whose key the database assigns.
							TSqlDbFactory.write(dbResource, insertCategoryValueQuery(), paramList, instance,false);
					}
				} // for()

					} catch (UdrException e) {
					throw new ESqlDbException(" WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", e);
					}
				} // if category has field CategoryValues
				try {
				// The re-read replaces the incoming struct with the stored state, including keys
				// assigned by the inserts above.
				category = categoryReadById(category	.getFieldIdentifierValue("CategoryId"), dbResource,udrIdFactory, false);
				} catch (UdrException e) {
				throw new ESqlDbException(" Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", e);
				}
			}//

			// This is the single commit for every branch that did not return early;
			// locCommitTransaction only prints a commit failure.
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDbControllerException("Błąd w funkcji categoryWrite", e);
		} catch (ESqlDbException e) {
			// The stack trace is printed before rewrapping, and the cause stays attached to the
			// EDbControllerException.
			locRollbackTransaction(dbResource);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji categoryWrite", e);
		} finally {
			try {
				// Runs on every exit, including the early return and after a rollback. It re-reads
				// the category by whatever CategoryId category holds at that moment; a
				// UdrException from reading the field is ignored.
				category = categoryReadById(category.getFieldIdentifierValue("CategoryId"),	dbResource, udrIdFactory, false);
			} catch (UdrException e) {
			}
			if (autoRelease) {
				dbResource.release();
			}
		}

		// On normal completion this is the struct re-read in finally, so callers receive the
		// stored state rather than their input.
		return category;

	}

// Spłaszcza drzewo wartości do jednej tabeli
	protected void treeValueTableAsTable(TBaseUdrTable chainTable,UdrTable valueTree) throws UdrException {

		// Each row's node is appended before the code recurses into its ChildTab, so nodes come
		// out depth first with parents before children. For example, A with children B and C, and
		// D under B, gives A, B, D, C.
		for (int i=0; i<valueTree.getCount(); i++){
			UdrStruct rec=(UdrStruct) valueTree.getValue(i);
			// Reads the field named Node from each row.
			UdrStruct node = rec.getFieldStructValue("Node");
			chainTable.addElement( node );
			UdrTable categoryValuesTab = rec.getFieldTableValue("ChildTab");
			// Recursion stops at rows whose ChildTab has no elements, so the call depth equals the
			// tree depth.
			treeValueTableAsTable( chainTable,  categoryValuesTab);
		}
	}

	/**
	 * Recursive counterpart of the NORMAL-mode loop in categoryWrite, for nodes below the top
	 * level. Each node is inserted or updated with parentId as its parent and its key is removed
	 * from valueMap; then its own children are stored with it as their parent.
	 */
	protected void storeCategoryValueTable(UdrIdentifier parentId,	UdrTable categoryValues, UdrStruct category, ISqlDbResource dbResource, String instance, TDbLib.WriteMode mode, boolean identityInsert, IUdrIdFactory udrIdFactory, boolean autoRelease, Map<Integer,Integer> valueMap)
			throws UdrException, ESqlDbException {
		try {

					for (int i=0; i<categoryValues.getCount(); i++){
						UdrStruct rec=(UdrStruct) categoryValues.getValue(i);
						UdrStruct node =rec.getFieldStructValue("node") ;
						List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
						UdrIdentifier categoryValueId=null;

						// New nodes are those without a CategoryValueId field; write returns the
						// key the database assigns.
						if (!(node.hasField("CategoryValueId")))
							{ // insert
							paramList.add(TSqlDbFactory.createParam( 1, node.getFieldStringValue("Name")));
							paramList.add(TSqlDbFactory.createParam( 2, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
							// parentId's element 0 is the parent row key. For a parent inserted
							// moments earlier, it is the newCategoryValueId that createFromIntTab
							// placed first.
							paramList.add(TSqlDbFactory.createParam( 3, udrIdFactory.getIntTabFromId( parentId )[0]));
							paramList.add(TSqlDbFactory.createParam( 4, node.getFieldIntegerValue("NodeType")));
							paramList.add(TSqlDbFactory.createParam( 5, node.getFieldIntegerValue("Position")));

							int newCategoryValueId= TSqlDbFactory.write(dbResource, insertCategoryValueQueryWithParentCategory(),paramList, instance, false);
							categoryValueId = udrIdFactory.createFromIntTab(new int[]{newCategoryValueId,udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId"))});
							} // insert
						else
							{
							categoryValueId= node.getFieldIdentifierValue("CategoryValueId");
							// Marks this stored value as kept, so the cleanup loop in
							// categoryWrite does not delete it.
							valueMap.remove( udrIdFactory.getIntTabFromId(node.getFieldIdentifierValue("CategoryValueId"))[0] );

// update

							paramList.add(TSqlDbFactory.createParam( 1, node.getFieldStringValue("Name")));
							// Unlike the top-level update, the parent is set to parentId, so
							// moving a node under another parent in the form moves it in the
							// table.
							paramList.add(TSqlDbFactory.createParam( 2, udrIdFactory.getIntTabFromId( parentId )[0]));
							paramList.add(TSqlDbFactory.createParam( 3, node.getFieldIntegerValue("NodeType")));
							paramList.add(TSqlDbFactory.createParam( 4, node.getFieldIntegerValue("Position")));
							paramList.add(TSqlDbFactory.createParam( 5, udrIdFactory.getIntFromId( category.getFieldIdentifierValue("CategoryId") ) ));
							paramList.add(TSqlDbFactory.createParam( 6, udrIdFactory.getIntTabFromId( node.getFieldIdentifierValue("CategoryValueId") )[0] ));
							TSqlDbFactory.write(dbResource, updateCategoryValueQueryWithParentCategory(),paramList, "", false);
							} // update
						// All levels share the same valueMap object, so removals made here are
						// seen by the cleanup loop in categoryWrite.
						storeCategoryValueTable(categoryValueId,rec.getFieldTableValue("ChildTab"), category, dbResource, instance, mode, identityInsert, udrIdFactory, autoRelease, valueMap );

						} // for
			} finally {
				// categoryWrite passes false, so the resource stays held for the rest of its
				// transaction.
				if (autoRelease==true)
				{
					dbResource.release();
				}
			}


	}



	public UdrClosableIterator categoryReadListForBufferSinceLastUpdate(ISqlDbResource dbResource, boolean autoRelease, IDateTime lastUpdateDateTime, IUdrIdFactory udrIdFactory) throws EDbControllerException
	{
		// One IDateTime parameter fills the LastUpdate>=? filter built by
		// getSelectForReadingCategorySinceLastUpdate.
		List<ISqlDbStatementParam> whereParamStatementList = this.getSelectSinceLastUpdateParam(lastUpdateDateTime);
		try {
      // Rows at or after the given time come back grouped per category, and finally releases the
      // resource however the read ends.
      return TSqlDbFactory.readIteratorWithVertConv(dbResource, this.getSelectForReadingCategorySinceLastUpdate(),
												 whereParamStatementList, new TCategoryVerticalConverter(udrIdFactory), true);

		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {

				dbResource.release();
		}

	} // categoryReadListForBufferSinceLastUpdate


	private String getSelectForReadingCategorySinceLastUpdate()
	{
		String resultQuery = this.readAllforverticalLastUpdateQuery();
		// >= makes the bound inclusive, so a category stamped exactly at lastUpdateDateTime is
		// returned again by a later call with the same bound.
		resultQuery += " WHERE "+extString+"Category.LASTUPDATE>=? ";
		// LastUpdate is a category column and so is equal on all joined rows of one category.
		// Ordering by it and then by CategoryId keeps those rows adjacent, which the converter's
		// isNewRow grouping needs.
		resultQuery += " ORDER BY "+extString+"Category.LASTUPDATE, "+extString+"Category.CategoryId ";
		return resultQuery;
	} // getSelectForReadingCategorySinceLastUpdate


	private ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime lastUpdateDateTime)
	{
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		// The single placeholder is bound at position 1.
		paramList.add(TSqlDbFactory.createParam(1, lastUpdateDateTime));
		return paramList;
	} // getSelectSinceLastUpdateParam


	private String getCountSelectSindLastUpdate()
	{
		// Counts category rows only, without the join, so values do not inflate the result. The
		// Ile column is renamed to Count by the converter in categoryCountSinceLastUpdate.
		String resultQuery = "Select Count(*) as Ile From " + extString + "Category Where LastUpdate>=?";
		return resultQuery;
	} // getCountSelectSindLastUpdate


	int categoryCountSinceLastUpdate( ISqlDbResource dbResource, IDateTime lastUpdateDateTime ) throws EDbControllerException
	{
		String selectQuery = this.getCountSelectSindLastUpdate();
		List<ISqlDbStatementParam> paramList = TSqlDbFactory.createOneDateTimeParamList(lastUpdateDateTime);
		UdrRowConverter converter = TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile");
		// The controller description is read before the query, so both error messages can name the
		// controller even though finally releases the resource.
		String controllerDescription = dbResource.getDbControllerDescription();
		UdrStruct resultRow = null;
		try
		{
			// The count comes back as a one-field struct. Both failure types become an
			// EDbControllerException carrying the controller description, without the original
			// cause attached.
			resultRow = TSqlDbFactory.readStructWithRowConv( dbResource, selectQuery, paramList, converter, "", true );
			return resultRow.getFieldIntegerValue("Count");

		} catch (UdrException e) {
			throw new EDbControllerException("[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]"
										   +controllerDescription
										   +"Wystąpił błąd przy odczycie ilości kategorii w bazie");
		} catch (ESqlDbException e) {
			throw new EDbControllerException("[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]"
										   +controllerDescription
										   +"Wystąpił błąd przy odczycie ilości kategorii w bazie");
		} finally {
				dbResource.release();

		}

	} // categoryCountSinceLastUpdate



// ************ DATA EXCHANGE


	private String updateCategoryExtQuery() {
		String querySQL = "";
		// Keyed by ExternalId rather than CategoryId, with parameters 1 Name and 2 ExternalId; the
		// server stamps LastUpdate.
		querySQL ="UPDATE " + extString + "Category SET  Name=?,LastUpdate=getdate() WHERE ExternalId=?";
		return querySQL;
	}

	private String insertCategoryWithExtIdQuery() {
		String querySQL = "";
		// Binds Name and ExternalId; the server stamps Creation and LastUpdate, and CategoryId is
		// left to the table.
		querySQL = "INSERT INTO " + extString + "Category(Name,ExternalId,Creation,LastUpdate) " + "VALUES(?,?,getdate(),getdate())";
		return querySQL;
	}

	private String insertCategoryValueWithExtIdQuery() {
		String querySQL = "";
		// The column order CategoryId, Name, ExternalId is also the parameter order built in
		// dataExchangeCategoryValueAdd, which binds the same list to the update below.
		querySQL = "INSERT INTO " + extString + "CategoryValue(CategoryId,Name,ExternalId) " + "VALUES(?,?,?)";
		return querySQL;
	}

	private String updateCategoryValueWithExtIdQuery() {
		String querySQL = "";
		// Takes the same three parameters in the same order as the insert, so one list serves
		// both. The update also moves the value to the given category.
		querySQL = "UPDATE  " + extString + "CategoryValue SET CategoryId=?,Name=? where ExternalId=?";
		return querySQL;
	}

	private String getIsExtCategory() {
		String querySQL = "";
		// The selected 1 is never read; dataExchangeCategoryWrite takes an ESqlDbException from
		// this read to mean the category is absent.
		querySQL = "Select 1 FROM " + extString	+ "Category WHERE ExternalId=?";
		return querySQL;
	}

	private String getIsCategoryValueExt() {
		String querySQL = "";
		// Works the same way for values: dataExchangeCategoryValueAdd takes an ESqlDbException as
		// the value being absent.
		querySQL = "Select 1 FROM " + extString	+ "CategoryValue WHERE ExternalId=?";
		return querySQL;
	}

	private String selectExternalCategoryValue() {
		String querySQL = "";
		// Returns the two columns TAPICategoryValueConverter expects, at its positions 0 and 1.
		querySQL = "Select CategoryValueId,ExternalId FROM " + extString + "CategoryValue WHERE ExternalId=?";
		return querySQL;
	}

	private String deleteExtCategoryValueAllQuery() {
		String querySQL = "";
		// Marks every value row inactive. No row is removed, and no WHERE clause limits the
		// update.
		querySQL ="UPDATE " + extString	+ "CategoryValue SET IsActive=0 ";
		return querySQL;
	}

	private String deleteExtCategoryAllQuery() {
		String querySQL = "";
		// Marks every category row inactive in the same way, without removing anything.
		querySQL = "UPDATE " + extString	+ "Category  SET IsActive=0  ";
			return querySQL;
	}

	private String deleteCategoryValueByCategoryValueExtIdQuery() {
		// Unlike the IsActive updates above, this removes the value row itself, matched on its
		// external id.
		return "DELETE FROM  " + extString+ "CategoryValue where ExternalId=? ";
	}

	UdrStruct dataExchangeCategoryReadExternalCategoryValue(String ExternalId,	ISqlDbResource dbResource, boolean autoRelease)throws EDbControllerException {
			UdrStruct record;
			List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
			paramList.add(TSqlDbFactory.createParam(1, ExternalId));
			try {
				// Uses a row converter rather than the vertical one, so the result is one flat
				// struct holding CategoryValueId and ExternalId.
				record = TSqlDbFactory.readStructWithRowConv(dbResource,selectExternalCategoryValue(), paramList,new TAPICategoryValueConverter(),	"blad categoryReadByExtId",	autoRelease);
			} catch (ESqlDbException e) {
				throw new EDbControllerException(e.getMessage(), e);
			} finally {
				if (autoRelease)
					dbResource.release();
			}
			return record;
	}

	void dataExchangeCategoryWrite(UdrStruct category, ISqlDbResource dbResource,
			String instance, IUdrIdFactory udrIdFactory, boolean autoRelease) throws EDataExchangeException {
			try {
				// Upserts one category by its CategoryExtId, then its values, inside a transaction
				// opened here.
				locStartTransaction(dbResource);
				List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
				try{

				String catExtId    = category.getFieldStringValue("CategoryExtId");
				boolean isExtCategoryInDatabase = true;
				try {
					List<ISqlDbStatementParam> paramListExtCategory = new ArrayList<ISqlDbStatementParam>();
					paramListExtCategory.add(TSqlDbFactory.createParam(1, catExtId));

					// Only whether the read throws matters; an ESqlDbException routes the category
					// to the insert branch.
					UdrStruct existsRepository = TSqlDbFactory.readStructWithRowConv(dbResource,getIsExtCategory(),
							paramListExtCategory,
							TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
					} catch (ESqlDbException e) {
						isExtCategoryInDatabase = false;}

					if (isExtCategoryInDatabase==false) {
						// insert
						try {
						paramList.add(TSqlDbFactory.createParam(1, category.getFieldStringValue("Name")));
						paramList.add(TSqlDbFactory.createParam(2, catExtId));
						// The insert binds Name and the external id and lets the server stamp both
						// dates.
						int catId = TSqlDbFactory.write(dbResource, insertCategoryWithExtIdQuery(),	paramList, instance, false);
					} catch (UdrException e) {
						throw new ESqlDbException("Dodanie nowej kategorii", e);
					}
					}
					else
					{
						// update
						try {
							paramList.add(TSqlDbFactory.createParam(1, category.getFieldStringValue("Name")));
							paramList.add(TSqlDbFactory.createParam(2, category.getFieldStringValue("CategoryExtId")));
							TSqlDbFactory.write(dbResource, updateCategoryExtQuery(),paramList, instance, false);
						} catch (UdrException e) {
							throw new ESqlDbException("Update kategorii", e);
						}

					}
					// Values are written only after the category row, because
					// dataExchangeCategoryValueAdd looks the category up by CategoryExtId and
					// rolls back if it is not found.
					if (category.hasField("CategoryValues") ) {
						UdrTable categoryValuesTable = null;
						categoryValuesTable = category.getFieldTableValue("CategoryValues");
						for (int p=0; p<categoryValuesTable.getCount(); p++)
						{
							UdrStruct categories = (UdrStruct) categoryValuesTable.getValue(p);
							TBasicUdrStruct categoryValue= new TBasicUdrStruct();
							// Builds the struct that dataExchangeCategoryValueAdd reads: the
							// value's external id and name, plus the parent category's external
							// id.
							categoryValue.addStringValue("CategoryValueExtId",     categories.getFieldStringValue("CategoryValueExtId"));
							categoryValue.addStringValue("CategoryExtId",catExtId);
							categoryValue.addBooleanValue("IsDeleted", new Boolean (false));
							categoryValue.addBooleanValue("IsReadOnly", new Boolean (false));
							categoryValue.addStringValue("Name", categories.getFieldStringValue("Name"));
							// Passing false keeps the resource for the next value and the commit
							// below. The callee opens and commits its own transaction on the same
							// resource.
							dataExchangeCategoryValueAdd(categoryValue, dbResource, udrIdFactory, false );
						}



				}
				}catch (UdrException e) {
					throw new ESqlDbException(	"Błąd w funkcji categoryWrite - brak pola ", e);
				}
				// Reached only when the category and all its values were written without an
				// exception.
				locCommitTransaction(dbResource);
			} catch (EDbNoneTransactionException e) {
				locRollbackTransaction(dbResource);
				throw new EDataExchangeException( "Błąd przy dodawaniu/modyfikacji kategorii", e);
			} catch (ESqlDbException e) {
				locRollbackTransaction(dbResource);
				throw new EDataExchangeException( "Błąd przy dodawaniu/modyfikacji kategorii", e);
			}
			finally {
				if (autoRelease) {
					dbResource.release();
				}
			}
	} // dataExchangeCategoryWrite

	void dataExchangeCategoryDeleteById(String categoryExternalId,ISqlDbResource dbResource, IUdrIdFactory udrIdFactory,	boolean autoRelease)throws EDataExchangeException{

		// Deletes by external id. The category is looked up and, if found, removed with
		// categoryDeleteById, which opens and commits its own transaction on the same resource and
		// leaves the resource unreleased.
		try {
		locStartTransaction(dbResource);
		UdrStruct category = null;
		try {
			// A failed lookup is swallowed and leaves category null, so an unknown external id
			// ends in an empty commit instead of an error.
			category = categoryReadByExtId(categoryExternalId, dbResource,udrIdFactory, false);
		} catch (EDbControllerException e) {}

		// CategoryId from the looked-up struct feeds categoryDeleteById; a UdrException from
		// reading it is caught below and rolls back.
		if (category!=null)
			{categoryDeleteById(category.getFieldIdentifierValue("CategoryId"), dbResource,udrIdFactory, false);}

		locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId "+categoryExternalId, e);
		} catch (EDbControllerException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId "+categoryExternalId, e);
		}
		catch (UdrException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wybranej kategorii: ExtId "+categoryExternalId, e);}
		finally {
			if (autoRelease) {
				dbResource.release();
			}
		}
	}

	void dataExchangeCategoryDeleteAll(ISqlDbResource dbResource,	boolean autoRelease)throws EDataExchangeException{
try {
			// Soft-deletes everything: values are marked inactive before categories, both in one
			// transaction.
			locStartTransaction(dbResource);
			TSqlDbFactory.write(dbResource, this.deleteExtCategoryValueAllQuery(),TSqlDbFactory.createEmptyParamList(), "", false);
			TSqlDbFactory.write(dbResource, this.deleteExtCategoryAllQuery(),	TSqlDbFactory.createEmptyParamList(), "", false);
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wszystkich kategorii ", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("DataExchange - kasowanie wszystkich kategorii ", e);
		} finally {
			if (autoRelease) {
				dbResource.release();
			}
		}
	} // dataExchangeCategoryDeleteAll()


	void dataExchangeCategoryValueDelete(String categoryValueId,ISqlDbResource dbResource, boolean autoRelease) throws EDataExchangeException {
		try {
			// The string argument is bound against ExternalId, not the numeric key; an external id
			// that matches no row deletes nothing.
			locStartTransaction(dbResource);
			List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
			paramList.add(TSqlDbFactory.createParam(1, categoryValueId));
			TSqlDbFactory.write(dbResource, deleteCategoryValueByCategoryValueExtIdQuery(),paramList, "", false);
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException(	"Dataexchange - kasowanie wartość w kategorii", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - kasowanie wartość w kategorii",e);
		} finally {
			if (autoRelease) {
				dbResource.release();
			}
		}
	}

	void dataExchangeCategoryValueAdd(UdrStruct categoryValue,ISqlDbResource dbResource, IUdrIdFactory udrIdFactory, boolean autoRelease) throws EDataExchangeException {

		try {
			// Opens a transaction, resolves the parent by CategoryExtId, then inserts or updates
			// the value by CategoryValueExtId.
			locStartTransaction(dbResource);
			String categoryExtId = categoryValue.getFieldStringValue("CategoryExtId");
			// The lookup throws EDbControllerException when it fails. The catch below turns that
			// into a rollback and an EDataExchangeException, so values of an unknown category are
			// never written.
			UdrStruct category = categoryReadByExtId(categoryExtId, dbResource,udrIdFactory, false);
			List<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
			boolean isValuePresentInDatabase = true;
			try {
				List<ISqlDbStatementParam> paramListExtCategory = new ArrayList<ISqlDbStatementParam>();
				paramListExtCategory.add(TSqlDbFactory.createParam(1, categoryValue.getFieldStringValue("CategoryValueExtId")));

				// Only whether this read throws matters; an ESqlDbException selects the insert
				// query.
				UdrStruct existsRepository = TSqlDbFactory.readStructWithRowConv(dbResource,getIsCategoryValueExt(),
										paramListExtCategory,
										TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
			} catch (ESqlDbException e) {
				isValuePresentInDatabase = false;}
			UdrIdentifier categoryId = category.getFieldIdentifierValue("CategoryId");
			// The parameter order CategoryId, Name, ExternalId suits both the insert and the
			// update query, so the list is built once before the branch.
			paramList.add(TSqlDbFactory.createParam(1, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(categoryId)));
			paramList.add(TSqlDbFactory.createParam(2, categoryValue.getFieldStringValue("Name")));
			paramList.add(TSqlDbFactory.createParam(3, categoryValue.getFieldStringValue("CategoryValueExtId")));
			if (isValuePresentInDatabase==false)
				TSqlDbFactory.write(dbResource, insertCategoryValueWithExtIdQuery(),	paramList, "", false);
			else
				TSqlDbFactory.write(dbResource, updateCategoryValueWithExtIdQuery(),	paramList, "", false);
			locCommitTransaction(dbResource);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", e);
		} catch (EDbControllerException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException( "Dataexchange - Dodanie/uaktualnienie wartość w kategorii",e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", e);
		}
		catch (UdrException e) {
			locRollbackTransaction(dbResource);
			throw new EDataExchangeException( "Dataexchange - Dodanie/uaktualnienie wartość w kategorii",e);
		} finally {
			if (autoRelease) {
				dbResource.release();
			}
		}
	}

// konwerter dla DataExchange
	private class TAPICategoryValueConverter implements UdrRowConverter {
		/**
		 * The output map ignores the incoming columns and fixes CategoryValueId at position 0 and
		 * ExternalId at position 1.
		 */
		public UdrColumnMap convertColumnMap( UdrColumnMap columns ){
			UdrColumnMap newMap = UdrFactory.createColumnMap();

			newMap.put("CategoryValueId", new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
			newMap.put("ExternalId", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			return newMap;
		}
		public Object[] convertRow( UdrColumnMap newMap, Object[] row ) throws UdrException {
			Object	[] newRow = new Object[2];
			// convertRow reads the source row at the positions of the map it is given. With this
			// map, CategoryValueId must be the first selected column and ExternalId the second, as
			// in selectExternalCategoryValue. The key becomes a one-int identifier.
			newRow[0] =           JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(row[newMap.get("CategoryValueId").getColumnNumber()]));
			newRow[1] =           (String) row[newMap.get("ExternalId").getColumnNumber()];
			return newRow;
		}

	}

/**
 * Maps a single DATE field at position 0, matching the one column getIsCategory selects;
 * convertRow casts it to java.sql.Date.
 */
private class TLastUpdateConverter implements UdrRowConverter {
		public UdrColumnMap convertColumnMap( UdrColumnMap columns ){
			UdrColumnMap newMap = UdrFactory.createColumnMap();

			newMap.put("LastUpdate", new TUdrColumnMapItem(0,UdrStruct.FieldType.DATE));
			return newMap;
		}
		public Object[] convertRow( UdrColumnMap newMap, Object[] row ) throws UdrException {
			Object	[] newRow = new Object[1];
			newRow[0] =           (Date) row[newMap.get("LastUpdate").getColumnNumber()];
			return newRow;
		}
	}


	/**
	 * Folds the joined rows of one category into a seven-field struct: category fields from the
	 * first row, plus one CategoryValues element per joined value row.
	 */
	private class TCategoryVerticalConverter implements UdrVerticalConverter {
		/**
		 * Kept from construction so that every identifier built during conversion comes from the
		 * caller's factory.
		 */
		IUdrIdFactory udrIdFactory;
		TCategoryVerticalConverter(	IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}

		@SuppressWarnings("unchecked")
		public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
			UdrColumnMap newMap = UdrFactory.createColumnMap();
			// The output layout puts CategoryId, IsDeleted, IsReadOnly, Name, CategoryValues,
			// Creation and LastUpdate at positions 0 to 6, matching the indexes written in
			// convertRowList.
			newMap.put("CategoryId", new TUdrColumnMapItem(0,	UdrStruct.FieldType.IDENTIFIER));
			newMap.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			newMap.put("IsReadOnly", new TUdrColumnMapItem( 2,	UdrStruct.FieldType.BOOLEAN));
			newMap.put("Name", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			newMap.put("CategoryValues", new TUdrColumnMapItem(4,UdrStruct.FieldType.TABLE));
			newMap.put("Creation", new TUdrColumnMapItem(5,UdrStruct.FieldType.DATE));
			newMap.put("LastUpdate", new TUdrColumnMapItem(6,UdrStruct.FieldType.DATE));
			return newMap;
		}

		/**
		 * list holds all rows of one category. Category-level values come from its first row
		 * because they repeat on every joined row.
		 */
		public Object[] convertRowList(UdrColumnMap newMap,ArrayList<Object[]> list) throws UdrException {
			Object[] newRow = new Object[7];
			newRow[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(list.get(0)[newMap.get("CategoryId").getColumnNumber()]));
			// IsDeleted and IsReadOnly are not selected by the query and are set to false for
			// every category.
			newRow[1] = new Boolean(false);
			newRow[2] = new Boolean(false);
			newRow[3] = (String) list.get(0)[newMap.get("Name").getColumnNumber()];
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (int i = 0; i < list.size(); i++) {
				TBasicUdrStruct element = new TBasicUdrStruct();
				// A null CategoryValueId marks the single row the LEFT JOIN produces for a
				// category without values, so such a category gets an empty CategoryValues table.
				if (list.get(i)[newMap.get("CategoryValueId").getColumnNumber()] != null) {
					// Value identifiers combine the value key and the CategoryId, value key first;
					// methods that need the row key read element 0.
					element.addIdentifierValue("CategoryValueId",	udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(list.get(i)[newMap.get("CategoryValueId").getColumnNumber()]),UdrFactory.getKeyIdAsInt(list.get(i)[newMap.get("CategoryId").getColumnNumber()])));
					element.addIdentifierValue("CategoryId",udrIdFactory.createFromInt(Integer.parseInt(list.get(i)[newMap.get("CategoryId").getColumnNumber()].toString())));
							element.addBooleanValue("IsDeleted", new Boolean(false));
					element.addBooleanValue("IsReadOnly", new Boolean(false));
					// A null value name becomes an empty string rather than being left out of the
					// element.
					if (list.get(i)[newMap.get("CategoryValueName").getColumnNumber()] != null)
						{element.addStringValue("Name",list.get(i)[newMap.get("CategoryValueName").getColumnNumber()].toString());}
					else{element.addStringValue("Name", "");}
						element.addBooleanValue("IsDeleted", false);
					element.addBooleanValue("IsReadOnly", false);
					element.addBooleanValue("IsChangeAllowed", true);
					element.addIntegerValue("Type", -1);
					// ParentCategoryValueId is added only when the column is not null, built with
					// the same two-int layout and the current CategoryId.
					if (list.get(i)[newMap.get("ParentCategoryValueId").getColumnNumber()] != null)
					{
						element.addIdentifierValue("ParentCategoryValueId",	udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(list.get(i)[newMap.get("ParentCategoryValueId").getColumnNumber()]),UdrFactory.getKeyIdAsInt(list.get(i)[newMap.get("CategoryId").getColumnNumber()])));
					}
					// The count subquery is handled as an Integer when it arrives as one, and is
					// otherwise cast to BigDecimal. Any non-zero count becomes 1 and zero becomes
					// 0; for example, a value referenced by three CategoryValues rows gets
					// NodeType 1.
					if ( list.get(i)[newMap.get("NodeType").getColumnNumber()] instanceof Integer ) {
					if((Integer)list.get(i)[newMap.get("NodeType").getColumnNumber()]!=0)
						element.addIntegerValue("NodeType", 1);
					else
						element.addIntegerValue("NodeType", 0);
					} else {
			    if( ((BigDecimal)list.get(i)[newMap.get("NodeType").getColumnNumber()]).compareTo(new BigDecimal(0)) != 0 )
						element.addIntegerValue("NodeType", 1);
					else
						element.addIntegerValue("NodeType", 0);
					}
					// A null Position falls back to the row's index in this category's list. For
					// example, the third row with no Position gets 2.
					if (list.get(i)[newMap.get("Position").getColumnNumber()] != null)
						element.addIntegerValue("Position", (Integer) list.get(i)[newMap.get("Position").getColumnNumber()]);
					else
						element.addIntegerValue("Position", i);
					table.addElement(element);
				}
			}
			newRow[4] = (UdrTable) table;
			// Creation and LastUpdate come from the first row, like the other category fields.
			newRow[5] = (Date) list.get(0)[newMap.get("Creation").getColumnNumber()];
			newRow[6] = (Date) list.get(0)[newMap.get("LastUpdate").getColumnNumber()];
			return newRow;
		}

		public boolean isNewRow(UdrColumnMap newMap, Object[] newRow,	Object[] oldRow) {
			UdrColumnMapItem idItem = newMap.get("CategoryId");
			// Returns true when the two rows carry different CategoryId values. A change of id
			// starts a new struct, so the rows of one category must arrive adjacent.
			if (UdrFactory.getKeyIdAsInt(newRow[idItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(oldRow[idItem.getColumnNumber()]))
				return true;
			else
				return false;
		}
	}


	/**
	 * Starutje transakcję
	 * @param dbResource Wskaźnik na listwę z połączeniami
	 * @throws EDbNoneTransactionException
	 */
	private void locStartTransaction( ISqlDbResource dbResource ) throws EDbNoneTransactionException {

		try
		{
		    // Both resource failures become EDbNoneTransactionException. Every caller in this
		    // class catches that exception, rolls back and rethrows its own exception type.
		    dbResource.startTransaction();
		    return;

		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException( e.getMessage(), e );

		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException( e.getMessage(), e );
		}
	} // locStartTransaction

	/**
	 * Pozwala na zatwierdzenie zmian
	 * @param dbResource Wskaźnik na listwę połączeń
	 */
	private void locCommitTransaction( ISqlDbResource dbResource )
	{

		try
        {
          // Failures are printed and not rethrown, so the calling method carries on after this
          // call either way.
          dbResource.commitTransaction();

        } catch (SQLException e)
        {
          e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e)
        {
		  e.printStackTrace();
		}

	} // locCommitTransaction

	/**
	 * Pozwala funkcjom roolback
	 * @param dbResource Wskaźnik na listwę połączeń
	 */
	private void locRollbackTransaction( ISqlDbResource dbResource )
	{

		try
        {
          // Handled like the commit: a failed rollback is printed, and the caller still goes on to
          // throw its own wrapped exception.
          dbResource.rollbackTransaction();

        } catch (SQLException e)
        {
          e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e)
        {
		  e.printStackTrace();
		}

	} // locRollbackTransaction
}
