/*
 * Progress callbacks for accepting a sale document, extending the prepaid visual listener.
 * Database save, prepaid accept, prepaid print and fp print each report a start, a finish and a
 * failure, the two prepaid stages through EPrepaidException. The fp info database update reports
 * only success or failure. Loyalty results arrive as points received and points total, plus
 * separate message arrays for the operator and the customer. acceptStart and acceptFinished form
 * the outer pair.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ISaleDocumentAcceptanceListener 
	extends 
		IPrepaidVisualAcceptanceListener{

	public void dbSaveStart();
	public void dbSaveFinished();
	public void dbSaveException(Exception e);

	public void prepaidAcceptStart();
	public void prepaidAcceptFinished();
	public void prepaidAcceptException(EPrepaidException e);

	public void prepaidPrintStart();
	public void prepaidPrintFinished();
	public void prepaidPrintException(EPrepaidException e);


	public void fpPrintStart();
	public void fpPrintFinished();

	public void fpPrintException(Exception e);

	public void dbFpInfoUpdated();
	public void dbFpInfoException(Exception e);

	//lojalty
	public void loyaltyPoints(INumber pointsReceived, INumber pointsSum);
	public void loyaltyOperatorMessages(String[] messages);
	public void loyaltyCustomerMessages(String[] messages);

	public void acceptStart();
	public void acceptFinished();
}
