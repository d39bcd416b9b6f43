/*
 * Holds one tank's current gauge readings: fuel and water levels in millimetres, fuel, compensated
 * fuel and water quantities, temperature, and an error number and description. Each reading is
 * paired with a boolean validity flag. Optional alert thresholds are copied from a TTank by
 * setAlerts or read from a UDR. The three alert checks compare the current levels with those
 * thresholds only when alerts are enabled and the level reading is flagged valid. asUdr and the
 * UDR constructor move the measurement, flag, error and threshold fields to and from a UDR
 * structure. The name and fuel name travel in neither direction, so they stay empty after UDR
 * construction.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTankTotalizer implements ITankTotalizer {

    private int tankNumber = 0;
    private String fuelBarcode = "";
    private int fuelLevelMm = 0;
    private int waterLevelMm = 0;
    private INumber fuelQuantity = TNumbersFactory.ZERO;
    private INumber fuelQuantity15 = TNumbersFactory.ZERO;
    private INumber waterQuantity = TNumbersFactory.ZERO;
    private INumber temperature = TNumbersFactory.ZERO;
    /**
     * Each flag marks whether its paired reading is valid. Values and flags are set through
     * separate overloads, so setting a value never changes its flag; callers must set both.
     */
    private boolean isFuelLevelMm = false;
    private boolean isWaterLevelMm = false;
    private boolean isFuelQuantity = false;
    private boolean isFuelQuantity15 = false;
    private boolean isWaterQuantity = false;
    private boolean isTemperature = false;
    private String name = "";
    private String fuelName = "";
    /**
     * Zero means no error; isError tests for any non-zero number, negative ones included.
     */
    private int errorNumber = 0;
    private String errorDescription = "";
    /**
     * The thresholds are in millimetres and are consulted only when alertsAccessible is true.
     * Until then they stay 0 and are ignored.
     */
    private int maxFuelMm = 0;
    private int maxWaterMm = 0;
    private int minFuelMm = 0;
    private boolean alertsAccessible = false;
    
    @Override
    public int getErrorNumber() {
        return errorNumber;
    }

    public void setErrorNumber( int errorNumber ) {
        this.errorNumber = errorNumber;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription( String errorDescription ) {
        this.errorDescription = errorDescription;
    }

    public TTankTotalizer() {
    }

    public TTankTotalizer(int tankNumber, String fuelBarcode, String name) {
        this.tankNumber = tankNumber;
        this.fuelBarcode = fuelBarcode;
        this.name = name;
    }

    /**
     * Copies the thresholds only when the tank reports alerts. Otherwise it returns early and
     * leaves the alert flag and all three thresholds as they were, so an earlier enablement is not
     * undone.
     */
    public void setAlerts( TTank tank ){

        if ( ! tank.isAlert() ) return;

        alertsAccessible = true;

        minFuelMm = tank.getMinFuelMm();
        maxFuelMm = tank.getMaxFuelMm();
        maxWaterMm = tank.getMaxWaterMm();

    }
    
    /**
     * The core fields are read with the structure's own typed getters, and any UdrException they
     * raise propagates to the caller. Quantities are wrapped from BigDecimal into INumber.
     */
    public TTankTotalizer(UdrStruct attributes) throws UdrException {

        tankNumber = attributes.getFieldIntegerValue("tankNumber");
        fuelBarcode = attributes.getFieldStringValue("fuelBarcode");
        errorDescription = attributes.getFieldStringValue("errorDescription");
        errorNumber = attributes.getFieldIntegerValue("errorNumber");
        fuelLevelMm = attributes.getFieldIntegerValue("fuelLevelMm");
        waterLevelMm = attributes.getFieldIntegerValue("waterLevelMm");
        fuelQuantity = TNumbersFactory.createNumber( attributes.getFieldBigDecimalValue("fuelQuantity") );
        fuelQuantity15 = TNumbersFactory.createNumber( attributes.getFieldBigDecimalValue("fuelQuantity15") );
        waterQuantity = TNumbersFactory.createNumber( attributes.getFieldBigDecimalValue("waterQuantity") );
        temperature = TNumbersFactory.createNumber( attributes.getFieldBigDecimalValue("temperature") );
        isFuelLevelMm = attributes.getFieldBooleanValue("isFuelLevelMm");
        isWaterLevelMm = attributes.getFieldBooleanValue("isWaterLevelMm");
        isFuelQuantity = attributes.getFieldBooleanValue("isFuelQuantity");
        isFuelQuantity15 = attributes.getFieldBooleanValue("isFuelQuantity15");
        isWaterQuantity = attributes.getFieldBooleanValue("isWaterQuantity");
        isTemperature = attributes.getFieldBooleanValue("isTemperature");

        // The alert fields go through UdrGetter instead, with mixed-case keys that must match what
        // the producer wrote for the lookups to find them.
        alertsAccessible = UdrGetter.getFieldAsBoolean(attributes, "AlertsAccessible");
        minFuelMm = UdrGetter.getFieldAsInt(attributes, "MinFuelMm");
        maxWaterMm = UdrGetter.getFieldAsInt(attributes, "maxWaterMm");
        maxFuelMm = UdrGetter.getFieldAsInt(attributes, "MaxFuelMm");
        
    }

    /**
     * Writes the measurements, flags, error fields and alert settings under fixed keys. Name and
     * fuel name are not included.
     */
    public UdrStruct asUdr(){

        TBasicUdrStruct tankData = new TBasicUdrStruct();

        tankData.addStringValue("fuelBarcode", fuelBarcode);
        tankData.addIntegerValue("tankNumber", tankNumber);
        tankData.addStringValue("errorDescription", errorDescription);
        tankData.addIntegerValue("errorNumber", errorNumber);
        tankData.addIntegerValue("fuelLevelMm", fuelLevelMm);
        tankData.addIntegerValue("waterLevelMm", waterLevelMm);
        tankData.addBigDecimalValue("fuelQuantity", fuelQuantity.asBigDecimal());
        tankData.addBigDecimalValue("fuelQuantity15", fuelQuantity15.asBigDecimal());
        tankData.addBigDecimalValue("waterQuantity", waterQuantity.asBigDecimal());
        tankData.addBigDecimalValue("temperature", temperature.asBigDecimal());
        tankData.addBooleanValue("isFuelLevelMm", isFuelLevelMm);
        tankData.addBooleanValue("isWaterLevelMm", isWaterLevelMm);
        tankData.addBooleanValue("isFuelQuantity", isFuelQuantity);
        tankData.addBooleanValue("isFuelQuantity15", isFuelQuantity15);
        tankData.addBooleanValue("isWaterQuantity", isWaterQuantity);
        tankData.addBooleanValue("isTemperature", isTemperature);
        tankData.addIntegerValue("MaxFuelMm", maxFuelMm);
        tankData.addIntegerValue("MinFuelMm", minFuelMm);
        tankData.addIntegerValue("MaxWaterMm", maxWaterMm);
        tankData.addBooleanValue("AlertsAccessible", alertsAccessible );

        return tankData;

    }

    @Override
    public String fuelBarcode() {
        return fuelBarcode;
    }

    @Override
    public int getFuelLevelMm() {
        return fuelLevelMm;
    }

    @Override
    public INumber getFuelQuantity() {
        return fuelQuantity;
    }

    @Override
    public INumber getFuelQuantity15() {
        return fuelQuantity15;
    }

    /**
     * Zero-pads below ten: tank 3 gives "03", tank 10 gives "10".
     */
    @Override
    public String getFuelTankCode() {
        return (tankNumber < 10 ? "0" : "") + tankNumber;
    }

    public String getName() {
        return name;
    }

    public String getFuelName() {
        return fuelName;
    }
    
    @Override
    public int getTankNumber() {
        return tankNumber;
    }

    @Override
    public INumber getTemperatute() {
        return temperature;
    }

    @Override
    public int getWaterLevelMm() {
        return waterLevelMm;
    }

    @Override
    public INumber getWaterQuantity() {
        return waterQuantity;
    }

    @Override
    public boolean isFuelLevelMm() {
        return isFuelLevelMm;
    }

    @Override
    public boolean isFuelQuantity() {
        return isFuelQuantity;
    }

    @Override
    public boolean isFuelQuantity15() {
        return isFuelQuantity15;
    }

    @Override
    public boolean isTemperatute() {
        return isTemperature;
    }

    @Override
    public boolean isWaterLevelMm() {
        return isWaterLevelMm;
    }

    @Override
    public boolean isWaterQuantity() {
        return isWaterQuantity;
    }
    
    public void setFuelBarcode(String fuelBarcode) {
        this.fuelBarcode = fuelBarcode;
    }

    /**
     * Boolean overloads such as this one set only the validity flag; the int or INumber overload
     * of the same name sets the value.
     */
    public void setFuelLevelMm(boolean isFuelLevelMm) {
        this.isFuelLevelMm = isFuelLevelMm;
    }

    public void setFuelLevelMm(int fuelLevelMm) {
        this.fuelLevelMm = fuelLevelMm;
    }

    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }

    public void setFuelQuantity(boolean isFuelQuantity) {
        this.isFuelQuantity = isFuelQuantity;
    }

    public void setFuelQuantity(INumber fuelQuantity) {
        this.fuelQuantity = fuelQuantity;
    }

    public void setFuelQuantity15(boolean isFuelQuantity15) {
        this.isFuelQuantity15 = isFuelQuantity15;
    }

    public void setFuelQuantity15(INumber fuelQuantity15) {
        this.fuelQuantity15 = fuelQuantity15;
    }

    public void setTankNumber(int tankNumber) {
        this.tankNumber = tankNumber;
    }

    public void setTemperature(boolean isTemperature) {
        this.isTemperature = isTemperature;
    }

    public void setTemperature(INumber temperature) {
        this.temperature = temperature;
    }

    public void setWaterLevelMm(boolean isWaterLevelMm) {
        this.isWaterLevelMm = isWaterLevelMm;
    }

    public void setWaterLevelMm(int waterLevelMm) {
        this.waterLevelMm = waterLevelMm;
    }

    public void setWaterQuantity(boolean isWaterQuantity) {
        this.isWaterQuantity = isWaterQuantity;
    }

    public void setWaterQuantity(INumber waterQuantity) {
        this.waterQuantity = waterQuantity;
    }

    /**
     * True for any non-zero error number.
     */
    @Override
    public boolean isError() {
        return errorNumber != 0 ;
    }

    /**
     * The ternary binds after &&, so the comparison runs only when alerts are on and the level is
     * valid; otherwise the result is false. With minFuelMm 300, a level of 250 raises the alert,
     * while 300 does not, because the test is strict.
     */
    @Override
    public boolean isMinFuelLevelAlert() {
        return isAlertsAccessible() && isFuelLevelMm() ? fuelLevelMm < minFuelMm : false;
    }

    /**
     * With maxWaterMm 50, a water level of 60 alerts and 50 does not. An invalid water reading
     * never alerts.
     */
    @Override
    public boolean isMaxWaterLevelAlert() {
        return isAlertsAccessible() && isWaterLevelMm() ? waterLevelMm > maxWaterMm : false;
    }

    /**
     * With maxFuelMm 2000, a level of 2001 alerts. This check shares the fuel-level validity flag
     * with the minimum check.
     */
    @Override
    public boolean isMaxFuelLevelAlert() {
        return isAlertsAccessible() && isFuelLevelMm() ? fuelLevelMm > maxFuelMm : false;
    }

    @Override
    public boolean isAlertsAccessible() {
        return alertsAccessible;
    }

    @Override
    public int getMaxFuelMm() {
        return maxFuelMm;
    }

    @Override
    public int getMaxWaterMm() {
        return maxWaterMm;
    }

    @Override
    public int getMinFuelMm() {
        return minFuelMm;
    }

}
