/*
 * Sends one of three survey analytics events to both the Amplitude and Appboy calls. The event
 * kind decides the Selection property, and that property is built from the two public text fields.
 */
package com.dalviza.melribex.metrics.events;

import com.dalviza.melribex.metrics.AbstractMetricsEvent;

import java.util.HashMap;
import java.util.Map;

public class SurveyEvent extends AbstractMetricsEvent {

        /**
         * Read only for Clicked, and ignored whenever otherText is non-null.
         */
        public String selection = null;

        public String otherText = null;

        private final Event event;

        public SurveyEvent (Event event) {
                this.event = event;
        }

        @Override
        protected final void sendEvent () {
                Map<String, Object> map = new HashMap<>();
                // Shown sends an empty map. Clicked sends the selection, or "Other:" plus the free
                // text when otherText is set; for example, otherText "friend" gives
                // "Other:friend". Closed sends the fixed value "closed survey".
                switch (event) {
                        case Shown:
                                break;
                        case Clicked:
                                map.put("Selection", otherText == null ? selection : "Other:" + otherText);
                                break;
                        case Closed:
                                map.put("Selection", "closed survey");
                }

                String eventText = event.eventName;

                trackAmplitude(eventText, map);
                trackAppboy(eventText, map);
        }

        public enum Event {
                Shown("Source Survey Shown"),
                Clicked("Source Survey Clicked"),
                Closed("Source Survey Clicked");

                public final String eventName;

                Event (String eventName) {
                        this.eventName = eventName;
                }
        }
}
