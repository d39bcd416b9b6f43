package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibDocument {
	private static IUdrIdFactory locIdFactory = null;

	private static void freezeReceiptInDatabase(UdrStruct receipt, String docType,	int receiptId, int posId, 
			ISqlDbResource resource, boolean release) throws ESqlDbException, SqlDbNoneTransactionException, UdrException{
		Pos72ReceiptItem pos72ReceiptItem = null;
		UdrIdentifier docId = null;
		Pos72ReceiptCoupon pos72ReceiptCoupon = null;
		UdrTable table = null;
		Pos72ReceiptBill pos72ReceiptBill = null;
		// One description object is reused for every description row; each block sets description
		// and type again before writing, so each write must keep that pair together.
		Pos72ReceiptDescription pos72ReceiptDescription1 = new Pos72ReceiptDescription();
		StringBuilder deletedItemsBuilder = null;
		StringBuilder itemsBuilder = null;
		
		pos72ReceiptDescription1.setReceiptId(new Integer(receiptId));
		pos72ReceiptDescription1.setPosId(new Integer(posId));
		
		// Pos72ReceiptDescriptions - TargetAirport, AirlineCode, AirlineCustomerStatus, FlightNumber
		if(receipt.hasField("TargetAirport") && receipt.getFieldStringValue("TargetAirport") != null){
			String AirlineCode = "";
			String AirlineCustomerStatus = "";
			String FlightNumber = "";
			String TargetAirport = "";
			String BoardingCardNumber = "";
			String kodowanyBilet = "";
			
			if(receipt.hasField("AirlineCode") && receipt.getFieldStringValue("AirlineCode") != null) AirlineCode = receipt.getFieldStringValue("AirlineCode");
			if(receipt.hasField("AirlineCustomerStatus") && receipt.getFieldIntegerValue("AirlineCustomerStatus") != null) AirlineCustomerStatus = receipt.getFieldIntegerValue("AirlineCustomerStatus").toString();

			if(receipt.hasField("FlightNumber") && receipt.getFieldStringValue("FlightNumber") != null) FlightNumber = receipt.getFieldStringValue("FlightNumber");
			if(receipt.hasField("TargetAirport") && receipt.getFieldStringValue("TargetAirport") != null) TargetAirport = receipt.getFieldStringValue("TargetAirport");
			if(receipt.hasField("BoardingCardNumber") && receipt.getFieldStringValue("BoardingCardNumber") != null) BoardingCardNumber = receipt.getFieldStringValue("BoardingCardNumber");
				
			// The ticket text is built only when TargetAirport is present; missing airline fields
			// become empty strings and the fifth part is always empty.
			kodowanyBilet = TDbLibAirport.zakodujBiletLotniczy(AirlineCode, FlightNumber, TargetAirport, AirlineCustomerStatus, "", BoardingCardNumber);
				
			pos72ReceiptDescription1.setDescType(new Integer(16));
			pos72ReceiptDescription1.setDescription(kodowanyBilet);
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("CarType") && receipt.getFieldStringValue("CarType") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("CarType"));
			pos72ReceiptDescription1.setDescType(new Integer(7));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("PetrolComment") && receipt.getFieldStringValue("PetrolComment") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("PetrolComment"));
			pos72ReceiptDescription1.setDescType(new Integer(6));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("Mileage") && receipt.getFieldStringValue("Mileage") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("Mileage"));
			pos72ReceiptDescription1.setDescType(new Integer(5));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("CarDriverName") && receipt.getFieldStringValue("CarDriverName") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("CarDriverName"));
			pos72ReceiptDescription1.setDescType(new Integer(4));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("CarLicensePlate") && receipt.getFieldStringValue("CarLicensePlate") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("CarLicensePlate"));
			pos72ReceiptDescription1.setDescType(new Integer(3));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(receipt.hasField("KitchenOrderNumber") && receipt.getFieldStringValue("KitchenOrderNumber") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("KitchenOrderNumber"));
			pos72ReceiptDescription1.setDescType(new Integer(11));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		// Numer stolika
		if(receipt.hasField("GastroTableNumber") && receipt.getFieldIntegerValue("GastroTableNumber") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldIntegerValue("GastroTableNumber").toString());
			pos72ReceiptDescription1.setDescType(new Integer(19));
			pos72ReceiptDescription1.write(resource, "", false, "");
		}
		// Opis
		if(receipt.hasField("Description") && receipt.getFieldStringValue("Description") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("Description"));
			pos72ReceiptDescription1.setDescType(new Integer(10));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}		
		// Komentarz do receipt
		if(receipt.hasField("KitchenComment") && receipt.getFieldStringValue("KitchenComment") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("KitchenComment"));
			pos72ReceiptDescription1.setDescType(new Integer(18));
			pos72ReceiptDescription1.write(resource, "", false, "");
		}		
		// Odpowiedzi na pytania w momencie zamykania receipt - AnswersOnFinish
		if(receipt.hasField("AnswersOnFinish") && receipt.getFieldStringValue("AnswersOnFinish") != null){
			pos72ReceiptDescription1.setDescription(receipt.getFieldStringValue("AnswersOnFinish"));
			pos72ReceiptDescription1.setDescType(new Integer(17));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		
		// Grupy ItemGroups: grupy oddzielone "+", elementy grupy oddzielone ","
		StringBuilder strBuilder = new StringBuilder("");
		if(receipt.hasField("ItemGroups")){
			table = receipt.getFieldTableValue("ItemGroups");
			
			for(int i=0;i<table.getCount();i++){
				UdrTable tab1 = null;
				try{
					tab1 = (UdrTable)table.getValue(i); 
					for(int j=0;j<tab1.getCount();j++){
						strBuilder.append(((Integer) tab1.getValue(j)).toString() +",");
					}
					// When an earlier group ended in "+" and this group is empty, the last
					// character is not a comma and stays; when the very first group is empty,
					// charAt(-1) throws and the catch below skips the group.
					if(strBuilder.charAt(strBuilder.length()-1) == ',') strBuilder.deleteCharAt(strBuilder.length()-1);
					if(tab1.getCount() > 0) strBuilder.append("+");
				}catch(IndexOutOfBoundsException ex){
				
				}
			}
			if(strBuilder.length() > 0 && strBuilder.charAt(strBuilder.length() - 1) == '+') strBuilder.deleteCharAt(strBuilder.length() - 1);
		}
		// Mapa ItemGroupMap: pary klucz,wartosc po znaku "|"
		if(receipt.hasField("ItemGroupMap")){
			// The "|" marker is appended even when ItemGroups was absent, so the map part can be
			// told apart from the group part: a map alone gives "|5,7".
			strBuilder.append("|");
			table = receipt.getFieldTableValue("ItemGroupMap");
			
			for(int i=0;i<table.getCount();i++){
				Integer key = ((UdrStruct)table.getValue(i)).getFieldIntegerValue("Key");
				Integer value = ((UdrStruct)table.getValue(i)).getFieldIntegerValue("Value");
				strBuilder.append(key+","+value+"+");
			}
			// Only the trailing "+" is trimmed; an empty map leaves just "|", which is still
			// non-blank and is written.
			if(strBuilder.length() > 0 && strBuilder.charAt(strBuilder.length() - 1) == '+') strBuilder.deleteCharAt(strBuilder.length() - 1);
		}
	
		String wynik =  strBuilder.toString();
						
		// Written only when the combined text is non-blank, so a receipt without groups or map
		// gets no type 21 row.
		if(wynik != null && wynik.trim().length() > 0){
			pos72ReceiptDescription1.setDescription(strBuilder.toString());
			pos72ReceiptDescription1.setDescType(new Integer(21));
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		// Nagłówek: operator;data ważności karty klienta;numer systemowy;id dokumentu;data i czas
		StringBuilder pos72ReceiptDescriptionHeadTxt = new StringBuilder("");
		String CustomerCardValidDate = "null";
		String KodKuponu = "null";
		String OperatorId = "null";
		String DocIds = "0";
		String DateTime = "0";
		
		if(receipt.hasField("ExtOperatorId") && receipt.getFieldIdentifierValue("ExtOperatorId") != null) OperatorId = Integer.toString(UdrFactory.getKeyIdAsInt(receipt.getFieldIdentifierValue("ExtOperatorId")));
		// Dates are stored as epoch milliseconds in text form.
		if(receipt.hasField("CustomerCardValidDate") && receipt.getFieldDateValue("CustomerCardValidDate") != null) CustomerCardValidDate = Long.toString(receipt.getFieldDateValue("CustomerCardValidDate").getTime());
		if(receipt.hasField("SystemNumber") && receipt.getFieldStringValue("SystemNumber") != null) KodKuponu = receipt.getFieldStringValue("SystemNumber");
		if(receipt.hasField("DocId") && receipt.getFieldIdentifierValue("DocId") != null && !receipt.getFieldIdentifierValue("DocId").isNull()){
			docId = receipt.getFieldIdentifierValue("DocId");
			// Only the second element of the split identifier is stored in the header; a DocId
			// whose split yields fewer than two elements throws.
			int[] intTab = locIdFactory.getIntTabFromId(docId);
			
			int docNumeric = intTab[1];
			DocIds = new Integer(docNumeric).toString();
		}
		if(receipt.hasField("DateTime") && receipt.getFieldDateValue("DateTime") != null) DateTime = new Long(receipt.getFieldDateValue("DateTime").getTime()).toString();
		
		pos72ReceiptDescriptionHeadTxt.append(OperatorId + ";");
		pos72ReceiptDescriptionHeadTxt.append(CustomerCardValidDate + ";");
		pos72ReceiptDescriptionHeadTxt.append(KodKuponu + ";");
		pos72ReceiptDescriptionHeadTxt.append(DocIds + ";");
		pos72ReceiptDescriptionHeadTxt.append(DateTime);
	
		pos72ReceiptDescription1.setDescription(pos72ReceiptDescriptionHeadTxt.toString());
		pos72ReceiptDescription1.setDescType(new Integer(22));
		pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		
		// Zapisz wszystkie kupony
		pos72ReceiptCoupon = new Pos72ReceiptCoupon(receipt);
		pos72ReceiptCoupon.setReceiptId(new Integer(receiptId));
		pos72ReceiptCoupon.setPosId(new Integer(posId));
		
		// Entries of AdditionalLoyaltyCoupon must be Strings, otherwise the cast throws
		// ClassCastException, which neither caller's catch handles, so it escapes without a
		// rollback.
		if(receipt.hasField("AdditionalLoyaltyCoupon")) {
			 table = receipt.getFieldTableValue("AdditionalLoyaltyCoupon");
			 String txt = "";
			 for(int y=0;y<table.getCount();y++){
				 pos72ReceiptCoupon.setCouponNumber((String) table.getValue(y));
				 pos72ReceiptCoupon.setCouponType(new Integer(0));
				 pos72ReceiptCoupon.write(resource, "", false, "");
			 }
		 }
		
		// Zapisz BillInfo
		if(receipt.hasField("BillInfo")){
			 table = receipt.getFieldTableValue("BillInfo");
			 for(int y=0;y<table.getCount();y++){
				 // A new bill object is created for every row, so values from one row never leak
				 // into the next.
				 pos72ReceiptBill = new Pos72ReceiptBill();
				 pos72ReceiptBill.setReceiptId(new Integer(receiptId));
				 pos72ReceiptBill.setPosId(new Integer(posId));
				 pos72ReceiptBill.setValue(((UdrStruct)table.getValue(y)).getFieldBigDecimalValue("Value"));
				 pos72ReceiptBill.setInterest(((UdrStruct)table.getValue(y)).getFieldBigDecimalValue("Interest"));
				 pos72ReceiptBill.setFee(((UdrStruct)table.getValue(y)).getFieldBigDecimalValue("Fee"));
				 pos72ReceiptBill.setReason(((UdrStruct)table.getValue(y)).getFieldStringValue("Reason"));
				 pos72ReceiptBill.setIssuer(((UdrStruct)table.getValue(y)).getFieldStringValue("Issuer"));
				 pos72ReceiptBill.setBarcode(((UdrStruct)table.getValue(y)).getFieldStringValue("Barcode"));
				 pos72ReceiptBill.write(resource, "", false, "");
			 }
		}
		
		// Pos72Receipt items
		pos72ReceiptItem = new Pos72ReceiptItem();
		pos72ReceiptItem.setReceiptId(new Integer(receiptId));
		pos72ReceiptItem.setPosId(new Integer(posId));
		// Existing item rows for this receipt and POS are removed before the items are written
		// again, so freezing the same receipt twice does not duplicate items.
		pos72ReceiptItem.deleteItems(resource, false);
		
		itemsBuilder = new StringBuilder("");
		deletedItemsBuilder = new StringBuilder(""); 
		
		UdrTable DocItems = null;	
		UdrTable DeletedDocItems = null;
		
		if(receipt.hasField("DocItems")) DocItems = receipt.getFieldTableValue("DocItems");
		if(receipt.hasField("DeletedDocItems")) DeletedDocItems = receipt.getFieldTableValue("DeletedDocItems");
		// A receipt with neither DocItems nor DeletedDocItems is rejected, but only after all
		// descriptions, coupons and bills have been written; callers that activate a transaction
		// roll those rows back through the UdrException path.
		if(DocItems == null && DeletedDocItems == null) throw new UdrException("Nie można zamrażać pustego rachunku");
		
		if(DocItems != null) TDbLibDocument.freezeReceiptItems(resource, docType, DocItems, receiptId, posId, itemsBuilder, deletedItemsBuilder);
		if(DeletedDocItems != null) TDbLibDocument.freezeReceiptItems(resource, docType, DeletedDocItems, receiptId, posId, itemsBuilder, deletedItemsBuilder);
		
		// The last character is always the trailing separator left by freezeReceiptItems, so one
		// character is dropped here; the deleted-items text at 242 keeps its trailing separator as
		// written.
		if(itemsBuilder.length() > 0){
			itemsBuilder.deleteCharAt(itemsBuilder.length() - 1);
			
			pos72ReceiptDescription1.setReceiptId(new Integer(receiptId));
			pos72ReceiptDescription1.setPosId(new Integer(posId));
			pos72ReceiptDescription1.setDescType(new Integer(23));
			pos72ReceiptDescription1.setDescription(itemsBuilder.toString());
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
		if(deletedItemsBuilder.length() > 0){
			pos72ReceiptDescription1.setReceiptId(new Integer(receiptId));
			pos72ReceiptDescription1.setPosId(new Integer(posId));
			pos72ReceiptDescription1.setDescType(new Integer(26));
			pos72ReceiptDescription1.setDescription(deletedItemsBuilder.toString());
			pos72ReceiptDescription1.write(resource, "", false, ""); // Write
		}
	}
	
	/**
	 * Returns 0 when no frozen editor has this container id; callers pass that 0 on as the receipt
	 * id.
	 */
	private static int obtainReceiptIdFromContainerId(ISqlDbResource resource, int containerId) throws ESqlDbException, SqlDbNoneTransactionException{
		List<UdrStruct> lst = TDbLibDocument.getFrozenReceiptEditorsFromDatabase(resource, false);
		try {
			for(UdrStruct recEditorStr : lst){
				UdrStruct editor = recEditorStr.getFieldStructValue("Editor");
				// Throws NullPointerException when an editor has no ContainerId value.
				if(editor.getFieldIntegerValue("ContainerId").intValue() != containerId) continue;
					
				UdrStruct receiptStr = recEditorStr.getFieldStructValue("Receipt");
				return receiptStr.getFieldIntegerValue("ReceiptId");
					
			}
		} catch (UdrException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
		return 0;
	}
	
	/**
	 * Writes the receipt header, then the receipt details and the editor under the receipt id the
	 * header step returns. Nothing is written unless the editor struct carries both Editor and
	 * Receipt. Transaction control applies only when activateTransaction is set; with release set,
	 * the resource is released on every exit path.
	 */
	public static void freezeReceiptEditorInDatabase( 
			String docType,
			UdrIdentifier extDocId, 
			UdrStruct receiptEditor, 
			ISqlDbResource resource, 
			boolean activateTransaction, 
			boolean release) throws ESqlDbException, SqlDbNoneTransactionException{
		try {
			if(activateTransaction) TDbLibDocument.locStartTransaction(resource);
				
			int posId = locIdFactory.getIntFromId(extDocId);
			if(receiptEditor.hasField("Editor") &&
			   receiptEditor.hasField("Receipt")){
				UdrStruct receiptstr = receiptEditor.getFieldStructValue("Receipt");
				UdrStruct editorStr = receiptEditor.getFieldStructValue("Editor");
				
				// The container id is resolved to an existing frozen receipt id, or 0 if there is
				// none, before the header is written.
				int receiptId = freezeReceiptHeaderInDatabase(docType, receiptstr, posId, 
						obtainReceiptIdFromContainerId(resource, editorStr.getFieldIntegerValue("ContainerId")), resource, release);
				TDbLibDocument.freezeReceiptInDatabase(receiptstr, docType, receiptId, posId,
						resource, release);
				TDbLibDocument.freezeEditorInDatabase(editorStr, receiptId, posId, 
						resource, release);
			}
			
			if(activateTransaction) TDbLibDocument.locCommitTransaction(resource);
		} catch (UdrException e) {
			// Only UdrException and ESqlDbException trigger a rollback; any other runtime
			// exception skips the rollback but still reaches the release in finally.
			if(activateTransaction) TDbLibDocument.locRollbackTransaction(resource);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			if(activateTransaction) TDbLibDocument.locRollbackTransaction(resource);
			throw new ESqlDbException(e.getMessage(), e);
		} finally{
			if(release) resource.release();
		}
	}
	
	/**
	 * Rebuilds each frozen receipt with its editor state. Editor state comes from the description
	 * of type 20, stored as "discountType;discountValue;priceLevel;customerModified;containerId".
	 * Example: "P;150;2;true;4".
	 */
	public static List<UdrStruct> getFrozenReceiptEditorsFromDatabase(ISqlDbResource resource, boolean release) throws ESqlDbException, SqlDbNoneTransactionException{
		try{
			List<UdrStruct> zwrot = new ArrayList<UdrStruct>();
			TBasicUdrStruct receiptEditor = null;
			TBasicUdrStruct receipt = null;
			TBasicUdrStruct editor = null;
			Pos72Receipt pos72Receipt = new Pos72Receipt();
			pos72Receipt.readFrozen(resource, false);
			
			while(pos72Receipt.next()){
				receiptEditor = new TBasicUdrStruct();
				
				int receiptId = pos72Receipt.getReceiptId();
				int posNr = pos72Receipt.getPosId();
				
				receipt = (TBasicUdrStruct) getFrozenReceiptFromDatabase(resource, receiptId, posNr, false);
				
				// A customer id of 0 stands for no customer and becomes a null identifier.
				if(pos72Receipt.getCustomerId().intValue() == 0){
					receipt.addIdentifierValue("CustomerId", locIdFactory.createNullIdentifier());
				}else{
					receipt.addIdentifierValue("CustomerId", locIdFactory.createFromInt(pos72Receipt.getCustomerId()));
				}
				
				receipt.addStringValue("PostalCode", pos72Receipt.getPostalCode());
				receipt.addBigDecimalValue("ValueDiscount", pos72Receipt.getValueDiscount().asBigDecimal());
				receipt.addBigDecimalValue("TotalBrutto", pos72Receipt.getTotalBrutto().asBigDecimal());
				receipt.addBigDecimalValue("TotalNetto", pos72Receipt.getTotalNetto().asBigDecimal());
				
				receipt.addBigDecimalValue("DepositSold", pos72Receipt.getDepositSold().asBigDecimal());
				receipt.addBigDecimalValue("DepositReturned", pos72Receipt.getDepositReturned().asBigDecimal());
				receipt.addBigDecimalValue("TotalToPay", pos72Receipt.getTotalToPay().asBigDecimal());
				receipt.addBigDecimalValue("TotalBill", pos72Receipt.getTotalBill().asBigDecimal());
				receipt.addBigDecimalValue("TotalPrepaid", pos72Receipt.getTotalPrepaid().asBigDecimal());
				receipt.addIntegerValue("DiscountRoundupMethod", pos72Receipt.getDiscountRoundupMethod());
				receipt.addStringValue("CustomerCardCode", pos72Receipt.getCustomerCard());
				receipt.addIdentifierValue("OperatorId", locIdFactory.createFromInt(pos72Receipt.getOperatorId()));
				
				receipt.addStringValue("DocNumber", pos72Receipt.getDocNr());
				receipt.addIntegerValue("DocCounter", pos72Receipt.getDocCounter());
				
				receipt.addIntegerValue("ReceiptId", pos72Receipt.getReceiptId());
				 
				editor = new TBasicUdrStruct();
				
				Pos72ReceiptDescription pos72EditorDescription = new Pos72ReceiptDescription();
				pos72EditorDescription.setReceiptId(receiptId);
				pos72EditorDescription.setPosId(posNr);
				pos72EditorDescription.setDescType(new Integer(20));
				pos72EditorDescription.read(resource, false);
				String str = pos72EditorDescription.getDescription();
						
				String [] tmpTabStr = null;
				// A missing type 20 row, or one with fewer than five fields, throws here; any
				// failure aborts the whole list, not just the one receipt.
				tmpTabStr  = str.split("[;]");
				
				editor.addStringValue("LocDiscountType", tmpTabStr[0]);
				// The discount value is parsed as a whole number, so "1.5" throws
				// NumberFormatException.
				editor.addBigDecimalValue("LocDiscountValue", new BigDecimal(Long.parseLong(tmpTabStr[1])));
				editor.addIntegerValue("LocCurrentPriceLevel", new Integer(Integer.parseInt(tmpTabStr[2])));
				// Any text other than "true", in any letter case, counts as false.
				if(tmpTabStr[3].equalsIgnoreCase("true")){
					editor.addBooleanValue("LocIsCustomerModified", new Boolean(true));
				}else{
					editor.addBooleanValue("LocIsCustomerModified", new Boolean(false));
				}
				editor.addIntegerValue("ContainerId", new Integer(Integer.parseInt(tmpTabStr[4])));
				
				receiptEditor.addStructValue("Receipt", receipt);
				receiptEditor.addStructValue("Editor", editor);
				
				zwrot.add(receiptEditor);
			}
			return zwrot;
		} catch (UdrException ex){
			throw new ESqlDbException(ex.getMessage(), ex); 
		} catch (ESqlDbException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally{
    		if (release) resource.release();
		}
	}
	
	/**
	 * With deleteFully set, the child rows are removed before the receipt row itself; otherwise
	 * the receipt row is only deactivated and its child rows are kept.
	 */
	public static void deleteFrozenReceiptEditorFromDatabase(
			ISqlDbResource resource, 
			int containerId, 
			UdrIdentifier extDocId,
			boolean deleteFully, 
			boolean activateTransaction, 
			boolean release) throws ESqlDbException, SqlDbNoneTransactionException {
		try{
			if(activateTransaction) TDbLibDocument.locStartTransaction(resource);
			
			// When the container id is unknown, receipt id 0 is used and the deletes match only
			// rows whose ReceiptId is 0.
			int receiptId = obtainReceiptIdFromContainerId(resource, containerId);
			int posId = locIdFactory.getIntFromId(extDocId);
			if(deleteFully){
				Pos72ReceiptItem pos72ReceiptItem = new Pos72ReceiptItem();
				pos72ReceiptItem.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
				
				Pos72ReceiptDescription pos72ReceiptDescription = new Pos72ReceiptDescription();
				pos72ReceiptDescription.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
				
				Pos72ReceiptBill pos72ReceiptBill = new Pos72ReceiptBill();
				pos72ReceiptBill.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
				
				Pos72ReceiptCoupon pos72ReceiptCoupon = new Pos72ReceiptCoupon();
				pos72ReceiptCoupon.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
				
				Pos72Receipt pos72Receipt = new Pos72Receipt();
				pos72Receipt.dbxDelete(resource, false, 
						"ReceiptId="+receiptId+" AND PosId="+posId);
			}else{
				Pos72Receipt pos72Receipt = new Pos72Receipt();
				pos72Receipt.setReceiptId(receiptId);
				pos72Receipt.setPosId(posId);
				pos72Receipt.deactivate(resource, false);
			}
			
			if(activateTransaction) TDbLibDocument.locCommitTransaction(resource);
		}catch(UdrException ex){
			if(activateTransaction) TDbLibDocument.locRollbackTransaction(resource);
			throw new ESqlDbException(ex.getMessage(), ex); 
		} catch (ESqlDbException ex) {
			if(activateTransaction) TDbLibDocument.locRollbackTransaction(resource);
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally{
    		if (release) resource.release();
		}
	}
}
