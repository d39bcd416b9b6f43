/*
 * Maps rows of CENNIKARCHTOWVIEW as a JPA entity that reuses the state and logic of
 * TCennikPodstPoz. Every method here overrides a parent accessor and delegates to super, except
 * the Poprz*Brutto and Poprz*Netto getters that have no @Override; the class exists mainly to
 * attach mapping, label and filter annotations. Stored columns are read through @Basic and
 * @Temporal getters and mostly come in pairs: a current value and a Poprz-prefixed value. The
 * user, shop, product and extension rows arrive through read-only joins. Transient getters expose
 * derived values, such as gross prices, boolean or enum views of Short columns and figures from
 * the extension row, and carry JPQL filter expressions in which ??? is a placeholder written
 * before each property path.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcmwin.TVatRate;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import pl.com.galnolix.utilities.numbers.INumber;

@Entity
@Table(name="CENNIKARCHTOWVIEW")
public class TCennikArchTow extends eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstPoz {

    private static final long serialVersionUID = 1L;

    /**
     * The composite key type TCennikPodstTowPK is embedded as the id; under property access the
     * key is read and written through this getter and the setter that follows.
     */
    @Override
    @EmbeddedId
    public TCennikPodstTowPK getPrimaryKey() {
        return super.getPrimaryKey();
    }
    
    @Override
    public void setPrimaryKey( TCennikPodstTowPK primaryKey) {
        super.setPrimaryKey(primaryKey);
    }
    
    /**
     * The user link joins on uzId but is marked insertable=false and updatable=false, so the
     * association is read-only here: putting a different TUzytkownik on the entity and saving does
     * not change the uzId column. The label on nazwisko names the person who took the record over
     * for editing.
     */
    @Override
    @OneToOne
    @ASimpleLookup
    @ALabels(labels={
        @ALabel(  propId="nazwisko", formFieldLabel = "Kto przejął",  viewColumnLabel = "Kto przejął", viewColumnTooltip = "Nazwisko osoby która przejęła rekord do edycji")})
    @JoinColumn(name="uzId", referencedColumnName="uzId", insertable=false, updatable=false)
    public TUzytkownik getUzytkownik() {
        return super.getUzytkownik();
    }
    @Override
    public void setUzytkownik(TUzytkownik uzytkownik) {
        super.setUzytkownik(uzytkownik);
    }

    /**
     * FCeny is a Short flag column; the TBoolean accessors below are a transient view over the
     * same value, with the conversion done in the parent.
     */
    @Override
    @Basic
    public Short getFCeny() {
        return super.getFCeny();
    }
    @Override
    public void setFCeny(Short fCeny) {
        super.setFCeny(fCeny);
    }

    //Placeholders for filtering
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.FCeny")
    public TEntity.TBoolean getFCenyAsBoolean() {
        // Transient, so nothing is stored for this property; a filter on it becomes a comparison
        // on the stored FCeny column through the ??? expression.
        return super.getFCenyAsBoolean();
    }
    @Override
    public void setFCenyAsBoolean(TEntity.TBoolean fCeny) {
        super.setFCenyAsBoolean(fCeny);
    }



    /**
     * FIstotne is the second change flag; together with FCeny it feeds the ZM expression in
     * getZmodyfikowanyAsBoolean.
     */
    @Override
    @Basic
    public Short getFIstotne() {
        return super.getFIstotne();
    }
    @Override
    public void setFIstotne(Short fIstotne) {
        super.setFIstotne(fIstotne);
    }



    //Placeholders for filtering
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.FIstotne")
    public TEntity.TBoolean getFIstotneAsBoolean() {
        // Same pattern as the FCeny view: transient, and filtered directly on the stored FIstotne
        // column.
        return super.getFIstotneAsBoolean();
    }

    @Override
    public void setFIstotneAsBoolean(TEntity.TBoolean fIstotne) {
        super.setFIstotneAsBoolean(fIstotne);
    }



    /**
     * Previous value of FIstotne, kept in its own column next to the current flag.
     */
    @Override
    @Basic
    public Short getPoprzFIstotne() {
        return super.getPoprzFIstotne();
    }
    @Override
    public void setPoprzFIstotne(Short poprzFIstotne) {
        super.setPoprzFIstotne(poprzFIstotne);
    }

    //Slave data
    @Override
    @ManyToOne
    @JoinColumn(name="towId", referencedColumnName="towId", nullable=false, insertable=false, updatable=false)
    @ALabels(labels={
        @ALabel(  propId="nazwa",       formFieldLabel = "Nazwa towaru"),
        @ALabel(  propId="towId",       formFieldLabel = "ID towaru")})
    public TTowar getTowar() {
        // The product join uses towId on both sides and is nullable=false, so every row is
        // expected to reference a product; like the other joins it cannot insert or update the
        // column. Filters such as ???.towar.stawka and ???.towar.aktywny navigate through it.
        return super.getTowar();
    }

    /**
     * The shop join maps this row's sklepId onto TSklep.kontrId, not onto a column named sklepId;
     * keep that pairing if the shop key changes. The ???.sklep.aktywny filter further down walks
     * through this association.
     */
    @Override
    @ManyToOne
    @JoinColumn(name="sklepId", referencedColumnName="kontrId", nullable=false, insertable=false, updatable=false)
    @ALabels( labels={
        @ALabel(propId="nazwa",     formFieldLabel = "Nazwa sklepu"),
        @ALabel(propId="nrSklepu",  formFieldLabel = "Nr sklepu",   viewColumnLabel="NR", viewColumnTooltip = "Numer sklepu"),
        @ALabel(propId="kontrId",   formFieldLabel = "ID sklepu")})
    public TSklep getSklep() {
        return super.getSklep();
    }

     /**
      * The extension row is matched on sklepId and towId together, both read-only. Every Akt* and
      * OstPZ filter below navigates through ???.extension, so those values come from that row and
      * not from this view.
      */
     @Override
     @OneToOne
     @JoinColumns(value={
            @JoinColumn(name="sklepId", referencedColumnName="sklepId", insertable=false, updatable=false),
            @JoinColumn(name="towId",   referencedColumnName="towId",   insertable=false, updatable=false)})
    public TCennikPodstPozExt getExtension() {
        return super.getExtension();
    }

    //Placeholders
    @Override
    @Transient
    @AJpql(propertyFilterExpression="FUNCTION('ROUND', ???.narzCenaZak ,2)")
    @ALabel(  formFieldLabel = "Narzucona cena zakupu",     viewColumnLabel = "Narz. Zak.",   viewColumnTooltip = "Narzucona cena zakupu netto", dbColumnName = "narzCenaZak" )
    public INumber getNarzCenaZakNetto() {
        // Net imposed purchase price as a filter: the stored narzCenaZak rounded to 2 decimal
        // places, so filtering compares at cent precision rather than at the full stored scale.
        return super.getNarzCenaZakNetto();
    }

    /**
     * Has no parent counterpart and always returns null in Java; it exists only to give the
     * previous imposed purchase price a rounded net filter expression.
     */
    @Transient
    @AJpql(propertyFilterExpression="FUNCTION('ROUND', ???.poprzNarzCenaZak ,2)")
    public INumber getPoprzNarzCenaZakNetto() {
        return null;
    }

    /**
     * Gross from net: stawka holds the VAT rate in hundredths of a percent (getStawkaVat divides
     * it by 100 to get percent), so the factor is (10000 + stawka)/10000. For stawka 2300, meaning
     * 23%, a net 10.00 gives 10.00 * 12300 / 10000 = 12.30. This expression applies no ROUND.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression="???.narzCenaZak * (10000 + ???.stawka)/10000")
    @ALabel(  formFieldLabel = "Narz cena zakupu",     viewColumnLabel = "Narz. Zak.",   viewColumnTooltip = "Narzucona cena zakupu brutto", dbColumnName = "narzCenaZak" )
    public INumber getNarzCenaZakBrutto() {
        return super.getNarzCenaZakBrutto();
    }
    /**
     * Writes the imposed purchase price from a gross amount; converting back to the net column is
     * done by the parent.
     */
    @Override
    public void setNarzCenaZakBrutto(INumber narzCenaZak) {
        super.setNarzCenaZakBrutto(narzCenaZak);
    }

    /**
     * Same gross factor applied to the imposed retail price, then rounded to 2 places: narzCenaDet
     * 9.99 at stawka 800 gives ROUND(9.99 * 10800 / 10000, 2) = ROUND(10.7892, 2) = 10.79.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression="FUNCTION('ROUND',???.narzCenaDet * (10000 + ???.stawka)/10000, 2)")
    @ALabel(  formFieldLabel = "Narzucona Cena Detaliczna",    viewColumnLabel = "Narz. det.",  viewColumnTooltip = "Narzucona cena detaliczna brutto", dbColumnName = "narzCenaDet" )
    public INumber getNarzCenaDetBrutto() {
        return super.getNarzCenaDetBrutto();
    }

    @Override
    public void setNarzCenaDetBrutto(INumber narzCenaDet) {
        super.setNarzCenaDetBrutto(narzCenaDet);
    }

    /**
     * Previous-value counterpart of the retail gross filter; the Java getter returns null, so only
     * the filter expression carries meaning. It applies the row's current stawka to the previous
     * price.
     */
    @Transient
    @AJpql(propertyFilterExpression="FUNCTION('ROUND',???.poprzNarzCenaDet * (10000 + ???.stawka)/10000, 2)")
    public INumber getPoprzNarzCenaDetBrutto() {
        return null;
    }

    /**
     * Wholesale gross uses the same factor and the same 2-place rounding as the retail price.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression="FUNCTION('ROUND',???.narzCenaHurt * (10000 + ???.stawka)/10000, 2)")
    @ALabel(  formFieldLabel = "Narzucona cena hurtowa", viewColumnLabel = "Narz. hurt.",  viewColumnTooltip = "Narzucona cena hurtowa brutto", dbColumnName = "narzCenaHurt" )
    public INumber getNarzCenaHurtBrutto() {
        return super.getNarzCenaHurtBrutto();
    }

    @Override
    public void setNarzCenaHurtBrutto(INumber narzCenaHurt) {
        super.setNarzCenaHurtBrutto(narzCenaHurt);
    }

    /**
     * Returns null in Java; the filter rounds the previous wholesale price at the current stawka.
     */
    @Transient
    @AJpql(propertyFilterExpression="FUNCTION('ROUND',???.poprzNarzCenaHurt * (10000 + ???.stawka)/10000, 2)")
    public INumber getPoprzNarzCenaHurtBrutto() {
        return null;
    }

    /**
     * Night price gross uses the same factor but no ROUND, so a filter compares against the
     * unrounded product.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression="???.narzCenaNoc * (10000 + ???.stawka)/10000")
    @ALabel(  formFieldLabel = "Narzucona cena nocna",         viewColumnLabel = "Narz. noc.",  viewColumnTooltip = "Narzucona cena nocna brutto", dbColumnName = "narzCenaNoc")
    public INumber getNarzCenaNocBrutto() {
        return super.getNarzCenaNocBrutto();
    }
    /**
     * This setter is protected, so the night price can be set through its gross form only from
     * this package or from subclasses.
     */
    @Override
    protected void setNarzCenaNocBrutto(INumber narzCenaNoc) {
        super.setNarzCenaNocBrutto(narzCenaNoc);
    }

    /**
     * Returns null in Java; the filter applies the current stawka to poprzNarzCenaNoc, unrounded.
     */
    @Transient
    @AJpql(propertyFilterExpression="???.poprzNarzCenaNoc * (10000 + ???.stawka)/10000")
    public INumber getPoprzNarzCenaNocBrutto() {
        return null;
    }

    /**
     * Additional price gross, same unrounded factor as the night price.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression="???.narzCenaDod * (10000 + ???.stawka)/10000")
    @ALabel(  formFieldLabel = "Narzucona cena dodatkowa", viewColumnLabel = "Narz. dod.", viewColumnTooltip = "Narzucona cena dodatkowa brutto", dbColumnName = "narzCenaDod")
    public INumber getNarzCenaDodBrutto() {
        return super.getNarzCenaDodBrutto();
    }
    /**
     * Protected, like the night price setter: only this package and subclasses can call it.
     */
    @Override
    protected void setNarzCenaDodBrutto(INumber narzCenaDod) {
        super.setNarzCenaDodBrutto(narzCenaDod);
    }


    /**
     * The filter expression targets poprzNarzCenaDod at the current stawka, unrounded.
     */
    @Transient
    @AJpql(propertyFilterExpression="???.poprzNarzCenaDod * (10000 + ???.stawka)/10000")
    public INumber getPoprzNarzCenaDodBrutto() {
        return super.getNarzCenaDodBrutto();
    }



    /**
     * Transient with no filter expression: the imposed supplier list is shown through its label,
     * and its value comes from the parent getter; no column is mapped for it here.
     */
    @Override
    @Transient
    @ALabel(  formFieldLabel = "Narzucona lista dostawcow",  viewColumnLabel = "Narz. dostawcy",  viewColumnTooltip = "Narzucona lista dostawców" )
    public String getNarzDostawcy() {
        return super.getNarzDostawcy();
    }



    /**
     * Figures from the last PZ come from the extension row; the filter path goes through the
     * extension association rather than a column of this view.
     */
    @Override
    @Transient
    @ALabel(  formFieldLabel = "Ilość z ostaniego PZ",     viewColumnLabel = "Ost. PZ - ilość",   viewColumnTooltip = "Ilość towaru na ostatnim PZ")
    @AJpql(propertyFilterExpression = "???.extension.iloscOstPZ")
    public INumber getIloscOstPZ() {
        return super.getIloscOstPZ();
    }

    /**
     * Last PZ purchase price, filtered on extension.cenaOstPZ as stored, with no VAT or rounding
     * applied.
     */
    @Override
    @Transient
    @ALabel(  formFieldLabel = "Cena z ostaniego PZ",     viewColumnLabel = "Ost. PZ - cena",   viewColumnTooltip = "Cena zakupu z ostatniego PZ")
    @AJpql(propertyFilterExpression = "???.extension.cenaOstPZ")
    public INumber getCenaOstPZ() {
        return super.getCenaOstPZ();
    }

    /**
     * Last PZ supplier, a String, filtered directly on extension.dostawcaOstPZ.
     */
    @Override
    @Transient
    @ALabel(  formFieldLabel = "Dostawca z ostaniego PZ",     viewColumnLabel = "Ost. PZ - dostawca",   viewColumnTooltip = "Dostawca towaru na ostatnim PZ")
    @AJpql(propertyFilterExpression = "???.extension.dostawcaOstPZ")
    public String getDostawcaOstPZ() {
        return super.getDostawcaOstPZ();
    }

    /**
     * Last PZ date, filtered on extension.dataOstPZ.
     */
    @Override
    @Transient
    @ALabel(  formFieldLabel = "Data ostaniego PZ",     viewColumnLabel = "Ost. PZ - data",   viewColumnTooltip = "Data ostatniego PZ")
    @AJpql(propertyFilterExpression = "???.extension.dataOstPZ")
    public Date getDataOstPZ() {
        return super.getDataOstPZ();
    }

    /**
     * Current net purchase price in the shop, read as stored from extension.cenaZak.
     */
    @Override
    @Transient
    @ALabel(  formFieldLabel = "Aktualna cena zakupu",     viewColumnLabel = "Akt. Zak.",   viewColumnTooltip = "Aktualna cena zakupu netto w sklepie")
    @AJpql(propertyFilterExpression = "???.extension.cenaZak")
    public INumber getAktCenaZakNetto() {
        return super.getAktCenaZakNetto();
    }

    /**
     * Current gross purchase price uses the product's rate (???.towar.stawka) rather than this
     * row's stawka, so this column and the imposed gross prices above can use different rates when
     * the two differ; not rounded.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.cenaZak * (10000 + ???.towar.stawka)/10000")
    @ALabel(  formFieldLabel = "Aktualna cena zakupu brutto ",     viewColumnLabel = "Akt. Zak. Brutto",   viewColumnTooltip = "Aktualna cena zakupu brutto w sklepie")
    public INumber getAktCenaZakBrutto() {
        return super.getAktCenaZakBrutto();
    }

    /**
     * Current VAT rate taken from the extension's stawka and divided by 100 for percent: a stored
     * 2300 filters as 23.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.stawka/100")
    @ALabel(  formFieldLabel = "Aktualna Stawka VAT [%]",   viewColumnLabel = "Akt. VAT [%]")
    public TVatRate getAktStawkaVat() {
        return super.getAktStawkaVat();
    }

    /**
     * Current retail gross: extension.cenaDet at the product's rate, rounded to 2 places, like the
     * imposed retail gross.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression  = "FUNCTION('ROUND', ???.extension.cenaDet * (10000 + ???.towar.stawka)/10000 ,2)")
    @ALabel(  formFieldLabel = "Aktualna cena detaliczna",     viewColumnLabel = "Akt. Det.",   viewColumnTooltip = "Aktualna cena detaliczna brutto w sklepie")
    public INumber getAktCenaDetBrutto() {
        return super.getAktCenaDetBrutto();
    }

    /**
     * Current wholesale gross at the product's rate, unrounded.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.cenaHurt * (10000 + ???.towar.stawka)/10000")
    @ALabel(  formFieldLabel = "Aktualna cena hurtowa",     viewColumnLabel = "Akt. Hurt.",   viewColumnTooltip = "Aktualna cena hurtowa brutto w sklepie")
	public INumber getAktCenaHurtBrutto() {
        return super.getAktCenaHurtBrutto();
    }

    /**
     * Current night price gross at the product's rate, unrounded.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.cenaNoc * (10000 + ???.towar.stawka)/10000")
    @ALabel(  formFieldLabel = "Aktualna cena nocna",     viewColumnLabel = "Akt. Noc.",   viewColumnTooltip = "Aktualna cena nocna brutto w sklepie")
	public INumber getAktCenaNocBrutto() {
        return super.getAktCenaNocBrutto();
    }

    /**
     * Current additional price gross at the product's rate, unrounded.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.cenaDod * (10000 + ???.towar.stawka)/10000")
    @ALabel(  formFieldLabel = "Aktualna cena dodatkowa",     viewColumnLabel = "Akt. Dod.",   viewColumnTooltip = "Aktualna cena dodatkowa brutto w sklepie")
	public INumber getAktCenaDodBrutto() {
        return super.getAktCenaDodBrutto();
    }

    /**
     * Margin is filtered on extension.marza as stored; no arithmetic is applied here.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.marza")
    @ALabel(  formFieldLabel = "Marża",     viewColumnLabel = "Marża",   viewColumnTooltip = "Aktualna marża uzyskiwana na towarze w sklepie")
    public INumber getAktMarza() {
        return super.getAktMarza();
    }

    /**
     * Markup is filtered on extension.narzut as stored.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.narzut")
    @ALabel(  formFieldLabel = "Narzut",     viewColumnLabel = "Narzut",   viewColumnTooltip = "Aktualny narzut uzyskiwany na towarze w sklepie")
    public INumber getAktNarzut() {
        return super.getAktNarzut();
    }

    /**
     * Rotation is filtered on extension.rotacja as stored.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.rotacja")
    @ALabel(  formFieldLabel = "Rotacja",     viewColumnLabel = "Rotacja",   viewColumnTooltip = "Aktualna rotacja towaru w sklepie")
    public INumber getAktRotacja() {
        return super.getAktRotacja();
    }

    /**
     * Extra outflow (MW, RW per the tooltip) is filtered on extension.rozchod.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.rozchod")
    @ALabel(  formFieldLabel = "Rozchód",     viewColumnLabel = "Rozchód",   viewColumnTooltip = "Dodatkowy rozchód towaru w sklepie (MW,RW)")
    public INumber getAktRozchod() {
        return super.getAktRozchod();
    }

    /**
     * Stock level is filtered on extension.stan.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.extension.stan")
    @ALabel(  formFieldLabel = "Stan",     viewColumnLabel = "Stan",   viewColumnTooltip = "Aktualny stan towaru w sklepie")
    public INumber getAktStan() {
        return super.getAktStan();
    }

    /**
     * blokDostawcow is a Short flag column; the TBoolean accessors below view the same value.
     */
    @Basic
    @Override
    public Short getBlokDostawcow() {
        return super.getBlokDostawcow();
    }


    @Override
    public void setBlokDostawcowAsBoolean(TEntity.TBoolean blokDostawcow) {
        super.setBlokDostawcowAsBoolean(blokDostawcow);
    }


    /**
     * Transient boolean view of the supplier lock; its filter compares the stored blokDostawcow
     * column.
     */
    @Transient
    @ALabel(  formFieldLabel = "Blok. dost.",  filterLabel = "Narzucony dostawca",  viewColumnLabel = "D", viewColumnTooltip = "Blokada listy dostawców", dbColumnName = "blokDostawcow")
    @AJpql(propertyFilterExpression = "???.blokDostawcow")
    @Override
    public TEntity.TBoolean getBlokDostawcowAsBoolean(){
        return super.getBlokDostawcowAsBoolean();
    }


    /**
     * blokCenyZak is the Short flag for the purchase price lock.
     */
    @Basic
    @Override
    public Short getBlokCenyZak() {
        return super.getBlokCenyZak();
    }

   

    /**
     * Transient boolean view of the purchase price lock, filtered on the blokCenyZak column.
     */
    @Transient
    @ALabel(  formFieldLabel = "Blok ceny zak.",  filterLabel = "Narzucona c. zak.",  viewColumnLabel = "Z",  viewColumnTooltip = "Blokada ceny zakupu" , dbColumnName = "blokCenyZak")
    @AJpql(propertyFilterExpression = "???.blokCenyZak")
    @Override
    public TEntity.TBoolean getBlokCenyZakAsBoolean(){
        return super.getBlokCenyZakAsBoolean();
    }

    @Override
    public void setBlokCenyZakAsBoolean(TEntity.TBoolean blokCenyZak) {
        super.setBlokCenyZakAsBoolean(blokCenyZak);
    }
   

    /**
     * blokCenSp is the Short flag for the sales price lock.
     */
    @Override
    @Basic
    public Short getBlokCenSp() {
        return super.getBlokCenSp();
    }
    @Override
    public void setBlokCenSp(Short blokCenSp) {
        super.setBlokCenSp(blokCenSp);
    }


    /**
     * Carries only label data and no filter expression; the value comes from the parent getter.
     */
    @ALabel(  formFieldLabel = "Aktywna promocja",  filterLabel = " Aktywna promocja ", viewColumnLabel = "AP", viewColumnTooltip = "Określa czy pozycja znajduje się na liście aktywnych promocji")
    @Transient
    @Override
    public TEntity.TBoolean getWPromocjiAsBoolean(){
        return super.getWPromocjiAsBoolean();
    }


    /**
     * Transient boolean view of the sales price lock, filtered on blokCenSp.
     */
    @Transient
    @ALabel(  formFieldLabel = "Blok ceny sprz.",  filterLabel = "Narzucona c. sprzed.",  viewColumnLabel = "S",  viewColumnTooltip = "Blokada cen sprzedaży" , dbColumnName = "blokCenSp")
    @AJpql(propertyFilterExpression = "???.blokCenSp")
    @Override
    public TEntity.TBoolean getBlokCenSpAsBoolean(){
        return super.getBlokCenSpAsBoolean();
    }

    @Override
    public void setBlokCenSpAsBoolean(TEntity.TBoolean blokCenSp) {
        super.setBlokCenSpAsBoolean(blokCenSp);
    }
   
    /**
     * blokZmian is the Short flag for the lock on other changes.
     */
    @Override
    @Basic
    public Short getBlokZmian() {
        return super.getBlokZmian();
    }
    @Override
    public void setBlokZmian(Short blokZmian) {
        super.setBlokZmian(blokZmian);
    }



    /**
     * Transient boolean view of blokZmian; the filter compares the stored column.
     */
    @Transient
    @ALabel(  formFieldLabel = "Blok zmian w karcie towaru",  filterLabel = "Blokada zmian",  viewColumnLabel = "I",  viewColumnTooltip = "Blokada innych zmian" , dbColumnName = "blokZmian")
    @AJpql(propertyFilterExpression = "???.blokZmian")
    @Override
    public TEntity.TBoolean getBlokZmianAsBoolean(){
        return super.getBlokZmianAsBoolean();
    }

    @Override
    public void setBlokZmianAsBoolean(TEntity.TBoolean blokZmian) {
        super.setBlokZmianAsBoolean(blokZmian);
    }
    

    /**
     * Imposed prices are stored as BigDecimal net amounts; the *Brutto getters above derive gross
     * values from them and from stawka.
     */
    @Override
    @Basic
    public BigDecimal getNarzCenaZak() {
        return super.getNarzCenaZak();
    }
    @Override
    public void setNarzCenaZak(BigDecimal narzCenaZak) {
        super.setNarzCenaZak(narzCenaZak);
    }
    @Override
    @Basic
    public BigDecimal getNarzCenaDet() {
        return super.getNarzCenaDet();
    }
    @Override
    public void setNarzCenaDet(BigDecimal narzCenaDet) {
        super.setNarzCenaDet(narzCenaDet);
    }
    @Override
    @Basic
    public BigDecimal getNarzCenaHurt() {
        return super.getNarzCenaHurt();
    }
    @Override
    public void setNarzCenaHurt(BigDecimal narzCenaHurt) {
        super.setNarzCenaHurt(narzCenaHurt);
    }
    @Override
    @Basic
    public BigDecimal getNarzCenaNoc() {
        return super.getNarzCenaNoc();
    }
    @Override
    public void setNarzCenaNoc(BigDecimal narzCenaNoc) {
        super.setNarzCenaNoc(narzCenaNoc);
    }
    @Override
    @Basic
    public BigDecimal getNarzCenaDod() {
        return super.getNarzCenaDod();
    }
    @Override
    public void setNarzCenaDod(BigDecimal narzCenaDod) {
        super.setNarzCenaDod(narzCenaDod);
    }

    /**
     * narzCenaOtwarta is stored as a Short code; the enum view below maps it to TNarzCenaOtwarta,
     * whose tooltip lists O for open price, Z for closed price and R for discount only from a
     * card.
     */
    @Override
    @Basic
    public Short getNarzCenaOtwarta() {
        return super.getNarzCenaOtwarta();
    }

    @Override
    public void setNarzCenaOtwarta(Short narzCenaOtwarta) {
        super.setNarzCenaOtwarta(narzCenaOtwarta);
    }




    /**
     * Filtering on the enum compares the raw narzCenaOtwarta column, so filter values are the
     * stored Short codes.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaOtwarta")
    @ALabel(  formFieldLabel = "Narzucona cena sprzedazy otwarta", viewColumnLabel = "PS",  viewColumnTooltip = "Przy sprzedaży: O - cena otwarta, Z - cena zamknięta, R - rabat tylko z karty", dbColumnName ="narzCenaOtwarta" )
    public TCennikPodstEnum.TNarzCenaOtwarta getNarzCenaOtwartaAsEnum() {
        return super.getNarzCenaOtwartaAsEnum();
    }

    @Override
    public void setNarzCenaOtwartaAsEnum(TCennikPodstEnum.TNarzCenaOtwarta narzCenaOtwarta) {
        super.setNarzCenaOtwartaAsEnum(narzCenaOtwarta);
    }

    /**
     * TIMESTAMP keeps both date and time of the last change to the product row; zmianaIstotna and
     * zmianaTylkoCen below are separate timestamps of the same kind.
     */
    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @ALabel(viewColumnLabel = "Ostatnia zmiana", viewColumnTooltip = "Data ostatniej zmiany na towarze")
    @Override
    public Date getZmiana() {
        return super.getZmiana();
    }

    @Override
    public void setZmiana( Date zmiana) {
        super.setZmiana( zmiana);
    }

    /**
     * Timestamp of the last significant change, stored with time of day.
     */
    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @Override
    public Date getZmianaIstotna() {
        return super.getZmianaIstotna();
    }

    @Override
    public void setZmianaIstotna( Date zmianaIstotna) {
        super.setZmianaIstotna( zmianaIstotna);
    }


    /**
     * Timestamp of the last price-only change.
     */
    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @Override
    public Date getZmianaTylkoCen() {
        return super.getZmianaTylkoCen();
    }

    /**
     * Protected setter: only this package and subclasses can set the price-only change time.
     */
    @Override
    protected void setZmianaTylkoCen(Date zmianaTylkoCen) {
        super.setZmianaTylkoCen(zmianaTylkoCen);
    }


    /**
     * aktywny is a Short flag; its boolean view below is labelled as the product being assigned to
     * the shop.
     */
    @Basic
    @Override
    public Short getAktywny() {
        return super.getAktywny();
    }

    /**
     * Protected, so the assignment flag can be set as a Short only from this package or
     * subclasses; the public route is setAktywnyAsBoolean.
     */
    @Override
    protected void setAktywny(Short aktywny) {
        super.setAktywny(aktywny);
    }

    /**
     * Transient boolean view of aktywny, filtered on the stored column.
     */
    @Transient
    @ALabel(  formFieldLabel = "Przydzielony",  filterLabel = "Przydzielony",  viewColumnLabel = "P",  viewColumnTooltip = "Czy towar przydzielony do sklepu" , dbColumnName = "aktywny")
    @AJpql(propertyFilterExpression = "???.aktywny")
    @Override
    public TEntity.TBoolean getAktywnyAsBoolean(){
        return super.getAktywnyAsBoolean();
    }

    @Override
    public void setAktywnyAsBoolean(TEntity.TBoolean aktywny) {
        super.setAktywnyAsBoolean(aktywny);
    }

    /**
     * Previous-value columns reuse the short view label of their current counterpart (D here
     * matches the supplier lock's column), so both appear under the same heading.
     */
    @Basic
    @ALabel(viewColumnLabel = "D")
    @Override
    public Short getPoprzBlokDostawcow() {
        return super.getPoprzBlokDostawcow();
    }

    @Override
    public void setPoprzBlokDostawcow(Short poprzBlokDostawcow) {
        super.setPoprzBlokDostawcow( poprzBlokDostawcow);
    }


    /**
     * Previous purchase price lock, labelled Z like blokCenyZak.
     */
    @Basic
    @ALabel(viewColumnLabel = "Z")
    @Override
    public Short getPoprzBlokCenyZak() {
        return super.getPoprzBlokCenyZak();
    }

    @Override
    public void setPoprzBlokCenyZak(Short poprzBlokCenyZak) {
        super.setPoprzBlokCenyZak( poprzBlokCenyZak);
    }

    @Basic
    @ALabel(viewColumnLabel = "I")
    @Override
    public Short getPoprzBlokZmian() {
        return super.getPoprzBlokZmian();
    }
    @Override
    public void setPoprzBlokZmian(Short poprzBlokZmian) {
        super.setPoprzBlokZmian( poprzBlokZmian);
    }

    /**
     * Previous imposed prices are stored as BigDecimal net amounts, each labelled like its current
     * column.
     */
    @Basic
    @ALabel(viewColumnLabel = "Narz. Zak.")
    @Override
    public BigDecimal getPoprzNarzCenaZak() {
        return super.getPoprzNarzCenaZak();
    }

    @Override
    public void setPoprzNarzCenaZak(BigDecimal poprzNarzCenaZak) {
        super.setPoprzNarzCenaZak(poprzNarzCenaZak);
    }

    @Basic
    @ALabel(viewColumnLabel = "Narz. Det.")
    @Override
    public BigDecimal getPoprzNarzCenaDet() {
        return super.getPoprzNarzCenaDet();
    }

    @Override
    public void setPoprzNarzCenaDet(BigDecimal poprzNarzCenaDet) {
        super.setPoprzNarzCenaDet(poprzNarzCenaDet);
    }

    @Basic
    @ALabel(viewColumnLabel = "Narz. Hurt.")
    @Override
    public BigDecimal getPoprzNarzCenaHurt() {
        return super.getPoprzNarzCenaHurt();
    }

    @Override
    public void setPoprzNarzCenaHurt(BigDecimal poprzNarzCenaHurt) {
        super.setPoprzNarzCenaHurt(poprzNarzCenaHurt);
    }

    @Basic
    @ALabel(viewColumnLabel = "Narz. Noc.")
    @Override
    public BigDecimal getPoprzNarzCenaNoc() {
        return super.getPoprzNarzCenaNoc();
    }

    @Override
    public void setPoprzNarzCenaNoc(BigDecimal poprzNarzCenaNoc) {
        super.setPoprzNarzCenaNoc(poprzNarzCenaNoc);
    }

    @Basic
    @ALabel(viewColumnLabel = "Narz. Dod.")
    @Override
    public BigDecimal getPoprzNarzCenaDod() {
        return super.getPoprzNarzCenaDod();
    }

    @Override
    public void setPoprzNarzCenaDod(BigDecimal poprzNarzCenaDod) {
        super.setPoprzNarzCenaDod(poprzNarzCenaDod);
    }

    /**
     * Previous open-price code, stored as a Short like narzCenaOtwarta and labelled PS.
     */
    @Basic
    @ALabel(viewColumnLabel = "PS")
    @Override
    public Short getPoprzNarzCenaOtwarta() {
        return super.getPoprzNarzCenaOtwarta();
    }

    @Override
    public void setPoprzNarzCenaOtwarta(Short poprzNarzCenaOtwarta) {
        super.setPoprzNarzCenaOtwarta(poprzNarzCenaOtwarta);
    }

    /**
     * Previous change timestamps mirror zmianaTylkoCen, zmianaIstotna and zmiana, each with date
     * and time.
     */
    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @Override
    public Date getPoprzZmianaTylkoCen() {
        return super.getPoprzZmianaTylkoCen();
    }

    @Override
    public void setPoprzZmianaTylkoCen(Date poprzZmianaTylkoCen) {
        super.setPoprzZmianaTylkoCen(poprzZmianaTylkoCen);
    }

    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @Override
    public Date getPoprzZmianaIstotna() {
        return super.getPoprzZmianaIstotna();
    }

    @Override
    public void setPoprzZmianaIstotna(Date poprzZmianaIstotna) {
        super.setPoprzZmianaIstotna(poprzZmianaIstotna);
    }

    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @Override
    public Date getPoprzZmiana() {
        return super.getPoprzZmiana();
    }

    @Override
    public void setPoprzZmiana(Date poprzZmiana) {
        super.setPoprzZmiana(poprzZmiana);
    }

    /**
     * Previous assignment flag, labelled P like aktywny.
     */
    @Basic
    @ALabel(viewColumnLabel = "P")
    @Override
    public Short getPoprzAktywny() {
        return super.getPoprzAktywny();
    }

    @Override
    public void setPoprzAktywny(Short poprzAktywny) {
        super.setPoprzAktywny(poprzAktywny);
    }

    /**
     * Previous value of the FCeny flag.
     */
    @Basic
    @Override
    public Short getPoprzFCeny() {
        return super.getPoprzFCeny();
    }

    @Override
    public void setPoprzFCeny(Short poprzFCeny) {
        super.setPoprzFCeny(poprzFCeny);
    }


    /**
     * Timestamp of when the record was taken over; it sits beside the read-only user link whose
     * label names who took it over.
     */
    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Data przęjęcia", viewColumnLabel = "Data przęjęcia", dbColumnName="przejData")
    @Override
    public Date getPrzejData() {
        return super.getPrzejData();
    }
    @Override
    public void setPrzejData( Date przejData) {
        super.setPrzejData( przejData);
    }


    /**
     * Previous sales price lock, labelled S like blokCenSp.
     */
    @Basic
    @ALabel(viewColumnLabel = "S")
    @Override
    public Short getPoprzBlokCenSp() {
        return super.getPoprzBlokCenSp();
    }

    @Override
    public void setPoprzBlokCenSp(Short poprzBlokCenSp) {
        super.setPoprzBlokCenSp(poprzBlokCenSp);
    }




    /**
     * status is a Short column; getTypRekordAsEnum filters on it as TTypRekord.
     */
    @Override
    @Basic
    public Short getStatus() {
        return super.getStatus();
    }

    @Override
    public void setStatus(Short status) {
        super.setStatus(status);
    }


    /**
     * Has no annotation; under property access JPA maps such a getter as a basic column by
     * default.
     */
    @Override
    public Short getTowAktywny() {
        return super.getTowAktywny();
    }

    @Override
    public void setTowAktywny(Short towAktywny) {
        super.setTowAktywny(towAktywny);
    }


    /**
     * Shop activity is filtered through the shop association (???.sklep.aktywny), not through the
     * local sklepAktywny column, even though the label names sklepAktywny as its column.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.sklep.aktywny")
    @ALabel(  formFieldLabel = "Aktywny",  filterLabel = "Aktywny",  viewColumnLabel = "A",  viewColumnTooltip = "Sklep aktywny/usuniety" , dbColumnName = "sklepAktywny")
    public TEntity.TBoolean getSklepAktywnyAsBoolean() {
        return super.getSklepAktywnyAsBoolean();
    }

    /**
     * Product activity is filtered through ???.towar.aktywny, not through the local towAktywny
     * column named in the label.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.towar.aktywny")
    @ALabel(  formFieldLabel = "Aktywny",  filterLabel = "Aktywny",  viewColumnLabel = "A",  viewColumnTooltip = "Towar aktywny/usuniety" , dbColumnName = "towAktywny")
    public TEntity.TBoolean getTowAktywnyAsBoolean() {
        return super.getTowAktywnyAsBoolean();
    }

    /**
     * Combines the two change flags: the sum FCeny + FIstotne is used, except that 2 collapses to
     * 1. For FCeny 1 and FIstotne 1 the value is 1; for 1 and 0 it is 1; for 0 and 0 it is 0, so
     * flags of 0 or 1 always yield 0 or 1.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "( CASE WHEN ???.FCeny + ???.FIstotne = 2 THEN 1 ELSE ???.FCeny + ???.FIstotne END  )")
    @ALabel(  formFieldLabel = "Zmodyfikowany",  filterLabel = "Zmodyfikowany",  viewColumnLabel = "ZM",  viewColumnTooltip = "Określa czy pozycja została zmodyfikowana")
    public TEntity.TBoolean getZmodyfikowanyAsBoolean(){
        return super.getZmodyfikowanyAsBoolean();
    }

    /**
     * Local copy of the shop's active flag, mapped as a column of this view.
     */
    @Override
    @Basic
    public Short getSklepAktywny() {
        return super.getSklepAktywny();
    }
    @Override
    public void setSklepAktywny(Short sklepAktywny) {
        super.setSklepAktywny(sklepAktywny);
    }

    /**
     * No annotation, so the VAT rate in hundredths of a percent is mapped as a basic column by
     * default; every *Brutto filter built on ???.stawka reads it.
     */
    @Override
    public Integer getStawka() {
        return super.getStawka();
    }
    @Override
    public void setStawka( Integer stawka) {
        super.setStawka( stawka);
    }

    /**
     * Percent form of stawka for filtering: stawka 2300 gives 23, and 800 gives 8 (integer
     * division if the column is integral).
     */
    @AJpql(propertyFilterExpression = "???.stawka/100")
    @ALabel(  formFieldLabel = "Stawka VAT [%]",   viewColumnLabel = "VAT [%]")
    @Transient
    @Override
    public TVatRate getStawkaVat() {
        return  super.getStawkaVat();
    }
    @Override
    public void setStawkaVat( TVatRate stawka) {
        super.setStawkaVat(stawka);
    }



    /**
     * Record status as the TTypRekord enum; the filter compares the stored status column.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.status")
    @ALabel(  formFieldLabel = "Status",     viewColumnLabel = "Status",   viewColumnTooltip = "Status rekordu", dbColumnName ="status" )
    @Override
    public TCennikPodstEnum.TTypRekord getTypRekordAsEnum(){
        return super.getTypRekordAsEnum();
    }

    /**
     * statusZam is the Short column behind the order status enum below.
     */
    @Basic
    @Override
    public Short getStatusZam() {
        return super.getStatusZam();
    }

    /**
     * Order status for supplier orders as TStatusZam, filtered on the stored statusZam column.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.statusZam")
    @ALabel(  formFieldLabel = "Status do zamówień", filterLabel = "Status do zamówień",     viewColumnLabel = "Status do zam.",   viewColumnTooltip = "Status do zamówień do dostawców", dbColumnName ="statusZam" )
    @Override
    public TCennikPodstEnum.TStatusZam getStatusZamAsEnum(){
        return super.getStatusZamAsEnum();
    }

    @Override
    public void setStatusZamAsEnum(TCennikPodstEnum.TStatusZam statusZam) {
        super.setStatusZamAsEnum(statusZam);
    }


    /**
     * Deadline for accepting a delivery during a clearance sale, stored with date and time.
     */
    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @ALabel(  formFieldLabel = "Do kiedy przyjęcie",  filterLabel = "Do kiedy przyjęcie",  viewColumnLabel = "Do kiedy przyjęcie",  viewColumnTooltip = "Data, do której dozwolone jest przyjęcie dostawy przy wyprzedaży" , dbColumnName = "doKiedyPrzyjecie")
    @Override
    public Date getDoKiedyPrzyjecie() {
        return super.getDoKiedyPrzyjecie();
    }

    @Override
    public void setDoKiedyPrzyjecie( Date doKiedyPrzyjecie) {
        super.setDoKiedyPrzyjecie(doKiedyPrzyjecie);
    }

    /**
     * Previous order status as an enum, with a filter expression on poprzStatusZam but no label.
     */
    @Override
    @Transient
    @AJpql(propertyFilterExpression = "???.poprzStatusZam")
    public TCennikPodstEnum.TStatusZam getPoprzStatusZamAsEnum() {
        return super.getPoprzStatusZamAsEnum();
    }

    /**
     * Previous order status column, labelled like the current one.
     */
    @Basic
    @ALabel(viewColumnLabel = "Status do zamówień")
    @Override
    public Short getPoprzStatusZam() {
        return super.getPoprzStatusZam();
    }

    @Override
    public void setPoprzStatusZam(Short poprzStatusZam) {
        super.setPoprzStatusZam(poprzStatusZam);
    }

    /**
     * Previous delivery-acceptance deadline, labelled like the current one and stored with date
     * and time.
     */
    @Basic
    @Temporal( TemporalType.TIMESTAMP)
    @ALabel(viewColumnLabel = "Do kiedy przyjęcie")
    @Override
    public Date getPoprzDoKiedyPrzyjecie() {
        return super.getPoprzDoKiedyPrzyjecie();
    }

    @Override
    public void setPoprzDoKiedyPrzyjecie( Date poprzDoKiedyPrzyjecie) {
        super.setPoprzDoKiedyPrzyjecie(poprzDoKiedyPrzyjecie);
    }

}
