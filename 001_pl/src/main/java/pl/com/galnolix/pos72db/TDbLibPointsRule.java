/*
 * Reads and writes loyalty-points rules across the PointsRule, PointsRuleProduct, PointsRuleParam,
 * ReceiptPoints and Customer tables using named-parameter SQL helpers and UDR structures. On the
 * import path, dataExchangeRuleWrite converts an incoming rule with transformDataExchangeRule and
 * looks up active rules with the same external id. It uses compareUdr to decide whether to rewrite
 * them, and writePointsRule, writeProductsPointsRule and writeExcludedAsortByExternalIds then
 * write inside one transaction. On the read path, a joined query yields one row per rule/product
 * pair; TPointsRuleUdrVerticalConverter folds consecutive rows of one rule into a single struct,
 * and transformUdrRule turns it back into exchange form. updateLoyaltyPoints and
 * dataExchangeReadPoints record and read points per receipt; every method shares the static
 * idfactory and releases the resource only when fCloseResources is true.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.pos72db.TDbLibVersionControlBase.VersionOfDatabase;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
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
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrStruct.UdrStructField;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibPointsRule {

	/**
	 * Base query shared by selectByExtId and selectActive, which append their WHERE and ORDER BY.
	 * The LEFT JOIN gives one row per product of a rule, or a single row with null product columns
	 * when the rule has none. The aliases are the names TPointsRuleUdrVerticalConverter looks up
	 * in the column map, so renaming an alias here breaks that converter.
	 */
	private static final String mainSelect = ""
			+ "SELECT PR.RuleId as Ruleid, PR.Name as Name, PR.Type as Type, "
			+ "PR.IsActive as IsActive, PR.ExternalId as ExternalId, PR.Priority as Priority, "
			+ "PR.Date1 as Date1, PR.Date2 as Date2, PR.Number1 as Number1, PR.Number2 as Number2, "
			+ "PR.Number3 as Number3, PR.Number4 as Number4, PR.Int1 as Int1, PR.Int2 as Int2, "
			+ "PR.Int3 as Int3, PR.Int4 as Int4, PR.Int5 as Int5, PR.CardType as CardType, "
			+ "PR.Str1 as Str1, PR.Str2 as Str2,  PR.Creation as Creation, " 
			+ "PR.LastUpdate as LastUpdate, PRP.ProductId as ProductId , " 
			+ "PRP.Quantity as ProductQuantity, PRP.Type as PointsRuleProductType "
			+ "FROM PointsRule PR LEFT JOIN PointsRuleProduct PRP ON (PR.RuleId=PRP.RuleId) ";

	
	/**
	 * Creation and LastUpdate are filled by the server's GETDATE() rather than by bound
	 * parameters.
	 */
	static private final String InsertPointsRule = "INSERT INTO PointsRule(Name,Type,IsActive,ExternalId," +
			"Date1,Date2,Number1,Number2,Number3,Number4,Int1,Int2,Int3,Int4,Int5,Creation,LastUpdate, Priority, CardType, Str1, Str2) " +
			"VALUES(:Name,:Type,:IsActive,:ExternalId,:Date1,:Date2,:Number1,:Number2,:Number3,:Number4," +
			":Int1,:Int2,:Int3,:Int4,:Int5,GETDATE(),GETDATE(), :Priority, :CardType, :Str1, :Str2) ";
	
	static private final String UpdatePointsRule = "UPDATE PointsRule SET Name = :Name, IsActive = :IsActive, ExternalId = :ExternalId, " +
			"Date1 = :Date1, Date2 = :Date2, Number1 = :Number1 ,Number2 = :Number2, Number3 = :Number3, Number4= :Number4, " +
			"Int1 = :Int1, Int2 = :Int2, Int3= :Int3, Int4= :Int4, Int5= :Int5, LastUpdate = GETDATE(), Priority = :Priority, " +
			"CardType=:CardType, Str1=:Str1, Str2=:Str2 ";
	
	/**
	 * One row per product of a rule, with its quantity and purchase type; writeProductsPointsRule
	 * executes this once for each product after clearing the rule's rows.
	 */
	static private final String InsertPointsRuleProduct = "INSERT INTO PointsRuleProduct(ProductId,Quantity,RuleId,Type) " +
			"VALUES(:ProductId,:Quantity,:RuleId,:Type)";
	
	/**
	 * Removes every product row of one rule. writeProductsPointsRule runs it first so the rule's
	 * product list is replaced rather than merged.
	 */
	static private final String deleteFromPointsRuleProduct = "DELETE FROM PointsRuleProduct WHERE RuleId = :RuleId";
	
	/**
	 * Shared by every static method and both converters to convert between UdrIdentifier values
	 * and the integer keys stored in the tables.
	 */
	static private IUdrIdFactory idfactory = TUdrIdFactory.createIdFactory();

	/**
	 * Counts Branch=0 rules whose LastUpdate is at or after the bound time; it uses a positional ?
	 * placeholder, filled by the single date-time parameter list built in
	 * pointsRuleCountSinceLastUpdate.
	 */
	private static String getCountSelectSindLastUpdate() {
		return "Select Count(*) as Ile From PointsRule Where Branch=0 and LastUpdate>=?";
	}
	
    /**
     * Sprawdźmy czy istnieją jakieś zmiany w regułach punktowych tego Systemu Lojalnościowego punktowego
     * @param dbRes
     * @param lastUpdateDate
     * @return
     * @throws ESqlDbException
     */
	
	static public int pointsRuleCountSinceLastUpdate(
			ISqlDbResource dbRes, 
			IDateTime lastUpdateDate
	) throws ESqlDbException { 
		
		// Captured before the query so the error message below can name the database controller.
		String dbContr = dbRes.getDbControllerDescription();
		
		try {
			
			// Reads a single row; the one-integer row converter exposes the SQL alias Ile as the
			// integer field Count read on the next step.
			UdrStruct iUdr 
				= TSqlDbFactory.readStructWithRowConv(
					dbRes, 
					getCountSelectSindLastUpdate(), 
					TSqlDbFactory.createOneDateTimeParamList(lastUpdateDate),
					TSqlDbFactory.createOneIntUdrRowConverter(
							"Count", 
							"Ile"
					),
					"", 
					true
			);
			
			return iUdr.getFieldIntegerValue("Count");
			
		} catch (UdrException e) {
			
			// Any UDR conversion failure is reported as ESqlDbException with the controller
			// description and a fixed message.
			throw new ESqlDbException(
					"[TDbLibPointsRule:pointsRuleCountSinceLastUpdate]" + dbContr +
					"Wystąpił błąd przy odczycie ilości reguł punktowych z bazy"
			);

		}

	}
	
	
	/**
	 * For each row of the optional ExcludedAsort table, builds a Pos72PointsRuleParam with
	 * parameter type 0 and the row's Param1 converted to an int, and stores it only when that
	 * rule/Param1 pair is not yet in the database. A struct without ExcludedAsort writes nothing.
	 * Both internal calls pass false, so the resource stays open until the finally block.
	 */
	static public void writePointsRuleParam(UdrIdentifier asortRuleId, UdrStruct unitsStruct, ISqlDbResource dbRes, boolean fCloseResources) throws ESqlDbException{
		try {
			// A missing ExcludedAsort field leaves the rule's parameters untouched rather than
			// clearing them.
			if(unitsStruct.hasField("ExcludedAsort")){
			UdrTable UnitsTable = unitsStruct.getFieldTableValue("ExcludedAsort");
			for (int i = 0; i < UnitsTable.getCount(); i++) {
				Pos72PointsRuleParam iPointsRuleParam = new Pos72PointsRuleParam();
				UdrStruct iUnit = (UdrStruct) UnitsTable.getValue(i);
				// The same rule id is set on every parameter row built in this loop.
				iPointsRuleParam.setRuleId(idfactory.getIntFromId(asortRuleId));
				iPointsRuleParam.setParamType(0);
				iPointsRuleParam.setParam1(idfactory.getIntFromId(iUnit.getFieldIdentifierValue("Param1")));
				// The existence check makes repeated calls with the same list idempotent: a Param1
				// already stored for this rule is skipped instead of inserted twice.
				if(!iPointsRuleParam.isParamExistInDataBase(asortRuleId, iUnit.getFieldIdentifierValue("Param1"), idfactory, dbRes, false))
					iPointsRuleParam.store(true, dbRes, false);
			}}
		} catch (UdrException u) {
			// UDR failures are converted so callers only have to handle ESqlDbException.
			throw new ESqlDbException(u.getMessage(), u);
		} finally{
			// The null test lets callers pass fCloseResources true without a resource.
			if (fCloseResources && dbRes != null) {
				dbRes.release();	
			}
		}
	}
	
    /**
     * Umieszczenie reguł punktowych do bazy 
     * @param ruleId
     * @param psStruct
     * @param dbRes
     * @param comment
     * @param insertNewId
     * @param identityInsert
     * @param fCloseResources
     * @return
     * @throws ESqlDbException
     */
	
	public static UdrIdentifier writePointsRule(
			UdrIdentifier ruleId,
			UdrStruct psStruct,
			ISqlDbResource dbRes,
			String comment,
			boolean insertNewId,
			boolean identityInsert,
			boolean fCloseResources
	) throws ESqlDbException {
		
		// Three SQL fragments are built in parallel, one column at a time: fieldsNames for the
		// UPDATE SET list ("Name = :Name,"), fieldsToInsert for the INSERT column list ("Name,")
		// and valuesToInsert for the VALUES list (":Name,"). Each fragment always ends with a
		// comma, which the final statements rely on because LastUpdate or Creation is appended
		// right after.
		String fieldsNames = "";
		String fieldsToInsert = "";
		String valuesToInsert = "";
		// Every column below adds exactly one parameter, either the struct's value or a typed
		// null. This gives 19 parameters in total (6 single columns, 2 dates, 4 numbers, 5 ints, 2
		// strings), so every placeholder in the fragments is bound.
		ArrayList<ISqlDbStatementBaseParam> PrmList = TSqlDbNamedFactory.createEmptyParamList();
		
		try {

			String fName;
			
			fName = "Name";
			
			// A field missing from psStruct is bound as NULL, so an UPDATE overwrites that column
			// with NULL instead of keeping its old value. For example, the struct built in
			// getPcmPointRuleId carries only Name, Type and IsActive, so Priority, CardType,
			// ExternalId, the dates, numbers, ints and strings are all written as NULL.
			if (psStruct.hasField(fName))
				PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldStringValue(fName)));
			                
			else
				PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.STRING));
			    
			// After this step the fragments read "Name = :Name,", "Name," and ":Name,"; each later
			// column appends to them in the same way.
			fieldsNames += fName + " = :" + fName + ",";
			
			fieldsToInsert += fName + ",";
			
			valuesToInsert += ":" + fName + ",";

			fName = "Type";
			
			if (psStruct.hasField(fName))
				PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldIntegerValue(fName)));
			                
			else
				PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.INTEGER));
			    
			fieldsNames += fName + " = :" + fName + ",";
			
			fieldsToInsert += fName + ",";

			valuesToInsert += ":" + fName + ",";

			fName = "Priority";
			
			if (psStruct.hasField(fName))
				PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldIntegerValue(fName)));
			                
			else
				PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.INTEGER));
			    
			fieldsNames += fName + " = :" + fName + ",";
			
			fieldsToInsert += fName + ",";

			valuesToInsert += ":" + fName + ",";

			fName = "CardType";
			
			if (psStruct.hasField(fName))
				PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldIntegerValue(fName)));
			                
			else
				PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.INTEGER));
			    
			fieldsNames += fName + " = :" + fName + ",";
			
			fieldsToInsert += fName + ",";

			valuesToInsert += ":" + fName + ",";

			fName = "IsActive";
			
			if (psStruct.hasField(fName))
				PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldIntegerValue(fName)));
			else
				PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.INTEGER));
			 
			fieldsNames += fName + " = :" + fName + ",";
			
			fieldsToInsert += fName + ",";
			
			valuesToInsert += ":" + fName + ",";
			
			fName = "ExternalId";
			
			if (psStruct.hasField(fName))
				PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldStringValue(fName)));
			else
				PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.STRING));
			    
			fieldsNames += fName + " = :" + fName + ",";
			
			fieldsToInsert += fName + ",";

			valuesToInsert += ":" + fName + ",";
			
			// For i = 1 the name is Date1, bound as a TIMESTAMP null when the struct lacks it.
			for( int i : new int[]{1,2} ) { //Dla Date1 i Date2
				
				fName = "Date" + i;
				
				if (psStruct.hasField(fName)) 
					PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldDateValue(fName)));
				else
					PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.TIMESTAMP));
				
				fieldsNames += fName + " = :" + fName + ",";
				
				fieldsToInsert += fName + ",";

				valuesToInsert += ":" + fName + ",";
				
			} //for
			
			// Number1 to Number4 are read as BigDecimal and fall back to a NUMBER-typed null.
			for( int i : new int[]{1,2,3,4} ) { //Dla Number1 Number2 Number3 Number4
							
				fName = "Number" + i;

				if (psStruct.hasField(fName)) 
					PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldBigDecimalValue(fName)));
				else
					PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.NUMBER));
				
				fieldsNames += fName + " = :" + fName + ",";
				
				fieldsToInsert += fName + ",";

				valuesToInsert += ":" + fName + ",";
			} //for
			
			// Int1 to Int5 are read as integers and fall back to an INTEGER-typed null.
			for( int i : new int[]{1,2,3,4,5} ) { //Dla Int1, Int2, Int3, Int4, Int5

							
				fName = "Int" + i;

				if (psStruct.hasField(fName)) 
					PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldIntegerValue(fName)));
				else
					PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.INTEGER));
				
				fieldsNames += fName + " = :" + fName + ",";
				
				fieldsToInsert += fName + ",";

				valuesToInsert += ":" + fName + ",";
				
			} //for
			
			// Str1 and Str2 close the column list; after them the list holds all 19 column
			// parameters and no key.
			fName = "Str1";
			
			if (psStruct.hasField(fName))
				PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldStringValue(fName)));
			else
				PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.STRING));
			 
			fieldsNames += fName + " = :" + fName + ",";
			
			fieldsToInsert += fName + ",";
			
			valuesToInsert += ":" + fName + ",";

			
			fName = "Str2";
			
			if (psStruct.hasField(fName))
				PrmList.add(TSqlDbNamedFactory.createParam(fName, psStruct.getFieldStringValue(fName)));
			else
				PrmList.add(TSqlDbNamedFactory.createNullParam(fName, ParamType.STRING));
			 
			fieldsNames += fName + " = :" + fName + ",";
			
			fieldsToInsert += fName + ",";
			
			valuesToInsert += ":" + fName + ",";
			// Wysadźmy SQLową kwerendę
				if (PrmList.size() == 0) throw new ESqlDbException("Brak danych przy zapisie reguły pynktowej systemy lojalnościowego"); 
			// jeżeli przeszedł jakiś identyfikator
			if (ruleId != null){
				// szukamy takiego obiektu w tabeli
				
				int flag = 0;
				
				// An existence probe by primary key: the converter is null because only whether a
				// row comes back matters, not its content.
				UdrStruct QuantitiesCount = TSqlDbNamedFactory.readStructOrNullWithRowConv(
						dbRes,
						"select RuleId from PointsRule " +
						"where RuleId = :dRuleId",
						TSqlDbNamedFactory.createOneIntParamList("dRuleId", idfactory.getIntFromId(ruleId)),
						null,
						false);
				
				// Any returned row means the rule already exists and selects the UPDATE path.
				if (QuantitiesCount != null) flag = 1;	
				
				// jeżeli jest robimy UPDATE
				if (flag != 0){
					// The SET list ends with "Str2 = :Str2," so the trailing comma joins it to the
					// LastUpdate assignment. Creation is not touched on update.
					String sql = "UPDATE PointsRule SET " + fieldsNames + 
					             " LastUpdate = GETDATE() " +
									 " WHERE RuleId = :RuleId";
					// RuleId is added after the 19 column parameters and bound by name for the
					// WHERE clause.
					PrmList.add(TSqlDbNamedFactory.createParam("RuleId", idfactory.getIntFromId(ruleId)));
					TSqlDbNamedFactory.write(dbRes, sql, PrmList, "", false);
					// The update path returns the caller's identifier unchanged.
					return ruleId;
			    // jeżeli nie ma, wstawiamy
				// o ile insertNewId na to pozwala
				} else if (insertNewId){
				    
					// Reached when the given id has no row and insertNewId allows creating it with
					// that explicit key; with insertNewId false nothing is written and ruleId is
					// returned as is. Creation is taken from psStruct, so the struct must carry a
					// Creation field on this path.
					String sql = "INSERT INTO PointsRule(RuleId, " + 
					             fieldsToInsert +
					             "Creation,LastUpdate) VALUES(:RuleId," + valuesToInsert + ":Creation,GETDATE())";

					// SQL Server rejects explicit values for an identity column unless
					// IDENTITY_INSERT is ON, so callers that insert a known key into an identity
					// column must pass identityInsert true.
					if(identityInsert) sql = " SET IDENTITY_INSERT PointsRule ON; " + sql;
					PrmList.add(TSqlDbNamedFactory.createParam("RuleId", idfactory.getIntFromId(ruleId)));
					PrmList.add(TSqlDbNamedFactory.createParam("Creation", psStruct.getFieldDateValue("Creation")));						
					// The integer returned by the write helper is used as the new rule key.
					int newPointsRuleId = TSqlDbNamedFactory.write(dbRes, sql, PrmList, "", false);
					// zwracamy nowy identyfikator
					return idfactory.createFromInt(newPointsRuleId);
					
				} else return ruleId;
				
			} else {
				// INSERT z nowym kluczem nadanym przez bazę
				String sql = "INSERT INTO PointsRule(" + fieldsToInsert + "Creation,LastUpdate) " + 
				             "VALUES(" + valuesToInsert + "GETDATE(),GETDATE())";
				// With no id the database assigns the key; Creation and LastUpdate both get
				// GETDATE(), and this is the only write in the method that passes the caller's
				// comment.
				int newPointsRuleId = TSqlDbNamedFactory.write(dbRes, sql, PrmList, comment, false);
				return idfactory.createFromInt(newPointsRuleId);
				
			}
			
			

		} catch (UdrException uE) {

			// UDR access errors while reading psStruct are converted to ESqlDbException with the
			// original as cause.
			throw new ESqlDbException(uE.getMessage(), uE);

		} finally {

			// Runs after every path, including the returns above; a caller passing true must
			// supply a non-null resource, since no null test is made here.
			if (fCloseResources)
				dbRes.release();

		}
	}
	
    /**
	 * Zapis/modyfikacja towarów w ilościach które decydują o naliczeniu punktów
     * @param ruleId
     * @param unitsTable
     * @param dbRes
     * @param startTransact
     * @param fCloseResources
     * @throws ESqlDbException
     */

	public static void writeProductsPointsRule(
			UdrIdentifier ruleId,
			UdrTable unitsTable,
			ISqlDbResource dbRes,
			boolean startTransact,
			boolean fCloseResources
	) throws ESqlDbException {

		try {
			
			// The rule key is converted once and reused for the delete and for every insert.
			int ruleIdInt = idfactory.getIntFromId(ruleId);
			
			/* Czyścimy bieżącą listę towarów */
			
			ArrayList<ISqlDbStatementBaseParam> PrmList;
			
			PrmList = TSqlDbNamedFactory.createEmptyParamList();
			PrmList.add(TSqlDbNamedFactory.createParam("RuleId", ruleIdInt));
			
			// When startTransact is false the caller owns the transaction; dataExchangeRuleWrite
			// passes false so these writes join its transaction.
			if (startTransact) startTransaction(dbRes);
				
			// Deleting first makes the call a full replacement: an empty unitsTable leaves the
			// rule with no products at all.
			TSqlDbNamedFactory.write(
			     dbRes, 
			     deleteFromPointsRuleProduct, 
			     PrmList,
			     "",
			     false
			);
			
			/* Wpisujemy towary */
					
			for (int i = 0; i < unitsTable.getCount(); i++) {

				// Each row must be a struct with ProductId, the lowercase "type" field and
				// Quantity, the shape produced by transformDataExchangeRule and by the vertical
				// converter.
				UdrStruct iUnit = (UdrStruct) unitsTable.getValue(i);
				
				int productId 
					= idfactory.getIntFromId(
						iUnit.getFieldIdentifierValue("ProductId")
					);

				PrmList = TSqlDbNamedFactory.createEmptyParamList();
				PrmList.add(TSqlDbNamedFactory.createParam("RuleId", ruleIdInt));
				PrmList.add(TSqlDbNamedFactory.createParam("ProductId", productId));
				PrmList.add(TSqlDbNamedFactory.createParam("Type", iUnit.getFieldIntegerValue("type")));
				PrmList.add(TSqlDbNamedFactory.createParam("Quantity", iUnit.getFieldBigDecimalValue("Quantity")));

				TSqlDbNamedFactory.write(
				     dbRes, 
				     InsertPointsRuleProduct, 
				     PrmList,
				     "",
				     false
				);

			} 
			
			// The commit happens only when this method opened the transaction; otherwise the
			// caller commits.
			if (startTransact) commitTransaction(dbRes);

		} catch (UdrException uE) {
			// Rolls back only a transaction this method started, then reports the UDR error as
			// ESqlDbException.
			if (startTransact) rollbackTransaction(dbRes);
			throw new ESqlDbException("Zapis towarów w regułach punktowych", uE);
		} catch (ESqlDbException sDbE) {
			// Database errors are rolled back the same way and rethrown unchanged.
			if (startTransact) rollbackTransaction(dbRes);
			throw sDbE;
		} catch (SqlDbNoneTransactionException nTE) {
			// Only startTransaction throws this type here, so no transaction exists and no
			// rollback is attempted.
			throw new ESqlDbException("Zapis towarów w regułach punktowych", nTE);
		} finally {
			// Released after commit or rollback, so the transaction ends before the resource is
			// returned.
			if (fCloseResources) dbRes.release();
		}

	}
	
    /**
     * Zapis reguły punktowej, z data exchange
     * @param pointsRuleStruct
     * @param productsRecords
     * @param warningListener
     * @param dbRes
     * @param comment
     * @param fCloseResources
     * @throws ESqlDbException
     */
	
	public static void dataExchangeRuleWrite(
		UdrStruct pointsRuleStruct, 
		HashMap<String, TProductRecForMap> productsRecords,
		TDbLib.IWarningInfoListener warningListener,
		ISqlDbResource dbRes,
		String comment, 
		boolean fCloseResources
    ) throws ESqlDbException{
		
		// Counts the active rules found with the incoming external id; zero means the rule is new
		// and must be inserted.
		int matches = 0;
		// Set just before the transaction starts so the catch blocks roll back only after it
		// exists; failures in the transform or the lookup skip the rollback.
		boolean startTran = false;
		
		try {

			// Conversion to database field names happens first; an unknown RuleType throws
			// UdrException here, before anything is read or written.
			pointsRuleStruct = transformDataExchangeRule(pointsRuleStruct, productsRecords, warningListener);
			
			/* 
			 * wywołanie kwerendy - odczyt reguły z bazy
			 */

			String extId = "externalid";
			
			// The same string is used as the named parameter and as the field read from the
			// transformed struct.
			ArrayList<ISqlDbStatementBaseParam> PrmList 
			    = TSqlDbNamedFactory.createOneStringParamList(
			    		extId,
			    		pointsRuleStruct.getFieldStringValue(extId)
			    );
			
			UdrClosableIterator pointRulesIterator;
			
			// Iterates active Branch=0 rules with this external id, already grouped per rule by
			// the vertical converter. The iterator is opened before the transaction begins.
			pointRulesIterator 
			    = TSqlDbNamedFactory.readIteratorWithVertConv(
			         dbRes, 
			         selectByExtId(), 
			         PrmList,
			         new TPointsRuleUdrVerticalConverter(dbRes),
			         false
			);

			// Every update or insert below, with its products and excluded entries, runs in this
			// single transaction.
			startTran = true;
			startTransaction(dbRes);
			
			// pętla po odczytanych z bazy regułach 
			while (pointRulesIterator.next()) {
			    // Czytam z iteratora strukturę
				UdrStruct basePRStruct =  pointRulesIterator.getCurrentValue(); 
				// teraz porównamy
				if (compareUdr(pointsRuleStruct, basePRStruct)){
					// jeżeli reguła w bazie różni się od nowej
					// wsadzamy obiekt sposobem update
					UdrIdentifier id = basePRStruct.getFieldIdentifierValue("RuleId");
					// compareUdr returns true when the stored rule differs from the incoming one;
					// only then are the rule, its products and its excluded entries rewritten.
					// Every nested call passes false for transaction and release flags, so they
					// share this transaction and keep the resource open. Since the id exists,
					// writePointsRule takes its UPDATE path.
					writePointsRule(
						id,	// identyfikator reguły
						pointsRuleStruct,// dane
						dbRes,
						comment,
						false,
						false,
						false
					);
					
					// wsadzamy produkty
					writeProductsPointsRule(
						id, // identyfikator reguły 
						pointsRuleStruct.getFieldTableValue("ProductTable"), // towary
						dbRes, 
						false, 
						false);
					
					// jeżeli jest ExcludedAsort
					writeExcludedAsortByExternalIds(id, pointsRuleStruct, dbRes);
					
				} //end if
				// Every matching rule counts, changed or not, so an identical stored rule still
				// prevents an insert. For example, two active rules with the same external id, one
				// identical and one differing, give matches = 2 and rewrite only the differing
				// one.
				matches++;

		    } //while
			
			 // Zamykam iterator
			pointRulesIterator.close();
			
			// No active rule carries this external id, so a new rule is inserted with a
			// database-assigned key.
			if (matches == 0) {
			
				// A null id makes writePointsRule take its INSERT branch and return the new key,
				// which the product write below needs.
				UdrIdentifier id = writePointsRule(
						null,
						pointsRuleStruct,
						dbRes,
						comment,
						false,
						false,
						false
						);

				writeProductsPointsRule(
						id, // identyfikator reguły 
						pointsRuleStruct.getFieldTableValue("ProductTable"), // towary
						dbRes, 
						false, 
						false);

				// For a new rule, ExcludedAsort goes through the same external-id lookup used in
				// the update branch above.
				writeExcludedAsortByExternalIds(id, pointsRuleStruct, dbRes);
				
			} //end if

			// A single commit covers all rules, products and excluded entries written above.
			commitTransaction(dbRes);

		} catch (UdrException u) {
			// Rolls back only when the transaction was started; UDR errors from the transform or
			// the lookup arrive before that.
			if (startTran)
				rollbackTransaction(dbRes);
			throw new ESqlDbException("Zapis reguł punktowych", u);
		} catch (ESqlDbException sDbE) {
			if (startTran)
				rollbackTransaction(dbRes);
			throw sDbE;
		} catch (SqlDbNoneTransactionException nTE) {
			// Only startTransaction throws this type, so no rollback is needed.
			throw new ESqlDbException("Zapis reguł punktowych", nTE);
		} finally {
			// Released after the commit or rollback on every path.
			if (fCloseResources)
				dbRes.release();
		}

	}

	/**
	 * Writes the rule's ExcludedAsort entries, given by external id, as the ids of the matching
	 * product groups. Missing ExcludedAsort writes nothing.
	 */
	private static void writeExcludedAsortByExternalIds(UdrIdentifier id, UdrStruct pointsRuleStruct,
			ISqlDbResource dbRes) throws UdrException, ESqlDbException {
		if (pointsRuleStruct.hasField("ExcludedAsort")){
			UdrTable asortTab =  pointsRuleStruct.getFieldTableValue("ExcludedAsort");
			// Collects the Param1 identifier of each ExcludedAsort row; these are passed on as
			// external ids to the product-group lookup.
			ArrayList<UdrIdentifier> extInd = new ArrayList<UdrIdentifier>();
			for(int i=0; i<asortTab.getCount(); i++){
				UdrStruct iAsort = (UdrStruct)asortTab.getValue(i);
				extInd.add(iAsort.getFieldIdentifierValue("Param1"));
			}
			// Odczytaj identyfikatory kartotel asortymentu na podstawie listy externalid
			UdrTable productGroup = TDbLibProductGroup.productGroupReadByListOfExternalIds(
					extInd,
					idfactory,
					dbRes,
					false
			);
			
			// The lookup result is wrapped under the ExcludedAsort key because
			// writePointsRuleParam reads that field and takes Param1 from each of its rows.
			TBasicUdrStruct tProdGroup = new TBasicUdrStruct();
			tProdGroup.addTableValue("ExcludedAsort", productGroup);
			// Passing false keeps the resource open for the caller's transaction.
			writePointsRuleParam(
					id, // identyfikator reguły 
					tProdGroup,
					dbRes, 
					false );
		}
	}

    /**
     * aktualizacja reguły punktowej, z data exchange - oznacza się reguły jako nieaktywne
     * @param externalid identyfikator usuniętej z systemu zewnetrznego
     * @param dbRes
     * @param fCloseResources
     * @throws ESqlDbException
     */
	
	public static void dataExchangeRuleDelete(
		String externalid, 
		ISqlDbResource dbRes, 
		boolean fCloseResources
	)throws ESqlDbException{
		
		try {

			// Deleting is a soft delete: every rule with this external id is marked inactive and
			// keeps its rows. Bumping LastUpdate lets the since-last-update count and read pick up
			// the change.
			String sql = "UPDATE PointsRule SET IsActive=0, LastUpdate = GETDATE() WHERE ExternalId = :ExternalId";

			ArrayList<ISqlDbStatementBaseParam> PrmList;
			PrmList = TSqlDbNamedFactory.createOneStringParamList("ExternalId", externalid);

			// Runs outside any transaction of its own; the caller's transaction applies if one is
			// open.
			TSqlDbNamedFactory.write(dbRes,	sql, PrmList, "", false);
		    
			
		} finally {
			if (fCloseResources)
			dbRes.release();
		}
		
	} //dataExchangeRuleDelete

    /**
     * Pobierz parametry reguły punktowej
     * @param RuleId
     * @param dbRes
     * @param fCloseResources
     * @return tabela UDR
     * @throws ESqlDbException
     */
	
	private static UdrTable readLoyaltyPointsRuleParams(
			UdrIdentifier RuleId,
			ISqlDbResource dbRes,
			boolean fCloseResources
	)throws ESqlDbException{

		// Collects one struct per PointsRuleParam row of the rule; a rule without parameters
		// yields an empty table rather than null.
		TBaseUdrTable ReturnedValue = new TBaseUdrTable(FieldType.STRUCT);
		
		try {
			
			// Select * depends on the table's column names matching the names
			// PointsRuleParamConverter looks up.
			String sql 
				= "Select * from PointsRuleParam where ruleId=:ruleId";
			
			ArrayList<ISqlDbStatementBaseParam> Prms = new ArrayList<ISqlDbStatementBaseParam>();
			Prms.add(TSqlDbNamedFactory.createParam("ruleId", idfactory.getIntFromId(RuleId)));
			
			UdrClosableIterator
				asortRulesIterator 
			    = TSqlDbNamedFactory.readIteratorWithRowConv(
					dbRes,
				    sql,
				    Prms,
					new PointsRuleParamConverter(),
					false
			);

			// Each converted row is appended in the order the query returns it.
			while (asortRulesIterator.next()){
				 ReturnedValue.addElement(asortRulesIterator.getCurrentValue());
			}
			if (asortRulesIterator != null)
				asortRulesIterator.close();
			
			return ReturnedValue;
			
		}catch (UdrException u) {

			throw new ESqlDbException(u.getMessage(), u);

		}  finally {

			// The vertical converter calls this with false, so the shared resource stays open
			// while its iterator is still reading.
			if (fCloseResources && dbRes != null) 
				dbRes.release();
			
		}
		
	}
	
	
    /**
     * Pobierz listę reguł systemu lojalnościowego
     * @param dbRes
     * @param fCloseResources
     * @return struktura UDR
     * @throws ESqlDbException
     */
	
	static public UdrStruct[] readLoyaltyPointsRules(
			ISqlDbResource dbRes, 
			boolean fCloseResources
	)throws ESqlDbException{

		// Declared outside the try so the finally block can close it on failure as well as on
		// success.
		UdrClosableIterator pointRulesIter = null;
		
		ArrayList<UdrStruct> UdrPoitsRulesStructs 
			= new ArrayList<UdrStruct>();
		
		try {
			
			// Only active Branch=0 rules, ordered by RuleId; the ordering matters because the
			// converter merges only adjacent rows with the same RuleId.
			pointRulesIter = TSqlDbNamedFactory.readIteratorWithVertConv(dbRes, selectActive(), TSqlDbNamedFactory.createEmptyParamList(),
					new TPointsRuleUdrVerticalConverter(dbRes), false);
			
			// Each grouped rule is converted to exchange form; an unknown rule type throws
			// UdrException, which fails the whole read rather than skipping that rule.
			while( pointRulesIter.next() ) 
			
				UdrPoitsRulesStructs.add(
					transformUdrRule(
						pointRulesIter.getCurrentValue()
				 )
			);
			
			// Returns an empty array when no active rule exists.
			return (UdrPoitsRulesStructs.toArray(new UdrStruct[UdrPoitsRulesStructs.size()]));
			
		}catch (ESqlDbException qE) {

			// Database errors pass through unchanged; only UDR errors are wrapped below.
			throw qE;

		} catch (UdrException u) {

			throw new ESqlDbException("Błąd odczytu reguł naliczania pkt na karcie klienta", u);

		} finally {
			
			// The iterator is closed before the resource is released.
			if (pointRulesIter != null)
				pointRulesIter.close();
			
			if (fCloseResources) 
				dbRes.release();

			
		}
	}
	
	static public UdrClosableIterator readLoyaltyPointsRulesIterator(
			ISqlDbResource dbRes, 
			boolean fCloseResources
	)throws ESqlDbException{

		try {
			
			// Same columns as mainSelect but without a WHERE clause, so rules of every branch and
			// activity state are returned.
			String sql 
				= 
						"SELECT PR.RuleId as Ruleid, PR.Name as Name, PR.Type as Type, PR.IsActive as IsActive, PR.ExternalId as ExternalId, PR.Priority as Priority, " +
						"PR.Date1 as Date1, PR.Date2 as Date2, PR.Number1 as Number1, PR.Number2 as Number2, PR.Number3 as Number3, PR.Number4 as Number4, " +
						"PR.Int1 as Int1, PR.Int2 as Int2, PR.Int3 as Int3, PR.Int4 as Int4, PR.Int5 as Int5, PR.CardType as CardType, PR.Str1 as Str1, PR.Str2 as Str2, " +
						" PR.Creation as Creation, PR.LastUpdate as LastUpdate, PRP.ProductId as ProductId , " +
						"PRP.Quantity as ProductQuantity, PRP.Type as PointsRuleProductType " +
						"FROM PointsRule PR " +
						"LEFT JOIN PointsRuleProduct PRP ON (PR.RuleId=PRP.RuleId) ";
				
			// The release flag is handed to the iterator; the returned iterator takes over the
			// resource.
			UdrClosableIterator returnIt = 
			    TSqlDbNamedFactory.readIteratorWithVertConv(
                    dbRes, 
                    sql,
                    TSqlDbNamedFactory.createEmptyParamList(),
					new TPointsRuleUdrVerticalConverter(dbRes), 
					fCloseResources
			 );
			// the returned iterator now owns the resource and releases it on close
			fCloseResources = false;
						
			return returnIt;
			    
		}catch (ESqlDbException qE) {

			throw qE;

		}finally {
									
			// This release runs only when the iterator could not be created, because the flag is
			// cleared after a successful call.
			if (fCloseResources) 
				dbRes.release();

			
		}
	}

	static public UdrClosableIterator readLoyaltyPointsRulesSinceLastUpdate(
	    ISqlDbResource dbRes,
	    IDateTime lastUpdate,
	    boolean fCloseResources
	) throws ESqlDbException {

		try {

			// Selects Branch=0 rules changed strictly after the given time, including inactive
			// ones, so deactivations made by dataExchangeRuleDelete also reach the reader.
			String sql = "SELECT PR.RuleId as Ruleid, PR.Name as Name, PR.Type as Type, PR.IsActive as IsActive, PR.ExternalId as ExternalId, PR.Priority as Priority, "
					+ "PR.Date1 as Date1, PR.Date2 as Date2, PR.Number1 as Number1, PR.Number2 as Number2, PR.Number3 as Number3, PR.Number4 as Number4, "
					+ "PR.Int1 as Int1, PR.Int2 as Int2, PR.Int3 as Int3, PR.Int4 as Int4, PR.Int5 as Int5, PR.CardType as CardType, PR.Str1 as Str1, PR.Str2 as Str2, "
					+ " PR.Creation as Creation, PR.LastUpdate as LastUpdate, PRP.ProductId as ProductId , "
					+ "PRP.Quantity as ProductQuantity, PRP.Type as PointsRuleProductType "
					+ "FROM PointsRule PR "
					+ "LEFT JOIN PointsRuleProduct PRP ON (PR.RuleId=PRP.RuleId) " 
					+ " where Branch=0 and PR.LastUpdate > :dLastUpdate";

			// As in readLoyaltyPointsRulesIterator, the release flag goes to the returned iterator
			// and the caller must close it.
			UdrClosableIterator returnIt = TSqlDbNamedFactory
					.readIteratorWithVertConv(
					dbRes,
					sql,
					TSqlDbNamedFactory.createOneDateTimeParamList("dLastUpdate", lastUpdate),
					new TPointsRuleUdrVerticalConverter(dbRes),
					fCloseResources
			);

			return returnIt;

		} catch (ESqlDbException qE) {

			throw qE;

		}

	}


	/**
	 * Funkcja wpisująca punkty naliczone przy zatwierdzeniu sprzedaży/zwrotu na karcie klienta
	 * i do historii
	 * @param sdIdentifier
	 * @param pointsStruct
	 * @param customerId
	 * @param dbVerNumb
	 * @param dbRes
	 * @param fCloseResources
	 * @return suma naliczonych punktów
	 * @throws ESqlDbException
	 */	
	static public INumber updateLoyaltyPoints(
			UdrIdentifier sdIdentifier,
			UdrStruct pointsStruct,
			UdrIdentifier customerId,
			VersionOfDatabase dbVerNumb,
			ISqlDbResource dbRes,
			boolean fCloseResources
	) throws ESqlDbException{
		
		// Running total of points in this call; it is returned to the caller and added to the
		// customer's balance.
		INumber pointsSummary = TNumbersFactory.ZERO;
		
		// One history row per receipt and rule, holding the points that rule granted.
		String insertPoints 
			= "INSERT INTO ReceiptPoints(ReceiptId,PosId,RuleId,Points) VALUES(:ReceiptId,:PosId,:RuleId,:Points)"; 
		
		try {
			
			// The sale identifier holds two integers: index 0 is the POS id and index 1 is the
			// receipt id.
			int[] pos72Identifier = idfactory.getIntTabFromId(sdIdentifier);
			int posId = pos72Identifier[0];
			int receiptId = pos72Identifier[1];
			
			// Started before any read or write, so the history rows and the customer balance
			// update commit or roll back together.
			startTransaction(dbRes);
				
			ArrayList<ISqlDbStatementBaseParam> Prms;
			
			// The PointsDetails table is required; a struct without it throws UdrException, which
			// rolls back.
			UdrTable pointsDetailsTable 
				= pointsStruct.getFieldTableValue("PointsDetails"); 
			
			// W tej pętli zapisujemy historię i sumujemy wszystkie punkty dopisane do karty
			for(int i = 0; i < pointsDetailsTable.getCount(); i++){
				
				Prms = TSqlDbNamedFactory.createEmptyParamList();
				
				// wyłuskanie danych z tabeli
				UdrStruct pointsDetailsStruct = (UdrStruct) pointsDetailsTable.getValue(i); 
				INumber pointsNumber = TNumbersFactory.createNumber(pointsDetailsStruct.getFieldBigDecimalValue("PointsNumber"));
				int ruleId = idfactory.getIntFromId(pointsDetailsStruct.getFieldIdentifierValue("RuleId"));
				// parametry zapytania
				Prms.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));
				Prms.add(TSqlDbNamedFactory.createParam("PosId", posId));
				Prms.add(TSqlDbNamedFactory.createParam("RuleId",ruleId));
				// Points are added to the total for every detail row, but the ReceiptPoints
				// history row is written only for database versions above 17. For example, details
				// of 10 and 5.5 give a total of 15.5 on any version, and on version 17 no history
				// rows are written.
				Prms.add(TSqlDbNamedFactory.createParam("Points", pointsNumber.asBigDecimal()));	
				// sumatorium
				pointsSummary = pointsSummary.add(pointsNumber); 
				// operacja create
				if (dbVerNumb.getNumberVersion()>17)
					TSqlDbNamedFactory.write(
							dbRes, 
							insertPoints, 
							Prms, 
							"", 
							false
					);
				
			}
			
			// Dodanie punktów do karty klienta 
			if ( customerId != null && !customerId.isNull()) {
				
				// identyfikator klienta
				int customerIdInt 
					= idfactory.getIntFromId(customerId);
				
				// tylko dla wersji bazy powyżej 9
				if (dbVerNumb.getNumberVersion() > 9){
					// wykonanie zapytania
					String querry = "SELECT LoyaltyPoints FROM Customer WHERE CustomerId = :CustomerId";
					// Biblioteczne parametry 
					ArrayList<ISqlDbStatementBaseParam> Param 
						= TSqlDbNamedFactory.createEmptyParamList();
					
					// Reached only for a non-null, non-null-valued customer id on database
					// versions above 9. The balance is read, the total is added, and the result is
					// written back within the same transaction. For example, a stored balance of
					// 100 plus a total of 15.5 gives 115.5.
					Param.add(
						TSqlDbNamedFactory.createParam(
								"CustomerId", 
								customerIdInt
						)
					);
					
					// The anonymous converter exposes a single BIGDECIMAL field LoyaltyPoints at
					// position 0 and copies it from the source column of the same name.
					UdrStruct customerStruct 
						= TSqlDbNamedFactory.readStructOrNullWithRowConv(
								dbRes,
								querry,
								Param, 
								new UdrRowConverter(){
									// The incoming column map is ignored; the output layout is
									// fixed.
									public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
										UdrColumnMap ColumnMap 
											= UdrFactory.createColumnMap();
										ColumnMap.put("LoyaltyPoints",TSqlDbNamedFactory.createColumnMapItem(0, FieldType.BIGDECIMAL ));
										return ColumnMap;
									}
									// Looks the source column up by name, so the column's position
									// in the SELECT does not matter.
									public Object[] convertRow(UdrColumnMap columnMap, Object[] row)throws UdrException {
										Object[] ReturnBuffer = new Object[1];
										ReturnBuffer[0] = row[columnMap.get("LoyaltyPoints").getColumnNumber()];
										return ReturnBuffer;
									}
								},
								false
						
						);
					// wyłuskanie wartości punktów z karty klienta
					INumber customerPoints = TNumbersFactory.ZERO;
					// A missing customer row or a NULL balance leaves the starting balance at
					// zero; with no row, the UPDATE below matches nothing.
					if (customerStruct != null){
						// Wyłuskaj punkty z karty klienta
						BigDecimal bciForCustomerPoints 
							= customerStruct.getFieldBigDecimalValue("LoyaltyPoints");
						// brak wartości traktujemy jako zero
						if (bciForCustomerPoints != null)
							customerPoints 
								= customerPoints.add(
									TNumbersFactory.createNumber(
										bciForCustomerPoints
									)
							);
					} 
					// dodanie punktów do karty klienta
					INumber costupmerPontsAndPointsSummary 
						= customerPoints.add(pointsSummary);
					
					// UPDATE karty klienta 
					String queryToUpdateCusomerPoints 
						= "UPDATE Customer SET LoyaltyPoints = :LoyaltyPoints, LastUpdate = GETDATE() WHERE CustomerId = :CustomerId";
					
					// A fresh list, so the SELECT's parameter is not bound again to the UPDATE.
					Param = TSqlDbNamedFactory.createEmptyParamList();
					
					Param.add(
						TSqlDbNamedFactory.createParam(
							"CustomerId", 
							customerIdInt
						)
					);
					
					Param.add(
						TSqlDbNamedFactory.createParam(
							"LoyaltyPoints", 
							costupmerPontsAndPointsSummary
						)
					);
					
					TSqlDbNamedFactory.write(
							dbRes, 
							queryToUpdateCusomerPoints, 
							Param, 
							"", 
							false
					   );
					
				}
					
				
			} // if customerId -> sprawdzenie czy dołączono kartę klienta
				
			
			// The total is returned even when no customer was given or the database version
			// skipped the balance update.
			commitTransaction(dbRes);
			return pointsSummary;
		} catch (UdrException u) {
			
			// UDR errors roll back the history rows and the balance change, then are wrapped.
			rollbackTransaction(dbRes);
			throw new ESqlDbException("Błąd modyfikacji pkt na karcie klienta", u); 
			 
		} catch (ESqlDbException qE) {

			// Database errors roll back the same way and are rethrown unchanged.
			rollbackTransaction(dbRes);
			throw qE;

		} catch (SqlDbNoneTransactionException sE) {

			// Only startTransaction throws this type here, before any write, so no rollback is
			// made.
			throw new ESqlDbException("Błąd modyfikacji pkt na karcie klienta", sE); 

		} finally {
			// Released after commit or rollback.
			if (fCloseResources) dbRes.release();
		} 
		
		
	}//updateLoyaltyPoints

	/**
	 * Usuwa punkty naliczone przy sprzedaży
	 * @param sdIdentifier
	 * @param ruleId
	 * @param dbRes
	 * @param fCloseResources
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	static public void deleteReceiptPoints(
			UdrIdentifier sdIdentifier,
			UdrIdentifier ruleId,
			ISqlDbResource dbRes,
			boolean fCloseResources
    ) throws UdrException, ESqlDbException{

		try {
			
			// Decodes the sale identifier the same way as updateLoyaltyPoints: index 0 is the POS
			// id and index 1 is the receipt id.
			int[] PosId72Int = idfactory.getIntTabFromId(sdIdentifier);
			int posId = PosId72Int[0];
			int receiptId = PosId72Int[1];

			// Removes only the history row of one rule on one receipt; the customer's
			// LoyaltyPoints balance is not changed here.
			String query
				= "DELETE FROM ReceiptPoints WHERE RuleId=:RuleId AND PosId=:PosId AND ReceiptId=:ReceiptId";
			
			ArrayList<ISqlDbStatementBaseParam> Param 
				= TSqlDbNamedFactory.createEmptyParamList();
			
			Param.add(TSqlDbNamedFactory.createParam("RuleId", idfactory.getIntFromId(ruleId)));
			Param.add(TSqlDbNamedFactory.createParam("PosId", posId));
			Param.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));
			
			TSqlDbNamedFactory.write(
					dbRes, 
					query, 
					Param, 
					"",
					fCloseResources
			);
			
		} finally {
			if ( fCloseResources )
				dbRes.release();
		}		
	}
	
    /**
     *   Funkcja zczytująca wszystkie reguły punktowe naliczone w konkretnym paragonie
     *   (data exchange)
     *   
     * @param posId
     * @param receiptId
     * @param dbVerNumb
     * @param dbRes
     * @param fCloseResources
     * @return struktura lojalnościowa
     * @throws ESqlDbException
     */
	static public UdrStruct dataExchangeReadPoints(
			int posId,
			int receiptId,
			VersionOfDatabase dbVerNumb,
			ISqlDbResource dbRes,
			boolean fCloseResources
    )throws ESqlDbException{
		
		try {
			
			// Joins each receipt's points to its rule to report the rule's external id rather than
			// its internal key.
			String sql 
				= 
					  "SELECT RP.Points as Points, "
					+ "PR.ExternalId as ExternalId "
					+ "FROM ReceiptPoints RP "										
					+ "JOIN PointsRule PR ON (RP.RuleId = PR.RuleId) "
					+ "WHERE Posid = :posid AND ReceiptId = :ReceiptId";			
			
			// Returned empty when the database version is 17 or below, or when the receipt earned
			// no points.
			TBaseUdrTable tbUdrTabStrct 
				= new TBaseUdrTable(FieldType.STRUCT);
			
			// The same version threshold as updateLoyaltyPoints, which writes ReceiptPoints only
			// above version 17.
			if (dbVerNumb.getNumberVersion()>17) {
				
				ArrayList<ISqlDbStatementBaseParam> lSqldbStatementBaseParam 
					= TSqlDbNamedFactory.createEmptyParamList();
				
				lSqldbStatementBaseParam.add(TSqlDbNamedFactory.createParam("posid",posId));
				lSqldbStatementBaseParam.add(TSqlDbNamedFactory.createParam("receiptid",receiptId));
				
				// With a null row converter, fields are read below by the SQL aliases Points and
				// ExternalId.
				UdrClosableIterator usIter 
					= TSqlDbNamedFactory.readIteratorWithRowConv(
							dbRes, 
							sql, 
							lSqldbStatementBaseParam, 
							null, 
							false
					);
					
				while( usIter.next() ) {
					
					UdrStruct usStruct = usIter.getCurrentValue();

					Object IdentifierObject = usStruct.getFieldObjectValue("ExternalId");
					
					// Rows whose rule has no external id are skipped, so rules without one, such
					// as the type 9999 rule created by getPcmPointRuleId, are left out of the
					// exchange data.
					if(IdentifierObject != null){
						
						TBasicUdrStruct currentStructValue = new TBasicUdrStruct();
						// The output uses the exchange names RuleExtId and Points.
						currentStructValue .addStringValue("RuleExtId", IdentifierObject.toString());
						currentStructValue.addBigDecimalValue("Points", usStruct.getFieldBigDecimalValue("Points"));
						tbUdrTabStrct.addElement(currentStructValue);
					}
				
				
				} // while
				
			// Closed only when it was opened, inside the version branch.
			usIter.close();
			} // if dbver > 17
			
			TBasicUdrStruct LoyaltyUdrStructResult
			    = new TBasicUdrStruct();
			// The caller always receives a struct with LoyaltyPointsTable, possibly empty.
			LoyaltyUdrStructResult.addTableValue("LoyaltyPointsTable",tbUdrTabStrct);
			
			return LoyaltyUdrStructResult;
		     
		} catch (UdrException u) {
			
			throw new ESqlDbException("Błąd odczytu naliczonych punktów",u);
			 
		} finally {
			if ( fCloseResources ) 
				dbRes.release();
		}
		
	} //dataExchangeReadPoints
	
    /**
     * Selekcja aktywnych reguł o podanym identyfikatorze zewnętrznym
     * @return
     */

	
	private static String selectByExtId() {
		
		// Restricts the base query to active Branch=0 rules with one external id; ORDER BY
		// PR.RuleId keeps each rule's joined rows adjacent for the vertical converter.
		return mainSelect 
			+ " WHERE Branch=0 and ExternalId = :externalId AND IsActive=1 ORDER BY PR.RuleId";
		
	}
	
	private static String selectActive() {
		
		// All active Branch=0 rules, ordered by RuleId for the same grouping reason.
		return mainSelect 
				+ " WHERE Branch=0 and IsActive=1 ORDER BY PR.RuleId";
			
	}
	

	/**
	 * Returns the key of the Branch=0 rule with Type 9999, creating that rule when none exists.
	 * transformUdrRule maps this type to NotKnowPcmRule.
	 */
	public static UdrIdentifier getPcmPointRuleId(
			ISqlDbResource dbRes,
			boolean fCloseResources, 
			String comment
	) throws ESqlDbException, UdrException{

		String sql = "SELECT "
					+ "RuleId "
				+ "FROM PointsRule "
				+ "WHERE Branch=0 and Type=9999";
		
		try {
			
			UdrStruct udrstruct 
				= TSqlDbNamedFactory.readStructOrNullWithRowConv(
						dbRes, 
						sql, 
						TSqlDbNamedFactory.createEmptyParamList(), 
						DbFactory.createUdrRowConverterWithSingleIdField("RuleId"), 
						false
						
			);
			
			// An existing rule's RuleId is returned without any write.
			if (udrstruct!=null)
				return idfactory.createFromInt(udrstruct.getFieldIntegerValue("RuleId"));
			
			else {
				
				// Only Name, Type and IsActive are set; writePointsRule binds every other column
				// as NULL.
				TBasicUdrStruct baseStruct = new TBasicUdrStruct();
				baseStruct.addStringValue("Name", "Nieznana reguła z PCM");
				baseStruct.addIntegerValue("Type", 9999);
				baseStruct.addIntegerValue("IsActive", 1);
				 
				// A null id makes writePointsRule insert with a database-assigned key and return
				// it.
				return writePointsRule(
						null,
						baseStruct, 
						dbRes, 
						comment, 
						false, 
						false, 
						fCloseResources
				 );
				
			}
			
		} finally {
			if (fCloseResources)
				dbRes.release();
		}
		
	}
	
	/**
	 * Tranformacja z formy data exchange UdrStruct do UdrStruct
	 * przydatnego do zapisu do bazy
	 * @param pointsRuleUdr
	 * @param productsRecords
	 * @param warningListener
	 * @return nowy UdrStruct
	 * @throws UdrException
	 */
	
	public static UdrStruct transformDataExchangeRule(UdrStruct pointsRuleUdr, 
		      HashMap<String, TProductRecForMap> productsRecords,
		      TDbLib.IWarningInfoListener warningListener) throws UdrException {
		
		// Stays 0 when RuleType matches none of the known names, which triggers the exception
		// below.
		int unitsType = 0;
		
		String RuleType = pointsRuleUdr.getFieldStringValue("RuleType");
		
		// Matching ignores case: "productmix" gives 2 and "PRODUCTGROUP" gives 3.
		if (RuleType.compareToIgnoreCase("ProportionalValue") == 0) {
			unitsType = 1;
		} else
		if (RuleType.compareToIgnoreCase("ProductMix") == 0) {
			unitsType = 2;
		} else
		if (RuleType.compareToIgnoreCase("ProductGroup") == 0 ) {
			unitsType = 3;
		} 
		
		if (unitsType == 0)
			throw new UdrException("Nierozpoznany typ reguły punktowej sys lojalnosciowego [" + RuleType + "]");
		
		TBasicUdrStruct udrStruct = new TBasicUdrStruct();
		
		String name = "";

		// Keyed by the trimmed product external id so repeated products merge into one entry.
		HashMap<String,TBasicUdrStruct> listOfElements = new HashMap<String,TBasicUdrStruct>();
		
		// Renames exchange fields to database fields: RuleExtId becomes ExternalId and RuleName
		// becomes Name.
		udrStruct.addStringValue("ExternalId", pointsRuleUdr.getFieldStringValue("RuleExtId"));
		
		udrStruct.addStringValue("Name", pointsRuleUdr.getFieldStringValue("RuleName"));
		udrStruct.addIntegerValue("Type", unitsType);
		
		// A proportional rule maps RoundingMode to Int1 and the package flag to Int2 (1 or 0), and
		// the optional MinimalValue, MaximalValue, ValueForPoint and PointsOffset to Number1 to
		// Number4. It has no products, so its ProductTable ends up empty.
		if ( unitsType == 1 ) { //ProportionalValue
			udrStruct.addIntegerValue("Int1", pointsRuleUdr.getFieldIntegerValue("RoundingMode"));
			
			boolean isPackageValueExcluded = pointsRuleUdr.getFieldBooleanValue("IsPackageValueExcluded");
			
			udrStruct.addIntegerValue("Int2", (isPackageValueExcluded == true) ? 1 : 0);
			
			name = "MinimalValue";
			
			if (pointsRuleUdr.hasField(name)) udrStruct.addBigDecimalValue("Number1", pointsRuleUdr.getFieldBigDecimalValue(name));
			
			name = "MaximalValue";
			
			if (pointsRuleUdr.hasField(name)) udrStruct.addBigDecimalValue("Number2", pointsRuleUdr.getFieldBigDecimalValue(name));
			
			name = "ValueForPoint";
			
			if (pointsRuleUdr.hasField(name)) udrStruct.addBigDecimalValue("Number3", pointsRuleUdr.getFieldBigDecimalValue(name));
			
			name = "PointsOffset";
			
			if (pointsRuleUdr.hasField(name)) udrStruct.addBigDecimalValue("Number4", pointsRuleUdr.getFieldBigDecimalValue(name));
			
			
			// ExcludedAsort is copied unchanged; dataExchangeRuleWrite later resolves its Param1
			// external ids to product group ids.
			if(pointsRuleUdr.hasField("ExcludedAsort")) 
				udrStruct.addTableValue(
					"ExcludedAsort",
					pointsRuleUdr.getFieldTableValue("ExcludedAsort")
			);
			
			
			
		} else {

			// Product rules require PointsNumber, stored as Number1; StartDate and EndDate are
			// optional and become Date1 and Date2.
			udrStruct.addBigDecimalValue("Number1", pointsRuleUdr.getFieldBigDecimalValue("PointsNumber"));
			
			name = "StartDate";
			
			if (pointsRuleUdr.hasField(name)) udrStruct.addDateValue("Date1", pointsRuleUdr.getFieldDateValue(name));
			
			name = "EndDate";
			
			if (pointsRuleUdr.hasField(name)) udrStruct.addDateValue("Date2", pointsRuleUdr.getFieldDateValue(name));
			
			// The product list is read from the table named after the rule type: ProductMix for 2,
			// ProductGroup for 3.
			UdrTable productGroupUdrTable 
				= pointsRuleUdr.getFieldTableValue((unitsType==2)?"ProductMix":"ProductGroup");
			
			for( int i = 0; i < productGroupUdrTable.getCount(); i++ ) {
				
				UdrStruct productGroupUdrStruct = (UdrStruct) productGroupUdrTable.getValue(i);
				
				String extID = productGroupUdrStruct.getFieldStringValue("ProductExtId");
				
				// Trimming makes " A1 " and "A1" find the same product record and merge into one
				// entry.
				String trimmedExtID = extID.trim();
				
				TProductRecForMap tpr = productsRecords.get(trimmedExtID);
				
				// Unknown products are reported to the listener and skipped; the rule is still
				// written without them.
				if(tpr == null) {
					
					warningListener.putWarningMsg("Zapis reguły punktowej. Brak produktu o extid = " + trimmedExtID);
					continue; 
					 
				} 
				
				TBasicUdrStruct basicUdrStruct = listOfElements.get(trimmedExtID);
				
				if( basicUdrStruct == null ){
					
					basicUdrStruct = new TBasicUdrStruct();
					
					// Every product entry gets purchase type 1 under the lowercase field name
					// "type", which writeProductsPointsRule reads.
					basicUdrStruct.addBigDecimalValue("Quantity", productGroupUdrStruct.getFieldBigDecimalValue("Quantity"));
					// typ zakupu produktu w regule zawsze ustawiany na 1
					basicUdrStruct.addIntegerValue("type",1);
					basicUdrStruct.addIdentifierValue("ProductId", tpr.getId());
					listOfElements.put(trimmedExtID, basicUdrStruct);
					
				} else {
					
					//jezeli element istnieje w tabeli to zsumuj wszystkie wartości
					name = "Quantity";
					
					// Repeated products are summed: rows for A1 with quantities 2 and 3 give one
					// entry with quantity 5.
					basicUdrStruct.addBigDecimalValue(
						name,
						basicUdrStruct.getFieldBigDecimalValue(name).add(productGroupUdrStruct.getFieldBigDecimalValue("Quantity"))
					 );
					
				}
					
			}
			
		}
		
		// Entries come out in HashMap order, not input order; compareUdr matches products by id,
		// so order does not affect the comparison.
		TBaseUdrTable baseUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(TBasicUdrStruct strukt : listOfElements.values()) baseUdr.addElement(strukt);
		
		udrStruct.addTableValue("ProductTable", baseUdr);
		// Set on every transformed rule, so rewriting a rule through the exchange also reactivates
		// one that dataExchangeRuleDelete deactivated.
		udrStruct.addIntegerValue("IsActive", 1);
				
		return udrStruct;
		
	}
	
	/**
	 * Tranformacja z formy ELEMENTARNEJ UdrStruct do UdrStruct
	 * @param pointsRuleUdr
	 * @return nowy UdrStruct
	 * @throws UdrException
	 */

	public static UdrStruct transformUdrRule(UdrStruct pointsRuleUdr) throws UdrException {
		
		// The lowercase field name "type" is read; any value other than 1, 2, 3 or 9999 fails
		// below.
		int unitsType = pointsRuleUdr.getFieldIntegerValue("type");

		String RuleType = "";

		// The inverse of the mapping in transformDataExchangeRule, plus 9999 for the rule created
		// by getPcmPointRuleId.
		if (unitsType == 1) {
			RuleType = "ProportionalValue";
		} else if (unitsType == 2) {
			RuleType = "ProductMix";
		} else if (unitsType == 3) {
			RuleType = "ProductGroup";
		} else if (unitsType == 9999) {
			RuleType = "NotKnowPcmRule";
		}
		
		if (RuleType.length() == 0)
			throw new UdrException("Nierozpoznany typ reguły punktowej sys lojalnosciowego [" + unitsType + "]");
		
		TBasicUdrStruct udrStruct = new TBasicUdrStruct();

		String name = "";
		
		// Keeps the internal RuleId and renames Name and ExternalId to exchange names.
		udrStruct.addIdentifierValue("RuleId", pointsRuleUdr.getFieldIdentifierValue("RuleId"));
		
		udrStruct.addStringValue("ExternalId", pointsRuleUdr.getFieldStringValue("ExternalId"));
		
		udrStruct.addStringValue("RuleName", pointsRuleUdr.getFieldStringValue("Name"));
		
		udrStruct.addStringValue("RuleType", RuleType);

		// Type 1 gives the proportional form; types 2, 3 and 9999 take the product branch, and
		// 9999 ends up under ProductGroup.
		if (unitsType == 1) { //ProportionalValue
			
			udrStruct.addIntegerValue("RoundingMode", pointsRuleUdr.getFieldIntegerValue("Int1"));
			
			boolean isExclude = false;
			
			// Only Int2 equal to 1 means the package value is excluded; any other value gives
			// false.
			if( pointsRuleUdr.getFieldIntegerValue("Int2") == 1 ) isExclude = true;
			
			udrStruct.addBooleanValue("IsPackageValueExcluded", isExclude);
			
			name = "Number1";
			
			// Null Number columns are left out of the result rather than written as null fields.
			if( pointsRuleUdr.getFieldObjectValue(name) != null ) udrStruct.addBigDecimalValue("MinimalValue", pointsRuleUdr.getFieldBigDecimalValue("Number1"));
			
			name = "Number2";
			
			if( pointsRuleUdr.getFieldObjectValue(name) != null ) udrStruct.addBigDecimalValue("MaximalValue", pointsRuleUdr.getFieldBigDecimalValue("Number2"));
			
			name = "Number3";
			
			if( pointsRuleUdr.getFieldObjectValue(name) != null ) udrStruct.addBigDecimalValue("ValueForPoint", pointsRuleUdr.getFieldBigDecimalValue("Number3"));
			
			name = "Number4";
			
			if( pointsRuleUdr.getFieldObjectValue(name) != null ) udrStruct.addBigDecimalValue("PointsOffset", pointsRuleUdr.getFieldBigDecimalValue("Number4"));
			
			if(pointsRuleUdr.hasField("ExcludedAsort")) 
				udrStruct.addTableValue(
					"ExcludedAsort",
					pointsRuleUdr.getFieldTableValue("ExcludedAsort")
			);
			
		} else {
			
			udrStruct.addBigDecimalValue("PointsNumber", pointsRuleUdr.getFieldBigDecimalValue("Number1"));
			
			name = "Date1";
			
			// Null dates are omitted in the same way.
			if( pointsRuleUdr.getFieldObjectValue(name) != null) udrStruct.addDateValue("StartDate", pointsRuleUdr.getFieldDateValue(name));
			
			name = "Date2";
			
			if( pointsRuleUdr.getFieldObjectValue(name) != null) udrStruct.addDateValue("EndDate", pointsRuleUdr.getFieldDateValue(name));
			
			TBaseUdrTable baseUdrTableValue = new TBaseUdrTable(FieldType.STRUCT);
	
			// ProductTable is the table the vertical converter builds from the joined product
			// rows.
			UdrTable productTableFromHistory = pointsRuleUdr.getFieldTableValue("ProductTable");
			
			for( int i = 0; i < productTableFromHistory.getCount(); i++ ) {
				
				UdrStruct productStruct = (UdrStruct) productTableFromHistory.getValue(i);
				
				TBasicUdrStruct productForGroupStruct = new TBasicUdrStruct();
				
				productForGroupStruct.addBigDecimalValue("Quantity", productStruct.getFieldBigDecimalValue("Quantity"));
				productForGroupStruct.addIdentifierValue("ProductId", productStruct.getFieldIdentifierValue("ProductId"));
				productForGroupStruct.addIntegerValue("Type", productStruct.getFieldIntegerValue("Type"));
				
				// Name and SellPrice are copied only when the source row has the field and its
				// value is non-null.
				if( productStruct.hasField("Name") ) { //pole opcjonalne
					
					if( productStruct.getFieldObjectValue("Name") != null ) { 
						
						productForGroupStruct.addStringValue("Name", productStruct.getFieldStringValue("Name"));
						
					}
					
				}
				
				if( productStruct.hasField("SellPrice") ) { //pole opcjonalne
		
					if( productStruct.getFieldObjectValue("SellPrice") != null ){ 
						
						productForGroupStruct.addBigDecimalValue("SellPrice", productStruct.getFieldBigDecimalValue("SellPrice"));
						
					}

				}
				
				baseUdrTableValue.addElement(productForGroupStruct);
			
			}
			
			// The product list is stored under the exchange table name matching the rule type.
			udrStruct.addTableValue((unitsType == 2)?"ProductMix":"ProductGroup",baseUdrTableValue);
			
		}	
		
		return(udrStruct); 

	}
	
	
	
	/**
	 * A vertical converter over the joined rule/product query: adjacent rows with the same RuleId
	 * form one rule, the product columns of those rows become ProductTable, and ExcludedAsort is
	 * loaded by a nested PointsRuleParam query for each rule.
	 */
	private static class TPointsRuleUdrVerticalConverter implements UdrVerticalConverter {
	
		/**
		 * Kept for the nested PointsRuleParam read in convertRowList, which runs on the same
		 * resource while the outer iterator is still open.
		 */
		private ISqlDbResource dbRes = null;
		
		public TPointsRuleUdrVerticalConverter(ISqlDbResource dbRes){
			this.dbRes = dbRes;
		}
		
		/**
		 * Defines the 24-field output layout, positions 0 to 23; the array built in convertRowList
		 * must use exactly these positions. The incoming column map is not consulted.
		 */
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			
			UdrColumnMap baseUdrStruct = UdrFactory.createColumnMap();
			
			baseUdrStruct.put("RuleId", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));   
			baseUdrStruct.put("Name", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.STRING));
			baseUdrStruct.put("Type", TSqlDbNamedFactory.createColumnMapItem(2, FieldType.INTEGER));
			baseUdrStruct.put("IsActive", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.INTEGER));
			baseUdrStruct.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(4, FieldType.STRING));
			baseUdrStruct.put("Date1", TSqlDbNamedFactory.createColumnMapItem(5, FieldType.DATE));
			baseUdrStruct.put("Date2", TSqlDbNamedFactory.createColumnMapItem(6, FieldType.DATE));
			baseUdrStruct.put("Number1", TSqlDbNamedFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
			baseUdrStruct.put("Number2", TSqlDbNamedFactory.createColumnMapItem(8, FieldType.BIGDECIMAL));
			baseUdrStruct.put("Number3", TSqlDbNamedFactory.createColumnMapItem(9, FieldType.BIGDECIMAL));
			baseUdrStruct.put("Number4", TSqlDbNamedFactory.createColumnMapItem(10, FieldType.BIGDECIMAL));
			baseUdrStruct.put("Int1", TSqlDbNamedFactory.createColumnMapItem(11, FieldType.INTEGER));
			baseUdrStruct.put("Int2", TSqlDbNamedFactory.createColumnMapItem(12, FieldType.INTEGER));
			baseUdrStruct.put("Int3", TSqlDbNamedFactory.createColumnMapItem(13, FieldType.INTEGER));
			baseUdrStruct.put("Int4", TSqlDbNamedFactory.createColumnMapItem(14, FieldType.INTEGER));
			baseUdrStruct.put("Int5", TSqlDbNamedFactory.createColumnMapItem(15, FieldType.INTEGER));
			baseUdrStruct.put("ProductTable", TSqlDbNamedFactory.createColumnMapItem(16, FieldType.TABLE));
			baseUdrStruct.put("Creation", TSqlDbNamedFactory.createColumnMapItem(17, FieldType.DATE));
			baseUdrStruct.put("LastUpdate", TSqlDbNamedFactory.createColumnMapItem(18, FieldType.DATE));
			baseUdrStruct.put("CardType", TSqlDbNamedFactory.createColumnMapItem(19, FieldType.INTEGER));
			baseUdrStruct.put("Priority", TSqlDbNamedFactory.createColumnMapItem(20, FieldType.INTEGER));
			baseUdrStruct.put("Str1", TSqlDbNamedFactory.createColumnMapItem(21, FieldType.STRING));
			baseUdrStruct.put("Str2", TSqlDbNamedFactory.createColumnMapItem(22, FieldType.STRING));
			baseUdrStruct.put("ExcludedAsort", TSqlDbNamedFactory.createColumnMapItem(23, FieldType.TABLE));

			return   baseUdrStruct;

		}

		public Object[] convertRowList(
				UdrColumnMap columnMap, 
				ArrayList<Object[]> rowList
		) throws UdrException {

			
			// Rule-level values come from the first row of the group, since every row in it
			// belongs to the same rule.
			int pointsRuleId = UdrFactory.getKeyIdAsInt(rowList.get(0)[columnMap.get("Ruleid").getColumnNumber()]);
						
			TBaseUdrTable baseTable = new TBaseUdrTable(FieldType.STRUCT);
			
			// Each row with a non-null ProductId adds a product entry; a rule without products has
			// one row with null product columns and gets an empty table.
			for (int i = 0; i < rowList.size(); i++) {
				
				Object currentProductId 
					= rowList.get(i)[columnMap.get("ProductId").getColumnNumber()];
				
				if (currentProductId != null) {
					
					TBasicUdrStruct baseStruct 
						= new TBasicUdrStruct();
					
					// Quantity and product type are converted through their string form into
					// INumber values.
					INumber quantity 
						= TNumbersFactory.createNumber( 
								rowList.get(i)[columnMap.get("ProductQuantity").getColumnNumber()].toString()
						);
						
							
					INumber pointsRuleProductType
						= TNumbersFactory.createNumber( 
							rowList.get(i)[columnMap.get("PointsRuleProductType").getColumnNumber()].toString()
					);
								
					int currentProductIdInt = UdrFactory.getKeyIdAsInt(currentProductId);
	
					baseStruct.addBigDecimalValue("Quantity", quantity.asBigDecimal());
					baseStruct.addIdentifierValue("ProductId", idfactory.createFromInt(currentProductIdInt));
					baseStruct.addIntegerValue("type", pointsRuleProductType.asInt());
					
					baseTable.addElement(baseStruct);
							
				}
							
					
			}
			
			
			// Slot numbers must match the positions set in convertColumnMap.
			Object[] rows = new Object[24];
			rows[0] = idfactory.createFromInt(pointsRuleId);
			
			rows[1] = rowList.get(0)[columnMap.get("Name").getColumnNumber()];
			rows[2] = rowList.get(0)[columnMap.get("Type").getColumnNumber()];
			rows[3] = rowList.get(0)[columnMap.get("IsActive").getColumnNumber()];
			rows[4] = rowList.get(0)[columnMap.get("ExternalId").getColumnNumber()];
			rows[5] = rowList.get(0)[columnMap.get("Date1").getColumnNumber()];
			rows[6] = rowList.get(0)[columnMap.get("Date2").getColumnNumber()];
			rows[7] = rowList.get(0)[columnMap.get("Number1").getColumnNumber()];
			rows[8] = rowList.get(0)[columnMap.get("Number2").getColumnNumber()];
			rows[9] = rowList.get(0)[columnMap.get("Number3").getColumnNumber()];
			rows[10] = rowList.get(0)[columnMap.get("Number4").getColumnNumber()];
			rows[11] = rowList.get(0)[columnMap.get("Int1").getColumnNumber()];
			rows[12] = rowList.get(0)[columnMap.get("Int2").getColumnNumber()];
			rows[13] = rowList.get(0)[columnMap.get("Int3").getColumnNumber()];
			rows[14] = rowList.get(0)[columnMap.get("Int4").getColumnNumber()];
			rows[15] = rowList.get(0)[columnMap.get("Int5").getColumnNumber()];
			rows[16] = baseTable;
			rows[17] = rowList.get(0)[columnMap.get("Creation").getColumnNumber()];
			rows[18] = rowList.get(0)[columnMap.get("LastUpdate").getColumnNumber()];
			rows[19] = rowList.get(0)[columnMap.get("CardType").getColumnNumber()];
			rows[20] = rowList.get(0)[columnMap.get("Priority").getColumnNumber()];
			rows[21] = rowList.get(0)[columnMap.get("Str1").getColumnNumber()];
			rows[22] = rowList.get(0)[columnMap.get("Str2").getColumnNumber()];
			try {
				// A failed parameter read is printed and replaced by an empty table, so the rule
				// is still returned without its ExcludedAsort entries.
				rows[23] = readLoyaltyPointsRuleParams(idfactory.createFromInt(pointsRuleId), dbRes, false);
			} catch (ESqlDbException e) {
				e.printStackTrace();
				rows[23] = new TBaseUdrTable(FieldType.STRUCT);
			}
			return rows;
		}

		
		/**
		 * Starts a new group whenever RuleId changes between adjacent rows, so only consecutive
		 * rows merge. Rows with RuleIds 5, 5, 7 give groups {5, 5} and {7}, which is why the
		 * queries order by RuleId.
		 */
		@SuppressWarnings("deprecation")
		public boolean isNewRow(
				UdrColumnMap columnMap, 
				Object[] prevRow, 
				Object[] currentRow
		) {
			
			UdrColumnMapItem item = columnMap.get("RuleId");
			
			return (
				UdrFactory.getKeyIdAsInt(prevRow[item.getColumnNumber()]) != 
		        UdrFactory.getKeyIdAsInt(currentRow[item.getColumnNumber()])
			);
        
		} 

	}
	
	/**
	 * Converts PointsRuleParam rows into five-field structs: rule id, parameter id, parameter
	 * type, Param1 as an identifier and Param2 as a string.
	 */
	private static class PointsRuleParamConverter implements UdrRowConverter {

		/**
		 * Output positions 0 to 4 match the indexes of the array built in convertRow.
		 */
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			
			UdrColumnMap rbsub = UdrFactory.createColumnMap();
			// załadowanie wszystkich pól do struktury
			rbsub.put("RuleId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
			rbsub.put("ParamId", new TUdrColumnMapItem(1, FieldType.IDENTIFIER));
			rbsub.put("ParamType", new TUdrColumnMapItem(2, FieldType.INTEGER));
			rbsub.put("param1", new TUdrColumnMapItem(3, FieldType.IDENTIFIER));
			rbsub.put("param2", new TUdrColumnMapItem(4, FieldType.STRING));
			return rbsub;
		}

		public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {

			Object retObject[] = new Object[5];
			// RuleId and ParamId are parsed from their string form; a non-numeric value throws
			// NumberFormatException.
			retObject[0]= idfactory.createFromInt(Integer.parseInt(row[columnMap
					.get("RuleId").getColumnNumber()].toString()));
			retObject[1] = idfactory.createFromInt(Integer.parseInt(row[columnMap.get("ParamId").getColumnNumber()].toString()));
			// Defaults apply when a column is missing from the map or its value is null: ParamType
			// becomes -1, Param1 a null identifier and Param2 an empty string.
			if(columnMap.get("ParamType") != null && (row[columnMap.get("ParamType").getColumnNumber()]) != null)
					retObject[2] = row[columnMap.get("ParamType").getColumnNumber()];
					else retObject[2] = -1;
			if(columnMap.get("Param1") != null && (row[columnMap.get("Param1").getColumnNumber()]) != null)
					retObject[3] = idfactory.createFromInt(Integer.parseInt(row[columnMap.get("Param1").getColumnNumber()].toString()));
					else retObject[3] = idfactory.createNullIdentifier();
			if(columnMap.get("Param2") != null && (row[columnMap.get("Param2").getColumnNumber()]) != null)
				retObject[4] = row[columnMap.get("Param2").getColumnNumber()].toString();
			else retObject[4] = "";
			
			return(retObject);
		}
	}
	
	// Mechanizm transakcji
    /**
     * Start Transakcji
     * @param dbRes
     * @throws SqlDbNoneTransactionException
     */
    
	private static void startTransaction(ISqlDbResource dbRes)
			throws SqlDbNoneTransactionException {
		// Both failure types are reported as SqlDbNoneTransactionException, so callers need one
		// catch for a transaction that could not start.
		try {
			dbRes.startTransaction();
		} catch (SqlDbNoneTransactionException nTE) {
			throw new SqlDbNoneTransactionException(nTE.getMessage(), nTE);
		} catch (SqlDbOutOfResourcesException rZE) {
			throw new SqlDbNoneTransactionException(rZE.getMessage(), rZE);
		}
	}

    /**
     * Zatwierdzenie transakcji, błędy są tylko wypisywane
     * @param dbRes
     */
	private static void commitTransaction(ISqlDbResource dbRes) {
		// Errors are printed rather than thrown, so the caller goes on as if the commit had
		// succeeded.
		try {
			dbRes.commitTransaction();
		} catch (SQLException sE) {
			sE.printStackTrace();
		} catch (SqlDbOutOfResourcesException rOE) {
			rOE.printStackTrace();
		}
	}

	
    /**
     * Wycofanie transakcji, błędy są tylko wypisywane
     * @param dbRes
     */
	
	private static void rollbackTransaction(ISqlDbResource dbRes) {
		// Errors are printed rather than thrown, so a rollback failing inside a catch block does
		// not replace the exception being handled.
		try {
			dbRes.rollbackTransaction();
		} catch (SQLException sE) {
			sE.printStackTrace();
		} catch (SqlDbOutOfResourcesException rOE) {
			rOE.printStackTrace();
		}

	}
	
	/**
	 * Porównanie reguły z data exchange z regułą odczytaną z bazy
	 * @param struct1
	 * @param struct2
	 * @return true, jeżeli struktury się różnią
	 * @throws UdrException
	 */

	private static boolean compareUdr(UdrStruct struct1, UdrStruct struct2) throws UdrException{

	    // Four maps: the scalar fields of each struct keyed by lowercase name, and the product
	    // quantities of each struct keyed by the product id's string form.
	    HashMap<String, UdrStructField > usFieldsMap = new HashMap<String, UdrStructField >();
	    HashMap<String, BigDecimal  >  usFieldsProductMap = new HashMap<String, BigDecimal >();
	    HashMap<String, UdrStructField > DestUdrStructMap = new HashMap<String, UdrStructField >();
	    HashMap<String, BigDecimal  >  DestUdrStructProductMap = new HashMap<String, BigDecimal >();
	    
	    Iterator<UdrStruct.UdrStructField> IterSrcUdrStruct = struct1.asIterator();
	    
	    //wychodzimy po polach i wkladamy w hashmap
	    while (IterSrcUdrStruct.hasNext()) 
	    {
	        UdrStruct.UdrStructField usField = IterSrcUdrStruct.next();
	        
	        // ProductTable is flattened into the product map; every other field, including
	        // ExcludedAsort, is kept as a field.
	        if(usField.getName().compareToIgnoreCase("ProductTable")!=0) // jak nie jest table 
	            usFieldsMap.put(usField.getName().toLowerCase(), usField);
	        else
	        {
	            // wyciagamy se tabele produktów z definicji
	            UdrTable productTable = (UdrTable )usField.getValue();
	            for (int i = 0; i < productTable.getCount(); i++)
	            {
	                UdrStruct productStruct = (UdrStruct) productTable.getValue(i);
	                usFieldsProductMap.put(
	                    productStruct.getFieldIdentifierValue("productid").toString(), 
	                    productStruct.getFieldBigDecimalValue("Quantity")
	                );
	            }
	        }
	        
	    }
	    //wychodzimy po polach i wkladamy w hashmap
	    
	    Iterator<UdrStruct.UdrStructField> IterDestUdrStruct = struct2.asIterator();
	    while (IterDestUdrStruct.hasNext()) 
	    {
	        UdrStruct.UdrStructField usField = IterDestUdrStruct.next();
	        
	        if(usField.getName().compareToIgnoreCase("ProductTable")!=0)
	            DestUdrStructMap.put(usField.getName().toLowerCase(),usField);
	        else
	        {
	            // wyciagamy se tabele produktów z definicji
	            UdrTable productTable = (UdrTable )usField.getValue();
	            for (int i = 0; i < productTable.getCount(); i++)
	            {
	                UdrStruct productStruct = (UdrStruct) productTable.getValue(i);
	                DestUdrStructProductMap.put(
	                    productStruct.getFieldIdentifierValue("productid").toString(), 
	                    productStruct.getFieldBigDecimalValue("Quantity")
	                );
	            }
	        }
	    }
	    
	    // A different number of products means the rules differ.
	    if(usFieldsProductMap.size()!= DestUdrStructProductMap.size()) return(true);
	    
	        Set<String> keys = usFieldsProductMap.keySet();
	        // Each incoming quantity must exist on the stored side and compare equal. BigDecimal
	        // compareTo ignores scale, so 5.0 and 5.00 count as equal.
	        for(String key : keys)
	        {
				BigDecimal destUdrVal = usFieldsProductMap.get(key);   
				BigDecimal currUdrVal = DestUdrStructProductMap.get(key);
				if(currUdrVal==null || destUdrVal.compareTo(currUdrVal)!=0)
					return true;
	        }
	        
	    // Only fields of the incoming struct are checked, so stored-only fields such as RuleId,
	    // Creation, LastUpdate or Priority never make the rules differ.
	    Set<String> keys1 = usFieldsMap.keySet();
	    for(String key : keys1)
	    {
            UdrStructField CurrentField = usFieldsMap.get(key);
            UdrStructField DestField = DestUdrStructMap.get(key);
            
            // A field missing from the stored struct, or stored under another type, counts as a
            // difference.
            if(DestField==null || CurrentField.getType()!= DestField.getType()) return true;
            
	        switch(CurrentField.getType())
	        {
                case BIGDECIMAL:
				{
					BigDecimal Value = (BigDecimal)CurrentField.getValue();
					BigDecimal DestValue = (BigDecimal)DestField.getValue();
					if (DestValue == null || Value.compareTo(DestValue) != 0)
						return true;
					break;
                }
                case DATE:
                {
                    Date Value = (Date)CurrentField.getValue();
                    Date DestValue = (Date)DestField.getValue();
                    if (DestValue == null || Value.compareTo(DestValue) != 0)
                        return true;
                    break;
                }
                // Any table field other than ProductTable, such as ExcludedAsort, counts as a
                // difference, so a proportional rule carrying ExcludedAsort is always rewritten.
                case TABLE:
                    return(true);
                case INTEGER:
                {
                    Integer Value = (Integer)CurrentField.getValue();
                    Integer DestValue = (Integer)DestField.getValue();
                    if (DestValue == null || Value.compareTo(DestValue )!=0)
                        return true;
                    break;
                }
                case STRING:
                {
                    String Value = (String)CurrentField.getValue();
                    String DestValue = (String)DestField.getValue();
                    if (DestValue == null ||!Value.equals(DestValue))
                        return true;
                }
	        }
	    }
	// False only when every incoming field and every product quantity matches the stored rule.
	return(false);
	}

}
