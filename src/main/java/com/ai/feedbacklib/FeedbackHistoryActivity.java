/*
 * Screen that shows stored feedback and server entries in one column and lets the user send more.
 * onCreate builds the formatter, DAO, inflater and ViewHolder, then inflates one row per model
 * from FeedbackDAO.findAll, in that order. Sending, from the button or the keyboard's send action,
 * checks the text, adds the new row at once and clears the input. Meanwhile a worker thread posts
 * the text through FeedbackApi. Success stores it locally; failure removes the row and puts the
 * text back.
 */
package com.ai.feedbacklib;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.feedbacklib.db.FeedbackDAO;
import com.ai.feedbacklib.db.FeedbackModel;
import com.ai.feedbacklib.util.NetworkUtil;
import com.ai.feedbacklib.util.RFCUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 反馈历史记录
 *
 */
public class FeedbackHistoryActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Set in onCreate; makeFeedbackItem and sendFeedback rely on these being ready.
	 */
	LayoutInflater mInflater;
	ViewHolder viewHolder;
	FeedbackDAO feedbackDao;
	NetworkUtil network;
	SimpleDateFormat sdf;
	
	/** 动态创建列表项目 */
	private View makeFeedbackItem(FeedbackModel model) {
		// 判断是用户自己的反馈还是服务端的回复
		View view;
		// Models sent from this client and those from the server are inflated from different row
		// layouts.
		if(model.isFromClient()){
			view = mInflater.inflate(R.layout.feedback_history_reply_item, null);
		} else {
			view = mInflater.inflate(R.layout.feedback_history_item, null);
		}
		// 内容显示
		TextView contentView = (TextView) view.findViewById(R.id.feedback_content_detail);
		TextView timeView = (TextView) view.findViewById(R.id.feedback_content_time);
		contentView.setText(model.getFeedbackContent());
		try {
			// Stored times in RFCUtil.format are shown as yyyy/MM/dd HH:mm; a string that does not
			// parse is shown unchanged.
			timeView.setText(sdf.format(RFCUtil.format.parse(model.getFeedbackTime())));
		} catch (ParseException e) {
			timeView.setText(model.getFeedbackTime());
			e.printStackTrace();
		}
		// 设置 padding
		view.setPadding(10, 10, 10, 10);
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_history);
		
		network = new NetworkUtil(this);
		
		// Display pattern only, since parsing uses RFCUtil.format; with no Locale given, the
		// default one applies.
		sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		
		feedbackDao = new FeedbackDAO(this);
		
		// 加载View
		viewHolder = new ViewHolder();
		mInflater = getLayoutInflater();
		viewHolder.backLayout = (RelativeLayout) findViewById(R.id.feedback_his_title_back_layout);
		viewHolder.backBgView = (ImageView) findViewById(R.id.feedback_his_title_back_bg);
		viewHolder.backView = (ImageView) findViewById(R.id.feedback_his_title_back);
		viewHolder.feedbackListContent = (LinearLayout) findViewById(R.id.feedback_his_all_content);
		viewHolder.feedbackInputView = (EditText) findViewById(R.id.feedback_his_input);
		viewHolder.sendView = (Button) findViewById(R.id.feedback_his_send);
		
		viewHolder.sendView.setOnClickListener(this);
		viewHolder.backLayout.setOnTouchListener(this);
		
		// 设置键盘发送按钮响应
		viewHolder.feedbackInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME send action triggers a send; returning false reports the action as
				// unhandled, so the editor's default handling also runs.
				if(actionId == EditorInfo.IME_ACTION_SEND){
					// 点击键盘上的 SEND 会执行发送
					sendFeedback();
				}
				return false;
			}
		});
		
		// 更新列表所有数据
		List feedbacks = feedbackDao.findAll();
		// Rows appear in the order findAll returns; no sorting happens here.
		for(int i = 0;i < feedbacks.size();++i){
			System.out.println(((FeedbackModel) feedbacks.get(i)).getFeedbackContent());
			FeedbackModel model = (FeedbackModel) feedbacks.get(i);
			viewHolder.feedbackListContent.addView(makeFeedbackItem(model));
		}
	}

	/** 动态更改背景 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// 返回按钮
		if(view.getId() == R.id.feedback_his_title_back_layout){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				viewHolder.backBgView.setVisibility(View.VISIBLE);
				viewHolder.backView.setBackgroundResource(R.drawable.w_trend_button_back_down);
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				viewHolder.backBgView.setVisibility(View.INVISIBLE);
				viewHolder.backView.setBackgroundResource(R.drawable.w_trend_button_back_normal);
				super.onBackPressed();
			}
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
	
	/** onClick事件响应 */
	@Override
	public void onClick(View view) {
		// 发送按钮
		if(view.getId() == R.id.feedback_his_send){
			sendFeedback();
		}
	}

	/**
	 * Shared by the send button and the keyboard send action; it touches views, so it must be
	 * called on the UI thread.
	 */
	final void sendFeedback(){
		// 忽略无意义的字符
		String feedbackContent = viewHolder.feedbackInputView.getText().toString().trim();
		// Same rule as the main screen: at least five characters after trim.
		if(feedbackContent == null || "".equals(feedbackContent) || feedbackContent.length() < 5){
			Toast.makeText(this, getString(R.string.too_less_words), Toast.LENGTH_SHORT).show();
			return;
		}
		// 检查网络是否可用
		if(!network.isNetworkAvailable()){
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// 封装反馈数据
		final FeedbackModel model = new FeedbackModel();
		model.setFromClient(true);
		model.setFeedbackTime(RFCUtil.format.format(new Date()));
		model.setFeedbackContent(feedbackContent);
		// The row is built before the thread starts so the failure path can remove this same view.
		final View item = makeFeedbackItem(model);
		// 异步提交，发送成功才保存数据，失败则撤回列表项并还原输入
		new Thread(new Runnable() {
			@Override
			public void run() {
				FeedbackApi api = new FeedbackApi(FeedbackHistoryActivity.this);
				// This screen has no email field, so null keeps the email out of the request.
				if(api.sendFeedback(model, null)){
					new FeedbackDAO(FeedbackHistoryActivity.this).insertOrUpdate(model);
					// On success the row already shown stays, and nothing more is posted to the
					// UI.
					return;
				}
				// runOnUiThread from this worker queues the rollback, so it cannot run before
				// sendFeedback has finished adding the row below.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						viewHolder.feedbackListContent.removeView(item);
						// Restores the trimmed text so the user can retry.
						viewHolder.feedbackInputView.setText(model.getFeedbackContent());
						Toast.makeText(FeedbackHistoryActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
		// 更新用户界面
		viewHolder.feedbackListContent.addView(item);
		// Cleared at once; the model still holds the text in case of a rollback.
		viewHolder.feedbackInputView.setText(null);
	}
	
	/** 封装View元素 */
	static class ViewHolder {
		RelativeLayout backLayout;
		ImageView backBgView, backView;
		LinearLayout feedbackListContent;
		EditText feedbackInputView;
		Button sendView;
	}

}
