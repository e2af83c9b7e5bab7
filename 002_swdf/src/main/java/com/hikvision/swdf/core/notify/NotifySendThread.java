/*
 * Runs a single background thread that takes event names from a bounded queue and submits one task
 * per currently registered listener to its own fixed pool. That pool is sized from the same
 * setting as NotifyManager's. Callers get the thread through getInstance, which starts it, and
 * enqueue events with addToQueue.
 */
package com.hikvision.swdf.core.notify;

import com.ivms6.core.util.cm.ConfigManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事件通知发送线程
 * @ClassName NotifySendThread
 */
public class NotifySendThread extends Thread {

    private static final Logger log = LoggerFactory.getLogger(NotifySendThread.class);

    /**
     * Holds at most 50 pending events; add throws IllegalStateException once the queue is full.
     */
    private static LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>(50);

    private static NotifySendThread instance = new NotifySendThread();

    private static ExecutorService executor = null;

    static {
        // An empty or non-numeric setting falls back to 10 threads.
        String configThreadCount = ConfigManager.getConfiguration("thread-config", "notify.thread.count");

        if (StringUtils.isEmpty(configThreadCount) || !StringUtils.isNumeric(configThreadCount)) {
            configThreadCount = "10";
        }
        executor = Executors.newFixedThreadPool(Integer.parseInt(configThreadCount));
    }

    /**
     * constructor
     */
    private NotifySendThread() {

        super();
    }

    /**
     * 获取唯一实例
     * @return NotifySendThread
     */
    public static synchronized NotifySendThread getInstance() {
        // The instance is created at class load but started only here, on the first call.
        if (!instance.isAlive()) {
            instance.start();
        }
        return instance;
    }

    /**
     * 加入队列
     * @param event  
     *            void
     */
    public synchronized void addToQueue(String event) {
        log.debug("try add a event.{}", event);
        // Synchronized so the check and the add act as one step; an event already waiting is not
        // queued twice, though one already taken can be queued again.
        if (!queue.contains(event)) {
            log.debug("add a listener.{}", event);
            queue.add(event);
        }
    }

    /**
     * @return executor
     */
    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        while (true) {
            try {
                // take blocks until an event arrives, and listeners are looked up only at dispatch
                // time.
                final String event = queue.take();
                if (event == null) {
                    continue;
                }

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

            } catch (Exception e) {
                // Catching here keeps the loop alive after a failed dispatch, such as the pool
                // rejecting a task.
                log.error("NotifySendThread run exception", e);
            }
        }

    }
}
