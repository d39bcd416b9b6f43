package pl.com.galnolix.mplatform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import pl.com.galnolix.pcm72.pcmrepl.TPcmReplAppClient;

/**
 * Build tool that writes an ant property file with the build date and the version.
 */
public class PcmplatformAppInfoAnt {

    /**
     * Narzędzie generuje plik dla ant-a z informacją o wersji aplikacji
     * oraz o dacie budowy.
     *
     * Jedynym parametrem musi być ścieżka dostępu do pliku, który ma zostać wygenerowany.
     *
     * @param args nazwa pliku to generowania
     */
    public static void main(String[] args) {

        if(args.length==0) {
            System.out.println("Brak podanej ścieżki do pliku");
            return;
        }
        String lineSeparator = System.getProperty("line.separator");
        File res = new File(args[0]);
        // The old file is deleted first, because RandomAccessFile would overwrite in place and
        // leave trailing bytes from a longer earlier file.
        res.delete();
        RandomAccessFile rf;
        try {
            rf = new RandomAccessFile(res,"rw");
            // writeBytes keeps only the low byte of each char, so values must stay ASCII.
            rf.writeBytes("<project>");
            rf.writeBytes(lineSeparator);
            rf.writeBytes("<property name=\"ProductionDate\" value=\"" + TPcmReplAppClient.getApplicationDate().toStringFormatted("yyyyMMdd") + "\"/>");
            rf.writeBytes(lineSeparator);
            rf.writeBytes("<property name=\"ApplicationVersion\" value=\"" + TMPlatformApp.getAppversion().toStringFormatted() + "\"/>");
            rf.writeBytes(lineSeparator);
            rf.writeBytes("</project>");
            // close is skipped if a write fails, which leaves the handle open until the JVM exits.
            rf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
