/*
 * Screen where the user writes feedback and an optional email, then submits it; its title bar can
 * go back or open the history screen. onCreate must run first, because it builds the NetworkUtil
 * and fills the ViewHolder that onClick and onTouch read. On submit, the text is checked on the UI
 * thread and a FeedbackModel is built. A worker thread then sends it through FeedbackApi and
 * stores it through FeedbackDAO only when the send succeeds. Finally it returns to the UI thread
 * to close the screen or re-enable the button.
 */
package com.ai.feedbacklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ai.feedbacklib.db.FeedbackDAO;
import com.ai.feedbacklib.db.FeedbackModel;
import com.ai.feedbacklib.util.NetworkUtil;
import com.ai.feedbacklib.util.RFCUtil;

import java.util.Date;

/**
 * 反馈主界面，提交反馈并可进入反馈历史记录
 *
 */
public class FeedbackActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * View references filled once in onCreate; they are null until then.
	 */
	ViewHolder viewHolder;
	NetworkUtil network;
	
	/** 点击提交按钮 */
	@Override
	public void onClick(View view) {
		// 提交按钮
		if(view.getId() == R.id.feedback_submit){
			// 忽略无意义的字符
			String feedbackContent = viewHolder.feedbackContentView.getText().toString().trim();
			// Length is counted after trim, so "  abc  " becomes "abc" with length 3 and is
			// rejected; at least five characters are needed.
			if(feedbackContent == null || "".equals(feedbackContent) || feedbackContent.length() < 5){
				Toast.makeText(this, getString(R.string.too_less_words), Toast.LENGTH_SHORT).show();
				return;
			}
			// 检查网络是否可用
			if(!network.isNetworkAvailable()){
				Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// 邮箱信息
			final String userEmail = viewHolder.emailView.getText().toString();
			// 封装反馈数据
			final FeedbackModel model = new FeedbackModel();
			model.setFromClient(true);
			// The time is stored as a string in RFCUtil.format, the same format
			// FeedbackHistoryActivity parses back for display.
			model.setFeedbackTime(RFCUtil.format.format(new Date()));
			model.setFeedbackContent(feedbackContent);
			// 异步提交，发送成功才保存数据
			viewHolder.submitView.setEnabled(false);
			// The button is disabled just above, so a second tap cannot start another send while
			// this thread runs; the network call and database write stay off the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					FeedbackApi api = new FeedbackApi(FeedbackActivity.this);
					// The email goes as typed, untrimmed and possibly empty; sendFeedback leaves
					// it out only when it is null.
					final boolean sent = api.sendFeedback(model, userEmail);
					if(sent){
						// Saved locally only after the POST completed without an exception, so a
						// failed send writes nothing to the local store.
						new FeedbackDAO(FeedbackActivity.this).insertOrUpdate(model);
					}
					// Toasts and view changes must run on the UI thread, so the result is posted
					// back there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 提示用户反馈成功，失败则留在本界面可再次提交
							if(sent){
								Toast.makeText(FeedbackActivity.this, "Thanks for feedback.", Toast.LENGTH_SHORT).show();
								// Calls the Activity's own back handling to close this screen
								// after a successful send.
								FeedbackActivity.super.onBackPressed();
							} else {
								Toast.makeText(FeedbackActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
								// Re-enabling lets the user retry with the text still in the
								// field.
								viewHolder.submitView.setEnabled(true);
							}
						}
					});
				}
			}).start();
		}
	}
	
	/** 生命周期 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		network = new NetworkUtil(this);
		
		// 加载View
		viewHolder = new ViewHolder();
		viewHolder.backLayout = (RelativeLayout) findViewById(R.id.feedback_title_back_layout);
		viewHolder.backBgView = (ImageView) findViewById(R.id.feedback_title_back_bg);
		viewHolder.backView = (ImageView) findViewById(R.id.feedback_title_back);
		viewHolder.historyLayout = (RelativeLayout) findViewById(R.id.feedback_title_history_layout);
		viewHolder.historyBgView = (ImageView) findViewById(R.id.feedback_title_history_bg);
		viewHolder.historyView = (ImageView) findViewById(R.id.feedback_title_history);
		viewHolder.feedbackContentView = (EditText) findViewById(R.id.feedback_content);
		viewHolder.emailView = (EditText) findViewById(R.id.feedback_email);
		viewHolder.submitView = (Button) findViewById(R.id.feedback_submit);
		
		// The title areas use touch listeners so their pressed look can change on down and up; the
		// submit button uses a plain click.
		viewHolder.backLayout.setOnTouchListener(this);
		viewHolder.historyLayout.setOnTouchListener(this);
		viewHolder.submitView.setOnClickListener(this);
	}

	/** 动态更改背景 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.feedback_title_back_layout){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				viewHolder.backBgView.setVisibility(View.VISIBLE);
				viewHolder.backView.setBackgroundResource(R.drawable.w_trend_button_back_down);
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				viewHolder.backBgView.setVisibility(View.INVISIBLE);
				viewHolder.backView.setBackgroundResource(R.drawable.w_trend_button_back_normal);
				// Closes the screen on release, after the pressed look has been reset.
				super.onBackPressed();
			}
		} else if(v.getId() == R.id.feedback_title_history_layout){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				viewHolder.historyBgView.setVisibility(View.VISIBLE);
				viewHolder.historyView.setBackgroundResource(R.drawable.w_feedback_button_record_down);
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				viewHolder.historyBgView.setVisibility(View.INVISIBLE);
				viewHolder.historyView.setBackgroundResource(R.drawable.w_feedback_button_record_normal);
				// Opens the history screen on top, leaving this screen on the back stack.
				startActivity(new Intent(this, FeedbackHistoryActivity.class));
			}
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	/** 封装View元素 */
	static class ViewHolder {
		RelativeLayout backLayout;
		ImageView backBgView, backView;
		RelativeLayout historyLayout;
		ImageView historyBgView, historyView;
		EditText feedbackContentView;
		EditText emailView;
		Button submitView;
	}
}
