/*
 * Maps a document table and its product-line table to named-parameter SQL and reads and writes
 * them as UdrStruct records. The constructor appends id column definitions to the two field lists,
 * builds row converters from them, and prebuilds the SQL text that the read and write methods
 * later extend with WHERE, ORDER BY and getdate() tails. write runs one transaction: it inserts or
 * updates the header row, then inserts or updates each product row through positionInsert or
 * positionUpdate on the same resource, and finally rereads the header. deleteById and restoreById
 * only toggle IsActive. The loc* helpers wrap transaction start, commit and rollback.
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
 * Instances hold no per-call state, so every query string is fixed once the constructor has run.
 */
public class JDbLibDocProduct {
	/**
	 * Used by addTableParams, addProductTableParams and getParam to turn UdrIdentifier values into
	 * integer parameters, even when a method receives its own factory argument.
	 */
	protected IUdrIdFactory udrIdFactory=null;
	
	protected String tableName=null;
	/**
	 * Derived as tableName plus "Id", so a table named Doc gets the id column DocId; the product
	 * table uses the same column name as its foreign key.
	 */
	protected String tableIdName=null;
	
	protected String productTableName=null;
	protected String productTableIdName=null;
	/**
	 * Field name inside a product UdrStruct that holds the product id, which may differ from the
	 * column name productTableIdName.
	 */
	protected String productTableIdUdrName = null;
	
	protected List<DbFactory.IFieldDefinition> tableFields=null;
	protected List<DbFactory.IFieldDefinition> productTableFields=null;
	
	protected UdrRowConverter tableRowConverter=null;
	protected UdrRowConverter productTableRowConverter=null;

	protected String insertQuery = null;
	protected String selectQuery = null;
	/**
	 * Supplies Creation and LastUpdate in the VALUES list and adds the closing parenthesis that
	 * the prebuilt insert strings leave open.
	 */
	protected String nowLastUpdateCreationDateInsert = ",getdate(),getdate())";
	/**
	 * Appended after the SET list so every update stamps LastUpdate on the database side.
	 */
	protected String nowLastUpdateDateUpdate = ",LastUpdate=getdate()";

	protected String insertProductQuery = null;

	protected String updateQuery = null;
	protected String deleteQuery = null;
	protected String restoreQuery = null;

	protected String updateProductQuery = null;
	protected String deleteProductQuery = null;

	protected String selectProductsQuery = null;

	protected String readIdQuery = null;

	
	/**
	 * The caller's field lists are changed in place, because the id definitions are appended to
	 * them. The product id column and its struct field share one name here.
	 */
	public JDbLibDocProduct(IUdrIdFactory udrIdFactory, String tableName,
			String productTableName, String productTableIdName,
			List<DbFactory.IFieldDefinition> tableFields,
			List<DbFactory.IFieldDefinition> productTableFields) {
		this.udrIdFactory=udrIdFactory;
		this.tableName=tableName;
		this.productTableIdName=productTableIdName;
		this.productTableIdUdrName=productTableIdName;
		this.productTableName=productTableName;
		this.tableFields=tableFields;
		this.productTableFields=productTableFields;
		tableIdName=tableName+"Id";
		// The ids must be appended before the converters and SQL are built, so that both can see
		// them.
		tableFields.add(DbFactory.getIdFieldDefinition(tableIdName,ISqlDbStatementBaseParam.ParamType.INTEGER,UdrStruct.FieldType.IDENTIFIER));
		productTableFields.add(DbFactory.getIdFieldDefinition(tableIdName,ISqlDbStatementBaseParam.ParamType.INTEGER,UdrStruct.FieldType.IDENTIFIER));
		productTableFields.add(DbFactory.getIdFieldDefinition(productTableIdName,ISqlDbStatementBaseParam.ParamType.INTEGER,UdrStruct.FieldType.IDENTIFIER));
		tableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(tableFields, udrIdFactory);
		productTableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(productTableFields, udrIdFactory);
		initTableSql();
		initProductTableSql();
	}
	
	
	/**
	 * Same as the other constructor, but the product id is read from a struct field whose name
	 * differs from its column name.
	 */
	public JDbLibDocProduct(IUdrIdFactory udrIdFactory, String tableName,
			String productTableName, String productTableIdName, String productTableIdUdrName,
			List<DbFactory.IFieldDefinition> tableFields,
			List<DbFactory.IFieldDefinition> productTableFields) {
		this.udrIdFactory=udrIdFactory;
		this.tableName=tableName;
		this.productTableIdName=productTableIdName;
        this.productTableName=productTableName;
		this.tableFields=tableFields;
		this.productTableFields=productTableFields;
		this.productTableIdUdrName = productTableIdUdrName; // np. carId
		tableIdName=tableName+"Id";
		tableFields.add(DbFactory.getIdFieldDefinition(tableIdName,ISqlDbStatementBaseParam.ParamType.INTEGER,UdrStruct.FieldType.IDENTIFIER));
		productTableFields.add(DbFactory.getIdFieldDefinition(tableIdName,ISqlDbStatementBaseParam.ParamType.INTEGER,UdrStruct.FieldType.IDENTIFIER));
		// This overload passes both the column name and the struct field name, so the converter
		// can map between them.
		productTableFields.add(DbFactory.getIdFieldDefinition(productTableIdName, productTableIdUdrName, ISqlDbStatementBaseParam.ParamType.INTEGER,UdrStruct.FieldType.IDENTIFIER));
		tableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(tableFields, udrIdFactory);
		productTableRowConverter = DbFactory.createUdrRowConverterByFieldDefinition(productTableFields, udrIdFactory);
		initTableSql();
		initProductTableSql();
	}

	

	/**
	 * Builds the header-table SQL from the non-primary-key fields. With fields Name and Price in
	 * table Doc, insertQuery becomes "INSERT INTO Doc(Name,Price,Creation,LastUpdate)
	 * VALUES(:Name,:Price" and updateQuery becomes "UPDATE Doc SET Name=:Name,Price=:Price".
	 */
	private void initTableSql(){
		insertQuery="INSERT INTO "+tableName+"(";
		updateQuery="UPDATE "+tableName+" SET ";
		readIdQuery= "SELECT "+tableIdName+" FROM "+tableName;
		// Deletion is soft: it only clears IsActive and stamps LastUpdate, and restoreQuery
		// reverses it.
		deleteQuery="UPDATE "+tableName+" SET IsActive=0,LastUpdate=getdate() WHERE "+tableIdName+"=:"+tableIdName+"";
		restoreQuery="UPDATE "+tableName+" SET IsActive=1,LastUpdate=getdate() WHERE "+tableIdName+"=:"+tableIdName+"";
		selectQuery="SELECT "+tableName+".* FROM "+tableName;
		for(int i=0;i<tableFields.size();i++){
			DbFactory.IFieldDefinition fd=tableFields.get(i);
			if(!fd.isPrimaryKey()) {
				insertQuery+=fd.getName();
				updateQuery+=fd.getName()+"=:"+fd.getName();
				insertQuery+=",";
				updateQuery+=",";
			}
		}
		// Each field appends a trailing comma, so the last character is cut off. This leaves a
		// well-formed list as long as at least one non-key field exists.
		insertQuery=insertQuery.substring(0, insertQuery.length()-1);
		updateQuery=updateQuery.substring(0, updateQuery.length()-1);
		insertQuery+=",Creation,LastUpdate) VALUES(";
		for(int i=0;i<tableFields.size();i++){
			DbFactory.IFieldDefinition fd=tableFields.get(i);
			if(!fd.isPrimaryKey()){
				insertQuery+=":"+fd.getName();
				insertQuery+=",";
			}
		}
		// The VALUES list is left open on purpose. insertNowDateQuery appends the getdate() values
		// and the closing parenthesis.
		insertQuery=insertQuery.substring(0, insertQuery.length()-1);
		updateQuery+="";
	}

	
	/**
	 * Product inserts name the product id and the document id explicitly ahead of the other
	 * fields. For DocProduct keyed by ProductId, with a field Qty, the result is "INSERT INTO
	 * DocProduct(ProductId,DocId,Qty,Creation,LastUpdate) VALUES(:ProductId,:DocId,:Qty".
	 */
	private void initProductTableSql(){
		insertProductQuery="INSERT INTO "+productTableName+"(";
		insertProductQuery+=productTableIdName+","+tableIdName+",";		
		updateProductQuery="UPDATE "+productTableName+" SET ";
		deleteProductQuery = "DELETE FROM "+productTableName+" WHERE "+tableIdName+"=:"+tableIdName+" AND "+productTableIdName+"=:"+productTableIdName+"";
		selectProductsQuery="SELECT "+productTableName+".* FROM "+productTableName;
		
		for(int i=0;i<productTableFields.size();i++){
			DbFactory.IFieldDefinition fd=productTableFields.get(i);
			if(!fd.isPrimaryKey()) {
				insertProductQuery+=fd.getName();
				updateProductQuery+=fd.getName()+"=:"+fd.getName();
				insertProductQuery+=",";
				updateProductQuery+=",";
			}
		}
		// Because the two id columns already end with a comma, trimming still works when the
		// product table has no non-key fields.
		insertProductQuery=insertProductQuery.substring(0, insertProductQuery.length()-1);
		updateProductQuery=updateProductQuery.substring(0, updateProductQuery.length()-1);
		insertProductQuery+=",Creation,LastUpdate) VALUES(";
		insertProductQuery+=":"+productTableIdName+","+":"+tableIdName+","; 
		for(int i=0;i<productTableFields.size();i++){
				DbFactory.IFieldDefinition fd=productTableFields.get(i);
				if(!fd.isPrimaryKey()){
					insertProductQuery+=":"+fd.getName();
					insertProductQuery+=",";
				}
			}
		insertProductQuery=insertProductQuery.substring(0, insertProductQuery.length()-1);
	}
	
	/**
	 * Soft-deletes one document in its own transaction. The returned struct is built locally from
	 * docId and false rather than read back from the database.
	 */
	public UdrStruct deleteById(UdrIdentifier docId, ISqlDbResource res,IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerExceptionKK20, EDbNoneTransactionException{
		try {
			locStartTransaction(res);
			TSqlDbNamedFactory.write(res, deleteQuery(), TSqlDbNamedFactory.createOneIntIdParamList(tableIdName+"",docId,udrIdFactory), "",false);
			locCommitTransaction(res);
		}catch (EDbNoneTransactionException e1) {
			locRollbackTransaction(res);
			throw new EDbControllerExceptionKK20("Błąd w funkcji JDbLibDocProduct.DeleteById "+e1.getMessage(),e1);
		}catch (ESqlDbException e1) {
			locRollbackTransaction(res);
			throw new EDbControllerExceptionKK20("Błąd w funkcji JDbLibDocProduct.DeleteById "+e1.getMessage(),e1);
		}finally{
			if(releaseResource) res.release();
		}
		TBasicUdrStruct bus=new TBasicUdrStruct();
		bus.addIdentifierValue(tableIdName+"", docId);
		bus.addBooleanValue("IsActive", false);
		return bus;
	}

	/**
	 * Mirror of deleteById that sets IsActive back to 1 and reports true.
	 */
	public UdrStruct restoreById(UdrIdentifier docId, ISqlDbResource res,IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerExceptionKK20, EDbNoneTransactionException{
		try {
			locStartTransaction(res);
			TSqlDbNamedFactory.write(res, restoreQuery(), TSqlDbNamedFactory.createOneIntIdParamList(tableIdName+"",docId,udrIdFactory), "",false);
			locCommitTransaction(res);
		}catch (EDbNoneTransactionException e1) {
			locRollbackTransaction(res);
			throw new EDbControllerExceptionKK20("Błąd w funkcji JDbLibDocProduct.RestoreById "+e1.getMessage(),e1);
		}catch (ESqlDbException e1) {
			locRollbackTransaction(res);
			throw new EDbControllerExceptionKK20("Błąd w funkcji JDbLibDocProduct.RestoreById "+e1.getMessage(),e1);
		}finally{
			if(releaseResource) res.release();
		}
		TBasicUdrStruct bus=new TBasicUdrStruct();
		bus.addIdentifierValue(tableIdName+"", docId);
		bus.addBooleanValue("IsActive", true);
		return bus;
	}

	/**
	 * Collects every product row whose document id equals docId into a table of STRUCT elements.
	 * The rows are converted by productTableRowConverter, so they carry both id fields.
	 */
	public UdrTable readProductsById(UdrIdentifier docId, ISqlDbResource res,IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerExceptionKK20{
		try {
			final UdrClosableIterator it=TSqlDbNamedFactory.readIteratorWithRowConv(res, readProductsQuery(), TSqlDbNamedFactory.createOneIntIdParamList(tableIdName+"",docId,udrIdFactory), productTableRowConverter, releaseResource);
			TBaseUdrTable t=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while(it.next()) t.addElement(it.getCurrentValue());
			// The iterator is closed only after the loop has drained it. An exception thrown
			// inside the loop skips this close.
			it.close();
			return t;
		} catch (ESqlDbException e1) {
			throw new EDbControllerExceptionKK20(e1.getMessage(),e1);
		} catch (UdrException e) {
			throw new EDbControllerExceptionKK20(e.getMessage(),e);
		} finally {
			if(releaseResource) res.release();
		}
	}

	
	/** Czytanie wszystkich rekordów tabeli posortowanych po id
	 * 
	 * @param udrIdFactory 
	 * @param res
	 * @throws EDbControllerExceptionKK20
	 */
	public UdrClosableIterator readListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource res) throws EDbControllerExceptionKK20 {
		// Shortcut for the overload below, always asking for the resource to be released.
		return readListForBuffer(udrIdFactory, res, true);
	}

	/** Czytanie wszystkich rekordów tabeli posortowanych po id
	 * 
	 * @param udrIdFactory 
	 * @param res
	 * @param releaseResource
	 * @throws EDbControllerExceptionKK20
	 */
	public UdrClosableIterator readListForBuffer(IUdrIdFactory udrIdFactory, ISqlDbResource res, boolean releaseResource) throws EDbControllerExceptionKK20 {
		// The ordered select has no placeholders, so an empty parameter list is passed.
		ArrayList<ISqlDbStatementNamedParam> pl = new ArrayList<ISqlDbStatementNamedParam>();
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(res, readAllOrderByIdQuery(), pl, tableRowConverter, releaseResource);
		} catch (ESqlDbException e1) {
			throw new EDbControllerExceptionKK20(e1.getMessage(),e1);
		} finally {
			if (releaseResource) res.release();			
		}
	}

	
	/**
	 * Row converter that reduces any row to a single STRING column, Name, at position 0.
	 */
	private static class JNameConverter implements UdrRowConverter{
		IUdrIdFactory udrIdFactory=null;
		
		JNameConverter(IUdrIdFactory udrIdFactory){
			this.udrIdFactory=udrIdFactory;
		}
		
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap cm=UdrFactory.createColumnMap();
			cm.put("Name", new TUdrColumnMapItem(0,UdrStruct.FieldType.STRING));
			return cm;
		}

		/**
		 * Looks up where Name sits in the incoming row through the source column map, then copies
		 * only that value into a one-element row.
		 */
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException{
			//z wiersza brana jest tylko kolumna Name
			Object [] bus=new Object[1];
			String s=(String)row[columnMap.get("Name").getColumnNumber()];
			bus[0]=s;
			return bus;
		}
	}
	
	
	/** Czyta listę wszystkich id rekordów tabeli
	 * 
	 * @param res
	 * @throws EDbControllerExceptionKK20
	 */
	public UdrClosableIterator readContractIdIterator(ISqlDbResource res) throws EDbControllerExceptionKK20 {
		ArrayList<ISqlDbStatementNamedParam> pl = new ArrayList<ISqlDbStatementNamedParam>();
		try {
			// The converter maps the single id column to a field with the same name, so each
			// element carries just the document id.
			return TSqlDbNamedFactory.readIteratorWithRowConv(res, readIdQuery(), pl, TSqlDbNamedFactory.createOneIntUdrRowConverter(tableIdName+"",tableIdName+""), true);
		} catch (ESqlDbException e1) {
			throw new EDbControllerExceptionKK20(e1.getMessage(),e1);
		} finally {
			res.release();			
		}
	}

	/** Czyta listę id rekordów zmienionych od podanego IDateTime
	 * 
	 * @param res
	 * @param lastUpdate
	 * @throws EDbControllerExceptionKK20
	 */
	public UdrClosableIterator readIdSinceLastUpdateIterator(ISqlDbResource res, IDateTime lastUpdate) throws EDbControllerExceptionKK20 {
		try {
			// Runs "SELECT DocId FROM Doc WHERE LastUpdate>=:LastUpdate" for a table named Doc,
			// binding lastUpdate as the only parameter.
			return TSqlDbNamedFactory.readIteratorWithRowConv(res, readIdQuerySinceLastUpdate(), getSelectSinceLastUpdateParam(lastUpdate), TSqlDbNamedFactory.createOneIntUdrRowConverter(tableIdName+"",tableIdName+""), true);
		} catch (ESqlDbException e1) {
			throw new EDbControllerExceptionKK20(e1.getMessage(),e1);
		} finally {
			res.release();			
		}
	}
	
	/**
	 * The id parameter is added only when the struct already carries an id. write uses that same
	 * check to choose between insert and update, so the insert SQL never needs an id.
	 */
	private void addTableParams(UdrStruct dataBuffor,List<ISqlDbStatementNamedParam> pl) throws UdrException{
		if (dataBuffor.hasField(tableIdName))
			pl.add(TSqlDbNamedFactory.createParam(tableIdName,udrIdFactory.getIntFromId(dataBuffor.getFieldIdentifierValue(tableIdName))));
		for(int i=0;i<tableFields.size();i++){
			DbFactory.IFieldDefinition fd=tableFields.get(i);
			if(!fd.isPrimaryKey())
				pl.add(getParam(dataBuffor, fd));
		}
	}

	//id dokumentu i produktu dodawane jawnie, pola klucza głównego pomijane
	private void addProductTableParams(UdrStruct dataBuffor,List<ISqlDbStatementNamedParam> pl, UdrIdentifier id_Prod) throws UdrException{
		// The document id comes from the argument, not from the product struct. This lets
		// positionInsert pass the id that was just generated.
		pl.add(TSqlDbNamedFactory.createParam(tableIdName,udrIdFactory.getIntFromId(id_Prod)));
		// Reads the product id from the struct field productTableIdUdrName but binds it under the
		// column name productTableIdName, which the product SQL uses.
		pl.add(TSqlDbNamedFactory.createParam(productTableIdName,udrIdFactory.getIntFromId(dataBuffor.getFieldIdentifierValue(productTableIdUdrName))));
		for(int i=0;i<productTableFields.size();i++){
			DbFactory.IFieldDefinition fd=productTableFields.get(i);
			if(!fd.isPrimaryKey())
				pl.add(getParam(dataBuffor, fd));
		}
	}	
	
		
	/**
	 * For each product struct, a true IsNew flag causes an insert, otherwise a true IsChanged flag
	 * causes an update; any other row is left as it is. No transaction is opened here, so the
	 * statements join the caller's transaction.
	 */
	public void positionUpdate(UdrStruct bus, ISqlDbResource res, String dbId, IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerExceptionKK20, EDbNoneTransactionException, UdrException, ESqlDbException {
		try {
			int i=-1;
			UdrTable listProducts=bus.getFieldTableValue(productTableName);
			for(i=0;i<listProducts.getCount();i++){
				ArrayList<ISqlDbStatementNamedParam> pl=new ArrayList<ISqlDbStatementNamedParam>();
				UdrStruct productStruct=(UdrStruct)listProducts.getValue(i);
				// Parameters are built before the flags are checked, because the insert and update
				// statements bind the same names.
				addProductTableParams(productStruct, pl,bus.getFieldIdentifierValue(tableIdName));
				if(productStruct.getFieldBooleanValue("IsNew")){
					//wstawiamy nowy produkt
					TSqlDbNamedFactory.write(res, insertProductNowDateQuery(),pl,"",false);
				}else if(productStruct.getFieldBooleanValue("IsChanged")){
					//updatujemy produkt
					TSqlDbNamedFactory.write(res, updateProductNowDateQuery(),pl,"",false);
				}
			} 
		} finally {
			if (releaseResource) res.release();
		}		
	}

	/**
	 * Inserts every product of the struct regardless of its flags, all tied to the document id.
	 * The id is passed as an int and converted through the factory.
	 */
	public void positionInsert(UdrStruct bus, ISqlDbResource res, String dbId, IUdrIdFactory udrIdFactory, boolean releaseResource, int id) throws EDbControllerExceptionKK20, EDbNoneTransactionException, UdrException, ESqlDbException {
		int i=-1;
		try {
			TBasicUdrStruct busId=new TBasicUdrStruct();
	        busId.addIdentifierValue(tableIdName+"", udrIdFactory.createFromInt(id));
			// Products are read from the struct after the new id has been merged into it.
			UdrStruct combinebus=UdrFactory.combineUdrStruct(bus, busId);
			UdrTable listProducts=combinebus.getFieldTableValue(productTableName);
			for(i=0;i<listProducts.getCount();i++){
				ArrayList<ISqlDbStatementNamedParam> pl=new ArrayList<ISqlDbStatementNamedParam>();
				UdrStruct productStruct=(UdrStruct)listProducts.getValue(i);
				addProductTableParams(productStruct, pl,busId.getFieldIdentifierValue(tableIdName));
				TSqlDbNamedFactory.write(res, insertProductNowDateQuery(),pl,"",false);
			}
		} finally {
			if (releaseResource) res.release();
		}		
	}

	
	/**
	 * Saves a document and its products in one transaction and returns the struct reread from the
	 * database. For a struct without DocId, the header insert returns, for example, 42; the
	 * products are then inserted with DocId 42, and the returned struct is row 42.
	 */
	public UdrStruct write(UdrStruct bus, ISqlDbResource res, String dbId, IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerExceptionKK20, EDbNoneTransactionException {
		try {
			try {
				locStartTransaction(res);
				final ArrayList<ISqlDbStatementNamedParam> pl=new ArrayList<ISqlDbStatementNamedParam>();
				int insertId=-1;
				try {
					addTableParams(bus, pl);
					if(!bus.hasField(tableIdName+"")){
						// dbId is passed only for the insert, and the int that write returns is
						// taken as the new document id.
						insertId = TSqlDbNamedFactory.write(res, insertNowDateQuery(),pl,dbId,false);
						// releaseResource is false so that the resource stays open for the product
						// inserts, the commit and the final reread.
						positionInsert(bus, res, dbId, udrIdFactory, false, insertId);
						TBasicUdrStruct busId=new TBasicUdrStruct();
						busId.addIdentifierValue(tableIdName, udrIdFactory.createFromInt(insertId));
						// Merges the new id into bus so that the reread in the finally block can
						// find the row.
						bus=UdrFactory.combineUdrStruct(bus, busId);
					} else {
						// The update binds the id through addTableParams and matches it in the
						// WHERE clause that updateNowDateQuery appends.
						TSqlDbNamedFactory.write(res, updateNowDateQuery(),pl,"",false);
						positionUpdate(bus,res,dbId,udrIdFactory, false);
					}
				} catch (UdrException e1) {
					// Rewrapping the struct error as ESqlDbException sends it through the catch
					// below, which rolls back.
					throw new ESqlDbException("Błąd w funkcji "+tableName+"write",e1);
				}
				// locCommitTransaction rolls back and throws on a failed commit, so it is reported
				// to the caller.
				locCommitTransaction(res);
			}catch (EDbNoneTransactionException e1) {
	            locRollbackTransaction(res);
	            throw new EDbControllerExceptionKK20("Błąd w funkcji "+tableName+"write",e1);
	        }catch (ESqlDbException e1) {
	            locRollbackTransaction(res);
	            e1.printStackTrace();
	            throw new EDbControllerExceptionKK20("Błąd w funkcji "+tableName+"write",e1);
	        }
		}finally{
			try {
				// Runs after success and failure alike, on the still-open resource. A struct error
				// while reading the id is ignored here.
				bus=readById(bus.getFieldIdentifierValue(tableIdName), res, udrIdFactory, false);
			} catch (UdrException e) {
			}
			if(releaseResource) res.release();
		}       
		return bus;
	}
	

	/**
	 * Returns one header row converted by tableRowConverter. Product rows are not included;
	 * readProductsById loads them.
	 */
	public UdrStruct readById(UdrIdentifier id, ISqlDbResource res, IUdrIdFactory udrIdFactory, boolean releaseResource) throws EDbControllerExceptionKK20{
		try {
			return TSqlDbNamedFactory.readStructWithRowConv(
					res, 
					readQueryById(), 
					TSqlDbNamedFactory.createOneIntIdParamList(tableIdName+"",id,udrIdFactory),
					tableRowConverter,   
					"error "+tableName+"ReadById",
					releaseResource);
		} catch (ESqlDbException e1) {
			throw new EDbControllerExceptionKK20(e1.getMessage(),e1);
		} finally {
			if(releaseResource) res.release();
		}
	}
	

	/** Czyta tylko zmienione od lastUpdate
	 * 
	 * @param res
	 * @param active
	 * @param lastUpdate
	 * @param udrIdFactory
	 * @throws EDbControllerExceptionKK20 
	 */
	public UdrClosableIterator readListForBufferSinceLastUpdate(ISqlDbResource res, boolean active, IDateTime lastUpdate, IUdrIdFactory udrIdFactory) throws EDbControllerExceptionKK20 {
		try {
			return TSqlDbNamedFactory.readIteratorWithRowConv(res, getSelectSinceLastUpdate(active), getSelectSinceLastUpdateParam(lastUpdate), tableRowConverter, true);
		} catch (ESqlDbException e1) {
			throw new EDbControllerExceptionKK20(e1.getMessage(),e1);
		} finally {
			res.release();			
		}
	}


	/**
	 * For Doc with active set, this yields "SELECT Doc.* FROM Doc WHERE
	 * Doc.LASTUPDATE>=:LastUpdate AND Doc.IsActive=1 ORDER BY Doc.LASTUPDATE, Doc.DocId". Sorting
	 * by id as well gives a fixed order when rows share a timestamp.
	 */
	protected String getSelectSinceLastUpdate(boolean active) {
		String query=selectQuery();
		query+=" WHERE "+tableName+".LASTUPDATE>=:LastUpdate ";
		if(active) query+=" AND "+tableName+".IsActive=1 ";
		query+=" ORDER BY "+tableName+".LASTUPDATE, "+tableName+"."+tableIdName;
		return query;
	}
	
	/**
	 * Binds the single LastUpdate placeholder used by both since-last-update queries.
	 */
	protected static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate) {
		ArrayList<ISqlDbStatementNamedParam> pl=new ArrayList<ISqlDbStatementNamedParam>();
		pl.add(TSqlDbNamedFactory.createParam("LastUpdate",lastUpdate));		
		return pl;
	}
	
	/**
	 * Both start failures become EDbNoneTransactionException, which is the type the callers
	 * declare.
	 */
	protected static void locStartTransaction(ISqlDbResource res) throws EDbNoneTransactionException {
		try {
			res.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException(e.getMessage(),e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(),e);
		}
	}
	

	/**
	 * Throws an unchecked exception after rolling back, so the callers' catch blocks for checked
	 * exceptions do not roll back a second time.
	 */
	protected static void locCommitTransaction(ISqlDbResource res) {
		try {
			res.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			locRollbackTransaction(res);
			throw new IllegalStateException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
			locRollbackTransaction(res);
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Rollback errors are only printed, so a rollback inside a catch block does not replace the
	 * exception being rethrown.
	 */
	protected static void locRollbackTransaction(ISqlDbResource res) {
		try {
			res.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}	

	
	protected String selectQuery() {
		return selectQuery;
	}
	
	private String insertQuery() {
		return insertQuery; 
	}

	/**
	 * Completes the open insert string, for example turning "...VALUES(:Name,:Price" into
	 * "...VALUES(:Name,:Price,getdate(),getdate())".
	 */
	private String insertNowDateQuery() {
		return insertQuery()+nowLastUpdateCreationDateInsert; 
	}

	private String insertProductQuery() {
		return insertProductQuery; 
	}

	/**
	 * Public, so other code can run the product insert with the same timestamps.
	 */
	public String insertProductNowDateQuery() {
		return insertProductQuery()+nowLastUpdateCreationDateInsert; 
	}

	private String updateQuery() {
		return updateQuery;
	}

	/**
	 * Produces "UPDATE Doc SET Name=:Name,Price=:Price,LastUpdate=getdate()WHERE DocId=:DocId" for
	 * a table Doc with fields Name and Price.
	 */
	private String updateNowDateQuery() {
		return updateQuery()+nowLastUpdateDateUpdate
				+"WHERE "+tableIdName+"=:"+tableIdName+"";
	}


	private String updateProductQuery() {
		return updateProductQuery;
	}

	/**
	 * Identifies the product row by both the document id and the product id, matching the two
	 * parameters that addProductTableParams always adds first.
	 */
	private String updateProductNowDateQuery() {
		return updateProductQuery()+nowLastUpdateDateUpdate
				+"  WHERE "+tableIdName+"=:"+tableIdName+" AND "+productTableIdName+"=:"+productTableIdName;
	}
	
	private String deleteProductQuery() {
		return deleteProductQuery;
	}

	private String readQueryById() {
		return selectQuery()+" WHERE "+tableName+"."+tableIdName+"=:"+tableIdName+"";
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
		// Filters product rows by the document id column in the product table.
		return selectProductsQuery()+" WHERE "+productTableName+"."+tableIdName+"=:"+tableIdName+"";
	}

	private String readAllOrderByIdQuery() {
		return selectQuery()+" order by "+tableName+"."+tableIdName+"";
	}

	private String readIdQuery() {
		return readIdQuery;
	}


	private String readIdQuerySinceLastUpdate() {
		String s=readIdQuery()+" WHERE LastUpdate>=:LastUpdate";
		return s;
	}


	/**
	 * Delegates to DbFactory with the factory given to the constructor, so the conversion does not
	 * depend on the factory passed to the calling method.
	 */
	private ISqlDbStatementNamedParam getParam(UdrStruct hi,
			DbFactory.IFieldDefinition fd) throws UdrException{
		return DbFactory.getParam(hi, fd, udrIdFactory);
	}
}
