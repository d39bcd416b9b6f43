/*
 * Action listener that is also told the id of the selected image.
 */
package pl.com.galnolix.utilities.imagemanagement.ui;

import java.awt.event.ActionListener;

public interface IOkActionListener extends ActionListener { 
    public void setSelectedImageId(String idImage);
}
