package pl.com.galnolix.ikw.main;

/**
 * Uruchomienie importu kursów walut jako usługi.
 *
 */
public class ImportKursowWalutAsServiceEntry {

    /**
     * Only a single argument, "start" or "stop" in any letter case, does anything; any other input
     * exits quietly.
     */
    public static void main(String[] args) {
        //args: [start/stop]
        //pobierz ścieżkę pracy
        final String workingDir = System.getProperty("user.dir");		//katalog roboczy
        //zależnie od parametru
        if (args.length == 1) {
            // A stop call runs in a separate process: it sends a request to the running instance
            // and then releases its own mutex.
            String param = args[0].toLowerCase();
            if (param.equals("start")) {
                //odpal standardowa inicjalizacje
                App.initialize(workingDir);
                //zacznij dzialanie aplikacji
                App.startServer();
            } else if (param.equals("stop")) {
                //zdalnie STOPUJEMY aktywny demon
                App.stopRemoteServer(workingDir);

                //zatrzymaj całość
                App.dispose();
            }
        }
    }
}
