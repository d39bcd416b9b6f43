/*
 * Maps rows of the CustomerPersonType table onto an object whose values live in the element map
 * inherited from SqlDbTable. Each row is keyed by a customer id and a person type id. Objects are
 * built either empty or from a UdrStruct row, and both paths go through updateStructure, which
 * refills the map and sets the change flag. Static methods read all rows for one customer and
 * delete one key pair, while insert writes the current object and clears the flag.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72CustomerPersonType extends SqlDbTable implements Cloneable {

	// *******************************************
	// Czynnosci pomocnicze
	// *******************************************
	
	private static String idFlds[] = new String[] { "CustomerId", "PersonTypeId" };
	/**
	 * Empty list, handed to the insert SQL builder as its second argument.
	 */
	private static String getdatetab[] = {};
	private static String tblName = "CustomerPersonType";
	
	// Sprawdzanie czy klucze są takie same
	public static boolean equalsPrimaryKey( Pos72CustomerPersonType c1, Pos72CustomerPersonType c2 ) {
		// Both getters return an unboxed int, so != compares values; with Integer return types it
		// would compare references.
		if( (c1.getCustomerId() != c2.getCustomerId()) ) return false;
		if( (c1.getPersonTypeId() != c2.getPersonTypeId()) ) return false;
		return true;
	}
	
	// Tworzy śtructurę dla nowego obiektu
	public Pos72CustomerPersonType() {
		super();
		updateStructure( new TBasicUdrStruct() );
	}

	// Inicjalizuje obiket danymi zawartymi w strukturze
	public Pos72CustomerPersonType( UdrStruct struct ) {
		super();
		updateStructure( struct );
	}

	public void setCustomerId(Integer pCustomerId) {
		this.setInteger("CustomerId", pCustomerId);
	}

	public int getCustomerId() {
		return this.getInteger("CustomerId");
	}

	public void setPersonTypeId(Integer pPersonTypeId) {
		this.setInteger("PersonTypeId", pPersonTypeId);
	}

	public int getPersonTypeId() {
		return this.getInteger("PersonTypeId");
	}

	// Aktualizowanie zawartości Struktury
	private void updateStructure( UdrStruct struct ) {
		// Replaces the whole map rather than merging into it, so any values set before the call
		// are dropped.
		this.elements = new HashMap<>();
		putInteger( "CustomerId", struct, false );
		putInteger( "PersonTypeId", struct, false );
		// The flag set here is cleared again only by insert, after its write returns normally.
		this.setChangeFlag();
	}

	// Zwraca strukturę
	public UdrStruct asUdr(){
		return super.toUdr( false ); 
	}
	
	// **********************************
	// Operacje na bazie danych
	// **********************************

	public static List<Pos72CustomerPersonType> wczytaj(ISqlDbResource db2Res, int pCustomerId ) throws ESqlDbException, UdrException {

		// Only CustomerId is filtered, so the list holds every person type row for that customer,
		// or is empty when none match.
		String fSql = "select * from " + tblName + " WHERE CustomerId = :dCustomerId";
		UdrClosableIterator ui;
		ArrayList params;

		params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dCustomerId", pCustomerId));
		
		ui = TSqlDbNamedFactory.readIteratorWithRowConv(db2Res, fSql, params, null, false);
		List<Pos72CustomerPersonType> result = new ArrayList<Pos72CustomerPersonType>();
		while( ui.next() ) {
			UdrStruct us = ui.getCurrentValue();
			// Each row goes through the UdrStruct constructor, which rebuilds a fresh element map
			// from it.
			result.add( new Pos72CustomerPersonType( us ) );
		}
		return result;
	}
	
	// Usuwa rodzajOsoby
	public static void usun( ISqlDbResource db2Res, int pCustomerId, int pPersonTypeId ) throws ESqlDbException {

		String fSql = "DELETE FROM " + tblName + " WHERE PersonTypeId=:dPersonTypeId AND CustomerId = :dCustomerId";
		ArrayList params;

		params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dCustomerId", pCustomerId));
		// The list order differs from the placeholder order in the SQL; each entry carries its own
		// placeholder name.
		params.add(TSqlDbNamedFactory.createParam("dPersonTypeId", pPersonTypeId ));
		
		TSqlDbNamedFactory.write(db2Res, fSql, params, "", false);
	}

	// inserts row to tables
	public void insert( ISqlDbResource db2Res ) throws ESqlDbException {
		// The key list idFlds goes to the skip-identity insert builder as its third argument.
		TSqlDbNamedFactory.write(db2Res, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false), "", false );
		// Reached only when write returns without throwing, so a failed insert leaves the flag
		// set.
		this.clearChangeFlag();
	}
	
	// ************************************************
	// clone
	// ************************************************
	@Override
	public Object clone() {
		// The copy starts from the constructor's empty structure, then copyTo fills its map from
		// this object's elements.
		Pos72CustomerPersonType res = new Pos72CustomerPersonType();
		super.copyTo(res.elements);
		return res;
	}

}
