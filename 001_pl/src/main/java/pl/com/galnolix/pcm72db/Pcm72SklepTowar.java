/*
 * Maps one row of the SklepTowar table, keyed by SklepId plus SklepTowId, onto the typed field map
 * inherited from SqlDbTable. The constructors build that map through updateStructure. The getters
 * and setters read and write single named entries by type. store and storeOnlyUpdate turn the
 * current values into SQL that is written through TSqlDbNamedFactory. Zmiana is passed as excluded
 * to every SQL builder call, and updateZmiana builds a key-only object and sends it down the
 * update path. Whether the connection is released after a write is decided by the caller's
 * finalCommitAndCopySnapshot flag.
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

public class Pcm72SklepTowar extends SqlDbTable implements Cloneable {
	/**
	 * Key columns that name the where-clause of the existence query and are handed to
	 * prepareUpdateSql as the row identifiers; like tblName, they are static and shared by all
	 * instances.
	 */
	private static String[] idFlds={"SklepId", "SklepTowId"};
	private static String tblName="SklepTowar";
	
	/**
	 * Builds the column map over a fresh TBasicUdrStruct, while the second constructor passes the
	 * caller's struct to updateStructure instead.
	 */
	public Pcm72SklepTowar () {
		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72SklepTowar (UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setSklepId(int val) {
		setInteger("SklepId", val);
	}
	public int getSklepId() {
		return getInteger("SklepId");
	}
	public void setSklepTowId(int val) {
		setInteger("SklepTowId", val);
	}
	public int getSklepTowId() {
		return getInteger("SklepTowId");
	}
	/**
	 * TowId, SklepOpakId, SklepProducent, CentrTowId and SklepArtId take Integer rather than int,
	 * so a caller can pass null for them.
	 */
	public void setTowId(Integer val) {
		setInteger("TowId", val);
	}
	public Integer getTowId() {
		return getInteger("TowId");
	}
	public void setTypTowaru(int val) {
		setInteger("TypTowaru", val);
	}
	public int getTypTowaru() {
		return getInteger("TypTowaru");
	}
	public void setNazwa(String val) {
		setString("Nazwa", val);
	}
	public String getNazwa() {
		return getString("Nazwa");
	}
	public void setAktywny(int val) {
		setInteger("Aktywny", val);
	}
	public int getAktywny() {
		return getInteger("Aktywny");
	}
	public void setIndeks1(String val) {
		setString("Indeks1", val);
	}
	public String getIndeks1( ) {
		return getString("Indeks1");
	}
	public void setIndeks2(String val) {
		setString("Indeks2", val);
	}
	public String getIndeks2( ) {
		return getString("Indeks2");
	}
	public void setStawka(int val) {
		setInteger("Stawka", val);
	}
	public int getStawka() {
		return getInteger("Stawka");
	}
	/**
	 * Prices, margins, discounts and quantities go through setDecimal as INumber values, not as
	 * Java floating point.
	 */
	public void setCenaEw(INumber val) {
		setDecimal("CenaEw", val);
	}
	public INumber getCenaEw() {
		return getDecimal("CenaEw");
	}
	public void setCenaDet(INumber val) {
		setDecimal("CenaDet", val);
	}
	public INumber getCenaDet() {
		return getDecimal("CenaDet");
	}
	public void setCenaHurt(INumber val) {
		setDecimal("CenaHurt", val);
	}
	public INumber getCenaHurt() {
		return getDecimal("CenaHurt");
	}
	public void setCenaNoc(INumber val) {
		setDecimal("CenaNoc", val);
	}
	public INumber getCenaNoc() {
		return getDecimal("CenaNoc");
	}
	public void setCenaDod(INumber val) {
		setDecimal("CenaDod", val);
	}
	public INumber getCenaDod() {
		return getDecimal("CenaDod");
	}
	public void setCenaOtwarta(int val) {
		setInteger("CenaOtwarta", val);
	}
	public int getCenaOtwarta() {
		return getInteger("CenaOtwarta");
	}
	public void setMarza(INumber val) {
		setDecimal("Marza", val);
	}
	public INumber getMarza() {
		return getDecimal("Marza");
	}
	public void setOpcjaMarzy(int val) {
		setInteger("OpcjaMarzy", val);
	}
	public int getOpcjaMarzy() {
		return getInteger("OpcjaMarzy");
	}
	public void setHurtRabat(INumber val) {
		setDecimal("HurtRabat", val);
	}
	public INumber getHurtRabat() {
		return getDecimal("HurtRabat");
	}
	public void setOpcjaRabatu(int val) {
		setInteger("OpcjaRabatu", val);
	}
	public int getOpcjaRabatu() {
		return getInteger("OpcjaRabatu");
	}
	public void setNocNarzut(INumber val) {
		setDecimal("NocNarzut", val);
	}
	public INumber getNocNarzut() {
		return getDecimal("NocNarzut");
	}
	public void setOpcjaNarzutu(int val) {
		setInteger("OpcjaNarzutu", val);
	}
	public int getOpcjaNarzutu() {
		return getInteger("OpcjaNarzutu");
	}
	public void setOpis1(String val) {
		setString("Opis1", val);
	}
	public String getOpis1() {
		return getString("Opis1");
	}
	public void setOpis2(String val) {
		setString("Opis2", val);
	}
	public String getOpis2() {
		return getString("Opis2");
	}
	public void setOpis3(String val) {
		setString("Opis3", val);
	}
	public String getOpis3() {
		return getString("Opis3");
	}
	public void setOpis4(String val) {
		setString("Opis4", val);
	}
	public String getOpis4() {
		return getString("Opis4");
	}
	public void setIleWZgrzewce(INumber val) {
		setDecimal("IleWZgrzewce", val);
	}
	public INumber getIleWZgrzewce() {
		return getDecimal("IleWZgrzewce");
	}
	public void setIleWCalosci(INumber val) {
		setDecimal("IleWCalosci", val);
	}
	public INumber getIleWCalosci() {
		return getDecimal("IleWCalosci");
	}
	public void setTermWazn(int val) {
		setInteger("TermWazn", val);
	}
	public int getTermWazn() {
		return getInteger("TermWazn");
	}
	public void setWaga(int val) {
		setInteger("Waga", val);
	}
	public int getWaga() {
		return getInteger("Waga");
	}
	public void setWysokosc(int val) {
		setInteger("Wysokosc", val);
	}
	public int getWysokosc() {
		return getInteger("Wysokosc");
	}
	public void setSzerokosc(int val) {
		setInteger("Szerokosc", val);
	}
	public int getSzerokosc() {
		return getInteger("Szerokosc");
	}
	public void setGlebokosc(int val) {
		setInteger("Glebokosc", val);
	}
	public int getGlebokosc() {
		return getInteger("Glebokosc");
	}
	public void setSklepOpakId(Integer val) {
		setInteger("SklepOpakId", val);
	}
	public Integer getSklepOpakId() {
		return getInteger("SklepOpakId");
	}
	public INumber getIleWOpak( ) {
		return getDecimal("IleWOpak");
	}
	public void setIleWOpak(INumber val) {
		setDecimal("IleWOpak", val);
	}
	public void setTandem(int val) {
		setInteger("Tandem", val);
	}
	public int getTandem() {
		return getInteger("Tandem");
	}
	public void setAsortyment(String val) {
		setString("Asortyment", val);
	}
	public String getAsortyment() {
		return getString("Asortyment");
	}
	public void setJM(String val) {
		setString("JM", val);
	}
	public String getJM() {
		return getString("JM");
	}
	public void setPrecyzja(int val) {
		setInteger("Precyzja", val);
	}
	public int getPrecyzja() {
		return getInteger("Precyzja");
	}
	public void setKategoria(String val) {
		setString("Kategoria", val);
	}
	public String getKategoria() {
		return getString("Kategoria");
	}
	public void setCKU(String val) {
		setString("CKU", val);
	}
	public String getCKU() {
		return getString("CKU");
	}
	public void setSklepProducent(Integer val) {
		setInteger("SklepProducent", val);
	}
	public Integer getSklepProducent() {
		return getInteger("SklepProducent");
	}
	public void setRezerwa1(String val) {
		setString("Rezerwa1", val);
	}
	public String getRezerwa1() {
		return getString("Rezerwa1");
	}
	public void setRezerwa2(String val) {
		setString("Rezerwa2", val);
	}
	public String getRezerwa2() {
		return getString("Rezerwa2");
	}
	public void setCentrTowId(Integer val) {
		setInteger("CentrTowId", val);
	}
	public Integer getCentrTowId() {
		return getInteger("CentrTowId");
	}
	/**
	 * Zmiana is the only date-time column, and it is listed as the excluded field in every SQL
	 * builder call made by store and storeOnlyUpdate.
	 */
	public void setZmiana(IDateTime val) {
		setDateTime("Zmiana", val);
	}
	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}
	
	public void setSklepArtId(Integer val) {
		setInteger("SklepArtId", val);
	}
	public Integer getSklepArtId() {
		return getInteger("SklepArtId");
	}
	public void setAkcyzowy(int val) {
		setInteger("Akcyzowy", val);
	}
	public int getAkcyzowy() {
		return getInteger("Akcyzowy");
	}
	public void setSledzPartii(int val) {
		setInteger("SledzPartii", val);
	}
	public int getSledzPartii() {
		return getInteger("SledzPartii");
	}
	
	public void setMaxCenaZak(INumber val) {
		setDecimal("MaxCenaZak", val);
	}
	public INumber getMaxCenaZak() {
		return getDecimal("MaxCenaZak");
	}
	public void setPrzeliczJM(String val) {
		setString("PrzeliczJM", val);
	}
	public String getPrzeliczJM() {
		return getString("PrzeliczJM");
	}
	public void setNrDrukarki(int val) {
		setInteger("NrDrukarki", val);
	}
	public int getNrDrukarki() {
		return getInteger("NrDrukarki");
	}
	public void setCena5(INumber val) {
		setDecimal("Cena5", val);
	}
	public INumber getCena5() {
		return getDecimal("Cena5");
	}
	public void setCena6(INumber val) {
		setDecimal("Cena6", val);
	}
	public INumber getCena6() {
		return getDecimal("Cena6");
	}
	public void setProgPromocji(INumber val) {
		setDecimal("ProgPromocji", val);
	}
	public INumber getProgPromocji() {
		return getDecimal("ProgPromocji");
	}
	
	/**
	 * Replaces the whole element map and then registers each column with its type. Every accessor
	 * name above matches one entry here, so a new column needs both an entry here and an accessor
	 * pair. Setting the change flag at the end marks a freshly built object as changed.
	 */
	private void updateStructure(UdrStruct struct) {
		elements=new HashMap<>();
		putInteger("SklepId", struct);
		putInteger("SklepTowId", struct);
		putInteger("TowId", struct);
		putInteger("TypTowaru", struct);
		putInteger("Aktywny", struct);
		putString("Nazwa", struct);
		putString("Indeks1", struct);
		putString("Indeks2", struct);
		putInteger("Stawka", struct);
		putDecimal("CenaEw", struct);
		putDecimal("CenaDet", struct);
		putDecimal("CenaHurt", struct);
		putDecimal("CenaNoc", struct);
		putDecimal("CenaDod", struct);
		putInteger("CenaOtwarta", struct);
		putDecimal("Marza", struct);
		putInteger("OpcjaMarzy", struct);
		putDecimal("HurtRabat", struct);
		putInteger("OpcjaRabatu", struct);
		putDecimal("NocNarzut", struct);
		putInteger("OpcjaNarzutu", struct);
		putString("Opis1", struct);
		putString("Opis2", struct);
		putString("Opis3", struct);
		putString("Opis4", struct);
		putDecimal("IleWZgrzewce", struct);
		putDecimal("IleWCalosci", struct);
		putInteger("TermWazn", struct);
		putInteger("Waga", struct);
		putInteger("Wysokosc", struct);
		putInteger("Szerokosc", struct);
		putInteger("Glebokosc", struct);
		putInteger("SklepOpakId", struct);
		putDecimal("IleWOpak", struct);
		putInteger("Tandem", struct);
		putString("Asortyment", struct);
		putString("JM", struct);
		putInteger("Precyzja", struct);
		putString("Kategoria", struct);
		putString("CKU", struct);
		putInteger("SklepProducent", struct);
		putString("Rezerwa1", struct);
		putString("Rezerwa2", struct);
		putInteger("CentrTowId", struct);
		putDateTime("Zmiana", struct);
		putInteger("SklepArtId", struct);
		putInteger("Akcyzowy", struct);
		putInteger("SledzPartii", struct);
		putDecimal("MaxCenaZak", struct);
		putString("PrzeliczJM", struct);
		putInteger("NrDrukarki", struct);
		putDecimal("Cena5", struct);
		putDecimal("Cena6", struct);
		putDecimal("ProgPromocji", struct);
		super.setChangeFlag();
	}
	
	/**
	 * Returns true only when checkExists found a row on both keys and an update was issued; every
	 * insert path returns false. With checkExists false, it inserts without looking, so an
	 * existing row with the same keys is not detected here. For example, with SklepId 3 and
	 * SklepTowId 17 already present and checkExists true, the method updates the row and returns
	 * true.
	 */
	public boolean store(boolean checkExists, ISqlDbResource con, boolean finalCommitAndCopySnapshot) throws ESqlDbException {
		boolean result=false;
		try {
			// Zmiana is the one excluded field and is passed to both the update and the insert
			// builders.
			String[] exclFlds={"Zmiana"};
			if ( checkExists ) {
			
				// check existence
				ArrayList params=prepareParams(true);
				String sSql="select SklepTowId from "+tblName+" where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
				// A null row means no match on both key columns; any returned row counts as
				// existing, and the selected value is not inspected.
				Object row=TSqlDbNamedFactory.readStructOrNullWithRowConv(con, sSql, params, null, false);
				// The same parameter list serves the select and the update, while the insert
				// builds a new one with prepareParams(false).
				result=( row != null?true:false );
				// store record
				if (result)
					TSqlDbNamedFactory.write(con, prepareUpdateSql(true, tblName, idFlds, exclFlds), params, "", false);					
				else
					TSqlDbNamedFactory.write(con, prepareInsertSql(tblName, exclFlds),prepareParams(false), "", false);	
				
			} else {
				
				// Inserts directly when the caller states the row is new.
				TSqlDbNamedFactory.write(con, prepareInsertSql(tblName, exclFlds),prepareParams(false), "", false);
				
			}
			// Reached only after a write succeeded; an exception from the factory skips this line
			// and leaves the change flag set.
			super.clearChangeFlag();
		} finally {
			// Releases the connection whether the write succeeded or threw, but only when the
			// caller asks for it; otherwise the caller keeps ownership and must release it.
			if (finalCommitAndCopySnapshot) {
				con.release();
			}
		}
		return result;
	}
	
	/**
	 * Issues only the update, with no existence check and no insert fallback, so a missing row is
	 * not created here. The returned value is always false, whatever the write did.
	 */
	public boolean storeOnlyUpdate(ISqlDbResource con, boolean finalCommitAndCopySnapshot) throws ESqlDbException {
		boolean result=false;
		try {
			String[] exclFlds={"Zmiana"};
				// store record
				ArrayList params=prepareParams(true);
				TSqlDbNamedFactory.write(con, prepareUpdateSql(true, tblName, idFlds, exclFlds), params, "", false);					
			super.clearChangeFlag();
		} finally {
			if (finalCommitAndCopySnapshot) {
				con.release();
			}
		}
		return result;
	}
	
	@Override
	public Object clone(){
		// Starts from a freshly constructed column map, and copyTo puts this object's elements
		// into it, so the clone carries the same columns and values.
		Pcm72SklepTowar clone = new Pcm72SklepTowar();
		super.copyTo(clone.elements);
		return clone;
	}

	/**
	 * Sends an update keyed by sklepId and sklepTowId using a newly built object. The change flag
	 * is cleared before the two keys are set, so the key setters are the only ones that have run
	 * since the clear. Exceptions from storeOnlyUpdate propagate, and release of the connection
	 * follows the flag.
	 */
	public static void updateZmiana(ISqlDbResource con, int sklepId, int sklepTowId, boolean finalCommitAndCopySnapshot) throws Exception {
		Pcm72SklepTowar sklepTowar = new Pcm72SklepTowar();
		sklepTowar.clearChangeFlag();
		sklepTowar.setSklepId(sklepId);
		sklepTowar.setSklepTowId(sklepTowId);
		sklepTowar.storeOnlyUpdate(con, finalCommitAndCopySnapshot);
	}
}
