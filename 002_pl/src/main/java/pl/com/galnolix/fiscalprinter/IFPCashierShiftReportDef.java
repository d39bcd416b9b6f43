/*
 * Read-only shift summary for one cashier, handed to IFiscalPrinter.printCashierReport: shift
 * number, operator and times, hourly rates, receipt, cancel and storno figures, cash in and out,
 * discounts, packages and per-currency funds. Counts come as int and amounts as INumber.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.List;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFPCashierShiftReportDef {

    boolean getIsShiftClosed();

    int getShiftNo();

    String getOperatorName();

    IDateTime getStartTime();

    IDateTime getStopTime();

    String getDurationString();

    INumber getRecPerHour();

    INumber getValuePerHour();

    INumber getItemsPerHour();

    int getReceiptCount();

    INumber getReceiptValue();

    int getItemsCount();

    int getReceiptCancelCount();

    INumber getReceiptCancelValue();

    int getStornoCount();

    INumber getStornoValue();

    INumber getCashIn();

    INumber getCashOut();

    /**
     * Same element type as the ext-type breakdowns in IFiscalPrinter.IFPCustomShiftReportDef, each
     * giving an int type, a count and a value.
     */
    IFiscalPrinter.IFPCashInOutByExtType[] getCashInByExtType();

    IFiscalPrinter.IFPCashInOutByExtType[] getCashOutByExtType();

    INumber getDiscountValued();

    INumber getDiscountPerc();

    INumber getDiscountStat2Value();

    INumber getDiscountStat2Perc();

    INumber getDiscountStat1Value();

    INumber getDiscountStat1Perc();

    int getPackagesSoldCount();

    int getPackagesReturnedCount();

    INumber getPackagesSold();

    INumber getPackagesReturned();

    List<IFPCashierShiftFund> getFunds();

    boolean printUllageSurplus();



    /**
     * Entry of getFunds keyed by currency code, with one INumber per tender type plus that
     * currency's cash in and out.
     */
    public interface IFPCashierShiftFund {

        boolean isCurrencyDefault();

        String getCurrencyCode();

        INumber getCash();

        INumber getCard();

        INumber getCredit();

        INumber getCoupon();

        INumber getCheck();

        INumber getMoneyTransfer();

        INumber getOther();

        INumber getCashIn();

        INumber getCashOut();

    }

}
