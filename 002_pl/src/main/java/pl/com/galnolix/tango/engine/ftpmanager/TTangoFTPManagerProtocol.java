/*
 * Runs one cycle of an FTP-driven task exchange between a server and the listener that carries out
 * the work. CFG.txt and, when found, a task file are pulled into a local working directory. Tasks
 * are gathered into report, programming and export lists, run through the listener, and the
 * results are written as local files and uploaded. handleTask fixes the order: upload leftovers,
 * clear the directory, read CFG, pick a task file, collect tasks from that file and from the
 * schedule bitsets, run them, then upload the data files and a summary. The shared state carries
 * the chosen task file name and the operation time between steps. The listener's stored last
 * operation time lets a later cycle see that the previous summary already reached the server.
 */
package pl.com.galnolix.tango.engine.ftpmanager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.tango.ITangoListener;
import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ETangoPacketException;
import pl.com.galnolix.tango.engine.ETangoReciverException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.engine.TTangoPacket.PACKET_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket.TASK_SUBTYPE;
import pl.com.galnolix.tango.engine.TTangoPacket.TASK_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket.TRANSMISSION_TYPE;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.TSTypeClearPacket;
import pl.com.galnolix.tango.packets.TSTypeStartPacket;
import pl.com.galnolix.tango.packets.programming.TDType_$_OrderEx00;
import pl.com.galnolix.tango.packets.programming.TDType_$_OrderEx01;
import pl.com.galnolix.tango.packets.programming.TDType_0_TaxRates7;
import pl.com.galnolix.tango.packets.programming.TDType_2_EurRate;
import pl.com.galnolix.tango.packets.programming.TDType_A_Alert;
import pl.com.galnolix.tango.packets.programming.TDType_A_CurrencyChange;
import pl.com.galnolix.tango.packets.programming.TDType_A_CurrencyInfoPrintMode;
import pl.com.galnolix.tango.packets.programming.TDType_A_CustomMenuItems;
import pl.com.galnolix.tango.packets.programming.TDType_A_FTPManagerScheduleSettings;
import pl.com.galnolix.tango.packets.programming.TDType_A_FTPManagerSettings;
import pl.com.galnolix.tango.packets.programming.TDType_A_FTPMessage;
import pl.com.galnolix.tango.packets.programming.TDType_A_NetworkServices;
import pl.com.galnolix.tango.packets.programming.TDType_A_NetworkSettings;
import pl.com.galnolix.tango.packets.programming.TDType_A_Options;
import pl.com.galnolix.tango.packets.programming.TDType_A_OptionsEx;
import pl.com.galnolix.tango.packets.programming.TDType_A_OptionsEx2;
import pl.com.galnolix.tango.packets.programming.TDType_B_Header;
import pl.com.galnolix.tango.packets.programming.TDType_B_HeaderEx;
import pl.com.galnolix.tango.packets.programming.TDType_C_AdvertisementText;
import pl.com.galnolix.tango.packets.programming.TDType_D_Cashier;
import pl.com.galnolix.tango.packets.programming.TDType_D_CashierEx;
import pl.com.galnolix.tango.packets.programming.TDType_D_Role;
import pl.com.galnolix.tango.packets.programming.TDType_D_RoleEx;
import pl.com.galnolix.tango.packets.programming.TDType_E_HALOTable;
import pl.com.galnolix.tango.packets.programming.TDType_G_DiscountsSettings;
import pl.com.galnolix.tango.packets.programming.TDType_G_Rebate;
import pl.com.galnolix.tango.packets.programming.TDType_G_RebateEx;
import pl.com.galnolix.tango.packets.programming.TDType_H_CashPayNotes;
import pl.com.galnolix.tango.packets.programming.TDType_H_PLUGroup;
import pl.com.galnolix.tango.packets.programming.TDType_H_PLULists;
import pl.com.galnolix.tango.packets.programming.TDType_H_PLUNotes;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLU;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLUEx;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLUEx03;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLUEx04;
import pl.com.galnolix.tango.packets.programming.TDType_I_PLUListItems;
import pl.com.galnolix.tango.packets.programming.TDType_I_QuantityUnits;
import pl.com.galnolix.tango.packets.programming.TDType_J_KeysCode;
import pl.com.galnolix.tango.packets.programming.TDType_J_KeysCodeEx00;
import pl.com.galnolix.tango.packets.programming.TDType_J_KeysCodeEx01;
import pl.com.galnolix.tango.packets.programming.TDType_K_TaxRates6;
import pl.com.galnolix.tango.packets.programming.TDType_L_Clock;
import pl.com.galnolix.tango.packets.programming.TDType_N_TaxID;
import pl.com.galnolix.tango.packets.programming.TDType_P_ECRNo;
import pl.com.galnolix.tango.packets.programming.TDType__SellerEx00;
import pl.com.galnolix.tango.packets.programming.TDType_h_LinkedPLUCode;
import pl.com.galnolix.tango.packets.programming.TDType_h_LinkedPLUCodeEx00;
import pl.com.galnolix.tango.packets.programming.TDType_j_DiscountCardDef;
import pl.com.galnolix.tango.packets.programming.TDType_k_Receipt;
import pl.com.galnolix.tango.packets.programming.TDType_p_ECRStatusReport;
import pl.com.galnolix.tango.packets.programming.TDType_q_PaymentEX00;
import pl.com.galnolix.tango.packets.programming.TDType_q_PaymentEX01;
import pl.com.galnolix.tango.packets.programming.TDType_r_PLUChange;
import pl.com.galnolix.tango.packets.programming.TDType_s_FlagsEx;

/**
 * All per-cycle data lives in instance fields that the steps of handleTask fill and clear in
 * order, so two overlapping handleTask calls on one instance would work on the same lists and
 * result text.
 */
public class TTangoFTPManagerProtocol {

    /**
     * Name of the configuration file on the server and in the working directory. uploadDataFiles
     * never sends it, and isInAppDirectory uses its path to locate the canonical working
     * directory.
     */
    private final String CFG_FILE                       = "CFG.txt";

    /**
     * Supplies the REC/REQ switch, the rename switch and the two schedule bitsets read during a
     * cycle; the same object is also handed to the receiver.
     */
    private final TTangoFTPManagerOptions options;

    /**
     * Carries out every task: it receives start and clear packets, setter calls for programming
     * data and getter calls for report and export data, and it stores the last operation time that
     * checkReportFiles compares against.
     */
    private           ITangoListener listener           = null;
    /**
     * FTP side of the exchange, created once in the constructor; every upload, download, listing,
     * existence check and rename in this class goes through it.
     */
    private           TTangoFTPManagerReceiver receiver = null;
    /**
     * Local working directory. Every path here is appDirectory followed directly by a file name
     * with no separator inserted, so names land inside the directory only when appDirectory ends
     * with a separator.
     */
    private final     String appDirectory;
    /**
     * Receives progress at FINEST and failures at SEVERE; the receiver logs to its own journal
     * passed separately.
     */
    private           IEventJournal journal;

    /**
     * Shared with the creator of this object. TaskFile holds the task file chosen for the current
     * cycle, or null when there is none, and LastOperationTime holds the cycle start or summary
     * time in milliseconds.
     */
    private volatile TTangoFTPManagerState state        = null;

    /**
     * Minute-resolution stamp used in every generated file name, so two files of the same kind
     * made within one minute share a name and addData appends to the existing file.
     * SimpleDateFormat keeps internal state and is not thread-safe.
     */
    private DateFormat dateFormat                       = new SimpleDateFormat("yyyyMMddHHmm");

    /**
     * Stamp of the task being processed. It is set only after getStartPacket succeeds, so when
     * getStartPacket throws, the previous task's stamp is still in place for the error entries.
     */
    private String taskTime;
    /**
     * Summary lines built by addResultData, one per finished or failed task (or failed programming
     * line), later written into the ANS/CAN/SAN file by uploadResult.
     */
    private String taskResult;

    /**
     * Task lists filled first from the task file and then from the schedule; resetData replaces
     * them with new lists rather than clearing them.
     */
    LinkedList<String> taskReport                       = new LinkedList<>();
    LinkedList<String> taskProgramming                  = new LinkedList<>();
    LinkedList<String> taskExport                       = new LinkedList<>();

    /**
     * Stores the collaborators and builds the receiver with the separate receiver journal; no
     * connection is opened until handleTask runs.
     */
    TTangoFTPManagerProtocol(TTangoFTPManagerOptions options, ITangoListener listener,
            String appDirectory, IEventJournal journal, IEventJournal receiverJournal,
            TTangoFTPManagerState state) {
        this.options            = options;
        this.listener           = listener;
        this.appDirectory       = appDirectory;
        this.journal            = journal;
        this.receiver           = new TTangoFTPManagerReceiver(this.options, appDirectory, receiverJournal);
        this.state              = state;
    }

    /**
     * Closes the receiver's connection. handleTask opens it but never closes it, so this is the
     * only place in this class where the connection ends.
     */
    public void reset() {
        receiver.closeConnection();
    }

    /**
     * Runs one complete cycle. Receiver failures while uploading leftovers, when CFG.txt is
     * missing, or when the task file was already processed propagate as ETangoReciverException and
     * stop the cycle midway; later failures are logged or recorded in the summary instead.
     */
    public void handleTask() throws ETangoReciverException, ETangoPacketException {
        // Stamped before any FTP work so the shared state reflects this attempt even when the
        // cycle returns early or throws.
        state.LastOperationTime = System.currentTimeMillis();

        receiver.openConnection();
        // Sends files left in the working directory before they are deleted. After a normal cycle
        // the second call at the end has already sent them, so this call matters after a cycle
        // that stopped early.
        this.uploadDataFiles();
        // Empties the working directory and the per-cycle lists, so the following steps start with
        // no local files, no tasks and no task file name.
        this.resetData();
        // Must succeed: a missing CFG.txt on the server throws, and nothing below runs.
        this.processCFG();
        // no task file found and the summary of the last operation is already on the server
        if (!this.processREQ_REC() && this.checkReportFiles())
                return;
        // Task-file entries are added before scheduled ones, so within each mode they run first.
        this.addTasksFromFTP();
        // Only report and export codes come from the schedule; programming tasks come solely from
        // the task file.
        this.addTasksFromConfiguration();
        // Runs all report tasks, then all programming tasks, then all export tasks, whatever order
        // they had in the task file.
        this.processTasks();
        // Uploads the Q and EQ result files just written; the summary does not exist yet and is
        // created and uploaded by uploadResult.
        this.uploadDataFiles();
        this.uploadResult();
        // Deletes everything local, including the uploaded summary and the downloaded CFG, task
        // and programming files.
        this.resetData();
    }

    /**
     * Uploads each regular file in the working directory except CFG.txt and names starting with
     * REQ, REC or D, so downloaded task files and Di-- clear lists stay local. Example:
     * QM--<stamp>.txt and EQM--<stamp>.txt are sent, while REQ001.txt is not. Subdirectories are
     * skipped.
     */
    private void uploadDataFiles() throws ETangoReciverException {
        try {
                File dir = new File(appDirectory);
                // listFiles returns null when appDirectory is not a directory; the
                // NullPointerException that follows is caught below like any upload failure.
                for (File file : dir.listFiles())
                        if (file.isFile() && !file.getName().equals(CFG_FILE)
                                && !file.getName().startsWith("REQ")
                                && !file.getName().startsWith("REC")
                                && !file.getName().startsWith("D"))
                                this.receiver.uploadFile(file.getName());
        } catch (Exception e) {
                // Any failure is wrapped and ends the loop, so files after the failing one are not
                // sent in this call.
                throw new ETangoReciverException("Błąd podczas wysyłania danych", e);
        }
    }

    /**
     * Resets the per-cycle data and deletes the entries of the working directory. File.delete
     * removes a directory only when it is empty, and every exception is swallowed, so a reset
     * never aborts the cycle.
     */
    private void resetData(){
        try {
                // Clearing TaskFile is what lets processREQ_REC, addTasksFromFTP and uploadResult
                // tell whether this cycle chose a task file.
                state.TaskFile                          = null;
                this.taskReport                         = new LinkedList<>();
                this.taskProgramming                    = new LinkedList<>();
                this.taskExport                         = new LinkedList<>();
                // Starts from an empty string because addResultData appends with +=.
                this.taskResult                         = new String();
                File dir = new File(appDirectory);
                for (File file : dir.listFiles())
                        if (file.exists())
                                file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Downloads CFG.txt into the working directory for processREQ_REC to read, and throws when the
     * server does not have it.
     */
    private void processCFG() throws ETangoReciverException {
        journal.logEvent(Level.FINEST, "Sprawdzanie pliku CFG");
        if (this.receiver.isFileExist(CFG_FILE))
                this.receiver.downloadFile(CFG_FILE);
        else
                throw new ETangoReciverException("Brak pliku " + CFG_FILE);
    }

    /**
     * Picks the task file for this cycle and downloads it, returning true when one was fetched;
     * with the REC/REQ option off it returns false at once. The name given in CFG.txt is tried
     * first. If that name exists on the server with its first character replaced by '_' the cycle
     * is aborted, because uploadResult renames processed task files that way. Otherwise the server
     * listing is searched for any REC file, then any REQ file.
     */
    private boolean processREQ_REC() throws ETangoReciverException{
        if (options.cfgOptionsUseRECREQ) {
                journal.logEvent(Level.FINEST, "Sprawdzanie pliku REQ/REC");
                // Reads the local copy that processCFG just downloaded.
                try (BufferedReader reader = new BufferedReader(new FileReader(appDirectory + CFG_FILE))) {
                        String line;
                        // Each line overwrites TaskFile with the trimmed text after its first '=',
                        // so the last line wins. Example: "task = REQ001.txt" gives REQ001.txt. A
                        // line with no '=' keeps the whole trimmed line, because indexOf returns
                        // -1 and adding 1 gives 0. A CFG.txt with no lines leaves TaskFile null
                        // from resetData.
                        while ((line = reader.readLine()) != null)
                                state.TaskFile          = line.substring(line.indexOf((int) '=') + 1, line.length()).trim();
                } catch (Exception e) {
                        // Any read failure drops the configured name and leaves only the listing
                        // search below.
                        state.TaskFile                  = null;
                }
                // Rejects names that resolve outside the working directory, such as ../x or sub/x,
                // before they are used as local paths.
                if (state.TaskFile != null && !this.isInAppDirectory(state.TaskFile))
                        state.TaskFile                  = null;
                // A configured name that exists on the server wins over anything in the listing.
                if (state.TaskFile != null && this.receiver.isFileExist(state.TaskFile)) {
                        this.receiver.downloadFile(state.TaskFile);
                        return true;
                }
                // Example: for REQ001.txt this checks _EQ001.txt, the name uploadResult gives the
                // file after processing. Throwing here ends handleTask before any task runs.
                if (state.TaskFile != null && this.receiver.isFileExist("_" + state.TaskFile.substring(1, state.TaskFile.length())))
                        throw new ETangoReciverException("Operacja przetworzona");

                try {
                        // Listing or download failures are caught below and just leave no task
                        // file.
                        String[] fileList       = this.receiver.getFileList();
                        // REC files take priority over REQ files; within one prefix the first
                        // match in listing order wins.
                        for (String file : fileList)
                                if (file.startsWith("REC") && this.isInAppDirectory(file)) {
                                        state.TaskFile  = file;
                                        this.receiver.downloadFile(state.TaskFile);
                                        return true;
                                }
                        for (String file : fileList)
                                if (file.startsWith("REQ") && this.isInAppDirectory(file)) {
                                        state.TaskFile  = file;
                                        this.receiver.downloadFile(state.TaskFile);
                                        return true;
                                }
                } catch (Exception e) {
                        state.TaskFile                  = null;
                }
                // No task file: handleTask then asks checkReportFiles whether to skip the rest of
                // the cycle.
                return false;
        } else
                return false;
    }

    /**
     * Returns true when the server already holds an ANS, CAN or SAN file whose stamp equals the
     * listener's last operation time, meaning the previous cycle's summary was uploaded. The stamp
     * is the text between the three-letter prefix and the last four characters, so
     * SAN<yyyyMMddHHmm>.txt yields the twelve-digit stamp.
     */
    private boolean checkReportFiles() {
        try {
                journal.logEvent(Level.FINEST, "Sprawdzanie plików ANS/CAN/SAN");
                String[] fileList                   = this.receiver.getFileList();
                // Formatted with the same pattern that uploadResult uses for the summary name, and
                // uploadResult stores that same time in the listener.
                String date                         = dateFormat.format(listener.getLastOperationTime());
                // Only the three prefixes count; any other file on the server is ignored however
                // its stamp looks.
                for (String file : fileList)
                        if ((file.startsWith("ANS") || file.startsWith("CAN") || file.startsWith("SAN"))
                                && file.substring(3, file.length() - 4).equals(date))
                                return true;
                return false;
        } catch (ETangoReciverException e) {
                journal.logEvent(Level.SEVERE, "Błąd sprawdzania plików ANS/CAN/SAN", e);
                // A listing failure counts as found, so with no task file handleTask skips the
                // cycle.
                return true;
        }
    }

    /**
     * Parses the downloaded task file into the three lists. Blank lines and lines starting with #
     * are skipped, the headers [raport], [programowanie] and [eksport] switch the section, and
     * other lines go trimmed into the current section's list. Does nothing when TaskFile is null;
     * a read error is logged and keeps the entries added so far.
     */
    private void addTasksFromFTP() {
        if (state.TaskFile != null)
                try (BufferedReader reader = new BufferedReader(new FileReader(appDirectory + state.TaskFile))) {
                journal.logEvent(Level.FINEST, "Dodawania zadań z pliku: " + state.TaskFile);
                String line;
                // Starts as UNKNOWN, so lines before the first header are read but dropped.
                TASK_MODE myTaskMode = TASK_MODE.UNKNOWN;
                while ((line = reader.readLine()) != null) {
                        // The # test uses the untrimmed line while the blank and header tests
                        // trim, so an indented # line is treated as an entry.
                        if (line.startsWith("#") || line.trim().isEmpty())
                                continue;
                        if (line.trim().equals("[raport]")) {
                                myTaskMode      = TASK_MODE.REPORT;
                                continue;
                        }
                        if (line.trim().equals("[programowanie]")) {
                                myTaskMode      = TASK_MODE.PROGRAMMING;
                                continue;
                        }
                        if (line.trim().equals("[eksport]")) {
                                myTaskMode      = TASK_MODE.EXPORT;
                                continue;
                        }
                        // Report and export entries are taken as written; their format is checked
                        // only later by getStartPacket.
                        if (myTaskMode == TASK_MODE.REPORT)
                                taskReport.add(line.trim());
                        // A programming entry names a file that must sit directly in the working
                        // directory. It is downloaded now and listed only if the download
                        // succeeds, so a missing file drops the task with no summary line.
                        if(myTaskMode == TASK_MODE.PROGRAMMING && this.isInAppDirectory(line.trim()))
                                try {
                                        // Downloaded under the same name so processTasks can open
                                        // appDirectory + name.
                                        this.receiver.downloadFile(line.trim());
                                        taskProgramming.add(line.trim());
                                } catch (Exception e) {
                                }
                        if (myTaskMode == TASK_MODE.EXPORT)
                                taskExport.add(line.trim());
                }
        } catch (Exception e) {
                journal.logEvent(Level.SEVERE, "Błąd podczas dodawania zadań z plik: " + state.TaskFile, e);
        }
    }

    /**
     * Appends scheduled codes from two option bitsets. Bits 1 to 32 of cftScheduleReport map to
     * report codes and bits 1 to 27 of cfgScheduleExport to export codes; bit 0 is read in
     * neither. Each code goes through TTangoTools.addStringToList, whose result replaces the list.
     */
    private void addTasksFromConfiguration() {
        try {
                journal.logEvent(Level.FINEST, "Dodawania zadań z konfiguracji");
                // Report codes are three characters, the length getStartPacket demands for REPORT;
                // a code containing -- selects the basic subtype, otherwise the last two
                // characters name the subtype.
                BitSet cftScheduleReport        = options.cftScheduleReport;
                if (cftScheduleReport.get(1))
                        taskReport      = TTangoTools.addStringToList(taskReport, "M--");
                if (cftScheduleReport.get(2))
                        taskReport      = TTangoTools.addStringToList(taskReport, "0--");
                if (cftScheduleReport.get(3))
                        taskReport      = TTangoTools.addStringToList(taskReport, "R--");
                if (cftScheduleReport.get(4))
                        taskReport      = TTangoTools.addStringToList(taskReport, "f--");
                if (cftScheduleReport.get(5))
                        taskReport      = TTangoTools.addStringToList(taskReport, "o--");
                if (cftScheduleReport.get(6))
                        taskReport      = TTangoTools.addStringToList(taskReport, "o00");
                if (cftScheduleReport.get(7))
                        taskReport      = TTangoTools.addStringToList(taskReport, "o01");
                if (cftScheduleReport.get(8))
                        taskReport      = TTangoTools.addStringToList(taskReport, "s--");
                if (cftScheduleReport.get(9))
                        taskReport      = TTangoTools.addStringToList(taskReport, "g--");
                if (cftScheduleReport.get(10))
                        taskReport      = TTangoTools.addStringToList(taskReport, "n--");
                if (cftScheduleReport.get(11))
                        taskReport      = TTangoTools.addStringToList(taskReport, "n00");
                if (cftScheduleReport.get(12))
                        taskReport      = TTangoTools.addStringToList(taskReport, "n01");
                if (cftScheduleReport.get(13))
                        taskReport      = TTangoTools.addStringToList(taskReport, "&--");
                if (cftScheduleReport.get(14))
                        taskReport      = TTangoTools.addStringToList(taskReport, "T--");
                if (cftScheduleReport.get(15))
                        taskReport      = TTangoTools.addStringToList(taskReport, "U--");
                if (cftScheduleReport.get(16))
                        taskReport      = TTangoTools.addStringToList(taskReport, "$--");
                if (cftScheduleReport.get(17))
                        taskReport      = TTangoTools.addStringToList(taskReport, "d--");
                if (cftScheduleReport.get(18))
                        taskReport      = TTangoTools.addStringToList(taskReport, "W--");
                if (cftScheduleReport.get(19))
                        taskReport      = TTangoTools.addStringToList(taskReport, "X--");
                if (cftScheduleReport.get(20))
                        taskReport      = TTangoTools.addStringToList(taskReport, "w--");
                if (cftScheduleReport.get(21))
                        taskReport      = TTangoTools.addStringToList(taskReport, "x--");
                if (cftScheduleReport.get(22))
                        taskReport      = TTangoTools.addStringToList(taskReport, "O--");
                if (cftScheduleReport.get(23))
                        taskReport      = TTangoTools.addStringToList(taskReport, "k--");
                if (cftScheduleReport.get(24))
                        taskReport      = TTangoTools.addStringToList(taskReport, "k00");
                if (cftScheduleReport.get(25))
                        taskReport      = TTangoTools.addStringToList(taskReport, "l--");
                if (cftScheduleReport.get(26))
                        taskReport      = TTangoTools.addStringToList(taskReport, "p--");
                if (cftScheduleReport.get(27))
                        taskReport      = TTangoTools.addStringToList(taskReport, "e--");
                if (cftScheduleReport.get(28))
                        taskReport      = TTangoTools.addStringToList(taskReport, "Y--");
                if (cftScheduleReport.get(29))
                        taskReport      = TTangoTools.addStringToList(taskReport, "Z--");
                if (cftScheduleReport.get(30))
                        taskReport      = TTangoTools.addStringToList(taskReport, "y--");
                if (cftScheduleReport.get(31))
                        taskReport      = TTangoTools.addStringToList(taskReport, "z--");
                if (cftScheduleReport.get(32))
                        taskReport      = TTangoTools.addStringToList(taskReport, "k01");

                // Export codes are four characters whose first character getStartPacket skips;
                // SA00, for example, produces result files named QA00<stamp>.txt.
                BitSet cfgScheduleExport        = options.cfgScheduleExport;
                if (cfgScheduleExport.get(1))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SA00");
                if (cfgScheduleExport.get(2))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SA02");
                if (cfgScheduleExport.get(3))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SB--");
                if (cfgScheduleExport.get(4))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SB00");
                if (cfgScheduleExport.get(5))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SC--");
                if (cfgScheduleExport.get(6))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SD--");
                if (cfgScheduleExport.get(7))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SD00");
                if (cfgScheduleExport.get(8))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SD01");
                if (cfgScheduleExport.get(9))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SG--");
                if (cfgScheduleExport.get(10))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SG01");
                if (cfgScheduleExport.get(11))
                        taskExport      = TTangoTools.addStringToList(taskExport, "Sj--");
                if (cfgScheduleExport.get(12))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SH--");
                if (cfgScheduleExport.get(13))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SH00");
                if (cfgScheduleExport.get(14))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SI--");
                if (cfgScheduleExport.get(15))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SI00");
                if (cfgScheduleExport.get(16))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SI01");
                if (cfgScheduleExport.get(17))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SI02");
                if (cfgScheduleExport.get(18))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SJ--");
                if (cfgScheduleExport.get(19))
                        taskExport      = TTangoTools.addStringToList(taskExport, "S0--");
                if (cfgScheduleExport.get(20))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SP--");
                if (cfgScheduleExport.get(21))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SA07");
                if (cfgScheduleExport.get(22))
                        taskExport      = TTangoTools.addStringToList(taskExport, "Sq01");
                if (cfgScheduleExport.get(23))
                        taskExport      = TTangoTools.addStringToList(taskExport, "S%00");
                if (cfgScheduleExport.get(24))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SD02");
                if (cfgScheduleExport.get(25))
                        taskExport      = TTangoTools.addStringToList(taskExport, "Sh00");
                if (cfgScheduleExport.get(26))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SL--");
                if (cfgScheduleExport.get(27))
                        taskExport      = TTangoTools.addStringToList(taskExport, "SA01");
        } catch (Exception e) {
                // The bit checks run in sequence, so an exception, such as from a null bitset,
                // stops later codes from being added while earlier ones stay in the lists.
                journal.logEvent(Level.SEVERE, "Błąd podczas dodawania zadań z konfiguracji", e);
        }
    }

    /**
     * Runs every collected task and records the outcome. Report and export tasks start a transfer
     * and pull packets from the listener into Q<code><stamp>.txt until a last or empty packet.
     * Programming tasks feed each line of a local file to the listener as a packet, or send clear
     * packets for Di-- files. Each task adds summary lines through addResultData, and failures
     * also write an EQ file of code;description;line;.
     */
    private void processTasks() {
        TTangoPacket packet                     = null;
        TSTypeStartPacket startPacket           = null;
        TSTypeClearPacket clearData               = null;
        // linesNumber is assigned before its first use in the programming loop; lines counts the
        // non-blank lines read so far from the current programming file.
        int linesNumber, lines                  = 0;
        // Set to 1 when any line of the current programming file fails, so that file gets no
        // success line.
        int errorProgramming                    = 0;
        // Each report task is independent; an error in one is recorded and the loop moves on to
        // the next.
        for(String task : taskReport) {
                journal.logEvent(Level.FINEST, "Obsługa zadania [raport]: " + task);
                try {
                        // Report codes are used as they are; o01, for example, gives type char o
                        // and subtype #01.
                        startPacket             = this.getStartPacket(task, TASK_MODE.REPORT);
                        // One stamp is shared by the data file, the error file and the summary
                        // entry of this task.
                        taskTime                = dateFormat.format(System.currentTimeMillis());

                        this.listener.handleStartPacket(startPacket);
                        // Creates the data file empty up front, so a transfer with no packets
                        // still leaves Q<code><stamp>.txt for upload.
                        this.addData("Q" + task, null, taskTime);
                        // an empty packet ends the transfer just like the last one
                        while (true) {
                                // Each packet is appended as one line and then confirmed to the
                                // listener before the next getData call. The loop stops after the
                                // packet flagged last, or at once on an empty packet, which is
                                // neither written nor confirmed.
                                packet          = this.getData(startPacket);
                                if (packet.getType() != PACKET_TYPE.EMPTY) {
                                        this.addData("Q" + task, packet.getPacketAsString(), taskTime);
                                        this.listener.dataConfirmation();
                                        if (!packet.isLastPacket())
                                                continue;
                                }
                                break;
                        }
                        // Success entry, for example [raport];M--;0;;QM--<stamp>.txt; followed by
                        // CRLF.
                        this.addResultData("[raport]", task, 0, "", "Q" + task + taskTime + ".txt");
                } catch (ETangoDataProcessException e) {
                        // Any ETangoDataProcessException in this task lands here, including an
                        // unknown code rejected by getStartPacket; the summary keeps the error
                        // code and text, and the file name uses whatever stamp taskTime holds.
                        this.addResultData("[raport]", task, e.getErrroDecCode(), e.getErrorDescription(), "Q" + task + taskTime + ".txt");
                        try {
                                // The error file EQ<code><stamp>.txt records line position 0,
                                // since a report error is not tied to a line.
                                this.addData("EQ" + task, e.getErrroDecCode() + ";" + e.getErrorDescription() + ";0;", taskTime);
                        } catch (ETangoDataProcessException ex) {
                                journal.logEvent(Level.SEVERE, "Błąd podczas zapisu danych");
                        }
                }
        }

        // Every entry here was downloaded by addTasksFromFTP before this loop runs.
        for(String task : taskProgramming) {
                journal.logEvent(Level.FINEST, "Obsługa zadania [programowanie]: " + task);
                // A failure in getStartPacket or handleStartPacket for a programming file is
                // swallowed by the outer catch of this loop, leaving no summary line for that
                // file.
                try {
                        // Files whose names start with Di-- hold one clear request per line
                        // instead of programming data, and start no transfer.
                        if (task.startsWith("Di--"))
                                try (BufferedReader reader   = new BufferedReader(new FileReader(appDirectory + task))) {
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                                if (line.startsWith("#") || line.trim().isEmpty())
                                                        continue;
                                                try {
                                                        // Each non-comment line becomes a clear packet sent
                                                        // on its own, with its own stamp and summary entry.
                                                        clearData       = this.getClearPacket(line.trim());
                                                        taskTime        = dateFormat.format(System.currentTimeMillis());

                                                        this.listener.handleResetPacket(clearData);
                                                        // The summary code is characters 1 and 2 of the file
                                                        // name, which is i- for every Di-- file.
                                                        this.addResultData("[programowanie]", task.substring(1, 3), 0, "", task.substring(1, 3) + taskTime + ".txt");
                                                } catch (ETangoDataProcessException e) {
                                                        this.addResultData("[programowanie]", task.substring(1, 3), e.getErrroDecCode(), e.getErrorDescription(), task.substring(1, 3) + taskTime + ".txt");
                                                        try {
                                                                this.addData("EQ" + task.substring(1, 3), e.getErrroDecCode() + ";" + e.getErrorDescription() + ";0;", taskTime);
                                                        } catch (ETangoDataProcessException ex) {
                                                                journal.logEvent(Level.SEVERE, "Błąd podczas zapisu danych");
                                                        }
                                                }
                                        }
                                } catch (Exception e) {
                                        // A read failure is only logged; lines already handled
                                        // keep their summary entries.
                                        journal.logEvent(Level.SEVERE, "Błąd przetwarzania pliku: " + task);
                                }
                        else {
                                // Other programming files start one SET transfer. The second
                                // character of the name gives the task type and characters 2 to 3
                                // the subtype, unless the name contains --.
                                startPacket             = this.getStartPacket(task, TASK_MODE.PROGRAMMING);
                                taskTime                = dateFormat.format(System.currentTimeMillis());

                                this.listener.handleStartPacket(startPacket);
                                // Reset for each file before its lines are counted.
                                lines                   = 0;
                                try (BufferedReader reader   = new BufferedReader(new FileReader(appDirectory + task))) {
                                        // Used to flag the last packet: the flag is set when the
                                        // running count of non-blank lines equals this value.
                                        // Example: with three data lines and a return value of 3,
                                        // only the third packet is marked last.
                                        linesNumber = TTangoTools.getLinesNumber(appDirectory + task);
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                                if (line.trim().length() > 0) {
                                                        lines           = lines + 1;
                                                        packet          = new TTangoPacket(line.trim(), linesNumber == lines ? true : false);
                                                        try {
                                                                // setData picks the listener setter from the
                                                                // packet's own task type and subtype, not from the
                                                                // file name.
                                                                this.setData(packet);
                                                        } catch (ETangoDataProcessException e) {
                                                                // One failed line does not stop the file; later
                                                                // lines are still sent.
                                                                errorProgramming        = 1;
                                                                this.addResultData("[programowanie]", task.substring(1, 3), e.getErrroDecCode(), e.getErrorDescription(), "");
                                                                try {
                                                                        // The error file records the running count of
                                                                        // non-blank lines up to the failing one, for example
                                                                        // ;3; when the third data line fails. The matching
                                                                        // summary entry has an empty file name.
                                                                        this.addData("EQ" + task.substring(1, 3), e.getErrroDecCode() + ";" + e.getErrorDescription() + ";" + lines + ";", taskTime);
                                                                } catch (ETangoDataProcessException ex) {
                                                                        journal.logEvent(Level.SEVERE, "Błąd podczas zapisu danych");
                                                                }
                                                        }
                                                }
                                        }
                                } catch (Exception e) {
                                        journal.logEvent(Level.SEVERE, "Błąd przetwarzania pliku: " + task);
                                }
                                // A file gets one success entry only when no line failed; a file
                                // with failures gets one entry per failed line instead.
                                if (errorProgramming == 0)
                                        this.addResultData("[programowanie]", task.substring(1, 3), 0, "", "");
                                // Reset per file so one file's failure does not suppress the next
                                // file's success entry.
                                errorProgramming        = 0;
                        }
                } catch (Exception e) {
                }
        }

        // Export tasks behave like report tasks, but with GET rather than GET_AND_RESET and with
        // the first character dropped from every derived name: SA00 writes QA00<stamp>.txt and is
        // reported as A00.
        for(String task : taskExport) {
                journal.logEvent(Level.FINEST, "Obsługa zadania [eksport]: " + task);
                try {
                        startPacket             = this.getStartPacket(task, TASK_MODE.EXPORT);
                        taskTime                = dateFormat.format(System.currentTimeMillis());

                        this.listener.handleStartPacket(startPacket);
                        // Same empty-file-first rule as for reports, so a transfer with no packets
                        // still leaves a file to upload.
                        this.addData("Q" + task.substring(1, task.length()), null, taskTime);
                        // an empty packet ends the transfer just like the last one
                        while (true) {
                                packet          = this.getData(startPacket);
                                if (packet.getType() != PACKET_TYPE.EMPTY) {
                                        this.addData("Q" + task.substring(1, task.length()), packet.getPacketAsString(), taskTime);
                                        this.listener.dataConfirmation();
                                        if (!packet.isLastPacket())
                                                continue;
                                }
                                break;
                        }
                        this.addResultData("[eksport]", task.substring(1, task.length()), 0, "", "Q" + task.substring(1, task.length()) + taskTime + ".txt");
                } catch (ETangoDataProcessException e) {
                        // As with reports, taskTime keeps the previous task's stamp when
                        // getStartPacket throws before it is set.
                        this.addResultData("[eksport]", task.substring(1, task.length()), e.getErrroDecCode(), e.getErrorDescription(), "Q" + task.substring(1, task.length()) + taskTime + ".txt");
                        try {
                                this.addData("EQ" + task.substring(1, task.length()), e.getErrroDecCode() + ";" + e.getErrorDescription() + ";0;", taskTime);
                        } catch (ETangoDataProcessException ex) {
                                journal.logEvent(Level.SEVERE, "Błąd podczas zapisu danych");
                        }
                }
        }
    }

    /**
     * Writes and uploads the cycle summary, stores its time in the listener and optionally renames
     * the task file on the server. The prefix is SAN when REC/REQ handling is off or no task file
     * was chosen, ANS for a REQ task file and CAN for any other task file.
     */
    private void uploadResult() {
        String type;
        // ANS versus CAN depends only on the REQ prefix, so a name from CFG.txt that starts with
        // neither REQ nor REC still gets CAN.
        if (!options.cfgOptionsUseRECREQ || state.TaskFile == null)
                type    = "SAN";
        else
                if (state.TaskFile.startsWith("REQ"))
                        type            = "ANS";
                else
                        type            = "CAN";
        try {
                // This time is both the stamp of the summary file name and, through the listener,
                // the value checkReportFiles looks for in the next cycle.
                state.LastOperationTime         = System.currentTimeMillis();
                // With no tasks at all, one 202 entry naming the task file is written. taskResult
                // is then empty, and addData with empty data leaves the file as it is.
                if (this.taskReport.isEmpty() && this.taskProgramming.isEmpty() && this.taskExport.isEmpty())
                        this.addData(type, "[ans];;202;Brak zadań do wykonania;" + (state.TaskFile != null ? state.TaskFile + ";" : ";"), dateFormat.format(state.LastOperationTime));
                // The collected entries are written with one println, so the file ends with
                // taskResult's last CRLF plus one more line separator.
                this.addData(type, taskResult, dateFormat.format(state.LastOperationTime));
                // Any failure in writing or uploading is logged and skips setLastOperationTime, so
                // the listener keeps its previous time.
                this.receiver.uploadFile(type + dateFormat.format(state.LastOperationTime) + ".txt");
                // Stored as a Date; checkReportFiles formats it back into the same minute stamp.
                listener.setLastOperationTime(new Date(state.LastOperationTime));
        } catch (Exception e) {
                journal.logEvent(Level.SEVERE, "Błąd podczas wysyłania podsumowania operacji");
        }
        // The rename runs even when the summary upload failed. Example: REQ001.txt becomes
        // _EQ001.txt, which processREQ_REC treats as already processed.
        if (options.cfgOptionsChangeTaskFileName && state.TaskFile != null)
                try {
                        this.receiver.renameFile(state.TaskFile, "_" + state.TaskFile.substring(1, state.TaskFile.length()));
                } catch (ETangoReciverException e) {
                        journal.logEvent(Level.SEVERE, "Błąd podczas zamiany nazwy zadania: " + state.TaskFile);
                }
    }

    /**
     * Turns a task code into a start packet. REPORT codes must be 3 characters (type at 0, subtype
     * at 1 to 2, GET_AND_RESET), EXPORT codes 4 characters (type at 1, subtype at 2 to 3, GET),
     * and PROGRAMMING names may be any length (type at 1, subtype at 2 to 3, SET). A code
     * containing -- gets the BASIC subtype; otherwise # plus the two subtype characters is
     * resolved against the type.
     */
    private TSTypeStartPacket getStartPacket(String task, TASK_MODE taskMode) throws ETangoDataProcessException{
        // Both description fields are sent empty for every task.
        String desc1                            = new String();
        String desc2                            = new String();
        TASK_TYPE taskType;
        TRANSMISSION_TYPE transmissionType;
        TASK_SUBTYPE taskSubType;

        // REPORT with a length other than 3 and EXPORT with a length other than 4 reach the final
        // else and throw EXCEPTION_13.
        if (task.length() == 3 && taskMode == TASK_MODE.REPORT) {
                taskType                = TTangoPacket.charToType(task.charAt(0));
                // Example: M-- gives BASIC, while k01 resolves stringToSubType("#01") against the
                // type of k.
                if (task.contains("--"))
                        taskSubType             = TASK_SUBTYPE.BASIC;
                else
                        taskSubType             = TTangoPacket.stringToSubType("#" + task.substring(1, 3), taskType);
                transmissionType        = TRANSMISSION_TYPE.TRANSIMSION_GET_AND_RESET;
        } else if (task.length() == 4 && taskMode == TASK_MODE.EXPORT) {
                taskType                = TTangoPacket.charToType(task.charAt(1));
                if (task.contains("--"))
                        taskSubType             = TASK_SUBTYPE.BASIC;
                else
                        taskSubType             = TTangoPacket.stringToSubType("#" + task.substring(2, 4), taskType);
                transmissionType        = TRANSMISSION_TYPE.TRANSIMSION_GET;
        } else if (taskMode == TASK_MODE.PROGRAMMING) {
                taskType                = TTangoPacket.charToType(task.charAt(1));
                if (task.contains("--"))
                        taskSubType             = TASK_SUBTYPE.BASIC;
                else
                        taskSubType             = TTangoPacket.stringToSubType("#" + task.substring(2, 4), taskType);
                transmissionType        = TRANSMISSION_TYPE.TRANSIMSION_SET;
        } else
                throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);

        return  new TSTypeStartPacket(
                taskType,
                transmissionType,
                taskSubType,
                desc1,
                desc2);
    }

    /**
     * Wraps one line of a Di-- file unchanged; TSTypeClearPacket does any parsing.
     */
    private TSTypeClearPacket getClearPacket(String task) {
        return  new TSTypeClearPacket(task);
    }

    /**
     * True only when name resolves, after canonicalisation collapses .. and follows links, to an
     * entry directly inside the directory that holds CFG.txt. Example: REQ1.txt passes, while
     * ../REQ1.txt and sub/REQ1.txt fail. An I/O error during resolution returns false.
     */
    private boolean isInAppDirectory(String name) {
        try {
                // The CFG.txt path only locates the canonical directory; getCanonicalFile does not
                // need the file to exist.
                File base       = new File(appDirectory + CFG_FILE).getCanonicalFile().getParentFile();
                File target     = new File(appDirectory + name).getCanonicalFile();
                // base is null only when the CFG path has no parent.
                return base != null && base.equals(target.getParentFile());
        } catch (IOException e) {
                return false;
        }
    }

    /**
     * Writes to appDirectory + type + name + .txt. Null or empty data only makes sure the file
     * exists; other data is appended as one line, never overwriting earlier content. Example:
     * addData("QM--", null, stamp) creates QM--<stamp>.txt.
     */
    private void addData(final String type, final String data, final String name) throws ETangoDataProcessException{
        // Checked on the full generated name, so a task code containing a separator or .. is
        // rejected with EXCEPTION_0E before any file is touched.
        if (!this.isInAppDirectory(type + name + ".txt"))
                throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
        try {
                File file       = new File(appDirectory + type + name + ".txt");
                // An existing file is left untouched, so a repeated empty call never truncates it.
                if (data == null || data.length() == 0) {
                        if (!file.exists())
                                file.createNewFile();
                } else {
                        // Append mode keeps earlier packets of the same transfer, and those of any
                        // task with the same code and minute stamp.
                        PrintWriter writer      = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
                        writer.println(data);
                        writer.close();
                }
        } catch (IOException e) {
                // Creation and write failures raise the same exception type as the directory
                // check, so callers cannot tell them apart.
                throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Appends one semicolon-separated entry ending in CRLF to taskResult. Example: ("[eksport]",
     * "A00", 5, "x", "QA00<stamp>.txt") adds [eksport];A00;5;x;QA00<stamp>.txt; and CRLF. Fields
     * are not escaped, so a semicolon inside the description adds an extra field.
     */
    private void addResultData(final String operation, final String code, final int resultCode, final String description, final String fileName) {
        String taskResultData           = String.format("%s;%s;%d;%s;%s;\r\n", operation, code, resultCode, description, fileName);
        taskResult                      += taskResultData;
    }

    /**
     * Hands one programming packet to the matching listener setter, wrapped in the TDType class
     * for its kind. Types with a single setter ignore the subtype, and the others dispatch on it.
     * An unknown type throws EXCEPTION_13 from default, and a known type with an unmatched subtype
     * breaks out and throws the same code after the switch.
     */
    private void setData(TTangoPacket packet) throws ETangoDataProcessException {
        switch(packet.getTaskType()) {
            case EUR_RATE:
                listener.setEurRate(new TDType_2_EurRate(packet));
                return;
            case PAYMENT:
                // PAYMENT has no BASIC setter, only the two extended subtypes.
                if (packet.getTaskSubType() == TASK_SUBTYPE.PAYMENT_EX00) {
                        listener.setPaymentEX00(new TDType_q_PaymentEX00(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.PAYMENT_EX01) {
                        listener.setPaymentEX01(new TDType_q_PaymentEX01(packet));
                        return;
                }
                break;
            case PLU_CHANGE:
                listener.setPLUChange(new TDType_r_PLUChange(packet));
                return;
            case FLAGS_EX:
                listener.setFlagsEx(new TDType_s_FlagsEx(packet));
                return;
            case OPTIONS:
                // Each branch returns at once, so at most one setter runs per packet.
                if (packet.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        listener.setOptions(new TDType_A_Options(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.OPTIONS_EX) {
                        listener.setOptionsEx(new TDType_A_OptionsEx(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.ALERT) {
                        listener.setAlert(new TDType_A_Alert(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.CUSTOM_MENU_ITEMS) {
                        listener.setCustomMenuItems(new TDType_A_CustomMenuItems(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.NETWORK_SETTINGS) {
                        listener.setNetworkSettings(new TDType_A_NetworkSettings(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.NETWORK_SERVICES) {
                        listener.setNetworkServices(new TDType_A_NetworkServices(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.FTP_MANAGER_SETTINGS) {
                        listener.setFTPManagerSettings(new TDType_A_FTPManagerSettings(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.FTP_MANAGER_SCHEDULE_SETTINGS) {
                        listener.setFTPManagerScheduleSettings(new TDType_A_FTPManagerScheduleSettings(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.FTP_MESSAGE) {
                        listener.setFTPMessage(new TDType_A_FTPMessage(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.OPTIONS_EX2) {
                        listener.setOptionsEx2(new TDType_A_OptionsEx2(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.CURRENCY_CHANGE) {
                        listener.setCurrencyChange(new TDType_A_CurrencyChange(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.CURRENCY_INFO_PRINT_MODE) {
                        listener.setCurrencyInfoPrintMode(new TDType_A_CurrencyInfoPrintMode(packet));
                        return;
                }
                break;
            // SELLER accepts only SELLER_EX00 here, while getData serves every SELLER subtype.
            case SELLER:
                if (packet.getTaskSubType() == TASK_SUBTYPE.SELLER_EX00) {
                        listener.setSellerEx00(new TDType__SellerEx00(packet));
                        return;
                }
                break;
            case ORDER:
                if (packet.getTaskSubType() == TASK_SUBTYPE.ORDER_EX00) {
                        listener.setOrderEx00(new TDType_$_OrderEx00(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.ORDER_EX01) {
                        listener.setOrderEx01(new TDType_$_OrderEx01(packet));
                        return;
                }
                break;
            case TAX_RATES7:
                listener.setTaxRates7(new TDType_0_TaxRates7(packet));
                return;
            case HEADER:
                if (packet.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        listener.setHeader(new TDType_B_Header(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.HEADER_EX) {
                        listener.setHeaderEx(new TDType_B_HeaderEx(packet));
                        return;
                }
                break;
            case ADVERTISEMENT_TEXT:
                listener.setAdvertisementText(new TDType_C_AdvertisementText(packet));
                return;
            case CASHIER:
                if (packet.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        listener.setCashier(new TDType_D_Cashier(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.CASHIER_EX) {
                        listener.setCashierEx(new TDType_D_CashierEx(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.ROLE) {
                        listener.setRole(new TDType_D_Role(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.ROLE_EX) {
                        listener.setRoleEx(new TDType_D_RoleEx(packet));
                        return;
                }
                break;
            case HALO_TABLE:
                listener.setHALOTable(new TDType_E_HALOTable(packet));
                return;
            case DISCOUNTS:
                if (packet.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        listener.setDiscountsSettings(new TDType_G_DiscountsSettings(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.REBATE) {
                        listener.setRebate(new TDType_G_Rebate(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.REBATE_EX) {
                        listener.setRebateEx(new TDType_G_RebateEx(packet));
                        return;
                }
                break;
            case LINKED_PLU_CODE:
                if (packet.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        listener.setLinkedPLUCode(new TDType_h_LinkedPLUCode(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.LINKED_PLU_CODE_EX00) {
                        listener.setLinkedPLUCodeEx00(new TDType_h_LinkedPLUCodeEx00(packet));
                        return;
                }
                break;
            case PLU_GROUP:
                if (packet.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        listener.setPLUGroup(new TDType_H_PLUGroup(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.PLU_LISTS) {
                        listener.setPLULists(new TDType_H_PLULists(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.PLU_NOTES) {
                        listener.setPLUNotes(new TDType_H_PLUNotes(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.CASHPAY_NOTES) {
                        listener.setCashPayNotes(new TDType_H_CashPayNotes(packet));
                        return;
                }
                break;
            case PLU:
                if (packet.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        listener.setPLU(new TDType_I_PLU(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX) {
                        listener.setPLUEx(new TDType_I_PLUEx(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.QUANTITY_UNITS) {
                        listener.setQuantityUnits(new TDType_I_QuantityUnits(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.PLU_LIST_ITEMS) {
                        listener.setPLUListItems(new TDType_I_PLUListItems(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX03) {
                        listener.setPLUEx03(new TDType_I_PLUEx03(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX04) {
                        listener.setPLUEx04(new TDType_I_PLUEx04(packet));
                        return;
                }
                break;
            case DISCOUNT_CARD_DEF:
                listener.setDiscountCardDef(new TDType_j_DiscountCardDef(packet));
                return;
            case KEYS_CODE:
                if (packet.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        listener.setKeysCode(new TDType_J_KeysCode(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.KEYS_CODE_EX00) {
                        listener.setKeysCodeEx00(new TDType_J_KeysCodeEx00(packet));
                        return;
                }
                if (packet.getTaskSubType() == TASK_SUBTYPE.KEYS_CODE_EX01) {
                        listener.setKeysCodeEx01(new TDType_J_KeysCodeEx01(packet));
                        return;
                }
                break;
            case TAX_RATES6:
                listener.setTaxRates6(new TDType_K_TaxRates6(packet));
                return;
            case RECEIPT:
                listener.setReceipt(new TDType_k_Receipt(packet));
                return;
            case CLOCK:
                listener.setClock(new TDType_L_Clock(packet));
                return;
            case TAX_ID__FISCAL_INFO_REPORT:
                listener.setTaxID(new TDType_N_TaxID(packet));
                return;
            case ECR_NO:
                listener.setECRNo(new TDType_P_ECRNo(packet));
                return;
            case ECR_STATUS_REPORT:
                listener.setECRStatusReport(new TDType_p_ECRStatusReport(packet));
                return;
            // Types absent from this switch, including report-only ones such as DAILY_REPORT, end
            // here.
            default:
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
        }
        // known task type with an unsupported subtype
        throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
    }

    /**
     * Fetches the next packet of a GET transfer from the listener getter chosen by the start
     * packet's type and subtype. A null result becomes a packet from the no-argument constructor,
     * whose type processTasks compares with PACKET_TYPE.EMPTY. Types with no case throw
     * EXCEPTION_13.
     */
    private TTangoPacket getData(TSTypeStartPacket startPacket) throws ETangoDataProcessException {
        ITangoResult result                     = null;
        // unmatched subtypes fall through to the next case on purpose
        switch(startPacket.getTaskType()) {
            // Any SELLER subtype reads SellerEx00.
            case SELLER:
                result          = listener.getSellerEx00();
                break;
            case ORDER:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.ORDER_EX00) {
                        result          = listener.getOrderEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.ORDER_EX01) {
                        result          = listener.getOrderEx01();
                        break;
                }
                // ORDER with another subtype breaks with result still null, giving the no-argument
                // packet.
                break;
            case TAX_RATES7:
                result          = listener.getTaxRates7();
                break;
            case EUR_RATE:
                result          = listener.getEurRate();
                break;
            // OPTIONS without a matching subtype falls into the HEADER checks and then
            // ADVERTISEMENT_TEXT: with HEADER_EX it returns the extended header, and with any
            // other unmatched subtype the advertisement text.
            case OPTIONS:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getOptions();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.OPTIONS_EX) {
                        result          = listener.getOptionsEx();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.ALERT) {
                        result          = listener.getAlert();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CUSTOM_MENU_ITEMS) {
                        result          = listener.getCustomMenuItems();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.NETWORK_SETTINGS) {
                        result          = listener.getNetworkSettings();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.NETWORK_SERVICES) {
                        result          = listener.getNetworkServices();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.FTP_MANAGER_SETTINGS) {
                        result          = listener.getFTPManagerSettings();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.FTP_MANAGER_SCHEDULE_SETTINGS) {
                        result          = listener.getFTPManagerScheduleSettings();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.FTP_MESSAGE) {
                        result          = listener.getFTPMessage();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.OPTIONS_EX2) {
                        result          = listener.getOptionsEx2();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CURRENCY_CHANGE) {
                        result          = listener.getCurrencyChange();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CURRENCY_INFO_PRINT_MODE) {
                        result          = listener.getCurrencyInfoPrintMode();
                        break;
                }
            // HEADER with another subtype falls through to the advertisement text.
            case HEADER:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getHeader();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.HEADER_EX) {
                        result          = listener.getHeaderEx();
                        break;
                }
            case ADVERTISEMENT_TEXT:
                result          = listener.getAdvertisementText();
                break;
            case CASHIER:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getCashier();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASHIER_EX) {
                        result          = listener.getCashierEx();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.ROLE) {
                        result          = listener.getRole();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.ROLE_EX) {
                        result          = listener.getRoleEx();
                        break;
                }
                // CASHIER with any other subtype reads the HALO table.
                result                  = listener.getHALOTable();
                break;
            case HALO_TABLE:
                result                  = listener.getHALOTable();
                break;
            case DISCOUNTS:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getDiscountsSettings();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.REBATE) {
                        result          = listener.getRebate();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.REBATE_EX) {
                        result          = listener.getRebateEx();
                        break;
                }
            // DISCOUNTS with an unmatched subtype continues through the LINKED_PLU_CODE, PLU_GROUP
            // and PLU checks, so subtypes such as LINKED_PLU_CODE_EX00, PLU_LISTS or PLU_EX are
            // served by those getters. When none match, the chain ends at the discount card
            // definitions.
            case LINKED_PLU_CODE:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getLinkedPLUCode();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.LINKED_PLU_CODE_EX00) {
                        result          = listener.getLinkedPLUCodeEx00();
                        break;
                }
            // PLU_GROUP and PLU fall through the same way and also end at the discount card
            // definitions.
            case PLU_GROUP:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getPLUGroup();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PLU_LISTS) {
                        result          = listener.getPLULists();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PLU_NOTES) {
                        result          = listener.getPLUNotes();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASHPAY_NOTES) {
                        result          = listener.getCashPayNotes();
                        break;
                }
            case PLU:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getPLU();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PLU_EX) {
                        result          = listener.getPLUEx();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.QUANTITY_UNITS) {
                        result          = listener.getQuantityUnits();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PLU_LIST_ITEMS) {
                        result          = listener.getPLUListItems();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PLU_EX03) {
                        result          = listener.getPLUEx03();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PLU_EX04) {
                        result          = listener.getPLUEx04();
                        break;
                }
            case DISCOUNT_CARD_DEF:
                result          = listener.getDiscountCardDef();
                break;
            case KEYS_CODE:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getKeysCode();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.KEYS_CODE_EX00) {
                        result          = listener.getKeysCodeEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.KEYS_CODE_EX01) {
                        result          = listener.getKeysCodeEx01();
                        break;
                }
                // KEYS_CODE with any other subtype reads tax rates 6.
                result                  = listener.getTaxRates6();
                break;
            case RECEIPT:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getReceiptReport();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.RECEIPT_EX00) {
                        result          = listener.getReceiptReportEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.RECEIPT_EX01) {
                        result          = listener.getReceiptReportEx01();
                        break;
                }
                // RECEIPT with any other subtype reads the hourly report.
                result                  = listener.getHourlyReport();
                break;
            case TAX_RATES6:
                result          = listener.getTaxRates6();
                break;
            case CLOCK:
                result          = listener.getClock();
                break;
            case TAX_ID__FISCAL_INFO_REPORT:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.FISCAL_INFO_REPORT_EX00) {
                        result          = listener.getFiscalInfoReportEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getCashReportEx();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASH_REPORT_EX00) {
                        result          = listener.getCashReportEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASH_REPORT_EX01) {
                        result          = listener.getCashReportEx01();
                        break;
                }
                // TAX_ID__FISCAL_INFO_REPORT with BASIC reads the extended cash report, and any
                // unlisted subtype reads the old receipt.
                result                  = listener.getReceiptOld();
                break;
            case ECR_NO:
                result          = listener.getECRNo();
                break;
            case ECR_STATUS_REPORT:
                result          = listener.getECRStatusReport();
                break;
            case PAYMENT:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PAYMENT_EX00) {
                        result          = listener.getPaymentEX00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PAYMENT_EX01) {
                        result          = listener.getPaymentEX01();
                        break;
                }
                // PAYMENT with any other subtype reads the extended flags.
                result                  = listener.getFlagsEx();
                break;
            case FLAGS_EX:
                result          = listener.getFlagsEx();
                break;
            case ECOPY_DATA:
                result          = listener.getECopyData();
                break;
            case SELLER_REP:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.SELLER_REP_EX00) {
                        result          = listener.getSellerRepEx00();
                        break;
                }
            // SELLER_REP with another subtype falls through to this unique ID report case.
            case UNIQUE_ID_REPORT_EX:
                result          = listener.getUniqueIDReportEx();
                break;
            case SUMMARY_BY_DATE_REPORT:
                result          = listener.getSummaryByDateReport();
                break;
            case SUMMARY_BY_NO_REPORT:
                result          = listener.getSummaryByNoReport();
                break;
            case DEPOSIT_REPORT:
                result          = listener.getDepositReport();
                break;
            case VERSION_REPORT:
                result          = listener.getVersionReport();
                break;
            case CASH_REPORT_EX2:
                result          = listener.getCashReportEx2();
                break;
            case CASHIER_REPORT_EX2:
                result          = listener.getCashierReportEx2();
                break;
            case HOURLY_REPORT:
                result          = listener.getHourlyReport();
                break;
            case UNIQUE_ID_REPORT:
                result          = listener.getUniqueIDReport();
                break;
            case CASHIER_REPORT_EX:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getCashierReportEx();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASHIER_REPORT_EX00) {
                        result          = listener.getCashierReportEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASHIER_REPORT_EX01) {
                        result          = listener.getCashierReportEx01();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.FISCAL_INFO_REPORT_EX00) {
                        result          = listener.getFiscalInfoReportEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASH_REPORT_EX00) {
                        result          = listener.getCashReportEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASH_REPORT_EX01) {
                        result          = listener.getCashReportEx01();
                        break;
                }
                // CASHIER_REPORT_EX also serves the fiscal-info and cash-report subtypes; anything
                // else reads the old receipt.
                result                  = listener.getReceiptOld();
                break;
            case CASH_REPORT_EX:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getCashReportEx();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASH_REPORT_EX00) {
                        result          = listener.getCashReportEx00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.CASH_REPORT_EX01) {
                        result          = listener.getCashReportEx01();
                        break;
                }
                // CASH_REPORT_EX with any other subtype reads the old receipt.
                result                  = listener.getReceiptOld();
                break;
            case RECEIPT_OLD:
                result          = listener.getReceiptOld();
                break;
            case CASH_REPORT:
                result          = listener.getCashReport();
                break;
            case CASHIER_REPORT:
                result          = listener.getCashierReport();
                break;
            case PLU_GROUP_REPORT:
                result          = listener.getPLUGroupReport();
                break;
            case SUMMARY_BY_DATE_REPORT_V2:
                result          = listener.getSummaryByDateReportV2();
                break;
            case SUMMARY_BY_NO_REPORT_V2:
                result          = listener.getSummaryByNoReportV2();
                break;
            case PLU_REPORT:
                result          = listener.getPLUReport();
                break;
            case DEAD_PLU_REPORT:
                result          = listener.getDeadPLUReport();
                break;
            case DAILY_REPORT:
                result          = listener.getDailyReport();
                break;
            case LAST_DAILY_REPORT:
                result          = listener.getLastDailyReport();
                break;
            case DAILY_REPORTV2:
                result          = listener.getDailyReportV2();
                break;
            case LAST_DAILY_REPORTV2:
                result          = listener.getLastDailyReportV2();
                break;
            case PERIOD_BY_DATE_REPORT:
                result          = listener.getPeriodByDateReport();
                break;
            case PERIOD_BY_NO_REPORT:
                result          = listener.getPeriodByNoReport();
                break;
            case PERIOD_BY_DATE_REPORT_V2:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getPeriodByDateReportV2();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PERIOD_BY_DATE_REPORT_V2_EX00) {
                        result          = listener.getPeriodByDateReportV2Ex00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PERIOD_BY_DATE_REPORT_V2_EX01) {
                        result          = listener.getPeriodByDateReportV2Ex01();
                        break;
                }
            // PERIOD_BY_DATE_REPORT_V2 with an unmatched subtype continues into these checks and,
            // if they fail too, reaches default and throws.
            case PERIOD_BY_NO_REPORT_V2:
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.BASIC) {
                        result          = listener.getPeriodByNoReportV2();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PERIOD_BY_NO_REPORT_V2_EX00) {
                        result          = listener.getPeriodByNoReportV2Ex00();
                        break;
                }
                if (startPacket.getTaskSubType() == TASK_SUBTYPE.PERIOD_BY_NO_REPORT_V2_EX01) {
                        result          = listener.getPeriodByNoReportV2Ex01();
                        break;
                }
            // Reached by every unlisted type and by the period report fall-through; processTasks
            // records the EXCEPTION_13 as a failed task.
            default:
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);

        }
        TTangoPacket packet                     = null;
        // A null result can come from the listener or from the ORDER branch; otherwise the result
        // renders its packet for the FTP manager engine type.
        if (result != null)
                packet          = result.getPacket(ITangoEngine.TANGO_TYPE.FTP_MANAGER);
        else
                packet          = new TTangoPacket();
        return packet;
    }

    /**
     * Section of the task file being parsed, and the kind of start packet getStartPacket builds.
     */
    enum TASK_MODE {

        /**
         * [programowanie] section: local files sent to the listener through SET transfers.
         */
        PROGRAMMING,

        /**
         * [eksport] section: GET transfers of 4-character codes whose first character is dropped
         * from derived names.
         */
        EXPORT,

        /**
         * [raport] section: GET_AND_RESET transfers of 3-character codes.
         */
        REPORT,

        /**
         * State before the first section header; lines read in it are dropped.
         */
        UNKNOWN
    }
}
