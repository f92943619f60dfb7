/*
 * Shared constants each table's MetaData inherits: provider authority, database file name and
 * schema version.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.provider.BaseColumns;

public interface DatabaseMetaData extends BaseColumns {
    String AUTHORITY = "com.fensator.mobile.tuportal.provider.Database";
    String DATABASE_NAME = "Database.db";
    int DATABASE_VERSION = 8;
}
