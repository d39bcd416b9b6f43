package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs dokumentu.
 */
public interface IDocumentEdiData {
    /**
     * Typy dokumentów EDI
     */
    public enum EdiDocumentType{
        /**
         * Order matters only through TEdiModuleFactory, which maps these to stored numbers 1 to 11
         * by name, not by ordinal.
         */
        edtFaktura,
        edtMagazynWyda, //dokument magazynowy
        edtWydanieZewnetrzne,
        edtZwrotDoDostawcy,
        edtParagon,
        edtDostawaWewnetrzna,
        edtDostawaZewnetrzna,
        edtRozbieznoscDostawaWewnetrzna,
        edtRozbieznoscDostawaZewnetrzna,
        edtZamowienieWewnetrzne,
        edtZamowienieZewnetrzne,
        /**
         * Has no number in TEdiModuleFactory; converting it gives 1 and reading 1 back gives
         * edtFaktura.
         */
        edtInwentaryzator
    };
    /**
     * Zwraca typ dokumentu edi
     * @return typ dokumentu
     */
    EdiDocumentType getType();

    /**
     * Zwraca identyfiaktor importowanego dokumentu
     * @return pełny numer dokumentu
     */
    String getDocumentNumber();
    /**
     * Zwraca czysty numer importowanego dokumentu
     * @return czysty numer dokumentu
     */
    String getClearedDocumentNumber();

    /**
     * Czysty numer dokumentu tylko dla sprawdzania dokumentów, nie wyświetlany
     * w polu numer dokumentu
     * @return
     */
    String getEdiOrginalClearedDocumentNumber();
    /**
     * Zwraca datę dokumentu importu
     * @return data dokumentu
     */
    IDateTime getDocumentDate();
    /**
     * Zwraca typ płatności dokumentu
     * @return typ płatności
     */
    IPaymentForm.PaymentType getPaymentType();
    /**
     * Zwraca datę płatności dokumentu
     * @return null - jeśli zapłata natychmiastowo, lub data
     */
    IDateTime getPaymentDate();
    /**
     * Zwraca nazwę sprzedawcy
     * @return nazwa podmiotu
     */
    String getSenderName();
    /**
     * Czy dokument został zmieniony w celu dopasowania przyjęcia do stanu magazynowego
     * @return
     */
    boolean isChangedByFifo();

    /**
     * Zwraca ID odbiorcy faktury
     * @return ID odbiorcy faktury
     */
    UdrIdentifier getCustomerId();

    /**
     * Zwraca zewnętrzny identyfikator autora dokumentu
     * @return identyfikator autora
     */
    String getAuthorExternalId();

    /**
     * Czy przysłany dokument posiada już czasowe ID
     * @return czy posiada tymczasowe ID
     */
    boolean isActive();

    /**
     * Zwraca kod pocztowy sprzedawcy
     * @return kod pocztowy
     */
    String getSenderPostalCode();
    /**
     * Zwraca miasto sprzedawcy
     * @return nazwa miejscowości
     */
    String getSenderTown();
    /**
     * Zwraca NIP sprzedawcy
     * @return string zawierający NIP
     */
    String getSenderNip();
    /**
     * Zwraca adres sprzedawcy
     * @return ulica i numery firmy
     */
    String getSenderStreet();
    /**
     * Zwraca numer bankowy sprzedawcy
     * @return numer konta bankowego
     */
    String getSenderBankingAccount();
    /**
     * Zwraca numer telefonu sprzedawcy
     * @return numer telefoniczny
     */
    String getSenderPhoneNumber();
    /**
     * Zwraca numer sprzedawcy w sieciowym systemie sprzedaży
     * @return indywidualny numer sprzedawcy w systemie sieciowym (najczęściej stanowisko)
     */
    String getSenderStoreChainNuber();
    /**
     * Zwraca nazwę podmiotu otrzymującego fakturę
     * @return nazwa podmiotu
     */
    String getRecipientName();
    /**
     * Zwraca kod pocztowy odbiorcy
     * @return kod pocztowy
     */
    String getRecipientPostalCode();
    /**
     * Zwraca miasto odbiorcy
     * @return nazwa miejscowości
     */
    String getRecipientTown();
    /**
     * Zwraca NIP odbiorcy
     * @return string zawierający NIP
     */
    String getRecipientNip();    
    /**
     * Zwraca adres odbiorcy
     * @return ulica i numery firmy
     */
    String getRecipientStreet();
    /**
     * Zwraca numer bankowy odbiorcy
     * @return numer konta bankowego    
     */
    String getRecipientBankingAccount();
    /**
     * Zwraca numer telefonu odbiorcy
     * @return numer telefoniczny
     */
    String getRecipientPhoneNumber();
    /**
     * Zwraca numer odbiorcy w sieciowym systemie sprzedaży
     * @return indywidualny numer odbiorcy w systemie sieciowym (najczęściej stanowisko)
     */
    String getRecipientStoreChainNuber();

    /**
     * Zwraca ilość pozycji dokumentu
     * @return ilość pozycji
     */
    int getItemCount();
    /**
     * Zwraca pozycje dokumentu
     * @param i indeks pozycji
     * @return referencja do pozycji dokumentu
     */
    IDocumentEdiItem getItem(int i) throws EDocumentEdiException;

    /**
     * Zamyka import danych
     */
    void close();

    /**
     * Data ostatniej aktualizacji
     * @return
     */
    IDateTime getLastUpdateTime();

    /**
     * Opis dokumentu składający się z historii dokumentu rozdzielonych przecinkami
     * @return
     */
    String getDocumentDescription();    
}
