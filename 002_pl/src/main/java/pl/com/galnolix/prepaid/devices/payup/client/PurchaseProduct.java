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

    public String getTid() {
        return tid;
    }

    public void setTid(String value) {
        this.tid = value;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String value) {
        this.requestId = value;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType value) {
        this.productType = value;
    }
}
