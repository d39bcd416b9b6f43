package eu.galnolix.pcmwin;

import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.com.galnolix.pcm72db.TPcmDokumentType;

/** Stałe i rachunki bazy PCM. */
public class TPCMUtils {

	/** Poziom cen dokumentu (kolumna PoziomCen). */
	public enum TPoziomCen implements TEntity.IEnumType {
		CENA_DET("Cena detaliczna", 1), CENA_HURT("Cena hurtowa", 2), CENA_NOC("Cena nocna", 3), CENA_DOD("Cena dodatkowa", 4);

		private final String name;
		private final Short value;

		private TPoziomCen(String name, int value) {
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

	/**
	 * Typy dokumentów (kolumna TypDok). Kody jak w TPcmDokumentType; typy, których tam nie ma,
	 * mają kody z przerw w tamtej numeracji.
	 */
	public enum TTypDokEnum implements TEntity.IEnumType {
		BLOKADA(TPcmDokumentType.tdBlokada),
		ZAMROZENIE_W_BAZIE(TPcmDokumentType.tdZamrozenieRem),
		PRZECENA(TPcmDokumentType.tdPrzecena),
		ZAMROZONA_PRZECENA(TPcmDokumentType.tdZamrozonaPrzecena),
		FAKT_FORM(TPcmDokumentType.tdFaktForm),
		FAKT_KOR_FORM(TPcmDokumentType.tdFaktKorForm),
		KOPIA_FAKT_FORM(TPcmDokumentType.tdKopiaFaktForm),
		FAKT_PRO_FORMA(TPcmDokumentType.tdFaktProForma),
		ALUL_PAR_DF(TPcmDokumentType.tdAnulParDF),
		STORNO_DF(TPcmDokumentType.tdStornoDF),
		KOREKTA_FIFO(TPcmDokumentType.tdKorektaFifo),
		KONTRAKT_DOST(TPcmDokumentType.tdKontrakt),
		KOLEJKA_FIFO(43),
		KOREKTA_PARTII_ZAMK_DNIA(44),
		WYNIKI_NAPRAWY_STANOW(67),
		CENNIK_PRODUCENTA(68),
		CENTR_KONTRAKT_DOST(71),
		KONTRAKT_WIELU_DOST(72),
		KONTRAKT_D_Z_ILOSCIA(73),
		CENTR_KONTRAKT_D_Z_ILOSCIA(74),
		ZAMROZENIE_POS_W_BAZIE(79),
		WZORZEC(83),
		ROBOCZY_NOWY_ROK(84),
		DANE_Z_INWENTARYZATORA(85),
		DOK_Z_MOBILNEGO_MAGAZYNIERA(86);

		private final Short value;

		private TTypDokEnum(int value) {
			this.value = Short.valueOf((short) value);
		}

		@Override
		public Short getValue() {
			return value;
		}
	}

	/** Cena brutto z netto przy stawce w setnych częściach procentu (2300 = 23%). */
	public static BigDecimal nettoDoBrutto(Integer stawka, BigDecimal netto) {
		if (netto == null) {
			return null;
		}
		BigDecimal s = BigDecimal.valueOf(stawka == null ? 0 : stawka.intValue());
		return netto.multiply(BigDecimal.valueOf(10000).add(s)).divide(BigDecimal.valueOf(10000), 4, RoundingMode.HALF_UP);
	}
}
