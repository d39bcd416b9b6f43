/*
 * Handles one incoming fleetPacket on the server side: it checks the protocol version, reads the
 * fields that belong to the packetType, calls the matching IFleetServerListener method and turns
 * the returned answer back into a fleetPacket. Before toXML, each answer is passed through its TR
 * class's createInstance, so listener implementations may return any implementation of the answer
 * interfaces. The request's requestId is copied onto successful replies. Any Throwable on the way,
 * whether from malformed input or from the listener, becomes a reply holding only a result with
 * the Exception code, so the caller always gets a packet back and never an exception.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.server.IXMLCommServerListener;

/**
 * Adapter dostarczający metody obsługi zdarzeń XML dla serwera socketowego
 * przekazujący komunikaty i odpowiedzi zgodnie z typem pakietu. Zwracane
 * wyjątki zawsze poprzedzone są kodem Exception
 */
public class TFleetListenerAdapter implements IXMLCommServerListener {

    /**
     * Holds the business logic; each recognized packet type maps onto exactly one of its methods.
     */
    private final IFleetServerListener fleetListener;

    /**
     * Tworzy adapter dla wskazanego {@link IFleetServerListener}
     *
     * @param fleetListener listener do zdarzeń Fleet
     */
    public TFleetListenerAdapter(IFleetServerListener fleetListener) {
        this.fleetListener = fleetListener;
    }

    @Override
    public IXMLElement onDataReceived(IXMLElement packet) {

        try {
            String packetType = packet.getSubelementValueNoThrow("packetType");
            // If protocolVer is not numeric, Integer.valueOf throws; like every other failure
            // here, it ends in the catch block and becomes an Exception reply.
            int ver = Integer.valueOf(packet.getSubelementValueNoThrow("protocolVer"));
            String requestId = packet.getSubelementValueNoThrow("requestId");

            // Only version 5 is accepted, which is the value the client writes in
            // createStandardRequest; for example, a station sending 4 gets a reply whose message
            // reports 4 against 5.
            if (ver != 5) {
                throw new Exception(String.format(
                        "Niezgodna wersja protokołów (wer. na stacji: %d, wer. serwera: %d)",
                        ver, 5));
            }

            TXMLElement result;
            // Types are matched as exact, case-sensitive strings; anything that matches none of
            // them reaches the final else and is answered with an Exception result.
            if (packetType.equals("cardQueryRequest")) {
                String shopNo = packet.getSubelementValueNoThrow("shopNo");
                String posNo = packet.getSubelementValueNoThrow("posNo");
                String cardCode = packet.getSubelementValueNoThrow("cardCode");
                String cardTrack1 = packet.getSubelementValueNoThrow("cardTrack1");
                String cardTrack2 = packet.getSubelementValueNoThrow("cardTrack2");
                String cardTrack3 = packet.getSubelementValueNoThrow("cardTrack3");

                IFleetServerListener.ICardQueryAnswer answer = fleetListener.cardQueryRequest(
                        shopNo, posNo, cardCode, cardTrack1, cardTrack2, cardTrack3);
                result = TRFleetCardQueryAnswer.createInstance(answer).toXML();

            } else if (packetType.equals("restrictionsRequest")) {
                String shopNo = packet.getSubelementValueNoThrow("shopNo");
                String posNo = packet.getSubelementValueNoThrow("posNo");

                IFleetServerListener.IRestrictionsAnswer answer = fleetListener.restrictionsRequest(
                        shopNo, posNo);
                result = TRFleetRestrictionsAnswer.createInstance(answer).toXML();

            } else if (packetType.equals("transactionEndRequest")) {
                String shopNo = packet.getSubelementValueNoThrow("shopNo");
                String posNo = packet.getSubelementValueNoThrow("posNo");
                // Boolean.parseBoolean gives true only for the text "true" in any letter case, so
                // any other text means false.
                boolean online = Boolean.parseBoolean(packet.
                        getSubelementValueNoThrow("online"));

                // Unlike the other fields, receiptInfo is read with getSubelement, which can
                // throw; that failure lands in the catch block and yields an Exception reply.
                TRFleetReceiptInfo receiptInfo = TRFleetReceiptInfo.
                        createFromXML(packet.getSubelement("receiptInfo"));

                IFleetServerListener.ITransactionEndAnswer answer = fleetListener.transactionEndRequest(
                        shopNo, posNo, online, receiptInfo);
                result = TRFleetTransactionEndAnswer.createInstance(answer).toXML();

            } else if (packetType.equals("transactionRemoveRequest")) {
                String shopNo = packet.getSubelementValueNoThrow("shopNo");
                String posNo = packet.getSubelementValueNoThrow("posNo");
                String transactionId = packet.getSubelementValueNoThrow("transactionId");

                IFleetServerListener.ITransactionRemoveAnswer answer = fleetListener.
                        transactionRemoveRequest(shopNo, posNo, transactionId);

                result = TRFleetTransactionRemoveAnswer.createInstance(answer).toXML();
            } else if (packetType.equals("stoplistRequest")) {
                String shopNo = packet.getSubelementValueNoThrow("shopNo");
                String posNo = packet.getSubelementValueNoThrow("posNo");

                IFleetServerListener.IStoplistAnswer answer = fleetListener.stoplistRequest(shopNo, posNo);
                result = TRFleetStoplistAnswer.createInstance(answer).toXML();
            } else if (packetType.equals("newCardGetListRequest")) {
                String filter = packet.getSubelementValueNoThrow("filter");
                IFleetServerListener.INewCardGetListAnswer answer = fleetListener.newCardGetListRequest(filter);
                result = TRFleetNewCardGetListAnswer.createInstance(answer).toXML();
            } else if (packetType.equals("newCardGetInfoRequest")) {
                // The cardID value is stored in a variable named filter and passed on as the card
                // id; the answer reuses the card query format, so the reply's packetType is
                // cardQueryAnswer.
                String filter = packet.getSubelementValueNoThrow("cardID");
                IFleetServerListener.ICardQueryAnswer answer = fleetListener.newCardGetInfoRequest(filter);
                result = TRFleetCardQueryAnswer.createInstance(answer).toXML();
            } else if (packetType.equals("newCardSetCodeRequest")) {
                String cardId = packet.getSubelementValueNoThrow("cardID");
                String cardCode = packet.getSubelementValueNoThrow("cardCode");
                IFleetServerListener.INewCardSetCodeAnswer answer = fleetListener.newCardSetCodeRequest(cardId, cardCode);
                result = TRFleetNewCardSetCodeAnswer.createInstance(answer).toXML();
            } else {
                throw new Exception("Nieznany typ pakietu: " + packetType);
            }
            //dodaj identyfikator żądania
            result.addSubElement("requestId", requestId);
            return result;
        } catch (Throwable ex) {
            ex.printStackTrace();
            // The error reply is a bare fleetPacket with no packetType and no requestId, holding
            // only the result element added below.
            TXMLElement result = new TXMLElement("fleetPacket", "");
            //zwróć wyjątek
            String message = ex.getMessage();
            // Exceptions thrown without a message still give the station readable text, because
            // the class name is sent instead.
            if (message == null) {
                message = ex.getClass().getName();
            }

            // The client's checkException looks for this Exception code and raises
            // EFleetInterfaceException with this message.
            TRFleetResult r = new TRFleetResult(
                    IFleetServerListener.EResultCode.Exception, message);
            result.addSubElement(r.toXML());
            return result;
        }
    }

}
