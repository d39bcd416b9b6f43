package pl.com.galnolix.kitchenserverdisplay;

import java.util.UUID;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs dokumentu do wyświetlenia na ekranie kuchennym.
 * 
 */
public interface IDocDisplay {
	/**
	 * Typ dokumentu.
	 */
	public enum DokumentDisplayType {
		/**
		 * Otwarte zamówienie z pozycjami o statusie NONE
		 * (DocDisplayItemState.NONE).
		 */
		DOC_OPEN,
		/** Otwarte, zamówienie z co najmniej jedną pozycją o statusie WRITE */
		DOC_WRITE_NORMAL,
		/** Anulowana sprzedaż. */
		DOC_CANCELED,
		/** Paragon zwrotu. */
		DOC_RETURN
	}

	/**
	 * Interfejs pozycji dokumentu do wyświetlenia na ekranie kuchennym.
	 * 
	 */
	public interface IDocDisplayItem {
		/**
		 * Separates plain products from gastro set names and packages.
		 */
		public enum DocDisplayItemType {
			None, Product, GastroSetName, Package
		}

		/**
		 * Status pozycji dokumentu do wyświetlenia na ekranie kuchennym.
		 */
		public enum DocDisplayItemState {
			// nowe zamówienie lub zmiana zamówienia
			NONE,
			// do realizacji
			ITEM_WRITE_NORMAL

		}

		/**
		 * Pobranie nazwy pozycji
		 * 
		 * @return Nazwy pozycji
		 */
		String getName();

		/**
		 * Pobranie skróconej nazwy pozycji
		 * 
		 * @return Skrócona nazwy pozycji
		 */
		String getAbbrevName();

		/**
		 * Pobranie ilości pozycji
		 * 
		 * @return ilość sztuk pozycji
		 */
		INumber getQuantity();

		/**
		 * Pobranie id pozycji
		 * 
		 * @return id pozycji
		 */
		int getItemId();

		/**
		 * Metoda zwraca informacje czy pozycja jest storno (charakteryzuje
		 * pozycje storno, ale nie zostaje wysłana do kuchni)
		 * 
		 * @return <code>true</code>, pozycja jest stronem
		 */
		boolean isItemStorno();

		/**
		 * Pobranie ceny pozycji
		 * 
		 * @return Cena pozycji
		 */
		INumber getPrice();

		/**
		 * Pobranie dypdanych cech pozycji
		 * 
		 * @return Opis cechh pozycji
		 */
		String getDescription1();

		/**
		 * Further item features, in the same form as getDescription1.
		 */
		String getDescription2();

		String getDescription3();

		String getDescription4();

		String getDescription5();

		/**
		 * Pobranie nazy zestawu gastronomicznego
		 * 
		 * @return Nazwa zestawu gastronomicznego
		 */
		String getGastroSetName();

		/**
		 * Stwierdzenie czy pozycja należy do dania wielskładnikowego
		 * 
		 * @return <code>true</code> - element dania wielskładnikowego
		 *         <code>false</code> w przeciwnym wypadku
		 */
		boolean isFormulaItem();

		/**
		 * Stwierdzenie czy jest to pozycja zestawu gastronomicznego
		 * 
		 * @return <code>true</code> - element zestawu gastronomicznego,
		 *         <code>false</code> w przeciwnym wypadku
		 */
		boolean isGastroSetItem();

		/**
		 * Stwierdzenie czy pierwszy element zestawu gastronomicznego
		 * 
		 * @return <code>true</code> - pierwszy element zestawu gastronomicznego
		 */
		boolean isFirstGastroSetItem();

		/**
		 * Czy pozycja została zmieniona.
		 * 
		 * @return <code>true</code> - pozycja zmieniona
		 */
		boolean isChanged();

		/**
		 * @return czy zmieniony jest tylko komentarz
		 */
		boolean isChangedOnlyGastroComment();

		/**
		 * Porównanie pozycji.
		 * 
		 * @param anItemDoc
		 *            pozycja do porównania
		 * 
		 * @return <code>true</code> pozycje są takie same, <code>false</code> w
		 *         przeciwnym wypadku
		 */
		boolean isEqual(IDocDisplayItem anItemDoc);

		/**
		 * Konwersja do obiektu <code>UdrStruct</code>.
		 * 
		 * @return obiekt danych struktury udrstream
		 */
		UdrStruct toUdr();
		
		/**
		 * Dodanie ilości do pozycji.
		 * 
		 * @param quantity
		 *            ilość do dodania
		 */
		void addQuantity(INumber quantity);		

		/**
		 * Kopiowanie obiektu pozycji.
		 * 
		 * @return skopiowany obiekt
		 */
		IDocDisplayItem duplicate();
		
		/**
		 * Pobranie ID wybranych komentarzy dla pozycji.
		 * 
		 * @return IDs
		 */
		String[] getSelectedGastroComments();
		
		
		/**
		 * Pobranie UUID pozycji
		 * 
		 * @return UUID
		 */
		UUID getUUID();
		
		
		/**
		 * Pobranie UUID pozycji parenta tej pozycji
		 * 
		 * @return parentUUID
		 */
		String getParentUUID();
		
		/**
		 * Pobranie typu storno pozycji
		 * 
		 * @return stornoType
		 */
		String getStornoType();
		
		/**
		 * Position order of the item, used by sortItems to arrange the document's items.
		 */
		int getItemOrder();
		
		/**
		 * Pobranie komentarzy do pozycji
		 * 
		 * @return comments
		 */
		String getCommentsToItem();

		
		/**
		 * Pobranie statusu pozycji
		 * 
		 * @return status pozycji
		 */
		DocDisplayItemState getItemState();	
		
		
		/**
		 * @return Typ pozycji 
		 */
		
		DocDisplayItemType getItemType();	
		
		/**
		 * Sprawdza czy pozycja została wyprodukowana
		 * 
		 * @return checkFinalized
		 */
		boolean isFinalized();

		/**
		 * @return Gets comment to gastro set item.
		 */
		String getCommentsToGastroSetItem();
		
		
		/**
		 * Porównanie dwóch pozycji tylko pozycji dokumentów
		 * @return <code>true</code> jeżeli pozycje są równe
		 */
		boolean compareTo(IDocDisplayItem itemDoc);
		
		
		/**
		 * Marks an item of which only part has been done.
		 */
		boolean isPartialDone();
		
		void setPartialDone(boolean partialDone);
		
		
		/**
		 * Dish sold by weight; the short factory always creates items with this set to false.
		 */
		boolean isDishByWeight();
	}


	/**
	 * Document name as given to the factory.
	 */
	String getDocName();


	/**
	 * Document-level quantity, separate from the per-item quantities.
	 */
	INumber getQuantity();

	/**
	 * POS printer id, separate from getPrinterNumber.
	 */
	int getPosPrinterId();


	/**
	 * Identifier also checked by compareDokid.
	 */
	UdrIdentifier getDocId();

	/** ustawia czas utworzenia dokumentu */
	void setTime(IDateTime Time);

	/**
	 * Pobranie atrybutu <code>utc</code> dokumentu określającego czas przesłania
	 * dokumentu.
	 * 
	 * @return wartość atrybutu <code>utc</code>
	 */
	long getUtc();

	
	// Numer drukarki
	int getPrinterNumber();

	/**
	 * Pobranie daty utworzenia dokumentu.
	 * 
	 * @return czas utworzenia dokumentu
	 */
	IDateTime getTime();

	/**
	 * @return the docDayCounter
	 */
	public int getDocDayCounter();

	/**
	 * @param docDayCounter
	 *            the docDayCounter to set
	 */
	public void setDocDayCounter(int docDayCounter);
	
	
	/**
	 * Index runs from 0 to getItemCount() - 1.
	 */
	IDocDisplayItem getItem(int ind);


	int getItemCount(); 
	
	/**
	 * Records that sending failed; isError reports it.
	 */
	void setSendError();

	boolean isError();
	
	boolean isReturn();
	
	boolean isDeleted();

	/**
	 * Metoda zwraca informacje czy dokument jest zamknięty.
	 * 
	 * @return <code>true</code> dokument zamknięty,<code>false</code> dokument otwarty
	 */
	boolean isClose();
	
	/**
	 * Document state; see DokumentDisplayType for the open, write, cancelled and return cases.
	 */
	DokumentDisplayType getType();

	void setType(DokumentDisplayType type);

	UdrStruct toUdr() throws UdrException;

	/**
	 * Czy <code>aDocDisplay</code> jest zmieniony w stosunku do dokumentu <code>this</code>.
	 */
	boolean compareTo(IDocDisplay aDocDisplay);

	/**
	 * Czy bieżący obiekt dokumentu jest identyczny zrealizowanym co obiekt <code>aDocDisplay</code>.
	 */
	boolean compareToDone(IDocDisplay aDocDisplay);
	
	/**
	 * Oznaczenie dokumentu jako usuniętego.
	 */
	void setDeleted();

	/**
	 * Ustawienie cech <i>Changed</i> dla dokumentu włącznie z pozycjami.
	 */
	void setChanges();

	/**
	 * Anuluje cechy <i>Changed</i> dla pozycji dokumentu.
	 */
	void cancelChanges();

	/**
	 * Porównanie bieżącego dokumentu z drugim <code>anOtherDocDisplay</code>,
	 * naniesienie zmienionych pozycji i zwrócenie ich jako dokument.
	 * 
	 * @param anOtherDocDisplay
	 *            obiekt do porównania
	 * 
	 * @return dokument z naniesionymi zmianami
	 */
	IDocDisplay markChanges(IDocDisplay anOtherDocDisplay);

	/**
	 * Zsumowanie aktualnego dokumentu z drugim <code>anOtherDocDisplay</code>.
	 * 
	 * @param anOtherDocDisplay
	 *            obiekt do zsumowania
	 */
	void mergeDocs(IDocDisplay anOtherDocDisplay);

	/**
	 * Czy dokument posiada informację o zmianach, tzn. czy jest choć jedna
	 * pozycja z cechą <i>Changed</i>.
	 * 
	 * @return <code>true</code> jeżeli choć jedna pozycja ma flagę <i>Changed</i>,
	 *         <code>false</code> - w żadnej pozycji flagi.
	 * 
	 */
	boolean isChanged();
	

	/**
	 * Whether this document has the given identifier.
	 */
	public boolean compareDokid(UdrIdentifier docId); 

	/**
	 * @return tablica wykonanych pozycji
	 */
	public IDocDisplayItem[] getItemsDone();
	
	/**
	 * @return obcja ItemsDone (null - jeżeli nie zdefiniowana)
	 */
	public IDocDisplayItem[] getItemsDoneNoCopy();
	
	/**
	 * Ustawienie nowej opcji ItemsDone
	 * 
	 * @param ItemsDone
	 *            tablica opcji
	 * @param clearMarkChanges
	 *            czy zresować znaczniki zmian w <code>ItemsOpen<code>
	 */
	void setItemsDone(IDocDisplayItem[] ItemsDone, boolean clearMarkChanges);

	
	/**
	 * Metoda dla dokumentu tworzy nowy obiekt (dokument z wykonaną opcją) ze
	 * zmianą na status <i>DOC_WRITE_NORMAL</i>, wypełnia pozycje dokumentu z
	 * ItemsDone i resetuje ItemsDone.
	 * 
	 * @return obiekt dokumentu ze stanem <i>DOC_WRITE_NORMAL</i>
	 */
	IDocDisplay changeOrderDone();

	/**
	 * Pobranie numeru zamówienia wykorzystywanego w POS z prefiksem.
	 * 
	 * @return Numer zamówienia
	 */
	String getFullPosOrderNo();

	/**
	 * Pobranie numeru zamówienia bez prefiksu
	 * @return Numer zamówienia
	 */
	String getOrderNo();

	/**
	 * gastro table number. 
	 * @return the gastroTableNo
	 */
	public String getGastroTableNo();

	/**
	 * gastro table number. 
	 * @param gastroTableNo the gastroTableNo to set
	 */
	public void setGastroTableNo(String gastroTableNo);

	/**
	 * Pobranie nazwy/loginu operatora w systemie kas. 
	 * @return the userName
	 */
	public String getUserName();

	/**
	 * Kitchen comment for the whole order; isKitchenCommentChanged tracks edits to it.
	 */
	String getKitchenComment();

	/**
	 * Pobranie zawarości pola <code>AllowedReadByKitchenScreen</code>
	 * używanego w programie <i>SUI</i> (Kelner).
	 * 
	 * @return wartość zawartości pola <code>AllowedReadByKitchenScreen</code>
	 */
	boolean isAllowedReadByKitchenScreen();

	/**
	 * Ustawienie zawartości pola <code>AllowedReadByKitchenScreen</code>
	 * używanego w programie <i>SUI</i> (Kelner).
	 * 
	 * @param allowedReadByKitchenScreen
	 *            wartość do zapisu w zawartości pola
	 */
	void setAllowedReadByKitchenScreen(boolean allowedReadByKitchenScreen);

	/**
	 * Reads the AllowedOrderDisplay field used by SUI, which setAllowedOrderDisplay writes.
	 */
	boolean isAllowedOrderDisplay();


	/**
	 * Ustawienie zawartości pola <code>AllowedOrderDisplay</code>
	 * używanego w programie <i>SUI</i> (Kelner).
	 * 
	 * @param allowedOrderDisplay
	 *            wartość do zapisu w zawartości pola
	 */
	void setAllowedOrderDisplay(boolean allowedOrderDisplay);


	/**
	 * Pobranie zawartości pola <code>LeavePrintingOrderIfNotChanged</code>
	 * używanego w programie KSD.
	 * 
	 * @return wartość zawartości pola <code>LeavePrintingOrderIfNotChanged</code>
	 */
	boolean getLeavePrintingOrderIfNotChanged(); 

	/**
	 * Ustawienie zawartości pola <code>LeavePrintingOrderIfNotChanged</code>
	 * używanego w programie KSD.
	 * 
	 * @param LeavePrintingOrderIfNotChanged
	 *            wartość do zapisu w zawartości pola
	 */
	void setLeavePrintingOrderIfNotChanged(boolean LeavePrintingOrderIfNotChanged); 

	/**
	 *Sortowanie pozycji wg numeru porżądkowego przypisanego do pozycji ( order)
	 */
	void sortItems();

	/**
	 * @return if kitchen comment was changed or not
	 */
	boolean isKitchenCommentChanged();

	/**
	 * @param kitchenCommmentChanged 
	 *            czy komentarz kuchenny został zmieniony
	 */
	void setKitchenCommentChanged(boolean kitchenCommmentChanged);

	/**
	 * Nullable; an Integer so a missing container can be told apart from a set id.
	 */
	void setReceiptContainerId(Integer receiptContainerId);

	Integer getReceiptContainerId();

	/**
	 * Pobranie informacji czy zamówienie to zdekodowane, zmienione przez RU 
	 * zamówienie powstałe with UDR kuchenny.	
	 * 
	 * @return <code>true</code> 
	 * 		   jeżeli to zamówienie zdekodowane (RU),
	 *         <code>false</code>     
	 */	
	boolean isOrderDisplaySerialized();
	
	/**
	 * Flag that the gastro table was changed.
	 */
	void setGastroTableChange(boolean gastroTableChange);
	
	boolean isGastroTableChange();

	/**
	 * Whether the document is still within the given maximum lifetime.
	 */
	boolean isLiveTime(long maxTimeLifeDoc);

	/***
	 *Zamiana dokumentu ItemsOpen na dokument wypuszczony dla wykonanych pozycji 
	 */
	IDocDisplay changeOnlyPartialItemsDone();

	/**
	 * Name of the delivery driver for the order.
	 */
	void  setDeliveryDriverName(String DeliveryDriverName);
	
	/**
	 * @return the deliveryDriverName
	 */
	public String getDeliveryDriverName();
	
	/**
	 * Whether changes are printed again after a weight update.
	 */
	public void setPrintChangesAfterWeightUpdate(boolean printChangesAfterWeightUpdate);
	
	public boolean getPrintChangesAfterWeightUpdate();
	
}
