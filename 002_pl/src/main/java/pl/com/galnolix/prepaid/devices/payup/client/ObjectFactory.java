/*
 * JAXB registry for the prepaid service's wrapper and data types. The plain create methods give
 * empty instances, both for JAXB and for callers building requests. The one-argument overloads
 * wrap a wrapper object in a JAXBElement named by one of the QName constants, so the ten top-level
 * request and response elements can be marshalled and recognised. PrepaidService lists this class
 * in @XmlSeeAlso, which is how the JAXB context used for the service finds it.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _GetProductTypesResponse_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "getProductTypesResponse");
    private final static QName _GetTransactionResponse_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "getTransactionResponse");
    private final static QName _ReversePurchaseResponse_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "reversePurchaseResponse");
    private final static QName _GetProductTypes_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "getProductTypes");
    private final static QName _PurchaseProductResponse_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "purchaseProductResponse");
    private final static QName _ReversePurchase_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "reversePurchase");
    private final static QName _GetTransactions_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "getTransactions");
    private final static QName _PurchaseProduct_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "purchaseProduct");
    private final static QName _GetTransaction_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "getTransaction");
    private final static QName _GetTransactionsResponse_QNAME
            = new QName("http://ams.com/service/prepaid/2016/06/06/integration", "getTransactionsResponse");

    /**
     * Public no-argument constructor, so the registry can be created reflectively.
     */
    public ObjectFactory() {

    }

    /**
     * Each no-argument create method returns a fresh, unpopulated instance, and nothing is shared
     * between calls. For example, createGetTransactionsResponse() gives an object whose
     * getReturn() yields an empty list.
     */
    public ReversePurchaseResponse createReversePurchaseResponse() {
        return new ReversePurchaseResponse();
    }

    public GetTransactionResponse createGetTransactionResponse() {
        return new GetTransactionResponse();
    }

    public GetProductTypesResponse createGetProductTypesResponse() {
        return new GetProductTypesResponse();
    }

    public ReversePurchase createReversePurchase() {
        return new ReversePurchase();
    }

    public PurchaseProductResponse createPurchaseProductResponse() {
        return new PurchaseProductResponse();
    }

    public GetProductTypes createGetProductTypes() {
        return new GetProductTypes();
    }

    public GetTransactions createGetTransactions() {
        return new GetTransactions();
    }

    public GetTransactionsResponse createGetTransactionsResponse() {
        return new GetTransactionsResponse();
    }

    public GetTransaction createGetTransaction() {
        return new GetTransaction();
    }

    public PurchaseProduct createPurchaseProduct() {
        return new PurchaseProduct();
    }

    /**
     * Factories for the data types carried inside the wrappers, as opposed to the wrapper classes
     * above.
     */
    public ResponseCode createResponseCode() {
        return new ResponseCode();
    }

    public Transaction createTransaction() {
        return new Transaction();
    }

    public ProductType createProductType() {
        return new ProductType();
    }

    public Product createProduct() {
        return new Product();
    }

    public ProductTypeInfo createProductTypeInfo() {
        return new ProductTypeInfo();
    }

    public PurchaseResponse createPurchaseResponse() {
        return new PurchaseResponse();
    }

    /**
     * Wraps the given object in a JAXBElement named getProductTypesResponse, with declared type
     * GetProductTypesResponse. The other overloads follow the same pattern, one per QName
     * constant, so marshalling a value yields a root element with the right namespace and name.
     */
    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "getProductTypesResponse")
    public JAXBElement<GetProductTypesResponse> createGetProductTypesResponse(GetProductTypesResponse value) {
        // The null scope marks the element as global, a top-level element of the schema rather
        // than one local to another type.
        return new JAXBElement<>(_GetProductTypesResponse_QNAME, GetProductTypesResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "getTransactionResponse")
    public JAXBElement<GetTransactionResponse> createGetTransactionResponse(GetTransactionResponse value) {
        return new JAXBElement<>(_GetTransactionResponse_QNAME, GetTransactionResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "reversePurchaseResponse")
    public JAXBElement<ReversePurchaseResponse> createReversePurchaseResponse(ReversePurchaseResponse value) {
        return new JAXBElement<>(_ReversePurchaseResponse_QNAME, ReversePurchaseResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "getProductTypes")
    public JAXBElement<GetProductTypes> createGetProductTypes(GetProductTypes value) {
        return new JAXBElement<>(_GetProductTypes_QNAME, GetProductTypes.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "purchaseProductResponse")
    public JAXBElement<PurchaseProductResponse> createPurchaseProductResponse(PurchaseProductResponse value) {
        return new JAXBElement<>(_PurchaseProductResponse_QNAME, PurchaseProductResponse.class, null, value);
    }

    /**
     * Request element for reversePurchase calls; its value carries tid and originalRequestId, in
     * that order.
     */
    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "reversePurchase")
    public JAXBElement<ReversePurchase> createReversePurchase(ReversePurchase value) {
        return new JAXBElement<>(_ReversePurchase_QNAME, ReversePurchase.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "getTransactions")
    public JAXBElement<GetTransactions> createGetTransactions(GetTransactions value) {
        return new JAXBElement<>(_GetTransactions_QNAME, GetTransactions.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "purchaseProduct")
    public JAXBElement<PurchaseProduct> createPurchaseProduct(PurchaseProduct value) {
        return new JAXBElement<>(_PurchaseProduct_QNAME, PurchaseProduct.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "getTransaction")
    public JAXBElement<GetTransaction> createGetTransaction(GetTransaction value) {
        return new JAXBElement<>(_GetTransaction_QNAME, GetTransaction.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ams.com/service/prepaid/2016/06/06/integration", name = "getTransactionsResponse")
    public JAXBElement<GetTransactionsResponse> createGetTransactionsResponse(GetTransactionsResponse value) {
        // Response element for getTransactions; its value's list is written as repeated return
        // elements, one per Transaction, and an empty list produces none.
        return new JAXBElement<>(_GetTransactionsResponse_QNAME, GetTransactionsResponse.class, null, value);
    }

}
