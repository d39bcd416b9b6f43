package pl.com.galnolix.retail.documentimport;

import java.util.HashMap;

import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Read-only view of one imported document: header fields, sender and recipient details, and
 * indexed items.
 */
public interface IDocumentEdiData {    
    
    /**
     * Kinds of document an import can describe; file importers return null here.
     */
    enum EdiDocumentType{
        edtFaktura,
        edtMagazynWyda,
        edtWydanieZewnetrzne,
        edtZwrotDoDostawcy,
        edtParagon,
        edtDostawaWewnetrzna,
        edtDostawaZewnetrzna,
        edtRozbieznoscDostawaWewnetrzna,
        edtRozbieznoscDostawaZewnetrzna,
        edtZamowienieWewnetrzne,
        edtZamowienieZewnetrzne,
        edtInwentaryzator,
        edtWebServiceZamowienieZewnetrzne, 
	edtWydanieZewnetrzneFranszyza;
    }
    
    EdiDocumentType getType();
    
    String getDocumentNumber();
    
    /** Zwraca id dokumentu */
    UdrIdentifier getDocumentId();
    
    /** Zwraca oczyszczony numer dokumentu (bez znakow specjalnych) 
     */
    String getClearedDocumentNumber();
	
	
    /**
     * The cleared number from the original EDI source document.
     */
    String getEdiOrginalClearedDocumentNumber();
    
    IDateTime getDocumentDate();
    IDateTime getDeliveryDateTime();
    Integer getPriceLevel();
    Integer getPriceRetailPurchase();
    
    IDateTime getIssueDate();
    
    IPaymentForm.PaymentType getPaymentType();
    IDateTime getPaymentDate();
    String getSenderName();
    /**
     * Whether the document was changed by FIFO handling.
     */
    boolean isChangedByFifo();

    /** Klient, na ktorego ktory zostanie wystawiony dokument. Poniewaz jest to wartosc opcjonalna moze wystepowac
     * UdrFactory.createNullIdentifier()
     */
    UdrIdentifier getCustomerId();
    /** Id autora dokumentu. Jest to wartosc opcjonalna.
     */
    String getAuthorExternalId();
    /** Czy dokument jest aktywny. To jest wartosc opcjonalna.
     */
    boolean isActive();
    /** Zwraca opisy dokumentu; jesli ich nie ma, po prostu nie zawiera tych wartosci
     */
    HashMap<Integer,String> getDescriptions();
    
    String getSenderPostalCode();
    String getSenderTown();
    String getSenderNip();
        
    /** Zwraca opis dokumentu
     */
    String getDocumentDescription();
    
    
    
    String getSenderStreet();
    
    
    String getSenderBankingAccount();
    String getSenderPhoneNumber();
    
    String getSenderStoreChainNuber();
    
    String getRecipientName();
    String getRecipientPostalCode();
    String getRecipientTown();
    String getRecipientNip();
    String getRecipientStreet();
    String getRecipientBankingAccount();
    String getRecipientPhoneNumber();
    String getRecipientStoreChainNuber();
    
    /**
     * Valid item indices are 0 to getItemCount() - 1.
     */
    int getItemCount();
        
    /**
     * Implementations may throw for an index outside that range instead of returning null.
     */
    IDocumentEdiItem getItem(int index) throws EDocumentEdiException;
    
    /** Zamyka wczytywanie danych (powinna zostac wykonana po kazdym wczytaniu danych)
     * 
     * Powinna zwolnic wszystkie zasoby 
     */
    void close();

    /**
     * Time of the last update of the source document; may be null when the source has none.
     */
    IDateTime getLastUpdateTime();
    
    /** Czy zrodlowe wartosci sprzedazy sa wartosciami BRUTTO
     */
    boolean isSourceRetailValueBrutto();
    /**
     * Whether the source purchase values are BRUTTO.
     */
    boolean isSourcePurchaseValueBrutto();
    
}
