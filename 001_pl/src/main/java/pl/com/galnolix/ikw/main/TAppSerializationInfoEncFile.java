/*
 * Reads the application's serialization data from a file through the base class and adds one
 * option, the currency import parameter, looked up by name. The object starts in demo state with
 * that option disabled, so a failed read leaves demo values. debugDump prints a mode-dependent
 * summary to standard output.
 */
package pl.com.galnolix.ikw.main;

import java.util.logging.Level;

import pl.com.galnolix.appserialinfo.AAppSerialInfoEncFile;
import pl.com.galnolix.appserialinfo.IAppBaseSerializationInfo;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Informacja o serializacji
 *
 */
class TAppSerializationInfoEncFile extends AAppSerialInfoEncFile implements IAppSerializationInfo {

    private IAppBaseSerializationInfo.IAppSerializationParam locImportKursowWalutParam=null;

    public TAppSerializationInfoEncFile(String fileName, IEventJournal logger) {

        try {
            // Reset first so the fields already hold demo values if importFile stops partway.
            locResetToDemo();
            super.importFile(fileName, logger);
            //parametr opcji importu kursów walut
            try {
                locImportKursowWalutParam = super.getParamByName("ImporterKursowWalut");
            } catch (Exception e) {
                // A failed lookup is only printed; the option keeps the disabled value set by
                // locResetToDemo.
                e.printStackTrace();
            }

        } catch (NumberFormatException e) {
            // Only NumberFormatException is handled here: the data read so far is discarded by
            // resetting to demo again, while other exceptions reach the caller.
            logger.logEvent(Level.SEVERE, "B\u0142\u0105d odczytu danych o serializacji", e);
            locResetToDemo();
        }
    }

    private void locResetToDemo()
    {
        super.resetToDemo();
        //wlasne
        locImportKursowWalutParam = super.createDisabledParam();
    }


    @Override
    public IAppBaseSerializationInfo.IAppSerializationParam getImportKursowWalutParam() {
        return locImportKursowWalutParam;
    }

    /**
     * Any failure while building the summary prints one error line instead of propagating.
     */
    static void debugDump(final IAppSerializationInfo info) {
        try {
            //separator
            System.out.println(TTools.strMinMax("", 70, 70, '-'));
            //informacja
            final String pref = "Serialization Info - ";
            switch (info.getSerializationMode()) {
                case DEMO_NOT_SERIALIZED:
                    System.out.println(pref + "Tryb: DEMO_NOT_SERIALIZED");
                    break;

                case DEMO_SERIALIZED:
                    System.out.println(pref + "Tryb: DEMO_SERIALIZED");
                    System.out.println(pref + "Data wa\u017cno\u015bci demo: " + info.getDemoDeadline().toStringFormatted("yyyy-MM-dd"));
                    break;

                case NORMAL_SERIALIZED:
                    System.out.println(pref + "Tryb: NORMAL_SERIALIZED");
                    System.out.println(pref + "Data wa\u017cno\u015bci upgrade: " + info.getUpgradeDeadline().toStringFormatted("yyyy-MM-dd"));
                    break;

                default:
                    break;
            }
            System.out.println(pref + "NIP: " + info.getNIP());
            System.out.println(pref + "Nr seryjny: " + info.getSerialNo());
            System.out.println(pref + "Import kurs\u00f3w walut: " + info.getImportKursowWalutParam());
            //separator
            System.out.println(TTools.strMinMax("", 70, 70, '-'));
        } catch (Throwable e) {
            System.out.println("B\u0142\u0105d podczas wypisywania informacji o serializacji");
        }
    }
}
