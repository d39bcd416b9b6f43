/*
 * Maps numeric status codes to display names and converts two order-status enums from
 * IDocumentList into such codes. convertStatusToName chooses a name table by statusId: 33 and 1003
 * share message keys for codes 0 to 5, 33 adds codes 6 and 7, and any other statusId uses a
 * different table of codes 0 to 6. The enum converters produce codes 0 to 5 and 0 to 7, the same
 * ranges as the tables for 1003 and 33. Unknown codes give an empty string and unlisted enum
 * values give -1.
 */
package pl.com.galnolix.pos72db;

import pl.com.galnolix.appbasegui.IDocumentList;

public class TLibConstans {

    /**
     * Example: (33, 6) returns the fixed text "Przygotowane", (1003, 6) falls to the default and
     * returns "", and (5, 2) reads the key "TLibConstans.u_rzeczoznawcu" from the table for other
     * statusIds.
     */
    static public String convertStatusToName(int statusId, int status) {
        String nazwa = "";
        switch (statusId) {
            case 33:
                switch (status) {
                    case 0:
                        nazwa = Messages.getInstance().getString("TLibConstans.oczekujaca");
                        break;
                    case 1:
                        nazwa = Messages.getInstance().getString("TLibConstans.odrzucone");
                        break;
                    case 2:
                        nazwa = Messages.getInstance().getString("TLibConstans.potwierdzone");
                        break;
                    case 3:
                        nazwa = Messages.getInstance().getString("TLibConstans.w_realizacji");
                        break;
                    case 4:
                        nazwa = Messages.getInstance().getString("TLibConstans.czesciowo_zrealizowane");
                        break;
                    case 5:
                        nazwa = Messages.getInstance().getString("TLibConstans.zrealizowane");
                        break;
                    case 6:
                        // Codes 6 and 7 are literal strings rather than Messages lookups, so they
                        // do not change with the message bundle.
                        nazwa = "Przygotowane";
                        break;
                    case 7:
                        nazwa = "Zrealizowane PDF Email";
                        break;
                    default:
                        nazwa = "";
                }
                break;
            case 1003:
                switch (status) {
                    case 0:
                        nazwa = Messages.getInstance().getString("TLibConstans.oczekujaca");
                        break;
                    case 1:
                        nazwa = Messages.getInstance().getString("TLibConstans.odrzucone");
                        break;
                    case 2:
                        nazwa = Messages.getInstance().getString("TLibConstans.potwierdzone");
                        break;
                    case 3:
                        nazwa = Messages.getInstance().getString("TLibConstans.w_realizacji");
                        break;
                    case 4:
                        nazwa = Messages.getInstance().getString("TLibConstans.czesciowo_zrealizowane");
                        break;
                    case 5:
                        nazwa = Messages.getInstance().getString("TLibConstans.zrealizowane");
                        break;
                    default:
                        nazwa = "";
                }
                break;
            // Every statusId other than 33 and 1003 lands here, with names looked up under
            // different keys from the two cases above.
            default:
                switch (status) {
                    case 0:
                        nazwa = Messages.getInstance().getString("TLibConstans.przyjeta");
                        break;
                    case 1:
                        nazwa = Messages.getInstance().getString("TLibConstans.w_rozpatrywaniu");
                        break;
                    case 2:
                        nazwa = Messages.getInstance().getString("TLibConstans.u_rzeczoznawcu");
                        break;
                    case 3:
                        nazwa = Messages.getInstance().getString("TLibConstans.naprawa");
                        break;
                    case 4:
                        nazwa = Messages.getInstance().getString("TLibConstans.przyjecie_zwrotu");
                        break;
                    case 5:
                        nazwa = Messages.getInstance().getString("TLibConstans.wymiana");
                        break;
                    case 6:
                        nazwa = Messages.getInstance().getString("TLibConstans.odrzucona");
                        break;
                    default:
                        nazwa = "";
                }
                break;
        }
        return nazwa;
    }

    /**
     * Enum values not listed give -1; a null statusType throws NullPointerException at the switch.
     */
    static public int convertInternalOrderStatusToInt(IDocumentList.OrderInternalStatusType statusType) {
        switch (statusType) {
            case Oczekujaca:
                return 0;
            case Odrzucona:
                return 1;
            case Potwierdzona:
                return 2;
            case WRealizacji:
                return 3;
            case CzesciowoZrealizowana:
                return 4;
            case Zrealizowana:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Codes 6 and 7 come only from this converter, and convertStatusToName names them only for
     * statusId 33; a null statusType throws NullPointerException at the switch.
     */
    static public int convertOrderFromCustomerStatusTypeToInt(IDocumentList.OrderFromCustomerStatusType statusType) {
        switch (statusType) {
            case Oczekujace:
                return 0;
            case Odrzucone:
                return 1;
            case Potwierdzone:
                return 2;
            case WRealizacji:
                return 3;
            case RealizowaneCzesciowo:
                return 4;
            case Zrealizowane:
                return 5;
            case Przygotowane:
                return 6;
            case ZrealizowanePDFEmail:
                return 7;
            default:
                return -1;
        }
    }
}
