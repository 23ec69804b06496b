/*
 * Client for the feedback server: it posts the user's feedback with a client ID and polls for
 * entries tied to that ID. The server URL comes from the feedback.url system property when set,
 * otherwise from a built-in default. The ID is kept in the default SharedPreferences. The
 * constructor loads it, and sendFeedback creates one on first use and saves it only after a POST
 * that throws nothing. updateFeedback makes no request until an ID exists, and it turns the
 * server's JSON array into FeedbackModel objects.
 */
package com.ai.feedbacklib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ai.feedbacklib.db.FeedbackModel;
import com.ai.feedbacklib.util.HttpRequestHelper;
import com.ai.feedbacklib.util.PhoneAnalyser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 反馈API，处理远程操作
 */
public class FeedbackApi {

	/** 反馈系统服务器url */
	private static final String FEEDBACK_URL = System.getProperty("feedback.url", "http://203.0.113.10:8088/Feedback/api");
	
	/** 本地存储配置数据 */
	private final static String FEEDBACK_CLIENT_ID = "feedback_client_id";
	
	/** 用户标识ID */
	String clientId;
	
	/** 配置文件工具 */
	SharedPreferences preferences;
	/**
	 * Editor kept from construction and used only to commit the new client ID after a successful
	 * send.
	 */
	SharedPreferences.Editor editor;
	
	/** 上下文 */
	Context context;
	
	/**
	 * Reads the stored client ID, which stays null until a send has succeeded with these
	 * preferences.
	 */
	public FeedbackApi(Context context){
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
		// 获取用户唯一标识ID
		clientId = preferences.getString(FEEDBACK_CLIENT_ID, null);
		// Sets the shared static formatter that updateFeedback uses to check each reply's
		// timestamp; the trailing Z expects an RFC 822 zone offset such as +0800.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
	}
	
	/** 检查网络更新 */
	public List updateFeedback() {
		// 没有生成注册ID则不请求服务器
		if(clientId == null || "".equals(clientId)){
			// Without a stored ID no request is made, and null is returned just as for a failed
			// connection.
			return null;
		}
		// 置入参数
		Map paramsMap = new HashMap();
		paramsMap.put(REQ_CLIENT_ID, clientId);
		// The query carries only these two parameters, with getall sent as false.
		paramsMap.put(REQ_GET_ALL, "false");
		// 进行网络请求
		String responseStr;
		List results = null;
		// Returns null for an empty body or an IOException. On a JSON or date error it returns the
		// models parsed before the failure, or null if the array itself could not be read.
		try {
			responseStr = HttpRequestHelper.doGet(FEEDBACK_URL, paramsMap);
			System.out.println("Response: " + responseStr);
			// 处理返回数据
			if(responseStr == null || "".equals(responseStr)){
				return null;
			}
			// The body must be a JSON array, and each element needs feedbackContent, fromClient
			// and an id object that holds feedbackTime.
			JSONArray responseArray = (JSONArray) new JSONTokener(responseStr).nextValue();
			results = new ArrayList();
			for(int i = 0; i < responseArray.length(); ++i){
				FeedbackModel model = new FeedbackModel();
				model.setFeedbackContent(responseArray.getJSONObject(i).getString(RSP_FEEDBACK_CONTENT));
				// Parsed only to check the timestamp: a ParseException stops the loop, while the
				// model keeps the raw string.
				Date ontime = dateFormat.parse(responseArray.getJSONObject(i).getJSONObject(RSP_FEEDBACK_ID).getString(RSP_FEEDBACK_TIME));
				System.out.println("time: " + ontime);
				model.setFeedbackTime(responseArray.getJSONObject(i).getJSONObject(RSP_FEEDBACK_ID).getString(RSP_FEEDBACK_TIME));
				model.setFromClient(responseArray.getJSONObject(i).getBoolean(RSP_FROM_CLIENT));
				results.add(model);
			}
		}  catch (IOException e) {
			// 连不上服务器，不处理
			results = null;
		} catch (JSONException e) {
			// 服务器返回的数据不规范，保留已解析的部分
			e.printStackTrace();
		} catch (ParseException e) {
			// 服务器返回的数据不规范，保留已解析的部分
			e.printStackTrace();
		}
		return results;
	}
	
	/**
	 * 发送反馈数据
	 * @param model 只需传递反馈的内容，其他信息自动识别（系统信息）
	 * @param userEmail 用户填写的邮箱
	 */
	public boolean sendFeedback(FeedbackModel model, String userEmail){
		// A null model returns false without any request.
		if(model != null){
			// 置入参数
			Map paramsMap = new HashMap();
			paramsMap.put(REQ_CLIENT_ID, clientId);
			// 如果clientId为空则需要同时发送手机的相关信息
			if(clientId == null || "".equals(clientId)){
				// 生成随机注册ID，发送成功后才保存到本地
				clientId = UUID.randomUUID().toString().replaceAll("-", "");
				// 添加设备详细信息
				paramsMap.put(REQ_APP_NAME, PhoneAnalyser.readAppName(context));
				paramsMap.put(REQ_APP_VERSION, PhoneAnalyser.readAppVersion(context));
				paramsMap.put(REQ_MOBILE_VERSION, PhoneAnalyser.readDeviceVersion());
				paramsMap.put(REQ_SYS_VERSION, PhoneAnalyser.readAndroidVersion());
				paramsMap.put(REQ_SYS_LANG, PhoneAnalyser.readSystemLanguage());
			}
			// Puts the ID again because it may have just been generated, replacing the possibly
			// null value put above.
			paramsMap.put(REQ_CLIENT_ID, clientId);
			// An empty string is still sent; only null leaves the email out.
			if(userEmail != null){
				paramsMap.put(REQ_USER_EMAIL, userEmail);
			}
			paramsMap.put(REQ_FEEDBACK_CONENT, model.getFeedbackContent());
			// 执行HTTP POST请求(发送数据)
			try {
				// Any exception from the POST counts as failure; the response body is not checked.
				HttpRequestHelper.doPost(FEEDBACK_URL, paramsMap);
				// Saved only here, so a failed first send stores no ID, though the field keeps the
				// generated one for later calls on this same instance.
				editor.putString(FEEDBACK_CLIENT_ID, clientId).commit();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/*
	 * 网络请求参数
	 */
	private static final String REQ_CLIENT_ID = "clientid";
	private static final String REQ_APP_VERSION = "appversion";
	private static final String REQ_APP_NAME = "appname";
	private static final String REQ_MOBILE_VERSION = "mobileversion";
	private static final String REQ_SYS_VERSION = "sysversion";
	private static final String REQ_SYS_LANG = "syslang";
	private static final String REQ_USER_EMAIL = "useremail";
	private static final String REQ_FEEDBACK_TIME_IN_MS = "feedbacktimeinms";
	private static final String REQ_FEEDBACK_CONENT = "feedbackcontent";
	private static final String REQ_FROM_CLIENT = "fromclient";
	private static final String REQ_GET_ALL = "getall";
	
	/*
	 * 网络响应结果集定义
	 */
	private static final String RSP_FEEDBACK_ID = "id";
	/**
	 * Keys read from each reply element; feedbackTime sits inside the id object.
	 */
	private static final String RSP_FEEDBACK_TIME = "feedbackTime";
	private static final String RSP_FEEDBACK_CONTENT = "feedbackContent";
	private static final String RSP_FROM_CLIENT = "fromClient";
	
	/*
	 * 日期格式化 
	 */
	private static SimpleDateFormat dateFormat;
	
}
