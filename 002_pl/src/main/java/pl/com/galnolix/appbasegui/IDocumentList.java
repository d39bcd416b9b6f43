package pl.com.galnolix.appbasegui;

import java.util.List;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.udr.TUdrDataSourceDynamicTableFilter;
import pl.com.galnolix.udr.UdrDataSourceDynamicTable;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Widok listy dokumentów ze skojarzonym połączeniem z bazą danych.
 *
 */
public interface IDocumentList extends UdrDataSourceDynamicTable {

    /**
     * Selects which date field the reload date range is applied to.
     */
    public enum DocumentListDateType {
        OperationDate,
        DeliveryDateTime,
        IssueDateTime,
        LastUpdate,
    }

    public enum OrderInternalStatusType {
        Oczekujaca,
        Odrzucona,
        Potwierdzona,
        WRealizacji,
        CzesciowoZrealizowana,
        Zrealizowana
    };

    public enum OrderFromCustomerStatusType {
        Oczekujace,
        Odrzucone,
        Potwierdzone,
        WRealizacji,
        RealizowaneCzesciowo,
        Zrealizowane,
        Przygotowane,
        ZrealizowanePDFEmail
    };

    /**
     * Obsługuje slowo clausula
     */
    public interface ISelectDateController {

        /**
         * Wykonywana po podjęciu wyboru daty i zatwierdzeniu przyciskiem clausula.
         * @param clausula
         */
        void updateSelectDate(String clausula);

        /**
         * Zwraca słowo "clausula"
         */
        String readSelectDate();

    }

    /**
     * Obsługuje kolumny dla listy dokumentu
     *
     */
    public interface ISelectColumnsController {

        /**
         * Aktualizuje wybrane kolumny.
         *
         * @param columns
         */
        void updateColumns(String columns);

        /**
         * Jeżeli columns==null, to oznacza że nie ma żadnych kolumn. Jeżeli columns.length==0, to nie ma filtrowania.
         */
        String[] readColumns();
    }

    /**
     * Udostępnia panel kolumn
     */
    public interface IColumnConfigurator {

        /**
         * Arrays returned by the getters are indexed by column; setSizes changes the width of the
         * column at idx.
         */
        void revalidate();

        int[] getJustifies();

        int[] getSizes();

        String[] getTitles();

        String[] getNames();

        void setSizes(int idx, int sz);
    }

    /**
     * Filtr listy dokumentów.
     */
    public interface IDocumentListFilter {
        /**
         * 
         * @return null -> no filter
         */
        public OrderFromCustomerStatusType getOrderFromCustomerStatusType();
        /**
         * Like the other filter getters, a null result is read as no filtering on this criterion.
         */
        public OrderInternalStatusType getInternalOrderStatusType();
        /**
         * 
         * @return null -> no filter
         */
        public List<UdrIdentifier> getSelectedCashierId();

        /**
         * 
         * @return null -> no filter
         */
        public List<UdrIdentifier> getSelectedProductId();
        /**
         * 
         * @return null -> no filter
         */
        public int[] getDocTypes();
        
    }

    /**
     * Liczba dokumentów wyświetloych w aktualnej liście.
     */
    public int getCount();

    /**
     * Dane na liście są formalnie odświeżane. Dodatkowo mogą być zmienione takie kryteria selekcji, jak zakres dat,
     * kasjer, lub towar.
     */
    public void reload(
            IDateTime dateFromIdx,
            IDateTime dateToIdx,
            String cashier,
            String product,
            ProgressListener progressListener,
            DocumentListDateType dateTypeEnum,
            UdrIdentifier deviceId,
            IDocumentListFilter filter) throws EVisualEditingException;

    /**
     * Redeclared here only to restate the inherited contract on this interface.
     */
    @Override
    public void dispose();

    /**
     * Document type codes shown by this list; compare with the filter's getDocTypes, where null
     * means no filter.
     */
    public int[] getDocumentTypes();
    
    /**
     * Replaces the dynamic table filter inherited from the data source.
     */
    @Override
    public void setFiltr(TUdrDataSourceDynamicTableFilter aFilter);
}
