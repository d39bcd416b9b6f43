/*
 * Pairs one of the four description slots with its text. The lot profile reads back only the text,
 * through getLocParamName.
 */
package pl.com.galnolix.retail.product;

public class TProductLotProfileParam {

    TProductLotProfileParamType locParamType;
    String locParamName = null;

    public TProductLotProfileParam(TProductLotProfileParamType locParamType, String lotParamName) {

        this.locParamType = locParamType;
        this.locParamName = lotParamName;
    }

    public String getLocParamName() {
        return locParamName;
    }
}
