/*
 * Drives a label scale through an external driver program that it starts once and keeps for later
 * exports. The driver is steered only through files in its directory. export writes a control file
 * of command-line style options and an export file of fixed-width product records. It then issues
 * three one-letter orders in sequence, "R", "s" and "S", each published under the order file name
 * and awaited until it disappears. Between "s" and "S" it polls the export file for records marked
 * as acknowledged and flags the matching products as transferred.
 */
package pl.com.galnolix.labelscale;

import static pl.com.galnolix.configurable.SingleParamDefFactory.createSingleParamDef;
import static pl.com.galnolix.configurable.SingleParamDefFactory.createSingleParamDefForDirectory;
import static pl.com.galnolix.stela.tools.TTools.convertPl;
import static pl.com.galnolix.stela.tools.TTools.createProcess;
import static pl.com.galnolix.stela.tools.TTools.parseInt;
import static pl.com.galnolix.stela.tools.TTools.sleep;
import static pl.com.galnolix.stela.tools.TTools.strLSBBytes;
import static pl.com.galnolix.utilities.datetime.TDateTimeFactory.createDateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.labelscale.ILabelScaleController.EExportType;
import pl.com.galnolix.labelscale.ILabelScaleProgressListener.LPVState;
import pl.com.galnolix.labelscale.TExpBuf.TPluRec;
import pl.com.galnolix.stela.tools.TTools.PlCharSet;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Sterownik do wag Dibal K
 */
class TLabelScale_DibalK extends ALabelScale implements ILabelScale {

    /**
     * Width of the name field in each product record; export truncates names to this so the padded
     * %-24s field in decodePluRecord never grows and every record keeps its fixed length.
     */
    private static final int MAXIMUM_NAME_LENGTH = 24;
    private static Level L = Level.FINEST;
    private static String NEWLINE = "\r\n";
    /**
     * Driver process shared across exports; set by getProcess, cleared by dispose, and both are
     * synchronized on this object.
     */
    private Process processDibalComExe = null;

    /**
     * Keys of the configuration parameters; each constant's name is the short name registered in
     * setParams and looked up through config.
     */
    private enum EConfig {

        Channel,
        ComBaudRate,
        ComDataBits,
        DibalDriverDir,
        EthernetAdress,
        PluCreateMethod,
        PluEnd,
        PluStart,
        PluWhatIsWeighed,
        PlCharset,
        ScaleAddress
    };

    /**
     * Collects lines in memory and writes them to a file in one go; an instance is used once per
     * file, for the control file, the export file or a single order.
     */
    private class Writer {

        /**
         * createNewFile has no effect on an existing file, and the FileOutputStream then truncates
         * it, so the file always holds only the buffered text. WINDOWS passes the converted text
         * through strLSBBytes; any other charset is converted to ASCII and written with the
         * platform's default getBytes.
         */
        void write(final File file, final PlCharSet charset) throws IOException {
            file.createNewFile();

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(file);

                if (charset == PlCharSet.WINDOWS) {
                    out.write(strLSBBytes(convertPl(toWrite, PlCharSet.UTF8, PlCharSet.WINDOWS)));
                    log.logEvent(L, "Wysłano: " + NEWLINE + toWrite);
                } else {
                    out.write(convertPl(toWrite, PlCharSet.UTF8, PlCharSet.ASCII).getBytes());
                    log.logEvent(L, "Wysłano: " + NEWLINE + toWrite);
                }
            } catch (IOException e) {
                throw e;
            } finally {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }
        }

        /**
         * Every line ends with CR LF, so each product record gains two bytes on disk.
         */
        synchronized void writeLine(final String s) {
            toWrite += s + NEWLINE;
            ++lineCounter;
        }

        private int lineCounter = 0;
        private String toWrite = "";
    }

    /**
     * Builds the six-digit code field; a sendBarcode that parses to 123 gives "000123". A zero
     * result, whether parsed or the default, gives null and prepareData skips the record.
     */
    private static String getCode(TPluRec rec) {
        int code = parseInt(rec.sendBarcode, 0);

        if (code != 0) {
            return String.format("%06d", code);
        }

        return null;
    }

    //////////////////
    // konstruktor klasy
    TLabelScale_DibalK() {
        // Passes the class name, an HTML description shown to the user, a display name and a short
        // identifier to the base driver class.
        super("pl.com.galnolix.labelscale.TLabelScale_DibalK",
                "Sterownik: <b color='blue'>DibalCom 1.25</b>  Testowano na: Dibal K-355<br>"
                + "Program można pobrać pod adresem<br>http://www.aldelin.pl/pl/cok/download/Wagi/index_html<br>Standardowe ustawienia producenta: adres 02, "
                + "szybkość 9600, bity 8",
                "Dibal Seria K",
                "LS_DibalK"
        );
    }

    /**
     * Writes a single order letter plus CR LF to the temporary order file in the driver directory.
     * Under that name the driver is not yet pointed at it; waitForDelete renames it to the order
     * file named by -c in the control file.
     */
    File createOrder(final String order) throws IOException{
        File resulting = new File(fileCmdTemp(false));
        Writer w = new Writer();
        w.writeLine(order);
        w.write(resulting, PlCharSet.ASCII);
        
        return resulting;
    }

    /**
     * Produces one fixed-width product line. The field widths add up to 130 characters, which with
     * CR LF gives the 132-byte record that waitForAckMarkOk reads back. The status code sits at
     * offset 6 and the code at offsets 7 to 12.
     */
    private String decodePluRecord(final TPluRec rec, final String address, final char statusCode, final String code) {
        String result;
        int boxWeight = 0;

        // The price is brought to a six-character string with the product's decimal helpers and
        // used for all three price fields below.
        String price = rec.product.getPrice().moveDecimalPoint(2).round(0).toStringFormatted("000000");
        // Offset 2 holds 'X'. waitForAckMarkOk treats a '*' at that offset as acknowledgment. The
        // unit flag is 0 when getUnitPrecision is negative and 1 otherwise.
        result = String.format("%2sX1%2s%c%6s%03d%-24s%-24s%6s%6s%6s%1d%6s%6s%5s%02d%2s%4s%4s%2s%s%s%s%2s%5s%6s",
                address,
                "00",
                statusCode, code, boxWeight,
                rec.product.getName(), "",
                price, price, price,
                (rec.product.getUnitPrecision() < 0) ? 0 : 1,
                "000000", "000000", "00000",
                0, "00", "0000", "0000", "00",
                "0", "0", "0", "00", "00000", "000000");
        log.logEvent(L, result);

        return result;
    }

    /**
     * Kills the driver process if one is running, so the next export starts a new one via
     * getProcess.
     */
    @Override
    public synchronized void dispose() {
        if (processDibalComExe != null) {
            processDibalComExe.destroy();
            log.logEvent(L, "Zatrzymanie procesu sterownika " + getDir(true) + "Dibalcom.exe");
        }
        processDibalComExe = null;
    }

    /**
     * A clear export only clears the stored export state and talks to no scale. Any other type
     * runs the full file exchange. Every exception is reported, logged and rethrown as
     * ELabelScaleException, and an aborted run also stops the driver in the finally block.
     */
    @Override
    public void export(final EExportType exportType) throws ELabelScaleException {
        msgAdd("EKSPORT DO WAGI O ID = " + deviceId,
                LPVState.LPV_None);

        try {
            TExpBuf expBuf = new TExpBuf(this, dataSource, properties);

            if (exportType == EExportType.et_ClearPosProductExport) {
                expBuf.clearAllPosProductExport(deviceId);
            } else {
                PlCharSet charset = getCharset();

                // The control file is rewritten on every export, so changed settings take effect
                // before the driver is started or reused.
                prepareCtrlFile();

                IDateTime nowTime = createDateTime();
                expBuf.prepareExpBuf(deviceId, exportType);

                // Parameter index 0 selects automatic PLU numbering and short weighed codes. Any
                // other index selects barcode numbering and long codes. PluStart and PluEnd arrive
                // as -1 if their stored value is not a number.
                expBuf.verifyPluRecs(
                        (getParamAsIndex(EConfig.PluCreateMethod) == 0) ? TExpBuf.EPluCreateMehod.cm_Auto
                                : TExpBuf.EPluCreateMehod.cm_Barcode,
                        (getParamAsIndex(EConfig.PluWhatIsWeighed) == 0) ? TExpBuf.ECodeSL.sl_Short
                                : TExpBuf.ECodeSL.sl_Long,
                        getParamAsInt(EConfig.PluStart),
                        getParamAsInt(EConfig.PluEnd));

                expBuf.substringNamesToLength(TLabelScale_DibalK.MAXIMUM_NAME_LENGTH);
                Process dibalProcess = getProcess();

                // Nothing is sent when the buffer is empty. A missing driver makes getProcess
                // throw rather than return null, so the null branch below is reached only if
                // createProcess returns null.
                if ((expBuf.getCountToSend() != 0) && (dibalProcess != null)) {
                    HashMap<String, TExpBuf.TPluRec> recs = new HashMap<String, TExpBuf.TPluRec>();
                    // Removes the previous export file so acknowledgment polling cannot read
                    // records left over from an earlier run.
                    new File(fileProductExport(false)).delete();

                    Writer w = prepareData(expBuf, recs);

                    if (recs.size() > 0) {
                        // The records are written under a temporary name and only then renamed to
                        // the export file name given to the driver with -t.
                        File exp = new File(fileProductExportTemp());
                        w.write(exp, charset);
                        exp.renameTo(new File(fileProductExport(false)));
                        new File(fileProductExportTemp()).delete();

                        msgAdd("Plik do eksportu przygotowany",
                                LPVState.LPV_Ok);

                        // rozpoczęcie eksportu - komenda 1
                        File gotowy = createOrder("R");

                        msgAdd("Oczekuję na potwierdzenie sterownika",
                                LPVState.LPV_None);
                        waitForDelete(gotowy, 30);
                        msgS(LPVState.LPV_Ok);

                        // rozpoczęcie eksportu - komenda 2
                        File start = createOrder("s");

                        msgAdd("Start transmisji",
                                LPVState.LPV_None);
                        waitForDelete(start, 30);
                        msgS(LPVState.LPV_Ok);

                        // Throws when the scale does not acknowledge within about a minute, so the
                        // "S" order and the status save below run only after a completed
                        // acknowledgment wait.
                        waitForAckMarkOk(recs);

                        // zakończenie eksportu
                        File stop = createOrder("S");

                        msgAdd("Zakończenie transmisji",
                                LPVState.LPV_None);
                        waitForDelete(stop, 30);
                        msgS(LPVState.LPV_Ok);

                        // A clear-all export saves clear status, every other type saves transfer
                        // status.
                        if (exportType == EExportType.et_ClearAll) {
                            expBuf.saveClearOk(deviceId, false);
                        } else {
                            expBuf.saveTrOk(deviceId);
                        }
                    }

                    msgAdd("Przesłano " + recs.size() + " towarów",
                            LPVState.LPV_Ok);
                } else if (dibalProcess == null) {
                    msgAdd("Proces sterownika Dibalcom.exe nie został uruchomiony",
                            ILabelScaleProgressListener.LPVState.LPV_Error);
                }

                /**
                 * Zapamiętaj ostatni export
                 */
                String nt = nowTime.toStringFormatted("yyyyMMddHHmmssSSS");
                // The stored time is the one taken before the buffer was prepared, and it is
                // written even when no records were sent.
                properties.writeProperty(deviceId, "LastExportTime", nt);
            }

            msgAdd("Zakończono poprawnie",
                    LPVState.LPV_Ok);
        } catch (final Exception e) {
            e.printStackTrace();
            
            msgS(LPVState.LPV_Error);

            String msg = "Błąd podczas przesyłania danych do wagi o id = " + deviceId;
            msgNotifyError(msg + "\n" + e.getMessage(),
                    e);
            throw new ELabelScaleException(msg,
                    e);
        } finally {
            if (isAborted()) {
                dispose();
            }
        }
    }

    /**
     * Index 1 gives WINDOWS; index 0 and any unexpected index fall back to ASCII.
     */
    private PlCharSet getCharset() {
        switch (getParamAsIndex(EConfig.PlCharset)) {
            case 0:
                return PlCharSet.ASCII;

            case 1:
                return PlCharSet.WINDOWS;

            default:
                return PlCharSet.ASCII;
        }
    }

    /**
     * true gives the bare file name, compared against file names in waitForDelete; false gives the
     * full path in the driver directory. fileProductExport and FNameCMD follow the same rule.
     */
    private String fileCmdTemp(final boolean tmp) {
        String fileName = "orderk.tmp";

        return (tmp ? fileName : getDir(true) + fileName);
    }

    private String FileCtrl() {
        return getDir(true) + "DIBCTRL.TXT";
    }

    private String fileProductExport(final boolean tmp) {
        String fileName = "exportk.txt";

        return (tmp ? fileName : getDir(true) + fileName);
    }

    private String fileProductExportTemp() {
        return getDir(true) + "exportk.tmp";
    }

    private String FNameCMD(final boolean tmp) {
        String fileName = "orderk.txt";

        return (tmp ? fileName : getDir(true) + fileName);
    }

    /**
     * forceLast appends the platform separator when it is missing, so the result can be joined
     * directly with a file name.
     */
    private String getDir(final boolean forceLast) {
        String result = getParamAsString(EConfig.DibalDriverDir);

        if (forceLast && !result.endsWith(File.separator)) {
            result += File.separator;
        }

        return result;
    }

    private int getParamAsIndex(final EConfig eConfig) {
        return config.getParam(eConfig.toString()).getValueIndex();
    }

    /**
     * Returns -1 and logs a severe event when the stored value is not an integer.
     */
    private int getParamAsInt(final EConfig eConfig) {
        int result = -1;

        try {
            result = Integer.valueOf(config.getParam(eConfig.toString()).getValue());
        } catch (final NumberFormatException e) {
            log.logEvent(Level.SEVERE, "Błąd odczytu parametru konfiguracji wagi: " + eConfig.toString(),
                    e);
        }
        return result;
    }

    private String getParamAsString(final EConfig eConfig) {
        return config.getParam(eConfig.toString()).getValue();
    }

    /**
     * Reuses an existing process without starting another one. Otherwise it requires the
     * configured directory and the driver executable inside it, and starts the executable with
     * that directory as the working directory. Each missing item or failed start throws
     * ELabelScaleException.
     */
    private synchronized Process getProcess() throws ELabelScaleException {
        if (processDibalComExe != null) {
            msgAdd("Sterownik Dibalcom.exe jest już uruchomiony",
                    LPVState.LPV_None);
            return processDibalComExe;
        } else {
            msgAdd("Uruchomienie sterownika Dibalcom.exe",
                    LPVState.LPV_None);
            // czy istnieje katalog sterownika
            File dir = new File(getDir(false));

            if (dir.exists() && dir.isDirectory()) {
                // czy istnieje sterownik
                String dibalPathExe = getDir(true) + "Dibalcom.exe";
                File fileDibalComExe = new File(dibalPathExe);

                if (fileDibalComExe.exists()) {
                    String cmd = String.format("\"%s\"", dibalPathExe);

                    try {
                        processDibalComExe = createProcess(cmd, null, dir, log, Level.FINE);

                        log.logEvent(L, "Utworzenie procesu " + cmd);

                        return processDibalComExe;
                    } catch (IOException e) {
                        throw new ELabelScaleException("Nie można uruchomić procesu: " + dibalPathExe);
                    }
                } else {
                    throw new ELabelScaleException("Brak sterownika wagi: " + dibalPathExe);
                }
            } else {
                throw new ELabelScaleException("Brak katalogu sterownika :" + getDir(false));
            }
        }
    }

    /**
     * Writes the driver's control file, one option per line. Export and order files are given by
     * bare name, and the driver directory is passed with -i.
     */
    private void prepareCtrlFile() throws IOException {
        String s = config.getParam(EConfig.Channel.name()).getValue().toUpperCase();
        boolean isComm = true;
        boolean isTcp = false;
        boolean isUdp = false;
        int wcomm = 0;

        // The channel is compared after upper-casing: "TCP" gives mode 1, "UDP" mode 2, and
        // anything else is treated as a serial port name with mode 0.
        if ("TCP".compareTo(s) == 0) {
            isTcp = true;
            isComm = false;
            wcomm = 1;
        }

        if ("UDP".compareTo(s) == 0) {
            isUdp = true;
            isComm = false;
            wcomm = 2;
        }

        Writer w = new Writer();
        w.writeLine("-t " + fileProductExport(true));
        w.writeLine("-r BL0NDDM.TOT");
        w.writeLine("-v " + config.getParam(EConfig.ComBaudRate.name()).getValue());
        // For network channels a port option is still written, fixed to COM1.
        w.writeLine("-p " + (isComm ? s : "COM1"));
        w.writeLine("-P ");
        w.writeLine("-b " + config.getParam(EConfig.ComDataBits.name()).getValue());
        w.writeLine("-a 1");
        w.writeLine("-c " + FNameCMD(true));
        w.writeLine("-T 04,50");
        w.writeLine("-I 1");
        w.writeLine("-w 0");
        w.writeLine("-f 0");
        w.writeLine("-C 0");
        w.writeLine("-D 25000");
        w.writeLine("-R 25001");
        w.writeLine("-e 0");
        w.writeLine("-m " + String.valueOf(wcomm));
        w.writeLine("-L 1");
        w.writeLine("-S 1");
        w.writeLine("-i " + getDir(true));

        String address = getParamAsString(EConfig.ScaleAddress);
        
        // Serial mode writes the scale address followed by '#'. Network modes add the port pair
        // option for TCP or UDP and append the network address after the '#'.
        if (isComm) {
            w.writeLine("-d " + address + "#");
        } else {
            if (isTcp) {
                w.writeLine("-j 3001,3000");
            }

            if (isUdp) {
                w.writeLine("-k 3001,3000");
            }

            w.writeLine("-d " + address + "#" + getParamAsString(EConfig.EthernetAdress));
        }

        w.write(new File(FileCtrl()), PlCharSet.ASCII);
    }

    /**
     * Fills outRecs with the records that were actually written, keyed by their six-digit code.
     * The caller uses the map both to decide whether anything is sent and to track
     * acknowledgments.
     */
    private Writer prepareData(final TExpBuf expBuf, final HashMap<String, TExpBuf.TPluRec> outRecs) throws ELabelScaleException {
        ArrayList<TExpBuf.TPluRec> pluRecs = expBuf.getPluRecs();
        msgAdd("Przetwarzanie - towary",
                LPVState.LPV_Percent,
                pluRecs.size());

        String address = getParamAsString(EConfig.ScaleAddress);
        Writer w = new Writer();

        for (int i = 0; i < pluRecs.size(); ++i) {
            TExpBuf.TPluRec rec = pluRecs.get(i);

            msgP(i);

            char statusCode;

            // Add, delete and update become 'A', 'B' and 'M'; any other status maps to '*' and the
            // record is skipped.
            switch (rec.status) {
                case st_Add:
                    statusCode = 'A';
                    break;

                case st_Del:
                    statusCode = 'B';
                    break;

                case st_Upd:
                    statusCode = 'M';
                    break;

                default:
                    statusCode = '*';
                    break;
            }

            if (statusCode != '*') {
                String code = getCode(rec);

                if (code != null) {
                    w.writeLine(decodePluRecord(rec, address, statusCode, code));
                    // Two records with the same code both get a line, but only the later one stays
                    // in the map and can be flagged as transferred.
                    outRecs.put(code, rec);
                } else {
                    String msg = "Kod jest niewłaściwy " + rec.product.getName()
                            + ": " + rec.sendBarcode;
                    log.logEvent(Level.SEVERE, msg);
                }
            }
        }

        msgS(LPVState.LPV_Ok);

        return w;
    }

    /**
     * Registers every configurable parameter with its default. Indexed lists are read back by
     * position through getParamAsIndex. Channel is a string list, so prepareCtrlFile receives its
     * text.
     */
    @Override
    public void setParams(final HashMap<String, ISingleParamDef> params) {
        ISingleParamDef param = createSingleParamDefForDirectory(EConfig.DibalDriverDir.name(),
                "Katalog sterownika 'Dibalcom'", "c:\\Program Files\\DibalCOM\\");
        params.put(param.getShortName(), param);

        param = createSingleParamDef(EConfig.ScaleAddress.name(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Adres (numer) wagi", "02", new String[]{"00", "02", "04",
            "06", "08", "10", "12", "14", "16", "18", "20", "22", "24",
            "26", "28", "30"});
        params.put(param.getShortName(), param);

        param = createSingleParamDef(EConfig.PlCharset.name(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Kodowanie - polskie znaki", "WINDOWS",
                new String[]{"ASCII", "WINDOWS"});
        params.put(param.getShortName(), param);

        // The channel value doubles as the serial port name written with -p, so the list entries
        // must match what the driver accepts.
        param = createSingleParamDef(EConfig.Channel.name(),
                ISingleParamDef.ParamValueType.vt_StringList,
                "Złącze", "COM1",
                new String[]{"TCP", "UDP", "COM1", "COM2", "COM3",
            "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10"});
        params.put(param.getShortName(), param);

        param = createSingleParamDef(EConfig.ComBaudRate.name(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Szybkość transmisji", "9600", new String[]{"300", "600", "1200",
            "2400", "4800", "9600", "19200"});
        params.put(param.getShortName(), param);

        param = createSingleParamDef(EConfig.ComDataBits.name(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Ilość bitów danych", "8",
                new String[]{"7", "8"});
        params.put(param.getShortName(), param);

        param = createSingleParamDef(EConfig.EthernetAdress.name(),
                ISingleParamDef.ParamValueType.vt_String,
                "Adres sieciowy", "", new String[]{});
        params.put(param.getShortName(), param);

        // Index 0 of this list and of the next one is what export maps to automatic numbering and
        // short codes.
        param = createSingleParamDef(EConfig.PluCreateMethod.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Sposób tworzenia numeru PLU", 0,
                new String[]{"numer towaru z automatu", "numer towaru z kodu kreskowego"});
        params.put(param.getShortName(), param);

        param = createSingleParamDef(EConfig.PluWhatIsWeighed.toString(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Jako kody ważone", 0,
                new String[]{"krótkie (np. 123)",
                    "długie (np. 280123???????)"});
        params.put(param.getShortName(), param);

        param = createSingleParamDef(EConfig.PluStart.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                "Kod początkowy (kody krótkie)", "1", 1, 999999);
        params.put(param.getShortName(), param);

        param = createSingleParamDef(EConfig.PluEnd.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                "Kod końcowy (kody krótkie)", "999999", 1, 999999);
        params.put(param.getShortName(), param);
    }

    /**
     * Once a second, up to 60 times, re-reads the whole export file in 132-byte records and
     * removes each acknowledged code from a pending set. Progress is the number acknowledged. A
     * timeout throws, and an abort throws after the acknowledged records have been marked trOk.
     */
    boolean waitForAckMarkOk(final HashMap<String, TPluRec> recs) throws ELabelScaleException, FileNotFoundException {
        int allRecs = recs.size();
        HashSet<String> codes = new HashSet<String>(recs.keySet());
        int waiting = 0;
        int maxWaiting = 60;
        // Matches the 130-character record from decodePluRecord plus CR LF; a different record
        // layout would misalign every read after the first.
        int recordLength = 132;

        msgAdd("Postęp",
                LPVState.LPV_Percent,
                recs.size());

        // czekaj maksymalnie minutę na odpowiedz linka
        while (waiting < maxWaiting && codes.size() > 0 && !isAborted()) {
            sleep(1000);

            FileInputStream in = null;

            try {
                in = new FileInputStream(fileProductExport(false));
                byte[] rec = new byte[recordLength];

                while (in.read(rec) != -1) {
                    String s = "";

                    String res = strLSBBytes(rec);

                    if (res.length() > 13) {
                        // A '*' at offset 2 marks an acknowledged record; its code is read from
                        // offsets 7 to 12, the same place decodePluRecord wrote it.
                        if (res.charAt(2) == '*') {
                            s = res.substring(7, 13);
                            codes.remove(s);
                        }
                    }

                    log.logEvent(L, new String(rec) + " CODE: " + s);
                }
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                log.logEvent(Level.SEVERE, "Błąd I/O przy odczycie strimienia", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        log.logEvent(Level.SEVERE, "Błąd I/O przy zamykaniu strumienia", e);
                    }
                }
            }

            msgP(allRecs - codes.size());
            ++waiting;
        }

        // Reaching 60 iterations throws even if the last pass cleared every code.
        if (waiting == maxWaiting) {
            throw new ELabelScaleException("Brak połączenia z wagą, spróbuj ponownie");
        }

        // Only records whose codes were acknowledged get trOk, which saveTrOk or saveClearOk can
        // then use.
        for (Map.Entry<String, TPluRec> mapEntry : recs.entrySet())
        {
            if(!codes.contains(mapEntry.getKey()))
            {
                TPluRec r = mapEntry.getValue();
                r.trOk = true;
            }
        }

        if (isAborted()) {
            throw new ELabelScaleException("Przerwanie na rządanie użytkownika");
        }

        return (waiting != maxWaiting);
    }

    /**
     * Waits until the driver deletes the given file. A file still under the temporary order name
     * is first renamed to the order file name, and that pass does not count. Each later pass
     * sleeps one second, so with 30 seconds the file is deleted and an exception thrown after the
     * 31st second. An abort is checked on every pass.
     */
    private void waitForDelete(File fileToWait,
            final int seconds)
            throws ELabelScaleException {
        int maxWaiting = seconds;
        int waiting = 0;

        while (fileToWait.exists()) {
            // After the rename fileToWait refers to the renamed file, so this branch runs at most
            // once.
            if (fileToWait.getName().compareToIgnoreCase(fileCmdTemp(true)) == 0) {
                File renamed = new File(FNameCMD(false));
                fileToWait.renameTo(renamed);
                fileToWait = renamed;
            } else {
                ++waiting;
                sleep(1000);
            }

            if (waiting > maxWaiting) {
                fileToWait.delete();
                throw new ELabelScaleException("Przekroczono maksymalny czas oczekiwania");
            }

            if (isAborted()) {
                throw new ELabelScaleException("Przerwanie na rządanie użytkownika");
            }
        }
    }
}
