/*
 * Builds and reserves document numbers. For a document type, readFormatAndCounter looks up the
 * numbering format and counter in the NumDok table, falls back to the per-warehouse NumMag row and
 * then to a built-in format, and, when asked, increments and stores the counter in whichever table
 * holds it. A format containing a \L placeholder keeps its counter per warehouse. readNextNrDok
 * and getNrDokByStruct turn that result into a number string through TDocumentNumberFormatter,
 * while writeFormatAndCounter sets a counter to a given value. Document types are mapped to NumDok
 * number types before any table access, but built-in formats are chosen by the document type
 * itself.
 */
package pl.com.galnolix.pcm72db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPcmNumDok {

	/**
	 * Used by getStandartFormat for every document type that has no case of its own.
	 */
	private static final String DEFAULT_FORMAT = "/\\r\\M\\D/\\N/\\k";
	
 	/**
 	 * TypNumeru keys of the NumDok table; typDok2TypFormatu maps document types onto them, so a
 	 * document type and its number type can differ, e.g. document type 33 uses number type 6.
 	 */
 	public static final int tnumFaktDost																		= 0;
	public static final int tnumFaktKorDost																		= 1;
	public static final int tnumZwDost																			= 2;
	public static final int tnumPZ																				= 3;
	public static final int tnumMP																				= 4;
	
	public static final int Customer_Invoice																	= 6;
	public static final int Receipt_Invoice																		= 7;
	public static int tnumFaktKorOdb																				= 8;
	public static int tnumFaktKorForm																			= 9;
	
	public static final int tnumZwOdb																			= 10;
	public static final int Receipt_Refund																		= 11;
	public static final int External_Release																	= 12;
	
	public static final int MW																					= 13;
	
	public static final int tnumStrata																			= 16;
	
	public static final int tnumPW																				= 17;
	public static final int DomesticRelease																		= 18;
	public static final int tnumPrzecena																		= 19;
	public static final int tnumZamrPrzeceny																	= 20;
	public static final int tnumMM																				= 21;
	public static final int tnumRemanent																		= 22;
	public static final int tnumBO																				= 24;
	public static final int tnumReklamacja																		= 25;
	
	public static final int tnumKP																				= 26;
	public static final int tnumKW																				= 27;
	public static final int tnumPlatn																			= 28;
	public static final int Pos_Payment_Import																	= 29;
	public static final int Pos_Sales_Import																	= 30;
	public static final int Receipt																				= 31;
	public static final int Fiscal_Report_Daily																	= 32;
	public static final int PayIn																				= 33;
	public static final int PayOut																				= 34;
	
	public static final int tnumZamowienie																		= 35;
	public static final int tnumRozbDost																		= 37;
	public static final int tnumZamOdb																			= 38;
	public static final int Formula																				= 41;
	public static final int Receipt_External_Release															= 43;
	
	public static final int tnumWydaniePrezentu																	= 49;
	public static final int Cashier_Clearing																	= 52;
	public static final int Deleted_Receipt																		= 53;
	public static final int Cashier_Part_Clearing																= 54;
	public static final int KORWZ																				= 58;
	public static final int tnumPrzesuniecie																	= 61;
	public static final int tnumPrzyjZuzOpak																	= 67;
	public static final int VignetteSold																		= 68;
	public static final int VignetteReturn																		= 69;
	//zmiana stawki vat
	public static final int tnumZmianaStawkiVat																 	= 71;
	public static final int tnumKorektaPartiiZamkDnia															= 80;
	public static final int tnumZamowienieKuchenne																= 93;
	public static final int tnumRozrachunek																		= 132;
	/**
	 * Document type 1001 maps to this same value.
	 */
	public static final int Partie																				= 1001;
	public static final int tnumFaktFiskPOS																		= 99;
	public static final int tnumFaktKorFiskPOS																	= 100;
	public static final int tnumMPOSOtwarcieZmianyNaKasie														= 121;
	public static final int tnumMPOSZamkniecieZmianyNaKasie														= 122;
	public static final int tnumMPOSZamkniecieGrupoweZmianyNaKasie												= 123;
	
	public static final int tnumZamrozeniePOSWBazie																= 124;
	
	
	/**
	 * Sets the counter for a document type to newCounterValue instead of incrementing it. The
	 * format is resolved as in readFormatAndCounter (NumDok, then the warehouse via TPcmNumMag,
	 * then the built-in format) only to decide where the counter lives: a \L format sends it to
	 * the warehouse counter, otherwise the NumDok row is updated or, if missing, inserted with the
	 * resolved format.
	 */
	public static void writeFormatAndCounter(ISqlDbResource resource, int typDok, int magId, int newCounterValue, boolean appendPosNumber) throws ESqlDbException, UdrException {
		
		boolean transactionBySelf = false;
		try {
			// Like readFormatAndCounter, this only commits or rolls back a transaction it
			// started itself.
			if(!resource.isInTransaction()){
				resource.startTransaction();
				transactionBySelf = true;
			}
			
			ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
			// This parameter holds the mapped number type and is reused later for the update.
			params.add(TSqlDbFactory.createParam(1, typDok2TypFormatu(typDok)));
			UdrStruct dokNumRec = TSqlDbFactory.readStructOrNullWithRowConv(resource, "SELECT FORMAT,Licznik FROM NumDok Where TypNumeru=?", params, null, false);
			
			String format = null;
			boolean createRecord = false;
			boolean writeCounterToMag = false;
			
			// A row whose format is blank still counts as existing, so it is updated rather than
			// inserted; only its format is looked up elsewhere.
			if(dokNumRec!=null){
				if(dokNumRec.hasField("format") && !(dokNumRec.getFieldStringValue("format").length()==0))		
					format = dokNumRec.getFieldStringValue("format");
			}
			else
				createRecord = true;
			
			if(format==null || format.length()==0){
				// Reached both when the NumDok row is missing and when its format is blank.
				UdrStruct formatMag = TPcmNumMag.readFormatAndCounter(resource, typDok2TypFormatu(typDok), magId, false, false, false);
				format = formatMag.getFieldStringValue("format");
			}
				
			if(format==null || format.length()==0)
				format = getStandartFormat(typDok);
			
			// findPattern gives index -1 when no \L, \1L to \9L (any case) occurs; e.g. "ZM/\2L"
			// gives index 3, so the counter goes to the warehouse row.
			if(TPcmNumDok.findPattern(new StringBuffer(format), "L", true)[0]>-1){
				writeCounterToMag = true; 
			}
			
			// The extended format is stored only when a new NumDok row is inserted; an existing
			// row keeps its stored format and the warehouse branch does not use it.
			if( !TDocumentNumberFormatter.containsPosNumber(format)  && appendPosNumber)
				format = TDocumentNumberFormatter.appendPosNumber(format);
			
			if(writeCounterToMag){
				TPcmNumMag.updateOrInsertCounter(resource, newCounterValue, typDok2TypFormatu(typDok), magId, false);
			}
			else{
				if(createRecord){
					Pcm72NumDok numDok = new Pcm72NumDok();
					numDok.setTypNumeru(typDok2TypFormatu(typDok));
					numDok.setLicznik(newCounterValue);
					numDok.setFormat(format);
					numDok.store(true, resource, false);
				}
				else{
					ArrayList<ISqlDbStatementParam> paramsUpdate = TSqlDbFactory.createEmptyParamList();
					paramsUpdate.add(TSqlDbFactory.createParam(1, newCounterValue));
					// Reuses the number type already held in params rather than mapping typDok
					// again.
					paramsUpdate.add(TSqlDbFactory.createParam(2, (Integer) params.get(0).getValue()));
					
					TSqlDbFactory.write(resource, "Update NumDok SET licznik = ? WHERE typnumeru = ?", paramsUpdate, "", false);	
				}
			}
			
			if(transactionBySelf)
				resource.commitTransaction();
		}catch (Exception e){
	    	try{
	    		if(transactionBySelf)	
	    			resource.rollbackTransaction();    		
	    	}catch (Exception ex){
	    		throw new ESqlDbException(ex.getMessage(), ex);
	    	}

	    	if(e instanceof ESqlDbException)
	    		throw (ESqlDbException)e;
	    	if(e instanceof UdrException)
	    		throw (UdrException)e;
	    	throw new ESqlDbException(e.getMessage(), e);
	    }	
	}
	
	
	/**
	 * 
	 * @return struktura ze stringem 'format' i polami calkowitymi 'counter' i 'countermag'
	 * @throws ESqlDbException
	 */
	public static UdrStruct readFormatAndCounter(ISqlDbResource resource, int typDokumentu, int magId, boolean writeCounter, boolean isExport) throws ESqlDbException, UdrException{
		// With writeCounter the next number is reserved by storing counter+1, and a transaction is
		// opened only in that case, so a read-only call runs in whatever state the resource is.
		// Example: a NumDok row with format "FV/\r/\N/\k" and counter 41, called with writeCounter
		// true, stores 42 in that row and returns counter 42.
		boolean zwiekszCounterMag = false;
		boolean transactionBySelf = false;
		
		try{
		    if(writeCounter && !resource.isInTransaction()){
		    	resource.startTransaction();
		    	transactionBySelf = true;
		    }
		    
			String format = "";
			int counter = 0;

			// A missing NumDok row leaves format empty and counter 0; the warehouse row is then
			// not read for its format, so the built-in format applies.
			Pcm72NumDok numDok = Pcm72NumDok.wczytaj(resource, typDok2TypFormatu(typDokumentu), false);
			Pcm72NumMag numMag = null;
			
			
			if(numDok != null){
				format = numDok.getFormat();
				counter = numDok.getLicznik();
				
				// Only a blank NumDok format lets the warehouse row's format take over.
				if(numDok.getFormat().length() == 0){
					numMag = Pcm72NumMag.wczytaj(resource, typDok2TypFormatu(typDokumentu), magId, false);		
				}
			}
			
			if(numMag != null)
				format = numMag.getFormat();
			
			// getStandartFormat is keyed by the document type, not by the mapped number type.
			if(format.length() == 0)
				format = getStandartFormat(typDokumentu);
			
			//zmienna \\L oznacza licznik przypisany do magazynu
			if(TPcmNumDok.findPattern(new StringBuffer(format), "L", true)[0]>-1){
				// With \L the NumDok counter is discarded: the counter comes from the warehouse
				// row, or stays 0 when none exists, so the first reserved number is 1.
				zwiekszCounterMag=true;
				counter = 0;
				
				if(numMag == null){
					numMag = Pcm72NumMag.wczytaj(resource, typDok2TypFormatu(typDokumentu), magId, false);
				}	

				
				if(numMag!=null)
					counter = numMag.getLicznik();
			}
			
			if(writeCounter){
				counter++;
				if(zwiekszCounterMag){
					if(numMag != null ){
						// An existing row is reused; a missing one is created carrying the
						// built-in format, not the format resolved above.
						numMag.clearChangeFlag();
					}
					else {
						numMag = new Pcm72NumMag();
						numMag.setFormat(getStandartFormat(typDokumentu));
						numMag.setTypNumeru(typDok2TypFormatu(typDokumentu));
						numMag.setMagId(magId);
					}
					
					numMag.setLicznik(counter);
					numMag.store(true, resource, false);
				}else{
					if(numDok != null ){
						numDok.clearChangeFlag();
					}
					else {
						numDok = new Pcm72NumDok();
						numDok.setFormat(getStandartFormat(typDokumentu));
						numDok.setTypNumeru(typDok2TypFormatu(typDokumentu));
					}
					numDok.setLicznik(counter);
					numDok.store(true, resource, false);
				}
			}
		
			TBasicUdrStruct udrStruct = new TBasicUdrStruct();
			udrStruct.addStringValue("format", format);
			udrStruct.addIntegerValue("counter", counter);
			// Both fields hold the same value, whichever table it came from, so getNrDokByStruct
			// passes one number as both the global and the per-warehouse counter.
			udrStruct.addIntegerValue("countermag", counter);
			
		    if(transactionBySelf)
		    	resource.commitTransaction();
		
		    return udrStruct;
		    
		}catch(Throwable ex){
			try {
				if(transactionBySelf)
					resource.rollbackTransaction();
			} catch (SQLException|SqlDbOutOfResourcesException e) {}
		    
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

	/**
	 * regulator is passed as writeCounter: true reserves a number by incrementing the stored
	 * counter, false formats the stored counter as it is, without incrementing.
	 */
	public static String readNextNrDok(ISqlDbResource resource, int typDok, int idMagazynu, boolean regulator, boolean isExport) throws ESqlDbException, UdrException {
		String nrDok = "";
		
		UdrStruct numDokStruct = TPcmNumDok.readFormatAndCounter(resource, typDok, idMagazynu, regulator, isExport);
		nrDok = getNrDokByStruct(numDokStruct);
		
		return nrDok;
	}	
	
	/**
	 * Formats with the current date and time rather than a document date; the two -1 arguments
	 * leave the receipt system number and POS number unset.
	 */
	public static String getNrDokByStruct(UdrStruct numDokStruct) throws UdrException{
		
		return formatujNumerDokumentu(
			TDateTimeFactory.createDateTime(), 
			numDokStruct.getFieldIntegerValue("counter").intValue(), 
			numDokStruct.getFieldIntegerValue("countermag").intValue(), 
			numDokStruct.getFieldStringValue("format"), 
			-1, 
			-1
		);
	}
	
	/**
	 * Negative values for numerStanowiskaRecalBloq or posNumber are treated as absent and not set
	 * on the format data.
	 */
	public static String formatujNumerDokumentu(IDateTime dataDokumentu, int licznikGlobalny, int licznikdlaMagazynu, String formatNumeracji, int numerStanowiskaRecalBloq, int posNumber) {
		
		
		IDocumentNumberFormatData docData = TDocumentNumberFormatter.createDocumentFormatData();
		docData.setDocumentCounter(licznikGlobalny);
		docData.setDocumentCounterByMag(licznikdlaMagazynu);
		docData.setDocumentDate(dataDokumentu);
		//unikalny numer Pos'a
		if(posNumber>=0)
			docData.setPosNumber(posNumber);
		
		//numer stanowiska/rejestru RecalBloq
		if(numerStanowiskaRecalBloq>=0)
			docData.setReceiptSystemNumber(numerStanowiskaRecalBloq);
		 
		return TDocumentNumberFormatter.createDocumentNumber(formatNumeracji, docData);
	}
	
	/**
	 * Same as the overload above, additionally passing comment to the format data.
	 */
	public static String formatujNumerDokumentu(IDateTime dataDokumentu, int licznikGlobalny, int licznikdlaMagazynu, String formatNumeracji, int numerStanowiskaRecalBloq, int posNumber, String comment) {
		
		
		IDocumentNumberFormatData docData = TDocumentNumberFormatter.createDocumentFormatData();
		docData.setComment(comment);
		docData.setDocumentCounter(licznikGlobalny);
		docData.setDocumentCounterByMag(licznikdlaMagazynu);
		docData.setDocumentDate(dataDokumentu);
		//unikalny numer Pos'a
		if(posNumber>=0)
			docData.setPosNumber(posNumber);
		
		//numer stanowiska/rejestru RecalBloq
		if(numerStanowiskaRecalBloq>=0)
			docData.setReceiptSystemNumber(numerStanowiskaRecalBloq);
		 
		return TDocumentNumberFormatter.createDocumentNumber(formatNumeracji, docData);
	}	
	
	// typ dokumentu -> typ numeru w tabeli NumDok
	private static int typDok2TypFormatu(int typDok) {
		// Document types without a case keep 0, which is the value of tnumFaktDost, so they read
		// and write that number type's row. Example: typDok 33 returns 6.
		int typFormatu = 0;
		
		switch(typDok) {
			case -4:
				typFormatu=tnumKW;
				break;
			case -3:
				typFormatu=tnumKP;
				break;
			case -2:
				typFormatu=PayOut;
				break;
			case -1:
				typFormatu=PayIn;
				break;
			case 2:
				typFormatu=tnumPZ;
				break;
			case 3:
				typFormatu=tnumMP;
				break;
			case 4:
				typFormatu=tnumZwDost;
				break;
			case 5:
				typFormatu=External_Release;
				break;
			case 6:
				typFormatu=MW;
				break;
			case 7:
				typFormatu=tnumZwOdb;
				break;
			case 8:
				typFormatu=Receipt_Refund;
				break;
			case 9:
				typFormatu=tnumPW;
				break;
			case 10:
				typFormatu=DomesticRelease;
				break;
			case 11:
				typFormatu=tnumMM;
				break;
			case 14:
				typFormatu=tnumBO;
				break;
			case 16:
				typFormatu=tnumRemanent;
				break;
			case 18:
				typFormatu=tnumPrzecena;
				break;
			case 19:
				typFormatu=tnumZamrPrzeceny;
				break;
			case 20:
				typFormatu=Pos_Sales_Import;
				break;
			case 21:
				typFormatu=Receipt;
				break;
			case 23:
				typFormatu=tnumStrata;
				break;
			case 24:
				typFormatu=tnumReklamacja;
				break;
			case 25:
				typFormatu=Formula;
				break;
			case 26:
				typFormatu=tnumRozbDost;
				break;
			case 28:
				typFormatu=Receipt_External_Release;
				break;
			case 31:
				typFormatu=tnumFaktDost;
				break;
			case 32:
				typFormatu=tnumFaktKorDost;
				break;
			case 33:
				typFormatu=Customer_Invoice;
				break;
			case 34:
				typFormatu=tnumFaktKorOdb;
				break;
			case 36:
				typFormatu=Receipt_Invoice;
				break;
			case 37:
				typFormatu=tnumFaktKorForm;
				break;
			case 45:
				typFormatu=Cashier_Part_Clearing;
				break;
			case 49:
				typFormatu=tnumZamOdb;
				break;
			case 50:
				typFormatu=tnumZamowienie;
				break;
			case 51:
				typFormatu=tnumPlatn;
				break;
			case 52:
				typFormatu=Pos_Payment_Import;
				break;
			case 53:
				typFormatu=Fiscal_Report_Daily;
				break;
			case 55:
				typFormatu=tnumWydaniePrezentu;
				break;
			case 56:
				typFormatu=Cashier_Clearing;
				break;
			case 58:
				typFormatu=KORWZ;
				break;
			case 59:
				typFormatu=Deleted_Receipt;
				break;
			case 73:
				typFormatu=tnumKorektaPartiiZamkDnia;
				break;
			case 75:
				typFormatu=VignetteSold;
				break;
			case 76:
				typFormatu=VignetteReturn;
				break;
			case 77:
				typFormatu=tnumPrzyjZuzOpak;
				break;
			case 78:
				typFormatu=tnumPrzesuniecie;
				break;
			// Document types 58 and 80 both map to KORWZ and therefore share one NumDok row and
			// counter.
			case 80:
				typFormatu=KORWZ;
				break;
			case 100:
				typFormatu=tnumZmianaStawkiVat;
				break;
			case 101:
				typFormatu=tnumZamowienieKuchenne;
				break;
			case 112:
				typFormatu=tnumFaktFiskPOS;
				break;
			case 113:
				typFormatu=tnumFaktKorFiskPOS;
				break;
			case 122:
				typFormatu=tnumRozrachunek;
				break;
			case 993:
				typFormatu=tnumMPOSOtwarcieZmianyNaKasie;
				break;
			case 994:
				typFormatu=tnumMPOSZamkniecieZmianyNaKasie;
				break;
			case 995:
				typFormatu=tnumMPOSZamkniecieGrupoweZmianyNaKasie;
				break;
			case 996:
				typFormatu=tnumZamrozeniePOSWBazie;
				break;
			case 1001:
				typFormatu=Partie;
		}

		return typFormatu;
	}

	/**
	 * Built-in format for a document type, used when no stored format is found. Placeholders are a
	 * backslash, optionally a digit, then a letter, which is the shape findPattern searches for;
	 * in these literals a doubled backslash stands for one. Types without a case, such as 4 or 6,
	 * get DEFAULT_FORMAT.
	 */
	private static String getStandartFormat(int typDokumentu) {
		String standardFormat = "";
		
		switch(typDokumentu) {
			case -4:
				standardFormat="KW/\\r\\M\\D/\\N";
				break;
			case -3:
				standardFormat="KP/\\r\\M\\D/\\N";
				break;
			case -2:
				standardFormat="WYP/\\r\\M\\D/\\N/\\k";
				break;
			case -1:
				standardFormat="WPL/\\r\\M\\D/\\N/\\k";
				break;
			case 2:
				standardFormat="PZ/\\r/\\N";
				break;
			case 3:
				standardFormat="MP/\\r/\\N";
				break;
			case 5:
				standardFormat="WZ/\\r/\\N";
				break;
			case 8:
				standardFormat="ZWPAR/\\r/\\N/\\k";
				break;
			case 10:
				standardFormat="RW/\\r/\\N";
				break;
			case 11:
				standardFormat="MM/\\r/\\N";
				break;
			case 14:
				standardFormat="BO/\\r/\\N";
				break;
			case 20:
				standardFormat="PARAGON/\\r\\M\\D/\\B/\\k";
				break;
			case 21:
				standardFormat="DF/PAR/\\r\\M\\D/\\N/\\k";
				break;
			case 25:
				standardFormat="REC/\\r/\\N/\\k";
				break;
			case 26:
				standardFormat="ROZBD/\\r/\\N";
				break;
			case 28:
				standardFormat="DF/WZPAR/\\r\\M\\D/\\N/\\k";
				break;
			case 31:
				standardFormat="FD/\\r/\\N";
				break;
			case 32:
				standardFormat="KORFD/\\r/\\N";
				break;
			case 33:
				standardFormat="FV/\\r/\\N/\\k";
				break;
			case 36:
				standardFormat="FVKL/\\r/\\N/\\k";
				break;
			case 37:
				standardFormat="KOFV/\\r/\\N/\\k";
				break;
			case 45:
				standardFormat="ODBCZ/\\r/\\N";
				break;
			case 51:
				standardFormat="PLAT/\\r\\M\\D/\\N";
				break;
			case 52:
				standardFormat="KASY/UTARG/\\r\\M\\D/\\k";
				break;
			case 53:
				standardFormat="DF/UTARG/\\r\\M\\D/\\N/\\k";
				break;
			case 55:
				standardFormat="WP_LOJAL/\\r/\\N";
				break;
			case 56:
				standardFormat="ZMKAS/\\r/\\N/\\k";
				break;
			case 58:
				standardFormat="KORWZ/\\r/\\N";
				break;
			case 59:
				standardFormat="ANUL/PAR/\\r\\M\\D/\\N\\k";
				break;
			case 73:
				standardFormat="KOR_PRT/\\r\\M\\D/\\N";
				break;
			case 75:
				standardFormat="SP_WIN/\\r/\\N/\\k";
				break;
			case 76:
				standardFormat="ZW_WIN/\\r/\\N/\\k";
				break;
			case 77:
				standardFormat="ZUZ_OPAK/\\r/\\N";
				break;
			case 78:
				standardFormat="PRZES/\\r/\\N";
				break;
			case 80:
				standardFormat="KORWZ/\\r/\\N";
				break;
			case 100:
				standardFormat="ZM_ST_VAT/\\r/\\N";
				break;
			case 101:
				standardFormat="\\k\\2N";
				break;
			case 112:
				standardFormat="F/\\4C/\\M/\\r/K\\k";
				break;
			case 113:
				standardFormat="FK/\\4C/\\M/\\r/K\\k";
				break;
			case 122:
				standardFormat="ROZ_OBC/\\r\\M\\D/\\N";
				break;
			case 993:
				standardFormat="O/\\r/\\C/\\k";
				break;
			case 994:
				standardFormat="Z/\\r/\\C/\\k";
				break;
			case 995:
				standardFormat="ZG/\\r/\\C/\\k";
				break;
			case 996:
				standardFormat="ZP/\\4C/\\M/\\r/K\\k";
				break;
			case 1001:
				standardFormat="\\9N/\\R";
				break;
			default:
				standardFormat = DEFAULT_FORMAT;
		}
		return standardFormat;
	}

	/**
	 * 
	 * @param resource [i] 
	 * @param idMagazynu [i]
	 * @param releaseResources [i]
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator readFormatForImportData(ISqlDbResource resource, int idMagazynu, boolean releaseResources) throws ESqlDbException, UdrException {
		// Collects the format for a fixed list of 38 document types, reading without incrementing
		// any counter. Each record's DocumentType is the slot index 0 to 37, not the document
		// type; e.g. slot 2 carries the format of document type 21. Document types 25, 26 and 78
		// each occupy two slots, so their formats appear twice.
		UdrStruct numDokStruct;
		
		try{
			TPcmNumDokUdrClosableIterator udrIterator = new TPcmNumDokUdrClosableIterator();	

			for(int counter=0; counter<38; counter++ ){
				int typDokumentu = 0;
				
				switch(counter) {
				case 0:
					typDokumentu = -1;
					break;
				case 1:
					typDokumentu = -2;
					break;
				case 2: 
					typDokumentu = 21;
					break;
				case 3: 
					typDokumentu = 36;
					break;
				case 4: 
					typDokumentu = 8;
					break;
				case 5: 
					typDokumentu = 56;
					break;
				case 6: 
					typDokumentu = 45;
					break;
				case 7: 
					typDokumentu = 53;
					break;
				case 8: 
					typDokumentu = 25;
					break;
				case 9:
					typDokumentu = 25;
					break;
				case 10:
					typDokumentu = 2;
					break;
				case 11: 
					typDokumentu = 10;
					break;
				case 12: 
					typDokumentu = 28;
					break;
				case 13: 
					typDokumentu = 5;
					break;
				case 14: 
					typDokumentu = 75;
					break;
				case 15: 
					typDokumentu = 55;
					break;
				case 16: 
					typDokumentu = 77;
					break;
				case 17: 
					typDokumentu = 78;
					break;
				case 18: 
					typDokumentu = 3;
					break;
				case 19:
					typDokumentu = 49;
					break;
				case 20:
					typDokumentu = 26;
					break;
				case 21:
					typDokumentu = 16;
					break;
				case 22:
					typDokumentu = 24;
					break;
				case 23:
					typDokumentu = 23;
					break;
				case 24:
					typDokumentu = 26;
					break;
				case 25:
					typDokumentu = 6;
					break;
				case 26:
					typDokumentu = 4;
					break;
				case 27:
					typDokumentu = 78;
					break;
				case 28:
					typDokumentu = 37;
					break;
				case 29:
					typDokumentu = 1001;
					break;
				case 30:
					typDokumentu = 33;
					break;
				case 31:
					typDokumentu = 51;
					break;
				case 32:
					typDokumentu = 993;
					break;
				case 33:
					typDokumentu = 994;
					break;
				case 34:
					typDokumentu = 995;
					break;
				case 35:
					typDokumentu = 996;
					break;
				case 36:
					typDokumentu = 112;
					break;
				case 37:
					typDokumentu = 113;
					break;
				}		
				
				numDokStruct = TPcmNumDok.readFormatAndCounter(resource, typDokumentu, idMagazynu , false, false);
				// readFormatAndCounter either returns a struct or throws, so every slot yields a
				// record.
				if(numDokStruct!=null){
					String format = numDokStruct.getFieldStringValue("format");
					
					TBasicUdrStruct recStruct = new TBasicUdrStruct();
					recStruct.addIntegerValue("DocumentType", counter);
					recStruct.addStringValue("DocNumberFormat", format);
					
					udrIterator.add(recStruct);
				}	
			}
			
			// Must follow the last add: the iterator is created over the list as it stands, and
			// next() relies on it.
			udrIterator.toIterator();
			return udrIterator;
			
		}catch(Throwable e){
			throw new ESqlDbException(e.getMessage(), e);
		}finally{
			// The resource is released when requested, also after a failure.
			if(releaseResources)
				resource.release();
		}	
	}
	
	/**
	 * Looks for pattern preceded by a backslash and an optional digit 1 to 9. Variants are tried
	 * in the order \p, \1p up to \9p and the first one present anywhere wins, not the leftmost.
	 * Returns {index, matched length, digit}; e.g. "ZM/\2L" with "L" gives {3, 3, 2}, and no match
	 * gives {-1, 0, 0}.
	 */
	private static int[] findPattern(StringBuffer formatBuf, String pattern, boolean ignoreCase){
		int index = -1;
		int wzorzec = 0;
		int idPattern = 0;
		int[] result = new int[3];
		String lowCasePattern;
		StringBuffer formatBufLow;
			
			// When ignoring case both the format and the searched text are lowercased, so "\l"
			// matches a search for "L".
			if(!ignoreCase)
				formatBufLow = formatBuf;
			else{
				lowCasePattern = formatBuf.toString().toLowerCase(); 
				formatBufLow = new StringBuffer(lowCasePattern);
			}		
			
			for(int i=0; i<=9; i++){
				String slashNr = "\\";
				if(i>0)
					slashNr = slashNr+Integer.toString(i);
				String backslashPattern = slashNr+pattern;
				if(!ignoreCase)
					index = formatBufLow.indexOf(backslashPattern);
				else 
					index = formatBufLow.indexOf(backslashPattern.toLowerCase());			
				if(index!=-1){
					wzorzec = backslashPattern.length();
					idPattern = i;
					break;
				}
			}	
			
			result[0] = index;
			result[1] = wzorzec;
			result[2] = idPattern;
			
			return result;
	}

	
	/**
	 * In-memory UdrClosableIterator over the collected format records. Records are added first,
	 * then toIterator() fixes the iteration; next() advances and getCurrentValue() returns the
	 * record from the last successful next(), or null before the first. close() has nothing to
	 * release and getSql() returns an empty string.
	 */
	private static class TPcmNumDokUdrClosableIterator implements UdrClosableIterator{
		
		
		TPcmNumDokUdrClosableIterator(){
			super();
		}
		
		ArrayList<UdrStruct> arrayList = new ArrayList<UdrStruct>();
		Iterator<UdrStruct> it;

		/**
		 * Current record, set only by next().
		 */
		UdrStruct udrStruct;
		
		public void toIterator() {
			it = arrayList.iterator();
		}
		
		public void add(UdrStruct udrStruct) {
			arrayList.add(udrStruct);
		}

		@Override
		public void close() {
		}

		@Override
		public boolean next() throws UdrException{
			if(it.hasNext()){
				udrStruct = it.next();
				return true;
			}else
				return false;
		}

		@Override
		public UdrStruct getCurrentValue() throws UdrException {
			return udrStruct;
		}

		@Override
		public String getSql() {
			return "";
		}
	}
}
