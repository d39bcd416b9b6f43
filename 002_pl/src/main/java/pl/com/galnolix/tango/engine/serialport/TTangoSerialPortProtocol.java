/*
 * Runs the receiving side of the Tango serial protocol: handlePacket dispatches each incoming item
 * by type, either to a control-byte handler (ENQ, ACK, NAK, EOT) or to a start, data, clear or
 * e-copy packet handler. Start, clear and e-copy packets each spawn a HandleTask thread that
 * performs the transfer. Data sent to the device goes through setData into listener setters, and
 * data requested by the device is pulled from listener getters through getData. The receiving
 * thread and the task thread coordinate only through the shared TTangoSerialPortState fields:
 * State, DataMode, IsPacketConfirmed and IsLastPacket. An ENQ received in STATE_IDLE moves the
 * state to STATE_CONNECTED, which start and clear packets require; an e-copy packet requires
 * STATE_IDLE instead.
 */
package pl.com.galnolix.tango.engine.serialport;

import pl.com.galnolix.tango.ITangoListener;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoReciverException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.engine.TTangoPacket.TASK_SUBTYPE;
import pl.com.galnolix.tango.engine.serialport.TTangoSerialPortState.TANGO_COMM_MODE;
import pl.com.galnolix.tango.engine.serialport.TTangoSerialPortState.TANGO_COMM_STATE;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.TETypeErrorCode;
import pl.com.galnolix.tango.packets.TPTypeECopyPacket;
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
 * 
 * 
 * Handle tango protocol
 * 
 */
public class TTangoSerialPortProtocol {
    

    
    /**
     * Engine used for every outgoing byte, confirmation, disconnect and abort; this class never
     * writes to the port itself.
     */
    private TTangoSerialPortEngine engine      = null;
    /**
     * Thread running the current HandleTask; it is replaced by each accepted start, clear or
     * e-copy packet and set to null by disconnect.
     */
    private Thread                 taskThread  = null;
    /**
     * Current task. processDataPacket uses it as the test for whether a data packet is expected,
     * so it must stay null outside a start-packet transfer or data packets will be passed to a
     * stale task.
     */
    private HandleTask             taskRunnable= null;
    /**
     * Application side of the protocol: it receives decoded data, supplies data to send, and is
     * told about confirmations and the end of a task.
     */
    private ITangoListener         listener    = null;

    
    /**
     * State object handed in by the constructor and also read and written by the task thread. The
     * field is volatile, but the fields inside the object are read and written without locking.
     */
    private volatile TTangoSerialPortState         state       = null;
    
    
    /**
     * Constructor
     * 
     * @param engine
     * @param listener
     * @param state
     */
    TTangoSerialPortProtocol(
            TTangoSerialPortEngine  engine, 
            ITangoListener          listener,
            TTangoSerialPortState   state
            ) {
        // Only stores the references; no thread is started until a start, clear or e-copy packet
        // is accepted.
        this.engine     = engine;
        this.listener   = listener;
        this.state      = state;
    }

    
    /**
     * Obsluga przychodzacych danych. 
     * Nastepuje dzialanie okreslone w protokole
     * 
     * @param packet
     * @throws ETangoReciverException
     * @throws ETangoDataProcessException
     */
    public void handlePacket(TTangoPacket packet) throws ETangoReciverException, ETangoDataProcessException {
        // Control bytes change only the state machine, while the four packet types may start or
        // feed a task thread. Any type not listed here is answered with a negative confirmation.
        switch ( packet.getType() ) {
            case SEQ_ENQ:   this.handleENQ(); break;
            case SEQ_ACK:   this.handleACK(); break;
            case SEQ_NAK:   this.handleNAK(); break;
            case SEQ_EOT:   this.handleEOT(); break;

            case START_PACKET: processStartPacket(packet); break;
            case DATA_PACKET:  processDataPacket(packet); break;
            case CLEAR_PACKET: processClearPacket(packet); break;
            case ECOPY_PACKET: processECopyPacket(packet); break;
            // EMPTY packets are ignored and get no reply at all, unlike unknown types.
            case EMPTY: break;
            
            // An unrecognised packet type is rejected with a negative confirmation and leaves the
            // state unchanged.
            default:
                engine.sendConfirmation(false);
            break;
        }
    }

    
    /**
     * Obsluga sekwencji ENQ
     * 
     * @throws ETangoReciverException
     */
    private void handleENQ() throws ETangoReciverException {
        // An ENQ is accepted only while idle; one that arrives during a session is answered
        // negatively so the session in progress is not reset.
        if ( state.State == TANGO_COMM_STATE.STATE_IDLE ) {
            engine.sendConfirmation(true);
            // The state is changed after the positive reply, and the per-session flags are cleared
            // so nothing from the previous session leaks into this one. In particular,
            // IsPacketConfirmed must start false so that a GET task waits for the first ACK before
            // it sends data.
            state.State = TANGO_COMM_STATE.STATE_CONNECTED;
            state.Mode  = TANGO_COMM_MODE.MODE_CONNECTING;
            state.IsLastPacket      = false;
            state.IsPacketConfirmed = false;
            state.RetryCount        = 0;
            state.lastSendPacket    = null;
        } else {
            engine.sendConfirmation(false);
        }
    }

    /**
     * Obsluga sekwencji ACK
     * 
     * @throws ETangoReciverException 
     */
    private void handleACK() throws ETangoReciverException {
        // Any ACK ends a NAK retry series, so the NAK counter in handleNAK starts again from zero
        // for the next packet.
        state.RetryCount = 0;
        switch ( state.State ) {
            // In the error state the first ACK triggers sending the error packet, and
            // sendErrorPacket sets IsLastPacket. Example: an ACK arrives with IsLastPacket false,
            // so the error packet is sent; the next ACK then finds IsLastPacket true and
            // disconnects.
            case STATE_ERROR:
                if ( state.IsLastPacket ) {
                    engine.disconnect();
                } else {
                    sendErrorPacket();
                }
            break;
            // A reset task needs no further exchange once the peer has acknowledged it, so the
            // link is closed.
            case STATE_RESETTING:
                engine.disconnect();
            break;
            
            default:
                // In the other states the reply depends on the transfer direction recorded from
                // the start packet by checkStartPacketHandling.
                switch ( state.DataMode ) {
                    // In SET mode an ACK from the peer is answered with EOT, and the peer's EOT
                    // then reaches handleEOT, which disconnects in SET mode.
                    case TRANSIMSION_SET:         
                        engine.sendByte((byte) 4); // EOT
                    break;
                    // In GET modes the ACK confirms the packet that was just sent. After the last
                    // packet the link closes. Otherwise IsPacketConfirmed releases the HandleTask
                    // loop, which polls this flag and then fetches and sends the next packet.
                    case TRANSIMSION_GET_AND_RESET: 
                    case TRANSIMSION_GET:
                        listener.dataConfirmation();
                        // IsLastPacket was set by getData from the listener's result when the
                        // acknowledged packet was built.
                        if ( state.IsLastPacket ) {
                            engine.disconnect();
                        } else {
                            state.IsPacketConfirmed = true;
                        }
                        break;
                }
            break;
        }
    }
    
    /**
     * Obsluga sekwencji NAK
     * 
     * @throws ETangoReciverException 
     */
    private void handleNAK() throws ETangoReciverException {
        switch ( state.State ) {
            // While idle a NAK only clears the busy flag; there is no transfer to retry.
            case STATE_IDLE:
                state.IsBusy = false;
                break;
            default:
                // Only GET transfers resend on NAK, using the packet stored in lastSendPacket. In
                // any other mode a NAK ends the session.
                switch ( state.DataMode ) {
                    case TRANSIMSION_GET_AND_RESET: 
                    case TRANSIMSION_GET: {
                        state.State = TANGO_COMM_STATE.STATE_PACKET_REJECTED;
                        // The counter is reset only by ACK, EOT or ENQ, so consecutive NAKs
                        // accumulate. Example: the first NAK raises it to 1 and the packet is
                        // resent; the second and third NAKs also resend; the fourth raises it to 4
                        // and the link is closed. That gives at most three resends of the same
                        // packet.
                        state.RetryCount++;
                        if ( state.RetryCount <= 3 ) {
                            // Ponowienie wysylki, jesli dopuszczalna ilosc powtorzen nieosiagnieta
                            engine.sendByte(state.lastSendPacket);
                        } else {
                            engine.disconnect();
                        }
                        break;
                    }    

                    // SET mode and any other mode have no resend path, so the session is closed.
                    default: {
                        engine.disconnect();
                        break;
                    }    
                }
            break;
        }
    }
    
    /**
     * Obsluga sekwencji EOT
     */
    private void handleEOT() throws ETangoReciverException {
        // Like ACK, an EOT ends any NAK retry series.
        state.RetryCount = 0;
        switch ( state.State ) {
            // In the error and reset states an EOT from the peer is answered with ENQ, which
            // starts this side's turn to transmit. In the error state the next ACK then leads to
            // sendErrorPacket.
            case STATE_ERROR:
                engine.sendByte((byte) 5); // ENQ
                break;
            case STATE_RESETTING:
                engine.sendByte((byte) 5); // ENQ
                break;
            // While idle an EOT only clears the busy flag.
            case STATE_IDLE:
                state.IsBusy = false;
                break;
            default:
                // In SET mode the EOT completes the exchange begun by the EOT sent from handleACK.
                switch ( state.DataMode ) {
                    case TRANSIMSION_SET:         
                        engine.disconnect();
                        break;
                    case TRANSIMSION_GET: 
                    case TRANSIMSION_GET_AND_RESET: 
                        // In GET modes an EOT received right after a data packet was sent
                        // (STATE_PACKET_SENT, set by the task loop) ends the session. In any other
                        // state this side answers with ENQ to regain the line.
                        if ( state.State == TANGO_COMM_STATE.STATE_PACKET_SENT ) {
                            engine.disconnect();
                        } else {
                            engine.sendByte((byte) 5); // ENQ
                        }
                        break;
                }
            break;
        }
    }
    
    

    /**
     * Obsluga pakietu startowego (po nim co najmniej 1 blok danych).
     * Przekazuje dane do nastepnej warstwy.
     * 
     * @param packet
     * @throws ETangoReciverException
     */
    public void processStartPacket(TTangoPacket packet) throws ETangoReciverException, ETangoDataProcessException {
        // A start packet is accepted only after a successful ENQ, which set STATE_CONNECTED.
        // STATE_DATA_HANDLE is set before the thread starts, so a second start packet arriving
        // meanwhile is rejected.
        if ( state.State == TANGO_COMM_STATE.STATE_CONNECTED ) {
            state.State = TANGO_COMM_STATE.STATE_DATA_HANDLE;
            // The raw packet is wrapped as a start packet here, so a failure in that wrapper
            // propagates to the caller before any thread exists. The confirmation for an accepted
            // start packet is sent later, by the task thread.
            taskRunnable    = new HandleTask( new TSTypeStartPacket(packet) );
            taskThread      = new Thread(taskRunnable, "TTangoSerialPortProtocol - HandleDataTask");
            taskThread.start();
        } else {
            engine.sendConfirmation(false);
        }
    }

    /**
     * Obsluga pakietu z paczka danych. 
     * Przekazuje dane do nastepnej warstwy.
     * 
     * @param packet
     * @throws ETangoReciverException
     */
    public void processDataPacket(TTangoPacket packet) throws ETangoReciverException {
        // A data packet is only meaningful while a task exists to consume it; with no task it is
        // rejected at once.
        if ( taskRunnable != null ) {
            state.State = TANGO_COMM_STATE.STATE_PACKET_RECEIVED;
            // The packet is only handed to the task thread, which polls for it. That thread
            // decodes it, sends the confirmation and sets STATE_PACKET_ACCEPTED, so this thread
            // sends no reply here.
            taskRunnable.setPacketToProcess(packet);
        } else {
            engine.sendConfirmation(false);
        }
    }

    /**
     * Obsluga pakietu resetujacego.
     * 
     * @param packet
     * @throws ETangoReciverException
     */
    public void processClearPacket(TTangoPacket packet) throws ETangoReciverException, ETangoDataProcessException {
        // Like a start packet, a clear packet requires the STATE_CONNECTED left by ENQ.
        // STATE_RESETTING then makes the next ACK disconnect and an EOT be answered with ENQ.
        if ( state.State == TANGO_COMM_STATE.STATE_CONNECTED ) {
            state.State = TANGO_COMM_STATE.STATE_RESETTING;
            taskRunnable    = new HandleTask( new TSTypeClearPacket(packet) );
            taskThread      = new Thread(taskRunnable, "TTangoSerialPortProtocol - HandleResetTask");
            taskThread.start();
        } else {
            engine.sendConfirmation(false);
        }
    }

    /**
     * Obsluga pakietu elektronicznej kopii paragonu.
     * 
     * @param packet
     * @throws ETangoReciverException
     * @throws ETangoDataProcessException
     */
    public void processECopyPacket(TTangoPacket packet) throws ETangoReciverException, ETangoDataProcessException {
        // An e-copy transfer starts straight from idle, without the ENQ step that start and clear
        // packets need.
        if ( state.State == TANGO_COMM_STATE.STATE_IDLE ) {
            state.State = TANGO_COMM_STATE.STATE_ECOPY;
            taskRunnable    = new HandleTask( new TPTypeECopyPacket(packet) );
            taskThread      = new Thread(taskRunnable, "TTangoSerialPortProtocol - HandleECopyTask");
            taskThread.start();
        } else {
            engine.sendConfirmation(false);
        }
    }

    /**
     * Przekazuje dane do odpowiedniego wyjsca.
     * 
     * @param packet
     * @throws ETangoDataProcessException
     */
    private void setData(TTangoPacket packet) throws ETangoDataProcessException {
        // state.Type was stored from the start packet by checkStartPacketHandling. Every data
        // packet must carry that same task type, so data can only follow a start packet of
        // matching type.
        if ( state.Type != packet.getTaskType() ) {   // Pakiet nie pasuje do pakietu startowego
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_01);
        }
        
        // Each task type, and where listed its subtype, maps to one decoding class and one
        // listener setter; the method returns right after that call. A type or subtype with no
        // entry falls out of the switch to the EXCEPTION_13 throw below.
        switch ( packet.getTaskType() ) {
            case SELLER:
                // For SELLER only the SELLER_EX00 subtype is accepted; any other SELLER subtype
                // reaches the EXCEPTION_13 throw.
                if ( packet.getTaskSubType() == TASK_SUBTYPE.SELLER_EX00 ) {
                    listener.setSellerEx00(new TDType__SellerEx00(packet));
                    return;
                }
                break;
            case ORDER:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ORDER_EX00 ) {
                    listener.setOrderEx00(new TDType_$_OrderEx00(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ORDER_EX01 ) {
                    listener.setOrderEx01(new TDType_$_OrderEx01(packet));
                    return;
                }
                break;
            // Cases without a subtype test, such as this one, accept the packet whatever its
            // subtype.
            case TAX_RATES7:
                listener.setTaxRates7(new TDType_0_TaxRates7(packet));
                return;
            case EUR_RATE:
                listener.setEurRate(new TDType_2_EurRate(packet));
                return;
            // OPTIONS covers several unrelated settings blocks, chosen only by subtype. BASIC
            // selects the plain options block.
            case OPTIONS:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    listener.setOptions(new TDType_A_Options(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.OPTIONS_EX ) {
                    listener.setOptionsEx(new TDType_A_OptionsEx(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ALERT ) {
                    listener.setAlert(new TDType_A_Alert(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CUSTOM_MENU_ITEMS ) {
                    listener.setCustomMenuItems(new TDType_A_CustomMenuItems(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.NETWORK_SETTINGS ) {
                    listener.setNetworkSettings(new TDType_A_NetworkSettings(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.NETWORK_SERVICES ) {
                    listener.setNetworkServices(new TDType_A_NetworkServices(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.FTP_MANAGER_SETTINGS ) {
                    listener.setFTPManagerSettings(new TDType_A_FTPManagerSettings(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.FTP_MANAGER_SCHEDULE_SETTINGS ) {
                    listener.setFTPManagerScheduleSettings(new TDType_A_FTPManagerScheduleSettings(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.FTP_MESSAGE ) {
                    listener.setFTPMessage(new TDType_A_FTPMessage(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.OPTIONS_EX2 ) {
                    listener.setOptionsEx2(new TDType_A_OptionsEx2(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CURRENCY_CHANGE ) {
                    listener.setCurrencyChange(new TDType_A_CurrencyChange(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CURRENCY_INFO_PRINT_MODE ) {
                    listener.setCurrencyInfoPrintMode(new TDType_A_CurrencyInfoPrintMode(packet));
                    return;
                }
                break;
            case HEADER:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    listener.setHeader(new TDType_B_Header(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.HEADER_EX ) {
                    listener.setHeaderEx(new TDType_B_HeaderEx(packet));
                    return;
                }
                break;
            case ADVERTISEMENT_TEXT:
                listener.setAdvertisementText(new TDType_C_AdvertisementText(packet));
                return;
            case CASHIER:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    listener.setCashier(new TDType_D_Cashier(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CASHIER_EX ) {
                    listener.setCashierEx(new TDType_D_CashierEx(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ROLE ) {
                    listener.setRole(new TDType_D_Role(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ROLE_EX ) {
                    listener.setRoleEx(new TDType_D_RoleEx(packet));
                    return;
                }
                break;
            case HALO_TABLE:
                listener.setHALOTable(new TDType_E_HALOTable(packet));
                return;
            case DISCOUNTS:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    listener.setDiscountsSettings(new TDType_G_DiscountsSettings(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.REBATE ) {
                    listener.setRebate(new TDType_G_Rebate(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.REBATE_EX ) {
                    listener.setRebateEx(new TDType_G_RebateEx(packet));
                    return;
                }
                break;
            case LINKED_PLU_CODE:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    listener.setLinkedPLUCode(new TDType_h_LinkedPLUCode(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.LINKED_PLU_CODE_EX00 ) {
                    listener.setLinkedPLUCodeEx00(new TDType_h_LinkedPLUCodeEx00(packet));
                    return;
                }
                break;
            case PLU_GROUP:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    listener.setPLUGroup(new TDType_H_PLUGroup(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_LISTS) {
                    listener.setPLULists(new TDType_H_PLULists(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_NOTES) {
                    listener.setPLUNotes(new TDType_H_PLUNotes(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CASHPAY_NOTES) {
                    listener.setCashPayNotes(new TDType_H_CashPayNotes(packet));
                    return;
                }
                break;
            case PLU:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    listener.setPLU(new TDType_I_PLU(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX ) {
                    listener.setPLUEx(new TDType_I_PLUEx(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.QUANTITY_UNITS ) {
                    listener.setQuantityUnits(new TDType_I_QuantityUnits(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_LIST_ITEMS ) {
                    listener.setPLUListItems(new TDType_I_PLUListItems(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX03 ) {
                    listener.setPLUEx03(new TDType_I_PLUEx03(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX04 ) {
                    listener.setPLUEx04(new TDType_I_PLUEx04(packet));
                    return;
                }
                break;
            case DISCOUNT_CARD_DEF:
                listener.setDiscountCardDef(new TDType_j_DiscountCardDef(packet));
                return;
            case KEYS_CODE:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    listener.setKeysCode(new TDType_J_KeysCode(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.KEYS_CODE_EX00 ) {
                    listener.setKeysCodeEx00(new TDType_J_KeysCodeEx00(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.KEYS_CODE_EX01 ) {
                    listener.setKeysCodeEx01(new TDType_J_KeysCodeEx01(packet));
                    return;
                }
                break;
            case RECEIPT:
                listener.setReceipt(new TDType_k_Receipt(packet));
                return;
            case TAX_RATES6:
                listener.setTaxRates6(new TDType_K_TaxRates6(packet));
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
            case PAYMENT: 
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PAYMENT_EX00 ) {
                    listener.setPaymentEX00(new TDType_q_PaymentEX00(packet));
                    return;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PAYMENT_EX01 ) {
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
            default:
        }

        // Reached by an unlisted task type and by any subtype that its case does not test for. The
        // exception travels up to HandleTask.run, which passes it to engine.abortTask.
        throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
    }

    
    /**
     * Pobranie danych do wyslania. Dane dokladnie sa wskazane
     * przez listener do obslugi taska.
     */
    private TTangoPacket getData(TSTypeStartPacket packet) throws ETangoDataProcessException {
        // The result stays null only if the listener getter itself returns null. That case is
        // handled after the switch as the end of the data.
        ITangoResult result = null;
        switch ( packet.getTaskType() ) {
            case SELLER:
                // SELLER ignores the subtype and always asks the listener for the SellerEx00 data.
                result = listener.getSellerEx00();
                break;
            case ORDER:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ORDER_EX00 ) {
                    result = listener.getOrderEx00();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ORDER_EX01 ) {
                    result = listener.getOrderEx01();
                    break;
                }
                break;
            case TAX_RATES7:
                result = listener.getTaxRates7();
                break;
            case EUR_RATE:
                result = listener.getEurRate();
                break;
            case OPTIONS:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getOptions();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.OPTIONS_EX ) {
                    result = listener.getOptionsEx();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ALERT ) {
                    result = listener.getAlert();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CUSTOM_MENU_ITEMS ) {
                    result = listener.getCustomMenuItems();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.NETWORK_SETTINGS ) {
                    result = listener.getNetworkSettings();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.NETWORK_SERVICES ) {
                    result = listener.getNetworkServices();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.FTP_MANAGER_SETTINGS ) {
                    result = listener.getFTPManagerSettings();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.FTP_MANAGER_SCHEDULE_SETTINGS ) {
                    result = listener.getFTPManagerScheduleSettings();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.FTP_MESSAGE ) {
                    result = listener.getFTPMessage();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.OPTIONS_EX2 ) {
                    result = listener.getOptionsEx2();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CURRENCY_CHANGE ) {
                    result = listener.getCurrencyChange();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CURRENCY_INFO_PRINT_MODE ) {
                    result = listener.getCurrencyInfoPrintMode();
                    break;
                }
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
            // An OPTIONS request with an unlisted subtype throws EXCEPTION_13 above and never
            // reaches HEADER.
            case HEADER:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getHeader();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.HEADER_EX ) {
                    result = listener.getHeaderEx();
                    break;
                }
            case ADVERTISEMENT_TEXT:
                result = listener.getAdvertisementText();
                break;
            case CASHIER:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getCashier();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CASHIER_EX ) {
                    result = listener.getCashierEx();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ROLE ) {
                    result = listener.getRole();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.ROLE_EX ) {
                    result = listener.getRoleEx();
                    break;
                }
                result = listener.getHALOTable();
                break;
            case HALO_TABLE:
                result = listener.getHALOTable();
                break;
            case DISCOUNTS:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getDiscountsSettings();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.REBATE ) {
                    result = listener.getRebate();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.REBATE_EX ) {
                    result = listener.getRebateEx();
                    break;
                }
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
            // A DISCOUNTS request with an unlisted subtype throws EXCEPTION_13 above. From this case on,
            // an unmatched subtype falls into the next case label, so each case must keep its
            // order.
            case LINKED_PLU_CODE:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getLinkedPLUCode();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.LINKED_PLU_CODE_EX00 ) {
                    result = listener.getLinkedPLUCodeEx00();
                    break;
                }
            case PLU_GROUP:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getPLUGroup();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_LISTS) {
                    result = listener.getPLULists();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_NOTES) {
                    result = listener.getPLUNotes();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CASHPAY_NOTES) {
                    result = listener.getCashPayNotes();
                    break;
                }
            case PLU:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getPLU();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX ) {
                    result = listener.getPLUEx();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.QUANTITY_UNITS ) {
                    result = listener.getQuantityUnits();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_LIST_ITEMS ) {
                    result = listener.getPLUListItems();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX03 ) {
                    result = listener.getPLUEx03();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PLU_EX04 ) {
                    result = listener.getPLUEx04();
                    break;
                }
            case DISCOUNT_CARD_DEF:
                result = listener.getDiscountCardDef();
                break;
            case KEYS_CODE:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getKeysCode();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.KEYS_CODE_EX00 ) {
                    result = listener.getKeysCodeEx00();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.KEYS_CODE_EX01 ) {
                    result = listener.getKeysCodeEx01();
                    break;
                }
                result = listener.getTaxRates6();
                break;
            case RECEIPT:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getReceiptReport();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.RECEIPT_EX00 ) {
                    result = listener.getReceiptReportEx00();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.RECEIPT_EX01 ) {
                    result = listener.getReceiptReportEx01();
                    break;
                }
                result = listener.getHourlyReport();
                break;
            case TAX_RATES6:
                result = listener.getTaxRates6();
                break;
            case CLOCK:
                result = listener.getClock();
                break;
            case ECR_NO:
                result = listener.getECRNo();
                break;
            case ECR_STATUS_REPORT:
                result = listener.getECRStatusReport();
                break;
            case PAYMENT:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PAYMENT_EX00 ) {
                    result = listener.getPaymentEX00();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PAYMENT_EX01 ) {
                    result = listener.getPaymentEX01();
                    break;
                }
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
            case FLAGS_EX:
                result = listener.getFlagsEx();
                break;
            case ECOPY_DATA:
                result = listener.getECopyData();
                break;
            case SELLER_REP:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.SELLER_REP_EX00 ) {
                    result = listener.getSellerRepEx00();
                    break;
                }
            case UNIQUE_ID_REPORT_EX:
                result = listener.getUniqueIDReportEx();
                break;
            case SUMMARY_BY_DATE_REPORT:
                result = listener.getSummaryByDateReport();
                break;
            case SUMMARY_BY_NO_REPORT:
                result = listener.getSummaryByNoReport();
                break;
            case DEPOSIT_REPORT:
                result = listener.getDepositReport();
                break;
            case VERSION_REPORT:
                result = listener.getVersionReport();
                break;
            case CASH_REPORT_EX2:
                result = listener.getCashReportEx2();
                break;
            case CASHIER_REPORT_EX2:
                result = listener.getCashierReportEx2();
                break;
            case HOURLY_REPORT:
                result = listener.getHourlyReport();
                break;
            case UNIQUE_ID_REPORT:
                result = listener.getUniqueIDReport();
                break;
            case CASHIER_REPORT_EX:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getCashierReportEx();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CASHIER_REPORT_EX00 ) {
                    result = listener.getCashierReportEx00();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CASHIER_REPORT_EX01 ) {
                    result = listener.getCashierReportEx01();
                    break;
                }
            case TAX_ID__FISCAL_INFO_REPORT:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.FISCAL_INFO_REPORT_EX00 ) {
                    result = listener.getFiscalInfoReportEx00();
                    break;
                }
            case CASH_REPORT_EX:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getCashReportEx();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CASH_REPORT_EX00 ) {
                    result = listener.getCashReportEx00();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.CASH_REPORT_EX01 ) {
                    result = listener.getCashReportEx01();
                    break;
                }
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
            case RECEIPT_OLD:
                result = listener.getReceiptOld();
                break;
            case CASH_REPORT:
                result = listener.getCashReport();
                break;
            case CASHIER_REPORT:
                result = listener.getCashierReport();
                break;
            case PLU_GROUP_REPORT:
                result = listener.getPLUGroupReport();
                break;
            case SUMMARY_BY_DATE_REPORT_V2:
                result = listener.getSummaryByDateReportV2();
                break;
            case SUMMARY_BY_NO_REPORT_V2:
                result = listener.getSummaryByNoReportV2();
                break;
            case PLU_REPORT:
                result = listener.getPLUReport();
                break;
            case DEAD_PLU_REPORT:
                result = listener.getDeadPLUReport();
                break;
            case DAILY_REPORT:
                result = listener.getDailyReport();
                break;
            case LAST_DAILY_REPORT:
                result = listener.getLastDailyReport();
                break;
            case DAILY_REPORTV2:
                result = listener.getDailyReportV2();
                break;
            case LAST_DAILY_REPORTV2:
                result = listener.getLastDailyReportV2();
                break;
            case PERIOD_BY_DATE_REPORT:
                result = listener.getPeriodByDateReport();
                break;
            case PERIOD_BY_NO_REPORT:
                result = listener.getPeriodByNoReport();
                break;
            case PERIOD_BY_DATE_REPORT_V2:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getPeriodByDateReportV2();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PERIOD_BY_DATE_REPORT_V2_EX00 ) {
                    result = listener.getPeriodByDateReportV2Ex00();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PERIOD_BY_DATE_REPORT_V2_EX01 ) {
                    result = listener.getPeriodByDateReportV2Ex01();
                    break;
                }
            case PERIOD_BY_NO_REPORT_V2:
                if ( packet.getTaskSubType() == TASK_SUBTYPE.BASIC ) {
                    result = listener.getPeriodByNoReportV2();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PERIOD_BY_NO_REPORT_V2_EX00 ) {
                    result = listener.getPeriodByNoReportV2Ex00();
                    break;
                }
                if ( packet.getTaskSubType() == TASK_SUBTYPE.PERIOD_BY_NO_REPORT_V2_EX01 ) {
                    result = listener.getPeriodByNoReportV2Ex01();
                    break;
                }
            // Only a task type with no case of its own reaches this throw. Unmatched subtypes of
            // the cases above throw in their own case or fall through into later cases, and never
            // arrive here.
            default:
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
        }

        // Ustawienie odpowiedniej flagi w protokole 
        TTangoPacket out = null;
        // The listener's result decides whether this is the final packet. handleACK reads
        // IsLastPacket after the peer confirms, to decide between disconnecting and releasing the
        // next fetch.
        if ( result != null ) {
            state.IsLastPacket = result.isLastPacket();
            out = result.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT);
        } else {
            // A null result is treated as the end of the data. The task loop disconnects when the
            // packet it gets back has type EMPTY.
            state.IsLastPacket = true;
            out = new TTangoPacket();
        }
        
        return out;
    }
    
    /**
     * Zapisuje parametry pakietu startowego w stanie protokolu.
     *
     * @param packet
     */
    private void checkStartPacketHandling(TSTypeStartPacket packet) throws ETangoDataProcessException {
        // Copies the start packet's direction, type, subtype and range into the shared state
        // before the listener is called. handleACK and handleEOT branch on DataMode, setData
        // checks Type, and sendErrorPacket reports these values.
        state.DataMode  = packet.getTransmissionType();
        state.Type      = packet.getTaskType();
        state.SubType   = packet.getTaskSubType();
        state.DataRangeFrom = packet.getStart();
        state.DataRangeTo   = packet.getEnd();
    }

    /**
     * Records the same five fields for a reset task, so that an error packet sent later during the
     * reset describes the reset request.
     */
    private void checkClearPacketHandling(TSTypeClearPacket packet) throws ETangoDataProcessException {
        state.DataMode  = packet.getTransmissionType();
        state.Type      = packet.getTaskType();
        state.SubType   = packet.getTaskSubType();
        state.DataRangeFrom = packet.getStart();
        state.DataRangeTo   = packet.getEnd();
    }

    /**
     * Describes the failed task to the peer using the type, direction and range from the start or
     * clear packet, plus state.ErrorCode.
     */
    private void sendErrorPacket() throws ETangoReciverException {
        
        TETypeErrorCode out = new TETypeErrorCode(
                                     state.Type, 
                                     state.DataMode, 
                                     state.ErrorCode, 
                                     state.DataRangeFrom, 
                                     state.DataRangeTo 
                              );
        
        engine.sendByte(out.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT));
        // Marks the error packet as final, so the peer's ACK to it makes handleACK disconnect
        // instead of sending the error packet again.
        state.IsLastPacket = true;
    }    
    
    /**
     * Disconnect
     * 
     */
    public void disconnect() {
        // stop only clears the task's execute flag. The thread finishes on its own the next time
        // its loop tests that flag; it is not interrupted or waited for.
        if ( taskRunnable != null ) {
            taskRunnable.stop();
            taskRunnable = null;
        }
        
        // Dropping the reference does not stop the thread; stopping depends on the flag cleared
        // above.
        if ( taskThread != null ) {
            taskThread = null;
        }

        // The listener is told the task ended on every disconnect, even when no task was running.
        listener.endOfTask();
    }

    
    
    /**
     * Klasa obslugi zadan
     */
    class HandleTask implements Runnable {
        
        /**
         * Cleared by stop from another thread. It is volatile so the polling loops in run see the
         * change and exit.
         */
        volatile boolean        execute         = true;
        TTangoPacket.PACKET_TYPE    taskType        = null;
        
        // Rozne rodzaje pakietow
        TSTypeStartPacket           startPacket     = null;
        /**
         * Exactly one of the three packet fields is set, by whichever constructor was used. run
         * checks them in the order start, clear, e-copy.
         */
        TSTypeClearPacket           resetPacket     = null;
        TPTypeECopyPacket           ecopyPacket     = null;
        
        // Pakiet pobrany z protokolu do przekazana dalej
        TTangoPacket                packetToProcess = null;

        /**
         * Only stores the packet; the state is updated and the listener called later, on the task
         * thread.
         */
        HandleTask(TSTypeStartPacket startPacket) throws ETangoDataProcessException {
            this.startPacket = startPacket;
        }

        HandleTask(TSTypeClearPacket resetPacket) throws ETangoDataProcessException {
            this.resetPacket = resetPacket;
        }

        HandleTask(TPTypeECopyPacket ecopyPacket) throws ETangoDataProcessException {
            this.ecopyPacket = ecopyPacket;
        }

        /**
         * Runs one task to completion on its own thread. Start packets record the task in the
         * state, notify the listener and confirm, then loop until stopped, moving data in the
         * direction given by the start packet. Clear packets are recorded and confirmed once.
         * E-copy packets are streamed from the listener until stopped.
         */
        @Override
        public void run() {
            try {

                if ( startPacket != null ) {
                    // The state must be filled before the listener sees the start packet and
                    // before the confirmation goes out. Otherwise an early data packet would be
                    // checked by setData against the previous session's Type.
                    checkStartPacketHandling(startPacket);
                    listener.handleStartPacket(startPacket);
                    // The positive reply to the start packet is sent only after the listener has
                    // accepted it. If the listener throws, the catch blocks below handle it
                    // instead.
                    engine.sendConfirmation(true);
                    
                    // Both branches poll shared state without sleeping. The loop keeps running
                    // until execute is cleared, even after the last packet has been handled.
                    loop: while ( execute ) {
                                    
                        switch ( startPacket.getTransmissionType() ) {
                            case TRANSIMSION_SET: 
                                // processDataPacket fills packetToProcess on the receiving thread.
                                // Each packet is decoded and passed to the listener before it is
                                // confirmed, so a packet that setData rejects is never
                                // acknowledged.
                                if ( packetToProcess != null ) {
                                    setData(packetToProcess);
                                    // Cleared before the confirmation goes out, so the peer's next
                                    // data packet, set after the ACK, is not overwritten by this
                                    // thread.
                                    packetToProcess = null;
                                    engine.sendConfirmation(true);
                                    state.State = TANGO_COMM_STATE.STATE_PACKET_ACCEPTED;
                                }
                                break;
                                
                            case TRANSIMSION_GET_AND_RESET:
                            case TRANSIMSION_GET: 
                                // handleACK sets this flag when the peer acknowledges; the loop
                                // then builds and sends one packet and clears the flag again. The
                                // next packet waits for the next ACK.
                                if ( state.IsPacketConfirmed ) {
                                    TTangoPacket packet = getData(startPacket);
                                    // The empty packet from getData marks the end of the data. The
                                    // link is closed and the flag cleared so the loop does not ask
                                    // the listener again.
                                    if ( packet.getType() == TTangoPacket.PACKET_TYPE.EMPTY ) {
                                        engine.disconnect();
                                        state.IsPacketConfirmed = false;
                                        continue loop;
                                    }
                                    engine.sendByte(packet);
                                    // STATE_PACKET_SENT is what lets handleEOT close the link if
                                    // the peer answers this packet with EOT.
                                    state.IsPacketConfirmed = false;
                                    state.State = TANGO_COMM_STATE.STATE_PACKET_SENT;
                                }
                                break;
                        }
                    }
                } else if ( resetPacket != null ) {
                    // A reset task records the request, lets the listener act on it and confirms
                    // once. After that, handleACK and handleEOT finish the exchange while the
                    // state is STATE_RESETTING.
                    checkClearPacketHandling(resetPacket);
                    listener.handleResetPacket(resetPacket);
                    engine.sendConfirmation(true);
                } else if ( ecopyPacket != null ) {
                    listener.handleECopyPacket(ecopyPacket);
                    // The listener supplies successive e-copy packets. A null packet means there
                    // is nothing more to send, so the link is closed.
                    loop: while ( execute ) {
                        TPTypeECopyPacket packet = listener.getECopyPacket();
                        if (packet == null) {
                            engine.disconnect();
                            continue loop;
                        }
                        
                        engine.sendByte(packet.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT));

                        // The packet is sent before the last-packet check, so the final packet
                        // goes out before the disconnect. The loop itself ends only when stop
                        // clears execute.
                        if (packet.isLastPacket())
                            engine.disconnect();
                    }
                }

                
            } catch (ETangoDataProcessException ex) {
                // Data-processing failures, such as a type mismatch or an unsupported subtype in
                // setData or getData, are handed to the engine with their own code.
                engine.abortTask(ex);
            } catch (ETangoReciverException ex) {
                // Receiver errors during sending only close the link; no abort code is reported.
                engine.disconnect();
            } catch (Exception ex) {
                // Any other exception, and any Error caught in the next block, is reported with
                // the generic EXCEPTION_0E code, so the thread never dies without the engine being
                // told.
                engine.abortTask(new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E));
            } catch (Throwable ex) {
                engine.abortTask(new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E));
            }
        }
        
        /**
         * Only requests the end; the loops in run exit the next time they test execute.
         */
        public void stop() {
            this.execute = false;
        }

        /**
         * Called from the receiving thread. The field holds a single packet, so a call made before
         * the task has taken the previous packet replaces it.
         */
        public void setPacketToProcess(TTangoPacket packetToProcess) {
            this.packetToProcess = packetToProcess;
        }
        
    }
    
    
}
