/*
 * Maps one SklepDokPunkty row onto a map of named, typed fields, which the getters and setters
 * read and write through the SqlDbTable base. Both constructors rebuild that map from a UdrStruct
 * and mark the record as changed. store writes the record: with forceKillMode it first looks the
 * row up by its four key columns and then updates or inserts, otherwise it inserts directly.
 * usunWszystkiePunkty deletes a document's rows without needing an instance, and clone copies the
 * field values into a new instance.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepDokPunkty extends SqlDbTable implements Cloneable {

	/**
	 * Key columns handed to prepareUpdateSql as the identifying fields; they are the same four
	 * columns the existence query in store filters on.
	 */
	private String[] idFlds = {"SklepId", "SklepDokId", "Typ", "Gdzie"};

	/**
	 * Fixed insert of all six columns; each placeholder is "d" plus the column name, the same
	 * naming createParam uses below.
	 */
	private String sqlInsert = "insert into SklepDokPunkty "
			+ "(SklepId, SklepDokId, Typ, Gdzie, Kiedy, Kwota) "
			+ " values "
			+ "(:dSklepId, :dSklepDokId, :dTyp, :dGdzie, :dKiedy, :dKwota)";

	public Pcm72SklepDokPunkty() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepDokPunkty(UdrStruct struct) {
		updateStructure(struct);
	}

	public void setSklepId(int sklepId) {
		this.setInteger("SklepId", sklepId);
	}

	public int getSklepId() {
		return this.getInteger("SklepId");
	}

	public void setSklepDokId(int sklepDokId) {
		this.setInteger("SklepDokId", sklepDokId);
	}

	public int getSklepDokId() {
		return this.getInteger("SklepDokId");
	}

	public void setTyp(int typ) {
		this.setInteger("Typ", typ);
	}

	public int getTyp() {
		return this.getInteger("Typ");
	}

	public void setGdzie(int gdzie) {
		this.setInteger("Gdzie", gdzie);
	}

	public int getGdzie() {
		return this.getInteger("Gdzie");
	}

	public void setKiedy(IDateTime kiedy) {
		this.setDate("Kiedy", kiedy);
	}

	public IDateTime getKiedy() {
		return this.getDate("Kiedy");
	}

	public void setKwota(INumber kwota) {
		this.setDecimal("Kwota", kwota);
	}

	public INumber getKwota() {
		return this.getDecimal("Kwota");
	}

	private void updateStructure(UdrStruct struct) {

		// Replaces any earlier map, so after either constructor the record holds exactly these six
		// columns, typed by the put method used and filled from struct.
		this.elements = new HashMap<>();

		putInteger("SklepId", struct);
		putInteger("SklepDokId", struct);
		putInteger("Typ", struct);
		putInteger("Gdzie", struct);
		putDate("Kiedy", struct);
		putDecimal("Kwota", struct);

		// New records start flagged as changed; store clears the flag only after its write
		// finishes.
		super.setChangeFlag();
	}

	/**
	 * Usuwanie wszystkich punktów dla dokumentu.
	 * 
	 * @throws ESqlDbException
	 */
	static public void usunWszystkiePunkty(ISqlDbResource dbResource, int sklepId, int sklepDokId, 
			boolean doUpdate) throws ESqlDbException {

		// Filters only on SklepId and SklepDokId, so every row of that document is removed
		// whatever its Typ and Gdzie.
		String delSql = "delete from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
		// doUpdate is passed straight through as write's last argument, where store passes false.
		TSqlDbNamedFactory.write(dbResource, delSql, params, "", doUpdate);
	}

	public void store(boolean forceKillMode, ISqlDbResource dbResource, boolean doRelease) throws ESqlDbException {
		try {
			if (forceKillMode) {

				// One list built by prepareParams(true) is bound both to the lookup and to the
				// update below.
				ArrayList params = prepareParams(true);

				// czy jest w tabeli ...
				boolean inTable = false;
				String sqlText = "select SklepDokId from SklepDokPunkty"
						+ " where SklepId = :dSklepId and SklepDokId = :dSklepDokId"
						+ " and Typ = :dTyp and Gdzie = :dGdzie";

				// A non-null result means a row with this key exists; for example key (1, 5, 2, 3)
				// found leads to the update, not found leads to the insert.
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sqlText, params, null, false) != null)
					inTable = true;
				
				if (inTable){
					String sqlUpdate = prepareUpdateSql(true, "SklepDokPunkty", this.idFlds, new String[] {});
					TSqlDbNamedFactory.write(dbResource, sqlUpdate, params, "", false);					
				} else { // ... wstaw
					TSqlDbNamedFactory.write(dbResource, this.sqlInsert, this.prepareParams(false), "", false);
				}
			} else
				TSqlDbNamedFactory.write(dbResource, this.sqlInsert, this.prepareParams(false), "", false);

			// Reached only if no write threw, so a failed store leaves the record flagged as
			// changed.
			this.clearChangeFlag();

		} finally {
			// Runs on success and on exception; pass doRelease false to keep using dbResource
			// after this call.
			if (doRelease)
				dbResource.release();
		}
	}

	@Override
	public Object clone() {
		// The new instance starts from an empty TBasicUdrStruct, and copyTo then fills its map
		// from this record's elements.
		Pcm72SklepDokPunkty sklepDokPunkty = new Pcm72SklepDokPunkty();
		super.copyTo(sklepDokPunkty.elements);
		return sklepDokPunkty;
	}
	
	
}
