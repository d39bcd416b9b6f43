/*
 * Declares a product group record with identity and read-only state, a name, quantity and weight
 * requirement flags, a customer age limit and an external id, plus a serial-number flag that has
 * no setter. It converts to a UdrStruct through asUdr and takes a write result back through
 * setWriteResult.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface IProductGroup {

    //----------------------------------------------
    // nieco*ID
    public UdrIdentifier getId();
    // nieco*DELETED
    public boolean isDeleted();
    // nieco*TYPES
    public boolean isReadOnly();

    /**
     * includeId decides whether the copy carries getId.
     */
    public IProductGroup duplicate(boolean includeId);
    //----------------------------------------------

    //nieco*NAME
    public String getName();

    public void setName(String value);

    //----------------------------------------------
    // RECCHECKNUMBER_Required
    public boolean isQuantityRequired();

    // RECCHECKNUMBER_Required
    public void setQuantityRequired(boolean value);

    //----------------------------------------------
    // RECCHECKWEIGHT_Required
    public boolean isWeightRequired();

    public void setWeightRequired(boolean value);

    //----------------------------------------------
    // RECCHECKAGE
    //
    // Parametr definiuje dla jakiej populacji wiekowej zakazana jest sprzedaż wskazanych produktów
    public int getCustomerAge();

    /**
     * Age is a plain int with no declared range.
     */
    public void setCustomerAge(int value);

    //----------------------------------------------
    public UdrStruct asUdr();

    /**
     * Takes a UdrStruct, the type that asUdr returns, and declares UdrException.
     */
    public void setWriteResult(UdrStruct value) throws UdrException;

    //----------------------------------------------
    //
    //    property ExternalId: String read FExternalId write FExternalId;
    public String getExternalId();

    public void setExternalId(String value);

    //----------------------------------------------
    //
    //    TNumberedConsts.consSerialNumberRequired: SerialNumberFiedl: Boolean read FSerialNumberFiedl write FSerialNumberFiedl;
    public boolean isSerialNumberRequired();
}
