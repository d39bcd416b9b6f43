/*
 * Result of a purchase: a required response code followed by an optional product and product type
 * description. The fields are marshalled in propOrder sequence, and JAXB reads and writes them
 * directly.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "purchaseResponse", propOrder = {
    "responseCode",
    "product",
    "productTypeInfo"
})
public class PurchaseResponse {

    @XmlElement(required = true)
    protected ResponseCode responseCode;
    // Optional elements, so product and productTypeInfo stay null when the service omits them.
    protected Product product;
    protected ProductTypeInfo productTypeInfo;

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(ResponseCode value) {
        this.responseCode = value;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product value) {
        this.product = value;
    }

    public ProductTypeInfo getProductTypeInfo() {
        return productTypeInfo;
    }

    public void setProductTypeInfo(ProductTypeInfo value) {
        this.productTypeInfo = value;
    }

}
