package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.udr.TBasicUdrStruct;

class TRemoteFPWorkerTest {

    @Test
    void errorTypeSurvivesTheWire() throws Exception {
        EFiscalPrinterException sent = new EFiscalPrinterException("busy",
                new TFPErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 7, "native"), new Exception("cause"));
        TBasicUdrStruct reply = new TBasicUdrStruct();
        reply.addStructValue("Exception", TRemoteFPWorker.generateUdrFromException(sent));

        EFiscalPrinterException received = assertThrows(EFiscalPrinterException.class,
                () -> TRemoteFPWorker.generateException(reply));
        assertEquals(FPErrorType.OPERATION_NOT_POSSIBLE, received.getErrorDescription().getType());
    }
}
