/*
 * Adds to Pcm72PozDok a receipt item id held in a plain field, outside the row's element map, null
 * until set.
 */
package pl.com.galnolix.pcm72db;

public class Pcm72PozDokExt extends Pcm72PozDok{
    
    private Integer receiptItemId = null;
    
    public void setReceiptItemId(Integer val) {
        receiptItemId = val;
    }
    
    public Integer getReceiptItemId() {
        return receiptItemId;
    }
    
}
