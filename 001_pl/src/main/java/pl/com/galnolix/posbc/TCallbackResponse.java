/*
 * Parses a reply XML element into an immutable callback response holding an ID, a request type, a
 * cancel flag and the entered field values. valueOf reads the CallbackResult child and walks its
 * children once in document order. It picks out ID, RequestType, CallbackData and Cancel and
 * ignores any other name. Values not found keep their defaults.
 */
package pl.com.galnolix.posbc;

import java.util.ArrayList;

import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.ERequestType;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackResponse;
import pl.com.galnolix.utilities.xml.IXMLElement;

final class TCallbackResponse implements ICallbackResponse
{
    private final int ID;
    private final ICallbackData[] callbackData;
    private final ERequestType requestType;
    private final boolean cancel;
    
    
    TCallbackResponse(int ID, ERequestType type, boolean cancel, ICallbackData[] callbackData)
    {
        this.ID = ID;
        this.requestType = type;
        this.cancel = cancel;
        this.callbackData = callbackData;
    }

    static ICallbackResponse valueOf(IXMLElement xml) throws NoSuchFieldException 
    {
        IXMLElement callbackResult = xml.getSubelement("CallbackResult");
        
        ArrayList<ICallbackData> callbacks = new ArrayList<ICallbackData>();
        // Defaults used when the matching child is absent: ID -1, no cancel, request type
        // GENERICCALLBACK.
        int ID = -1;
        boolean cancel = false;
        ERequestType requestType = ERequestType.GENERICCALLBACK;
        for (IXMLElement element : callbackResult.getSubelements()) {
            if (element.getName().equals("ID")) {
                // Text must parse as an int or NumberFormatException escapes; a repeated ID child
                // overwrites the earlier one.
                ID = Integer.valueOf(element.getValue());
            } else if (element.getName().equals("RequestType")) {
                // Enum valueOf needs the exact constant name; any other text throws
                // IllegalArgumentException.
                requestType = ERequestType.valueOf(element.getValue());
            } else if (element.getName().equals("CallbackData")) {
                int fieldID = Integer.valueOf(element.getSubelementValueNoThrow("FieldID"));
                String fieldData = element.getSubelementValueNoThrow("FieldData");
                callbacks.add(new TCallbackData(fieldID, fieldData));
                // An exact, case-sensitive FieldData of "Cancel" drops all data gathered so far,
                // sets cancel and stops the loop. Any later children are then never read: with ID
                // 5, data (1,"abc"), data (2,"Cancel"), then RequestType, the result is ID 5,
                // GENERICCALLBACK, cancel true and no data.
                if (fieldData.equals("Cancel")) {
                    callbacks.clear();
                    cancel = true;
                    break;
                }
            } else if (element.getName().equals("Cancel")) {
                // Compared ignoring case, so "TRUE" gives true and any other text false; a later
                // Cancel child overrides an earlier one.
                cancel = (element.getValue().equalsIgnoreCase("true"));
            }
        }
        
        return new TCallbackResponse(ID, 
                requestType, 
                cancel,
                callbacks.toArray(new ICallbackData[callbacks.size()]));
    }
    
    @Override 
    public ICallbackData[] getCallbackData()
    {
        return callbackData;
    }

    @Override
    public boolean getCancel()
    {
        return cancel;
    }

    @Override
    public int getID()
    {
        return ID;
    }

    @Override
    public ERequestType getRequestType()
    {
        return requestType;
    }

}
