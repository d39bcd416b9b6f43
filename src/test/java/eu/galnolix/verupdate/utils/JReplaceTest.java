package eu.galnolix.verupdate.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;

/**
 * JReplace podmienia plik aplikacji plikiem z katalogu skladowania tylko gdy wersje (z manifestu)
 * sie roznia.
 */
class JReplaceTest {

    @TempDir
    Path dir;

    private static void writeJar(File file, String version) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("ApplicationVersion", version);
        file.getParentFile().mkdirs();
        new JarOutputStream(new FileOutputStream(file), manifest).close();
    }

    @Test
    void replacesOnlyOtherVersion() throws Exception {
        File app = new File(dir.toFile(), "app");
        File upd = new File(dir.toFile(), "upd");
        writeJar(new File(app, "pcpos7.jar"), "7.5.61.140");
        writeJar(new File(upd, "pcpos7.jar"), "7.5.61.142");

        assertTrue(JReplace.replace(app.getPath(), upd.getPath(), "pcpos7.jar"));
        assertArrayEquals(new int[] {7, 5, 61, 142},
                DynaVerCheck.getPcPosVersion("file", new File(app, "pcpos7.jar").getPath()));
        assertFalse(JReplace.replace(app.getPath(), upd.getPath(), "pcpos7.jar"));
    }
}
