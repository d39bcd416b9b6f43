package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * One row of the Domeny table. Both constructors are private, so outside this class instances come
 * only from readById.
 */
public class CmDomeny extends SqlDbTable implements Cloneable {

	private String[] idFlds = { "DomenaId" };
	private String tblName = "Domeny";

	// Nowy konstruktor
	private CmDomeny() { this.updateStructure(new TBasicUdrStruct()); }
	// Konstruktor dla potrzeb związanych z bazą danych
	private CmDomeny( UdrStruct struct ) {
		// Copies the columns read from the database into this object and marks it as changed.
		this.updateStructure( struct );
	}

	public void setDomenaId(Integer value) {
		setInteger( "DomenaId", value );
	}
	public Integer getDomenaId() {
		return getInteger( "DomenaId" );
	}


	public void setNazwa(String value) {
		setString( "Nazwa", value );
	}
	public String getNazwa() {
		return getString( "Nazwa" );
	}


	public void setKlientId(String value) {
		// The column holds an integer, so the text is stored as a number.
		setInteger( "KlientId", value == null ? null : Integer.valueOf( value ) );
	}
	public String getKlientId() {
		return getString( "KlientId" );
	}


	/**
	 * Replaces elements completely. Every column that store writes must be listed here.
	 */
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		putInteger( "DomenaId", struct );
		putString( "Nazwa", struct );
		putInteger( "KlientId", struct );
		super.setChangeFlag();
	}


	/**
	 * Returns null when no row has this DomenaId. Any Throwable is rethrown as Exception, keeping
	 * its cause.
	 */
	public static CmDomeny readById( ISqlDbResource resource, int domenaId, boolean releaseResource )
		throws Exception {

		CmDomeny result = null;
		try {
			String sql = "select * from Domeny" + 
				" where DomenaId = :dDomenaId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam( "dDomenaId", domenaId ) );

			UdrStruct readResult = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource,
				sql, params, null, false );

			if( readResult != null ) result = new CmDomeny( readResult );
		}
		catch( Throwable ex ) {
			throw new Exception( ex.getMessage(), ex );
		}
		finally {
			// The resource is released even on failure, but only if releaseResource is true.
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
	private void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource)
			throws ESqlDbException {
		try {
			if (checkExisting) {
				// These parameters carry the DomenaId key and are used by both the existence check
				// and the UPDATE.
				ArrayList params = prepareParams(true);

				// Sprawdz czy istnieje
				String sql = "select DomenaId from " + tblName +
						" where DomenaId = :dDomenaId";
				// With DomenaId null, the lookup is skipped and the row is inserted.
				boolean found = false;
				// czy jest ustawione pole identyfikatora (czyli ze istnieje w bazie danych i w
				// collection)
				if ((getDomenaId() != null)) {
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

					TSqlDbNamedFactory.write(resource, sql, params, "", false );
				} else { // jeśli nie istnieje w bazie danych i w zasobach programu
					// przekaz do zapisu do bazy danych
					sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					// Parameters are rebuilt for the INSERT, which leaves out the identity column.
					params = prepareParams(false);
					int domenaid = ( TSqlDbNamedFactory.write(resource, sql, params,
							resource.getLastAddedIdSql(), false ) );
						// -1 means no new id came back; the existing DomenaId is then kept.
						if( domenaid != -1 ) setDomenaId( domenaid );
				}
			} else {
				// Jest nowa - nikt jeszcze nie zapisywał do bazy danych
				// przekaz do zapisu do bazy danych
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				ArrayList params = prepareParams(false);
				int domenaid = ( TSqlDbNamedFactory.write(resource, sql, params,
							resource.getLastAddedIdSql(), false ) );
					if( domenaid != -1 ) setDomenaId( domenaid );
			}

			// Reached only after a successful write, so a failed save leaves the object marked
			// changed.
			clearChangeFlag();

		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	@Override
	public Object clone() {
		// The new instance starts from an empty structure, and then the field values are copied
		// into it.
		CmDomeny result = new CmDomeny();
		super.copyTo( result.elements );

		return result;
	}

}
