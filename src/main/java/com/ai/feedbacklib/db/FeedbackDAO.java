/*
 * Reads and writes feedback rows through DatabaseHelper, opening a database for each call and
 * closing it in finally. Reads go through queryBySelection, which findAll and exist share and
 * which maps each row back to a FeedbackModel. feedback_time serves as the row key: exist, delete
 * and insertOrUpdate all match on it. Exceptions from the database calls are caught and dropped,
 * so a failure shows up as no change or as a null list.
 */
package com.ai.feedbacklib.db;

import static com.ai.feedbacklib.db.FeedbackConsts.FEEDBACK_TABLE_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ai.feedbacklib.db.FeedbackConsts.FEEDBACK_COLUMN;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FeedbackDAO {
	private DatabaseHelper helper = null;
	private Map cities;

	public FeedbackDAO(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * feedback_create_time is set to the current epoch milliseconds at insert rather than taken
	 * from the model. The boolean fromClient is stored as the integer 1 or 0.
	 */
	private ContentValues fetchFeedbackContentValues(FeedbackModel feedback) {
		ContentValues cv = new ContentValues();
		cv.put(FEEDBACK_COLUMN.FEEDBACK_CONTENT, feedback.getFeedbackContent());
		cv.put(FEEDBACK_COLUMN.FROM_CLIENT, feedback.isFromClient());
		cv.put(FEEDBACK_COLUMN.FEEDBACK_TIME, feedback.getFeedbackTime());
		cv.put(FEEDBACK_COLUMN.FEEDBACK_CREATE_TIME, new Date().getTime());
		return cv;
	}

	/**
	 * Rows come back sorted by feedback_create_time ascending, so the oldest insert comes first.
	 * Returns null if opening or querying fails before the list is created, and the rows read so
	 * far if a later row fails. An empty table gives an empty list.
	 */
	private List queryBySelection(String selection, String[] selectionArgs) {
		SQLiteDatabase readableDatabase = null;
		Cursor cursor = null;
		List result = null;
		try {
			readableDatabase = helper.getReadableDatabase();
			cursor = readableDatabase.query(FEEDBACK_TABLE_NAME, null,
					selection, selectionArgs, null, null,
					FEEDBACK_COLUMN.FEEDBACK_CREATE_TIME);
			cursor.moveToFirst();
			result = new ArrayList();
			while (cursor.isAfterLast() == false) {
				FeedbackModel feedback = new FeedbackModel();
				feedback.setFeedbackTime(cursor.getString(cursor
						.getColumnIndex(FEEDBACK_COLUMN.FEEDBACK_TIME)));
				feedback.setFromClient(cursor.getInt(cursor
						.getColumnIndex(FEEDBACK_COLUMN.FROM_CLIENT)));
				feedback.setFeedbackContent(cursor.getString(cursor
						.getColumnIndex(FEEDBACK_COLUMN.FEEDBACK_CONTENT)));
				result.add(feedback);
				cursor.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (readableDatabase != null) {
				readableDatabase.close();
			}
		}
		return result;
	}

	/**
	 * Removes every row whose feedback_time equals the model's. A null time is sent as the text
	 * "null".
	 */
	public void delete(FeedbackModel feedback) {
		SQLiteDatabase writableDatabase = null;
		try {
			writableDatabase = helper.getWritableDatabase();
			writableDatabase.delete(FEEDBACK_TABLE_NAME,
					FEEDBACK_COLUMN.FEEDBACK_TIME + "=?",
					new String[] { String.valueOf(feedback.getFeedbackTime()) });
		} catch (Exception e) {
		} finally {
			try {
				if (writableDatabase != null) {
					writableDatabase.close();
				}
			} catch (Exception e) {

			}
		}

	}
	
	public void deleteAll(){
		SQLiteDatabase writableDatabase = null;
		try {
			writableDatabase = helper.getWritableDatabase();
			writableDatabase.delete(FEEDBACK_TABLE_NAME,
					null,
					null); 
		} catch (Exception e) {
		} finally {
			try {
				if (writableDatabase != null) {
					writableDatabase.close();
				}
			} catch (Exception e) {

			}
		}
	}

	public boolean exist(FeedbackModel feedback) {
		List queryBySelection = queryBySelection(FEEDBACK_COLUMN.FEEDBACK_TIME
				+ "=? ",
				new String[] { String.valueOf(feedback.getFeedbackTime()) });
		if (queryBySelection != null && queryBySelection.size() > 0) {
			return true;
		}
		return false;
	}

	public List findAll() {
		return queryBySelection(null, null);
	}

	public void insert(FeedbackModel feedback) {
		SQLiteDatabase writableDatabase = null;
		System.out.println("Insert.......");
		try {
			writableDatabase = helper.getWritableDatabase();
			writableDatabase.insert(FEEDBACK_TABLE_NAME, null,
					fetchFeedbackContentValues(feedback));
		} catch (Exception e) {
		} finally {
			try {
				if (writableDatabase != null) {
					writableDatabase.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Inserts only when no row has the same feedback_time; an existing row is left unchanged.
	 */
	public void insertOrUpdate(FeedbackModel feedback) {
		if (!exist(feedback)) {
			insert(feedback);
		}
	}
}
