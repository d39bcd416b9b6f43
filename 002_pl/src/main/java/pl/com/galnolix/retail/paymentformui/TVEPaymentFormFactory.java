/*
 * Builds visual editors for one payment form and for a list of payment forms, and holds the
 * monitoring type catalogs used for payment forms. The two static factory methods only forward
 * their arguments to the editor constructors. Three nested classes each keep a static list of
 * definitions created through TFactoryMonitoring: value changes, table names and operations. Each
 * class returns its list as an array and accepts more definitions, keeping only those of its own
 * kind. The value-change and operation lists are filled by the constructor through initialize(),
 * while the table list is filled once when its class loads.
 */
package pl.com.galnolix.retail.paymentformui;

import java.awt.Font;
import java.util.ArrayList;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.paymentform.IPaymentFormEditor;
import pl.com.galnolix.retail.paymentform.IPaymentFormListEditor;

public class TVEPaymentFormFactory {
    
    public static IVisualEditor createVEPaymentForm(
        IUiToolkit pToolkit,
        IPaymentFormEditor pPaymentFormEditorClient,
        IVirtualKey pAppearKey, IVirtualKey pEscapeKey,
        IVirtualIcon pSmallIcon, IVirtualIcon pBigIcon,
        Font pValueFont, Font pNameFont ) {

    // The last two constructor arguments are fixed at true and null, so callers of this method
    // cannot choose them.
    return new TVEPaymentForm( pToolkit, pPaymentFormEditorClient,
            pAppearKey, pEscapeKey,
            pSmallIcon, pBigIcon,
            pValueFont, pNameFont,
            true, null );
    
    }

    public static IVisualEditor createVEPaymentFormList(
        IUiToolkit pToolkit,
        IPaymentFormListEditor pPaymentFormListEditorClient, 
        IVirtualKey pAppearKey,
        IVirtualKey pInsertKey, IVirtualKey pDeleteKey,
        IVirtualKey pEditKey,
        IVirtualKey pPageUpKey, IVirtualKey pPageDownKey,
        IVirtualIcon pNeutralIcon, IVirtualIcon pDefaultIcon,
        IVirtualIcon pInactiveIcon, IVirtualIcon pSmallIcon,
        IVirtualIcon pBigIcon,
        Font pValueFont, Font pNameFont, Font pExternalIdFont,
        boolean pViewPassword, IMonitoring pMonitoring ) {
    // Every parameter is forwarded unchanged and in its declared order, including the
    // password-visibility flag and the monitoring instance.
    return new TVEPaymentFormList(pToolkit, pPaymentFormListEditorClient, 
            pAppearKey, pInsertKey, pDeleteKey, pEditKey,
            pPageUpKey, pPageDownKey, pNeutralIcon, pDefaultIcon, 
            pInactiveIcon, pSmallIcon, pBigIcon, pValueFont, 
            pNameFont, pExternalIdFont, pViewPassword, pMonitoring);    
    }
    /**
     * Value-change definitions for payment-form fields; the public fields are null until the first
     * instance is constructed.
     */
    public static class TMonPaymentFormChangeTypes implements TMonConstants.IMonValChangeTypes {

        public static IMonTypeDef paymentFormExtId;
        public static IMonTypeDef paymentFormType;
        public static IMonTypeDef paymentService;
        public static IMonTypeDef couponService;
        public static IMonTypeDef rest;
        public static IMonTypeDef name;
        /**
         * This list is static, so every instance and every caller reads and appends to the same
         * list.
         */
        static ArrayList<IMonTypeDef> valChangeTypes = new ArrayList<>();

        public TMonPaymentFormChangeTypes() {
            initialize();
        }

        /**
         * Each of the six definitions gets a code from 52001 to 52006, a fixed Polish text and a
         * localized text from Messages, and is appended in that order. Each call reassigns the
         * fields and appends again to the shared list.
         */
        static void initialize() {
            paymentFormExtId = TFactoryMonitoring.createValueChangeType(
                    52001, "Zmiana ID zewnętrznego",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Zmiana_ID_zewnetrznego" ));
            valChangeTypes.add( paymentFormExtId );

            paymentFormType = TFactoryMonitoring.createValueChangeType(
                    52002, "Zmiana typu formy płatności",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Zmiana_typu_formy_platnosci" ));
            valChangeTypes.add( paymentFormType );
            
            paymentService = TFactoryMonitoring.createValueChangeType(
                    52003, "Zmiana serwisu płatności",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Zmiana_serwisu_platnosci" ));
            valChangeTypes.add( paymentService );
            
            couponService = TFactoryMonitoring.createValueChangeType(
                    52004, "Zmiana serwisu bonów",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Zmiana_serwisu_bonow" ));
            valChangeTypes.add( couponService );
            
            rest = TFactoryMonitoring.createValueChangeType(
                    52005, "Zmiana czy reszta dozwolone",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Zmiana_czy_reszta_dozwolone" ));
            valChangeTypes.add( rest );

            name = TFactoryMonitoring.createValueChangeType(
                    52006, "Zmiana nazwy",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Zmiana_nazwy" ));
            valChangeTypes.add( name );

        }

        @Override
        public IMonTypeDef[] getValChangeTypes() {
            // Copies the list into a new array of exact size, so later additions do not show up in
            // an array already returned.
            return valChangeTypes.toArray(new IMonTypeDef[valChangeTypes.size()]);
        }

        @Override
        public void addValChangeTypes(IMonTypeDef[] valChangeTypes) {
            for(IMonTypeDef valChangeType: valChangeTypes) {
                // Definitions of any other kind are skipped without error; a null element makes
                // getType() throw a NullPointerException.
                if(valChangeType.getType() == IMonTypeDef.EType.ValChangeType) {
                    // Qualified with the class name because the parameter has the same name as the
                    // static field.
                    TMonPaymentFormChangeTypes.valChangeTypes.add(valChangeType);
                }
            }
        }
    }

    /**
     * Unlike the other two catalogs, this one is filled in a static initializer, so it is ready at
     * class load with no instance needed.
     */
    public static class TMonPaymentFormTableTypes implements TMonConstants.IMonTableNameTypes {

        public final static IMonTypeDef PaymentForm;

        static ArrayList<IMonTypeDef> tableTypes = new ArrayList<>();

        static {
            // Code 51001 describes one table with one column in each of the three name arrays: the
            // id, the Polish table name and the external id.
            PaymentForm = TFactoryMonitoring.createTableName(
                    51001, "PaymentForm", "FormaPlatnosci", 
                    new String[]{"PaymentFormId"}, 
                    new String[]{"FormaPlat"}, 
                    new String[]{"ExternalId"});
            tableTypes.add(PaymentForm);
        }

        @Override
        public IMonTypeDef[] getTableNameTypes() {
            return tableTypes.toArray(new IMonTypeDef[tableTypes.size()]);
        }

        @Override
        public void addTableNameTypes(IMonTypeDef[] tableNameTypes) {
            for(IMonTypeDef tableType: tableNameTypes) {
                if(tableType.getType() == IMonTypeDef.EType.TableName) {
                    TMonPaymentFormTableTypes.tableTypes.add(tableType);
                }
            }
        }
    }
    /**
     * Catalog of the add, delete and change operations on payment forms, filled each time an
     * instance is constructed.
     */
    public static class TMonPaymentFormOperationTypes implements TMonConstants.IMonOperationTypes {

        public static IMonTypeDef PaymentFormAdd;
        public static IMonTypeDef PaymentFormDelete;
        public static IMonTypeDef PaymentFormChange;
        static ArrayList<IMonTypeDef> operTypes = new ArrayList<>();

        public TMonPaymentFormOperationTypes() {
            initialize();
        }

        static void initialize() {
            // An instance is created only to read LNG_LISTS, which is passed as the category of
            // all three operations.
            TMonConstants.TMonCategories categories  = new TMonConstants.TMonCategories();
            // The codes run from 50001 to 50003, and every operation shares the same group string
            // and a null final argument.
            PaymentFormAdd = TFactoryMonitoring.createOperation(
                    50001, "Dodanie formy płatności", "Wykazy",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Dodanie_formy_platnosci" ), categories.LNG_LISTS, null);
            operTypes.add(PaymentFormAdd);

            PaymentFormDelete = TFactoryMonitoring.createOperation(
                    50002, "Usunięcie formy płatności", "Wykazy",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Usuniecie_formy_platnosci" ), categories.LNG_LISTS, null);
            operTypes.add(PaymentFormDelete);

            PaymentFormChange = TFactoryMonitoring.createOperation(
                    50003, "Edycja formy płatności", "Wykazy",
                    Messages.getInstance().getString( "TVEPaymentFormFactory.Edycja_formy_platnosci" ), categories.LNG_LISTS, null);
            operTypes.add(PaymentFormChange);
        }

        @Override
        public IMonTypeDef[] getOperationTypes() {
            return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
        }

        @Override
        public void addOperationTypes(IMonTypeDef[] tableNameTypes) {
            // Although the parameter is named tableNameTypes, only OperationType definitions are
            // kept.
            for(IMonTypeDef operType: tableNameTypes) {
                if(operType.getType() == IMonTypeDef.EType.OperationType) {
                    operTypes.add(operType);
                }
            }
        }
    }
}
