package pl.com.galnolix.notfiscalsprinter;

/**
 * Format wydruku dokumentu płatności kartą (TAdapterCardPaymentDocument) na drukarce 57mm: układ
 * TPrintFormatEVoucher z linią uf_CardPaymentLine w sekcji ds_CardPaymentLines; w uf_Barcode
 * TNotFiscalCardPaymentPrinter podaje licznik stron, więc drukowany jest jako tekst.
 */
class TPrintFormatCardPaymentDocument extends TPrintFormatEVoucher {

	private static TPrintFormatCardPaymentDocument instance = null;

	private TPrintFormatCardPaymentDocument() {
		super("ds_CardPaymentLines", "uf_CardPaymentLine", false);
	}

	static TPrintFormatCardPaymentDocument getInstance() {
		if (instance==null) {
			instance=new TPrintFormatCardPaymentDocument();
		}
		return instance;
	}
}
