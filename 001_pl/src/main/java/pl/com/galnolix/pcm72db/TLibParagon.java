/*
 * Builds and stores a receipt record for a sale document that carries a customer card code.
 * writeDocument reads the card code first and returns -1 when there is none. Otherwise it fills a
 * Pcm72Paragon from the document's currency and payment data, line items, till, operator, receipt
 * numbers and totals, inserts it and returns its parId. The other public methods are the steps it
 * uses. The private helpers turn null strings into empty ones and left-pad numbers with zeros.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TLibParagon {

    /**
     * Zapisuje dokument na paragon.
     * @param document Definicja transakcji sprzedaży
     * @param posId Id kasy
     * @param typPar Typ paragonu
     * @param fiscalNumber Numer fiskalny
     * @param queryResource Otwarte połączenie z bazą danych
     * @param paragonSource Opis bramki lub reprezentacji wyjściowej
     * @return parId rekordu tablicy paragony lub -1 gdy brak karty klienta
     * @throws ESqlDbException
     */
    public static int writeDocument(UdrStruct document, int posId, int typPar,
            int fiscalNumber, ISqlDbResource queryResource, String paragonSource) throws ESqlDbException {
        int result = -1;
        try {
            String kartaKlienta = getCustomerCardNumber(document);
            // A document without a card code is not written at all.
            if (kartaKlienta.length() == 0) {
                return result;
            }
            // The discount helper is built before items are added because getProductInfo points it
            // at each row via setItemKey and asks it for per-line discount and gross values.
            Pcm72Paragon.PcmValueDiscount discounts = new Pcm72Paragon.PcmValueDiscount(document, true);
            Pcm72Paragon paragon = new Pcm72Paragon(paragonSource);
            // The payment sum returned by getCurrencyInfo is not used here; the receipt totals are
            // taken from document fields below.
            getCurrencyInfo(document.getFieldTableValue("CurrencyInfo"), paragon);
            getProductInfo(document.getFieldTableValue("DocItems"), paragon, discounts);
            paragon.setKasaId(posId);
            paragon.setTypPar(typPar);
            paragon.setKodKarty(kartaKlienta);
            paragon.setDataCzas(TDateTimeFactory.createDateTime(document.getFieldDateValue("DateTime")));
            paragon.setKasjer(getCashierInfo(document.getFieldStringValue("OperatorExtId"), queryResource));
            paragon.setCechyPar(getReceiptInfo(document, fiscalNumber));
            paragon.addRabat(document.getFieldBigDecimalValue("totalDiscount"));
            paragon.addBrutto(document.getFieldBigDecimalValue("totalToPay"));
            paragon.addOpakWyd(document.getFieldBigDecimalValue("DepositSold"));
            paragon.addOpakZwr(document.getFieldBigDecimalValue("DepositReturned"));
            paragon.insert(queryResource, false);
            result = paragon.getParId();
        } catch (UdrException e) {
            throw new ESqlDbException("Zapis dokumentu do tablicy paragon", e);
        }
        return result;
    }

    public static void getProductInfo(UdrTable products, Pcm72Paragon paragon, 
            Pcm72Paragon.PcmValueDiscount discounts) throws UdrException {
        for (int pos = 0; pos < products.getCount(); pos++) {
            UdrStruct row = (UdrStruct) products.getValue(pos);
            discounts.setItemKey(pos);
            // ProductExtId is parsed as a number and used directly as the product id, without a
            // key mapping.
            int towarId = TNumbersFactory.createNumber(row.getFieldStringValue("ProductExtId")).asInt();
            int productType = new Pcm72ProductType(row.getFieldIntegerValue("ProductType").intValue()).getPcmType();
            INumber quantity = TNumbersFactory.createNumber(row.getFieldBigDecimalValue("Quantity"));
            // The VAT rate is scaled by 100 to an integer, so 8.5 becomes 850; tax-free rows store
            // -1 instead.
            int stawka = TNumbersFactory.createNumber(row.getFieldBigDecimalValue("VatRateValue")).multiply(TNumbersFactory.HUNDRED).asInt();
            if (row.getFieldBooleanValue("VatRateTaxFree")) {
                stawka = -1;
            }
            boolean isZwrot = row.getFieldBooleanValue("IsReturn");
            // Discount and gross value come from the discount helper first; a zero result falls
            // back to the row's TotalDiscount or TotalBrutto.
            INumber rabatKwotowy = discounts.getRabatKwotowy(quantity, TNumbersFactory.createNumber(row.getFieldBigDecimalValue("BasePrice")));
            INumber wartoscBrutto = discounts.getWartoscBrutto(quantity);
            if (rabatKwotowy.isZero()) {
                rabatKwotowy = TNumbersFactory.createNumber(row.getFieldBigDecimalValue("TotalDiscount"));
            }
            if (wartoscBrutto.isZero()) {
                wartoscBrutto = TNumbersFactory.createNumber(row.getFieldBigDecimalValue("TotalBrutto"));
            }
            // Receipt line type: PCM product type 2 maps to 3; type 1 maps to 2 for returns and to
            // 1 otherwise; any other type gives 0.
            int typPozPar = 0;
            if (productType == 2) {
                typPozPar = 3;
            } else if (productType == 1 && isZwrot) {
                typPozPar = 2;
            } else if (productType == 1 && !isZwrot) {
                typPozPar = 1;
            }
            Pcm72PozPar pozycja = new Pcm72PozPar();
            pozycja.setTypPozPar(typPozPar);
            pozycja.setTowid(towarId);
            pozycja.setStawka(stawka);
            pozycja.setIlosc(quantity);
            pozycja.setRabatKwot(rabatKwotowy);
            pozycja.setWartoscBrutto(wartoscBrutto);
            paragon.addItem(pozycja);
        }
    }

    /**
     * Each non-default currency adds a foreign payment with two net amounts: Total - Change in the
     * base currency and TotalInCurrency - ChangeInCurrency in the foreign one. The default
     * currency is split by payment form, and each form adds Value - Change, so 100 - 20 gives 80.
     * The return value is the sum of everything booked.
     */
    public static INumber getCurrencyInfo(UdrTable currencies, Pcm72Paragon paragon) throws UdrException {
        INumber result = TNumbersFactory.ZERO;
        for (int pos = 0; pos < currencies.getCount(); pos++) {
            UdrStruct currencyInfo = (UdrStruct) currencies.getValue(pos);
            String pcmWalutaExtId = currencyInfo.getFieldStringValue("CurrencyExtId");
            if (!currencyInfo.getFieldBooleanValue("IsDefault")) {
                int pcmWalutaId = TNumbersFactory.createNumber(pcmWalutaExtId).asInt();
                INumber currencyAmountZl = TNumbersFactory.createNumber(currencyInfo.getFieldBigDecimalValue("Total")).subtract(TNumbersFactory.createNumber(currencyInfo.getFieldBigDecimalValue("Change")));
                INumber currencyAmount = TNumbersFactory.createNumber(currencyInfo.getFieldBigDecimalValue("TotalInCurrency")).subtract(TNumbersFactory.createNumber(currencyInfo.getFieldBigDecimalValue("ChangeInCurrency")));
                paragon.addCurrency(pcmWalutaId, TNumbersFactory.createNumber(currencyInfo.getFieldBigDecimalValue("CurrencyRate")), currencyAmount, currencyAmountZl);
                paragon.addWaluty(currencyAmountZl);
                result = result.add(currencyAmountZl);
            } else {
                UdrTable forms = currencyInfo.getFieldTableValue("PaymentForms");
                for (int j = 0; j < forms.getCount(); j++) {
                    UdrStruct form = (UdrStruct) forms.getValue(j);
                    int type = form.getFieldIntegerValue("paymentformtype");
                    // wyliczam kwoty zaplaty i reszty
                    INumber kwotaPlatnosci = TNumbersFactory.createNumber(form.getFieldBigDecimalValue("Value")).subtract(TNumbersFactory.createNumber(form.getFieldBigDecimalValue("Change")));
                    // Types 1 and 2 both go to addKarta. A type outside 0 to 6 is neither booked
                    // on the receipt nor added to the result.
                    if (type == 0) {
                        paragon.addGotowka(kwotaPlatnosci);
                        result = result.add(kwotaPlatnosci);
                    } else if (type == 1) {
                        paragon.addKarta(kwotaPlatnosci);
                        result = result.add(kwotaPlatnosci);
                    } else if (type == 2) {
                        paragon.addKarta(kwotaPlatnosci);
                        result = result.add(kwotaPlatnosci);
                    } else if (type == 3) {
                        paragon.addCzek(kwotaPlatnosci);
                        result = result.add(kwotaPlatnosci);
                    } else if (type == 4) {
                        paragon.addBony(kwotaPlatnosci);
                        result = result.add(kwotaPlatnosci);
                    } else if (type == 5) {
                        paragon.addPrzelew(kwotaPlatnosci);
                        result = result.add(kwotaPlatnosci);
                    } else if (type == 6) {
                        paragon.addInneFPlat(kwotaPlatnosci);
                        result = result.add(kwotaPlatnosci);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns "N:" plus the cashier number padded to 3 digits and " I:" plus the id padded to 9
     * digits; number 7 and id 42 give "N:007 I:000000042". An operator that is not found yields an
     * empty string. Number-format and UDR errors are rewrapped as ESqlDbException, while one
     * raised by the lookup passes through unchanged.
     */
    public static String getCashierInfo(String kasjerId, ISqlDbResource query) throws ESqlDbException {
        String kasjer = "";
        try {
            int kasjerID = TNumbersFactory.createNumber(kasjerId).asInt();
            UdrStruct kasjerRow = TPcmUzytkownik.readOperator(kasjerID, query, false);
            if (kasjerRow != null) {
                String kasjerNr = "" + kasjerRow.getFieldIntegerValue("NrKasjera");
                kasjer = "N:" + addStringLEFT(kasjerNr, "0", 3) + " I:" + addStringLEFT("" + kasjerID, "0", 9);
            }
        } catch (NumberFormatException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (ESqlDbException e) {
            throw e;
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
        return kasjer;
    }

    /**
     * Sklada pole cechy paragonu z numeru kasy, numeru systemowego i numeru fiskalnego.
     * @param document Dokument w postaci UDR
     * @return Pole cechy paragonu
     * @throws UdrException
     */
    private static String getReceiptInfo(UdrStruct document, int fiscalNumber) throws UdrException {
        // posid is padded to 4 digits and SystemNumber and the fiscal number to 12 digits each:
        // posid 3, system number 15 and fiscal number 9 give "Z:0003 P:000000000015
        // P2:000000000009".
        String systemNumber = "Z:" + addStringLEFT(document.getFieldIntegerValue("posid") + "", "0", 4) +
                " P:" + addStringLEFT(document.getFieldIntegerValue("SystemNumber") + "", "0", 12) +
                " P2:" + addStringLEFT(fiscalNumber + "", "0", 12);
        return systemNumber;
    }

    /**
     * Określa kod karty lojalnościowej klienta
     */
    public static String getCustomerCardNumber(UdrStruct document) throws UdrException {
        // Absent fields and null values both become empty strings, so the comparisons below always
        // work on non-null values.
        String document_CustomerExtId = "";
        if (document.hasField("CustomerExtId")) {
            document_CustomerExtId = stringOrNull(document.getFieldStringValue("CustomerExtId"));
        }
        String customercardcode = "";
        if (document.hasField("customercardcode")) {
            customercardcode = stringOrNull(document.getFieldStringValue("customercardcode"));
        }
        String posp_cccustomernumber = "";
        if (document.hasField("cccustomernumber")) {
            posp_cccustomernumber = stringOrNull(document.getFieldStringValue("cccustomernumber"));
        }
        String kartaKlienta = "";
        // When the customer id matches cccustomernumber, the separate customercardcode is used: id
        // "15", number "15" and code "ABC" give "ABC". Otherwise a non-empty cccustomernumber is
        // itself the card code. If neither holds, the result is empty. A matched but empty
        // customercardcode also yields empty, and writeDocument then writes nothing.
        if (document_CustomerExtId.length() > 0 && document_CustomerExtId.equals(posp_cccustomernumber)) {
            kartaKlienta = customercardcode;
        } else if (posp_cccustomernumber.length() > 0) {
            kartaKlienta = posp_cccustomernumber;
        }
        return kartaKlienta;
    }

    /**
     * Zwraca wartosc zmiennej lub pusty lancuch, gdy zmienna ma
     * wartosc NULL
     */
    private static String stringOrNull(String s) {
        if (s != null) {
            return s;
        }
        return "";
    }

    /**
     * Zwraca ciag src uzupelniony ciagiem c z lewej strony do dlugosci l
     */
    private static String addStringLEFT(String src, String c, int l) {
        // Prepends c once for each character src is short of l. With a one-character c the result
        // has exactly length l, and a src at least l long is returned unchanged.
        int realLength = 0;
        if (src != null) {
            realLength = src.length();
        }
        String retval = src;
        for (int i = 0; i < (l - realLength); i++) {
            retval = c + retval;
        }
        return retval;
    }
    
}
