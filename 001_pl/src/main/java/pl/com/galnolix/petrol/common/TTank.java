/*
 * Holds one tank's settings: name, barcode, address, number, capacity, density, fuel and water
 * heights in mm, and the control, alert and conversion-array flags. asUdr writes them to a
 * UdrStruct under named keys, and the UdrStruct constructor reads them back, with the id inherited
 * from TUdrXmlElement. duplicate gives a separate copy with or without the id, and compareTo
 * orders tanks by id and then by each setting in turn. Defaults depend on the constructor: the
 * four-argument one leaves ctrl 0 and alert false, while reading a struct without those keys gives
 * 1 and true.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TUdrXmlElement;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementuje zbiornik
 *
 */
public class TTank extends TUdrXmlElement implements ITank, Comparable<TTank> {

    private String adress = "";
    private boolean alert;
    private boolean assignedConversionArray = false;
    private String barcode = "";
    private INumber capacity = TNumbersFactory.ZERO;
    /**
     * Only the value 1 means controlled (see isControll); other values are kept and written back
     * as they are.
     */
    private int ctrl;
    private INumber density = TNumbersFactory.ZERO;
    private int maxFuelMm = 0;
    private int maxWaterMm = 0;
    private int minFuelMm = 0;
    private String name = "";
    private int number = 0;

    /**
     * Used only by duplicate, which assigns every field itself.
     */
    private TTank() {
    }

    public TTank(int aNumber, String aName, String aBarcode, String aAdress) {
        name = aName;
        barcode = aBarcode;
        adress = aAdress;
        number = aNumber;
    }

    /**
     * name, barcode, adress, number and capacity are read with no defaults. density stays ZERO
     * unless a non-null "destiny" or "density" is present, and "density" is read last, so it wins
     * when both exist.
     */
    public TTank(UdrStruct aUdr) throws UdrException {
        super(aUdr);

        name = aUdr.getFieldStringValue("name");
        barcode = aUdr.getFieldStringValue("barcode");
        adress = aUdr.getFieldStringValue("adress");
        number = aUdr.getFieldIntegerValue("number");
        capacity = TNumbersFactory.createNumber(aUdr.getFieldBigDecimalValue("capacity"));

        if (aUdr.hasField("destiny")) {
            if (aUdr.getFieldObjectValue("destiny") != null) {
                density = TNumbersFactory.createNumber(aUdr.getFieldBigDecimalValue("destiny"));
            }
        }
        if (aUdr.hasField("density")) {
            if (aUdr.getFieldObjectValue("density") != null) {
                density = TNumbersFactory.createNumber(aUdr.getFieldBigDecimalValue("density"));
            }
        }

        assignedConversionArray = UdrGetter.getFieldAsBoolean(aUdr, "assignedConversionArray", false);
        minFuelMm = UdrGetter.getFieldAsInt(aUdr, "MinFuelMm");
        maxWaterMm = UdrGetter.getFieldAsInt(aUdr, "maxWaterMm");
        maxFuelMm = UdrGetter.getFieldAsInt(aUdr, "MaxFuelMm");
        // Missing "Controll" gives 1 (controlled) and missing "Alert" gives true.
        ctrl = UdrGetter.getFieldAsInt(aUdr, "Controll", 1);
        alert = UdrGetter.getFieldAsBoolean(aUdr, "Alert", true);
    }

    /**
     * If the superclass conversion throws, the tank fields are still written into a fresh empty
     * struct, without whatever the superclass adds.
     */
    @Override
    public TBasicUdrStruct asUdr() {
        TBasicUdrStruct lUdr;

        try {
            lUdr = super.asUdr();
        } catch (UdrException Exc) {
            lUdr = new TBasicUdrStruct();
        }

        lUdr.addStringValue("name", name);
        lUdr.addStringValue("barcode", barcode);
        lUdr.addStringValue("adress", adress);
        lUdr.addIntegerValue("number", number);
        lUdr.addBigDecimalValue("capacity", capacity.asBigDecimal());
        lUdr.addBigDecimalValue("density", density.asBigDecimal());
        lUdr.addBooleanValue("assignedConversionArray", assignedConversionArray);
        lUdr.addIntegerValue("MaxFuelMm", maxFuelMm);
        lUdr.addIntegerValue("MinFuelMm", minFuelMm);
        lUdr.addIntegerValue("MaxWaterMm", maxWaterMm);
        lUdr.addIntegerValue("Controll", ctrl);
        lUdr.addBooleanValue("Alert", alert);
        return (lUdr);
    }

    @Override
    public int compareTo(TTank aTank) {
        int result = TTools.compareTo(id, aTank.getId());
        if (result == 0) {
            result = TTools.compareTo(number, aTank.getNumber());
        }
        if (result == 0) {
            result = name.compareTo(aTank.getName());
        }
        if (result == 0) {
            result = barcode.compareTo(aTank.getFuelBarcode());
        }
        if (result == 0) {
            result = adress.compareTo(aTank.getAdress());
        }
        if (result == 0) {
            result = capacity.compareTo(aTank.getCapacity());
        }
        if (result == 0) {
            result = TTools.compareTo(maxFuelMm, aTank.getMaxFuelMm());
        }
        if (result == 0) {
            result = TTools.compareTo(minFuelMm, aTank.getMinFuelMm());
        }
        if (result == 0) {
            result = TTools.compareTo(maxWaterMm, aTank.getMaxWaterMm());
        }
        if (result == 0) {
            result = density.compareTo(aTank.getFuelDensity());
        }
        if (result == 0) {
            result = ctrl != aTank.ctrl ? -1 : 0;
        }
        if (result == 0) {
            result = alert != aTank.alert ? -1 : 0;
        }
        if (result == 0) {
            result = assignedConversionArray != aTank.assignedConversionArray ? -1 : 0;
        }

        return (result);
    }

    public TTank duplicate() {
        return (duplicate(true));
    }

    /**
     * With aCopyID false the id is whatever the private constructor's implicit superclass call
     * leaves. Strings are copied into new String objects.
     */
    public TTank duplicate(boolean aCopyID) {
        TTank lTank = new TTank();
        if (aCopyID) {
            lTank.id = this.id;
        }

        lTank.name = new String(this.name);
        lTank.barcode = new String(this.barcode);
        lTank.adress = new String(this.adress);
        lTank.number = this.number;
        lTank.capacity = TNumbersFactory.createNumber(this.capacity);
        lTank.minFuelMm = minFuelMm;
        lTank.maxWaterMm = maxWaterMm;
        lTank.density = TNumbersFactory.createNumber(density);
        lTank.assignedConversionArray = assignedConversionArray;
        lTank.maxFuelMm = maxFuelMm;
        lTank.ctrl = ctrl;
        lTank.alert = alert;
        return (lTank);
    }

    public String getAdress() {
        return (adress);
    }

    /**
     * "12" gives 12, while "", "A1" or text beyond int range give 0.
     */
    public int getAdressAsInt() {
        try {
            return Integer.parseInt(adress);
        } catch (NumberFormatException Exc) {
            return 0;
        }
    }

    @Override
    public INumber getCapacity() {
        return (capacity);
    }

    public int getControl() {
        return (ctrl);
    }

    @Override
    public String getFuelBarcode() {
        return (barcode);
    }

    @Override
    public INumber getFuelDensity() {
        return (density);
    }

    /**
     * Pads numbers below 10 with one zero: 7 gives "07", 12 gives "12", 123 gives "123".
     */
    @Override
    public String getFuelTankCode() {
        return ((this.number < 10 ? "0" : "") + this.number);
    }

    public int getMaxFuelMm() {
        return (maxFuelMm);
    }

    public int getMaxWaterMm() {
        return (maxWaterMm);
    }

    public int getMinFuelMm() {
        return (minFuelMm);
    }

    @Override
    public String getName() {
        return (name);
    }

    @Override
    public int getNumber() {
        return (number);
    }

    public boolean isAlert() {
        return (alert);
    }

    @Override
    public boolean isAssignedConversionArray() {
        return assignedConversionArray;
    }

    /**
     * Exactly 1 counts as controlled; 0, 2 or any other value gives false.
     */
    public boolean isControll() {
        return (ctrl == 1);
    }

    /**
     * True only for a density above zero, so the default ZERO reads as "no density known".
     */
    @Override
    public boolean isFuelDensity() {
        return (density.isPositive());
    }

    public void setAlert(boolean aAlert) {
        alert = aAlert;
    }

    public void setAssignedConversionArray(boolean aAssignedConversionArray) {
        assignedConversionArray = aAssignedConversionArray;
    }

    public void setBarcode(String aBarcode) {
        barcode = aBarcode;
    }

    public void setCapacity(INumber aCapacity) {
        capacity = aCapacity;
    }

    public void setControl(int aControl) {
        ctrl = aControl;
    }

    public void setFuelDensity(INumber aFuelDensity) {
        density = aFuelDensity;
    }

    public void setMaxFuelMm(int aFuel) {
        maxFuelMm = aFuel;
    }

    public void setMaxWaterMm(int aWater) {
        maxWaterMm = aWater;
    }

    public void setMinFuelMm(int aFuel) {
        minFuelMm = aFuel;
    }

    /**
     * Flags print as Y or N, with ctrl Y only when it equals 1; density and capacity print with
     * two decimals.
     */
    @Override
    public String toString() {
        String info;

        info = String.format("id=%d, nr=%d, n=%s, kod_pal=%s, adr=%s, tab_lit=%s, ctrl=%s, alarm=%s, gęst=%s, poj=%s, maxPalMm=%s, minPalMm=%s, maxWodaMm=%s",
                id, number, name,
                barcode, adress, assignedConversionArray ? "Y" : "N", ctrl == 1 ? "Y" : "N", alert ? "Y" : "N",
                density.toStringFormatted("0.00"),
                capacity.toStringFormatted("0.00"),
                String.valueOf(maxFuelMm), String.valueOf(minFuelMm), String.valueOf(maxWaterMm));

        return (info);
    }
}
