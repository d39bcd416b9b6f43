/*
 * Holds one immutable peripheral status event: its kind, severity, message and a printer or
 * other-device status. The TFactoryPosbc factory methods fill one of the two device statuses and
 * pass null for the other.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.posbc.IPOSApplication.IEventPosbcStatus;

final class TEventPosbcStatus implements IEventPosbcStatus
{
    private final EEventStatusType type;
    /**
     * null when built through createOtherStatus.
     */
    private final EPrinterStatus printerStatus;
    /**
     * null when built through createPrinterStatus, which also fixes the type to PrinterStatus.
     */
    private final EOtherStatus otherStatus;
    private final ESeverity severity;
    private final String message;
    
    TEventPosbcStatus(
            EEventStatusType type, 
            EPrinterStatus printerStatus, 
            EOtherStatus otherStatus, 
            ESeverity severity, 
            String message
    ) {
        this.type = type;
        this.printerStatus = printerStatus;
        this.otherStatus = otherStatus;
        this.severity = severity;
        this.message = message;
    }

    @Override
    public EOtherStatus getOtherStatus()
    {
        return otherStatus;
    }

    @Override
    public EPrinterStatus getPrinterStatus()
    {
        return printerStatus;
    }

    @Override
    public ESeverity getSeverity()
    {
        return severity;
    }

    @Override
    public String getStatusMessage()
    {
        return message;
    }

    @Override
    public EEventStatusType getType()
    {
        return type;
    }
}
