/*
 * Defines the read-only contract of a loyalty discount rule: identity, type, activity and dates,
 * generically named number, int and string slots, and the products, parameters, assortments and
 * time window attached to it. The nested types classify rules: how rules are read, which rule kind
 * is meant, and the role a product plays. WebLoyaltyRuleType doubles as a discount source tag
 * through IDiscountFrom, and IRuleManager filters rules by a set of these types.
 * IPCLoyaltyDiscountForPoints is the one mutable part, holding the state of a points-based
 * discount.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IWebLoyaltyDiscountRule {

    public enum PCLoyaltyDiscountRuleReadType {
        NONE,
        BY_CARD_CODE,
        BY_CARD_TYPE,
        BY_CUSTOMER_CODE,
        BY_CUSTOMER_CODE_AND_ACCOUNT_ID,
        ALL
    }
    /**
     * Implementing IDiscountFrom lets a rule kind be stored as the source of a discount item,
     * alongside the DefaultDiscountFrom values.
     */
    public enum WebLoyaltyRuleType implements ILoyaltyDiscountSetter.IDiscountFrom {
        NotDefined,
        Regula_FiskalneWydaniePrezentu,
        Regula_Rabat_na_najtansze,
        Regula_Towary_plus_gratis,
        Regula_Wielopak,
        Regula_RabatOdWartosciPar,
        Regula_RabatOdIlosciTow,
        Regula_KuponKwotowyEmisja,
        Regula_KuponKwotowyRealizacja,
        Regula_KuponProcentowyEmisja,
        Regula_KuponProcentowyRealizacja,
        Regula_ZestawZaKwote,
        Regula_BonKwotowyEmisja,
        Regula_BonKwotowyRealizacja,
        Regula_KomunikatDlaKasjera,
        Regula_KuponPunktowy,
        Regula_RabatZaPunkty,
        Regula_PlatnoscPunktami,
        Regula_KuponKwotowyOnlineEmisja,
        Regula_KuponKwotowyOnlineRealizacja,
        Regula_MPlatform_OkresowaObnizka,
        Regula_MPlatform_Procentowa,
        Regula_MPlatform_PromosztukaZaCene,
        Regula_MPlatform_PromosztukaZProduktem,
        Regula_MPlatform_ZestawWirtualny
    }
    /**
     * Plain int codes 0, 1 and 2 for a product's role in a rule; the class only holds constants.
     */
    public static class WebLoyaltyRuleProductType {
        public final static int Wyzwalajacy = 0;
        public final static int Rabatowany = 1;
        public final static int WyzwalajacyRabatowany = 2;
    }
    /**
     * Mutable record for a points-based discount. Value and expected discount each have a getter
     * and setter. Points are only read, as a total and as available, while used points are only
     * written. The rejected flag and rule id are also settable.
     */
    public interface IPCLoyaltyDiscountForPoints {
        INumber getDiscountValue();
        void setDiscountValue(INumber value);
        INumber getDiscountExpected();
        void setDiscountExpected(INumber value);
        INumber getPointsAvailable();
        INumber getPoints();
        void setPointsUsed(INumber value);
        boolean isDiscountRejected();
        void setDiscountRejected(boolean value);
        UdrIdentifier getRuleId();
        void setRuleId(UdrIdentifier ruleId);
    }

    UdrIdentifier getRuleId();
    String getName();
    boolean isActive();
    WebLoyaltyRuleType getType();
    IDateTime getDate1();
    IDateTime getDate2();
    IDateTime getLastUpdate();
    /**
     * The numbered number, int and string slots have no fixed meaning in this interface itself.
     */
    INumber getNumber1();
    INumber getNumber2();
    INumber getNumber3();
    INumber getNumber4();
    int getInt1();
    int getInt2();
    int getInt3();
    int getInt4();
    int getInt5();
    int getPriority();
    boolean useCode();
    Integer getCardType();
    String getStr1();
    String getStr2();
    String getExternalId();
    String getExternalIdOrg();
    ArrayList<TWebProductDiscountRule> getProductList();
    /**
     * Two lookups by code are declared, this one and getProductByCode below; the contract does not
     * say how they differ.
     */
    TWebProductDiscountRule getProductDiscountRuleByCode( String code );
    HashSet<String> getProductKeySet();
    ArrayList<TWebParamDiscountRule> getParamList();
    TWebParamDiscountRule getParam( int ordinal );
    String getTextReceiptEnd();
    String getTextDiscount();
    boolean isActual( IDateTime date );
    HashSet<String> getAssortSet();
    HashSet<String> getReleaseProductIdSet();
    HashSet<String> getReleaseAssortSet();
    TWebProductDiscountRule getProductByCode( String code );
    /**
     * Time-of-day bounds and a weekday set, kept apart from getDate1 and getDate2.
     */
    IDateTime getTimeFrom();
    IDateTime getTimeTo();
    Set<Integer> getDayOfWeek();
}
