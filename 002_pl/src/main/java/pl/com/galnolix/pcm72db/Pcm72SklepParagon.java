package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Struktura rekordu dla tabeli datasource SklepParagon
 * 
 * Obiekt UDR o dynamicznie zmieniającej się strukturze
 * Sterowanie setterami/getterami 
 *
 */
public class Pcm72SklepParagon extends SqlDbTable implements Cloneable {

	//
	// Pola do zdefiniowania obiektu
	//
	private String[] idFlds = new String[] { 	
			"SklepId",
			"SklepParId" 								
	};
	
	/**
	 * Used both in the existence check and in the generated insert/update statements.
	 */
	private String tblName = "SklepParagon";
	
	/**
	 * metoda zwraca max numer paragonu  
	 * @param rsrc
	 * @param sklepId
	 * @param autoRelease
	 * @return
	 */
	public static Integer wczytajMaxSklepParId(ISqlDbResource rsrc, Integer sklepId, boolean autoRelease){
		UdrStruct struct = null;
		Integer maxSklepParId = null;
		
		try{
			String sql = "select max(SklepParId) as maxid from SklepParagon "
					+ "where SklepId = :dSklepId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);
			
			// max() over no rows yields one row with a null value, so both the row and the value
			// are checked.
			if (struct != null && struct.getFieldObjectValue("maxid") != null) {
				maxSklepParId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("maxid"));
			}
		}
		catch(ESqlDbException ex){
			ex.printStackTrace();
		}
		catch(UdrException ex){
			ex.printStackTrace();
		}
		finally{
			// Release runs even after a caught error, so with autoRelease the connection is freed
			// on every path.
			if (autoRelease) {
				rsrc.release();
			}
		}
		
		return maxSklepParId;
	}
	
	//
	// Konstruktory
	//
	
	public Pcm72SklepParagon() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepParagon(UdrStruct structure) {
		updateStructure(structure);
	}
	
	//
	// SQL -> UDR
	//

	public void setSklepId(int sklepId) {
		setInteger("SklepId", sklepId);
	}

	public int getSklepId() {
		return getInteger("SklepId");
	}
	
	public void setSklepParId(int sklepParId) {
		setInteger("SklepParId", sklepParId);
	}

	public int getSklepParId() {
		return getInteger("SklepParId");
	}
	
	public void setSklepKasaId(int sklepKasaId) {
		setInteger("SklepKasaId", sklepKasaId);
	}

	public int getSklepKasaId() {
		return getInteger("SklepKasaId");
	}
	
	public void setDataCzas(IDateTime dataCzas) {
		setDateTime("DataCzas", dataCzas);
	}

	public IDateTime getDataCzas() {
		return getDateTime("DataCzas");
	}
	
	public void setTypPar(int typPar) {
		setInteger("TypPar", typPar);
	}

	public int getTypPar() {
		return getInteger("TypPar");
	}
	
	public void setKasjer(String kasjer) {
		setString("Kasjer", kasjer);
	}

	public String getKasjer() {
		return getString("Kasjer");
	}
	
	public void setCechyPar(String cechyPar) {
		setString("CechyPar", cechyPar);
	}

	public String getCechyPar() {
		return getString("CechyPar");
	}
	
	public void setKodKarty(String kodKarty) {
		setString("KodKarty", kodKarty);
	}

	public String getKodKarty() {
		return getString("KodKarty");
	}
	
	public void setAktywny(int aktywny) {
		setInteger("Aktywny", aktywny);
	}

	public int getAktywny() {
		return getInteger("Aktywny");
	}
	
	public void setIloscPoz(int iloscPoz) {
		setInteger("IloscPoz", iloscPoz);
	}

	public int getIloscPoz() {
		return getInteger("IloscPoz");
	}
	
	public void setBrutto(INumber brutto) {
		setDecimal("Brutto", brutto);
	}

	public INumber getBrutto() {
		return getDecimal("Brutto");
	}
	
	public void setOpakZwr(INumber opakZwr) {
		setDecimal("OpakZwr", opakZwr);
	}

	public INumber getOpakZwr() {
		return getDecimal("OpakZwr");
	}
	
	public void setOpakWyd(INumber opakWyd) {
		setDecimal("OpakWyd", opakWyd);
	}

	public INumber getOpakWyd() {
		return getDecimal("OpakWyd");
	}
	
	public void setRabat(INumber rabat) {
		setDecimal("Rabat", rabat);
	}

	public INumber getRabat() {
		return getDecimal("Rabat");
	}
	
	public void setGotowka(INumber gotowka) {
		setDecimal("Gotowka", gotowka);
	}

	public INumber getGotowka() {
		return getDecimal("Gotowka");
	}
	
	public void setBony(INumber bony) {
		setDecimal("Bony", bony);
	}

	public INumber getBony() {
		return getDecimal("Bony");
	}
	
	public void setCzek(INumber czek) {
		setDecimal("Czek", czek);
	}

	public INumber getCzek() {
		return getDecimal("Czek");
	}
	
	public void setKarta(INumber karta) {
		setDecimal("Karta", karta);
	}

	public INumber getKarta() {
		return getDecimal("Karta");
	}
	
	public void setInneFPlat(INumber inneFPlat) {
		setDecimal("InneFPlat", inneFPlat);
	}

	public INumber getInneFPlat() {
		return getDecimal("InneFPlat");
	}
	
	public void setZmiana(IDateTime zmiana) {
		setDateTime("Zmiana", zmiana);
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}
	
	public void setWaluty(INumber waluty) {
		setDecimal("Waluty", waluty);
	}

	public INumber getWaluty() {
		return getDecimal("Waluty");
	}
	
	public void setPrzelew(INumber przelew) {
		setDecimal("Przelew", przelew);
	}

	public INumber getPrzelew() {
		return getDecimal("Przelew");
	}
	
	public void setDodFPlat(INumber dodFPlat) {
		setDecimal("DodFPlat", dodFPlat);
	}

	public INumber getDodFPlat() {
		return getDecimal("DodFPlat");
	}
	
	public void setEksportFK(int eksportFK) {
		setInteger("EksportFK", eksportFK);
	}

	public int getEksportFK() {
		return getInteger("EksportFK");
	}
	
	public void setCentrEksportFK(int centrEksportFK) {
		setInteger("CentrEksportFK", centrEksportFK);
	}

	public int getCentrEksportFK() {
		return getInteger("CentrEksportFK");
	}
	
	/**
	 * Boxed Integer unlike the other setters, so the value may be null.
	 */
	public void setSklepWalId(Integer sklepWalId) {
		setInteger("SklepWalId", sklepWalId);
	}

	public Integer getSklepWalId() {
		return getInteger("SklepWalId");
	}
	
	public void setKurs(INumber kurs) {
		setDecimal("Kurs", kurs);
	}

	public INumber getKurs() {
		return getDecimal("Kurs");
	}
	
	//
	// Sposob budowania obiektu. 
	// !!! Wywolywane z konstruktorow
	//
	private void updateStructure(UdrStruct structure) {
		// Rebuilds the map from scratch; the field list must cover every column used by store(),
		// since fields absent here are not written.
		elements = new HashMap<>();
		putInteger("SklepId", structure);
		putInteger("SklepParId", structure);
		putInteger("SklepKasaId", structure);
		putDateTime("DataCzas", structure);
		putInteger("TypPar", structure);
		putString("Kasjer", structure);
		putString("CechyPar", structure);
		putString("KodKarty", structure);
		putInteger("Aktywny", structure);
		putInteger("IloscPoz", structure);
		putDecimal("Brutto", structure);
		putDecimal("OpakZwr", structure);
		putDecimal("OpakWyd", structure);
		putDecimal("Rabat", structure);
		putDecimal("Gotowka", structure);
		putDecimal("Bony", structure);
		putDecimal("Czek", structure);
		putDecimal("Karta", structure);
		putDecimal("InneFPlat", structure);
		putDateTime("Zmiana", structure);
		putDecimal("Waluty", structure);
		putDecimal("Przelew", structure);
		putDecimal("DodFPlat", structure);
		putInteger("EksportFK", structure);
		putInteger("CentrEksportFK", structure);
		putInteger("SklepWalId", structure);
		putDecimal("Kurs", structure);
		// Marks the object as changed right after building, so a record loaded from the database
		// also counts as unsaved.
		super.setChangeFlag();	
	}
	//
	// Specyficzne metody
	//
	
	/**
	 * Metoda pozwala zapisać zmiany struktury do bazy danych
	 * 
	 * Jeżeli argument checkBeforeWrite == true, metoda najpierw sprawdza czy rekord z
	 * takim kluczem nie istnieje w bazie danych. Jeżeli istnieje, metoda upodatnia go,
	 * jeżeli nie istnieje, metoda wstawia rekord do bazy danych. 
	 *
	 * Jeżeli argument checkBeforeWrite == false, metoda nic nie sprawdza, tylko wstawia
	 * rekord do bazy danych
	 * 
	 * Jeżeli argument autoRelease == true, metoda zwalnia zasoby (połączenie z 
	 * bazą danych trzymane wewnątrz rsrc) po wyjściu ze swojego zakresu operacji (BLOK FINALLY) 
	 * 
	 * @param checkBeforeWrite
	 * @param rsrc
	 * @param autoRelease
	 * @return true, jeżeli rekord był już w bazie danych
	 * @throws ESqlDbException
	 */
	
	public boolean store(boolean checkBeforeWrite, ISqlDbResource rsrc, boolean autoRelease) throws ESqlDbException {
		boolean recordIsAlreadyInDatabase = false;
		try {
			// Pole Zmiana jest pomijane przy wstawianiu i aktualizacji
			String[] excludedFields = {"Zmiana"};
			
			// Jeżeli status struktury określa, że rekordu jeszcze nie ma w bazie danych
			// należy przed zapisem sprawdzić czy aby na pewno go tam nie ma
			if (checkBeforeWrite) {
				ArrayList params = prepareParams(true);
				String idSql = "select SklepParId from "
								+ tblName + " "
								+ "where SklepId = :dSklepId and SklepParId = :dSklepParId";				
				// Only the key pair is checked; the remaining fields of prepareParams(true) go
				// unused by this query.
				UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, idSql, params, null, false);
				if (row != null) {
					recordIsAlreadyInDatabase = true;
				}
			}
			
			// 
			// Jeżeli już w bazie danych, to należy upodatnić
			//				
			if (recordIsAlreadyInDatabase) {
				String sql = prepareUpdateSql(true, tblName, idFlds, excludedFields);
				ArrayList params = prepareParams(true);
				TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
			}
			else {
				// 
				// Jeżeli nie ma w bazie danych, to należy wstawić
				//
				String sql = prepareInsertSql(tblName, excludedFields);
				ArrayList params = prepareParams(false);
				TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
			}			
			// Czyszczenie flagi z "ZMIENIONY" na "ZAPISANY"
			clearChangeFlag();
		} 
		finally {
			if (autoRelease) {
				rsrc.release();
			}
		}
		return recordIsAlreadyInDatabase;
	}
	//
	// Clone
	// 
	@Override
	public Object clone() {
		// A fresh object takes this one's field values through copyTo.
		Pcm72SklepParagon copy = new Pcm72SklepParagon();
		super.copyTo(copy.elements);
		return copy;
	}

}
