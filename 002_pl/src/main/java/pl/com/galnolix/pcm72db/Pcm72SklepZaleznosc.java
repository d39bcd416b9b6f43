/*
 * Stores links between shop documents: each SklepZaleznosc row ties a document (SklepId,
 * SklepDokId) to its predecessor (PoprzedniSklepId, PoprzedniSklepDokId). Static helpers read
 * links forward from a predecessor or back from a document, or delete a document's link, and
 * instances hold one row and write it with store. The two readers and store release the resource
 * in finally when their flag is set, while usun hands its flag to write.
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
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SklepZaleznosc extends SqlDbTable implements Cloneable {


	public Pcm72SklepZaleznosc() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepZaleznosc(UdrStruct udr) {
		super();
		updateStructure(udr);
	}
	
	public void setSklepDokId(int value) {
		setInteger("SklepDokId", value);
	}
	
	public int getSklepDokId() {
		return (getInteger("SklepDokId"));
	}
	
	public void setSklepId(int value) {
		setInteger("SklepId", value);
	}
	
	public int getSklepId() {
		return (getInteger("SklepId"));
	}
	
	/**
	 * The predecessor fields take and return Integer, unlike the int key fields.
	 */
	public void setPoprzedniSklepDokId(Integer value) {
		setInteger("PoprzedniSklepDokId", value);
	}
	
	public Integer getPoprzedniSklepDokId() {
		return (getInteger("PoprzedniSklepDokId"));
	}
	
	public void setPoprzedniSklepId(Integer value) {
		setInteger("PoprzedniSklepId", value);
	}
	
	public Integer getPoprzedniSklepId() {
		return (getInteger("PoprzedniSklepId"));
	}
	
	
	/**
	 * A new map with the four columns from udr; the object ends up marked as changed.
	 */
	private void updateStructure(UdrStruct udr) {
		elements = new HashMap<>();
		
		putInteger("SklepId", udr);
		putInteger("SklepDokId", udr);
		putInteger("PoprzedniSklepId", udr);
		putInteger("PoprzedniSklepDokId", udr);
		
		super.setChangeFlag();
	}
	
	/**
	 * Returns every link whose predecessor is the given document, in the order the query yields
	 * them, or an empty list when none match. The shop id is bound through the parameter named
	 * dSklepId but compared with PoprzedniSklepId. The iterator is closed before the resource is
	 * released, and both steps run in finally.
	 */
	public static ArrayList<Pcm72SklepZaleznosc> wczytajDlaPoprzedniSklepDokId(int sklepId, int poprzedniSklepDokId,
			ISqlDbResource resource, boolean zwolnic) throws Exception {
		ArrayList<Pcm72SklepZaleznosc> wynik = new ArrayList<Pcm72SklepZaleznosc>();
		
		UdrClosableIterator udrcList = null;
		try {
			String sql = "select * from SklepZaleznosc where PoprzedniSklepId=:dSklepId and PoprzedniSklepDokId = :dPoprzedniSklepDokId";
			ArrayList<ISqlDbStatementNamedParam> ps = TSqlDbNamedFactory.createEmptyParamList();
			
			ps.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			ps.add(TSqlDbNamedFactory.createParam("dPoprzedniSklepDokId", poprzedniSklepDokId));
			
			udrcList = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
					sql, ps, null, false);
			while (udrcList.next()) {
				Pcm72SklepZaleznosc rec = new Pcm72SklepZaleznosc(udrcList.getCurrentValue());
				wynik.add(rec);
			}			
		} finally {
			if (udrcList != null) {
				udrcList.close();
			}
			
			
			if (zwolnic)
				resource.release();
		}
		
		return (wynik);		
	}
	
	/**
	 * Returns the link recorded for the given document, or null when the query finds no row.
	 */
	public static Pcm72SklepZaleznosc wczytajDlaSklepDokId(int sklepId, int sklepDokId, ISqlDbResource resource,
			boolean zwolnic) throws Exception {
		Pcm72SklepZaleznosc wynik = null;
		
		try {
			
			String sql = "select * from SklepZaleznosc where SklepId=:dSklepId and SklepDokId = :dSklepDokId";
			ArrayList<ISqlDbStatementNamedParam> ps = TSqlDbNamedFactory.createEmptyParamList();
			
			ps.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			ps.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
			
			UdrStruct udr;
			
			udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, ps, null, false);
			if (udr != null) {
				wynik = new Pcm72SklepZaleznosc(udr);
			}			
		} finally {
			if (zwolnic)
				resource.release();
		}
		
		return (wynik);
	}
	
	/**
	 * No check is made that a row existed before the delete. Release is left to write through
	 * zwolnic rather than done in a finally block here.
	 */
	public static void usun(ISqlDbResource resource, int sklepId, int sklepDokId, boolean zwolnic) throws ESqlDbException {
		String sql = "delete from SklepZaleznosc where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
		
		ArrayList<ISqlDbStatementNamedParam> ps = TSqlDbNamedFactory.createEmptyParamList();
		
		ps.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		ps.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
		
		TSqlDbNamedFactory.write(resource, sql, ps, "", zwolnic);
		
	}
	
	/**
	 * Binds all four columns from the current getters; store reuses this list for the existence
	 * query, which names only two of them, and for the update that follows.
	 */
	private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
		ArrayList<ISqlDbStatementNamedParam> ps = TSqlDbNamedFactory.createEmptyParamList();
		
		ps.add(TSqlDbNamedFactory.createParam("dSklepId", getSklepId()));
		ps.add(TSqlDbNamedFactory.createParam("dSklepDokId", getSklepDokId()));
		ps.add(TSqlDbNamedFactory.createParam("dPoprzedniSklepId", getPoprzedniSklepId()));
		ps.add(TSqlDbNamedFactory.createParam("dPoprzedniSklepDokId", getPoprzedniSklepDokId()));
		
		return (ps);
	}
	
	/**
	 * Updates the row keyed by SklepId and SklepDokId when onExistsUpdate finds one, otherwise
	 * inserts. clearChangeFlag runs only after the write returns, so an exception leaves the
	 * object marked as changed.
	 */
	public void store(final boolean onExistsUpdate, final ISqlDbResource resource, final boolean zwolnic) throws ESqlDbException {
		try {
			if (onExistsUpdate) {
				ArrayList<ISqlDbStatementNamedParam> ps = prepareParams();
				String sql = "select SklepDokId from SklepZaleznosc where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
				boolean lsqYes = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, ps, null, false) != null;
				
				if (lsqYes) {
					sql = prepareUpdateSql(true, "SklepZaleznosc", new String[] { "SklepId", "SklepDokId" },
							new String[] {});
					TSqlDbNamedFactory.write(resource, sql, ps, "", false);
				} else {
					// The insert is written out with the same four columns that prepareParams
					// binds, so adding a column means changing both.
					sql = "insert into SklepZaleznosc (SklepId, SklepDokId, PoprzedniSklepId, PoprzedniSklepDokId) values "
							+ "(:dSklepId, :dSklepDokId, :dPoprzedniSklepId, :dPoprzedniSklepDokId)";
					ps = prepareParams();
					TSqlDbNamedFactory.write(resource, sql, ps, "", false);
				}
			} else {
				String sql = "insert into SklepZaleznosc (SklepId, SklepDokId, PoprzedniSklepId, PoprzedniSklepDokId) values "
						+ "(:dSklepId, :dSklepDokId, :dPoprzedniSklepId, :dPoprzedniSklepDokId)";
				ArrayList<ISqlDbStatementNamedParam> ps = prepareParams();
				TSqlDbNamedFactory.write(resource, sql, ps, "", false);
			}
			clearChangeFlag();
		} finally {
			if (zwolnic)
				resource.release();
		}
	}
	
	/**
	 * The clone comes from the no-argument constructor, and copyTo then fills its map with this
	 * object's current fields.
	 */
	public Object clone() {
		Pcm72SklepZaleznosc obj = new Pcm72SklepZaleznosc();
		super.copyTo(obj.elements);
		
		return (obj);
	}

}
