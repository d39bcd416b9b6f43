/*
 * Carries the answer to a request for the list of new cards: a result plus an array of card
 * entries, held in this package's own TR types. Objects come from the two constructors,
 * createInstance or createFromXML. toXML writes a "fleetPacket" with packetType
 * "newCardGetListAnswer", the result element and a "cardEntries" container, which createFromXML
 * reads back.
 */
package pl.com.galnolix.fleetinterface;

import java.util.ArrayList;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetNewCardGetListAnswer implements IFleetServerListener.INewCardGetListAnswer {

    private final TRFleetResult result;
    /**
     * Never null: the error constructor sets an empty array, and the list constructor sets one as
     * long as its input.
     */
    private final TRFleetCardListEntry[] listEntries;

    /**
     * Tworzy obiekt zgłaszający błąd, bez listy kart.
     */
    public TRFleetNewCardGetListAnswer(IFleetServerListener.IFleetResult result) {
        // An Ok result must go through the list constructor; here it is rejected so an error
        // answer never reports success, and the empty array still gives callers something to
        // iterate.
        if (result.getResultCode() == IFleetServerListener.EResultCode.Ok) {
            throw new IllegalArgumentException("Błąd programisty: konstruktor może służyć tylko do zgłaszania błędu");
        }
        this.result = TRFleetResult.createInstance(result);
        listEntries = new TRFleetCardListEntry[0];
    }

    /**
     * Tworzy nowy obiekt.
     */
    public TRFleetNewCardGetListAnswer(IFleetServerListener.IFleetResult result, IFleetCardListEntry[] entrys) {
        this.result = TRFleetResult.createInstance(result);
        // Each entry is converted to TRFleetCardListEntry so that toXML can call toXML on it; the
        // array keeps the input order.
        listEntries = new TRFleetCardListEntry[entrys.length];
        for (int i = 0; i < entrys.length; i++) {
            listEntries[i] = TRFleetCardListEntry.createInstance(entrys[i]);
        }
    }

    /**
     * Tworzy obiekt na podstawie innej implementacji interfejsu.
     */
    static TRFleetNewCardGetListAnswer createInstance(IFleetServerListener.INewCardGetListAnswer obj) {
        if (obj instanceof TRFleetNewCardGetListAnswer) {
            return (TRFleetNewCardGetListAnswer) obj;
        } else {
            return new TRFleetNewCardGetListAnswer(obj.getResult(), obj.getListEntries());
        }
    }

    /**
     * Tworzy obiekt na podstawie pakietu z XML.
     */
    static TRFleetNewCardGetListAnswer createFromXML(IXMLElement element) throws NoSuchFieldException {
        TRFleetResult result = TRFleetResult.createFromXML(element.getSubelement("result"));

        ArrayList cardEntries = new ArrayList();
        for (IXMLElement cardEntry : element.getSubelement("cardEntries").getSubelements()) {
            // Only children named "ce" become entries; any other children of "cardEntries" are
            // skipped.
            if (cardEntry.getName().equals("ce")) {
                cardEntries.add(TRFleetCardListEntry.createFromXML(cardEntry));
            }
        }

        TRFleetCardListEntry[] entrys = (TRFleetCardListEntry[]) cardEntries.toArray(new TRFleetCardListEntry[cardEntries.size()]);

        return new TRFleetNewCardGetListAnswer(result, entrys);
    }

    /**
     * Zwraca obiekt w postaci XML.
     */
    TXMLElement toXML() {
        TXMLElement element = new TXMLElement("fleetPacket", "");
        element.addSubElement("packetType", "newCardGetListAnswer");

        element.addSubElement(result.toXML());

        TXMLElement cardEntries = element.addSubElement("cardEntries", "");
        for (TRFleetCardListEntry entry : listEntries) {
            cardEntries.addSubElement(entry.toXML());
        }

        return element;
    }

    @Override
    public IFleetServerListener.IFleetResult getResult() {
        return result;
    }

    @Override
    public IFleetCardListEntry[] getListEntries() {
        // Returns the internal array itself, so a caller that changes its elements changes this
        // answer.
        return listEntries;
    }
}
