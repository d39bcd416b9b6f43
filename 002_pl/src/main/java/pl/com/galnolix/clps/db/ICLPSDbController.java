/*
 * Database access contract: closing, writes of discounts, parameters, card discounts, messages and
 * balances, reads of discounts, a parameter by name, messages and a product id by barcode, lookups
 * of documents for a loyalty server, and creation of UdrIdentifier values. Each write also
 * declares EDbCLPSNoneTransactionException, and most reads declare EDbCLPSObjectNotFoundException,
 * on top of EDbCLPSControllerException.
 */
package pl.com.galnolix.clps.db;

import pl.com.galnolix.clps.data.IDaneRegulClm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICLPSDbController {
	public enum TableName {
		ALL, ASORTYMENT, JEDNOSTKA_MIARY, KASA, KODWAZONY, KONTRAHENT, TOWAR, SESJA, UZYTKOWNIK, WALUTA, KATEGORIA, STOCK
	}

	void close();

	/**
	 * Takes the same IDaneRegulClm type that discountsRead returns.
	 */
	void discountsWrite(IDaneRegulClm pDaneRegulClm) throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

	void parametersWrite(UdrStruct pParameters) throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

	String parametersReadByName(String pName) throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;

	void discountsCardWrite(UdrStruct pCard) throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

	IDaneRegulClm discountsRead() throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;

	void messagesWrite(UdrStruct pMessage) throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

	UdrStruct messagesRead() throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;

	UdrIdentifier readProductIdByBarcode(String barcode) throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;

	void balanceWrite(UdrStruct aBalance) throws EDbCLPSControllerException, EDbCLPSNoneTransactionException;

	/**
	 * Returns one document id for a document type and a start time, or throws
	 * EDbCLPSObjectNotFoundException when none matches.
	 */
	UdrIdentifier documentIdNotSendToLoyaltyServer(int documentType, IDateTime timeStart) throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException;

	/**
	 * The expected type is passed as a string, unlike the int type of the lookup above.
	 */
	UdrStruct documentReadForLoyaltyServerById(UdrIdentifier documentId, String expectedDocumentType) throws EDbCLPSControllerException;

	boolean documentCanBeSendToLoyaltyServer(UdrIdentifier documentId) throws EDbCLPSControllerException;
	
	// generuje identifikator typu UdrIdentifier
	UdrIdentifier createIdentifier(Long id);

	// generuje identfikator typu UdrIdentifier o zerowej wartosci numerycznej
	UdrIdentifier createNullIdentifier();
	
}
