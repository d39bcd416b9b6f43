package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceipt {

		/**
		 * Builds one receipt row and loads that receipt's items with a separate query, so each
		 * receipt row costs one extra database round trip.
		 */
		static class TReadOfflineTransactionUdrRowConverter  implements UdrRowConverter {
			private ISqlDbResource dbRes=null;

			public TReadOfflineTransactionUdrRowConverter(ISqlDbResource dbRes) {
				this.dbRes = dbRes;
			}

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("ReceiptId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				map.put("PosId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
				map.put("Creation", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.DATE));
				map.put("Docnr", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
				map.put("TotalBrutto", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CustomerCard", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
				map.put("receipttransactionuuid", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.STRING));
				map.put("Receiptservicerequestid", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));
				map.put("ReceiptItem", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.TABLE));
				return map;
			}

			@Override
			public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
				
				// Slot order must match the column numbers 0 to 8 declared in convertColumnMap.
				Object[] rowValue = new Object[9];
				int receiptId = UdrFactory.getKeyIdAsInt(row[map.get("ReceiptId").getColumnNumber()]);
				int posId = UdrFactory.getKeyIdAsInt(row[map.get("PosId").getColumnNumber()]);
				rowValue[0] = receiptId;
				rowValue[1] = posId;
				rowValue[2] = (java.sql.Date) row[map.get("Creation").getColumnNumber()];
				rowValue[3] = row[map.get("DocNr").getColumnNumber()].toString();
				// The total is parsed from its string form, so any numeric type the driver returns
				// is accepted.
				rowValue[4] = TNumbersFactory.createNumber(row[map.get("TotalBrutto").getColumnNumber()].toString()).asBigDecimal();
				rowValue[5] =  row[map.get("CustomerCard").getColumnNumber()].toString();
				rowValue[6] =  row[map.get("Receipttransactionuuid").getColumnNumber()].toString();
				rowValue[7] =  row[map.get("Receiptservicerequestid").getColumnNumber()].toString();
				// non-storno items of the receipt, read as a nested table
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ReceiptItem.ReceiptId,ReceiptItem.PosId,ReceiptItem.Quantity,ReceiptItem.totalbrutto,ReceiptItem.VatRate,ReceiptItem.Barcode,Product.Name,ProductGroup.Name as productGroupName  ");
				sb.append("FROM ReceiptItem "); 
				sb.append("JOIN Product ON (Product.ProductId=ReceiptItem.ProductId) ");
				sb.append("JOIN ProductGroup ON (Product.GroupId=ProductGroup.GroupId) ");
				// Storno (cancelled) items are excluded, and ordering by ReceiptItemId keeps the
				// items in the order they were entered.
				sb.append("WHERE ReceiptItem.ReceiptId =:dReceiptId AND ReceiptItem.PosId=:dPosId AND ReceiptItem.IsStorno = 0 ");
				sb.append("ORDER BY ReceiptItem.ReceiptItemId ");
				
				String sqlStmt = sb.toString();
				// Parameters are bound by name, so the order in which they are added does not
				// matter.
				ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
				sqlParams.add(TSqlDbNamedFactory.createParam("dPosId", posId));
				sqlParams.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));

				
				TBaseUdrTable itemsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				UdrClosableIterator iter = null;
				try {
					// The iterator is closed in finally even when reading fails. SQL errors are
					// rethrown as UdrException carrying only the message.
					iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sqlStmt, sqlParams, null, false);
					while(iter.next()){
						itemsTable.addElement(iter.getCurrentValue());
					}
				} catch (ESqlDbException e) {
					throw new UdrException(e.getMessage());
				}
				finally{
					if(iter!=null)
						iter.close();
				}
				// A receipt with no matching items gets an empty table, never null.
				rowValue[8] = itemsTable;
				return rowValue;
			}
		}
		
		/**
		 * Maps payment rows by position: form and currency ids as ints, and both amounts as
		 * BigDecimal.
		 */
		private static class ReceiptPaymentItemsRowConverter implements UdrRowConverter {

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("PaymentFormId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				map.put("CurrencyId", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
				map.put("Value", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
				map.put("ValueInCurrency", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
				return map;
			}

			@Override
			public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
				Object[] rowValue = new Object[4];
				rowValue[0] = UdrFactory.getKeyIdAsInt(row[map.get("PaymentFormId").getColumnNumber()]);
				rowValue[1] = UdrFactory.getKeyIdAsInt(row[map.get("CurrencyId").getColumnNumber()]);
				// Amounts must already be BigDecimal, because any other type fails the cast.
				rowValue[2] = TNumbersFactory.createNumber((BigDecimal) row[map.get("Value").getColumnNumber()]).asBigDecimal();
				rowValue[3] = TNumbersFactory.createNumber((BigDecimal) row[map.get("ValueInCurrency").getColumnNumber()]).asBigDecimal();

				return rowValue;
			}
		};
		
		/**
		 * Collapses consecutive rows of the same product and sell price into one row with separate
		 * sale and return totals.
		 */
		private static class SellDataByProductsVerticalConverter implements UdrVerticalConverter {

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				
				map.put("QuantityPlus", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
				map.put("QuantityMinus", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalBruttoPlus", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalBruttoMinus", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalNettoPlus", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalNettoMinus", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
				map.put("VatRate", TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
				return map;
			}

			@Override
			public Object[] convertRowList(UdrRowConverter.UdrColumnMap map,
					ArrayList<Object[]> rowList) throws UdrException {
				Object[] rowValue = new Object[8];
				// isNewRow keeps one ProductId per group, so the first row's ProductId stands for
				// the whole group.
				rowValue[0] = UdrFactory.getKeyIdAsInt(rowList.get(0)[map.get("ProductId").getColumnNumber()]);
				// All sums start at zero, so a group made only of returns yields zero Plus totals
				// rather than nulls.
				INumber quantityPlusSumer = TNumbersFactory.createNumber(0.0);
				INumber quantityMinusSumer = TNumbersFactory.createNumber(0.0);
				INumber totalBruttoPlusSumer = TNumbersFactory.createNumber(0.0);
				INumber totalBruttoMinusSumer = TNumbersFactory.createNumber(0.0);
				INumber totalNettoPlusSumer = TNumbersFactory.createNumber(0.0);
				INumber totalNettoMinusSumer = TNumbersFactory.createNumber(0.0);
				INumber quantity = null;
				INumber totalBrutto = null;
				INumber totalNetto= null;
				for (int i = 0; i < rowList.size(); i++) {
					quantity = TNumbersFactory.createNumber((BigDecimal) rowList.get(i)[map.get("Quantity").getColumnNumber()]);
					totalBrutto = TNumbersFactory.createNumber((BigDecimal) rowList.get(i)[map.get("TotalBrutto").getColumnNumber()]);
					totalNetto = TNumbersFactory.createNumber((BigDecimal) rowList.get(i)[map.get("TotalNetto").getColumnNumber()]);
					// Rows with IsReturn equal to 1 go to the Minus sums and any other value goes
					// to Plus. Minus sums keep the positive magnitude: sales of 2 and 3 plus a
					// return of 1 give QuantityPlus 5 and QuantityMinus 1.
					if(((Integer)rowList.get(i)[map.get("IsReturn").getColumnNumber()]).intValue()==1){
						quantityMinusSumer = quantityMinusSumer.add(quantity);
						totalBruttoMinusSumer = totalBruttoMinusSumer.add(totalBrutto);
						totalNettoMinusSumer  = totalNettoMinusSumer.add(totalNetto);
					}
					else{
						quantityPlusSumer = quantityPlusSumer.add(quantity);
						totalBruttoPlusSumer = totalBruttoPlusSumer.add(totalBrutto);
						totalNettoPlusSumer  = totalNettoPlusSumer.add(totalNetto);
					}
				}
				// The VAT rate is read from the first row of the group only, and the rows in a
				// group are not checked for matching rates.
				INumber vatRate = TNumbersFactory.createNumber((BigDecimal) rowList.get(0)[map.get("VatRate").getColumnNumber()]);
				rowValue[1] = quantityPlusSumer.asBigDecimal();
				rowValue[2] = quantityMinusSumer.asBigDecimal();
				rowValue[3] = totalBruttoPlusSumer.asBigDecimal();
				rowValue[4] = totalBruttoMinusSumer.asBigDecimal();
				rowValue[5] = totalNettoPlusSumer.asBigDecimal();
				rowValue[6] = totalNettoMinusSumer.asBigDecimal();
				rowValue[7] = vatRate.asBigDecimal();
				return rowValue;
			}

			@Override
			public boolean isNewRow( UdrRowConverter.UdrColumnMap map, Object[] prevRow, Object[] currentRow) {
				// Only adjacent rows are compared, so input rows must arrive grouped by product
				// and price; otherwise one product splits into several output rows.
				if(UdrFactory.getKeyIdAsInt(prevRow[map.get("ProductId").getColumnNumber()]) != UdrFactory.getKeyIdAsInt(currentRow[map.get("ProductId").getColumnNumber()]))
					return true;
				INumber prevPrice = TNumbersFactory.createNumber((BigDecimal) prevRow[map.get("SellPrice").getColumnNumber()]);
				INumber currentPrice = TNumbersFactory.createNumber((BigDecimal) currentRow[map.get("SellPrice").getColumnNumber()]);
				// Sell prices are compared after rounding to two decimals, so 3.004 and 3.001
				// (both 3.00) stay in one output row, while 3.00 and 3.01 start a new one.
				if(prevPrice.round(2).compareTo(currentPrice.round(2))!=0)
					return true;
				return false;
			}
		};
		
		/**
		 * Turns one receipt item row into a signed movement row, where returns carry negative
		 * quantity and totals.
		 */
		private static class SellForReceiptItemRowConverter implements UdrRowConverter {

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				
				map.put("Quantity", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalNetto", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalBrutto", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
				map.put("BasePriceBrutto", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
				map.put("BasePriceNetto", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OperationDate", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
				map.put("DocCounter", TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));
				return map;
			}

			@Override
			public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row)throws UdrException {
				Object[] rowValue = new Object[8];
				rowValue[0] = UdrFactory.getKeyIdAsInt(row[map.get("ProductId").getColumnNumber()]);
				// new BigDecimal(0.0) is exactly zero with scale 0, so the sum keeps the scale of
				// the added value.
				BigDecimal quantitySumer = new BigDecimal(0.0);
				BigDecimal totalNettoSumer = new BigDecimal(0.0);
				BigDecimal totalBruttoSumer = new BigDecimal(0.0);
				// Unlike the vertical converter, a return is negated into the same column: a
				// returned quantity of 2 gives -2, and a sale of 2 gives 2.
				if(((Integer)row[map.get("IsReturn").getColumnNumber()]).intValue()==1){
					quantitySumer = quantitySumer.subtract((BigDecimal) row[map.get("Quantity").getColumnNumber()]);
					totalBruttoSumer = totalBruttoSumer.subtract((BigDecimal) row[map.get("TotalBrutto").getColumnNumber()]);
					totalNettoSumer  = totalNettoSumer.subtract((BigDecimal) row[map.get("TotalNetto").getColumnNumber()]);
				}
				else{
					quantitySumer = quantitySumer.add((BigDecimal) row[map.get("Quantity").getColumnNumber()]);
					totalBruttoSumer = totalBruttoSumer.add((BigDecimal) row[map.get("TotalBrutto").getColumnNumber()]);
					totalNettoSumer  = totalNettoSumer.add((BigDecimal) row[map.get("TotalNetto").getColumnNumber()]);
				}
				rowValue[1] = quantitySumer;
				rowValue[2] = totalNettoSumer;
				rowValue[3] = totalBruttoSumer;
				rowValue[4] = (BigDecimal) row[map.get("BasePrice").getColumnNumber()];
				
				//obliczanie ceny netto
				IVatRate vatRate = TRetailVatRateFactory.createVatRate();
				try {
					BigDecimal vatRateValue = (BigDecimal) row[map.get("VatRate").getColumnNumber()];
					// A negative rate marks the item tax-free. Zero is treated as a real 0% rate,
					// not as tax-free.
					if(vatRateValue.compareTo(BigDecimal.ZERO)<0)
						vatRate.setTaxFree(true);
					else vatRate.setNumericValue(TNumbersFactory.createNumber(vatRateValue));
					// The net base price is derived from slot 4, so slot 4 must be filled first.
					// If the rate is rejected, slot 5 stays null and the row is still returned.
					rowValue[5] = vatRate.computeNettoFrom(TNumbersFactory.createNumber((BigDecimal) rowValue[4])).asBigDecimal();
				} catch (VatRateInvalidParameterException e) {
					e.printStackTrace();
				}
				rowValue[6] = (java.sql.Date) row[map.get("OperationDate").getColumnNumber()];
				rowValue[7] = (Integer)row[map.get("DocCounter").getColumnNumber()];
				return rowValue;
			}
		};
		/**
		 * Copies quantities and original and corrected totals of a product move, and adds
		 * identifiers when the source provides them.
		 */
		private static class ProductToProductMoveForReceiptItemRowConverter implements UdrRowConverter {

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				map.put("Quantity", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalNetto", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalBrutto", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
				map.put("BasePriceBrutto", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
				map.put("BasePriceNetto", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OperationDate", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
				map.put("DocCounter", TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));
				map.put("OriginalQuantity", TSqlDbNamedFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CorrectedTotalRetailBrutto", TSqlDbNamedFactory.createColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CorrectedTotalRetailNetto", TSqlDbNamedFactory.createColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CorrectedTotalPurchaseBrutto", TSqlDbNamedFactory.createColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CorrectedTotalPurchaseNetto", TSqlDbNamedFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OriginalTotalRetailBrutto", TSqlDbNamedFactory.createColumnMapItem(13, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OriginalTotalRetailNetto", TSqlDbNamedFactory.createColumnMapItem(14, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OriginalTotalPurchaseBrutto", TSqlDbNamedFactory.createColumnMapItem(15, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OriginalTotalPurchaseNetto", TSqlDbNamedFactory.createColumnMapItem(16, UdrStruct.FieldType.BIGDECIMAL));
				map.put("ReceiptId", TSqlDbFactory.createColumnMapItem(17, UdrStruct.FieldType.IDENTIFIER));
				map.put("PosGroupId", TSqlDbFactory.createColumnMapItem(18, UdrStruct.FieldType.IDENTIFIER));
				map.put("Id", TSqlDbFactory.createColumnMapItem(19, UdrStruct.FieldType.IDENTIFIER));
				return map;
			}

			@Override
			public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row)throws UdrException {
				Object[] rowValue = new Object[20];
				rowValue[0] = UdrFactory.getKeyIdAsInt(row[map.get("ProductId").getColumnNumber()]);
				// Only the quantity is copied from the row. The netto and brutto slots stay zero,
				// and slots 4 and 5 stay null.
				BigDecimal quantitySumer = new BigDecimal(0.0);
				BigDecimal totalNettoSumer = new BigDecimal(0.0);
				BigDecimal totalBruttoSumer = new BigDecimal(0.0);

				quantitySumer = quantitySumer.add((BigDecimal) row[map.get("Quantity").getColumnNumber()]);

 				rowValue[1] = quantitySumer;
				rowValue[2] = totalNettoSumer;
				rowValue[3] = totalBruttoSumer;
				rowValue[6] = (java.sql.Date) row[map.get("OperationDate").getColumnNumber()];
				rowValue[7] = (Integer)row[map.get("DocCounter").getColumnNumber()];
				rowValue[8] = (BigDecimal) row[map.get("OriginalQuantity").getColumnNumber()];
				rowValue[9] = (BigDecimal) row[map.get("CorrectedTotalRetailBrutto").getColumnNumber()];
				rowValue[10] = (BigDecimal) row[map.get("CorrectedTotalRetailNetto").getColumnNumber()];
				rowValue[11] = (BigDecimal) row[map.get("CorrectedTotalPurchaseBrutto").getColumnNumber()];
				rowValue[12] = (BigDecimal) row[map.get("CorrectedTotalPurchaseNetto").getColumnNumber()];
				rowValue[13] = (BigDecimal) row[map.get("OriginalTotalRetailBrutto").getColumnNumber()];
				rowValue[14] = (BigDecimal) row[map.get("OriginalTotalRetailNetto").getColumnNumber()];
				rowValue[15] = (BigDecimal) row[map.get("OriginalTotalPurchaseBrutto").getColumnNumber()];
				rowValue[16] = (BigDecimal) row[map.get("OriginalTotalPurchaseNetto").getColumnNumber()];
				
				// Identifier slots 17 to 19 are filled only when all three keys are present in the
				// map, otherwise they stay null.
				if(map.containsKey("ReceiptId") && map.containsKey("PosGroupId") && map.containsKey("PosId")){
					rowValue[17] = getIdFactory().createFromInt(TNumbersFactory.createNumber(row[map.get("ReceiptId").getColumnNumber()].toString()).asInteger());
					rowValue[18] = getIdFactory().createFromInt(TNumbersFactory.createNumber(row[map.get("PosGroupId").getColumnNumber()].toString()).asInteger());
					Integer receiptId = TNumbersFactory.createNumber(row[map.get("ReceiptId").getColumnNumber()].toString()).asInteger();
					Integer PosId = TNumbersFactory.createNumber(row[map.get("PosId").getColumnNumber()].toString()).asInteger();
					Integer posGroupId = TNumbersFactory.createNumber(row[map.get("PosGroupId").getColumnNumber()].toString()).asInteger();
					// The composite identifier is built from ReceiptId, PosId and PosGroupId, in
					// that order.
					rowValue[19] = getIdFactory().createFromIntTab(new int[]{receiptId,PosId,posGroupId});
				}
				return rowValue;
			}
		};
}
