/*
 * Answers a card query with a result plus optional customer data and restrictions, converting
 * between the listener interface and the cardQueryAnswer fleetPacket. The constructors convert
 * their arguments into the TR classes, createInstance does the same for any interface
 * implementation, and createFromXML rebuilds an answer from a reply. A non-Ok reply yields an
 * answer holding only the result; with an Ok result, the customer and restriction are each
 * included only when present.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Klasa reprezentująca odpowiedź na zapytanie o kartę floty
 */
public class TRFleetCardQueryAnswer implements IFleetServerListener.ICardQueryAnswer {

    private final TRFleetResult result;
    private final TRFleetCustomer customer;
    private final TRFleetRestriction restriction;


    /**
     * Tworzy kompletną odpowiedź na zapytanie
     * @param result - rezultat
     * @param customer - dane klienta
     * @param restriction - limity
     */
    public TRFleetCardQueryAnswer(IFleetServerListener.IFleetResult result, IFleetCustomer customer,
            IFleetRestriction restriction) {

        // A null customer or restriction stays null, so toXML later omits that element.
        this.customer = customer == null ? null : TRFleetCustomer.createInstance(customer);
        this.restriction = restriction == null ? null : TRFleetRestriction.createInstance(restriction);
        this.result = TRFleetResult.createInstance(result);
    }
    
    /**
     * Tworzy kompletną odpowiedź na zapytanie bez limitów
     * @param result - rezultat
     * @param customer - dane klienta
     */
    public TRFleetCardQueryAnswer(IFleetServerListener.IFleetResult result, IFleetCustomer customer) {
        // The customer goes straight to TRFleetCustomer.createInstance; restriction is always
        // null, so toXML writes no restriction element.
        this.customer = TRFleetCustomer.createInstance(customer);
        this.restriction = null;
        this.result = TRFleetResult.createInstance(result);
    }

    /**
     * Tworzy odpowiedź typu błędnego
     * @param result - rezultat (tylko o wartości innej niż OK)
     */
    public TRFleetCardQueryAnswer(IFleetServerListener.IFleetResult result) {
        // Passing an Ok result throws IllegalArgumentException, which keeps this form for failures
        // only; createFromXML calls it only for non-Ok codes.
        if(result.getResultCode() == IFleetServerListener.EResultCode.Ok)
            throw new IllegalArgumentException("Błąd programisty: konstruktor może służyć tylko do zgłaszania błędu");
        
        this.customer = null;
        this.restriction = null;
        this.result = TRFleetResult.createInstance(result);
    }

    // tworzenie instancji - tylko wewnątrz pakietu
    static TRFleetCardQueryAnswer createFromXML(IXMLElement xml) throws NoSuchFieldException {
        // A missing result element throws NoSuchFieldException to the caller, and the client turns
        // that into EFleetInterfaceException.
        TRFleetResult result = TRFleetResult.createFromXML(xml.getSubelement("result"));
        
        // jeśli była błędna to zwróć odpowiedź zawierającą jedynie błąd
        if(result.getResultCode() != IFleetServerListener.EResultCode.Ok)
            return new TRFleetCardQueryAnswer(result);
        
        TRFleetCustomer customer = null;
        try {
            // The customer and restriction are optional: a missing element leaves the field null
            // instead of failing the parse.
            customer = TRFleetCustomer.createFromXML(xml.getSubelement("customer"));
        } catch (NoSuchFieldException e) {
            customer = null;
        }
        TRFleetRestriction restriction = null;
        try{
            restriction = TRFleetRestriction.createFromXML(xml.getSubelement("restriction"));
        } catch (NoSuchFieldException e) {
            restriction = null;
        }
        
        return new TRFleetCardQueryAnswer(result, customer, restriction);
    }

    static TRFleetCardQueryAnswer createInstance(IFleetServerListener.ICardQueryAnswer src) {
        if (src instanceof TRFleetCardQueryAnswer) {
            return (TRFleetCardQueryAnswer)src;
        } else {
            // Another implementation is copied through its getters, and the three-argument
            // constructor accepts a null customer or restriction from it.
            return new TRFleetCardQueryAnswer(src.getResult(), src.getCustomer(), src.getRestriction());
        }
    }



    TXMLElement toXML() {
        // The reply always has packetType cardQueryAnswer and a result element; the server adapter
        // appends requestId afterwards.
        TXMLElement result = new TXMLElement("fleetPacket", "");
        result.addSubElement("packetType", "cardQueryAnswer");
        result.addSubElement(this.result.toXML());
        if(customer != null) result.addSubElement(customer.toXML());
        if(restriction != null) result.addSubElement(restriction.toXML());
        return result;
    }

    
    /**
     * Returns null when the answer carries no customer or restriction, for example when it was
     * built from a non-Ok reply.
     */
    @Override
    public IFleetCustomer getCustomer() {
        return customer;
    }

    @Override
    public IFleetRestriction getRestriction() {
        return restriction;
    }

    @Override
    public IFleetServerListener.IFleetResult getResult() {
        return result;
    }
}
