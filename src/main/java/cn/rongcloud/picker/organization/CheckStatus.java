package cn.rongcloud.picker.organization;

/**
 * Check state of a row in a picker: a staff member is checked or not; a department or company is
 * checked when all its staff are, part checked when some are. UN_CHECKABLE rows are checked and
 * locked (already chosen before the pick), PART_UNCHECKABLE holds some of those, DISABLED rows
 * can't be picked at all.
 */
public enum CheckStatus {
    CHECKED,
    UN_CHECKED,
    PART_CHECKED,
    UN_CHECKABLE,
    PART_UNCHECKABLE,
    DISABLED
}
