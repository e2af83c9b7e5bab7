package com.hikvision.swdf.www.action;

import java.io.Serializable;

public interface IOrder extends Serializable {
    /**
     * 正序.
     */
    static final String ASC = "ASC";
    /**
     * 逆序.
     */
    static final String DESC = "DESC";

    /**
     * <p>是否为空.</p>
     *
     * @return boolean
     */
    boolean isEmpty();

    /**
     * <p>构造排序队列.</p>
     *
     * @param order String
     * @return 排序队列
     */
    String createOrder(String order);

    /**
     * <p>构造排序队列.</p>
     *
     * @return 对象
     */
    Object createOrder();

    /**
     * <p>获取字段名称.</p>
     *
     * @return ret 字段名称
     */
    String getName();

    /**
     * <p>设置字段名称.</p>
     *
     * @param name String
     */
    void setName(String name);

    /**
     * <p>获取正序/逆序.</p>
     *
     * @return order 正序/逆序
     */
    String getOrder();

    /**
     * <p>设置正序/逆序.</p>
     *
     * @param order String
     */
    void setOrder(String order);
}
