package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sesja punktów systemu flotowego: karty flotowe nie zbierają punktów, transakcja ma 0 punktów.
 */
class TFleetLoyaltyPointsSession implements ILoyaltyPointsSession {

    @Override
    public void waitForAnswer(long timeout) throws ELoyaltyException {
    }

    @Override
    public ILoyaltyPointsInfo getPoints() throws ELoyaltyException {
        return new ILoyaltyPointsInfo() {
            @Override
            public INumber getTransactionPoints() {
                return TNumbersFactory.ZERO;
            }

            @Override
            public INumber getTransactionIncomePoints() {
                return TNumbersFactory.ZERO;
            }

            @Override
            public INumber getTransactionOutcomePoints() {
                return TNumbersFactory.ZERO;
            }

            @Override
            public UdrStruct getTransactionPointsDetails() {
                return null;
            }

            @Override
            public INumber getAccountBalance() {
                return TNumbersFactory.ZERO;
            }

            @Override
            public ILoyaltyMessage[] getMessage() {
                return new ILoyaltyMessage[0];
            }

            @Override
            public boolean isCalculatedZeroPoints() {
                return true;
            }

            @Override
            public INumber getTransactionPointsOnAccountMother() {
                return TNumbersFactory.ZERO;
            }
        };
    }

    @Override
    public boolean isSavePointsLocal() {
        return false;
    }

    @Override
    public void completed() {
    }
}
