/*
 * Wraps one row of the SklepPozDok table as a SqlDbTable record whose values live in a map of
 * elements keyed by column name. updateStructure fills that map from a UdrStruct, and the typed
 * getters and setters read and change those elements by the same column names. The static methods
 * read or delete rows selected by SklepId and SklepDokId, and optionally Kolejnosc, passing the
 * caller's resource and autoRelease flag through to TSqlDbNamedFactory. store writes the current
 * element values back, either by plain insert or, with autoInsert, by update when a row with the
 * same three key columns already exists.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Wrapper dla rekordów tabeli SklepPozDok
 */
public class Pcm72SklepPozDok extends SqlDbTable {


	/**
	 * Konstruktor klasy. Tworzy nowy obiekt rekordu, z pustą strukturą.
	 */
	public Pcm72SklepPozDok() {

		// Loads from an empty struct, so the element map is built with all listed columns before
		// any setter runs, and the setters then change those elements by name.
		updateStructure( new TBasicUdrStruct() );
	}

	/**
	 * Konstruktor klasy. Tworzy nowy obiekt rekordu, dla podanej struktury.
	 * @param rec Struktura UDR na podstawie której tworzony jest obiekt
	 */
	public Pcm72SklepPozDok( UdrStruct rec ) {

		// Used by the static readers below to wrap each row they fetch.
		updateStructure( rec );
	}

	/**
	 * Each accessor addresses its element only by the column name string, so the name must match
	 * the one registered in updateStructure.
	 */
	public void setSklepId( int v ){ setInteger( "SklepId", v ); }
	public int getSklepId(){ return getInteger("SklepId"); }

	public void setSklepDokId( int v ){ setInteger( "SklepDokId", v ); }
	public int getSklepDokId(){ return getInteger("SklepDokId"); }

	public void setSklepTowId( int v ){ setInteger( "SklepTowId", v ); }
	public int getSklepTowId(){ return getInteger("SklepTowId"); }

	public void setKolejnosc( int v ){ setInteger( "Kolejnosc", v ); }
	public int getKolejnosc(){ return getInteger("Kolejnosc"); }

	public void setNrPozycji( int v ){ setInteger( "NrPozycji", v ); }
	public int getNrPozycji(){ return getInteger("NrPozycji"); }

	public void setTypPoz( int v ){ setInteger( "TypPoz", v ); }
	public int getTypPoz(){ return getInteger("TypPoz"); }

	/**
	 * Quantities, like the prices below, are INumber decimals, while ids, order and type codes are
	 * plain ints.
	 */
	public void setIloscPlus( INumber v ){ setDecimal( "IloscPlus", v ); }
	public INumber getIloscPlus(){ return getDecimal("IloscPlus"); }

	public void setIloscMinus( INumber v ){ setDecimal( "IloscMinus", v ); }
	public INumber getIloscMinus(){ return getDecimal("IloscMinus"); }

	public void setPoziomCen( int v ){ setInteger( "PoziomCen", v ); }
	public int getPoziomCen(){ return getInteger("PoziomCen"); }

	public void setMetoda( int v ){ setInteger( "Metoda", v ); }
	public int getMetoda(){ return getInteger("Metoda"); }

	/**
	 * @param value Cena domyślna
	 */
	public void setCenaDomyslna( INumber value ){ setDecimal( "CenaDomyslna", value ); }

	/**
	 * Zwraca cenę domyślną
	 * @return cena
	 */
	public INumber getCenaDomyslna(){ return getDecimal("CenaDomyslna"); }

	/**
	 * @param value Cena przed rabatem
	 */
	public void setCenaPrzedRab( INumber value ){ setDecimal( "CenaPrzedRab", value ); }

	/**
	 * Zwraca cenę przed rabatem
	 * @return cena
	 */
	public INumber getCenaPrzedRab(){ return getDecimal("CenaPrzedRab"); }

	/**
	 * @param value Procent rabatu
	 */
	public void setRabatProc( INumber value ){ setDecimal( "RabatProc", value ); }

	/**
	 * Zwraca procent rabatu
	 * @return procent rabatu
	 */
	public INumber getRabatProc(){ return getDecimal("RabatProc"); }

	/**
	 * @param value Cena po rabacie
	 */
	public void setCenaPoRab( INumber value ){ setDecimal( "CenaPoRab", value ); }

	/**
	 * Zwraca cenę po rabacie
	 * @return cena z rabatem
	 */
	public INumber getCenaPoRab(){ return getDecimal("CenaPoRab"); }

	/**
	 * @param value Wartość netto pozycji
	 */
	public void setWartosc( INumber value ){ setDecimal( "Wartosc", value ); }

	/**
	 * Zwraca wartość netto pozycji
	 * @return wartość netto
	 */
	public INumber getWartosc(){ return getDecimal("Wartosc"); }

	public void setCenaDet( INumber value ){ setDecimal( "CenaDet", value ); }
	public INumber getCenaDet(){ return getDecimal("CenaDet"); }

	public void setCenaMag( INumber value ){ setDecimal( "CenaMag", value ); }
	public INumber getCenaMag(){ return getDecimal("CenaMag"); }

	public void setStawka( int v ){ setInteger( "Stawka", v ); }
	public int getStawka(){ return getInteger("Stawka"); }

	public void setTypTowaru( int v ){ setInteger( "TypTowaru", v ); }
	public int getTypTowaru(){ return getInteger("TypTowaru"); }

	public void setIleWZgrzewce( INumber v ){ setDecimal( "IleWZgrzewce", v ); }
	public INumber getIleWZgrzewce(){ return getDecimal("IleWZgrzewce"); }

	public void setStawkaDod( int v ){ setInteger( "StawkaDod", v ); }
	public int getStawkaDod(){ return getInteger("StawkaDod"); }

	public void setNetto( INumber v ){ setDecimal( "Netto", v ); }
	public INumber getNetto(){ return getDecimal("Netto"); }

	public void setPodatek( INumber v ){ setDecimal( "Podatek", v ); }
	public INumber getPodatek(){ return getDecimal("Podatek"); }

	/**
	 * Uaktualnia pola struktury wrappera na podstawie rekordu z struktury UDR.
	 * Zmiany zapamiętywane w obiekcie wrappera.
	 * @param rec Struktura UDR na podstawie której tworzony jest obiekt
	 */
	protected void updateStructure( UdrStruct rec ) {

		// Replaces the whole map, so a second call drops every value set earlier through the
		// setters.
		elements = new HashMap<String, TableElement>();

		putInteger( "SklepId", rec );
		putInteger( "SklepDokId", rec );
		putInteger( "Kolejnosc", rec );
		putInteger( "NrPozycji", rec );
		putInteger( "SklepTowId", rec );
		putInteger( "TypPoz", rec );
		putDecimal( "IloscPlus",  rec );
		putDecimal( "IloscMinus", rec );
		putInteger( "PoziomCen", rec );
		putInteger( "Metoda", rec );
		putDecimal( "CenaDomyslna", rec );
		putDecimal( "CenaPrzedRab", rec );
		putDecimal( "RabatProc", rec );
		putDecimal( "CenaPoRab", rec );
		putDecimal( "Wartosc", rec );
		putDecimal( "CenaDet", rec );
		putDecimal( "CenaMag", rec );
		putInteger( "Stawka", rec );
		putInteger( "TypTowaru", rec );
		putDecimal( "IleWZgrzewce",  rec );
		putInteger( "StawkaDod", rec );
		putDecimal( "Netto",  rec );
		putDecimal( "Podatek",  rec );
  		// Sets the change flag inherited from SqlDbTable once all columns have been loaded.
  		super.setChangeFlag();
	}

	/**
	 * Passed to prepareInsertSqlSkipIdentityFields as its second argument; it is empty here,
	 * whereas SklepPrtMag passes {"Zmiana"}.
	 */
	private String[] getdateFlds = {};
	/**
	 * The three key columns: passed to prepareUpdateSql and to the insert builder, and the same
	 * columns as in the WHERE clauses of the static readers and deletes.
	 */
	private String[] idFlds = {"SklepId", "SklepDokId", "Kolejnosc"};
	private String tblName = "SklepPozDok";

	/**
	 * Returns every position of one document ordered by Kolejnosc, or an empty list when there is
	 * none. The iterator is closed in finally, so it is closed even when reading or wrapping a row
	 * throws.
	 */
	public static ArrayList<Pcm72SklepPozDok> wczytajDlaDok( ISqlDbResource resource,  int sklepId, int sklepDokId, boolean autoRelease ) throws ESqlDbException, UdrException {

		ArrayList<Pcm72SklepPozDok> records = new ArrayList<Pcm72SklepPozDok>();
		// Starts as null so the finally block can tell whether the iterator was ever opened.
		UdrClosableIterator records_ = null;
		try{

			String sqlSelect = "select * from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
			params.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ) );

			records_ = TSqlDbNamedFactory.readIteratorWithRowConv( resource, sqlSelect, params, null, autoRelease );
			while (records_.next()){
				// Each row becomes its own wrapper through the UdrStruct constructor.
				records.add( new Pcm72SklepPozDok( records_.getCurrentValue() ));
			}

		} finally {

			if (records_ != null) records_.close();
		}

		return records;
	}

	/**
	 * Unlike wczytajDlaDok, it hands back the open iterator over only the Kolejnosc column, so the
	 * caller must close it. The query has no ORDER BY, so the values come back in whatever order
	 * the database returns.
	 */
	public static UdrClosableIterator wczytajKolejnosci( ISqlDbResource resource,  int sklepId, int sklepDokId, boolean autoRelease ) throws ESqlDbException {

		String sqlSelect = "select Kolejnosc from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
		params.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ) );

		return TSqlDbNamedFactory.readIteratorWithRowConv( resource, sqlSelect, params, null, autoRelease );
	}


	/**
	 * Reads one position by its full three-column key and returns null when no row matches,
	 * instead of throwing.
	 */
	public static Pcm72SklepPozDok wczytaj( ISqlDbResource resource,  int sklepId, int sklepDokId, int kolejnosc, boolean autoRelease ) throws ESqlDbException {

		String sqlSelect = "select * from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
		params.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ) );
		params.add( TSqlDbNamedFactory.createParam( "dKolejnosc", kolejnosc ) );

		UdrStruct record = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sqlSelect, params, null, autoRelease );
		if (record == null) return null;

		return new Pcm72SklepPozDok( record );
	}


	/**
	 * Removes only the rows that match all three key values.
	 */
	public static void usunPozycje( ISqlDbResource resource,  int sklepId, int sklepDokId, int kolejnosc, boolean autoRelease ) throws ESqlDbException {

		String sqlDel = "delete from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
		params.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ) );
		params.add( TSqlDbNamedFactory.createParam( "dKolejnosc", kolejnosc ) );

		TSqlDbNamedFactory.write( resource, sqlDel, params, "", autoRelease );
	}


	/**
	 * Removes every position of the document, whatever its Kolejnosc.
	 */
	public static void usunWszystkoDlaDok( ISqlDbResource resource,  int sklepId, int sklepDokId, boolean autoRelease ) throws ESqlDbException {

		String sqlDel = "delete from SklepPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
		params.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ) );

		TSqlDbNamedFactory.write( resource, sqlDel, params, "", autoRelease );
	}



	/**
	 * With autoInsert it first checks whether a row with the three key values exists and then
	 * updates or inserts; without it, it always inserts. Every inner call passes autoRelease
	 * false, so the resource is released at most once, in finally. Unlike SklepPrtMag.store, it
	 * neither clears the change flag nor reports which path it took.
	 */
	public void store( boolean autoInsert, ISqlDbResource resource, boolean autoRelease ) throws UdrException, ESqlDbException {

		try {

			if (autoInsert){

				String sqlSel = "select SklepDokId from SklepPozDok " +
						 		"where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";


				// Only whether a row comes back matters; the selected column is not read.
				boolean isExists = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sqlSel, prepareParams(false), null, false ) != null;

				if (isExists){
					//rekord istnieje - aktualizacja

					String sqlUpd = prepareUpdateSql( true, tblName, idFlds, new String[] {} );
					// The update uses prepareParams(true), while the existence check and both
					// inserts use prepareParams(false).
					TSqlDbNamedFactory.write( resource, sqlUpd, prepareParams( true ), "", false );

				} else {
					//rekord nie istnieje - wstawienie

					String sqlIns = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds );
					TSqlDbNamedFactory.write( resource, sqlIns, prepareParams( false ), "", false );
				}

			} else {

				String sqlIns = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds );
				TSqlDbNamedFactory.write( resource, sqlIns, prepareParams( false ), "", false );
			}



		} finally {

			// Runs even when a write throws, so an autoRelease resource is not left held.
			if (autoRelease) resource.release();
		}
	}
}
