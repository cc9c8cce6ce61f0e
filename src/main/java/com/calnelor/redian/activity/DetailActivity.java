/*
 * Shows one topic's detail page in a ProgressWebView, with a bottom bar for commenting,
 * collecting, sharing and reporting. onCreate reads the topic, topic_id and detail_url extras and
 * builds the views and both dialogs. loadData then either loads detail_url directly or fetches the
 * topic and loads the topic's URL; a no-network layout replaces the web view when offline or on
 * failure, and tapping it retries. Clicks from the bar, both dialogs and the share buttons go
 * through onClick's switch on view id, and setupPage turns the current topic into the collect icon
 * and comment badge. The QZone and Weibo share singletons are bound in onCreate and onResume,
 * receive results, responses and new intents, and are torn down in onDestroy.
 */
package com.calnelor.redian.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.base.BaseActivity;
import com.calnelor.redian.controls.ProgressWebView;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKImage;
import com.calnelor.redian.model.data.YKTopic;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.YKGifObject;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.model.managers.ILoginCallback;
import com.calnelor.redian.model.managers.YKAddCollectManager;
import com.calnelor.redian.model.managers.YKAddReportManager;
import com.calnelor.redian.model.managers.YKCurrentUserManager;
import com.calnelor.redian.model.managers.YKGeneralCallBack;
import com.calnelor.redian.model.managers.YKTopicCallbck;
import com.calnelor.redian.model.managers.YKTopicManager;
import com.calnelor.redian.share.ShareQzoneManager;
import com.calnelor.redian.share.ShareSinaManager;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKDeviceInfo;
import com.calnelor.redian.utils.YKUrlUtil;
import com.calnelor.redian.utils.YKUtil;

public class DetailActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response, ProgressWebView.onLoadStateListener {
	private static final String TAG = "DetailActivity";
	public static final String COMMENT_COUNT = "count";
	/**
	 * Request code for CommentActivity; onActivityResult matches it to refresh the comment badge.
	 */
	private static final int REQUEST_COMMENT = 100;
	private ProgressWebView mWebView;
	private RelativeLayout mNoNetLayout;
	private View mShareDialogView;
	private Dialog mShareDialog;
	private View mReportDialogView;
	private Dialog mReportDialog;
	private ImageView mQZoneBtn;
	private ImageView mWxBtn;
	private ImageView mWxqBtn;
	private ImageView mWbBtn;
	private ImageView mCommentBtn;
	private ImageView mCollectBtn;
	private ImageView mLoadingImg;
	private TextView mCancleReport;
	private TextView mReasonA;
	private TextView mReasonB;
	private TextView mReasonC;
	private TextView mReasonD;
	private ImageView mCancleDialog;
	private ImageView mBackBtn;
	private ImageView mShareBtn;
	private ImageView mReportBtn;
	private TextView mCountText;
	private View mMorePopView;
	private PopupWindow mMorePopupWindow;
	/**
	 * Null until it is supplied by the "topic" extra or set by a successful fetch; setupPage and
	 * every share path read it.
	 */
	private YKTopic mTopic;
	private Intent mIntent;
	private String mTopicID;
	/**
	 * From the detail_url extra; null or empty selects the fetch path in loadData.
	 */
	private String mUrl;
	/**
	 * Local collect state, seeded from the topic by setupPage and flipped on each collect tap.
	 */
	private boolean isLikeByMe;
	private DetailActivity mContext;
	/**
	 * True from a Weibo share tap until the next onResume.
	 */
	private boolean isSendSina = false;
	/**
	 * App icon bitmap used when a topic image is missing or can't be used; releaseData recycles it
	 * and sets it to null.
	 */
	private Bitmap defaultShareImage = null;
	
	/**
	 * Each share tap appends the topic id to one of these and passes the result to TrackManager,
	 * so a topic with id 42 shared to a WeChat friend tracks WECHATFRIENDURL followed by 42.
	 */
	private static final String  WECHATFRIENDURL = "http://m.news.example/jinriredian/share?platform=wechat_friend&topicid=";
	private static final String SINAURL = "http://m.news.example/jinriredian/share?platform=sina&topicid=";
	private static final String QZONEURL = "http://m.news.example/jinriredian/share?platform=qzone&topicid=";
	private static final String WECHATURL = "http://m.news.example/jinriredian/share?platform=wechat_timeline&topicid=";
	private static final String ID="&topic_id=";
	/**
	 * Static, so each new detail activity's onCreate replaces the handle that both WeChat share
	 * paths pass to YKUrlUtil.
	 */
	public static IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_detail_activity);
		mContext = this;
		mIntent = getIntent();
		mTopic = (YKTopic) mIntent.getSerializableExtra("topic");
		mTopicID = mIntent.getStringExtra("topic_id");
		mUrl = mIntent.getStringExtra("detail_url");
		// Order matters: initDialogView looks up buttons inside the views inflated by
		// initShareDialog and initReportDialog, and setupView must run before loadData because
		// setupPage writes to mCollectBtn and mCountText.
		initBack();
		setupView();
		initShareDialog();
		initReportDialog();
		initDialogView();
		// A failed decode is swallowed, leaving defaultShareImage null for every fallback below.
		try {
			if (defaultShareImage == null) {
				defaultShareImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_180);
			}
		} catch (Exception e) {
			
		}
		// The check only governs the first attempt; an offline start shows the no-network layout,
		// whose click calls loadData again.
		if (AppUtil.isNetworkAvailable(mContext)) {
			loadData();
			mWebView.setVisibility(View.VISIBLE);
			mNoNetLayout.setVisibility(View.GONE);
		} else {
			mWebView.setVisibility(View.GONE);
			mNoNetLayout.setVisibility(View.VISIBLE);
		}
		
		initSinaShare();
		
		// Hands the saved state and launch intent to the Weibo share helper; onNewIntent forwards
		// later intents the same way.
		ShareSinaManager.getInstance().onCreate(savedInstanceState,getIntent());
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	
	/**
	 * Binds both share singletons to this activity; onResume repeats it so the detail in front
	 * owns them.
	 */
	private void initSinaShare() {
		ShareQzoneManager.getInstance().init(this);
		ShareSinaManager.getInstance().init(this);
	}


	/**
	 * Registers this activity as the web view's load listener, so the onPage callbacks at the end
	 * drive the loading spinner.
	 */
	private void initBack() {
		mLoadingImg = (ImageView) findViewById(R.id.detail_refresh_img);
		mLoadingImg.setAlpha(0.5F);
		mWebView = (ProgressWebView) findViewById(R.id.new_detail_activity_webview);
		mWebView.setLoadStateListener(this);
		mBackBtn = (ImageView) findViewById(R.id.new_detail_activity_back_btn);
		mNoNetLayout = (RelativeLayout) findViewById(R.id.new_detail_no_net_layout);
		
		mBackBtn.setOnClickListener(this);
		mNoNetLayout.setOnClickListener(this);
	}
	
	/**
	 * The linear interpolator keeps the rotation at a constant rate.
	 */
	private void startAnim() {
		mLoadingImg.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh_img_rotate_anim);
		LinearInterpolator polator = new LinearInterpolator();
		animation.setInterpolator(polator);
		mLoadingImg.startAnimation(animation);
	}
	
	/**
	 * Called on page finish, on error and on each loaded resource, so the spinner hides as soon as
	 * the first resource arrives.
	 */
	private void clearAnim() {
		if (mLoadingImg != null) {
			mLoadingImg.clearAnimation();
		}
		mLoadingImg.setVisibility(View.GONE);
	}

	private void loadData() {
		// Empty or null detail_url: the page URL comes from the fetched topic. Otherwise the
		// collect state and comment count come from the topic extra.
		if (mUrl == null || "".equals(mUrl)) {
			YKTopicManager.getInstnace().requestRecommendation(mTopicID, new YKTopicCallbck() {
				
				@Override
				public void callback(YKResult result, final YKTopic topic) {
					// The fetched topic replaces any extra; setupPage updates the collect icon and
					// badge before the topic's URL is loaded.
					if (result.isSucceeded()) {
						mTopic = topic;
						System.out.println("detail load data topic = "+topic.toString());
						setupPage();
						loadTopic(mTopic);
						mWebView.setVisibility(View.VISIBLE);
						mNoNetLayout.setVisibility(View.GONE);
					} else {
						mWebView.setVisibility(View.GONE);
						mNoNetLayout.setVisibility(View.VISIBLE);
						String message = result.getMessage();
						if (TextUtils.isEmpty(message)) {
							message = "网络不给力，请稍后再试!";
						}
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// With no topic extra, the collect icon and badge keep their layout defaults and
			// isLikeByMe stays false.
			if (mTopic != null) {
				setupPage();
			}
			mWebView.setVisibility(View.VISIBLE);
			mNoNetLayout.setVisibility(View.GONE);
			// The parameters start with "&", so detail_url must already carry a query string;
			// loadTopic appends the same two parameters.
			mWebView.loadUrl(this, mUrl + "&clientid=" + YKDeviceInfo.getClientID() + "&screenwidth="
						+ YKUtil.px2dip(mContext, YKDeviceInfo.getScreenWid()));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The four reason views map to type codes "1" to "4" in order, so tapping the third reason
		// sends "3".
		case R.id.resaon_a:
			if (mReportDialog.isShowing()) {
				mReportDialog.dismiss();
			}
			sendTopicReport("1");
			break;
		case R.id.resaon_b:
			if (mReportDialog.isShowing()) {
				mReportDialog.dismiss();
			}
			sendTopicReport("2");
			break;
		case R.id.resaon_c:
			if (mReportDialog.isShowing()) {
				mReportDialog.dismiss();
			}
			sendTopicReport("3");
			break;
		case R.id.resaon_d:
			if (mReportDialog.isShowing()) {
				mReportDialog.dismiss();
			}
			sendTopicReport("4");
			break;
		case R.id.cancel:
			if (mReportDialog.isShowing()) {
				mReportDialog.dismiss();
			}
			break;
		// Each share case dismisses the share dialog before starting its own flow.
		case R.id.share_wxq_btn:
			if (mShareDialog.isShowing()) {
				mShareDialog.dismiss();
			}
			shareWxCircleContent();
			break;
		case R.id.share_wx_btn:
			if (mShareDialog.isShowing()) {
				mShareDialog.dismiss();
			}
			shareWx();
			break;
		case R.id.share_qzone_btn:
			if (mShareDialog.isShowing()) {
				mShareDialog.dismiss();
			}
			// Like the WeChat paths, this one shares only when mTopic is set.
			if (mTopic != null) {
				ShareQzoneManager.getInstance().shareTopic(mTopic);
				String url2 = QZONEURL+mTopic.getID();
				TrackManager.getInstance().addTrack(url2);
			}
			break;
		case R.id.share_wb_btn:
			if (mShareDialog.isShowing()) {
				mShareDialog.dismiss();
			}
			shareSina();
			break;
		case R.id.detail_share_dialog_cancle_btn:
			if (mShareDialog.isShowing()) {
				mShareDialog.dismiss();
			}
			break;
		case R.id.new_detail_no_net_layout:
			loadData();
			break;
		// Mirrors onBackPressed: web history is walked back first, and the activity finishes only
		// when none is left.
		case R.id.new_detail_activity_back_btn:
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				TrackManager.getInstance().addTrack("http://m.news.example/jinriredian/back");
				finish();
			}
			break;
		case R.id.new_detail_activity_more_btn:
			if (mMorePopupWindow != null && mMorePopupWindow.isShowing()) {
				mMorePopupWindow.dismiss();
			} else {
				showMorePopWindow();
			}
			break;
		case R.id.new_detail_activity_comment_btn:
			startCommentActivity();
			break;
		
		case R.id.new_detail_activity_collect_btn:
			// The flag flips as soon as the request is sent, before the server answers. The icon
			// changes only in the success callback; a failed request flips the flag back.
			if (YKCurrentUserManager.getInstance().isLogin()) {
				if (isLikeByMe) {
					cancelCollect();
					isLikeByMe = false;
				} else {
					addCollect();
					isLikeByMe = true;
				}
			} else {
				// When not logged in, the toggle waits for the login dialog's callback and then
				// runs with the same flip-then-request order.
				YKActivityManager.getInstance().showLoginDialog(mContext, mContext, R.layout.login_dialog_layout, new ILoginCallback() {
					
					@Override
					public void loginCallback(YKResult result, LoginUser user) {
						if (isLikeByMe) {
							cancelCollect();
							isLikeByMe = false;
						} else {
							addCollect();
							isLikeByMe = true;
						}
					}

				}, 1);
			}
			break;
		case R.id.new_detail_activity_share_btn:
			mShareDialog.show();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Asks the server to collect mTopicID. Success switches the icon to its cancel form; failure
	 * sets isLikeByMe back to false.
	 */
	private void addCollect() {
		YKAddCollectManager.getInstnace().requestAddCollect(mTopicID, new YKGeneralCallBack() {
			
			@Override
			public void callback(YKResult result) {
				if (result.isSucceeded()) {
					ToastUtils.showToastInCenter(mContext, "收藏成功");
					mCollectBtn.setBackgroundResource(R.drawable.detail_favorite_cancel);
				} else {
					isLikeByMe = false;
					String message = result.getMessage();
					if (TextUtils.isEmpty(message)) {
						message = "网络不给力，请稍后再试!";
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Mirror of addCollect: success restores the plain collect icon, and failure sets isLikeByMe
	 * back to true.
	 */
	private void cancelCollect() {
		YKAddCollectManager.getInstnace().requestCancelCollect(mTopicID, new YKGeneralCallBack() {
			
			@Override
			public void callback(YKResult result) {
				if (result.isSucceeded()) {
					ToastUtils.showToastInCenter(mContext, "取消收藏成功");
					mCollectBtn.setBackgroundResource(R.drawable.detail_activity_collect_icon);
				} else {
					isLikeByMe = true;
					String message = result.getMessage();
					if (TextUtils.isEmpty(message)) {
						message = "网络不给力，请稍后再试!";
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	private void sendTopicReport(String type) {
		// type is the reason code chosen in onClick; the third argument is passed as null.
		YKAddReportManager.getInstnace().requestReprotTopic(mTopicID, type, null, new YKGeneralCallBack() {
			
			@Override
			public void callback(YKResult result) {
				if (result.isSucceeded()) {
					ToastUtils.showToastInCenter(mContext, "感谢您的举报~");
				} else {
					String message = result.getMessage();
					if (TextUtils.isEmpty(message)) {
						message = "网络不给力，请稍后再试!";
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void startCommentActivity() {
		Intent intent = new Intent(this, CommentActivity.class);
		// The intent's topic_id serves until mTopic is set (a link with a URL, a fetch not done).
		intent.putExtra("topic_id", mTopic != null ? mTopic.getID() : mTopicID);
		startActivityForResult(intent, REQUEST_COMMENT);
	}
	

	/**
	 * Builds a full-width bottom sheet. Setting y to the display height places the window at the
	 * bottom edge, and a touch outside cancels it.
	 */
	private void initShareDialog() {
		mShareDialogView = this.getLayoutInflater().inflate(R.layout.detail_share_dialog, null);
		mShareDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		mShareDialog.setContentView(mShareDialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = mShareDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mShareDialog.onWindowAttributesChanged(wl);
		mShareDialog.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Same window setup as the share dialog, filled with the four reasons and the cancel view from
	 * comment_dialog_layout.
	 */
	private void initReportDialog() {
		mReportDialogView = this.getLayoutInflater().inflate(R.layout.comment_dialog_layout, null);
		mReportDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		mReportDialog.setContentView(mReportDialogView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = mReportDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mReportDialog.onWindowAttributesChanged(wl);
		mReportDialog.setCanceledOnTouchOutside(true);
	}
	
	private void shareSina() {
		// Guards against repeated taps while the Weibo flow runs. onResume clears the flag and
		// re-enables the button. Like the WeChat paths, it shares only when mTopic is set.
		if (!isSendSina && mTopic != null) {
			isSendSina = true;
			mWbBtn.setEnabled(false);
			// Weibo always gets the default icon bitmap; only the WeChat paths download the topic
			// image.
			ShareSinaManager.getInstance().sendMultiMessage(mTopic, defaultShareImage);
			String url =SINAURL+mTopic.getID();
			TrackManager.getInstance().addTrack(url);
		}
		
	}
	
	/**
	 * The parameter shadows the field; callers pass the field itself.
	 */
	private void loadTopic(YKTopic mTopic) {
		System.out.println("detail activity load url = "+mTopic.getmURL());
		mWebView.loadUrl(this, mTopic.getmURL() + "&clientid=" + YKDeviceInfo.getClientID() + "&screenwidth="
				+ YKUtil.px2dip(mContext, YKDeviceInfo.getScreenWid()));
	}

	/**
	 * The tracking call runs before the WeChat install check, so it is recorded even when WeChat
	 * is missing.
	 */
	private void shareWx() {
		if (mTopic != null) {
			String url = WECHATFRIENDURL+mTopic.getID();
			TrackManager.getInstance().addTrack(url);
			if (!AppUtil.isAppInstalled(mContext, "com.tencent.mm")) {
	            Toast.makeText(mContext, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
	        }else{
				// Only the first topic image is used. An empty image URL sends the default bitmap
				// at once; otherwise the send happens later, in the download callback.
				YKImage ykImage = mTopic.getmImages().get(0);
				String imageUrl = ykImage.getmURL();
				if (TextUtils.isEmpty(imageUrl)) {
					YKUrlUtil.sendWx(api, defaultShareImage, mTopic.getmTitle(), mTopic.getMsub_title(), mTopic.getmURL());
				} else {
					YKImageManager.getInstance().requestImage(imageUrl, new Callback() {

						@Override
						public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
							Bitmap shareImage = handleDownloadedImage(bitmap);
							YKUrlUtil.sendWx(api, shareImage, mTopic.getmTitle(), mTopic.getMsub_title(), mTopic.getmURL());
						}
					});
				}
	        }
		}
	}
	
	
	
	/**
	 * Same flow as shareWx, but it tracks WECHATURL and posts to the timeline through
	 * sendWxcircle.
	 */
	private void shareWxCircleContent() {
		if (mTopic != null) {
			String url =  WECHATURL+mTopic.getID();
			TrackManager.getInstance().addTrack(url);
			
			if (!AppUtil.isAppInstalled(mContext, "com.tencent.mm")) {
	            Toast.makeText(mContext, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
	        } else {
	        	YKImage ykImage = mTopic.getmImages().get(0);
	    		String imageUrl = ykImage.getmURL();
	    		if (TextUtils.isEmpty(imageUrl)) {
	    			YKUrlUtil.sendWxcircle(api, defaultShareImage, mTopic.getmTitle(), mTopic.getMsub_title(), mTopic.getmURL());
				} else {
					YKImageManager.getInstance().requestImage(imageUrl, new Callback() {

						@Override
						public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
							Bitmap shareImage = handleDownloadedImage(bitmap);
							YKUrlUtil.sendWxcircle(api, shareImage, mTopic.getmTitle(), mTopic.getMsub_title(), mTopic.getmURL());
						}
					});
				}
	        }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, defaultShareImage is null, so any later fallback in handleDownloadedImage
		// returns null.
		releaseData();
		ShareQzoneManager.getInstance().destroy(this);
		ShareSinaManager.getInstance().onDestroy(this);
	}
	
	@Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Every result is offered to the Weibo, QZone and login helpers before the comment check
         // below.
         ShareSinaManager.getInstance().onActivityResult(requestCode, resultCode, data);
         ShareQzoneManager.getInstance().onActivityResult(requestCode, resultCode, data);
         YKActivityManager.getInstance().onLoginDialogResult(requestCode, resultCode, data);
         // Back from commenting: the badge shows the server's count, the topic asked for again
         if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK && mTopic != null) {
             YKTopicManager.getInstnace().requestRecommendation(mTopic.getID(), new YKTopicCallbck() {
                 @Override
                 public void callback(YKResult result, YKTopic topic) {
                     // A failed refresh leaves the badge and collect icon as they were.
                     if (result.isSucceeded()) {
                         mTopic = topic;
                         setupPage();
                     }
                 }
             });
         }
         super.onActivityResult(requestCode, resultCode, data);
     }

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag re-enables Weibo sharing once the Weibo flow hands control back.
		isSendSina = false;
		if (mWbBtn != null) {
			mWbBtn.setEnabled(true);
		}
		if (mWebView != null) {
			mWebView.onResume();
		}
		// The detail in front shares with its own context, also after another detail closed.
		initSinaShare();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null) {
			// Pausing the web view with the activity stops its page activity until onResume
			// resumes it.
			mWebView.onPause();
		}
	}
	
	/**
	 * Binds the bottom bar; mReportBtn is the "more" button that opens the popup.
	 */
	private void setupView() {
		mCommentBtn = (ImageView) findViewById(R.id.new_detail_activity_comment_btn);
		mCollectBtn = (ImageView) findViewById(R.id.new_detail_activity_collect_btn);
		mShareBtn = (ImageView) findViewById(R.id.new_detail_activity_share_btn);
		mReportBtn = (ImageView) findViewById(R.id.new_detail_activity_more_btn);
		mCountText = (TextView) findViewById(R.id.new_detail_activity_comment_count);
		
		mCommentBtn.setOnClickListener(this);
		mCollectBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mReportBtn.setOnClickListener(this);
	}
	
	/**
	 * Requires a non-null mTopic; every caller checks or sets it first. A count of 0 hides the
	 * badge, and a count of 12 shows "12".
	 */
	private void setupPage() {
		isLikeByMe = mTopic.ismLikedByMe();
		System.out.println("detail activity collect boolean = "+ isLikeByMe);
		if (isLikeByMe) {
			mCollectBtn.setBackgroundResource(R.drawable.detail_favorite_cancel);
		} else {
			mCollectBtn.setBackgroundResource(R.drawable.detail_activity_collect_icon);
		}
		if (mTopic.getmCommentCount() > 0) {
			mCountText.setVisibility(View.VISIBLE);
			mCountText.setText("" + mTopic.getmCommentCount());
		} else {
			mCountText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The share buttons come from mShareDialogView and the report views from mReportDialogView;
	 * all of them go to onClick.
	 */
	private void initDialogView() {
		mQZoneBtn = (ImageView) mShareDialogView.findViewById(R.id.share_qzone_btn);
		mWxBtn = (ImageView) mShareDialogView.findViewById(R.id.share_wx_btn);
		mWxqBtn = (ImageView) mShareDialogView.findViewById(R.id.share_wxq_btn);
		mWbBtn = (ImageView) mShareDialogView.findViewById(R.id.share_wb_btn);
		mCancleDialog = (ImageView) mShareDialogView.findViewById(R.id.detail_share_dialog_cancle_btn);
		
		mCancleDialog.setOnClickListener(this);
		mQZoneBtn.setOnClickListener(this);
		mWbBtn.setOnClickListener(this);
		mWxBtn.setOnClickListener(this);
		mWxqBtn.setOnClickListener(this);
		
		
		mCancleReport = (TextView) mReportDialogView.findViewById(R.id.cancel);
		mReasonA = (TextView) mReportDialogView.findViewById(R.id.resaon_a);
		mReasonB = (TextView) mReportDialogView.findViewById(R.id.resaon_b);
		mReasonC = (TextView) mReportDialogView.findViewById(R.id.resaon_c);
		mReasonD = (TextView) mReportDialogView.findViewById(R.id.resaon_d);
		
		mCancleReport.setOnClickListener(this);
		mReasonA.setOnClickListener(this);
		mReasonB.setOnClickListener(this);
		mReasonC.setOnClickListener(this);
		mReasonD.setOnClickListener(this);
	}

	
	/**
	 * Walks web history back before leaving, then tracks the back event and finishes.
	 */
	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			TrackManager.getInstance().addTrack("http://m.news.example/jinriredian/back");
			finish();
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo SDK share responses arrive here and go straight to the helper.
		ShareSinaManager.getInstance().onResponse(baseResp);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    ShareSinaManager.getInstance().onNewIntent(intent);
	}

	/**
	 * A YKMemoryImage yields its bitmap and a YKGifObject its first frame; null or any other type
	 * falls back to defaultShareImage.
	 */
	private Bitmap handleDownloadedImage(YKMultiMediaObject bitmap) {
		Bitmap shareImage;
		if (bitmap != null && bitmap instanceof YKMemoryImage) {
			shareImage = ((YKMemoryImage) bitmap).getBitmap();
		} else if(bitmap != null && bitmap instanceof YKGifObject){
			shareImage = ((YKGifObject) bitmap).getFrame(0);
		} else {
			shareImage = defaultShareImage;
		}
		return shareImage;
	}
	
	/**
	 * Setting the field to null after recycling makes repeated calls do nothing.
	 */
	public void releaseData() {
		if (defaultShareImage!= null) {
			if (!defaultShareImage.isRecycled()) {
				defaultShareImage.recycle();
			}
			defaultShareImage = null;
		}
	}
	
	/**
	 * Inflates a fresh view and popup on every call, anchored bottom-right with offsets of 15 and
	 * 50 passed through YKUtil.dip2px.
	 */
	private void showMorePopWindow() {
		mMorePopView = LayoutInflater.from(mContext).inflate(R.layout.detail_report_layout, null);
		mMorePopupWindow = new PopupWindow(mMorePopView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mMorePopupWindow.setOutsideTouchable(true);
		mMorePopupWindow.showAtLocation(mReportBtn, Gravity.BOTTOM| Gravity.RIGHT, YKUtil.dip2px(mContext, 15), YKUtil.dip2px(mContext, 50));
		View button = mMorePopView.findViewById(R.id.detail_popwindow);
		// The popup's one item closes it and opens the report dialog.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mMorePopupWindow != null) {
					mMorePopupWindow.dismiss();
					mReportDialog.show();
				}
			}
		});
		
		// Any touch on the popup view dismisses it; returning false leaves the event unconsumed.
		mMorePopView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mMorePopupWindow != null && mMorePopupWindow.isShowing()) {
					mMorePopupWindow.dismiss();
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onStart() {
		// Paired with the page_end track in onStop; both carry mTopicID, which may be null when
		// only the topic extra was given.
		TrackManager.getInstance().addTrack("http://m.news.example/jinriredian/page_start?&page_name=DetailActivity&topic_id="+mTopicID);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		TrackManager.getInstance().addTrack("http://m.news.example/jinriredian/page_end?&page_name=DetailActivity&topic_id="+mTopicID);
		super.onStop();
	}
	
	@Override
	public void onPageStart() {
		// The spinner follows the web view's load listener: it starts here and hides in the three
		// callbacks below.
		startAnim();
	}

	@Override
	public void onPageFinished() {
		clearAnim();
	}

	@Override
	public void onRecevicedError() {
		clearAnim();
	}
	
	@Override
	public void onLoadResource() {
		// Hides the spinner on the first resource, before the page has finished.
		clearAnim();
	}
	
}
