package pl.com.galnolix.cardpayment.uposeft2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Receipt data built from what the payment terminal reports for an approval print. */
class TUposEft2PrintableDataTest {

    @Test
    void dccRateWithFourDecimalsIsPrintedAsSent() {
	TPrintApprovalInput in = new TPrintApprovalInput("Kasjer", 1, 1, null);
	in.setTransactionType(1);
	in.setAuthorizationSourceCode(0);
	in.setApprovalCode("123456");
	in.setCardAcceptorIdentificationCodeMID("M1");
	in.setCardAcceptorTerminalIdentification("T1");
	in.setCardDataInputModeIndicator("C");
	in.setCardHolderVerificationIndicator("P");
	in.setCardName("VISA");
	in.setCommercialCode("");
	in.setPrimaryAccountNumber_Receipt("************1234");
	in.setDateExpiration("2612");
	in.setDateTimeTransaction("20240131142530");
	in.setCurrencyShortCut("EUR");
	in.setConversionRate(42315);
	in.setConversionExponent(4);

	assertEquals("4.2315", in.getObjectAsPrintableData().getDCC_ConversionRate().toStringFormatted("0.0000"));
    }
}
