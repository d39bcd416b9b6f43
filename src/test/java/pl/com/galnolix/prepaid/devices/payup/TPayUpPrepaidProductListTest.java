package pl.com.galnolix.prepaid.devices.payup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.prepaid.IPrepaidProducts.IPrepaidProduct;
import pl.com.galnolix.prepaid.devices.payup.client.ProductType;
import pl.com.galnolix.prepaid.devices.payup.client.ProductTypeInfo;

/** The product list read from the PayUp server. */
class TPayUpPrepaidProductListTest {

    private static ProductTypeInfo product(String id, String priceText) {
        ProductType t = new ProductType();
        t.setId(id);
        t.setProviderId("7");
        return new ProductTypeInfo() {
            {
                type = t;
                displayName = "Top-up " + id;
                price = priceText;
                plu = "590" + id;
            }
        };
    }

    @Test
    void entryWithoutPriceDoesNotDropLaterProducts() {
        TPayUpPrepaidProductList list = new TPayUpPrepaidProductList(
                Arrays.asList(product("41", null), product("42", "25.00 PLN")));

        IPrepaidProduct[] products = list.getProducts();
        assertEquals(1, products.length);
        assertEquals("42", products[0].getCode());
    }
}
