/*
 * Holds one dispenser hose's hose, fuel and tank numbers, plus a fuel barcode and price, and
 * converts them to and from a UDR struct using the same field keys in both directions. Instances
 * can be ordered field by field through compareTo, copied through duplicate, and printed as a
 * short text line.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDispenserHose implements Comparable<TDispenserHose> {

    private int hoseNumber = 0;
    private int fuelNumber = 0;
    private int tankNumber = 0;
    private String barcode = "";
    /**
     * Starts at the factory's zero value, so a hose built with the no-argument constructor can
     * still be formatted and compared.
     */
    private INumber price = TNumbersFactory.ZERO;

    public TDispenserHose() {
    }

    public TDispenserHose(int number, int fuelNumber, int tankNumber, String barcode,
            INumber price) {
        this.hoseNumber = number;
        this.fuelNumber = fuelNumber;
        this.tankNumber = tankNumber;
        this.barcode = barcode;
        // The price goes through TNumbersFactory.createNumber rather than being stored as given,
        // whereas setFuelPrice keeps the caller's object.
        this.price = TNumbersFactory.createNumber(price);

    }

    public TDispenserHose(UdrStruct bos) throws UdrException {
        hoseNumber = bos.getFieldIntegerValue("hoseNumber");
        fuelNumber = bos.getFieldIntegerValue("fuelNumber");
        tankNumber = bos.getFieldIntegerValue("tankNumber");
        // The UDR keys fuelBarcode and fuelPrice differ from the field names, and asUdr writes the
        // same keys, so a struct from asUdr can be read back here.
        barcode = bos.getFieldStringValue("fuelBarcode");
        price = TNumbersFactory.createNumber(bos.getFieldBigDecimalValue("fuelPrice"));

    }

    public TBasicUdrStruct asUdr() throws UdrException {
        TBasicUdrStruct bos = new TBasicUdrStruct();
        bos.addIntegerValue("hoseNumber", hoseNumber);
        bos.addIntegerValue("fuelNumber", fuelNumber);
        bos.addIntegerValue("tankNumber", tankNumber);
        bos.addStringValue("fuelBarcode", barcode);
        bos.addBigDecimalValue("fuelPrice", price.asBigDecimal());
        return bos;
    }
    
    public int getFuelNumber() {
        return fuelNumber;
    }

    public void setFuelNumber(int fuelNumber) {
        this.fuelNumber = fuelNumber;
    }

    public String getFuelBarcode() {
        return barcode;
    }

    public void setFuelBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getHoseNumber() {
        return hoseNumber;
    }

    public void setHoseNumber(int number) {
        this.hoseNumber = number;
    }

    public INumber getFuelPrice() {
        return price;
    }

    public void setFuelPrice(INumber price) {
        this.price = price;
    }

    /**
     * @return the tankNumber
     */
    public int getTankNumber() {
        return tankNumber;
    }

    /**
     * @param tankNumber the tankNumber to set
     */
    public void setTankNumber(int tankNumber) {
        this.tankNumber = tankNumber;
    }

    TDispenserHose duplicate() {

        // Builds the copy through the full constructor, so the price also passes through
        // createNumber and the barcode is a new String instance.
        return new TDispenserHose(this.hoseNumber, this.fuelNumber, this.tankNumber, new String(this.barcode), this.price);

    }

    @Override
    public int compareTo(TDispenserHose other) {

        int compare = 0;

        // Orders by hose number, then fuel number, tank number, barcode and finally price, using
        // each later field only on a tie. The barcode must be non-null here, or String.compareTo
        // throws.
        compare = TTools.compareTo(hoseNumber, other.getHoseNumber());
        if (compare == 0) compare = TTools.compareTo(fuelNumber, other.fuelNumber);
        if (compare == 0) compare = TTools.compareTo(tankNumber, other.tankNumber);
        if (compare == 0) compare = barcode.compareTo(other.getFuelBarcode());
        if (compare == 0) compare = this.price.compareTo(other.getFuelPrice()); // cena porownywana na samym koncu

        return compare;

    }

    @Override
    public String toString() {

        // The price is printed with the 0.00 pattern, while the three numbers and the barcode
        // appear as stored.
        return String.format("nr=%d, pal=%d, zb=%d, kod=%s, cena=%s", hoseNumber, fuelNumber, tankNumber, barcode, price.toStringFormatted("0.00"));
    }

}
