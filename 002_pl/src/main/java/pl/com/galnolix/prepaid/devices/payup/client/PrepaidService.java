/*
 * Service endpoint interface for a prepaid SOAP service: a JAX-WS proxy built from it turns each
 * method call into a wrapped request. The runtime packs the parameters into the class named by
 * @RequestWrapper and sends it with the @WebMethod action as the SOAP action. It then unpacks the
 * return element of the @ResponseWrapper class as the method's result. getProductTypes follows the
 * same path with an empty request and returns the ProductTypeInfo list of GetProductTypesResponse.
 */
package pl.com.galnolix.prepaid.devices.payup.client;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * This namespace must equal the one in package-info and ObjectFactory, so that request and
 * response elements bind.
 */
@WebService(name = "PrepaidService", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration")
@XmlSeeAlso({
    // Pulls ObjectFactory into the JAXB context, which registers the @XmlElementDecl elements for
    // the wrapper types.
    ObjectFactory.class
})
public interface PrepaidService {

    // Sends tid, requestId and productType as elements of a PurchaseProduct wrapper, in that
    // parameter order. It returns the PurchaseResponse found in the return element of
    // PurchaseProductResponse; its required responseCode carries the code and description, and
    // product or productTypeInfo may be null.
    @WebMethod(action = "http://ams.com/service/prepaid/integration/PrepaidService/#purchaseProduct")
    @WebResult(targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration")
    @RequestWrapper(localName = "purchaseProduct", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.PurchaseProduct")
    @ResponseWrapper(localName = "purchaseProductResponse", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.PurchaseProductResponse")
    public PurchaseResponse purchaseProduct(
            @WebParam(name = "tid", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String tid,
            @WebParam(name = "requestId", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String requestId,
            @WebParam(name = "productType", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") ProductType productType
    );

    /**
     *
     * @return returns
     * java.util.List<pl.com.galnolix.prepaid.devices.payup.client.ProductTypeInfo>
     */
    @WebMethod(action = "http://ams.com/service/prepaid/integration/PrepaidService/#getProductTypes")
    @WebResult(targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration")
    @RequestWrapper(localName = "getProductTypes", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.GetProductTypes")
    @ResponseWrapper(localName = "getProductTypesResponse", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.GetProductTypesResponse")
    public List<ProductTypeInfo> getProductTypes();

    // Sends tid and originalRequestId, both required elements of ReversePurchase. It returns the
    // ResponseCode from the return element of ReversePurchaseResponse, whose value is one of
    // ResponseCodeValue, for example OK or NO_TRANSACTION.
    @WebMethod(action = "http://ams.com/service/prepaid/integration/PrepaidService/#reversePurchase")
    @WebResult(targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration")
    @RequestWrapper(localName = "reversePurchase", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.ReversePurchase")
    @ResponseWrapper(localName = "reversePurchaseResponse", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.ReversePurchaseResponse")
    public ResponseCode reversePurchase(
            @WebParam(name = "tid", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String tid,
            @WebParam(name = "originalRequestId", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String originalRequestId
    );

    // Looks up one Transaction by tid and requestId; the result is whatever the return element of
    // GetTransactionResponse held, so it can be null when the response has no such element.
    @WebMethod(action = "http://ams.com/service/prepaid/integration/PrepaidService/#getTransaction")
    @WebResult(targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration")
    @RequestWrapper(localName = "getTransaction", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.GetTransaction")
    @ResponseWrapper(localName = "getTransactionResponse", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.GetTransactionResponse")
    public Transaction getTransaction(
            @WebParam(name = "tid", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String tid,
            @WebParam(name = "requestId", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String requestId
    );

    // Asks for the transactions of a tid between startDate and endDate. The dates are sent as
    // plain strings, so no date format is checked or converted on this side. Results come back as
    // the return list of GetTransactionsResponse.
    @WebMethod(action = "http://ams.com/service/prepaid/integration/PrepaidService/#getTransactions")
    @WebResult(targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration")
    @RequestWrapper(localName = "getTransactions", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.GetTransactions")
    @ResponseWrapper(localName = "getTransactionsResponse", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration", className = "pl.com.galnolix.prepaid.devices.payup.client.GetTransactionsResponse")
    public List<Transaction> getTransactions(
            @WebParam(name = "tid", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String tid,
            @WebParam(name = "startDate", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String startDate,
            @WebParam(name = "endDate", targetNamespace = "http://ams.com/service/prepaid/2016/06/06/integration") String endDate
    );

}
