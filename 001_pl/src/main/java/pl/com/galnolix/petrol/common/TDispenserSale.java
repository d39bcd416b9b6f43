/*
 * Represents one dispenser sale, built either from a live dispenser status snapshot or from a UDR
 * struct, and written back out through asUdr. The status-based constructor accepts only a LOCK or
 * RESERVED dispenser and copies fuel, amounts, temperature and codes from the adapter. Times are
 * kept as millisecond numbers, advanced in place by addProgressTime and exposed in whole seconds.
 * compareTo lets a queue sort its sales, and duplicate, unTemp, setStatus and setBookingPosid let
 * the queue copy and update them.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDispenserSale implements IDispenserSalesQueue.IDispenserSale,
        Comparable<IDispenserSalesQueue.IDispenserSale> {

    private TFuel fuel = null;
    private INumber amount = null;
    private INumber payment = null;
    private INumber temperature = null;
    private boolean isTempCorrect;
    private String tankCode;
    private String hoseCode;
    private String posid = "";
    private String id;
    private INumber timeFuelStart = null;
    private INumber timeSaleStart = null;
    private IDispenserStatus.DispenserStatus status;
    private boolean isTemporary = false;
    /**
     * Local clock reading in milliseconds, taken at creation and reset by each addProgressTime
     * call. It is the base for measuring elapsed time and the last part of a status-built id.
     */
    long locatUtcTime = System.currentTimeMillis();

    private TDispenserSale() {
    }

    public TDispenserSale(UdrStruct unpackedSale) throws UdrException {

        fuel = new TFuel(0, unpackedSale.getFieldStructValue("fuel"));
        amount = TNumbersFactory.createNumber(unpackedSale.getFieldBigDecimalValue("amount"));
        payment = TNumbersFactory.createNumber(unpackedSale.getFieldBigDecimalValue("payment"));
        temperature = TNumbersFactory.createNumber(unpackedSale.getFieldBigDecimalValue("temperature"));
        isTempCorrect = unpackedSale.getFieldBooleanValue("isTempCorrect");
        tankCode = unpackedSale.getFieldStringValue("tankCode");
        hoseCode = unpackedSale.getFieldStringValue("hoseCode");
        timeFuelStart = TNumbersFactory.createNumber(unpackedSale.getFieldBigDecimalValue("timeFuelStart"));
        timeSaleStart = TNumbersFactory.createNumber(unpackedSale.getFieldBigDecimalValue("timeSaleStart"));
        id = unpackedSale.getFieldStringValue("id");
        posid = unpackedSale.getFieldStringValue("posid");
        isTemporary = unpackedSale.getFieldBooleanValue("isTemporary");

        // Falls back to ERROR_CONNECT when the stored status text matches no DispenserStatus name,
        // ignoring case. For example, lock maps to LOCK.
        status = IDispenserStatus.DispenserStatus.ERROR_CONNECT;
        for (IDispenserStatus.DispenserStatus st : IDispenserStatus.DispenserStatus.values()) {

            if (st.name().equalsIgnoreCase(unpackedSale.getFieldStringValue("status"))) {
                status = st;
                break;
            }
        }

    }

    public TDispenserSale(boolean isTemporary, int latestSaleIndex, TDispenserStatusAdapter stat) {

        this.status = stat.getStatus();
        // Any status other than LOCK or RESERVED throws a RuntimeException, so callers must check
        // the adapter's status before building a sale.
        if ((status != IDispenserStatus.DispenserStatus.LOCK && status != IDispenserStatus.DispenserStatus.RESERVED)) {
            throw new RuntimeException("Z\u0142y status dystrybutora " + status);

        }

        this.fuel = stat.getFuel().duplicate();
        this.amount = stat.getAmount();
        this.payment = stat.getPayment();
        this.temperature = stat.getFuelTemperature();
        this.isTempCorrect = stat.isFuelTempAvailable();
        this.tankCode = stat.getFuelTankCode();
        this.hoseCode = stat.getHoseCode();
        // Work time arrives in seconds and is stored in milliseconds. For example, 42 s becomes
        // 42000, which getFuelStartInSec turns back into 42.
        this.timeFuelStart = TNumbersFactory.createNumber(stat.getWorkTime() * 1000); // czas tankowania podany w sekundach
        this.timeSaleStart = TNumbersFactory.ZERO;
        this.isTemporary = isTemporary;
        // The id has the form o:dispenser:saleIndex:localMillis. For example, dispenser 3, index
        // 12 and a clock of 1000 give o:3:12:1000.
        this.id = String.format("o:%d:%d:%d", stat.getDispenserNumber(), latestSaleIndex, this.locatUtcTime);
    }

    public UdrStruct asUdr() {

        TBasicUdrStruct pos = new TBasicUdrStruct();
        pos.addStructValue("fuel", fuel.asUdr());
        pos.addBigDecimalValue("amount", amount.asBigDecimal());
        pos.addBigDecimalValue("payment", payment.asBigDecimal());
        pos.addBigDecimalValue("temperature", temperature.asBigDecimal());
        pos.addBooleanValue("isTempCorrect", isTempCorrect);
        pos.addStringValue("tankCode", tankCode);
        pos.addStringValue("hoseCode", hoseCode);
        pos.addStringValue("id", id);
        pos.addBigDecimalValue("timeFuelStart", timeFuelStart.asBigDecimal());
        pos.addBigDecimalValue("timeSaleStart", timeSaleStart.asBigDecimal());
        pos.addStringValue("status", status.name());
        pos.addStringValue("posid", posid);
        pos.addBooleanValue("isTemporary", isTemporary);

        return pos;
    }

    /**
     * Builds the copy through the private no-argument constructor and assigns fields directly, so
     * no status check runs and the id is kept rather than regenerated.
     */
    public TDispenserSale duplicate() {

        TDispenserSale sale = new TDispenserSale();

        sale.fuel = fuel.duplicate();
        sale.amount = TNumbersFactory.createNumber(this.amount);
        sale.payment = TNumbersFactory.createNumber(this.payment);
        sale.temperature = TNumbersFactory.createNumber(this.temperature);
        sale.isTempCorrect = isTempCorrect;
        sale.tankCode = new String(this.tankCode);
        sale.hoseCode = new String(this.hoseCode);
        sale.timeFuelStart = timeFuelStart;
        sale.timeSaleStart = timeSaleStart;
        sale.id = new String(this.id);
        sale.posid = new String(this.posid);
        sale.status = this.status;

        return sale;
    }

    @Override
    public IFuel getFuel() {
        return fuel;
    }

    @Override
    public INumber getFuelAmount() {
        return amount;
    }

    @Override
    public String getFuelTankCode() {
        return tankCode;
    }

    @Override
    public INumber getFuelTemperature() {
        return temperature;
    }

    @Override
    public String getHoseCode() {
        return hoseCode;
    }

    @Override
    public String getSaleId() {
        return id;
    }

    @Override
    public boolean isTemporary() {
        return isTemporary;
    }

    public void unTemp() {
        isTemporary = false;
    }

    @Override
    public INumber getPayment() {
        return payment;
    }

    /**
     * @return the status
     */
    @Override
    public IDispenserStatus.DispenserStatus getStatus() {
        return status;
    }

    @Override
    public boolean isFuelTempAvailable() {
        return isTempCorrect;
    }

    @Override
    public int compareTo(IDispenserSalesQueue.IDispenserSale other) {

        // Sales are first ordered by id text, and only equal ids reach the inner branch.
        int compare = id.compareTo(other.getSaleId());
        if (compare == 0) { // ta sama sprzedaz

            String[] s1Parts = id.split(":");
            String[] s2Parts = id.split(":");

            if (s1Parts.length == s2Parts.length) {

                for (int i = 0; i < s1Parts.length; i++) {

                    if (s1Parts[i].compareTo(s2Parts[i]) != 0) {
                        return s1Parts[i].compareTo(s2Parts[i]);
                    }
                }

                // With equal ids, a differing status makes this sale compare as greater, so a
                // queue comparison notices a status change on the same sale.
                if (status != other.getStatus()) {
                    return 1;
                }

                return 0;
            }

            return (s1Parts.length > s2Parts.length) ? 1 : -1;
        }

        // Both starts are taken in whole seconds, and the result is negated for descending order.
        compare = TNumbersFactory.createNumber(getFuelStartInSec()).compareTo(TNumbersFactory.createNumber(other.getFuelStartInSec())) * -1; // jezeli nie nasze,
        // to sortuj malejaco

        return compare;
    }

    @Override
    public int getFuelStartInSec() {

        // Moves the decimal point three places left to turn milliseconds into seconds before asInt
        // converts it. For example, 42000 becomes 42.
        return timeFuelStart.moveDecimalPoint(-3).asInt();
    }

    @Override
    public int getSaleStartInSec() {
        return timeSaleStart.moveDecimalPoint(-3).asInt();
    }

    /**
     * Adds the milliseconds elapsed since the previous call, or since construction, to both start
     * times. It then moves the base forward so time is not counted twice. For example, a fuel
     * start of 5000 with 2500 ms elapsed gives 7500.
     */
    public void addProgressTime() {

        long current = System.currentTimeMillis();
        INumber add = TNumbersFactory.createNumber(current - locatUtcTime);

        timeFuelStart = timeFuelStart.add(add);
        timeSaleStart = timeSaleStart.add(add);
        locatUtcTime = current;

    }

    @Override
    public String bookingPosid() {
        return posid;
    }

    public void setBookingPosid(String posid) {
        // Stores a new String built from the argument, so a null posid throws here.
        this.posid = new String(posid);
    }

    public void setStatus(IDispenserStatus.DispenserStatus status) {
        this.status = status;
    }
}
