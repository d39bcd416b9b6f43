/*
 * Runs one card sale or refund against an IEftServer and also acts as that server's callback
 * target, so prompts and receipt printing can happen while the server call is in progress.
 * executePayment reads track 2 from the card reader and calls sale or refund. It then sets the
 * editor's acceptance, account number and declined message from the result and prints the matching
 * confirmation. The server may call eftCallbackInfo for codes and passwords,
 * eftCallbackPrintApproval to print the receipt and record the verification method, and
 * eftCallbackClose to confirm a signature or offer a tear-off. These callbacks share editor,
 * cardHolderVerification and isFirstTicketPrinted with executePayment, so they rely on
 * executePayment having set the editor first.
 */
package pl.com.galnolix.cardpayment.uposeft;

import java.util.GregorianCalendar;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TCardPaymentTransactionUpos implements ICardPaymentTransaction, IUposEftCallback {

	private final ICardPaymentVisualEditorListener visualEditor;
	private final ICardPaymentPrinter printer;
	private final ICardPaymentPrintContainer printContainer;
	private final IEftServer eftServer;
	private final ISIngleSectionConfigParams cfgParams;
	
	/**
	 * Read once in the constructor (default true). When false, PIN-verified approval receipts go
	 * to printContainer instead of the printer, and eftCallbackClose never shows the tear-off
	 * dialog.
	 */
	private final boolean cfgPrintFirstPINReceipt;
	/**
	 * Read once in the constructor (default false). It has an effect only together with
	 * cfgPrintFirstPINReceipt, and then eftCallbackClose shows the tear-off dialog for
	 * non-signature verification.
	 */
	private final boolean cfgShowCutWindow;
	
	/**
	 * Cleared at the start of each payment and set by eftCallbackClose. When the result code is
	 * not Success, executePayment prints the printRTE receipt only if this flag is true.
	 */
	private boolean isFirstTicketPrinted = false;	
	/**
	 * Set by executePayment. eftCallbackPrintApproval reads the account number, POS, cashier and
	 * shop data from it, so it is null until a payment has started.
	 */
	private ICardPaymentEditor editor = null;
	/**
	 * Defaults to PIN until eftCallbackPrintApproval records the actual method; eftCallbackClose
	 * asks for signature confirmation when this is CHV_Signature or CHV_Signature_Identity.
	 */
	private TUposEftEnums.EEFTClientAPI_CardHolderVerification  cardHolderVerification = TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_PIN;
	/**
	 * Replaced by a new TInfoOutput on every eftCallbackInfo call; the new instance is what that
	 * call returns to the server.
	 */
	private TInfoOutput infoOutput = null;
	
    TCardPaymentTransactionUpos(IEftServer eftServer, ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer,
            ICardPaymentVisualEditorListener visualEditor, ISIngleSectionConfigParams cfgParams) {
       this.printer = printer;
       this.printContainer = printContainer;
       this.eftServer =  eftServer;
       this.visualEditor =  visualEditor;
       this.cfgParams = cfgParams;

       this.cfgPrintFirstPINReceipt = this.cfgParams.readParamAsBooleanWithDefault("PrintFirstPINReceipt", true);       
       this.cfgShowCutWindow = this.cfgParams.readParamAsBooleanWithDefault("ShowCutWindow", false);

       // Registers this object so the eftCallback methods below receive the server's requests
       // during sale or refund.
       eftServer.setCallbackListener(this);
    }	

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		this.editor = editor;
		
        String msrTrack2;
        
        // If reading track 2 throws, the method returns before the editor is locked or any editor
        // field is changed.
        try {
        	msrTrack2 = visualEditor.getMSRTrack2("Odczytaj kartę...");
        } catch (ECardPaymentException e) {
            return;
        }
        
        visualEditor.setMessage("Czekaj...");
        
        ISaleOutput output;
        
        try {
            visualEditor.lockEditor();
            
            // Reset for each attempt so that a ticket from an earlier attempt cannot enable the
            // printRTE receipt for this one.
            isFirstTicketPrinted = false;
            editor.setDeclinedMessage("");
            // Provisional account number taken from the first 16 characters of track 2. For
            // example, a 37-character track yields characters 0 to 15. A shorter track leaves the
            // account number unchanged until the result sets it.
            if (msrTrack2.length() >= 16) {
                editor.setAccountNumber(msrTrack2.substring(0, 16));
            }
        	
            // Both directions send the same TSaleInput; only the server method that receives it
            // differs.
            switch (editor.getDirection()) {
                case CPD_Sale:
                    output = eftServer.sale(new TSaleInput(msrTrack2, editor));
                    break;
                case CPD_Refund:
                    output = eftServer.refund(new TSaleInput(msrTrack2, editor));
                    break;
                default:
                    assert false : "Nieznany kierunek transakcji";
                    return;
            }
            
        } catch (ECardPaymentException e) {
            // Server failure: the editor is unlocked here, before the early return skips the
            // unlock at the end, and the session is closed as rejected with an empty account
            // number.
            visualEditor.unlockEditor();
            visualEditor.setMessage("Spróbuj jeszcze raz.\n" + e.getMessage());
    		editor.setSessionFinished(true);
    		editor.setAcceptance(false);
    		editor.setAccountNumber("");
            return;
        }
        
        // The server's account number replaces the provisional one. The receipt type follows the
        // verification method: any PIN variant prints through printRTAP, and signature or any
        // other method prints through printRTAS.
        if (output.getRealized()) {
            editor.setSessionFinished(true);
            editor.setAcceptance(true);
            editor.setAccountNumber(output.getPrimaryAccountNumber());
            editor.setDeclinedMessage("");
            visualEditor.setMessage("Trwa wydruk...");

            try {
                switch (output.getCardHolderVerification()) {
                	case eEFTClientAPI_CHV_PIN:   
                	case eEFTClientAPI_CHV_PIN_Identity:   
                	case eEFTClientAPI_CHV_PIN_Signature:   
                	case eEFTClientAPI_CHV_PIN_Signature_Identity:
                        printer.printRTAP(output.getObjectAsPrintableData(), false);
                        break;
                	case eEFTClientAPI_CHV_Signature:  
                	case eEFTClientAPI_CHV_Signature_Identity:
                		printer.printRTAS(output.getObjectAsPrintableData(), false);
                		break;
                	default:
                		printer.printRTAS(output.getObjectAsPrintableData(), false);
                		break;
                } 
            } catch (ECardPaymentPrinterException e) {
                // A printer error here leaves acceptance true and only reports the problem,
                // because the payment itself already succeeded.
                visualEditor.showErrorMessage("Transakcja UDANA! Pieniądze z konta pobrane. Nie udało się tylko wydruk potwierdzenia z powodu problemu z drukarką.", e);
            }
            
            visualEditor.setMessage("Zrealizowano");
            try {
				// Keeps the completion message visible for one second before the editor closes. An
				// interrupt only shortens the pause.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
            visualEditor.closeEditor();
            
        } else {
            editor.setSessionFinished(true);
            editor.setAcceptance(false);
            editor.setAccountNumber("");
        	
            try {
				// Printer errors here are ignored so that the decline handling below always runs.
				printer.freePrinter(false, false, "");
			} catch (ECardPaymentPrinterException e1) {
			}
            
            visualEditor.setMessage("Błąd. Trwa wydruk...");
            
            // Result code Success but not realized: the server's message becomes the declined
            // message. A client cancellation prints printRTC. Any other reason prints printRTD,
            // but only when the transaction number is above zero.
            if (output.getResultCode()  == TUposEftEnums.EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success) {
            	editor.setDeclinedMessage(output.getMessage());
	            if (output.getNonRealizedReason() == TUposEftEnums.EEFTClientAPI_NonRealizedReason.eEFTClientAPI_NRR_Rev_ClientCancellation) {
					try {
						printer.printRTC(output.getObjectAsPrintableData(), false);
					} catch (ECardPaymentPrinterException e) {
						visualEditor.showErrorMessage("Transakcja przerwana.", e);
					}
	            } else {
					try {
						if (output.getTransactionNumber() > 0) {
							printer.printRTD(output.getObjectAsPrintableData(), false);
						}
					} catch (ECardPaymentPrinterException e) {
						visualEditor.showErrorMessage("Transakcja nieudana.", e);
					}
	            }
           } else {
            	// Any result code other than Success: the declined message is built from the code,
            	// and printRTE runs only if eftCallbackClose already set isFirstTicketPrinted.
            	editor.setDeclinedMessage(output.getResultCodeAsMessage());

				try {
					if (isFirstTicketPrinted) {
					    printer.printRTE(output.getObjectAsPrintableData(), false);	            
					}
				} catch (ECardPaymentPrinterException e) {
					visualEditor.showErrorMessage("Transakcja nieudana.", e);
				}
           }
           visualEditor.setMessage("Odmowa !!!\n" + editor.getDeclinedMessage());
        }            	    
	    // Reached from both the realized and the declined branches; the exception branch unlocks
	    // on its own before returning.
	    visualEditor.unlockEditor();
	}


	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
	
	
	//implementacja interfejsu IUposEftCallback
	
	@Override
	public boolean eftCallbackClose() {
		// Uses the verification method stored by eftCallbackPrintApproval. For signature methods,
		// the cashier's yes/no answer is the result. For all other methods the result is true,
		// after the tear-off dialog if both config flags are set. Both branches set
		// isFirstTicketPrinted, and any throwable makes the result false.
		boolean result;
		
		try {
			if (cardHolderVerification == TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature
					|| cardHolderVerification == TUposEftEnums.EEFTClientAPI_CardHolderVerification.eEFTClientAPI_CHV_Signature_Identity) {
				result = visualEditor.getYesNo("Czy zgadza się podpis, płeć właściciela i numer karty?",  null, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER);

				isFirstTicketPrinted = true;
				visualEditor.setMessage("Czekaj...");
			} else {		
		        if (cfgShowCutWindow && cfgPrintFirstPINReceipt) {
		        	visualEditor.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.Ok, "Oderwij",
		                    "Oderwij wydruk",ICardPaymentVisualEditorListener.EVEInputMode.None , 0, 110, ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR, null);
		                visualEditor.setMessage("Czekaj...");
		        }
		        result = true;
				isFirstTicketPrinted = true;
			}
		} catch(Throwable e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}

	
	@Override
	public IInfoOutput eftCallbackInfo(IInfoInput input) {
		boolean proceed;
	
		// Each needed item is asked in turn: approval code, then boss password, then commercial
		// code. Declining one skips the rest. For example, accepting the approval code but
		// declining the password returns reverse true with only the approval code filled in.
		infoOutput = new TInfoOutput();
		
		try {		
			proceed = true;
			
			if (proceed) {
				if (input.isApprovalCodeNeeded()) {
					// The referral phone number from the input is placed in the prompt. The
					// entered text becomes the approval code only if the dialog is accepted.
					ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo(
							"Dzwoń do centrum!   Zatrzymaj kartę!\nNr tel.: " + 
							input.getReferralPhoneNumber() + 
							"\nWpisz kod podany przez centrum."
					);
					proceed = info.isAccepted();
					if (proceed) {
						infoOutput.setApprovalCode(info.getInfo());
					}
				}
			}
			if (proceed) {
				if (input.isBossPasswordNeeded()) {
					ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo("Wpisz hasło kierownika");
					proceed = info.isAccepted();
					if (proceed) {
						infoOutput.setBossPassword(info.getInfo());
					}
						
				}
			}
			if (proceed) {
				if (input.isCommercialCodeNeeded()) {
					ICardPaymentVisualEditorListener.IVEAdvInfo info = visualEditor.getInfo("Wpisz \"Commercial code\"");
					proceed = info.isAccepted();
					if (proceed) {
						infoOutput.setCommercialCode(info.getInfo());
					}
				}
			}			
			// True exactly when a prompt was declined; reverseReason keeps the client-cancellation
			// value set by the constructor.
			infoOutput.setReverse(!proceed);
		} catch(Throwable e) {
			e.printStackTrace();
			infoOutput.setReverse(false);
		}
		
		return infoOutput;
	}

	@Override
	public boolean eftCallbackPrintApproval(IPrintInput input) {
		boolean result;
		
		// Stored before anything can fail, so eftCallbackClose sees the method even if the
		// printing below throws.
		cardHolderVerification = input.getCardHolderVerification();
		
		try {
			try {
				visualEditor.setMessage("Trwa wydruk paragonu...");
				// The printer is freed with the editor's account number before the receipt prints.
				// If that throws, the error is shown and false is returned, skipping both the
				// receipt and the message reset at the end.
				printer.freePrinter(false, true, editor.getAccountNumber());					
			} catch(ECardPaymentPrinterException e) {
				visualEditor.setMessage("Błąd podczas wydruku paragonu:\n" + e.getMessage());
				return false;
			}
			
			visualEditor.setMessage("Trwa wydruk pokwitowania...");
			// Wraps the server's printable data so the POS number, POS transaction number, cashier
			// name and shop info come from the editor.
			TPrintableDataAdapter adapter = new TPrintableDataAdapter(
					input.getObjectAsPrintableData(), 
					editor.getPOSNumber(), 
					editor.getPOSTransactionNumber(), 
					editor.getCashierName(), 
					editor.getShopInfo());
			
	        switch (input.getCardHolderVerification()) {
	        	case eEFTClientAPI_CHV_PIN:   
	        	case eEFTClientAPI_CHV_PIN_Identity:   
	        	case eEFTClientAPI_CHV_PIN_Signature:   
	        	case eEFTClientAPI_CHV_PIN_Signature_Identity:
	        		if (cfgPrintFirstPINReceipt) {
	        			printer.printRTAP(adapter, false);
	        		} else {
	        			// With cfgPrintFirstPINReceipt false, the PIN receipt is handed to
	        			// printContainer rather than printed right away.
	        			printContainer.printRTAP(adapter, false);
	        		}
	                break;
	        	case eEFTClientAPI_CHV_Signature:  
	        	case eEFTClientAPI_CHV_Signature_Identity:
	        		printer.printRTAS(adapter, false);
	        		break;
	        	default:
	        		printer.printRTAS(adapter, false);
	        		break;
	        }
	        result = true;
		} catch(Throwable e) {
			e.printStackTrace();
			result = false;
		}
		
		visualEditor.setMessage("");
		
		return result;
	}

	@Override
	public void eftCallbackStatus(String message, int param) {
		try {
			visualEditor.setMessage(message);
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Server request built from track 2 and the editor. POS, cashier, shop and amount are read
	 * from the editor on every call rather than captured once. Account number, dates and tracks 1
	 * and 3 are empty, so track 2 alone identifies the card.
	 */
	private class TSaleInput implements ISaleInput {
        private final String track2;
        private final ICardPaymentEditor editor;
        
        TSaleInput(String track2Data, ICardPaymentEditor editor) {
            track2 = new String(track2Data);
            this.editor = editor;
        }

        @Override
        public String getAddress() {
        	return cfgParams.readParamAsStringWithDefault("HostIP", "127.0.0.1");
        }
        
        @Override
        public int getPOSNumber() {
        	return editor.getPOSNumber();
        }
        
        @Override
        public int getPOSTransactionNumber() {
        	return editor.getPOSTransactionNumber();
        }
        
        @Override
        public int getCashierNumber() {
        	return editor.getCashierNumber();
        }
        
        @Override
        public String getCashierName() {
        	return editor.getCashierName();
        }
        
        @Override
        public IShopInfo getShopInfo() {
        	return editor.getShopInfo();
        }


        @Override
        public String getPrimaryAccountNumber() {
            return "";
        }

        @Override
        public String getDateExpiration() {
            return "";
        }

        @Override
        public String getDateEffective() {
            return "";
        }

        @Override
        public String getTrack1Data() {
            return "";
        }

        @Override
        public String getTrack2Data() {
            return track2;
        }

        @Override
        public String getTrack3Data() {
            return "";
        }

        @Override
        public int getAmountTransaction() {
            // Amount in minor units: the editor amount times 100, converted with asInt. For
            // example, 12.34 gives 1234.
            return editor.getAmount().multiply(TNumbersFactory.createNumber(100)).asInt();
        }
        
        @Override
        public EEFTClientAPI_CardDataInputMode getCardDataInputMode() {
    		return EEFTClientAPI_CardDataInputMode.eEFTClientAPI_CDIM_MSRTrack2;
        }

		@Override
		public int getTimeout() {
			// Timeout comes from the config section and defaults to 60.
			return cfgParams.readParamAsIntWithDefault("Timeout", 60);
		}

    }
	
	/**
	 * Starts as a reversal with the client-cancellation reason and empty codes. eftCallbackInfo
	 * then sets reverse and fills in only the codes that were accepted.
	 */
	private class TInfoOutput implements IInfoOutput {
		private boolean reverse;
		private TUposEftEnums.EEFTClientAPI_ReverseReason reverseReason;
		private String approvalCode;
		private String bossPassword;
		private String commercialCode;
		
		TInfoOutput() {
			reverse = true;
			reverseReason = TUposEftEnums.EEFTClientAPI_ReverseReason.eEFTClientAPI_RR_ClientCancellation;
			approvalCode = "";
			bossPassword = "";
			commercialCode = "";
		}
		
		@Override
		public boolean getReverse() {
			return reverse;
		}

		@Override
		public TUposEftEnums.EEFTClientAPI_ReverseReason getReverseReason() {
			return reverseReason;
		}

		@Override
		public String getApprovalCode() {
			return approvalCode;
		}

		@Override
		public String getBossPassword() {
			return bossPassword;
		}

		@Override
		public String getCommercialCode() {
			return commercialCode;
		}
		
		void setApprovalCode(String approvalCode) {
			this.approvalCode = approvalCode;
		}
		
		void setBossPassword(String bossPassword) {
			this.bossPassword = bossPassword;
		}
		
		void setCommercialCode(String commercialCode) {
			this.commercialCode = commercialCode;
		}
		
		void setReverse(boolean reverse) {
			this.reverse = reverse;
		}
		
		void setReverseReason(TUposEftEnums.EEFTClientAPI_ReverseReason reverseReason) {
			this.reverseReason	= reverseReason;
		}		

	}

	
	/**
	 * Forwards most fields to the server's printable data. It replaces the POS number, POS
	 * transaction number, cashier name and shop info with values captured at construction. It
	 * returns fixed values for DCC statement and service, authorization method and text, EMV ATC,
	 * reference code and service.
	 */
	private class TPrintableDataAdapter implements ICardPaymentPrinter.IEFTPrintableData {
		
		private final ICardPaymentPrinter.IEFTPrintableData data;
		private final int POSNumber;
		private final int POSTransactionNumber;
		private final String CashierName;
		private final IShopInfo shopInfo;
		
		TPrintableDataAdapter(ICardPaymentPrinter.IEFTPrintableData data, 
				int POSNumber, 
				int POSTransactionNumber, 
				String cashierName,
				IShopInfo shopInfo) {
			this.data = data;
			this.POSNumber = POSNumber;
			this.POSTransactionNumber = POSTransactionNumber;
			this.CashierName = cashierName;
			this.shopInfo = shopInfo;
		}

		@Override
		public String getTransactionType() {
			return data.getTransactionType();
		}

		@Override
		public GregorianCalendar getDateTimeTransaction() {
			return data.getDateTimeTransaction();
		}

		@Override
		public String getCardAcceptorTerminalIdentification() {
			return data.getCardAcceptorTerminalIdentification();
		}

		@Override
		public String getCardAcceptorIdentificationCodeMID() {
			return data.getCardAcceptorIdentificationCodeMID();
		}

		@Override
		public int getTransactionNumber() {
			return data.getTransactionNumber();
		}

		@Override
		public int getBatchNumber() {
			return data.getBatchNumber();
		}

		@Override
		public int getSTAN() {
			return data.getSTAN();
		}

		@Override
		public int getPOSNumber() {
			return POSNumber;
		}

		@Override
		public int getPOSTransactionNumber() {
			return POSTransactionNumber;
		}

		@Override
		public String getCardName() {
			return data.getCardName();
		}

		@Override
		public String getCommercialCode() {
			return data.getCommercialCode();
		}

		@Override
		public String getCardDataInputModeIndicator() {
			return data.getCardDataInputModeIndicator();
		}

		@Override
		public String getPrimaryAccountNumber_Receipt() {
			return data.getPrimaryAccountNumber_Receipt();
		}

		@Override
		public GregorianCalendar getDateExpiration() {
			return data.getDateExpiration();
		}

		@Override
		public int getAmountTransaction() {
			return data.getAmountTransaction();
		}

		@Override
		public String getCardHolderVerificationIndicator() {
			return data.getCardHolderVerificationIndicator();
		}

		@Override
		public String getApprovalCode() {
			return data.getApprovalCode();
		}

		@Override
		public String getAuthorizationSourceCode() {
			return data.getAuthorizationSourceCode();
		}

		@Override
		public String getPOSCashierName() {
			return CashierName;
		}

		@Override
		public IShopInfo getPOSShopInfo() {
			return shopInfo;
		}

		@Override
		public String getMessageReceipt() {
			return data.getMessageReceipt();
		}

		@Override
		public String getResponseCode() {
			return data.getResponseCode();
		}

		@Override
		public INumber getCashbackAmountAuthorized() {
			return data.getCashbackAmountAuthorized();
		}

		@Override
		public INumber getDCC_ConversionCommision() {
			return data.getDCC_ConversionCommision();
		}

		@Override
		public String getDCC_ConversionMarkUp() {
			return data.getDCC_ConversionMarkUp();
		}

		@Override
		public INumber getDCC_ConversionRate() {
			return data.getDCC_ConversionRate();
		}

		@Override
		public INumber getDCC_CurrencyAmount() {
			return data.getDCC_CurrencyAmount();
		}

		@Override
		public String getDCC_CurrencyShortcut() {
			return data.getDCC_CurrencyShortcut();
		}

		@Override
		public String getDCC_Statement() {
			return "";
		}

		@Override
		public String getDCC_Service() {
			return "UPOS ETF";
		}

		@Override
		public String getEMV_AAC() {
			return data.getEMV_AAC();
		}

		@Override
		public String getEMV_AID() {
			return data.getEMV_AID();
		}

		@Override
		public String getEMV_ARQC() {
			return data.getEMV_ARQC();
		}

		@Override
		public String getEMV_TC() {
			return data.getEMV_TC();
		}

		@Override
		public AUTORIZATION_METHOD getAuthorizationMethod() {
			return AUTORIZATION_METHOD.UNKNOWN;
		}

		@Override
		public String getAuthorizationText() {
			return "";
		}

		@Override
		public String getEMV_ATC() {
			return "";
		}

		@Override
		public String getReferenceCode() {
			return "";
		}

		@Override
		public String getService() {
			return "";
		}		
	}

}
