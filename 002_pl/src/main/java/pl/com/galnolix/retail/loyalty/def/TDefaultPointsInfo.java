/*
 * Holds the result of a loyalty-points calculation for one receipt: a starting balance, the points
 * earned on the transaction, an optional table of per-rule detail rows, and points credited to the
 * parent account. Everything except the parent-account points is fixed at construction;
 * setPointsOnAccountMother can be called at any time afterwards. The getters read the stored
 * values directly, while getAccountBalance adds balance and points. isCalculatedZeroPoints scans
 * the detail table, and getTransactionPointsDetails wraps that table in a new structure on each
 * call.
 */
package pl.com.galnolix.retail.loyalty.def;

import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Informacje o zmianie stanu rachunku dla zakupów zamiennych na punkty
 *
 */
class TDefaultPointsInfo implements ILoyaltyPointsInfo {

    private INumber locBalance = TNumbersFactory.ZERO;
    private INumber locPoints = TNumbersFactory.ZERO;

    /**
     * Punkty na rachunku nadrzędnym (dla klientów powiązanych w rodziny)
     */
    private INumber locPointsOnAccountMother = TNumbersFactory.ZERO;
    private TBaseUdrTable locPointsDetailTab = null;

    private boolean locIsSupportCustomerAccounts = false;

    /**
     * Delegates to the three-argument constructor, then attaches the detail table. Without this
     * table, isCalculatedZeroPoints can only return false.
     */
    public TDefaultPointsInfo(INumber balance, INumber points, TBaseUdrTable pointsDetailTab, boolean isSupportCustomerAccounts) {
        this(balance, points, isSupportCustomerAccounts);
        locPointsDetailTab = pointsDetailTab;
    }

    public TDefaultPointsInfo(INumber balance, INumber points, boolean isSupportCustomerAccounts) {
        locBalance = balance;
        locPoints = points;
        locIsSupportCustomerAccounts = isSupportCustomerAccounts;
    }

    public void setPointsOnAccountMother(INumber pointsOnAccountMother) {
        locPointsOnAccountMother = pointsOnAccountMother;
    }

    /**
     * @see ILoyaltyPointsInfo#getTransactionPoints()
     */
    @Override
    public INumber getTransactionPoints() {
        return locPoints;
    }

    /**
     * Czy dla paragonu nie naliczono ani jednego punktu. Odróżnienie od
     * niezarejestrowanej transakcji.
     */
    @Override
    public boolean isCalculatedZeroPoints() {
        if (!locIsSupportCustomerAccounts) {
            return false;
        }

        if (!locPoints.isZero()) {
            return false;
        }

        // Checked after the flag and the zero test, so the table is only scanned for a zero-point
        // receipt with customer accounts enabled.
        if (locPointsDetailTab == null) {
            return false;
        }

        try {
            // Rows that are null or have no PointsRuleType field are skipped. The first matching
            // row ends the scan.
            for (int i = 0; i < locPointsDetailTab.getCount(); i++) {
                UdrStruct detailRow = (UdrStruct) locPointsDetailTab.getValue(i);
                if (detailRow != null) {
                    if (detailRow.hasField("PointsRuleType")) {
                        Integer pointsRuleType = detailRow.getFieldIntegerValue("PointsRuleType");
                        // Example: with accounts supported, zero points, and rows whose
                        // PointsRuleType values are 3 and 15, the second row returns true. If no
                        // row holds 15, the method falls through to false.
                        if (pointsRuleType == 15) { // 0x0f - 15
                            return true; // są takie punkty
                        }
                    }
                }

            }
        } catch (UdrException e) {
            // A UdrException during the scan is printed and ends the loop, so the method returns
            // false even if a later row would have matched.
            e.printStackTrace();
        }
        return false;
    }

    /**
     *
     * @see ILoyaltyPointsInfo#getTransactionPointsOnAccountMother()
     */
    @Override
    public INumber getTransactionPointsOnAccountMother() {
        return locPointsOnAccountMother;
    }

    /**
     * @see ILoyaltyPointsInfo#getAccountBalance()
     */
    @Override
    public INumber getAccountBalance() {
        // The result is computed on each call and not stored: a balance of 120 with 15 transaction
        // points gives 135.
        INumber tmpBalance = locBalance.add(locPoints);
        return tmpBalance;
    }

    @Override
    public ILoyaltyMessage[] getMessage() {
        // Always returns a new empty array, never null.
        return new ILoyaltyMessage[0];
    }

    @Override
    public INumber getTransactionIncomePoints() {
        return TNumbersFactory.ZERO;        //! można by zwrócić sumę wszystkich punktów dodanych
    }

    @Override
    public INumber getTransactionOutcomePoints() {
        return TNumbersFactory.ZERO;        //! można by zwrócić sumę wszystkich punktów usuniętych (czyli wykorzystanych)
    }

    @Override
    public UdrStruct getTransactionPointsDetails() {
        // The table is placed under the key "PointsDetails" on each call. It is null when the
        // three-argument constructor was used.
        TBasicUdrStruct detailedPointsInfo = new TBasicUdrStruct();
        detailedPointsInfo.addTableValue("PointsDetails", locPointsDetailTab);
        return detailedPointsInfo;
    }

}
