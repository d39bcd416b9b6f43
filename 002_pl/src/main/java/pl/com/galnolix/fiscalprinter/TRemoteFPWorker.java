/*
 * Converts fiscal-printer commands, replies and domain objects to and from UdrStruct and UdrTable
 * records whose fields are keyed by fixed string names. A request starts with createUdr, which
 * stores the wire name from getCommandName under "Function". A reply is checked with isResultOK,
 * and generateException turns its "Exception" struct back into an EFiscalPrinterException. Most
 * writers named ...2Udr or ...2UdrTab have a matching reader named ...FromUdr, and both must use
 * the same keys and field types, so renaming a key on one side breaks the other. Readers for
 * bills, kitchen documents and their items return views that read the struct on every getter call
 * and fall back to fixed defaults when a read fails.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPDiscountType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCashInOutByExtType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCurrencyPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPStatus;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTotalizer;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay.IDocDisplayItem;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static, stateless helpers and shares no fields between calls, so any method can be
 * called from any thread and in any order. It is package-private, so only code in this package
 * uses it.
 */
class TRemoteFPWorker {

	/**
	 * Every command that can travel in a request. getCommandName and getCommandByName translate
	 * between these constants and their capitalised wire names. A new constant needs a case in
	 * both methods; without one it can only end in their EFiscalPrinterConfigException.
	 */
	enum FPCommandType { beginFiscalReceipt, cancelReceipt, cashIn, cashOut, closeConnection, displayMessage, endFiscalReceipt, getDeviceDateTime,
						 getMaxLinesCount, getPrinterStatus, getRecItemRoundupMethod, initialize, isCashCalculated,
						 isDepositAsOnlyItemAllowed, isDepositInFirstLineAllowed, isDepositReturnedInFirstLineAllowed, isInTransaction, 
						 isPackageFractionalQuantityAllowed, operatorLogOff,
						 operatorLogOn, paperFeed, printCustomReport, printDailyReport, printPeriodicReport, printRecItem, 
						 printRecPackage, printSubTotal, printTotalCash, setParams, stornoRecItem, stornoRecPackage, openDrawer,
						 printRTAP, printRTAS, printRTAN, printRTC, printRTD, printRTE, isZeroTotalizersAllowed,
						 printKitchenDoc, printPreliminaryBill, printOrderNumber };

	/**
	 * Maps a command constant to the string written under "Function". Each wire name is the
	 * constant's name with its first letter upper-cased, for example printRecItem gives
	 * "PrintRecItem".
	 */
	static String getCommandName(FPCommandType command_type) throws EFiscalPrinterConfigException {

		// A switch on a null enum value throws NullPointerException before any case is tried, so
		// callers must pass a real constant.
		switch(command_type) {
		
			case beginFiscalReceipt: {
				// new String builds a fresh object on each call, so results must be compared with
				// equals or compareToIgnoreCase, never with ==.
				return new String("BeginFiscalReceipt");
			}
			case cancelReceipt: {
				return new String("CancelReceipt");
			}
			case cashIn: {
				return new String("CashIn");
			}
			case cashOut: {
				return new String("CashOut");
			}
			case closeConnection: {
				return new String("CloseConnection");
			}
			case displayMessage: {
				return new String("DisplayMessage");
			}
			case endFiscalReceipt: {
				return new String("EndFiscalReceipt");
			}
			case getDeviceDateTime: {
				return new String("GetDeviceDateTime");
			}
			case getMaxLinesCount: {
				return new String("GetMaxLinesCount");
			}
			case getPrinterStatus: {
				return new String("GetPrinterStatus");
			}
			case getRecItemRoundupMethod: {
				return new String("GetRecItemRoundupMethod");
			}
			case initialize: {
				return new String("Initialize");
			}
			case isCashCalculated: {
				return new String("IsCashCalculated");
			}
			case isDepositAsOnlyItemAllowed: {
				return new String("IsDepositAsOnlyItemAllowed");
			}
			case isDepositInFirstLineAllowed: {
				return new String("IsDepositInFirstLineAllowed");
			}
			case isDepositReturnedInFirstLineAllowed: {
				return new String("IsDepositReturnedInFirstLineAllowed");
			}
			case isInTransaction: {
				return new String("IsInTransaction");
			}
			case isPackageFractionalQuantityAllowed: {
				return new String("IsPackageFractionalQuantityAllowed");
			}
			case openDrawer: {
				return new String("OpenDrawer");
			}
			case operatorLogOff: {
				return new String("OperatorLogOff");
			}
			case operatorLogOn: {
				return new String("OperatorLogOn");
			}
			case paperFeed: {
				return new String("PaperFeed");
			}
			case printCustomReport: {
				return new String("PrintCustomReport");
			}
			case printDailyReport: {
				return new String("PrintDailyReport");
			}
			case printPeriodicReport: {
				return new String("PrintPeriodicReport");
			}
			case printRecItem: {
				return new String("PrintRecItem");
			}
			case printRecPackage: {
				return new String("PrintRecPackage");
			}
			case printRTAP: {
				return new String("PrintRTAP");
			}
			case printRTAS: {
				return new String("PrintRTAS");
			}
			case printRTC: {
				return new String("PrintRTC");
			}
			case printRTD: {
				return new String("PrintRTD");
			}
			case printRTE: {
				return new String("PrintRTE");
			}
			case printSubTotal: {
				return new String("PrintSubTotal");
			}
			case printTotalCash: {
				return new String("PrintTotalCash");
			}
			case setParams: {
				return new String("SetParams");
			}
			case stornoRecItem: {
				return new String("StornoRecItem");
			}
			case stornoRecPackage: {
				return new String("StornoRecPackage");
			}
			case isZeroTotalizersAllowed: {
				return new String("IsZeroTotalizersAllowed");
			}
			case printKitchenDoc: {
				return new String("PrintKitchenDoc");
			}
			case printPreliminaryBill: {
				return new String("PrintPreliminaryBill");
			}
			case printOrderNumber: {
				return new String("PrintOrderNumber");
			}
		}
		
		// Reached by any constant that has no case above. The message text comes from the
		// localized Messages bundle under this key.
		throw new EFiscalPrinterConfigException(Messages.getInstance().getString("TRemoteFPWorker.Nieprawidlowy_typ_rozkazu"));
	}

	/**
	 * Reverse of getCommandName: the name is tested against each wire name in turn with
	 * compareToIgnoreCase, and the first match wins. Case does not matter, so "cashin", "CASHIN"
	 * and "CashIn" all give FPCommandType.cashIn. A null name throws NullPointerException at the
	 * first comparison.
	 */
	static FPCommandType getCommandByName(String command_name) throws EFiscalPrinterConfigException {

		// compareToIgnoreCase returns 0 only for an exact match apart from case. A leading or
		// trailing space makes the match fail, so names are not trimmed.
		if(command_name.compareToIgnoreCase("BeginFiscalReceipt") == 0) {
			
			return FPCommandType.beginFiscalReceipt;
		}

		if(command_name.compareToIgnoreCase("CancelReceipt") == 0) {
			
			return FPCommandType.cancelReceipt;
		}

		if(command_name.compareToIgnoreCase("CashIn") == 0) {
			
			return FPCommandType.cashIn;
		}

		if(command_name.compareToIgnoreCase("CashOut") == 0) {
			
			return FPCommandType.cashOut;
		}

		if(command_name.compareToIgnoreCase("CloseConnection") == 0) {
			
			return FPCommandType.closeConnection;
		}

		if(command_name.compareToIgnoreCase("DisplayMessage") == 0) {
			
			return FPCommandType.displayMessage;
		}

		if(command_name.compareToIgnoreCase("EndFiscalReceipt") == 0) {
			
			return FPCommandType.endFiscalReceipt;
		}

		if(command_name.compareToIgnoreCase("GetDeviceDateTime") == 0) {
			
			return FPCommandType.getDeviceDateTime;
		}

		if(command_name.compareToIgnoreCase("GetMaxLinesCount") == 0) {
			
			return FPCommandType.getMaxLinesCount;
		}

		if(command_name.compareToIgnoreCase("GetPrinterStatus") == 0) {
			
			return FPCommandType.getPrinterStatus;
		}

		if(command_name.compareToIgnoreCase("GetRecItemRoundupMethod") == 0) {
			
			return FPCommandType.getRecItemRoundupMethod;
		}

		if(command_name.compareToIgnoreCase("Initialize") == 0) {
			
			return FPCommandType.initialize;
		}

		if(command_name.compareToIgnoreCase("IsCashCalculated") == 0) {
			
			return FPCommandType.isCashCalculated;
		}

		if(command_name.compareToIgnoreCase("IsDepositAsOnlyItemAllowed") == 0) {
			
			return FPCommandType.isDepositAsOnlyItemAllowed;
		}

		if(command_name.compareToIgnoreCase("IsDepositInFirstLineAllowed") == 0) {
			
			return FPCommandType.isDepositInFirstLineAllowed;
		}

		if(command_name.compareToIgnoreCase("IsDepositReturnedInFirstLineAllowed") == 0) {
			
			return FPCommandType.isDepositReturnedInFirstLineAllowed;
		}

		if(command_name.compareToIgnoreCase("IsInTransaction") == 0) {
			
			return FPCommandType.isInTransaction;
		}

		if(command_name.compareToIgnoreCase("IsPackageFractionalQuantityAllowed") == 0) {
			
			return FPCommandType.isPackageFractionalQuantityAllowed;
		}

		if(command_name.compareToIgnoreCase("OpenDrawer") == 0) {
			
			return FPCommandType.openDrawer;
		}
		if(command_name.compareToIgnoreCase("OperatorLogOff") == 0) {
			
			return FPCommandType.operatorLogOff;
		}

		if(command_name.compareToIgnoreCase("OperatorLogOn") == 0) {
			
			return FPCommandType.operatorLogOn;
		}

		if(command_name.compareToIgnoreCase("PaperFeed") == 0) {
			
			return FPCommandType.paperFeed;
		}

		if(command_name.compareToIgnoreCase("PrintCustomReport") == 0) {
			
			return FPCommandType.printCustomReport;
		}

		if(command_name.compareToIgnoreCase("PrintDailyReport") == 0) {
			
			return FPCommandType.printDailyReport;
		}

		if(command_name.compareToIgnoreCase("PrintPeriodicReport") == 0) {
			
			return FPCommandType.printPeriodicReport;
		}

		if(command_name.compareToIgnoreCase("PrintRecItem") == 0) {
			
			return FPCommandType.printRecItem;
		}

		if(command_name.compareToIgnoreCase("PrintRecPackage") == 0) {
			
			return FPCommandType.printRecPackage;
		}

		if(command_name.compareToIgnoreCase("PrintRTAP") == 0) {
			
			return FPCommandType.printRTAP;
		}

		if(command_name.compareToIgnoreCase("PrintRTAS") == 0) {
			
			return FPCommandType.printRTAS;
		}

		if(command_name.compareToIgnoreCase("PrintRTC") == 0) {
			
			return FPCommandType.printRTC;
		}

		if(command_name.compareToIgnoreCase("PrintRTD") == 0) {
			
			return FPCommandType.printRTD;
		}

		if(command_name.compareToIgnoreCase("PrintRTE") == 0) {
			
			return FPCommandType.printRTE;
		}

		if(command_name.compareToIgnoreCase("PrintSubTotal") == 0) {
			
			return FPCommandType.printSubTotal;
		}

		if(command_name.compareToIgnoreCase("PrintTotalCash") == 0) {
			
			return FPCommandType.printTotalCash;
		}

		if(command_name.compareToIgnoreCase("SetParams") == 0) {
			
			return FPCommandType.setParams;
		}

		if(command_name.compareToIgnoreCase("StornoRecItem") == 0) {
			
			return FPCommandType.stornoRecItem;
		}

		if(command_name.compareToIgnoreCase("StornoRecPackage") == 0) {
			
			return FPCommandType.stornoRecPackage;
		}

		if(command_name.compareToIgnoreCase("IsZeroTotalizersAllowed") == 0) {
			
			return FPCommandType.isZeroTotalizersAllowed;
		}

		if(command_name.compareToIgnoreCase("PrintKitchenDoc") == 0) {
			
			return FPCommandType.printKitchenDoc;
		}

		if(command_name.compareToIgnoreCase("PrintPreliminaryBill") == 0) {
			
			return FPCommandType.printPreliminaryBill;
		}

		if(command_name.compareToIgnoreCase("PrintOrderNumber") == 0) {
			
			return FPCommandType.printOrderNumber;
		}

		// The bad name is appended to the localized message. For input "Foo" the text ends in
		// "Foo", which shows the caller exactly what was received.
		throw new EFiscalPrinterConfigException(Messages.getInstance().getString("TRemoteFPWorker.Nieprawidlowa_nazwa_rozkazu_") + command_name);
	}
	
	/**
	 * Starts a request record. It holds only the "Function" field, and callers add the command's
	 * arguments to the returned struct afterwards.
	 */
	static TBasicUdrStruct createUdr(FPCommandType command_type) throws EFiscalPrinterConfigException {
		
		TBasicUdrStruct command = new TBasicUdrStruct();
		
		// getCommandName can throw before anything is added, so an unmapped command never produces
		// a half-built struct.
		command.addStringValue("Function", getCommandName(command_type));
		
		return command;
	}

	/**
	 * Reads the boolean "Result" field of a reply. A reply whose field cannot be read counts as a
	 * failure, so callers never have to handle UdrException here.
	 */
	static boolean isResultOK(UdrStruct response) {
		
		try {
			// The value is unboxed straight into the boolean return.
			return response.getFieldBooleanValue("Result");
		}
		catch(UdrException excp) {
			// Treating a missing or malformed "Result" as false sends the caller down its error
			// path. It is usually followed by generateException.
			return false;
		}
	}
	
	/**
	 * Rebuilds the exception described by the reply's nested "Exception" struct and throws it. It
	 * returns normally without throwing when there is no "Message" field, or when any read raises
	 * UdrException, because that catch is empty. A caller therefore cannot rely on this method
	 * alone to stop after a failed reply.
	 */
	static void generateException(UdrStruct response) throws EFiscalPrinterException {
		
		try {
			EFiscalPrinterException fpExcp = null;
	
			String message = null;
			String cause_message = null;
			Integer excp_type = null;
			Integer excp_native_code = null;
			String excp_native_message = null;
	
			// If the reply has no "Exception" struct, this read raises UdrException and the empty
			// catch below ends the method quietly.
			UdrStruct exception_excp = response.getFieldStructValue("Exception"); 
					
			// Every field is optional. Each stays null unless hasField reports it, so the checks
			// below can tell "absent" apart from an empty value.
			if(exception_excp.hasField("Message")) {
				message = exception_excp.getFieldStringValue("Message");
			}
	
			if(exception_excp.hasField("CauseMessage")) {
				cause_message = exception_excp.getFieldStringValue("CauseMessage");
			}
	
			if(exception_excp.hasField("Type")) {
				excp_type = exception_excp.getFieldIntegerValue("Type");
			}
			if(exception_excp.hasField("NativeCode")) {
				excp_native_code = exception_excp.getFieldIntegerValue("NativeCode");
			}
			if(exception_excp.hasField("NativeMessage")) {
				excp_native_message = exception_excp.getFieldStringValue("NativeMessage");
			}
			// How much is rebuilt depends on which fields are present. Message only gives a plain
			// exception. Message and CauseMessage give one with a cause. Adding Type also attaches
			// an error description. Type without CauseMessage is ignored.
			if(message != null) {
				if(cause_message != null) {
					
					if(excp_type != null) {
						// NativeCode and NativeMessage are optional even when Type is present, and
						// default to 0 and "". For example, Type=2 with no native fields gives
						// TRANSACTION_ERROR, code 0 and an empty native message.
						int native_code = 0;
						String native_message = "";
						
						if(excp_native_code != null) native_code = excp_native_code.intValue(); 
						if(excp_native_message != null) native_message = excp_native_message;
						
						// The cause is rebuilt as a plain Exception that carries only the text, so
						// the original cause's class and stack trace are not available on this
						// side.
						fpExcp = new EFiscalPrinterException(message,
								new TFPErrorDescription(fpErrorTypeFromInt(excp_type),
											native_code,
											native_message),
								new Exception(cause_message));				
					}
					else {
						// Without a Type there is no error description to attach, so only the
						// message and the cause text are kept.
						fpExcp = new EFiscalPrinterException(message, new Exception(cause_message));
					}
				}
				else {
					// With no CauseMessage, only the message survives.
					fpExcp = new EFiscalPrinterException(message);
				}
				// The throw sits inside the try. EFiscalPrinterException is not a UdrException, so
				// the catch below does not swallow it.
				throw fpExcp;
			}
		}
		catch(UdrException excp) {
		}
	}

	/**
	 * Writes an EFiscalPrinterException into the struct shape that generateException reads.
	 * "Type", "NativeCode" and "NativeMessage" are always written here, so the rebuilt exception
	 * carries an error description whenever a cause was also written.
	 */
	static UdrStruct generateUdrFromException(EFiscalPrinterException fpExcp) {
		
		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		String cause_msgs = "";
		
		// A null message is passed on as it is. How addStringValue treats null is up to
		// TBasicUdrStruct.
		udr.addStringValue("Message", fpExcp.getMessage());
		
		// The loop walks the whole cause chain. For a chain A → B → C it collects B's and C's
		// messages, each followed by the platform line separator.
		Throwable throwable = fpExcp.getCause();
		
		while(throwable != null) {
			cause_msgs += throwable.getMessage();
			cause_msgs += System.getProperty("line.separator");
			
			throwable = throwable.getCause();
		}

		// The collected text is only used to test whether any cause exists. String concatenation
		// turns a null message into "null", so any cause at all makes the length positive. Only
		// the direct cause's message is written, so in the A → B → C example "CauseMessage" holds
		// B's text alone.
		if(cause_msgs.length() > 0) {

			udr.addStringValue("CauseMessage", fpExcp.getCause().getMessage());
		}

		// error_desc is used without a null check, so this method expects every exception it
		// receives to carry an error description.
		IFPErrorDescription error_desc = fpExcp.getErrorDescription();
		
		// The enum is stored as an int through fpErrorType2Int, and generateException reverses it
		// with fpErrorTypeFromInt. Both mappings must change together.
		udr.addIntegerValue("Type", fpErrorType2Int(error_desc.getType()));
		udr.addIntegerValue("NativeCode", new Integer(error_desc.getNativeErrorCode()));
		udr.addStringValue("NativeMessage", error_desc.getMessage());
		
		return udr;
	}
	
	/**
	 * Same layout as the fiscal-printer variant but without "Type" or the native fields.
	 * generateException therefore rebuilds this kind as an EFiscalPrinterException without an
	 * error description.
	 */
	static UdrStruct generateUdrFromException(ECardPaymentPrinterException excp) {

		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		// Same cause-chain test as above: any cause at all makes the text non-empty, and only the
		// direct cause's message is stored.
		String cause_msgs = "";
		
		udr.addStringValue("Message", excp.getMessage());
		
		Throwable throwable = excp.getCause();
		
		while(throwable != null) {
			cause_msgs += throwable.getMessage();
			cause_msgs += System.getProperty("line.separator");
			
			throwable = throwable.getCause();
		}

		if(cause_msgs.length() > 0) {

			udr.addStringValue("CauseMessage", excp.getCause().getMessage());
		}

		return udr;
	}

	/**
	 * Kitchen-document variant. It writes "Message" and, when a cause exists, only the direct
	 * cause's "CauseMessage", exactly as the card-payment overload does.
	 */
	static UdrStruct generateUdrFromException(EKitchenDocException excp) {

		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		String cause_msgs = "";
		
		udr.addStringValue("Message", excp.getMessage());
		
		Throwable throwable = excp.getCause();
		
		while(throwable != null) {
			cause_msgs += throwable.getMessage();
			cause_msgs += System.getProperty("line.separator");
			
			throwable = throwable.getCause();
		}

		if(cause_msgs.length() > 0) {

			udr.addStringValue("CauseMessage", excp.getCause().getMessage());
		}

		return udr;
	}

	/**
	 * Order-number variant, with the same two fields and the same direct-cause rule as the
	 * overloads above.
	 */
	static UdrStruct generateUdrFromException(EOrderNumberException excp) {

		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		String cause_msgs = "";
		
		udr.addStringValue("Message", excp.getMessage());
		
		Throwable throwable = excp.getCause();
		
		while(throwable != null) {
			cause_msgs += throwable.getMessage();
			cause_msgs += System.getProperty("line.separator");
			
			throwable = throwable.getCause();
		}

		if(cause_msgs.length() > 0) {

			udr.addStringValue("CauseMessage", excp.getCause().getMessage());
		}

		return udr;
	}

	/**
	 * Decodes the wire error code. 0 gives IO_ERROR, 1 LINE_ERROR, 2 TRANSACTION_ERROR and 3
	 * OPERATION_NOT_POSSIBLE. A null argument throws NullPointerException at intValue.
	 */
	static FPErrorType fpErrorTypeFromInt(Integer error_type) {
		
		if(error_type.intValue() == 0) return FPErrorType.IO_ERROR;
		if(error_type.intValue() == 1) return FPErrorType.LINE_ERROR;
		if(error_type.intValue() == 2) return FPErrorType.TRANSACTION_ERROR;
		if(error_type.intValue() == 3) return FPErrorType.OPERATION_NOT_POSSIBLE;
		
		// Any unknown code, for example 7 or -1, falls back to IO_ERROR instead of failing, so a
		// newer error type from the other side is never rejected.
		return FPErrorType.IO_ERROR;
	}
	
	/**
	 * Inverse of fpErrorTypeFromInt. The cases are not in numeric order, but each maps to the same
	 * number its decoder expects, for example TRANSACTION_ERROR to 2.
	 */
	static Integer fpErrorType2Int(EFiscalPrinterException.FPErrorType error_type) {
	
		switch(error_type) {
		
			case IO_ERROR: return new Integer(0);

			case LINE_ERROR: return new Integer(1);
			
			case OPERATION_NOT_POSSIBLE: return new Integer(3);

			case TRANSACTION_ERROR: return new Integer(2);
		}
		
		// Reached only by a constant with no case above. It is encoded as 0, which decodes to
		// IO_ERROR.
		return new Integer(0);
	}

	/**
	 * Builds an operator from its three names and leaves the last two TFPOperator arguments empty.
	 * fpShiftReportFromUdr builds its operator the same way.
	 */
	static IFPOperator generateFPOperator(String name, String first_name, String family_name) {
		
		return new TFPOperator(name, first_name, family_name, "", "");
	}



	/**
	 * Each totalizer becomes one struct row holding the VAT rate value, its tax-free flag and the
	 * gross and VAT totals. fpTotalizersFromUdrTab reads one such row back.
	 */
	static UdrTable fpTotalizers2UdrTab(IFPTotalizer[] totalizers) {
		
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(int i=0; i<totalizers.length; i++) {
			
			TBasicUdrStruct udr = new TBasicUdrStruct();

			// The VAT rate is flattened into two fields, "VatRateValue" and "IsTaxFree", instead
			// of a nested struct.
			udr.addBigDecimalValue("VatRateValue", (totalizers[i].getVatRate().getValue().asBigDecimal()));
			udr.addBooleanValue("IsTaxFree", new Boolean(totalizers[i].getVatRate().isTaxFree()));
			udr.addBigDecimalValue("TotalBrutto", totalizers[i].getTotalBrutto().asBigDecimal());
			udr.addBigDecimalValue("TotalVat", totalizers[i].getTotalVat().asBigDecimal());
			
			// A row that addElement rejects is only printed to standard error and skipped, so the
			// returned table can hold fewer rows than the input array without the caller knowing.
			try {
				tab.addElement(udr);
			} catch (UdrException excp) {
				excp.printStackTrace();
			}
		}
		return tab;
	}

	/**
	 * Despite the parameter name, it reads a single row struct, not a table, and rebuilds one
	 * TTotalizer from the four fields written by fpTotalizers2UdrTab. Any missing field raises
	 * UdrException to the caller.
	 */
	static IFPTotalizer fpTotalizersFromUdrTab(UdrStruct udrTotalizers) throws UdrException {

		BigDecimal totalbrutto = udrTotalizers.getFieldBigDecimalValue("TotalBrutto"); 
		BigDecimal totalvat = udrTotalizers.getFieldBigDecimalValue("TotalVat"); 
		BigDecimal rateval = udrTotalizers.getFieldBigDecimalValue("VatRateValue"); 
		boolean istaxfree = udrTotalizers.getFieldBooleanValue("IsTaxFree");

		return new TTotalizer(totalbrutto, totalvat, rateval, istaxfree);
	}
	
	/**
	 * Flattens a printer status into one struct. Each optional value is written as an "IsX" flag
	 * next to its value, and both are written whatever the flag says, so the reader must check the
	 * flag before trusting the value.
	 */
	static UdrStruct fpStatus2Udr(IFPStatus status) {

		TBasicUdrStruct udrStatus = new TBasicUdrStruct();
		
		// For example, a printer that does not report receipt counts still sends "ReceiptCount"
		// with whatever getReceiptCount returns, alongside IsReceiptCount=false.
		udrStatus.addBooleanValue("IsReceiptCount", new Boolean(status.isReceiptCount()));
		udrStatus.addIntegerValue("ReceiptCount", new Integer(status.getReceiptCount()));
		udrStatus.addBooleanValue("IsInvoiceCount", new Boolean(status.isInvoiceCount()));
		udrStatus.addIntegerValue("InvoiceCount", new Integer(status.getInvoiceCount()));
		udrStatus.addBooleanValue("IsReportCount", new Boolean(status.isReportCount()));
		udrStatus.addIntegerValue("ReportCount", new Integer(status.getReportCount()));
		udrStatus.addBooleanValue("IsTotalizers", new Boolean(status.isTotalizers()));
		
		// The "Totalizers" table is always present, empty when the flag is false. A reader can
		// therefore fetch the field unconditionally.
		if(status.isTotalizers()) { 
			udrStatus.addTableValue("Totalizers", fpTotalizers2UdrTab(status.getTotalizers()));
		}
		else {
			// An empty table of STRUCT rows keeps the field type the same as in the filled branch.
			udrStatus.addTableValue("Totalizers", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
		}
		udrStatus.addBooleanValue("IsTotalizersFV", new Boolean(status.isTotalizersFV()));
		if(status.isTotalizersFV()) { 
			udrStatus.addTableValue("TotalizersFV", fpTotalizers2UdrTab(status.getTotalizersFV()));
		}
		else {
			udrStatus.addTableValue("TotalizersFV", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
		}
		udrStatus.addBooleanValue("IsCash", new Boolean(status.isCash()));
		// getCash is read even when isCash is false, so the status object must return a non-null
		// number there.
		udrStatus.addBigDecimalValue("Cash", status.getCash().asBigDecimal());
		udrStatus.addBooleanValue("IsWorkMode", new Boolean(status.isWorkMode()));
		
		// Only FISCAL and TRAINING write a "WorkMode" string. Any other mode leaves the field out,
		// and IsWorkMode is the reader's only hint.
		switch(status.getWorkMode()) {
			
			case FISCAL: {
				udrStatus.addStringValue("WorkMode", new String("FISCAL"));
				break;
			}
			
			case TRAINING: {
				udrStatus.addStringValue("WorkMode", new String("TRAINING"));
				break;
			}
		}
		udrStatus.addBooleanValue("IsRAMClearCount", new Boolean(status.isRAMClearCount()));
		udrStatus.addIntegerValue("RAMClearCount", new Integer(status.getRAMClearCount()));
		udrStatus.addBooleanValue("IsUniqueNumber", new Boolean(status.isUniqueNumber()));
		// new String(String) throws NullPointerException on null, so UniqueNumber, DeviceType and
		// FirmwareVersion must be non-null even when their flags are false.
		udrStatus.addStringValue("UniqueNumber", new String(status.getUniqueNumber()));
		udrStatus.addBooleanValue("IsVersionInfo", new Boolean(status.isVersionInfo()));
		udrStatus.addStringValue("DeviceType", new String(status.getDeviceType()));
		udrStatus.addStringValue("FirmwareVersion", new String(status.getFirmwareVersion()));

		return udrStatus;
	}
	
	/**
	 * All decoding is done by the TFPStatus constructor, which must read the field names written
	 * by fpStatus2Udr.
	 */
	static IFPStatus fpStatusFromUdr(UdrStruct udrStatus) throws UdrException {
		
		IFPStatus status = new TFPStatus(udrStatus);
		
		return status;
	}

	/**
	 * Converts each payment with convertFPPayment2Udr, keeping input order. The first UdrException
	 * from addElement stops the loop and reaches the caller.
	 */
	static UdrTable fpPayment2UdrTab(IFPPayment[] payments) throws UdrException {

		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(int i=0; i<payments.length; i++) {
			
			UdrStruct udr = convertFPPayment2Udr(payments[i]);

			tab.addElement(udr);
		}
		return tab;
	}
	
	/**
	 * Writes every payment kind as a pair: the amount in the default currency and the same amount
	 * in the payment's own currency ("...InCurrency"). Codes and descriptions go alongside their
	 * amounts. convertUdr2FPPayment reads exactly these keys back.
	 */
	private static UdrStruct convertFPPayment2Udr(IFPPayment payment) throws UdrException {
		
		TBasicUdrStruct udr = new TBasicUdrStruct();

		// The wrapping new String throws NullPointerException if the code is null, and the same
		// holds for CardCode, CheckNumber and CreditCardCode below.
		udr.addStringValue("CurrencyCode", new String(payment.getCurrencyCode()));
		udr.addBigDecimalValue("CurrencyRate", payment.getCurrencyRate().asBigDecimal());
		udr.addBooleanValue("IsDefaultCurrency", new Boolean(payment.isDefaultCurrency()));

		udr.addBigDecimalValue("Cash", payment.getCash().asBigDecimal());
		udr.addBigDecimalValue("CashInCurrency", payment.getCashInCurrency().asBigDecimal());

		udr.addBigDecimalValue("MoneyTransfer", payment.getMoneyTransfer().asBigDecimal());
		udr.addBigDecimalValue("MoneyTransferInCurrency", payment.getMoneyTransferInCurrency().asBigDecimal());

		udr.addBigDecimalValue("Card", payment.getCard().asBigDecimal());
		udr.addBigDecimalValue("CardInCurrency", payment.getCardInCurrency().asBigDecimal());
		// Card and coupon payments carry a nested table of named sub-amounts, built by
		// convertFPExtPaymentDescTab2Udr.
		udr.addTableValue("CardDescription", convertFPExtPaymentDescTab2Udr(payment.getCardDescription()));
		udr.addStringValue("CardCode", new String(payment.getCardCode()));
		
		udr.addBigDecimalValue("Check", payment.getCheck().asBigDecimal());
		udr.addBigDecimalValue("CheckInCurrency", payment.getCheckInCurrency().asBigDecimal());
		udr.addStringValue("CheckNumber", new String(payment.getCheckNumber()));
		
		udr.addBigDecimalValue("Credit", payment.getCredit().asBigDecimal());
		udr.addBigDecimalValue("CreditInCurrency", payment.getCreditInCurrency().asBigDecimal());
		udr.addStringValue("CreditCardCode", new String(payment.getCreditCardCode()));

		udr.addBigDecimalValue("Coupon", payment.getCoupon().asBigDecimal());
		udr.addBigDecimalValue("CouponInCurrency", payment.getCouponInCurrency().asBigDecimal());
		udr.addTableValue("CouponDescription", convertFPExtPaymentDescTab2Udr(payment.getCouponDescription()));

		udr.addBigDecimalValue("Residual", payment.getResidual().asBigDecimal());
		udr.addBigDecimalValue("ResidualInCurrency", payment.getResidualInCurrency().asBigDecimal());

		udr.addBigDecimalValue("Total", payment.getTotal().asBigDecimal());
		udr.addBigDecimalValue("TotalInCurrency", payment.getTotalInCurrency().asBigDecimal());

		udr.addBigDecimalValue("Change", payment.getChange().asBigDecimal());
		udr.addBigDecimalValue("ChangeInCurrency", payment.getChangeInCurrency().asBigDecimal());
		
		return udr;
	}
	
	/**
	 * One row per description, in array order. An empty array gives an empty table, not a missing
	 * field.
	 */
	private static UdrTable convertFPExtPaymentDescTab2Udr(IFPExtPaymentDescription[] desc) throws UdrException {

		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(int i=0; i<desc.length; i++) {
			
			UdrStruct udr = convertFPExtPaymentDesc2Udr(desc[i]);

			tab.addElement(udr);
		}
		return tab;
		}
	
	/**
	 * Each row holds the name and both amounts. convertUdr2FPExtPaymentDesc reads the same three
	 * keys.
	 */
	private static UdrStruct convertFPExtPaymentDesc2Udr(IFPExtPaymentDescription desc) {

		TBasicUdrStruct udr = new TBasicUdrStruct();

		udr.addStringValue("Name", new String(desc.getName()));
		udr.addBigDecimalValue("ValueInCurrency", desc.getValueInCurrency().asBigDecimal());
		udr.addBigDecimalValue("Value", desc.getValue().asBigDecimal());

		return udr;
	}

	/**
	 * The array is sized from getCount up front and filled by index, so the result has one entry
	 * per row in table order.
	 */
	static IFPPayment[] fpPaymentFromUdrTab(UdrTable udrPayments) throws UdrException {

		IFPPayment[] payments = new IFPPayment[udrPayments.getCount()]; 
		
		for(int i=0; i<udrPayments.getCount(); i++) {
			
			// Each row is cast to UdrStruct. A row of another type throws ClassCastException,
			// which is not turned into a UdrException here.
			payments[i] = convertUdr2FPPayment((UdrStruct)udrPayments.getValue(i));
		}

		return payments;
	}
	
	/**
	 * Fills a fresh TFPPayment field by field, reading the same keys that convertFPPayment2Udr
	 * writes. A missing key raises UdrException at the first failing read.
	 */
	private static IFPPayment convertUdr2FPPayment(UdrStruct udrPayment) throws UdrException {

		TFPPayment payment = new TFPPayment();
		
		try {
			payment.setCurrencyCode(udrPayment.getFieldStringValue("CurrencyCode"));
			payment.setCurrencyRate(udrPayment.getFieldBigDecimalValue("CurrencyRate"));
			payment.setIsDefaultCurrency(udrPayment.getFieldBooleanValue("IsDefaultCurrency"));
			payment.setCash(udrPayment.getFieldBigDecimalValue("Cash"));
			payment.setCashInCurrency(udrPayment.getFieldBigDecimalValue("CashInCurrency"));

			payment.setMoneyTransfer(udrPayment.getFieldBigDecimalValue("MoneyTransfer"));
			payment.setMoneyTransferInCurrency(udrPayment.getFieldBigDecimalValue("MoneyTransferInCurrency"));

			payment.setCard(udrPayment.getFieldBigDecimalValue("Card"));
			payment.setCardInCurrency(udrPayment.getFieldBigDecimalValue("CardInCurrency"));
			payment.setCardDescription(convertUdr2FPExtPaymentDescTab(udrPayment.getFieldTableValue("CardDescription")));
			payment.setCardCode(udrPayment.getFieldStringValue("CardCode"));

			payment.setCheck(udrPayment.getFieldBigDecimalValue("Check"));
			payment.setCheckInCurrency(udrPayment.getFieldBigDecimalValue("CheckInCurrency"));
			payment.setCheckNumber(udrPayment.getFieldStringValue("CheckNumber"));

			payment.setCredit(udrPayment.getFieldBigDecimalValue("Credit"));
			payment.setCreditInCurrency(udrPayment.getFieldBigDecimalValue("CreditInCurrency"));
			payment.setCreditCardCode(udrPayment.getFieldStringValue("CreditCardCode"));

			payment.setCoupon(udrPayment.getFieldBigDecimalValue("Coupon"));
			payment.setCouponInCurrency(udrPayment.getFieldBigDecimalValue("CouponInCurrency"));
			payment.setCouponDescription(convertUdr2FPExtPaymentDescTab(udrPayment.getFieldTableValue("CouponDescription")));

			payment.setResidual(udrPayment.getFieldBigDecimalValue("Residual"));
			payment.setResidualInCurrency(udrPayment.getFieldBigDecimalValue("ResidualInCurrency"));

			payment.setTotal(udrPayment.getFieldBigDecimalValue("Total"));
			payment.setTotalInCurrency(udrPayment.getFieldBigDecimalValue("TotalInCurrency"));

			payment.setChange(udrPayment.getFieldBigDecimalValue("Change"));
			payment.setChangeInCurrency(udrPayment.getFieldBigDecimalValue("ChangeInCurrency"));
		}
		catch(RuntimeException e) {
			// Runtime failures inside the setters, such as a rejected value, are rewrapped as
			// UdrException, so callers only need to handle one exception type for a bad payment
			// row.
			throw new UdrException(e.getMessage(), e);
		}
		return payment;
	}
	
	/**
	 * Reverse of convertFPExtPaymentDescTab2Udr: one description per row, and an empty table gives
	 * an empty array.
	 */
	private static IFPExtPaymentDescription[] convertUdr2FPExtPaymentDescTab(UdrTable udrDescTab) throws UdrException {

		IFPExtPaymentDescription[] fpDescTab = new IFPExtPaymentDescription[udrDescTab.getCount()];
		
		for(int i=0; i<udrDescTab.getCount(); i++) {
			
			fpDescTab[i] = convertUdr2FPExtPaymentDesc((UdrStruct)udrDescTab.getValue(i));
		}
		return fpDescTab;
	}
	
	/**
	 * The constructor takes the value before the value in currency, which is the reverse of the
	 * order the writer adds them. Only the key names have to match.
	 */
	private static IFPExtPaymentDescription convertUdr2FPExtPaymentDesc(UdrStruct udrDesc) throws UdrException {

		String name = udrDesc.getFieldStringValue("Name");
		BigDecimal value = udrDesc.getFieldBigDecimalValue("Value");
		BigDecimal value_in_currency = udrDesc.getFieldBigDecimalValue("ValueInCurrency");

		return new TFPExtPaymentDescription(name, value, value_in_currency);
	}

	/**
	 * The discount type goes over the wire as an int from TFPDiscount.discountType2Int, and
	 * fpDiscountFromUdr passes that int back to the TFPDiscount constructor.
	 */
	static UdrStruct fpDiscount2Udr(IFPDiscount discount) {

		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		udr.addBigDecimalValue("Value", discount.getValue().asBigDecimal());
		udr.addIntegerValue("Type", new Integer(TFPDiscount.discountType2Int(discount.getType())));
		
		return udr;
	}

	/**
	 * A missing "Type" or "Value" raises UdrException. A Type that is present but null would throw
	 * NullPointerException at intValue.
	 */
	static IFPDiscount fpDiscountFromUdr(UdrStruct udr) throws UdrException {

		Integer type = udr.getFieldIntegerValue("Type");
		BigDecimal bd_value = udr.getFieldBigDecimalValue("Value");

		return new TFPDiscount(type.intValue(), bd_value);
	}

	/**
	 * Each extra info entry becomes a row holding its text and its type, encoded as an int by
	 * TFPTransactionExtInfo.type2Int.
	 */
	static UdrTable fpTransactionExtInfo2UdrTab(IFPTransactionExtInfo[] info) throws UdrException {
		
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

		for(int i=0; i<info.length; i++) {
			
			TBasicUdrStruct udr = new TBasicUdrStruct();
			
			udr.addStringValue("Info", info[i].getInfo());
			udr.addIntegerValue("Type", new Integer(TFPTransactionExtInfo.type2Int(
														info[i].getType()))); 
			tab.addElement(udr);
		}
		return tab;
	}
	
	/**
	 * Rebuilds one TFPTransactionExtInfo per row in table order. The type int is passed to the
	 * constructor as it is, so decoding it is left to TFPTransactionExtInfo.
	 */
	static IFPTransactionExtInfo[] fpTransactionExtInfoFromUdrTab(UdrTable udr) throws UdrException {
		
		IFPTransactionExtInfo[] info = new IFPTransactionExtInfo[udr.getCount()];

		for(int i=0; i<udr.getCount(); i++) {
			
			UdrStruct udrTrxInfo = (UdrStruct)udr.getValue(i);
			
			info[i] = new TFPTransactionExtInfo(udrTrxInfo.getFieldIntegerValue("Type").intValue(),
										udrTrxInfo.getFieldStringValue("Info"));
		}
		return info;
	}

	/**
	 * Flattens a shift report into one struct. The operator is stored as three separate names, the
	 * times as date values, the payments and the cash-in/cash-out breakdowns as nested tables, and
	 * all totals and counts as plain fields.
	 */
	static UdrStruct fpShiftReport2Udr(IFPCustomShiftReportDef report) throws UdrException {

		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		// getOperator is called once per field, so the report must return the same operator each
		// time. Any null name throws NullPointerException in new String.
		udr.addStringValue("OperatorName", new String(report.getOperator().getName()));
		udr.addStringValue("OperatorFirstName", new String(report.getOperator().getFirstName()));
		udr.addStringValue("OperatorFamilyName", new String(report.getOperator().getFamilyName()));
		udr.addStringValue("EcrNumber", new String(report.getECRNumber()));

		// Times are stored through IDateTime.getTime, and fpShiftReportFromUdr rebuilds them with
		// TDateTimeFactory.createDateTime from the stored value's getTime.
		udr.addDateValue("ShiftBeginTime", report.getShiftBeginTime().getTime());
		udr.addDateValue("ShiftEndTime", report.getShiftEndTime().getTime());

		udr.addBigDecimalValue("TotalIncome", report.getTotalIncome().asBigDecimal());
		udr.addBigDecimalValue("TotalOutcome", report.getTotalOutcome().asBigDecimal());
		udr.addTableValue("PaymentInfo", fpPayment2UdrTab(report.getPaymentInfo()));
		udr.addBigDecimalValue("TotalCashIn", report.getTotalCashIn().asBigDecimal());
		udr.addBigDecimalValue("TotalCashOut", report.getTotalCashOut().asBigDecimal());

		udr.addBigDecimalValue("TotalCash", report.getTotalCash().asBigDecimal());
		udr.addBigDecimalValue("TotalCashInForBill", report.getTotalCashInForBill().asBigDecimal());
		udr.addBigDecimalValue("TotalChange", report.getTotalChange().asBigDecimal());
		udr.addIntegerValue("TotalReceiptCount", new Integer(report.getTotalReceiptCount()));
		udr.addIntegerValue("TotalCanceledReceiptCount", new Integer(report.getTotalCanceledReceiptCount()));
		udr.addIntegerValue("TotalStornoCount", new Integer(report.getTotalStornoCount()));

		udr.addBigDecimalValue("TotalDeposit", report.getTotalDeposit().asBigDecimal());
		udr.addBigDecimalValue("TotalDepositReturned", report.getTotalDepositReturned().asBigDecimal());

		udr.addBigDecimalValue("TotalPrepaid", report.getTotalPrepaid().asBigDecimal());
		// Unlike the counts above, this int is added without an explicit Integer wrapper and
		// relies on autoboxing. The stored value is the same either way.
		udr.addIntegerValue("TotalPrepaidCount", report.getTotalPrepaidCount());
	
		udr.addBigDecimalValue("TotalBill", report.getTotalBill().asBigDecimal());
		udr.addBigDecimalValue("TotalSale", report.getTotalSale().asBigDecimal());
		udr.addBigDecimalValue("TotalDiscount", report.getTotalDiscount().asBigDecimal());
		udr.addBigDecimalValue("TotalPercentDiscount", report.getTotalPercentDiscount().asBigDecimal());
		udr.addBigDecimalValue("TotalValueDiscount", report.getTotalValueDiscount().asBigDecimal());

		udr.addIntegerValue("TotalBillCount", report.getTotalBillCount());
		
		// Cash movements are grouped by their external type through fpCashInOut2UdrTab, with one
		// table for money in and one for money out.
		udr.addTableValue("CashInByExtType", fpCashInOut2UdrTab(report.getCashInByExtType()));
		udr.addTableValue("CashOutByExtType", fpCashInOut2UdrTab(report.getCashOutByExtType()));
		
		return udr;
	}

	/**
	 * Only the operator and the two shift times are decoded here. The whole struct is handed to
	 * TFPCustomShiftReportDef, which reads the remaining totals, so the key names in
	 * fpShiftReport2Udr must match that class.
	 */
	static IFPCustomShiftReportDef fpShiftReportFromUdr(UdrStruct udr) throws UdrException, EFiscalPrinterException {

		// The two extra operator fields are not carried over the wire and come back as empty
		// strings.
		TFPOperator operator = new TFPOperator(udr.getFieldStringValue("OperatorName"),
											   udr.getFieldStringValue("OperatorFirstName"),
											   udr.getFieldStringValue("OperatorFamilyName"),
											   "",
											   "");
		// The stored date is converted back through its getTime value, so the shift times keep the
		// precision the date field holds.
		IDateTime shift_begin = TDateTimeFactory.createDateTime(udr.getFieldDateValue("ShiftBeginTime").getTime()); 
		IDateTime shift_end = TDateTimeFactory.createDateTime(udr.getFieldDateValue("ShiftEndTime").getTime()); 
		
		return new TFPCustomShiftReportDef(operator, udr, shift_begin, shift_end);
	}
	
	/**
	 * A VAT rate is written as its numeric value and tax-free flag. fpVatRateFromUdr reads the
	 * same two keys and fpTotalizers2UdrTab uses the same names.
	 */
	static UdrStruct fpVatRate2Udr(IFPVatRate vatrate) {
		
		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		udr.addBigDecimalValue("VatRateValue", vatrate.getValue().asBigDecimal());
		udr.addBooleanValue("IsTaxFree", new Boolean(vatrate.isTaxFree()));
		
		return udr;
	}

	/**
	 * Any missing key raises UdrException. No default rate is assumed.
	 */
	static IFPVatRate fpVatRateFromUdr(UdrStruct udr) throws UdrException {
		
		BigDecimal rateval = udr.getFieldBigDecimalValue("VatRateValue");
		boolean istaxfree = udr.getFieldBooleanValue("IsTaxFree");
		
		return new TFPVatRate(rateval, istaxfree);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// EFT 
	//
	// ////////////////////////////////////////////////////////////////////////////////////
	static UdrStruct eftPrintableData2Udr(IEFTPrintableData printable_data, boolean firstcopy) {
		
		// Flattens card-terminal receipt data into one struct. The extra "Copy" flag comes from
		// the firstcopy argument, and eftPrintableDataFromUdr does not read it back into
		// TEFTPrintableData.
		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		udr.addBooleanValue("Copy", firstcopy);
		udr.addStringValue("TransactionType", new String(printable_data.getTransactionType()));
		udr.addDateValue("TransactionDateTime", printable_data.getDateTimeTransaction().getTime());
		udr.addDateValue("ExpirationDateTime", printable_data.getDateExpiration().getTime());
		udr.addStringValue("TermIdent", new String(printable_data.getCardAcceptorTerminalIdentification()));
		udr.addStringValue("IdentCodeMID", new String(printable_data.getCardAcceptorIdentificationCodeMID()));
		// Numeric identifiers are boxed as Integer, so they must fit in an int.
		udr.addIntegerValue("TransNumber", new Integer(printable_data.getTransactionNumber()));
		udr.addIntegerValue("BatchNumber", new Integer(printable_data.getBatchNumber()));
		udr.addIntegerValue("Stan", new Integer(printable_data.getSTAN()));
		udr.addStringValue("CardName", new String(printable_data.getCardName()));
		udr.addStringValue("CommCode", new String(printable_data.getCommercialCode()));
		udr.addStringValue("CardDataInputMode", new String(printable_data.getCardDataInputModeIndicator()));
		udr.addStringValue("PrimaryAccountNumber", new String(printable_data.getPrimaryAccountNumber_Receipt()));
		// The transaction amount travels as an Integer, unlike the cashback and DCC amounts below,
		// which are written as BigDecimal.
		udr.addIntegerValue("TransAmount", new Integer(printable_data.getAmountTransaction()));
		udr.addStringValue("CardHolderVerif", new String(printable_data.getCardHolderVerificationIndicator()));
		udr.addStringValue("ApprovalCode", new String(printable_data.getApprovalCode()));
		udr.addStringValue("AuthSourceCode", new String(printable_data.getAuthorizationSourceCode()));
		udr.addStringValue("MsgReceipt", new String(printable_data.getMessageReceipt()));
		udr.addStringValue("ResponseCode", new String(printable_data.getResponseCode()));
		udr.addIntegerValue("PosNumber", new Integer(printable_data.getPOSNumber()));
		udr.addIntegerValue("PosTransNumber", new Integer(printable_data.getPOSTransactionNumber()));
		udr.addStringValue("PosCashierName", new String(printable_data.getPOSCashierName()));
		
		// Decimal amounts are written through asBigDecimal, and eftPrintableDataFromUdr wraps them
		// back with TNumbersFactory.createNumber.
		udr.addBigDecimalValue("CashbackAmountAuthorized", printable_data.getCashbackAmountAuthorized().asBigDecimal());
		udr.addBigDecimalValue("DCC_CurrencyAmount", printable_data.getDCC_CurrencyAmount().asBigDecimal());
		udr.addBigDecimalValue("DCC_ConversionRate", printable_data.getDCC_ConversionRate().asBigDecimal());
		udr.addStringValue("DCC_CurrencyShortcut", new String(printable_data.getDCC_CurrencyShortcut()));
		udr.addBigDecimalValue("DCC_ConversionCommision", printable_data.getDCC_ConversionCommision().asBigDecimal());
		// This is the only string field here not wrapped in new String, so a null mark-up is
		// passed on as it is instead of throwing.
		udr.addStringValue("DCC_ConversionMarkUp", printable_data.getDCC_ConversionMarkUp());

		udr.addStringValue("EMV_AID", new String(printable_data.getEMV_AID()));
		udr.addStringValue("EMV_TC", new String(printable_data.getEMV_TC()));
		udr.addStringValue("EMV_ATC", new String(printable_data.getEMV_ATC()));
		udr.addStringValue("EMV_AAC", new String(printable_data.getEMV_AAC()));
		udr.addStringValue("EMV_ARQC", new String(printable_data.getEMV_ARQC()));
		udr.addStringValue("ReferenceCode", new String(printable_data.getReferenceCode()));
		udr.addStringValue("Service", new String(printable_data.getService()));
		
		return udr;
	}
	
	/**
	 * Fills a new TEFTPrintableData from the keys written by eftPrintableData2Udr. A missing key
	 * raises UdrException and stops at the first failing read.
	 */
	static IEFTPrintableData eftPrintableDataFromUdr(UdrStruct udr) throws UdrException {

		TEFTPrintableData printable_data = new TEFTPrintableData(); 
		
		printable_data.setTransactionType(udr.getFieldStringValue("TransactionType"));
		// Dates are passed to the setters as read from the struct, without going through
		// TDateTimeFactory.
		printable_data.setDateTimeTransaction(udr.getFieldDateValue("TransactionDateTime"));
		printable_data.setDateExpiration(udr.getFieldDateValue("ExpirationDateTime"));
		printable_data.setCardAcceptorTerminalIdentification(udr.getFieldStringValue("TermIdent"));;
		printable_data.setCardAcceptorIdentificationCodeMID(udr.getFieldStringValue("IdentCodeMID"));
		printable_data.setTransactionNumber(udr.getFieldIntegerValue("TransNumber"));
		printable_data.setBatchNumber(udr.getFieldIntegerValue("BatchNumber"));
		printable_data.setSTAN(udr.getFieldIntegerValue("Stan"));
		printable_data.setCardName(udr.getFieldStringValue("CardName"));
		printable_data.setCommercialCode(udr.getFieldStringValue("CommCode"));;
		printable_data.setCardDataInputModeIndicator(udr.getFieldStringValue("CardDataInputMode"));
		printable_data.setPrimaryAccountNumber_Receipt(udr.getFieldStringValue("PrimaryAccountNumber"));;
		printable_data.setAmountTransaction(udr.getFieldIntegerValue("TransAmount"));
		printable_data.setCardHolderVerificationIndicator(udr.getFieldStringValue("CardHolderVerif"));
		printable_data.setApprovalCode(udr.getFieldStringValue("ApprovalCode"));
		printable_data.setAuthorizationSourceCode(udr.getFieldStringValue("AuthSourceCode"));
		printable_data.setMessageReceipt(udr.getFieldStringValue("MsgReceipt"));
		printable_data.setResponseCode(udr.getFieldStringValue("ResponseCode"));
		printable_data.setPOSNumber(udr.getFieldIntegerValue("PosNumber"));
		printable_data.setPOSTransactionNumber(udr.getFieldIntegerValue("PosTransNumber"));
		printable_data.setPOSCashierName(udr.getFieldStringValue("PosCashierName"));;
		
		// BigDecimal fields are wrapped back into INumber, the type the setters expect.
		printable_data.setCashbackAmountAuthorized(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("CashbackAmountAuthorized")));
		printable_data.setDCC_CurrencyAmount(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DCC_CurrencyAmount")));
		printable_data.setDCC_ConversionRate(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DCC_ConversionRate")));
		printable_data.setDCC_CurrencyShortcut(udr.getFieldStringValue("DCC_CurrencyShortcut"));

		printable_data.setDCC_ConversionCommision(TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DCC_ConversionCommision")));;
		printable_data.setDCC_ConversionMarkUp(udr.getFieldStringValue("DCC_ConversionMarkUp"));
		printable_data.setEMV_AID(udr.getFieldStringValue("EMV_AID"));;
		printable_data.setEMV_TC(udr.getFieldStringValue("EMV_TC"));;
		printable_data.setEMV_ATC(udr.getFieldStringValue("EMV_ATC"));;
		printable_data.setEMV_AAC(udr.getFieldStringValue("EMV_AAC"));;
		printable_data.setEMV_ARQC(udr.getFieldStringValue("EMV_ARQC"));;
		printable_data.setReferenceCode(udr.getFieldStringValue("ReferenceCode"));
		printable_data.setService(udr.getFieldStringValue("Service"));;

		return printable_data;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Cash in/out 
	//
	// ////////////////////////////////////////////////////////////////////////////////////
	static UdrTable fpCashInOut2UdrTab(IFPCashInOutByExtType[] cashinout_by_exttype) throws UdrException {

		// One row per cash movement group, holding the external type id, the number of movements
		// and their total value. An empty array gives an empty table.
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

		for(int i=0; i<cashinout_by_exttype.length; i++) {
			
			TBasicUdrStruct udr = new TBasicUdrStruct();
			// getExtType and getCount go in through autoboxing, so they travel as Integer values.
			udr.addIntegerValue("ExtType", cashinout_by_exttype[i].getExtType());
			udr.addIntegerValue("Count", cashinout_by_exttype[i].getCount());
			udr.addBigDecimalValue("Value", cashinout_by_exttype[i].getValue().asBigDecimal());

			tab.addElement(udr);
		}
		
		return tab;
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Currency payments 
	//
	// ////////////////////////////////////////////////////////////////////////////////////
	static UdrTable fpCurrPayment2UdrTab(IFPCurrencyPayment[] currpayments) throws UdrException {
		
		// Converts each currency payment with convertFPCurrPayment2Udr, keeping input order. The
		// first addElement failure stops the loop.
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(int i=0; i<currpayments.length; i++) {
			tab.addElement(convertFPCurrPayment2Udr(currpayments[i]));
		}
		return tab;
	}
	
	/**
	 * Each row holds the code, both names, the default flag, the exchange rate, the amount in that
	 * currency and the amount in the default currency.
	 */
	private static UdrStruct convertFPCurrPayment2Udr(IFPCurrencyPayment currpayment) throws UdrException {
		
		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		// Only Code is copied with new String, so a null code throws NullPointerException while
		// null names are passed on as they are.
		udr.addStringValue("Code", new String(currpayment.getCode()));
		udr.addStringValue("Name", currpayment.getName());
		udr.addStringValue("NameAbbrev", currpayment.getNameAbbrev());
		udr.addBooleanValue("IsDefault", currpayment.isDefault());
		udr.addBigDecimalValue("Rate", currpayment.getRate().asBigDecimal());
		udr.addBigDecimalValue("Value", currpayment.getValue().asBigDecimal());
		udr.addBigDecimalValue("ValueInDefaultCurrency", currpayment.getValueInDefaultCurrency().asBigDecimal());
		
		return udr;
	}
	
	/**
	 * Array sized from the row count and filled in order, one TFPCurrencyPayment per row.
	 */
	static IFPCurrencyPayment[] fpCurrPaymentFromUdrTab(UdrTable udrCurrencyPayments) throws UdrException {

		IFPCurrencyPayment[] payments = new IFPCurrencyPayment[udrCurrencyPayments.getCount()];
		
		for(int i=0; i<udrCurrencyPayments.getCount(); i++) {
			
			payments[i] = convertUdr2FPCurrPayment((UdrStruct)udrCurrencyPayments.getValue(i));
		}
		return payments;
	}

	private static IFPCurrencyPayment convertUdr2FPCurrPayment(UdrStruct udrCurrencyPayment) throws UdrException {

		IFPCurrencyPayment currpayment = null;
		
		try {
			// The constructor takes the fields in a different order than the writer adds them:
			// name, abbreviation, code, default flag, value, rate, value in the default currency.
			// Swapping the value and rate arguments would go unnoticed at compile time, because
			// both are INumber.
			currpayment = new TFPCurrencyPayment(udrCurrencyPayment.getFieldStringValue("Name"),
												 udrCurrencyPayment.getFieldStringValue("NameAbbrev"),
												 udrCurrencyPayment.getFieldStringValue("Code"),
												 udrCurrencyPayment.getFieldBooleanValue("IsDefault"),
												 TNumbersFactory.createNumber(udrCurrencyPayment.getFieldBigDecimalValue("Value")),
												 TNumbersFactory.createNumber(udrCurrencyPayment.getFieldBigDecimalValue("Rate")),
												 TNumbersFactory.createNumber(udrCurrencyPayment.getFieldBigDecimalValue("ValueInDefaultCurrency"))
												);
		}
		catch(RuntimeException e) {
			
			// Runtime failures in the constructor or in number creation become UdrException,
			// matching convertUdr2FPPayment.
			throw new UdrException(e.getMessage(), e);
		}

		return currpayment;
	}

	
	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Obsługa rachunków 
	//
	// ////////////////////////////////////////////////////////////////////////////////////
	static IFPPreliminaryBill preliminaryBillFromUdr(UdrStruct udrPreliminaryBill) throws UdrException {
		
		// Returns a view over the struct instead of copying it. Each getter re-reads its table and
		// builds new item objects on every call, so changes to the struct show in later calls, and
		// the struct must outlive the bill.
		return new IFPPreliminaryBill() {
			
			@Override
			public ArrayList<IFPReceiptItem> getRecItems() {
				// A new list is built on every call, so the caller may modify it without affecting
				// later calls.
				ArrayList<IFPReceiptItem> recitems = new ArrayList<IFPReceiptItem>();
				try {
					// Any failure, such as a missing table, a non-struct row or a conversion
					// error, is swallowed. The list returned then holds only the rows converted so
					// far, or none.
					UdrTable udr_receipt_items = udrPreliminaryBill.getFieldTableValue("RecItems");
					for(int i=0; i<udr_receipt_items.getCount(); i++) {
						
						// The items are themselves views from convertUdr2FPReceiptItem, so their
						// fields are read only when their getters are called.
						recitems.add(convertUdr2FPReceiptItem((UdrStruct)udr_receipt_items.getValue(i)));
					}
				}
				catch(Exception e) {}
						
				return recitems;
			}
			
			@Override
			public ArrayList<IFPReceiptItem> getRecPackagesSold() {
				ArrayList<IFPReceiptItem> recitems = new ArrayList<IFPReceiptItem>();
				try {
					// Same pattern as getRecItems, reading the "RecPackagesSold" table written by
					// fpRecPackagesSold2UdrTab.
					UdrTable udr_receipt_items = udrPreliminaryBill.getFieldTableValue("RecPackagesSold");
					for(int i=0; i<udr_receipt_items.getCount(); i++) {
						
						recitems.add(convertUdr2FPReceiptItem((UdrStruct)udr_receipt_items.getValue(i)));
					}
				}
				catch(Exception e) {}
						
				return recitems;
			}
			
			@Override
			public ArrayList<IFPReceiptItem> getRecPackagesReturned() {
				ArrayList<IFPReceiptItem> recitems = new ArrayList<IFPReceiptItem>();
				try {
					// Same pattern again, for the "RecPackagesReturned" table.
					UdrTable udr_receipt_items = udrPreliminaryBill.getFieldTableValue("RecPackagesReturned");
					for(int i=0; i<udr_receipt_items.getCount(); i++) {
						
						recitems.add(convertUdr2FPReceiptItem((UdrStruct)udr_receipt_items.getValue(i)));
					}
				}
				catch(Exception e) {}
						
				return recitems;
			}
			
			@Override
			public ArrayList<IFPVatRecord> getRecVatTable() {
				ArrayList<IFPVatRecord> recitems = new ArrayList<IFPVatRecord>();
				try {
					// VAT rows are decoded with convertUdr2FPVatRecord instead of the receipt-item
					// converter.
					UdrTable udr_receipt_items = udrPreliminaryBill.getFieldTableValue("RecVatTable");
					for(int i=0; i<udr_receipt_items.getCount(); i++) {
						
						recitems.add(convertUdr2FPVatRecord((UdrStruct)udr_receipt_items.getValue(i)));
					}
				}
				catch(Exception e) {}

				return recitems;
			}
		};
	}
	
	/**
	 * Wraps one receipt-item struct in a view. Nothing is read up front, and each getter reads its
	 * field when called and returns a default if the read raises UdrException. The keys match
	 * those written by convertFPReceiptItem2Udr.
	 */
	private static IFPReceiptItem convertUdr2FPReceiptItem(final UdrStruct udrReceiptItem) throws UdrException {

		return new IFPReceiptItem() {
			
			@Override
			public String getName() {
				try {
					return udrReceiptItem.getFieldStringValue("Name");
				} catch (UdrException e) {
					return "";
				}
			}
			
			@Override
			public String getUnitName() {
				try {
					return udrReceiptItem.getFieldStringValue("UnitName");
				} catch (UdrException e) {
					return "";
				}
			}
			
			@Override
			public IFPVatRate getVatRate() {
				// A new VAT-rate view is built on every call. It reads the flattened VatRate...
				// fields of the same item struct.
				return new IFPVatRate() {

					@Override
					public char getLetter() {
						try {
							// The letter is stored as a one-character string. An empty string
							// throws StringIndexOutOfBoundsException, which the UdrException catch
							// does not handle.
							return udrReceiptItem.getFieldStringValue("VatRateLetter").charAt(0);
						} catch (UdrException e) {
							return ' ';
						}
					}

					@Override
					public INumber getValue() {
						try {
							return TNumbersFactory.createNumber(udrReceiptItem.getFieldBigDecimalValue("VatRateValue"));
						} catch (UdrException e) {
							// A missing numeric field reads as zero, so a bad struct shows as a
							// zero rate instead of an error.
							return TNumbersFactory.ZERO;
						}
					}

					@Override
					public boolean isTaxFree() {
						try {
							return udrReceiptItem.getFieldBooleanValue("VatRateIsTaxFree");
						} catch (UdrException e) {
							return false;
						}
					}
					
				};
			}
			
			@Override
			public INumber getAmount() {
				try {
					return TNumbersFactory.createNumber(udrReceiptItem.getFieldBigDecimalValue("Amount"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}
			
			@Override
			public INumber getPrice() {
				try {
					return TNumbersFactory.createNumber(udrReceiptItem.getFieldBigDecimalValue("Price"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}
			
			@Override
			public IFPDiscount getDiscount() {
				// The discount is likewise a view over the item's DiscountValue and DiscountType
				// fields.
				return new IFPDiscount() {

					@Override
					public INumber getValue() {
						try {
							return TNumbersFactory.createNumber(udrReceiptItem.getFieldBigDecimalValue("DiscountValue"));
						} catch (UdrException e) {
							return TNumbersFactory.ZERO;
						}
					}

					@Override
					public FPDiscountType getType() {
						try {
							// valueOf needs the exact constant name. The writer stores
							// getType().toString(), which for an enum is the name unless toString
							// is overridden. An unknown name throws IllegalArgumentException,
							// which is not caught here.
							return FPDiscountType.valueOf(udrReceiptItem.getFieldStringValue("DiscountType"));
						} catch (UdrException e) {
							return FPDiscountType.NONE;
						}
					}

					@Override
					public String getName() {
						// The discount name is not carried over the wire and always reads as
						// empty.
						return "";
					}
					
				};
			}
		};
	}

	/**
	 * Flattens one receipt item, with its discount and VAT rate inlined as prefixed fields. The
	 * key names must match the getters in convertUdr2FPReceiptItem.
	 */
	private static UdrStruct convertFPReceiptItem2Udr(IFPReceiptItem receiptItem) throws UdrException {

		TBasicUdrStruct udrReceiptItem = new TBasicUdrStruct();
		
		udrReceiptItem.addBigDecimalValue("Amount", receiptItem.getAmount().asBigDecimal());
		udrReceiptItem.addBigDecimalValue("Price", receiptItem.getPrice().asBigDecimal());
		udrReceiptItem.addStringValue("Name", receiptItem.getName());
		udrReceiptItem.addStringValue("UnitName", receiptItem.getUnitName());
		
		// Stores the discount type as its string form so the reader can use
		// FPDiscountType.valueOf.
		udrReceiptItem.addStringValue("DiscountType", receiptItem.getDiscount().getType().toString());
		udrReceiptItem.addBigDecimalValue("DiscountValue", receiptItem.getDiscount().getValue().asBigDecimal());
		
		// Concatenating with "" turns the char into a one-character string. For example, the
		// letter 'A' is stored as "A" and read back with charAt(0).
		udrReceiptItem.addStringValue("VatRateLetter", ""+receiptItem.getVatRate().getLetter());
		udrReceiptItem.addBigDecimalValue("VatRateValue", receiptItem.getVatRate().getValue().asBigDecimal());
		udrReceiptItem.addBooleanValue("VatRateIsTaxFree", receiptItem.getVatRate().isTaxFree());
		
		return udrReceiptItem;
	}

	/**
	 * View over one VAT summary row: the rate letter, value and tax-free flag, plus the gross
	 * amount and the VAT value. Missing fields read as a blank letter, zero or false.
	 */
	private static IFPVatRecord convertUdr2FPVatRecord(final UdrStruct udrVatRecord) throws UdrException {

		return new IFPVatRecord() {
			
			@Override
			public IFPVatRate getRate() {
				return new IFPVatRate() {

					@Override
					public char getLetter() {
						try {
							// Same one-character string encoding as the receipt item. An empty
							// string throws StringIndexOutOfBoundsException, which is not caught
							// here.
							return udrVatRecord.getFieldStringValue("RateLetter").charAt(0);
						} catch (UdrException e) {
							return ' ';
						}
					}

					@Override
					public INumber getValue() {
						try {
							return TNumbersFactory.createNumber(udrVatRecord.getFieldBigDecimalValue("RateValue"));
						} catch (UdrException e) {
							return TNumbersFactory.ZERO;
						}
					}

					@Override
					public boolean isTaxFree() {
						try {
							return udrVatRecord.getFieldBooleanValue("RateIsTaxFree");
						} catch (UdrException e) {
							return false;
						}
					}
				};
			}
			
			@Override
			public INumber getBrutto() {
				try {
					return TNumbersFactory.createNumber(udrVatRecord.getFieldBigDecimalValue("Brutto"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}
			
			@Override
			public INumber getValue() {
				try {
					return TNumbersFactory.createNumber(udrVatRecord.getFieldBigDecimalValue("Value"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}
		};
	}
	
	/**
	 * Writes the VAT summary row in the key names read by convertUdr2FPVatRecord, with "Rate"
	 * prefixes instead of the item's "VatRate" prefixes.
	 */
	private static UdrStruct convertFPVatRecord2Udr(IFPVatRecord vatRecord) throws UdrException {
		
		TBasicUdrStruct udrVatRecord = new TBasicUdrStruct();
		
		udrVatRecord.addBigDecimalValue("Brutto", vatRecord.getBrutto().asBigDecimal());
		udrVatRecord.addBigDecimalValue("Value", vatRecord.getValue().asBigDecimal());

		udrVatRecord.addStringValue("RateLetter", ""+vatRecord.getRate().getLetter());
		udrVatRecord.addBigDecimalValue("RateValue", vatRecord.getRate().getValue().asBigDecimal());
		udrVatRecord.addBooleanValue("RateIsTaxFree", vatRecord.getRate().isTaxFree());

		return udrVatRecord;
	}

	/**
	 * The three receipt-line writers are identical apart from their names. Each turns a list into
	 * a table in list order, and the first conversion failure propagates to the caller.
	 */
	static UdrTable fpRecItems2UdrTab(ArrayList<IFPReceiptItem> recitems) throws UdrException {
		
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(IFPReceiptItem recItem : recitems) {
			table.addElement(convertFPReceiptItem2Udr(recItem));
		}
		
		return table;
	}

	/**
	 * Produces the table that the bill view reads back under "RecPackagesReturned".
	 */
	static UdrTable fpRecPackagesReturned2UdrTab(ArrayList<IFPReceiptItem> recitems) throws UdrException {
		
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(IFPReceiptItem recItem : recitems) {
			table.addElement(convertFPReceiptItem2Udr(recItem));
		}
		
		return table;
	}

	/**
	 * Produces the table that the bill view reads back under "RecPackagesSold".
	 */
	static UdrTable fpRecPackagesSold2UdrTab(ArrayList<IFPReceiptItem> recitems) throws UdrException {
		
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(IFPReceiptItem recItem : recitems) {
			table.addElement(convertFPReceiptItem2Udr(recItem));
		}
		
		return table;
	}
	
	/**
	 * One row per VAT record, in list order, through convertFPVatRecord2Udr.
	 */
	static UdrTable fpRecVat2UdrTab(ArrayList<IFPVatRecord> recVat) throws UdrException {
		
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(IFPVatRecord vatRec : recVat) {
			table.addElement(convertFPVatRecord2Udr(vatRec));
		}
		
		return table;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	//
	// Obsługa KDS 
	//
	// ////////////////////////////////////////////////////////////////////////////////////
	static UdrStruct kitchenDocPrintableData2Udr(IDocDisplay docDisplay)
			throws UdrException {
		
		// Flattens a kitchen document: header fields, state flags, the item count, and tables of
		// items and finished items. kitchenDocPrintableDataFromUdr reads these keys back.
		TBasicUdrStruct udr = new TBasicUdrStruct();
		
		udr.addIntegerValue("PosPrinterId", docDisplay.getPosPrinterId());
		udr.addStringValue("DocName", docDisplay.getDocName());
		udr.addDateValue("Time", docDisplay.getTime().getTime());
		udr.addStringValue("OrderNo", docDisplay.getOrderNo());
		udr.addStringValue("GastroTableNo", docDisplay.getGastroTableNo());
		udr.addStringValue("UserName", docDisplay.getUserName());
		
		udr.addBooleanValue("Deleted", docDisplay.isDeleted());
		udr.addBooleanValue("Changed", docDisplay.isChanged());
		udr.addBooleanValue("Error", docDisplay.isError());
		udr.addBigDecimalValue("Quantity", docDisplay.getQuantity().asBigDecimal());

		// ItemCount is stored separately from the item table, and the reader's getItemCount uses
		// this field, not the table size.
		udr.addIntegerValue("ItemCount", docDisplay.getItemCount());
		udr.addStringValue("KitchenComment", docDisplay.getKitchenComment());
		udr.addBooleanValue("KitchenCommentChanged", docDisplay.isKitchenCommentChanged());

		// Items are copied through getItem because the document exposes them only by index.
		// getItemCount is called on every loop test, so it must stay constant during the copy.
		IDocDisplayItem[] docItems = new IDocDisplayItem[docDisplay.getItemCount()];
		
		for(int i=0; i<docDisplay.getItemCount(); i++) {
			
			docItems[i] = docDisplay.getItem(i);
		}
		// The "Item" table holds one row per index from 0 to ItemCount-1, which the reader's
		// getItem(index) relies on.
		udr.addTableValue("Item", convertUdrFromDocDisplayItemTable(docItems));

		udr.addTableValue("ItemsDone", convertUdrFromDocDisplayItemTable(docDisplay.getItemsDone()));
		udr.addTableValue("ItemsDoneNoCopy", convertUdrFromDocDisplayItemTable(docDisplay.getItemsDone()));

		return udr;
	}
	
	/**
	 * Returns a read-only view over the struct. Getters read their field on each call and fall
	 * back to -1, "", 0, false or null when the read fails. Setters and change-tracking methods do
	 * nothing, and comparisons always return false, so this object must not be used where the
	 * document is edited or compared.
	 */
	static IDocDisplay kitchenDocPrintableDataFromUdr(final UdrStruct udr) throws UdrException {

		IDocDisplay docDisplay = new IDocDisplay() {

			@Override
			public int getPosPrinterId() {
				
				try {
					// -1 marks a missing printer id, so callers can tell it apart from a real id.
					return udr.getFieldIntegerValue("PosPrinterId");
				} catch (UdrException e) {
					return -1;
				}
			}

			@Override
			public UdrIdentifier getDocId() {
				// The document id is not carried over the wire and is always null here.
				return null;
			}

			@Override
			public String getDocName() {

				try {
					return udr.getFieldStringValue("DocName");
				} catch (UdrException e) {
					return "";
				}
			}



			// Setters on this view ignore their arguments, so the struct cannot be changed through
			// it.
			@Override
			public void setTime(IDateTime time) {
			}

			@Override
			public long getUtc() {
				
				// Always 0, since no UTC time is stored. The stored time is read through getTime
				// instead.
				return 0;
			}

			@Override
			public int getPrinterNumber() {
				
				try {
					return udr.getFieldIntegerValue("PrinterNumber");
				} catch (UdrException e) {
					return -1;
				}
			}

			@Override
			public IDateTime getTime() {
				try {
					// Rebuilds the time from the stored date. If the read fails,
					// TDateTimeFactory's no-argument value is used instead.
					return TDateTimeFactory.createDateTime(udr.getFieldDateValue("Time"));
				} catch (UdrException e) {
					return TDateTimeFactory.createDateTime();
				}
			}

			@Override
			public INumber getQuantity() {
				
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Quantity"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			@Override
			public int getDocDayCounter() {
				
				try {
					return udr.getFieldIntegerValue("DocDayCounter");
				} catch (UdrException e) {
					return 0;
				}
			}

			@Override
			public void setDocDayCounter(int docDayCounter) {
			}

			@Override
			public IDocDisplayItem getItem(int index) {
				try {
					// Fetches the table and converts the row on every call. An index out of range,
					// a missing table or a non-struct row returns null instead of throwing, so
					// callers must check for null.
					return convertUdr2DocDisplayItem((UdrStruct)udr.getFieldTableValue("Item").getValue(index));
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public int getItemCount() {
				
				try {
					// This reads the separate ItemCount field. If it disagrees with the table
					// size, getItem returns null for the extra indexes.
					return udr.getFieldIntegerValue("ItemCount");
				} catch (UdrException e) {
					return 0;
				}
			}

			@Override
			public void setSendError() {
			}

			@Override
			public boolean isError() {
				
				try {
					return udr.getFieldBooleanValue("Error");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isReturn() {
				
				try {
					return udr.getFieldBooleanValue("Return");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public UdrStruct toUdr() throws UdrException {
				// This view cannot be turned back into a struct. Callers that need one must use
				// kitchenDocPrintableData2Udr on a full document.
				return null;
			}

			@Override
			public boolean compareTo(IDocDisplay docDisplayTest) {
				// Comparisons always report "different", so any merge or change detection run on
				// this view treats everything as changed.
				return false;
			}

			@Override
			public boolean compareToDone(IDocDisplay docDisplayTest) {
				return false;
			}

			@Override
			public void setDeleted() {
			}

			@Override
			public boolean isDeleted() {
				
				try {
					return udr.getFieldBooleanValue("Deleted");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public void setChanges() {
			}

			@Override
			public void cancelChanges() {
			}

			@Override
			public IDocDisplay markChanges(IDocDisplay docDisplay) {
				// Change marking is unsupported and returns null, so callers that chain the result
				// would get a NullPointerException.
				return null;
			}

			@Override
			public void mergeDocs(IDocDisplay doc) {
			}

			@Override
			public boolean isChanged() {
				
				try {
					return udr.getFieldBooleanValue("Changed");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean compareDokid(UdrIdentifier dokId) {
				return false;
			}

			@Override
			public DokumentDisplayType getType() {
				return null;
			}

			@Override
			public void setType(DokumentDisplayType type) {
			}

			@Override
			public boolean isClose() {
				
				try {
					return udr.getFieldBooleanValue("Close");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public IDocDisplayItem[] getItemsDone() {
				// Rows are converted one by one into a list. Any failure keeps the rows converted
				// so far, and the list becomes a correctly sized array.
				List<IDocDisplayItem> docItemsDone = new ArrayList<>();
				try {
					UdrTable tab = udr.getFieldTableValue("ItemsDone");
					for(int i=0; i<tab.getCount(); i++) {
						UdrStruct udrItem = (UdrStruct)tab.getValue(i);
						docItemsDone.add(convertUdr2DocDisplayItem(udrItem));
					}
				}
				catch(Exception e) {
				}
				
				return docItemsDone.toArray(new IDocDisplayItem[docItemsDone.size()]);
			}

			@Override
			public IDocDisplayItem[] getItemsDoneNoCopy() {
				List<IDocDisplayItem> docItemsDone = new ArrayList<>();
				try {
					// Reads "ItemsDoneNoCopy" with the same partial-result rule as getItemsDone.
					UdrTable tab = udr.getFieldTableValue("ItemsDoneNoCopy");
					for(int i=0; i<tab.getCount(); i++) {
						UdrStruct udrItem = (UdrStruct)tab.getValue(i);
						docItemsDone.add(convertUdr2DocDisplayItem(udrItem));
					}
				}
				catch(Exception e) {
				}
				return docItemsDone.toArray(new IDocDisplayItem[docItemsDone.size()]);
			}

			@Override
			public void setItemsDone(IDocDisplayItem[] itemsDone, boolean part) {
			}
			

			@Override
			public IDocDisplay changeOrderDone() {
				
				// Unsupported here and returns null.
				return null;
			}

			@Override
			public String getFullPosOrderNo() {
				
				try {
					return udr.getFieldStringValue("FullPosOrderNo");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getOrderNo() {
				
				try {
					return udr.getFieldStringValue("OrderNo");
				} catch (UdrException e) {
					return "";
				}
			}
			
			@Override
			public String getGastroTableNo() {
				
				try {
					return udr.getFieldStringValue("GastroTableNo");
				} catch (UdrException e) {
					return "";
				}
			}
			
			@Override
			public String getUserName() {
				
				try {
					return udr.getFieldStringValue("UserName");
				} catch (UdrException e) {
					return "";
				}
			}
			
			@Override
			public String getKitchenComment() {
				
				try {
					return udr.getFieldStringValue("KitchenComment");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public boolean isAllowedReadByKitchenScreen() {
				
				return false;
			}

			@Override
			public void setAllowedReadByKitchenScreen(boolean allowedReadByKitchenScreen) {
			}

			@Override
			public boolean isAllowedOrderDisplay() {
				
				return false;
			}

			@Override
			public void setAllowedOrderDisplay(boolean allowedOrderDisplay) {
			}

			@Override
			public boolean getLeavePrintingOrderIfNotChanged() {
				
				return false;
			}

			@Override
			public void setLeavePrintingOrderIfNotChanged(boolean leavePrintingOrderIfNotChanged) {
			}
			
			@Override
			public void sortItems() {
			}

			@Override
			public boolean isKitchenCommentChanged() {
				try {
					return udr.getFieldBooleanValue("KitchenCommentChanged");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public void setReceiptContainerId(Integer receiptContainerId) {
			}

			@Override
			public Integer getReceiptContainerId() {
				try {
					return udr.getFieldIntegerValue("ReceiptContainerId");
				} catch (UdrException e) {
					// Autoboxed to an Integer 0 when the field cannot be read, so callers do not
					// get null from this method.
					return 0;
				}
			}

			@Override
			public boolean isOrderDisplaySerialized() {
				
				return false;
			}

			@Override
			public void setGastroTableNo(String gastroTableNo) {
			}
			
			@Override
			public void setGastroTableChange(boolean gastroTableChange) {
			}

			@Override
			public boolean isGastroTableChange() {
				
				return false;
			}

			@Override
			public void setKitchenCommentChanged(boolean kitchenCommentChanged) {
			}

			@Override
			public boolean isLiveTime(long utcTime) {
				
				// Always true, so this view never counts as expired whatever time is passed.
				return true;
			}

			@Override
			public IDocDisplay changeOnlyPartialItemsDone() {
				
				return null;
			}

			@Override
			public void setDeliveryDriverName(String deliveryDriverName) {
			}

			@Override
			public String getDeliveryDriverName() {
				
				try {
					return udr.getFieldStringValue("DeliveryDriverName");
				} catch (UdrException e) {
					// Unlike the other string getters, a failed read returns null instead of "",
					// so callers must check for null.
					return null;
				}
			}
			
			@Override
			public void setPrintChangesAfterWeightUpdate(boolean printChangesAfterWeightUpdate) {
			}

			@Override
			public boolean getPrintChangesAfterWeightUpdate() {
				
				return false;
			}
		};

		return docDisplay;
	}
	
	/**
	 * One row per item in array order through convertUdrFromDocDisplayItem. A null array throws
	 * NullPointerException at length.
	 */
	private static UdrTable convertUdrFromDocDisplayItemTable(IDocDisplayItem[] docItems) throws UdrException {
		
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(int i=0; i<docItems.length; i++) {
			tab.addElement(convertUdrFromDocDisplayItem(docItems[i]));
		}
		
		return tab;
	}
		
	/**
	 * Flattens one kitchen item into strings, ids, flags, quantity, price and a table of selected
	 * comments. convertUdr2DocDisplayItem reads these keys back.
	 */
	private static UdrStruct convertUdrFromDocDisplayItem(IDocDisplayItem docItem) throws UdrException {
		
		TBasicUdrStruct udr = new TBasicUdrStruct();

		udr.addStringValue("CommentsToGastroSetItem", docItem.getCommentsToGastroSetItem());
		udr.addStringValue("CommentsToItem", docItem.getCommentsToItem());
		udr.addStringValue("Description1", docItem.getDescription1());
		udr.addStringValue("Description2", docItem.getDescription2());
		udr.addStringValue("Description3", docItem.getDescription3());
		udr.addStringValue("Description4", docItem.getDescription4());
		udr.addStringValue("Description5", docItem.getDescription5());
		udr.addStringValue("GastroSetName", docItem.getGastroSetName());
		udr.addStringValue("Name", docItem.getName());
		udr.addStringValue("NameAbbrev", docItem.getAbbrevName());
		udr.addStringValue("ParentUUID", docItem.getParentUUID());
		udr.addStringValue("StornoType", docItem.getStornoType());
		// The UUID travels as its standard text form, and the reader parses it with
		// UUID.fromString. A null UUID throws NullPointerException here.
		udr.addStringValue("UUID", docItem.getUUID().toString());

		udr.addIntegerValue("ItemId", docItem.getItemId());
		udr.addIntegerValue("ItemOrder", docItem.getItemOrder());


		udr.addBooleanValue("Changed", docItem.isChanged());
		udr.addBooleanValue("ChangedOnlyGastroComment", docItem.isChangedOnlyGastroComment());

		udr.addBooleanValue("Finalized", docItem.isFinalized());
		udr.addBooleanValue("FirstGastroSetItem", docItem.isFirstGastroSetItem());
		udr.addBooleanValue("FormulaItem", docItem.isFormulaItem());
		udr.addBooleanValue("GastroSetItem", docItem.isGastroSetItem());
		udr.addBooleanValue("ItemStorno", docItem.isItemStorno());

		udr.addBigDecimalValue("Quantity", docItem.getQuantity().asBigDecimal());
		udr.addBigDecimalValue("Price", docItem.getPrice().asBigDecimal());

		TBaseUdrTable tabComments = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
		// getSelectedGastroComments is called again on every loop test and read, so it must return
		// the same array each time.
		for(int i=0; i<docItem.getSelectedGastroComments().length; i++) {
			TBasicUdrStruct udrComment = new TBasicUdrStruct();
			// Each comment is wrapped in its own one-field struct under "GastroComments", because
			// the table holds STRUCT rows.
			udrComment.addStringValue("GastroComments", docItem.getSelectedGastroComments()[i]);
			tabComments.addElement(udrComment);
		}
		// Always written, as an empty table when there are no comments, so the reader can fetch it
		// without a presence check.
		udr.addTableValue("SelectedGastroComments", tabComments);
		
		return udr;
	}

	private static IDocDisplayItem convertUdr2DocDisplayItem(final UdrStruct udr) throws UdrException {
		
		// A view over one item struct. Getters read on demand with "", 0, false or ZERO as
		// fallbacks. Mutators do nothing, and comparison, duplication and conversion back to a
		// struct are unsupported.
		return new IDocDisplayItem() {

			@Override
			public String getName() {
				try {
					return udr.getFieldStringValue("Name");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public INumber getQuantity() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Quantity"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			@Override
			public boolean isEqual(IDocDisplayItem docDisplayItem) {
				
				// Always false, so items from this view never count as equal to any item,
				// including themselves.
				return false;
			}

			@Override
			public UdrStruct toUdr() {
				// Like the document view, an item cannot be turned back into a struct and returns
				// null.
				return null;
			}

			@Override
			public int getItemId() {
				try {
					return udr.getFieldIntegerValue("ItemId");
				} catch (UdrException e) {
					return 0;
				}
			}

			@Override
			public boolean isItemStorno() {
				try {
					return udr.getFieldBooleanValue("ItemStorno");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public void addQuantity(INumber quantity) {
			}

			@Override
			public INumber getPrice() {
				try {
					return TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Price"));
				} catch (UdrException e) {
					return TNumbersFactory.ZERO;
				}
			}

			@Override
			public IDocDisplayItem duplicate() {
				// Duplication is unsupported and returns null.
				return null;
			}

			@Override
			public String getDescription1() {
				try {
					return udr.getFieldStringValue("Description1");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getDescription2() {
				try {
					return udr.getFieldStringValue("Description2");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getDescription3() {
				try {
					return udr.getFieldStringValue("Description3");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getDescription4() {
				try {
					return udr.getFieldStringValue("Description4");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getDescription5() {
				try {
					return udr.getFieldStringValue("Description5");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public String getGastroSetName() {
				try {
					return udr.getFieldStringValue("GastroSetName");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public boolean isFormulaItem() {
				try {
					return udr.getFieldBooleanValue("FormulaItem");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isGastroSetItem() {
				try {
					return udr.getFieldBooleanValue("GastroSetItem");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isFirstGastroSetItem() {
				try {
					return udr.getFieldBooleanValue("FirstGastroSetItem");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isChanged() {
				try {
					return udr.getFieldBooleanValue("Changed");
				} catch (UdrException e) {
					return false;
				}
			}

			@Override
			public boolean isChangedOnlyGastroComment() {
				try {
					return udr.getFieldBooleanValue("ChangedOnlyGastroComment");
				} catch (UdrException e) {
					return false;
				}
			}
			
			@Override
			public String[] getSelectedGastroComments() {
				List<String> comments = new ArrayList<>();
				try {
					UdrTable tab = udr.getFieldTableValue("SelectedGastroComments");
					for(int i=0; i<tab.getCount(); i++) {
						// Comments are unwrapped from their one-field row structs. A failure keeps
						// the comments read so far.
						comments.add(((UdrStruct)tab.getValue(i)).getFieldStringValue("GastroComments"));
					}
				}
				catch(Exception e) {
				}
				return comments.toArray(new String[comments.size()]);
			}
			
			@Override
			public UUID getUUID() {
				try {
					// A malformed string makes UUID.fromString throw IllegalArgumentException,
					// which the UdrException catch does not handle.
					return UUID.fromString(udr.getFieldStringValue("UUID"));
				} catch (UdrException e) {
					// A failed read gives null, not a random or empty UUID, so callers must check
					// for null.
					return null;
				}
			}
			
			@Override
			public String getParentUUID() {
				try {
					return udr.getFieldStringValue("ParentUUID");
				} catch (UdrException e) {
					return "";
				}
			}
			
			@Override
			public String getStornoType() {
				try {
					return udr.getFieldStringValue("StornoType");
				} catch (UdrException e) {
					return "";
				}
			}
			
			@Override
			public int getItemOrder() {
				try {
					return udr.getFieldIntegerValue("ItemOrder");
				} catch (UdrException e) {
					return 0;
				}
			}
			
			@Override
			public String getCommentsToItem() {
				try {
					return udr.getFieldStringValue("CommentsToItem");
				} catch (UdrException e) {
					return "";
				}
			}
			
			@Override
			public DocDisplayItemState getItemState() {
				// Item state and item type are not carried over the wire, and both always return
				// null.
				return null;
			}
			
			@Override
			public DocDisplayItemType getItemType() {
				return null;
			}
			
			@Override
			public boolean isFinalized() {
				try {
					return udr.getFieldBooleanValue("Finalized");
				} catch (UdrException e) {
					return false;
				}
			}
			
			@Override
			public String getCommentsToGastroSetItem() {
				try {
					return udr.getFieldStringValue("CommentsToGastroSetItem");
				} catch (UdrException e) {
					return "";
				}
			}

			@Override
			public boolean compareTo(IDocDisplayItem item) {
				return false;
			}

			@Override
			public boolean isPartialDone() {
				
				// Always false, and setPartialDone below ignores its argument, so the partial-done
				// state cannot be set through this view.
				return false;
			}

			@Override
			public void setPartialDone(boolean partialDone) {
			}
			
			@Override
			public boolean isDishByWeight() {
				
				try {
					// If the field cannot be read, the item is treated as not sold by weight.
					return udr.getFieldBooleanValue("IsDishByWeight");
				} catch (UdrException e) {
					return false;
				}
			}
			
			@Override
			public String getAbbrevName() {
				try {
					// Same key as written in convertUdrFromDocDisplayItem
					return udr.getFieldStringValue("NameAbbrev");
				} catch (UdrException e) {
					return "";
				}
			}
		};
	}
}
