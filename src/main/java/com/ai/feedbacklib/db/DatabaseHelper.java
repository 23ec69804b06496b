/*
 * Creates and versions the local SQLite file that FeedbackDAO reads and writes. The Android
 * framework calls onCreate when the file is first made, and onUpgrade when DATABASE_VERSION is
 * greater than the version stored in the file.
 */
package com.ai.feedbacklib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the "feedback" database file; its one table is FeedbackConsts.FEEDBACK_TABLE_NAME.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "feedback";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Schema of the four columns. There is no primary key, so rows with identical values can
	 * repeat.
	 */
	private static final String TABLE_FEEDBACK_CREATE = 
			"CREATE TABLE " + FeedbackConsts.FEEDBACK_TABLE_NAME + "(" +
			FeedbackConsts.FEEDBACK_COLUMN.FEEDBACK_TIME + " TEXT, "+
			FeedbackConsts.FEEDBACK_COLUMN.FROM_CLIENT + " INT, " + 
			FeedbackConsts.FEEDBACK_COLUMN.FEEDBACK_CONTENT+" TEXT," +
			FeedbackConsts.FEEDBACK_COLUMN.FEEDBACK_CREATE_TIME + " LONG);";
	
	static final byte[] _writeLock = new byte[0];

	public DatabaseHelper (Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_FEEDBACK_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + FeedbackConsts.FEEDBACK_TABLE_NAME);
	}

}
