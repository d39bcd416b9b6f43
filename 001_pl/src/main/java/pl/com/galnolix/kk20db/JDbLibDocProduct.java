/*
 * Builds and runs SQL for a master table and its child product table, converting database rows to
 * UDR structures and UDR structures to named statement parameters. The constructors add identifier
 * fields to the supplied field lists, build row converters from those lists and then precompute
 * insert, update, soft-delete, restore and select text. Later calls append WHERE clauses and
 * getdate() timestamps to that text. write() opens a transaction, inserts or updates the master
 * row depending on whether the UDR already carries the master id, writes the product rows through
 * positionInsert or positionUpdate, commits, and then rereads the master row. Many public methods
 * take a commit flag that, when true, releases the ISqlDbResource in a finally block.
 */
package pl.com.galnolix.kk20db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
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
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Holds one master/product pair of table names and field lists; the SQL text of an instance is
 * fixed once the constructor finishes.
 */
public class JDbLibDocProduct {

	/**
	 * Fabryka identyfikatorów spętana z danym źródłem.
	 */
	protected IUdrIdFactory udrIdFactory = null;

	/**
	 * Nazwa tabeli głównej.
	 */
	protected String tableName = null;

	/**
	 * Nazwa kolumny głównego klucza tabeli głównej.
	 */
	protected String tableIdName = null;

	/**
	 * Nazwa tabeli podrzędnej.
	 */
	protected String productTableName = null;

	/**
	 * Nazwa kolumny głównego klucza tabeli podrzędnej.
	 */
	protected String productTableIdName = null;

	/**
	 * Nazwa kolumny głównego klucza tabeli podrzędnej na UDR.
	 */
	protected String productTableIdUdrName = null;

	/**
	 * Pola glownej tabeli
	 */
	protected List<DbFactory.IFieldDefinition> tableFields = null;

	/**
	 * Pola tabeli produktow
	 */
	protected List<DbFactory.IFieldDefinition> productTableFields = null;

	/**
	 * Maps master-table rows to UDR structures using tableFields after the master id field has
	 * been added; used by readById and the list readers.
	 */
	protected UdrRowConverter tableRowConverter = null;

	/**
	 * Maps product-table rows using productTableFields after both id fields have been added; used
	 * by readProductsById.
	 */
	protected UdrRowConverter productTableRowConverter = null;

	// Lista konstruktorów.

	/**
	 * Konstruktor listy produktów.
	 *
	 * Tabela podrzędna posiada id-ki do tabeli głównej i jej aktualnego rekordu.
	 * Główna tabela ma identyfikator, który ma przekazywać jako id-ka do tabel podrzędnych.
	 * 
	 * @param    udrIdFactory  Fabryka identyfikatorów spiętych z bazą.
	 * @param    tableName  Nazwa głównej tabeli.
	 * @param    productTableName  Nazwa tabeli podrzędnej.
	 * @param    productTableIdName  Nazwa identyfikatora tabeli podrzędnej (w bazie i w UDR)
	 */
	public JDbLibDocProduct(IUdrIdFactory udrIdFactory, String tableName, String productTableName, String productTableIdName, List <DbFactory.IFieldDefinition> tableFields, List <DbFactory.IFieldDefinition> productTableFields) {
		// The order matters: id fields are added to the lists first, the converters are built from
		// the completed lists, and the SQL is generated last.
		this.udrIdFactory = udrIdFactory;
		this.tableName = tableName;
		this.productTableIdName = productTableIdName;
		// With this constructor the UDR field name for the product id equals the column name, so
		// addProductTableParams reads the id under the column name.
		this.productTableIdUdrName = productTableIdName;
		this.productTableName = productTableName;
		this.tableFields = tableFields;
		this.productTableFields = productTableFields;
		// The master id column name is derived by appending Id, e.g. tableName Contract gives
		// ContractId; every generated query and id parameter uses this name.
		tableIdName = tableName + "Id";
		// The caller's lists are modified in place: tableFields gains the master id, and
		// productTableFields gains the master id and the product id, so the converters can read
		// those columns.
		tableFields.add(DbFactory.getIdFieldDefinition(tableIdName, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
		productTableFields.add(DbFactory.getIdFieldDefinition(tableIdName, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
		productTableFields.add(DbFactory.getIdFieldDefinition(productTableIdName, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
		// The converters must be built after the id fields are added, or they would not carry the
		// id columns.
		tableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(tableFields, udrIdFactory);
		productTableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(productTableFields, udrIdFactory);
		// SQL generation iterates the completed field lists and reads tableIdName, so it has to
		// run after both are set.
		initTableSql();
		initProductTableSql();
	}

	/**
	 * Konstruktor listy produktów z osobną nazwą identyfikatora tabeli podrzędnej po stronie UDR.
	 *
	 * Tabela podrzędna posiada id-ki do tabeli głównej i jej aktualnego rekordu.
	 * Główna tabela ma identyfikator, który ma przekazywać jako id-ka do tabel podrzędnych.
	 * 
	 * @param    udrIdFactory  Fabryka identyfikatorów spiętych z bazą.
	 * @param    tableName  Nazwa głównej tabeli.
	 * @param    productTableName  Nazwa tabeli podrzędnej.
	 * @param    productTableIdName  Nazwa kolumny identyfikatora tabeli podrzędnej
	 * @param    productTableIdUdrName  Nazwa identyfikatora tabeli podrzędnej po stronie UDR
	 */
	public JDbLibDocProduct(IUdrIdFactory udrIdFactory, String tableName, String productTableName, String productTableIdName, String productTableIdUdrName, List <DbFactory.IFieldDefinition> tableFields, List <DbFactory.IFieldDefinition> productTableFields) {
		this.udrIdFactory = udrIdFactory;
		this.tableName = tableName;
		this.productTableIdName = productTableIdName;
		this.productTableName = productTableName;
		this.tableFields = tableFields;
		this.productTableFields = productTableFields;
		this.productTableIdUdrName = productTableIdUdrName;
		tableIdName = tableName + "Id";
		tableFields.add(DbFactory.getIdFieldDefinition(tableIdName, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
		productTableFields.add(DbFactory.getIdFieldDefinition(tableIdName, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
		// This overload binds the column productTableIdName to the UDR field
		// productTableIdUdrName, so the database column and the UDR field can have different
		// names.
		productTableFields.add(DbFactory.getIdFieldDefinition(productTableIdName, productTableIdUdrName, ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
		tableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(tableFields, udrIdFactory);
		productTableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(productTableFields, udrIdFactory);
		initTableSql();
		initProductTableSql();
	}

	/**
	 * Precomputes the master-table SQL. The column lists of insert and update are built in one
	 * pass over tableFields, and every field reporting isPrimaryKey is skipped in both.
	 */
	private void initTableSql() {
		// INSERT INTO tableName(columns) VALUES(params)

		insertQuery = "INSERT INTO " + this.tableName + "(";

		// UPDATE tableName SET column=:column,...
		updateQuery = "UPDATE " + tableName + " SET ";

		// SELECT tableIdName FROM tableName
		readIdQuery = "SELECT " + tableIdName + " FROM " + tableName;

		// UPDATE tableName SET IsActive=0 WHERE tableIdName = id
		deleteQuery = "UPDATE " + tableName + " SET IsActive=0,LastUpdate=getdate() WHERE " + tableIdName + "=:" + tableIdName + "";

		// UPDATE tableName SET IsActive=1 WHERE tableIdName = id
		restoreQuery = "UPDATE " + tableName + " SET IsActive=1,LastUpdate=getdate() WHERE " + tableIdName + "=:" + tableIdName + "";

		// SELECT tableName.* FROM tableName
		selectQuery = "SELECT " + tableName + ".* FROM " + tableName;

		// Each non-key field adds a column to the insert and a column=:column pair to the update,
		// each followed by a comma that is trimmed after the loop.
		for (int i = 0; i < tableFields.size(); i++) {
			DbFactory.IFieldDefinition fieldDefinition = tableFields.get(i);
			if (fieldDefinition.isPrimaryKey())
				continue;
			insertQuery = insertQuery + fieldDefinition.getName();
			updateQuery = updateQuery + fieldDefinition.getName() + "=:" + fieldDefinition.getName();
			insertQuery = insertQuery + ",";
			updateQuery = updateQuery + ",";
		}

		// Obciecie ostatniego przecinka.
		insertQuery = insertQuery.substring(0, insertQuery.length() - 1);
		updateQuery = updateQuery.substring(0, updateQuery.length() - 1);

		// Dodawanie nowych pol w insercie.
		insertQuery = insertQuery + ",Creation,LastUpdate) VALUES(";

		// The second pass emits named parameters in the same order as the first, so the column
		// list and the VALUES list line up position by position.
		for (int i = 0; i < tableFields.size(); i++) {
			DbFactory.IFieldDefinition fieldDefinition = tableFields.get(i);
			if (fieldDefinition.isPrimaryKey())
				continue;
			insertQuery = insertQuery + ":" + fieldDefinition.getName();
			insertQuery = insertQuery + ",";
		}

		// The VALUES list is left open here; insertNowDateQuery closes it. Example: table T with
		// fields A and B gives INSERT INTO T(A,B,Creation,LastUpdate) VALUES(:A,:B, and the
		// appended ,getdate(),getdate()) completes it.
		insertQuery = insertQuery.substring(0, insertQuery.length() - 1);
		updateQuery = updateQuery + "";
	}

	/**
	 * Builds the product-table SQL on the same scheme as initTableSql, except that the insert
	 * names the product id and master id columns explicitly before the field columns.
	 */
	private void initProductTableSql() {

		// INSERT INTO productTableName(productTableIdName,tableIdName,columns) VALUES(params)

		insertProductQuery = "INSERT INTO " + productTableName + "(";
		// These two explicit id columns pair with the :productTableIdName,:tableIdName parameters
		// that are added ahead of the field parameters further down.
		insertProductQuery = insertProductQuery + productTableIdName + "," + tableIdName + ",";

		// UPDATE productTableName SET column=:column,...
		updateProductQuery = "UPDATE " + productTableName + " SET ";

		// DELETE FROM productTableName WHERE tableIdName = id and productTableIdName=product id

		deleteProductQuery = "DELETE FROM " + productTableName + " WHERE " + tableIdName + "=:" + tableIdName + " AND " + productTableIdName + "=:" + productTableIdName + "";

		// SELECT productTableName.* FROM productTableName
		selectProductsQuery = "SELECT " + productTableName + ".* FROM " + productTableName;

		// Non-key product fields go into both the insert column list and the update SET list, in
		// the same order.
		for (int i = 0; i < productTableFields.size(); i++) {
			DbFactory.IFieldDefinition fieldDefinition = productTableFields.get(i);
			if (fieldDefinition.isPrimaryKey())
				continue;
			insertProductQuery = insertProductQuery + fieldDefinition.getName();
			updateProductQuery = updateProductQuery + fieldDefinition.getName() + "=:" + fieldDefinition.getName();
			insertProductQuery = insertProductQuery + ",";
			updateProductQuery = updateProductQuery + ",";
		}

		// Obciecie ostatniego przecinka.
		insertProductQuery = insertProductQuery.substring(0, insertProductQuery.length() - 1);
		// updateProductQuery has no WHERE clause; updateProductNowDateQuery adds LastUpdate and a
		// condition on both ids.
		updateProductQuery = updateProductQuery.substring(0, updateProductQuery.length() - 1);

		// Dodawanie nowych pol w insercie.
		insertProductQuery = insertProductQuery + ",Creation,LastUpdate) VALUES(";

		// Dodawanie parametrow identyfikatorow.
		insertProductQuery = insertProductQuery + ":" + productTableIdName + ",:" + tableIdName + ",";

		// Field parameters follow the two id parameters, in the same order as the columns listed
		// above.
		for (int i = 0; i < productTableFields.size(); i++) {
			DbFactory.IFieldDefinition fieldDefinition = productTableFields.get(i);
			if (fieldDefinition.isPrimaryKey())
				continue;
			insertProductQuery = insertProductQuery + ":" + fieldDefinition.getName();
			insertProductQuery = insertProductQuery + ",";
		}

		// The insert again stays open so that nowLastUpdateCreationDateInsert can close it with
		// the Creation and LastUpdate values.
		insertProductQuery = insertProductQuery.substring(0, insertProductQuery.length() - 1);
	}

	/**
	 * Zmiana statusu aktywności
	 * 
	 * @param    commit  czy zwolnić zasób po operacji
	 */
	public UdrStruct deleteById(UdrIdentifier pid, ISqlDbResource globals, IUdrIdFactory udrIdFactory, boolean commit)
			throws EDbControllerException, EDbNoneTransactionException {
		// Soft delete: sets IsActive=0 and refreshes LastUpdate in its own transaction. The row
		// stays in the table, and restoreById reverses the change.
		try {
			locStartTransaction(globals);

			// The single id parameter is converted from the UDR identifier to an integer by
			// udrIdFactory.
			TSqlDbNamedFactory
					.write(globals, deleteQuery(),
							TSqlDbNamedFactory.createOneIntIdParamList(tableIdName + "", pid, udrIdFactory), "",
							false);

			// Commit failures are rolled back and thrown unchecked by locCommitTransaction, so this
			// method does not report success if the commit failed.
			locCommitTransaction(globals);
		} catch (EDbNoneTransactionException e) {
			// Both failure kinds roll back before being wrapped in EDbControllerException; the
			// finally block still releases the resource when commit is true.
			locRollbackTransaction(globals);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocProduct.DeleteById " + e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(globals);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocProduct.DeleteById " + e.getMessage(), e);
		} finally {
			if (commit)
				globals.release();
		}
		
		// The result carries only the id and IsActive=false, not the full row; a caller that needs
		// other columns has to read the row again.
		TBasicUdrStruct udr = new TBasicUdrStruct(); 
		udr.addIdentifierValue(tableIdName + "", pid);
		udr.addBooleanValue("IsActive", false);
		
		return udr;
	}

	/**
	 * Przywrócenie usuniętego rekordu.
	 * 
	 * @param    commit  czy zwolnić zasób po operacji
	 */
	public UdrStruct restoreById(UdrIdentifier pid, ISqlDbResource globals, IUdrIdFactory udrIdFactory, boolean commit)
			throws EDbControllerException, EDbNoneTransactionException {
		// Mirrors deleteById: sets IsActive=1 and refreshes LastUpdate in its own transaction.
		try {
			locStartTransaction(globals);

			TSqlDbNamedFactory
					.write(globals, restoreQuery(),
							TSqlDbNamedFactory.createOneIntIdParamList(tableIdName + "", pid, udrIdFactory), "",
							false);

			locCommitTransaction(globals);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(globals);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocProduct.RestoreById " + e.getMessage(), e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(globals);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocProduct.RestoreById " + e.getMessage(), e);
		} finally {
			if (commit)
				globals.release();
		}
		
		// Returns only the id and IsActive=true, in the same shape as deleteById.
		TBasicUdrStruct udr = new TBasicUdrStruct(); 
		udr.addIdentifierValue(tableIdName + "", pid);
		udr.addBooleanValue("IsActive", true);
		
		return udr;

	}

	/**
	 * Odczyt produktów danego dokumentu
	 * 
	 * @param    commit  czy zwolnić zasób po operacji
	 */
	public UdrTable readProductsById(UdrIdentifier pid, ISqlDbResource globals, IUdrIdFactory udrIdFactory,
			boolean commit) throws EDbControllerException {

		// Reads all product rows whose master id column equals pid into a STRUCT table, in the
		// order the reader yields them; there is no IsActive filter.
		UdrClosableIterator iterator = null;
		try {
			// The commit flag is passed to the iterator reader as well as being used for the
			// release in finally.
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(globals, readProductsQuery(),
					TSqlDbNamedFactory.createOneIntIdParamList(tableIdName + "", pid, udrIdFactory),
					productTableRowConverter, commit);

			// Each element is a product row converted by productTableRowConverter, so it includes
			// both id fields.
			TBaseUdrTable productTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (iterator.next()) {
				productTable.addElement(iterator.getCurrentValue());
			}

			iterator.close();

			return productTable;
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (commit)
				globals.release();
		}
	}

	/**
	 * Odczyt listy posortowanej po identyfikatorze
	 */
	public UdrClosableIterator readListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource globals)
			throws EDbControllerException {
		// Delegates with commit set to true, so the resource is released once the call returns.
		return readListForBuffer(udrIdFactory, globals, true);
	}

	/**
	 * Odczyt listy posortowanej po indentyfikatorze
	 * 
	 * @param    commit  czy zwolnić zasób po operacji
	 */
	public UdrClosableIterator readListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource globals, boolean commit)
			throws EDbControllerException {

		// The full-table query has no placeholders, so an empty parameter list is passed.
		ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();

		try {
			// Rows are ordered by master id and converted with tableRowConverter; inactive rows
			// are included.
			return TSqlDbNamedFactory.readIteratorWithRowConv(globals, readAllOrderByIdQuery(), paramList,
					tableRowConverter, commit);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (commit)
				globals.release();
		}
	}

	/**
	 * Odczyt identyfikatorów z tabeli głównej
	 * 
	 * @return   iterator
	 */
	public UdrClosableIterator readContractIdIterator(ISqlDbResource globals) throws EDbControllerException {

		ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();

		try {
			// Each row is reduced to the single integer column tableIdName, exposed under the same
			// name.
			return TSqlDbNamedFactory.readIteratorWithRowConv(globals, readIdQuery(), paramList,
					TSqlDbNamedFactory.createOneIntUdrRowConverter(tableIdName + "", tableIdName + ""), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			// Releases the resource whether or not the read succeeded; this method has no commit
			// flag.
			globals.release();
		}
	}

	/**
	 * Odczyt identyfikatorów z tabeli głównej.
	 * 
	 * @param    lastUpdate  Czas ostatniej aktualizacji bufora.
	 * @return   iterator
	 */
	public UdrClosableIterator readIdSinceLastUpdateIterator(ISqlDbResource globals, IDateTime lastUpdate)
			throws EDbControllerException {

		try {
			// Uses the same id-only conversion, limited to rows whose LastUpdate is at or after
			// the given time. The comparison is inclusive, so a row updated exactly at lastUpdate
			// is returned again.
			return TSqlDbNamedFactory.readIteratorWithRowConv(globals, readIdQuerySinceLastUpdate(),
					getSelectSinceLastUpdateParam(lastUpdate),
					TSqlDbNamedFactory.createOneIntUdrRowConverter(tableIdName + "", tableIdName + ""), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			globals.release();
		}
	}

	/**
	 * Builds the parameters for the master insert or update. The id parameter is added only when
	 * the UDR already has the id field, which write treats as the update case.
	 */
	private void addTableParams(UdrStruct pstruct, List<ISqlDbStatementNamedParam> paramList) throws UdrException {
		if(pstruct.hasField(tableIdName)) {
			// The UDR identifier is converted to the integer the database column expects.
			paramList.add(TSqlDbNamedFactory.createParam(tableIdName, udrIdFactory.getIntFromId(pstruct.getFieldIdentifierValue(tableIdName))));
		}
		
		// Adds one parameter per non-key field, in the same order that initTableSql used to build
		// the SQL.
		for (int i = 0; i < tableFields.size(); i++) {
			DbFactory.IFieldDefinition fieldDefinition = tableFields.get(i);
			if (fieldDefinition.isPrimaryKey())
				continue;
			paramList.add(getParam(pstruct, fieldDefinition));
		}
	}

	/**
	 * Product rows always get both ids. The master id comes from the caller rather than from
	 * pstruct, and the product id is read from the UDR field productTableIdUdrName but bound under
	 * the column name productTableIdName.
	 */
	private void addProductTableParams(UdrStruct pstruct, List<ISqlDbStatementNamedParam> paramList,
			UdrIdentifier tableId) throws UdrException {

		paramList.add(TSqlDbNamedFactory.createParam(tableIdName, udrIdFactory.getIntFromId(tableId)));
		paramList.add(TSqlDbNamedFactory.createParam(productTableIdName,
				udrIdFactory.getIntFromId(pstruct.getFieldIdentifierValue(productTableIdUdrName))));

		// The field parameters cover every non-key product field, so the same list serves both the
		// insert and the update text.
		for (int i = 0; i < productTableFields.size(); i++) {
			DbFactory.IFieldDefinition fieldDefinition = productTableFields.get(i);
			if (fieldDefinition.isPrimaryKey())
				continue;
			paramList.add(getParam(pstruct, fieldDefinition));
		}
	}

	/**
	 * Writes the product rows of an existing master record. It does no transaction handling of its
	 * own; write calls it with commit false inside its open transaction.
	 */
	public void positionUpdate(UdrStruct udr, ISqlDbResource globals, String txt, IUdrIdFactory idFactory,
			boolean commit) throws EDbControllerException, EDbNoneTransactionException, UdrException, ESqlDbException {

		try {
			// Najpierw zobaczmy co UDR ma o produktach powiedzieć...
			UdrTable productTable = udr.getFieldTableValue(productTableName);
			for (int i = 0; i < productTable.getCount(); i++) {
				ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
				UdrStruct pstruct = (UdrStruct) productTable.getValue(i);

				// Each row gets a fresh parameter list, and the master id is taken from the parent
				// UDR.
				addProductTableParams(pstruct, paramList, udr.getFieldIdentifierValue(tableIdName));

				// The flags decide the action: IsNew rows are inserted, otherwise IsChanged rows
				// are updated by both ids, and all other rows are skipped. No product row is
				// deleted here.
				if (pstruct.getFieldBooleanValue("IsNew")) {
					// Wstawienie nowej pozycji
					TSqlDbNamedFactory.write(globals, insertProductNowDateQuery(), paramList, "", false);
				} else if (pstruct.getFieldBooleanValue("IsChanged")) {
					// Aktualizacja zmienionej pozycji
					TSqlDbNamedFactory.write(globals, updateProductNowDateQuery(), paramList, "", false);
				}

			}
		} finally {
			if (commit)
				globals.release();
		}
	}

	/**
	 * Inserts every product row of a newly created master record, ignoring the IsNew and IsChanged
	 * flags. The id is the integer returned by the master insert.
	 */
	public void positionInsert(UdrStruct udr, ISqlDbResource globals, String txt, IUdrIdFactory idFactory,
			boolean commit, int id) throws EDbControllerException, EDbNoneTransactionException, UdrException,
			ESqlDbException {

		try {
			TBasicUdrStruct tableId = new TBasicUdrStruct();
			// Wraps the integer id in a UDR identifier so it can be merged into the data and
			// passed to addProductTableParams.
			tableId.addIdentifierValue(tableIdName + "", idFactory.createFromInt(id));

			// The combined structure is used only to read the product table; the id for each row
			// comes from tableId.
			UdrStruct data = UdrFactory.combineUdrStruct(udr, tableId);

			UdrTable productTable = data.getFieldTableValue(productTableName);
			for (int i = 0; i < productTable.getCount(); i++) {
				ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
				UdrStruct pstruct = (UdrStruct) productTable.getValue(i);

				addProductTableParams(pstruct, paramList, tableId.getFieldIdentifierValue(tableIdName));

				TSqlDbNamedFactory.write(globals, insertProductNowDateQuery(), paramList, "", false);
			}
		} finally {
			if (commit)
				globals.release();
		}
	}

	/**
	 * Saves the master row and its product rows in one transaction, then returns the master row as
	 * reread from the database.
	 */
	public UdrStruct write(UdrStruct udr, ISqlDbResource globals, String txt, IUdrIdFactory idFactory, boolean commit)
			throws EDbControllerException, EDbNoneTransactionException {

		try {
			// The transaction starts before any statement, so the master and product writes commit
			// or roll back together.
			locStartTransaction(globals);

			ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();

			try {
				int tableId = -1;

				addTableParams(udr, paramList);

				// The presence of the master id field decides between insert and update. Example:
				// a UDR without ContractId is inserted, the returned integer (say 42) becomes the
				// master id of all its products, and ContractId=42 is merged into udr.
				if (!udr.hasField(tableIdName + "")) {
					// The value returned by TSqlDbNamedFactory.write is used as the new master id;
					// txt is passed only on this insert path.
					tableId = TSqlDbNamedFactory.write(globals, insertNowDateQuery(), paramList, txt, false);

					positionInsert(udr, globals, txt, idFactory, false, tableId);

					TBasicUdrStruct tableIdUdr = new TBasicUdrStruct();
					tableIdUdr.addIdentifierValue(tableIdName, idFactory.createFromInt(tableId));

					udr = UdrFactory.combineUdrStruct(udr, tableIdUdr);
				} else {
					// The update path binds the id through addTableParams and then writes the
					// product rows by their flags.
					TSqlDbNamedFactory.write(globals, updateNowDateQuery(), paramList, "", false);

					positionUpdate(udr, globals, txt, idFactory, false);
				}

			} catch (UdrException e) {
				// A UdrException from parameter building is rewrapped as ESqlDbException so that
				// the handler below rolls back.
				throw new ESqlDbException("Błąd w funkcji " + tableName + "write", e);
			}

			locCommitTransaction(globals);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(globals);
			throw new EDbControllerException("Błąd w funkcji " + tableName + "write", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(globals);

			// The stack trace is printed before wrapping, in addition to the exception being
			// rethrown.
			e.printStackTrace();

			throw new EDbControllerException("Błąd w funkcji " + tableName + "write", e);

		} finally {
			try {
				// The row is reread by the id held in udr on every path; after a successful insert
				// that id comes from the merge above. A UdrException here is ignored and leaves
				// udr unchanged.
				udr = readById(udr.getFieldIdentifierValue(tableIdName), globals, idFactory, false);
			} catch (UdrException e) {
			};

			if (commit)
				globals.release();
		}

		// The returned structure comes from readById, so it holds master-table columns only and no
		// product table.
		return udr;
	}

	public UdrStruct readById(UdrIdentifier pid, ISqlDbResource globals, IUdrIdFactory udrIdFactory, boolean commit)
			throws EDbControllerException {
		UdrStruct udr = null;
		try {
			// Selects the master row by id and converts it with tableRowConverter; the error text
			// passed along names the table.
			udr = TSqlDbNamedFactory.readStructWithRowConv(globals, readQueryById(),
					TSqlDbNamedFactory.createOneIntIdParamList(tableIdName + "", pid, udrIdFactory), tableRowConverter,
					"error " + tableName + "ReadById", commit);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (commit)
				globals.release();
		}
		return udr;
	}

	/**
	 * Odczyt listy dokumentów od ostatniej aktualizacji.
	 *
	 * @param    isUiny  czy odczytać tylko aktywne rekordy
	 * @param    lastUpdate  czas ostatniej aktualizacji bufora
	 */
	public UdrClosableIterator readListForBufferSinceLastUpdate(ISqlDbResource globals, boolean isUiny,
			IDateTime lastUpdate, IUdrIdFactory udrIdFactory) throws EDbControllerException {

		try {
			// Always releases the resource after building the iterator, whatever the outcome.
			return TSqlDbNamedFactory.readIteratorWithRowConv(globals, getSelectSinceLastUpdate(isUiny),
					getSelectSinceLastUpdateParam(lastUpdate), tableRowConverter, true);

		} catch (ESqlDbException e)
		{
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			globals.release();
		}
	}

	/**
	 * Example for table T with id TId and isSelectUiny true: SELECT T.* FROM T WHERE
	 * T.LASTUPDATE>=:LastUpdate  AND T.IsActive=1  ORDER BY T.LASTUPDATE, T.TId. Ordering by time,
	 * then by id, gives a repeatable order for rows that share a timestamp.
	 */
	protected String getSelectSinceLastUpdate(boolean isSelectUiny) {
		String sql = selectQuery();
		sql += " WHERE " + tableName + ".LASTUPDATE>=:LastUpdate ";
		if (isSelectUiny) {
			sql += " AND " + tableName + ".IsActive=1 ";
		}
		sql += " ORDER BY " + tableName + ".LASTUPDATE, " + tableName + "." + tableIdName;
		return sql;
	}

	/**
	 * Builds the single parameter named LastUpdate, which both since-last-update queries use as
	 * their placeholder.
	 */
	protected static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate) {
		ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
		paramList.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
		return paramList;
	}

	/**
	 * Wartości Creation i LastUpdate przy wstawianiu (getdate() - MS SQL).
	 */
	protected String nowLastUpdateCreationDateInsert = ",getdate(),getdate())";

	/**
	 * Ustawienie LastUpdate przy aktualizacji.
	 */
	protected String nowLastUpdateDateUpdate = ",LastUpdate=getdate()";

	/**
	 * Both library failures are mapped to EDbNoneTransactionException, which the calling methods
	 * catch in order to roll back.
	 */
	protected static void locStartTransaction(ISqlDbResource globals) throws EDbNoneTransactionException {
		try {
			globals.startTransaction();
		} catch (SqlDbNoneTransactionException e)
		{
			throw new EDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Errors are printed, the transaction is rolled back and an unchecked exception is thrown, so
	 * callers cannot report success after a failed commit.
	 */
	protected static void locCommitTransaction(ISqlDbResource globals) {
		try {
			globals.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			locRollbackTransaction(globals);
			throw new IllegalStateException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
			locRollbackTransaction(globals);
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Rollback failures are only printed and never thrown, so the exception the caller is already
	 * handling is the one that propagates.
	 */
	protected static void locRollbackTransaction(ISqlDbResource globals) {
		try {
			globals.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * tekst zapytań.
	 */
	protected String insertQuery = null;

	protected String selectQuery = null;

	protected String insertProductQuery = null;

	protected String updateQuery = null;

	protected String deleteQuery = null;

	protected String restoreQuery = null;

	protected String updateProductQuery = null;

	protected String deleteProductQuery = null;

	protected String selectProductsQuery = null;

	protected String readIdQuery = null;

	/**
	 * Protected, so a subclass can change the base SELECT used by readQueryById,
	 * readAllOrderByIdQuery and getSelectSinceLastUpdate.
	 */
	protected String selectQuery() {
		return selectQuery;
	}

	private String insertQuery() {
		return insertQuery;
	}

	private String insertNowDateQuery() {
		// Closes the open VALUES list with two getdate() values, for Creation and LastUpdate.
		return insertQuery() + nowLastUpdateCreationDateInsert;
	}

	private String insertProductQuery() {
		return insertProductQuery;
	}

	public String insertProductNowDateQuery() {
		return insertProductQuery() + nowLastUpdateCreationDateInsert;
	}

	private String updateQuery() {
		return updateQuery;
	}

	private String updateNowDateQuery() {
		// Example: UPDATE T SET A=:A,LastUpdate=getdate()WHERE TId=:TId; the id value is bound by
		// addTableParams.
		return updateQuery() + nowLastUpdateDateUpdate + "WHERE " + tableIdName + "=:" + tableIdName + "";
	}

	private String updateProductQuery() {
		return updateProductQuery;
	}

	private String updateProductNowDateQuery() {
		// Targets a single product row by both ids, which addProductTableParams always binds.
		return updateProductQuery() + nowLastUpdateDateUpdate + "  WHERE " + tableIdName + "=:" + tableIdName + " AND "
				+ productTableIdName + "=:" + productTableIdName;
	}

	private String deleteProductQuery() {
		return deleteProductQuery;
	}

	private String readQueryById() {
		// The id column is qualified with the table name to match the table-qualified SELECT T.*
		// text.
		return selectQuery() + " WHERE " + tableName + "." + tableIdName + "=:" + tableIdName + "";
	}

	private String deleteQuery() {
		return deleteQuery;
	}

	private String restoreQuery() {
		return restoreQuery;
	}

	private String selectProductsQuery() {
		return selectProductsQuery;
	}

	private String readProductsQuery() {
		// Filters product rows on the master id column, which the product table shares with the
		// master table.
		return selectProductsQuery() + " WHERE " + productTableName + "." + tableIdName + "=:" + tableIdName + "";
	}

	private String readAllOrderByIdQuery() {
		return selectQuery() + " order by " + tableName + "." + tableIdName + "";
	}

	private String readIdQuery() {
		return readIdQuery;
	}

	private String readIdQuerySinceLastUpdate() {
		// The LastUpdate column is unqualified here, and there is no IsActive filter, unlike
		// getSelectSinceLastUpdate when its flag is set.
		return readIdQuery() + " WHERE LastUpdate>=:LastUpdate";
	}

	private ISqlDbStatementNamedParam getParam(UdrStruct udr, DbFactory.IFieldDefinition fieldDefinition)
			throws UdrException {
		// Uses the factory stored by the constructor, not the one passed to the public methods.
		return DbFactory.getParam(udr, fieldDefinition, udrIdFactory);
	}

	/**
	 * Row converter that exposes a single string column named Name: the column map has one STRING
	 * entry at index 0, and each row is reduced to the source value found under Name.
	 */
	@SuppressWarnings("unused")
	private static class JNameConverter implements UdrRowConverter
	{
		IUdrIdFactory udrIdFactory = null;
		
		JNameConverter(IUdrIdFactory udrIdFactory) {
			super();
			this.udrIdFactory = udrIdFactory; 
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
			UdrColumnMap map = UdrFactory.createColumnMap();
			map.put("Name", new TUdrColumnMapItem(0, UdrStruct.FieldType.STRING));
			return map;
		}

		@Override
		public Object[] convertRow(UdrColumnMap sourceColumnMap, Object[] sourceRow) throws UdrException {
			Object[] row = new Object[1];
			// Looks up the source position of Name in the column map; the cast throws
			// ClassCastException if that column does not hold a String.
			row[0] = (String)(sourceRow[sourceColumnMap.get("Name").getColumnNumber()]);
			return row;
		}
		
	}
	
}
