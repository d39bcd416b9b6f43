/*
 * Value object for a coupon offered in a reply, built by createFromXML from a coupon element.
 * Emission is treated as obligatory unless an oblig child is present and parses to 0. A ruleAppl
 * child is parsed only to take its id as ruleId; failures there are printed and leave ruleId null.
 * Priority is not read from this element; it is set afterwards through the package-private
 * setPriority.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCouponEntry{

	private boolean oblig = true;
	private INumber nom = null;
	private IDateTime validFrom = null;
	private IDateTime validTo = null;
	private String code = null;
	private String info = null;
	private int priority = 0;
	private TRPCLRegulaInfo ruleAppl = null;
	private Integer ruleId = null;

	private TRPCLCouponEntry(boolean oblig, 
						INumber nom, 
						IDateTime validFrom,
						IDateTime validTo, 
						String code, 
						String info,
						Integer ruleId) {
		this.oblig = oblig;
		this.nom = nom;
		this.validFrom = validFrom;
		this.validTo = validTo;
		this.code = code;
		this.info = info;
		this.ruleId = ruleId;
	}

	static TRPCLCouponEntry createFromXML(IXMLElement xml) {
		boolean oblig = true;
		if (xml.hasSubelement("oblig"))
			oblig = TPCLoyaltyXMLParser.getIntegerValue(xml,"oblig") != 0;
		INumber nom = TPCLoyaltyXMLParser.getINumberValue(xml,"nom");
		IDateTime validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(xml,"validFrom");
		IDateTime validTo = TPCLoyaltyXMLParser.getIDateTimeValue(xml,"validTo");
		String code = TPCLoyaltyXMLParser.getStringValue(xml,"code");
		String info = TPCLoyaltyXMLParser.getStringValue(xml,"info");
		Integer ruleId = null;
		//regulaInfo
		try {
			if (xml.hasSubelement("ruleAppl")){
				TRPCLRegulaInfo regulaInfo = TRPCLRegulaInfo.createFromXML(xml.getSubelement("ruleAppl"));
				ruleId = Integer.valueOf(regulaInfo.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new TRPCLCouponEntry(oblig, nom, validFrom, validTo, code, info, ruleId);
	}

	public boolean isEmissionObligatory() {
		return oblig;
	}

	public INumber getNominal() {
		return nom;
	}

	public String getCode() {
		return code;
	}
	
	public String getInfo() {
		return info;
	}
	
	public IDateTime getValidTo() {
		return validTo;
	}
	
	public IDateTime getValidFrom() {
		return validFrom;
	}
	
	public int getPriority() {
		return priority;
	}

	/**
	 * Package-private, so only code in this package, such as the coupon reply parser, can change
	 * the priority.
	 */
	void setPriority(int aPriority) {
		priority = aPriority;
	}
	
	public Integer getRuleId() {
		return ruleId;
	}
	
	public void setRuleId(Integer aRuleId) {
		ruleId = aRuleId;
	}

	public TRPCLRegulaInfo getRuleAppl() {
		return ruleAppl;
	}

}
