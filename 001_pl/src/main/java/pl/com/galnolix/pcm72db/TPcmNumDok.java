/*
 * Produces document numbers. It looks up a per-type number format and counter in the NumDok table.
 * If that fails, it falls back to the per-warehouse NumMag table and then to a built-in default
 * format. It can advance and store the counter, then passes the format, the counters and the
 * current date to TDocumentNumberFormatter. Document type codes go through typDok2TypFormatu to
 * get the TypNumeru key used in both tables, while built-in defaults are chosen by the unmapped
 * type code. readNextNrDok chains readFormatAndCounter and getNrDokByStruct, and
 * readFormatForImportData runs the same lookup without advancing counters to list formats for a
 * fixed set of types.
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
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPcmNumDok {
	
	public static final int Receipt = 31;
	public static final int Deleted_Receipt = 53;  //ANUL/PAR
	public static final int PayIn = 33;  //WPL
	public static final int PayOut = 34;  // WYP
	public static final int Shift_Start = 33;  // WPL
	public static final int Shift_Stop = 34;     // WYP
	public static final int Receipt_Refund = 11; //ZWPAR
	public static final int Receipt_Invoice = 7; //FVKL
	public static final int Cashier_Part_Clearing = 54;
	public static final int Cashier_Clearing = 52; //ZMKAS
	public static final int Fiscal_Report_Daily = 32;
	public static final int Formula = 41; //REC
	public static final int External_Release = 12; //WZ
	public static final int Receipt_External_Release = 43; //WZPAR
	public static final int KORWZ = 58; //KORWZ
	public static final int MW=13;       //MW
	public static final int Pos_Sales_Import = 30; // sprzedaz z pos-a
	public static final int Pos_Payment_Import = 29; // wydatki i wplaty z pos-a
	public static final int Customer_Invoice = 6;  //FV
	public static final int DomesticRelease = 18;  //RW
	public static final int VignetteSold = 68;  //   SP_WIN
	public static final int VignetteReturn = 69;  //   ZW_WIN
	public static final int tnumPrzesuniecie = 61;  //   Przesuniecie
	public static final int tnumWydaniePrezentu = 49;  //   Wydanie prezentu
	public static final int tnumPrzyjZuzOpak = 67;  //  Przyjecie zuzytych opakowan
	public static final int ZmianaStawkiVat = 100;  //   ZM_ST_VAT
	public static final int tnumMP = 4;          //MP
	public static final int tnumPrzecena = 20;  //   Przecena
	
    
    /**
     * Not final, so it can be reassigned at runtime. typDok2TypFormatu returns its current value
     * for type 37, which changes the NumDok/NumMag row used for that type.
     */
    public static int tnumFaktKorForm = 9;                 // FV_KOREKT_VAT
    
	
    // wersja ulatwiona odczytu format oraz nr dokmentu odczytywane sa ina raz
	public static UdrStruct readFormatAndCounter(
			ISqlDbResource rec, 
			int tnumInt,
			int magid, 
			boolean tran, 
			boolean colPosNrInFormat) 
					throws ESqlDbException, UdrException {	
		
		// Returns a struct with format, counter and countermag. commited is true only when this
		// call opened the transaction itself, so only then does it commit at the end or roll back
		// on failure; a transaction the caller already holds is left to the caller.
		boolean commited = false;
		try {
			if (tran && !rec.isInTransaction()) {
				rec.startTransaction();
				commited = true;
			}

			// The row is keyed by the mapped TypNumeru, not by the document type code passed in.
			String sql = "SELECT FORMAT,Licznik FROM NumDok Where TypNumeru=?";
			ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
			params.add(TSqlDbFactory.createParam(1, typDok2TypFormatu(tnumInt)));

			// Odczytać format i nr dokumentu
			UdrStruct dbst = TSqlDbFactory.readStructOrNullWithRowConv(rec, sql, params, null, false);

			// insert marks that a NumDok row is to be written for this type. takeNumber keeps the
			// caller's tran value, because tran itself is cleared below for warehouse-counter
			// formats.
			boolean insert = false;
			String format = null;
			int nri = 0;
			int nr_mag = 0;
			int magstart = 0;
			boolean takeNumber = tran;
			
			// No row sets insert. A row with an empty format leaves format null, so the fallbacks
			// below still run.
			if (dbst != null) {
				if (dbst.hasField("format")) {
					if (dbst.getFieldStringValue("format").length() > 0) {
						format = dbst.getFieldStringValue("format");
					}
				}
				if (dbst.hasField("licznik")) {
					nri = dbst.getFieldIntegerValue("licznik").intValue();
				}
			} else {
				insert = true;
			}
			// An empty or missing NumDok format falls back to the NumMag format with \L turned
			// into \N; a NumDok row is written only when none exists yet.
			if (format == null || format.length() == 0) {  // nr glowny ponizej nr dla magazynu
				// property=false here, so NumMag is only read: countermag is its stored counter
				// and nothing is written. With no NumMag row the format comes back empty and the
				// next block picks a default.
				UdrStruct formatData = TPcmNumMag.readFormatAndCounter(rec, typDok2TypFormatu(tnumInt), magid, false, false, false);
				format = convertMagCounterToNormalCounter(formatData.getFieldStringValue("format"));
				nr_mag = formatData.getFieldIntegerValue("countermag");
				insert = (dbst == null) && format.length() > 0;
			}
            // Ustawić format domyślny
			if (format == null || format.length() == 0) {
				format = getStandartFormat(tnumInt);
				if ("/\\r\\M\\D/\\N/\\k".compareTo(format) != 0) {
					insert = true;
				}
			}

			// format z licznikiem magazynowym (\L) - numeracja wg magazynu
			if ((format != null) && (format.length() > 0)) {
				// Any \L or \1L..\9L marker, matched case-insensitively, switches to the warehouse
				// counter. Clearing tran and insert means NumDok is neither inserted nor updated,
				// and countermag is read from NumMag without advancing it.
				if (findPattern(new StringBuffer(format), "L", true)[0] > -1) {
					tran = false;
					insert = false;
					magstart = 1;
					UdrStruct formatData = TPcmNumMag.readFormatAndCounter(
							rec,typDok2TypFormatu(tnumInt), magid, false, false, false);
					nr_mag = formatData.getFieldIntegerValue("countermag");
				}
			}

			// The POS number is appended only when the caller asks and the format has none. This
			// happens before the insert, so a newly stored format already includes it.
			if (((format != null) && (format.length() > 0)) && (!TDocumentNumberFormatter.containsPosNumber(format)) && colPosNrInFormat) {
				format = TDocumentNumberFormatter.appendPosNumber(format);
			}
			if (insert) {
				if (tran) {
					nri++;
				}
				// params already holds the mapped type as parameter 1, so positions 2 and 3
				// complete the insert. The new row starts at 1 when a number is taken and at 0
				// otherwise.
				params.add(TSqlDbFactory.createParam(2, nri));
				params.add(TSqlDbFactory.createParam(3, format));
				TSqlDbFactory.write(rec, "Insert into NumDok(typnumeru,licznik,format)values(?,?,?)", params, "", false);
			} else if (tran) {
				// Zwiększyć nr dokumentu
				ArrayList<ISqlDbStatementParam> updateParams = TSqlDbFactory.createEmptyParamList();
				// E.g. licznik 41 with tran=true stores 42 and returns counter 42. params.get(0)
				// is the mapped type set at the start.
				nri++;
				updateParams.add(TSqlDbFactory.createParam(1, nri));
				updateParams.add(TSqlDbFactory.createParam(2, (Integer)params.get(0).getValue()));
				TSqlDbFactory.write(rec, "Update NumDok SET licznik = ? WHERE typnumeru = ?", updateParams, "", false);
			} else if (magstart == 1 && takeNumber) {
				// Reached only for \L formats when the caller asked for a number. The NumMag
				// counter is advanced and stored, inserting the row if missing, and the same value
				// is returned in both fields, e.g. 7 becomes 8 for counter and countermag.
				nr_mag++;
				TPcmNumMag.updateOrInsertCounter(rec,nr_mag, typDok2TypFormatu(tnumInt), magid, false);
				nri= nr_mag;
			}

			TBasicUdrStruct retStruct = new TBasicUdrStruct();
			retStruct.addStringValue("format", format);
			retStruct.addIntegerValue("counter", nri);
			retStruct.addIntegerValue("countermag", nr_mag);
			
			if(commited) rec.commitTransaction();
			return retStruct;
			
		} 
		catch (ESqlDbException e1) { 
			// Rollback failures are swallowed so that the original exception is the one rethrown.
			try {if(commited) rec.rollbackTransaction();}catch (SQLException | SqlDbOutOfResourcesException e2) {}
			throw e1; 
		} catch (UdrException e1) { 
			try {if(commited) rec.rollbackTransaction();}catch (SQLException | SqlDbOutOfResourcesException e2) {}
			throw e1;
		} catch (SQLException e1) { 
			try {if(commited) rec.rollbackTransaction();}catch (SQLException | SqlDbOutOfResourcesException e2) {}
			throw new ESqlDbException(e1.getMessage(), e1); 
		} catch (SqlDbOutOfResourcesException e1) { 
			try {if(commited) rec.rollbackTransaction();}catch (SQLException | SqlDbOutOfResourcesException e2) {}
			throw new ESqlDbException(e1.getMessage(), e1); 
		} catch (SqlDbNoneTransactionException e1) {throw new ESqlDbException(e1.getMessage(), e1);}
	}
			

	/**
	 * Reads and, when tran is true, advances the counter, then formats the number with the current
	 * date.
	 */
	public static String readNextNrDok(ISqlDbResource rec, 
			int tnumInt, 
			int magid, 
			boolean tran,
			boolean colPosNrInFormat) throws ESqlDbException, UdrException{
		
		UdrStruct ofs = readFormatAndCounter(rec, tnumInt, magid, tran, colPosNrInFormat);		
		return getNrDokByStruct(ofs);
	}
	
	/**
	 * Zwraca sformatowany nr dokumentu na podstawie struktury zwróconej przez metode readFormatAndCounter.
	 * @param readFormatAndCounterResult- wynik metody readFormatAndCounter
	 * @return sformatowany numer dokumentu
	 * @throws UdrException
	 */
	public static String getNrDokByStruct(UdrStruct readFormatAndCounterResult) throws UdrException{
			
			// Uses the current date and passes -1 for the system and POS numbers, which
			// formatujNumerDokumentu then leaves unset.
			return formatujNumerDokumentu(
						TDateTimeFactory.createDateTime(), 
						readFormatAndCounterResult.getFieldIntegerValue("counter"),
						readFormatAndCounterResult.getFieldIntegerValue("countermag"),
						readFormatAndCounterResult.getFieldStringValue("format"),
						-1,
						-1);
	}

	/**
	 * Negative nrSysPara or nrKasaPara values are not set on the format data, so callers pass -1
	 * to omit them.
	 */
	static String formatujNumerDokumentu(
				IDateTime dtDataTransakcji,
				int nr_dok,
				int nr_mag,
				String wzorzecNr,
				int nrSysPara,
				int nrKasaPara) {
				
		// Utworzyć pełny nr dokumentu na podstawie wzorca formatu nr i wybranych danych dokumentu
		IDocumentNumberFormatData formatData = TDocumentNumberFormatter.createDocumentFormatData();
		
		formatData.setDocumentCounter(nr_dok);
		formatData.setDocumentCounterByMag(nr_mag);       	
		formatData.setDocumentDate(dtDataTransakcji);
		
		if(nrKasaPara >= 0) formatData.setPosNumber(nrKasaPara);
		if(nrSysPara >= 0) formatData.setReceiptSystemNumber(nrSysPara);
		
		return TDocumentNumberFormatter.createDocumentNumber(wzorzecNr, formatData);
 	}

	
	/**
	 * Maps a document type code to the TypNumeru key used in NumDok and NumMag, e.g. 33 to 6 and 2
	 * to 3. Any unlisted code maps to 0.
	 */
	private static int typDok2TypFormatu(int tnumInt) {
		switch (tnumInt) {
		case -2 /*WYP*/ : {return 34;}
		case -1 /*WPL*/ : {return 33;}
		case 2 /*PZ*/ : return 3;
		case 3 /*MP*/ : return 4;
		case 4 : return 2;
		case 5 /*WZ*/ : return 12;
		case 6 : return 13;
		case 8 /*ZWPAR*/ : return 11;
		case 10 /*RW*/ : return 18;
		case 16 : return 22;
		case 20 /*PARAGON*/ : return 30;
		case 21 /*DF/PAR*/ : return 31;
		case 23 : return 16;
		case 24 : return 25;
		case 25 /*REC*/ : return 41;
		case 26 /*ROZBD*/ : return 37;
		case 28 /*WZPAR*/ : return 43;
		case 33 /*FV*/ : {return 6;}
		case 36 /*FVKL*/ : {return 7;}
		case 37 /*KOFV*/ : {return tnumFaktKorForm;}
		case 45 /*ODBCZ*/ : return 54;
		case 49 : return 38;
		case 50 : return 35;
		case 52 /*KASY/UTARG*/ : return 29;
		case 53 /*DF/UTARG*/ : return 32;
		case 55 /*WP_LOJAL*/ : return 49;
		case 56 /*ZMKAS*/ : return 52;
		case 58 /*KORWZ*/ : return 58;
		case 59 /*ANUL/PAR*/ : return 53;
		case 75 /*SP_WIN*/ : return 68;
		case 76 /*ZW_WIN*/ : return 69;
		case 77 /*ZUZ_OPAK*/ : return 67;
		case 78 /*PRZES*/ : return 61;
		case 80 : {return 58;}
		case 100 /*ZM_ST_VAT*/ : return 71;
		default : return 0;
		}
	}
	
	/**
	 * Gives the built-in format for a document type when neither table supplies one. Unlisted
	 * types get the generic pattern, which readFormatAndCounter treats as no row to insert.
	 */
	private static String getStandartFormat(int typetan) {
		switch (typetan) {
		case -2 : {return "WYP/\\r\\M\\D/\\N/\\k";}
		case -1 : {return "WPL/\\r\\M\\D/\\N/\\k";}
		case 2 : {return "PZ/\\r/\\N";}
		case 3 : {return "MP/\\r/\\N";}
		case 5 : {return "WZ/\\r/\\N";}
		case 8 : {return "ZWPAR/\\r/\\N/\\k";}
		case 10 : return "RW/\\r/\\N";
		case 20 : return "PARAGON/\\r\\M\\D/\\B/\\k";
		case 21 : {return "DF/PAR/\\r\\M\\D/\\N/\\k";}
		case 25 : {return "REC/\\r/\\N/\\k";}
		case 26 : return "ROZBD/\\r/\\N";
		case 28 : return "DF/WZPAR/\\r\\M\\D/\\N/\\k";
		case 33 : {return "FV/\\r/\\N/\\k";}
		case 36 : {return "FVKL/\\r/\\N/\\k";}
		case 37 : {return "KOFV/\\r/\\N/\\k";}
		case 45 : return "ODBCZ/\\r/\\N";
		case 52 : return "KASY/UTARG/\\r\\M\\D/\\k";
		case 53 : return "DF/UTARG/\\r\\M\\D/\\N/\\k";
		case 55 : return "WP_LOJAL/\\r/\\N";
		case 56 : return "ZMKAS/\\r/\\N/\\k";
		case 58 : {return "KORWZ/\\r/\\N";}
		case 59 : {return "ANUL/PAR/\\r\\M\\D/\\N\\k";}
		case 75 : return "SP_WIN/\\r/\\N/\\k";
		case 76 : return "ZW_WIN/\\r/\\N/\\k";
		case 77 : return "ZUZ_OPAK/\\r/\\N";
		case 78 : return "PRZES/\\r/\\N";
		case 100 : return "ZM_ST_VAT/\\r\\N";
		default : return "/\\r\\M\\D/\\N/\\k";
		}
	}
	
	
/**
 * Turns the first \L, and the first of each \1L..\9L, into the matching \N marker. For example,
 * "WZ/\2L" becomes "WZ/\2N", so a NumMag format numbers from the NumDok counter. Only uppercase L
 * is matched, and an empty input returns empty.
 */
private static String convertMagCounterToNormalCounter(String magCounter) {
		
	StringBuffer sb = new StringBuffer(magCounter);
	int p;
	
	 p = sb.indexOf("\\L");
    if(p > -1) sb.replace(p, p+"\\L".length(), "\\N");
	
	p = sb.indexOf("\\1L");
    if(p > -1) sb.replace(p, p+"\\1L".length(), "\\1N");

    p = sb.indexOf("\\2L");
    if(p > -1) sb.replace(p, p+"\\2L".length(), "\\2N");

    p = sb.indexOf("\\3L");
    if(p > -1) sb.replace(p, p+"\\3L".length(), "\\3N");
  	
    p = sb.indexOf("\\4L");
    if(p > -1) sb.replace(p, p+"\\4L".length(), "\\4N");
 	
    p = sb.indexOf("\\5L");
    if(p > -1) sb.replace(p, p+"\\5L".length(), "\\5N");
   	
    p = sb.indexOf("\\6L");
    if(p > -1) sb.replace(p, p+"\\6L".length(), "\\6N");
    	
    p = sb.indexOf("\\7L");
    if(p > -1) sb.replace(p, p+"\\7L".length(), "\\7N");

    p = sb.indexOf("\\8L");
    if(p > -1) sb.replace(p, p+"\\8L".length(), "\\8N");

    p = sb.indexOf("\\9L");
    if(p > -1) sb.replace(p, p+"\\9L".length(), "\\9N");

    return sb.toString();
	}

	
	/**
	 * Builds an in-memory iterator of 29 rows, one per loop index. DocumentType in each row is the
	 * index i, not the type code looked up, so consumers rely on this index order. Indices 8 and
	 * 9, 20 and 24, and 17 and 27 look up the same code and so get the same format.
	 */
	public static UdrClosableIterator readFormatForImportData(ISqlDbResource rec, int magid, boolean saveRec) throws ESqlDbException, UdrException{
		try{
		TPcmNumDokUdrClosableIterator uit = new TPcmNumDokUdrClosableIterator();

		int i = 0;
		int tnum = 0;
		while(i<29) {  
			switch (i) {
			case 0 : tnum = -1; break;
			case 1 : tnum = -2; break;
			case 2 : tnum = 21; break;
			case 3 : tnum = 36; break;
			case 4 : tnum = 8; break;
			case 5 : tnum = 56; break;
			case 6 : tnum = 45; break;
			case 7 : tnum = 53; break;
			case 8 : tnum =  25; break;
			case 9 : tnum =  25; break;
			case 10 : tnum = 2; break;
			case 11 : tnum = 10; break;
			case 12: tnum = 28; break;
			case 13: tnum = 5; break;
			case 14: tnum = 75; break;
			case 15: tnum = 55; break;
			case 16: tnum = 77; break;
			case 17: tnum = 78; break;
			case 18: tnum = 3; break;
			case 19: tnum =49; break;
			case 20: tnum = 26; break;
			case 21: tnum = 16; break;
			case 22: tnum = 24; break;
			case 23: tnum = 23; break;
			case 24: tnum = 26; break;
			case 25: tnum = 6; break;
			case 26: tnum = 4; break;
			case 27: tnum = 78; break;
			case 28: tnum = 37; break;
			default:tnum = 0;break;
			}
		// tran=false, so reading these formats never advances NumDok counters. It may still insert
		// a default row.
		String format = readFormatAndCounter(rec, tnum, magid, false,false).getFieldStringValue("format");
		TBasicUdrStruct dbst = new TBasicUdrStruct();
		dbst.addIntegerValue("DocumentType", i);
		dbst.addStringValue("DocNumberFormat", format);
		uit.add(dbst);
		i++;
		}
		// toIterator must run after the last add, since next() reads the iterator it creates.
		uit.toIterator();
		return uit;
		}finally{
			// With saveRec set, the resource is released even when a lookup throws.
			if(saveRec){
				rec.release();
			}
		}
	}

	/**
	 * Returns {position, marker length, digit} for the first of \X, \1X..\9X found, checked in
	 * that order, or {-1, 0, 0} if none. The case-insensitive search works on a lowercased copy
	 * and leaves sb unchanged. E.g. "PAR/\2L" with pattern "L" matches at i=2, giving {4, 3, 2}.
	 */
	private static int[] findPattern(StringBuffer sb, String pattern, boolean caseInsensitive) {

		int[] result = new int[3];

		StringBuffer buff;

		if (caseInsensitive) {
			String ls = sb.toString().toLowerCase();
			buff = new StringBuffer(ls);
		} else
			buff = sb;

		int p = -1;
		int pl = 0;
		int level = 0;

		for (int i = 0; i <= 9; ++i) {

			String smask = "\\";
			if (i > 0)
				smask += Integer.toString(i);

			smask += pattern;

			if (caseInsensitive) {
				p = buff.indexOf(smask.toLowerCase());
			}
			else {
				p = buff.indexOf(smask);
			}

			if (p != -1) {
				level = i;
				pl = smask.length();
				break;
			}
		}

		result[0] = p;
		result[1] = pl;
		result[2] = level;

		return result;
	}

	
	/**
	 * Holds rows in a list. Call add for every row, then toIterator, then step with next().
	 * close() does nothing, and getCurrentValue returns null until the first next().
	 */
	private static class TPcmNumDokUdrClosableIterator implements UdrClosableIterator{

        ArrayList<UdrStruct> list = new ArrayList<>();
        public void toIterator(){
        	this.iter = list.iterator();
        }

        public void add(UdrStruct ust){
        	list.add(ust);
        }

        private Iterator<UdrStruct> iter;
		
        private UdrStruct curStruct;
        
        @Override
        public void close() {
		}

		@Override
		public boolean next() throws UdrException {
			if(iter.hasNext()){
				curStruct = iter.next();
				return true;
			}
			return false;
		}

		@Override
		public UdrStruct getCurrentValue() throws UdrException {
			return curStruct;
		}
	
	}

}
