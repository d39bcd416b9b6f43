/*
 * Static helpers that load an image from a class resource, an input stream or a URL and return it
 * wrapped in JavaAwt_Image. The stream and URL variants decode through ImageIO, and the
 * class-resource variant goes through Swing's ImageIcon.
 */
package pl.com.galnolix.androshared;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class TAndroSharedTools {

    /**
     *
     * Czytanie obrazka z plików jar
     */
    public static JavaAwt_Image readImage(Class adress, String fileName) throws IOException {
        // The path is resolved by Class.getResource relative to the given class's package, unless
        // it starts with a slash.
        Image image = new ImageIcon(adress.getResource(fileName)).getImage();
        return new JavaAwt_Image(image);
    }

    public static JavaAwt_Image readImage(InputStream is) throws IOException {
        // ImageIO.read returns null when no registered reader accepts the data, so the wrapper may
        // then hold null.
        BufferedImage image = ImageIO.read(is);
        return new JavaAwt_Image(image);
    }

    public static JavaAwt_Image readImage1(URL url) throws IOException {
        BufferedImage image = ImageIO.read(url);
        return new JavaAwt_Image(image);
    }

}
