/*
 * Keeps two restart flags in static fields, one for changed groups and one for changed POS data,
 * shared by every caller in the process. isRequiredRestart is true when either flag is set. A flag
 * stays set until a caller clears it through its setter.
 */
package pl.com.galnolix.retail.storechainstatus;

public class TStoreChainStatusRestart {

    private static boolean isRequiredRestartProgramChangedGroups = false;
    private static boolean isRequiredRestartProgramChangedPos = false;

    public static boolean isRequiredRestart() {
        return isRequiredRestartProgramChangedGroups || isRequiredRestartProgramChangedPos;
    }

    public static boolean isRequiredRestartProgramChangedGroups() {
        return isRequiredRestartProgramChangedGroups;
    }

    public static void setRequiredRestartProgramChangedGroups(boolean isRequiredRestartProgramChangedGroups) {
        TStoreChainStatusRestart.isRequiredRestartProgramChangedGroups = isRequiredRestartProgramChangedGroups;
    }

    public static boolean isRequiredRestartProgramChangedPos() {
        return isRequiredRestartProgramChangedPos;
    }

    public static void setRequiredRestartProgramChangedPos(boolean isRequiredRestartProgramChangedPos) {
        TStoreChainStatusRestart.isRequiredRestartProgramChangedPos = isRequiredRestartProgramChangedPos;
    }

}
