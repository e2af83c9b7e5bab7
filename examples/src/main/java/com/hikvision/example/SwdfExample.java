/*
 * Demonstrates the framework library. It starts a Spring context, queues and sends one
 * notification, and waits for a listener to read it. It then prints an error code and a small tree
 * as JSON.
 */
package com.hikvision.example;

import com.hikvision.swdf.core.notify.AbstractNotifyListener;
import com.hikvision.swdf.core.notify.NotifyBo;
import com.hikvision.swdf.core.notify.NotifyManager;
import com.hikvision.swdf.util.errorcode.ErrorCodeUtil;
import com.hikvision.swdf.util.tree.TreeNode;
import com.hikvision.swdf.util.tree.TreeUtils;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The framework library in use: notifications kept in PostgreSQL, an error code, a tree as JSON.
 */
public class SwdfExample {

    /**
     * Count of one, so the first notifys call releases main's wait.
     */
    static final CountDownLatch NOTIFIED = new CountDownLatch(1);

    /** registered from system.properties, section notify-regist */
    public static class PrintingListener extends AbstractNotifyListener {
        @Override
        public void notifys(String event) {
            // Reads the messages stored for this listener's identity and deletes each one after
            // printing, so a later call does not read it again.
            for (NotifyBo notify : NotifyManager.queryNotify(getIdentify())) {
                System.out.println(getIdentify() + " read " + event + ": " + notify.getKey() + "=" + notify.getValue());
                NotifyManager.deleteNotifyById(notify.getId());
            }
            // Counted down even when no message was found, so main stops waiting after any notifys
            // call.
            NOTIFIED.countDown();
        }
    }

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml");
        NotifyBo notify = new NotifyBo();
        notify.setKey("order-1");
        notify.setValue("created");
        // Only key and value are set; the event name is passed separately to addNotify.
        NotifyManager.addNotify("orderCreated", notify);
        NotifyManager.sendNotify();
        // Waits at most 10 seconds and ignores the result, so the program goes on whether or not
        // the listener ran.
        NOTIFIED.await(10, TimeUnit.SECONDS);

        System.out.println("error code of orderBiz.create: " + ErrorCodeUtil.getErrorCode("orderBiz", "create").getAllCode());
        // The root node has null in the second position, while a and b name root there. The node
        // returned by handleChildren is printed as the tree.
        TreeNode root = TreeUtils.handleChildren(Arrays.asList(new TreeNode("root", null, "Root"),
                new TreeNode("a", "root", "A"), new TreeNode("b", "root", "B")));
        System.out.println("tree: " + TreeUtils.toJson(root));
        // Closing the context shuts down its beans before the explicit exit.
        context.close();
        System.exit(0);
    }
}
