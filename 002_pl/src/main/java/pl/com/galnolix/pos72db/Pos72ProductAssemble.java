/*
 * Stores a long text under a Name as a sequence of ProductAssemble rows, numbered by Ordinal from
 * 1, each holding at most 255 characters in Description. zapisz splits the text and matches the
 * pieces against the rows already stored for that Name. It inserts or updates each piece through
 * store and deletes rows past the new end, inside a transaction it opens itself when none is
 * active. wczytajByName rebuilds the text by concatenating Description in Ordinal order. A true
 * commit flag on the static methods releases the resource in finally, so nested calls pass false
 * to keep it open.
 */
package pl.com.galnolix.pos72db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72ProductAssemble extends SqlDbTable {
	/**
	 * LastUpdate is passed as the second field list to both the insert builder and the update
	 * builder in store.
	 */
	private String[] tsFlds	   = { "LastUpdate" };
	/**
	 * Name and Ordinal together identify one row; they key the update statement and match the
	 * where clause of the existence query.
	 */
	private String[] idFlds        = { "Name", "Ordinal" };
	private String tableName       = "ProductAssemble";

	/**
	 * Deletes the single chunk for one Name and Ordinal. Database errors are rethrown as a plain
	 * Exception that keeps the original as its cause.
	 */
	static public void usun(ISqlDbResource rsrc, String name, int ordinal, boolean commit) throws Exception {
		try {
			String clause = "delete from ProductAssemble where Name = :dName and Ordinal = :dOrdinal";
			ArrayList<ISqlDbStatementNamedParam> pl=TSqlDbNamedFactory.createEmptyParamList();
			pl.add(TSqlDbNamedFactory.createParam("dName", name));
			pl.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));

			TSqlDbNamedFactory.write(rsrc, clause, pl, "", false);
			
		} catch (ESqlDbException ex) {
			throw new Exception(ex.getMessage(),ex);
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
	}

	/**
	 * Returns null when no row matches the Name and Ordinal pair; otherwise it returns that row as
	 * an object.
	 */
	static public Pos72ProductAssemble wczytaj(ISqlDbResource rsrc, String name, int ordinal,
			boolean commit) throws Exception {
		try {
			String clause = "select * from ProductAssemble where Name = :dName and Ordinal = :dOrdinal";
			ArrayList<ISqlDbStatementNamedParam> pl=TSqlDbNamedFactory.createEmptyParamList();
			pl.add(TSqlDbNamedFactory.createParam("dName", name));
			pl.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
			
			UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, clause, pl, null, false);
			if (rec == null){
				return null;
			}
			return new Pos72ProductAssemble(rec);
			
		} catch (ESqlDbException ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
	}

	/**
	 * Returns the rows for a Name sorted by Ordinal, or an empty list when there are none.
	 */
	static public ArrayList<Pos72ProductAssemble> wczytajListeByName(ISqlDbResource rsrc, String name,
			boolean commit) throws Exception {
		ArrayList<Pos72ProductAssemble> lista = new ArrayList<Pos72ProductAssemble>();
		try {
			String clause = "select * from ProductAssemble where Name = :dName order by Ordinal";
			ArrayList<ISqlDbStatementNamedParam> pl=TSqlDbNamedFactory.createEmptyParamList();
			pl.add(TSqlDbNamedFactory.createParam("dName", name));
			
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, clause, pl, null, false);
			while (it.next()) {
				Pos72ProductAssemble act = new Pos72ProductAssemble(it.getCurrentValue());
				lista.add(act);
			}
			it.close();
			
		} catch (ESqlDbException ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
		return lista;
	}

	/**
	 * Rebuilds the text split up by zapisz by appending each Description in Ordinal order. Returns
	 * an empty string when the Name has no rows.
	 */
	static public String wczytajByName(ISqlDbResource rsrc, String name, boolean commit)
			throws Exception {
		String expr = "";
		try {
			String clause = "select * from ProductAssemble where Name = :dName order by Ordinal";
			ArrayList<ISqlDbStatementNamedParam> pl=TSqlDbNamedFactory.createEmptyParamList();
			pl.add(TSqlDbNamedFactory.createParam("dName", name));
			
			UdrClosableIterator it =TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, clause, pl, null, false);
			
			while (it.next()) {
				Pos72ProductAssemble act = new Pos72ProductAssemble(it.getCurrentValue());
				expr += act.getDescription();
			}
			it.close();
			
		} catch (ESqlDbException ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
		return expr;
	}

	/**
	 * Worked case: a 600-character text is cut into pieces of 255, 255 and 90 characters with
	 * Ordinals 1, 2 and 3. If the Name previously had five rows, rows 1 to 3 are updated and rows
	 * 4 and 5 are deleted. An empty text produces no pieces, so every existing row of the Name is
	 * deleted.
	 */
	static public void zapisz(ISqlDbResource rsrc, String name, String expr, boolean commit)
			throws Exception {
		// Set only when this call opened the transaction, so the call commits or rolls back only
		// its own transaction and leaves a caller's transaction alone.
		boolean mustClose = false;
		ArrayList<String> lpom = new ArrayList<String>();
		try {
			// Split the text into chunks of at most 255 characters, one per Ordinal.
			while (!expr.isEmpty()) {
				String nexpr = "";
				if (expr.length() > 255) {
					nexpr = expr.substring(0, 255);
					expr = expr.substring(255);
				} else {
					nexpr = expr;
					expr = "";
				}
				lpom.add(nexpr);
			}
			// Existing rows are read with commit false, so the resource stays open for the writes
			// that follow.
			ArrayList<Pos72ProductAssemble> lpas = wczytajListeByName(rsrc, name, false);
			HashMap<Integer, Pos72ProductAssemble> hpas = new HashMap<Integer, Pos72ProductAssemble>();
			for(int i=0; i<lpas.size(); i++){
				// Indexing the rows by Ordinal lets each piece find its stored row directly.
				hpas.put(lpas.get(i).getOrdinal(), lpas.get(i));
			}
			
			// The existing rows are read before this point, so only the writes and deletes run
			// inside the transaction.
			if (!rsrc.isInTransaction()) {
				rsrc.startTransaction();
				mustClose = true;
			}
			for (int i = 0; i < lpom.size(); i++) {
				Integer ordinal = i + 1;
				Pos72ProductAssemble act = hpas.get(ordinal);
				if (act == null) {
					act = new Pos72ProductAssemble();
					act.setName(name);
					act.setOrdinal(ordinal);
				}
				act.setDescription(lpom.get(i));
				// store with updateMode true checks again whether the Name and Ordinal row exists,
				// and commit false keeps the resource open.
				act.store(true, rsrc, false);
				// Removing the handled Ordinal means the map ends up holding only rows beyond the
				// new last piece.
				hpas.remove(ordinal);
			}
			// Remove chunks left over from a longer previous text.
			for (Integer a : hpas.keySet()){
				usun(rsrc, name,  a.intValue(), false);
			}
			if (mustClose) {
				rsrc.commitTransaction();
			}
		} catch (ESqlDbException ex) {
			// A rollback is attempted only for a transaction this call opened, and only if it is
			// still active. The error is then rethrown, wrapped first when it is a database error.
			if (mustClose) {
				if (rsrc.isInTransaction())
					rsrc.rollbackTransaction();
			}
			throw new Exception(ex.getMessage(), ex);
		} catch (Exception ex) {
			if (mustClose) {
				if (rsrc.isInTransaction())
					rsrc.rollbackTransaction();
			}
			throw ex;
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
	}

	public Pos72ProductAssemble() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72ProductAssemble(UdrStruct aStruct) {
		super();
		updateStructure(aStruct);
	}

	public String getName() {
		return getString("Name");
	}

	public void setName(String aName) {
		setString("Name", aName);
	}

	public Integer getOrdinal() {
		return getInteger("Ordinal");
	}

	public void setOrdinal(Integer aOrdinal) {
		setInteger("Ordinal", aOrdinal);
	}

	public String getDescription() {
		return getString("Description");
	}

	public void setDescription(String aDescription) {
		setString("Description", aDescription);
	}

	public IDateTime getCreation() {
		return getDateTime("Creation");
	}

	public void setCreation(IDateTime aCreation) {
		setDateTime("Creation", aCreation);
	}

	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	public void setLastUpdate(IDateTime aLastUpdate) {
		setDateTime("LastUpdate", aLastUpdate);
	}

	private void updateStructure(UdrStruct udr) {
		/**
		 * Struktura danych
		 */
		elements = new HashMap<>();
		// Name and Ordinal are the key columns. Creation and LastUpdate are date-time fields that
		// zapisz never sets.
		putString("Name", udr);
		putInteger("Ordinal", udr, false);
		putString("Description", udr);
		putDateTime("Creation", udr);
		putDateTime("LastUpdate", udr);
		super.setChangeFlag();
	}

	/**
	 * With updateMode true, the existence query on Name and Ordinal picks update or insert; with
	 * updateMode false, it inserts directly. The insert passes no identity fields to skip, since
	 * Name and Ordinal come from the caller.
	 */
	public void store(boolean updateMode, ISqlDbResource rsrc, boolean commit) throws ESqlDbException {
		
		try {
			boolean exists = false;
			if (updateMode) {
				List<Object[]> dbParams = prepareParams(true);
				String  existenceQuery = "select Name from " + tableName 
					+ " where Name = :dName and Ordinal = :dOrdinal";

				exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, existenceQuery, dbParams, null, false)!=null;
				
				
				if (!exists) {
					String insertQuery = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, new String[] {});

					TSqlDbNamedFactory.write(rsrc, insertQuery, prepareParams(false), "",   false);
				} else {
					String updateQuery = prepareUpdateSql(true, tableName, idFlds, tsFlds);

					// The update reuses the parameter list already built for the existence query.
					TSqlDbNamedFactory.write(rsrc, updateQuery, dbParams, "", false);					
				}
			} else {
				String insertQuery = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, new String[] {});

				TSqlDbNamedFactory.write(rsrc, insertQuery, prepareParams(false), "", false);
			}
			// Reached only after a successful write, so a failed store leaves the change flag set.
			clearChangeFlag();
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
	}

}
