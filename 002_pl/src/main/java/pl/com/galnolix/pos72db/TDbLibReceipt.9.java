package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceipt {

	/**
	 * Shared id factory used by ReceiptPaymentConverter and DocumentListConverter. It starts as
	 * null and those converters dereference it, so it has to be assigned before they run.
	 */
	private static IUdrIdFactory locIdFactory = null;

	/**
	 * Folds all rows of one product into a single 15-column row, summing quantity, original
	 * quantity and the corrected and original retail and purchase totals.
	 */
	private static class ProductToProductMoveForReceiptItemVerticalConverter implements
			UdrVerticalConverter {

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(
				UdrRowConverter.UdrColumnMap inputMap) {
			UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();

			map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.INTEGER));
			map.put("Quantity", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.BIGDECIMAL));
			map.put("TotalNetto", TSqlDbNamedFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
			map.put("TotalBrutto", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.BIGDECIMAL));
			map.put("BasePriceBrutto",
					TSqlDbNamedFactory.createColumnMapItem(4, FieldType.BIGDECIMAL));
			map.put("BasePriceNetto",
					TSqlDbNamedFactory.createColumnMapItem(5, FieldType.BIGDECIMAL));

			map.put("OriginalQuantity",
					TSqlDbNamedFactory.createColumnMapItem(6, FieldType.BIGDECIMAL));
			map.put("CorrectedTotalRetailBrutto",
					TSqlDbNamedFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
			map.put("CorrectedTotalRetailNetto",
					TSqlDbNamedFactory.createColumnMapItem(8, FieldType.BIGDECIMAL));
			map.put("CorrectedTotalPurchaseBrutto",
					TSqlDbNamedFactory.createColumnMapItem(9, FieldType.BIGDECIMAL));
			map.put("CorrectedTotalPurchaseNetto",
					TSqlDbNamedFactory.createColumnMapItem(10, FieldType.BIGDECIMAL));

			map.put("OriginalTotalRetailBrutto",
					TSqlDbNamedFactory.createColumnMapItem(11, FieldType.BIGDECIMAL));
			map.put("OriginalTotalRetailNetto",
					TSqlDbNamedFactory.createColumnMapItem(12, FieldType.BIGDECIMAL));
			map.put("OriginalTotalPurchaseBrutto",
					TSqlDbNamedFactory.createColumnMapItem(13, FieldType.BIGDECIMAL));
			map.put("OriginalTotalPurchaseNetto",
					TSqlDbNamedFactory.createColumnMapItem(14, FieldType.BIGDECIMAL));

			return map;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap inputMap,
				ArrayList<Object[]> inputRowList) throws UdrException {
			Object[] ret = new Object[15];

			// The product id is taken from the first row. isNewRow keeps every row in the list on
			// the same ProductId, and the list must not be empty.
			ret[0] = UdrFactory
					.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("ProductId").getColumnNumber()]);

			BigDecimal quantity = new BigDecimal(0);
			BigDecimal totalNetto = new BigDecimal(0);
			BigDecimal totalBrutto = new BigDecimal(0);

			BigDecimal originalQuantity = new BigDecimal(0);
			BigDecimal correctedRetailBrutto = new BigDecimal(0);
			BigDecimal correctedRetailNetto = new BigDecimal(0);
			BigDecimal correctedPurchaseBrutto = new BigDecimal(0);
			BigDecimal correctedPurchaseNetto = new BigDecimal(0);

			BigDecimal originalRetailBrutto = new BigDecimal(0);
			BigDecimal originalRetailNetto = new BigDecimal(0);
			BigDecimal originalPurchaseBrutto = new BigDecimal(0);
			BigDecimal originalPurchaseNetto = new BigDecimal(0);

			for (int i = 0; i < inputRowList.size(); i++) {
				quantity = quantity.add((BigDecimal) inputRowList.get(i)[inputMap.get("Quantity")
						.getColumnNumber()]);

				originalQuantity = originalQuantity
						.add((BigDecimal) inputRowList.get(i)[inputMap.get("OriginalQuantity")
								.getColumnNumber()]);
				correctedRetailBrutto = correctedRetailBrutto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"CorrectedTotalRetailBrutto").getColumnNumber()]);
				correctedRetailNetto = correctedRetailNetto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"CorrectedTotalRetailNetto").getColumnNumber()]);
				correctedPurchaseBrutto = correctedPurchaseBrutto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"CorrectedTotalPurchaseBrutto").getColumnNumber()]);
				correctedPurchaseNetto = correctedPurchaseNetto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"CorrectedTotalPurchaseNetto").getColumnNumber()]);

				originalRetailBrutto = originalRetailBrutto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get("OriginalTotalRetailBrutto")
								.getColumnNumber()]);
				originalRetailNetto = originalRetailNetto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get("OriginalTotalRetailNetto")
								.getColumnNumber()]);
				originalPurchaseBrutto = originalPurchaseBrutto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"OriginalTotalPurchaseBrutto").getColumnNumber()]);
				originalPurchaseNetto = originalPurchaseNetto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"OriginalTotalPurchaseNetto").getColumnNumber()]);
			}

			ret[1] = quantity;
			ret[2] = totalNetto;
			ret[3] = totalBrutto;

			ret[6] = originalQuantity;
			ret[7] = correctedRetailBrutto;
			ret[8] = correctedRetailNetto;
			ret[9] = correctedPurchaseBrutto;
			ret[10] = correctedPurchaseNetto;

			ret[11] = originalRetailBrutto;
			ret[12] = originalRetailNetto;
			ret[13] = originalPurchaseBrutto;
			ret[14] = originalPurchaseNetto;

			return ret;
		}

		/**
		 * Rows are grouped by ProductId. A new group starts when it differs from the buffered row,
		 * so rows of one product must be adjacent in the input to be summed into a single row.
		 */
		public boolean isNewRow(UdrColumnMap map, Object[] row, Object[] iterableRowBuf) {
			// ProductId
			UdrColumnMapItem i = map.get("ProductId");

			if (UdrFactory.getKeyIdAsInt(row[i.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(iterableRowBuf[i.getColumnNumber()])) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Folds all sale and return rows of one product into a single row of ProductId, quantity,
	 * totals and the base price in brutto and netto.
	 */
	private static class SellForReceiptItemVerticalConverter implements
			UdrVerticalConverter {

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(
				UdrRowConverter.UdrColumnMap inputMap) {
			UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();

			map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.INTEGER));
			map.put("Quantity", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.BIGDECIMAL));
			map.put("TotalNetto", TSqlDbNamedFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
			map.put("TotalBrutto", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.BIGDECIMAL));
			map.put("BasePriceBrutto",
					TSqlDbNamedFactory.createColumnMapItem(4, FieldType.BIGDECIMAL));
			map.put("BasePriceNetto",
					TSqlDbNamedFactory.createColumnMapItem(5, FieldType.BIGDECIMAL));

			return map;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap inputMap,
				ArrayList<Object[]> inputRowList) throws UdrException {
			Object[] ret = new Object[6];

			// The product id is taken from the first row. Every row in the group shares it, and
			// the list must not be empty.
			ret[0] = UdrFactory
					.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("ProductId").getColumnNumber()]);

			BigDecimal quantity = new BigDecimal(0);
			BigDecimal totalNetto = new BigDecimal(0);
			BigDecimal totalBrutto = new BigDecimal(0);

			for (int i = 0; i < inputRowList.size(); i++) {
				// A row with IsReturn equal to 1 is a return and is subtracted, so the sums are
				// net of returns. For example, sales of 3 and 2 and a return of 1 for one product
				// give Quantity 4. IsReturn, BasePrice and VatRate are read from the input even
				// though the output map does not declare them.
				if ((Integer) inputRowList.get(i)[inputMap.get("IsReturn").getColumnNumber()] == 1) {
					quantity = quantity.subtract((BigDecimal) inputRowList.get(i)[inputMap.get("Quantity")
							.getColumnNumber()]);
					totalNetto = totalNetto.subtract((BigDecimal) inputRowList.get(i)[inputMap.get(
							"TotalNetto").getColumnNumber()]);
					totalBrutto = totalBrutto.subtract((BigDecimal) inputRowList.get(i)[inputMap.get(
							"TotalBrutto").getColumnNumber()]);
				} else {
					quantity = quantity.add((BigDecimal) inputRowList.get(i)[inputMap.get("Quantity")
							.getColumnNumber()]);
					totalNetto = totalNetto.add((BigDecimal) inputRowList.get(i)[inputMap.get(
							"TotalNetto").getColumnNumber()]);
					totalBrutto = totalBrutto.add((BigDecimal) inputRowList.get(i)[inputMap.get(
							"TotalBrutto").getColumnNumber()]);
				}
			}

			ret[1] = quantity;
			ret[2] = totalNetto;
			ret[3] = totalBrutto;

			// The base price and VAT rate come from the first row of the group only, and the
			// values in the other rows are ignored.
			ret[4] = (BigDecimal) inputRowList.get(0)[inputMap.get("BasePrice").getColumnNumber()];

			IVatRate vr = TRetailVatRateFactory.createVatRate();
			try {
				BigDecimal vatRateValue = (BigDecimal) inputRowList.get(0)[inputMap
						.get("VatRate").getColumnNumber()];
				// A negative VatRate marks the product as tax-free. Zero and positive values are
				// used as the numeric rate.
				if (vatRateValue.compareTo(BigDecimal.ZERO) < 0)
					vr.setTaxFree(true);
				else
					vr.setNumericValue(TNumbersFactory.createNumber(vatRateValue));

				// BasePriceNetto is derived from the brutto base price through the rate. If the
				// rate is rejected, the exception is only printed and ret[5] stays null.
				ret[5] = (vr.computeNettoFrom(TNumbersFactory.createNumber((BigDecimal) ret[4])))
						.asBigDecimal();
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}

			return ret;
		}

		/**
		 * Same grouping as above: a change of ProductId starts a new output row.
		 */
		public boolean isNewRow(UdrColumnMap map, Object[] row, Object[] iterableRowBuf) {
			// ProductId
			UdrColumnMapItem i = map.get("ProductId");

			if (UdrFactory.getKeyIdAsInt(row[i.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(iterableRowBuf[i.getColumnNumber()])) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Builds one row per receipt with its header fields and a table of product lines. Optionally
	 * it adds a table of payment forms read through dbRes.
	 */
	private static class ReceiptByDateAndTypeVerticalConverter implements
			UdrVerticalConverter {
		private ISqlDbResource dbRes = null;
		private boolean readReceiptPayment = false;

		public ReceiptByDateAndTypeVerticalConverter(ISqlDbResource _dbRes,
				boolean _readReceiptPayment) {
			dbRes = _dbRes;
			readReceiptPayment = _readReceiptPayment;
		}

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(
				UdrRowConverter.UdrColumnMap inputMap) {
			UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();

			map.put("PosId", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.INTEGER));
			map.put("ReceiptId", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.INTEGER));
			map.put("OperatorId", TSqlDbNamedFactory.createColumnMapItem(2, FieldType.INTEGER));
			map.put("DocNr", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.STRING));
			map.put("Type", TSqlDbNamedFactory.createColumnMapItem(4, FieldType.INTEGER));
			map.put("OperationDate", TSqlDbNamedFactory.createColumnMapItem(5, FieldType.DATE));

			map.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(6, FieldType.STRING));

			map.put("ProductsTable", TSqlDbNamedFactory.createColumnMapItem(7, FieldType.TABLE));

			map.put("PaymentFormsTable",
					TSqlDbNamedFactory.createColumnMapItem(8, FieldType.TABLE));

			return map;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap inputMap,
				ArrayList<Object[]> inputRowList) throws UdrException {
			Object[] ret = new Object[9];

			// Every row in the list shares PosId and ReceiptId, so the header fields are read from
			// the first row.
			Integer posId = UdrFactory
					.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("PosId").getColumnNumber()]);
			Integer receiptId = UdrFactory
					.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("ReceiptId").getColumnNumber()]);

			ret[0] = posId;
			ret[1] = receiptId;
			// OperatorId may be null. It is checked before conversion and passed on as null.
			if (inputRowList.get(0)[inputMap.get("OperatorId").getColumnNumber()] != null)
				ret[2] = UdrFactory.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("OperatorId")
						.getColumnNumber()]);
			else
				ret[2] = null;
			ret[3] = inputRowList.get(0)[inputMap.get("DocNr").getColumnNumber()].toString();
			// The output column Type is filled from the input column ReceiptType, so the query
			// must deliver that name.
			ret[4] = (Integer) inputRowList.get(0)[inputMap.get("ReceiptType").getColumnNumber()];
			ret[5] = (Date) inputRowList.get(0)[inputMap.get("OperationDate").getColumnNumber()];

			// ExternalId may be null and is passed on as null.
			if (inputRowList.get(0)[inputMap.get("ExternalId").getColumnNumber()] != null)
				ret[6] = (String) inputRowList.get(0)[inputMap.get("ExternalId").getColumnNumber()];
			else
				ret[6] = null;

			// tabela produktów
			TBaseUdrTable products = new TBaseUdrTable(FieldType.STRUCT);

			for (int i = 0; i < inputRowList.size(); i++) {

				TBasicUdrStruct struct = new TBasicUdrStruct();
				// Rows without a ProductId add no product. A receipt whose rows all lack one gets
				// an empty ProductsTable rather than none.
				if (inputRowList.get(i)[inputMap.get("ProductId").getColumnNumber()] != null) {

					struct.addIntegerValue("ProductId", UdrFactory.getKeyIdAsInt(inputRowList.get(i)[inputMap
							.get("ProductId").getColumnNumber()]));
					struct.addBigDecimalValue("TotalBrutto",
							(BigDecimal) inputRowList.get(i)[inputMap.get("TotalBrutto")
									.getColumnNumber()]);
					struct.addBigDecimalValue("Quantity",
							(BigDecimal) inputRowList.get(i)[inputMap.get("Quantity")
									.getColumnNumber()]);
					struct.addBigDecimalValue("VatRate",
							(BigDecimal) inputRowList.get(i)[inputMap.get("VatRate").getColumnNumber()]);

					products.addElement(struct);
				}
			}
			ret[7] = products;

			// tabela form platnosci
			TBaseUdrTable payments = new TBaseUdrTable(FieldType.STRUCT);

			// Payments come from a separate query run once per receipt, and only when
			// readReceiptPayment is set. Otherwise PaymentFormsTable is an empty table, never
			// null.
			if (readReceiptPayment == true) {
				String sqlStr = "SELECT PaymentFormId, Value FROM ReceiptPayment "
						+ "WHERE PosId = :posId AND ReceiptId = :receiptId";

				ArrayList params = new ArrayList();
				params.add(TSqlDbNamedFactory.createParam("posId", posId));
				params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));

				UdrClosableIterator iterator = null;
				try {
					iterator = TSqlDbNamedFactory.readIteratorWithVertConv(dbRes, sqlStr, params,
							null, false);
				} catch (ESqlDbException e) {
					// SQL errors are rethrown as UdrException, which this method declares, with
					// the original exception kept as the cause.
					throw new UdrException("Błąd podczas odczytu form płatności dokumentu: "
							+ e.getMessage(), e);
				}
				if (iterator != null) {
					try {
						while (iterator.next()) {
							UdrStruct outputRow = iterator.getCurrentValue();

							TBasicUdrStruct struct = new TBasicUdrStruct();

							struct.addIntegerValue("PaymentFormId",
									outputRow.getFieldIntegerValue("PaymentFormId"));
							struct.addBigDecimalValue("PaymentFormValue",
									outputRow.getFieldBigDecimalValue("Value"));
							payments.addElement(struct);
						}
					} finally {
						// The iterator is closed in finally, so it is released even when reading a
						// field throws.
						iterator.close();
					}
				}
			}
			ret[8] = payments;

			return ret;
		}

		/**
		 * A receipt is keyed by PosId and ReceiptId together, and a change in either starts a new
		 * output row. Rows of one receipt must therefore be adjacent in the input.
		 */
		public boolean isNewRow(UdrColumnMap map, Object[] row, Object[] iterableRowBuf) {
			// PosId
			UdrColumnMapItem i = map.get("PosId");
			if (UdrFactory.getKeyIdAsInt(row[i.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(iterableRowBuf[i.getColumnNumber()])) {
				return true;
			}

			// ReceiptId
			i = map.get("ReceiptId");
			if (UdrFactory.getKeyIdAsInt(row[i.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(iterableRowBuf[i.getColumnNumber()])) {
				return true;
			}

			return false;
		}

	}

	// *******************************************************************
	// ***** Konwertery ***************************************
	// *******************************************************************

	private static class ReceiptPaymentConverter implements UdrRowConverter {

		/**
		 * Maps one ReceiptPayment row to eight columns, turning the payment form, the currency and
		 * the receipt key into identifiers.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
			UdrColumnMap outputMap = UdrFactory.createColumnMap();

			// ustawia odpowiednie pozycje nowych kolumn
			outputMap.put("PaymentFormId",
					TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			outputMap.put("CurrencyId",
					TSqlDbNamedFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
			outputMap.put("ReceiptId",
					TSqlDbNamedFactory.createColumnMapItem(2, FieldType.IDENTIFIER));
			outputMap.put("Value", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.BIGDECIMAL));
			outputMap.put("ValueInCurrency",
					TSqlDbNamedFactory.createColumnMapItem(4, FieldType.BIGDECIMAL));
			outputMap.put("Change", TSqlDbNamedFactory.createColumnMapItem(5, FieldType.BIGDECIMAL));
			outputMap.put("ChangeInCurrency",
					TSqlDbNamedFactory.createColumnMapItem(6, FieldType.BIGDECIMAL));
			outputMap.put("Description",
					TSqlDbNamedFactory.createColumnMapItem(7, FieldType.STRING));

			return outputMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap inputMap, Object[] inputRow) throws UdrException {
			Object[] outputRow = new Object[8];

			outputRow[0] = locIdFactory.createFromInt(UdrFactory
					.getKeyIdAsInt(inputRow[inputMap.get("PaymentFormId").getColumnNumber()]));
			outputRow[1] = locIdFactory.createFromInt(UdrFactory
					.getKeyIdAsInt(inputRow[inputMap.get("CurrencyId").getColumnNumber()]));
			// The receipt identifier is a compound of PosId and ReceiptId, in that order, because
			// a ReceiptId alone is paired with its PosId everywhere in this file.
			int[] ids = new int[] {
					UdrFactory.getKeyIdAsInt(inputRow[inputMap.get("PosId").getColumnNumber()]),
					UdrFactory.getKeyIdAsInt(inputRow[inputMap.get("ReceiptId").getColumnNumber()]) };
			outputRow[2] = locIdFactory.createFromIntTab(ids);

			outputRow[3] = (BigDecimal) inputRow[inputMap.get("Value").getColumnNumber()];
			outputRow[4] = (BigDecimal) inputRow[inputMap.get("ValueInCurrency").getColumnNumber()];
			outputRow[5] = (BigDecimal) inputRow[inputMap.get("Change").getColumnNumber()];
			outputRow[6] = (BigDecimal) inputRow[inputMap.get("ChangeInCurrency").getColumnNumber()];
			outputRow[7] = (String) inputRow[inputMap.get("Description").getColumnNumber()];

			return outputRow;
		}
	}

	private static class DocumentListConverter implements UdrRowConverter {

		/**
		 * Maps one row to a compound ReceiptId identifier and the Creation date, which is passed
		 * through unchanged.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
			UdrColumnMap outputMap = UdrFactory.createColumnMap();
			// ustawia odpowiednie pozycje nowych kolumn
			outputMap.put("ReceiptId",
					TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			outputMap.put("Creation", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.DATE));

			return outputMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap inputMap, Object[] inputRow) throws UdrException {
			Object[] outputRow = new Object[2];

			// The pair is built in the same PosId, ReceiptId order as in ReceiptPaymentConverter.
			outputRow[0] = locIdFactory.createFromIntTab(new int[] {
					UdrFactory.getKeyIdAsInt(inputRow[inputMap.get("PosId").getColumnNumber()]),
					UdrFactory.getKeyIdAsInt(inputRow[inputMap.get("ReceiptId").getColumnNumber()]) });
			outputRow[1] = inputRow[inputMap.get("Creation").getColumnNumber()];

			return outputRow;
		}
	}

	// *******************************************************************
	// ***** Pomocnicze klasy *******************************************
	// *******************************************************************

	private static class CurrencyInfo {
		/**
		 * The defaults are zero amounts and an empty rate, so an object made with the no-argument
		 * constructor holds no nulls.
		 */
		private INumber value = TNumbersFactory.ZERO;
		private INumber valueInCurrency = TNumbersFactory.ZERO;
		private String rate = "";

		public CurrencyInfo(INumber _value, INumber _valueInCurrency, String _rate) {
			value = _value;
			valueInCurrency = _valueInCurrency;
			rate = _rate;
		}

		public CurrencyInfo() {

		}

		public INumber getValue() {
			return value;
		}

		public void setValue(INumber value) {
			this.value = value;
		}

		public INumber getValueInCurrency() {
			return valueInCurrency;
		}

		public void setValueInCurrency(INumber valueInCurrency) {
			this.valueInCurrency = valueInCurrency;
		}

		/**
		 * The name accessors read and write the rate field.
		 */
		public String getName() {
			return rate;
		}

		public void setName(String _rate) {
			this.rate = _rate;
		}
	}

}
