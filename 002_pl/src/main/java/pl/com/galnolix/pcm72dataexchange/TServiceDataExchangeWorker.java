/*
 * Converts the record types of a two-way exchange between a shop side and a central side to and
 * from text names, with one pair of methods for each direction. getNameForRecordType and
 * getRecordTypeForName work on ServiceShopToCentralRecordType, and getRetNameForRecordType and
 * getRetRecordTypeForName work on ServiceCentralToShopRecordType. The name methods switch on the
 * constant and return a fixed string. The lookup methods compare the input with fixed strings in a
 * chain of case-insensitive tests and return the first match. All four throw a checked Exception
 * when a value has no entry, and nothing is stored between calls because every member is static.
 */
package pl.com.galnolix.pcm72dataexchange;

/**
 * Holds only static methods and two nested enums, so it is used without creating an instance. A
 * new record type needs a constant in the right enum, a case in the matching name method and a
 * branch in the matching lookup method; if the constant has no case, its name method reaches the
 * default and throws.
 */
public class TServiceDataExchangeWorker {

    
    
    /**
     * Gets the name through an enum switch. Every constant of ServiceShopToCentralRecordType has a
     * case, and each case returns exactly the constant's identifier, so getRecordTypeForName maps
     * the result back to the same constant. A null argument makes the switch throw
     * NullPointerException before any case is tested.
     */
    public static String getNameForRecordType(ServiceShopToCentralRecordType aRecordType) throws Exception {
        // The switch matches by constant, not by declaration order, so reordering
        // ServiceShopToCentralRecordType leaves every returned string unchanged.
        switch (aRecordType) {
            // Shop2CentralRequestImport has no Ret-prefixed constant in
            // ServiceCentralToShopRecordType. Shop2CentralDataParams, in the next case, does have
            // one: RetShop2CentralDataParams.
            case Shop2CentralRequestImport:
                return "Shop2CentralRequestImport";
            case Shop2CentralDataParams:
                return "Shop2CentralDataParams";
            case DataExchangeParams:
                return "DataExchangeParams";
            case SendDomesticRelease:
                return "SendDomesticRelease";
            case SendExternalRelease:
                return "SendExternalRelease";
            case SendFiscalReportDaily:
                return "SendFiscalReportDaily";
            // SendFormula and SendFormulaCorrection are separate cases that return separate whole
            // strings. The lookup compares whole strings, so neither name can be read back as the
            // other.
            case SendFormula:
                return "SendFormula";
            case SendFormulaCorrection:
                return "SendFormulaCorrection";
            case SendInvoice:
                return "SendInvoice";
            case SendReceipt:
                return "SendReceipt";
            case SendOpenShift:
                return "SendOpenShift";
            case SendCloseShift:
                return "SendCloseShift";
            case SendReceiptBill:
                return "SendReceiptBill";
            case SendReceiptRefund:
                return "SendReceiptRefund";
            case SendReceiptRefundInvoice:
                return "SendReceiptRefundInvoice";
            case SendShiftClearingDoc:
                return "SendShiftClearingDoc";
            case SendStanStacji:
                return "SendStanStacji";
            case SendVignetteDocument:
                return "SendVignetteDocument";
            case SendInternalDelivery:
                return "SendInternalDelivery";
            case SendExternalDelivery:
                return "SendExternalDelivery";
            case SendInternalDeliveryCorrection:
                return "SendInternalDeliveryCorrection";
            // SendInventory, SendWaste, SendObrotOpakowaniami, SendZamowienieWewnetrzne and SendMW
            // return the same strings as the constants of the same name in
            // ServiceCentralToShopRecordType. The string alone therefore does not show which
            // direction a record belongs to.
            case SendInventory:
                return "SendInventory";
            case SendWaste:
                return "SendWaste";
            case SendZamowienieWewnetrzne:
                return "SendZamowienieWewnetrzne";
            case SendMW:
                return "SendMW";
            case SendInternalIssue:
                return "SendInternalIssue";
            case SendExternalIssue:
                return "SendExternalIssue";
            case SendObrotOpakowaniami:
                return "SendObrotOpakowaniami";
            case SendReclamation:
                return "SendReclamation";
            case SendExternalDeliveryCorrection:
                return "SendExternalDeliveryCorrection";
            case SendZwrotDoDostawcy:
                return "SendZwrotDoDostawcy";
            case SendZamowienieZewnetrzne:
                return "SendZamowienieZewnetrzne";
            // MmBlockDocumentToEdit has no Send prefix; the central enum has
            // RetMmBlockDocumentToEdit as the matching name with the Ret prefix.
            case MmBlockDocumentToEdit:
                return "MmBlockDocumentToEdit";
            // SendLotClear has no Ret-prefixed central constant, whereas SendLotStore in the next
            // case has RetSendLotStore.
            case SendLotClear:
                return "SendLotClear";
            case SendLotStore:
                return "SendLotStore";
            case SendPrzesuniecieTowarowPrzecenionych:
                return "SendPrzesuniecieTowarowPrzecenionych";
            case IsInventoryLotCleared:
                return "IsInventoryLotCleared";
            // Reached only if a constant is added to ServiceShopToCentralRecordType without a case
            // here. The message then ends with the constant's toString, which for this enum, with
            // no override, is its identifier.
            default:
                throw new Exception("Nieznany typ rekordu: " + aRecordType.toString());
        }
    }

    
    
    /**
     * Parses a name by testing it against each known name in turn with equalsIgnoreCase, so letter
     * case does not matter: "sendinvoice" and "SENDINVOICE" both give SendInvoice. Each test
     * compares the whole string, so "SendReceipt" gives SendReceipt and never SendReceiptBill.
     * Spaces are not trimmed, so a padded name is unknown. A null name throws NullPointerException
     * at the first test. The strings tested are the ones getNameForRecordType returns, so the two
     * methods round-trip.
     */
    public static ServiceShopToCentralRecordType getRecordTypeForName(String aName) throws Exception {
        // All names in this chain are distinct even when case is ignored, so the order of the
        // tests never changes the result. The order only affects how many comparisons run; an
        // unknown name is compared against every entry before it reaches the exception.
        if (aName.equalsIgnoreCase("DataExchangeParams"))
        {
          return ServiceShopToCentralRecordType.DataExchangeParams;  
        }
        else if (aName.equalsIgnoreCase("Shop2CentralRequestImport"))
        {
            return ServiceShopToCentralRecordType.Shop2CentralRequestImport;
        }
        else if (aName.equalsIgnoreCase("Shop2CentralDataParams"))
        {
            return ServiceShopToCentralRecordType.Shop2CentralDataParams; 
        }
        else if (aName.equalsIgnoreCase("SendDomesticRelease"))
        {
            return ServiceShopToCentralRecordType.SendDomesticRelease; 
        }
        else if (aName.equalsIgnoreCase("SendExternalRelease"))
        {
            return ServiceShopToCentralRecordType.SendExternalRelease; 
        }
        else if (aName.equalsIgnoreCase("SendFiscalReportDaily"))
        {
            return ServiceShopToCentralRecordType.SendFiscalReportDaily; 
        }
        else if (aName.equalsIgnoreCase("SendFormula"))
        {
            // SendFormula is tested before SendFormulaCorrection. equalsIgnoreCase needs equal
            // length, so "SendFormulaCorrection" fails this test and matches in the next branch.
            return ServiceShopToCentralRecordType.SendFormula; 
        }
        else if (aName.equalsIgnoreCase("SendFormulaCorrection"))
        {
            return ServiceShopToCentralRecordType.SendFormulaCorrection; 
        }
        else if (aName.equalsIgnoreCase("SendInvoice"))
        {
            return ServiceShopToCentralRecordType.SendInvoice; 
        }
        else if (aName.equalsIgnoreCase("SendReceipt"))
        {
           return ServiceShopToCentralRecordType.SendReceipt; 
        }
        else if (aName.equalsIgnoreCase("SendOpenShift"))
        {
           return ServiceShopToCentralRecordType.SendOpenShift; 
        }
        else if (aName.equalsIgnoreCase("SendCloseShift"))
        {
           return ServiceShopToCentralRecordType.SendCloseShift; 
        }
        else if (aName.equalsIgnoreCase("SendReceiptBill"))
        {
          return ServiceShopToCentralRecordType.SendReceiptBill;  
        }
        else if (aName.equalsIgnoreCase("SendReceiptRefund"))
        {
          return ServiceShopToCentralRecordType.SendReceiptRefund;  
        }
        else if (aName.equalsIgnoreCase("SendReceiptRefundInvoice"))
        {
          return ServiceShopToCentralRecordType.SendReceiptRefundInvoice;  
        }
        else if (aName.equalsIgnoreCase("SendShiftClearingDoc"))
        {
          return ServiceShopToCentralRecordType.SendShiftClearingDoc;  
        }
        else if (aName.equalsIgnoreCase("SendStanStacji"))
        {
          return ServiceShopToCentralRecordType.SendStanStacji;  
        }
        else if (aName.equalsIgnoreCase("SendVignetteDocument"))
        {
          return ServiceShopToCentralRecordType.SendVignetteDocument;  
        }
        else if (aName.equalsIgnoreCase("SendInternalDelivery"))
        {
          return ServiceShopToCentralRecordType.SendInternalDelivery;  
        }
        else if (aName.equalsIgnoreCase("SendExternalDelivery"))
        {
          return ServiceShopToCentralRecordType.SendExternalDelivery;  
        }
        else if (aName.equalsIgnoreCase("SendInternalDeliveryCorrection"))
        {
          return ServiceShopToCentralRecordType.SendInternalDeliveryCorrection;  
        }
        else if (aName.equalsIgnoreCase("SendInventory"))
        {
          return ServiceShopToCentralRecordType.SendInventory;  
        }
        else if (aName.equalsIgnoreCase("SendWaste"))
        {
          return ServiceShopToCentralRecordType.SendWaste;  
        }
        else if (aName.equalsIgnoreCase("SendZamowienieWewnetrzne"))
        {
          // This branch and the SendMW branch return shop-to-central constants.
          // getRetRecordTypeForName returns central-to-shop constants for the same two strings, so
          // the caller picks the method by direction.
          return ServiceShopToCentralRecordType.SendZamowienieWewnetrzne;  
        }
        else if (aName.equalsIgnoreCase("SendMW"))
        {
          return ServiceShopToCentralRecordType.SendMW;  
        }
        else if (aName.equalsIgnoreCase("SendInternalIssue"))
        {
          return ServiceShopToCentralRecordType.SendInternalIssue;  
        }
        else if (aName.equalsIgnoreCase("SendExternalIssue"))
        {
          return ServiceShopToCentralRecordType.SendExternalIssue;  
        }
        else if (aName.equalsIgnoreCase("SendObrotOpakowaniami"))
        {
          return ServiceShopToCentralRecordType.SendObrotOpakowaniami;  
        }
        else if (aName.equalsIgnoreCase("SendReclamation"))
        {
          return ServiceShopToCentralRecordType.SendReclamation;  
        }
        else if (aName.equalsIgnoreCase("SendExternalDeliveryCorrection"))
        {
          return ServiceShopToCentralRecordType.SendExternalDeliveryCorrection;  
        }
        else if (aName.equalsIgnoreCase("SendZwrotDoDostawcy"))
        {
          return ServiceShopToCentralRecordType.SendZwrotDoDostawcy;  
        }
        else if (aName.equalsIgnoreCase("SendZamowienieZewnetrzne"))
        {
          return ServiceShopToCentralRecordType.SendZamowienieZewnetrzne;  
        }
        else if (aName.equalsIgnoreCase("MmBlockDocumentToEdit"))
        {
          return ServiceShopToCentralRecordType.MmBlockDocumentToEdit;  
        }
        else if (aName.equalsIgnoreCase("SendLotClear"))
        {
          return ServiceShopToCentralRecordType.SendLotClear;  
        }
        else if (aName.equalsIgnoreCase("SendLotStore"))
        {
          return ServiceShopToCentralRecordType.SendLotStore;  
        }
        else if (aName.equalsIgnoreCase("SendPrzesuniecieTowarowPrzecenionych"))
        {
          return ServiceShopToCentralRecordType.SendPrzesuniecieTowarowPrzecenionych;  
        }
        else if (aName.equalsIgnoreCase("IsInventoryLotCleared"))
        {
          return ServiceShopToCentralRecordType.IsInventoryLotCleared;  
        }
        else 
        {
            // Any name not listed ends here with a checked Exception, and the message ends with
            // the name exactly as given. Ret-prefixed names such as "RetSendInvoice" also land
            // here, because no shop-to-central constant has them.
            throw new Exception ("Nieznana nazwa rekordu: " + aName );
        } 
        
           
    }
    
    /**
     * Gets the name through an enum switch with a case for every constant of
     * ServiceCentralToShopRecordType. Most cases return the constant's identifier. RetSendPw and
     * RetSendRw return names ending in upper-case "PW" and "RW", and getRetRecordTypeForName still
     * accepts these because it ignores case. A null argument throws NullPointerException from the
     * switch.
     */
    public static String getRetNameForRecordType(ServiceCentralToShopRecordType aRecordType) throws Exception {
        switch (aRecordType) {
            // These cases are listed in a different order from the enum's declarations. The switch
            // matches by constant, so either order can change without affecting the other.
            case RetShop2CentralDataParams:
                return "RetShop2CentralDataParams";
            case RetDataExchangeParams:
                return "RetDataExchangeParams";
            case RetSendDomesticRelease:
                return "RetSendDomesticRelease";
            case RetSendExternalRelease:
                return "RetSendExternalRelease";
            case RetSendFiscalReportDaily:
                return "RetSendFiscalReportDaily";
            case RetSendFormula:
                return "RetSendFormula";
            case RetSendFormulaCorrection:
                return "RetSendFormulaCorrection";
            case RetSendInvoice:
                return "RetSendInvoice";
            case RetSendReceipt:
                return "RetSendReceipt";
            case RetSendOpenShift:
                return "RetSendOpenShift";
            case RetSendCloseShift:
                return "RetSendCloseShift";
            case RetSendReceiptBill:
                return "RetSendReceiptBill";
            case RetSendReceiptRefund:
                return "RetSendReceiptRefund";
            case RetSendReceiptRefundInvoice:
                return "RetSendReceiptRefundInvoice";
            case RetSendShiftClearingDoc:
                return "RetSendShiftClearingDoc";
            case RetSendStanStacji:
                return "RetSendStanStacji";
            case RetSendVignetteDocument:
                return "RetSendVignetteDocument";
            // The constants from SendBarcodeFormat through SendProduct have no constant of the
            // same name in ServiceShopToCentralRecordType. getRecordTypeForName rejects these
            // strings, and only getRetRecordTypeForName reads them back.
            case SendBarcodeFormat:
                return "SendBarcodeFormat";
            case SendAirport:
                return "SendAirport";
            case SendAirline:
                return "SendAirline";
            case SendCategory:
                return "SendCategory";
            case SendComments:
                return "SendComments";
            case SendCurrency:
                return "SendCurrency";
            case SendCurrencyRates:
                return "SendCurrencyRates";
            case SendCustomer:
                return "SendCustomer";
            case SendCustomerCardFormat:
                return "SendCustomerCardFormat";
            case SendDiscountLevels:
                return "SendDiscountLevels";
            case SendDocNumberFormat:
                return "SendDocNumberFormat";
            // SendFormulaPattern begins like the shop-side SendFormula but is a longer whole
            // string, so the whole-string lookups never confuse the two.
            case SendFormulaPattern:
                return "SendFormulaPattern";
            case SendKasjerzy:
                return "SendKasjerzy";
            case SendNotAllocatedProductGroup:
                return "SendNotAllocatedProductGroup";
            case SendOperatorProfiles:
                return "SendOperatorProfiles";
            case SendPaymentForm:
                return "SendPaymentForm";
            case SendPointsRuleLoyaltySystem:
                return "SendPointsRuleLoyaltySystem";
            case SendPos:
                return "SendPos";
            case SendPricePlanProducts:
                return "SendPricePlanProducts";
            case SendProductChangeProductGroup:
                return "SendProductChangeProductGroup";
            case SendProductGroup:
                return "SendProductGroup";
            case SendRulesDiscountLoyaltySystem:
                return "SendRulesDiscountLoyaltySystem";
            case SendShopInfo:
                return "SendShopInfo";
            case SendUnitName:
                return "SendUnitName";
            case SendVatRate:
                return "SendVatRate";
            case SendWebRulesDiscountLoyaltySystem:
                return "SendWebRulesDiscountLoyaltySystem";
            case SendProduct:
                return "SendProduct";
            // From RetSendInternalDelivery on, each Ret-prefixed constant has a shop-side constant
            // with the same name minus the Ret prefix, such as SendInternalDelivery.
            case RetSendInternalDelivery:
                return "RetSendInternalDelivery";
            case RetSendExternalDelivery:
                return "RetSendExternalDelivery";
            case RetSendInternalDeliveryCorrection:
                return "RetSendInternalDeliveryCorrection";
            case RetSendInventory:
                return "RetSendInventory";
            case RetSendWaste:
                return "RetSendWaste";
            case RetSendZamowienieWewnetrzne:
                return "RetSendZamowienieWewnetrzne";
            case RetSendInternalIssue:
                return "RetSendInternalIssue";
            case RetSendExternalIssue:
                return "RetSendExternalIssue";
            case RetSendObrotOpakowaniami:
                return "RetSendObrotOpakowaniami";
            case RetSendReclamation:
                return "RetSendReclamation";
            case RetSendExternalDeliveryCorrection:
                return "RetSendExternalDeliveryCorrection";
            case RetSendZwrotDoDostawcy:
                return "RetSendZwrotDoDostawcy";
            case RetSendZamowienieZewnetrzne:
                return "RetSendZamowienieZewnetrzne";
            case RetMmBlockDocumentToEdit:
                return "RetMmBlockDocumentToEdit";
            case RetSendPrzesuniecieTowarowPrzecenionych:
                return "RetSendPrzesuniecieTowarowPrzecenionych";
            // SendContract and the following Send-prefixed cases belong to the central enum.
            // SendInventory, SendObrotOpakowaniami, SendWaste and SendZamowienieWewnetrzne among
            // them return strings that getNameForRecordType also returns for the shop-side
            // constants of the same name.
            case SendContract:
                return "SendContract";
            case SendDokumentZmianyVat:
                return "SendDokumentZmianyVat";
            case SendInventory:
                return "SendInventory";
            case SendObrotOpakowaniami:
                return "SendObrotOpakowaniami";
            case SendPz:
                return "SendPz"; 
            case SendPartieTowaru:
                return "SendPartieTowaru";
            // SendReklamacja is spelled differently from the shop-side SendReclamation, so the two
            // strings never collide in either lookup.
            case SendReklamacja:
                return "SendReklamacja";
            case SendWaste:
                return "SendWaste";
            case SendZamowienieWewnetrzne:
                return "SendZamowienieWewnetrzne";
            case RetSendMW:
                return "RetSendMW";
            case SendMmComments:
                return "SendMmComments";
            case SendEdiDoc:
                return "SendEdiDoc";
            // The returned name ends in upper-case "PW". getRetRecordTypeForName compares while
            // ignoring case, so "RetSendPW" maps back to RetSendPw.
            case RetSendPw:
                return "RetSendPW";
            // Same pattern as the previous case: "RetSendRW" maps back to RetSendRw through the
            // case-insensitive lookup.
            case RetSendRw:
                return "RetSendRW";
            case RetSendLotStore:
                return "RetSendLotStore";
            case RetIsInventoryLotCleared:
                return "RetIsInventoryLotCleared";
            case SendLotProfiles:
                return "SendLotProfiles";
            case RetSendZwrotDoDostawy:
                return "RetSendZwrotDoDostwy";
            // The string returned here is the same one getNameForRecordType returns for the
            // shop-side SendMW.
            case SendMW:
                return "SendMW";    
            // Reached only when a constant is added to ServiceCentralToShopRecordType without a
            // case. The thrown message names that constant through its toString.
            default:
                throw new Exception("Nieznany typ rekordu: " + aRecordType.toString());
        }
    }
   
    /**
     * Parses a name with a chain of case-insensitive, whole-string comparisons and returns at the
     * first match. A shop-side name with no central constant of the same name, such as
     * "SendInvoice", falls through to the exception. A name shared with the shop enum, such as
     * "SendInventory", returns the central constant here. A null name throws NullPointerException
     * at the first test.
     */
    public static ServiceCentralToShopRecordType getRetRecordTypeForName(String aName) throws Exception {
        // Each branch returns immediately on a match, so an unknown name runs through every branch
        // before the exception at the end.
        if (aName.equalsIgnoreCase("RetDataExchangeParams"))
        {
          return ServiceCentralToShopRecordType.RetDataExchangeParams;  
        }
        else if (aName.equalsIgnoreCase("RetShop2CentralDataParams"))
        {
          return ServiceCentralToShopRecordType.RetShop2CentralDataParams;  
        }        
        else if (aName.equalsIgnoreCase("RetSendDomesticRelease"))
        {
          return ServiceCentralToShopRecordType.RetSendDomesticRelease;  
        }
        else if (aName.equalsIgnoreCase("RetSendExternalRelease"))
        {
          return ServiceCentralToShopRecordType.RetSendExternalRelease;  
        }
        else if (aName.equalsIgnoreCase("RetSendFiscalReportDaily"))
        {
          return ServiceCentralToShopRecordType.RetSendFiscalReportDaily;  
        }
        else if (aName.equalsIgnoreCase("RetSendFormula"))
        {
          return ServiceCentralToShopRecordType.RetSendFormula;  
        }
        else if (aName.equalsIgnoreCase("RetSendFormulaCorrection"))
        {
          return ServiceCentralToShopRecordType.RetSendFormulaCorrection;  
        }
        else if (aName.equalsIgnoreCase("RetSendInvoice"))
        {
          return ServiceCentralToShopRecordType.RetSendInvoice;  
        }
        else if (aName.equalsIgnoreCase("RetSendReceipt"))
        {
            return ServiceCentralToShopRecordType.RetSendReceipt;     
        }
        else if (aName.equalsIgnoreCase("RetSendOpenShift"))
        {
            return ServiceCentralToShopRecordType.RetSendOpenShift;     
        }
        else if (aName.equalsIgnoreCase("RetSendCloseShift"))
        {
            return ServiceCentralToShopRecordType.RetSendCloseShift;     
        }
        else if (aName.equalsIgnoreCase("RetSendReceiptBill"))
        {
             return ServiceCentralToShopRecordType.RetSendReceiptBill;    
        }
        else if (aName.equalsIgnoreCase("RetSendReceiptRefund"))
        {
            return ServiceCentralToShopRecordType.RetSendReceiptRefund;     
        }
        else if (aName.equalsIgnoreCase("RetSendReceiptRefundInvoice"))
        {
             return ServiceCentralToShopRecordType.RetSendReceiptRefundInvoice;    
        }
        else if (aName.equalsIgnoreCase("RetSendShiftClearingDoc"))
        {
            return ServiceCentralToShopRecordType.RetSendShiftClearingDoc;     
        }
        else if (aName.equalsIgnoreCase("RetSendStanStacji"))
        {
            return ServiceCentralToShopRecordType.RetSendStanStacji;     
        }
        else if (aName.equalsIgnoreCase("RetSendVignetteDocument"))
        {
            return ServiceCentralToShopRecordType.RetSendVignetteDocument;     
        }
        else if (aName.equalsIgnoreCase("SendBarcodeFormat"))
        {
            return ServiceCentralToShopRecordType.SendBarcodeFormat;     
        }
        else if (aName.equalsIgnoreCase("SendAirport"))
        {
            return ServiceCentralToShopRecordType.SendAirport;     
        }
        else if (aName.equalsIgnoreCase("SendAirline"))
        {
            return ServiceCentralToShopRecordType.SendAirline;     
        }
        else if (aName.equalsIgnoreCase("SendCategory"))
        {
            return ServiceCentralToShopRecordType.SendCategory;     
        }
        else if (aName.equalsIgnoreCase("SendComments"))
        {
            return ServiceCentralToShopRecordType.SendComments;     
        }
        else if (aName.equalsIgnoreCase("SendCurrency"))
        {
            return ServiceCentralToShopRecordType.SendCurrency;     
        }
        else if (aName.equalsIgnoreCase("SendCurrencyRates"))
        {
            return ServiceCentralToShopRecordType.SendCurrencyRates;     
        }
        else if (aName.equalsIgnoreCase("SendCustomer"))
        {
            return ServiceCentralToShopRecordType.SendCustomer;     
        }                
        else if (aName.equalsIgnoreCase("SendCustomerCardFormat"))
        {
            return ServiceCentralToShopRecordType.SendCustomerCardFormat;     
        }
        else if (aName.equalsIgnoreCase("SendDiscountLevels"))
        {
            return ServiceCentralToShopRecordType.SendDiscountLevels;     
        }        
        else if (aName.equalsIgnoreCase("SendDocNumberFormat"))
        {
            return ServiceCentralToShopRecordType.SendDocNumberFormat;     
        }
        else if (aName.equalsIgnoreCase("SendFormulaPattern"))
        {
            return ServiceCentralToShopRecordType.SendFormulaPattern;     
        }
        else if (aName.equalsIgnoreCase("SendKasjerzy"))
        {
            return ServiceCentralToShopRecordType.SendKasjerzy;     
        }
        else if (aName.equalsIgnoreCase("SendNotAllocatedProductGroup"))
        {
            return ServiceCentralToShopRecordType.SendNotAllocatedProductGroup;     
        }
        else if (aName.equalsIgnoreCase("SendOperatorProfiles"))
        {
            return ServiceCentralToShopRecordType.SendOperatorProfiles;     
        }
        else if (aName.equalsIgnoreCase("SendPaymentForm"))
        {
            return ServiceCentralToShopRecordType.SendPaymentForm;     
        }
        else if (aName.equalsIgnoreCase("SendPointsRuleLoyaltySystem"))
        {
            return ServiceCentralToShopRecordType.SendPointsRuleLoyaltySystem;     
        }
        else if (aName.equalsIgnoreCase("SendPos"))
        {
            return ServiceCentralToShopRecordType.SendPos;     
        }
        else if (aName.equalsIgnoreCase("SendPricePlanProducts"))
        {
            return ServiceCentralToShopRecordType.SendPricePlanProducts;     
        }
        else if (aName.equalsIgnoreCase("SendProductChangeProductGroup"))
        {
            return ServiceCentralToShopRecordType.SendProductChangeProductGroup;     
        }
        else if (aName.equalsIgnoreCase("SendProductGroup"))
        {
            return ServiceCentralToShopRecordType.SendProductGroup;     
        }
        else if (aName.equalsIgnoreCase("SendRulesDiscountLoyaltySystem"))
        {
            return ServiceCentralToShopRecordType.SendRulesDiscountLoyaltySystem;     
        }
        else if (aName.equalsIgnoreCase("SendShopInfo"))
        {
            return ServiceCentralToShopRecordType.SendShopInfo;     
        }
        else if (aName.equalsIgnoreCase("SendUnitName"))
        {
            return ServiceCentralToShopRecordType.SendUnitName;     
        }
        else if (aName.equalsIgnoreCase("SendVatRate"))
        {
            return ServiceCentralToShopRecordType.SendVatRate;     
        }
        else if (aName.equalsIgnoreCase("SendWebRulesDiscountLoyaltySystem"))
        {
            return ServiceCentralToShopRecordType.SendWebRulesDiscountLoyaltySystem;     
        }
        else if (aName.equalsIgnoreCase("SendProduct"))
        {
            return ServiceCentralToShopRecordType.SendProduct;     
        }
        else if (aName.equalsIgnoreCase("RetSendInternalDelivery"))
        {
            return ServiceCentralToShopRecordType.RetSendInternalDelivery;     
        }
        else if (aName.equalsIgnoreCase("RetSendExternalDelivery"))
        {
            return ServiceCentralToShopRecordType.RetSendExternalDelivery;     
        }
        else if (aName.equalsIgnoreCase("RetSendInternalDeliveryCorrection"))
        {
            return ServiceCentralToShopRecordType.RetSendInternalDeliveryCorrection;     
        }
        else if (aName.equalsIgnoreCase("RetSendInventory"))
        {
            return ServiceCentralToShopRecordType.RetSendInventory;     
        }
        else if (aName.equalsIgnoreCase("RetSendWaste"))
        {
            return ServiceCentralToShopRecordType.RetSendWaste;     
        }
        else if (aName.equalsIgnoreCase("RetSendZamowienieWewnetrzne"))
        {
            return ServiceCentralToShopRecordType.RetSendZamowienieWewnetrzne;     
        }
        else if (aName.equalsIgnoreCase("RetSendMW"))
        {
            return ServiceCentralToShopRecordType.RetSendMW;     
        }        
        else if (aName.equalsIgnoreCase("RetSendInternalIssue"))
        {
            return ServiceCentralToShopRecordType.RetSendInternalIssue;     
        }
        else if (aName.equalsIgnoreCase("RetSendExternalIssue"))
        {
            return ServiceCentralToShopRecordType.RetSendExternalIssue;     
        }
        else if (aName.equalsIgnoreCase("RetSendObrotOpakowaniami"))
        {
            return ServiceCentralToShopRecordType.RetSendObrotOpakowaniami;     
        }
        else if (aName.equalsIgnoreCase("RetSendReclamation"))
        {
            return ServiceCentralToShopRecordType.RetSendReclamation;     
        }        
        else if (aName.equalsIgnoreCase("RetSendExternalDeliveryCorrection"))
        {
            return ServiceCentralToShopRecordType.RetSendExternalDeliveryCorrection;     
        }
        else if (aName.equalsIgnoreCase("RetSendZwrotDoDostawcy"))
        {
            return ServiceCentralToShopRecordType.RetSendZwrotDoDostawcy;     
        }
        else if (aName.equalsIgnoreCase("RetSendZamowienieZewnetrzne"))
        {
            return ServiceCentralToShopRecordType.RetSendZamowienieZewnetrzne;     
        }        
        else if (aName.equalsIgnoreCase("RetMmBlockDocumentToEdit"))
        {
            return ServiceCentralToShopRecordType.RetMmBlockDocumentToEdit;     
        }
        else if (aName.equalsIgnoreCase("RetSendPrzesuniecieTowarowPrzecenionych"))
        {
            return ServiceCentralToShopRecordType.RetSendPrzesuniecieTowarowPrzecenionych;     
        }
        else if (aName.equalsIgnoreCase("SendContract"))
        {
            return ServiceCentralToShopRecordType.SendContract;     
        }
        else if (aName.equalsIgnoreCase("SendDokumentZmianyVat"))
        {
            return ServiceCentralToShopRecordType.SendDokumentZmianyVat;     
        }
        else if (aName.equalsIgnoreCase("SendInventory"))
        {
            return ServiceCentralToShopRecordType.SendInventory;     
        }
        else if (aName.equalsIgnoreCase("SendObrotOpakowaniami"))
        {
            return ServiceCentralToShopRecordType.SendObrotOpakowaniami;     
        }
        else if (aName.equalsIgnoreCase("SendPz"))
        {
            return ServiceCentralToShopRecordType.SendPz;     
        }
        else if (aName.equalsIgnoreCase("SendPW"))
        {
            return ServiceCentralToShopRecordType.RetSendPw;     
        }
        else if (aName.equalsIgnoreCase("RetSendRW"))
        {
            return ServiceCentralToShopRecordType.RetSendRw;     
        }
        else if (aName.equalsIgnoreCase("SendPartieTowaru"))
        {
            return ServiceCentralToShopRecordType.SendPartieTowaru;     
        }
        else if (aName.equalsIgnoreCase("SendReklamacja"))
        {
            return ServiceCentralToShopRecordType.SendReklamacja;     
        }
        else if (aName.equalsIgnoreCase("SendWaste"))
        {
            return ServiceCentralToShopRecordType.SendWaste;     
        }
        else if (aName.equalsIgnoreCase("SendZamowienieWewnetrzne"))
        {
            return ServiceCentralToShopRecordType.SendZamowienieWewnetrzne;     
        }
        else if (aName.equalsIgnoreCase("SendMW"))
        {
            return ServiceCentralToShopRecordType.SendMW;     
        }
        else if (aName.equalsIgnoreCase("RetSendZwrotDoDostawy"))
        {
            // RetSendZwrotDoDostawy has its own branch, separate from the RetSendZwrotDoDostawcy
            // branch above. The two names differ by one letter, and a whole-string comparison
            // treats them as different.
            return ServiceCentralToShopRecordType.RetSendZwrotDoDostawy;     
        }
        else if (aName.equalsIgnoreCase("SendMmComments"))
        {
            return ServiceCentralToShopRecordType.SendMmComments;     
        }
        else if (aName.equalsIgnoreCase("SendEdiDoc"))
        {
            return ServiceCentralToShopRecordType.SendEdiDoc;     
        } 
        else if (aName.equalsIgnoreCase("RetSendLotStore"))
        {
            return ServiceCentralToShopRecordType.RetSendLotStore;     
        }
        else if (aName.equalsIgnoreCase("RetIsInventoryLotCleared"))
        {
            return ServiceCentralToShopRecordType.RetIsInventoryLotCleared;     
        }        
        else if (aName.equalsIgnoreCase("RetSendPW"))
        {
            return ServiceCentralToShopRecordType.RetSendPw;     
        }
        else if (aName.equalsIgnoreCase("RetSendRW"))
        {
            return ServiceCentralToShopRecordType.RetSendRw;     
        }        
        else if (aName.equalsIgnoreCase("SendLotProfiles"))
        {
            // SendLotProfiles is the last known name. Anything else, including shop-only names
            // such as "SendLotClear", falls through to the exception below.
            return ServiceCentralToShopRecordType.SendLotProfiles;     
        }
        else
        {
            // The Exception message carries the input name unchanged, before any case folding, so
            // the caller sees the exact text that failed.
            throw new Exception ("Nieznana nazwa rekordu: " + aName );
        }
        
    }
           
    
 
    
    
    /**
     * Record types for the shop-to-central direction, converted by getNameForRecordType and
     * getRecordTypeForName. Neither method uses the declaration order, because both go through
     * switch cases and fixed strings. ordinal() and values() do follow this order.
     */
    public static enum ServiceShopToCentralRecordType 
    {
        DataExchangeParams,
        Shop2CentralDataParams,
        SendReceipt,
        SendReceiptBill,
        SendReceiptRefund,
        SendInvoice,
        SendFormula,
        SendFormulaCorrection,
        SendReceiptRefundInvoice,
        SendExternalRelease,
        SendDomesticRelease,
        SendVignetteDocument,
        SendStanStacji,
        SendShiftClearingDoc,
        SendFiscalReportDaily,
        /**
         * Declared here after SendFiscalReportDaily but tested third in getRecordTypeForName. This
         * has no effect, because all names in that chain are distinct.
         */
        Shop2CentralRequestImport,
        SendOpenShift,
        SendCloseShift,
        SendInternalDelivery,
        SendExternalDelivery,
        SendInternalDeliveryCorrection,
        /**
         * SendInventory, SendWaste and SendObrotOpakowaniami below, and SendZamowienieWewnetrzne
         * and SendMW at the end, have the same names as ServiceCentralToShopRecordType constants.
         * In a switch label, the type being switched on decides which enum an unqualified name
         * such as SendInventory refers to.
         */
        SendInventory,
        SendWaste,
        SendInternalIssue,
        SendExternalIssue,
        SendObrotOpakowaniami,
        SendReclamation,
        SendExternalDeliveryCorrection,
        SendZwrotDoDostawcy,
        SendZamowienieZewnetrzne,
        MmBlockDocumentToEdit,
        /**
         * SendLotClear has no central constant of the same name, so getRetRecordTypeForName
         * rejects its string.
         */
        SendLotClear,
        SendPrzesuniecieTowarowPrzecenionych,
        SendLotStore,
        IsInventoryLotCleared,
        /**
         * These last two constants return strings that are also the names of
         * SendZamowienieWewnetrzne and SendMW in the central enum.
         */
        SendZamowienieWewnetrzne,
        SendMW
    };
    
    
    
    
    
    /**
     * Record types for the central-to-shop direction, converted by getRetNameForRecordType and
     * getRetRecordTypeForName. The enum mixes three kinds of constants: Ret-prefixed ones, several
     * Send-prefixed ones found only here, and a few Send-prefixed ones that share their names with
     * shop-side constants. ordinal() and values() follow this declaration order, which differs
     * from the order of the switch and the lookup chain.
     */
    public static enum ServiceCentralToShopRecordType 
    {
        RetDataExchangeParams,
        RetShop2CentralDataParams,
        RetSendReceipt,
        RetSendOpenShift,
        RetSendCloseShift,
        RetSendReceiptBill,
        RetSendReceiptRefund,
        RetSendInvoice,
        RetSendFormula,
        RetSendFormulaCorrection,
        RetSendReceiptRefundInvoice,
        RetSendExternalRelease,
        RetSendDomesticRelease,
        RetSendVignetteDocument,
        RetSendStanStacji,
        RetSendShiftClearingDoc,
        RetSendFiscalReportDaily,
        /**
         * SendBarcodeFormat through SendProduct exist only in this enum and have no shop-side
         * constant of the same name.
         */
        SendBarcodeFormat,
        SendProductGroup,
        SendUnitName,
        SendVatRate,
        SendCurrency,
        SendCurrencyRates,
        SendPaymentForm,
        SendKasjerzy,
        SendOperatorProfiles,
        SendComments,
        SendDiscountLevels,
        SendCustomerCardFormat,
        SendDocNumberFormat,
        SendPos,
        SendShopInfo,
        SendFormulaPattern,
        SendCategory,
        SendRulesDiscountLoyaltySystem,
        SendPointsRuleLoyaltySystem,
        SendNotAllocatedProductGroup,
        SendProductChangeProductGroup,
        SendWebRulesDiscountLoyaltySystem,
        SendCustomer,
        SendPricePlanProducts,
        SendAirport,
        SendAirline,
        SendProduct,
        RetSendInternalDelivery,
        RetSendExternalDelivery,
        RetSendInternalDeliveryCorrection,
        RetSendInventory,
        RetSendWaste,
        RetSendInternalIssue,
        RetSendExternalIssue,
        RetSendObrotOpakowaniami,
        RetSendReclamation,
        RetSendExternalDeliveryCorrection,
        RetSendZwrotDoDostawcy,
        RetSendZamowienieZewnetrzne,
        RetMmBlockDocumentToEdit,
        RetSendPrzesuniecieTowarowPrzecenionych,
        RetSendLotStore,
        SendContract,
        SendDokumentZmianyVat,
        /**
         * SendInventory, SendObrotOpakowaniami and SendWaste here are distinct from the shop-side
         * constants of the same name. They belong to a different enum type even though their
         * strings are equal.
         */
        SendInventory,
        SendObrotOpakowaniami,
        SendPz,
        SendPartieTowaru,
        SendReklamacja,
        SendWaste,
        SendMmComments,
        SendEdiDoc,
        /**
         * RetSendPw and RetSendRw are written out with upper-case endings by
         * getRetNameForRecordType. The lookup accepts those strings only because it ignores case.
         */
        RetSendPw,
        RetSendRw,
        RetIsInventoryLotCleared,
        SendZamowienieWewnetrzne,
        RetSendZamowienieWewnetrzne,
        /**
         * RetSendZwrotDoDostawy is a separate constant from RetSendZwrotDoDostawcy, declared
         * above. Each has its own case in the name switch and its own branch in the lookup.
         */
        RetSendZwrotDoDostawy,
        SendMW,
        RetSendMW,
        /**
         * SendLotProfiles is the last constant and exists only in this enum. Its string is
         * accepted only by getRetRecordTypeForName.
         */
        SendLotProfiles
    };
    
    
    
    
    
}
