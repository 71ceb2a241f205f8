/*
 * Creates the six tables that hold pins. Three of them (t_pin_message, t_pin_inbox, t_pin_outbox)
 * share identical message columns; the other three hold receivers, comments and attachments, each
 * linked to a pin by pin_uid. Every statement uses IF NOT EXISTS, so running the step over tables
 * that already exist leaves them and their rows untouched. No foreign keys are declared, so the
 * pin_uid link is kept only by the code that writes rows, and the tables can be created in any
 * order.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class PinTableCreator implements Migration {

	/**
	 * Under SQLite type affinity, VARCHAR and TINYINT lengths are not enforced, and the _dt
	 * columns hold plain integers. delayed, confirmed and send_sms are NOT NULL with a NULL
	 * default, so an insert must supply values for them or it fails the constraint.
	 */
	private static final String MESSAGE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS t_pin_message (\n" +
			"  `uid` VARCHAR(36) primary key ,\n" +
			"  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `title` VARCHAR(256) NULL ,\n" +
			"  `type` TINYINT(2) NULL DEFAULT 0 ,\n" +
			"  `content` TEXT NULL DEFAULT NULL ,\n" +
			"  `create_dt` INTEGER NULL DEFAULT 0,\n" +
			"  `send_dt` INTEGER NULL DEFAULT 0 ,\n" +
			"  `confirm_dt` INTEGER NULL DEFAULT 0,\n" +
			"  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" +
			"  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `comment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `attachment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" +
			"  );";
	/**
	 * Column for column identical to t_pin_message and t_pin_inbox, and subject to the same NOT
	 * NULL rule on delayed, confirmed and send_sms.
	 */
	private static final String OUTBOX_TABLE_SQL = "CREATE TABLE IF NOT EXISTS t_pin_outbox (\n" +
			"  `uid` VARCHAR(36) primary key ,\n" +
			"  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `title` VARCHAR(256) NULL ,\n" +
			"  `type` TINYINT(2) NULL DEFAULT 0 ,\n" +
			"  `content` TEXT NULL DEFAULT NULL ,\n" +
			"  `create_dt` INTEGER NULL DEFAULT 0,\n" +
			"  `send_dt` INTEGER NULL DEFAULT 0 ,\n" +
			"  `confirm_dt` INTEGER NULL DEFAULT 0,\n" +
			"  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" +
			"  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `comment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `attachment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" +
			"  );";
	/**
	 * Matches the other two message tables apart from whitespace.
	 */
	private static final String INBOX_TABLE_SQL = "CREATE TABLE IF NOT EXISTS t_pin_inbox (\n" +
			"  `uid` VARCHAR(36) primary key ,\n" +
			"  `creator_uid` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `title` VARCHAR(256) NULL,\n" +
			"  `type` TINYINT(2) NULL DEFAULT 0 ,\n" +
			"  `content` TEXT NULL DEFAULT NULL ,\n" +
			"  `create_dt` INTEGER NULL DEFAULT 0,\n" +
			"  `send_dt` INTEGER NULL DEFAULT 0 ,\n" +
			"  `confirm_dt` INTEGER NULL DEFAULT 0,\n" +
			"  `delayed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `delayed_send_dt` INTEGER NULL DEFAULT NULL ,\n" +
			"  `delayed_sending_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
			"  `send_sms` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `un_read_comment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `comment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `attachment_count` INTEGER NULL DEFAULT NULL ,\n" +
			"  `un_confirm_count` INTEGER NULL DEFAULT NULL \n" +
			"  );";
	/**
	 * Has no primary key. The unique pair turns a second row for the same user and pin into a
	 * constraint error, or into a replacement under INSERT OR REPLACE. user_id may be NULL, and
	 * SQLite treats NULLs as distinct, so rows with a NULL user_id never collide.
	 */
	private static final String RECEIVER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS t_pin_receiver (\n" +
			"  `user_id` VARCHAR(36) ,\n" +
			"  `pin_uid` VARCHAR(36) NOT NULL,\n" +
			"  `confirmed` TINYINT(2) NOT NULL DEFAULT NULL ,\n" +
			"  `confirm_dt` INTEGER NULL DEFAULT 0 ,\n" +
			"   unique(user_id, pin_uid)   );";
	/**
	 * parent_comment_id defaults to NULL, so a comment inserted without one stores no parent.
	 */
	private static final String COMMENT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS t_pin_comment (\n" +
			"  `uid` VARCHAR(36) primary key ,\n" +
			"  `user_id` VARCHAR(36) NOT NULL ,\n" +
			"  `pin_uid` VARCHAR(36) NOT NULL ,\n" +
			"  `parent_comment_id` VARCHAR(36) DEFAULT NULL ,\n" +
			"  `content` TEXT NULL DEFAULT NULL ,\n" +
			"  `create_dt` INTEGER NULL DEFAULT 0 \n" +
			"  );";
	/**
	 * size is BIGINT, which SQLite stores with integer affinity as a value of up to 64 bits.
	 */
	private static final String ATTACHMENT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS t_pin_attachment (\n" +
			"  `uid` VARCHAR(36) primary key ,\n" +
			"  `pin_uid` VARCHAR(36) NOT NULL ,\n" +
			"  `name` VARCHAR(1000) NULL ,\n" +
			"  `mime_type` VARCHAR(256) NULL ,\n" +
			"  `size` BIGINT(20) NULL DEFAULT NULL ,\n" +
			"  `url` VARCHAR(1000) NULL ,\n" +
			"  `create_dt` INTEGER NULL DEFAULT 0 \n" +
			"  );";

	@Override
	public void apply(DatabaseWrapper database) {

		// The six statements are independent. A failure in one throws SQLException, and tables
		// created before it stay in place unless the caller's transaction is rolled back.
		database.execSql(MESSAGE_TABLE_SQL);
		database.execSql(INBOX_TABLE_SQL);
		database.execSql(OUTBOX_TABLE_SQL);
		database.execSql(RECEIVER_TABLE_SQL);
		database.execSql(COMMENT_TABLE_SQL);
		database.execSql(ATTACHMENT_TABLE_SQL);

	}
}
