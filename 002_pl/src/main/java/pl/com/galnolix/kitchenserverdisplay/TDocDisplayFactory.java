package pl.com.galnolix.kitchenserverdisplay;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.kitchenserverdisplay.IDocDisplay.DokumentDisplayType;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay.IDocDisplayItem;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay.IDocDisplayItem.DocDisplayItemState;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay.IDocDisplayItem.DocDisplayItemType;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Generyczna fabryka tworzenia obiektów <code>IDocDisplay</code>.
 * 
 */
public class TDocDisplayFactory {

	/**
	 * Builds a document from its UDR form; decoding errors surface as UdrException.
	 */
	public static IDocDisplay createDocDisplay(UdrStruct anUdr) throws UdrException {
		return new TDocDisplay(anUdr);
	}

	public static IDocDisplay createDocDisplay(int PosPrinterId, String docName, String orderNo, String fullPosOrderNo,
			String userName, DokumentDisplayType docType, INumber aQuantity, final String aGastroTableNo,
			final int aPrinterNumber, final UdrIdentifier aDocId, final ArrayList<IDocDisplayItem> aDocItem,
			final String aKitchenComment, final Integer receiptContainerId,final boolean aAllowedOrderDisplay ) {
		// Time is not passed in here, unlike the overload that takes aDocDate.
		return new TDocDisplay(PosPrinterId, docName, orderNo, fullPosOrderNo, userName, docType, aQuantity,
				aGastroTableNo, aPrinterNumber, aDocId, aDocItem, aKitchenComment, receiptContainerId,aAllowedOrderDisplay);
	}

	/**
	 * Fabryka tworzenia obiektów <code>IDocDisplayItem</code>; skrót nazwy
	 * pozycji jest taki sam jak nazwa, pozycja nie jest daniem na wagę.
	 * 
	 * @param articleId
	 *            id artykułu
	 * @param posDokeIsCancel
	 *            czy pozycja storno
	 * @param isFormulaItem
	 *            czy pozycja należy do dania wielskładnikowego
	 * @param isGastroSetItem
	 *            czy pozycja należy do menu
	 * @param aQuantity
	 *            ilość sztuk
	 * @param aName
	 *            Nazwa pozycji
	 * @param selectedGastroComments
	 *            ID wybranych komentarzy dla pozycji (jeżeli pozycja
	 *            zamawiana)
	 * @param isFirstGastroSetItem
	 *            czy pierwszy element zestawu gastronomicznego
	 * @param aGastroSetName
	 *            nazwa zestawu gastronomicznego
	 * @param anAmount
	 *            cena
	 * @param aDescription1
	 *            cechy pozycji
	 * @param aDescription2
	 * @param aDescription3
	 * @param aDescription4
	 * @param aDescription5
	 * @param aCommentsToGastroSetItem
	 *            cechh pozycji
	 * @param uuid
	 * @param parentUUID
	 * @param itemPosNo
	 * @param stornoType
	 * @param itemState
	 * @param finalized
	 * @param commentsToItem
	 * @param itemType 
	 * @return utworzona pozycja
	 */
	public static IDocDisplayItem createDocDisplayItem(int articleId, boolean posDokeIsCancel, boolean isFormulaItem, boolean isGastroSetItem,
			INumber aQuantity, String aName, String[] selectedGastroComments, boolean isFirstGastroSetItem, String aGastroSetName, INumber anAmount,
			String aDescription1, String aDescription2, String aDescription3, String aDescription4, String aDescription5, String aCommentsToGastroSetItem
			, UUID uuid,String parentUUID,int itemPosNo,String stornoType,DocDisplayItemState itemState,boolean finalized,String commentsToItem,DocDisplayItemType itemType) {
		// The name is passed twice so the abbreviation equals the full name; isDishByWeight is
		// fixed to false.
		return createDocDisplayItem(articleId, posDokeIsCancel, isFormulaItem, isGastroSetItem, aQuantity, aName, aName, selectedGastroComments, isFirstGastroSetItem,
				aGastroSetName, anAmount, aDescription1, aDescription2, aDescription3, aDescription4, aDescription5
				,aCommentsToGastroSetItem,uuid,parentUUID,itemPosNo,stornoType,itemState,finalized,commentsToItem,itemType,false);
	}

	/**
	 * Fabryka tworzenia obiektów <code>IDocDisplayItem</code>.
	 * 
	 * @param articleId
	 *            id artykułu
	 * @param posDokeIsCancel
	 *            czy pozycja storno
	 * @param isFormulaItem
	 *            czy pozycja należy do dania wielskładnikowego
	 * @param isGastroSetItem
	 *            czy pozycja należy do menu
	 * @param aQuantity
	 *            ilość sztuk
	 * @param aName
	 *            Nazwa pozycji
	 * @param aAbbrevName
	 *            Skrót nazwy pozycji
	 * @param selectedGastroComments
	 *            ID wybranych komentarzy dla pozycji (jeżeli pozycja
	 *            zamawiana)
	 * @param isFirstGastroSetItem
	 *            czy pierwszy element zestawu gastronomicznego
	 * @param aGastroSetName
	 *            nazwa zestawu gastronomicznego
	 * @param anAmount
	 *            cena
	 * @param aDescription1
	 *            cechy pozycji
	 * @param aDescription2
	 * @param aDescription3
	 * @param aDescription4
	 * @param aDescription5
	 * @param aCommentsToGastroSetItem
	 *            cechh pozycji
	 * @param uuid
	 * @param parentUUID
	 * @param itemPosNo
	 * @param stornoType
	 * @param itemState
	 * @param finalized
	 * @param commentsToItem
	 * @param itemType
	 * @param isDishByWeight 
	 * @return utworzona pozycja
	 */
	public static IDocDisplayItem createDocDisplayItem(int articleId, boolean posDokeIsCancel, boolean isFormulaItem, boolean isGastroSetItem,
	            INumber aQuantity, String aName, String aAbbrevName, String[] selectedGastroComments, boolean isFirstGastroSetItem, String aGastroSetName, INumber anAmount,
	            String aDescription1, String aDescription2, String aDescription3, String aDescription4, String aDescription5, String aCommentsToGastroSetItem
	            , UUID uuid,String parentUUID,int itemPosNo,String stornoType,DocDisplayItemState itemState,boolean finalized,String commentsToItem,DocDisplayItemType itemType,boolean isDishByWeight) {
	        // All fields pass straight to TDocDisplayItem, in the same order as the parameters.
	        return new TDocDisplayItem(articleId, posDokeIsCancel, isFormulaItem, isGastroSetItem, aQuantity, aName, aAbbrevName, selectedGastroComments, isFirstGastroSetItem,
	                aGastroSetName, anAmount, aDescription1, aDescription2, aDescription3, aDescription4, aDescription5
	                ,aCommentsToGastroSetItem,uuid,parentUUID,itemPosNo,stornoType,itemState,finalized,commentsToItem,itemType,isDishByWeight);
	    }
	
	
	public static IDocDisplayItem changeDocDisplayItemQuantity(IDocDisplayItem anItemDoc, INumber newQuantity, boolean setChanged){
		// Works on a duplicate, so the caller's item keeps its quantity. The argument must produce
		// a TDocDisplayItem or the cast fails.
		TDocDisplayItem docItems = (TDocDisplayItem) anItemDoc.duplicate();
		
		docItems.setQuantity(newQuantity);
		// Non-short-circuit OR; the changed flag is carried over from the source item or forced by
		// setChanged, and is never cleared here.
		if (anItemDoc.isChanged()|setChanged  )
			docItems.setChanged();
		
		return docItems;
	}
	
	public static void changeDocDisplayItemParentUUID(IDocDisplayItem anItemDoc, String newParentUUID){
		// Unlike the quantity change, this and the following setters change the given item in
		// place, and they need a TDocDisplayItem.
		TDocDisplayItem docItems = (TDocDisplayItem) anItemDoc;
		
		docItems.setParentUUID(newParentUUID);
	}
	
	public static void changeDocDisplayItemState(IDocDisplayItem anItemDoc, DocDisplayItemState newItemState){
		TDocDisplayItem docItems = (TDocDisplayItem) anItemDoc;
		
		docItems.setItemState(newItemState);
	}
	
	public static void changeDocDisplayItemFinalized(IDocDisplayItem anItemDoc, boolean finalized){
		TDocDisplayItem docItems = (TDocDisplayItem) anItemDoc;
		
		docItems.setFinalized(finalized);
	}
	
	public static IDocDisplay createDocDisplay(ArrayList<IDocDisplayItem> anOpenItem, int PosPrinterId, String docName,String orderNo
			, String fullPosOrderNo, String userName, DokumentDisplayType docType, 
			final IDateTime aDocDate, final String aGastroTableNo, final int aPrinterNumber, 
			final UdrIdentifier aDocId, final String aKitchenComment, final Integer receiptContainerId,final boolean aAllowedOrderDisplay) {
		// Builds the document from existing items and an explicit creation date.
		return new TDocDisplay(anOpenItem, PosPrinterId,  docName, orderNo, fullPosOrderNo, userName, docType, 
				 aDocDate, aGastroTableNo,  aPrinterNumber, aDocId,  aKitchenComment,  receiptContainerId, aAllowedOrderDisplay);
	}
}
