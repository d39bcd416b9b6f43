/*
 * Simulates a card payment terminal: sale and refund both record a direction and then run one
 * shared routine, while report prints a fixed daily summary. The shared routine copies the input
 * into instance fields and blocks for 1.5 seconds. It then asks the callback for extra data about
 * once in a hundred runs, and that answer may cancel the transaction; otherwise it has the
 * callback print an approval and asks the callback whether to close. The returned output and
 * printable objects are anonymous classes whose getters read the instance fields when called, not
 * when created, so a later sale or refund on the same instance changes what earlier results
 * report. setCallbackListener must come before any sale or refund, since every run calls the
 * callback.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.GregorianCalendar;
import java.util.Random;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_AuthorizationSource;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_AuthorizationType;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_CardHolderVerification;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_CommercialCodeType;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_DeclineReason;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_NonRealizedReason;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_ResultCode;
import pl.com.galnolix.cardpayment.uposeft.TUposEftEnums.EEFTClientAPI_TransactionType;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja tryby DEMO.
 */
class TUposEftDemo implements IEftServer {
    // współczynnik losowości przy decyzji czy pojawi się pytanie o dodatkowe dane
    private static final int ASK_FOR_DETAILS_RANDOM_FACTOR = 100;

    // metoda weryfikacji czy podpis lub hasło
    private static final EEFTClientAPI_CardHolderVerification ACCEPT_METHOD =
            EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature;

    // kod wyniku zwracany przez każdą transakcję
    private static final EEFTClientAPI_ResultCode resultCode =
            EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success;

    // obiekt do komunikacji zwrotnej
    private IUposEftCallback locCallback;

    // dane transakcji
    private int locAmount = 0;
    /**
     * These fields are filled by doSaleOrRefund and read back lazily by the printable data and
     * output getters, which is how the receipt and result show the caller's POS number,
     * transaction number, cashier and shop.
     */
    private int locPOSNumber = 0;
    private int locPOSTransactionNumber = 0;
    private String locCashierName = "";
    private IShopInfo locShopInfo = null;

    // parametr transakcji informujący czy nastąpi rejestracja sprzedaży
    private boolean locCloseResponse = false;

    /**
     * Set only when the random check prompts the callback for extra data, from the getReverse of
     * its answer; true skips printing and closing and leaves the transaction not realized.
     */
    private boolean locInfoReverse = false;

    // kierunek bieżącej transakcji
    EEFTClientAPI_TransactionType locDirection = null;

    /**
     * Must be called before sale or refund: each run calls locCallback either for extra data or
     * for printing, so with no listener set the run throws a NullPointerException.
     */
    public void setCallbackListener(IUposEftCallback callback) {
        locCallback = callback;
    }

    /**
     * The direction set here is what the printable data's getTransactionType turns into "S"; the
     * rest of the run is shared with refund.
     */
    public ISaleOutput sale(ISaleInput input) {
        locDirection = EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale;
        return doSaleOrRefund(input);
    }

    /**
     * Same path as sale; only the direction differs, so the printable data reports "R" instead of
     * "S".
     */
    public ISaleOutput refund(ISaleInput input) {
        locDirection = EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Refund;
        return doSaleOrRefund(input);
    }

    /**
     * Builds a daily report with fixed MID, TID and receipt range "120" to "125", adds six entries
     * and hands the printable form to the given printer, with no dependence on any earlier sale or
     * refund.
     */
    public void report(ICardPaymentPrinter reportPrinter) throws ECardPaymentException {
        // wypełniamy dane raportu
        final TCardPaymentDailyReportData reportData = new TCardPaymentDailyReportData();
        reportData.setDate(TDateTimeFactory.createDateTime());
        reportData.setMID("210987654321");
        reportData.setTID("123456789012");
        reportData.setReceiptBegin("120");
        reportData.setReceiptEnd("125");

        // Six entries follow, numbered 120 through 125 to match the receipt range: four sales, a
        // sale cancel at 122 and a refund at 125. The same variable is reassigned to a new object
        // for each entry.
        TCardPaymentDailyReportData.TDailyReportTransaction transaction =
                new TCardPaymentDailyReportData.TDailyReportTransaction();
        // Amounts are built from decimal strings by the numbers factory, so "12.49" keeps its two
        // decimal places; unused amounts use TNumbersFactory.ZERO rather than null.
        transaction.setAmount(TNumbersFactory.createNumber("12.49"));
        transaction.setAuthorizationCode("123");
        transaction.setAuthorizationMethod("R");
        transaction.setCardName("VISA");
        transaction.setCardNumber("**********123");
        transaction.setCardReadMethod("C");
        transaction.setCashback(TNumbersFactory.ZERO);
        transaction.setCurrencyAmount(TNumbersFactory.ZERO);
        transaction.setCurrencyName("");
        transaction.setDate(TDateTimeFactory.createDateTime());
        transaction.setTransactionNumber("120");
        transaction.setType(TCardPaymentDailyReportData.TransactionType.SALE);
        reportData.addTransaction(transaction);

        // Entry 121 is the only one with a foreign currency part: 1099.99 in the local amount with
        // 260.05 in "EUR"; the others leave the currency amount zero and the name empty.
        transaction = new TCardPaymentDailyReportData.TDailyReportTransaction();
        transaction.setAmount(TNumbersFactory.createNumber("1099.99"));
        transaction.setAuthorizationCode("781923");
        transaction.setAuthorizationMethod("R");
        transaction.setCardName("MASTERCARD");
        transaction.setCardNumber("**********879");
        transaction.setCardReadMethod("C");
        transaction.setCashback(TNumbersFactory.ZERO);
        transaction.setCurrencyAmount(TNumbersFactory.createNumber("260.05"));
        transaction.setCurrencyName("EUR");
        transaction.setDate(TDateTimeFactory.createDateTime());
        transaction.setTransactionNumber("121");
        transaction.setType(TCardPaymentDailyReportData.TransactionType.SALE);
        reportData.addTransaction(transaction);

        // Entry 122 is typed SALE_CANCEL, so a summary can tell it apart from the plain sales
        // around it.
        transaction = new TCardPaymentDailyReportData.TDailyReportTransaction();
        transaction.setAmount(TNumbersFactory.createNumber("2.19"));
        transaction.setAuthorizationCode("2345343");
        transaction.setAuthorizationMethod("C");
        transaction.setCardName("MASTERCARD");
        transaction.setCardNumber("**********123");
        transaction.setCardReadMethod("@");
        transaction.setCashback(TNumbersFactory.ZERO);
        transaction.setCurrencyAmount(TNumbersFactory.ZERO);
        transaction.setCurrencyName("");
        transaction.setDate(TDateTimeFactory.createDateTime());
        transaction.setTransactionNumber("122");
        transaction.setType(TCardPaymentDailyReportData.TransactionType.SALE_CANCEL);
        reportData.addTransaction(transaction);

        // Entry 123 is the only one with cashback, 20.00, on top of an amount of 187.59.
        transaction = new TCardPaymentDailyReportData.TDailyReportTransaction();
        transaction.setAmount(TNumbersFactory.createNumber("187.59"));
        transaction.setAuthorizationCode("9278933");
        transaction.setAuthorizationMethod("R");
        transaction.setCardName("MASTERCARD");
        transaction.setCardNumber("**********123");
        transaction.setCardReadMethod("C");
        transaction.setCashback(TNumbersFactory.createNumber("20.00"));
        transaction.setCurrencyAmount(TNumbersFactory.ZERO);
        transaction.setCurrencyName("");
        transaction.setDate(TDateTimeFactory.createDateTime());
        transaction.setTransactionNumber("123");
        transaction.setType(TCardPaymentDailyReportData.TransactionType.SALE);
        reportData.addTransaction(transaction);

        // Entries 124 and 125 carry the same amount, 14.50, and the same masked card number; 124
        // is a sale and 125 is typed REFUND.
        transaction = new TCardPaymentDailyReportData.TDailyReportTransaction();
        transaction.setAmount(TNumbersFactory.createNumber("14.50"));
        transaction.setAuthorizationCode("847123");
        transaction.setAuthorizationMethod("C");
        transaction.setCardName("VISA");
        transaction.setCardNumber("**********678");
        transaction.setCardReadMethod("S");
        transaction.setCashback(TNumbersFactory.ZERO);
        transaction.setCurrencyAmount(TNumbersFactory.ZERO);
        transaction.setCurrencyName("");
        transaction.setDate(TDateTimeFactory.createDateTime());
        transaction.setTransactionNumber("124");
        transaction.setType(TCardPaymentDailyReportData.TransactionType.SALE);
        reportData.addTransaction(transaction);

        transaction = new TCardPaymentDailyReportData.TDailyReportTransaction();
        transaction.setAmount(TNumbersFactory.createNumber("14.50"));
        transaction.setAuthorizationCode("847124");
        transaction.setAuthorizationMethod("C");
        transaction.setCardName("VISA");
        transaction.setCardNumber("**********678");
        transaction.setCardReadMethod("S");
        transaction.setCashback(TNumbersFactory.ZERO);
        transaction.setCurrencyAmount(TNumbersFactory.ZERO);
        transaction.setCurrencyName("");
        transaction.setDate(TDateTimeFactory.createDateTime());
        transaction.setTransactionNumber("125");
        transaction.setType(TCardPaymentDailyReportData.TransactionType.REFUND);
        reportData.addTransaction(transaction);

        // The printer is freed before the report is printed, and the report mode passed is
        // UNKNOWN.
        try {
            reportPrinter.freePrinter(false, false, "");
            reportPrinter.printCardPaymentDailyReport(
                    reportData.getAsPrintableData(),
                    ICardPaymentPrinter.REPORT_MODE.UNKNOWN);
        } catch (ECardPaymentPrinterException ex) {
            throw new ECardPaymentException(ex.getLocalizedMessage()); // przekształcamy wyjątek drukowania
        }
    }

    private ISaleOutput doSaleOrRefund(ISaleInput input) {
        // zerujemy stan poprzedniej transakcji
        locInfoReverse = false;
        // Both flags are reset on each run because locInfoReverse is assigned only when the random
        // prompt fires; without the reset, a cancel from an earlier run would carry over into this
        // one.
        locCloseResponse = false;

        // pobiera dane transakcji
        locAmount = input.getAmountTransaction();
        // Each value is copied as it stands from the input; for example getAmountAuthorized and
        // getAmountTransaction later both return whatever getAmountTransaction supplied here.
        locPOSNumber = input.getPOSNumber();
        locPOSTransactionNumber = input.getPOSTransactionNumber();
        locCashierName = input.getCashierName();
        locShopInfo = input.getShopInfo();

        // symuluje operację wykonywaną przez kartę
        try {
            // Blocks the calling thread for 1500 ms. An interrupt is caught and ignored, which
            // clears the thread's interrupt flag, and the run goes on.
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
        }

        // losuje czy terminal ma zażądać dodatkowych danych
        int rand = new Random().nextInt() % 100;
        // In Java the remainder keeps the dividend's sign, so nextInt() % 100 lies between -99 and
        // 99, and negating negatives gives 0 to 99. For example -250 % 100 is -50, which becomes
        // 50 and does not prompt; only a multiple of 100 gives 0.
        rand = (rand < 0 ? rand * -1 : rand);
        // Only a zero prompts, so about one run in a hundred asks the callback for extra data
        // before printing.
        if (rand == 0) {
            // The info request carries null for all the card acceptor, card name and account
            // fields, "0101" for both dates, no commercial code type, and a referral phone string.
            // The callback's answer is read through getReverse, and true cancels the transaction.
            locInfoReverse = locCallback.eftCallbackInfo(
                    new IUposEftCallback.IInfoInput() {
                        public String getCardAcceptorIdentificationCodeUID() {
                            return null;
                        }

                        public String getCardAcceptorIdentificationCodeMID() {
                            return null;
                        }

                        public String getCardAcceptorBusinessCode() {
                            return null;
                        }

                        public String getCardAcceptorName() {
                            return null;
                        }

                        public String getCardAcceptorStreet() {
                            return null;
                        }

                        public String getCardAcceptorCity() {
                            return null;
                        }

                        public String getCardAcceptorPostalCode() {
                            return null;
                        }

                        public String getCardAcceptorCountryCode() {
                            return null;
                        }

                        public String getCardAcceptorStoreNumber() {
                            return null;
                        }

                        public String getCardAcceptorTerminalIdentification() {
                            return null;
                        }

                        public String getCardAcceptorTerminalNumber() {
                            return null;
                        }

                        public String getCardName() {
                            return null;
                        }

                        public String getPrimaryAccountNumber() {
                            return null;
                        }

                        public String getDateExpiration() {
                            return "0101";
                        }

                        public String getDateEffective() {
                            return "0101";
                        }

                        // Tells the callback that an approval code is wanted, while the boss
                        // password and commercial code flags below are both false.
                        public boolean isApprovalCodeNeeded() {
                            return true;
                        }

                        public String getReferralPhoneNumber() {
                            return "(000) 555-00-00";
                        }

                        public boolean isBossPasswordNeeded() {
                            return false;
                        }

                        public boolean isCommercialCodeNeeded() {
                            return false;
                        }

                        public EEFTClientAPI_CommercialCodeType getCommercialCodeType() {
                            return null;
                        }
                    }
            ).getReverse();
        }

        // Reached on every run unless the callback asked for a reverse; this branch prints the
        // approval and then settles locCloseResponse.
        if (!locInfoReverse) { // rejestrujemy transakcję
            // drukuje paragon
            locCallback.eftCallbackPrintApproval(
                    new IUposEftCallback.IPrintInput() {

                        // The print input's own fields are mostly zero or null; the receipt
                        // content comes from getObjectAsPrintableData below.
                        public EEFTClientAPI_TransactionType getTransactionType() {
                            return EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale;
                        }

                        // Reports ACCEPT_METHOD, the same value that decides below whether closing
                        // needs the callback.
                        public EEFTClientAPI_CardHolderVerification getCardHolderVerification() {
                            return ACCEPT_METHOD;
                        }

                        public String getDateTimeTransaction() {
                            return null;
                        }

                        public String getCardAcceptorTerminalIdentification() {
                            return null;
                        }

                        public String getCardAcceptorIdentificationCodeMID() {
                            return null;
                        }

                        public int getTransactionNumber() {
                            return 0;
                        }

                        public int getBatchNumber() {
                            return 0;
                        }

                        public int getSTAN() {
                            return 0;
                        }

                        public int getPOSNumber() {
                            return 0;
                        }

                        public int getPOSTransactionNumber() {
                            return 0;
                        }

                        public String getCardName() {
                            return null;
                        }

                        public String getCommercialCode() {
                            return null;
                        }

                        public String getCardDataInputModeIndicator() {
                            return null;
                        }

                        public String getPrimaryAccountNumber_Receipt() {
                            return null;
                        }

                        public String getDateExpiration() {
                            return "0101";
                        }

                        public int getAmountTransaction() {
                            return 0;
                        }

                        public String getCardHolderVerificationIndicator() {
                            return null;
                        }

                        public String getApprovalCode() {
                            return null;
                        }

                        public EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode() {
                            return null;
                        }

                        // A new printable object is built on each call, and its getters read
                        // locDirection, locAmount and the POS fields when they are called.
                        public IEFTPrintableData getObjectAsPrintableData() {
                            return new IEFTPrintableData() {
                                public String getTransactionType() {
                                    // Compares against Sale only, so refund and a null direction
                                    // both give "R".
                                    return locDirection == EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale ? "S" : "R";
                                }

                                public GregorianCalendar getDateTimeTransaction() {
                                    // The no-argument GregorianCalendar holds the current time, so
                                    // each call gives the moment it was made rather than the
                                    // transaction time.
                                    return new GregorianCalendar();
                                }

                                public String getCardAcceptorTerminalIdentification() {
                                    return "123456789012";
                                }

                                public String getCardAcceptorIdentificationCodeMID() {
                                    return "210987654321";
                                }

                                public int getTransactionNumber() {
                                    return 1352;
                                }

                                public int getBatchNumber() {
                                    return 124;
                                }

                                public int getSTAN() {
                                    return 0;
                                }

                                public String getCardName() {
                                    return "VISA";
                                }

                                public String getCommercialCode() {
                                    return "";
                                }

                                public String getCardDataInputModeIndicator() {
                                    return "M";
                                }

                                public String getPrimaryAccountNumber_Receipt() {
                                    return "40000000********";
                                }

                                public GregorianCalendar getDateExpiration() {
                                    // GregorianCalendar months are zero-based, so the month
                                    // argument 11 stands for the twelfth month.
                                    return new GregorianCalendar(2007, 11, 15);
                                }

                                public int getAmountTransaction() {
                                    // Returns the amount copied from the input, which is how the
                                    // receipt shows the amount the caller asked for.
                                    return locAmount;
                                }

                                public String getCardHolderVerificationIndicator() {
                                    return "S";
                                }

                                public String getApprovalCode() {
                                    return "1234";
                                }

                                public String getAuthorizationSourceCode() {
                                    return "3";
                                }

                                public String getMessageReceipt() {
                                    return "";
                                }

                                public String getResponseCode() {
                                    return "";
                                }

                                public int getPOSNumber() {
                                    // The POS number, POS transaction number, cashier name and
                                    // shop info come from the last input copied into the shared
                                    // fields.
                                    return locPOSNumber;
                                }

                                public int getPOSTransactionNumber() {
                                    return locPOSTransactionNumber;
                                }

                                public String getPOSCashierName() {
                                    return locCashierName;
                                }

                                public IShopInfo getPOSShopInfo() {
                                    return locShopInfo;
                                }

                                public INumber getCashbackAmountAuthorized() {
                                    // Cashback is always ZERO here, unlike the daily report where
                                    // one entry carries 20.00.
                                    return TNumbersFactory.ZERO;
                                }

                                public INumber getDCC_ConversionCommision() {
                                    // The DCC values are fixed numbers built from decimal strings
                                    // and shown with the "EUR" shortcut below.
                                    return TNumbersFactory.createNumber("56.78");
                                }

                                public String getDCC_ConversionMarkUp() {
                                    // Unlike the other DCC values, the mark-up is returned as a
                                    // String, formatted with the pattern "0.00".
                                    return TNumbersFactory.createNumber("90.12").toStringFormatted("0.00");
                                }

                                public String getDCC_ConversionMarkUpText() {
                                    return "";
                                }

                                public INumber getDCC_ConversionRate() {
                                    return TNumbersFactory.createNumber("34.56");
                                }

                                public INumber getDCC_CurrencyAmount() {
                                    return TNumbersFactory.createNumber("78.90");
                                }

                                public String getDCC_CurrencyShortcut() {
                                    return "EUR";
                                }

                                public String getDCC_Statement() {
                                    return "";
                                }

                                public String getDCC_Service() {
                                    return "UPOS ETF";
                                }

                                public String getEMV_AAC() {
                                    return "4E41698BC32A6A50";
                                }

                                public String getEMV_AID() {
                                    return "";
                                }

                                public String getEMV_ARQC() {
                                    return "";
                                }

                                public String getEMV_TC() {
                                    return "A0000000032010";
                                }

                                public IEFTPrintableData.AUTORIZATION_METHOD getAuthorizationMethod() {
                                    // The authorization method is UNKNOWN, and the authorization
                                    // text, AID and ARQC around it are empty strings.
                                    return IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN;
                                }

                                public String getAuthorizationText() {
                                    return "";
                                }

                                public String getEMV_ATC() {
                                    return "";
                                }

                                public String getReferenceCode() {
                                    return "";
                                }

                                public String getService() {
                                    return "";
                                }
                            };
                        }
                    });

            // ACCEPT_METHOD is fixed to signature, so this branch is the one taken and the
            // callback decides whether to close. With any other constant the transaction would
            // close without asking.
            if (ACCEPT_METHOD == EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature) {
                // jak było potwierdzenie podpisem to wysyła zapytanie o możliwość zaakceptowania
                locCloseResponse = locCallback.eftCallbackClose();
            } else {
                // bez podpisu transakcja jest od razu zamykana
                locCloseResponse = true;
            }
        } else { // transakcja wycofana
            // A cancel requested through the info callback leaves the transaction not realized,
            // and no approval is printed.
            locCloseResponse = false;
        }

        // The output's result code is always Success, even when the transaction is not realized.
        // Realized state and its reason come from locCloseResponse, read when the getter is
        // called.
        return new ISaleOutput() {
            public EEFTClientAPI_ResultCode getResultCode() {
                return resultCode;
            }

            public String getResultCodeAsMessage() {
                return "";
            }

            public boolean getRealized() {
                // True only when the close callback agreed, or when a method other than signature
                // closed it at once; false after a cancel or a refused close.
                return locCloseResponse;
            }

            public EEFTClientAPI_NonRealizedReason getNonRealizedReason() {
                // A cancel from the info prompt and a refused close both map to client
                // cancellation; a closed transaction reports NRR_None.
                if (locCloseResponse) {
                    return EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_None;
                } else {
                    return EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_Rev_ClientCancellation;
                }
            }

            public String getCardAcceptorIdentificationCodeUID() {
                return "123456789012";
            }

            public String getCardAcceptorIdentificationCodeMID() {
                return "210987654321";
            }

            public String getCardAcceptorBusinessCode() {
                return "";
            }

            public String getCardAcceptorName() {
                return "Nazwa...";
            }

            public String getCardAcceptorStreet() {
                return "Ulica...";
            }

            public String getCardAcceptorCity() {
                return "Miasto...";
            }

            public String getCardAcceptorPostalCode() {
                return "00-000";
            }

            public String getCardAcceptorCountryCode() {
                return "PL";
            }

            public String getCardAcceptorStoreNumber() {
                return "01";
            }

            public String getCardAcceptorTerminalIdentification() {
                return "1";
            }

            public String getCardAcceptorTerminalNumber() {
                return "1";
            }

            public String getCardName() {
                return "VISA";
            }

            public String getPrimaryAccountNumber() {
                // Gives the full account number, while getPrimaryAccountNumber_Receipt below gives
                // the masked form meant for printing.
                return "4000000000000002";
            }

            public String getPrimaryAccountNumber_Receipt() {
                return "40000000********";
            }

            public int getCardSequenceNumber() {
                return 1;
            }

            public String getDateExpiration() {
                return "0101";
            }

            public String getDateEffective() {
                return "0101";
            }

            public String getCardCountryCode() {
                return "PL";
            }

            public EEFTClientAPI_CardHolderVerification getCardHolderVerification() {
                // Reports the same ACCEPT_METHOD that was given to the approval print input, so
                // the result and the printed approval agree on verification.
                return ACCEPT_METHOD;
            }

            public String getCardHolderVerificationIndicator() {
                return "S";
            }

            public String getDateTimeTransaction() {
                return "0101";
            }

            public int getTransactionNumber() {
                return 125;
            }

            public int getBatchNumber() {
                return 124;
            }

            public int getSTAN() {
                return 0;
            }

            public int getAmountAuthorized() {
                // Echoes the requested amount, so the authorized amount always equals the input
                // amount, with no partial approvals.
                return locAmount;
            }

            public String getDateTimeAuthorization() {
                return "000000000000";
            }

            public EEFTClientAPI_AuthorizationType getAuthorizationType() {
                // Authorization type, acquirer response reason, decline reason and source are
                // fixed to full approval, OK and local, whatever the realized state.
                return EEFTClientAPI_AuthorizationType.eEFTClientAPI_AT_FullApproval;
            }

            public EEFTClientAPI_DeclineReason getDeclineReason() {
                return EEFTClientAPI_DeclineReason.eEFTClientAPI_DR_OK;
            }

            public EEFTClientAPI_AuthorizationType getAcquirerResponseReason() {
                return EEFTClientAPI_AuthorizationType.eEFTClientAPI_AT_FullApproval;
            }

            public EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode() {
                return EEFTClientAPI_AuthorizationSource.eEFTClientAPI_AS_Local;
            }

            public String getApprovalCode() {
                return "1234";
            }

            public String getRetrievalReferenceNumber() {
                return "";
            }

            public String getCommercialCode() {
                return "";
            }

            public String getCardDataInputModeIndicator() {
                return "M";
            }

            public String getMessage() {
                // The same message text is returned whether or not the transaction was realized;
                // the receipt message below uses the same text.
                return "Przerwano operację";
            }

            public String getMessage_Receipt() {
                return "Przerwano operację";
            }

            // Builds the same fixed receipt data as the approval print, except that the
            // verification indicator and approval code are empty here, while the approval print
            // gives "S" and "1234".
            public IEFTPrintableData getObjectAsPrintableData() {
                return new IEFTPrintableData() {
                    public String getTransactionType() {
                        // Same mapping as the approval print: Sale gives "S", anything else
                        // including null gives "R".
                        return (locDirection == EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale) ? "S" : "R";
                    }

                    public GregorianCalendar getDateTimeTransaction() {
                        // Each call returns the current time, so this may differ from the time
                        // shown on the approval print.
                        return new GregorianCalendar();
                    }

                    public String getCardAcceptorTerminalIdentification() {
                        return "123456789012";
                    }

                    public String getCardAcceptorIdentificationCodeMID() {
                        return "210987654321";
                    }

                    public int getTransactionNumber() {
                        return 1352;
                    }

                    public int getBatchNumber() {
                        return 124;
                    }

                    public int getSTAN() {
                        return 0;
                    }

                    public String getCardName() {
                        return "VISA";
                    }

                    public String getCommercialCode() {
                        return "";
                    }

                    public String getCardDataInputModeIndicator() {
                        return "M";
                    }

                    public String getPrimaryAccountNumber_Receipt() {
                        return "40000000********";
                    }

                    public GregorianCalendar getDateExpiration() {
                        return new GregorianCalendar(2007, 11, 15);
                    }

                    public int getAmountTransaction() {
                        // Reads locAmount at call time, so a later sale or refund on this instance
                        // changes the amount this object reports.
                        return locAmount;
                    }

                    public String getCardHolderVerificationIndicator() {
                        return "";
                    }

                    public String getApprovalCode() {
                        return "";
                    }

                    public String getAuthorizationSourceCode() {
                        return "3";
                    }

                    public String getMessageReceipt() {
                        return "";
                    }

                    public String getResponseCode() {
                        return "";
                    }

                    public int getPOSNumber() {
                        // The POS fields come from the shared fields as they stand when called,
                        // like the amount above.
                        return locPOSNumber;
                    }

                    public int getPOSTransactionNumber() {
                        return locPOSTransactionNumber;
                    }

                    public String getPOSCashierName() {
                        return locCashierName;
                    }

                    public IShopInfo getPOSShopInfo() {
                        return locShopInfo;
                    }

                    public INumber getCashbackAmountAuthorized() {
                        return TNumbersFactory.ZERO;
                    }

                    public INumber getDCC_ConversionCommision() {
                        return TNumbersFactory.createNumber("56.78");
                    }

                    public String getDCC_ConversionMarkUp() {
                        // Formatted to a String with "0.00", matching the approval print's
                        // mark-up.
                        return TNumbersFactory.createNumber("90.12").toStringFormatted("0.00");
                    }

                    public String getDCC_ConversionMarkUpText() {
                        return "";
                    }

                    public INumber getDCC_ConversionRate() {
                        return TNumbersFactory.createNumber("34.56");
                    }

                    public INumber getDCC_CurrencyAmount() {
                        return TNumbersFactory.createNumber("78.90");
                    }

                    public String getDCC_CurrencyShortcut() {
                        return "EUR";
                    }

                    public String getDCC_Statement() {
                        return "";
                    }

                    public String getDCC_Service() {
                        return "UPOS ETF";
                    }

                    public String getEMV_AAC() {
                        return "4E41698BC32A6A50";
                    }

                    public String getEMV_AID() {
                        return "";
                    }

                    public String getEMV_ARQC() {
                        return "";
                    }

                    public String getEMV_TC() {
                        return "A0000000032010";
                    }

                    public IEFTPrintableData.AUTORIZATION_METHOD getAuthorizationMethod() {
                        // UNKNOWN here as in the approval print, and the trailing text, ATC,
                        // reference and service fields are empty strings.
                        return IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN;
                    }

                    public String getAuthorizationText() {
                        return "";
                    }

                    public String getEMV_ATC() {
                        return "";
                    }

                    public String getReferenceCode() {
                        return "";
                    }

                    public String getService() {
                        return "";
                    }
                };
            }
        };
    }
}
