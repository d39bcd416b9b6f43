/*
 * Holds one product line in immutable fields and mirrors them into its own JSON keys product_id,
 * name, amount, sum and type, so the object can be added straight into a JSON message and rebuilt
 * from one.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

import org.json.JSONObject;

public class TFBProduct extends JSONObject {

    public final String productId;
    public final String name;
    public final double amount;
    public final double sum;
    public final String type;

    public TFBProduct(String productId, String name, double amount, double sum, String type) {
        this.productId = productId;
        this.name = name;
        this.amount = amount;
        this.sum = sum;
        this.type = type;
        setThisJson();
    }

    /**
     * Rebuilds a product from a received JSON object; a missing or mistyped key throws
     * JSONException.
     */
    TFBProduct(JSONObject object) {
        this.productId = object.getString("product_id");
        this.name = object.getString("name");
        this.amount = object.getDouble("amount");
        this.sum = object.getDouble("sum");
        this.type = object.getString("type");
        setThisJson();
    }

    private void setThisJson() {
        put("product_id", productId);
        put("name", name);
        put("amount", amount);
        put("sum", sum);
        put("type", type);
    }
}
