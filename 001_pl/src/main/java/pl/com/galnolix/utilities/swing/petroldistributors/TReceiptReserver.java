/*
 * Pairs a receipt editor listener with a receipt line ID, both fixed once set.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

class TReceiptReserver {

    final IPetrolActionListener receiptEditor;
    final int receiptLineID;

    public TReceiptReserver(IPetrolActionListener aReceiptEditor, int aReceiptLineID) {
        receiptEditor = aReceiptEditor;
        receiptLineID = aReceiptLineID;
    }
}
