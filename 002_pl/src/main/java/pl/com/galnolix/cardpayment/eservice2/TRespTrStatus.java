/*
 * Wraps a 'trStatus' reply. The constructor decodes a hex status code, an optional sequence number
 * and an optional comma-separated input-request block. The query accessors read that block only
 * when it has at least 5 parts; otherwise they return defaults. isQuery combines those accessors
 * to decide whether the terminal is asking for input.
 */
package pl.com.galnolix.cardpayment.eservice2;

import pl.com.galnolix.stela.tools.TTools;

// Odpowiedź trStatus z terminala.
class TRespTrStatus {

    private final String[] recvd;
    private final ETransactionStatus trStatus;
    private final String seqNo;
    private final String[] dataInputInfo;

    //--------------------------------------------------------------------------
    TRespTrStatus(String[] recvd) throws ESV2LoProtoException {

        // Position 2 holds the status, so at least 3 fields are required.
        if (recvd.length < 3) {
            throw new ESV2LoProtoException("Nieprawidłowa ilość pól w pakiecie trStatus");
        }
        this.recvd = recvd;
        int hexCode = -1;
        try {
            // The status is hex text. For example, "1A" becomes 26, and unparseable text leaves -1
            // for createEnum to map.
            hexCode = Integer.parseInt(this.recvd[2], 16);
        } catch (NumberFormatException e) {
            // do nothing
        }
        trStatus = ETransactionStatus.createEnum(hexCode);
        if (this.recvd.length >= 4) {
            seqNo = this.recvd[3];
        } else {
            seqNo = "";
        }
        // The input-request block is optional; without it, dataInputInfo is empty and every query
        // accessor returns its default.
        if (this.recvd.length >= 5) {
            dataInputInfo = TTools.strSplit(this.recvd[4], ",");
        } else {
            dataInputInfo = new String[]{};
        }
  
     }

    //--------------------------------------------------------------------------
    ETransactionStatus getStatus() {
        return trStatus;
    }

    //--------------------------------------------------------------------------
    String getSeqNo() {
        return seqNo;
    }

  
    //--------------------------------------------------------------------------
    boolean isQuery() {
 
        // Needs all 5 parts, plus either a special-character count of at least 2 or a non-empty
        // allowed-character set. For example, "1,8,0123456789,0,Enter code" is a query.
        return dataInputInfo.length >= 5 && (queryAllowedSpecialCharacters() >= 2 || queryAllowedCharacters().length() > 0);
        
    }

    //--------------------------------------------------------------------------
    int queryMinChars() {
 
        if (dataInputInfo.length >= 5 ) {
            // Both the minimum and maximum length default to 1 when missing or not numeric.
            return TTools.parseInt(dataInputInfo[0], 1);
        } else {
           return 1;
        }

    }

    //--------------------------------------------------------------------------
    int queryMaxChars() {
 
        if (dataInputInfo.length >= 5   ) {
            return TTools.parseInt(dataInputInfo[1], 1);
        } else {
           return 1;
        }

    }

    //--------------------------------------------------------------------------
    String queryAllowedCharacters() {

       if (dataInputInfo.length >= 5 ) {
            return dataInputInfo[2];
        } else {
            return "";
        }
    }

    //--------------------------------------------------------------------------
    int queryAllowedSpecialCharacters() {
      
        if (dataInputInfo.length >= 5 ) {
            return TTools.parseInt(dataInputInfo[3],0);
        } else {
            return 0;
        }
    }
    
    //--------------------------------------------------------------------------
    String queryText() {
      
        if (dataInputInfo.length >= 5 ) {
            // The prompt is converted from the Windows Polish character set to UTF-8 before
            // display.
            return TTools.convertPl(dataInputInfo[4], TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8);
        } else {
            return "";
        }
    }

   
   
}
