package com.ai.feedbacklib;

import java.util.List;

/**
 * 反馈信息接口
 */
public interface FeedbackMessager {

	/** 新反馈信息到达时会执行的方法  */
	public void onNewFeedbackReceived(List feedbacks);
	
}
