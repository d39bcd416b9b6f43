package pl.com.galnolix.pos72db;
import java.util.ArrayList;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibDocument {
	private static Integer locShopNumber  = null;
	
	private static String insertReceiptVatQuery =
			"INSERT INTO ReceiptVat " +
			"(ReceiptId,PosId,VatRate," +
			" Type,Netto,Vat,Brutto)" +
			"VALUES" +
			" (?,?,?," +
			" ?,?,?," +
			" ?)";
	
	
	private static String readInvoiceItemQuery =
			"SELECT ReceiptItem.* , product.VatRateId " +
			"FROM ReceiptItem " +
			"LEFT JOIN Product ON (ReceiptItem.productId = Product.productId) " +
			"WHERE ReceiptItem.PosId = ? AND ReceiptItem.ReceiptId = ? ";
	
	
	private static String selectReceiptToReceipt =
			"SELECT * " +
			"FROM ReceiptToReceipt " +
			"WHERE PosId= ? AND RecEiptId = ? ";
	
	private static String deleteInvoiceQuery =
			" DELETE " +
					"FROM ReceiptVat " +
					"WHERE ReceiptId = ? AND PosId= ? ";
	
	private static String readDocTypeQuery =
			"SELECT Type , IsActive " +
					"FROM Receipt " +
					"WHERE ReceiptId = :dReceiptId AND PosId = :dPosId ";

	//----------------------------------------------------------


	public static UdrStruct readReceiptInvoiceById(ISqlDbResource resource,UdrIdentifier InvoiceId, TDbLibVersionControlBase.VersionOfDatabase version, boolean bCommit) throws  ESqlDbException {
		try {
			TBasicUdrStruct udrInvoice =  new TBasicUdrStruct();

			// Element 0 is the POS part and element 1 the receipt counter. The query parameters
			// below are bound in that order, PosId first and then ReceiptId.
			int[] currId = getIdFactory().getIntTabFromId(InvoiceId);
			ArrayList pars = new ArrayList<>();
			pars.add(TSqlDbFactory.createParam(1, currId[0]));
			pars.add(TSqlDbFactory.createParam(2, currId[1]));

			UdrStruct struInvoice = TSqlDbFactory.readStructWithRowConv(resource,
					readInvoiceInfo, pars, new TReceiptInvoiceInfoConverter(),
					"Błąd w funkcji TDbLibReceipt.receiptReadById", false);

			// Payment plan fields exist only for schema versions above zero. Older schemas get
			// type 1 and no PaymentFormId at all.
			if(version.getNumberVersion() > 0) {
				UdrStruct struPaymentPlan = TDbLibPaymentPlan.readPaymentPlan(resource, struInvoice.getFieldIdentifierValue("InvoiceId"), 1, false);

				// With no stored payment plan, the form type falls back to 0, and the payment form
				// is still looked up for that type.
				if(struPaymentPlan == null) {
					udrInvoice.addDateValue("PaymentToDate", null);
					udrInvoice.addIntegerValue("PaymentFormType", 0);
					udrInvoice.addIdentifierValue("PaymentFormId", TDbLibPaymentForm.readPaymentFormByType(
							udrInvoice.getFieldIntegerValue("PaymentFormType"), resource, false));
				} else {
					udrInvoice.addDateValue("PaymentToDate", struPaymentPlan.getFieldDateValue("PaymentToDate"));
					udrInvoice.addIntegerValue("PaymentFormType", struPaymentPlan.getFieldIntegerValue("PaymentFormType"));
					udrInvoice.addIdentifierValue("PaymentFormId", TDbLibPaymentForm.readPaymentFormByType(
							udrInvoice.getFieldIntegerValue("PaymentFormType"), resource, false));
				}
			}else {
				udrInvoice.addDateValue("PaymentToDate", null);
				udrInvoice.addIntegerValue("PaymentFormType", 1);
			}

			udrInvoice.addIdentifierValue("InvoiceId", struInvoice.getFieldIdentifierValue("InvoiceId"));
			udrInvoice.addIdentifierValue("DocId", struInvoice.getFieldIdentifierValue("InvoiceId"));
			udrInvoice.addIdentifierValue("customerId", struInvoice.getFieldIdentifierValue("CustomerId"));
			udrInvoice.addIdentifierValue("operatorId",struInvoice.getFieldIdentifierValue("operatorId"));
			udrInvoice.addDateValue("Date", struInvoice.getFieldDateValue("Date"));
			udrInvoice.addDateValue("DateTime", struInvoice.getFieldDateValue("Date"));
			udrInvoice.addStringValue("DocNumber", struInvoice.getFieldStringValue("DocNumber"));
			udrInvoice.addStringValue("PosNumber", struInvoice.getFieldStringValue("PosNumber"));
			// DocCounter is the receipt part of the identifier, not a separately stored counter.
			udrInvoice.addIntegerValue("DocCounter", currId[1]);
			
			UdrStruct receipt = TDbLibReceipt.receiptReadById(struInvoice.getFieldIdentifierValue("ReceiptId"), resource, version, false);
			
			udrInvoice.addDateValue("ReceiptDate", receipt.getFieldDateValue("DateTime"));
			udrInvoice.addStructValue ("Receipt", receipt);

			// This reuses pars, so every receipt linked to this invoice in ReceiptToReceipt is
			// loaded in full as a base receipt.
			UdrClosableIterator itReconnect = TSqlDbFactory.readIteratorWithRowConv(
					resource, selectReceiptToReceipt, pars, new TReceiptToReceiptConverter(),
					false);
			UdrTable tabReconnected = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (itReconnect.next()) {
				tabReconnected.addElement(TDbLibReceipt.receiptReadById(itReconnect.getCurrentValue().getFieldIdentifierValue("ReceiptId2"), resource, version, false));
			}
			itReconnect.close();
			
			udrInvoice.addTableValue("BaseReceipt", tabReconnected);

			udrInvoice.addBigDecimalValue("TotalDiscount", struInvoice.getFieldBigDecimalValue("TotalDiscount"));
			if(struInvoice.hasField("ValueDiscount")) udrInvoice.addBigDecimalValue("ValueDiscount", struInvoice.getFieldBigDecimalValue("ValueDiscount"));
			UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(resource,
					readInvoiceItemQuery, pars, new TReceiptInvoiceItemConverter(), false);

			UdrTable udrRecItems = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

			while (iter.next()) {
				UdrStruct recItem = iter.getCurrentValue();
				udrRecItems.addElement(recItem);
			}
			iter.close();
			// Stored invoice lines win. Only when there are none are the lines of the source
			// receipt copied in.
			if(udrRecItems.getCount() > 0) {
				udrInvoice.addTableValue("DocItems", udrRecItems);
			} else {
				// no invoice items stored, take the items of the base receipt
				UdrTable receiptItems = receipt.getFieldTableValue("DocItems");
				for(int i = 0; i < receiptItems.getCount(); i++) udrRecItems.addElement((UdrStruct)receiptItems.getValue(i));
			}
			if(udrRecItems.getCount() >0) {
				udrInvoice.addTableValue("DocItems", udrRecItems);
			}

			TBasicUdrStruct udrAdddInfo = new TBasicUdrStruct();

			UdrStruct struTr = readReceiptPaymentById(InvoiceId, resource, false);
			if(struTr != null) {
				if(struTr.hasField("Value")) udrInvoice.addBigDecimalValue("PaidInPos", struTr.getFieldBigDecimalValue("Value"));
			}
			// The description kinds are fixed codes: 3 registration number, 4 name, 5 meter info,
			// 6 comment and 7 car type. An empty result leaves the field out of AdditionalInfo.
			String nrRej = receiptDescriptionRead(resource, InvoiceId, 3, getIdFactory(),false);
			if(nrRej.length() > 0) udrAdddInfo.addStringValue("RegistrationNumber", nrRej);
			String name = receiptDescriptionRead(resource, InvoiceId, 4, getIdFactory(),false);
			if(name.length() > 0) udrAdddInfo.addStringValue("Name", name);
			String meterInfo = receiptDescriptionRead(resource, InvoiceId, 5, getIdFactory(),false);
			if(meterInfo.length() > 0) udrAdddInfo.addStringValue("MeterInfo", meterInfo);


			String comment = receiptDescriptionRead(resource, InvoiceId, 6, getIdFactory(),false);
			if(comment.length() > 0) udrAdddInfo.addStringValue("Comment", comment);

			String carType = receiptDescriptionRead(resource, InvoiceId, 7, getIdFactory(),false);
			if(carType.length() > 0) udrAdddInfo.addStringValue("CarType", carType);

			udrInvoice.addStructValue("AdditionalInfo", udrAdddInfo);
			// Kind 1 is stored on the invoice itself and is added even when empty.
			String comment2 = receiptDescriptionRead(resource, InvoiceId, 1, getIdFactory(),false);
			udrInvoice.addStringValue("Comment",comment2);

			return udrInvoice;
		} catch (UdrException egu) {
			egu.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egu);
		} catch (ESqlDbException egs) {
			egs.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egs);
		} finally  {
			// The resource is released only when the caller hands ownership over with bCommit.
			// This happens on success and on failure alike.
			if (bCommit) resource.release();
		}
	}

	
	private static UdrStruct readReceiptPaymentById(UdrIdentifier InvoiceId,ISqlDbResource dbResource, boolean release)
			throws ESqlDbException {
		try {
			String query = "Select * from ReceiptPayment " +
					"where ReceiptId = :receiptId";
			UdrStruct retStruct;
			ArrayList inParList = new ArrayList<>();
			// The lookup is keyed by the receipt part alone (element 1). The POS part is not part
			// of the condition.
			inParList.add( TSqlDbNamedFactory.createParam("receiptId", TUdrIdFactory.createIdFactory().getIntTabFromId(InvoiceId)[1]) );
			// The result is null when the invoice has no payment row. The caller then leaves
			// PaidInPos unset.
			retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource,query ,inParList, null , false);
			return retStruct;
		} catch (UdrException eUdr) {
			throw new ESqlDbException(eUdr.getMessage(), eUdr);
		} finally {
			if (release && (dbResource != null))
				dbResource.release();
		}
	}
	


	private static void setDocZeroPrinterStatus(UdrIdentifier docId, ISqlDbResource resource, boolean release) throws ESqlDbException, UdrException {
		// resetuje status drukarki dla dokumentu
		int ids[] = getIdFactory().getIntTabFromId(docId);
		ArrayList params = new ArrayList<>();
		// Unlike the read queries, this one binds the receipt part first and the POS part second.
		params.add(TSqlDbFactory.createParam(1, ids[1]));
		params.add(TSqlDbFactory.createParam(2, ids[0]));
		TSqlDbFactory.write(resource, updatePrinterStatusTODefaultQuery(), params, "", release);
	}

	//---------------------------------------------------
    //---Numeracja---------------------------------------
	public static String readDocumentNumberFormat(ISqlDbResource dbResource, DocType docType,  boolean commit) throws ESqlDbException, SqlDbNoneTransactionException {
		String constFormat = "";
		String ret = "";
		try{
			//1. config
			try{
				// A format configured for the document type takes precedence. Any read error is
				// treated as "not configured" and falls through to the built-in formats.
				constFormat = TDbLibConfigTable.readParam(dbResource, "config", "DocFormatNumber", getConfigDocumentFormatForDocType(docType), false);
			} catch (ESqlDbException | UdrException egu) {
				constFormat = "";
			}

			//2. stałe formy
			if(constFormat.length() == 0) {
				switch (docType) {
					case RECEIPTREFUND:
						constFormat = "ZWPAR/\\r/\\N";
						break;
					case INVOICEFORRECEIPT:
						constFormat = "FVKL/\\r/\\N";
						break;
					case FORMULA:
						constFormat = "REC/\\r/\\N";
						break;
					case FORMULA_CORRECTION:
						constFormat = "REC/\\r/\\N";
						break;
					case NON_CANCEL_RECEIPT:
						constFormat = "DF/PAR/\\r\\M\\D/\\N/\\k";
						break;
					case CANCEL_RECEIPT:
						constFormat = "DF/PAR/\\r\\M\\D/\\N/\\k";
						break;
					case PAY_IN:
					case SAFE_OPEN:
					case SAFE_PAY_IN:
					case SAFE_ACCEPTATION:
						constFormat = "WPL/\\r\\M\\D/\\N/\\k";
						break;
					case PAY_OUT:
					case SAFE_CLOSE:
					case SAFE_PAY_OUT:
					case SAFE_RELEASE:
					case SAFE_INVENTORY:
						constFormat = "WYP/\\r\\M\\D/\\N/\\k";
						break;
					case DOCUMENT_ON_OPEN:
						constFormat = "OTWKAS/\\r/\\N/\\k";
						break;
					case DOCUMENT_ON_CLOSE:
						constFormat = "ZMKAS/\\r/\\N/\\k";
						break;
					case RECEIPTREFUNDINVOICE:
						constFormat = "FVK/\\r/\\N";
						break;
					case RECEIPTEXTERNALRELEASE:
						constFormat = "WZPAR\\r\\M\\D/\\N/\\k";
						break;
					case EXTERNALRELEASE:
						constFormat = "WZ\\r\\M\\D/\\N/\\k";
						break;
					case DOMESTIC_RELEASE:
						constFormat = "RW\\r\\M\\D/\\N/\\k";
						break;
					case NOTAOBCIAZENIOWA:
						constFormat = "SP_WIN/\\r/\\N/\\k";
						break;
					case WYDANIE_PREZENTU:
						constFormat = "WP_LOJAL/\\r/\\N/\\k";
						break;
					case PRZYJECIE_ZUZYTYCH_OPAKOWAN:
						constFormat = "ZW_LOJAL/\\r/\\N/\\k";
						break;
					case STAN_STACJI:
						constFormat = "ST_ST/\\r/\\N";
						break;
					// Types without a built-in format keep an empty format. Callers treat that as
					// "no document number".
					default:
						break;
				}
			}
			ret=constFormat;
		} finally {
			if (commit) dbResource.release();
		}
		// Safe documents always get the suffix, whether the format came from config or from the
		// table above. For example, SAFE_OPEN without config yields "WPL/\r\M\D/\N/\k/SF". This
		// happens after the resource may already have been released, so it must not touch the
		// database.
		switch (docType) {
			case SAFE_OPEN:
			case SAFE_CLOSE:
			case SAFE_PAY_IN:
			case SAFE_PAY_OUT:
			case SAFE_ACCEPTATION:
			case SAFE_RELEASE:
			case SAFE_INVENTORY:
				ret += "/SF";
				break;
			default:
		}

		return ret;
	}
	
	public static String updateDocNrAndCounter(
			ISqlDbResource dbResource, 
			DocType docType, int counter, UdrIdentifier docId, IDateTime date,
			boolean commit) throws ESqlDbException, SqlDbNoneTransactionException {
		try {
			// The format is read without releasing, so that this method alone decides release
			// through commit.
			String formatNumber = readDocumentNumberFormat(dbResource, docType, false);
			int posIds[] = getIdFactory().getIntTabFromId(docId);
			UdrIdentifier posId = getIdFactory().createFromInt(posIds[0]);
			// The POS number used in the document number comes from the POS record for the POS
			// part of docId.
			UdrStruct struPos = TDbLibPosPrinter.posPrinterReadById(dbResource, TDbLibVersionControlBase.VersionOfDatabase.ZERO, posId, getIdFactory(), false);
			Integer locPosNum = struPos.getFieldIntegerValue("Number");
			
			String retval = "";
			// With an empty format, the number is stored as an empty string, but the counter is
			// still written.
			if (formatNumber.length() != 0) {
				IDocumentNumberFormatData data = TDocumentNumberFormatter.createDocumentFormatData();
				data.setDocumentCounter(counter);
				// The same counter fills both the global and the per-store counter slots.
				data.setDocumentCounterByMag(counter);
				data.setDocumentDate(date);
				data.setPosNumber(locPosNum);
				data.setReceiptSystemNumber(posIds[1]);
				// The shop number is set only when the static locShopNumber has been assigned.
				// Otherwise the formatter keeps its own default.
				if(locShopNumber!= null ) data.setShopNumber(locShopNumber);
				retval = TDocumentNumberFormatter.createDocumentNumber(formatNumber, data);
			}
			ArrayList inList = new ArrayList<>();
			inList.add(TSqlDbFactory.createParam(1, retval));
			inList.add(TSqlDbFactory.createParam(2, counter));
			inList.add(TSqlDbFactory.createParam(3, posIds[0]));
			inList.add(TSqlDbFactory.createParam(4, posIds[1]));
			// The parameter order is number, counter, POS part, receipt part. It must match
			// updateDocNrAndCounterQuery().
			TSqlDbFactory.write(dbResource, updateDocNrAndCounterQuery(), inList, "",false);
			
			return retval;
		} catch (UdrException egu) {
			throw new ESqlDbException(TDbLibDocument.class.getSimpleName()+":"+
					"updateDocNrAndCounter",egu);
		} catch (ESqlDbException egs) {
			throw new ESqlDbException(TDbLibDocument.class.getSimpleName()+":"+
					"updateDocNrAndCounter",egs);
		}  finally {
			if (commit) dbResource.release();
		}
	}
	

	

	//---------------------------------------------------------------
	

	
	private static int getDiscountRoundupMethodFromUdr(UdrStruct struData) {
		int retval = 0;
		try {
			// A top-level DiscountRoundupMethod wins. After that, the first document line that
			// carries a non-null value is used. Missing data or a read error yields 0.
			if(struData.hasField("DiscountRoundupMethod") && struData.getFieldIntegerValue("DiscountRoundupMethod") != null) return struData.getFieldIntegerValue("DiscountRoundupMethod");
			if(!struData.hasField("DocItems") || struData.getFieldTableValue("DocItems") == null) return 0;
			UdrTable tDocItems = struData.getFieldTableValue("DocItems");
			for(int x= 0; x < tDocItems.getCount(); x++) {
				UdrStruct itemInfo = (UdrStruct) tDocItems.getValue(x);
				if(itemInfo.hasField("DiscountRoundupMethod") && itemInfo.getFieldIntegerValue("DiscountRoundupMethod") != null) return itemInfo.getFieldIntegerValue("DiscountRoundupMethod");
			}
			
		} catch (UdrException egu) {
			egu.printStackTrace();
		}
		return retval;
	}
	//---------------------------------------------------------------

	
	// vat_rate_info
	public static void vatRateInfoWrite(UdrIdentifier receiptId, UdrTable vatInfo,
			ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean rhbFormat,
			boolean release) throws ESqlDbException {

		try {
			// Each VAT entry becomes one ReceiptVat row. Column order is ReceiptId, PosId,
			// VatRate, Type, Netto, Vat, Brutto, so the receipt part (element 1) is bound before
			// the POS part.
			for (int i = 0; i < vatInfo.getCount(); i++) {
				UdrStruct vatRecord = (UdrStruct) vatInfo.getValue(i);
				ArrayList params = new ArrayList<>();
				try {
					params.add(TSqlDbFactory.createParam(1, idFactory.getIntTabFromId(receiptId)[1]));
					params.add(TSqlDbFactory.createParam(2, idFactory.getIntTabFromId(receiptId)[0]));

					// In rhbFormat, VatRate is a nested struct holding the rate in Value.
					// Otherwise it is a plain decimal.
					if (rhbFormat)
						params.add(TSqlDbFactory.createParam(3, vatRecord.getFieldStructValue("VatRate").
								getFieldBigDecimalValue("Value")));
					else
						params.add(TSqlDbFactory.createParam(3, vatRecord.getFieldBigDecimalValue("VatRate")));

					// Type is always written as 0 by this method.
					params.add(TSqlDbFactory.createParam(4, new Integer(0)));
					params.add(TSqlDbFactory.createParam(5, vatRecord.getFieldBigDecimalValue("Netto")));
					params.add(TSqlDbFactory.createParam(6, vatRecord.getFieldBigDecimalValue("Vat")));
					params.add(TSqlDbFactory.createParam(7, vatRecord.getFieldBigDecimalValue("Brutto")));
					
					TSqlDbFactory.write(dbResource, insertReceiptVatQuery, params, "",false);
				} catch (UdrException egu) {
					throw new ESqlDbException(
							"Błąd w funkcji  TSqlDbFactoryDocument.vatRateInfoWrite "
									+ egu.getMessage(), egu);
				}
			}
		} finally {
			// A failure part-way through leaves the rows written so far in place. Rollback depends
			// on the caller's transaction.
			if (release)
				dbResource.release();
		}
	}


public static void vatRateInfoDelete(UdrIdentifier receiptId,
		ISqlDbResource dbResource, boolean release) throws ESqlDbException {

		ArrayList params = new ArrayList<>();
		try {
			// The binding order is receipt part, then POS part, matching deleteInvoiceQuery. The
			// call removes all VAT rows of the document.
			params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntTabFromId(receiptId)[1]));
			params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntTabFromId(receiptId)[0]));
			TSqlDbFactory.write(dbResource, deleteInvoiceQuery, params, "",false);
		} catch (UdrException egu) {
			throw new ESqlDbException(
					"Błąd w funkcji  TSqlDbFactoryDocument.vatRateInfoDelete "
							+ egu.getMessage(), egu);
		}
}

	
	public static UdrStruct formulaWrite(UdrStruct struData, DocType docType, ISqlDbResource dbResource, String parametrs, UdrIdentifier posUdrId, UdrIdentifier operatorUdrId, boolean commit,
			TDbLibVersionControlBase.VersionOfDatabase version) throws ESqlDbException, SqlDbNoneTransactionException{
		// This is a thin wrapper: formulas use the common document write with the docType given by
		// the caller.
		return docWrite(struData, dbResource, parametrs, posUdrId, operatorUdrId, docType, true, commit, version, null, null);
	}

//	-----------------------------------------
	public static DocType readDocTypeById(ISqlDbResource dbResource,UdrIdentifier ReceiptId, boolean bCommit)  throws  ESqlDbException {
		try {
			int[] currId = getIdFactory().getIntTabFromId(ReceiptId);

			ArrayList inPars = new ArrayList<>();
			inPars.add(TSqlDbNamedFactory.createParam("dPosId", currId[0]));
			inPars.add(TSqlDbNamedFactory.createParam("dReceiptId", currId[1]));

			

			UdrStruct struInfo = TSqlDbNamedFactory.readStructWithRowConv(dbResource,
					readDocTypeQuery, inPars,null,
					"Błąd w funkcji TDbLibReceipt.receiptDocTypeById", false);
			
			// The stored numeric Type is mapped to a DocType. readDocumentTypeById returns the
			// same column as a raw int.
			return documentTypeFromInt(struInfo.getFieldIntegerValue("Type"));
		} catch (UdrException egu) {
			egu.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egu);
		} catch (ESqlDbException egs) {
			egs.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egs);
		} finally  {
			if (bCommit) dbResource.release();
		}
	}

	public static int readDocumentTypeById(ISqlDbResource dbResource,UdrIdentifier ReceiptId, boolean bCommit)  throws  ESqlDbException {
		try {
			int[] currId = getIdFactory().getIntTabFromId(ReceiptId);

			ArrayList inPars = new ArrayList<>();
			inPars.add(TSqlDbNamedFactory.createParam("dPosId", currId[0]));
			inPars.add(TSqlDbNamedFactory.createParam("dReceiptId", currId[1]));



			UdrStruct struInfo = TSqlDbNamedFactory.readStructWithRowConv(dbResource,
					readDocTypeQuery, inPars,null,
					"Błąd w funkcji TDbLibReceipt.receiptDocTypeById", false);

			return struInfo.getFieldIntegerValue("Type");
		} catch (UdrException egu) {
			egu.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egu);
		} catch (ESqlDbException egs) {
			egs.printStackTrace();
			throw new ESqlDbException("TDbibDocument.readReceiptInvoiceInfoById ", egs);
		} finally  {
			if (bCommit) dbResource.release();
		}
	}

}
