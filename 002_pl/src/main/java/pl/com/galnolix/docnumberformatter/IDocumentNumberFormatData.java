package pl.com.galnolix.docnumberformatter;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs dla danych numeru dokumentu
 *
 * 
 */
public interface IDocumentNumberFormatData {
    /**
         *\N
         * Ustawienie aktualnego numera kolejnego dla dokumentu danego rodzaju
         *
         * @param aDocumentCounter biezacy numer kolejny dla dokumentu danego
         * rodzaju
         *
         */
    void setDocumentCounter(int aDocumentCounter);

    	/**
    	 * Null until a counter is set; the formatter then leaves \N in the output unchanged.
    	 */
    	public Integer getDocumentCounter();


    /**
	\C
	Ustawienie aktualnego numera kolejnego dla dokumentu (monitorowanego na
	przestrzeni miesiaca) danego rodzaju
	 *
	 * @param aDocumentCounterMonthly biezacy numer kolejny dla dokumentu
	 * danego rodzaju
	 *
	 */
    void setDocumentCounterMonthly(int aDocumentCounterMonthly);

    	/**
    	 * Null means the formatter uses getDocumentCounter for \C instead.
    	 */
    	public Integer getDocumentCounterMonthly();

    /**
        \L
        Ustawienie aktualnego numera kolejnego dla dokumentu (prowadzonego
        dla magazynu) danego rodzaju
         *
         * @param aDocumentCounterByMag
         *
         */
    void setDocumentCounterByMag(int aDocumentCounterByMag);

    	public Integer getDocumentCounterByMag();

    /**
        \R, \r, \M, \D
        Ustawienie daty dokumentu
         *
         * @param aDocumentDate
         *
         */
public void setDocumentDate(IDateTime aDocumentDate);

/**
 * The formatter leaves \R, \r, \M and \D in the output when this is null.
 */
public IDateTime getDocumentDate();

    /**
         \P
       * Ustawienie numeru receipt-system.
         *
         * @param aReceiptSystemNumber
         *
         */
    void setReceiptSystemNumber(int aReceiptSystemNumber);

    	public Integer getReceiptSystemNumber();

    /**
         \k
       * Ustawienie numeru stacji roboczej
         *
         * @param aPosNumber
         *
         */
public void setPosNumber(Integer aPosNumber);

/**
 * Nullable so that "no POS number" can be told apart from 0; a null value removes a case-sensitive
 * \k from the output.
 */
public Integer getPosNumber();

    /**
         \S
       * Ustawienie numeru sklepu
         *
         * @param aShopNumber
         *
         */
public void setShopNumber(int aShopNumber);

public Integer getShopNumber();

    /**
	\B
	Ustawienie komentarza dokumentu
	 *
	 * @param aComment
	 *
	 */
public void setComment(String aComment);

public String getComment();

    /**
	\Z
	Ustawienie numeru dokumentu
     * @param aDocumentNumber
	 *
	 */
public void setCustomerDocumentNumber(String aDocumentNumber);

/**
 * A non-empty value replaces the whole formatted number, not just the \Z marker.
 */
public String getCustomerDocumentNumber();

/**
 * Substituted for \K, left-padded with zeros to the requested width.
 */
void setDefaultBarcode(String aDefaultBarcode);
    String getDefaultBarcode();
}
