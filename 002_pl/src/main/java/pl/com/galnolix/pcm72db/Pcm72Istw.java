/*
 * Keeps per-warehouse stock rows (Istw, one per TowId and MagId) as database records, and applies
 * or reverses a whole document's positions to stock quantity, average warehouse price and product
 * or shop price fields. The two public entry points pick one of four engine variants. Each variant
 * inserts missing Istw rows, finds the shop of the document's warehouse, optionally seeds
 * SklepFlagi rows, aggregates positions per product, updates StanMag and CenaMag, and then stamps
 * Towar or SklepFlagi. MySQL and PostgreSQL stage the aggregate in a temporary table, other
 * engines use a CTE, and Sybase does the arithmetic in Java through wczytajDlaTowMagId and store.
 * Every static method releases the resource in its finally block when asked.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Record for one Istw row: field values live in the inherited elements map, are filled by
 * updateStructure and are written back by store.
 */
public class Pcm72Istw extends SqlDbTable implements Cloneable {

	/**
	 * Composite key columns: store selects by them to decide between update and insert, and passes
	 * them to the inherited SQL builders.
	 */
	private String idFlds[] = new String[] { "TowId", "MagId" };

	/**
	 * Table name used in every statement that store builds.
	 */
	private String tblName = "Istw";

	
	/**
	 * Chooses how purchase prices from document positions are propagated after the stock update.
	 * Nie only stamps Towar.Zmiana. Towar also copies a positive CenaPoRab into Towar.CenaEw.
	 * SklepFlagi does the Towar step and also copies it into SklepFlagi.NarzCenaZak for the shop
	 * of the document's warehouse. Each variant turns SklepFlagi into Towar when no shop is found.
	 */
	public enum AktualizowacCenyEw {
		/** nie */Nie,
		/** tabela towar */Towar,
		/** tabela sklepflagi */SklepFlagi
	};
	
	/**
	 * Applies a document by dispatching on the engine type with wycofanie set to false. ceny
	 * decides whether CenaMag is recomputed as a weighted average, and czyAktualizowacCenyEw
	 * decides which price tables are touched afterwards. Any engine other than the three named
	 * ones goes to the CTE variant.
	 */
	public static void aktualizujStanyDlaDok(ISqlDbResource _db, int dokId, boolean ceny, AktualizowacCenyEw czyAktualizowacCenyEw, boolean releaseResource) throws Exception {
		if (_db.getEngineType()==ISqlDatabase.SqlEngineType.SYBASE) {
			aktualizujStanyDlaDokSybase(_db, dokId, ceny, czyAktualizowacCenyEw, false, releaseResource);
		} else if (_db.getEngineType()==ISqlDatabase.SqlEngineType.MYSQL) {
			aktualizujStanyDlaDokMySql(_db, dokId, ceny, czyAktualizowacCenyEw, false, releaseResource);
		} else if (_db.getEngineType()==ISqlDatabase.SqlEngineType.POSTGRESQL) {
			aktualizujStanyDlaDokPostgreSql(_db, dokId, ceny, czyAktualizowacCenyEw, false, releaseResource);
		} else {
			aktualizujStanyDlaDokInne(_db, dokId, ceny, czyAktualizowacCenyEw, false, releaseResource);
		}
	}
	
	/**
	 * Reverses a document with ceny off and mode Nie, so CenaMag stays as it is and Towar only
	 * gets Zmiana stamped. The reversal inverts TypPoz 1, 2, 4 and 7 but has no branch for TypPoz
	 * 3, so stock that a TypPoz 3 document set outright is left unchanged.
	 */
	public static void wycofajStanyDlaDok(ISqlDbResource _db, int dokId, boolean releaseResource) throws Exception {
		if (_db.getEngineType()==ISqlDatabase.SqlEngineType.SYBASE) {
			aktualizujStanyDlaDokSybase(_db, dokId, false, AktualizowacCenyEw.Nie, true, releaseResource);
		} else if (_db.getEngineType()==ISqlDatabase.SqlEngineType.MYSQL) {
			aktualizujStanyDlaDokMySql(_db, dokId, false, AktualizowacCenyEw.Nie, true, releaseResource);
		} else if (_db.getEngineType()==ISqlDatabase.SqlEngineType.POSTGRESQL) {
			aktualizujStanyDlaDokPostgreSql(_db, dokId, false, AktualizowacCenyEw.Nie, true, releaseResource);
		} else {
			aktualizujStanyDlaDokInne(_db, dokId, false, AktualizowacCenyEw.Nie, true, releaseResource);
		}
		
	}
	
	// MYSQL
	private static void aktualizujStanyDlaDokMySql(ISqlDbResource _db, int dokId, boolean ceny, AktualizowacCenyEw czyAktualizowacCenyEw, boolean wycofanie, boolean releaseResource) 	throws Exception {
		// MySQL variant: create the Istw rows, look up the shop, fill a memory-engine work table
		// with per-product sums, run one multi-table UPDATE, then run the price statements and
		// drop the work table.
		try {
		// ustalam czy dokument ma ID magazynu - gdyż to ważne dla aktulizacji stanów
			String sqlMagId = "select MagId from Dok where DokId="+Integer.toString(dokId)+" limit 1";
		// Dopisuję strukturę Istw
			String sqlInsIstw = "insert into Istw (TowId, MagId, StanMag, BlokadaMag, CenaMag, StanMin, StanMax) "+
								" select max(P.TowId), max(D.MagId), 0, 0, 0, 0, 0 from PozDok P join Dok D on (P.DokId=D.DokId) "+
								" where P.DokId=:dDokId1 "+
								" and not exists(select 1 from Istw I where I.TowId=P.TowId AND I.MagId=("+sqlMagId+")) "+
								" group by P.TowId";
			ArrayList<Object> sqlParams =  TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId1", dokId));
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId2", dokId));
			TSqlDbNamedFactory.write(_db, sqlInsIstw, sqlParams, "", false);
			
			Integer sklepId = null;
			// Finds the shop bound to the document's warehouse. A missing shop, or a null SklepId,
			// leaves sklepId null.
			UdrStruct uSklep  = TSqlDbNamedFactory.readStructOrNullWithRowConv(_db, 
					"select SklepId from Sklep where MagId = (select MagId from Dok where DokId="+Integer.toString(dokId)+")", 
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (uSklep!=null && uSklep.getFieldObjectValue("SklepId")!=null) {
				sklepId = UdrFactory.getKeyIdAsInt(uSklep.getFieldObjectValue("SklepId"));
			}
			// Without a shop, SklepFlagi rows cannot be keyed, so the mode drops to updating Towar
			// only.
			if (czyAktualizowacCenyEw==AktualizowacCenyEw.SklepFlagi && sklepId==null) {
				czyAktualizowacCenyEw = AktualizowacCenyEw.Towar;
			}
			if (czyAktualizowacCenyEw==AktualizowacCenyEw.SklepFlagi) {
				// Seeds a SklepFlagi row for each document product the shop lacks, starting from
				// Towar's CenaEw and CenaDet, with block flags 0 and Aktywny 1, so the price
				// update further down has rows to hit.
				TSqlDbNamedFactory.writeStatic(_db, 
						"insert into SklepFlagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet,  Zmiana, ZmianaIstotna, ZmianaTylkoCen, Aktywny) "+
						" select "+Integer.toString(sklepId)+", max(P.TowId), 0, 0, 0, 0, T.CenaEw, T.CenaDet, getdate(), getdate(), getdate(), 1 "+
						"from PozDok P join Towar T on (P.TowId=T.TowId) "+
						" where P.DokId="+Integer.toString(dokId)+" "+
						"and not exists(select 1 from SklepFlagi S where S.TowId=P.TowId AND S.SklepId="+Integer.toString(sklepId)+") "+
						"group by P.TowId ",
						"", false);
			}
			
			
		// Tworzę tabelkę roboczą w którą będę ROBIŁ UPDATE
			String tblTemp = "zmianastanu"+Integer.toString(dokId);
			// The work table is named after the document, for example zmianastanu123 for DokId
			// 123, and holds one row per TowId (its primary key). TypPoz and TypTowaru come from
			// max(), so mixed types within one product collapse to the highest value.
			String sql2 = "create temporary table "+tblTemp+" (primary key(TowId)) engine=memory as \n\r"+
					"( \n\r select \n\r "+
					" max(P.TowId) as TowId, \n\r "+
					" max(P.TypPoz) as TypPoz, \n\r "+ 
					" sum(P.IloscPlus) as IloscPlus, \n\r "+ 
					" sum(P.IloscMinus) as IloscMinus, \n\r "+ 
					" sum(P.IloscPlus-P.IloscMinus) as Ilosc, \n\r "+ 
					" max(T.TypTowaru) as TypTowaru \n\r";
			// Price columns are added only when prices are recomputed. Example: positions of 4 at
			// 10 and 6 at 15 give WartMag 40+90=130, Ilosc 10 and CenaMag 13. A net quantity of 0
			// yields CenaMag 0, which avoids dividing by zero and also fails the later CenaMag>0
			// test, so the price stays untouched.
			if (ceny) {
				sql2=sql2+
						"  , (select typdok from dok where dokid="+Integer.toString(dokId)+") as TypDok \n\r"+
						", sum(P.CenaPoRab*(P.IloscPlus-P.IloscMinus)) as WartMag \n\r "+
						", case when (sum(P.IloscPlus-P.IloscMinus)<>0) then sum(P.CenaPoRab*(P.IloscPlus-P.IloscMinus))/sum(P.IloscPlus-P.IloscMinus) else 0 end as CenaMag \n\r";
			}
			// Completes the create-as-select over this document's positions joined to Towar.
			String sql3 = sql2+" from PozDok P, Towar T where P.TowId = T.TowId and P.DokId = "+Integer.toString(dokId)+" group by P.TowId \n\r ) \n\r";
			// dopisuję SQL do usuniecia tabelki roboczej
			String sql5 = "drop table "+tblTemp;
			
		// Tworzymy UPDATE
			String
			sql4 =" Update Istw, "+tblTemp+" \n\r Set \n\r Istw.StanMag = \n\r case \n\r "+
							" when \n\r "+
							"   not ("+tblTemp+".TypTowaru="+Integer.toString(2)+" or "+tblTemp+".TypTowaru="+Integer.toString(3)+
							"         ) then \n\r"+ 
							"    case \n\r"+
							"      when "+tblTemp+".TypPoz=1 then Istw.StanMag+("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
							"      when "+tblTemp+".TypPoz=2 then Istw.StanMag+("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
							"      when "+tblTemp+".TypPoz=3 then "+tblTemp+".IloscPlus \n\r"+
							"      when "+tblTemp+".TypPoz=4 then Istw.StanMag-("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
							"      when "+tblTemp+".TypPoz=7 then Istw.StanMag-("+tblTemp+".IloscMinus) \n\r"+
							"    else Istw.StanMag end \n\r else Istw.StanMag end \n\r";
			
			// The forward statement above skips TypTowaru 2 and 3. For TypPoz 1 and 2 it adds the
			// net quantity, for 3 it sets stock to IloscPlus, for 4 it subtracts the net and for 7
			// it subtracts IloscMinus. The reversal swaps every sign and leaves TypPoz 3 at its
			// current value. Example: stock 10 and a TypPoz 1 row of +4 gives 14 forward and 6
			// when reversed.
			if (wycofanie) {
				sql4 =" Update Istw, "+tblTemp+" \n\r Set \n\r Istw.StanMag = \n\r case \n\r "+
				" when \n\r "+
				"   not ("+tblTemp+".TypTowaru="+Integer.toString(2)+" or "+tblTemp+".TypTowaru="+Integer.toString(3)+
				"         ) then \n\r"+ 
				"    case \n\r"+
				"      when "+tblTemp+".TypPoz=1 then Istw.StanMag-("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
				"      when "+tblTemp+".TypPoz=2 then Istw.StanMag-("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
				"      when "+tblTemp+".TypPoz=4 then Istw.StanMag+("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
				"      when "+tblTemp+".TypPoz=7 then Istw.StanMag+("+tblTemp+".IloscMinus) \n\r"+
				"    else Istw.StanMag end \n\r else Istw.StanMag end \n\r";
				// A reversal never recomputes prices and only stamps Zmiana, whatever the caller
				// passed.
				ceny=false;
				czyAktualizowacCenyEw = AktualizowacCenyEw.Nie;
			}
			
			if (ceny) {
				// Weighted average for receipts (TypPoz 1 and 2) with a positive document price.
				// Example: stock 10 at 5 plus WartMag 80 for Ilosc 10 gives (50+80)/20 = 6.5. When
				// old stock, old price or the new total is not positive, the document's CenaMag is
				// taken as is. TypPoz 4 is priced only when TypDok is 4 and takes the value back
				// out: 20 at 6.5 minus 40 for 5 gives (130-40)/15 = 6.
				sql4 = sql4+ " ,Istw.CenaMag= \n\r case \n\r"
							+"   when ("+tblTemp+".TypPoz=1 and "+tblTemp+".CenaMag>0) then (case when (Istw.StanMag>0 and Istw.CenaMag>0 and (Istw.StanMag+"+tblTemp+".Ilosc)>0) then ((Istw.StanMag*Istw.CenaMag)+"+tblTemp+".WartMag)/(Istw.StanMag+"+tblTemp+".Ilosc) else "+tblTemp+".CenaMag end) \n\r"
							+"   when ("+tblTemp+".TypPoz=2 and "+tblTemp+".CenaMag>0) then (case when (Istw.StanMag>0 and Istw.CenaMag>0 and (Istw.StanMag+"+tblTemp+".Ilosc)>0) then ((Istw.StanMag*Istw.CenaMag)+"+tblTemp+".WartMag)/(Istw.StanMag+"+tblTemp+".Ilosc) else "+tblTemp+".CenaMag end) \n\r"
							+"   when ("+tblTemp+".TypPoz=4 and "+tblTemp+".TypDok="+Integer.toString(4)+" and "+tblTemp+".CenaMag>0 ) " 
							+"     then (case when (Istw.StanMag>0 and Istw.CenaMag>0 and (Istw.StanMag-"+tblTemp+".Ilosc)>0) then ((Istw.StanMag*Istw.CenaMag)-"+tblTemp+".WartMag)/(Istw.StanMag-"+tblTemp+".Ilosc) else "+tblTemp+".CenaMag end) \n\r"
							+" else Istw.CenaMag end \n\r";
			}
			// Joins Istw to the work table by product and limits it to the document's warehouse,
			// so other warehouses' rows for the same product are left alone.
			sql4 = sql4+ " Where (Istw.TowId="+tblTemp+".TowId and Istw.MagId=("+sqlMagId+")) ";

			// wykonuje SQL
			
			ArrayList<Object> sqlParams2 =  TSqlDbNamedFactory.createEmptyParamList();
			
			// The work table must exist before the update that reads it.
			TSqlDbNamedFactory.write(_db, sql3, sqlParams2, "", false);
			
			TSqlDbNamedFactory.write(_db, sql4, sqlParams2, "", false);

			// akualizacja cen w towar
			String updCeny = "";
			String updCenyZerowe = "";
			ArrayList<Object> sqlParams3 =  TSqlDbNamedFactory.createEmptyParamList();
			// Price propagation chosen after the mode may have been lowered by the shop check or
			// by the reversal.
			switch (czyAktualizowacCenyEw) {
			case Nie:
				updCeny = " update Towar, PozDok set Zmiana = getdate() "+
				" where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId)";
				break;
			case Towar:
				// Positive prices overwrite CenaEw and stamp both change dates. Zero-price
				// positions only stamp Zmiana, so a zero never replaces a stored price.
				updCeny = " update Towar, PozDok set Zmiana = getdate(), ZmianaTylkoCen = getdate(), CenaEw = PozDok.CenaPoRab "+
				" where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab>0) ";
				
				updCenyZerowe = " update Towar, PozDok set Zmiana = getdate() "+
					" where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab=0) ";
				break;
			case SklepFlagi:
				// update towar
				String updTow = " update Towar, PozDok set Zmiana = getdate(), ZmianaTylkoCen = getdate(), CenaEw = PozDok.CenaPoRab "+
					" where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab>0) ";
				String updTowZero = " update Towar, PozDok set Zmiana = getdate() "+
					" where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab=0) ";
				sqlParams3.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
				TSqlDbNamedFactory.write(_db, updTow, sqlParams3, "", false);
				TSqlDbNamedFactory.write(_db, updTowZero, sqlParams3, "", false);
				sqlParams3.clear();
				
				// update slepflagi
				updCeny = " update SklepFlagi, PozDok set Zmiana = getdate(), ZmianaTylkoCen = getdate(), NarzCenaZak = PozDok.CenaPoRab "+ 
					" where (SklepFlagi.SklepId=:dSklepId and SklepFlagi.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab>0) ";
				updCenyZerowe = " update SklepFlagi, PozDok set Zmiana = getdate() "+
					" where (SklepFlagi.SklepId=:dSklepId and SklepFlagi.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab=0) ";
				
				sqlParams3.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
				break;

			default:
				break;
			}
			// dDokId is added for every mode, because each updCeny text uses it.
			sqlParams3.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			TSqlDbNamedFactory.write(_db, updCeny, sqlParams3, "", false);
			// Nie leaves updCenyZerowe empty, so only one statement runs for that mode.
			if (updCenyZerowe.length()>0) {
				TSqlDbNamedFactory.write(_db, updCenyZerowe, sqlParams3, "", false);
			}
			// Drops the work table as the last step of the try block.
			TSqlDbNamedFactory.write(_db, sql5, sqlParams3, "", false);
		} catch (Throwable e) {
			// Any Throwable, errors included, is rethrown as a checked Exception that keeps the
			// cause and has a method tag in front of its message.
			throw new Exception("[Pcm72Istw.aktualizujStanyDok] "+e.getMessage(), e);
		} finally {
			// zwalniam plik pamieci
			if(releaseResource) _db.release();
		}
	}

	/**
	 * PostgreSQL variant: same steps and formulas as MySQL, but it uses a plain temporary table,
	 * UPDATE ... FROM syntax and unqualified SET targets, and it drops the work table in finally.
	 */
	private static void aktualizujStanyDlaDokPostgreSql(ISqlDbResource _db, int dokId, boolean ceny, AktualizowacCenyEw czyAktualizowacCenyEw, boolean wycofanie, boolean releaseResource) throws Exception {
		// Declared outside try so finally can see it. It stays empty when a failure comes before
		// the table name is built, and then no drop is attempted.
		String sql5 = "";
		try {
		// ustalam czy dokument ma ID magazynu - gdyż to ważne dla aktulizacji stanów
			String sqlMagId = "select MagId from Dok where DokId="+Integer.toString(dokId)+" limit 1";
		// Dopisuję strukturę Istw
			String sqlInsIstw = "insert into Istw (TowId, MagId, StanMag, BlokadaMag, CenaMag, StanMin, StanMax) "+
								" select max(P.TowId), max(D.MagId), 0, 0, 0, 0, 0 from PozDok P join Dok D on (P.DokId=D.DokId) "+
								" where P.DokId=:dDokId1 "+
								" and not exists(select 1 from Istw I where I.TowId=P.TowId AND I.MagId=("+sqlMagId+")) "+
								" group by P.TowId";
			ArrayList<Object> sqlParams =  TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId1", dokId));
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId2", dokId));
			TSqlDbNamedFactory.write(_db, sqlInsIstw, sqlParams, "", false);
			
			Integer sklepId = null;
			UdrStruct uSklep  = TSqlDbNamedFactory.readStructOrNullWithRowConv(_db, 
					"select SklepId from Sklep where MagId = (select MagId from Dok where DokId="+Integer.toString(dokId)+")", 
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (uSklep!=null && uSklep.getFieldObjectValue("SklepId")!=null) {
				sklepId = UdrFactory.getKeyIdAsInt(uSklep.getFieldObjectValue("SklepId"));
			}
			if (czyAktualizowacCenyEw==AktualizowacCenyEw.SklepFlagi && sklepId==null) {
				czyAktualizowacCenyEw = AktualizowacCenyEw.Towar;
			}
			if (czyAktualizowacCenyEw==AktualizowacCenyEw.SklepFlagi) {
				TSqlDbNamedFactory.writeStatic(_db, 
						"insert into SklepFlagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet,  Zmiana, ZmianaIstotna, ZmianaTylkoCen, Aktywny) "+
						" select "+Integer.toString(sklepId)+", max(P.TowId), 0, 0, 0, 0, T.CenaEw, T.CenaDet, getdate(), getdate(), getdate(), 1 "+
						"from PozDok P join Towar T on (P.TowId=T.TowId) "+
						" where P.DokId="+Integer.toString(dokId)+" "+
						"and not exists(select 1 from SklepFlagi S where S.TowId=P.TowId AND S.SklepId="+Integer.toString(sklepId)+") "+
						"group by P.TowId ",
						"", false);
			}
			
			
		// Tworzę tabelkę roboczą w którą będę ROBIŁ UPDATE
			String tblTemp = "zmianastanu"+Integer.toString(dokId);
			// No key or engine clause; uniqueness per TowId comes from the GROUP BY in sql3.
			String sql2 = "create temporary table "+tblTemp+" "+
					" as \n\r"+
					"( \n\r select \n\r "+
					" max(P.TowId) as TowId, \n\r "+
					" max(P.TypPoz) as TypPoz, \n\r "+ 
					" sum(P.IloscPlus) as IloscPlus, \n\r "+ 
					" sum(P.IloscMinus) as IloscMinus, \n\r "+ 
					" sum(P.IloscPlus-P.IloscMinus) as Ilosc, \n\r "+ 
					" max(T.TypTowaru) as TypTowaru \n\r";
			if (ceny) {
				sql2=sql2+
						"  , (select typdok from dok where dokid="+Integer.toString(dokId)+") as TypDok \n\r"+
						", sum(P.CenaPoRab*(P.IloscPlus-P.IloscMinus)) as WartMag \n\r "+
						", case when (sum(P.IloscPlus-P.IloscMinus)<>0) then sum(P.CenaPoRab*(P.IloscPlus-P.IloscMinus))/sum(P.IloscPlus-P.IloscMinus) else 0 end as CenaMag \n\r";
			}
			String sql3 = sql2+" from PozDok P, Towar T where P.TowId = T.TowId and P.DokId = "+Integer.toString(dokId)+" group by P.TowId \n\r ) \n\r";
			// dopisuję SQL do usuniecia tabelki roboczej
			sql5 = "drop table "+tblTemp;
		// Tworzymy UPDATE
			String
			 sql4 =" Update Istw \n\r Set \n\r StanMag = \n\r case \n\r "+
							" when \n\r "+
							"   not ("+tblTemp+".TypTowaru="+Integer.toString(2)+" or "+tblTemp+".TypTowaru="+Integer.toString(3)+
							"         ) then \n\r"+ 
							"    case \n\r"+
							"      when "+tblTemp+".TypPoz=1 then StanMag+("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
							"      when "+tblTemp+".TypPoz=2 then StanMag+("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
							"      when "+tblTemp+".TypPoz=3 then "+tblTemp+".IloscPlus \n\r"+
							"      when "+tblTemp+".TypPoz=4 then StanMag-("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
							"      when "+tblTemp+".TypPoz=7 then StanMag-("+tblTemp+".IloscMinus) \n\r"+
							"    else StanMag end \n\r else StanMag end \n\r";
			
			// Reversal mirrors the forward CASE with the signs swapped and no TypPoz 3 branch;
			// prices and the mode are then forced off as in the MySQL variant.
			if (wycofanie) {
				sql4 =" Update Istw \n\r Set \n\r StanMag = \n\r case \n\r "+
				" when \n\r "+
				"   not ("+tblTemp+".TypTowaru="+Integer.toString(2)+" or "+tblTemp+".TypTowaru="+Integer.toString(3)+
				"         ) then \n\r"+ 
				"    case \n\r"+
				"      when "+tblTemp+".TypPoz=1 then StanMag-("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
				"      when "+tblTemp+".TypPoz=2 then StanMag-("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
				"      when "+tblTemp+".TypPoz=4 then StanMag+("+tblTemp+".IloscPlus-"+tblTemp+".IloscMinus) \n\r"+
				"      when "+tblTemp+".TypPoz=7 then StanMag+("+tblTemp+".IloscMinus) \n\r"+
				"    else StanMag end \n\r else StanMag end \n\r";
				ceny=false;
				czyAktualizowacCenyEw = AktualizowacCenyEw.Nie;
			}
			
			if (ceny) {
				// In PostgreSQL every SET expression reads the row's values from before the
				// update, so the average below uses the stock held before this document even
				// though StanMag is assigned first. Formulas and worked numbers match the MySQL
				// variant.
				sql4 = sql4+ " ,CenaMag= \n\r case \n\r"
							+"   when ("+tblTemp+".TypPoz=1 and "+tblTemp+".CenaMag>0) then (case when (StanMag>0 and CenaMag>0 and (Istw.StanMag+"+tblTemp+".Ilosc)>0) then ((StanMag*CenaMag)+"+tblTemp+".WartMag)/(StanMag+"+tblTemp+".Ilosc) else "+tblTemp+".CenaMag end) \n\r"
							+"   when ("+tblTemp+".TypPoz=2 and "+tblTemp+".CenaMag>0) then (case when (StanMag>0 and CenaMag>0 and (Istw.StanMag+"+tblTemp+".Ilosc)>0) then ((StanMag*CenaMag)+"+tblTemp+".WartMag)/(StanMag+"+tblTemp+".Ilosc) else "+tblTemp+".CenaMag end) \n\r"
							+"   when ("+tblTemp+".TypPoz=4 and "+tblTemp+".TypDok="+Integer.toString(4)+" and "+tblTemp+".CenaMag>0 ) " 
							+"     then (case when (Istw.StanMag>0 and Istw.CenaMag>0 and (Istw.StanMag-"+tblTemp+".Ilosc)>0) then ((Istw.StanMag*Istw.CenaMag)-"+tblTemp+".WartMag)/(Istw.StanMag-"+tblTemp+".Ilosc) else "+tblTemp+".CenaMag end) \n\r"
							+" else CenaMag end \n\r";
			}
			// FROM brings the work table in, and the WHERE below works as the join condition.
			sql4 = sql4+" from "+tblTemp+" \n\r";
			sql4 = sql4+ " Where (Istw.TowId="+tblTemp+".TowId and Istw.MagId=("+sqlMagId+")) ";

			// wykonuje SQL
			
			ArrayList<Object> sqlParams2 =  TSqlDbNamedFactory.createEmptyParamList();
			
			TSqlDbNamedFactory.write(_db, sql3, sqlParams2, "", false);
			
			TSqlDbNamedFactory.write(_db, sql4, sqlParams2, "", false);

			// akualizacja cen w towar
			String updCeny = "";
			String updCenyZerowe = "";
			ArrayList<Object> sqlParams3 =  TSqlDbNamedFactory.createEmptyParamList();
			// Same three modes as MySQL, written with update ... from PozDok.
			switch (czyAktualizowacCenyEw) {
			case Nie:
				updCeny = " update Towar set Zmiana = getdate() from PozDok "+
				" where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId)";
				
				break;
			case Towar:
				updCeny = " update Towar set Zmiana = getdate(), ZmianaTylkoCen = getdate(), CenaEw = PozDok.CenaPoRab "+
				" from PozDok "+ 
				"where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab>0) ";

				updCenyZerowe = " update Towar set Zmiana = getdate() "+
					" from PozDok "+
					"where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab=0) ";
				break;
			case SklepFlagi:
				// update towar
				String updTow = " update Towar set Zmiana = getdate(), ZmianaTylkoCen = getdate(), CenaEw = PozDok.CenaPoRab "+
					" from PozDok "+
					"where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab>0) ";
				String updTowZero = " update Towar set Zmiana = getdate() "+
					" from PozDok "+
					"where (Towar.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab=0) ";
				sqlParams3.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
				TSqlDbNamedFactory.write(_db, updTow, sqlParams3, "", false);
				TSqlDbNamedFactory.write(_db, updTowZero, sqlParams3, "", false);
				sqlParams3.clear();
				
				// update slepflagi
				updCeny = " update SklepFlagi set Zmiana = getdate(), ZmianaTylkoCen = getdate(), NarzCenaZak = PozDok.CenaPoRab "+ 
					" from PozDok "+
					"where (SklepFlagi.SklepId=:dSklepId and SklepFlagi.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab>0) ";
				updCenyZerowe = " update SklepFlagi set Zmiana = getdate() "+
					" from PozDok "+
					"where (SklepFlagi.SklepId=:dSklepId and SklepFlagi.TowId=PozDok.TowId and PozDok.DokId= :dDokId and PozDok.CenaPoRab=0) ";
				
				sqlParams3.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
				break;

			default:
				break;
			}
			sqlParams3.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			TSqlDbNamedFactory.write(_db, updCeny, sqlParams3, "", false);
			if (updCenyZerowe.length()>0) { 
				TSqlDbNamedFactory.write(_db, updCenyZerowe, sqlParams3, "", false);
			}
		} catch (Throwable e) {
			throw new Exception("[Pcm72Istw.aktualizujStanyDok] "+e.getMessage(), e);
		} finally {
			// Runs on success and on failure, so the temporary table is removed either way. A
			// failing drop is swallowed, so it cannot replace the exception already being thrown.
			try {
				if (sql5.length()>0) TSqlDbNamedFactory.write(_db, sql5, TSqlDbNamedFactory.createEmptyParamList(), "", false);
			} catch(Throwable e) {
				
			}
			// zwalniam plik pamieci
			if(releaseResource) _db.release();
		}
	}

	/**
	 * Variant for other engines: stock and price come from one statement, a CTE followed by UPDATE
	 * ... FROM with a join, with all document references as named parameters instead of inlined
	 * text.
	 */
	private static void aktualizujStanyDlaDokInne(ISqlDbResource _db, int dokId, boolean ceny, AktualizowacCenyEw czyAktualizowacCenyEw, boolean wycofanie, boolean releaseResource) throws Exception {
		try {
		// Dopisuję strukturę Istw
			String sqlInsIstw = "insert into Istw (TowId, MagId, StanMag, BlokadaMag, CenaMag, StanMin, StanMax) "+
								" select max(P.TowId), max(D.MagId), 0, 0, 0, 0, 0 from PozDok P join Dok D on (P.DokId=D.DokId) "+
								" where P.DokId=:dDokId1 "+
								" and not exists(select 1 from Istw I where I.TowId=P.TowId AND I.MagId=(select MagId from Dok where DokId=:dDokId2)) "+
								" group by P.TowId";
			ArrayList<Object> sqlParams =  TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId1", dokId));
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId2", dokId));
			TSqlDbNamedFactory.write(_db, sqlInsIstw, sqlParams, "", false);
			
		// wiem czy i ile sklepów - potrzeba do aktualizacji tabeli Sklepflagi
			Integer sklepId = null;
			UdrStruct uSklep  = TSqlDbNamedFactory.readStructOrNullWithRowConv(_db, 
					"select SklepId from Sklep where MagId = (select MagId from Dok where DokId="+Integer.toString(dokId)+")", 
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (uSklep!=null && uSklep.getFieldObjectValue("SklepId")!=null) {
				sklepId = UdrFactory.getKeyIdAsInt(uSklep.getFieldObjectValue("SklepId"));
			}
			if (czyAktualizowacCenyEw==AktualizowacCenyEw.SklepFlagi && sklepId==null) {
				czyAktualizowacCenyEw = AktualizowacCenyEw.Towar;
			}
			// Seeds SklepFlagi as the other variants do, but wraps the Towar prices in max() so
			// each selected column is aggregated under the GROUP BY.
			if (czyAktualizowacCenyEw==AktualizowacCenyEw.SklepFlagi) {
				TSqlDbNamedFactory.writeStatic(_db, 
						"insert into SklepFlagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet,  Zmiana, ZmianaIstotna, ZmianaTylkoCen, Aktywny) "+
						" select "+Integer.toString(sklepId)+", max(P.TowId), 0, 0, 0, 0, max(T.CenaEw), max(T.CenaDet), getdate(), getdate(), getdate(), 1 "+
						"from PozDok P join Towar T on (P.TowId=T.TowId) "+
						" where P.DokId="+Integer.toString(dokId)+" "+
						"and not exists(select 1 from SklepFlagi S where S.TowId=P.TowId AND S.SklepId="+Integer.toString(sklepId)+") "+
						"group by P.TowId ",
						"", false);
			}
			
			
			
			
			
		// Dopisuję SQL do aktualizacji stanów
			// Tworzę z tego WITH
			String sql2 = "with zmianastanu as \n\r"+
					"( \n\r select \n\r "+
					" max(P.TowId) as \"TowId\", \n\r "+
					" max(P.TypPoz) as \"TypPoz\", \n\r "+ 
					" sum(P.IloscPlus) as \"IloscPlus\", \n\r "+ 
					" sum(P.IloscMinus) as \"IloscMinus\", \n\r "+ 
					" sum(P.IloscPlus-P.IloscMinus) as \"Ilosc\", \n\r "+ 
					" max(T.TypTowaru) as \"TypTowaru\" \n\r";
			if (ceny) {
				sql2=sql2+
						"  , (select typdok from dok where dokid=:dDokId3) as \"TypDok\" \n\r"+
						", sum(P.CenaPoRab*(P.IloscPlus-P.IloscMinus)) as \"WartMag\" \n\r "+
						", case when (sum(P.IloscPlus-P.IloscMinus)<>0) then sum(P.CenaPoRab*(P.IloscPlus-P.IloscMinus))/sum(P.IloscPlus-P.IloscMinus) else 0 end as \"CenaMag\" \n\r";
			}
			String sql3;
			// Both branches build the same CTE and differ only in the CASE signs; the reversal
			// again has no TypPoz 3 branch and turns price work off.
			if (wycofanie) {
				sql3 = sql2+" from PozDok P, Towar T where P.TowId = T.TowId and P.DokId = :dDokId1 group by P.TowId \n\r ) \n\r";
				sql3 = sql3+" Update Istw \n\r Set \n\r Istw.StanMag = \n\r case \n\r "+
							" when \n\r "+
							"   not (zmianastanu.TypTowaru="+Integer.toString(2)+" or zmianastanu.TypTowaru="+Integer.toString(3)+
							"         ) then \n\r"+ 
							"    case \n\r"+
							"      when zmianastanu.TypPoz=1 then Istw.StanMag-(zmianastanu.IloscPlus-zmianastanu.IloscMinus) \n\r"+
							"      when zmianastanu.TypPoz=2 then Istw.StanMag-(zmianastanu.IloscPlus-zmianastanu.IloscMinus) \n\r"+
							"      when zmianastanu.TypPoz=4 then Istw.StanMag+(zmianastanu.IloscPlus-zmianastanu.IloscMinus) \n\r"+
							"      when zmianastanu.TypPoz=7 then Istw.StanMag+(zmianastanu.IloscMinus) \n\r"+
							"    else Istw.StanMag end \n\r else Istw.StanMag end \n\r";
				ceny=false;
				czyAktualizowacCenyEw = AktualizowacCenyEw.Nie;
			} else {
				sql3 = sql2+" from PozDok P, Towar T where P.TowId = T.TowId and P.DokId = :dDokId1 group by P.TowId \n\r ) \n\r";
				sql3 = sql3+" Update Istw \n\r Set \n\r Istw.StanMag = \n\r case \n\r "+
							" when \n\r "+
							"   not (zmianastanu.TypTowaru="+Integer.toString(2)+" or zmianastanu.TypTowaru="+Integer.toString(3)+
							"         ) then \n\r"+ 
							"    case \n\r"+
							"      when zmianastanu.TypPoz=1 then Istw.StanMag+(zmianastanu.IloscPlus-zmianastanu.IloscMinus) \n\r"+
							"      when zmianastanu.TypPoz=2 then Istw.StanMag+(zmianastanu.IloscPlus-zmianastanu.IloscMinus) \n\r"+
							"      when zmianastanu.TypPoz=3 then zmianastanu.IloscPlus \n\r"+
							"      when zmianastanu.TypPoz=4 then Istw.StanMag-(zmianastanu.IloscPlus-zmianastanu.IloscMinus) \n\r"+
							"      when zmianastanu.TypPoz=7 then Istw.StanMag-(zmianastanu.IloscMinus) \n\r"+
							"    else Istw.StanMag end \n\r else Istw.StanMag end \n\r";
			}
			
			if (ceny) {
				// Same weighted-average rules and worked numbers as the MySQL variant, applied to
				// the CTE columns.
				sql3 = sql3+ " ,Istw.CenaMag= \n\r case \n\r"
							+"   when (zmianastanu.TypPoz=1 and zmianastanu.CenaMag>0) then (case when (Istw.StanMag>0 and Istw.CenaMag>0 and (Istw.StanMag+zmianastanu.Ilosc)>0) then ((Istw.StanMag*Istw.CenaMag)+zmianastanu.WartMag)/(Istw.StanMag+zmianastanu.Ilosc) else zmianastanu.CenaMag end) \n\r"
							+"   when (zmianastanu.TypPoz=2 and zmianastanu.CenaMag>0) then (case when (Istw.StanMag>0 and Istw.CenaMag>0 and (Istw.StanMag+zmianastanu.Ilosc)>0) then ((Istw.StanMag*Istw.CenaMag)+zmianastanu.WartMag)/(Istw.StanMag+zmianastanu.Ilosc) else zmianastanu.CenaMag end) \n\r"
							+"   when (zmianastanu.TypPoz=4 and zmianastanu.TypDok="+Integer.toString(4)+" and zmianastanu.CenaMag>0 ) " 
							+"     then (case when (Istw.StanMag>0 and Istw.CenaMag>0 and (Istw.StanMag-zmianastanu.Ilosc)>0) then ((Istw.StanMag*Istw.CenaMag)-zmianastanu.WartMag)/(Istw.StanMag-zmianastanu.Ilosc) else zmianastanu.CenaMag end) \n\r"
							+" else Istw.CenaMag end \n\r";
			}
			// The inner join limits the update to products in the document and to the document's
			// warehouse.
			sql3 = sql3+" FROM Istw INNER JOIN zmianastanu ON (Istw.TowId=zmianastanu.TowId and Istw.MagId=(select MagId from Dok where DokId=:dDokId2)) ";

			// wykonuje SQL
			ArrayList<Object> sqlParams2 =  TSqlDbNamedFactory.createEmptyParamList();
			// dDokId1 filters the positions, dDokId2 resolves the warehouse and dDokId3 feeds
			// TypDok, which appears only when ceny is set.
			sqlParams2.add(TSqlDbNamedFactory.createParam("dDokId1", dokId));
			sqlParams2.add(TSqlDbNamedFactory.createParam("dDokId2", dokId));
			sqlParams2.add(TSqlDbNamedFactory.createParam("dDokId3", dokId));
			// One execution runs the CTE and the update together.
			TSqlDbNamedFactory.write(_db, sql3, sqlParams2, "", false);

			// akualizacja cen w towar
			String updCeny = "";
			String updCenyZerowe="";
			ArrayList<Object> sqlParams3 =  TSqlDbNamedFactory.createEmptyParamList();
			// Price propagation in the join-update form; modes and rules as in the MySQL variant.
			switch (czyAktualizowacCenyEw) {
			case Nie:
				updCeny = " update towar set Zmiana = getdate() from Towar "+
				" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId)";
				
				break;
			case Towar:
				updCeny = " update towar set Zmiana = getdate(), ZmianaTylkoCen = getdate(), CenaEw = P.CenaPoRab from Towar "+ 
				" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab>0)";
				
				updCenyZerowe = " update towar set Zmiana = getdate() from Towar "+
					" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab=0)";

				break;
			case SklepFlagi:

				// update towar
				String updTow = " update towar set Zmiana = getdate(), ZmianaTylkoCen = getdate(), CenaEw = P.CenaPoRab from Towar "+ 
				" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab>0)";
				String updTowZerowe = " update towar set Zmiana = getdate() from Towar "+
					" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab=0)";
				sqlParams3.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
				TSqlDbNamedFactory.write(_db, updTow, sqlParams3, "", false);
				TSqlDbNamedFactory.write(_db, updTowZerowe, sqlParams3, "", false);
				sqlParams3.clear();
				
				// update slepflagi
				updCeny = " update SklepFlagi set Zmiana = getdate(), ZmianaTylkoCen = getdate(), NarzCenaZak = P.CenaPoRab from SklepFlagi "+ 
					" inner join PozDok P on (SklepFlagi.SklepId=:dSklepId and SklepFlagi.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab>0)";
				updCenyZerowe = " update SklepFlagi set Zmiana = getdate() from SklepFlagi "+
					" inner join PozDok P on (SklepFlagi.SklepId=:dSklepId and SklepFlagi.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab=0)";
				
				sqlParams3.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
				break;

			default:
				break;
			}
			sqlParams3.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			TSqlDbNamedFactory.write(_db, updCeny, sqlParams3, "", false);
			if (updCenyZerowe.length()>0) { 
				TSqlDbNamedFactory.write(_db, updCenyZerowe, sqlParams3, "", false);
			}
		} catch (Throwable e) {
			throw new Exception("[Pcm72Istw.aktualizujStanyDok] "+e.getMessage(), e);
		} finally {
			// zwalniam plik pamieci
			if(releaseResource) _db.release();
		}
		
	}
	/**
	 * aktualizacja stanów magazynowych dla dokumentu - wersja dla sybase
	 * proszę pamiętac ze cały proces ma być zawarty w transakcji
	 * MAgId nie jest argumentem metody - brany jest z dokumentu
	 * @param _db - referencja do połączenia z bazą danych
	 * @param dokId - identyfikator dokumentu
	 * @param ceny - czy nalezy aktualizować ceny
	 * @param czyAktualizowacCenyEw - czy towar czy SklepFlagi
	 * @throws Exception 
	 */
	private static void aktualizujStanyDlaDokSybase(ISqlDbResource _db, int dokId, boolean ceny, AktualizowacCenyEw czyAktualizowacCenyEw, boolean wycofanie, boolean releaseResource) throws Exception {
		// Sybase variant: the per-product aggregate is read row by row, each Istw record is
		// loaded, new StanMag and CenaMag values are worked out in Java and the record is written
		// back with store, and then the price statements run as in the other variants.
		try {
		// Dopisuję strukturę Istw
			String sqlInsIstw = "insert into Istw (TowId, MagId, StanMag, BlokadaMag, CenaMag, StanMin, StanMax) "+
								" select max(P.TowId), max(D.MagId), 0, 0, 0, 0, 0 from PozDok P join Dok D on (P.DokId=D.DokId) "+
								" where P.DokId=:dDokId1 "+
								" and not exists(select 1 from Istw I where I.TowId=P.TowId AND I.MagId=(select MagId from Dok where DokId=:dDokId2)) "+
								" group by P.TowId";
			ArrayList<Object> sqlParams =  TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId1", dokId));
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId2", dokId));
			TSqlDbNamedFactory.write(_db, sqlInsIstw, sqlParams, "", false);
			
		// dowiem się czy i ile sklepów - potrzeba do aktualizacji tabeli Sklepflagi
			Integer sklepId = null;
			UdrStruct uSklep  = TSqlDbNamedFactory.readStructOrNullWithRowConv(_db, 
					"select SklepId from Sklep where MagId = (select MagId from Dok where DokId="+Integer.toString(dokId)+")", 
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (uSklep!=null && uSklep.getFieldObjectValue("SklepId")!=null) {
				sklepId = UdrFactory.getKeyIdAsInt(uSklep.getFieldObjectValue("SklepId"));
			}
			
			
			if (czyAktualizowacCenyEw==AktualizowacCenyEw.SklepFlagi && sklepId==null) {
				czyAktualizowacCenyEw = AktualizowacCenyEw.Towar;
			}
			if (czyAktualizowacCenyEw==AktualizowacCenyEw.SklepFlagi) {
				TSqlDbNamedFactory.writeStatic(_db, 
						"insert into SklepFlagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet,  Zmiana, ZmianaIstotna, ZmianaTylkoCen, Aktywny) "+
						" select "+Integer.toString(sklepId)+", max(P.TowId), 0, 0, 0, 0, max(T.CenaEw), max(T.CenaDet), getdate(), getdate(), getdate(), 1 "+
						"from PozDok P join Towar T on (P.TowId=T.TowId) "+
						" where P.DokId="+Integer.toString(dokId)+" "+
						"and not exists(select 1 from SklepFlagi S where S.TowId=P.TowId AND S.SklepId="+Integer.toString(sklepId)+") "+
						"group by P.TowId ", "", false);
			}
			
			
			
			
			
		// Dopisuję SQL do aktualizacji stanów
			String sql2 = " select \n\r "+
					" max(P.TowId) as TowId, \n\r "+
					" max(P.TypPoz) as TypPoz, \n\r "+ 
					" sum(P.IloscPlus) as IloscPlus, \n\r "+ 
					" sum(P.IloscMinus) as IloscMinus, \n\r "+ 
					" sum(P.IloscPlus-P.IloscMinus) as Ilosc, \n\r "+ 
					" max(T.TypTowaru) as TypTowaru, \n\r "+
					" (select MagId from dok where dokid=:dDokId2) as MagId, \n\r "+  
					" (select typdok from dok where dokid=:dDokId3) as TypDok \n\r";
			if (ceny) {
				sql2=sql2+
						", sum(P.CenaPoRab*(P.IloscPlus-P.IloscMinus)) as WartMag \n\r "+
						", case when (sum(P.IloscPlus-P.IloscMinus)<>0) then sum(P.CenaPoRab*(P.IloscPlus-P.IloscMinus))/sum(P.IloscPlus-P.IloscMinus) else 0 end as CenaMag \n\r";
			}
			String sql3;
			// The query is the same in both branches; a reversal only turns off price
			// recomputation and lowers the mode to Nie.
			if (wycofanie) {
				sql3 = sql2+" from PozDok P, Towar T where P.TowId = T.TowId and P.DokId = :dDokId1 group by P.TowId \n\r";
				ceny=false;
				czyAktualizowacCenyEw = AktualizowacCenyEw.Nie;
			} else {
				sql3 = sql2+" from PozDok P, Towar T where P.TowId = T.TowId and P.DokId = :dDokId1 group by P.TowId \n\r";
			}
			
			ArrayList<Object> sqlParams2 =  TSqlDbNamedFactory.createEmptyParamList();
			sqlParams2.add(TSqlDbNamedFactory.createParam("dDokId1", dokId));
			sqlParams2.add(TSqlDbNamedFactory.createParam("dDokId2", dokId));
			sqlParams2.add(TSqlDbNamedFactory.createParam("dDokId3", dokId));
			// Wykonuję przetwarzanie
			UdrClosableIterator itr = TSqlDbNamedFactory.readIteratorWithRowConv(_db, sql3, sqlParams2, null, false);
			while (itr.next()) {
				UdrStruct u = itr.getCurrentValue();
				
				// Ids and quantities are taken from each aggregated row and turned into INumber
				// values for the arithmetic below.
				int towId = UdrFactory.getKeyIdAsInt(u.getFieldObjectValue("TowId"));
				int typPoz = u.getFieldIntegerValue("TypPoz");
				int typTT = u.getFieldIntegerValue("TypTowaru");
				int magId = UdrFactory.getKeyIdAsInt(u.getFieldObjectValue("MagId"));
				INumber iloscPlus = TNumbersFactory.createNumber(u.getFieldBigDecimalValue("IloscPlus"));
				INumber iloscMinus = TNumbersFactory.createNumber(u.getFieldBigDecimalValue("IloscMinus"));
				INumber ilosc = TNumbersFactory.createNumber(u.getFieldBigDecimalValue("Ilosc"));
				Integer typDok = u.getFieldIntegerValue("TypDok");
				INumber wartMag = null;
				INumber cenaMag = null;
				// WartMag and CenaMag exist only when the query was built with ceny, so outside
				// that case both stay null and the price block is skipped.
				if (u.hasField("WartMag") && u.hasField("CenaMag")) {
					wartMag = TNumbersFactory.createNumber(u.getFieldBigDecimalValue("WartMag"));
					cenaMag = TNumbersFactory.createNumber(u.getFieldBigDecimalValue("CenaMag"));
				}
				// Loads the existing row; the insert step at the start normally makes it exist,
				// and a null result skips the product.
				Pcm72Istw cI = wczytajDlaTowMagId(_db, towId, magId, false);
				if (cI!=null) {
					// Read before the quantity switch so the average price below weighs the stock
					// held before this document.
					INumber staryStan = cI.getStanMag();
					
					// Reversal matches the SQL variants: it skips TypTowaru 2 and 3, subtracts the
					// net for TypPoz 1 and 2, adds it back for 4, adds IloscMinus for 7 and leaves
					// 3 alone.
					if (wycofanie) {
						if (typTT !=2 && typTT!=3) {
							switch (typPoz) {
							case 1:
							case 2:
								cI.setStanMag(cI.getStanMag().subtract(ilosc));
								break;
							case 4:
								cI.setStanMag(cI.getStanMag().add(ilosc));
								break;
							case 7:
								cI.setStanMag(cI.getStanMag().add(iloscMinus));
								break;
							default:
								break;
							}
						}
					} else {
						// Forward rules: add the net for TypPoz 1 and 2, set the stock to
						// IloscPlus for 3, subtract the net for 4 and IloscMinus for 7. Example:
						// stock 12 with a TypPoz 7 row of IloscMinus 5 becomes 7.
						if (typTT !=2 && typTT!=3) {
							switch (typPoz) {
							case 1:
							case 2:
								cI.setStanMag(cI.getStanMag().add(ilosc));
								break;
							case 3:
								cI.setStanMag(iloscPlus);
								break;
							case 4:
								cI.setStanMag(cI.getStanMag().subtract(ilosc));
								break;
							case 7:
								cI.setStanMag(cI.getStanMag().subtract(iloscMinus));
								break;
							default:
								break;
							}
						}
					}
					// Pricing skips the same product types as the stock change and runs only when
					// the query carried prices.
					if (ceny && (!(typTT ==2 || typTT==3))) {
						INumber nowaCena;
						switch (typPoz) {
						case 1:
						case 2:
							if (cenaMag!=null && cenaMag.isPositive()) {
								nowaCena = cI.getCenaMag();
								if (staryStan.isPositive() && cI.getCenaMag().isPositive() && (staryStan.add(ilosc)).isPositive()) {
									// Example: staryStan 10 at 5 with WartMag 80 for Ilosc 10
									// gives (50+80)/20 = 6.5 through divideStd(…, 4). When old
									// stock, old price or the new total is not positive, the
									// current CenaMag is kept here rather than replaced by the
									// document price.
									nowaCena = (staryStan.multiply(cI.getCenaMag())).add(wartMag).divideStd(staryStan.add(ilosc), 4);
								}
								cI.setCenaMag(nowaCena);
							}
							break;
						case 4:
							// Only TypDok 4 documents change the price on TypPoz 4. Example: 20 at
							// 6.5 minus WartMag 40 for Ilosc 5 gives 90/15 = 6.
							if (typDok.intValue()==4 && cenaMag!=null && cenaMag.isPositive()) {
								nowaCena = cI.getCenaMag();
								if (staryStan.isPositive() && cI.getCenaMag().isPositive() && (staryStan.subtract(ilosc)).isPositive()) {
									nowaCena = (staryStan.multiply(cI.getCenaMag())).subtract(wartMag).divideStd(staryStan.subtract(ilosc), 4);
								}
								cI.setCenaMag(nowaCena);
							}
							break;
						default:
							break;
						}
					}
					
					
					// checkExisting true makes store update the existing row by its key instead of
					// inserting a duplicate.
					cI.store(true, _db, false);
				}
			}
			// The iterator is closed only after every product has been written.
			itr.close();
			
			
			// akualizacja cen w towar
			String updCeny = "";
			String updCenyZerowe = "";
			ArrayList<Object> sqlParams3 =  TSqlDbNamedFactory.createEmptyParamList();
			// Price propagation after the loop, in the same join-update form as the CTE variant.
			switch (czyAktualizowacCenyEw) {
			case Nie:
				updCeny = " update towar set Zmiana = getdate() from Towar "+
				" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId)";
				
				break;
			case Towar:
				updCeny = " update towar set Zmiana = getdate(), ZmianaTylkoCen = getdate(), CenaEw = P.CenaPoRab from Towar "+ 
				" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab>0)";
				
				updCenyZerowe = " update towar set Zmiana = getdate() from Towar "+
					" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab=0)";

				
				break;
			case SklepFlagi:

				// update towar
				String updTow = " update towar set Zmiana = getdate(), ZmianaTylkoCen = getdate(), CenaEw = P.CenaPoRab from Towar "+ 
				" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab>0)";
				String updTowZerowe = " update towar set Zmiana = getdate() from Towar "+
					" inner join Pozdok P on (Towar.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab=0)";
				sqlParams3.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
				TSqlDbNamedFactory.write(_db, updTow, sqlParams3, "", false);
				TSqlDbNamedFactory.write(_db, updTowZerowe, sqlParams3, "", false);
				sqlParams3.clear();
				
				// update slepflagi
				updCeny = " update SklepFlagi set Zmiana = getdate(), ZmianaTylkoCen = getdate(), NarzCenaZak = P.CenaPoRab from SklepFlagi "+ 
					" inner join PozDok P on (SklepFlagi.SklepId=:dSklepId and SklepFlagi.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab>0)";
				updCenyZerowe = " update SklepFlagi set Zmiana = getdate() from SklepFlagi "+
					" inner join PozDok P on (SklepFlagi.SklepId=:dSklepId and SklepFlagi.TowId=P.TowId and P.DokId= :dDokId and P.CenaPoRab=0)";
				
				sqlParams3.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
				break;

			default:
				break;
			}
			sqlParams3.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			TSqlDbNamedFactory.write(_db, updCeny, sqlParams3, "", false);
			if (updCenyZerowe.length()>0) {
				TSqlDbNamedFactory.write(_db, updCenyZerowe, sqlParams3, "", false);
			}

		} catch (Throwable e) {
			throw new Exception("[Pcm72Istw.aktualizujStanyDok] "+e.getMessage(), e);
		} finally {
			// zwalniam plik pamieci
			if(releaseResource) _db.release();
		}
	}


	
	/**
	 * Builds a SET list only from the arguments that are not null. Example: stanMin and cenaMag
	 * given gives "StanMin = :dStanMin , CenaMag = :dCenaMag where TowId = :dTowId".
	 */
	public static void updateStanMinMaxMag(ISqlDbResource _db, int towId, INumber stanMin, INumber stanMax, INumber cenaMag, boolean releaseResource) throws Exception  {
		try {
			// With nothing to set no SQL runs, but finally still releases the resource when asked.
			if (stanMin==null && stanMax==null && cenaMag==null) return;
			String sql = "update Istw set ";
			String wynik = "";
			
			ArrayList<Object> sqlParams =  TSqlDbNamedFactory.createEmptyParamList();
			
			if (stanMin!=null) {
				// A comma is written only before the second and later assignments, so the list
				// never starts with one.
				if (wynik.length()>0) {
					wynik+=",";
				}
				wynik+=" StanMin = :dStanMin ";
				sqlParams.add(TSqlDbNamedFactory.createParam("dStanMin", stanMin));
			}
			if (stanMax!=null) {
				if (wynik.length()>0) {
					wynik+=",";
				}
				wynik+=" StanMax = :dStanMax ";
				sqlParams.add(TSqlDbNamedFactory.createParam("dStanMax", stanMax));
			}
			if (cenaMag!=null) {
				if (wynik.length()>0) {
					wynik+=",";
				}
				wynik+=" CenaMag = :dCenaMag ";
				sqlParams.add(TSqlDbNamedFactory.createParam("dCenaMag", cenaMag));
			}
			// The filter is TowId alone, so the values go to this product's rows in every
			// warehouse.
			sql += wynik + "where TowId = :dTowId";
			sqlParams.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			
			TSqlDbNamedFactory.write(_db, sql, sqlParams, "", false);
			
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			// zwalniam plik pamieci
			if(releaseResource) _db.release();
		}
	}
	
	/**
	 * Returns one record per warehouse row for the product, or an empty list when it has none.
	 */
	public static ArrayList<Pcm72Istw> wczytajDlaTow(ISqlDbResource _db, int towId, boolean releaseResource) throws Exception {
		
		ArrayList<Pcm72Istw> ai = new ArrayList<Pcm72Istw>();
		
		try {
			String sql = "select * from Istw where TowId=:dTowId";
			ArrayList<Object> sqlParams =  TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			
			// Each row's struct is wrapped in a new record by the constructor, which copies the
			// eight known columns.
			UdrClosableIterator itr = TSqlDbNamedFactory.readIteratorWithRowConv(_db, sql, sqlParams, null, false);
			while (itr.next()) {
				UdrStruct istwStruct = itr.getCurrentValue();
				Pcm72Istw istwRec = new Pcm72Istw(istwStruct);
				ai.add(istwRec);
			}
			itr.close();
		} catch (Throwable e) {
			throw new Exception("[Pcm72Istw.wczytajDlaTow] "+e.getMessage(), e);
		} finally {
			// zwalniam plik pamieci
			if(releaseResource) _db.release();
		}
		
		return ai;
		
	}
	/**
	 * Returns the single row for the product and warehouse pair, or null when there is none; the
	 * Sybase variant relies on the null to skip products.
	 */
	public static Pcm72Istw wczytajDlaTowMagId(ISqlDbResource _db, int towId, int magId, boolean releaseResource) throws Exception {
		
		Pcm72Istw cI = null;
		
		try {
			String sql = "select * from Istw where TowId=:dTowId and MagId = :dMagId";
			ArrayList<Object> sqlParams =  TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			sqlParams.add(TSqlDbNamedFactory.createParam("dMagId", magId));
			
			UdrStruct istwStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(_db, sql, sqlParams, null, false);
			if (istwStruct!=null) {
				cI = new Pcm72Istw(istwStruct);
			}
		} catch (Throwable e) {
			throw new Exception("[Pcm72Istw.wczytajDlaTowMagId] "+e.getMessage(), e);
		} finally {
			// zwalniam plik pamieci
			if(releaseResource) _db.release();
		}
		
		return cI;
	}
	
	
	
	/**
	 * Starts from an empty struct, so every known field is set from an empty source and the record
	 * is marked changed.
	 */
	public Pcm72Istw() {
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Builds the record from a row that has been read, keeping only the columns listed in
     * updateStructure.
     */
    public Pcm72Istw(UdrStruct recordStructure) {
        updateStructure(recordStructure);
    }

    public void setTowId(Integer towId) {
		setInteger("TowId", towId);
	}

	public Integer getTowId() {
		return getInteger("TowId");
	}

	public void setMagId(Integer magId) {
		setInteger("MagId", magId);
	}

	public Integer getMagId() {
		return getInteger("MagId");
	}

	public void setStanMag(INumber stanMag) {
		setDecimal("StanMag", stanMag);
	}

	public INumber getStanMag() {
		return getDecimal("StanMag");
	}

	public void setBlokadaMag(INumber blokadaMag) {
		setDecimal("BlokadaMag", blokadaMag);
	}

	public INumber getBlokadaMag() {
		return getDecimal("BlokadaMag");
	}

	public void setCenaMag(INumber cenaMag) {
		setDecimal("CenaMag", cenaMag);
	}

	public INumber getCenaMag() {
		return getDecimal("CenaMag");
	}

	public void setStanMin(INumber stanMin) {
		setDecimal("StanMin", stanMin);
	}

	public INumber getStanMin() {
		return getDecimal("StanMin");
	}

	public void setStanMax(INumber stanMax) {
		setDecimal("StanMax", stanMax);
	}

	public INumber getStanMax() {
		return getDecimal("StanMax");
	}

	public void setRezerwacjaMag(INumber rezerwacjaMag) {
		setDecimal("RezerwacjaMag", rezerwacjaMag);
	}

	public INumber getRezerwacjaMag() {
		return getDecimal("RezerwacjaMag");
	}

	
	/**
	 * Replaces the field map with the two integer keys and six decimal columns taken from rStruct,
	 * then sets the change flag, so every freshly built record counts as modified.
	 */
	private void updateStructure(UdrStruct rStruct) {
    	elements = new HashMap<>();
    	
		putInteger("TowId", rStruct);
		putInteger("MagId", rStruct);
		putDecimal("StanMag", rStruct);
		putDecimal("BlokadaMag", rStruct);
		putDecimal("CenaMag", rStruct);
		putDecimal("StanMin", rStruct);
		putDecimal("StanMax", rStruct);
		putDecimal("RezerwacjaMag", rStruct);
    	
		super.setChangeFlag();
    }
	
	/**
	 * With checkExisting, a select by TowId and MagId picks an update, using the same key-bearing
	 * parameters, or an insert with its own parameters. A missing key skips the select and always
	 * inserts. Without checkExisting it inserts directly. The change flag is cleared only after a
	 * write succeeds; failures propagate while the resource is still released.
	 */
	public void store(boolean checkExisting, ISqlDbResource _db, boolean releaseResource) throws ESqlDbException  {
		try {
		    if (checkExisting) {
		    	ArrayList<Object> sqlParameters = prepareParams(true);
		    	String sql = "select TowId from "+tblName+" where TowId = :dTowId and MagId=:dMagId";
		    	boolean recordExists = false;
		    	if (getTowId()!=null && getMagId()!=null) {
		    		UdrStruct UData = TSqlDbNamedFactory.readStructOrNullWithRowConv(_db, sql, sqlParameters, null, false);
		    		recordExists = UData!=null;
		    	}
		    	
		    	if (recordExists) {
		    		String sqlStatement = prepareUpdateSql(true, tblName, idFlds, new String [] {});
		    		TSqlDbNamedFactory.write(_db, sqlStatement, sqlParameters, "", false);
		    	} else {
		    		String sqlStatement = prepareInsertSqlSkipIdentityFields(tblName, new String [] {}, idFlds);
		    		TSqlDbNamedFactory.write(_db, sqlStatement, prepareParams(false),  "", false);
		    	}
		    } else {
		    	String sqlStatement = prepareInsertSqlSkipIdentityFields(tblName, new String [] {}, idFlds);
		    	TSqlDbNamedFactory.write(_db, sqlStatement, prepareParams(false),  "", false);
		    }
		    clearChangeFlag();
		} finally {
			// zwalniam plik pamieci
			if (releaseResource) _db.release();
		}
    }

    // nadpisanie funkcji clone()
    @Override
    public Object clone() {
    	// The copy starts from an empty record and then gets the source's field values through
    	// copyTo into its map.
    	Pcm72Istw obj = new Pcm72Istw();
      	
    	super.copyTo(obj.elements);
      	
      	return obj;
    }
}
