/*
 * Stores and reads download rows through DownloadDBHelper. Every method opens a new helper and a
 * writable database, runs one statement with bound arguments and closes the database before
 * returning. All are static synchronized, so calls from the downloader and manager threads run one
 * at a time. Errors are printed and swallowed, and each method then returns its default: true,
 * null, an empty list, or nothing.
 */
package com.rallario.downloadermin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DownloadingDAO
{
    public synchronized static boolean isHasUrl(Context context, String urlStr)
    {
        Cursor cursor = null;
        // Starts at 1, so a failed query reports that the URL is present.
        int count = 1;
        SQLiteDatabase db = null;
        try
        {
            db = new DownloadDBHelper(context).getWritableDatabase();
            String sql = "select count(*)  from " + DownloadDBHelper.TABLE_DOWNLOADING + " where " + DownloadDBHelper.COLUM_URL_TABLE_DOWNLOADING + "=?";
            cursor = db.rawQuery(sql, new String[]
                    {urlStr});
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        // True only for exactly one matching row: 0 rows gives false, and so do 2 rows for the
        // same URL on different paths.
        return count == 1 ? true : false;
    }

    /**
     * A second insert for a path already stored violates the primary key; the error is caught and
     * printed, and the old row stays.
     */
    public synchronized static void insertInfos(Context context, String urlStr, String filePath, int fileSize)
    {
        SQLiteDatabase db = null;
        try
        {
            db = new DownloadDBHelper(context).getWritableDatabase();
            String sql = "insert into " + DownloadDBHelper.TABLE_DOWNLOADING + "(" //
                    + DownloadDBHelper.COLUM_URL_TABLE_DOWNLOADING + ", " + DownloadDBHelper.COLUM_FILE_PATH_TABLE_DOWNLOADING + ", " + DownloadDBHelper.COLUM_FILE_SIZE_TABLE_DOWNLOADING + ") " + "values (?,?,?)";
            // Order must match the column list above: url, path, size.
            Object bindArgs[] =
                    {urlStr, filePath, fileSize};
            db.execSQL(sql, bindArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

    /**
     * Matches on both URL and path; if no row matches, nothing changes and no error is raised.
     */
    public synchronized static void updateInfos(Context context, String urlStr, String filePath, int fileSize)
    {
        SQLiteDatabase db = null;
        try
        {
            db = new DownloadDBHelper(context).getWritableDatabase();
            String sql = "update " + DownloadDBHelper.TABLE_DOWNLOADING + " set " + DownloadDBHelper.COLUM_FILE_SIZE_TABLE_DOWNLOADING + "=? " + "where " + //
                    DownloadDBHelper.COLUM_URL_TABLE_DOWNLOADING + "=? and " + DownloadDBHelper.COLUM_FILE_PATH_TABLE_DOWNLOADING + "=?";
            // Size comes first to fill the set clause, then URL and path for the where clause.
            Object bindArgs[] =
                    {fileSize, urlStr, filePath};
            db.execSQL(sql, bindArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

    /**
     * Null when no row matches or the query fails.
     */
    public synchronized static DownloadingInfo getInfo(Context context, String urlStr, String filePath)
    {
        DownloadingInfo downloadingInfo = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = new DownloadDBHelper(context).getWritableDatabase();
            String sql = "select " + DownloadDBHelper.COLUM_URL_TABLE_DOWNLOADING + ", " + //
                    DownloadDBHelper.COLUM_FILE_PATH_TABLE_DOWNLOADING + ", " + DownloadDBHelper.COLUM_FILE_SIZE_TABLE_DOWNLOADING + ", " + DownloadDBHelper.COLUM_FILE_SIZE_TABLE_DOWNLOADING + " from " + DownloadDBHelper.TABLE_DOWNLOADING + " where " + DownloadDBHelper.COLUM_URL_TABLE_DOWNLOADING + "=? and " + DownloadDBHelper.COLUM_FILE_PATH_TABLE_DOWNLOADING + "=?";
            cursor = db.rawQuery(sql, new String[]
                    {urlStr, filePath});
            if (cursor.moveToNext())
            {
                // Reads only the first three columns; the completed count is 0 and the waiting
                // flag true, in the same argument order Downloader.getDownloaderInfors uses.
                downloadingInfo = new DownloadingInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2), 0, true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return downloadingInfo;
    }

    /**
     * Returns every row, or an empty list on failure; a failure partway through returns the rows
     * read so far.
     */
    public synchronized static ArrayList<DownloadingInfo> getInfos(Context context)
    {
        ArrayList<DownloadingInfo> downloadingInfos = new ArrayList<DownloadingInfo>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = new DownloadDBHelper(context).getWritableDatabase();
            String sql = "select " + DownloadDBHelper.COLUM_URL_TABLE_DOWNLOADING + ", " + DownloadDBHelper.COLUM_FILE_PATH_TABLE_DOWNLOADING + ", " + DownloadDBHelper.COLUM_FILE_SIZE_TABLE_DOWNLOADING + ", " + DownloadDBHelper.COLUM_FILE_SIZE_TABLE_DOWNLOADING + " from " + DownloadDBHelper.TABLE_DOWNLOADING;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                // Each restored entry starts with 0 bytes done and is marked waiting.
                DownloadingInfo downloadingInfo = new DownloadingInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2), 0, true);
                downloadingInfos.add(downloadingInfo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return downloadingInfos;
    }

    /**
     * Removes only the row with both this path and this URL; matching no row is not an error.
     */
    public synchronized static void delete(Context context, String url, String filePath)
    {
        SQLiteDatabase db = null;
        try
        {
            db = new DownloadDBHelper(context).getWritableDatabase();
            String sql = "delete from " + DownloadDBHelper.TABLE_DOWNLOADING + " where " + DownloadDBHelper.COLUM_FILE_PATH_TABLE_DOWNLOADING + " = ? and " + DownloadDBHelper.COLUM_URL_TABLE_DOWNLOADING + " = ?";
            // Path comes first here, matching the order of the where clause.
            Object bindArgs[] =
                    {filePath, url};
            db.execSQL(sql, bindArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
    }
}
