/*
 * Static debugging aids: two boolean constants, a method that does nothing, methods that print a
 * value or a fixed marker message to standard output, and two methods that always throw
 * UdrException with a fixed message.
 */
package pl.com.galnolix.helper;

import pl.com.galnolix.udr.UdrException;

public class TDebugHelper {
	public static final boolean TRUE = true;
	public static final boolean FALSE = false;
	
	public static void rememberMethod() {
	}
		
	public static void println(Object msg) {
		System.out.println(msg);
	}
	
	public static void methodCommented(String msg) {
		System.out.println("[TDebugHelper] methodCommented: "+msg);
	}
	
	public static void methodNotFullImplemented() {
		System.out.println("[TDebugHelper] methodNotFullImplemented");
	}
	
	public static void checkFunctionBeforeCommit() {		
		System.out.println("[TDebugHelper] check method before commit");
	}
	
	public static void noCommit() {
		System.out.println("Plik niepotrzebnie za commitowany !");
	}
	
	public static void throwUdrException() throws UdrException {
		throw new UdrException("[TDebugHelper] throw UdrException");
	}
	
	public static void throwException() throws UdrException {
		throw new UdrException("[TDebugHelper] throw Exception");
	}	
}
