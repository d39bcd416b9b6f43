/*
 * Reads VAT rate rows from the Vat and KrajStawka tables, or product rates from Towar, and
 * maintains the Vat table. Every read goes through TVatUdrRowConverter, which shapes each row into
 * a two-field struct of rate id (Stawka) and name (Nazwa). When a country id is given,
 * wczytajMapeNazwStawekVat first loads a rate-to-name map from a stored parameter, and the
 * converter uses it to replace rate names with local ones. Internal calls pass false as the
 * release flag, so the resource stays open until the outer operation decides whether to release
 * it.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmVat {
	/**
	 * Turns raw rows into the two-column layout declared by convertColumnMap. The optional name
	 * map holds local names keyed by the rate id as decimal text, e.g. "23".
	 */
	private static class TVatUdrRowConverter implements UdrRowConverter {

		@Override
		public Object[] convertRow( UdrColumnMap aColumnMap, Object[] aValue ) throws UdrException {
			final Object[] locRetArray = new Object[2];

			// Stawka (Id stawki, Id VAT'u) INTEGER NOT NULL ,
			// Nazwa   (12,0) // UWAGA! Nie musi być wypełniane
			locRetArray[0] = UdrFactory.getKeyIdAsInt( aValue[aColumnMap.get( "Stawka" ).getColumnNumber()] );

			// Przypisz standardową wartość
			locRetArray[1] = "";

			// The name stays "" when the query returned no Nazwa column, as in the Stawka-only
			// selects, or when the value is null. The local map is consulted only when the row
			// already has a non-null name.
			if( aColumnMap.containsKey( "Nazwa" ) && aValue[aColumnMap.get( "Nazwa" ).getColumnNumber()] != null ) {
				// Jeżeli nazwa stawki podana, przypisz ją do wyjśćiowej tablicy.
				locRetArray[1] = (String) aValue[aColumnMap.get( "Nazwa" ).getColumnNumber()];
				// Spróbuj pobrać nazwę stawki z lista
				if( locNazwaMap != null ) {
					// Wyszukaj lokalną nazwę stawki
					String locNazwa = locNazwaMap.get( Integer.toString( UdrFactory.getKeyIdAsInt( aValue[aColumnMap.get( "Stawka" )
						.getColumnNumber()] ) ) );
					if( locNazwa != null ) {
						locRetArray[1] = locNazwa;
					}
				}
			}
			return locRetArray;
		}

		@Override
		public UdrColumnMap convertColumnMap( UdrColumnMap aColumnMap ) {
			// Positions 0 and 1 must match the indexes that convertRow fills.
			final UdrColumnMap locRetColMap = UdrFactory.createColumnMap();

			// ID stawki VAT
			locRetColMap.put( "Stawka", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
			// Nazwa stawki VAT
			locRetColMap.put( "Nazwa", new TUdrColumnMapItem( 1, UdrStruct.FieldType.STRING ) );

			return locRetColMap;
		}

		public TVatUdrRowConverter( HashMap<String, String> aNazwaMap ) {
			locNazwaMap = aNazwaMap;
		}

		public TVatUdrRowConverter() {
		}

		/**
		 * Null means there are no local names. readVatAll and readVatAllKraj pass null instead of
		 * an empty map, so the lookup is skipped.
		 */
		private HashMap<String, String> locNazwaMap = null;
	}

	/**
	 * Parses the country parameter NoviCloud_MapaNazwStawekVat as ';'-separated entries with '='
	 * between id and name, e.g. "23=A;8=B" gives {"23"->"A", "8"->"B"}. Entries that do not split
	 * into exactly two parts, such as "5" or "a=b=c", are skipped, and a later duplicate key
	 * overwrites an earlier one. A missing or empty parameter yields an empty map. Any throwable
	 * is wrapped in ESqlDbException, and the resource is released in finally only when the flag is
	 * set.
	 */
	private static HashMap<String, String> wczytajMapeNazwStawekVat(
			ISqlDbResource aDbResource,
			int aKrajId,
			boolean aReleaseResourceFlag ) throws ESqlDbException {
		final HashMap<String, String> locRetHashMap = new HashMap<String, String>();
		try {
			// Zczytaj listę z NoviCloud_MapaNazwStawekVat
			final Pcm72KasPar locKasPar = Pcm72KasPar.wczytaj( aDbResource, aKrajId, "NoviCloud_MapaNazwStawekVat", false );
			if( locKasPar != null && locKasPar.getParWartosc().length() > 0 ) {
				final String[] locString = locKasPar.getParWartosc().split( "[;]" );
				for( int i = 0; i < locString.length; i++ ) {
					final String[] locPara = locString[i].split( "[=]" );
					if( locPara.length == 2 ) {
						locRetHashMap.put( locPara[0], locPara[1] );
					}
				}
			}
			return locRetHashMap;
		} catch( Throwable Ex ) {
			throw new ESqlDbException( Ex.getMessage(), Ex );
		} finally {
			if( aReleaseResourceFlag ) {
				aDbResource.release();
			}
		}
	}

	/**
	 * Local names are loaded only for a positive country id; the overload below passes -1 to skip
	 * them. The map is loaded with false, so the resource stays open for the query, which then
	 * releases it according to the caller's flag.
	 */
	public static UdrClosableIterator readVatAll( ISqlDbResource aDbResource, int aKrajId, boolean aReleaseResourceFlag ) throws ESqlDbException {
		HashMap<String, String> locNazwaStawekMap = null;
		if( aKrajId > 0 ) {
			locNazwaStawekMap = wczytajMapeNazwStawekVat( aDbResource, aKrajId, false );
			// An empty map becomes null so the converter does no lookups at all.
			if( locNazwaStawekMap.isEmpty() ) {
				locNazwaStawekMap = null;
			}
		}
		return TSqlDbFactory.readIteratorWithRowConv( aDbResource,
				"Select * from Vat",
				TSqlDbFactory.createEmptyParamList(),
				new TVatUdrRowConverter( locNazwaStawekMap ),
				aReleaseResourceFlag );
	}

	public static UdrClosableIterator readVatAll( ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException {
		return readVatAll( aDbResource, -1, aReleaseResourceFlag );

	}

	/**
	 * Rows are filtered by aKrajId, but local names come from the parameter of aKrajKlientaId.
	 * This lets the client country's naming apply to another country's rate list. A non-positive
	 * client id keeps the database names.
	 */
	public static UdrClosableIterator readVatAllKraj( ISqlDbResource aDbResource, int aKrajId, int aKrajKlientaId, boolean aReleaseResourceFlag )
			throws ESqlDbException {
		HashMap<String, String> locNazwaStawekMap = null;
		if( aKrajKlientaId > 0 ) {
			locNazwaStawekMap = wczytajMapeNazwStawekVat( aDbResource, aKrajKlientaId, false );
			if( locNazwaStawekMap.isEmpty() ) {
				locNazwaStawekMap = null;
			}
		}

		final String locSql = "Select * from KrajStawka where KrajId=:dKrajId";
		final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
		locParams.add( TSqlDbNamedFactory.createParam( "dKrajId", aKrajId ) );

		return TSqlDbNamedFactory.readIteratorWithRowConv( aDbResource, locSql, locParams, new TVatUdrRowConverter( locNazwaStawekMap ),
				aReleaseResourceFlag );
	}

	/**
	 * Selects only Stawka, so every row gets "" as its name.
	 */
	public static UdrClosableIterator readVatAllKraj( ISqlDbResource aDbResource, int aKrajId, boolean aReleaseResourceFlag ) throws ESqlDbException {

		final String locSql = "Select Stawka from KrajStawka where KrajId=:dKrajId";
		final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
		locParams.add( TSqlDbNamedFactory.createParam( "dKrajId", aKrajId ) );

		return TSqlDbNamedFactory.readIteratorWithRowConv( aDbResource, locSql, locParams, new TVatUdrRowConverter(), aReleaseResourceFlag );
	}

	/**
	 * Combines the registered rates with any rate a product uses that is missing from Vat; Union
	 * also drops duplicates. Names are "" because only Stawka is selected.
	 */
	public static UdrClosableIterator readVatAllWithFromProduct( ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException {
		return TSqlDbFactory.readIteratorWithRowConv( aDbResource,
				"Select Stawka from Vat Union Select distinct(Stawka) from Towar t where T.Stawka not in(select Stawka from vat)",
				TSqlDbFactory.createEmptyParamList(), new TVatUdrRowConverter(), aReleaseResourceFlag );
	}

	/**
	 * Yields only the rates that products use but that are absent from Vat.
	 */
	public static UdrClosableIterator readVatAllFromProduct( ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException {
		return TSqlDbFactory.readIteratorWithRowConv( aDbResource, "Select distinct(Stawka) from Towar t where T.Stawka not in(select Stawka from vat)",
				TSqlDbFactory.createEmptyParamList(), new TVatUdrRowConverter(), aReleaseResourceFlag );
	}

	private static String saveStawkaVAT() {
		return "INSERT INTO Vat(Stawka) Values(:Stawka)";
	}

	public static boolean writeStawkaVAT( UdrStruct aStruct, ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws UdrException,
			ESqlDbException {

		boolean locStawkaWlozona = false;
		Integer locStawka = null;

		if( aStruct.hasField( "Stawka" ) ) {
			locStawka = aStruct.getFieldIntegerValue( "Stawka" );
		}
		// Reads without releasing, since the insert below may still need the resource.
		final UdrClosableIterator iter = readVatAll( aDbResource, false );
		// The labelled do-while(false) lets a match leave the inner while in one step, while the
		// finally still closes the iterator.
		iterpetla: do {
			try {
				while( iter.next() ) {
					if( iter.getCurrentValue().getFieldIntegerValue( "Stawka" ) == locStawka.intValue() ) {
						locStawkaWlozona = true;
						break iterpetla;
					}
				}
			} finally {
				iter.close();
			}
		} while( false );
		// On a match nothing more runs against the resource, so it is released here. Otherwise
		// write releases it after the insert, according to the same flag.
		if( locStawkaWlozona && aReleaseResourceFlag ) {
			aDbResource.release();
		}
		if( !locStawkaWlozona ) {
			final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add( TSqlDbNamedFactory.createParam( "Stawka", locStawka ) );
			TSqlDbNamedFactory.write( aDbResource, saveStawkaVAT(), locParams, "", aReleaseResourceFlag );
		}

		// True means a new row was written, e.g. rate 5 absent from Vat leads to an insert and
		// true.
		return !locStawkaWlozona;
	}

	/**
	 * Moves every Towar row with rate aOldVat to aNewVat. Any exception is wrapped with a Polish
	 * message, and the resource is released in finally.
	 */
	public static void switchVATForProducts( Integer aOldVat, Integer aNewVat, ISqlDbResource aDbResource, boolean aReleaseResourceFlag )
			throws ESqlDbException {
		try {
			final String locSql = "UPDATE Towar SET Stawka = :newVat WHERE Stawka = :oldVat";

			final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add( TSqlDbNamedFactory.createParam( "newVat", aNewVat ) );
			locParams.add( TSqlDbNamedFactory.createParam( "oldVat", aOldVat ) );

			// Passes false so the release happens only once, in finally.
			TSqlDbNamedFactory.write( aDbResource, locSql, locParams, "", false );

		} catch( Exception Ex ) {
			throw new ESqlDbException( "Błąd podczas podmiany stawki VAT towarów: " + Ex.getMessage(), Ex );
		} finally {
			if( aReleaseResourceFlag ) {
				aDbResource.release();
			}
		}
	}

	/**
	 * With VATId, the struct names an existing rate, matched against the Stawka column, and Stawka
	 * holds its new value. Without VATId, a new row is inserted. Returns the resulting rate value.
	 */
	public static int writeOrUpdateVAT( UdrStruct aStructVAT, ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws UdrException,
			ESqlDbException {
		try {
			String locSql = "";
			final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();

			if( aStructVAT.hasField( "VATId" ) ) {
				locSql = "UPDATE Vat SET";
				if( aStructVAT.hasField( "Stawka" ) ) {
					locSql += " Stawka = :stawka,";
					locParams.add( TSqlDbNamedFactory.createParam( "stawka", aStructVAT.getFieldIntegerValue( "Stawka" ) ) );
				}
				// A trailing comma appears only when Stawka was added. For example, VATId 8 and
				// Stawka 5 give "UPDATE Vat SET Stawka = :stawka WHERE Stawka = :vatId" and return
				// 5. With no Stawka, nothing is written and VATId is returned.
				if( locSql.endsWith( "," ) ) {
					locSql = locSql.substring( 0, locSql.length() - 1 );
					locSql += " WHERE Stawka = :vatId";
					locParams.add( TSqlDbNamedFactory.createParam( "vatId", aStructVAT.getFieldIntegerValue( "VATId" ) ) );
					TSqlDbNamedFactory.write( aDbResource, locSql, locParams, "", false );
				} else {
					return aStructVAT.getFieldIntegerValue( "VATId" );
				}

				return aStructVAT.getFieldIntegerValue( "Stawka" );

			} else {
				String locValues = "";
				locSql = "INSERT INTO Vat(";

				if( aStructVAT.hasField( "Stawka" ) ) {
					locSql += "Stawka";
					locValues += ":stawka";
					locParams.add( TSqlDbNamedFactory.createParam( "stawka", aStructVAT.getFieldIntegerValue( "Stawka" ) ) );
				} else {
					// The insert path requires Stawka, since it is the only column written.
					throw new ESqlDbException( "Błąd podczas zapisu stawki VAT do bazy Pcm72: brak pola 'Stawka' w strukturze stawki." );
				}
				locSql += ") VALUES (" + locValues + ")";
				TSqlDbNamedFactory.write( aDbResource, locSql, locParams, "", false );
				return aStructVAT.getFieldIntegerValue( "Stawka" );
			}
		} finally {
			// Runs on every exit, including the early return of VATId.
			if( aReleaseResourceFlag ) {
				aDbResource.release();
			}
		}

	}

	/**
	 * Deletes by rate value; the write call releases the resource according to the flag.
	 */
	public static void deleteStawkaVAT( int aStawka, ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws UdrException, ESqlDbException {

		final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
		locParams.add( TSqlDbNamedFactory.createParam( "Stawka", aStawka ) );
		TSqlDbNamedFactory.write( aDbResource, "DELETE FROM VAT WHERE Stawka=:Stawka", locParams, "", aReleaseResourceFlag );
	}
}
