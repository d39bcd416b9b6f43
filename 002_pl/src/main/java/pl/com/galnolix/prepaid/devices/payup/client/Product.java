package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "product", propOrder = {
    "code",
    "serialNumber",
    "expirationDate"
})
public class Product {

    protected String code;
    protected String serialNumber;
    protected String expirationDate;

    public String getCode() {
        return code;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
