package pl.com.galnolix.retail.customers;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Bufor danych kontrahentow
 *
 */
class TCustomerBuffer extends ADataBuffer
		implements ICustomerBuffer{
	private final ReentrantReadWriteLock rwlProd = new ReentrantReadWriteLock();
	private final Lock readLockProd = rwlProd.readLock();
	
	private Collator plCollator = null;
	private ExecutorService locSingleThreadExecutor;
	private ArrayList<TIdTabIndexRec> IdTabIndex=null;
	private ArrayList<TCustomerRec> CustomerTab=null;
	private ArrayList<TCustomerCardRec> karty=new ArrayList<TCustomerCardRec>();
	//wskazuje czy zaladowano dane z bazy do pamieci - stan poczatkowy buforu
	private boolean isDataLoaded=false;
		
	//w procedurze ladowania danych do pamieci - wskazuje na obiekt monitorujacy zaawnasowanie ladowania
	private ProgressListener locProgress=null;
	//obiekt dostarczajacy opis obslugiwanych formatow kart klienta
	private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs=null;
	//obiekt obslugi bazy danych klientow
	private ICustomerListEditor.ICustomerBaseDataSource locCustDs = null;
	
	//indeks numerow rejestracyjnych pojazdow
	private HashMap<String, UdrIdentifier> locPlateMap = null;


    /**
     * Konstruktor bufora danych kontrahentow
	 * 
     * @param locSingleThreadExecutor	exdcutor watków
     */
	TCustomerBuffer(IEventJournal journal, ExecutorService locSingleThreadExecutor,
					ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs,
					ICustomerListEditor.ICustomerBaseDataSource locCustDs){
		super(journal);
		this.locCardFmtDs=locCardFmtDs;
		this.locCustDs = locCustDs;
		this.locSingleThreadExecutor=locSingleThreadExecutor;

		plCollator=Collator.getInstance();
		// IDENTICAL strength makes name ordering tell apart letter case and accents, with no ties
		// between distinct strings.
		plCollator.setStrength(Collator.IDENTICAL); // rozroznia male duze litery a tez akcenty
		CustomerTab=new ArrayList<TCustomerRec>();
		locPlateMap = new HashMap<>();
	}
	
    
	/**
	 * Metoda rejestruje nowy obiekt nasluchujacy na postep ladowania kontrahentow do pamieci przez bufor
	 *
	 * @param locProgress nowy obiekt obsugi postepu
	 * @return true jesli dane nie zostaly jeszcze zaladowane
	 */
	@Override
	public boolean addDbProgressListener(ProgressListener locProgress){
		// Once data is loaded, a new listener is released at once instead of stored. This is
		// because no further progress will be reported to it.
		if (isDataLoaded && locProgress!=null) locProgress.release();
		else this.locProgress=locProgress;
		// The return value tells the caller whether it should still wait for progress.
		return !isDataLoaded;
	}
	
	@Override
	public synchronized void addChangeListener(IBufferDataChangeListener listener) {
		super.addChangeListener(listener);
	}
	
	@Override
	public synchronized void removeChangeListener(IBufferDataChangeListener listener) {
		super.removeChangeListener(listener);
	}
	
	/**
	 * Metoda porownuje numer konta bankowego z kont z indeksem1 z kontem z indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 pierwszy indeks rekordu bufora
	 * @param indeks2 drugi indeks rekordu bufora
	 * @return rezultat porownania numerow kont
	 */
	@Override
	public int compareBankAccount(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks1).locRachunek.compareToIgnoreCase(CustomerTab.get(indeks2).locRachunek);
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda porownuje nazwy banku z kont z indeksem1 z nazwa banku
	 * z konta z indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 pierwszy indeks rekordu bufora
	 * @param indeks2 drugi indeks rekordu bufora
	 * @return rezultat porownania nazw bankow
	 */
	@Override
	public int compareBankName(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks1).locBank.compareToIgnoreCase(CustomerTab.get(indeks2).locBank);
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda porownuje nazwy miast pierwszego adresu z kont z indeksem1 z nazwa miasta pierwszego
	 * adresu konta z indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 pierwszy indeks rekordu bufora
	 * @param indeks2 drugi indeks rekordu bufora
	 * @return rezultat porownania nazw miast
	 */
	@Override
	public int compareCity(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks1).locMiasto.compareToIgnoreCase(CustomerTab.get(indeks2).locMiasto);
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda porownuje numery NIP kont z indeksem1 z numerem Nip konta
	 * z indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 pierwszy indeks rekordu bufora
	 * @param indeks2 drugi indeks rekordu bufora
	 * @return rezultat porownania numerow NIP
	 */
	@Override
	public int compareNIP(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks1).locNip.compareToIgnoreCase(CustomerTab.get(indeks2).locNip);
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda porownuje nazwy kont z indeksem1 z nazwa konta
	 * z indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 pierwszy indeks rekordu bufora
	 * @param indeks2 drugi indeks rekordu bufora
	 * @return rezultat porownania nazw kont
	 */
	@Override
	public int compareName(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		// Comparing collation keys follows the collator rules, not plain string order. The result
		// is reduced to -1, 0 or 1.
		int wynik=CustomerTab.get(indeks1).collKey.compareTo(CustomerTab.get(indeks2).collKey);
		if (wynik<0) return -1;
		else if (wynik<=0) return 0;
		else return 1;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda porownuje numery telefonow kont z indeksem1 z numerem telefonu konta
	 * z indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 pierwszy indeks rekordu bufora
	 * @param indeks2 drugi indeks rekordu bufora
	 * @return rezultat porownania numerow telefonow
	 */
	@Override
	public int comparePhoneNumber(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks1).locNrtel.compareToIgnoreCase(CustomerTab.get(indeks2).locNrtel);
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda porownuje adresy (nazwa ulicy) kont z indeksem1 z adresem (nazwa ulicy)  konta
	 * z indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 pierwszy indeks rekordu bufora
	 * @param indeks2 drugi indeks rekordu bufora
	 * @return rezultat porownania nazw ulic
	 */
	@Override
	public int compareStreet(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks1).locUlica.compareToIgnoreCase(CustomerTab.get(indeks2).locUlica);
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda porownuje kody pocztowe adresow konta z indeksem1 z kodami pocztowymi konta
	 * z indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 pierwszy indeks rekordu bufora
	 * @param indeks2 drugi indeks rekordu bufora
	 * @return rezultat porownania kodow pocztowych
	 */
	@Override
	public int compareZipCode(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks1).locKodpocztowy.compareToIgnoreCase(CustomerTab.get(indeks2).locKodpocztowy);
		}finally{readLockProd.unlock();}
	}
	
	/**
	 * Metoda porownuje nazwy skrocone kont z indeksem1 z nazwa skrocona konta
	 * z indeksem 2
	 * oraz zwraca rezultat porownania
	 *
	 * @param    indeks1             indeks 1 kontrahenta
	 * @param    indeks2             indeks 2 kontrahenta
	 * @return   wynik porownania zgodnie z regula sortowania j.polskiego
	 */
	@Override
	public int compareAbbrevName(int indeks1, int indeks2){
		readLockProd.lock();
		try{
		// Short names are ordered with the same collator rules as full names and reduced to -1, 0
		// or 1.
		int wynik=CustomerTab.get(indeks1).collAbbrevName.compareTo(CustomerTab.get(indeks2).collAbbrevName);
		if (wynik<0) return -1;
		else if (wynik<=0) return 0;
		else return 1;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca numer konta bankowego z konta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return numer konta bankowego kontrahenta
	 * @exception CustomerInvalidParameterException
	 */
	@Override
	public String getCustomerBankAccount(int indeks)
		throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locRachunek;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca nazwe banku z konta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return nazwa banku kontrahenta
	 * @exception CustomerInvalidParameterException
	 */
	@Override
	public String getCustomerBankName(int indeks)
		throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locBank;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca nazwe miast z konta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return nazwa miast z konta
	 * @exception CustomerInvalidParameterException
	 */
	@Override
	public String getCustomerCity(int indeks)
		throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locMiasto;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca numer NIP konta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return numer NIP konta o wskazanym indeksie
	 * @exception CustomerInvalidParameterException
	 */
	@Override
	public String getCustomerNIP(int indeks)
		throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locNip;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca nazwe konta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return nazwa konta o wskazanym indeksie
	 * @exception CustomerInvalidParameterException
	 */
	@Override
	public String getCustomerName(int indeks)
		throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locNazwa;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca numer telefonu konta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return numer telefonu kontrahenta
	 * @exception CustomerInvalidParameterException
	 */
	@Override
	public String getCustomerPhone(int indeks)
		throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locNrtel;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca ulice konta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return ulica konta
	 * @exception CustomerInvalidParameterException
	 */
	@Override
	public String getCustomerStreet(int indeks)
		throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locUlica;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca kod pocztowy konta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return kod pocztowy adresu konta
	 * @exception CustomerInvalidParameterException
	 */
	@Override
	public String getCustomerZipCode(int indeks)
		throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locKodpocztowy;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca identyfikator kontrahenta o wskazanym indeksie
	 * @param indeks indeks rekordu kontrahenta
	 * @return identyfikator kontrahenta
	 */
	@Override
	public UdrIdentifier getId(int indeks){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locDbId;
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca liczbe kart posiadanych przez kontrahenta
	 * przechowywanego w buforze pod wskazanym indeksem
	 * @param indeks indeks kontrahenta w buforze
	 * @return liczba kart
	 */
	@Override
	public int getCardCount(int indeks){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).listakart.size();
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda zwraca numer karty posiadanej przez kontrahenta o indeksie
	 * indeks w buforze, na pozycji indeksu indeks2
	 * @param indeks indeks kontrahenta w buforze
	 * @param indeks2 indeks karty w tabeli kart
	 * @return numer karty lub pusty napis gdy brak karty na tej pozycji
	 * @exception ECustomerException
	 */
	@Override
	public String getCustomerCard(int indeks,int indeks2)
			throws ECustomerException
	{
		readLockProd.lock();
		try{
		TCustomerRec rec=CustomerTab.get(indeks);
		// A card position beyond the customer's card list yields an empty string, not an
		// exception.
		if (indeks2>=rec.listakart.size()) return "";
		return rec.listakart.get(indeks2).getCardCode();
		}finally{readLockProd.unlock();}
	}		

	/**
	 * Metoda zwraca wskazanie czy rekord kontrahenta o wskazanym indeksie
	 * zostal usuniety
	 * @param indeks indeks  rekordu kontrahenta w buforze
	 * @return wskazanie czy kontrahent zostal usuniety
	 */
	@Override
	public boolean getIsDelete(int indeks){
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).isDelete;
		}finally{readLockProd.unlock();}
	}
	
	/**
	 * Metoda rejestruje wskazanie czy rekord kontrahenta o indeksie
	 * indeks zostal lub nie usuniety
	 * @param indeks indeks rekordu kontrahenta w buforze
	 * @param deleted true jesli rekord zostal usuniety
	 */
	public synchronized void setIsDelete(int indeks,boolean deleted){
		// Deleting a customer drops only the plate entries that still point to this customer.
		// Undeleting maps all of its plates back to it.
		TCustomerRec rec=CustomerTab.get(indeks);
		rec.isDelete=deleted;
		for (int i=0;i<rec.listanrrejestr.size();i++){
			if (deleted){        
				UdrIdentifier dbId=locPlateMap.get(rec.listanrrejestr.get(i).trim().toUpperCase());
				try {
					if (dbId!=null && dbId.compareUdr(rec.locDbId)==0) locPlateMap.remove(rec.listanrrejestr.get(i).trim().toUpperCase());
				} catch (UdrException udre) {
					udre.printStackTrace();
				}     
			}else locPlateMap.put(rec.listanrrejestr.get(i).trim().toUpperCase(),rec.locDbId);
		}
	}

	/**
	 * Metoda usuwa rekord klienta o wskazanym indeksie wraz z jego
	 * numerami rejestracyjnymi i kartami
	 * @param indeks indeks rekordu kontrahenta w buforze
	 */
	public synchronized void delete(int indeks){
		// Plate entries are removed only where they still point to this customer's identifier.
		TCustomerRec rec=CustomerTab.get(indeks);
		for (int i=0;i<rec.listanrrejestr.size();i++){
			UdrIdentifier dbId=locPlateMap.get(rec.listanrrejestr.get(i).trim().toUpperCase());
			try {
				if (dbId!=null && dbId.compareUdr(rec.locDbId)==0) 
					locPlateMap.remove(rec.listanrrejestr.get(i).trim().toUpperCase());
			} catch (UdrException udre) {
				udre.printStackTrace();
			}     
		}
		//usuniecie rekordu klienta
		CustomerTab.remove(indeks);
		//usuniecie kart powiazanych z usunietym klientem
		for (int i=karty.size()-1;i>=0;i--){
			if (karty.get(i).row==indeks) {
				karty.remove(i);
			} else if (karty.get(i).row>indeks) karty.get(i).row--;
		}
		if (IdTabIndex!=null)
			for (int i=IdTabIndex.size()-1;i>=0;i--){
				if (IdTabIndex.get(i).poz==indeks) IdTabIndex.remove(i);
				else if (IdTabIndex.get(i).poz>indeks) IdTabIndex.get(i).poz--;
			}
	}	
	
	/**
	 * Metoda czysci zawartosc buforu danych
	 */
	public synchronized void clear(){
		// Records, cards, the plate map and IdTabIndex are cleared, so the next load is a full one.
		CustomerTab.clear();
		karty.clear();
		locPlateMap.clear();
		IdTabIndex=null;
	}

	/**
	 * Metoda wyszukuje indeks rekordu kontrahenta o podanym identyfikatorze
	 * z wykorzystaniem indeksu IdTabIndex
	 * @param element rekord z poszukiwanym identyfikatorem
	 * @return pozycja kontrahenta w buforze lub wartosc ujemna gdy nie znaleziono
	 */
	private int getById(TIdTabIndexRec element){
		// Before the first load there is no index, so every lookup reports "not found".
		if (IdTabIndex==null) return -1;
		// The search needs IdTabIndex sorted by kontrid. Incremental loads insert at the reported
		// position, and a full load sorts once at the end.
		int pozycja=Collections.binarySearch(IdTabIndex, element, new Comparator<TIdTabIndexRec>(){
			@Override
			public int compare(TIdTabIndexRec o1, TIdTabIndexRec o2) {
				try {
					return o1.kontrid.compareUdr(o2.kontrid);
				} catch (UdrException udre) {
					// An identifier type that cannot be compared is logged and treated as "less
					// than". The search then goes on instead of failing.
					locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania kontrahentów", udre);
					return -1;
				}
			}
		});
		// A negative result is the binarySearch insertion point (-(insertion point) - 1), not a
		// row. The runnable turns it back into an insert position for IdTabIndex.
		if (pozycja<0) return pozycja; 
		else return IdTabIndex.get(pozycja).poz;
	}

	/**
	 * Metoda zwraca rozmiar kolekcji buforujacej wezly kontrahentow w pamieci
	 *
	 * @return liczba obiektow kontrahentow
	 */
	@Override
	public synchronized int getCount(){
		return CustomerTab.size();
	}

	/**
	 * Metoda wyszukuje obiekt konta kontrahenta, posiadajacego karte o numerze NumerKarty,
	 * i wczytuje go ze zrodla danych klientow
	 * @param NumerKarty numer karty konta
	 * @return Obiekt konta kontrahenta
	 * @throws ECustomerException
	 */
	@Override
	public ICustomer getCustomerByCard(String NumerKarty)
			throws ECustomerException
	{
		// Card numbers match regardless of case. The first card that belongs to a customer not
		// marked deleted is used.
		for (int i=0;i<karty.size();i++)
			if (karty.get(i).NumerKarty.compareToIgnoreCase(NumerKarty)==0){
				readLockProd.lock();
				try{
					// sprawdź czy klient nie jest skasowany.
					if (CustomerTab.get(karty.get(i).row).isDelete) continue;
					// wczytaj i zwróc obiekt klienta
					UdrIdentifier dbId = CustomerTab.get(karty.get(i).row).locDbId;
					// The full customer object is read from the data source, not built from the
					// buffer row.
					return locCustDs.readCustomerById(dbId);
				}finally{readLockProd.unlock();}
			}
		//karta nie zostala znaleziona
		throw new ECustomerException("Brak klienta z numerem karty: "+NumerKarty);
	}
	
	/**
	 * Metoda sprawdza czy karta kontrahenta wybranego bezposrednio po 
	 * numerze karty zostala dezaktywowana
	 * @param NumerKarty numer karty konta
	 * @return wskazanie czy karta jest wylaczona
	 */
	@Override
	public boolean isCardDisabled(String NumerKarty)
	{
		// The first card entry with a matching number (ignoring case) decides the result.
		for (int i=0;i<karty.size();i++)
			{TCustomerCardRec rec=karty.get(i);
			 if (rec.NumerKarty.compareToIgnoreCase(NumerKarty)==0) return rec.locDisabled;
			}
		//karta nie zostala znaleziona wiec wychodzi na to ze nie jest wylaczona
		return false;
	}
	
	/**
	 * Metoda aktualizuje bufor danymi z zestawu wynikowego
	 *
	 * @param data                      zestaw wynikowy
	 * @param keepThread                true jesli dane maja byc wczytane w biezacym watku
	 */
	@Override
	public void updateWithResultSet(UdrClosableIterator data,boolean keepThread){
		try{
			// With keepThread the load runs in the calling thread and blocks it. Otherwise it is
			// queued on the single-thread executor, so loads run one after another. If there is no
			// executor, nothing is loaded.
			if (keepThread) new TCustomerRunnable(data).run();
			else if (locSingleThreadExecutor!=null) locSingleThreadExecutor.submit(new TCustomerRunnable(data));
		}catch(RuntimeException re){
		}
	}
	
	/**
	 * Metoda sprawdza czy kontrahent przechowywany pod 
	 * indeksem1 jest magazynem glownym i zwraca
	 * wskazanie tego faktu
	 *
	 * @param indeks - indeks1 kontrahenta
     * @return wskazanie czy kontrahent jest magazynem glownym
	 */
	@Override
	public boolean isCentralStore(int indeks) {
		return CustomerTab.get(indeks).locIsCentralStore;
	}
	
	/**
	 * Metoda sprawdza czy kontrahent przechowywany pod 
	 * indeksem1 jest kontrahentem
	 *
	 * @param indeks - indeks1 kontrahenta
     * @return wskazanie czy kontrahent jest kontrahentem 
	 */
	@Override
	public boolean isCustomer(int indeks) {
		return CustomerTab.get(indeks).locIsCustomer;
	}
	
	/**
	 * Metoda sprawdza czy kontrahent przechowywany pod 
	 * indeksem1 jest producentem
	 *
	 * @param indeks - indeks1 kontrahenta
     * @return wskazanie czy kontrahent jest producentem 
	 */
	@Override
	public boolean isManufacturer(int indeks) {
		return CustomerTab.get(indeks).locIsManufacturer;
	}

	/**
	 * Metoda sprawdza czy kontrahent przechowywany pod 
	 * indeksem1 jest dostawca
	 *
	 * @param indeks - indeks1 kontrahenta
     * @return wskazanie czy kontrahent jest dostawca
	 */
	@Override
	public boolean isSupplier(int indeks) {
		return CustomerTab.get(indeks).locIsSupplier;
	}

	/**
	 * Metoda sprawdza czy kontrahent przechowywany pod 
	 * indeksem1 jest sklepem
	 *
	 * @param indeks - indeks1 kontrahenta
     * @return wskazanie czy kontrahent jest sklepem
	 */
	@Override
	public boolean isShop(int indeks) {
		return CustomerTab.get(indeks).locIsShop;
	}

	/**
	 * Metoda sprawdza czy kontrahent przechowywany pod 
	 * indeksem1 jest klientem detalicznym w systemie
	 *
	 * @param indeks - indeks kontrahenta
     * @return wskazanie czy kontrahent jest klientem detalicznym
	 */
	@Override
	public boolean isRetailCustomer(int indeks) {
		return CustomerTab.get(indeks).locIsRetailCustomer;
	}

	/**
	 * Metoda porownuje numery karty kontrahen o indeksie1 z numerem karty
	 * wybranego kontrahenta, okreslonego indeksem 2
	 * oraz zwraca rezultat porownania
	 * @param indeks1 indeks pierwszego kontrahenta
	 * @param indeks3 indeks karty kontrahenta o indeksie1
	 * @param indeks2 indeks drugiego kontrahenta
	 * @param indeks4 indeks karty kontrahenta o indeksie2
	 * @return rezultat porownania numerow kart
	 */
	@Override
	public int compareCustomerCard(int indeks1, int indeks3, int indeks2, int indeks4) {
		readLockProd.lock();
		String strCard1 = "", strCard2 = "";
		try{
			try {
				// A missing customer or card position counts as an empty card code. Such entries
				// sort before any real card number.
				strCard1 = CustomerTab.get(indeks1).listakart.get(indeks3).getCardCode();
			} catch (Exception e) {
			}
			try {
				strCard2 = CustomerTab.get(indeks2).listakart.get(indeks4).getCardCode();
			} catch (Exception e) {
			}
			return strCard1.compareToIgnoreCase(strCard2);
		}finally{readLockProd.unlock();}
	}

	/**
	 * Metoda wyszukuje obiekt konta kontrahenta, posiadajacego jeden z pojazdów o numerze rejestracyjnym licencePlateNo,
	 * i wczytuje go ze zrodla danych klientow
	 * @param licencePlateNo numer rejestracyjny pojazdu
	 * @return Obiekt konta kontrahenta, posiadajacego samochod wskazany poprzez numer rejestragyjny
	 * @throws ECustomerException
	 */
	@Override
	public ICustomer getCustomerByCarLicensePlate(String licencePlateNo)
			throws ECustomerException{
		try{
			readLockProd.lock();
			// The plate is trimmed and upper-cased, the same way the keys were stored.
			UdrIdentifier dbId = locPlateMap.get(licencePlateNo.trim().toUpperCase());
			if (dbId!=null) return locCustDs.readCustomerById(dbId);	
		}finally{readLockProd.unlock();}
		//pojazd nie zostal znaleziony
		throw new ECustomerException("Brak klienta z numerem rejestracyjnym: "+licencePlateNo);
	}
	
	
	@Override
	public String getCustomerAbbrevName(int indeks) throws CustomerInvalidParameterException {
		readLockProd.lock();
		try{
		return CustomerTab.get(indeks).locAbbrevName;
		}finally{readLockProd.unlock();}
	}
	
	/**
	 * Maps a customer identifier to its row in CustomerTab. getById binary-searches a list of
	 * these, so the list must stay ordered by kontrid.
	 */
	private class TIdTabIndexRec{
		UdrIdentifier kontrid; Integer poz;
		TIdTabIndexRec(UdrIdentifier kontrid,Integer poz){
			this.kontrid=kontrid; this.poz=poz;
		}
	}
	
	/**
	 * Klasa Runnable wczytującego dane z bazy danych do pamięci
	 */
	private class TCustomerRunnable implements Runnable{
		private UdrClosableIterator data;
		private final int SLEEPCOUNT=1000;
		
		public TCustomerRunnable(UdrClosableIterator data){
			this.data=data;
		}
		@Override
		public void run() {
			ITimeMeasure km=TDateTimeFactory.createTimeMeasure();
			int pozId=-1;
			ArrayList<TIndexRec> notifications = new ArrayList<>();
			int RecCount=0;
			int burst=0;
			
			Boolean nodata=false;
			UdrStruct udr=null;
  		    
  		    boolean full=false;
  		    ICustomer customer=null;
  		    // If no index exists yet, this pass is a full load. Lookups are skipped, every record
  		    // is appended, and the index is sorted after the loop.
  		    if (IdTabIndex==null){
  		    	full=true;
  		    	IdTabIndex=new ArrayList<TIdTabIndexRec>();
  		    };

			rwlProd.writeLock().lock();
			try{
				km.start();
				while (data.next()){  
   			    	// Every SLEEPCOUNT (1000) records, progress is reported and the thread yields
   			    	// for 1 ms. For example, 2500 records report progress at 1000 and 2000.
   			    	if (burst>=SLEEPCOUNT){
   			    		burst=0;
   			    		rwlProd.writeLock().unlock();
   			    		try{
   			    		if (locProgress!=null) locProgress.setOperationProgress(ProgressListener.ProgressValueType.COUNT, RecCount);
   			    		Thread.sleep(1);
   			    		}finally{rwlProd.writeLock().lock();}
   			    	}
   				 	burst++; RecCount++;  
	   			    udr=data.getCurrentValue();	   			    
	   			    // A deleted record is not removed from CustomerTab. The existing row is only
	   			    // flagged, so row numbers held by listeners stay valid.
	   			    if (udr.getFieldBooleanValue("IsDeleted")){
	   			    	//przypadek usuniecia rekordu TKONTRAHENT
	   			    	UdrIdentifier dbId=(UdrIdentifier) udr.getFieldIdentifierValue("CustomerId");
	   			    	// The 0 position is only a placeholder. The comparator looks at kontrid
	   			    	// alone.
	   			    	pozId=getById(new TIdTabIndexRec(dbId,new Integer(0)));
	   			    	// A deletion for a customer not in the buffer is ignored.
	   			    	if (pozId>=0) {
				    	     setIsDelete(pozId,true);
				    	     notifications.add(TDataBufferFactory.createIndexRec(pozId));
	   			    	}
	   			    	continue;
	   			    }
					customer=TCustomersFactory.createCustomer(udr,locCardFmtDs);
					// On a full load every record is treated as new, so each one takes the append
					// path.
					if (full) pozId=-1; else pozId=getById(new TIdTabIndexRec(customer.getId(),new Integer(0)));
					if (pozId<0){
						//nowy klient dopisywany na koncu bufora, pozId wskazuje miejsce wstawienia do indeksu
				    	int nowaPoz=CustomerTab.size();
				    	CustomerTab.add(nowaPoz,new TCustomerRec(customer));
					   	notifications.add(TDataBufferFactory.createIndexRec(nowaPoz));

				    	int ilek=customer.getCardCount();
				    	for (int j=0;j<ilek;j++){
				    		ICustomerCard karta=customer.getCard(j);
				    		// Card entries store the customer row and the card position, so cards
				    		// can be found by number without scanning every customer.
				    		karty.add(new TCustomerCardRec(karta.getCardCode(),nowaPoz,j,karta.isDisabled()));
				    	}	
				    	ilek=customer.licensePlatesCount();
				    	for (int j=0;j<ilek;j++){
				    		String nr = customer.licensePlateGet(j);
				    		// Plate keys are trimmed and upper-cased. Lookups in
				    		// getCustomerByCarLicensePlate apply the same normalisation, so " ab
				    		// 123" and "AB123 " resolve alike only after trimming. A later
				    		// customer with the same plate overwrites the entry.
				    		locPlateMap.put(nr.trim().toUpperCase(), customer.getId());
				    	}	
				    					    	
					    // pozId is the negative binarySearch result here. For example, -3 gives
					    // insert position 2, which keeps the index sorted for later lookups.
					    if (!full) IdTabIndex.add(-pozId-1,new TIdTabIndexRec(customer.getId().duplicateUdr(),
					    		new Integer(nowaPoz)));
					    else IdTabIndex.add(new TIdTabIndexRec(customer.getId().duplicateUdr(),
					    		new Integer(nowaPoz)));
				    		
					} else {
						//usuniecie starych kart i utworzenie ich aktualnych odpowiednikow
						TCustomerRec rec = CustomerTab.get(pozId);
						//usuniecie starych indeksow numerow rejestracyjnych przekazanych przez usuwanego klienta
				    	int ile=rec.listanrrejestr.size();
				    	// A plate entry is removed only if it still points to this customer. This
				    	// avoids dropping a plate that another customer now owns.
				    	for (int i=0;i<ile;i++){
				    		UdrIdentifier dbId=locPlateMap.get(rec.listanrrejestr.get(i).trim().toUpperCase());
				    		try {
								if (dbId!=null && dbId.compareUdr(rec.locDbId)==0) locPlateMap.remove(rec.listanrrejestr.get(i).trim().toUpperCase());
							} catch (UdrException udre) {
								udre.printStackTrace();
							}     
				    	}						
						//zastapienie rekordu klienta
						CustomerTab.set(pozId,new TCustomerRec(customer));
						notifications.add(TDataBufferFactory.createIndexRec(pozId));
						//usuniecie kart powiazanych z zastapionym klientem
						ile=karty.size()-1;
						// The loop walks backwards so that removing an element does not skip the
						// next one.
						for (int i=ile;i>=0;i--){
							if (karty.get(i).row==pozId) {
								karty.remove(i);
							}
						}
						//dolaczenie aktualnych przekazanych przez klienta kart do tablicy kart
						ile=customer.getCardCount();
				    	for (int j=0;j<ile;j++){
				    		ICustomerCard karta=customer.getCard(j);
				    		karty.add(new TCustomerCardRec(karta.getCardCode(),pozId,j,karta.isDisabled()));
				    	}
				    	//dodanie nowej grupy indeksow dla aktualnych numerow rejestracyjnych klienta
				    	ile=customer.licensePlatesCount();
				    	for (int j=0;j<ile;j++){
				    		String nr = customer.licensePlateGet(j);
				    		locPlateMap.put(nr.trim().toUpperCase(), customer.getId());
				    	}					    	
					}
    	    	}
				//przy pelnym ladowaniu indeks byl dopisywany bez zachowania kolejnosci
    			if (full)
	    			Collections.sort(IdTabIndex, new Comparator<TIdTabIndexRec>(){
					@Override
					public int compare(TIdTabIndexRec o1, TIdTabIndexRec o2) {
						try {
							return o1.kontrid.compareUdr(o2.kontrid);
						} catch (UdrException udre) {
							locLog.logEvent(Level.INFO,"",udre);
							// Identifiers that cannot be compared are treated as equal, so the
							// sort can finish.
							return 0;
						}
					}
	    			});
	    		km.stop();
				if (RecCount>0){
					System.out.println("Wczytanie kontrahentów: "+RecCount+", czas: "+km.getElapsedMilisec()+" ms");
					if (full) locLog.logEvent(Level.INFO, "Wczytanie kontrahentów: "+RecCount+", czas: "+km.getElapsedMilisec()+" ms");
				} 
   	    	} catch(InterruptedException ie){
   	    		locLog.logEvent(Level.INFO,"",ie);
   	    	} catch(UdrException udre){
   	    		udre.printStackTrace();
   	    		         locLog.logEvent(Level.INFO, "Nieoczekiwany brak klienta podczas przeglądania zbioru wynikowego", udre);   
   	    	} catch(Exception ex){
   	    		ex.printStackTrace();
			}finally{
				// The iterator is closed whether the load succeeds or fails.
				rwlProd.writeLock().unlock();
				data.close();
   	    	}

			//aktualizacja obserwatorow
			for (int i=0;i<ListenerTab.size();i++){
				long[] indexes=new long[notifications.size()];
				for (int j=0;j<notifications.size();j++) indexes[j]=notifications.get(j).getRowNo();
				if (notifications.size()>0) ListenerTab.get(i).notifyChange(indexes);
			}
			
			// The progress listener is released before the loaded flag is set. A listener
			// registered after this point is released right away in addDbProgressListener.
			if (locProgress!=null) locProgress.release();
			isDataLoaded=true;
		}
	}
	//klasa wskaznika miejsca posiadania karty
	private class TCustomerCardRec{
		/**
		 * Holds a card number with its owner's row and its position in that owner's card list. row
		 * must be updated whenever a customer's row changes.
		 */
		public TCustomerCardRec(String NumerKarty,int wiersz,int kolumna,boolean disabled){
			this.NumerKarty=NumerKarty;
			this.row=wiersz;
			this.col=kolumna;
			this.locDisabled = disabled;
		}
		String NumerKarty="";
		boolean locDisabled=false;
		//pozycja wskazania wiersza
		int row=0;
		//pozycja karty na liscie kart klienta
		int col=0;
	}
	
	/**
	 * A snapshot of one customer taken when the record is loaded. Collation keys are computed
	 * once, so sorting does not rebuild them on every comparison.
	 */
	private class TCustomerRec{
		public TCustomerRec(ICustomer customer){
			isDelete=customer.isDeleted();
			collKey=plCollator.getCollationKey(customer.getName());
			collAbbrevName = plCollator.getCollationKey(customer.getAbbrevName());
			locDbId=customer.getId();
			locNazwa=customer.getName();
			locMiasto=customer.getCity();
			locKodpocztowy=customer.getZIPCode();
			locUlica=customer.getStreet();
			locBank=customer.getBankName();
			locRachunek=customer.getBankAccount();
			locNip=customer.getNip();
			locNrtel=customer.getPhoneNumber();
			locIsRetailCustomer = customer.isRetailCustomer();
			locIsCustomer = customer.isCustomer();
			locIsManufacturer = customer.isManufacturer();
			locIsSupplier = customer.isSupplier();
			locIsShop = customer.isShop();
			locIsCentralStore = customer.isCentralStore();
			locAbbrevName = customer.getAbbrevName();
			//przepisanie kart kontrahenta do swojej wlasnosci
			listakart= new ArrayList<ICustomerCard>();
			for (int i=0;i<customer.getCardCount();i++)
				try {
					// Each card is copied into the record. A card that fails to copy is left out,
					// and the rest are still kept.
					listakart.add(customer.getCard(i).duplicate(true));
				} catch (ECustomerException ee) {
					ee.printStackTrace();
				}
			listanrrejestr= new ArrayList<String>();
			for (int i=0;i<customer.licensePlatesCount();i++)
				try {
					// Plates are stored as given. Callers trim and upper-case them before using
					// them as map keys.
					listanrrejestr.add(customer.licensePlateGet(i));
				} catch (ECustomerException ee) {
					ee.printStackTrace();
				}
		}
		
		public CollationKey collKey=null;
		public CollationKey collAbbrevName=null;
		private UdrIdentifier locDbId=null;
		private String locNazwa="";
		private String locMiasto="";
		private String locKodpocztowy="";
		private String locUlica="";
		private String locBank="";
		private String locRachunek="";
		private String locNip="";
		private String locNrtel="";
		private String locAbbrevName ="";
		private boolean locIsRetailCustomer=true;
		private boolean locIsCustomer=false;
		private boolean locIsManufacturer=false;
		private boolean locIsSupplier=false;
		private boolean locIsShop=false;
		private boolean locIsCentralStore=false;
		private boolean isDelete=false; //Przechowuje informacje o usunieciu
		private ArrayList<ICustomerCard> listakart=null;
		private ArrayList<String> listanrrejestr=null;
	}

}
