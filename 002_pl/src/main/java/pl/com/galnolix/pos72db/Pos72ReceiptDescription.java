/*
 * Maps the ReceiptDescription table, where one receipt description of a given DescType is kept as
 * several rows of at most 255 characters numbered by Ordinal. write splits the in-memory
 * Description with getDescription255, calls dbxDelete, inserts one row per chunk and then restores
 * the caller's Ordinal and Description. read and wczytaj select the rows; doRead fills the key
 * fields from the first row and has connectDescriptionParts sort the chunks by Ordinal and join
 * them. The static helpers run their own SQL: a per-type map for one receipt, two lookups joined
 * with Receipt, and a delete of one type.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Pozycje z tabeli ReceiptDescription w bazie Pos72
 */
public class Pos72ReceiptDescription extends Entity {
	
	/**
	 * Konstruktor
	 */
	public Pos72ReceiptDescription() {
		// Starts from an empty struct so every column is still registered in this entity.
		this(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor 
	 * @param s - Struktura danych
	 */
	public Pos72ReceiptDescription(UdrStruct s) {
		// Passes false as throwExOnMissingField, so a struct lacking one of the five columns does
		// not stop construction.
		updateStructure(s, false);
	}
	
	/**
	 * Metoda generująca metody "get" i "set" dla elementów standardowych
	 * Metodę wykonuje generator kodu.
	 */
	public final static void main(String[] args) {
		generateGetAndSet(Pos72ReceiptDescription.class);
		generateUpdateStructure(Pos72ReceiptDescription.class);
	}
	
	@Override
	protected String getTableName() {
		return "ReceiptDescription";
	}

	/**
	 * Zapisuje opis paragonu do bazy danych. W tabeli opis zapisany jest w blokach (rekordach) po 255 znaków
	 * @return identyfikator paragonu
	 * @throws ESqlDbException
	 */
	public int write(ISqlDbResource res, String tableName, boolean closeTransaction, String... transaction) throws ESqlDbException {
		// Ordinal and Description are saved because the loop overwrites them for each chunk; the
		// finally block puts them back even if an insert throws.
		int ordinal = getOrdinal();
		String orgDesc = getDescription();

		try {
			// dbxDelete runs before any insert so the chunks written below replace what it removes
			// instead of being added next to it.
			dbxDelete(res, closeTransaction);
			// Example: a 600-character description gives chunks of 255, 255 and 90 characters,
			// stored with Ordinal 0, 1 and 2.
			String[] parts = getDescription255();
			for (int i = 0; i < parts.length; i++) {
				setOrdinal(i);
				setDescription(parts[i]);

				// Insert do bazy
				dbxInsert(tableName, res, closeTransaction, transaction);
			}
		} finally {
			setOrdinal(ordinal);
			setDescription(orgDesc);
		}

		// write never changes ReceiptId, so this is the value the caller set before the call.
		return getReceiptId();
	}

	/**
	 * Metoda, wykonująca select z bazy danych
	 */
	public void read(ISqlDbResource res, boolean closeTransaction) throws ESqlDbException, UdrException {
		// doRead returns null when no row matches, and Description then becomes an empty string;
		// it also overwrites ReceiptId, PosId and DescType from the first row.
		String desc = doRead(dbxSelect(res, closeTransaction));
		
		if(null != desc) {
			setDescription(desc);
		} else {
			setDescription("");
		}
	}
    /**
     * Metoda sklejająca opisy
     * @throws UdrException
     */
    private String doRead(UdrClosableIterator itr) throws UdrException {
        // desc stays null when the iterator is null or yields no rows, which is how wczytaj tells
        // a missing description from an empty one.
        String desc = null;
        List<DescriptionPart> descParts = new ArrayList<DescriptionPart>();

		try {
			if (null != itr) {
				// Only the first row copies the key columns into this object; every row, the first
				// included, contributes one chunk.
				if (itr.next()) {
					UdrStruct r = itr.getCurrentValue();
	
					setReceiptId(r.getFieldIntegerValue("ReceiptId"));
					setPosId(r.getFieldIntegerValue("PosId"));
					setDescType(r.getFieldIntegerValue("DescType"));
					DescriptionPart descPart = new DescriptionPart();
					descPart.ordinal = r.getFieldIntegerValue("Ordinal");
					descPart.description = r.getFieldStringValue("Description");
					descParts.add(descPart);
				}
	
				while (itr.next()) {
					UdrStruct r = itr.getCurrentValue();
					DescriptionPart descPart = new DescriptionPart();
					descPart.ordinal = r.getFieldIntegerValue("Ordinal");
					descPart.description = r.getFieldStringValue("Description");
					descParts.add(descPart);
				}
				
				if(descParts.size() > 0) {
					desc = connectDescriptionParts(descParts);
				}
				itr.close();
			}
		} finally {
			// Closes the iterator even when reading a field throws.
			if (null != itr) {
				itr.close();
			}
		}
        return desc;
    }

	/**
	 * Builds a fresh object from the three key values and returns it with the joined description,
	 * or null when no row of that type exists.
	 */
	public static Pos72ReceiptDescription wczytaj(ISqlDbResource r, int PosId, int ReceiptId, int DescTyp, boolean closeTransaction) throws ESqlDbException, UdrException {
		String desc;
		Pos72ReceiptDescription obj = new Pos72ReceiptDescription();
		obj.setPosId(PosId);
		obj.setReceiptId(ReceiptId);
		obj.setDescType(DescTyp);
		desc = obj.doRead(obj.dbxSelect(r, closeTransaction));
		if(desc != null) {
			obj.setDescription(desc);
			return obj; 
		}
		return null;
	}	
	
    /**
     * Joins, per DescType, all Description rows of one receipt in the Ordinal order given by the
     * SQL ORDER BY; e.g. rows (type 1, ord 0, "ab"), (1, 1, "cd"), (2, 0, "x") give {1="abcd",
     * 2="x"}. Any Throwable is rethrown as Exception, and the resource is released in finally when
     * closeTransaction is true.
     */
    public static HashMap<Integer, String> wczytajMapeDlaReceipt(ISqlDbResource r, int posId, int receiptId, boolean closeTransaction) throws Exception {
        HashMap<Integer, String> mapa = new HashMap<Integer, String>();
    	try {
    		String sq = "select * from ReceiptDescription where PosId=:dPosId and ReceiptId = :dReceiptId order by DescType, Ordinal";
    		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    		params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
    		params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));

    		// false is passed so the iterator does not release the resource itself; the finally
    		// block below does that once.
    		UdrClosableIterator itr = TSqlDbNamedFactory.readIteratorWithRowConv(r, sq, params, null, false);
    		while ( itr.next() ) {
    			UdrStruct s = itr.getCurrentValue();
    			Integer typ = s.getFieldIntegerValue("DescType");
    			String desc = s.getFieldStringValue("Description");
    			String priorDesc = mapa.get(typ);
    			
    			// The first chunk of a type starts from an empty string, since concatenating with
    			// a null would prepend the text "null".
    			if(null == priorDesc) {
    				priorDesc = "";
    			}
    			mapa.put(typ, priorDesc + desc);
    		} 
    		itr.close();
    	} catch ( Throwable e ) {
    		throw new Exception(e.getMessage(), e);
    	} finally {
    		if ( closeTransaction ){
    			r.release();
    		}
    	}
    	return mapa;
    }
    

    /**
     * Returns an open iterator; the caller must close it. When closeTransaction is true the
     * resource is released when the iterator is closed, or at once if the read fails.
     */
    public static UdrClosableIterator readFrozenReceiptsExtRecInfo(ISqlDbResource r, boolean closeTransaction) throws ESqlDbException {
            // Selects rows of DescType 22 joined to receipts of Type 20, newest ReceiptId first,
            // with the keys aliased FrozenReceiptId and FrozenPosId.
            return TSqlDbNamedFactory.readIteratorWithRowConv(r, 
                    "SELECT rd.ReceiptId AS FrozenReceiptId, rd.PosId AS FrozenPosId, rd.Description AS Description FROM " + 
            			"ReceiptDescription rd JOIN Receipt r " +
            			"ON r.ReceiptId = rd.ReceiptId AND r.PosId = rd.PosId " +		
            			"WHERE r.Type = 20 AND rd.DescType = 22 order by FrozenReceiptId desc", new ArrayList<>(), null, closeTransaction);
    }
    
	/**
	 * Finds the receipt of Type 20 whose DescType 46 row has Description equal to the given
	 * string, returning {PosId, ReceiptId} or null when none matches. Any Throwable is rethrown as
	 * ESqlDbException, and the resource is released in finally when closeTransaction is true.
	 */
	public static int[] readFrozenReceiptIdByTransUUID(ISqlDbResource res, String UUID, boolean closeTransaction) throws ESqlDbException {		
    	int[] id = null;
		try {
			String query = "select rd.* from ReceiptDescription rd join Receipt r on (r.PosId = rd.PosId and r.ReceiptId = rd.ReceiptId) where rd.Description=:dDescription and rd.DescType = :dDescType and r.Type = :dType";
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dDescription", UUID));
			params.add(TSqlDbNamedFactory.createParam("dDescType", 46));
			params.add(TSqlDbNamedFactory.createParam("dType", 20));
			UdrStruct r = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, query, params, null, false);
			if(r != null) {
				id = new int[2];
				// getKeyIdAsInt turns the key column object into an int; index 0 holds PosId and
				// index 1 ReceiptId.
				id[0] = UdrFactory.getKeyIdAsInt(r.getFieldObjectValue("PosId"));
				id[1] = UdrFactory.getKeyIdAsInt(r.getFieldObjectValue("ReceiptId"));
			}
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(closeTransaction) {
				res.release();
			}
		}
		return id;
	}
	
	/**
	 * Metoda kasująca opisy podanego typu dla podanego receiptu
	 */
	public static void usun(ISqlDbResource r, int PosId, int ReceiptId, int DescTyp, boolean closeTransaction) throws ESqlDbException {
		// Removes every chunk of the given type at once, because Ordinal is not in the WHERE
		// clause.
		String sq = "delete from ReceiptDescription where PosId=:dPosId and ReceiptId=:dReceiptId and DescType=:dDescType";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", PosId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", ReceiptId));
			params.add(TSqlDbNamedFactory.createParam("dDescType", DescTyp));
			TSqlDbNamedFactory.write(r, sq, params, "", closeTransaction);
	}
	
	// GET/SET Properties
	//
	/**
	 * Pole: ReceiptId
	 */
	public Integer getReceiptId() {
		return getInteger("ReceiptId");
	}
	public void setReceiptId(Integer value) {
		setInteger("ReceiptId", value);
	}
	
	/**
	 * Pole: PosId
	 */
	public Integer getPosId() {
		return getInteger("PosId");
	}
	public void setPosId(Integer value) {
		setInteger("PosId", value);
	}
	
	/**
	 * Pole: DescType
	 */
	public Integer getDescType() {
		return getInteger("DescType");
	}
	public void setDescType(Integer value) {
		setInteger("DescType", value);
	}
	
	/**
	 * Pole: Ordinal
	 */
	public Integer getOrdinal() {
		return getInteger("Ordinal");
	}
	/**
	 * write still calls this setter to number the chunks it inserts.
	 */
	@Deprecated
	public void setOrdinal(Integer value) {
		setInteger("Ordinal", value);
	}
	
	/**
	 * Pole: Description
	 */
	public String getDescription() {
		return getString("Description");
	}
	public void setDescription(String value) {
		setString("Description", value);
	}
	
	
	/**
	 * Funkcja tworzy strukturę danych dla pojedynczego rekordu
	 * @param s struktura - zawierająca dane
	 */
	private void updateStructure(UdrStruct s, boolean throwExOnMissingField) {
		putIdInteger("ReceiptId", s, false, throwExOnMissingField);
		putIdInteger("PosId", s, false, throwExOnMissingField);
		putIdInteger("DescType", s, false, throwExOnMissingField);
		putInteger("Ordinal", s, throwExOnMissingField);		
		putString("Description", s, throwExOnMissingField);
	}
	
	/**
	 * Funkcja pomocnicza. Metoda dzieli pole Description na bloki (rekordy) o długości 255 znaków
	 * @return - Tablica zawierająca części opisu o max. długości 255 znaków
	 */
	private String[] getDescription255() {
		// A null or empty description yields one empty chunk, so write still inserts a single row;
		// a text of only spaces trims to empty and yields an empty array, so write inserts no row.
		List<String> tab = new ArrayList<String>();
		String desc = getString("Description");
		if((desc != null) && (desc.length() > 0)) {
			desc = desc.trim();
			while (desc.length() > 0) {
				if(desc.length() > 255) {
					// Example: a 300-character text gives "first 255" and then the remaining 45
					// characters on the next pass.
					tab.add(desc.substring(0, 255));
					desc = desc.substring(255);
				} else {
					tab.add(desc);
					desc = "";
				}
			}
		} else {
			tab.add("");
		}
		return tab.toArray(new String[0]);
	}
	
	/**
	 * Bubble-sorts the parts by ascending ordinal in place and then concatenates them; each pass
	 * moves the largest remaining ordinal to the end, so lastIndex shrinks by one. Example:
	 * ordinals 2, 0, 1 become 0, 1, 2 after the first pass.
	 */
	private String connectDescriptionParts(List<DescriptionPart> descParts) {
		StringBuilder sb;
		int lastIndex;
		
		lastIndex = descParts.size() - 1;
		
		for( int i = 0; i < descParts.size() - 1; i++) {
			for( int j = 0; j < lastIndex; j++) {
				if(descParts.get(j).ordinal > descParts.get(j + 1).ordinal) {
					DescriptionPart p = descParts.get(j);
					descParts.set(j, descParts.get(j + 1));
					descParts.set(j + 1, p);
				}
			}
			lastIndex--;
		}
		
		sb = new StringBuilder("");
		
		for( int i = 0; i < descParts.size(); i++) {
			sb.append(descParts.get(i).description);
		}
		
		return sb.toString();
	}
	
	/**
	 * Holds one row's Ordinal and text while doRead collects and sorts the chunks.
	 */
	private class DescriptionPart {
		public int ordinal;
		public String description;
	}
	

}
