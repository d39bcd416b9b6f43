package pl.com.galnolix.prepaid.devices.billbird;

/**
 * An exception thrown when response to a request message is not received
 * within specified timeout period.
 *
 */
class EBillBirdTimeoutException extends Exception
{
    private static final long serialVersionUID = 1L;
}
