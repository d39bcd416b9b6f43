package pl.com.galnolix.pcm72dataexchange;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcm72dataexchange.TServiceDataExchangeWorker.ServiceCentralToShopRecordType;

/**
 * Nazwa rekordu centrali wyslana do sklepu wraca po odczycie do tego samego typu.
 */
class TServiceDataExchangeWorkerTest {

    @Test
    void mwRecordNamesReadBackToTheirOwnType() throws Exception {
        for (ServiceCentralToShopRecordType t : new ServiceCentralToShopRecordType[] {
                ServiceCentralToShopRecordType.RetSendMW, ServiceCentralToShopRecordType.SendMW })
            assertEquals(t, TServiceDataExchangeWorker.getRetRecordTypeForName(TServiceDataExchangeWorker.getRetNameForRecordType(t)));
    }
}
