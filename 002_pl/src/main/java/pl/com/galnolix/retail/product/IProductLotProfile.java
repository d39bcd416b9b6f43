package pl.com.galnolix.retail.product;

/**
 * Settings for a lot profile.
 */
public interface IProductLotProfile {

    public static enum SelectLot {

        NO_ALWAYS_BY_FIFO, // nie mo¿na, zawsze wg FIFO
        YES_ALWAYS_ALLOW_CHANGE, // zawsze, ale mo¿na zmieniæ
        YES_ONLY_FOR_REQUEST // tylko na ¿¹danie
    };

    public static enum SupportLot {

        PERIOD_CLOSED, // po zakoñczeniu okresu rozliczeniowego
        PERIOD_OPEN, // po otwarciu okresu rozliczeniowego
    };

    public static enum LotNumberCheck {

        /**
         * With NO, an empty lot number means FIFO selection.
         */
        NO, // nie, puste oznacza wg FIFO
        YES_WARNING, // tak, komunikat o nie unikalnoœci, ale kontynuuj
        YES, // tak, komunikat o nie unikalnoœci, trzeba podaæ inny
    };

    public String getName();

    public boolean isActive();

    public boolean getSelectLotOnDeliveryCorrection();

    public SelectLot getSelectLotOnOutcome();

    public boolean isCreateLotOnDelivery();

    public String getDescription1();

    public String getDescription2();

    public String getDescription3();

    public String getDescription4();

    public SupportLot getSupporType();

    public SelectLot getSelectLotOnReceipt();

    public LotNumberCheck getNrUniqueCheck();
}
