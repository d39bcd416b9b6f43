package pl.com.galnolix.utilities.imagefromzip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class ImageToolkitTest {

    @Test
    void bestScalingEnlargesSmallImageToTarget() {
        BufferedImage small = new BufferedImage(10, 8, BufferedImage.TYPE_INT_RGB);

        BufferedImage scaled = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> ImageToolkit.getScaledInstance_Best(small, 20, 16));

        assertEquals(20, scaled.getWidth());
        assertEquals(16, scaled.getHeight());
    }
}
