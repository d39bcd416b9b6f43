package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmTowar {

	private static class TTowarUdrVerticalConverter implements UdrVerticalConverter {

		private ISqlDbResource dbRes;  //zasób do komunikacji z bazą danych
		private boolean emperiaSupport = false;  //odczyt statusu aktywności z Emperii
		private boolean checkPricePlan;  //Sprawdzaj ceny bez promocji

		private boolean locSprawdzPzydzial = false;  //Sprawdzaj przydział (jak nie ma przydziału to daj 0 zamiast 1)
		private boolean locWysylacTylkoTowaryZCKU = false; //Wysyłaj tylko towary z niepustym CKU
		private int magid = 0;		
		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap,ArrayList<Object[]> rows) throws UdrException {
			// tworzenie pustej listy wyjścia
			Object[] outRecord=new Object[65];
			// Every row passed in belongs to one product, so the header fields are read from the
			// first row only. An empty list fails here with IndexOutOfBoundsException.
			int nTowId= UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("Towid").getColumnNumber()]);
			int nActive = UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("Aktywny").getColumnNumber()]);

			//Jeśli opcja jest wybrana, to jak nie ma CKU to daj aktywny=0
			if ( locWysylacTylkoTowaryZCKU )
			{
				String cku="";
				if ( rows.get(0)[columnMap.get("CKU").getColumnNumber()] != null )
				{
					cku = (String) rows.get(0)[columnMap.get("CKU").getColumnNumber()];
				}	
				// With the CKU-only option on, a null, empty or whitespace-only CKU forces the
				// product inactive whatever the Aktywny column says.
				if ( cku.trim().length() == 0)
				{
					nActive=0;
				}
			}

						
			outRecord[0]= nTowId;  //ID towaru
			outRecord[17]=nActive;	//Cecha Aktywny			
			outRecord[1]= UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("Asid").getColumnNumber()]);  //ID asortymentu
			outRecord[2]=UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("JMid").getColumnNumber()]);  //id jednostki miary w bazie
			outRecord[3]=rows.get(0)[columnMap.get("Nazwa").getColumnNumber()];  //nazwa towaru
			outRecord[4]=rows.get(0)[columnMap.get("Skrot").getColumnNumber()];  //skrót nazwy
			outRecord[5]=rows.get(0)[columnMap.get("Kod").getColumnNumber()];  //kod towaru
			outRecord[6]=rows.get(0)[columnMap.get("TypTowaru").getColumnNumber()];  //typ towaru
			outRecord[7]=rows.get(0)[columnMap.get("Indeks1").getColumnNumber()];  //indeks1
			outRecord[8]=rows.get(0)[columnMap.get("Indeks2").getColumnNumber()];  //indeks2
			
			outRecord[10]=rows.get(0)[columnMap.get("CenaHurt").getColumnNumber()];  //cena hurtowa
			outRecord[11]=rows.get(0)[columnMap.get("CenaNoc").getColumnNumber()];  //cena nocna
			outRecord[12]=rows.get(0)[columnMap.get("CenaDod").getColumnNumber()];  //cena dodatkowa
			outRecord[13]=rows.get(0)[columnMap.get("CenaOtwarta").getColumnNumber()];  //cena otwarta
			outRecord[14]=rows.get(0)[columnMap.get("PoziomCen").getColumnNumber()];  //poziom cen
			outRecord[15]=rows.get(0)[columnMap.get("PrefPlu").getColumnNumber()];  //prefiks PLU
			outRecord[16]=rows.get(0)[columnMap.get("Stawka").getColumnNumber()];  //stawka VAT
			if ((columnMap.containsKey("KrajStawka"))) {
				if (rows.get(0)[columnMap.get("KrajStawka").getColumnNumber()]!=null){
					outRecord[16]=rows.get(0)[columnMap.get("KrajStawka").getColumnNumber()];
				}
			}
			outRecord[18]=rows.get(0)[columnMap.get("Akcyzowy").getColumnNumber()];  //towar akcyzowy
			// The Emperia status is queried only for products still active at this point. A
			// product already deactivated by the CKU rule or by Aktywny stays 0 and costs no
			// database call.
			if (nActive == 1) {
				if (emperiaSupport) {
					try {
						outRecord[17]=getEmperiaStatus(nTowId, magid, dbRes);    //Aktywność Emperia
					} 
					catch (ESqlDbException e) {
						throw new UdrException(e.getMessage(), e);		// w razie błędu sql wyrzuca wyjątek udr
					}
				}
			}
			IDateTime fchDateTime;
			fchDateTime=TDateTimeFactory.createDateTime((Date)rows.get(0)[columnMap.get("Zmiana").getColumnNumber()]);  // data zmiany
			INumber priceDet = TNumbersFactory.createNumber((java.math.BigDecimal)rows.get(0)[columnMap.get("CenaDet").getColumnNumber()]);  //cena detaliczna
			// The order of the price steps sets their precedence. Plain columns are applied first,
			// then prices without promotions, then the non-null Sklep* overrides, then the Kraj*
			// columns. The last step to touch a slot wins.
			if (checkPricePlan) {  //Sprawdzaj ceny bez promocji
				try {
					INumber[] awPriceT ;
					awPriceT = TPcmNotatki.odczytCenBezPromocji_Sprzedaz(nTowId,dbRes, false);
					// The prices without promotions are used only when exactly four come back, in
					// the order retail, wholesale, night, additional. Any other length leaves the
					// column prices in place.
					if (awPriceT.length == 4) {
						priceDet = awPriceT[0];	
						outRecord[10]=awPriceT[1].asBigDecimal();  //cena hurtowa
						outRecord[11]=awPriceT[2].asBigDecimal();  //cena nocna
						outRecord[12]=awPriceT[3].asBigDecimal();  // cena dodatkowa
					}
				} 
				catch (ESqlDbException e) {
					throw new UdrException(e.getMessage(), e);		// w razie błędu sql wyrzuca wyjątek udr
				}		
			}
			if ( columnMap.containsKey("SklepZmiana") ) {
				Object ochDateTime=rows.get(0)[columnMap.get("SklepZmiana").getColumnNumber()];				
				if ( ochDateTime != null ) {
					IDateTime sklDateTime =TDateTimeFactory.createDateTime((Date)ochDateTime);
					// The change date sent out is the latest of Zmiana, SklepZmiana and
					// KrajZmiana. For example, Zmiana on the 1st and SklepZmiana on the 5th give
					// the 5th. Zmiana itself must not be null, because it is the starting point.
					if ( sklDateTime.getTime().getTime() > fchDateTime.getTime().getTime() ) {
						fchDateTime = sklDateTime;
					}
				}
			}
			if ( columnMap.containsKey("KrajZmiana") ) {
				Object ochDateTime=rows.get(0)[columnMap.get("KrajZmiana").getColumnNumber()];				
				if ( ochDateTime != null ) {
					IDateTime sklDateTime =TDateTimeFactory.createDateTime((Date)ochDateTime);
					if ( sklDateTime.getTime().getTime() > fchDateTime.getTime().getTime() ) {
						fchDateTime = sklDateTime;
					}
				}
			}
			outRecord[19]=fchDateTime.getTime();

			if ( columnMap.containsKey("SklepCenaDet") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaDet").getColumnNumber()];				
				if ( ochCena != null ) {
					priceDet = TNumbersFactory.createNumber((java.math.BigDecimal)ochCena);
				}
			}
			// The retail price is written only after SklepCenaDet has had its chance. KrajCenaDet
			// may still replace it below.
			outRecord[9]=priceDet.asBigDecimal();
			if ( columnMap.containsKey("SklepCenaHurt") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaHurt").getColumnNumber()];				
				if ( ochCena != null ) {
					outRecord[10]=TNumbersFactory.createNumber((java.math.BigDecimal)ochCena).asBigDecimal();
				}
			}
			if ( columnMap.containsKey("SklepCenaNoc") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaNoc").getColumnNumber()];				
				if ( ochCena != null ) {
					outRecord[11]=TNumbersFactory.createNumber((java.math.BigDecimal)ochCena).asBigDecimal();
				}
			}
			if ( columnMap.containsKey("SklepCenaDod") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaDod").getColumnNumber()];				
				if ( ochCena != null ) {
					outRecord[12]=TNumbersFactory.createNumber((java.math.BigDecimal)ochCena).asBigDecimal();
				}
			}
			if ( columnMap.containsKey("SklepCenaOtwarta") ) {
				Object ochCena=rows.get(0)[columnMap.get("SklepCenaOtwarta").getColumnNumber()];				
				if ( ochCena != null ) {
					// Unlike the other shop prices, the open-price flag is taken as an Integer
					// cast with no number conversion.
					outRecord[13]=(Integer)ochCena;
				}
			}
			// Once a Kraj* column is in the map it always wins. A null value there writes zero and
			// does not fall back to the shop or base price, unlike the Sklep* columns, which only
			// override when non-null.
			if ( columnMap.containsKey("KrajCenaDet") ) {
				if ( rows.get(0)[columnMap.get("KrajCenaDet").getColumnNumber()]!=null) {
					outRecord[9]=rows.get(0)[columnMap.get("KrajCenaDet").getColumnNumber()];
				}else{
					outRecord[9]=BigDecimal.ZERO;
				}
			}
			if ( columnMap.containsKey("KrajCenaHurt") ) {
				if ( rows.get(0)[columnMap.get("KrajCenaHurt").getColumnNumber()]!=null) {
					outRecord[10]=rows.get(0)[columnMap.get("KrajCenaHurt").getColumnNumber()];
				}else{
					outRecord[10]=BigDecimal.ZERO;
				}
			}
			if ( columnMap.containsKey("KrajCenaNoc") ) {
				if ( rows.get(0)[columnMap.get("KrajCenaNoc").getColumnNumber()]!=null) {
					outRecord[11]=rows.get(0)[columnMap.get("KrajCenaNoc").getColumnNumber()];
				}else{
					outRecord[11]=BigDecimal.ZERO;
				}
			}
			if ( columnMap.containsKey("KrajCenaDod") ) {
				if ( rows.get(0)[columnMap.get("KrajCenaDod").getColumnNumber()]!=null) {
					outRecord[12]=rows.get(0)[columnMap.get("KrajCenaDod").getColumnNumber()];
				}else{
					outRecord[12]=BigDecimal.ZERO;
				}
			}
			
			TBaseUdrTable dodatkiTable=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);			
			// Additional codes come from every row, not just the first. A row with any of the four
			// dod columns null is skipped, so a product with no extra codes gets an empty table
			// rather than null.
			for (int idx=0;idx<rows.size();idx++) {
				if (rows.get(idx)[columnMap.get("koddod").getColumnNumber()]==null) {
					continue;
				}
				if (rows.get(idx)[columnMap.get("skrotdod").getColumnNumber()]==null) {
					continue;
				}
				if (rows.get(idx)[columnMap.get("poziomcendod").getColumnNumber()]==null) {
					continue;
				}
				if (rows.get(idx)[columnMap.get("ilewkodziedod").getColumnNumber()]==null) {
					continue;
				}
				TBasicUdrStruct dodatek=new TBasicUdrStruct();			
				dodatek.addStringValue("kod", (String)rows.get(idx)[columnMap.get("koddod").getColumnNumber()]);
				dodatek.addStringValue("skrot", (String)rows.get(idx)[columnMap.get("skrotdod").getColumnNumber()]);
				dodatek.addIntegerValue("poziomcen", (Integer)rows.get(idx)[columnMap.get("poziomcendod").getColumnNumber()]);
				dodatek.addBigDecimalValue("IleWKodzie", (BigDecimal)rows.get(idx)[columnMap.get("ilewkodziedod").getColumnNumber()]);
				dodatkiTable.addElement(dodatek);
			}					
			outRecord[20]=dodatkiTable;  //kody dodatkowe
			
			/* Odczyt znaczników z Opisu 4:
			 @WR, @QR, @VVR
			 @AR - dwie cyfry po AR to numer automatu
			 kod UTA
			 @SNR
			 */
			boolean brWr = false;
			boolean brQr = false;
			boolean brVvr = false;
			int inAr = 0;			
			String szUta = "";
			boolean brSnr = false;			
			String itemValue = (String)rows.get(0)[columnMap.get("Opis4").getColumnNumber()];
			if(itemValue != null && itemValue.length() > 0) {
				brWr = itemValue.contains("@WR"); 
				brQr = itemValue.contains("@QR");
				brVvr = itemValue.contains("@VVR");
				if(itemValue.contains("@AR")) {
					// Only the text after the first "@AR" matters, and only its first two
					// characters. For example, "x@AR07y" gives 7, "@AR7" gives 0 because it is too
					// short, and "@ARab" gives 0 because the parse fails.
					String[] words = itemValue.split("@AR");
					if(words != null && words.length > 1) {
						if(words[1].length() >= 2) {
							String atrival = words[1].substring(0, 2);
							try {
								inAr = Integer.parseInt(atrival);
							} catch(NumberFormatException e) {
								inAr = 0;
							}
						}
					}
				}
				szUta = TPcmTowar.getUtaCode(itemValue);
				brSnr = itemValue.contains("@SNR");
			}
			/* Odczyt tych samych znaczników z nazwy asortymentu */
			boolean brWr1 = false;
			boolean brQr1 = false;
			boolean brVvr1 = false;
			int inAr1 = 0;			
			String szUta1 = "";
			String asType = (String)rows.get(0)[columnMap.get("AsortNazwa").getColumnNumber()];
			if(asType != null && asType.length() > 0) {
				brWr1 = asType.contains("@WR"); 
				brQr1 = asType.contains("@QR");
				brVvr1 = asType.contains("@VVR");
				if(asType.contains("@AR")) {
					String[] words = asType.split("@AR");
					if(words != null && words.length > 1) {
						if(words[1].length() >= 2) {
							String atrival = words[1].substring(0, 2);
							try {
								inAr1 = Integer.parseInt(atrival);
							} catch(NumberFormatException e) {
								inAr1 = 0;
							}
						}
					}
				}
				szUta1 = TPcmTowar.getUtaCode(asType);
				// SNR is set when either Opis4 or the assortment name carries it. It is never
				// cleared by the assortment.
				brSnr = asType.contains("@SNR") ? true : brSnr;
			}
			// The flags from Opis4 and the assortment name are OR-ed together. For the machine
			// number the larger of the two wins, so 0 in one and 5 in the other gives 5.
			if(brWr == false && brWr1 == true) {
				brWr = brWr1;
			}
			if(brQr == false && brQr1 == true) {
				brQr = brQr1;
			}
			if(inAr < inAr1) {
				inAr = inAr1;
			}
			if(brVvr == false && brVvr1 == true) {
				brVvr = brVvr1;
			}			
			outRecord[21]=brWr;  //symbol wagi
			outRecord[22]=brQr;  //symbol wagi
			outRecord[23]=inAr;
			outRecord[61]=brVvr;
			
			//numery drukarek
			Integer waga=(Integer)rows.get(0)[columnMap.get("nrDrukarki").getColumnNumber()];
			TBaseUdrTable wagiTable=new TBaseUdrTable(UdrStruct.FieldType.INTEGER);			
			int idx;
			// Only a positive printer number goes into the table, so null or 0 yields an empty
			// table. The kolnotNrDrukarek note, when present and non-empty, replaces this table
			// entirely further down.
			if (waga!=null) {
				if (waga.intValue()>0) {
					wagiTable.addElement(waga.intValue());
				}
			}
			outRecord[24]=wagiTable;

			//nr opakowania podstawowego
			boolean isTandem=false;
			if (rows.get(0)[columnMap.get("tandem").getColumnNumber()]!=null) {
				// Any non-zero tandem value counts as true.
				isTandem=(((Integer)rows.get(0)[columnMap.get("tandem").getColumnNumber()])!=0)?true:false;
			}
			outRecord[44]=new Boolean(isTandem);

			int idopasort_opakowanie=0;
			// The packaging id is sent only for tandem products. Otherwise slot 25 stays 0 even if
			// opakid is filled.
			if ((isTandem)&&(rows.get(0)[columnMap.get("opakid").getColumnNumber()]!=null)) { //jest opakowanie
				idopasort_opakowanie=UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("opakid").getColumnNumber()]);
			}
			outRecord[25]=idopasort_opakowanie; //  nr opakowania podstawowego
			 
			//kategorie w systemie
			try {
				outRecord[26]=readCategoriesForProduct(nTowId,dbRes, false);
			} 
			catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);		// w razie błędu sql wyrzuca wyjątek udr
			}
			
			outRecord[27]=rows.get(0)[columnMap.get("Opis1").getColumnNumber()];
			outRecord[28]=rows.get(0)[columnMap.get("Opis2").getColumnNumber()];
			outRecord[29]=rows.get(0)[columnMap.get("Opis3").getColumnNumber()];
			outRecord[30]=rows.get(0)[columnMap.get("Opis4").getColumnNumber()];
			outRecord[31]=rows.get(0)[columnMap.get("CKU").getColumnNumber()];
			if (rows.get(0)[columnMap.get("Producent").getColumnNumber()]!=null) {
				outRecord[32]=UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("Producent").getColumnNumber()]);
			}
			
			outRecord[33]=rows.get(0)[columnMap.get("CenaEw").getColumnNumber()];
			
			String	szTmp=(String)rows.get(0)[columnMap.get("Rezerwa2").getColumnNumber()];
			// Rezerwa2 must not be null here. The second semicolon-separated field is shifted two
			// decimal places before being sent. A missing or non-numeric second field gives zero.
			// The same split array is also passed to dodajWidelkiRabatu below.
			String	szWork[]=szTmp.split("[;]");	// pola rozdzielone średnikiem
			outRecord[34]=BigDecimal.ZERO;
			if(szWork.length > 1) {
				try {
					outRecord[34]=TNumbersFactory.createNumber(szWork[1]).moveDecimalPoint(2).asBigDecimal();
				} catch(NumberFormatException e) {
					outRecord[34]=BigDecimal.ZERO;
				}
			} 
			//saldo magazynowe
			outRecord[35]=BigDecimal.ZERO;
			if (columnMap.containsKey("StanMag")) {
				if (rows.get(0)[columnMap.get("StanMag").getColumnNumber()]!=null) {
					outRecord[35]=(BigDecimal)rows.get(0)[columnMap.get("StanMag").getColumnNumber()];
				}
			}
			
			//czy sledzenie partii
			String sledzPartii="SledzPartii";
			int sledzPartiiStatus=0;
			if (columnMap.containsKey(sledzPartii)) {
				if (rows.get(0)[columnMap.get(sledzPartii).getColumnNumber()]!=null) {
					sledzPartiiStatus=UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get(sledzPartii).getColumnNumber()]);
				}
			}			
			// Only status 2 means batch tracking is on. The raw status, with 0 for a missing
			// column or null, is kept separately in slot 39.
			outRecord[36]=(sledzPartiiStatus==2)?new Boolean(true):new Boolean(false);  //czy sledzenie partii
			outRecord[39]=new Integer(sledzPartiiStatus);//  stan sledzenie partii

			if (columnMap.containsKey("Producent")) {
				Object producent=rows.get(0)[columnMap.get("Producent").getColumnNumber()];
				if (producent!=null) {
					outRecord[37]=UdrFactory.getKeyIdAsInt(producent);  // producent
				}
			}
			
			//IleWCalosci
			outRecord[38]=TNumbersFactory.createNumber(rows.get(0)[columnMap.get("IleWCalosci").getColumnNumber()].toString()).asBigDecimal();
			// The UTA code from Opis4 has priority. The assortment code is used only when Opis4
			// gave an empty one.
			szTmp=szUta.length() > 0 ? szUta : szUta1;
			outRecord[40]=szTmp;  //kod UTA z Opisu 4, a gdy pusty - z asortymentu
			// Both service flags default to 0 so they are set even if reading the notes fails
			// before they are assigned.
			outRecord[59]=0;
			outRecord[60]=0;
									
			try {
				TBaseUdrTable noteTable = new TBaseUdrTable(UdrStruct.FieldType.STRING);
				// Slots 41 and 48 get empty defaults before the note read, which can throw.
				outRecord[41]="";  //notatki
				
				//skladniki
				outRecord[48]=new TBaseUdrTable(UdrStruct.FieldType.STRING);  //skladniki
			
				// przygotowanie tablicy numerów notatek
				int[] kolnotIds = new int[17];
				kolnotIds[0]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc();
				kolnotIds[1]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro0.getWartosc();
				kolnotIds[2]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro1.getWartosc();
				kolnotIds[3]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro2.getWartosc();
				kolnotIds[4]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro3.getWartosc();
				kolnotIds[5]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro4.getWartosc();
				kolnotIds[6]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro5.getWartosc();
				kolnotIds[7]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro6.getWartosc();
				kolnotIds[8]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro7.getWartosc();
				kolnotIds[9]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro8.getWartosc();
				kolnotIds[10]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro9.getWartosc();
				kolnotIds[11]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotGastroSerwis.getWartosc();
				kolnotIds[12]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNrDrukarek.getWartosc();
				kolnotIds[13]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotDanieNaWage.getWartosc();
				kolnotIds[14]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotZestawJakoReceptura.getWartosc(); 
				kolnotIds[15]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaGastronomiczna.getWartosc();
				kolnotIds[16]=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaCateringowa.getWartosc();
				//odczyt notatek z bazy
				HashMap<String, String> notesMap = Pcm72Notatki.readTab(dbRes, nTowId, kolnotIds, false);
				String key=null;
				String notatki= notesMap.get(Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc()));
				if (notatki!=null) {
					outRecord[41]=notatki;
				};
				key=Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotGastroSerwis.getWartosc());
				String serwisGastro= notesMap.get(key);
				if (serwisGastro!=null) {
					outRecord[54]=serwisGastro;
				};
				key=Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotDanieNaWage.getWartosc());
				String daneNaWage= notesMap.get(key);
				if (daneNaWage!=null) {
					outRecord[56]=daneNaWage;
				};
				key=Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotZestawJakoReceptura.getWartosc());
				String zestawStr= notesMap.get(key);
				if (zestawStr!=null) {
					outRecord[58]=zestawStr; 
				};
				// A service flag is 1 whenever its note exists, even if the note text is empty.
				outRecord[59]=(notesMap.get(Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaGastronomiczna.getWartosc()))!=null)?1:0;
				outRecord[60]=(notesMap.get(Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaCateringowa.getWartosc()))!=null)?1:0;
				
				key=Integer.toString(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNrDrukarek.getWartosc());
				szTmp= notesMap.get(key);
				if (szTmp!=null && !szTmp.isEmpty()){
					// Each comma-separated entry must parse as an integer. A NumberFormatException
					// here is not caught and aborts the whole row.
					String[] szOddzialy = szTmp.split("[,]");
					TBaseUdrTable oddzialyCentralaTable = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
					for (idx=0; idx < szOddzialy.length; idx++) {
						int oddz = Integer.parseInt(szOddzialy[idx]);
						oddzialyCentralaTable.addElement(oddz);
					}
					outRecord[24]=oddzialyCentralaTable;
				}
			
				
				//składniki
				szTmp = "";
				// The ingredient text is the concatenation of the ten gastro attribute notes
				// (kolnotIds 1 to 10). It stops at the first missing one, so a gap hides every
				// later note. The joined text is then split by newline and each part is trimmed.
				for (idx=1; idx <= 10; idx++) {
					String	szNotatka=notesMap.get(Integer.toString(kolnotIds[idx]));
					if (szNotatka==null) break; //nie ma więcej notatek		

					 szTmp = szTmp + szNotatka;
				}
				String[] notatka=new String[0];
				if (szTmp.length() > 0) notatka = szTmp.split("\n");
				for (idx=0; idx < notatka.length; idx++) noteTable.addElement(notatka[idx].trim());
				
				outRecord[48]=noteTable;  //skladniki

			} 
			catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);		// w razie błędu sql wyrzuca wyjątek udr
			}
	
			outRecord[42]=0;  //obsługa partii, domyślnie 0
			if ((columnMap.containsKey("ObslugaPartii"))&&(rows.get(0)[columnMap.get("ObslugaPartii").getColumnNumber()]!=null)){
				outRecord[42]=(Integer)rows.get(0)[columnMap.get("ObslugaPartii").getColumnNumber()];  //obsługa partii 
			}
			outRecord[43]=new Boolean(brSnr);
			BigDecimal ileWOpak=TNumbersFactory.ONE.asBigDecimal();
			if (rows.get(0)[columnMap.get("IleWOpak").getColumnNumber()]!=null) {
				//IleWOpak
				ileWOpak=TNumbersFactory.createNumber(rows.get(0)[columnMap.get("IleWOpak").getColumnNumber()].toString()).asBigDecimal();
			}
			outRecord[45]=ileWOpak;
			
			outRecord[46] = TPcmTowar.dodajWidelkiRabatu(szWork);
			
			//dodaj skladniki zestawu
			TBaseUdrTable skladnikiTable=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			try {
				// A database error while reading the set components is ignored. The product is
				// then sent with whatever components were already read, possibly none.
				UdrClosableIterator rset=Pcm72ZestawGastro.readZestawGastroById(nTowId, dbRes, false);
				while (rset.next()) {  //przepisywanie danych z jednego wiersza
					skladnikiTable.addElement(rset.getCurrentValue());
				}
								
			} catch (ESqlDbException e) {
				//						jesli nie ma skladnikow to nic
			}
			outRecord[47]=skladnikiTable;  //dodajemy zestaw skladnikow
			/*
			Przeznaczenie towaru, domyślnie 3
			*/
			Integer przezn = new Integer(3);
			if ((columnMap.containsKey("Przeznaczenie"))&&(rows.get(0)[columnMap.get("Przeznaczenie").getColumnNumber()]!=null)){
				przezn=(Integer)rows.get(0)[columnMap.get("Przeznaczenie").getColumnNumber()];
			}
			outRecord[49]=przezn;
			
			outRecord[50]=rows.get(0)[columnMap.get("SledzPartii").getColumnNumber()];
			/*Ukryj na kasie, domyślnie 0*/
			if(columnMap.get("UkrycNaKasie") != null && rows.get(0)[columnMap.get("UkrycNaKasie").getColumnNumber()]!=null) {
				outRecord[51]=rows.get(0)[columnMap.get("UkrycNaKasie").getColumnNumber()];
			} else {
				outRecord[51]=new Integer(0);
			}
			/*Stan magazynu centralnego*/
			if(columnMap.get("StanMagCentr") != null && rows.get(0)[columnMap.get("StanMagCentr").getColumnNumber()]!=null) {
				outRecord[52]=rows.get(0)[columnMap.get("StanMagCentr").getColumnNumber()];
			} else {
				outRecord[52]=null;
			}
			/*Minimalna cena sprzedaży*/
			if(columnMap.get("MinCenaSp") != null && rows.get(0)[columnMap.get("MinCenaSp").getColumnNumber()]!=null) {
				outRecord[53]=rows.get(0)[columnMap.get("MinCenaSp").getColumnNumber()];
			} else {
				outRecord[53]=null;
			}
			// Allocation defaults to 1. Only with the allocation check enabled does a missing
			// column or a null value turn it into 0.
			outRecord[55]=1;
			//Przydzial
			if (locSprawdzPzydzial)
			{
				if(columnMap.get("Przydzial") != null && rows.get(0)[columnMap.get("Przydzial").getColumnNumber()]!=null) {
					outRecord[55]=UdrFactory.getValueAsInteger(rows.get(0)[columnMap.get("Przydzial").getColumnNumber()]);
				} else {
					outRecord[55]=0;
				}
			}
			if ( rows.get(0)[columnMap.get("KatId").getColumnNumber()] != null )
				outRecord[57]= UdrFactory.getKeyIdAsInt(rows.get(0)[columnMap.get("KatId").getColumnNumber()]);
			else
				outRecord[57]=null;
			
			//IleWZgrzewce
			outRecord[62]=TNumbersFactory.createNumber(rows.get(0)[columnMap.get("IleWZgrzewce").getColumnNumber()].toString()).asBigDecimal();
			outRecord[63]=null;
			if ( rows.get(0)[columnMap.get("StatusZam").getColumnNumber()] != null ) {
				outRecord[63]=Integer.valueOf(rows.get(0)[columnMap.get("StatusZam").getColumnNumber()].toString());
			}
			outRecord[64]=null;
			if ( rows.get(0)[columnMap.get("ArtId").getColumnNumber()] != null ) {
				outRecord[64]=Integer.valueOf(rows.get(0)[columnMap.get("ArtId").getColumnNumber()].toString());
			}
			return outRecord;
		}

	}	//TTowarUdrVerticalConverter

}
