/*
 * Parses an event message: name and eventId are read directly, while params arrives as a JSON
 * document inside a string and is parsed a second time.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.HashMap;

import org.json.JSONObject;

public class TMPLEvent {

	private String name= null;
	private String eventId= null;
	private HashMap<String, String> params= new HashMap<String, String>();

	public TMPLEvent(JSONObject ajson) {
		// getString throws JSONException when name or eventId is missing, so construction fails
		// instead of leaving nulls.
		name= ajson.getString("name");
		eventId= ajson.getString("eventId");

		// A length over 2 skips an empty object such as {}, whose text is two characters.
		if (ajson.getString("params").length() > 2) {
			JSONObject vJsondPar= new JSONObject(ajson.getString("params"));

			// Only these four keys are copied; any other key in params is ignored, and a key
			// missing here is simply absent from the map.
			String vKey= "firmwareVersion";
			if (vJsondPar.has(vKey))
				params.put(vKey, vJsondPar.getString(vKey));

			vKey= "firmwareName";
			if (vJsondPar.has(vKey))
				params.put(vKey, vJsondPar.getString(vKey));

			vKey= "Version";
			if (vJsondPar.has(vKey))
				params.put(vKey, vJsondPar.getString(vKey));

			vKey= "Subversion";
			if (vJsondPar.has(vKey))
				params.put(vKey, vJsondPar.getString(vKey));

		}

	}

	public String getName() {
		return name;
	}

	public String getEventId() {
		return eventId;
	}

}
