/*
 * Tests that TrackDispatcher forwards each ad exposure to its TrackCallback as one
 * "tanx_exposer_sdk_trace" event. The event carries TrackCode.current(), the tracking URL and the
 * caller's own params map. A second dispatcher whose listener throws shows that the exception is
 * not passed on to the caller.
 */
package com.vellelor.cata.zyts.adtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Ad tracking: exposures reach the listener as trace events, and a failing listener stays quiet.
 */
public class TrackDispatcherTest {

    @Test
    public void exposureIsForwardedAsATraceEvent() {
        // Records the event name, code, URL and params. The other two callback arguments are not
        // checked.
        final List<Object[]> events = new ArrayList<>();
        TrackDispatcher dispatcher = new TrackDispatcher(new TrackCallback() {
            @Override
            public void onTrackEvent(String str, int i, Object obj, Object obj2, Object obj3, Map<String, Object> map) {
                events.add(new Object[]{str, i, obj, map});
            }
        });
        Map<String, Object> params = Collections.<String, Object>singletonMap("pid", "p1");
        dispatcher.reportExposure("https://track.example/imp", params);

        assertEquals(1, events.size());
        assertEquals("tanx_exposer_sdk_trace", events.get(0)[0]);
        assertEquals(TrackCode.current(), events.get(0)[1]);
        assertEquals("https://track.example/imp", events.get(0)[2]);
        // assertSame shows that the params map is handed over as the same instance.
        assertSame(params, events.get(0)[3]);

        new TrackDispatcher(new TrackCallback() {
            @Override
            public void onTrackEvent(String str, int i, Object obj, Object obj2, Object obj3, Map<String, Object> map) {
                throw new IllegalStateException("listener failed");
            }
        }).reportExposure("x", params);
        // the first dispatcher now reaches the new (failing) listener too; nothing is thrown
        dispatcher.reportExposure("y", params);
        // The count stays at 1 because the "y" exposure reached the failing listener, not the
        // recording one, and its exception was contained inside reportExposure.
        assertEquals(1, events.size());
    }
}
