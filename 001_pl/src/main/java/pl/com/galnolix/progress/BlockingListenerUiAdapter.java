package pl.com.galnolix.progress;

public interface BlockingListenerUiAdapter {

  /**
   * Set by the listener so the UI can pass on the user's abort request.
   */
  public interface AbortListener {
    /**
     * Metoda wywoływana gdy user zażąda przerwania. Należy wtedy przerwać
     * operację a także zwolnić operację
     */
    void abortPressed();
  }
  
  void setAbortListener(AbortListener abortListener);
  
  void showProgress();

  void hideProgress();

  void setProgressValue(ProgressListener.ProgressValueType valueType, int percent);

  void setProgressMainDescription(String text);

  void setProgressStageDescription(String text);

  void addMessage(MessageListener.ProgressMessageLevel level, String text);
  
  /**
   * Lets the UI report that the user asked to break off the work.
   */
  boolean shouldBreak();
}
