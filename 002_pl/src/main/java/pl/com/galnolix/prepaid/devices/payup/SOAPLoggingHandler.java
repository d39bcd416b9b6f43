package pl.com.galnolix.prepaid.devices.payup;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Zapisuje do dziennika zdarzeń każdy komunikat SOAP wysłany do serwisu i od niego odebrany.
 */
public class SOAPLoggingHandler implements SOAPHandler<SOAPMessageContext> {

    private final IEventJournal eventJournal;

    public SOAPLoggingHandler(IEventJournal eventJournal) {
        this.eventJournal = eventJournal;
    }

    @Override
    public Set<QName> getHeaders() {
        return Collections.emptySet();
    }

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        logMessage(context);
        return true;
    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {
        logMessage(context);
        return true;
    }

    @Override
    public void close(MessageContext context) {
    }

    private void logMessage(SOAPMessageContext context) {
        boolean outbound = (Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            context.getMessage().writeTo(out);
            String text = out.toString("UTF-8").replaceAll(
                    "(?i)(<(?:[\\w.-]+:)?[\\w.-]*(?:login|password)[\\w.-]*(?:\\s[^>]*)?>)[^<]*", "$1***");
            eventJournal.logEvent(Level.INFO, (outbound ? "-> " : "<- ") + text);
        } catch (Exception e) {
            eventJournal.logEvent(Level.WARNING, "Błąd zapisu komunikatu SOAP do dziennika.", e);
        }
    }
}
