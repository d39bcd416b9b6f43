/*
 * Read-only view of a processing response. It holds a receipt id, an error code and a processing
 * date. Balance, text and points are each paired with a presence flag. Three refresh flags can
 * also be set, unlike the other fields.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICLPSResponsetDataType {
	public UdrStruct asUdr();	
	
	public long getReceiptId();
	public boolean isBalance();
	public Long getBalance();

	public boolean isText();
	public String getText();

	public boolean isPoints();
	public Long getPoints();
	
	public int getErrorCode();
	
	public IDateTime getProcessingDate();
	
	public boolean refreshDiscounts();
	public boolean refreshMessages();
	public boolean refreshMaxDiscount();
		
	public void setRefreshDiscounts(boolean value);
	public void setRefreshMessages(boolean value);
	public void setRefreshMaxDiscount(boolean value);
}
