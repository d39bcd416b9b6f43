/*
 * Reads the fields element of a BonCard reply into package-visible members that the service reads,
 * then checks that the reply echoes the expected trace number. The number of each field picks the
 * member it fills. Amounts and the balance arrive in minor units and are divided by 100 to two
 * decimal places, and dates are read in yyMM form.
 */
package pl.com.galnolix.coupons.boncard;

import java.util.UUID;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

class TBoncardCpResult {
    /**
     * The value 99 stays when the reply has no field 39, and callers treat any nonzero code as a
     * refusal.
     */
    int responseCode = 99;
    String systemTraceNo;
    String authIDResponse;
    String primaryAccountNo;

    INumber amountTrans = null;
    
    INumber cardBalance = null;
    IDateTime dateTrans = null;
    IDateTime dateExp = null;

    UUID transactionID = null;

    /**
     * A failure while reading any field is wrapped as a communication exception, for example a
     * number child that is not numeric or a response code that is not numeric.
     */
    public TBoncardCpResult(IXMLElement fieldsElem, int STAN) throws EBoncardCpCommunicationException {
        for (IXMLElement fieldElem : fieldsElem.getSubelements()) {
            try {
                int fieldNo = Integer.parseInt(fieldElem.getSubelement("number").getValue());
                String value = null;
                // A field with no value child leaves value null instead of failing, and text
                // members such as fields 2, 11 and 38 store that null as it is.
                try {
                    value = fieldElem.getSubelement("value").getValue();
                } catch (Exception e) {
                }
                
                switch (fieldNo) {
                case TBoncardCpCommClient.PRIMARY_ACCT_NUM:
                    this.primaryAccountNo = value;
                    break;
                case TBoncardCpCommClient.AMOUNT_TRANS:
                    // For example, a value of 1234 becomes 12.34.
                    this.amountTrans = TNumbersFactory.createNumber(value).divideStd(TNumbersFactory.HUNDRED, 2);
                    break;
                case TBoncardCpCommClient.SYSTEMS_TRACE_NO:
                    this.systemTraceNo = value;
                    break;
                 case TBoncardCpCommClient.DATE_LOCAL_TRANS:
                    this.dateTrans = TDateTimeFactory.createDateTime("yyMM", value);
                    break;
                case TBoncardCpCommClient.DATE_EXPIRATION:
                    this.dateExp = TDateTimeFactory.createDateTime("yyMM", value);
                    break;
                case TBoncardCpCommClient.AUTH_ID_RESPONSE:
                    this.authIDResponse = value;
                    break;
                case TBoncardCpCommClient.RESPONSE_CODE:
                    this.responseCode = Integer.parseInt(value);
                    break;
                case TBoncardCpCommClient.ADDITIONAL_DATA:
                    this.cardBalance = TNumbersFactory.createNumber(value).divideStd(TNumbersFactory.HUNDRED, 2);
                    break;
                default:
                }
            } catch (Exception e) {
                throw new EBoncardCpCommunicationException("Bład podczas parsowania pakietu.", e);
            }
        }

        // The comparison is done on text, so field 11 must be exactly the decimal form of STAN,
        // for example 123456.
        if (!this.systemTraceNo.equals(Integer.toString(STAN)))
            throw new EBoncardCpCommunicationException("Pakiet odpowiedzi o innym numerze systemowym.");
    }

    /**
     * Only sale, top-up and activation call this, so results from a balance check or a reversal
     * keep a null id.
     */
    public void setTransactionUUID(UUID transactionID) {
        this.transactionID = transactionID;
    }
}
