package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class CompanyTableMigration implements Migration {

    /**
     * 单位定义
     名称  类型  长度  注释
     uid  VARCHAR  36  公司id
     name  VARCHAR  64  短名称
     full_name  VARCHAR  64  详细名称
     address  VARCHAR  128  公司地址
     version  INTEGER
     portrait_url  VARCHAR  256  公司头像
     email  VARCHAR  64  公司邮件
     phone  VARCHAR  16  公司电话
     member_count  INTEGER   成员数量
     parent_id  VARCHAR  36  父单位ID
     group_id  VARCHAR  36  关联的群id
     group_manager_id  VARCHAR  36  关联群管理员id
     level  INTEGER   单位层级
     hidden  INTEGER
     int_p1  INTEGER
     int_p2  INTEGER
     vchar_p3  VARCHAR  36
     type  INTEGER
     */

    private static final String companySql = "CREATE TABLE IF NOT EXISTS  t_company (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `name` VARCHAR(64) NULL DEFAULT NULL ,\n" +
            "  `full_name` VARCHAR(64) NULL DEFAULT NULL ,\n" +
            "  `address` VARCHAR(128) NULL DEFAULT NULL ,\n" +
            "  `version` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL ,\n" +
            "  `email` VARCHAR(64) NULL DEFAULT NULL,\n" +
            "  `phone` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `member_count` INTEGER  NOT NULL DEFAULT 0,\n" +
            "  `parent_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `group_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `group_manager_id` VARCHAR(36) NULL DEFAULT NULL ,\n" +
            "  `level` INTEGER NULL DEFAULT NULL, \n" +
            "  `hidden` INTEGER NULL DEFAULT NULL, \n" +
            "  `int_p1` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `int_p2` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `vchar_p3` VARCHAR(36) NULL DEFAULT NULL, \n" +
            "  `type` INTEGER NOT NULL DEFAULT 0 \n" +
            "  );";

    @Override
    public void apply(DatabaseWrapper database) {
        // CREATE TABLE IF NOT EXISTS would keep an older t_company layout, so the table is dropped
        // first. All company rows are lost.
        database.execSql("DROP TABLE IF EXISTS t_company");

        // Marks COMPANY_VERSION as -1 after the rows are discarded. INSERT OR REPLACE writes it
        // whether or not the entry existed.
        database.execSql("INSERT OR REPLACE INTO t_version (serviceType, version) VALUES('COMPANY_VERSION', -1)");

        // level and hidden are nullable with a NULL default. int_p1, int_p2 and type default to 0.
        database.execSql(companySql);
    }


}
