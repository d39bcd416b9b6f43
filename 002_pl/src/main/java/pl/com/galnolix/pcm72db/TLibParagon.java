/*
 * Turns a point-of-sale message structure into a receipt record and writes it to the receipt table
 * through the given database resource. writeDocument calls przygotuj, which returns null when the
 * message has no customer card number; otherwise it adds a reference string built by
 * getReceiptInfo and inserts the record. przygotuj fills the header: currency and payment amounts
 * come from getCurrencyInfo, line items and their loyalty rules from getProductInfo, cashier text
 * from getCashierInfo, and totals and deposits straight from message fields. UdrException from the
 * message accessors is rethrown as ESqlDbException.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigInteger;

import pl.com.galnolix.pcm72dataexchange.PcmValueDiscount;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TLibParagon {

    /**
     * Returns the receipt id after insert, or -1 when the message carries no card number; any
     * exception, including a NumberFormatException from item parsing, is wrapped in one
     * ESqlDbException.
     */
    public static int writeDocument(
            UdrStruct pcmMessage, 
            int posId, 
            int receiptType,
            int recNumber,
            ISqlDbResource cDb,
            String signature
            ) throws ESqlDbException {
        
        final int error = -1;
        
        try {
            
            Pcm72ParagonWrite pcmParagonWrite = przygotuj(pcmMessage, posId, receiptType, cDb, signature);

            if (pcmParagonWrite == null) {
                return error;
            }

            // The reference uses the message's own posid and SystemNumber, not the posId
            // parameter, with recNumber as its third part.
            String pRef = getReceiptInfo(pcmMessage, recNumber);
            pcmParagonWrite.setCechyPar(pRef);

            pcmParagonWrite.insert(cDb, false);

            return pcmParagonWrite.getParId();
        }
        catch (Exception e) {
            throw new ESqlDbException("Zapis dokumentu do tablicy paragon", e);
        }
    }
    
    
    /**
     * The card check runs first, so a message without a card number returns null before currencies
     * or items are read. The amount returned by getCurrencyInfo is not used here; the header total
     * comes from totalToPay.
     */
    public static Pcm72ParagonWrite przygotuj(
            UdrStruct pcmMessage, 
            int posId, 
            int receiptType,
            ISqlDbResource cDb,
            String signature
            ) throws ESqlDbException {
        
        try {
            
            String customerExtId = getCustomerCardNumber(pcmMessage);
            if (customerExtId.length() == 0) {
                return null;
            }
            
            // One discount helper serves the whole message; getProductInfo moves it to each item
            // index in turn.
            PcmValueDiscount pcmValueDiscount = new PcmValueDiscount(pcmMessage, true);

            Pcm72ParagonWrite pcmParagonWrite = new Pcm72ParagonWrite(signature);

            UdrTable currencyInfo = pcmMessage.getFieldTableValue("CurrencyInfo");
            getCurrencyInfo(currencyInfo, pcmParagonWrite);

            UdrTable productSet = pcmMessage.getFieldTableValue("DocItems");
            getProductInfo(productSet, pcmParagonWrite, pcmValueDiscount);

            // The register id comes from the caller, not from the message's posid field.
            int KasaId = posId;
            pcmParagonWrite.setKasaId(KasaId);

            pcmParagonWrite.setTypPar(receiptType);

            pcmParagonWrite.setKodKarty(customerExtId);

            // Data i czas dokumentu
            pcmParagonWrite.setDataCzas(TDateTimeFactory.createDateTime(pcmMessage.getFieldDateValue("DateTime")));

            String operatorExtId = pcmMessage.getFieldStringValue("OperatorExtId");
            // An operator that is not found gives an empty cashier string rather than an error.
            pcmParagonWrite.setKasjer(getCashierInfo(operatorExtId, cDb));

            // Operacje na dokumencie
            pcmParagonWrite.addRabat(pcmMessage.getFieldBigDecimalValue("totalDiscount"));
            pcmParagonWrite.addBrutto(pcmMessage.getFieldBigDecimalValue("totalToPay"));

            // Kaucje
            pcmParagonWrite.addOpakWyd(pcmMessage.getFieldBigDecimalValue("DepositSold"));
            pcmParagonWrite.addOpakZwr(pcmMessage.getFieldBigDecimalValue("DepositReturned"));

            return pcmParagonWrite;

        } catch (UdrException ex) {
            throw new ESqlDbException("Zapis dokumentu do tablicy paragon", ex);
        }
        
    }
        
    
    /**
     * Builds one receipt item per DocItems row, in row order, and adds it to the write object.
     * Amounts come from the discount helper, and a zero from the helper falls back to the row's
     * own TotalDiscount or TotalBrutto. A non-numeric ProductExtId or rule id makes the method
     * throw.
     */
    public static void getProductInfo(UdrTable productSet, Pcm72ParagonWrite pcmParagonWrite, PcmValueDiscount pcmValueDiscount) throws UdrException {
        
        for (int i=0; i<productSet.getCount(); i++) {
            
            UdrStruct str = (UdrStruct)productSet.getValue(i);
            
            // The helper must point at this row before the two amount calls below.
            pcmValueDiscount.setItemKey(i);
            
            int ProductExtId = TNumbersFactory.createNumber(str.getFieldStringValue("ProductExtId")).asInt();
            int ProductType = new Pcm72ProductType(str.getFieldIntegerValue("ProductType")).getPcmType();
            
            INumber Ilosc = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("Quantity"));
            // The VAT rate is scaled by 100 and truncated to int, so a rate value of 8 is stored
            // as 800.
            int Stawka = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("VatRateValue")).multiply(TNumbersFactory.HUNDRED).asInt();
            // A tax-free item always gets -1, whatever its rate value.
            if (str.getFieldBooleanValue("VatRateTaxFree")) {
                // Stawka Vat zwolniona
                Stawka = -1;
            }            
            
            // Czy zwrot
            boolean czyZwrot = str.getFieldBooleanValue("IsReturn");
            
            // PcmValueDiscount
            INumber RabatKwot = pcmValueDiscount.getRabatKwotowy(Ilosc, TNumbersFactory.createNumber(str.getFieldBigDecimalValue("BasePrice")));
            INumber WartoscBrutto = pcmValueDiscount.getWartoscBrutto(Ilosc);
            
            // A helper discount of exactly zero is indistinguishable from no helper discount, so
            // the row value is used in both cases.
            if (RabatKwot.isZero()) {
                
                // Pobierz rabat z pozycji
                RabatKwot = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("TotalDiscount"));
            }
            
            if (WartoscBrutto.isZero()) {
                
                // Pobierz wartosc brutto z pozycji
                WartoscBrutto = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("TotalBrutto"));
            }
            
            // Type 2 gives item type 3 whether or not it is a return; type 1 gives 2 for a return
            // and 1 otherwise; any other type leaves 0. Example: a type-1 return of 2 units worth
            // 10.00 is stored with quantity -2 and value -10.00, while the discount keeps its
            // sign.
            int TypPozPar = 0;
            
            if (ProductType == 2) {
                TypPozPar = 3;
            } else if (ProductType == 1 && czyZwrot) {
                // Jezeli jest zwrotem
                TypPozPar = 2;
                Ilosc = Ilosc.negate();
                WartoscBrutto = WartoscBrutto.negate();
            } else if (ProductType == 1 && !czyZwrot) {
                // Jezeli nie ma zwrotu
		TypPozPar = 1;
            }

            
            Pcm72PozPar pcmPozPar = new Pcm72PozPar();
            
            pcmPozPar.setTypPozPar(TypPozPar);
            pcmPozPar.setTowid(ProductExtId);
            pcmPozPar.setStawka(Stawka);
            pcmPozPar.setIlosc(Ilosc);
            pcmPozPar.setRabatKwot(RabatKwot);
            pcmPozPar.setWartoscBrutto(WartoscBrutto);
            pcmPozPar.setReceiptItemId(str.getFieldIntegerValue("receiptitemid"));
            
            String pcLoyalty = "PcLoyaltyInfo";
            // The loyalty table is optional; an absent or empty table adds no rules.
            if (str.hasField(pcLoyalty) && 
                    str.getFieldTableValue(pcLoyalty).getCount()>0) {
                
                // Reguly na pozycji paragonu
                UdrTable pcLoyaltyInfo = str.getFieldTableValue(pcLoyalty);
                for(int k=0; k<pcLoyaltyInfo.getCount(); k++){
                    
                    UdrStruct pcLoyaltyStruct = (UdrStruct)pcLoyaltyInfo.getValue(k);
                    
                    String BattRuleExtId = UdrGetter.getFieldAsString(pcLoyaltyStruct, "ExternalRuleId");
                    // Rule ids starting with P are skipped; any other id must parse as int,
                    // otherwise Integer.parseInt throws and the whole message fails.
                    if (!BattRuleExtId.startsWith("P")) {
                        
                        Pcm72RegulaPozPar pcmRegulaPozPar = new Pcm72RegulaPozPar();
                        
                        int BattRuleId = Integer.parseInt(BattRuleExtId);
                        pcmRegulaPozPar.setRegulaId(BattRuleId);

                        String Tekst = UdrGetter.getFieldAsString(pcLoyaltyStruct, "Str1");

                        int Typ = UdrGetter.getFieldAsInt(pcLoyaltyStruct, "Type");

                        INumber Wartosc = TNumbersFactory.createNumber(UdrGetter.getFieldAsBigDecimal(pcLoyaltyStruct, "Number1"));

                        pcmRegulaPozPar.setTekst(Tekst);
                        pcmRegulaPozPar.setTyp(Typ);
                        pcmRegulaPozPar.setWartosc(Wartosc);

                        pcmPozPar.addRegulaPozPar(pcmRegulaPozPar);
                    }
                }
            }
            

            // The item is added only after all its rules are attached.
            pcmParagonWrite.addItem(pcmPozPar);
        }
    }
    

    /**
     * Walks the currency rows and returns the sum of all amounts recorded, each taken net of
     * change. A non-default currency row adds one currency entry plus its domestic value; the
     * default row is split by payment form. Example: a cash form with Value 100 and Change 15
     * records 85 as cash and adds 85 to the total.
     */
    public static INumber getCurrencyInfo(UdrTable currencyInfo, Pcm72ParagonWrite pcmParagonWrite) throws UdrException {
       
        INumber doZaplaty = TNumbersFactory.ZERO;
        
        for(int i=0; i<currencyInfo.getCount(); i++){
            
            UdrStruct str = (UdrStruct)currencyInfo.getValue(i);
            
            // Waluty i formy płatności
            String currencyWalId = str.getFieldStringValue("CurrencyExtId");
            boolean isCurrencyDefault = str.getFieldBooleanValue("IsDefault");
            
            if (!isCurrencyDefault) {
                    
                // A non-default currency needs a numeric CurrencyExtId.
                int WalutaPl = TNumbersFactory.createNumber(currencyWalId).asInt();

                INumber Kurs = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("CurrencyRate"));

                INumber ValueFinal = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("Total"));
                INumber Change = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("Change"));
                // The domestic net amount: Total 50 with Change 5 gives 45.
                ValueFinal = ValueFinal.subtract(Change); 

                INumber ValueFinalOryg = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("TotalInCurrency"));
                INumber ChangeOryg = TNumbersFactory.createNumber(str.getFieldBigDecimalValue("ChangeInCurrency"));
                // The same net amount in the foreign currency, kept beside the domestic one.
                ValueFinalOryg = ValueFinalOryg.subtract(ChangeOryg); 

                pcmParagonWrite.addCurrency(WalutaPl, Kurs, ValueFinalOryg, ValueFinal);

                // Pobrano w walucie krajowej
                pcmParagonWrite.addWaluty(ValueFinal);

                doZaplaty = doZaplaty.add(ValueFinal);

            } 
            else {
                
                UdrTable paymentForms = str.getFieldTableValue("PaymentForms");
                
                for(int k=0; k<paymentForms.getCount(); k++){
                    
                    UdrStruct strPayment = (UdrStruct)paymentForms.getValue(k);
                    
                    // 0 - keszka
                    // 1 - karta
                    // 2 - karta +
                    // 3 - czek
                    // 4 - bon
                    // 5 - przelew
                    // 6 - inne
                    int PaymentformTypePl = strPayment.getFieldIntegerValue("paymentformtype");
                    
                    INumber PayValue = TNumbersFactory.createNumber(strPayment.getFieldBigDecimalValue("Value"));
                    INumber Change = TNumbersFactory.createNumber(strPayment.getFieldBigDecimalValue("Change"));
                    PayValue = PayValue.subtract(Change); 

                    if (PaymentformTypePl == 0) { // keszka
                        
                        pcmParagonWrite.addGotowka(PayValue);
                        doZaplaty = doZaplaty.add(PayValue);
                        
                    } else if (PaymentformTypePl == 1) { // karta
                        
                        pcmParagonWrite.addKarta(PayValue);
                        doZaplaty = doZaplaty.add(PayValue);
                        
                    } else if (PaymentformTypePl == 2) { // karta +
                        
                        pcmParagonWrite.addKarta(PayValue);
                        doZaplaty = doZaplaty.add(PayValue);

                    } else if (PaymentformTypePl == 3) { // czek
                        
                        pcmParagonWrite.addCzek(PayValue);
                        doZaplaty = doZaplaty.add(PayValue);
                        
                    } else if (PaymentformTypePl == 4) { // bon
                        
                        pcmParagonWrite.addBony(PayValue);
                        doZaplaty = doZaplaty.add(PayValue);
                        
                    } else if (PaymentformTypePl == 5) { // przelew
                        
                        pcmParagonWrite.addPrzelew(PayValue);
                        doZaplaty = doZaplaty.add(PayValue);

                    } else if (PaymentformTypePl == 6) { // inne
                        
                        pcmParagonWrite.addInneFPlat(PayValue);
                        doZaplaty = doZaplaty.add(PayValue);
                    }
                }
            }
        }
        
        return doZaplaty;
    }
    
    
    /**
     * Formats the cashier as N: plus the cashier number padded to 3 digits and I: plus the
     * operator id padded to 9; cashier number 7 and id 42 give "N:007 I:000000042". An unknown
     * operator returns an empty string. NumberFormatException and UdrException are rethrown as
     * ESqlDbException with the same message.
     */
    public static String getCashierInfo(String operatorExtId, ISqlDbResource cDb) throws ESqlDbException {
        
        String result = "";
        try {
            
            int operatorId = TNumbersFactory.createNumber(operatorExtId).asInt();
            UdrStruct operator = TPcmUzytkownik.readOperator(operatorId, cDb, false);
            if (operator != null) {
                result = "N:" + addStringLEFT("" + operator.getFieldIntegerValue("NrKasjera"), "0", 3) + 
                        " I:" + addStringLEFT("" + operatorId, "0", 9);
            }
        } catch (NumberFormatException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        
        return result;
    }
    
    
    public static String getReceiptInfo(UdrStruct pcmMessage, int recNumber) throws UdrException {
        
        int posId =  pcmMessage.getFieldIntegerValue("posid");
        int recNumberP =  pcmMessage.getFieldIntegerValue("SystemNumber");

        return getReceiptInfo(posId, recNumberP, recNumber);
    }

    
    /**
     * Pads the parts to 4, 12 and 12 digits: 3, 1234 and 56 give "Z:0003 P:000000001234
     * P2:000000000056". Longer numbers are kept whole, not cut.
     */
    public static String getReceiptInfo(int posId, int docNum, int recNumber) throws UdrException {
        
        return "Z:" + addStringLEFT("" + posId, "0", 4) +
                " P:" + addStringLEFT("" + docNum, "0", 12) +
                " P2:" + addStringLEFT("" + recNumber, "0", 12);
    }
    
    
    /**
     * A non-empty cccustomernumber always wins; otherwise, when CustomerExtId is non-empty,
     * customercardcode is returned, which may itself be empty; with neither, the result is empty.
     * Absent fields count as empty.
     */
    public static String getCustomerCardNumber(UdrStruct pcmMessage) throws UdrException {
                
        // Numer karty: najpierw cccustomernumber,
        // a przy niepustym CustomerExtId - customercardcode
        
        String customerExtId = "";
        if (pcmMessage.hasField("CustomerExtId")) {
            
            customerExtId = stringOrNull(pcmMessage.getFieldStringValue("CustomerExtId"));
        }
        
        String customercardcode = "";
        if (pcmMessage.hasField("customercardcode")) {
            
            customercardcode = stringOrNull(pcmMessage.getFieldStringValue("customercardcode"));
        }
        
        String cccustomernumber = "";
        if (pcmMessage.hasField("cccustomernumber")) {

            cccustomernumber = stringOrNull(pcmMessage.getFieldStringValue("cccustomernumber"));

            // Usuniecie zer wiodacych z numeru karty
            if (cccustomernumber != null
                    && cccustomernumber.startsWith("0")) {
                
                try {
                    
                    // Round-tripping through BigInteger drops leading zeros, so "000123" becomes
                    // "123" and "000" becomes "0"; a non-numeric value throws and is kept as it
                    // was.
                    BigInteger bi = new BigInteger(cccustomernumber);
                    cccustomernumber = bi.toString();
                }
                catch(Throwable e) {
                    // Ignoruj blad
                }
            }
        }
        
                                
        String customerExtIdx = "";
        if (cccustomernumber.length() > 0) {
            customerExtIdx = cccustomernumber;
        }
        else if (customerExtId.length() > 0) {
            customerExtIdx = customercardcode;
        }
        
        return customerExtIdx;
    }
    
    
    /**
     * Maps null to an empty string so the length checks above never see null.
     */
    private static String stringOrNull(String s) {
        
        if (s != null) {
            return s;
        }
        else {
            return "";
        }
    }
    
    
    /**
     * Prepends addon once for each character s is short of count; "42" with "0" and 9 gives
     * "000000042". Strings already at or over count come back unchanged.
     */
    private static String addStringLEFT(String s, String addon, int count) {

        int sc = 0;
        String result = s;

        if (result != null) {
            sc = result.length();
        }
        
        for (int i=0; i<count-sc; i++) {
            result = addon + result;
        }

        return result;
    }

}
