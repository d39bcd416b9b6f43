/*
 * Wraps the SklepFlagi table, one row per shop and product holding block flags, markup prices and
 * change times, as a SqlDbTable record, and adds static helpers. Two static flags, set only by
 * checkOptionalFields, are shared by every instance and helper. They decide whether the optional
 * columns enter a record's field set and the SQL that fills the table, so checkOptionalFields has
 * to run before records are built or rows are filled. uzupelnijSklepFlagiDlaSklepu adds the
 * missing rows for one shop from Towar, using either a single insert-select or batched multi-row
 * inserts depending on the engine. read loads one row by key, and store updates or inserts it.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepFlagi extends SqlDbTable implements Cloneable {

	/**
	 * Key columns that store passes to the update builder.
	 */
	private String[] idFlds =  new String[] {"SklepId","TowId"};
	/**
	 * Date-time columns that store hands to both the update builder and the insert builder.
	 */
	private String[] getdatetab =  new String[] {"Zmiana","ZmianaIstotna"};
	private String tblName = "SklepFlagi";
	/**
	 * Start false and are only ever set to true, never reset. They are static, so one check
	 * applies to every instance in the JVM.
	 */
	private static boolean locIsFieldAktywny = false;
	private static boolean locIsFieldZmianaTylkoCen = false;

	// umożliwia sprawdzenie, czy opcjonalne pole Aktywny istnieje w tabeli
	public static boolean isFieldAktywny() {
		return locIsFieldAktywny;
	}

	// umożliwia sprawdzenie, czy opcjonalne pole ZmianaTylkoCen istnieje w tabeli
	public static boolean isFieldZmianaTylkoCen() {
		return locIsFieldZmianaTylkoCen;
	}

    public static void checkOptionalFields(ISqlDbResource resource, boolean releaseResource) {

    	boolean iReleaseResource = releaseResource;
    	// If reading the column list fails, the error is only printed and both flags keep their
    	// current values, so the optional columns are treated as absent.
    	try {
        	HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(resource, "SklepFlagi", false);
    		// The lookups use lower-case names, so a column is found only if the set holds it in
    		// lower case.
    		if (columns.contains("aktywny".toLowerCase())) locIsFieldAktywny=true;
    		if (columns.contains("zmianatylkocen".toLowerCase())) locIsFieldZmianaTylkoCen=true;
    	} catch (ESqlDbException e) {
    		//	dobrze by bylo zaloguj To!
    		e.printStackTrace();
		} finally {
	        	if (iReleaseResource) {
	            	resource.release();
	            	iReleaseResource = false;
	        	}
		}
    	
    }
    
    public static void uzupelnijSklepFlagiDlaSklepu(ISqlDbResource resource, int aSklepId, boolean centrala, boolean passException) throws Exception {
    	// MySQL and PostgreSQL take the batched path. Every other engine takes the single
    	// insert-select path.
    	if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)
    		uzupelnijSklepFlagiDlaSklepuMysql(resource, aSklepId, centrala, passException);
    	else
    		uzupelnijSklepFlagiDlaSklepuMssql(resource, aSklepId, centrala, passException);
    };

    public static void uzupelnijSklepFlagiDlaSklepuMssql(ISqlDbResource resource, int aSklepId, boolean centrala, boolean passException) throws Exception {
    	
    	String sql="";
    	
    			// One insert-select statement. The column list and the select list grow in step,
    			// so each optional column added here is matched by a value further down.
    			sql =   "insert into sklepflagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet, NarzCenaHurt, NarzCenaNoc, NarzCenaDod, NarzCenaOtwarta, Zmiana";
    			if (locIsFieldZmianaTylkoCen)	sql = sql + ", ZmianaIstotna";
    			if (centrala && locIsFieldAktywny) sql = sql + ", Aktywny";
    			sql = sql + ")";
    			sql = sql + "  select ";
    			sql = sql + Integer.toString(aSklepId) + ", ";
    			sql = sql + "TowId, 0,0,0,0,CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod,CenaOtwarta, getdate()";
    			if (locIsFieldZmianaTylkoCen)	sql = sql + ", getdate()";
    			if (centrala && locIsFieldAktywny) sql = sql + ", 1";
    			// centrala limits the copy to products with CentrTowId>0. Both branches skip
    			// products with an empty CKU and products that already have a row for this shop,
    			// so running the method again adds only the rows still missing.
    			if (centrala)
    				sql = sql + " from Towar where CKU<>'' and CentrTowId>0 and TowId not in (select towid from sklepflagi where sklepid="+ Integer.toString(aSklepId) + ")";
    			else
    				sql = sql + " from Towar where CKU<>'' and TowId not in (select towid from sklepflagi where sklepid="+ Integer.toString(aSklepId) + ")";
			// Every value is written into the SQL text, so the parameter list is empty.
			// passException is handed to the write unchanged.
			TSqlDbNamedFactory.write(resource, sql, TSqlDbNamedFactory.createEmptyParamList(), "", passException);
    }

    public static void uzupelnijSklepFlagiDlaSklepuMysql(ISqlDbResource resource, int aSklepId, boolean centrala, boolean passException) throws Exception {
    	
    	String sql="";
    	UdrClosableIterator iterator = null; 
    	try {
			// Same column list as the single-statement path. It is kept apart because it is
			// prefixed again to each batch of VALUES tuples.
			String sqlhead =   "insert into sklepflagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet, NarzCenaHurt, NarzCenaNoc, NarzCenaDod, NarzCenaOtwarta, Zmiana";
			if (locIsFieldZmianaTylkoCen)	sqlhead = sqlhead + ", ZmianaIstotna";
			if (centrala && locIsFieldAktywny) sqlhead = sqlhead + ", Aktywny";
			sqlhead = sqlhead + ")";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			// Counts the rows in the current batch and also numbers the placeholders. For example,
			// the third row of a batch binds :dCenaEw2 through :dCenaDod2.
			int realCount=0;
			
			//	pomijam towary, które mają już wpis dla tego sklepu
			
        	String selectsql = "select ";
        	selectsql = selectsql + Integer.toString(aSklepId) + ", ";
        	selectsql = selectsql + "TowId, 0,0,0,0,CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod,CenaOtwarta, getdate()";
    		if (locIsFieldZmianaTylkoCen)	selectsql = selectsql + ", getdate()";
    		if (centrala && locIsFieldAktywny) selectsql = selectsql + ", 1";
    		if (centrala)
    			selectsql = selectsql + " from Towar where CKU<>'' and CentrTowId>0 and TowId not in (select towid from sklepflagi where sklepid="+ Integer.toString(aSklepId) + ")";
    		else
    			selectsql = selectsql + " from Towar where CKU<>'' and TowId not in (select towid from sklepflagi where sklepid="+ Integer.toString(aSklepId) + ")";

    		//	odczytane rekordy wstawiam paczkami po 20 w jednym insercie
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectsql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			while (iterator.next()) {
				UdrStruct readStruct = iterator.getCurrentValue();
				String thisRec="";
				thisRec = thisRec + Integer.toString(aSklepId) + ", ";
				// TowId and CenaOtwarta go into the SQL text as integers through getKeyIdAsInt.
				// Only the five decimal prices are bound as parameters.
				int idTow = UdrFactory.getKeyIdAsInt( readStruct.getFieldObjectValue("TowId") );
				thisRec = thisRec + Integer.toString(idTow) +  ", ";
				thisRec = thisRec + "0,0,0,0,";
				thisRec = thisRec + ":dCenaEw" + Integer.toString(realCount) + ",";
				thisRec = thisRec + ":dCenaDet" + Integer.toString(realCount) + ",";
				thisRec = thisRec + ":dCenaHurt" + Integer.toString(realCount) + ",";
				thisRec = thisRec + ":dCenaNoc" + Integer.toString(realCount) + ",";
				thisRec = thisRec + ":dCenaDod" + Integer.toString(realCount) + ",";
				int idCenaOtwarta = UdrFactory.getKeyIdAsInt( readStruct.getFieldObjectValue("CenaOtwarta") );
				thisRec = thisRec + Integer.toString(idCenaOtwarta) + ",";
				// getdate() stays as SQL text inside each tuple, so the database supplies the
				// change time.
				thisRec = thisRec + " getdate()";
	    		if (locIsFieldZmianaTylkoCen)	thisRec = thisRec + ", getdate()";
	    		if (centrala && locIsFieldAktywny) thisRec = thisRec + ", 1";
	        	
				// Only the first tuple of a batch has no leading comma.
				if (sql.isEmpty()) {
					sql = sql + "(" + thisRec + ") "; 
				} else {
					sql = sql + ",(" + thisRec + ") "; 
				}

				// These names must match the placeholders built above with the same realCount
				// suffix, or the batch's parameters will not bind.
				params.add( TSqlDbNamedFactory.createParam("dCenaEw"+Integer.toString(realCount), readStruct.getFieldBigDecimalValue("CenaEw")) );
				params.add( TSqlDbNamedFactory.createParam("dCenaDet"+Integer.toString(realCount), readStruct.getFieldBigDecimalValue("CenaDet")) );
				params.add( TSqlDbNamedFactory.createParam("dCenaHurt"+Integer.toString(realCount), readStruct.getFieldBigDecimalValue("CenaHurt")) );
				params.add( TSqlDbNamedFactory.createParam("dCenaNoc"+Integer.toString(realCount), readStruct.getFieldBigDecimalValue("CenaNoc")) );
				params.add( TSqlDbNamedFactory.createParam("dCenaDod"+Integer.toString(realCount), readStruct.getFieldBigDecimalValue("CenaDod")) );
				
				realCount++;
				// Every 20 rows the header is prefixed and the batch is written, then the text,
				// the parameters and the counter are reset. The suffixes therefore restart at 0.
				// For example, 45 rows give batches of 20 and 20, and the last 5 are written by
				// the block below.
				if (realCount>=20) {
					sql = sqlhead + " values " + sql;
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
	    			sql=""; params.clear(); realCount=0;
				}
			}
			// Writes the last, partial batch. With no rows at all, nothing is written.
			if (realCount>0) {
				sql = sqlhead + " values " + sql;
				TSqlDbNamedFactory.write(resource, sql, params, "", false);
    			sql=""; params.clear(); realCount=0;
			}
			iterator.close();
			// Nulled after a normal close, so the finally block closes the iterator only when an
			// exception was thrown.
			iterator=null;
		} catch (Throwable e) {
    		throw new Exception(e.getMessage(), e);
		} finally {
			if (iterator != null) iterator.close();
		}
    }
    
	/**
	 * Returns null when no row matches. The resource is released in finally when releaseResource
	 * is true.
	 */
	public static Pcm72SklepFlagi read(ISqlDbResource resource, Integer aSklepId, Integer aTowId, boolean releaseResource) throws Exception {

		Pcm72SklepFlagi resultStruct = null;
		boolean iReleaseResource = releaseResource;
		try {
			String sql = "select *" +
					" from SklepFlagi" +
					" where SklepId = :dSklepId and TowId = :dTowId";

	        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			params.add( TSqlDbNamedFactory.createParam("dSklepId",aSklepId) );
			params.add( TSqlDbNamedFactory.createParam("dTowId",aTowId) );
			UdrStruct readStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			// The record is built from the row as read, so it holds the optional columns only if
			// their flags are set at this point.
			if (readStruct != null) resultStruct = new Pcm72SklepFlagi(readStruct);
		} catch (ESqlDbException e) {
			throw e;
		} finally {
	        if (iReleaseResource) {
	            resource.release();
	            iReleaseResource = false;
	        }
	    }

		return resultStruct;
	}


	public Pcm72SklepFlagi() {
		this.updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepFlagi(UdrStruct aStr) {
		this.updateStructure(aStr);
	}

	public void setSklepId(int aInt) {
		this.setInteger("SklepId", aInt);
	}

	public int getSklepId() {
		return this.getInteger("SklepId");
	}

	public void setTowId(int aInt) {
		this.setInteger("TowId", aInt);
	}

	public int getTowId() {
		return this.getInteger("TowId");
	}

	public void setBlokDostawcow(int aInt) {
		this.setInteger("BlokDostawcow", aInt);
	}

	public int getBlokDostawcow() {
		return this.getInteger("BlokDostawcow");
	}

	public void setBlokCenyZak(int aInt) {
		this.setInteger("BlokCenyZak", aInt);
	}

	public int getBlokCenyZak() {
		return this.getInteger("BlokCenyZak");
	}

	public void setBlokCenySp(int aInt) {
		this.setInteger("BlokCenySp", aInt);
	}

	public int getBlokCenySp() {
		return this.getInteger("BlokCenySp");
	}

	public void setBlokZmian(int aInt) {
		this.setInteger("BlokZmian", aInt);
	}

	public int getBlokZmian() {
		return this.getInteger("BlokZmian");
	}

	public void setNarzCenaZak(INumber aNum) {
		this.setDecimal("NarzCenaZak", aNum);
	}

	public INumber getNarzCenaZak() {
		return this.getDecimal("NarzCenaZak");
	}

	public void setNarzCenaDet(INumber aNum) {
		this.setDecimal("NarzCenaDet", aNum);
	}

	public INumber getNarzCenaDet() {
		return this.getDecimal("NarzCenaDet");
	}

	public void setNarzCenaHurt(INumber aNum) {
		this.setDecimal("NarzCenaHurt", aNum);
	}

	public INumber getNarzCenaHurt() {
		return this.getDecimal("NarzCenaHurt");
	}

	public void setNarzCenaNoc(INumber aNum) {
		this.setDecimal("NarzCenaNoc", aNum);
	}

	public INumber getNarzCenaNoc() {
		return this.getDecimal("NarzCenaNoc");
	}

	public void setNarzCenaDod(INumber aNum) {
		this.setDecimal("NarzCenaDod", aNum);
	}

	public INumber getNarzCenaDod() {
		return this.getDecimal("NarzCenaDod");
	}

	public void setNarzCenaOtwarta(int aInt) {
		this.setInteger("NarzCenaOtwarta", aInt);
	}

	public int getNarzCenaOtwarta() {
		return this.getInteger("NarzCenaOtwarta");
	}

	public void setZmiana(IDateTime aDate) {
		this.setDateTime("Zmiana", aDate);
	}

	public IDateTime getZmiana() {
		return this.getDateTime("Zmiana");
	}

	public void setZmianaIstotna(IDateTime aDate) {
		this.setDateTime("ZmianaIstotna", aDate);
	}

	public IDateTime getZmianaIstotna() {
		return this.getDateTime("ZmianaIstotna");
	}

	public void setZmianaTylkoCen(IDateTime aDate) {
		// Does nothing when the column was not detected, because the field is then missing from
		// the structure.
		if (!locIsFieldZmianaTylkoCen) return;
		this.setDateTime("ZmianaTylkoCen", aDate);
	}

	public IDateTime getZmianaTylkoCen() {
		// When the column is absent, returns a fresh value from TDateTimeFactory instead of
		// reading the missing field.
		if (!locIsFieldZmianaTylkoCen) return TDateTimeFactory.createDateTime();
		return this.getDateTime("ZmianaTylkoCen");
	}

	public void setAktywny(int aInt) {
		if (!locIsFieldAktywny) return;
		this.setInteger("Aktywny", aInt);
	}

	public Integer getAktywny() {
		// Returns null when the column is absent, so callers can tell a missing column from a
		// stored value.
		if (!locIsFieldAktywny) return null;
		return this.getInteger("Aktywny");
	}

	/**
	 * The optional fields are included according to the flags at construction time, so a record
	 * built before checkOptionalFields has run never gets them.
	 */
	private void updateStructure(UdrStruct aStr ) {
		this.elements = new HashMap<>();
		this.putInteger("SklepId", aStr);
		this.putInteger("TowId", aStr);
		this.putInteger("BlokDostawcow", aStr);
		this.putInteger("BlokCenyZak", aStr);
		this.putInteger("BlokCenySp", aStr);
		this.putInteger("BlokZmian", aStr);
		this.putDecimal("NarzCenaZak", aStr);
		this.putDecimal("NarzCenaDet", aStr);
		this.putDecimal("NarzCenaHurt", aStr);
		this.putDecimal("NarzCenaNoc", aStr);
		this.putDecimal("NarzCenaDod", aStr);
		this.putInteger("NarzCenaOtwarta", aStr);
		this.putDateTime("Zmiana", aStr);
		this.putDateTime("ZmianaIstotna", aStr);
		// When the ZmianaTylkoCen flag is set, this adds a ZmianaTylkoCen field, while the fill
		// helpers use the same flag to add a ZmianaIstotna column.
		if (locIsFieldZmianaTylkoCen) this.putDateTime("ZmianaTylkoCen", aStr);
		if (locIsFieldAktywny) this.putInteger("Aktywny", aStr);

		super.setChangeFlag();
	}

	public void store(boolean checkExists, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException {
		boolean iReleaseResource = releaseResource;
		try {
			boolean doInsert = true;
			// Looks up the row by shop and product id. If checkExists is false, store goes
			// straight to insert.
			if (checkExists) {
				ArrayList params = this.prepareParams(true);

				//	wyszukuję rekordu
				String sql = "select TowId" +
								" from " + this.tblName +
								" where SklepId = :dSklepId and TowId = :dTowId";

				UdrStruct readStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
				if (readStruct != null) doInsert = false;
			}

			if (!doInsert) {
				ArrayList params = this.prepareParams(true);

				String sql = prepareUpdateSql( true, tblName, idFlds, getdatetab  );

				TSqlDbNamedFactory.write(resource, sql, params, "", false);

			} else {
				ArrayList params = this.prepareParams(false);
				// The insert is built from the table name and the date-time columns only, without
				// the key list the update builder takes.
				String sql = prepareInsertSql(tblName, getdatetab);
				TSqlDbNamedFactory.write(resource, sql, params, "", false);
			}

			this.clearChangeFlag();

		} finally {
			if ( iReleaseResource ) {
	        	resource.release();
	        	iReleaseResource = false;
	        }
		}

	}

	public Object clone() {
		// Built through the no-arg constructor, so the clone's field set follows the flags at the
		// time of cloning, not at the time the source was built.
		Pcm72SklepFlagi anObj = new Pcm72SklepFlagi();
		super.copyTo(anObj.elements);
		return anObj;
	}
}
