package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * tools for offline coupon loyalty rules
 */
class TPCLoyaltyRuleOfflineCouponTools {
	/**
	 * Returns the current date without time; falls back to the given value on error.
	 * @param dateTimeIncoming
	 * @return current date only, or dateTimeIncoming
	 */
	static IDateTime createDateOnlyWithDefaultDate(IDateTime dateTimeIncoming){
		try {
			// The date comes from the current time, not from dateTimeIncoming; the argument is
			// only returned if building the date fails.
			return TDateTimeFactory.createDateTime().asDateOnly();
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
			return dateTimeIncoming;
		}
	}
}
