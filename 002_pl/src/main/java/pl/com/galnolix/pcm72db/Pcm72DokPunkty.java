package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa opisująca punkty klienta przypisane do dokumentu (tabela DokPunkty)
 */
public class Pcm72DokPunkty extends SqlDbTable implements Cloneable {

	/**
	 * Konstruktor domyślny.
	 */
    public Pcm72DokPunkty() {
        super();
        this.updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor tworzy rekord i wypełnia go danymi z podanej struktury
     * @param struct struktura  zawierająca informacje o tabeli DokPunkty
     */
    public Pcm72DokPunkty(UdrStruct struct) {
        super();
        this.updateStructure(struct);
    }   

    /**
     * Ustawia identyfikator dokumentu
     * @param dokId identyfikator dokumentu
     */
    public void setDokId(int dokId) {
        this.setInteger("DokId", dokId);
    }
    
    /**
     * Zwraca identyfikator dokumentu
     * @return identyfikator dokumentu
     */
    public int getDokId() {
        return this.getInteger("DokId");
    }
    
    /**
     * Ustawia typ operacji na punktach
     * @param typ typ operacji na punktach
     */
    public void setTyp(int typ) {
        this.setInteger("Typ", typ);
    }
    
    /**
     * Zwraca typ operacji na punktach
     * @return typ operacji na punktach
     */
    public int getTyp() {
        return this.getInteger("Typ");
    }
    
    /**
     * Ustawia datę w bazie SQL
     * @param value data w bazie SQL
     */
    public void setKiedy(IDateTime value) {
        this.setDate("Kiedy", value);
    }
    
    /**
     * Zwraca datę w bazie SQL
     * @return data w bazie SQL
     */
    public IDateTime getKiedy() {
        return this.getDate("Kiedy");
    }
    
    /**
     * Ustawia kwotę w bazie SQL
     * @param kwota kwota w bazie SQL 
     */
    public void setKwota(INumber kwota) {
        this.setDecimal("Kwota", kwota);
    }
    
    /**
     * Zwraca kwotę w bazie SQL
     * @return kwota w bazie SQL 
     */
    public INumber getKwota() {
        return this.getDecimal("Kwota");
    }
    
    /**
     * uaktualnia referencje do danych dokumentu 
     * @param struct
     */
    private void updateStructure(UdrStruct struct) {
    	elements = new HashMap<String, TableElement>();
        this.putInteger("DokId", struct);        
        this.putInteger("Typ", struct);
        this.putDate("Kiedy", struct);
        this.putDecimal("Kwota", struct);
    }
    
    /**
     * Tworzy parametry do niestandardowych zapytań SQL 
     * @return lista parametrów
     */
    private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
        ArrayList<ISqlDbStatementNamedParam> params =
            TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dDokId", getDokId()));
        params.add(TSqlDbNamedFactory.createParam("dTyp", getTyp()));
        params.add(TSqlDbNamedFactory.createParam("dKiedy", getKiedy()));
        params.add(TSqlDbNamedFactory.createParam("dKwota", getKwota()));
        return params;
    }
    
    /**
     * Zapisuje punkty do dokumentu
     * @param checkIfExists
     * @param query
     * @param releaseQuery
     * @param journal
     * @throws ESqlDbException
     */
    public void store(boolean checkIfExists, ISqlDbResource query,
    		boolean releaseQuery, IEventJournal journal) throws ESqlDbException {
    	// najpierw weryfikujemy dane
    	if (this.getDokId() <= 0) 
    		throw new ESqlDbException("Brak identyfikatora dokumentu");
    	
        try {
            if (checkIfExists) {
                ArrayList<ISqlDbStatementNamedParam> params = prepareParams();
                String sql = "select DokId from DokPunkty" +
                		" where DokId = :dDokId and Typ = :dTyp";
                UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                		query, sql, params, null, false);
                if (s != null) {
                	// update
                   	sql = "update DokPunkty set " +
                   			"Kiedy = :dKiedy, Kwota = :dKwota " +
                   			"where DokId = :dDokId and Typ = :dTyp";
                   	TSqlDbNamedFactory.write(query, sql, params, "", false);
                } else {
                	// insert
                	sql = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) " +
                			"values (:dDokId, :dTyp, :dKiedy, :dKwota)";
                	TSqlDbNamedFactory.write(query, sql, params, "", false);
                }
            } else {
            	// insert
            	String sql = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) " +
            	"values (:dDokId, :dTyp, :dKiedy, :dKwota)";
            	TSqlDbNamedFactory.write(query, sql, prepareParams(), "", false);
            }
            clearChangeFlag();
        } finally {
            if (releaseQuery) query.release();
        }
    	
    	
    }
    
    
    @Override
    public Object clone() {
    	Pcm72DokPunkty clonedElement = new Pcm72DokPunkty();
        super.copyTo(clonedElement.elements);
        return clonedElement;
    }

    /**
     * Wczytuje rekordy DokPunkty związane z danym dokumentem
     * @param zapytanie
     * @param dokId
     * @param releaseQuery
     * @return lista rekordów DokPunkty związanych z danym dokumentem 
     * @throws ESqlDbException
     */
    public static ArrayList<Pcm72DokPunkty> wczytajDlaDok(
            ISqlDbResource zapytanie, int dokId, boolean releaseQuery)
            throws ESqlDbException {
    	
        ArrayList<Pcm72DokPunkty> dokPunkty = new ArrayList<Pcm72DokPunkty>();
        try {
            // No order by, so the list order is whatever the database returns; an unmatched DokId
            // yields an empty list.
            String sql = "select * from DokPunkty where DokId = :dDokId";
             
            ArrayList<ISqlDbStatementNamedParam> params =
                TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
            UdrClosableIterator iter =
                    TSqlDbNamedFactory.readIteratorWithRowConv(zapytanie, sql, params, null, false);
            UdrStruct s = null;
            while (iter.next()) {
                s = iter.getCurrentValue();
                Pcm72DokPunkty dPunkt = new Pcm72DokPunkty(s);
                // dodajemy do zbioru punkty
                dokPunkty.add(dPunkt);
            }
            // Closed only when all rows are read without error; on failure only the release in
            // finally runs.
            iter.close();
        } catch (Throwable t) {
            // Any Throwable, including runtime errors, is wrapped as ESqlDbException so callers
            // get one checked type.
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            if (releaseQuery)
                zapytanie.release();
        }
        return dokPunkty;
    }
    
    /**
     * Usuwa wskazane rekordy DokPunkty
     * @param query
     * @param dokId
     * @param typ
     * @param releaseQuery
     * @throws ESqlDbException
     */
    public static void usun(ISqlDbResource query, int dokId,
    		int typ, boolean releaseQuery) throws ESqlDbException {
    	try {
    		// Removes only the rows of the given Typ; other point types of the same document stay.
    		String sql = "delete from DokPunkty where DokId = :dDokId" +
    				" and Typ = :dTyp";
    		ArrayList<ISqlDbStatementNamedParam> params =
    			TSqlDbNamedFactory.createEmptyParamList();
    		params.add(TSqlDbNamedFactory.createParam("dDokId",dokId));
    		params.add(TSqlDbNamedFactory.createParam("dTyp",typ));
    		TSqlDbNamedFactory.write(query, sql, params, "", false);
    	} catch (Throwable t) {
    		throw new ESqlDbException(t.getMessage(), t); 
    	} finally {
    		if (releaseQuery) query.release();  
    	}
    }
}
