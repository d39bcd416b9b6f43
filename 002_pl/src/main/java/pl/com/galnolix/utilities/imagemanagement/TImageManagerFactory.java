/*
 * Builds image managers, id parsers and in-memory image stores behind their interfaces, all using
 * String ids and BufferedImage images.
 */
package pl.com.galnolix.utilities.imagemanagement;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import pl.com.galnolix.eventlog.IEventJournal;

public class TImageManagerFactory {

    public static IImageManager<String, BufferedImage> createImageManagerDB(
            IImageIO<String, BufferedImage> imageIO,
            BufferedImage errorImage,
            IEventJournal log) {
        return new TImageManager<String, BufferedImage>(imageIO, errorImage, log);
    }

    public static IImageManager<String, BufferedImage> createImageManagerDBIcon(
            IImageIO<String, BufferedImage> imageIO,
            ImageIcon errorImageIcon,
            IEventJournal log) {

        // With no icon the manager has a null error image, so getImage returns null for a missing
        // image even when nullIfMissing is false.
        if (errorImageIcon == null) {
            return new TImageManager<String, BufferedImage>(imageIO, null, log);
        }

        // Painting the icon onto a new ARGB image of the same size turns it into a BufferedImage
        // and keeps its transparency; dispose then releases the graphics context.
        BufferedImage bufferedImg =
                new BufferedImage(errorImageIcon.getIconWidth(),
                errorImageIcon.getIconHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bufferedImg.createGraphics();
        errorImageIcon.paintIcon(null, g2, 0, 0);
        g2.dispose();
        
        return new TImageManager<String, BufferedImage>(imageIO, bufferedImg, log);
    }

    public static IImageIdsParser createImageIdsParserDB() {
        return new TImageIdsParser();
    }

    public static IImageIO<String, BufferedImage> createImageIOMemory() {
        return new TImageIOMemory<String, BufferedImage>();
    }
}
