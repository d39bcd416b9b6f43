/*
 * Reads and maintains the Vat table of rate values and the Stawka column of Towar rows. Reads
 * return iterators whose rows pass through TVatUdrRowConverter, so each row carries one integer
 * field Stawka. Writes build named-parameter SQL for TSqlDbNamedFactory. Every method takes a
 * resource plus freeResource. Methods that make more than one call pass false to the earlier
 * calls, so the resource stays open until the last step and is released only when the flag is
 * true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmVat 
{
    /**
     * Rows come back as single-field structs holding Stawka as an integer; writeStawkaVAT shows
     * the expected use, closing the iterator in a finally block.
     */
    public static UdrClosableIterator readVatAll(ISqlDbResource r, boolean freeResource) throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(r, "Select Stawka from Vat", TSqlDbFactory.createEmptyParamList(), new TVatUdrRowConverter(), freeResource);
    }

    /**
     * Merges the dictionary rates with rates used by Towar rows but missing from Vat, and UNION
     * drops duplicates. Example: Vat {23, 8} and Towar rates {23, 5, 5} yield 23, 8 and 5, each
     * once.
     */
    public static UdrClosableIterator readVatAllWithFromProduct(ISqlDbResource r, boolean freeResource) throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(r, "Select Stawka from Vat Union Select distinct(Stawka) from Towar t where T.Stawka not in(select Stawka from vat)", TSqlDbFactory.createEmptyParamList(), new TVatUdrRowConverter(), freeResource);
    }
    
    /**
     * Only the rates found on Towar rows that have no entry in Vat, e.g. just 5 in the example
     * above.
     */
    public static UdrClosableIterator readVatAllFromProduct(ISqlDbResource r, boolean freeResource) throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(r, "Select distinct(Stawka) from Towar t where T.Stawka not in(select Stawka from vat)", TSqlDbFactory.createEmptyParamList(), new TVatUdrRowConverter(), freeResource);
    }

    /**
     * Shared insert statement; the :Stawka name must match the parameter created in
     * writeStawkaVAT.
     */
    private static String saveStawkaVAT() {
        return "INSERT INTO Vat(Stawka) Values(:Stawka)";
    }

    /**
     * Poszerza o pozycję podaną w sqlu o ile nie znaleziono w slowniku struktury
     * 
     * @param stawkaVat Stawka vat zawarta w obiekcie UdrStruct
     * @param r ISqlDbResource  
     * @param freeResource true = zwolnij zasob
     * @return true jesli stawka vat jest wstawiona do sqla
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static boolean writeStawkaVAT(UdrStruct stawkaVat,ISqlDbResource r, boolean freeResource) throws UdrException, ESqlDbException{
    	boolean found = false;
    	Integer stawka = null;
    	if(stawkaVat.hasField("Stawka")){
    		stawka = stawkaVat.getFieldIntegerValue("Stawka"); 
    	}
        // The read passes false so the resource stays open for the insert below. The scan goes
        // linearly over the Vat rows and stops at the first equal rate. Example: with 23 and 8 in
        // Vat, input 8 is found and the method returns false; input 5 is inserted and it returns
        // true.
        UdrClosableIterator i = readVatAll(r, false);
    	try{
    		while(i.next()){
    			// Comparing intValue() rather than the Integer objects avoids reference equality,
    			// which would miss equal rates outside the small cached range.
    			if(i.getCurrentValue().getFieldIntegerValue("Stawka").intValue() == stawka.intValue()){
    				found = true;
    				break;
    			}
    		}
    	}finally {
    		// Closing in finally frees the read cursor even when the comparison throws.
    		i.close();
    	}
    	// When nothing is written, this is the only place the resource can be released; otherwise
    	// the flag is passed on to the write below.
    	if(found && freeResource ){
        	r.release();   		
    	}
    	if(!found){
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("Stawka", stawka));
            TSqlDbNamedFactory.write(r, saveStawkaVAT(), params, "", freeResource);
    	}

    	return !found;
    } 
    
    public static void switchVATForProducts(Integer stawkaOld, Integer stawkaNew, ISqlDbResource r, boolean freeResource) throws ESqlDbException {
    	try {
        	String sql = "UPDATE Towar SET Stawka = :newVat WHERE Stawka = :oldVat";
        	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        	params.add(TSqlDbNamedFactory.createParam("newVat", stawkaNew));
        	params.add(TSqlDbNamedFactory.createParam("oldVat", stawkaOld));
        	String whereCond = "";
        	// The write is told not to release, so the finally block does it once, also after a
        	// failure.
        	TSqlDbNamedFactory.write(r, sql, params, whereCond, false);
		} catch (Exception ex) {
			throw new ESqlDbException("B\u0142\u0105d podczas podmiany stawki VAT towar\u00f3w: "+ex.getMessage(), ex);
		} finally {
	    	if (freeResource) {
				r.release();
			}
		}
    }
    
    /**
     * Updates when VATId is present, otherwise inserts. VATId holds the old rate value, because
     * the WHERE clause compares it with the Stawka column. Example: VATId 22 with Stawka 23 sends
     * UPDATE Vat SET Stawka = :stawka WHERE Stawka = :vatId and returns 23. VATId 22 without
     * Stawka sends nothing and returns 22.
     */
    public static int writeOrUpdateVAT(UdrStruct stawkaVAT,ISqlDbResource r, boolean freeResource) throws UdrException, ESqlDbException {
    	try {
        	String sql = "";
        	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        	
        	if(stawkaVAT.hasField("VATId")) {
        		sql = "UPDATE " + "Vat" + " SET";
        		if(stawkaVAT.hasField("Stawka")) {
        			sql += " " + "Stawka" + " = " + ":" + "stawka" + ",";
        			params.add(TSqlDbNamedFactory.createParam("stawka", stawkaVAT.getFieldIntegerValue("Stawka")));
        		}
        		
        		// A trailing comma means at least one column was added. It is cut off before the
        		// WHERE clause is appended, and with no column no UPDATE is sent.
        		if(sql.endsWith(",")) {
        			sql = sql.substring(0, sql.length() - 1);
        			
            		String whereCond = " WHERE " + "Stawka" + " = " + ":" + "vatId";
            		params.add(TSqlDbNamedFactory.createParam("vatId", stawkaVAT.getFieldIntegerValue("VATId")));
            		
            		TSqlDbNamedFactory.write(r, sql + whereCond, params, "", false);
            		
            		return stawkaVAT.getFieldIntegerValue("Stawka");
        		} else {
        			return stawkaVAT.getFieldIntegerValue("VATId");
        		}
        	} else {
        		String namesList = "";
        		String valuesList = "";
        		sql = "INSERT INTO " + "Vat" + "(";
        		// An insert needs the rate, so a struct without Stawka fails before any SQL runs;
        		// the finally block still releases the resource if asked.
        		if(stawkaVAT.hasField("Stawka")) {
        			namesList += "Stawka";
        			valuesList += ":" + "stawka";
        			params.add(TSqlDbNamedFactory.createParam("stawka", stawkaVAT.getFieldIntegerValue("Stawka")));
        		} else {
        			throw new ESqlDbException("B\u0142\u0105d podczas zapisu stawki VAT do bazy Pcm72: brak pola 'Stawka' w strukturze stawki.");
        		}
        		sql += namesList + ") VALUES (" + valuesList + ")";
        		
        		TSqlDbNamedFactory.write(r, sql, params, "", false);
        		return stawkaVAT.getFieldIntegerValue("Stawka");
        	}
		} finally {
	    	if (freeResource) {
				r.release();
			}
		}
    }
         
    /**
     * Usuwa pozycję z bazy danych
     * 
     * @param stawkaVat Stawka vat
     * @param r ISqlDbResource  
     * @param freeResource true = zwolnij zasob
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static void deleteStawkaVAT(int stawkaVat,ISqlDbResource r, boolean freeResource) throws UdrException, ESqlDbException{
        // Rows are matched by rate value, and the flag goes straight to the write, which is the
        // only call.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("Stawka", stawkaVat));
        
        TSqlDbNamedFactory.write(r, "DELETE FROM VAT WHERE Stawka=:Stawka", params, "", freeResource);
    } 
    
    /**
     * Keeps only the Stawka column: the output map declares one integer field at position 0, and
     * convertRow fills it by finding where Stawka sits in the query's own column map.
     */
    private static class TVatUdrRowConverter implements UdrRowConverter {

        public UdrRowConverter.UdrColumnMap convertColumnMap(
                UdrRowConverter.UdrColumnMap udrColumnMap) {
            
            UdrRowConverter.UdrColumnMap cm = UdrFactory.createColumnMap();

            cm.put("Stawka", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                      
            return cm;
        }

        public Object[] convertRow(UdrRowConverter.UdrColumnMap originalColumnMap, Object[] row) throws UdrException {
            
            Object[] v = new Object[1];
            
            // getKeyIdAsInt turns the raw column value into the int that the INTEGER field
            // expects.
            v[0] = UdrFactory.getKeyIdAsInt(row[originalColumnMap.get("Stawka").getColumnNumber()]);
            
            return v;
        }
    }
}
