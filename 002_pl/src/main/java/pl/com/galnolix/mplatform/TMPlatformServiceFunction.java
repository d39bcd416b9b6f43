package pl.com.galnolix.mplatform;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Klasa realizująca dostęp do funkcjonalnośći usługi Windows.
 *
 */
public class TMPlatformServiceFunction {

  /**
   * Sprawdza istnienie usługi pcmplatform z poziomu Windows.  
   * @return <code>true</code> dla istniejącej usługi lub <code>false</code> w sprzeciwnym przypadku.
   */
  public static boolean isServiceInstalled() {
    // The pipe is passed to cmd.exe, which runs sc and find together; any matching output line
    // means the service exists.
    String[] cmd = { "cmd.exe", "/c", "sc", "query", "pcmplatform", "|", "find", "/i", "\"pcmplatform\"" };

    String resp = "";
    java.io.InputStream in = null;

    try {
      ProcessBuilder p1 = new ProcessBuilder(cmd);
      Process process = p1.start();

      in = process.getInputStream();
      InputStreamReader reader = new InputStreamReader(in);
      BufferedReader buf = new BufferedReader(reader);
      // Only the first line is read; a non-null line counts as success, and the exit code is never
      // checked.
      resp = buf.readLine();
      if (resp == null)
        return false;

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Sprawdza wykonywanie usługi pcmplatform z poziomu Windows.  
   * @return <code>true</code> dla wykonywanej usługi lub <code>false</code> w sprzeciwnym przypadku.
   */
  public static boolean isServiceRunning() {

    // "net start" with no argument lists running services, filtered here by name
    // case-insensitively.
    String[] cmd = { "cmd.exe", "/c", "net", "start", "|", "find", "/i", "\"pcmplatform\"" };

    String resp = "";
    java.io.InputStream in = null;

    try {
      ProcessBuilder p1 = new ProcessBuilder(cmd);

      Process process = p1.start();

      in = process.getInputStream();
      InputStreamReader reader = new InputStreamReader(in);
      BufferedReader buf = new BufferedReader(reader);
      resp = buf.readLine();
      if (resp == null)
        return false;

      return true;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Uruchamia skrypt startowy usługi i wypisuje jego wyjście na konsolę.  
   * @return zawsze <code>false</code>.
   */
  public static boolean startService() {

    String[] cmd1 = { "cmd.exe", "/c", "net", "start", "pcmplatform" };
    String[] cmd2 = { "cmd.exe", "/c", "net", "start", "scserver" };
    
    String[] cmd = { "cmd.exe", "/c", "net", "start" , "scserver" };
    
    String path = "D:\\Programy\\ExampleVendor\\PcmPlatform\\start.bat";
    
    String command = "";
    String[] cmd3 = {"cmd.exe", "/c", "D:\\Programy\\ExampleVendor\\PcmPlatform\\start.bat"};
    
    String resp = "";
    java.io.InputStream in = null;

    try {
      // Only cmd3 is executed; the other command arrays are built and not used.
      ProcessBuilder p1 = new ProcessBuilder(cmd3);
      System.out.println(p1.command());
      
      Process process = p1.start();

      in = process.getInputStream();
      InputStreamReader reader = new InputStreamReader(in);
      BufferedReader buf = new BufferedReader(reader);
      // All output is read until the stream ends, so this call blocks until the script closes its
      // output.
      while((resp = buf.readLine()) != null) {
        System.out.println(resp);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Zatrzymuje usługę scserver z poziomu Windows.  
   * @return <code>true</code> gdy polecenie zwróciło odpowiedź lub <code>false</code> w sprzeciwnym przypadku.
   */
  public static boolean stopService() {

    String[] cmd1 = { "cmd.exe", "/c", "net", "stop", "pcmplatform" };
    String[] cmd2 = { "cmd.exe", "/c", "net", "stop", "scserver" };
    
    String resp = "";
    java.io.InputStream in = null;

    try {
      // Only cmd2 is executed, which stops scserver; any first output line, including an error
      // message, yields true.
      ProcessBuilder p1 = new ProcessBuilder(cmd2);
      Process process = p1.start();
      in = process.getInputStream();
      InputStreamReader reader = new InputStreamReader(in);
      BufferedReader buf = new BufferedReader(reader);
      resp = buf.readLine();
      if (resp == null)
        return false;

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

}
