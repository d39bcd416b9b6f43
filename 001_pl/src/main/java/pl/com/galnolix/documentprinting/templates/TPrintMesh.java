/*
 * Implements the named grid with two hash maps, one from meridian tags to x and one from parallel
 * tags to y. Tags must be registered with addMeridian and addParallel before any query. The point,
 * distance and line methods unbox the stored values, so a tag that was never added throws
 * NullPointerException there, while getMeridian and getParallel just return null for it.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class for control of XY coordinates within section of document
 */
class TPrintMesh implements IPrintMesh {

    HashMap<String, Integer> parallelMap = null;
    HashMap<String, Integer> meridianMap = null;
    
    /**
     * Constructor
     */
    public TPrintMesh() {
        parallelMap = new HashMap<>();
        meridianMap = new HashMap<>();
    }
    
    @Override
    public void addMeridian(String tag, int x) {
        // Registering an existing tag again replaces its previous x; the same holds for parallels.
        meridianMap.put(tag, x);
    }
    
    @Override
    public void addParallel(String tag, int y) {
        parallelMap.put(tag, y);
    }
    
    @Override
    public Integer getMeridian(String tag) {
        return meridianMap.get(tag);
    }

    @Override
    public Integer getParallel(String tag) {
        return parallelMap.get(tag);
    }

    @Override
    public Point getAnchor(String xTag, String yTag) {
        int x = meridianMap.get(xTag).intValue();
        int y = parallelMap.get(yTag).intValue();
        return new Point(x, y);
    }
    
    @Override
    public int getHeight(String yTag, String yTag2){
        int intY1 = parallelMap.get(yTag).intValue();
        int intY2 = parallelMap.get(yTag2).intValue();
        
        // The first tag must have the smaller or equal y; otherwise -1 is returned instead of a
        // negative distance, so 300 and 100 give -1 while 100 and 300 give 200.
        if(intY1 > intY2)
            return -1;
        return intY2-intY1;
    }
    
    @Override
    public int getWidth(String xTag, String xTag2){
        int intX1 = meridianMap.get(xTag).intValue();
        int intX2 = meridianMap.get(xTag2).intValue();
        
        if(intX1 > intX2)
            return -1;
        return intX2-intX1;
    }
    
    @Override
    public Point[] getParallelLine(String parallelTag, String meridianTag, String meridianTag2){
        int intX1 = meridianMap.get(meridianTag).intValue();
        int intX2 = meridianMap.get(meridianTag2).intValue();
        int intY =  parallelMap.get(parallelTag).intValue();
        
        // A reversed pair of meridians yields null rather than a segment, so callers must order
        // the tags left to right.
        if(intX1 > intX2)
            return null;
     
        Point[] pLines = new Point[2];
        pLines[0] = new Point(intX1, intY);
        pLines[1] = new Point(intX2, intY);
        
        return pLines;
    }
    
    @Override
    public Point[] getMeridianLine(String meridianTag, String parallelTag, String parallelTag2){
        int intY1 = parallelMap.get(parallelTag).intValue();
        int intY2 = parallelMap.get(parallelTag2).intValue();
        int intX =  meridianMap.get(meridianTag).intValue();
        
        if(intY1 > intY2)
            return null;
        
        Point[] pLines = new Point[2];
        pLines[0] = new Point(intX, intY1);
        pLines[1] = new Point(intX, intY2);
        
        return pLines;
    }

    @Override
    public List<String> getMeridians() {
        // Returns a fresh list on each call, so changing it leaves the mesh untouched; its order
        // follows HashMap iteration and is unspecified.
        return new ArrayList<>(meridianMap.keySet());
    }

    @Override
    public List<String> getParallels() {
        return new ArrayList<>(parallelMap.keySet());
    }
}
