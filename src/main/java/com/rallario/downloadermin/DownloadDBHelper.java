/*
 * Defines the SQLite database of unfinished downloads: one table holding a URL, a target path and
 * an expected size in each row. DownloadingDAO builds a new helper for each call, so the table is
 * created on first use.
 */
package com.rallario.downloadermin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper
{

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "download.db";
    public static final String TABLE_DOWNLOADING = "downloading_info";
    public static final String COLUM_URL_TABLE_DOWNLOADING = "url";
    public static final String COLUM_FILE_PATH_TABLE_DOWNLOADING = "file_path";
    public static final String COLUM_FILE_SIZE_TABLE_DOWNLOADING = "file_size";

    public DownloadDBHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The path is the primary key, so a second insert for the same path fails, while one URL
        // may sit on several paths.
        db.execSQL("create table " + TABLE_DOWNLOADING + "(" + COLUM_URL_TABLE_DOWNLOADING + " char, " + COLUM_FILE_SIZE_TABLE_DOWNLOADING + " integer, " + COLUM_FILE_PATH_TABLE_DOWNLOADING + " char, " + "primary key(" + COLUM_FILE_PATH_TABLE_DOWNLOADING + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
