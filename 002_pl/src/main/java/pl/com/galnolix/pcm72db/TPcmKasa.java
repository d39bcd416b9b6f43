/*
 * Reads and writes rows of the Kasa table. Private builders compose SQL text for active device
 * types. Public readers bind parameters and pass that text to TSqlDbFactory (positional ? markers)
 * or TSqlDbNamedFactory (:name markers). They return either one UdrStruct or a UdrClosableIterator
 * over rows. Most readers pass TKasaUdrRowConverter so each row comes back as the same eight
 * fields in a fixed order, and the three that pass null leave rows as the factory builds them.
 * writeKasa inserts or updates a row keyed by Numer and Rodzaj, choosing the statement from a
 * prior count, and forceConnClose lets the caller decide whether the resource is released after
 * the method's final statement.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmKasa {

    /**
     * Selects only the kasaid column of the active Rodzaj 3 row whose Stanowisko equals the single
     * positional parameter. Its Typ list is the same eight values that SelectPos7Printers accepts.
     */
    private static String kasaidByStanowisko() {
        return "SELECT kasaid from Kasa WHERE Aktywny=1 and Rodzaj=3 and " +
                "(Typ='DF_PC_POS_7' " +
                "or Typ='DF_PCPP' " +
                "or Typ='DF_PCPN' " +
                "or Typ='DF_PCPM' " +
                "or Typ='DF_PCPG' " +
                "or Typ='DF_MPOS' " +
                "or Typ='DF_MPOS_K17' " +
                "or Typ='DF_ALDELIN_ONLINE_READY') and Stanowisko=?";
    }

    /**
     * Base query for active Rodzaj 3 rows with one of eight Typ values. It ends after the closing
     * parenthesis so callers can append further " and ..." conditions, as SelectByNumer and
     * SelectByKasaId do.
     */
    private static String SelectPos7Printers() {
        return "SELECT * from Kasa WHERE Aktywny=1 and Rodzaj=3 and " +
                "(Typ='DF_PC_POS_7' " +
                "or Typ='DF_PCPP' " +
                "or Typ='DF_PCPN' " +
                "or Typ='DF_PCPM' " +
                "or Typ='DF_PCPG' " +
                "or Typ='DF_MPOS' " +
                "or Typ='DF_MPOS_K17' " +
                "or Typ='DF_ALDELIN_ONLINE_READY') ";
    }

    /**
     * A subset of SelectPos7Printers that excludes the DF_MPOS, DF_MPOS_K17 and
     * DF_ALDELIN_ONLINE_READY types.
     */
    private static String SelectPos7PrintersOnly() {
        return "SELECT * FROM Kasa WHERE Aktywny = 1 AND Rodzaj = 3 AND " +
                "(Typ='DF_PC_POS_7' " +
                "OR Typ='DF_PCPP' " +
                "OR Typ='DF_PCPN' " +
                "OR Typ='DF_PCPM' " +
                "OR Typ='DF_PCPG') ";
    }

    /**
     * Unlike the printer queries, this one matches Rodzaj 1 and a single Typ value.
     */
    private static String SelectPos7Premium() {
        return "SELECT * from Kasa WHERE Aktywny=1 and Rodzaj=1 and " +
                "Typ='KS_PCPosPremium' ";
    }

	/**
	 * Appends a positional Numer condition, so the caller must bind the number at index 1.
	 */
	private static String SelectByNumer() {
		return SelectPos7Printers() + " and Numer=?";
    }

    /**
     * Same pattern as SelectByNumer, but the appended positional condition is on KasaId.
     */
    private static String SelectByKasaId() {
        return SelectPos7Printers() + " and KasaId=?";
    }

	/**
	 * The premium variants append their positional condition to the Rodzaj 1 query instead of the
	 * printer query.
	 */
	private static String SelectPosPremiumByNumer() {
		return SelectPos7Premium() + " and Numer=?";
    }

    private static String SelectPosPremiumById() {
        return SelectPos7Premium() + " and KasaId=?";
    }

	/**
	 * Maps a Kasa row to an eight-slot array whose order matches the positions declared in
	 * convertColumnMap, so later code can read fields by the names registered there.
	 */
	private static class TKasaUdrRowConverter implements UdrRowConverter {

        @Override
    	public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
    		// Builds a new map rather than adapting the incoming one. Positions 0 to 7 here are
    		// the slots of the array convertRow returns, not positions of database columns.
    		UdrColumnMap udrColumnMap	= UdrFactory.createColumnMap();
			udrColumnMap.put("Kasaid",		new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
	    	udrColumnMap.put("Magid",		new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			udrColumnMap.put("Numer",		new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			udrColumnMap.put("Nazwa",		new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			udrColumnMap.put("Rodzaj",		new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
			udrColumnMap.put("Typ",			new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING));
			udrColumnMap.put("Aktywny",		new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
			udrColumnMap.put("Stanowisko",  new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
			return udrColumnMap;
    	}

        @Override
    	public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // Each slot is filled by looking up the source column's position by name in the given
            // map and reading that cell of the raw row. The two id columns go through
            // getKeyIdAsInt, and the other six are copied as they are.
            Object[] result			= new Object[8];
			result[0]				= UdrFactory.getKeyIdAsInt(row[columnMap.get("Kasaid").getColumnNumber()]);
			result[1]				= UdrFactory.getKeyIdAsInt(row[columnMap.get("Magid").getColumnNumber()]);
			result[2]				= row[columnMap.get("Numer").getColumnNumber()];
			result[3]				= row[columnMap.get("Nazwa").getColumnNumber()];
			result[4]				= row[columnMap.get("Rodzaj").getColumnNumber()];
			result[5]				= row[columnMap.get("Typ").getColumnNumber()];
			result[6]				= row[columnMap.get("Aktywny").getColumnNumber()];
			result[7]				= row[columnMap.get("Stanowisko").getColumnNumber()];
			return result;
    	}

		}

    /**
     * Passes null as the row converter, unlike readPosPremiumByNumber, so the returned struct
     * comes directly from the factory. Numer is bound at positional index 1, and the result can be
     * null, so callers must check it.
     */
    public static  UdrStruct readKasaIdByNumer(int numerKasy,
            ISqlDbResource sqlDbResource, boolean forceConnClose) throws ESqlDbException, UdrException
	{
		ArrayList 		 params		    = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, numerKasy));
		
		return TSqlDbFactory.readStructOrNullWithRowConv(sqlDbResource, SelectByNumer(), params, null, forceConnClose);
	}

	public static UdrStruct readPosPremiumByNumber(int numerKasy,
			ISqlDbResource sqlDbResource, boolean forceConnClose)  throws ESqlDbException, UdrException
	{
		ArrayList 		 params		    = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, numerKasy));
		
		return TSqlDbFactory.readStructOrNullWithRowConv(sqlDbResource, SelectPosPremiumByNumer(), params, new TKasaUdrRowConverter(), forceConnClose);
	}

    public static UdrStruct readPosPremiumById(int KasaId,
            ISqlDbResource sqlDbResource, boolean forceConnClose)  throws ESqlDbException, UdrException
    {
        ArrayList 		 params		    = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, KasaId));

        return TSqlDbFactory.readStructOrNullWithRowConv(sqlDbResource, SelectPosPremiumById(), params, new TKasaUdrRowConverter(), forceConnClose);
    }


    /**
     * Same positional pattern as readKasaIdByNumer but filters on KasaId, and it also passes no
     * converter.
     */
    public static UdrStruct readKasaInfoByKasaId(int kasaId,
                                     ISqlDbResource sqlDbResource, boolean forceConnClose) throws ESqlDbException, UdrException {
	        ArrayList 		 params		    = TSqlDbFactory.createEmptyParamList();
	        params.add(TSqlDbFactory.createParam(1, kasaId));

	        return TSqlDbFactory.readStructOrNullWithRowConv(sqlDbResource, SelectByKasaId(), params, null, forceConnClose);
	    }

    public static UdrClosableIterator readPos7Printers(ISqlDbResource sqlDbResource, boolean forceConnClose)  throws ESqlDbException
    {
        return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, SelectPos7Printers(), TSqlDbFactory.createEmptyParamList(), new TKasaUdrRowConverter(), forceConnClose);
    }

    /**
     * Uses the named factory because the appended MagId filter is written as :dMagId. The
     * parameter name must match that marker without the colon.
     */
    public static UdrClosableIterator readPos7Printers(ISqlDbResource sqlDbResource, int magid, boolean forceConnClose)  throws ESqlDbException
    {
        String sql = SelectPos7Printers() + " AND MagId =:dMagId";
        ArrayList 		 params		    = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dMagId", magid));

        return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sql, params, new TKasaUdrRowConverter() , forceConnClose);
    }

    public static UdrClosableIterator readPos7PrintersOnly(ISqlDbResource sqlDbResource, int magid, boolean forceConnClose) throws ESqlDbException {
        // magid == -1 means no filtering by store
        if(magid == -1){
            // With no store filter there are no parameters, so the positional factory with an
            // empty list is enough.
            return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, SelectPos7PrintersOnly(), TSqlDbFactory.createEmptyParamList(), new TKasaUdrRowConverter(), forceConnClose);
        }else {
            // Printer-only types, without the DF_MPOS and aldelin types that SelectPos7Printers
            // accepts.
            String sql = SelectPos7PrintersOnly() + " AND MagId = :dMagId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dMagId", magid));
            return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sql, params, new TKasaUdrRowConverter(), forceConnClose);
        }
    }

	/**
	 * Unlike the other readers, this one joins Sklep so the store is matched by NrSklepu rather
	 * than MagId. The read itself passes false for connection closing. Release happens in the
	 * finally block instead, so it runs once whether the read returns or throws.
	 */
	public static UdrStruct readPos7Printer(ISqlDbResource	sqlDbResource,int NrKasy,int NrSklepu,boolean forceConnClose)  throws ESqlDbException
	{


        UdrStruct result	= null;

		try {
            String			 SQLTxt			= "select k.* from Kasa k join Sklep s on (k.MagId=s.MagId) where s.NrSklepu=:dNrSklepu and k.Numer=:dNrKasy and k.Aktywny=1 and k.Rodzaj=3 "
                                                                           + " and (k.Typ='DF_PC_POS_7' "
                                                                           + "or k.Typ='DF_PCPP' "
                                                                           + "or k.Typ='DF_PCPN' "
                                                                           + "or k.Typ='DF_PCPM' "
                                                                           + "or k.Typ='DF_PCPG' "
                                                                           + "or k.Typ='DF_MPOS' "
                                                                           + "or k.Typ='DF_MPOS_K17' "
																		   + "or Typ='DF_ALDELIN_ONLINE_READY')";
			ArrayList 		 params		    = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dNrSklepu", NrSklepu));
			params.add(TSqlDbNamedFactory.createParam("dNrKasy", NrKasy));

            result	= TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, SQLTxt, params, new TKasaUdrRowConverter(), false);
		} catch(Throwable e){
            // Every failure, including unchecked exceptions and errors, is rewrapped as
            // ESqlDbException with the same message and the original as cause, so callers see a
            // single checked type.
            throw new ESqlDbException(e.getMessage(),e);
		} finally {
            if(forceConnClose){
            	sqlDbResource.release();
            }
		}
		return result;
	}

	public static UdrClosableIterator readPCPosPremium(ISqlDbResource sqlDbResource, boolean forceConnClose)  throws ESqlDbException
	{
		return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, SelectPos7Premium(), TSqlDbFactory.createEmptyParamList(), new TKasaUdrRowConverter(), forceConnClose);
	}


    /**
     * Returns the Kasaid of the row found for the given Stanowisko, or null when the read yields
     * no struct. For example, stanowisko 4 binds 4 at index 1 of the kasaidByStanowisko query.
     */
    public static Integer readkasaid(int	stanowisko,
                                     ISqlDbResource sqlDbResource, boolean forceConnClose) throws ESqlDbException, UdrException
    {
        ArrayList 		 params		    = TSqlDbFactory.createEmptyParamList();
		params.add(TSqlDbFactory.createParam(1, stanowisko));

		Integer result				   = null;
		UdrStruct udrStruct				   = TSqlDbFactory.readStructOrNullWithRowConv(sqlDbResource, kasaidByStanowisko(), params, null, forceConnClose);
		if (udrStruct != null)
			result					   = udrStruct.getFieldIntegerValue("Kasaid");
		return result;
    }
	/**
	 * Selects active Rodzaj 1 rows with no Typ filter, so its rows include all of those
	 * readPCPosPremium returns.
	 */
	public static UdrClosableIterator readAllActiveKas(ISqlDbResource sqlDbResource, boolean forceConnClose) throws ESqlDbException{
		final String selectKasa = "SELECT * FROM Kasa WHERE Aktywny=1 and Rodzaj=1";
		return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, selectKasa, TSqlDbFactory.createEmptyParamList(), new TKasaUdrRowConverter(), forceConnClose);
	}

	/**
	 * Reads every row regardless of Aktywny, Rodzaj or Typ.
	 */
	public static UdrClosableIterator readAllKas(ISqlDbResource sqlDbResource, boolean forceConnClose) throws ESqlDbException{
		final String selectKasa = "SELECT * FROM Kasa";
		return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, selectKasa, TSqlDbFactory.createEmptyParamList(), new TKasaUdrRowConverter(), forceConnClose);
	}

	/**
	 * Inserts or updates a row identified by Numer and Rodzaj and returns the Numer taken from the
	 * struct. Numer is read without a hasField check. Every other field falls back to a default
	 * when absent: MagId to SQL NULL, Nazwa to a fixed placeholder text, Rodzaj to 0, Typ and
	 * Stanowisko to the empty string, and Aktywny to 1.
	 */
	public static int writeKasa(UdrStruct kasa, ISqlDbResource sqlDbResource, boolean forceConnClose) throws UdrException, ESqlDbException{
		// This list holds the values written. The count query gets its own list because it needs
		// only Numer and Rodzaj.
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		Integer numer 			= kasa.getFieldIntegerValue("Numer");
		params.add(TSqlDbNamedFactory.createParam("Numer",numer));

		// Counts rows sharing this Numer and Rodzaj, and that count decides below between INSERT
		// and UPDATE.
		String selectString  = "SELECT Count(*) AS Count FROM Kasa WHERE Numer=:Numer AND Rodzaj=:Rodzaj";

		ArrayList paramCount = TSqlDbNamedFactory.createEmptyParamList();
		paramCount.add(TSqlDbNamedFactory.createParam("Numer",numer));
		paramCount.add(TSqlDbNamedFactory.createParam("Rodzaj", kasa.hasField("Rodzaj") ? kasa.getFieldIntegerValue("Rodzaj") : Integer.valueOf(0)));

		// Passes false so the resource stays open for the write that follows. Only the write
		// honours forceConnClose.
		UdrStruct resultStruct = TSqlDbNamedFactory.readStructWithRowConv(sqlDbResource, selectString, paramCount,null, "",false);

		if(kasa.hasField("MagId"))
			params.add(TSqlDbNamedFactory.createParam("MagId", kasa.getFieldIntegerValue("MagId")));
		else
			params.add(TSqlDbNamedFactory.createNullParam("MagId", ISqlDbStatementBaseParam.ParamType.INTEGER));

		if(kasa.hasField("Nazwa"))
			params.add(TSqlDbNamedFactory.createParam("Nazwa",kasa.getFieldStringValue("Nazwa")));
		else
			params.add(TSqlDbNamedFactory.createParam("Nazwa", "<brak nazwy>"));

		// When Rodzaj is absent, the write binds 0. The count query above uses the same default,
		// so the two statements agree on Rodzaj.
		if(kasa.hasField("Rodzaj"))
			params.add(TSqlDbNamedFactory.createParam("Rodzaj",kasa.getFieldIntegerValue("Rodzaj")));
		else
			params.add(TSqlDbNamedFactory.createParam("Rodzaj",0));

		if(kasa.hasField("Typ"))
			params.add(TSqlDbNamedFactory.createParam("Typ",kasa.getFieldStringValue("Typ")));
		else
			params.add(TSqlDbNamedFactory.createParam("Typ",""));

		if(kasa.hasField("Aktywny"))
			params.add(TSqlDbNamedFactory.createParam("Aktywny",kasa.getFieldIntegerValue("Aktywny")));
		else
			params.add(TSqlDbNamedFactory.createParam("Aktywny",1));

        if(kasa.hasField("Stanowisko"))
            params.add(TSqlDbNamedFactory.createParam("Stanowisko",kasa.getFieldStringValue("Stanowisko")));
        else
            params.add(TSqlDbNamedFactory.createParam("Stanowisko",""));

		// Worked example: a struct with Numer 5 and no Rodzaj counts rows where Numer=5 and
		// Rodzaj=0. If none are found, it inserts a row with Rodzaj 0. Otherwise it updates every
		// existing row with that Numer and Rodzaj. One params list serves both statements because
		// each uses all seven names.
		if(resultStruct.getFieldIntegerValue("Count") == 0){
			TSqlDbNamedFactory.write(sqlDbResource, saveOrUpdateKasaByNumerAndRodzaj(true), params, "", forceConnClose);
		}
		else{
			TSqlDbNamedFactory.write(sqlDbResource, saveOrUpdateKasaByNumerAndRodzaj(false), params, "", forceConnClose);
		}

		return numer;
	}

	/**
	 * True yields the INSERT and false the UPDATE. The UPDATE never changes Numer or Rodzaj
	 * because those two columns form its WHERE key.
	 */
	private static String saveOrUpdateKasaByNumerAndRodzaj(boolean saveOrUpdate)
	{
			if(saveOrUpdate)
				return "INSERT INTO KASA(MagId,Numer,Nazwa,Rodzaj,Typ,Aktywny,Stanowisko) "
						+ "Values(:MagId,:Numer,:Nazwa,:Rodzaj,:Typ,:Aktywny,:Stanowisko)";
			else
				return "UPDATE KASA SET MagId=:MagId,Nazwa=:Nazwa,Typ=:Typ,Aktywny=:Aktywny,Stanowisko=:Stanowisko "
						+ "WHERE Numer=:Numer AND Rodzaj=:Rodzaj";
	}

}
