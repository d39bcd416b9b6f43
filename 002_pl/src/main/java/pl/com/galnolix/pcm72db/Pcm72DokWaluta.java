/*
 * Maps rows of the DokWaluta table, which holds one row per document and currency pair, onto a
 * SqlDbTable whose five columns live in the inherited elements map. The static methods read all
 * rows of a document, sum their DokKwota with a currency code, or delete one pair. Instances are
 * built from a UdrStruct through updateStructure, then filled by the typed setters and saved with
 * insert. insert replaces any existing row for the same pair by deleting it before writing.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72DokWaluta extends SqlDbTable implements Cloneable {
	
	/**
	 * Returns every DokWaluta row of the document, each wrapped as an object, or an empty list
	 * when the document has none. Any failure, including a non-SQL one, is rethrown as
	 * ESqlDbException with its message kept. The resource is released in finally only when release
	 * is true, so a caller passing false keeps it open for further calls.
	 */
	public static ArrayList<Pcm72DokWaluta> wczytajDlaDok(ISqlDbResource res, int dokId, boolean release) throws ESqlDbException {
		ArrayList<Pcm72DokWaluta> list = new ArrayList<Pcm72DokWaluta>();

		try {
			String sql = "select * from DokWaluta where DokId = :dDokId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null, false);
	
			while(it.next())
				list.add(new Pcm72DokWaluta(it.getCurrentValue()));
	
			it.close();
		} catch(Throwable t) {
			throw new ESqlDbException(t.getMessage(), t);
		} finally {
			if(release)
				res.release();
		}
		
		return list;
	} 
	
	/**
	 * Sums DokKwota over all rows of the document and returns it as totalWalDokKwota, together
	 * with kodWaluty looked up from Waluta by WalId. With no rows, the total is zero and the code
	 * is an empty string. The resource is never released here, and exceptions are not wrapped.
	 */
	public static UdrStruct wczytajDlaDokMplatform(ISqlDbResource res, int dokId) throws UdrException, ESqlDbException {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT DokWaluta.* ");
		sql.append(" , (SELECT kod FROM Waluta WHERE Waluta.WalId = DokWaluta.WalId) AS kodWaluty ");
		sql.append(" FROM Dokwaluta ");
		// Rows come sorted by DokKwota, so the code reported is that of the row with the largest
		// amount.
		sql.append(" WHERE DokId =:dDokid ORDER BY DokWaluta.DokKwota ");
		
		
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dDokid", dokId));

		INumber totalWaluty = TNumbersFactory.ZERO;
		String kodWaluty = "";
		
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(	res, 
																			sql.toString(), 
																			params, 
																			null, 
																			false);
		
		while(it.next()) {
			UdrStruct dokwaluta = it.getCurrentValue();
			
			totalWaluty = totalWaluty.add(TNumbersFactory.createNumber(dokwaluta.getFieldBigDecimalValue("DokKwota")));
			// Each row overwrites the code, so only the last row's code survives. For rows of
			// 10.00 and 25.50, the total is 35.50 and the code is that of the 25.50 row.
			kodWaluty = UdrGetter.getFieldAsString(dokwaluta, "kodWaluty");
		}

		it.close();	

		TBasicUdrStruct response = new TBasicUdrStruct();
		
		response.addBigDecimalValue("totalWalDokKwota", totalWaluty.asBigDecimal());
		response.addStringValue("kodWaluty", kodWaluty);
		return response;
	}
	
	/**
	 * Deletes the single row keyed by document and currency; any error is wrapped as
	 * ESqlDbException, and release decides whether the resource is freed.
	 */
	public static void usun(ISqlDbResource res, int dokId, int walId, boolean release) throws ESqlDbException {

		try {
			String sql = "delete from DokWaluta where DokId = :dDokId and WalId = :dWalId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			params.add(TSqlDbNamedFactory.createParam("dWalId", walId));
			
			TSqlDbNamedFactory.write(res, sql, params, "", false);

		} catch(Throwable t) {
			throw new ESqlDbException(t.getMessage(), t);
		} finally {
			if(release)
				res.release();
		}

	}
	
	public Pcm72DokWaluta() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72DokWaluta(UdrStruct udrStruct) {
		super();
		updateStructure(udrStruct);
	}

	/**
	 * Both ids must be positive, or nothing is written.
	 */
	public void insert(ISqlDbResource res, IEventJournal journal) throws ESqlDbException {
		if(getDokid() <= 0)
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		
		if(getWalid() <= 0)
			throw new ESqlDbException("Brak identyfikatora waluty");

		try {
			// Deleting first makes insert act as an upsert, so calling it twice for the same pair
			// leaves one row.
			TPcmDokWaluta.deleteDokWaluta(getDokid(), getWalid(), res, false);
			TPcmDokWaluta.writeDokWaluta(toUdr(false), res, false, journal);
		
			// The change flag is cleared only after both the delete and the write succeed.
			clearChangeFlag();
		} catch(UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	@Override
	public Object clone() {
		Pcm72DokWaluta result = new Pcm72DokWaluta();
		result.elements.clear();
		for(TableElement e : this.elements.values()) {
			TableElement te = e.duplicate();
			result.elements.put(te.getName(), te);
		}
		return result;
	}

	public void setDokid(int dokid) {
		setInteger("Dokid", dokid);
	}

	public int getDokid() {
		return getInteger("Dokid");
	}

	public void setWalid(int walid) {
		setInteger("Walid", walid);
	}

	public int getWalid() {
		return getInteger("Walid");
	}

	public void setWalKwota(INumber walKwota) {
		setDecimal("WalKwota", walKwota);
	}

	public INumber getWalKwota() {
		return getDecimal("WalKwota");
	}

	public void addWalKwota(INumber val) {
		addDecimal("WalKwota", val);
	}
	
	public void addWalKwota(BigDecimal val) {
		addDecimal("WalKwota", TNumbersFactory.createNumber(val));
	}		

	public void setDokKwota(INumber dokKwota) {
		setDecimal("DokKwota", dokKwota);
	}

	public INumber getDokKwota() {
		return getDecimal("DokKwota");
	}

	public void addDokKwota(INumber val) {
		addDecimal("DokKwota", val);
	}
	
	public void addDokKwota(BigDecimal val) {
		addDecimal("DokKwota", TNumbersFactory.createNumber(val));
	}		

	
	public void setKurs(INumber kurs) {
		setDecimal("Kurs", kurs);
	}

	public INumber getKurs() {
		return getDecimal("Kurs");
	}

	public void addKurs(INumber val) {
		addDecimal("Kurs", val);
	}
	
	public void addKurs(BigDecimal val) {
		addDecimal("Kurs", TNumbersFactory.createNumber(val));
	}

	/**
	 * Rebuilds the elements map from the given struct with exactly these five columns. Unlike the
	 * sibling classes, it does not set the change flag.
	 */
	protected void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<String, TableElement>();
		
		putInteger	("Dokid", udrStruct);
		putInteger	("Walid", udrStruct);			   
		putDecimal	("WalKwota", udrStruct);
		
		putDecimal	("DokKwota", udrStruct);
		putDecimal	("Kurs", udrStruct);
	}
}
