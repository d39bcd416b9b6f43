package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Klasa Java dla transactionInfo complex type.
 * 
 * <p>
 * Poniższy fragment schematu określa, jakie fragmenty znajdują się w tej klasie
 * oczekiwani.
 * 
 * <pre>
 * &lt;complexType name="transactionInfo">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element name="amount" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="arrn" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="commission" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="creationTime" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="ctn" type="{http://www.w3.org/2001/XMLSchema}int" />
 * 				&lt;element name="hashCode" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="login" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="marketingNotice" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="parameters" type="{http://ws.server.epos.gtech.com/}transactionParameter"
 * 					nillable="true" minOccurs="0" maxOccurs="unbounded" />
 * 				&lt;element name="priceVatAmount" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="priceVatPercentage" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="productName" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="requiredParameters" type="{http://ws.server.epos.gtech.com/}catalog"
 * 					minOccurs="0" />
 * 				&lt;element name="resultCode" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="serviceId" type="{http://www.w3.org/2001/XMLSchema}int" />
 * 				&lt;element name="serviceProviderName" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="terminalId" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="ticketText" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="totalAmount" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="vatSymbol" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 			&lt;/sequence>
 * 		&lt;/restriction>
 * 	&lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transactionInfo", propOrder = { "amount", "arrn", "commission", "creationTime", "ctn", "hashCode",
		"login", "marketingNotice", "parameters", "priceVatAmount", "priceVatPercentage", "productName",
		"requiredParameters", "resultCode", "serviceId", "serviceProviderName", "terminalId", "ticketText",
		"totalAmount", "vatSymbol" })
public class TransactionInfo {

	// Field names are the XML element names here, and propOrder must list all of them in schema
	// order.
	protected String amount;
	protected String arrn;
	protected String commission;
	// creationTime is kept as received and not parsed into a date here.
	protected String creationTime;
	// A missing ctn element reads as 0, the same as an explicit 0.
	protected int ctn;
	// This string field only shares its name with Object.hashCode; its accessor is getHashCode,
	// and Object.hashCode is not overridden.
	protected String hashCode;
	protected String login;
	protected String marketingNotice;
	// A nil entry in the parameters sequence becomes a null item in the list.
	@XmlElement(nillable = true)
	protected List<TransactionParameter> parameters;
	protected String priceVatAmount;
	protected String priceVatPercentage;
	protected String productName;
	protected Catalog requiredParameters;
	protected String resultCode;
	// A missing serviceId reads as 0.
	protected int serviceId;
	protected String serviceProviderName;
	protected String terminalId;
	protected String ticketText;
	protected String totalAmount;
	protected String vatSymbol;

	/**
	 * Pobiera wartość właściwości amount.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * Ustawia wartość właściwości amount.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAmount(String value) {
		this.amount = value;
	}

	/**
	 * Pobiera wartość właściwości arrn.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArrn() {
		return arrn;
	}

	/**
	 * Ustawia wartość właściwości arrn.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArrn(String value) {
		this.arrn = value;
	}

	/**
	 * Pobiera wartość właściwości commission.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCommission() {
		return commission;
	}

	/**
	 * Ustawia wartość właściwości commission.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCommission(String value) {
		this.commission = value;
	}

	/**
	 * Pobiera wartość właściwości creationTime.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCreationTime() {
		return creationTime;
	}

	/**
	 * Ustawia wartość właściwości creationTime.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCreationTime(String value) {
		this.creationTime = value;
	}

	/**
	 * Pobiera wartość właściwości ctn.
	 * 
	 */
	public int getCtn() {
		return ctn;
	}

	/**
	 * Ustawia wartość właściwości ctn.
	 * 
	 */
	public void setCtn(int value) {
		this.ctn = value;
	}

	/**
	 * Pobiera wartość właściwości hashCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHashCode() {
		return hashCode;
	}

	/**
	 * Ustawia wartość właściwości hashCode.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHashCode(String value) {
		this.hashCode = value;
	}

	/**
	 * Pobiera wartość właściwości login.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * Ustawia wartość właściwości login.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLogin(String value) {
		this.login = value;
	}

	/**
	 * Pobiera wartość właściwości marketingNotice.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMarketingNotice() {
		return marketingNotice;
	}

	/**
	 * Ustawia wartość właściwości marketingNotice.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMarketingNotice(String value) {
		this.marketingNotice = value;
	}

	/**
	 * Gets the value of the parameters property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the parameters property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getParameters().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TransactionParameter }
	 * 
	 * 
	 */
	public List<TransactionParameter> getParameters() {
		// Created on first access so the getter never returns null; an absent element gives an
		// empty list.
		if (parameters == null) {
			parameters = new ArrayList<TransactionParameter>();
		}
		// The live list is returned, and edits to it go out when the object is marshalled.
		return this.parameters;
	}

	/**
	 * Pobiera wartość właściwości priceVatAmount.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPriceVatAmount() {
		return priceVatAmount;
	}

	/**
	 * Ustawia wartość właściwości priceVatAmount.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPriceVatAmount(String value) {
		this.priceVatAmount = value;
	}

	/**
	 * Pobiera wartość właściwości priceVatPercentage.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPriceVatPercentage() {
		return priceVatPercentage;
	}

	/**
	 * Ustawia wartość właściwości priceVatPercentage.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPriceVatPercentage(String value) {
		this.priceVatPercentage = value;
	}

	/**
	 * Pobiera wartość właściwości productName.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * Ustawia wartość właściwości productName.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProductName(String value) {
		this.productName = value;
	}

	/**
	 * Pobiera wartość właściwości requiredParameters.
	 * 
	 * @return possible object is {@link Catalog }
	 * 
	 */
	public Catalog getRequiredParameters() {
		return requiredParameters;
	}

	/**
	 * Ustawia wartość właściwości requiredParameters.
	 * 
	 * @param value
	 *            allowed object is {@link Catalog }
	 * 
	 */
	public void setRequiredParameters(Catalog value) {
		this.requiredParameters = value;
	}

	/**
	 * Pobiera wartość właściwości resultCode.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * Ustawia wartość właściwości resultCode.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setResultCode(String value) {
		this.resultCode = value;
	}

	/**
	 * Pobiera wartość właściwości serviceId.
	 * 
	 */
	public int getServiceId() {
		return serviceId;
	}

	/**
	 * Ustawia wartość właściwości serviceId.
	 * 
	 */
	public void setServiceId(int value) {
		this.serviceId = value;
	}

	/**
	 * Pobiera wartość właściwości serviceProviderName.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getServiceProviderName() {
		return serviceProviderName;
	}

	/**
	 * Ustawia wartość właściwości serviceProviderName.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setServiceProviderName(String value) {
		this.serviceProviderName = value;
	}

	/**
	 * Pobiera wartość właściwości terminalId.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTerminalId() {
		return terminalId;
	}

	/**
	 * Ustawia wartość właściwości terminalId.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTerminalId(String value) {
		this.terminalId = value;
	}

	/**
	 * Pobiera wartość właściwości ticketText.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTicketText() {
		return ticketText;
	}

	/**
	 * Ustawia wartość właściwości ticketText.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTicketText(String value) {
		this.ticketText = value;
	}

	/**
	 * Pobiera wartość właściwości totalAmount.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Ustawia wartość właściwości totalAmount.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTotalAmount(String value) {
		this.totalAmount = value;
	}

	/**
	 * Pobiera wartość właściwości vatSymbol.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVatSymbol() {
		return vatSymbol;
	}

	/**
	 * Ustawia wartość właściwości vatSymbol.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVatSymbol(String value) {
		this.vatSymbol = value;
	}

}
