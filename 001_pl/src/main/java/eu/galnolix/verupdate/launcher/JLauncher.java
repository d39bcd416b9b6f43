/*
 * Runs a list of static methods named in a configuration file, each loaded from its own set of
 * jars. The constructor first reads every task's class, method, string arguments and class path,
 * and turns each class path entry into a jar: file URL. Only after that, task by task in order, it
 * builds a child-first loader, loads the class and finds the public method whose parameter count
 * matches the number of String arguments. It then invokes that method statically. An exception in
 * one task stops all tasks after it.
 */
package eu.galnolix.verupdate.launcher;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheckException;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;

public class JLauncher {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			return;
		}
		new JLauncher(args[0]);
	}
	
	/**
	 * Child-first rule: pl.com.galnolix classes come from the task's own jars, all other names
	 * from the parent loader.
	 */
	private static class TLocClassLoader extends URLClassLoader {

		public TLocClassLoader(URL[] urls) {
			super(urls);
		}

		protected synchronized Class<?> loadClass(String name,
				boolean resolve) throws ClassNotFoundException {
			Class<?> c = null;
			if (name.startsWith("pl.com.galnolix")) {
				c = findClass(name);
				if (resolve)
					resolveClass(c);

			} else {
				c = super.loadClass(name, resolve);
			}
			return c;
		}

	}
	
	private static URLClassLoader getURLClassLoader(URL[] url) {
		return new TLocClassLoader(url);
	}
	
	private static URLClassLoader getURLClassLoader(URL url) {
		return new TLocClassLoader(new URL[]{url});
	}
	
	
	public JLauncher(String configPath) throws Exception {
		IConfigParamController configParamController = AppConfigFactory.createConfigParamController(configPath);
		// The task count comes from section "Tasks", key "TaskNum", with a default of 1. The tasks
		// are then read from sections "Task0" up to "Task" plus the count minus one.
		int tasks = configParamController.readParamAsIntWithDefault("Tasks", "TaskNum", 1);
		String[] taskClassMethod = new String[tasks];
		String[] taskClassSubject = new String[tasks];
		String[][] taskClassArgs = new String[tasks][];
		String[][] taskClassClassPath = new String[tasks][];
		URL[][] taskClassMethodURL = new URL[tasks][];
		
		for (int j=0; j<tasks; j++) {
			String taskId = "Task"+j;
			String taskCMKey = "Class";
			taskClassMethod[j] = configParamController.readParamAsString(taskId, taskCMKey);
			String taskSBKey = "Method";
			taskClassSubject[j] = configParamController.readParamAsString(taskId, taskSBKey);
			String taskArgsKey = "Args";
			taskClassArgs[j] = configParamController.readParamAsStrings(taskId, taskArgsKey);
			String taskClassPathKey = "Classpath";
			taskClassClassPath[j] = configParamController.readParamAsStrings(taskId, taskClassPathKey);
			
			// Each entry becomes a jar: URL, e.g. "lib/a.jar" gives "jar:file:lib/a.jar!/". A
			// malformed entry aborts the run before any task has started.
			URL[] curl = taskClassMethodURL[j] = new URL[taskClassClassPath[j].length];
			for (int i=0; i<taskClassClassPath[j].length; i++) {
				String path = taskClassClassPath[j][i];
				final String urlPrefix = "file:";
				if (path.startsWith(urlPrefix) == false) {
					path = urlPrefix + path;
				}
				try {
					URL url = new URL(path);
					curl[i] = new URL(url, "jar:"+url+"!/");
				} catch (MalformedURLException e) {
					throw new DynaVerCheckException("Niewłaściwa specyfikacja url: "+path, e);
				}
			}
		}
		for (int i=0; i<tasks; i++) {
			
			URLClassLoader classLoader = getURLClassLoader(taskClassMethodURL[i]);
			
			Class taskClass = null;
			try {
				taskClass = classLoader.loadClass(taskClassMethod[i]);
			} catch (ClassNotFoundException e) {
				// Prints the searched class path entries and the class name before rethrowing.
				for (int j=0; j<taskClassClassPath[i].length; j++) {
					System.out.println(taskClassClassPath[i][j]);
				}
				System.out.println(taskClassMethod[i]);
				e.printStackTrace();
				System.out.println(e.getMessage());
				throw e;
			} catch (IllegalArgumentException e) {
				for (int j=0; j<taskClassClassPath[i].length; j++) {
					System.out.println(taskClassClassPath[i][j]);
				}
				System.out.println(taskClassMethod[i]);
				e.printStackTrace();
				System.out.println(e.getMessage());
				throw e;
			}

			// One String parameter per configured argument; for example, two Args values select
			// method(String, String).
			Class[] paramTypes = new Class[taskClassArgs[i].length]; 
			for (int j=0; j<taskClassArgs[i].length; j++) {
				paramTypes[j] = Class.forName("java.lang.String");
			}
			Method method = null;
			try {
				method = taskClass.getMethod(taskClassSubject[i], paramTypes);
			} catch (NoSuchMethodException e) {
				for (int j=0; j<taskClassClassPath[i].length; j++) {
					System.out.println(taskClassClassPath[i][j]);
				}
				System.out.println(taskClassMethod[i]);
				System.out.println(taskClassSubject[i]);
				// Lists the name of every public method so the output shows what the class
				// actually offers.
				Method[] methods = taskClass.getMethods();
				System.out.println("MethodsAvailable");
				for (int j=0; j<methods.length; j++) {
					System.out.println(methods[j].getName());
				}
				e.printStackTrace();
				throw e;
			}
			Object[] args = new Object[taskClassArgs[i].length];
			for (int j=0; j<taskClassArgs[i].length; j++) {
				args[j] = taskClassArgs[i][j];
			}

			// The target is null, so the method must be static. Its result is cast to Boolean, so
			// it must return boolean, Boolean or void.
			Boolean success = (Boolean)method.invoke(null, args);
		}

	}
}
