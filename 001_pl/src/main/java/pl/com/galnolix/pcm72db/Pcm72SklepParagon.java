/*
 * Maps one row of SklepParagon, keyed by SklepId and SklepParId, onto the SqlDbTable field map,
 * with typed accessors for its 27 integer, string, date-time and decimal columns. store checks the
 * key, then updates or inserts. It reports which path it took by returning whether the row already
 * existed. The update builder and the insert builder both receive the same one-column list
 * {"Zmiana"}.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepParagon extends SqlDbTable implements Cloneable {
		
	public Pcm72SklepParagon() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepParagon(UdrStruct r) {
		updateStructure(r);
	}
		
    public void setSklepId(int v) {
        super.setInteger("SklepId", v);
    }

    public int getSklepId() {
        return super.getInteger("SklepId");
    }

    public void setSklepParId(int v) {
        super.setInteger("SklepParId", v);
    }

    public int getSklepParId() {
        return super.getInteger("SklepParId");
    }

    public void setSklepKasaId(int v) {
        super.setInteger("SklepKasaId", v);
    }

    public int getSklepKasaId() {
        return super.getInteger("SklepKasaId");
    }

    /**
     * Goes through setDateTime, matching putDateTime in updateStructure; the getter must stay on
     * getDateTime to read the same kind of value.
     */
    public void setDataCzas(IDateTime v) {
        super.setDateTime("DataCzas", v);
    }

    public IDateTime getDataCzas() {
        return super.getDateTime("DataCzas");
    }

    public void setTypPar(int v) {
        super.setInteger("TypPar", v);
    }

    public int getTypPar() {
        return super.getInteger("TypPar");
    }
    
    public void setKasjer(String v) {
        super.setString("Kasjer", v);
    }

    public String getKasjer() {
        return super.getString("Kasjer");
    }
    
    public void setCechyPar(String v) {
        super.setString("CechyPar", v);
    }

    public String getCechyPar() {
        return super.getString("CechyPar");
    }
    
    public void setKodKarty(String v) {
        super.setString("KodKarty", v);
    }

    public String getKodKarty() {
        return super.getString("KodKarty");
    }
    
    public void setAktywny(int v) {
        super.setInteger("Aktywny", v);
    }

    public int getAktywny() {
        return super.getInteger("Aktywny");    	
    }
    
    public void setIloscPoz(int v) {
        super.setInteger("IloscPoz", v);
    }

    public int getIloscPoz() {
        return super.getInteger("IloscPoz");
    }
    
    public void setBrutto(INumber v) {
        super.setDecimal("Brutto", v);
    }

    public INumber getBrutto() {
        return super.getDecimal("Brutto");
    }

    public void setOpakZwr(INumber v) {
        super.setDecimal("OpakZwr", v);
    }

    public INumber getOpakZwr() {
        return super.getDecimal("OpakZwr");
    }

    public void setOpakWyd(INumber v) {
        super.setDecimal("OpakWyd", v);
    }

    public INumber getOpakWyd() {
        return super.getDecimal("OpakWyd");
    }
 
    public void setRabat(INumber v) {
        super.setDecimal("Rabat", v);
    }

    public INumber getRabat() {
        return super.getDecimal("Rabat");
    }
	
    public void setGotowka(INumber v) {
        super.setDecimal("Gotowka", v);
    }

    public INumber getGotowka() {
        return super.getDecimal("Gotowka");
    } 

    public void setBony(INumber v) {
        super.setDecimal("Bony", v);
    }

    public INumber getBony() {
        return super.getDecimal("Bony");
    } 

    public void setCzek(INumber v) {
        super.setDecimal("Czek", v);
    }

    public INumber getCzek() {
        return super.getDecimal("Czek");
    } 

    public void setKarta(INumber v) {
        super.setDecimal("Karta", v);
    }

    public INumber getKarta() {
        return super.getDecimal("Karta");
    } 

    public void setInneFPlat(INumber v) {
        super.setDecimal("InneFPlat", v);
    }

    public INumber getInneFPlat() {
        return super.getDecimal("InneFPlat");
    } 

    public void setZmiana(IDateTime v) {
        super.setDateTime("Zmiana", v);
    }

    public IDateTime getZmiana() {
        return super.getDateTime("Zmiana");
    }

    public void setWaluty(INumber v) {
        super.setDecimal("Waluty", v);
    }

    public INumber getWaluty() {
        return super.getDecimal("Waluty");
    } 

    public void setPrzelew(INumber v) {
        super.setDecimal("Przelew", v);
    }

    public INumber getPrzelew() {
        return super.getDecimal("Przelew");
    } 

    public void setDodFPlat(INumber v) {
        super.setDecimal("DodFPlat", v);
    }

    public INumber getDodFPlat() {
        return super.getDecimal("DodFPlat");
    } 

    public void setEksportFK(int v) {
        super.setInteger("EksportFK", v);
    }

    public int getEksportFK() {
        return super.getInteger("EksportFK");
    }

    public void setCentrEksportFK(int v) {
        super.setInteger("CentrEksportFK",v);
    }

    public int getCentrEksportFK() {
        return super.getInteger("CentrEksportFK");
    }
    
    /**
     * Unlike the other integer columns, SklepWalId is exposed as a boxed Integer, so callers must
     * handle it as an object rather than as an int.
     */
    public void setSklepWalId(Integer v) {
        super.setInteger("SklepWalId", v);
    }

    public Integer getSklepWalId() {
        return super.getInteger("SklepWalId");
    }
    
    public void setKurs(INumber v) {
    	super.setDecimal("Kurs", v);
    }
    
    public INumber getKurs() {
    	return super.getDecimal("Kurs");
    }
	
	/**
	 * Builds a new field map with all 27 columns against r. DataCzas and Zmiana are registered as
	 * date-times and the rest by their accessor types. A column added here also needs a
	 * getter/setter pair, and a key column must also go into idFlds.
	 */
	private void updateStructure(UdrStruct r) {
		elements = new HashMap<>();
	    putInteger("SklepId", r);   
	    putInteger("SklepParId", r);
	    putInteger("SklepKasaId", r);
	    putDateTime("DataCzas", r);
	    putInteger("TypPar", r);
	    putString("Kasjer", r);
	    putString("CechyPar", r);
	    putString("KodKarty", r);
	    putInteger("Aktywny", r);
	    putInteger("IloscPoz", r);	    
	    putDecimal("Brutto", r);
	    putDecimal("OpakZwr", r);
	    putDecimal("OpakWyd", r);
	    putDecimal("Rabat", r);
	    putDecimal("Gotowka", r);
	    putDecimal("Bony", r);
	    putDecimal("Czek", r);
	    putDecimal("Karta", r);
	    putDecimal("InneFPlat", r);
	    putDateTime("Zmiana", r);
	    putDecimal("Waluty", r);
	    putDecimal("Przelew", r);
	    putDecimal("DodFPlat", r);
	    putInteger("EksportFK", r);
	    putInteger("CentrEksportFK", r);  
	    putInteger("SklepWalId", r);
	    putDecimal("Kurs", r);
		// Sets the change flag, which store clears only after a write that did not throw.
		setChangeFlag();			
	}
	
	/**
	 * Key for prepareUpdateSql; the existence select in store filters on these same two columns.
	 */
	private String[] idFlds = {"SklepId","SklepParId"};
	private	String tblName ="SklepParagon";
	
	/**
	 * Returns true only when update is true and the select found a row, which means the row was
	 * updated. It returns false after either insert path. If a write throws, nothing is returned,
	 * but the finally block still runs.
	 */
	public boolean store(boolean update, ISqlDbResource rdb,
			boolean checkReadOnly) throws ESqlDbException {
		boolean exists = false;
		try {			
			// This same array goes to both prepareUpdateSql and prepareInsertSql, so Zmiana is
			// treated alike on both paths; keep the two calls sharing it.
			String[] updFlds = {"Zmiana"};
			if (update) {
				ArrayList p = prepareParams(true);
				// Reuses the parameter list built for the update, so the select and the update see
				// the same key values. For example, SklepId 3 and SklepParId 17 either finds the
				// existing row and updates it, or falls through to the insert.
				UdrStruct r = TSqlDbNamedFactory.readStructOrNullWithRowConv(rdb, "select SklepParId from " + tblName + " where SklepId = :dSklepId and SklepParId = :dSklepParId", p, null, false);
				exists = (r != null);				
				if (exists) {		
					TSqlDbNamedFactory.write(rdb, prepareUpdateSql(true, tblName, idFlds, updFlds), p, "", false);
				}
				else {
					TSqlDbNamedFactory.write(rdb, prepareInsertSql(tblName, updFlds), prepareParams(false), "", false);
				}
			}
			else {
				// Without update, the insert runs with no lookup, and exists stays false for the
				// return value.
				TSqlDbNamedFactory.write(rdb, prepareInsertSql(tblName, updFlds), prepareParams(false), "", false);
			}
			// Skipped if a write throws, so a failed store leaves the change flag set.
			clearChangeFlag();
		}
		finally {
			// In finally, so when checkReadOnly is true the resource is released even after an
			// exception.
			if (checkReadOnly) rdb.release();
		}
		return exists;
	}

	/**
	 * Creates a fresh object and copies this object's field map into its elements through copyTo.
	 */
	public Object clone() {
		Pcm72SklepParagon obj = new Pcm72SklepParagon();
		super.copyTo(obj.elements);
		return obj;
	}

}
