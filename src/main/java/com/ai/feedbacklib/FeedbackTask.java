/*
 * Background job that polls the server through FeedbackApi, saves each returned model with
 * FeedbackDAO, and hands the list to a FeedbackMessager on the UI thread.
 */
package com.ai.feedbacklib;

import android.content.Context;
import android.os.AsyncTask;

import com.ai.feedbacklib.db.FeedbackDAO;
import com.ai.feedbacklib.db.FeedbackModel;

import java.util.List;

/**
 * 异步任务，启动分析器时使用
 */
class FeedbackTask extends AsyncTask<String, Integer, List> {

	/** 异步进行API请求 */
	FeedbackApi api;
	
	/** 反馈消息接口 */
	FeedbackMessager msger;
	
	FeedbackDAO dao;
	Context context;
	
	public FeedbackTask(Context ctx, FeedbackMessager msger) {
		// 初始化字段属性
		this.msger = msger;
		this.context = ctx;
		api = new FeedbackApi(ctx);
		dao = new FeedbackDAO(ctx);
	}
	
	/** 后台任务 */
	@Override
	protected List doInBackground(String... params) {
		// Null means no ID, no connection or an unreadable reply; all of these end the task with
		// no callback.
		List feedbacks = api.updateFeedback();
		if(feedbacks == null || feedbacks.size() == 0){
			return null;
		}
		// 保存到本地
		for(int i = feedbacks.size() - 1;i >= 0;--i){
			// Stores from the last element back to the first.
			dao.insertOrUpdate((FeedbackModel) feedbacks.get(i));
		}
		return feedbacks;
	}

	/** 后台方法执行完成 */
	@Override
	protected void onPostExecute(List result) {
		super.onPostExecute(result);
		// doInBackground returns null when nothing arrived, so the callback fires only for a
		// non-empty list.
		if(result != null && result.size() > 0){
			msger.onNewFeedbackReceived(result);
		}
	}
	
}
