/*
 * Holds one immutable choice offered by a callback data field and serializes any such choice into
 * a UserSelection element. Its children are DefaultSelection, SelectionDescription and
 * SelectionKey, in that order. TCallbackDataField.toXML calls toXML once per selection.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.ICallbackDataField;
import pl.com.galnolix.utilities.xml.TXMLElement;

final class TCallbackUserSelection implements ICallbackDataField.ICallbackUserSelection
{
    private final boolean defaultSelection;
    private final String selectionDescription;
    private final int selectionKey;

    TCallbackUserSelection(boolean defaultSelection, String selectionDescription, int selectionKey)
    {
        this.defaultSelection = defaultSelection;
        this.selectionDescription = selectionDescription;
        this.selectionKey = selectionKey;
    }
    
    /**
     * Booleans and the key become text, so key 2 marked as default yields DefaultSelection "true"
     * and SelectionKey "2".
     */
    static TXMLElement toXML(ICallbackDataField.ICallbackUserSelection userSelection) {
        TXMLElement element = new TXMLElement("UserSelection", "");
        
        element.addSubElement("DefaultSelection", Boolean.toString(userSelection.getDefaultSelection()));
        element.addSubElement("SelectionDescription", userSelection.getSelectionDescription());
        element.addSubElement("SelectionKey", String.valueOf(userSelection.getSelectionKey()));
        
        return element;
    }
    
    @Override
    public boolean getDefaultSelection()
    {
        return defaultSelection;
    }

    @Override
    public String getSelectionDescription()
    {
        return selectionDescription;
    }

    @Override
    public int getSelectionKey()
    {
        return selectionKey;
    }

}
