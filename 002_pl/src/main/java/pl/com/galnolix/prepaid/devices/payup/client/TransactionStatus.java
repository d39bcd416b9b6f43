/*
 * Transaction states as sent in XML by exact constant name; fromValue throws
 * IllegalArgumentException for any other text.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "transactionStatus")
@XmlEnum
public enum TransactionStatus {

    ACCEPTED,
    REJECTED,
    REVERTED;

    public String value() {
        return name();
    }

    public static TransactionStatus fromValue(String v) {
        return valueOf(v);
    }

}
