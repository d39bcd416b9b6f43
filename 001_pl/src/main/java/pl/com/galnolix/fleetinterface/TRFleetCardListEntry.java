/*
 * Immutable value object for one entry in a fleet card search result, carrying five text fields
 * between the listener interface and XML. createInstance reuses an object that is already of this
 * class and copies any other implementation through its getters. createFromXML and toXML use the
 * same subelement names, so an entry written by toXML reads back with the same values.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Klasa dla listy znalezionych kart flotowych - przenoszenie danych
 * poprzez interfejs
 */
public class TRFleetCardListEntry implements IFleetCardListEntry {

    private final String cardId;
    private final String customerName;
    private final String fleetName;
    private final String carRegNo;
    private final String carDriverName;

    public TRFleetCardListEntry(String cardId, String customerName, String fleetName, String carRegNo, String carDriverName) {
        this.cardId = cardId;
        this.customerName = customerName;
        this.fleetName = fleetName;
        this.carRegNo = carRegNo;
        this.carDriverName = carDriverName;
    }
    
    /**
     * Returning the same object avoids a copy, and because all fields are final, the shared object
     * cannot change.
     */
    static TRFleetCardListEntry createInstance(IFleetCardListEntry src){
        if(src instanceof TRFleetCardListEntry){
            return (TRFleetCardListEntry)src;
        }else{
            return new TRFleetCardListEntry(
                    src.getCardId(),
                    src.getCustomerName(),
                    src.getFleetName(),
                    src.getCarRegNo(),
                    src.getCarDriverName());
        }
    }

    static TRFleetCardListEntry createFromXML(IXMLElement xml) {
        String cardId = xml.getSubelementValueNoThrow("cardID");
        String customerName = xml.getSubelementValueNoThrow("customerName");
        String fleetName = xml.getSubelementValueNoThrow("fleetName");
        String carRegNo = xml.getSubelementValueNoThrow("carRegNo");
        String carDriverName = xml.getSubelementValueNoThrow("carDriverName");

        return new TRFleetCardListEntry(cardId, customerName, fleetName, carRegNo, carDriverName);
    }

    TXMLElement toXML() {
        // Each entry is wrapped in a ce element with five subelements, and the field cardId is
        // written as cardID. These names must stay in step with createFromXML for entries to
        // survive a round trip.
        TXMLElement result = new TXMLElement("ce", "");
        result.addSubElement("cardID", cardId);
        result.addSubElement("customerName", customerName);
        result.addSubElement("fleetName", fleetName);
        result.addSubElement("carRegNo", carRegNo);
        result.addSubElement("carDriverName", carDriverName);
        return result;
    }


    @Override
    public String getCarDriverName() {
        return carDriverName;
    }

    @Override
    public String getCarRegNo() {
        return carRegNo;
    }

    @Override
    public String getCardId() {
        return cardId;
    }

    @Override
    public String getCustomerName() {
        return customerName;
    }

    @Override
    public String getFleetName() {
        return fleetName;
    }

    
}
