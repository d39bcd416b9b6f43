package pl.com.galnolix.docnumberformatter;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Dane numeru dokumentu, z ktorych bedzie zbudowany jego numer z
 * formatu.
 *
 * 
 */
class TNumberFormatData implements IDocumentNumberFormatData
{
	/**
		\B

		This is for comment only. Comment is pasted without any conversions
	*/
	private String locComment = null;
	/**
		\N
		Current document counter
	*/
	private Integer locDocumentCounter = null;
/**
	\C
	Current document counter (the one that is maintained separately for each month)
*/
	private Integer locDocumentCounterMonthly = null;
/**
	\L
	Current document counter (the one that is maintained separately for each mag)
*/
	private Integer locDocumentCounterByMag = null;
/**
	\R, \r, \M, \D
	Current document date
*/
	private IDateTime locDocumentDate = null;
/**
	\k
	POS number
*/
	private Integer locPosNumber = null;

/**
	\P
	For PROS, etc. receipt systems - special number
*/
	private Integer locReceiptSystemNumber = null;

/**
	\s
	Shop number
*/
	private Integer locShopNumber = null;

/**
	\Z
	Set when user provided document number. This number will be printed
	from this variable, not transformed for the format.
*/
	private String locDocumentNumber = "";

/**
	\K
	Default barcode
*/
	private String locDefaultBarcode;

	@Override
	public void setCustomerDocumentNumber(String aDocumentNumber)
	 {
		// The default "" makes the formatter treat the value as absent; setting null has the same
		// effect.
		locDocumentNumber = aDocumentNumber;
	}

	@Override
	public String getCustomerDocumentNumber()
	{
		return locDocumentNumber;
	}




	@Override
	public String getComment()
	{
		return locComment;
	}

	@Override
	public void setComment(String aComment)
	{
		locComment = aComment;
	}
	/**
	 * Zwraca aktualny numer kolejny dla dokumentu danego rodzaju
	 * @return
	 */
	@Override
	public Integer getDocumentCounter()
	{
		return locDocumentCounter;
	}

	/**
	 * Ustawienie aktualnego numeru kolejnego dla dokumentu danego rodzaju
	 * @param aDocumentCounter
	 */
	@Override
	public void setDocumentCounter(int aDocumentCounter)
	{
		// A set counter is never null again, so the marker is always replaced after this call.
		locDocumentCounter = new Integer(aDocumentCounter);
	}

	@Override
	public Integer getDocumentCounterMonthly()
	{
		return locDocumentCounterMonthly;
	}
/**
	 * Ustawienie aktualnego numeru kolejnego dla dokumentu danego rodzaju
	 * @param aDocumentCounterMonthly
	 */
	@Override
	public void setDocumentCounterMonthly(int aDocumentCounterMonthly)
	{
		// Once set, this counter is used for \C instead of the fallback to the plain counter.
		locDocumentCounterMonthly = new Integer(aDocumentCounterMonthly);
	}

	@Override
	public Integer getDocumentCounterByMag()
	{
		return locDocumentCounterByMag;
	}
	/**
	 * Ustawienie aktualnego numeru kolejnego dla dokumentu danego rodzaju
	 * @param aDocumentCounterByMag
	 */
	@Override
	public void setDocumentCounterByMag(int aDocumentCounterByMag)
	{
		locDocumentCounterByMag = new Integer(aDocumentCounterByMag);
	}

@Override
	public IDateTime getDocumentDate()
	{
		return locDocumentDate;
	}
	/**
	 * Ustawienie daty dokumentu (zapamietywana jest kopia)
	 * @param aDocumentDate
	 */
	@Override
	public void setDocumentDate(IDateTime aDocumentDate)
	{
		// Stores a copy made by duplicate(), so later changes to the caller's object do not reach
		// the formatter; a null argument throws NullPointerException.
		locDocumentDate = aDocumentDate.duplicate();
	}

	@Override
	public Integer getPosNumber()
	{
		return locPosNumber;
	}
	/**
	 * Ustawienie numeru stacji roboczej.
	 *
	 * @param aPosNumber
	 */
	@Override
	public void setPosNumber(Integer aPosNumber)
	{
		// Accepts null, which makes the formatter remove a case-sensitive \k.
		locPosNumber = aPosNumber;
	}

	@Override
	public Integer getReceiptSystemNumber()
	{
		return locReceiptSystemNumber;
	}
	/**
	 * Ustawienie numeru receipt-system.
	 *
	 * @param aReceiptSystemNumber
	 */
	@Override
	public void setReceiptSystemNumber(int aReceiptSystemNumber)
	{
		locReceiptSystemNumber = new Integer(aReceiptSystemNumber);
	}

	@Override
	public Integer getShopNumber()
	{
		return locShopNumber;
	}

	@Override
	public void setShopNumber(int aShopNumber)
	{
		locShopNumber = new Integer(aShopNumber);
	}

	@Override
	public void setDefaultBarcode(String aPrn)
	{
		// A null value leaves the \K marker in the result.
		locDefaultBarcode = aPrn;
	}

	@Override
	public  String getDefaultBarcode()
	{
		return locDefaultBarcode;
	}


}
