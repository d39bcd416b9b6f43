/*
 * Maps one row of the SklepKontrOpis table onto the field map inherited from SqlDbTable. The row
 * is keyed by SklepId, SklepKontrId and Znaczenie, and Tekst is its only other column. The static
 * methods read all descriptions for one store and contractor pair, or delete one of them. An
 * instance is built empty or from a fetched UdrStruct and is written back by store.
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

public class Pcm72SklepKontrOpis extends SqlDbTable implements Cloneable{

	/**
	 * The three columns that together identify one description row; store passes them to
	 * prepareUpdateSql as the key of the UPDATE.
	 */
	private String[] idFlds = {"SklepId", "SklepKontrId", "Znaczenie"};
	private String tblName = "SklepKontrOpis";
	
	/**
	 * Returns an iterator over every description row for the store and contractor pair, whatever
	 * its Znaczenie; an empty result yields an iterator with no rows. No row converter is passed
	 * (null), and releaseResource is handed straight to the factory.
	 */
	public static UdrClosableIterator wczytajOpisy(ISqlDbResource resource, int aSklepId, int aSklepKontrId, boolean releaseResource) throws ESqlDbException{
		String sql = "select * from SklepKontrOpis where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", Integer.valueOf(aSklepId)));
		params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", Integer.valueOf(aSklepKontrId)));
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, releaseResource);
	}
	
	/**
	 * Deletes at most one row, because all three key columns are bound; if nothing matches,
	 * nothing is removed.
	 */
	public static void usunOpis(ISqlDbResource resource, int aSklepId, int aSklepKontrId, int znaczenie, boolean releaseResource) throws ESqlDbException{
		String sql = "delete from SklepKontrOpis where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId and Znaczenie = :dZnaczenie";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", Integer.valueOf(aSklepId)));
		params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", Integer.valueOf(aSklepKontrId)));
		params.add(TSqlDbNamedFactory.createParam("dZnaczenie", Integer.valueOf(znaczenie)));
		TSqlDbNamedFactory.write(resource, sql, params, "", releaseResource);
	}
	
	/**
	 * Creates an instance of the Pcm72SklepKontrOpis.
	 */
	public Pcm72SklepKontrOpis() {
		super();
		// Starts from an empty struct so that all four fields are registered in elements before
		// any setter runs.
		this.updateStructure(new TBasicUdrStruct());
	}
	
	/**
	 * Creates Pcm72SklepKontrOpis based on the UDR object provided.
	 * @param udr 
	 *          Obiekt Udr z danymi rekordu
	 */
	public Pcm72SklepKontrOpis(UdrStruct udr) {
		super();
		this.updateStructure(udr);
	}
	
	public void setSklepId(int aSklepId){
		this.setInteger("SklepId", aSklepId);
	}
	
	public int getSklepId(){
		return this.getInteger("SklepId");
	}
	
	public void setSklepKontrId(int aSklepKontrId){
		this.setInteger("SklepKontrId", aSklepKontrId);
	}
	
	public int getSklepKontrId(){
		return this.getInteger("SklepKontrId");
	}
	
	public void setZnaczenie(int aZnaczenie){
		this.setInteger("Znaczenie", aZnaczenie);
	}
	
	public int getZnaczenie(){
		return this.getInteger("Znaczenie");
	}
	
	public void setTekst(String aTekst){
		this.setString("Tekst", aTekst);
	}
	
	public String getTekst(){
		return this.getString("Tekst");
	}
	
	/**
	 * Aktualizuje strukturę danych na podstawie strukturu przekazanej jako parametr
	 * 
	 * @param udrStruct
	 *          Obiekt Udr zawierający nową strukturę danych
	 */
	private void updateStructure(UdrStruct udrStruct) {
		// Replacing the map discards any earlier values, so this must run only while the object is
		// being constructed.
		elements = new HashMap();

		putInteger("SklepId", udrStruct);
		putInteger("SklepKontrId", udrStruct);
		putInteger("Znaczenie", udrStruct);
		putString("Tekst", udrStruct);

		// Marks a newly built object as changed, so it counts as unsaved until store succeeds.
		super.setChangeFlag();
	}
	
	/**
	 * With checkExisting set, a key lookup decides between UPDATE and INSERT; otherwise it always
	 * inserts, which fails or duplicates if the key already exists. The inner calls pass false for
	 * releasing, so the resource stays open across the lookup and the write, and it is released
	 * only once, in the finally block.
	 */
	public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			// Czy powinien sprawdzić istnienie rekordu w bazie danych ?
			if (checkExisting) {
				// Tak, utwórz listę parametrów do zapytań
				ArrayList params = this.prepareParams(true);
				// Sprawdź czy rekord istnieje w bazie danych
				boolean headerExists = false;
				String sql;
				// Only the presence of a row matters here; the selected value is never read.
				sql = "select SklepKontrId from " + this.tblName + " where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId and Znaczenie = :dZnaczenie";
				if ( TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null )
					headerExists = true;
				if (headerExists) {
					// The update reuses the parameter list built with prepareParams(true) for the
					// lookup; the empty array excludes no columns.
					sql = super.prepareUpdateSql(true, this.tblName, this.idFlds, new String[]{});
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
				}
				else {
					sql = super.prepareInsertSql(this.tblName, new String[]{});
					// The insert builds its parameters with prepareParams(false) instead of
					// reusing the lookup list.
					params = this.prepareParams(false);
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
				}
			}
			else {
				String sql;
				ArrayList params;
				sql = super.prepareInsertSql(this.tblName, new String[]{});
				params = this.prepareParams(false);
				TSqlDbNamedFactory.write(resource, sql, params, "", false);
			}
			// Reached only when every write succeeded; if a write throws, the change flag stays
			// set and the exception propagates.
			this.clearChangeFlag();
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	@Override
	public Object clone(){
		// The new instance already holds an empty field map, and copyTo then fills it with this
		// object's values.
		Pcm72SklepKontrOpis kontr = new Pcm72SklepKontrOpis();
		super.copyTo(kontr.elements);
		return kontr;
	}
}
