/*
 * Reads and inserts PaymentPlan rows keyed by POS id, receipt id and an ordinal, with the first
 * two taken from a composite receipt identifier. The id factory lives in a static field set
 * through setIdFactory, which must be called before either data method because both split the
 * identifier with it. readPaymentPlan maps a row through TLocPaymentPlanUdrRowConverter, which
 * fills defaults for NULL columns, and attaches the identifier as receiptId.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibPaymentPlan {
	
	/**
	 * Shared by every caller of this class; it stays null until setIdFactory runs.
	 */
	private static IUdrIdFactory locIdFactory = null;
	
	/**
	 * Positional parameters: 1 is the POS id, 2 the receipt id and 3 the ordinal.
	 */
	private static String selectPaymentPlanQuery =
		"SELECT * FROM PaymentPlan WHERE PosId= ? AND ReceiptId = ? AND Ordinal = ?";

	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}
	
	public static void setIdFactory(IUdrIdFactory aIdFactory) {
		locIdFactory = aIdFactory;
	}
	
	/**
	 * Returns null when no row matches. It also returns null when a UdrException is caught, after
	 * printing its stack trace.
	 */
	public static UdrStruct readPaymentPlan(ISqlDbResource connection,
			UdrIdentifier paymentIdentifier, int aOrdinal, boolean aReleaseConnection) throws ESqlDbException {
		
		UdrStruct result = null;
		
		ArrayList paramList = new ArrayList();
		
		try {
			// Element 0 of the split identifier is the POS id and element 1 the receipt id; for
			// example, [2, 57] selects PosId=2, ReceiptId=57.
			int receiptIdTab[] = getIdFactory().getIntTabFromId(paymentIdentifier);
			
			paramList.add(TSqlDbFactory.createParam(1, receiptIdTab[0]));
			paramList.add(TSqlDbFactory.createParam(2, receiptIdTab[1]));
			paramList.add(TSqlDbFactory.createParam(3, aOrdinal));
			
			result = TSqlDbFactory.readStructOrNullWithRowConv(
					connection,
					selectPaymentPlanQuery,
					paramList,
					new TLocPaymentPlanUdrRowConverter(),
					aReleaseConnection);
			
			if (result == null) {
				return null;
			}
			
			// The identifier is merged into the result under receiptId, so callers get the key
			// alongside the plan fields.
			TBasicUdrStruct paymentInfo = new TBasicUdrStruct();
			paymentInfo.addIdentifierValue("receiptId",paymentIdentifier);
			
			result = UdrFactory.combineUdrStruct(result, paymentInfo);
			
		} catch(UdrException e) {
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
	
	/**
	 * Parameter indexes follow the column order in the INSERT. Type is therefore bound fourth,
	 * although the signature lists it after the payment date and form type.
	 */
	public static void insertIntoPaymentPlant(ISqlDbResource connection,
			UdrIdentifier paymentIdentifier, int aOrdinal, IDateTime aPaymentDate, 
			int aPaymentFormType, int aType, int anCompleted, boolean aReleaseConnection) throws UdrException, ESqlDbException {
		String sql = "INSERT INTO PaymentPlan(PosId,ReceiptId,Ordinal,Type,PaymentDate,PaymentFormType,Completed) VALUES (?,?,?,?,?,?,?)";
		ArrayList paramList = new ArrayList();
		
			int receiptIdTab[] = getIdFactory().getIntTabFromId(paymentIdentifier);
			
			paramList.add(TSqlDbFactory.createParam(1,receiptIdTab[0]));
			paramList.add(TSqlDbFactory.createParam(2,receiptIdTab[1]));
			paramList.add(TSqlDbFactory.createParam(3,aOrdinal));
			paramList.add(TSqlDbFactory.createParam(4,aType));
			paramList.add(TSqlDbFactory.createParam(5,aPaymentDate));
			paramList.add(TSqlDbFactory.createParam(6,aPaymentFormType));
			paramList.add(TSqlDbFactory.createParam(7,anCompleted));
			TSqlDbFactory.write(connection, sql, paramList, "", aReleaseConnection);
	}
	
	
	/**
	 * Maps a PaymentPlan row into five fields. NULLs become defaults: Ordinal 1, PaymentFormType
	 * 1, Completed 0 and Type 0, while the date stays null.
	 */
	private static class TLocPaymentPlanUdrRowConverter implements UdrRowConverter {


		
		public UdrColumnMap convertColumnMap(UdrColumnMap theSourceColumnMap) {
			UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
			
			resultColumnMap.put("Ordinal", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("PaymentFormType", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("PaymentToDate", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.DATE));
			resultColumnMap.put("Completed", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
					
			return resultColumnMap;
		}
		
		public Object[] convertRow(UdrColumnMap theColumnMap, Object[] theSourceObjects) throws UdrException {
			Object[] result = new Object[5];

			// Non-null values are cast to Integer, so these columns must come back as Integer
			// objects; any other numeric type throws ClassCastException.
			Object ordinalObj = theSourceObjects[theColumnMap.get("Ordinal").getColumnNumber()];
			if (ordinalObj==null) {
				result[0] = new Integer(1);
			} else {
				result[0] = new Integer(((Integer)ordinalObj).intValue());
			}
			
			Object paymentFromTypeObj = theSourceObjects[theColumnMap.get("PaymentFormType").getColumnNumber()];
			if (paymentFromTypeObj==null) {
				result[1] = new Integer(1);
			} else {
				result[1] = new Integer(((Integer)paymentFromTypeObj).intValue());
			}
			
			Object paymentToDateObj = theSourceObjects[theColumnMap.get("PaymentDate").getColumnNumber()];
			if (paymentToDateObj==null) {
				result[2] = null;
			} else {
				result[2] = (java.sql.Date) paymentToDateObj;
			}
			
			Object completedObj = theSourceObjects[theColumnMap.get("Completed").getColumnNumber()];
			if (completedObj==null) {
				result[3] = new Integer(0);
			} else {
				result[3] = new Integer(((Integer)completedObj).intValue());
			}
			
			Object typeObj = theSourceObjects[theColumnMap.get("Type").getColumnNumber()];
			if (typeObj==null) {
				result[4] = new Integer(0);
			} else {
				result[4] = new Integer(((Integer)typeObj).intValue());
			}
			
			return result;
		}

	}


}
