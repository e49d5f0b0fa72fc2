// Stand-in for Tencent TUICore: an in-process event bus keyed by event and sub-event.
package com.tencent.qcloud.tuicore;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TUICore {
    private static final Map<String, List<ITUINotification>> EVENTS = new HashMap<>();

    public static synchronized void registerEvent(String key, String subKey, ITUINotification notification) {
        List<ITUINotification> list = EVENTS.computeIfAbsent(key + "\n" + subKey, k -> new ArrayList<>());
        if (!list.contains(notification)) list.add(notification);
    }

    public static synchronized void unRegisterEvent(String key, String subKey, ITUINotification notification) {
        List<ITUINotification> list = EVENTS.get(key + "\n" + subKey);
        if (list != null) list.remove(notification);
    }

    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        List<ITUINotification> list;
        synchronized (TUICore.class) {
            list = new ArrayList<>(EVENTS.getOrDefault(key + "\n" + subKey, new ArrayList<>()));
        }
        for (ITUINotification n : list) n.onNotifyEvent(key, subKey, param);
    }
}
