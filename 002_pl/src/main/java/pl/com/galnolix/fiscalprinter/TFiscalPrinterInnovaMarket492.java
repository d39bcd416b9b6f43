/*
 * Drives a thermal fiscal printer model by building ESC-prefixed command strings, passing each
 * through calculateChecksum and sending it with sendAndCheck, while reusing the connection, totals
 * and receipt state of the TFiscalPrinterThermal102 base. Item lines from localPrintRecItem add to
 * the shared total and totalDiscount, and printRecPackage and stornoRecPackage record packages in
 * the packagesSold and packagesReturned lists under numeric names. endFiscalReceipt reads those
 * totals and lists together with the payments to send one closing command, or closes through
 * endPackagesReceipt when the receipt total is zero. Reports and error texts are model-specific,
 * and card-payment, prepaid, bill and additional-discount printing are refused with exceptions.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterInnovaMarket492 extends TFiscalPrinterThermal102 implements IFiscalPrinter {

	public TFiscalPrinterInnovaMarket492(ISIngleSectionConfigParams cfg,
			ISIngleSectionConfigParams cfgExt,
			IEventJournal eventJournal,
			ISerialPort port) throws EFiscalPrinterException {
		super(cfg,cfgExt,eventJournal,port);
		// Turns off summing of identical-price packages on both package lists before any receipt
		// is printed; printRecPackage gives every package line its own name in these lists and
		// stornoRecPackage later looks entries up by amount and price.
		packagesSold.setSumPackagesWithIdenticalPrices(false);
		packagesReturned.setSumPackagesWithIdenticalPrices(false);
	}

	/**
	 * The capability overrides below return constants for this model; for example fractional
	 * package quantities are refused, which printRecPackage and stornoRecPackage check before
	 * sending anything.
	 */
	@Override
	public boolean isDepositInFirstLineAllowed() {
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

	@Override
	public boolean isPackageFractionalQuantityAllowed() {
		return false;
	}

	@Override
	public boolean isAdditionalDiscountAllowed() {
		return false;
	}

	@Override
	public boolean isDiscountLinesCountLimited() {
		return true;
	}

	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
	}

	/**
	 * Each card-payment receipt variant here throws ECardPaymentPrinterException with the same
	 * message, so no card receipt is ever sent to this printer.
	 */
	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData printableData, boolean isReceiptDuplicate)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData printableData, boolean isReceiptDuplicate)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData printableData, boolean isReceiptDuplicate)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData printableData, boolean isReceiptDuplicate)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData printableData, boolean isReceiptDuplicate)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData printableData, boolean isReceiptDuplicate)
			throws ECardPaymentPrinterException {
		throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_pokwitowan_kart_platniczych"));
	}

	/**
	 * Prepaid and bill printing are likewise refused with EPrepaidPrinterException.
	 */
	@Override
	public void printPrepaid(IPrepaidPrintableData printableData, boolean isReceiptDuplicate)
			throws EPrepaidPrinterException {
		throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_wydrukow_doladowan_pre-paid"));
	}

	@Override
	public void printBill(IBillPrintableData printableData, boolean isReceiptDuplicate)
			throws EPrepaidPrinterException {
		throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_wydrukow_zaplaty_za_rachunek"));
	}

	@Override
	protected void localPrintRecItem(IFPTransactionId transId, String name,
			String code, IFPVatRate vatRate, INumber qty, INumber price,
			IFPDiscount discount, boolean isStornoOperation, boolean isCorrection)
					throws EFiscalPrinterException {
		INumber cena = TNumbersFactory.ZERO;
		
		throwBadReceiptId(transId);

		// The item name is formatted to at most 40 characters together with its VAT rate.
		String line = formatItemName(name, vatRate, 1 , 40, ' ');

		INumber wartoscPozycji;
		INumber discValue;
		// Two pricing modes: with line discounts printed, the undiscounted unit price and value
		// are sent and the discount is shown separately; otherwise the discount is folded into a
		// recomputed unit price. Example with qty 2, price 3.50 and a 1.00 value discount giving
		// an item value of 6.00: line mode sends price 3.50, value 7.00 and discValue 1.00; folded
		// mode sends price 3.00, value 6.00 and discValue 7.00 - 6.00 = 1.00.
		if (cfgPrintLineDiscount) {
			cena = price;
			wartoscPozycji = qty.multiply(price).round(2);
			// discValue is the gap between the plain rounded qty*price and the value from
			// calculateItemValue under this model's roundup method.
			discValue = qty.multiply(price).round(2).subtract(calculateItemValue(qty, price, discount, getRecItemRoundupMethod()));
		}
		else {
			wartoscPozycji = calculateItemValue(qty, price, discount, getRecItemRoundupMethod());
			if (discount.getType()==FPDiscountType.NONE || discount.getValue().isZero()) {
				cena = price;
			}
			else {
				// The discounted value divided by qty becomes the printed unit price, so discValue
				// on the next step also takes in any rounding of that quotient.
				cena = wartoscPozycji.divideStd(qty,2);
			}
			discValue = qty.multiply(price).round(2).subtract(qty.multiply(cena).round(2));
		}

    int cmd=0;
    String spMessage="";
		// The discounted form is sent only when a discount type and value are present and the
		// computed discount is not zero after rounding; otherwise the plain item form is used.
		if (cfgPrintLineDiscount &&
				(discount.getType()!=FPDiscountType.NONE && !discount.getValue().isZero()) && !discValue.isZero()) {
				// Discount code: a positive VALUE gives 1, a negative VALUE 3, a positive RATE 2,
				// a negative RATE 4; the sign is carried by the code, so the amount is printed as
				// an absolute value.
				switch(discount.getType()) {
				case VALUE:
					if(discount.getValue().signum()>0) cmd=1;
					else cmd=3;
					break;
				case RATE:
					if(discount.getValue().signum()>0) cmd=2;
					else cmd=4;
					break;
				default:
					cmd=0;
					break;
				}
			
			// Parameters before the command letters are the line number (0 for a storno) and the
			// discount code; then come the name and quantity as CR-terminated text, and the VAT
			// letter, price, value and discount amount as '/'-terminated fields.
			spMessage = String.format("\u001bP%d;%d$l%s\r%s\r%c/%s/%s/%s/",
					(isStornoOperation?0:lineNo),
					cmd,
					line,
					qty.toStringFormatted("0.000"),
					vatLetter(vatRate),
					cena.toStringFormatted("0.00"),
					wartoscPozycji.toStringFormatted("0.00"),
					(discount.getValue().signum()<0
							? discount.getValue().negate().toStringFormatted("0.00")
							: discount.getValue().toStringFormatted("0.00")));

		}
		else {
			spMessage = String.format("\u001bP%d$l%s\r%s\r%c/%s/%s/",
					(isStornoOperation?0:lineNo),
					line,
					qty.toStringFormatted("0.000"),
					vatLetter(vatRate),
					cena.toStringFormatted("0.00"),
					wartoscPozycji.toStringFormatted("0.00"));
		}
		// lineNo advances for storno lines too, even though a storno sends 0 as its number.
		lineNo ++;		
		sendAndCheck(calculateChecksum(spMessage), 4000);
    	
		// The running totals are changed only after sendAndCheck returns, so a failed send leaves
		// total and totalDiscount as they were; a storno subtracts exactly what a sale of the same
		// item adds.
		if (isStornoOperation) {
			total = total.subtract(calculateItemValue(qty, price, discount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.subtract(discValue);
		}
		else {
			total = total.add(calculateItemValue(qty, price, discount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.add(discValue);
		}		
	}
	
	/**
	 * Sends one package line: cmdNo selects sale, return or their storno, the value is
	 * price*quantity rounded to 2 places, and name is the numeric package name. Example: quantity
	 * 3 at 0.50 gives value 1.50 and quantity 3.00.
	 */
	protected void locPrintRecPackage(int cmdNo, INumber quantity, INumber price, int name) throws EFiscalPrinterException {
		INumber recPackageValue = price.multiply(quantity).round(2);
		
		String line = String.format("\u001bP%d;"+"1$d"+"%s/"+"%d"+"\r"+"%s"+"\r", 
      	cmdNo,
      	recPackageValue.toStringFormatted("0.00"),
      	name,
      	quantity.toStringFormatted("0.00"));
      sendAndCheck(
                   calculateChecksum(line)
                                   ,4000);
	}
	
	/**
	 * Returns the numeric name of the first entry in packagesList whose price and amount both
	 * equal the given ones, with compareTo so that scale differences do not matter. When none
	 * matches, the assert fires if assertions are enabled; otherwise name 1 is returned.
	 */
	private int findPackageName(INumber quantity, INumber price, AFiscalPrinter.TPackagesList packagesList){
		for (int i=0;i<packagesList.count();i++)
			if (packagesList.get(i).getPrice().compareTo(price)==0 && packagesList.get(i).getAmount().compareTo(quantity)==0)
  	    return new Integer(packagesList.get(i).getName());

		assert false : Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Nie_znaleziono_opakowania_na_liscie");
		
		return 1;

	}
	
	@Override
	public void printRecPackage(IFPTransactionId transId, java.lang.String description, INumber quantity, INumber unitPrice, IFPDiscount discount) throws EFiscalPrinterException {

		// In simulate mode nothing is recorded or sent, and the return comes before the receipt-id
		// check.
		if(transId!=null && ((TFiscalPrinterThermal102.TTransactionId)transId).simulateMode) return;
		throwBadReceiptId(transId);

		INumber recPackagePrice = unitPrice.round(2);
		int cmd;
		
		// A quantity whose getPrecission() is negative is rejected as fractional before any list
		// is changed.
		if(!isPackageFractionalQuantityAllowed() && quantity.getPrecission()<0)
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,0));		
				
		// Each package line takes the next packageNo as its name, so two lines with the same price
		// and amount still get different names.
		String strName = new Integer(packageNo++).toString();
			
		// A positive quantity is a sale (command 6, packagesSold); zero or negative is a return
		// (command 10, packagesReturned). Both lists store the absolute quantity and the price
		// rounded to 2 places.
		if (quantity.signum()>0) {
			cmd = 6;
			packagesSold.add(strName,quantity.abs(),recPackagePrice);
		}		
		else {
			cmd = 10;
			packagesReturned.add(strName,quantity.abs(),recPackagePrice);
		}
	
		locPrintRecPackage(cmd, quantity.abs(), recPackagePrice, new Integer(strName));

	}
      
  @Override
	public void stornoRecPackage(IFPTransactionId transId, java.lang.String description, INumber quantity, INumber unitPrice) throws EFiscalPrinterException {

		// Same simulate-mode and fractional-quantity guards as printRecPackage.
		if(transId!=null && ((TFiscalPrinterThermal102.TTransactionId)transId).simulateMode) return;
		throwBadReceiptId(transId);
			  	
		int cmd = -1;
		int name = -1;

		INumber recPackagePrice = unitPrice.round(2);
		
		if (!isPackageFractionalQuantityAllowed() && quantity.getPrecission()<0)
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,0));		

		// A positive quantity cancels a sold package (command 7) and anything else a returned one
		// (command 11). The entry is found by amount and rounded price, so a storno must pass the
		// same quantity and price as the original line; for example a sale of 2 at 0.50 recorded
		// under name 3 is found as 3 and subtracted from packagesSold.
		if (quantity.signum()>0) {
			cmd = 7;
			name = findPackageName(quantity.abs(), recPackagePrice, packagesSold);
			packagesSold.sub(new Integer(name).toString(), quantity.abs(), recPackagePrice);
		}
		else {
			cmd = 11;
			name = findPackageName(quantity.abs(), recPackagePrice, packagesReturned);
			packagesReturned.sub(new Integer(name).toString(), quantity.abs(), recPackagePrice);
		}

		locPrintRecPackage(cmd, quantity.abs(), recPackagePrice, name);

	}
	      
	
	@Override
	public void endFiscalReceipt(IFPTransactionId idWyjatek, INumber receiptTotal, IFPDiscount discount,
			IFPPayment[] payments, IFPTransactionExtInfo[] transactionExtInfos) throws EFiscalPrinterException {

		String fmtLines = "";
		String fmtPlatnosci = "";
		String fmtNazwaPlatnosci = "";
		String fmtZamianaPlatnosci = "";
    String fmtTowarSprzedanego = "";
    String fmtWartoscSprzedanego = "";
    String fmtTowarZwroconego = "";
    String fmtWartoscZwroconego = "";
    String fmtLiczbaSprzedanego = "";
    String fmtLiczbaZwroconego = "";
		int usedLines = 0;
    int usedPlatLines = 0;

    int rodzajRabatu = -1;

		String daneKlienta = "";
		
		// Unlike the package methods, the receipt id is checked before the simulate-mode return.
		throwBadReceiptId(idWyjatek);
		if(idWyjatek!=null && ((TFiscalPrinterThermal102.TTransactionId)idWyjatek).simulateMode) return;

		debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.###_TOTAL_przyslany_z_paragonu_")+receiptTotal,0);
		debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.###_TOTAL_obliczony_przez_sterownik_")+total,0);
		if (!packagesReturned.isEmpty()) debugIt("",Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.###_OPAK_ZWR._obliczone_przez_sterownik_")+packagesReturned.sum(),0);
		if (!packagesSold.isEmpty()) debugIt("",Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.###_OPAK_SPRZ._obliczone_przez_sterownik_")+packagesSold.sum(),0);		
		// A zero receipt total closes through endPackagesReceipt with zero amounts, so the items,
		// discount and payments passed here are not sent in that case.
		if (receiptTotal.isZero()) {
			endPackagesReceipt();
			return;
		}
		
    // Up to three configured extra lines are added, each cut to 40 characters; usedLines counts
    // them and goes into the first parameter of the closing command.
    if (cfgDodLinia[0].length()!=0) {
    	usedLines ++;
    	fmtLines = fmtLines + TTools.strMax(convertPl(cfgDodLinia[0]), 40) +  "\r";
    }
    if (cfgDodLinia[1].length()!=0) {
    	usedLines ++;
    	fmtLines = fmtLines + TTools.strMax(convertPl(cfgDodLinia[1]), 40) +  "\r";
    }
    if (cfgDodLinia[2].length()!=0) {
    	usedLines ++;
    	fmtLines = fmtLines + TTools.strMax(convertPl(cfgDodLinia[2]), 40) +  "\r";
    }

		// Receipt discount code: NONE must come with a zero value (code 0) or an exception is
		// thrown; a positive RATE gives 1, a negative RATE 2, a positive VALUE 3, a negative VALUE
		// 4. The amount itself is later sent as an absolute value.
		switch(discount.getType()) {
		case NONE:
			if (discount.getValue().isZero())
				rodzajRabatu = 0;
			else
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Niezdefiniowany_rodzaj_rabatu"),getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,0));
			break;
		case RATE:
			if(discount.getValue().signum()>0) 
        rodzajRabatu = 1;
			else
        rodzajRabatu = 2;
      break;
		case VALUE:
			if(discount.getValue().signum()>0)
        rodzajRabatu = 3;
			else
        rodzajRabatu = 4;
			break;
		default:
			rodzajRabatu = 0;
			break;
		}
    
    // For each package list, names and amounts build CR-terminated blocks and the rounded values a
    // '/'-terminated block, in list order, so the three blocks stay aligned entry by entry.
    for (int i=0;i<packagesSold.count();i++) {
			INumber wartoscOpakowania = packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2);
			fmtTowarSprzedanego = fmtTowarSprzedanego + new Integer(packagesSold.get(i).getName())+"\r";
			fmtLiczbaSprzedanego=fmtLiczbaSprzedanego + packagesSold.get(i).getAmount().toStringFormatted("0.00")+"\r";
			fmtWartoscSprzedanego = fmtWartoscSprzedanego + wartoscOpakowania.toStringFormatted("0.00")+"/";	
		}

    for (int i=0;i<packagesReturned.count();i++) {
			INumber wartoscOpakowania = packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2);
			fmtTowarZwroconego = fmtTowarZwroconego + new Integer(packagesReturned.get(i).getName())+"\r";
			fmtLiczbaZwroconego=fmtLiczbaZwroconego + packagesReturned.get(i).getAmount().toStringFormatted("0.00")+"\r";
			fmtWartoscZwroconego = fmtWartoscZwroconego + wartoscOpakowania.toStringFormatted("0.00")+"/";	
		}

		INumber cash = TNumbersFactory.createNumber(0);
    INumber change = TNumbersFactory.createNumber(0);
    // only the first payment in the default currency is used
    for (IFPPayment payment : payments)
      if (payment.isDefaultCurrency()) {
        // cash stays 0 unless the first default-currency payment has a nonzero cash part.
        if (!payment.getCash().isZero()) cash=payment.getCash();

        // Each non-cash part of the payment adds a type code ending in ';' to fmtPlatnosci, a
        // CR-terminated name of at most 16 characters and a '/'-terminated amount, and
        // usedPlatLines counts them. Card payments get one entry per card description, with a
        // leading "karta " removed from the lowercased name.
        if (!payment.getCard().isZero()) {
          for (IFPExtPaymentDescription desc : payment.getCardDescription()) {
            usedPlatLines ++;
            fmtPlatnosci += "1;";
            String nazwa = desc.getName().toLowerCase();
            if (nazwa.startsWith("karta ")) nazwa = nazwa.replaceFirst("karta ", "");
            fmtNazwaPlatnosci +=String.format("%s\r", TTools.strMax(convertPl(nazwa), 16));
            fmtZamianaPlatnosci+=desc.getValue().toStringFormatted("0.00")+"/";
          }
        }

        if (!payment.getCheck().isZero()) {
            usedPlatLines++;
            fmtPlatnosci += "2;";
            fmtNazwaPlatnosci+=TTools.strMax(convertPl(payment.getCheckNumber()), 16)+"\r";
            fmtZamianaPlatnosci+=payment.getCheck().toStringFormatted("0.00")+"/";
          }

          if (!payment.getCoupon().isZero()) {
            // Coupons are listed per description, with a leading "bon " removed from the
            // lowercased name.
            for (IFPExtPaymentDescription desc: payment.getCouponDescription()) {
              usedPlatLines++;
              fmtPlatnosci += "3;";
              String nazwa = desc.getName().toLowerCase();
              if (nazwa.startsWith("bon ")) nazwa = nazwa.replaceFirst("bon ", "");              
              fmtNazwaPlatnosci+=String.format("%s\r", TTools.strMax(convertPl(nazwa), 16));
              fmtZamianaPlatnosci+=desc.getValue().toStringFormatted("0.00")+"/";
            }
          }

          if (!payment.getMoneyTransfer().isZero()) {
                usedPlatLines++;
              fmtPlatnosci += "4;";
              // The transfer name is appended as taken from the messages, with no CR added here,
              // unlike the other payment names.
              fmtNazwaPlatnosci+=Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.przelew");
              fmtZamianaPlatnosci+=payment.getMoneyTransfer().toStringFormatted("0.00")+"/";
            }
            // The residual amount uses the same code 4 as a transfer, with an empty name line.
            if (!payment.getResidual().isZero()) {
                  usedPlatLines++;
                fmtPlatnosci += "4;";
                fmtNazwaPlatnosci+="\r";
                fmtZamianaPlatnosci+=payment.getResidual().toStringFormatted("0.00")+"/";
              }  
              if (!payment.getCredit().isZero()) {
                usedPlatLines++;
              fmtPlatnosci += "5;";
              fmtNazwaPlatnosci+=TTools.strMax(convertPl(payment.getCreditCardCode()), 16)+"\r";
              fmtZamianaPlatnosci+=payment.getCredit().toStringFormatted("0.00")+"/";
            }
            // change comes only from this first default-currency payment; the break stops the loop
            // so later default-currency payments are ignored.
            change = payment.getChange();
            break;
          }

          // Every foreign-currency payment with a nonzero amount in its currency adds a code 4
          // entry whose name packs that amount, the currency code and the rate into 16 characters,
          // while the amount sent is getTotal().
          for (IFPPayment payment : payments) if (!payment.isDefaultCurrency()) {
            if (!payment.getTotalInCurrency().isZero()) {
              usedPlatLines++;
            fmtPlatnosci += "4;";
            fmtNazwaPlatnosci+=TTools.strMax(String.format("%s%sx%s", payment.getTotalInCurrency().toStringFormatted("#.##"), payment.getCurrencyCode(), payment.getCurrencyRate().toStringFormatted("#.####")), 16);
            fmtNazwaPlatnosci += "\r";
            fmtZamianaPlatnosci+=payment.getTotal().toStringFormatted("0.00")+"/";

          }
        }


        INumber usrTotal = null;
        INumber value;
        // usrTotal is null here, so value is built from the running total that localPrintRecItem
        // keeps.
        if (usrTotal==null || usrTotal.isZero())
        	value = TNumbersFactory.createNumber(total);
        else
        	value = TNumbersFactory.createNumber(usrTotal);

        // Packages are added and subtracted on top of the item total. Example: total 10.00, sold
        // 1.00, returned 12.00 gives -1.00, so the sign flag is 1 and 1.00 is sent.
        INumber valueWithPackages=value.add(packagesSold.sum()).subtract(packagesReturned.sum());
		
        // The 17-character customer field holds the customer NIP when that option is on and a NIP
        // is found, otherwise the formatted cashier name.
        if (cfgPrintNipNumberOnCashierField) {
					if (getCustomerNIP(transactionExtInfos,17,true)!= null) {
						daneKlienta = getCustomerNIP(transactionExtInfos,17,true);
					}
					else {
						daneKlienta= TTools.strMax(convertPl(formatCashierName(operator)),17);
					}
				}
				else {
					daneKlienta= TTools.strMax(convertPl(formatCashierName(operator)),17);
				}
        
			// The numeric parameters before the command letters are the extra line count, two
			// zeros, the negative-total flag, the discount code, the sold and returned package
			// counts, a 1, the payment line count, a change flag and a final 1, followed by the
			// payment codes. The text part holds the ECR number (8 characters), customer field,
			// system number, extra lines, payment names and package blocks; the '/' amounts are
			// value, absolute total with packages, discount, cash, payment amounts, change and
			// package values.
			sendEndTransaction(
					String.format("\u001bP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s0$y%s\r%s\r%s%s%s%s%s%s%s%s%s/%s/%s/%s/%s%s/%s%s",
							usedLines,
							0,
							0,
							((valueWithPackages.signum()==-1)?1:0),
							rodzajRabatu,
							packagesSold.count(),
							packagesReturned.count(),
							1,
							usedPlatLines,
							((change.isZero())?0:1),
							1,
							fmtPlatnosci,
							TTools.strMax(ecrNumber,8),
							daneKlienta,
							((TTransactionId)idWyjatek).systemNo+"\r",
							fmtLines,
							  fmtNazwaPlatnosci,
							  fmtTowarSprzedanego,
							  fmtLiczbaSprzedanego,
							  fmtTowarZwroconego,
							  fmtLiczbaZwroconego,
								"",
							value.toStringFormatted("0.00"),
							valueWithPackages.abs().toStringFormatted("0.00"),
							discount.getValue().abs().toStringFormatted("0.00"),
							cash.toStringFormatted("0.00"),
							fmtZamianaPlatnosci,
							change.toStringFormatted("0.00"),
							fmtWartoscSprzedanego,
							fmtWartoscZwroconego
							)); 

    	// Extra transaction lines are printed after the closing command, without
    	// transaction-number entries.
    	sendAdditionalLines(adaptExtTransInfo(transactionExtInfos));

			// Receipt state is cleared only after a successful close; an exception from sending
			// leaves openedReceiptId set.
			resetReceipt();
			debugIt("",  Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.###_Zakonczono_poprawnie"),0);
			openedReceiptId = null;

    }

	/**
	 * Returns a new array without any TRANSACTION_NUMBER entries when at least one is present,
	 * keeping the order of the others; otherwise the same array is returned.
	 */
	private IFPTransactionExtInfo[] adaptExtTransInfo(IFPTransactionExtInfo[] transactionExtInfos) {
		boolean hasTransactionNumber = false;
		for(IFPTransactionExtInfo info : transactionExtInfos)
			if(info.getType()==IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER) hasTransactionNumber = true;
		IFPTransactionExtInfo[] infos;
		if(hasTransactionNumber) {
			int e = 0;
			infos = new IFPTransactionExtInfo[transactionExtInfos.length-1];
			for(int i=0;i<transactionExtInfos.length;i++) {
				if (!(transactionExtInfos[i].getType()==IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER)) 
					infos[e++] = transactionExtInfos[i];
			}
		}
		else
			infos = transactionExtInfos;
		return infos;
	}
	
	
	/**
	 * Closes a receipt that has only packages by sending zero amounts with the ECR number as three
	 * digits. Example: ECR "7" is sent as 007, "150" is capped to 99 and sent as 099.
	 */
	protected void endPackagesReceipt() throws EFiscalPrinterException {
		int ecr = 0;
		// Simulate mode is checked on openedReceiptId, since no transaction id is passed in.
		if(openedReceiptId!=null && ((TFiscalPrinterThermal102.TTransactionId)openedReceiptId).simulateMode) return;
		try {
			ecr = new Integer(ecrNumber);
			if (ecr>99) ecr=99;
		} catch (Exception e) {
			// a non-numeric ECR number is sent as 0
		}
		sendAndCheck(calculateChecksum(String.format("\u001bP1;0;0;0$e%03d\r%s/%s/", ecr,TNumbersFactory.ZERO.toStringFormatted("0.00"),TNumbersFactory.ZERO.toStringFormatted("0.00")))
         );
		debugIt("",  Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.###_Zakonczono_poprawnie"),0);
		openedReceiptId = null;
	}

	

	@Override
	public void printCustomReport(IFPCustomShiftReportDef customShiftReportDef)
			throws EFiscalPrinterException {
		// Amounts default to zero when no default-currency payment is present.
		final INumber POS_ZERO=TNumbersFactory.ZERO;
		
		INumber karta = POS_ZERO;
		INumber ekwiwalent = POS_ZERO;				
		INumber bon = POS_ZERO;	
		INumber residual = POS_ZERO;	
		
    IFPPayment[] paymentInfo = customShiftReportDef.getPaymentInfo();
    String closeTime = customShiftReportDef.getShiftBeginTime().toStringFormatted("yy-MM-dd HH:mm");
    String runTime = customShiftReportDef.getShiftEndTime().toStringFormatted("yy-MM-dd HH:mm");
    // Card and credit are summed into one card amount; if several default-currency payments are
    // present, the loop has no break, so the last one's values are kept.
    for (IFPPayment payment : paymentInfo) if (payment.isDefaultCurrency()) {
    	karta=payment.getCard().add(payment.getCredit());
    	ekwiwalent=payment.getCheck();
    	bon=payment.getCoupon();
    	residual=payment.getResidual();
     }
    
		INumber total = POS_ZERO;
    total=customShiftReportDef.getTotalCash();
    
    // A negative cash total is reported as zero.
    if (total.signum()==-1) total=POS_ZERO;
    
    String operatorr = TTools.strMax(convertPl(formatCashierName(customShiftReportDef.getOperator())),32);
    // The three leading parameters are flags: card present, check present, and a count of coupon
    // and residual, each nonzero one adding 1 (so 0 to 2). Fixed blank lines and zero amounts fill
    // fields this report does not use, and the three counts end as CR-terminated text.
    String infoRaportu = String.format("\u001bP%d;%d;%d#f"+
    		"%s\r%s\r%s\r%s\r%s\r%s\r%s\r"+
    		"%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/%s/"+
    		"%s\r%s\r%s\r",
				(karta.isZero()?0:1),
				(ekwiwalent.isZero()?0:1),
				(bon.isZero()?0:1)+(residual.isZero()?0:1),
				Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.kasjera"),
				operatorr,
				"\r\r\r\r\r\r\r",
				"\r\r\r",
				Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.INNA"),
				closeTime,
				runTime,
				customShiftReportDef.getTotalIncome().toStringFormatted("0.00"),
				customShiftReportDef.getTotalCashSale().toStringFormatted("0.00"),
				karta.toStringFormatted("0.00"),
				"0.00/0.00/0.00/0.00/0.00/0.00/0.00",
	    	ekwiwalent.toStringFormatted("0.00"),
				"0.00/0.00/0.00",
	    	bon.toStringFormatted("0.00"),
	    	residual.toStringFormatted("0.00"),
	    	"0.00/0.00",
				customShiftReportDef.getTotalCashIn().toStringFormatted("0.00"),
				customShiftReportDef.getTotalDeposit().toStringFormatted("0.00"),
				customShiftReportDef.getTotalCashOut().toStringFormatted("0.00"),
				customShiftReportDef.getTotalDepositReturned().toStringFormatted("0.00"),
				total.toStringFormatted("0.00"),
				customShiftReportDef.getTotalReceiptCount(),
    		customShiftReportDef.getTotalCanceledReceiptCount(),
    		customShiftReportDef.getTotalStornoCount());
		// Sent with the default sendAndCheck timeout, unlike the daily and periodic reports, which
		// raise the port timeout.
		sendAndCheck(calculateChecksum(infoRaportu));


	}


	@Override
	public void printAddItemDiscount(IFPTransactionId transactionId,
			IFPItemDiscount[] discounts, boolean isStornoOperation,
			boolean vatValues) throws EFiscalPrinterException {
		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Ta_drukarka_nie_obsluguje_wydruku_dodatkowego_rabatu_w_liniach"));
	}

	
	@Override
	public void printDailyReport(IFPTotalizer[] totalizers)
			throws EFiscalPrinterException {
		// The date sent is read from the device itself, with the year reduced to two digits by
		// %2000.
		openConnection();
		int timeout=port.getTimeout();
		IDateTime now = getDeviceDateTime();
		try  {
			// The port timeout is raised to 30 s only for the report command and is restored on
			// success and on EFiscalPrinterException, which is then rethrown.
			port.setTimeout(30000);
			sendAndCheck(calculateChecksum(String.format("\u001bP1;%d;%d;%d#r",
					now.getYear()%2000
					,now.getMonth()
					,now.getDay()
					)));
			port.setTimeout(timeout);			
		} 
		catch (EFiscalPrinterException e) { 
			port.setTimeout(timeout); 
			throw(e);
		}
		
		// The clock correction runs after the report; if it fails, only a warning is logged and
		// the method still returns normally.
		try {
			correctPrinterClock(true);
		}
		catch (EFiscalPrinterException ex) {
			locEventJournal.logEvent(Level.WARNING,Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Nie_powiodla_sie_korekta_czasu_na_drukarce._")+ex.getMessage());
		}
		
	}
	
	

	@Override
	public void printPeriodicReport(IDateTime from, IDateTime to,
			FPPeriodicReportType type) throws EFiscalPrinterException {
		openConnection();
		int timeout=port.getTimeout();
		int typRaportu = 0;
		// FULL maps to 0 and every other type to 1.
		if (type == FPPeriodicReportType.FULL) typRaportu = 0; else typRaportu = 1;
		try {
			// The port timeout is raised to 300 s for the duration of the report and restored on
			// success and on EFiscalPrinterException.
			port.setTimeout(300000);
			sendAndCheck(calculateChecksum(String.format("\u001bP%d;%d;%d;%d;%d;%d;%d#o",
					from.getYear() %2000,
					from.getMonth(),
					from.getDay(),
					to.getYear() % 2000,
					to.getMonth(),
					to.getDay(),
					typRaportu
					)));
			port.setTimeout(timeout);
		}
    catch (EFiscalPrinterException e) { port.setTimeout(timeout); throw(e); }		
	}

	
	
	@Override
	protected ISuplementaryMessage getSuplementaryMessage(int errorCode) {
		String message = "";
		boolean consumed = true;
		switch (errorCode) { 
		case 0x53:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Nieokreslone_stawki_PTU._Blad_moze_wystapic_z_zasady_tylko_w_trybie_niefiskalnym_gdy_stawki_sa_ustawione_w_trybie_FSK_lub_w_przypadku_zlej_fiskalizacji_uzadzenia.");
		break;
		case 0x54:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Przekroczenie_dopuszczalnej_ilosci_zmian_stawek_PTU_(30)");
		break;
		case 0x55:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Zapelnienie_bazy_towarowej.");
		break;
		
		case 0x56:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Zapelnienie_Pamieci_Podrecznej_drukarki");
		break;
		case 0x5A:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Operacja_tylko_z_kaucjami_–_nie_mozna_wysylac_towarow");
		break;
		case 0x5B:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Byla_wyslana_forma_platnosci_–_nie_mozna_wysylac_towarow");
		break;
		case 0x5C:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Przepelnienie_bazy_towarowej");
		break;
		case 0x5D:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Blad_anulowania_formy_platnosci");
		break;
		case 0x5E:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Przekroczenie_maksymalnej_kwoty_sprzedazy");
		break;
		case 0x5F:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Drukarka_w_trybie_transakcji_–_operacja_niedozwolona");
		break;
		
		case 0x60:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Przekroczony_limit_czasu_na_wydruk_paragonu_(15_minut)");
		break;
		case 0x62:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Blokada_sprzedazy_z_powodu_zalozenia_zwory_serwisowej");
		break;
		case 0x63:	message = Messages.getInstance().getString("TFiscalPrinterInnovaMarket492.Rozkaz_nierozpoznany_lub_tryb_tylko_do_odczytu_lub_wyslano_powtornie_sekwencje_rozpoczecia_transakcji");
		
		default: message = ""; consumed = false;
		}
		
		return new TSuplementaryMessage(message, consumed);

	}	

	/**
	 * Immutable pair of a message text and a flag telling whether the error code was recognised by
	 * this model.
	 */
	private class TSuplementaryMessage implements ISuplementaryMessage {
		
		final String msg;
		final boolean consumed;

		TSuplementaryMessage(String msg, boolean consumed) {
			this.msg = msg;
			this.consumed = consumed;
		}
		
		@Override
		public boolean consumed() {
			return consumed;
		}

		@Override
		public String getMessage() {
			return msg;
		}
		
	}
	

}
