package pl.com.galnolix.coupons.pcl.payments;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Płatność punktami lojalnościowymi wg reguły "Płatność punktami" (typ 2066). Parametry reguły
 * jak w regule "Rabat za punkty": 'number1' punktów odpowiada kwocie 'number2', 'number3' to
 * minimalna należność, od której można płacić punktami, 'number4' ogranicza kwotę płatności.
 */
public class TWebLoyaltyPaymentsFuntions {

    /**
     * Maksymalna kwota, jaką można zapłacić punktami za podaną należność.
     *
     * @param setterWithItems transakcja
     * @param rule reguła płatności punktami
     * @param nalezoscDoZaplaty należność do zapłaty
     * @param points punkty dostępne na karcie
     * @return kwota do zapłaty punktami (zero, gdy reguła nie pozwala płacić punktami)
     */
    public static INumber obliczWartoscZaPlatnoscPunktami(ILoyaltyDiscountSetter setterWithItems,
            IWebLoyaltyDiscountRule rule, INumber nalezoscDoZaplaty, INumber points) {
        if (rule.getNumber1() == null || rule.getNumber2() == null || rule.getNumber1().isZero()
                || !points.isPositive() || !nalezoscDoZaplaty.isPositive()) {
            return TNumbersFactory.ZERO;
        }
        // próg uruchamiający płatność punktami
        if (rule.getNumber3() != null && nalezoscDoZaplaty.compareTo(rule.getNumber3()) < 0) {
            return TNumbersFactory.ZERO;
        }
        // wartość wszystkich punktów, np. 1234 pkt przy 100 pkt = 1 zł daje 12.34
        INumber wartosc = points.multiply(rule.getNumber2()).divide(rule.getNumber1(), 2, INumber.ROUNDING_MODE.DOWN);
        wartosc = wartosc.min(nalezoscDoZaplaty);
        if (rule.getNumber4() != null && rule.getNumber4().isPositive()) {
            wartosc = wartosc.min(rule.getNumber4());
        }
        return wartosc;
    }

    /**
     * Zapisuje na transakcji płatność punktami na podaną kwotę wraz z liczbą zużytych punktów.
     *
     * @param rule reguła płatności punktami
     * @param setterWithItems transakcja
     * @param nalezoscDoZaplaty kwota, którą klient płaci punktami
     * @param points punkty dostępne na karcie
     * @throws EPCLoyaltyPaymentCalculatePointException gdy kwota przekracza to, na co pozwalają
     * punkty i reguła
     */
    public static void obslugaPlatnosciPunktamiOdParagonu(IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter setterWithItems, INumber nalezoscDoZaplaty, INumber points)
            throws EPCLoyaltyPaymentCalculatePointException {
        INumber maksimum = obliczWartoscZaPlatnoscPunktami(setterWithItems, rule, nalezoscDoZaplaty, points);
        if (!nalezoscDoZaplaty.isPositive()) {
            return;
        }
        if (nalezoscDoZaplaty.compareTo(maksimum) > 0) {
            throw new EPCLoyaltyPaymentCalculatePointException("Maksymalna kwota płatności punktami wg reguły \""
                    + rule.getName() + "\" wynosi " + maksimum.toStringFormatted("0.00"));
        }
        // liczba punktów za kwotę, zaokrąglona w górę do pełnego punktu
        INumber punkty = nalezoscDoZaplaty.multiply(rule.getNumber1()).divide(rule.getNumber2(), 0, INumber.ROUNDING_MODE.UP);
        setterWithItems.addPCLoyaltyPointsPayments(TPCLoyaltyPointsPaymentFactory.createPCLPointsPayment(
                punkty, nalezoscDoZaplaty, rule.getName(), rule.getExternalId()));
    }
}
