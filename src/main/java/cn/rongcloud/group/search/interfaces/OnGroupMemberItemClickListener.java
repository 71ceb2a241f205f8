package cn.rongcloud.group.search.interfaces;

/**
 * Told when a member row is tapped in a single-choice member list. Screens that open nothing on
 * a tap keep the default, which does nothing.
 */
public interface OnGroupMemberItemClickListener {
    default void onGroupMemberItemClick(String memberId) {
    }
}
