/*
 * Names the table and its columns, which DatabaseHelper and FeedbackDAO share; the column names
 * are package-private.
 */
package com.ai.feedbacklib.db;

public class FeedbackConsts {

	public final static String FEEDBACK_TABLE_NAME = "weather";

	public final static class FEEDBACK_COLUMN {
		static final String FEEDBACK_TIME = "feedback_time";
		static final String FROM_CLIENT = "from_client";
		static final String FEEDBACK_CONTENT = "feedback_content";
		static final String FEEDBACK_CREATE_TIME = "feedback_create_time";
	}

}
