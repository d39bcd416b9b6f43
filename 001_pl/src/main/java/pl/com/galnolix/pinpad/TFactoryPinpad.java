package pl.com.galnolix.pinpad;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Fabryka tworzy nowe obiekty interfejsu IPinpad.
 */
public final class TFactoryPinpad {


    /** Pinpad spoof - symulacja. */
    public static IPinpad createPinpadSpoof() { return new TPinpadSpoof(); }

    /** Pinpad DEMO w trybie UTA. Zawsze zwraca pozytywny wynik weryfikacji. */
    public static IPinpad createPinpadDemoUTA() { return new TPinpadDemo(TPinpadDemo.EPinpadMode.UTA);                         }

    /** Pinpad DEMO w trybie PCFlota. Zawsze zwraca pozytywny wynik weryfikacji. */
    public static IPinpad createPinpadDemoPCFlota() { return new TPinpadDemo(TPinpadDemo.EPinpadMode.PCFlota);                         }

    /** Pinpad sieci UTA */
    public static IPinpad createPinpadUTA() { throw new RuntimeException("Pinpad UTA tworzy się przez wywołanie TEserviceFactory.createUTAPinpad()");                          } // mozna tylko przez TEserviceFactory.createUTAPinpad()

    /** Pinpad Omnikey 3821 z kartą SLE5528 */
    public static IPinpad createPinpadOmnikey3821(ISIngleSectionConfigParams cp, IEventJournal eventJournal, String libLocation) throws EPinpadException {
        // May throw EPinpadException when the native library cannot be loaded for this operating
        // system.
        return new TPinpadOmnikey3821AndSLE5528(cp, eventJournal, libLocation);
    }
}
