/*
 * Drives a fiscal receipt printer over a serial port by building escape-prefixed text commands,
 * and reuses the thermal base class for transport, checksums and receipt state. It overrides how a
 * receipt is closed, how card-terminal slips are printed and how cash is paid in or out.
 * endFiscalReceipt packs the driver's own running total, the sold and returned package lists, the
 * discount and the payments into delimited strings. It then sends the payment lines, the closing
 * command and the footer lines, in that order, before resetting the receipt. Each EFT slip method
 * runs a start, header, lines, stop sequence under one print id, and per-item additional discounts
 * are refused.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Printer variant that keeps the base class's receipt building and swaps in its own closing, slip
 * and cash-drawer command formats.
 */
public class TFiscalPrinterAndros extends TFiscalPrinterThermal202 implements IFiscalPrinter {

	/**
	 * Passes all four dependencies straight to the base class and sets no state of its own.
	 */
	public TFiscalPrinterAndros(ISIngleSectionConfigParams settings, ISIngleSectionConfigParams seller, IEventJournal eventJournal,
			ISerialPort port) throws EFiscalPrinterException {
		super(settings, seller, eventJournal, port);
      
	}

	  /**
	   * Returns false, which matches printAddItemDiscount below, since that method always throws.
	   */
	  @Override
	  public boolean isAdditionalDiscountAllowed (){
	    return false;
	  }

      
	@Override
	public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] discounts, boolean discountPrice, boolean finalizeReceipt)
			throws EFiscalPrinterException {
    	throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterAndros.Ta_drukarka_nie_obsluguje_wydruku_dodatkowego_rabatu_w_liniach"));
	}

	/**
	 * With line discounts enabled the rounding works on the line value; otherwise the discount is
	 * folded into the unit price.
	 */
	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		if (cfgPrintLineDiscount)
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
		else
			return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	}

	@Override
	public void endFiscalReceipt(IFPTransactionId transactionId, INumber total, 
			IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] infos)
			throws EFiscalPrinterException {
		
		// Holds up to three configured extra header lines, each ended by a carriage return, while
		// counter counts how many were added.
		String dodLine = "";
		int counter = 0;
		  
		int idDiscount = 0;
		  
		// payIdx, payDesc and paySum grow in step, one entry per non-cash payment, separated by
		// ";", "\r" and "/" respectively, so sendPayments can pair the n-th word of each.
		String payIdx = "";
		String paySum = "";
		String payDesc = "";
		INumber payCash = TNumbersFactory.createNumber(0);
		int payCnt = 0;

		String sItemNumberOut = "";
		String sItemAmountOut = "";
		String sItemPriceOut = "";
		String sItemNumberIn = "";
		String sItemAmountIn = "";
		String sItemPriceIn = "";
		

		INumber tmpValue = TNumbersFactory.createNumber(0);
		INumber tmpAmount = TNumbersFactory.createNumber(0);
		  
		// The receipt id is validated first; in simulate mode nothing is sent, and only the open
		// receipt is cleared.
		throwBadReceiptId(transactionId);
		if (transactionId != null && ((TTransactionId)transactionId).simulateMode == true){
			openedReceiptId = null;
			return;
		}

		debugIt("", Messages.getInstance().getString("TFiscalPrinterAndros.###_TOTAL_przyslany_z_paragonu_") + total, 0);
		debugIt("", Messages.getInstance().getString("TFiscalPrinterAndros.###_TOTAL_obliczony_przez_sterownik_") + this.total, 0);
		if (packagesReturned.isEmpty() == false) {
			debugIt("", Messages.getInstance().getString("TFiscalPrinterAndros.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
		}
		if (packagesSold.isEmpty() == false) {
			debugIt("", Messages.getInstance().getString("TFiscalPrinterAndros.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
		}

	      
		// Empty slots are skipped, so counter always equals the number of lines in dodLine, and
		// each line is cut to 40 characters.
		if (cfgDodLinia[0].length() != 0){
			counter++;
			dodLine += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
		}
		if (cfgDodLinia[1].length() != 0){
			counter++;
			dodLine += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
		}
		if (cfgDodLinia[2].length() != 0){
			counter++;
			dodLine += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
		}   

		
		FPDiscountType eDiscountType = discount.getType();
		
		// Maps type and sign to a code: RATE gives 1 when positive and 2 otherwise, so a zero rate
		// yields 2; VALUE gives 3 or 4 the same way; NONE is accepted only with a zero value.
		switch(eDiscountType){
			case NONE:
				if (!discount.getValue().isZero()){
					throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterAndros.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				}
				else{
					idDiscount = 0;
				}
				break;
			case RATE:
				if (discount.getValue().signum() >0 ){
					idDiscount = 1;
				}
				else {
					idDiscount = 2;
				}
				break;
			case VALUE:
				if (discount.getValue().signum() >0 ){
					idDiscount = 3;
				}
				else {
					idDiscount = 4;
				}
				break;
			default:
				idDiscount = 0;
				break;
		}
		
		// Package numbers and amounts are CR-separated while prices are slash-separated; for two
		// sold packages this gives "1\r2\r", "0.50\r1.00\r" and "0.50/0.30/".
		for (int nIdx=0 ; nIdx < packagesSold.count();nIdx++) {
			sItemNumberOut += String.valueOf(nIdx + 1) + '\r';
			sItemAmountOut += packagesSold.get(nIdx).getAmount().toStringFormatted("0.00") + '\r';
			sItemPriceOut += packagesSold.get(nIdx).getPrice().toStringFormatted("0.00") + '/';				
		}

		for (int nIdx=0 ; nIdx < packagesReturned.count();nIdx++) {
			sItemNumberIn += String.valueOf(nIdx + 1) + '\r';
			sItemAmountIn += packagesReturned.get(nIdx).getAmount().toStringFormatted("0.00") + '\r';
			sItemPriceIn += packagesReturned.get(nIdx).getPrice().toStringFormatted("0.00") + '/';				
		}
		
		IFPPayment[] arrPayments = payments;
		// Only the first default-currency payment is used, because of the break at the end of the
		// loop body; cash is kept apart in payCash and adds no list entry.
		for (IFPPayment payment : arrPayments) {
			if (payment.isDefaultCurrency() == false) {
				continue;
			}
			
			if (payment.getCash().isZero() == false){
				payCash = payment.getCash();
			}
			
			if (payment.getCard().isZero() == false) {
				// Each card description becomes its own entry with code 1; the name is lower-cased
				// before the prefix test, so "Karta Debit" becomes "debit", and it is then cut to
				// 16 characters.
				for (IFPExtPaymentDescription desc : payment.getCardDescription()){
					payCnt++;
					payIdx += "1;";
					
					// Z opisu karty usuwamy przedrostek "karta ".
					
					String sEFTCardName = desc.getName().toLowerCase();
					if (sEFTCardName.startsWith("karta ") == true) {
						sEFTCardName = sEFTCardName.replaceFirst("karta ", "");
					}
					
					payDesc += String.format("%s\r" , TTools.strMax(convertPl(sEFTCardName), 16));
					
					paySum += desc.getValue().toStringFormatted("0.00")+"/";
				}
			}
			
			// A cheque adds a single entry with code 2, described by its cheque number.
			if (payment.getCheck().isZero() == false){
				payCnt++;
				payIdx += "2;";
				payDesc += TTools.strMax(convertPl(payment.getCheckNumber()), 16) + "\r";
				paySum += payment.getCheck().toStringFormatted("0.00")+"/";
			}
			
			if (payment.getCoupon().isZero() == false){
				// Vouchers work like cards: one entry with code 3 per description, with the "bon "
				// prefix removed after lower-casing.
				for (IFPExtPaymentDescription desc : payment.getCouponDescription()){
					payCnt++;
					payIdx += "3;";
					
					// Z opisu bonu usuwamy przedrostek "bon ".
					
					String sEFTCardName = desc.getName().toLowerCase();
					if (sEFTCardName.startsWith("bon ") == true) {
						sEFTCardName = sEFTCardName.replaceFirst("bon ", "");
					}
					
					payDesc += String.format("%s\r" , TTools.strMax(convertPl(sEFTCardName), 16));
					
					paySum += desc.getValue().toStringFormatted("0.00")+"/";
				}
			}
			
			if (payment.getMoneyTransfer().isZero() == false){
				payCnt++;
				payIdx += "4;";
				payDesc += "przelew\r";
				paySum += payment.getMoneyTransfer().toStringFormatted("0.00")+"/";
			}
			
			// The residual amount shares code 4 with money transfer but carries an empty
			// description.
			if (payment.getResidual().isZero() == false){
				payCnt++;
				payIdx += "4;";
				payDesc += "\r";
				paySum += payment.getResidual().toStringFormatted("0.00")+"/";
			}
			
			// Credit adds code 5, described by the credit card code cut to 16 characters.
			if (payment.getCredit().isZero() == false){
				payCnt++;
				payIdx += "5;";
				
				String creditCardCode = convertPl(payment.getCreditCardCode());
				payDesc += TTools.strMax(creditCardCode, 16) + "\r";
				paySum += payment.getCredit().toStringFormatted("0.00")+"/";
			}

			break;
		}
		
		arrPayments = payments;
		// Each foreign-currency payment with a non-zero amount adds code 4, described as amount,
		// currency code, "x" and rate (for example "50EURx4.3215"), while paySum gets its
		// base-currency total.
		for (IFPPayment payment : arrPayments) {
			if (payment.isDefaultCurrency() == true) {
				continue;
			}
			
			if (payment.getTotalInCurrency().isZero() == false){
				payCnt++;
				payIdx += "4;";
				payDesc += TTools.strMax(String.format("%s%sx%s", payment.getTotalInCurrency().toStringFormatted("#.##"), 
			                                                    payment.getCurrencyCode(), 
			                                                    payment.getCurrencyRate().toStringFormatted("#.####")),
			                             16) + 
			                             "\r";
				
				paySum += payment.getTotal().toStringFormatted("0.00")+"/";
			}
		}

	      
		INumber printTotal = null;

		// \explanation Do dalszych kalkulacji nie stosowac przekazanego total z paragonu, tylko lokalny total z drukarki!!!
		if (printTotal == null || printTotal.isZero()){
			printTotal = TNumbersFactory.createNumber(this.total);
		}
		else{
			printTotal = TNumbersFactory.createNumber(printTotal);
		}
	          
		INumber deposit;
		// Deposit is total plus sold packages minus returned ones; for example, 10.00 + 0.50 -
		// 12.00 = -1.50 sets the bySeller flag in the header, and 1.50 is printed.
		deposit = printTotal.add(packagesSold.sum()).subtract( packagesReturned.sum());
	      
		String stringCardOrNIP = "";
		// The cashier field shows the customer NIP only when the option is on and getCustomerNIP
		// finds one; otherwise it shows the cashier name cut to 17 characters.
		if (cfgPrintNipNumberOnCashierField == true) {
			if (getCustomerNIP(infos, 17, true) != null) {
				stringCardOrNIP = getCustomerNIP(infos, 17, true);
			}
			else {
				stringCardOrNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);				
			}
		}
		else {
			stringCardOrNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);		
		}
	 
		// Needs an open receipt, since its systemNo is read through a cast to TTransactionId; the
		// counts given here must match the lengths of the lists in text.
		String head = String.format("\33P%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s0$y%s\r%s\r%s\r%s", 
				                    counter,//totalOfLine 
				                    3,//linePrice 
				                    0,//printPackage 
				                    deposit.signum()==-1?1:0,//bySeller 
				                    idDiscount, 
				                    packagesSold.count(), 
				                    packagesReturned.count(), 
				                    0,//lineDiscCount
				                    payCnt,//payCount
				                    0,//payDeposit
				                    1,//earlierTrans
				                    payIdx,//payIndex 
				                    TTools.strMax(ecrNumber, 8), 
				                    stringCardOrNIP, // tekst do pola Cashier (linia kasjer): NIP klienta albo nazwa kasjera
				                    ((TTransactionId) openedReceiptId).systemNo,
				                    dodLine);
		// Field order is: payment descriptions, sold numbers and amounts, returned numbers and
		// amounts, then total, deposit, absolute discount, cash and payment sums, all separated by
		// slashes.
		String text = String.format("%s%s%s%s%s%s%s/%s/%s/%s/%s", 
				                    payDesc, 
				                    sItemNumberOut,
				                    sItemAmountOut,
				                    sItemNumberIn,
				                    sItemAmountIn,
				                    "",
				                    printTotal.toStringFormatted("0.00"),
				                    deposit.abs().toStringFormatted("0.00"),
				                    discount.getValue().abs().toStringFormatted("0.00"),
				                    payCash.toStringFormatted("0.00"), 
				                    paySum);
		// paySum already ends with "/", so the fixed "0.00" follows it directly, and then come the
		// sold and returned package prices.
		text += String.format("%s/%s%s", 
				              "0.00",//khfree amount
				              sItemPriceOut,//opakSprzPrices
				              sItemPriceIn); //opakZwrPrices
		
		String cmd = head + text;
		// Payment lines must go out before the closing command, and footer lines after it; the
		// receipt is reset only if all of them succeed.
		try{
      		sendPayments(payIdx, payDesc, paySum, payCash);
			sendEndTransaction(cmd);
			sendAdditionalLines(infos);			
	        resetReceipt();
		}catch (EFiscalPrinterException e) {
			// On failure, the fixed \33P0$e command is sent without checking its reply and the
			// error is rethrown, so openedReceiptId stays set.
			sendOnly(calculateChecksum("\33P0$e"));
			throw e;
		}
		debugIt("", Messages.getInstance().getString("TFiscalPrinterAndros.###_Zakonczono_poprawnie"), 0);
      	
      	// Cleared only after a successful close, ending this receipt for the driver.
      	openedReceiptId = null;
	}
	
    @Override
	  protected void sendPayments (String payIdx, String payDesc, String paySum, INumber payCash) throws EFiscalPrinterException {
		int wordCount = TTools.countWords(payIdx, ";");
	    for (int par = 0; par < wordCount; par++){
	      String sPayIdx = TTools.selectWord(payIdx, par, ";");
	      String sPayDesc = TTools.selectWord(payDesc, par, "\r");
	      String sPaySum = TTools.selectWord(paySum, par, "/");
	      
	      String cmdPayment = "";
	      cmdPayment = String.format("\33P1;%s$b%s/%s\r", 
                    sPayIdx,
                    sPaySum,
                    sPayDesc);
	      
	      sendOnly(calculateChecksum(cmdPayment));	      
	    }
	    
	    return;
	  }

    
    @Override
	  protected void sendAdditionalLines(IFPTransactionExtInfo[] infos) {
    	try{
    	  String cmdInvoicePrint = String.format("\33P12$z");
          sendOnly(calculateChecksum(cmdInvoicePrint));    		
    	}
    	catch (EFiscalPrinterException e) {
    		locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_drukowania_linii_platnosci"), e);
    	}
    
	    // Each info type maps to a fixed slot number, and types other than these five are skipped;
	    // a NIP stays at -1 and is not sent when it already fills the cashier field.
	    for (IFPTransactionExtInfo info : infos) {
		    int nFit = -1;
	      switch (info.getType()){
	        case CUSTOMER_CARD:
	          nFit = 6;
	          break;
	        case TRANSACTION_NUMBER:
	          nFit = 0;
	          break;
	        case LS_POINTS:
	          nFit = 1;
	          break;
	        case LS_POINTS_TOTAL:
	          nFit = 2;
	          break;
	        case NIP_NUMBER:
	        	/* \explanation Jezeli NIP jest drukowany w polu kasjera, nie wstawiamy go ponownie na pozycji 25. */
	        	if (cfgPrintNipNumberOnCashierField == false) {
	        		nFit = 25;
	        	}
	            break;
	        default:
	              continue;	      
	      }
	      try{
	    	if (nFit >= 0) {
	    		String sData5 = String.format("\33P20;%d$z%s\r", nFit, TTools.strMax(info.getInfo(),25));
		    	sendOnly(calculateChecksum(sData5));
	    	}
		    }
	        catch (EFiscalPrinterException e) {
	            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
	        }
	    }

	    // The discount summary, a caption in slot 24 and the amount in slot 17, is printed only
	    // when discounts were not shown per line and some discount was given.
	    if (cfgPrintLineDiscount == false && totalDiscount.isZero() == false) {
		    try{
	    	    String sDane1 = String.format("\33P20;%d$z%s\r", 24, TTools.strMax(convertPl(Messages.getInstance().getString("TFiscalPrinterAndros.UDZIELONO_RABATU")),40));
		    	sendOnly(calculateChecksum(sDane1));
	    	    String sDane2 = String.format("\33P20;%d$z%s\r", 17, totalDiscount.toStringFormatted("0.00"),25);
		    	sendOnly(calculateChecksum(sDane2));
		    }
	        catch (EFiscalPrinterException e) {
	            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
	        }	    	
	    }
	    		  
		String sInvoice = "";
		sInvoice = String.format("\33P28;0$z");
		
		try {
			String cmdFeedAndCut = sInvoice;
		    // This closing feed command is the only one in this method sent through
		    // sendAndCheckOnlyOnce and not through sendOnly.
		    sendAndCheckOnlyOnce(calculateChecksum(cmdFeedAndCut));    		
    	}
    	catch (EFiscalPrinterException e) {
    		locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
    	}
		
	}
	      
	@Override
	public void printRTAS(IEFTPrintableData eftPaymentData, boolean printAsReceiptBufor)	throws ECardPaymentPrinterException {
		int iPrintID = 41; // numer umowny wydruk specjalny

		try{
	          if (eftPaymentData.getTransactionType().compareTo("R") == 0){
	        	//geEftTransRefund
	        	  printExStart(iPrintID, 3);
	          }
	          else {
	        	//geEftTransSale
	        	  printExStart(iPrintID, 0);
	          }
			printEFTHeader(iPrintID, eftPaymentData);
	          if (eftPaymentData.getTransactionType().compareTo("R") == 0){
			    printExLine(iPrintID, 22, new String[0]); // podpis do zwrotu
	          }
	          else{
			    printExLine(iPrintID, 21, new String[0]); // podpis do sprzedazy
	          }
	          printExEmptyLine(iPrintID); 
			printExLine(iPrintID, 25, new String[0]);
			printExLine(iPrintID, 26, new String[0]);
	          printExStop(iPrintID);
		}
		catch (EFiscalPrinterException e) {
		      // Printer errors are wrapped so callers through the card-payment interface see only
		      // ECardPaymentPrinterException.
		      throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_wydruku_potwierdzenia"), e);
	    }
	}

	@Override
	public void printRTAP(IEFTPrintableData eftPaymentData, boolean printAsReceiptBufor)	throws ECardPaymentPrinterException {
		int iPrintID = 41; // numer umowny wydruk specjalny
		
		try{
	          if (eftPaymentData.getTransactionType().compareTo("R") == 0){
	              //geEftTransRefund
	        	  printExStart(iPrintID, 3);
	          }
	          else {
	              //geEftTransSale
	        	  printExStart(iPrintID, 0);
	          }
			printEFTHeader(iPrintID, eftPaymentData);
	          if (eftPaymentData.getTransactionType().compareTo("R") == 0){
			    printExLine(iPrintID, 22, new String[0]); // podpis do zwrotu
	          }
	          else{
			    printExLine(iPrintID, 21, new String[0]); // podpis do sprzedazy
	          }
			printExLine(iPrintID, 24, new String[0]);
	          printExStop(iPrintID);
		}
		catch (EFiscalPrinterException e) {
		      throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_wydruku_potwierdzenia"), e);
	    }
	}

	@Override
	public void printRTAN(IEFTPrintableData eftPaymentData, boolean printAsReceiptBufor)	throws ECardPaymentPrinterException {
		int iPrintID = 41; // numer umowny wydruk specjalny
		
		try{
	          if (eftPaymentData.getTransactionType().compareTo("R") == 0){
	              //geEftTransRefund
	        	  printExStart(iPrintID, 3);//geEftTransRefund	        	  
	          }
	          else {
	              //geEftTransSale
	        	  printExStart(iPrintID, 0);//geEftTransSale
	          }
			printEFTHeader(iPrintID, eftPaymentData);
	          if (eftPaymentData.getTransactionType().compareTo("R") == 0){
			    printExLine(iPrintID, 22, new String[0]); // podpis do zwrotu
	          }
	          else{
			    printExLine(iPrintID, 21, new String[0]); // podpis do sprzedazy
	          }
	          printExStop(iPrintID);
		}
		catch (EFiscalPrinterException e) {
		      throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_wydruku_potwierdzenia"), e);
	    }
	}

	@Override
	public void printRTD(IEFTPrintableData eftPaymentData, boolean printAsReceiptBufor)	throws ECardPaymentPrinterException {
		int iPrintID = 41; // numer umowny wydruk specjalny

		try{
			//geEftTransAuthorise 
			printExStart(iPrintID, 4); 	
			printEFTHeader(iPrintID, eftPaymentData);
			      
			printExLine(iPrintID, 23, new String[0]);
	          printExStop(iPrintID);
		}
		catch (EFiscalPrinterException e) {
		      throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_wydruku_potwierdzenia"), e);
	    }
	}

	@Override
	public void printRTE(IEFTPrintableData eftPaymentData, boolean printAsReceiptBufor)	throws ECardPaymentPrinterException {
		int iPrintID = 41; // numer umowny wydruk specjalny

		try{
			//geEftTransAuthorise 
			printExStart(iPrintID, 4); 	
			String sExStar_Param1 = new Integer(eftPaymentData.getPOSNumber()).toString();
	        String sExStar_Param2 = TTools.strMax(convertPl(eftPaymentData.getPOSCashierName()), 7);
	        printExLine(iPrintID, 0, new String[] { sExStar_Param1, 
	                                                sExStar_Param2});	
			printExLine(iPrintID, 5, new Integer(eftPaymentData.getPOSTransactionNumber()).toString()); 
			printExLine(iPrintID, 23, new String[0]);
	          printExStop(iPrintID);
		}
		catch (EFiscalPrinterException e) {
		      throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterAndros.Blad_podczas_wydruku_potwierdzenia"), e);
	    }
	}

	@Override
	public void printRTC(IEFTPrintableData eftPaymentData, boolean printAsReceiptBufor) throws ECardPaymentPrinterException {
		printRTD(eftPaymentData, false);
	}
	
	@Override
	protected void printEFTHeader(int iPrintID, IEFTPrintableData eftPaymentData) throws EFiscalPrinterException {
		String sExStar_Param1 = new Integer(eftPaymentData.getPOSNumber()).toString();
		String sExStar_Param2 = TTools.strMax(convertPl(eftPaymentData.getPOSCashierName()), 7);
		printExLine(iPrintID, 0, new String[] { sExStar_Param1, sExStar_Param2 });
		printExLine(iPrintID, 1, new Integer(eftPaymentData.getPOSTransactionNumber()).toString());
		printExLine(iPrintID, 2, new Integer(eftPaymentData.getTransactionNumber()).toString());
		printExLine(iPrintID, 4, new String[] {eftPaymentData.getCardAcceptorTerminalIdentification(),
				                               eftPaymentData.getCardAcceptorIdentificationCodeMID()});
		printExLine(iPrintID, 8, eftPaymentData.getCardName());
		// Calendar.MONTH counts from zero, hence +1; the year keeps two digits, so 2027 becomes
		// "27".
		String sExpYear = String.format("%02d", eftPaymentData.getDateExpiration().get(Calendar.YEAR) % 100);
		String sExpMonth = String.format("%02d", eftPaymentData.getDateExpiration().get(Calendar.MONTH) + 1);
		// brak daty waznosci - maskujemy
		if (sExpYear.equals("00")) {
			sExpMonth = "**";
			sExpYear = "**";
		}
		String sPAN = eftPaymentData.getPrimaryAccountNumber_Receipt() + " (" + eftPaymentData.getCardDataInputModeIndicator() + ")";
		printExLine(iPrintID, 9, new String[] { sPAN, sExpMonth, sExpYear });
		
		INumber AmountTransaction = TNumbersFactory.createNumber(eftPaymentData.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
		printExLine(iPrintID, eftPaymentData.getTransactionType().equals("R") ? 11 : 10, AmountTransaction.toStringFormatted("0.00"));
		
        if (eftPaymentData.getCashbackAmountAuthorized().isZero() == false) {
    		printExLine(iPrintID, 12, eftPaymentData.getCashbackAmountAuthorized().toStringFormatted("0.00"));        	
        }
        // The reference code is printed only when it is present and non-empty.
        if (eftPaymentData.getReferenceCode() != null) {
        	if (eftPaymentData.getReferenceCode().length() > 0) {
        		printExLine(iPrintID, 14, "Kod ref.: " + eftPaymentData.getReferenceCode());        		
        	}
		}
        
		if (eftPaymentData.getApprovalCode().length() > 0) {
			printExLine(iPrintID, 17, eftPaymentData.getApprovalCode());
		}

		printExEmptyLine(iPrintID);
	}	  

	@Override
	public void cashIn(IFPOperator operator, String posNumber, String amountForeign, String amountBase, IFPCurrencyPayment[] values) throws EFiscalPrinterException {

		// Sends one cash-in command per currency entry, using its value and default flag.
		for(IFPCurrencyPayment v : values){
			cashIn(operator, posNumber, v.getValue(), amountForeign, amountBase, v.isDefault());
		}
	  
	}
	
	@Override
	public void cashOut(IFPOperator operator, String posNumber, String amountForeign, String amountBase, IFPCurrencyPayment[] values) throws EFiscalPrinterException {
		// Sends one cash-out command per currency entry, in the same way as cashIn.
		for(IFPCurrencyPayment v : values){
			cashOut(operator, posNumber, v.getValue(), amountForeign, amountBase, v.isDefault());
		}
	}
	
	public void cashIn(IFPOperator operator, String posNumber, INumber totalInBase, String amountForeign, String amountBase, boolean defaultCurrency) throws EFiscalPrinterException {

	    String sCashier = "";
	    
	    // The ECR number (up to 8 characters) and the cashier (up to 17) are added only when both
	    // logon values are set.
	    if ((ecrNumberLogOn != null) && (operatorLogOn != null)){
	    	sCashier = String.format("%s\r%s\r", 
	              TTools.strMax(ecrNumberLogOn, 8),
	              TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17));	    	
	    }

		// The default currency uses \33P0 and other currencies \33P1; the cashier text is left out
		// when cashier logins are printed, so for example 150 with default currency gives
		// "\33P0#i150.00/" followed by sCashier.
		if (defaultCurrency){
		    sendAndCheck(calculateChecksum(String.format("\33P0#i%s/%s", totalInBase.toStringFormatted("0.00"),((cfgPrintCashierLogins==true)?"":sCashier))));	
		}
		else{
		    sendAndCheck(calculateChecksum(String.format("\33P1#i%s/%s", totalInBase.toStringFormatted("0.00"),((cfgPrintCashierLogins==true)?"":sCashier))));	
		}
	  }

	  /**
	   * Mirrors cashIn, with the #d command used in place of #i.
	   */
	  public void cashOut(IFPOperator operator, String posNumber, INumber totalInBase, String amountForeign, String amountBase, boolean defaultCurrency) throws EFiscalPrinterException {

		    String sCashier = "";
		    
		    if ((ecrNumberLogOn != null) && (operatorLogOn != null)){
		    	sCashier = String.format("%s\r%s\r", 
		              TTools.strMax(ecrNumberLogOn, 8),
		              TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17));	    	
		    }
		    
			if (defaultCurrency){
		      sendAndCheck(calculateChecksum(String.format("\33P0#d%s/%s", totalInBase.toStringFormatted("0.00"),((cfgPrintCashierLogins==true)?"":sCashier))));							
			}
			else{
			  sendAndCheck(calculateChecksum(String.format("\33P1#d%s/%s", totalInBase.toStringFormatted("0.00"),((cfgPrintCashierLogins==true)?"":sCashier))));	
			}
			
	  }
	  
}
