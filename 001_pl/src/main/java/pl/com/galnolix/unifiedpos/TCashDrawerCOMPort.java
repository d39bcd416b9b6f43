/*
 * Opens a cash drawer through a serial port, either by raising RTS or DTR for a set time or by
 * writing a byte sequence. The method and its settings come from configuration read once in the
 * constructor. openDrawer opens the port on demand and may close it again afterwards, while
 * dispose always closes it. Serial errors are logged and rethrown as EUnifiedPosException.
 */
package pl.com.galnolix.unifiedpos;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TCashDrawerCOMPort implements IUnifiedCashDrawer {

    /**
     * Values are matched by exact name against the "DRR_ControlMode" parameter.
     */
    private enum EControlMode {

        SetRTSHigh,
        SetDTRHigh,
        SendSequence
    };
    private final IEventJournal log;
    private final ISerialPort serialPort;
    private final EControlMode cfgControlMode;
    private final byte[] cfgSequence;
    private final String cfgConnectString;
    private final int cfgSignalLengthMs;
    private final boolean cfgKeepPortOpen;

    TCashDrawerCOMPort(ISIngleSectionConfigParams aConfig, ISerialPort aPort, IEventJournal aLog) {
        serialPort = aPort;
        log = EventJournalFactory.createTypeDependentEventJournal("DRW", aLog);

        EControlMode ctrlMode;
        // An unknown mode name falls back to SetRTSHigh and is logged, instead of failing
        // construction.
        try {
            ctrlMode = EControlMode.valueOf(
                    aConfig.readParamAsStringWithDefault("DRR_ControlMode", EControlMode.SetRTSHigh.toString()));
        } catch (IllegalArgumentException e) {
            ctrlMode = EControlMode.SetRTSHigh;
            log.logEvent(Level.SEVERE, "Błąd parametru \"DRR_ControlMode\"", e);
        }
        cfgControlMode = ctrlMode;

        // The default empty sequence means SendSequence mode writes nothing unless DRR_Sequence is
        // set.
        cfgSequence = aConfig.readParamAsByteTabWithDefault("DRR_Sequence", new byte[]{});
        cfgConnectString = aConfig.readParamAsStringWithDefault("DRR_RS232ConnectString", "Port:COM9"
                + "|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8");
        cfgSignalLengthMs = aConfig.readParamAsIntWithDefault("DRR_SignalLengthMs", 200);
        cfgKeepPortOpen = aConfig.readParamAsBooleanWithDefault("DRR_KeepPortOpen", true);
    }

    @Override
    public void openDrawer() throws EUnifiedPosException {
        try {
            if (!serialPort.isActive()) {
                // Both lines are dropped right after opening, so the pulse below always starts
                // from low.
                serialPort.open(cfgConnectString);
                serialPort.setRTS(false);
                serialPort.setDTR(false);
            }

            switch (cfgControlMode) {
                case SetRTSHigh:
                    // The pulse length comes from DRR_SignalLengthMs, 200 ms by default, and the
                    // line is set back low afterwards.
                    serialPort.setRTS(true);
                    TTools.sleep(cfgSignalLengthMs);
                    serialPort.setRTS(false);
                    break;
                case SetDTRHigh:
                    serialPort.setDTR(true);
                    TTools.sleep(cfgSignalLengthMs);
                    serialPort.setDTR(false);
                    break;
                case SendSequence:
                    serialPort.write(cfgSequence, false);
                    break;
            }

            // With DRR_KeepPortOpen true (the default), the port stays open and the next call
            // skips opening it.
            if (!cfgKeepPortOpen) {
                serialPort.close();
            }
        } catch (ESerialPortException e) {
            log.logEvent(Level.SEVERE, "Błąd otwarcia szuflady przez port COM", e);
            throw new EUnifiedPosException(e.getMessage(), e);
        }
    }

    @Override
    public void dispose() {
        serialPort.close();
    }
}
