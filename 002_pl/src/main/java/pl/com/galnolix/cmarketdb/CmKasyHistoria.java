package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * One history entry for a till, recording the operation and the till's identifiers at the time of
 * the entry. Its key is KhId.
 */
public class CmKasyHistoria extends SqlDbTable implements Cloneable {
	// *** Wartości typu wyliczeniowego: rodzaj operacji podczas kórej wpis do historii kasy został wykonany ***
	public static final int opRejestracja = 0;
	public static final int opWyrejestrowanie = 1;
	public static final int opWlaczenieSynchronizacji = 2;
	public static final int opWylaczenieSynchronizacji = 3;

	public CmKasyHistoria() {
		updateStructure(new TBasicUdrStruct());
	}

	public CmKasyHistoria(UdrStruct aStruct) {
		updateStructure(aStruct);
	}

	/**
	 * ID wpisu
	 */
	public void setKhId(Integer aValue) {
		setInteger("KhId", aValue);
	}

	/**
	 * ID wpisu
	 */
	public Integer getKhId() {
		return getInteger("KhId");
	}

	/**
	 * Data i god. wpisu.
	 */
	public IDateTime getData() {
		return getDateTime("Data");
	}

	/**
	 * Data i god. wpisu.
	 */
	public void putData(IDateTime aValue) {
		setDateTime("Data", aValue);
	}

	/**
	 * Rodzaj  operacji podczas kórej wpis do historii kasy został wykonany:
	 * 0 - Rejestracja
	 * 1 - Wyrejestrowanie
	 * 2 - Włączenie synchronizacji
	 * 3 - Wyłączenie synchronizacji
	 */
	public void setOperacja(Integer aValue) {
		setInteger("Operacja", aValue);
	}

	/**
	 * Rodzaj  operacji podczas kórej wpis do historii kasy został wykonany:
	 * 0 - Rejestracja
	 * 1 - Wyrejestrowanie
	 * 2 - Włączenie synchronizacji
	 * 3 - Wyłączenie synchronizacji
	 */
	public Integer getOperacja() {
		return getInteger("Operacja");
	}

	/**
	 * ID bazy w której ta kasa ma prawo się zarejestrować.
	 */
	public void setDbId(Integer aValue) {
		setInteger("DbId", aValue);
	}

	/**
	 * ID bazy w której ta kasa ma prawo się zarejestrować.
	 */
	public Integer getDbId() {
		return getInteger("DbId");
	}

	/**
	 * id kasy
	 */
	public void setKasaId(Integer aValue) {
		setInteger("KasaId", aValue);
	}

	/**
	 * id kasy
	 */
	public Integer getKasaId() {
		return getInteger("KasaId");
	}

	/**
	 * Numer kasy nadawany przez system kasowy wywołujący rejestrację kasy.
	 */
	public void setNrUrzadzenia(String aValue) {
		setString("NrUrzadzenia", aValue);
	}

	/**
	 * ID magazynu/bazy użyte w trakcie komunikacji kasy z CM do uwierzytelnienia tego 
	 * magazynu.
	 */
	public void setDbKasaId(Integer aValue) {
		setInteger("DbKasaId", aValue);
	}

	/**
	 * ID magazynu/bazy użyte w trakcie komunikacji kasy z CM do uwierzytelnienia tego 
	 * magazynu.
	 */
	public Integer getDbKasaId() {
		return getInteger("DbKasaId");
	}

	/**
	 * Numer kasy nadawany przez system kasowy wywołujący rejestrację kasy.
	 */
	public String getNrUrzadzenia() {
		return getString("NrUrzadzenia");
	}

	/**
	 * ID kasy nadane przez serwer w trakcie rejestracji i dodania do bazy CM.
	 */
	public void setIdUrzadzenia(String aValue) {
		setString("IdUrzadzenia", aValue);
	}

	/**
	 * ID kasy nadane przez serwer w trakcie rejestracji i dodania do bazy CM.
	 */
	public String getIdUrzadzenia() {
		return getString("IdUrzadzenia");
	}

	/**
	 * Numer unikatowy kasy wprowadzony przez operatora podczas rejestracji kasy. Używa
	 * go system kasowy wywołujący rejestrację by zweryfikować przynależnośc kasy do
	 * podanego id magazynu.
	 */
	public void setNumerUnikatowyEcr(String aValue) {
		setString("NumerUnikatowyEcr", aValue);
	}

	/**
	 * Numer unikatowy kasy wprowadzony przez operatora podczas rejestracji kasy. Używa
	 * go system kasowy wywołujący rejestrację by zweryfikować przynależnośc kasy do
	 * podanego id magazynu.
	 */
	public String getNumerUnikatowyEcr() {
		return getString("NumerUnikatowyEcr");
	}

	/**
	 * KhId is the key used by store and is skipped as an identity field on insert.
	 */
	private String idFlds[] = {
		"KhId"
	};

	/**
	 * Uaktualnia wewnętrzny słownik struktury klasy zgodnie z aktualną strukturą klasy i 
	 * inicjalizuje jego wartości wartościami z zadanej struktury
	 *
	 * Przy każdym dodaniu, zmianie i usunięciu pola klasy należy rozszerzyć zawartość 
	 * tej metody
	 */
	private void updateStructure(UdrStruct aStruct) {
		elements = new HashMap<>();
		putInteger("KhId",aStruct);
		// The Data field is also listed in getdatedFlds, which store passes to the SQL builders as
		// a field set apart.
		putDateTime("Data",aStruct,true);
		putInteger("Operacja",aStruct);
		putInteger("DbId",aStruct);
		putInteger("KasaId",aStruct);
		putString("NrUrzadzenia",aStruct);
		putString("IdUrzadzenia",aStruct);
		putString("NumerUnikatowyEcr",aStruct);
		putInteger("DbKasaId",aStruct);
		// An object built from a struct starts out marked as changed, until store succeeds.
		super.setChangeFlag();
	}

	/**
	 * Wyszukuje po ID
	 */
	public static CmKasyHistoria readById(ISqlDbResource aResource,int aKhId,boolean aRelease) throws Exception {
		CmKasyHistoria locResult = null;
		try {
			String locSql = "select * from KasyHistoria"
				+" where KhId = :dKhId";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dKhId",aKhId));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				locResult = new CmKasyHistoria(locStruct);
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locResult;
	}

	/**
	 * This is passed to prepareUpdateSql and prepareInsertSqlSkipIdentityFields. How Data is
	 * written is decided by those builders.
	 */
	private String getdatedFlds[] = {
		"Data"
	};

	private String tblName = "KasyHistoria";

	/**
	 * @param aUseKey wybór trybu zapisu: true  - aktualizacja istniejącego rekordu o danym
	 *                ID lub dodanie nowego; false - zawsze dodanie nowego rekordu;
	 */
	public void store(boolean aUseKey,ISqlDbResource aResource,boolean aRelease) throws ESqlDbException {
		try {
			if(aUseKey) {
				String locSql;
				ArrayList locParams = prepareParams(true,idFlds);
				String locKeyPart = "select KhId from "+tblName+" where KhId = :dKhId";
				boolean locAdd = true;
				// When KhId is null, the existence check is skipped and a new entry is inserted.
				if(getKhId()!=null) {
					if(TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locKeyPart,locParams,null,false)!=null) {
						locAdd = false;
					}
				}
				if(!locAdd) {
					locSql = prepareUpdateSql(true,tblName,idFlds,getdatedFlds);
					TSqlDbNamedFactory.write(aResource,locSql,locParams,"",false);
				}
				else {
					//write zwraca id dodanego wiersza lub -1
					locSql = prepareInsertSqlSkipIdentityFields(tblName,getdatedFlds,idFlds);
					int locId = TSqlDbNamedFactory.write(aResource,locSql,prepareParams(false),aResource.getLastAddedIdSql(),false);
					// A return of -1 from write leaves KhId as it was. Any other value becomes the
					// id of the new entry.
					if(locId!=-1) {
						setKhId(locId);
					}
				}
			}
			else {
				String locSql;
				//write zwraca id dodanego wiersza lub -1
				locSql = prepareInsertSqlSkipIdentityFields(tblName,getdatedFlds,idFlds);
				int locId = TSqlDbNamedFactory.write(aResource,locSql,prepareParams(false),aResource.getLastAddedIdSql(),false);
				if(locId!=-1) {
					setKhId(locId);
				}
			}
			// The change flag is cleared only after a successful write. If write throws, the flag
			// stays set.
			clearChangeFlag();
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
	}

	@Override
	public Object clone() {
		CmKasyHistoria locResult = new CmKasyHistoria();
		// The clone gets a separate map, and the fields are copied into it from this entry.
		super.copyTo(locResult.elements);
		return locResult;
	}

}
