/*
 * Maps rows of the BazyDanych table to objects whose column values live in the inherited elements
 * map, with each column's type set up by updateStructure. The static readers run a select with
 * named parameters and wrap any row found in a new instance. They turn any failure into an
 * Exception and, when asked, release the resource in finally. store writes the object back with
 * UPDATE or INSERT. Two static helpers encrypt and decrypt a string with fixed settings.
 */
package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class CmBazyDanych extends SqlDbTable implements Cloneable {

	/**
	 * Values held in the Aktywny column; readByNazwaKonta matches only rows holding clbdAktywne
	 * (1) or clbdAktywneOgraniczone (2).
	 */
	public static final int clbdNieaktywne = 0;
	public static final int clbdAktywne = 1;
	public static final int clbdAktywneOgraniczone = 2;

    /**
     * Encrypts the UTF-8 bytes of s through TEncFileFactory with fixed arguments and trims the
     * text result; odkodujHaslo must keep the same arguments to reverse it. A null s throws
     * NullPointerException at getBytes.
     */
    public static String zakodujHaslo( String s ) throws Exception {
        return new String( TEncFileFactory.encToolsBinaryEncryptToStr( true,
                "CMarket dla Web",
                "ExchangePassword".toUpperCase(),
                s.getBytes( "UTF-8" ),
                false ) ).trim();
    }

    /**
     * Reverses zakodujHaslo with the same fixed arguments; the result is trimmed, so leading or
     * trailing spaces of the plain text are lost.
     */
    public static String odkodujHaslo( String s ) throws Exception {
        return new String( TEncFileFactory.encToolsBinaryDecryptToStr( true,
                "CMarket dla Web",
                "ExchangePassword".toUpperCase(),
                s ) ).trim();
    }

	/**
	 * store uses this key column and table name to build its SQL; DbId is treated as an identity
	 * column and left out of INSERT.
	 */
	private String[] idFlds = { "DbId" };
	private String tblName = "BazyDanych";

	// Nowy konstruktor
	public CmBazyDanych() { this.updateStructure(new TBasicUdrStruct()); }
	// Konstruktor dla potrzeb związanych z bazą danych
	public CmBazyDanych( UdrStruct struct ) {
		// Copies typed values from a row read from the database, yet the object still ends up
		// marked as changed by updateStructure.
		this.updateStructure( struct );
	}

	public void setDbId(Integer value) {
		setInteger( "DbId", value );
	}
	public Integer getDbId() {
		return getInteger( "DbId" );
	}


	public void setTaskAgent(Integer value) {
		setInteger( "TaskAgent", value );
	}
	public Integer getTaskAgent() {
		return getInteger( "TaskAgent" );
	}


	public void setNrSeryjny(String value) {
		setString( "NrSeryjny", value );
	}
	public String getNrSeryjny() {
		return getString( "NrSeryjny" );
	}


	public void setHasloScs(String value) {
        setString( "HasloScs", value );
	}
	public String getHasloScs() {
        return getString( "HasloScs" );
	}


	public void setRdbmsId(Integer value) {
		setInteger( "RdbmsId", value );
	}
	public Integer getRdbmsId() {
		return getInteger( "RdbmsId" );
	}

	public IDateTime getZmianaSerial() {
		return getDateTime( "ZmianaSerial" );
	}
	public void setZmianaSerial( IDateTime value ) {
		setDateTime( "ZmianaSerial", value );
	}


	public void setAktywny(Integer value) {
		setInteger( "Aktywny", value );
	}
	public Integer getAktywny() {
		return getInteger( "Aktywny" );
	}

	public IDateTime getAktywowany() {
		return getDateTime( "Aktywowany" );
	}
	public void setAktywowany( IDateTime value ) {
		setDateTime( "Aktywowany", value );
	}


	public void setScsId(Integer value) {
		setInteger( "ScsId", value );
	}
	public Integer getScsId() {
		return getInteger( "ScsId" );
	}

	public void setAppsId(Integer value) {
		setInteger( "AppsId", value );
	}
	public Integer getAppsId() {
		return getInteger( "AppsId" );
	}

	public void setNazwa(String value) {
		setString( "Nazwa", value );
	}
	public String getNazwa() {
		return getString( "Nazwa" );
	}

	public void setKlientId( Integer value ) {
		setInteger( "KlientId", value );
	}
	public Integer getKlientId() {
		return getInteger( "KlientId" );
	}


	private void updateStructure(UdrStruct struct) {
		// A fresh map means no value from an earlier structure survives; each put call then copies
		// one column from struct under its declared type.
		elements = new HashMap<>();
		putInteger( "DbId", struct );
		putInteger( "TaskAgent", struct );
		putString( "NrSeryjny", struct );
		putString( "HasloScs", struct );
		putInteger( "RdbmsId", struct );
		putDateTime( "ZmianaSerial", struct );
		putInteger( "Aktywny", struct );
		putDateTime( "Aktywowany", struct );
		putInteger( "ScsId", struct );
		putInteger( "AppsId", struct );
		putString( "Nazwa", struct, true );
		putInteger( "KlientId", struct );
		// Every new or loaded instance starts flagged as changed; only a successful store clears
		// the flag.
		super.setChangeFlag();
	}


	public static CmBazyDanych readById( ISqlDbResource resource, int dbId, boolean releaseResource )
		throws Exception {

		CmBazyDanych result = null;
		try {
			// If no row matches, the method returns null rather than throwing.
			String sql = "select * from BazyDanych" + 
				" where DbId = :dDbId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam( "dDbId", dbId ) );

			UdrStruct readResult = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource,
				sql, params, null, false );

			if( readResult != null ) result = new CmBazyDanych( readResult );
		}
		catch( Throwable ex ) {
			// Any Throwable, Errors included, is rethrown as a checked Exception that keeps the
			// message and the cause.
			throw new Exception( ex.getMessage(), ex );
		}
		finally {
			// This runs after success and after failure, so when releaseResource is true the
			// caller must not use the resource again.
			if( releaseResource ) resource.release();
		}

		return result;
	}

	public static void zaktualizujZmianaSerial( ISqlDbResource resource, int dbId, boolean releaseResource )
		throws Exception {
		try {
			// The timestamp comes from the database server's clock through getdate(), not from
			// this process.
			String sql = "update BazyDanych set ZmianaSerial=getdate() where DbId = :dDbId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam( "dDbId", dbId ) );

			TSqlDbNamedFactory.write( resource, sql, params, "", false );
		}
		catch( Throwable ex ) {
			throw new Exception( ex.getMessage(), ex );
		}
		finally {
			if( releaseResource ) resource.release();
		}
	}
	
	public static CmBazyDanych readByNazwaKonta( ISqlDbResource resource, String nazwaKonta, boolean releaseResource )
		throws Exception {

		CmBazyDanych result = null;
		try {
			// The status values are joined in as constants, while the name is passed as a bound
			// parameter. Sorting by DbId descending puts the active row with the highest DbId for
			// that name first.
			String sql = "select * from BazyDanych" + 
				" where Nazwa = :dNazwaKonta" +
				" and Aktywny IN(" + String.valueOf( clbdAktywne ) + "," + String.valueOf( clbdAktywneOgraniczone ) + ")" +
				" order by DbId desc";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam( "dNazwaKonta", nazwaKonta ) );

			UdrStruct readResult = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource,
				sql, params, null, false );

			if( readResult != null ) result = new CmBazyDanych( readResult );
		}
		catch( Throwable ex ) {
			throw new Exception( ex.getMessage(), ex );
		}
		finally {
			if( releaseResource ) resource.release();
		}

		return result;
	}	

	/**
	 * Zapisuje obiekt do bazy danych. Do zapisu jest wykorzystywany protokół
	 * SQL tj. INSERT lub UPDATE.
	 * 
	 * @param checkExisting - true jeśli ma zostać sprawdzone czy istnieje obiekt o
	 *  takich
	 *                      atrybutach w bazie danych, jeśli false wymuszony zostanie
	 *                      zapis przy pomocy INSERT
	 * @param resource      - wykorzystaca do operację zapisu źródło
	 * @param releaseResource - true jeśli po wykonaniu operacji zwolnić źródło
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource)
			throws ESqlDbException {
		try {
			if (checkExisting) {
				// These parameters are built from idFlds and are used both by the existence select
				// and by the UPDATE below.
				ArrayList params = prepareParams(true, idFlds);

				// Sprawdz czy istnieje
				String sql = "select DbId from " + tblName +
						" where DbId = :dDbId";
				// found stays false when DbId is null, so an object without an id always goes to
				// INSERT.
				boolean found = false;
				// czy jest ustawione pole identyfikatora (czyli ze istnieje w bazie danych i w
				// collection)
				if ((getDbId() != null)) {
					// Sprawdza czy jest w bazie danych
					UdrStruct exist = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
							sql, params, null, false);
					if (exist != null)
						found = true;
				}
				// Jest w bazie danych i w zasobach programu
				if (found == true) {
					// przekaz do zapisu do bazy danych
					sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);

					// Reuses the key-based params prepared before the check.
					TSqlDbNamedFactory.write(resource, sql, params, "", false );
				} else { // jeśli nie istnieje w bazie danych i w zasobach programu
					// przekaz do zapisu do bazy danych
					sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					// The INSERT gets params rebuilt by prepareParams(false) in place of the
					// key-based ones.
					params = prepareParams(false);
					// write also runs the resource's last-added-id SQL, and its int result is
					// taken as the generated key.
					int dbid = ( TSqlDbNamedFactory.write(resource, sql, params,
							resource.getLastAddedIdSql(), false ) );
						// A result of -1 leaves DbId as it was; any other value becomes the
						// object's new id.
						if( dbid != -1 ) setDbId( dbid );
				}
			} else {
				// Jest nowa - nikt jeszcze nie zapisywał do bazy danych
				// przekaz do zapisu do bazy danych
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				ArrayList params = prepareParams(false);
				// Same INSERT path as above, taken without any existence check, so calling it
				// twice stores two rows.
				int dbid = ( TSqlDbNamedFactory.write(resource, sql, params,
							resource.getLastAddedIdSql(), false ) );
					if( dbid != -1 ) setDbId( dbid );
			}

			// This line is reached only when the write returns normally, so a failed store leaves
			// the change flag set.
			clearChangeFlag();

		} finally {
			// The resource is released whether the write succeeded or threw.
			if (releaseResource)
				resource.release();
		}
	}

	@Override
	public Object clone() {
		// The clone starts from an empty structure; super.copyTo is then given the clone's
		// elements map to fill from this object.
		CmBazyDanych result = new CmBazyDanych();
		super.copyTo( result.elements );

		return result;
	}

}
