/*
 * Reads a task list from a configuration location and runs each task in order, either by calling a
 * public static method of a class loaded from the task's class path or by starting a jar through
 * its manifest Main-Class. Every task's settings and class path URLs are read and built first, so
 * a bad entry in any task stops the run before any task starts. Each task gets its own class
 * loader, which looks up classes under the pl.com.galnolix prefix in its own URLs before its
 * parent. The version and date getters are also read by JLauncherInfoAnt.
 */
package eu.galnolix.verupdate.launcher;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheckException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;

public class JLauncher
{
  /**
   * Holds one configured argument: the parameter type used to find the target method, and the
   * value passed when calling it.
   */
  private class TLocArgDesc
  {
    private Class locClass;
    private Object locVal;

    TLocArgDesc( Class aLocClass, Object aLocVal )
    {
      locClass = aLocClass;
      locVal = aLocVal;
    }

    Class getArgClass()
    {
      return locClass;
    }

    Object getArgVal()
    {
      return locVal;
    }
  }

  /**
   * Used only to read Main-Class and Class-Path from one jar's manifest; startJar loads the
   * classes through a separate TLocClassLoader.
   */
  class TLocJarClassLoader extends URLClassLoader
  {
    private URL locUrl;

    public TLocJarClassLoader( URL location )
    {
      super(new URL[]
      {location});
      locUrl = location;
    }

    /**
     * Get the name of the Main-Class in the Manifest.
     * 
     * @return String The classname
     * @throws IOException
     *           if the manifest cannot be read
     */
    public String getMainClassName() throws IOException
    {
      // Stays null when the jar has no manifest or no Main-Class attribute.
      String mainClassName = null;

      // Read the manifest directly from the jar, bypassing the URL cache
      URL u = new URL("jar", "", locUrl + "!/");
      JarURLConnection uc = (JarURLConnection) u.openConnection();
      uc.setDefaultUseCaches(false);
      uc.setUseCaches(false);

      Attributes attr = uc.getMainAttributes();
      if (attr != null)
      {
        mainClassName = attr.getValue(Attributes.Name.MAIN_CLASS);
      }
      return mainClassName;
    }

    /**
     * Get the classpath
     * 
     * @return String The classpath
     * @throws IOException
     *           if the manifest cannot be read
     */
    public String getClassPath() throws IOException
    {
      String classPath = null;

      // Read the manifest directly from the jar, bypassing the URL cache
      URL u = new URL("jar", "", locUrl + "!/");
      JarURLConnection uc = (JarURLConnection) u.openConnection();
      uc.setDefaultUseCaches(false);
      uc.setUseCaches(false);

      Attributes attr = uc.getMainAttributes();
      if (attr != null)
      {
        classPath = attr.getValue(Attributes.Name.CLASS_PATH);
      }
      return classPath;
    }
  }

  /**
   * For names starting with the pl.com.galnolix prefix, looks only in this loader's own URLs and
   * skips the parent, so those classes come from the task's jars even if the parent can also see
   * them; findClass throws ClassNotFoundException when they are not there. Every other name uses
   * normal parent-first loading.
   */
  private static class TLocClassLoader extends URLClassLoader
  {
    public TLocClassLoader( URL urls[] )
    {
      super(urls);
    }

    protected synchronized Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException
    {
      Class c = null;
      if (name.startsWith("pl.com.galnolix"))
      {
        c = findClass(name);
        if (resolve)
          resolveClass(c);
      }
      else
        c = super.loadClass(name, resolve);

      return c;
    }
  }

  public static String getApplicationVersion()
  {
    return "7.5.61.142";
  }

  public static String getApplicationDate()
  {
    return "20190701";
  }

  /**
   * Needs the configuration location as the first argument; with no arguments nothing runs.
   */
  public static void main( String[] args ) throws Exception
  {
    if (args.length == 0)
      return;

    new JLauncher(args[0]);
  }

  public JLauncher( String location ) throws Exception
  {
    IConfigParamController paramController = AppConfigFactory.createConfigParamController(location);
    // Tasks are read from sections Task0, Task1 and so on, up to TaskNum minus one; TaskNum
    // defaults to 1.
    int taskNum = paramController.readParamAsIntWithDefault("Tasks", "TaskNum", 1);

    String[] classToLoad = new String[taskNum];
    String[] method = new String[taskNum];
    TLocArgDesc[][] argsDesc = new TLocArgDesc[taskNum][];
    String[][] paths = new String[taskNum][];
    URL[][] urls = new URL[taskNum][];

    for (int i = 0; i < taskNum; ++i)
    {
      String section = "Task" + Integer.toString(i);
      classToLoad[i] = paramController.readParamAsString(section, "Class").trim();
      method[i] = paramController.readParamAsString(section, "Method").trim();

      // Each ArgN entry lists a class name followed by the value or values. For example
      // "java.lang.String, x" gives (String.class, "x"), and "[Ljava.lang.String;, a, b" gives
      // (String[].class, {"a","b"}). An entry with fewer than two items leaves its slot null.
      int argsNum = paramController.readParamAsIntWithDefault(section, "ArgsNum", 1);
      argsDesc[i] = new TLocArgDesc[argsNum];
      for (int aCcount = 0; aCcount < argsNum; ++aCcount)
      {
        String key = "Arg" + Integer.toString(aCcount);
        String[] vals = paramController.readParamAsStrings(section, key);
        if (vals.length >= 2)
        {
          Class argClass = Class.forName(vals[0]);
          Object argVal = null;
          // A single value is passed as a String; two or more are passed as a String[] without the
          // class name.
          if (vals.length == 2)
            argVal = vals[1];
          else
          {
            String[] argValArray = new String[vals.length - 1];
            for (int j = 1; j < vals.length; ++j)
              argValArray[j - 1] = vals[j];
            argVal = argValArray;
          }
          argsDesc[i][aCcount] = new TLocArgDesc(argClass, argVal);
        }
      }

      paths[i] = paramController.readParamAsStrings(section, "Classpath");
      urls[i] = new URL[paths[i].length];
      // pcount grows only after a URL is built; a malformed path throws, so the loop never retries
      // the same entry.
      for (int pcount = 0; pcount < paths[i].length;)
      {
        String path = paths[i][pcount];
        // A relative path such as "lib/app.jar" becomes "file:lib/app.jar", and then
        // "jar:file:lib/app.jar!/" so the loader reads inside the jar.
        String prefix = "file:";
        if (!path.startsWith(prefix))
          path = prefix + path;
        try
        {
          URL mainUrl = new URL(path);
          URL url = new URL(mainUrl, "jar:" + mainUrl + "!/");
          urls[i][pcount] = url;
          ++pcount;
        }
        catch( MalformedURLException ex )
        {
          throw new DynaVerCheckException("Niewłaściwa specyfikacja url: " + path, ex);
        }
      }
    }
    for (int i = 0; i < taskNum; ++i)
    {
      // Jar mode needs an empty Class and a Method of "jar" in any letter case. It uses only the
      // first Classpath entry, as a plain path, and ignores the configured argument classes.
      if (classToLoad[i].length() == 0 && method[i].equalsIgnoreCase("jar"))
      {
        Object[] args = new Object[argsDesc[i].length];
        for (int k = 0; k < argsDesc[i].length; ++k)
        {
          args[k] = argsDesc[i][k].getArgVal();
        }
        startJar(paths[i][0], args);
      }
      else
      {
        Class runClass = null;

        // Each task gets a new loader, so classes loaded for one task are not shared with the
        // next.
        URLClassLoader classLoader = getURLClassLoader(urls[i]);
        try
        {
          runClass = classLoader.loadClass(classToLoad[i]);
        }
        catch( ClassNotFoundException e )
        {
          for (int k = 0; k < paths[i].length; ++k)
            System.out.println(paths[i][k]);
          System.out.println(classToLoad[i]);
          e.printStackTrace();
          System.out.println(e.getMessage());
          throw e;
        }
        catch( IllegalArgumentException ex )
        {
          for (int k = 0; k < paths[i].length; ++k)
            System.out.println(paths[i][k]);
          System.out.println(classToLoad[i]);
          ex.printStackTrace();
          System.out.println(ex.getMessage());
          throw ex;
        }

        Class[] argsClass = new Class[argsDesc[i].length];
        for (int k = 0; k < argsDesc[i].length; ++k)
          argsClass[k] = argsDesc[i][k].getArgClass();

        Method runMethod = null;
        try
        {
          // getMethod finds only public methods, matching the parameter types exactly as
          // configured.
          runMethod = runClass.getMethod(method[i], argsClass);
        }
        catch( NoSuchMethodException ex )
        {
          for (int k = 0; k < paths[i].length; ++k)
            System.out.println(paths[i][k]);
          System.out.println(classToLoad[i]);
          System.out.println(method[i]);
          Method[] methodsAv = runClass.getMethods();
          System.out.println("MethodsAvailable");
          for (int k = 0; k < methodsAv.length; ++k)
            System.out.println(methodsAv[k].getName());
          ex.printStackTrace();
          throw ex;
        }

        Object[] args = new Object[argsDesc[i].length];
        for (int k = 0; k < argsDesc[i].length; ++k)
          args[k] = argsDesc[i][k].getArgVal();

        // The method is called with a null target, so it must be static. Its result is cast to
        // Boolean, so it must return a Boolean, or void, which gives null.
        Boolean ret_Val = (Boolean) runMethod.invoke(null, args);
      }
    }
  }

  /**
   * Parameter types for main are taken from the runtime classes of the values. To match
   * main(String[]), the argument must be a String[], which needs at least two values after the
   * class name in its ArgN entry.
   */
  private void startJar( String path, Object[] args ) throws Exception
  {
    Exception newE = null;
    URL url = null;
    try
    {
      if (!path.startsWith("file:"))
        path = "file:" + path;

      url = new URL(path);
    }
    catch( MalformedURLException ex )
    {
      throw ex;
    }

    TLocJarClassLoader jarLdr = new TLocJarClassLoader(url);
    Method main = null;
    Class mainClass = null;
    try
    {
      String mclass = jarLdr.getMainClassName();
      String classPath = jarLdr.getClassPath();
      // Class-Path entries are separated by single spaces; a missing Class-Path attribute leaves
      // classPath null, which gives no extra entries.
      String[] classPaths = classPath == null ? new String[0] : classPath.split("[ ]");
      URL[] classPathsUrl = new URL[classPaths.length + 1];
      // The jar itself comes first, so its classes are found before those in Class-Path jars.
      classPathsUrl[0] = url;
      for (int i = 0; i < classPaths.length; ++i)
      {
        String curPath = classPaths[i];
        if (!curPath.startsWith("file:"))
          curPath = "file:" + curPath;
        // Each entry is resolved against the jar's URL: with jar "file:/app/x.jar", the entry
        // "lib/y.jar" becomes "file:lib/y.jar" and then "file:/app/lib/y.jar".
        URL curUrl = new URL(url, curPath);
        classPathsUrl[i + 1] = curUrl;
      }

      URLClassLoader ldr = new TLocClassLoader(classPathsUrl);
      mainClass = ldr.loadClass(mclass);
      Class[] argsClasses = new Class[args.length];
      for (int i = 0; i < args.length; ++i)
        argsClasses[i] = args[i].getClass();
      main = mainClass.getMethod("main", argsClasses);
    }
    catch( Throwable e )
    {
      e.printStackTrace();
      newE = new Exception(e.getMessage(), e);
      throw newE;
    }
    // Called outside the try, so an exception thrown by main comes back wrapped in
    // InvocationTargetException and is not wrapped again.
    main.invoke(null, args);
  }

  private static URLClassLoader getURLClassLoader( final URL[] classPathUrl )
  {
    URLClassLoader ldr = new TLocClassLoader(classPathUrl);

    return ldr;
  }

  private static URLClassLoader getURLClassLoader( final URL classPathUrl )
  {
    URLClassLoader ldr = new TLocClassLoader(new URL[]
    {classPathUrl});

    return ldr;
  }
}
