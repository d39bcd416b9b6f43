/*
 * Wraps one java.awt.Image reference, which the final field fixes at construction.
 */
package pl.com.galnolix.androshared;

import java.awt.Image;

public class JavaAwt_Image {

    private final Image image;

    public JavaAwt_Image(Image image) {
        this.image=image;
    }

    public Image getImage() {
        return image;
    }

}
