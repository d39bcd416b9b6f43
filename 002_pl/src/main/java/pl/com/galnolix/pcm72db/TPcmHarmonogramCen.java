/*
 * Reads and writes price schedules kept in HarmWpis (one header row per plan) and HarmCeny (one
 * price line per plan and product), building named-parameter SQL as strings in static methods.
 * Read methods share mainSelect, which left-joins header, price lines and Towar.
 * THarmonogramCenUdrVerticalConverter folds consecutive rows with the same HarmId into one struct
 * whose Produkty table holds the price lines. Shop assignments are semicolon-separated id lists in
 * Zasob rows with Tabela 1021; writeHarmForSklepy stores them, and getHarmLinkedWithThisShop
 * parses them so getPricePlansByTime can narrow plans to one shop. Each public method takes
 * releaseResource to decide whether the resource is released after the call, and most inner calls
 * pass false so the outer call keeps the resource open.
 */
package pl.com.galnolix.pcm72db;

import static pl.com.galnolix.udr.UdrFactory.getKeyIdAsInt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Biblioteka obsługi harmonogramów cen w bazie danych PCM.
 *
 */

public class TPcmHarmonogramCen {

	/**
	 * HarmTyp values used in SQL filters: a sale filter accepts 0 or 1 and a purchase filter
	 * accepts 2, and harmReadByDates checks promocjaSprzedaz to add an extra condition.
	 */
	public static final int progranowanieCenSprzedaz 	= 0;
	public static final int promocjaSprzedaz 		 	= 1;
	public static final int progranowanieCenZakup 		= 2;
	
	/**
	 * Appends selectById to mainSelect and binds HarmId, so the joined rows all belong to one
	 * plan; the vertical converter folds them into a single struct with its price lines in
	 * Produkty.
	 */
	public static UdrStruct getPricePlan(int key, ISqlDbResource sqldbres, boolean releaseResource) throws ESqlDbException{
		String sqlStatement = mainSelect() + selectById();
		
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam("HarmId", key) );

		return TSqlDbNamedFactory.readStructWithVertConv(sqldbres, 
				sqlStatement,
				params,
				new THarmonogramCenUdrVerticalConverter(), 
				"TPcmHarmonogramCen.getPricePlan", 
				releaseResource);
	}
	
	/**
	 * Returns a struct with CzyOstatni and a HarmWpis table of full plan structs, choosing between
	 * a shop-specific id list and a criteria subquery. The criteria in nad are turned into SQL by
	 * the helpers, which also append the bound values to params, so the same params list must
	 * reach the final read.
	 */
	public static UdrStruct getPricePlansByTime( int centrHarmId, IDateTime time, boolean tylkoAktywne , int shopId , ISqlDbResource sqldbres, boolean releaseResource ) throws ESqlDbException {
	try {	
		
		// Every field put into nad becomes one AND condition in the helper that reads it; sprzedaz
		// set to true limits the inner query to sale types 0 and 1.
		TBasicUdrStruct nad = new TBasicUdrStruct();
		nad.addDateValue( "zmiana", time.getTime() );
		nad.addBooleanValue( "sprzedaz", true );
		
		// Without tylkoAktywne no Aktywny field is set, so inactive plans are not filtered out.
		if ( tylkoAktywne )
			nad.addIntegerValue( "Aktywny", 1 );
		
		String sqlSelect = "";

		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		
		// warunek starts empty and receives exactly one inner select, which becomes the body of
		// the EXISTS clause below.
		String warunek = sqlSelect;
		
		// readParam is called with false so the resource stays open for the queries that follow;
		// only the exact text "1", in any case, turns a flag on, and null or any other value
		// leaves it off.
		String rParamCsIOdCe = TPcmDbLibKonfig.readParam("_ModulyDod", "CentralaSieci", sqldbres, false);
		boolean najnCzyIOdCent = false;
		if ( rParamCsIOdCe != null && rParamCsIOdCe.equalsIgnoreCase("1"))
			najnCzyIOdCent = true;
		
		String rParamCNaModemach = TPcmDbLibKonfig.readParam("_ModulyDod", "CentralaNaModemach", sqldbres, false);
		boolean harmoniePozibordzg = false;
		if ( rParamCNaModemach != null && rParamCNaModemach.equalsIgnoreCase("1"))
			harmoniePozibordzg = true;
		
		
		// The shop path needs CentralaNaModemach to be present, at least one of the two flags on,
		// and a shop id other than -1. For example, CentralaSieci "1" with CentralaNaModemach
		// absent gives a null second value and falls to the criteria branch.
		if ( rParamCNaModemach != null && (najnCzyIOdCent || harmoniePozibordzg) && shopId != -1 )
		{
			String powiazaneSklepyListaHarm = getHarmLinkedWithThisShop( nad, params, tylkoAktywne, shopId , sqldbres, releaseResource, centrHarmId );
			// An empty id list is replaced by "0" so the text never becomes "HarmId in ()", which
			// is not valid SQL.
			if ( powiazaneSklepyListaHarm.length() == 0 )
				powiazaneSklepyListaHarm = "0";
			
			// The inner select is tied to the outer row through HarmId=H.HarmId, so EXISTS is
			// tested separately for each header row of the main query.
			sqlSelect += "select 1 from HarmWpis where HarmId in (";
			sqlSelect += powiazaneSklepyListaHarm;
			sqlSelect += ") and HarmId=H.HarmId";
			
			warunek += sqlSelect;
		}
		else
		{
			// selectSqlPricePlanId returns the text that follows "select" and appends its bound
			// values to params.
			String selectHarmId = selectSqlPricePlanId( nad, params, centrHarmId );			
			
			if ( sqldbres.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || sqldbres.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL )
				sqlSelect = "select " + selectHarmId + " and HarmId=H.HarmId";
			else 
				sqlSelect = "select " + selectHarmId + " and HarmId=H.HarmId";
			
			warunek += sqlSelect;
		}
		
		
		// The outer ORDER BY H.HarmId keeps all joined rows of one plan next to each other, which
		// the converter's isNewRow needs in order to group them into one struct.
		sqlSelect = mainSelect();
		sqlSelect += " WHERE exists ( ";
		sqlSelect += warunek;
		sqlSelect += " )";
		sqlSelect += " ORDER BY H.HarmId";
		
		TBaseUdrTable tab = new TBaseUdrTable(FieldType.STRUCT);
		// The iterator is opened with false, so it does not release the resource; release is left
		// to the finally block below.
		UdrClosableIterator iter = 
			TSqlDbNamedFactory.readIteratorWithVertConv(sqldbres, 
							sqlSelect, params, 
							new THarmonogramCenUdrVerticalConverter(), 
							false);
		while( iter.next() ){
			tab.addElement( iter.getCurrentValue() );
		}
		
		iter.close();
		
		TBasicUdrStruct stTab = new TBasicUdrStruct();
		
		// CzyOstatni is 1 when no plan matched and 0 when at least one did; three plans found give
		// 0 with a three-element table.
		if ( tab.getCount() == 0 )
			stTab.addIntegerValue( "CzyOstatni", 1 );
		else
			stTab.addIntegerValue( "CzyOstatni", 0 );
		
		stTab.addTableValue( "HarmWpis", tab );
		
		return stTab;
	} 
	catch (UdrException re) {
		// Struct-building errors are rethrown as ESqlDbException keeping the message and the
		// cause, so callers only handle the SQL exception type.
		throw new ESqlDbException(re.getMessage(), re);
	}
	finally{
		// Runs on success and on failure, so with releaseResource true the resource is released
		// exactly here and not by the iterator.
		if( releaseResource ){
			sqldbres.release();
		}		
	}		
 }
	
	/**
	 * Returns an open iterator over full plan structs whose Zmiana falls within the calendar day
	 * of data, from midnight up to but not including the next midnight. The caller must close the
	 * iterator.
	 */
	public static UdrClosableIterator readHarmongramCenWDniu(IDateTime data, ISqlDbResource sqldbres, boolean releaseResource ) throws ESqlDbException, EInvalidDateTimeException {
	UdrClosableIterator it = null;
	try {			

		ArrayList<ISqlDbStatementNamedParam> params = getZmianaForDay(data);
		
		String whereInSelect = "SELECT HarmId FROM HarmWpis WHERE Zmiana>=:zmiana AND Zmiana<:zmiana2";

		String select = mainSelect();
		select += " WHERE H.HarmId IN ( ";
		select += whereInSelect;
		select += " )";
		select += " ORDER BY H.HarmId";		
		
		// With releaseResource true the returned iterator releases the resource when it is closed.
		it = TSqlDbNamedFactory.readIteratorWithVertConv(sqldbres, select, params, new THarmonogramCenUdrVerticalConverter(), releaseResource);
		return it;
	}
	finally {
		// it stays null only when opening the iterator threw, so in that case the resource is
		// released here instead of by the iterator.
		if( releaseResource && it == null ){
			sqldbres.release();
		}		
	}		
	 }

	/**
	 * Builds two bound values: the start of data's day, made by rebuilding the date from year,
	 * month and day so any time of day is dropped, and the start of the following day. A data
	 * value at 14:30 gives midnight of that day and midnight of the next day.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getZmianaForDay(IDateTime data) throws EInvalidDateTimeException {
		IDateTime data2 = TDateTimeFactory.createDateTime(data.getYear(),
				data.getMonth(), data.getDay());

		IDateTime dataZ = TDateTimeFactory.createDateTime(data.getYear(),
				data.getMonth(), data.getDay());
		// Only dataZ is moved forward a day; data2 is a separate object and stays at the start of
		// the day.
		dataZ.addDays(1);

		ArrayList<ISqlDbStatementNamedParam> p = TSqlDbNamedFactory.createEmptyParamList();
		p.add(TSqlDbNamedFactory.createParam("zmiana", data2.getTime()));
		p.add(TSqlDbNamedFactory.createParam("zmiana2", dataZ.getTime()));
		return p;
	}
	
	/**
	 * Returns a comma-separated list of HarmIds whose Shops list contains shopId, or an empty
	 * string if none do. For example Shops "3;7;12" with shopId 7 on plan 45 adds "45", and a
	 * second match on plan 51 makes "45,51". The criteria in nad are applied by
	 * getPricePlanShopLink, which also appends their values to params.
	 */
	public static String getHarmLinkedWithThisShop( UdrStruct nad, ArrayList<ISqlDbStatementNamedParam> params, boolean tylkoAktywne , int shopId, ISqlDbResource sqldbres, boolean releaseResource , int centrHarmId ) throws ESqlDbException
	{
		String listaIdHarm = "";
		UdrClosableIterator iterIdHarm = getPricePlanShopLink( nad, params, tylkoAktywne, sqldbres, releaseResource, centrHarmId );
		
		try {
			while( iterIdHarm.next() ) {
				UdrStruct st = iterIdHarm.getCurrentValue();

				String sklepySciezka = st.getFieldStringValue("Shops");
				
				// An empty Shops value is skipped because splitting it would give one empty entry,
				// and Integer.parseInt would throw NumberFormatException on it.
				if ( sklepySciezka.length() == 0 )
					continue;
				
				// The pattern matches a single semicolon; String.split drops trailing empty
				// entries, so "3;7;" yields two ids, while a non-numeric entry makes parseInt
				// throw NumberFormatException, which this method does not catch.
				String [] tabSklepId = sklepySciezka.split("[;]");				

				for ( int i = 0; i < tabSklepId.length; i++ ) {
					int aktSklepId = Integer.parseInt( tabSklepId[i] );					
					// A shop id that appears twice in one Shops list adds the same HarmId twice;
					// the result is only used inside an IN list.
					if (aktSklepId == shopId) {						
						if (listaIdHarm.length() != 0)
							listaIdHarm += ",";	
						listaIdHarm += st.getFieldIntegerValue("HarmId");
					}
				}				
			}			
		} catch (UdrException e) {
			// A UdrException stops the scan, and the ids collected up to that point are returned.
			e.printStackTrace();
		}
		return listaIdHarm;
	}
	
	/**
	 * Returns an open iterator with one struct per plan, holding HarmId, Shops, Zmiana, Aktywny,
	 * WaznyDo and HarmTyp, filtered by the fields present in nad. The iterator is opened with
	 * false, so it never releases the resource itself.
	 */
	public static UdrClosableIterator getPricePlanShopLink( UdrStruct nad, ArrayList<ISqlDbStatementNamedParam> params, boolean tylkoAktywne ,ISqlDbResource sqldbres, boolean releaseResource, int centrHarmId ) throws ESqlDbException
	{
		String sqlSelect = "";
				
		// Text without the leading "select", which is added with the ordering at the end. Only
		// plans with an id above centrHarmId are read.
		sqlSelect = "Id as HarmId, Sciezka as Shops, Zmiana, Aktywny, WaznyDo, HarmTyp FROM Zasob JOIN HarmWpis On Zasob.Id=HarmWpis.HarmId WHERE Tabela=1021 and HarmWpis.HarmId>"+centrHarmId;
		
		try 
		{
			String klucz = "Zmiana";
			String and = " AND ";
			// Each field present in nad adds an AND condition and appends a bound value of the
			// same name, so the order of params follows the order of the conditions; Zmiana gives
			// " AND  Zmiana > :Zmiana".
			if( nad.hasField(klucz) ) {
				sqlSelect += and + " " + klucz + " " + ">" + " " + ":" + klucz;
				params.add(TSqlDbNamedFactory.createParam(klucz,
						nad.getFieldDateValue(klucz)));
			}
			
			klucz = "Aktywny";
			if( nad.hasField(klucz) ) {
				sqlSelect += and + " " + klucz + " " + "=" + " " + ":" + klucz;
				params.add(TSqlDbNamedFactory.createParam(klucz,
						nad.getFieldIntegerValue(klucz)));
			}
			
			klucz = "WaznyDo";
			if( nad.hasField(klucz) ) {
				sqlSelect += and + " " + klucz + " " + ">" + " " + "getdate()";
				params.add(TSqlDbNamedFactory.createParam(klucz,
						nad.getFieldDateValue(klucz)));
			}
			
			// sprzedaz true keeps HarmTyp 0 or 1 and false keeps HarmTyp 2; when the field is
			// absent, plans of all types stay in the result.
			klucz = "sprzedaz";
			if ( nad.hasField(klucz) ) {
				if ( nad.getFieldBooleanValue(klucz) )
					sqlSelect += and + " ( harmtyp = " + progranowanieCenSprzedaz + " OR harmtyp = " + promocjaSprzedaz + " )"; 
				else
					sqlSelect += and + " harmtyp = " + progranowanieCenZakup + " ";
			}
			
		} catch (UdrException e) { 
			// A UdrException while reading nad is printed, and the query is still run with the
			// conditions added up to that point.
			e.printStackTrace();
		}
		
		// All matching rows are returned, ordered by Id.
		sqlSelect = "select " + sqlSelect + " order by Id";
		
		// The shop-link converter turns each group of rows with the same HarmId into one six-field
		// struct.
		return TSqlDbNamedFactory.readIteratorWithVertConv(sqldbres, sqlSelect, params, new TPowiazanieHarmonogramuZeSklepamiConverter(), false);
	}
	
	/**
	 * Same columns as getPricePlanShopLink, but without the centrHarmId bound and limited to
	 * Zmiana within the calendar day of data through getZmianaForDay. Returns an open iterator
	 * that the caller must close.
	 */
	public static UdrClosableIterator getPricePlanShopLinkForDay( IDateTime data, ISqlDbResource sqldbres, boolean releaseResource ) throws ESqlDbException, EInvalidDateTimeException
	{
		String sqlSelect = "";
		
		sqlSelect = "SELECT Id as HarmId, Sciezka as Shops, Zmiana, " +
				"Aktywny, WaznyDo, HarmTyp FROM Zasob " +
				"JOIN HarmWpis On Zasob.Id=HarmWpis.HarmId WHERE Tabela=1021 ";

		ArrayList<ISqlDbStatementNamedParam> params = getZmianaForDay(data);
		sqlSelect += " AND ZMIANA>=:Zmiana";	
		sqlSelect += " AND ZMIANA<:Zmiana2";			
		
		return TSqlDbNamedFactory.readIteratorWithVertConv(sqldbres, sqlSelect, params, new TPowiazanieHarmonogramuZeSklepamiConverter(), false);
	}
	
	/**
	 * Returns the text that follows "select" for the EXISTS subquery and appends a bound value to
	 * params for each field present in nad. Because the base text already has a WHERE condition,
	 * each added condition is joined with " AND ". With Zmiana, Aktywny and sprzedaz true and
	 * centrHarmId 5, the text is "harmid from HarmWpis where HarmId>5 AND  Zmiana > :Zmiana AND
	 * Aktywny = :Aktywny AND  ( harmtyp = 0 OR harmtyp = 1 )".
	 */
	private static String selectSqlPricePlanId( UdrStruct nad, ArrayList<ISqlDbStatementNamedParam> params , int centrHarmId ) throws UdrException
	{
		String sqlWhere = "harmid from HarmWpis where HarmId>"+centrHarmId;		
		
		boolean czyJudzPierwszy = false;
		String and = " ";
		String klucz = "Zmiana";

		if( nad.hasField(klucz) ) {
			if (czyJudzPierwszy) {
				czyJudzPierwszy = false;
				and = "";
			} else
				and = " AND ";
			sqlWhere += and + " " + klucz + " " + ">" + " " + ":" + klucz;
			
			params.add(TSqlDbNamedFactory.createParam(klucz,
					nad.getFieldDateValue(klucz)));
		}

		klucz = "Aktywny";
		if( nad.hasField(klucz) ) {
			if (czyJudzPierwszy) {
				czyJudzPierwszy = false;
				and = "";
			} else
				and = " AND ";
			sqlWhere += and + " " + klucz + " " + "=" + " " + ":" + klucz;
			
			params.add(TSqlDbNamedFactory.createParam(klucz,
					nad.getFieldIntegerValue(klucz)));
		}

		klucz = "WaznyDo";
		if( nad.hasField(klucz) ) {
			if (czyJudzPierwszy) {
				czyJudzPierwszy = false;
				and = "";
			} else
				and = " AND ";
			sqlWhere += and + " " + klucz + " " + ">" + " " + "getdate()";
			
			params.add(TSqlDbNamedFactory.createParam(klucz,
					nad.getFieldDateValue(klucz)));
		}
		
		klucz = "sprzedaz";
		if ( nad.hasField( klucz )) {
			if (czyJudzPierwszy) {
			} else
				and = " AND ";
			if ( nad.getFieldBooleanValue(klucz) )
				sqlWhere += and + " ( harmtyp = " + progranowanieCenSprzedaz + " OR harmtyp = " + promocjaSprzedaz + " )"; 
			else
				sqlWhere += and + " harmtyp = " + progranowanieCenZakup + " ";
		}
		
		return sqlWhere;
	}
	
	/**
	 * Condition appended to mainSelect; it needs a bound value named HarmId, as getPricePlan
	 * supplies.
	 */
	private static String selectById(){
		return " WHERE H.HarmId = :HarmId ";
	}
	
	/**
	 * Both joins are LEFT JOINs, so a plan with no price lines still returns one row, with the P
	 * and T columns null; the converter skips such rows through the TowId check. The aliases are
	 * the names the converters look up, so renaming one here means changing that lookup too.
	 */
	private static String mainSelect(){
		String sqlSelect =
			"SELECT " +	
			"H.HarmId as HarmId, " +
			"H.HarmTyp as HarmTyp, " +
			"H.Nazwa as Nazwa, " +
			" H.Opcje as Opcje, " +
			"H.Aktywny as Aktywny, " +	
			"H.Uwzgledniony as Uwzgledniony, " +
			" H.WaznyOd as WaznyOd, " +	
			"H.WaznyDo as WaznyDo, " +
			"H.Polid as Polid, " +	
			" H.CentrHarmId as CentrHarmId, " + 
			"H.Zmiana as Zmiana , " +
			
			" P.TowId as TowId, " +
			"P.CenaDet as CenaDet, " +
			"P.CenaHurt as CenaHurt, " + 
			" P.CenaDod as CenaDod, " +
			"P.CenaNoc as CenaNoc, " +
			"P.Cena5 as Cena5, " +	
			"P.Cena6 as Cena6, " +
			" P.ProgPromocji as ProgPromocji, " + 
			"P.CenaOtwarta as CenaOtwarta, " +
			"P.Inne as Inne, " +
			
			" T.Stawka as Stawka " +

			" FROM HarmWpis as H " +
			" LEFT JOIN HarmCeny as P on (H.HarmId = P.HarmId) " +
			"LEFT JOIN Towar as T on (P.towid = T.Towid)";
		return sqlSelect;
	}
	
	/**
	 * Both variants use the same bound names, so writeHarmWpis fills one list for either; only the
	 * UPDATE needs :HarmId, and the INSERT leaves HarmId out of its ten columns.
	 */
	private static String saveHarmWpis(boolean update)
	{
		String sqlUpdate = "";
		if( update )
			sqlUpdate = 
				    "UPDATE HarmWpis " +
				    "SET HarmTyp=:HarmTyp, Nazwa=:Nazwa, Opcje=:Opcje, Aktywny=:Aktywny, Uwzgledniony=:Uwzgledniony, Zmiana=:Zmiana, PolId=:PolId, CentrHarmId=:CentrHarmId, WaznyOd=:WaznyOd, WaznyDo=:WaznyDo WHERE HarmId=:HarmId";
		else
			sqlUpdate = 
				"INSERT INTO HarmWpis(HarmTyp,Nazwa,Opcje,Aktywny,Uwzgledniony,Zmiana,PolId,CentrHarmId,WaznyOd,WaznyDo) " +
				"VALUES(:HarmTyp,:Nazwa,:Opcje,:Aktywny,:Uwzgledniony,:Zmiana,:PolId,:CentrHarmId,:WaznyOd,:WaznyDo)";
		return sqlUpdate;
	}
	
	/**
	 * HarmId in st chooses UPDATE; without it a new row is inserted. HarmTyp, Nazwa, Opcje,
	 * Aktywny, Uwzgledniony and Zmiana are read without a hasField check, while PolId,
	 * CentrHarmId, WaznyOd and WaznyDo are bound as typed NULL when absent. Returns the given
	 * HarmId on update, or on insert the value returned by TSqlDbNamedFactory.write, which
	 * receives opis.
	 */
	public static int writeHarmWpis( UdrStruct st, ISqlDbResource sqldbres, String opis, boolean releaseResource ) throws UdrException, ESqlDbException
	{
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		int HarmId = 0;

		boolean update = false;
		if( st.hasField("HarmId") ) {
			HarmId = st.getFieldIntegerValue("HarmId");
			params.add( TSqlDbNamedFactory.createParam("HarmId", HarmId) );	
			update = true;
		}

		params.add( TSqlDbNamedFactory.createParam("HarmTyp", st.getFieldIntegerValue("HarmTyp")) );
		params.add( TSqlDbNamedFactory.createParam("Nazwa", st.getFieldStringValue("Nazwa")) );
		params.add( TSqlDbNamedFactory.createParam("Opcje", st.getFieldStringValue("Opcje")) );
		params.add( TSqlDbNamedFactory.createParam("Aktywny", st.getFieldIntegerValue("Aktywny")) );
		params.add( TSqlDbNamedFactory.createParam("Uwzgledniony", st.getFieldIntegerValue("Uwzgledniony")) );
		params.add( TSqlDbNamedFactory.createParam("Zmiana", st.getFieldDateValue("Zmiana")) );

		if( st.hasField("PolId") )
			params.add( TSqlDbNamedFactory.createParam("PolId", st.getFieldIntegerValue("PolId")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("PolId", ParamType.INTEGER ));
		
		if( st.hasField("CentrHarmId") )
			params.add( TSqlDbNamedFactory.createParam("CentrHarmId", st.getFieldIntegerValue("CentrHarmId")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("CentrHarmId", ParamType.INTEGER ));
		
		if( st.hasField("WaznyOd") )
			params.add( TSqlDbNamedFactory.createParam("WaznyOd", st.getFieldDateValue("WaznyOd")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("WaznyOd", ParamType.TIMESTAMP ));
		
		if( st.hasField("WaznyDo") )
			params.add( TSqlDbNamedFactory.createParam("WaznyDo", st.getFieldDateValue("WaznyDo")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("WaznyDo", ParamType.TIMESTAMP ));
		
		if(update)
			TSqlDbNamedFactory.write(sqldbres, saveHarmWpis(update), params, "", releaseResource);
		else
			HarmId = TSqlDbNamedFactory.write(sqldbres, saveHarmWpis(update), params, opis, releaseResource );
		
		return HarmId;
	}
	
	/**
	 * The UPDATE is keyed by the HarmId and TowId pair, so one call changes a single price line;
	 * the split literal "Tow" + "Id" joins to the column TowId.
	 */
	private static String saveHarmCeny(boolean update)
	{
		String sqlUpdate = "";
		if( update ) 
			sqlUpdate = 
			"UPDATE HarmCeny SET " +
			"CenaDet=:CenaDet, CenaHurt=:CenaHurt, CenaDod=:CenaDod, CenaNoc=:CenaNoc, Cena5=:Cena5, Cena6=:Cena6, " +
			"ProgPromocji=:ProgPromocji, CenaOtwarta=:CenaOtwarta, Inne=:Inne " +
			"WHERE HarmId=:HarmId AND Tow" +
			"Id=:TowId";
		else 
			sqlUpdate = 
				"INSERT INTO HarmCeny(HarmId,TowId,CenaDet,CenaHurt,CenaDod,CenaNoc,Cena5,Cena6," +
				"ProgPromocji,CenaOtwarta,Inne) " +
				"VALUES(:HarmId,:TowId,:CenaDet,:CenaHurt,:CenaDod,:CenaNoc,:Cena5,:Cena6," +
				":ProgPromocji,:CenaOtwarta,:Inne)";
		return sqlUpdate;
	}
	
	/**
	 * Writes one price line as an insert or an update, depending on whether a HarmCeny row already
	 * exists for the same HarmId and TowId. HarmId and TowId are required; every price column
	 * absent from st is bound as a typed NULL instead of being left out, so the column list never
	 * changes.
	 */
	public static void writeHarmCeny( UdrStruct st, ISqlDbResource sqldbres, boolean releaseResource ) throws UdrException, ESqlDbException
	{
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		
		params.add( TSqlDbNamedFactory.createParam("HarmId", st.getFieldIntegerValue("HarmId")) );	
		params.add( TSqlDbNamedFactory.createParam("TowId", st.getFieldIntegerValue("TowId")) );
		
		if ( st.hasField("CenaDet") )
			params.add( TSqlDbNamedFactory.createParam("CenaDet", st.getFieldBigDecimalValue("CenaDet")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("CenaDet", ParamType.NUMBER ));
		
		if ( st.hasField("CenaHurt") )
			params.add( TSqlDbNamedFactory.createParam("CenaHurt", st.getFieldBigDecimalValue("CenaHurt")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("CenaHurt", ParamType.NUMBER ));
		
		if ( st.hasField("CenaDod") )
			params.add( TSqlDbNamedFactory.createParam("CenaDod", st.getFieldBigDecimalValue("CenaDod")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("CenaDod", ParamType.NUMBER ));
		
		if ( st.hasField("CenaNoc") )
			params.add( TSqlDbNamedFactory.createParam("CenaNoc", st.getFieldBigDecimalValue("CenaNoc")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("CenaNoc", ParamType.NUMBER ));
		
		if ( st.hasField("Cena5") )
			params.add( TSqlDbNamedFactory.createParam("Cena5", st.getFieldBigDecimalValue("Cena5")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("Cena5", ParamType.NUMBER ));
		
		if ( st.hasField("Cena6") )
			params.add( TSqlDbNamedFactory.createParam("Cena6", st.getFieldBigDecimalValue("Cena6")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("Cena6", ParamType.NUMBER ));
		
		if ( st.hasField("ProgPromocji") )
			params.add( TSqlDbNamedFactory.createParam("ProgPromocji", st.getFieldBigDecimalValue("ProgPromocji")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("ProgPromocji", ParamType.NUMBER ));
		
		if ( st.hasField("CenaOtwarta") )
			params.add( TSqlDbNamedFactory.createParam("CenaOtwarta", st.getFieldIntegerValue("CenaOtwarta")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("CenaOtwarta", ParamType.INTEGER ));
		
		if ( st.hasField("Inne") )
			params.add( TSqlDbNamedFactory.createParam("Inne", st.getFieldStringValue("Inne")) );
		else
			params.add( TSqlDbNamedFactory.createNullParam("Inne", ParamType.STRING ));
		
		boolean czyUpdate = false;

		// Existence check opened with false so the resource stays open for the write below; only
		// that write receives releaseResource.
		UdrClosableIterator iter =harmCenyReadByHarmAndTowId(st.getFieldIntegerValue("HarmId"), st.getFieldIntegerValue("TowId"), sqldbres, false);
		
		try {
			if (iter != null) 
				if (iter.next())
					czyUpdate = true;
		} finally {
			// Closing in finally frees the existence-check iterator even when next() throws.
			iter.close();
		}
		
		TSqlDbNamedFactory.write(sqldbres, saveHarmCeny(czyUpdate), params, "", releaseResource );
	}	

	/**
	 * Deletes every price line of one plan; the HarmWpis header row is not touched.
	 */
	public static void deleteHarmCeny(int HarmId, ISqlDbResource sqldbres, boolean releaseResource) throws ESqlDbException
	{
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam("HarmId", HarmId) );
		
		String sqlStatement = "DELETE FROM HarmCeny WHERE HarmId=:HarmId";
		TSqlDbNamedFactory.write(sqldbres, sqlStatement, params, "", releaseResource );		
	}
	
	/**
	 * Deactivates every active plan of HarmTyp 1 that has no price line for any of the given
	 * products, stamping Zmiana with the current time. The ids are written into the SQL text as
	 * integers after a leading -1, so [5, 9] gives "IN (-1, 5, 9)" and an empty list still gives
	 * the valid "IN (-1)". A null element throws NullPointerException at intValue.
	 */
	public static void deletePromosExcludeProducts(List<Integer> productIds, ISqlDbResource sqldbres, boolean releaseResource) throws ESqlDbException
	{
		String sqlStatement = "UPDATE HarmWpis SET Aktywny = 0, Zmiana = :zmiana " +
			"WHERE HarmTyp = 1 AND Aktywny = 1 " +
			"AND HarmId NOT IN (SELECT hc.HarmId FROM HarmCeny hc WHERE hc.TowId IN (-1";

		for (Integer towId : productIds)
			sqlStatement = sqlStatement + ", " + towId.intValue();

		sqlStatement = sqlStatement + "))";

		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("zmiana", TDateTimeFactory.createDateTime().getTime()));

		TSqlDbNamedFactory.write(sqldbres, sqlStatement, params, "", releaseResource);
	}
	
	/**
	 * Exact match on Nazwa; the iterator yields the HarmId of each match.
	 */
	public static UdrClosableIterator harmReadByNazwa(String nazwa, ISqlDbResource sqldbres, boolean releaseResource) throws ESqlDbException {
		
		String sqlSelect = "SELECT HarmId FROM HarmWpis WHERE Nazwa = :nazwa";
		
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();			
		params.add( TSqlDbNamedFactory.createParam("nazwa", nazwa) );
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(sqldbres, sqlSelect, params, null, releaseResource);
	}
	
	/**
	 * Matches active plans of the given type whose WaznyOd falls on pWaznyOd's calendar day and
	 * whose WaznyDo falls on pWaznyDo's calendar day. Each bound is set on a duplicate, so the
	 * caller's dates are not changed.
	 */
	public static UdrClosableIterator harmReadByDates(IDateTime pWaznyOd, IDateTime pWaznyDo, Integer pHarmTyp, String pNazwa, ISqlDbResource sqldbres, boolean releaseResource) throws ESqlDbException {
		
		IDateTime waznyOdOd = pWaznyOd.duplicate();
		IDateTime waznyOdDo = pWaznyOd.duplicate();
		IDateTime waznyDoOd = pWaznyDo.duplicate();
		IDateTime waznyDoDo = pWaznyDo.duplicate();
		
		try{
			// Widens each date to the range from 00:00:00 to 23:59:59 of its day; if setTime
			// throws, the exception is printed and the original times are used as bounds.
			waznyOdOd.setTime(0, 0, 0);
			waznyOdDo.setTime(23, 59, 59);
			waznyDoOd.setTime(0, 0, 0);
			waznyDoDo.setTime(23, 59, 59);
		} catch (EInvalidDateTimeException e){
			e.printStackTrace();
		}
		
		String sqlSelect = "SELECT HarmId FROM HarmWpis WHERE WaznyOd >= :waznyOdBegin AND WaznyOd <= :waznyOdEnd AND WaznyDo >= :waznyDoBegin AND WaznyDo <= :waznyDoEnd AND HarmTyp = :harmTyp AND Aktywny = 1";
		
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();			
		params.add( TSqlDbNamedFactory.createParam("waznyOdBegin", waznyOdOd) );
		params.add( TSqlDbNamedFactory.createParam("waznyOdEnd", waznyOdDo) );		
		params.add( TSqlDbNamedFactory.createParam("waznyDoBegin", waznyDoOd) );
		params.add( TSqlDbNamedFactory.createParam("waznyDoEnd", waznyDoDo) );	
		params.add( TSqlDbNamedFactory.createParam("harmTyp", pHarmTyp)	);
		
		// A null pNazwa leaves the name out of the filter instead of matching a NULL name.
		if(pNazwa != null){
			sqlSelect += " AND Nazwa = :nazwa";
			params.add( TSqlDbNamedFactory.createParam("nazwa", pNazwa) );
		}
		
		// pHarmTyp is unboxed for this comparison, so a null type throws NullPointerException; for
		// the promotion type only rows with Uwzgledniony 0 are kept.
		if(pHarmTyp == TPcmHarmonogramCen.promocjaSprzedaz)
			sqlSelect += " AND Uwzgledniony = 0";

		return TSqlDbNamedFactory.readIteratorWithRowConv(sqldbres, sqlSelect, params, null, releaseResource);
	}
	
	/**
	 * Returns the HarmIds of active plans of the given type that have a price line for product
	 * pId.
	 */
	public static UdrClosableIterator harmReadByProduct(Integer pId, Integer pHarmTyp, ISqlDbResource sqldbres, boolean releaseResource) throws ESqlDbException {
		
		String sqlSelect = "SELECT HarmId FROM HarmWpis WHERE Aktywny = 1 AND HarmTyp = :harmTyp AND HarmId IN (SELECT HarmId FROM HarmCeny WHERE TowId = :towId)";
		
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();	
		params.add( TSqlDbNamedFactory.createParam("towId", pId) );
		params.add( TSqlDbNamedFactory.createParam("harmTyp", pHarmTyp) );

		return TSqlDbNamedFactory.readIteratorWithRowConv(sqldbres, sqlSelect, params, null, releaseResource);
	}
	
	/**
	 * writeHarmCeny uses this query as an existence test for a single price line.
	 */
	public static UdrClosableIterator harmCenyReadByHarmAndTowId(Integer pHarmId, Integer pTowId, ISqlDbResource sqldbres, boolean releaseResource) throws ESqlDbException {
		
		String sqlSelect = "SELECT HarmId FROM HarmCeny WHERE HarmId=:HarmId AND TowId=:TowId";	

		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();	
		params.add( TSqlDbNamedFactory.createParam("HarmId", pHarmId) );
		params.add( TSqlDbNamedFactory.createParam("TowId", pTowId) );

		return TSqlDbNamedFactory.readIteratorWithRowConv(sqldbres, sqlSelect, params, null, releaseResource);
	}
	
	/**
	 * On update only the fields present in st go into the SET list. On insert, defaults are filled
	 * in: Opcje "NB", Aktywny 1, Uwzgledniony 0, Zmiana the current time, and typed NULL for
	 * PolId, CentrHarmId, WaznyOd and WaznyDo. Every write here passes false, and the finally
	 * block alone releases the resource.
	 */
	public static int writeOrUpdateHarmWpis( UdrStruct st, ISqlDbResource sqldbres, String opis, boolean releaseResource ) throws UdrException, ESqlDbException
	{
try {			
		int HarmId = 0;
		String sqlStatement = "";
		
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();	
		
		boolean update = false;
		
		if( st.hasField("HarmId") ){
			HarmId = st.getFieldIntegerValue("HarmId");
			sqlStatement = "UPDATE HarmWpis SET";			
			update = true;
		}
		else
			sqlStatement = "INSERT INTO HarmWpis(HarmTyp, Nazwa, Opcje, Aktywny, Uwzgledniony, Zmiana, "+
			"PolId, CentrHarmId, WaznyOd, WaznyDo) VALUES (:harmTyp, :nazwa, :opcje, :aktywny, :uwzgledniony, :zmiana, "+
			":polId, :centrHarmId, :waznyOd, :waznyDo)";
		
		if( update ) {
			if( st.hasField("HarmTyp") ){
				sqlStatement += " HarmTyp = :harmTyp,";
				params.add( TSqlDbNamedFactory.createParam("harmTyp", st.getFieldIntegerValue("HarmTyp")) );
			}
			if( st.hasField("Nazwa") ) {
				sqlStatement += " Nazwa = :nazwa,";
				params.add( TSqlDbNamedFactory.createParam("nazwa", st.getFieldStringValue("Nazwa")) );
			}
			if( st.hasField("Opcje") ) {
				sqlStatement += " Opcje = :opcje,";
				params.add( TSqlDbNamedFactory.createParam("opcje", st.getFieldStringValue("Opcje")) );
			}
			if( st.hasField("Aktywny") ) {
				sqlStatement += " Aktywny = :aktywny,";
				params.add( TSqlDbNamedFactory.createParam("aktywny", st.getFieldIntegerValue("Aktywny")) );
			}
			if( st.hasField("Uwzgledniony") ) {
				sqlStatement += " Uwzgledniony = :uwzgledniony,";
				params.add( TSqlDbNamedFactory.createParam("uwzgledniony", st.getFieldIntegerValue("Uwzgledniony")) );
			}
			if( st.hasField("Zmiana") ) {
				sqlStatement += " Zmiana = :zmiana,";
				params.add( TSqlDbNamedFactory.createParam("zmiana", st.getFieldDateValue("Zmiana")) );
			}
			if( st.hasField("PolId") ) {
				sqlStatement += " PolId = :polId,";
				params.add( TSqlDbNamedFactory.createParam("polId", st.getFieldIntegerValue("PolId")) );
			}
			if( st.hasField("CentrHarmId") ) {
				sqlStatement += " CentrHarmId = :centrHarmId,";
				params.add( TSqlDbNamedFactory.createParam("centrHarmId", st.getFieldIntegerValue("CentrHarmId")) );
			}			
			if( st.hasField("WaznyOd") ) {
				sqlStatement += " WaznyOd = :waznyOd,";
				params.add( TSqlDbNamedFactory.createParam("waznyOd", st.getFieldDateValue("WaznyOd")) );
			}
			if( st.hasField("WaznyDo") ) {
				sqlStatement += " WaznyDo = :waznyDo,";
				params.add( TSqlDbNamedFactory.createParam("waznyDo", st.getFieldDateValue("WaznyDo")) );
			}
			
			// The trailing comma is cut before WHERE is added. If st holds only HarmId, the text
			// stays "UPDATE HarmWpis SET" with no comma, nothing is written, and the HarmId read
			// above is still returned.
			if (sqlStatement.endsWith(",")) {
				sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 1);
				sqlStatement += " WHERE HarmId = :harmId";
				params.add( TSqlDbNamedFactory.createParam("harmId", st.getFieldIntegerValue("HarmId")) );
				// Passing false keeps the resource open so that only the finally block releases
				// it.
				TSqlDbNamedFactory.write(sqldbres, sqlStatement, params, "", false);
				HarmId = st.getFieldIntegerValue("HarmId");
			}
		}
		else{
			// HarmTyp and Nazwa are read without a hasField check, so an insert needs both.
			params.add( TSqlDbNamedFactory.createParam("harmTyp", st.getFieldIntegerValue("HarmTyp")) );
			params.add( TSqlDbNamedFactory.createParam("nazwa", st.getFieldStringValue("Nazwa")) );

			if( st.hasField("Opcje") )
				params.add( TSqlDbNamedFactory.createParam("opcje", st.getFieldStringValue("Opcje")) );
			else
				params.add( TSqlDbNamedFactory.createParam("opcje", "NB") );

			if( st.hasField("Aktywny") )
				params.add( TSqlDbNamedFactory.createParam("aktywny", st.getFieldIntegerValue("Aktywny")) );
			else
				params.add( TSqlDbNamedFactory.createParam("aktywny", new Integer(1)) );
			
			if( st.hasField("Uwzgledniony") )
				params.add( TSqlDbNamedFactory.createParam("uwzgledniony", st.getFieldIntegerValue("Uwzgledniony")) );
			else
				params.add( TSqlDbNamedFactory.createParam("uwzgledniony", new Integer(0)) );
			
			if( st.hasField("Zmiana") )
				params.add( TSqlDbNamedFactory.createParam("zmiana", st.getFieldDateValue("Zmiana")) );
			else
				params.add( TSqlDbNamedFactory.createParam("zmiana", TDateTimeFactory.createDateTime().getTime()) );

			if( st.hasField("PolId") )
				params.add( TSqlDbNamedFactory.createParam("polId", st.getFieldIntegerValue("PolId")) );
			else
				params.add( TSqlDbNamedFactory.createNullParam("polId", ParamType.INTEGER) );
			
			if( st.hasField("CentrHarmId") )
				params.add( TSqlDbNamedFactory.createParam("centrHarmId", st.getFieldIntegerValue("CentrHarmId")) );
			else
				params.add( TSqlDbNamedFactory.createNullParam("centrHarmId", ParamType.INTEGER) );	
			
			if( st.hasField("WaznyOd") )
				params.add( TSqlDbNamedFactory.createParam("waznyOd", st.getFieldDateValue("WaznyOd")) );
			else
				params.add( TSqlDbNamedFactory.createNullParam("waznyOd", ParamType.TIMESTAMP) );
			
			if( st.hasField("WaznyDo") )
				params.add( TSqlDbNamedFactory.createParam("waznyDo", st.getFieldDateValue("WaznyDo")) );
			else
				params.add( TSqlDbNamedFactory.createNullParam("waznyDo", ParamType.TIMESTAMP) );
		
			// The result of the insert write, which receives opis, becomes the returned HarmId.
			HarmId = TSqlDbNamedFactory.write(sqldbres, sqlStatement, params, opis, false );
		}
		
		return HarmId;
}
finally {
	if (releaseResource ) {
		sqldbres.release();
	}
}
	}
	
	/**
	 * Replaces a plan's shop list with the ids joined by semicolons, such as [3, 7, 12] giving
	 * "3;7;12", the format getHarmLinkedWithThisShop parses. The old Zasob entry is deleted before
	 * the new one is written; an empty list writes an empty string, which that parser skips.
	 */
	public static void writeHarmForSklepy(List<Integer> sklepIds, Integer harmId, ISqlDbResource sqldbres, boolean releaseResource) throws ESqlDbException
	{
		try {
			String lacznik = "";
			for ( int i = 0; i < sklepIds.size(); i++ ) {
				lacznik += sklepIds.get(i);
				if ( i != sklepIds.size() - 1 )
					lacznik += ";";
			}
		
			TPcmZasob.deleteZasob( 1021, harmId, "Sklepy0", sqldbres, false);
			TPcmZasob.writeZasob( lacznik, 1021, harmId, "Sklepy0", sqldbres, false );
		} finally {
			if(releaseResource)
				sqldbres.release();
		}
	}

	
	/**
	 * Groups the joined rows of mainSelect by HarmId: isNewRow marks where a group starts, and
	 * convertRowList turns one group into a 12-field row whose positions match the indices in
	 * convertColumnMap.
	 */
	private static class THarmonogramCenUdrVerticalConverter implements UdrVerticalConverter{

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap pColumnMap) {
			UdrColumnMap columnMap = UdrFactory.createColumnMap();

			columnMap.put("HarmId", new TUdrColumnMapItem(0, FieldType.INTEGER));
			columnMap.put("HarmTyp", new TUdrColumnMapItem(1, FieldType.INTEGER));
			columnMap.put("Nazwa", new TUdrColumnMapItem(2, FieldType.STRING));
			columnMap.put("Opcje", new TUdrColumnMapItem(3, FieldType.STRING));
			columnMap.put("Aktywny", new TUdrColumnMapItem(4, FieldType.INTEGER));
			columnMap.put("Uwzgledniony", new TUdrColumnMapItem(5, FieldType.INTEGER));
			columnMap.put("WaznyOd", new TUdrColumnMapItem(6, FieldType.DATE));
			columnMap.put("WaznyDo", new TUdrColumnMapItem(7, FieldType.DATE));
			// The key is spelled Polid, as in mainSelect's alias, while the write methods read
			// PolId from the struct.
			columnMap.put("Polid", new TUdrColumnMapItem(8, FieldType.INTEGER));
			columnMap.put("CentrHarmId", new TUdrColumnMapItem(9, FieldType.INTEGER));
			columnMap.put("Produkty", new TUdrColumnMapItem(10, FieldType.TABLE));
			columnMap.put("Zmiana", new TUdrColumnMapItem(11, FieldType.DATE));
			
			return columnMap;
		}

		@Override
		public Object[] convertRowList(UdrColumnMap pColumnMap, ArrayList<Object[]> pRowList) throws UdrException {
			TBaseUdrTable tableDtl = new TBaseUdrTable(FieldType.STRUCT);

			for (int i = 0; i < pRowList.size(); i++) {
				Object[] dtlRow = pRowList.get(i);
				
				// A plan without price lines comes from the LEFT JOIN with a null TowId; it is
				// skipped here, so that plan gets an empty Produkty table.
				if (dtlRow[number(pColumnMap, "TowId")] == null) {
					continue;
				}

				TBasicUdrStruct dtlEl = new TBasicUdrStruct();
				dtlEl.addIntegerValue("HarmId", getKeyIdAsInt(dtlRow[number(pColumnMap, "HarmId")]));
				dtlEl.addIntegerValue("TowId", getKeyIdAsInt(dtlRow[number(pColumnMap, "TowId")]));
				dtlEl.addIntegerValue("Stawka", (Integer) dtlRow[number(pColumnMap, "Stawka")]);
				dtlEl.addBigDecimalValue("CenaDet", getBigDecimal(dtlRow[number(pColumnMap, "CenaDet")]));
				dtlEl.addBigDecimalValue("CenaHurt", getBigDecimal(dtlRow[number(pColumnMap, "CenaHurt")]));
				dtlEl.addBigDecimalValue("CenaDod", getBigDecimal(dtlRow[number(pColumnMap, "CenaDod")]));
				dtlEl.addBigDecimalValue("CenaNoc", getBigDecimal(dtlRow[number(pColumnMap, "CenaNoc")]));
				dtlEl.addBigDecimalValue("Cena5", getBigDecimal(dtlRow[number(pColumnMap, "Cena5")]));
				dtlEl.addBigDecimalValue("Cena6", getBigDecimal(dtlRow[number(pColumnMap, "Cena6")]));
				dtlEl.addBigDecimalValue("ProgPromocji", getBigDecimal(dtlRow[number(pColumnMap, "ProgPromocji")]));
				dtlEl.addIntegerValue("CenaOtwarta", zeroIsNull(dtlRow[number(pColumnMap, "CenaOtwarta")]));
				dtlEl.addStringValue("Inne", getString(dtlRow[number(pColumnMap, "Inne")]));

				tableDtl.addElement(dtlEl);
			}
			
			// Header values are taken from the first row only, because every row in a group
			// carries the same HarmWpis columns; a null Polid or CentrHarmId becomes 0.
			Object[] mainRow = new Object[12];

			mainRow[0] = getKeyIdAsInt(pRowList.get(0)[pColumnMap.get("HarmId").getColumnNumber()]);
			mainRow[1] = pRowList.get(0)[pColumnMap.get("HarmTyp").getColumnNumber()];
			mainRow[2] = pRowList.get(0)[pColumnMap.get("Nazwa").getColumnNumber()];
			mainRow[3] = pRowList.get(0)[pColumnMap.get("Opcje").getColumnNumber()];
			mainRow[4] = pRowList.get(0)[pColumnMap.get("Aktywny").getColumnNumber()];
			mainRow[5] = pRowList.get(0)[pColumnMap.get("Uwzgledniony").getColumnNumber()];
			mainRow[6] = pRowList.get(0)[pColumnMap.get("WaznyOd").getColumnNumber()];
			mainRow[7] = pRowList.get(0)[pColumnMap.get("WaznyDo").getColumnNumber()];
			mainRow[8] = zeroIsNull(pRowList.get(0)[pColumnMap.get("Polid").getColumnNumber()]);
			mainRow[9] = zeroIsNull(pRowList.get(0)[pColumnMap.get("CentrHarmId").getColumnNumber()]);
			mainRow[10] = tableDtl;
			mainRow[11] = pRowList.get(0)[pColumnMap.get("Zmiana").getColumnNumber()];

			return mainRow;
		
		}
		
		/**
		 * Returns 0 for a null column value and otherwise the value converted by getKeyIdAsInt.
		 */
		private int zeroIsNull(Object v) {
			if(v == null)
				return 0;
			return getKeyIdAsInt(v);
		}
		
		/**
		 * A NULL price column comes back as -1 rather than null, so readers of Produkty see -1 for
		 * any price the line does not set.
		 */
		private BigDecimal getBigDecimal(Object v) {
			if(v == null)
				return new BigDecimal(-1);
			return (BigDecimal) v;
		}
		
		/**
		 * A NULL Inne column becomes an empty string.
		 */
		private String getString(Object v) {
			if(v == null)
				return "";
			return (String) v;
		} 
		
		private int number(UdrColumnMap pColumnMap, String pFieldName) {
			return pColumnMap.get(pFieldName).getColumnNumber();
		}

		@Override
		public boolean isNewRow(UdrColumnMap pColumnMap, Object[] pRow, Object[] pPrevRow) {
			UdrColumnMapItem HarmId = pColumnMap.get("HarmId");
			
			if (getKeyIdAsInt(pRow[HarmId.getColumnNumber()]) != getKeyIdAsInt(pPrevRow[HarmId.getColumnNumber()])) {
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Builds the six-field shop-link struct from the Zasob and HarmWpis join, grouping rows by
	 * HarmId the same way the plan converter does.
	 */
	private static class TPowiazanieHarmonogramuZeSklepamiConverter implements UdrVerticalConverter{

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap pColumnMap) {
			UdrColumnMap columnMap = UdrFactory.createColumnMap();

			columnMap.put("HarmId", new TUdrColumnMapItem(0, FieldType.INTEGER));
			columnMap.put("Shops", new TUdrColumnMapItem(1, FieldType.STRING));
			columnMap.put("Zmiana", new TUdrColumnMapItem(2, FieldType.DATE));
			columnMap.put("Aktywny", new TUdrColumnMapItem(3, FieldType.INTEGER));
			columnMap.put("WaznyDo", new TUdrColumnMapItem(4, FieldType.DATE));
			columnMap.put("HarmTyp", new TUdrColumnMapItem(5, FieldType.INTEGER));
			
			return columnMap;
		}

		@Override
		public Object[] convertRowList(UdrColumnMap pColumnMap, ArrayList<Object[]> pRowList) throws UdrException {
			// Only the first row of each group is used, so the positions 0 to 5 here match the
			// indices in convertColumnMap.
			Object[] mainRow = new Object[6];
			
			mainRow[0] = getKeyIdAsInt(pRowList.get(0)[pColumnMap.get("HarmId").getColumnNumber()]);
			mainRow[1] = pRowList.get(0)[pColumnMap.get("Shops").getColumnNumber()];
			mainRow[2] = pRowList.get(0)[pColumnMap.get("Zmiana").getColumnNumber()];
			mainRow[3] = pRowList.get(0)[pColumnMap.get("Aktywny").getColumnNumber()];
			mainRow[4] = pRowList.get(0)[pColumnMap.get("WaznyDo").getColumnNumber()];
			mainRow[5]= pRowList.get(0)[pColumnMap.get("HarmTyp").getColumnNumber()];
			
			return mainRow;
		}

		@Override
		public boolean isNewRow(UdrColumnMap pColumnMap, Object[] pRow, Object[] pPrevRow) {
			UdrColumnMapItem HarmId = pColumnMap.get("HarmId");
			
			if (getKeyIdAsInt(pRow[HarmId.getColumnNumber()]) != getKeyIdAsInt(pPrevRow[HarmId.getColumnNumber()])) {
				return true;
			}
			
			return false;
		}
	}
}
