/*
 * Prints each start, stop, description, progress and message call to standard output with a "BLL:"
 * prefix, and does nothing else. Blocking, stopping and abort timing all come from
 * AbstractBlockingListener, set up through the constructor arguments.
 */
package pl.com.galnolix.progress;

public final class TConsoleBlockingListener extends AbstractBlockingListener {

  public TConsoleBlockingListener(boolean blockCurrentThread, int abortTimeout) {
    super(blockCurrentThread, abortTimeout);
  }

  @Override
  public void startOperation() {
    System.out.println("BLL: startOperation()");
  }

  @Override
  public void stopOperation() {
    System.out.println("BLL: stopOperation()");
  }

  @Override
  public void setOperationMainDescription(String description) {
    String str = String.format("BLL: setOperationMainDescription(%s)", description);
    System.out.println(str);
  }

  @Override
  public void setOperationProgress(ProgressValueType valueType, int value) {
    // Because toString() is called on valueType (and on level below), a null type or level throws
    // NullPointerException, while a null description simply prints as "null".
    String str = String.format("BLL: setOperationProgress(%s, %d)", valueType.toString(), value);
    System.out.println(str);
  }

  @Override
  public void setOperationStageDescription(String description) {
    String str = String.format("BLL: setOperationStageDescription(%s)", description);
    System.out.println(str);
  }

  @Override
  public void addMessage(ProgressMessageLevel level, String message) {
    String str = String.format("BLL: addMessage(%s, %s)", level.toString(), message);
    System.out.println(str);
  }
}
