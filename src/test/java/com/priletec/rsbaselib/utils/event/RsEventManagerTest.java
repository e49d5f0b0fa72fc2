/*
 * Checks the event manager singleton. Listeners are keyed by event key and sub key. A listener
 * registered twice still gets one call, and a listener for another sub key gets nothing. After
 * unregistering, only the remaining listeners are called. Each listener records name:subKey:count
 * into one shared list, so both the count and the order of deliveries show in a single string.
 */
package com.priletec.rsbaselib.utils.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RsEventManagerTest {
    private static final String KEY = RsEventConstants.Message.EVENT_MSG_NOTIFICATION;
    private static final String SUB = RsEventConstants.Message.EVENT_SUB_KEY_MSG_UNREAD_CHANGED;
    private final List<String> got = new ArrayList<>();

    private IRsEventNotification listener(String name) {
        // The recorded value is the unread count taken from the param map, e.g.
        // "a:unread_count_changed:3".
        return (key, subKey, param) -> got.add(name + ":" + subKey + ":" + param.get(RsEventConstants.Message.MSG_UNREAD_COUNT));
    }

    @Test
    public void eventsReachTheirListenersOnce() {
        RsEventManager events = RsEventManager.Companion.getInstance();
        IRsEventNotification a = listener("a"), b = listener("b"), other = listener("other");
        events.registerEvent(KEY, SUB, a);
        events.registerEvent(KEY, SUB, b);
        events.registerEvent(KEY, SUB, a); // twice: still one delivery
        events.registerEvent(KEY, "other_sub", other);
        events.notifyEvent(KEY, SUB, Collections.singletonMap(RsEventConstants.Message.MSG_UNREAD_COUNT, 3));
        // The expected string has a before b, the order they were first registered, and no entry
        // for the other sub key.
        assertEquals("[a:unread_count_changed:3, b:unread_count_changed:3]", got.toString());

        got.clear();
        events.unRegisterEvent(KEY, SUB, a);
        events.notifyEvent(KEY, SUB, Collections.singletonMap(RsEventConstants.Message.MSG_UNREAD_COUNT, 0));
        // An empty sub key reaches no listener, so it does not act as a wildcard for the key.
        events.notifyEvent(KEY, "", Collections.singletonMap(RsEventConstants.Message.MSG_UNREAD_COUNT, 9));
        assertEquals("[b:unread_count_changed:0]", got.toString());
    }
}
