package pl.com.galnolix.progress;

/**
 * Implementacja {@link BlockingProgressListener}, która
 * nie wyświetla GUI i czeka na wynik operacji.
 */
public final class TSimpleBlockingListener extends AbstractBlockingListener {

  /**
   * Always blocks the calling thread with no abort timeout, so block() returns only after release
   * or releaseWithError.
   */
  public TSimpleBlockingListener() {
    super(true, 0);
  }

  @Override
  public void startOperation() {
  }

  @Override
  public void stopOperation() {

  }

  /**
   * Not part of ProgressListener; it does nothing.
   */
  public void setOperationDescription(String text) {
  }

  /**
   * Simple listener nie wyświetla tych informacji
   */
  @Override
  public void addMessage(ProgressMessageLevel level, String text) {
  }

  // implementacje interfejsu ProgressListener
  /**
   * Simple listener nie wyświetla grafiki
   */
  @Override
  public void setOperationProgress(ProgressValueType valueType, int value) {
  }

  @Override
  public void setOperationMainDescription(String text) {
  }

  @Override
  public void setOperationStageDescription(String text) {
  }
}
