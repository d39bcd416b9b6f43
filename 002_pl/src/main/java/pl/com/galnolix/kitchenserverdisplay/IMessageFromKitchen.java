package pl.com.galnolix.kitchenserverdisplay;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * message from kitchen. 
 */
public interface IMessageFromKitchen {
	/**
	 * Reason for a message sent from the kitchen back to the POS.
	 */
	public enum MessagePurpose {
		Done, 				   // pozycje zamówienia wykonane
		PartialDone,  		   // cześć pozycji wykonana
		/**
		 * Done, but without notifying the POS terminal.
		 */
		DoneWithoutNotification // pozycje zamówienia wykonane bez wiadomoćŚci z terminala POS (NoneUDR)
	}

	UdrStruct toUdr() throws UdrException;

	void setSendError();

	boolean isSendError();

	void setMessagePurpose(MessagePurpose messagePurpose);

	MessagePurpose getMessagePurpose();

	void setReceiptContainerId(Integer receiptContainerId);

	Integer getReceiptContainerId();

	void setFullOrderNo(String fullOrderNo);

	/**
	 * Set with the full number in setFullOrderNo but read back here as getOrderNo.
	 */
	String getOrderNo();

	void setOperatorLogin(String operatorLogin);

	String getOperatorLogin();

	void setPosPrinterId(int posPrinterId);

	/**
	 * Set with an int id but read back as a nullable Integer number.
	 */
	Integer getPosPrinterNumber();

}
