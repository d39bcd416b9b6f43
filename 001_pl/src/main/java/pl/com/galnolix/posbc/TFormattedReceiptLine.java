/*
 * Holds one receipt line in public final fields: alignment, section category, line type, bold flag
 * and text. There is no behaviour beyond storing them.
 */
package pl.com.galnolix.posbc;

/**
 * Niemutowalna skonstruwana linia paragonu
 */
public final class TFormattedReceiptLine
{
    public enum ELineAlign {center, left, right};

    public enum ELineCategory {Header, LineItem, Trailer};

    public enum ELineType {StoreHeader, TransactionTotal, Tender, ItemSale, 
        ItemVoid, ItemCancel, VoidTransaction, Change, AutoCoupon, TotalItemCount, 
        LoyaltyMessages, WorkstationInfo, SuspendBarcode, ProcedureEnd};
    
    public final ELineAlign align;
    public final ELineCategory category;
    public final ELineType type;
    public final String text;
    public final boolean bold;
    
    /**
     * bold comes before text here, unlike the field order.
     */
    public TFormattedReceiptLine(ELineAlign align, ELineCategory category, ELineType type, boolean bold, String text) {
        this.align = align;
        this.category = category;
        this.type = type;
        this.text = text;
        this.bold = bold;
    }
}
