package pl.com.galnolix.keyboard;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;

/**
 * Nazwy klawiszy wirtualnych Javy (stałe VK_ z java.awt.event.KeyEvent, bez przedrostka "VK_"):
 * zamiana kodu klawisza na nazwę i nazwy na kod. Wielkość liter w nazwie nie ma znaczenia,
 * np. "Enter" i "ENTER" dają KeyEvent.VK_ENTER.
 */
public class TJavaVKNames {

	private static final String VK_PREFIX = "VK_";

	private static final HashMap<Integer, String> codeToName = new HashMap<Integer, String>();
	private static final HashMap<String, Integer> nameToCode = new HashMap<String, Integer>();

	static {
		for (Field f : KeyEvent.class.getFields()) {
			int mod = f.getModifiers();
			if (f.getName().startsWith(VK_PREFIX) && f.getType() == int.class && Modifier.isStatic(mod)) {
				try {
					int code = f.getInt(null);
					String name = f.getName().substring(VK_PREFIX.length());
					nameToCode.put(name, code);
					if (!codeToName.containsKey(code)) {
						codeToName.put(code, name);
					}
				} catch (IllegalAccessException e) {
					// stałe KeyEvent są publiczne
				}
			}
		}
	}

	/**
	 * Nazwa klawisza o podanym kodzie.
	 */
	public String cnv(int keyCode) throws EKeyboardException {
		String name = codeToName.get(keyCode);
		if (name == null) {
			throw new EKeyboardException("Nieznany kod klawisza: " + keyCode);
		}
		return name;
	}

	/**
	 * Kod klawisza o podanej nazwie.
	 */
	public int cnv(String keyName) throws EKeyboardException {
		Integer code = nameToCode.get(keyName.trim().toUpperCase(Locale.ENGLISH));
		if (code == null) {
			throw new EKeyboardException("Nieznana nazwa klawisza: " + keyName);
		}
		return code;
	}
}
