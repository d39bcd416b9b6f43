/*
 * Callbacks that report a panel or image name with a position while saving or loading, plus one
 * that signals the end.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

public interface ICp2ProgressListener {
    public void savingPanel(String panelName, int position);
    public void loadingPanel(String panelName, int position);
    public void savingImage(String imageName, int position);
    public void loadingImage(String imageName, int position);
    public void finished();
}
