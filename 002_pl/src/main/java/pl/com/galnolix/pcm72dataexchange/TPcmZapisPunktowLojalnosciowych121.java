/*
 * Writes loyalty data for one document, and optionally one receipt, from a UdrStruct into the
 * database. writePointsLoyaltySystemOnPCM121 turns each row of LoyaltyPointsTable into a
 * Pcm72RegulaDok through the PrepareRegulaDok builders, using prepareRuleId,
 * prepareKolejnoscRegulaDok and prepareRegulaTyp along the way. It stores the built rules and
 * copies each one to the receipt. It then sums points per account and adds those sums through
 * Pcm72KontoLoj. Finally it flags the document and receipt as changed. PrepareRegulaPozDokSzczeg
 * is a separate builder for per-item rule details.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaPar;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDokSzczeg;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zapis punktów lojalnościowych do bazy PC-Market w oparciu o strukturę kont klienta (wersja PCM >= 7.4.121)
 */
public class TPcmZapisPunktowLojalnosciowych121 {
    
    /**
     * parId of -1 means there is no receipt: nothing is written to the receipt tables and the
     * receipt is not flagged. Rows whose rule id cannot be parsed are skipped after logging. An
     * unsupported RuleType on a points or fiscal-present row throws during the first loop, before
     * anything is stored.
     */
    public static void writePointsLoyaltySystemOnPCM121(Integer dokId, Integer parId, UdrStruct loyaltySystemData, IEventJournal journal, String logPrefix, ISqlDbResource dbres) throws UdrException, NumberFormatException, ESqlDbException{

        if (journal!=null) journal.logEvent(Level.INFO,"Zapis punktów do bazy PC-Market w oparciu o strukturę kont klienta (wersja PCM >= 7.4.121) -  dla dokid = "+dokId);

        UdrTable pointsRulesTable=loyaltySystemData.getFieldTableValue("LoyaltyPointsTable");
        // Keys have the form "dokId;regulaId". The value is the last sequence number given to that
        // rule on this document. For example, the first row for rule 7 on document 100 gets 0
        // under "100;7", and a second row for the same rule gets 1.
        HashMap<String,Integer> kolejnoscRegulaDok=new HashMap<>();
        ArrayList<Pcm72RegulaDok> regulaDokList=new ArrayList<>();
        // Every account named by any row starts here at zero. Only accounts present in this map
        // receive point totals later.
        HashMap<Integer,INumber> kontoSuma=new HashMap<>();

        for (int i = 0; i < pointsRulesTable.getCount(); i++) {
            UdrStruct pointsRuleData=(UdrStruct)pointsRulesTable.getValue(i);
            int type = pointsRuleData.getFieldIntegerValue("Type");
            Integer regulaId = prepareRuleId(journal, logPrefix, pointsRuleData);
            if (regulaId != null) {
                String kluczKolejnoscRegulaDok=Integer.toString(dokId)+";"+Integer.toString(regulaId);
                Integer kolejnosc=prepareKolejnoscRegulaDok(kolejnoscRegulaDok, kluczKolejnoscRegulaDok);
                kolejnoscRegulaDok.put(kluczKolejnoscRegulaDok, kolejnosc);
                Integer kontoId = null;
                // The account id must be numeric text; otherwise Integer.valueOf throws the
                // declared NumberFormatException, which aborts the call.
                if(pointsRuleData.hasField("AcccountExternalId") && pointsRuleData.getFieldStringValue("AcccountExternalId").length() > 0) {
                    kontoId = Integer.valueOf(pointsRuleData.getFieldStringValue("AcccountExternalId"));
                }
                if(kontoId != null) {
                    // A repeated account is reset to zero here, but nothing is lost. Sums are only
                    // accumulated in the second loop, after all rows have been read.
                    kontoSuma.put(kontoId, TNumbersFactory.ZERO);
                }
                // Every row gets the same timestamp, taken from the top-level DateTime field
                // rather than from the row.
                IDateTime regulaDokDataCzas = TDateTimeFactory.createDateTime(loyaltySystemData.getFieldDateValue("DateTime"));
                // Type 0 builds a points rule, and type 1 with RuleType 10 builds a fiscal
                // present. Every other row, including type 1 with another RuleType, builds a PCL
                // rule.
                if(type==0) {
                    regulaDokList.add(PrepareRegulaDok.asPointsRule(dokId, pointsRuleData, regulaId, kolejnosc, kontoId, regulaDokDataCzas));
                }
                else if(type==1 && pointsRuleData.getFieldIntegerValue("RuleType")==10) {
                    regulaDokList.add(PrepareRegulaDok.asFiscalPresent(dokId, pointsRuleData, regulaId, kolejnosc, kontoId, regulaDokDataCzas));
                }
                else {
                    regulaDokList.add(PrepareRegulaDok.asPCLRule(dokId, pointsRuleData, regulaId, kolejnosc, kontoId));
                }
            }
        }

        boolean zmiana=false;

        for (Pcm72RegulaDok regulaDok : regulaDokList) {
            if (journal!=null) journal.logEvent(Level.INFO,"Zapis punktów lojalnościowych: dokid = "+regulaDok.getDokId()+" regulaId = "+regulaDok.getRegulaId()+" kolejnosc = "+regulaDok.getKolejnosc()+" wartosc = "+regulaDok.getWartosc()+" tekst = "+regulaDok.getTekst()+" typReguly = "+regulaDok.getTypReguly()+" opcja = "+regulaDok.getOpcja()+" kontoId = "+regulaDok.getKontoId());
            regulaDok.store(true, dbres,false);
            // The type is unboxed for isPointsRule, so a rule whose type was never set is skipped
            // here. Only types 11–15 add to an account. For example, rows worth 5 and 3 points for
            // account 42 give a total of 8.
            if(regulaDok.getTypReguly() != null) {
                if(isPointsRule(regulaDok.getTypReguly())) {
                    if(regulaDok.getKontoId() != null) {
                        if(kontoSuma.containsKey(regulaDok.getKontoId())) {
                            INumber sum = kontoSuma.get(regulaDok.getKontoId()).add(regulaDok.getWartosc());
                            kontoSuma.put(regulaDok.getKontoId(), sum);
                        }
                    }
                }
            }
            // parId is unboxed for this comparison, so it must not be null.
            if (parId!=-1) {
                Pcm72RegulaPar regulaPar = Pcm72RegulaPar.copyFromRegulaDok(parId, regulaDok);
                regulaPar.store(true, dbres,false);
            }
            zmiana=true;//zaznaczyć, jeśli wpisana została jakakolwiek reguła
        }
        boolean fiscalPresentWykorzystany = false;
        // The && operators bind before ||, so either flag, when present and true, selects the
        // fiscal-present path.
        if(loyaltySystemData.hasField("IsfiscalPresentRefund") && loyaltySystemData.getFieldBooleanValue("IsfiscalPresentRefund") 
         ||loyaltySystemData.hasField("IsfiscalPresent") && loyaltySystemData.getFieldBooleanValue("IsfiscalPresent")) {
            UdrTable pointsTable = loyaltySystemData.getFieldTableValue("LoyaltyPointsTable");
            // The fiscal-present handling applies only when the table holds exactly one row.
            if(pointsTable.getCount() == 1) {
                UdrStruct fpLPSTruct = (UdrStruct)pointsTable.getValue(0);
                fiscalPresentWykorzystany = true;
                Integer kontoId=null;
                if(fpLPSTruct.hasField("AcccountExternalId") && fpLPSTruct.getFieldStringValue("AcccountExternalId").length() > 0) {
                    kontoId = Integer.valueOf(fpLPSTruct.getFieldStringValue("AcccountExternalId"));
                }
                
                if(kontoId != null) {
                    // This account's total becomes the row's Discount, replacing what the loop
                    // summed. RuleType 10 maps to 10, outside 11–15, so the loop never counted it.
                    kontoSuma.put(kontoId, TNumbersFactory.createNumber(fpLPSTruct.getFieldBigDecimalValue("Discount")));
                }
            }
        }
        for(Map.Entry<Integer, INumber> entry : kontoSuma.entrySet())     {
            Integer kontoId = entry.getKey();
            INumber suma = entry.getValue();
            // Zero totals are skipped, so accounts that appeared only on non-points rules get no
            // Pcm72KontoLoj write.
            if(!suma.isZero()) {
                Pcm72KontoLoj.dodajPunkty(dbres, kontoId, suma, false);
                zmiana=true;//zaznaczyć, jeśli zostały wpisane punkty lojalnościowe
            }
        }

        //oznaczenie zmiany punktów w dokumencie i paragonie, jeśli dopisano reguły lub wykorzystano fiscal present
        if((zmiana && regulaDokList.size()>0) || fiscalPresentWykorzystany) {
            // This is reached when at least one rule was stored, or when the single-row
            // fiscal-present path ran.
            Pcm72Dok.updateZmianaPkt(dbres,dokId,false);
            if (parId!=-1) {
                Pcm72Paragon.updateZmianaPkt(dbres, parId, false);
            }
        }
    }
    
    /**
     * Strips one leading "P" or "L" and parses the rest, so "P123" gives 123 and "L45" gives 45.
     * On any RuntimeException, for example a parse failure on "X9", the error is logged and null
     * is returned, which makes the caller skip the row.
     */
    private static Integer prepareRuleId(IEventJournal journal, String logPrefix, UdrStruct pointsRuleData) throws UdrException {
        Integer regulaId=null;
        try {
            String ruleExtIdStr=pointsRuleData.getFieldStringValue("RuleExtId");
            if (ruleExtIdStr.startsWith("P")) ruleExtIdStr=ruleExtIdStr.replaceFirst("P", "");
            else if (ruleExtIdStr.startsWith("L")) ruleExtIdStr=ruleExtIdStr.replaceFirst("L", "");
            regulaId=Integer.parseInt(ruleExtIdStr);
        } catch (RuntimeException ex) {
            if (journal!=null) journal.logEvent(Level.SEVERE,logPrefix+"Zapis punktów lojalnosciowych",ex);
        }
        return regulaId;
    }
    
    /**
     * Only these types count toward account point totals; 10 and 17 from prepareRegulaTyp do not.
     */
    private static boolean isPointsRule(int regulaTyp) {
        switch(regulaTyp) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Maps input RuleType codes to stored rule types: 1, 2 and 3 become 11, 12 and 13, while 10,
     * 14, 15 and 17 keep their value. Any other code throws.
     */
    private static int prepareRegulaTyp(int ruleType) throws UdrException {
        switch(ruleType) {
            case 1: 
                return 11;
            case 2: 
                return 12;
            case 3: 
                return 13;
            case 10:
                return 10;
            case 14: 
                return 14;
            case 15: 
                return 15;
            case 17: 
                return 17;
            default: throw new UdrException("Nie obsługiwany typ reguły przypisany do dokumentu");
        }
    }

    /**
     * Returns 0 for a key not seen yet, otherwise the stored value plus one. The caller must put
     * the result back into the map for the next lookup to advance.
     */
    private static Integer prepareKolejnoscRegulaDok(HashMap<String,Integer> kolejnoscRegulaDok, String kluczKolejnoscRegulaDok) {
        Integer wynik=kolejnoscRegulaDok.get(kluczKolejnoscRegulaDok);
        if (wynik==null) wynik=0; else wynik++;
        return wynik;
    }

    /**
     * Each builder only fills a new Pcm72RegulaDok in memory; storing it is left to the caller.
     */
    public static class PrepareRegulaDok{
        public static Pcm72RegulaDok asPointsRule(Integer dokId, UdrStruct pointsRuleData, Integer regulaId, Integer kolejnosc, Integer kontoId, IDateTime dataCzasRegulaDok) throws UdrException {
            Pcm72RegulaDok wynik=new Pcm72RegulaDok();
            wynik.setDokId(dokId);
            wynik.setRegulaId(regulaId);
            wynik.setKolejnosc(kolejnosc);
            wynik.setOpcja(1);
            // The text holds the shared timestamp as a 17-digit year-to-millisecond string.
            wynik.setTekst(dataCzasRegulaDok.toStringFormatted("yyyyMMddHHmmssSSS"));
            wynik.setTypReguly(prepareRegulaTyp(pointsRuleData.getFieldIntegerValue("RuleType")));
            wynik.setWartosc(TNumbersFactory.createNumber(pointsRuleData.getFieldBigDecimalValue("points")));
            wynik.setKontoId(kontoId);
            return wynik;
        }

        /**
         * Same layout as asPointsRule, but the value comes from Discount instead of points.
         */
        public static Pcm72RegulaDok asFiscalPresent(Integer dokId, UdrStruct fiscalPresentData, Integer regulaId, Integer kolejnosc, Integer kontoId, IDateTime dataCzasRegulaDok) throws UdrException {
            Pcm72RegulaDok wynik=new Pcm72RegulaDok();
            INumber wartosc=TNumbersFactory.createNumber(fiscalPresentData.getFieldBigDecimalValue("Discount"));

            wynik.setDokId(dokId);
            wynik.setRegulaId(regulaId);
            wynik.setKolejnosc(kolejnosc);
            wynik.setOpcja(1);
            wynik.setTekst(dataCzasRegulaDok.toStringFormatted("yyyyMMddHHmmssSSS"));
            wynik.setTypReguly(prepareRegulaTyp(fiscalPresentData.getFieldIntegerValue("RuleType")));
            wynik.setWartosc(wartosc);
            wynik.setKontoId(kontoId);
        
            return wynik;
        }

        /**
         * Unlike the other two builders, this one takes no timestamp: the text comes from Str1 and
         * both option fields come from Int_1 and Int_2.
         */
        public static Pcm72RegulaDok asPCLRule(Integer dokId, UdrStruct pclRuleData, Integer regulaId, Integer kolejnosc, Integer kontoId) throws UdrException {
            INumber wartosc=TNumbersFactory.createNumber(pclRuleData.getFieldBigDecimalValue("Discount"));
            String tekst=pclRuleData.getFieldStringValue("Str1");
            Pcm72RegulaDok wynik=new Pcm72RegulaDok();
            wynik.setDokId(dokId);
            wynik.setRegulaId(regulaId);
            wynik.setWartosc(wartosc);
            wynik.setTekst(tekst);
            wynik.setKolejnosc(kolejnosc);
            wynik.setKontoId(kontoId);
            wynik.setOpcja(pclRuleData.getFieldIntegerValue("Int_1"));
            wynik.setOpcja2(pclRuleData.getFieldIntegerValue("Int_2"));
            // The second and third values are set only when the input number is present.
            if(pclRuleData.getFieldBigDecimalValue("Number_2") != null) {
                wynik.setWartosc2(TNumbersFactory.createNumber(pclRuleData.getFieldBigDecimalValue("Number_2")));
            }
            if(pclRuleData.getFieldBigDecimalValue("Number_3") != null) {
                wynik.setWartosc3(TNumbersFactory.createNumber(pclRuleData.getFieldBigDecimalValue("Number_3")));
            }
            // The rule type is set only for the listed codes. For any other code it is not set
            // here, and the caller then leaves that rule out of the point totals.
            if(pclRuleData.hasField("RuleType")) {
                int ruleType = pclRuleData.getFieldIntegerValue("RuleType");
                switch(ruleType) {
                    case 1000:
                    case 1001:
                    case 1003:
                    case 1010:
                    case 1020:
                    case 1030:
                    case 1110:
                    case 1111:
                    case 1120:
                    case 1121:
                    case 1500:
                    case 5000:
                    case 5001:
                    case 5002:
                    case 5003:
                        wynik.setTypReguly(ruleType);
                        break;
                    default:
                        break;
                }
            }
            return wynik;
        }
    }

    /**
     * Przygotowanie szczegółów reguły dla pozycji dokumentu.
     * Wywołanie sprawdza czy wpisywanie dla tej wersji PCM jest zasadne.
     */
    public static class PrepareRegulaPozDokSzczeg{
        
        /**
         * Returns an empty list when the target table is reported as missing or when the input has
         * no ReceiptItemsRule field. Otherwise it returns one detail object per row, in row order.
         */
        public static ArrayList<Pcm72RegulaPozDokSzczeg> asPozDokSzczegList(UdrStruct pclRuleData) throws UdrException {
            ArrayList<Pcm72RegulaPozDokSzczeg> wynik=new ArrayList<>();
            String receiptItemRuleTableName="ReceiptItemsRule";
            if (Pcm72RegulaPozDokSzczeg.isExistsTable() && pclRuleData.hasField(receiptItemRuleTableName)) {
                UdrTable receiptItemRuleTable=pclRuleData.getFieldTableValue(receiptItemRuleTableName);
                for (int i = 0; i < receiptItemRuleTable.getCount(); i++) {
                    UdrStruct receiptItemRuleData=(UdrStruct)receiptItemRuleTable.getValue(i);
                    Pcm72RegulaPozDokSzczeg regulaPozDokSzczeg=new Pcm72RegulaPozDokSzczeg();

                    // The item id is read as a plain object and parsed from its string form, so it
                    // need not already be an integer type.
                    regulaPozDokSzczeg.setReceiptItemId(TNumbersFactory.createNumber(receiptItemRuleData.getFieldObjectValue("receiptitemid").toString()).asInteger());
                    regulaPozDokSzczeg.setTyp(receiptItemRuleData.getFieldIntegerValue("Type"));
                    regulaPozDokSzczeg.setWartosc1(TNumbersFactory.createNumber(receiptItemRuleData.getFieldBigDecimalValue("number1")));
                    regulaPozDokSzczeg.setWartosc2(TNumbersFactory.createNumber(receiptItemRuleData.getFieldBigDecimalValue("number2")));
                    regulaPozDokSzczeg.setWartosc3(TNumbersFactory.createNumber(receiptItemRuleData.getFieldBigDecimalValue("number3")));
                    regulaPozDokSzczeg.setWartosc4(TNumbersFactory.createNumber(receiptItemRuleData.getFieldBigDecimalValue("number4")));
                    regulaPozDokSzczeg.setOpcja1(receiptItemRuleData.getFieldIntegerValue("int1"));
                    regulaPozDokSzczeg.setOpcja2(receiptItemRuleData.getFieldIntegerValue("int2"));
                    regulaPozDokSzczeg.setTekst(receiptItemRuleData.getFieldStringValue("str1"));

                    wynik.add(regulaPozDokSzczeg);
                }
            }
            return wynik;
        }
    }
}
