package com.mivinia.shougangtong.kit.lock.activity;

/**
 * 锁屏界面的标记接口
 */
public interface LockStatusListener {
}
