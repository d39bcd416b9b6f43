/**
 * Puts every type in this package in the service namespace, with qualified local elements.
 */
@XmlSchema(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", elementFormDefault = XmlNsForm.QUALIFIED)
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
