/*
 * Response wrapper for getProductTypes; each repeated return element becomes one ProductTypeInfo
 * in the list.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProductTypesResponse", propOrder = {
    "_return"
})
public class GetProductTypesResponse {

    @XmlElement(name = "return")
    protected List<ProductTypeInfo> _return;

    public List<ProductTypeInfo> getReturn() {
        // The list is created on first access, so the getter never returns null; there is no
        // setter, so callers add to this live list.
        if (_return == null) {
            _return = new ArrayList<>();
        }
        return this._return;
    }

}
