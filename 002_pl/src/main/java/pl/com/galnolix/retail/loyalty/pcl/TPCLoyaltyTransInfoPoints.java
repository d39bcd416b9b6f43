/*
 * Holds a customer's loyalty point figures for one transaction: points before and after,
 * calculated, gained and spent. The no-argument constructor marks the record offline, with every
 * figure zero. The five-argument constructor fills each figure through
 * TNumbersFactory.createNumber and leaves it online. No method reassigns the fields after
 * construction.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLoyaltyTransInfoPoints {

    /**
     * Each figure starts at TNumbersFactory.ZERO, so an offline record returns zero, not null,
     * from every getter.
     */
    private INumber pointsBeforeTransaction = TNumbersFactory.ZERO;
    private INumber pointsAfterTransaction = TNumbersFactory.ZERO;
    private INumber pointsCalculated = TNumbersFactory.ZERO;
    private INumber pointsIncome = TNumbersFactory.ZERO;
    private INumber pointsOutcome = TNumbersFactory.ZERO;
    private boolean isOffline = false;

    public TPCLoyaltyTransInfoPoints() {
        isOffline = true;
    }

    public TPCLoyaltyTransInfoPoints(INumber pointsBTransaction, INumber pointsATransaction, INumber pointsCalculated, INumber pointsTransIncome, INumber pointsTransOutcome) {
        pointsBeforeTransaction = TNumbersFactory.createNumber(pointsBTransaction);
        pointsAfterTransaction = TNumbersFactory.createNumber(pointsATransaction);
        this.pointsCalculated = TNumbersFactory.createNumber(pointsCalculated);
        pointsIncome = TNumbersFactory.createNumber(pointsTransIncome);
        pointsOutcome = TNumbersFactory.createNumber(pointsTransOutcome);
    }

    public INumber getPointsBeforeTransaction() {
        return pointsBeforeTransaction;
    }

    public INumber getPointsAfterTransaction() {
        return pointsAfterTransaction;
    }

    public INumber getPointsCalculated() {
        return pointsCalculated;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public INumber getTransactionPointsIncome() {
        return pointsIncome;
    }

    public INumber getTransactionPointsOutcome() {
        return pointsOutcome;
    }
}
