package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Generic discount rule row. The meaning of the numbered date, number, int and string fields
 * depends on getType.
 */
public interface IWebLoyaltyDiscountRule {

    /**
     * Pobiera ID rekordu (tabela RULES po stronie serwera) reguły rabatu
     *
     * @return
     */
    UdrIdentifier getRuleId();

    /**
     * Pobiera nazwę reguły
     *
     * @return
     */
    String getName();

    /**
     * Pobiera flagę czy reguła aktywna
     *
     * @return
     */
    boolean isActive();

    /**
     * Pobiera typ reguły
     *
     * @return
     */
    int getType();

    /**
     * Pobierz datę1
     *
     * @return
     */
    IDateTime getDate1();

    /**
     * Pobierz datę2
     *
     * @return
     */
    IDateTime getDate2();

    /**
     * Pobierz liczbę1
     *
     * @return
     */
    INumber getNumber1();

    /**
     * Pobierz liczbę2
     *
     * @return
     */
    INumber getNumber2();

    /**
     * Pobierz liczbę3
     *
     * @return
     */
    INumber getNumber3();

    /**
     * Pobierz liczbę4
     *
     * @return
     */
    INumber getNumber4();

    /**
     * Pobierz liczbę całkowitą1
     *
     * @return
     */
    int getInt1();

    /**
     * Pobierz liczbę całkowitą2
     *
     * @return
     */
    int getInt2();

    /**
     * Pobierz liczbę całkowitą3
     *
     * @return
     */
    int getInt3();

    /**
     * Pobierz liczbę całkowitą4
     *
     * @return
     */
    int getInt4();

    /**
     * Pobierz liczbę całkowitą5
     *
     * @return
     */
    int getInt5();

    /**
     * Pobiera Filię, do której przypisany jest rabat
     *
     * @return
     */
    int getBranch();

    /**
     * Pobierz priorytet
     *
     * @return
     */
    int getPriority();

    /**
     * Pobiera kod typu karty
     *
     * @return
     */
    int getCardType();

    /**
     * Pobierz tekst1
     *
     * @return
     */
    String getStr1();

    /**
     * Pobierz tekst2
     *
     * @return
     */
    String getStr2();

    /**
     * Pobiera listę produktów/grup do których jest przypisana reguła (null,
     * jeżeli do wszystkich)
     *
     * @return
     */
    ArrayList<UdrStruct> getProductList();

    /**
     * Sprawdza czy reguła jest aktualna na datę
     *
     * @param date
     * @return
     */
    boolean isActual(IDateTime date);
}
