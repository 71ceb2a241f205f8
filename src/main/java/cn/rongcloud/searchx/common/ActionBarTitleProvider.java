package cn.rongcloud.searchx.common;


/**
 * A fragment that gives the action bar its title while it is on top.
 */
public interface ActionBarTitleProvider {
    String getTitle();
}
