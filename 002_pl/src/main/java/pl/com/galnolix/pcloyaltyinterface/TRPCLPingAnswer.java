/*
 * Parses a ping reply. The result is always read, and the body becomes a ping entry only when the
 * result code is OK, so getPing returns null for any other code.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLPingAnswer {
	private TRPCLResult result = null;
	private TRPCLPingEntry pingEntry = null;
	
	public TRPCLPingAnswer(TRPCLResult aResult, TRPCLPingEntry aPing){
		result = aResult;
		pingEntry = aPing;
	}
	
	static TRPCLPingAnswer createFromXML(IXMLElement xml)
	throws NoSuchFieldException {
TRPCLResult result = TRPCLResult.createFromXML(xml
		.getSubelement("result"));
TRPCLPingEntry pingEntry = null;
if (result.getResultCode() == EPCLoyaltyWSError.EWSError.OK) {
	pingEntry = TRPCLPingEntry.createFromXML(xml
			.getSubelement("body"));
}
return new TRPCLPingAnswer(result, pingEntry);
}
	
	public TRPCLResult getResult() {
		return result;
	}
	
	public TRPCLPingEntry getPing() {
		return pingEntry;
	}
}
