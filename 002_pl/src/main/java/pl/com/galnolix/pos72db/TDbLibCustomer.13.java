package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCustomer 
{
	/**
	 * Id factory shared at class level. It is separate from the instance field of the same name in
	 * the converter.
	 */
	private static IUdrIdFactory locIdFactory = null;

	/**
	 * Vertical converter that turns the rows of a customer query into one array
	 * of customer values, including cards, accounts, descriptions and country data.
	 */
	private static class TCustomerVerticalConverter implements UdrVerticalConverter{
		/**
		 * Flags that select which optional parts convertRowList builds. Each one defaults to
		 * false.
		 */
		private IUdrIdFactory locIdFactory = null;
		private boolean withCardsDiscoundAndTime = false;
		private boolean locAddCustomerAccount = false;
		private ISqlDbResource dbRes = null;
		private boolean readInfoAboutTaxPayer = false;
		private boolean readConsent = false;
        private boolean isForDataExchange = false;
		

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap udrColumnMap, ArrayList<Object[]> odbcTableRows)
				throws UdrException {
			
			// The array has 58 slots, and each index is a fixed position the consumer reads by
			// number. Some slots (for example 42, 45 to 49) are only defaulted here and may be
			// overwritten further down, so any slot set twice keeps its last value.
			Object[] presentationTableRow = new Object[58];
			
			// All customer-level fields are read from the first row only. The list must hold at
			// least one row, and every row belongs to the same CustomerId.
			presentationTableRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt((odbcTableRows.get(0)[udrColumnMap.get("CustomerId").getColumnNumber()])));
			INumber locNum = TNumbersFactory.ZERO;
			
			Boolean isDeleted = false; 
			// IsActive is unboxed without a null check. Any value other than 1 marks the customer
			// as deleted in slot 1, while slot 33 keeps the raw value.
			if (((Integer) odbcTableRows.get(0)[udrColumnMap.get("IsActive").getColumnNumber()]) != 1) {
				isDeleted = new Boolean(true);
			}
				
			presentationTableRow[1] = isDeleted;
			String name = "";
			presentationTableRow[2] = odbcTableRows.get(0)[udrColumnMap.get("Name").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Name").getColumnNumber()].toString(): "";
			String town = "";
			
			presentationTableRow[3] = odbcTableRows.get(0)[udrColumnMap.get("Town").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Town").getColumnNumber()].toString(): "";
			
			String postalCode = "";
			presentationTableRow[4] = odbcTableRows.get(0)[udrColumnMap.get("PostalCode").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("PostalCode").getColumnNumber()].toString(): "";
			
			String street = "";
			presentationTableRow[5] = odbcTableRows.get(0)[udrColumnMap.get("Street").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Street").getColumnNumber()].toString(): "";
			
			String house = "";
			presentationTableRow[6] = odbcTableRows.get(0)[udrColumnMap.get("House").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("House").getColumnNumber()].toString(): "";
			
			String bankName = "";
			presentationTableRow[7] = odbcTableRows.get(0)[udrColumnMap.get("BankName").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("BankName").getColumnNumber()].toString(): "";
			
			String bankAccount = "";
			presentationTableRow[8] = odbcTableRows.get(0)[udrColumnMap.get("BankAccount").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("BankAccount").getColumnNumber()].toString(): "";
			
			String nip = "";
			presentationTableRow[9] = odbcTableRows.get(0)[udrColumnMap.get("Nip").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Nip").getColumnNumber()].toString(): "";
			
			String phone = "";
			presentationTableRow[10] = odbcTableRows.get(0)[udrColumnMap.get("Phone").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Phone").getColumnNumber()].toString(): "";
			
			String email = "";
			presentationTableRow[11] = odbcTableRows.get(0)[udrColumnMap.get("Email").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Email").getColumnNumber()].toString(): "";
			
			// Slot 12 defaults to an empty card table, so callers get a table even when cards are
			// not requested.
			presentationTableRow[12] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			//wypelnienie UdrTableRow karta klienta jesli zostanie wymagane
			presentationTableRow[13] = (Date) odbcTableRows.get(0)[udrColumnMap.get("Creation").getColumnNumber()];
			presentationTableRow[14] = (Date) odbcTableRows.get(0)[udrColumnMap.get("LastUpdate").getColumnNumber()];
			presentationTableRow[15] = (Integer) odbcTableRows.get(0)[udrColumnMap.get("LevelNumber").getColumnNumber()];

			// Cards are built only when withCardsDiscoundAndTime is set. Every joined row with a
			// non-null CustomerCardId adds one card, so a card repeated across joined account rows
			// is added once per row.
			if (withCardsDiscoundAndTime){
				TBaseUdrTable udrTableCards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				for (int i=0; i<odbcTableRows.size(); i++){
				
					TBasicUdrStruct presentationTableRowCard = new TBasicUdrStruct(); 
					if(odbcTableRows.get(i)[udrColumnMap.get("CustomerCardId").getColumnNumber()] != null){
						presentationTableRowCard.addIdentifierValue("CustomerCardId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt((odbcTableRows.get(i)[udrColumnMap.get("CustomerCardId").getColumnNumber()]))));
						// A null CardIsActive is treated as deleted. Otherwise the card is deleted
						// only when the value parses to 0.
						if (odbcTableRows.get(i)[udrColumnMap.get("CardIsActive").getColumnNumber()] != null){
							presentationTableRowCard.addBooleanValue("IsDeleted",(TNumbersFactory.createNumber(odbcTableRows.get(i)[udrColumnMap.get("CardIsActive").getColumnNumber()].toString()).asInt() == 0)?new Boolean(true):new Boolean(false));
						}
						else{
							presentationTableRowCard.addBooleanValue("IsDeleted",true);
						}
						presentationTableRowCard.addIdentifierValue("CustomerId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt((odbcTableRows.get(i)[udrColumnMap.get("CustomerId").getColumnNumber()]))));
						presentationTableRowCard.addStringValue("CardCode", odbcTableRows.get(i)[udrColumnMap.get("CardCode").getColumnNumber()]!= null? odbcTableRows.get(i)[udrColumnMap.get("CardCode").getColumnNumber()].toString(): "");
						// When ValidFrom or ValidUntil is null, the date becomes null in account
						// mode and the current time otherwise. ValidUntil is stored under the key
						// "Date".
						if(odbcTableRows.get(i)[udrColumnMap.get("ValidFrom").getColumnNumber()] != null)
							presentationTableRowCard.addDateValue("ValidFrom",(Date) odbcTableRows.get(i)[udrColumnMap.get("ValidFrom").getColumnNumber()]);
						else if (locAddCustomerAccount)
							presentationTableRowCard.addDateValue("ValidFrom",null);
						else
							presentationTableRowCard.addDateValue("ValidFrom",new Date());
						if(odbcTableRows.get(i)[udrColumnMap.get("ValidUntil").getColumnNumber()] != null)
							presentationTableRowCard.addDateValue("Date",(Date) odbcTableRows.get(i)[udrColumnMap.get("ValidUntil").getColumnNumber()]);
						else if (locAddCustomerAccount)
							presentationTableRowCard.addDateValue("Date",null);
						else
							presentationTableRowCard.addDateValue("Date",new Date());
						Boolean isSuspended = false;
						// IsSuspended is cast and unboxed without a null check, so the column must
						// be non-null for every row that has a card.
						if (((Integer) odbcTableRows.get(i)[udrColumnMap.get("IsSuspended").getColumnNumber()]) == 1) {
							isSuspended = new Boolean(true);
						}		
						presentationTableRowCard.addBooleanValue("Lock",isSuspended);
						
						presentationTableRowCard.addIntegerValue("CardType", odbcTableRows.get(i)[udrColumnMap.get("CardType").getColumnNumber()]!=null? (Integer) odbcTableRows.get(i)[udrColumnMap.get("CardType").getColumnNumber()]: 0);
				    	
						// The optional card columns are added only when the query selected them.
						// Checking containsKey first avoids a null column map entry.
						if (udrColumnMap.containsKey("CustomerCardExternalId")){
				    		String locTmpStr = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("CustomerCardExternalId").getColumnNumber()] != null){
								locTmpStr = odbcTableRows.get(i)[udrColumnMap.get("CustomerCardExternalId").getColumnNumber()].toString();
				    		}
				    		presentationTableRowCard.addStringValue("CardExternalId",locTmpStr );
				    	}
						
						if (udrColumnMap.containsKey("CustomerCardAccountId")){
							if(odbcTableRows.get(i)[udrColumnMap.get("CustomerCardAccountId").getColumnNumber()] != null){
								Integer locTmpInt = UdrFactory.getKeyIdAsInt(odbcTableRows.get(i)[udrColumnMap.get("CustomerCardAccountId").getColumnNumber()]);
					    		presentationTableRowCard.addIdentifierValue("AccountId", locIdFactory.createFromInt(locTmpInt));
							}
				    	}
						
						if (udrColumnMap.containsKey("AccountType")){
							if(odbcTableRows.get(i)[udrColumnMap.get("AccountType").getColumnNumber()] != null){					
								presentationTableRowCard.addIntegerValue("AccountType", (Integer)odbcTableRows.get(i)[udrColumnMap.get("AccountType").getColumnNumber()]);
							}
				    	}
						
						if (udrColumnMap.containsKey("Owner")){
				    		String locTmpStr = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("Owner").getColumnNumber()] != null){
				    			locTmpStr = odbcTableRows.get(i)[udrColumnMap.get("Owner").getColumnNumber()].toString();
				    		}
				    		presentationTableRowCard.addStringValue("Owner",locTmpStr);
				    	}
						if (udrColumnMap.containsKey("Desc1")){
				    		String locTmpStr = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("Desc1").getColumnNumber()] != null){
				    			locTmpStr =odbcTableRows.get(i)[udrColumnMap.get("Desc1").getColumnNumber()].toString();
				    		}
				    		presentationTableRowCard.addStringValue("Desc1",locTmpStr);
				    	}
						if (udrColumnMap.containsKey("Desc2")){
				    		String locTmpStr = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("Desc2").getColumnNumber()] != null){
				    			locTmpStr =odbcTableRows.get(i)[udrColumnMap.get("Desc2").getColumnNumber()].toString();
				    		}
				    		presentationTableRowCard.addStringValue("Desc2",locTmpStr);
				    	}
						if (udrColumnMap.containsKey("Invalidated")){
				    		Date locDate = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("invalidated").getColumnNumber()] != null){
				    			locDate =(Date) odbcTableRows.get(i)[udrColumnMap.get("invalidated").getColumnNumber()];
				    		}
				    		presentationTableRowCard.addDateValue("invalidated",locDate);
				    	}

						udrTableCards.addElement(presentationTableRowCard);
					}
				}
				// Slots 13 to 15 were already set before the card block. They are reassigned here
				// with the same values from the first row.
				presentationTableRow[12] = udrTableCards;
				presentationTableRow[13] = (Date) odbcTableRows.get(0)[udrColumnMap.get("Creation").getColumnNumber()];
				presentationTableRow[14] = (Date) odbcTableRows.get(0)[udrColumnMap.get("LastUpdate").getColumnNumber()];
				presentationTableRow[15] = (Integer) odbcTableRows.get(0)[udrColumnMap.get("LevelNumber").getColumnNumber()];
			}
			
			presentationTableRow[32] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// Accounts are collected only when locAddCustomerAccount is set. The query joins one
			// row per card and account, so the same AccountId can repeat. The map keeps the first
			// row per id, and the table is filled from the map values, so account order follows
			// HashMap iteration order, not row order.
			if (locAddCustomerAccount ){
				TBaseUdrTable udrTableAccounts = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				HashMap locAccountIds = new HashMap<Integer,TBasicUdrStruct>();
				for (int i=0; i<odbcTableRows.size(); i++){				
					TBasicUdrStruct udrTableRowACcount = new TBasicUdrStruct(); 
					if(odbcTableRows.get(i)[udrColumnMap.get("AccountId").getColumnNumber()] != null){
						Integer locAccoundId = null;
			    		if (odbcTableRows.get(i)[udrColumnMap.get("AccountId").getColumnNumber()] != null){
							locAccoundId = UdrFactory.getKeyIdAsInt(odbcTableRows.get(i)[udrColumnMap.get("AccountId").getColumnNumber()]);
			    		}			    		
			    		if (locAccoundId !=null ){
			    			if (!locAccountIds.containsKey(locAccoundId)){
								udrTableRowACcount.addIdentifierValue("AccountId",locIdFactory.createFromInt(locAccoundId));
								udrTableRowACcount.addIntegerValue("AccountType",(Integer)odbcTableRows.get(i)[udrColumnMap.get("AccountType").getColumnNumber()]);
								udrTableRowACcount.addIntegerValue("AccountIsActive",(Integer)odbcTableRows.get(i)[udrColumnMap.get("AccountIsActive").getColumnNumber()]);
								// AccountInitialBalance, AccountBalance and AccountName are read
								// with toString() and no null check. For any account row kept
								// here, these columns must be non-null.
								udrTableRowACcount.addBigDecimalValue("AccountInitialBalance",TNumbersFactory.createNumber(odbcTableRows.get(i)[udrColumnMap.get("AccountInitialBalance").getColumnNumber()].toString()).asBigDecimal());
								udrTableRowACcount.addBigDecimalValue("AccountBalance",TNumbersFactory.createNumber(odbcTableRows.get(i)[udrColumnMap.get("AccountBalance").getColumnNumber()].toString()).asBigDecimal());
								udrTableRowACcount.addDateValue("AccountLastUpdate",(Date)odbcTableRows.get(i)[udrColumnMap.get("AccountLastUpdate").getColumnNumber()]);
								udrTableRowACcount.addDateValue("AccountLastUpdateBalance",(Date)odbcTableRows.get(i)[udrColumnMap.get("AccountLastUpdateBalance").getColumnNumber()]);
								udrTableRowACcount.addStringValue("AccountName",odbcTableRows.get(i)[udrColumnMap.get("AccountName").getColumnNumber()].toString());
								String locExtId = null;
								if (odbcTableRows.get(i)[udrColumnMap.get("AccountExternalId").getColumnNumber()] != null){
									locExtId = odbcTableRows.get(i)[udrColumnMap.get("AccountExternalId").getColumnNumber()].toString();									
								}
								udrTableRowACcount.addStringValue("AccountExternalId",locExtId);
								
								locAccountIds.put(locAccoundId, udrTableRowACcount);
			    			}
			    		}
					}
				}
				for (UdrStruct udrTableRowACcount1:(Collection<UdrStruct>)locAccountIds.values()){
					udrTableAccounts.addElement(udrTableRowACcount1);
				}
				presentationTableRow[32] = udrTableAccounts;
			}
			// LoyaltyPoints goes through its string form into BigDecimal and stays null when
			// absent. DiscountRate defaults to zero when null.
			if(odbcTableRows.get(0)[udrColumnMap.get("LoyaltyPoints").getColumnNumber()] != null)
				presentationTableRow[16] = TNumbersFactory.createNumber(odbcTableRows.get(0)[udrColumnMap.get("LoyaltyPoints").getColumnNumber()].toString()).asBigDecimal();
			else
				presentationTableRow[16] = null;
			
			presentationTableRow[17] = (BigDecimal) odbcTableRows.get(0)[udrColumnMap.get("DiscountRate").getColumnNumber()];
			if(presentationTableRow[17] == null)
				presentationTableRow[17] = new BigDecimal(0);
			
			// IsRetailCustomer defaults to 1, so a missing column or null value counts as retail.
			// The other role flags below default to 0 (false).
			int intIsRetailCustomer = 1;
			if(udrColumnMap.get("IsRetailCustomer") != null && odbcTableRows.get(0)[udrColumnMap.get("IsRetailCustomer").getColumnNumber()] != null)								
				intIsRetailCustomer = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsRetailCustomer").getColumnNumber()];

			Boolean isRetailCustomer = false;
			if (intIsRetailCustomer == 1 ) {
				isRetailCustomer = new Boolean(true);
			}	
			
			presentationTableRow[18] = isRetailCustomer;
			
			int intIsCustomer =0;
			if (udrColumnMap.get("IsCustomer") != null && odbcTableRows.get(0)[udrColumnMap.get("IsCustomer").getColumnNumber()] != null)
				intIsCustomer = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsCustomer").getColumnNumber()];
			
			Boolean isCustomer = false;
			if (intIsCustomer == 1) {
				isCustomer = new Boolean(true);
			}			
			
			presentationTableRow[19] = isCustomer;
			
			int intIsManufacturer = 0;
			if(udrColumnMap.get("IsManufacturer") != null && odbcTableRows.get(0)[udrColumnMap.get("IsManufacturer").getColumnNumber()] != null)
				intIsManufacturer = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsManufacturer").getColumnNumber()];
			
			Boolean isManufacturer = false;
			if (intIsManufacturer == 1) {
				isManufacturer = new Boolean(true);
			}			
			
			presentationTableRow[20] = isManufacturer;
			
			int intIsSupplier = 0;
			if(udrColumnMap.get("IsSupplier") != null && odbcTableRows.get(0)[udrColumnMap.get("IsSupplier").getColumnNumber()] != null)
				intIsSupplier = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsSupplier").getColumnNumber()];
			
			Boolean isSupplier = false;
			if (intIsSupplier == 1) {
				isSupplier = new Boolean(true);
			}			
			
			presentationTableRow[21] = isSupplier;
			
			int intIsShop = 0;
			if(udrColumnMap.get("IsShop") != null && odbcTableRows.get(0)[udrColumnMap.get("IsShop").getColumnNumber()] != null)
				intIsShop = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsShop").getColumnNumber()];
			
			Boolean isShop = false;
			if (intIsShop == 1) {
				isShop = new Boolean(true);
			}			
			
			presentationTableRow[22] = isShop;
			
			int intIsCentralStore = 0;
			if(udrColumnMap.get("IsCentralStore") != null && odbcTableRows.get(0)[udrColumnMap.get("IsCentralStore").getColumnNumber()] != null)
				intIsCentralStore = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsCentralStore").getColumnNumber()];
			
			Boolean isCentralStore = false;
			if (intIsCentralStore == 1) {
				isCentralStore = new Boolean(true);
			}			
			
			presentationTableRow[23] = isCentralStore;
			
			// Columns checked with get(...) != null are optional in the query. Columns read
			// without that check are required, and a missing one throws NullPointerException.
			if(udrColumnMap.get("AbbrevName") != null && odbcTableRows.get(0)[udrColumnMap.get("AbbrevName").getColumnNumber()] != null)
				presentationTableRow[24] = odbcTableRows.get(0)[udrColumnMap.get("AbbrevName").getColumnNumber()].toString();
			else
				presentationTableRow[24] = "";
			
			if(udrColumnMap.get("DefaultPaymentForm") != null && odbcTableRows.get(0)[udrColumnMap.get("DefaultPaymentForm").getColumnNumber()] != null)
				presentationTableRow[25] = TNumbersFactory.createNumber(odbcTableRows.get(0)[udrColumnMap.get("DefaultPaymentForm").getColumnNumber()].toString()).asInt();
			else
				presentationTableRow[25] = null;
            
			if(udrColumnMap.get("ExternalId") != null && odbcTableRows.get(0)[udrColumnMap.get("ExternalId").getColumnNumber()] != null)
				presentationTableRow[26] = odbcTableRows.get(0)[udrColumnMap.get("ExternalId").getColumnNumber()].toString();
			else
				presentationTableRow[26] = "";


            presentationTableRow[27] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            presentationTableRow[28] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

			int customerId = UdrFactory.getKeyIdAsInt(odbcTableRows.get(0)[udrColumnMap.get("CustomerId").getColumnNumber()]);
									
			// The source of the licence plate table depends on the supportCustomerAccount config
			// flag, which counts as on only for the exact text "1". If the config read fails, the
			// flag stays false and the description-based path is used.
			TBaseUdrTable licencePlateTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			boolean supportCustomerAccount = false;
			try {
				String value = TDbLibConfigTable.readParam(dbRes, "Config", "_pcm", TDbLibConfigTable.Param.supportCustomerAccount.toString(), false);
				if ((value != null) && (value.equals("1"))){
					supportCustomerAccount = true;
				}
			
			} catch (ESqlDbException e) {
				e.printStackTrace();
			}

			if (supportCustomerAccount){ 
				try {
					licencePlateTable = Pos72LicensePlate.readLicencePlateCustomerAsTable(dbRes, customerId, false);
				} catch (ESqlDbException e) {
					e.printStackTrace();
				}
			}
			else{
				// Without customer accounts, plates come from description type 1 as one
				// ";"-separated string. For example, "AB123;CD456" gives two NumberOrg rows. A
				// failed read leaves the string empty, and whatever strSplit returns for it is
				// added as is.
				String numberOrg = "";
				try {
					numberOrg = TDbLibCustomerDescription.read(dbRes, customerId, 1, false); 
				} catch (ESqlDbException e) {
					e.printStackTrace();
				}
				String[] tabNumberOrg = TTools.strSplit(numberOrg, ";");
				for (String oneNumberOrg: tabNumberOrg){
					TBasicUdrStruct licencePlate = new TBasicUdrStruct();
					licencePlate.addStringValue("NumberOrg", oneNumberOrg);
					licencePlateTable.addElement(licencePlate);
				}
			}
			
			presentationTableRow[27] = licencePlateTable;
	        //wypelnienie NIP kontrahenta		
			String nips = "";
			try {
				nips = TDbLibCustomerDescription.read(dbRes, customerId, 2, false); 
			} catch (ESqlDbException e) {				
				e.printStackTrace();
			}
			TBaseUdrTable tableNips = new TBaseUdrTable(UdrStruct.FieldType.STRING);
			String[] tabNip = TTools.strSplit(nips, ";");
			for (String nip1: tabNip){
				tableNips.addElement(nip1); 
			}
			presentationTableRow[28] = tableNips; 
			
			
			// DefaultPriceLevel defaults to 1 and DefaultPaymentTerm to 0 when the column is
			// absent or null.
			int defaultPriceLevel = 1;
			if(udrColumnMap.get("DefaultPriceLevel") != null && odbcTableRows.get(0)[udrColumnMap.get("DefaultPriceLevel").getColumnNumber()] != null)		 		
				defaultPriceLevel = (Integer)odbcTableRows.get(0)[udrColumnMap.get("DefaultPriceLevel").getColumnNumber()];
			presentationTableRow[29] = new Integer(defaultPriceLevel);

            int defaultPaymentTerm= 0;
            if(udrColumnMap.get("DefaultPaymentTerm") != null && odbcTableRows.get(0)[udrColumnMap.get("DefaultPaymentTerm").getColumnNumber()] != null)
            	defaultPaymentTerm = (Integer)odbcTableRows.get(0)[udrColumnMap.get("DefaultPaymentTerm").getColumnNumber()];
            presentationTableRow[30] = new Integer(defaultPaymentTerm);
            
            // ShopNumber defaults to 0, and when present it is read as a key id.
            presentationTableRow[31] = 0;
            if(udrColumnMap.get("ShopNumber") != null && odbcTableRows.get(0)[udrColumnMap.get("ShopNumber").getColumnNumber()] != null)
            	presentationTableRow[31] = UdrFactory.getKeyIdAsInt(odbcTableRows.get(0)[udrColumnMap.get("ShopNumber").getColumnNumber()]);
            
            presentationTableRow[33] = (Integer) odbcTableRows.get(0)[udrColumnMap.get("IsActive").getColumnNumber()];
            
            String apartment = "";
            presentationTableRow[34] = odbcTableRows.get(0)[udrColumnMap.get("Apartment").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Apartment").getColumnNumber()].toString(): "";
            
            String postOffice = "";
            presentationTableRow[35] = odbcTableRows.get(0)[udrColumnMap.get("Poczta").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Poczta").getColumnNumber()].toString(): "";
            
            String voivodship = "";
            presentationTableRow[36] = odbcTableRows.get(0)[udrColumnMap.get("Wojewodztwo").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Wojewodztwo").getColumnNumber()].toString(): "";
            
            String county = "";
            presentationTableRow[37] = odbcTableRows.get(0)[udrColumnMap.get("Powiat").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Powiat").getColumnNumber()].toString(): "";
            
            String commune = "";
            presentationTableRow[38] = odbcTableRows.get(0)[udrColumnMap.get("Gmina").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Gmina").getColumnNumber()].toString(): "";

            presentationTableRow[39] = UdrFactory.createNullIdentifier();
            presentationTableRow[40] = "";
            presentationTableRow[41] = "";
            presentationTableRow[44] = "";
            // Slots 39 to 41 and 44 are pre-filled with a null identifier and empty strings so a
            // customer with no CountryId still yields non-null country fields. Unlike the other
            // lookups, a failure while reading the country is rethrown as UdrException and aborts
            // the whole conversion.
            if (odbcTableRows.get(0)[udrColumnMap.get("CountryId").getColumnNumber()] != null) {
                int locCountryId = UdrFactory.getKeyIdAsInt(odbcTableRows.get(0)[udrColumnMap.get("CountryId").getColumnNumber()]);
                presentationTableRow[39] = locIdFactory.createFromInt(locCountryId);
                try {
                    Pos72Country country = Pos72Country.wczytaj(dbRes, locCountryId, false);
                    presentationTableRow[40] = country.getCode();
                    presentationTableRow[41] = country.getName();
					presentationTableRow[44] = country.getExternalId();
                } catch (Throwable ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
            }

            presentationTableRow[42] = false;
            presentationTableRow[43] = null;
           
            presentationTableRow[45] = false;
           
            presentationTableRow[46] = true;
            presentationTableRow[47] = true;

            presentationTableRow[48] = 1;

            presentationTableRow[49] = false;
            presentationTableRow[52] = null;
            
            presentationTableRow[57] = null;
		
            // Descriptions are read by type in a single call. Every lookup below is optional: a
            // missing type leaves the default set earlier. Any exception in this block is only
            // printed, so those defaults (false, true, 1, null) then stand for the whole group.
            try {

          		// Types 6 and 8 are requested only when tax-payer info is wanted. Types 9, 11, 12,
          		// 13, 15 and 16 are always requested.
          		List<Integer> listType = new ArrayList<Integer>();
          		if (readInfoAboutTaxPayer){
          			listType.add(6);
          			listType.add(8);
          		}
          		listType.add(9);
          		listType.add(11);
          		listType.add(12);
          		listType.add(13);
          		listType.add(15);
          		listType.add(16);
				
          		HashMap<Integer, Pos72CustomerDescription> descriptions = Pos72CustomerDescription.readByTypes(dbRes, customerId, listType,false);

                Pos72CustomerDescription descriptionVatExempt;
                Pos72CustomerDescription descriptionPayer;
                Pos72CustomerDescription descriptionDeliveryAddress;
                Pos72CustomerDescription descriptionSpecialPrice;
                Pos72CustomerDescription descriptionBirthdate;
                Pos72CustomerDescription descriptionServerId;
                
                descriptionVatExempt = null;
                descriptionDeliveryAddress = null;
                descriptionSpecialPrice = null;
                descriptionBirthdate = null;
				
				
				// Slot 42 becomes true only for description text "1". Slot 43 takes the payer id
				// parsed from the text of type 8; text that is not an integer throws
				// NumberFormatException, which is caught below and leaves slot 43 null.
				if (readInfoAboutTaxPayer){
	                descriptionVatExempt = descriptions.get(6);              
	                if (descriptionVatExempt != null){
	                	if (descriptionVatExempt.getDescription().equals("1")){
	                		presentationTableRow[42] = true;
	                	}                	
	                }
	                
					descriptionPayer =  descriptions.get(8);
					if (descriptionPayer !=null)
						presentationTableRow[43] = locIdFactory.createFromInt(Integer.valueOf(descriptionPayer.getDescription()));	
					
				}
                
                descriptionDeliveryAddress = descriptions.get(9);
                if (descriptionDeliveryAddress != null){
                	if (descriptionDeliveryAddress.getDescription().equals("1")){
                		presentationTableRow[45] = true;
                	}                	
                }
                
                
                // Types 11 and 12 default to true in slots 46 and 47, and only the exact text "0"
                // turns them off. Any other text, or no description, keeps true.
                descriptionSpecialPrice = descriptions.get(11);
                if (descriptionSpecialPrice != null){
                	if (descriptionSpecialPrice.getDescription().equals("0")){
                		presentationTableRow[46] = false;
                	}                	
                }
                
				
                descriptionSpecialPrice = descriptions.get(12);
                if (descriptionSpecialPrice != null){
                	if (descriptionSpecialPrice.getDescription().equals("0")){
                		presentationTableRow[47] = false;
                	}                	
                }
                
		        // Slot 48 defaults to 1 and changes only for the exact texts "0" or "2". Any other
		        // value keeps 1.
		        descriptionServerId = descriptions.get(13);
				   
				if (descriptionServerId !=null){
					if (descriptionServerId.getDescription().equals("0")) {
					   presentationTableRow[48] = 0;
					}
					else if (descriptionServerId.getDescription().equals("2")) {
					   presentationTableRow[48] = 2;
					}
				}
                
                
                Pos72CustomerDescription descriptionIsForeign = descriptions.get(14);
                if (descriptionIsForeign != null){
                	if (descriptionIsForeign.getDescription().equals("1")){
                		presentationTableRow[49] = true;
                	}                	
                }
                
                // The birthdate text is parsed with pattern yyyyMMdd, so "19800131" becomes 31
                // January 1980. If parsing fails, the exception ends this block, and the lookup of
                // type 16 after it is skipped too.
                descriptionBirthdate = descriptions.get(15);
                
                if (descriptionBirthdate != null){
                	presentationTableRow[52] = TDateTimeFactory.createDateTime("yyyyMMdd", descriptionBirthdate.getDescription()).getTime();
                }
                
                Pos72CustomerDescription descriptionPlServerID = descriptions.get(16);
                if (descriptionPlServerID != null){
                	presentationTableRow[57] = descriptionPlServerID.getDescription();
                }
                
                
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // NameOnTransfer1 and 2 map to null rather than an empty string when absent in the
            // row, unlike the address fields.
            String locColumnName = "NameOnTransfer1";
            presentationTableRow[50] = odbcTableRows.get(0)[udrColumnMap.get(locColumnName).getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get(locColumnName).getColumnNumber()].toString(): null;
            locColumnName = "NameOnTransfer2";
            presentationTableRow[51] = odbcTableRows.get(0)[udrColumnMap.get(locColumnName).getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get(locColumnName).getColumnNumber()].toString(): null;
            presentationTableRow[53] = null;
            // Slot 53 stays null when IsPerson is unknown, and otherwise is true only for 1. This
            // gives three states: null, true and false.
            if (udrColumnMap.get("IsPerson") != null && odbcTableRows.get(0)[udrColumnMap.get("IsPerson").getColumnNumber()] != null){
				presentationTableRow[53] = Integer.valueOf(odbcTableRows.get(0)[udrColumnMap.get("IsPerson").getColumnNumber()].toString())==1;
            }
			
			// Slots 54 to 56 default to empty tables. They are filled with consent and person-type
			// data only when readConsent is set, and with event data only when isForDataExchange
			// is set.
			presentationTableRow[54] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			presentationTableRow[55] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            presentationTableRow[56] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            if (readConsent) {
                presentationTableRow[54] = Pos72ConsentStatus.readByCustomerIdWithConsent(dbRes, customerId);
                presentationTableRow[55] = Pos72PersonType.readByCustomerId(dbRes, customerId);
            }

            if (isForDataExchange) {
                presentationTableRow[56] = Pos72EventPerson.readByCustomerId(dbRes, customerId);
            }
			
			
			return presentationTableRow;
		}

	}
}
