package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transaction", propOrder = {
    "requestId",
    "status"
})
public class Transaction {

    @XmlElement(required = true)
    protected String requestId;
    @XmlElement(required = true)
    protected TransactionStatus status;

}
