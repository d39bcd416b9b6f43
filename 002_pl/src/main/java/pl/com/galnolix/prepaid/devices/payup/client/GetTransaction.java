package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTransaction", propOrder = {
    "tid",
    "requestId"
})
public class GetTransaction {

    @XmlElement(required = true)
    protected String tid;
    @XmlElement(required = true)
    protected String requestId;
}
