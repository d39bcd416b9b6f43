/*
 * Answers sale and refund requests locally, with no I/O: each call waits a fixed time, drives the
 * registered callback, then returns fixed card, terminal and acquirer data. The request's amount,
 * POS numbers, cashier name and shop info are copied into fields. A rare random draw asks the
 * callback for details, and that answer may reverse the transaction. Otherwise the callback is
 * asked to print an approval and then to close, and the output's realized flag follows these
 * answers. The returned objects read the instance fields only when their getters run, so a later
 * sale or refund changes what earlier outputs report.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.GregorianCalendar;
import java.util.Random;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TUposEftDemo implements IEftServer {
    /**
     * Modulus for the random draw in doSaleOrRefund. The details callback runs only when the
     * folded remainder is zero, so a larger value makes that path rarer.
     */
    private static final int ASK_FOR_DETAILS_RANDOM_FACTOR = 100;
    /**
     * Verification method reported in both the print input and the sale output. Because it is
     * signature, the close callback is what decides whether a transaction counts as realized.
     */
    private static final TUposEftEnums.EEFTClientAPI_CardHolderVerification ACCEPT_METHOD =
            TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature;


    /**
     * Result code returned by every output, whether or not the transaction was realized. Callers
     * must read getRealized for the real outcome.
     */
    private static final TUposEftEnums.EEFTClientAPI_ResultCode
            resultCode = TUposEftEnums.EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success;

    /* przechowuje adres obiektu zwrotnego */
    private IUposEftCallback locCallback;

    /**
     * Per-transaction copy of the request amount. It is echoed as both the printed amount and the
     * authorized amount, and is overwritten by the next sale or refund.
     */
    private int locAmount = 0;

    /**
     * These request values are overwritten on every sale or refund and are read back lazily by the
     * printable data objects.
     */
    private int locPOSNumber = 0;
    private int locPOSTransactionNumber = 0;
    private String locCashierName = "";
    private IShopInfo locShopInfo = null;

    /**
     * Outcome of the last transaction. It is false after a reversal or a refused close, true when
     * close succeeds, and it backs both getRealized and getNonRealizedReason.
     */
    private boolean locCloseResponse = false;
    /**
     * Set to true only when the details callback asks for a reversal. It is reset to false at the
     * start of each call, so a reversal never carries over.
     */
    private boolean locInfoReverse = false;

    /**
     * Direction of the transaction in progress, set by sale or refund before the shared logic
     * runs. The printable data turns it into the transaction type letter.
     */
    TUposEftEnums.EEFTClientAPI_TransactionType locDirection = null;

    /**
     * Must be called before sale or refund. Every call that is not reversed uses the callback, so
     * a missing listener leads to a NullPointerException.
     */
    @Override
    public void setCallbackListener(final IUposEftCallback aValue) {
        locCallback = aValue;
    }

    @Override
    public ISaleOutput sale( final ISaleInput pSaleInput) {
        // Records the direction first, because the printable data built later reads this field to
        // choose its type letter.
        locDirection = TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale;
        return doSaleOrRefund( pSaleInput);
    }

    @Override
    public ISaleOutput refund( final ISaleInput pSaleInput){
        // Same path as sale; only the stored direction differs.
        locDirection = TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Refund;
        return doSaleOrRefund( pSaleInput);
    }

    /**
     * Shared body of sale and refund. It stores the request, waits, optionally asks for details,
     * then either prints and closes or ends as reversed. It returns an output whose realized flag
     * and reason come from locCloseResponse.
     */
    private ISaleOutput doSaleOrRefund( final ISaleInput pSaleInput){
        // Both flags are cleared so that this call's outcome depends only on this call's callback
        // answers.
        locInfoReverse = false;
        locCloseResponse = false;

        // The request is read once here. Later changes to pSaleInput do not reach the output, but
        // changes to this object's fields do.
        locAmount = pSaleInput.getAmountTransaction();
        locPOSNumber = pSaleInput.getPOSNumber();
        locPOSTransactionNumber = pSaleInput.getPOSTransactionNumber();
        locCashierName = pSaleInput.getCashierName();
        locShopInfo = pSaleInput.getShopInfo();

        try {
            // Blocks the calling thread for 1.5 seconds before any callback runs. An interrupt
            // ends the wait early and the call continues.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }

        // roughly one call in ASK_FOR_DETAILS_RANDOM_FACTOR asks the callback for details
        int r;
        Random random = new Random();
        // nextInt may be negative, so the remainder lies in -99..99 and is folded to 0..99. For
        // example, -250 gives -50 and then 50, so no details are requested, while 300 gives 0 and
        // the callback runs.
        r = random.nextInt() % ASK_FOR_DETAILS_RANDOM_FACTOR;
        if (r < 0)
            r = r * -1;

        if (r == 0) {
            // The callback receives the card details below. The getReverse value of its answer
            // becomes locInfoReverse, and a null answer would throw here.
            locInfoReverse = locCallback.eftCallbackInfo(new IUposEftCallback.IInfoInput() {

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

                // The details input always asks for an approval code and never for a boss password
                // or a commercial code.
                public boolean isApprovalCodeNeeded() {
                    return true;
                }

                public String getReferralPhoneNumber() {
                    return "(000) 000-00-00";
                }

                public boolean isBossPasswordNeeded() {
                    return false;
                }

                public boolean isCommercialCodeNeeded() {
                    return false;
                }

                public TUposEftEnums.EEFTClientAPI_CommercialCodeType getCommercialCodeType() {
                    return null;
                }
            }).getReverse();

        }

        // A reversed transaction skips both printing and closing, and ends with realized false.
        if (!locInfoReverse) {
            // Asks the callback to print an approval. The plain getters below return mostly null
            // or zero, and the printable receipt data comes from getObjectAsPrintableData.
            locCallback.eftCallbackPrintApproval(new IUposEftCallback.IPrintInput() {

                public TUposEftEnums.EEFTClientAPI_TransactionType getTransactionType() {
                    return TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale;
                }

                public TUposEftEnums.EEFTClientAPI_CardHolderVerification
                getCardHolderVerification() {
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

                public TUposEftEnums.EEFTClientAPI_AuthorizationSource
                getAuthorizationSourceCode() {
                    return null;
                }

                // A new printable object is built on each call. Its POS, cashier, shop and amount
                // getters read the enclosing fields at call time, not when the object was created.
                public ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() {
                    return new ICardPaymentPrinter.IEFTPrintableData() {

                        public String getTransactionType() {
                            // Returns "S" when the current direction is sale and "R" for refund.
                            return (locDirection == TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale) ? "S" : "R";
                        }

                        public GregorianCalendar getDateTimeTransaction() {
                            // Each call returns the current time, so repeated reads of the
                            // transaction time can differ.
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

                        public int getPOSNumber() {
                            // These live reads return values from the most recent doSaleOrRefund
                            // call on this instance.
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

                        public INumber getCashbackAmountAuthorized() {
                            // The cashback amount is the shared ZERO constant. Each DCC getter
                            // creates a new number from its text on every call.
                            return TNumbersFactory.ZERO;
                        }

                        public INumber getDCC_ConversionCommision() {
                            return TNumbersFactory.createNumber("56.78");
                        }

                        public INumber getDCC_ConversionMarkUp() {
                            return TNumbersFactory.createNumber("90.12");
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
                    };
                }

                ;
            });
            // With signature verification, the callback's close answer becomes the realized flag.
            // Any other method would count as realized without asking.
            if (ACCEPT_METHOD == TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature) {
                locCloseResponse = locCallback.eftCallbackClose();
            }
            else {
                locCloseResponse = true;
            }
        }
        else
            locCloseResponse = false;

        // The output is built after all callbacks have run. getRealized and getNonRealizedReason
        // read locCloseResponse lazily, while the card, terminal and authorization getters return
        // constants.
        return new ISaleOutput() {

            public TUposEftEnums.EEFTClientAPI_ResultCode getResultCode() {
                // The result code stays the constant success value even when the transaction was
                // reversed or the close was refused.
                return resultCode;
            }

            public String getResultCodeAsMessage() {
                return "";
            }

            public boolean getRealized() {
                return locCloseResponse;
            }

            public TUposEftEnums.EEFTClientAPI_NonRealizedReason getNonRealizedReason() {
                // Reports no reason when the transaction is realized. Both a reversal from the
                // details callback and a refused close map to client cancellation.
                if (locCloseResponse)
                    return TUposEftEnums.EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_None;
                else
                    return TUposEftEnums.EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_Rev_ClientCancellation;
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
                // The full account number goes here, and the masked form is in the receipt getter
                // that follows.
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

            public TUposEftEnums.EEFTClientAPI_CardHolderVerification
            getCardHolderVerification() {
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
                // The authorized amount always equals the requested amount, matching the
                // full-approval authorization type.
                return locAmount;
            }

            public String getDateTimeAuthorization() {
                return "000000000000";
            }

            public TUposEftEnums.EEFTClientAPI_AuthorizationType
            getAuthorizationType() {
                return TUposEftEnums.EEFTClientAPI_AuthorizationType.eEFTClientAPI_AT_FullApproval;
            }


            public TUposEftEnums.EEFTClientAPI_DeclineReason getDeclineReason() {
                return TUposEftEnums.EEFTClientAPI_DeclineReason.eEFTClientAPI_DR_OK;
            }

            public TUposEftEnums.EEFTClientAPI_AuthorizationType getAcquirerResponseReason() {
                return TUposEftEnums.EEFTClientAPI_AuthorizationType.eEFTClientAPI_AT_FullApproval;
            }

            public TUposEftEnums.EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode() {
                return TUposEftEnums.EEFTClientAPI_AuthorizationSource.eEFTClientAPI_AS_Local;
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
                // The same message text is returned whatever the outcome, for both the screen and
                // the receipt.
                return "Przerwano operacj\u0119";
            }

            public String getMessage_Receipt() {
                return "Przerwano operacj\u0119";
            }

            public ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() {
                // Built the same way as the print-time data, except that the verification
                // indicator and approval code are empty strings here.
                return new ICardPaymentPrinter.IEFTPrintableData() {

                    public String getTransactionType() {
                        return (locDirection == TUposEftEnums.EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Sale) ? "S" : "R";
                    }

                    public GregorianCalendar getDateTimeTransaction() {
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

                    public int getPOSNumber() {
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
                        return locAmount;
                    }

                    public String getCardHolderVerificationIndicator() {
                        // This is empty here but "S" in the print-time copy, so the two printable
                        // objects differ in this field.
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

                    public INumber getCashbackAmountAuthorized() {
                        return TNumbersFactory.ZERO;
                    }

                    public INumber getDCC_ConversionCommision() {
                        return TNumbersFactory.createNumber("56.78");
                    }

                    public INumber getDCC_ConversionMarkUp() {
                        return TNumbersFactory.createNumber("90.12");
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
                };
            }

            ;
        };

    }
}
