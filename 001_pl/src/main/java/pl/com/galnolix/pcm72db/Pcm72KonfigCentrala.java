/*
 * Holds central-site configuration parameters as Integer values in one UdrStruct and exposes them
 * as boolean flags, ints or enums. The database overload of wczytaj reads the "Centrala" parameter
 * group through Pcm72Konfig. It hands that group to the iterator overload, which parses it into a
 * new struct and swaps it into locUdr, and then adds the RegulyRabatowe and ModulDodPunktyLojal
 * values. Every accessor reads through czytajZMapy or czytajZMapyInt, which fall back to a default
 * for a missing parameter. Accessors can therefore be called before any load, or on a struct
 * passed to the constructor.
 */
package pl.com.galnolix.pcm72db;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Parametry konfiguracyjne centrali. 
 */
public class Pcm72KonfigCentrala {
	
	 /**
	  * czyBlokadaReplikacjiKth maps these constants to stored values in declaration order: 0
	  * through 3.
	  */
	 public enum BlokadaReplikacjiKth {
	     BezBlokady,
	     TylkoNarzucaniDostawcy,
	     NarzucaniDostawcyIStaliKlienci,
	     NarzucaniDostawcyIStaliKlienciBezDanychOs
	 } 
	 
	 /**
	  * czyPowiazaniaTowWReplu maps stored values 0 through 3 to these constants in order.
	  * czyPowiazaniaKthWReplu maps only 0 through 2.
	  */
	 public enum PowiazaniaPrzyReplikacjiZeSklepu {
	     NieTworzyc,
	     TylkoZIstniejacymi,
	     ZIstniejacymiLubZakladacNowe,
	     ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych
	 }
 
    /**
     * Holds every parameter as an Integer. It is replaced as a whole by wczytaj, which then adds
     * the RegulyRabatowe and ModulDodPunktyLojal values to the new map.
     */
    private UdrStruct locUdr = new TBasicUdrStruct(); 
	
    /**
     * Like each czy… boolean accessor below, this returns true only when the parameter is present
     * with a non-null, non-zero value; a missing value or 0 gives false.
     */
    public boolean czyNazwa() {
        String paramName = "ReplKthNazwa";
        return czytajZMapy(paramName);
    }

    public boolean czyReplikacjaKodowWlasnychEAN13() {
        String paramName = "ReplikacjaKodowWlasnychEAN13";
        return czytajZMapy(paramName);
    }                    

    public boolean czyReplikacjaKodowWlasnychEAN8() {
        String paramName = "ReplikacjaKodowWlasnychEAN8";
        return czytajZMapy(paramName);
    }
    
    public boolean czyReplikacjaKodowKrotkich() {
        String paramName = "ReplikacjaKodowKrotkich";
        return czytajZMapy(paramName);
    }
    
    public boolean czyReplikacjaKodowWazonych() {
        String paramName = "ReplikacjaKodowWazonych";
        return czytajZMapy(paramName);
    }
    
    public boolean czyNarzucacCeneZakZKartyTowaru() {
        String paramName = "NarzucacCeneZakZKartyTowaru";
        return czytajZMapy(paramName);
    }
    
    public boolean czyNarzucacCeneMagZKartyTowaru() {
        String paramName = "NarzucacCeneMagZKartyTowaru";
        return czytajZMapy(paramName);
    }

    public boolean czyNarzucacCenySpZKartyTowaru() {
        String paramName = "NarzucacCenySpZKartyTowaru";
        return czytajZMapy(paramName);
    }
    
    public boolean czyPrefixCKU() {
        String paramName = "PrefixCKU";
        return czytajZMapy(paramName);
    }
    
    public boolean czyZakladanieCKUNaDokDostawy() {
        String paramName = "ZakladanieCKUNaDokDostawy";
        return czytajZMapy(paramName);
    }
        
    public boolean czyReplikacjaAsortymentowDoCentrali() {
        String paramName = "ReplikacjaAsortymentowDoCentrali";
        return czytajZMapy(paramName);
    }
    
    public boolean czyReplikacjaAsortymentowNaSklepy() {
        String paramName = "ReplikacjaAsortymentowNaSklepy";
        return czytajZMapy(paramName);
    }
    
    public boolean czyPrzecenyNaSklepach() {
        String paramName = "PrzecenyNaSklepach";
        return czytajZMapy(paramName);
    }
    
    public boolean czyDokumentySklepoweDoMagazynow() {
        String paramName = "DokumentySklepoweDoMagazynow";
        return czytajZMapy(paramName);
    }
        
    public boolean czyAktualizacjaStanowMagWgSklepow() {
        String paramName = "AktualizacjaStanowMagWgSklepow";
        return czytajZMapy(paramName);
    }
    
    public boolean czyReplikacjaParagonow() {
        String paramName = "ReplikacjaParagonow";
        return czytajZMapy(paramName);
    }
    
    public boolean czyOstDostawaWOknieFlag() {
        String paramName = "OstDostawaWOknieFlag";
        return czytajZMapy(paramName);
    }
    
    /**
     * Values 1 and 2 select the matching constant. Any other number, including 3, and a missing
     * parameter (read as 0) both give NieTworzyc.
     */
    public PowiazaniaPrzyReplikacjiZeSklepu czyPowiazaniaKthWReplu() {
        PowiazaniaPrzyReplikacjiZeSklepu result = PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc;
        String paramName = "PowiazaniaKthWReplu";
        int paramValue = czytajZMapyInt(paramName);
        if (paramValue == 0) {
        	result = PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc;
        } else if (paramValue == 1) {
        	result = PowiazaniaPrzyReplikacjiZeSklepu.TylkoZIstniejacymi;
        } else if (paramValue == 2) {
        	result = PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe;
        }
        return result;
    }
    
    public boolean czyPowiazaniaKthZJednym() {
        String paramName = "PowiazaniaKthZJednym";
        return czytajZMapy(paramName);
    }
    
    /**
     * Stored values 0 through 3 select the constants in order. Any other number, or a missing
     * parameter, gives BezBlokady.
     */
    public BlokadaReplikacjiKth czyBlokadaReplikacjiKth() {
    	BlokadaReplikacjiKth result = BlokadaReplikacjiKth.BezBlokady;
        String paramName = "BlokadaReplikacjiKth";
        int paramValue = czytajZMapyInt(paramName);
        if (paramValue == 0) {
        	result = BlokadaReplikacjiKth.BezBlokady;
        } else if (paramValue == 1) {
        	result = BlokadaReplikacjiKth.TylkoNarzucaniDostawcy;
        } else if (paramValue == 2) {
        	result = BlokadaReplikacjiKth.NarzucaniDostawcyIStaliKlienci;
        } else if (paramValue == 3) {
        	result = BlokadaReplikacjiKth.NarzucaniDostawcyIStaliKlienciBezDanychOs;
        }
        return result;
    }    
    
    /**
     * Stored values 0 through 3 select the constants in order. Any other number, or a missing
     * parameter, gives NieTworzyc.
     */
    public PowiazaniaPrzyReplikacjiZeSklepu czyPowiazaniaTowWReplu() {
        PowiazaniaPrzyReplikacjiZeSklepu result = PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc;
        String paramName = "PowiazaniaTowWReplu";
        int paramValue = czytajZMapyInt(paramName);
        if (paramValue == 0) {
            result = PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc;
        } else if (paramValue == 1) {
            result = PowiazaniaPrzyReplikacjiZeSklepu.TylkoZIstniejacymi;
        } else if (paramValue == 2) {
            result = PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe;
        } else if (paramValue == 3) {
            result = PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych;
        }
        return result;
    } 
    
    public boolean czyPowiazaniaTowZJednym() {
        String paramName = "PowiazaniaTowZJednym";
        return czytajZMapy(paramName);
    }
    
    public boolean czyPowiazaniaTowPoIndeks1() {
        String paramName = "PowiazaniaTowPoIndeks1";
        return czytajZMapy(paramName);
    }
    
    public boolean czyPowiazaniaTowPoNazwie() {
        String paramName = "PowiazaniaTowPoNazwie";
        return czytajZMapy(paramName);
    }

    public boolean czyPowiazaniaTowUzupelniacKodyDod() {
        String paramName = "PowiazaniaTowUzupelniacKodyDod";
        return czytajZMapy(paramName);
    }  
    
    public boolean czyKonsolaPorownTowNaSklStanZIstw() {
        String paramName = "KonsolaPorownTowNaSklStanZIstw";
        return czytajZMapy(paramName);
    }
    
    public boolean czyKonsolaZamRapSprzedIloscDni() {
        String paramName = "KonsolaZamRapSprzedIloscDni";
        return czytajZMapy(paramName);
    }
    
    public boolean czyRabatyLojalnoscioweWCentrali() {
        String paramName = "RabatyLojalnoscioweWCentrali";
        return czytajZMapy(paramName);
    }  
    
    public boolean czyRaportyWKarcieTowaruWgSklepow() {
        String paramName = "RaportyWKarcieTowaruWgSklepow";
        return czytajZMapy(paramName);
    }  
    
    public boolean czyUsuwanieTowaruZCKUZeStanemWSklepach() {
        String paramName = "UsuwanieTowaruZCKUZeStanemWSklepach";
        return czytajZMapy(paramName);
    }  
    
    
    public boolean czyReplikacjaStanowMinMaxNaSklepy() {
        String paramName = "ReplikacjaStanowMinMaxNaSklepy";
        return czytajZMapy(paramName);
    }
    
    public boolean czyCentralaTowaryBezCKU() {
        String paramName = "CentralaTowaryBezCKU";
        return czytajZMapy(paramName);
    }
    
    public boolean czyReplikacjaWzorcowReceptur() {
        String paramName = "ReplikacjaWzorcowReceptur";
        return czytajZMapy(paramName);
    }
    
    public boolean czyReplikacjaKursowWalut() {
        String paramName = "ReplikacjaKursowWalut";
        return czytajZMapy(paramName);
    }
    
    /**
     * Reads the CenyZakDlaSklepowFranszyzowych entry.
     */
    public boolean czyCenyDetJakoZakDlaSklepowFranszyzowych() {
        String paramName = "CenyZakDlaSklepowFranszyzowych";
        return czytajZMapy(paramName);
    }

    public boolean czyReplikacjaSzabMenDoWlasnych() {
        String paramName = "ReplikacjaSzabMenDoWlasnych";
        return czytajZMapy(paramName);
    }

    public boolean czyReplikacjaSzabMenDoFranszyzowych() {
        String paramName = "ReplikacjaSzabMenDoFranszyzowych";
        return czytajZMapy(paramName);
    }    

    public boolean czyReplikacjaTransakcjiStalychKlientow() {
        String paramName = "ReplikacjaTransakcjiStalychKlientow";
        return czytajZMapy(paramName);
    }    

    public boolean czyReplikacjaRegulPunktowych() {
        String paramName = "ReplikacjaRegulPunktowych";
        return czytajZMapy(paramName);
    }    
    
    public boolean czySumowaniePunktowWCentrali() {
        String paramName = "SumowaniePunktowWCentrali";
        return czytajZMapy(paramName);
    }
    
    public boolean czyCentralnaObslugaReklamacji() {
        String paramName = "CentralnaObslugaReklamacji";
        return czytajZMapy(paramName);
    }
    
    public boolean czyRegulyRabatowe() {
        String paramName = "RegulyRabatowe";
        return czytajZMapy(paramName);
    }
    
    public boolean czyModulDodPunktyLojal() {
        String paramName = "ModulDodPunktyLojal";
        return czytajZMapy(paramName);
    }

    public int getKlientOdstepPolaczen() {
        String paramName = "JPcmReplKlientOdstepPolaczen";
        // The default applies only when the parameter is absent. A stored value is already in
        // seconds, converted by wczytaj from h:m:s text; for example, "1:30:00" becomes 1*3600 +
        // 30*60 + 0 = 5400.
        return czytajZMapyInt(paramName, 900); // 15 minut w sekundach
    } 

    public boolean czyPlikiEdiImport() {
        String paramName = "JPcmReplPlikiEdiImport";
        return czytajZMapy(paramName);
    } 

    public boolean czyPlikiEdiEksport() {
        String paramName = "JPcmReplPlikiEdiEksport";
        return czytajZMapy(paramName);
    }

    /**
     * Each load runs these steps in a fixed order: read the discount-rules value, check the
     * loyalty-points module for today's date, and parse the Centrala group into a new locUdr. The
     * two extra values are then added to that new struct, since the parse replaces the whole map.
     * Any exception propagates to the caller, and the iterator is closed in finally.
     */
    public void wczytaj(ISqlDbResource dbRes, IEventJournal log, boolean doShowMissing, String errMsgHead) throws Exception {
        UdrClosableIterator parametry = null;
        try {
            //czyRegulyRabatowe
            TBasicUdrStruct tmpUdr = new TBasicUdrStruct();
            String svalue = Pcm72Konfig.getParamWartosc(dbRes, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparRegulyRabatowe);
            // A non-numeric value throws NumberFormatException here, which ends the load before
            // locUdr is touched.
            int pom = Integer.valueOf(svalue);
            tmpUdr.addIntegerValue("RegulyRabatowe", new Integer(pom));  
            //czyModulDodPunktyLojal
            boolean hasModulDodPunktyLojal = Pcm72Konfig.odczytajParametrSerializacji(dbRes, "PunktyLojal", TDateTimeFactory.createDateTime().asDateOnly());
            tmpUdr.addBooleanValue("ModulDodPunktyLojal", new Boolean(hasModulDodPunktyLojal));
            //czytaj parametry grupy Centrala
            parametry = Pcm72Konfig.wczytajParametry(dbRes, "Centrala", doShowMissing);
            wczytaj(parametry, log, errMsgHead);
            // The cast holds because the iterator overload has just stored a TBasicUdrStruct in
            // locUdr.
            TBasicUdrStruct noweUdr = (TBasicUdrStruct) locUdr;
            noweUdr.addIntegerValue("RegulyRabatowe", new Integer(pom));
            // The flag is stored as 1 or 0, so czyModulDodPunktyLojal reads it through czytajZMapy
            // like the other flags.
            noweUdr.addIntegerValue("ModulDodPunktyLojal", new Integer(hasModulDodPunktyLojal ? 1 : 0));
        } finally {
            if (parametry != null)
                parametry.close();
        }
    }
    /**
     * Returns the field itself, so changes made by the caller are seen by every accessor.
     */
    public UdrStruct asUdr() {
        return locUdr;
    }

    /**
     * Each row supplies a trimmed ParNazwa and ParWartosc, and each value defaults to 0. locUdr is
     * replaced only after the last row, so an exception part way through leaves the previous
     * configuration in place. The iterator is closed in finally on every path.
     */
    public void wczytaj(UdrClosableIterator parametry, IEventJournal log, String errMsgHead) throws Exception {
        try {
                TBasicUdrStruct tmpUdr = new TBasicUdrStruct();
                while (parametry.next()) {
                    UdrStruct parConfEntry = parametry.getCurrentValue();
                    String parName = parConfEntry.getFieldStringValue("ParNazwa").trim();
                    String svalue = parConfEntry.getFieldStringValue("ParWartosc").trim();
                    //czas
                    Integer value = new Integer(0);
                    if (parName.equalsIgnoreCase("JPcmReplKlientOdstepPolaczen")) {
                        if (svalue.length() > 0) {
                            // Segments are walked from right to left as seconds, minutes and
                            // hours, and any segment past the third is ignored. For example,
                            // "15:00" gives 0 + 15*60 = 900, and "45" gives 45. A non-numeric
                            // segment throws NumberFormatException, which is not caught here.
                            String[] splt = svalue.split("[:]");
                            int pos = 0;
                            for (int i=splt.length-1; i>=0; i--) {
                                if (pos == 0) { // sekundy
                                          value += Integer.parseInt(splt[i]);
                                }
                                else if (pos == 1) { // minuty
                                          value += Integer.parseInt(splt[i])*60;
                                }
                                else if (pos == 2) { // godziny
                                          value += Integer.parseInt(splt[i])*3600;
                                }
                                pos++;
                            }
                        }
                    //inne parametry
                    } else {
                        // Empty text keeps the value 0. Text that cannot be parsed logs a warning
                        // and also stores 0, so the loop goes on to the next parameter.
                        if (svalue.length() != 0) {
                            try {
                               value = new Integer(svalue);
                            } catch (Throwable t) {
                               log.logEvent(Level.WARNING, errMsgHead+"Błąd odczytu parametru <"+parName+"> "+t.getMessage(), t);
                            } 
                        }
                    }
                    tmpUdr.addIntegerValue(parName, value);
                }
                locUdr = tmpUdr;
        } finally {
            if (parametry != null)
                parametry.close();
        }
    }
    
    /**
     * Returns false for a missing parameter, a null value or 0, and true for any other value. A
     * UdrException is printed and also gives false.
     */
    private boolean czytajZMapy(String paramName) {
        boolean result = false;
        if(locUdr.hasField(paramName)) {
            try {
                Integer tmp = locUdr.getFieldIntegerValue(paramName);
                if (tmp != null) {
                    if (tmp == 0) {
                        result = false;
                    } else {
                        result = true;
                    }                   
                } else {
                    result = false;
                }
            } catch (UdrException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private int czytajZMapyInt(String paramName) {
    	return czytajZMapyInt(paramName, 0);
    }        
    
    /**
     * A missing parameter or a UdrException returns defVal, while a present null value returns 0
     * rather than defVal.
     */
    private int czytajZMapyInt(String paramName, int defVal) {
        int result = defVal;
        if(locUdr.hasField(paramName)) {
            try {
                Integer tmp = locUdr.getFieldIntegerValue(paramName);
                if (tmp != null) {
                    result = tmp;
                } else {
                    result = 0;
                }
            } catch (UdrException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

	/**
	 * Uses the given struct directly, and each accessor reads its entries as Integer fields.
	 */
	public Pcm72KonfigCentrala(UdrStruct locUdr) {
		this.locUdr = locUdr;
	}

	/**
	 * Keeps the empty struct from the field initializer, so each accessor returns its default
	 * until wczytaj runs.
	 */
	public Pcm72KonfigCentrala() {
		super();
	}    
}
