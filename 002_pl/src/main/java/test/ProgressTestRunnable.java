/*
 * Simulates a five-second operation. Every 50 ms it reports the elapsed time as a COUNT progress
 * value; once more than 5000 ms have passed, it calls release on the listener and returns.
 */
package test;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class ProgressTestRunnable implements Runnable {

  private ProgressListener locListener = null;

  public ProgressTestRunnable(ProgressListener listener) {
    locListener = listener;
  }

  @Override
  public void run() {
    ITimeMeasure measure = TDateTimeFactory.createTimeMeasure();
    measure.start();
    System.out.println("Start");
    long delta = -1;
    while (true) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        
      }
      delta = measure.getElapsedMilisec();
      if(delta>5000){
        System.out.println("Koniec w\u0105tku");
        locListener.release();
        return;
      }
      // The progress value is elapsed milliseconds divided by 50, so 2500 ms reports 50.
      locListener.setOperationProgress(ProgressListener.ProgressValueType.COUNT, (int)(delta/50));
      // This is true only within the first 50 ms of each second, so about one line is printed per
      // second.
      if((delta%1000)<50){
        System.out.println("W\u0105tek operacji: "+(int)delta);
      }
    }
  }
}
