/*
 * Maps rows of the UprawnienieNaSklep table onto a field map with a Jest value, where each row is
 * a shop user's permission keyed by UzNSId and Rodzaj. A static flag records whether the table was
 * found in the database. checkOptionalFields sets that flag and isExistsTable returns it; it stays
 * false until a check has run. The static reader returns an open iterator rather than a map, so
 * the caller walks the rows and closes it. Delete and store each work on one user-and-kind row and
 * take a flag for releasing the resource.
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
import pl.com.galnolix.udr.UdrStruct;

/** Uprawnienia uzytkownika na sklepie
 * 
 */
public class Pcm72UprawnienieNaSklep extends SqlDbTable implements Cloneable {
	/**
	 * Shared by every instance and every resource; it holds only the outcome of the most recent
	 * checkOptionalFields call.
	 */
	private static boolean locIsExistsTable = false;
	
	/**
	 * Key columns that store passes to both the update and the insert SQL builders.
	 */
	private String[] idFlds = { "UzNSId", "Rodzaj" }; // Pola zwiazane z identyfikatorem
	/**
	 * Used by the existence check and by store. The static read and delete queries write the table
	 * name themselves.
	 */
	private static String tblName = "UprawnienieNaSklep";
	
	/**
	 * Czy istnieje tabela w bazie danych
	 * 
	 * @return wynik ostatniego sprawdzenia
	 */
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * Sprawdzenie czy istnieją opcjonalnych tabele
	 * 
	 * @param resource
	 * @param releaseResource
	 */
	public static void checkOptionalFields(ISqlDbResource resource, boolean releaseResource) {
		try {
			// If checkIfTableExists throws, the assignment does not happen and the flag keeps its
			// earlier value.
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, releaseResource);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	public Pcm72UprawnienieNaSklep() {
		super();
		UdrStruct struct = new TBasicUdrStruct();
		updateStructure(struct);
	}

	public Pcm72UprawnienieNaSklep(UdrStruct struct) {
		super();
		updateStructure(struct);
	}

	public void setUzNSId(Integer value) {
		setInteger("UzNSId", value);
	}

	public Integer getUzNSId() {
		return getInteger("UzNSId");
	}

	public void setRodzaj(int value) {
		setInteger("Rodzaj", value);
	}

	public int getRodzaj() {
		return getInteger("Rodzaj");
	}

	//
	// Wartość
	//

	public void setJest(Integer value) {
		setInteger("Jest", value);
	}

	public Integer getJest() {
		return getInteger("Jest");
	}

	/**
	 * Rebuilds the map with UzNSId, Rodzaj and Jest from the struct and sets the change flag, so
	 * the object counts as unsaved.
	 */
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();

		putInteger("UzNSId", struct);
		putInteger("Rodzaj", struct);
		putInteger("Jest", struct);

		super.setChangeFlag();
	}

	// ----
	// Metody statyczne
	// ----

	/**
	 * Wczytaj uprawnienia uzytkownika na sklepie
	 * 
	 * @param resource
	 * @param uzNSId
	 * @param releaseResource
	 * @return iterator po rekordach uprawnien
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator wczytajUprawnienia(ISqlDbResource resource, int uzNSId, boolean releaseResource) throws ESqlDbException {
		
			String strSqlSelect = "select * from UprawnienieNaSklep where UzNSId = :dUzNSId";
	
			ArrayList params;
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dUzNSId", uzNSId));
	
			// The iterator is returned still open and the release flag is handed to the reader.
			// The caller must read rows with next and getCurrentValue and then close it, as the
			// plain permission reader does.
			return TSqlDbNamedFactory.readIteratorWithRowConv(resource, strSqlSelect, params, null, releaseResource);

	}

	/**
	 * Usun uprawnienie
	 * 
	 * @param resource
	 * @param uzNSId
	 * @param rodzaj
	 * @param releaseResource
	 * @throws ESqlDbException
	 */
	public static void usunUprawnienie(ISqlDbResource resource, int uzNSId, int rodzaj, boolean releaseResource) throws ESqlDbException {
		String strSqlSelect = "delete from UprawnienieNaSklep where UzNSId = :dUzNSId and Rodzaj = :dRodzaj";

		ArrayList params;
		params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dUzNSId", uzNSId));
		params.add(TSqlDbNamedFactory.createParam("dRodzaj", rodzaj));

		// Whether the resource is released is left entirely to write through the flag.
		TSqlDbNamedFactory.write(resource, strSqlSelect, params, "", releaseResource);
	}

	/**
	 * Zapisz do bazy danych
	 * 
	 * @param checkExisting
	 * @param resource
	 * @param releaseResource
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			if (checkExisting) {
				// One parameter list serves both the existence check and a possible update.
				ArrayList paramChkLst = super.prepareParams(true);
				String strSqlSelect = "select UzNSId from " + tblName + " where UzNSId = :dUzNSId and Rodzaj = :dRodzaj";
				boolean recordExists = false;
				// With a null UzNSId the lookup is skipped and the object is inserted.
				if (getUzNSId() != null) {
					UdrStruct retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, strSqlSelect, paramChkLst, null, false);
					if (retStruct != null) {
						recordExists = true;
					}
				}
				if (recordExists) {

					TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), paramChkLst, "", false);

				} else {
					// Insert parameters come from prepareParams(false), not from the check list
					// used for the update.
					TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
				}

			} else {
				TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
			}

			// Runs only after a successful write. After a failure the object stays flagged as
			// changed, but the finally block still runs.
			clearChangeFlag();
		} finally {
			if (releaseResource) {
				resource.release();
			}
		}
	}

	@Override
	public Object clone() {
		Pcm72UprawnienieNaSklep obj = new Pcm72UprawnienieNaSklep();
		// The new object's fields come from this one through copyTo.
		super.copyTo(obj.elements);
		return obj;
	}
}
