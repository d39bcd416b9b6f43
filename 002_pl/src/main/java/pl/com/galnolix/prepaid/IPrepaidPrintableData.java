/*
 * Read-only data for a prepaid or telecode receipt on top of the shared IPrintableData fields,
 * passed to IPrepaidPrinter.printPrepaid.
 */
package pl.com.galnolix.prepaid;

import java.awt.Image;
import java.util.GregorianCalendar;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidPrintableData extends IPrintableData {

    public HeaderTypes getHeaderType();

    public String getPaymentName();

    public INumber getValue();

    @Override
    public String getCashierName();

    public GregorianCalendar getDateTimeExpiration();

    public String getCode();

    public String getPacketNo();

    public String getTransactionNo();

    public String getSerialNo();

    public String getPhoneNo();

    public String getInstructions();

    /**
     * The logo is a java.awt Image, so implementers depend on AWT.
     */
    public Image getLogo();

    /**
     * Sets the receipt header: accept or cancel, each for a telecode or a prepaid.
     */
    public static enum HeaderTypes {

        ACCEPT_TELEKOD, ACCEPT_PREPAID, CANCEL_TELEKOD, CANCEL_PREPAID
    };

}
