package cn.rongcloud.group.search.interfaces;

/**
 * Told when a member row is tapped in a multi-choice member list, with whether the member was
 * checked before the tap. Screens without multi choice keep the default, which does nothing.
 */
public interface OnGroupMemberItemCheckListener {
    default void onGroupMemberItemCheck(String memberId, boolean checked) {
    }
}
