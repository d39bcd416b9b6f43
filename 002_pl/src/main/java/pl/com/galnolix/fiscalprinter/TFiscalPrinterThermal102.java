package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {
    protected int lineNo;
    protected int packageNo;
    protected INumber total;
    protected TStatusThermal status;	
    protected long lastInitTime;
    protected IFPOperator operator;
    
    //dane używane przez wydruk paragonu:
    protected String ecrNumber;
    protected String shopNumber;
    
    // dane operatora, na którego jest zalogowana drukarka
    protected boolean operatorIsLogOn;
    protected IFPOperator operatorLogOn;
    protected String ecrNumberLogOn;
    
    protected INumber totalDiscount;
    
    
    /**
     * dfParNum holds the printer's last receipt number at the moment the receipt was opened.
     * beginFiscalReceipt uses it to tell whether an interrupted receipt was printed.
     */
    protected class TTransactionId implements IFPTransactionId {
        final String systemNo;  
        final int dfParNum; 
        boolean simulateMode; 
        INumber totalFV;
        
        TTransactionId(String aSystemNo, int aDfParNum) {
            simulateMode = false;        	
            totalFV = TNumbersFactory.ZERO;
            // The transaction keeps its own String for the system number. The number is compared
            // with compareTo when a receipt is resumed.
            systemNo = new String(aSystemNo);
            dfParNum = aDfParNum;
        }        
    }    
    
    /**
     * Zerowanie po wydruku paragonu
     */
    protected void resetReceipt() {
    	lineNo = 1;
    	packageNo = 1;    
    	packagesSold.clear();
        packagesReturned.clear();
        // zerowanie sum paragonu
        total = TNumbersFactory.ZERO;
        totalDiscount = TNumbersFactory.ZERO;
    }
    
    public TFiscalPrinterThermal102(ISIngleSectionConfigParams aFiscalPrinterCfg, ISIngleSectionConfigParams aPrintsCfg, IEventJournal aEventJournal, ISerialPort aPort) throws EFiscalPrinterException {
        super(aFiscalPrinterCfg, aPrintsCfg, aEventJournal, aPort);
        status = new TStatusThermal();
        lastInitTime = 0;  
        operatorIsLogOn = false;
        totalDiscount = TNumbersFactory.ZERO;
        resetReceipt();
    }

    @Override
    public int getMaxLinesCount() {
        return 250; 
    }	
    
    /* Otwiera port komunikacyjny */
    protected void openConnection() throws EFiscalPrinterException {
        if(port.isActive())
            return;
        try {
            /* wersja na TCP-IP */
        	if (cfgPortName.contains(":")) {
        		port.open(cfgPortName);
        	}
        	else {
	            port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);  
        	}
            port.setRTS(true);
            port.setDTR(true);
            port.setTimeout(5000);
        }
        catch(ESerialPortException ex) {
            throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_otwarcia_portu_komunikacyjnego"),
                                               getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }
        
        
        // Close the open transaction on the printer only when there is no receipt object for it.
        // If openedReceiptId is set, the transaction is kept so beginFiscalReceipt can recognise
        // and resume it.
        if (isInTransaction()) {
        	 if (openedReceiptId == null)
	         	// Otwarta transakcja bez obiektu określającego aktualnie otwarty paragon -
	        	 // trzeba ją awaryjnie zamknąć.
        		 sendOnly(calculateChecksum("\u001bP0$e"));  	          	 	
        }

        long newTime = System.currentTimeMillis();
        // pierwsze uruchomienie lub ostatnie uruchomienie było ponad 10 minut temu ?
        if (newTime - 10*60*1000 > lastInitTime) { 
        	lastInitTime = newTime;
        	initialize();        	
        }        
    }
    
    @Override
    public void closeConnection() {
        if( port != null && port.isActive()) port.close();        
    }

    
    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator aOperator, String aEcrNumber, String aSystemNo, boolean aPosReceipt, IFPAirlineTicketInfo aAirline, String aShopNumber) throws EFiscalPrinterException {
     
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.#############_Rozpoczecie_transakcji_nr_sys._") + aSystemNo + " #################", 1);
        // A transaction still open on the printer is closed without waiting for a reply before the
        // new one starts.
        if (isInTransaction()) {
        	// aktualnie jest otwarta transakcja - zamknij ją przed rozpoczęciem nowej
        	sendOnly(calculateChecksum("\u001bP0$e"));          	
        }
        
        // Ustaw obowiązująego operatora
        operator = aOperator;    
        // Ustaw obowiązujący numer kasy
        ecrNumber = aEcrNumber;
        // Ustaw obowiązujący oddział
        shopNumber = aShopNumber;
        // Pobór danych statusowych
        readStatus();        
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_Numer_ostatniego_par._na_drukarce_") + status.parNum, 1);
        // Paragon kiedyś otworzony, nie zniszczony
        if (openedReceiptId != null) {
            debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___###_Istnieje_niezniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu"), 0); 
            // i dotyczył tej samej transakcji (numer systemowy musi być taki sam)
            if (aSystemNo.compareTo(((TTransactionId)openedReceiptId).systemNo) == 0) {
                debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___#_-_numer_systemowy_zgadza_sie_z_biezacym"), 0);
                // i numer paragonu nie zmienił się od tamtego razu - czyli paragon się nie drukował
                if (status.parNum == ((TTransactionId)openedReceiptId).dfParNum) {
                    debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___#_-_brak_zmiany_numeru_paragonu_na_drukarce._Czyli_poprzednim_razem_paragon_sie_nie_wydrukowal"), 0);
                    // W takiej sytuacji obiekt openedReceiptId jest tworzony od zera
                    openedReceiptId = null;
                }
                else {
                    debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___#_-_zmiana_numeru_paragonu_na_drukarce_") + ((TTransactionId)openedReceiptId).dfParNum + Messages.getInstance().getString("TFiscalPrinterThermal102._na_")+status.parNum, 0);
                    debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___#_-_praca_w_trybie_symulacji_drukowania._Tego_paragonu_nie_nalezy_drukowac"), 0);
                    ((TTransactionId)openedReceiptId).simulateMode = true;
                }
            }
            else {
            	debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___#_-_numer_systemowy_sie_nie_zgadza"), 0);
            	openedReceiptId = null;	
            }
        }
        // A new receipt is opened on the printer only here. A receipt in simulate mode skips this
        // and reuses the old transaction object.
        if (openedReceiptId == null) {
            // Nie wykryto paragonu, który był w trakcie wykonywania i przerwany do kontynuacji
            // Tworzę zatem nową transakcję
            
            // kod kreskowy z numeru systemowego:
            String sysNo = createBarCode(aSystemNo, aEcrNumber, null, null);
            if(aAirline == null) {
            	sendBeginReceipt(sysNo);
            }
            else {
            	// na potrzeby linii lotniczych
            	sendBeginReceiptTF(aAirline);
            }
            openedReceiptId = new TTransactionId(aSystemNo, status.parNum);
        }

        // W celu ponownego prawidłowego użycia czyszczę wartości "akumulatorów"
        resetReceipt();
		return openedReceiptId;
    }
    
    protected void sendBeginReceipt(String aSysNo) throws EFiscalPrinterException {
        if( cfgPrintBarcodeSystemNo ) {
            sendAndCheck(calculateChecksum("\u001bP0;1$h##"+aSysNo+"#\r"));    
        }
        else {
            sendAndCheck(calculateChecksum("\u001bP0$h"));                
        }
    }
    
	protected void sendBeginReceiptTF(IFPAirlineTicketInfo airTicketInfo) throws EFiscalPrinterException {
		String code1 = "";				
		String lot1 = "", pass1 = "", ticket1 = "", code2 = "", lot2 = "", pass2 = "", ticket2 = "";
		int promoL = 0; 
		StringBuilder promoS = new StringBuilder();		

		checkAirTicketInfo(airTicketInfo);
		if(airTicketInfo.getFlightLegs().length == 0) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Lista_elementow_podrozy_(getFlightLegs)_musi_zawierac_co_najmniej_jeden_element"));
		}
		
		// && binds tighter than ||, so this throws when the destination code is empty, or when all
		// three first-leg fields (boarding pass, flight and ticket number) are empty.
		if(airTicketInfo.getDestinationAirportCode().isEmpty() ||
				airTicketInfo.getFlightLegs()[0].getBoardingPassNo().isEmpty() &&
				airTicketInfo.getFlightLegs()[0].getFlightNo().isEmpty() &&
				airTicketInfo.getFlightLegs()[0].getTicketNo().isEmpty())
		{
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Obowiazkowe_pola_to_nazwa_portu_docelowego_oraz_jeden_z_trzech_nr_lotu,_nr_biletu,_nr_karty_pokladowej"));
		}
		
		// The destination and second-leg airport codes go through strMinMax with 3 and 3. The
		// other fields are cut to at most 20, 32 and 30 characters.
		code1 = TTools.strMinMax(airTicketInfo.getDestinationAirportCode(),3,3,'.');
		lot1 = TTools.strMax(airTicketInfo.getFlightLegs()[0].getBoardingPassNo(),20); 		
		pass1 = TTools.strMax(airTicketInfo.getFlightLegs()[0].getFlightNo(),32); 
		ticket1 = TTools.strMax(airTicketInfo.getFlightLegs()[0].getTicketNo(),30);
		if(airTicketInfo.getFlightLegs().length > 1) {
			code2 = TTools.strMinMax(airTicketInfo.getFlightLegs()[1].getStartingAirportCode(),3,3,'.');
			lot2 = TTools.strMax(airTicketInfo.getFlightLegs()[1].getBoardingPassNo(),20);
			pass2 = TTools.strMax(airTicketInfo.getFlightLegs()[1].getFlightNo(),32);
			ticket2 = TTools.strMax(airTicketInfo.getFlightLegs()[1].getTicketNo(),30);
		}
		// promoL is a bit mask with one bit per field, and promoS holds the non-empty fields in
		// the same bit order, each ended by "\r". For example, code1, lot1 and ticket1 give 1+2+8
		// = 11. Second-leg fields are added only when a second leg exists, because their defaults
		// are empty.
		if (!code1.isEmpty()) {
			promoL++;
			promoS.append(code1 +"\r");
			
			if (!lot1.isEmpty()) {
				promoL = promoL + 2;
				promoS.append(lot1+ "\r");
			}
			if (!pass1.isEmpty()) {
				promoL = promoL + 4;
				promoS.append(pass1+"\r");
			}
			if (!ticket1.isEmpty()) {
				promoL = promoL + 8;
				promoS.append(ticket1+"\r");
			}
			if (!code2.isEmpty()) {
				promoL = promoL + 16;
				promoS.append(code2+"\r");
			}
			if (!lot2.isEmpty()) {
				promoL = promoL + 32;
				promoS.append(lot2+"\r");
			}
			if (!pass2.isEmpty()) {
				promoL = promoL + 64;
				promoS.append(pass2+"\r");
			}
			if (!ticket2.isEmpty()) { 
				promoL = promoL + 128;
				promoS.append(ticket2+"\r");			
			}
			
			sendAndCheck(calculateChecksum(String.format("\u001bP%d$H%s", promoL, promoS)));
			sendAndCheck(calculateChecksum(String.format("\u001bP0;1$k%s\r",code1)));
		}
		else {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Dane_lotu_musza_zawierac_co_najmniej_port_docelowy"));
		}
	}    
    
    @Override
    public void endFiscalReceipt(IFPTransactionId aTransactionId, INumber aTotalReceipt, IFPDiscount aDiscount, IFPPayment[] aPayments, IFPTransactionExtInfo[] aAddInfo) throws EFiscalPrinterException {
        String ctrLine = "";
        int ctrLines = 0;    
        int payCount = 0;
        String codePayment = "";
        String objPayment = "";
        String namePayment = "";
        INumber payCash = TNumbersFactory.createNumber(0);
        String codeOrderS = "";
        String codeOrderR = "";
        String qtyS = "";
        String qtyR = "";
        String priceS = "";
        String priceR = "";
        
        int typRabatw = 0;
        throwBadReceiptId(aTransactionId);
        // W trybie symulacji paragon nie jest drukowany
        if ((aTransactionId != null) && ((TTransactionId)aTransactionId).simulateMode) {
        	// Simulate mode   
        	openedReceiptId = null;
        	return;
        }
        
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_TOTAL_przyslany_z_paragonu_") + aTotalReceipt, 0);
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_TOTAL_obliczony_przez_sterownik_") + total, 0);
        if(!packagesReturned.isEmpty())
            debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        if(!packagesSold.isEmpty())
            debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        /* Obsluga linii dodatkowych */
        if(cfgDodLinia[0].length() != 0) {
            ctrLines = ctrLines +1 ;
            ctrLine = ctrLine + TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
        } 
        if(cfgDodLinia[1].length() != 0) {
            ctrLines = ctrLines +1 ;
            ctrLine = ctrLine + TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
        } 
        if(cfgDodLinia[2].length() != 0) {
            ctrLines = ctrLines +1 ;
            ctrLine = ctrLine + TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
        }
        // Rodzaj rabatu globalnego
        switch(aDiscount.getType()) {
            case NONE:
                if (!aDiscount.getValue().isZero()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Niezdefiniowany_rodzaj_rabatu"),
                                                      getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                typRabatw = 0;
                break;
            case RATE:
                if (aDiscount.getValue().signum() > 0)
                    typRabatw = 1;
                else
                    typRabatw = 2;
                break;
            case VALUE:
                if (aDiscount.getValue().signum() > 0)
                    typRabatw = 3;
                else
                    typRabatw = 4;
                break;
        }       
        
        /* Opakowania sprzedane i zwrócone */
        for(int i = 0; i < packagesSold.count(); i++) {
            codeOrderS = codeOrderS + (i+1) + "\r";
            qtyS = qtyS + packagesSold.get(i).getAmount().toStringFormatted("0.00")+"\r";
            priceS = priceS + packagesSold.get(i).getPrice().toStringFormatted("0.00")+"/";
        }            
        for(int i = 0; i < packagesReturned.count(); i++) {
            codeOrderR = codeOrderR + (i+1) + "\r";
            qtyR = qtyR + packagesReturned.get(i).getAmount().toStringFormatted("0.00")+"\r";
            priceR = priceR + packagesReturned.get(i).getPrice().toStringFormatted("0.00")+"/";
        }
        
        /* formy platnosci */
        for (IFPPayment pay : aPayments) {
            if(pay.isDefaultCurrency()) {

                if(!pay.getCash().isZero()) {
                    payCash = pay.getCash();
                }
                
                if(!pay.getCard().isZero()) {
                    for (IFPExtPaymentDescription cardInfo : pay.getCardDescription()) {
                        payCount = payCount +1 ;
                        // Each card description becomes one entry in three parallel lists: a code
                        // ended by ";", a name ended by "\r", and an amount ended by "/".
                        // sendPayments reads entry i from each list, so every branch must append
                        // to all three.
                        codePayment = codePayment + "1;";
                        String cardName = cardInfo.getName().toLowerCase();
                        // The names are lowercased before the prefix is stripped, so "Karta Visa"
                        // becomes "visa" and is then cut to 16 characters.
                        if(cardName.startsWith("karta "))
                            cardName = cardName.replaceFirst("karta ", "");
                        namePayment = namePayment + String.format("%s\r", TTools.strMax(convertPl(cardName), 16));
                        objPayment = objPayment + cardInfo.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                
                if(!pay.getCheck().isZero()){
                    payCount = payCount +1 ;
                    codePayment = codePayment + "2;";
                    namePayment = namePayment + TTools.strMax(convertPl(pay.getCheckNumber()), 16) + "\r";
                    objPayment = objPayment + pay.getCheck().toStringFormatted("0.00") + "/";
                }
                
                if(!pay.getCoupon().isZero()) {
                    for (IFPExtPaymentDescription couponInfo : pay.getCouponDescription()) {
                        payCount = payCount +1 ;
                        codePayment = codePayment + "3;";
                        String couponName = couponInfo.getName().toLowerCase();
                        if(couponName.startsWith("bon "))
                            couponName = couponName.replaceFirst("bon ", "");
                        namePayment = namePayment + String.format("%s\r", TTools.strMax(convertPl(couponName), 16));
                        objPayment = objPayment + couponInfo.getValue().toStringFormatted("0.00") + "/";
                    }
                }

                if(!pay.getMoneyTransfer().isZero()) {
                    payCount = payCount +1 ;
                    codePayment = codePayment + "4;";
                    namePayment = namePayment + Messages.getInstance().getString("TFiscalPrinterThermal102.przelew");
                    objPayment = objPayment + pay.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                
                if(!pay.getResidual().isZero()) {
                    payCount = payCount +1 ;
                    codePayment = codePayment + "4;";
                    namePayment = namePayment + "\r";
                    objPayment = objPayment + pay.getResidual().toStringFormatted("0.00") + "/";
                }               
                
                if(!pay.getCredit().isZero()) {
                    payCount = payCount +1 ;
                    codePayment = codePayment + "5;";
                    namePayment = namePayment + TTools.strMax(convertPl(pay.getCreditCardCode()), 16) + "\r";
                    objPayment = objPayment + pay.getCredit().toStringFormatted("0.00") + "/";
                }

                break;
            }
        }
        // Each foreign-currency payment with a non-zero amount becomes a type-4 entry. Its name is
        // amount, currency code and rate, for example "12.5EURx4.3215", cut to 16 characters. Its
        // amount is pay.getTotal() formatted with two decimals.
        for (IFPPayment pay : aPayments) {
            if(!pay.isDefaultCurrency() && !pay.getTotalInCurrency().isZero()) { 
            	payCount = payCount + 1;
                codePayment = codePayment + "4;";
                namePayment = namePayment + TTools.strMax(String.format("%s%sx%s", pay.getTotalInCurrency().toStringFormatted("#.##"),
                        pay.getCurrencyCode(),
                        pay.getCurrencyRate().toStringFormatted("#.####")),16) + "\r";
                objPayment = objPayment + pay.getTotal().toStringFormatted("0.00") + "/";

            }
        }
        
     // TOTAL paragonu:
        INumber totalOverride = null;
        INumber totalReceipt;
        if(totalOverride != null && !totalOverride.isZero()) {
            totalReceipt = TNumbersFactory.createNumber(totalOverride);
        }
        else {
            totalReceipt = TNumbersFactory.createNumber(total);
        }
        // TOTAL z uwzględnieniem opakowań sprzedanych i zwróconych
        INumber lineTotal = totalReceipt.add(packagesSold.sum()).subtract(packagesReturned.sum());
        
        String operatorNIP = "";
        // The customer NIP from aAddInfo, when present, replaces the cashier name in the cashier
        // field. Either value is limited to 17 characters.
        if (cfgPrintNipNumberOnCashierField) {
        	// wyciągnij NIP z informacji dodatkowych jeśli jest
        	if (getCustomerNIP(aAddInfo, 17, true) != null)
        		operatorNIP = getCustomerNIP(aAddInfo, 17, true);
        	else 
        		operatorNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        }
        else 
        	operatorNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        
        
        // The numeric parameters describe the text fields that follow: ctrLines, the package
        // counts and payCount must match the number of entries in ctrLine, the package lists and
        // codePayment. Otherwise the parameters and the text no longer line up.
        String linePr = String.format("\u001bP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s0$y%s\r%s\r%s\r%s%s%s%s%s%s%s%s/%s/%s/%s/%s%s/%s%s", 
                ctrLines, 
                3, 
                0, 
                (lineTotal.signum() == -1) ?  1 :  0, 
                typRabatw, 
                packagesSold.count(), 
                packagesReturned.count(), 
                1, 
                payCount, /* liczba form płatności */
                0, 
                1, codePayment,
                TTools.strMax(ecrNumber,8),
                operatorNIP,
                ((TTransactionId)aTransactionId).systemNo, 
                ctrLine,
                namePayment, 
                codeOrderS, 
                qtyS, 
                codeOrderR, 
                qtyR,  
                "", 
                totalReceipt.toStringFormatted("0.00"),  
                lineTotal.abs().toStringFormatted("0.00"),
                aDiscount.getValue().abs().toStringFormatted("0.00"), 
                payCash.toStringFormatted("0.00"), 
                objPayment,
                "0.00", 
                priceS, 
                priceR);
      	  
        // The payments must be sent before the closing command. If any step fails, the transaction
        // is closed on the printer and the exception is passed on. openedReceiptId is still set,
        // so the next beginFiscalReceipt goes through the recovery check.
        try {
            sendPayments(codePayment, namePayment, objPayment, payCash);
            sendEndTransaction(linePr);	
            // wysłanie linii dodatkowych
			sendAdditionalLines(aAddInfo);
			//zerowanie po wydruku paragonu
			resetReceipt();  
        }
        catch (EFiscalPrinterException ex) {
        	// Awaryjnie zakończ transakcję				    
	         sendOnly(calculateChecksum("\u001bP0$e"));  	   
	         throw ex;
        }
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_Zakonczono_poprawnie"), 0);    
        // This is cleared only after a successful end, so an interrupted receipt can still be
        // detected.
        openedReceiptId = null;			
        
        // paragon jest już wydrukowany, dlatego błędy wydruku tekstu marketingowego są ignorowane
	    try { 
	    	printMarketingText(aAddInfo);
	    }
	    catch(Exception ex) {
	    	
	    }
    }
    
    /**
     * Cash is always sent first with type 0, and only when it is non-zero. Then one command is
     * sent per ";"-terminated code, taking the i-th name (split by "\r") and the i-th amount
     * (split by "/"). An empty code list sends nothing more.
     */
    protected void sendPayments(String aCodePayment, String aNamePayment, String aObjPayment, INumber aPayCash) throws EFiscalPrinterException {
        String namPrint;
        String vouAmount;
        String payTyP = "0";
        
        /* najpierw płatność gotówką */
        if(!aPayCash.isZero()) {
            vouAmount = aPayCash.toStringFormatted("0.00");
            namPrint = convertPl(Messages.getInstance().getString("TFiscalPrinterThermal102.GOTOWKA"));
            sendOnly(calculateChecksum(String.format("\u001bP1;%s$b%s/%s\r", payTyP, vouAmount, namPrint)));
        }

        int maxpayments = TTools.countWords(aCodePayment, ";");
        for(int i=0; i<maxpayments; i++) {
            payTyP = TTools.selectWord(aCodePayment, i, ";");
            namPrint = TTools.selectWord(aNamePayment, i, "\r");
            vouAmount = TTools.selectWord(aObjPayment, i, "/");
            sendOnly(calculateChecksum(String.format("\u001bP1;%s$b%s/%s\r", payTyP, vouAmount, namPrint)));
        }        
    }    
}
