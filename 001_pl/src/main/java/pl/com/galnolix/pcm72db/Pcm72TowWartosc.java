/*
 * Maps one row of the TowWartosc table, a Wartosc integer keyed by the TowId and ParId pair. Field
 * values sit in the inherited elements map built by updateStructure. store either updates the row
 * with that key or inserts a new one, using SQL built by the base class. Static helpers return all
 * values of one TowId through an iterator whose rows pass through TTowWartUdrRowConverter, and
 * delete a single value by its key.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72TowWartosc extends SqlDbTable implements Cloneable {
	/**
	 * Key columns, passed to the base-class builders of the update where clause and of the insert.
	 */
	private String[] locFldId = new String[] { "TowId", "ParId" };
	private String locTableName = "TowWartosc";

	public Pcm72TowWartosc() {
		TBasicUdrStruct lUdrData = new TBasicUdrStruct();
		updateStructure(lUdrData);
	}

	public Pcm72TowWartosc(UdrStruct lUdrStruct) {
		updateStructure(lUdrStruct);
	}

	public void setTowId(Integer pTowId) {
		setInteger("TowId", pTowId);
	}

	public Integer getTowId() {
		return getInteger("TowId");
	}

	public void setParId(Integer pParId) {
		setInteger("ParId", pParId);
	}

	public Integer getParId() {
		return getInteger("ParId");
	}

	public void setWartosc(int pWartosc) {
		setInteger("Wartosc", pWartosc);
	}
	
	public int getWartosc() {
		return getInteger("Wartosc");
	}

	/**
	 * Loads the three integer columns from the given UDR into a new map and sets the change flag,
	 * so a freshly built record counts as modified.
	 */
	private void updateStructure(UdrStruct lUdrData) {
		elements = new HashMap<>();
		putInteger("TowId", lUdrData);
		putInteger("ParId", lUdrData);
		putInteger("Wartosc", lUdrData);
		super.setChangeFlag();
	}
	
	public static UdrClosableIterator wczytajWartosci(ISqlDbResource pResource, int pTowId, boolean pReleaseResource) throws ESqlDbException {
		String lSqlStmt = "select TowId, ParId, Wartosc from TowWartosc where TowId = :dTowId";
		ArrayList<ISqlDbStatementNamedParam> lParamList = TSqlDbNamedFactory.createEmptyParamList();
		lParamList.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
		// Each result row goes through TTowWartUdrRowConverter, which fixes the column positions
		// and passes the two key columns through getKeyIdAsInt.
		return TSqlDbNamedFactory.readIteratorWithRowConv(pResource, lSqlStmt, lParamList, new TTowWartUdrRowConverter(), pReleaseResource);		
	}
	
	public static void usunWartosc(ISqlDbResource pResource, int pTowId, int pParId, boolean pReleaseResource) throws ESqlDbException {
		String lSqlStmt = "delete from TowWartosc where TowId = :dTowId and ParId = :dParId";
		ArrayList<ISqlDbStatementNamedParam> lParamList = TSqlDbNamedFactory.createEmptyParamList();
		lParamList.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
		lParamList.add(TSqlDbNamedFactory.createParam("dParId", pParId));
		TSqlDbNamedFactory.write(pResource, lSqlStmt, lParamList, "", pReleaseResource);
	}

	public void store(boolean pPKErrorHandling, ISqlDbResource pResource, boolean pReleaseResource)
			throws ESqlDbException {
		try {
			String lInsertSql;
			if (pPKErrorHandling) {
				// Sprawdzenie, czy rekord o podanym kluczu istnieje w bazie
				ArrayList<ISqlDbStatementNamedParam> lParamList = prepareParams(true);
				String lSelectSql = "select ParId from " + locTableName + " where TowId = :dTowId and ParId = :dParId";
				// A null ParId skips the lookup and goes straight to an insert; otherwise a select
				// by TowId and ParId picks between update and insert.
				boolean lIfExist = getParId()!=null ? (TSqlDbNamedFactory.readStructOrNullWithRowConv(pResource, lSelectSql, lParamList, null,
						false) != null) : false;

				if (lIfExist) {
					boolean lWhereByPK = true;
					// The update reuses lParamList from the lookup, built by prepareParams(true),
					// while both insert branches build their parameters with prepareParams(false).
					String lUpdateSql = prepareUpdateSql(lWhereByPK, locTableName, locFldId, new String[0]);
					// Update rekordu
					TSqlDbNamedFactory.write(pResource, lUpdateSql, lParamList, "", false);
				} else {
					// Rekord o podanym kluczu nie istnieje, moze ale nie musi
					// istniec w bazie rekord z inna identyfikacja
					lInsertSql = prepareInsertSqlSkipIdentityFields(locTableName, new String[0], locFldId);
					// Insert rekordu
					TSqlDbNamedFactory.write(pResource, lInsertSql, prepareParams(false), "", false);
				}
			} else {
				lInsertSql = prepareInsertSqlSkipIdentityFields(locTableName, new String[0], locFldId);
				// Insert rekordu
				TSqlDbNamedFactory.write(pResource, lInsertSql, prepareParams(false), "", false);
			}
			// Zresetowanie flagi zmian -zapamietanie wartosci aktualnych
			clearChangeFlag();
		} finally {
			// The resource is released on success and on failure; clearChangeFlag runs only after
			// a write completes.
			if (pReleaseResource)
				pResource.release();
		}
	}
	
	@Override
	public Object clone()
	{
		// The copy is built by the no-argument constructor and receives the current values through
		// copyTo into its own map.
		Pcm72TowWartosc lClone = new Pcm72TowWartosc();
		super.copyTo(lClone.elements);
		return lClone;
	}
	
	/**
	 * Reshapes each raw result row into a fixed three-column layout: TowId at index 0, ParId at 1
	 * and Wartosc at 2.
	 */
	private static class TTowWartUdrRowConverter implements UdrRowConverter{

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			// The new map ignores the incoming column order, while convertRow still uses the
			// original map to find each value in the raw row. Example: if the raw row has Wartosc
			// first, convertRow reads it from index 0 and writes it to index 2.
			UdrColumnMap lNewMap = UdrFactory.createColumnMap();
			lNewMap.put("TowId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			lNewMap.put("ParId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			lNewMap.put("Wartosc", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			return lNewMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row)
				throws UdrException {
			Object[] lNewRow = new Object[3];
			// Both key columns pass through UdrFactory.getKeyIdAsInt, while Wartosc is copied as
			// it arrives.
			lNewRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("TowId").getColumnNumber()]);
			lNewRow[1] = UdrFactory.getKeyIdAsInt(row[columnMap.get("ParId").getColumnNumber()]);
			lNewRow[2] = row[columnMap.get("Wartosc").getColumnNumber()];
			return lNewRow;
		}
		
	}
}
