/*
 * Builds an ePay request as an XML tree whose root carries TYPE and MODE attributes. Elements are
 * added either as direct text children or as a named parent that holds child values. getEnvelope
 * returns the topmost element of the tree, and getTxID reads back the TXID value.
 */
package pl.com.galnolix.prepaid.devices.epay;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TEPayRequest {
    private TXMLElement request = new TXMLElement("REQUEST ", "");
    
    public TEPayRequest(TEPayCommunicationClient.TYPE type, TEPayCommunicationClient.MODE mode){
        request.addAttribute("TYPE", type.toString());
        request.addAttribute("MODE", mode.toString());
    }
    
    public void addElement(REQUEST_ELEMENT elm, String subElm){
         request.addSubElement(elm.toString(), subElm);
    }
    
    public void addElement(REQUEST_ELEMENT elm, REQUEST_SUBELEMENT subElm, String attrib){
        // getSubelement throws NoSuchFieldException when the parent is absent, and the catch then
        // creates the parent with this child. A later call with the same parent appends to the
        // existing one, so USERNAME and then PASSWORD under AUTHORIZATION end up in one element.
        try{       
             ((TXMLElement)request.getSubelement(elm.toString())).addSubElement(subElm.toString(), attrib);
        }catch(NoSuchFieldException e){
            TXMLElement request = new TXMLElement(elm.toString(), "");
            request.addSubElement(subElm.toString(), attrib);
            this.request.addSubElement(request);
        }
    }
    
    public IXMLElement getEnvelope(){
        IXMLElement root = this.request;
        
        while(root.getParent() != null){
            root = root.getParent();
        }
        return root;
    }
    
    public int getTxID() {
        try {
            // Returns -1 when TXID is missing or cannot be read, since any exception is caught.
            return TTools.parseInt(this.request.getSubelement(REQUEST_ELEMENT.TXID.toString()).getValue(), -1);
        }catch(Exception e){
            return -1;
        }
    }

    enum REQUEST_SUBELEMENT{
        USERNAME,
        PASSWORD,
        LANGUAGE,
        CHARSPERLINE,
        TYPE;
    }
    
    enum REQUEST_ELEMENT{
        AUTHORIZATION,
        LOCALDATETIME,
        TERMINALID,
        TXID,
        TXREF,
        TXREFTYPE,
        PRODUCTID,
        SHOPID,
        CASHIER,
        CURRENCY,
        AMOUNT,
        RECEIPT;
    }

}
