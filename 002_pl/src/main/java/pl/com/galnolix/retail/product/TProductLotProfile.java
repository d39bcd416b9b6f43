/*
 * Builds a product's lot-handling profile from a UdrStruct record and exposes it through getters
 * only, so nothing changes after construction. The constructor checks each optional field with
 * hasField before reading it. It turns integer codes into the SelectLot, SupportLot and
 * LotNumberCheck enums. Where a field is absent, null or holds a code with no mapping, the field
 * initialiser's default stays. The four descriptions are wrapped in TProductLotProfileParam
 * objects tagged with their slot, and their text is unwrapped again when a getter is called.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TProductLotProfile implements IProductLotProfile {

    private String locName = null;
    private boolean locIsActive = false;
    /**
     * These initial values are the results the getters give for any field the struct does not
     * supply or supplies with an unmapped code.
     */
    private SelectLot locSelectLotOnOutcome = SelectLot.NO_ALWAYS_BY_FIFO;
    private SelectLot locSelectLotOnReceipt = SelectLot.NO_ALWAYS_BY_FIFO;
    private boolean locSelectLotOnDeliveryCorrection = false;
    private boolean locCreateLotOnDelivery = false;
    private SupportLot locLotSupportType = SupportLot.PERIOD_CLOSED;
    private LotNumberCheck locNrCheck = LotNumberCheck.NO;
    private TProductLotProfileParam locDescription1 = null;
    private TProductLotProfileParam locDescription2 = null;
    private TProductLotProfileParam locDescription3 = null;
    private TProductLotProfileParam locDescription4 = null;

    /**
     * Fields are read in a fixed order: name, descriptions, delivery correction, outcome, receipt,
     * support type, create on delivery, number check. This order decides which fields are already
     * set if a read fails part way.
     */
    public TProductLotProfile(UdrStruct locUdrStruct) {

        try {

            if (locUdrStruct.hasField("name")) {
                locName = locUdrStruct.getFieldStringValue("name");
            }


            if (locUdrStruct.hasField("description1")) {

                locDescription1 = new TProductLotProfileParam(
                        TProductLotProfileParamType.DESCRIPTION1,
                        locUdrStruct.getFieldStringValue("description1"));
            }
            if (locUdrStruct.hasField("description2")) {

                locDescription2 = new TProductLotProfileParam(
                        TProductLotProfileParamType.DESCRIPTION2,
                        locUdrStruct.getFieldStringValue("description2"));
            }
            if (locUdrStruct.hasField("description3")) {

                locDescription3 = new TProductLotProfileParam(
                        TProductLotProfileParamType.DESCRIPTION3,
                        locUdrStruct.getFieldStringValue("description3"));
            }
            if (locUdrStruct.hasField("description4")) {

                locDescription4 = new TProductLotProfileParam(
                        TProductLotProfileParamType.DESCRIPTION4,
                        locUdrStruct.getFieldStringValue("description4"));
            }
            if (locUdrStruct.hasField("selectlotondeliverycorrection")) {

                // Only the value 1 gives true. A null, 0 or any other number, for example 2,
                // leaves false.
                locSelectLotOnDeliveryCorrection = (locUdrStruct.getFieldIntegerValue("selectlotondeliverycorrection") != null && locUdrStruct.getFieldIntegerValue("selectlotondeliverycorrection").intValue() == 1) ? true : false;
            }
            if (locUdrStruct.hasField("selectLotOnOutcome")) {

                // The value is null-checked first because the switch unboxes the Integer. Codes 0,
                // 1 and 2 map to the three SelectLot values. Any other code, for example 3,
                // matches no case and keeps NO_ALWAYS_BY_FIFO.
                if (locUdrStruct.getFieldObjectValue("selectLotOnOutcome") != null) {

                    switch (locUdrStruct.getFieldIntegerValue("selectLotOnOutcome")) {

                        case 0:
                            locSelectLotOnOutcome = SelectLot.NO_ALWAYS_BY_FIFO;
                            break;
                        case 1:
                            locSelectLotOnOutcome = SelectLot.YES_ALWAYS_ALLOW_CHANGE;
                            break;
                        case 2:
                            locSelectLotOnOutcome = SelectLot.YES_ONLY_FOR_REQUEST;
                            break;
                    }
                }
            }
            if (locUdrStruct.hasField("selectLotOnReceipt")) {

                if (locUdrStruct.getFieldObjectValue("selectLotOnReceipt") != null) {

                    // Uses the same code-to-SelectLot mapping as the outcome field. An unmapped
                    // code keeps NO_ALWAYS_BY_FIFO.
                    switch (locUdrStruct.getFieldIntegerValue("selectLotOnReceipt")) {
                        case 0:
                            locSelectLotOnReceipt = SelectLot.NO_ALWAYS_BY_FIFO;
                            break;
                        case 1:
                            locSelectLotOnReceipt = SelectLot.YES_ALWAYS_ALLOW_CHANGE;
                            break;
                        case 2:
                            locSelectLotOnReceipt = SelectLot.YES_ONLY_FOR_REQUEST;
                            break;
                    }
                }
            }
            if (locUdrStruct.hasField("lotSupportType")) {

                // Code 1 gives PERIOD_OPEN. Every other number, such as 0 or 5, gives
                // PERIOD_CLOSED.
                locLotSupportType = (locUdrStruct.getFieldIntegerValue("lotSupportType").intValue() == 1) ? SupportLot.PERIOD_OPEN : SupportLot.PERIOD_CLOSED;
            }
            if (locUdrStruct.hasField("createlotondelivery")) {

                // Only 1 switches this on. There is no else branch, because the field already
                // starts as false.
                if (locUdrStruct.getFieldIntegerValue("createlotondelivery").intValue() == 1) {
                    locCreateLotOnDelivery = true;
                }
            }
            if (locUdrStruct.hasField("lotnumberuniquecheck")) {

                if (locUdrStruct.getFieldIntegerValue("lotnumberuniquecheck") != null) {

                    // Code 0 maps to NO, 1 to YES_WARNING and 2 to YES. Other codes keep NO.
                    switch (locUdrStruct.getFieldIntegerValue("lotnumberuniquecheck")) {

                        case 0:
                            locNrCheck = LotNumberCheck.NO;
                            break;
                        case 1:
                            locNrCheck = LotNumberCheck.YES_WARNING;
                            break;
                        case 2:
                            locNrCheck = LotNumberCheck.YES;
                            break;
                    }
                }
            }
        } catch (UdrException ex) {
            // A UdrException ends reading at the failing field but does not stop construction.
            // Fields read before it keep their parsed values, and the rest keep their defaults.
            ex.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // Null when the struct had no name field.
        return locName;
    }

    @Override
    public boolean isActive() {
        return locIsActive;
    }

    @Override
    public SelectLot getSelectLotOnOutcome() {

        return locSelectLotOnOutcome;
    }

    @Override
    public boolean getSelectLotOnDeliveryCorrection() {
        return locSelectLotOnDeliveryCorrection;
    }

    @Override
    public SelectLot getSelectLotOnReceipt() {
        return locSelectLotOnReceipt;
    }

    @Override
    public boolean isCreateLotOnDelivery() {
        return locCreateLotOnDelivery;
    }

    @Override
    public String getDescription1() {
        // locDescription1 stays null when the struct had no description1 field, and this call then
        // returns null; the same holds for descriptions 2 to 4.
        return locDescription1 == null ? null : locDescription1.getLocParamName();
    }

    @Override
    public String getDescription2() {
        return locDescription2 == null ? null : locDescription2.getLocParamName();
    }

    @Override
    public String getDescription3() {
        return locDescription3 == null ? null : locDescription3.getLocParamName();
    }

    @Override
    public String getDescription4() {
        return locDescription4 == null ? null : locDescription4.getLocParamName();
    }

    @Override
    public SupportLot getSupporType() {
        return locLotSupportType;
    }

    @Override
    public LotNumberCheck getNrUniqueCheck() {
        return locNrCheck;
    }
}
