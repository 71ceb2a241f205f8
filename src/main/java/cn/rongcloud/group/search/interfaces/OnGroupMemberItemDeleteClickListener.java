package cn.rongcloud.group.search.interfaces;

/**
 * Told when the delete button of a picked member is tapped.
 */
public interface OnGroupMemberItemDeleteClickListener {
    void onGroupMemberItemDeleteClick(String memberId);
}
