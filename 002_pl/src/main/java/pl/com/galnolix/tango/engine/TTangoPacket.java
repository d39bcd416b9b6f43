/*
 * Sorts raw device frames into packet kinds and turns task letters and '#'-prefixed subtype codes
 * into enum values. The byte-array constructor, tagged as serial-port traffic, classifies a frame
 * by its length and leading bytes into control, ECOPY, start, clear or data packets; for data
 * packets it reads the task letter at index 2 and the subtype code at indexes 3 to 5. The string
 * constructor, tagged as FTP-manager traffic, treats every non-empty input as a data packet with
 * the task letter at index 0 and the code at indexes 1 to 3. Both decode through the static
 * charToType and stringToSubType, and typeToChar is the reverse of charToType. State is set only
 * in the constructors and then read through the getters.
 */
package pl.com.galnolix.tango.engine;

import pl.com.galnolix.tango.TTangoTools;

public class TTangoPacket{
    
    public enum TRANSMISSION_TYPE {TRANSIMSION_GET, TRANSIMSION_SET, TRANSIMSION_GET_AND_RESET};
    
    /**
     * The SEQ_ values come only from one-byte serial frames; EMPTY is what a default-constructed
     * packet or a zero-length input gets.
     */
    public enum PACKET_TYPE {SEQ_ENQ, SEQ_ACK, SEQ_NAK, SEQ_EOT, START_PACKET,
        DATA_PACKET, CLEAR_PACKET, ECOPY_PACKET, ERROR, EMPTY, UNKNOWN
    };

    /**
     * Each value except NONE has one letter in typeToChar and charToType; NONE is the result for
     * any unlisted letter.
     */
    public enum TASK_TYPE {SELLER, ECOPY_DATA, SELLER_REP,
        ORDER, TAX_RATES7, UNIQUE_ID_REPORT_EX, EUR_RATE , SUMMARY_BY_DATE_REPORT,
        OPTIONS, SUMMARY_BY_NO_REPORT, HEADER, ADVERTISEMENT_TEXT, DEPOSIT_REPORT,
        CASHIER, VERSION_REPORT, HALO_TABLE, CASH_REPORT_EX2, CASHIER_REPORT_EX2, DISCOUNTS,
        LINKED_PLU_CODE, PLU_GROUP, CLEAR, PLU, DISCOUNT_CARD_DEF, KEYS_CODE, RECEIPT,
        TAX_RATES6, HOURLY_REPORT, CLOCK, UNIQUE_ID_REPORT, CASHIER_REPORT_EX,
        TAX_ID__FISCAL_INFO_REPORT, CASH_REPORT_EX, RECEIPT_OLD, ECR_NO, ECR_STATUS_REPORT,
        PAYMENT, PLU_CHANGE, CASH_REPORT, FLAGS_EX, CASHIER_REPORT, PLU_GROUP_REPORT,
        SUMMARY_BY_DATE_REPORT_V2, PLU_REPORT, SUMMARY_BY_NO_REPORT_V2, DEAD_PLU_REPORT,
        DAILY_REPORTV2, DAILY_REPORT, LAST_DAILY_REPORTV2, LAST_DAILY_REPORT,
        PERIOD_BY_DATE_REPORT_V2, PERIOD_BY_DATE_REPORT, PERIOD_BY_NO_REPORT_V2,
        PERIOD_BY_NO_REPORT, NONE
    };
    
    /**
     * BASIC means the three code characters do not start with '#'; UNKNOWN means they do but no
     * case in stringToSubType matched, and it is also the value for every non-data packet.
     */
    public enum TASK_SUBTYPE {
        BASIC, UNKNOWN,
        SELLER_EX00, SELLER_REP_EX00,
        ORDER_EX00, ORDER_EX01,
        OPTIONS_EX, ALERT, CUSTOM_MENU_ITEMS, NETWORK_SETTINGS, NETWORK_SERVICES, FTP_MANAGER_SETTINGS, FTP_MANAGER_SCHEDULE_SETTINGS, FTP_MESSAGE, OPTIONS_EX2, CURRENCY_CHANGE, CURRENCY_INFO_PRINT_MODE,
        HEADER_EX,
        CASHIER_EX, ROLE, ROLE_EX, 
        REBATE, REBATE_EX,
        LINKED_PLU_CODE_EX00,
        PLU_LISTS, PLU_NOTES, CASHPAY_NOTES,
        PLU_EX, QUANTITY_UNITS, PLU_LIST_ITEMS, PLU_EX03, PLU_EX04,
        KEYS_CODE_EX00, KEYS_CODE_EX01,
        RECEIPT_EX00, RECEIPT_EX01,
        CASHIER_REPORT_EX00, CASHIER_REPORT_EX01,
        FISCAL_INFO_REPORT_EX00,
        CASH_REPORT_EX00, CASH_REPORT_EX01,
        PAYMENT_EX00, PAYMENT_EX01,
        PERIOD_BY_DATE_REPORT_V2_EX00, PERIOD_BY_DATE_REPORT_V2_EX01,
        PERIOD_BY_NO_REPORT_V2_EX00, PERIOD_BY_NO_REPORT_V2_EX01
    };
    
    /**
     * Set only by the constructors; the default constructor leaves it null.
     */
    private byte[] packetData = null;
    
    /**
     * These initial values stand whenever a constructor does not classify further: a multi-byte
     * serial frame whose second byte is neither 'S' nor 'D' keeps EMPTY, and every packet that is
     * not a data packet keeps NONE and UNKNOWN.
     */
    private PACKET_TYPE packetType = PACKET_TYPE.EMPTY;
    private TASK_TYPE taskType = TASK_TYPE.NONE;
    private TASK_SUBTYPE taskSubType = TASK_SUBTYPE.UNKNOWN;
    /**
     * No initializer, so each constructor sets it: true for the default constructor and for short
     * serial frames, read from the frame trailer for longer serial frames, and given by the caller
     * for strings.
     */
    private boolean isLastPacket;
    
    /**
     * Records which constructor built the packet: UNKNOWN for the default one, SERIAL_PORT for
     * byte arrays, FTP_MANAGER for strings.
     */
    private ITangoEngine.TANGO_TYPE mediumType;

    
    /**
     * Leaves packetData null, taskType NONE and taskSubType UNKNOWN, so this packet carries no
     * frame.
     */
    public TTangoPacket(){
        packetType = PACKET_TYPE.EMPTY;
        isLastPacket = true;
        mediumType = ITangoEngine.TANGO_TYPE.UNKNOWN;
    }
    
    // dla seriala
    public TTangoPacket(byte[] packetData){
        // Keeps the caller's array reference rather than a copy; a null array throws
        // NullPointerException at the length check below.
        this.packetData = packetData;
        isLastPacket = true;
        mediumType = ITangoEngine.TANGO_TYPE.SERIAL_PORT;
        if(this.packetData.length == 0) packetType = PACKET_TYPE.EMPTY;
        else if(this.packetData.length == 1){ // ENQ, ACK, EOT, NAK
            // A single byte is a handshake control code; any byte outside the four listed gives
            // UNKNOWN. Example: {0x06} yields SEQ_ACK with isLastPacket true and taskType NONE.
            switch(this.packetData[0]){
            case 0x05: packetType = PACKET_TYPE.SEQ_ENQ; break;
            case 0x06: packetType = PACKET_TYPE.SEQ_ACK; break;
            case 0x04: packetType = PACKET_TYPE.SEQ_EOT; break;
            case 0x15: packetType = PACKET_TYPE.SEQ_NAK; break;
            default: packetType = PACKET_TYPE.UNKNOWN; break;
            }
        }else if(this.packetData[0] == 0x1b) packetType = PACKET_TYPE.ECOPY_PACKET;
        else{ // start w/d packet
            // Index 0 is checked only against 0x1b; the frame kind comes from index 1. Masking
            // with 0x00FF turns the signed byte into its 0 to 255 char value so it can be compared
            // with 'S' and 'D'.
            char packetPos1 = (char) (this.packetData[1] & 0x00FF);
            if(packetPos1 == 'S'){
                char packetPos2 = (char) (this.packetData[2] & 0x00FF);
                // 'S' followed by 'i' is a clear frame; any other third byte makes it a start
                // frame.
                if(packetPos2 == 'i') packetType = PACKET_TYPE.CLEAR_PACKET;
                else packetType = PACKET_TYPE.START_PACKET;
            }else if(packetPos1 == 'D'){
                // Only 'D' frames get task decoding. Example: bytes 1 to 5 reading 'D', 'I', '#',
                // '0', '3' give DATA_PACKET, task PLU from 'I', and subtype PLU_EX03 from "#03".
                packetType = PACKET_TYPE.DATA_PACKET;
                char packetPos2 = (char) (this.packetData[2] & 0x00FF);
                taskType = charToType(packetPos2);
                // substring(3, 6) takes the three characters after the task letter, so the
                // converted string must reach index 5 or substring throws.
                taskSubType = stringToSubType(getPacketAsString().substring(3, 6), taskType);
            }
            //-- czy ostatni pakiet
            char lastDataPosChar = (char) this.packetData[this.packetData.length - 5];
            // The byte five places before the end decides whether more frames follow, with 0x03
            // there marking the last one; for a 20-byte frame that is index 15. This index is read
            // for start, clear, data and unclassified frames alike, so any multi-byte frame not
            // starting with 0x1b that is shorter than five bytes throws
            // ArrayIndexOutOfBoundsException.
            if(lastDataPosChar == 0x0003) isLastPacket = true;
            else isLastPacket = false;
        }
    }
    
    public TTangoPacket(String packet, boolean isLastPacket){
        // No control-byte or header decoding happens here: the caller states whether this is the
        // last packet, and index 0 already holds the task letter.
        packetData = TTangoTools.stringToByteArray(packet);
        this.isLastPacket = isLastPacket;
        mediumType = ITangoEngine.TANGO_TYPE.FTP_MANAGER;
        if(packetData.length == 0) packetType = PACKET_TYPE.EMPTY;
        else{
            // Every non-empty string becomes a data packet. Example: "I#01..." gives task PLU with
            // subtype QUANTITY_UNITS, while "k100..." gives RECEIPT with BASIC because its code
            // does not start with '#'.
            packetType = PACKET_TYPE.DATA_PACKET;
            char packetPos0 = (char) (packetData[0] & 0x00FF);
            taskType = charToType(packetPos0);
            // The converted string needs at least four characters here or substring throws.
            taskSubType = stringToSubType(getPacketAsString().substring(1, 4), taskType);
        }
    }
    
    public PACKET_TYPE getType(){ return packetType; }
    public TASK_TYPE getTaskType(){ return taskType; }
    public TASK_SUBTYPE getTaskSubType(){ return taskSubType; }
    public boolean isLastPacket(){ return isLastPacket; }
    public ITangoEngine.TANGO_TYPE getMediumType(){ return mediumType; }
    
    /**
     * Returns the stored array itself, so changes a caller makes to it show through in later
     * getPacketAsString calls.
     */
    public byte[] getPacketAsByteArray(){ return packetData; }
    /**
     * Converts again on every call; the constructors use it to slice out the three-character
     * subtype code.
     */
    public String getPacketAsString(){ return TTangoTools.byteArrayToString(packetData); }
    
    /**
     * Every TASK_TYPE except NONE has its own case, and NONE drops out of the switch to '-', which
     * charToType maps back to NONE, so charToType(typeToChar(t)) returns t for every value.
     * Letters are case-sensitive: 'a' is SUMMARY_BY_DATE_REPORT while 'A' is OPTIONS. A null
     * argument throws NullPointerException at the switch.
     */
    public static char typeToChar(TASK_TYPE taskType){
        switch(taskType){
        case SELLER: return '%';
        case ECOPY_DATA: return '@';
        case SELLER_REP: return '&';
        case ORDER: return '$';
        case TAX_RATES7: return '0';
        case UNIQUE_ID_REPORT_EX: return '1';
        case EUR_RATE: return '2';
        case SUMMARY_BY_DATE_REPORT: return 'a';
        case OPTIONS: return 'A';
        case SUMMARY_BY_NO_REPORT: return 'b';
        case HEADER: return 'B';
        case ADVERTISEMENT_TEXT: return 'C';
        case DEPOSIT_REPORT: return 'd';
        case CASHIER: return 'D';
        case VERSION_REPORT: return 'e';
        case HALO_TABLE: return 'E';
        case CASH_REPORT_EX2: return 'f';
        case CASHIER_REPORT_EX2: return 'g';
        case DISCOUNTS: return 'G';
        case LINKED_PLU_CODE: return 'h';
        case PLU_GROUP: return 'H';
        case CLEAR: return 'i';
        case PLU: return 'I';
        case DISCOUNT_CARD_DEF: return 'j';
        case KEYS_CODE: return 'J';
        case RECEIPT: return 'k';
        case TAX_RATES6: return 'K';
        case HOURLY_REPORT: return 'l';
        case CLOCK: return 'L';
        case UNIQUE_ID_REPORT: return 'M';
        case CASHIER_REPORT_EX: return 'n';
        case TAX_ID__FISCAL_INFO_REPORT: return 'N';
        case CASH_REPORT_EX: return 'o';
        case RECEIPT_OLD: return 'O';
        case ECR_STATUS_REPORT: return 'p';
        case ECR_NO: return 'P';
        case PAYMENT: return 'q';
        case PLU_CHANGE: return 'r';
        case CASH_REPORT: return 'R';
        case FLAGS_EX: return 's';
        case CASHIER_REPORT: return 'S';
        case PLU_GROUP_REPORT: return 'T';
        case SUMMARY_BY_DATE_REPORT_V2: return 'u';
        case PLU_REPORT: return 'U';            
        case SUMMARY_BY_NO_REPORT_V2: return 'v';
        case DEAD_PLU_REPORT: return 'V';
        case LAST_DAILY_REPORTV2: return 'x';
        case LAST_DAILY_REPORT: return 'X';
        case DAILY_REPORT: return 'W';
        case DAILY_REPORTV2: return 'w';
        case PERIOD_BY_DATE_REPORT_V2: return 'y';
        case PERIOD_BY_DATE_REPORT: return 'Y';
        case PERIOD_BY_NO_REPORT_V2: return 'z';
        case PERIOD_BY_NO_REPORT: return 'Z';                
        }        
        // Reached only for NONE, because every other constant returns inside the switch.
        return '-';
    }
    
    /**
     * Mirrors typeToChar case for case; any character not listed, including '-', yields NONE,
     * which is what a data packet with an unrecognised letter reports as its taskType.
     */
    public static TASK_TYPE charToType(char packetPos2){
        switch(packetPos2){
            case '%': return TASK_TYPE.SELLER;
            case '@': return TASK_TYPE.ECOPY_DATA;
            case '&': return TASK_TYPE.SELLER_REP;
            case '$': return TASK_TYPE.ORDER;
            case '0': return TASK_TYPE.TAX_RATES7;
            case '1': return TASK_TYPE.UNIQUE_ID_REPORT_EX;
            case '2': return TASK_TYPE.EUR_RATE;
            case 'a': return TASK_TYPE.SUMMARY_BY_DATE_REPORT;
            case 'A': return TASK_TYPE.OPTIONS;
            case 'b': return TASK_TYPE.SUMMARY_BY_NO_REPORT;
            case 'B': return TASK_TYPE.HEADER;
            case 'C': return TASK_TYPE.ADVERTISEMENT_TEXT;
            case 'd': return TASK_TYPE.DEPOSIT_REPORT;
            case 'D': return TASK_TYPE.CASHIER;
            case 'e': return TASK_TYPE.VERSION_REPORT;
            case 'E': return TASK_TYPE.HALO_TABLE;
            case 'f': return TASK_TYPE.CASH_REPORT_EX2;
            case 'g': return TASK_TYPE.CASHIER_REPORT_EX2;
            case 'G': return TASK_TYPE.DISCOUNTS;
            case 'h': return TASK_TYPE.LINKED_PLU_CODE;
            case 'H': return TASK_TYPE.PLU_GROUP;
            case 'i': return TASK_TYPE.CLEAR;
            case 'I': return TASK_TYPE.PLU;
            case 'j': return TASK_TYPE.DISCOUNT_CARD_DEF;
            case 'J': return TASK_TYPE.KEYS_CODE;
            case 'k': return TASK_TYPE.RECEIPT;
            case 'K': return TASK_TYPE.TAX_RATES6;
            case 'l': return TASK_TYPE.HOURLY_REPORT;
            case 'L': return TASK_TYPE.CLOCK;
            case 'M': return TASK_TYPE.UNIQUE_ID_REPORT;
            case 'n': return TASK_TYPE.CASHIER_REPORT_EX;
            case 'N': return TASK_TYPE.TAX_ID__FISCAL_INFO_REPORT;
            case 'o': return TASK_TYPE.CASH_REPORT_EX;
            case 'O': return TASK_TYPE.RECEIPT_OLD;
            case 'p': return TASK_TYPE.ECR_STATUS_REPORT;
            case 'P': return TASK_TYPE.ECR_NO;
            case 'q': return TASK_TYPE.PAYMENT;
            case 'r': return TASK_TYPE.PLU_CHANGE;
            case 's': return TASK_TYPE.FLAGS_EX;
            case 'R': return TASK_TYPE.CASH_REPORT;
            case 'S': return TASK_TYPE.CASHIER_REPORT;
            case 'T': return TASK_TYPE.PLU_GROUP_REPORT;
            case 'u': return TASK_TYPE.SUMMARY_BY_DATE_REPORT_V2;
            case 'U': return TASK_TYPE.PLU_REPORT;            
            case 'v': return TASK_TYPE.SUMMARY_BY_NO_REPORT_V2;
            case 'V': return TASK_TYPE.DEAD_PLU_REPORT;
            case 'x': return TASK_TYPE.LAST_DAILY_REPORTV2;
            case 'X': return TASK_TYPE.LAST_DAILY_REPORT;
            case 'W': return TASK_TYPE.DAILY_REPORT;
            case 'w': return TASK_TYPE.DAILY_REPORTV2;
            case 'y': return TASK_TYPE.PERIOD_BY_DATE_REPORT_V2;
            case 'Y': return TASK_TYPE.PERIOD_BY_DATE_REPORT;
            case 'z': return TASK_TYPE.PERIOD_BY_NO_REPORT_V2;
            case 'Z': return TASK_TYPE.PERIOD_BY_NO_REPORT;                
            default: return TASK_TYPE.NONE;
        }
    }

    // cases fall through: an unmatched code is tried against the following task types
    public static TASK_SUBTYPE stringToSubType(String packetPos345, TASK_TYPE taskType){ 
        // Only codes beginning with '#' name an extension. Anything else, such as "100", is BASIC
        // whatever the task type, even NONE. The string must be non-empty or charAt throws.
        if(packetPos345.charAt(0) == '#'){
            // Each case tests "#00" first, so "#00" always resolves in the task type's own case.
            // Example: PLU with "#04" returns PLU_EX04 in its own case, while CLOCK with "#00" has
            // no case here, skips the whole switch and gets UNKNOWN.
            switch(taskType){
                case SELLER: if(packetPos345.equals("#00")) return TASK_SUBTYPE.SELLER_EX00; 
                case SELLER_REP: if(packetPos345.equals("#00")) return TASK_SUBTYPE.SELLER_REP_EX00; 
                
                case ORDER:
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.ORDER_EX00; else 
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.ORDER_EX01;                 
                // OPTIONS accepts the widest range, "#00" to "#10", with each code tested by a
                // separate equals in order.
                case OPTIONS:
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.OPTIONS_EX; else
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.ALERT; else 
                    if(packetPos345.equals("#02")) return TASK_SUBTYPE.CUSTOM_MENU_ITEMS; else 
                    if(packetPos345.equals("#03")) return TASK_SUBTYPE.NETWORK_SETTINGS; else 
                    if(packetPos345.equals("#04")) return TASK_SUBTYPE.NETWORK_SERVICES; else 
                    if(packetPos345.equals("#05")) return TASK_SUBTYPE.FTP_MANAGER_SETTINGS; else 
                    if(packetPos345.equals("#06")) return TASK_SUBTYPE.FTP_MANAGER_SCHEDULE_SETTINGS; else 
                    if(packetPos345.equals("#07")) return TASK_SUBTYPE.FTP_MESSAGE; else 
                    if(packetPos345.equals("#08")) return TASK_SUBTYPE.OPTIONS_EX2; else 
                    if(packetPos345.equals("#09")) return TASK_SUBTYPE.CURRENCY_CHANGE; else 
                    if(packetPos345.equals("#10")) return TASK_SUBTYPE.CURRENCY_INFO_PRINT_MODE;
                case HEADER: if(packetPos345.equals("#00")) return TASK_SUBTYPE.HEADER_EX;
                case CASHIER:
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.CASHIER_EX; else 
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.ROLE; else 
                    if(packetPos345.equals("#02")) return TASK_SUBTYPE.ROLE_EX;                    
                case DISCOUNTS:
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.REBATE; else
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.REBATE_EX;
                case LINKED_PLU_CODE: 
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.LINKED_PLU_CODE_EX00;                    
                case PLU_GROUP:
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.PLU_LISTS; else 
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.PLU_NOTES; else
                    if(packetPos345.equals("#02")) return TASK_SUBTYPE.CASHPAY_NOTES;                     
                case PLU: 
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.PLU_EX; else 
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.QUANTITY_UNITS; else 
                    if(packetPos345.equals("#02")) return TASK_SUBTYPE.PLU_LIST_ITEMS; else  
                    if(packetPos345.equals("#03")) return TASK_SUBTYPE.PLU_EX03; else  
                    if(packetPos345.equals("#04")) return TASK_SUBTYPE.PLU_EX04;
                case KEYS_CODE: 
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.KEYS_CODE_EX00; else  
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.KEYS_CODE_EX01;
                case RECEIPT: 
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.RECEIPT_EX00; else  
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.RECEIPT_EX01;
                case CASHIER_REPORT_EX: 
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.CASHIER_REPORT_EX00; else  
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.CASHIER_REPORT_EX01;
                case TAX_ID__FISCAL_INFO_REPORT:
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.FISCAL_INFO_REPORT_EX00;
                case CASH_REPORT_EX:
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.CASH_REPORT_EX00; else  
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.CASH_REPORT_EX01;
                case PAYMENT: 
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.PAYMENT_EX00; else  
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.PAYMENT_EX01;                    
                case PERIOD_BY_DATE_REPORT_V2:
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.PERIOD_BY_DATE_REPORT_V2_EX00; else  
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.PERIOD_BY_DATE_REPORT_V2_EX01;
                case PERIOD_BY_NO_REPORT_V2: 
                    if(packetPos345.equals("#00")) return TASK_SUBTYPE.PERIOD_BY_NO_REPORT_V2_EX00; else   
                    if(packetPos345.equals("#01")) return TASK_SUBTYPE.PERIOD_BY_NO_REPORT_V2_EX01;                    
            }
            // Reached when the code starts with '#' but nothing matched from the task type's case
            // onward, or when the task type has no case at all.
            return TASK_SUBTYPE.UNKNOWN;
        }
        return TASK_SUBTYPE.BASIC;
    }
    
}
