/*
 * Mirrors a WALUTY row: identity, code, name, current rates and spreads, a znaczenie bit mask and
 * an active flag. NBPImporter builds instances from NBP XML, filling only kod, nazwa, kurs,
 * kursZak and aktywny, reads the stored ones too, and pairs them by kod ignoring case.
 */
package pl.com.galnolix.ikw.db.pcm;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * 
 * Klasa POJO dla rekordu w tabeli WALUTY z bazy danych systemu PC-MARKET
 *
 */
public class Waluta {

	private long walId = 0L;
	
	private String kod = null;
	private String nazwa = null;
	
	/**
	 * May be null; the importer treats null as zero, which leaves the bank rate unchanged.
	 */
	private BigDecimal spread = null;
	/**
	 * For NBP data this is kurs_sredni divided by przelicznik, so 25.00 with przelicznik 100 gives
	 * 0.25; kursZak receives the same value.
	 */
	private BigDecimal kurs = null;
	private BigDecimal spreadZak = null;
	private BigDecimal kursZak = null;
	
	/**
	 * Read as a 32-bit mask: a stored active currency is updated only with bit 0 clear and bit 4
	 * or 5 set, so 16 updates kurs only, 48 updates both and 17 is skipped.
	 */
	private int znaczenie = 0;
	/**
	 * The importer only processes currencies where this equals 1.
	 */
	private int aktywny = 0;

	
	public long getWalId() {
		return walId;
	}

	public void setWalId(long walId) {
		this.walId = walId;
	}

	public String getKod() {
		return kod;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	public BigDecimal getSpread() {
		return spread;
	}

	public void setSpread(BigDecimal spread) {
		this.spread = spread;
	}

	public BigDecimal getKurs() {
		return kurs;
	}

	public void setKurs(BigDecimal kurs) {
		this.kurs = kurs;
	}

	public BigDecimal getSpreadZak() {
		return spreadZak;
	}

	public void setSpreadZak(BigDecimal spreadZak) {
		this.spreadZak = spreadZak;
	}

	public BigDecimal getKursZak() {
		return kursZak;
	}

	public void setKursZak(BigDecimal kursZak) {
		this.kursZak = kursZak;
	}

	public int getZnaczenie() {
		return znaczenie;
	}

	public void setZnaczenie(int znaczenie) {
		this.znaczenie = znaczenie;
	}

	public int getAktywny() {
		return aktywny;
	}

	public void setAktywny(int aktywny) {
		this.aktywny = aktywny;
	}

	
	//------------------------------------------------
	
	public void setWaluta(Waluta waluta) {
		
		// Copies every field, writing null where the source is null; a null argument throws
		// NullPointerException here.
		setWalId(waluta.getWalId());
		
		if(waluta.getKod()!=null) {
			setKod(new String(waluta.getKod()));
		}
		else {
			setKod(null);
		}
		
		if(waluta.getNazwa()!=null) {
			setNazwa(new String(waluta.getNazwa()));
		}
		else {
			setNazwa(null);
		}
		
		if(waluta.getSpread()!=null) {
			setSpread(TNumbersFactory.createNumber(waluta.getSpread()).asBigDecimal());
		}
		else {
			setSpread(null);
		}
		
		if(waluta.getKurs()!=null) {
			setKurs(TNumbersFactory.createNumber(waluta.getKurs()).asBigDecimal());
		}
		else {
			setKurs(null);
		}
		
		if(waluta.getSpreadZak()!=null) {
			setSpreadZak(TNumbersFactory.createNumber(waluta.getSpreadZak()).asBigDecimal());
		}
		else {
			setSpreadZak(null);
		}
		
		if(waluta.getKursZak()!=null) {
			setKursZak(TNumbersFactory.createNumber(waluta.getKursZak()).asBigDecimal());
		}
		else {
			setKursZak(null);
		}
		
		// The two int fields have no null case and are copied as they are.
		setZnaczenie(waluta.getZnaczenie());
		setAktywny(waluta.getAktywny());
	}
}
