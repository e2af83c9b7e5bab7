/*
 * Keeps a static registry of event names and their listeners, plus a per-thread set of pending
 * event names. Callers fill that set with addNotify or addNotifyEvent, then flush it with
 * sendNotify or drop it with cancelNotify. addNotify also stores one copy of each message per
 * current listener through a persistence service found by name on first use. sendNotify hands each
 * listener of each pending event to a fixed thread pool, so listeners run asynchronously. At most
 * once per ten hours it also starts a pool task that asks the persistence service which events to
 * resend and sends them.
 */
package com.hikvision.swdf.core.notify;

import com.hikvision.swdf.core.ServiceLocator;
import com.ivms6.core.util.BeanUtils;
import com.ivms6.core.util.CollectionUtils;
import com.ivms6.core.util.StringUtils;
import com.ivms6.core.util.cm.ConfigManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息通知管理类 实现类似observer观察者模式的数据通知，消息缓存，load批量提交监听者执行
 * @ClassName NotifyManager
 */
public class NotifyManager {

    private static Logger log = LoggerFactory.getLogger(NotifyManager.class);

    /**
     * 消息类别列表
     */
    private static List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * Checked by sendNotify and sendNotify0 before any listener is scheduled; while false, pending
     * events are still cleared from the thread, so they are dropped rather than kept for later.
     */
    private static boolean ENABLE = true;

    /**
     * 消息监听者缓存
     */
    private static Map<String, List<Notifiable>> listenersMap = new ConcurrentHashMap<String, List<Notifiable>>();

    private static ExecutorService executor = null;

    /**
     * Time in milliseconds of the last resend check; starting at 0 makes the first sendNotify
     * after class loading schedule one.
     */
    private static long lastResend = 0;

    /**
     * 重发间隔，10小时
     */
    private static long resendTime = 1000 * 60 * 60 * 10;

    static {

        // Pool size comes from the thread-config setting; an empty or non-numeric value falls back
        // to 10 threads, so "4" gives 4 and "abc" gives 10.
        String configThreadCount = ConfigManager.getConfiguration("thread-config", "notify.thread.count");
        if (StringUtils.isEmpty(configThreadCount) || !StringUtils.isNumeric(configThreadCount)) {
            configThreadCount = "10";
        }
        executor = Executors.newFixedThreadPool(Integer.parseInt(configThreadCount));
    }

    /**
     * 运行期间事件记录，多线程编程需要单独新增
     */
    private static ThreadLocal<Set<String>> notifyMsg = new ThreadLocal<Set<String>>();

    /**
     * Looked up lazily by getNotifyPersistence and kept once a lookup returns non-null.
     */
    private static INotifyPersistence notifyPersistence;

    /**
     * 禁用消息发送
     */
    public static void disableNotify() {
        log.info("disable notify.");
        ENABLE = false;
    }

    /**
     * 启用消息
     */
    public static void enableNotify() {
        log.info("enable notify.");
        ENABLE = true;
    }

    /**
     * Checks the event-name list, not listenersMap; createNotifier and removeNotifier keep the two
     * in step.
     */
    public static boolean isNotifierExist(String notifierType) {
        return events.contains(notifierType);
    }

    /**
     * Synchronized so the existence check and both adds act as one step; a second call with the
     * same name throws instead of replacing the listener list. The list is copy-on-write so
     * sendNotify can iterate it while listeners are added or removed.
     */
    public static synchronized boolean createNotifier(String event) throws NotifierRegistedException {
        if (isNotifierExist(event)) {
            throw new NotifierRegistedException("notifier '" + event + "' is exist.");
        }

        events.add(event);
        List<Notifiable> list = new CopyOnWriteArrayList<Notifiable>();
        listenersMap.put(event, list);
        log.info("notifier '" + event + "' is created.");
        return true;
    }

    /**
     * Drops the name together with its whole listener list, so listeners must register again if
     * the event is recreated; returns true even for an unknown name.
     */
    public static synchronized boolean removeNotifier(String event) {
        events.remove(event);
        listenersMap.remove(event);
        return true;
    }

    /**
     * Creates the event on first use and treats an existing one as normal, so callers need not
     * call createNotifier first. Duplicates are found with the listener's equals, and a duplicate
     * returns false without adding a second entry.
     */
    public static synchronized boolean registerListener(String event, Notifiable listener) {
        try {
            createNotifier(event);
        } catch (NotifierRegistedException e) {
            log.debug("duplicate event：" + event);
        }

        List<Notifiable> list = listenersMap.get(event);
        if (list.contains(listener)) {
            log.info("listener has been registed." + listener);
            return false;
        }
        list.add(listener);
        log.info("listener '" + listener + "' is registed. the notifier is " + event);
        return true;
    }

    /**
     * Removes by equals and returns true whether or not the event or the listener was found.
     */
    public static synchronized boolean unRegisterListener(String event, Notifiable listener) {
        List<Notifiable> notify = listenersMap.get(event);
        if (notify != null) {
            notify.remove(listener);
        }
        return true;
    }

    /**
     * Removes only the first listener whose identify equals listenerId, and listeners with a null
     * identify never match. Returns false only when the event is unknown, true even if nothing
     * matched.
     */
    public static synchronized boolean unRegisterListener(String event, String listenerId){
        List<Notifiable> notifys = listenersMap.get(event);
        if (notifys == null) {
            return false;
        }
        Notifiable deleteOne = null;
        for (Notifiable notify : notifys) {
            if (notify.getIdentify() != null && notify.getIdentify().equals(listenerId)) {
                deleteOne = notify;
                break;
            }
        }

        if (deleteOne != null) {
            notifys.remove(deleteOne);
        }

        return true;
    }

    /**
     * Returns the live list for the event, or null if it was never created; callers in this class
     * treat null as no listeners.
     */
    public static List<Notifiable> getNotifiier(String event) {
        return listenersMap.get(event);
    }

    /**
     * 发送消息通知
     */
    public static void sendNotify() {
        
        // Read before the try so the finally block can still pass the same set to resendNotify
        // after the ThreadLocal is cleared.
        final Set<String> eventList = notifyMsg.get();
        
        try {
            if (!ENABLE) {
                log.info("notify is disable.");
                return;
            }

            // Null or empty means nothing was added on this thread since its last send or cancel.
            if (CollectionUtils.isEmpty(eventList)) {
                return;
            }

            log.info("send all notify:" + eventList.size());
            for (final String event : eventList) {
                log.info("send a notify:" + event);
                List<Notifiable> observers = NotifyManager.getNotifiier(event);
                if (observers == null) {
                    continue;
                }
                for (final Notifiable o : observers) {
                    // One pool task per listener per event: with events A and B and two listeners
                    // each, four tasks are queued, and this method returns without waiting for
                    // them.
                    executor.execute(new Runnable() {
                        public void run() {
                            log.info("send a notify:" + event + ",listener:" + o.getClass().getName());
                            o.notifys(event);
                        }
                    });
                }
            }

        } finally {
            // Cleared on every path, including the disabled and empty ones, so events do not carry
            // over into this thread's next send.
            notifyMsg.remove();
            // Runs on every call, so ordinary sends drive the resend check; the events just sent
            // are passed so the resend task skips them.
            resendNotify(eventList == null ? Collections.<String>emptySet() : eventList);
        }

    }

    /**
     * 发送当前线程缓存的消息，不触发重发
     */
    private static void sendNotify0() {

        // Unlike sendNotify this never calls resendNotify, so a resend cannot trigger another
        // resend.
        try {
            if (!ENABLE) {
                log.info("notify is disable.");
                return;
            }

            final Set<String> eventList = notifyMsg.get();
            if (CollectionUtils.isEmpty(eventList)) {
                return;
            }

            log.info("send all notify:" + eventList.size());
            for (final String event : eventList) {
                log.info("send a notify:" + event);
                List<Notifiable> observers = NotifyManager.getNotifiier(event);
                if (observers == null) {
                    continue;
                }
                for (final Notifiable o : observers) {
                    executor.execute(new Runnable() {
                        public void run() {
                            log.info("send a notify:" + event + ",listener:" + o.getClass().getName());
                            o.notifys(event);
                        }
                    });
                }
            }

        } finally {
            // Clears the pool thread's set so resent events are not carried into its next task.
            notifyMsg.remove();
        }

    }

    /**
     * 根据数据库的结果，判断需要重发的事件是否需要重发，需要重发的会添加到批量处理集合中
     * @param eventList  
     *            void
     */
    private static synchronized void resendNotify(final Set<String> eventList) {

        final long now = System.currentTimeMillis();
        // Synchronized so only one caller passes this check per window. With resendTime 36,000,000
        // ms the first call passes against lastResend 0; later, a call at lastResend + 36,000,000
        // fails and one at lastResend + 36,000,001 passes.
        if ((now - resendTime) > lastResend) {
            // Set before the task runs, so the window starts even if the query later fails.
            lastResend = now;
            executor.execute(new Runnable() {

                public void run() {
                    log.info("start query resend notify.");
                    List<String> events = getNotifyPersistence().queryReSendNotify();
                    if (CollectionUtils.isEmpty(events)) {
                        log.info("no event 4 resend.");
                        return;
                    }
                    for (String event : events) {
                        // Skips events that the triggering sendNotify has already dispatched.
                        if (eventList.contains(event)) {
                            continue;
                        }
                        log.info("add resend event:{}", event);
                        // Adds to this pool thread's own ThreadLocal set, which sendNotify0 then
                        // flushes on the same thread.
                        NotifyManager.addNotifyEvent(event);
                    }
                    NotifyManager.sendNotify0();
                }
            });
        }

    }

    /**
     * 清理当前线程待发送的消息
     */
    public static boolean cancelNotify() {
        // Always returns true; the log line appears only when events were actually pending.
        if (!CollectionUtils.isEmpty(notifyMsg.get())) {
            log.info("clear all notify.");
        }
        notifyMsg.remove();
        return true;
    }

    /**
     * 加入消息通知事件，并为每个监听者持久化消息内容
     * @param event  
     *            void
     *  @param notify
     *  消息内容
     */
    public static void addNotify(String event, NotifyBo notify) {
        log.info("add a notify:" + event);
        Set<String> eventList = notifyMsg.get();
        // The event is recorded for this thread even when it has no listeners or its notifier was
        // never created.
        if (eventList == null) {
            eventList = new HashSet<String>();
        }
        eventList.add(event);
        // Set on the caller's message before cloning so every copy carries the event name.
        notify.setEvent(event);
        notifyMsg.set(eventList);

        // Listeners are read now, so one registered after this call gets no stored copy, though
        // sendNotify may still notify it.
        List<Notifiable> observers = NotifyManager.getNotifiier(event);

        if (!CollectionUtils.isEmpty(observers)) {
            // 为每个监听者拷贝一份消息并持久化
            for (Notifiable observer : observers) {
                try {
                    // Each listener gets its own copy tagged with its identify, giving one
                    // persisted copy per listener for the same message; a failure on one listener
                    // is logged and the loop moves on to the next.
                    NotifyBo splitNotify = (NotifyBo) BeanUtils.cloneBean(notify);
                    splitNotify.setListener(observer.getIdentify());
                    getNotifyPersistence().persist(splitNotify);
                } catch (IllegalAccessException e) {
                    log.error("persist notify data error.", e);
                } catch (InstantiationException e) {
                    log.error("persist notify data error.", e);
                } catch (InvocationTargetException e) {
                    log.error("persist notify data error.", e);
                } catch (NoSuchMethodException e) {
                    log.error("persist notify data error.", e);
                }
            }
        }
    }

    /**
     * 加入消息通知事件，不缓存内容 void
     * @param event
     *            事件名称
     */
    public static void addNotifyEvent(String event) {
        log.info("add a notify:" + event);
        Set<String> eventList = notifyMsg.get();
        // Unlike addNotify this also replaces an existing empty set; either way the result is a
        // set holding the event.
        if (CollectionUtils.isEmpty(eventList)) {
            eventList = new HashSet<String>();
        }
        eventList.add(event);
        notifyMsg.set(eventList);

    }

    /**
     * 批量加入消息通知
     * @param event
     * @param notifyList  
     *            void
     */
    public static void addNotify(String event, List<NotifyBo> notifyList) {
        // A null or empty list adds nothing and records no event; otherwise each item goes through
        // addNotify, which records the event and persists copies per listener.
        if (CollectionUtils.isEmpty(notifyList)) {
            return;
        }
        for (NotifyBo notify : notifyList) {
            addNotify(event, notify);
        }
    }

    /**
     * 返回全部消息类别
     * @return List<String>
     */
    public static List<String> events() {
        // Returns the live list, so adding to it registers a name without creating a listenersMap
        // entry.
        return events;
    }

    /**
     * 获取消息持久化服务
     * @return
     * INotifyPersistence
     */
    private static INotifyPersistence getNotifyPersistence() {
        // A null lookup result is not kept, so the lookup repeats on the next call.
        if (notifyPersistence == null) {
            notifyPersistence = (INotifyPersistence) ServiceLocator.findService("notifyPersistence");
        }
        return notifyPersistence;
    }

    /**
     * 查询值
     * @param key
     * @return List<NotifyBo>
     */
    public static List<NotifyBo> queryNotify(String key, String listener) {
        // Every query and delete below delegates to the persistence service, which is looked up on
        // first use.
        return getNotifyPersistence().queryNotify(key, listener);
    }

    /**
     * 带分页查询值
     * @param key
     * @return List<NotifyBo>
     */
    public static List<NotifyBo> queryNotify(String key, String listener, int start, int limit) {
        return getNotifyPersistence().queryNotify(key, listener, start, limit);
    }

    /**
     * 根据监听者ID查询消息
     * @param listener
     * @return List<NotifyBo>
     */
    public static List<NotifyBo> queryNotify(String listener) {
        return getNotifyPersistence().queryNotify(listener);
    }

    /**
     * 根据监听者ID分页查询消息
     * @param listener
     * @return List<NotifyBo>
     */
    public static List<NotifyBo> queryNotify(String listener, int start, int limit) {
        return getNotifyPersistence().queryNotify(listener, start, limit);
    }

    /**
     * 根据dataid删除
     * @param id
     * @return void
     */
    public static void deleteNotifyById(Long id) {
        getNotifyPersistence().deleteNotifyById(id);
    }

    /**
     * 根据多个dataid删除
     * @param ids
     * @return void
     */
    public static void deleteNotifyByIds(List<Long> ids) {
        getNotifyPersistence().deleteNotifyByIds(ids);
    }

    /**
     * @return executor
     */
    public static ExecutorService getExecutor() {
        // The same pool that runs listener tasks and the resend query.
        return executor;
    }

    /**
     * @return enable
     */
    public static boolean isEnable() {
        return ENABLE;
    }

    /**
     * @return events
     */
    public static List<String> getEvents() {
        return events;
    }

    /**
     * @return listenersMap
     */
    public static Map<String, List<Notifiable>> getListeners() {
        // Returns the live map, not a copy; changes made through it change which listeners
        // sendNotify reaches.
        return listenersMap;
    }

}
