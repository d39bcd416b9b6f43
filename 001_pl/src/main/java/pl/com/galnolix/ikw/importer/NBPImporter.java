package pl.com.galnolix.ikw.importer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pl.com.galnolix.ikw.db.CtrlPcmException;
import pl.com.galnolix.ikw.db.pcm.KursWaluty;
import pl.com.galnolix.ikw.db.pcm.Waluta;
import pl.com.galnolix.ikw.main.App;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class NBPImporter {

	/**
	 * A relative, backslash-separated path, resolved against the working directory. The download
	 * and the parse must use the same name.
	 */
	private static final String LOCAL_FOLDER = ".\\download\\";
	
	
	
	public Runnable getImportTaskInstance() {
		
		// Builds the address base + "LastA" + "." + "xml". loadNbpData hard-codes ".xml", so the
		// extension must stay "xml".
		return new RunNBPImport("https://www.nbp.pl/kursy/xml/", "LastA", "xml");
	}
	
	
	
    /**
     * 
     * Watek wykonawczy importera.
     * 
     * 
     * - Pobiera dokument XML ze strony https://www.nbp.pl/kursy/xml/LastA.xml
     * - Parsuje dokument XML
     * - Zapisuje kursy walut w bazie danych PC-MARKET
     *   - Aktualizuje kursy istniejacych walut w tabeli WALUTY
     *   - Dodaje rekordy z aktualnymi kursami walut lub aktualizuje je w tabeli KURSY_WALUT
     *   
     *   
     *   (!) Warunkiem aktualizacji aktywnej waluty jest zaznaczenie na dane kolumny KURS lub KURS_ZAK
     * 
     * 
     *
     */
    private class RunNBPImport implements Runnable {

    	private String url;
    	private String fileName;
    	private String fileExtension;
    	private String nrTabeli;
    	
    	
        public RunNBPImport(String url, String fileName, String fileExtension) {        	
            this.url = url;
            this.fileName = fileName;
            this.fileExtension = fileExtension;
        }
        
        
        /**
         * Returns the text of the first matching descendant, or null when the tag is absent. An
         * element with no child text fails on getFirstChild.
         */
        private String domGetTextValue(Element element, String tagName) {
        	
        	String value = null;
        	
        	NodeList nodeList = element.getElementsByTagName(tagName);
        	if(nodeList!=null && nodeList.getLength()>0) {
        		value = ((Element)nodeList.item(0)).getFirstChild().getNodeValue();
        	}
        	
        	return value;
        }
        
        
        /**
         * A missing tag gives null here, so this throws on replace.
         */
        private BigDecimal domGetBigDecimalValue(Element element, String tagName) {

        	String value = domGetTextValue(element, tagName);        	
        	// - ustawienie separatora dziesietnego
        	value = value.replace(',', '.');
        	

        	// The source writes decimals with a comma, and BigDecimal accepts only '.', so
        	// "4,3210" becomes "4.3210".
        	return new BigDecimal(value);
        }
        
        
        /**
         * 
         * Pobiera dokument XML ze strony https://www.nbp.pl/kursy/xml/LastA.xml
         * 
         */
        private synchronized void downloadNbpFile() throws MalformedURLException, IOException {

        	URL remoteFile;
        	File localFile;
			try {
				
				// - pobranie pliku XML z serwera NBP
				remoteFile = new URL(url + fileName + "." + fileExtension);
				System.out.println(url + fileName + "." + fileExtension);
				localFile = new File(LOCAL_FOLDER + fileName + "." + fileExtension);
				System.out.println(LOCAL_FOLDER + fileName + "." + fileExtension);
            	FileUtils.copyURLToFile(remoteFile, localFile);
            	
            	App.logInfo("Pobieranie pliku XML z kursami walut z serwera NBP: OK");
			} catch (MalformedURLException e) {
				
				// - log
				e.printStackTrace();
				App.logError("Blad podczas pobierania pliku XML z kursami walut", e);
				
				throw e;
			} catch (IOException e) {

				// - log
				e.printStackTrace();
				App.logError("Blad podczas pobierania pliku XML z kursami walut", e);
								
				throw e;
			}
        }
        
        
        /**
         * 
         * Parsuje dokument XML i zwraca liste obiektow walut.
         * 
         */
        private synchronized List<Waluta> loadNbpData() throws ParserConfigurationException, SAXException, IOException {
        	
        	List<Waluta> walList = null; 

    	    DocumentBuilderFactory domFactory;
			Document dom;
			
        	try {
        		
	    	    domFactory = DocumentBuilderFactory.newInstance();
	    	    // - wylaczenie zewnetrznych encji i DTD
	    	    domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	    // With external entities, external DTDs and entity expansion off, parsing does not
	    	    // fetch anything beyond the downloaded file.
	    	    domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	    domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	    domFactory.setExpandEntityReferences(false);
	    	    DocumentBuilder builder = domFactory.newDocumentBuilder();
	    	    
				// The file name must match the one written by downloadNbpFile, which therefore has
				// to run first.
				dom = builder.parse(LOCAL_FOLDER + fileName + ".xml");
            	
            	App.logInfo("Parsowanie pliku: OK");
            	System.out.println("Parsowanie pliku: OK");
            	
	    	    walList = new ArrayList<Waluta>();
	    	    
	    	    Element docElem = dom.getDocumentElement();
	    	    
	    	    // - numer tabeli
	    	    this.nrTabeli = ((Element)docElem.getElementsByTagName("numer_tabeli").item(0)).getTextContent();
	    	    
		        NodeList positions = docElem.getElementsByTagName("pozycja");
		        if (positions != null) {
		        	
		            for (int i = 0; i < positions.getLength(); i++) {
		            	
		                Element position = (Element) positions.item(i);
		                
		                
		                String currencyName = domGetTextValue(position, "nazwa_waluty");
		                String currencyShortCode = domGetTextValue(position, "kod_waluty");
		                BigDecimal currencyFactor = domGetBigDecimalValue(position, "przelicznik");
		                
		                // The next line divides the mean rate by the multiplier, for example
		                // 4.3210 / 100 = 0.043210. BigDecimal.divide without a MathContext throws
		                // ArithmeticException when the quotient does not terminate, for example
		                // with a multiplier of 3.
		                BigDecimal averageCurrency = domGetBigDecimalValue(position, "kurs_sredni");
		                
		                // - przeliczenie kursu walutu wedlun przelicznika
		                BigDecimal calculatedCurrency = averageCurrency.divide(currencyFactor);
		                
		                
		                Waluta waluta = new Waluta();
		                waluta.setKod(currencyShortCode);
		                waluta.setNazwa(currencyName);
		                waluta.setKurs(calculatedCurrency);
		                // The source gives one mean rate, so the same value serves as both the
		                // rate and the purchase rate.
		                waluta.setKursZak(calculatedCurrency);
		                waluta.setAktywny(1);		                
		                
		                walList.add(waluta);
		            }
		        }
		        
		        App.logInfo("Przygotowanie obiektów do zapisania w bazie danych PC-MARKET: OK");
		        System.out.println("Przygotowanie obiektów do zapisania w bazie danych PC-MARKET: OK");
		        
			} catch (ParserConfigurationException e) {
				
				e.printStackTrace();
				throw e;
				
			} catch (SAXException e) {
				
				e.printStackTrace();
				throw e;
				
			} catch (IOException e) {
				
				e.printStackTrace();
				throw e;
			}

        	return walList;        	        	
        }


        
        private synchronized List<Waluta> getManagedCurrency() throws CtrlPcmException {
        	
        	return App.getDb().readAllRecordsFromWaluta();
        }
        
        
        
        /**
         * Maps the low 32 bits of the int to bit indexes 0 to 31. For example, 48 sets bits 4 and
         * 5.
         */
        private BitSet getBitSet(int number) {

        	BitSet bitSet = new BitSet();

        	for (int i = 0; i < 32; i++)
        	{
        	    bitSet.set(i, (((number >> i) & 1l) == 1));
        	}

        	return bitSet;
        }
        
        
        /**
         * 
         * Rozpoczyna proces pobrania i zapisu waluta.
         * 
         */
        @Override
        public void run() {

        	List<Waluta> nbpWaluty;
        	try {
        		
        		// One transaction covers the whole import, so either every currency update is
        		// committed or the catch block rolls all of them back.
        		App.getDb().connect();
        		App.getDb().startTransaction();
        		
        		IDateTime start = TDateTimeFactory.createDateTime();
        		IDateTime dateOnly = TTools.asDateOnly(start);
        		
        		System.out.println("[" + start.toStringFormatted("yyyy-MM-dd HH:mm:ss") + "]" + " Start importu.");
        		
        		
        		// - sprawdzenie czy aktywna jest opcja importu kursow walut
        		if(!App.isImportKursowWalutAvailable()) {
        			App.logInfo("Opcja IMPORT KURSOW WALUT nie jest zaserializowana! Odmowa wykonania importu.");
        			return;
        		}
        		
        		// Download must come before parsing, and parsing sets nrTabeli, which the next
        		// lookup needs.
        		downloadNbpFile();
        		nbpWaluty = loadNbpData();

        		// - czy istnieje juz kurs z danej tabeli
        		IDateTime importTableNumberdate = App.getDb().existsEntry(nrTabeli);
        		// Stops only if this table number was stored for a day before today. A table
        		// already stored today passes, so a rerun on the same day updates the records.
        		if(importTableNumberdate!=null && importTableNumberdate.compareTo(dateOnly)==-1) {
        			
        			// - tabela o tym numerze zostala zaimportowana przed dzisiejszym dniem,
        			//   bank nie wystawil jeszcze nowych danych
        			App.logInfo("Tabela walut o numerze " + nrTabeli + " została już zaimportowana wczoraj lub wcześniej --> bank nie wystawił jeszcze nowych danych.");
        			return;
        		}
        		
        		// - pobranie z bazy PC-MARKET walut
        		List<Waluta> walList = getManagedCurrency();
				for (int i = 0; i < walList.size(); i++) {
					
					Waluta waluta = walList.get(i);
					BitSet mask = getBitSet(waluta.getZnaczenie());
					
					// Handles an active currency only when bit 0 is clear and at least one of bits
					// 4 or 5 is set.
					if(waluta.getAktywny()==1 && mask.get(0)==false && (mask.get(4)==true || mask.get(5)==true)) {
						
                		for (int iNbp = 0; iNbp < nbpWaluty.size(); iNbp++) {

    						Waluta nbpWaluta = nbpWaluty.get(iNbp);
    						
    						// Currencies are matched by code, ignoring case. A currency in the
    						// database with no match in the file is left untouched.
    						if(nbpWaluta.getKod().equalsIgnoreCase(waluta.getKod())) {
    							
    							
    							BigDecimal spread = waluta.getSpread();
    							BigDecimal spreadZak = waluta.getSpreadZak();
    							BigDecimal kurs = nbpWaluta.getKurs();
    							BigDecimal kursZak = nbpWaluta.getKursZak();
    							
    							
    							
    							// - jezeli spread lub spreadZak maja wartosc null ustaw je na ZERO
    							//   dzieki temu nie ma koniecznosci sprawdzania across the board czy wartosc nie jest rowna null
    							if(spread==null) spread = BigDecimal.ZERO;
    							// Null spreads count as zero, so the multiplications below never
    							// see null.
    							if(spreadZak==null) spreadZak = BigDecimal.ZERO;
    							
    							
    							// spread 0.01    ->     1%
    							// kurs   1.14    ->   100%
    							// --------------------------
    							// x             ->     1% (jaka liczba stanowi obecnie 1%)
    							// --------------------------
    							//                  x = 0.0114
    							
    							// * przygotowanie kursu
    							if(spread!=null && spread.compareTo(BigDecimal.ZERO)==1) {
    								
        							// ODEJMIJ PROCENT od kursu z banku
        							kurs = kurs.subtract(kurs.multiply(spread));    								
    							}
    							
    							// * przygotowanie kursuZak
    							if(spreadZak!=null && spreadZak.compareTo(BigDecimal.ZERO)==1) {
    								
        							// ODEJMIJ PROCENT od kursuZak z banku
        							kursZak = kursZak.subtract(kursZak.multiply(spreadZak));    								
    							}
    							
    							
    							// - czy odstawiamy oryginalne kursy
    							if(mask.get(4)==false) {
    								
    								// - odstawiamy oryginalny kurs (ktory jest u nas)
    								kurs = waluta.getKurs();
    							}
    							// When a bit is clear, that rate reverts to the value already in
    							// the database, so updateWaluta rewrites it unchanged.
    							if(mask.get(5)==false) {
    								
    								// - odstawiamy oryginalny kurs zakupowy (ktory jest u nas)
    								kursZak = waluta.getKursZak();
    							}
    							
    							
    							// - aktualizacja kursu i kursu zakupowego waluty w bazie PC-MARKET
    							App.getDb().updateWaluta(waluta.getWalId(), kurs, kursZak);
    							

    							

    							// - sprobuj pobrac z bazy danych kurs dla walut z dzisiejszego dnia
    							//   jezeli zostaly dodane juz rekordy z kursami walut, bedzie je mozna zaktualizowac.
    							KursWaluty kursWaluty = App.getDb().readKursWaluty(waluta.getWalId(), dateOnly);
    							
    							// If today's record exists, it is copied and updated; otherwise a
    							// new record is keyed by walId and today's date.
    							boolean updateRecord = (kursWaluty!=null);
    							KursWaluty kursWalutyToUpdate = new KursWaluty();
    							
    							if(updateRecord) {
    								kursWalutyToUpdate.setKursWaluty(kursWaluty);
    							}
    							else {
    								kursWalutyToUpdate.setWalId(waluta.getWalId());
    								kursWalutyToUpdate.setData(dateOnly);
    							}
    							
    							// - jezeli ma sie aktualizowac kurs
    							if(mask.get(4)==true) {
    								// The stored source rate is the bank rate without spread. The
    								// stored rate is rate - rate*spread, the same rate the currency
    								// table gets, for example 1.14 - 0.01*1.14 = 1.1286.
    								kursWalutyToUpdate.setKursZr(nbpWaluta.getKurs());
    								kursWalutyToUpdate.setSpread(spread);
    								
    								BigDecimal obliczonyKurs = spread.multiply(nbpWaluta.getKurs());
    								kursWalutyToUpdate.setKurs(nbpWaluta.getKurs().subtract(obliczonyKurs));
    								kursWalutyToUpdate.setNrTabeli(nrTabeli);
    							}
    							
    							// - jezeli ma sie aktualizowac kurs zakupowy
    							if(mask.get(5)==true) {
    								
    								kursWalutyToUpdate.setKursZakZr(nbpWaluta.getKursZak());
    								kursWalutyToUpdate.setSpreadZak(spreadZak);
    								
    								BigDecimal obliczonyKursZak = spreadZak.multiply(nbpWaluta.getKursZak());
    								kursWalutyToUpdate.setKursZak(nbpWaluta.getKursZak().subtract(obliczonyKursZak));
    								kursWalutyToUpdate.setNrTabeliZak(nrTabeli);
    							}
    							// The flag chooses between an update of the existing row and an
    							// insert.
    							App.getDb().saveKursWaluty(kursWalutyToUpdate, updateRecord);
    						}
						}						
					}
				}				
				
        		// The commit runs only after every matched currency has been written.
        		App.getDb().commitTransaction();

        		IDateTime end = TDateTimeFactory.createDateTime();
        		System.out.println("[" + end.toStringFormatted("yyyy-MM-dd hh:mm:ss") + "]" + " Poprawny koniec importu.");
				App.logInfo("Poprawny koniec importu");

			} catch (Throwable e) {

				// Any Throwable, including runtime errors from parsing or arithmetic, undoes the
				// whole import.
				App.getDb().rollbackTransaction();
				
        		IDateTime end = TDateTimeFactory.createDateTime();
        		System.out.println("[" + end.toStringFormatted("yyyy-MM-dd hh:mm:ss") + "]" + " Blad wtrakcie importu.");
				
				// - log
				App.logError("Blad wtrakcie importu", e);
			}
        	finally {
        		
        		// The connection is closed on every path, including the early returns.
        		App.getDb().close();
        	}
        }
    }
}
