/*
 * Checks that one send delivers notifications still stored in notify_data as well as newly added
 * ones. e2 is added and then cancelled, e1 is added, and a single sendNotify must reach
 * recordingBean once for each of e1 and e2.
 */
package com.hikvision.swdf;

import static org.junit.Assert.assertEquals;

import com.hikvision.swdf.core.notify.NotifyBo;
import com.hikvision.swdf.core.notify.NotifyManager;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class NotifyResendTest {

    @Test
    public void sendsAgainWhatIsStillStored() throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("notify-test.xml");
        try {
            // Emptying the table first keeps rows from earlier runs out of the delivery counts.
            new JdbcTemplate((javax.sql.DataSource) context.getBean("dataSource")).update("delete from notify_data");
            NotifyManager.addNotify("e2", new NotifyBo());
            NotifyManager.cancelNotify();
            NotifyManager.addNotify("e1", new NotifyBo());
            NotifyManager.sendNotify();
            assertEquals(1, RecordingListener.await("recordingBean", "e1", 1));
            assertEquals(1, RecordingListener.await("recordingBean", "e2", 1));
        } finally {
            context.close();
        }
    }
}
