package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.pcm72dataexchange.KeyMapping;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbParagon {

    public enum TrybPclExport {
        Brak,
        TylkoKodyDlugie,
        TakzeKodyKrotkie
    }

    public enum TPcmSpecStawkaVat {
        ssvStandard,
        ssvTaxFree,
        ssvZeroTechniczne
    }

    public static ArrayList<TBasicUdrStruct> fillPozDok(
            UdrTable table,
            KeyMapping keyMapping,
            ISqlDbResource sqlDbResource,
            HashMap<Integer, INumber> pricesMap,
            int pctType,
            HashMap<Integer, INumber> stockPricesMap,
            Pcm72PozDokMetoda pcmPozDokMetoda,
            int tagTyp,
            boolean isInReversedMode,
            TrybPclExport pclTryb) throws NumberFormatException, UdrException, ESqlDbException {

        ArrayList<TBasicUdrStruct> result = new ArrayList<>();

        for (int i = 0; i < table.getCount(); i++) {
            TBasicUdrStruct struct = new TBasicUdrStruct();
            UdrStruct record = (UdrStruct) table.getValue(i);

            int towarId = keyMapping.getPcmTowId(record.getFieldStringValue("ProductExtId"));
            // Jeżeli włączony jest eksport PCL...
            if (pclTryb != TrybPclExport.Brak) {
                // To zamiast towarId z mapowania kluczy, wyszukaj w bazie towar po kodzie i wpisz jego id.
                Integer resultTowarInt = szukajTowaruWgKodu(sqlDbResource, record, pclTryb == TrybPclExport.TakzeKodyKrotkie);
                if (resultTowarInt == null) {
                    throw new UdrException("Eksport PCL - nie znaleziono towaru, ProductExtId=" + record.getFieldStringValue("ProductExtId"));
                } else {
                    towarId = resultTowarInt;
                }
            }

            // Jeżeli pole ExternalId jest wypełnione liczbą, to jest ona numerem pozycji (Kolejnosc),
            // w przeciwnym razie numerem jest kolejny numer pozycji liczony od 1.
            String externalIdStr = record.getFieldStringValue("ExternalId");
            // Kolejnosc falls back to the one-based row position, both when ExternalId is empty
            // and when it cannot be parsed as a number, while nrPozycji is always that position.
            int referenceToExternalIdNo = i + 1;
            if (externalIdStr != null && externalIdStr.length() > 0) {
                try {
                    referenceToExternalIdNo = Integer.parseInt(externalIdStr);
                } catch (Throwable th) {
                    // Ekstern ID nie jest liczbą, zastosuj numer pozycji.
                }
            }

            // recno i id PCMa
            struct.addIntegerValue("Kolejnosc", referenceToExternalIdNo);
            struct.addIntegerValue("nrPozycji", i + 1);

            // Identyfikator towaru - Towid
            struct.addIntegerValue("Towid", towarId);

            // typpoz
            struct.addIntegerValue("TypPoz", pctType);

            // ReceiptItemId
            struct.addIntegerValue("ReceiptItemId", record.getFieldIntegerValue("ReceiptItemId"));

            // Kod kreskowy / barcode
            if (record.hasField("Barcode")) {
                struct.addStringValue("Barcode", record.getFieldStringValue("Barcode"));
            }

            // Nazwa towaru (ProductName)
            if (record.hasField("ProductName")) {
                struct.addStringValue("ProductName", record.getFieldStringValue("ProductName"));
            }

            // VatRateVMOrgValue
            if (record.hasField("VatRateVMOrgValue")) {
                struct.addBigDecimalValue("VatRateVMOrgValue", record.getFieldBigDecimalValue("VatRateVMOrgValue"));
            }

            // ParentReceiptItemId -> Id receiptitem rodzica.
            if (record.hasField("ParentReceiptItemId")) {
                // ParentReceiptItemId is copied only when the field exists and is not null, so a
                // null parent is left out rather than written.
                if (record.getFieldObjectValue("ParentReceiptItemId") != null) {
                    struct.addIntegerValue("ParentReceiptItemId", record.getFieldIntegerValue("ParentReceiptItemId"));
                }
            }

            // Obsługa LOTów
            struct.addBooleanValue("IsLotClear", record.getFieldBooleanValue("IsLotClear"));
            struct.addBooleanValue("IsLotStoreClear", record.getFieldBooleanValue("IsLotStoreClear"));

            // Loyalty Info
            String PcLoyaltyInfoKeyName = "PcLoyaltyInfo";
            if (record.hasField(PcLoyaltyInfoKeyName)) {
                struct.addTableValue(PcLoyaltyInfoKeyName, record.getFieldTableValue(PcLoyaltyInfoKeyName));
            }
            
            // Ceny:
            INumber basePrice = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("BasePrice"));
            INumber price = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("Price"));

            // Tag type 10 ignores the receipt prices and takes both price and base price from the
            // stock price of the product, falling back to zero when the product has no entry in
            // stockPricesMap.
            if (tagTyp == 10) {
                price = stockPricesMap.get(towarId);
                if (price == null) {
                    price = TNumbersFactory.ZERO;
                }
                basePrice = price;
            }

            boolean cenaZewnetrzna = false;
            INumber cenaRecznaZewnetrzna = null;
            // pricesMap may be null here and is keyed by the row index i, not by product id, so a
            // manual price applies to exactly one row of the table.
            if (pricesMap != null) {
                cenaRecznaZewnetrzna = pricesMap.get(i);
            }
            // A manual external price replaces the price and sets cenaZewnetrzna, which makes the
            // discount switch below skip entirely and leaves RabatProc at the toINumber() default.
            if (cenaRecznaZewnetrzna != null) {
                price = TNumbersFactory.createNumber(cenaRecznaZewnetrzna);
                cenaZewnetrzna = true;
            }

            INumber quantity = toINumber(record.getFieldBigDecimalValue("Quantity"));
            // Zależnie od flagi isReturn w rekordzie, przyporządkuj właściwą wartość
            // do pól "IloscPlus" oraz "IloscMinus"
            boolean isRefundFlag = record.getFieldBooleanValue("isReturn");
            // A returned item puts its quantity into IloscMinus and leaves IloscPlus zero; the
            // quantity itself is never negated.
            if (isRefundFlag) {
                // Pozycja Zwrotna
                struct.addBigDecimalValue("IloscPlus", BigDecimal.ZERO);
                struct.addBigDecimalValue("IloscMinus", quantity.asBigDecimal());
            } else {
                // Pozycja zwykła
                struct.addBigDecimalValue("IloscPlus", quantity.asBigDecimal());
                struct.addBigDecimalValue("IloscMinus", BigDecimal.ZERO);
            }

            // Metoda i poziom cen
            if (tagTyp == 10) {
                // Price level 6 goes with the stock pricing used for tag type 10; every other tag
                // type uses level 1.
                struct.addIntegerValue("PoziomCen", 6);
            } else {
                struct.addIntegerValue("PoziomCen", 1);
            }
            struct.addIntegerValue("Metoda", pcmPozDokMetoda.asInt());

            boolean taxFreeFlag = record.getFieldBooleanValue("VatRateTaxFree");
            BigDecimal vatRateValue = record.getFieldBigDecimalValue("VatRateValue");
            TPcmSpecStawkaVat specStawka = getVatType(taxFreeFlag, vatRateValue);

            // W CenaDomyslna wpisywana jest cena z pola "BasePrice".
            // Pole BasePrice jest polem brutto, a w PCMie -> w DOKUMENTACH pola CenaxXXX są polami netto.
            if (tagTyp == 55 || tagTyp == 77 || tagTyp == 10) {
                struct.addBigDecimalValue("CenaDomyslna", basePrice.asBigDecimal());
            } else {
                struct.addBigDecimalValue("CenaDomyslna", computeNettoFromBrutto(specStawka, vatRateValue, basePrice.asBigDecimal()));
            }   
                      
            // CenaPrzedRab
            if (tagTyp == 10 || (isInReversedMode && (tagTyp == 55 || tagTyp == 77))) {
                struct.addBigDecimalValue("CenaPrzedRab", basePrice.asBigDecimal());
            } else {
                struct.addBigDecimalValue("CenaPrzedRab", computeNettoFromBrutto(specStawka, vatRateValue, basePrice.asBigDecimal()));
            }

            // Obsłuż Rabat
            INumber procentRabatu = toINumber();
            boolean rabatNaCalosc = false;

            if (cenaZewnetrzna == false) {
                switch (record.getFieldIntegerValue("discounttype")) {
                    case 0: { // Brak Rabatu
                        procentRabatu = TNumbersFactory.ZERO;
                        break;
                    }
                    case 1: { // Rabat proc.
                        // DiscountValue arrives as a percent and is divided by one hundred to four
                        // places, so 15 becomes 0.1500, the same fraction form as case 2.
                        procentRabatu = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("DiscountValue")).divideStd(TNumbersFactory.HUNDRED, 4);
                        break;
                    }
                    case 2: { // Wartość rabatu, przeliczona na procent rabatu.
                        INumber totalPrice = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("TotalBrutto"));
                        INumber discountValue = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("DiscountValue"));
                        INumber totalUnDiscounted = totalPrice.add(discountValue);
                        // When TotalBrutto plus DiscountValue is zero the whole value counts as
                        // discounted, so the percentage becomes ONE, a full discount. The refund
                        // path uses ZERO in the same case.
                        if (totalUnDiscounted.isZero()) {
                            procentRabatu = TNumbersFactory.ONE;
                        } else {
                            // The percentage is kept as a fraction with four decimals, not as a
                            // percent; for example TotalBrutto 90 and DiscountValue 10 give 10 /
                            // 100 = 0.1000.
                            procentRabatu = discountValue.divideStd(totalUnDiscounted, 4);
                        }

                        break;
                    }
                    // A discount on the whole receipt carries no percentage on the item; its
                    // effect reaches the item only through TotalBrutto in the rabatNaCalosc branch
                    // below.
                    case 3: { // Rabat na cały paragon...
                        procentRabatu = TNumbersFactory.ZERO;
                        rabatNaCalosc = true;
                        break;
                    }
                    // An unknown discount type leaves procentRabatu at the toINumber() default and
                    // falls through to the branches below unchanged.
                    default: {
                        break;
                    }
                }
            }

            INumber cenaPoRab = toINumber();
            INumber valueRab = toINumber();
            // The order of these branches decides the result: reversed mode for tag types 55 and
            // 77 comes first, then tag type 10, then the manual price, then the whole-receipt
            // discount, and the ordinary discount last.
            if (isInReversedMode && (tagTyp == 55 || tagTyp == 77)) {
                // Cena i wartość wpisywane bez przeliczania na netto.
                valueRab = basePrice;
                cenaPoRab = basePrice;
                // Here the value is the gross base price times the quantity without any netto
                // conversion, matching CenaDomyslna and CenaPrzedRab for the same tag types.
                valueRab = valueRab.multiply(quantity).round(4); // Wartość pozycji równa cenie * ilość.
            } else if (tagTyp == 10) {
                cenaPoRab = price.round(4);
                valueRab = cenaPoRab.multiply(quantity);
                valueRab = valueRab.round(4);
            } else if (cenaZewnetrzna == true) {
                // Cena po rabacie wynika z ręcznie wprowadzonej ceny przez zewnętrzne narzędzie.
                INumber priceNetto = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, price.asBigDecimal()));
                // The discount fraction is applied to the netto price; for example netto 100 with
                // a fraction of 0.1 gives 90, which is rounded to four places before it is
                // multiplied by the quantity.
                valueRab = priceNetto.subtract(procentRabatu.multiply(priceNetto));
                valueRab = valueRab.round(4);
                cenaPoRab = valueRab;
                valueRab = valueRab.multiply(quantity).round(4);
            } else if (rabatNaCalosc == true) {
                // Cena jednostkowa po rabacie wyliczana z wartości pozycji.
                INumber valueRaw = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("TotalBrutto")));
                valueRab = valueRaw;
                // The unit price is derived from the netto line value, so a zero quantity here
                // throws from the division. The ordinary branch below guards against that; this
                // one does not.
                cenaPoRab = valueRaw.divideStd(quantity, 4);
            } else if (!quantity.isZero()) {
                // Zwykła pozycja, sprzedaż produktu ze zwykłym rabatem.
                INumber valueRaw = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("TotalBrutto")));
                valueRab = valueRaw;
                cenaPoRab = valueRaw.divideStd(quantity, 4);
                // Without a discount the unit price is taken from the netto of Price rather than
                // from the line value divided by the quantity, which avoids rounding drift from
                // that division.
                if (procentRabatu.isZero()) {
                    cenaPoRab = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, price.asBigDecimal()));
                }
            }

            int receiptTypeInt = record.getFieldIntegerValue("ProductType");
            int pctProdType = new Pcm72ProductType(receiptTypeInt).getPcmType();

            // Jeżeli to pozycja zwrotna towaru, to wygeneruj wartość ujemną.
            if (isRefundFlag && pctProdType == 1) {
                // Pozycja Zwrotna
                valueRab = valueRab.negate();
            }

            struct.addBigDecimalValue("RabatProc", procentRabatu.asBigDecimal());
            struct.addBigDecimalValue("CenaPoRab", cenaPoRab.asBigDecimal());
            struct.addBigDecimalValue("Wartosc", valueRab.asBigDecimal());

            // Cena detaliczna (Z ReceiptItems)
            if (record.getFieldObjectValue("SellPrice") == null) {
                struct.addBigDecimalValue("CenaDet", computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("BasePrice")));
            } else {
                struct.addBigDecimalValue("CenaDet", computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("SellPrice")));
            }

            // CenaMag i Stawka VAT
            INumber cenaMagazynowa = stockPricesMap.get(towarId);
            if (cenaMagazynowa == null) {
                cenaMagazynowa = TNumbersFactory.ZERO;
            }

            struct.addBigDecimalValue("CenaMag", cenaMagazynowa.asBigDecimal());

            // Stawka VAT
            // W zależności od typu stawki vata należy przypisać ujemną wartość do pola Stawka, patrz dokumentacja UDR.
            int stawkaVatInt = 0;
            switch (specStawka) {
                case ssvStandard: {
                    INumber vatRate = TNumbersFactory.createNumber(vatRateValue);
                    // Moving the decimal point by two turns the rate into an integer; for example
                    // 0.23 becomes 23. This assumes VatRateValue is given as a fraction.
                    vatRate = vatRate.moveDecimalPoint(2);
                    stawkaVatInt = vatRate.asInt();
                    break;
                }
                case ssvTaxFree: {
                    // The negative Stawka codes mark special VAT rates in UDR: -1 marks tax free
                    // and -3 marks the technical zero rate.
                    stawkaVatInt = -1;
                    break;
                }
                case ssvZeroTechniczne: {
                    stawkaVatInt = -3;
                    break;
                }
            }

            struct.addIntegerValue("Stawka", stawkaVatInt);

            // Ilość w zgrzewce - zawsze 0
            struct.addBigDecimalValue("Ilewzgrzewce", BigDecimal.ZERO);

            // TypTowaru
            // Netto i Podatek liczone są z ceny magazynowej.
//<editor-fold defaultstate="collapsed" desc="Magazynowanie: przypisanie PozDok netto/podatek">
            struct.addIntegerValue("TypTowaru", pctProdType);

            // Netto and Podatek are based on the stock price, not the selling price; for example a
            // stock price of 2.50 times a quantity of 3 gives a Netto of 7.50, rounded to two
            // places.
            INumber magValue = cenaMagazynowa.multiply(quantity);
            magValue = magValue.round(2);
            INumber stawkaVat = TNumbersFactory.createNumber(vatRateValue);
            INumber podatek = computeVatFromNetto(specStawka, stawkaVat, magValue);
            struct.addBigDecimalValue("Netto", magValue.asBigDecimal());
            struct.addBigDecimalValue("Podatek", podatek.asBigDecimal());
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Obsługa pól ReceiptItemFieldRelatedInfo i ...Ext (kody na zamówienie)"> 
            boolean specialExpansionAtTagTyp36 = (tagTyp == 36);
            // The receipt item reference is built only for tag type 36. When both info fields are
            // present, ReceiptItemRelatedInfo wins and its prefix is always "D".
            if (specialExpansionAtTagTyp36 && (record.hasField("ReceiptItemRelatedInfo") || record.hasField("ReceiptItemRelatedInfoExt"))) {
                // ReceiptItemRelatedInfo ma zawsze prefix "D", ReceiptItemRelatedInfoExt podaje własny prefix.
                UdrStruct ctrlFieldInfoNest = null;
                String dbTablePrefix = null;
                if (record.hasField("ReceiptItemRelatedInfo")) {
                    ctrlFieldInfoNest = record.getFieldStructValue("ReceiptItemRelatedInfo");
                    dbTablePrefix = "D";
                } else {
                    ctrlFieldInfoNest = record.getFieldStructValue("ReceiptItemRelatedInfoExt");
                    dbTablePrefix = ctrlFieldInfoNest.getFieldStringValue("ReceiptExternalTablePrefix");
                }
                String danePozycjiParagonuStr = createDanePozycjiParagonuStr(
                        dbTablePrefix,
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptExternalId"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptItemExternalId"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptNr"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptDateStr"),
                        ctrlFieldInfoNest.getFieldIntegerValue("ReceiptSystemNumber"),
                        ctrlFieldInfoNest.getFieldIntegerValue("ReceiptPrinterNumber"));
                struct.addStringValue("DanePozycjiParagonu", danePozycjiParagonuStr);
            }
//</editor-fold> 

            // Obsłuż pole LinkItemToOrderFromCustomerItem.
            if (record.hasField("LinkItemToOrderFromCustomerItem")) {
                if (record.getFieldStringValue("LinkItemToOrderFromCustomerItem") != null) {
                    struct.addStringValue("PowiazanieWieluPozycji1", record.getFieldStringValue("LinkItemToOrderFromCustomerItem"));
                }
            }

            result.add(struct);
        }
        return result;
    }

    /**
     * This produces seven fields separated by semicolons, always in the same order. Null parts
     * come out as the text "null", so for example a null printer number ends the string with
     * ";null".
     */
    public static String createDanePozycjiParagonuStr(String tablePrefix, String extReceiptId, String extReceiptItemId, String receiptNr, String receiptDateStr, Integer systemNumber, Integer printerNumber) {
        String danePozycjiParagonuStr = "";
        danePozycjiParagonuStr = danePozycjiParagonuStr + tablePrefix + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + extReceiptId + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + extReceiptItemId + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + receiptNr + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + receiptDateStr + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + String.valueOf(systemNumber) + ";";
        danePozycjiParagonuStr = danePozycjiParagonuStr + String.valueOf(printerNumber);
        return danePozycjiParagonuStr;
    }

    /**
     * This reads the product type from the product record in the database and throws a
     * UdrException when no product has the given id.
     */
    private static int getProductType(int towarId, ISqlDbResource sqlDbResource) throws ESqlDbException, UdrException {
        UdrStruct rekProduct = TPcmTowar.readTowarRecordByTowid(towarId, sqlDbResource, false);

        if (rekProduct == null) {
            throw new UdrException("Brak towaru w bazie o id = " + towarId);
        }

        int receiptTypeInt = rekProduct.getFieldIntegerValue("TypTowaru");
        return receiptTypeInt;
    }

    private static ArrayList<TBasicUdrStruct> fillPozDokRefund(
            UdrTable table,
            PcmRetailDocAspects docAspects,
            ISqlDbResource sqlDbResource,
            HashMap<Integer, INumber> pricesMap,
            HashMap<Integer, INumber> stockPricesMap,
            int pcmRetailDocMode,
            ArrayList<Pcm72PozDok> pozDok
    ) throws NumberFormatException, UdrException, ESqlDbException {

        ArrayList<TBasicUdrStruct> result = new ArrayList<>();

        for (int i = 0; i < table.getCount(); i++) {
            TBasicUdrStruct struct = new TBasicUdrStruct();
            UdrStruct record = (UdrStruct) table.getValue(i);

            // Identyfikator towaru - towid
            int towarId = docAspects.getKeyMapping().getPcmTowId(record.getFieldStringValue("ProductExtId"));

            // Jeżeli pole ExternalId jest wypełnione liczbą, to jest ona numerem pozycji (Kolejnosc),
            // w przeciwnym razie numerem jest kolejny numer pozycji liczony od 1.
            String externalIdStr = record.getFieldStringValue("ExternalId");
            int referenceToExternalIdNo = i + 1;
            if (externalIdStr != null && externalIdStr.length() > 0) {
                try {
                    referenceToExternalIdNo = Integer.parseInt(externalIdStr);
                } catch (Throwable th) {
                    // Ekstern ID nie jest liczbą, zastosuj numer pozycji.
                }
            }

            struct.addIntegerValue("Kolejnosc", referenceToExternalIdNo);
            struct.addIntegerValue("nrPozycji", i + 1);

            struct.addIntegerValue("Towid", towarId);

            // Typ pozycji
            struct.addIntegerValue("TypPoz", pcmRetailDocMode);

            // Poziom cen
            struct.addIntegerValue("PoziomCen", 1);

            // ilosc
            struct.addBigDecimalValue("IloscPlus", record.getFieldBigDecimalValue("Quantity"));

            // Wartość netto pozycji paragonu.
            struct.addBigDecimalValue("Wartosc", record.getFieldBigDecimalValue("TotalNetto"));

            // Metoda rozchodu - pole metoda (metoda wyceny) 
            struct.addIntegerValue("Metoda", Pcm72PozDokMetoda.metJakFaktura.asInt());
            // Typtowaru
            struct.addIntegerValue("TypTowaru", 1); // "Towar" jako wartość domyślna.

            // Wypełnij receiptItemId aby sparować pozycje.
            struct.addIntegerValue("ReceiptItemId", record.getFieldIntegerValue("ReceiptItemId"));
            // Informacja o pozycji oryginalnej dla zwrotów.
            if (record.hasField("OrgItemIndex")) {
                // Numery pozycji dokumentu zaczynają się od 1, stąd + 1.
                struct.addIntegerValue("OrgKolejnosc", record.getFieldIntegerValue("OrgItemIndex") + 1);
            }

            // Kod kreskowy
            if (record.hasField("Barcode")) {
                struct.addStringValue("KodKreskowy", record.getFieldStringValue("Barcode"));
            }

            // Obsługa LOTów
            struct.addBooleanValue("IsLotClear", record.getFieldBooleanValue("IsLotClear"));

            INumber basePrice = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("BasePrice"));
            INumber price = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("Price"));

            boolean cenaZewnetrzna = false;

            // Unlike fillPozDok, this path calls pricesMap directly, so pricesMap must not be null
            // here.
            INumber cenaRecznaZewnetrzna = pricesMap.get(i);
            if (cenaRecznaZewnetrzna != null) {
                price = TNumbersFactory.createNumber(cenaRecznaZewnetrzna);
                cenaZewnetrzna = true;
            }

            boolean taxFreeFlag = record.getFieldBooleanValue("VatRateTaxFree");
            BigDecimal vatRateValue = record.getFieldBigDecimalValue("VatRateValue");
            TPcmSpecStawkaVat specStawka = getVatType(taxFreeFlag, vatRateValue);

            // W CenaDomyslna i CenaPrzedRab wpisywana jest cena z pola "BasePrice".
            // Pole BasePrice jest polem brutto, a w PCMie -> w DOKUMENTACH pola CenaxXXX są polami netto.
            struct.addBigDecimalValue("CenaDomyslna", computeNettoFromBrutto(specStawka, vatRateValue, basePrice.asBigDecimal()));
            struct.addBigDecimalValue("CenaPrzedRab", computeNettoFromBrutto(specStawka, vatRateValue, basePrice.asBigDecimal()));

            // Procent Rabatu
            INumber procentRabatu = toINumber();
            if (cenaZewnetrzna == false) {
                switch (record.getFieldIntegerValue("discounttype")) {
                    case 1: { // Rabat proc.
                        procentRabatu = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("DiscountValue")).divideStd(TNumbersFactory.HUNDRED, 4);
                        break;
                    }
                    case 2: { // Wartość rabatu
                        INumber totalPrice = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("TotalBrutto"));
                        INumber discountValue = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("DiscountValue"));
                        INumber totalUnDiscounted = totalPrice.add(discountValue);
                        if (totalUnDiscounted.isZero()) {
                            // In the refund path a zero undiscounted total gives no discount,
                            // where fillPozDok gives a full discount of ONE.
                            procentRabatu = TNumbersFactory.ZERO;
                        } else {
                            procentRabatu = discountValue.divideStd(totalUnDiscounted, 4);
                        }

                        break;
                    }
                }
            }

            // CenaPoRab
            INumber priceNetto = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, price.asBigDecimal()));
            // This first price after discount comes from Price; it is kept as the final result
            // only when a manual price was given or when the TotalBrutto conversion below throws.
            INumber valueRab = priceNetto.subtract(TNumbersFactory.createNumber(procentRabatu).multiply(priceNetto));
            valueRab = valueRab.round(4);

            INumber quantity = toINumber(record.getFieldBigDecimalValue("Quantity"));
            INumber totalNetto = valueRab.multiply(quantity);

            TNumbersFactory.createNumber(computeVatFromNetto(specStawka, TNumbersFactory.createNumber(vatRateValue), totalNetto)).round(2);

            price = valueRab;
            valueRab = totalNetto;

            // Bez ceny zewnętrznej wartość i cena po rabacie liczone są z TotalBrutto.
            if (cenaZewnetrzna == false) {
                try {
                    // Without a manual price, the value becomes the netto of TotalBrutto rounded
                    // to four places, and the unit price becomes that value divided by the
                    // quantity, unless the quantity is zero.
                    INumber referenceTotalBruttoInPlnAfterVatRefundCorrection = TNumbersFactory.createNumber(computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("TotalBrutto"))).round(4);

                    INumber roundedTotalBruttoInPln = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("TotalBrutto")).round(2);

                    roundedTotalBruttoInPln.subtract(referenceTotalBruttoInPlnAfterVatRefundCorrection);

                    valueRab = referenceTotalBruttoInPlnAfterVatRefundCorrection;

                    if (!quantity.isZero()) {
                        price = valueRab.divideStd(quantity, 4);
                    }
                } catch (ArithmeticException aex) {
                    // Zostają wartości wyliczone z ceny.
                }
            }

            struct.addBigDecimalValue("RabatProc", procentRabatu.asBigDecimal());
            struct.addBigDecimalValue("CenaPoRab", price.asBigDecimal());
            struct.addBigDecimalValue("Wartosc", valueRab.asBigDecimal());

            // Cena detaliczna (Z ReceiptItems)
            if (record.getFieldObjectValue("SellPrice") == null) {
                struct.addBigDecimalValue("CenaDet", computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("BasePrice")));
            } else {
                struct.addBigDecimalValue("CenaDet", computeNettoFromBrutto(specStawka, vatRateValue, record.getFieldBigDecimalValue("SellPrice")));
            }

            // CenaMag i Stawka VAT
            INumber cenaMagazynowa = stockPricesMap.get(struct.getFieldIntegerValue("Towid"));
            if (cenaMagazynowa == null) {
                cenaMagazynowa = TNumbersFactory.ZERO;
            }

            // The first existing document line with the same product and an equal price after
            // discount supplies the stock price, which is also written back into stockPricesMap
            // for the product.
            for (int itr = 0; itr < pozDok.size(); itr++) {
                // Szukaj pozycji tego towaru o tej samej cenie po rabacie.
                Pcm72PozDok currentPozycja = pozDok.get(itr);
                // compareTo is used rather than equals, so prices that differ only in scale, for
                // example 2.5 and 2.50, still match.
                if (currentPozycja.getTowId() == towarId && currentPozycja.getCenaPoRab().compareTo(price) == 0) {
                    cenaMagazynowa = currentPozycja.getCenaMag();
                    stockPricesMap.put(struct.getFieldIntegerValue("Towid"), cenaMagazynowa);
                    break;
                }
            }

            struct.addBigDecimalValue("CenaMag", cenaMagazynowa.asBigDecimal());

            // Stawka VAT
            // W zależności od typu stawki vata należy przypisać ujemną wartość do pola Stawka, patrz dokumentacja UDR.
            int stawkaVatInt = 0;
            switch (specStawka) {
                case ssvStandard: {
                    INumber vatRate = TNumbersFactory.createNumber(vatRateValue);
                    vatRate = vatRate.moveDecimalPoint(2);
                    stawkaVatInt = vatRate.asInt();
                    break;
                }
                case ssvTaxFree: {
                    stawkaVatInt = -1;
                    break;
                }
                case ssvZeroTechniczne: {
                    stawkaVatInt = -3;
                    break;
                }
            }

            struct.addIntegerValue("Stawka", stawkaVatInt);

            // Ilość w zgrzewce - zawsze 0
            struct.addBigDecimalValue("Ilewzgrzewce", BigDecimal.ZERO);

            // TypTowaru
            // Dla usługi netto i podatek są puste, w pozostałych przypadkach liczone z ceny magazynowej.
//<editor-fold defaultstate="collapsed" desc="Magazynowanie: przypisanie PozDok netto/podatek">
            int receiptTypeInt = 0;
            // The product type from the receipt is translated by Pcm72ProductType, while the value
            // read from the database is used as it is; a missing product in the database throws.
            if (record.hasField("ProductType") && record.getFieldIntegerValue("ProductType") != null) {
                receiptTypeInt = record.getFieldIntegerValue("ProductType");
                receiptTypeInt = new Pcm72ProductType(receiptTypeInt).getPcmType();
            } else {
                receiptTypeInt = getProductType(towarId, sqlDbResource);
            }
            struct.addIntegerValue("TypTowaru", receiptTypeInt);

            // Services get null for netto and podatek, so they carry no stock value.
            if (TRetailProductFactory.convertType(receiptTypeInt) == IProduct.ProductType.SERVICE) {
                // Nie przypisuj wartości...
                struct.addBigDecimalValue("netto", null);
                struct.addBigDecimalValue("podatek", null);
            } else {
                INumber magValue = cenaMagazynowa.multiply(quantity);
                magValue = magValue.round(2);
                INumber stawkaVat = TNumbersFactory.createNumber(vatRateValue);
                INumber podatek = computeVatFromNetto(specStawka, stawkaVat, magValue);
                // The refund path writes these keys in lower case ("netto", "podatek"), while
                // fillPozDok writes "Netto" and "Podatek".
                struct.addBigDecimalValue("netto", magValue.asBigDecimal());
                struct.addBigDecimalValue("podatek", podatek.asBigDecimal());
            }
//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Obsługa pól ReceiptItemFieldRelatedInfo i ...Ext (kody na zamówienie)">            
            if (record.hasField("ReceiptItemRelatedInfo") || record.hasField("ReceiptItemRelatedInfoExt")) {
                // ReceiptItemRelatedInfo ma zawsze prefix "D", ReceiptItemRelatedInfoExt podaje własny prefix.
                UdrStruct ctrlFieldInfoNest = null;
                String dbTablePrefix = null;
                if (record.hasField("ReceiptItemRelatedInfo")) {
                    ctrlFieldInfoNest = record.getFieldStructValue("ReceiptItemRelatedInfo");
                    dbTablePrefix = "D";
                } else {
                    ctrlFieldInfoNest = record.getFieldStructValue("ReceiptItemRelatedInfoExt");
                    dbTablePrefix = ctrlFieldInfoNest.getFieldStringValue("ReceiptExternalTablePrefix");
                }
                String danePozycjiParagonuStr = createDanePozycjiParagonuStr(
                        dbTablePrefix,
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptExternalId"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptItemExternalId"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptNr"),
                        ctrlFieldInfoNest.getFieldStringValue("ReceiptDateStr"),
                        ctrlFieldInfoNest.getFieldIntegerValue("ReceiptSystemNumber"),
                        ctrlFieldInfoNest.getFieldIntegerValue("ReceiptPrinterNumber"));
                struct.addStringValue("DanePozycjiParagonu", danePozycjiParagonuStr);
            }
//</editor-fold> 

            result.add(struct);
        }
        return result;
    }

}
