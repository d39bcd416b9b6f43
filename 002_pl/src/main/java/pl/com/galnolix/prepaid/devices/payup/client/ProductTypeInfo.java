package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "productTypeInfo", propOrder = {
    "type",
    "displayName",
    "price",
    "plu",
    "instruction"
})
public class ProductTypeInfo {

    @XmlElement(required = true)
    protected ProductType type;
    protected String displayName;
    protected String price;
    protected String plu;
    protected String instruction;

    public ProductType getType() {
        return type;
    }

    public void setType(ProductType value) {
        this.type = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String value) {
        this.price = value;
    }

    public String getPlu() {
        return plu;
    }

    public void setPlu(String value) {
        this.plu = value;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String value) {
        this.instruction = value;
    }
}
