/*
 * JAXB type bound to the actionParameter XML type, adding no fields beyond its superclass
 * EposWebserviceParameter.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionParameter")
public class ActionParameter extends EposWebserviceParameter {

}
