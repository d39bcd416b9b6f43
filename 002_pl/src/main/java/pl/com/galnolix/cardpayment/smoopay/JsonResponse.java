package pl.com.galnolix.cardpayment.smoopay;

/**
 * Odpowiedź serwera Smoopay w formacie JSON, mapowana przez Gson po nazwach pól; kod statusu HTTP
 * dopisuje TSmoopayEngine po odczycie.
 */
class JsonResponse {

	private String payment_id;
	private String bill_id;
	private TSmoopayEngine.status status;
	private String[] errors;
	private transient int returnCode;

	String getPayment_id() {
		return payment_id;
	}

	String getBill_id() {
		return bill_id;
	}

	TSmoopayEngine.status getStatus() {
		return status;
	}

	String[] getErrors() {
		return errors;
	}

	int getReturnCode() {
		return returnCode;
	}

	void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
