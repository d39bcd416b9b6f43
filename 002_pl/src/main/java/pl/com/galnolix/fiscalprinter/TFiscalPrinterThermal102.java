/*
 * Drives a thermal fiscal printer over a serial port or a network address by building ESC P
 * command frames, appending an XOR checksum and an ESC backslash terminator, and checking each
 * reply with ENQ and DLE status bytes. A fiscal receipt runs as beginFiscalReceipt, then item,
 * storno, package and additional-discount calls, then endFiscalReceipt or cancelReceipt. These
 * calls share the running counters lineNo and packageNo, the sums total and totalDiscount, the
 * package lists and openedReceiptId, which resetReceipt clears between receipts. readStatus parses
 * the printer's status line into the shared status object, whose VAT slots and receipt counter
 * feed vatLetter, resume detection and getPrinterStatus. Non-fiscal slips such as card
 * confirmations, coupons, kitchen orders and free documents are sent through printExStart,
 * printExLine and printExStop, and every write goes through openConnection, which opens the port
 * lazily and reruns initialize once the last run is more than ten minutes old.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import java.util.logging.Level;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import java.util.GregorianCalendar;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;
import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;

/**
 * Extends AFiscalPrinter, and reads and writes its inherited fields directly: port, the cfg
 * settings, packagesSold, packagesReturned, openedReceiptId, locEventJournal and
 * errorMessageListener.
 */
class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {
    /**
     * Running item number put into each sale-line frame. It starts at 1 after resetReceipt and
     * grows by one for every item, storno lines included, although storno frames carry 0 in its
     * place.
     */
    protected int lineNo;
    /**
     * Running package number sent with each package frame. localPrintRecPackage post-increments
     * it, so the first package of a receipt goes out as 1, the next as 2.
     */
    protected int packageNo;
    /**
     * Receipt value that this driver adds up from item, storno and additional-discount calls.
     * endFiscalReceipt prints this value, not the total handed in by the caller.
     */
    protected INumber total;
    /**
     * Status line last parsed by readStatus. vatLetter, beginFiscalReceipt, cancelReceipt and
     * getPrinterStatus read its VAT slots and receipt counter, so it is only as current as the
     * last readStatus call.
     */
    protected TStatusThermal status;	
    /**
     * Time in milliseconds of the last initialize run. It is 0 until then, which makes the first
     * openConnection initialise the printer.
     */
    protected long lastInitTime;
    /**
     * Operator set by beginFiscalReceipt. endFiscalReceipt formats it into the cashier field of
     * the closing frame unless a customer tax number takes that place.
     */
    protected IFPOperator operator;
    
    //dane używane przez wydruk paragonu:
    protected String ecrNumber;
    /**
     * ecrNumber above and shopNumber are set by beginFiscalReceipt. endFiscalReceipt puts the ECR
     * number, cut to 8 characters, into the closing frame.
     */
    protected String shopNumber;
    
    // dane operatora, na którego jest zalogowana drukarka
    protected boolean operatorIsLogOn;
    /**
     * Operator and till number from the last operatorLogOn call. Reports, cash movements and clock
     * changes append them as a cashier line only when both are non-null and cashier logins are not
     * printed as separate documents.
     */
    protected IFPOperator operatorLogOn;
    protected String ecrNumberLogOn;
    
    /**
     * Discounts granted on this receipt: the per-line gap between undiscounted and printed value
     * from localPrintRecItem, plus additional discounts. Stornos subtract their share and
     * surcharges enter as negative amounts.
     */
    protected INumber totalDiscount;
    
    
    /**
     * Handle that beginFiscalReceipt returns and stores in openedReceiptId. It records the sale a
     * printer receipt belongs to (systemNo) and the printer's receipt counter when the receipt was
     * opened (dfParNum), so a later call can tell whether that receipt has already printed.
     */
    protected class TTransactionId implements IFPTransactionId {
        final String systemNo;  
        final int dfParNum; 
        /**
         * Set by beginFiscalReceipt when the same sale is begun again after the printer counter
         * moved. In that state every printing method for the receipt returns without sending
         * anything, and endFiscalReceipt only drops the handle.
         */
        boolean simulateMode; 
        INumber totalFV;
        
        /**
         * aSystemNo must be non-null, because it is copied with new String.
         */
        TTransactionId(String aSystemNo, int aDfParNum) {
            simulateMode = false;        	
            totalFV = TNumbersFactory.ZERO;
            systemNo = new String(aSystemNo);
            dfParNum = aDfParNum;
        }        
    }    
    
    /**
     * Zerowanie po wydruku paragonu
     */
    protected void resetReceipt() {
    	// Runs at the start of every receipt, after a successful close and on cancel. Line and
    	// package numbers restart at 1, and the package lists and both sums start empty for the
    	// next receipt.
    	lineNo = 1;
    	packageNo = 1;    
    	packagesSold.clear();
        packagesReturned.clear();
        // zerowanie sum paragonu
        total = TNumbersFactory.ZERO;
        totalDiscount = TNumbersFactory.ZERO;
    }
    
    /**
     * resetReceipt at the end needs the base constructor to have created packagesSold and
     * packagesReturned, since it clears both lists.
     */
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
        // Fixed limit of 250 lines per receipt, reported to callers.
        return 250; 
    }	
    
    /* Otwiera port komunikacyjny */
    protected void openConnection() throws EFiscalPrinterException {
        // Returning early while the port is active stops the nested calls below (isInTransaction,
        // initialize and every sendOnly they make) from reopening the port or recursing into this
        // method again.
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
            // RTS and DTR are raised and a 5000 ms read timeout is set for both kinds of
            // connection. Methods that change the timeout for long reports restore this value
            // afterwards.
            port.setRTS(true);
            port.setDTR(true);
            port.setTimeout(5000);
        }
        catch(ESerialPortException ex) {
            // The serial exception is not chained, so callers see only the translated open failure
            // with OPERATION_NOT_POSSIBLE.
            throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_otwarcia_portu_komunikacyjnego"),
                                               getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }
        
        
        // If the printer reports an open transaction that no TTransactionId accounts for, the
        // transaction is aborted with the same frame cancelReceipt sends, so that a fresh receipt
        // can start. A known open receipt is left alone for beginFiscalReceipt to resume.
        if (isInTransaction()) {
        	 if (openedReceiptId == null)
	         	// Otwarta transakcja bez obiektu określającego aktualnie otwarty paragon -
	        	 // trzeba ją awaryjnie zamknąć.
        		 sendOnly(calculateChecksum("\u001bP0$e"));  	          	 	
        }

        // Initialisation runs on the first open (lastInitTime 0), or when the last run is more
        // than ten minutes old. For example, a reconnect 11 minutes after initialize runs it
        // again, but a reconnect after 5 minutes does not.
        long newTime = System.currentTimeMillis();
        // pierwsze uruchomienie lub ostatnie uruchomienie było ponad 10 minut temu ?
        if (newTime - 10*60*1000 > lastInitTime) { 
        	lastInitTime = newTime;
        	initialize();        	
        }        
    }
    
    @Override
    public void closeConnection() {
        // Guards against a null port as well as an inactive one, so the method can be called in
        // any state, including from finalize.
        if( port != null && port.isActive()) port.close();        
    }

    
    /**
     * Starts a new printer receipt for sale aSystemNo, or resumes the handle of an interrupted
     * one. The returned handle must be passed to every later item, package and end call.
     */
    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator aOperator, String aEcrNumber, String aSystemNo, boolean aPosReceipt, IFPAirlineTicketInfo aAirline, String aShopNumber) throws EFiscalPrinterException {
     
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.#############_Rozpoczecie_transakcji_nr_sys._") + aSystemNo + " #################", 1);
        // An open printer transaction is aborted before operator, till and status are taken, so
        // the readStatus below sees the printer after that abort.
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
        // status.parNum from this fresh readStatus is the value compared with the stored handle's
        // dfParNum below.
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_Numer_ostatniego_par._na_drukarce_") + status.parNum, 1);
        // Paragon kiedyś otworzony, nie zniszczony
        if (openedReceiptId != null) {
            // A handle still stored here means an earlier receipt never reached a successful
            // endFiscalReceipt, because that method clears openedReceiptId on success.
            debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___###_Istnieje_niezniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu"), 0); 
            // i dotyczył tej samej transakcji (numer systemowy musi być taki sam)
            if (aSystemNo.compareTo(((TTransactionId)openedReceiptId).systemNo) == 0) {
                debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___#_-_numer_systemowy_zgadza_sie_z_biezacym"), 0);
                // i numer paragonu nie zmienił się od tamtego razu - czyli paragon się nie drukował
                if (status.parNum == ((TTransactionId)openedReceiptId).dfParNum) {
                    // Worked case: the stored handle has dfParNum 57. If the printer still reports
                    // 57, that receipt never printed, so the handle is dropped and a new receipt
                    // begins below. If it reports 58, the receipt printed, so the same handle is
                    // returned in simulate mode and the caller's repeated calls are ignored.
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
            	// A different sale number means the stored handle belongs to another sale. It is
            	// discarded and a new receipt is opened.
            	debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.___#_-_numer_systemowy_sie_nie_zgadza"), 0);
            	openedReceiptId = null;	
            }
        }
        // A begin frame is sent only when no resumable handle remains. The new handle captures the
        // current counter, so a later call can tell whether this receipt printed.
        if (openedReceiptId == null) {
            // Nie wykryto paragonu, który był w trakcie wykonywania i przerwany do kontynuacji
            // Tworzę zatem nową transakcję
            
            // kod kreskowy z numeru systemowego:
            String sysNo = createBarCode(aSystemNo, aEcrNumber, null, null);
            // With airline data the receipt is opened by sendBeginReceiptTF instead, and no
            // system-number barcode is sent.
            if(aAirline == null) {
            	sendBeginReceipt(sysNo);
            }
            else {
            	// na potrzeby linii lotniczych
            	sendBeginReceiptTF(aAirline);
            }
            // The counter stored here is the one read before the begin frame was sent.
            // cancelReceipt and the resume check compare it with later readings.
            openedReceiptId = new TTransactionId(aSystemNo, status.parNum);
        }

        // W celu ponownego prawidłowego użycia czyszczę wartości "akumulatorów"
        resetReceipt();
		// resetReceipt has cleared counters and sums on both paths, so a resumed, simulated
		// receipt also starts from zero.
		return openedReceiptId;
    }
    
    protected void sendBeginReceipt(String aSysNo) throws EFiscalPrinterException {
        // With cfgPrintBarcodeSystemNo set, the barcode text goes into the begin frame between '#'
        // characters and ends with a carriage return. Otherwise the plain begin frame is sent.
        // Both wait for an accepted status through sendAndCheck.
        if( cfgPrintBarcodeSystemNo ) {
            sendAndCheck(calculateChecksum("\u001bP0;1$h##"+aSysNo+"#\r"));    
        }
        else {
            sendAndCheck(calculateChecksum("\u001bP0$h"));                
        }
    }
    
	/**
	 * Opens a receipt that carries data for up to two flight legs. The fields that are present are
	 * packed into one frame, whose first parameter is a bit mask telling which fields follow.
	 */
	protected void sendBeginReceiptTF(IFPAirlineTicketInfo airTicketInfo) throws EFiscalPrinterException {
		String code1 = "";				
		String lot1 = "", pass1 = "", ticket1 = "", code2 = "", lot2 = "", pass2 = "", ticket2 = "";
		int promoL = 0; 
		StringBuilder promoS = new StringBuilder();		

		// checkAirTicketInfo rejects null fields first, so the isEmpty calls below never meet null
		// for the fields it checks.
		checkAirTicketInfo(airTicketInfo);
		if(airTicketInfo.getFlightLegs().length == 0) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Lista_elementow_podrozy_(getFlightLegs)_musi_zawierac_co_najmniej_jeden_element"));
		}
		
		// Because && binds tighter than ||, this rejects either an empty destination, or a first
		// leg whose boarding pass, flight and ticket numbers are all empty.
		if(airTicketInfo.getDestinationAirportCode().isEmpty() ||
				airTicketInfo.getFlightLegs()[0].getBoardingPassNo().isEmpty() &&
				airTicketInfo.getFlightLegs()[0].getFlightNo().isEmpty() &&
				airTicketInfo.getFlightLegs()[0].getTicketNo().isEmpty())
		{
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Obowiazkowe_pola_to_nazwa_portu_docelowego_oraz_jeden_z_trzech_nr_lotu,_nr_biletu,_nr_karty_pokladowej"));
		}
		
		// The destination is fitted to three characters, with '.' as filler, by TTools.strMinMax.
		// The leg fields are cut to 20, 32 and 30 characters; lot1 takes the boarding pass number
		// and pass1 the flight number.
		code1 = TTools.strMinMax(airTicketInfo.getDestinationAirportCode(),3,3,'.');
		lot1 = TTools.strMax(airTicketInfo.getFlightLegs()[0].getBoardingPassNo(),20); 		
		pass1 = TTools.strMax(airTicketInfo.getFlightLegs()[0].getFlightNo(),32); 
		ticket1 = TTools.strMax(airTicketInfo.getFlightLegs()[0].getTicketNo(),30);
		// A second leg adds its starting airport as code2 and its own three numbers. Legs after
		// the second are not read.
		if(airTicketInfo.getFlightLegs().length > 1) {
			code2 = TTools.strMinMax(airTicketInfo.getFlightLegs()[1].getStartingAirportCode(),3,3,'.');
			lot2 = TTools.strMax(airTicketInfo.getFlightLegs()[1].getBoardingPassNo(),20);
			pass2 = TTools.strMax(airTicketInfo.getFlightLegs()[1].getFlightNo(),32);
			ticket2 = TTools.strMax(airTicketInfo.getFlightLegs()[1].getTicketNo(),30);
		}
		// Each present field adds its bit to promoL and its text plus a carriage return to promoS,
		// in bit order. The bits are 1, 2, 4 and 8 for the first leg's fields and 16 to 128 for
		// the second. Example: destination, flight number and ticket number on one leg give 1 + 4
		// + 8 = 13, with three text lines.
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
			
			// The field frame is followed by a second frame that repeats the destination code.
			// Both must be acknowledged, or sendAndCheck throws.
			sendAndCheck(calculateChecksum(String.format("\u001bP%d$H%s", promoL, promoS)));
			sendAndCheck(calculateChecksum(String.format("\u001bP0;1$k%s\r",code1)));
		}
		else {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Dane_lotu_musza_zawierac_co_najmniej_port_docelowy"));
		}
	}    
    
    /**
     * Closes the receipt. It builds the closing frame from the accumulated sums, the package
     * lists, the global discount and the payments, then sends the payment lines, the closing frame
     * and the footer lines. On failure it aborts the printer transaction.
     */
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
        // The handle is validated before the simulate check. A simulated receipt ends by clearing
        // openedReceiptId, and nothing is sent.
        throwBadReceiptId(aTransactionId);
        // W trybie symulacji paragon nie jest drukowany
        if ((aTransactionId != null) && ((TTransactionId)aTransactionId).simulateMode) {
        	// Simulate mode   
        	openedReceiptId = null;
        	return;
        }
        
        // aTotalReceipt is only logged. The closing frame uses the driver's own total.
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_TOTAL_przyslany_z_paragonu_") + aTotalReceipt, 0);
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_TOTAL_obliczony_przez_sterownik_") + total, 0);
        if(!packagesReturned.isEmpty())
            debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        if(!packagesSold.isEmpty())
            debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        /* Obsluga linii dodatkowych */
        if(cfgDodLinia[0].length() != 0) {
            // Up to three configured extra lines are each converted to Mazovia, cut to 40
            // characters and joined with carriage returns. ctrLines counts the non-empty ones and
            // becomes the first frame parameter.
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
            // The global discount kind maps to a code. NONE gives 0, and NONE with a non-zero
            // value is rejected. A percentage gives 1 when positive and 2 otherwise, and an amount
            // gives 3 when positive and 4 otherwise. The value itself is sent as an absolute
            // number.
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
            // Packages become three parallel lists: ordinals and quantities end in carriage
            // returns, prices end in '/'. Two sold packages, 2 at 0.50 and 1 at 1.20, give
            // ordinals 1 and 2, quantities 2.00 and 1.00, and prices 0.50/1.20/.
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
            // Only the first default-currency payment is read, because of the break at the end of
            // this block. Its cash becomes payCash. Every other kind appends one entry to each of
            // three strings: codePayment (type code and ';'), namePayment (name and carriage
            // return) and objPayment (amount and '/'). payCount counts the entries.
            if(pay.isDefaultCurrency()) {

                if(!pay.getCash().isZero()) {
                    payCash = pay.getCash();
                }
                
                // Each card entry becomes one type-1 payment. A leading "karta " is removed from
                // the lower-cased name before the name is converted and cut to 16 characters.
                if(!pay.getCard().isZero()) {
                    for (IFPExtPaymentDescription cardInfo : pay.getCardDescription()) {
                        payCount = payCount +1 ;
                        codePayment = codePayment + "1;";
                        String cardName = cardInfo.getName().toLowerCase();
                        if(cardName.startsWith("karta "))
                            cardName = cardName.replaceFirst("karta ", "");
                        namePayment = namePayment + String.format("%s\r", TTools.strMax(convertPl(cardName), 16));
                        objPayment = objPayment + cardInfo.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                
                // A check becomes a type-2 payment, named by its check number cut to 16
                // characters.
                if(!pay.getCheck().isZero()){
                    payCount = payCount +1 ;
                    codePayment = codePayment + "2;";
                    namePayment = namePayment + TTools.strMax(convertPl(pay.getCheckNumber()), 16) + "\r";
                    objPayment = objPayment + pay.getCheck().toStringFormatted("0.00") + "/";
                }
                
                // Each coupon entry becomes a type-3 payment. A leading "bon " is removed from the
                // lower-cased name, as with cards.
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

                // A money transfer becomes a type-4 payment, named with the translated transfer
                // text.
                if(!pay.getMoneyTransfer().isZero()) {
                    payCount = payCount +1 ;
                    codePayment = codePayment + "4;";
                    namePayment = namePayment + Messages.getInstance().getString("TFiscalPrinterThermal102.przelew");
                    objPayment = objPayment + pay.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                
                // Residual amounts also use type 4, with an empty name.
                if(!pay.getResidual().isZero()) {
                    payCount = payCount +1 ;
                    codePayment = codePayment + "4;";
                    namePayment = namePayment + "\r";
                    objPayment = objPayment + pay.getResidual().toStringFormatted("0.00") + "/";
                }               
                
                // Credit becomes a type-5 payment, named by the credit card code cut to 16
                // characters.
                if(!pay.getCredit().isZero()) {
                    payCount = payCount +1 ;
                    codePayment = codePayment + "5;";
                    namePayment = namePayment + TTools.strMax(convertPl(pay.getCreditCardCode()), 16) + "\r";
                    objPayment = objPayment + pay.getCredit().toStringFormatted("0.00") + "/";
                }

                break;
            }
        }
        // Each foreign-currency payment with a non-zero currency total adds a type-4 entry. Its
        // name is amount, currency code, 'x' and rate, so 12.5 EUR at 4.3215 gives 12.5EURx4.3215,
        // cut to 16 characters. Its amount in objPayment is getTotal.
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
        // With totalOverride null, totalReceipt is a fresh copy of the driver's own total.
        INumber totalReceipt;
        if(totalOverride != null && !totalOverride.isZero()) {
            totalReceipt = TNumbersFactory.createNumber(totalOverride);
        }
        else {
            // lineTotal, computed next, adds the sold package values and subtracts the returned
            // ones. Total 10.00, sold 0.50 and returned 2.00 give -1.50; this sets the negative
            // flag in the frame and is sent as 1.50.
            totalReceipt = TNumbersFactory.createNumber(total);
        }
        // TOTAL z uwzględnieniem opakowań sprzedanych i zwróconych
        INumber lineTotal = totalReceipt.add(packagesSold.sum()).subtract(packagesReturned.sum());
        
        // The cashier field carries the customer's tax number from aAddInfo when
        // cfgPrintNipNumberOnCashierField is set and getCustomerNIP finds one. Otherwise it
        // carries the formatted cashier name, converted and cut to 17 characters.
        String operatorNIP = "";
        if (cfgPrintNipNumberOnCashierField) {
        	// wyciągnij NIP z informacji dodatkowych jeśli jest
        	if (getCustomerNIP(aAddInfo, 17, true) != null)
        		operatorNIP = getCustomerNIP(aAddInfo, 17, true);
        	else 
        		operatorNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        }
        else 
        	operatorNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        
        
        // The leading numeric parameters include the extra-line count, the negative-total flag,
        // the discount code, the sold and returned package counts, the payment count and the
        // payment type codes. The text and amount sections follow in matching order, so each count
        // must stay in step with the string built for it above.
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
      	  
        // Payment lines go out first, then sendEndTransaction sends the closing frame and confirms
        // that the transaction has closed, then the footer lines. The sums are cleared only after
        // all three.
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
	         // The abort frame has already been sent when the failure is rethrown. openedReceiptId
	         // stays set, so a retried beginFiscalReceipt for the same sale can compare counters
	         // and find out whether the receipt printed anyway.
	         throw ex;
        }
        debugIt("",Messages.getInstance().getString("TFiscalPrinterThermal102.###_Zakonczono_poprawnie"), 0);    
        // openedReceiptId is cleared only after a successful close. This is what lets
        // beginFiscalReceipt recognise interrupted receipts.
        openedReceiptId = null;			
        
        // paragon jest już wydrukowany, dlatego błędy wydruku tekstu marketingowego są ignorowane
	    try { 
	    	// Marketing text is printed after the fiscal part is finished. Its failures are
	    	// swallowed, so they cannot turn a printed receipt into an error.
	    	printMarketingText(aAddInfo);
	    }
	    catch(Exception ex) {
	    	
	    }
    }
    
    /**
     * Sends one payment frame per entry with sendOnly, so no acknowledgement is read for any of
     * these frames.
     */
    protected void sendPayments(String aCodePayment, String aNamePayment, String aObjPayment, INumber aPayCash) throws EFiscalPrinterException {
        String namPrint;
        String vouAmount;
        String payTyP = "0";
        
        /* najpierw płatność gotówką */
        if(!aPayCash.isZero()) {
            // Cash is always sent first, with type 0 and the translated cash label.
            vouAmount = aPayCash.toStringFormatted("0.00");
            namPrint = convertPl(Messages.getInstance().getString("TFiscalPrinterThermal102.GOTOWKA"));
            sendOnly(calculateChecksum(String.format("\u001bP1;%s$b%s/%s\r", payTyP, vouAmount, namPrint)));
        }

        // The three strings from endFiscalReceipt are split in parallel on ';', carriage return
        // and '/', and entry i of each forms one frame. Codes "1;2;", names "debit" and "1234",
        // and amounts "20.00/5.00/" give two frames: type 1 debit 20.00, then type 2 1234 5.00.
        int maxpayments = TTools.countWords(aCodePayment, ";");
        for(int i=0; i<maxpayments; i++) {
            payTyP = TTools.selectWord(aCodePayment, i, ";");
            namPrint = TTools.selectWord(aNamePayment, i, "\r");
            vouAmount = TTools.selectWord(aObjPayment, i, "/");
            sendOnly(calculateChecksum(String.format("\u001bP1;%s$b%s/%s\r", payTyP, vouAmount, namPrint)));
        }        
    }    


    /**
     * Sends the footer block: an opening frame, one frame per supported info entry, and a closing
     * frame. Every failure is logged as a warning and never thrown, so footers cannot fail a
     * receipt that has already printed.
     */
    protected void sendAdditionalLines(IFPTransactionExtInfo[] lines) {
        int addCode;
        String line;

        try {
            sendOnly(calculateChecksum("\u001bP12$z"));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                Level.WARNING,
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_drukowania_linii_platnosci"),
                e);
        }
        for (IFPTransactionExtInfo l : lines) {
            switch (l.getType()) {
                // Info types map to printer codes: customer card 6, transaction number 0, loyalty
                // points 1, points total 2. Any other type gets -1 and is skipped.
                case CUSTOMER_CARD:
                    addCode = 6;
                    break;
                case TRANSACTION_NUMBER:
                    addCode = 0;
                    break;
                case LS_POINTS:
                    addCode = 1;
                    break;
                case LS_POINTS_TOTAL:
                    addCode = 2;
                    break;
                default:
                    addCode = -1;
            }
            try {
                if (addCode >= 0) {
                    // The info text is cut to 25 characters.
                    line = String.format("\u001bP20;%d$z%s\r", addCode, TTools.strMax(l.getInfo(), 25));
                    sendOnly(calculateChecksum(line));
                }
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(
                    Level.WARNING,
                    Messages.getInstance()
                    .getString("TFiscalPrinterThermal102.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
                    e);
            }
        }
        // The closing frame is sent even when earlier footer frames failed.
        line = String.format("\u001bP28;0$z");
        try {
            sendOnly(calculateChecksum(line));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                Level.WARNING,
                Messages.getInstance()
                .getString("TFiscalPrinterThermal102.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
                e);
        }
    }

    /**
     * Shared path for sale and storno lines. It works out the gross price, the value and the
     * discount as they will print, sends the item frame, then updates total and totalDiscount.
     */
    protected void localPrintRecItem(IFPTransactionId rid, String name, String unit,
        IFPVatRate vat, INumber qty, INumber price, IFPDiscount lineDiscount,
        boolean isStorno, boolean isLoyaltyMode)
        throws EFiscalPrinterException {

        final String processingOpCall = "";
        final String operationIdentifier = "";

        INumber bruttoPrice = TNumbersFactory.ZERO;
        INumber bruttoValue = TNumbersFactory.ZERO;
        INumber bruttoDiscountValue = TNumbersFactory.ZERO;

        // Wlasciwy kod
        throwBadReceiptId(rid);

        // The name is prepared by formatItemName with VAT rate, width 40 and space filler.
        name = formatItemName(name, vat, 1, 40, ' ');

        int dType;
        String discName, line;
        // When line discounts are printed, price and value are the undiscounted ones and
        // bruttoDiscountValue is the gap to the discounted value. Otherwise the value is the
        // discounted one and, for a real discount, the price is that value divided by quantity.
        // Example: 3 x 10.00 discounted to 27.00 prints 10.00, 30.00 and a 3.00 discount in the
        // first mode, and 9.00 and 27.00 with 3.00 recorded in the second.
        if (cfgPrintLineDiscount) {
            bruttoPrice = price;
            bruttoValue = qty.multiply(price).round(2);
            bruttoDiscountValue = qty.multiply(price).round(2).subtract(
                calculateItemValue(qty, price, lineDiscount, getRecItemRoundupMethod()));
        } else {
            bruttoValue = calculateItemValue(qty, price, lineDiscount, getRecItemRoundupMethod());
            if (lineDiscount.getType() == FPDiscountType.NONE
                || lineDiscount.getValue().isZero()) {
                bruttoPrice = price;
            } else {
                // divideStd rounds the price to two places. The discount in the next step is
                // therefore taken from the rounded price times quantity, matching what the printed
                // price implies.
                bruttoPrice = bruttoValue.divideStd(qty, 2);
            }
            bruttoDiscountValue = qty.multiply(price).round(2).subtract(qty.multiply(bruttoPrice).round(2));
        }

        // The short item frame is used when line discounts are off, the discount is NONE or zero,
        // or it rounds away to nothing. A storno sends 0 where the line number goes.
        if (!cfgPrintLineDiscount
            || lineDiscount.getType() == FPDiscountType.NONE
            || lineDiscount.getValue().isZero()
            || bruttoDiscountValue.isZero()) {

            line = String.format("\u001bP%d$l%s\r%s\r%c/%s/%s/", isStorno ? 0 : lineNo,
                name,
                qty.toStringFormatted("0.000"),
                vatLetter(vat),
                bruttoPrice.toStringFormatted("0.00"),
                bruttoValue.toStringFormatted("0.00")
                );
        } else {
            // The discount code is 1 for a positive amount, 3 for a negative amount, 2 for a
            // positive rate and 4 for a negative rate. The next parameter is 0x10 when the
            // discount has a name and 0 otherwise. The discount value is always sent as an
            // absolute number.
            dType = 0;
            switch (lineDiscount.getType()) {
                case VALUE:
                    dType = (lineDiscount.getValue().signum() > 0 ? 1 : 3);
                    break;
                case RATE:
                    dType = (lineDiscount.getValue().signum() > 0 ? 2 : 4);
                    break;
            }
            discName = TTools.strMax(lineDiscount.getName(), 20);
            line = String.format("\u001bP%d;%d;%d$l%s\r%s\r%c/%s/%s/%s/%s\r", isStorno ? 0 : lineNo,
                dType,
                (discName.isEmpty() ? 0 : 0x10),
                name,
                qty.toStringFormatted("0.000"),
                vatLetter(vat),
                bruttoPrice.toStringFormatted("0.00"),
                bruttoValue.toStringFormatted("0.00"),
                lineDiscount.getValue().signum() < 0 ? (lineDiscount.getValue().negate().toStringFormatted("0.00"))
                : lineDiscount.getValue().toStringFormatted("0.00"),
                convertPl(discName));
        }

        // lineNo advances before the frame is sent, for stornos too, so a failed send still uses
        // up a number.
        lineNo++;
        // Wysyła zbudowaną komendę
        sendAndCheck(calculateChecksum(line), 4000);

        // aktualizacja wartośći lini
        if (isStorno) {
            // The sums change only after the frame was acknowledged, because sendAndCheck throws
            // first on failure. The total takes the value recomputed by calculateItemValue, and
            // totalDiscount moves by the discount worked out above.
            total = total.subtract(calculateItemValue(qty, price, lineDiscount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.subtract(bruttoDiscountValue);
        } else {
            total = total.add(calculateItemValue(qty, price, lineDiscount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.add(bruttoDiscountValue);
        }
    }

    /**
     * Drukuje pozycję paragonu
     *
     * @param rid otrzymane z funkcji StartReceipt
     * @param name nazwa towaru
     * @param unit jednostka, nieuzywana
     * @param vat stawka vat
     * @param qty ilosc towaru
     * @param price cena brutto
     * @param lineDiscount rabat na pozycji
     * @param davLines nieuzywane
     * @param additionalDescription nieuzywane
     * @param forceQty przekazywane dalej do drukowania pozycji
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printRecItem(IFPTransactionId rid, String name, String unit,
        IFPVatRate vat, INumber qty, INumber price,
        IFPDiscount lineDiscount, String[] davLines,
        String additionalDescription, boolean forceQty)
        throws EFiscalPrinterException {
        // A simulated receipt ignores items, so nothing is sent and the sums stay unchanged.
        if (rid != null && ((TTransactionId) rid).simulateMode) {
            return;
        }
        debugIt("", Messages
            .getInstance().getString("TFiscalPrinterThermal102.###_Wartosci_przeslane_przez_paragon_")
            + qty + Messages.getInstance()
            .getString("TFiscalPrinterThermal102.szt._x_")
            + price + "zl. = " + qty.multiply(price), 1);
        // Quantity is rounded to 3 places and price to 2 before anything is computed, matching the
        // 0.000 and 0.00 formats of the frame.
        localPrintRecItem(rid, name, unit, vat,
            qty.round(3), price.round(2), lineDiscount, false, forceQty);
    }

    /**
     * Stornuje pozycję paragonu.
     *
     * @param rid otrzymane z funkcji StartReceipt
     * @param name nazwa towaru
     * @param unit jednostka, nieuzywana
     * @param vat stawka vat
     * @param qty ilosc towaru
     * @param price cena brutto
     * @param lineDiscount rabat na pozycji
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void stornoRecItem(IFPTransactionId rid, String name, String unit,
        IFPVatRate vat, INumber qty, INumber price,
        IFPDiscount lineDiscount)
        throws EFiscalPrinterException {
        if (rid != null && ((TTransactionId) rid).simulateMode) {
            return;
        }

        // Same rounding as printRecItem, with isStorno set so the line carries number 0 and its
        // value is subtracted from the sums.
        localPrintRecItem(rid, name, unit, vat,
            qty.round(3), price.round(2), lineDiscount, true, false);

    }

    /**
     * The frame starts with the operation code chosen by the caller, followed by price, package
     * number and quantity. packageNo is post-incremented, and the reply is awaited for up to 4000
     * ms.
     */
    protected void localPrintRecPackage(int opType, INumber qty, INumber price) throws EFiscalPrinterException {
        sendAndCheck(calculateChecksum(String.format("\u001bP%d$d%s/%d\r%s\r",
            opType,
            price.toStringFormatted("0.00"),
            packageNo++,
            qty.toStringFormatted("0.00"))), 4000);
    }

    /**
     * Drukuje opakowanie na paragonie
     *
     * @param rid otrzymane z funkcji StartReceipt
     * @param name nazwa opkowania
     * @param qty ilosc
     * @param price cena brutto
     * @param taxDav nieuzywane
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printRecPackage(IFPTransactionId rid, String name, INumber qty, INumber price, IFPDiscount taxDav)
        throws EFiscalPrinterException {
        if (rid != null && ((TTransactionId) rid).simulateMode) {
            return;
        }
        debugIt("", Messages.getInstance()
            .getString("TFiscalPrinterThermal102.###_Opakowanie_")
            + name, 1);

        throwBadReceiptId(rid);

        // Price is rounded to 2 places. Because isPackageFractionalQuantityAllowed returns true in
        // this class, the fractional-quantity check below does not reject anything here.
        price = price.round(2);

        if (!isPackageFractionalQuantityAllowed() && qty.getPrecission() < 0) {
            throw new EFiscalPrinterException(
                Messages.getInstance()
                .getString("TFiscalPrinterThermal102.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // Rejestruje operacje
        int opAddPackage;
        // A positive quantity is a sold package (code 6) and any other quantity a returned one
        // (code 10). The absolute quantity is recorded in the matching list, which
        // endFiscalReceipt later counts and sums.
        if (qty.signum() > 0) {
            opAddPackage = 6;
            packagesSold.add(name, qty.abs(), price);
        } else {
            opAddPackage = 10;
            packagesReturned.add(name, qty.abs(), price);
        }

        localPrintRecPackage(opAddPackage, qty.abs(), price);
    }

    /**
     * Stornuje opakowanie na paragonie
     *
     * @param rid otrzymane z funkcji StartReceipt
     * @param name nazwa opkowania
     * @param qty ilosc
     * @param price cena brutto
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void stornoRecPackage(IFPTransactionId rid, String name, INumber qty, INumber price)
        throws EFiscalPrinterException {
        if (rid != null && ((TTransactionId) rid).simulateMode) {
            return;
        }

        // Unlike printRecPackage, no debug line is written, but the handle is validated the same
        // way.
        throwBadReceiptId(rid);

        price = price.round(2);
        if (!isPackageFractionalQuantityAllowed() && qty.getPrecission() < 0) {
            throw new EFiscalPrinterException(
                Messages.getInstance()
                .getString("TFiscalPrinterThermal102.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // Rejestruje operacje
        int opSubPackage;
        // Storno mirrors printRecPackage, using codes 7 and 11 and removing the quantity from the
        // matching list with sub.
        if (qty.signum() > 0) {
            opSubPackage = 7;
            packagesSold.sub(name, qty.abs(), price);
        } else {
            opSubPackage = 11;
            packagesReturned.sub(name, qty.abs(), price);
        }

        localPrintRecPackage(opSubPackage, qty.abs(), price);
    }

    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        if (openedReceiptId != null) {
            // The status is refreshed so that the counter check below uses the printer's current
            // receipt number.
            readStatus();
            // Licznik paragonow drukarki wskazuje, ze ten paragon zostal juz wydrukowany
            if (((TTransactionId) openedReceiptId).dfParNum == status.parNum - 1) {
                // Cancelling is refused when the printer counter is exactly one past the counter
                // stored at begin. A receipt begun at 57 with the printer now at 58 has printed
                // and must be saved, not cancelled.
                debugIt("", Messages
                    .getInstance().getString("TFiscalPrinterThermal102.###_proba_anulacji_na_drukarce_paragonu_wczesniej_wydrukowanego"), 0);
                throw new EFiscalPrinterException(Messages
                    .getInstance()
                    .getString("TFiscalPrinterThermal102.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
            }
        }
        // The sums are cleared before the abort frame is sent. The abort is acknowledged within
        // 2000 ms, and with no open handle it is sent without the counter check.
        resetReceipt();
        sendAndCheck(calculateChecksum("\u001bP0$e"), 2000);
    }

    /**
     * Asks the printer for its status byte with ENQ (5) and returns bit 1 (value 2), which this
     * class reads as the open-transaction flag.
     */
    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        byte b;

        openConnection();
        checkDLE();

        try {
            debugIt("PC:", "<ENQ>", 0);
            // Bytes of value 17 are skipped; the first other byte is taken as the status.
            port.put((byte) 5, true);
            // pomija bajty o wartosci 17
            do {
                b = port.get();
            } while (b == 17);

            // bytesReceived of 0 after get means the read timed out. The bare exception thrown
            // here is caught below and reported as IO_ERROR, as is any port failure.
            if (port.bytesReceived() == 0) {
                throw new Exception();
            }
        } catch (Exception e) {
            throw new EFiscalPrinterException(Messages
                .getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(
                EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }

        // Example: status byte 0b0110 has bit 1 set, so a transaction is open; 0b0100 has it
        // clear.
        boolean trn = (b & (1 << 1)) != 0;
        debugIt("DF:", String.format("%s (TRN=%b)", Integer.toString(b, 2), trn), 0);

        return trn;
    }

    /**
     * Drukuje raport dobowy
     *
     * @param totalizers nieuzywane
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printDailyReport(IFPTotalizer[] totalizers)
        throws EFiscalPrinterException {

        // The connection is opened before the current timeout is saved, so the value restored
        // later is the connection's own.
        openConnection();
        // Odczyta nastawy komunikacji z drukarka
        int tout = port.getTimeout();

        // The device date is read before the timeout is raised. Its year is sent modulo 2000, so
        // year 2000 + n goes out as n, followed by month and day.
        IDateTime dt = getDeviceDateTime();

        try {
            // Ustawia czas oczekiwania na odpowiedz
            port.setTimeout(30000);
            // The cashier line (ECR number cut to 8, name cut to 17) is appended only when both
            // logon values are known and cashier logins are not printed as separate documents.
            String cashLogIn = "";
            if (ecrNumberLogOn != null && operatorLogOn != null) {
                cashLogIn = String.format("%s\r%s\r", TTools.strMax(ecrNumberLogOn, 8), TTools
                    .strMax(convertPl(formatCashierName(operatorLogOn)), 17));
            }
            String command = String.format("\u001bP1;%d;%d;%d#r%s",
                dt.getYear() % 2000,
                dt.getMonth(),
                dt.getDay(),
                cfgPrintCashierLogins ? "" : cashLogIn
                );
            sendAndCheck(calculateChecksum(command));

            // Przywrocenie timeoutu
            port.setTimeout(tout);
        } catch (EFiscalPrinterException e) {
            // Przywrocenie timeoutu
            port.setTimeout(tout);
            // Propagowanie bledu
            throw e;
        }

        try {
            // After the report the printer clock is corrected. A failure there is only logged,
            // since the report itself has already succeeded.
            correctPrinterClock(true);
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                Level.WARNING,
                Messages.getInstance().getString("TFiscalPrinterThermal102.Nie_powiodla_sie_korekta_czasu_na_drukarce._")
                + e.getMessage());
        }
    }

    @Override
    public void printPeriodicReport(IDateTime fromDT, IDateTime toDT, FPPeriodicReportType type) throws EFiscalPrinterException {
        openConnection();
// Odczyta nastawy komunikacji z drukarka
        int tout = port.getTimeout();

        // Report type maps to variant codes: FULL 0, SUMMARY 1, MONTHLY_FULL 6, MONTHLY_SUMMARY 7.
        // Any other type falls back to 0.
        int var = 0;
        switch (type) {
            case FULL:
                var = 0;
                break;
            case SUMMARY:
                var = 1;
                break;
            case MONTHLY_FULL:
                var = 6;
                break;
            case MONTHLY_SUMMARY:
                var = 7;
                break;
            default:
        }

        // The timeout is raised to 300000 ms (five minutes) for the report. It is restored both on
        // success and on EFiscalPrinterException.
        try {
// Ustawia czas oczekiwania na odpowiedz
            port.setTimeout(300000);
            String cashLogIn = "";
            if (ecrNumberLogOn != null && operatorLogOn != null) {
                cashLogIn = String.format("%s\r%s\r", TTools.strMax(ecrNumberLogOn, 8), TTools
                    .strMax(convertPl(formatCashierName(operatorLogOn)), 17));
            }
            String command = String
                .format("\u001bP%d;%d;%d;%d;%d;%d;%d#o%s", fromDT
                    .getYear() % 2000, fromDT.getMonth(), fromDT.getDay(), toDT
                    .getYear()
                    % 2000, toDT.getMonth(), toDT.getDay(), var, cfgPrintCashierLogins ? ""
                    : cashLogIn);
            sendAndCheck(calculateChecksum(command));

// Przywrocenie timeoutu
            port.setTimeout(tout);
        } catch (EFiscalPrinterException e) {
// Przywrocenie timeoutu
            port.setTimeout(tout);
// Propagowanie bledu
            throw e;
        }
    }

    /**
     * Drukuje raport okresowy wedlug numerow raportow
     *
     * @param firstNo pierwszy numer
     * @param lastNo ostatni numer
     * @param type rodzaj raportu
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printPeriodicReportByNumbers(int firstNo, int lastNo, FPPeriodicReportType type)
        throws EFiscalPrinterException {
        openConnection();
// Odczyta nastawy komunikacji z drukarka
        int tout = port.getTimeout();

        // Reports by number range use variant 16 for FULL and 17 for SUMMARY. Other types send 0.
        int var = 0;
        switch (type) {
            case FULL:
                var = 16;
                break;
            case SUMMARY:
                var = 17;
                break;
            default:
        }

        try {
// Ustawia czas oczekiwania na odpowiedz
            port.setTimeout(300000);
            String cashLogIn = "";
            if (ecrNumberLogOn != null && operatorLogOn != null) {
                cashLogIn = String.format("%s\r%s\r", TTools.strMax(ecrNumberLogOn, 8), TTools
                    .strMax(convertPl(formatCashierName(operatorLogOn)), 17));
            }
            // This frame carries the first and last report numbers separated by '/' instead of
            // date fields, followed by the same optional cashier line.
            String command = String.format("\u001bP%d#o%d/%d/%s", var, firstNo, lastNo, cfgPrintCashierLogins ? ""
                : cashLogIn);
            sendAndCheck(calculateChecksum(command));

// Przywrocenie timeoutu
            port.setTimeout(tout);
        } catch (EFiscalPrinterException e) {
// Przywrocenie timeoutu
            port.setTimeout(tout);
// Propagowanie bledu
            throw e;
        }
    }

    /**
     * Refreshes the status and fills a TFPStatus with the groups requested in typeStatus: bit 1
     * receipt count, bit 2 cash, bit 4 VAT totalizers, bit 8 device data. Example: typeStatus 5
     * returns the receipt count and the totalizers only.
     */
    @Override
    public IFPStatus getPrinterStatus(int typeStatus) throws EFiscalPrinterException {
        TFPStatus status1 = null;
        INumber resultNetto = TNumbersFactory.createNumber(0);
        INumber resultVatValue;
        INumber resultIllegalVatValue = TNumbersFactory.createNumber(0), resultVatPercent;
        boolean resultIsIllegalVatValue = false;
        int activeVatRatesCount = 0;
        int vatRateIndex = 0;

        readStatus();

        //Okreslenie ilosci uzywanych stawek VAT
        for (INumber vatRate : this.status.ptu) {
            // Slots still holding 101 are treated as unused and are not counted. The count sizes
            // the TFPStatus.
            if (vatRate.compareTo(TNumbersFactory.createNumber(101)) != 0) {
                activeVatRatesCount++;
            }
        }

        status1 = new TFPStatus(activeVatRatesCount, "Posnet Thermal 1.02");

        // Each group also sets its is... flag, so callers can tell requested groups from default
        // values.
        if ((typeStatus & 1) > 0) {
            status1.receiptCount = this.status.parNum;
            status1.isReceiptCount = true;
        }

        if ((typeStatus & 2) > 0) {
            status1.cash = TNumbersFactory.createNumber(this.status.totalCash);
            status1.isCash = true;
        }

        if ((typeStatus & 4) > 0) {
            for (int i = 0; i < this.status.ptu.length; i++) {
                // Index i keeps the slot position, so the letter is 'A' + i, while vatRateIndex
                // counts only used slots. With slots A, B and D in use, D becomes totalizer 2 and
                // keeps letter D.
                if (this.status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) == 0) {
                    continue;
                }

                resultIsIllegalVatValue = false;

                // A slot holding 100 is reported as the tax-free entry: rate 0 with the
                // illegal-VAT flag set.
                if (this.status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                    resultIsIllegalVatValue = true;
                    resultVatPercent = TNumbersFactory.createNumber(0);
                } else {
                    resultVatPercent = TNumbersFactory.createNumber(this.status.ptu[i]);
                }

                // Net is gross divided by 1 + rate/100, with the rate fraction kept to 4 places
                // and the result to 2. Gross 123.00 at 23 gives 123.00 / 1.23 = 100.00.
                INumber divisor = resultVatPercent
                    .divideStd(TNumbersFactory.HUNDRED, 4)
                    .add(TNumbersFactory.createNumber(1));

                //Netto = Brutto/(1+VAT)
                resultVatValue = this.status.brutto[i].divideStd(divisor, 2);

                status1.setTotalizer(vatRateIndex++,
                    resultVatPercent,
                    resultIsIllegalVatValue,
                    (char) ('A' + i),
                    resultVatValue,
                    this.status.brutto[i]);
            }
            status1.isTotalizers = true;
        }

        if ((typeStatus & 8) > 0) {
            status1.ramClearCount = this.status.ramResetCounter;
            status1.uniqueNumber = this.status.serialNo;
            status1.firmwareVersion = "";
            // fiscalMode 1 is reported as FISCAL and any other value as TRAINING. The firmware
            // version is left empty, yet flagged as present.
            status1.workMode = this.status.fiscalMode == 1 ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
            status1.isRAMClearCount = true;
            status1.isUniqueNumber = true;
            status1.isVersionInfo = true;
            status1.isWorkMode = true;
        }

        return status1;
    }

    /**
     * Drukuje raport niestandardowy, a nastepnie raport sprzedazy
     *
     * @param customReportDefinition definicja raportu
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef customReportDefinition) throws EFiscalPrinterException {
        // The parametric report is printed first, then the sale report. A failure in the first
        // stops the second.
        printCustomReportM(customReportDefinition, false);
        printSaleReport(customReportDefinition);
    }

  /**
   * Drukowanie parametrycznego raportu M
   * 
   * Metoda realizuje wydruk raportu na podstawie podanych danych,
   * zawartych w przekazanym obiekcie.
   * 
   * @param shiftReportDef
   *            definicja raportu (jego zawartość)
   * @param zReport
   *            parametr nieużywany
   * @throws EFiscalPrinterException
   *             błąd drukowania na kasie fiskalnej
   */
  protected void printCustomReportM(IFPCustomShiftReportDef shiftReportDef, boolean zReport) 
      throws EFiscalPrinterException {

    // dane płatności do ramki raportu
    int paymentCount = 0;
    // These three strings grow in parallel, one entry per non-zero payment kind: paymentsTypes
    // gets ';' and a type code, paymentsFooter a name and carriage return, paymentsValues an
    // amount and '/'. paymentCount counts the entries.
    String paymentsTypes = "";
    String paymentsFooter = "";
    String paymentsValues = "";

    // czasy otwarcia i zamknięcia doby
    String timeOpen = shiftReportDef.getShiftBeginTime().toStringFormatted("");
    String timeClose = shiftReportDef.getShiftEndTime().toStringFormatted("");

    // sciągamy z obiektu raportu dane o płatnościach
    IFPPayment[] paymentInfos = shiftReportDef.getPaymentInfo();

    // obsługa płatności w walucie domyślnej (tylko pierwsza taka pozycja)
    for (IFPPayment paymentInfo : paymentInfos) {
      // interesuje nas tylko waluta domyślna
      if (!paymentInfo.isDefaultCurrency()) {
        // The loop breaks after the first default-currency entry, so only that entry is reported
        // here. Foreign currencies are handled by the next loop.
        continue;
      } else {

        // karty płatnicze
        if (!paymentInfo.getCard().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";1";

          // nazwa karty
          paymentsFooter += TTools.strMax(convertPl(paymentInfo.getCardCode()), 16) + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getCard(), "Stan kasy dla karta p\u0142atnicza");
          // checkValue replaces a negative amount with zero after showing a dialog. The same check
          // guards every amount in this report.
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // czeki
        if (!paymentInfo.getCheck().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";2";

          // numer czeku
          paymentsFooter += TTools.strMax(convertPl(paymentInfo.getCheckNumber()), 16) + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getCheck(), "");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // kupony
        if (!paymentInfo.getCoupon().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";3";

          // kupon bez nazwy
          paymentsFooter += "" + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getCoupon(), "");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // przelewy
        if (!paymentInfo.getMoneyTransfer().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";4";

          // nazwa przelewu z tłumaczeń
          paymentsFooter += Messages.getInstance().getString("TFiscalPrinterThermal102.przelew");

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getMoneyTransfer(), "Stan kasy dla przelew");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // pozostałe formy płatności
        if (!paymentInfo.getResidual().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";4";

          // forma pozostała bez nazwy
          paymentsFooter += "" + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value =
              checkValue(paymentInfo.getResidual(), "Stan kasy w pozostałych formach płatności");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }

        // karty kredytowe
        if (!paymentInfo.getCredit().isZero()) {
          paymentCount++;

          // informacja o formie płatności
          paymentsTypes += ";5";

          // nazwa karty
          paymentsFooter += TTools.strMax(convertPl(paymentInfo.getCreditCardCode()), 16) + "\r";

          // potwierdzenie nadania ścisłego limitu w wartości płatności
          INumber value = checkValue(paymentInfo.getCredit(), "Stan kasy dla kart kredytowych");
          paymentsValues += value.toStringFormatted("0.00") + "/";
        }
      }
      break;
    }

    // obsługa walut obcych
    for (IFPPayment paymentInfo : shiftReportDef.getPaymentInfo()) {
      // interesują nas tylko waluty nie domyślne
      if (paymentInfo.isDefaultCurrency()) {
        continue;
      } else {
        // Every foreign-currency entry adds a type-4 payment whose value is its total, with the
        // same sign check as the others.
        paymentCount++;

        // informacja o formie płatności
        paymentsTypes += ";4";

        // opis waluty
        String paymentName =
            String.format("",
                paymentInfo.getTotalInCurrency().toStringFormatted("#.##"),
                paymentInfo.getCurrencyCode(), paymentInfo.getCurrencyRate()
                    .toStringFormatted("#.####"));
        paymentsFooter += TTools.strMax(paymentName, 16) + "\r";

        // potwierdzenie nadania ścisłego limitu w wartości płatności
        INumber value =
            checkValue(paymentInfo.getTotal(), "Stan kasy w walucie " + paymentInfo.getCurrencyCode());
        paymentsValues += value.toStringFormatted("0.00") + "/";
      }
    }

    // potwierdzenie nadania ścisłego limitu w wartości stanu kasy
    INumber liveMoney = checkValue(shiftReportDef.getTotalCash(), "Stan kasy");

    // potwierdzenie nadania ścisłego limitu w wartości sprzedaży gotówkowej
    INumber turnover = checkValue(shiftReportDef.getTotalCashSale(), "Gotówka - sprzedaż gotówkowa");

    // potwierdzenie nadania ścisłego limitu w wartości przychodu
    INumber cashIn = checkValue(shiftReportDef.getTotalIncome(), "Przychód");

    // potwierdzenie nadania ścisłego limitu w wartości rozchodu
    INumber cashOut = checkValue(shiftReportDef.getTotalOutcome(), "Rozchód");

    // wysyłamy ramkę z parametrycznym raportem M
    String frame =
        calculateChecksum(String
            .format(
                
                "",
                1, 
                1, 
                paymentCount, 
                1, 
                paymentsTypes, 
                (TTools.strMax(shiftReportDef.getECRNumber(), 2)), 
                (TTools.strMax(convertPl(formatCashierName(shiftReportDef.getOperator())), 32)), 
                (timeOpen), 
                (timeClose), 
                (paymentsFooter), 
                ("\r"), 
                ("\r"), 
                (cashIn.toStringFormatted("0.00")), 
                (turnover.toStringFormatted("0.00")), 
                (shiftReportDef.getTotalCashIn().toStringFormatted("0.00")), 
                (cashOut.toStringFormatted("0.00")), 
                (shiftReportDef.getTotalCashOut().toStringFormatted("0.00")), 
                (paymentsValues), 
                (shiftReportDef.getTotalDeposit().toStringFormatted("0.00")),
                (shiftReportDef.getTotalDeposit().toStringFormatted("0.00")), 
                (shiftReportDef.getTotalDepositReturned().toStringFormatted("0.00")),
                (shiftReportDef.getTotalDepositReturned().toStringFormatted("0.00")), 
                (liveMoney.toStringFormatted("0.00")), 
                (shiftReportDef.getTotalReceiptCount()), 
                (shiftReportDef.getTotalCanceledReceiptCount()), 
                (shiftReportDef.getTotalStornoCount())
                  ));
    sendAndCheck(frame);
  }

  /**
   * Drukowanie raportu kasjera
   * 
   * @param shiftReportDef
   *            definicja raportu (jego zawartość)
   * @throws EFiscalPrinterException
   *             błąd drukowania na kasie fiskalnej
   */
  protected void printCustomReportK(IFPCustomShiftReportDef shiftReportDef)
      throws EFiscalPrinterException {

    // nazwa kasjera
    String operatorFiltered = TTools.strMax(convertPl(formatCashierName(shiftReportDef.getOperator())), 32);

    // przesyłamy komendę do drukarki
    String frame = calculateChecksum(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.P0#kkasjera"), operatorFiltered));
    // The frame pattern comes from the message bundle. The cashier name is filled in after being
    // converted and cut to 32 characters.
    sendAndCheck(frame);
  }

  /**
   * Drukowanie parametrycznego raportu F
   * 
   * @param shiftReportDef
   *            definicja raportu (jego zawartość)
   * @throws EFiscalPrinterException
   *             błąd drukowania na kasie fiskalnej
   */
  protected void printCustomReportF(IFPCustomShiftReportDef shiftReportDef)
      throws EFiscalPrinterException {
    // Card and credit amounts are reported together, as are coupons and residuals. Unlike the M
    // report, this loop does not break, so the last default-currency entry wins.
    INumber cardPayments = TNumbersFactory.ZERO, checkPayments = TNumbersFactory.ZERO, couponPayments = TNumbersFactory.ZERO;
    // sciągamy z obiektu raportu dane o płatnościach
    IFPPayment[] paymentInfos = shiftReportDef.getPaymentInfo();

    // czasy otwarcia i zamknięcia doby
    String timeOpen = shiftReportDef.getShiftBeginTime().toStringFormatted("");
    String timeClose = shiftReportDef.getShiftEndTime().toStringFormatted("");

    // obsługa płatności
    for (IFPPayment paymentInfo : paymentInfos) {
      // interesuje nas tylko waluta domyślna
      if (!paymentInfo.isDefaultCurrency())
        continue;
      else {
        cardPayments = paymentInfo.getCard().add(paymentInfo.getCredit());
        checkPayments = paymentInfo.getCheck();
        couponPayments = paymentInfo.getCoupon().add(paymentInfo.getResidual());
      }
    }
    // Only the cash state gets a sign check here. The other amounts are printed as they come.
    INumber liveMoney = shiftReportDef.getTotalCash();

    // ujemny stan kasy drukujemy jako zero
    if (liveMoney.signum() == -1) {
      // A negative cash state is printed as zero, without the dialog that checkValue would show.
      liveMoney = TNumbersFactory.ZERO;
    }
    String operatorFiltered = TTools.strMax(convertPl(formatCashierName(shiftReportDef.getOperator())), 32);
    // The first three parameters are 0/1 flags telling whether the card, check and coupon sums are
    // non-zero.
    String frame = calculateChecksum(String.format(
        "", 
        (cardPayments.isZero() ? 0 : 1),
        (checkPayments.isZero() ? 0 : 1),
        (couponPayments.isZero() ? 0 : 1),
        
        (Messages.getInstance().getString("TFiscalPrinterThermal102.kasjera")),
        (operatorFiltered),
        
        ("\r\r\r\r\r\r\r"), ("\r\r\r"), ("\r\r\r"),
        
        (timeOpen),
        (timeClose),
        (shiftReportDef.getTotalIncome().toStringFormatted("0.00")), 
        (shiftReportDef.getTotalCashSale().toStringFormatted("0.00")), 
        (cardPayments.toStringFormatted("0.00")), 
        (""), 
        (checkPayments.toStringFormatted("0.00")), 
        (""), 
        (couponPayments.toStringFormatted("0.00")), 
        (""), 
        (shiftReportDef.getTotalCashIn().toStringFormatted("0.00")), 
        (shiftReportDef.getTotalDeposit().toStringFormatted("0.00")), 
        (shiftReportDef.getTotalCashOut().toStringFormatted("0.00")), 
        (shiftReportDef.getTotalDepositReturned().toStringFormatted("0.00")), 
        (liveMoney.toStringFormatted("0.00")),
        (shiftReportDef.getTotalReceiptCount()), 
        (shiftReportDef.getTotalCanceledReceiptCount()), 
        (shiftReportDef.getTotalStornoCount())
      ));
    sendAndCheck(frame);    
  }

  /**
   * Drukowanie raportu sprzedaży
   * 
   * Drukowane są sumy płatności w poszczególnych walutach oraz łączna
   * wartość sprzedaży.
   * 
   * @param shiftReportDef
   *            definicja raportu (jego zawartość)
   * @throws EFiscalPrinterException
   *             błąd drukowania na kasie fiskalnej
   */
  protected void printSaleReport(IFPCustomShiftReportDef shiftReportDef)
      throws EFiscalPrinterException {
    // Printed as non-fiscal section 0x04: one code-3 line per payment entry with currency code and
    // amount in that currency, an empty code-7 line, then a code-27 line with the total sale.
    int printSection = 0x04;
    printExStart(printSection, 0);
    // sumy płatności we wszystkich walutach
    for (IFPPayment paymentInfo : shiftReportDef.getPaymentInfo()) {
      String amount = paymentInfo.getCurrencyCode() + " "
      + paymentInfo.getTotalInCurrency().toStringFormatted("0.00");
      printExLine(printSection, 3, amount);
    }

    printExLine(printSection, 7, "");

    // łączna wartość sprzedaży
    printExLine(printSection, 27, shiftReportDef.getTotalSale().toStringFormatted("0.00"));

    printExStop(printSection);

  }
  
  
  @Override
  public void operatorLogOn(IFPOperator operator, String ecrNumber)
      throws EFiscalPrinterException {
    // The logon is stored before anything is sent, so reports and clock changes can append it even
    // if the frame below fails.
    operatorLogOn = operator;
    ecrNumberLogOn = ecrNumber;
    if (cfgPrintCashierLogins) {
      String frame =
          calculateChecksum(String.format("",
          
              (TTools.strMax(convertPl(formatCashierName(operator)), 32)),
              (TTools.strMax(ecrNumber, 8)) 
                  ));
      sendAndCheck(frame);
    } else {
      // With cashier logins off, the frame is sent only once. After operatorIsLogOn becomes true,
      // later calls only update the stored operator and till.
      if (operatorIsLogOn == false) {
        String frame = calculateChecksum(String.format("", (TTools.strMax(ecrNumber, 8))));
        sendAndCheck(frame);
        operatorIsLogOn = true;
      }
    }
  }

  /**
   * Wylogowanie kasjera.
   * 
   * Wysyła do drukarki informację o wylogowaniu kasjera, o ile włączone jest
   * drukowanie logowań kasjerów.
   * 
   * @param operator
   *            definicja kasjera
   * @param ecrNumber
   *            numer kasy
   * @throws EFiscalPrinterException
   *             blad komunikacji z kasa lub zlecenia
   */
  @Override
  public void operatorLogOff(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException {
    // Logoff sends a frame only when cashier logins are printed. Otherwise the stored logon data
    // stays as it was.
    if (cfgPrintCashierLogins) {
      String frame =
          calculateChecksum(String.format("",
              
              (TTools.strMax(convertPl(formatCashierName(operator)), 32)), 
              (TTools.strMax(ecrNumber, 8)) 
                  ));
      sendAndCheck(frame);
    }
  }

  // implementation of fiscal printer
  @Override
  public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
    // The reply is split on ';' and '/'. Fields 0 to 4 are two-digit year, month, day, hour and
    // minute, and year n is read as 2000 + n. A non-numeric field surfaces as
    // NumberFormatException wrapped in EFiscalPrinterException, and an impossible date as
    // IO_ERROR.
    try {
      sendOnly("");
      String info = receivePacket();
      String year = TTools.selectWord(info, 0, ";/").replace("", "");
      String month = TTools.selectWord(info, 1, ";/");
      String day = TTools.selectWord(info, 2, ";/");
      String hour = TTools.selectWord(info, 3, ";/");
      String min = TTools.selectWord(info, 4, ";/");
      int iYear = Integer.valueOf(year);
      int iMonth = Integer.valueOf(month);
      int iDay = Integer.valueOf(day);
      int iHour = Integer.valueOf(hour);
      int iMin = Integer.valueOf(min);
      IDateTime result;
      try {
        result = TDateTimeFactory.createDateTime(iYear + 2000, iMonth, iDay, iHour, iMin);
      } catch (EInvalidDateTimeException ex) {
        throw new EFiscalPrinterException(
            Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_odczytu_czasu_z_drukarki"),
            getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
      }
      return result;
    } catch (NumberFormatException ex) {
      throw new EFiscalPrinterException(ex.getMessage(), ex);
    }
  }

  // implementation of fiscal printer
  @Override
  public void printTotalCash() throws EFiscalPrinterException {
    String cashier = "";
    // The cashier suffix is used only when both logon values are set and cashier logins are not
    // printed separately, the same rule the reports follow.
    if (ecrNumberLogOn != null && operatorLogOn != null) {
      cashier = String.format("", (TTools.strMax(ecrNumberLogOn, 8)),
          (TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)));

    }

    String frame = calculateChecksum(String.format("", 
        
        (cfgPrintCashierLogins ? "" : cashier)
        
        ));
    sendAndCheck(frame);
  }

  // implementation of fiscal printer
  @Override
  public void openDrawer() {
    // Errors are printed to standard error and not thrown, since this method declares no checked
    // exception.
    try {
      sendOnly("");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // implementation of fiscal printer
  @Override
  public void paperFeed(int lines) throws EFiscalPrinterException {
    // sendOnly is used, so the feed is not acknowledged.
    sendOnly(calculateChecksum("" + lines + ""));
  }

  // implementation of fiscal printer
  @Override
  public void displayMessage(String message, boolean fillDisplay)
      throws EFiscalPrinterException {
  }

  // implementation of fiscal printer
  @Override
  public void cashIn(IFPOperator operator, String operatorEcrNumber, INumber amount,
      String commentNo, String comment) throws EFiscalPrinterException {
    String cashier = "";
    if (ecrNumberLogOn != null && operatorLogOn != null) {
      cashier = String.format("", (TTools.strMax(ecrNumberLogOn, 8)),
          (TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)));

    }

    // The amount is formatted with two decimals and ended with '/', then the optional cashier line
    // follows. The operator, commentNo and comment arguments do not enter the frame.
    String frame = calculateChecksum("" + amount.toStringFormatted("0.00") + "/"
        + (cfgPrintCashierLogins ? "" : cashier));
    sendAndCheck(frame);
  }

  // implementation of fiscal printer
  @Override
  public void cashOut(IFPOperator operator, String operatorEcrNumber, INumber amount,
      String commentNo, String comment) throws EFiscalPrinterException {
    String cashier = "";
    if (ecrNumberLogOn != null && operatorLogOn != null) {
      cashier = String.format("", (TTools.strMax(ecrNumberLogOn, 8)),
          (TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)));

    }

    String frame = calculateChecksum("" + amount.toStringFormatted("0.00") + "/"
        + (cfgPrintCashierLogins ? "" : cashier));
    sendAndCheck(frame);
  }

  // implementation of fiscal printer
  @Override
  public void cashIn(IFPOperator operator, String operatorEcrNumber, String commentNo,
      String comment, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    // The currency-list variants share cashInOut, which prints a non-fiscal slip instead of a cash
    // frame.
    cashInOut(true, operator, operatorEcrNumber, commentNo, comment, payments);
  }

  // implementation of fiscal printer
  @Override
  public void cashOut(IFPOperator operator, String operatorEcrNumber, String commentNo,
      String comment, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
    cashInOut(false, operator, operatorEcrNumber, commentNo, comment, payments);
  }

  protected void cashInOut(boolean cashIn, IFPOperator operator, String operatorEcrNumber,
      String commentNo, String comment, IFPCurrencyPayment[] payments)
      throws EFiscalPrinterException {

    // Prints non-fiscal section 0x12: till and cashier lines cut to 26 characters, one numbered
    // line per currency payment, then the comment under a header line when it wraps to at least
    // one line.
    int printSection = 0x12;
    printExStart(printSection, 0);
    printExLine(printSection, 0, new String[] { "",
        convertPl(TTools.strMax("Kasa: " + operatorEcrNumber, 26)) });
    printExLine(printSection, 0, new String[] { "",
        convertPl(TTools.strMax("Kasjer: " + operator.getName(), 26)) });

    int lp = 1;
    for (IFPCurrencyPayment payment : payments) {
      String lpStr = String.format("", lp++);
      String cur = TTools.strMax(payment.getNameAbbrev(), 3);
      String action = cashIn ? Messages.getInstance().getString("TFiscalPrinterThermal102.WPLATA") : Messages.getInstance().getString("TFiscalPrinterThermal102.WYPLATA");
      INumber value = payment.getValue();
      String rate = value.toStringFormatted("0.00");
      // Each payment line reads as the translated deposit or withdrawal word, the amount with two
      // decimals and the currency abbreviation cut to 3, separated by spaces.
      String pmt = action + " " + rate + " " + cur;
      printExLine(printSection, 0, new String[] { lpStr, convertPl(pmt) });
    }
    // The comment is wrapped to 26 columns. Both the header and the comment lines are skipped when
    // wrapping gives nothing.
    String[] commentLines = TTools.wrapWordsToStrings(comment, 26);
    if (commentLines.length > 0) {
      printExLine(printSection, 0, new String[] { "", "Komentarz:" });
      for (int i = 0; i < commentLines.length; i++)
        printExLine(printSection, 0, new String[] { "", convertPl(commentLines[i]) });
    }
    printExStop(printSection);
  }

  /**
   * Ties item rounding to the line-discount setting: DISCOUNT_IN_VALUE_1 when discounts print on
   * the line, DISCOUNT_IN_PRICE otherwise. localPrintRecItem and printPreliminaryBill pass it to
   * calculateItemValue, so both compute the same values.
   */
  @Override
  public FPRecItemRoundupMethod getRecItemRoundupMethod() {
    FPRecItemRoundupMethod method;
    if (cfgPrintLineDiscount) {
      method = FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
    } else {
      method = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    }

    return method;
  }

  /**
   * Empty body: subtotal requests have no effect on this printer.
   */
  @Override
  public void printSubTotal() throws EFiscalPrinterException {
    
  }

  /**
   * Sends the setup frames, reads receipt totalizers, corrects the clock and reads the status.
   * Failures of the setup frames and of readStatus propagate after a log entry, while the
   * totalizer and clock steps only log warnings.
   */
  @Override
  public void initialize() throws EFiscalPrinterException {
    try {
      locEventJournal.logEvent(Level.FINER, "--> initialize()");
      
      // Stamping lastInitTime here also covers direct calls, so openConnection then waits another
      // ten minutes before initialising again.
      lastInitTime = System.currentTimeMillis(); 
  	
      sendOnly("");
      sendOnly(String.format("", 8));
      
      // isAdditionalDiscountAllowed returns true in this class, so the totalizer read runs on
      // every initialisation. A failure is logged and does not stop it.
      if(isAdditionalDiscountAllowed())
        try {
      	  readStatusReceiptTotalizers();
        } catch (EFiscalPrinterException ex) {
      	  locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wywolania_readStatusReceiptTotalizers()"), ex);
        }
      
      try {
        correctPrinterClock(false);
      } catch(EFiscalPrinterException ex) {
        // The warning uses the printer's error text when the exception carries a description,
        // otherwise the exception message.
        EFiscalPrinterException.IFPErrorDescription fpErrorDescription = ex.getErrorDescription();
        locEventJournal.logEvent(Level.WARNING, fpErrorDescription != null ? ex.getErrorDescription().getMessage() : ex.getMessage(), ex);
      }
      
      readStatus();      
      locEventJournal.logEvent(Level.FINER, "<-- initialize()");
      
    } catch (EFiscalPrinterException ex) {
      locEventJournal.logEvent(Level.FINER, "<--! initialize()");
      throw ex;
    }
  }

  @Override
  public boolean isDepositInFirstLineAllowed() {
    // Capability answers for callers: a deposit and a returned deposit may stand in the first
    // line, cash is calculated, and a deposit may be the only item.
    return true;
  }

  @Override
  public boolean isDepositReturnedInFirstLineAllowed() {
    return true;
  }

  @Override
  public boolean isCashCalculated() {
    return true;
  }

  @Override
  public boolean isDepositAsOnlyItemAllowed() {
    return true;
  }

  /**
   * Returning true makes the fractional-quantity checks in printRecPackage and stornoRecPackage
   * accept any quantity.
   */
  @Override
  public boolean isPackageFractionalQuantityAllowed() {
    return true;
  }

  /**
   * Returning true also makes initialize read receipt totalizers on every run.
   */
  @Override
  public boolean isAdditionalDiscountAllowed() {
    return true;
  }

  /**
   * No limit is reported on the number of discount lines.
   */
  @Override
  public boolean isDiscountLinesCountLimited() {
    return false;
  }
  

  /**
   * Card payment confirmation. When the payment was settled in the card's currency, with both DCC
   * amount and rate non-null and non-zero, the DCC layout is printed instead.
   */
  @Override
  public void printRTAS(ICardPaymentPrinter.IEFTPrintableData eftPayDetails, boolean signatureAccepted) throws ECardPaymentPrinterException {
    
    //czy transakcja jest rozliczana w walucie karty (DCC)
    if(eftPayDetails.getDCC_CurrencyAmount() != null && !eftPayDetails.getDCC_CurrencyAmount().isZero()
        && eftPayDetails.getDCC_ConversionRate() != null && !eftPayDetails.getDCC_ConversionRate().isZero()){
      printRTASDCC(eftPayDetails, signatureAccepted);
      return;
    }
    
    // Section 0x16 is the same number, 22, that printRTAP and printRTAN use. The transaction-type
    // check picks start mode 3 with line code 22 or start mode 0 with line code 21.
    int printSection = 0x16;
    try {
      if(eftPayDetails.getTransactionType().compareTo("")==0){
        printExStart(printSection, 3);
      }else{
        printExStart(printSection, 0);
      }
      
      printEFTHeader(printSection, eftPayDetails);

      if (eftPayDetails.getTransactionType().compareTo("") == 0) {
        printExLine(printSection, 22, new String[] {});
      } else {
        printExLine(printSection, 21, new String[] {});
      }

      // Line codes 25 and 26 sit between blank lines. Code 30 is printed when the signature was
      // accepted and 29 otherwise.
      printExEmptyLine(printSection);
      printExEmptyLine(printSection);
      printExLine(printSection, 25, new String[] {}); 
      printExLine(printSection, 26, new String[] {});
      printExEmptyLine(printSection);

      // linia zależna od akceptacji podpisu
      if (signatureAccepted){
       printExLine(printSection, 30, new String[] {});
      } else{
       printExLine(printSection, 29, new String[] {});
      }
      
      printExStop(printSection);
      
    } catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
    }
  }
  
  /**
   * DCC layout as free text lines in section 3. printExStop runs in finally, so the section is
   * closed even when a line fails, and any printer error is rethrown as
   * ECardPaymentPrinterException with its message.
   */
  public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData eftPayDetails, boolean signatureAccepted) throws ECardPaymentPrinterException{
    
    int printSection = 0x03;
    try {
          printExStart(printSection, 0);
      
      try {
        printEFTHeaderDCC(printSection, eftPayDetails, false);
        
        printExLine(printSection, 0, new String[] {"",""});
        //podpis
        if (signatureAccepted){
         
          printExLine(printSection, 0, new String[] {"",convertPl("   Signature is correct  ")});
          printExLine(printSection, 0, new String[] {"",""});
          
        } else{

          printExLine(printSection, 0, new String[] {"",""});
          printExLine(printSection, 0, new String[] {"",convertPl(" ....................... ")}); 
          printExLine(printSection, 0, new String[] {"",convertPl("   Cardholder signature  ")});
          printExLine(printSection, 0, new String[] {"",""});
        }
        
        printEFTFooterDCC(printSection, eftPayDetails, signatureAccepted);
      } finally {
        printExStop(printSection);
      }
      
    } catch (EFiscalPrinterException e) {
      throw new ECardPaymentPrinterException(e.getMessage(), e);
    }
    
  }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        // Same DCC test as printRTAS: both amount and rate must be non-null and non-zero.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
            && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTAPDCC(data, bCopy);
            return;
        }

        // Non-DCC PIN slip: refund type "R" starts in mode 3 and prints line code 22, other types
        // mode 0 and code 21. Code 24 follows, then code 30 for a copy or 29 for the original.
        int iDocType = 22;
        try {
            if (data.getTransactionType().compareTo("R") == 0) {
                printExStart(iDocType, 3);
            } else {
                printExStart(iDocType, 0);
            }
            printEFTHeader(iDocType, data);

            if (data.getTransactionType().compareTo("R") == 0) {
                printExLine(iDocType, 22, new String[]{});
            } else {
                printExLine(iDocType, 21, new String[]{});
            }
            printExEmptyLine(iDocType);
            printExLine(iDocType, 24, new String[]{});
            printExEmptyLine(iDocType);

            if (bCopy) {
                printExLine(iDocType, 30, new String[]{});
            } else {
                printExLine(iDocType, 29, new String[]{});
            }

            printExStop(iDocType);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }

    }

    /**
     * PIN-verified DCC slip: the header without the void banner, a centred PIN line between blank
     * lines, then the EMV footer. The section is stopped in finally.
     */
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        int iDocType = 3;
        try {
            printExStart(iDocType, 0);
            try {

                printEFTHeaderDCC(iDocType, data, false);
                printExLine(iDocType, 0, new String[]{"", ""});
                printExLine(iDocType, 0, new String[]{"", convertPl("       PIN Verified      ")});
                printExLine(iDocType, 0, new String[]{"", ""});

                printEFTFooterDCC(iDocType, data, bCopy);

            } finally {
                printExStop(iDocType);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
            && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTANDCC(data, bCopy);
            return;
        }

        // Same sequence as printRTAP without line code 24.
        int iDocType = 22;
        try {
            if (data.getTransactionType().compareTo("R") == 0) {
                printExStart(iDocType, 3);
            } else {
                printExStart(iDocType, 0);
            }
            printEFTHeader(iDocType, data);

            if (data.getTransactionType().compareTo("R") == 0) {
                printExLine(iDocType, 22, new String[]{});
            } else {
                printExLine(iDocType, 21, new String[]{});
            }

            printExEmptyLine(iDocType);

            if (bCopy) {
                printExLine(iDocType, 30, new String[]{});
            } else {
                printExLine(iDocType, 29, new String[]{});
            }

            printExStop(iDocType);

        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }

    }

    /**
     * The body depends on the data. A non-empty authorization text takes precedence and is printed
     * wrapped to 26 columns. Otherwise the authorization method picks a signature block, a PIN
     * line or a not-required line, each followed by a contactless line chosen by the card name.
     * Any other method prints nothing between header and footer.
     */
    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        int iDocType = 3;
        try {
            printExStart(iDocType, 0);
            try {
                printEFTHeaderDCC(iDocType, data, false);
                if (data.getAuthorizationText() != null && data.getAuthorizationText().length() > 0) {
                    printExLine(iDocType, 0, new String[]{"", ""});
                    for (String sWoman : TTools.wrapWordsToStrings(data.getAuthorizationText(), 26)) {
                        printExLine(iDocType, 0, new String[]{"", convertPl(sWoman)});
                    }
                    printExLine(iDocType, 0, new String[]{"", ""});
                } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.SIGNATURE) {
                    printExLine(iDocType, 0, new String[]{"", ""});

                    if (bCopy) {
                        printExLine(iDocType, 0, new String[]{"", convertPl("  Signature is correct   ")});

                        printExLine(iDocType, 0, new String[]{"", ""});
                    } else {
                        printExLine(iDocType, 0, new String[]{"", ""});
                        printExLine(iDocType, 0, new String[]{"", convertPl(" ....................... ")});
                        printExLine(iDocType, 0, new String[]{"", convertPl("   Cardholder signature  ")});

                        printExLine(iDocType, 0, new String[]{"", ""});
                    }

                    // For the signature case, the original gets a dotted signature line and the
                    // copy a confirmation. The contactless line depends on whether the lower-cased
                    // card name contains the scheme word tested here.
                    if (data.getCardName().toLowerCase().contains("visa")) {
                        printExLine(iDocType, 0, new String[]{"", convertPl("    VISA Contactless     ")});
                    } else {
                        printExLine(iDocType, 0, new String[]{"", convertPl("  Paypass Contactless    ")});
                    }

                    printExLine(iDocType, 0, new String[]{"", ""});
                } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.PIN) {

                    printExLine(iDocType, 0, new String[]{"", ""});
                    printExLine(iDocType, 0, new String[]{"", convertPl("       PIN Verified      ")});
                    printExLine(iDocType, 0, new String[]{"", ""});

                    if (data.getCardName().toLowerCase().contains("visa")) {
                        printExLine(iDocType, 0, new String[]{"", convertPl("    VISA Contactless     ")});
                    } else {
                        printExLine(iDocType, 0, new String[]{"", convertPl("  Paypass Contactless    ")});
                    }

                    printExLine(iDocType, 0, new String[]{"", ""});
                } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN) {

                    printExLine(iDocType, 0, new String[]{"", ""});
                    printExLine(iDocType, 0, new String[]{"", convertPl("  Signature not required ")});
                    printExLine(iDocType, 0, new String[]{"", ""});

                    if (data.getCardName().toLowerCase().contains("visa")) {
                        printExLine(iDocType, 0, new String[]{"", convertPl("    VISA Contactless     ")});
                    } else {
                        printExLine(iDocType, 0, new String[]{"", convertPl("  Paypass Contactless    ")});
                    }

                    printExLine(iDocType, 0, new String[]{"", ""});
                }
                printEFTFooterDCC(iDocType, data, bCopy);

            } finally {
                printExStop(iDocType);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }

    }

    /**
     * Cancellation slip. DCC payments go to printRTADDCC, which prints the void banner; otherwise
     * the header, line code 23 and the copy/original line are printed in start mode 4.
     */
    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
            && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTADDCC(data, bCopy);
            return;
        }

        int iDocType = 22;
        try {
            printExStart(iDocType, 4);
            printEFTHeader(iDocType, data);

            printExLine(iDocType, 23, new String[]{});
            printExEmptyLine(iDocType);

            if (bCopy) {
                printExLine(iDocType, 30, new String[]{});
            } else {
                printExLine(iDocType, 29, new String[]{});
            }

            printExStop(iDocType);

        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * DCC cancellations use the same void slip as printRTD.
     */
    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
            && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTADDCC(data, bCopy);
            return;
        }

        int iDocType = 22;
        try {
            printExStart(iDocType, 4);

            // Unlike printRTD, the full EFT header is replaced by the POS number, the cashier name
            // cut to 7 characters and the POS transaction number on line code 5.
            String sPOSNumber = new Integer(data.getPOSNumber()).toString();
            String sPOSCashierName = TTools.strMax(convertPl(data.getPOSCashierName()), 7);
            printExLine(iDocType, 0, new String[]{sPOSNumber, sPOSCashierName});
            printExEmptyLine(iDocType);

            printExLine(iDocType, 5, new Integer(data.getPOSTransactionNumber()).toString());

            printExLine(iDocType, 23, new String[]{});
            printExEmptyLine(iDocType);

            if (bCopy) {
                printExLine(iDocType, 30, new String[]{});
            } else {
                printExLine(iDocType, 29, new String[]{});
            }

            printExStop(iDocType);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * Delegates to printRTD, so this slip shares the cancellation layout, DCC branch included.
     */
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        printRTD(data, bCopy);
    }

    /**
     * Void DCC slip: the header prints the voided banner and leaves out the cardholder statement.
     * An optional receipt message is wrapped to 26 columns before the footer.
     */
    public void printRTADDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {


        int iDocType = 3;
        try {
            printExStart(iDocType, 0);
            try {
                printEFTHeaderDCC(iDocType, data, true);
                printExLine(iDocType, 0, new String[]{"", ""});

                if (data.getMessageReceipt() != null && data.getMessageReceipt().length() > 0) {
                    for (String sWoman : TTools.wrapWordsToStrings(data.getMessageReceipt(), 26)) {
                        printExLine(iDocType, 0, new String[]{"", sWoman});
                    }
                    printExLine(iDocType, 0, new String[]{"", ""});
                }

                printEFTFooterDCC(iDocType, data, bCopy);

            } finally {
                printExStop(iDocType);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }

    }

    /**
     * Builds the whole top-up confirmation as one text, with newline breaks and the marker strings
     * kept as written. printInstructions then wraps and sends it inside the section opened here,
     * so start and stop go out once.
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean bCopy) throws EPrepaidPrinterException {
        int iDocType = 3;
        try {
            printExStart(iDocType, 0/*iSubMode*/);
            StringBuilder SB = new StringBuilder();
            SB.append("\n");
            SB.append(Messages.getInstance().getString("TFiscalPrinterThermal102.$cPOTWIERDZENIE_DOLADOWANIA"));
            SB.append(String.format("$c%s NR:\n", bCopy ? Messages.getInstance().getString("TFiscalPrinterThermal102.KOPIA") : Messages.getInstance().getString("TFiscalPrinterThermal102.ORYGINAL")));
            SB.append("$c" + (TTools.strMax(data.getHashCode(), 26) + "\n"));
            SB.append(" \n");
            SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Kasa__%19d"), data.getPOSNumber()));
            SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Kasjer%19s"), TTools.strMax(convertPl(data.getCashierName()), 19)));
            SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Data_trans.___%1$tF_%1$tT"), data.getDateTimeCurrent()));
            if (data.getDateTimeExpiration() != null) {
                SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Data_waznosci_%tF"), data.getDateTimeExpiration()));
            }
            if (data.getTID().length() != 0) {
                SB.append(String.format("TID: %21s\n", TTools.strMax(data.getTID(), 21)));
            }
            if (data.getSerialNo().length() != 0) {
                SB.append(String.format("SN:  %21s\n", TTools.strMax(data.getSerialNo(), 21)));
            }
            if (data.getProductName().length() != 0) {
                SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Tytulem_%17s"), TTools.strMax(convertPl(data.getProductName()), 17)));
            }
            SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Wartosc_PLN_%13s"), data.getValue().toStringFormatted("0.00")));

            if (data.getCode().length() != 0) {
                // The code is split into 17-character pieces, each printed on its own prefixed
                // line.
                String[] asCode = TTools.split(data.getCode(), 17);
                for (int i = 0; i < asCode.length; i++) {
                    SB.append(String.format("\nTELEKOD: %17s", asCode[i]));
                }
            }

            // The $l marker separates the data block from the instructions. printInstructions
            // turns it into a line of its own.
            SB.append("$l");
            SB.append(data.getInstructions());
            printInstructions(SB.toString(), 26, false);
            // Only the original gets the code frame on line code 254; a copy omits it.
            if ((!bCopy) && data.getCode().length() > 0) {
                sendOnly(calculateChecksum(String.format("" + (char) 0x1B + "P%d;254;0$w%s\r", iDocType, data.getCode())));
            }
            printExStop(iDocType);

        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }

    }

    @Override
    public void printCoupon(ICouponsPmtCoupon data, String sTitle) throws ECouponsException {
        // Coupon in section 25: a blank line, the barcode frame on line code 254, then the title
        // on line code 0 with its three text parts.
        int iDocType = 25;
        String sDateFrom = "-";
        String sDateTo = "-";

        try {
            printExStart(iDocType, 0);
            printExEmptyLine(iDocType);
            sendOnly(calculateChecksum(String.format((char) 0x1B + "P%d;254;0$w%s\r", iDocType, data.getBarcode())));

            printExLine(iDocType, 0, new String[]{"", sTitle, ""});

            // A percentage coupon shows the amount with " %". Any other coupon shows its currency
            // code, or PLN when none is given, on line code 4.
            if (data.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent) {
                printExLine(iDocType, 4, data.getAmount().toStringFormatted("0.00") + " %");
            } else {
                printExLine(iDocType, 4, data.getAmount().toStringFormatted("0.00")
                    + ((data.getCurrencyCode() != null && data.getCurrencyCode().length() > 0) ? " " + data.getCurrencyCode() : " PLN"));
            }

            // A missing validity date is printed as '-'. Both dates go on line code 7 between the
            // translated "from" and "to" words.
            if (data.getValidFrom() != null) {
                sDateFrom = data.getValidFrom().toStringFormatted("dd-MM-yyyy");
            }

            if (data.getValidTo() != null) {
                sDateTo = data.getValidTo().toStringFormatted("dd-MM-yyyy");
            }
            printExLine(iDocType, 7, Messages.getInstance().getString("TFiscalPrinterThermal102._______od_") + sDateFrom + Messages.getInstance().getString("TFiscalPrinterThermal102._do_") + sDateTo);

            printExStop(iDocType);
        } catch (EFiscalPrinterException ex) {
            throw new ECouponsException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_bonu"), ex, false);
        }
    }

    @Override
    public boolean isCouponPrinterAvailable() {
        return true;
    }

    @Override
    public void printBill(IBillPrintableData data, boolean bCopy)
        throws EPrepaidPrinterException {
        // Only ACCEPT_BILL headers are printed. Other header types return without any output.
        if (data.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
            return;
        }

        try {
            int iDocType = 22;
            printExStart(iDocType, 1);

            String sPOSNumber = String.valueOf(data.getPOSNumber());
            String sPOSCashierName = TTools.strMax(convertPl(data.getCashierName()), 7);
            printExLine(iDocType, 0, new String[]{sPOSNumber, sPOSCashierName});
            // The hash code is split across two line-code-2 entries: the first 15 characters, then
            // the rest when longer.
            printExLine(iDocType, 2, TTools.strMax(data.getHashCode(), 15) + "\n");
            if (data.getHashCode().length() > 15) {
                printExLine(iDocType, 2, data.getHashCode().substring(15) + "\n");
            }
            if (data.getTID().length() != 0) {
                printExLine(iDocType, 3, new String[]{TTools.strMax(data.getTID(), 8), TTools.strMax(data.getUID(), 16)});
            }
            printExLine(iDocType, 5, TTools.strMax(convertPl(data.getProductName()), 19));
            printExLine(iDocType, 6, TTools.strMax(convertPl(data.getBillerName()), 35));
            printExLine(iDocType, 10, String.format("%22s", data.getValOriginalAmount().toStringFormatted("0.00")));
            // Commission and interest both use line code 15, and each is printed only when
            // non-zero.
            if (!data.getValCommission().isZero()) {
                printExLine(iDocType, 15, String.format("%18s", data.getValCommission().toStringFormatted("0.00")));
            }
            if (!data.getValInterest().isZero()) {
                printExLine(iDocType, 15, String.format("%18s", data.getValInterest().toStringFormatted(Messages.getInstance().getString("TFiscalPrinterThermal102.(odsetki)_0.00"))));
            }
            printExLine(iDocType, 16, String.format("%18s", data.getValTotal().toStringFormatted("0.00")));
            printExLine(iDocType, bCopy ? 30 : 29, new String[]{});
            if (data.getDateInvoicePayment() != null) {
                printExLine(iDocType, 6, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Termin_platn_%-20tF"), data.getDateInvoicePayment())));
            }
            printExLine(iDocType, 6, TTools.strMax(data.getProductBarcode(), 34));

            // The marketing notices are printed through printInstructions in their own section,
            // after this one is stopped.
            printExStop(iDocType);
            printInstructions(data.getMarketingNotices(), 26);

        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Convenience overload that wraps the text in its own section start and stop.
     */
    private void printInstructions(String instructions, int iLineWidth) throws EFiscalPrinterException {
        printInstructions(instructions, iLineWidth, true);
    }

    /**
     * @param bPrinterStartStop - czy wysłać printExStart i printExStop wokół wydruku
     */
    protected void printInstructions(String instructions, int iLineWidth, boolean bPrinterStartStop) throws EFiscalPrinterException {

        // Fixed section 3, start mode 0 and line code 0 are used for every instruction line.
        int iDocType = 3;
        int iMode = 0;
        int iPaddingMode = 0;


        // After Mazovia conversion, $n becomes a line break and $l is put on a line of its own.
        // Lines containing $d are then dropped and the rest rejoined.
        String[] sLinie = TTools.strSplit(convertPl(instructions).replace("$n", "\n").replace("$l", "\n$l\n"), "\n");
        String sI = "";

        // Pomijam linie zawierające znacznik $d
        for (String sL : sLinie) {
            if (sL.contains("$d")) {
                continue;
            }
            sI += sL + "\n";
        }


        String[] sLiniezJet = TTools.wrapWordsToStrings(sI, iLineWidth);
        // When wrapping gives no lines, nothing is sent, not even start or stop.
        if (sLiniezJet.length == 0) {
            return;
        }


        if (bPrinterStartStop) {
            printExStart(iDocType, iMode);
        }

        for (String sLZJ : sLiniezJet) {
            // Each wrapped line is passed through convertPrepaidInstrLine with the line width
            // before sending.
            printExLine(iDocType, iPaddingMode, new String[]{"", convertPrepaidInstrLine(sLZJ, iLineWidth)});
        }

        if (bPrinterStartStop) {
            printExStop(iDocType);
        }
    }

    /**
     * Only a restart request closes the port; without one the connection stays open.
     */
    @Override
    public void freePrinter(boolean bRestart, boolean bRestartReusable, String sData) {

        if (bRestart) {
            closeConnection();
        }
    }

    /**
     * Section 5 lists non-zero balances: first the default currency, then every foreign one,
     * numbered without a break. printExStop runs in finally.
     */
    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef customShiftReport) throws EFiscalPrinterException {
	try {
	    printExStart(5, 0);
	    printExLine(5, 0, convertPl(TTools.strMax(formatCashierName(customShiftReport.getOperator()), 8)));
	    int nLine = 1;
	    // For the default currency only the first matching entry is used, because of the break.
	    for (IFPPayment payment : customShiftReport.getPaymentInfo()) {
		if (payment.isDefaultCurrency()) {
		    if (!payment.getCashInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.GOTOWKA"), payment.getCashInCurrency());
		    }
		    if (!payment.getCardInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.KARTY"), payment.getCardInCurrency());
		    }
		    if (!payment.getCheckInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.CZEKI"), payment.getCheckInCurrency());
		    }
		    if (!payment.getCouponInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.BONY"), payment.getCouponInCurrency());
		    }
		    if (!payment.getResidualInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.INNE"), payment.getResidualInCurrency());
		    }
		    break;
		}
	    }
	    for (IFPPayment payment : customShiftReport.getPaymentInfo()) {
		if (!payment.isDefaultCurrency()) {
		    if (!payment.getCashInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.GOTOWKA"), payment.getCashInCurrency());
		    }
		    if (!payment.getCardInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.KARTY"), payment.getCardInCurrency());
		    }
		    if (!payment.getCheckInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.CZEKI"), payment.getCheckInCurrency());
		    }
		    if (!payment.getCouponInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.BONY"), payment.getCouponInCurrency());
		    }
		    if (!payment.getResidualInCurrency().isZero()) {
			printCashStatusLine(nLine++, payment.getCurrencyCode(), Messages.getInstance().getString("TFiscalPrinterThermal102.INNE"), payment.getResidualInCurrency());
		    }
		}
	    }

	} finally {
	    printExStop(5);
	}
    }

    /**
     * Each balance takes two lines: line code 1 with a two-digit number (3 becomes 03), the
     * currency cut to 3 and the type cut to 12, then line code 2 with the amount cut to 15.
     */
    private void printCashStatusLine(int n, String currencyCode, String paymentType, INumber amountInCurrency) throws EFiscalPrinterException {
	String sLine1 = String.format("%02d", n);
	printExLine(5, 1, new String[]{
		    sLine1,
		    convertPl(TTools.strMax(currencyCode, 3)),
		    convertPl(TTools.strMax(paymentType, 12)),
		    ""
		});
	printExLine(5, 2, new String[]{
		    "",
		    TTools.strMax(amountInCurrency.toStringFormatted("0.00"), 15)
		});
    }

    /**
     * Single-text overload that wraps the text in an array.
     */
    protected void printExLine(int tillNo, int line, String text) throws EFiscalPrinterException {
	printExLine(tillNo, line, new String[]{text});
    }

    /**
     * Builds ESC P tillNo;line $w followed by every text part ended with a carriage return,
     * checksums it and sends it with sendOnly. No acknowledgement is read; printExStop is the call
     * in a section that checks one.
     */
    protected void printExLine(int tillNo, int line, String... text) throws EFiscalPrinterException {
	String cmd = String.format("\u001bP%d;%d$w", tillNo, line);
	for (String s : text) {
	    cmd += s;
	    cmd += "\r";
	}
	sendOnly(calculateChecksum(cmd));
    }

    /**
     * An empty line is line code 255 with no text parts.
     */
    protected void printExEmptyLine(int tillNo) throws EFiscalPrinterException {
	String cmd = String.format("\u001bP%d;255$w", tillNo);
	sendOnly(calculateChecksum(cmd));
    }

    /**
     * Opens a non-fiscal section: parameter 0, then section number and start mode.
     */
    protected void printExStart(int tillNo, int commandType) throws EFiscalPrinterException {
	String cmd = String.format("\u001bP0;%d;%d$w", tillNo, commandType);
	sendOnly(calculateChecksum(cmd));
    }

    /**
     * Closes a section with parameter 1, and is the only section step whose reply is checked,
     * through sendAndCheckOnlyOnce.
     */
    protected void printExStop(int tillNo) throws EFiscalPrinterException {
	String cmd = String.format("\u001bP1;%d;0;0$w", tillNo);
	sendAndCheckOnlyOnce(calculateChecksum(cmd));
    }

    /**
     * Prints the card slip header on fixed line codes: POS and cashier (0), slip number (2),
     * terminal and merchant ids (4), POS transaction (5), card name (8), PAN with entry mode and
     * expiry (9), amount (10, or 11 for refunds), cashback (12) with sum (16), reference code (14)
     * and approval code (17).
     */
    protected void printEFTHeader(int tillNo, ICardPaymentPrinter.IEFTPrintableData eftPrintableData) throws EFiscalPrinterException {

	String strPOSNumber = ((Integer) eftPrintableData.getPOSNumber()).toString();
	String strCashierName = TTools.strMax( convertPl(eftPrintableData.getPOSCashierName()), 7);
	printExLine(tillNo, 0, new String[]{
		    strPOSNumber,
		    strCashierName
		});

	String strTransactionNumber = ((Integer) eftPrintableData.getTransactionNumber()).toString();
	printExLine(tillNo, 2, strTransactionNumber);

	printExLine(tillNo, 4, new String[]{
		    eftPrintableData.getCardAcceptorTerminalIdentification(),
		    eftPrintableData.getCardAcceptorIdentificationCodeMID()
		});

	printExEmptyLine(tillNo);

	String strPOSTransactionNumber = ((Integer) eftPrintableData.getPOSTransactionNumber()).toString();
	printExLine(tillNo, 5, strPOSTransactionNumber);

	printExLine(tillNo, 8, eftPrintableData.getCardName());

	// Calendar months are 0-based, hence the +1. A two-digit year of 00 is taken as no expiry, and
	// both fields become **.
	String year = String.format("%02d", eftPrintableData.getDateExpiration().get(GregorianCalendar.YEAR) % 100);
	String month = String.format("%02d", eftPrintableData.getDateExpiration().get(GregorianCalendar.MONTH) + 1);

	if (year.equals("00")) {
	    month = "**";
	    year = "**";
	}
	String s = eftPrintableData.getPrimaryAccountNumber_Receipt() + "(" + eftPrintableData.getCardDataInputModeIndicator() + ")";
	printExLine(tillNo, 9, new String[]{
		    s,
		    month,
		    year
		});

	printExEmptyLine(tillNo);

	// The amount arrives in minor units and is divided by 100, so 12345 becomes 123.45.
	INumber amount = TNumbersFactory.createNumber(eftPrintableData.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
	printExLine(tillNo, eftPrintableData.getTransactionType().equals("R") ? 11 : 10, amount.toStringFormatted("0.00"));

	// With cashback, line code 16 shows cashback plus amount: 50.00 + 123.45 = 173.45. The
	// reference line is printed in both branches when present.
	if (!eftPrintableData.getCashbackAmountAuthorized().isZero()) {
	    printExLine(tillNo, 12, eftPrintableData.getCashbackAmountAuthorized().toStringFormatted("0.00"));
	    if ((eftPrintableData.getReferenceCode() != null) && eftPrintableData.getReferenceCode().length() > 0) {
		printExLine(tillNo, 14, "Kod ref.: " + eftPrintableData.getReferenceCode());
	    }
	    printExLine(tillNo, 16, eftPrintableData.getCashbackAmountAuthorized().add(amount).toStringFormatted("0.00"));
	} else {
	    if ((eftPrintableData.getReferenceCode() != null) && eftPrintableData.getReferenceCode().length() > 0) {
		printExLine(tillNo, 14, "Kod ref.: " + eftPrintableData.getReferenceCode());
	    }
	}

	if (eftPrintableData.getApprovalCode().length() > 0) {
	    printExLine(tillNo, 17, eftPrintableData.getApprovalCode());
	}

	printExEmptyLine(tillNo);
    }

    /**
     * Text-only DCC header. Labelled values are right-aligned by prepareLine, and a banner shows
     * void, refund or sale. Then come the PLN amount, exchange rate, commission and mark-up, the
     * final amount centred in the card currency, the provider note and, unless voided, the
     * cardholder statement.
     */
    protected void printEFTHeaderDCC(int tillNo, ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean bVoid) throws EFiscalPrinterException {

	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("POS ID:", String.valueOf(eftPrintableData.getPOSNumber()))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Cashier:", convertPl(eftPrintableData.getPOSCashierName()))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Slip number:", String.valueOf(eftPrintableData.getTransactionNumber()))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Tran. number:", String.valueOf(eftPrintableData.getPOSTransactionNumber()))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("TID:", eftPrintableData.getCardAcceptorTerminalIdentification())
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("MID:", eftPrintableData.getCardAcceptorIdentificationCodeMID())
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Card:", TTools.strMax(eftPrintableData.getCardName(), 26))
		});
	// Expiry is formatted and masked as in printEFTHeader, then shown as month/year.
	String year = String.format("%02d", eftPrintableData.getDateExpiration().get(GregorianCalendar.YEAR) % 100);
	String month = String.format("%02d", eftPrintableData.getDateExpiration().get(GregorianCalendar.MONTH) + 1);
	if (year.equals("00")) {
	    month = "**";
	    year = "**";
	}
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Valid to:", String.format("%s/%s", month, year))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("", eftPrintableData.getPrimaryAccountNumber_Receipt() + " (" + eftPrintableData.getCardDataInputModeIndicator() + ")")
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    ""
		});

	// Void takes precedence over refund, so a voided refund still shows the void banner.
	if (bVoid) {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("    TRANSACTION VOIDED    ")
		    });
	} else if (eftPrintableData.getTransactionType().compareTo("R") == 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("          REFUND          ")
		    });
	} else {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("           SALE           ")
		    });
	}

	// The amount is in minor units, as in printEFTHeader. A refund uses one labelled line, while a
	// sale puts the label and the amount on separate lines.
	INumber amount = TNumbersFactory.createNumber(eftPrintableData.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
	if (!eftPrintableData.getTransactionType().equals("R")) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Transaction Amount:", "")
		    });
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("", amount.toStringFormatted("0.00") + " PLN")
		    });
	} else {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Refund:", amount.toStringFormatted("0.00") + " PLN")
		    });
	}

	if (!eftPrintableData.getCashbackAmountAuthorized().isZero()) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Cashback:", eftPrintableData.getCashbackAmountAuthorized().toStringFormatted("0.00"))
		    });
	}

	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Exchange Rate*:", "")
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("1 PLN =", eftPrintableData.getDCC_ConversionRate().toStringFormatted("0.0000") + " " + eftPrintableData.getDCC_CurrencyShortcut())
		});
	if (!eftPrintableData.getDCC_ConversionCommision().isZero()) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Commision:", eftPrintableData.getDCC_ConversionCommision().toStringFormatted("0.00"))
		    });
	}
	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Fee/Mark-Up:", eftPrintableData.getDCC_ConversionMarkUp() + "%")
		});

	printExLine(tillNo, 0, new String[]{
		    "",
		    ""
		});

	printExLine(tillNo, 0, new String[]{
		    "",
		    convertPl("      Final amount in     ")
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    convertPl("   transaction currency   ")
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    convertPl(TTools.strCenter(
			    eftPrintableData.getDCC_CurrencyAmount().toStringFormatted("0.00") + " " + eftPrintableData.getDCC_CurrencyShortcut(),
			    26, ' '))
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    ""
		});

	// The provider note is printed only when a service name is present, wrapped and centred to 26
	// columns.
	if ((eftPrintableData.getDCC_Service() != null) && eftPrintableData.getDCC_Service().length() > 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("* This currency conversion", "")
		    });
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("    and exchange rate is  ", "")
		    });
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("         provided by:     ", "")
		    });
	    for (String s : TTools.wrapWordsToStrings(convertPl(eftPrintableData.getDCC_Service()), 26)) {
		printExLine(tillNo, 0, new String[]{
			    "",
			    TTools.strCenter(s, 26, ' ')
			});
	    }
	}

	if (!bVoid) {
	    printExLine(tillNo, 0, new String[]{
			"",
			""
		    });
	    String eftDCC_Statement = new String();

	    // A statement from the data has literal backslash-n sequences turned into line breaks.
	    // Without one, the fixed English statement is used, and either is wrapped to 26 columns.
	    if ((eftPrintableData.getDCC_Statement() != null) && eftPrintableData.getDCC_Statement().length() > 0) {
		eftDCC_Statement = eftPrintableData.getDCC_Statement().replace("\\n", "\n");
	    } else {
		eftDCC_Statement = "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
	    }

	    for (String statementLine : TTools.wrapWordsToStrings(eftDCC_Statement, 26)) {
		printExLine(tillNo, 0, new String[]{"", statementLine});
	    }

	    printExLine(tillNo, 0, new String[]{
			"",
			""
		    });
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl(" Please charge my account ")
		    });
	}

    }

    /**
     * Each EMV field line is printed only when that field is non-empty.
     */
    protected void printEFTFooterDCC(int tillNo, ICardPaymentPrinter.IEFTPrintableData eftPrintableData, boolean bDuplicate) throws EFiscalPrinterException {
	if (eftPrintableData.getEMV_AID().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("AID:", eftPrintableData.getEMV_AID())
		    });
	}
	if (eftPrintableData.getEMV_TC().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("TC:", eftPrintableData.getEMV_TC())
		    });
	}
	if (eftPrintableData.getEMV_ATC().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("ATC:", eftPrintableData.getEMV_ATC())
		    });
	}
	if (eftPrintableData.getEMV_AAC().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("AAC:", eftPrintableData.getEMV_AAC())
		    });
	}
	if (eftPrintableData.getEMV_ARQC().length() != 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("ARQC:", eftPrintableData.getEMV_ARQC())
		    });
	}

	if (eftPrintableData.getApprovalCode().length() > 0) {
	    printExLine(tillNo, 0, new String[]{
			"",
			prepareLine("Auth. code:", eftPrintableData.getApprovalCode())
		    });
	}

	printExLine(tillNo, 0, new String[]{
		    "",
		    prepareLine("Date:", String.format("%1$tF %1$tT", eftPrintableData.getDateTimeTransaction()))
		});

	// bDuplicate selects the cardholder copy banner. Callers pass either the signature flag or the
	// copy flag here.
	if (bDuplicate) {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("     CARDHOLDER COPY      ")
		    });
	} else {
	    printExLine(tillNo, 0, new String[]{
			"",
			convertPl("         ORIGINAL         ")
		    });
	}
	printExLine(tillNo, 0, new String[]{
		    "",
		    ""
		});
	printExLine(tillNo, 0, new String[]{
		    "",
		    convertPl("   Please retain receipt  ")
		});

    }

    /**
     * Right-aligns value in a 26-column line by fitting the label into the remaining width. Label
     * "TID:" with an 8-character value is padded to 18, giving 26 in all. The result is converted
     * to Mazovia.
     */
    private String prepareLine(String label, String value) {
	String result;
	// A value longer than 26 characters is cut to 26 and the label is dropped.
	if (value.length() > 26) {
	    result = TTools.strMax(value, 26);
	} else {
	    result = TTools.strMinMax(label, 26 - value.length(), 26 - value.length(), ' ') + value;
	}
	return convertPl(result);
    }

    /**
     * Sets the printer clock. When cashier logins are not printed separately, the remembered
     * cashier is appended, so a new login line follows each change.
     */
    @Override
    protected void setPrinterRTC(GregorianCalendar dateTime) throws EFiscalPrinterException {
	String sLoginLogout = "";
	if (ecrNumberLogOn != null && operatorLogOn != null) {
	    sLoginLogout = String.format("%s\r%s\r",
		    TTools.strMax(ecrNumberLogOn, 8),
		    TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)
	    );
	}
	// %1$ty and the other conversions all take the single dateTime argument, giving two-digit
	// year, month, day, hour, minute and second separated by ';'.
	String cmd = String.format("\u001bP%1$ty;%1$tm;%1$td;%1$tH;%1$tM;%1$tS$c", dateTime);
	// Po kazdej zmianie czasu wpisujemy nowy wiersz logowania kasjera
	if (!cfgPrintCashierLogins) {
	    cmd += sLoginLogout;
	}
	sendAndCheck(calculateChecksum(cmd));
	locEventJournal.logEvent(Level.INFO, Messages.getInstance().getString("TFiscalPrinterThermal102.Skorygowano_czas_na_drukarce_fiskalnej"));
    }

    /**
     * XORs every byte after the first two, which are ESC and P in the ESC P frames, starting from
     * 0xFF, and appends the result as two hex digits plus ESC backslash. For ESC P 0$e: 0xFF ^
     * 0x30 = 0xCF, ^ 0x24 = 0xEB, ^ 0x65 = 0x8E, so 8E is appended.
     */
    protected String calculateChecksum(String cmd) {
	int crc = -1;
	byte[] bb = TTools.strLSBBytes(cmd);
	for (int i = 2; i < bb.length; i++) {
	    byte b = bb[i];
	    crc ^= b;
	}
	// Negative bytes sign-extend when XORed into the int, so only the low 8 bits are kept.
	crc &= 0xff;
	return String.format("%s%02X\u001b\\", cmd, crc);
    }

    /**
     * Every write passes through here. It makes sure the port is open, waits in checkDLE until the
     * printer reports ready, then writes without reading any reply. Serial failures become
     * IO_ERROR.
     */
    protected void sendOnly(String cmd) throws EFiscalPrinterException {
	openConnection();
	checkDLE();
	debugIt("PC:", cmd, 0);
	try {
	    port.write(cmd, true);
	} catch (ESerialPortException ex) {
	    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wyslania_znakow_na_port"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
	}
    }

    /**
     * Swaps in the given port timeout, and the finally block restores the previous value even when
     * sendAndCheck throws.
     */
    protected void sendAndCheck(String cmd, int timeout) throws EFiscalPrinterException {
	openConnection();
	int tmo = port.getTimeout();
	try {
	    port.setTimeout(timeout);
	    sendAndCheck(cmd);
	} finally {
	    port.setTimeout(tmo);
	}
    }

    /**
     * Sends a frame and waits for the printer to accept it. It returns only on acceptance;
     * otherwise it throws TRANSACTION_ERROR with the printer's error number, or IO_ERROR when the
     * printer never answered.
     */
    protected void sendAndCheck(String cmd) throws EFiscalPrinterException {
	int errorNo = 0;
	boolean enquiryStatus;
	// Up to two sends. After each comes a 100 ms pause and checkDLE, then ENQ. Bit 2 (0x04) of the
	// reply means the command was accepted and ends the method.
	for (int i = 0; i < 2; i++) {
	    sendOnly(cmd);
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException ex) {
	    }
	    //
	    // Sprawdzamy odpowiedz na komende
	    //
	    checkDLE();
	    // recovery loop
	    int j = 0;
	    loop:
	    while (j < 2) { // raw retry
		byte b = 0;
		try {
		    debugIt("PC:", "<ENQ>", 0);
		    port.put((byte) 5, true);
		    while ((b = port.get()) == 17) ;
		    // No reply to ENQ: if checkDLE had to show a dialog, ENQ is repeated (at most twice);
		    // otherwise the inner loop ends and the frame is sent again.
		    if (port.bytesReceived() == 0) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
			if (checkDLE()) {
			    j++;
			    continue loop;
			}
			break loop;
		    }
		} catch (ESerialPortException ex) {

		    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
		}
		enquiryStatus = (b & 4) != 0;
		debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(b, 2), enquiryStatus), 0);
		if ((b & 4) != 0) { // komenda wykonana bez bledu
		    return;
		}
		// On rejection the printer error number is read with a full status request.
		errorNo = readErrorNo();
		// Numbers 2 and 4 (the CRC and data entries in getErrorDescription) and 0 lead to a
		// resend. Any other number aborts the transaction and throws TRANSACTION_ERROR at once.
		if (errorNo == 2 || errorNo == 4) {
		    break;
		} else if (errorNo != 0) {
		    try {
			sendOnly(calculateChecksum("\u001bP0$e"));
		    } catch (EFiscalPrinterException ex) {
		    }
		    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
		}
		break;
	    }
	}
	// After two failed sends, the last error number decides: a non-zero number gives
	// TRANSACTION_ERROR with that number, zero gives IO_ERROR.
	if (errorNo != 0) {
	    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
	}
	throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }

    /**
     * Same protocol as sendAndCheck without the 100 ms pause after writing. printAddItemDiscount
     * uses it for its discount frames.
     */
    protected void sendAndCheckWithoutSleep(String cmd) throws EFiscalPrinterException {
	int errorNo = 0;
	boolean enquiryStatus;
	for (int i = 0; i < 2; i++) {
	    sendOnly(cmd);
	    //
	    // Sprawdzamy odpowiedz na komende
	    //
	    checkDLE();
	    // recovery loop
	    int j = 0;
	    loop:
	    while (j < 2) { // raw retry
		byte b = 0;
		try {
		    debugIt("PC:", "<ENQ>", 0);
		    port.put((byte) 5, true);
		    while ((b = port.get()) == 17) ;
		    if (port.bytesReceived() == 0) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
			if (checkDLE()) {
			    j++;
			    continue loop;
			}
			break loop;
		    }
		} catch (ESerialPortException ex) {

		    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
		}
		enquiryStatus = (b & 4) != 0;
		debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(b, 2), enquiryStatus), 0);
		if ((b & 4) != 0) { // komenda wykonana bez bledu
		    return;
		}
		errorNo = readErrorNo();
		if (errorNo == 2 || errorNo == 4) {
		    break;
		} else if (errorNo != 0) {
		    try {
			sendOnly(calculateChecksum("\u001bP0$e"));
		    } catch (EFiscalPrinterException ex) {
		    }
		    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
		}
		break;
	    }
	}
	if (errorNo != 0) {
	    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
	}
	throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }

    /**
     * Dodaje domyslna implementacje do klasy pochodnej - sklada sie z dwoch metod, oznajmiajacych czy klasa podjela
     * interwencje w razie napotkanego bledu drukarki i jesli tak, to jaki komunikat zostal strzelony.
     */
    protected interface ISuplementaryMessage {

        /**
         * Returning true makes getErrorDescription use getMessage instead of its own table entry.
         */
        boolean consumed();       //inherited/extended class returns true, when suplementary message has been recognized

        String getMessage();    //inherited/extended class returns suplementary error message

    }

    /**
     * Wysyła rozkaz do drukarki i sprawdza odpowiedź maksymalnie dwa razy, próbując uzyskać pozytywne potwierdzenie.
     * Przed odczytem statusu czeka, aż drukarka przejdzie w stan ready.
     *
     */
    protected void sendAndCheckOnlyOnce(String frame) throws EFiscalPrinterException {

        // Despite the name, the frame may be sent twice. Errors 0, 2 and 4 lead to a resend; any
        // other error sends one more frame, ignores its failure and throws TRANSACTION_ERROR.
        int errno = 0;

        //co najwyżej dwie próby wysłania rozkazu
        for (int i = 0; i < 2; i++) {

            //wysyłka danych do drukarki
            sendOnly(frame);

            checkDLE();

            int bt = 0;

            //odbierz bajt statusu
            try {
                // Unlike sendAndCheck, ENQ is repeated with no limit until a byte arrives, with
                // checkDLE between tries. Only a port exception or an exception from checkDLE ends
                // the wait.
                while (true) {

                    debugIt("", "", 0);

                    port.put((byte) 5, true);

                    do {
                        bt = port.get();
                    } while (bt == 17);

                    if (0 != port.bytesReceived()) {
                        break;
                    }

                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                    checkDLE();
                }

            } catch (ESerialPortException e) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }

            // Same acceptance bit (0x04) as in sendAndCheck.
            boolean CMD = (bt & 0x04) != 0;

            debugIt("", String.format("%s (CMD=%b)", Integer.toString(bt, 2), CMD), 0);

            //Interesuje nas tylko parametr CMD - czesc statusu - odebrana ramka poprawnie zinterpretowana i przyjeta do wykonania
            if (CMD)
                return;

            errno = readErrorNo();

            if (errno != 2 && errno != 4 && errno != 0) {
                try {
                    sendOnly(calculateChecksum(""));
                } catch (EFiscalPrinterException epe) {
                }
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.TRANSACTION_ERROR, errno));
            }

        }

        if (errno != 0) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.TRANSACTION_ERROR, errno));
        } else {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.IO_ERROR, 0));
        }

    }

    /**
     * Sprawdza drukarkę fiskalną i informuje operatora o zauważonych problemach.
     *
     * @return informuje czy zostało wyświetlone okno dialogowe.
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    protected boolean checkDLE() throws EFiscalPrinterException {
        // Polls with DLE (16) until the status byte shows READY (0x04) without PAP (0x02) or ERR
        // (0x01). ERR is retried every 300 ms and throws after the 11th time. PAP shows a paper or
        // battery dialog on every pass. Not READY is waited out silently for 3 s, then shows an
        // unlock dialog on every pass. Returns whether any dialog was shown.
        int inERR = 0;
        boolean okienkoBatOdbl = false;
        // On the first use this may open the port, and openConnection then runs isInTransaction
        // and maybe initialize, which call checkDLE again. The early return in openConnection
        // stops further recursion.
        openConnection();

        long start = System.currentTimeMillis();
        try {
            while (true) {
                debugIt("", "", 1);

                port.put((byte) 16, true);

                int bt;
                do {
                    bt = port.get();
                } while (bt == 17);

                // No byte at all within the port timeout is an IO_ERROR, not a retry.
                if (0 == port.bytesReceived()) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
                }

                boolean ERR = (bt & 0x01) != 0;
                boolean PAP = (bt & 0x02) != 0;
                boolean READY = (bt & 0x04) != 0;

                debugIt("", String.format("", Integer.toString(bt, 2), READY, PAP, ERR), 0);

                if (ERR) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(ponowie_odczyt_DLE_z_powodu_ERRtrue)"), 0);
                    TTools.sleep(300);
                    if (++inERR > 10) {
                        debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(wyjatek_z_powodu_ERRtrue)"), 0);
                        throw new EFiscalPrinterException(Messages.getInstance().getString(""),
                                getErrorDescription(FPErrorType.IO_ERROR, 0));
                    }
                } else if (PAP) {
                    // In SCO mode the dialog is followed by an exception instead of another
                    // polling pass; the same holds for the unlock dialog.
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(okienko_SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW)"), 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterThermal102.SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW"));
                    okienkoBatOdbl = true;
                    if (cfgSCOMode) {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW"));
                    }
                } else if (!READY) {

                    //komunikat o zablokowanej drukarce dopiero po 3 sekundach braku gotowości
                    if (!(System.currentTimeMillis() > start + 3000L)) {
                        // During the first 3 s the loop polls again at once, with no pause.
                        continue;
                    }
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(okienko_ODBLOKUJ_DRUKARKE)"), 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterThermal102.Odblokuj_drukarke"));
                    okienkoBatOdbl = true;
                    if (cfgSCOMode) {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Odblokuj_drukarke"));
                    }
                }

                // The method leaves only from here or by throwing. Byte 0b100 returns, while 0b110
                // shows the paper dialog and polls again.
                if (READY && !PAP && !ERR) {
                    return okienkoBatOdbl;
                }
            }

        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                    getErrorDescription(FPErrorType.IO_ERROR, 0));
        }

    }

    /**
     * Wysyła rozkaz zakończenia transakcji i sprawdza, czy transakcja została zamknięta. Przy błędzie komunikacji
     * ponawia próbę.
     */
    protected void sendEndTransaction(String frame) throws EFiscalPrinterException {
        // Two attempts, with the frame checksummed here by calculateChecksum.
        int i = 0;

        for (i = 0; i < 2; i++) {
            try {

                // A printer that is already out of its transaction before sending has cancelled
                // the receipt itself, which is reported as TRANSACTION_ERROR.
                if (!isInTransaction()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Paragon_zostal_samoczynnie_zaanulowany_przez_drukarke"),
                            getErrorDescription(FPErrorType.TRANSACTION_ERROR, 0));
                }

                sendAndCheck(calculateChecksum(frame));

                // After an acknowledged send, leaving the transaction counts as success. If the
                // printer is still in it, the frame is sent again on the next pass.
                if (!isInTransaction())
                    break;

            } catch (EFiscalPrinterException e) {
                // IO_ERROR failures are retried; any other type is rethrown at once.
                if (e.getErrorDescription().getType() != FPErrorType.IO_ERROR) {
                    throw e;
                }
            }
        }

        // i reaches 2 only when neither attempt broke out of the loop.
        if (i == 2) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
                    getErrorDescription(FPErrorType.IO_ERROR, 0));
        }

    }

    /**
     * Wysyła pusty rozkaz do drukarki i analizuje status. Wyodrębnia informacje i przechowuje w polu
     * <code>status</code>.
     *
     * @throws EFiscalPrinterException
     *
     */
    protected void readStatus() throws EFiscalPrinterException {
        // Requests the status line and overwrites the shared status object field by field.
        String res;
        try {
            res = "";

            //Wysyłam pusty rozkaz do drukarki i przechwytuję otrzymaną odpowiedź
            sendOnly(res);
            // The packet comes back without its ESC framing, as receivePacket strips it.
            res = receivePacket();

            int ptuLen = -1;
            boolean isOverridePdPtu = false;
            int len;

            // The status is cleared first, so after a parse failure it holds defaults plus
            // whatever fields were parsed before the failure.
            status.clear();
            len = TTools.countWords(res, "/");
            // The '/'-word count decides how many VAT slots the line carries. An even count n
            // gives (n-4)/2 slots, so 18 gives 7. An odd count n gives (n-3)/2 - 1 slots plus a
            // tax-free slot filled with 100, so 17 gives 6 + 1.
            if (0 == len % 2) {
                ptuLen = (len - 4) / 2;
            }
            else {
                ptuLen = (len - 3) / 2 - 1;
                isOverridePdPtu = true;
            }

            // A computed -1 comes from counts 2 and 3 and is rejected.
            if (-1 == ptuLen) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24."));
            }

            // Fields are split on ';' and '/': 0 error number, 1 fiscal mode, 2 work mode, 3
            // transaction flag, 4 RAM reset counter, and 6 to 8 the last recording's year, month
            // and day.
            String err = TTools.selectWord(res, 0, ";/");
            err = err.replace("", "");

            status.lastErrorNo = Integer.valueOf(err);
            status.fiscalMode = Integer.valueOf(TTools.selectWord(res, 1, ";/"));
            status.workMode = Integer.valueOf(TTools.selectWord(res, 2, ";/"));
            status.transactionFlag = Integer.valueOf(TTools.selectWord(res, 3, ";/"));
            status.ramResetCounter = Integer.valueOf(TTools.selectWord(res, 4, ";/"));

            //pozycja 5 jest pomijana

            status.lastRecordingPy = Integer.valueOf(TTools.selectWord(res, 6, ";/"));
            status.lastRecordingPm = Integer.valueOf(TTools.selectWord(res, 7, ";/"));
            status.lastRecordingPd = Integer.valueOf(TTools.selectWord(res, 8, ";/"));

            // VAT rates start at field 9, one per slot. The extra tax-free slot is not read from
            // the line.
            for (int i = 9; i < 9 + ptuLen; i++) {
                String s = TTools.selectWord(res, i, ";/");
                status.ptu[i - 9] = TNumbersFactory.createNumber(s);
            }

            if (isOverridePdPtu)
            {
                status.ptu[ptuLen] = TNumbersFactory.createNumber(100);
            }

            // The receipt counter follows right after the rates.
            status.parNum = Integer.valueOf(TTools.selectWord(res, 9 + ptuLen, ";/"));

            // The gross totalizers follow the counter, one per slot, with the tax-free slot
            // included when present.
            for (int i = 9 + ptuLen + 1, j = 0; i < 9 + ptuLen + 1 + ptuLen + (isOverridePdPtu ? 1 : 0); i++, j++) {
                status.brutto[j] = TNumbersFactory.createNumber(TTools.selectWord(res, i, ";/"));
            }

            // Cash state and serial number are the last two fields. They are found by counting
            // words again with ';' and '/', so their position follows the line length.
            len = TTools.countWords(res, ";/");    //pozycja przedostatniego i ostatniego slowa zalezy od ilosci slow w lini statusu

            String s = TTools.selectWord(res, len - 2, ";/");

            status.totalCash = TNumbersFactory.createNumber(s);
            status.serialNo = TTools.selectWord(res, len - 1, ";/");
        } catch (NumberFormatException e) {
            // A non-numeric field surfaces as EFiscalPrinterException carrying the
            // NumberFormatException.
            throw new EFiscalPrinterException(e.getMessage(), e);
        }

    }

    /**
     * Wysyła pusty rozkaz do drukarki i odczytuje stawki PTU oraz totalizery brutto paragonu.
     *
     * @return nowy obiekt statusu z wypełnionymi polami ptu i brutto
     * @throws EFiscalPrinterException
     *
     */
    protected TStatusThermal readStatusReceiptTotalizers() throws EFiscalPrinterException {

        // Reads VAT rates and gross totalizers into a new TStatusThermal, leaving the status field
        // untouched.
        String cmd = "";

        //Wysyłam pusty rozkaz do drukarki i przechwytuję otrzymaną odpowiedź
        sendOnly(cmd);
        String res = receivePacket();

        TStatusThermal status = new TStatusThermal();
        int len = TTools.countWords(res, ";/");
        // A reply of 8 or 9 fields is answered with one more frame and a repeated request. After
        // that the reply must have exactly 26 fields.
        if (len == 8 || len == 9) {
            sendOnly(calculateChecksum(""));
            sendOnly(cmd);
            res = receivePacket();

            len = TTools.countWords(res, ";/");
        }
        if (len != 26) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Powinno_26_pol,_") + Messages.getInstance().getString("TFiscalPrinterThermal102.a_jest_") + String.valueOf(len) + ".");
        }

        // Fields 9 to 15 are seven VAT rates and fields 17 to 23 seven gross totalizers, matched
        // by slot index.
        for (int i = 9; i < 9 + 7; i++) {
            status.ptu[i - 9] = TNumbersFactory.createNumber(TTools.selectWord(res, i, ";/"));
        }

        for (int i = 17, j = 0; i < 17 + 7; i++, j++) {
            status.brutto[j] = TNumbersFactory.createNumber(TTools.selectWord(res, i, ";/"));
        }

        return status;
    }

    /**
     * Odczytuje z drukarki status informujący o błędach transmisji lub nieprawidłowym stanie drukarki.
     *
     * @return numer błędu
     * @throws EFiscalPrinterException błąd komunikacji z drukarką.
     */
    protected int readErrorNo() throws EFiscalPrinterException {
        // Each call sends a full status request and overwrites the status field, so the counter
        // and VAT slots are refreshed too.
        readStatus();
        return status.lastErrorNo;
    }

    /**
     * Odczytuje status drukarki i zwraca jego pole parNum.
     *
     * @return wartość pola parNum statusu drukarki
     * @throws EFiscalPrinterException
     */
    protected int readParNum() throws EFiscalPrinterException {
        // Also refreshes the whole status, like readErrorNo.
        readStatus();
        return status.parNum;
    }

    /**
     * Odbiera pakiet z drukarki.
     * <p>
     * <ol start="1" type="1">
     * <li>odbieraj bajty aż pojawi się bajt ESC</li>
     * <li>następnie odbieraj bajty pakietu aż do pojawienia się kolejnego bajtu ESC</li>
     * <li>następny bajt musi być backslash</li>
     * </ol>
     * </p>
     *
     * @return treść odebranego pakietu.
     * @throws EFiscalPrinterException
     */
    protected String receivePacket() throws EFiscalPrinterException {

        // Bytes before the first ESC (27) are dropped, bytes up to the next ESC form the packet,
        // and the byte after it must be a backslash, the same ESC backslash that calculateChecksum
        // appends to frames. Any read that returns no byte is IO_ERROR.
        int bt;
        String packet = "";

        openConnection();
        try {
            do {
                bt = port.get();
            } while (port.bytesReceived() == 1 && bt != 27);
            if (0 == port.bytesReceived()) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }

            // bytesReceived of 1 means get returned a real byte; the loop stops at the closing
            // ESC, which is not added to the packet.
            do {
                bt = port.get();
                if (port.bytesReceived() == 1 && bt != 27) {
                    packet += (char) bt;
                }
            } while (port.bytesReceived() == 1 && bt != 27);
            if (0 == port.bytesReceived()) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }

            // The byte after the closing ESC is checked below.
            bt = port.get();   //bajt po ESC, sprawdzany ponizej
            if (0 == port.bytesReceived()) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }

            //po ESC musi nastapic backslash
            if (bt != '\\') {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Nieprawidlowa_odpowiedz_drukarki"), getErrorDescription(FPErrorType.IO_ERROR, 0));
            }
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_odczytu_pakietu"), getErrorDescription(FPErrorType.IO_ERROR, 0));
        }

        debugIt("", packet, 0);

        return packet;
    }

    /**
     * Zwraca literę VAT dla poszczególnych stawek VAT. Sprawdza czy ta stawka na drukarce fiskalnej jest zdefiniowana.
     *
     * @param vat stawka VAT dla której funkcja szuka oznaczenia VAT
     * @throws EFiscalPrinterException błąd, gdy danej stawki nie ma zaprogramowanej na drukarce
     * @return litera, którą oznaczona jest dana stawka VAT.
     */
    @Override
    protected char vatLetter(IFPVatRate vat) throws EFiscalPrinterException {
        // Returns 'A' plus the first matching slot: value 100 for a tax-free rate, otherwise an
        // equal rate value. With rates 23, 8 and 5 in slots 0 to 2, an 8% item prints B. It uses
        // the status from the last readStatus, which beginFiscalReceipt performs.
        for (int i = 0; i < 7; i++) {
            if (status.ptu[ i].compareTo(TNumbersFactory.createNumber(100)) == 0 &&
                vat.isTaxFree()) {
                return (char) ('A' + i);
            }
            if (status.ptu[ i].compareTo(vat.getValue()) == 0 && !vat.isTaxFree()) {
                return (char) ('A' + i);
            }
        }
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Stawka_VAT_tego_towaru_nie_jest_zdefiniowana_na_drukarce."));
    }

    /**
     * Konwertuje polskie znaki z kodowania UTF-8 na Mazovia.
     *
     * @param text tekst do konwersji
     * @return przekonwerowany tekst
     */
    @Override
    protected String convertPl(String text) {
        // Every text sent to the printer goes through this conversion, from UTF-8 to the printer's
        // Mazovia character set.
        return TTools.convertPl(text, PlCharSet.UTF8, PlCharSet.MAZOVIA);
    }

    /**
     * Obiekt opisujący błąd drukarki fiskalnej. Metoda umożliwia sprawdzenie: 1. typu błędu 2. numeru błędu
     * 3. opisu błędu
     *
     * @param eType kod wyjątku
     * @param errNo kod błędu
     * @return obiekt klasy TFPErrorDescription
     */
    @Override
    protected IFPErrorDescription getErrorDescription(FPErrorType eType, int errNo) {
        // Indexed directly by the printer error number, so entries must stay in numeric order:
        // errs[2] is the CRC entry and errs[4] the data entry.
        final String[] errs = {
                Messages.getInstance().getString("TFiscalPrinterThermal102.(brak_szczegolow)"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Nie_zainicjowany_zegar_RTC"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_CRC"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Zla_ilosc_parametrow"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_danych"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_zegara_RTC_(nie_mozna_po_raporcie_dobowym_zmienic_czasu_wiecej,_niz_raz)"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_odczytu_totalizerow"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_FSK_(nie_mozna_zmienic_czasu_na_wczesniejszy_niz_ostatni_raport_fiskalny)"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Niezerowe_totalizery"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_operacji_I/O"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_zmiany_czasu"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Niepoprawna_wartosc_podatku"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_naglowka_I_"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_fiskalizacji"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_naglowka_II"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_linii_naglowka"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Bledna_nazwa"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Bledna_ilosc"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Ten_towar_nie_moze_byc_sprzedany_w_tej_stawce_VAT._Zmien_nazwe,_stawke_VAT,_lub_usun_towar_z_paragonu"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Bledna_cena"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wartosci_brutto"),
                Messages.getInstance().getString(""),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_storno"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_ilosci_linii"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Pelny_bufor"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_terminala/kasjera"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wplaty"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_total"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Przepelnienie_total"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_transakcji"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_wplaty"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_gotowki"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_odejmowania"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_napisu_zmiana"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_kwoty_i_napisu"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_stan_totalizerow"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_daty_zapisu_(istnieje_juz_raport_fiskalny_w_tym_dniu,_a_totalizery_sa_zerowe)"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Przerwana_operacja"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_nazwy"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_oznaczenia_PTU"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pamieci_RAM"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_nr_kasy"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_nr_kasjera"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_nr_paragonu"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_kontrahent"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_terminal"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_nazwa_karty"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_numer_karty"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_miesiac"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_rok"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_kod_autoryz"),
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_pola_kwota")
        };
        String errText = "";
        String unknownErr = Messages.getInstance().getString("TFiscalPrinterThermal102.nieznany_blad_przeslany_przez_drukarke");

        // A subclass hook may supply the text. Otherwise numbers past the table get the
        // unknown-error text. The hook is called twice, once for consumed and once for getMessage,
        // so its answer should not change between calls.
        if (getSuplementaryMessage(errNo).consumed()) {
            errText = getSuplementaryMessage(errNo).getMessage();
        } else {
            errText = errNo < errs.length ? errs[errNo] : unknownErr;
        }

        debugIt("", "### errno: " + String.format("", errNo) + "(" + errText + ")", 0);

        return new TFPErrorDescription(eType, errNo, errText);
    }

    /**
     * Zwraca domyślną instancję klasy konsumującej komunikaty błędu. Klasa dziedzicząca może zwracać dowolne
     * implementacje
     *
     * @param errno numer błędu drukarki
     * @return obiekt z ewentualnym dodatkowym komunikatem błędu
     */
    protected ISuplementaryMessage getSuplementaryMessage(int errno) {
        // The default hook never claims an error, so the table is always used here.
        return new ISuplementaryMessage() {
            @Override
            public boolean consumed() {
                return false;
            }

            @Override
            public String getMessage() {
                return "";
            }
        };
    }

    /**
     * Wpisuje wiadomość na konsolę wywołującą <code>debugIt</code> klasy bazowej, ze wstępnie usuniętymi niektórymi
     * artefaktami, które istnieją w przesyłanym pakiecie.
     *
     * @param prefix prefiks wiadomości
     * @param msg wiadomość do wypisania
     * @param verbosity poziom gadatliwości
     */
    @Override
    protected void debugIt(String prefix, String msg, int verbosity) {
        // Carriage returns are stripped, so frames log on a single line.
        super.debugIt(prefix, new String(msg).replaceAll("", "").replaceAll("\r", ""), verbosity);
    }

    @Override
    protected void finalize() {
        // Closes the port when the object is finalised. The JVM gives no guarantee when, or
        // whether, that happens.
        closeConnection();
    }

    /**
     * Prints discounts or surcharges per VAT rate after the items, and reduces total and adds to
     * totalDiscount by each non-zero value.
     */
    @Override
    public void printAddItemDiscount(
            IFiscalPrinter.IFPTransactionId transactionId,
            IFiscalPrinter.IFPItemDiscount[] itemDiscounts,
            boolean afterDiscounts,
            boolean afterSurcharges) throws EFiscalPrinterException {

        int vatTableNo;
        // Fresh totalizers are read from the printer into a local object. The checks compare
        // against that object, and updates go only into this copy.
        final TStatusThermal status = readStatusReceiptTotalizers();
        // rabaty zsumowane według stawki VAT (tryb inny niż SEPARATE)
        HashMap<Integer, TFPItemDiscount> vatToItemDiscountMap = new HashMap<Integer, TFPItemDiscount>();
        // Discounts with zero value are skipped and change neither frames nor sums.
        for (IFPItemDiscount discount : itemDiscounts) {
            if (discount.getValue().isZero()) {
                continue;
            }
            vatTableNo = status.getVatIndex(discount.getVatRate());
            // In SEPARATE mode each discount gets its own frame, in the order given. The local
            // totalizer is reduced after each one, so 50.00 with 20.00 and 25.00 leaves 5.00 and
            // passes, while a third discount of 10.00 throws.
            if (cfgPrintLineDiscountMode.equals("SEPARATE")) {
                INumber vatTotalizer = status.getTotalizer(discount.getVatRate());
                if (!vatTotalizer.subtract(discount.getValue()).isPositive()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
                }
                status.setTotalizer(discount.getVatRate(), vatTotalizer.subtract(discount.getValue()));
                // 4 - narzut, 3 - rabat
                int wm = discount.getValue().isNegative() ? 4 : 3;
                // The frame mode is 4 for a negative value and 3 otherwise. The frame carries the
                // totalizer before the discount, the absolute discount and a description cut to 20
                // characters.
                String line1 = String.format("%s/%s/%s",
                        vatTotalizer.toStringFormatted("0.00"),
                        discount.getValue().abs().toStringFormatted("0.00"),
                        convertPl(TTools.strMax(TTools.strJoinWords(discount.getDescription(), discount.getName()), 20)));
                // The VAT parameter is the zero-based slot index from getVatIndex.
                sendAndCheckWithoutSleep(calculateChecksum(String.format("\u001bP%d;%d;16$L%s\r", vatTableNo, wm, line1)));

            } else {

                // Other modes merge discounts by slot index, and the merged entry keeps the rate
                // of the last discount added.
                TFPItemDiscount itemDiscount = vatToItemDiscountMap.get(vatTableNo);
                if (itemDiscount != null) {

                    INumber nval = itemDiscount.getValue().add(discount.getValue());
                    itemDiscount = new TFPItemDiscount("", "", nval, discount.getVatRate());
                } else {
                    itemDiscount = new TFPItemDiscount("", "", discount.getValue(), discount.getVatRate());
                }
                vatToItemDiscountMap.put(vatTableNo, itemDiscount);
            }
            // total and totalDiscount are adjusted in this first loop, before the merged frames
            // below are sent.
            total = total.subtract(discount.getValue());
            totalDiscount = totalDiscount.add(discount.getValue());
        }

        if (!cfgPrintLineDiscountMode.equals("SEPARATE")) {

            // HashMap order decides the order of the merged frames.
            for (Integer vatNo : vatToItemDiscountMap.keySet()) {

                INumber vatTotalizer = status.getTotalizer(vatToItemDiscountMap.get(vatNo).getVatRate());
                if (!vatTotalizer.subtract(vatToItemDiscountMap.get(vatNo).getValue()).isPositive()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
                }
                status.setTotalizer(vatToItemDiscountMap.get(vatNo).getVatRate(), vatTotalizer.subtract(vatToItemDiscountMap.get(vatNo).getValue()));
                int wm = vatToItemDiscountMap.get(vatNo).getValue().isNegative() ? 4 : 3;
                // The description names the rate, for example "w stawce 23%", only when more than
                // one rate is discounted; a single rate gets a blank.
                String descr1 = " ";
                if (vatToItemDiscountMap.size() > 1) {
                    descr1 = "w stawce " + vatToItemDiscountMap.get(vatNo).getVatRate().getValue().toStringFormatted("0") + "%";
                }
                String line1 = String.format("%s/%s/%s",
                        vatTotalizer.toStringFormatted("0.00"),
                        vatToItemDiscountMap.get(vatNo).getValue().abs().toStringFormatted("0.00"),
                        convertPl(descr1));
                sendAndCheckWithoutSleep(calculateChecksum(String.format("\u001bP%d;%d;16$L%s\r", vatNo, wm, line1)));
            }
        }
    }

    /**
     * Rejects null legs, a null destination, an empty leg list, and null fields of the first leg
     * and of a second leg when present, each with its own message. Empty strings pass here and are
     * judged by sendBeginReceiptTF.
     */
    protected void checkAirTicketInfo(IFPAirlineTicketInfo airTicketInfo) throws EFiscalPrinterException {

        if (airTicketInfo.getFlightLegs() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_listy_elementow_podrozy_(getFlightLegs)."));
        }
        if (airTicketInfo.getDestinationAirportCode() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nazwa_portu_docelowego"));
        }
        if (airTicketInfo.getFlightLegs().length == 0) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Lista_elementow_podrozy_(getFlightLegs)_musi_zawierac_co_najmniej_jeden_element"));
        }
        if (airTicketInfo.getFlightLegs()[0].getBoardingPassNo() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_karty_pokladowej"));
        }
        if (airTicketInfo.getFlightLegs()[0].getFlightNo() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_lotu"));
        }
        if (airTicketInfo.getFlightLegs()[0].getTicketNo() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_biletu"));
        }
        if (airTicketInfo.getFlightLegs().length > 1) {

            if (airTicketInfo.getFlightLegs()[1].getStartingAirportCode() == null) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nazwa_portu_tranzytowego"));
            }
            if (airTicketInfo.getFlightLegs()[1].getBoardingPassNo() == null) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_karty_pokladowej_(lot_z_przesiadka)"));
            }
            if (airTicketInfo.getFlightLegs()[1].getFlightNo() == null) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_lotu_(lot_z_przesiadka)"));
            }
            if (airTicketInfo.getFlightLegs()[1].getTicketNo() == null) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_biletu_(lot_z_przesiadka)"));
            }
        }
    }

    /**
     * Always accepts the item; no check reaches the printer.
     */
    @Override
    public boolean checkRecItem(String description, IFPVatRate VatRate) throws EFiscalPrinterException {

        // sprawdza czy można utworzyć towar; dla drukarek termicznych zawsze tak
        return true;
    }

    /**
     * Sprawdza czy podana wartość nie jest ujemna. Jeśli jest ujemna, to zwraca
     * 0 i wyświetla okienko z informacją.
     *
     * @param value wartość do sprawdzenia
     * @param info opis
     * @return wartość lub 0
     */
    private INumber checkValue(INumber value, String info) {
        // A value that is neither positive nor zero is negative: the user sees a dialog naming
        // info and the amount, and zero is returned for printing.
        if (!value.isPositive() && !value.isZero()) {
            this.errorMessageListener.showErrorMessage("Warto\u015b\u0107 \"" + info + "\" jest ujemna (" + value.toStringFormatted("0.00") + "). Drukarka nie pozwala na wydruk ujemnych warto\u015bci. Warto\u015b\u0107 zostanie wyzerowana na wydruku.");
            return TNumbersFactory.ZERO;
        }
        return value;
    }

    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData report, ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {

        // Prints the card terminal's day-close summary in section 3: date, receipt range, terminal
        // and merchant ids, count and amount per kind, cashback, then optionally the transactions.
        final int connection = 3;
        try {
            printExStart(connection, 0);
            printExLine(connection, 0, new String[]{"", convertPl("     ZAMKNI\u0118CIE DNIA      ")});
            printExLine(connection, 0, new String[]{"", "    " + report.getDate().toStringFormatted("dd.MM.yyyy HH:mm")});
            printExLine(connection, 0, new String[]{"", ""});
            printExLine(connection, 0, new String[]{"", "od rach.: " + report.getReceiptBegin()});
            printExLine(connection, 0, new String[]{"", "do rach.: " + report.getReceiptEnd()});
            printExLine(connection, 0, new String[]{"", "TID: " + report.getTID()});
            printExLine(connection, 0, new String[]{"", "MID: " + report.getMID()});
            printExLine(connection, 0, new String[]{"", ""});
            printExLine(connection, 0, new String[]{"", convertPl("            ilo\u015b\u0107   kwota")});
            printExLine(connection, 0, new String[]{"", convertPl("Sprzeda\u017c     ") + TTools.strPadRight(Integer.toString(report.getSaleNumber()), 3, ' ') + " " + TTools.strPadRight(report.getSaleAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", convertPl("Sprzeda\u017c anul") + TTools.strPadRight(Integer.toString(report.getSaleCancelNumber()), 3, ' ') + " " + TTools.strPadRight(report.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", "Zwrot        " + TTools.strPadRight(Integer.toString(report.getRefundNumber()), 3, ' ') + " " + TTools.strPadRight(report.getRefundAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", "Zwrot anul.  " + TTools.strPadRight(Integer.toString(report.getRefundCancelNumber()), 3, ' ') + " " + TTools.strPadRight(report.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", "--------------------------"});
            printExLine(connection, 0, new String[]{"", "Razem        " + TTools.strPadRight(Integer.toString(report.getTotalNumber()), 3, ' ') + " " + TTools.strPadRight(report.getTotalAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", ""});
            printExLine(connection, 0, new String[]{"", convertPl("Wyp\u0142ata got. ") + TTools.strPadRight(Integer.toString(report.getCashBackNumber()), 3, ' ') + " " + TTools.strPadRight(report.getCashBackAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", ""});

            // The transaction block appears when cfgPrintTransactionsOnSPReport is set or the mode
            // is not SIMPLIFIED. In SIMPLIFIED mode with the setting on, only the block header and
            // closing rule are printed.
            if (cfgPrintTransactionsOnSPReport || (mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED)) {

                printExLine(connection, 0, new String[]{"", "--------TRANSAKCJE--------"});
                TCardPaymentDailyReportData.TDailyReportTransaction trx;
                Iterator<TCardPaymentDailyReportData.TDailyReportTransaction> iter = report.getTransactions().iterator();
                while (iter.hasNext()) {
                    trx = iter.next();
                    String saletypeName;
                    // Transaction kinds print as S, SC, R or RC, and anything else as UN.
                    switch (trx.getType()) {
                        case SALE:
                            saletypeName = "S";
                            break;
                        case SALE_CANCEL:
                            saletypeName = "SC";
                            break;
                        case REFUND:
                            saletypeName = "R";
                            break;
                        case REFUND_CANCEL:
                            saletypeName = "RC";
                            break;
                        default:
                            saletypeName = "UN";
                    }
                    // EXTENDED, or UNKNOWN with the setting on, prints three or four lines per
                    // transaction, each built for 26 columns and cut to 26. NORMAL prints one
                    // line.
                    if ((mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED) || ((mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN) && (cfgPrintTransactionsOnSPReport))) {

                        String line = String.format("%-2s %7s  %14s", saletypeName, trx.getTransactionNumber(), trx.getDate().toStringFormatted("HH:mm dd.MM.yy"));
                        printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});

                        line = String.format("%16s %9s", TTools.strMax(trx.getCardNumber(), 16), trx.getAmount().toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});

                        line = String.format("%-15s  %9s", trx.getCardName(), trx.getCashback().toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});

                        // The authorisation line is added only when code, method or card read
                        // method is non-empty.
                        if ((trx.getAuthorizationCode().length() > 0) || (trx.getAuthorizationMethod().length() > 0) || (trx.getCardReadMethod().length() > 0)) {

                            line = String.format("%-16s %-4s %4s", TTools.strMax(trx.getAuthorizationCode(), 16), TTools.strMax(trx.getAuthorizationMethod(), 4), TTools.strMax(trx.getCardReadMethod(), 4));
                            printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});
                        }

                        printExLine(connection, 0, new String[]{"", ""});

                    } else if (mode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {

                        // The compact line holds the kind code, transaction number, cashback and
                        // amount in fixed widths 2, 8, 8 and 8.
                        String line = String.format("%-2s%8s%8s%8s", saletypeName, trx.getTransactionNumber(), trx.getCashback().toStringFormatted("0.00"), trx.getAmount().toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});
                    }
                }

                printExLine(connection, 0, new String[]{"", "--------------------------"});
            }
            printExStop(connection);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Section 3 slip: own-pickup or transport title, a change notice when after is set, and the
     * current time centred. Then customer name, driver, phone and wrapped address follow when
     * present, and the kitchen order number last.
     */
    @Override
    public void printTransportOrder(IPropertyCustomerDef customerDef, String kitchenOrder, String driverName, boolean ownPickup, boolean after) throws ETransportOrderException {

        final int connection = 3;
        try {
            printExStart(connection, 0);
            if (ownPickup) {
                printExLine(connection, 0, new String[]{"", convertPl("      ODBI\u00d3R W\u0141ASNY       ")});
            } else {
                printExLine(connection, 0, new String[]{"", convertPl("   ZLECENIE TRANSPORTU    ")});
            }

            if (after) {
                printExLine(connection, 0, new String[]{"", convertPl("     NAST\u0104PI\u0141Y ZMIANY     ")});
            }
            // aktualna data
            String date = TTools.strCenter(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 26, ' ');
            // Each customer field prints a label line fitted to 26 columns, then the value line.
            printExLine(connection, 0, new String[]{"", date});
            printExLine(connection, 0, new String[]{"", ""});

            // dane
            if (customerDef.getCustomerName() != null) {
                // A non-null customer name prints even when empty.
                printExLine(connection, 0, new String[]{"", TTools.strMinMax("Nazwa klienta:", 26, 26, ' ')});
                printExLine(connection, 0, new String[]{"", TTools.strMax(convertPl(customerDef.getCustomerName()), 26)});
            }

            if ((driverName != null) && (driverName.length() > 0)) {
                printExLine(connection, 0, new String[]{"", TTools.strMinMax("Nazwa kierowcy:", 26, 26, ' ')});
                printExLine(connection, 0, new String[]{"", TTools.strMax(convertPl(driverName), 26)});
            }

            // Phone and address print only when a customer object is attached; the phone number is
            // printed without character conversion.
            final ICustomer customer = customerDef.getCustomer();
            if (customer != null) {
                if (customer.getPhoneNumber() != null) {
                    printExLine(connection, 0, new String[]{"", TTools.strMinMax("Numer telefonu:", 26, 26, ' ')});
                    printExLine(connection, 0, new String[]{"", customer.getPhoneNumber()});
                }
                // Street line and city are joined by a line break before wrapping to 26 columns.
                // The address label prints even when both parts are null.
                String address = "";
                if (customer.getUlicaDomLokal() != null) {
                    address += customer.getUlicaDomLokal() + "\n";
                }
                if (customer.getMiastoPoczta() != null) {
                    address += customer.getMiastoPoczta();
                }
                printExLine(connection, 0, new String[]{"", TTools.strMinMax("Adres:", 26, 26, ' ')});
                for (String l : TTools.wrapWordsToStrings(address, 26)) {
                    printExLine(connection, 0, new String[]{"", convertPl(l)});
                }
            }

            // The kitchen order number is padded to 6 characters after its label.
            if ((kitchenOrder != null) && (kitchenOrder.length() > 0)) {
                printExLine(connection, 0, new String[]{"", ""});
                printExLine(connection, 0, new String[]{"", convertPl(String.format("Zam\u00f3wienie kuchenne:%-6s", kitchenOrder))});
            }

            printExStop(connection);
        } catch (EFiscalPrinterException e) {
            throw new ETransportOrderException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Prints a non-fiscal preview of a receipt in section 3, using the same rounding method as the
     * fiscal items.
     */
    @Override
    public void printPreliminaryBill(IFPPreliminaryBill preliminaryBill) throws EFiscalPrinterException {

        final int connection = 3;
        // roundValue collects the discount of all items, to be shown once at the end when
        // discounts are not printed per line.
        INumber roundValue = TNumbersFactory.ZERO;
        printExStart(connection, 0);
        printExLine(connection, 0, new String[]{"", convertPl("         PARAGON          ")});
        printExLine(connection, 0, new String[]{"", convertPl("")});
        INumber onItemsValue = TNumbersFactory.ZERO;
        for (IFPReceiptItem item : preliminaryBill.getRecItems()) {
            printExLine(connection, 0, new String[]{"", TTools.strMinMax(convertPl(item.getName()), 26, 26, ' ')});
            INumber price = item.getPrice();
            INumber count = item.getAmount();
            IFPDiscount discount = item.getDiscount();
            // onItemValRef is the undiscounted value and onItemValResult the discounted one.
            INumber onItemValRef = price.multiply(count).round(2);
            INumber onItemValResult = calculateItemValue(count, price, discount, getRecItemRoundupMethod());

            INumber roundUp = onItemValRef.subtract(onItemValResult);
            // Their difference, roundUp, is summed into roundValue. Example: 2 x 5.00 with a
            // discounted value of 9.00 gives roundUp 1.00.
            roundValue = roundValue.add(roundUp);
            if (!item.getDiscount().getValue().isZero()) {
                // rabat lub narzut
                if (cfgPrintLineDiscount) {
                    String line = String.format("  %5s x %7s  %7s",
                            count.toStringFormatted("0.00"),
                            price.toStringFormatted("0.00"),
                            onItemValRef.toStringFormatted("0.00"));
                    printExLine(connection, 0, new String[]{"", line});

                    // In line-discount mode the item line shows the full value, then a RABAT line
                    // (-1.00 in the example) for a positive discount, or a NARZUT line for a
                    // negative one.
                    if (item.getDiscount().getValue().isPositive()) {
                        line = String.format("RABAT%21s",
                                roundUp.negate().toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", line});

                    } else {

                        line = String.format("NARZUT%20s",
                                roundUp.toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", line});

                    }
                } else {
                    // Without line discounts, the price shown is the discounted value divided by
                    // quantity (9.00 / 2 = 4.50). The discount then appears only in the closing
                    // line.
                    INumber priceResult = onItemValResult.divideStd(count, 2);

                    String line = String.format("  %5s x %7s  %7s",
                            count.toStringFormatted("0.00"),
                            priceResult.toStringFormatted("0.00"),
                            onItemValResult.toStringFormatted("0.00"));
                    printExLine(connection, 0, new String[]{"", line});
                }
            } else {

                String line = String.format("  %5s x %7s  %7s",
                        count.toStringFormatted("0.00"),
                        price.toStringFormatted("0.00"),
                        onItemValRef.toStringFormatted("0.00"));
                printExLine(connection, 0, new String[]{"", line});

            }
            // Suma PLN sums the discounted item values.
            onItemsValue = onItemsValue.add(onItemValResult);
        }

        // Suma PTU sums the VAT values of the bill's VAT records, one line per record.
        INumber sumVatTable = TNumbersFactory.ZERO;
        printExLine(connection, 0, new String[]{"", "__________________________"});
        for (IFPVatRecord rec : preliminaryBill.getRecVatTable()) {
            String line = String.format("SP. OP. %2s%% %7s %6s",
                    rec.getRate().getValue().toStringFormatted("0"),
                    rec.getBrutto().toStringFormatted("0.00"),
                    rec.getValue().toStringFormatted("0.00"));
            printExLine(connection, 0, new String[]{"", line});
            sumVatTable = sumVatTable.add(rec.getValue());
        }

        printExLine(connection, 0, new String[]{"", String.format("        Suma PTU: %8s", sumVatTable.toStringFormatted("0.00"))});
        printExLine(connection, 0, new String[]{"", "__________________________"});
        printExLine(connection, 0, new String[]{"", String.format("        Suma PLN: %8s", onItemsValue.toStringFormatted("0.00"))});

        // The discount line appears only when discounts were not shown per item and some discount
        // exists.
        if (!roundValue.isZero() && !cfgPrintLineDiscount) {
            printExLine(connection, 0, new String[]{"", ""});
            printExLine(connection, 0, new String[]{"", convertPl(String.format("Udzielono rabat\u00f3w%9s", roundValue.toStringFormatted("0.00")))});
        }
        printExStop(connection);
    }

	/**
	 * Parsed printer status. The seven ptu slots start at 101, which the code treats as unused,
	 * and 100 marks the tax-free slot. brutto holds the gross totalizer of the same slot index.
	 */
	protected class TStatusThermal {
		int lastErrorNo = 0;

		int fiscalMode = 0;

		int workMode = 0;

		int transactionFlag = 0;

		int ramResetCounter = 0;

		int lastRecordingPy = 0;

		int lastRecordingPm = 0;

		int lastRecordingPd = 0;

		/**
		 * Fixed at seven slots. readStatus writes more entries if the line has more rate fields.
		 */
		INumber[] ptu = new INumber[7];

		/**
		 * Printer receipt counter, compared with TTransactionId.dfParNum to tell whether a receipt
		 * printed.
		 */
		int parNum = 0;

		int fvNum = 0;

		INumber[] brutto = new INumber[7];

		INumber[] bruttoFV = new INumber[7];

		/**
		 * Cash state from the second-to-last status field.
		 */
		INumber totalCash;

		String serialNo = "";

		int printNum = 0;

		/**
		 * Every slot starts unused (101) with a zero gross and zero cash, so lookups never meet
		 * null.
		 */
		TStatusThermal() {
			for (int index = 0; index < 7; index++) {
				ptu[index] = TNumbersFactory.createNumber(101);
				brutto[index] = TNumbersFactory.createNumber(0);
				bruttoFV[index] = TNumbersFactory.createNumber(0);
			}
			totalCash = TNumbersFactory.createNumber(0);
		}

		/**
		 * Resets everything to the constructor values; readStatus calls it before parsing.
		 */
		void clear() {
			this.lastErrorNo = 0;
			this.fiscalMode = 0;
			this.workMode = 0;
			this.transactionFlag = 0;
			this.ramResetCounter = 0;
			this.lastRecordingPy = 0;
			this.lastRecordingPm = 0;
			this.lastRecordingPd = 0;
			for (int index = 0; index < 7; index++) {
				ptu[index] = TNumbersFactory.createNumber(101);
				brutto[index] = TNumbersFactory.createNumber(0);
				bruttoFV[index] = TNumbersFactory.createNumber(0);
			}
			this.parNum = 0;
			this.fvNum = 0;
			this.totalCash = TNumbersFactory.createNumber(0);
			this.serialNo = "";
			this.printNum = 0;
		}

		/**
		 * Returns the gross totalizer of the first slot matching the rate, as the stored object
		 * itself. Throws when no slot matches.
		 */
		INumber getTotalizer(IFiscalPrinter.IFPVatRate vatRate) throws EFiscalPrinterException {
			if (vatRate.isTaxFree()) {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(TNumbersFactory.HUNDRED) == 0)
						return this.brutto[index];
				}
			} else {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(vatRate.getValue()) == 0)
						return this.brutto[index];
				}
			}
			throw new EFiscalPrinterException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Na_drukarce_nie_ma_zdefiniowanej_odpowieniej_stawki_VAT"));
		}

		/**
		 * Replaces the gross value in the first matching slot, with the same matching rule as
		 * getTotalizer.
		 */
		void setTotalizer(IFiscalPrinter.IFPVatRate vatRate, INumber btrutto) throws EFiscalPrinterException {
			if (vatRate.isTaxFree()) {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(TNumbersFactory.HUNDRED) == 0) {
						this.brutto[index] = btrutto;
						return;
					}
				}
			} else {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(vatRate.getValue()) == 0) {
						this.brutto[index] = btrutto;
						return;
					}
				}
			}
			throw new EFiscalPrinterException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Na_drukarce_nie_ma_zdefiniowanej_odpowieniej_stawki_VAT"));
		}

		/**
		 * Zero-based slot index, which printAddItemDiscount sends as the VAT parameter of its
		 * frames.
		 */
		int getVatIndex(IFiscalPrinter.IFPVatRate vatRate) throws EFiscalPrinterException {
			if (vatRate.isTaxFree()) {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(TNumbersFactory.HUNDRED) == 0)
						return index;
				}
			} else {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(vatRate.getValue()) == 0)
						return index;
				}
			}
			throw new EFiscalPrinterException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Na_drukarce_nie_ma_zdefiniowanej_odpowieniej_stawki_VAT"));
		}
	}

	/**
	 * Prints a kitchen order in section 3 with a 26-column layout: a header block, then an item
	 * table with an LP column, a name column of 18 and a quantity column of 8, then the kitchen
	 * comment.
	 */
	@Override
	public void printKitchenDoc(IDocDisplay display) throws EKitchenDocException {
		final int printerNo = 3;
		try {
			this.printExStart(printerNo, 0);
			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExLine(printerNo, 0, new String[]{"", convertPl("   ZAMÓWIENIE KUCHENNE    ")});
			this.printExLine(printerNo, 0, new String[]{"", ""});

			// A POS printer id of -1 marks the kitchen printer. The till line then says Kuchnia
			// and the order line says all orders instead of a number.
			final boolean isKitchenPrinter = display.getPosPrinterId() == -1;

			this.printExLine(printerNo, 0, new String[]{"", "Kasa: " + (isKitchenPrinter ? "Kuchnia" : display.getPosPrinterId())});
			this.printExLine(printerNo, 0, new String[]{"", "Dok.: " + display.getDocName()});
			this.printExLine(printerNo, 0, new String[]{"", "Czas: "
				+ display.getTime().toStringFormatted("HH:mm:ss")});
			// A driver name equal to "customerpickup", ignoring case, prints the own-pickup line
			// instead of the driver.
			if (display.getDeliveryDriverName() != null && display.getDeliveryDriverName().length() > 0) {
				if (display.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
					this.printExLine(printerNo, 0, new String[]{"", convertPl("Odbiór własny")});
				} else {
					this.printExLine(printerNo, 0, new String[]{"", convertPl("Kierowca: " + display.getDeliveryDriverName())});
				}
			}

			this.printExLine(printerNo, 0, new String[]{"", ""});
			boolean isDeleted = false;

			if (isKitchenPrinter) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Wszystkie zamówienia")});
			} else {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Zlecenie nr ") + display.getOrderNo()});
			}
			// A table number of "-1" or an empty one is not printed.
			if (display.getGastroTableNo() != null && display.getGastroTableNo().length() > 0
			    && !display.getGastroTableNo().equals("-1")) {
				this.printExLine(printerNo, 0, new String[]{"", "Stolik nr " + display.getGastroTableNo()});
			}
			if (display.getUserName() != null && display.getUserName().length() > 0) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl(display.getUserName())});
			} else {
				this.printExLine(printerNo, 0, new String[]{"", ""});
			}

			// A deleted document prints "Anulowano", and every item quantity becomes anu.; table
			// and change notices are suppressed.
			if (display.isDeleted()) {
				this.printExLine(printerNo, 0, new String[]{"", "Anulowano"});
				isDeleted = true;
			}
			if (display.isGastroTableChange() && !display.isDeleted()) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Zaktualizowano nr stolika")});
			}
			if (display.isChanged() && !display.isDeleted()) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Nastąpiły zmiany")});
			}
			if (display.isError()) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Przerwa w łączności")});
			}

			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExLine(printerNo, 0, new String[]{"---", TTools.strMinMax("", 26, 26, '-')});
			this.printExLine(printerNo, 0, new String[]{"LP", convertPl(" PRODUKT          | ILOŚĆ ")});
			this.printExLine(printerNo, 0, new String[]{"---", TTools.strMinMax("", 26, 26, '-')});
			// Items are sorted before the loop, so the printed order follows sortItems.
			display.sortItems();
			for (int i = 0; i < display.getItemCount(); i++) {
				// An item counts as done when its UUID equals the UUID of any entry in
				// getItemsDone. Items without a UUID are never done.
				boolean itemDone = false;
				for (int j = 0; j < display.getItemsDone().length; j++) {
					if (display.getItem(i).getUUID() != null
					    && display.getItem(i).getUUID().equals(display.getItemsDone()[j].getUUID())) {
						itemDone = true;
					}
				}
				String[] selectedGastroComments = display.getItem(i).getSelectedGastroComments();
				// An item order of 999 prints an empty LP column.
				String lp = display.getItem(i).getItemOrder() == 999 ? "" : Integer.toString(display.getItem(i)
					.getItemOrder());
				// Changed items that are not done get a "# " prefix, and set or formula items get
				// a "-" prefix.
				String name = convertPl(display.getItem(i).getName());

				if (display.getItem(i).isChanged() && !itemDone)
					name = "# " + name;

				if (display.getItem(i).isGastroSetItem())
					name = "-" + name;
				else if (display.getItem(i).isFormulaItem())
					name = "-" + name;

				// Quantity text has a priority order: anu. for a Normal storno or a deleted
				// document, wyk. for a done item, blank for item id -6, otherwise the quantity
				// with two decimals.
				String quantityInfo = "";
				String quantityMark = "";
				if (display.getItem(i).getQuantity() != null) {
					if ((display.getItem(i).isItemStorno() && "Normal".equals(display.getItem(i)
						.getStornoType())) || isDeleted) {
						quantityInfo = "anu.";
					} else if (itemDone) {
						quantityInfo = "wyk.";
					} else if (display.getItem(i).getItemId() == -6) {
						quantityInfo = "";
						quantityMark = "";
					} else {
						INumber quantity = display.getItem(i).getQuantity();
						// On a changed document the quantity carries its sign as a separate mark
						// and is shown as an absolute value.
						if (display.isChanged()) {
							quantityMark = quantity.isPositive() ? "+" : "-";
							if (quantity.isNegative()) {
								quantity = quantity.negate();
							}
						}
						quantityInfo = quantity.toStringFormatted("0.00");
					}
				}

				// The name is fitted to 18 columns. "|" plus the mark, followed by the quantity,
				// fills 8 more. Mark "+" gives "|+" plus the quantity padded to 6, so 18 + 8 = 26.
				name = TTools.strMinMax(name.trim(), 18, 18, ' ');
				String quantityInfo2 = "";
				quantityInfo2 += "|";
				quantityInfo2 += quantityMark;
				quantityInfo2 += TTools.strPadRight(quantityInfo, 8 - quantityInfo2.length(), ' ');
				this.printExLine(printerNo, 0, new String[]{lp, convertPl(name + quantityInfo2)});
				// Item comments are wrapped to 14 columns. The first line gets the "  * " bullet
				// and later lines get four spaces, and each is fitted to 18 columns with an empty
				// quantity column.
				String comment = display.getItem(i).getCommentsToItem();
				if (comment != null && comment.length() > 0) {
					String[] commentWrappedStrings = TTools.wrapWordsToStrings(comment, 14);
					String bullet = "  * ";
					for (int k = 0; k < commentWrappedStrings.length; k++) {
						String commentWrapped = commentWrappedStrings[k].replaceAll("(\\r|\\n)", "");
						commentWrapped = TTools.strMinMax(bullet + convertPl(commentWrapped), 18, 18, ' ');
						commentWrapped += "|       ";
						this.printExLine(printerNo, 0, new String[]{"", commentWrapped});
						bullet = "    ";
					}
				}

				// Selected gastro comments are skipped for formula items.
				if (!display.getItem(i).isFormulaItem()) {
					if (null != selectedGastroComments) {
						for (int z = 0; z < selectedGastroComments.length; z++) {
							String gastroSelectedComment = "  * "
							        + convertPl(selectedGastroComments[z].replaceAll("(\\r|\\n)", ""));
							gastroSelectedComment = TTools.strMinMax(gastroSelectedComment, 18, 18, ' ');
							gastroSelectedComment = gastroSelectedComment + "|       ";
							this.printExLine(printerNo, 0, new String[]{"", gastroSelectedComment});
						}
					}
				}

			}

			this.printExLine(printerNo, 0, new String[]{"---", TTools.strMinMax("", 26, 26, '-')});
			// The kitchen comment heading gets "# " when the comment has changed, and the text is
			// wrapped to 26 columns.
			if (display.getKitchenComment() != null && display.getKitchenComment().length() > 0) {
				if (display.isKitchenCommentChanged()) {
					this.printExLine(printerNo, 0, new String[]{"", "# Komentarz"});
				} else {
					this.printExLine(printerNo, 0, new String[]{"", "Komentarz"});
				}
				String[] commentWrappedStrings = TTools.wrapWordsToStrings(convertPl(display.getKitchenComment()),
					26);
				for (String commentWrapped : commentWrappedStrings) {
					this.printExLine(printerNo, 0, new String[]{"", commentWrapped});
				}
			}
			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExStop(printerNo);
		} catch (EFiscalPrinterException e) {
			throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", e);
		}
	}

	/**
	 * Prints a large order number in section 3 with date, cashier and optional table.
	 */
	@Override
	public void printOrderNumber(int orderNumber, String userName, String tableNumber) throws EOrderNumberException {
		final int printerNo = 3;
		try {
			this.printExStart(printerNo, 0);
			this.printExLine(printerNo, 0, new String[]{"", convertPl("      NUMER ZLECENIA      ")});
			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExLine(printerNo, 0, new String[]{"", "Data:     "
				+ TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm")});
			this.printExLine(printerNo, 0, new String[]{"", "Kasjer: " + TTools.strPadRight(userName, 18, ' ')});
			if (tableNumber != null && tableNumber.length() > 0) {
				this.printExLine(printerNo, 0, new String[]{"", "Numer stolika:" + TTools.strPadRight(tableNumber, 12, ' ')});
			}
			this.printExLine(printerNo, 0, new String[]{"", ""});
			// TTools.parseNumberToASCII draws the number as large text lines, limited to 2 digits
			// when cfgOrderNumberLimit is set and unlimited (-1) otherwise. Each line is centred
			// in 26 columns.
			String[] numberAsASCII = TTools.parseNumberToASCII(orderNumber, this.cfgOrderNumberLimit ? 2 : -1);
			for (int i = 0; i < numberAsASCII.length; i++) {
				this.printExLine(printerNo, 0, new String[]{"", TTools.strCenter(numberAsASCII[i], 26, ' ')});
			}
			this.printExLine(printerNo, 0, new String[]{"", ""});
			// With the limit on, the plain number keeps its last two digits: 1234 prints 34, and 7
			// stays 7.
			String orderNo = Integer.toString(orderNumber);
			if (this.cfgOrderNumberLimit) {
				orderNo = orderNo.substring(orderNo.length() > 2 ? orderNo.length() - 2 : 0);
			}
			this.printExLine(printerNo, 0, new String[]{"", "Numer:" + TTools.strPadRight(orderNo, 20, ' ')});
			this.printExStop(printerNo);
		} catch (EFiscalPrinterException e) {
			throw new EOrderNumberException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
		}
	}

	@Override
	public void printConfirmation(IConfirmationAddNewCardPrintData confirmationAddNewCardPrintData)
	        throws EConfirmationException {

		// Confirmation slip in section 3: centred title and card number, the current time, then
		// header, content and footer blocks.
		final int printerNo = 3;
		try {
			this.printExStart(printerNo, 0);
			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExLine(printerNo, 0, new String[]{"",
				TTools.strCenter(convertPl("POTWIERDZENIE WYDANIA"), 26, ' ')});
			this.printExLine(printerNo, 0, new String[]{"", TTools.strCenter(convertPl("KARTY"), 26, ' ')});
			this.printExLine(printerNo, 0, new String[]{"", TTools.strCenter(
				convertPl("NR: ") + confirmationAddNewCardPrintData.getCardNumber(), 26, ' ')});
			this.printExLine(printerNo, 0, new String[]{"",
				TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm")});
			this.printExLine(printerNo, 0, new String[]{"", ""});
			// Each block is wrapped to 26 columns and followed by a blank line only when it has
			// any lines.
			String[] headers = TTools.wrapWordsToStrings(confirmationAddNewCardPrintData.getHeader(), 26);
			if (headers.length > 0) {
				for (String header : headers) {
					this.printExLine(printerNo, 0, new String[]{"", convertPl(header)});
				}
				this.printExLine(printerNo, 0, new String[]{"", ""});
			}
			String[] contents = TTools.wrapWordsToStrings(confirmationAddNewCardPrintData.getContent(), 26);
			if (contents.length > 0) {
				for (String content : contents) {
					this.printExLine(printerNo, 0, new String[]{"", convertPl(content)});
				}
				this.printExLine(printerNo, 0, new String[]{"", ""});
			}
			String[] footers = TTools.wrapWordsToStrings(confirmationAddNewCardPrintData.getFooter(), 26);
			if (footers.length > 0) {
				for (String footer : footers) {
					this.printExLine(printerNo, 0, new String[]{"", convertPl(footer)});
				}
				this.printExLine(printerNo, 0, new String[]{"", ""});
			}
			this.printExStop(printerNo);
		} catch (EFiscalPrinterException e) {
			throw new EConfirmationException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
		}
	}

	/**
	 * Fixed width of 26 columns, the same as getPrintDocumentLineSize.
	 */
	@Override
	public int getDocumentWidth() {
		return 26;
	}

	/**
	 * Prints caller-supplied lines in section 3, with an optional type heading sent first as a
	 * line-code-254 frame.
	 */
	@Override
	public void printDocument(String[] printedDocument, String type) throws EFiscalPrinterException {
		final int printerNo = 3;
		this.printExStart(printerNo, 0);
		if (type != null && type.length() > 0) {
			StringBuilder command = new StringBuilder();
			command.append(String.format("\u001bP%d;254;0$w", printerNo));
			command.append(type);
			command.append('\r');
			this.sendOnly(this.calculateChecksum(command.toString()));
		}
		// printExStop runs in finally once the heading is out, so the section closes even when a
		// line fails.
		try {
			List<String> l = new ArrayList<String>();
			int printDocumentLineSize = getPrintDocumentLineSize();
			for (String line : printedDocument) {
				// Each input line is split into chunks of getPrintDocumentLineSize (26), so a
				// 60-character line becomes three printed lines.
				l.addAll(Arrays.asList(TTools.split(line, printDocumentLineSize)));
			}
			// Every chunk is converted and padded to the full width before sending.
			for (String line : l) {
				this.printExLine(printerNo, 0, new String[]{"",
					TTools.strMinMax(convertPl(line), printDocumentLineSize, printDocumentLineSize, ' ')});
			}
		} finally {
			this.printExStop(printerNo);
		}
	}

	/**
	 * Chunk width used by printDocument.
	 */
	@Override
	public int getPrintDocumentLineSize() {
		return 26;
	}

	/**
	 * Prints the voucher as a plain document, with the header as its type line, and rethrows
	 * failures as EPrepaidPrinterException.
	 */
	@Override
	public void printEVoucher(String[] evoucher, String voucherHeader) throws EPrepaidPrinterException {
		try {
			this.printDocument(evoucher, voucherHeader);
		} catch (EFiscalPrinterException e1) {
			throw new EPrepaidPrinterException(e1.getMessage(), e1);
		}
	}

	/**
	 * Same as printEVoucher, rethrowing as ECardPaymentPrinterException.
	 */
	@Override
	public void printCardPaymentDocument(String[] cardPaymentDoc, String header) throws ECardPaymentPrinterException {
		try {
			this.printDocument(cardPaymentDoc, header);
		} catch (EFiscalPrinterException e1) {
			throw new ECardPaymentPrinterException(e1.getMessage(), e1);
		}
	}
}
