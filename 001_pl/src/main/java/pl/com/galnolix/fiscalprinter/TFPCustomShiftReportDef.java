/*
 * Builds the read-only result of a shift report from a UdrStruct. The constructor reads the shift
 * totals and counts out of named fields, then turns each row of the PaymentInfo table into an
 * inner TFPPayment. Each TFPPayment in turn reads its optional coupon and card detail tables into
 * TExtPaymentDesc entries. Operator and shift times come from the caller, not from the struct.
 * Everything is read once at construction, and a UdrException there becomes an
 * EFiscalPrinterException. Afterwards the object only answers getters, most of which pass the
 * stored value through TNumbersFactory, TDateTimeFactory or new String before returning it.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Fields are package-private and have no setters here; they are set only by the constructor below.
 */
class TFPCustomShiftReportDef implements IFPCustomShiftReportDef{

    /**
     * Detail entry for a coupon or card payment row; unlike TFPExtPaymentDescription, its getters
     * return the stored String and INumber fields directly.
     */
    private class TExtPaymentDesc implements IFPExtPaymentDescription {

	private String locName = "";
	private INumber locValueInCurrency = TNumbersFactory.ZERO;
	private INumber locValue = TNumbersFactory.ZERO;

	/**
	 * Takes valueInCurrency before value, the reverse of TFPExtPaymentDescription's constructor; a
	 * null aName throws NullPointerException in new String.
	 */
	TExtPaymentDesc(String aName, BigDecimal aValueInCurrency, BigDecimal aValue) {
	    locName = new String(aName);
	    locValue = TNumbersFactory.createNumber(aValue);
	    locValueInCurrency = TNumbersFactory.createNumber(aValueInCurrency);
	}

	@Override
	public String getName() {
	    return locName;
	}

	@Override
	public INumber getValueInCurrency() {
	    return locValueInCurrency;
	}

	@Override
	public INumber getValue() {
	    return locValue;
	}
    }

    /**
     * One row of the PaymentInfo table: each payment kind has an amount and an InCurrency amount,
     * alongside the row's currency code, rate and default-currency flag.
     */
    private class TFPPayment implements IFPPayment {

	INumber card;
	String cardCode;
	INumber cardInCurrency;
	INumber cash;
	INumber cashInCurrency;
	INumber moneyTransfer;
	INumber moneyTransferInCurrency;
	INumber change;
	INumber changeInCurrency;
	INumber check;
	INumber checkInCurrency;
	String checkNumber;
	INumber coupon;
	INumber couponInCurrency;
	INumber credit;
	String creditCardCode;
	INumber creditInCurrency;
	String currencyCode;
	INumber currencyRate;
	INumber residual;
	INumber residualInCurrency;
	INumber total;
	INumber totalInCurrency;
	boolean defaultCurrency;
	/**
	 * Start as empty arrays so getCouponDescription and getCardDescription return a zero-length
	 * array, not null, when the struct lacks the table.
	 */
	IFPExtPaymentDescription[] extCouponDescTab = new IFPExtPaymentDescription[0];
	IFPExtPaymentDescription[] extCardDescTab = new IFPExtPaymentDescription[0];

	/**
	 * Every scalar field below is read by its exact name with no hasField check; only the two
	 * description tables are optional.
	 */
	TFPPayment(UdrStruct aData) throws EFiscalPrinterException {
	    try {
		currencyCode = aData.getFieldStringValue("CurrencyCode");
		currencyRate = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("CurrencyRate"));
		defaultCurrency = aData.getFieldBooleanValue("IsDefaultCurrency");
		cash = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("Cash"));
		cashInCurrency = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("CashInCurrency"));
		moneyTransfer = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("MoneyTransfer"));
		moneyTransferInCurrency	= TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("MoneyTransferInCurrency"));
		card = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("Card"));
		cardInCurrency = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("CardInCurrency"));
		cardCode = aData.getFieldStringValue("CardCode");
		check = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("Check"));
		checkInCurrency = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("CheckInCurrency"));
		checkNumber = aData.getFieldStringValue("CheckNumber");
		credit = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("Credit"));
		creditInCurrency = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("CreditInCurrency"));
		creditCardCode = aData.getFieldStringValue("CreditCardCode");
		coupon = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("Coupon"));
		couponInCurrency = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("CouponInCurrency"));
		residual = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("Residual"));
		residualInCurrency = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("ResidualInCurrency"));
		total = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("Total"));
		totalInCurrency = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalInCurrency"));
		change = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("Change"));
		changeInCurrency = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("ChangeInCurrency"));
		// An absent ExtCouponDescTab keeps the empty array, and a present table with 0 rows also
		// yields length 0.
		if (aData.hasField("ExtCouponDescTab")) {

		    UdrTable tab = aData.getFieldTableValue("ExtCouponDescTab");
		    // Sized from getCount and filled index by index, so with 3 rows, slots 0 to 2 each get
		    // one TExtPaymentDesc.
		    extCouponDescTab = new IFPExtPaymentDescription[tab.getCount()];
		    for (int i = 0; i < tab.getCount(); i++) {
			// Each table element is cast to UdrStruct; an element of another type fails with
			// ClassCastException, which the UdrException catch does not handle.
			UdrStruct aStruct = (UdrStruct) tab.getValue(i);
			String aName = aStruct.getFieldStringValue("Name");
			BigDecimal aValue = aStruct.getFieldBigDecimalValue("Value");
			BigDecimal aValueInCurrency = aStruct.getFieldBigDecimalValue("ValueInCurrency");
			// Arguments follow TExtPaymentDesc's order, with ValueInCurrency before Value.
			IFPExtPaymentDescription aDesc = new TExtPaymentDesc(aName, aValueInCurrency, aValue);
			extCouponDescTab[i] = aDesc;
		    }
		}
		// Same reading as the coupon table, for card details; the two tables are checked
		// independently, so either may be present alone.
		if (aData.hasField("ExtCardDescTab")) {

		    UdrTable tab = aData.getFieldTableValue("ExtCardDescTab");
		    extCardDescTab = new IFPExtPaymentDescription[tab.getCount()];
		    for (int i = 0; i < tab.getCount(); i++) {
			UdrStruct aStruct = (UdrStruct) tab.getValue(i);
			String aName = aStruct.getFieldStringValue("Name");
			BigDecimal aValue = aStruct.getFieldBigDecimalValue("Value");
			BigDecimal aValueInCurrency = aStruct.getFieldBigDecimalValue("ValueInCurrency");
			IFPExtPaymentDescription aDesc = new TExtPaymentDesc(aName, aValueInCurrency, aValue);
			extCardDescTab[i] = aDesc;
		    }
		}
	    } catch (UdrException e) {
		// The trace is printed before wrapping, and the original UdrException is kept as the
		// cause.
		e.printStackTrace();
		throw new EFiscalPrinterException("Błąd podczas tworzenia TFPPayment", e);
	    }
	}

	@Override
	public INumber getCard() {
	    // Numeric getters pass the stored INumber through TNumbersFactory.createNumber on each
	    // call rather than returning the field.
	    return TNumbersFactory.createNumber(card);
	}

	@Override
	public String getCardCode() {
	    // String getters build a new String from the field, so a null field makes the call throw
	    // NullPointerException.
	    return new String(cardCode);
	}

	@Override
	public INumber getCardInCurrency() {
	    return TNumbersFactory.createNumber(cardInCurrency);
	}

	@Override
	public INumber getCash() {
	    return TNumbersFactory.createNumber(cash);
	}

	@Override
	public INumber getCashInCurrency() {
	    return TNumbersFactory.createNumber(cashInCurrency);
	}

	@Override
	public INumber getChange() {
	    return TNumbersFactory.createNumber(change);
	}

	@Override
	public INumber getChangeInCurrency() {
	    return TNumbersFactory.createNumber(changeInCurrency);
	}

	@Override
	public INumber getCheck() {
	    return TNumbersFactory.createNumber(check);
	}

	@Override
	public INumber getCheckInCurrency() {
	    return TNumbersFactory.createNumber(checkInCurrency);
	}

	@Override
	public String getCheckNumber() {
	    return new String(checkNumber);
	}

	@Override
	public INumber getCoupon() {
	    return TNumbersFactory.createNumber(coupon);
	}

	@Override
	public INumber getCouponInCurrency() {
	    return TNumbersFactory.createNumber(couponInCurrency);
	}

	@Override
	public INumber getCredit() {
	    return TNumbersFactory.createNumber(credit);
	}

	@Override
	public String getCreditCardCode() {
	    return new String(creditCardCode);
	}

	@Override
	public INumber getCreditInCurrency() {
	    return TNumbersFactory.createNumber(creditInCurrency);
	}

	@Override
	public String getCurrencyCode() {
	    return new String(currencyCode);
	}

	@Override
	public INumber getCurrencyRate() {
	    return TNumbersFactory.createNumber(currencyRate);
	}

	@Override
	public INumber getResidual() {
	    return TNumbersFactory.createNumber(residual);
	}

	@Override
	public INumber getResidualInCurrency() {
	    return TNumbersFactory.createNumber(residualInCurrency);
	}

	@Override
	public INumber getTotal() {
	    return TNumbersFactory.createNumber(total);
	}

	@Override
	public INumber getTotalInCurrency() {
	    return TNumbersFactory.createNumber(totalInCurrency);
	}

	@Override
	public boolean isDefaultCurrency() {
	    // Boxing into Boolean and unboxing for the boolean return gives the same value as the
	    // field.
	    return new Boolean(defaultCurrency);
	}

	@Override
	public IFPExtPaymentDescription[] getCouponDescription() {
	    // Entries keep the row order of ExtCouponDescTab.
	    return extCouponDescTab;
	}

	@Override
	public IFPExtPaymentDescription[] getCardDescription() {
	    return extCardDescTab;
	}

	@Override
	public INumber getMoneyTransfer() {
	    return TNumbersFactory.createNumber(moneyTransfer);
	}

	@Override
	public INumber getMoneyTransferInCurrency() {
	    return TNumbersFactory.createNumber(moneyTransferInCurrency);
	}
    }

    /**
     * Shift-level state, set in the constructor and only read afterwards.
     */
    IFPOperator locOper;
    String ecrNumber;
    IDateTime beginTime;
    IDateTime endTime;
    INumber totalIncome;
    INumber totalOutcome;
    INumber totalCashOut;
    INumber totalCashIn;
    INumber totalCash;
    INumber totalCashInForBill;
    INumber totalChange;
    INumber totalPrepaid;
    INumber totalBill;
    INumber totalSale;
    INumber totalDiscount;
    INumber totalPercentDiscount;
    INumber totalValueDiscount;
    IFPPayment[] payTab;
    Integer totalReceiptCount;
    Integer totalCanceledReceiptCount;
    Integer totalStornoCount;
    Integer totalPrepaidCount;
    Integer totalBillCount;
    INumber totalDeposit;
    INumber totalDepositReturned;

    /**
     * aOper, aBeginTime and aEndTime are stored as passed; all other values come from aData, which
     * must hold every field read below, including PaymentInfo.
     */
    TFPCustomShiftReportDef(IFPOperator aOper, UdrStruct aData, IDateTime aBeginTime, IDateTime aEndTime) throws EFiscalPrinterException {

	locOper = aOper;
	beginTime = aBeginTime;
	endTime = aEndTime;
	try {
	    
	    // ECRNumber is kept as the struct returned it; getECRNumber later builds a new String from
	    // it.
	    ecrNumber = aData.getFieldStringValue("ECRNumber");
	    totalIncome = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalIncome"));
	    totalOutcome = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalOutcome"));
	    totalCashIn = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalCashIn"));
	    totalCashOut = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalCashOut"));
	    totalCashInForBill = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalCashInForBill"));
	    totalChange = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalChange"));
	    totalCash = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalCash"));
	    // intValue() unboxes now and autoboxing stores the result, so these three counts are
	    // non-null Integers after construction.
	    totalReceiptCount = aData.getFieldIntegerValue("TotalReceiptCount").intValue();
	    totalCanceledReceiptCount = aData.getFieldIntegerValue("TotalCanceledReceiptCount").intValue();
	    totalStornoCount = aData.getFieldIntegerValue("TotalStornoCount").intValue();
	    totalDeposit = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalDeposit"));
	    totalDepositReturned = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalDepositReturned"));
	    totalPrepaid = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalPrepaid"));
	    // TotalPrepaidCount and TotalBillCount are stored as returned, without intValue;
	    // getTotalPrepaidCount and getTotalBillCount unbox them when called.
	    totalPrepaidCount = aData.getFieldIntegerValue("TotalPrepaidCount");
	    totalBill = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalBill"));
	    totalSale = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalSale"));
	    totalDiscount = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalDiscount"));
	    totalPercentDiscount = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalPercentDiscount"));
	    totalValueDiscount = TNumbersFactory.createNumber(aData.getFieldBigDecimalValue("TotalValueDiscount"));
	    totalBillCount = aData.getFieldIntegerValue("TotalBillCount");
	    // PaymentInfo is required, unlike the optional tables inside each row; its rows become
	    // payTab in the same order.
	    UdrTable tab = aData.getFieldTableValue("PaymentInfo");
	    // The array's runtime type is TFPPayment[], so storing any other IFPPayment in it would
	    // throw ArrayStoreException.
	    payTab = new TFPPayment[tab.getCount()];
	    for (int i = 0; i < tab.getCount(); i++) {
		UdrStruct aStruct = (UdrStruct) tab.getValue(i);
		// A failing row throws from TFPPayment's constructor, and no report object is created.
		payTab[i] = new TFPPayment(aStruct);
	    }
	} catch (UdrException e) {
	    e.printStackTrace();
	    // Wraps with the cause, as TFPPayment does, so read errors reach callers as
	    // EFiscalPrinterException.
	    throw new EFiscalPrinterException("Błąd podczas tworzenia TFPCustomShiftReportDef", e);
	}
    }

    @Override
    public IFPOperator getOperator() {
	// The operator object is returned as it was given to the constructor.
	return locOper;
    }

    @Override
    public String getECRNumber() {
	return new String(ecrNumber);
    }

    @Override
    public IDateTime getShiftBeginTime() {
	// Each call passes the stored time through TDateTimeFactory.createDateTime.
	return TDateTimeFactory.createDateTime(beginTime);
    }

    @Override
    public IDateTime getShiftEndTime() {
	return TDateTimeFactory.createDateTime(endTime);
    }

    @Override
    public INumber getTotalIncome() {
	return TNumbersFactory.createNumber(totalIncome);
    }

    @Override
    public INumber getTotalOutcome() {
	return TNumbersFactory.createNumber(totalOutcome);
    }

    @Override
    public IFPPayment[] getPaymentInfo() {
	// Returns the stored array, one entry per PaymentInfo row, possibly of length 0.
	return payTab;
    }

    @Override
    public INumber getTotalCashIn() {
	return TNumbersFactory.createNumber(totalCashIn);
    }

    @Override
    public INumber getTotalCashOut() {
	return TNumbersFactory.createNumber(totalCashOut);
    }

    @Override
    public INumber getTotalCash() {
	return TNumbersFactory.createNumber(totalCash);
    }

    @Override
    public INumber getTotalCashInForBill() {
	return TNumbersFactory.createNumber(totalCashInForBill);
    }

    @Override
    public INumber getTotalChange() {
	return TNumbersFactory.createNumber(totalChange);
    }

    @Override
    public int getTotalReceiptCount() {
	// new Integer followed by unboxing returns the same int as the field.
	return new Integer(totalReceiptCount);
    }

    @Override
    public int getTotalCanceledReceiptCount() {
	return new Integer(totalCanceledReceiptCount);
    }

    @Override
    public int getTotalStornoCount() {
	return new Integer(totalStornoCount);
    }

    @Override
    public INumber getTotalDeposit() {
	return TNumbersFactory.createNumber(totalDeposit);
    }

    @Override
    public INumber getTotalDepositReturned() {
	return TNumbersFactory.createNumber(totalDepositReturned);
    }

    @Override
    public INumber getTotalPrepaid() {
	return TNumbersFactory.createNumber(totalPrepaid);
    }

    @Override
    public int getTotalPrepaidCount() {
	// Unboxes the Integer stored directly from the struct in the constructor.
	return new Integer(totalPrepaidCount);
    }

    @Override
    public INumber getTotalSale() {
	return TNumbersFactory.createNumber(totalSale);
    }

    @Override
    public INumber getTotalDiscount() {
	return TNumbersFactory.createNumber(totalDiscount);
    }

    @Override
    public INumber getTotalValueDiscount() {
	return TNumbersFactory.createNumber(totalValueDiscount);
    }

    @Override
    public INumber getTotalPercentDiscount() {
	return TNumbersFactory.createNumber(totalPercentDiscount);
    }

    @Override
    public int getTotalBillCount() {
	// Like getTotalPrepaidCount, unboxes the value stored without intValue in the constructor.
	return new Integer(totalBillCount);
    }

    @Override
    public INumber getTotalCashSale() {
	// nie jest liczone, zawsze zero
	return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getTotalBill() {
	// Returns the TotalBill field read in the constructor; the matching count comes from
	// getTotalBillCount.
	return TNumbersFactory.createNumber(totalBill);
    }
}
