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

    public String getDisplayName() {
        return displayName;
    }

    public String getPrice() {
        return price;
    }

    public String getPlu() {
        return plu;
    }

    public String getInstruction() {
        return instruction;
    }
}
