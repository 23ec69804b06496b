package com.ai.feedbacklib;

import android.content.Context;

/**
 * 反馈分析类
 */
public class FeedbackAnalyser {

	/**
	 * 在Activity的onCreate()方法中添加
	 * @param ctx 上下文
	 * @param msger 新反馈到达时的回调
	 */
	public static final synchronized void onCreate(Context ctx, FeedbackMessager msger){
		FeedbackTask startFeedbackTask = new FeedbackTask(ctx, msger);
		startFeedbackTask.execute("Feedback Analyser");
	}
	
}
