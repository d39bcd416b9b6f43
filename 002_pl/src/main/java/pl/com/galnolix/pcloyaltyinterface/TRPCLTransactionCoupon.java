/*
 * Represents one coupon in a transaction. It is either to be issued, known by a temporary id, or
 * redeemed, known by its code, or read back from a service reply. The two public constructors
 * cover the outgoing cases, and the private one serves the two XML factories. toEmissionXML and
 * toRealizationXML write the outgoing forms and both need nom and regulaInfo to be set.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLTransactionCoupon {

    private String code = null;
    private INumber nom = null;
    private IDateTime validTo = null;
    private IDateTime validFrom = null;
    private TRPCLRegulaInfo regulaInfo = null;
    private String tmpId; // identyfikator tymczasowy kuponu
    private String errCode;

    /**
     * Used for redemption: code is set and tmpId stays null.
     */
    public TRPCLTransactionCoupon(INumber nom, String code, TRPCLRegulaInfo regulaInfo) {
        this.nom = nom;
        this.code = code;
        this.regulaInfo = regulaInfo;
    }

    /**
     * Used for emission: tmpId is set and code stays null.
     */
    public TRPCLTransactionCoupon(String tmpId, INumber nom, TRPCLRegulaInfo regulaInfo) {
        this.tmpId = tmpId;
        this.nom = nom;
        this.regulaInfo = regulaInfo;
    }

    private TRPCLTransactionCoupon(String tmpId, String code, INumber nom, IDateTime validFrom, IDateTime validTo, TRPCLRegulaInfo regulaInfo, String errCode) {
        this.tmpId = tmpId;
        this.code = code;
        this.nom = nom;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.regulaInfo = regulaInfo;
        this.errCode = errCode;
    }

    /**
     * Reads one item of an emission reply, including the "err" subelement as errCode. regulaInfo
     * is left null, so the object cannot be serialized back without a rule.
     */
    static TRPCLTransactionCoupon createFromXML(IXMLElement xmlELement) {

        String tmpId = xmlELement.getSubelementValueNoThrow("tmpId");
        String code = xmlELement.getSubelementValueNoThrow("code");
        INumber nom = TNumbersFactory.createNumber(xmlELement.getSubelementValueNoThrow("nom"));
        IDateTime validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(xmlELement, "validFrom");
        IDateTime validTo = TPCLoyaltyXMLParser.getIDateTimeValue(xmlELement, "validTo");
        String errCode = xmlELement.getSubelementValueNoThrow("err");

        return new TRPCLTransactionCoupon(tmpId, code, nom, validFrom, validTo, null, errCode);
    }

    /**
     * Reads a voucher-check reply. If "ruleAppl" is missing or fails to parse, the exception is
     * printed and regulaInfo stays null. tmpId is set to an empty string and errCode to null.
     */
    static TRPCLTransactionCoupon createFromXMLVoucherCheck(IXMLElement xmlElement) {

        String code = xmlElement.getSubelementValueNoThrow("code");
        INumber nom = TNumbersFactory.createNumber(xmlElement.getSubelementValueNoThrow("nom"));
        IDateTime validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(xmlElement, "validFrom");
        IDateTime validTo = TPCLoyaltyXMLParser.getIDateTimeValue(xmlElement, "validTo");
        TRPCLRegulaInfo regulaInfo = null;
        try {
            regulaInfo = TRPCLRegulaInfo.createFromXML(xmlElement.getSubelement("ruleAppl"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new TRPCLTransactionCoupon("", code, nom, validFrom, validTo, regulaInfo, null);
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
     * Writes tmpId, nom with pattern "0.00" and the rule element. code is not written.
     */
    public TXMLElement toEmissionXML() {
        TXMLElement coupon = new TXMLElement("coupon", "");
        coupon.addSubElement("tmpId", tmpId);
        coupon.addSubElement("nom", nom.toStringFormatted("0.00"));
        coupon.addSubElement(regulaInfo.toXML());
        return coupon;
    }

    /**
     * Writes the code rather than tmpId, followed by nom and the rule element.
     */
    public TXMLElement toRealizationXML() {
        TXMLElement coupon = new TXMLElement("coupon", "");
        coupon.addSubElement("code", code);
        coupon.addSubElement("nom", nom.toStringFormatted("0.00"));
        coupon.addSubElement(regulaInfo.toXML());
        return coupon;
    }

}
