/*
 * Calls JReplace.replace once with two directory paths, a jar name and a true flag, printing any
 * Throwable, errors included, instead of letting it leave main.
 */
package test;

import eu.galnolix.verupdate.utils.JReplace;

public class TTestReplace {

    public static void main(String[] args) {
        try {
            JReplace.replace("d:\\Projects\\Java\\EclipseWorkspace1\\PcPos7.test\\pos7\\testupgrade", "d:\\Projects\\Java\\EclipseWorkspace1\\PcPos7.test\\pos7\\upgrade", "pcpos7.jar", true);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    
}
