/*
 * Immutable per-item record kept in the transaction's products list; it has no accessors, so its
 * field names serve only as JSON keys when Gson serializes the enclosing transaction.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TNmvTransactionProduct {

    private final String product_number;
    private final INumber quantity;
    private final String unit;
    private final INumber gross_value;
    private final boolean excluded;
    private final INumber vat;

    TNmvTransactionProduct(String product_number, INumber quantity, String unit, INumber gross_value, boolean excluded, IVatRate vatRate) {
        this.product_number = product_number;
        this.quantity = quantity;
        this.unit = unit;
        this.gross_value = gross_value;
        this.excluded = excluded;

        // A tax-free rate is sent as VAT 0 instead of the rate's own numeric value.
        if (vatRate.isTaxFree())
            this.vat = TNumbersFactory.createNumber("0");
        else
            this.vat = vatRate.getNumericValue();
    }

}
