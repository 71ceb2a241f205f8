/*
 * Looks up an optional contact-card task class by name at runtime. createTask builds it through
 * its public no-argument constructor and returns null on any failure. isAvailable only tests
 * whether the class loads.
 */
package com.mivinia.shougangtong.kit.module;

import com.mivinia.shougangtong.lib.ITask;

import java.lang.reflect.Constructor;

/**
 * 个人名片的插件。插件任务类需实现ITask接口。
 */
public class ContactCardModule {
    private static final String CONTACT_CARD_TASK_CLASS = "com.mivinia.shougangtong.ContactCardTask";

    /**
     * 如果没有返回值，说明没有模块插件。
     */
    public static ITask createTask() {
        try {
            Class<?> taskClass = Class.forName(CONTACT_CARD_TASK_CLASS);
            Constructor<?> constructor = taskClass.getConstructor();
            Object result = constructor.newInstance();
            // A class that isn't an ITask fails this cast; the catch turns that into null.
            return (ITask) result;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取本模块插件是否存在。
     *
     * @return true为存在。
     */
    public static boolean isAvailable() {
        boolean result = false;

        try {
            Class<?> taskClass = Class.forName(CONTACT_CARD_TASK_CLASS);
            if (taskClass != null) {
                result = true;
            }
        } catch (Exception ignored) {
        }

        return result;
    }

}
