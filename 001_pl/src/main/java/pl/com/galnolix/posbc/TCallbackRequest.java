/*
 * Holds one immutable callback request and serializes any ICallbackRequest into a CallbackRequest
 * XML tree. A request carries a title, prompt, authority level, cancel flag, two integer
 * identifiers, a header extension and a list of data fields. toXML writes the header children from
 * the getters, then a DataFieldList child that delegates each field to TCallbackDataField.toXML.
 * That call in turn delegates each choice to TCallbackUserSelection.toXML, so the result is three
 * levels deep. Instances come from TFactoryPosbc.createCallbackRequest, and the field array is
 * kept by reference.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest;
import pl.com.galnolix.utilities.xml.TXMLElement;

final class TCallbackRequest implements ICallbackRequest
{
    private final boolean canCancel;
    private final EAuthorityLevel authorityLevel;
    private final String headerExtension;
    /**
     * Must be non-null for toXML, which iterates it without a check; an empty array yields an
     * empty DataFieldList element.
     */
    private final ICallbackDataField[] dataFieldList;
    private final int id;
    private final int requestID;
    private final String prompt;
    private final ERequestType requestType;
    private final String title;

    /**
     * title, prompt and headerExtension are consecutive String parameters, and id and requestID
     * consecutive ints, so swapping either group compiles without error.
     */
    TCallbackRequest(boolean canCancel, EAuthorityLevel authorityLevel, String title, String prompt, 
            String headerExtension, ICallbackDataField[] dataFieldList,
            ERequestType requestType, int id, int requestID) {
        this.canCancel = canCancel;
        this.authorityLevel = authorityLevel;
        this.headerExtension = headerExtension;
        this.dataFieldList = dataFieldList;
        this.id = id;
        this.requestID = requestID;
        this.prompt = prompt;
        this.requestType = requestType;
        this.title = title;
    }
    
    /**
     * getRequestID is written as RequestID and getID as ID. getRequestType and getAuthorityLevel
     * are written with toString, so both must be non-null.
     */
    static TXMLElement toXML(ICallbackRequest request) {
        TXMLElement element = new TXMLElement("CallbackRequest", "");
        
        element.addSubElement("RequestID", String.valueOf(request.getRequestID()));
        // OperatorID and EnableCallback are fixed literals, "1" and "true", whatever the request
        // holds.
        element.addSubElement("OperatorID", "1");
        element.addSubElement("EnableCallback", "true");
        element.addSubElement("ID", String.valueOf(request.getID()));
        element.addSubElement("RequestType", request.getRequestType().toString());
        element.addSubElement("Title", request.getTitle());
        element.addSubElement("Prompt", request.getPrompt());
        element.addSubElement("CanCancel", String.valueOf(request.getCanCancel()));
        element.addSubElement("AuthorityLevel", request.getAuthorityLevel().toString());
        element.addSubElement("CallbackHeaderExtension", request.getCallbackHeaderExtension());
        
        // addSubElement returns the new child, so each data field is nested under DataFieldList
        // rather than directly under CallbackRequest.
        TXMLElement dataFieldsElement = element.addSubElement("DataFieldList", "");
        ICallbackDataField[] dataFields = request.getDataFieldList();
        for (ICallbackDataField dataField : dataFields) {
            dataFieldsElement.addSubElement(TCallbackDataField.toXML(dataField));
        }
        
        return element;
    }

    @Override
    public boolean getCanCancel()
    {
        return canCancel;
    }

    @Override
    public EAuthorityLevel getAuthorityLevel()
    {
        return authorityLevel;
    }

    @Override
    public String getCallbackHeaderExtension()
    {
        return headerExtension;
    }

    @Override
    public ICallbackDataField[] getDataFieldList()
    {
        return dataFieldList;
    }

    @Override
    public int getID()
    {
        return id;
    }

    @Override
    public String getPrompt()
    {
        return prompt;
    }

    @Override
    public ERequestType getRequestType()
    {
        return requestType;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public int getRequestID()
    {
        return requestID;
    }

}
