package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibDocument {
	static private IUdrIdFactory locIdFactory = null;

	/**
	 * Delegates to createInvoiceForReceipt with the refund-invoice document type and a true final
	 * flag; posId and idFactory are accepted but not passed on.
	 */
	static public UdrStruct writeReceiptRefundInvoice(UdrStruct par, ISqlDbResource dbResource, String tableName,
			UdrIdentifier storeId, UdrIdentifier shiftId, boolean writePrinterNumb, 
			TDbLibVersionControlBase.VersionOfDatabase databaseVersion, UdrIdentifier posId, IUdrIdFactory idFactory, UdrIdentifier operatorId)
			throws ESqlDbException, SqlDbNoneTransactionException {

		return TDbLibDocument.createInvoiceForReceipt(par, dbResource, tableName, storeId, operatorId, shiftId, databaseVersion, writePrinterNumb, DocType.RECEIPTREFUNDINVOICE, true);

	}

	private static int freezeReceiptHeaderInDatabase(String tableName, UdrStruct par, int freezeId, int freezeRcpId,
			ISqlDbResource dbResource, boolean forLoyaltyClient) throws ESqlDbException, SqlDbNoneTransactionException, UdrException {
		List<String> skippedFields = new ArrayList<String>();
		// rekord dokumentu
		Pos72Receipt docFreeze = new Pos72Receipt();
		docFreeze.setReceiptId(freezeRcpId);
		docFreeze.setPosId(new Integer(freezeId));
		// Only CustomerId is added to the skip list when absent, so a missing customer leaves the
		// stored column untouched; the other optional header fields are simply not set.
		if (par.hasField("CustomerId") && par.getFieldIntegerValue("CustomerId") != null)
			docFreeze.setCustomerId(par.getFieldIntegerValue("CustomerId"));
		else
			skippedFields.add("CustomerId");

		if (par.hasField("PostalCode") && par.getFieldStringValue("PostalCode") != null)
			docFreeze.setPostalCode(par.getFieldStringValue("PostalCode"));

		if (par.hasField("ValueDiscount") && par.getFieldBigDecimalValue("ValueDiscount") != null)
			docFreeze.setValueDiscount(par.getFieldBigDecimalValue("ValueDiscount"));
		
		if (par.hasField("TotalBrutto") && par.getFieldBigDecimalValue("TotalBrutto") != null)
			docFreeze.setTotalBrutto(par.getFieldBigDecimalValue("TotalBrutto"));
		
		if (par.hasField("TotalNetto") && par.getFieldBigDecimalValue("TotalNetto") != null)
			docFreeze.setTotalNetto(par.getFieldBigDecimalValue("TotalNetto"));

		if (par.hasField("DepositSold") && par.getFieldBigDecimalValue("DepositSold") != null)
			docFreeze.setDepositSold(par.getFieldBigDecimalValue("DepositSold"));
		
		if (par.hasField("DepositReturned") && par.getFieldBigDecimalValue("DepositReturned") != null)
			docFreeze.setDepositReturned(par.getFieldBigDecimalValue("DepositReturned"));
		
		if (par.hasField("TotalToPay") && par.getFieldBigDecimalValue("TotalToPay") != null)
			docFreeze.setTotalToPay(par.getFieldBigDecimalValue("TotalToPay"));
		
		if (par.hasField("TotalBill") && par.getFieldBigDecimalValue("TotalBill") != null)
			docFreeze.setTotalBill(par.getFieldBigDecimalValue("TotalBill"));
		
		if (par.hasField("TotalPrepaid") && par.getFieldBigDecimalValue("TotalPrepaid") != null)
			docFreeze.setTotalPrepaid(par.getFieldBigDecimalValue("TotalPrepaid"));
		
		if (par.hasField("DiscountRoundupMethod") && par.getFieldIntegerValue("DiscountRoundupMethod") != null)
			docFreeze.setDiscountRoundupMethod(par.getFieldIntegerValue("DiscountRoundupMethod"));
		
		if (par.hasField("CustomerCardCode") && par.getFieldStringValue("CustomerCardCode") != null)
			docFreeze.setCustomerCard(par.getFieldStringValue("CustomerCardCode"));
		
		if (par.hasField("DocCounter") && par.getFieldIntegerValue("DocCounter") != null)
			docFreeze.setDocCounter(par.getFieldIntegerValue("DocCounter"));
		
		if (par.hasField("DocNumber") && par.getFieldStringValue("DocNumber") != null)
			docFreeze.setDocNr(par.getFieldStringValue("DocNumber"));
		
		if (par.hasField("OperatorId") && par.getFieldIdentifierValue("OperatorId") != null) {
			UdrIdentifier operatorId = par.getFieldIdentifierValue("OperatorId");
			// Uses the static locIdFactory, which is initialised to null in this class, so this
			// line needs it to have been assigned before a receipt with an OperatorId is frozen.
			docFreeze.setOperatorId(locIdFactory.getIntFromId(operatorId));
		}
		
		// The header is always stored as a frozen receipt, whatever type the incoming document
		// had.
		docFreeze.setType(TDbLibDocument.documentTypeToInt(DocType.FROZEN_RECEIPT));

		// Operation date, creation and last update each take a separate current time, so they may
		// differ by a few milliseconds.
		docFreeze.setOperationDate(TDateTimeFactory.createDateTime());
		docFreeze.setCreation(TDateTimeFactory.createDateTime());
		docFreeze.setLastUpdate(TDateTimeFactory.createDateTime());
		
		// A frozen header is written as active with printer status 0.
		docFreeze.setIsActive(new Integer(1));
		docFreeze.setPrinterStatus(new Integer(0));

		skippedFields.add("ShiftId");
		skippedFields.add("StoreId");
		skippedFields.add("IsOffline");
		skippedFields.add("TotalDiscount");
		skippedFields.add("PrinterNumber");
		skippedFields.add("PrinterReportNumber");
		skippedFields.add("IsPending");
		skippedFields.add("PendingOwner");
		skippedFields.add("DocumentSource");
		skippedFields.add("ExternalId");
		
		// A positive freezeRcpId means an existing frozen receipt is being rewritten, so Creation
		// is kept out of the write and the stored creation date survives.
		if (freezeRcpId > 0)
			skippedFields.add("Creation"); // podczas aktualizacji nie usuwać oryginalnej daty!
		
		// The listed skipped fields are left out of the write; the returned value is the id
		// produced by the write and is passed back unchanged to the caller.
		int generatedId = docFreeze.write(tableName, dbResource, false, skippedFields.toArray(new String[0]));

		return generatedId;
	}

	/**
	 * Stores the receipt editor state as one description row of type 20 for the given frozen
	 * receipt.
	 */
	private static void freezeEditorInDatabase(UdrStruct par, int freezeRcpId, int freezeId, ISqlDbResource dbResource,
			boolean forLoyaltyClient) throws ESqlDbException, SqlDbNoneTransactionException, UdrException {
		Pos72ReceiptDescription docEditor = new Pos72ReceiptDescription();
		docEditor.setReceiptId(new Integer(freezeRcpId));
		docEditor.setPosId(new Integer(freezeId));
		String locDiscountType = (par.hasField("LocDiscountType") && par.getFieldStringValue("LocDiscountType") != null) 
				? par.getFieldStringValue("LocDiscountType") : "";
		BigDecimal locDiscountValue = (par.hasField("LocDiscountValue") && par.getFieldBigDecimalValue("LocDiscountValue") != null) 
				? par.getFieldBigDecimalValue("LocDiscountValue") : new BigDecimal(0);
		Integer locCurrentPriceLevel = (par.hasField("LocCurrentPriceLevel") && par.getFieldIntegerValue("LocCurrentPriceLevel") != null) 
				? par.getFieldIntegerValue("LocCurrentPriceLevel") : new Integer(0);
		boolean locIsCustomerModified = (par.hasField("LocIsCustomerModified") && par.getFieldBooleanValue("LocIsCustomerModified") != null) 
				? par.getFieldBooleanValue("LocIsCustomerModified") : false; 
		Integer locContainerId = (par.hasField("ContainerId") && par.getFieldIntegerValue("ContainerId") != null) 
				? par.getFieldIntegerValue("ContainerId") : new Integer(-1); 
		// editor state stored as a ';'-separated description
		StringBuffer strBufDesc = new StringBuffer("");
		strBufDesc.append(locDiscountType + ";");
		strBufDesc.append(locDiscountValue.toString() + ";");
		strBufDesc.append(locCurrentPriceLevel.toString() + ";");
		strBufDesc.append(Boolean.toString(locIsCustomerModified) + ";");
		strBufDesc.append(locContainerId.toString());
		docEditor.setDescription(strBufDesc.toString());
		docEditor.setDescType(new Integer(20));

		docEditor.write(dbResource, "", false, "");

	}

	/**
	 * Writes one item row per entry of tabReceiptItems and fills two caller-owned builders:
	 * storeItemId with per-item ids and extra data, comments with gastro comments. Both are
	 * appended to, never cleared, so the caller decides whether they start empty. An empty table
	 * writes nothing and leaves both unchanged.
	 */
	private static void freezeReceiptItems(ISqlDbResource dbResource, String tableName, UdrTable tabReceiptItems,
			int freezeRcpId, int freezeId, StringBuilder storeItemId, StringBuilder comments) throws ESqlDbException, UdrException {

		for (int i = 0; i < tabReceiptItems.getCount(); i++) {
			Pos72ReceiptItem docItemFreeze = new Pos72ReceiptItem();
			docItemFreeze.setReceiptId(new Integer(freezeRcpId));
			docItemFreeze.setPosId(new Integer(freezeId));
			// Fields are copied only when present; a present field with a null value is still
			// passed to its setter.
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("DiscountValue"))
				docItemFreeze.setDiscountValue(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("DiscountValue")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("DiscountType"))
				docItemFreeze.setDiscountType(((UdrStruct) tabReceiptItems.getValue(i)).getFieldIntegerValue("DiscountType"));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("TotalDiscount"))
				docItemFreeze.setTotalDiscount(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("TotalDiscount")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("TotalBrutto"))
				docItemFreeze.setTotalBrutto(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("TotalBrutto")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("TotalNetto"))
				docItemFreeze.setTotalNetto(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("TotalNetto")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("ProductId")) {
				UdrIdentifier productId = ((UdrStruct) tabReceiptItems.getValue(i)).getFieldIdentifierValue("ProductId");
				docItemFreeze.setProductId(getIdFactory().getIntFromId(productId));
			}
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("ProductType"))
				docItemFreeze.setProductType(((UdrStruct) tabReceiptItems.getValue(i)).getFieldIntegerValue("ProductType"));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("Barcode"))
				docItemFreeze.setBarcode(((UdrStruct) tabReceiptItems.getValue(i)).getFieldStringValue("Barcode"));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("VatRateValue"))
				docItemFreeze.setVatRate(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("VatRateValue")));

			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("Quantity"))
				docItemFreeze.setQuantity(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("Quantity")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("BasePrice"))
				docItemFreeze.setBasePrice(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("BasePrice")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("Price"))
				docItemFreeze.setPrice(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i)).getFieldBigDecimalValue("Price")));
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("Storno"))
				docItemFreeze.setIsStorno(((UdrStruct) tabReceiptItems.getValue(i)).getFieldIntegerValue("Storno"));

			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("PriceMin"))
				docItemFreeze.setPriceMin(TNumbersFactory.createNumber(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldBigDecimalValue("PriceMin")));

			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("isReturn"))
				docItemFreeze.setIsReturn(((UdrStruct) tabReceiptItems.getValue(i)).getFieldIntegerValue("isReturn"));

			// Columns named here are left out of the item write; the return value becomes the
			// item's id in storeItemId.
			int tabIdx = docItemFreeze.write(dbResource, tableName, false, "ItemType", "RemainingQuantity", "SellPrice",
					"DiscountedPrice", "CalcType", "ExpireDate", "ExternalId"); 

			// per item: id;[taxFree;][vatRateId;][loyaltyPointsPrice]|
			storeItemId.append(tabIdx + ";");
			
			// Assumes a present VatRateTaxFree holds a value, since toString is called on it
			// directly; the same holds for LoyaltyPointsPrice below.
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("VatRateTaxFree"))
				storeItemId.append(((UdrStruct) tabReceiptItems.getValue(i))
						.getFieldIntegerValue("VatRateTaxFree").toString() + ";");

			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("VatRateId")) {
				UdrIdentifier vatRateId = ((UdrStruct) tabReceiptItems.getValue(i)).getFieldIdentifierValue("VatRateId");
				// Also relies on locIdFactory being assigned; the ProductId branch above goes
				// through getIdFactory() instead.
				int vatRateIdInt = locIdFactory.getIntFromId(vatRateId);
				storeItemId.append(new Integer(vatRateIdInt).toString() + ";");
			}
			
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("LoyaltyPointsPrice"))
				storeItemId.append(((UdrStruct) tabReceiptItems.getValue(i)).getFieldBigDecimalValue("LoyaltyPointsPrice").toString());
						
			storeItemId.append("|");

			UdrTable gastroComments;
			// Items without GastroComments add nothing here, so entries in comments line up with
			// items only when every item carries the field. Comments within one item are joined by
			// ";" with no trailing separator, and each item's group ends with "|"; an empty
			// comment table still writes a lone "|".
			if (((UdrStruct) tabReceiptItems.getValue(i)).hasField("GastroComments")) {
				gastroComments = ((UdrStruct) tabReceiptItems.getValue(i)).getFieldTableValue("GastroComments");
				String[] tabOfComments = new String[gastroComments.getCount()];
				for (int itemIndex = 0; itemIndex < tabOfComments.length; itemIndex++) {
					comments.append((String) gastroComments.getValue(itemIndex));
					if (itemIndex < tabOfComments.length - 1)
						comments.append(";");
				}
				comments.append("|");

			}
		}
	}

}
