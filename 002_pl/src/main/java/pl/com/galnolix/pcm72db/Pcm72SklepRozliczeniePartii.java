/*
 * Maps rows of the SklepRozlPartii table, each keyed by SklepId plus two pairs of document id and
 * sequence, named Roz and Prt, and carrying a decimal Rozliczenie. An instance keeps one row as
 * typed, named fields in the inherited elements map. updateStructure builds that map and store
 * writes it, updating the row when one with the same five keys exists and inserting it otherwise.
 * Static helpers read every row for one Roz document, or delete the rows tied to one Roz or Prt
 * pair, using named-parameter SQL through TSqlDbNamedFactory.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepRozliczeniePartii extends SqlDbTable implements Cloneable {
	
	
	/**
	 * Returns an iterator of whole rows for one Roz document, ordered by RozKolejnosc so the rows
	 * come out in sequence order. The release flag is passed straight to readIteratorWithRowConv,
	 * which then controls when the connection is released.
	 */
	public static UdrClosableIterator wczytajDlaDok(ISqlDbResource poConnTo,
			int poSklepId, int poSklepDokId, boolean poReleaseConn) throws ESqlDbException {

		String lsSql = "select * from SklepRozlPartii where SklepId = :dSklepId and RozSklepDokId = :dSklepDokId order by RozKolejnosc";
		ArrayList loParam = TSqlDbNamedFactory.createEmptyParamList();
		loParam.add(TSqlDbNamedFactory.createParam("dSklepId",poSklepId));
		loParam.add(TSqlDbNamedFactory.createParam("dSklepDokId",poSklepDokId));
		return TSqlDbNamedFactory.readIteratorWithRowConv(poConnTo, lsSql, loParam,null, poReleaseConn);
	}


	/**
	 * The five key columns. store hands them to both SQL builders, and its existence check filters
	 * on the same five columns.
	 */
	private final String idFlds[] = {"SklepId","RozSklepDokId","RozKolejnosc","PrtSklepDokId","PrtKolejnosc"};
	private final String getdateFlds[] = {};
	private final String tblName = "SklepRozlPartii";
	
	
	public Pcm72SklepRozliczeniePartii() {
		this.updateStructure(new TBasicUdrStruct());
	}

	
	public Pcm72SklepRozliczeniePartii(UdrStruct poStruct) {
		this.updateStructure(poStruct);
	}
	
	
	public void setSklepId(int piValue) {
		this.setInteger("SklepId",piValue);
	}		


	public int getSklepId() {
		return this.getInteger("SklepId");
	}		

	public void setRozSklepDokId(int piValue) {
		this.setInteger("RozSklepDokId",piValue);
	}		


	public int getRozSklepDokId() {
		return this.getInteger("RozSklepDokId");
	}		

	public void setRozKolejnosc(int piValue) {
		this.setInteger("RozKolejnosc",piValue);
	}		


	public int getRozKolejnosc() {
		return this.getInteger("RozKolejnosc");
	}		

	public void setPrtSklepDokId(int piValue) {
		this.setInteger("PrtSklepDokId",piValue);
	}		


	public int getPrtSklepDokId() {
		return this.getInteger("PrtSklepDokId");
	}		

	public void setPrtKolejnosc(int piValue) {
		this.setInteger("PrtKolejnosc",piValue);
	}		


	public int getPrtKolejnosc() {
		return this.getInteger("PrtKolejnosc");
	}		

	public void setRozliczenie(INumber piValue) {
		this.setDecimal("Rozliczenie",piValue);
	}		


	public INumber getRozliczenie() {
		return this.getDecimal("Rozliczenie");
	}		

	
	/**
	 * Rebuilds the field map from scratch, registering each column with its type and taking its
	 * value from poStruct, so a row read by wczytajDlaDok can be wrapped by the second
	 * constructor. The change flag is set last, so every newly built object counts as changed
	 * until a store succeeds.
	 */
	private void updateStructure(UdrStruct poStruct) {
		this.elements = new HashMap<>();
		this.putInteger("SklepId",poStruct);
		this.putInteger("RozSklepDokId",poStruct);
		this.putInteger("RozKolejnosc",poStruct);
		this.putInteger("PrtSklepDokId",poStruct);
		this.putInteger("PrtKolejnosc",poStruct);
		this.putDecimal("Rozliczenie",poStruct);
		super.setChangeFlag();
	}

	
	/**
	 * Deletes all rows of the shop whose Roz pair matches the given document and sequence; when
	 * nothing matches, nothing is deleted. The bind names are the same as in usunPozycjePrt, and
	 * only the filtered columns differ.
	 */
	public static void usunPozycjeRoz(ISqlDbResource poConnTo, int poSklepId, int poRozSklepDokId, int poRozKolejnosc, boolean poReleaseConn) throws ESqlDbException {
		String lsSql = "delete from SklepRozlPartii where SklepId = :dSklepId and RozSklepDokId = :dSklepDokId and RozKolejnosc = :dKolejnosc";
		ArrayList loParam = TSqlDbNamedFactory.createEmptyParamList();
		loParam.add(TSqlDbNamedFactory.createParam("dSklepId",poSklepId));
		loParam.add(TSqlDbNamedFactory.createParam("dSklepDokId",poRozSklepDokId));
		loParam.add(TSqlDbNamedFactory.createParam("dKolejnosc",poRozKolejnosc));
		TSqlDbNamedFactory.write(poConnTo, lsSql, loParam, "", poReleaseConn);
	}


	/**
	 * Same as usunPozycjeRoz, but it filters on the Prt pair instead of the Roz pair.
	 */
	public static void usunPozycjePrt(ISqlDbResource poConnTo, int poSklepId, int poPrtSklepDokId, int poPrtKolejnosc, boolean poReleaseConn) throws ESqlDbException {
		String lsSql = "delete from SklepRozlPartii where SklepId = :dSklepId and PrtSklepDokId = :dSklepDokId and PrtKolejnosc = :dKolejnosc";
		ArrayList loParam = TSqlDbNamedFactory.createEmptyParamList();
		loParam.add(TSqlDbNamedFactory.createParam("dSklepId",poSklepId));
		loParam.add(TSqlDbNamedFactory.createParam("dSklepDokId",poPrtSklepDokId));
		loParam.add(TSqlDbNamedFactory.createParam("dKolejnosc",poPrtKolejnosc));
		TSqlDbNamedFactory.write(poConnTo, lsSql, loParam, "", poReleaseConn);
	}


	/**
	 * The select and the write both run with release set to false, so the connection stays open
	 * between them. The finally block then releases it once if poReleaseConn is set, even when a
	 * call throws. With pbCheckExists false, an insert is always issued.
	 */
	public void store(boolean pbCheckExists, ISqlDbResource poConnTo, boolean poReleaseConn) throws ESqlDbException {
		try {
			if (pbCheckExists) {
				boolean lbExists = false;
				ArrayList loParam = this.prepareParams(false);
				String lsSql = "select RozSklepDokId from SklepRozlPartii where SklepId = :dSklepId and RozSklepDokId = :dRozSklepDokId and RozKolejnosc = :dRozKolejnosc and PrtSklepDokId = :dPrtSklepDokId and PrtKolejnosc = :dPrtKolejnosc";
				// Any returned row counts as existing, and the update reuses the loParam list
				// built for this select.
				Object loRes = TSqlDbNamedFactory.readStructOrNullWithRowConv(poConnTo, lsSql, loParam, null, false);
				if (loRes != null) {
					lbExists = true;
				}
				if (lbExists) {
					TSqlDbNamedFactory.write(poConnTo, this.prepareUpdateSql(true, this.tblName, this.idFlds,this.getdateFlds), loParam, "", false);
				} else {
					TSqlDbNamedFactory.write(poConnTo, this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds,this.idFlds), this.prepareParams(false), "", false);
				}
			} else {
				TSqlDbNamedFactory.write(poConnTo, this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds,this.idFlds), this.prepareParams(false), "", false);
			}
			// Reached only if the write did not throw, so a failed store leaves the change flag
			// set.
			super.clearChangeFlag();
		} finally {
			if (poReleaseConn) {
				poConnTo.release();
			}
		}
	}
	

	@Override
	public Object clone() {
		// The new object already has every field registered by its constructor, and copyTo is
		// given that map to receive this object's values.
		Pcm72SklepRozliczeniePartii loClonedObject = new Pcm72SklepRozliczeniePartii();
		super.copyTo(loClonedObject.elements);
		return loClonedObject;
	}

	
}
