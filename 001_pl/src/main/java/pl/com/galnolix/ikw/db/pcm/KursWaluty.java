/*
 * Holds one currency's rates for one day in two parallel sets, kurs and kursZak, each with a
 * source rate, a spread, the resulting rate and its table number. NBPImporter either starts one
 * fresh (walId plus date) or copies a record already stored for that day via setKursWaluty, then
 * overwrites only the set enabled in the currency's znaczenie mask.
 */
package pl.com.galnolix.ikw.db.pcm;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * 
 * Klasa POJO zawierająca dane o kursach walut z wybranego dnia.
 *
 */
public class KursWaluty {

	/**
	 * Defaults to 0L; the importer copies it from the matching Waluta so the row points at that
	 * currency.
	 */
	private long walId = 0L;

	/**
	 * The importer sets this to the run's date with the time part stripped.
	 */
	private IDateTime data = null;

	/**
	 * kurs is derived as kursZr - kursZr*spread with spread as a fraction: kursZr 4.00 and spread
	 * 0.02 give 4.00 - 0.08 = 3.92, and spread zero leaves kurs equal to kursZr.
	 */
	private BigDecimal kursZr = null;
	private BigDecimal spread = null;
	private BigDecimal kurs = null;
	/**
	 * Same relationship for the Zak set, filled only when bit 5 of the currency's znaczenie is
	 * set.
	 */
	private BigDecimal kursZakZr = null;
	private BigDecimal spreadZak = null;
	private BigDecimal kursZak = null;

	/**
	 * Each table number is written together with its own rate set, so on a new record the other
	 * one may stay null.
	 */
	private String nrTabeli = null;
	private String nrTabeliZak = null;

	
	public long getWalId() {
		return walId;
	}

	public void setWalId(long walId) {
		this.walId = walId;
	}

	public IDateTime getData() {
		return data;
	}

	public void setData(IDateTime data) {
		this.data = data;
	}

	public BigDecimal getKursZr() {
		return kursZr;
	}

	public void setKursZr(BigDecimal kursZr) {
		this.kursZr = kursZr;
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

	public BigDecimal getKursZakZr() {
		return kursZakZr;
	}

	public void setKursZakZr(BigDecimal kursZakZr) {
		this.kursZakZr = kursZakZr;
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

	public String getNrTabeli() {
		return nrTabeli;
	}

	public void setNrTabeli(String nrTabeli) {
		this.nrTabeli = nrTabeli;
	}

	public String getNrTabeliZak() {
		return nrTabeliZak;
	}

	public void setNrTabeliZak(String nrTabeliZak) {
		this.nrTabeliZak = nrTabeliZak;
	}

	
	//------------------------------------------------------
	
	public void setKursWaluty(KursWaluty waluty) {
		
		// A null argument throws NullPointerException here, before any field changes.
		setWalId(waluty.getWalId());
		
		if(waluty.getData()!=null) {
			// A null source value is written as null, not skipped, so the copy also clears fields
			// set earlier on this object.
			setData(TDateTimeFactory.createDateTime(waluty.getData()));
		}
		else {
			setData(null);
		}
		
		if(waluty.getKursZr()!=null) {
			// Each BigDecimal goes through TNumbersFactory and back via asBigDecimal instead of
			// being assigned directly.
			setKursZr(TNumbersFactory.createNumber(waluty.getKursZr()).asBigDecimal());
		}
		else {
			setKursZr(null);
		}
		
		if(waluty.getSpread()!=null) {
			setSpread(TNumbersFactory.createNumber(waluty.getSpread()).asBigDecimal());
		}
		else {
			setSpread(null);
		}
		
		if(waluty.getKurs()!=null) {
			setKurs(TNumbersFactory.createNumber(waluty.getKurs()).asBigDecimal());
		}
		else {
			setKurs(null);
		}
		
		if(waluty.getKursZakZr()!=null) {
			setKursZakZr(TNumbersFactory.createNumber(waluty.getKursZakZr()).asBigDecimal());
		}
		else {
			setKursZakZr(null);
		}
		
		if(waluty.getSpreadZak()!=null) {
			setSpreadZak(TNumbersFactory.createNumber(waluty.getSpreadZak()).asBigDecimal());
		}
		else {
			setSpreadZak(null);
		}
		
		if(waluty.getKursZak()!=null) {
			setKursZak(TNumbersFactory.createNumber(waluty.getKursZak()).asBigDecimal());
		}
		else {
			setKursZak(null);
		}
		
		if(waluty.getNrTabeli()!=null) {
			setNrTabeli(new String(waluty.getNrTabeli()));
		}
		else {
			setNrTabeli(null);
		}
		
		if(waluty.getNrTabeliZak()!=null) {
			setNrTabeliZak(new String(waluty.getNrTabeliZak()));
		}
		else {
			setNrTabeliZak(null);
		}
	}
}
