/*
 * Drives a fiscal printer on top of TFiscalPrinterInnovaMarket492, overriding receipt start and
 * end, coupon printing, cash in and out, and the daily report. beginFiscalReceipt and
 * endFiscalReceipt share openedReceiptId: the first creates or reuses a TTransactionId, and the
 * second consumes and clears it. A reused id flagged simulateMode makes the end step send nothing.
 * Receipt totals come from inherited state (total, packagesSold, packagesReturned), which
 * resetReceipt resets after both start and end. The daily report uses its own send loop, which
 * keeps polling the printer while it is busy.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterInnovaProfit451 extends TFiscalPrinterInnovaMarket492 implements IFiscalPrinter {
	
	// Sygnał timeout czekania na wykonanie raportu fiskalnego
	final private static long TIMEOUT_MS_WAIT_FOR_DAILY_REPORT = 1000 * 30;//ms
	
	public TFiscalPrinterInnovaProfit451(
		ISIngleSectionConfigParams aAppCfg, 
		ISIngleSectionConfigParams aLocCfg, 
		IEventJournal aEventJournal, 
		ISerialPort aSerial
	) throws EFiscalPrinterException {
		super(aAppCfg, aLocCfg, aEventJournal, aSerial);
	}

	/**
	 * Returns the id for the receipt with system number aSystemNumber. A previous id still held is
	 * either discarded, so a fresh begin command goes out, or reused in simulateMode. In that case
	 * no command is sent, and endFiscalReceipt later skips printing.
	 */
	@Override public IFPTransactionId beginFiscalReceipt(IFPOperator aOperator, String aStanowisko, String aSystemNumber, boolean aLot, IFPAirlineTicketInfo aAirlineTicketInfo, String aShopNumber) throws EFiscalPrinterException{
		debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.#############_Rozpoczecie_transakcji_nr_sys._")+aSystemNumber+" #################", 1); //$NON-NLS-2$
		
		// The fixed command is sent without checking any reply, so a failure here does not stop
		// the new receipt.
		if(isInTransaction())//dla nie zniszczonego OT
			sendOnly(calculateChecksum("\u001bP0$e"));//bez sprawdzania statusu zakonczenia
	
		operator = aOperator;
		ecrNumber = aStanowisko;
		shopNumber = aShopNumber;
		
		// readStatus must come before the checks below, which compare status.parNum with the
		// number kept in the previous id and also store it in a new id.
		readStatus();
		
		debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.###_Numer_ostatniego_par._na_drukarce_")+status.parNum, 1); //$NON-NLS-2$

		//jest istniej¹cy obiekt TTransactionId (przegladana jest ostatnio otwarta transakcja)
		//to znaczy, ¿e mamy przed sob¹ nie zniszczony obiekt transakcji
		if(openedReceiptId!=null){
			debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.___###_Istnieje_nie_zniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu"), 0); //$NON-NLS-2$
			//podany aSystemNum musi byc taki jak w poprzednim TTransactionId
			if(aSystemNumber.compareTo(((TTransactionId)openedReceiptId).systemNo) == 0){
				debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.___#_-_numer_systemowy_zgadza_sie_z_biezacym"), 0); //$NON-NLS-2$
				//czyli jest taki sam i wiadomo, ¿e dotyczy paragonu, który by³ ju¿ otwierany ale zapewne nie zosta³ wydrukowany
				//je¿eli poprzedni nr. TTransactionId to taki sam jak nr paragonu na drukarce
				if(status.parNum == ((TTransactionId)openedReceiptId).dfParNum){
					debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.___#_-_brak_zmiany_numeru_paragonu_na_drukarce._Czyli_poprzednim_razem_paragon_sie_nie_wydrukowal"), 0); //$NON-NLS-2$
					//tak jakby by³ te¿ otwarty w drukarce, zatem zwyk³a procedura
					openedReceiptId = null;
				}
				else{
					debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.___#_-_zmiana_numeru_paragonu_na_drukarce_")+((TTransactionId)openedReceiptId).dfParNum+Messages.getInstance().getString("TFiscalPrinterInnovaProfit451._na_")+status.parNum, 0); //$NON-NLS-2$
					debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.___#_-_praca_w_trybie_symulacji_drukowania._Tego_paragonu_nie_nalezy_drukowac"), 0); //$NON-NLS-2$
					//numer paragonu na drukarce zosta³ zwiêkszony z ewentualnym otwarciem kolejnego paragonu, który prawdopodobnie zosta³ zamkniêty
					//i trwa praca nad drukowaniem kolejnego. Zatem istniej¹cy powinien przejsc w tryb symulacji drukowania
					((TTransactionId)openedReceiptId).simulateMode = true;
				}
			}//r¿ne (je¿eli inne to ten poprzedni by³ zamykany)
			else{
				debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.___#_-_numer_systemowy_sie_nie_zgadza"), 0); //$NON-NLS-2$
				openedReceiptId = null;
			}
		}
		
		if(openedReceiptId==null){//je¿eli jest wiêc obiekt nie by³ ju¿ otwierany (wczeœniej)
			
			String receiptHeader = ""; //$NON-NLS-1$
			
			//drukowanie nr systemowego
			String cmdBeginReceipt;
			
			// With cfgPrintBarcodeSystemNo set, the header carries createBarCode of the system and
			// terminal numbers instead of the bare system number. Both forms use the same command
			// prefix.
			if(cfgPrintBarcodeSystemNo) {
				String barcode = createBarCode(aSystemNumber, ecrNumber); 
				cmdBeginReceipt = String.format("\u001bP0;1$h#%s\r", barcode); //$NON-NLS-1$
			}
			else
				cmdBeginReceipt = String.format("\u001bP0;1$h#%s\r", aSystemNumber); //$NON-NLS-1$
			
			// The new id is created only after sendAndCheck returns, so a failed begin leaves
			// openedReceiptId null. The id records the printer receipt number read before the
			// command was sent.
			sendAndCheck(calculateChecksum(cmdBeginReceipt));
			openedReceiptId = new TTransactionId(aSystemNumber,status.parNum);
		}
		
		// resetReceipt runs for both a new and a reused id, so both paths leave the receipt state
		// reset.
		resetReceipt();
		
		return openedReceiptId;
	}

	/**
	 * Closes the receipt with one command listing extra lines, payment flags and amounts. The
	 * total adds deposits on sold packages and subtracts returned ones.
	 */
	@Override
	public void endFiscalReceipt(IFPTransactionId aTransactionId, INumber aTotal, IFPDiscount aDiscount, IFPPayment[] aPayment, IFPTransactionExtInfo[] aExtInfo) throws EFiscalPrinterException {

		int numOfLines = 0;//dodatkowe linie
		// There are five slots, but only the first three can be filled from cfgDodLinia. Non-empty
		// config lines are packed from slot 0 and numOfLines counts them. For example, if only the
		// second config line is set, it lands in slot 0 and numOfLines is 1.
		String[] dodLines = {"", "", "", "", ""};//linie dodatkowe
		String zdarzenie = "";//nie uzywamy

		String firstCCode = "";//kod karty
		String secondCCode = "";//numer czeku
		
		//kwoty do p³atnoœci
		INumber cardKwota = TNumbersFactory.createNumber(0);//gotowka
		INumber checkKwota = TNumbersFactory.createNumber(0);  //karta + kredyt
		INumber coupKwota = TNumbersFactory.createNumber(0);//bony + reszta z bonow
		INumber pLnKwota = TNumbersFactory.createNumber(0);//czek
		INumber giftKwota = TNumbersFactory.createNumber(0);//nie uzywane
		INumber resztaOdp = TNumbersFactory.createNumber(0);//reszta
		
		// throwBadReceiptId runs first. An id marked simulateMode by beginFiscalReceipt ends here:
		// openedReceiptId is cleared and nothing is sent to the printer.
		throwBadReceiptId(aTransactionId);
		if(aTransactionId!=null && ((TTransactionId)aTransactionId).simulateMode){
			openedReceiptId = null;
			return;
		}
		
		debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.###_TOTAL_przyslany_z_paragonu_")+aTotal, 0); //$NON-NLS-2$
		
		// This only logs; the same sum is computed again into calcTotal below.
		debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.###_TOTAL_obliczony_przez_sterownik_")+total.add(packagesSold.sum()).subtract(packagesReturned.sum()), 0); //$NON-NLS-2$

		if(!packagesReturned.isEmpty())
		debugIt("",Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.###_OPAK_ZWR._obliczone_przez_sterownik_")+packagesReturned.sum(), 0); //$NON-NLS-2$

		if(!packagesSold.isEmpty())
		debugIt("",Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.###_OPAK_SPRZ._obliczone_przez_sterownik_")+packagesSold.sum(), 0); //$NON-NLS-2$
		
		//przypadek zerowego paragonu
		if(aTotal.isZero()){
			endPackagesReceipt();
			return;
		}

		INumber calcTotal = null;
		
		// calcTotal is null at this point, so it starts as a copy of total. Example: total 100.00,
		// sold packages 1.50 and returned packages 0.50 give 101.00, which is sent as the gross
		// total.
		if(calcTotal == null || calcTotal.isZero())
			calcTotal = TNumbersFactory.createNumber(total);
		else
			calcTotal = TNumbersFactory.createNumber(calcTotal);
		
		//uwzgl. suma paragonu + wartoœæ zwrotu kaucji
		calcTotal = calcTotal.add(packagesSold.sum()).subtract(packagesReturned.sum());
		
		//jezeli sa dodatkowe linie - pierwsza linia
		if(cfgDodLinia[0].length()!=0)dodLines[numOfLines++] = TTools.strMax(convertPl(cfgDodLinia[0]),80);
		//jezeli sa dodatkowe linie - druga linia
		if(cfgDodLinia[1].length()!=0)dodLines[numOfLines++] = TTools.strMax(convertPl(cfgDodLinia[1]),80);
		//jezeli sa dodatkowe linie - trzecia linia
		if(cfgDodLinia[2].length()!=0)dodLines[numOfLines++] = TTools.strMax(convertPl(cfgDodLinia[2]),80);

		// NONE is accepted only with a zero value, and VALUE always throws. Only RATE sets a
		// discount kind.
		int rodzajRab = 0;
		switch (aDiscount.getType()){
		case NONE: if(!aDiscount.getValue().isZero()) throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0)); break; //$NON-NLS-1$
		case VALUE: throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Drukarka_nie_obsluguje_rabatu_kwotowego_od_transakcji"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));//$NON-NLS-1$
		// A positive rate gives 1. A negative or zero rate gives 2, since signum 0 is not greater
		// than 0.
		case RATE:  rodzajRab = aDiscount.getValue().signum() > 0 ? 1 : 2; break;//1-rabat, 2-upust
		default :break;
		}
		
		// Only the first payment with isDefaultCurrency set is used; any later entries are
		// ignored.
		for(IFPPayment pay : aPayment){
			//wyszukujemy p³atnoœæ w walucie domyslnej
			if(pay.isDefaultCurrency()){
				cardKwota = pay.getCash();
				checkKwota = pay.getCard().add(pay.getCredit());//p³atnoœæ w bankowy sposób
				pLnKwota = pay.getCheck();//czek
				coupKwota = pay.getCoupon().add(pay.getResidual());
				firstCCode = convertPl(pay.getCardCode());
				secondCCode = convertPl(pay.getCheckNumber());
				resztaOdp = pay.getChange();
				break;
			}
		}

		// Each flag after rodzajRab is 1 when its amount is non-zero. ecrNumber is right-aligned
		// in three characters by %3s, so "7" becomes "  7". The amounts follow as 0.00-formatted
		// values, each ended by '/'. The discount is sent as an absolute value, because its sign
		// is already carried by rodzajRab.
		sendEndTransaction(String.format("\u001bP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d$x%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s/%s/%s/%s/%s/%s/%s/%s/%s/",
				numOfLines, //dodatkowe linie  
				0, 
				0, 
				rodzajRab,
				cardKwota.isZero() ? 0 : 1,//gotowka
				checkKwota.isZero() ? 0 : 1,//karta
				pLnKwota.isZero() ? 0 : 1,//czek
				coupKwota.isZero() ? 0 : 1,//bony
				packagesSold.sum().isZero() ? 0 : 1,//opakowania sprzedane
				packagesReturned.sum().isZero() ? 0 : 1, //opakowania zwrocone
				1, //stala
				String.format("%3s",TTools.strMax(ecrNumber,3)),
				dodLines[0],
				dodLines[1],
				dodLines[2],
				dodLines[3],
				dodLines[4],
				firstCCode,
				secondCCode,
				zdarzenie,

				calcTotal.toStringFormatted("0.00"), //Total brutto
				aDiscount.getValue().abs().toStringFormatted("0.00"), //Total rabat/upust
				cardKwota.toStringFormatted("0.00"),	//aFPPayment.getCash()
				checkKwota.toStringFormatted("0.00"),	//aFPPayment.getCard() + getCredit()
				pLnKwota.toStringFormatted("0.00"),	//aFPPayment.getCheck()
				coupKwota.toStringFormatted("0.00"),	//aFPPayment.getCoupon() + getResidual()
				packagesSold.sum().toStringFormatted("0.00"),	//packagesSold.sum()
				packagesReturned.sum().toStringFormatted("0.00"),	//packagesReturned.sum()
				resztaOdp.toStringFormatted("0.00")//reszta
		));
		
		// Reset and clearing of openedReceiptId happen only after sendEndTransaction returns. If
		// it throws, the id stays set for the next beginFiscalReceipt to inspect.
		resetReceipt();
	
		debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.###_Zakonczono_poprawnie"), 0); //$NON-NLS-2$
		openedReceiptId = null; 
	}

	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef aDef) throws EFiscalPrinterException {
		// The cash status report is printed as the custom report defined by aDef.
		printCustomReport(aDef);		
	}

	@Override
	public void cashIn(IFPOperator aOperator, String aStanowisko, String aFormaWplatyKPKW, String aDrukowanyOpis, IFPCurrencyPayment[] aPayment) throws EFiscalPrinterException {
		// Only the value of the payment chosen by getDefaultPayment is passed on.
		cashIn(aOperator, aStanowisko, getDefaultPayment(aPayment).getValue(), aFormaWplatyKPKW, aDrukowanyOpis);		
	}
	
	@Override
	public void cashOut(IFPOperator aOperator, String aStanowisko, String aFormaWplatyKPKW, String aDrukowanyOpis, IFPCurrencyPayment[] aPayment) throws EFiscalPrinterException {
		cashOut(aOperator, aStanowisko, getDefaultPayment(aPayment).getValue(), aFormaWplatyKPKW, aDrukowanyOpis);
	}

	@Override
	public void printCoupon(ICouponsPmtCoupon aCoupon, String aStanowisko) throws ECouponsException {

		// Line width in characters, used by every printEx call and by the barcode command.
		final int cfgWydrukNormalNumOfChar = 45;
		
		String validFrom = "-"; //$NON-NLS-1$
		String validTo = "-"; //$NON-NLS-1$
		
		try {
			printExStart(cfgWydrukNormalNumOfChar, 0);
			printExEmptyLine(cfgWydrukNormalNumOfChar);
			printExLine(cfgWydrukNormalNumOfChar, 3, new String[]{Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Numer_kasy"), aStanowisko}); //$NON-NLS-2$
			
			if(aCoupon.getDescription()!=null && aCoupon.getDescription().length()>0){
				String descr = convertPl(aCoupon.getDescription());
				printExLine(cfgWydrukNormalNumOfChar, 3, new String[]{Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Opis"),""});  //$NON-NLS-1$//$NON-NLS-2$
				// The converted description is wrapped into 24-character pieces, each printed on
				// its own line with an empty second column.
				for(String opis:TTools.wrapWordsToStrings(descr,24)) 
					printExLine(cfgWydrukNormalNumOfChar, 3, new String[]{opis,""}); //$NON-NLS-2$
			}
			// Percent coupons print the amount followed by " %". Other coupons get the currency
			// code, or " PLN" when the code is null or empty; for example, 50.00 with code EUR
			// gives "50.00 EUR".
			if(aCoupon.getCouponAmountType()==ICouponsPmtCoupon.CouponAmountType.procent)
				printExLine(cfgWydrukNormalNumOfChar, 5, aCoupon.getAmount().toStringFormatted("0.00")+" %"); //$NON-NLS-1$ 
			else
				printExLine(cfgWydrukNormalNumOfChar, 5, aCoupon.getAmount().toStringFormatted("0.00")+(aCoupon.getCurrencyCode()!=null && aCoupon.getCurrencyCode().length()>0?" "+aCoupon.getCurrencyCode():" PLN")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			// A missing date prints as "-".
			if(aCoupon.getValidFrom()!=null) validFrom = aCoupon.getValidFrom().toStringFormatted("dd-MM-yyyy"); //$NON-NLS-1$ //$NON-NLS-2$
			if(aCoupon.getValidTo()!=null) validTo = aCoupon.getValidTo().toStringFormatted("dd-MM-yyyy"); //$NON-NLS-1$ //$NON-NLS-2$
			printExLine(cfgWydrukNormalNumOfChar, 7, new String[]{validFrom,validTo});
			
			// The barcode goes out through sendOnly with no reply checked, before printExStop
			// closes the printout.
			sendOnly(calculateChecksum(String.format("\u001bP%d;254;0$w%s\r", cfgWydrukNormalNumOfChar, aCoupon.getBarcode())));
			printExStop(cfgWydrukNormalNumOfChar);
		} catch (EFiscalPrinterException e) {
			// Printer errors are rethrown as ECouponsException, the exception type this coupon
			// method declares.
			throw new ECouponsException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_podczas_wydruku_bonu"), e, false); //$NON-NLS-1$
		}
	}

	@Override
	public boolean isCouponPrinterAvailable() {
		return true;
	}

	@Override public void printDailyReport(IFPTotalizer[] aDefs) throws EFiscalPrinterException {

		// The connection is opened and the date is read from the printer's own clock before the
		// report command.
		openConnection();

		IDateTime data = getDeviceDateTime();
		
		// The year is sent modulo 2000, so 2024 is sent as 24, followed by month and day.
		sendAndCheckDailyReport(calculateChecksum(String.format("\u001bP%d;%d;%d;%d#r", 1, data.getYear() % 2000, data.getMonth(), data.getDay())));

		// korekta zegara drukarki po raporcie dobowym
		try {
			
			// A failed clock correction is only logged as a warning, so the finished report is not
			// treated as failed.
			correctPrinterClock(true);
			
		} catch (EFiscalPrinterException e) {
			
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Nie_powiodla_sie_korekta_czasu_na_drukarce._")+e.getMessage()); //$NON-NLS-1$
			
		}
		
	}
	
	/**
	 * Sends the report command at most twice. Each time it polls with ENQ until the printer
	 * answers, and it returns when the reply byte has the CMD bit set. Otherwise it reads the
	 * error number and retries only for codes 2 and 4.
	 */
	private void sendAndCheckDailyReport(String aCmd) throws EFiscalPrinterException {

		// ts marks the start of the current waiting window for the busy message; it is not a limit
		// on the whole call.
		long ts = System.currentTimeMillis();

		int errNo = 0;
		for (int i = 0; i < 2; i++) {
			int c;
			sendOnly(aCmd);
			TTools.sleep(100);

			checkDLE();

			// ENQ
			try {
				// This loop ends only on a reply or a serial exception, so it keeps sending ENQ
				// for as long as the printer stays silent.
				while (true) {

					debugIt("PC:", "<ENQ>", 0); //$NON-NLS-1$ //$NON-NLS-2$
					port.put((byte) 5, true);

					while ((c = port.get()) == 17);// pomijamy XON

					// After XON bytes (17) are skipped, the loop ends once the port reports
					// received bytes; c then holds the last byte read.
					if (port.bytesReceived() != 0)
						break;
					else {
						debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.(drukarka_nie_odpowiada)"), 0); //$NON-NLS-1$ //$NON-NLS-2$
						// The busy message is shown only when checkDLE returns false and more than
						// 30 s have passed since ts. Resetting ts then delays the next message by
						// another 30 s; with ts at 0, the first message appears after 30000 ms and
						// the next after 60000 ms at the earliest.
						if (!checkDLE() && ts + TIMEOUT_MS_WAIT_FOR_DAILY_REPORT < System.currentTimeMillis()) {
							
							debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.(okienko_DRUKARKA_ZAJETA_RAPORTEM)"), 0); //$NON-NLS-1$ //$NON-NLS-2$
							errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Drukarka_jest_zajeta_wykonywaniem_raportu_fiskalnego._Poczekaj_chwile_i_nacisnij_OK")); //$NON-NLS-1$
							
							ts = System.currentTimeMillis(); // przesuwamy znacznik
						}
					}
				}

			} catch (ESerialPortException e) {
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Drukarka_jest_zajeta_wykonywaniem_raportu_fiskalnego._Poczekaj_chwile_i_nacisnij_OKDrukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0)); //$NON-NLS-1$
			}

			// Bit 2 (value 4) of the reply is the CMD flag. For example, 0b0100 returns at once,
			// while 0b0000 goes on to read the error number.
			boolean isCmd = (c & (1 << 2)) != 0;
			debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(c, 2), isCmd), 0); //$NON-NLS-2$

			if (isCmd) {
				return;
			}

			errNo = readErrorNo();
			switch (errNo) {
			// Codes 2 and 4 start the next attempt; any other code, including 0, throws at once.
			case 2://it can help
			case 4://it can help
				continue;
			case 0:
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Drukarka_zglasza_blad,_lecz_kod_bledu_to_0"),getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errNo)); //$NON-NLS-1$
			default: throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"),getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errNo)); //$NON-NLS-1$
			}

		}

		// Reached after both attempts ended with a retryable code; the last code is passed into
		// the error.
		if (errNo != 0)
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"),getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errNo)); //$NON-NLS-1$
		else
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"),getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0)); //$NON-NLS-1$

	}
}
