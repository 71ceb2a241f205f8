/*
 * Builds and opens a per-user SQLite database for contacts, organizations, groups, conversations,
 * notices, call logs, settings and favorites. Each table's CREATE statement is assembled from its
 * public table-name constant. onCreate runs those statements inside one transaction and then lets
 * the optional DatabaseCallback add its own setup. onUpgrade lets the callback migrate first and
 * then re-runs three CREATE TABLE IF NOT EXISTS statements. getWritableDatabase caches the first
 * wrapper it gets, and getReadableDatabase returns that same wrapper.
 */
package com.mivinia.shougangtong.lib.db;

import android.content.Context;

import com.mivinia.shougangtong.lib.db.sql.DatabaseOpenHelper;
import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;
import com.mivinia.shougangtong.lib.log.LogHelper;

import java.io.IOException;

/**
 * Opens one database per user; the schema below is created in onCreate, and onUpgrade only adds
 * the tables it lists itself.
 */
public class DatabaseHelper extends DatabaseOpenHelper {

    /**
     * Raising this makes onUpgrade run on existing installs. A new table must also be added to
     * onUpgrade, because that path only creates the tables named there.
     */
    private static final int DATABASE_VERSION = 30;

    /**
     * Also used as the log tag in onUpgrade and as the file name suffix in getDbFileName.
     */
    private static final String DB_NAME_SUFFIX = "rce_db";

    /**
     * 用户(员工，机器人)资料表
     */
    public static final String STAFF_TABLE = "t_staff";
    /**
     * The uid column is NOT NULL UNIQUE, so each user id has at most one row; a second insert with
     * the same uid violates the constraint. The numeric columns are NOT NULL DEFAULT 0, so a row
     * inserted with only uid reads back zeros there rather than NULL.
     */
    private static final String CREATE_STAFF_SQL
            = "CREATE TABLE IF NOT EXISTS " + STAFF_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"//用户ID
            + "  `email` VARCHAR(64) NULL DEFAULT NULL,\n"//电子邮件地址
            + "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n"//用户昵称
            + "  `mobile` VARCHAR(16) NULL DEFAULT NULL ,\n"//手机号
            + "  `tel` VARCHAR(16) NULL ,\n"//业务用户对外展示的联系电话
            + "  `alias` VARCHAR(16) NULL ,\n"//用户在APP内的别名
            + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"//用户头像URL
            + "  `portrait_big_url` VARCHAR(256) NULL DEFAULT NULL ,\n"//大头像
            + "  `depart_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//所属部门ID
            + "  `company_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//所属企业ID
            + "  `duty` VARCHAR(16) NULL ,\n"//用户职务
            + "  `version` INTEGER NOT NULL DEFAULT 0, \n"
            + "  `name_pinyin_initial` VARCHAR(160) NULL, \n"//昵称拼音首字母
            + "  `name_pinyin_full` VARCHAR(256) NULL, \n"//昵称全拼
            + "  `alias_pinyin_initial` VARCHAR(160) NULL, \n"//别名拼音首字母
            + "  `alias_pinyin_full` VARCHAR(256) NULL ,\n"//别名全拼
            + "  `supervisor_id` VARCHAR(36) NULL ,\n"//直属领导
            + "  `user_type` INTEGER NOT NULL DEFAULT 0 ,\n"//用户类型
            + "  `supervisor_name` VARCHAR(16) NULL DEFAULT NULL ,\n"//领导名
            + "  `state` INTEGER NOT NULL DEFAULT 0, \n"//状态
            + "  `executive_level` INTEGER NOT NULL DEFAULT 0, \n"//行政级别
            + "  `int_p1` INTEGER NOT NULL DEFAULT 0, \n"//参数1
            + "  `int_p2` INTEGER NOT NULL DEFAULT 0, \n"//参数2
            + "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n"//参数3
            + "  `duty_pinyin_initial` VARCHAR(160) DEFAULT NULL, \n"//职务拼音首字母
            + "  `duty_pinyin_full` VARCHAR(256) DEFAULT NULL, \n"//职务全拼
            + "  `extra` TEXT NULL DEFAULT NULL, \n"//扩展信息
            + "  `staff_no` VARCHAR(36) DEFAULT NULL \n"//用户编号
            + "  );";

    /**
     * Unlike the organization-member index statement, this one has no IF NOT EXISTS, so running it
     * against a database that already has index_staff_uid raises an error in SQLite. The uid
     * column's UNIQUE constraint already gives SQLite its own index on uid.
     */
    private static final String CREATE_STAFF_INDEX_SQL = "CREATE INDEX `index_staff_uid` " +
            "ON " + STAFF_TABLE + "(`uid`);";

    /**
     * 部门表
     */
    public static final String DEPART_TABLE = "t_depart";
    /**
     * parent_id is a VARCHAR column with DEFAULT 0; VARCHAR gives it TEXT affinity in SQLite, so a
     * row inserted without parent_id stores the text '0'. name is NOT NULL, so every insert must
     * supply it.
     */
    private static final String CREATE_DEPART_SQL
            = "CREATE TABLE IF NOT EXISTS " + DEPART_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE ,\n"//部门uid
            + "  `name` VARCHAR(16) NOT NULL ,\n"//部门名称
            + "  `parent_id` VARCHAR(36) NOT NULL DEFAULT 0,\n"//父部门id
            + "  `manager_id` VARCHAR(36) DEFAULT NULL ,\n"//管理员id
            + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"//头像url
            + "  `depart_path` VARCHAR(128) NULL DEFAULT NULL ,\n"//部门路径
            + "  `full_name` VARCHAR(64) NULL DEFAULT NULL ,\n"//全名
            + "  `company_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//所属企业id
            + "  `member_count` INTEGER NOT NULL DEFAULT 0 ,\n"//部门下级部门或员工的累计人数
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//创建时间
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//更新时间
            + "  `version` INTEGER NOT NULL DEFAULT 0 ,\n"//版本号
            + "  `int_p1` INTEGER NOT NULL DEFAULT 0 ,\n"//参数1
            + "  `int_p2` INTEGER NOT NULL DEFAULT 0 ,\n"//参数2
            + "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n"//参数3
            + "  `name_pinyin_initial` VARCHAR(160) NULL DEFAULT NULL, \n"//昵称拼音首字母
            + "  `name_pinyin_full` VARCHAR(256) NULL DEFAULT NULL \n"//昵称全拼
            + "  );";

    /**
     * 单位表
     */
    public static final String COMPANY_TABLE = "t_company";
    /**
     * Only uid is required here; every other column is nullable or has a default. level and hidden
     * default to NULL, not 0, so readers must handle a NULL in those two columns.
     */
    private static final String CREATE_COMPANY_SQL
            = "CREATE TABLE IF NOT EXISTS  " + COMPANY_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"//uid
            + "  `name` VARCHAR(64) NULL DEFAULT NULL ,\n"//名称
            + "  `full_name` VARCHAR(64) NULL DEFAULT NULL ,\n"//全名
            + "  `address` VARCHAR(128) NULL DEFAULT NULL ,\n"//地址
            + "  `version` INTEGER NOT NULL DEFAULT 0, \n"//版本
            + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"
            + "  `email` VARCHAR(64) NULL DEFAULT NULL,\n"
            + "  `phone` VARCHAR(16) NULL DEFAULT NULL ,\n"
            + "  `member_count` INTEGER  NOT NULL DEFAULT 0,\n"
            + "  `parent_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//上级id
            + "  `group_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//群ID
            + "  `group_manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//管理员id
            + "  `level` INTEGER NULL DEFAULT NULL, \n"//等级
            + "  `hidden` INTEGER NULL DEFAULT NULL, \n"//是否隐藏
            + "  `int_p1` INTEGER NOT NULL DEFAULT 0 ,\n"//参数1
            + "  `int_p2` INTEGER NOT NULL DEFAULT 0 ,\n"//参数2
            + "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n"//参数3
            + "  `type` INTEGER NOT NULL DEFAULT 0, \n"//类型
            + "  `name_pinyin_initial` VARCHAR(160) DEFAULT NULL, \n"//昵称拼音首字母
            + "  `name_pinyin_full` VARCHAR(256) DEFAULT NULL \n"//昵称全拼
            + "  );";

    /**
     * 机构成员表
     */
    public static final String ORGANIZATION_MEMBER_TABLE = "t_organization_member";
    /**
     * The composite unique(parent_id, member_id) lets one member appear under several parents, but
     * only once under each. SQLite treats NULLs in a unique constraint as distinct, so several
     * rows with the same parent_id and a NULL member_id do not conflict.
     */
    private static final String CREATE_ORGANIZATION_MEMBER_SQL
            = "CREATE TABLE IF NOT EXISTS " + ORGANIZATION_MEMBER_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement,\n"
            + "  `parent_id` VARCHAR(36) NOT NULL,\n"//上级组织uid
            + "  `parent_type` TINYINT(4) NOT NULL DEFAULT 0,\n"//上级类型
            + "  `type` TINYINT(4) NOT NULL DEFAULT 0,\n"//类型
            + "  `member_id` VARCHAR(36) NULL DEFAULT NULL,\n"//成员id
            + "  `dorder` INTEGER NULL DEFAULT 0,\n"
            + "  `path`  VARCHAR(128) NULL DEFAULT NULL ,\n"
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//创建时间
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0, \n"
            + "   `relation_type` INTEGER NOT NULL DEFAULT 0, \n"//成员关系类型
            + "    unique(parent_id, member_id) "
            + "  );";

    /**
     * The composite unique key starts with parent_id, so it cannot serve lookups by member_id
     * alone; this separate index covers them. IF NOT EXISTS makes re-running it harmless.
     */
    private static final String CREATE_ORGANIZATION_MEMBER_INDEX_SQL = "CREATE INDEX IF NOT EXISTS " +
            "`index_organization_member_id`" +
            " ON " + ORGANIZATION_MEMBER_TABLE + "(`member_id`);";

    /**
     * 群组表
     */
    public static final String GROUP_TABLE = "t_group";
    /**
     * max_count defaults to 10000 when an insert omits it. type has no default and may be NULL.
     * The flag and permission columns are NOT NULL DEFAULT 0.
     */
    private static final String CREATE_GROUP_SQL
            = "CREATE TABLE IF NOT EXISTS " + GROUP_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE ,\n"//群id
            + "  `name` VARCHAR(32) NULL DEFAULT NULL ,\n"//群名字
            + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"//群头像
            + "  `type` TINYINT(4) NULL DEFAULT NULL ,\n"//群类型
            + "  `depart_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//所属部门id
            + "  `manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//管理员id
            + "  `creator_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//创建人
            + "  `notice` TEXT NULL DEFAULT NULL ,\n"//群公告
            + "  `notice_update_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//群公告更新时间
            + "  `member_count` INTEGER  NOT NULL DEFAULT 0,\n"//群成员数量
            + "  `max_count` INTEGER NOT NULL DEFAULT 10000,\n"//群最大成员数量
            + "  `company_id` VARCHAR(36) NULL ,\n"//所属企业ID
            + "  `pinyin_initial` VARCHAR(160) NULL, \n"//群拼音首字母
            + "  `pinyin_full` VARCHAR(256) NULL, \n"//群拼音全拼
            + "  `version` INTEGER NOT NULL DEFAULT 0, \n"//版本
            + "  `is_mute` TINYINT(2) NOT NULL DEFAULT 0, \n"//群是否开启全群禁言
            + "  `is_verify` TINYINT(2) NOT NULL DEFAULT 0, \n"//群是否开启验证
            + "  `group_status` TINYINT(2) NOT NULL DEFAULT 0, \n"//群状态
            + "  `permission_invite_member` INTEGER NOT NULL DEFAULT 0, \n"//邀请群成员权限设置
            + "  `permission_publish_notice` INTEGER NOT NULL DEFAULT 0 \n"//发布群公告权限设置
            + "  );";

    /**
     * 群成员表
     */
    public static final String GROUP_MEMBER_TABLE = "t_group_member";
    /**
     * unique(group_id, staff_id) keeps one row per person per group. Both columns are nullable,
     * and because SQLite treats NULLs as distinct, rows with a NULL in either column never
     * collide.
     */
    private static final String CREATE_GROUP_MEMBER_SQL
            = "CREATE TABLE IF NOT EXISTS " + GROUP_MEMBER_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `group_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//群id
            + "  `staff_id` VARCHAR(36) NULL DEFAULT NULL ,\n"//群中人员id
            + "  `gorder` INTEGER NULL DEFAULT 0 ,\n"//群排序
            + "  `galias` VARCHAR(16) NULL DEFAULT NULL ,\n"//群中别名
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//创建时间
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//更新时间
            + "  `status` TINYINT(4) NULL DEFAULT NULL, \n"
            + "  `mute_status` TINYINT(2) NOT NULL DEFAULT 0, \n"//群成员是否被禁言
            + "   unique(group_id, staff_id) "
            + "  );";

    /**
     * group_id is UNIQUE, so a group can appear in this table at most once.
     */
    public static final String FAV_GROUP_TABLE = "t_fav_group";
    private static final String CREATE_FAV_GROUP_SQL
            = "CREATE TABLE IF NOT EXISTS " + FAV_GROUP_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement,\n"
            + "  `group_id` VARCHAR(36) NOT NULL UNIQUE,\n"//群组id
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//创建时间
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 "
            + "  );";

    /**
     * 常用联系人表
     */
    public static final String FAV_CONTACT_TABLE = "t_fav_contact";
    /**
     * contact_id is UNIQUE, so each contact appears here at most once.
     */
    private static final String CREATE_FAV_CONTACT_SQL
            = "CREATE TABLE IF NOT EXISTS " + FAV_CONTACT_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `contact_id` VARCHAR(36) NOT NULL UNIQUE,\n"//联系人id
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//创建时间
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n"//更新时间
            + "   );";

    /**
     * 版本表
     */
    public static final String VERSION_TABLE = "t_version";
    /**
     * serviceType is UNIQUE, so the table holds one version number per service type.
     */
    private static final String CREATE_VERSION_SQL
            = "CREATE TABLE IF NOT EXISTS " + VERSION_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `serviceType` VARCHAR(36) NOT NULL UNIQUE,\n"//服务类型
            + "  `version` INTEGER NOT NULL DEFAULT 0 \n"//版本号
            + "  );";

    /**
     * 会话表
     */
    public static final String CONVERSATION_TABLE = "t_conversation";
    /**
     * unique(cid, type) means the same cid with two different types is stored as two separate
     * rows, while a repeated pair conflicts.
     */
    private static final String CREATE_CONVERSATION_SQL
            = "CREATE TABLE IF NOT EXISTS " + CONVERSATION_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `cid` VARCHAR(36) NOT NULL, \n"//会话ID
            + "  `type` INTEGER NOT NULL DEFAULT 0, \n"//会话类型
            + "  `top` INTEGER NOT NULL DEFAULT 0, \n"//置顶
            + "  `dnd` INTEGER NOT NULL DEFAULT 0, \n"//免打扰
            + "  `bg` VARCHAR(256) NULL, \n"//背景
            + "   unique(cid, type) "
            + "  );";

    /**
     * 好友请求表
     */
    public static final String FRIEND_REQUEST_TABLE = "t_friend_request";
    /**
     * uid, the requester, is UNIQUE, so only one request row can exist per requester. requestId is
     * a separate, nullable column with no uniqueness.
     */
    private static final String CREATE_FRIEND_REQUEST_SQL
            = "CREATE TABLE IF NOT EXISTS " + FRIEND_REQUEST_TABLE + "(\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE, \n"//请求方uid
            + "  `requestId` VARCHAR(36) NULL DEFAULT NULL,\n"//这条请求记录的id（不同于请求方uid）
            + "  `content` VARCHAR(128) NULL DEFAULT NULL,\n"//内容
            + "  `state` INTEGER NOT NULL DEFAULT 0, \n"//状态
            + "  `read_state` INTEGER NOT NULL DEFAULT 0, \n"//已读/未读状态
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//创建时间
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n"//更新时间
            + "   );";

    /**
     * 最近联系人表
     */
    public static final String RECENT_CONTACTS_TABLE = "t_recent_contacts";
    /**
     * user_id and user_name each carry their own UNIQUE constraint. Inserting a second user whose
     * user_name already exists violates the constraint even when the user_id differs.
     */
    public static final String CREATE_RECENT_CONTACTS_SQL
            = "CREATE TABLE IF NOT EXISTS " + RECENT_CONTACTS_TABLE + "(\n"
            + "  `_id` INTEGER primary key autoincrement,\n"
            + "  `user_id` VARCHAR(36) NOT NULL UNIQUE, \n"//user id
            + "  `user_name` VARCHAR(36) NOT NULL UNIQUE, \n"//user name
            + "  `create_dt` INTEGER NULL DEFAULT 0, \n"//创建时间
            + "  `update_dt` INTEGER NULL DEFAULT 0 \n"//更新时间
            + "   );";

    /**
     * 好友表
     */
    public static final String FRIENDS_TABLE = "t_friends";
    private static final String CREATE_FRIENDS_SQL
            = "CREATE TABLE IF NOT EXISTS " + FRIENDS_TABLE + "(\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "   `uid` VARCHAR(36) NOT NULL UNIQUE, \n"//对方uid
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//创建时间
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//更新时间
            + "  `forder` INTEGER NULL DEFAULT 0 ,\n"//显示排序
            + "  `is_both_friend` INTEGER NOT NULL DEFAULT 0 "//是否双向好友
            + "   );";

    /**
     * 通告消息表
     */
    public static final String PIN_MESSAGE_TABLE = "t_pin_message";
    /**
     * This table has no _id column; the text uid is the primary key and SQLite keeps its implicit
     * rowid. delayed, confirmed and send_sms are NOT NULL with DEFAULT NULL, so every insert must
     * set them explicitly or the row is rejected.
     */
    private static final String CREATE_PIN_MESSAGE_SQL
            = "CREATE TABLE IF NOT EXISTS " + PIN_MESSAGE_TABLE + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n"//通告id
            + "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n"//创建人id
            + "  `title` VARCHAR(256) NULL ,\n"//标题
            + "  `type` TINYINT(2) NULL DEFAULT 0 ,\n"//通告类型
            + "  `content` TEXT NULL DEFAULT NULL ,\n"//通告内容
            + "  `create_dt` INTEGER NULL DEFAULT 0,\n"//创建时间
            + "  `send_dt` INTEGER NULL DEFAULT 0 ,\n"//发送时间
            + "  `confirm_dt` INTEGER NULL DEFAULT 0,\n"//确认时间（响应时间）
            + "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//是否延时发送
            + "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//是否已确认
            + "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n"//延时发送时间
            + "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//实际发送时间
            + "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//发送短信
            + "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n"//未读评论数量
            + "  `comment_count` INTEGER NULL DEFAULT NULL ,\n"//评论数量
            + "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n"//附件数量
            + "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n"//未确认人数
            + "  );";

    /**
     * 发件箱表
     */
    public static final String PIN_OUTBOX_TABLE = "t_pin_outbox";
    /**
     * Same column layout as the notice message table, with the same need to supply delayed,
     * confirmed and send_sms on every insert.
     */
    private static final String CREATE_PIN_OUTBOX_SQL
            = "CREATE TABLE IF NOT EXISTS " + PIN_OUTBOX_TABLE + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n"//通告id
            + "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n"//创建人id
            + "  `title` VARCHAR(256) NULL ,\n"//标题
            + "  `type` TINYINT(2) NULL DEFAULT 0 ,\n"//通告类型
            + "  `content` TEXT NULL DEFAULT NULL ,\n"//通告内容
            + "  `create_dt` INTEGER NULL DEFAULT 0,\n"//创建时间
            + "  `send_dt` INTEGER NULL DEFAULT 0 ,\n"//发送时间
            + "  `confirm_dt` INTEGER NULL DEFAULT 0,\n"//确认时间（响应时间）
            + "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//是否延时发送
            + "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//是否已确认
            + "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n"//延时发送时间
            + "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//实际发送时间
            + "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//发送短信
            + "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n"//未读评论数量
            + "  `comment_count` INTEGER NULL DEFAULT NULL ,\n"//评论数量
            + "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n"//附件数量
            + "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n"//未确认人数
            + "  );";

    /**
     * 收件箱表
     */
    public static final String PIN_INBOX_TABLE = "t_pin_inbox";
    /**
     * Same column layout as the notice message and outbox tables; the same three NOT NULL columns
     * must be given on insert.
     */
    private static final String CREATE_PIN_INBOX_SQL
            = "CREATE TABLE IF NOT EXISTS " + PIN_INBOX_TABLE + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n"//通告id
            + "  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n"//创建人id
            + "  `title` VARCHAR(256) NULL,\n"//标题
            + "  `type` TINYINT(2) NULL DEFAULT 0 ,\n"//通告类型
            + "  `content` TEXT NULL DEFAULT NULL ,\n"//通告内容
            + "  `create_dt` INTEGER NULL DEFAULT 0,\n"//创建时间
            + "  `send_dt` INTEGER NULL DEFAULT 0 ,\n"//发送时间
            + "  `confirm_dt` INTEGER NULL DEFAULT 0,\n"//确认时间（响应时间）
            + "  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//是否延时发送
            + "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//是否已确认
            + "  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n"//延时发送时间
            + "  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//实际发送时间
            + "  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//发送短信
            + "  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n"//未读评论数量
            + "  `comment_count` INTEGER NULL DEFAULT NULL ,\n"//评论数量
            + "  `attachment_count` INTEGER NULL DEFAULT NULL ,\n"//附件数量
            + "  `un_confirm_count` INTEGER NULL DEFAULT NULL \n"//未确认人数
            + "  );";

    /**
     * 通告消息接收人表
     */
    public static final String PIN_RECEIVER_TABLE = "t_pin_receiver";
    /**
     * There is no primary key; unique(user_id, pin_uid) allows one row per receiver per notice.
     * confirmed must be supplied on insert because its default is NULL.
     */
    private static final String CREATE_PIN_RECEIVER_SQL
            = "CREATE TABLE IF NOT EXISTS " + PIN_RECEIVER_TABLE + " (\n"
            + "  `user_id` VARCHAR(36) ,\n"//用户id
            + "  `pin_uid` VARCHAR(36) NOT NULL,\n"//通告消息uid
            + "  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n"//是否已确认
            + "  `confirm_dt` INTEGER NULL DEFAULT 0 ,\n"//响应时间
            + "   unique(user_id, pin_uid) "
            + "  );";

    /**
     * 通告消息评论表
     */
    public static final String PIN_COMMENT_TABLE = "t_pin_comment";
    /**
     * parent_comment_id is nullable, so a NULL marks a comment with no parent. user_id and pin_uid
     * are required.
     */
    private static final String CREATE_PIN_COMMENT_SQL
            = "CREATE TABLE IF NOT EXISTS " + PIN_COMMENT_TABLE + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n"//评论id
            + "  `user_id` VARCHAR(36) NOT NULL ,\n"//用户id
            + "  `pin_uid` VARCHAR(36) NOT NULL ,\n"//通告消息uid
            + "  `parent_comment_id` VARCHAR(36) DEFAULT NULL ,\n"//父评论id
            + "  `content` TEXT NULL DEFAULT NULL ,\n"//评论内容
            + "  `create_dt` INTEGER NULL DEFAULT 0 \n"//创建时间
            + "  );";

    /**
     * 通告附件表
     */
    public static final String PIN_ATTACHMENT_TABLE = "t_pin_attachment";
    /**
     * Keyed by the attachment's own uid; pin_uid links it to a notice, but no foreign key is
     * declared, so the link is not enforced.
     */
    private static final String CREATE_PIN_ATTACHMENT_SQL
            = "CREATE TABLE IF NOT EXISTS " + PIN_ATTACHMENT_TABLE + " (\n"
            + "  `uid` VARCHAR(36) primary key ,\n"//主键
            + "  `pin_uid` VARCHAR(36) NOT NULL ,\n"//通告消息ID
            + "  `name` VARCHAR(1000) NULL ,\n"//附件名称
            + "  `saved_name` VARCHAR(1000) NULL ,\n"//存储的附件名称
            + "  `mime_type` VARCHAR(256) NULL ,\n"//mimeType
            + "  `size` BIGINT(20) NULL DEFAULT NULL ,\n"//大小
            + "  `url` VARCHAR(1000) NULL ,\n"//附件地址
            + "  `create_dt` INTEGER NULL DEFAULT 0 \n"//创建时间
            + "  );";

    /**
     * 呼叫记录
     */
    public static final String CALL_LOG_TABLE = "t_call_log";
    /**
     * uid, participant_ids and participant_numbers are VARCHAR with no length. detail_id is a
     * plain INTEGER with no foreign key, so it is not checked against the detail table.
     */
    private static final String CREATE_CALL_LOG_SQL
            = "CREATE TABLE IF NOT EXISTS " + CALL_LOG_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR NOT NULL UNIQUE,\n"//通话唯一标识
            + "  `initiator` VARCHAR(36) DEFAULT NULL,\n"//呼叫发起人ID
            + "  `participant_ids` VARCHAR DEFAULT NULL,\n"//参与人ID
            + "  `participant_numbers` VARCHAR DEFAULT NULL,\n"//参与对方编号
            + "  `portrait_url` VARCHAR(256) DEFAULT NULL ,\n"//头像
            + "  `detail_id` INTEGER \n"//call_log_detail id
            + "  );";

    public static final String CALL_LOG_DETAIL_TABLE = "t_call_log_detail";
    /**
     * uid is not unique here, so several detail rows can share one call uid.
     */
    private static final String CREATE_CALL_LOG_DETAIL_SQL
            = "CREATE TABLE IF NOT EXISTS " + CALL_LOG_DETAIL_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR NOT NULL, \n"//通话ID
            + "  `call_type`  INTEGER NOT NULL DEFAULT 0 ,\n"//通话类型
            + "  `call_status`  INTEGER NOT NULL DEFAULT 0 ,\n"//通话状态
            + "  `start_time` INTEGER NOT NULL DEFAULT 0 ,\n"//开始时间
            + "  `duration` INTEGER NOT NULL DEFAULT 0 \n"//持续时间
            + "  );";

    public static final String SETTING_TABLE = "t_setting";
    /**
     * setting_type is UNIQUE, so the table holds at most one value/extra pair per setting type.
     */
    private static final String CREATE_SETTING_SQL
            = "CREATE TABLE IF NOT EXISTS " + SETTING_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `setting_type` VARCHAR(36) NOT NULL UNIQUE,\n"
            + "  `value` VARCHAR DEFAULT NULL,\n"
            + "  `extra` VARCHAR DEFAULT NULL \n"
            + "  );";

    /**
     * 机器人表
     */
    public static final String ROBOT_TABLE = "t_robot";
    /**
     * uid is NOT NULL UNIQUE, giving one row per user id, as in the staff table.
     */
    private static final String CREATE_ROBOT_SQL
            = "CREATE TABLE IF NOT EXISTS " + ROBOT_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"       //用户ID
            + "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n"   //用户昵称
            + "  `name_pinyin_initial` VARCHAR(160) NULL, \n"//昵称拼音首字母
            + "  `name_pinyin_full` VARCHAR(256) NULL, \n"   //昵称全拼
            + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n"   //用户头像URL
            + "  `user_type` INTEGER NOT NULL DEFAULT 0 \n"  //用户类型
            + "  );";

    /**
     * 删除的联系人表
     */
    public static final String DELETED_USER_TABLE = "t_deleted_user";
    /**
     * uid is NOT NULL UNIQUE, so each deleted user id is stored at most once.
     */
    private static final String CREATE_DELETED_USER_SQL
            = "CREATE TABLE IF NOT EXISTS " + DELETED_USER_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"       //用户ID
            + "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n"   //用户昵称
            + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n"   //用户头像URL
            + "  `portrait_big_url` VARCHAR(256) NULL DEFAULT NULL \n"
            + "  );";

    /**
     * 搜索历史
     */
    public static final String SEARCH_RECORD_TABLE = "t_search_record";
    /**
     * There is no _id column and key_word is nullable. Its UNIQUE constraint keeps each non-NULL
     * keyword once, while SQLite allows any number of NULL keywords.
     */
    private static final String CREATE_SEARCH_RECORD_SQL
            = "CREATE TABLE IF NOT EXISTS " + SEARCH_RECORD_TABLE + " (\n"
            + "  'key_word' VARCHAR(256) UNIQUE,\n"      //搜索关键字
            + "  'create_time' INTEGER NOT NULL DEFAULT 0\n"
            + "  );";

    /**
     * 公众号表
     */
    public static final String PUBLIC_SERVICE_TABLE = "t_public_service";
    /**
     * type defaults to 2 when omitted; state, create_dt and update_dt default to 0.
     */
    private static final String CREATE_PUBLIC_SERVICE_SQL
            = "CREATE TABLE IF NOT EXISTS " + PUBLIC_SERVICE_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"//公众号ID
            + "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n"//名字
            + "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n"//头像URL
            + "  `description` VARCHAR DEFAULT NULL, \n"//描述
            + "  `state` INTEGER NOT NULL DEFAULT 0, \n"//状态
            + "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n"//创建时间
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 , \n"//更新时间
            + "  `type` INTEGER NOT NULL DEFAULT 2, \n"//类型
            + "  `home_page_url` VARCHAR(256) NULL DEFAULT NULL, \n"
            + "  `name_pinyin_initial` VARCHAR(160) DEFAULT NULL, \n"//名字拼音首字母
            + "  `name_pinyin_full` VARCHAR(256) DEFAULT NULL \n"//名字全拼
            + "  );";

    /**
     * 公众号菜单表
     */
    public static final String PUBLIC_SERVICE_MENU_TABLE = "t_public_service_menu";
    /**
     * uid is UNIQUE, giving one menu row per account. menu_enable and input_enable default to 1,
     * so a row inserted without them has both enabled.
     */
    private static final String CREATE_PUBLIC_SERVICE_MENU_SQL
            = "CREATE TABLE IF NOT EXISTS " + PUBLIC_SERVICE_MENU_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement ,\n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n"//公众号UID
            + "  `menu` VARCHAR DEFAULT NULL, \n"//菜单
            + "  `menu_enable` TINYINT(2) NOT NULL DEFAULT 1, \n"//是否启用菜单
            + "  `input_enable` TINYINT(2) NOT NULL DEFAULT 1, \n"//是否启用输入
            + "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n"//更新时间
            + "  );";

    /**
     * 收藏表
     */
    public static final String FAVORITES_TABLE = "t_favorites";
    /**
     * publish_id, target_id, content_id and source_type are NOT NULL with no default, so every
     * insert must supply all four along with uid.
     */
    private static final String CREATE_FAVORITES_SQL
            = "CREATE TABLE IF NOT EXISTS " + FAVORITES_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement , \n"
            + "  `uid` VARCHAR(36) NOT NULL UNIQUE, \n"// ID
            + "  `publish_id` VARCHAR(36) NOT NULL, \n"//发布者ID
            + "  `target_id` VARCHAR(36) NOT NULL, \n"//会话ID
            + "  `content_id` VARCHAR(36) NOT NULL, \n"//消息ID
            + "  `content` TEXT NULL DEFAULT NULL, \n"// 消息内容
            + "  `search_content` TEXT NULL DEFAULT NULL, \n"//搜索Key
            + "  `scope` VARCHAR(36), \n"//范围
            + "  `type` VARCHAR(36) NULL DEFAULT NULL, \n"//类型
            + "  `source_type` INTEGER NOT NULL, \n"//来源类型
            + "  `create_dt` INTEGER NULL DEFAULT 0, \n"//创建时间
            + "  `update_dt` INTEGER NULL DEFAULT 0 \n"// 更新时间
            + "  );";

    /**
     * 组织通讯录可见表
     */
    public static final String ORGANIZATION_VISIBILITY_TABLE = "t_organization_visibility";
    /**
     * Nothing here is unique apart from _id, so the same id can be stored more than once, under
     * the same or different parents.
     */
    private static final String CREATE_ORGANIZATION_VISIBILITY_SQL
            = "CREATE TABLE IF NOT EXISTS " + ORGANIZATION_VISIBILITY_TABLE + " (\n"
            + "  `_id` INTEGER primary key autoincrement,\n"
            + "  `id` VARCHAR(36) NOT NULL,\n"//机构或用户ID
            + "  `type` INTEGER NOT NULL DEFAULT 0, \n"//类型
            + "  `parent_id` VARCHAR(36) NOT NULL,\n"//父级ID
            + "  `parent_type` INTEGER NOT NULL DEFAULT 0, \n"//父级类型
            + "  `member_count` INTEGER NOT NULL DEFAULT 0 \n"
            + "  );";

    /**
     * Holds the raw uid given to the constructor, not the file name built from it.
     */
    private String dbName;

    /**
     * May be null; every use in this class is null-checked, and getDatabaseName falls back to a
     * literal when it is null.
     */
    private DatabaseCallback callback;

    /**
     * Filled on the first getWritableDatabase call and returned unchanged on every later call.
     */
    private DatabaseWrapper database;

    /**
     * The uid picks the database file; the callback is optional and is used for extra create and
     * upgrade steps and for the name passed to the cipher migration.
     */
    public DatabaseHelper(Context context, String uid, DatabaseCallback callback) {
        // The file name comes from getDbFileName, so a uid of "abc" opens "abc_rce_db".
        super(context, getDbFileName(uid), DATABASE_VERSION);
        this.callback = callback;
        // getDbName later returns this raw uid, "abc" rather than "abc_rce_db".
        this.dbName = uid;

        // The migration is attempted only when isCipherEnabled() returns true, which is the case
        // when the SQLCipher helper class is on the classpath.
        if (isCipherEnabled()) {
            try {
                // getDatabaseName() reads callback, so callback has to be assigned before this
                // call, as it is above; otherwise the fallback literal would always be used.
                migrateToCipher(context, getDbFileName(uid), getDatabaseName());
            } catch (IOException ioe) {
                // The IOException is only logged at verbose level and then dropped, so
                // construction still completes when the migration fails.
                LogHelper.logVerbose("SQLiteOpenHelper", ioe.toString());
            }
        }
    }

    @Override
    public void onCreate(DatabaseWrapper db) {
        // All tables and the callback's setup run in one transaction and are committed together by
        // setTransactionSuccessful below.
        db.beginTransaction();

        // None of these statements declares a foreign key, so their order is not forced by
        // references between tables. IF NOT EXISTS keeps each CREATE TABLE harmless if a table is
        // already there.
        db.execSql(CREATE_COMPANY_SQL);
        db.execSql(CREATE_DEPART_SQL);
        db.execSql(CREATE_ORGANIZATION_MEMBER_SQL);
        db.execSql(CREATE_ORGANIZATION_MEMBER_INDEX_SQL);
        db.execSql(CREATE_GROUP_SQL);
        db.execSql(CREATE_STAFF_SQL);
        db.execSql(CREATE_GROUP_MEMBER_SQL);
        db.execSql(CREATE_FAV_GROUP_SQL);
        db.execSql(CREATE_FAV_CONTACT_SQL);
        db.execSql(CREATE_VERSION_SQL);
        db.execSql(CREATE_CONVERSATION_SQL);
        db.execSql(CREATE_PIN_MESSAGE_SQL);
        db.execSql(CREATE_PIN_INBOX_SQL);
        db.execSql(CREATE_PIN_OUTBOX_SQL);
        db.execSql(CREATE_PIN_RECEIVER_SQL);
        db.execSql(CREATE_PIN_COMMENT_SQL);
        db.execSql(CREATE_PIN_ATTACHMENT_SQL);
        db.execSql(CREATE_FRIEND_REQUEST_SQL);
        db.execSql(CREATE_FRIENDS_SQL);
        db.execSql(CREATE_CALL_LOG_SQL);
        db.execSql(CREATE_CALL_LOG_DETAIL_SQL);
        db.execSql(CREATE_SETTING_SQL);
        db.execSql(CREATE_ROBOT_SQL);
        db.execSql(CREATE_SEARCH_RECORD_SQL);
        db.execSql(CREATE_DELETED_USER_SQL);
        db.execSql(CREATE_PUBLIC_SERVICE_SQL);
        db.execSql(CREATE_PUBLIC_SERVICE_MENU_SQL);
        db.execSql(CREATE_FAVORITES_SQL);
        db.execSql(CREATE_ORGANIZATION_VISIBILITY_SQL);
        db.execSql(CREATE_RECENT_CONTACTS_SQL);

        // The callback runs after every table above exists and inside the same transaction, so its
        // statements can use those tables and commit with them.
        if (callback != null) {
            callback.onCreate(db);
        }

        // Marking success before endTransaction is what commits the work; ending without it rolls
        // the transaction back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    protected String getDatabaseName() {
        // The name comes from the callback when one exists; when there is no callback, or it
        // returns null, a fixed literal is used, so this never returns null.
        String uid = null;
        if (callback != null) {
            uid = callback.getDatabaseName();
        }
        if (uid == null) {
            uid = "12315";
        }
        return uid;
    }

    @Override
    public DatabaseWrapper getReadableDatabase() {
        // Reads share the writable connection, so both methods return the same cached wrapper.
        return getWritableDatabase();
    }

    @Override
    public DatabaseWrapper getWritableDatabase() {
        // Only the first call reaches the superclass; later calls return the cached wrapper even
        // if the superclass would give a new one.
        if (database == null) {
            database = super.getWritableDatabase();
        }
        return database;
    }

    /**
     * 找不到 SQLCipher 时返回 false
     */
    @Override
    protected boolean isCipherEnabled() {
        // Class.forName looks the class up on every call; nothing is cached, so the result always
        // reflects the current class loader.
        try {
            Class.forName("net.sqlcipher.database.SQLiteOpenHelper");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the uid from the constructor, not the file name.
     */
    public String getDbName() {
        return dbName;
    }

    /**
     * Quotes are doubled for use inside a SQL string literal, and the LIKE wildcards, brackets and
     * "/" itself get a "/" prefix. The prefix only takes effect if the query declares ESCAPE '/'. For example
     * "a_b%'" becomes "a/_b/%''". A null text throws NullPointerException.
     */
    public static String escapeLike(String text) {
        // "/" is doubled before the other characters get their "/" prefix. Reversing that order
        // would double the prefixes already added, turning "_" into "///_" instead of "/_".
        return text.replace("'", "''")
                .replace("/", "//")
                .replace("[", "/[")
                .replace("]", "/]")
                .replace("%", "/%")
                .replace("_", "/_");
    }

    @Override
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        // Logged at error level with the file suffix as the tag, for example "onUpgrade : 29 ->
        // 30".
        LogHelper.logError(DB_NAME_SUFFIX, "onUpgrade : "
                + oldVersion + " -> " + newVersion);
        // The callback's migration and the three CREATE statements commit together or not at all.
        db.beginTransaction();

        // The callback runs before the three tables below are created, so on an upgrade from a
        // schema without them its migration cannot use those tables yet.
        if (callback != null) callback.onUpgrade(db, oldVersion, newVersion);

        // These IF NOT EXISTS statements create only tables that are missing and leave existing
        // tables unchanged, so they add no new columns. Upgrading from 29 to 30 on a database
        // lacking t_favorites creates it, but any other missing table, such as t_robot, is not
        // created here.
        db.execSql(CREATE_RECENT_CONTACTS_SQL);
        db.execSql(CREATE_FAVORITES_SQL);
        db.execSql(CREATE_ORGANIZATION_VISIBILITY_SQL);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Joins the uid and the suffix with "_", so "abc" gives "abc_rce_db". String concatenation
     * turns a null uid into "null_rce_db" instead of throwing.
     */
    public static String getDbFileName(String uid) {
        return uid + "_" + DB_NAME_SUFFIX;
    }
}
