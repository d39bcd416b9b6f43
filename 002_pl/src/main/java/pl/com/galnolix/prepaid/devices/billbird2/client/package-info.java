/**
 * Places the JAXB-mapped classes of this package under the service's XML namespace, so their
 * schema type names resolve there.
 */
@XmlSchema(namespace = "http://ws.server.epos.gtech.com/")
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlSchema;
