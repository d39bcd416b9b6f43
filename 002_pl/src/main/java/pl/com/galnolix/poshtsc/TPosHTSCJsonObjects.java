/*
 * Builds org.json objects describing transaction items, products and payments for the client.
 * Amounts are sent as integers: parseNumber multiplies an INumber and takes its int value, with a
 * factor of 100 for money, 1000 for weight and 1 for quantity. getJsonTransactionItem either
 * builds a short exception item or a full item that nests getJsonProduct for the product and any
 * connected package product.
 */
package pl.com.galnolix.poshtsc;

import org.json.JSONObject;

import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCPayment;
import pl.com.galnolix.poshtsc.IPOSHTSCApplication.HTSCProduct;
import pl.com.galnolix.poshtsc.TPosHTSCData.PAYMENT_FIELD;
import pl.com.galnolix.poshtsc.TPosHTSCData.PRODUCT_FIELD;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPosHTSCJsonObjects {
    
    public static JSONObject getJsonTransactionItem(HTSCProduct product) {
        
        final JSONObject item = new JSONObject();
        
        // An exception item carries only the barcode plus a null placeholder for each value still
        // to be entered; no id or product object is added.
        if(product.isItemException()) {
            item.put(PRODUCT_FIELD.barcode.toString(), product.getBarcode());
            if(product.isQuantityRequired()) {
                // JSONObject.NULL keeps the key with a JSON null; put with a plain null would
                // remove the key instead.
                item.put(PRODUCT_FIELD.quantity.toString(), JSONObject.NULL);
            }
            if(product.isWeightRequired()) {
                item.put(PRODUCT_FIELD.weight.toString(), JSONObject.NULL);
            }
            if(product.isPriceRequired()) {
                item.put(PRODUCT_FIELD.price.toString(), JSONObject.NULL);
            }
        } else {
            item.put(PRODUCT_FIELD.transaction_item_id.toString(), product.getId());
            // Quantity uses a factor of 1, so 3 stays 3; weight below uses 1000, so 1.25 becomes
            // 1250.
            item.put(PRODUCT_FIELD.quantity.toString(), parseNumber(product.getQuantity(),TNumbersFactory.ONE));
            // Discount is omitted when absent; when present it is scaled by 100 like prices.
            if(product.getDiscount() != null) {
                item.put(PRODUCT_FIELD.discount.toString(), parseNumber(product.getDiscount()));            
            }

            item.put(PRODUCT_FIELD.weight.toString(), parseNumber(product.getWeight(),TNumbersFactory.THOUSAND));
            item.put(PRODUCT_FIELD.security_18_flag.toString(), product.isAgeRequired());
            item.put(PRODUCT_FIELD.security_flag.toString(), product.isVisualVerificationRequired());

            final JSONObject jsonProduct = getJsonProduct(product);
            item.put(PRODUCT_FIELD.product.toString(), jsonProduct);

            // The connected product uses the same object layout as the main product.
            if(product.getPackageProduct() != null) {
                final JSONObject jsonConnectedProduct = getJsonProduct(product.getPackageProduct());
                item.put(PRODUCT_FIELD.connected_product.toString(), jsonConnectedProduct);
            }
        }
        
        return item;
    }
    
    public static JSONObject getJsonTransactionPayment(HTSCPayment payment) {
        
        final JSONObject payObject = new JSONObject();
        payObject.put(PAYMENT_FIELD.payment_id.toString(), payment.getPaymentId());
        payObject.put(PAYMENT_FIELD.payment_number.toString(), payment.getPaymentNumber());
        // Both amounts are scaled by 100, so 12,50 becomes 1250.
        payObject.put(PAYMENT_FIELD.payment_amount.toString(), parseNumber(payment.getPaymentAmount()));
        payObject.put(PAYMENT_FIELD.paid_amount.toString(), parseNumber(payment.getPaidAmount()));
        return payObject;
    }
    
    public static JSONObject getJsonProduct(HTSCProduct product) {
        
        final JSONObject productObject = new JSONObject();
        productObject.put(PRODUCT_FIELD.barcode.toString(), product.getBarcode());
        productObject.put(PRODUCT_FIELD.name.toString(), product.getName());
        productObject.put(PRODUCT_FIELD.item_group_name.toString(), product.getGroupName());
        productObject.put(PRODUCT_FIELD.price.toString(), parseNumber(product.getPrice())); // 970 == 9,70
        productObject.put(PRODUCT_FIELD.unit_price.toString(), parseNumber(product.getUnitPrice())); // 2250 == 22,50
        productObject.put(PRODUCT_FIELD.unit_price_desc.toString(), product.getUnitPriceDesc());

        return productObject;
    }
    
    /**
     * The multiplied value is converted with INumber.asInt; the result must fit an int.
     */
    public static int parseNumber(INumber np, INumber multiplier) {
        return np.multiply(multiplier).asInt();
    }
    
    public static int parseNumber(INumber np) {
        return parseNumber(np, TNumbersFactory.HUNDRED); // 9,70 == 970
    }
    
}
