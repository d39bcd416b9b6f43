/*
 * Handles amount vouchers for a loyalty rule: emission decides whether a receipt earns a voucher
 * and builds it, and realization spends an existing voucher's nominal value across matching
 * receipt items. Both measure the transaction only over items accepted by a checker built from the
 * rule, and the rule's numbers serve as thresholds and voucher amounts. Realization writes its
 * allocation into the discount setter and the voucher info.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.UUID;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtCouponAddionalInfo;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.coupons.pcl.TPCLVoucherCalcInfo;
import pl.com.galnolix.coupons.pcl.TPCLoyaltyFactory;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRuleVoucher {

    /**
     * The amount is number4 once the transaction reaches the number2 threshold (tested only when
     * number2 and number4 are set and non-zero), otherwise number3 if number1 is zero or reached.
     * Example with number1 100, number2 500, number3 10, number4 60: 80 gives nothing, 320 gives
     * 10, and both 520 and 1500 give 60, since the ratio is only tested for zero.
     */
    static TPCLCouponEmissionCalculated emission(IWebLoyaltyDiscountRule webLoyaltyRule, ILoyaltyDiscountSetter discountSetter, final String storeCode) {
        final TPCLoyaltyRuleOnlineCoupon.RabatEmisjaBonuKwotowego ruleEmitonInfo = new TPCLoyaltyRuleOnlineCoupon.RabatEmisjaBonuKwotowego(webLoyaltyRule);

        INumber value = TNumbersFactory.ZERO;
        INumber multipliedRatio = TNumbersFactory.ZERO;

        INumber transactionValue = TNumbersFactory.ZERO;

        transactionValue = TPCLoyaltyRuleTools
                .calculateTransactionValueWithChecker(discountSetter , TPCLProductCheck.createCheckerTreshold(webLoyaltyRule), true);

        if (webLoyaltyRule.getNumber2() != null && ! webLoyaltyRule.getNumber2().isZero() &&
                webLoyaltyRule.getNumber4() != null && ! webLoyaltyRule.getNumber4().isZero()) {

            // Quotient rounded down to a whole number: 499 over 500 gives 0, 520 over 500 gives 1.
            multipliedRatio = transactionValue.divide(webLoyaltyRule.getNumber2(), 0, INumber.ROUNDING_MODE.DOWN);
        }


        if (multipliedRatio.isZero()) {
            if (webLoyaltyRule.getNumber1().isZero()) {
                value = webLoyaltyRule.getNumber3();
            } else {
                final INumber divider = transactionValue
                        .divide(webLoyaltyRule.getNumber1(), 0, INumber.ROUNDING_MODE.DOWN);

                if (divider.isPositive()) {
                    value = webLoyaltyRule.getNumber3();
                }
            }
        } else {
            value = webLoyaltyRule.getNumber4();
        }

        // No positive amount means no voucher is built and an empty emission is returned.
        if (! value.isPositive()) {
            return new TPCLCouponEmissionCalculated();
        }

        final INumber emittedVoucherWartosc = value;

        final ICouponsPmtCoupon promotionPcl;
        ICouponsPmtCouponAddionalInfo promotionPclAdditionalInfo = null;
        // A failure to turn the rule id into an integer is only printed; the voucher is then built
        // with null additional info.
        try {
            final String ruleExternalID = webLoyaltyRule.getExternalId();

            promotionPclAdditionalInfo = TFactoryCouponsPmt.createAddtionalInfo(
                    TUdrIdFactory.createIdFactory().getIntFromId(webLoyaltyRule.getRuleId()),
                    webLoyaltyRule.getName(),
                    ruleExternalID,
                    ruleEmitonInfo.getImgName1(),
                    ruleEmitonInfo.getImgName2(),
                    2070
            );
        } catch (UdrException e) {
            e.printStackTrace();
        }

        // Each emitted voucher gets a fresh random UUID string; the usage description takes
        // barcode and amount from the created voucher.
        promotionPcl = TFactoryCouponsPmt.createBon(ICouponsPmtCoupon.CouponType.bon,
                emittedVoucherWartosc,
                UUID.randomUUID().toString(),
                ruleEmitonInfo.getInfo(),
                storeCode,
                promotionPclAdditionalInfo);

        final IPCLRuleUsed ruleDescriptionEmitedCoupon = TWebLoyaltyFactory.createRuleDescCouponEmission(
                webLoyaltyRule.getRuleId(),
                promotionPcl.getBarcode(),
                promotionPcl.getAmount(),
                webLoyaltyRule.getType()
        );

        return new TPCLCouponEmissionCalculated(ruleDescriptionEmitedCoupon, promotionPcl);
    }

    /**
     * Spends the voucher over items in receipt order after the threshold check, returning the used
     * total or a message saying why nothing was used.
     */
    static TPCLVoucherCalcInfo realization(
            IWebLoyaltyDiscountRule webLoyaltyRule,
            ILoyaltyDiscountSetter.IVoucherInfo voucherInfo,
            ILoyaltyDiscountSetter discountSetter
    ) {
        final INumber transactionValueForCoupon = TPCLoyaltyRuleTools
                .calculateTransactionValueWithChecker(discountSetter , TPCLProductCheck.createCheckerTreshold(webLoyaltyRule), false);

        // Qualifying items must reach number1; otherwise the message says the receipt value
        // threshold was not exceeded.
        if (transactionValueForCoupon.compareTo(webLoyaltyRule.getNumber1()) < 0) {
            return new TPCLVoucherCalcInfo("Próg wartości paragonu pozwalający na wykorzystanie bonu nie został przekroczony.");
        }

        final IPCLProductCheck check = TPCLProductCheck.createChecker(webLoyaltyRule, true);

        // valueLeft counts down from the nominal value while totalUsedInTransactions counts up by
        // the same amounts.
        INumber valueLeft = TNumbersFactory.createNumber(voucherInfo.getNom());
        INumber totalUsedInTransactions = TNumbersFactory.ZERO;

        try {
            for (int i = 0; i < discountSetter.getItemsCount(); i++) {
                // Return items are skipped without ending the loop; once the voucher is spent the
                // loop stops at the next non-return item.
                if (discountSetter.isItemReturn(i)) {
                    continue;
                }
                if (valueLeft.isPositive()) {
                    final boolean isStorno = discountSetter.isItemStorno(i);
                    final boolean isSale = true;

                    final UdrIdentifier productId = discountSetter.getItemProductCode(i);
                    final UdrIdentifier productGroup = discountSetter.getItemProductGroupId(i);

                    if (check.check(isStorno, productId, discountSetter.getItemBarcode(i), productGroup, isSale)) {
                        // The item value is reduced by vouchers already on the item, and the
                        // voucher covers the smaller of that remainder and what is left. Example:
                        // nominal 50, items worth 30 and 40; the first takes 30 leaving 20, the
                        // second takes 20, then the loop stops.
                        INumber itemValue = discountSetter.getItemValue(i);
                        INumber calculatedDiscount = TNumbersFactory.ZERO;

                        // odejmujemy zlotowkami
                        itemValue = itemValue.subtract(discountSetter.getPCLoyaltyVouchersValue(i));
                        // obliczamy najnizsza cene
                        if (itemValue.compareTo(valueLeft) >= 0) {
                            calculatedDiscount = valueLeft;
                            totalUsedInTransactions = totalUsedInTransactions.add(valueLeft);
                            valueLeft = TNumbersFactory.ZERO;
                        } else {
                            calculatedDiscount = itemValue;
                            valueLeft = valueLeft.subtract(itemValue);
                            totalUsedInTransactions = totalUsedInTransactions.add(itemValue);
                        }

                        if (! calculatedDiscount.isZero()) {
// dodac do pozycji
                            discountSetter.addPCLoyaltyVoucher(i, TPCLoyaltyFactory.createVoucherItem(
                                    voucherInfo.getCode(),
                                    webLoyaltyRule.getName(),
                                    calculatedDiscount,
                                    voucherInfo.getNom(),
                                    webLoyaltyRule.getExternalId()
                            ));
                        }

                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // An exception ends the allocation but keeps what was already added, so a partial use
            // is still reported.
            e.printStackTrace();
        }

        // Only a positive total is written to the voucher info; otherwise the message says no
        // goods qualify for this voucher.
        if (totalUsedInTransactions.isPositive()) {
            voucherInfo.setUsedValue(totalUsedInTransactions);
            return new TPCLVoucherCalcInfo(totalUsedInTransactions);
        }

        return new TPCLVoucherCalcInfo("Brak towarów dla których dedykowany jest bon.");
    }
}
