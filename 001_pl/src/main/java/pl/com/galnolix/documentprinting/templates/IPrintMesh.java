/*
 * Declares a coordinate grid of named vertical lines (meridians, which hold x) and horizontal
 * lines (parallels, which hold y), from which anchor points, distances and line segments between
 * registered tags are queried.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.Point;
import java.util.List;

public interface IPrintMesh {
    
    Point getAnchor(String xTag, String yTag);
    
    int getWidth(String xTag, String xTag2);
    
    Point[] getMeridianLine(String meridianTag, String parallelTag, String parallelTag2);
    
    int getHeight(String yTag, String yTag2);
    
    Point[] getParallelLine(String parallelTag, String meridianTag, String meridianTag2);
    
    void addMeridian(String tag, int x);
    
    void addParallel(String tag, int y);
    
    Integer getMeridian(String tag);

    Integer getParallel(String tag);
    
    List<String> getParallels();
    
    List<String> getMeridians();
}
