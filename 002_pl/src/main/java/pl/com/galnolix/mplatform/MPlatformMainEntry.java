package pl.com.galnolix.mplatform;

import java.io.File;
import java.io.IOException;

import pl.com.galnolix.appconfig.EAppConfigException;

/**
 * Command line entry: "start" runs without UI, "stop" asks the running instance to stop, anything
 * else starts the UI.
 */
public class MPlatformMainEntry {

    /**
     * @param args wiersz poleceń
     */
    public static void main(String[] args) throws Exception {
        try {
            // At least one argument is required; the failure is caught below and ends the process
            // with a non-zero exit code.
            if (args.length == 0) {
                throw new Exception("Brak wymaganego parametru: start lub stop");
            }
            String confPath = fileConf(args);

            // Only the first argument is taken as the mode; a .conf path may be given in any
            // position.
            if (args[0].trim().equalsIgnoreCase("start")) {
                try {
                    TMPlatformApp.initialize(confPath, true, false);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Non-zero exit code on failure, so callers can tell a failed start from a
                    // normal exit.
                    System.exit(1);
                }

            } else if (args[0].trim().equalsIgnoreCase("stop")) {
                try {
                    TMPlatformAppStop.stopServer(confPath);
                } catch (EAppConfigException e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            } else {
                // "localconf" only counts in UI mode, and it can appear in any position.
                boolean localconf = false;
                for(String arg : args) {
                    if(arg.trim().equalsIgnoreCase("localconf")) {
                        localconf = true;
                        break;
                    }                  
                }
                
                TMPlatformApp.initialize(confPath, false, localconf);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Szuka pliku konfiguracyjnego wśród przekazanych parametrów wywołania.
     * jeśli nie znajdzie, tworzy pusty plik w bieżącym katalogu.
     */
    private static String fileConf(String[] args) throws IOException {
        //szukanie wśród parametrów
        for (int i = 0; i < args.length; i++) {
            // The first argument ending in .conf, ignoring case, wins.
            if (args[i].toLowerCase().endsWith(".conf")) {
                return args[i];
            }
        }

        //utworz pusty plik
        String userDir = System.getProperty("user.dir");
        // Adds a separator only when user.dir lacks one, so the path never gets a doubled
        // separator.
        if (!userDir.endsWith(File.separator)) {
            userDir = userDir + File.separator;
        }
        String confFile = userDir + "mplatform.conf";
        // Does nothing if the file already exists; an existing configuration is never overwritten.
        new File(confFile).createNewFile();
        return confFile;
    }
}
