package com.hikvision.swdf;

import com.hikvision.swdf.core.notify.AbstractNotifyListener;
import com.hikvision.swdf.core.notify.NotifyBo;
import com.hikvision.swdf.core.notify.NotifyManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * a local listener as an application writes one: on each event it reads its own messages
 */
public class RecordingListener extends AbstractNotifyListener {

    /** listener id -> events received */
    public static final Map<String, List<String>> EVENTS = new ConcurrentHashMap<String, List<String>>();

    /** listener id -> messages read on the last event */
    public static final Map<String, List<NotifyBo>> READ = new ConcurrentHashMap<String, List<NotifyBo>>();

    @Override
    public void notifys(String event) {
        // Reads its own stored messages at the moment of notification, replacing the previous
        // read.
        READ.put(getIdentify(), NotifyManager.queryNotify(getIdentify()));
        // putIfAbsent keeps a single list per listener when deliveries arrive on several threads.
        // The copy-on-write list lets count iterate while events are added.
        EVENTS.putIfAbsent(getIdentify(), new CopyOnWriteArrayList<String>());
        EVENTS.get(getIdentify()).add(event);
    }

    public static int count(String listener, String event) {
        int count = 0;
        // An unknown listener counts as zero.
        for (String e : EVENTS.containsKey(listener) ? EVENTS.get(listener) : new CopyOnWriteArrayList<String>()) {
            count += e.equals(event) ? 1 : 0;
        }
        return count;
    }

    /** waits until the listener has received the event n times, then a moment more for repeats */
    public static int await(String listener, String event, int n) throws InterruptedException {
        // Polls every 50 ms for up to 100 rounds, about 5 seconds. The extra 200 ms then lets a
        // duplicate delivery show up in the returned count, so callers can assert an exact number.
        for (int i = 0; i < 100 && count(listener, event) < n; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        return count(listener, event);
    }
}
