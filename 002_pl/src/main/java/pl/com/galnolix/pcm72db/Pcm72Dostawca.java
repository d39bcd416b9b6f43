/*
 * Maps the Dostawca table, which links a contractor (KontrId) to a product (TowId) with a purchase
 * price, a discount and Narzucany, onto a SqlDbTable keyed by KontrId and TowId. Static helpers
 * build supplier rows from a document's positions, list a product's suppliers, or delete one link.
 * Instances built through updateStructure start flagged as changed. store then writes them as an
 * update or an insert, and clears the flag afterwards.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Dostawca extends SqlDbTable implements Cloneable {
	
	/**
	 * Key columns, used both by the existence check in store and by the generated update and
	 * insert statements.
	 */
	private String[] idFlds = new String[] {"KontrId", "TowId"};
	private String tblName = "Dostawca";


	/**
	 * Registers the contractor as a supplier of every product on the document that it does not
	 * supply yet. Only positions with TypTowaru 0 or 1 count. Errors are rethrown as plain
	 * Exception with a method-name prefix.
	 */
	public static void uzupelnijDlaDok(ISqlDbResource res, int dokId, int kontrId, boolean release) throws Exception {
		try {
			// Grouping by TowId gives one row per product. CenaZak is the highest CenaPoRab among
			// its positions, so positions at 4.00 and 5.00 give 5.00, and RabatOdWart starts at 0.
			String sql = "insert into Dostawca (KontrId, TowId, CenaZak, RabatOdWart) " + 
					" select " + Integer.toString(kontrId) + ", max(P.TowId), max(P.CenaPoRab), 0 from PozDok P" + 
					" join Dok D on (P.DokId=D.DokId) " + 
					" where P.DokId=" + Integer.toString(dokId) + " and P.TypTowaru in (0,1)" + 
					" and not exists(select 1 from Dostawca D where D.KontrId=" +	Integer.toString(kontrId) + " and D.TowId=P.TowId) " + 
					" group by P.TowId";
	
			String sql_sqlserver = "update towar set Zmiana = getdate(), ZmianaIstotna = getdate() from Towar" +
					"  inner join PozDok P on (Towar.TowId=P.TowId and P.DokId="+Integer.toString(dokId)+") "+
					"where not exists(select 1 from Dostawca D where D.KontrId="+Integer.toString(kontrId)+" and D.TowId=P.TowId) "+
					"and P.TypTowaru in (0,1)";
			
			String sql_mysql = "update Towar, PozDok set Zmiana = getdate(), ZmianaIstotna = getdate() "+
			" where (Towar.TowId=PozDok.TowId and PozDok.DokId="+Integer.toString(dokId)+") "+
			"and not exists(select 1 from Dostawca D where D.KontrId="+Integer.toString(kontrId)+" and D.TowId=PozDok.TowId) "+
			"and PozDok.TypTowaru in (0,1)";

			// MySQL gets the multi-table update syntax, and every other engine gets the UPDATE ...
			// FROM form.
			if(res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
				sql_sqlserver = sql_mysql;
			}
			
			// The timestamp update runs before the insert because both rely on the same not-exists
			// test. After the insert, that test would match no product and Zmiana would not be
			// touched.
			TSqlDbNamedFactory.writeStatic(res, sql_sqlserver, "", false);
			TSqlDbNamedFactory.writeStatic(res, sql, "", false);

		} catch(Throwable t) {
			throw new Exception("[Pcm72Dostawca.uzupelnijDlaDokMySql] " + t.getMessage(),t);
		} finally {
			if(release)
				res.release();
		}
	}
	
	public Pcm72Dostawca() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72Dostawca(UdrStruct udrStruct) {
		super();
		updateStructure(udrStruct);
	}

	public void setKontrId(Integer kontrId) {
		setInteger("KontrId", kontrId);
	}
	
	public Integer getKontrId() {
		return getInteger("KontrId");
	}
	
	public void setTowId(Integer towId) {
		setInteger("TowId", towId);
	}
	
	public Integer getTowId() {
		return getInteger("TowId");
	}

	public void setCenaZak(INumber cenaZak) {
		setDecimal("CenaZak", cenaZak);
	}
	
	public INumber getCenaZak() {
		return getDecimal("CenaZak");
	}

	public void setRabatOdWart(INumber rabatOdWart) {
		setDecimal("RabatOdWart", rabatOdWart);
	}
	
	public INumber getRabatOdWart() {
		return getDecimal("RabatOdWart");
	}

	public void setNarzucany(Integer narzucany) {
		setInteger("Narzucany", narzucany);
	}
	
	public Integer getNarzucany() {
		return getInteger("Narzucany");
	}

	/**
	 * Loads the five columns from the struct, then marks the object changed, so a new or loaded
	 * instance counts as modified until it is stored.
	 */
	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<String, TableElement>();
		
		putInteger	("KontrId", udrStruct);
		putInteger	("TowId", udrStruct);			   
		putDecimal	("CenaZak", udrStruct);
		putDecimal	("RabatOdWart", udrStruct);
		putInteger	("Narzucany", udrStruct);

		super.setChangeFlag();
	}

	/**
	 * Returns an open iterator over the product's supplier ids, so the caller must close it.
	 * release is passed through to the reader instead of being handled here.
	 */
	public static UdrClosableIterator wczytajDostawcow(ISqlDbResource res, int towId, boolean release) throws ESqlDbException {
		String sql = "select KontrId from Dostawca where TowId = :dTowId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		
		params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null, release);
	}
	
	public static void usunDostawce(ISqlDbResource res, int towId, int kontrId, boolean release) throws ESqlDbException {
		String sql = "delete from Dostawca where KontrId = :dKontrId and TowId = :dTowId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		
		params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
		params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
		
		TSqlDbNamedFactory.write(res, sql, params, "", release);
	}
	
	/**
	 * When checkExists is set, it looks the row up by both keys and updates it if found, otherwise
	 * inserts it. If either key is null, no lookup is done and it is always inserted. When
	 * checkExists is false, it inserts directly.
	 */
	public void store(boolean checkExists, ISqlDbResource res, boolean release) throws ESqlDbException {
		try {
			if(checkExists) {
				ArrayList params = prepareParams(true);

				String sql = "select KontrId from " + tblName + " where KontrId = :dKontrId and TowId = :dTowId";
				
				UdrStruct row = null;
				if(getKontrId() != null && getTowId() != null)
					row = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false); 
				
				boolean exists = (row != null);
				
				if(exists) {
					TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tblName, idFlds, new String[0]), params, "", false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					// The insert path rebuilds the parameters with prepareParams(false), because
					// the list built for the lookup used true.
					params = prepareParams(false);
					TSqlDbNamedFactory.write(res, sql, params, "", false);
				}
			} else {
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				ArrayList params = prepareParams(false);
				TSqlDbNamedFactory.write(res, sql, params, "", false);
			}
			clearChangeFlag();
		} finally {
			if(release)
				res.release();
		}
	}

	@Override
	public Object clone() {
		// Copies this object's elements into the new instance's map through copyTo.
		Pcm72Dostawca result = new Pcm72Dostawca();
		super.copyTo(result.elements);		
		return result;
	}
}
