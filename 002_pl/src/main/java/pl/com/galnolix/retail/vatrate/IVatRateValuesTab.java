package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa tablicy stawek vat
 * 
 * 
 * 
 */
public interface IVatRateValuesTab {

	/**
	 * Duplikuje tablicę VAT. Duplikowane stawki VAT są w trybie ReadOnly
	 * 
	 * @return
	 */
	public IVatRateValuesTab duplicate();

	/**
	 * Ustawia wartość rabatu procentowego w pozycji i przelicza pozostałe
	 * wartości VAT
	 * 
	 * @param percentDiscount
	 *            wartość procentowa rabatu
	 * @param discountRoundupMethod
	 *            metoda rabatowania
	 * @param discountRoundupValue
	 *            parametr metody rabatowania
	 * @throws VatRateInvalidParameterException
	 */
	public void setValueDiscount(INumber percentDiscount, TDiscountRoundup.DiscountRoundupMethod discountRoundupMethod, INumber discountRoundupValue)
			throws VatRateInvalidParameterException;

	/**
	 * Dodaje informacje o stawce VAT
	 * 
	 * @param info
	 *            informacja o stawce VAT
	 * @throws VatRateInvalidParameterException
	 */
	public void addSingleVatRateInfo(ISingleVatRateInfo info) throws VatRateInvalidParameterException;

	/**
	 * Dodaje stawkę vat określoną przez jej poziom procentowy
	 * 
	 * @param vatLevel
	 *            stawka vat
	 * @param value
	 *            wartość netto/brutto - w zależności od tego jaki typ bazowy
	 *            został ustalony w konstruktorze
	 * @throws VatRateInvalidParameterException
	 */
	public void addVatLevelValue(IVatRate vatLevel, INumber value) throws VatRateInvalidParameterException;

	/**
	 * Dodaje stawkę vat określoną przez jej poziom procentowy
	 * 
	 * @param vatLevel
	 *            stawka vat
	 * @param valueBrutto
	 *            wartość brutto
	 * @param valueVat
	 *            wartość vat
	 * @param valueNetto
	 *            wartość netto
	 * @throws VatRateInvalidParameterException
	 */
	public void addVatLevelValue(IVatRate vatLevel, INumber valueBrutto, INumber valueVat, INumber valueNetto)
			throws VatRateInvalidParameterException;

	/**
	 * Czyści wszystkie kolumny
	 */
	public void clearVatLevelsTab();

	/**
	 * Zwraca liczbę zawartych powiązań vat
	 * 
	 * @return
	 */
	public int getVatLevelsCount();

	/**
	 * Zwraca dane o danym powiązaniu stawka-wartość
	 * 
	 * @param inx
	 * @return
	 * @throws VatRateInvalidParameterException
	 */
	public ISingleVatRateInfo getVatLevelInfo(int inx)
			throws VatRateInvalidParameterException;

	/**
	 * Zwraca dane o danej stawce VAT
	 * 
	 * @param vatLevel
	 * @return
	 * @throws VatRateInvalidParameterException
	 */
	public ISingleVatRateInfo getVatLevelInfoByVatRate(IVatRate vatLevel)
			throws VatRateInvalidParameterException;

	/**
	 * Zwraca łączną wartość brutto dla wszystkich stawek podatku VAT
	 * 
	 * @return
	 */
	public INumber getTotalBrutto();

	/**
	 * Zwraca łączną wartość netto dla wszystkich stawek podatku VAT
	 * 
	 * @return
	 */
	public INumber getTotalNetto();

	/**
	 * Zwraca łączną wartość vat
	 * 
	 * @return
	 */
	public INumber getTotalVat();

	/**
	 * Ustawia łączną wartość netto
	 * 
	 * @param totalNetto
	 */
	public void setTotalNetto(INumber totalNetto);

	/**
	 * Ustawia łączny brutto
	 * 
	 * @param totalBrutto
	 */
	public void setTotalBrutto(INumber totalBrutto);

}
