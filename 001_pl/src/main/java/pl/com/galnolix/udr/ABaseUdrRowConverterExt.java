package pl.com.galnolix.udr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Pomocnicza klasa pozwalajaca przekazac dodatkowe iteratory z danymi
 * Przekazywany jest zawsze calkowity zestaw danych
 * 
 * Opcjonalnie mozna:
 * 	a) dodac iteratory z danymi (addExtIterator)
 * 	b) ustawic klucze (setKeyFields) po ktorych beda segregowane elementy bedace wynikiem iteratorow; brak kluczy oznacza, ze przekazywane sa wszystkie dane
 *  
 */
public abstract class ABaseUdrRowConverterExt implements UdrRowConverterExt {
	
	/**
	 * Never null by default; an empty array means every record of each iterator matches the
	 * current row.
	 */
	private String[] locKeyFieldsTab = new String[0];			// Tablica kluczy wiersza nadrzednego wedlug ktorych sa wybierane odpowiednie elementy z tabel przezkazywanych do funkcji override'ujacych
	private ArrayList<TIteratorRec> locIterTab  = new ArrayList<TIteratorRec>();
	
	
	/** Wskazuje ze zostala ZAMKNIETA wewnetrzna tabela z danymi uaktualniajacymi */
	@Override
	public void notifyMainResultSetClosed() {
		// Sprzatamy iteratory z danymi wykorzystywane w metodzie loadExtIterators()
		for(int i=0; i < locIterTab.size(); i++) {
			locIterTab.get(i).iter.close();
		}
	}
	

	/** zwraca tabele iteratorow ze wszystkimi danymi i dodatkowymi udr-ami (jesli sa) - tylko te ktore pasuja do aktualnego wiersza
	 * 	Wykorzystywane w metodach dziedziczacych
	 * 	Najbardziej zewnetrzna tabela (map) to zbior wszystkich tabeli (iteratorow) z danymi, poniewaz indeksowana jest po nazwie danej tabeli (iteratora)
	 * 	Kolejne tabele to juz zawartosc posczegolnych tabeli (iteratora) - rowniez indeksowana jest po nazwie konkretnej kolumny
	 * 	Dostep do elementu tabeli takze po indeksie kolejnej pozycji
	 * */
	@SuppressWarnings("unchecked")
	protected HashMap<String, UdrTable> loadExtIterators (UdrRowConverter.UdrColumnMap colMap, Object[] row) throws UdrException {
		HashMap<String, UdrTable> result = new  HashMap<String, UdrTable>();

		
		// Zapamietuje wartosi spoza tabeli
		int[] idTab = new int[locKeyFieldsTab.length];
		for(int i=0; i < locKeyFieldsTab.length; i++) {
			// Key values of the current row are read once and compared as ints against every
			// candidate record.
			idTab[i] = UdrFactory.getKeyIdAsInt(row[colMap.get(locKeyFieldsTab[i]).getColumnNumber()]);
		}
			
		
		
		// Every iterator must be sorted by the key fields in the same order as the main rows,
		// because collection stops at the first mismatch and does not rewind.
		for(int j=0; j < locIterTab.size(); j++) {
			UdrClosableIterator locResultSetIter = locIterTab.get(j).iter;
			TBaseUdrTable iterOutputList = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			UdrStruct locUdr;
			


			// Zbieramy wszystkie rekordy pasujace do kluczy aktualnie przetwarzanego rekordu
			// Iterator posortowany jest wg kolumn kluczy, wiec jak trafimy na wartosc spoza kluczy to koniec zbierania 
			for(;;) {
				try{
					// A failing getCurrentValue means the iterator has not been positioned yet;
					// one next() moves it to the first record, or ends collection when there are
					// none.
					locUdr = locResultSetIter.getCurrentValue();
				}catch(UdrException e) {
					if(!locResultSetIter.next())
						break;
					locUdr = locResultSetIter.getCurrentValue();
				}
				
				boolean found=true;
				for(int i=0; i < locKeyFieldsTab.length; i++) {
					if(idTab[i]!=locUdr.getFieldIntegerValue(locKeyFieldsTab[i]).intValue()) { 
						found=false; break;
					}
				}
				
				
				// The mismatching record stays current, so it is checked again for the next main
				// row.
				if(!found) {
					break;
				}
				
				try{
					iterOutputList.addElement(locUdr);
					
					if(!locResultSetIter.next())
						break;
				}catch(Throwable e) {
					System.out.println("KeyTab: "+Arrays.toString(idTab)+" Iterator: " + locIterTab.get(j).name + ", rozmiar: "+iterOutputList.getCount());
					throw new UdrException(e.getMessage());
				}
			} // for
		
			
			// Dodajemy do rezultatu
			result.put(locIterTab.get(j).name, iterOutputList);
		} // for j

		return result;
	}
	
	
	public void addExtIterator(String name, UdrClosableIterator overridedInTable ) {
		TIteratorRec rec = new TIteratorRec();
		rec.name=name;
		rec.iter=overridedInTable;
		locIterTab.add(rec);
	}

	
	/**
	 * The array is stored as given, not copied; passing null makes loadExtIterators fail.
	 */
	public void setKeyFields(String[] keyFields) {
		this.locKeyFieldsTab=keyFields;
	}

	private class TIteratorRec {
		String name;			// Nazwa iteratora
		UdrClosableIterator iter;
	}
}
