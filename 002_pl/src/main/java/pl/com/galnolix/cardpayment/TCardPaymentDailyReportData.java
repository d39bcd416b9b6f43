/*
 * Collects the card transactions of one daily cash report and keeps running counts and sums per
 * transaction type, updated as each transaction is added. addTransaction appends to the list and
 * bumps the matching totals, while the setters fill header values such as the receipt range,
 * terminal and merchant identifiers and the report date. saveXML turns that state into an XML tree
 * with a summary Report element and a list of per-transaction elements, and writes it to a file
 * named after the report date. getAsPrintableData wraps the same object in a read-only view for
 * the printer interface, so totals are read at print time rather than copied.
 */
package pl.com.galnolix.cardpayment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
* Utrzymuje dane dla raportu dobowo-kasowego obsługi płatności kartą. 
* Standardowy sposób użycia:
* <ol>
* <li> Utworzyć obiekt danych TCardPaymentDailyReportData.
* <li> Wypełnić dane transakcjami poprzez addTransaction() oraz metody setXXX().
* <li> Zapisać otrzymane dane w postaci XML używając TCardPaymentDailyReportData.saveXML().
* <li> Wydrukować raport. Obiekt TCardPaymentDailyReportData zawiera wszystkie dane drukowalne,
*      w szczególności metoda getAsPrintableData() tworzy obiekt, który wystarczy do drukowania.
* </ol>
* @see ICardPaymentPrinter
*/

public class TCardPaymentDailyReportData {
    /**
     * Only the first four values feed the totals in addTransaction; UNKNOWN, also the default type
     * of a new transaction, is listed and saved but counted nowhere.
     */
    public enum TransactionType {SALE, SALE_CANCEL, REFUND, REFUND_CANCEL, UNKNOWN};
    /**
     * Holds every added transaction in insertion order; saveXML writes them in that order and the
     * printable view hands out this same list.
     */
    private ArrayList<TDailyReportTransaction> transactionArray = null;
    /**
     * Stays null until the first setReceiptBegin call; saveXML then writes the text null, while
     * the printable view turns null into an empty string.
     */
    private String receiptBegin = null;
    private String receiptEnd = null;
    /**
     * These counters and the sums below change only through addTransaction; the cashback pair is
     * the only one that can go down.
     */
    private int numberSale = 0;
    private int numberSaleCancel = 0;
    private int numberRefund = 0;
    private int numberRefundCancel = 0;
    private int numberCashback = 0;
    private INumber amountSale = TNumbersFactory.ZERO;
    private INumber amountSaleCancel = TNumbersFactory.ZERO; 
    private INumber amountRefund = TNumbersFactory.ZERO;
    private INumber amountRefundCancel = TNumbersFactory.ZERO;
    private INumber amountCashback = TNumbersFactory.ZERO;
    /**
     * Report date, used both for the XML file name and for the Date element; setDate replaces it.
     */
    private IDateTime date = TDateTimeFactory.createDateTime();
    private String TID = "";
    private String MID = "";
    /**
     * xmlElement, xmlPath and xmlName are rebuilt on every saveXML call and read only within it.
     */
    private TXMLElement xmlElement;
    private String xmlPath;
    private String xmlName;
    
    public TCardPaymentDailyReportData () {
	transactionArray = new ArrayList<TDailyReportTransaction> ();
    }
    
    /**
     * Metody setXXX() ustawiają wartości pól zbiorczych dla raportu (MID, TID...).
     */
    public void setReceiptBegin (String receiptBegin) {
	// Only the first call takes effect, so calling this for each receipt keeps the first receipt
	// of the report, while setReceiptEnd always overwrites and so keeps the last.
	if (this.receiptBegin == null) {
	    this.receiptBegin = receiptBegin;
	}
    }
    
    public void setReceiptEnd (String receiptEnd) {
	this.receiptEnd = receiptEnd;
    }

    public void setDate(IDateTime date) {
	this.date = date;
    }

    public String getTID() {
    	return TID;
    }

    public void setTID(String tid) {
    	TID = tid;
    }

    public String getMID() {
    	return MID;
    }

    public void setMID(String mid) {
    	MID = mid;
    }

    /**
     * Dodaje wartosć <code>transaction</code> do tablicy transakcji. Uaktualnia wszystkie
     * sumaryczne pola na podstawie wartości <code>transaction</code>.
     */
    public void addTransaction (TDailyReportTransaction transaction) {
	// The transaction is stored even when its type matches no branch below, so UNKNOWN ones still
	// appear in the saved transaction list.
	transactionArray.add(transaction);
	// Enum constants can be compared by identity; each transaction lands in at most one count and
	// one sum.
	if (transaction.getType() == TransactionType.SALE) {
	    amountSale = amountSale.add(transaction.getAmount());
	    ++numberSale;
	} else if (transaction.getType() == TransactionType.SALE_CANCEL) {
	    amountSaleCancel = amountSaleCancel.add(transaction.getAmount());
	    ++numberSaleCancel;
	} else if (transaction.getType() == TransactionType.REFUND) {
	    amountRefund = amountRefund.add(transaction.getAmount());
	    ++numberRefund;
	} else if (transaction.getType() == TransactionType.REFUND_CANCEL) {
	    amountRefundCancel = amountRefundCancel.add(transaction.getAmount());
	    ++numberRefundCancel;
	}
	// Cashback is tallied only for SALE and SALE_CANCEL, and a cancelled sale takes its cashback
	// back out. Example: a SALE with cashback 50, then a SALE_CANCEL with cashback 50, leave the
	// amount at 0 and the count at 0. getCashback must be non-null, which holds for the ZERO
	// default unless setCashback was given null.
	if (!transaction.getCashback().isZero()) {
	    if (transaction.getType() == TransactionType.SALE) {
		amountCashback = amountCashback.add(transaction.getCashback());	
		++numberCashback;		
	    } else if (transaction.getType() == TransactionType.SALE_CANCEL) {
		amountCashback = amountCashback.subtract(transaction.getCashback());
		--numberCashback;		
	    } 
	}
    }
    
    /**
     * Zapisuje dane raportu w postaci XML do pliku o nazwie report_xxx, gdzie xxx
     * jest ciągiem znaków utworzonym z daty i czasu raportu.
     * Zapisuje w folderze podanym przez <code>dirPath</code>, tworząc go, jeśli nie istnieje.
     * @param dirPath - ścieżka do folderu na zapis pliku raportu
     * @throws Exception
     */
    public void saveXML (String dirPath) throws Exception {
	// A failure here is swallowed; if the folder still does not exist, opening the output stream
	// below throws instead.
	try {
	    File dir = new File (dirPath);
	    if (!dir.isDirectory()) {
		new File (dirPath).mkdirs();	
	    }
	} catch (Exception e) {
	    /*
	     * brak istnienia ścieżki da error w czasie operowania na file
	     */
	}
	
	xmlElement = new TXMLElement ("CardPaymentDailyReport","");
	xmlPath = dirPath;
	// Appends the platform separator so the file name can be concatenated directly; a path already
	// ending in it is left as is.
	String slash = System.getProperty("file.separator");
	if (!xmlPath.endsWith(slash)) {
	    xmlPath += slash;
	}
	// The name has minute precision, so two saves for report dates in the same minute target the
	// same file.
	xmlName = "report_" + date.toStringFormatted("yyyy.MM.dd_HH.mm") + ".xml";
	
	// Report holds the header and summary blocks; the element and attribute names are used exactly
	// as written here, so readers of the file must match them.
	TXMLElement report = new TXMLElement ("Report","");
	xmlElement.addSubElement(report);
	TXMLElement receipt = new TXMLElement ("Receipt","");
	report.addSubElement(receipt);
	// Concatenating with an empty string turns an unset begin or end into the text null rather
	// than throwing.
	receipt.addAttribute("Begin", "" + receiptBegin);
	receipt.addAttribute("End", "" + receiptEnd);
	receipt.addAttribute("MID", MID);
	receipt.addAttribute("TID", TID);
	       
	TXMLElement dt = new TXMLElement ("Date","");
	report.addSubElement(dt);
	dt.addAttribute("Date", date.toStringFormatted("dd.MM.yyyy"));
        dt.addAttribute("Hour", date.toStringFormatted("HH.mm"));
        
        TXMLElement sale = new TXMLElement ("Sale","");
        report.addSubElement(sale);
        // Every amount is written with the 0.00 pattern, so each has exactly two decimal places.
        sale.addAttribute("Amount", amountSale.toStringFormatted("0.00"));
        sale.addAttribute("Number", Integer.toString(numberSale));
        
        TXMLElement saleCancel = new TXMLElement ("SaleCancel","");
        report.addSubElement(saleCancel);
        saleCancel.addAttribute("Amount", amountSaleCancel.toStringFormatted("0.00"));
        saleCancel.addAttribute("Number", Integer.toString(numberSaleCancel));
        
        TXMLElement refund = new TXMLElement ("Refund","");
        report.addSubElement(refund);
        refund.addAttribute("Amount", amountRefund.toStringFormatted("0.00"));
        refund.addAttribute("Number", Integer.toString(numberRefund));

        TXMLElement refundCancel = new TXMLElement ("RefundCancel","");
        report.addSubElement(refundCancel);
        refundCancel.addAttribute("Amount", amountRefundCancel.toStringFormatted("0.00"));
        refundCancel.addAttribute("Number", Integer.toString(numberRefundCancel));

        TXMLElement cashback = new TXMLElement ("CashBack","");
        report.addSubElement(cashback);
        cashback.addAttribute("Amount", amountCashback.toStringFormatted("0.00"));
        cashback.addAttribute("Number", Integer.toString(numberCashback));
        
        TXMLElement transactions = new TXMLElement ("Transations","");
        xmlElement.addSubElement(transactions);
        Iterator<TDailyReportTransaction> transactionIter = transactionArray.iterator();
        while (transactionIter.hasNext()) {
	    TDailyReportTransaction transaction = transactionIter.next();
	    TXMLElement transactionXML = new TXMLElement ("Transation","");
	    transactions.addSubElement(transactionXML);
	    transactionXML.addAttribute("Amount", transaction.getAmount().toStringFormatted("0.00"));
	    transactionXML.addAttribute("TransactionType", transaction.getType().toString());
	    // Each transaction must have its date set, since the date defaults to null and both Date
	    // and Hour call methods on it.
	    transactionXML.addAttribute("Date", transaction.getDate().toStringFormatted("dd.MM.yyyy"));
	    transactionXML.addAttribute("Hour", transaction.getDate().toStringFormatted("HH.mm"));
	    transactionXML.addAttribute("CardNumber", transaction.getCardNumber());
	    transactionXML.addAttribute("CashBack", transaction.getCashback().toStringFormatted("0.00"));
	    transactionXML.addAttribute("CardName", transaction.getCardName());
	    // The DCC amount comes from getCurrencyAmount, which is zero unless a currency amount was
	    // set.
	    transactionXML.addAttribute("DCCAmount", transaction.getCurrencyAmount().toStringFormatted("0.00")); 
	    transactionXML.addAttribute("CurrencyName", transaction.getCurrencyName());
	    transactionXML.addAttribute("TransactionNumber", transaction.getTransactionNumber());
	    transactionXML.addAttribute("AuthorizationCode", transaction.getAuthorizationCode());
	    transactionXML.addAttribute("CardReadMethod", transaction.getCardReadMethod());
	    transactionXML.addAttribute("AuthorizationMethod", transaction.getAuthorizationMethod());
        }
        
        TXMLHandler xmlHandler = new TXMLHandler ();
        // Opened with append false, so an existing file of the same name is replaced.
        OutputStream outputStream = new FileOutputStream (xmlPath + xmlName, false); 
        xmlHandler.writeXMLDocument(xmlElement, outputStream, "UTF-8");
        outputStream.close();
    } 
    
    /**
     * Zwraca dane zawarte w obiekcie danych raportu w postaci obiektu typu IEFTDailyReportPrintableData.
     * Pozwala na wydrukowanie raportu przez uniwersalną metodę drukowania raportów wystawioną przez
     * ICardPaymentPrinter.
     */
    public class TEFTDailyReportPrintableData implements ICardPaymentPrinter.IEFTDailyReportPrintableData {
	/**
	 * The wrapped report; every getter reads its current fields, so transactions added after
	 * getAsPrintableData show up in later calls.
	 */
	TCardPaymentDailyReportData data;
	
	TEFTDailyReportPrintableData (TCardPaymentDailyReportData data) {
	    this.data = data;
	} 
	
	@Override
	public String getReceiptBegin() {
	    // Null receipt bounds become empty strings here, unlike in saveXML.
	    return data.receiptBegin == null ? "" : data.receiptBegin;
	}

	@Override
	public String getReceiptEnd() {
	    return data.receiptEnd == null ? "" : data.receiptEnd;
	}

	@Override
	public String getTID() {
	    return data.TID;
	}

	@Override
	public String getMID() {
	    return data.MID;
	}

	@Override
	public INumber getSaleAmount() {
	    return data.amountSale;
	}

	@Override
	public int getSaleNumber() {
	    return data.numberSale;
	}

	@Override
	public INumber getSaleCancelAmount() {
	    return data.amountSaleCancel;
	}

	@Override
	public int getSaleCancelNumber() {
	    return data.numberSaleCancel;
	}

	@Override
	public INumber getRefundAmount() {
	    return data.amountRefund;
	}

	@Override
	public int getRefundNumber() {
	    return data.numberRefund;
	}

	@Override
	public INumber getRefundCancelAmount() {
	    return data.amountRefundCancel;
	}

	@Override
	public int getRefundCancelNumber() {
	    return data.numberRefundCancel;
	}
	
	@Override
	public INumber getCashBackAmount() {
	    return data.amountCashback;
	}

	@Override
	public int getCashBackNumber() {
	    return data.numberCashback;
	}

	@Override
	public ArrayList<TDailyReportTransaction> getTransactions() {
	    // Returns the report's own list, not a copy, so changes made by the caller alter the
	    // report.
	    return data.transactionArray;
	}

	@Override
	public INumber getTotalAmount() {
	    // Net amount: sales minus cancelled sales minus refunds plus cancelled refunds, with
	    // cashback left out. Example: sales 100, sale cancels 20, refunds 30 and refund cancels 5
	    // give 55.
	    return TNumbersFactory.ZERO.add(data.amountSale).
		    subtract(data.amountSaleCancel).
		    subtract(data.amountRefund).
		    add(data.amountRefundCancel);
	}

	@Override
	public int getTotalNumber() {
	    // Counts only sales and refunds; cancellation and cashback counts are not added. Example:
	    // 3 sales, 1 sale cancel and 2 refunds give 5.
	    return data.numberSale + data.numberRefund;
	}

	@Override
	public IDateTime getDate() {
	    return data.date;
	}
    }
    
    public TEFTDailyReportPrintableData getAsPrintableData () {
	// Each call makes a new view over this same object.
	return new TEFTDailyReportPrintableData (this);
    }
    
    /**
    * Dane dla pojedynczej transakcji i jej wydruku.
    * 
    * @see ICardPaymentEditor
    * @see ICardPaymentPrinter
    */
    public static class TDailyReportTransaction {
        /**
         * These defaults let a transaction built without setters still be summed and saved, except
         * date, which starts null.
         */
        private INumber amount = TNumbersFactory.ZERO;
        private INumber cashback = TNumbersFactory.ZERO;
        private TCardPaymentDailyReportData.TransactionType type = 
        	TCardPaymentDailyReportData.TransactionType.UNKNOWN;
        private String cardName = "";
        private String cardNumber = "";
        private String transactionNumber = "";
        private String currencyName = "";
        private INumber currencyAmount = TNumbersFactory.ZERO;
        private IDateTime date = null;
        private String authorizationCode = "";
        private String cardReadMethod = "";
        private String authorizationMethod = "";

        public String getCardNumber() {
            return cardNumber;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getTransactionNumber() {
    	    return transactionNumber;
        }

        public void setTransactionNumber(String transactionNumber) {
            this.transactionNumber = transactionNumber;
        }
	    
	    public IDateTime getDate() {
		return date;
	    }
	    
	    public void setDate(IDateTime date) {
		this.date = date;
	    }
	    
	    public INumber getAmount() {
	        return amount;
	    }
	
	    public void setAmount(INumber amount) {
	        this.amount = amount;
	    }
	
	    public INumber getCashback() {
	        return cashback;
	    }
	
	    public void setCashback(INumber cashback) {
	        this.cashback = cashback;
	    }
	
	    public TCardPaymentDailyReportData.TransactionType getType() {
	        return type;
	    }
	
	    public void setType(TCardPaymentDailyReportData.TransactionType type) {
	        this.type = type;
	    }
	
	    public String getCardName() {
	        return cardName;
	    }
	
	    public void setCardName(String cardName) {
	        this.cardName = cardName;
	    }
	
	    public String getCurrencyName() {
	        return currencyName;
	    }
	
	    public void setCurrencyName(String currencyName) {
	        this.currencyName = currencyName;
	    }
	    
	    public INumber getCurrencyAmount() {
	        return currencyAmount;
	    }
	
	    public void setCurrencyAmount(INumber currencyAmount) {
	        this.currencyAmount = currencyAmount;
	    }
	
	    public String getAuthorizationCode() {
	        // A null given to the setter is read back as an empty string, so saveXML never gets
	        // null here; the two getters below do the same.
	        return authorizationCode != null ? authorizationCode : new String();
	    }
	
	    public void setAuthorizationCode(String authorizationCode) {
	        this.authorizationCode = authorizationCode;
	    }
	
	    public String getCardReadMethod() {
	        return cardReadMethod != null ? cardReadMethod : new String();
	    }
	
	    public void setCardReadMethod(String cardReadMethod) {
	        this.cardReadMethod = cardReadMethod;
	    }
	
	    public String getAuthorizationMethod() {
	        return authorizationMethod != null ? authorizationMethod : new String();
	    }
	
	    public void setAuthorizationMethod(String authorizationMethod) {
	        this.authorizationMethod = authorizationMethod;
	    }
    }
}
