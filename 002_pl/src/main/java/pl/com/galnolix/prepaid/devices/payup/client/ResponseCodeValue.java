/*
 * Status codes the service reports in ResponseCode, mapped to XML by each constant's exact name.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "responseCodeValue")
@XmlEnum
public enum ResponseCodeValue {

    OK,
    UNKNOWN_OPERATION,
    PROTOCOL_ERROR,
    INTERNAL_ERROR,
    NO_CODE,
    NO_PRODUCT_TYPE,
    REVERTED,
    NO_TRANSACTION,
    MISSING_AMOUNT,
    OPERATION_NOT_ALLOWED,
    LIMIT_EXCEEDED,
    TIME_LIMIT_EXCEEDED,
    TRANS_LIMIT_EXCEEDED,
    OTHER;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive; it throws IllegalArgumentException for unknown text and
     * NullPointerException for null.
     */
    public static ResponseCodeValue fromValue(String v) {
        return valueOf(v);
    }

}
