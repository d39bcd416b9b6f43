/*
 * A modal dialog that serves as the display for a blocking progress listener. Showing it blocks
 * the calling thread until hideProgress hides and disposes it. Progress values appear as a plain
 * number in a label, whatever their type. The description and message callbacks do nothing, and
 * shouldBreak always answers false, so the dialog never asks for an abort.
 */
package test;

import javax.swing.JDialog;
import javax.swing.JLabel;

import pl.com.galnolix.progress.BlockingListenerUiAdapter;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;

public class ProgressTestDialog extends JDialog implements BlockingListenerUiAdapter {

  private static final long serialVersionUID = 1L;
  private JLabel lbl = new JLabel("");

  public ProgressTestDialog() {
    super();
    setModal(true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setSize(300, 200);
    getContentPane().add(lbl);
    setFormTitle("Operacja progresowa");
  }

  @Override
  public void showProgress() {
    setVisible(true);
  }

  @Override
  public void hideProgress() {
    setVisible(false);
    dispose();
  }

  @Override
  public void setProgressValue(ProgressListener.ProgressValueType type, int val) {
    lbl.setText(new Integer(val).toString());
  }

  @Override
  public void setProgressMainDescription(String string) {

  }

  @Override
  public void addMessage(MessageListener.ProgressMessageLevel level, String description) {

  }

  @Override
  public void setProgressStageDescription(String arg0) {

  }

  private void setFormTitle(String title) {
    super.setTitle(title);
  }

  @Override
  public boolean shouldBreak() {
    return false;
  }

  @Override
  public void setAbortListener(BlockingListenerUiAdapter.AbortListener abortListener) {

  }

}
