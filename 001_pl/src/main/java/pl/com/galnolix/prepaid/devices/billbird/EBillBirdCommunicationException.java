package pl.com.galnolix.prepaid.devices.billbird;

/**
 * Communication failure while talking to the BillBird service.
 */
class EBillBirdCommunicationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Only the port name becomes the message; the cause text is dropped, so callers wanting it
     * must log it themselves.
     */
    public EBillBirdCommunicationException( String PortName, String cause )
    {
        // the cause text is not included in the message
        super( PortName );
    }

    public EBillBirdCommunicationException( String customMessage )
    {
        super( customMessage );
    }

    /**
     * As above, the cause text is discarded while the throwable is kept as the chained cause.
     */
    public EBillBirdCommunicationException( String PortName, String cause, Throwable throwableCause )
    {
        // the cause text is not included in the message
        super( PortName, throwableCause );
    }

    public EBillBirdCommunicationException( String customMessage, Throwable throwableCause )
    {
        super( customMessage, throwableCause );
    }
}
