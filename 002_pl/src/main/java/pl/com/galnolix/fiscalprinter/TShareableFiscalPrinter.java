package pl.com.galnolix.fiscalprinter;

import java.util.concurrent.ConcurrentHashMap;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * 
 * Klasa wspierająca współdzielony dostęp do urządzeń fiskalnych.
 *
 */
class TShareableFiscalPrinter implements IShareableFiscalPrinter {
	/**
	 * Listener dla błędów drukarki fiskalnej.
	 */
	private class TFiscalPrinterErrorMessageListener
			implements IFiscalPrinterErrorMessageListener {
		@Override
		public void showErrorMessage(String msg) {
			// Device errors are forwarded only while a command is running, that is, while
			// executeCommand has a task set. Outside a command they are silently ignored.
			if (getShareableTask() != null) {
				getShareableTask().notifyMessage(msg, true);
			}
		}

		@Override
		public boolean showQuestionMessage(String msg) {
			// Questions from the device are always answered with false, because there is no way to
			// ask the remote client interactively.
			return false;
		}

		@Override
		public void showErrorMessage(String msg, boolean async) {
			// The async flag is ignored. The message is always forwarded the same way as the
			// single-argument variant.
			if (getShareableTask() != null) {
				getShareableTask().notifyMessage(msg, true);
			}
		}
	}

	/**
	 * Obiekt urządzenia fiskalnego, który jest serwisowany przez obecnie utworzony zdalny obiekt drukarki fiskalnej.
	 */
	private IFiscalPrinter locFP = null;

	/**
	 * Obiekt wykonywanego obecnie zadania zarządzającego.
	 */
	private IShareableTask locShareableTask = null;

	/**
	 * Kontruktor.
	 * 
	 * @param fp
	 *            Zdefiniowane urządzenie fiskalne, które powinno być serwisowane przez danego klienta. Urządzenie musi
	 *            być uprzednio skonfigurowane i zainicjowane.
	 */
	public TShareableFiscalPrinter(final IFiscalPrinter fp) {
		super();
		locFP = fp;
		// The listener is registered once here. It reads whichever task is current at the moment
		// the device reports, not the task that was current when it was registered.
		locFP.setFiscalPrinterErrorMessageListener(new TFiscalPrinterErrorMessageListener());
	}

	/**
	 * @see pl.com.galnolix.fiscalprinter.IShareableFiscalPrinter#close()
	 */
	@Override
	public void close() {
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną.
	 * 
	 * @param task
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu {@link UdrStruct} zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	@Override
	public UdrStruct executeCommand(final IShareableTask task) throws EFiscalPrinterConfigException {
		String lTempStr = "";
		UdrStruct lResult = null;
		UdrStruct lUdrData = task.getData();
		try {
			// The task is stored before the command runs so that device error messages raised
			// during the call reach this task's notifyMessage. The finally block clears it, so
			// messages arriving between commands are dropped, because the listener checks for
			// null.
			setShareableTask(task);
			lTempStr = lUdrData.getFieldStringValue("Function");
			// The "Function" string is mapped to a command. A name that maps to no handled case
			// ends in the default branch, which throws with the received name appended.
			switch (TRemoteFPWorker.getCommandByName(lTempStr)) {
			case beginFiscalReceipt:
				lResult = execBeginFiscalReceipt(lUdrData);
				break;
			case endFiscalReceipt:
				lResult = execEndFiscalReceipt(lUdrData);
				break;
			case operatorLogOn:
				lResult = execOperatorLogOn(lUdrData);
				break;
			case operatorLogOff:
				lResult = execOperatorLogOff(lUdrData);
				break;
			case cancelReceipt:
				lResult = execCancelReceipt(lUdrData);
				break;
			case cashIn:
				lResult = execCashIn(lUdrData);
				break;
			case cashOut:
				lResult = execCashOut(lUdrData);
				break;
			case displayMessage:
				lResult = execDisplayMessage(lUdrData);
				break;
			case getDeviceDateTime:
				lResult = execGetDeviceDateTime(lUdrData);
				break;
			case getMaxLinesCount:
				lResult = execGetMaxLinesCount(lUdrData);
				break;
			case isPackageFractionalQuantityAllowed:
				lResult = execIsPackageFractionalQuantityAllowed(lUdrData);
				break;
			case isDepositReturnedInFirstLineAllowed:
				lResult = execIsDepositReturnedInFirstLineAllowed(lUdrData);
				break;
			case isDepositInFirstLineAllowed:
				lResult = execIsDepositInFirstLineAllowed(lUdrData);
				break;
			case isDepositAsOnlyItemAllowed:
				lResult = execIsDepositAsOnlyItemAllowed(lUdrData);
				break;
			case isCashCalculated:
				lResult = execIsCashCalculated(lUdrData);
				break;
			case isInTransaction:
				lResult = execIsInTransaction(lUdrData);
				break;
			case paperFeed:
				lResult = execPaperFeed(lUdrData);
				break;
			case printDailyReport:
				lResult = execPrintDailyReport(lUdrData);
				break;
			case printSubTotal:
				lResult = execPrintSubTotal(lUdrData);
				break;
			case printTotalCash:
				lResult = execPrintTotalCash(lUdrData);
				break;
			case openDrawer:
				lResult = execOpenDrawer(lUdrData);
				break;
			case getPrinterStatus:
				lResult = execGetPrinterStatus(lUdrData);
				break;
			case getRecItemRoundupMethod:
				lResult = execGetRecItemRoundupMethod(lUdrData);
				break;
			case initialize:
				lResult = execInitialize(lUdrData);
				break;
			case printCustomReport:
				lResult = execPrintCustomShiftReport(lUdrData);
				break;
			case printPeriodicReport:
				lResult = execPrintPeriodicReport(lUdrData);
				break;
			case printRecItem:
				lResult = execPrintRecItem(lUdrData);
				break;
			case printRecPackage:
				lResult = execPrintRecPackage(lUdrData);
				break;
			case stornoRecItem:
				lResult = execStornoRecItem(lUdrData);
				break;
			case stornoRecPackage:
				lResult = execStornoRecPackage(lUdrData);
				break;
			case printRTAP:
				lResult = execPrintRTAP(lUdrData);
				break;
			case printRTAN:
				lResult = execPrintRTAN(lUdrData);
				break;
			case printRTAS:
				lResult = execPrintRTAS(lUdrData);
				break;
			case printRTC:
				lResult = execPrintRTC(lUdrData);
				break;
			case printRTD:
				lResult = execPrintRTD(lUdrData);
				break;
			case printRTE:
				lResult = execPrintRTE(lUdrData);
				break;
			case isZeroTotalizersAllowed:
				lResult = execIsZeroTotalizersAllowed(lUdrData);
				break;
			case printKitchenDoc:
				lResult = execPrintKitchenDoc(lUdrData);
				break;
			case printPreliminaryBill:
				lResult = execPrintPreliminaryBill(lUdrData);
				break;
			case printOrderNumber:
				lResult = execPrintOrderNumber(lUdrData);
				break;
			default:
				throw new EFiscalPrinterConfigException(
						Messages.getInstance().getString("TShareableFiscalPrinter.Funkcja_nie_obslugiwana_") //$NON-NLS-1$
								+ lTempStr);
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_kodu_funkcji"), e); //$NON-NLS-1$
		} finally {
			// This runs on every exit, including the unsupported-function and missing-field
			// exceptions. That keeps a finished task from receiving later device messages.
			setShareableTask(null);
		}

		// This is null only if a handler returned null. Every handler shown builds and returns a
		// non-null struct.
		return lResult;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja beginFiscalReceipt.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execBeginFiscalReceipt(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPOperator lOperator;
		String lNumber;
		Integer lInteger;
		IFiscalPrinter.IFPTransactionId lTransId;
		// Device failures are returned in the reply as Result=false together with an "Exception"
		// struct. A missing or mistyped UDR field is instead thrown as
		// EFiscalPrinterConfigException, so the caller gets no reply struct at all.
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lOperator = TRemoteFPWorker.generateFPOperator(lParam.getFieldStringValue("OperatorName"),
					lParam.getFieldStringValue("OperatorFirstName"),
					lParam.getFieldStringValue("OperatorFamilyName"));
			lNumber = lParam.getFieldStringValue("EcrNumber");
			String lSystemNo = lParam.getFieldStringValue("SystemNo");
			String lShopNo = lParam.getFieldStringValue("ShopNo");
				// The receipt is always opened with false and null for the fourth and fifth
				// arguments. Only the operator, ECR number, system number and shop number come
				// from the client.
				lTransId = locFP.beginFiscalReceipt(lOperator, lNumber, lSystemNo,false, null, lShopNo);
				// The device's own transaction id object is never sent to the client. Only this
				// integer key travels in the UDR reply, and later item, storno and end calls turn
				// it back into the device id.
				lInteger = mapId2Int(lTransId);
				// "TransactionId" is the only field in "Return". The client has to send it back as
				// "ReceiptId" in later receipt commands.
				lOUT.addIntegerValue("TransactionId", lInteger);
				lReturn.addBooleanValue("Result", true);
				lReturn.addStructValue("Return", lOUT);
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_beginFiscalReceipt"), e); //$NON-NLS-1$
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja endFiscalReceipt.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execEndFiscalReceipt(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPTransactionId lTransId;
		Integer lInteger;
		INumber lTotal;
		IFiscalPrinter.IFPDiscount lDiscount;
		IFiscalPrinter.IFPPayment[] lPaymentInfo;
		IFiscalPrinter.IFPTransactionExtInfo[] lExtInfo;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			// "ReceiptId" is the integer that beginFiscalReceipt returned as "TransactionId".
			lInteger = lParam.getFieldIntegerValue("ReceiptId");
			lTransId = getTransIdFromInt(lInteger);
			lTotal = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Total"));
			lDiscount = TRemoteFPWorker.fpDiscountFromUdr(lParam.getFieldStructValue("Discount"));
			lPaymentInfo = TRemoteFPWorker.fpPaymentFromUdrTab(lParam.getFieldTableValue("PaymentInfo"));
			lExtInfo = TRemoteFPWorker.fpTransactionExtInfoFromUdrTab(lParam.getFieldTableValue("ExtTransInfo"));
			
			locFP.endFiscalReceipt(lTransId, lTotal, lDiscount, lPaymentInfo, lExtInfo);
			lReturn.addBooleanValue("Result", true);

			// The mapping is dropped only after endFiscalReceipt returns normally. If the device
			// reports an EFiscalPrinterException, the id stays mapped, so the client can retry the
			// end with the same ReceiptId.
			removeFromMap(lInteger);

		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_endFiscalReceipt"), e); //$NON-NLS-1$
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		} catch (RuntimeException e) {
			throw new EFiscalPrinterConfigException(e.getMessage(), e);
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja operatorLogOn.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execOperatorLogOn(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPOperator lOperator;
		String lNumber;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lOperator = TRemoteFPWorker.generateFPOperator(lParam.getFieldStringValue("OperatorName"),
					lParam.getFieldStringValue("OperatorFirstName"),
					lParam.getFieldStringValue("OperatorFamilyName"));
			lNumber = lParam.getFieldStringValue("EcrNumber");

			locFP.operatorLogOn(lOperator, lNumber);
			lReturn.addBooleanValue("Result", true);
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_operatorLogOn"), e); //$NON-NLS-1$
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja operatorLogOff.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execOperatorLogOff(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPOperator lOperator;
		String lNumber;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lOperator = TRemoteFPWorker.generateFPOperator(lParam.getFieldStringValue("OperatorName"),
					lParam.getFieldStringValue("OperatorFirstName"),
					lParam.getFieldStringValue("OperatorFamilyName"));
			lNumber = lParam.getFieldStringValue("EcrNumber");

			locFP.operatorLogOff(lOperator, lNumber);
			lReturn.addBooleanValue("Result", true);
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_operatorLogOff"), e); //$NON-NLS-1$
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja cancelReceipt.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execCancelReceipt(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();

		try {
			locFP.cancelReceipt();
			lReturn.addBooleanValue("Result", true);
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja cashIn
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execCashIn(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		String lName,lComment;
		INumber lValue;
		UdrStruct lParam;
		IFiscalPrinter.IFPOperator lOperator;
		String lNumber;
		IFiscalPrinter.IFPCurrencyPayment[] lpayment;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			// The presence of "Value" selects between two forms. With it, a single amount is sent.
			// Without it, a "PaymentInfo" table of currency payments is required. Both forms read
			// the same operator, ECR, customer and comment fields.
			if (lParam.hasField("Value")) {
				lOperator = TRemoteFPWorker.generateFPOperator(lParam.getFieldStringValue("OperatorName"),
						lParam.getFieldStringValue("OperatorFirstName"),
						lParam.getFieldStringValue("OperatorFamilyName"));
				lNumber = lParam.getFieldStringValue("EcrNumber");
				lName = lParam.getFieldStringValue("CustomerName");
				lComment = lParam.getFieldStringValue("Comment");
				lValue = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Value"));
				try {
					locFP.cashIn(lOperator, lNumber, lValue, lName, lComment);
					lReturn.addBooleanValue("Result", true);
				}
				catch (EFiscalPrinterException e) {
					lReturn.addBooleanValue("Result", false);
					lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
				}

			} else {
				lOperator = TRemoteFPWorker.generateFPOperator(lParam.getFieldStringValue("OperatorName"),
						lParam.getFieldStringValue("OperatorFirstName"),
						lParam.getFieldStringValue("OperatorFamilyName"));
				lNumber = lParam.getFieldStringValue("EcrNumber");
				lName = lParam.getFieldStringValue("CustomerName");
				lComment = lParam.getFieldStringValue("Comment");
				lpayment = TRemoteFPWorker.fpCurrPaymentFromUdrTab(lParam.getFieldTableValue("PaymentInfo"));
				try {
					locFP.cashIn(lOperator, lNumber, lName, lComment, lpayment);
					lReturn.addBooleanValue("Result", true);
				}
				catch (EFiscalPrinterException e) {
					lReturn.addBooleanValue("Result", false);
					lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
				}

			}

		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_cashIn"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja cashOut
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execCashOut(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		String lName,lComment;
		INumber lValue;
		UdrStruct lParam;
		IFiscalPrinter.IFPOperator lOperator;
		String lNumber;
		IFiscalPrinter.IFPCurrencyPayment[] lpayment;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			// This uses the same two forms as cashIn: a "Value" field for a single amount,
			// otherwise a "PaymentInfo" table of currency payments.
			if (lParam.hasField("Value")) {

				lOperator = TRemoteFPWorker.generateFPOperator(lParam.getFieldStringValue("OperatorName"),
						lParam.getFieldStringValue("OperatorFirstName"),
						lParam.getFieldStringValue("OperatorFamilyName"));
				lNumber = lParam.getFieldStringValue("EcrNumber");
				lName = lParam.getFieldStringValue("CustomerName");
				lComment = lParam.getFieldStringValue("Comment");
				lValue = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Value"));

				try {
					locFP.cashOut(lOperator, lNumber, lValue, lName,lComment);
					lReturn.addBooleanValue("Result", true);
				}
				catch (EFiscalPrinterException e) {
					lReturn.addBooleanValue("Result", false);
					lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
				}

			} else {
				lOperator = TRemoteFPWorker.generateFPOperator(lParam.getFieldStringValue("OperatorName"),
						lParam.getFieldStringValue("OperatorFirstName"),
						lParam.getFieldStringValue("OperatorFamilyName"));
				lNumber = lParam.getFieldStringValue("EcrNumber");
				lName = lParam.getFieldStringValue("CustomerName");
				lComment = lParam.getFieldStringValue("Comment");
				lpayment = TRemoteFPWorker.fpCurrPaymentFromUdrTab(lParam.getFieldTableValue("PaymentInfo"));
				try {
					locFP.cashOut(lOperator, lNumber, lName, lComment, lpayment);
					lReturn.addBooleanValue("Result", true);
				}
				catch (EFiscalPrinterException e) {
					lReturn.addBooleanValue("Result", false);
					lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
				}

			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_cashIn"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja displayMessage.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execDisplayMessage(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		String lText;
		Boolean lBoolean;
		UdrStruct lParam;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lText = lParam.getFieldStringValue("Message");
			lBoolean = lParam.getFieldBooleanValue("OperatorOnly");
			try {
				locFP.displayMessage(lText, lBoolean);
				lReturn.addBooleanValue("Result", true);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_displayMessage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja getDeviceDateTime.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execGetDeviceDateTime(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();
		IDateTime lDate;
		try {
			lDate = locFP.getDeviceDateTime();
			// The date is sent as the value of IDateTime.getTime(). A device exception is reported
			// in the reply and is not thrown.
			lOUT.addDateValue("DateTime", lDate.getTime());
			lReturn.addBooleanValue("Result", true);
			lReturn.addStructValue("Return", lOUT);
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja getMaxLinesCount.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execGetMaxLinesCount(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lOUT = new TBasicUdrStruct();
		TBasicUdrStruct lReturn = new TBasicUdrStruct();

		// This query has no parameters and no error path. It always replies Result=true with the
		// device's value.
		lOUT.addIntegerValue("MaxLinesCount", locFP.getMaxLinesCount());
		lReturn.addBooleanValue("Result", true);
		lReturn.addStructValue("Return", lOUT);

		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja isPackageFractionalQuantityAllowed.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execIsPackageFractionalQuantityAllowed(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();

		lOUT.addBooleanValue("IsPackageFractionalQuantityAllowed", locFP.isPackageFractionalQuantityAllowed());
		lReturn.addBooleanValue("Result", true);
		lReturn.addStructValue("Return", lOUT);

		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja isDepositInFirstLineAllowed.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execIsDepositInFirstLineAllowed(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();

		lOUT.addBooleanValue("IsDepositInFirstLineAllowed", locFP.isDepositInFirstLineAllowed());
		lReturn.addBooleanValue("Result", true);
		lReturn.addStructValue("Return", lOUT);

		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja isDepositReturnedInFirstLineAllowed.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execIsDepositReturnedInFirstLineAllowed(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();

		lOUT.addBooleanValue("IsDepositReturnedInFirstLineAllowed", locFP.isDepositReturnedInFirstLineAllowed());
		lReturn.addBooleanValue("Result", true);
		lReturn.addStructValue("Return", lOUT);

		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja isDepositAsOnlyItemAllowed.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execIsDepositAsOnlyItemAllowed(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();

		lOUT.addBooleanValue("IsDepositAsOnlyItemAllowed", locFP.isDepositAsOnlyItemAllowed());
		lReturn.addBooleanValue("Result", true);
		lReturn.addStructValue("Return", lOUT);

		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja isZeroTotalizersAllowed.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execIsZeroTotalizersAllowed(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();

		lOUT.addBooleanValue("IsZeroTotalizersAllowed", locFP.isZeroTotalizersAllowed());
		lReturn.addBooleanValue("Result", true);
		lReturn.addStructValue("Return", lOUT);

		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja isCashCalculated.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execIsCashCalculated(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();

		lOUT.addBooleanValue("IsCashCalculated", locFP.isCashCalculated());
		lReturn.addBooleanValue("Result", true);
		lReturn.addStructValue("Return", lOUT);

		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja isInTransaction.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execIsInTransaction(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();

		try {
			lOUT.addBooleanValue("IsInTransaction", locFP.isInTransaction());
			lReturn.addBooleanValue("Result", true);
			lReturn.addStructValue("Return", lOUT);
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja paperFeed.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPaperFeed(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		int lCount;
		UdrStruct lParam;

		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lCount = lParam.getFieldIntegerValue("LineCount");
			try {
				locFP.paperFeed(lCount);
				lReturn.addBooleanValue("Result", true);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_paperFeed"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printDailyReport.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintDailyReport(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();

		try {
			// The daily report is always requested with a null argument. The request carries no
			// parameters.
			locFP.printDailyReport(null);
			lReturn.addBooleanValue("Result", true);
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printSubTotal.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintSubTotal(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();

		try {
			locFP.printSubTotal();
			lReturn.addBooleanValue("Result", true);
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printTotalCash.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintTotalCash(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();

		try {
			locFP.printTotalCash();
			lReturn.addBooleanValue("Result", true);
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
			lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja openDrawer.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execOpenDrawer(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
			// There is no catch here, so the reply is Result=true whenever openDrawer returns.
			locFP.openDrawer();
			lReturn.addBooleanValue("Result", true);
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja getRecItemRoundupMethod.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execGetRecItemRoundupMethod(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		TBasicUdrStruct lOUT = new TBasicUdrStruct();
		IFiscalPrinter.FPRecItemRoundupMethod lMethod;
		lMethod = locFP.getRecItemRoundupMethod();
		// Only the three known methods produce a "RoundupMethod" field. Any other value leaves
		// "Return" empty, while Result is still true.
		switch (lMethod) {
		case DISCOUNT_IN_PRICE:
			lOUT.addStringValue("RoundupMethod", new String("InPrice")); //$NON-NLS-1$
			break;
		case DISCOUNT_IN_VALUE_1:
			lOUT.addStringValue("RoundupMethod", new String("InValue1")); //$NON-NLS-1$
			break;
		case DISCOUNT_IN_VALUE_2:
			lOUT.addStringValue("RoundupMethod", new String("InValue2")); //$NON-NLS-1$
			break;
		default:
		}
		lReturn.addBooleanValue("Result", true);
		lReturn.addStructValue("Return", lOUT);
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja getPrinterStatus.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execGetPrinterStatus(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		IFiscalPrinter.IFPStatus lFPstatus;
		UdrStruct lParam;
		UdrStruct lUDR;
		int lInt;

		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			// "StatusRequest" is passed to the device unchanged. The status is converted to UDR
			// only when the call succeeds.
			lInt = lParam.getFieldIntegerValue("StatusRequest");
			try {
				lFPstatus = locFP.getPrinterStatus(lInt);
				lReturn.addBooleanValue("Result", true);
				lUDR = TRemoteFPWorker.fpStatus2Udr(lFPstatus);
				lReturn.addStructValue("Return", lUDR);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_getPrinterStatus"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja initialize.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execInitialize(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();

		try {
			// On a device failure the reply carries only Result=false, without an "Exception"
			// struct.
			locFP.initialize();
			lReturn.addBooleanValue("Result", true);
		} catch (EFiscalPrinterException e) {
			lReturn.addBooleanValue("Result", false);
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printCustomReport.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintCustomShiftReport(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPCustomShiftReportDef lRaportDef;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			try {
				// The whole "Params" struct is converted into the report definition, so its fields
				// must match what fpShiftReportFromUdr reads.
				lRaportDef = TRemoteFPWorker.fpShiftReportFromUdr(lParam);
				locFP.printCustomReport(lRaportDef);
				lReturn.addBooleanValue("Result", true);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_printCustomShiftReport"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printPeriodicReport.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintPeriodicReport(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IDateTime lStartDate;
		IDateTime lEndDate;
		IFiscalPrinter.FPPeriodicReportType lReportType;
		IFiscalPrinter.FPPeriodicReportType lType;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lStartDate = TDateTimeFactory.createDateTime(
					lParam.getFieldDateValue("StartDate"));
			lEndDate = TDateTimeFactory.createDateTime(
					lParam.getFieldDateValue("EndDate"));
			lType = IFiscalPrinter.FPPeriodicReportType.FULL;
			// "Type" 0 selects a FULL report. Any other integer, for example 1 or -1, selects
			// SUMMARY.
			if (lParam.getFieldIntegerValue("Type") == 0) {
				lReportType = IFiscalPrinter.FPPeriodicReportType.FULL;
			} else {
				lReportType = IFiscalPrinter.FPPeriodicReportType.SUMMARY;
			}
			try {
				locFP.printPeriodicReport(lStartDate, lEndDate, lReportType);
				lReturn.addBooleanValue("Result", true);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_printPeriodicReport"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printRecItem.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintRecItem(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPTransactionId lTransId;
		String lName, lUnitName;
		IFiscalPrinter.IFPVatRate lVatRate;
		INumber lQuant, lPrice;
		IFiscalPrinter.IFPDiscount lDiscount;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lTransId = getTransIdFromInt(lParam.getFieldIntegerValue("ReceiptId"));
			lName = lParam.getFieldStringValue("Name");
			lUnitName = lParam.getFieldStringValue("UnitName");
			lVatRate = TRemoteFPWorker.fpVatRateFromUdr(lParam.getFieldStructValue("VatRate"));
			lQuant = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Amount"));
			lPrice = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Price"));
			lDiscount = TRemoteFPWorker.fpDiscountFromUdr(lParam.getFieldStructValue("Discount"));
			try {
				// The last three arguments are always null, null and false. Only the fields read
				// above come from the client.
				locFP.printRecItem(lTransId, lName, lUnitName, lVatRate, lQuant, lPrice, lDiscount, null, null, false);
				lReturn.addBooleanValue("Result", true);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_printRecItem"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja stornoRecItem.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execStornoRecItem(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPTransactionId lTransId;
		String lName, lUnitName;
		IFiscalPrinter.IFPVatRate lVatRate;
		INumber lQuant, lPrice;
		IFiscalPrinter.IFPDiscount lDiscount;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lTransId = getTransIdFromInt(lParam.getFieldIntegerValue("ReceiptId"));
			lName = lParam.getFieldStringValue("Name");
			lUnitName = lParam.getFieldStringValue("UnitName");
			lVatRate = TRemoteFPWorker.fpVatRateFromUdr(lParam.getFieldStructValue("VatRate"));
			lQuant = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Amount"));
			lPrice = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Price"));
			lDiscount = TRemoteFPWorker.fpDiscountFromUdr(lParam.getFieldStructValue("Discount"));
			try {
				locFP.stornoRecItem(lTransId, lName, lUnitName, lVatRate, lQuant, lPrice, lDiscount);
				lReturn.addBooleanValue("Result", true);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_printRecItem"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printRecPackage.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintRecPackage(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPTransactionId lTransId;
		String lName;
		INumber lQuant, lPrice;
		IFiscalPrinter.IFPDiscount lDiscount;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lTransId = getTransIdFromInt(lParam.getFieldIntegerValue("ReceiptId"));
			lName = lParam.getFieldStringValue("Name");
			lQuant = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Amount"));
			lPrice = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Price"));
			lDiscount = TRemoteFPWorker.fpDiscountFromUdr(lParam.getFieldStructValue("Discount"));
			try {
				locFP.printRecPackage(lTransId, lName, lQuant, lPrice, lDiscount);
				lReturn.addBooleanValue("Result", true);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_printRecPackage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja stornoRecPackage.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execStornoRecPackage(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		IFiscalPrinter.IFPTransactionId lTransId;
		String lName;
		INumber lQuant, lPrice;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lTransId = getTransIdFromInt(lParam.getFieldIntegerValue("ReceiptId"));
			lName = lParam.getFieldStringValue("Name");
			lQuant = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Amount"));
			lPrice = TNumbersFactory.createNumber(lParam.getFieldBigDecimalValue("Price"));
			try {
				locFP.stornoRecPackage(lTransId, lName, lQuant, lPrice);
				lReturn.addBooleanValue("Result", true);
			} catch (EFiscalPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_stornoRecPackage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printRTAP.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintRTAP(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		ICardPaymentPrinter.IEFTPrintableData lData;
		boolean lCopy;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lData = TRemoteFPWorker.eftPrintableDataFromUdr(lParam);
			lCopy = false;
			// "Copy" is optional. A missing or unreadable field leaves it false, so the original
			// print is the default.
			try {
				lCopy = lParam.getFieldBooleanValue("Copy");
			} catch(Exception e) {}
			try {
				locFP.printRTAP(lData, lCopy);
				lReturn.addBooleanValue("Result", true);
			} catch (ECardPaymentPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_stornoRecPackage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printRTAN.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintRTAN(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		ICardPaymentPrinter.IEFTPrintableData lData;
		boolean lCopy;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lData = TRemoteFPWorker.eftPrintableDataFromUdr(lParam);
			lCopy = false;
			// This is the same optional "Copy" handling as printRTAP: it defaults to false when
			// the field is absent.
			try {
				lCopy = lParam.getFieldBooleanValue("Copy");
			} catch(Exception e) {}
			try {
				locFP.printRTAN(lData, lCopy);
				lReturn.addBooleanValue("Result", true);
			} catch (ECardPaymentPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_stornoRecPackage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printRTAS.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintRTAS(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		ICardPaymentPrinter.IEFTPrintableData lData;
		boolean lCopy;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lData = TRemoteFPWorker.eftPrintableDataFromUdr(lParam);
			lCopy = false;
			// This is the same optional "Copy" handling as printRTAP: it defaults to false when
			// the field is absent.
			try {
				lCopy = lParam.getFieldBooleanValue("Copy");
			} catch(Exception e) {}
			try {
				locFP.printRTAS(lData, lCopy);
				lReturn.addBooleanValue("Result", true);
			} catch (ECardPaymentPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_stornoRecPackage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printRTC.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintRTC(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		ICardPaymentPrinter.IEFTPrintableData lData;
		boolean lCopy;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lData = TRemoteFPWorker.eftPrintableDataFromUdr(lParam);
			lCopy = false;
			// This is the same optional "Copy" handling as printRTAP: it defaults to false when
			// the field is absent.
			try {
				lCopy = lParam.getFieldBooleanValue("Copy");
			} catch(Exception e) {}
			try {
				locFP.printRTC(lData, lCopy);
				lReturn.addBooleanValue("Result", true);
			} catch (ECardPaymentPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_stornoRecPackage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printRTD.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintRTD(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		ICardPaymentPrinter.IEFTPrintableData lData;
		boolean lCopy;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lData = TRemoteFPWorker.eftPrintableDataFromUdr(lParam);
			lCopy = false;
			// This is the same optional "Copy" handling as printRTAP: it defaults to false when
			// the field is absent.
			try {
				lCopy = lParam.getFieldBooleanValue("Copy");
			} catch(Exception e) {}
			try {
				locFP.printRTD(lData, lCopy);
				lReturn.addBooleanValue("Result", true);
			} catch (ECardPaymentPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_stornoRecPackage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie sterujące drukarką fiskalną. Funkcja printRTE.
	 * 
	 * @param aUdrStruct
	 *            Obiekt zwierający polecenie do wykonania
	 * @return Obiekt typu TBasicUdrStruct zawierający polecenia wykonane i ich wynik
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintRTE(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
		UdrStruct lParam;
		ICardPaymentPrinter.IEFTPrintableData lData;
		boolean lCopy;
		try {
			lParam = aUdrStruct.getFieldStructValue("Params");
			lData = TRemoteFPWorker.eftPrintableDataFromUdr(lParam);
			lCopy = false;
			// This is the same optional "Copy" handling as printRTAP: it defaults to false when
			// the field is absent.
			try {
				lCopy = lParam.getFieldBooleanValue("Copy");
			} catch(Exception e) {}
			try {
				locFP.printRTE(lData, lCopy);
				lReturn.addBooleanValue("Result", true);
			} catch (ECardPaymentPrinterException e) {
				lReturn.addBooleanValue("Result", false);
				lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(e));
			}
		} catch (UdrException e) {
			throw new EFiscalPrinterConfigException(Messages.getInstance().getString(
					"TShareableFiscalPrinter.Brak_parametrow_dla_funkcji_stornoRecPackage"), e); //$NON-NLS-1$
		}
		return lReturn;
	}

	/**
	 * Wykonuje polecenie drukowania komunikatu do drukarki kuchennej
	 * @param aUdrStruct struktura UDR z parametrami drukowania dokumentu
	 * @return struktura UDR z wynikami drukowania dokumentu
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintKitchenDoc(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
			try {
				// Kitchen document failures come as EKitchenDocException and are reported in the
				// reply, not thrown.
				IDocDisplay lData = TRemoteFPWorker.kitchenDocPrintableDataFromUdr(aUdrStruct.getFieldStructValue("Params"));
				try {
					locFP.printKitchenDoc(lData);
					lReturn.addBooleanValue("Result", true);
				} catch(EKitchenDocException aExc) {
					lReturn.addBooleanValue("Result", false);
					lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(aExc));
				}
			} catch (UdrException e) {
				throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji") + "execPrintKitchenDoc", e); //$NON-NLS-1$
			}
		
		return lReturn;
	}

	/**
	 * Wykonuje polecenie drukowania rachunku wstępnego z pozycjami sprzedaży.
	 * @param aUdrStruct struktura UDR z parametrami drukowania dokumentu
	 * @return struktura UDR z wynikami drukowania dokumentu
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintPreliminaryBill(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
			try {
				IFPPreliminaryBill lBill = TRemoteFPWorker.preliminaryBillFromUdr(aUdrStruct.getFieldStructValue("Params"));
				try {
					locFP.printPreliminaryBill(lBill);
					lReturn.addBooleanValue("Result", true);
				} catch(EFiscalPrinterException aExc) {
					lReturn.addBooleanValue("Result", false);
					lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(aExc));
				}
			} catch (UdrException e) {
				throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji") + "execPreliminaryBill", e); //$NON-NLS-1$
			}
		
		return lReturn;
	}
	
	/**
	 * Wykonuje polecenie drukowania numeru zamówienia.
	 * @param aUdrStruct struktura UDR z parametrami drukowania dokumentu
	 * @return struktura UDR z wynikami drukowania dokumentu
	 * @throws EFiscalPrinterConfigException
	 */
	private UdrStruct execPrintOrderNumber(final UdrStruct aUdrStruct) throws EFiscalPrinterConfigException {
		TBasicUdrStruct lReturn = new TBasicUdrStruct();
			try {
				UdrStruct lParams = aUdrStruct.getFieldStructValue("Params");
				// "Number" is read as an int and passed on unchanged, together with "Cashier" and
				// "TableNo".
				int lOrderNumber = lParams.getFieldIntegerValue("Number");
				String lCashier = lParams.getFieldStringValue("Cashier");
				String lTableNo = lParams.getFieldStringValue("TableNo");
				
				try {
					locFP.printOrderNumber(lOrderNumber, lCashier, lTableNo);
					lReturn.addBooleanValue("Result", true);
				} catch(EOrderNumberException aExc) {
					lReturn.addBooleanValue("Result", false);
					lReturn.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(aExc));
				}
			} catch (UdrException e) {
				throw new EFiscalPrinterConfigException(
					Messages.getInstance().getString("TShareableFiscalPrinter.Brak_parametrow_dla_funkcji") + "execPrintOrderNumber", e); //$NON-NLS-1$
			}
		
		return lReturn;
	}

	/**
	 * Map obsługująca identyfikatory transakcji
	 */
	private ConcurrentHashMap<String, IFiscalPrinter.IFPTransactionId> locMap = new ConcurrentHashMap<String, IFiscalPrinter.IFPTransactionId>();

	/**
	 * Liczniki identyfikatorów transakcji
	 */
	private int counter = 0;

	/**
	 * Konwertuje oryginalny identyfikator transakcji drukarki na unikalny integer.
	 * 
	 * @param id
	 *            Oryginalny identyfikator transakcji drukarki
	 * @return Integer mapowany na identyfikator
	 */
	private Integer mapId2Int(final IFiscalPrinter.IFPTransactionId id) {
		// Ids are handed out from a per-instance counter that starts at 0 and only grows, so the
		// first receipt gets 0, the next 1, and so on. An id is never reused while this object
		// lives, even after its mapping is removed. The counter is an int, so it wraps to negative
		// values after Integer.MAX_VALUE receipts.
		Integer lInt = new Integer(counter++);
		// The map is keyed by the decimal text of the id, for example "0" or "1". Lookups and
		// removals therefore have to convert the Integer to a String the same way to find the
		// entry.
		locMap.put(lInt.toString(),id);
		return lInt;
	}

	/**
	 * Uzyskuje identyfikator transcakji drukarki fiskalnej o podanym unikalnym identyfikatorze.
	 * 
	 * @param ind
	 *            Unikalny integerowy identyfikatr transakcji drukarki
	 * @return null jeśli transakcja nie jest zmapowana do obejktu lub zmapowany obiekt w innym przypadku
	 */
	private IFiscalPrinter.IFPTransactionId getTransIdFromInt(final Integer ind) {
		IFiscalPrinter.IFPTransactionId lId;
		
		// An id that was never issued, or whose receipt was already ended, yields null. That null
		// is then passed on unchanged to the device call that receives it.
		lId = locMap.get(ind.toString());
		return lId;
	}

	/**
	 * Usuwa mapowanie identyfikatora transakcji o podanym unikalnym identyfikatorze
	 * 
	 * @param ind
	 *            Unikalny integerowy identyfikator transakcji drukarki
	 */
	private void removeFromMap(final Integer ind) {
		locMap.remove(ind.toString());
	}

	/**
	 * Zwraca obiekt wykonywanego aktualnie zadania zarządzającego.
	 * 
	 * @return Obiekt wykonywanego aktualnie zadania zarządzającego
	 */
	private IShareableTask getShareableTask() {
		return locShareableTask;
	}

	/**
	 * Ustawia obiekt wykonywanego aktualnie zadania zarządzającego.
	 * 
	 * @param shareableTask
	 *            Obiekt wykonywanego aktualnie zadania zarządzającego
	 */
	private void setShareableTask(final IShareableTask shareableTask) {
		this.locShareableTask = shareableTask;
	}
}
