package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.kk20db.TDbLibCustomer;
import pl.com.galnolix.kk20db.TDbLibDate;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static helpers and the nested row converter, with no state of its own, so the methods
 * can be called in any order; each one works on the ISqlDbResource it is given.
 */
public class TPcmKontrahent {

    /**
     * Returns true when at least one row has Zmiana at or after time, counting with COUNT(Zmiana);
     * with wszyscyKontrahenci false only rows with Odbiorca=1 are counted. Example: three
     * qualifying rows give ile 3 and the result true, while zero rows give false.
     */
    public static boolean updateInKontrahent(IDateTime time, boolean wszyscyKontrahenci, ISqlDbResource dbRes, boolean release) throws ESqlDbException {
        boolean ret = false;

        // The Odbiorca filter is appended to the text only in the restricted case, so one query
        // string serves both modes.
        String sql = "SELECT COUNT(Zmiana) ile FROM Kontrahent WHERE Zmiana>=? "
                + (wszyscyKontrahenci ? "" : " AND Odbiorca=1");
        
        // Parameter number 1 binds time to the single ? marker in the query.
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, time));
        
        // No row converter is given, so the returned struct carries the aggregate under its SQL
        // alias ile; release is passed so the factory can free the resource after this single
        // read.
        UdrStruct db_msg = TSqlDbFactory.readStructOrNullWithRowConv(dbRes, sql, params, null, release);
        
        try {
            // An error while reading the ile field is rethrown as ESqlDbException, so callers deal
            // with one exception type.
            int ile = db_msg.getFieldIntegerValue("ile");
            if (ile<=0) ret = false;
            else ret = true;
        } catch (UdrException e) {
            throw new ESqlDbException("Sprawdzenie klientów po czasie",e);
        }
        
        return ret;
    }

    /**
     * Returns true only when the pcmparRegulyRabatowe configuration value, trimmed, equals "1"
     * ignoring case; any other value gives false, including "0", blanks or "yes". The result is
     * passed to the row converter and decides whether its TypKarty slot copies PoziomRabatu or
     * stays 0. Every failure of the configuration read reaches the caller as a plain Exception.
     */
    private static boolean czyObslugaTypuKarty(ISqlDbResource dbRes) throws Exception {
    	boolean locObslugujTypKarty = false;
        if (Pcm72Konfig.getParamWartosc(dbRes, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparRegulyRabatowe).trim().equalsIgnoreCase("1")) {
    		locObslugujTypKarty = true;
    	}
    	return locObslugujTypKarty;
    }
    
    /**
     * Iterates rows changed at or after time, ordered by KontrId. For all contractors the query
     * left-joins Sklep, so each row also carries IsShop, which is non-null when a Sklep row shares
     * the id, and Rola; the converter turns these into its Sklep and MagazynCentralny slots. The
     * Odbiorca-only branch selects no join columns, so both slots come out false there.
     */
    public static UdrClosableIterator readUpdateInKontrahent(IDateTime time, boolean wszyscyKontrahenci, ISqlDbResource dbRes, boolean release) throws ESqlDbException {

        String sql;
        if(wszyscyKontrahenci) {
            sql = "SELECT K.*, S.SklepId as IsShop, S.Rola as Rola FROM Kontrahent K LEFT OUTER JOIN Sklep S ON (K.KontrId = S.SklepId) WHERE K.Zmiana >= ? order by K.KontrId";
        } else {
            sql = "SELECT * FROM Kontrahent WHERE Zmiana>=? AND Odbiorca=1 order by KontrId";
        }
        
        TKontrahentUdrRowConverter locUdrRowConverter = null;
        boolean locObslugujTypKarty = false;
        // A failure of the configuration check is wrapped in ESqlDbException with the same
        // message, matching this method's throws clause.
        try {
        	locObslugujTypKarty = czyObslugaTypuKarty(dbRes);
        } catch (Exception e) {
        	throw new ESqlDbException(e.getMessage(), e);
        } finally {
        	// The converter is given dbRes, so while the caller iterates it reads registration
        	// numbers and drivers for each row through the same resource.
        	locUdrRowConverter = new TKontrahentUdrRowConverter(dbRes, locObslugujTypKarty);
        }
        
        // createOneDateTimeParamList builds the one-element list that binds time to the ? marker.
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbFactory.createOneDateTimeParamList(time), 
							locUdrRowConverter, 
							release);
    }
    
    /**
     * Lists rows changed at or after time whose role flags match the requested ones. Chosen roles
     * are joined with OR inside one bracket, so a row needs only one of them; aktywny adds a
     * separate AND Aktywny=1 filter after the bracket. Example: dostawca and odbiorca true with
     * aktywny true gives "Zmiana>=? AND (Dostawca=1 OR  Odbiorca=1 )  AND Aktywny=1 ORDER BY
     * KontrId".
     */
    public static UdrClosableIterator czytajKontrahent(IDateTime time,
                                             boolean dostawca, boolean producent, boolean odbiorca, boolean aktywny,
                                             ISqlDbResource dbRes, boolean release) throws ESqlDbException {

        String sql = "SELECT * FROM Kontrahent WHERE Zmiana>=?";
        sql += " AND (";
        // zPlusem records whether the bracket already holds a condition, so each later condition
        // is prefixed with OR and the first one with a space only.
        boolean zPlusem = false;
        if(dostawca == true) {
            sql += "Dostawca=1";
            zPlusem = true;
        }
        if(producent == true) {
            sql += (zPlusem == true ? " OR " : " ") + "Producent=1";
            zPlusem = true;
        }
        if(odbiorca == true) {
            sql += (zPlusem == true ? " OR " : " ") + " Odbiorca=1";
            zPlusem = true;
        }
        sql += " ) ";
        if(aktywny == true) {
            sql += " AND Aktywny=1";
        }
        sql += " ORDER BY KontrId";
        
        TKontrahentUdrRowConverter locUdrRowConverter = null;
        boolean locObslugujTypKarty = false;
        try {
        	locObslugujTypKarty = czyObslugaTypuKarty(dbRes);
        } catch (Exception e) {
        	throw new ESqlDbException(e.getMessage(), e);
        } finally {
        	// The converter gets no resource, so its LicensePlates and CarDriverNames slots come
        	// out as empty strings and no extra queries run for each row.
        	locUdrRowConverter = new TKontrahentUdrRowConverter(null, locObslugujTypKarty);
        }
        
        // A null time is replaced by TDateTimeFactory.createDateTime(1L), so the ? marker always
        // receives a date value rather than null.
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, sql, 
    	        TSqlDbFactory.createOneDateTimeParamList( (time == null ? TDateTimeFactory.createDateTime((long) 1) : time) ), 
    	        locUdrRowConverter, 
    	        release);
    }
    
    /**
     * Selects rows whose Zmiana differs from ZmianaKk20Synch, or whose ZmianaKk20Synch is NULL,
     * which are the rows changed since writeNewKontrahentForSynch last stamped both columns with
     * one value. No parameters are bound. The all-contractors branch joins Sklep for IsShop but
     * does not select Rola, so the converter sets MagazynCentralny to false for every row.
     */
    public static UdrClosableIterator readUpdateInKontrahentForSynch(boolean wszyscyKontrahenci, ISqlDbResource dbRes, boolean release) throws ESqlDbException {
        String sql;
        if(wszyscyKontrahenci) {
            sql = "SELECT K.*, S.SklepId as IsShop FROM Kontrahent K LEFT OUTER JOIN Sklep S ON (K.KontrId = S.SklepId) WHERE K.Zmiana <>ZmianaKk20Synch OR ZmianaKk20Synch is NULL order by K.KontrId";
        } else {
            sql = "SELECT * FROM Kontrahent WHERE (Zmiana<>ZmianaKk20Synch OR ZmianaKk20Synch is NULL) AND Odbiorca=1 order by KontrId";
        }
        // The no-argument converter has no resource and card-type handling off, so registration
        // numbers and drivers are empty strings and TypKarty is 0.
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbFactory.createEmptyParamList(), new TKontrahentUdrRowConverter(), release);
    }

    /**
     * Clears IndeksCentr to an empty string on every row of the table; the statement has no WHERE
     * clause and takes no parameters.
     */
    public static void deleteAllIndeksCentr(ISqlDbResource dbRes, boolean release) throws ESqlDbException {
        String sql = "UPDATE Kontrahent SET IndeksCentr=''";
        TSqlDbNamedFactory.write(dbRes, sql, TSqlDbNamedFactory.createEmptyParamList(), "", release);
    }

    /**
     * Uses the same Zmiana >= time filter as readUpdateInKontrahent, but without the Sklep join or
     * the Odbiorca filter, and with the resource-less converter.
     */
    public static UdrClosableIterator readUpdateInAllKontrahent(IDateTime time, ISqlDbResource dbRes, boolean release) throws ESqlDbException {

        String sql = "SELECT * FROM Kontrahent WHERE Zmiana>=? order by KontrId";
        
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, time));
        
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, sql, params, new TKontrahentUdrRowConverter(), release);
    }
    
    /**
     * Selects rows whose Zmiana falls within the calendar day of date, from its midnight up to but
     * excluding the next midnight. Example: date on the 5th at 14:30 gives czasOd on the 5th at
     * 00:00:00 and czasDo on the 6th at 00:00:00. A non-null odDnia excludes rows whose Zmiana
     * equals it exactly, and tylkoZKodem also requires a non-null KodKontr. Ids in
     * kontrakhenciWylaczlniNaIds are OR-ed outside the bracket, so those rows come back whatever
     * their date.
     */
    public static UdrClosableIterator readKontrahenciZmienieniWDniu(IDateTime date, boolean tylkoZKodem, 
    		IDateTime odDnia, List<Integer> kontrakhenciWylaczlniNaIds, ISqlDbResource dbRes, boolean release) throws ESqlDbException {

    	// duplicate works on a copy, so the caller's date keeps its time of day while the copy is
    	// moved to midnight.
    	IDateTime minDateTime = date.duplicate();
        try {
			// A failed setTime only prints the stack trace; the copy then keeps its original time
			// of day and the query still runs.
			minDateTime.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
        IDateTime maxDateTime = date.duplicate();
        // The day is advanced before the time is reset, so the upper bound becomes the start of
        // the following day rather than a full day after the original moment.
        maxDateTime.addDays(1);
        try {
			maxDateTime.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		// The opening bracket groups the date and code filters, so the later OR on ids does not
		// combine with only the last of them.
		String sql = "SELECT * FROM Kontrahent WHERE (Zmiana >= :czasOd AND Zmiana < :czasDo ";
		if (odDnia != null) {
			sql += "AND Zmiana <> :excludeDate ";
		}
		if (tylkoZKodem) {
			sql += "AND KodKontr IS NOT NULL) ";
		} else {
			sql += ") ";
		}
		if (kontrakhenciWylaczlniNaIds != null && kontrakhenciWylaczlniNaIds.size() > 0) {
			// The list starts with -1, so each id can follow a comma. Ids are written into the SQL
			// text rather than bound as parameters. Example: ids 7 and 9 give "OR
			// Kontrahent.KontrId IN(-1,7,9)".
			sql += " OR Kontrahent.KontrId IN(-1";
			for (Integer kontrahentId : kontrakhenciWylaczlniNaIds) {
				sql += ",";
				sql += kontrahentId;
			}
			sql += ")";
		}
		ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
        list.add(TSqlDbNamedFactory.createParam("czasOd", minDateTime));
        list.add(TSqlDbNamedFactory.createParam("czasDo", maxDateTime));
        // excludeDate is always added to the list: the real odDnia when it is given, otherwise a
        // typed TIMESTAMP null; in the second case the SQL text has no :excludeDate marker.
        if (odDnia != null) {
        	list.add(TSqlDbNamedFactory.createParam("excludeDate", odDnia));
        } else {
        	list.add(TSqlDbNamedFactory.createNullParam("excludeDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }
        
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, list, new TKontrahentUdrRowConverter(), release);
    }

    /**
     * Lists active rows, those with Aktywny=1, changed on or after the midnight that starts date's
     * day; tylkoZKodem adds a KodKontr IS NOT NULL filter. Example: date at 09:15 on the 3rd gives
     * czasOd on the 3rd at 00:00:00, so every change made earlier that day is included.
     */
    public static UdrClosableIterator readKontrahenciZmienieniOdDnia(IDateTime date, boolean tylkoZKodem, ISqlDbResource dbRes, boolean release)
		throws ESqlDbException {

    	IDateTime minDateTime = date.duplicate();
        try {
			// As in readKontrahenciZmienieniWDniu, a failed setTime only prints the trace, and the
			// bound then keeps the original time of day.
			minDateTime.setTime(0, 0, 0);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
        
        // Each fragment ends with a space, so the optional filter and the final Zmiana condition
        // stay separated in the text.
        String sql = "SELECT * FROM Kontrahent WHERE Aktywny = 1 ";
        
        if (tylkoZKodem) {
        	sql += "AND KodKontr IS NOT NULL ";
        }
        
        sql += "AND Zmiana >= :czasOd";
        
        ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
        list.add(TSqlDbNamedFactory.createParam("czasOd", minDateTime));
        
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, list, new TKontrahentUdrRowConverter(), release);
    }
    
    /**
     * Reads every row of the table with no filter or ORDER BY, through the resource-less
     * converter.
     */
    public static UdrClosableIterator readAllKontrahent(ISqlDbResource dbRes, boolean release) throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, "SELECT * FROM Kontrahent", 
                TSqlDbFactory.createEmptyParamList(), new TKontrahentUdrRowConverter(), release);
    }

    /**
     * Returns an iterator of one-field rows, each holding the KontrId of a row whose Nip equals
     * nip; no match gives no rows and several matches give several rows.
     */
    public static UdrClosableIterator readKontrIdsByNip(String nip, ISqlDbResource dbRes, boolean release) throws ESqlDbException {
        String sql = "SELECT KontrId FROM Kontrahent WHERE Nip=:NIP";
        UdrRowConverter converter = DbFactory.createSingleFieldRowConverter("KontrId", UdrStruct.FieldType.INTEGER);
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbNamedFactory.createOneStringParamList("NIP", nip), converter, release);
    }
    
    /**
     * Collects into a list the KontrId of every row whose KodKarty equals kodKarty;
     * DbFactory.getIdListByName reads the KontrId field from each row the iterator returns.
     */
    public static List<Integer> readKontrIdsyByKodKarty(String kodKarty, ISqlDbResource dbRes, boolean release) throws ESqlDbException, UdrException {
    	List<Integer> locRetKontrIds = null;
        String sql = "SELECT KontrId FROM Kontrahent WHERE KodKarty=:KodKarty";
        UdrRowConverter converter = DbFactory.createSingleFieldRowConverter("KontrId", UdrStruct.FieldType.INTEGER);
        UdrClosableIterator locUdrIterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbNamedFactory.createOneStringParamList("KodKarty", kodKarty), converter, release);
        locRetKontrIds = DbFactory.getIdListByName(locUdrIterator, "KontrId");
        return locRetKontrIds;
    }
    
    /**
     * Reads one row by KontrId with no converter, so the struct keeps the table's own column names
     * and types, unlike kontrahentReadForSynch.
     */
    public static UdrStruct kontrahentRead(int kontrId, ISqlDbResource dbRes, boolean release) throws ESqlDbException {
        String sql = "SELECT * FROM Kontrahent WHERE KontrId=:KontrId";
        
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("KontrId", kontrId));
        
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, params, null, release);
    }
    
    /**
     * Same lookup as kontrahentRead, but the row goes through TKontrahentUdrRowConverter, so the
     * struct has the converted layout with boolean flags and decoded Rezerwa1 values.
     */
    public static UdrStruct kontrahentReadForSynch(int kontrId, ISqlDbResource dbRes, boolean release) throws ESqlDbException {
        String sql = "SELECT * FROM Kontrahent WHERE KontrId=:KontrId";
        
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("KontrId", kontrId));
        
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, params, new TKontrahentUdrRowConverter(), release);
    }
    
    /**
     * Returns KodKarty for the id only when the row also has Odbiorca=1; when no struct comes back
     * the method returns null instead of reading a field.
     */
    public static String readKodKartyByKontrid(int kontrId, ISqlDbResource dbRes, boolean release) throws ESqlDbException, UdrException {
        String sql = "SELECT kodkarty FROM Kontrahent where kontrid = ? AND Odbiorca=1";
        
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, kontrId));
        
        UdrStruct locKontrStruct = TSqlDbFactory.readStructOrNullWithRowConv(dbRes, sql, params, null, release);
        return locKontrStruct == null ? null : locKontrStruct.getFieldStringValue("kodkarty");
    }

    /**
     * Positional insert listing 37 columns: 36 ? markers bound by writeKontrahent in column order,
     * and Zmiana set by the database's GETDATE(). Adding a column here means adding a marker and a
     * parameter at the same position in writeKontrahent.
     */
    private static String kontrahentInsert() {
        return "INSERT INTO Kontrahent(nazwa,naprzelewie1,naprzelewie2,skrot, ulica,kod,miasto,telefon, "+
                " fax,email,bank,konto , nip,staly,dostawca,rabatdost, "+
                " formaplatdost,termPlatDost,czasRealZam,producent, "+
                " odbiorca,rabatodb,formaplatodb,termplatodb, maxkredyt,maxpotermplat,"+
                "kodkarty,kartaaktywna, termwaznkarty, poziomrabatu, nranalityki, "+
                "kodKontr, zakPracChron, aktywny, rezerwa1,rezerwa2,zmiana ) Values(?,?,?,?, "+
                "?,?,?,?, "+
                "?,?,?,?, "+
                "?,?,?,?, "+
                "?,?,?,?, "+ 
                " ?,?,?,?, "+
                "?,?,?,?, "+
                "?,?,?,?, "+
                "?,?,?,?,GETDATE())";
    }
    /**
     * Inserts a new row from a struct that uses other field names, such as name, city, zipcode,
     * IsRetailCustomer and Cards, copying each into the matching local column value. A field is
     * taken only when present, non-null and of the expected Java type; otherwise the local default
     * stays, so a wrong-typed value is ignored rather than raising an error. Returns what
     * TSqlDbFactory.write returns for the insert.
     */
    public static int writeKontrahent(UdrStruct udrStruct, ISqlDbResource dbRes,
            String raportArg, boolean			release) throws 
                UdrException, ESqlDbException {
        
        IDateTime waznoscKarty;
        try {
            // The default card expiry is 31 December four years after the current year; for a
            // current year Y that is the end of Y+4.
            waznoscKarty = TDateTimeFactory.createDateTime(TDateTimeFactory.createDateTime().getYear()+4, 12, 31);
        } catch (EInvalidDateTimeException ex) {
            // If that date cannot be built, the current date and time serve as the expiry.
            waznoscKarty = TDateTimeFactory.createDateTime();
        }
        String nazwa = "",naPrzelewie1 = "",naPrzelewie2 = "",skrot = "",
                ulica = "", kod = "", miasto = "",
                telefon ="",fax = "",eMail = "",bank = "", konto = "", nip = "",
                nrAnalityki = "", KodKontr = "",rezerwa1= "",rezerwa2 = "",
                kodKarty = "";
        // A new row starts with an inactive card, kartaAktywna 0, but as an active contractor,
        // aktywny 1; only a Cards entry can change the card state.
        Integer kartaAktywna = 0,aktywny=1;
        
        // maxPoTermPlat starts at -1 and every other number at 0; the rabat and credit amounts
        // start at BigDecimal zero.
        Integer staly =0 ,dostawca = 0,
                formaPlatDost = 0, termPlatDost = 0 , czasRealZam = 0 , 
                producent = 0,  odbiorca  = 0,
                formaPlatOdb = 0, termPlatOdb = 0 ,
                maxPoTermPlat = -1, poziomRabatu =0 ,zakPracChron=0;
        BigDecimal rabatDost = new BigDecimal(0), rabatOdb = new BigDecimal(0), maxKredyt = new BigDecimal(0);
        // The expiry is turned into a Timestamp once here; a Date from the first Cards entry
        // replaces it later.
        Timestamp ts_termWaznKarty = new java.sql.Timestamp(waznoscKarty.getTime().getTime());
        
        // fieldName is reused for each lookup, and the hasField, non-null and instanceof checks
        // run in that order, so a missing field never reaches a getter.
        String fieldName = "name";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) nazwa = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "city"; 
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) miasto = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "zipcode"; 
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) kod = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "street"; 
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) ulica = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "bankname"; 
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) bank = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "bankAccount"; 
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) konto = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "nip";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) nip = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "phonenumber";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) telefon = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "email";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) eMail = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "DiscountLevel";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof Integer) poziomRabatu = udrStruct.getFieldIntegerValue(fieldName); 
        }
        fieldName = "DiscountRate";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            // DiscountRate is divided by 100 through moveDecimalPoint(-2) before being stored as
            // rabatOdb, e.g. 15 becomes 0.15; the row converter does the reverse when it fills its
            // DiscountRate slot.
            if(udrStruct.getFieldObjectValue(fieldName) instanceof BigDecimal) 
                rabatOdb = TNumbersFactory.createNumber( udrStruct.getFieldBigDecimalValue(fieldName) ).moveDecimalPoint(-2).asBigDecimal();
        }
        
        fieldName = "AbbrevName";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof String) skrot = udrStruct.getFieldStringValue(fieldName); 
        }
        
        fieldName = "LoyaltyPoints";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof BigDecimal) {
                // LoyaltyPoints are encoded into the Rezerwa1 text by TPcmLoyalty.zakodujPunkty,
                // starting from an empty string, so in this path Rezerwa1 carries the points and
                // none of the setting codes built by codeRezerwa1.
                rezerwa1 = TPcmLoyalty.zakodujPunkty("", TNumbersFactory.createNumber( udrStruct.getFieldBigDecimalValue(fieldName) ) );
            }
        }
        
        // IsRetailCustomer sets odbiorca first; IsCustomer is checked only when that left it at 0,
        // so either flag being true stores Odbiorca=1.
        fieldName = "IsRetailCustomer";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof Boolean){
		odbiorca = (udrStruct.getFieldBooleanValue(fieldName) == true ? 1 : 0);
            }
        }
        
        if(odbiorca == 0){
            fieldName = "IsCustomer";
            if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
                if(udrStruct.getFieldObjectValue(fieldName) instanceof Boolean){
                    odbiorca = (udrStruct.getFieldBooleanValue(fieldName) == true ? 1 : 0);
                }
            }
        }
        
        fieldName = "IsManufacturer";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof Boolean){
		producent = (udrStruct.getFieldBooleanValue(fieldName) == true ? 1 : 0);
            }
        }
        
        fieldName = "IsSupplier";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof Boolean){
                dostawca = (udrStruct.getFieldBooleanValue(fieldName) == true ? 1 : 0);
            }
        }
        
        fieldName = "IsShop";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof Boolean){
                
            }
        }
        
        fieldName = "IsCentralStore";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
            if(udrStruct.getFieldObjectValue(fieldName) instanceof Boolean){
            
            }
        }
        
        // Only the first entry of the Cards table is read. Its Date sets the card expiry, Lock
        // true gives kartaAktywna 0 and Lock false gives 1, and CardCode becomes the card code;
        // later entries are ignored.
        fieldName = "Cards";
        if(udrStruct.hasField(fieldName) == true && udrStruct.getFieldObjectValue(fieldName) != null) {
        	if(udrStruct.getFieldObjectValue(fieldName) instanceof UdrTable)  {
	        	UdrTable table = udrStruct.getFieldTableValue(fieldName);
	        	if(table.getCount()>0) {
					UdrStruct struct = (UdrStruct) table.getValue(0);
					// From here fieldName names fields of the card struct, not of udrStruct.
					fieldName = "Date";
					if(struct.hasField(fieldName) == true && struct.getFieldObjectValue(fieldName) != null) {
						if(struct.getFieldObjectValue(fieldName) instanceof Date){
							ts_termWaznKarty = new java.sql.Timestamp(struct.getFieldDateValue(fieldName).getTime());
						}
					}
	                fieldName = "Lock";
	                if(struct.hasField(fieldName) == true && struct.getFieldObjectValue(fieldName) != null) {
	                	if(struct.getFieldObjectValue(fieldName) instanceof Boolean){
	                		kartaAktywna = (struct.getFieldBooleanValue(fieldName) == true ? 0 : 1);
	                	}
	                }
	                fieldName = "CardCode";
	                if(struct.hasField(fieldName) == true && struct.getFieldObjectValue(fieldName) != null) {
	                	if(struct.getFieldObjectValue(fieldName) instanceof String){
	                		kodKarty = struct.getFieldStringValue(fieldName);
	                	}
	                }

	            }
        	}
        }
       
        
        // Parameters are numbered 1 to 36 in the column order of kontrahentInsert. Strings go
        // through strMax so each fits its column width, e.g. a 130-character name is cut to 120.
        // naPrzelewie1, naPrzelewie2, fax, nrAnalityki, KodKontr and rezerwa2 are never read from
        // the struct, so they are written as empty strings.
        ArrayList params = TSqlDbFactory.createEmptyParamList();
        
        params.add(TSqlDbFactory.createParam(1,strMax(nazwa, 120) ));
        params.add(TSqlDbFactory.createParam(2,strMax(naPrzelewie1, 40) ));
        params.add(TSqlDbFactory.createParam(3,strMax(naPrzelewie2, 40) ));
        params.add(TSqlDbFactory.createParam(4,strMax(skrot, 40) ));
        
        params.add(TSqlDbFactory.createParam(5,strMax(ulica, 60) ));
        params.add(TSqlDbFactory.createParam(6,strMax(kod, 10) ));
        params.add(TSqlDbFactory.createParam(7,strMax(miasto, 40) ));
        params.add(TSqlDbFactory.createParam(8,strMax(telefon, 60) ));
        
        params.add(TSqlDbFactory.createParam(9,strMax(fax, 60) ));
        params.add(TSqlDbFactory.createParam(10,strMax(eMail, 60) ));
        params.add(TSqlDbFactory.createParam(11,strMax(bank, 60) ));
        params.add(TSqlDbFactory.createParam(12,strMax(konto, 60) ));
        
        params.add(TSqlDbFactory.createParam(13,strMax(nip, 40) ));
        params.add(TSqlDbFactory.createParam(14,staly ));
        params.add(TSqlDbFactory.createParam(15,dostawca ));
        params.add(TSqlDbFactory.createParam(16,rabatDost ));

        params.add(TSqlDbFactory.createParam(17,formaPlatDost ));
        params.add(TSqlDbFactory.createParam(18,termPlatDost ));
        params.add(TSqlDbFactory.createParam(19,czasRealZam ));
        params.add(TSqlDbFactory.createParam(20,producent ));
        
        params.add(TSqlDbFactory.createParam(21,odbiorca ));
        params.add(TSqlDbFactory.createParam(22,rabatOdb ));
        params.add(TSqlDbFactory.createParam(23,formaPlatOdb ));
        params.add(TSqlDbFactory.createParam(24,termPlatOdb ));
        
        params.add(TSqlDbFactory.createParam(25,maxKredyt ));
        params.add(TSqlDbFactory.createParam(26,maxPoTermPlat ));
        params.add(TSqlDbFactory.createParam(27,strMax(kodKarty, 20) ));
        params.add(TSqlDbFactory.createParam(28,kartaAktywna ));
        
        params.add(TSqlDbFactory.createParam(29,ts_termWaznKarty ));
        params.add(TSqlDbFactory.createParam(30,poziomRabatu ));
        params.add(TSqlDbFactory.createParam(31,strMax(nrAnalityki, 20) ));
        params.add(TSqlDbFactory.createParam(32,strMax(KodKontr, 20) ));
        
        params.add(TSqlDbFactory.createParam(33,zakPracChron ));
        params.add(TSqlDbFactory.createParam(34,aktywny ));
        params.add(TSqlDbFactory.createParam(35,strMax(rezerwa1, 40) ));
        params.add(TSqlDbFactory.createParam(36,strMax(rezerwa2, 40) ));
        
        // The insert text is rebuilt by kontrahentInsert on each call; raportArg and release go
        // straight to the factory.
        return TSqlDbFactory.write(dbRes, kontrahentInsert(), 
            params, raportArg, release);
    }
    
    /**
     * Reads the id, IndeksCentr and the four role flags of every row with no converter, so the
     * values keep their raw column types.
     */
    public static UdrClosableIterator kontrahentReadIdAndIndeksCentr(ISqlDbResource dbRes, boolean release) throws ESqlDbException {
    	return TSqlDbFactory.readIteratorWithRowConv(dbRes, 
    			"SELECT KontrId,IndeksCentr,Staly,Producent,Dostawca,Odbiorca FROM Kontrahent",
    			TSqlDbFactory.createEmptyParamList(), null, release);
    }
    
    /**
     * Same shape as kontrahentReadIdAndIndeksCentr, but the IndeksCentr value comes from
     * KontrOpis.Tekst with Znaczenie=9, the entry that writeZnaczenieCentrKontrId maintains.
     * Because the Znaczenie test is in the WHERE clause, contractors with no such KontrOpis entry
     * are left out despite the outer join.
     */
    public static UdrClosableIterator kontrahentReadIdAndCentraKontrIdForJD(ISqlDbResource dbRes, boolean release) throws ESqlDbException {
    	return TSqlDbFactory.readIteratorWithRowConv(dbRes, 
    			"SELECT K.KontrId,Staly,Producent,Dostawca,Odbiorca,KO.Tekst AS IndeksCentr FROM Kontrahent K LEFT OUTER JOIN KontrOpis KO ON K.KontrId=KO.KontrID WHERE KO.Znaczenie=9",
    			TSqlDbFactory.createEmptyParamList(), null, release);
    }
    
    /**
     * Reads the id and NIP of every row with no filter and no converter.
     */
    public static UdrClosableIterator kontrahentReadIdAndNIP(ISqlDbResource dbRes, boolean release) throws ESqlDbException {
        UdrClosableIterator iterator = TSqlDbFactory.readIteratorWithRowConv(dbRes, "SELECT KontrId, NIP FROM Kontrahent", TSqlDbFactory.createEmptyParamList(), null, release);
        return iterator;
    }

    /**
     * Counts rows having every requested flag; the flags are AND-ed here, whereas czytajKontrahent
     * ORs the roles. "WHERE 1=1" lets each filter start with AND, and with all flags false every
     * row is counted. Example: dostawca and aktywny true count only active suppliers. Returns 0
     * when no struct comes back or it lacks the KontrahentCount field.
     */
    public static int readCustomersCountForType(boolean dostawca, boolean producent, boolean odbiorca, boolean aktywny,
            ISqlDbResource dbRes, boolean release) throws UdrException, ESqlDbException {

        int kontrahentCount = 0;
        
        String sql = "SELECT COUNT(*) AS KontrahentCount FROM Kontrahent WHERE 1=1";
        
        if (dostawca) {
        	sql += " AND Dostawca=1";
        }
        if (producent) {
        	sql += " AND Producent=1";
        }
        if (odbiorca) {
        	sql += " AND Odbiorca=1";
        }
        if (aktywny) {
        	sql += " AND Aktywny=1";
        }
        
        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, 
                sql,
                TSqlDbNamedFactory.createEmptyParamList(), null, release);

        if (udrStruct != null && udrStruct.hasField("KontrahentCount")) {
        	kontrahentCount = udrStruct.getFieldIntegerValue("KontrahentCount");
        }
        return kontrahentCount;
    }

    /**
     * Sets IndeksCentr of the row with the given id; all other columns, including Zmiana, are left
     * unchanged.
     */
    public static void updateIndeksCentr(Integer kontrId, String indeksCentr,
    		ISqlDbResource dbRes, boolean release) throws UdrException, ESqlDbException {
            
        String sql = "UPDATE Kontrahent SET IndeksCentr=:indeksCentr WHERE KontrId=:kontrId";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
        params.add(TSqlDbNamedFactory.createParam("indeksCentr", indeksCentr));
        
        TSqlDbNamedFactory.write(dbRes, sql, params, "", release);
    }

    /**
     * Replaces the contractor's KontrOpis entry with Znaczenie 9: the existing entry is deleted
     * first, so the insert does not add a second one. The delete runs with release false to keep
     * the resource open for the insert, and only the insert honours the caller's release flag.
     */
    public static void writeZnaczenieCentrKontrId(Integer kontrId, String indeks,
                ISqlDbResource dbRes, boolean release) throws UdrException, ESqlDbException {
         
        String sql = "DELETE FROM KontrOpis WHERE KontrId=:KontrId AND Znaczenie=:Znaczenie";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
        params.add(TSqlDbNamedFactory.createParam("Znaczenie", "9"));
        
        TSqlDbNamedFactory.write(dbRes, sql, params, "", false);

        sql = "INSERT INTO KontrOpis(KontrId,Znaczenie,Tekst) VALUES (:KontrId,:Znaczenie,:Tekst)";
        
        params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
        params.add(TSqlDbNamedFactory.createParam("Znaczenie", "9"));
        params.add(TSqlDbNamedFactory.createParam("Tekst", indeks));
        
        TSqlDbNamedFactory.write(dbRes, sql, params, "", release);
   }
    
    /**
     * Returns the full UPDATE, keyed by :KontrId, or the INSERT text with named markers; both name
     * the same columns, so writeNewKontrahent binds one parameter set to either and adds KontrId
     * only for the update.
     */
    private static String saveKontrahent(boolean update) {
        if(update == true) {
            return "UPDATE Kontrahent " +
            "SET AkwId=:AkwId, Nazwa=:Nazwa, NaPrzelewie1=:NaPrzelewie1, NaPrzelewie2=:NaPrzelewie2, "+
            "Skrot=:Skrot, Ulica=:Ulica, Kod=:Kod, Miasto=:Miasto, Telefon=:Telefon, Fax=:Fax, "+
            "EMail=:EMail, Bank=:Bank, Konto=:Konto, NIP=:NIP, Staly=:Staly, Dostawca=:Dostawca, "+
            "RabatDost=:RabatDost, FormaPlatDost=:FormaPlatDost, TermPlatDost=:TermPlatDost, "+
            "CzasRealZam=:CzasRealZam, Producent=:Producent, Odbiorca=:Odbiorca, RabatOdb=:RabatOdb, "+
            "FormaPlatOdb=:FormaPlatOdb, TermPlatOdb=:TermPlatOdb, MaxKredyt=:MaxKredyt, MaxPoTermPlat=:MaxPoTermPlat, "+
            "KodKarty=:KodKarty, KartaAktywna=:KartaAktywna, TermWaznKarty=:TermWaznKarty, "+
            "PoziomRabatu=:PoziomRabatu, NrAnalityki=:NrAnalityki, KodKontr=:KodKontr, "+
            "ZakPracChron=:ZakPracChron, Aktywny=:Aktywny, Rezerwa1=:Rezerwa1, Rezerwa2=:Rezerwa2"+
                ", CentrKontrId=:CentrKontrId"+
                ", Zmiana=:Zmiana"+
                ", IndeksCentr=:IndeksCentr"+
            " WHERE KontrId=:KontrId";
        } else {
            return "INSERT INTO Kontrahent(AkwId,Nazwa,NaPrzelewie1,NaPrzelewie2,Skrot,Ulica,Kod,Miasto,Telefon,Fax,"+
            "EMail,Bank,Konto,NIP,Staly,Dostawca,RabatDost,FormaPlatDost,TermPlatDost,CzasRealZam,"+
            "Producent,Odbiorca,RabatOdb,FormaPlatOdb,TermPlatOdb,MaxKredyt,MaxPoTermPlat,"+
            "KodKarty,KartaAktywna,TermWaznKarty,PoziomRabatu,NrAnalityki,KodKontr,"+
            "ZakPracChron,Aktywny,Rezerwa1,Rezerwa2"+
                ",CentrKontrId"+
                ",Zmiana"+
                ",IndeksCentr"+
                ") VALUES(:AkwId,:Nazwa,:NaPrzelewie1,:NaPrzelewie2,:Skrot,:Ulica,:Kod,:Miasto,:Telefon,:Fax,:EMail,"+
                ":Bank,:Konto,:NIP,:Staly,:Dostawca,:RabatDost,:FormaPlatDost,:TermPlatDost,:CzasRealZam,"+
                ":Producent,:Odbiorca,:RabatOdb,:FormaPlatOdb,:TermPlatOdb,:MaxKredyt,:MaxPoTermPlat,"+
                ":KodKarty,:KartaAktywna,:TermWaznKarty,:PoziomRabatu,:NrAnalityki,:KodKontr,"+
                ":ZakPracChron,:Aktywny,:Rezerwa1,:Rezerwa2"+
                ",:CentrKontrId"+
                ",:Zmiana"+
                ",:IndeksCentr"+
                ")";
        }
    }

    /**
     * Same pair of statements as saveKontrahent plus ZmianaKk20Synch, which
     * writeNewKontrahentForSynch sets to the same value as Zmiana.
     */
    private static String saveKontrahentForSynch(boolean update) {
        if(update == true) {
            return "UPDATE Kontrahent " +
            "SET AkwId=:AkwId, Nazwa=:Nazwa, NaPrzelewie1=:NaPrzelewie1, NaPrzelewie2=:NaPrzelewie2, "+
            "Skrot=:Skrot, Ulica=:Ulica, Kod=:Kod, Miasto=:Miasto, Telefon=:Telefon, Fax=:Fax, "+
            "EMail=:EMail, Bank=:Bank, Konto=:Konto, NIP=:NIP, Staly=:Staly, Dostawca=:Dostawca, "+
            "RabatDost=:RabatDost, FormaPlatDost=:FormaPlatDost, TermPlatDost=:TermPlatDost, "+
            "CzasRealZam=:CzasRealZam, Producent=:Producent, Odbiorca=:Odbiorca, RabatOdb=:RabatOdb, "+
            "FormaPlatOdb=:FormaPlatOdb, TermPlatOdb=:TermPlatOdb, MaxKredyt=:MaxKredyt, MaxPoTermPlat=:MaxPoTermPlat, "+
            "KodKarty=:KodKarty, KartaAktywna=:KartaAktywna, TermWaznKarty=:TermWaznKarty, "+
            "PoziomRabatu=:PoziomRabatu, NrAnalityki=:NrAnalityki, KodKontr=:KodKontr, "+
            "ZakPracChron=:ZakPracChron, Aktywny=:Aktywny, Rezerwa1=:Rezerwa1, Rezerwa2=:Rezerwa2"+
                ", CentrKontrId=:CentrKontrId"+
                ", Zmiana=:Zmiana"+
                ",ZmianaKk20Synch=:ZmianaKk20Synch"+
                ", IndeksCentr=:IndeksCentr"+
            " WHERE KontrId=:KontrId";
        } else {
            return "INSERT INTO Kontrahent(AkwId,Nazwa,NaPrzelewie1,NaPrzelewie2,Skrot,Ulica,Kod,Miasto,Telefon,Fax,"+
            "EMail,Bank,Konto,NIP,Staly,Dostawca,RabatDost,FormaPlatDost,TermPlatDost,CzasRealZam,"+
            "Producent,Odbiorca,RabatOdb,FormaPlatOdb,TermPlatOdb,MaxKredyt,MaxPoTermPlat,"+
            "KodKarty,KartaAktywna,TermWaznKarty,PoziomRabatu,NrAnalityki,KodKontr,"+
            "ZakPracChron,Aktywny,Rezerwa1,Rezerwa2"+
                ",CentrKontrId"+
                ",Zmiana"+
                ",IndeksCentr"+
                ",ZmianaKk20Synch"+
                ") VALUES(:AkwId,:Nazwa,:NaPrzelewie1,:NaPrzelewie2,:Skrot,:Ulica,:Kod,:Miasto,:Telefon,:Fax,:EMail,"+
                ":Bank,:Konto,:NIP,:Staly,:Dostawca,:RabatDost,:FormaPlatDost,:TermPlatDost,:CzasRealZam,"+
                ":Producent,:Odbiorca,:RabatOdb,:FormaPlatOdb,:TermPlatOdb,:MaxKredyt,:MaxPoTermPlat,"+
                ":KodKarty,:KartaAktywna,:TermWaznKarty,:PoziomRabatu,:NrAnalityki,:KodKontr,"+
                ":ZakPracChron,:Aktywny,:Rezerwa1,:Rezerwa2"+
                ",:CentrKontrId"+
                ",:Zmiana"+
                ",:IndeksCentr"+
                ",:ZmianaKk20Synch"+
                ")";
        }
    }

    /**
     * Updates the row when the struct has KontrId and inserts otherwise. Every column field except
     * AkwId, CentrKontrId and IndeksCentr is read without a hasField check, so the struct has to
     * supply all of them; those three are bound as typed NULL when absent. On update the method
     * returns the struct's KontrId; on insert it returns the result of write.
     */
    public static int writeNewKontrahent(UdrStruct struct, ISqlDbResource dbRes,
                        String raportArg, boolean			release) throws UdrException, ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        boolean update = false;
        if(struct.hasField("KontrId")) {
            params.add(TSqlDbNamedFactory.createParam("KontrId", struct.getFieldIntegerValue("KontrId")));
            update = true;
        }
        // String fields are cut by strMax to the same widths writeKontrahent uses, so both insert
        // paths store values of equal maximum length.
        params.add(TSqlDbNamedFactory.createParam("Nazwa", strMax(struct.getFieldStringValue("Nazwa"), 120)) );
        params.add(TSqlDbNamedFactory.createParam("NaPrzelewie1", strMax(struct.getFieldStringValue("NaPrzelewie1"), 40)) );
        params.add(TSqlDbNamedFactory.createParam("NaPrzelewie2", strMax(struct.getFieldStringValue("NaPrzelewie2"), 40)) );
        params.add(TSqlDbNamedFactory.createParam("Skrot", strMax(struct.getFieldStringValue("Skrot"), 40)) );
        params.add(TSqlDbNamedFactory.createParam("Ulica", strMax(struct.getFieldStringValue("Ulica"), 60)) );
        params.add(TSqlDbNamedFactory.createParam("Kod", strMax(struct.getFieldStringValue("Kod"), 10)) );
        params.add(TSqlDbNamedFactory.createParam("Miasto", strMax(struct.getFieldStringValue("Miasto"), 40)) );
        params.add(TSqlDbNamedFactory.createParam("Telefon", strMax(struct.getFieldStringValue("Telefon"), 60)) );
        params.add(TSqlDbNamedFactory.createParam("Fax", strMax(struct.getFieldStringValue("Fax"), 60)) );
        params.add(TSqlDbNamedFactory.createParam("EMail", strMax(struct.getFieldStringValue("EMail"), 60)) );
        params.add(TSqlDbNamedFactory.createParam("Bank", strMax(struct.getFieldStringValue("Bank"), 60)) );
        params.add(TSqlDbNamedFactory.createParam("Konto", strMax(struct.getFieldStringValue("Konto"), 60)) );
        params.add(TSqlDbNamedFactory.createParam("NIP", strMax(struct.getFieldStringValue("NIP"), 40)) );
        params.add(TSqlDbNamedFactory.createParam("Staly", struct.getFieldIntegerValue("Staly")) );
        params.add(TSqlDbNamedFactory.createParam("Dostawca", struct.getFieldIntegerValue("Dostawca")) );
        params.add(TSqlDbNamedFactory.createParam("RabatDost", struct.getFieldBigDecimalValue("RabatDost")) );
        params.add(TSqlDbNamedFactory.createParam("FormaPlatDost", struct.getFieldIntegerValue("FormaPlatDost")) );
        params.add(TSqlDbNamedFactory.createParam("TermPlatDost", struct.getFieldIntegerValue("TermPlatDost")) );
        params.add(TSqlDbNamedFactory.createParam("CzasRealZam", struct.getFieldIntegerValue("CzasRealZam")) );
        params.add(TSqlDbNamedFactory.createParam("Producent", struct.getFieldIntegerValue("Producent")) );
        params.add(TSqlDbNamedFactory.createParam("Odbiorca", struct.getFieldIntegerValue("Odbiorca")) );
        params.add(TSqlDbNamedFactory.createParam("RabatOdb", struct.getFieldBigDecimalValue("RabatOdb")) );
        params.add(TSqlDbNamedFactory.createParam("FormaPlatOdb", struct.getFieldIntegerValue("FormaPlatOdb")) );
        params.add(TSqlDbNamedFactory.createParam("TermPlatOdb", struct.getFieldIntegerValue("TermPlatOdb")) );
        params.add(TSqlDbNamedFactory.createParam("MaxKredyt", struct.getFieldBigDecimalValue("MaxKredyt")) );
        params.add(TSqlDbNamedFactory.createParam("MaxPoTermPlat", struct.getFieldIntegerValue("MaxPoTermPlat")) );
        params.add(TSqlDbNamedFactory.createParam("KodKarty", strMax(struct.getFieldStringValue("KodKarty"), 20)) );
        params.add(TSqlDbNamedFactory.createParam("KartaAktywna", struct.getFieldIntegerValue("KartaAktywna")) );
        params.add(TSqlDbNamedFactory.createParam("TermWaznKarty", struct.getFieldDateValue("TermWaznKarty")) );
        params.add(TSqlDbNamedFactory.createParam("PoziomRabatu", struct.getFieldIntegerValue("PoziomRabatu")) );
        params.add(TSqlDbNamedFactory.createParam("NrAnalityki", strMax(struct.getFieldStringValue("NrAnalityki"), 20)) );
        params.add(TSqlDbNamedFactory.createParam("KodKontr", strMax(struct.getFieldStringValue("KodKontr"), 20)) );
        params.add(TSqlDbNamedFactory.createParam("ZakPracChron", struct.getFieldIntegerValue("ZakPracChron")) );
        params.add(TSqlDbNamedFactory.createParam("Aktywny", struct.getFieldIntegerValue("Aktywny")) );
        params.add(TSqlDbNamedFactory.createParam("Rezerwa1", strMax(struct.getFieldStringValue("Rezerwa1"), 40)) );
        params.add(TSqlDbNamedFactory.createParam("Rezerwa2", strMax(struct.getFieldStringValue("Rezerwa2"), 40)) );
        params.add(TSqlDbNamedFactory.createParam("Zmiana", struct.getFieldDateValue("Zmiana")) );
        
        if(struct.hasField("AkwId")) {
            params.add(TSqlDbNamedFactory.createParam("AkwId", struct.getFieldIntegerValue("AkwId")) );
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("AkwId", ISqlDbStatementBaseParam.ParamType.INTEGER) ); 
        }
        if(struct.hasField("CentrKontrId")) {
            params.add(TSqlDbNamedFactory.createParam("CentrKontrId", struct.getFieldIntegerValue("CentrKontrId")) );
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("CentrKontrId", ISqlDbStatementBaseParam.ParamType.INTEGER) ); 
        }
        if(struct.hasField("IndeksCentr")) {
            params.add(TSqlDbNamedFactory.createParam("IndeksCentr", strMax(struct.getFieldStringValue("IndeksCentr"), 40)) );
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("IndeksCentr", ISqlDbStatementBaseParam.ParamType.STRING) ); 
        }
        // On update an empty string replaces raportArg, which is passed only to the insert.
        if(update == true) {
            TSqlDbNamedFactory.write(dbRes, saveKontrahent(update), 
                                params, "", release);
            return struct.getFieldIntegerValue("KontrId");
        } else {
            return TSqlDbNamedFactory.write(dbRes, saveKontrahent(update),
                            params, raportArg, release);
        }
    }

    /**
     * Binds the same fields as writeNewKontrahent, except that Zmiana and ZmianaKk20Synch both
     * receive the database server time plus 150 ms and any Zmiana in the struct is ignored. Equal
     * values in the two columns keep the row out of readUpdateInKontrahentForSynch until Zmiana
     * changes again.
     */
    public static int writeNewKontrahentForSynch(UdrStruct struct, ISqlDbResource dbRes,
            String raportArg, boolean			release) throws UdrException, ESqlDbException {
    
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		boolean update = false;
		if(struct.hasField("KontrId")) {
		params.add(TSqlDbNamedFactory.createParam("KontrId", struct.getFieldIntegerValue("KontrId")));
		update = true;
		}
		params.add(TSqlDbNamedFactory.createParam("Nazwa", strMax(struct.getFieldStringValue("Nazwa"), 120)) );
		params.add(TSqlDbNamedFactory.createParam("NaPrzelewie1", strMax(struct.getFieldStringValue("NaPrzelewie1"), 40)) );
		params.add(TSqlDbNamedFactory.createParam("NaPrzelewie2", strMax(struct.getFieldStringValue("NaPrzelewie2"), 40)) );
		params.add(TSqlDbNamedFactory.createParam("Skrot", strMax(struct.getFieldStringValue("Skrot"), 40)) );
		params.add(TSqlDbNamedFactory.createParam("Ulica", strMax(struct.getFieldStringValue("Ulica"), 60)) );
		params.add(TSqlDbNamedFactory.createParam("Kod", strMax(struct.getFieldStringValue("Kod"), 10)) );
		params.add(TSqlDbNamedFactory.createParam("Miasto", strMax(struct.getFieldStringValue("Miasto"), 40)) );
		params.add(TSqlDbNamedFactory.createParam("Telefon", strMax(struct.getFieldStringValue("Telefon"), 60)) );
		params.add(TSqlDbNamedFactory.createParam("Fax", strMax(struct.getFieldStringValue("Fax"), 60)) );
		params.add(TSqlDbNamedFactory.createParam("EMail", strMax(struct.getFieldStringValue("EMail"), 60)) );
		params.add(TSqlDbNamedFactory.createParam("Bank", strMax(struct.getFieldStringValue("Bank"), 60)) );
		params.add(TSqlDbNamedFactory.createParam("Konto", strMax(struct.getFieldStringValue("Konto"), 60)) );
		params.add(TSqlDbNamedFactory.createParam("NIP", strMax(struct.getFieldStringValue("NIP"), 40)) );
		params.add(TSqlDbNamedFactory.createParam("Staly", struct.getFieldIntegerValue("Staly")) );
		params.add(TSqlDbNamedFactory.createParam("Dostawca", struct.getFieldIntegerValue("Dostawca")) );
		params.add(TSqlDbNamedFactory.createParam("RabatDost", struct.getFieldBigDecimalValue("RabatDost")) );
		params.add(TSqlDbNamedFactory.createParam("FormaPlatDost", struct.getFieldIntegerValue("FormaPlatDost")) );
		params.add(TSqlDbNamedFactory.createParam("TermPlatDost", struct.getFieldIntegerValue("TermPlatDost")) );
		params.add(TSqlDbNamedFactory.createParam("CzasRealZam", struct.getFieldIntegerValue("CzasRealZam")) );
		params.add(TSqlDbNamedFactory.createParam("Producent", struct.getFieldIntegerValue("Producent")) );
		params.add(TSqlDbNamedFactory.createParam("Odbiorca", struct.getFieldIntegerValue("Odbiorca")) );
		params.add(TSqlDbNamedFactory.createParam("RabatOdb", struct.getFieldBigDecimalValue("RabatOdb")) );
		params.add(TSqlDbNamedFactory.createParam("FormaPlatOdb", struct.getFieldIntegerValue("FormaPlatOdb")) );
		params.add(TSqlDbNamedFactory.createParam("TermPlatOdb", struct.getFieldIntegerValue("TermPlatOdb")) );
		params.add(TSqlDbNamedFactory.createParam("MaxKredyt", struct.getFieldBigDecimalValue("MaxKredyt")) );
		params.add(TSqlDbNamedFactory.createParam("MaxPoTermPlat", struct.getFieldIntegerValue("MaxPoTermPlat")) );
		params.add(TSqlDbNamedFactory.createParam("KodKarty", strMax(struct.getFieldStringValue("KodKarty"), 20)) );
		params.add(TSqlDbNamedFactory.createParam("KartaAktywna", struct.getFieldIntegerValue("KartaAktywna")) );
		params.add(TSqlDbNamedFactory.createParam("TermWaznKarty", struct.getFieldDateValue("TermWaznKarty")) );
		params.add(TSqlDbNamedFactory.createParam("PoziomRabatu", struct.getFieldIntegerValue("PoziomRabatu")) );
		params.add(TSqlDbNamedFactory.createParam("NrAnalityki", strMax(struct.getFieldStringValue("NrAnalityki"), 20)) );
		params.add(TSqlDbNamedFactory.createParam("KodKontr", strMax(struct.getFieldStringValue("KodKontr"), 20)) );
		params.add(TSqlDbNamedFactory.createParam("ZakPracChron", struct.getFieldIntegerValue("ZakPracChron")) );
		params.add(TSqlDbNamedFactory.createParam("Aktywny", struct.getFieldIntegerValue("Aktywny")) );
		params.add(TSqlDbNamedFactory.createParam("Rezerwa1", strMax(struct.getFieldStringValue("Rezerwa1"), 40)) );
		params.add(TSqlDbNamedFactory.createParam("Rezerwa2", strMax(struct.getFieldStringValue("Rezerwa2"), 40)) );
		
		if(struct.hasField("AkwId")) {
			params.add(TSqlDbNamedFactory.createParam("AkwId", struct.getFieldIntegerValue("AkwId")) );
		} else {
			params.add(TSqlDbNamedFactory.createNullParam("AkwId", ISqlDbStatementBaseParam.ParamType.INTEGER) ); 
		}
		if(struct.hasField("CentrKontrId")) {
			params.add(TSqlDbNamedFactory.createParam("CentrKontrId", struct.getFieldIntegerValue("CentrKontrId")) );
		} else {
			params.add(TSqlDbNamedFactory.createNullParam("CentrKontrId", ISqlDbStatementBaseParam.ParamType.INTEGER) ); 
		}
		if(struct.hasField("IndeksCentr")) {
			params.add(TSqlDbNamedFactory.createParam("IndeksCentr", strMax(struct.getFieldStringValue("IndeksCentr"), 40)) );
		} else {
			params.add(TSqlDbNamedFactory.createNullParam("IndeksCentr", ISqlDbStatementBaseParam.ParamType.STRING) ); 
		}
		
		// The server time is read with release false, so the resource stays available for the
		// write below; a null time raises ESqlDbException before anything is written.
		IDateTime ourSysTime = TDbLibDate.getServerTime(dbRes, false);
		if(ourSysTime != null) {
			ourSysTime.addMiliseconds(150);
		} else {
			throw new ESqlDbException("Błąd przy odczycie daty z serwera");
		}
		
		
		params.add(TSqlDbNamedFactory.createParam("Zmiana", ourSysTime) );
		params.add(TSqlDbNamedFactory.createParam("ZmianaKk20Synch", ourSysTime) );
		
		// As in writeNewKontrahent, an update returns the struct's KontrId and uses an empty
		// report argument, while an insert returns the result of write.
		if(update == true) {
		TSqlDbNamedFactory.write(dbRes, saveKontrahentForSynch(update), 
						params, "", release);
		return struct.getFieldIntegerValue("KontrId");
		} else {
		return TSqlDbNamedFactory.write(dbRes, saveKontrahentForSynch(update),
						params, raportArg, release);
		}
    }

    /**
     * Does not remove the row; it sets Aktywny to 0, so readers that filter on Aktywny=1 skip it
     * while others, such as readAllKontrahent, still return it.
     */
    public static void deleteKontrahent(Integer kontrId, 
            ISqlDbResource dbRes, boolean release) throws ESqlDbException {
            
        String sql = "UPDATE Kontrahent SET Aktywny=0 WHERE KontrId=:KontrId";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("KontrId", kontrId));
        
        TSqlDbNamedFactory.write(dbRes, sql, params, "", release);
        
    }

    /**
     * Stamps Zmiana with the database's GETDATE() and changes no other column, so readers
     * filtering Zmiana at or after an earlier time will return the row again.
     */
    public static void zmianaKontrahent(Integer kontrId, 
            ISqlDbResource dbRes, boolean release) throws ESqlDbException {
            
        String sql = "UPDATE Kontrahent SET Zmiana=GETDATE() WHERE KontrId=:KontrId";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("KontrId", kontrId));
        
        TSqlDbNamedFactory.write(dbRes, sql, params, "", release);
        
    }
    
    /**
     * Returns the string cut to at most maxLength characters; shorter strings come back unchanged.
     * Example: "ABCDEFGHIJKL" with 10 gives "ABCDEFGHIJ". The argument must not be null, because
     * length() is called on it.
     */
    private static String strMax(String string,int maxLength) {
        if(string.length() > maxLength) return string.substring(0, maxLength);
        return string;
    }


	/**
	 * Clears Skrot and restamps Zmiana with GETDATE() on every Odbiorca=1 row whose Zmiana is
	 * earlier than arg. The write runs with release false, and the finally block releases dbRes
	 * only when release is true, so it is released even when the write throws.
	 */
	public static void updateUsunSkrotOdbiorcowGdzieZmianaMniejszaNiz(IDateTime arg,
			ISqlDbResource dbRes, boolean release) throws ESqlDbException {

        String sql;
        
		sql = "UPDATE Kontrahent SET Skrot = '', Zmiana = getDate() WHERE Zmiana < :zmiana";
		sql += " AND Odbiorca = 1";
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("zmiana", arg));
		
		try {
			TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
		} finally {
			if (release) {
				dbRes.release();
			}
		}
	}

	/**
	 * With KontrId present, builds an UPDATE that sets only the columns present in the struct;
	 * without it, inserts a row with every column, using defaults for missing fields. Both writes
	 * run with release false, and the finally block releases dbRes when asked, on either path and
	 * on failure. Unlike writeNewKontrahent, strings are written at full length without strMax.
	 */
	public static int writeOrUpdateKontrahent(UdrStruct udrStruct, ISqlDbResource dbRes, String raportArg, boolean release) throws UdrException, ESqlDbException {
			
		try {
			String sql = "";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			if (udrStruct.hasField("KontrId")) {

				// Each present field appends " Column = :param," and adds its parameter at the
				// same time, so the SET list and the parameter list grow together.
				sql = "UPDATE Kontrahent SET";

				if (udrStruct.hasField("Nazwa"))		{ sql += " Nazwa = :nazwa,"; params.add(TSqlDbNamedFactory.createParam("nazwa", udrStruct.getFieldStringValue("Nazwa")) ); }
				if (udrStruct.hasField("NaPrzelewie1")) { sql += " NaPrzelewie1 = :naPrzelewie1,"; params.add(TSqlDbNamedFactory.createParam("naPrzelewie1", udrStruct.getFieldStringValue("NaPrzelewie1")) );	}
				if (udrStruct.hasField("NaPrzelewie2")) { sql += " NaPrzelewie2 = :naPrzelewie2,"; params.add(TSqlDbNamedFactory.createParam("naPrzelewie2", udrStruct.getFieldStringValue("NaPrzelewie2")) );	}
				if (udrStruct.hasField("Skrot"))		{ sql += " Skrot = :skrot,"; params.add(TSqlDbNamedFactory.createParam("skrot", udrStruct.getFieldStringValue("Skrot")) );	}
				if (udrStruct.hasField("Ulica"))		{ sql += " Ulica = :ulica,"; params.add(TSqlDbNamedFactory.createParam("ulica", udrStruct.getFieldStringValue("Ulica")) );	}
				if (udrStruct.hasField("Kod"))			{ sql += " Kod = :kod,"; params.add(TSqlDbNamedFactory.createParam("kod", udrStruct.getFieldStringValue("Kod")) );		}
				if (udrStruct.hasField("Miasto"))		{ sql += " Miasto = :miasto,"; params.add(TSqlDbNamedFactory.createParam("miasto", udrStruct.getFieldStringValue("Miasto")) );	}
				if (udrStruct.hasField("Telefon"))		{ sql += " Telefon = :telefon,"; params.add(TSqlDbNamedFactory.createParam("telefon", udrStruct.getFieldStringValue("Telefon")) );	}
				if (udrStruct.hasField("Fax"))			{ sql += " Fax = :fax,"; params.add(TSqlDbNamedFactory.createParam("fax", udrStruct.getFieldStringValue("Fax")) );		}
				if (udrStruct.hasField("EMail"))		{ sql += " EMail = :eMail,"; params.add(TSqlDbNamedFactory.createParam("eMail", udrStruct.getFieldStringValue("EMail")) );	}
				if (udrStruct.hasField("Bank"))			{ sql += " Bank = :bank,"; params.add(TSqlDbNamedFactory.createParam("bank", udrStruct.getFieldStringValue("Bank")) );	}
				if (udrStruct.hasField("Konto"))		{ sql += " Konto = :konto,"; params.add(TSqlDbNamedFactory.createParam("konto", udrStruct.getFieldStringValue("Konto")) );	}
				if (udrStruct.hasField("NIP"))			{ sql += " NIP = :nip,"; params.add(TSqlDbNamedFactory.createParam("nip", udrStruct.getFieldStringValue("NIP")) );		}
				if (udrStruct.hasField("Staly"))		{ sql += " Staly = :staly,"; params.add(TSqlDbNamedFactory.createParam("staly", udrStruct.getFieldIntegerValue("Staly")) ); }
				if (udrStruct.hasField("Dostawca"))		{ sql += " Dostawca = :dostawca,"; params.add(TSqlDbNamedFactory.createParam("dostawca", udrStruct.getFieldIntegerValue("Dostawca")) ); }
				if (udrStruct.hasField("RabatDost"))	{ sql += " RabatDost = :rabatDost,"; params.add(TSqlDbNamedFactory.createParam("rabatDost", udrStruct.getFieldBigDecimalValue("RabatDost")) ); }
				if (udrStruct.hasField("FormaPlatDost"))	{ sql += " FormaPlatDost = :formaPlatDost,"; params.add(TSqlDbNamedFactory.createParam("formaPlatDost", udrStruct.getFieldIntegerValue("FormaPlatDost")) ); }
				if (udrStruct.hasField("TermPlatDost"))	{ sql += " TermPlatDost = :termPlatDost,"; params.add(TSqlDbNamedFactory.createParam("termPlatDost", udrStruct.getFieldIntegerValue("TermPlatDost")) ); }
				if (udrStruct.hasField("CzasRealZam"))	{ sql += " CzasRealZam = :czasRealZam,"; params.add(TSqlDbNamedFactory.createParam("czasRealZam", udrStruct.getFieldIntegerValue("CzasRealZam")) ); }
				if (udrStruct.hasField("Producent"))	{ sql += " Producent = :producent,"; params.add(TSqlDbNamedFactory.createParam("producent", udrStruct.getFieldIntegerValue("Producent")) ); }
				if (udrStruct.hasField("Odbiorca"))		{ sql += " Odbiorca = :odbiorca,"; params.add(TSqlDbNamedFactory.createParam("odbiorca", udrStruct.getFieldIntegerValue("Odbiorca")) ); }
				if (udrStruct.hasField("RabatOdb"))		{ sql += " RabatOdb = :rabatOdb,"; params.add(TSqlDbNamedFactory.createParam("rabatOdb", udrStruct.getFieldBigDecimalValue("RabatOdb")) ); }
				if (udrStruct.hasField("FormaPlatOdb"))	{ sql += " FormaPlatOdb = :formaPlatOdb,"; params.add(TSqlDbNamedFactory.createParam("formaPlatOdb", udrStruct.getFieldIntegerValue("FormaPlatOdb")) ); }
				if (udrStruct.hasField("TermPlatOdb"))	{ sql += " TermPlatOdb = :termPlatOdb,"; params.add(TSqlDbNamedFactory.createParam("termPlatOdb", udrStruct.getFieldIntegerValue("TermPlatOdb")) ); }
				if (udrStruct.hasField("MaxKredyt"))	{ sql += " MaxKredyt = :maxKredyt,"; params.add(TSqlDbNamedFactory.createParam("maxKredyt", udrStruct.getFieldBigDecimalValue("MaxKredyt")) ); }
				if (udrStruct.hasField("MaxPoTermPlat")) { sql += " MaxPoTermPlat = :maxPoTermPlat,"; params.add(TSqlDbNamedFactory.createParam("maxPoTermPlat", udrStruct.getFieldIntegerValue("MaxPoTermPlat")) ); }
				if (udrStruct.hasField("KodKarty"))	{ sql += " KodKarty = :kodKarty,"; params.add(TSqlDbNamedFactory.createParam("kodKarty", udrStruct.getFieldStringValue("KodKarty")) );	}
				if (udrStruct.hasField("KartaAktywna"))	{ sql += " KartaAktywna = :kartaAktywna,"; params.add(TSqlDbNamedFactory.createParam("kartaAktywna", udrStruct.getFieldIntegerValue("KartaAktywna")) );}
				if (udrStruct.hasField("TermWaznKarty")) { sql += " TermWaznKarty = :termWaznKarty,"; params.add(TSqlDbNamedFactory.createParam("termWaznKarty", udrStruct.getFieldDateValue("TermWaznKarty")) ); }
				if (udrStruct.hasField("PoziomRabatu"))	{ sql += " PoziomRabatu = :poziomRabatu,";params.add(TSqlDbNamedFactory.createParam("poziomRabatu", udrStruct.getFieldIntegerValue("PoziomRabatu")) );}
				if (udrStruct.hasField("NrAnalityki"))  { sql += " NrAnalityki = :nrAnalityki,"; params.add(TSqlDbNamedFactory.createParam("nrAnalityki", udrStruct.getFieldStringValue("NrAnalityki")) );}
				if (udrStruct.hasField("KodKontr"))		{ sql += " KodKontr = :kodKontr,"; params.add(TSqlDbNamedFactory.createParam("kodKontr", udrStruct.getFieldStringValue("KodKontr")) );}
				if (udrStruct.hasField("ZakPracChron"))	{ sql += " ZakPracChron = :zakPracChron,";params.add(TSqlDbNamedFactory.createParam("zakPracChron", udrStruct.getFieldIntegerValue("ZakPracChron")) );}
				if (udrStruct.hasField("Aktywny"))		{ sql += " Aktywny = :aktywny,"; params.add(TSqlDbNamedFactory.createParam("aktywny", udrStruct.getFieldIntegerValue("Aktywny")) );}
				if (udrStruct.hasField("Rezerwa1"))		{ sql += " Rezerwa1 = :rezerwa1,"; params.add(TSqlDbNamedFactory.createParam("rezerwa1", udrStruct.getFieldStringValue("Rezerwa1")) ); }
				if (udrStruct.hasField("Rezerwa2"))		{ sql += " Rezerwa2 = :rezerwa2,"; params.add(TSqlDbNamedFactory.createParam("rezerwa2", udrStruct.getFieldStringValue("Rezerwa2")) );}
				// Zmiana is always set, from the struct when given and otherwise from the current
				// time of TDateTimeFactory, so the SET list is never empty.
				if (udrStruct.hasField("Zmiana"))		{ sql += " Zmiana = :zmiana,"; params.add(TSqlDbNamedFactory.createParam("zmiana", udrStruct.getFieldDateValue("Zmiana")) );}
				else 									{ sql += " Zmiana = :zmiana,"; params.add(TSqlDbNamedFactory.createParam("zmiana", TDateTimeFactory.createDateTime().getTime()) ); }
				if (udrStruct.hasField("IndeksCentr"))	{ sql += " IndeksCentr = :indeksCentr,"; params.add(TSqlDbNamedFactory.createParam("indeksCentr", udrStruct.getFieldStringValue("IndeksCentr")) );}

				// The trailing comma of the last SET item is removed before the WHERE clause is
				// appended.
				if (sql.endsWith(",")) {
					sql = sql.substring(0, sql.length() - 1);
					sql += " WHERE KontrId = :kontrId";
					
					params.add(TSqlDbNamedFactory.createParam("kontrId", udrStruct.getFieldIntegerValue("KontrId")));
					
					// The write runs with release false; the finally block at the end of the
					// method handles release.
					TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
					
					return udrStruct.getFieldIntegerValue("KontrId");
				} else {
					return udrStruct.getFieldIntegerValue("KontrId");
				}
			} else {
				// The insert lists every column except AkwId and CentrKontrId, and each named
				// marker receives either the struct value or a default.
				sql = "INSERT INTO Kontrahent(Nazwa, NaPrzelewie1, NaPrzelewie2, Skrot, Ulica, Kod, Miasto, Telefon, " + 
					"Fax, EMail, Bank, Konto, NIP, Staly, Dostawca, RabatDost, FormaPlatDost, " + 
					"TermPlatDost, CzasRealZam, Producent, Odbiorca, RabatOdb, FormaPlatOdb, " + 
					"TermPlatOdb, MaxKredyt, MaxPoTermPlat, KodKarty, KartaAktywna, TermWaznKarty, PoziomRabatu, " + 
					"NrAnalityki, KodKontr, ZakPracChron, Aktywny, Rezerwa1, Rezerwa2, Zmiana, IndeksCentr) " + 
					"VALUES(:nazwa, :naPrzelewie1, :naPrzelewie2, :skrot, :ulica, :kod, :miasto, :telefon, " + 
					":fax, :eMail, :bank, :konto, :nip, :staly, :dostawca, :rabatDost, :formaPlatDost, " + 
					":termPlatDost, :czasRealZam, :producent, :odbiorca, :rabatOdb, :formaPlatOdb, " + 
					":termPlatOdb, :maxKredyt, :maxPoTermPlat, :kodKarty, :kartaAktywna, :termWaznKarty, :poziomRabatu, " + 
					":nrAnalityki, :kodKontr, :zakPracChron, :aktywny, :rezerwa1, :rezerwa2, :zmiana, :indeksCentr)";

				if (udrStruct.hasField("Nazwa")) {
					params.add(TSqlDbNamedFactory.createParam("nazwa", udrStruct.getFieldStringValue("Nazwa")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("nazwa", "") );
				}
				if (udrStruct.hasField("NaPrzelewie1")) {
					params.add(TSqlDbNamedFactory.createParam("naPrzelewie1", udrStruct.getFieldStringValue("NaPrzelewie1")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("naPrzelewie1", "") );
				}
				if (udrStruct.hasField("NaPrzelewie2")) {
					params.add(TSqlDbNamedFactory.createParam("naPrzelewie2", udrStruct.getFieldStringValue("NaPrzelewie2")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("naPrzelewie2", "") );
				}
				if (udrStruct.hasField("Skrot")) {
					params.add(TSqlDbNamedFactory.createParam("skrot", udrStruct.getFieldStringValue("Skrot")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("skrot", "") );
				}
				if (udrStruct.hasField("Ulica")) {
					params.add(TSqlDbNamedFactory.createParam("ulica", udrStruct.getFieldStringValue("Ulica")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("ulica", "") );
				}
				if (udrStruct.hasField("Kod")) {
						params.add(TSqlDbNamedFactory.createParam("kod", udrStruct.getFieldStringValue("Kod")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("kod", "") );
				}
				if (udrStruct.hasField("Miasto")) {
						params.add(TSqlDbNamedFactory.createParam("miasto", udrStruct.getFieldStringValue("Miasto")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("miasto", "") );
				}
				if (udrStruct.hasField("Telefon")) {
						params.add(TSqlDbNamedFactory.createParam("telefon", udrStruct.getFieldStringValue("Telefon")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("telefon", "") );
				}
				if (udrStruct.hasField("Fax")) {
						params.add(TSqlDbNamedFactory.createParam("fax", udrStruct.getFieldStringValue("Fax")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("fax", "") );
				}
				if (udrStruct.hasField("EMail")) {
						params.add(TSqlDbNamedFactory.createParam("eMail", udrStruct.getFieldStringValue("EMail")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("eMail", "") );
				}
				if (udrStruct.hasField("Bank")) {
						params.add(TSqlDbNamedFactory.createParam("bank", udrStruct.getFieldStringValue("Bank")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("bank", "") );
				}
				if (udrStruct.hasField("Konto")) {
						params.add(TSqlDbNamedFactory.createParam("konto", udrStruct.getFieldStringValue("Konto")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("konto", "") );
				}
				if (udrStruct.hasField("NIP")) {
						params.add(TSqlDbNamedFactory.createParam("nip", udrStruct.getFieldStringValue("NIP")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("nip", "") );
				}
				if (udrStruct.hasField("Staly")) {
						params.add(TSqlDbNamedFactory.createParam("staly", udrStruct.getFieldIntegerValue("Staly")) );
				} else {
					// Defaults differ by column: staly, czasRealZam, kartaAktywna and aktywny
					// default to 1, maxPoTermPlat to -1, other numbers to 0 and strings to empty.
					params.add(TSqlDbNamedFactory.createParam("staly", new Integer(1) ));
				}
				if (udrStruct.hasField("Dostawca")) {
					params.add(TSqlDbNamedFactory.createParam("dostawca", udrStruct.getFieldIntegerValue("Dostawca")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("dostawca", new Integer(0) ));
				}
				if (udrStruct.hasField("RabatDost")) {
					params.add(TSqlDbNamedFactory.createParam("rabatDost", udrStruct.getFieldBigDecimalValue("RabatDost")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("rabatDost", new BigDecimal(0.0)) );
				}
				if (udrStruct.hasField("FormaPlatDost")) {
					params.add(TSqlDbNamedFactory.createParam("formaPlatDost", udrStruct.getFieldIntegerValue("FormaPlatDost")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("formaPlatDost", new Integer(0)) );
				}
				if (udrStruct.hasField("TermPlatDost")) {
					params.add(TSqlDbNamedFactory.createParam("termPlatDost", udrStruct.getFieldIntegerValue("TermPlatDost")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("termPlatDost", new Integer(0)) );
				}
				if (udrStruct.hasField("CzasRealZam")) {
					params.add(TSqlDbNamedFactory.createParam("czasRealZam", udrStruct.getFieldIntegerValue("CzasRealZam")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("czasRealZam", new Integer(1)) );
				}
				if (udrStruct.hasField("Producent")) {
					params.add(TSqlDbNamedFactory.createParam("producent", udrStruct.getFieldIntegerValue("Producent")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("producent", new Integer(0)) );
				}
				if (udrStruct.hasField("Odbiorca")) {
					params.add(TSqlDbNamedFactory.createParam("odbiorca", udrStruct.getFieldIntegerValue("Odbiorca")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("odbiorca", new Integer(0)) );
				}
				if (udrStruct.hasField("RabatOdb")) {
					params.add(TSqlDbNamedFactory.createParam("rabatOdb", udrStruct.getFieldBigDecimalValue("RabatOdb")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("rabatOdb", new BigDecimal(0.0)) );
				}
				if (udrStruct.hasField("FormaPlatOdb")) {
					params.add(TSqlDbNamedFactory.createParam("formaPlatOdb", udrStruct.getFieldIntegerValue("FormaPlatOdb")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("formaPlatOdb", new Integer(0)) );
				}
				if (udrStruct.hasField("TermPlatOdb")) {
					params.add(TSqlDbNamedFactory.createParam("termPlatOdb", udrStruct.getFieldIntegerValue("TermPlatOdb")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("termPlatOdb", new Integer(0)) );
				}
				if (udrStruct.hasField("MaxKredyt")) {
					params.add(TSqlDbNamedFactory.createParam("maxKredyt", udrStruct.getFieldBigDecimalValue("MaxKredyt")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("maxKredyt", new BigDecimal(0.0)) );
				}
				if (udrStruct.hasField("MaxPoTermPlat")) {
					params.add(TSqlDbNamedFactory.createParam("maxPoTermPlat", udrStruct.getFieldIntegerValue("MaxPoTermPlat")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("maxPoTermPlat", new Integer(-1)) );
				}
				if (udrStruct.hasField("KodKarty")) {
						params.add(TSqlDbNamedFactory.createParam("kodKarty", udrStruct.getFieldStringValue("KodKarty")) );
				} else {
						params.add(TSqlDbNamedFactory.createParam("kodKarty", "") );
				}
				if (udrStruct.hasField("KartaAktywna")) {
					params.add(TSqlDbNamedFactory.createParam("kartaAktywna", udrStruct.getFieldIntegerValue("KartaAktywna")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("kartaAktywna", new Integer(1)) );
				}
				if (udrStruct.hasField("TermWaznKarty")) {
					params.add(TSqlDbNamedFactory.createParam("termWaznKarty", udrStruct.getFieldDateValue("TermWaznKarty")) );
				} else {
					// A missing TermWaznKarty defaults to today at midnight; if setTime fails, the
					// trace is printed and the current time of day is kept.
					IDateTime ts_termWaznKarty = TDateTimeFactory.createDateTime();
					try {
						ts_termWaznKarty.setTime(0, 0, 0);
					} catch (EInvalidDateTimeException e) { e.printStackTrace(); }
					params.add(TSqlDbNamedFactory.createParam("termWaznKarty", ts_termWaznKarty) );
				}
				if (udrStruct.hasField("PoziomRabatu")) {
					params.add(TSqlDbNamedFactory.createParam("poziomRabatu", udrStruct.getFieldIntegerValue("PoziomRabatu")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("poziomRabatu", new Integer(0)) );
				}
				if (udrStruct.hasField("NrAnalityki")) {
					params.add(TSqlDbNamedFactory.createParam("nrAnalityki", udrStruct.getFieldStringValue("NrAnalityki")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("nrAnalityki", "") );
				}
				if (udrStruct.hasField("KodKontr")) {
					params.add(TSqlDbNamedFactory.createParam("kodKontr", udrStruct.getFieldStringValue("KodKontr")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("kodKontr", "") );
				}
				if (udrStruct.hasField("ZakPracChron")) {
					params.add(TSqlDbNamedFactory.createParam("zakPracChron", udrStruct.getFieldIntegerValue("ZakPracChron")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("zakPracChron", new Integer(0)) );
				}
				if (udrStruct.hasField("Aktywny")) {
					params.add(TSqlDbNamedFactory.createParam("aktywny", udrStruct.getFieldIntegerValue("Aktywny")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("aktywny", new Integer(1)) );
				}
				if (udrStruct.hasField("Rezerwa1")) {
					params.add(TSqlDbNamedFactory.createParam("rezerwa1", udrStruct.getFieldStringValue("Rezerwa1")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("rezerwa1", "") );
				}
				if (udrStruct.hasField("Rezerwa2")) {
					params.add(TSqlDbNamedFactory.createParam("rezerwa2", udrStruct.getFieldStringValue("Rezerwa2")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("rezerwa2", "") );
				}
				if (udrStruct.hasField("Zmiana")) {
					params.add(TSqlDbNamedFactory.createParam("zmiana", udrStruct.getFieldDateValue("Zmiana")) );
				} else {
					params.add(TSqlDbNamedFactory.createParam("zmiana", TDateTimeFactory.createDateTime().getTime()) );
				}
				if (udrStruct.hasField("IndeksCentr")) {
					params.add(TSqlDbNamedFactory.createParam("indeksCentr", udrStruct.getFieldStringValue("IndeksCentr")) );
				} else {
					// A missing IndeksCentr is bound as a typed NULL string rather than an empty
					// string, unlike the other text columns.
					params.add(TSqlDbNamedFactory.createNullParam("indeksCentr", ISqlDbStatementBaseParam.ParamType.STRING) ); 
				}

				// The insert returns the result of write with raportArg, while the update path
				// returns the struct's KontrId.
				return TSqlDbNamedFactory.write(dbRes, sql, params, raportArg, false);
			}
		} finally {
			if (release) {
				dbRes.release();
			}
		}
			
	}
	/**
	 * Builds the Rezerwa1 text from setting fields: each present setting maps its enum value to
	 * one fixed code, and values outside the listed cases add no code. The codes are joined, and
	 * LoyaltyPoints, if present, is merged in by TPcmLoyalty.zakodujPunkty. Example: a NIGHT trade
	 * level and a NETTO buy value give "PozSpNoc;ZakNetto" before the points are added.
	 * decodeRezerwa1 maps the same codes back to numbers.
	 */
	public static String codeRezerwa1(UdrStruct udrStruct) throws UdrException  {
		String		retCoded = "";

		List<String>	kody = new ArrayList<String>();
		
		if (udrStruct.hasField("ReceiverDefaultTradeLevel")) {
			TDbLibCustomer.DefaultTradeLevel tradeLevelGroup = TDbLibCustomer.DefaultTradeLevel.getByInt( udrStruct.getFieldIntegerValue("ReceiverDefaultTradeLevel") );
			switch(tradeLevelGroup) {
				case ADDITIONAL:
					kody.add("PozSpDod");
					break;
				case NIGHT:
					kody.add("PozSpNoc");
					break;
				case WHOLESALE:
					kody.add("PozSpHurt");
					break;
				default:
				break;
			}
		}
		if (udrStruct.hasField("SupplierBuyPriceOnInvoice")) {
			TDbLibCustomer.SupplierBuyPriveOnInvoice BuyPriceOnInvoice = TDbLibCustomer.SupplierBuyPriveOnInvoice.getByInt( udrStruct.getFieldIntegerValue("SupplierBuyPriceOnInvoice") );
			switch(BuyPriceOnInvoice) {
				case AFTER_REBATE:
					kody.add("ZakPoRb");
					break;
				case BEFORE_REBATE:
					kody.add("ZakPrzedRb");
					break;
				default:
					break;
			}
		} 
		if (udrStruct.hasField("SupplierBuyValueOnInvoice")) {
			TDbLibCustomer.SupplierBuyValueOnInvoiceType BuyValueOnInvoiceType = TDbLibCustomer.SupplierBuyValueOnInvoiceType.getByInt( udrStruct.getFieldIntegerValue("SupplierBuyValueOnInvoice") );
			switch(BuyValueOnInvoiceType) {
				case BRUTTO:
					kody.add("ZakBrutto");
					break;
				case NETTO:
					kody.add("ZakNetto");
					break;
				default:
					break;
			}
		}
		if (udrStruct.hasField("SupplierComputeVatInAnyVatRate")) {
			TDbLibCustomer.ComputeVatInAnyVatRate computeVatInAnyVatRate = TDbLibCustomer.ComputeVatInAnyVatRate.getByInt( udrStruct.getFieldIntegerValue("SupplierComputeVatInAnyVatRate") );
			switch(computeVatInAnyVatRate) {
				case NO:
					kody.add("PVatN");
					break;				
				case YES:
					kody.add("PVatT");
					break;
				default:
					break;
			}
		}
		

		// codes are separated with ';', the separator decodeRezerwa1 splits on
		for(int i=0; i<kody.size(); i++) {
			retCoded += kody.get(i);
			// The separator goes only between codes, so three codes give two ';' and a single code
			// gives none.
			if(i != kody.size() - 1) retCoded += ";";
		}
			
		if (udrStruct.hasField("LoyaltyPoints")) {
			// The points are read here as an Integer and passed as an int; writeKontrahent passes
			// a BigDecimal to the same encoder.
			retCoded = TPcmLoyalty.zakodujPunkty(retCoded,  TNumbersFactory.createNumber( udrStruct.getFieldIntegerValue("LoyaltyPoints").intValue() ) );
		}
		
		return retCoded;
	}

	/**
	 * Turns Rezerwa1 text into a struct with five integer fields. Defaults are set first: trade
	 * level 0, the three supplier settings 2 and points 0. Each code recognised ignoring case sets
	 * its field, and unknown tokens are skipped. Example: "PozSpHurt;ZakPrzedRb" gives trade level
	 * 1 and SupplierBuyPriceOnInvoice 1, while the other fields keep their defaults. A null input
	 * returns the defaults.
	 */
	public static UdrStruct decodeRezerwa1(String dekoduj) {
		
		TBasicUdrStruct udrStruct = new TBasicUdrStruct();
		
		udrStruct.addIntegerValue("ReceiverDefaultTradeLevel", 0);
		udrStruct.addIntegerValue("SupplierBuyPriceOnInvoice", 2);
		udrStruct.addIntegerValue("SupplierBuyValueOnInvoice", 2);
		udrStruct.addIntegerValue("SupplierComputeVatInAnyVatRate", 2);
		udrStruct.addIntegerValue("LoyaltyPoints", 0);

		if (dekoduj==null)
			return udrStruct;
		
		// split drops trailing empty strings, and an empty input gives one empty token, which
		// matches no code but still leads to point decoding.
		String[] tabStr = dekoduj.split("[;]");
		
		// When split yields no tokens, e.g. for ";;", the defaults are returned and point decoding
		// is skipped.
		if (tabStr==null || (tabStr !=null && tabStr.length == 0))
			return udrStruct;
		
		for(int i=0; i<tabStr.length; i++) {
			String kod = tabStr[i];
			// The numbers set here are the reverse of codeRezerwa1's mapping, e.g. PozSpDod gives
			// 3, which the row converter turns into price level 4.
			if(kod.equalsIgnoreCase("PozSpDod")) {
				udrStruct.addIntegerValue("ReceiverDefaultTradeLevel", 3);
			} else if(kod.equalsIgnoreCase("PozSpNoc")) {
				udrStruct.addIntegerValue("ReceiverDefaultTradeLevel", 2);
			} else if(kod.equalsIgnoreCase("PozSpHurt")) {
				udrStruct.addIntegerValue("ReceiverDefaultTradeLevel", 1);
			} else if(kod.equalsIgnoreCase("ZakPoRb")) {
				udrStruct.addIntegerValue("SupplierBuyPriceOnInvoice", 0);
			} else if(kod.equalsIgnoreCase("ZakPrzedRb")) {
				udrStruct.addIntegerValue("SupplierBuyPriceOnInvoice", 1);
			} else if(kod.equalsIgnoreCase("ZakBrutto")) {
				udrStruct.addIntegerValue("SupplierBuyValueOnInvoice", 1);
			} else if(kod.equalsIgnoreCase("ZakNetto")) {
				udrStruct.addIntegerValue("SupplierBuyValueOnInvoice", 0);
			} else if(kod.equalsIgnoreCase("PVatN")) {
				udrStruct.addIntegerValue("SupplierComputeVatInAnyVatRate", 1);
			} else if(kod.equalsIgnoreCase("PVatT")) {
				udrStruct.addIntegerValue("SupplierComputeVatInAnyVatRate", 0);
			}
		}

		// Points are decoded by TPcmLoyalty from the whole input string, not from the ';' tokens.
		udrStruct.addIntegerValue("LoyaltyPoints",  TPcmLoyalty.dekodujIloscPunktow(dekoduj).asInteger() );
		
		return udrStruct;

	}

	/**
	 * Reads a row by Nip with no converter, so the struct keeps the table's own column names.
	 */
	public static UdrStruct kontrahentReadByNip(String nip, ISqlDbResource dbRes,
			boolean release) throws ESqlDbException {
	    String sql = "SELECT * FROM Kontrahent WHERE Nip=:Nip";
	    
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	    
		params.add(TSqlDbNamedFactory.createParam("Nip", nip));
		
	    return TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, params, null, release);
	}

	/**
	 * Returns the earliest Zmiana strictly later than date, or null when no row qualifies. MIN
	 * always yields one row, whose value is NULL when nothing matches; the null-tolerant
	 * single-field converter lets that NULL through, and the loop then leaves maxTimeOld null.
	 * When release is true, dbRes is released in the finally block.
	 */
	public static IDateTime readKontrahentMinZmiana(IDateTime date, ISqlDbResource dbRes, boolean release) throws UdrException, ESqlDbException {
        try {
        	UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, "SELECT MIN(zmiana) AS Zmiana FROM Kontrahent WHERE Zmiana>:Zmiana",
        					TSqlDbNamedFactory.createOneDateTimeParamList("Zmiana", date), DbFactory.createSingleFieldNullRowConverter("Zmiana", UdrStruct.FieldType.DATE), release);
        	IDateTime maxTimeOld = null;
        	// The loop runs over the single aggregate row and keeps its date only when it is
        	// non-null.
        	while (iterator.next()) {
        		Date zmianaDate = iterator.getCurrentValue().getFieldDateValue("Zmiana");
        		if (zmianaDate != null) {
        			maxTimeOld = TDateTimeFactory.createDateTime(zmianaDate);
        		}
        	}
        	// The iterator is closed after the loop, before the release in the finally block.
        	iterator.close();
            return maxTimeOld;
        }
        finally {
            if(dbRes != null && release == true) dbRes.release();
        }
    }

	/**
	 * Reshapes a Kontrahent result row into a fixed 41-slot layout whose names, positions and
	 * types are declared in convertColumnMap and filled in convertRow; the two must stay in step.
	 * With a resource it also queries registration numbers and drivers for each row, and with
	 * locObslugujTypKarty it copies PoziomRabatu into TypKarty.
	 */
	public static class TKontrahentUdrRowConverter implements UdrRowConverter {
		/**
		 * When null, the LicensePlates and CarDriverNames slots become empty strings and no
		 * per-row reads run.
		 */
		private ISqlDbResource dbRes = null;
		/**
		 * Callers set this from czyObslugaTypuKarty; when false, the TypKarty slot is always 0.
		 */
		private boolean locObslugujTypKarty = false;
		
		public TKontrahentUdrRowConverter(ISqlDbResource dbRes, boolean locObslugujTypKarty) {
			this.dbRes = dbRes;
			this.locObslugujTypKarty = locObslugujTypKarty;
		}
		
		/**
		 * Leaves dbRes null and card-type handling off, the setting used by most readers in this
		 * class.
		 */
		public TKontrahentUdrRowConverter() { }
		
		/**
		 * Ignores the incoming map and returns a new one; each entry fixes an output name, slot
		 * and type, so the slot numbers here must match the dataOut indexes in convertRow.
		 */
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap columnMapOut = UdrFactory.createColumnMap();
			
			columnMapOut.put("Kontrid", 			new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			columnMapOut.put("Nazwa", 				new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			columnMapOut.put("Kod", 				new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
			columnMapOut.put("Miasto", 				new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			columnMapOut.put("Ulica", 				new TUdrColumnMapItem(4, UdrStruct.FieldType.STRING));
			columnMapOut.put("Bank", 				new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING));
			columnMapOut.put("Konto", 				new TUdrColumnMapItem(6, UdrStruct.FieldType.STRING));
			columnMapOut.put("NIP", 				new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
			columnMapOut.put("Telefon",				new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
			columnMapOut.put("KodKarty", 			new TUdrColumnMapItem(9, UdrStruct.FieldType.STRING));
			columnMapOut.put("KartaAktywna", 		new TUdrColumnMapItem(10, UdrStruct.FieldType.INTEGER));
			columnMapOut.put("TermWaznKarty", 		new TUdrColumnMapItem(11, UdrStruct.FieldType.DATE));
			columnMapOut.put("Zmiana", 				new TUdrColumnMapItem(12, UdrStruct.FieldType.DATE));
			columnMapOut.put("Aktywny", 			new TUdrColumnMapItem(13, UdrStruct.FieldType.INTEGER));
			columnMapOut.put("PoziomRabatu", 		new TUdrColumnMapItem(14, UdrStruct.FieldType.INTEGER));
			// The four role flags are declared BOOLEAN while the table stores integers; convertRow
			// turns each into true or false.
			columnMapOut.put("Producent", 			new TUdrColumnMapItem(15, UdrStruct.FieldType.BOOLEAN));
			columnMapOut.put("Odbiorca", 			new TUdrColumnMapItem(16, UdrStruct.FieldType.BOOLEAN));
			columnMapOut.put("Staly", 				new TUdrColumnMapItem(17, UdrStruct.FieldType.BOOLEAN));
			columnMapOut.put("Dostawca", 			new TUdrColumnMapItem(18, UdrStruct.FieldType.BOOLEAN));
			// LoyaltyPoints, DiscountRate and PoziomCenSprzedazy hold values derived in convertRow
			// from Rezerwa1 and RabatOdb, not copied columns.
			columnMapOut.put("LoyaltyPoints", 		new TUdrColumnMapItem(19, UdrStruct.FieldType.BIGDECIMAL));
			columnMapOut.put("Skrot", 				new TUdrColumnMapItem(20, UdrStruct.FieldType.STRING));
			columnMapOut.put("KodKontr", 			new TUdrColumnMapItem(21, UdrStruct.FieldType.STRING));
			columnMapOut.put("Fax", 				new TUdrColumnMapItem(22, UdrStruct.FieldType.STRING));
			columnMapOut.put("EMail", 				new TUdrColumnMapItem(23, UdrStruct.FieldType.STRING));
			columnMapOut.put("IndeksCentr", 		new TUdrColumnMapItem(24, UdrStruct.FieldType.STRING));
			// Sklep and MagazynCentralny are filled from the IsShop and Rola join columns when the
			// query selects them, and are false otherwise.
			columnMapOut.put("Sklep", 				new TUdrColumnMapItem(25, UdrStruct.FieldType.BOOLEAN));
			columnMapOut.put("DiscountRate", 		new TUdrColumnMapItem(26, UdrStruct.FieldType.BIGDECIMAL));
			columnMapOut.put("LicensePlates", 		new TUdrColumnMapItem(27, UdrStruct.FieldType.STRING));
			columnMapOut.put("CarDriverNames", 		new TUdrColumnMapItem(28, UdrStruct.FieldType.STRING));
			
			columnMapOut.put("RabatDost", 			new TUdrColumnMapItem(29, UdrStruct.FieldType.BIGDECIMAL));
			columnMapOut.put("TermPlatDost", 		new TUdrColumnMapItem(30, UdrStruct.FieldType.INTEGER));
			columnMapOut.put("CzasRealZam", 		new TUdrColumnMapItem(31, UdrStruct.FieldType.INTEGER));
			
			columnMapOut.put("RabatOdb", 			new TUdrColumnMapItem(32, UdrStruct.FieldType.BIGDECIMAL));
			columnMapOut.put("TermPlatOdb", 		new TUdrColumnMapItem(33, UdrStruct.FieldType.INTEGER));
			columnMapOut.put("MaxKredyt", 			new TUdrColumnMapItem(34, UdrStruct.FieldType.BIGDECIMAL));
			columnMapOut.put("MaxPoTermPlat", 		new TUdrColumnMapItem(35, UdrStruct.FieldType.INTEGER));
			
			columnMapOut.put("Rezerwa1", 			new TUdrColumnMapItem(36, UdrStruct.FieldType.STRING));
			columnMapOut.put("Rezerwa2", 			new TUdrColumnMapItem(37, UdrStruct.FieldType.STRING));
			
			columnMapOut.put("PoziomCenSprzedazy", 	new TUdrColumnMapItem(38, UdrStruct.FieldType.INTEGER));
			columnMapOut.put("MagazynCentralny", 	new TUdrColumnMapItem(39, UdrStruct.FieldType.BOOLEAN));
			
			columnMapOut.put("TypKarty", 			new TUdrColumnMapItem(40, UdrStruct.FieldType.INTEGER));
			       
			
			return columnMapOut;
		}
	
		/**
		 * Each input value is found by looking up its column name in the incoming map. Kontrahent
		 * columns are looked up without a check, so the query has to select them, while the
		 * IsShop, Rola and RabatOdb lookups are checked first. Slots 0 to 24 and most later ones
		 * mirror the map built in convertColumnMap.
		 */
		public Object[] convertRow(UdrColumnMap columnMapIn, Object[] dataIn) throws UdrException {
			Object[] dataOut = new Object[41];

			// The id goes through UdrFactory.getKeyIdAsInt, and the same value drives the
			// registration-number and driver reads below.
			Integer id = (Integer)UdrFactory.getKeyIdAsInt(dataIn[columnMapIn.get("Kontrid").getColumnNumber()]);
					
			dataOut[0] = id;
			dataOut[1] = dataIn[columnMapIn.get("Nazwa").getColumnNumber()];
			dataOut[2] = dataIn[columnMapIn.get("Kod").getColumnNumber()];
			dataOut[3] = dataIn[columnMapIn.get("Miasto").getColumnNumber()];
			dataOut[4] = dataIn[columnMapIn.get("Ulica").getColumnNumber()];
			dataOut[5] = dataIn[columnMapIn.get("Bank").getColumnNumber()];
			dataOut[6] = dataIn[columnMapIn.get("Konto").getColumnNumber()];
			dataOut[7] = dataIn[columnMapIn.get("NIP").getColumnNumber()];
			dataOut[8] = dataIn[columnMapIn.get("Telefon").getColumnNumber()];
			dataOut[9] = dataIn[columnMapIn.get("KodKarty").getColumnNumber()];
			
			dataOut[10] = dataIn[columnMapIn.get("KartaAktywna").getColumnNumber()];
			dataOut[11] = dataIn[columnMapIn.get("TermWaznKarty").getColumnNumber()];
			dataOut[12] = dataIn[columnMapIn.get("Zmiana").getColumnNumber()];
			dataOut[13] = dataIn[columnMapIn.get("Aktywny").getColumnNumber()];
			dataOut[14] = dataIn[columnMapIn.get("PoziomRabatu").getColumnNumber()];
			// A flag is true only when the stored integer equals 1, so 0 or 2 both give false; the
			// cast and unboxing need a non-null column value.
			dataOut[15] = (Integer)dataIn[columnMapIn.get("Producent").getColumnNumber()] == 1 ? true : false;
			dataOut[16] = (Integer)dataIn[columnMapIn.get("Odbiorca").getColumnNumber()] == 1 ? true : false;
			dataOut[17] = (Integer)dataIn[columnMapIn.get("Staly").getColumnNumber()] == 1 ? true : false;
			dataOut[18] = (Integer)dataIn[columnMapIn.get("Dostawca").getColumnNumber()] == 1 ? true : false;
			
			// Rezerwa1 is decoded once, and the result feeds both the loyalty points and the price
			// level.
			UdrStruct udrStruct = decodeRezerwa1((String)dataIn[columnMapIn.get("Rezerwa1").getColumnNumber()]);
			
			BigDecimal punkty = BigDecimal.ZERO;
			// Zero points map to BigDecimal.ZERO, and other counts are wrapped as a BigDecimal; a
			// failure while doing so also falls back to zero.
			if(udrStruct.getFieldIntegerValue("LoyaltyPoints")==0) {
				punkty = BigDecimal.ZERO;
			} else {
				try {
					punkty = new BigDecimal(udrStruct.getFieldIntegerValue("LoyaltyPoints"));
				} catch (Exception e) {
					punkty = BigDecimal.ZERO;
				}					
			}
			
			dataOut[19] = punkty;
			
			int poziomCenSpzredazy = 1;
			// A decoded trade level of 1, 2 or 3 maps to a price level one higher, while 0 and any
			// other value give 1. Example: "PozSpNoc" decodes to 2 and yields price level 3.
			switch(udrStruct.getFieldIntegerValue("ReceiverDefaultTradeLevel")) {
				case 1:
					poziomCenSpzredazy = 2;
					break;
				case 2:
					poziomCenSpzredazy = 3;
					break;
				case 3:
					poziomCenSpzredazy = 4;
					break;
				case 0:
				default:
					poziomCenSpzredazy = 1;
			}
			
			dataOut[38] = poziomCenSpzredazy;
			
			dataOut[20] = dataIn[columnMapIn.get("Skrot").getColumnNumber()];
			dataOut[21] = dataIn[columnMapIn.get("KodKontr").getColumnNumber()];
			dataOut[22] = dataIn[columnMapIn.get("Fax").getColumnNumber()];
			dataOut[23] = dataIn[columnMapIn.get("EMail").getColumnNumber()];
			dataOut[24] = dataIn[columnMapIn.get("IndeksCentr").getColumnNumber()];
			
			boolean isShop = false;
			// IsShop exists only in the queries that join Sklep; there a non-null value, meaning a
			// matching Sklep row, gives true, and everywhere else the slot is false.
			if(columnMapIn.get("IsShop")!=null) {
				isShop = dataIn[columnMapIn.get("IsShop").getColumnNumber()]!=null;
			} 
			
			
			dataOut[25] = isShop;
			
			BigDecimal DiscountRate = BigDecimal.ZERO;
			// DiscountRate is RabatOdb times 100 through moveDecimalPoint(2), e.g. 0.15 gives 15;
			// a missing or null RabatOdb leaves 0.
			if(columnMapIn.containsKey("RabatOdb") && dataIn[columnMapIn.get("RabatOdb").getColumnNumber()]!=null) {
				DiscountRate = TNumbersFactory.createNumber( (BigDecimal)dataIn[columnMapIn.get("RabatOdb").getColumnNumber()] ).moveDecimalPoint(2).asBigDecimal();
			}
			dataOut[26] = DiscountRate;
			
			try {
				// These reads run once per row on the converter's own resource with release false,
				// leaving the resource open for the rest of the iteration; any failure, unchecked
				// ones included, is wrapped as UdrException.
				dataOut[27] = dbRes ==null ? "" : TPcmKontrOpis.readCarsRegNo(id, dbRes, false);
				dataOut[28] = dbRes ==null ? "" : TPcmOsoba.readDrivers(id, dbRes, false);
			} catch (Throwable th) {
				throw new UdrException(th.getMessage(), th);
			}
			
			// Slots 29 to 37 copy the named input columns through
			// DbFactory.fillDataWithDefaultIfNull, each with the parameter type given for it.
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 29, "RabatDost", ISqlDbStatementBaseParam.ParamType.NUMBER, columnMapIn);
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 30, "TermPlatDost", ISqlDbStatementBaseParam.ParamType.INTEGER, columnMapIn);
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 31, "CzasRealZam", ISqlDbStatementBaseParam.ParamType.INTEGER, columnMapIn);
			
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 32, "RabatOdb", ISqlDbStatementBaseParam.ParamType.NUMBER, columnMapIn);
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 33, "TermPlatOdb", ISqlDbStatementBaseParam.ParamType.INTEGER, columnMapIn);
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 34, "MaxKredyt", ISqlDbStatementBaseParam.ParamType.NUMBER, columnMapIn);
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 35, "MaxPoTermPlat", ISqlDbStatementBaseParam.ParamType.INTEGER, columnMapIn);
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 36, "Rezerwa1", ISqlDbStatementBaseParam.ParamType.STRING, columnMapIn);
			DbFactory.fillDataWithDefaultIfNull(dataOut, dataIn, 37, "Rezerwa2", ISqlDbStatementBaseParam.ParamType.STRING, columnMapIn);
			// MagazynCentralny is true only when the joined Rola equals 2; an absent or null Rola
			// gives false.
			if (columnMapIn.get("Rola")!=null && dataIn[columnMapIn.get("Rola").getColumnNumber()]!=null) {
				dataOut[39] = (Integer)dataIn[columnMapIn.get("Rola").getColumnNumber()] == 2 ? true : false;
			} else {
				dataOut[39] = false;
			}
			
			// TypKarty is 0 unless card-type handling is on, in which case it repeats the
			// PoziomRabatu value.
			dataOut[40] = new Integer(0);
			if (locObslugujTypKarty) {
				dataOut[40] = dataIn[columnMapIn.get("PoziomRabatu").getColumnNumber()];
			}
			
			return dataOut;
		}	
	}
	
}
