package pl.com.galnolix.pos72db;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceipt {

	public static int getReceiptPaymentItemsCount(ISqlDbResource resource, boolean isExtIdResource, IDateTime startDate, IDateTime endDate, List<Integer> posIds, int receiptType) throws ESqlDbException, UdrException {
		try {
			// The list is seeded with -1 so an empty posIds still yields valid SQL "IN (-1)". For
			// posIds [3, 7] the tail becomes "IN (-1, 3, 7))". The date window excludes begin and
			// includes end.
			String sql = "SELECT COUNT(*) AS ReceiptPaymentItemsCount FROM ReceiptPayment rp WHERE rp.ReceiptId IN ( SELECT r.ReceiptId FROM Receipt r WHERE r.Type = :rType" + " AND r.IsActive = 1 AND r.PrinterStatus = 1 AND r.OperationDate > :begin AND r.OperationDate <= :end" + " AND r.PosId IN (-1";
			
			for (Integer posId : posIds) {
				sql += ", " + posId;
			}
			sql += "))";
			
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("begin", startDate));
			params.add(TSqlDbNamedFactory.createParam("end", endDate));
			params.add(TSqlDbNamedFactory.createParam("rType", receiptType));
			
			UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			
			// When no row comes back the count is reported as 0.
			if (rec != null) {
				return rec.getFieldIntegerValue("ReceiptPaymentItemsCount");
			}
			else {
				return 0;
			}
			
		} finally {
			if (resource != null) {
				resource.release();
			}
		}
	}
	
	public static UdrClosableIterator getReceiptPaymentItems(ISqlDbResource resource, boolean isExtIdResource, IDateTime startDate, IDateTime endDate, List<Integer> posIds, int receiptType) throws ESqlDbException, UdrException {

		try {
			// Value and ValueInCurrency are net of change handed back. A payment of 100 with
			// change 20 reports 80.
			String sql = "SELECT rp.PaymentFormId AS PaymentFormId, rp.CurrencyId AS CurrencyId, (rp.Value - rp.Change) AS Value, (rp.ValueInCurrency - rp.ChangeInCurrency) AS ValueInCurrency FROM ReceiptPayment rp WHERE rp.ReceiptId IN ( SELECT r.ReceiptId FROM Receipt r WHERE r.Type = :rType" + " AND r.IsActive = 1 AND r.PrinterStatus = 1 AND r.OperationDate > :begin AND r.OperationDate <= :end" + " AND r.PosId IN (-1";
			
			for (Integer posId : posIds) {
				sql += ", " + posId;
			}
			sql += "))";
			
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("begin", startDate));
			params.add(TSqlDbNamedFactory.createParam("end", endDate));
			params.add(TSqlDbNamedFactory.createParam("rType", receiptType));
			
			return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new ReceiptPaymentItemsRowConverter(), false);
			
		} finally {
			if (resource != null) {
				resource.release();
			}
		}
	}

	protected static String getSelectSellByPosGroupIdsAndCustomerIds(List<UdrIdentifier> customerIds, List<UdrIdentifier> posGroupIds, IUdrIdFactory idFactory, String dbms) {
		// The dbms string is placed verbatim before the column list, so it must supply the SELECT
		// keyword and any dialect prefix. The VAT sum is brutto minus netto, e.g. 123 - 100 = 23.
		String sql = dbms + " SUM(Quantity) AS SumQuantity," + "SUM(RI.TotalNetto) AS SumTotalNetto," + "SUM(RI.TotalBrutto) AS SumTotalBrutto," + " SUM(RI.TotalBrutto-RI.TotalNetto) AS SumTotalVat";
		// The gross before discount adds the discount back, e.g. 90 + 10 = 100.
		sql += " ,SUM(RI.TotalDiscount) as SumTotalDiscount, SUM(RI.TotalDiscount + RI.TotalBrutto) AS SumBruttoBeforeDiscount";
		
		// The date window includes StartDate and excludes EndDate. The caller must bind both named
		// parameters. Voided (storno) and returned items are left out.
		sql	+= " FROM" + " Receipt R," + " ReceiptItem RI," + "Pos P" + " WHERE R.PosId=P.PosId" + " AND" + " R.PosId=RI.PosId" + " AND" + " R.ReceiptId=RI.ReceiptId" + " AND" + " P.PosGroupId" + " " + DbFactory.getInSqlString(idFactory, posGroupIds)	+ " AND" + " R.CustomerId" + " " + DbFactory.getInSqlString(idFactory, customerIds)	+ " AND" + " R.OperationDate>=:StartDate AND R.OperationDate<:EndDate AND R.IsActive=1 AND RI.IsStorno<>1 AND RI.IsReturn<>1";
		sql += " AND R.Type=1";
		
		return sql;
	}

	/**
	 * The out-of-resources failure is rethrown as SqlDbNoneTransactionException, so callers handle
	 * a single exception type when a transaction cannot start.
	 */
	private static void locStartTransaction(ISqlDbResource conn) throws SqlDbNoneTransactionException {
		

		try {
			conn.startTransaction();
		} catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Failures are only printed and then swallowed, so the caller gets no signal that the commit
	 * did not happen.
	 */
	private static void locCommitTransaction(ISqlDbResource conn) {
		

		try {
			conn.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * As with commit, rollback failures are printed and swallowed.
	 */
	private static void locRollbackTransaction(ISqlDbResource conn) {
		

		try {
			conn.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This reads receipts that carry a DescType 49 description and no DescType 50 one. The
	 * DescType 46 description is returned as ReceipttransactionUUID.
	 */
	public static UdrClosableIterator readOfflineTransactionOld(ISqlDbResource resource) throws ESqlDbException {

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

		StringBuilder recSql = new StringBuilder("SELECT Receipt.ReceiptId, Receipt.PosId, Receipt.Creation, Receipt.DocNr, Receipt.CustomerCard,Receipt.TotalBrutto,  ");
		recSql.append(" ReceiptDescription.Description as ReceiptServiceRequestId, ");
		recSql.append("(Select  Description From ReceiptDescription WHERE ReceiptDescription.DescType=46 AND ReceiptDescription.ReceiptId=Receipt.ReceiptId AND ReceiptDescription.PosId=Receipt.PosId )as ReceipttransactionUUID ");
		recSql.append("FROM ReceiptDescription JOIN receipt ON  ");
		recSql.append("(Receipt.ReceiptId=ReceiptDescription.ReceiptId AND Receipt.PosId=ReceiptDescription.PosId) ");
		recSql.append("WHERE (ReceiptDescription.DescType=49 ");
		recSql.append("AND NOT EXISTS(Select  * From ReceiptDescription  WHERE ReceiptDescription.DescType = 50 AND (ReceiptDescription.ReceiptId = Receipt.ReceiptId AND ReceiptDescription.PosId = Receipt.PosId) )) ");
		// Headers and items are both ordered by ReceiptId, then PosId. The multiset converter
		// matches them on these key fields, so both orderings must stay the same.
		recSql.append("ORDER BY  Receipt.ReceiptId, Receipt.PosId ");

		String sql = recSql.toString();
		TMultisetRowConverter multisetRowConverter = new TMultisetRowConverter();

		//Read receipt items
		StringBuilder recitmsql = new StringBuilder();
		recitmsql.append("SELECT ReceiptItem.ReceiptId,ReceiptItem.PosId,ReceiptItem.Quantity,ReceiptItem.totalbrutto,ReceiptItem.VatRate,ReceiptItem.Barcode,Product.Name,ProductGroup.Name as productGroupName  ");
		recitmsql.append("FROM ReceiptItem ");
		recitmsql.append("JOIN Product ON (Product.ProductId=ReceiptItem.ProductId) ");
		recitmsql.append("JOIN ProductGroup ON (Product.GroupId=ProductGroup.GroupId) ");
		// Every non-voided item is read, not only those of the selected receipts. Items are
		// attached to a header only by key.
		recitmsql.append("WHERE ReceiptItem.IsStorno=0 ");
		recitmsql.append("ORDER BY ReceiptItem.ReceiptId, ReceiptItem.PosId ");
		String reciptItemsSql = recitmsql.toString();

		multisetRowConverter.setKeyFields(new String[] { "ReceiptId", "PosId" });
		multisetRowConverter.addExtIterator("ReceiptItem", TSqlDbNamedFactory.readIteratorWithRowConv(resource, reciptItemsSql, params, null, false));

		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, multisetRowConverter, false);
	}


	public static UdrClosableIterator readOfflineTransaction(ISqlDbResource resource) throws ESqlDbException {

		StringBuilder recSql = new StringBuilder("SELECT Receipt.ReceiptId, Receipt.PosId, Receipt.Creation, Receipt.DocNr, Receipt.CustomerCard,Receipt.TotalBrutto,  ");
		recSql.append(" ReceiptDescription.Description as ReceiptServiceRequestId, ");
		recSql.append("(Select  Description From ReceiptDescription WHERE ReceiptDescription.DescType=46 AND ReceiptDescription.ReceiptId=Receipt.ReceiptId AND ReceiptDescription.PosId=Receipt.PosId )as ReceipttransactionUUID ");
		recSql.append("FROM ReceiptDescription JOIN receipt ON  ");
		recSql.append("(Receipt.ReceiptId = ReceiptDescription.ReceiptId AND Receipt.PosId = ReceiptDescription.PosId) ");
		recSql.append("WHERE (ReceiptDescription.DescType=49 ");
		recSql.append("AND NOT EXISTS(Select  * From ReceiptDescription  WHERE ReceiptDescription.DescType = 50 AND (ReceiptDescription.ReceiptId = Receipt.ReceiptId AND ReceiptDescription.PosId = Receipt.PosId) )) ");
		recSql.append("ORDER BY  Receipt.ReceiptId, Receipt.PosId ");

		String sql = recSql.toString();

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

		UdrRowConverter packageHeadersRC = new TReadOfflineTransactionUdrRowConverter(resource);
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, packageHeadersRC, true);
	}
	
	
	/**
	 * This row converter turns one Receipt row into an 11-field document record. It includes
	 * per-currency payment tables built from ReceiptCurrency and ReceiptPayment.
	 */
	private static class TPosDocPaymentById implements UdrRowConverter {

		private ISqlDbResource locDbRes;
		private HashMap<String, UdrStruct> pfMap = null;
		private HashMap<String, UdrStruct> currMap = null;

		/**
		 * The payment forms are loaded once per converter instance and reused for every row. They
		 * are keyed by the decimal string of the integer id.
		 */
		private void wczytajFormyPlatnosci() throws UdrException {

			if (pfMap != null) {
				return;
			}

			pfMap = new HashMap<String, UdrStruct>();
			UdrClosableIterator rpfIt;
			try {
				rpfIt = TDbLibPaymentForm.paymentFormReadListForBuffer(getIdFactory(), locDbRes, false);
			} catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);
			}
			while (rpfIt.next()) {
				UdrStruct pfRec = rpfIt.getCurrentValue();
				String pfId = Integer.toString(getIdFactory().getIntFromId(pfRec.getFieldIdentifierValue("PaymentFormId")));
				pfMap.put(pfId, pfRec);
			}
			rpfIt.close();
		}

		/**
		 * The currencies are loaded once per converter instance, keyed like pfMap by the decimal
		 * string of the integer id.
		 */
		private void wczytajWaluty() throws UdrException {

			if (currMap != null) {
				return;
			}

			currMap = new HashMap<String, UdrStruct>();
			UdrClosableIterator rcurrIt;
			try {
				rcurrIt = TDbLibCurrency.currencyReadListForBuffer(getIdFactory(), locDbRes, false, false);
			} catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);
			}

			while (rcurrIt.next()) {
				UdrStruct currRec = rcurrIt.getCurrentValue();
				String cId = Integer.toString(getIdFactory().getIntFromId(currRec.getFieldIdentifierValue("CurrencyId")));
				currMap.put(cId, currRec);
			}
			rcurrIt.close();
		}

		TPosDocPaymentById(ISqlDbResource dbRes) {
			locDbRes = dbRes;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {

			//Create map
			UdrColumnMap rsColumnMap = UdrFactory.createColumnMap();

			rsColumnMap.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			rsColumnMap.put("DateTime", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
			rsColumnMap.put("DocCounter", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			rsColumnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
			rsColumnMap.put("OperatorId", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.IDENTIFIER));
			rsColumnMap.put("TotalToPay", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
			rsColumnMap.put("Description", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.TABLE));
			rsColumnMap.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.TABLE));

			rsColumnMap.put("ExtType", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.INTEGER));
			rsColumnMap.put("TaxPayerId", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.IDENTIFIER));
			rsColumnMap.put("Description", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.TABLE));

			return rsColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] rs) throws UdrException {

			try {
				wczytajFormyPlatnosci();
				wczytajWaluty();

				//Convert data
				Object resultRow[] = new Object[11];
				
				int posId = UdrFactory.getKeyIdAsInt(rs[columnMap.get("PosId").getColumnNumber()]);
				int receiptId = UdrFactory.getKeyIdAsInt(rs[columnMap.get("ReceiptId").getColumnNumber()]);

				// DocId packs posId first and receiptId second. receiptReadPosDocPaymentById
				// unpacks it in the same order, so the two must stay in step.
				UdrIdentifier docId = TDbLibReceipt.getIdFactory().createFromTwoInt(posId, receiptId);
				resultRow[0] = docId;
				resultRow[1] = (Date) rs[columnMap.get("OperationDate").getColumnNumber()];
				// A null docCounter becomes 0 and a null DocNr becomes an empty string.
				resultRow[2] = rs[columnMap.get("docCounter").getColumnNumber()] != null ? TNumbersFactory.createNumber(rs[columnMap.get("docCounter").getColumnNumber()].toString()).asInteger() : new Integer(0);

				resultRow[3] = rs[columnMap.get("DocNr").getColumnNumber()] != null ? rs[columnMap.get("DocNr").getColumnNumber()].toString() : "";
				resultRow[4] = TDbLibReceipt.getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(rs[columnMap.get("OperatorId").getColumnNumber()]));
				resultRow[5] = TNumbersFactory.createNumber(rs[columnMap.get("TotalToPay").getColumnNumber()].toString()).asBigDecimal();

				resultRow[6] = TDbLibDocument.receiptDescriptionRead(locDbRes, docId, getIdFactory(), false);

				// ExtType defaults to 0 and TaxPayerId to null when the column is null.
				int extType = 0;
				if (rs[columnMap.get("ExtType").getColumnNumber()] != null) {
					extType = TNumbersFactory.createNumber(rs[columnMap.get("ExtType").getColumnNumber()].toString()).asInt();
				}
				resultRow[8] = (Integer) extType;
				
				UdrIdentifier taxPayerId = null;
				if (rs[columnMap.get("TaxPayerId").getColumnNumber()] != null) {
					int tpId = TNumbersFactory.createNumber(rs[columnMap.get("TaxPayerId").getColumnNumber()].toString()).asInt();
					taxPayerId = getIdFactory().createFromInt(tpId);
				}
				resultRow[9] = (UdrIdentifier) taxPayerId;

				resultRow[10] = TDbLibDocument.receiptDescriptionRead(locDbRes, docId, getIdFactory(), false);

				ArrayList docKeyParamList = TSqlDbNamedFactory.createEmptyParamList();

				docKeyParamList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
				docKeyParamList.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
				
				//ReceiptCurrency and ReceiptPayment
				String dbSql = "select rc.CurrencyRate, rc.Total, rc.TotalInCurrency, rp.*" + " from ReceiptCurrency rc join ReceiptPayment rp on (rc.PosId=rp.PosId and rc.ReceiptId=rp.ReceiptId and rc.CurrencyId=rp.CurrencyId)" + " where rp.PosId=:dPosId and rp.ReceiptId=:dReceiptId" + " order by rp.CurrencyId, rp.PaymentFormId";

				HashMap<String, CpInfo> cpMap = new HashMap<String, CpInfo>();

				//Read spreaded data
				UdrClosableIterator rcpIt;
				try {
					rcpIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, dbSql, docKeyParamList, null, false);
				} catch (ESqlDbException e) {
					throw new UdrException(e.getMessage(), e);
				} 
				while (rcpIt.next()) {
					UdrStruct cpRec = rcpIt.getCurrentValue();

					int cId = UdrFactory.getKeyIdAsInt(cpRec.getFieldObjectValue("CurrencyId"));
					int pfId = UdrFactory.getKeyIdAsInt(cpRec.getFieldObjectValue("PaymentFormId"));

					CpInfo cpRow = cpMap.get(Integer.toString(cId));
					if (cpRow == null) {
						cpRow = new CpInfo();
						cpRow.pfTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
						// The currency-level rate and totals are taken from the first joined row
						// of each currency, since later rows of that currency carry the same
						// ReceiptCurrency values.
						cpRow.CurrencyRate = TNumbersFactory.createNumber(cpRec.getFieldBigDecimalValue("CurrencyRate"));
						cpRow.Total = TNumbersFactory.createNumber(cpRec.getFieldBigDecimalValue("Total"));
						cpRow.TotalInCurrency = TNumbersFactory.createNumber(cpRec.getFieldBigDecimalValue("TotalInCurrency"));
						cpMap.put(Integer.toString(cId), cpRow);
					}

					TBasicUdrStruct rType = new TBasicUdrStruct();
					rType.addBigDecimalValue("Value", cpRec.getFieldBigDecimalValue("Value"));
					rType.addBigDecimalValue("ValueInCurrency", cpRec.getFieldBigDecimalValue("ValueInCurrency"));
					rType.addBigDecimalValue("Change", cpRec.getFieldBigDecimalValue("Change"));
					rType.addBigDecimalValue("ChangeInCurrency", cpRec.getFieldBigDecimalValue("ChangeInCurrency"));
					rType.addStringValue("Description", cpRec.getFieldStringValue("Description"));

					// A payment whose form id is not in pfMap is dropped and never reaches the
					// PaymentForms table.
					UdrStruct pfEl = pfMap.get(Integer.toString(pfId));
					if (pfEl != null) {
						rType.addStructValue("PaymentForm", pfEl);
						cpRow.pfTab.addElement(rType);
					}
				}
				rcpIt.close();

				TBaseUdrTable currTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				Set<String> cpKeys = cpMap.keySet();
				for (String ckey : cpKeys) {
					TBasicUdrStruct ciRec = new TBasicUdrStruct();

					// Currencies missing from currMap are left out of CurrencyInfo entirely.
					// Elements follow HashMap key order, not the SQL ordering.
					UdrStruct cEl = currMap.get(ckey);

					if (cEl != null) {
						CpInfo cpRow = cpMap.get(ckey);

						ciRec.addStructValue("Currency", cEl);
						ciRec.addBigDecimalValue("CurrencyRate", cpRow.CurrencyRate.asBigDecimal());
						ciRec.addBigDecimalValue("Total", cpRow.Total.asBigDecimal());
						ciRec.addBigDecimalValue("TotalInCurrency", cpRow.TotalInCurrency.asBigDecimal());

						ciRec.addTableValue("PaymentForms", cpRow.pfTab);

						currTab.addElement(ciRec);
					}
				}

				resultRow[7] = currTab;

				return resultRow;

			} catch (Throwable e) {
				throw new UdrException(e.getMessage(), e);
			}
		}

		private class CpInfo {
			INumber Total, TotalInCurrency, CurrencyRate;
			TBaseUdrTable pfTab;
		}
	}

	
	/**
	 * The resource is released only when whenOwnedDbRes is true. Otherwise the caller keeps
	 * ownership.
	 */
	public static UdrStruct receiptReadPosDocPaymentById(UdrIdentifier docId, ISqlDbResource dbRes, boolean whenOwnedDbRes) throws Exception {

		try {
			// keyIds[0] is the PosId and keyIds[1] the ReceiptId, matching how createFromTwoInt
			// builds the identifier in convertRow.
			int[] keyIds = getIdFactory().getIntTabFromId(docId);

			//Read data from DB
			ArrayList dbParams = new ArrayList<>();
			dbParams.add(TSqlDbNamedFactory.createParam("dPosId", keyIds[0]));
			dbParams.add(TSqlDbNamedFactory.createParam("dReceiptId", keyIds[1]));

			return TSqlDbNamedFactory.readStructWithRowConv(dbRes, "SELECT * FROM Receipt WHERE PosId=:dPosId AND ReceiptId=:dReceiptId", dbParams, new TPosDocPaymentById(dbRes), "Błąd w funkcji TDbLibReceipt.receiptReadById", false);

		} finally {
			if (whenOwnedDbRes) {
				dbRes.release();
			}
		}
	}
	
	
	/**
	 * This returns the highest active ReceiptId for the pos and document type, combined with
	 * posId. Only the first row of the descending order is read.
	 */
	public static UdrIdentifier readLastReceiptId(int posId, int docType, ISqlDbResource dbRes, boolean whenOwnedDbRes) throws Exception {
		try {
			
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dDocType", docType));
			UdrClosableIterator udrIt =	TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, "SELECT ReceiptId FROM Receipt WHERE PosId = :dPosId AND Type = :dDocType AND IsActive = 1 ORDER BY Receipt.ReceiptId DESC", params, null, false);
			// With no matching receipt a null identifier is returned, never Java null.
			UdrIdentifier id = TUdrIdFactory.createIdFactory().createNullIdentifier(); 
			if (udrIt.next()) {
				UdrStruct udrStruct = udrIt.getCurrentValue();
				id = TUdrIdFactory.createIdFactory().createFromTwoInt(posId, TNumbersFactory.createNumber(udrStruct.getFieldObjectValue("ReceiptId").toString()).asInt());
			}  
			udrIt.close();
			return id;
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (whenOwnedDbRes) {
				dbRes.release();
			}
		}
	}
}
