/*
 * Reads and writes currency rows in the Waluta table. Reads that need the full row go through
 * TWalutaUdrRowConverter, which maps each row to seven fixed fields from Walid to UkrycNaKasie.
 * Single-column lookups return "" or null when no row matches. The Znaczenie column is a bit set:
 * bit 0 marks the default currency, which readWalutaDomyslna tests, and bit 1 comes from
 * IsPayoutAllowed in insertCurrency and updateCurrency. zapiszWalute combines readWalutaByKod with
 * the shared insert and update statements to insert or update a currency by its code.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigInteger;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmWaluta {
	/**
	 * Column positions 0 to 6 in convertColumnMap must match the indexes that convertRow fills.
	 */
	private static class TWalutaUdrRowConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap( UdrColumnMap aColumnMap ) {
			final UdrColumnMap locRetColMap = UdrFactory.createColumnMap();
			// Id waluty
			locRetColMap.put( "Walid", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
			// Kod waluty
			locRetColMap.put( "Kod", new TUdrColumnMapItem( 1, UdrStruct.FieldType.STRING ) );
			// Nazwa waluty
			locRetColMap.put( "Nazwa", new TUdrColumnMapItem( 2, UdrStruct.FieldType.STRING ) );

			// Kurs waluty
			locRetColMap.put( "Kurs", new TUdrColumnMapItem( 3, UdrStruct.FieldType.BIGDECIMAL ) );

			// Znaczenie waluty
			locRetColMap.put( "Znaczenie", new TUdrColumnMapItem( 4, UdrStruct.FieldType.INTEGER ) );

			// czy aktywny
			locRetColMap.put( "Aktywny", new TUdrColumnMapItem( 5, UdrStruct.FieldType.INTEGER ) );

			// Ukryc Na Kasie
			locRetColMap.put( "UkrycNaKasie", new TUdrColumnMapItem( 6, UdrStruct.FieldType.INTEGER ) );

			return locRetColMap;
		}

		@Override
		public Object[] convertRow( UdrColumnMap aColumnMap, Object[] aValue ) throws UdrException {
			final Object[] locRetArray = new Object[7];
			locRetArray[0] = UdrFactory.getKeyIdAsInt( aValue[aColumnMap.get( "WalId" ).getColumnNumber()] );
			// Kod waluty
			locRetArray[1] = aValue[aColumnMap.get( "Kod" ).getColumnNumber()];
			// Nazwa waluty
			locRetArray[2] = aValue[aColumnMap.get( "Nazwa" ).getColumnNumber()];
			// Kurs waluty
			locRetArray[3] = aValue[aColumnMap.get( "Kurs" ).getColumnNumber()];
			// Znaczenie waluty
			locRetArray[4] = aValue[aColumnMap.get( "Znaczenie" ).getColumnNumber()];
			// Czy aktywny
			locRetArray[5] = aValue[aColumnMap.get( "Aktywny" ).getColumnNumber()];
			// Ukryc Na Kasie
			locRetArray[6] = 0;
			// UkrycNaKasie defaults to 0 when the query returned no such column or the value is
			// null, so every struct carries the field.
			if( aColumnMap.get( "UkrycNaKasie" ) != null && aValue[aColumnMap.get( "UkrycNaKasie" ).getColumnNumber()] != null ) {
				locRetArray[6] = aValue[aColumnMap.get( "UkrycNaKasie" ).getColumnNumber()];
			}
			return locRetArray;
		}
	}

	public static UdrClosableIterator readWalutaAll( ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException {
		return TSqlDbFactory.readIteratorWithRowConv( aDbResource,
				"Select * from Waluta",
				TSqlDbFactory.createEmptyParamList(),
				new TWalutaUdrRowConverter(),
				aReleaseResourceFlag );
	}

	/**
	 * Returns the id of the active EUR row as decimal text, e.g. 7 becomes "7". It returns "" when
	 * no active EUR row is found or the row has no walid field.
	 */
	public static String readEUROid( ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException, UdrException {
		final String locSql = "Select Walid FROM Waluta WHERE kod='EUR' and Aktywny=1";
		String walId = "";
		final UdrStruct locEuroId = TSqlDbFactory.readStructOrNullWithRowConv( aDbResource, locSql, TSqlDbFactory.createEmptyParamList(), null,
				aReleaseResourceFlag );
		if( locEuroId != null ) {
			if( locEuroId.hasField( "walid" ) ) {
				walId += locEuroId.getFieldIntegerValue( "walid" );
			}
		}
		return walId;
	}

	/**
	 * Returns the rate (Kurs) of the first active EUR row, or ZERO when none exists. The iterator
	 * is opened with false, so the only release is the one in finally. A UdrException from reading
	 * the row is wrapped in ESqlDbException.
	 */
	public static INumber kursEuro( ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException {
		try {
			final String locSql = "Select * FROM Waluta WHERE kod='EUR' and Aktywny=1";
			INumber locEuroId = null;
			final UdrClosableIterator Itr = TSqlDbFactory.readIteratorWithRowConv( aDbResource, locSql, TSqlDbFactory.createEmptyParamList(),
					new TWalutaUdrRowConverter(), false );
			// The loop stops after the first row that yields a number, so further active EUR rows
			// are ignored.
			while( locEuroId == null && Itr.next() ) {
				locEuroId = TNumbersFactory.createNumber( Itr.getCurrentValue().getFieldBigDecimalValue( "Kurs" ) );
			}
			// Closed before the resource is released in finally.
			Itr.close();
			if( locEuroId != null ) {
				return locEuroId;
			} else {
				return TNumbersFactory.ZERO;
			}
		} catch( UdrException Ex ) {
			throw new ESqlDbException( "Waluta odczyt kursu euro", Ex );
		} finally {
			if( aReleaseResourceFlag ) {
				aDbResource.release();
			}
		}
	}

	/**
	 * Like readEUROid, this returns "" when there is no active PLN row.
	 */
	public static String readPLNid( ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException, UdrException {
		final String locSql = "Select Walid FROM Waluta WHERE kod='PLN' and Aktywny=1";
		final UdrStruct locEuroId = TSqlDbFactory.readStructOrNullWithRowConv( aDbResource, locSql, TSqlDbFactory.createEmptyParamList(), null,
				aReleaseResourceFlag );
		// Concatenating with "" turns the Integer id into text, e.g. 2 becomes "2".
		return locEuroId != null ? "" + locEuroId.getFieldIntegerValue( "walid" ) : "";
	}

	/**
	 * Returns the name of an active currency, or "" for a missing or inactive id; a null name
	 * comes back as "null".
	 */
	public static String readNazwaByid( int aId, ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException, UdrException {
		final String locSql = "Select nazwa FROM Waluta WHERE walid=? and Aktywny=1";
		final ArrayList locParams = TSqlDbFactory.createEmptyParamList();
		// TSqlDbFactory binds by position, so index 1 fills the single ? placeholder.
		locParams.add( TSqlDbFactory.createParam( 1, aId ) );
		final UdrStruct locName = TSqlDbFactory.readStructOrNullWithRowConv( aDbResource, locSql, locParams, null, aReleaseResourceFlag );
		return locName != null ? "" + locName.getFieldStringValue( "nazwa" ) : "";
	}

	/**
	 * Unlike readNazwaByid, this does not filter on Aktywny, so inactive currencies also return
	 * their code. Returns "" when the id does not exist.
	 */
	public static String readKodByid( int aId, ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException, UdrException {
		final String locSql = "Select Kod FROM Waluta WHERE walid=?";
		final ArrayList locParams = TSqlDbFactory.createEmptyParamList();
		locParams.add( TSqlDbFactory.createParam( 1, aId ) );
		final UdrStruct locName = TSqlDbFactory.readStructOrNullWithRowConv( aDbResource, locSql, locParams, null, aReleaseResourceFlag );
		String locKod = "";
		if( locName != null ) {
			locKod = locName.getFieldStringValue( "kod" );
		}
		return locKod;
	}

	/**
	 * Only active currencies match, and the row is shaped by the seven-field converter.
	 */
	public static UdrStruct readWalutaById( ISqlDbResource aDbResource, int aId, boolean aReleaseResourceFlag ) throws ESqlDbException {
		final String locSql = "Select * FROM Waluta WHERE walid=? and Aktywny=1";
		final ArrayList locParams = TSqlDbFactory.createEmptyParamList();
		locParams.add( TSqlDbFactory.createParam( 1, aId ) );
		return TSqlDbFactory.readStructWithRowConv( aDbResource, locSql, locParams, new TWalutaUdrRowConverter(), "", aReleaseResourceFlag );
	}

	/**
	 * Returns the first active currency, in walid order, whose Znaczenie has bit 0 set, and throws
	 * a plain Exception when none has it. The read call releases the resource according to the
	 * flag, and the iterator is closed in finally on every exit.
	 */
	public static UdrStruct readWalutaDomyslna( ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws Exception {
		UdrStruct locStruct = null;
		UdrClosableIterator locItr = null;
		try {
			locItr = TSqlDbFactory.readIteratorWithRowConv( aDbResource, "select * from waluta where aktywny=1 order by walid",
					TSqlDbFactory.createEmptyParamList(), new TWalutaUdrRowConverter(), aReleaseResourceFlag );
			while( locItr.next() ) {
				final UdrStruct curStruct = locItr.getCurrentValue();
				// Znaczenie goes through BigInteger to test a single bit. For example, 3 (binary
				// 11) and 1 mark a default currency, while 2 does not.
				final BigInteger locKasaPlatnosc = new BigInteger( curStruct.getFieldIntegerValue( "ZNACZENIE" ).toString() );
				final Boolean locDomyslna = locKasaPlatnosc.testBit( 0 ) ? new Boolean( true ) : new Boolean( false );
				if( locDomyslna ) {
					locStruct = curStruct;
					break;
				}
			}

			if( locStruct != null ) {
				return locStruct;
			} else {
				throw new Exception( "Waluta domyślna nie została znaleziona" );
			}
		} finally {
			if( locItr != null ) {
				locItr.close();
			}
		}
	}

	/**
	 * Shared by insertCurrency, updateCurrency and zapiszWalute. Each caller must supply the named
	 * parameters code, name, rate, meaning and isactive, and the update also needs WalId. Neither
	 * statement writes UkrycNaKasie.
	 */
	private static String insertCurrency = "INSERT INTO WALUTA (Kod,Nazwa,Kurs,Znaczenie,Aktywny) VALUES(:code,:name,:rate,:meaning,:isactive)";
	private static String updateCurrency = "UPDATE WALUTA SET Kod=:code,Nazwa=:name,Kurs=:rate,Znaczenie=:meaning,Aktywny=:isactive WHERE WalId=:WalId ";

	public static int insertCurrency( UdrStruct aStructCurrency, ISqlDbResource aDbResource, String aIntoParam, boolean aReleaseResourceFlag )
			throws UdrException, ESqlDbException {
		try {
			// Starts from 0, then sets bit 0 for IsDefaultCurrency and bit 1 for IsPayoutAllowed.
			// For example, default plus payout gives 3 and payout alone gives 2. The clearBit
			// branches leave the value unchanged because it starts at 0.
			BigInteger locInt = new BigInteger( "0" );
			if( aStructCurrency.getFieldBooleanValue( "IsDefaultCurrency" ) ) {
				locInt = locInt.setBit( 0 );
			} else {
				locInt = locInt.clearBit( 0 );
			}
			if( aStructCurrency.getFieldBooleanValue( "IsPayoutAllowed" ) ) {
				locInt = locInt.setBit( 1 );
			} else {
				locInt = locInt.clearBit( 1 );
			}

			final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add( TSqlDbNamedFactory.createParam( "code", aStructCurrency.getFieldStringValue( "code" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "name", aStructCurrency.getFieldStringValue( "name" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "rate", aStructCurrency.getFieldBigDecimalValue( "Rate" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "meaning", locInt.intValue() ) );
			// Stored as 1 or 0, matching how Aktywny is read back as an integer and filtered with
			// Aktywny=1.
			if( aStructCurrency.getFieldBooleanValue( "isActive" ).booleanValue() ) {
				locParams.add( TSqlDbNamedFactory.createParam( "isactive", 1 ) );
			} else {
				locParams.add( TSqlDbNamedFactory.createParam( "isactive", 0 ) );
			}

			// aIntoParam is handed to write, and write's return value becomes the method's result.
			// The resource is released only in finally.
			return TSqlDbNamedFactory.write( aDbResource, insertCurrency, locParams, aIntoParam, false );
		} finally {
			if( aReleaseResourceFlag ) {
				aDbResource.release();
			}
		}
	}

	/**
	 * Uses the same field mapping and bit building as insertCurrency, plus the WalId field that
	 * selects the row to update. Returns the value from write.
	 */
	public static int updateCurrency( UdrStruct aStructCurrency, ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws UdrException,
			ESqlDbException {
		try {
			BigInteger locInt = new BigInteger( "0" );
			if( aStructCurrency.getFieldBooleanValue( "IsDefaultCurrency" ) ) {
				locInt = locInt.setBit( 0 );
			} else {
				locInt = locInt.clearBit( 0 );
			}
			if( aStructCurrency.getFieldBooleanValue( "IsPayoutAllowed" ) ) {
				locInt = locInt.setBit( 1 );
			} else {
				locInt = locInt.clearBit( 1 );
			}

			final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add( TSqlDbNamedFactory.createParam( "code", aStructCurrency.getFieldStringValue( "code" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "name", aStructCurrency.getFieldStringValue( "name" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "rate", aStructCurrency.getFieldBigDecimalValue( "Rate" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "meaning", locInt.intValue() ) );
			if( aStructCurrency.getFieldBooleanValue( "isActive" ).booleanValue() ) {
				locParams.add( TSqlDbNamedFactory.createParam( "isactive", 1 ) );
			} else {
				locParams.add( TSqlDbNamedFactory.createParam( "isactive", 0 ) );
			}
			// A WalId that matches no row makes the UPDATE change nothing.
			locParams.add( TSqlDbNamedFactory.createParam( "WalId", aStructCurrency.getFieldIntegerValue( "WalId" ) ) );

			return TSqlDbNamedFactory.write( aDbResource, updateCurrency, locParams, "", false );
		} finally {
			if( aReleaseResourceFlag ) {
				aDbResource.release();
			}
		}
	}

	/**
	 * Returns the id of the row with this code, whether it is active or not, or null when no such
	 * row exists.
	 */
	public static Integer readWalutaByKod( String aKod, ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException, UdrException {
		try {
			final String locSql = "Select walid FROM Waluta WHERE Kod=:Kod";
			final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add( TSqlDbNamedFactory.createParam( "Kod", aKod ) );
			final UdrStruct locName = TSqlDbNamedFactory.readStructOrNullWithRowConv( aDbResource, locSql, locParams,
					TSqlDbNamedFactory.createOneIntUdrRowConverter( "walid" ), aReleaseResourceFlag );
			if( locName == null ) {
				return null;
			}
			return locName.getFieldIntegerValue( "walid" );
		} finally {
			if( aReleaseResourceFlag ) {
				aDbResource.release();
			}
		}

	}

	/**
	 * Inserts or updates by currency code, reading the Polish field names Kod, Nazwa, Kurs,
	 * Znaczenie and Aktywny. Znaczenie and Aktywny are written as the struct's integers rather
	 * than rebuilt from boolean flags. A UdrException is wrapped in ESqlDbException.
	 */
	public static void zapiszWalute( UdrStruct aStructCurrency, ISqlDbResource aDbResource, boolean aReleaseResourceFlag ) throws ESqlDbException {
		try {
			// Looked up with false so the resource stays open for the write below.
			final Integer IdWaluty = readWalutaByKod( aStructCurrency.getFieldStringValue( "Kod" ), aDbResource, false );

			final ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add( TSqlDbNamedFactory.createParam( "code", aStructCurrency.getFieldStringValue( "Kod" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "name", aStructCurrency.getFieldStringValue( "Nazwa" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "rate", aStructCurrency.getFieldBigDecimalValue( "Kurs" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "meaning", aStructCurrency.getFieldIntegerValue( "Znaczenie" ) ) );
			locParams.add( TSqlDbNamedFactory.createParam( "isactive", aStructCurrency.getFieldIntegerValue( "Aktywny" ) ) );
			// When no row has this code, a new row is inserted. Otherwise WalId is added and the
			// existing row is updated, e.g. saving "EUR" a second time updates the row instead of
			// adding another.
			if( IdWaluty == null ) {
				TSqlDbNamedFactory.write( aDbResource, insertCurrency, locParams, "", false );
			} else {
				locParams.add( TSqlDbNamedFactory.createParam( "WalId", IdWaluty ) );
				TSqlDbNamedFactory.write( aDbResource, updateCurrency, locParams, "", false );
			}
		} catch( UdrException Ex ) {
			throw new ESqlDbException( Ex.getMessage(), Ex );
		} finally {
			// Both writes above pass false, so this is the single release point.
			if( aReleaseResourceFlag ) {
				aDbResource.release();
			}
		}
	}

}
