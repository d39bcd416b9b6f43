/*
 * Reads and writes price plans: a header row in HarmWpis, per-product price rows in HarmCeny, and
 * a shop list kept in Zasob. Queries that return whole plans share mainSelect, whose rows repeat
 * the header once per product. THarmonogramCenUdrVerticalConverter folds each run of rows with the
 * same HarmId into one struct that carries a Produkty table. The id-selecting helpers build SQL
 * conditions from optional fields of a UdrStruct and append bound values to a parameter list owned
 * by the caller, which then runs the outer query with that list. The rls flag asks a method to
 * release the resource when it is done. Inner calls pass false so that the resource stays open for
 * the statement that follows.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPcmHarmonogramCen {
	/**
	 * Plan type codes written into the harmtyp conditions. A "sale" filter matches 0 or 1, and a
	 * purchase filter matches 2.
	 */
	public static final int progranowanieCenSprzedaz = 0;
	public static final int promocjaSprzedaz = 1;
	public static final int progranowanieCenZakup = 2;
	
	/**
	 * Returns the ids of plans changed after date, filtered by type and, if active is set, by
	 * activity. The date goes in as the "zmiana" field, so the filter struct is never empty when
	 * it reaches getChangesInPricePlanProducts.
	 */
	public static List<Integer> getChangesInPricePlan(IDateTime date, boolean active, boolean sale,
			ISqlDbResource rsc, boolean rls ) throws ESqlDbException {
		
		TBasicUdrStruct params = new TBasicUdrStruct();
		params.addDateValue("zmiana", date.getTime() );
		// Only active plans whose WaznyDo lies ahead are wanted. The current time goes in as the
		// WaznyDo value, but the generated clause compares the column with getdate().
		if (active) {
			params.addIntegerValue("Aktywny", 1 );
			params.addDateValue("WaznyDo", TDateTimeFactory.createDateTime().getTime());
		}
		// The sprzedaz field is always set here, so a type condition is always generated: true
		// selects types 0 and 1, false selects type 2.
		if (sale) {
			params.addBooleanValue("sprzedaz", true );
		}
		else {
			params.addBooleanValue("sprzedaz", false );
		}
		return getChangesInPricePlanProducts( params, rsc, rls );
	}
	
	/**
	 * Loads a single plan with all its price rows. mainSelect yields one row per product, and the
	 * vertical converter merges those rows into one struct keyed by HarmId.
	 */
	public static UdrStruct getPricePlan( int harmId, ISqlDbResource rsc, boolean rls ) throws ESqlDbException {
		String sqlQuery = mainSelect() + selectById();
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam( "HarmId", harmId ) );
		return TSqlDbNamedFactory.readStructWithVertConv( 
				rsc, sqlQuery, params, new THarmonogramCenUdrVerticalConverter(),
				"TPcmHarmonogramCen.getPricePlan", rls);	
	}

	/*
	 * params - parametry poczatkowe sortowania harmonogramów, dzień, aktywność
	 */
	public static UdrClosableIterator getPricePlansByTime( IDateTime date, boolean active, int shopId, 
			ISqlDbResource rsc, boolean rls ) throws ESqlDbException {
			// it stays null until the query has started, and the finally block relies on that to
			// decide who releases the resource.
			UdrClosableIterator it = null;
			try {
				TBasicUdrStruct params = new TBasicUdrStruct();
				params.addDateValue("zmiana", date.getTime() );
				params.addBooleanValue("sprzedaz", true );
				if (active) {
					params.addIntegerValue("Aktywny", 1 );
				}
				// Unlike getChangesInPricePlan, the validity filter is added even when active is
				// false, so expired plans are always left out here.
				params.addDateValue("WaznyDo", TDateTimeFactory.createDateTime().getTime());
				
				ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();
				
				String selectId = "";
				
				// Both settings are read from the "_ModulyDod" section, and only the exact text
				// "1" (in any case) turns a mode on.
				String paramValue = TPcmDbLibKonfig.readParam("_ModulyDod", 
						"CentralaSieci", rsc, false );
				boolean centrE = false;
				if (paramValue.equalsIgnoreCase("1")) {
					centrE = true;
				}
				paramValue = TPcmDbLibKonfig.readParam("_ModulyDod",
						"CentralaNaModemach", rsc, false );
				boolean centrM = false;
				if ( paramValue.equalsIgnoreCase("1") ) {
					centrM = true;
				}
				// In either central mode, plans are limited to those whose Zasob shop list
				// contains shopId, and the ids are inlined as literals. Otherwise the subquery SQL
				// is inlined and its values are bound through param.
				if (paramValue != null && (centrE || centrM)) {
					selectId += getHarmLinkedWithThisShop(params, param, active, shopId, rsc, rls);
				}
				else {
					selectId += selectSqlPricePlanId(params, param);
				}
			
				String sqlQuery = mainSelect();
			
				// The selected ids become an IN subquery, and ORDER BY HarmId keeps the rows of
				// each plan adjacent. The vertical converter needs that order to group rows
				// correctly.
				sqlQuery += " WHERE H.HarmId IN ( " + selectId + " ) ORDER BY H.HarmId";
			
				//wykonaj kwerendę
				it = TSqlDbNamedFactory.readIteratorWithVertConv(
					rsc, sqlQuery, param, new THarmonogramCenUdrVerticalConverter(), rls );
				
				return it;
			} catch (UdrException e) {
				throw new ESqlDbException( e.getMessage(), e );
			}
			finally {
				// With rls true, a returned iterator releases the resource when it is closed.
				// Otherwise the resource is released here.
				if ( rls && it == null ) 
					rsc.release();
			}
	}

	/**
	 * Returns the full plans that have a HarmWpis.Zmiana inside the calendar day of date. The
	 * converter groups their joined product rows per plan.
	 */
	public static UdrClosableIterator readHarmongramCenWDniu( IDateTime date, 
		ISqlDbResource rsc, boolean rls ) throws ESqlDbException, EInvalidDateTimeException {
		UdrClosableIterator it = null;
		try {
			ArrayList<ISqlDbStatementNamedParam> param = getZmianaForDay(date);
			
			// The half-open window [midnight, next midnight) takes in every time of the day
			// exactly once. For example, a change at 23:59:59 is included, and one at 00:00 the
			// next day is not.
			String select = "SELECT HarmId FROM HarmWpis WHERE Zmiana>=:zmiana AND Zmiana<:zmiana2";
			String sql = mainSelect();
			sql += " WHERE H.HarmId IN ( " + select + " ) ORDER BY H.HarmId";
			
			it = TSqlDbNamedFactory.readIteratorWithVertConv(
				rsc, sql, param, new THarmonogramCenUdrVerticalConverter(), rls );
			
			return it;
		} 
		finally {
			// On success the iterator owns the resource when rls is true. The resource is released
			// here only if the iterator was never created.
			if ( rls && it == null ) 
				rsc.release();
		}
	}

	/**
	 * Builds the two bounds of the day of date. Both are rebuilt from year, month and day alone,
	 * so any time of day in date is dropped. The upper bound is moved one day forward, so a date
	 * at 14:30 gives that day's midnight and the following midnight.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getZmianaForDay( IDateTime date ) throws EInvalidDateTimeException {
		IDateTime dateFrom = TDateTimeFactory.createDateTime(date.getYear(), date.getMonth(), date.getDay());
		IDateTime dateTo = TDateTimeFactory.createDateTime(date.getYear(), 
			date.getMonth(), date.getDay());
		// addDays rolls over month and year ends, so the last day of a month ends at the first day
		// of the next month.
		dateTo.addDays(1);
		ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();
		param.add( TSqlDbNamedFactory.createParam("zmiana", dateFrom.getTime() ) );
		param.add( TSqlDbNamedFactory.createParam("zmiana2", dateTo.getTime() ) );
		
		return param;
	}

	/**
	 * Runs the id query built by selectSqlPricePlanId and collects the harmid column into a list.
	 * rls is honoured in the finally block rather than by the iterator, which is opened with
	 * false.
	 */
	private static List<Integer> getChangesInPricePlanProducts( UdrStruct params, ISqlDbResource rsc, boolean rls ) 
		throws ESqlDbException {
		List<Integer> harmId;
		try {
			ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();
			String sqlQuery = selectSqlPricePlanId(params, param);
			
		
			harmId = new ArrayList<Integer>();
			// No bound parameter means no condition with a value was produced, and the bare
			// "WHERE" would not form a statement, so an empty list is returned instead.
			if ( param.size() == 0 ) {
				return harmId;
			}

			UdrClosableIterator it = null;
	
			// The one-integer row converter exposes the single harmid column under the same name,
			// which is read back below.
			it = TSqlDbNamedFactory.readIteratorWithRowConv(rsc, sqlQuery, param,
				TSqlDbNamedFactory.createOneIntUdrRowConverter( "harmid", "harmid" ), false );

			while( it.next() ) {
				harmId.add( it.getCurrentValue().getFieldIntegerValue( "harmid" ));	
			}

			return harmId;
		
		} catch (UdrException e) {
			throw new ESqlDbException( e.getMessage(), e );
		}
		finally {
			// The finally block runs on the early empty return too, so the resource is released
			// whenever rls is true.
			if ( rls ) 
				rsc.release();
		}
	}
	
	/**
	 * Returns a comma-separated list of plan ids, ready to be placed inside an SQL IN (...). It
	 * reads the plans' shop lists and keeps the plans whose list contains shopId. With rows (5,
	 * "3;7") and (8, "9") and shopId 7, the result is "5".
	 */
	public static String getHarmLinkedWithThisShop(UdrStruct params, ArrayList<ISqlDbStatementNamedParam> param, 
			boolean active, int shopId, ISqlDbResource rsc, boolean rls) throws ESqlDbException {
		String selectId = "";
		
		// This query adds its own values to param, the same list that the caller later passes to
		// the outer query.
		UdrClosableIterator it = getPricePlanShopLink( params, param, active, rsc, rls);
		
		try {
		    while (it.next()) {
			    UdrStruct curr = it.getCurrentValue();
			    String shops = curr.getFieldStringValue("Shops");
				// An empty shop list belongs to no shop. Each non-empty entry must parse as an
				// integer, or Integer.parseInt throws NumberFormatException out of this method.
				if (shops.length() != 0) {
			        // The list format matches what writeHarmForSklepy writes: ids joined by ';'.
			        // For example, "3;7;12" splits into three entries.
			        String[] shopIds = shops.split("[;]"); 
			        for (int i=0; i<shopIds.length; i++) {
			    	    if (Integer.parseInt(shopIds[i]) == shopId){
				    	    if (selectId.length() != 0) {
					            selectId += ",";
					        }
					        // If shopId appears twice in one list, the same HarmId is appended
					        // twice. That is harmless inside IN.
					        selectId += curr.getFieldIntegerValue("HarmId");
					    }    
				    }
			    }
		    }
		} catch (UdrException e) {
			// A read error is printed and the ids gathered so far are still returned.
			e.printStackTrace();
		}
		// "null" keeps the caller's "IN ( ... )" valid when no plan matched. IN (null) selects no
		// rows in SQL.
		if (selectId.length() == 0)
			selectId += "null";
		return selectId;
	}
	
	/**
	 * Queries the Zasob rows joined to HarmWpis for Tabela 1021 (the entries writeHarmForSklepy
	 * maintains), filtered by the optional fields of params. Each result struct carries HarmId,
	 * Shops, Zmiana, Aktywny, WaznyDo and HarmTyp.
	 */
	public static UdrClosableIterator getPricePlanShopLink( UdrStruct params, ArrayList<ISqlDbStatementNamedParam> param, boolean active, ISqlDbResource rsc, boolean rls )
		throws ESqlDbException {	
		
		String sqlQuery = "";
		sqlQuery += "SELECT Id as HarmId, Sciezka as Shops, Zmiana, ";
		// The base query already ends in a WHERE condition, so every optional filter is prefixed
		// with AND. Compare selectSqlPricePlanId, which has to track the first condition.
		sqlQuery += "Aktywny, WaznyDo, HarmTyp FROM Zasob JOIN HarmWpis On Zasob.Id=HarmWpis.HarmId WHERE Tabela=1021 "; 
		
		String atrybut = "Zmiana";
		String and = " AND ";
		String blank = " ";
		try {
			if (params.hasField(atrybut)) {
				sqlQuery += and + blank + atrybut + blank + ">" + blank + ":" + atrybut;
				param.add( TSqlDbNamedFactory.createParam( 
					atrybut, params.getFieldDateValue(atrybut) ));
			}		
			
			atrybut = "Aktywny";
			if (params.hasField(atrybut)) {
					sqlQuery += and + blank + atrybut + blank + "=" + blank + ":" + atrybut;
					param.add( TSqlDbNamedFactory.createParam( 
						atrybut, params.getFieldIntegerValue(atrybut) ));
			}
			
			atrybut = "WaznyDo";
			if (params.hasField(atrybut)) {
				sqlQuery += and + blank + atrybut + blank + ">" + blank + "getdate()";
				param.add( TSqlDbNamedFactory.createParam (
					atrybut, params.getFieldDateValue(atrybut) ));
			}
			
			atrybut = "sprzedaz";
			if (params.hasField(atrybut)) {
				// The type codes are written into the SQL as literals, so this condition adds no
				// bound parameter.
				if (params.getFieldBooleanValue(atrybut)) {
					sqlQuery += and + " ( harmtyp = " + progranowanieCenSprzedaz + " OR " +
							"harmtyp = " + promocjaSprzedaz + " )";
				}
				else {
					sqlQuery += and + " harmtyp = " + progranowanieCenZakup + " ";
				}
			}
		} catch (UdrException e) {
			e.printStackTrace();
		}
		
		//wykonaj kwerendę
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithVertConv(
			rsc, sqlQuery, param, new TPowiazanieHarmonogramuZeSklepamiConverter(), false );

		return it;
	}

	/**
	 * Returns the shop-link rows of plans with a Zmiana inside the calendar day of date, using the
	 * same half-open window as readHarmongramCenWDniu.
	 */
	public static UdrClosableIterator getPricePlanShopLinkForDay( IDateTime date, 
		ISqlDbResource rsc, boolean rls ) 
		throws ESqlDbException, EInvalidDateTimeException {
		
		String sqlQuery = "";
		sqlQuery += "SELECT Id as HarmId, Sciezka as Shops, Zmiana, ";
		sqlQuery += "Aktywny, WaznyDo, HarmTyp FROM Zasob JOIN HarmWpis On " +
			"Zasob.Id=HarmWpis.HarmId WHERE Tabela=1021 "; 
		
		ArrayList<ISqlDbStatementNamedParam> param = getZmianaForDay(date);
		
		sqlQuery += " AND ZMIANA>=:Zmiana";
		sqlQuery += " AND ZMIANA<:Zmiana2";
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithVertConv(
			rsc, sqlQuery, param, new TPowiazanieHarmonogramuZeSklepamiConverter(), false );

		return it;
	}
	
	/**
	 * Builds a "SELECT harmid" query from whichever of the Zmiana, Aktywny, WaznyDo and sprzedaz
	 * fields are present. Values for the first three are added to param. With Zmiana and
	 * sprzedaz=true present, the result is "... WHERE Zmiana > :Zmiana AND  ( harmtyp = 0 OR
	 * harmtyp = 1 )".
	 */
	private static String selectSqlPricePlanId(UdrStruct params, ArrayList<ISqlDbStatementNamedParam> param ) 
		throws UdrException {
		String sqlQuery = "SELECT harmid FROM  HarmWpis WHERE";
		
		boolean isFirst = true;
		String blank = " ";
		
		String atrybut = "Zmiana";
		if (params.hasField(atrybut)) {
			String and = "";
			// isFirst leaves " AND " off the first condition only. If no field is present, the
			// text ends in "WHERE" with nothing after it.
			if (isFirst) { 
				and = "";
				isFirst = false;
			}
			else {
				and = " AND ";
			}
			sqlQuery += and + blank + atrybut + blank + ">" + blank + ":" + atrybut;
			param.add( TSqlDbNamedFactory.createParam( 
				atrybut, params.getFieldDateValue(atrybut) ));
		}		
		
		atrybut = "Aktywny";
		if (params.hasField(atrybut)) {
			String and = "";
			if (isFirst) { 
				and = "";
				isFirst = false;
			}
			else {
				and = " AND ";
			}
			sqlQuery += and + blank + atrybut + blank + "=" + blank + ":" + atrybut;
			param.add( TSqlDbNamedFactory.createParam( 
				atrybut, params.getFieldIntegerValue(atrybut) ));
		}
		
		atrybut = "WaznyDo";
		if (params.hasField(atrybut)) {
			String and = "";
			if (isFirst) { 
				and = "";
				isFirst = false;
			}
			else {
				and = " AND ";
			}
			// The WaznyDo clause compares the column with the database's getdate(), not with the
			// bound value.
			sqlQuery += and + blank + atrybut + blank + ">" + blank + "getdate()";
			param.add( TSqlDbNamedFactory.createParam
					(atrybut, params.getFieldDateValue(atrybut) ));
		}
			
		atrybut = "sprzedaz";
		if (params.hasField(atrybut)) {
			String and = "";					
			if (isFirst) { 
				and = "";
				isFirst = false;
			}
			else {
				and = " AND ";
			}
						
			if (params.getFieldBooleanValue(atrybut)) {
				sqlQuery += and + " ( harmtyp = " + progranowanieCenSprzedaz + " OR " +
						"harmtyp = " + promocjaSprzedaz + " )";
			}
			else {
				sqlQuery += and + " harmtyp = " + progranowanieCenZakup + " ";
			}
		}
		// Callers either run this text as it stands or inline it as a subquery, and param must
		// travel with it in both cases.
		return sqlQuery;
	}
	
	/**
	 * The update form names :HarmId in its WHERE. The insert form does not list HarmId, so the
	 * database or the id generator passed to write supplies it.
	 */
	private static String saveHarmWpis( boolean update ) {
		if ( update ) {			
			return "UPDATE HarmWpis SET HarmTyp=:HarmTyp, Nazwa=:Nazwa, Opcje=:Opcje, Aktywny=:Aktywny, " +
				"Uwzgledniony=:Uwzgledniony, Zmiana=:Zmiana, PolId=:PolId, CentrHarmId=:CentrHarmId, " + 
				"WaznyOd=:WaznyOd, WaznyDo=:WaznyDo WHERE HarmId=:HarmId";
		}
		else {			
			return "INSERT INTO HarmWpis" +
				"(HarmTyp,Nazwa,Opcje,Aktywny,Uwzgledniony,Zmiana,PolId,CentrHarmId,WaznyOd,WaznyDo) " +
				"VALUES(:HarmTyp,:Nazwa,:Opcje,:Aktywny,:Uwzgledniony,:Zmiana,:PolId,:CentrHarmId," + 
			":WaznyOd,:WaznyDo)";
		}
	}

	/**
	 * Saves a plan header: if HarmId is present the existing row is updated, otherwise a new row
	 * is inserted. Returns the plan id in both cases.
	 */
	public static int writeHarmWpis( UdrStruct harmWpis, ISqlDbResource rsc, String generatorName,
			boolean rls ) throws UdrException, ESqlDbException {
		
		ArrayList<ISqlDbStatementNamedParam> param = 
			TSqlDbNamedFactory.createEmptyParamList();
		
		boolean edycja = false;
		
		// HarmId is bound only for the update form, because only that form refers to it.
		if (harmWpis.hasField("HarmId")) {
			edycja = true;
			param.add(TSqlDbNamedFactory.createParam("HarmId", 
				harmWpis.getFieldIntegerValue("HarmId")));
		}
		
		// HarmTyp, Nazwa, Opcje, Aktywny, Uwzgledniony and Zmiana are read without a hasField
		// check, so the struct must carry all six.
		param.add( TSqlDbNamedFactory.createParam("HarmTyp",
			harmWpis.getFieldIntegerValue("HarmTyp")));
		param.add( TSqlDbNamedFactory.createParam("Nazwa",
			harmWpis.getFieldStringValue("Nazwa")));
		param.add( TSqlDbNamedFactory.createParam("Opcje",
			harmWpis.getFieldStringValue("Opcje")));
		param.add( TSqlDbNamedFactory.createParam("Aktywny",
			harmWpis.getFieldIntegerValue("Aktywny")));
		param.add( TSqlDbNamedFactory.createParam("Uwzgledniony",
			harmWpis.getFieldIntegerValue("Uwzgledniony")));
		param.add( TSqlDbNamedFactory.createParam("Zmiana",
			harmWpis.getFieldDateValue("Zmiana")));
		// Missing optional fields are bound as typed NULLs, because both statements name every
		// parameter. On update, a missing field therefore overwrites the stored value with NULL.
		if (harmWpis.hasField("PolId")) {
			param.add( TSqlDbNamedFactory.createParam("PolId",
				harmWpis.getFieldIntegerValue("PolId")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("PolId", 
					ISqlDbStatementBaseParam.ParamType.INTEGER ) );
		}
		if (harmWpis.hasField("CentrHarmId")) {
			param.add( TSqlDbNamedFactory.createParam("CentrHarmId",
				harmWpis.getFieldIntegerValue("CentrHarmId")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("CentrHarmId", 
					ISqlDbStatementBaseParam.ParamType.INTEGER ) );
		}
		if (harmWpis.hasField("WaznyOd")) {
			param.add( TSqlDbNamedFactory.createParam("WaznyOd",
				harmWpis.getFieldDateValue("WaznyOd")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("WaznyOd", 
					ISqlDbStatementBaseParam.ParamType.TIMESTAMP ) );
		}
		if (harmWpis.hasField("WaznyDo")) {
			param.add( TSqlDbNamedFactory.createParam("WaznyDo",
				harmWpis.getFieldDateValue("WaznyDo")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("WaznyDo", 
					ISqlDbStatementBaseParam.ParamType.TIMESTAMP ));
		}
		
		// On update the caller's HarmId is returned. On insert, the value that write produces with
		// generatorName is returned.
		if (edycja) {
			TSqlDbNamedFactory.write( rsc, saveHarmWpis(edycja),
				param, "", rls );
			return harmWpis.getFieldIntegerValue("HarmId");
		}
		else {
			return TSqlDbNamedFactory.write( rsc, saveHarmWpis(edycja),
				param, generatorName, rls );
		}
	}
	
	/**
	 * Both forms key the row on the pair (HarmId, TowId).
	 */
	private static String saveHarmCeny( boolean update ) {
		String sql = "";
		if (update) {
			sql = "UPDATE HarmCeny SET CenaDet=:CenaDet, CenaHurt=:CenaHurt, CenaDod=:CenaDod, CenaNoc=:CenaNoc, Cena5=:Cena5, Cena6=:Cena6, " +
				"ProgPromocji=:ProgPromocji, CenaOtwarta=:CenaOtwarta, Inne=:Inne WHERE HarmId=:HarmId AND TowId=:TowId";
		}
		else {
			sql = "INSERT INTO HarmCeny" +
				"(HarmId,TowId,CenaDet,CenaHurt,CenaDod,CenaNoc,Cena5,Cena6,ProgPromocji,CenaOtwarta,Inne) " +
				"VALUES(:HarmId,:TowId,:CenaDet,:CenaHurt,:CenaDod,:CenaNoc,:Cena5,:Cena6,:ProgPromocji," + 
			":CenaOtwarta,:Inne)";
		}
		
		return sql;
	}
	
	/**
	 * Upserts one price row: it looks for an existing (HarmId, TowId) row and then runs UPDATE if
	 * one is found, or INSERT if not.
	 */
	public static void writeHarmCeny( UdrStruct harmCeny, ISqlDbResource rsc, 
			boolean rls ) throws UdrException, ESqlDbException {
		
		ArrayList<ISqlDbStatementNamedParam> param = 
			TSqlDbNamedFactory.createEmptyParamList();
		
		// HarmId and TowId are required. They are bound for the statement and also used for the
		// existence check below.
		param.add( TSqlDbNamedFactory.createParam("HarmId",
			harmCeny.getFieldIntegerValue("HarmId")));
		param.add( TSqlDbNamedFactory.createParam("TowId",
			harmCeny.getFieldIntegerValue("TowId")));
		// Each missing price field is bound as a typed NULL. On update this clears the stored
		// value.
		if (harmCeny.hasField("CenaDet")) {
			param.add( TSqlDbNamedFactory.createParam("CenaDet",
				harmCeny.getFieldBigDecimalValue("CenaDet")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("CenaDet", 
					ISqlDbStatementBaseParam.ParamType.NUMBER ));
		}
		if (harmCeny.hasField("CenaHurt")) {
			param.add( TSqlDbNamedFactory.createParam("CenaHurt",
				harmCeny.getFieldBigDecimalValue("CenaHurt")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("CenaHurt", 
					ISqlDbStatementBaseParam.ParamType.NUMBER ));
		}
		if (harmCeny.hasField("CenaDod")) {
			param.add( TSqlDbNamedFactory.createParam("CenaDod",
				harmCeny.getFieldBigDecimalValue("CenaDod")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("CenaDod", 
					ISqlDbStatementBaseParam.ParamType.NUMBER ));
		}
		if (harmCeny.hasField("CenaNoc")) {
			param.add( TSqlDbNamedFactory.createParam("CenaNoc",
				harmCeny.getFieldBigDecimalValue("CenaNoc")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("CenaNoc", 
					ISqlDbStatementBaseParam.ParamType.NUMBER ));
		}
		if (harmCeny.hasField("Cena5")) {
			param.add( TSqlDbNamedFactory.createParam("Cena5",
				harmCeny.getFieldBigDecimalValue("Cena5")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("Cena5", 
					ISqlDbStatementBaseParam.ParamType.NUMBER ));
		}
		if (harmCeny.hasField("Cena6")) {
			param.add( TSqlDbNamedFactory.createParam("Cena6",
				harmCeny.getFieldBigDecimalValue("Cena6")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("Cena6", 
					ISqlDbStatementBaseParam.ParamType.NUMBER ));
		}
		if (harmCeny.hasField("ProgPromocji")) {
			param.add( TSqlDbNamedFactory.createParam("ProgPromocji",
				harmCeny.getFieldBigDecimalValue("ProgPromocji")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("ProgPromocji", 
					ISqlDbStatementBaseParam.ParamType.NUMBER ));
		}
		if (harmCeny.hasField("CenaOtwarta")) {
			param.add( TSqlDbNamedFactory.createParam("CenaOtwarta",
				harmCeny.getFieldIntegerValue("CenaOtwarta")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("CenaOtwarta", 
					ISqlDbStatementBaseParam.ParamType.INTEGER ));
		}
		if (harmCeny.hasField("Inne")) {
			param.add( TSqlDbNamedFactory.createParam("Inne",
				harmCeny.getFieldStringValue("Inne")));
		} else {
			param.add( TSqlDbNamedFactory.createNullParam("Inne", 
					ISqlDbStatementBaseParam.ParamType.STRING ));
		}
		// isInserted means the row already exists, so true selects the UPDATE form.
		boolean isInserted = false;
		
		// The lookup runs with rls false so the resource stays open for the write that follows.
		UdrClosableIterator it = TPcmHarmonogramCen.harmCenyReadByHarmAndTowId(
			harmCeny.getFieldIntegerValue("HarmId"),
			harmCeny.getFieldIntegerValue("TowId"), rsc, false);
		
		try {
			if (it != null) {
				if (it.next()) {
					isInserted = true;
				}
			}
		}
		finally {
			// The iterator is closed before the write, so the lookup's result set is finished
			// before the next statement on the same resource.
			it.close();
		}
		TSqlDbNamedFactory.write( rsc, saveHarmCeny(isInserted),
				param, "", rls );
	}
	
	/**
	 * Removes every price row of the plan. The header row in HarmWpis is left in place.
	 */
	public static void deleteHarmCeny( int harmId, ISqlDbResource rsc, 
			boolean rls ) throws ESqlDbException {
		
		ArrayList<ISqlDbStatementNamedParam> param = 
			TSqlDbNamedFactory.createEmptyParamList();
		
		param.add( TSqlDbNamedFactory.createParam("HarmId",
			harmId));
		TSqlDbNamedFactory.write( rsc, "DELETE FROM HarmCeny WHERE HarmId=:HarmId",
			param, "", rls );
	}
	
	/**
	 * Deactivates every active plan of type 1 that has no price row for any of towIds, and stamps
	 * Zmiana with the current time.
	 */
	public static void deletePromosExcludeProducts(List<Integer> towIds,
		ISqlDbResource rsc, boolean rls) 
		throws ESqlDbException {
		// The IN list opens with -1 so it is never empty. An empty towIds gives "IN (-1)", and [5,
		// 9] gives "IN (-1, 5, 9)".
		String sql = "UPDATE HarmWpis SET Aktywny = 0, Zmiana = :zmiana " +
			"WHERE HarmTyp = 1 AND Aktywny = 1 " +
			"AND HarmId NOT IN (SELECT hc.HarmId FROM HarmCeny hc WHERE hc.TowId IN (-1";
		
		// Product ids are written into the SQL as integers rather than bound, so the statement
		// text grows with the size of the list.
		for (Integer item : towIds) {
			sql += ", " + item.intValue();
		}
		sql += "))";
		
		ArrayList<ISqlDbStatementNamedParam> param = 
			TSqlDbNamedFactory.createEmptyParamList();
		
		param.add(TSqlDbNamedFactory.createParam("zmiana", 
			TDateTimeFactory.createDateTime().getTime()));
		
		TSqlDbNamedFactory.write(rsc, sql, param, "", rls);
	}
	
	/**
	 * Returns an iterator over the HarmId of every plan whose Nazwa equals harmNazwa. No row
	 * converter is passed.
	 */
	public static UdrClosableIterator harmReadByNazwa(String harmNazwa, ISqlDbResource rsc, 
			boolean rls ) throws ESqlDbException {
		
		String sql = "SELECT HarmId FROM HarmWpis WHERE Nazwa = :nazwa";
		ArrayList<ISqlDbStatementNamedParam> param = 
			TSqlDbNamedFactory.createEmptyParamList();
		
		param.add(TSqlDbNamedFactory.createParam("nazwa", harmNazwa));
		
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
			rsc, sql, param, null, rls );

		return it;
	}
	
	
	/**
	 * Finds active plans of type harmTyp whose WaznyOd falls on the day of harmDataFrom and whose
	 * WaznyDo falls on the day of harmDataTo. A harmNazwa can narrow the result further.
	 */
	public static UdrClosableIterator harmReadByDates(IDateTime harmDataFrom, 
		IDateTime harmDataTo, Integer harmTyp,
		String harmNazwa, ISqlDbResource rsc, boolean rls)
		throws ESqlDbException {
		
		// Copies are adjusted so that the caller's date objects are left unchanged.
		IDateTime dateFromBegin = harmDataFrom.duplicate();
		IDateTime dateFromEnd = harmDataFrom.duplicate();
		IDateTime dateToBegin = harmDataTo.duplicate();
		IDateTime dateToEnd = harmDataTo.duplicate();
		
		// Each day becomes the range 00:00:00 to 23:59:59, both ends included. If setTime fails,
		// the error is printed and the unadjusted times are used.
		try {
			dateFromBegin.setTime(0, 0, 0);
			dateFromEnd.setTime(23, 59, 59);
			dateToBegin.setTime(0, 0, 0);
			dateToEnd.setTime(23, 59, 59);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		
		String sql = "SELECT HarmId FROM HarmWpis WHERE WaznyOd >= :waznyOdBegin AND WaznyOd <= :waznyOdEnd " + 
			"AND WaznyDo >= :waznyDoBegin AND WaznyDo <= :waznyDoEnd AND HarmTyp = :harmTyp AND Aktywny = 1";
		ArrayList<ISqlDbStatementNamedParam> param = 
			TSqlDbNamedFactory.createEmptyParamList();
		
		param.add(TSqlDbNamedFactory.createParam("waznyOdBegin", dateFromBegin));
		param.add(TSqlDbNamedFactory.createParam("waznyOdEnd", dateFromEnd));
		param.add(TSqlDbNamedFactory.createParam("waznyDoBegin", dateToBegin));
		param.add(TSqlDbNamedFactory.createParam("waznyDoEnd", dateToEnd));
		param.add(TSqlDbNamedFactory.createParam("harmTyp", harmTyp));
		
		if ( harmNazwa != null ) {
			sql += " AND Nazwa = :nazwa";
			param.add(TSqlDbNamedFactory.createParam("nazwa", harmNazwa));
		}
		// harmTyp 1 is the promocjaSprzedaz code. For that type only, plans already marked
		// Uwzgledniony are left out.
		if (harmTyp == 1) { // TYLKO NA PROMOCJACH
			sql += " AND Uwzgledniony = 0";
		}	
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
			rsc, sql, param, null, rls );

		return it;
	}
	
	/**
	 * Returns the ids of active plans of type harmTyp that have a price row for towId.
	 */
	public static UdrClosableIterator harmReadByProduct(Integer towId, Integer harmTyp,
		ISqlDbResource rsc, boolean rls ) throws ESqlDbException {

		String sql = "SELECT HarmId FROM HarmWpis WHERE Aktywny = 1 AND HarmTyp = :harmTyp AND " + 
		    "HarmId IN (SELECT HarmId FROM HarmCeny WHERE TowId = :towId)";
		
		ArrayList<ISqlDbStatementNamedParam> param = 
			TSqlDbNamedFactory.createEmptyParamList();
		
		param.add(TSqlDbNamedFactory.createParam("towId", towId));
		param.add(TSqlDbNamedFactory.createParam("harmTyp", harmTyp));
		
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
			rsc, sql, param, null, rls );

		return it;		
	}
	
	/**
	 * An existence probe: writeHarmCeny needs only to know whether the iterator yields a row.
	 */
	public static UdrClosableIterator harmCenyReadByHarmAndTowId(Integer harmId, 
		Integer towId, ISqlDbResource rsc, boolean rls ) throws ESqlDbException {
		String sql = "SELECT HarmId FROM HarmCeny WHERE HarmId=:HarmId AND TowId=:TowId";
		ArrayList<ISqlDbStatementNamedParam> param = 
			TSqlDbNamedFactory.createEmptyParamList();
		
		param.add(TSqlDbNamedFactory.createParam("HarmId", harmId));
		param.add(TSqlDbNamedFactory.createParam("TowId", towId));
		
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
				rsc, sql, param, null, rls );

		return it;
	}
	
	/**
	 * Saves a header. An update writes only the fields present in harmWpis. An insert fills
	 * defaults for missing optional fields. The statement runs with rls false, and the finally
	 * block releases the resource afterwards if rls is set, whether or not the write succeeded.
	 */
	public static int writeOrUpdateHarmWpis( UdrStruct harmWpis, ISqlDbResource rsc, 
			String generatorName, boolean rls ) throws UdrException, ESqlDbException {
		
		try {
			String sql = "";
			String tempSql = "";
			
			ArrayList<ISqlDbStatementNamedParam> param = 
				TSqlDbNamedFactory.createEmptyParamList();
			
			// Each present field adds an "x = :x," fragment and its bound value. Absent fields
			// keep their stored values, unlike writeHarmWpis, which sets them to NULL.
			if (harmWpis.hasField("HarmId")) {
				sql = "UPDATE HarmWpis SET";
				
				if (harmWpis.hasField("HarmTyp")) {
					tempSql += " HarmTyp = :harmTyp,";
					param.add(TSqlDbNamedFactory.createParam("harmTyp", 
						harmWpis.getFieldIntegerValue("HarmTyp")));
				}
				
				if (harmWpis.hasField("Nazwa")) {
					tempSql += " Nazwa = :nazwa,";
					param.add(TSqlDbNamedFactory.createParam("nazwa", 
						harmWpis.getFieldStringValue("Nazwa")));
				}
				
				if (harmWpis.hasField("Opcje")) {
					tempSql += " Opcje = :opcje,";
					param.add(TSqlDbNamedFactory.createParam("opcje", 
						harmWpis.getFieldStringValue("Opcje")));
				}
				
				if (harmWpis.hasField("Aktywny")) {
					tempSql += " Aktywny = :aktywny,";
					param.add(TSqlDbNamedFactory.createParam("aktywny", 
						harmWpis.getFieldIntegerValue("Aktywny")));
				}
				
				if (harmWpis.hasField("Uwzgledniony")) {
					tempSql += " Uwzgledniony = :uwzgledniony,";
					param.add(TSqlDbNamedFactory.createParam("uwzgledniony", 
						harmWpis.getFieldIntegerValue("Uwzgledniony")));
				}
				
				if (harmWpis.hasField("Zmiana")) {
					tempSql += " Zmiana = :zmiana,";
					param.add(TSqlDbNamedFactory.createParam("zmiana", 
						harmWpis.getFieldDateValue("Zmiana")));
				}
				
				if (harmWpis.hasField("PolId")) {
					tempSql += " PolId = :polId,";
					param.add(TSqlDbNamedFactory.createParam("polId", 
						harmWpis.getFieldIntegerValue("PolId")));
				}
					
				if (harmWpis.hasField("CentrHarmId")) {
					tempSql += " CentrHarmId = :centrHarmId,";
					param.add(TSqlDbNamedFactory.createParam("centrHarmId", 
						harmWpis.getFieldIntegerValue("CentrHarmId")));
				}
				
				if (harmWpis.hasField("WaznyOd")) {
					tempSql += " WaznyOd = :waznyOd,";
					param.add(TSqlDbNamedFactory.createParam("waznyOd", 
						harmWpis.getFieldDateValue("WaznyOd")));
				}
				
				if (harmWpis.hasField("WaznyDo")) {
					tempSql += " WaznyDo = :waznyDo,";
					param.add(TSqlDbNamedFactory.createParam("waznyDo", 
						harmWpis.getFieldDateValue("WaznyDo")));
				}
				
				// The trailing comma is cut off before the WHERE is added. With Nazwa and Aktywny
				// present, the result is "UPDATE HarmWpis SET Nazwa = :nazwa, Aktywny = :aktywny
				// WHERE HarmId = :harmId".
				if (tempSql.endsWith(",")) {
					tempSql = tempSql.substring(0, tempSql.length() - 1);
					sql = sql + tempSql + " WHERE HarmId = :harmId";
					
					param.add(TSqlDbNamedFactory.createParam("harmId", 
							harmWpis.getFieldIntegerValue("HarmId")));
					
					TSqlDbNamedFactory.write(rsc, sql, param, "", false);
					return harmWpis.getFieldIntegerValue("HarmId");
				}
				else {
					return harmWpis.getFieldIntegerValue("HarmId");
				}
			}
			else {
				// HarmTyp and Nazwa are read without a check and must be present. Every other
				// column gets a default or a typed NULL.
				sql = "INSERT INTO HarmWpis(HarmTyp, Nazwa, Opcje, Aktywny, Uwzgledniony, " + 
					"Zmiana, PolId, CentrHarmId, WaznyOd, WaznyDo) VALUES (:harmTyp, :nazwa, " + 
					":opcje, :aktywny, :uwzgledniony, :zmiana, :polId, :centrHarmId, :waznyOd, :waznyDo)";
				
				param.add(TSqlDbNamedFactory.createParam("harmTyp", 
					harmWpis.getFieldIntegerValue("HarmTyp")));
				
				param.add(TSqlDbNamedFactory.createParam("nazwa", 
					harmWpis.getFieldStringValue("Nazwa")));
				
				if (harmWpis.hasField("Opcje")) {
					param.add(TSqlDbNamedFactory.createParam("opcje",
						harmWpis.getFieldStringValue("Opcje")));
				} 
				else {
					// The insert defaults are Opcje "NB", Aktywny 1, Uwzgledniony 0 and Zmiana the
					// current time. PolId, CentrHarmId, WaznyOd and WaznyDo default to NULL.
					param.add(TSqlDbNamedFactory.createParam("opcje", "NB"));
				}
				
				if (harmWpis.hasField("Aktywny")) {
					param.add(TSqlDbNamedFactory.createParam("aktywny",
					harmWpis.getFieldIntegerValue("Aktywny")));
				} 
				else {
					param.add(TSqlDbNamedFactory.createParam("aktywny", new Integer(1)));
				}
				
				if (harmWpis.hasField("Uwzgledniony")) {
					param.add(TSqlDbNamedFactory.createParam("uwzgledniony", 
						harmWpis.getFieldIntegerValue("Uwzgledniony")));
				}
				else {
					param.add(TSqlDbNamedFactory.createParam("uwzgledniony", new Integer(0)));
				}
				
				if (harmWpis.hasField("Zmiana")) {
					param.add(TSqlDbNamedFactory.createParam("zmiana",
						harmWpis.getFieldDateValue("Zmiana")));
				} 
				else {
					param.add(TSqlDbNamedFactory.createParam("zmiana", 
						TDateTimeFactory.createDateTime().getTime()));
				}
				
				if (harmWpis.hasField("PolId")) {
					param.add(TSqlDbNamedFactory.createParam("polId", 
						harmWpis.getFieldIntegerValue("PolId")));
				} 
				else {
					param.add(TSqlDbNamedFactory.createNullParam("polId", 
							ISqlDbStatementBaseParam.ParamType.INTEGER ));
				}
				
				if (harmWpis.hasField("CentrHarmId")) {
					param.add(TSqlDbNamedFactory.createParam("centrHarmId", 
						harmWpis.getFieldIntegerValue("CentrHarmId")));
				} 
				else {
					param.add(TSqlDbNamedFactory.createNullParam("centrHarmId", 
							ISqlDbStatementBaseParam.ParamType.INTEGER ));
				}
				
				if (harmWpis.hasField("WaznyOd")) {
					param.add(TSqlDbNamedFactory.createParam("waznyOd", 
						harmWpis.getFieldDateValue("WaznyOd")));
				} 
				else {
					param.add(TSqlDbNamedFactory.createNullParam("waznyOd", 
							ISqlDbStatementBaseParam.ParamType.TIMESTAMP ));
				}
				
				if (harmWpis.hasField("WaznyDo")) {
					param.add(TSqlDbNamedFactory.createParam("waznyDo", 
						harmWpis.getFieldDateValue("WaznyDo")));
				} 
				else {
					param.add(TSqlDbNamedFactory.createNullParam("waznyDo", 
							ISqlDbStatementBaseParam.ParamType.TIMESTAMP ));
				}
				
				// The value that write returns for generatorName is returned as the new plan's id.
				return TSqlDbNamedFactory.write(rsc, sql, param, generatorName, false);
			}
		}
		finally {
			if (rls)
				rsc.release();
		}
	}
	
	/**
	 * Replaces the plan's shop list in Zasob (Tabela 1021, name "Sklepy0"), which is the record
	 * the shop-link queries read back.
	 */
	public static void writeHarmForSklepy(List<Integer> sklepyId, Integer harmId, 
		ISqlDbResource rsc, boolean rls ) throws ESqlDbException {
		
		try {
			String sciezka = "";
			// Joins the ids with ';' and no trailing separator, so [3, 7, 12] becomes "3;7;12". An
			// empty list gives "", which getHarmLinkedWithThisShop treats as no shops.
			for (int i = 0 ; i < sklepyId.size() ; i++) {
				sciezka += sklepyId.get(i);
				if (i != sklepyId.size() - 1) {
					sciezka += ";";
				}
			}
			// The old entry is deleted first so that writeZasob leaves a single record. Both calls
			// keep the resource open and leave the release to the finally block.
			TPcmZasob.deleteZasob(1021, harmId, "Sklepy0", rsc, false);
			TPcmZasob.writeZasob(sciezka, 1021, harmId, "Sklepy0", rsc, false);
		}
		finally {
			if (rls) 
				rsc.release();
		}
	}

	/**
	 * Appended to mainSelect to restrict the joined rows to one plan.
	 */
	private static String selectById() {
		String sqlQueryUpdate = " WHERE H.HarmId = :HarmId "; 
	    return sqlQueryUpdate;
	}

	/**
	 * Gives one row per plan-and-product pair. The LEFT JOINs keep a plan that has no prices as
	 * one row whose product columns are all null.
	 */
	private static String mainSelect() {
		String sqlQueryReport = "SELECT H.HarmId as HarmId, H.HarmTyp as HarmTyp, H.Nazwa as Nazwa, " +
				" H.Opcje as Opcje, H.Aktywny as Aktywny, H.Uwzgledniony as Uwzgledniony, " + 
				" H.WaznyOd as WaznyOd, H.WaznyDo as WaznyDo, H.Polid as Polid, " + 
				" H.CentrHarmId as CentrHarmId, H.Zmiana as Zmiana , " + 
				" P.TowId as TowId, P.CenaDet as CenaDet, P.CenaHurt as CenaHurt, " + 
				" P.CenaDod as CenaDod, P.CenaNoc as CenaNoc, P.Cena5 as Cena5, P.Cena6 as Cena6, " + 
				" P.ProgPromocji as ProgPromocji, P.CenaOtwarta as CenaOtwarta, P.Inne as Inne, " + 
				" T.Stawka as Stawka " + 
				" FROM HarmWpis as H " + 
				" LEFT JOIN HarmCeny as P on (H.HarmId = P.HarmId)"+
				" LEFT JOIN Towar as T on (P.towid = T.Towid)";
		return sqlQueryReport;
	}

	/**
	 * Merges the joined rows of one plan into a 12-slot row whose slot numbers are fixed by
	 * convertColumnMap. Slot 10 holds a table with one struct per product.
	 */
	private static class THarmonogramCenUdrVerticalConverter implements UdrVerticalConverter {
				
		/**
		 * The map is built from scratch without looking at bsCm. It describes the merged output
		 * row, not the query's columns.
		 */
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap bsCm) {
			
			UdrRowConverter.UdrColumnMap cm = UdrFactory.createColumnMap();
			
			cm.put( "HarmId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			cm.put( "HarmTyp", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			cm.put( "Nazwa", new TUdrColumnMapItem(2,UdrStruct.FieldType.STRING));
			cm.put( "Opcje", new TUdrColumnMapItem(3,UdrStruct.FieldType.STRING));
			cm.put( "Aktywny", new TUdrColumnMapItem(4,UdrStruct.FieldType.INTEGER));
			cm.put( "Uwzgledniony", new TUdrColumnMapItem(5,UdrStruct.FieldType.INTEGER));
			cm.put( "WaznyOd", new TUdrColumnMapItem(6,UdrStruct.FieldType.DATE));
			cm.put( "WaznyDo", new TUdrColumnMapItem(7,UdrStruct.FieldType.DATE));
			cm.put( "Polid", new TUdrColumnMapItem(8,UdrStruct.FieldType.INTEGER));
			cm.put( "CentrHarmId", new TUdrColumnMapItem(9,UdrStruct.FieldType.INTEGER));
			
			// Produkty occupies slot 10, so Zmiana moves to slot 11 even though it comes before
			// the product columns in the query.
			cm.put( "Produkty", new TUdrColumnMapItem(
				10,UdrStruct.FieldType.TABLE));
			
			cm.put( "Zmiana", new TUdrColumnMapItem(
				11,UdrStruct.FieldType.DATE));
			
			return cm;
		}

		/**
		 * rowList holds the consecutive rows that isNewRow grouped under one HarmId. For example,
		 * plan 5 with products 10 and 11 gives two rows and one result whose Produkty table holds
		 * two structs.
		 */
		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap cm, ArrayList<Object[]> rowList)
			throws UdrException {
			
			TBaseUdrTable tabProdukty = new TBaseUdrTable( UdrStruct.FieldType.STRUCT);

			for (int i = 0; i < rowList.size(); i++) {
				Object[] r = rowList.get(i);
				// A null TowId marks the single row of a plan with no prices, so such a plan ends
				// up with an empty Produkty table.
				if (r[number(cm,"TowId")] != null ) {
				    TBasicUdrStruct row = new TBasicUdrStruct();
				
					row.addIntegerValue("HarmId", 
						UdrFactory.getKeyIdAsInt(r[number(cm,"HarmId")]) );
					row.addIntegerValue("TowId",
					    UdrFactory.getKeyIdAsInt(r[number(cm,"TowId")]) );
					row.addIntegerValue("Stawka", (Integer)r[number(cm,"Stawka")]);
					row.addBigDecimalValue("CenaDet", getBigDecimal(r[number(cm,"CenaDet")]));
					row.addBigDecimalValue("CenaHurt", getBigDecimal(r[number(cm,"CenaHurt")]));
					row.addBigDecimalValue("CenaDod", getBigDecimal(r[number(cm,"CenaDod")]));
					row.addBigDecimalValue("CenaNoc", getBigDecimal(r[number(cm,"CenaNoc")]));
					row.addBigDecimalValue("Cena5", getBigDecimal(r[number(cm,"Cena5")]));
					row.addBigDecimalValue("Cena6", getBigDecimal(r[number(cm,"Cena6")]));
					row.addBigDecimalValue("ProgPromocji", getBigDecimal(r[number(cm,"ProgPromocji")]));
					row.addIntegerValue("CenaOtwarta", zeroIsNull(r[number(cm,"CenaOtwarta")]));
					row.addStringValue("Inne", getString(r[number(cm,"Inne")]));
					
					tabProdukty.addElement(row);
				}
			}		
				
			//najpierw przepisujemy same wartości kolumn,
			//a potem dodajemy jeszcze tabelę produktów
			Object[] nr = new Object[12];
			
			// The header fields are the same on every row of the group, so they are taken from the
			// first row. Null Polid and CentrHarmId become 0.
			nr[0] = UdrFactory.getKeyIdAsInt( rowList.get(0)[cm.get("HarmId").getColumnNumber()] );
			nr[1] = rowList.get(0)[cm.get("HarmTyp").getColumnNumber()];
			nr[2] = rowList.get(0)[cm.get("Nazwa").getColumnNumber()];
			nr[3] = rowList.get(0)[cm.get("Opcje").getColumnNumber()];
			nr[4] = rowList.get(0)[cm.get("Aktywny").getColumnNumber()];
			nr[5] = rowList.get(0)[cm.get("Uwzgledniony").getColumnNumber()];
			nr[6] = rowList.get(0)[cm.get("WaznyOd").getColumnNumber()];
			nr[7] = rowList.get(0)[cm.get("WaznyDo").getColumnNumber()];
			nr[8] = zeroIsNull(rowList.get(0)[cm.get("Polid").getColumnNumber()]);
			nr[9] = zeroIsNull(rowList.get(0)[cm.get("CentrHarmId").getColumnNumber()]);
			
			nr[10] = tabProdukty;
			
			nr[11] = rowList.get(0)[cm.get("Zmiana").getColumnNumber()];
			
			return nr;
		}

		/**
		 * A group ends when HarmId changes from one row to the next. That is why the plan queries
		 * order by HarmId: rows of the same plan that are not adjacent would come out as separate
		 * results.
		 */
		@Override
		public boolean isNewRow( UdrRowConverter.UdrColumnMap cm, Object[] row, Object[] oldRow ) {
			 
			UdrRowConverter.UdrColumnMapItem tui = cm.get("HarmId");
			if ( UdrFactory.getKeyIdAsInt(row[tui.getColumnNumber()]) != 
				UdrFactory.getKeyIdAsInt(oldRow[tui.getColumnNumber()])) {
				return true;
			}
			return false;
		}
		
		/**
		 * A null value gives 0. Any other value is converted with UdrFactory.getKeyIdAsInt.
		 */
		private int zeroIsNull(Object value) {
			if ( value == null ) 
				return 0;
			return UdrFactory.getKeyIdAsInt(value);
		}
		
		/**
		 * Missing prices become -1, while present values must already be BigDecimal, because they
		 * are cast without conversion.
		 */
		private BigDecimal getBigDecimal(Object in) {
			BigDecimal out = new BigDecimal(-1);
			if (in == null) {
				return out;
			}
	        else {
	        	return (BigDecimal)in;
	        } 
		}
		
		private String getString(Object in) {
			String out = "";
			if (in == null) {
				return out;
			}
			else {
				return (String)in;
			}
		}
		
		/**
		 * Throws NullPointerException if name is absent from cm, so every column read here must be
		 * present in the map that is passed in.
		 */
		private int number( UdrRowConverter.UdrColumnMap cm, String name ) {
			return cm.get(name).getColumnNumber();
		}
	}
	
	/**
	 * Turns Zasob/HarmWpis link rows into 6-slot rows. If several adjacent rows share a HarmId,
	 * only the first row of the group is kept.
	 */
	private static class TPowiazanieHarmonogramuZeSklepamiConverter implements UdrVerticalConverter {
		
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap bsCm) {		
			UdrRowConverter.UdrColumnMap cm = UdrFactory.createColumnMap();		
			cm.put( "HarmId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			cm.put( "Shops", new TUdrColumnMapItem(1,UdrStruct.FieldType.STRING));
			cm.put( "Zmiana", new TUdrColumnMapItem(2,UdrStruct.FieldType.DATE));
			cm.put( "Aktywny", new TUdrColumnMapItem(3,UdrStruct.FieldType.INTEGER));
			cm.put( "WaznyDo", new TUdrColumnMapItem(4,UdrStruct.FieldType.DATE));
			cm.put( "HarmTyp", new TUdrColumnMapItem(5,UdrStruct.FieldType.INTEGER));
			return cm;
		}

		/**
		 * Only the first row of the group is used. Any later rows with the same HarmId are
		 * dropped.
		 */
		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap cm, ArrayList<Object[]> rowList)
			throws UdrException {
		
			Object[] nr = new Object[6];
			
			nr[0] = UdrFactory.getKeyIdAsInt( rowList.get(0)[cm.get("HarmId").getColumnNumber()] );
			nr[1] = rowList.get(0)[cm.get("Shops").getColumnNumber()];
			nr[2] = rowList.get(0)[cm.get("Zmiana").getColumnNumber()];
			nr[3] = rowList.get(0)[cm.get("Aktywny").getColumnNumber()];
			nr[4] = rowList.get(0)[cm.get("WaznyDo").getColumnNumber()];
			nr[5] = rowList.get(0)[cm.get("HarmTyp").getColumnNumber()];
			
			return nr;
		}

		/**
		 * Starts a new group whenever HarmId differs from the previous row, in the same way as the
		 * plan converter.
		 */
		@Override
		public boolean isNewRow( UdrRowConverter.UdrColumnMap cm, Object[] row, Object[] oldRow ) {
			if ( UdrFactory.getKeyIdAsInt(row[cm.get("HarmId").getColumnNumber()]) != 
				UdrFactory.getKeyIdAsInt(oldRow[cm.get("HarmId").getColumnNumber()]) ) {
				return true;
			}
			return false;
		}
	}
}
