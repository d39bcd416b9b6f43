package pl.com.galnolix.clps.server;

import pl.com.galnolix.clps.data.ICLPSDiscountsResponseDataType;
import pl.com.galnolix.clps.data.ICLPSResponsetDataType;
import pl.com.galnolix.udr.UdrStruct;

/**
 *
 * Interfejs systemu punktów lojalnościowych.
 * 
 */
public interface ICLPSRemoteServer {

	/**
	 *
         * Zwraca reguły dot. punktów.
         *
         *
         * @return Reguły dot. rabatów.
	 * @throws ECLPSRemoteServerException
	 */
	ICLPSDiscountsResponseDataType getDiscountRules() throws ECLPSRemoteServerException;

	/**
	 * Operacja zwraca całkowitę liczbę punktów dla indentyfikatora nr karty.
	 *
         * @param cardNo nr karty klienta do sprawdzenia lub identyfikator lojalności
         * @param afterPayment informacja, czy procedura będzie uruchomiona przed płatnością (rabat) (false), czy po (punkty)
         *
	 * @return Informacja o liczbie punktów lub rabatów.
	 * @throws ECLPSRemoteServerException
	 */
        ICLPSResponsetDataType getInfoForCard(String cardNo, boolean afterPayment) throws ECLPSRemoteServerException;

	/**
	 * Operacja przekazuje dokument zakupy oraz typ transakcji: naliczanie lub odliczanie
	 * punktów lub rabatow.
         *
         *
         * @param document Dokument.
         * @param afterPayment informacja, czy procedura będzie uruchomiona przed płatnością (rabat) (false), czy po (punkty)
	 *
	 * @return Liczba punktów na koncie.
	 * @throws ECLPSRemoteServerException
	 */
    ICLPSResponsetDataType sendTransaction(UdrStruct document, boolean afterPayment) throws
            ECLPSRemoteServerException;

	/**
	 * Zwraca komunikaty.
	 *
         * @return Komunikaty.
	 *
	 * @throws ECLPSServerException
	 */
	UdrStruct getMessagesRule() throws
		ECLPSServerException;


        /**
         * Checks a card number or loyalty identifier with the remote server.
         */
        ICLPSResponsetDataType checkCardNumber(String identifier) throws ECLPSRemoteServerException;


        public UdrStruct getCardDiscount(Long product_id)
       		throws ECLPSServerException;


        public UdrStruct getParameters()
       		throws ECLPSServerException;



}
