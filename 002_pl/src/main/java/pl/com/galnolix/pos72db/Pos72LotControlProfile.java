package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Lot control profile, one row of LotControlProfile keyed by the identity column LotProfileId.
 * Deleting only clears IsActive.
 */
public class Pos72LotControlProfile extends SqlDbTable implements Cloneable {

	/*** Stałe typu wsparcia LOTów ***/
	public final static int lstPrzyZamykaniuDnia = 0;
	/**
	 * Values of LotSupportType.
	 */
	public final static int lstPrzyZapisieDokumentow = 1;
	
	/*** Stałe operacji w kontekście partii domyślnej ***/
	/** Stałe typu tworzenia domyślnej partii na dostawie. */
	public static final int clodNie = 0;	
	/**
	 * Values of CreateLotOnDelivery.
	 */
	public static final int clodTak = 1;	
	
	/** Stała kontroli unikalnosci wprowadzonego numeru partii */
	public static final int lnucNieSprawdzac = 0;
	/**
	 * Values of LotNumberUniqueCheck.
	 */
	public static final int lnucOstrzezenieGdyPowtorzony = 1;
	public static final int lnucNiePozwolicNaPowtorzenie = 2;
	
	/** Stałe określające czy przy wystawianiu WZ-ki jeżeli nie zostaną wprowadzone numery partii system powinien
	 * automatycznie przydzielić towary do istniejących partii czy nie. */
	public static final int slodcNiePokazywac = 0;	
	/**
	 * Values used for the SelectLotOn* settings.
	 */
	public static final int slodcPokazywac = 1;
	
	/** Stałe określające czy trzeba podpiąć numer partii przy rozchodzie aby móc potwierdzić dokument. */
	public static final int clooNie = 0;	
	/**
	 * Values for requiring a lot number on outgoing documents.
	 */
	public static final int clooTak = 1;
	public static final int clooTakNaZadanie = 2;	
	
	/*** Nazwy pól pobierania daty ***/
	private String[] getdateFlds = {"Creation","LastUpdate"};
	private String[] getdateFldsUpdate = {"LastUpdate"};
	
	/*** Nazwy pól identyfikacyjnych ***/
	private String[] idFlds = {"LotProfileId"};
	
	/*** Nazwa tabeli ***/
	private String tblName = "LotControlProfile";

	public Pos72LotControlProfile() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72LotControlProfile(UdrStruct struct) {
		super();
		updateStructure(struct);
	}

	/*** Metody dostępu do pól ***/

	public void setLotProfileId(Integer lotProfileId) {
		setInteger("LotProfileId", lotProfileId);
	}	
	public Integer getLotProfileId() {
		return getInteger("LotProfileId");
	}
	
	public void setName(String name) {
		setString("Name", name);
	}
	public String getName() {
		return getString("Name");
	}
	
	public void setIsActive(int isActive) {
		setInteger("IsActive", isActive);
	}
	public int getIsActive() {
		return getInteger("IsActive");
	}
	
	public void setLotSupportType(Integer lotSupportType) {
		setInteger("LotSupportType", lotSupportType);
	}	
	public Integer getLotSupportType() {
		return getInteger("LotSupportType");
	}
	
	public void setCreateLotOnDelivery(Integer createLotOnDelivery) {
		setInteger("CreateLotOnDelivery", createLotOnDelivery);
	}	
	public Integer getCreateLotOnDelivery() {
		return getInteger("CreateLotOnDelivery");
	}
	
	public void setLotNumberUniqueCheck(Integer lotNumberUniqueCheck) {
		setInteger("LotNumberUniqueCheck", lotNumberUniqueCheck);
	}	
	public Integer getLotNumberUniqueCheck() {
		return getInteger("LotNumberUniqueCheck");
	}
	
	public void setSelectLotOnOutcome(Integer selectLotOnOutcome) {
		setInteger("SelectLotOnOutcome", selectLotOnOutcome);
	}
	
	public void setSelectLotOnReceipt(Integer selectLotOnReceipt) {
		setInteger("SelectLotOnReceipt", selectLotOnReceipt);
	}	
	
	public Integer getSelectLotOnOutcome() {
		return getInteger("SelectLotOnOutcome");
	}
	
	public Integer getSelectLotOnReceipt() {
		return getInteger("SelectLotOnReceipt");
	}
	
	public void setSelectLotOnDeliveryCorrection(Integer selectLotOnDeliveryCorrection) {
		setInteger("SelectLotOnDeliveryCorrection", selectLotOnDeliveryCorrection);
	}	
	public Integer getSelectLotOnDeliveryCorrection() {
		return getInteger("SelectLotOnDeliveryCorrection");
	}
	
	public void setDescription1(String description1) {
		setString("Description1", description1);
	}
	
	public String getDescription1() {
		return getString("Description1");
	}
	
	public void setDescription2(String description2) {
		setString("Description2", description2);
	}
	
	public String getDescription2() {
		return getString("Description2");
	}
	
	public void setDescription3(String description3) {
		setString("Description3", description3);
	}
	
	public String getDescription3() {
		return getString("Description3");
	}
	
	public void setDescription4(String description4) {
		setString("Description4", description4);
	}
	
	public String getDescription4() {
		return getString("Description4");
	}
	
	public String getExternalId() {
		return getString("ExternalId");
	}
	
	public void setExternalId(String externalId) {
		setString("ExternalId", externalId);
	}
	
	public IDateTime getCreation() {
		return getDateTime("Creation");
	}
	
	public void setCreation(IDateTime creation) {
		setDateTime("Creation", creation);
	}
	
	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}
	
	public void setLastUpdate(IDateTime lastUpdate) {
		setDateTime("LastUpdate", lastUpdate);
	}

	/**
	 * Uaktualnienie stanu pól z struktury
	 * 
	 * @param struct
	 */
	private void updateStructure(UdrStruct struct) {
		 elements = new HashMap<>();
		 putInteger("LotProfileId", struct);
		 putString("Name", struct);
		 putInteger("IsActive", struct);
		 putInteger("LotSupportType", struct);
		 putInteger("CreateLotOnDelivery", struct);
		 putInteger("LotNumberUniqueCheck", struct);
		 putInteger("SelectLotOnOutcome", struct);
		 putInteger("SelectLotOnReceipt", struct);
		 putInteger("SelectLotOnDeliveryCorrection", struct);
		 putString("Description1", struct);
		 putString("Description2", struct);
		 putString("Description3", struct);
		 putString("Description4", struct);
		 putString("ExternalId", struct);
		 putDateTime("Creation", struct);
		 putDateTime("LastUpdate", struct);
		 super.setChangeFlag();
	}
	
	public static ArrayList<Pos72LotControlProfile> wczytaj(ISqlDbResource resource, boolean tylkoAktywne, boolean releaseConnection) throws Exception {
		ArrayList<Pos72LotControlProfile> lot = new ArrayList<>();
		try {
			// Reads all profiles; with tylkoAktywne set, only those with IsActive=1. An empty
			// table gives an empty list.
			String sql = "select * from LotControlProfile";
			
			if (tylkoAktywne)
				sql += " where IsActive=1";
			 
			// The iterator is never closed here; the connection release in finally is the only
			// cleanup.
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			while (iter.next()) {
				UdrStruct struct = iter.getCurrentValue();
				lot.add(new Pos72LotControlProfile(struct));
			}
		} catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseConnection) {
				resource.release();
			}
		}
		return lot;
	}
	
	/**
	 * Wczytuje dane profilu o podanym LotProfileId
	 *  
	 * @param resource Obiekt resource dającego połączenie z bazą danych
	 * @param lotProfileId ID profilu do wczytania 
	 * @param releaseConnection Parametr true oznacza, że należy zwolnić resource w bloku finally
	 * @return Znaleziony profil. Może być null jeśli nie udało się znaleźć.
	 */
	public static Pos72LotControlProfile wczytajWgId(ISqlDbResource resource, int lotProfileId, 
			boolean releaseConnection) {
		
		Pos72LotControlProfile ret = null;
		
		try {
			String sql = "select * from LotControlProfile where LotProfileId = :dLotProfileId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dLotProfileId", lotProfileId));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			if (struct!=null) 
				ret = new Pos72LotControlProfile(struct);
		}catch(ESqlDbException e) {}
		finally {
			if (releaseConnection)
				resource.release();
		}

		return ret;
	}
	
	/**
	 * Wczytuje dane profilu partii dla wskazanego produktu
	 *  
	 * @param resource Obiekt resource dającego połączenie z bazą danych
	 * @param productId DWZA produktu dla którego wczytujemy profil partii 
	 * @param releaseConnection Parametr true oznacza, że należy zwolnić resource w bloku finally
	 * @return Znaleziony profil. Może być null jeśli nie udało się znaleźć.
	 */
	public static Pos72LotControlProfile wczytajWgProductId(ISqlDbResource resource, int productId, 
			boolean releaseConnection) {
		
		Pos72LotControlProfile ret = null;
		
		try {
			String sql = "select * from LotControlProfile "
					   + "where LotProfileId  "
					   + "IN (Select LotControl from Product where ProductId = :dProductId) ";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dProductId", productId));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			if (struct!=null) 
				ret = new Pos72LotControlProfile(struct);
		}catch(ESqlDbException e) {
			// Here the error is printed to stderr and then, as in the lookups by id, null is
			// returned.
			e.printStackTrace();
		}
		finally {
			if (releaseConnection)
				resource.release();
		}

		return ret;
	}
	
	/**
	 * Wczytuje dane profilu o podanym ExternalId
	 *  
	 * @param resource Obiekt resource dającego połączenie z bazą danych
	 * @param externalId ExternalId profilu do wczytania 
	 * @param releaseConnection Parametr true oznacza, że należy zwolnić resource w bloku finally
	 * @return Znaleziony profil. Może być null jeśli nie udało się znaleźć.
	 */
	public static Pos72LotControlProfile wczytajWgExternalId(ISqlDbResource resource, String externalId, 
			boolean releaseConnection) {
		
		Pos72LotControlProfile ret = null;
		
		try {
			String sql = "select * from LotControlProfile where ExternalId = :dExternalId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			if (struct!=null) 
				ret = new Pos72LotControlProfile(struct);
		}catch(ESqlDbException e) {}
		finally {
			if (releaseConnection)
				resource.release();
		}

		return ret;
	}
	
	/**
	 * Usuwa wskazany profil poprzez zmianę flagi aktywności
	 *  
	 * @param resource Obiekt resource dającego połączenie z bazą danych
	 * @param lotProfileId Id profilu do usunięcia  
	 * @param releaseConnection Parametr true oznacza, że należy zwolnić resource w bloku finally
	 */
	public static void usun(ISqlDbResource resource, int lotProfileId, boolean releaseConnection) throws Exception {
		try {
			// Soft delete: the row stays so that references to it remain valid, and LastUpdate
			// takes the server time through getdate().
			String sql = "update LotControlProfile set IsActive = 0, LastUpdate=getdate() where LotProfileId = :dLotProfileId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dLotProfileId", lotProfileId));
			TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseConnection)
				resource.release();
		}
	}


	/**
	 * Zapisuje/uaktualnia dane modułu do bazy danych. 
	 * Jeśli parametr checkExists ustawiony na true,
	 * wtedy najpierw sprawdza, czy istnieje identyfikator rekordu - jeśli tak wtedy nastąpi update, jeśli nie do insert.
	 * Check exists zaznaczyć true jeśli ID zostało przypisane klientowi. Jeśli program sam nadaje ID
	 * ustawiamy check exists na false i wykonywana jest tylko operacja insert.
	 * 
	 * Uwaga - metoda ustawia info o kluczach głównych po zapisie nowego rekordu.
	 * 
	 * @param checkExists Lokalizator istnienia rekordu 
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExists, ISqlDbResource resource, boolean releaseConnection) throws ESqlDbException {
	
		try {
			int id_profile;
			if (checkExists) {
				ArrayList<?> params = prepareParams(true);
				String sql = "select LotProfileId from "+tblName+" where LotProfileId = :dLotProfileId";
				
				UdrStruct struct = null;
				boolean exists = false;
				
				// With no id set there is nothing to look up, so the record is treated as new and
				// inserted.
				if (getLotProfileId()!=null)
					struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
				
				if (struct!=null)
					exists = true;

				if (exists) {
					// Leaves Creation out of the UPDATE so that the stored creation time is not
					// overwritten.
					this.clearChangeFlag("Creation");
					
					sql = prepareUpdateSql(true, tblName, idFlds, getdateFldsUpdate);
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
				} else {		
					// LotProfileId is skipped because the database assigns it. The new key is read
					// back using getLastAddedIdSql.
					sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
					id_profile = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
					// A result of -1 means no id was returned, and the object's id is left
					// unchanged. Otherwise a later store with checkExists finds the row and
					// updates it rather than inserting a copy.
					if (id_profile!=-1) {
						setLotProfileId(id_profile);
					}
				}
			} else {
				String sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
				id_profile = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
				if (id_profile!=-1) {
					setLotProfileId(id_profile);
				}
			}
			super.clearChangeFlag();
		} finally {
			if (releaseConnection) {
				resource.release();
			}
		}
	}
	
	@Override
	public Object clone() {
		Pos72LotControlProfile ret = new Pos72LotControlProfile();
		super.copyTo(ret.elements);
		return ret;
	}

}
