/*
 * Wraps one row of the SklepPrtMag table as a cloneable SqlDbTable record. Three columns exist
 * only in some databases. checkOptionalFields sets static flags from the table's real column list,
 * and those flags decide whether updateStructure registers the columns and whether their accessors
 * do anything, so it has to run before records are built. czyJestObslugaPartii checks two tables
 * and a Wersja_7_2 upgrade row. store inserts or updates by SklepId, SklepTowId and PMId and
 * reports whether it updated, and clone copies the elements into a fresh instance.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Wrapper dla rekordów tabeli SklepPrtMag
 */
public class Pcm72SklepPrtMag extends SqlDbTable implements Cloneable {

	/**
	 * The flags are static, so they are shared by every instance, and the shown code never sets
	 * them back to false. Until checkOptionalFields finds a column, its flag stays false and that
	 * column is ignored.
	 */
	private static boolean locIsFieldSklepKontrId = false; //pola opcjonalne, nie w każdej bazie
	private static boolean locIsFieldNrPozycji    = false;
	private static boolean locIsFieldRezerwacja   = false;

	/**
	 * Odczytuje listę kolumn tabeli i ustala, które pola opcjonalne istnieją.
	 */
	public static void checkOptionalFields( ISqlDbResource resource, boolean autoRelease ){

		String tableName = "SklepPrtMag";

		try {

			// The names are checked in lowercase, so a match depends on the returned set holding
			// lowercase names.
			HashSet<String> lista = TSqlDbNamedFactory.readColumnListForTable( resource, tableName, false);
			if (lista.contains( "sklepkontrid" )) locIsFieldSklepKontrId = true;
			if (lista.contains( "nrpozycji" )) locIsFieldNrPozycji = true;
			if (lista.contains( "rezerwacja" )) locIsFieldRezerwacja = true;

		} catch (ESqlDbException ex) {

			// A read failure is only printed, so each flag keeps its earlier value and the
			// optional columns stay off if they were never detected.
			ex.printStackTrace();

		} finally {

			if (autoRelease) resource.release();
		}
	}

	/**
	 * Konstruktor klasy. Tworzy nowy obiekt rekordu, z pustą strukturą.
	 */
	public Pcm72SklepPrtMag() {

		// Which elements exist depends on the flags at construction time, so a record built before
		// checkOptionalFields lacks the optional columns.
		updateStructure( new TBasicUdrStruct() );
	}

	/**
	 * Konstruktor klasy. Tworzy nowy obiekt rekordu, dla podanej struktury.
	 * @param rec Struktura UDR na podstawie której tworzony jest obiekt
	 */
	public Pcm72SklepPrtMag( UdrStruct rec ) {

		updateStructure( rec );
	}

	public void setSklepId( Integer v ){ setInteger( "SklepId", v ); }
	public Integer getSklepId(){ return getInteger("SklepId"); }

	public void setPMId( Integer v ){ setInteger( "PMId", v ); }
	public Integer getPMId(){ return getInteger("PMId"); }

	public void setSklepTowId( Integer v ){ setInteger( "SklepTowId", v ); }
	public Integer getSklepTowId(){ return getInteger("SklepTowId"); }

	public void setSklepMagId( Integer v ){ setInteger( "SklepMagId", v ); }
	public Integer getSklepMagId(){ return getInteger("SklepMagId"); }

	public void setStatus( Integer v ){ setInteger( "Status", v ); }
	public Integer getStatus(){ return getInteger("Status"); }

	/**
	 * When the column is absent the setter does nothing and the getter returns 0, autoboxed,
	 * rather than null.
	 */
	public void setSklepKontrId( Integer v ){ if (!locIsFieldSklepKontrId) return; setInteger( "SklepKontrId", v ); }
	public Integer getSklepKontrId(){ if (!locIsFieldSklepKontrId) return 0; return getInteger("SklepKontrId"); }

	public void setData( IDateTime v ){ setDate( "Data", v ); }
	public IDateTime getData(){ return getDate("Data"); }

	public void setKolejnyWDniu( Integer v ){ setInteger( "KolejnyWDniu", v ); }
	public Integer getKolejnyWDniu(){ return getInteger("KolejnyWDniu"); }

	public void setNrDostawy( String v ){ setString( "NrDostawy", v ); }
	public String getNrDostawy(){ return getString("NrDostawy"); }

	/**
	 * Same guard as SklepKontrId: absent means a no-op setter and a getter returning 0.
	 */
	public void setNrPozycji( Integer v ){ if (!locIsFieldNrPozycji ) return; setInteger( "NrPozycji", v ); }
	public Integer getNrPozycji(){ if (!locIsFieldNrPozycji ) return 0; return getInteger("NrPozycji"); }

	public void setNrPartii( String v ){ setString( "NrPartii", v ); }
	public String getNrPartii(){ return getString("NrPartii"); }

	public void setDataWazn( IDateTime v ){ setDate( "DataWazn", v ); }
	public IDateTime getDataWazn(){ return getDate("DataWazn"); }

	public INumber getCenaZak(){ return getDecimal("CenaZak"); }
	public void setCenaZak( INumber v ){ setDecimal( "CenaZak", v ); }

	public void setStawka( int v ){ setInteger( "Stawka", v );}
	public Integer getStawka(){ return getInteger("Stawka"); }

	public INumber getDostarczono(){ return getDecimal("Dostarczono"); }
	public void setDostarczono( INumber v ){ setDecimal( "Dostarczono", v ); }

	public INumber getPozostalo(){ return getDecimal("Pozostalo"); }
	public void setPozostalo( INumber v ){ setDecimal( "Pozostalo", v ); }

	/**
	 * Zmiana is stored as a date-time, whereas Data and DataWazn use date-only accessors.
	 */
	public void setZmiana( IDateTime v ){ setDateTime( "Zmiana", v ); }
	public IDateTime getZmiana(){ return getDateTime("Zmiana"); }

	public void setRezerwacja( INumber v ){ if (!locIsFieldRezerwacja) return; setDecimal( "Rezerwacja", v ); }
	/**
	 * Unlike the other two optional getters, this one returns null when the column is absent.
	 */
	public INumber getRezerwacja(){ if (!locIsFieldRezerwacja) return null; return getDecimal("Rezerwacja"); }

	/**
	 * Uaktualnia pola struktury wrappera na podstawie rekordu z struktury UDR.
	 * Zmiany zapamiętywane w obiekcie wrappera.
	 * @param rec Struktura UDR na podstawie której tworzony jest obiekt
	 */
	private void updateStructure( UdrStruct rec ) {

		// Rebuilds the map from scratch, discarding any earlier values.
		elements = new HashMap<String, TableElement>();

		putInteger( "SklepId", rec );
		putInteger( "SklepTowId", rec );
		putInteger( "PMId", rec );
		putInteger( "SklepMagId", rec );
		putInteger( "Status", rec );
		// Optional columns get an element only when their flag is set, so a table without them has
		// no element for them.
		if (locIsFieldSklepKontrId ) putInteger( "SklepKontrId", rec );
		putDate( "Data", rec );
		putInteger( "KolejnyWDniu", rec );
		putString( "NrDostawy", rec );
		if (locIsFieldNrPozycji ) putInteger( "NrPozycji",rec );
		putString( "NrPartii", rec );
		putDate( "DataWazn", rec );
		putDecimal( "CenaZak", rec );
		putInteger( "Stawka", rec );
		putDecimal( "Dostarczono", rec );
		putDecimal( "Pozostalo", rec );
		putDateTime( "Zmiana", rec );
		if (locIsFieldRezerwacja ) putDecimal( "Rezerwacja", rec );

		super.setChangeFlag();
	}

	/**
	 * Key columns used by prepareUpdateSql, matching the three conditions in store's existence
	 * check.
	 */
	private String[] idFlds = { "SklepId", "SklepTowId", "PMId"};
	/**
	 * Zmiana is the only column passed as the date-field list to both SQL builders.
	 */
	private String[] getDateFlds = { "Zmiana" };
	private String tblName = "SklepPrtMag";


	/**
	 * Czy jest obsługa partii w tabeli SklepPrtMag
	 */
	public static boolean czyJestObslugaPartii( ISqlDbResource resource, boolean autoRelease ) throws Exception {

		try {

			boolean instalacjaPCM71 = false;
			boolean isPCM70DataBase = TSqlDbNamedFactory.checkIfTableExists( "SklepPrtMag", resource, false );
			boolean isPCM71DataBase = TSqlDbNamedFactory.checkIfTableExists( "SklepRozPrtMag", resource, false );

			//czy oprogramowanie wykonalo upgrade
			if (TSqlDbNamedFactory.checkIfTableExists( "Wersja_7_2", resource, false )){

				UdrClosableIterator wersje = TSqlDbNamedFactory.readIteratorWithRowConv( resource, "select * from Wersja_7_2", TSqlDbNamedFactory.createEmptyParamList(), null, false );
				boolean w7_1_117 = false;

				// Stops at the first matching row, so later rows are not read.
				while (wersje.next()){
					UdrStruct wersjaRec = wersje.getCurrentValue();

					if (wersjaRec.getFieldIntegerValue( "Upgrade" ) == 117 && wersjaRec.getFieldIntegerValue( "Status" ) == 1){
						w7_1_117 = true;
						break;
					}
				}

				wersje.close();
				instalacjaPCM71 = w7_1_117;
			}

			// For example, with both tables present but no Upgrade 117 row whose Status is 1, the
			// result is false.
			return (isPCM70DataBase && isPCM71DataBase && instalacjaPCM71 );

		} catch (Throwable ex) {
            throw new Exception( ex.getMessage(), ex);

		} finally {

			if (autoRelease && resource != null) resource.release();
		}
	}

	/**
	 * Returns true only when an existing row was updated, and false when it inserted. The same
	 * prepareParams(true) list serves both the existence check and the update, while the insert
	 * builds prepareParams(false).
	 */
	public boolean store( boolean autoInsert, ISqlDbResource resource, boolean autoRelease ) throws ESqlDbException {

		boolean blockedByOther = false;

		try {

			if (autoInsert){

				ArrayList params = prepareParams( true );

				String sqlSel = "select PMId from "+ tblName +" where PMId = :dPMId and SklepTowId = :dSklepTowId and SklepId = :dSklepId";

				//przygotowanie danych
				boolean isExists = false;

				// With a null PMId the record is treated as new and inserted, without querying.
				if (getPMId() != null) {
					isExists = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sqlSel, params, null, false ) != null;
				}

				if (isExists){
					//rekord istnieje - aktualizacja

					String sqlUpd = prepareUpdateSql( true, tblName, idFlds, getDateFlds );
					TSqlDbNamedFactory.write( resource, sqlUpd, params, "", false );

					blockedByOther = true;

				} else {
					//rekord nie istnieje - wstawienie

					String sqlIns = prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds );
					TSqlDbNamedFactory.write( resource, sqlIns, prepareParams( false ), "", false );
				}

			} else {

				String sqlIns = prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds );
				TSqlDbNamedFactory.write( resource, sqlIns, prepareParams( false ), "", false );
			}


			// Reached only when no write threw, so after a failure the change flag stays set.
			clearChangeFlag();

		} finally {

			if (autoRelease) resource.release();
		}

		return blockedByOther;
	}


	@Override
	public Object clone(){

		// The fresh instance gets elements for the columns the flags allow at that moment, and
		// copyTo then fills its map from this record.
		Pcm72SklepPrtMag sklepPrtMag = new Pcm72SklepPrtMag();
		super.copyTo( sklepPrtMag.elements );

		return sklepPrtMag;
	}
}
