/*
 * Computes loyalty points for one sale transaction against a list of rules and returns, per rule,
 * a struct holding the rule identifier and a "PointsNumber" value. calculatePoints checks each
 * rule's interface type and hands it to one of three calculators, then collects every non-null
 * result into a table. The proportional calculator divides the eligible transaction value by the
 * value per point, after applying skip markers, excluded groups, package value, value limits and a
 * rounding mode. The mix and group calculators count how many times the configured product
 * quantities occur among the items, but only within the rule's date window. On a refund receipt
 * each calculator negates its final points.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa obsługująca naliczanie punktów
 */
public class TLoyaltyPointsCalculation {

    // String po którym poznajemy, że użytkownik zażyczył sobie wyłączenie pozycji z naliczania punktów
    private static String SKIP_LOYALTY_POINTS_CODE = "@SLP";

    /**
     * Results keep the order of the rules. A calculator returning null adds nothing to the table.
     * If addElement fails, the error is only printed and the loop goes on with the next rule.
     */
    public static TBaseUdrTable calculatePoints(ISaleTransactionInfo transactionInfo,
                                                ILoyaltyPointsRule[] rules) {

        final TBaseUdrTable res = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < rules.length; i++) {

            // The branches form an else-if chain, so a rule implementing several of these
            // interfaces is handled by the first match only. A rule of any other type adds
            // nothing.
            if (rules[i] instanceof ILoyaltyPointsProportionalRule) {
                final TBasicUdrStruct pointsStruct = calculateProportional((ILoyaltyPointsProportionalRule) rules[i], transactionInfo);
                try {
                    if (null != pointsStruct) {
                        res.addElement(pointsStruct);
                    }
                } catch (UdrException e) {
                    e.printStackTrace();
                }
            } else if (rules[i] instanceof ILoyaltyPointsProductMixRule) {
                final TBasicUdrStruct pointsStruct = calculateProductMix((ILoyaltyPointsProductMixRule) rules[i], transactionInfo);
                try {
                    if (null != pointsStruct) {
                        res.addElement(pointsStruct);
                    }
                } catch (UdrException e) {
                    e.printStackTrace();
                }
            } else if (rules[i] instanceof ILoyaltyPointsAnyProductFromGroupRule) {
                final TBasicUdrStruct pointsStruct = calculateAnyProductFromGroup((ILoyaltyPointsAnyProductFromGroupRule) rules[i], transactionInfo);
                try {
                    if (null != pointsStruct) {
                        res.addElement(pointsStruct);
                    }
                } catch (UdrException e) {
                    e.printStackTrace();
                }
            }

        }

        return res;
    }

    /**
     * Returns null when the value limits are not met, so calculatePoints adds no entry for this
     * rule.
     */
    public static TBasicUdrStruct calculateProportional(ILoyaltyPointsProportionalRule rule,
                                                        ISaleTransactionInfo transactionInfo) {

        final TBasicUdrStruct pointsInfo = new TBasicUdrStruct();
        pointsInfo.addIdentifierValue("RuleId", rule.getRuleId());

        // Starts from the whole transaction value; the values of skipped items are collected below
        // and subtracted afterwards.
        INumber totalValue = transactionInfo.getTransactionValue();
        INumber totalValueToSkip = TNumbersFactory.ZERO;

        /*
            Pozycje, których nazwa podkategorii zawiera znacznik @SLP, nie wchodzą do punktów
            Pozycje wykluczonych podkategorii również
         */
        for (int i = 0; i < transactionInfo.getItemsCount(); i++) {

            try {

                // Package items and storno items never enter the skip total. Package value is
                // handled on its own further down.
                if (transactionInfo.getItemProductType(i) == IProduct.ProductType.PACKAGE)
                    continue;

                if (transactionInfo.isItemStorno(i))
                    continue;

                final String subcategory = transactionInfo.getItemProductGroup(i).getName();
                final INumber value = transactionInfo.getItemValue(i);

                // Both sides are lowercased, so "@slp" in a group name matches too. An item is
                // also skipped when the rule excludes its group id.
                if (subcategory.toLowerCase().contains(SKIP_LOYALTY_POINTS_CODE.toLowerCase())
                    || rule.isGroupExcluded(transactionInfo.getItemProductGroup(i).getId())) {

                    // The absolute value is added so that refund lines reduce the base as well.
                    // Example: a refund total of -100 becomes 100 below, a skipped line of -20
                    // adds 20, and the base is 80.
                    totalValueToSkip = totalValueToSkip.add(value.abs());
                }

            } catch (ELoyaltyException e) {
                // A failure on one item only prints the error; that item is left out of the skip
                // total and the loop continues.
                e.printStackTrace();
            }
        }

        if (!rule.isPackageValueExcluded()) {
            // Jeśli nie wyłączono wartości opakowań
            totalValue = totalValue.add(transactionInfo.getTransactionPackagesValue());
        }

        // Taking the absolute value keeps the limit checks and the division working on magnitudes;
        // the sign is put back on the points at the end.
        if (transactionInfo.isReceiptRefund()) {
            totalValue = totalValue.abs();
        }

        INumber totalValueWithoutSkippedItems = totalValue.subtract(totalValueToSkip);
        INumber progressBaseValue = totalValueWithoutSkippedItems;

        boolean isLimitsOk = true;

        // A base below the minimum gives no points. Otherwise the progressive base drops the
        // minimum: a value of 150 with a minimum of 100 gives a base of 50.
        if (rule.isMinimalValue()) {

            if (totalValueWithoutSkippedItems.compareTo(rule.getMinimalValue()) < 0) {
                isLimitsOk = false;
            } else {
                progressBaseValue = totalValueWithoutSkippedItems.subtract(rule.getMinimalValue());
            }
        }

        if (rule.isMaximalValue()) {

            // The maximum is exclusive: a base equal to the maximum also gives no points.
            if (totalValueWithoutSkippedItems.compareTo(rule.getMaximalValue()) >= 0) {
                isLimitsOk = false;
            }
        }

        // If the value per point is zero, temp stays zero, so the result is 0 points instead of a
        // division by zero.
        INumber temp = TNumbersFactory.ZERO;

        // Progressive: offset plus the base above the minimum divided by the value per point. With
        // offset 5, base 150, minimum 100 and 10 per point this gives 5 + 50/10 = 10.
        // Non-progressive gives 150/10 = 15 and ignores both the offset and the minimum. Division
        // keeps 6 decimals, rounded half up.
        if (rule.isProgessiveCalculation()) {

            if (!rule.getValueForPoint().isZero()) {
                // temp = udtPoints + [KSOUnitValue - udtMinimumValue] / udtPointsValue
                temp = rule.getPointsOffset().add(progressBaseValue.divide(rule.getValueForPoint(), 6, INumber.ROUNDING_MODE.HALF_UP));
            }
        } else {
            if (!rule.getValueForPoint().isZero()) {
                // temp = KSOUnitValue / udtPointsValue
                temp = totalValueWithoutSkippedItems.divide(rule.getValueForPoint(), 6, INumber.ROUNDING_MODE.HALF_UP);
            }
        }

        // temp is computed even when the limits fail, but it is used only here.
        if (isLimitsOk) {

            INumber pointsNumber = TNumbersFactory.ZERO;

            // Zaokrąglenie
            switch (rule.getRoundingMode()) {

                case lprmAlwaysDown:
                    pointsNumber = TNumbersFactory.createNumber(temp.asInt());
                    break;

                // Adds one when the integer form falls below temp, so any fractional remainder
                // goes up to the next whole point.
                case lprmAlwaysUp:
                    pointsNumber = TNumbersFactory.createNumber(temp.asInt());
                    if (pointsNumber.compareTo(temp) < 0) {
                        pointsNumber = pointsNumber.add(TNumbersFactory.ONE);
                    }
                    break;

                // Math mode rounds to whole points; fractional mode keeps 4 decimal places. A mode
                // not listed in the switch leaves zero points.
                case lprmMath:
                    pointsNumber = temp.round(0);
                    break;

                case lprmFractional:
                    pointsNumber = temp.round(4);
                    break;
            }

            // Points from a refund come out negative and cancel points earned on the sale.
            if (transactionInfo.isReceiptRefund()) {
                pointsNumber = pointsNumber.negate();
            }

            pointsInfo.addBigDecimalValue("PointsNumber", pointsNumber.asBigDecimal());
        } else {
            return null;
        }

        return pointsInfo;
    }

    /**
     * Counts complete sets of the mix: for each product, floor of the summed quantity divided by
     * the required quantity, then the minimum over all products. Points equal points per mix times
     * the number of sets. Returns null when outside the date window or when reading the rule or
     * items fails.
     */
    public static TBasicUdrStruct calculateProductMix(ILoyaltyPointsProductMixRule rule,
                                                      ISaleTransactionInfo transactionInfo) {

        final TBasicUdrStruct pointsInfo = new TBasicUdrStruct();
        pointsInfo.addIdentifierValue("RuleId", rule.getRuleId());

        // Sprawdzamy, czy w dniach ważności reguły
        boolean isValidData = true;

        // Czy data początkowa <=
        if (rule.isStartDate() && transactionInfo.getTransactionTime().compareTo(rule.getStartDate()) < 0) {
            isValidData = false;
        }

        if (rule.isEndDate()) {
            final IDateTime endDate = rule.getEndDate();
            // A transaction is rejected only when it is later than the end date plus one day.
            endDate.addDays(1);
            if (transactionInfo.getTransactionTime().compareTo(endDate) > 0) {
                isValidData = false;
            }
        }

        // -1 means no product has been counted yet, so the first product's count always becomes
        // the running minimum.
        int quantity = -1;

        if (isValidData) {

            try {

                final ILoyaltyPointsRule.ILoyaltyProductDef[] productDefs = rule.getProductMix();
                for (int i = 0; i < productDefs.length; i++) {

                    int q = 0;
                    INumber iQuantity = TNumbersFactory.ZERO;

                    // Wybieramy tylko obroty dotyczące TYLKO TEGO KONKRETNEGO produktu
                    for (int j = 0; j < transactionInfo.getItemsCount(); j++) {

                        // Storno lines are skipped; quantities of refund lines are summed as
                        // absolute values. The sign is applied only to the final points.
                        if (transactionInfo.isItemStorno(j)) {
                            continue;
                        }
                        // Lines are matched by product code only.
                        if (transactionInfo.getItemProductCode(j).compareUdr(productDefs[i].getProductId()) == 0) {
                            // Po kodzie produktu
                            iQuantity = iQuantity.add(transactionInfo.getItemQuantity(j).abs());
                        }
                    }

                    try {
                        if (!productDefs[i].getProductQuantity().isZero()) {
                            // The division rounds down: 7 units with 3 required give 2 sets. A
                            // required quantity of zero, or any exception, leaves q at 0, and the
                            // whole mix then yields 0 sets.
                            q = iQuantity.divide(productDefs[i].getProductQuantity(), 0, INumber.ROUNDING_MODE.DOWN).asInt();
                        }
                    } catch (Exception e) {
                        q = 0;
                    }

                    // Liczba kompletów to minimum po wszystkich produktach mixu
                    if ((quantity == -1) || (q < quantity)) {
                        quantity = q;
                    }
                }
            } catch (UdrException e) {
                e.printStackTrace();
                return null;
            } catch (ELoyaltyException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

        // An empty product mix never updates the minimum, so it ends with 0 sets and 0 points.
        if (quantity == -1) {
            quantity = 0;
        }

        INumber point = rule.getPointsNumberForMix().multiply(TNumbersFactory.createNumber(quantity));

        if (transactionInfo.isReceiptRefund()) {
            point = point.negate();
        }

        pointsInfo.addBigDecimalValue("PointsNumber", point.asBigDecimal());

        return pointsInfo;
    }

    /**
     * Like the mix calculation, but the sets of every listed product are added up instead of
     * taking the minimum. Storno lines are not skipped here.
     */
    public static TBasicUdrStruct calculateAnyProductFromGroup(ILoyaltyPointsAnyProductFromGroupRule rule,
                                                               ISaleTransactionInfo transactionInfo) {

        final TBasicUdrStruct pointsInfo = new TBasicUdrStruct();
        pointsInfo.addIdentifierValue("RuleId", rule.getRuleId());

        // Sprawdzamy czy w dniach ważności reguły
        boolean isValidData = true;
        // Czy data początkowa <=
        if (rule.isStartDate() && transactionInfo.getTransactionTime().compareTo(rule.getStartDate()) < 0) {
            isValidData = false;
        }

        if (rule.isEndDate()) {
            final IDateTime endDate = rule.getEndDate();
            endDate.addDays(1);
            if (transactionInfo.getTransactionTime().compareTo(endDate) > 0)
                isValidData = false;
        }

        int quantity = 0;

        if (isValidData) {

            try {

                final ILoyaltyPointsRule.ILoyaltyProductDef[] productGroupDefs = rule.getProductGroup();
                for (int i = 0; i < productGroupDefs.length; i++) {

                    INumber iQuantity = TNumbersFactory.ZERO;

                    //  Wybieramy tylko obroty dotyczące TYLKO TEGO KONKRETNEGO produktu
                    for (int j = 0; j < transactionInfo.getItemsCount(); j++) {

                        if (transactionInfo.getItemProductCode(j).compareUdr(productGroupDefs[i].getProductId()) == 0) {
                            // Po kodzie produktu
                            iQuantity = iQuantity.add(transactionInfo.getItemQuantity(j).abs());
                        }
                    }

                    int q;
                    try {
                        // A zero required quantity, or any exception in the division, counts 0
                        // sets for that product.
                        if (!productGroupDefs[i].getProductQuantity().isZero()) {
                            q = iQuantity.divide(productGroupDefs[i].getProductQuantity(), 0, INumber.ROUNDING_MODE.DOWN).asInt();
                        } else {
                            q = 0;
                        }
                    } catch (Exception e) {
                        q = 0;
                    }
                    // Example: A bought 5 with 2 required gives 2; B bought 3 with 1 required
                    // gives 3; the total is 5 sets.
                    quantity += q;
                }
            } catch (UdrException e) {
                e.printStackTrace();
                return null;
            } catch (ELoyaltyException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            return null;
        }

        // Points per product may be fractional; the product is rounded to whole points before the
        // refund sign is applied.
        INumber point = rule.getPointsNumberForAnyProduct().multiply(TNumbersFactory.createNumber(quantity)).round(0);

        if (transactionInfo.isReceiptRefund())
            point = point.negate();

        pointsInfo.addBigDecimalValue("PointsNumber", point.asBigDecimal());

        return pointsInfo;
    }
}
