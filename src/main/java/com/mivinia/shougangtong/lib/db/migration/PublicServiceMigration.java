/*
 * Creates the public service table and its menu table, each keyed by a unique uid.
 */
package com.mivinia.shougangtong.lib.db.migration;

import com.mivinia.shougangtong.lib.db.sql.DatabaseWrapper;

class PublicServiceMigration implements Migration {

    /**
     * IF NOT EXISTS leaves an existing t_public_service unchanged, so later columns such as type
     * and home_page_url come only from ALTER statements.
     */
    private static final String publicServiceSql = "CREATE TABLE IF NOT EXISTS t_public_service (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `name` VARCHAR(16) NULL DEFAULT NULL ,\n" +
            "  `portrait_url` VARCHAR(256) NULL DEFAULT NULL, \n" +
            "  `description` VARCHAR DEFAULT NULL, \n" +
            "  `state` INTEGER NOT NULL DEFAULT 0, \n" +
            "  `create_dt` INTEGER NOT NULL DEFAULT 0 ,\n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
            "  );";

    /**
     * Holds one row per uid. menu_enable and input_enable are set to 1 for rows inserted without
     * them.
     */
    private static final String publicServiceMenuSql = "CREATE TABLE IF NOT EXISTS t_public_service_menu (\n" +
            "  `_id` INTEGER primary key autoincrement ,\n" +
            "  `uid` VARCHAR(36) NOT NULL UNIQUE,\n" +
            "  `menu` VARCHAR DEFAULT NULL, \n" +
            "  `menu_enable` TINYINT(2) NOT NULL DEFAULT 1, \n" +
            "  `input_enable` TINYINT(2) NOT NULL DEFAULT 1, \n" +
            "  `update_dt` INTEGER NOT NULL DEFAULT 0 \n" +
            "  );";

    @Override
    public void apply(DatabaseWrapper database) {
        database.execSql(publicServiceSql);

        database.execSql(publicServiceMenuSql);
    }
}
