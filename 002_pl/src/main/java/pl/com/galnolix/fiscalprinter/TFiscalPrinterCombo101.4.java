package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rozszerza klasę <code>AFiscalPrinter</code> o obsługę drukarek firmy "COMBO".
 */
class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter{

	/**
	 * Pakiet polecenia wysyłany do drukarki: STX, polecenie, parametry rozdzielone tabulatorami, CRC16 i ETX.
	 */
	protected class TPacketOut {

		protected final String commandID;
		protected final TParamOut[] params;

		protected TPacketOut(final String commandID, TParamOut... paramArray) {
			this.commandID = commandID;
			this.params = paramArray;
		}

		protected byte[] toBytes() {
			StringBuilder buf = new StringBuilder();
			buf.append('\u0002');
			buf.append(this.commandID);
			buf.append('\u0009');
			for (TParamOut p : this.params) {
				buf.append(p.paramID);
				buf.append(p.paramValue);
				buf.append('\u0009');
			}
			int crc16 = TCrc16.calculate(buf.substring(1));
			buf.append(String.format("#%04X", crc16));
			buf.append('\u0003');
			return TTools.strLSBBytes(buf.toString());
		}

		@Override
		public String toString() {
			return new String(toBytes(), 0).replaceAll("\2", "[STX]").replaceAll("\3", "[ETX]").replaceAll("\t", "[TAB]").replaceAll("\n", "[LF]");
		}
	}
	/**
	 * Przechowuje stawki VAT z drukarki.
	 * Indeksy odpowiadają stawkom:
	 * 0 = A; 1 = B; 2 = C; 3 = D; 4 = E; 5 = F; 6 = G.
	 */
	protected INumber[] vatRates = new INumber[7];

	protected void printEFTHeaderDCC(int slipNumber, ICardPaymentPrinter.IEFTPrintableData eftData, boolean isVoid) throws EFiscalPrinterException{

		printFormLine(slipNumber, 0, "", prepareLine("POS ID:", String.valueOf(eftData.getPOSNumber())));
		printFormLine(slipNumber, 0, "", prepareLine("Cashier:", convertPl(eftData.getPOSCashierName())));

		printFormLine(slipNumber, 0, "", prepareLine("Slip number:", String.valueOf(eftData.getTransactionNumber())));
		printFormLine(slipNumber, 0, "", prepareLine("Tran. number:", String.valueOf(eftData.getPOSTransactionNumber())));

		printFormLine(slipNumber, 0, "", prepareLine("TID:",  eftData.getCardAcceptorTerminalIdentification()));
		printFormLine(slipNumber, 0, "", prepareLine("MID:",  eftData.getCardAcceptorIdentificationCodeMID()));

		printFormLine(slipNumber, 0, "", prepareLine("Card:", TTools.strMax(eftData.getCardName(), 26)));

		//- Rok "00" oznacza nieznaną datę ważności.
		String validYear = String.format("%02d", eftData.getDateExpiration().get(Calendar.YEAR) % 100);
		String validMonth = String.format("%02d", eftData.getDateExpiration().get(Calendar.MONTH) + 1);
		if (validYear.equals("00")) {
			validMonth = "**";
			validYear = "**";
		}
		printFormLine(slipNumber, 0, "", prepareLine("Valid to:", String.format("%s/%s", validMonth, validYear)));

		printFormLine(slipNumber, 0, "", prepareLine("", eftData.getPrimaryAccountNumber_Receipt() + " (" + eftData.getCardDataInputModeIndicator() + ")"));


		printFormLine(slipNumber, 0, "", "");

		if (isVoid) {
			printFormLine(slipNumber, 0, "", convertPl("    TRANSACTION VOIDED    "));
		}else{
			if(eftData.getTransactionType().compareTo("R") == 0) {
				printFormLine(slipNumber, 0, "", convertPl("          REFUND          "));
			}else{
				printFormLine(slipNumber, 0, "", convertPl("           SALE           "));
			}
		}
		INumber numAmount = TNumbersFactory.createNumber(eftData.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
		if(eftData.getTransactionType().equals("R")==false){
			printFormLine(slipNumber, 0, "", prepareLine("Transaction Amount:",""));
			printFormLine(slipNumber, 0, "", prepareLine("",numAmount.toStringFormatted("0.00")+" PLN" ));
		}else{
			printFormLine(slipNumber, 0, "", prepareLine("Refund:", numAmount.toStringFormatted("0.00")+" PLN"));
		}
		if(eftData.getCashbackAmountAuthorized().isZero() == false){
			printFormLine(slipNumber, 0, "", prepareLine("Cashback:", eftData.getCashbackAmountAuthorized().toStringFormatted("0.00")));
		}
		printFormLine(slipNumber, 0, "", prepareLine("Exchange Rate*:",""));
		printFormLine(slipNumber, 0, "", prepareLine(" 1PLN = ",eftData.getDCC_ConversionRate().toStringFormatted("0.0000")+" "+eftData.getDCC_CurrencyShortcut() ));
		if(eftData.getDCC_ConversionCommision().isZero() == false){
			printFormLine(slipNumber, 0, "", prepareLine("Commision:", eftData.getDCC_ConversionCommision().toStringFormatted("0.00")));
		}
		printFormLine(slipNumber, 0, "", prepareLine("Fee/Mark-Up:", eftData.getDCC_ConversionMarkUp()+ "%"));

		printFormLine(slipNumber, 0, "", "");
		printFormLine(slipNumber, 0, "", convertPl("      Final amount in     "));
		printFormLine(slipNumber, 0, "", convertPl("   transaction currency   "));
		printFormLine(slipNumber, 0, "", convertPl(
			TTools.strCenter(
				eftData.getDCC_CurrencyAmount().toStringFormatted("0.00")
				+" "+eftData.getDCC_CurrencyShortcut()
			,26 , ' ')
		));

		printFormLine(slipNumber, 0, "", "");
		if(eftData.getDCC_Service()!=null && eftData.getDCC_Service().length()>0){
			printFormLine(slipNumber, 0, "", prepareLine("* This currency conversion",""));
			printFormLine(slipNumber, 0, "", prepareLine("    and exchange rate is  ",""));
			printFormLine(slipNumber, 0, "", prepareLine("         provided by:     ",""));
			for (String s:  TTools.wrapWordsToStrings(convertPl(eftData.getDCC_Service()), 26) ) {
				printFormLine(slipNumber, 0, "", prepareLine("", TTools.strCenter(s, 26, ' ') ));
			}
		}

		if(isVoid==false){
			printFormLine(slipNumber, 0, "", "");
			String sData = new String();
			if(eftData.getDCC_Statement()!=null && eftData.getDCC_Statement().length()>0){
				sData = eftData.getDCC_Statement().replace("\\n", "\n");
			}else{
				sData = "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
			}
			for (String s : TTools.wrapWordsToStrings(sData, 26)) {
				printFormLine(slipNumber, 0, "",  s);
			}
			printFormLine(slipNumber, 0, "", "");
			printFormLine(slipNumber, 0, "", convertPl(" Please charge my account "));
		}

	}
	protected void printEFTFooterDCC(int slipNumber, ICardPaymentPrinter.IEFTPrintableData eftData, boolean copyForCustomer)  throws EFiscalPrinterException {

		if (eftData.getEMV_AID().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("AID:", eftData.getEMV_AID()));
		}
		if (eftData.getEMV_TC().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("TC:", eftData.getEMV_TC()));
		}
		if (eftData.getEMV_ATC().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("ATC:", eftData.getEMV_ATC()));
		}
		if (eftData.getEMV_AAC().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("AAC:", eftData.getEMV_AAC()));
		}
		if (eftData.getEMV_ARQC().length() != 0) {
			printFormLine(slipNumber, 0, "", prepareLine("ARQC:", eftData.getEMV_ARQC()));
		}

		if(eftData.getApprovalCode().length() > 0){
			printFormLine(slipNumber, 0, "", prepareLine("Auth. code:", eftData.getApprovalCode()));
		}
		printFormLine(slipNumber, 0, "", prepareLine("Date:", String.format("%1$tF %1$tT", eftData.getDateTimeTransaction())));
		if (copyForCustomer) {
			printFormLine(slipNumber, 0, "", convertPl("     CARDHOLDER COPY      "));
		} else {
			printFormLine(slipNumber, 0, "", convertPl("         ORIGINAL         "));
		}
		printFormLine(slipNumber, 0, "", "");
		printFormLine(slipNumber, 0, "", convertPl("   Please retain receipt  "));

	}

	protected void printEMVFields(int slipNumber, ICardPaymentPrinter.IEFTPrintableData eftData) throws EFiscalPrinterException {

		if (eftData.getEMV_AID().length() != 0) {
			printFormLine(slipNumber, 36, TTools.strMax(eftData.getEMV_AID(), 33));
		}
		if (eftData.getEMV_TC().length() != 0) {
			printFormLine(slipNumber, 37, TTools.strMax(eftData.getEMV_TC(), 35));
		}
		if (eftData.getEMV_AAC().length() != 0) {
			printFormLine(slipNumber, 38, TTools.strMax(eftData.getEMV_AAC(), 35));
		}
		if (eftData.getEMV_ATC().length() != 0) {
			printFormLine(slipNumber, 40, TTools.strMax(eftData.getEMV_ATC(), 35));
		}
		if (eftData.getEMV_ARQC().length() != 0) {
			printFormLine(slipNumber, 41, TTools.strMax(eftData.getEMV_ARQC(), 35));
		}
	}
	private String prepareLine(String name, String value){
		String finalNameVal;
		int fLen = 26; //- szerokość drukowania tych linijek.
		if (value.length() > fLen) {
			finalNameVal = TTools.strMax(value, fLen);
		} else {
			finalNameVal = TTools.strMinMax(name, fLen - value.length(), fLen - value.length(), ' ');
			finalNameVal += value;
		}
		return convertPl(finalNameVal);
	}

	@Override
	public void printBill(IBillPrintableData data, boolean last) throws EPrepaidPrinterException {

		if (data.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
			return;
		}

		int slipNumber = 22;
		String s;

		try {
			printFormStart(slipNumber, 1);
			try {
				printFormLine(slipNumber, 0, String.valueOf(data.getPOSNumber()), TTools.strMax(convertPl(data.getCashierName()), 7));

				printFormLine(slipNumber, 2, TTools.strMax(data.getHashCode(), 15));
				if (data.getHashCode().length() > 15) {
					printFormLine(slipNumber, 2, data.getHashCode().substring(15));
				}

				if (data.getTID().length() != 0) {
					printFormLine(slipNumber, 3, TTools.strMax(data.getTID(), 8), TTools.strMax(data.getUID(), 16));
				}

				printFormCommand(slipNumber, 0);

				printFormLine(slipNumber, 0x05, TTools.strMax(convertPl(data.getProductName()), 19));
				printFormLine(slipNumber, 0x06, TTools.strMax(convertPl(data.getBillerName()), 35));

				if (data.getDateInvoicePayment() != null) {
					printFormLine(slipNumber, 37, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Termin_platn_%-21tF"), data.getDateInvoicePayment())));
				}

				printFormCommand(slipNumber, 0);

				s = String.format("%22s", data.getValOriginalAmount().toStringFormatted("0.00"));
				printFormLine(slipNumber, 10, s);
				if (data.getValCommission().isZero() == false) {
					s = String.format("%18s", data.getValCommission().toStringFormatted("0.00"));
					printFormLine(slipNumber, 15, s);
				}
				if (data.getValInterest().isZero() == false) {
					s = String.format("%18s", data.getValInterest().toStringFormatted(Messages.getInstance().getString("TFiscalPrinterCombo101.(odsetki)_0.00")));
					printFormLine(slipNumber, 15, s);
				}
				s = String.format("%18s", data.getValTotal().toStringFormatted("0.00"));
				printFormLine(slipNumber, 16, s);

				printFormCommand(slipNumber, 0);

				if (TTools.strContainsAnyChar(data.getProductBarcode(), TTools.LETTERS)) {
					if (data.getProductBarcode().length() <= 15) {
						printFormBarcode(slipNumber, data.getProductBarcode());
					} else {
						printFormLine(slipNumber, 37, TTools.strMax(data.getProductBarcode(), 35));
					}
				} else {
					if (data.getProductBarcode().length() <= 30) {
						printFormBarcode(slipNumber, data.getProductBarcode());
					} else {
						printFormLine(slipNumber, 37, TTools.strMax(data.getProductBarcode(), 35));
					}
				}

				printFormCommand(slipNumber, 0);

				printFormLine(slipNumber, last ? 30 : 29);

				printFormCommand(slipNumber, 0);
				printFormCommand(slipNumber, 1);

				printInstructions(data.getMarketingNotices());

				printFormCommand(slipNumber, 0);

			} finally {
				printFormEnd(slipNumber);
			}
		} catch (EFiscalPrinterException efpe) {
			throw new EPrepaidPrinterException(efpe.getMessage(), efpe);
		}
	}

	@Override
	public void printPrepaid(IPrepaidPrintableData prepaid, boolean last) throws EPrepaidPrinterException {

		int slipNumber = 22;

		try {
			printFormStart(slipNumber, 2);
			try {

				if (last == false && prepaid.getCode().length() != 0) {
					TParamOut out = new TParamOut("bc", prepaid.getCode());
					sendAndReceive(new TPacketOut("ftrcfg", out));
				}

				StringBuilder buf = new StringBuilder();

				buf.append("\n");
				buf.append(Messages.getInstance().getString("TFiscalPrinterCombo101.$cPOTWIERDZENIE_DOLADOWANIA"));
				buf.append(String.format("$c%s NR:\n", last ? Messages.getInstance().getString("TFiscalPrinterCombo101.KOPIA") : Messages.getInstance().getString("TFiscalPrinterCombo101.ORYGINAL")));
				buf.append("$c" + TTools.strMax(prepaid.getHashCode(), 33) + "\n");
				buf.append(" \n");

				buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Kasa__%27d"), prepaid.getPOSNumber()));
				buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Kasjer%27s"), TTools.strMax(convertPl(prepaid.getCashierName()), 27)));

				buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Data_trans.___%1$tF_%1$tT"), prepaid.getDateTimeCurrent()));
				if (prepaid.getDateTimeExpiration() != null) {
					buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Data_waznosci_%tF"), prepaid.getDateTimeExpiration()));
				}

				if (prepaid.getTID().length() != 0) {
					buf.append(String.format("TID: %29s\n", TTools.strMax(prepaid.getTID(), 29)));
				}
				if (prepaid.getSerialNo().length() != 0) {
					buf.append(String.format("SN:  %29s\n", TTools.strMax(prepaid.getSerialNo(), 29)));
				}

				if (prepaid.getProductName().length() != 0) {
					buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Tytulem_%25s"), TTools.strMax(convertPl(prepaid.getProductName()), 25)));
				}

				buf.append(String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_PLN_%21s"), prepaid.getValue().toStringFormatted("0.00")));

				if (prepaid.getCode().length() != 0) {
					if (prepaid.getCode().length() > 25) {
						buf.append("$cTELEKOD:\n");
						for (String s : TTools.split(prepaid.getCode(), 25)) {
							buf.append(String.format("$c%s\n", s));
						}
					} else {
						buf.append(String.format("\nTELEKOD: %25s", TTools.strPadRight(TTools.strMax(prepaid.getCode(), 25), 25, ' ')));
					}
				}

				buf.append("$l");
				buf.append(prepaid.getInstructions());

				printInstructions(buf.toString());

			} finally {
				printFormEnd(slipNumber);
			}
		} catch (EFiscalPrinterException efpe) {
			throw new EPrepaidPrinterException(efpe.getMessage(), efpe);
		}
	}

	@Override
	public void printCoupon(ICouponsPmtCoupon pmtCoupon, String hashCode) throws ECouponsException {

		int slipNumber = 42;

		String dateFrom = "-";
		String dateTo = "-";

		try {
			printFormStart(slipNumber, 2);

			TParamOut out = new TParamOut("bc", pmtCoupon.getBarcode());
			sendAndReceive(new TPacketOut("ftrcfg", out));

			if (pmtCoupon.getValidFrom() != null) {
				dateFrom = pmtCoupon.getValidFrom().toStringFormatted("dd-MM-yyyy");
			}
			if (pmtCoupon.getValidTo() != null) {
				dateTo = pmtCoupon.getValidTo().toStringFormatted("dd-MM-yyyy");
			}

			printFormLine(slipNumber, 0x03, convertPl(Messages.getInstance().getString("TFiscalPrinterCombo101.wazny_od_") + dateFrom + Messages.getInstance().getString("TFiscalPrinterCombo101._do_") + dateTo));

			printFormLine(slipNumber, 0x08, "", hashCode);

			if (pmtCoupon.getDescription() != null && pmtCoupon.getDescription().length() > 0) {
				printFormLine(slipNumber, 0x0A, convertPl(TTools.strMax(pmtCoupon.getDescription().replaceAll("\n", " "), 35)));
			}

			if (pmtCoupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent) {
				printFormLine(slipNumber, 0x23, pmtCoupon.getAmount().toStringFormatted("0.00") + " %");
			} else {
				printFormLine(slipNumber, 0x23, pmtCoupon.getAmount().toStringFormatted("0.00") + ((pmtCoupon.getCurrencyCode() != null && pmtCoupon.getCurrencyCode().length() > 0) ? (" " + pmtCoupon.getCurrencyCode()) : " PLN"));
			}

			printFormEnd(slipNumber);
		} catch (EFiscalPrinterException efpe) {
			throw new ECouponsException(efpe.getMessage(), efpe, false);
		}
	}

	@Override
	public boolean isCouponPrinterAvailable() {
		return true;
	}

	protected void printFormStart(int slipNumber, int slipType) throws EFiscalPrinterException {
		TParamOut outFN = new TParamOut("fn", slipNumber);
		TParamOut outFH = new TParamOut("fh", slipType);
		sendAndReceive(new TPacketOut("formstart", outFN, outFH));
	}

	protected void printFormLine(int slipNumber, int slipString, String... printLines) throws EFiscalPrinterException {
		StringBuilder buf = new StringBuilder();
		for (String line : printLines) {
			if (line.length() != 0) {
				buf.append(line);
			} else {
				buf.append(" ");
			}
			buf.append("\n");
		}
		if (buf.toString().endsWith("\n")) {
			buf.deleteCharAt(buf.length() - 1);
		}

		TParamOut outS1 = new TParamOut("s1", buf.toString());
		TParamOut outFN = new TParamOut("fn", slipNumber);
		TParamOut outFL = new TParamOut("fl", slipString);
		if (printLines.length == 0) {
			sendAndReceive(new TPacketOut("formline", outFN, outFL));
		} else {
			sendAndReceive(new TPacketOut("formline", outS1, outFN, outFL));
		}
	}

	protected void printFormCommand(int slipNumber, int slipCommand) throws EFiscalPrinterException {
		TParamOut outFN = new TParamOut("fn", slipNumber);
		TParamOut outCM = new TParamOut("cm", slipCommand);
		sendAndReceive(new TPacketOut("formcmd", outFN, outCM));
	}

	protected void printFormBarcode(int slipNumber, String barCode) throws EFiscalPrinterException {
		TParamOut outFN = new TParamOut("fn", slipNumber);
		TParamOut outBC = new TParamOut("bc", barCode);
		sendAndReceive(new TPacketOut("formbarcode", outFN, outBC));
	}

	protected void printFormEnd(int slipNumber) throws EFiscalPrinterException {
		TParamOut outFN = new TParamOut("fn", slipNumber);
		sendAndReceive(new TPacketOut("formend", outFN));
	}

	protected void printInstructions(String instructions) throws EFiscalPrinterException {
		int formSlipNumber = 22;
		int formTextWidth = 35;

		String[] notices = TTools.strSplit(convertPl(instructions).replace("$n", "\n").replace("$l", "\n$l\n"), "\n");
		String s = "";
		for (String n : notices) {
			if (n.contains("$d") == false) {
				s += n + "\n";
			}
		}

		notices = TTools.wrapWordsToStrings(s, formTextWidth);
		if (notices.length == 0) {
			return;
		}

		for (String notice : notices) {
			printFormLine(formSlipNumber, 37, convertPrepaidInstrLine(notice, formTextWidth));
		}
	}

	@Override
	public void displayMessage(String message, boolean blink) throws EFiscalPrinterException {
		return;
	}

	@Override
	protected String convertPl(String s) {
		return TTools.convertPl(s, TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS).replaceAll("[^\\x00-\\xFF]", "");
	}

	@Override
	protected void setPrinterRTC(GregorianCalendar cal) throws EFiscalPrinterException {
		IDateTime dt = TDateTimeFactory.createDateTime(cal);
		sendAndReceive(new TPacketOut("rtcset", new TParamOut("da", dt, false)));
	}

	protected void readVatRates() throws EFiscalPrinterException {
		TPacketIn packetIn = sendAndReceive(new TPacketOut("vatget"));
		this.vatRates[0] = packetIn.getParam("va").getValNumber("va");
		this.vatRates[1] = packetIn.getParam("vb").getValNumber("vb");
		this.vatRates[2] = packetIn.getParam("vc").getValNumber("vc");
		this.vatRates[3] = packetIn.getParam("vd").getValNumber("vd");
		this.vatRates[4] = packetIn.getParam("ve").getValNumber("ve");
		this.vatRates[5] = packetIn.getParam("vf").getValNumber("vf");
		this.vatRates[6] = packetIn.getParam("vg").getValNumber("vg");
	}

	protected INumber readReceiptTotalizer(IFPVatRate vatRate) throws ArithmeticException, EFiscalPrinterException {
		INumber result;
		TPacketIn packetIn = sendAndReceive(new TPacketOut("strns"));
		switch (vatIndex(vatRate)) {
			case 0:
				result = packetIn.getParam("pa").getValNumber("pa").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 1:
				result = packetIn.getParam("pb").getValNumber("pb").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 2:
				result = packetIn.getParam("pc").getValNumber("pc").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 3:
				result = packetIn.getParam("pd").getValNumber("pd").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 4:
				result = packetIn.getParam("pe").getValNumber("pe").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 5:
				result = packetIn.getParam("pf").getValNumber("pf").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			case 6:
				result = packetIn.getParam("pg").getValNumber("pg").divideStd(TNumbersFactory.HUNDRED, 2);
				break;
			default:
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Na_drukarce_nie_ma_zdefiniowanej_odpowieniej_stawki_VAT"));
		}
		return result;
	}

	@Override
	protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException {
		return (char) ((vatIndex(vatRate) + 'A'));
	}
}
