/*
 * Stores and reads contracts and their per-product prices through named-parameter SQL, converting
 * between database rows and UDR structures. The writers build parameter lists from a contract
 * struct and run insert, update or delete statements. The readers pick a SELECT variant and pass
 * it, with parameters, to a converter that turns result rows into UDR rows. A client version of 27
 * or higher adds the PercentDiscount column to item inserts and product reads. In update mode
 * writeContract deletes all of the contract's product rows, so writeContractItem must be called
 * afterwards for each item to store the products again.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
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
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibContract {

	/**
	 * Folds several joined rows that share one ContractId into a single contract row with a nested
	 * Products table. The contract fields come from the first row of the group, and the products
	 * come from every row in the group.
	 */
	@SuppressWarnings("serial")
	private static class TContractVerticalConverter implements UdrVerticalConverter{
		/**
		 * Converts the database's integer keys into UDR identifiers for the contract, customer and
		 * product ids.
		 */
		IUdrIdFactory udrIdFactory;
		/**
		 * When false, product rows get a PercentDiscount of zero whatever the query returned. This
		 * lets older clients use the same struct shape.
		 */
		boolean addPercentDiscount;
		
		TContractVerticalConverter(IUdrIdFactory udrIdFactory, boolean addPercentDiscount){
			this.udrIdFactory = udrIdFactory;
			this.addPercentDiscount = addPercentDiscount;
		}

		/**
		 * The positions given here must match the indexes that convertRowList fills. Products at
		 * 13 is the last slot of the 14-element row.
		 */
		public UdrColumnMap convertColumnMap(
				UdrColumnMap columnMap) {
			UdrColumnMap innerColumnMap = UdrFactory.createColumnMap();
			innerColumnMap.put("ContractId",  TSqlDbNamedFactory.createColumnMapItem(0,FieldType.IDENTIFIER));
			innerColumnMap.put("CustomerId",  TSqlDbNamedFactory.createColumnMapItem(1,FieldType.IDENTIFIER));
			innerColumnMap.put("Name", 		  TSqlDbNamedFactory.createColumnMapItem(2,FieldType.STRING));
			innerColumnMap.put("IsActive",	  TSqlDbNamedFactory.createColumnMapItem(3,FieldType.BOOLEAN));
			innerColumnMap.put("ContractType",TSqlDbNamedFactory.createColumnMapItem(4,FieldType.INTEGER));
			innerColumnMap.put("ContractStart",TSqlDbNamedFactory.createColumnMapItem(5,FieldType.DATE));
			innerColumnMap.put("ContractEnd",TSqlDbNamedFactory.createColumnMapItem(6,FieldType.DATE));
			innerColumnMap.put("Priority",	  TSqlDbNamedFactory.createColumnMapItem(7,FieldType.INTEGER));
			innerColumnMap.put("Desc1",		  TSqlDbNamedFactory.createColumnMapItem(8,FieldType.STRING));
			innerColumnMap.put("Desc2",		  TSqlDbNamedFactory.createColumnMapItem(9,FieldType.STRING));
			innerColumnMap.put("Desc3",		  TSqlDbNamedFactory.createColumnMapItem(10,FieldType.STRING));
			innerColumnMap.put("Desc4",		  TSqlDbNamedFactory.createColumnMapItem(11,FieldType.STRING));
			innerColumnMap.put("ExternalId",  TSqlDbNamedFactory.createColumnMapItem(12,FieldType.STRING));
			innerColumnMap.put("Products",	  TSqlDbNamedFactory.createColumnMapItem(13,FieldType.TABLE));
			return innerColumnMap;
		}

		/**
		 * The rows in arrayList are the group that isNewRow delimits, so all of them belong to one
		 * contract. The contract columns repeat on every row, which is why only row 0 is read for
		 * them. ContractId, CustomerId, IsActive, ContractType and Priority are passed through
		 * toString and parsed, so a null in any of them throws.
		 */
		public Object[] convertRowList(UdrColumnMap columnMap,
				ArrayList<Object[]> arrayList) throws UdrException {
			Object[] innerRow = new Object[14];
			innerRow[0] = udrIdFactory.createFromInt(TNumbersFactory.createNumber(	arrayList.get(0)[columnMap.get("ContractId").getColumnNumber()].toString()).asInt());
			innerRow[1] = udrIdFactory.createFromInt(TNumbersFactory.createNumber(	arrayList.get(0)[columnMap.get("CustomerId").getColumnNumber()].toString()).asInt());
			// String columns that are null become an empty string rather than null. Desc1 to Desc4
			// and ExternalId below follow the same pattern.
			innerRow[2] = (arrayList.get(0)[columnMap.get("Name").getColumnNumber()]  != null ? arrayList.get(0)[columnMap.get("Name").getColumnNumber()].toString() : "");
			// The stored value is compared with 1, so 1 gives true and any other number gives
			// false.
			innerRow[3] = new Boolean( TNumbersFactory.createNumber(arrayList.get(0)[columnMap.get("isActive").getColumnNumber()].toString()).asInt() == 1 );
			innerRow[4] = TNumbersFactory.createNumber(arrayList.get(0)[columnMap.get("ContractType").getColumnNumber()].toString()).asInt();
			// The date columns are cast, not parsed, so the driver must return java.sql.Date or
			// null here.
			innerRow[5] = (Date)arrayList.get(0)[columnMap.get("ContractStart").getColumnNumber()];
			innerRow[6] = (Date)arrayList.get(0)[columnMap.get("ContractEnd").getColumnNumber()];
			innerRow[7] = TNumbersFactory.createNumber(	arrayList.get(0)[columnMap.get("Priority").getColumnNumber()].toString()).asInt();
			innerRow[8] = (arrayList.get(0)[columnMap.get("Desc1").getColumnNumber()]  != null ? arrayList.get(0)[columnMap.get("Desc1").getColumnNumber()].toString() : "");
			innerRow[9] = (arrayList.get(0)[columnMap.get("Desc2").getColumnNumber()]  != null ? arrayList.get(0)[columnMap.get("Desc2").getColumnNumber()].toString() : "");
			innerRow[10] = (arrayList.get(0)[columnMap.get("Desc3").getColumnNumber()]  != null ? arrayList.get(0)[columnMap.get("Desc3").getColumnNumber()].toString() : "");
			innerRow[11] = (arrayList.get(0)[columnMap.get("Desc4").getColumnNumber()]  != null ? arrayList.get(0)[columnMap.get("Desc4").getColumnNumber()].toString() : "");
			innerRow[12] = (arrayList.get(0)[columnMap.get("ExternalId").getColumnNumber()]  != null ? arrayList.get(0)[columnMap.get("ExternalId").getColumnNumber()].toString() : "");
			
			TBaseUdrTable products = new TBaseUdrTable(FieldType.STRUCT);				
			// A contract with no products still comes back as a single LEFT JOIN row with a null
			// ProductId. That row is skipped, so the contract gets an empty Products table instead
			// of a blank product.
			for(int i=0;i<arrayList.size();i++) {
				TBasicUdrStruct product = new TBasicUdrStruct();
				final Object d = arrayList.get(i)[columnMap.get("ProductId").getColumnNumber()];
				if(d != null){
					product.addIdentifierValue("ProductId", udrIdFactory.createFromInt(TNumbersFactory.createNumber(d.toString()).asInt()));
					// Price is parsed without a null check, so a product row with a ProductId but
					// no Price throws.
					product.addBigDecimalValue("Price",TNumbersFactory.createNumber(arrayList.get(i)[columnMap.get("Price").getColumnNumber()].toString()).asBigDecimal());  
					// A null discount in the database is stored as zero, so for example a product
					// priced 12.50 with no discount gets PercentDiscount 0.
					if(addPercentDiscount){
						if(arrayList.get(i)[columnMap.get("PercentDiscount").getColumnNumber()] != null)
							product.addBigDecimalValue("PercentDiscount",TNumbersFactory.createNumber(arrayList.get(i)[columnMap.get("PercentDiscount").getColumnNumber()].toString()).asBigDecimal());  
						else
							product.addBigDecimalValue("PercentDiscount",TNumbersFactory.ZERO.asBigDecimal() );  
					}
						else
						product.addBigDecimalValue("PercentDiscount",TNumbersFactory.ZERO.asBigDecimal() );
					products.addElement(product);
				}
			}
			innerRow[13] = products;
			
			return innerRow;
		}

		/**
		 * Starts a new group whenever ContractId differs from the previous row's. For ContractIds
		 * 5, 5, 7 the groups are {5, 5} and {7}, so contract 5 gets two products. Grouping is only
		 * correct when the rows arrive sorted by ContractId, which is why the list queries append
		 * ORDER BY Contract.ContractId.
		 */
		public boolean isNewRow(UdrColumnMap columnMap, Object[] row, Object[] previousRow) {
			UdrColumnMapItem columnMapItem;
			columnMapItem = columnMap.get("ContractId");						
			if(UdrFactory.getKeyIdAsInt(row[columnMapItem.getColumnNumber()]) !=  UdrFactory.getKeyIdAsInt(previousRow[columnMapItem.getColumnNumber()]))
			    return true;
			return false;
		}
	};

	/**
	 * Turns each flat contract-product row into a three- or four-column row, with no grouping. The
	 * discount column is present only when addPercentDiscount is set.
	 */
	private static class TProductContractRowConverter implements UdrRowConverter{

		IUdrIdFactory udrIdFactory;
		boolean addPercentDiscount;

		TProductContractRowConverter(IUdrIdFactory udrIdFactory, boolean addPercentDiscount){
			this.udrIdFactory = udrIdFactory;
			this.addPercentDiscount = addPercentDiscount;
		}
		
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap innerColumnMap = UdrFactory.createColumnMap();
			innerColumnMap.put("ContractId", TSqlDbNamedFactory.createColumnMapItem(0,FieldType.IDENTIFIER));
			innerColumnMap.put("ProductId",  TSqlDbNamedFactory.createColumnMapItem(1,FieldType.IDENTIFIER));
			innerColumnMap.put("Price",      TSqlDbNamedFactory.createColumnMapItem(2,FieldType.BIGDECIMAL));
			// With the flag off, the map has only three entries, matching the three-element array
			// built by convertRow.
			if(addPercentDiscount)
				innerColumnMap.put("PercentDiscount",  TSqlDbNamedFactory.createColumnMapItem(3,FieldType.BIGDECIMAL));
			
			return innerColumnMap;
		}

		
		public Object[] convertRow(UdrColumnMap columnMap, Object[] values) throws UdrException {
			Object[] row;
 			// The array length has to follow the same flag as convertColumnMap, or the declared
 			// columns and the data would disagree.
 			row = addPercentDiscount ? new Object[4] : new Object[3] ;
			
			row[0]=udrIdFactory.createFromInt(TNumbersFactory.createNumber(	values[columnMap.get("ContractId").getColumnNumber()].toString()).asInt());
			row[1]=udrIdFactory.createFromInt(TNumbersFactory.createNumber(	values[columnMap.get("ProductId").getColumnNumber()].toString()).asInt());
			row[2]=TNumbersFactory.createNumber(	values[columnMap.get("Price").getColumnNumber()].toString()).asBigDecimal();
			if(addPercentDiscount){
				// A null discount is returned as zero, which matches the vertical converter's
				// treatment.
				if(values[columnMap.get("PercentDiscount").getColumnNumber()] != null)
					row[3]= TNumbersFactory.createNumber(values[columnMap.get("PercentDiscount").getColumnNumber()].toString()).asBigDecimal();
				else
					row[3]= TNumbersFactory.ZERO.asBigDecimal();
			}
			return row;
		}
	}; 

	/**
	 * Reduces a Contract row to its key, its ExternalId and its active flag.
	 * readContractIdByExternalId uses it to look up a contract's id.
	 */
	@SuppressWarnings("serial")
	private static class TContractIdRowConverter implements UdrRowConverter{

		IUdrIdFactory udrIdFactory;

		TContractIdRowConverter(IUdrIdFactory udrIdFactory){
			this.udrIdFactory = udrIdFactory;
		}
		
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			
			UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
			// The key is exposed under the name DocId, and readContractIdByExternalId reads it by
			// that name.
			newColumnMap.put("DocId", 		TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			newColumnMap.put("ExternalId", 	TSqlDbNamedFactory.createColumnMapItem(1, FieldType.STRING));
			newColumnMap.put("IsActive", 	TSqlDbNamedFactory.createColumnMapItem(2, FieldType.INTEGER));
			
			return newColumnMap;
		}

		public Object[] convertRow(UdrColumnMap columnMap, Object[] valueArray) throws UdrException {
			
			Object[] newData = new Object[3]; 
			
			newData[0] = udrIdFactory.createFromInt(TNumbersFactory.createNumber(valueArray[columnMap.get("ContractId").getColumnNumber()].toString()).asInt()); 
			// A null ExternalId becomes an empty string.
			newData[1] = valueArray[columnMap.get("ExternalId").getColumnNumber()]!=null?
							valueArray[columnMap.get("ExternalId").getColumnNumber()].toString():""; 

			// Unlike the other converters, IsActive is kept as the raw integer here, not turned
			// into a Boolean.
			newData[2] = new Integer(TNumbersFactory.createNumber(valueArray[columnMap.get("isActive").getColumnNumber()].toString()).asInt()); 					
				 
			return newData;
		}
	}; 


	/**
	 * Converts one product row joined with its contract into a flat 15-column row. The product
	 * columns come first, then the contract columns.
	 */
	@SuppressWarnings("serial")
	private static class TContractProductContractRowConverter implements UdrRowConverter{
		IUdrIdFactory udrIdFactory;

		TContractProductContractRowConverter(IUdrIdFactory udrIdFactory){
			this.udrIdFactory = udrIdFactory;
		}
		
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap innerColumnMap = UdrFactory.createColumnMap();
			//contractproducts 
			innerColumnMap.put("ContractId", TSqlDbNamedFactory.createColumnMapItem(0,FieldType.IDENTIFIER));
			innerColumnMap.put("ProductId",  TSqlDbNamedFactory.createColumnMapItem(1,FieldType.IDENTIFIER));
			innerColumnMap.put("Price",      TSqlDbNamedFactory.createColumnMapItem(2,FieldType.BIGDECIMAL));
		
			//contract
			innerColumnMap.put("CustomerId",  TSqlDbNamedFactory.createColumnMapItem(3, FieldType.IDENTIFIER));
			innerColumnMap.put("Name", 		  TSqlDbNamedFactory.createColumnMapItem(4, FieldType.STRING));
			innerColumnMap.put("IsActive",	  TSqlDbNamedFactory.createColumnMapItem(5,FieldType.BOOLEAN));
			innerColumnMap.put("ContractType",TSqlDbNamedFactory.createColumnMapItem(6,FieldType.INTEGER));
			innerColumnMap.put("ContractStart",TSqlDbNamedFactory.createColumnMapItem(7,FieldType.DATE));
			innerColumnMap.put("ContractEnd",TSqlDbNamedFactory.createColumnMapItem(8, FieldType.DATE));
			innerColumnMap.put("Priority",	  TSqlDbNamedFactory.createColumnMapItem(9, FieldType.INTEGER));
			innerColumnMap.put("Desc1",		  TSqlDbNamedFactory.createColumnMapItem(10, FieldType.STRING));
			innerColumnMap.put("Desc2",		  TSqlDbNamedFactory.createColumnMapItem(11,FieldType.STRING));
			innerColumnMap.put("Desc3",		  TSqlDbNamedFactory.createColumnMapItem(12,FieldType.STRING));
			innerColumnMap.put("Desc4",		  TSqlDbNamedFactory.createColumnMapItem(13,FieldType.STRING));
			innerColumnMap.put("ExternalId",  TSqlDbNamedFactory.createColumnMapItem(14,FieldType.STRING));
			
			
			return innerColumnMap;
		}
		
		/**
		 * This uses the same null handling as the vertical converter: strings fall back to an
		 * empty string, numeric columns are parsed, and null numerics throw.
		 */
		public Object[] convertRow(UdrColumnMap columnMap,  Object[] row) throws UdrException {
			
			Object[] values = new Object[15];
			values[0] = udrIdFactory.createFromInt(TNumbersFactory.createNumber(	row[columnMap.get("ContractId").getColumnNumber()].toString()).asInt());
			values[1] = udrIdFactory.createFromInt(TNumbersFactory.createNumber(	row[columnMap.get("ProductId").getColumnNumber()].toString()).asInt());
			values[2] = TNumbersFactory.createNumber( row[columnMap.get("Price").getColumnNumber()].toString()).asBigDecimal();
			values[3] = udrIdFactory.createFromInt(TNumbersFactory.createNumber( row[columnMap.get("CustomerId").getColumnNumber()].toString()).asInt());
			values[4] = (row[columnMap.get("Name").getColumnNumber()]!= null ? row[columnMap.get("Name").getColumnNumber()].toString() : "");
			values[5] = new Boolean( TNumbersFactory.createNumber(row[columnMap.get("isActive").getColumnNumber()].toString()).asInt() == 1);
			values[6] = TNumbersFactory.createNumber( row[columnMap.get("ContractType").getColumnNumber()].toString()).asInt();
			values[7] = (Date)row[columnMap.get("ContractStart").getColumnNumber()];
			values[8] = (Date)row[columnMap.get("ContractEnd").getColumnNumber()];
			values[9] = TNumbersFactory.createNumber( row[columnMap.get("Priority").getColumnNumber()].toString()).asInt();
			values[10]= (row[columnMap.get("Desc1").getColumnNumber()] != null ? row[columnMap.get("Desc1").getColumnNumber()].toString() : "");
			values[11]= (row[columnMap.get("Desc2").getColumnNumber()] != null ? row[columnMap.get("Desc2").getColumnNumber()].toString() : "");
			values[12]= (row[columnMap.get("Desc3").getColumnNumber()] != null ? row[columnMap.get("Desc3").getColumnNumber()].toString() : "");
			values[13]= (row[columnMap.get("Desc4").getColumnNumber()] != null ? row[columnMap.get("Desc4").getColumnNumber()].toString() : "");
			values[14]= (row[columnMap.get("ExternalId").getColumnNumber()] != null ? row[columnMap.get("ExternalId").getColumnNumber()].toString() : "");
			
			return values;
		}
	}; 

	/**
	 * LastUpdate and Creation are both set by the database's getDate() rather than bound as
	 * parameters.
	 */
	private static String insertQuery = 
		"INSERT INTO Contract (CustomerId, Name,IsActive,ContractType,ContractStart,ContractEnd,"+
		"Priority,Desc1,Desc2,Desc3,Desc4,ExternalId,LastUpdate,Creation) "+
		"VALUES (:CustomerId, :Name,:IsActive,:ContractType,:ContractStart,:ContractEnd,"+ 
		":Priority,:Desc1,:Desc2,:Desc3,:Desc4,:ExternalId,getDate(),getDate()) " ;
	
	/**
	 * CustomerId is not in the SET list, so an update leaves the contract's customer unchanged
	 * even though writeContract binds a CustomerId parameter.
	 */
	private static String updateQuery =
		"UPDATE Contract SET Name =:Name,IsActive=:IsActive,ContractType=:ContractType,ContractStart=:ContractStart,ContractEnd=:ContractEnd "+
		",Priority=:Priority,Desc1=:Desc1,Desc2=:Desc2,Desc3=:Desc3,Desc4=:Desc4,ExternalId=:ExternalId, LastUpdate= getDate() WHERE ContractId=:ContractId";
	
	/**
	 * Removes every product row of a contract. In the update path this runs after the contract
	 * update, so items must be written again afterwards.
	 */
	private static String deleteFromContractProducts =
		"DELETE FROM ContractProducts WHERE ContractId=:ContractId";
	
	/**
	 * readContractsForProducts binds Date1 and Date2 to the same instant. The condition therefore
	 * keeps active contracts whose start is at or before that instant and whose end is at or after
	 * it.
	 */
	private static String selectContractWithProductsByIdQuery = 
			"SELECT Contract.*, ContractProducts.ProductId, ContractProducts.Price"+
			" FROM ContractProducts LEFT JOIN Contract ON (ContractProducts.ContractId=Contract.ContractId)"+
			" WHERE  ContractProducts.ProductId=:ProductId AND (Contract.ContractStart <= :Date1 AND Contract.ContractEnd >= :Date2 ) AND Contract.IsActive=1";

	/**
	 * With the flag set, the statement becomes INSERT INTO ContractProducts
	 * (ContractId,ProductId,Price ,PercentDiscount ,LastUpdate ,Creation) with the matching
	 * :PercentDiscount placeholder. Without the flag, both inserts are empty strings.
	 */
	private static String insertItemQuery(boolean addPercentDiscount){
		String tmpSelect = "";
		String tmpSelectValues = "";
		if(addPercentDiscount){
			tmpSelect = tmpSelect + " ,PercentDiscount ";
			tmpSelectValues = tmpSelectValues + " ,:PercentDiscount ";
		}
		return "INSERT INTO ContractProducts (ContractId,ProductId,Price "+tmpSelect+" ,LastUpdate ,Creation) "+
			"VALUES (:ContractId,:ProductId,:Price"+tmpSelectValues+",getDate(),getDate())";
	}	
	
	/**
	 * Has no WHERE clause. Callers append their own WHERE and ORDER BY after the FROM clause.
	 */
	private static String selectContractMainQuery(boolean addPercentDiscount){
		String tmpSelect = "";
		
		if(addPercentDiscount)
			tmpSelect = tmpSelect + ",ContractProducts.PercentDiscount ";
		// Uses Contract LEFT JOIN ContractProducts, so contracts without products still produce
		// one row with null product columns.
		return "SELECT Contract.* , ContractProducts.ProductId, ContractProducts.Price " + tmpSelect+
				"FROM Contract LEFT JOIN ContractProducts ON (ContractProducts.ContractId=Contract.ContractId) ";
	}	

	/**
	 * Builds the same SELECT as selectContractMainQuery but already restricted to active
	 * contracts.
	 */
	private static String selectOnlyActiveContractMainQuery(boolean addPercentDiscount){
		
		String tmpSelect = "";
		
		if(addPercentDiscount)
			tmpSelect = tmpSelect + ",ContractProducts.PercentDiscount ";
		return "SELECT Contract.* , ContractProducts.ProductId, ContractProducts.Price " + tmpSelect+
			"FROM Contract LEFT JOIN ContractProducts ON (ContractProducts.ContractId=Contract.ContractId) "+
			"WHERE Contract.IsActive=1";
	}	
	
	private static String selectContractByContractIdQuery(boolean addPercentDiscount){
		final String tmp = selectContractMainQuery(addPercentDiscount)+ " WHERE  Contract.ContractId = :ContractId ";
		return tmp;
	}
		
	/**
	 * Selects active contracts whose period overlaps the window. Both comparisons are strict, so a
	 * contract ending exactly at startDate or starting exactly at stopDate is left out.
	 */
	private static String selectContractByDateQuery(boolean addPercentDiscount){
		return selectContractMainQuery(addPercentDiscount)+ " WHERE  Contract.IsActive=1 AND  Contract.ContractStart< :stopDate AND Contract.ContractEnd > :startDate  ";
	}	
	
	/**
	 * The callers bind dzien1 and dzien2 to the same date, so this keeps the customer's active
	 * contracts whose period includes that day, ends inclusive.
	 */
	private static String selectContractByDateAndCustomerQuery(boolean addPercentDiscount){
		return selectContractMainQuery(addPercentDiscount)+ " WHERE  Contract.IsActive=1 AND Contract.ContractStart<= :dzien1 AND Contract.ContractEnd >= :dzien2 AND CustomerId=:CustomerId  ";
	}	
	
	private static String selectFromContractByExternalId(){
		return "SELECT * FROM Contract  WHERE externalId=:externalId ";
	}	

	public static final int tconDefinicjaCen 	 		= 0;	
	public static final int tconDefinicjaRabatuProc		= 1;
	
	/**
	 * Chooses between update and insert. An existing ContractId in the struct means update.
	 * Failing that, a matching ExternalId found in the database also means update. Otherwise the
	 * contract is inserted. The database resource is released on every path.
	 */
	public static UdrStruct writeContract(ISqlDbResource database, 
							IUdrIdFactory udrIdFactory,
							UdrStruct contractStruct,
							String exceptionMessage) throws Exception{
		
		// Stays true unless an existing contract is identified by either of the two checks below.
		boolean insertMode = true;
		// Stays empty when the ContractId came from the struct itself, so the returned struct then
		// keeps the struct's own ContractId.
		TBasicUdrStruct idStruct = new TBasicUdrStruct();
		
		final ArrayList namedParams = new ArrayList();
		// Holds only ContractId, the single parameter used by the product delete.
		final ArrayList productParams = new ArrayList();
		UdrIdentifier udrContractId;
		try{
			// An identifier that is present but marked null counts as absent, so the code falls
			// through to the ExternalId lookup.
			if(contractStruct.hasField("ContractId") &&	contractStruct.getFieldIdentifierValue("ContractId")!=null && !contractStruct.getFieldIdentifierValue("ContractId").isNull()){
				namedParams.add(TSqlDbNamedFactory.createParam("ContractId",		  udrIdFactory.getIntFromId(contractStruct.getFieldIdentifierValue("ContractId"))));
				productParams.add(TSqlDbNamedFactory.createParam("ContractId",		  udrIdFactory.getIntFromId(contractStruct.getFieldIdentifierValue("ContractId"))));
				insertMode = false;
			} else if (contractStruct.hasField("ExternalId") && contractStruct.getFieldStringValue("ExternalId")!=null){
				// The lookup passes release as false, because the same resource is still needed
				// for the write below and is released in the finally block.
				udrContractId = readContractIdByExternalId(database, contractStruct.getFieldStringValue("ExternalId"), udrIdFactory, false);
				// If no contract has this ExternalId, the lookup returns null and the contract is
				// inserted as new.
				if(udrContractId != null && !udrContractId.isNull() ){
					namedParams.add(TSqlDbNamedFactory.createParam("ContractId",		  udrIdFactory.getIntFromId( udrContractId)));
					productParams.add(TSqlDbNamedFactory.createParam("ContractId",		  udrIdFactory.getIntFromId( udrContractId)));
					insertMode = false;
					idStruct = new TBasicUdrStruct();
					idStruct.addIdentifierValue("ContractId", udrContractId);
				}
			}
			// The contract columns are bound in both modes. The insert statement uses all of them,
			// and the update uses all of them except CustomerId.
			namedParams.add(TSqlDbNamedFactory.createParam("CustomerId",  	  		udrIdFactory.getIntFromId(contractStruct.getFieldIdentifierValue("CustomerId"))));
			namedParams.add(TSqlDbNamedFactory.createParam("Name", 		  	  		contractStruct.getFieldStringValue("Name")));
			// The Boolean is stored as 1 or 0, the same encoding that the readers compare with 1.
			namedParams.add(TSqlDbNamedFactory.createParam("IsActive",	  	  		contractStruct.getFieldBooleanValue("IsActive") ? 1 : 0 ));
			namedParams.add(TSqlDbNamedFactory.createParam("ContractType", 	  		contractStruct.getFieldIntegerValue("ContractType")));
			namedParams.add(TSqlDbNamedFactory.createParam("ContractStart",	  		contractStruct.getFieldDateValue("ContractStart")));
			namedParams.add(TSqlDbNamedFactory.createParam("ContractEnd",	  		contractStruct.getFieldDateValue("ContractEnd")));
			namedParams.add(TSqlDbNamedFactory.createParam("Priority",		  		contractStruct.getFieldIntegerValue("Priority")));
			namedParams.add(TSqlDbNamedFactory.createParam("Desc1",			  		contractStruct.getFieldStringValue("Desc1")));
			namedParams.add(TSqlDbNamedFactory.createParam("Desc2",			  		contractStruct.getFieldStringValue("Desc2")));
			namedParams.add(TSqlDbNamedFactory.createParam("Desc3",			  		contractStruct.getFieldStringValue("Desc3")));
			namedParams.add(TSqlDbNamedFactory.createParam("Desc4",			  		contractStruct.getFieldStringValue("Desc4")));
			namedParams.add(TSqlDbNamedFactory.createParam("ExternalId",	  		contractStruct.getFieldStringValue("ExternalId")));
			
			if (insertMode) {
				// The value returned by write is used as the new contract's id. Only this insert
				// gets the caller's exceptionMessage; the update and delete pass an empty message.
				final int contractId = TSqlDbNamedFactory.write(database, insertQuery, namedParams , exceptionMessage,  false);
				// Puts the new id in its own struct so that it is merged into the returned copy of
				// the contract.
				idStruct = new TBasicUdrStruct();
				idStruct.addIdentifierValue("ContractId", udrIdFactory.createFromInt(contractId));
				return UdrFactory.combineUdrStruct(idStruct, contractStruct);
				
			}else{
				// The update runs before the product delete. After this branch the contract has no
				// product rows until writeContractItem adds them back.
				TSqlDbNamedFactory.write(database, updateQuery, namedParams , "",  false);
				TSqlDbNamedFactory.write(database, deleteFromContractProducts, productParams , "",  false);
				return UdrFactory.combineUdrStruct(idStruct, contractStruct);
			}
		} finally {
			database.release();
		}
	}
	
	
	/**
	 * Inserts one product row for a contract. Passing release as false keeps the resource open so
	 * that several items can be written in a row.
	 */
	public static void writeContractItem(ISqlDbResource database,
			IUdrIdFactory udrIdFactory,
			UdrIdentifier contractId,
			UdrStruct productContract,
			int clientVersion,
			boolean release) throws Exception{
		
		final ArrayList namedParams = new ArrayList();
		
		try{
			
			namedParams.add(TSqlDbNamedFactory.createParam("ContractId",		  udrIdFactory.getIntFromId(contractId)));
			namedParams.add(TSqlDbNamedFactory.createParam("ProductId",		  udrIdFactory.getIntFromId(productContract.getFieldIdentifierValue("ProductId"))));
			namedParams.add(TSqlDbNamedFactory.createParam("Price",		  productContract.getFieldBigDecimalValue("Price")));
			// Clients below version 27 neither send nor store PercentDiscount, so the column keeps
			// whatever the database gives it by default.
			if(clientVersion >= 27)
				namedParams.add(TSqlDbNamedFactory.createParam("PercentDiscount",		  productContract.getFieldBigDecimalValue("PercentDiscount")));
			
			// The same version test picks the statement, so the placeholders always match the
			// bound parameters.
			TSqlDbNamedFactory.write(database, insertItemQuery(clientVersion >= 27), namedParams , "",  false);
			
		} finally {
			if(release)
				database.release();
		}
	}
		
	/**
	 * Reads one contract with all its products as a single struct. ORDER BY is not needed here
	 * because the WHERE clause filters by one ContractId, so every row forms one group.
	 */
	public static UdrStruct readContract(ISqlDbResource database, 
			IUdrIdFactory udrIdFactory,
			UdrIdentifier contractId, int clientVersion, boolean release) throws Exception{

		final ArrayList namedParams = new ArrayList();
		namedParams.add(TSqlDbNamedFactory.createParam("ContractId",  udrIdFactory.getIntFromId(contractId)));
		
		// The vertical converter gets the same version flag as the query, so it reads
		// PercentDiscount only when the SELECT returns it.
		return TSqlDbNamedFactory.readStructWithVertConv(database,
								selectContractByContractIdQuery(clientVersion >= 27), 
								namedParams, 
								new TContractVerticalConverter(udrIdFactory, clientVersion >= 27), "B\u0142\u0105d podczas odczytu kontrakt\u00f3w ",  release);
	}
		
	/**
	 * Lists the active contracts that have a price for the given product and are valid at date1.
	 * Each returned row is one product row joined with its contract.
	 */
	public static UdrClosableIterator readContractsForProducts(ISqlDbResource database, 
			IUdrIdFactory udrIdFactory,
			UdrIdentifier productId,
			IDateTime date1,
			boolean release) throws Exception{

		final ArrayList namedParams = new ArrayList();
		namedParams.add(TSqlDbNamedFactory.createParam("ProductId",  udrIdFactory.getIntFromId(productId)));
		// Both bounds use the same value, which turns the range test in the query into an "is
		// valid at this moment" test.
		namedParams.add(TSqlDbNamedFactory.createParam("Date1",  date1.getTime()));
		namedParams.add(TSqlDbNamedFactory.createParam("Date2",  date1.getTime()));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(database,
								selectContractWithProductsByIdQuery, 
								namedParams, new TContractProductContractRowConverter(udrIdFactory), release);
	}
		
		
	/**
	 * Lists active contracts whose period overlaps the window from startTime to stopTime. Each
	 * contract carries its nested product table.
	 */
	public static UdrClosableIterator readContractList(ISqlDbResource database, 
			IUdrIdFactory udrIdFactory,
			IDateTime startTime,
			IDateTime stopTime, int clientVersion, boolean release) throws Exception{
	
		final ArrayList namedParams = new ArrayList();
		namedParams.add(TSqlDbNamedFactory.createParam("startDate", startTime));
		namedParams.add(TSqlDbNamedFactory.createParam("stopDate", stopTime));
		
		// The ORDER BY keeps each contract's joined rows next to each other, as the vertical
		// converter's grouping requires.
		return TSqlDbNamedFactory.readIteratorWithVertConv(database,
								selectContractByDateQuery(clientVersion >= 27) + " ORDER BY Contract.ContractId",
								namedParams, 
								new TContractVerticalConverter(udrIdFactory, clientVersion >= 27), release);
	}	

	/**
	 * Lists every contract, active or not, with its products, using the unfiltered main query.
	 */
	public static UdrClosableIterator readContractList(ISqlDbResource database, 
			IUdrIdFactory udrIdFactory, int clientVersion, boolean release) throws Exception{
	
		// Stays empty because the query has no placeholders.
		final ArrayList namedParams = new ArrayList();

		return TSqlDbNamedFactory.readIteratorWithVertConv(database,
								selectContractMainQuery(clientVersion >= 27) + " ORDER BY Contract.ContractId",
								namedParams, 
								new TContractVerticalConverter(udrIdFactory, clientVersion >= 27), release);
	}

	/**
	 * Lists one customer's active contracts that are valid on the given day, each with its
	 * products.
	 */
	public static UdrClosableIterator readContractList(ISqlDbResource database, 
			IUdrIdFactory udrIdFactory,
			UdrIdentifier customerId,
			IDateTime dateTime, 
			int clientVersion,
			boolean release) throws Exception{
		
		// Sets the passed object's time to midnight, so the caller's dateTime is changed. The
		// comparison then runs against the start of that day.
		dateTime.setTime(0, 0, 0);
		
		final ArrayList namedParams = new ArrayList();
		namedParams.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(customerId)));
		namedParams.add(TSqlDbNamedFactory.createParam("dzien1", dateTime));
		namedParams.add(TSqlDbNamedFactory.createParam("dzien2", dateTime));
		
		return TSqlDbNamedFactory.readIteratorWithVertConv(database,
								selectContractByDateAndCustomerQuery(clientVersion >= 27) + " ORDER BY Contract.ContractId",
								namedParams, 
								new TContractVerticalConverter(udrIdFactory, clientVersion >= 27), release);
	}
	
	/**
	 * Returns one flat row per contract product for a customer's contracts valid at dateTime.
	 * Unlike the customer overload of readContractList, this method does not move the time to
	 * midnight.
	 */
	public static UdrClosableIterator readContractProductList(ISqlDbResource database, 
			IUdrIdFactory udrIdFactory,
			UdrIdentifier customerId,
			IDateTime dateTime, 
			int clientVersion,
			boolean release) throws Exception{
		
		final ArrayList namedParams = new ArrayList();
		namedParams.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(customerId)));
		namedParams.add(TSqlDbNamedFactory.createParam("dzien1", dateTime));
		namedParams.add(TSqlDbNamedFactory.createParam("dzien2", dateTime));
		
		// The IS NOT NULL filter drops the blank row that the LEFT JOIN yields for contracts
		// without products. Because rows are not grouped, no ORDER BY is needed.
		return TSqlDbNamedFactory.readIteratorWithRowConv(database, 
				selectContractByDateAndCustomerQuery(clientVersion >= 27) + " AND ContractProducts.ProductId IS NOT NULL ",
								namedParams, 
								new TProductContractRowConverter(udrIdFactory, clientVersion >= 27), release);
	}

	
	/**
	 * Returns the id of the contract with the given ExternalId, or null when no row matches. The
	 * release flag controls only the finally block, since the read itself never releases the
	 * resource.
	 */
	static UdrIdentifier readContractIdByExternalId(ISqlDbResource database, 
			String docId,
			IUdrIdFactory udrIdFactory, boolean release) throws ESqlDbException, UdrException {
		
		try{
			final ArrayList namedParams = new ArrayList();
			namedParams.add(TSqlDbNamedFactory.createParam("externalId",  docId));
		
			UdrStruct struct = TSqlDbNamedFactory
					.readStructOrNullWithRowConv(
							database, 
							selectFromContractByExternalId(), 
							namedParams,  
							new TContractIdRowConverter(udrIdFactory), false);
			
			// If several contracts share the ExternalId, the readStructOrNull helper decides which
			// row is returned.
			return struct == null ? null : struct.getFieldIdentifierValue("DocId");
		}finally{
			if( release )
				database.release();
		}
	}
	
}
