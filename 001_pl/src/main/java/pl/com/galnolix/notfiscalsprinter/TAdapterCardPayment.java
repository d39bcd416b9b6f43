/*
 * Supplies card-terminal transaction data to a document template engine for a receipt whose layout
 * depends on ECardPaymentPrintType. getField formats each "uf_" field from the printable data.
 * getSectionRepetitionY decides which sections appear: a fixed set always, type-specific ones per
 * print type, and EMV sections only when their value is non-empty. Unmatched field names return
 * "@" or "$" plus the name, and unmatched sections are hidden.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

final class TAdapterCardPayment implements IDocumentPrintData {
	
	private final ICardPaymentPrinter.IEFTPrintableData printable;
	
	/**
	 * The constant chosen at construction selects the header text and which sections print.
	 */
	enum ECardPaymentPrintType {
		pt_RTAS,	//autoryzacja sprzedaz/zwrot z podpisem
		pt_RTAP,	//autoryzacja sprzedaz/zwrot z PIN
		pt_RTC,
		pt_RTD,
		pt_RTE,
	}
	
	private final ECardPaymentPrintType type;
	
	TAdapterCardPayment(ICardPaymentPrinter.IEFTPrintableData printable, ECardPaymentPrintType type) {
		this.printable=printable;
		this.type=type;
	}

	@Override
	public String getField(String section, String fieldName) {
		if(fieldName.equals("uf_Header")) {
			// RTAS and RTAP print a transaction confirmation, while RTC, RTD and RTE print a
			// cancellation confirmation. The default branch covers none of the current constants.
			switch(type) {
			case pt_RTAS:
			case pt_RTAP:
				return "POTWIERDZENIE TRANSAKCJI";
			case pt_RTC:
			case pt_RTD:
			case pt_RTE:
				return "POTWIERDZENIE UNIEWAŻNIENIA";
			default:
				return "POKWITOWANIE";			
			}
		}
		else if(fieldName.equals("uf_ShopName")) {
			return printable.getPOSShopInfo().getName();
		}
		else if(fieldName.equals("uf_ShopAddress1")) {
			return printable.getPOSShopInfo().getStreet();
		}
		else if(fieldName.equals("uf_ShopAddress2")) {
			return printable.getPOSShopInfo().getZIPCode() 
					+ ", " +
					printable.getPOSShopInfo().getCity();
		}
		else if(fieldName.equals("uf_DateTimeTransaction")) {
			// %tF is year-month-day and %tR is hours:minutes on a 24-hour clock.
			return String.format("%1$tF %1$tR", printable.getDateTimeTransaction());
		}
		else if(fieldName.equals("uf_Tid")) {
			return printable.getCardAcceptorTerminalIdentification();
		}
		else if(fieldName.equals("uf_Mid")) {
			return printable.getCardAcceptorIdentificationCodeMID(); 
		}
		else if(fieldName.equals("uf_POSCashierName")) {
			return printable.getPOSCashierName(); 
		}
		else if(fieldName.equals("uf_POSNumber")) {
			return String.valueOf(printable.getPOSNumber());
		}
		else if(fieldName.equals("uf_POSTransactionNumber")) {
			return String.valueOf(printable.getPOSTransactionNumber());
		}
		else if(fieldName.equals("uf_TransactionNumber")) {
			return String.valueOf(printable.getTransactionNumber());
		}
		else if(fieldName.equals("uf_BatchNumber")) {
			return String.valueOf(printable.getBatchNumber());
		}
		else if(fieldName.equals("uf_CardName")) {
			return printable.getCardName();
		}
		else if(fieldName.equals("uf_CardDataInputModeIndicator")) {
			// The indicator is printed inside parentheses.
			return "("+printable.getCardDataInputModeIndicator()+")";
		}
		else if(fieldName.equals("uf_PrimaryAccountNumber")) {
			return printable.getPrimaryAccountNumber_Receipt();
		}
		else if(fieldName.equals("uf_DateExpiration")) {
			// Prints the month and a two-digit year separated by a slash.
			return String.format("%1$tm/%1$ty", printable.getDateExpiration()); 
		}
		else if(fieldName.equals("uf_SaleRefund")) {
			// Only the code "R" prints as a refund; any other value prints as a sale.
			if(printable.getTransactionType().equals("R")) {
				return "ZWROT:";
			}
			else {
				return "SPRZEDAŻ:";
			}
		}
		else if(fieldName.equals("uf_AmountTransaction")) {
			// The amount comes in hundredths and is divided by 100 to two decimals: 1234 becomes
			// 12.34, printed with the " zł" suffix.
			INumber value=TNumbersFactory.createNumber(printable.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
			return value.toStringFormatted("0.00")+" zł";
		}
		else if(fieldName.equals("uf_ApprovalCode")) {
			return printable.getApprovalCode();
		}
		else if(fieldName.equals("uf_AuthorizationSourceCode")) {
			return "("+printable.getAuthorizationSourceCode()+")";
		}
		else if(fieldName.equals("uf_CardHolderVerificationIndicator")) {
			return "("+printable.getCardHolderVerificationIndicator()+")";
		}
		else if(fieldName.equals("uf_STAN")) {
			// -1 means no STAN is available, and the field then prints empty.
			if(printable.getSTAN()==-1) {
				return "";
			}
			else {
				return String.valueOf(printable.getSTAN());
			}
		}
		else if(fieldName.equals("uf_MessageReceipt")) {
			return printable.getMessageReceipt();
		}
		else if(fieldName.equals("uf_ResponseCode")) {
			return printable.getResponseCode();
		}
		else if(fieldName.equals("uf_EMV_AID")) {
			return printable.getEMV_AID();
		}
		else if(fieldName.equals("uf_EMV_TC")) {
			return printable.getEMV_TC();
		}
		else if(fieldName.equals("uf_EMV_AAC")) {
			return printable.getEMV_AAC();
		}
		else if(fieldName.equals("uf_EMV_ARQC")) {
			return printable.getEMV_ARQC();
		}

		return "@"+fieldName;
	}

	@Override
	public String getFieldRepeatable(String section, int repeatX, int repeatY,
			String fieldName) {
		// No field repeats here; every request returns the "$" marker.
		return "$"+fieldName;
	}

	@Override
	public int getSectionRepetitionY(String section) {
		// The bitmap and header sections print whatever the type.
		if(section.equals("ds_Bitmaps")) {
			return 1;
		}

		if(section.equals("ds_Header")) {
			return 1;
		}
		
		
		// Each case returns 1 only for its own sections, then breaks to the shared checks below.
		// For example, pt_RTD asked for ds_CardInfo gets 0.
		switch(type) {
		case pt_RTAS:
			if(section.equals("ds_CardInfo")) {
				return 1;
			}
			if(section.equals("ds_SaleRefund")) {
				return 1;
			}
			if(section.equals("ds_SignatureApproval")) {
				return 1;
			}
			if(section.equals("ds_Authoriz")) {
				return 1;
			}
			break;
		case pt_RTAP:
			if(section.equals("ds_CardInfo")) {
				return 1;
			}
			if(section.equals("ds_SaleRefund")) {
				return 1;
			}
			if(section.equals("ds_PinApproval")) {
				return 1;
			}
			if(section.equals("ds_Authoriz")) {
				return 1;
			}
			break;
		case pt_RTC:
			if(section.equals("ds_CardInfo")) {
				return 1;
			}
			if(section.equals("ds_SaleRefund")) {
				return 1;
			}
			if(section.equals("ds_RTC")) {
				return 1;
			}
			break;
		case pt_RTD:
			if(section.equals("ds_RTD")) {
				return 1;
			}
			break;
		case pt_RTE:
			if(section.equals("ds_RTE")) {
				return 1;
			}
			break;

		}
		
		// An EMV line prints only when the terminal supplied a value; an empty string hides the
		// section.
		if(section.equals("ds_EMV_AID")) {
			if(printable.getEMV_AID().length()!=0) {
				return 1;
			}
		}
		
		if(section.equals("ds_EMV_TC")) {
			if(printable.getEMV_TC().length()!=0) {
				return 1;
			}
		}

		if(section.equals("ds_EMV_AAC")) {
			if(printable.getEMV_AAC().length()!=0) {
				return 1;
			}
		}

		if(section.equals("ds_EMV_ARQC")) {
			if(printable.getEMV_ARQC().length()!=0) {
				return 1;
			}
		}
		
		if(section.equals("ds_Thanks")) {
			return 1;
		}
		
		// Every other section is hidden, including the type-specific sections of other print
		// types.
		return 0;

	}

	@Override
	public int getSectionRepetitionX(String section) {
		return 1;
	}

	@Override	
	public boolean isSubsectionVisible(String section) {
		return true;
	}

	@Override
	public Image getImage(String section, String fieldName) {
		return null;
	}

}
