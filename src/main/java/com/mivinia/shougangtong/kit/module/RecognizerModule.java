/*
 * Finds an optional recognizer task class by its fully qualified name at runtime. createTask
 * instantiates it through its public no-argument constructor. It returns null when the class is
 * absent, lacks that constructor, fails to construct or isn't an ITask. isAvailable reports only
 * whether the class can be loaded.
 */
package com.mivinia.shougangtong.kit.module;

import com.mivinia.shougangtong.lib.ITask;

import java.lang.reflect.Constructor;

/**
 * 识别插件。如果支持识别插件，自定义cn.rongcloud.rce.RecognizerTask类，并实现ITask接口。
 */
public class RecognizerModule {
    private static final String RECOGNIZER_TASK_CLASS = "cn.rongcloud.rce.RecognizerTask";

    /**
     * 如果没有返回值，说明没有模块插件。
     */
    public static ITask createTask() {
        try {
            Class<?> recognizerTaskClass = Class.forName(RECOGNIZER_TASK_CLASS);
            Constructor<?> constructor = recognizerTaskClass.getConstructor();
            Object result = constructor.newInstance();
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
            Class<?> recognizerTaskClass = Class.forName(RECOGNIZER_TASK_CLASS);
            if (recognizerTaskClass != null) {
                result = true;
            }
        } catch (Exception ignored) {
        }

        return result;
    }
}
