package pl.com.galnolix.pos72db;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Moduł bazy danych dotyczący obsługi paragonów.
 *
 */
public class TDbLibReceipt {


    /* STRUKTURY DANYCH UWZGLĘDNIANE W MODULE */
    
    /** 
     * Implementuje UdrRowConverter - konwersja rekordów paragonów
     * na wyjściowy rekord UDR
     * 
     *
     */
    static private class TReceiptDocUdrRowConverter implements UdrRowConverter{

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            // The output positions 0 to 6 here must match the indexes that convertRow fills in
            // handledRow. Renaming a key or changing its position here without changing convertRow
            // shifts every later column.
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();          // resultColumnMap- to co bedzie na wyjsciu
            resultColumnMap.put("DocTime", TSqlDbFactory.createColumnMapItem(0, FieldType.DATE));
            resultColumnMap.put("SysNumber", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            resultColumnMap.put("TotalValue", TSqlDbFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
            resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));
            resultColumnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            resultColumnMap.put("OperatorName", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            resultColumnMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(6, FieldType.IDENTIFIER));
            return resultColumnMap;
        }
 

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)  
                throws UdrException {
            
     // Pobranie informacji o polach z pojedynczego obiektu z listy pobranych rekordów.

            Object[] handledRow=new Object[7];
            // The source keys used below differ from the output keys, so convertRow reads by
            // source name and the two maps are not interchangeable.
            handledRow[0]=row[columnMap.get("Doctime").getColumnNumber()];
            // SysNumber is read through toString and parsed again, so it works whatever numeric
            // class the driver returns. A null value throws instead of producing an empty
            // identifier.
            handledRow[1]=getIdFactory().createFromInt(
                        TNumbersFactory.createNumber(
                                     row[columnMap.get("SysNumber").getColumnNumber()].toString()
                                     ).asInteger());
            handledRow[2]=row[columnMap.get("TotalValue").getColumnNumber()];
            handledRow[3]=row[columnMap.get("Type").getColumnNumber()];
            handledRow[4]=row[columnMap.get("DocNumber").getColumnNumber()];
            // OperatorName is "FamilyName FirstName" with each part trimmed, so "ab  " and " cd"
            // give "ab cd". Both columns must be non-null Strings, or the row fails with an
            // exception.
            handledRow[5]=((String)row[columnMap.get("FamilyName").getColumnNumber()]).trim() + " " +
                          ((String)row[columnMap.get("FirstName").getColumnNumber()]).trim();
            // ReceiptId is built from the pair (Posid, SysNumber). SysNumber alone, in position 1,
            // can repeat across different POS units.
            handledRow[6]=getIdFactory().createFromTwoInt
                        ( TNumbersFactory.createNumber(
                                    row[columnMap.get("Posid").getColumnNumber()].toString()
                                    ).asInteger(),
                          TNumbersFactory.createNumber(
                                    row[columnMap.get("SysNumber").getColumnNumber()].toString()
                                    ).asInteger()
                        );
            return handledRow; 
        }
    }


    /** 
     * Implementuje UdrRowConverter - konwersja rekordów paragonów
     * na wyjściowy rekord UDR (z nazwą operatora)
     * 
     *
     */
    static private class TReceiptDocByOperatorUdrRowConverter implements UdrRowConverter{

        /**
         * This map is identical to the one in TReceiptDocUdrRowConverter, so consumers can read
         * output from either converter the same way.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();          // resultColumnMap- to co bedzie na wyjsciu
            resultColumnMap.put("DocTime", TSqlDbFactory.createColumnMapItem(0, FieldType.DATE));
            resultColumnMap.put("SysNumber", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            resultColumnMap.put("TotalValue", TSqlDbFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
            resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));
            resultColumnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            resultColumnMap.put("OperatorName", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            resultColumnMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(6, FieldType.IDENTIFIER));
            return resultColumnMap;
        }
 

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)  
                throws UdrException {
            
     // Pobranie informacji o polach z pojedynczego obiektu z listy pobranych rekordów.

            Object[] handledRow=new Object[7];
            handledRow[0]=row[columnMap.get("Doctime").getColumnNumber()];
            handledRow[1]=getIdFactory().createFromInt(
                        TNumbersFactory.createNumber(
                                     row[columnMap.get("SysNumber").getColumnNumber()].toString()
                                     ).asInteger());
            handledRow[2]=row[columnMap.get("TotalValue").getColumnNumber()];
            handledRow[3]=row[columnMap.get("Type").getColumnNumber()];
            handledRow[4]=row[columnMap.get("DocNumber").getColumnNumber()];
            handledRow[5]=((String)row[columnMap.get("FamilyName").getColumnNumber()]).trim() + " " +
                          ((String)row[columnMap.get("FirstName").getColumnNumber()]).trim();
            handledRow[6]=getIdFactory().createFromTwoInt
                        ( TNumbersFactory.createNumber(
                                    row[columnMap.get("Posid").getColumnNumber()].toString()
                                    ).asInteger(),
                          TNumbersFactory.createNumber(
                                    row[columnMap.get("SysNumber").getColumnNumber()].toString()
                                    ).asInteger()
                        );
            return handledRow; 
        }
    }


    /** Implementuje UdrRowConverter - konwersja pozycji płatności.
     * 
     *
     */
    static private class TReceiptPaymentConverter implements UdrRowConverter {

        /**
         * Zmapowanie kolumn z tabeli.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
            // Output names differ from the source names read in convertRow. For example, source
            // "Name" becomes "PaymentFormName" and source "Type" becomes "PaymentFormType".
            resultColumnMap.put("PaymentFormName", TSqlDbFactory.createColumnMapItem(0, FieldType.STRING));
            resultColumnMap.put("Value", TSqlDbFactory.createColumnMapItem(1, FieldType.BIGDECIMAL));
            resultColumnMap.put("CurrencyName", TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
            resultColumnMap.put("PaymentFormType", TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));
            return resultColumnMap;
        }
      

        /**
         * Wypełnienie rekordu konkretnymi informacjami o płatnościach.
         */
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) 
                    throws UdrException {

            Object[] handledRow=new Object[4];
            handledRow[0]=row[columnMap.get("Name").getColumnNumber()];
            // Value and Type are parsed again from their string form, so the output is always a
            // BigDecimal and an int, whatever the source column type.
            handledRow[1]=TNumbersFactory.createNumber(
                    row[columnMap.get("Value").getColumnNumber()].toString()
                    ).asBigDecimal();
            handledRow[2]=row[columnMap.get("CurrencyName").getColumnNumber()];
            handledRow[3]=TNumbersFactory.createNumber(row[columnMap.get("Type").getColumnNumber()].toString()).asInt();
            return handledRow;
        }
    }   


    
    /** Implementuje UdrRowConverter - konwersja rekordów paragonów na listę dokumentów
     * 
     *
     */
    static private class TReceiptListVerticalConverter implements UdrRowConverter{

    	/**
    	 * dbRes is used for extra reads on every row. documentType decides which optional columns
    	 * (payments, order type, NIP) are actually filled.
    	 */
    	ISqlDbResource dbRes = null;
    	int documentType = -1;

    	TReceiptListVerticalConverter(ISqlDbResource dbRes, int documentType){
    		this.dbRes = dbRes;
    		this.documentType = documentType;
    	}


		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			// There are fourteen output columns, and each index must stay aligned with handledRow
			// in convertRow.
			UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
			resultColumnMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			resultColumnMap.put("ReceiptDate", TSqlDbFactory.createColumnMapItem(1, FieldType.DATE));
			resultColumnMap.put("SystemNumber", TSqlDbFactory.createColumnMapItem(2, FieldType.INTEGER));
			resultColumnMap.put("ReceiptTotal", TSqlDbFactory.createColumnMapItem(3, FieldType.BIGDECIMAL));
			resultColumnMap.put("PosNumber", TSqlDbFactory.createColumnMapItem(4, FieldType.INTEGER));
			resultColumnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
			resultColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, FieldType.DATE));
			resultColumnMap.put("OperatorName", TSqlDbFactory.createColumnMapItem(7, FieldType.STRING));
			resultColumnMap.put("Comment", TSqlDbFactory.createColumnMapItem(8, FieldType.STRING));
			resultColumnMap.put("ReceiptNetto", TSqlDbFactory.createColumnMapItem(9, FieldType.BIGDECIMAL));
			resultColumnMap.put("SystemNumberConnected", TSqlDbFactory.createColumnMapItem(10, FieldType.INTEGER));
			resultColumnMap.put("PaymentForm", TSqlDbFactory.createColumnMapItem(11, FieldType.TABLE));
			resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(12, FieldType.INTEGER));
			resultColumnMap.put("CustomerNip", TSqlDbFactory.createColumnMapItem(13, FieldType.STRING));
			return resultColumnMap;
		}


		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row)  
				throws UdrException {

			Object[] handledRow = new Object[14];
			Integer receiptId = TNumbersFactory.createNumber(
					row[columnMap.get("ReceiptId").getColumnNumber()].toString()
					).asInteger();
			Integer posId = TNumbersFactory.createNumber(
					row[columnMap.get("PosId").getColumnNumber()].toString()
					).asInteger();
			
			// The same (posId, receiptId) pair is reused below for the description and payment
			// reads, so every extra value refers to this row's receipt.
			handledRow[0]= getIdFactory().createFromTwoInt(posId, receiptId);
			handledRow[1]=row[columnMap.get("Creation").getColumnNumber()];
			// SystemNumber carries the same ReceiptId value as a plain Integer rather than an
			// identifier.
			handledRow[2] = row[columnMap.get("ReceiptId").getColumnNumber()] != null ?
					TNumbersFactory.createNumber(
							row[columnMap.get("ReceiptId").getColumnNumber()].toString()
							).asInteger() : new Integer(0);
			handledRow[3]=row[columnMap.get("TotalToPay").getColumnNumber()];
			handledRow[4]=row[columnMap.get("Number").getColumnNumber()];

			// DocNumber and OperatorName default to an empty string, so these output columns are
			// never null. OperatorName here holds the family name only.
			handledRow[5]="";
			if(row[columnMap.get("DocNr").getColumnNumber()] != null){
				handledRow[5]=row[columnMap.get("DocNr").getColumnNumber()];
			}

			handledRow[6]=row[columnMap.get("LastUpdate").getColumnNumber()];

			handledRow[7]="";
			if(row[columnMap.get("FamilyName").getColumnNumber()] != null){
				handledRow[7]=
						row[columnMap.get("FamilyName").getColumnNumber()];
			}
			
			/** OBTAIN THE COMMENT */
			String comment = "";
			// A failed description read leaves the comment empty instead of dropping the whole
			// row, so one bad receipt does not stop the list.
			try {
				comment = TDbLibDocument.receiptDescriptionRead(dbRes, getIdFactory().createFromTwoInt(posId.intValue(), receiptId.intValue()), 0, getIdFactory(), false);
			} catch (ESqlDbException e) {
				comment = "";
			}
			
			handledRow[8]=comment;
			handledRow[9]=row[columnMap.get("TotalNetto").getColumnNumber()];
			
			// ReceiptIdConnected may be missing from the source map or may be null. Either case
			// yields 0.
			Integer receiptIdConnected = 0;
			if(columnMap.containsKey("ReceiptIdConnected")){
				if(row[columnMap.get("ReceiptIdConnected").getColumnNumber()] != null){
					receiptIdConnected = TNumbersFactory.createNumber(
										row[columnMap.get("ReceiptIdConnected").getColumnNumber()].toString()
										).asInteger();
				}		
			}
			
			handledRow[10]= receiptIdConnected;
			
			// Payments are read only for this set of document types. Every other type gets an
			// empty STRUCT table, so position 11 always holds a table.
			if(documentType == 1 || 
					documentType == 13 || 
					documentType == 14 ||
					documentType == 8){
				/** UZUPELNIENIE TABELI PLATNOSCI */
				try {
					handledRow[11] = readReceiptPayment(getIdFactory().createFromTwoInt(posId, receiptId), dbRes, getIdFactory(), false);
				} catch (ESqlDbException e) {
					// If the payment read fails, the trace is printed and the row still gets an
					// empty table instead of propagating the error.
					e.printStackTrace();
					handledRow[11] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
			}
			else{
				handledRow[11] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			
			// Type defaults to 0. It is overwritten only for document types 3 and 4, and only when
			// the source column exists and is not null.
			handledRow[12]=0;
			/** UZUPELNIENIE TYPEM ZAMOWIENIA */
			if((documentType == 3) || (documentType == 4)){
				if(columnMap.containsKey("Type")){
					if(row[columnMap.get("Type").getColumnNumber()] != null){
						handledRow[12] = TNumbersFactory.createNumber(
								row[columnMap.get("Type").getColumnNumber()].toString()
								).asInteger();
					}		
				}
			}
			
			/** UZUPELNIENIE POLA CustomerNip */
			String comment2 = "";
			// CustomerNip is read with description index 34, but only for the same document types
			// that load payments. All other types, and failed reads, leave an empty string.
			if(documentType == 1 || 
					documentType == 13 || 
					documentType == 14 ||
					documentType == 8){
				try {
					comment2 = TDbLibDocument.receiptDescriptionRead(dbRes, getIdFactory().createFromTwoInt(posId.intValue(), receiptId.intValue()), 34, getIdFactory(), false);
				} catch (ESqlDbException e) {
					comment2 = "";
				}
			}
			
			handledRow[13]=comment2;
			
			return handledRow; 
			
		}
	}
    
    
    /** Implementuje UdrRowConverter - konwersja rekordów paragonów na listę dokumentów
     * z identyfikatorem utworzonym przez podaną fabrykę
     * 
     *
     */
    static private class TReceiptListWithCard implements UdrRowConverter{

        private IUdrIdFactory udrIdFactory;
        
        /**
         * Identifiers in this converter come from the factory passed in here, not from
         * getIdFactory().
         */
        TReceiptListWithCard(IUdrIdFactory udrIdFactory){
            this.udrIdFactory = udrIdFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();          // resultColumnMap- to co bedzie na wyjsciu
            resultColumnMap.put("DocId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            resultColumnMap.put("Date", TSqlDbFactory.createColumnMapItem(1, FieldType.DATE));
            resultColumnMap.put("Description", TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
            resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
            resultColumnMap.put("SenderName", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            resultColumnMap.put("Number", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            return resultColumnMap;
        }


        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)  
                throws UdrException {
            
            Object[] handledRow=new Object[6];
            Integer receiptId = TNumbersFactory.createNumber(
                    row[columnMap.get("ReceiptId").getColumnNumber()].toString()
                    ).asInteger();
            Integer posId = TNumbersFactory.createNumber(
                    row[columnMap.get("PosId").getColumnNumber()].toString()
                    ).asInteger();
            
            // DocId is built from the (PosId, ReceiptId) pair, in the same order the other
            // converters use.
            handledRow[0]=udrIdFactory.createFromTwoInt(posId, receiptId);
            handledRow[1]=row[columnMap.get("Creation").getColumnNumber()];  
            
            // Description, Type, SenderName and Number are all filled from DocNr. Each one becomes
            // an empty string when DocNr is null.
            handledRow[2]="";
            if(row[columnMap.get("DocNr").getColumnNumber()] != null){ 
                handledRow[2]=row[columnMap.get("DocNr").getColumnNumber()];    
            }
            handledRow[3]="";
            if(row[columnMap.get("DocNr").getColumnNumber()] != null){ 
                handledRow[3]=row[columnMap.get("DocNr").getColumnNumber()];    
            }
            handledRow[4]="";
            if(row[columnMap.get("DocNr").getColumnNumber()] != null){ 
                handledRow[4]=row[columnMap.get("DocNr").getColumnNumber()];    
            }

            handledRow[5]="";
            if(row[columnMap.get("DocNr").getColumnNumber()] != null){ 
                handledRow[5]=row[columnMap.get("DocNr").getColumnNumber()];    
            }
           
            return handledRow;
        }
    }
}
