/*
 * Holds one feedback message, its time text and whether it came from the client, in the form
 * FeedbackDAO stores and reads them.
 */
package com.ai.feedbacklib.db;

import java.util.Date;

public class FeedbackModel {
	private String feedbackContent;
	private String feedbackTime;
	private boolean fromClient;

	public String getFeedbackContent() {
		return this.feedbackContent;
	}

	public String getFeedbackTime() {
		return this.feedbackTime;
	}

	public boolean isFromClient() {
		return this.fromClient;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public void setFeedbackTime(String feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

	/**
	 * Used when reading the integer column back: any non-zero value means true.
	 */
	public void setFromClient(int fromClient) {
		this.fromClient = (fromClient != 0);
	}

	public void setFromClient(boolean fromClient) {
		this.fromClient = fromClient;
	}

	@Override
	public String toString() {
		// Date(String) parses feedbackTime, so it must be in a form Date.parse accepts; the output
		// shows epoch milliseconds.
		return this.feedbackContent + " @"
				+ new Date(this.feedbackTime).getTime() + " From Client:"
				+ this.fromClient;
	}

}
