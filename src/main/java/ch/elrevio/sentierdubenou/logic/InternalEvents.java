/*
 * Defines the kinds of internal events and an event object that carries one kind plus any number
 * of untyped parameters. The constructor copies the parameters into the event's own list, and
 * toString renders the kind and the parameters as text.
 */
package ch.elrevio.sentierdubenou.logic;

import java.util.ArrayList;
import java.util.List;

public class InternalEvents {

	public enum EventKind {
		
		NO_NETWORK_CONTINUE,
		
		DATA_DOWNLOAD_PICTURES_CONFIRMED,
		DATA_DOWNLOAD_VIDEO,
		DATA_DOWNLOAD_VIDEOS_CONFIRMED,
		DATA_DOWNLOAD_SOUND,
		DATA_DOWNLOAD_SOUNDS_CONFIRMED,
	}

	public static class InternalStandardEvent {

		public EventKind eventKind;
		// We can pass anything (Object)
		public List<Object> params = new ArrayList<Object>();
		
		public InternalStandardEvent(EventKind eventKind) {
			this.eventKind = eventKind;
		}
		
		/**
		 * With no extra arguments Java picks the one-argument constructor instead; a null element
		 * is stored as it is.
		 */
		public InternalStandardEvent(EventKind eventKind, Object ...params) {
			this.eventKind = eventKind;
			
			for (Object param : params) {
				this.params.add(param);
			}
		}
		
		@Override
		public String toString() {
			// For example, kind DATA_DOWNLOAD_VIDEO with params "a", null and 3 renders
			// InternalStandardEvent[DATA_DOWNLOAD_VIDEO](a,null,3).
			String text = "InternalStandardEvent[" + eventKind.name() + "](";
			String params = "";
			
			for (Object param : this.params) {
				if (param == null) {
					params += "null";
				} else {
					params += param.toString();
				}
				params += ",";
			}
			// An event with no params renders empty parentheses, because there is no comma to
			// drop.
			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1); // eat comma
			}
			text += params + ")";
			return text;
		}
	}
	
}
