/*
 * Maps one row of the SklepKontr table onto a column map held by the SqlDbTable base, keyed by
 * column name, with typed getters and setters that read and write that map. Each constructor
 * rebuilds the map through updateStructure. That method declares every column with its type,
 * either with an empty TBasicUdrStruct or with a supplied UdrStruct, and then raises the change
 * flag. store writes the current values as an INSERT. When asked to avoid duplicate errors, it
 * first probes by the SklepId plus SklepKontrId key and issues an UPDATE if that row exists. The
 * change flag is cleared only after a write returns.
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

public class Pcm72SklepKontrahent extends SqlDbTable {

    /**
     * Key columns that the UPDATE built in store matches on; they must agree with the two :d
     * parameters in the probe query there.
     */
    private String[] idFlds = {"SklepId", "SklepKontrId"};
    /**
     * Table name used in the probe query and in both generated SQL statements.
     */
    private String tblName = "SklepKontr";

    /**
     * Starts from an empty TBasicUdrStruct, so the columns are declared without a source row
     * behind them.
     */
    public Pcm72SklepKontrahent() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Declares the same columns as the no-argument form but passes container to each put call,
     * e.g. a structure already read from the database.
     */
    public Pcm72SklepKontrahent(UdrStruct container) {
        super();
        updateStructure(container);
    }

    /**
     * Takes a primitive int, unlike most setters here, so this half of the key cannot be set to
     * null through this method.
     */
    public void setSklepId(int SklepId) {
        setInteger("SklepId", SklepId);
    }

    /**
     * Returns the boxed value, so callers must expect null when the column holds none.
     */
    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepKontrId(int SklepKontrId) {
        setInteger("SklepKontrId", SklepKontrId);
    }

    public Integer getSklepKontrId() {
        return getInteger("SklepKontrId");
    }

    public Integer getAktywny() {
        return getInteger("Aktywny");
    }

    public String getBank() {
        return getString("Bank");
    }

    public Integer getCentrKontrId() {
        return getInteger("CentrKontrId");
    }

    public Integer getCzasRealZam() {
        return getInteger("CzasRealZam");
    }

    public Integer getDostawca() {
        return getInteger("Dostawca");
    }

    public String getEMail() {
        return getString("EMail");
    }

    public String getFax() {
        return getString("Fax");
    }

    public Integer getFormaPlatDost() {
        return getInteger("FormaPlatDost");
    }

    public Integer getFormaPlatOdb() {
        return getInteger("FormaPlatOdb");
    }

    public String getIndeksCentr() {
        return getString("IndeksCentr");
    }

    public Integer getKartaAktywna() {
        return getInteger("KartaAktywna");
    }

    public String getKod() {
        return getString("Kod");
    }

    public String getKodKarty() {
        return getString("KodKarty");
    }

    public String getKodKontr() {
        return getString("KodKontr");
    }

    public String getKonto() {
        return getString("Konto");
    }

    public Integer getKontrId() {
        return getInteger("KontrId");
    }

    /**
     * Decimal columns come back as INumber; MaxKredyt, RabatDost and RabatOdb are the three
     * declared with putDecimal.
     */
    public INumber getMaxKredyt() {
        return getDecimal("MaxKredyt");
    }

    public Integer getMaxPoTermPlat() {
        return getInteger("MaxPoTermPlat");
    }

    public String getMiasto() {
        return getString("Miasto");
    }

    public String getNaPrzelewie1() {
        return getString("NaPrzelewie1");
    }

    public String getNaPrzelewie2() {
        return getString("NaPrzelewie2");
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public String getNip() {
        return getString("Nip");
    }

    public String getNrAnalityki() {
        return getString("NrAnalityki");
    }

    public Integer getOdbiorca() {
        return getInteger("Odbiorca");
    }

    public Integer getPoziomRabatu() {
        return getInteger("PoziomRabatu");
    }

    public Integer getProducent() {
        return getInteger("Producent");
    }

    public INumber getRabatDost() {
        return getDecimal("RabatDost");
    }

    public INumber getRabatOdb() {
        return getDecimal("RabatOdb");
    }

    public String getRezerwa1() {
        return getString("Rezerwa1");
    }

    public String getRezerwa2() {
        return getString("Rezerwa2");
    }

    public String getSkrot() {
        return getString("Skrot");
    }

    public Integer getStaly() {
        return getInteger("Staly");
    }

    public String getTelefon() {
        return getString("Telefon");
    }

    public Integer getTermPlatDost() {
        return getInteger("TermPlatDost");
    }

    public Integer getTermPlatOdb() {
        return getInteger("TermPlatOdb");
    }

    /**
     * Read with getDate because updateStructure declares TermWaznKarty through putDate, while
     * Zmiana is declared as a date-time column.
     */
    public IDateTime getTermWaznKarty() {
        return getDate("TermWaznKarty");
    }

    public String getUlica() {
        return getString("Ulica");
    }

    public Integer getZakPracChron() {
        return getInteger("ZakPracChron");
    }

    /**
     * store names Zmiana in the exception list it hands to both SQL builders, unlike every other
     * column here.
     */
    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    /**
     * Boxed setters like this one take Integer, so a null argument is passed straight on to
     * setInteger.
     */
    public void setAktywny(Integer aktywny) {
        this.setInteger("Aktywny", aktywny);
    }

    public void setBank(String bank) {
        this.setString("Bank", bank);
    }

    public void setCentrKontrId(Integer centrKontrId) {
        this.setInteger("CentrKontrId", centrKontrId);
    }

    public void setCzasRealZam(Integer czasRealZam) {
        this.setInteger("CzasRealZam", czasRealZam);
    }

    public void setDostawca(Integer dostawca) {
        this.setInteger("Dostawca", dostawca);
    }

    public void setEMail(String eMail) {
        this.setString("EMail", eMail);
    }

    public void setFax(String fax) {
        this.setString("Fax", fax);
    }

    public void setFormaPlatDost(Integer formaPlatDost) {
        this.setInteger("FormaPlatDost", formaPlatDost);
    }

    public void setFormaPlatOdb(Integer formaPlatOdb) {
        this.setInteger("FormaPlatOdb", formaPlatOdb);
    }

    public void setIndeksCentr(String indeksCentr) {
        this.setString("IndeksCentr", indeksCentr);
    }

    public void setKartaAktywna(Integer kartaAktywna) {
        this.setInteger("KartaAktywna", kartaAktywna);
    }

    public void setKod(String kod) {
        this.setString("Kod", kod);
    }

    public void setKodKarty(String kodKarty) {
        this.setString("KodKarty", kodKarty);
    }

    public void setKodKontr(String kodKontr) {
        this.setString("KodKontr", kodKontr);
    }

    public void setKonto(String konto) {
        this.setString("Konto", konto);
    }

    public void setKontrId(Integer kontrId) {
        this.setInteger("KontrId", kontrId);
    }

    public void setMaxKredyt(INumber maxKredyt) {
        this.setDecimal("MaxKredyt", maxKredyt);
    }

    public void setMaxPoTermPlat(Integer maxPoTermPlat) {
        this.setInteger("MaxPoTermPlat", maxPoTermPlat);
    }

    public void setMiasto(String miasto) {
        this.setString("Miasto", miasto);
    }

    public void setNaPrzelewie1(String naPrzelewie1) {
        this.setString("NaPrzelewie1", naPrzelewie1);
    }

    public void setNaPrzelewie2(String naPrzelewie2) {
        this.setString("NaPrzelewie2", naPrzelewie2);
    }

    public void setNazwa(String nazwa) {
        this.setString("Nazwa", nazwa);
    }

    public void setNip(String nip) {
        this.setString("Nip", nip);
    }

    public void setNrAnalityki(String nrAnalityki) {
        this.setString("NrAnalityki", nrAnalityki);
    }

    public void setOdbiorca(Integer odbiorca) {
        this.setInteger("Odbiorca", odbiorca);
    }

    public void setPoziomRabatu(Integer poziomRabatu) {
        this.setInteger("PoziomRabatu", poziomRabatu);
    }

    public void setProducent(Integer producent) {
        this.setInteger("Producent", producent);
    }

    public void setRabatDost(INumber rabatDost) {
        this.setDecimal("RabatDost", rabatDost);
    }

    public void setRabatOdb(INumber rabatOdb) {
        this.setDecimal("RabatOdb", rabatOdb);
    }

    public void setRezerwa1(String rezerwa1) {
        this.setString("Rezerwa1", rezerwa1);
    }

    public void setRezerwa2(String rezerwa2) {
        this.setString("Rezerwa2", rezerwa2);
    }

    public void setSkrot(String skrot) {
        this.setString("Skrot", skrot);
    }

    public void setStaly(Integer staly) {
        this.setInteger("Staly", staly);
    }

    public void setTelefon(String telefon) {
        this.setString("Telefon", telefon);
    }

    public void setTermPlatDost(Integer termPlatDost) {
        this.setInteger("TermPlatDost", termPlatDost);
    }

    public void setTermPlatOdb(Integer termPlatOdb) {
        this.setInteger("TermPlatOdb", termPlatOdb);
    }

    /**
     * The typed set method has to match the put method used in updateStructure: setDate here,
     * setDateTime for Zmiana.
     */
    public void setTermWaznKarty(IDateTime termWaznKarty) {
        this.setDate("TermWaznKarty", termWaznKarty);
    }

    public void setUlica(String ulica) {
        this.setString("Ulica", ulica);
    }

    public void setZakPracChron(Integer zakPracChron) {
        this.setInteger("ZakPracChron", zakPracChron);
    }

    public void setZmiana(IDateTime zmiana) {
        this.setDateTime("Zmiana", zmiana);
    }
    /**
     * Replaces elements with a fresh map and declares each of the 42 columns through the put
     * method matching its type, passing container to every call.
     */
    private  void updateStructure(UdrStruct container) {
        // A new map drops anything set before this call. Because it is a plain HashMap, the order
        // of the put calls below fixes no iteration order.
        elements = new HashMap();
        putInteger("SklepId", container);
        putInteger("SklepKontrId", container);
        putInteger("KontrId", container);
        putString("Nazwa", container);
        putString("NaPrzelewie1", container);
        putString("NaPrzelewie2", container);
        putString("Skrot", container);
        putString("Ulica", container);
        putString("Kod", container);
        putString("Miasto", container);
        putString("Telefon", container);
        putString("Fax", container);
        putString("EMail", container);
        putString("Bank", container);
        putString("Konto", container);
        putString("Nip", container);
        putInteger("Staly", container);
        putInteger("Dostawca", container);
        putDecimal("RabatDost", container);
        putInteger("FormaPlatDost", container);
        putInteger("TermPlatDost", container);
        putInteger("CzasRealZam", container);
        putInteger("Producent", container);
        putInteger("Odbiorca", container);
        putDecimal("RabatOdb", container);
        putInteger("FormaPlatOdb", container);
        putInteger("TermPlatOdb", container);
        putDecimal("MaxKredyt", container);
        putInteger("MaxPoTermPlat", container);
        putString("KodKarty", container);
        putInteger("KartaAktywna", container);
        putDate("TermWaznKarty", container);
        putInteger("PoziomRabatu", container);
        putString("NrAnalityki", container);
        putString("KodKontr", container);
        putInteger("ZakPracChron", container);
        putInteger("Aktywny", container);
        putString("Rezerwa1", container);
        putString("Rezerwa2", container);
        putInteger("CentrKontrId", container);
        putDateTime("Zmiana", container);
        putString("IndeksCentr", container);
        // Marks the freshly built row as changed, so a new object counts as having pending data
        // until store succeeds.
        super.setChangeFlag();
    }

    /**
     * avoidErrOnDups chooses between update-if-present and a plain insert. With close set, store
     * releases resource when done, even if a write throws. The inner calls always pass false, so
     * the resource stays open between probe and write.
     */
    public void store(boolean avoidErrOnDups, ISqlDbResource resource, boolean close) throws ESqlDbException {
        try {
            // Zmiana is the only column handed to both SQL builders as an exception.
            String[] colExcptLst  = { "Zmiana"  };
            if (avoidErrOnDups) {
                boolean flaga = false;
                // Built with the true flag, this list has to supply :dSklepId and :dSklepKontrId
                // for the probe; the same list is reused unchanged for the UPDATE.
                ArrayList params = this.prepareParams(true);
                String query = (new StringBuilder()).append("select SklepKontrId from ").append(tblName).append(" where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId").toString();
                // Any returned row means the key pair already exists; a null result means no
                // match.
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) != null)
                    flaga = true;
                // Example: if SklepId 3 with SklepKontrId 17 is already stored, an UPDATE keyed on
                // both idFlds columns runs. Otherwise an INSERT runs with the list from
                // prepareParams(false).
                if (flaga)
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, colExcptLst), params, "", false);
                else
                    TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, colExcptLst), prepareParams(false), "", false);
            } else {
                // No probe on this path, so inserting a key pair that already exists is left for
                // the database to reject.
                TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, colExcptLst), prepareParams(false), "", false);
            }
            // Reached only when the write returned without throwing; after a failure the change
            // flag stays set.
            super.clearChangeFlag();
        } finally {
            // Runs on success and on failure alike, so with close true the resource is released
            // once per store call.
            if (close) {
                resource.release();
            }
        }
    }

    /**
     * Builds a new instance with the no-argument constructor and fills its map from this one. It
     * never calls Object.clone, which is why it works without implementing Cloneable.
     */
    public Object clone() {
        Pcm72SklepKontrahent o = new Pcm72SklepKontrahent();
        // copyTo fills o.elements after o's constructor has declared the columns, so the copy
        // starts from the same column set.
        super.copyTo(o.elements);
        return o;
    }
}
