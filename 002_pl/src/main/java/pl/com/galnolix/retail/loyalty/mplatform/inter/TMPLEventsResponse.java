package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the get_events reply: the events sit under "events", in the same form that
 * confirm_events sends back; a reply without the key has no events.
 */
public class TMPLEventsResponse {

	private List<TMPLEvent> mplEvents= new ArrayList<TMPLEvent>();

	public TMPLEventsResponse(JSONObject ajson) {
		JSONArray vJsonEvents= ajson.optJSONArray("events");
		if (vJsonEvents != null) {
			for (int i= 0; i < vJsonEvents.length(); i++) {
				mplEvents.add(new TMPLEvent(vJsonEvents.getJSONObject(i)));
			}
		}
	}

	public List<TMPLEvent> getMplEvents() {
		return mplEvents;
	}

}
