package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa opakowująca wskazany rekord tabeli DokKurs
 */
public class Pcm72DokKurs extends SqlDbTable implements Cloneable {
    /**
     * Cached result of checkOptionalFields; while false, store silently does nothing.
     */
    private static boolean locIsTableExists;

    /**
     * Sprawdza czy tabela DokKurs istnieje w bazie danych
     * @return true jeśli tabela DokKurs istnieje w bazie danych
     */
    public static boolean isTableExists() {
        return locIsTableExists;
    }

    /**
     * Sprawdza czy tabela DokKurs jest częścią schematu 
     * bazy danych i powinna być używana przez ten komponent
     */
    public static void checkOptionalFields(final ISqlDbResource query,
            boolean releaseQuery) {
        try {
            locIsTableExists = TSqlDbNamedFactory.checkIfTableExists("DokKurs",
                    query, false);
        } finally {
            if (releaseQuery) {
                query.release();
            }
        }
    }
    
    /**
     * Key is the pair DokId and Znaczenie, so one document can hold one rate per Znaczenie value.
     */
    private String[] idFlds = {"DokId", "Znaczenie"};
    private String tblName = "DokKurs";

    /**
     * Konstruktor tworzy i czyści zawartość rekordu.
     */
    public Pcm72DokKurs() {
        super();
        this.updateStructure(new TBasicUdrStruct());        
    }

    /**
     * Konstruktor tworzy rekord i wypełnia jego zawartość
     * informacjami o rekordzie zawartymi w strukturze
     * @param struct struktura zawierająca informacje o rekordzie
     */
    public Pcm72DokKurs(UdrStruct struct) {
        super();
        this.updateStructure(struct);
    }
    
    /**
     * Metoda wykonuje klonowanie obiektu
     */
    @Override
    public Object clone() {
        Pcm72DokKurs clonedElement =
                new Pcm72DokKurs();
        super.copyTo(clonedElement.elements);
        return clonedElement;
    }
    
    /**
     * Ustawia ID dokumentu 
     * @param value nowa wartość ID dokumentu 
     */
    public void setDokId(int value) {
        setInteger("DokId", value);
    }
    
	/**
     * Zwraca ID dokumentu 
	 * @return ID dokumentu 
	 */
	public int getDokId() {
		// The int getters unbox the stored value, so reading a field that was never set throws
		// NullPointerException.
		return getInteger("DokId");
	}

    /**
     * Ustawia wartość pola Znaczenie 
     * @param value  
     */
    public void setZnaczenie(int value) {
        setInteger("Znaczenie", value);
    }

	/**
     * Zwraca wartośc pola Znaczenie  
	 * @return 
	 */
	public int getZnaczenie() {
		return getInteger("Znaczenie");
	}

	/**
     * Ustawia ID waluty kursu 
     * @param value ID waluty kursu 
     */
    public void setWalId(int value) {
        setInteger("WalId", value);
    }

	/**
     * Zwraca ID waluty kursu  
	 * @return ID waluty kursu 
	 */
	public int getWalId() {
		return getInteger("WalId");
	}

	/**
     * Ustawia kurs waluty 
     * @param value kurs waluty 
     */
    public void setKurs(INumber value) {
        setDecimal("Kurs", value);
    }

	/**
     * kurs waluty  
	 * @return kurs waluty
	 */
	public INumber getKurs() {
		return getDecimal("Kurs");
	}

	/**
     * Ustawia datę kursu 
     * @param value data kursu 
     */
    public void setData(IDateTime value) {
        setDate("Data", value);
    }

	/**
     * data kursu  
	 * @return data kursu
	 */
	public IDateTime getData() {
		return getDate("Data");
	}

	/**
     * Ustawia numer tabeli kursu 
     * @param value numer tabeli kursu 
     */
    public void setNrTabeli(String value) {
        setString("NrTabeli", value);
    }
    

	/**
     * Zwraca numer tabeli kursu  
	 * @return  numer tabeli kursu 
	 */
	public String getNrTabeli() {
		return getString("NrTabeli");
	}

	/**
     * uaktualnia referencje do danych rekordu
     * @param struct
     */
    protected void updateStructure(UdrStruct struct) {
        elements = new HashMap<String, TableElement>();

        putInteger("DokId", struct);
        putInteger("Znaczenie", struct);
        putInteger("WalId", struct);
        putDecimal("Kurs", struct);
        putDate("Data", struct);
        putString("NrTabeli",struct);        
    }
    
    /**
     * Powoduje zapisanie zawartości rekordu do bazy danych
     * @param checkIfExists jeśli ma wartość true to przed każdym zapisem
     *         do bazy odbywa się sprawdzenie czy taki rekord już istnieje
     *         w bazie danych
     * @param resource
     * @param releaseResource
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public void store(boolean checkIfExists, ISqlDbResource resource, boolean releaseResource)
            throws ESqlDbException {
        // Without the optional table the store is a silent no-op, and the change flag is not
        // cleared either.
        if (! locIsTableExists) return;
        
        try {
            if (checkIfExists) {
                // prepareParams(true) is used here while the insert branches use false; the lookup
                // and the update share this list.
                ArrayList<ISqlDbStatementNamedParam> params = prepareParams(true);
                String sql = "select DokId from " + this.tblName
                        + " where DokId = :dDokId and Znaczenie = :dZnaczenie";
                UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                        resource, sql, params, null, false);
                if (s != null) {
                    // update
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, this.tblName, this.idFlds, new String[] {}),
                            params, "", false);
                } else {
                    // insert                	
                    TSqlDbNamedFactory.write(resource,  prepareInsertSqlSkipIdentityFields(this.tblName, new String[] {}, this.idFlds),
                            prepareParams(false), "", false);
                }
            } else {
                TSqlDbNamedFactory.write(resource,  prepareInsertSqlSkipIdentityFields(this.tblName, new String[] {}, this.idFlds),
                        prepareParams(false), "", false);
            }
            // Cleared only after a write succeeds; an exception leaves the record marked as
            // changed.
            clearChangeFlag();
        } finally {
            if (releaseResource) resource.release();
        }
    }
}
