/*
 * Defines the ticket editor contract. Airline, airport and customer status are exposed as enum
 * properties for selection, and plain setters cover the text fields. acceptChanges and
 * cancelChanges commit or drop the edits.
 */
package pl.com.galnolix.retail.airlineticket;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

/**
 * Interfejs edytora informacji potrzebnych do driku biletu lotniczego
 */
public interface IAirlineTicketEditor {

    /**
     * The two customer kinds; implementations map them to domain indexes 0 and 1.
     */
    enum IAirlineCustomerStatus {
        PASSENGER,
        AIRPLANECREW
    }

    IPropertyEnumDef getPropertyAirline();
    boolean setAirlineByCode(String code);

    IPropertyEnumDef getPropertyTargetAirport();
    boolean setTargetAirportByCode(String code);

    String getFlightNumber();
    void setFlightNumber(String value);

    IPropertyEnumDef getPropertyCustomerStatus();
    
    void acceptChanges() throws Exception;

    void cancelChanges();

    /**
     * Reports whether every value required for printing the ticket has been filled in.
     */
    boolean isAirlineTicketDataSet();

    boolean isStandardVat();

    String getTargetAirportCode();

    String getBoardingCardNumber();

    void setBoardingCardNumber(String value);
}
