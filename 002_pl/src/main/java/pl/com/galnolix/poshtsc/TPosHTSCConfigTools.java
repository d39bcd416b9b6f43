/*
 * Helpers for the configuration writers. parseName strips HTML-like markup from display names, and
 * parseIconName turns an image reference into an upper-case key converted by TTools.convertPl.
 * savePicture uses that key to store an icon as "<key>.png" in the configuration directory and
 * returns the key so callers can refer to the file.
 */
package pl.com.galnolix.poshtsc;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import pl.com.galnolix.stela.tools.TTools;

public class TPosHTSCConfigTools {
    
    public static String savePicture(String imageName, ImageIcon image, String configDir) {
        
        String name = parseIconName(imageName);
        String _configDir = configDir;
        if(!_configDir.endsWith(File.separator)) {
            _configDir += File.separator;
        }
        try {
            if(!new File(_configDir).isDirectory()) {
                new File(_configDir).mkdirs();
            }
        } catch (Exception ex) { }
        
        // A picture is written only once: an empty key, a null icon or an existing "<key>.png"
        // skips the write, but the key is still returned.
        if(name.length() > 0 && image != null && !(new File(_configDir + name + ".png").isFile())) {
            try {

                Image img = image.getImage();
                if(img != null ) {
                    // Redrawing into an ARGB buffer gives ImageIO a BufferedImage it can encode as
                    // PNG with transparency; if the image size is not known yet, getWidth returns
                    // -1, the constructor throws and the catch below drops the picture.
                    BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

                    Graphics2D graphics = bimage.createGraphics();
                    graphics.drawImage(img, 0, 0, null);                
                    graphics.dispose();

                    ImageIO.write(bimage, "png", new File(_configDir + name + ".png"));
                }

            } catch (Exception ex) { }
        }
        return name.length() > 0 ? name : "";
    }
    
    public static String parseIconName(String line) {
        String iconName = line;
        // Example: "[dbase]apple.png" becomes "apple.png", is cut at the first dot to "apple", and
        // ends as "APPLE"; this branch relies on a dot being present after the marker.
        if(iconName.contains("[dbase]")) {
            iconName = iconName.replace("[dbase]", "");
            int ps = iconName.indexOf(".");
            iconName = iconName.substring(0, ps);
        } else if(iconName.contains("/")) { 
            // Uses the first dot after the last slash; without one the whole file name is kept.
            int slash = iconName.lastIndexOf("/") + 1;
            // Example: for "img/icons/milk.v2.png" slash is 10 and dot is 14, giving "milk".
            int dot = iconName.indexOf(".", slash);
            iconName = iconName.substring(slash, dot >= 0 ? dot : iconName.length());
        }
        // The check runs on the result of the branches above and before upper-casing; an empty key
        // makes savePicture skip writing.
        if(iconName.equals("<void>")) {
            iconName = "";
        }
        return TTools.convertPl(iconName.toUpperCase(), TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);
    }
    
    public static String parseName(String line) {
        // "<br>" in either spelling becomes a space before the non-greedy pattern removes each
        // remaining tag, so "Milk<br>2%<b>!</b>" becomes "Milk 2%!", not "Milk2%!"; other
        // spellings such as "<Br>" are removed without a space.
        return line.replaceAll("<br>", " ").replaceAll("<BR>", " ").replaceAll("\\<.*?>", "");
    }
    
}
