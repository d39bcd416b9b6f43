package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Cennik czasowy (tabela Cennik): promocja albo jednorazowa zmiana cen, na ceny sprzedaży, zakupu
 * lub obie, w zakresach dat. Towary cennika - TCennikTowar, sklepy - TCennikSklep.
 */
@Entity
@Table(name = "CENNIK")
@NamedNativeQueries({
		// Kontrakty dostawców (dokumenty kontraktów) obejmujące towar ?2 cennika ?1: id i numer.
		@NamedNativeQuery(name = TCennik.NQ_TOUCH_SUPP_CONTRACTS, query = "select d.DokId, d.NrDok from Dok d"
				+ " where d.TypDok = 87 and exists (select 1 from PozDok pd join CennikTowar ct on ct.TowId = pd.TowId"
				+ " where pd.DokId = d.DokId and ct.CennikId = ?1 and ct.TowId = ?2)"),
		// Oznacza jako zmienione kontrakty dostawców obejmujące towary zapisane w logu ?2 cennika ?1.
		@NamedNativeQuery(name = TCennik.NQ_TOUCH_CONTRACTS, query = "update Dok set Zmiana = CURRENT_TIMESTAMP"
				+ " where TypDok = 87 and DokId in (select pd.DokId from PozDok pd join CennikLogDetail ld on ld.TowId = pd.TowId"
				+ " join CennikLog l on l.CennikLogId = ld.CennikLogId where l.CennikId = ?1 and ld.CennikLogId = ?2)") })
public class TCennik extends TEntity {

	private static final long serialVersionUID = 1L;

	public static final String NQ_TOUCH_CONTRACTS = "TCennik.touchContracts";
	public static final String NQ_TOUCH_SUPP_CONTRACTS = "TCennik.touchSuppContracts";

	/** Status cennika. */
	public enum TStatus implements IEnumType {
		NOWY("Nowy", 1), ZATWIERDZONY("Zatwierdzony", 3), ZAKONCZONY("Zakończony", 4), AKTYWNY("Aktywny", 5);

		private final String name;
		private final Short value;

		private TStatus(String name, int value) {
			this.name = name;
			this.value = Short.valueOf((short) value);
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Rodzaj cennika. */
	public enum TTyp implements IEnumType {
		JEDNORAZOWA_ZMIANA_CEN("Jednorazowa zmiana cen", 1), PROMOCJA("Promocja", 2);

		private final String name;
		private final Short value;

		private TTyp(String name, int value) {
			this.name = name;
			this.value = Short.valueOf((short) value);
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** Ceny, które zmienia cennik (harmonogram zmian cen). */
	public enum TTypHzc implements IEnumType {
		CENY_OBIE("Ceny sprzedaży i zakupu", 0), CENY_SPRZEDAZY("Ceny sprzedaży", 1), CENY_ZAKUPU("Ceny zakupu", 2);

		private final String name;
		private final Short value;

		private TTypHzc(String name, int value) {
			this.name = name;
			this.value = Short.valueOf((short) value);
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private Long cennikId;
	private String numer;
	private String nazwa;
	private String opis;
	private Short status;
	private Short typ;
	private Short typHzc;
	private Date dataPoczCenySp;
	private Date dataKoncCenySp;
	private Date dataPoczCenaZak;
	private Date dataKoncCenaZak;
	private Date utworzony;
	private Date modyfikowany;
	private Date aktywowany;
	private Date wycofany;
	private String powodWycofany;
	private TUzytkownik utworzyl;
	private TUzytkownik zatwierdzil;
	private TUzytkownik wycofal;
	private TWaluta waluta;

	/** Nowy cennik (w przygotowaniu): jednorazowa zmiana cen sprzedaży i zakupu. */
	public TCennik() {
		status = TStatus.NOWY.getValue();
		typ = TTyp.JEDNORAZOWA_ZMIANA_CEN.getValue();
		typHzc = TTypHzc.CENY_OBIE.getValue();
	}

	/** Kopia cennika (bez identyfikatora). */
	public TCennik(TCennik c) {
		numer = c.numer;
		nazwa = c.nazwa;
		opis = c.opis;
		status = c.status;
		typ = c.typ;
		typHzc = c.typHzc;
		dataPoczCenySp = c.dataPoczCenySp;
		dataKoncCenySp = c.dataKoncCenySp;
		dataPoczCenaZak = c.dataPoczCenaZak;
		dataKoncCenaZak = c.dataKoncCenaZak;
		utworzony = c.utworzony;
		modyfikowany = c.modyfikowany;
		aktywowany = c.aktywowany;
		wycofany = c.wycofany;
		powodWycofany = c.powodWycofany;
		utworzyl = c.utworzyl;
		zatwierdzil = c.zatwierdzil;
		wycofal = c.wycofal;
		waluta = c.waluta;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getCennikId() {
		return cennikId;
	}

	public void setCennikId(Long cennikId) {
		this.cennikId = cennikId;
	}

	@ALabel(formFieldLabel = "Numer", viewColumnLabel = "Numer")
	public String getNumer() {
		return numer;
	}

	public void setNumer(String numer) {
		this.numer = numer;
	}

	@ADescription
	@ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	@ALabel(formFieldLabel = "Opis", viewColumnLabel = "Opis")
	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.status")
	@ALabel(formFieldLabel = "Status", viewColumnLabel = "Status")
	public TStatus getStatusAsEnum() {
		return getEnumValue(TStatus.values(), status);
	}

	public void setStatusAsEnum(TStatus v) {
		status = v == null ? null : v.getValue();
	}

	public Short getTyp() {
		return typ;
	}

	public void setTyp(Short typ) {
		this.typ = typ;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.typ")
	@ALabel(formFieldLabel = "Typ", viewColumnLabel = "Typ")
	public TTyp getTypAsEnum() {
		return getEnumValue(TTyp.values(), typ);
	}

	public void setTypAsEnum(TTyp v) {
		typ = v == null ? null : v.getValue();
	}

	public Short getTypHzc() {
		return typHzc;
	}

	public void setTypHzc(Short typHzc) {
		this.typHzc = typHzc;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.typHzc")
	@ALabel(formFieldLabel = "Zmiana cen", viewColumnLabel = "Zmiana cen")
	public TTypHzc getTypHzcAsEnum() {
		return getEnumValue(TTypHzc.values(), typHzc);
	}

	public void setTypHzcAsEnum(TTypHzc v) {
		typHzc = v == null ? null : v.getValue();
	}

	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Początek cen sprzedaży", viewColumnLabel = "Pocz. cen sp.")
	public Date getDataPoczCenySp() {
		return dataPoczCenySp;
	}

	public void setDataPoczCenySp(Date dataPoczCenySp) {
		this.dataPoczCenySp = dataPoczCenySp;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Koniec cen sprzedaży", viewColumnLabel = "Kon. cen sp.")
	public Date getDataKoncCenySp() {
		return dataKoncCenySp;
	}

	public void setDataKoncCenySp(Date dataKoncCenySp) {
		this.dataKoncCenySp = dataKoncCenySp;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Początek ceny zakupu", viewColumnLabel = "Pocz. ceny zak.")
	public Date getDataPoczCenaZak() {
		return dataPoczCenaZak;
	}

	public void setDataPoczCenaZak(Date dataPoczCenaZak) {
		this.dataPoczCenaZak = dataPoczCenaZak;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Koniec ceny zakupu", viewColumnLabel = "Kon. ceny zak.")
	public Date getDataKoncCenaZak() {
		return dataKoncCenaZak;
	}

	public void setDataKoncCenaZak(Date dataKoncCenaZak) {
		this.dataKoncCenaZak = dataKoncCenaZak;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Utworzony", viewColumnLabel = "Utworzony")
	public Date getUtworzony() {
		return utworzony;
	}

	public void setUtworzony(Date utworzony) {
		this.utworzony = utworzony;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Modyfikowany", viewColumnLabel = "Modyfikowany")
	public Date getModyfikowany() {
		return modyfikowany;
	}

	public void setModyfikowany(Date modyfikowany) {
		this.modyfikowany = modyfikowany;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Aktywowany", viewColumnLabel = "Aktywowany")
	public Date getAktywowany() {
		return aktywowany;
	}

	public void setAktywowany(Date aktywowany) {
		this.aktywowany = aktywowany;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Wycofany", viewColumnLabel = "Wycofany")
	public Date getWycofany() {
		return wycofany;
	}

	public void setWycofany(Date wycofany) {
		this.wycofany = wycofany;
	}

	@ALabel(formFieldLabel = "Powód wycofania", viewColumnLabel = "Powód wycofania")
	public String getPowodWycofany() {
		return powodWycofany;
	}

	public void setPowodWycofany(String powodWycofany) {
		this.powodWycofany = powodWycofany;
	}

	@ManyToOne
	@JoinColumn(name = "UZID", nullable = true)
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "nazwisko", formFieldLabel = "Utworzył", filterLabel = "Utworzył", viewColumnLabel = "Utworzył") })
	public TUzytkownik getUtworzyl() {
		return utworzyl;
	}

	public void setUtworzyl(TUzytkownik utworzyl) {
		this.utworzyl = utworzyl;
	}

	@ManyToOne
	@JoinColumn(name = "ZATWUZID", nullable = true)
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "nazwisko", formFieldLabel = "Zatwierdził", filterLabel = "Zatwierdził", viewColumnLabel = "Zatwierdził") })
	public TUzytkownik getZatwierdzil() {
		return zatwierdzil;
	}

	public void setZatwierdzil(TUzytkownik zatwierdzil) {
		this.zatwierdzil = zatwierdzil;
	}

	@ManyToOne
	@JoinColumn(name = "WYCUZID", nullable = true)
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "nazwisko", formFieldLabel = "Wycofał", filterLabel = "Wycofał", viewColumnLabel = "Wycofał") })
	public TUzytkownik getWycofal() {
		return wycofal;
	}

	public void setWycofal(TUzytkownik wycofal) {
		this.wycofal = wycofal;
	}

	@ManyToOne
	@JoinColumn(name = "WALID", nullable = true)
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "kod", formFieldLabel = "Waluta", viewColumnLabel = "Waluta") })
	public TWaluta getWaluta() {
		return waluta;
	}

	public void setWaluta(TWaluta waluta) {
		this.waluta = waluta;
	}

	@Override
	public String toString() {
		return numer + " " + nazwa;
	}
}
