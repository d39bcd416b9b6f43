/*
 * Frames a receipt as a packet and sends it through a transport subclass. exportReceipt trims and
 * converts the receipt fields, formats them with a rolling packet counter, frames the text via
 * createPacket and then calls sendAndReceive, making up to three attempts. The counter is shared
 * state guarded by the synchronized exportReceipt, and subclasses supply sendAndReceive and
 * dispose.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

abstract class AGlobsoftExporter {

    protected final ISIngleSectionConfigParams cfgParams;
    protected final IEventJournal log;

    private int packetNo = 0;

    protected AGlobsoftExporter(ISIngleSectionConfigParams cfgParams,
            IEventJournal journal) {
        this.cfgParams = cfgParams;
        this.log = journal;
    }

    synchronized void exportReceipt(String ecrNo,
            String cord,
            String cname,
            IDateTime dateTime,
            String docNo,
            INumber total) throws ELoyaltyException {
        String sDocNo = TTools.strMax(docNo, 12);
        String sECRNo = TTools.strMax(ecrNo, 12);
        // Amount in hundredths, e.g. a total of 12.34 gives 1234.
        int amount = total.multiply(TNumbersFactory.HUNDRED).asInt();
        int nCord = 0;
        // A cashier number that is not a valid integer, null included, leaves nCord at 0 instead
        // of failing the export.
        try {
            nCord = Integer.valueOf(cord);
        } catch (java.lang.NumberFormatException ex) {
        }
        // The name is converted from UTF-8 to ISO-8859-2 Polish characters, then cut to 15
        // characters.
        String sCord = TTools.strMax(convertPl(cname), 15);
        String dt = dateTime.toStringFormatted("");
        String src = String.format("",
                packetNo,
                amount,
                sDocNo,
                sECRNo,
                nCord,
                sCord,
                dt);
        // This packet uses the counter value read above. The counter then advances and wraps after
        // 255, so packets carry 0 to 255.
        if (++packetNo >= 256) {
            packetNo = 0;
        }
        byte[] data = createPacket(src);
        int errs = 0;
        for (;;) {
            try {
                log.logBytes(Level.FINEST, "-> Wysłano do Globsoft", data);
                sendAndReceive(data);
                log.logEvent(Level.FINEST, "");
                return;
            } catch (ELoyaltyException ex) {
                log.logEvent(Level.WARNING, ex.getMessage(), ex);
                if (++errs >= 3) {
                    throw new ELoyaltyException("Nie powiodło się wysłanie paragonu do terminala Globsoft");
                }
            }
        }
    }

    abstract void dispose();

    private String convertPl(String s) {
        return TTools.convertPl(s, TTools.PlCharSet.UTF8, TTools.PlCharSet.ISO_8859_2);
    }

    protected abstract void sendAndReceive(byte[] data) throws ELoyaltyException;

    // Packet layout: STX, data length (LSB first), data, LRC, ETX
    private byte[] createPacket(String src) {
        // The length is the character count of src, split low byte first, e.g. 300 gives 0x2C then
        // 0x01.
        byte[] header = new byte[]{
            0x02,
            (byte) (src.length() & 0xff),
            (byte) ((src.length() >> 8) & 0xff)
        };
        byte[] dta = TTools.strLSBBytes(src);
        // The 0x00 is a placeholder for the LRC filled in below.
        byte[] tail = new byte[]{0x00, 0x03};
        byte[] res = TTools.splitTables(header, dta, tail);
        // The LRC covers the part of the packet that starts after STX, and it is stored in the
        // slot just before ETX.
        res[res.length - 2] = calculateLRC(TTools.subTable(res, 1, res.length - 3));
        return res;
    }

    /**
     * XOR of all bytes. An empty array gives 0, and 0x31 with 0x32 gives 0x03.
     */
    private byte calculateLRC(byte[] dta) {
        byte crc = 0;
        for (int i = 0; i < dta.length; ++i) {
            crc ^= dta[i];
        }
        return crc;
    }
}
