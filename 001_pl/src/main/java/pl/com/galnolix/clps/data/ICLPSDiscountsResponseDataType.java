/*
 * Read-only view of a discounts response: a date, an error code and description, and a list of
 * discount rules. Each rule has trigger and discounted product codes and identifiers plus a list
 * of value thresholds. Each level can turn itself back into a UdrStruct through asUdr.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.clps.db.ICLPSDbController;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICLPSDiscountsResponseDataType {
	public UdrStruct asUdr();	

	public IDateTime getDate();
	public ICLPSRuleType[] getRule();

	public long getErrorCode();
	public String getErrorDesc();
	
	public void findUdrIdentifier(ICLPSDbController dbController);

	public interface ICLPSRuleType {
		public UdrStruct asUdr();
		
		public long getRuleId();
		public String getDiscountedProductCode();
		public UdrIdentifier getDiscountedProductId();
		public String getScope();
		public String getName();
		public String getType();
		public String getDiscountType();
		public long getPriority();
		public Boolean isIsCross();
		public String getTriggerProductCode();
		public UdrIdentifier getTriggerProductId();
		public ICLPSThresholdType[] getThresholdList();
		
	}
	
	public interface ICLPSThresholdType {
		public UdrStruct asUdr();

		public Double getFrom_value();
		public Double getTo_value();
		public Double getDiscount_value();
	}
	
}
