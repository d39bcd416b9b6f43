/*
 * Empty request wrapper for getProductTypes: the operation takes no parameters, so no fields are
 * marshalled.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProductTypes")
public class GetProductTypes {

}
