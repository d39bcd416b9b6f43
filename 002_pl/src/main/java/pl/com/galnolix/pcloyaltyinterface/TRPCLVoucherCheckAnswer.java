/*
 * Wraps the answer to a voucher check: the result status and, only when that status is OK, the
 * voucher together with its rule information.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLVoucherCheckAnswer {
	
	private TRPCLResult result = null;
	//ruleAppl is included in voucher
	private TRPCLTransactionVoucher voucher = null;
	
	public TRPCLVoucherCheckAnswer(TRPCLResult result,
			TRPCLTransactionVoucher voucher) {
		super();
		this.result = result;
		this.voucher = voucher;
	}

	static TRPCLVoucherCheckAnswer createFromXML(IXMLElement voucherCheckAnswerElement) throws NoSuchFieldException{
		TRPCLResult result = TRPCLResult.createFromXML(voucherCheckAnswerElement.getSubelement("result"));
		TRPCLTransactionVoucher voucher = null;
		// The body is read only on an OK result, so for any other result code getVoucher returns
		// null.
		if(result.getResultCode()==EPCLoyaltyWSError.EWSError.OK){
			voucher = TRPCLTransactionVoucher.createFromXMLVoucherCheck(voucherCheckAnswerElement.getSubelement("body").getSubelement("voucher"));
		}
		return new TRPCLVoucherCheckAnswer(result, voucher);
	}

	public TRPCLResult getResult() {
		return result;
	}

	public TRPCLTransactionVoucher getVoucher() {
		return voucher;
	}
	
	
}
