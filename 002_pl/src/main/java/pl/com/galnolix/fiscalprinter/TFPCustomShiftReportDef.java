/*
 * Builds a read-only shift report from a UdrStruct record supplied by the caller, together with an
 * operator and the shift's start and end times. The constructor reads named fields, turns decimal
 * fields into INumber values through TNumbersFactory, and turns nested tables into arrays of
 * TFPPayment, TExtPaymentDesc and TFPCashInOutByExtType objects. Every getter then reads only what
 * the constructor stored, so the object must be fully built before use and is not changed
 * afterwards by this class. Report figures that the record does not carry come back as zero, false
 * or empty arrays rather than null.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCashInBillType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCashInOutByExtType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPWZByPaymentType;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implements the shift report interface for one shift's record; all data comes from the
 * constructor, and many interface methods return fixed zero or empty results.
 */
class TFPCustomShiftReportDef implements IFPCustomShiftReportDef {

    /**
     * Operator passed in by the caller; getOperator returns this same reference.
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
    /**
     * The four bill-type totals are set only by these initializers in this class, so their getters
     * return TNumbersFactory.ZERO.
     */
    INumber totalBillTypeBill = TNumbersFactory.ZERO;    
    INumber totalBillTypeEnergy = TNumbersFactory.ZERO;    
    INumber totalBillTypeNrb = TNumbersFactory.ZERO;    
    INumber totalBillTypePaySafe = TNumbersFactory.ZERO;
    /**
     * One TFPPayment per row of the PaymentInfo table, in table order.
     */
    IFPPayment[] payTab;
    Integer totalReceiptCount;
    Integer totalCanceledReceiptCount;
    Integer totalStornoCount;
    Integer totalPrepaidCount;
    Integer totalBillCount;
    INumber totalDeposit;
    INumber totalDepositReturned;
    /**
     * Starts as a zero-length array so getCashInByExtType returns an empty array, not null, when
     * the record has no CashInByExtType table.
     */
    IFPCashInOutByExtType[] locCashIn = new IFPCashInOutByExtType[0];
    IFPCashInOutByExtType[] locCashOut = new IFPCashInOutByExtType[0];
    /**
     * Starts true and nothing in this class assigns it, so isPrintZeroItems returns true.
     */
    boolean isPrintZeroItems = true;

    /**
     * Reads the whole record at once; a UdrException from any field read stops construction and is
     * rethrown as EFiscalPrinterException, so no half-filled report is returned.
     */
    TFPCustomShiftReportDef(IFPOperator locOper, UdrStruct udrStruct, IDateTime beginTime, IDateTime endTime) throws EFiscalPrinterException {
        super();

        this.locOper = locOper;
        this.beginTime = beginTime;
        this.endTime = endTime;

        try {
            // Field names are the keys in the UdrStruct; renaming one here without changing the
            // record's producer makes the read fail.
            ecrNumber = udrStruct.getFieldStringValue("ECRNumber");

            // Each decimal field is read as BigDecimal and wrapped with
            // TNumbersFactory.createNumber so the getters can hand out INumber values.
            totalIncome = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalIncome"));
            totalOutcome = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalOutcome"));
            totalCashIn = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalCashIn"));
            totalCashOut = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalCashOut"));
            totalCashInForBill = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalCashInForBill"));
            totalChange = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalChange"));
            totalCash = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalCash"));
            // These three counts are unboxed with intValue and boxed again on assignment, while
            // TotalPrepaidCount and TotalBillCount below are stored as the Integer the record
            // returns.
            totalReceiptCount = udrStruct.getFieldIntegerValue("TotalReceiptCount").intValue();
            totalCanceledReceiptCount = udrStruct.getFieldIntegerValue("TotalCanceledReceiptCount").intValue();
            totalStornoCount = udrStruct.getFieldIntegerValue("TotalStornoCount").intValue();
            totalDeposit = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalDeposit"));
            totalDepositReturned = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalDepositReturned"));
            totalPrepaid = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalPrepaid"));
            totalPrepaidCount = udrStruct.getFieldIntegerValue("TotalPrepaidCount");
            totalBill = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalBill"));
            totalSale = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalSale"));
            totalDiscount = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalDiscount"));
            totalPercentDiscount = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalPercentDiscount"));
            totalValueDiscount = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalValueDiscount"));
            totalBillCount = udrStruct.getFieldIntegerValue("TotalBillCount");

            // PaymentInfo is read without a hasField check, so the record must contain it, unlike
            // the two optional cash tables further down.
            UdrTable paymentInfo = udrStruct.getFieldTableValue("PaymentInfo");
            // Sized from the table count: a table with 3 rows gives an array of length 3, and 0
            // rows gives an empty array.
            payTab = new TFPPayment[paymentInfo.getCount()];
            for (int i = 0; i < paymentInfo.getCount(); i++) {
                // Each table row is cast to UdrStruct, so every row must be a nested struct.
                UdrStruct payment = (UdrStruct) paymentInfo.getValue(i);
                // TFPPayment reads the row's fields itself and wraps its own UdrException, so a
                // bad payment row fails the whole report.
                payTab[i] = new TFPPayment(payment);
            }

            // Optional table: only when the field exists is locCashIn replaced. For example, 2
            // rows become a length-2 array of items, each holding the row's ExtType, Count and
            // Value.
            if (udrStruct.hasField("CashInByExtType")) { 
                UdrTable cashIn = udrStruct.getFieldTableValue("CashInByExtType");
                locCashIn = new IFPCashInOutByExtType[cashIn.getCount()];
                for (int i = 0; i < cashIn.getCount(); i++) {
                    UdrStruct in = (UdrStruct) cashIn.getValue(i);
                    // Argument order is ExtType, Count, then Value as an INumber; the cash-out
                    // loop below builds items in the same order.
                    IFPCashInOutByExtType item = new TFPCashInOutByExtType(
                                    in.getFieldIntegerValue("ExtType"),
                                    in.getFieldIntegerValue("Count"),
                                    TNumbersFactory.createNumber(in.getFieldBigDecimalValue("Value")));
                    locCashIn[i] = item;
                }
            }
            // Same handling as the cash-in table: if the field is missing, locCashOut keeps its
            // empty initial array.
            if (udrStruct.hasField("CashOutByExtType")) { 
                UdrTable cashOut = udrStruct.getFieldTableValue("CashOutByExtType");
                locCashOut = new IFPCashInOutByExtType[cashOut.getCount()];
                for (int i = 0; i < cashOut.getCount(); i++) {
                    UdrStruct out = (UdrStruct) cashOut.getValue(i);
                    IFPCashInOutByExtType item = new TFPCashInOutByExtType(
                            out.getFieldIntegerValue("ExtType"),
                            out.getFieldIntegerValue("Count"),
                            TNumbersFactory.createNumber(out.getFieldBigDecimalValue("Value")));
                    locCashOut[i] = item;
                }
            }
        } catch (UdrException ex) {
            // The stack trace is printed before wrapping, and the original exception is kept as
            // the cause of the new one.
            ex.printStackTrace();
            // The message text comes from Messages under the key shown, not from the caught
            // exception.
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFPCustomShiftReportDef.Blad_podczas_tworzenia_TFPCustomShiftReportDef"), ex);
        }

    }

    @Override
    public IFPOperator getOperator() {
        return locOper;
    }

    @Override
    public String getECRNumber() {
        // Returns a new String object built from the stored ECR number rather than the field
        // reference.
        return new String(ecrNumber);
    }

    @Override
    public IDateTime getShiftBeginTime() {
        // Passes the stored begin time through TDateTimeFactory.createDateTime instead of
        // returning the field itself.
        return TDateTimeFactory.createDateTime(beginTime);
    }

    @Override
    public IDateTime getShiftEndTime() {
        return TDateTimeFactory.createDateTime(endTime);
    }

    @Override
    public INumber getTotalIncome() {
        // Like most INumber getters here, this passes the stored value through
        // TNumbersFactory.createNumber rather than returning the field directly.
        return TNumbersFactory.createNumber(totalIncome);
    }

    @Override
    public INumber getTotalOutcome() {
        return TNumbersFactory.createNumber(totalOutcome);
    }

    @Override
    public IFPPayment[] getPaymentInfo() {
        // Returns the payment array itself, so changes made to its elements by a caller are seen
        // by later callers.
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
        // The stored Integer is boxed again and then unboxed to the int return type.
        return new Integer(totalReceiptCount);
    }

    @Override
    public int getTotalInvoiceVATCount() {
        // Always 0; the record holds no VAT invoice count.
        return new Integer(0);
    }

    @Override
    public int getTotalInvoiceToReceiptCount() {
        // The record supplies no invoice-to-receipt count, so this is always zero.
        return new Integer(0);
    }

    @Override
    public int getTotalRefundToReceiptCount() {
        // The record supplies no refund-to-receipt count, so this is always zero.
        return new Integer(0);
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
        // totalPrepaidCount holds the Integer read straight from the record and is unboxed here to
        // int.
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
        // totalBillCount is also kept as the record's Integer and unboxed on return.
        return new Integer(totalBillCount);
    }

    @Override
    public INumber getTotalCashSale() {
        // Cash sale is not read from the record; the ZERO constant is returned as it is.
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getTotalBillTypeBill() {
        // The bill-type getters and getTotalBill return the stored fields directly, without a
        // factory call.
        return totalBillTypeBill;
    }

    @Override
    public INumber getTotalBillTypeNrb() {
        return totalBillTypeNrb;
    }

    @Override
    public INumber getTotalBillTypeEnergy() {
        return totalBillTypeEnergy;
    }

    @Override
    public INumber getTotalBillTypePaySafe() {
        return totalBillTypePaySafe;
    }

    @Override
    public INumber getTotalBill() {
        // totalBill was read from the TotalBill field in the constructor.
        return totalBill;
    }

	@Override
	public INumber getTotalCashOutConnectedWithReturns() {
		// Not part of the record; always reports zero.
		return TNumbersFactory.ZERO;
	}


	/**
	 * Holds one payment row of PaymentInfo: amounts by payment form, each in the base value and in
	 * the row's currency, plus optional coupon and card breakdown tables. It is an inner class, so
	 * each instance is tied to its report.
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
         * Empty by default so getCouponDescription returns an empty array when the row has no
         * ExtCouponDescTab.
         */
        IFPExtPaymentDescription[] extCouponDescTab = new IFPExtPaymentDescription[0];
        /**
         * Empty by default so getCardDescription returns an empty array when the row has no
         * ExtCardDescTab.
         */
        IFPExtPaymentDescription[] extCardDescTab = new IFPExtPaymentDescription[0];

        /**
         * Reads every field of a payment row; any UdrException, including one from a breakdown
         * row, becomes an EFiscalPrinterException with its own message key.
         */
        TFPPayment(UdrStruct udrStruct) throws EFiscalPrinterException {
            try {
                currencyCode = udrStruct.getFieldStringValue("CurrencyCode");
                currencyRate = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("CurrencyRate"));
                // IsDefaultCurrency is read as a boolean into a primitive field.
                defaultCurrency = udrStruct.getFieldBooleanValue("IsDefaultCurrency");
                cash = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Cash"));
                cashInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("CashInCurrency"));
                moneyTransfer = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("MoneyTransfer"));
                moneyTransferInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("MoneyTransferInCurrency"));
                card = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Card"));
                cardInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("CardInCurrency"));
                cardCode = udrStruct.getFieldStringValue("CardCode");

                check = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Check"));
                checkInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("CheckInCurrency"));
                checkNumber = udrStruct.getFieldStringValue("CheckNumber");

                credit = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Credit"));
                creditInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("CreditInCurrency"));
                creditCardCode = udrStruct.getFieldStringValue("CreditCardCode");

                coupon = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Coupon"));
                couponInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("CouponInCurrency"));

                residual = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Residual"));
                residualInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("ResidualInCurrency"));

                total = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Total"));
                totalInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("TotalInCurrency"));

                change = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("Change"));
                changeInCurrency = TNumbersFactory.createNumber(udrStruct.getFieldBigDecimalValue("ChangeInCurrency"));

                // For each breakdown row, Name, Value and ValueInCurrency are read. For example, a
                // table with 2 rows yields 2 TExtPaymentDesc entries in row order.
                if (udrStruct.hasField("ExtCouponDescTab")) {
                    UdrTable extCouponDesc = udrStruct.getFieldTableValue("ExtCouponDescTab");
                    extCouponDescTab = new IFPExtPaymentDescription[extCouponDesc.getCount()];

                    for (int i = 0; i < extCouponDesc.getCount(); i++) {
                        UdrStruct udrStruct1 = (UdrStruct) extCouponDesc.getValue(i);
                        String name = udrStruct1.getFieldStringValue("Name");
                        BigDecimal value = udrStruct1.getFieldBigDecimalValue("Value");
                        BigDecimal valueInCurr = udrStruct1.getFieldBigDecimalValue("ValueInCurrency");

                        // TExtPaymentDesc takes the value in currency before the base value;
                        // swapping these two arguments would swap what its getters report.
                        IFPExtPaymentDescription ret = new TExtPaymentDesc(name, valueInCurr, value);
                        extCouponDescTab[i] = ret;
                    }
                }
                // The card breakdown is parsed the same way as the coupon table, reusing the local
                // name extCouponDesc for the card table.
                if (udrStruct.hasField("ExtCardDescTab")) {
                    UdrTable extCouponDesc = udrStruct.getFieldTableValue("ExtCardDescTab");
                    extCardDescTab = new IFPExtPaymentDescription[extCouponDesc.getCount()];

                    for (int i = 0; i < extCouponDesc.getCount(); i++) {
                        UdrStruct udrStruct1 = (UdrStruct) extCouponDesc.getValue(i);
                        String name = udrStruct1.getFieldStringValue("Name");
                        BigDecimal value = udrStruct1.getFieldBigDecimalValue("Value");
                        BigDecimal valueInCurr = udrStruct1.getFieldBigDecimalValue("ValueInCurrency");

                        IFPExtPaymentDescription ret = new TExtPaymentDesc(name, valueInCurr, value);
                        extCardDescTab[i] = ret;
                    }
                }

            } catch (UdrException ex) {
                // Prints the trace, then wraps the error so the report constructor passes it on to
                // its caller.
                ex.printStackTrace();
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFPCustomShiftReportDef.Blad_podczas_tworzenia_TFPPayment"), ex);
            }

        }

        @Override
        public INumber getCard() {
            return TNumbersFactory.createNumber(card);
        }

        @Override
        public String getCardCode() {
            // Returns a new String built from the stored card code.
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
            // Returns a new String built from the stored check number.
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
            // Returns a new String built from the stored currency code.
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
            // Boxes the stored flag into a Boolean that is then unboxed to the boolean return
            // type.
            return new Boolean(defaultCurrency);
        }

        @Override
        public IFPExtPaymentDescription[] getCouponDescription() {
            // Returns the array itself, which is either filled by the constructor or the empty
            // initial array.
            return extCouponDescTab;
        }

        @Override
        public IFPExtPaymentDescription[] getCardDescription() {
            // Returns the card breakdown array itself, which is empty when the row had no
            // ExtCardDescTab.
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

		@Override
		public INumber getCardByCashierInCurrency() {
			// None of the by-cashier amounts are in the record, so each of these getters returns
			// the ZERO constant.
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getMoneyTransferByCashierInCurrency() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getCashByCashierInCurrency() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getCreditByCashierInCurrency() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getCouponByCashierInCurrency() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getCheckByCashierInCurrency() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getResidualByCashierInCurrency() {
			return TNumbersFactory.ZERO;
		}

    }

    @Override
    public INumber getTotalReceiptItemsCount() {
        // The record holds no item count, so zero is returned.
        return TNumbersFactory.ZERO;
    }

    @Override
    public Integer getReceiptWithDiscountCount() {
        // Converts the ZERO constant to an Integer instead of storing a separate zero count.
        return TNumbersFactory.ZERO.asInteger();
    }

    /**
     * Holds one coupon or card breakdown entry with its name, base value and value in currency.
     * Fields start as an empty name and zeros, and the constructor overwrites all three.
     */
    private class TExtPaymentDesc implements IFPExtPaymentDescription {

        private String locName = "";
        private INumber locValueInCurrency = TNumbersFactory.ZERO;
        private INumber locValue = TNumbersFactory.ZERO;

        /**
         * Parameter order is name, value in currency, then base value, as the TFPPayment
         * constructor passes them.
         */
        TExtPaymentDesc(String name, BigDecimal valueInCurr, BigDecimal value) {
            super();
            // The name is stored as a new String built from the argument.
            locName = new String(name);
            locValue = TNumbersFactory.createNumber(value);
            locValueInCurrency = TNumbersFactory.createNumber(valueInCurr);
        }

        @Override
        public String getName() {
            // Unlike the payment getters, these return the stored objects directly.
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

        @Override
        public String getDescription() {
            // No description is kept for a breakdown entry, so an empty string is always returned.
            return "";
        }
    }

    @Override
    public IFPCashInOutByExtType[] getCashInByExtType() {
        // Filled from CashInByExtType when present, otherwise the empty initial array.
        return locCashIn;
    }

    @Override
    public IFPCashInOutByExtType[] getCashOutByExtType() {
        // Filled from CashOutByExtType when present, otherwise the empty initial array.
        return locCashOut;
    }

    @Override
    public IFPCashInBillType[] getCashInBillTypes() {
        // A new empty array is built on each call; bill types for cash-in are not read from the
        // record.
        IFPCashInBillType[] ret = new IFPCashInBillType[0];
        return ret;
    }

    @Override
    public boolean isPaymentFormByCashier() {
        // Payment forms by cashier are not supported here, which matches the by-cashier payment
        // getters all returning zero.
        return false;
    }

    @Override
    public INumber getTotalInvoiceVat() {
        // None of the invoice VAT totals are in the record, so each of these getters returns ZERO.
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getTotalInvoiceVatPaymentCardDebit() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getTotalInvoiceVatPaymentCardCredit() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getTotalInvoiceToReceipt() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getTotalInvoiceVatMoneyTransfer() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getTotalInvoiceVatPaymentCard() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getTotalInvoiceVatCash() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public Integer getWZCount() {
        // The WZ, WZ-par and RW counts and totals are not in the record; counts return 0 and
        // totals return ZERO.
        return 0;
    }

    @Override
    public INumber getWZTotal() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getWZCashTotal() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getWZCardDebitTotal() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getWZCardCreditTotal() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public INumber getWZNotPaid() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public IFPWZByPaymentType[] getWZByPaymentType() {
        // A new empty array on each call, so callers never get null.
        return new IFPWZByPaymentType[0];
    }

    @Override
    public Integer getWZParCount() {
        return 0;
    }

    @Override
    public INumber getWZParTotal() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public Integer getRWCount() {
        return 0;
    }

    @Override
    public INumber getRWTotal() {
        return TNumbersFactory.ZERO;
    }

	@Override
	public boolean isPrintZeroItems() {
		// Returns the flag set at construction, which is true in this class.
		return isPrintZeroItems;
	}

}
