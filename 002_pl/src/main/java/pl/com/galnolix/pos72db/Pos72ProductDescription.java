/*
 * Maps rows of the ProductDescription table onto the field map inherited from SqlDbTable, and adds
 * static helpers to delete, read and bulk-load those rows. A row is identified by ProductId,
 * DescType and Ordinal. A long text is kept as several rows of at most 255 characters:
 * zamienMapeNaListe splits a text per type into such rows, and zamienListeNaMape and
 * wczytajOpisyDlaTowarowWgCzasu join them back in Ordinal order. Each method that takes an
 * ISqlDbResource releases it in finally only when closeResource is true, so a caller chaining
 * calls on one resource passes false until the last call. The static readers rewrap
 * ESqlDbException as a plain Exception, while store lets it through.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72ProductDescription extends SqlDbTable implements Cloneable {
	
	/**
	 * Table name that store puts into its existence check and passes to the update and insert
	 * builders.
	 */
	private String tableName = "ProductDescription";

	/**
	 * Empty, so store passes no columns in this slot to prepareInsertSqlSkipIdentityFields, unlike
	 * ProductGroup's date fields.
	 */
	private String[] tsFlds = new String[]{};
	/**
	 * The three columns that together identify a row; they match the where clauses of usun,
	 * wczytaj and store's existence check.
	 */
	private String[] idFlds = new String[]{"ProductId","DescType","Ordinal"};
	/**
	 * Empty list passed to prepareUpdateSql in the same slot where ProductGroup passes LastUpdate.
	 */
	private String[] tsFldsUpdate = new String[]{};
	
	/**
	 * Deletes the single row matching all three key values; if no row matches, nothing is deleted
	 * and no error is raised.
	 */
	public static void usun(ISqlDbResource res,
			int idProduktu,
			int typOpisu,
			int porzadek,
			boolean closeResource) throws Exception {
		
		try {
			String qry = "delete from ProductDescription where ProductId = :dProductId and DescType = :dDescType and Ordinal = :dOrdinal";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dProductId", idProduktu));
			params.add(TSqlDbNamedFactory.createParam("dDescType", typOpisu));
			params.add(TSqlDbNamedFactory.createParam("dOrdinal", porzadek));
			// The empty string is the last-id query slot, so no generated id is requested for a
			// delete.
			TSqlDbNamedFactory.write(res, qry, params, "", false);
			
		} catch (ESqlDbException e) {
			
			// Keeps the database error as the cause so callers can still reach the original
			// exception.
			throw new Exception(e.getMessage(), e);
			
		} finally {
			
			// Runs on success and on failure alike, so the resource is released even when the
			// statement throws.
			if(closeResource) {
				
				res.release();
			
			}
		}		
	}

	/**
	 * Returns null when no row has this key, and otherwise a new instance built from the single
	 * row read.
	 */
	public static Pos72ProductDescription wczytaj(ISqlDbResource res,
			int idProduktu,
			int typOpisu,
			int porzadek,
			boolean closeResource) throws Exception {
		
		try {
			String qry = "select * from ProductDescription where ProductId = :dProductId and DescType = :dDescType and Ordinal = :dOrdinal";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dProductId", idProduktu));
			params.add(TSqlDbNamedFactory.createParam("dDescType", typOpisu));
			params.add(TSqlDbNamedFactory.createParam("dOrdinal", porzadek));
			UdrStruct pdStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, qry, params, null, false);
			if (pdStruct == null) return null;
			
			return new Pos72ProductDescription(pdStruct);
			
		} catch (ESqlDbException e) {
			
			throw new Exception(e.getMessage(), e);
			
		} finally {
			
			if(closeResource) {
				
				res.release();
			
			}
		}
	}
	
	/**
	 * Loads every description row of one product into a map keyed "DescType:Ordinal"; for example,
	 * type 2 ordinal 0 becomes "2:0". The HashMap does not keep the SQL ordering.
	 */
	public static HashMap<String, Pos72ProductDescription> wczytajWszystkieOpisyDlaTowaru(ISqlDbResource res,
			int idProduktu,
			boolean closeResource) throws Exception {

		HashMap<String, Pos72ProductDescription> rv = new HashMap<String, Pos72ProductDescription>();
		UdrClosableIterator itr = null;
		
		try {
			String qry = "select * from ProductDescription where ProductId = :dProductId" +
							" order by DescType, Ordinal";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dProductId", idProduktu));
			itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, qry, params, null, false);
			
			while(itr.next()) {

				Pos72ProductDescription ppd = new Pos72ProductDescription(itr.getCurrentValue());
				rv.put(Integer.toString(ppd.getDescType()) + ":" + Integer.toString(ppd.getOrdinal()), ppd);

			}
			
			// Closing and nulling here means the finally block does not close the iterator a
			// second time.
			itr.close();
			itr = null;
			
		} catch (ESqlDbException e) {
			
			throw new Exception(e.getMessage(), e);
			
		} finally {
			
			// Only non-null when the loop threw, so the iterator is still closed on failure.
			if(itr != null) { itr.close(); }
			
			if(closeResource) {
			
				res.release();
				
			}
		}
		
		return rv;
	}
	
	/**
	 * Returns one product's rows of one type in Ordinal order, so joining their descriptions in
	 * list order rebuilds the full text.
	 */
	public static ArrayList<Pos72ProductDescription> wczytajOpisDlaTowaru(ISqlDbResource res,
			int idProduktu,
			int typOpisu,
			boolean closeResource) throws Exception {

		ArrayList<Pos72ProductDescription> rv = new ArrayList<Pos72ProductDescription>();
		UdrClosableIterator itr = null;
		
		try {
			String qry = "select * from ProductDescription where ProductId = :dProductId and DescType = :dDescType" +
							" order by Ordinal";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dProductId", idProduktu));
			params.add(TSqlDbNamedFactory.createParam("dDescType", typOpisu));
			itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, qry, params, null, false);
			
			while(itr.next()) {

				Pos72ProductDescription ppd = new Pos72ProductDescription(itr.getCurrentValue());
				rv.add(ppd);

			}
			
			itr.close();
			itr = null;
			
		} catch (ESqlDbException e) {
			
			throw new Exception(e.getMessage(), e);
			
		} finally {
			
			if(itr != null) { itr.close(); }
			
			if(closeResource) {
			
				res.release();
				
			}
		}
		
		return rv;
	}
	
	/**
	 * Builds a map from "ProductId:DescType" to the full text of that description. With od null
	 * every product is read; otherwise only products whose Product.LastUpdate is later than od are
	 * read, so the filter is on the product row, not on the description rows.
	 */
	public static HashMap<String,String> wczytajOpisyDlaTowarowWgCzasu(ISqlDbResource res, IDateTime od, boolean closeResource) throws Exception {
		
		HashMap<String,String> map = new HashMap<String, String>();
		UdrClosableIterator itr = null;

		try {
			
			String qry = "select pd.* from ProductDescription pd join Product p on (p.ProductId=pd.ProductId)";
			if(od != null) qry += " where p.LastUpdate>:dLastUpdate ";
			// Grouping below relies on rows of one product and type arriving consecutively and in
			// Ordinal order, which this ordering guarantees.
			qry += " order by pd.ProductId, pd.DescType, pd.Ordinal";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			if(od != null)
				params.add(TSqlDbNamedFactory.createParam("dLastUpdate", od));
			
			itr = TSqlDbNamedFactory.readIteratorWithRowConv(res,	qry,	params,	null, false);
			
			// An empty key means no group has started yet.
			String aktKluczPD = "", aktOpis = "";
			
			while (itr.next()) {
				
				UdrStruct udrRes = itr.getCurrentValue();
				int idTowaru = UdrFactory.getKeyIdAsInt(udrRes.getFieldObjectValue("ProductId"));
				int typOpisu = udrRes.getFieldIntegerValue("DescType");
				String opis = udrRes.getFieldStringValue("Description");
				
				String kluczPD = Integer.toString(idTowaru) + ":" + Integer.toString(typOpisu);
				
				
				if (aktKluczPD.length() == 0) aktKluczPD = kluczPD;
				
				// A new key closes the previous group. For example, rows (5,1,"ab"), (5,1,"cd"),
				// (5,2,"x") give "5:1" = "abcd" after the third row, and "5:2" = "x" after the
				// loop.
				if (!kluczPD.equalsIgnoreCase(aktKluczPD)) {
					
					map.put(aktKluczPD, aktOpis);
					aktOpis = "";
					aktKluczPD = kluczPD;
					
				}
				
				aktOpis += opis;
				
			}
			
			// Stores the last open group, which the loop never flushes; with no rows at all the
			// map stays empty.
			if (aktKluczPD.length() > 0) {
				
				map.put(aktKluczPD, aktOpis);
				
			}
			
			itr.close(); itr = null;
			
		} catch (ESqlDbException e) {
			
			throw new Exception(e.getMessage(), e);
			
		} finally {
			
			if(itr != null) { itr.close(); }

			if(closeResource) {
			
				res.release();
				
			}
			
		}

		return map;

	}
	
	/**
	 * Maps ProductId to that product's row of the given type. If a product has several ordinals of
	 * this type, later rows overwrite earlier ones, and without an order by it is not defined
	 * which row remains.
	 */
	public static HashMap<Integer,Pos72ProductDescription> wczytajWgTypu(ISqlDbResource res, int typOpisu, boolean closeResource) throws Exception {
		
		UdrClosableIterator itr = null;
		
		try {
			
			HashMap<Integer, Pos72ProductDescription> map = new  HashMap<Integer, Pos72ProductDescription>();
			
			String qry = "select * from ProductDescription where DescType = :dDescType";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dDescType", typOpisu));
			itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, qry, params, null, false);
			
			while(itr.next()) {

				UdrStruct pdStruct = itr.getCurrentValue();
				Pos72ProductDescription pd = new Pos72ProductDescription(pdStruct);
				map.put(pd.getProductId(), pd);
				
			}
			
			// The return value is fixed before finally runs, and finally still closes the iterator
			// and releases the resource.
			return map;
					
		} catch (ESqlDbException e) {
			
			throw new Exception(e.getMessage(), e);
			
		} finally {
			
			if(itr != null) { itr.close(); }
			if(closeResource) { res.release(); }
			
		}
	}

	/**
	 * Joins descriptions per DescType in the iterator's order, so the input should already be in
	 * Ordinal order. ProductId is ignored, which means rows of different products with the same
	 * type are merged. For example, type 1 rows "ab" and "cd" give 1 = "abcd".
	 */
	public static HashMap<Integer, String> zamienListeNaMape(Iterator<Pos72ProductDescription> itPPD) {
		
		HashMap<Integer, String> rv = new HashMap<Integer, String>();
		
		Pos72ProductDescription pd;
		
		while (itPPD.hasNext()) {
			
			pd = itPPD.next();
			
			if (rv.containsKey(pd.getDescType())) {
				
				String desc = rv.get(pd.getDescType());
				desc = desc + pd.getDescription();
				rv.put(pd.getDescType(), desc);
				
			} else {
				
				rv.put(pd.getDescType(), pd.getDescription());
			}
		}
		return rv;
	}
	
	/**
	 * Splits each text into rows of at most 255 characters, numbered from Ordinal 0. For example,
	 * 600 characters give ordinals 0, 1 and 2 with lengths 255, 255 and 90. An empty text produces
	 * no rows. ProductId is left unset, so the caller must set it before calling store.
	 */
	public static ArrayList<Pos72ProductDescription> zamienMapeNaListe(HashMap<Integer, String> mapaOpisow) {
		
		ArrayList<Pos72ProductDescription> rv = new ArrayList<Pos72ProductDescription>();
		String opis;
		
		for (Integer typOpisu : mapaOpisow.keySet()) {
			
			opis = mapaOpisow.get(typOpisu);
			int porzadek = 0;
			// opis dzielony na porcje po 255 znakow
			while (opis.length() > 0) {
				
				String porcja;
				if (opis.length() > 255) {
					
					porcja = opis.substring(0, 255);
					opis = opis.substring(255);
					
				} else {
					
					// The whole remainder, at most 255 characters, becomes the final chunk.
					porcja = opis.substring(0);
					opis = "";
				}
				
				Pos72ProductDescription pd = new Pos72ProductDescription();	
				pd.setDescType(typOpisu);
				pd.setOrdinal(porzadek);
				pd.setDescription(porcja);
				
				rv.add(pd);
				
				porzadek++;
				
			}
		}
		
		return rv;
	}
	
	/**
	 * Builds the field map from an empty TBasicUdrStruct, so the instance holds the four fields
	 * without values read from the database.
	 */
	public Pos72ProductDescription() {

		TBasicUdrStruct struct = new TBasicUdrStruct();
		updateStructure(struct);
	}

	/**
	 * Copies only ProductId, DescType, Ordinal and Description from the given struct; any other
	 * columns in it are ignored.
	 */
	public Pos72ProductDescription(UdrStruct struct) {

		updateStructure(struct);
				
	}
	
	public void setProductId(Integer value) {
		setInteger("ProductId", value);
	}

	public Integer getProductId() {
		return getInteger("ProductId");
	}
	
	public void setDescType(int value) {
		setInteger("DescType", value);
	}

	public int getDescType() {
		return getInteger("DescType");
	}
	
	public void setOrdinal(int value) {
		setInteger("Ordinal", value);
	}

	public int getOrdinal() {
		return getInteger("Ordinal");
	}
	
	public void setDescription(String value) {
		setString("Description", value);
	}

	public String getDescription() {
		return getString("Description");
	}
	
	/**
	 * Replaces the whole field map, so any earlier values are dropped. It then sets the change
	 * flag, which store clears after a successful write.
	 */
	private void updateStructure(UdrStruct stru) {
		
		elements = new HashMap<>();
		putInteger("ProductId", stru);
		putInteger("DescType", stru);
		putInteger("Ordinal", stru);
		putString("Description", stru);
		super.setChangeFlag();
	}

	/**
	 * With store true, the method looks the key up and updates an existing row or inserts a new
	 * one. With store false, it inserts without checking, so an existing key reaches the database
	 * as a duplicate insert.
	 */
	public void store(boolean store, ISqlDbResource res, boolean closeResource) throws ESqlDbException {

		try {
			
			if (store) {
				
				// Parameters built with true serve both the existence check and the update; the
				// insert paths rebuild them with false.
				ArrayList params = prepareParams(true);
				
				String qry = "select ProductId from " + tableName + " where ProductId = :dProductId and DescType = :dDescType and Ordinal = :dOrdinal";
				boolean exists = false;
				if(TSqlDbNamedFactory.readStructOrNullWithRowConv(res, qry, params,	null, false) != null) {
					exists = true;
				} 

				if (exists) {
					
					qry = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
					TSqlDbNamedFactory.write(res, qry,	params,	"", false);
					
				} else {
					
					String qryIns = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
					
					params = prepareParams(false);
					TSqlDbNamedFactory.write(res, qryIns,	params,	"", false);
					
				}
			} else {

				String qryIns = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
				ArrayList params = prepareParams(false);
				TSqlDbNamedFactory.write(res, qryIns,	params,	"", false);
				
			}
			// Only reached when the write did not throw, so a failed store leaves the change flag
			// set.
			super.clearChangeFlag();

		} finally {

			if (closeResource) {

				res.release();

			}
		}	
	}

	@Override
	public Object clone() {
		
		// Starts from a fresh empty instance and lets copyTo fill its field map from this one.
		Pos72ProductDescription pd = new Pos72ProductDescription();
		super.copyTo(pd.elements);
		return pd;
		
	}
}
