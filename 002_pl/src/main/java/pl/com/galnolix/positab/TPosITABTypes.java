package pl.com.galnolix.positab;

/**
 * Symbolic values used in SCRP commands and in replies to GET of state variables; the constant
 * names are the exact tokens on the wire.
 */
public class TPosITABTypes {

    // Transaction failure indication, reported as additional information of response 542
    public enum TRANSACTION_FAILURE_INDICATION {
        FI_NOSUP,
        FI_TECH,    //  Technical error
        FI_LIMIT,    //    Limit reached
        FI_CANCEL,    // Operation cancelled
        FI_READ,    //  Reader error
        FI_CARDTYPE,    //    Card type error
        FI_AUTH,    //  Authorisation error
        FI_AMOUNT,    //  Amount error
    }
    // Transaction methods
    public enum TRANSACTION_METHOD {    
        TM_BANK,    //  Payment by bank card
        TM_BANK2,    //  Payment by bank card
        TM_CASH,    //  Cash payment
        TM_STORE,    //  Payment by store card
        TM_FLUSH    //  Flush account
    }
    // Event record (CS_EVENT)
    public enum EVENT_TYPE {
        EV_NONE,    //   No event    
        EV_INFO,    //   Information only;    
        EV_WARN,    //   Warning;    
        EV_ERROR    //   Error condition;    
    }

    // Account state (CS_ACCNT)
    public enum ACCOUNT_STATE {
        AS_IDLE,    //  Idle    
        AS_OPEN,    //  Open - accepting articles;    
        AS_CLOSED,    //  Closed - accepting transaction requests;    
        AS_TRANSING,   // Transacting - rejecting articles and transaction requests;    
        AS_ENDING    //  Ending - performing internal shutdown.
    }

    // Signing record (CS_SIGN)
    public enum SIGNING_STATE {
        SS_ON,  //      Signed on
        SS_OFF,    //  Signed off
        SS_HALT    //  System halted
    }

    // Cash register variables
    public enum CASH_REGISTER_VARIABLES {
        SI_MODEL,   // Model name
        SI_SOFTW,   //      Software version
        SI_SCRP,    //      SCRP version
        SI_SYSID,   //     C.r. system identification
        LC_CNTRY,   //     Country code
        LC_CURCY,   //     Local currency symbol
        LC_SEPCH,   //     Separator character
        LC_FRACT,   //     Number of fraction-digits in price
        LC_WEIGHT,  //      Weight scale type and parameters
        TC_BANK,   //      Bank card enabled count
        TC_BANK2,   //       Bank card enabled count
        TC_CASH,   //      Cash enabled count
        TC_STORE,   //      Store-card enabled count
        TC_FLUSH,   //       Flush account enabled count
        PC_CR,    //    C.r. printer count
        PC_SFU,    //     SFU count
        MS_SRBC,    //     Scanner emulation; character count
        MS_BCPFX,   //      Barcode prefix; character count
        CS_EVENT,   //       Event status
        CS_SIGN,   //      Signing status
        CS_ACCNT,   //      Account status
        AI_STAMP,
        PC_SPU,
    }

}
