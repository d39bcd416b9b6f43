/*
 * Declares the client-side JAX-WS contract for a remote SOAP service. Each abstract method is one
 * WSDL operation, and the proxy returned by EposWebserviceService.getEposWebservicePort implements
 * this interface. On a call, the runtime copies the arguments into the bean named in
 * @RequestWrapper (for executeAction, that is ExecuteAction with its params list) and marshals it
 * with JAXB. It then unmarshals the @ResponseWrapper bean (ExecuteActionResponse) and returns that
 * bean's return field. The interface keeps no state, so identifiers and credentials such as
 * terminalId, login and password are passed with every call that declares them. Four operations
 * share one seven-argument shape: doTransaction, doTransactionEx, getProductInfo and
 * getProductInfoEx.
 */
package pl.com.galnolix.prepaid.devices.billbird2.client;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "EposWebservice", targetNamespace = "http://ws.server.epos.gtech.com/")
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context built for this interface. Element declarations and
    // types it registers are then known when messages are marshalled and unmarshalled, even if no
    // method signature refers to them directly.
    ObjectFactory.class
})
public interface EposWebservice {


    /**
     * 
     * @param terminalId
     * @param password
     * @param agentId
     * @param login
     * @param barcode
     * @param ctn
     * @param params
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.TransactionInfoEx
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "doTransactionEx", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.DoTransactionEx")
    @ResponseWrapper(localName = "doTransactionExResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.DoTransactionExResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/doTransactionExRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/doTransactionExResponse")
    public TransactionInfoEx doTransactionEx(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "agentId", targetNamespace = "")
        String agentId,
        @WebParam(name = "barcode", targetNamespace = "")
        String barcode,
        @WebParam(name = "ctn", targetNamespace = "")
        int ctn,
        @WebParam(name = "params", targetNamespace = "")
        List<TransactionParameter> params);

    /**
     * 
     * @param arrn
     * @param terminalId
     * @param password
     * @param login
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.CancelTransactionInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "cancelTransaction", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.CancelTransaction")
    @ResponseWrapper(localName = "cancelTransactionResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.CancelTransactionResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/cancelTransactionRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/cancelTransactionResponse")
    public CancelTransactionInfo cancelTransaction(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "arrn", targetNamespace = "")
        String arrn);

    /**
     * 
     * @param terminalId
     * @param password
     * @param agentId
     * @param login
     * @param barcode
     * @param ctn
     * @param params
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.ProductInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getProductInfo", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetProductInfo")
    @ResponseWrapper(localName = "getProductInfoResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetProductInfoResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getProductInfoRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getProductInfoResponse")
    public ProductInfo getProductInfo(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "agentId", targetNamespace = "")
        String agentId,
        @WebParam(name = "barcode", targetNamespace = "")
        String barcode,
        @WebParam(name = "ctn", targetNamespace = "")
        int ctn,
        @WebParam(name = "params", targetNamespace = "")
        List<TransactionParameter> params);

    /**
     * 
     * @param terminalId
     * @param password
     * @param agentId
     * @param login
     * @param barcode
     * @param ctn
     * @param params
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.TransactionInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "doTransaction", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.DoTransaction")
    @ResponseWrapper(localName = "doTransactionResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.DoTransactionResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/doTransactionRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/doTransactionResponse")
    public TransactionInfo doTransaction(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "agentId", targetNamespace = "")
        String agentId,
        @WebParam(name = "barcode", targetNamespace = "")
        String barcode,
        @WebParam(name = "ctn", targetNamespace = "")
        int ctn,
        @WebParam(name = "params", targetNamespace = "")
        List<TransactionParameter> params);

    /**
     * 
     * @param revision
     * @param terminalId
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.ProductCatalogInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getMenuCatalog", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetMenuCatalog")
    @ResponseWrapper(localName = "getMenuCatalogResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetMenuCatalogResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getMenuCatalogRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getMenuCatalogResponse")
    public ProductCatalogInfo getMenuCatalog(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "revision", targetNamespace = "")
        String revision);

    /**
     * 
     * @param terminalId
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.AgentInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getAgentInfo", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetAgentInfo")
    @ResponseWrapper(localName = "getAgentInfoResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetAgentInfoResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getAgentInfoRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getAgentInfoResponse")
    public AgentInfo getAgentInfo(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId);

    /**
     * 
     * @param params
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.ActionResult
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "executeAction", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.ExecuteAction")
    @ResponseWrapper(localName = "executeActionResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.ExecuteActionResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/executeActionRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/executeActionResponse")
    public ActionResult executeAction(
        @WebParam(name = "params", targetNamespace = "")
        List<ActionParameter> params);

    /**
     * 
     * @param terminalId
     * @param password
     * @param agentId
     * @param login
     * @param barcode
     * @param ctn
     * @param params
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.ProductInfoEx
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getProductInfoEx", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetProductInfoEx")
    @ResponseWrapper(localName = "getProductInfoExResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetProductInfoExResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getProductInfoExRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getProductInfoExResponse")
    public ProductInfoEx getProductInfoEx(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "agentId", targetNamespace = "")
        String agentId,
        @WebParam(name = "barcode", targetNamespace = "")
        String barcode,
        @WebParam(name = "ctn", targetNamespace = "")
        int ctn,
        @WebParam(name = "params", targetNamespace = "")
        List<TransactionParameter> params);

    /**
     * 
     * @param terminalId
     * @param password
     * @param login
     * @param params
     * @param reportName
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.ReportInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getReport", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetReport")
    @ResponseWrapper(localName = "getReportResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetReportResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getReportRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getReportResponse")
    public ReportInfo getReport(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "reportName", targetNamespace = "")
        String reportName,
        @WebParam(name = "params", targetNamespace = "")
        List<ReportParameter> params);

    /**
     * 
     * @param terminalId
     * @param params
     * @param name
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.ConfigurationInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getConfigurationData", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetConfigurationData")
    @ResponseWrapper(localName = "getConfigurationDataResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetConfigurationDataResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getConfigurationDataRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getConfigurationDataResponse")
    public ConfigurationInfo getConfigurationData(
        @WebParam(name = "name", targetNamespace = "")
        String name,
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "params", targetNamespace = "")
        List<ReportParameter> params);

    /**
     * 
     * @param revision
     * @param terminalId
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.ProductCatalogInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getProductCatalog", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetProductCatalog")
    @ResponseWrapper(localName = "getProductCatalogResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetProductCatalogResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getProductCatalogRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getProductCatalogResponse")
    public ProductCatalogInfo getProductCatalog(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "revision", targetNamespace = "")
        String revision);

    /**
     * 
     * @param paymentId
     * @param paymentIdType
     * @param login
     * @param password
     * @param system
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.PaymentInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getPaymentInfo", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetPaymentInfo")
    @ResponseWrapper(localName = "getPaymentInfoResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetPaymentInfoResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getPaymentInfoRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getPaymentInfoResponse")
    public PaymentInfo getPaymentInfo(
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "system", targetNamespace = "")
        String system,
        @WebParam(name = "paymentId", targetNamespace = "")
        String paymentId,
        @WebParam(name = "paymentIdType", targetNamespace = "")
        String paymentIdType);

    /**
     * 
     * @param terminalId
     * @param login
     * @param messageId
     * @param password
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.TerminalMessageInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "markMessageAsRead", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.MarkMessageAsRead")
    @ResponseWrapper(localName = "markMessageAsReadResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.MarkMessageAsReadResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/markMessageAsReadRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/markMessageAsReadResponse")
    public TerminalMessageInfo markMessageAsRead(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password,
        @WebParam(name = "messageId", targetNamespace = "")
        String messageId);

    /**
     * 
     * @param terminalId
     * @param password
     * @param login
     * @return
     *     returns pl.com.galnolix.prepaid.devices.billbird2.client.TerminalMessagesInfo
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getTerminalMessages", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetTerminalMessages")
    @ResponseWrapper(localName = "getTerminalMessagesResponse", targetNamespace = "http://ws.server.epos.gtech.com/", className = "pl.com.galnolix.prepaid.devices.billbird2.client.GetTerminalMessagesResponse")
    @Action(input = "http://ws.server.epos.gtech.com/EposWebservice/getTerminalMessagesRequest", output = "http://ws.server.epos.gtech.com/EposWebservice/getTerminalMessagesResponse")
    public TerminalMessagesInfo getTerminalMessages(
        @WebParam(name = "terminalId", targetNamespace = "")
        String terminalId,
        @WebParam(name = "login", targetNamespace = "")
        String login,
        @WebParam(name = "password", targetNamespace = "")
        String password);

}
