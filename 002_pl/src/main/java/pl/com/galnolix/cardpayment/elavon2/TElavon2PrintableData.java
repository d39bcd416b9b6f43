/*
 * Collects receipt data for one terminal transaction into a TEFTPrintableData. The constructor
 * takes amount, cashier, POS and direction from the editor; setData then overlays values from the
 * terminal's reply packet, and getObjectAsPrintableData hands the same filled object to the
 * printer side. setMessageReceipt and setCashBackAmount add optional extras.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentCurrency;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TElavon2PrintableData {
	// klasa reprezentująca drukowane paragony z informacjami
	// o transakcji płatniczej
	TEFTPrintableData pd;

	TElavon2PrintableData(ICardPaymentEditor editor) {
		pd = new TEFTPrintableData();
		// wyliczamy kwotę transakcji
		INumber amountNumber = editor.getAmount().multiply(
				TNumbersFactory.HUNDRED);
		pd.setAmountTransaction(Integer.parseInt(amountNumber
				.toStringFormattedNoTrailingZeros(0)));

		// numer kasjera/kelnera/sprzedawcy
		pd.setPOSCashierName(Integer.toString(editor.getCashierNumber()));
		// numer kasy
		pd.setPOSNumber(editor.getPOSNumber());
		// dane o vendorze
		pd.setPOSShopInfo(editor.getShopInfo());
		// numer transakcji
		pd.setPOSTransactionNumber(editor.getPOSTransactionNumber());
		// typ transakcji, S - sprzedaż, R - zwrot
		pd.setTransactionType(editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ? "S"
				: "R");
	}

	/**
	 * Each tag's value is set inside its own try, so a tag that fails to decode (for example a
	 * non-numeric value in getDataNC) leaves only that field unset; unknown tags are skipped.
	 */
	public void setData(TElavon2Packet xml) {
		for (TElavon2Tag z : xml.getTags()) {
			switch(z.getTag())
			{
			case 0x0001_0002:
				try { pd.setCardAcceptorIdentificationCodeMID(Integer.toString(z.getDataNC())); } catch(Exception e) { } break;
			case 0x0001_0008:
				try { pd.setCardAcceptorTerminalIdentification(Integer.toString(z.getDataNC())); } catch(Exception e) { } break;
			case 0x0001_000A:
				try { pd.setDCC_ConversionCommision(TNumbersFactory.createNumber(z.getDataC()).divideStd(TNumbersFactory.HUNDRED, 2)); } catch(Exception e) { } break;				
			case 0x0002_0011:
				try { pd.setCardName(z.getDataS()); } catch(Exception e) { } break;				
			case 0x0002_0012:
				try { 
						String tmpC = z.getDataS();
						// Values longer than four characters keep only their last four, padded
						// with '*' back to the original length.
						if (tmpC.length() > 4) { tmpC = TTools.strPadRight(tmpC.substring(tmpC.length() - 4, tmpC.length()), tmpC.length(), '*'); }
						pd.setPrimaryAccountNumber_Receipt(tmpC); 
				} catch(Exception e) { } break;
			case 0x0002_0015:
				try { pd.setApprovalCode(z.getDataS()); } catch(Exception e) { } break;
			case 0x0002_0016:
				try { pd.setResponseCode(z.getDataC()); } catch(Exception e) { } break;
			case 0x0002_0017:
				try { pd.setDCC_CurrencyShortcut(TCardPaymentCurrency.getCurrencyInformation(TCardPaymentCurrency.CURRENCY_DATA.CODE, z.getDataNC())); } catch(Exception e) { } break;
			case 0x0002_001F:
				try { pd.setEMV_AID(z.getDataHC()); } catch(Exception e) { } break;
			case 0x0002_0023:
				pd.setEMV_TC(z.getDataHC()); break;
			case 0x0002_0025:
				try { pd.setBatchNumber(z.getDataNC()); } catch(Exception e) { } break;
			case 0x0002_002B:
				try { pd.setDCC_CurrencyAmount(TNumbersFactory.createNumber(z.getDataNC()).divideStd(TNumbersFactory.HUNDRED, 2)); } catch(Exception e) { } break;
			case 0x0002_002C:
				// Scaled by 100000 to five decimals: 123456 gives 1.23456. Tag 0x0003_0002 writes
				// the same field, so whichever comes later in the packet wins; 0x0002_002B and
				// 0x0003_000D share the currency amount in the same way.
				try { pd.setDCC_ConversionRate(TNumbersFactory.createNumber(z.getDataNC()).divideStd(TNumbersFactory.createNumber(100000), 5)); } catch(Exception e) { } break;				
			case 0x0003_0002:
				try { pd.setDCC_ConversionRate(TNumbersFactory.createNumber(z.getDataNC()).divideStd(TNumbersFactory.createNumber(1000000), 2)); } catch(Exception e) { } break;				
			case 0x0003_0008:
				// The markup is stored as text: 350 becomes "3.50".
				try { pd.setDCC_ConversionMarkUp(TNumbersFactory.createNumber(z.getDataNC()).divideStd(TNumbersFactory.HUNDRED, 2).toStringFormatted("0.00")); } catch(Exception e) { } break;
			case 0x0003_000D:
				try { pd.setDCC_CurrencyAmount(TNumbersFactory.createNumber(z.getDataNC()).divideStd(TNumbersFactory.HUNDRED, 2)); } catch(Exception e) { } break;				
			default:
				break;
			}
		}
		
		// A second pass, so the card name is already set whatever the tag order; entry mode 4
		// appends " Contactless" to it.
		for (TElavon2Tag z : xml.getTags()) {
			switch(z.getTag())
			{
			case 0x0002_000F:  //EMV Entry Mode
				try { 
					if (z.getDataNC() == 4) {
						String tmpC = pd.getCardName();
						pd.setCardName(tmpC + " Contactless");
					}
				} catch(Exception e) { } break;
			default:
				break;
			}
		}		
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// The expiration is a fixed constant date, not a value taken from the packet.
		try { pd.setDateExpiration(sdf.parse("20000101120000")); } catch (ParseException e) { }
		pd.setDCC_Service("Elavon");
	}

	public void setMessageReceipt(String messageAttachedToReceipt) {
		pd.setMessageReceipt(messageAttachedToReceipt);
	}

	public void setCashBackAmount(INumber cashBackAmount) {
		pd.setCashbackAmountAuthorized(cashBackAmount);
	}
	
	ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() {
		return pd;
	}
}
