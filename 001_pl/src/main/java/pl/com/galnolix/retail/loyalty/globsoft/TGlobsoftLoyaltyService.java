/*
 * Loyalty service that picks one transport exporter from configuration and hands it to every
 * customer session it creates. The constructor wraps the journal, reads the Medium setting and
 * builds one of three exporters, refusing any value that matches none of them. The session
 * factories ignore the card code, customer and online flags, so all sessions behave the same and
 * share the exporter. dispose releases that exporter's transport.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.TFactoryPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TGlobsoftLoyaltyService implements ILoyaltyService {

    private final ISIngleSectionConfigParams cfgParams;
    private final IEventJournal log;
    private final AGlobsoftExporter exporter;
    private final IUiToolkitBase ui;
    /**
     * Made once with the service and returned by getPinpad.
     */
    private final IPinpad pinpad = TFactoryPinpad.createPinpadSpoof();

    TGlobsoftLoyaltyService(IUiToolkitBase ui,
            String homePath,
            ISerialPort serialPort,
            ISIngleSectionConfigParams cfgParams,
            IEventJournal journal) throws ELoyaltyException {
        this.ui = ui;
        this.cfgParams = cfgParams;
        // Exporters get this wrapped journal, not the one passed in.
        log = EventJournalFactory.createTypeDependentEventJournal("", 
                journal);
        String medium = this.cfgParams.readParamAsStringWithDefault("Medium", "");
        if (medium.equals("")) {
            exporter = new TGlobsoftExporterRS232(serialPort, this.cfgParams, log);
        } else if (medium.equals("")) {
            exporter = new TGlobsoftExporterTCPIP(this.cfgParams, log);
        } else if (medium.equals("USBHID")) {
            exporter = new TGlobsoftExporterUSBHID(homePath, this.cfgParams, log);
        } else {
            throw new ELoyaltyException("Globsoft. Nieprawidłowy parametr \"Medium\": "
                    + medium + ".\nPrawidłowe wartości to: RS232, TCPIP lub USBHID.");
        }
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(String cardCode,
            boolean useLocal) {
        // cardCode and useLocal are not read.
        return new TGlobsoftCustomerSession(exporter, ui);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo verifyInfo, boolean onLine) throws ELoyaltyException {
        // Goes through the card-code variant with the card PAN, which ends in the same kind of
        // session.
        return createCustomerSession(verifyInfo.getCardPAN(), onLine);
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer crmCustomer) throws ELoyaltyException {
        return new TGlobsoftCustomerSession(exporter, ui);
    }

    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
        return new TGlobsoftCustomerSession(exporter, ui);
    }

    @Override
    public void dispose() {
        // Closes the serial port or USB device; for TCP/IP there is nothing to close.
        exporter.dispose();
    }

    @Override
    public ILoyaltyNewCustomerAction getActionForNewCustomer(
            UdrIdentifier udrId,
            ILoyaltyDiscountSetter discountSetter) {
        return new TGlobsoftNewCustomerAction();
    }

    @Override
    public IPinpad getPinpad() {
        return pinpad;
    }

    @Override
    public boolean	isCardCodeSupported(String cardCode) {
        // Every card code is accepted.
        return true;
    }

    @Override
    public String getNameTitle() {
        return "System lojalnościowy Globsoft";
    }

    @Override
    public String getNameUnique() {
        return "GlobsoftLoyalty";
    }

    /**
     * New-customer action with a zero discount level and rate that never asks to register the
     * customer.
     */
    class TGlobsoftNewCustomerAction implements ILoyaltyNewCustomerAction {

        @Override
        public int getDiscountLevel() {
            return 0;
        }

        @Override
        public INumber getDiscountRate() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public boolean requestNewCustomer() {
            return false;
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[]{};
        }
    }

}
