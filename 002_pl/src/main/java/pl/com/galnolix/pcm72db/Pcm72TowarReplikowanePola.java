/*
 * Keeps a name-to-integer map of replication settings for goods fields, stored as parameters of
 * group "ReplTow". Each czy getter looks up one fixed key through czytajZMapy, which gives 0 when
 * the key is absent. wczytaj fills a fresh map from the parameter rows and swaps it in. zapisz
 * re-reads the stored rows, writes back only the values that differ from the map, and always
 * releases the resource.
 */
package pl.com.galnolix.pcm72db;

import java.util.Iterator;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72TowarReplikowanePola {

	/**
	 * These three values are what the getters are expected to return for each field;
	 * czyUkrycNaKasie falls back to W_CENTRALI_ZAWSZE (2) when its key is missing.
	 */
	public static int W_SKLEPIE = 0;
	public static int W_CENTRALI_GDY_BLOKADY = 1;
	public static int W_CENTRALI_ZAWSZE = 2;
	
	
	/**
	 * Starts empty, so every getter returns 0 (czyUkrycNaKasie returns 2) until wczytaj or the
	 * struct constructor replaces the whole map; nothing is merged.
	 */
	private UdrStruct locUdr = new TBasicUdrStruct();	
	
	//podstawowe
	
	public int czyIndeks1() {
		return czytajZMapy("Indeks1");		
	}	
	
	public int czyIndeks2() {
		return czytajZMapy("Indeks2");		
	}	
	
	public int czyJM() {
		return czytajZMapy("JM");		
	}
		
	public int czyIleWZgrzewce() {
		return czytajZMapy("IleWZgrzewce");	
	}
	
	public int czyUbytki() {
		return czytajZMapy("Ubytki");	
	}
	
	public int czyRabatNaKasach() {
		return czytajZMapy("RabatNaKasach");
	}
	
	public int czyIleWCalosci() {
		return czytajZMapy("IleWCalosci");	
	}
	
	public int czyOpis1() {
		return czytajZMapy("Opis1");	
	}

	public int czyOpis2() {
		return czytajZMapy("Opis2");	
	}
	
	public int czyOpis3() {
		return czytajZMapy("Opis3");	
	}
	
	public int czyOpis4() {
		return czytajZMapy("Opis4");	
	}
	
	public int czyTermWazn() {
		return czytajZMapy("TermWazn");	
	}
	
	public int czyLogistyczne() {
		return czytajZMapy("Logistyczne");	
	}
	
	public int czyProducent() {
		return czytajZMapy("Producent");	
	}
		
	public int czyNotatki() {
		return czytajZMapy("Notatki");	
	}
	
	public int czyZdjecie() {
		return czytajZMapy("Zdjecie");	
	}
	
	/**
	* Obiekt z dodatkami. 
	*/
	public int czyTowDodatki() {
		return czytajZMapy("TowDodatki");	
	}
	
	
	public int czyNrDrukarki() {
		return czytajZMapy("NrDrukarki");	
	}
	
	public int czyStawkaVat() {
		return czytajZMapy("StawkaVat");	
	}
	
	public int czyCenaOtwZamkRabatZKarty() {
		return czytajZMapy("CenaOtwarta");
	}
	
	public int czyMinMaxRabatZReki() {
		return czytajZMapy("MinMaxRbZReki");
	}
	
	
	public int czyTowarAkcyzowy() {
		return czytajZMapy("Akcyzowy");
	}
	
	public int czyPrzeznaczenieUEPozaUE() {
		return czytajZMapy("Przeznaczenie");
	}
	
	//marza
	public int czyMarza() {
		return czytajZMapy("Marza");
	}
	
	//opakowanie
	public int czyOpakowanie() {
		return czytajZMapy("Opakowanie");
	}

	//atrybuty dla gastro
	public int czyAtrGastro() {		
		return czytajZMapy("AtrGastro");
	}
	
	//koszty dodatkowe
	public int czyKosztyDodatkowe() {		
		return czytajZMapy("KosztyDodatkowe");
	}
	
	//status zamówienia
	public int czyStatusZam() {		
		return czytajZMapy("StatusZam");
	}
	
	//asortyment
	public int czyAsortyment() {		
		return czytajZMapy("Asortyment");
	}
	
	//danie nawagę
	public int czyDanieNaWage() {		
		return czytajZMapy("DanieNaWage");
	}
	
	//Nowość
	public int czyNowosc() {		
		return czytajZMapy("Nowosc");
	}
	
	//Zestaw
	public int czyZestGastro() {		
		return czytajZMapy("ZestGastro");
	}

	//wysylać na sklep internetowy
	public int czyWysylacNaSklepInternetowy() {		
		return czytajZMapy("WysylacNaSklepInternetowy");
	}
	
	//Profil partii
	public int czyProfilPartii() {		
		return czytajZMapy("ProfilPartii");
	}
	
	//Czy podlega ograniczonemu odbiorowi
	public int czyPodlegaOO() {		
		return czytajZMapy("PodlegaOO");
	}
	
	//Aktywny w sklepie internetowym
	public int czyAktywnyWSklepieInternetowym() {		
		return czytajZMapy("AktywnySklepInter");
	}
	
	
	//Nazwa w sklepie internetowym
	public int czyNazwaWSklepieInternetowym() {		
		return czytajZMapy("NazwaSklepInter");
	}

	//Ukryc na kasie
	public int czyUkrycNaKasie() {		
		// A missing or unreadable key gives null here, mapped to 2, while a stored 0 is kept as 0;
		// the other getters cannot tell these two cases apart.
		Integer ile = czytajZMapyInteger("UkrycNaKasie");
		if (ile==null) return W_CENTRALI_ZAWSZE;
		return ile;
	}
	
	//Min Cena Sp.
	public int czyMinCenaSp() {		
		return czytajZMapy("MinCenaSp");
	}
	
	//wspólne
	
	
	public void wczytaj(ISqlDbResource resource, boolean release) throws Exception {
        // The release flag goes only to the parameter read; the iterator overload closes the
        // iterator it receives.
        wczytaj(Pcm72Konfig.wczytajParametry(resource, "ReplTow", release));
    }

	
	
	/**
	 * A blank ParWartosc counts as 0, so row ("Marza", " ") stores Marza=0; a non-numeric value
	 * throws and leaves the previous map in place.
	 */
	public void wczytaj(UdrClosableIterator locSlownik) throws Exception {
		try {						
			TBasicUdrStruct struct = new TBasicUdrStruct();
			
			while ( locSlownik.next() ) {

		           UdrStruct row = locSlownik.getCurrentValue();
		           
		           Integer wartosc = 0;
		           if (row.getFieldStringValue("ParWartosc").trim().length()>0) {
		        	   wartosc = new Integer(row.getFieldStringValue("ParWartosc"));		        	   
		           }
		           struct.addIntegerValue(row.getFieldStringValue("ParNazwa"), wartosc);
		           
		    }		
			// Assigned only after every row was read, so a failure partway through keeps the old
			// settings.
			locUdr = struct;
		} finally {
			// The iterator is closed on both success and failure.
			if (locSlownik!=null) locSlownik.close();
		}				
	}


	public void zapisz(ISqlDbResource resource) throws Exception {
		UdrClosableIterator locSlownik = null;
		
		try {
			//przeczytać bieżązy stan
			TBasicUdrStruct struct = new TBasicUdrStruct();
			
			// Read with release false because the same resource is needed for the writes below; it
			// is released in the finally block.
			locSlownik = Pcm72Konfig.wczytajParametry(resource, "ReplTow", false);
			
			while ( locSlownik.next() ) {
		           UdrStruct row = locSlownik.getCurrentValue();		           
		           Integer wartosc = 0;
		           if (row.getFieldStringValue("ParWartosc").trim().length()>0) {
		        	   wartosc = new Integer(row.getFieldStringValue("ParWartosc"));		        	   
		           }
		           struct.addIntegerValue(row.getFieldStringValue("ParNazwa"), wartosc);		           
		    }
			// Set to null after closing so the finally block does not close it a second time.
			locSlownik.close();
			locSlownik = null;
			
			//otrzymane ustawienia -> katalog w pamięu
			Iterator iter = locUdr.asIterator();
			while(iter.hasNext()) {			
				UdrStruct.UdrStructField pole = (UdrStruct.UdrStructField) iter.next();
				
				// A key with no stored row keeps -1, which differs from the stored values, so it
				// gets written; e.g. stored Marza=1 with 2 in memory is written, while 1 in memory
				// is skipped.
				Integer staraWartosc = -1;
				if (struct.hasField(pole.getName()))
					staraWartosc= struct.getFieldIntegerValue(pole.getName()); 
												
					// Runs for every map entry, found in the database or not; the cast expects
					// every value in the map to be an Integer.
					Integer nowaWartosc = (Integer) pole.getValue();								
					
					if (staraWartosc.compareTo(nowaWartosc)!=0) {
						//trzeba zmienić stratych
						Pcm72Konfig locKonf = new Pcm72Konfig();
						locKonf.setParGrupa("ReplTow");
						locKonf.setParNazwa(pole.getName());
						locKonf.setParWartosc(nowaWartosc.toString());
						
						// checkExists true makes store update an existing parameter row or insert
						// a new one; the resource is kept open for the following entries.
						locKonf.store(true, resource, false);						
					}
				
			}											
				
		} catch (Throwable e) {
			// Any Throwable, including errors, is rethrown as a checked Exception with the
			// original kept as its cause.
			throw new Exception(e.getMessage(), e);
		} finally {			
			if (locSlownik!=null) locSlownik.close();
			// Released even on success, so callers cannot go on using this resource after zapisz.
			resource.release();
		}				
	}
	
	
	
		
	
	/**
	 * An exception while reading the value is printed and not rethrown, so an unreadable value
	 * gives the same 0 as a missing key.
	 */
	private int czytajZMapy(String nazwaPola) {
		int wynik = 0;
		if (locUdr.hasField(nazwaPola))  {
				try {
					wynik=locUdr.getFieldIntegerValue(nazwaPola);
				} catch (UdrException e) {					
					e.printStackTrace();
				}			
		}		
		return wynik;		
	}
	
	private Integer czytajZMapyInteger(String nazwaPola) {
		Integer wynik = null;
		if (locUdr.hasField(nazwaPola))  {
				try {
					wynik=locUdr.getFieldIntegerValue(nazwaPola);
				} catch (UdrException e) {					
					e.printStackTrace();
				}			
		}		
		return wynik;		
	}
	
	/**
	 * Returns the held struct itself, so changes made through it are seen by the getters and by
	 * zapisz.
	 */
	public UdrStruct asUdr() {
		return locUdr;
	}
	
	public Pcm72TowarReplikowanePola(UdrStruct czytaneUstawienia) {		
		locUdr = czytaneUstawienia;		
	}
	
	public Pcm72TowarReplikowanePola() {				
	}
	
}
