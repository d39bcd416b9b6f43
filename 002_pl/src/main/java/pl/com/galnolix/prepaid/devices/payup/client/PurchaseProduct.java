package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "purchaseProduct", propOrder = {
    "tid",
    "requestId",
    "productType"
})
public class PurchaseProduct {

    @XmlElement(required = true)
    protected String tid;
    @XmlElement(required = true)
    protected String requestId;
    @XmlElement(required = true)
    protected ProductType productType;
}
