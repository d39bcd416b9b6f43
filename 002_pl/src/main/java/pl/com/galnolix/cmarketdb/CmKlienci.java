/*
 * Maps one row of the Klienci table onto typed columns kept in the inherited elements map. Both
 * constructors go through updateStructure: an empty UdrStruct gives a new row, and a struct read
 * by readById gives a stored one. store chooses between update and insert, copies any generated
 * identity into KlientId, and clears the change flag only after the write succeeds. Every database
 * method releases dbResource in its finally block when its release flag is true, so a caller
 * passes false to keep using one resource across several calls.
 */
package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class CmKlienci extends SqlDbTable implements Cloneable {

	/**
	 * Key column list handed to the update builder as the WHERE key and to the insert builder
	 * alongside the table name.
	 */
	private String[] idFlds = { "KlientId" };
	private String tblName = "Klienci";

	public CmKlienci() {
		updateStructure(new TBasicUdrStruct());
	}

	public CmKlienci(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setKlientId(Integer pKlientId) {
		setInteger("KlientId", pKlientId);
	}
	public Integer getKlientId() {
		return getInteger("KlientId");
	}
	
	public void setNip(String pNip) {
		setString("Nip", pNip);
	}
	public String getNip() {
		return getString("Nip");
	}
	
	public void setFirma(String pFirma) {
		setString("Firma", pFirma);
	}
	public String getFirma() {
		return getString("Firma");
	}
	
	public void setKraj(String pKraj) {
		setString("Kraj", pKraj);
	}
	public String getKraj() {
		return getString("Kraj");
	}
	
	public void setMiasto(String pMiasto) {
		setString("Miasto", pMiasto);
	}
	public String getMiasto() {
		return getString("Miasto");
	}
	
	public void setAdres(String pAdres) {
		setString("Adres", pAdres);
	}
	public String getAdres() {
		return getString("Adres");
	}
	
	public void setKodPoczt(String pKodPoczt) {
		setString("KodPoczt", pKodPoczt);
	}
	public String getKodPoczt() {
		return getString("KodPoczt");
	}
	
	public void setAktywny(Integer pAktywny) {
		setInteger("Aktywny", pAktywny);
	}
	public Integer getAktywny() {
		return getInteger("Aktywny");
	}
	
	private void updateStructure(UdrStruct struct) {
		// A fresh map is created on each call, so columns from an earlier structure never linger;
		// the eight registrations below fix the column set and whether each is Integer or String.
		elements = new HashMap<>();
		putInteger("KlientId", struct);
		putString("Nip", struct);
		putString("Firma", struct);
		putString("Kraj", struct);
		putString("Miasto", struct);
		putString("Adres", struct);
		putString("KodPoczt", struct);
		putInteger("Aktywny", struct);
		// New rows and freshly read rows both start with the change flag set; store clears it
		// after a successful write.
		super.setChangeFlag();
	}

	public static CmKlienci readById(ISqlDbResource dbResource, int rKlientId,
		boolean releaseDbResource) throws Exception {
		CmKlienci row = null;
		try {
			String sql = "select * from Klienci where KlientId = :dKlientId";
			ArrayList dbParamL = TSqlDbNamedFactory
				.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dKlientId", rKlientId));
			UdrStruct rowStruct = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(dbResource, sql, dbParamL, null,
					false);
			// When no row matches, the method returns null instead of throwing, so callers must
			// check the result.
			if(rowStruct!=null){
				row = new CmKlienci(rowStruct);
			}
		} catch (Throwable e) {
			// Any Throwable, Errors included, is rethrown as a checked Exception with the same
			// message and the original as cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
		return row;
	}

	public void store(boolean withCheckForFidId, ISqlDbResource dbResource,
		boolean releaseDbResource) throws ESqlDbException {
		try {

			if (withCheckForFidId) {
				ArrayList keyP = prepareParams(true);
				boolean alreadyExists;
				{
					String sql = "select KlientId from " + tblName
						+ " where KlientId = :dKlientId";			
					// A null KlientId short-circuits to false without querying, so an unsaved row
					// goes to insert; otherwise the row counts as existing only if the select
					// returns a row.
					alreadyExists = getKlientId() != null && TSqlDbNamedFactory
						.readStructOrNullWithRowConv(dbResource, sql, keyP, null,
							false) != null;
				}
				if (alreadyExists) {
					// keyP serves both the existence check above and the update's parameters.
					String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(dbResource, sql, keyP, "", false);
				} else {
					ArrayList p = prepareParams(false);
					String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					/*
					 * Jesli istnieje pole identity, to nalezy podac jakie sql
					 * zwraca nowa wartosc identity, frunkcja write sama nie wie
					 * jakiego dialektu uzywasz.
					 */
					int writeResponse = TSqlDbNamedFactory.write(dbResource, sql,
						p, dbResource.getLastAddedIdSql(), false);
					/*
					 * jesli insert wygegeneruje wartosc identity (zastepuje
				     * trigger przed insertem), to response ma ta wartosc
					 */
					if (writeResponse != -1) {
						// If write returns 42, KlientId becomes 42; a return of -1 leaves whatever
						// id was already set.
						setKlientId(writeResponse);
					}
				}

			} else {
				// With the check turned off the row is always inserted, even when a row with this
				// KlientId is already stored.
				ArrayList p = prepareParams(false);
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				/*
				 * Jesli istnieje pole identity, to nalezy podac jakie sql zwraca
				 * nowa wartosc identity, frunkcja write sama nie wie jakiego
				 * dialektu uzywasz.
				 */
				int writeResponse = TSqlDbNamedFactory.write(dbResource, sql, p,
					dbResource.getLastAddedIdSql(), false);
				/*
				 * jesli insert wygegeneruje wartosc identity (zastepuje
				 * trigger przed insertem), to response ma ta wartosc
				 */
				if (writeResponse != -1) {
					setKlientId(writeResponse);
				}
			}
			
			// Reached only when no write threw, so a failed store leaves the change flag set.
			clearChangeFlag();
			
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
	}


	public Object clone() {
		// The clone starts from an empty structure and then receives this row's values through
		// copyTo.
		CmKlienci row = new CmKlienci();
		copyTo(row.elements);
		return row;
	}
	
}
