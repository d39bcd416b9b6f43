/*
 * Holds the codes and field names of the message protocol used with the client. The public enums
 * carry explicit integer codes, read through getValue, for receivers, input kinds, message
 * severity, results and transaction states. The package-private field enums have lower-case
 * constants because their toString output serves directly as JSON keys, as TPosHTSCJsonObjects
 * does with PRODUCT_FIELD and PAYMENT_FIELD. DATA_TYPE names request types and maps incoming
 * integer codes back to constants.
 */
package pl.com.galnolix.poshtsc;

import java.util.HashMap;
import java.util.Map;

public class TPosHTSCData {
    
    /**
     * getValue returns the constructor argument, not ordinal(); the two match in this enum and the
     * ones below, but only the argument defines the code, so reordering constants leaves the sent
     * values unchanged.
     */
    public enum ENUM_RECIEVER {
        Client(0),
        Assistant(1),
        Both(2),
        None(3);

        private final int value;   

        private ENUM_RECIEVER(int value) {
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
    }
    
    public enum ENUM_INPUTTYPE {
        None(0),
        Int(1),
        List(2),
        Bool(3),
        Double(4),
        String(5),
        Date(6),
        DateRange(7);
        
        private final int value;   

        private ENUM_INPUTTYPE(int value) {
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
    }
    
    public enum ENUM_TYPE {
        Info(0),
        Warning(1),
        Error(2);
        
        private final int value;   

        private ENUM_TYPE(int value) {
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
    }
    
    public enum ENUM_RESULT {
        OK(0),
        ERROR(1),
        WARNING(2);
        
        private final int value;   

        private ENUM_RESULT(int value) {
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
    }

    public enum ENUM_TR_STATE {
        OPEN(0),
        IDLE(1),
        ERROR(2),
        PAYMENT(3),
        COMPLETED(4);

        private final int value;

        private ENUM_TR_STATE(int value) {
            this.value = value;
        }
        public int getValue(){
            return this.value;
        }
    }
    
    /**
     * Each constant's name is the key itself, e.g. MESSAGE_FIELD.answer_int.toString() gives
     * "answer_int", so renaming a constant in these enums changes the key on the wire.
     */
    enum MESSAGE_FIELD {
        type,
        input_type,
        message,
        question_list,
        answer_int,
        answer_double,
        answer_bool,
        answer_string,
        answer_list,
        reciever,
        message_id,
        cancellable
    }
    
    enum BAG_FIELD {
        bag1,
        bag2,
        bag3
    }
    
    enum LOGIN_FIELD {
        login,
        password
    }
    
    enum PAYMENT_FIELD {
        payment_id,
        payment_number,
        payment_amount,
        paid_amount
    }
    
    enum PRODUCT_FIELD {
        transaction_item_id,
        barcode,
        name,
        item_group_name,
        price,
        discount,
        quantity,
        weight,
        unit_price,
        unit_price_desc,
        security_18_flag,
        security_flag,
        product,
        connected_product // produkt podległy
    }
    
    enum TRANSACTION_FIELD {
        id,
        state,
        loyalty_card,
        transaction_items,
        transaction_payments,
        total_amount,
        balance_due,
        change_due,
        discount
    }
    
    enum DATA_FIELD {
        request_type,
        request_id,
        request_result,
        request_respose,
        data,
        transaction_data,
        message
    }
    
    /**
     * Codes 0 to 22 run without gaps; UNKNOWN (99) and EMPTY (100) stand apart, and TPosHTSCEngine
     * treats a message of type EMPTY as no request received.
     */
    enum DATA_TYPE {
        STATUS(0),
        TR_START(1), 
        TR_END(2), 
        TR_CANCEL(3), 
        TR_ADD_ITEM(4),
        TR_REMOVE_ITEM(5), 
        TR_ADD_LOYALTY(6),
        ITEM_SEARCH(7), 
        COMMIT_PAYMENT(8), 
        CASHIER_MENU_LIST(9), 
        PING(10),
        TR_ADD_BAGS(11),
        SEND_CONFIG(12),
        CASHIER_MENU_SELECTION(13),
        MESSAGE_RESPONSE(14),
        MESSAGE_REQUEST(15),
        CANCEL_PAYMENT(16),
        LOGIN(17),
        LOGOUT(18),
        SHUTDOWN_POS(19),
        API_VERSION(20),
        VERSION(21),
        TR_ADD_NIP(22),
        UNKNOWN(99),
        EMPTY(100);
        
        private final int value;   
        /**
         * Filled in a static block because an enum constructor cannot touch the enum's static
         * fields; the block runs after all constants exist, so values() is complete.
         */
        private final static Map<Integer, DATA_TYPE> intToTypeMap;
        
        static {
            intToTypeMap = new HashMap<>();
            for (DATA_TYPE type : DATA_TYPE.values()) {
                intToTypeMap.put(type.value, type);
            }
        }
        
        private DATA_TYPE(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
        /**
         * Overloads the compiler-generated valueOf(String). A code with no constant, e.g. 50 or
         * -1, yields UNKNOWN rather than null or an exception, so callers need no null check.
         */
        public static DATA_TYPE valueOf(int value) {
            DATA_TYPE type = intToTypeMap.get(value);
            if(type  == null) {
                return UNKNOWN;
            }
            return type;
        }
    }
}
