/*
 * Custom layout that shows one recommended game, with its image, name and company, and opens the
 * game's market link when tapped. The constructor reads settings from XML attributes, inflates a
 * named layout into itself and registers with DFeatureGamesFactory; reset then picks a game and
 * shows or hides the content. A single delayed message on refreshHandler drives periodic
 * refreshes. sendRefreshMSG reschedules it on each tick, layout pass and window becoming visible,
 * and it is cancelled when the window goes away. Images not yet cached are fetched on a background
 * looper, and the view is reset when they arrive. The refresh interval and last-refresh time are
 * static, so all instances share them.
 */
package com.doodlemobile.appcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.appcenter.featuregames.DFeatureGame;
import com.doodlemobile.appcenter.featuregames.DFeatureGamesFactory;
import com.doodlemobile.appcenter.net.DFetchManager;
import com.doodlemobile.appcenter.net.DHandlerThread;
import com.doodlemobile.appcenter.net.DNetworkStatus;
import com.doodlemobile.appcenter.utils.DBase64;
import com.doodlemobile.appcenter.utils.DFillPro.SDCard;
import com.doodlemobile.appcenter.utils.DFillPro.innerPhone;

/**
 * 游戏推荐的View.
 * 
 */
public class FeatureView extends RelativeLayout {

	// 定时器
	/** The refresh handler. */
	Handler refreshHandler = new Handler() {
		// Runs on the looper of the thread that created the view. A refresh happens only when more
		// than mFeatureRefreshtime seconds have passed since the last one, a time shared across
		// instances; with the default of 30 that means over 30000 ms.
		public void handleMessage(Message msg) {
			long dTime = SystemClock.uptimeMillis();
			if (dTime - lastRefreshedTime > mFeatureRefreshtime * 1000) {
				lastRefreshedTime = dTime;
				if (mFeatureLayout.getVisibility() == View.VISIBLE) {
					// Because && binds tighter than ||, a null type or any type other than icon
					// and admob refreshes directly, while icon and admob flip the view instead.
					if (mFeatureType == null || !mFeatureType.equals(TYPE_ICON)
							&& !mFeatureType.equals(TYPE_ADMOB)) {
						refreshNewGame();
					} else {
						// The flip turns the view from 0 to -90 degrees in 500 ms, swaps in a new
						// game when the view is edge-on, then turns it from 90 back to 0;
						// fillAfter keeps each end angle applied.
						final DRotate3dAnimation r = new DRotate3dAnimation(0, -90, FeatureView.this.getWidth() / 2.0f,
								FeatureView.this.getHeight() / 2.0f, -1f * FeatureView.this.getHeight(), true);
						r.setDuration(500);
						r.setFillAfter(true);
						r.setInterpolator(new DecelerateInterpolator());
						r.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								refreshNewGame();

								final DRotate3dAnimation animation1 = new DRotate3dAnimation(90, 0,
										FeatureView.this.getWidth() / 2.0f, FeatureView.this.getHeight() / 2.0f, -1f
												* FeatureView.this.getHeight(), false);
								animation1.setDuration(500);
								animation1.setFillAfter(true);
								animation1.setInterpolator(new DecelerateInterpolator());
								FeatureView.this.startAnimation(animation1);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationStart(Animation animation) {

							}
						});
						FeatureView.this.startAnimation(r);
					}
				} 
			}
			// The next tick is scheduled on every tick, whether or not a refresh occurred, so the
			// cycle continues until the message is removed.
			sendRefreshMSG();
		}
	};

	/** The m_ what. */
	private int mWhat = 10001;

	/** The m_ context. */
	private Context mContext = null;

	// 请求地址
	public String mFeatureLocation = null;

	// 展示类型
	private final String TYPE_ICON = "icon";
	private final String TYPE_DIALOG = "dialog";
	private final String TYPE_DEFAULT = "default";
	private final String TYPE_ADMOB = "admob";

	String mFeatureType = null;

	static int mFeatureRefreshtime = 30; // in seconds

	private String mFeatureXmlName = null;

	// UI
	RelativeLayout mFeatureLayout = null;

	private ImageView mFeatureImage = null;

	private TextView mFeatureGameText = null;

	private TextView mFeatureCompanyText = null;

	// 要推荐的游戏
	private DFeatureGame dg = null;
	Intent mFeatureIntent = null;
	
	static long lastRefreshedTime = 0;

	/**
	 *Instantiates a new feature view.
	 *
	 * @param context the context
	 * @param attrs the attrs 
	 */
	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;// context必选

		// All attributes are read from the namespace dm.featureView.location. refreshtime defaults
		// to 30 seconds and overwrites the static interval shared by every FeatureView; attrs is
		// dereferenced, so creating the view without attributes fails.
		mFeatureLocation = attrs.getAttributeValue("dm.featureView.location", "featureLocation");
		mFeatureType = attrs.getAttributeValue("dm.featureView.location", "type");
		mFeatureXmlName = attrs.getAttributeValue("dm.featureView.location", "xmlname");
		mFeatureRefreshtime = attrs.getAttributeIntValue("dm.featureView.location", "refreshtime", 30);

		// 定义新布局
		mFeatureLayout = getView(mFeatureXmlName);
		// 隐藏
		mFeatureLayout.setVisibility(View.GONE);
		// 记得加到列表中 获取远程配置使用
		DFeatureGamesFactory.registerFeatureView(this);

		// The layout starts hidden; reset shows it only when a game with a decodable cached image
		// is ready and the window is visible.
		reset();
	}

	/**
	 * 获得配置view
	 *
	 * @param layoutName the layout name
	 * @return the view
	 */
	private RelativeLayout getView(String layoutName) {
		// Inflates the layout named by the xmlname attribute into this view and finds children by
		// resource name in the app's package, so the host app must define that layout and the ids
		// feature_gamename, feature_companyname, featurebar and feature_image where they are used.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final String packageName = mContext.getPackageName();

		mFeatureLayout = (RelativeLayout) inflater.inflate(mContext.getResources().getIdentifier(layoutName,
				"layout", packageName), this);

		final int gn = mContext.getResources().getIdentifier("feature_gamename", "id", packageName);
		final int cn = mContext.getResources().getIdentifier("feature_companyname", "id", packageName);
		final int bar = mContext.getResources().getIdentifier("featurebar", "id", packageName);
		// Wiring depends on the type. Default or null makes the featurebar child tappable, and
		// icon makes the whole layout tappable but has no text views. Dialog has texts but no tap
		// handler, admob responds to taps only once a market intent exists, and any other type
		// makes the whole layout tappable.
		if (mFeatureType == null || mFeatureType.equals(TYPE_DEFAULT)) {
			mFeatureGameText = (TextView) mFeatureLayout.findViewById(gn);
			mFeatureCompanyText = (TextView) mFeatureLayout.findViewById(cn);

			final RelativeLayout barLayout = (RelativeLayout) mFeatureLayout.findViewById(bar);
			barLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showFeatureIntent();
				}
			});

		} else if (mFeatureType.equals(TYPE_ICON)) {

			mFeatureLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showFeatureIntent();
				}
			});

		} else if (mFeatureType.equals(TYPE_DIALOG)) {
			mFeatureGameText = (TextView) mFeatureLayout.findViewById(gn);
			mFeatureCompanyText = (TextView) mFeatureLayout.findViewById(cn);

		} else if (mFeatureType.equals(TYPE_ADMOB)) {
			mFeatureGameText = (TextView) mFeatureLayout.findViewById(gn);
			mFeatureCompanyText = (TextView) mFeatureLayout.findViewById(cn);

			mFeatureLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mFeatureIntent != null)
						showFeatureIntent();
				}
			});

		} else if (mFeatureType != null) {
			// 不是以上三种分别样式
			// 显示游戏和公司的 的点击一个跳转
			mFeatureGameText = (TextView) mFeatureLayout.findViewById(gn);
			mFeatureCompanyText = (TextView) mFeatureLayout.findViewById(cn);
			mFeatureLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showFeatureIntent();
				}

			});
		}

		// feature_image is looked up for every type; prepareFeatureView and refreshNewGame use it
		// without a null check.
		mFeatureImage = (ImageView) mFeatureLayout.findViewById(mContext.getResources().getIdentifier(
				"feature_image", "id", packageName));

		return mFeatureLayout;
	}

	/**
	 * Prepare feature view.
	 *
	 * @param feature the feature
	 * @return true, if successful
	 */
	private boolean prepareFeatureView(DFeatureGame feature) {

		// Returns true only when the game's image is already in memory and decodes. Both failure
		// paths below return false, so reset hides the view and refreshNewGame leaves the current
		// views as they were.
		if (feature == null) {
			return false;
		}

		Bitmap bmp = null;
		// 写死到内存中
		if (feature.mImage != null) {
			bmp = BitmapFactory.decodeByteArray(feature.mImage, 0, feature.mImage.length);
			if (bmp == null) {
				// 缓存图片无法解码，删除本地文件
				String imageLocalName = new String(DBase64.encode(feature.mImageuri.getBytes()));
				if (SDCard.hasSDCard()) {
					SDCard.deleteFile(imageLocalName);
				} else {
					innerPhone.deleteFile(imageLocalName, mContext);
				}
				return false;
			}
		} else {
			// 从远程获取: fetched on the library's background thread, not on the UI thread that calls
			// here; the view is reset once the image has arrived.
			final DFeatureGame fetched = feature;
			// The network fetch runs on DHandlerThread's looper. On success the bytes are stored
			// and reset runs back on refreshHandler's thread, where the views can be touched; on
			// failure nothing happens and the game stays without an image.
			new Handler(DHandlerThread.getInstance().getLooper()).post(new Runnable() {
				public void run() {
					final byte[] image = DFetchManager.getImageFromNet(fetched.mImageuri);
					if (image != null) {
						refreshHandler.post(new Runnable() {
							public void run() {
								fetched.mImage = image;
								reset();
							}
						});
					}
				}
			});
			return false;
		}

		// 显示
		mFeatureImage.setImageBitmap(bmp);
		// 游戏名和描述
		if (!TYPE_ICON.equals(mFeatureType)) {
			mFeatureGameText.setText(feature.mGameName);
			mFeatureCompanyText.setText(feature.mCompanyName);
		}
		// url地址
		mFeatureIntent = new Intent(Intent.ACTION_VIEW);
		mFeatureIntent.setData(Uri.parse(feature.mMarketUri));

		return true;
	}

	/**
	 * Refresh new game.
	 */
	final void refreshNewGame() {
		// Refreshes only while the content is visible and the whole view hierarchy is shown, and
		// logs a Refresh event only when the new game is ready. The next tick is scheduled either
		// way.
		if (mFeatureLayout.getVisibility() == View.VISIBLE && mFeatureLayout.isShown()) {
			dg = DFeatureGamesFactory.getOneGame(mContext);
			if (dg != null && prepareFeatureView(dg)) {
				// 改变图像
				mFeatureImage.setVisibility(VISIBLE);
				DoodleMobileAnaylise.logEvent(1, dg.mGameName, "Refresh", mFeatureLocation, false);
			} 
		} 
		sendRefreshMSG();
	}

	/**
	 * Send refresh msg.
	 */
	final void sendRefreshMSG() {
		// Removing any pending message first keeps at most one refresh queued. The 1000L factor
		// makes the multiplication use long, so 30 gives a 30000 ms delay without int overflow.
		refreshHandler.removeMessages(mWhat);
		refreshHandler.sendEmptyMessageDelayed(mWhat, mFeatureRefreshtime * 1000L);
	}

	/**
	 * Sets the refresh time.
	 *
	 * @param refreshTime the new refresh time
	 */
	static public void setRefreshTime(int refreshTime) {
		// The field is static, so this changes the interval for every instance, taking effect at
		// the next sendRefreshMSG.
		mFeatureRefreshtime = refreshTime;
	}

	/**
	 * Show feature intent.
	 */
	final void showFeatureIntent() {
		// 启动intent
		if (mFeatureIntent != null && dg != null) {
			// 加入到事件次数恒百访问数里面
			DoodleMobileAnaylise.logEvent(1, dg.mGameName, "Clicks", mFeatureLocation, false);

			// If the activity cannot start, for example when no app handles the market URI, a
			// centred toast is shown instead.
			try {
				if (mContext != null) {
					mContext.startActivity(mFeatureIntent);
				}
			} catch (Exception e) {
				Toast toastCenter = Toast.makeText(mContext, "Market No Work", Toast.LENGTH_LONG);
				toastCenter.setGravity(Gravity.CENTER, 0, 0);
				toastCenter.show();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every layout pass while the content is visible reschedules the refresh, pushing the next
		// tick a full interval away.
		super.onLayout(changed, l, t, r, b);
		if (mFeatureLayout.getVisibility() == View.VISIBLE && this.isShown()) {
			sendRefreshMSG();
		} 
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// GONE stops the refresh cycle and VISIBLE reloads the content and restarts it; other
		// values, such as INVISIBLE, change nothing.
		if (visibility == View.GONE) {
			refreshHandler.removeMessages(mWhat);

		} else if (visibility == View.VISIBLE) {
			reset();
			if (mFeatureLayout.getVisibility() == View.VISIBLE && this.isShown()) {
				sendRefreshMSG();
			} 
		}
	}

	/**
	 * Reset.
	 */
	public void reset() {
		// Cancels the pending refresh and does not schedule a new one; the next tick comes from
		// onLayout or onWindowVisibilityChanged.
		refreshHandler.removeMessages(mWhat);

		// Without a network connection the content is hidden.
		if (!DNetworkStatus.isNetworkAvailable(mContext)) {
			mFeatureLayout.setVisibility(View.GONE);
		} else {
			dg = DFeatureGamesFactory.getOneGame(mContext);
			if (dg == null || prepareFeatureView(dg) == false) {
				mFeatureLayout.setVisibility(View.GONE);
			} else {
				// When the game is ready but the window is not visible, the layout's current
				// visibility is left unchanged.
				if (getWindowVisibility() == View.VISIBLE) {
					mFeatureLayout.setVisibility(View.VISIBLE);
					mFeatureImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
