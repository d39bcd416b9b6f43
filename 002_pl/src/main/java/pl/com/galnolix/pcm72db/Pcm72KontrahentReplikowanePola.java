/*
 * Keeps a map from parameter name to integer value for the "ReplKth" configuration group and
 * answers, for each contractor field, whether that field is replicated. wczytaj fills the map from
 * parameter rows (ParNazwa, ParWartosc), and the czy* getters read it through czytajZMapy or
 * czytajZMapyInt. zapisz writes back only the entries whose value differs from what is currently
 * stored. All methods share the single locUdr struct, which starts empty, so every getter answers
 * false or wSklepie until wczytaj runs or a struct is passed to the constructor.
 */
package pl.com.galnolix.pcm72db;

import java.util.Iterator;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72KontrahentReplikowanePola {

	/**
	 * Never updated in place: wczytaj replaces it with a freshly built struct.
	 */
	private UdrStruct locUdr = new TBasicUdrStruct();

	/**
	 * Each boolean getter below passes its own fixed key to czytajZMapy. The key must match
	 * ParNazwa exactly, and a key missing from the map gives false.
	 */
	public boolean czyNazwa(){
		return czytajZMapy("ReplKthNazwa");
	}

	public boolean czyNaPrzelewie(){
		return czytajZMapy("ReplKthNaPrzelewie");
	}

	public boolean czySkrot(){
		return czytajZMapy("ReplKthSkrot");
	}

	public boolean czyAdres(){
		return czytajZMapy("ReplKthAdres");
	}

	public boolean czyTelefon(){
		return czytajZMapy("ReplKthTelefon");
	}

	public boolean czyFax(){
		return czytajZMapy("ReplKthFax");
	}

	public boolean czyEMail(){
		return czytajZMapy("ReplKthEMail");
	}

	public boolean czyBankIKonto(){
		return czytajZMapy("ReplKthBankIKonto");
	}

	public boolean czyNaszeKonto(){
		return czytajZMapy("ReplKthNaszeKonto");
	}

	public boolean czyNIP(){
		return czytajZMapy("ReplKthNIP");
	}

	public boolean czyStaly(){
		return czytajZMapy("ReplKthStaly");
	}

	public boolean czyNrAnalityki(){
		return czytajZMapy("ReplKthNrAnalityki");
	}

	public boolean czyKodKontr(){
		return czytajZMapy("ReplKthKodKontr");
	}

	public boolean czyZakPracChron(){
		return czytajZMapy("ReplKthZakPracChron");
	}

	public boolean czyAktywny(){
		return czytajZMapy("ReplKthAktywny");
	}

	public boolean czyCzyDostawca(){
		return czytajZMapy("ReplKthCzyDostawca");
	}

	public boolean czyRabatDost(){
		return czytajZMapy("ReplKthRabatDost");
	}

	public boolean czyFormaPlatDost(){
		return czytajZMapy("ReplKthFormaPlatDost");
	}

	public boolean czyTermPlatDost(){
		return czytajZMapy("ReplKthTermPlatDost");
	}

	public boolean czyCzasRealZam(){
		return czytajZMapy("ReplKthCzasRealZam");
	}

	public boolean czyCenyDostNettoBrutto(){
		return czytajZMapy("ReplKthCenyDostNettoBrutto");
	}

	public boolean czyCenyOdbNettoBrutto(){
		return czytajZMapy("ReplKthCenyOdbNettoBrutto");
	}

	public boolean czyKwotyDostPrzedPoRab(){
		return czytajZMapy("ReplKthKwotyDostPrzedPoRab");
	}

	public boolean czyCzyProducent(){
		return czytajZMapy("ReplKthCzyProducent");
	}

	public boolean czyCzyOdbiorca(){
		return czytajZMapy("ReplKthCzyOdbiorca");
	}

	public boolean czyRabatOdb(){
		return czytajZMapy("ReplKthRabatOdb");
	}

	public boolean czyFormaPlatOdb(){
		return czytajZMapy("ReplKthFormaPlatOdb");
	}

	public boolean czyTermPlatOdb(){
		return czytajZMapy("ReplKthTermPlatOdb");
	}

	public boolean czyMaxKredyt(){
		return czytajZMapy("ReplKthMaxKredyt");
	}

	public boolean czyMaxPoTermPlat(){
		return czytajZMapy("ReplKthMaxPoTermPlat");
	}

	public boolean czyPoziomCenSp(){
		return czytajZMapy("ReplKthPoziomCenSp");
	}

	public boolean czyKodKarty(){
		return czytajZMapy("ReplKthKodKarty");
	}

	public boolean czyKartaAktywna(){
		return czytajZMapy("ReplKthKartaAktywna");
	}

	public boolean czyTermWaznKarty(){
		return czytajZMapy("ReplKthTermWaznKarty");
	}

	public boolean czyPoziomRab(){
		return czytajZMapy("ReplKthPoziomRab");
	}

	public boolean czyWiek(){
		return czytajZMapy("ReplKthWiek");
	}

	public boolean czyKartaMatka(){
		return czytajZMapy("ReplKartaMatka");
	}

	public boolean czyNrSklepu(){
		return czytajZMapy("ReplNrSklepu");
	}

	public boolean czyNazwaKontaLoj(){
		return czytajZMapy("ReplKthNazwaKonta");
	}

	public boolean czyPosiadaczKarty(){
		return czytajZMapy("ReplKthPosiadacz");
	}

	public boolean czyOpis1Karty(){
		return czytajZMapy("ReplKthOpis1");
	}

	public boolean czyOpis2Karty(){
		return czytajZMapy("ReplKthOpis2");
	}

	public boolean czyDaneLogistyczne(){
		return czytajZMapy("ReplDaneLogisyczne");
	}

	public boolean czyAdresy(){
		return czytajZMapy("ReplAdresy");
	}

	public boolean czyReplPrzetwDanychOs(){
		return czytajZMapy("ReplPrzetwDanychOs");
	}

	public boolean czyReplImportFtp(){
		return czytajZMapy("ReplImportFtp");
	}

	public boolean czyReplEksportFtp(){
		return czytajZMapy("ReplEksportFtp");
	}

	public boolean czyKraje(){
		return czytajZMapy("ReplKraje");
	}

	public boolean czyReplCzynnyPodatnikVat(){
		return czytajZMapy("ReplKthCzynnyPodatnikVat");
	}

	public boolean czyReplCzynnyPodatnikUE(){
		return czytajZMapy("ReplKthCzynnyPodatnikUE");
	}

	public boolean czyReplCzynnyPodatnikNonUE(){
		return czytajZMapy("ReplKthCzynnyPodatnikNonUE");
	}

	public boolean czyReplDomyslnieZobowDost(){
		return czytajZMapy("ReplKthDomyslnieZobowDost");
	}

	public boolean czyReplKthDomyslnieZobowOdb(){
		return czytajZMapy("ReplKthDomyslnieZobowOdb");
	}

	public boolean czyReplKthCzyPracownik(){
		return czytajZMapy("ReplKthCzyPracownik");
	}

	public boolean czyReplKthPesel(){
		return czytajZMapy("ReplKthPesel");
	}

	public boolean czyReplBlokadaSprzedazy(){
		return czytajZMapy("ReplBlokadaSprzedazy");
	}

	/**
	 * Two-state answer for the settings read through czytajZMapyInt. A stored 0, a null or a
	 * missing key gives wSklepie, and any other integer, for example 2 or -1, gives wCentrali.
	 */
	public static enum KontrReplikowanePola{wSklepie, wCentrali};

	public KontrReplikowanePola czyOdbPlatnik(){
		int MapyId = czytajZMapyInt("ReplKthCzyOdbPlatnik");
		if (MapyId == 0)
			return KontrReplikowanePola.wSklepie;
		else
			return KontrReplikowanePola.wCentrali;
	}

	public KontrReplikowanePola czyDostPlatnik(){
		int MapyId = czytajZMapyInt("ReplKthCzyDostPlatnik");
		if (MapyId == 0)
			return KontrReplikowanePola.wSklepie;
		else
			return KontrReplikowanePola.wCentrali;
	}

	public KontrReplikowanePola czyPotwierdzenieWSAD(){
		int MapyId = czytajZMapyInt("ReplKthPotwierdzenieWSAD");
		if (MapyId == 0)
			return KontrReplikowanePola.wSklepie;
		else
			return KontrReplikowanePola.wCentrali;
	}

	/**
	 * Reads the "ReplKth" rows through Pcm72Konfig.wczytajParametry, passing closeRc on to it, and
	 * closes the iterator in finally.
	 */
	public void wczytaj(ISqlDbResource SqlDbRc, boolean closeRc) throws Exception {
		UdrClosableIterator ICur = null;
		try {
		        TBasicUdrStruct lUdr = new TBasicUdrStruct();
			ICur = Pcm72Konfig.wczytajParametry(SqlDbRc, "ReplKth", closeRc);
			while(ICur.next()) {
				UdrStruct Rec = ICur.getCurrentValue();
				// A blank or whitespace-only ParWartosc is stored as 0, so it reads as false. A
				// non-numeric value makes the Integer constructor throw NumberFormatException.
				Integer iVal = 0;
				if (Rec.getFieldStringValue("ParWartosc").trim().length() > 0) {
					iVal = new Integer(Rec.getFieldStringValue("ParWartosc"));
				}
	                        lUdr.addIntegerValue(Rec.getFieldStringValue("ParNazwa"), iVal);
			}
	                // Swapped in only after every row has parsed, so a failure midway keeps the
	                // previous map intact.
	                locUdr = lUdr;
		} finally {
			if(ICur != null){
				ICur.close();
			}
		}
        }

	/**
	 * Parses rows the same way as the other overload, but over an iterator the caller has already
	 * opened. That iterator is closed here in finally, so the caller cannot reuse it.
	 */
	public void wczytaj(UdrClosableIterator ICur) throws Exception {
		try {
		        TBasicUdrStruct lUdr = new TBasicUdrStruct();
			while(ICur.next()) {
				UdrStruct Rec = ICur.getCurrentValue();
				Integer iVal = 0;
				if (Rec.getFieldStringValue("ParWartosc").trim().length() > 0) {
					iVal = new Integer(Rec.getFieldStringValue("ParWartosc"));
				}
	                        lUdr.addIntegerValue(Rec.getFieldStringValue("ParNazwa"), iVal);
			}
	                locUdr = lUdr;
		} finally {
			if(ICur != null){
				ICur.close();
			}
		}
        }

	/**
	 * Returns true only when the key exists and holds a non-null, non-zero integer: 1 or 5 gives
	 * true, while 0 or null gives false. A UdrException is printed and also yields false.
	 */
	private boolean czytajZMapy(String nazwa){
		boolean ok = false;
		if (locUdr.hasField(nazwa)){
			try {
                                Integer Value = locUdr.getFieldIntegerValue(nazwa);
				if (Value == null){
					ok = false;
				} else if (Value == 0) {
					ok = false;
				} else {
					ok = true;
				}
	                } catch (UdrException e) {
		                e.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * Returns the stored integer, or 0 when the key is missing, the value is null, or the read
	 * throws UdrException (which is only printed).
	 */
	private int czytajZMapyInt(String nazwa){
		int MapyId = 0;
		if (locUdr.hasField(nazwa)){
			try {
				Integer Value = locUdr.getFieldIntegerValue(nazwa);
				if (Value == null){
					MapyId = 0;
					return 0;
				} else {
					MapyId = Value.intValue();
				}
			} catch (UdrException e) {
				e.printStackTrace();
			}
		}
		return MapyId;
	}

	/**
	 * Compares locUdr entry by entry with the values currently stored for the group, and stores
	 * each changed entry through Pcm72Konfig.store with lookup on. SqlDbRc is released in finally
	 * in every case, so it cannot be used after this call.
	 */
	public void zapisz(ISqlDbResource SqlDbRc) throws Exception {
		UdrClosableIterator ICur = null;
		try {
			TBasicUdrStruct oldStructure = new TBasicUdrStruct();
			// closeRc is false because the same resource is still needed for the writes that
			// follow.
			ICur = Pcm72Konfig.wczytajParametry(SqlDbRc, "ReplKth", false);
			while(ICur.next()) {
				UdrStruct Rec = ICur.getCurrentValue();
				Integer iVal = 0;
				if (Rec.getFieldStringValue("ParWartosc").trim().length() > 0) {
					iVal = new Integer(Rec.getFieldStringValue("ParWartosc"));
				}
	                	oldStructure.addIntegerValue(Rec.getFieldStringValue("ParNazwa"), iVal);
		        }
			// Closed and nulled before writing, so the finally block does not close it a second
			// time.
			ICur.close();
			ICur = null;
			Iterator<?> struktura = locUdr.asIterator();
			while(struktura.hasNext()) {
				UdrStruct.UdrStructField Fld = ((UdrStruct.UdrStructField)struktura.next());
				// A key with no stored row gets -1 as its old value. A new key with value 1
				// therefore compares unequal and is written, while a new key whose value is -1 is
				// skipped.
				Integer oldVal = -1;
				if (oldStructure.hasField(Fld.getName())) {
					oldVal = oldStructure.getFieldIntegerValue(Fld.getName());
				}
				// The cast requires every field of locUdr to hold an Integer, as the maps built by
				// wczytaj do.
				Integer newVal = (Integer)Fld.getValue();
				if (oldVal.compareTo(newVal) != 0){
					Pcm72Konfig konf = new Pcm72Konfig();
					konf.setParGrupa("ReplKth");
					konf.setParNazwa(Fld.getName());
					konf.setParWartosc(newVal.toString());
					konf.store(true, SqlDbRc, false);
				}
			}
		} catch (Throwable e){
			// Every Throwable, including a failed cast or number parse, is rethrown as a checked
			// Exception that keeps the cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			if (ICur != null) {
				ICur.close();
			}
			SqlDbRc.release();
		}
	}

	/**
	 * Returns the live map, not a copy, so changes made through it are seen by the getters and by
	 * zapisz.
	 */
	public UdrStruct asUdr() {
		return locUdr;
	}


	public Pcm72KontrahentReplikowanePola(UdrStruct locUdr) {
		super();
		this.locUdr = locUdr;
	}
	
	public Pcm72KontrahentReplikowanePola() {
		super();
	}
	
}
