package com.mivinia.common.networkstatus;

/**
 * The same network state subscriptions under the name some screens use.
 */
public class NetworkStatusManager extends NetWorkStateManager {
}
