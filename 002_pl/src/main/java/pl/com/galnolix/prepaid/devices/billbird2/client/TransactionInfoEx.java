package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Klasa Java dla transactionInfoEx complex type.
 * 
 * <p>
 * Poniższy fragment schematu określa, jakie fragmenty znajdują się w tej klasie
 * oczekiwani.
 * 
 * <pre>
 * &lt;complexType name="transactionInfoEx">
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
 * 				&lt;element name="extendedParameters" type="{http://ws.server.epos.gtech.com/}extendedTransactionParameter"
 * 					nillable="true" minOccurs="0" maxOccurs="unbounded" />
 * 				&lt;element name="extendedTicketText" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="extendedTicketTextToSave" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="hashCode" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="login" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="marketingNotice" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="nrb" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="paramValidationErrorDesc"
 * 					type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" />
 * 				&lt;element name="parameters" type="{http://ws.server.epos.gtech.com/}transactionParameter"
 * 					nillable="true" minOccurs="0" maxOccurs="unbounded" />
 * 				&lt;element name="payModel" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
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
 * 				&lt;element name="skipCopy" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 * 				&lt;element name="terminalId" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="ticketText" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="totalAmount" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="transactionNumber" type="{http://www.w3.org/2001/XMLSchema}int" />
 * 				&lt;element name="transactionSetNo" type="{http://www.w3.org/2001/XMLSchema}int" />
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
@XmlType(name = "transactionInfoEx", propOrder = { "amount", "arrn", "commission", "creationTime", "ctn",
		"extendedParameters", "extendedTicketText", "extendedTicketTextToSave", "hashCode", "login",
		"marketingNotice", "nrb", "paramValidationErrorDesc", "parameters", "payModel", "priceVatAmount",
		"priceVatPercentage", "productName", "requiredParameters", "resultCode", "serviceId", "serviceProviderName",
		"skipCopy", "terminalId", "ticketText", "totalAmount", "transactionNumber", "transactionSetNo", "vatSymbol" })
public class TransactionInfoEx {

	// Field names are bound as element names, and propOrder must name every field in schema order
	// or JAXB rejects the class.
	protected String amount;
	protected String arrn;
	protected String commission;
	protected String creationTime;
	// ctn, serviceId, transactionNumber and transactionSetNo are primitive, so each reads 0 when
	// its element is absent.
	protected int ctn;
	// extendedParameters allows nil entries, which become null items in the list.
	@XmlElement(nillable = true)
	protected List<ExtendedTransactionParameter> extendedParameters;
	protected String extendedTicketText;
	protected String extendedTicketTextToSave;
	// A plain string field; it does not override Object.hashCode.
	protected String hashCode;
	protected String login;
	protected String marketingNotice;
	protected String nrb;
	protected String paramValidationErrorDesc;
	// parameters also allows nil entries, so items may be null.
	@XmlElement(nillable = true)
	protected List<TransactionParameter> parameters;
	protected String payModel;
	protected String priceVatAmount;
	protected String priceVatPercentage;
	protected String productName;
	protected Catalog requiredParameters;
	protected String resultCode;
	protected int serviceId;
	protected String serviceProviderName;
	// skipCopy reads false when the element is absent, the same as an explicit false.
	protected boolean skipCopy;
	protected String terminalId;
	protected String ticketText;
	protected String totalAmount;
	// A missing element leaves 0 here.
	protected int transactionNumber;
	// A missing element leaves 0 here as well.
	protected int transactionSetNo;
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
	 * Gets the value of the extendedParameters property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the extendedParameters property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getExtendedParameters().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ExtendedTransactionParameter }
	 * 
	 * 
	 */
	public List<ExtendedTransactionParameter> getExtendedParameters() {
		// Created lazily, so this never returns null; with no extendedParameters it returns an
		// empty list.
		if (extendedParameters == null) {
			extendedParameters = new ArrayList<ExtendedTransactionParameter>();
		}
		// The live list is returned, so additions are marshalled with the object.
		return this.extendedParameters;
	}

	/**
	 * Pobiera wartość właściwości extendedTicketText.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExtendedTicketText() {
		return extendedTicketText;
	}

	/**
	 * Ustawia wartość właściwości extendedTicketText.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExtendedTicketText(String value) {
		this.extendedTicketText = value;
	}

	/**
	 * Pobiera wartość właściwości extendedTicketTextToSave.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getExtendedTicketTextToSave() {
		return extendedTicketTextToSave;
	}

	/**
	 * Ustawia wartość właściwości extendedTicketTextToSave.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setExtendedTicketTextToSave(String value) {
		this.extendedTicketTextToSave = value;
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
	 * Pobiera wartość właściwości nrb.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNrb() {
		return nrb;
	}

	/**
	 * Ustawia wartość właściwości nrb.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNrb(String value) {
		this.nrb = value;
	}

	/**
	 * Pobiera wartość właściwości paramValidationErrorDesc.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParamValidationErrorDesc() {
		return paramValidationErrorDesc;
	}

	/**
	 * Ustawia wartość właściwości paramValidationErrorDesc.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParamValidationErrorDesc(String value) {
		this.paramValidationErrorDesc = value;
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
		// Same lazy creation as extendedParameters: never null, and empty when nothing was
		// received.
		if (parameters == null) {
			parameters = new ArrayList<TransactionParameter>();
		}
		// Callers share this list with the object rather than a copy.
		return this.parameters;
	}

	/**
	 * Pobiera wartość właściwości payModel.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPayModel() {
		return payModel;
	}

	/**
	 * Ustawia wartość właściwości payModel.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPayModel(String value) {
		this.payModel = value;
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
	 * Pobiera wartość właściwości skipCopy.
	 * 
	 */
	public boolean isSkipCopy() {
		return skipCopy;
	}

	/**
	 * Ustawia wartość właściwości skipCopy.
	 * 
	 */
	public void setSkipCopy(boolean value) {
		this.skipCopy = value;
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
	 * Pobiera wartość właściwości transactionNumber.
	 * 
	 */
	public int getTransactionNumber() {
		return transactionNumber;
	}

	/**
	 * Ustawia wartość właściwości transactionNumber.
	 * 
	 */
	public void setTransactionNumber(int value) {
		this.transactionNumber = value;
	}

	/**
	 * Pobiera wartość właściwości transactionSetNo.
	 * 
	 */
	public int getTransactionSetNo() {
		return transactionSetNo;
	}

	/**
	 * Ustawia wartość właściwości transactionSetNo.
	 * 
	 */
	public void setTransactionSetNo(int value) {
		this.transactionSetNo = value;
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
