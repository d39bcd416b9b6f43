/*
 * Response wrapper for getTransactions; each repeated return element becomes one Transaction in
 * the list.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTransactionsResponse", propOrder = {
    "_return"
})
public class GetTransactionsResponse {

    @XmlElement(name = "return")
    protected List<Transaction> _return;

    public List<Transaction> getReturn() {
        // The list is created on first access, so an absent result reads as an empty list, never
        // null; there is no setter, so callers change the returned list itself.
        if (_return == null) {
            _return = new ArrayList<>();
        }
        return this._return;
    }
}
