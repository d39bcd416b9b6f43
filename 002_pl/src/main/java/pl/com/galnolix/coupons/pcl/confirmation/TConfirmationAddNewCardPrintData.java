/*
 * Holds a card number and the header, content and footer texts of its confirmation, all set once
 * in the constructor, with no setters.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

public class TConfirmationAddNewCardPrintData implements IConfirmationAddNewCardPrintData {

	private String header = "";
	private String content = "";
	private String footer = "";
	private String cardNumber = "";

	public TConfirmationAddNewCardPrintData(String cardNumber, String header, String content, String footer) {
		this.cardNumber = cardNumber;
		this.header = header;
		this.content = content;
		this.footer = footer;
	}

	@Override
	public String getHeader() {
		return this.header;
	}

	@Override
	public String getContent() {
		return this.content;
	}

	@Override
	public String getFooter() {
		return this.footer;
	}

	@Override
	public String getCardNumber() {
		return this.cardNumber;
	}

	@Override
	public boolean isNotEmpty() {
		// True when at least one of the three texts is non-empty; the card number does not count.
		// A null text throws NullPointerException here, because the constructor replaces the empty
		// defaults.
		return ((this.header.length() > 0 || this.content.length() > 0 || this.footer.length() > 0));
	}
}
