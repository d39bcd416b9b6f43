package pl.com.galnolix.pcksef.shared.client.request;

/**
 * Rodzaj uwierzytelnienia w KSeF: tokenem KSeF albo certyfikatem.
 */
public enum EKsefAuthTokenType {

	TOKEN("T"),
	CERTYFIKAT("C");

	private final String kod;

	private EKsefAuthTokenType(String kod) {
		this.kod = kod;
	}

	public String getKod() {
		return kod;
	}
}
