/*
 * Holds one immutable input field of a callback request and turns any such field into a DataField
 * XML element. The package-private constructor stores its arguments as given and is reached
 * through TFactoryPosbc.createCallbackDataField. toXML reads values only through the interface
 * getters, so it serializes any ICallbackDataField implementation, not just this class. It hands
 * each user selection to TCallbackUserSelection.toXML, giving a nested element per choice.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.ICallbackDataField;
import pl.com.galnolix.utilities.xml.TXMLElement;

final class TCallbackDataField implements ICallbackRequest.ICallbackDataField
{
    private final ECallbackDataFieldType dataType;
    private final String defaultValue;
    private final int fieldID;
    private final String label;
    private final int minLength;
    private final int maxLength;
    private final boolean required;
    private final boolean secure;
    /**
     * Held by reference, so later changes to the caller's array show in getUserSelections and in
     * toXML output. It must be non-null for toXML, which loops over it directly; an empty array
     * adds no UserSelection children.
     */
    private final ICallbackUserSelection[] selections;

    /**
     * Argument order differs from field order: label comes before defaultValue and minLength
     * before maxLength, and each pair has the same type, so a swap still compiles.
     */
    TCallbackDataField(ECallbackDataFieldType dataType,
            int fieldID,
            String label,
            String defaultValue,
            ICallbackUserSelection[] selections,
            int minLength,
            int maxLength,
            boolean required,
            boolean secure
            )
    {
        this.dataType = dataType;
        this.defaultValue = defaultValue;
        this.fieldID = fieldID;
        this.label = label;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.required = required;
        this.secure = secure;
        this.selections  = selections;
    }
    
    /**
     * Children are added in a fixed order: FieldID, Required, DataType, DefaultValue, Secure,
     * Label, MinLength, MaxLength, then selections. Numbers and booleans become text through
     * String.valueOf, so fieldID 3 with required true yields FieldID "3" and Required "true". The
     * data type is written with toString and must be non-null.
     */
    static TXMLElement toXML(ICallbackDataField dataField) {
        TXMLElement element = new TXMLElement("DataField", "");
        element.addSubElement("FieldID", String.valueOf(dataField.getFieldID()));
        element.addSubElement("Required", String.valueOf(dataField.getRequired()));
        element.addSubElement("DataType", dataField.getDataType().toString());
        element.addSubElement("DefaultValue", dataField.getDefaultValue());
        element.addSubElement("Secure", String.valueOf(dataField.getSecure()));
        element.addSubElement("Label", dataField.getLabel());
        element.addSubElement("MinLength", String.valueOf(dataField.getMinLength()));
        element.addSubElement("MaxLength", String.valueOf(dataField.getMaxLength()));
        ICallbackUserSelection[] userSelections = dataField.getUserSelections();
        // Selections follow the scalar children, one UserSelection element each, in array order.
        for (ICallbackUserSelection userSelection : userSelections) {
            element.addSubElement(TCallbackUserSelection.toXML(userSelection));
        }
        return element;
    }
    
    @Override
    public ECallbackDataFieldType getDataType()
    {
        return dataType;
    }

    @Override
    public String getDefaultValue()
    {
        return defaultValue;
    }

    @Override
    public int getFieldID()
    {
        return fieldID;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public int getMaxLength()
    {
        return maxLength;
    }

    @Override
    public int getMinLength()
    {
        return minLength;
    }

    @Override
    public boolean getRequired()
    {
        return required;
    }

    @Override
    public boolean getSecure()
    {
        return secure;
    }

    @Override
    public ICallbackUserSelection[] getUserSelections()
    {
        return selections;
    }

}
