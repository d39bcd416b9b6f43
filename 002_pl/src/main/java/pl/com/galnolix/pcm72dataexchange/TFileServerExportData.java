/*
 * Writes outbound exchange records through the XML-file writer inherited from TDataWriteToXmlFile,
 * and adds a session tag built from the per-instance locNrDrukarki value. startSession passes the
 * tag "central2shop_" plus that value to the base start, and closeSession calls the base stop.
 * Each send method makes exactly one inherited sendUdr call with a header struct, a data struct
 * and a record name. The name comes from TServiceDataExchangeWorker.getRetNameForRecordType for
 * one ServiceCentralToShopRecordType constant fixed per method. Two-argument methods pass the
 * caller's header, while one-argument methods put a newly constructed TBasicUdrStruct in the
 * header slot. The class keeps no session flag, so it never checks call order itself.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Everything beyond the session tag is inherited; the subclass adds only fixed pairings of
 * arguments with record names, so a new record kind needs one new method that picks its constant
 * and keeps the header-then-data argument order.
 */
public class TFileServerExportData extends TDataWriteToXmlFile{
    /**
     * Value appended to the session tag; -1 is only the initializer, because the single
     * constructor always overwrites it, so an instance holds -1 only when the caller passes -1.
     */
    private int locNrDrukarki = -1;
    
    /**
     * The base writer receives fileName before aLocNrDrukarki is stored, as Java requires of super
     * calls; no range check is made, so zero or negative values flow unchanged into the tag built
     * by startSession.
     */
    public TFileServerExportData(String fileName, int aLocNrDrukarki) {
        super(fileName);        
        locNrDrukarki = aLocNrDrukarki;
    }
    
    
    /**
     * The tag is rebuilt from the current field on every call by decimal conversion, so a value of
     * 7 gives "central2shop_7" and -1 gives "central2shop_-1"; nothing in this class changes the
     * field after construction.
     */
    public void startSession() throws Exception {                

        super.start("central2shop_" + Integer.toString(locNrDrukarki));        
    }
    
    /**
     * Only delegates to the base stop; locNrDrukarki is left as it is, so a later startSession on
     * the same instance builds the same tag again.
     */
    public void closeSession() throws Exception {
            
        super.stop();        
    }    
    
    /**
     * Single-struct form: a fresh TBasicUdrStruct fills the header slot and DataParams the data
     * slot, with no null check here, so a null DataParams reaches sendUdr unchanged.
     */
    public void sendRetShop2CentralDataParams(UdrStruct DataParams) throws Exception {                

        super.sendUdr(new TBasicUdrStruct(), DataParams, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetShop2CentralDataParams));                       
    }
    
    /**
     * Creates a new header object on every call, so no header content carries over from one record
     * to the next.
     */
    public void sendRetDataExchangeParams(UdrStruct DataParams) throws Exception {                

        super.sendUdr(new TBasicUdrStruct(), DataParams, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetDataExchangeParams));                       
    }    

    /**
     * Two-struct form: the caller's header and data are forwarded in that order, so swapping the
     * arguments would write the data struct where the header belongs.
     */
    public void sendRetReceipt(UdrStruct ReceiptRetHeader, UdrStruct ReceiptRetData) throws Exception {                
        
        super.sendUdr(ReceiptRetHeader, ReceiptRetData, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendReceipt));
    }

    /**
     * Nothing here catches exceptions, so a failure in the name lookup or in sendUdr propagates
     * straight to the caller and no partial-send cleanup happens in this class.
     */
    public void sendRetOpenShift(UdrStruct RetOpenShiftHeader, UdrStruct RetOpenShiftData) throws Exception {                
        
        super.sendUdr(RetOpenShiftHeader, RetOpenShiftData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendOpenShift));
    }    

    /**
     * Returns nothing, so a caller learns of success only from the absence of an exception.
     */
    public void sendRetCloseShift(UdrStruct RetCloseShiftHeader, UdrStruct RetCloseShiftData) throws Exception {                
        
        super.sendUdr(RetCloseShiftHeader, RetCloseShiftData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendCloseShift));        
    }
  
    /**
     * Header and data are passed through as given; this method neither inspects nor copies either
     * struct.
     */
    public void sendRetReceiptBill(UdrStruct RetReceiptBillHeader, UdrStruct RetReceiptBillData) throws Exception {                
    
        super.sendUdr(RetReceiptBillHeader, RetReceiptBillData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendReceiptBill));
    }    
    
    /**
     * Refund records follow the same two-struct path; the short parameter names do not change the
     * order, which is still header first and data second.
     */
    public void sendRetReceiptRefund(UdrStruct RetRecRefHead, UdrStruct RetRecRefData) throws Exception {                
        
        super.sendUdr(RetRecRefHead, RetRecRefData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendReceiptRefund));        
    }

    /**
     * Invoice records keep the caller's header, unlike the parameter-style methods further down,
     * which substitute a new TBasicUdrStruct.
     */
    public void sendRetInvoice(UdrStruct RetInvoiceHeader, UdrStruct RetInvoiceData) throws Exception {                

        super.sendUdr(RetInvoiceHeader, RetInvoiceData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendInvoice));
    }     

    /**
     * Same two-struct routing; a change to the formula record name belongs in
     * TServiceDataExchangeWorker, because this method only names the constant.
     */
    public void sendRetFormula(UdrStruct RetFormulaHeader, UdrStruct RetFormulaData) throws Exception {                

        super.sendUdr(RetFormulaHeader, RetFormulaData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendFormula));        
    } 

    /**
     * Correction records use their own constant, separate from sendRetFormula, so the two kinds
     * stay distinguishable by record name even with similar structs.
     */
    public void sendRetFormulaCorrection(UdrStruct RetFormulaCorrectionHeader, 
            UdrStruct RetFormulaCorrectionData) throws Exception {                

        super.sendUdr(RetFormulaCorrectionHeader, RetFormulaCorrectionData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendFormulaCorrection));
    } 

    /**
     * Refund-invoice records have a dedicated constant rather than reusing the refund or invoice
     * one.
     */
    public void sendRetReceiptRefundInvoice(UdrStruct RetReceiptRefundInvoiceHeader, 
            UdrStruct RetReceiptRefundInvoiceData) throws Exception {                

        super.sendUdr(RetReceiptRefundInvoiceHeader, RetReceiptRefundInvoiceData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendReceiptRefundInvoice));    
    }

    /**
     * Two-struct form for external release records; the header argument is used exactly as
     * supplied.
     */
    public void sendRetExternalRelease(UdrStruct RetExternalReleaseHeader, UdrStruct RetExternalReleaseData) throws Exception {                

        super.sendUdr(RetExternalReleaseHeader, RetExternalReleaseData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendExternalRelease));
    } 

    /**
     * Mirrors sendRetExternalRelease but resolves a distinct domestic constant.
     */
    public void sendRetDomesticRelease(UdrStruct RetDomesticReleaseHeader, UdrStruct RetDomesticReleaseData) throws Exception {                
        
        super.sendUdr(RetDomesticReleaseHeader, RetDomesticReleaseData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendDomesticRelease));
    } 

    /**
     * Two-struct form; the name lookup runs on every call, with no caching in this class.
     */
    public void sendRetVignetteDocument(UdrStruct RetVignetteDocumentHeader, UdrStruct RetVignetteDocumentData) throws Exception {
        
        super.sendUdr(RetVignetteDocumentHeader, RetVignetteDocumentData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendVignetteDocument));
    } 

    /**
     * Two-struct form for RetSendStanStacji records; the odd name is kept exactly as the enum
     * spells it.
     */
    public void sendRetStanStacji(UdrStruct RetStanStacjiHeader, UdrStruct RetStanStacjiData) throws Exception {
        
        super.sendUdr(RetStanStacjiHeader, RetStanStacjiData, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendStanStacji));
    } 

    /**
     * Shift clearing documents take the caller's header and data in the usual order.
     */
    public void sendRetShiftClearingDoc(UdrStruct RetShiftClearingDocHeader, UdrStruct RetShiftClearingDocData) throws Exception {
        
        super.sendUdr(RetShiftClearingDocHeader, RetShiftClearingDocData, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendShiftClearingDoc));
    } 

    /**
     * Daily fiscal report records follow the same two-struct path as the other Ret methods.
     */
    public void sendRetFiscalReportDaily(UdrStruct RetFiscalReportDailyHeader, UdrStruct RetFiscalReportDailyData) throws Exception {
        
        super.sendUdr(RetFiscalReportDailyHeader, RetFiscalReportDailyData, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendFiscalReportDaily));
    }         
    
  
    /**
     * From here the one-argument methods send reference data; each supplies its own fresh
     * TBasicUdrStruct as header, so callers never pass one.
     */
    public void sendBarcodeFormat(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendBarcodeFormat));
    }     
    
    /**
     * One-argument form; the only input is the data struct, forwarded unchanged.
     */
    public void sendAirport(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendAirport));
    } 
    
    /**
     * Same one-argument pattern as sendAirport with its own record constant.
     */
    public void sendAirline(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendAirline));
    } 
    
    /**
     * One-argument form; a null argument is not intercepted here.
     */
    public void sendCategory(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendCategory));        
    } 
    
    /**
     * One-argument form for comment records.
     */
    public void sendComments(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendComments));
    } 
    
    /**
     * Currency definitions travel separately from rates; see sendCurrencyRates for the second
     * record kind.
     */
    public void sendCurrency(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendCurrency));
    } 
    
    /**
     * Rates use their own constant, so sending a currency does not send its rates and the reverse.
     */
    public void sendCurrencyRates(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendCurrencyRates));
    } 
    
    /**
     * One-argument form; the customer struct is passed through without inspection.
     */
    public void sendCustomer(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendCustomer));
    } 
    
    /**
     * One-argument form for card format records.
     */
    public void sendCustomerCardFormat(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendCustomerCardFormat));
    } 
    
    /**
     * The method name is singular, while the constant it resolves, SendDiscountLevels, is plural;
     * use the constant name when searching for the record type.
     */
    public void sendDiscountLevel(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendDiscountLevels));        
    } 
    
    /**
     * One-argument form for document number formats.
     */
    public void sendDocNumberFormat(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendDocNumberFormat));
    } 
    
    /**
     * One-argument form; formula patterns are distinct from the two-struct formula records sent by
     * sendRetFormula.
     */
    public void sendFormulaPattern(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendFormulaPattern));
    } 
    
    /**
     * One-argument form; the name follows the enum constant SendKasjerzy as it stands.
     */
    public void sendKasjerzy(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendKasjerzy));
    } 
    
    /**
     * One-argument form with a fresh header per call.
     */
    public void sendNotAllocatedProductGroup(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendNotAllocatedProductGroup));
    } 
    
    /**
     * One-argument form for operator profile records.
     */
    public void sendOperatorProfiles(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendOperatorProfiles));
    } 
    
    /**
     * One-argument form for payment form records.
     */
    public void sendPaymentForm(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendPaymentForm));
    } 
    
    /**
     * One-argument form; its constant is separate from the discount rule constants used by the two
     * methods sending RulesDiscountLoyaltySystem records.
     */
    public void sendPointsRuleLoyaltySystem(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendPointsRuleLoyaltySystem));
    } 
    
    /**
     * One-argument form for POS records.
     */
    public void sendPos(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendPos));
    } 
    
    /**
     * One-argument form for price plan product records.
     */
    public void sendPricePlanProducts(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendPricePlanProducts));
    } 
    
    /**
     * One-argument form; the struct is forwarded as the data part only.
     */
    public void sendProductChangeProductGroup(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendProductChangeProductGroup));
    } 
    
    /**
     * Sends SendRulesDiscountLoyaltySystem records; the web variant below uses a different
     * constant, so the two rule sets stay separate records.
     */
    public void sendRulesDiscountLoyaltySystem(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendRulesDiscountLoyaltySystem));
    } 
    
    /**
     * One-argument form for shop information.
     */
    public void sendShopInfo(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendShopInfo));        
    } 
    
    /**
     * One-argument form for unit names.
     */
    public void sendUnitName(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendUnitName));
    } 
    
    /**
     * One-argument form for VAT rate records.
     */
    public void sendVatRate(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendVatRate));
    } 
    
    /**
     * Web counterpart of sendRulesDiscountLoyaltySystem, with its own constant.
     */
    public void sendWebRulesDiscountLoyaltySystem(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendWebRulesDiscountLoyaltySystem));
    } 
    
    /**
     * One-argument form for product records; product groups have their own method below.
     */
    public void sendProduct(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendProduct));
    } 

    /**
     * The parameter is named LotProfiles instead of DataParams, but it fills the same data slot.
     */
    public void sendLotProfiles(UdrStruct LotProfiles) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), LotProfiles,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendLotProfiles));
    } 
    
    /**
     * One-argument form for product group records.
     */
    public void sendProductGroup(UdrStruct DataParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), DataParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendProductGroup));
    } 
    
    /**
     * Two-argument methods resume here; the caller again supplies the header.
     */
    public void sendRetInternalDelivery(UdrStruct RetInternalDeliveryHeader, UdrStruct RetInternalDeliveryData) throws Exception {                

        super.sendUdr(RetInternalDeliveryHeader, RetInternalDeliveryData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendInternalDelivery));
    }    
    
    /**
     * Two-struct form for external deliveries; internal deliveries use sendRetInternalDelivery.
     */
    public void sendRetExternalDelivery(UdrStruct RetExternalDeliveryHeader, UdrStruct RetExternalDeliveryData) throws Exception {                

        super.sendUdr(RetExternalDeliveryHeader, RetExternalDeliveryData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendExternalDelivery));
    }    
    
    /**
     * Corrections of internal deliveries have their own constant, separate from the delivery
     * itself.
     */
    public void sendRetInternalDeliveryCorrection(UdrStruct RetInternalDeliveryCorrectionHeader, UdrStruct RetInternalDeliveryCorrectionData) throws Exception {                

        super.sendUdr(RetInternalDeliveryCorrectionHeader, RetInternalDeliveryCorrectionData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendInternalDeliveryCorrection));
    }    
       

    /**
     * Two-struct inventory records; the one-argument sendInventory below uses a different constant
     * and a fresh header.
     */
    public void sendRetInventory(UdrStruct RetInventoryHeader, UdrStruct RetInventoryData) throws Exception {                

        super.sendUdr(RetInventoryHeader, RetInventoryData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendInventory));
    }    
    
    /**
     * Two-struct waste records; compare sendWaste, which takes one struct.
     */
    public void sendRetWaste(UdrStruct RetWasteHeader, UdrStruct RetWasteData) throws Exception {                

        super.sendUdr(RetWasteHeader, RetWasteData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendWaste));
    }    
    
    /**
     * Two-struct form; the name follows the enum constant as it stands.
     */
    public void sendRetZamowienieWewnetrzne(UdrStruct RetZamowienieWewnetrzneHeader, UdrStruct RetZamowienieWewnetrzneData) throws Exception {                

        super.sendUdr(RetZamowienieWewnetrzneHeader, RetZamowienieWewnetrzneData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendZamowienieWewnetrzne));
    }    
       
    /**
     * Two-struct form; sendMW below is the one-argument counterpart with a different constant.
     */
    public void sendRetMW(UdrStruct RetMWHeader, UdrStruct RetMWData) throws Exception {                

        super.sendUdr(RetMWHeader, RetMWData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendMW));
    }    
    
    /**
     * Two-struct form for internal issue records.
     */
    public void sendRetInternalIssue(UdrStruct RetInternalIssueHeader, UdrStruct RetInternalIssueData) throws Exception {                

        super.sendUdr(RetInternalIssueHeader, RetInternalIssueData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendInternalIssue));
    }    
        
    /**
     * Two-struct form for external issue records.
     */
    public void sendRetExternalIssue(UdrStruct RetExternalIssueHeader, UdrStruct RetExternalIssueData) throws Exception {                

        super.sendUdr(RetExternalIssueHeader, RetExternalIssueData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendExternalIssue));
    }        

    /**
     * Two-struct form; sendObrotOpakowaniami below takes only one struct.
     */
    public void sendRetObrotOpakowaniami(UdrStruct RetObrotOpakowaniamiHeader, UdrStruct RetObrotOpakowaniamiData) throws Exception {                

        super.sendUdr(RetObrotOpakowaniamiHeader, RetObrotOpakowaniamiData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendObrotOpakowaniami));
    }     
    
    /**
     * Two-struct form for reclamation records; sendReklamacja is the one-argument counterpart.
     */
    public void sendRetReclamation(UdrStruct RetReclamationHeader, UdrStruct RetReclamationData) throws Exception {                

        super.sendUdr(RetReclamationHeader, RetReclamationData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendReclamation));
    }    
    
    /**
     * External delivery corrections use a constant distinct from sendRetExternalDelivery.
     */
    public void sendRetExternalDeliveryCorrection(UdrStruct RetExternalDeliveryCorrectionHeader, UdrStruct RetExternalDeliveryCorrectionData) throws Exception {                

        super.sendUdr(RetExternalDeliveryCorrectionHeader, RetExternalDeliveryCorrectionData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendExternalDeliveryCorrection));
    }            

    /**
     * Two-struct form; the name follows the enum constant as it stands.
     */
    public void sendRetZwrotDoDostawcy(UdrStruct RetZwrotDoDostawcyHeader, UdrStruct RetZwrotDoDostawcyData) throws Exception {                

        super.sendUdr(RetZwrotDoDostawcyHeader, RetZwrotDoDostawcyData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendZwrotDoDostawcy));
    }                
    
    /**
     * Two-struct form for external orders, separate from the internal order methods.
     */
    public void sendRetZamowienieZewnetrzne(UdrStruct RetZamowienieZewnetrzneHeader, UdrStruct RetZamowienieZewnetrzneData) throws Exception {                

        super.sendUdr(RetZamowienieZewnetrzneHeader, RetZamowienieZewnetrzneData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendZamowienieZewnetrzne));
    }                    
    
    
    /**
     * Resolves RetMmBlockDocumentToEdit, a constant without the RetSend prefix most two-struct
     * methods use.
     */
    public void sendRetMmBlockDocumentToEdit(UdrStruct RetMmBlockDocumentToEditHeader, UdrStruct RetMmBlockDocumentToEditData) throws Exception {                

        super.sendUdr(RetMmBlockDocumentToEditHeader, RetMmBlockDocumentToEditData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetMmBlockDocumentToEdit));
    }                    
        
    /**
     * Two-struct form; the long parameter names still follow header-then-data order.
     */
    public void sendRetPrzesuniecieTowarowPrzecenionych(UdrStruct RetPrzesuniecieTowarowPrzecenionychHeader, UdrStruct RetPrzesuniecieTowarowPrzecenionychData) throws Exception {                

        super.sendUdr(RetPrzesuniecieTowarowPrzecenionychHeader, RetPrzesuniecieTowarowPrzecenionychData,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendPrzesuniecieTowarowPrzecenionych));
    }                        

    /**
     * One-argument form; ContractParams fills the data slot behind a fresh header.
     */
    public void sendContract(UdrStruct ContractParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), ContractParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendContract));
    }
    
    /**
     * One-argument form for VAT change documents.
     */
    public void sendDokumentZmianyVat(UdrStruct VatEditParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), VatEditParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendDokumentZmianyVat));
    }

    /**
     * One-argument inventory form with its own SendInventory constant.
     */
    public void sendInventory(UdrStruct InventoryParams) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), InventoryParams,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendInventory));
    }    
    
    /**
     * Although its parameter is named RetObrotOpakowaniamiHeader, it is placed in the data slot
     * and a new TBasicUdrStruct becomes the header.
     */
    public void sendObrotOpakowaniami(UdrStruct RetObrotOpakowaniamiHeader) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), RetObrotOpakowaniamiHeader, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendObrotOpakowaniami));
    }       
    
    /**
     * One-argument form; RetPzHead is passed as data, not as header.
     */
    public void sendPz(UdrStruct RetPzHead) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), RetPzHead,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendPz));
    }        
    
    /**
     * One-argument form that resolves the RetSendPw constant, so a struct passed here goes out
     * under that record name with a fresh header.
     */
    public void sendPW(UdrStruct RetPwHead) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), RetPwHead,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendPw));
    }
        
    /**
     * Same shape as sendPW, resolving RetSendRw.
     */
    public void sendRW(UdrStruct RetRwHead) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), RetRwHead,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendRw));
    }
    
    /**
     * One-argument form for goods batch records.
     */
    public void sendPartieTowaru(UdrStruct PartieTowaru) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), PartieTowaru,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendPartieTowaru));
    }        

    /**
     * One-argument form for reclamation records.
     */
    public void sendReklamacja(UdrStruct Reklamacja) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), Reklamacja,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendReklamacja));
    }        
 
    
    /**
     * One-argument waste form; the two-struct variant is sendRetWaste.
     */
    public void sendWaste(UdrStruct Waste) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), Waste,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendWaste));
    }            
    
    /**
     * One-argument form for internal orders.
     */
    public void sendZamowienieWewnetrzne(UdrStruct ZamowienieWewnetrzne) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), ZamowienieWewnetrzne,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendZamowienieWewnetrzne));
    }   
    
    
    /**
     * One-argument form resolving SendMW.
     */
    public void sendMW(UdrStruct Mw) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), Mw,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendMW));
    }   

    /**
     * One-argument form for comment records, separate from sendComments.
     */
    public void sendMmComments(UdrStruct MmComments) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), MmComments,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendMmComments));
    }
     
    
    /**
     * One-argument form for EDI documents.
     */
    public void sendEdiDoc(UdrStruct EdiDoc) throws Exception {        

        super.sendUdr(new TBasicUdrStruct(), EdiDoc,
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.SendEdiDoc));
    } 
    
    /**
     * Back to the two-struct form: the caller supplies both header and data for lot store records.
     */
    public void sendRetLotStore(UdrStruct RetLotStoreHeader, UdrStruct RetLotStoreData) throws Exception {                
        
        super.sendUdr(RetLotStoreHeader, RetLotStoreData, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetSendLotStore));                       
    }    

    /**
     * Reuses the RetLotStore parameter names, but resolves the RetIsInventoryLotCleared constant,
     * so records sent here are named differently from those of sendRetLotStore.
     */
    public void sendRetIsInventoryLotCleared(UdrStruct RetLotStoreHeader, UdrStruct RetLotStoreData) throws Exception {
        
        super.sendUdr(RetLotStoreHeader, RetLotStoreData, 
                TServiceDataExchangeWorker.getRetNameForRecordType(TServiceDataExchangeWorker.ServiceCentralToShopRecordType.RetIsInventoryLotCleared));                       
    }       
}
