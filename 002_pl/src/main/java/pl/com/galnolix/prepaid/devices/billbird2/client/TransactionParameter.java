package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Klasa Java dla transactionParameter complex type.
 * 
 * <p>
 * Poniższy fragment schematu określa, jakie fragmenty znajdują się w tej klasie
 * oczekiwani.
 * 
 * <pre>
 * &lt;complexType name="transactionParameter">
 * 	&lt;complexContent>
 * 		&lt;extension base="{http://ws.server.epos.gtech.com/}eposWebserviceParameter">
 * 		&lt;/extension>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transactionParameter")
@XmlSeeAlso({ ExtendedTransactionParameter.class })
public class TransactionParameter extends EposWebserviceParameter {

}
