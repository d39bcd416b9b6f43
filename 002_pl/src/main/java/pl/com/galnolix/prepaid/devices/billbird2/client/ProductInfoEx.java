package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Klasa Java dla productInfoEx complex type.
 * 
 * <p>
 * Poniższy fragment schematu określa, jakie fragmenty znajdują się w tej klasie
 * oczekiwani.
 * 
 * <pre>
 * &lt;complexType name="productInfoEx">
 * 	&lt;complexContent>
 * 		&lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * 			&lt;sequence>
 * 				&lt;element name="amount" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="canZero" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="commission" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="ctn" type="{http://www.w3.org/2001/XMLSchema}int" />
 * 				&lt;element name="errorAdditionalStatusText"
 * 					type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" />
 * 				&lt;element name="errorDescription"
 * 					type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" />
 * 				&lt;element name="isAmountEditable"
 * 					type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" />
 * 				&lt;element name="login" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="marketingNotice" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="parameters" type="{http://ws.server.epos.gtech.com/}extendedTransactionParameter"
 * 					nillable="true" minOccurs="0" maxOccurs="unbounded" />
 * 				&lt;element name="payModel" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="paymentBarcodeRequired" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 * 				&lt;element name="priceVatAmount" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="priceVatPercentage" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="productName" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="productParametersSetName"
 * 					type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" />
 * 				&lt;element name="requiredParameters" type="{http://ws.server.epos.gtech.com/}catalog"
 * 					minOccurs="0" />
 * 				&lt;element name="resultCode" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="serviceId" type="{http://www.w3.org/2001/XMLSchema}int" />
 * 				&lt;element name="serviceProviderName" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="solType" type="{http://www.w3.org/2001/XMLSchema}string"
 * 					minOccurs="0" />
 * 				&lt;element name="terminalId" type="{http://www.w3.org/2001/XMLSchema}string"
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
@XmlType(name = "productInfoEx", propOrder = { "amount", "canZero", "commission", "ctn", "errorAdditionalStatusText",
		"errorDescription", "isAmountEditable", "login", "marketingNotice", "parameters", "payModel",
		"paymentBarcodeRequired", "priceVatAmount", "priceVatPercentage", "productName", "productParametersSetName",
		"requiredParameters", "resultCode", "serviceId", "serviceProviderName", "solType", "terminalId", "totalAmount",
		"vatSymbol" })
public class ProductInfoEx {

	// Field names are the element names under field access, and each field must also appear in
	// propOrder or binding fails.
	protected String amount;
	protected String canZero;
	protected String commission;
	// A missing ctn element reads as 0, the same as an explicit 0.
	protected int ctn;
	protected String errorAdditionalStatusText;
	protected String errorDescription;
	protected String isAmountEditable;
	protected String login;
	protected String marketingNotice;
	// Because the element is nillable, an xsi:nil entry becomes a null item inside the list, so
	// loops over it must check each item.
	@XmlElement(nillable = true)
	protected List<ExtendedTransactionParameter> parameters;
	protected String payModel;
	// As a primitive, paymentBarcodeRequired reads false both when the element is absent and when
	// it is sent as false.
	protected boolean paymentBarcodeRequired;
	protected String priceVatAmount;
	protected String priceVatPercentage;
	protected String productName;
	protected String productParametersSetName;
	// requiredParameters stays null when the element is absent.
	protected Catalog requiredParameters;
	protected String resultCode;
	// A missing serviceId element reads as 0.
	protected int serviceId;
	protected String serviceProviderName;
	protected String solType;
	protected String terminalId;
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
	 * Pobiera wartość właściwości canZero.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCanZero() {
		return canZero;
	}

	/**
	 * Ustawia wartość właściwości canZero.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCanZero(String value) {
		this.canZero = value;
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
	 * Pobiera wartość właściwości errorAdditionalStatusText.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getErrorAdditionalStatusText() {
		return errorAdditionalStatusText;
	}

	/**
	 * Ustawia wartość właściwości errorAdditionalStatusText.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setErrorAdditionalStatusText(String value) {
		this.errorAdditionalStatusText = value;
	}

	/**
	 * Pobiera wartość właściwości errorDescription.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * Ustawia wartość właściwości errorDescription.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setErrorDescription(String value) {
		this.errorDescription = value;
	}

	/**
	 * Pobiera wartość właściwości isAmountEditable.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIsAmountEditable() {
		return isAmountEditable;
	}

	/**
	 * Ustawia wartość właściwości isAmountEditable.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIsAmountEditable(String value) {
		this.isAmountEditable = value;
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
	 * {@link ExtendedTransactionParameter }
	 * 
	 * 
	 */
	public List<ExtendedTransactionParameter> getParameters() {
		// The list is created on first access and never reset to null, so callers may add to it
		// directly; it is empty when no parameters element was received.
		if (parameters == null) {
			parameters = new ArrayList<ExtendedTransactionParameter>();
		}
		// The live list is returned, not a copy, so changes made through it are serialized with
		// this object.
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
	 * Pobiera wartość właściwości paymentBarcodeRequired.
	 * 
	 */
	public boolean isPaymentBarcodeRequired() {
		return paymentBarcodeRequired;
	}

	/**
	 * Ustawia wartość właściwości paymentBarcodeRequired.
	 * 
	 */
	public void setPaymentBarcodeRequired(boolean value) {
		this.paymentBarcodeRequired = value;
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
	 * Pobiera wartość właściwości productParametersSetName.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProductParametersSetName() {
		return productParametersSetName;
	}

	/**
	 * Ustawia wartość właściwości productParametersSetName.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProductParametersSetName(String value) {
		this.productParametersSetName = value;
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
	 * Pobiera wartość właściwości solType.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSolType() {
		return solType;
	}

	/**
	 * Ustawia wartość właściwości solType.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSolType(String value) {
		this.solType = value;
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
