/*
 * Holds one tank's fuel delivery record: begin and end readings of quantity,
 * temperature-compensated quantity, density, temperature and water, plus delivery times, sales
 * during the delivery, an error flag and an error message. Each date and number field starts at a
 * shared sentinel. The presence checks report a reading as present only when it differs from that
 * sentinel. Records are built from a UDR structure or filled through setters, and asUdr writes
 * every field back out. Unset readings are written out as their sentinel value.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTankDelivery implements ITankDelivery{

    /**
     * NULL_TIME and NULL_VALUE are the "not set" markers. Each date and number field starts at one
     * of them, and each presence check compares against it, so replacing either constant changes
     * how every stored record is read.
     */
    private static final IDateTime NULL_TIME = TDateTimeFactory.createDateTime( 1L );
    private static final INumber NULL_VALUE = TNumbersFactory.createNumber( -100 );

    /**
     * With these defaults a fresh instance answers false to every presence check and to
     * isDeliveryError, has empty strings and tank number 0.
     */
    private IDateTime deliveryDatetimeBegin = NULL_TIME;
    private IDateTime deliveryDatetimeEnd = NULL_TIME;
    private boolean deliveryError = false;
    private INumber densityBegin = NULL_VALUE;
    private INumber densityEnd = NULL_VALUE;
    private String errorMsg = "";
    private String fuelBarcode = "";
    private INumber fuelQuantity15Begin = NULL_VALUE;
    private INumber fuelQuantity15End = NULL_VALUE;
    private INumber fuelQuantityBegin = NULL_VALUE;
    private INumber fuelQuantityEnd = NULL_VALUE;
    private INumber saleFuelDuringDelivery = NULL_VALUE;
    private INumber saleFuelDuringDelivery15 = NULL_VALUE;
    private int tankNumber = 0;
    private INumber temperatureBegin = NULL_VALUE;
    private INumber temperatureEnd = NULL_VALUE;
    private INumber waterQuantityBegin = NULL_VALUE;
    private INumber waterQuantityEnd = NULL_VALUE;

    public TTankDelivery(int tankNumber, String fuelBarcode){

    }

    /**
     * Reads each field under a capitalised key, such as "DensityBegin". A missing date or number
     * falls back to its sentinel, so it later reads as absent rather than as zero.
     */
    public TTankDelivery( UdrStruct udr ){

        deliveryDatetimeBegin = UdrGetter.getFieldAsDateTime(udr, "DeliveryDatetimeBegin", NULL_TIME);
        deliveryDatetimeEnd = UdrGetter.getFieldAsDateTime(udr, "DeliveryDatetimeEnd", NULL_TIME);
        // The fallback here is true, so a record that carries no DeliveryError field is treated as
        // a failed delivery.
        deliveryError = UdrGetter.getFieldAsBoolean(udr, "DeliveryError", true);
        densityBegin = UdrGetter.getFieldAsNumber(udr, "DensityBegin", NULL_VALUE);
        densityEnd = UdrGetter.getFieldAsNumber(udr, "DensityEnd", NULL_VALUE);
        // The string fields and the tank number go through getters without a fallback argument,
        // unlike the dates and numbers around them.
        errorMsg =  UdrGetter.getFieldAsString(udr, "ErrorMsg");
        fuelBarcode =  UdrGetter.getFieldAsString(udr, "FuelBarcode");
        fuelQuantity15Begin = UdrGetter.getFieldAsNumber(udr, "FuelQuantity15Begin", NULL_VALUE);
        fuelQuantity15End = UdrGetter.getFieldAsNumber(udr, "FuelQuantity15End", NULL_VALUE);
        fuelQuantityBegin = UdrGetter.getFieldAsNumber(udr, "FuelQuantityBegin", NULL_VALUE);
        fuelQuantityEnd = UdrGetter.getFieldAsNumber(udr, "FuelQuantityEnd", NULL_VALUE);
        saleFuelDuringDelivery = UdrGetter.getFieldAsNumber(udr, "SaleFuelDuringDelivery", NULL_VALUE);
        saleFuelDuringDelivery15 = UdrGetter.getFieldAsNumber(udr, "SaleFuelDuringDelivery15", NULL_VALUE);
        tankNumber = UdrGetter.getFieldAsInt(udr, "TankNumber");
        temperatureBegin = UdrGetter.getFieldAsNumber(udr, "TemperatureBegin", NULL_VALUE);
        temperatureEnd = UdrGetter.getFieldAsNumber(udr, "TemperatureEnd", NULL_VALUE);
        waterQuantityBegin = UdrGetter.getFieldAsNumber(udr, "WaterQuantityBegin", NULL_VALUE);
        waterQuantityEnd = UdrGetter.getFieldAsNumber(udr, "WaterQuantityEnd", NULL_VALUE);

    }

    /**
     * Builds a new structure and writes every field under a lower-camel-case key. Absent readings
     * are not skipped; they go out as their sentinel. For example, an unset densityBegin is
     * written as -100, and an unset begin time as NULL_TIME.getTime(). Each field is dereferenced,
     * so a null stored through a setter throws NullPointerException here.
     */
    @Override
    public UdrStruct asUdr(){

        TBasicUdrStruct udr = new TBasicUdrStruct();

        udr.addDateValue("deliveryDatetimeBegin", deliveryDatetimeBegin.getTime());
        udr.addDateValue("deliveryDatetimeEnd", deliveryDatetimeEnd.getTime());
        udr.addBooleanValue("deliveryError", deliveryError);
        udr.addBigDecimalValue("densityBegin", densityBegin.asBigDecimal());
        udr.addBigDecimalValue("densityEnd",  densityEnd.asBigDecimal());
        udr.addStringValue("errorMsg", errorMsg);
        udr.addStringValue("fuelBarcode", fuelBarcode);
        udr.addBigDecimalValue("fuelQuantity15Begin", fuelQuantity15Begin.asBigDecimal());
        udr.addBigDecimalValue("fuelQuantity15End", fuelQuantity15End.asBigDecimal());
        udr.addBigDecimalValue("fuelQuantityBegin", fuelQuantityBegin.asBigDecimal());
        udr.addBigDecimalValue("fuelQuantityEnd", fuelQuantityEnd.asBigDecimal());
        udr.addBigDecimalValue("saleFuelDuringDelivery", saleFuelDuringDelivery.asBigDecimal());
        udr.addBigDecimalValue("saleFuelDuringDelivery15", saleFuelDuringDelivery15.asBigDecimal());
        udr.addIntegerValue("tankNumber", tankNumber);
        udr.addBigDecimalValue("temperatureBegin", temperatureBegin.asBigDecimal());
        udr.addBigDecimalValue("temperatureEnd", temperatureEnd.asBigDecimal());
        udr.addBigDecimalValue("waterQuantityBegin", waterQuantityBegin.asBigDecimal());
        udr.addBigDecimalValue("waterQuantityEnd", waterQuantityEnd.asBigDecimal());

        return udr;

    }

    @Override
    public String getFuelBarcode() {
        return fuelBarcode;
    }

    /**
     * Pads single-digit tank numbers to two characters: tank 7 gives "07", tank 12 gives "12", and
     * the default tank 0 gives "00".
     */
    @Override
    public String getFuelTankCode() {
        return (tankNumber < 10 ? "0" : "") + tankNumber;
    }

    @Override
    public int getTankNumber() {
        return tankNumber;
    }

    @Override
    public IDateTime getDeliveryDatetimeBegin() {
        return deliveryDatetimeBegin;
    }

    @Override
    public IDateTime getDeliveryDatetimeEnd() {
        return deliveryDatetimeEnd;
    }

    @Override
    public INumber getDensityBegin() {
        return densityBegin;
    }

    @Override
    public INumber getDensityEnd() {
        return densityEnd;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public INumber getFuelQuantity15Begin() {
        return fuelQuantity15Begin;
    }

    @Override
    public INumber getFuelQuantity15End() {
        return fuelQuantity15End;
    }

    @Override
    public INumber getFuelQuantityBegin() {
        return fuelQuantityBegin;
    }

    @Override
    public INumber getFuelQuantityEnd() {
        return fuelQuantityEnd;
    }

    @Override
    public INumber getSaleFuelDuringDelivery() {
        return saleFuelDuringDelivery;
    }

    @Override
    public INumber getSaleFuelDuringDelivery15() {
        return saleFuelDuringDelivery15;
    }

    @Override
    public INumber getTemperatureBegin() {
        return temperatureBegin;
    }

    @Override
    public INumber getTemperatureEnd() {
        return temperatureEnd;
    }

    @Override
    public INumber getWaterQuantityBegin() {
        return waterQuantityBegin;
    }

    @Override
    public INumber getWaterQuantityEnd() {
        return waterQuantityEnd;
    }

    /**
     * Uses compareTo rather than identity, so any date equal in value to NULL_TIME also counts as
     * absent, not only the shared constant itself.
     */
    @Override
    public boolean isDeliveryDatetimeBegin() {
        return deliveryDatetimeBegin.compareTo( NULL_TIME ) != 0;
    }

    @Override
    public boolean isDeliveryDatetimeEnd() {
        return deliveryDatetimeEnd.compareTo( NULL_TIME ) != 0;
    }

    /**
     * Unlike the other checks this returns the stored flag directly, with no sentinel involved.
     */
    @Override
    public boolean isDeliveryError() {
        return deliveryError;
    }

    /**
     * A density that compares equal to -100 reads as absent even when it was set explicitly,
     * because value equality, not identity, decides presence. The same rule holds for every
     * numeric check below.
     */
    @Override
    public boolean isDensityBegin() {
        return densityBegin.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isDensityEnd() {
        return densityEnd.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isFuelQuantity15Begin() {
        return fuelQuantity15Begin.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isFuelQuantity15End() {
        return fuelQuantity15End.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isFuelQuantityBegin() {
        return fuelQuantityBegin.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isFuelQuantityEnd() {
        return fuelQuantityEnd.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isSaleFuelDuringDelivery() {
        return saleFuelDuringDelivery.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isSaleFuelDuringDelivery15() {
        return saleFuelDuringDelivery15.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isTemperatureBegin() {
        return temperatureBegin.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isTemperatureEnd() {
        return temperatureEnd.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isWaterQuantityBegin() {
        return waterQuantityBegin.compareTo( NULL_VALUE ) != 0;
    }

    @Override
    public boolean isWaterQuantityEnd() {
        return waterQuantityEnd.compareTo( NULL_VALUE ) != 0;
    }

    /**
     * The setters store the given reference with no check. Passing a sentinel marks the field
     * absent again. Passing null makes the matching presence check and asUdr throw when they call
     * methods on it.
     */
    public void setDeliveryDatetimeBegin(IDateTime deliveryDatetimeBegin) {
        this.deliveryDatetimeBegin = deliveryDatetimeBegin;
    }

    public void setDeliveryDatetimeEnd(IDateTime deliveryDatetimeEnd) {
        this.deliveryDatetimeEnd = deliveryDatetimeEnd;
    }

    public void setDeliveryError(boolean deliveryError) {
        this.deliveryError = deliveryError;
    }

    public void setDensityBegin(INumber densityBegin) {
        this.densityBegin = densityBegin;
    }

    public void setDensityEnd(INumber densityEnd) {
        this.densityEnd = densityEnd;
    }

    /**
     * The string fields have no presence check, so an empty message is indistinguishable from one
     * never set.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFuelQuantity15Begin(INumber fuelQuantity15Begin) {
        this.fuelQuantity15Begin = fuelQuantity15Begin;
    }

    public void setFuelQuantity15End(INumber fuelQuantity15End) {
        this.fuelQuantity15End = fuelQuantity15End;
    }

    public void setFuelQuantityBegin(INumber fuelQuantityBegin) {
        this.fuelQuantityBegin = fuelQuantityBegin;
    }

    public void setFuelQuantityEnd(INumber fuelQuantityEnd) {
        this.fuelQuantityEnd = fuelQuantityEnd;
    }

    public void setSaleFuelDuringDelivery(INumber saleFuelDuringDelivery) {
        this.saleFuelDuringDelivery = saleFuelDuringDelivery;
    }

    public void setSaleFuelDuringDelivery15(INumber saleFuelDuringDelivery15) {
        this.saleFuelDuringDelivery15 = saleFuelDuringDelivery15;
    }

    public void setTemperatureBegin(INumber temperatureBegin) {
        this.temperatureBegin = temperatureBegin;
    }

    public void setTemperatureEnd(INumber temperatureEnd) {
        this.temperatureEnd = temperatureEnd;
    }

    public void setWaterQuantityBegin(INumber waterQuantityBegin) {
        this.waterQuantityBegin = waterQuantityBegin;
    }

    public void setWaterQuantityEnd(INumber waterQuantityEnd) {
        this.waterQuantityEnd = waterQuantityEnd;
    }

}
