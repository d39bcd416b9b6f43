/*
 * Holds a kitchen message's fields and converts them to and from a UdrStruct under fixed field
 * names: SendError, MessagePurpose, ReceiptContainerId, OrderNo, OperatorLogin and an optional
 * PosPrinterId. One constructor builds a message from plain values, the other reads it from a
 * struct, and toUdr writes the same fields back. The purpose is stored as the enum constant's
 * name.
 */
package pl.com.galnolix.kitchenserverdisplay;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TMessageFromKitchen implements IMessageFromKitchen{
	
	/**
	 * Starts false and can only be switched to true, through setSendError.
	 */
	private boolean sendError;
	
	private MessagePurpose messagePurpose;
	
	private Integer receiptContainerId=null;

	private String orderNo=null;

	private String operatorLogin=null;
	
	/**
	 * Null means no printer, and such messages leave the PosPrinterId field out.
	 */
	private Integer posPrinterId = null;
	
	/**
	 * Tworzy obiekt wiadomosci wys³anej do kuchni
	 * @param mp - cel wiadomości  {@link MessagePurpose}
	 * @param receiptContainerId - identyfikator dokumentu
	 * @param fullOrderNo - pe³ny numer zamówienia
	 * @param operatorLogin - login operatora pracuj¹cego na stanowisku
	 * @param posPrinterNumber - identyfikator drukarki
	 */
	public TMessageFromKitchen(MessagePurpose mp, int receiptContainerId, String fullOrderNo, String operatorLogin, int posPrinterNumber) {
		// sendError stays false for messages built from plain values.
		setMessagePurpose(mp);
		
		this.receiptContainerId=new Integer(receiptContainerId);
		this.orderNo=fullOrderNo;
		this.operatorLogin=operatorLogin;
		
		this.posPrinterId = posPrinterNumber;
	}

	/**
	 * Tworzy obiekt wiadomoœci wys³anej do kuchni
	 * @param s - obiekt xml DRD* {@link UdrStruct}
	 * @throws UdrException - niemo¿noœæ utworzenia obiektu
	 */
	public TMessageFromKitchen(UdrStruct s) throws UdrException {
		sendError=s.getFieldBooleanValue("SendError");
		// valueOf throws IllegalArgumentException if the stored name matches no MessagePurpose
		// constant.
		messagePurpose=MessagePurpose.valueOf(s.getFieldStringValue("MessagePurpose"));
		receiptContainerId=s.getFieldIntegerValue("ReceiptContainerId");
		orderNo=s.getFieldStringValue("OrderNo");
		operatorLogin=s.getFieldStringValue("OperatorLogin");
		// PosPrinterId is optional, so a struct without it leaves the printer null.
		if(s.hasField("PosPrinterId")) {
			posPrinterId = s.getFieldIntegerValue("PosPrinterId");
		}
	}

	/**
	 * Zwraca obiekt xml DRD* na podstawie obecnego obiektu wiadomoci
	 */
	@Override
	public UdrStruct toUdr() throws UdrException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addBooleanValue("SendError", new Boolean(sendError));
		struct.addStringValue("MessagePurpose", messagePurpose.name());
		struct.addIntegerValue("ReceiptContainerId", new Integer(this.receiptContainerId.intValue()));
		struct.addStringValue("OrderNo", new String(orderNo));
		struct.addStringValue("OperatorLogin", new String(operatorLogin));
		
		// Written only when set, matching the optional read in the UdrStruct constructor.
		if(this.posPrinterId != null) {
			struct.addIntegerValue("PosPrinterId", this.posPrinterId);
		}
		
		return struct;
	}

	@Override
	public void setSendError() {
		this.sendError=true;
	}

	@Override
	public boolean isSendError() {
		return sendError;
	}

	@Override
	public void setMessagePurpose(MessagePurpose messagePurpose) {
		this.messagePurpose=messagePurpose;
	}

	@Override
	public MessagePurpose getMessagePurpose() {
		return messagePurpose;
	}

	@Override
	public void setReceiptContainerId(Integer receiptContainerId) {
		this.receiptContainerId=receiptContainerId;
	}

	@Override
	public Integer getReceiptContainerId() {
		// Returns a new Integer of the same value rather than the stored object.
		return new Integer(this.receiptContainerId.intValue());
	}

	@Override
	public void setFullOrderNo(String orderNo) {
		// Sets the same field that getOrderNo returns.
		this.orderNo=orderNo;
	}

	@Override
	public String getOrderNo() {
		return this.orderNo;
	}

	@Override
	public void setOperatorLogin(String operatorLogin) {
		this.operatorLogin=operatorLogin;
	}

	@Override
	public String getOperatorLogin() {
		return this.operatorLogin;
	}

	@Override
	public void setPosPrinterId(int id) {
		// The int is autoboxed, so from here on toUdr writes PosPrinterId.
		posPrinterId = id;
	}

	@Override
	public Integer getPosPrinterNumber() {
		return posPrinterId;
	}
}
