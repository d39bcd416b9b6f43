/*
 * Maps one row of the PozPar table, keyed by ParId and Kolejnosc, with integer item, type and rate
 * columns and decimal quantity, discount and gross value. Beside the mapped columns, an instance
 * holds a receiptItemId and an ordered list of Pcm72RegulaPozPar entries, and store writes neither
 * of them. insert checks the key and type fields, then calls store with a lookup, which updates an
 * existing row or inserts a new one. Static methods delete a single item and open an iterator over
 * the Kolejnosc values of one receipt.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72PozPar extends SqlDbTable implements Cloneable {
	/**
	 * Held only in memory; store never writes it.
	 */
	private Integer receiptItemId = null;
	/**
	 * Appended to by addRegulaPozPar and handed out as the live list by getItems; both
	 * constructors start it empty.
	 */
	private LinkedList<Pcm72RegulaPozPar> items;
    private String[] getdatetab = new String[] {};
    /**
     * Key columns passed by store to the update and insert builders.
     */
    private String[] idFlds = new String[] { "ParId", "Kolejnosc" };
    private String tblName = "PozPar";
    
    public Pcm72PozPar() {
        updateStructure(new TBasicUdrStruct());
        this.items = new LinkedList<Pcm72RegulaPozPar>();
    }
    
    public Pcm72PozPar(UdrStruct s) {
        updateStructure(s);
        this.items = new LinkedList<Pcm72RegulaPozPar>();
    }
    
    /**
     * Requires a positive ParId, Kolejnosc and Towid and a TypPozPar from 0 to 3, so TypPozPar 4
     * or ParId 0 throws before any SQL runs. The resource is not released here, because store
     * receives false.
     */
    public void insert(ISqlDbResource rsrc) throws ESqlDbException {
        if (getParId()<=0) {
            throw (new ESqlDbException("Brak identyfikatora paragonu"));
        } 
        if (getKolejnosc()<=0) {
            throw (new ESqlDbException("Brak identyfikatora pozycji"));
        }
        if (getTowid()<=0) {
            throw (new ESqlDbException("Brak identyfikatora towaru"));
        }
        if (getTypPozPar()<0 || getTypPozPar() > 3) {
            throw (new ESqlDbException("Brak typu pozycji"));
        }
        store(true, rsrc, false);
    }
    
    public void setParId(int val) {
        setInteger("Parid", val);
    }
    
    public int getParId() {
        return getInteger("Parid");
    }
    
    public void setKolejnosc(int val) {
        setInteger("Kolejnosc", val);
    }
    
    public int getKolejnosc() {
        return getInteger("Kolejnosc");
    }
    
    public void setTowid(int val) {
        setInteger("Towid", val);
    }
    
    public int getTowid() {
        return getInteger("Towid");
    }
    
    public void setTypPozPar(int val) {
        setInteger("TypPozPar", val);
    }
    
    public int getTypPozPar() {
        return getInteger("TypPozPar");
    }

    public void setStawka(int val) {
        setInteger("Stawka", val);
    }
    
    public int getStawka() {
        return getInteger("Stawka");
    }

    public void setIlosc(INumber val) {
        setDecimal("Ilosc", val);
    }
    
    public INumber getIlosc() {
        return getDecimal("Ilosc");
    }
    
    public void addIlosc(INumber val) {
        addDecimal("Ilosc", val);
    }
    
    /**
     * BigDecimal overload: converts val with TNumbersFactory.createNumber, then follows the
     * INumber path through addDecimal.
     */
    public void addIlosc(BigDecimal val) {
        addDecimal("Ilosc", TNumbersFactory.createNumber(val));
    }
    
    public void setRabatKwot(INumber val) {
        setDecimal("RabatKwot", val);
    }
    
    public INumber getRabatKwot() {
        return getDecimal("RabatKwot");
    }
    
    public void addRabatKwot(INumber val) {
        addDecimal("RabatKwot", val);
    }
    
    public void addRabatKwot(BigDecimal val) {
        addDecimal("RabatKwot", TNumbersFactory.createNumber(val));
    }
    
    public void addRegulaPozPar(Pcm72RegulaPozPar regula) {
        items.addLast(regula);
    }
    
    public void setWartoscBrutto(INumber val) {
        setDecimal("WartoscBrutto", val);
    }
    
    public INumber getWartoscBrutto() {
        return getDecimal("WartoscBrutto");
    }
    
    public void addWartoscBrutto(INumber val) {
        addDecimal("WartoscBrutto", val);
    }
    
    public void addWartoscBrutto(BigDecimal val) {
        addDecimal("WartoscBrutto", TNumbersFactory.createNumber(val));
    }

    public void setReceiptItemId(Integer val) {
        receiptItemId = val;
    }
    
    public Integer getReceiptItemId() {
        return receiptItemId;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this row.
     */
    public LinkedList<Pcm72RegulaPozPar> getItems() {
        return items;
    }
    
    /**
     * Rebuilds the element map with four integer and three decimal columns taken from s, then
     * flags the row as changed.
     */
    private void updateStructure(UdrStruct s) {
        elements = new HashMap<String, TableElement>();
        
        putInteger("Parid", s);
        putInteger("Kolejnosc", s);
        putInteger("Towid", s);
        putInteger("TypPozPar", s);
        putInteger("stawka", s);
        putDecimal("ilosc", s);
        putDecimal("rabatkwot", s);
        putDecimal("wartoscBrutto", s);
        
        super.setChangeFlag();
    }
    
    public void store(boolean locate, ISqlDbResource rsrc, boolean releaseConn) throws ESqlDbException {
        try {
            String quryStr;
            boolean ex;
            
            if (locate) {
                // One parameter list serves both the lookup and the update.
                ArrayList par = prepareParams(true);
                quryStr = "select ParId from "+tblName+" where ParId = :dParId and Kolejnosc = :dKolejnosc";
                ex = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, quryStr, par, null, false) != null;
                if (ex) 
                    TSqlDbNamedFactory.write(rsrc, prepareUpdateSql(true, tblName, idFlds, getdatetab), par, "", false);
                else
                    TSqlDbNamedFactory.write(rsrc, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false),"", false);
            }
            else
                TSqlDbNamedFactory.write(rsrc, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false), "", false);
            // Reached only after the write returned normally, so a failed write keeps the row
            // flagged as changed.
            clearChangeFlag();
        }
        
        finally {
            if (releaseConn)
                rsrc.release();
        }
    }

    static public void usunPozycje(ISqlDbResource rsrc, int parId, int kolejnosc, boolean releaseConn) throws ESqlDbException {
        String qryStr = "delete from PozPar where ParId = :dParId and Kolejnosc = :dKolejnosc"; 
        ArrayList pars = TSqlDbNamedFactory.createEmptyParamList();
        pars.add(TSqlDbNamedFactory.createParam("dParId", parId));
        pars.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        
        // Release is left to write through releaseConn; this method has no finally block.
        TSqlDbNamedFactory.write(rsrc, qryStr, pars, "", releaseConn);
    }
    
    static public UdrClosableIterator wczytajPozycje(ISqlDbResource rsrc, int parId, boolean releaseConn) throws ESqlDbException {
        // Only the Kolejnosc column is selected, giving the item numbers of receipt parId. The
        // result is a UdrClosableIterator for the caller to close.
        String qryStr = "select Kolejnosc from PozPar where ParId = :dParId"; 
        ArrayList pars = TSqlDbNamedFactory.createEmptyParamList();
        pars.add(TSqlDbNamedFactory.createParam("dParId", parId));
        
        return TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, qryStr, pars, null, releaseConn);
    }
}
