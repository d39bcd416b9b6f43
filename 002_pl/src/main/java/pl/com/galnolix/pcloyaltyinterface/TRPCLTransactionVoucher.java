/*
 * Represents a voucher in two flows, each with its own public constructor and XML writer:
 * emission, keyed by a temporary id, and realization, keyed by a voucher code. Two static parsers
 * build the full object from a received element through the private constructor. One reads a
 * general answer that carries an error code, and the other reads a voucher-check answer that
 * carries rule information. compareTo looks only at the nominal value and the rule information.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLTransactionVoucher implements Comparable<TRPCLTransactionVoucher>{
	private String code = null;
	private INumber nom = null;
	private IDateTime validTo = null, validFrom = null;
	private TRPCLRegulaInfo regulaInfo = null;
	private String tmpId = null;
	private String errCode = null;
	
	//for voucher emission - without code
	public TRPCLTransactionVoucher(String tmpId, INumber nom, TRPCLRegulaInfo regulaInfo){
		this.tmpId = tmpId;
		this.nom = nom;
		this.regulaInfo  = regulaInfo;
	}
	
	//for voucher realization - without tmpId
	public TRPCLTransactionVoucher(INumber nom, String code, TRPCLRegulaInfo regulaInfo){
		this.nom = nom;
		this.code = code;
		this.regulaInfo = regulaInfo;
	}
	
	/**
	 * Sets every field at once; only the two static parsers call it.
	 */
	private TRPCLTransactionVoucher(String tmpId, String code, INumber nom, IDateTime validFrom, IDateTime validTo, TRPCLRegulaInfo regulaInfo, String errCode){
		this.tmpId = tmpId;
		this.code = code;
		this.nom = nom;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.regulaInfo = regulaInfo;
		this.errCode = errCode;
	}
	
	/**
	 * Reads tmpId, code, nom, both dates and the err subelement into errCode; regulaInfo is left
	 * null.
	 */
	static TRPCLTransactionVoucher createFromXML(IXMLElement voucherELM){
		String tmpId = voucherELM.getSubelementValueNoThrow("tmpId");
		String code = voucherELM.getSubelementValueNoThrow("code");
		INumber nom = TNumbersFactory.createNumber(voucherELM.getSubelementValueNoThrow("nom"));
		IDateTime validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(voucherELM, "validFrom");
		IDateTime validTo = TPCLoyaltyXMLParser.getIDateTimeValue(voucherELM, "validTo");
		String errCode = voucherELM.getSubelementValueNoThrow("err");
		return new TRPCLTransactionVoucher(tmpId, code, nom, validFrom, validTo, null, errCode);
	}
	
	/**
	 * tmpId becomes an empty string and errCode null. If reading ruleAppl fails, the error is
	 * printed and regulaInfo stays null, so the rest of the parse still returns a voucher.
	 */
	static TRPCLTransactionVoucher createFromXMLVoucherCheck(IXMLElement voucherELM){
		String code = voucherELM.getSubelementValueNoThrow("code");
		INumber nom = TNumbersFactory.createNumber(voucherELM.getSubelementValueNoThrow("nom"));
		IDateTime validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(voucherELM, "validFrom");
		IDateTime validTo = TPCLoyaltyXMLParser.getIDateTimeValue(voucherELM, "validTo");
		TRPCLRegulaInfo regulaInfo = null;
		try {
			regulaInfo  = TRPCLRegulaInfo.createFromXML(voucherELM.getSubelement("ruleAppl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new TRPCLTransactionVoucher("", code, nom, validFrom, validTo, regulaInfo, null);
	}
	
	public String getCode() {
		return code;
	}

	public INumber getNom() {
		return nom;
	}

	public IDateTime getValidTo() {
		return validTo;
	}

	public IDateTime getValidFrom() {
		return validFrom;
	}

	
	public void setValidFrom(IDateTime validFrom) {
		this.validFrom = validFrom;
	}

	public String getTmpId() {
		return tmpId;
	}

	public TRPCLRegulaInfo getRegulaInfo() {
		return regulaInfo;
	}
	
	public String getErrCode() {
		return errCode;
	}

	/**
	 * Writes tmpId, nom with the pattern 0.00 and the rule element; code is not sent. regulaInfo
	 * must be non-null.
	 */
	public TXMLElement toEmissionXML(){
		TXMLElement toRet = new TXMLElement("voucher","");
		toRet.addSubElement("tmpId", tmpId);
		toRet.addSubElement("nom", nom.toStringFormatted("0.00"));
		toRet.addSubElement(regulaInfo.toXML());
		return toRet;
	}
	
	/**
	 * Same as the emission form, but sends code in place of tmpId.
	 */
	public TXMLElement toRealizationXML(){
		TXMLElement toRet = new TXMLElement("voucher","");
		toRet.addSubElement("code", code);
		toRet.addSubElement("nom", nom.toStringFormatted("0.00"));
		toRet.addSubElement(regulaInfo.toXML());
		return toRet;
	}
	
	/**
	 * Returns -1 when the nominal values differ, and otherwise the rule comparison. code, tmpId,
	 * the dates and errCode play no part.
	 */
	@Override
	public int compareTo(TRPCLTransactionVoucher v) {
		if(nom.compareTo(v.nom) != 0)
			return -1;
		int cmp = regulaInfo.compareTo(v.regulaInfo);
		if(cmp != 0)
			return cmp;
		return 0;
	}
}
