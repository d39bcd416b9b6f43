/*
 * Maps the KthTypOs link table, whose rows pair a KontrId with a TypOsId and whose key is the two
 * columns together. Static methods read one pair, read all pairs for a KontrId (as entities, or as
 * a table holding only TypOsId), or delete a pair. store and insert add a pair. isExistsTable
 * reports false until sprawdzWersjeBazy has found the table, and that flag is shared by all
 * callers.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
* Base table class for KthTypOs table.<br>
**/
public class Pcm72KthTypOs extends SqlDbTable implements Cloneable {
	private static boolean locIsExistsTable = false;

	private static String[] idFlds = new String[]{
		"KontrId", "TypOsId" // PK
	};
	/**
	 * Empty list passed as the second argument to every insert statement built here.
	 */
	private static String[] getdatetab = new String[] {
	};
	private static String tblName = "KthTypOs";

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	public static void sprawdzWersjeBazy(ISqlDbResource rc, boolean closeRc) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, rc, closeRc);
	}

	/**
	 * Compares only the two key fields. Both entities must have non-null KontrId and TypOsId,
	 * since compareTo is called on them.
	 */
	public static boolean equals(Pcm72KthTypOs dataSet1, Pcm72KthTypOs dataSet2) {
		if (dataSet1.getKontrId().compareTo(dataSet2.getKontrId()) != 0) return false;
		if (dataSet1.getTypOsId().compareTo(dataSet2.getTypOsId()) != 0) return false;
		return true;
	}

	/**
	* Create an entity with no backing data.
	**/
	public Pcm72KthTypOs(){
		super();
		updateStructure(new TBasicUdrStruct());
	}

	/**
	* Create an entity from SqlDbTable udr representation.
	**/
	public Pcm72KthTypOs(UdrStruct decodeStruct){
		super();
		updateStructure(decodeStruct);
	}

	public void setKontrId(Integer value){
		setInteger("KontrId", value);
	}

	public Integer getKontrId(){
		return getInteger("KontrId");
	}

	public void setTypOsId(Integer value){
		setInteger("TypOsId", value);
	}

	public Integer getTypOsId(){
		return getInteger("TypOsId");
	}

	/**
	* Updates internal structures for entity.
	**/
	private void updateStructure(UdrStruct src){
		elements = new HashMap<>();
		putInteger("KontrId", src);
		putInteger("TypOsId", src);
		super.setChangeFlag();
	}

	/**
	* Returns UdrStructure for SqlDbTable.
	**/
	public UdrStruct asUdr(){
		return super.toUdr(false);
	}

	/**
	 * Parameters come in TypOsId, KontrId order. Returns null when the pair does not exist, and
	 * closeRc is passed on to the read.
	 */
	public static Pcm72KthTypOs wczytaj(ISqlDbResource rc, int TypOsId, int KontrId, boolean closeRc) throws ESqlDbException{
		Pcm72KthTypOs retCls = null;

		String qry;
		qry = "select * from " + tblName + " where TypOsId=:dTypOsId and KontrId = :dKontrId";

		ArrayList qryPar = TSqlDbNamedFactory.createEmptyParamList();
		qryPar.add(TSqlDbNamedFactory.createParam("dKontrId", KontrId));
		qryPar.add(TSqlDbNamedFactory.createParam("dTypOsId", TypOsId));

		UdrStruct dataSet = TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, qry, qryPar, null, closeRc);
		if (dataSet != null) {
			retCls = new Pcm72KthTypOs(dataSet);
		}
		return retCls;
	}

	/**
	 * Never releases rc; only the iterator is closed, in finally. Returns an empty list when the
	 * KontrId has no rows.
	 */
	public static List<Pcm72KthTypOs> wczytaj(ISqlDbResource rc, int anKontrId) throws  ESqlDbException, UdrException{
		List<Pcm72KthTypOs> retList = new ArrayList<Pcm72KthTypOs>();

		String qry = "SELECT * FROM " + tblName + " WHERE KontrId = :dKontrId";
		ArrayList qryPar = TSqlDbNamedFactory.createEmptyParamList();
		qryPar.add(TSqlDbNamedFactory.createParam("dKontrId", anKontrId));
		UdrClosableIterator ICur = null;
		try {
			ICur = TSqlDbNamedFactory.readIteratorWithRowConv(rc, qry, qryPar, null, false);
			while(ICur.next()){
				retList.add(new Pcm72KthTypOs(ICur.getCurrentValue()));
			}
		} finally {			
			if (ICur != null) {
				ICur.close();
			}
		}
		return retList;
	}

	/**
	 * Builds a table of STRUCT elements, each holding only TypOsId. For example, rows (5,1) and
	 * (5,3) for KontrId 5 give two elements with TypOsId 1 and 3. anCloseRc is passed on to the
	 * read.
	 */
	public static TBaseUdrTable wczytajAsUdrTable(ISqlDbResource rc, int anKontrId, boolean anCloseRc) throws ESqlDbException, UdrException{
		TBaseUdrTable retTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

		String qry = "SELECT * FROM " + tblName + " WHERE KontrId = :dKontrId";
		ArrayList qryPar = TSqlDbNamedFactory.createEmptyParamList();
		qryPar.add(TSqlDbNamedFactory.createParam("dKontrId", anKontrId));
		UdrClosableIterator ICur = null;
		try {
			ICur = TSqlDbNamedFactory.readIteratorWithRowConv(rc, qry, qryPar, null, anCloseRc);
			while(ICur.next()){
				Integer typOsId = ICur.getCurrentValue().getFieldIntegerValue("TypOsId");
				TBasicUdrStruct lUdr = new TBasicUdrStruct();
				lUdr.addIntegerValue("TypOsId", typOsId);
				retTab.addElement(lUdr);
			}
		} finally {			
			if (ICur != null) {
				ICur.close();
			}
		}
		ICur.close();
		return retTab;
	}


	/**
	 * Takes KontrId before TypOsId, the reverse of wczytaj. The closeRc argument is passed on to
	 * the write, which releases the resource when it is true.
	 */
	public static void usun(ISqlDbResource rc, int KontrId, int TypOsId, boolean closeRc) throws ESqlDbException{
		String qry = "delete from " + tblName + " where TypOsId=:dTypOsId and KontrId = :dKontrId";

		ArrayList qryPar = TSqlDbNamedFactory.createEmptyParamList();
		qryPar.add(TSqlDbNamedFactory.createParam("dKontrId", KontrId));
		qryPar.add(TSqlDbNamedFactory.createParam("dTypOsId", TypOsId));

		TSqlDbNamedFactory.write(rc, qry, qryPar, "", closeRc);
	}

	/**
	* Stores an entity in database.
	**/
	public void store(boolean isLookup, ISqlDbResource rc, boolean closeRc) throws ESqlDbException {
		try {
			if (isLookup) {
				String qry;
				boolean exists;

				ArrayList qryPar = prepareParams(true);
				// Existence is checked on the full key, both TypOsId and KontrId.
				qry = "select KontrId from " + tblName + " where TypOsId=:dTypOsId and KontrId = :dKontrId";
				UdrStruct dataSet = TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, qry, qryPar, null, false);
				exists = (dataSet != null);

				// An existing pair needs no update, since both columns form the key, so only a
				// missing pair is inserted. Storing (5,3) twice with lookup therefore writes one
				// row.
				if (!exists) {
					qry = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
					qryPar = prepareParams(false);
					TSqlDbNamedFactory.write(rc, qry, qryPar, "", false);
				}
			} else {
				// Without lookup the pair is inserted with no existence check.
				String qry;
				qry = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
				ArrayList qryPar = prepareParams(false);
				TSqlDbNamedFactory.write(rc, qry, qryPar, "", false);
			}
			// Reached only after the write returns without an exception.
			clearChangeFlag();
		} finally {
			// The resource is released only on request, so callers passing false keep it open for
			// further work.
			if (closeRc) {
				rc.release();
			}
		}
	}

	/**
	 * Performs the same insert as store without lookup, but never releases rc.
	 */
	public void insert(ISqlDbResource rc) throws ESqlDbException {
		String qry;
		qry = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
		ArrayList qryPar = prepareParams(false);
		TSqlDbNamedFactory.write(rc, qry, qryPar, "", false);
		clearChangeFlag();
	}

	/**
	* Creates a copy of the entity.
	**/
	@Override
	public Object clone(){
		// Starts from an empty entity and copies the field map into it.
		Pcm72KthTypOs retEntity = new Pcm72KthTypOs();
		super.copyTo(retEntity.elements);
		return retEntity;
	}

}
