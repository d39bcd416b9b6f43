/*
 * Parses a coupon reply. When the result code is OK, the coupon child of body becomes a coupon
 * entry, and an optional priority from body is copied onto it; otherwise the entry stays null. The
 * constructor is private, so createFromXML is the only factory.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCouponAnswer {
	private TRPCLResult result = null;
	private TRPCLCouponEntry couponEntry = null;

	private TRPCLCouponAnswer(TRPCLResult aResult, TRPCLCouponEntry aCouponEntry) {
		result = aResult;
		couponEntry = aCouponEntry;
	}

	static TRPCLCouponAnswer createFromXML(IXMLElement xml)
			throws NoSuchFieldException {
		TRPCLResult result = TRPCLResult.createFromXML(xml
				.getSubelement("result"));
		TRPCLCouponEntry couponEntry = null;
		if (result.getResultCode() == EPCLoyaltyWSError.EWSError.OK) {
			IXMLElement body = xml.getSubelement("body");
			couponEntry = TRPCLCouponEntry.createFromXML(body
					.getSubelement("coupon"));
			Integer priority = TPCLoyaltyXMLParser.getIntegerValue(body,
					"priority");
			// A missing priority leaves the entry's default of 0.
			if (priority != null) {
				couponEntry.setPriority(priority);
			}
		}
		return new TRPCLCouponAnswer(result, couponEntry);
	}

	public TRPCLResult getResult() {
		return result;
	}

	public TRPCLCouponEntry getCouponEntry() {
		return couponEntry;
	}
}
