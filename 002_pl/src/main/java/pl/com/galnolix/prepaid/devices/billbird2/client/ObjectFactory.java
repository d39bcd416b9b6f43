/*
 * Serves as the JAXB registry for this package. A context built from it learns the bound classes
 * from the return types of its methods. It learns the top-level element names from the methods
 * marked with @XmlElementDecl. The no-argument creators return fresh objects for both the
 * operation messages and the nested data types. The one-argument creators wrap a message object in
 * a JAXBElement under a fixed QName. The marshaller takes the element name from that QName
 * constant, and the unmarshaller goes by the matching annotation.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Marks the class as a registry, so JAXB reads its factory methods and element declarations
 * instead of mapping ObjectFactory itself as XML content.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _GetMenuCatalogResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getMenuCatalogResponse");
    private final static QName _GetProductCatalogResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getProductCatalogResponse");
    private final static QName _GetPaymentInfoResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getPaymentInfoResponse");
    /**
     * Declaration order carries no meaning. Each constant is matched to its wrapping method by
     * reference, not by position, so constants can be reordered freely.
     */
    private final static QName _GetProductInfo_QNAME = new QName("http://ws.server.epos.gtech.com/", "getProductInfo");
    /**
     * Request and response names follow one pattern: the operation's name, then that name plus a
     * Response suffix. For example, doTransaction here pairs with doTransactionResponse further
     * down.
     */
    private final static QName _DoTransaction_QNAME = new QName("http://ws.server.epos.gtech.com/", "doTransaction");
    private final static QName _GetTerminalMessagesResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getTerminalMessagesResponse");
    private final static QName _GetTerminalMessages_QNAME = new QName("http://ws.server.epos.gtech.com/", "getTerminalMessages");
    private final static QName _CancelTransaction_QNAME = new QName("http://ws.server.epos.gtech.com/", "cancelTransaction");
    private final static QName _GetConfigurationData_QNAME = new QName("http://ws.server.epos.gtech.com/", "getConfigurationData");
    private final static QName _MarkMessageAsReadResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "markMessageAsReadResponse");
    /**
     * getProductInfoEx is an element of its own, not a variant of getProductInfo. Unmarshalling
     * matches the exact local name, so the two never resolve to the same class.
     */
    private final static QName _GetProductInfoEx_QNAME = new QName("http://ws.server.epos.gtech.com/", "getProductInfoEx");
    private final static QName _MarkMessageAsRead_QNAME = new QName("http://ws.server.epos.gtech.com/", "markMessageAsRead");
    private final static QName _GetReportResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getReportResponse");
    private final static QName _GetProductInfoResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getProductInfoResponse");
    private final static QName _DoTransactionExResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "doTransactionExResponse");
    private final static QName _DoTransactionResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "doTransactionResponse");
    private final static QName _GetReport_QNAME = new QName("http://ws.server.epos.gtech.com/", "getReport");
    private final static QName _GetAgentInfoResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getAgentInfoResponse");
    private final static QName _CancelTransactionResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "cancelTransactionResponse");
    /**
     * A root element named doTransactionEx unmarshals only to DoTransactionEx, and a root named
     * doTransaction only to DoTransaction. Lookup uses the full QName, so a shared prefix counts
     * for nothing.
     */
    private final static QName _DoTransactionEx_QNAME = new QName("http://ws.server.epos.gtech.com/", "doTransactionEx");
    private final static QName _GetProductInfoExResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getProductInfoExResponse");
    private final static QName _ExecuteActionResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "executeActionResponse");
    private final static QName _GetPaymentInfo_QNAME = new QName("http://ws.server.epos.gtech.com/", "getPaymentInfo");
    private final static QName _GetMenuCatalog_QNAME = new QName("http://ws.server.epos.gtech.com/", "getMenuCatalog");
    private final static QName _GetProductCatalog_QNAME = new QName("http://ws.server.epos.gtech.com/", "getProductCatalog");
    private final static QName _ExecuteAction_QNAME = new QName("http://ws.server.epos.gtech.com/", "executeAction");
    private final static QName _GetConfigurationDataResponse_QNAME = new QName("http://ws.server.epos.gtech.com/", "getConfigurationDataResponse");
    /**
     * Like the others, this constant is static final and built once when the class loads. Every
     * wrapper returned for getAgentInfo therefore shares this same QName instance.
     */
    private final static QName _GetAgentInfo_QNAME = new QName("http://ws.server.epos.gtech.com/", "getAgentInfo");

    
    /**
     * The public no-argument constructor lets JAXB and callers instantiate the registry
     * reflectively. The class holds no instance state, so one instance can serve any number of
     * calls from any caller.
     */
    public ObjectFactory() {
    }

    
    /**
     * Each call constructs a new object and nothing is cached, so two calls never return the same
     * instance and results can be filled independently.
     */
    public GetProductInfoResponse createGetProductInfoResponse() {
        return new GetProductInfoResponse();
    }

    
    public DoTransactionExResponse createDoTransactionExResponse() {
        return new DoTransactionExResponse();
    }

    
    /**
     * Request and response creators are interleaved with no grouping. GetReport here pairs with
     * GetReportResponse, whose creator comes much further down.
     */
    public GetReport createGetReport() {
        return new GetReport();
    }

    
    public DoTransactionResponse createDoTransactionResponse() {
        return new DoTransactionResponse();
    }

    
    public DoTransactionEx createDoTransactionEx() {
        return new DoTransactionEx();
    }

    
    public GetProductInfoExResponse createGetProductInfoExResponse() {
        return new GetProductInfoExResponse();
    }

    
    public ExecuteActionResponse createExecuteActionResponse() {
        return new ExecuteActionResponse();
    }

    
    public GetAgentInfoResponse createGetAgentInfoResponse() {
        return new GetAgentInfoResponse();
    }

    
    public CancelTransactionResponse createCancelTransactionResponse() {
        return new CancelTransactionResponse();
    }

    
    /**
     * The return type alone is enough to add GetAgentInfo to a context built from this registry.
     * Removing a creator would drop its class from the context unless it is reachable from another
     * bound class.
     */
    public GetAgentInfo createGetAgentInfo() {
        return new GetAgentInfo();
    }

    
    public ExecuteAction createExecuteAction() {
        return new ExecuteAction();
    }

    
    public GetConfigurationDataResponse createGetConfigurationDataResponse() {
        return new GetConfigurationDataResponse();
    }

    
    public GetMenuCatalog createGetMenuCatalog() {
        return new GetMenuCatalog();
    }

    
    public GetProductCatalog createGetProductCatalog() {
        return new GetProductCatalog();
    }

    
    public GetPaymentInfo createGetPaymentInfo() {
        return new GetPaymentInfo();
    }

    
    public GetMenuCatalogResponse createGetMenuCatalogResponse() {
        return new GetMenuCatalogResponse();
    }

    
    public DoTransaction createDoTransaction() {
        return new DoTransaction();
    }

    
    public GetTerminalMessagesResponse createGetTerminalMessagesResponse() {
        return new GetTerminalMessagesResponse();
    }

    
    public GetTerminalMessages createGetTerminalMessages() {
        return new GetTerminalMessages();
    }

    
    public GetProductCatalogResponse createGetProductCatalogResponse() {
        return new GetProductCatalogResponse();
    }

    
    public GetPaymentInfoResponse createGetPaymentInfoResponse() {
        return new GetPaymentInfoResponse();
    }

    
    public GetProductInfo createGetProductInfo() {
        return new GetProductInfo();
    }

    
    public GetConfigurationData createGetConfigurationData() {
        return new GetConfigurationData();
    }

    
    public CancelTransaction createCancelTransaction() {
        return new CancelTransaction();
    }

    
    public GetReportResponse createGetReportResponse() {
        return new GetReportResponse();
    }

    
    public MarkMessageAsReadResponse createMarkMessageAsReadResponse() {
        return new MarkMessageAsReadResponse();
    }

    
    public GetProductInfoEx createGetProductInfoEx() {
        return new GetProductInfoEx();
    }

    
    public MarkMessageAsRead createMarkMessageAsRead() {
        return new MarkMessageAsRead();
    }

    
    public Catalog createCatalog() {
        return new Catalog();
    }

    
    public TerminalMessageInfo createTerminalMessageInfo() {
        return new TerminalMessageInfo();
    }

    
    public Price createPrice() {
        return new Price();
    }

    
    public ProductInfoEx createProductInfoEx() {
        return new ProductInfoEx();
    }

    
    public ReportInfo createReportInfo() {
        return new ReportInfo();
    }

    
    public Barcode createBarcode() {
        return new Barcode();
    }

    
    public TransactionParameter createTransactionParameter() {
        return new TransactionParameter();
    }

    
    public Vat createVat() {
        return new Vat();
    }

    
    /**
     * ProductCatalogInfo exposes only getters and setters, so after creation the caller fills it
     * field by field.
     */
    public ProductCatalogInfo createProductCatalogInfo() {
        return new ProductCatalogInfo();
    }

    
    public ProductInfo createProductInfo() {
        return new ProductInfo();
    }

    
    public ActionResult createActionResult() {
        return new ActionResult();
    }

    
    public CancelTransactionInfo createCancelTransactionInfo() {
        return new CancelTransactionInfo();
    }

    
    public ValuesList createValuesList() {
        return new ValuesList();
    }

    
    public Catalogs createCatalogs() {
        return new Catalogs();
    }

    
    /**
     * A new Parameters starts with its parameter list unset. The list is created on the first call
     * to its getter, not here.
     */
    public Parameters createParameters() {
        return new Parameters();
    }

    
    public TerminalMessage createTerminalMessage() {
        return new TerminalMessage();
    }

    
    public ConfigurationInfo createConfigurationInfo() {
        return new ConfigurationInfo();
    }

    
    public CustomTransaction createCustomTransaction() {
        return new CustomTransaction();
    }

    
    public AgentInfo createAgentInfo() {
        return new AgentInfo();
    }

    
    public ReportParameter createReportParameter() {
        return new ReportParameter();
    }

    
    public TransactionInfoEx createTransactionInfoEx() {
        return new TransactionInfoEx();
    }

    
    public Ean createEan() {
        return new Ean();
    }

    
    public Parameter createParameter() {
        return new Parameter();
    }

    
    public ExtendedTransactionParameter createExtendedTransactionParameter() {
        return new ExtendedTransactionParameter();
    }

    
    public TerminalMessagesInfo createTerminalMessagesInfo() {
        return new TerminalMessagesInfo();
    }

    
    public Value createValue() {
        return new Value();
    }

    
    public ActionParameter createActionParameter() {
        return new ActionParameter();
    }

    
    public TransactionInfo createTransactionInfo() {
        return new TransactionInfo();
    }

    
    public MarketingNotice createMarketingNotice() {
        return new MarketingNotice();
    }

    
    /**
     * PaymentInfo is the last plain creator; the one-argument wrapping methods follow.
     */
    public PaymentInfo createPaymentInfo() {
        return new PaymentInfo();
    }

    
    /**
     * Wraps the given value under the getMenuCatalogResponse QName, with declared type
     * GetMenuCatalogResponse and a null scope. JAXBElement treats a null scope as a global
     * element. The annotation's namespace and name must equal those in the QName constant.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getMenuCatalogResponse")
    public JAXBElement<GetMenuCatalogResponse> createGetMenuCatalogResponse(GetMenuCatalogResponse value) {
        // A null value is accepted and yields an element that JAXBElement reports as nil, rather
        // than an exception.
        return new JAXBElement<GetMenuCatalogResponse>(_GetMenuCatalogResponse_QNAME, GetMenuCatalogResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getProductCatalogResponse")
    public JAXBElement<GetProductCatalogResponse> createGetProductCatalogResponse(GetProductCatalogResponse value) {
        return new JAXBElement<GetProductCatalogResponse>(_GetProductCatalogResponse_QNAME, GetProductCatalogResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getPaymentInfoResponse")
    public JAXBElement<GetPaymentInfoResponse> createGetPaymentInfoResponse(GetPaymentInfoResponse value) {
        return new JAXBElement<GetPaymentInfoResponse>(_GetPaymentInfoResponse_QNAME, GetPaymentInfoResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getProductInfo")
    public JAXBElement<GetProductInfo> createGetProductInfo(GetProductInfo value) {
        return new JAXBElement<GetProductInfo>(_GetProductInfo_QNAME, GetProductInfo.class, null, value);
    }

    
    /**
     * For example, wrapping a DoTransaction gives an element whose getName() is the doTransaction
     * QName and whose getDeclaredType() is DoTransaction.class.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "doTransaction")
    public JAXBElement<DoTransaction> createDoTransaction(DoTransaction value) {
        return new JAXBElement<DoTransaction>(_DoTransaction_QNAME, DoTransaction.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getTerminalMessagesResponse")
    public JAXBElement<GetTerminalMessagesResponse> createGetTerminalMessagesResponse(GetTerminalMessagesResponse value) {
        return new JAXBElement<GetTerminalMessagesResponse>(_GetTerminalMessagesResponse_QNAME, GetTerminalMessagesResponse.class, null, value);
    }

    
    /**
     * getTerminalMessages and getTerminalMessagesResponse are separate declarations. A request
     * object wrapped here can never be read back as the response type.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getTerminalMessages")
    public JAXBElement<GetTerminalMessages> createGetTerminalMessages(GetTerminalMessages value) {
        return new JAXBElement<GetTerminalMessages>(_GetTerminalMessages_QNAME, GetTerminalMessages.class, null, value);
    }

    
    /**
     * cancelTransaction pairs with cancelTransactionResponse below. Each half needs its own
     * declaration, or that half cannot be unmarshalled as a root element.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "cancelTransaction")
    public JAXBElement<CancelTransaction> createCancelTransaction(CancelTransaction value) {
        return new JAXBElement<CancelTransaction>(_CancelTransaction_QNAME, CancelTransaction.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getConfigurationData")
    public JAXBElement<GetConfigurationData> createGetConfigurationData(GetConfigurationData value) {
        return new JAXBElement<GetConfigurationData>(_GetConfigurationData_QNAME, GetConfigurationData.class, null, value);
    }

    
    /**
     * markMessageAsReadResponse is declared before its request, markMessageAsRead. Method order
     * here has no effect on binding.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "markMessageAsReadResponse")
    public JAXBElement<MarkMessageAsReadResponse> createMarkMessageAsReadResponse(MarkMessageAsReadResponse value) {
        return new JAXBElement<MarkMessageAsReadResponse>(_MarkMessageAsReadResponse_QNAME, MarkMessageAsReadResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getProductInfoEx")
    public JAXBElement<GetProductInfoEx> createGetProductInfoEx(GetProductInfoEx value) {
        return new JAXBElement<GetProductInfoEx>(_GetProductInfoEx_QNAME, GetProductInfoEx.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "markMessageAsRead")
    public JAXBElement<MarkMessageAsRead> createMarkMessageAsRead(MarkMessageAsRead value) {
        return new JAXBElement<MarkMessageAsRead>(_MarkMessageAsRead_QNAME, MarkMessageAsRead.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getReportResponse")
    public JAXBElement<GetReportResponse> createGetReportResponse(GetReportResponse value) {
        return new JAXBElement<GetReportResponse>(_GetReportResponse_QNAME, GetReportResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getProductInfoResponse")
    public JAXBElement<GetProductInfoResponse> createGetProductInfoResponse(GetProductInfoResponse value) {
        return new JAXBElement<GetProductInfoResponse>(_GetProductInfoResponse_QNAME, GetProductInfoResponse.class, null, value);
    }

    
    /**
     * The declared type passed to JAXBElement must equal the class in the generic parameter. It is
     * what the marshaller uses to decide whether an xsi:type attribute is needed for the value.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "doTransactionExResponse")
    public JAXBElement<DoTransactionExResponse> createDoTransactionExResponse(DoTransactionExResponse value) {
        return new JAXBElement<DoTransactionExResponse>(_DoTransactionExResponse_QNAME, DoTransactionExResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "doTransactionResponse")
    public JAXBElement<DoTransactionResponse> createDoTransactionResponse(DoTransactionResponse value) {
        return new JAXBElement<DoTransactionResponse>(_DoTransactionResponse_QNAME, DoTransactionResponse.class, null, value);
    }

    
    /**
     * getReport is the request element; its reply comes back under getReportResponse, declared
     * further up.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getReport")
    public JAXBElement<GetReport> createGetReport(GetReport value) {
        return new JAXBElement<GetReport>(_GetReport_QNAME, GetReport.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getAgentInfoResponse")
    public JAXBElement<GetAgentInfoResponse> createGetAgentInfoResponse(GetAgentInfoResponse value) {
        return new JAXBElement<GetAgentInfoResponse>(_GetAgentInfoResponse_QNAME, GetAgentInfoResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "cancelTransactionResponse")
    public JAXBElement<CancelTransactionResponse> createCancelTransactionResponse(CancelTransactionResponse value) {
        return new JAXBElement<CancelTransactionResponse>(_CancelTransactionResponse_QNAME, CancelTransactionResponse.class, null, value);
    }

    
    /**
     * Wraps a DoTransactionEx under its own QName, so the marshalled element is named
     * doTransactionEx even though DoTransaction exists with a similar shape of name.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "doTransactionEx")
    public JAXBElement<DoTransactionEx> createDoTransactionEx(DoTransactionEx value) {
        return new JAXBElement<DoTransactionEx>(_DoTransactionEx_QNAME, DoTransactionEx.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getProductInfoExResponse")
    public JAXBElement<GetProductInfoExResponse> createGetProductInfoExResponse(GetProductInfoExResponse value) {
        return new JAXBElement<GetProductInfoExResponse>(_GetProductInfoExResponse_QNAME, GetProductInfoExResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "executeActionResponse")
    public JAXBElement<ExecuteActionResponse> createExecuteActionResponse(ExecuteActionResponse value) {
        return new JAXBElement<ExecuteActionResponse>(_ExecuteActionResponse_QNAME, ExecuteActionResponse.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getPaymentInfo")
    public JAXBElement<GetPaymentInfo> createGetPaymentInfo(GetPaymentInfo value) {
        return new JAXBElement<GetPaymentInfo>(_GetPaymentInfo_QNAME, GetPaymentInfo.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getMenuCatalog")
    public JAXBElement<GetMenuCatalog> createGetMenuCatalog(GetMenuCatalog value) {
        return new JAXBElement<GetMenuCatalog>(_GetMenuCatalog_QNAME, GetMenuCatalog.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getProductCatalog")
    public JAXBElement<GetProductCatalog> createGetProductCatalog(GetProductCatalog value) {
        return new JAXBElement<GetProductCatalog>(_GetProductCatalog_QNAME, GetProductCatalog.class, null, value);
    }

    
    /**
     * executeAction and executeActionResponse are both global elements, so each can be a document
     * root on its own.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "executeAction")
    public JAXBElement<ExecuteAction> createExecuteAction(ExecuteAction value) {
        return new JAXBElement<ExecuteAction>(_ExecuteAction_QNAME, ExecuteAction.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getConfigurationDataResponse")
    public JAXBElement<GetConfigurationDataResponse> createGetConfigurationDataResponse(GetConfigurationDataResponse value) {
        return new JAXBElement<GetConfigurationDataResponse>(_GetConfigurationDataResponse_QNAME, GetConfigurationDataResponse.class, null, value);
    }

    
    /**
     * getAgentInfo is the last declaration, and each declared element name appears in exactly one
     * method. Adding an operation means adding a QName constant, a no-argument creator and a
     * wrapping method like this one.
     */
    @XmlElementDecl(namespace = "http://ws.server.epos.gtech.com/", name = "getAgentInfo")
    public JAXBElement<GetAgentInfo> createGetAgentInfo(GetAgentInfo value) {
        return new JAXBElement<GetAgentInfo>(_GetAgentInfo_QNAME, GetAgentInfo.class, null, value);
    }

}
