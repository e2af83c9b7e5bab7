/*
 * Stores notification messages in the notify_data table through Spring's JdbcTemplate and reads
 * them back per listener. persist inserts one row per message. The query methods filter by
 * listener, optionally by key, always order by id, and the paged variants add limit and offset.
 * Rows are deleted by id or, in cleanExpireNotifyData, by age in minutes, while queryReSendNotify
 * lists the events that still have stored rows. A DataSource or JdbcTemplate must be configured on
 * the JdbcDaoSupport base before any call.
 */
package com.hikvision.swdf.core.notify;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * 基于JDBC的消息持久化，表结构见 notify-postgresql.sql
 */
public class DefaultNotifyPersistence extends JdbcDaoSupport implements INotifyPersistence {

    /**
     * Ends in a space so a where clause can be appended directly; ROW_MAPPER reads these same
     * column names.
     */
    private static final String SELECT = "select id, event, notify_key, notify_value, listener, create_time from notify_data ";

    /**
     * Holds no state, so one instance serves all queries; each row becomes a new NotifyBo, with
     * the create time as a Timestamp.
     */
    private static final RowMapper<NotifyBo> ROW_MAPPER = new RowMapper<NotifyBo>() {
        @Override
        public NotifyBo mapRow(ResultSet rs, int rowNum) throws SQLException {
            NotifyBo notify = new NotifyBo();
            notify.setId(rs.getLong("id"));
            notify.setEvent(rs.getString("event"));
            notify.setKey(rs.getString("notify_key"));
            notify.setValue(rs.getString("notify_value"));
            notify.setListener(rs.getString("listener"));
            notify.setCreateTime(rs.getTimestamp("create_time"));
            return notify;
        }
    };

    @Override
    public void persist(NotifyBo notify) {
        // A missing create time is filled with the current time, so every row has a timestamp for
        // cleanExpireNotifyData to compare. The id is left out of the insert, so its value comes
        // from the table definition.
        long createTime = notify.getCreateTime() == null ? System.currentTimeMillis() : notify.getCreateTime().getTime();
        getJdbcTemplate().update(
                "insert into notify_data (event, notify_key, notify_value, listener, create_time) values (?, ?, ?, ?, ?)",
                notify.getEvent(), notify.getKey(), notify.getValue(), notify.getListener(), new Timestamp(createTime));
    }

    @Override
    public List<NotifyBo> queryNotify(String key, String listener) {
        return getJdbcTemplate().query(SELECT + "where notify_key = ? and listener = ? order by id", ROW_MAPPER, key, listener);
    }

    @Override
    public List<NotifyBo> queryNotify(String key, String listener, int start, int limit) {
        // Arguments go as limit and then offset, to match the SQL. start is a row offset, not a
        // page number; e.g. start 20 with limit 10 returns the 21st to 30th rows by id.
        return getJdbcTemplate().query(SELECT + "where notify_key = ? and listener = ? order by id limit ? offset ?",
                ROW_MAPPER, key, listener, limit, start);
    }

    @Override
    public List<NotifyBo> queryNotify(String listener) {
        return getJdbcTemplate().query(SELECT + "where listener = ? order by id", ROW_MAPPER, listener);
    }

    @Override
    public List<NotifyBo> queryNotify(String listener, int start, int limit) {
        return getJdbcTemplate().query(SELECT + "where listener = ? order by id limit ? offset ?", ROW_MAPPER, listener,
                limit, start);
    }

    @Override
    public void deleteNotifyById(Long id) {
        getJdbcTemplate().update("delete from notify_data where id = ?", id);
    }

    @Override
    public void deleteNotifyByIds(List<Long> ids) {
        // Runs one delete per id in list order, and an empty list runs none. The deletes are
        // independent of each other unless a surrounding transaction exists.
        for (Long id : ids) {
            deleteNotifyById(id);
        }
    }

    @Override
    public void cleanExpireNotifyData(int mins) {
        // 60000L widens the product to long, so large minute counts do not overflow int; e.g. mins
        // 30 deletes rows created more than 1,800,000 ms before now.
        getJdbcTemplate().update("delete from notify_data where create_time < ?",
                new Timestamp(System.currentTimeMillis() - mins * 60000L));
    }

    @Override
    public List<String> queryReSendNotify() {
        // Each event appears once, however many rows or listeners it still has.
        return getJdbcTemplate().queryForList("select distinct event from notify_data", String.class);
    }
}
