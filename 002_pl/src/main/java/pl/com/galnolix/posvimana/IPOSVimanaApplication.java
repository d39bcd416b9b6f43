package pl.com.galnolix.posvimana;

/**
 * Callbacks the Vimana protocol makes into the POS application for each incoming request; all
 * numbers arrive as strings.
 */
public interface IPOSVimanaApplication {
    
    public void processSignOn(final String cashier, final String cashPropertyGroup);
    
    public void processSignOff();
    
    public void processBeginTransaction();
    
    /**
     * 
     * @param text - input
     * @param quantity - optional - string decimal representation, <> "-1" if exist
     */
    public void processPriceEnquiry(final String text, final String quantity);
    
    /**
     * 
     * @param text - input
     * 
     * result priceStatus = 1
     * result priceStatus 2,3 = custom entry price
     */
    public void processItemPurchase(final String text);
    
    /**
     * 
     * @param text - input
     * @param amount - string int representation
     */
    public void processPriceOverride(final String text, final String amount);

    /**
     * 
     * @param discountType - 0: Percentage, 1: Absolute, 2: Absolute Price Override
     * @param rabatType - 0: POS.ItemsDiscountPooling
     * @param amount - string decimal (pięć miejsc po przecinku) representation
     */
    public void processItemDiscount(final String discountType, final String rabatType, final String amount);
    
    /**
     * 
     * @param discountType - 0: Percentage, 1: Absolute
     * @param amount - string decimal representation
     */
    public void processTotalDiscount(final String discountType, final String amount);
    
    /**
     * 
     * @param text - input
     */
    public void processVoidItem(final String text);
    
    public void processVoidTransaction();

    
    
    //=============== 3. Interakcja z SCO -> POS =================================
    /**
     * 
     * @param message - input
     */
    public void processConfirmItemResponse(final String message);
    
    public void processAgeCheckResponse(final String message);
    
    /**
     * 
     * @param message - input
     */
    public void processInputResponse(final String message);
    
    public void processCancelStep();
    
    
    
    //=============== 4. Płatność i zamknięcie paragonu (Nabijanie reszty) =======
    /**
     * 
     * @param vatNumber - input
     */
    public void processVatNumber(final String vatNumber);
    
    /**
     * 
     * @param cardNumber - input
     * @param cardType - POS payment codes
     */
    public void processLoyaltyCard(final String cardNumber, final String cardType);
    
    public void processRequestTotals();
    
    public void processEnterTendering();
    
    /**
     * 
     * @param tenderType - POS payment codes
     * @param amount - string decimal representation
     * @param reference - attr, if exist
     */
    public void processTender(final String tenderType, final String amount, final String reference);

    public void processPrintLastFiscalReceipt();
    
    
    //=============== 5. Statusy i przyciski w menu trybu serwisowego jako funkcje =======
    /**
     * 
     * @param functionType
     * @param functionCallPermission
     * @param parameters
     */
    public void processFunctionCheck(final String functionType, final String functionCallPermission, final String parameters);
    
    
    //=============== 7. Informacje o kanale raportowania ulepszeń =======
    
    /**
     * -> INOK
     * 
     * @param version - att if exist
     */
    public void processTransactionCode(final String version);
    
    /**
     * -> INOK
     * 
     * @param version - att if exist
     */
    public void processScannerState(final String version);
}
