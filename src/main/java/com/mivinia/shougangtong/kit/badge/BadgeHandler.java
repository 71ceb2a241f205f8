package com.mivinia.shougangtong.kit.badge;

/**
 * 消息角标通用类
 */
public interface BadgeHandler {
    /**
     * 设置消息数量
     *
     * @param number
     */
    void applyCount(int number);
}
