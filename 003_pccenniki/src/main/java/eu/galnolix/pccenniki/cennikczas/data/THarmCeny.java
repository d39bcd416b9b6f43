/*
 * JPA entity for the HARMCENY table, keyed by the embedded THarmCenyPK (harmId, towId), holding
 * the price columns of one product in one harmId. It also carries two SQL strings: one that
 * deletes all rows of a harmId, and one that fills those rows from a price list's CennikTowar
 * rows. The mapping annotation sits on a getter, so JPA uses property access and column names
 * follow the getter names, not the field names.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "HARMCENY")
public class THarmCeny extends TEntity {

	private static final long serialVersionUID = 6881809092303133853L;

	/**
	 * A plain SQL string with a positional parameter ?1 for harmId; unlike THarmSklepy, it is not
	 * registered as a named query.
	 */
	public static final String Q_DELETE_BY_HARMID = "DELETE FROM HarmCeny WHERE harmId = ?1";

	/**
	 * Parameters: ?1 price list id, ?2 harmId, ?3 lower bound on CT.ZmianaCen; Towar is joined on
	 * towId, and HarmWpis is restricted only by harmId. Each price column is picked by H.harmTyp.
	 * For example, with harmTyp 2, CenaDet gets CT.CenaEw and all other prices plus CenaOtwarta
	 * get null. With harmTyp 0, CenaDet..CenaNoc get CT.CenaDet..CT.CenaNoc, Cena5..Cena8 get
	 * MinCenaDet..MinCenaNoc, and CenaOtwarta comes from Towar. Any other harmTyp gives nulls.
	 * ProgPromocji is always null and Inne is ''. The markers #stawka# and #CT.stawka# sit in the
	 * target column list and the select list.
	 */
	public static final String NQ_INSERT_FROM_CENNIK = "insert into HarmCeny(harmId, TowId, CenaDet, CenaHurt, CenaDod, CenaNoc, Cena5, Cena6, Cena7, Cena8, ProgPromocji, CenaOtwarta, Inne "
			+ "#stawka# )select H.harmId,CT.TowId, case H.harmTyp"
			+ "\twhen 2 then CT.CenaEw"
			+ "\twhen 3 then CT.CenaEw "
			+ "\twhen 0 then CT.CenaDet "
			+ "\twhen 1 then CT.CenaDet "
			+ "\telse null end, case H.harmTyp"
			+ "\twhen 2 then null"
			+ "\twhen 3 then null"
			+ "\twhen 0 then CT.CenaHurt"
			+ "\twhen 1 then CT.CenaHurt"
			+ "\telse null end, case H.harmTyp"
			+ "\twhen 2 then null"
			+ "\twhen 3 then null"
			+ "\twhen 0 then CT.CenaDod"
			+ "\twhen 1 then CT.CenaDod "
			+ "\telse null end, case H.harmTyp"
			+ "\twhen 2 then null"
			+ "\twhen 3 then null"
			+ "\twhen 0 then CT.CenaNoc"
			+ "\twhen 1 then CT.CenaNoc "
			+ "\telse null end, case H.harmTyp"
			+ "\twhen 2 then null"
			+ "\twhen 3 then null"
			+ "\twhen 0 then CT.MinCenaDet"
			+ "\twhen 1 then CT.MinCenaDet "
			+ "\telse null end, case H.harmTyp"
			+ "\twhen 2 then null"
			+ "\twhen 3 then null"
			+ "\twhen 0 then CT.MinCenaHurt"
			+ "\twhen 1 then CT.MinCenaHurt "
			+ "\telse null end, case H.harmTyp"
			+ "\twhen 2 then null"
			+ "\twhen 3 then null"
			+ "\twhen 0 then CT.MinCenaDod"
			+ "\twhen 1 then CT.MinCenaDod "
			+ "\telse null end, case H.harmTyp"
			+ "\twhen 2 then null"
			+ "\twhen 3 then null"
			+ "\twhen 0 then CT.MinCenaNoc"
			+ "\twhen 1 then CT.MinCenaNoc "
			+ "\telse null end, null,case H.harmTyp "
			+ "\twhen 2 then null"
			+ "\twhen 3 then null"
			+ "\twhen 0 then T.CenaOtwarta"
			+ "\twhen 1 then T.CenaOtwarta"
			+ "\telse null end, ''  #CT.stawka# from CennikTowar CT, Towar T, HarmWpis H  where CT.cennikId = ?1 and H.harmId = ?2 and CT.ZmianaCen >= ?3"
			+ " and CT.towId = T.towId";
	

	/**
	 * Property names matching the getters of the four main prices.
	 */
	public static final String P_CENA_DET = "cenaDet";
	public static final String P_CENA_HURT = "cenaHurt";
	public static final String P_CENA_DOD = "cenaDod";
	public static final String P_CENA_NOC = "cenaNoc";

	private THarmCenyPK harmCenyId;
	/**
	 * The capitalised field names do not affect the mapping, because access goes through the
	 * getters.
	 */
	private BigDecimal CenaDet;
	private BigDecimal CenaHurt;
	private BigDecimal CenaDod;
	private BigDecimal CenaNoc;
	private BigDecimal cena5;
	private BigDecimal cena6;
	private BigDecimal cena7;
	private BigDecimal cena8;
	private BigDecimal progPromocji;
	/**
	 * A Short flag, copied from Towar.CenaOtwarta by the insert statement.
	 */
	private Short cenaOtwarta;
	private String inne;

	/**
	 * @return THarmCenyPK
	 */
	@EmbeddedId
	public THarmCenyPK getHarmCenyId() {
		return harmCenyId;
	}

	public void setHarmCenyId(THarmCenyPK harmCenyPK) {
		this.harmCenyId = harmCenyPK;
	}

	/**
	 * @return CenaDet
	 */
	public BigDecimal getCenaDet() {
		return CenaDet;
	}

	public void setCenaDet(BigDecimal CenaDet) {
		this.CenaDet = CenaDet;
	}

	/**
	 * @return CenaHurt
	 */
	public BigDecimal getCenaHurt() {
		return CenaHurt;
	}

	public void setCenaHurt(BigDecimal cenaHurt) {
		CenaHurt = cenaHurt;
	}

	/**
	 * @return CenaDod
	 */
	public BigDecimal getCenaDod() {
		return CenaDod;
	}

	public void setCenaDod(BigDecimal cenaDod) {
		CenaDod = cenaDod;
	}

	/**
	 * @return CenaNoc
	 */
	public BigDecimal getCenaNoc() {
		return CenaNoc;
	}

	public void setCenaNoc(BigDecimal cenaNoc) {
		CenaNoc = cenaNoc;
	}

	/**
	 * @return Cena5
	 */
	public BigDecimal getCena5() {
		return cena5;
	}

	public void setCena5(BigDecimal cena5) {
		this.cena5 = cena5;
	}

	/**
	 * @return Cena6
	 */
	public BigDecimal getCena6() {
		return cena6;
	}

	public void setCena6(BigDecimal cena6) {
		this.cena6 = cena6;
	}

	/**
	 * @return Cena7
	 */
	public BigDecimal getCena7() {
		return cena7;
	}

	public void setCena7(BigDecimal cena7) {
		this.cena7 = cena7;
	}

	/**
	 * @return Cena8
	 */
	public BigDecimal getCena8() {
		return cena8;
	}

	public void setCena8(BigDecimal cena8) {
		this.cena8 = cena8;
	}

	/**
	 * @return ProgPromocji
	 */
	public BigDecimal getProgPromocji() {
		return progPromocji;
	}

	public void setProgPromocji(BigDecimal progPromocji) {
		this.progPromocji = progPromocji;
	}

	/**
	 * @return CenaOtwarta
	 */
	public Short getCenaOtwarta() {
		return cenaOtwarta;
	}

	public void setCenaOtwarta(Short cenaOtwarta) {
		this.cenaOtwarta = cenaOtwarta;
	}

	/**
	 * @return Inne
	 */
	public String getInne() {
		return inne;
	}

	public void setInne(String inne) {
		this.inne = inne;
	}
}
