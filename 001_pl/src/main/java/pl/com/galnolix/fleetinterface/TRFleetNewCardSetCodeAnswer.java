/*
 * Carries the answer to a request that sets a new card's code, which holds only a result. It is
 * built from a result, from another implementation or from XML. toXML writes a "fleetPacket" with
 * packetType "newCardSetCodeAnswer" and the result element that createFromXML reads back.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRFleetNewCardSetCodeAnswer implements IFleetServerListener.INewCardSetCodeAnswer {

    private final TRFleetResult result;

    public TRFleetNewCardSetCodeAnswer(IFleetServerListener.IFleetResult result) {
        this.result = TRFleetResult.createInstance(result);
    }

    static TRFleetNewCardSetCodeAnswer createFromXML(IXMLElement element) throws NoSuchFieldException {
        TRFleetResult result = TRFleetResult.createFromXML(element.getSubelement("result"));

        return new TRFleetNewCardSetCodeAnswer(result);
    }

    static TRFleetNewCardSetCodeAnswer createInstance(IFleetServerListener.INewCardSetCodeAnswer answer) {
        // Returns the argument itself when it already has this type; otherwise it wraps that
        // answer's result in a new object.
        if (answer instanceof TRFleetNewCardSetCodeAnswer) {
            return (TRFleetNewCardSetCodeAnswer) answer;
        } else {
            return new TRFleetNewCardSetCodeAnswer(answer.getResult());
        }
    }

    TXMLElement toXML() {
        TXMLElement element = new TXMLElement("fleetPacket", "");
        element.addSubElement("packetType", "newCardSetCodeAnswer");

        element.addSubElement(result.toXML());

        return element;
    }

    @Override
    public IFleetServerListener.IFleetResult getResult() {
        return result;
    }
}
