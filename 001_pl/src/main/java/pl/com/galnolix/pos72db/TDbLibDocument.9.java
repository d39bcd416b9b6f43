package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Builds UDR structures describing a stored receipt from the POS database tables, for use as a
 * frozen copy of the document.
 */
public class TDbLibDocument {
		static private IUdrIdFactory locIdFactory = null;
		
		/**
		 * Konwertuje dane z Pos72ReceiptItem na UDRStrukturę
		 */
		static private UdrStruct getFrozenReceiptItems(Pos72ReceiptItem item, ISqlDbResource resource, int fiscalizatorId, int fiscalPosID, Map<Integer, String> mapaItemInfo, String komentarzeDoPozycji) throws ESqlDbException, UdrException{
			// One flat structure per receipt line. Optional fields (VAT extras, gastro comments)
			// are added only when their source data exists.
			TBasicUdrStruct itemUDR = new TBasicUdrStruct();
			IUdrIdFactory idFty = TUdrIdFactory.createIdFactory();
			
			itemUDR.addBigDecimalValue("DiscountValue", item.getDiscountValue().asBigDecimal());
			itemUDR.addIntegerValue("DiscountType",    item.getDiscountType());
			itemUDR.addBigDecimalValue("TotalDiscount", item.getTotalDiscount().asBigDecimal());
			itemUDR.addBigDecimalValue("TotalBrutto", item.getTotalBrutto().asBigDecimal());
			itemUDR.addBigDecimalValue("TotalNetto", item.getTotalNetto().asBigDecimal());
			itemUDR.addIdentifierValue("ProductId", idFty.createFromInt(item.getProductId()));
			itemUDR.addIntegerValue("ProductType", item.getProductType());
			itemUDR.addStringValue("Barcode", item.getBarcode());
			itemUDR.addBigDecimalValue("VatRateValue", item.getVatRate().asBigDecimal());
			itemUDR.addBigDecimalValue("Quantity", item.getQuantity().asBigDecimal());
			itemUDR.addBigDecimalValue("BasePrice", item.getBasePrice().asBigDecimal());
			itemUDR.addBigDecimalValue("Price", item.getPrice().asBigDecimal());
			itemUDR.addIntegerValue("Storno", item.getIsStorno());
			itemUDR.addBigDecimalValue("PriceMin", item.getPriceMin().asBigDecimal());
			itemUDR.addIntegerValue("isReturn",  item.getIsReturn());
			
			// The map value is the part after the item id in the type 23 description, e.g.
			// "1;3;2.50". That gives VatRateTaxFree 1, VatRateId 3 and LoyaltyPointsPrice 2.50. An
			// item with no entry gets none of these three fields.
			String wartosc =  mapaItemInfo.get(item.getReceiptItemId());
			if (wartosc != null){
				String[] wartosci = wartosc.split("[;]");
				Integer mapaItem_VatRateTaxFree = new Integer(Integer.parseInt(wartosci[0]));
				UdrIdentifier mapaItem_VatRateId = locIdFactory.createFromInt(Integer.parseInt(wartosci[1]));
				BigDecimal loyaltyPointsPrice = new BigDecimal(wartosci[2]);
				itemUDR.addIntegerValue("VatRateTaxFree", mapaItem_VatRateTaxFree);
				itemUDR.addIdentifierValue("VatRateId", mapaItem_VatRateId);
				itemUDR.addBigDecimalValue("LoyaltyPointsPrice", loyaltyPointsPrice);
			}
			
			
			/**
			 * Przerobka kominetarzy GASTRO na wprowadzane od obslugi do pozycji dokumentu
			 * przechowywane w ReceiptDESCRIPTION
			 */
			if (komentarzeDoPozycji != null) {
				// String.split drops trailing empty strings, so "a;b;;" yields two comments.
				String[] komentarze = komentarzeDoPozycji.split("[;]");
			
				if (komentarze != null && komentarze.length > 0){
					TBaseUdrTable komentarzeTab = new TBaseUdrTable( UdrStruct.FieldType.STRING);
					for (int i = 0; i < komentarze.length; i++){
						// A comment that cannot be added is printed and skipped. The other
						// comments on the line are still kept.
						try {
							komentarzeTab.addElement(komentarze[i]);
						} catch (UdrException e) {
							e.printStackTrace();
						}
					}
					itemUDR.addTableValue("GastroComments", komentarzeTab);
				}
			}
			
			
			return itemUDR;
		}

		/**
		 * Reads every description type, the coupons, the bills and the lines of one receipt into
		 * one structure. Any failure is rethrown as ESqlDbException. When releaseResource is true,
		 * the resource is released on both success and failure.
		 */
		static public UdrStruct getFrozenReceiptFromDatabase(ISqlDbResource resource, int idPosId, int fiscalPosId, boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {
			try {
				TBasicUdrStruct payInfo = new TBasicUdrStruct();
				Pos72ReceiptDescription receiptDescription = new Pos72ReceiptDescription();
				String description;
				
				receiptDescription.setReceiptId(new Integer(idPosId));
				receiptDescription.setPosId(new Integer(fiscalPosId));
				receiptDescription.setDescType(16);
				// The same description object is reused for every type. The type is changed before
				// each read, and each read replaces the previous description.
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				
				// Type 16 holds the airline ticket. Only decoded positions 0, 1, 2, 3 and 5 are
				// used. Position 3 must be integer text.
				if(description!=null&&description.trim().length()>0)
				{
					String[] biletLotniczy = TDbLibAirport.odkodujBiletLotniczy(description);
					
					payInfo.addStringValue("AirlineCode", biletLotniczy[0]);
					payInfo.addIntegerValue("AirlineCustomerStatus", Integer.parseInt(biletLotniczy[3]));				
					payInfo.addStringValue("FlightNumber", biletLotniczy[1]);
					payInfo.addStringValue("BoardingCardNumber", biletLotniczy[5]);
					payInfo.addStringValue("TargetAirport", biletLotniczy[2]);
				}
				
				receiptDescription.setDescType(7);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				// Unlike the kitchen order number below, these fields are added even when the text
				// is empty. Only a null description omits them.
				if (description != null){
					payInfo.addStringValue("CarType", description);
				}
				
				receiptDescription.setDescType(6);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("PetrolComment", description);
				}

				receiptDescription.setDescType(5);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("Mileage", description);
				}

				receiptDescription.setDescType(4);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("CarDriverName", description);
				}
				
				receiptDescription.setDescType(3);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("CarLicensePlate", description);
				}
				
				//GASTRO
				//NR zamowienia do kuchni
				receiptDescription.setDescType(11);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null && description.trim().length() > 0){
					payInfo.addStringValue("KitchenOrderNumber", description);
				}
				//numer stolika
				receiptDescription.setDescType(19);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				// The table number must be plain integer text. Anything else throws
				// NumberFormatException, which the catch below rethrows as ESqlDbException.
				if (description != null && description.length() > 0){
					payInfo.addIntegerValue("GastroTableNumber", new Integer(Integer.parseInt(description)));
				}
				
				receiptDescription.setDescType(10);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("Description", description);
				}
				
				receiptDescription.setDescType(18);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("KitchenComment", description);
				}
				
				receiptDescription.setDescType(17);
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				if (description != null){
					payInfo.addStringValue("AnswersOnFinish", description);
				}
				
				//ItemsGroup
				receiptDescription.setDescType(21);
				receiptDescription.read(resource, false);
				description = receiptDescription.getDescription();
				if (description != null && description.trim().length() > 0){
					// Format is "groups|map". Groups are separated by '+' and members of a group
					// by ','. For example, "1,2+3|..." gives two groups, [1,2] and [3].
					String [] grupyUslugIMapaGrupUslug = description.split("[|]");
					String grupyUslug = grupyUslugIMapaGrupUslug[0];
					String mapaGrupUslug = grupyUslugIMapaGrupUslug[1];
					
					if (grupyUslug != null && grupyUslug.trim().length() > 0){
						String [] grupy;
						grupy = grupyUslug.split("[+]");
						TBaseUdrTable grupyUslugTab = new  TBaseUdrTable( UdrStruct.FieldType.TABLE);
						for (int i = 0; i < grupy.length; i++){
							TBaseUdrTable grupaUslugi = new TBaseUdrTable (UdrStruct.FieldType.INTEGER);
							String [] grupaDescrypt = grupy[i].split("[,]");
							int [] grupaDes = new int[grupaDescrypt.length];
							// All members are parsed before any is added, so a non-numeric member
							// fails the whole receipt rather than leaving a partial group.
							for (int j = 0; j < grupaDes.length; j++){
								grupaDes[j] =  Integer.parseInt(grupaDescrypt[j]);
							}
							
							for (int j = 0; j < grupaDes.length; j++){
								grupaUslugi.addElement(new Integer(grupaDes[j]));
							}
							
							grupyUslugTab.addElement(grupaUslugi);
						}
						payInfo.addTableValue("ItemGroups",grupyUslugTab);
					}
					
					if (mapaGrupUslug != null && mapaGrupUslug.trim().length() > 0){
						String [] mapaGrup;
						mapaGrup = mapaGrupUslug.split("[+]");
						TBaseUdrTable mapaGrupUslugTab = new  TBaseUdrTable(UdrStruct.FieldType.STRUCT);
						for (int i = 0; i < mapaGrup.length; i++){
							String [] mapa = mapaGrup[i].split("[,]");
							// tablica nie jest wypelniana, Key i Value pozostaja puste
							Integer [] klucz_war = new  Integer[mapa.length];
							
							TBasicUdrStruct mapaItem = new TBasicUdrStruct(); 
							mapaItem.addIntegerValue("Key", klucz_war[0]);
							mapaItem.addIntegerValue("Value", klucz_war[1]);
							mapaGrupUslugTab.addElement(mapaItem);
						}
						payInfo.addTableValue("ItemGroupMap",mapaGrupUslugTab);
					}
				}
				
				//DocExtInfo - informacja o operatorze FV, data do kiedy jest ważna karta klienta oraz systemowy nr paragonu
				receiptDescription.setDescType(22);
				receiptDescription.read(resource, false);
				description = receiptDescription.getDescription();
				if (description != null){
					// Type 22 is five ';'-separated fields: operator id, card validity in epoch
					// milliseconds, system number, document number and date-time in epoch
					// milliseconds. The literal text "null" in the first three means the field is
					// absent and it is not added.
					String [] operatorINrSys = description.split("[;]");
					UdrIdentifier udrExtOperatorId = null;
					if (!operatorINrSys[0].equalsIgnoreCase("null"))
						udrExtOperatorId = locIdFactory.createFromInt(Integer.parseInt(operatorINrSys[0]));
					
					Date udrCustomerCardvValidDate = null;
					if (!operatorINrSys[1].equalsIgnoreCase("null"))
						udrCustomerCardvValidDate = new Date(Long.parseLong(operatorINrSys[1]));
					
					String udrSystemNumber = null;
					if (!operatorINrSys[2].equalsIgnoreCase("null"))
						udrSystemNumber = operatorINrSys[2];
					
					UdrIdentifier udrDocId = null;
					// Document number 0 gives a null identifier. Otherwise the id is the pair
					// (fiscalPosId, number), e.g. POS 4 and number 117 give {4,117}.
					if (Integer.parseInt(operatorINrSys[3]) == 0 )
						udrDocId = locIdFactory.createNullIdentifier();
					else{
						int [] docId = new int[2];
						docId[0] = fiscalPosId;
						docId[1] = Integer.parseInt(operatorINrSys[3]);
						udrDocId = locIdFactory.createFromIntTab(docId);
						
						
					}
					
					// The date-time field has no "null" handling and must always be a number.
					// DocId and DateTime are always added when type 22 exists.
					Date udrDateTime = new Date(Long.parseLong(operatorINrSys[4]));
					if (udrExtOperatorId != null)
						payInfo.addIdentifierValue("ExtOperatorId" , udrExtOperatorId);
					if (udrCustomerCardvValidDate != null)
						payInfo.addDateValue("CustomerCardValidDate",  udrCustomerCardvValidDate);
					if (udrSystemNumber != null)
						payInfo.addStringValue("SystemNumber", udrSystemNumber);
					
					payInfo.addIdentifierValue("DocId", udrDocId);
					payInfo.addDateValue("DateTime", udrDateTime);
				}
				
				
				//AdditionalLoyaltyCoupon
				Pos72ReceiptCoupon receiptCoupon = new Pos72ReceiptCoupon();
				receiptCoupon.setReceiptId(new Integer(idPosId));
				receiptCoupon.setPosId(new Integer(fiscalPosId));
				receiptCoupon.read(resource, false);
				TBaseUdrTable couponTab = new TBaseUdrTable( UdrStruct.FieldType.STRING);
				// The coupon table is added only if at least one coupon was read. BillInfo below
				// is always added, even when empty.
				boolean flaga = false;
				while (receiptCoupon.next()){
					couponTab.addElement(receiptCoupon.getCouponNumber());
					flaga = true;
				}
				if (flaga){
					payInfo.addTableValue("AdditionalLoyaltyCoupon", couponTab);
				}
				
				//BilletInfo
				Pos72ReceiptBill receiptBill = new Pos72ReceiptBill();
				receiptBill.setReceiptId(new Integer(idPosId));
				receiptBill.setPosId(new Integer(fiscalPosId));
				receiptBill.read(resource, false);
				TBaseUdrTable billTab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT);
				while (receiptBill.next()){
					TBasicUdrStruct billStruct = new TBasicUdrStruct();
					billStruct.addBigDecimalValue("Value",receiptBill.getValue().asBigDecimal());
					billStruct.addBigDecimalValue("Interest", receiptBill.getInterest().asBigDecimal());
					billStruct.addBigDecimalValue("Fee", receiptBill.getFee().asBigDecimal());
					// Each bill text field is copied into a new String before being stored.
					billStruct.addStringValue("Reason",  new String(receiptBill.getReason()));
					billStruct.addStringValue("Issuer",  new String(receiptBill.getIssuer()));
					billStruct.addStringValue("Barcode",  new String(receiptBill.getBarcode()));
					
					billTab.addElement(billStruct);
				}
				payInfo.addTableValue("BillInfo", billTab);
				
				Pos72ReceiptItem receiptItem = new  Pos72ReceiptItem ();
				
				receiptItem.setReceiptId(new Integer( (int) idPosId ));
				receiptItem.setPosId(new Integer( (int) fiscalPosId));
				
				
				receiptItem.read(resource, false);
				TBaseUdrTable docItemsTab = new  TBaseUdrTable( UdrStruct.FieldType.STRUCT);
				TBaseUdrTable docDeletedItemsTab = new  TBaseUdrTable( UdrStruct.FieldType.STRUCT);
				
				// dodatkowe dane pozycji: "id;reszta" oddzielone znakiem '|'
				receiptDescription.setDescType(new Integer(23));
				receiptDescription.read(resource,false);
				description = receiptDescription.getDescription();
				Map<Integer, String> mapaItemInfo = new HashMap<Integer, String>();
				String[] mapaItem = description.split("[|]");
				
				// Each '|' entry must contain a ';'. The text before the first ';' is the receipt
				// item id and the rest is stored under that id. For example, "12;1;3;2.50" maps 12
				// to "1;3;2.50". A repeated id keeps the last entry.
				for (int i = 0 ; i < mapaItem.length; i++){
					String receiptItemID_S = mapaItem[i].substring(0,mapaItem[i].indexOf(";"));
					Integer receiptItemID_I = new Integer(Integer.parseInt(receiptItemID_S));
					mapaItemInfo.put(receiptItemID_I,mapaItem[i].substring(mapaItem[i].indexOf(";")+1));
				}
				
				
				//komentarze do pozycji gastro o typie 26
				receiptDescription.setDescType(new Integer(26));
				receiptDescription.read(resource, false);
				description = receiptDescription.getDescription();
				// Comments are matched to lines by position, not by id. The n-th '|' entry belongs
				// to the n-th line returned by receiptItem.next().
				String [] komentarzeNapozycja_arr = description.split("[|]");
				int iterator = 0;
				while (receiptItem.next()){
					String komentarzeDoPozycji = null;
					
					// Lines past the end of the comment list get no GastroComments field.
					if (iterator > komentarzeNapozycja_arr.length-1){
						komentarzeDoPozycji = null;
					}
					else
						komentarzeDoPozycji = komentarzeNapozycja_arr[iterator];
					
					// A storno flag of 0 puts the line in DocItems. Any other value puts it in
					// DeletedDocItems. Both use the same conversion and both advance the comment
					// position.
					if(receiptItem.getIsStorno().intValue()==0)
						docItemsTab.addElement(getFrozenReceiptItems(receiptItem, resource, idPosId, fiscalPosId, mapaItemInfo, komentarzeDoPozycji));
					else
						docDeletedItemsTab.addElement(getFrozenReceiptItems(receiptItem, resource, idPosId, fiscalPosId, mapaItemInfo, komentarzeDoPozycji));
					iterator++;
				}
				
				payInfo.addTableValue("DocItems", docItemsTab);
				payInfo.addTableValue("DeletedDocItems", docDeletedItemsTab);
				return payInfo;
			} catch(UdrException e){
				throw new ESqlDbException(e.getMessage(), e);
			} catch(ESqlDbException e){
				throw new ESqlDbException(e.getMessage(), e);
			}catch(Exception e){
				throw new ESqlDbException(e.getMessage(), e);
			}finally{
				if(releaseResource){
					resource.release();
				}
			}
		}
	}
