package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Najniższa cena towaru z dokumentu (dyrektywa Omnibus): cena, dokument i sklep. Zapisywana w
 * CennikTowar.Inne jako "OMNIBUS|dokId|sklepId|nrDok".
 */
public class TOmnibusMinCenaDokInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String PREFIX = "OMNIBUS";
	private static final String SEP = "|";

	private BigDecimal cena;
	private long dokId;
	private long sklepId;
	private String nrDok;

	public BigDecimal getCena() {
		return cena;
	}

	public void setCena(BigDecimal cena) {
		this.cena = cena;
	}

	public long getDokId() {
		return dokId;
	}

	public void setDokId(long dokId) {
		this.dokId = dokId;
	}

	public long getSklepId() {
		return sklepId;
	}

	public void setSklepId(long sklepId) {
		this.sklepId = sklepId;
	}

	public String getNrDok() {
		return nrDok;
	}

	public void setNrDok(String nrDok) {
		this.nrDok = nrDok;
	}

	/** Zapis do kolumny Inne (apostrofy numeru dokumentu usunięte, zapis idzie w treść SQL). */
	public String toDbValue() {
		return PREFIX + SEP + dokId + SEP + sklepId + SEP + (nrDok == null ? "" : nrDok.replace("'", "").replace(SEP, " "));
	}

	/** Odczyt z kolumny Inne; inna zawartość - null. */
	public static TOmnibusMinCenaDokInfo fromDbValue(String s) {
		if (s == null || !s.startsWith(PREFIX + SEP)) {
			return null;
		}
		String[] p = s.split("\\|", -1);
		if (p.length < 4) {
			return null;
		}
		TOmnibusMinCenaDokInfo info = new TOmnibusMinCenaDokInfo();
		try {
			info.setDokId(Long.parseLong(p[1]));
			info.setSklepId(Long.parseLong(p[2]));
		} catch (NumberFormatException e) {
			return null;
		}
		info.setNrDok(p[3]);
		return info;
	}

	@Override
	public String toString() {
		return nrDok + " (sklep " + sklepId + ")";
	}
}
