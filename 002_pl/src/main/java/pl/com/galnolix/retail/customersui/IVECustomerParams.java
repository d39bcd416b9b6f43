package pl.com.galnolix.retail.customersui;

public interface IVECustomerParams {
	
	/**
	 * NO skips the check, WARNING only warns, YES always checks.
	 */
	static public enum CheckType {NO, WARNING, YES};
	static public enum CheckUniqueTIN {NO, YES, YES_BLOCK};
	
	/**
	 * Metoda zwraca sposób sprawdzania numeru NIP kontrahenta:
	 * nie sprawdzać, ostrzegać, sprawdzać zawsze
	 * 
	 * @return sposób sprawdzania numeru NIP
	 */
	CheckType getParamCheckTINCustomerType();

	CheckUniqueTIN getParamCheckUniqueTINCustomer();

	boolean isFindCustomerByTaxNumber();

	CheckType getParamControlSaleForCustomerTaxPayerVat();

	CheckType getParamControlSaleForCustomerTaxPayerUE();

	CheckType getParamControlSaleForCustomerNonUE();

	CheckType getParamControlDeliveryForCustomerTaxPayerVat();

	CheckType getParamControlDeliveryForCustomerTaxPayerUE();

	CheckType getParamControlDeliveryForCustomerNonUE();

}
