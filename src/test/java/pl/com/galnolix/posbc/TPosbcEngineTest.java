package pl.com.galnolix.posbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Silnik POSBC: zapytanie QueryStatus z lane'a przychodzi w kilku segmentach TCP.
 */
class TPosbcEngineTest {

	private static Object answer(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		return null;
	}

	private static <T> T stub(Class<T> type, java.util.function.Function<String, Object> values) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					Object v = values.apply(method.getName());
					return v != null ? v : answer(method.getReturnType());
				}));
	}

	private static byte[] frame(String xml) {
		byte[] body = ("soeps~Session-Id=1|Message-Type=REQ|~" + xml).getBytes(StandardCharsets.UTF_8);
		byte[] res = new byte[body.length + 4];
		res[0] = (byte) (body.length >>> 24);
		res[1] = (byte) (body.length >>> 16);
		res[2] = (byte) (body.length >>> 8);
		res[3] = (byte) body.length;
		System.arraycopy(body, 0, res, 4, body.length);
		return res;
	}

	/** Strumien oddajacy najwyzej 20 bajtow na jedno read, jak gniazdo TCP przy kilku segmentach. */
	private static InputStream inSegments(byte[] data) {
		ByteArrayInputStream all = new ByteArrayInputStream(data);
		return new InputStream() {
			@Override
			public int read() {
				return all.read();
			}

			@Override
			public int read(byte[] b, int off, int len) {
				return all.read(b, off, Math.min(len, 20));
			}
		};
	}

	@Test
	void queryStatusSentInSegmentsIsAnsweredWithVersion() throws Exception {
		IPOSApplication.IQueryStatusResponse status = stub(IPOSApplication.IQueryStatusResponse.class, name -> {
			switch (name) {
				case "getStatus": return IPOSApplication.IQueryStatusResponse.EPosbcStatus.INITIALIZED;
				case "getVersion": return 7;
				case "getRelease": return 2;
				case "getDescription": return "test";
				default: return null;
			}
		});
		IPOSApplication appl = stub(IPOSApplication.class, name -> "queryStatus".equals(name) ? status : null);
		IEventJournal log = stub(IEventJournal.class, name -> null);
		IPosbcEngine engine = TFactoryPosbc.createPosbc(log, appl, 1);

		Method receive = engine.getClass().getDeclaredMethod("receiveXMLPacket", InputStream.class);
		receive.setAccessible(true);
		Method consume = engine.getClass().getDeclaredMethod("consumeXMLRequest", IXMLElement.class, InputStream.class, OutputStream.class);
		consume.setAccessible(true);

		String request = "<QueryStatus><QueryStatusRequest><RequestID>1</RequestID></QueryStatusRequest></QueryStatus>";
		byte[] one = frame(request);
		byte[] two = new byte[one.length * 2];
		System.arraycopy(one, 0, two, 0, one.length);
		System.arraycopy(one, 0, two, one.length, one.length);
		InputStream in = inSegments(two);

		IXMLElement first = (IXMLElement) receive.invoke(engine, in);
		assertNotNull(first, "pakiet w segmentach odrzucony");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		consume.invoke(engine, first, in, out);
		String response = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(response.contains("<POSBCVersion>") && response.contains("<Version>7</Version>"), response);

		// kolejny pakiet zaczyna sie tam, gdzie skonczyl sie pierwszy
		IXMLElement second = (IXMLElement) receive.invoke(engine, in);
		assertNotNull(second);
		assertEquals("QueryStatus", second.getName());
	}
}
