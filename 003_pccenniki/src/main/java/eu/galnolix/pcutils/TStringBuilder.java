package eu.galnolix.pcutils;

/** StringBuilder składany z wielu części naraz. */
public class TStringBuilder {

	private final StringBuilder builder = new StringBuilder();

	public TStringBuilder(Object... parts) {
		append(parts);
	}

	public TStringBuilder append(Object... parts) {
		if (parts != null) {
			for (Object p : parts) {
				builder.append(p);
			}
		}
		return this;
	}

	public StringBuilder getBuilder() {
		return builder;
	}

	public int length() {
		return builder.length();
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
