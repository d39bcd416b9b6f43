/*
 * Reads and writes product groups in the ProductGroup table together with their child-group links
 * (ProductGroupTree) and POS links (PosProductGroup), building the SQL text here and running it
 * through TSqlDbFactory or TSqlDbNamedFactory on a caller-supplied ISqlDbResource. Reads left-join
 * the group with both link tables, so one group spans several result rows;
 * TProductGroupUdrVerticalConverter folds those rows into one struct holding two nested tables.
 * Writes choose among insert and update variants by WriteMode, by whether the incoming
 * ProductGroupId is null, and by the database version number (4 or more adds the customer columns,
 * 23 or more the serial-number column, above 28 the product SyncLastUpdate column). Write and
 * delete paths wrap their statements in a transaction, and rewrite link tables by deleting and
 * then re-inserting rows. Methods that call getIdFactory need setIdFactory to have been called
 * first.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.pos72db.TDbLib.WriteMode;
import pl.com.galnolix.pos72db.TDbLibVersionControlBase.VersionOfDatabase;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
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
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Only static members; the one piece of shared state is the id factory below, which every caller
 * of this class sees.
 */
public class TDbLibProductGroup {

	/**
	 * Stays null until setIdFactory is called; it is used by the write and delete paths and by
	 * TAPIProductGroupConverter, while the read methods take their own factory as a parameter.
	 */
	private static IUdrIdFactory locIdFactory = null;
	
	private static IUdrIdFactory getIdFactory() { return locIdFactory;}
	public static void setIdFactory(IUdrIdFactory v) {locIdFactory = v;};

	/**
	 * Soft delete keyed by a named :extid parameter, so it must go through TSqlDbNamedFactory; it
	 * deactivates every row with that ExternalId, whether or not it is already inactive.
	 */
	private static String deleteProductGroupQuery_dataExchange = 
				  "UPDATE ProductGroup SET IsActive=0, LastUpdate = GETDATE() "
				+ "WHERE ExternalId = :extid";
	
	
	/**
	 * The %s slot is filled by String.format in dataExchangeProductGroupDeleteById, either with an
	 * extra SET clause or with an empty string; only products still active are touched.
	 */
	private static String deleteProductQueryByProductGroup = "UPDATE Product SET IsActive=0, LastUpdate = GETDATE() %s "+
												"WHERE IsActive = 1 "+
												"AND GroupId = :gid";
	
	/**
	 * Must run before the product soft delete: its subquery selects only active products, so once
	 * those products are set to IsActive=0 their barcodes would no longer be matched.
	 */
	private static String deleteProductBarcodeQuery_DataExchange = 
			"DELETE FROM Barcode "
		  + "WHERE ProductId IN (Select ProductId FROM Product WHERE IsActive = 1 "
		  + "AND GroupId = :gid)";
	
	/**
	 * The two left joins give one row per child-group and POS pair, for example a group with 2
	 * child groups and 3 POS links yields 6 rows; a group with neither still yields one row with
	 * null ChildGroupId and PosId.
	 */
	private static String selectQuery (){
		return "SELECT "
				+ " ProductGroup.* , tree.childgroupid,PosProductGroup.PosId "
				+ "FROM ProductGroup left join ProductGroupTree tree on "
				+ "(productgroup.groupId = tree.groupId) " 
				+ "left join PosProductGroup on (productgroup.groupId = PosProductGroup.groupId)";
	}
	/**
	 * Pobranie podgrupy + listy pozostalych struktur podczepionych do niej
	 * @return string zapytania SQL
	 */
	private static String readQuery (){
		// No IsActive filter, so a soft-deleted group is still returned.
		return selectQuery() + 
				" WHERE GroupId=? ";
	}
	
	/**
	 * Matches on Name with no IsActive filter.
	 */
	private static String readQueryByName (){
		return selectQuery() + 
				" WHERE Name=? ";
	}
	
	/**
	 * Pobranie grupy produktow + listy pozostalych struktur, na ktora wskazuje produkt + listy grup prod. + listy poszczegolnych lokalizacji
	 */
	private static String readByProductQuery(){
		// The extra join with the WHERE on Product.ProductId keeps only the group rows of that one
		// product.
		return selectQuery() + " "
				+ "LEFT JOIN Product on (ProductGroup.GroupId = Product.GroupId) " 
				+ "WHERE Product.ProductId=? ";
	}
	
	/**
	 * Only active groups; used to fill a buffer with every group.
	 */
	private static String readAllQuery() {
		return selectQuery() + "WHERE isActive =1 ";
	}
	
	/**
	 * Returns an unfinished statement: callers append the two date values and the closing
	 * parenthesis. Placeholders are 3, or 6 with the customer columns, matching the positions
	 * filled by addParams.
	 */
	private static String insertQuery(boolean parIsCustomerOption) {
		String res = "INSERT INTO ProductGroup(IsActive,Name,ExternalId";
		if(parIsCustomerOption)
			res += ",CustomerAge,QuantityRequired,WeightRequired";
		res += ",Creation,LastUpdate) VALUES(?,?,?";
		if(parIsCustomerOption)
			res += ",?,?,?";
		
		return res;
	}
	
	private static String insertNowDateQuery(boolean parIsCustomerOption) {
		// Both Creation and LastUpdate come from the server clock, so no extra parameters are
		// needed.
		return insertQuery(parIsCustomerOption) + ",getdate(),getdate())";
	}
	
	private static String insertWithDateQuery(boolean parIsCustomerOption) {
		// Creation becomes the next placeholder (position 4, or 7 with the customer columns);
		// LastUpdate comes from the server clock.
		return insertQuery(parIsCustomerOption) + ",?,getDate())";
	}
	
	/**
	 * GroupId is always the last placeholder. With the first flag set, Creation, LastUpdate and
	 * GroupId are all parameters; for example both flags true give 9 placeholders: the 6 from
	 * addParams, then Creation 7, LastUpdate 8, GroupId 9. Without it LastUpdate uses getDate().
	 */
	private static String insertWithIdAndDateQuery(boolean parDatabaseUpdatedSoitHasLastUpdate, boolean parIsCustomerOption) {
		String strQuery = "INSERT INTO ProductGroup(IsActive,Name,ExternalId,";
		if(parIsCustomerOption)
			strQuery += "CustomerAge,QuantityRequired,WeightRequired,";
		strQuery += "Creation,LastUpdate,GroupId) VALUES(?,?,?";
		if(parIsCustomerOption)
			strQuery += ",?,?,?";
		if(parDatabaseUpdatedSoitHasLastUpdate) {
			strQuery += ",?,?,?)";
		}else {
			strQuery += ",?,getDate(),?)";			
		}
		
		return strQuery;
	}
	
	/**
	 * No WHERE clause here; the callers below append the date columns and the GroupId condition.
	 */
	private static String updateQuery(boolean parIsCustomerOption) {
		String res =  "UPDATE ProductGroup SET IsActive=?,Name=?,ExternalId=? ";
		if(parIsCustomerOption)
			res += ", CustomerAge = ? ,QuantityRequired = ? ,WeightRequired = ?";
		return res;
	}
	
	private static String updateNowDateQuery(boolean parIsCustomerOption) {
		// GroupId becomes placeholder 4, or 7 with the customer columns.
		return updateQuery(parIsCustomerOption) + ",LastUpdate=getdate() WHERE GroupId=?";
	}
	
	/**
	 * The trailing placeholders are in the same order as in insertWithIdAndDateQuery (Creation,
	 * optional LastUpdate, GroupId), so one parameter list fits either statement.
	 */
	private static String updateWithDateQuery(boolean parDatabaseUpdatedSoitHasLastUpdate, boolean parIsCustomerOption) {
		if(parDatabaseUpdatedSoitHasLastUpdate)
			return updateQuery(parIsCustomerOption) + ",Creation=?,LastUpdate=? WHERE GroupId=?";
		return updateQuery(parIsCustomerOption) + ",Creation=?,LastUpdate=getDate() WHERE GroupId=?";
	}

	/**
	 * Soft delete: the row stays and only IsActive and LastUpdate change.
	 */
	private static String deleteQuery() {
		return "UPDATE ProductGroup SET  IsActive=0, LastUpdate=getDate() WHERE GroupId=?";
	}
	/**
	 * Used as an existence probe for a GroupId; only the LastUpdate value is read back.
	 */
	private static String getIsProductGroup() {
		return "Select LastUpdate from ProductGroup WHERE GroupId=?";
	}

	/**
	 * Link rows are removed outright, not deactivated.
	 */
	private static String deleteProductGroupTreeQuery() {
		return "DELETE FROM ProductGroupTree WHERE GroupId= ? ";
	}
	
	private static String deletePosProductGroupQuery() {
		return "DELETE FROM PosProductGroup WHERE GroupId= ? ";
	}
	
	private static String insertProductGroupTree() {
		return "INSERT INTO ProductGroupTree( GroupId, ChildGroupId) VALUES (?, ?)";
	}
	
	private static String insertPosProductGroup() {
		return "INSERT INTO PosProductGroup( GroupId, PosId) VALUES (?, ?)";
	}
	
	/**
	 * Returns one row per active product assigned to the group.
	 */
	private static String isConntectedNonDeletedProductWithProductGroup() {
		return "SELECT 1 FROM Product WHERE IsActive=1 AND GroupId = ? ";
	}
	
	/**
	 * Runs a probe read first, then in one transaction removes the group's ProductGroupTree links
	 * and soft-deletes the group; PosProductGroup rows are left as they are. Returns a struct with
	 * the id and IsDeleted=true.
	 */
	public static UdrStruct productGroupDeleteById (UdrIdentifier parIdOfProductGroup, ISqlDbResource parDbResource, boolean parRelease) throws SqlDbNoneTransactionException, ESqlDbException {
		try {
			//sprawdzenie czy do pozycji asortymentowej sa przypisane jakieś towary, gdy tak to blad
			boolean connectedProduct = false;
			// The outcome of the probe read decides whether deletion continues: a normal return
			// from readStructWithRowConv leads to the throw below, while an ESqlDbException from
			// it lets deletion proceed.
			try {
				TSqlDbFactory.readStructWithRowConv (
						parDbResource, 
						isConntectedNonDeletedProductWithProductGroup(), 
						TSqlDbFactory.createOneIntIdParamList(parIdOfProductGroup, getIdFactory()), 
						TSqlDbFactory.createEmptyUdrRowConverter(),
						"",
						false);
				connectedProduct = false;
			}
			catch (ESqlDbException e) {
				connectedProduct = true;
			}
			if(connectedProduct==false)
					throw new ESqlDbException("Nie można usunąć asortymentu gdyż jest powiązany z nim towar");
			
			// The transaction is opened only after the probe, so a refusal needs no rollback.
			locStartTransaction(parDbResource);
			
			// Links are removed before the group itself is soft-deleted, both inside the same
			// transaction.
			TSqlDbFactory.write(
					parDbResource, 
					deleteProductGroupTreeQuery(), 
					TSqlDbFactory.createOneIntIdParamList(parIdOfProductGroup, getIdFactory()), 
					"",
					false);
			
			TSqlDbFactory.write(
					parDbResource, 
					deleteQuery(), 
					TSqlDbFactory.createOneIntIdParamList(parIdOfProductGroup, getIdFactory()), 
					"",
					false);
			
						
			// Built before the commit; locCommitTransaction only prints its errors, so the caller
			// receives this struct even when the commit fails.
			TBasicUdrStruct resultStruct = new TBasicUdrStruct();
			resultStruct.addIdentifierValue("ProductGroupId", parIdOfProductGroup);
			resultStruct.addBooleanValue("IsDeleted", true);
			
			locCommitTransaction(parDbResource);
			
			return resultStruct;
			
		} finally {
			// Runs on the throw paths as well, including the refusal above.
			if (parRelease) {
				parDbResource.release();
			}
		}
	}
	
	/**
	 * Uses the idFactory passed in, not the static one; parVersion decides whether the converter
	 * adds the customer fields.
	 */
	public static UdrStruct productGroupReadById(IUdrIdFactory idFactory, UdrIdentifier parIdOfProductGroup,
		ISqlDbResource parDbResource, boolean parRelease, VersionOfDatabase parVersion) throws ESqlDbException {

		return TSqlDbFactory.readStructWithVertConv(
				parDbResource,
				readQuery(), 
				TSqlDbFactory.createOneIntIdParamList(parIdOfProductGroup, idFactory),
				new TProductGroupUdrVerticalConverter(idFactory, parVersion), 
				"blad ProductReadById", 
				parRelease);
		}
	
	/**
	 * Looks up GroupIds for a list of external ids with one IN query and returns a table of
	 * structs, each holding one id under the key Param1; no IsActive filter is applied.
	 */
	public static UdrTable productGroupReadByListOfExternalIds(ArrayList<UdrIdentifier> parListOfIds, IUdrIdFactory factory,
			ISqlDbResource parDbResource, boolean parRelease) throws ESqlDbException {
		try {
			
			String strIds="";
			ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
			// Builds one named parameter per id; for 3 ids strIds becomes
			// ":extid0,:extid1,:extid2" and each value is the identifier's String.valueOf form.
			for(int x=0;x<parListOfIds.size();x++) {
				String paramName = "extid" + x;
				strIds +=":" + paramName;
				paramList.add(TSqlDbNamedFactory.createParam(paramName, String.valueOf(parListOfIds.get(x))));
				if((x+1)!=parListOfIds.size())
					strIds +=",";
			}
			// An empty list would leave "IN ()", which is invalid SQL; "IN (NULL)" matches no row,
			// so the result is an empty table.
			if(strIds.length()<=0)
				strIds +="NULL";
			
			UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(parDbResource,
					"select GroupId from ProductGroup where ExternalId in ("+strIds+")",
					paramList,
					TSqlDbNamedFactory.createOneIntUdrRowConverter("GroupId", "GroupId"), 
					false);
			
			TBaseUdrTable resultTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while(i.next()) {
				TBasicUdrStruct tempStruct = new TBasicUdrStruct();
				// Each GroupId is wrapped through the factory passed in, not the static one.
				tempStruct.addIdentifierValue("Param1", factory.createFromInt(i.getCurrentValue().getFieldIntegerValue("GroupId")));
				resultTable.addElement(tempStruct);
			}
			return resultTable;
		}
		catch(UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
			// Released only when asked for and when a resource was given.
			if(parRelease)
				if(parDbResource!=null)
					parDbResource.release();
		}
		
	}
	/**
	 * Same converter and release handling as productGroupReadById, but keyed by the group's Name.
	 */
	public static UdrStruct productGroupReadByName (IUdrIdFactory idFactory, String parName,
			ISqlDbResource parDbResource, boolean parRelease, VersionOfDatabase parVersion) throws ESqlDbException {
		
		return TSqlDbFactory.readStructWithVertConv(
				parDbResource,
				readQueryByName(), 
				TSqlDbFactory.createOneStringParamList(parName),
				new TProductGroupUdrVerticalConverter(idFactory, parVersion), 
				"blad ProductReadById", 
				parRelease);
		}
	
	/**
	 * Returns the group of the given product, with its child-group and POS tables.
	 */
	public static UdrStruct productGroupReadByProductId(IUdrIdFactory idFactory, UdrIdentifier parIdOfProduct,
			ISqlDbResource parDbResource, boolean parRelease, VersionOfDatabase parVersion) throws ESqlDbException {
		
		return TSqlDbFactory.readStructWithVertConv(
				parDbResource,
				readByProductQuery(), 
				TSqlDbFactory.createOneIntIdParamList(parIdOfProduct, idFactory),
				new TProductGroupUdrVerticalConverter(idFactory, parVersion), 
				"blad ProductReadById", 
				parRelease);		
	}
	
	/**
	 * Returns an open iterator over all active groups; the final argument is fixed to true, the
	 * position where the other read methods pass parRelease.
	 */
	public static UdrClosableIterator productGroupReadListForBuffer(IUdrIdFactory idFactory, ISqlDbResource parDbResource, 
			VersionOfDatabase parVersion)
			throws ESqlDbException {
		
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>() ; 

		return TSqlDbFactory.readIteratorWithVertConv(
				parDbResource, 
				readAllQuery(),
				paramList, 
				new TProductGroupUdrVerticalConverter(idFactory, parVersion), 
				true);
	}
	
	/**
	 * Dodanie parametrow do zapytan insert oraz update
	 * @throws UdrException
	 */
	private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct udrStruct,boolean parIsCustomerOption) throws UdrException {	
		// Builds the leading positional parameters shared by the insert and update statements:
		// IsActive 1, Name 2, ExternalId 3, and with the customer option CustomerAge 4,
		// QuantityRequired 5, WeightRequired 6. Callers continue numbering at 4 or 7.
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<> ();
		
		
		try{
		//pole IsActive: 0 gdy IsDeleted=true, 1 gdy IsDeleted=false
		int newIsActive = 1;
		// IsActive is the inverse of IsDeleted: IsDeleted=true writes 0, false writes 1.
		boolean isDeleted = udrStruct.getFieldBooleanValue("IsDeleted");
		if (isDeleted==true)
			newIsActive = 0;
		else 
			newIsActive = 1;
		//dodanie parametrow do listy
		paramList.add(TSqlDbFactory.createParam(1,newIsActive));
		paramList.add(TSqlDbFactory.createParam(2,udrStruct.getFieldStringValue("Name")));
		// A struct without ExternalId writes an empty string rather than leaving the column out,
		// so the placeholder count stays fixed.
		if (udrStruct.hasField("ExternalId")) {
			paramList.add(TSqlDbFactory.createParam(3,udrStruct.getFieldStringValue("ExternalId")));
		}else {
			paramList.add(TSqlDbFactory.createParam(3,""));
		}
		if(parIsCustomerOption) {
			paramList.add(TSqlDbFactory.createParam(4,udrStruct.getFieldIntegerValue("CustomerAge")));
			
			//wymagana ilosc
			if(udrStruct.getFieldBooleanValue("isQuantityRequired")) {
				paramList.add(TSqlDbFactory.createParam(5,new Integer(1)));
			}else {
				paramList.add(TSqlDbFactory.createParam(5,new Integer(0)));
			}
			//wymagana waga
			if(udrStruct.getFieldBooleanValue("isWeightRequired")) {
				paramList.add(TSqlDbFactory.createParam(6,new Integer(1)));
			}else {
				paramList.add(TSqlDbFactory.createParam(6,new Integer(0)));
			}
		}
		}catch (UdrException e){
			throw e;
		}
		
		return paramList;
	}
	
	/**
	 * Starts a transaction, then inserts or updates the group row according to WriteMode and
	 * whether ProductGroupId is null, rewrites the link tables when their fields are present, and
	 * commits. UdrException and ESqlDbException trigger a rollback and are rethrown wrapped; a
	 * failure to start the transaction propagates before the try block, so nothing is rolled back.
	 */
	public static UdrStruct productGroupWrite(UdrStruct parUdrStruct, ISqlDbResource parDbResource, String parInsertDescription, 
			WriteMode parWriteMode, boolean identityInsert, boolean parRelease,VersionOfDatabase parVersion) throws ESqlDbException, SqlDbNoneTransactionException {
			
			boolean isCustomerOption = false;	// czy jest dodane get/set do CustomerOption
			locStartTransaction(parDbResource);
			ArrayList<ISqlDbStatementParam> paramList = new ArrayList<> ();
			try {

				// The customer columns are written only when the database version is 4 or higher
				// and all three fields exist and are non-null; otherwise statements use the
				// shorter column list.
				if(parVersion.getNumberVersion() >= 4) {			//czy juz jest obecna wersja bazy z dodana struktura CustomerOption
					if(parUdrStruct.hasField("CustomerAge") && parUdrStruct.getFieldIntegerValue("CustomerAge") != null) {
						if(parUdrStruct.hasField("isQuantityRequired") && parUdrStruct.getFieldBooleanValue("isQuantityRequired")!=null) {
							if(parUdrStruct.hasField("isWeightRequired") && parUdrStruct.getFieldBooleanValue("isWeightRequired")!=null) {
								isCustomerOption = true;
							}
						}
					}
				}
				
				// Holds the group id used for the link rows; in the null-id branch it is replaced
				// by the newly generated id.
				UdrIdentifier idOfLocation = parUdrStruct.getFieldIdentifierValue ("ProductGroupId");
				int productGroupId = -1;
				paramList = addParams(parUdrStruct,isCustomerOption);		//dodanie parametrow do listy
				// Null id means a new group whose GroupId is assigned by the database. If
				// parWriteMode matches neither check below, no insert runs and productGroupId
				// stays -1.
				if (idOfLocation.isNull() ) {
					if(parWriteMode == WriteMode.SYNCHRONIZATION || parWriteMode == WriteMode.SYNCHRONIZATION_WITH_CHECK 
							|| parWriteMode == WriteMode.REGENERATEDATABASE) {
						// Creation follows directly after addParams' last position: 7 with the
						// customer columns, else 4.
						paramList.add(TSqlDbFactory.createParam(isCustomerOption?7:4,parUdrStruct.getFieldDateValue("Creation")));
						// The int returned by write is taken as the new GroupId.
						productGroupId = TSqlDbFactory.write(parDbResource, insertWithDateQuery(isCustomerOption), paramList, parInsertDescription, false);
					}
					if(parWriteMode == WriteMode.NORMAL) {
						productGroupId = TSqlDbFactory.write(parDbResource, insertNowDateQuery(isCustomerOption), paramList, parInsertDescription, false);
					}

					TBasicUdrStruct resultStruct = new TBasicUdrStruct();
					resultStruct.addIdentifierValue("ProductGroupId", getIdFactory().createFromInt(productGroupId));
					// Merges the new id into the caller's struct, so the returned struct carries
					// the generated ProductGroupId.
					parUdrStruct = UdrFactory.combineUdrStruct(parUdrStruct, resultStruct);
					idOfLocation = resultStruct.getFieldIdentifierValue("ProductGroupId");
				} else {
					// With an id present, SYNCHRONIZATION inserts the row with that explicit
					// GroupId and no existence check; without customer columns Creation is
					// parameter 4 and GroupId 5, matching the 5 placeholders of
					// insertWithIdAndDateQuery(false,false).
					if(parWriteMode == WriteMode.SYNCHRONIZATION) {
						int param = isCustomerOption?7:4;
						paramList.add(TSqlDbFactory.createParam(param,parUdrStruct.getFieldDateValue("Creation")));			//creation
						paramList.add(TSqlDbFactory.createParam(param+1,getIdFactory().getIntFromId(parUdrStruct.getFieldIdentifierValue("ProductGroupId")))); //groupid
						String strQuery;
						// SET IDENTITY_INSERT ... ON is the SQL Server switch that allows an
						// explicit value in an identity column; it is sent in the same batch as
						// the insert.
						if(identityInsert) {
							strQuery = " SET IDENTITY_INSERT productgroup ON; "+insertWithIdAndDateQuery(false,isCustomerOption);
						}else {
							strQuery = insertWithIdAndDateQuery(false,isCustomerOption);
						}
						productGroupId = TSqlDbFactory.write(parDbResource, strQuery, paramList, "", false);
					}
					
					// Probes for the GroupId: a normal read means the row exists and is updated,
					// an ESqlDbException from the read means it does not and is inserted.
					if(parWriteMode == WriteMode.SYNCHRONIZATION_WITH_CHECK || parWriteMode == WriteMode.REGENERATEDATABASE) {
						//sprawdzenie czy istnieje juz taka grupa
						boolean isExist = true;
						try {
							UdrStruct lastUpdateStruct = TSqlDbFactory.readStructWithRowConv(parDbResource, getIsProductGroup(), 
									TSqlDbFactory.createOneIntIdParamList(
										parUdrStruct.getFieldIdentifierValue ("ProductGroupId"), getIdFactory()), 
										new TLastUpdateConverter(),"", false);
							
							//jesli jest tworzona nowa baza z istniejacej i ma juz aktualizacje to nie nadpisuje
							if(parWriteMode == WriteMode.REGENERATEDATABASE) {
								if(lastUpdateStruct.getFieldDateValue("LastUpdate").after(parUdrStruct.getFieldDateValue("LastUpdate"))) {
									return parUdrStruct;
								}
							}
						}
						catch (ESqlDbException e) {
							isExist = false;
						}
						// The trailing parameters are Creation, LastUpdate (only for
						// REGENERATEDATABASE) and GroupId; for example REGENERATEDATABASE with
						// customer columns gives Creation 7, LastUpdate 8, GroupId 9, which fits
						// both the insert and the update statement.
						int param = isCustomerOption?7:4;
						paramList.add(TSqlDbFactory.createParam(param,parUdrStruct.getFieldDateValue("Creation")));			//creation
						//dodatkowa data modyfikacji LastUpdate jezeli tworzona jest nowa baza
						boolean isLocUpdate = false;
						if(parWriteMode == WriteMode.REGENERATEDATABASE) {
							paramList.add(TSqlDbFactory.createParam(param+1,parUdrStruct.getFieldDateValue("LastUpdate")));
							paramList.add(TSqlDbFactory.createParam(param+2,getIdFactory().getIntFromId(parUdrStruct.getFieldIdentifierValue("ProductGroupId")))); //groupid
							isLocUpdate = true;
						}else {
							paramList.add(TSqlDbFactory.createParam(param+1,getIdFactory().getIntFromId(parUdrStruct.getFieldIdentifierValue("ProductGroupId")))); //groupid
						}
						
						// The insert keeps the incoming GroupId; the link tables below use
						// idOfLocation, which still holds that incoming id.
						if(!isExist) {
							String strQuery = "";
							if(identityInsert) {
								strQuery = " SET IDENTITY_INSERT productgroup ON; "+insertWithIdAndDateQuery(isLocUpdate,isCustomerOption);
							}else {
								strQuery = insertWithIdAndDateQuery(isLocUpdate,isCustomerOption);
							}
							productGroupId = TSqlDbFactory.write(parDbResource, strQuery, paramList, "", false);
							
							TBasicUdrStruct resultStruct = new TBasicUdrStruct();
							resultStruct.addIdentifierValue("ProductGroupId", getIdFactory().createFromInt(productGroupId));
							parUdrStruct = UdrFactory.combineUdrStruct(parUdrStruct, resultStruct);
						}else {
							// The LastUpdate flag picks the same statement shape as the parameter
							// list built above.
							TSqlDbFactory.write(
									parDbResource, 
									updateWithDateQuery(isLocUpdate,isCustomerOption), 
									paramList, 
									"",
									parRelease);
						}
					}
					
					//jezeli normalny zapis
					if(parWriteMode == WriteMode.NORMAL) {
						// Normal update of an existing group: GroupId becomes parameter 4 or 7 and
						// LastUpdate is set by the server clock.
						int param = isCustomerOption?7:4;
						paramList.add(TSqlDbFactory.createParam(param,getIdFactory().getIntFromId(parUdrStruct.getFieldIdentifierValue("ProductGroupId"))));
						TSqlDbFactory.write(
								parDbResource, 
								updateNowDateQuery(isCustomerOption), 
								paramList, 
								"",
								false);
					}
				}
				// Link rows are replaced wholesale: a missing ProductGroupTree field leaves them
				// untouched, while a present but empty table removes them all.
				boolean hasProductGroupTree = parUdrStruct.hasField("ProductGroupTree");
				if (hasProductGroupTree) {
					
					TSqlDbFactory.write(parDbResource, 
										deleteProductGroupTreeQuery(),
										TSqlDbFactory.createOneIntIdParamList(idOfLocation, getIdFactory()),
										"",
										false);

					UdrTable productGroups = parUdrStruct.getFieldTableValue("ProductGroupTree");
					for (int i = 0; i < productGroups.getCount(); ++i) {
						// A fresh list for each row, since positions 1 and 2 are reused for every
						// insert.
						paramList = new ArrayList<>();
						UdrStruct productGroup = (UdrStruct)productGroups.getValue(i);
						paramList.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(idOfLocation)));
						paramList.add(TSqlDbFactory.createParam(2,
								getIdFactory().getIntFromId(productGroup.getFieldIdentifierValue("ChildGroupId"))));
						
						TSqlDbFactory.write(parDbResource, insertProductGroupTree(), paramList, "", false);
					}
				}
				// Same delete-then-insert rule as for the child-group table, applied to POS links.
				boolean hasPosProductGroup = parUdrStruct.hasField("PosProductGroup");
				if (hasPosProductGroup) {
					TSqlDbFactory.write(parDbResource, 
										deletePosProductGroupQuery(),
										TSqlDbFactory.createOneIntIdParamList(idOfLocation, getIdFactory()),
										"",
										false);
					UdrTable posProductGroup = parUdrStruct.getFieldTableValue("PosProductGroup");
					for (int i = 0; i < posProductGroup.getCount(); ++i) {
						paramList = new ArrayList<>();
						UdrStruct posStruct = (UdrStruct)posProductGroup.getValue(i);
						paramList.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(idOfLocation)));
						paramList.add(TSqlDbFactory.createParam(2,
								getIdFactory().getIntFromId(posStruct.getFieldIdentifierValue("PosId"))));
						TSqlDbFactory.write(parDbResource, insertPosProductGroup(), paramList, "", false);
					}
				}
				// Commit errors are only printed, so the method still returns normally.
				locCommitTransaction(parDbResource);
			} catch (UdrException e) {
				locRollbackTransaction(parDbResource);
				throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.productGroupWrite "+e.getMessage(),e);
			} 
			catch (ESqlDbException e) {
				locRollbackTransaction(parDbResource);
				throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.productGroupWrite "+e.getMessage(),e);
			}
			finally {
				if(parRelease) {
					parDbResource.release();
				}
			}	
			return parUdrStruct;
		}
	
	/**
	 * Returns an open iterator over groups changed at or after lastSynch, oldest change first;
	 * parOnlyActive drops soft-deleted groups.
	 */
	public static UdrClosableIterator productGroupReadListForBufferSinceLastUpdate(IUdrIdFactory idFactory, ISqlDbResource parDbResource,
			boolean parOnlyActive, IDateTime lastSynch, VersionOfDatabase parVersion) throws ESqlDbException {
		try {
			return TSqlDbFactory.readIteratorWithVertConv(parDbResource, getSelectForReadingProductGroupSinceLastUpdate(parOnlyActive),
					getSelectSinceLastUpdateParam(lastSynch), new TProductGroupUdrVerticalConverter(idFactory, parVersion), true);
		}
		catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * The >= comparison includes rows stamped exactly at lastSynch.
	 */
	private static String getSelectForReadingProductGroupSinceLastUpdate(boolean parOnlyActive) {
		String selectString = selectQuery();
		selectString += " WHERE ProductGroup.LASTUPDATE>=?";
		if (parOnlyActive)
			selectString += " AND ProductGroup.IsActive=1";
		selectString += " ORDER BY ProductGroup.LASTUPDATE";
		return selectString;
	}
	
	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime lastSynch)
	{
		ArrayList<ISqlDbStatementParam> param = new ArrayList<ISqlDbStatementParam>();
		param.add(TSqlDbFactory.createParam(1, lastSynch));
		return param;
	}
	
	/**
	 * Counts inactive groups too, since there is no IsActive filter.
	 */
	private static String getCountSelectSindLastUpdate() {
		return  "Select Count(*) as Ile From ProductGroup Where LastUpdate>=?";
	}	
	/**
	 * Reads the count column Ile into the field Count; both failure types are replaced by one
	 * fixed message that includes the resource's controller description.
	 */
	public static int productGroupCountSinceLastUpdate(ISqlDbResource parResource, IDateTime lastSynch) throws ESqlDbException {
		String strPlace = parResource.getDbControllerDescription();
		try {
			UdrStruct struct = TSqlDbFactory.readStructWithRowConv(parResource, getCountSelectSindLastUpdate(),
					TSqlDbFactory.createOneDateTimeParamList(lastSynch),
					TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
			return struct.getFieldIntegerValue("Count");
		}
		catch (UdrException e) {
			throw new ESqlDbException("[TDbLibProductGroup:productGroupCountSinceLastUpdate]"+strPlace+"Wystąpił błąd przy odczycie grup produktow bazie");
		}
		catch (ESqlDbException e) {
			throw new ESqlDbException("[TDbLibProductGroup:productGroupCountSinceLastUpdate]"+strPlace+"Wystąpił błąd przy odczycie grup produktow bazie");
		}
		
	}
	
	/**
	 * Active groups only; the columns GroupId and ExternalId are what TAPIProductGroupConverter
	 * expects.
	 */
	private static String selectExternalProductGroup() {
		return "Select GroupId,ExternalId FROM ProductGroup WHERE ExternalId=? and IsActive=1";
	}
	/**
	 * @param parIsCustomerOption byl dodany juz do CustomerOption (ProductGroup)
	 * @param parIsSerialNumbersOn byl dodany juz do SerialNumbersOn (ProductGroup)
	 */
	private static String insertWithExtIdQuery (boolean parIsCustomerOption, boolean parIsSerialNumbersOn) {
		String res = "INSERT INTO ProductGroup(IsActive,Name";
		if(parIsCustomerOption)
			res += ",CustomerAge,QuantityRequired,WeightRequired";
		if(parIsSerialNumbersOn)
			res += ",SerialNumberRequired";
		
		res += ",ExternalId,Creation,LastUpdate) VALUES(?,?,?";
		if(parIsCustomerOption)
			res += ",?,?,?";
		if(parIsSerialNumbersOn)
			res += ",?";
		res += ",getdate(),getdate())";
		return res;
	}
	
	/**
	 * zapytanie aktualizujace aktywna grupe produktow o podanym ExternalId
	 * @param parIsCustomerOption byl dodany juz do CustomerOption (ProductGroup)
	 * @param parIsSerialNumbersOn byl dodany juz do SerialNumbersOn (ProductGroup)
	 */
	private static String updateByExtIdQuery(boolean parIsCustomerOption, boolean parIsSerialNumbersOn) {
		String res = "UPDATE ProductGroup SET IsActive=?,Name=?,LastUpdate=getdate()";
		if(parIsCustomerOption)
			res += ",CustomerAge=?,QuantityRequired=?,WeightRequired=?";
		if(parIsSerialNumbersOn)
			res += ",SerialNumberRequired=?";
		res += " WHERE ExternalId=? and IsActive=1";
		return res;
	}

	/**
	 * Named :extid parameter, so it is run through TSqlDbNamedFactory.
	 */
	private  static String getIsExtProductGroup(){
			return "Select groupid from ProductGroup WHERE ExternalId = :extid AND isActive = 1";
	}
	
	/**
	 * Inserts or updates an active group keyed by ProductGroupExtId and returns its GroupId. An
	 * empty or null external id returns -1 before any database access; an existing active group is
	 * updated and its id returned, otherwise the id returned by the insert write is used.
	 */
	public static int dataExchangeProductGroupWrite(UdrStruct parUdrStruct, VersionOfDatabase parVersion, 
			ISqlDbResource parDbResource, 
			String parInsertDescription, 
			boolean parRelease) throws ESqlDbException  
	{
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>() ; 
		int locId = -1;
		
		try {
			
			String strExtId=parUdrStruct.getFieldStringValue("ProductGroupExtId");
			if(strExtId == null || strExtId.equals(""))
				return locId;
			boolean istnieje = false;

			paramList = new ArrayList<ISqlDbStatementParam>();
			paramList.add(TSqlDbNamedFactory.createParam("extid", strExtId));
			
			String idKey = "GroupId";
			
			// A null row means no active group has this external id, so the insert branch is
			// taken.
			UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					parDbResource, getIsExtProductGroup(), paramList,
					TSqlDbNamedFactory.createOneIntUdrRowConverter(idKey, idKey), false);
				
				if (row != null) {
					istnieje = true;
					locId = row.getFieldIntegerValue(idKey); 
				}

			paramList = new ArrayList<ISqlDbStatementParam>();
			// IsActive is always written as 1; this path never deactivates a group.
			paramList.add(TSqlDbFactory.createParam(1, 1));
			
			//ObcinanieGroupName
			paramList.add(TSqlDbFactory.createParam(2,TTools.strMax(parUdrStruct.getFieldStringValue("Name") , 40)));
			boolean isCustomerOption = false;
			boolean isSerialNumberOn = false;
			// Counts positions as optional parameters are added; for example version 23 with both
			// options gives IsActive 1, Name 2, CustomerAge 3, QuantityRequired 4, WeightRequired
			// 5, SerialNumberRequired 6, ExternalId 7.
			int locI = 3;
			// Only the presence of CustomerAge is checked; QuantityRequired and WeightRequired are
			// then read without the "is" prefix used by productGroupWrite.
			if(parUdrStruct.hasField("CustomerAge") && parVersion.getNumberVersion() >= 4) {
				isCustomerOption = true;
				paramList.add(TSqlDbFactory.createParam(locI++,parUdrStruct.getFieldIntegerValue("CustomerAge")));
				paramList.add(TSqlDbFactory.createParam(locI++,(parUdrStruct.getFieldBooleanValue("QuantityRequired")==true?1:0)));
				paramList.add(TSqlDbFactory.createParam(locI++,(parUdrStruct.getFieldBooleanValue("WeightRequired")==true?1:0)));
			}
			if(parUdrStruct.hasField("SerialNumberRequired") && parVersion.getNumberVersion() >= 23) {
				isSerialNumberOn = true;
				paramList.add(TSqlDbFactory.createParam(locI++,(parUdrStruct.getFieldBooleanValue("SerialNumberRequired")==true?1:0)));
			}
			// ExternalId goes last so the same list fits both insertWithExtIdQuery and
			// updateByExtIdQuery.
			paramList.add(TSqlDbFactory.createParam(locI++,strExtId));
			
			if (istnieje==false) {
				try {
					locId =  TSqlDbFactory.write (parDbResource, insertWithExtIdQuery(isCustomerOption,isSerialNumberOn), paramList, parInsertDescription, parRelease);
				}
				catch (ESqlDbException e) { throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.dataExchangeProductGroupWrite - dodanie nowego asortymentu "+e.getMessage(),e);}
			}
			else {
				try {
					TSqlDbFactory.write (parDbResource, updateByExtIdQuery(isCustomerOption,isSerialNumberOn), paramList, "", parRelease);
				}
				catch (ESqlDbException e) { throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.dataExchangeProductGroupWrite  - modyfikacja istniejącego asortymentu "+e.getMessage(),e);}
			}
			
			return locId;		
		}
		catch (UdrException e) { throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.dataExchangeProductGroupWrite - brak wymaganego pola "+e.getMessage(),e);}
	}

	/**
	 * usuwanie asortymentu za pomocą import/export danych - niezaleznie od podpiętych towarów
	 * @throws ESqlDbException
	 */
	public static void dataExchangeProductGroupDeleteById(String importparGroupExtId,VersionOfDatabase parVersion, ISqlDbResource parDbResource, boolean parRelease) throws ESqlDbException{
		String query;
		try {
			boolean isSyncUpdate = false;
			// Versions above 28 also stamp SyncLastUpdate on deactivated products.
			if(parVersion.getNumberVersion() > 28) {
				isSyncUpdate = true;
			}
			ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>() ; 
			paramList.add(TSqlDbNamedFactory.createParam("extid", importparGroupExtId));
			UdrClosableIterator iter;
			String idKey = "GroupId";
			// The ids are collected with no IsActive filter, and before the transaction starts.
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(parDbResource,
					"SELECT GroupId FROM ProductGroup WHERE ExternalId = :extid",
					paramList,
					TSqlDbNamedFactory.createOneIntUdrRowConverter(idKey, idKey), false);

			locStartTransaction(parDbResource);

			while(iter.next()) {
				Integer id = iter.getCurrentValue().getFieldIntegerValue(idKey);
				// Barcodes go first because the barcode query selects only active products; the
				// product soft delete that follows would otherwise hide them.
				TSqlDbNamedFactory.write(parDbResource, deleteProductBarcodeQuery_DataExchange, TSqlDbNamedFactory.createOneIntParamList("gid", id), "", false);
				
				// For example version 29 gives "..., LastUpdate = GETDATE() , SyncLastUpdate =
				// GETDATE() WHERE ...", while version 28 leaves the slot empty.
				query = String.format(deleteProductQueryByProductGroup,(isSyncUpdate?", SyncLastUpdate = GETDATE()":""));
				TSqlDbNamedFactory.write(parDbResource, query, TSqlDbNamedFactory.createOneIntParamList("gid", id), "", false);
			}
			iter.close();
			paramList = new ArrayList<ISqlDbStatementParam>() ; 
			paramList.add(TSqlDbNamedFactory.createParam("extid", importparGroupExtId));
			// The group rows are deactivated last, after all their products.
			TSqlDbNamedFactory.write(parDbResource, deleteProductGroupQuery_dataExchange, paramList, "", false);
			locCommitTransaction(parDbResource);
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException("Nie można rozpocząć transakcji",e); 
		} catch (ESqlDbException e) {
			locRollbackTransaction(parDbResource);
			throw e;
		} 
		 catch (UdrException e) {

			locRollbackTransaction(parDbResource);
			throw new ESqlDbException(e.getMessage(),e);
		}
		finally {
			if (parRelease) {
				parDbResource.release();
			}
		}
	}
	
	/**
	 * Odczyt aktywnej grupy produktów po ExternalId
	 * @param importparGroupExtId zewnetrzny identyfikator grupy
	 * @param parResource zasób bazy danych
	 * @param parRelease czy zwolnić zasób bazy
	 * @return struktura z ProductGroupId i ExternalId
	 * @throws ESqlDbException 
	 */
	public static UdrStruct dataExchangeProductGroupReadExternal(String importparGroupExtId, ISqlDbResource parResource, boolean parRelease) throws ESqlDbException {
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>() ;
		paramList.add(TSqlDbFactory.createParam(1, importparGroupExtId));
		UdrStruct createdRequestStruct = TSqlDbFactory.readStructWithRowConv(parResource, selectExternalProductGroup(), paramList, new TAPIProductGroupConverter(), "blad funkcji productGroupReadExternal", parRelease);
		return createdRequestStruct;
	}
	
	/**
	 * Both failure types surface as SqlDbNoneTransactionException, so callers handle a single
	 * type.
	 */
	private static void locStartTransaction(ISqlDbResource parDbResource) throws SqlDbNoneTransactionException {
		try {
			parDbResource.startTransaction();
		}
		catch (SqlDbNoneTransactionException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		}
		catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		}
	}
	
	/**
	 * Failures are only printed and not rethrown, so callers carry on as if the commit succeeded.
	 */
	private static void locCommitTransaction(ISqlDbResource parDbResource) {
		try {
			parDbResource.commitTransaction();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * As with commit, failures are printed and swallowed, so the caller's own exception is the one
	 * that propagates.
	 */
	private static void locRollbackTransaction(ISqlDbResource parDbResource) {
		try {
			parDbResource.rollbackTransaction();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the single column of getIsProductGroup to a DATE field LastUpdate.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter  
	{
		protected TLastUpdateConverter() { super(); }
		
		@Override
		public UdrColumnMap convertColumnMap (UdrColumnMap colMap)
		{
			//kolejnosc kolumn jest jak w zapytaniu SQL
			UdrColumnMap resMap = UdrFactory.createColumnMap();
			UdrColumnMapItem mapItem;  
			int item = 0;
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.DATE);
			resMap.put("LastUpdate", mapItem);
			
			return resMap;
		}
		@Override
		public Object[] convertRow (UdrColumnMap colMap, Object[] row) throws UdrException
		{
			Object[] locRow = null;
			int item;
		
			locRow = new Object[1];
			item = 0;
			
			// The raw value is cast to java.sql.Date.
			locRow[item++] = (java.sql.Date)row[colMap.get("LastUpdate").getColumnNumber()];

			return locRow;
		}	
	}
	
	/**
	 * Maps the GroupId and ExternalId columns of selectExternalProductGroup to ProductGroupId and
	 * ExternalId.
	 */
	private static class TAPIProductGroupConverter implements UdrRowConverter{

		public TAPIProductGroupConverter() {
			super();
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap colMap) {
			UdrColumnMap resMap = UdrFactory.createColumnMap();
			UdrColumnMapItem mapItem;  
			int item = 0;
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.IDENTIFIER);
			resMap.put("ProductGroupId", mapItem);
			
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.STRING);
			resMap.put("ExternalId", mapItem);

			return resMap;
		}
		@Override
		public Object[] convertRow(UdrColumnMap colMap, Object[] row) throws UdrException {
			Object[] locRow = null;
			int item = 0;
		
			locRow = new Object[2];
						
			// Uses the static id factory, so setIdFactory must have been called.
			locRow[item++] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(row[colMap.get("GroupId").getColumnNumber()]));
			locRow[item] = (String)row[colMap.get("ExternalId").getColumnNumber()];

			return locRow;
		}
	}
	
	/**
	 * Klasa pomocnicza tłumacząca dane zwrócone z SQL na dane UDR
	 */
	private static class TProductGroupUdrVerticalConverter implements UdrVerticalConverter
	{
		private IUdrIdFactory locIdFactory=null;
		/**
		 * Set for database version 4 or higher; it adds CustomerAge, isQuantityRequired and
		 * isWeightRequired as output positions 10 to 12.
		 */
		private boolean isQuantityRequiredWeightRequiredCustomerAge = false; 
		
		TProductGroupUdrVerticalConverter (IUdrIdFactory idFactory, VersionOfDatabase parVersion)
		{
			super();
			locIdFactory = idFactory;
			//dodanie CustomerOption
			if(parVersion.getNumberVersion() >= 4) {
				isQuantityRequiredWeightRequiredCustomerAge = true;
			}
		}
		
		/**
		 * Output positions here must line up with locRow in convertRowList: ProductGroupId 0,
		 * IsDeleted 1, IsReadOnly 2, Name 3, ExternalId 4, Creation 5, LastUpdate 6,
		 * ProductGroupTree 7, PosProductGroup 8, IsSerialNumberRequired 9, then the three customer
		 * fields.
		 */
		@Override
		public UdrColumnMap convertColumnMap (UdrColumnMap colMap)
		{
			//kolejnosc kolumn jest jak w zapytaniu SQL
			UdrColumnMap resMap = UdrFactory.createColumnMap();
			UdrColumnMapItem mapItem;  
			int item = 0;
			
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.IDENTIFIER);
			resMap.put("ProductGroupId", mapItem);	//GroupId

			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.BOOLEAN);
			resMap.put("IsDeleted", mapItem);	//IsActive

			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.BOOLEAN);
			resMap.put("IsReadOnly", mapItem); //false
			
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.STRING);
			resMap.put("Name", mapItem);
			
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.STRING);
			resMap.put("ExternalId", mapItem);
			
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.DATE);
			resMap.put("Creation", mapItem);
			
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.DATE);
			resMap.put("LastUpdate", mapItem);
			
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.TABLE);
			resMap.put("ProductGroupTree", mapItem);
			
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.TABLE);
			resMap.put("PosProductGroup", mapItem);
			
			//dodany SerialNumberRequired
			mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.BOOLEAN);
			resMap.put("IsSerialNumberRequired", mapItem);
			
			//dodanie CustomerOption
			if(isQuantityRequiredWeightRequiredCustomerAge) {
				mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.INTEGER);
				resMap.put("CustomerAge", mapItem);
				
				//czy jest wymagane podanie ilosci
				mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.BOOLEAN);
				resMap.put("isQuantityRequired", mapItem);
				//czy jest wymagane podanie wagi
				mapItem = TSqlDbFactory.createColumnMapItem(item++, UdrStruct.FieldType.BOOLEAN);
				resMap.put("isWeightRequired", mapItem);
			}
			
			return resMap;
		}
		
		@Override
		public Object[] convertRowList(UdrColumnMap colMap, ArrayList<Object[]> rowList) throws UdrException 
		{
			Object[] locRow = null;
			int item;
			if(isQuantityRequiredWeightRequiredCustomerAge) {
				// Array size matches the layout above: 10 positions, or 13 with the customer
				// fields.
				locRow = new Object[13];
			}else {
				locRow = new Object[10];
			}
			item = 0;
			// Scalar fields come from the first row only, since the joined rows repeat them.
			locRow[item++] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(0)[colMap.get("GroupId").getColumnNumber()]));
			
			//jezeli IsActive=1 dla IsDeleted ma dac false
			if((Integer)rowList.get(0)[colMap.get("IsActive").getColumnNumber()] == 1)
				locRow[item++] = new Boolean(false);
			else
				locRow[item++] = new Boolean(true);
			
			// IsReadOnly is always false.
			locRow[item++] = new Boolean(false);
			
			// A null Name becomes an empty string; a null ExternalId is handled the same way
			// below.
			String locName ="";
			if(rowList.get(0)[colMap.get("Name").getColumnNumber()]!=null)
				locName = rowList.get(0)[colMap.get("Name").getColumnNumber()].toString();
			locRow[item++] = locName;
			
			if(rowList.get(0)[colMap.get("ExternalId").getColumnNumber()]!=null)
				locRow[item++] = (String)rowList.get(0)[colMap.get("ExternalId").getColumnNumber()];
			else
				locRow[item++] = "";
			locRow[item++] = (java.sql.Date)rowList.get(0)[colMap.get("CREATION").getColumnNumber()];
			locRow[item++] = (java.sql.Date)rowList.get(0)[colMap.get("LASTUPDATE").getColumnNumber()];
			
			//dodawanie podgrup do tabeli
			Map<String, TBasicUdrStruct> tableofKeys = new HashMap<>();
			for(int i=0; i<rowList.size();i++)
			{
				TBasicUdrStruct itemStruct = new TBasicUdrStruct();
				
				if(rowList.get(i)[colMap.get("ChildGroupId").getColumnNumber()]!= null) {
					itemStruct.addIdentifierValue("GroupId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(i)[colMap.get("GroupId").getColumnNumber()])));
					itemStruct.addIdentifierValue("ChildGroupId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(i)[colMap.get("ChildGroupId").getColumnNumber()])));
					tableofKeys.put(itemStruct.getFieldIdentifierValue("ChildGroupId").toString(), itemStruct);
				}
			}
			
			TBaseUdrTable locProductGroupsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// HashMap iteration order is unspecified, so the table order is not tied to the query
			// order.
			for(Object t : tableofKeys.keySet()) {
				locProductGroupsTable.addElement(tableofKeys.get(t));
			}
			locRow[item++] = locProductGroupsTable;
			// Cleared so the same map can deduplicate the POS ids.
			tableofKeys.clear();
			
			//dodawanie pos'ów do tabeli
			for(int i=0; i<rowList.size();i++)
			{
				TBasicUdrStruct itemStruct = new TBasicUdrStruct();
				
				if(rowList.get(i)[colMap.get("PosId").getColumnNumber()]!= null) {
					itemStruct.addIdentifierValue("PosId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(i)[colMap.get("PosId").getColumnNumber()])));
					
					tableofKeys.put(itemStruct.getFieldIdentifierValue("PosId").toString(), itemStruct);
				}
			}
			
			TBaseUdrTable locPosProductGroupsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for(Object t : tableofKeys.keySet()) {
				locPosProductGroupsTable.addElement(tableofKeys.get(t));
			}
			locRow[item++] = locPosProductGroupsTable;
			
			//pole SerialNumberRequired, domyslnie false
			locRow[item++] = new Boolean(false);
			if(colMap.containsKey("SerialNumberRequired")) {
				if(rowList.get(0)[colMap.get("SerialNumberRequired").getColumnNumber()]!=null)
					locRow[item-1] = (Integer)rowList.get(0)[colMap.get("SerialNumberRequired").getColumnNumber()] == 0?new Boolean(false):new Boolean(true);
			}

			//dodanie jeszcze ponizszych pol jesli wersja >=4
			if(isQuantityRequiredWeightRequiredCustomerAge) {
				// CustomerAge is parsed from its text form through TNumbersFactory; null gives 0.
				if(rowList.get(0)[colMap.get("CustomerAge").getColumnNumber()]!=null) {
					INumber locNumber = TNumbersFactory.ZERO;
					locRow[item++] = TNumbersFactory.createNumber(rowList.get(0)[colMap.get("CustomerAge").getColumnNumber()].toString()).asInteger();
				}
				else
					locRow[item++] = new Integer(0);
				
				
				// Only 1 counts as required; 0, any other value or null gives false, and
				// WeightRequired follows the same rule.
				if(rowList.get(0)[colMap.get("QuantityRequired").getColumnNumber()]!=null)
				{
					//czy jest wymagane podanie ilosci przy sprzedazy
					locRow[item++] = (Integer)rowList.get(0)[colMap.get("QuantityRequired").getColumnNumber()]==1 ? new Boolean(true):new Boolean(false);	
				}
				else {
					locRow[item++] = false;
				}
				
				if(rowList.get(0)[colMap.get("WeightRequired").getColumnNumber()]!=null)
				{
					//czy jest wymagane podanie wagi przy sprzedazy
					locRow[item++] = (Integer)rowList.get(0)[colMap.get("WeightRequired").getColumnNumber()]==1 ? new Boolean(true):new Boolean(false);
				}else {
					locRow[item++] = false;
				}
			}
			
			return locRow;
		}	
		
		/**
		 * Compares GroupId of the two rows after converting both through getKeyIdAsInt.
		 */
		@Override
		public boolean isNewRow(UdrColumnMap colMap, Object[] newRow, Object[] currentRow) {
			//roznica pomiedzy biezacym a nowym to nowe GroupId
			UdrColumnMapItem mapItem = null;
			mapItem = colMap.get("GroupId");
			if(UdrFactory.getKeyIdAsInt(newRow[mapItem.getColumnNumber()]) != 
					UdrFactory.getKeyIdAsInt(currentRow[mapItem.getColumnNumber()]))
				return true;
			else return false;
		}
	}


}
