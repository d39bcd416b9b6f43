package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Record for table SklepRegula, keyed by SklepId and SklepRegulaId. Int1 to Int4 are listed in
 * quotedFlds and are passed separately when generating SQL for MySQL.
 */
public class Pcm72SklepRegula extends SqlDbTable implements Cloneable {

	private static boolean locIsExistsTable = false;
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * Exceptions are printed and swallowed, leaving the flag at its previous value. The resource
	 * is released here when release is set, in addition to any release done inside
	 * checkIfTableExists.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource baza, boolean release){
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRegula", baza, release);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (release)
				baza.release();
		}
	}
	
	// lista pól wchodzących w skład identyfikatora
	private String[] idFlds = {"SklepId","SklepRegulaId"};
	
	// lista pól typu datetime
	private String[] getdateFlds = {"Zmiana"};
	
	/* (non-Javadoc)
	 * Konstruktor domyślny
	 * 	 */
	public Pcm72SklepRegula() {
		updateStructure(new TBasicUdrStruct());
	}
	
	/* (non-Javadoc)
	 * Konstruktor
	 * 	 */
	public Pcm72SklepRegula(UdrStruct dane) {
		updateStructure(dane);
	}
		
	/**
	 * Unlike the other two tables, the name here is an instance field, while sprawdzWersjeBazy and
	 * odczytaj use the literal table name.
	 */
	private String tblName = "SklepRegula";
	/**
	 * Columns given extra quoting in SQL generated for MySQL only.
	 */
	private String[] quotedFlds = {"Int1","Int2","Int3","Int4"};
	
	/* (non-Javadoc)
	 * Ustaw SklepId
	 * 	 */
	public void setSklepId(Integer sklepId) {
		setInteger("SklepId",sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj SklepId
	 * 	 */
	public Integer getSklepId() {
		return getInteger("SklepId");
	}		

	/* (non-Javadoc)
	 * Ustaw SklepRegulaId
	 * 	 */
	public void setSklepRegulaId(Integer sklepRWPId) {
		setInteger("SklepRegulaId",sklepRWPId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj SklepRegulaId
	 * 	 */
	public Integer getSklepRegulaId() {
		return getInteger("SklepRegulaId");
	}		

	/* (non-Javadoc)
	 * Ustaw Nazwa
	 * 	 */
	public void setNazwa(String val) {
		setString("Nazwa",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Nazwa
	 * 	 */
	public String getNazwa() {
		return getString("Nazwa");
	}	

	/* (non-Javadoc)
	 * Ustaw Typ
	 * 	 */
	public void setTyp(int val) {
		setInteger("Typ",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Typ
	 * 	 */
	public int getTyp() {
		return getInteger("Typ");
	}	

	/* (non-Javadoc)
	 * Ustaw TypKarty
	 * 	 */
	public void setTypKarty(int val) {
		setInteger("TypKarty",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj TypKarty
	 * 	 */
	public int getTypKarty() {
		return getInteger("TypKarty");
	}	

	/* (non-Javadoc)
	 * Ustaw DataCzasOd
	 * 	 */
	public void setDataCzasOd(IDateTime val) {
		setDateTime("DataCzasOd",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj DataCzasOd 
	 * 	 */
	public IDateTime getDataCzasOd() {
		return getDateTime("DataCzasOd");
	}	

	/* (non-Javadoc)
	 * Ustaw DataCzasDo
	 * 	 */
	public  void setDataCzasDo(IDateTime val) {
		setDateTime("DataCzasDo",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj DataCzasDo
	 * 	 */
	public IDateTime getDataCzasDo() {
		return getDateTime("DataCzasDo");
	}	

	/* (non-Javadoc)
	 * Ustaw Priorytet 
	 * 	 */
	public void setPriorytet(int val) {
		setInteger("Priorytet",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Priorytet 
	 * 	 */
	public int getPriorytet() {
		return getInteger("Priorytet");
	}	

	/* (non-Javadoc)
	 * Ustaw Number1
	 * 	 */
	public void setNumber1(INumber sklepId) {
		setDecimal("Number1", sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Number1
	 * 	 */
	public INumber getNumber1() {
		return getDecimal("Number1");
	}		

	/* (non-Javadoc)
	 * Ustaw Number2
	 * 	 */
	public void setNumber2(INumber sklepId) {
		setDecimal("Number2", sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Number2
	 * 	 */
	public INumber getNumber2() {
		return getDecimal("Number2");
	}		

	/* (non-Javadoc)
	 * Ustaw Number3
	 * 	 */
	public void setNumber3(INumber sklepId) {
		setDecimal("Number3", sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Number3
	 * 	 */
	public INumber getNumber3() {
		return getDecimal("Number3");
	}		

	/* (non-Javadoc)
	 * Ustaw Number4
	 * 	 */
	public void setNumber4(INumber sklepId) {
		setDecimal("Number4", sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Number4
	 * 	 */
	public INumber getNumber4() {
		return getDecimal("Number4");
	}		

	/* (non-Javadoc)
	 * Ustaw Int1
	 * 	 */
	public void setInt1(int sklepId) {
		setInteger("Int1",sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Int1
	 * 	 */
	public int getInt1() {
		return getInteger("Int1");
	}		

	/* (non-Javadoc)
	 * Ustaw Int2
	 * 	 */
	public void setInt2(int sklepId) {
		setInteger("Int2",sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Int2
	 * 	 */
	public int getInt2() {
		return getInteger("Int2");
	}
	
	/* (non-Javadoc)
	 * Ustaw Int3
	 * 	 */
	public void setInt3(int sklepId) {
		setInteger("Int3",sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Int3
	 * 	 */
	public int getInt3() {
		return getInteger("Int3");
	}		

	/* (non-Javadoc)
	 * Ustaw Int4
	 * 	 */
	public void setInt4(int sklepId) {
		setInteger("Int4",sklepId);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Int4
	 * 	 */
	public int getInt4() {
		return getInteger("Int4");
	}		

	/* (non-Javadoc)
	 * Ustaw Str1
	 * 	 */
	public void setStr1(String val) {
		setString("Str1",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Str1
	 * 	 */
	public String getStr1() {
		return getString("Str1");
	}		

	/* (non-Javadoc)
	 * Ustaw Str2
	 * 	 */
	public void setStr2(String val) {
		setString("Str2",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Str2
	 * 	 */
	public String getStr2() {
		return getString("Str2");
	}		

	/* (non-Javadoc)
	 * Ustaw Zmiana
	 * 	 */
	public void setZmiana(IDateTime val) {
		setDateTime("Zmiana",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Zmiana
	 * 	 */
	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}		

	/* (non-Javadoc)
	 * Ustaw Aktywny
	 * 	 */
	public void setAktywny(int val) {
		setInteger("Aktywny",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Aktywny
	 * 	 */
	public int getAktywny() {
		return getInteger("Aktywny");
	}
	
	/* (non-Javadoc)
	 * Ustaw CentrRegulaId
	 * 	 */
	public void setCentrRegulaId(Integer val) {
		setInteger("CentrRegulaId",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj CentrRegulaId
	 * 	 */
	public Integer getCentrRegulaId() {
		return getInteger("CentrRegulaId");
	}

	/* (non-Javadoc)
	 * Ustaw Utworzono
	 * 	 */
	public void setUtworzono(IDateTime val) {
		setDateTime("Utworzono",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Utworzono
	 * 	 */
	public IDateTime getUtworzono() {
		return getDateTime("Utworzono");
	}		

	/* (non-Javadoc)
	 * Ustaw Usunieto
	 * 	 */
	public void setUsunieto(IDateTime val) {
		setDateTime("Usunieto",val);
	}
	
	/* (non-Javadoc)
	 * Odczytaj Usunieto
	 * 	 */
	public IDateTime getUsunieto() {
		return getDateTime("Usunieto");
	}		

	
	/* (non-Javadoc)
	 * Uaktualnij strukture
	 * 	 */
	private void updateStructure(UdrStruct dane) {

		// The field list here also defines the column set for the generated insert and update
		// statements.
		elements = new HashMap<String,TableElement>();
		
		putInteger("SklepId", dane);		
		putInteger("SklepRegulaId", dane);		
		putString("Nazwa", dane);		
		putInteger("Typ", dane);		
		putInteger("TypKarty", dane);		
		putDateTime("DataCzasOd", dane);		
		putDateTime("DataCzasDo", dane);		
		putInteger("Priorytet", dane);		
		putDecimal("Number1", dane);		
		putDecimal("Number2", dane);		
		putDecimal("Number3", dane);		
		putDecimal("Number4", dane);			
		putInteger("Int1", dane);		
		putInteger("Int2", dane);		
		putInteger("Int3", dane);		
		putInteger("Int4", dane);		
		// Str1 and Str2 use the three-argument putString, unlike ParamTxt and Nazwa.
		putString("Str1", dane, true);		
		putString("Str2", dane, true);	
		putDateTime("Zmiana", dane);		
		putInteger("Aktywny", dane);		
		putInteger("CentrRegulaId", dane);		
		putDateTime("Utworzono", dane);		
		putDateTime("Usunieto", dane);		
		
		// A freshly built record is treated as changed until stored.
		super.setChangeFlag();
	}	

	/**
	 * Metoda do odczywania danych z tabeli
	 * 
	 * @param baza - parametr z baza danych
	 * @param SklepId - id sklepu
	 * @param param - parametr z id
	 * @param release - czy zwolnić zasób bazy po odczycie
	 * @return odczytana reguła lub null, gdy jej brak
	 * @throws Exception
	 */
	public static Pcm72SklepRegula odczytaj(ISqlDbResource baza,
			int SklepId,
			int param,
			boolean release) throws Exception {

		Pcm72SklepRegula wartosc = null;
		try {
			// When table existence has not been confirmed, no query runs and null is returned, the
			// same result as a missing row.
			if (locIsExistsTable) {
				String sqlString = "select * from SklepRegula where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";

				ArrayList paramsList = TSqlDbNamedFactory.createEmptyParamList();
				paramsList.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
				paramsList.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", param));

				UdrStruct dane = TSqlDbNamedFactory.readStructOrNullWithRowConv(baza, sqlString, paramsList, null, false);
				if (dane != null)  {
					wartosc = new Pcm72SklepRegula(dane);
				}
			}
		} catch (ESqlDbException e) {
			// Wraps the database error in a plain Exception whose message is prefixed with the
			// method name. The original stays attached as the cause.
			throw new Exception("[Pcm72SklepRegula.odczytaj] " + e.getMessage(), e);
		} finally {
			// Runs on success, on a missing table and on failure alike.
			if (release)
				baza.release();
		}

		return wartosc;
	}

	public void store(boolean checkExisting, ISqlDbResource baza, boolean release) throws ESqlDbException {
		try {
			if (checkExisting) {
				// Unlike the other tables, the existence check binds the full parameter list from
				// prepareParams(false). That same list is then passed to the update.
				ArrayList idParams = prepareParams(false);
	
				String sqlString = "select SklepRegulaId from " + tblName + " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";
	
				boolean recordExist = false;
				// There is no null-key shortcut here, so the lookup always runs.
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(baza, sqlString, idParams, null, false) != null)
					recordExist = true;
				
				if (recordExist)
				{
					String sqlString1 = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
					
					// On MySQL the SQL is rebuilt with quotedFlds so that Int1 to Int4 are quoted
					// there. Other engines keep the statement built above.
					if(baza.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)
						sqlString1 = prepareUpdateSql(true, tblName, idFlds, getdateFlds, quotedFlds); // MYSQL
					
					TSqlDbNamedFactory.write(baza, sqlString1, idParams, "", false);
				}
				else
				{
					String sqlString1 = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
					
					// Same MySQL-specific quoting applies to the insert.
					if(baza.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)
						sqlString1 = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds, quotedFlds); // MYSQL
					
					TSqlDbNamedFactory.write(baza, sqlString1, prepareParams(false), "", false);
				}
			}
			else
			{
				String sqlString = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
				
				// Insert without checking, with the same engine-specific quoting.
				if(baza.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)
					sqlString = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds, quotedFlds); // MYSQL
				
				TSqlDbNamedFactory.write(baza, sqlString, prepareParams(false), "", false);
			}
				
			// Reached only when the write did not throw.
			clearChangeFlag();
		} finally {
			if (release)
				baza.release();
		}
	}	
	
	/* (non-Javadoc)
	 * Klonowanie obiektu
	 * */
	
	@Override
	public Object clone() {
		
		// The clone receives copied values in its own map.
		Pcm72SklepRegula obj = new Pcm72SklepRegula();				
		super.copyTo(obj.elements);
		
		return obj;
	}
	
}
