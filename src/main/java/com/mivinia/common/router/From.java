package com.mivinia.common.router;

/**
 * Tells the shared picker screen which feature opened it. It travels as an int under
 * ActivityRouter.FROM_KEY, so each number must stay unique.
 */
public enum From {
    //创建群
    CREATE_GROUP(101),
    //转发选择
    FORWARD_SELECT(102),
    //大头针选人
    PIN_ADD_MEMBER_SELECT(103),
    //普通联系人多选
    SIMPLE_CONTACT_MULTIPICK(104),
    //语音通话邀请选多人
    CALL_CONTACT_PICK(105),
    //转发选择 单选
    FORWARD_SELECT_SINGLE(106),
    //大头针添加人员
    PIN(107),
    //Pick Staff
    UNIAPP_SELECT_STAFF(108),

    //	群聊 -添加成员
    GROUP_ADD_MEMBER(109);

    private Integer from;

    From(Integer from) {
        this.from = from;
    }

    /**
     * Unboxed to int when passed to ActivityRouter.startSelectForResult.
     */
    public Integer getFrom() {
        return from;
    }
}
