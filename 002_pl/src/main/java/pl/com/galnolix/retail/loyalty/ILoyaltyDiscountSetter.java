package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs usługi lojalnościowej, umożliwiający dostęp do pozycji transakcji i
 * zmiany ich wartości.
 *
 */
public interface ILoyaltyDiscountSetter extends ISaleTransactionInfo {

    /**
     * itemNo is the transaction line number. The setters throw ELoyaltyException when a line
     * cannot be changed.
     */
    void setPrice(final int itemNo, final INumber price) throws ELoyaltyException;

    /**
     * Changes the quantity on the given line.
     */
    void setQuanatity(final int itemNo, final INumber value) throws ELoyaltyException;
    
    /**
     * Marks the line as affected by a web loyalty rule; isUsedWebRule reads this mark.
     */
    void setUsedWebRule(final int itemNo, final boolean value);

    INumber getPrice(final int itemNo) throws ELoyaltyException;

    /**
     * Naliczanie i ustawianie rabatu dla pozycji transakcji.
     *
     * @param itemNo
     * @param discount
     */
    void setDiscount(int itemNo, final IDiscount discount) throws ELoyaltyException;

    /**
     * Ustaw listę wykorzystanych reguł promocyjnych.
     *
     * @param list
     */
    void setUsedRules(ArrayList<IPCLRuleUsed> list);

    /**
     * Ustaw wartość udzielonego rabatu na transakcji.
     *
     * @param value
     */
    void setValueDiscountOnTransaction(final INumber value) throws ELoyaltyException;

    /**
     * Pobierz minimalną wartość do jakiej można zejść przy rabacie dla danej
     * pozycji
     *
     * @param itemNo
     * @return
     * @throws ELoyaltyException
     */
    INumber getItemBasePriceMin(int itemNo) throws ELoyaltyException;

    /**
     * Removes the discount set on the given line.
     */
    void resetDiscount(int itemNo) throws ELoyaltyException;
    
    boolean isUsedWebRule(int itemNo) throws ELoyaltyException;
    
    /**
     * Zwróc info do statusu paragonu.
     *
     * @return
     */
    IReceiptStatusNotify getStatusInfo();

    /**
     * Dodanie rabatu na pozycję.
     *
     * @param itemNo
     * @param discountItem obiekt opisujący rabat
     * @param returnZeroDiscount czy w przypadku braku rabaty na pozycji zwrócić
     * rabat zerowy, jeśli taka pozycja nie ma jeszcze ustawionego rabatu.
     * @param splitItem jeśli true wtedy jeżeli pozycja ma inne rabaty niż
     * zdefiniowane, to zostanie rozbita pozycja na 2
     * @throws ELoyaltyException
     */
    void addDiscount(int itemNo, IDiscountItemRule discountItem, boolean returnZeroDiscount, boolean setPriceDiscount, boolean splitItem) throws ELoyaltyException;

    /**
     * Czyszczenie wartości ppielżenia i ustawienie ceny z cennika bazowego,
     * gdyż nastąpiło jakieś modyfikacja po skanowaniu kuponu
     *
     * @param itemNo
     * @throws ELoyaltyException
     */
    void clearPcLoyaltyVouchers(int itemNo) throws ELoyaltyException;

    /**
     * Zwróc aktualną kwotę rabatu na danej pozycji
     *
     * @param itemNo
     * @return
     * @throws ELoyaltyException
     */
    INumber getItemDiscountedValue(int itemNo) throws ELoyaltyException;

    /**
     * roundPrice asks for the price to be rounded, and isPriceRounded reports whether that was
     * done.
     */
    void setPrice(int itemNo, INumber netPrice, boolean roundPrice) throws ELoyaltyException;

    boolean isPriceRounded(int itemNo) throws ELoyaltyException;

    /**
     * Zwróć kwotę zmiany ceny
     *
     * @param itemNo
     * @return
     * @throws ELoyaltyException
     */
    INumber getPriceChanged(int itemNo) throws ELoyaltyException;

    /**
     * Dodaj element voucheru do danej pozycji
     *
     * @param itemNo
     */
    void addPCLoyaltyVoucher(int itemNo, IVoucherItemRule voucherItemRule) throws ELoyaltyException;

    /**
     * Ustaw na transakcji zbiorczą informacjo o płatnościach punktami
     * lojalnościowymi
     *
     * @param payments deklaracja płatności punktami lojalnościowymi
     */
    void addPCLoyaltyPointsPayments(ILoyaltyPointsPayments payments);
    
    /**
     * Removes the PC Loyalty points payments recorded through addPCLoyaltyPointsPayments.
     */
    void clearPCLoyaltyPayments();
    
    /**
     * Rounding method used for the price after a value discount.
     */
    TDiscountRoundup.ValueDiscountPriceRoundup getValueDiscountPriceRoundupMethod();

    /**
     * Czy należy podzielić linie paragonu przy modyfikowaniu rabatów wg ich wartości
     * 
     * @return 
     */
    boolean isSplitItemsByDiscountValue();

    /**
     * Default categories for IDiscountFrom, telling where a line discount came from; NOT_DEFINED
     * is used when none applies.
     */
    public static enum DefaultDiscountFrom implements ILoyaltyDiscountSetter.IDiscountFrom {

        RABAT_PROCENTOWY_NA_POZYCJE,
        RABAT_PROCENTOWY_NA_CALY_PARAGON,
        RABAT_KONTRAHENTA,
        RABAT_PROCENTOWY_Z_KARTOTEKI_TOWARU,
        RABAT_KWOTOWY_NA_CALY_PARAGON,
        RABAT_KWOTOWY_KUPONOWY,
        NOT_DEFINED;

    }

    /**
     * Typ rabatu
     *
     */
    public static enum DiscountModeType {

        /**
         * A triggering discount is the condition that activates a rule, while a discounted one is
         * the reduction the rule grants.
         */
        TRIGER, // rabat wyzwalający
        DISCOUNTED, // rabat udzielony
        BOTH, // typ rabatu mieszany
        NOT_DEFINED; // typ nie zdefiniowany
    }

    /**
     * Rodzaj usługi,
     */
    public static enum ServiceType {

        /**
         * Service that added the discount item.
         */
        DEFAULT,
        PC_LOYALTY;
    }

    /**
     * Sposób doliczania ceny automatycznego rabatu - jeśli wynikowa cena z
     * rabatem nie ma pełnych 10gr, to doliczyć do ceny netto pozycji aby zeszła
     * do pełnych 10gr, w dół, lub brak doliczania.
     *
     */
    public static enum LoyaltyPriceRoundup {

        /**
         * Example: with GR10 a net price of 4.37 is brought to a full 10 gr; with ZL1 it is pushed
         * down to a full złoty, 4.00.
         */
        NO, // brak doliczania
        GR10, // zaookrąglenie do pełnych 10gr wg normalnych zasad
        ZL1, // wymuszanie jeszcze w dół do pełnej 1zł
    }

    /**
     * Summary of one points payment, holding the points spent and their money value.
     */
    public static interface ILoyaltyPointsPayments {

        public INumber getPointsValue();

        public INumber getValue();

        public String getRuleName();

        public String getExternalId();
    }

    /**
     * Zniżka pozycji w formie voucherów
     *
     */
    public static interface IVoucherItemRule {

        /**
         * The voucher id in the external loyalty system.
         */
        public String getExternalId();

        public String getCode();

        /**
         * Aktualna wartość wykorzystana przez cenę po zdarzyła już akcja
         * przypisania/zmiany
         *
         * @return
         */
        public INumber getValue();

        /**
         * Opryginza wartość voucheru
         */
        public INumber getOryginalValue();

        public String getRuleName();

        /**
         * Returns a copy, so that the value can be changed without touching the original voucher.
         */
        public IVoucherItemRule duplicate();
    }

    /**
     * One discount entry applied to a line, holding the points used and the rule it came from.
     */
    public static interface IDiscountItemRule {

        public IDiscount getDiscount();

        public INumber getPointsUsed();

        public INumber getDiscountValue();

        public UdrIdentifier getRuleId();

        public String getExternalId();

        public DiscountModeType getType();

        public void setDiscountValue(INumber discountValue);

        public ServiceType getServiceType();

        /**
         * Returns a copy, because setDiscountValue changes the discount value in place.
         */
        public IDiscountItemRule duplicate();

        /**
         * Z jakiej kategori dodano dany rabat na pozycje
         *
         * @return
         */
        public ILoyaltyDiscountSetter.IDiscountFrom getDiscountFrom();

        public String getDiscountText();
    }

    /**
     * Voucher with a validity period and a nominal value. UsedValue records how much of the
     * nominal value has been used.
     */
    public static interface IVoucherInfo {

        public IDateTime getValidFrom();

        public IDateTime getValidTo();

        public INumber getNom();

        public String getCode();

        public String getId();

        public INumber getUsedValue();

        public void setUsedValue(INumber value);
    }

    /**
     * Marker interface for the origin of a discount; DefaultDiscountFrom is one implementation.
     */
    public static interface IDiscountFrom {
    }

    /**
     * A discount that also carries its origin category.
     */
    public static interface IDiscountWithFrom extends IDiscount {

        public IDiscountFrom getRuleType();
    }
}
