package pl.com.galnolix.utilities.imagefromzip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TImageFromZipFactoryTest {

    @TempDir
    Path dir;

    @Test
    void imageIsReadFromStreamedZipEntry() throws Exception {
        Path zip = dir.resolve("images.zip");
        // ZipOutputStream writes a deflated entry's sizes after its data, so a ZipInputStream
        // reports its size as unknown (-1).
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            out.putNextEntry(new ZipEntry("img/logo.png"));
            ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
            out.closeEntry();
        }

        ImageIcon icon = TImageFromZipFactory.getImageIconFromZipFile(zip.toString(), "/img/logo.png");

        assertEquals(3, icon.getIconWidth());
        assertEquals(2, icon.getIconHeight());
    }
}
