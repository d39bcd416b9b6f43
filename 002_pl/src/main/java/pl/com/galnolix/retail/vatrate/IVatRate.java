package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa opisująca pojedynczą stawkę VAT
 * 
 * 
 * 
 */
public interface IVatRate {
	
	/** Zwraca identyfikator stawki
	 * 
	 * @return
	 */
	public UdrIdentifier getId();
	
    /**
     * Sprawdza czy w tle istnieje zapis nieaktywny. Przykładowo usunięty, gdy
     * pamiętamy go w celu usunięcia, podobienie utworzony, ale odrzucenie
     * zmian.
     *
     * @return
     */
    public boolean isDeleted();

    /**
     * Sprawdza, czy stawka VAT jest tylko do odczytu
     *
     * @return
     */
    public boolean isReadOnly();

    /**
     * Zwraca nazwę stawki VAT
     *
     * @return
     */
    public String getName();

    /**
     * Mówi czy dana stawka VAT jest zwolniona z podatku
     *
     * @return
     */
    public boolean isTaxFree();

    /**
     * Ustawia, czy dana stawka VAT jest zwolniona z podatku
     *
     * @param taxFree
     */
    public void setTaxFree(boolean taxFree);

    
    /**
	 * @return the locIsZeroTechniczne
	 */
	public boolean isZeroTechniczne();

	/**
     * Zwraca wartość numeryczną stawki (np. dla 23% będzie to wartość 0,23)
     *
     * @return
     */
    public INumber getNumericValue();

    /**
     * Zwraca wartość numeryczną stawki w postaci setnych (np. dla 23% będzie to
     * wartość 23,00)
     *
     * @return
     */
    public INumber getNumericValueAsHundredth();

    /**
     * Ustawia wartość numeryczną stawki (np. dla 23% należy podać wartość 0,23)
     *
     * @param numericValue
     * @throws VatRateInvalidParameterException
     */
    public void setNumericValue(INumber numericValue) throws VatRateInvalidParameterException;

    /**
     * Sprawdza ile wynosi netto z kwoty brutto
     *
     * @param brutto
     * @return
     */
    public INumber computeNettoFrom(INumber brutto);

    /**
     * Sprawdza ile wynosi brutto z kwoty netto
     *
     * @param netto
     * @return
     */
    public INumber computeBruttoFrom(INumber netto);

    /**
     * Sprawdza ile wynosi VAT z kwoty brutto
     *
     * @param brutto
     * @return
     */
    public INumber computeVatFromBrutto(INumber brutto);

    /**
     * Sprawdza ile wynosi VAT z kwoty netto
     *
     * @param netto
     * @return
     */
    public INumber computeVatFromNetto(INumber netto);

    /**
     * Ustawia wartości numeryczne zgodnie ze stringiem
     *
     * @param numericString
     * @throws VatRateInvalidParameterException
     */
    public void fromString(String numericString) throws VatRateInvalidParameterException;

    /**
     * Porównuje dwie stawki VAT
     *
     * @param another
     * @return zwraca wartość < 0 jeżeli our zawiera niższą, wartość = 0 jeżeli
     *         zawiera tą samą, wartość > 0 jeżeli zawiera wyższą
     */
    public int compareTo(IVatRate another);

    /**
     * Duplikuje stawkę podatku. W przypadku gdy stawka podatku jest w trybie
     * tylko do odczytu wartości new.readOnly oraz this.readOnly są takie same.
     *
     * @param duplicateAndRemember
     * @return
     */
    public IVatRate duplicate(boolean duplicateAndRemember);

    /**
     * Gdy writeResult jest ustawione, zwraca wskaźnik do info zwróconego przy
     * zapisie z bazy danych
     *
     * @return
     */
    public UdrStruct asUdr();

    /**
     * Ustawia ostatni wskaźnik do info o stawce VAT zwracany przy zapisie z
     * bazy danych
     *
     * @param writeResult
     * @throws UdrException
     */
    public void setWriteResult(UdrStruct writeResult) throws UdrException;
    
    /**
	 * Zwraca identyfikator stawki w postaci zewnętrznej
	 * @return
	 */
	public String getExternalId();
	
    /**
	 * Ustawia identyfikator stawki w postaci zewnętrznej
	 * @param externalId
	 */
	public void setExternalId(String externalId);

}
