/*
 * Turns a POS sale's payment-method table into figures for the PCM side. platnoscPos walks every
 * payment method. It takes the net amount (total minus change) of the method whose mapped currency
 * id equals the filter as the foreign-currency part, and sums the default method's payment forms
 * by type into separate totals. It then hands these to kodujPlatnoscPos, which scales each total
 * to a whole number and joins ten of them with semicolons. glownaFormaPlatnosciPos reads the same
 * table on its own and returns a code for whichever form type has the largest total; no state is
 * kept between calls.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Kodowanie płatności z POS w postaci łańcucha kwot rozdzielonych średnikami.
 */
public class PcmKodujPlatnoscZPos {

    /**
     * @param paymentMethodInfos Parametr zawierający informacje o 
     * sposobach płatności
     * @param walIdFilter identyfikator waluty obcej
     * @param kursNB kurs używany, gdy płatności nie zawierają kursu waluty obcej
     * @param allocatePaymentOnPos doliczanie form "Inne" i przelewów do ostatniej kwoty łańcucha
     * @throws UdrException 
     */
    public static String platnoscPos(
            UdrTable paymentMethodInfos,
            int walIdFilter,
            INumber kursNB,
            boolean allocatePaymentOnPos,
            PcmRetailDocAspects aspects) throws UdrException {
        // The foreign rate and amount stay zero when no method matches the currency filter; a zero
        // rate is later replaced by kursNB.
        INumber kursWaluty = TNumbersFactory.ZERO;
        INumber kwotaWalutaObca = TNumbersFactory.ZERO;
        INumber gotowka = TNumbersFactory.ZERO;
        INumber kartyKredytowe = TNumbersFactory.ZERO;
        INumber czeki = TNumbersFactory.ZERO;
        INumber vouchery = TNumbersFactory.ZERO;
        INumber przekazBankowy = TNumbersFactory.ZERO;
        INumber indentyfikatory = TNumbersFactory.ZERO;
        // Never changed in this method, so the equivalent passed on is zero and only grows inside
        // kodujPlatnoscPos when allocatePaymentOnPos is set.
        INumber ekwiwalentPlnKrajowe = TNumbersFactory.ZERO;

        for (int idx = 0; idx < paymentMethodInfos.getCount(); idx++) {
            UdrStruct paymentMethodInfo = (UdrStruct) paymentMethodInfos.getValue(idx);
            int walId;
            // Maps the method's external currency id to the PCM currency id through the key
            // mapping, so aspects.getKeyMapping() must be set before calling. A database error is
            // rethrown as UdrException with the cause kept.
            try {
                walId = aspects.getKeyMapping().getPcmWalId(paymentMethodInfo.getFieldStringValue("CurrencyExtId"));
            } catch (ESqlDbException ex) {
                throw new UdrException("Kodowanie płatności dla tekstdok=27", ex);
            }
            // Each method matching the filter overwrites the rate and amount, so with several
            // matches the last one wins and its PaymentForms are not read. Methods that neither
            // match nor are default are skipped entirely.
            if (walIdFilter == walId) {
                INumber totalInCurrency = TNumbersFactory.createNumber(paymentMethodInfo.getFieldBigDecimalValue("TotalInCurrency"));
                INumber changeInCurrency = TNumbersFactory.createNumber(paymentMethodInfo.getFieldBigDecimalValue("ChangeInCurrency"));
                kursWaluty = TNumbersFactory.createNumber(paymentMethodInfo.getFieldBigDecimalValue("CurrencyRate"));
                // Net foreign amount, e.g. 50.00 paid with 5.00 change gives 45.00.
                kwotaWalutaObca = totalInCurrency.subtract(changeInCurrency);
            } else if (paymentMethodInfo.getFieldBooleanValue("IsDefault")) {
                UdrTable paymentForms = paymentMethodInfo.getFieldTableValue("PaymentForms");
                for (int paymentFormIdx = 0; paymentFormIdx < paymentForms.getCount(); paymentFormIdx++) {
                    UdrStruct paymentForm = (UdrStruct) paymentForms.getValue(paymentFormIdx);
                    // Types 1 and 2 both add to cards, and any type outside 0 to 6 is ignored.
                    // Amounts are net of change, so a form of 100.00 with 20.00 change adds 80.00.
                    int paymentFormType = paymentForm.getFieldIntegerValue("paymentformtype");
                    INumber kwotaZPlatnosci = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Value")).subtract(
                            TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Change")));
                    if (paymentFormType == 0) { //Gotówka
                        gotowka = gotowka.add(kwotaZPlatnosci);
                    } else if (paymentFormType == 1) { //Karty ogólnie
                        kartyKredytowe = kartyKredytowe.add(kwotaZPlatnosci);
                    } else if (paymentFormType == 2) { //Karty
                        kartyKredytowe = kartyKredytowe.add(kwotaZPlatnosci);
                    } else if (paymentFormType == 3) { //Czeki
                        czeki = czeki.add(kwotaZPlatnosci);
                    } else if (paymentFormType == 4) { //Vouchery
                        vouchery = vouchery.add(kwotaZPlatnosci);
                    } else if (paymentFormType == 5) { //Przelew
                        przekazBankowy = przekazBankowy.add(kwotaZPlatnosci);
                    } else if (paymentFormType == 6) { //Inne
                        indentyfikatory = indentyfikatory.add(kwotaZPlatnosci);
                    }
                }
            }
        }
        // A rate of exactly zero, from no matching method or a matching one with zero
        // CurrencyRate, is replaced with kursNB.
        return kodujPlatnoscPos(
                allocatePaymentOnPos,
                kursWaluty.isZero() ? kursNB : kursWaluty,
                kwotaWalutaObca,
                gotowka,
                kartyKredytowe,
                czeki,
                vouchery,
                przekazBankowy,
                indentyfikatory,
                ekwiwalentPlnKrajowe);
    }

    /**
     * Field order is: cash, vouchers, cheques, cards, rate, equivalent, foreign amount, foreign
     * amount times rate, others, transfers. Amounts are shifted two decimal places and the rate
     * four before asInt, so 12.34 becomes 1234 and a rate of 4.3215 becomes 43215. For example,
     * 10.00 in foreign currency at rate 4.32 gives 1000 and 4320 in fields seven and eight.
     */
    public static String kodujPlatnoscPos(
            boolean allocatePaymentOnPos,
            INumber kursNB,
            INumber kwotaWalutaObca,
            INumber gotowka,
            INumber kartyKredytowe,
            INumber czeki,
            INumber vouchery,
            INumber przekazBankowy,
            INumber indentyfikatory,
            INumber ekwiwalentPlnKrajowe) {
        // With allocatePaymentOnPos set, others and transfers are added into the equivalent while
        // still appearing in their own fields. For example, others of 5.00 and transfers of 3.00
        // with a zero equivalent give 800 in the sixth field, and 500 and 300 in the last two.
        if (allocatePaymentOnPos) {
            ekwiwalentPlnKrajowe = ekwiwalentPlnKrajowe.add(indentyfikatory).add(przekazBankowy);
        }
        return String.format("%d;%d;%d;%d;%d;%d;%d;%d;%d;%d",
                gotowka.moveDecimalPoint(2).asInt(),
                vouchery.moveDecimalPoint(2).asInt(),
                czeki.moveDecimalPoint(2).asInt(),
                kartyKredytowe.moveDecimalPoint(2).asInt(),
                kursNB.moveDecimalPoint(4).asInt(),
                ekwiwalentPlnKrajowe.moveDecimalPoint(2).asInt(),
                kwotaWalutaObca.moveDecimalPoint(2).asInt(),
                kursNB.multiply(kwotaWalutaObca).moveDecimalPoint(2).asInt(),
                indentyfikatory.moveDecimalPoint(2).asInt(),
                przekazBankowy.moveDecimalPoint(2).asInt());
    }

    /**
     * Unlike platnoscPos, counts the forms of every payment method, not only the default one, and
     * applies no currency filter.
     */
    public static int glownaFormaPlatnosciPos(UdrTable paymentMethodInfos) throws UdrException {
        INumber gotowka = TNumbersFactory.ZERO;
        INumber kartyKredytowe = TNumbersFactory.ZERO;
        INumber czeki = TNumbersFactory.ZERO;
        INumber vouchery = TNumbersFactory.ZERO;
        INumber przekazBankowy = TNumbersFactory.ZERO;
        INumber indentyfikatory = TNumbersFactory.ZERO;

        for (int idx = 0; idx < paymentMethodInfos.getCount(); idx++) {
            // Default methods keep a rate of one, while every other method's net amounts are
            // multiplied by its CurrencyRate. For example, 10.00 cash at a rate of 4.00 counts as
            // 40.00 in the cash total.
            INumber kursNB = TNumbersFactory.ONE;
            UdrStruct paymentMethodInfo = (UdrStruct) paymentMethodInfos.getValue(idx);
            if (!paymentMethodInfo.getFieldBooleanValue("IsDefault")) {
                kursNB = TNumbersFactory.createNumber(paymentMethodInfo.getFieldBigDecimalValue("CurrencyRate"));
            }

            UdrTable paymentForms = paymentMethodInfo.getFieldTableValue("PaymentForms");
            for (int paymentFormIdx = 0; paymentFormIdx < paymentForms.getCount(); paymentFormIdx++) {
                UdrStruct paymentForm = (UdrStruct) paymentForms.getValue(paymentFormIdx);
                int paymentFormType = paymentForm.getFieldIntegerValue("paymentformtype");
                INumber kwotaZPlatnosci = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Value")).subtract(
                        TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Change"))).multiply(kursNB);
                if (paymentFormType == 0) { //Gotówka
                    gotowka = gotowka.add(kwotaZPlatnosci);
                } else if (paymentFormType == 1) { //Karty ogólnie
                    kartyKredytowe = kartyKredytowe.add(kwotaZPlatnosci);
                } else if (paymentFormType == 2) { //Karty
                    kartyKredytowe = kartyKredytowe.add(kwotaZPlatnosci);
                } else if (paymentFormType == 3) { //Czeki
                    czeki = czeki.add(kwotaZPlatnosci);
                } else if (paymentFormType == 4) { //Vouchery
                    vouchery = vouchery.add(kwotaZPlatnosci);
                } else if (paymentFormType == 5) { //Przelew
                    przekazBankowy = przekazBankowy.add(kwotaZPlatnosci);
                } else if (paymentFormType == 6) { //Inne
                    indentyfikatory = indentyfikatory.add(kwotaZPlatnosci);
                }
            }
        }

        // Starts from cash with code 0 and replaces the winner only on a strictly larger total, so
        // ties go to the earlier type in this order and all-zero totals return 0. Cards yield 3,
        // cheques 2, transfers 1, and vouchers and others both yield 4.
        int mainFormOfPayment = 0;
        INumber max = gotowka;
        if (kartyKredytowe.compareTo(max) > 0) {
            max = kartyKredytowe;
            mainFormOfPayment = 3;
        }
        if (czeki.compareTo(max) > 0) {
            max = czeki;
            mainFormOfPayment = 2;
        }
        if (vouchery.compareTo(max) > 0) {
            max = vouchery;
            mainFormOfPayment = 4;
        }
        if (przekazBankowy.compareTo(max) > 0) {
            max = przekazBankowy;
            mainFormOfPayment = 1;
        }
        if (indentyfikatory.compareTo(max) > 0) {
            max = indentyfikatory;
            mainFormOfPayment = 4;
        }
        return mainFormOfPayment;
    }
}
