/*
 * Registers monitoring operation types for prepaid and bill sessions. TMonPrepaidOperationTypes
 * fills static fields and a static list with one definition for each session operation.
 * getOperationTypes returns that list as an array, and addOperationTypes appends more entries to
 * it. All of this state is static, so every instance shares the same list.
 */
package pl.com.galnolix.prepaid;

import java.util.ArrayList;

import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;

public class TPrepaidFactory {

    public static class TMonPrepaidOperationTypes implements TMonConstants.IMonOperationTypes {

        public static IMonTypeDef AddNextPrepaid;
        public static IMonTypeDef AddNextBill;
        public static IMonTypeDef RemovePrepaid;
        public static IMonTypeDef RemoveBill;
        public static IMonTypeDef RemoveAllBills;
        public static IMonTypeDef AcceptSession;
        public static IMonTypeDef CancelSession;
        /**
         * Shared by all instances; it stays empty until the first constructor call, and both
         * initialize and addOperationTypes append to it.
         */
        static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

        public TMonPrepaidOperationTypes() {
            // Each construction runs initialize, which reassigns the static fields and appends
            // seven new definitions to the shared list, so after two constructions
            // getOperationTypes returns fourteen entries.
            initialize();
        }

        static void initialize() {
            TMonConstants.TMonCategories categories = new TMonConstants.TMonCategories();
            // Each operation gets a numeric id, a Polish name and group, a localized name from
            // Messages and the payment category; the ids run from 190001 to 190007 in the order
            // they are added here.
            AddNextPrepaid = TFactoryMonitoring.createOperation(190001, "Akceptacja prepaidu", "Serwisy płatności",
                    Messages.getInstance().getString("TPrepaidFactory.Akceptacja_prepaidu"), categories.LNG_PAYMENT, null);
            operTypes.add(AddNextPrepaid);
            AddNextBill = TFactoryMonitoring.createOperation(190002, "Akceptacja zapłaty za rachunek", "Serwisy płatności",
                    Messages.getInstance().getString("TPrepaidFactory.Akceptacja_zaplaty_za_rachunek"), categories.LNG_PAYMENT, null);
            operTypes.add(AddNextBill);            
            RemovePrepaid = TFactoryMonitoring.createOperation(190003, "Anulowanie zakupu prepaidu", "Serwisy płatności",
                    Messages.getInstance().getString("TPrepaidFactory.Anulowanie_zakupu_prepaidu"), categories.LNG_PAYMENT, null);
            operTypes.add(RemovePrepaid);
            RemoveBill = TFactoryMonitoring.createOperation(190004, "Anulowanie zapłaty za rachunek", "Serwisy płatności",
                    Messages.getInstance().getString("TPrepaidFactory.Anulowanie_zaplaty_za_rachunek"), categories.LNG_PAYMENT, null);
            operTypes.add(RemoveBill);
            RemoveAllBills = TFactoryMonitoring.createOperation(190005, "Anulowanie wszystkich pozycji rachunków", "Serwisy płatności",
                    Messages.getInstance().getString("TPrepaidFactory.Anulowanie_wszystkich_pozycji_rachunkow"), categories.LNG_PAYMENT, null);
            operTypes.add(RemoveAllBills);
            AcceptSession = TFactoryMonitoring.createOperation(190006, "Akceptacja transakcji zakupu prepaidów/zapłaty za rachunki", "Serwisy płatności",
                    Messages.getInstance().getString("TPrepaidFactory.Akceptacja_transakcji_zakupu_prepaidow_zaplaty_za_rachunki"), categories.LNG_PAYMENT, null);
            operTypes.add(AcceptSession);
            CancelSession = TFactoryMonitoring.createOperation(190007, "Anulowanie sesji zakupu prepaidów/zapłaty za rachunki", "Serwisy płatności",
                    Messages.getInstance().getString("TPrepaidFactory.Anulowanie_sesji_zakupu_prepaidow_zaplaty_za_rachunki"), categories.LNG_PAYMENT, null);
            operTypes.add(CancelSession);

        }

        @Override
        public IMonTypeDef[] getOperationTypes() {
            // Passing a sized IMonTypeDef array keeps the element type, and an empty list gives an
            // empty array.
            return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
        }

        @Override
        public void addOperationTypes(IMonTypeDef[] definitions) {
            // Only definitions whose getType is OperationType are kept and any others are skipped;
            // a null array throws NullPointerException at the loop.
            for (IMonTypeDef definition : definitions) {
                if (definition.getType() == IMonTypeDef.EType.OperationType) {
                    operTypes.add(definition);
                }
            }
        }

    }
}
