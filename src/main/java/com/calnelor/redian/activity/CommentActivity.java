/*
 * Shows the comments of one topic, whose id comes from the intent extra "topic_id", and lets a
 * logged-in user post, like and report them. The list is loaded through YKCommentListManager into
 * mYkComments, the one list that CommentsAdapter draws; paging, posting and liking all change that
 * list before calling notifyDataSetChanged. A bottom bar switches between a compact default layout
 * and an edit layout through showDefaultLayout and showEditLayout, and isShowEditLayout and the
 * draft in content carry the state between them. Long-pressing a row opens a popup, the popup
 * opens a bottom dialog of report reasons, and the chosen reason is sent with the comment id kept
 * as the popup view's tag. When a comment was posted, the back actions return it to the caller as
 * the "comment" extra with RESULT_OK.
 */
package com.calnelor.redian.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoria.XListView;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.base.BaseActivity;
import com.calnelor.redian.controls.CustomProgress;
import com.calnelor.redian.controls.RoundImageViewByXfermode;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.data.YKComment;
import com.calnelor.redian.model.data.YKUser;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.YKGifObject;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageMemoryManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.model.managers.ILoginCallback;
import com.calnelor.redian.model.managers.YKAddPraiseManager;
import com.calnelor.redian.model.managers.YKAddReportManager;
import com.calnelor.redian.model.managers.YKCommentAddCallBack;
import com.calnelor.redian.model.managers.YKCommentAddManager;
import com.calnelor.redian.model.managers.YKCommentListCallBack;
import com.calnelor.redian.model.managers.YKCommentListManager;
import com.calnelor.redian.model.managers.YKCurrentUserManager;
import com.calnelor.redian.model.managers.YKGeneralCallBack;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.ToastUtils;
import com.calnelor.redian.utils.YKUtil;

import java.util.ArrayList;

/**
 * Acts as its own click, pull-to-refresh, load-more and long-press listener; onClick tells the
 * controls apart by view id.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		View.OnTouchListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "CommentActivity";
	/**
	 * Appended with mTopicID to the page start and page end tracking requests.
	 */
	private static final String ID = "&topic_id=";

	private ImageView mBackBtn;
	private RelativeLayout mBigLayout, mBigEditLayout;
	private LinearLayout mDefaultEditLayout;
	private RelativeLayout mEditLayout;
	private TextView mCancleText, mCommitText, mBottomEdit, mNoCommentLayout;
	private TextView mNumCountText;
	private EditText mEditText;
	private XListView mListView;
	private CommentsAdapter mAdapter;
	private String mTopicID;
	/**
	 * Single backing list for the adapter; refresh, paging, posting and liking all edit it in
	 * place rather than handing the adapter a new list.
	 */
	private ArrayList<YKComment> mYkComments;
	/**
	 * Comment returned by the server after the last successful post; when non-null, both back
	 * actions return it to the caller.
	 */
	private YKComment mYkComment;
	/**
	 * True while the edit layout is showing; the back key, back press and touch handling check it
	 * so the editor closes before anything else.
	 */
	private boolean isShowEditLayout;
	private Dialog mDialog;
	private View mDialogView;
	private TextView mCancleDialog, mReasonA, mReasonB, mReasonC, mReasonD;
	/**
	 * Popup content view whose tag holds the id of the long-pressed comment, read later by
	 * sendMessage.
	 */
	private View mPopView;
	private PopupWindow mPopupWindow;
	private Context mContext;
	/**
	 * Longest comment accepted after trimming; the character counter appears once the text passes
	 * MAXNUM - 100, that is 500 characters.
	 */
	private static final int MAXNUM = 600;
	/**
	 * Draft text saved by showDefaultLayout and put back into the editor by showEditLayout.
	 */
	private Editable content = null;
	/**
	 * Bound to the main looper, so the runnables that re-enable the commit button run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Login used for posting; read from AppUtil.loginUser or the stored login info on create,
	 * resume and restore, and replaced by the login dialog callback.
	 */
	private LoginUser mUSer;
	private CustomProgress mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		// Stays up until the first getData callback dismisses it, whether the load succeeds or
		// fails.
		mProgressDialog = CustomProgress.show(this);
		mYkComments = new ArrayList<YKComment>();
		mContext = this;

		// 有设置全局变量就获取全局变量 否者就通过AppUtil.getLoginInfo获取
		if (AppUtil.loginUser == null) {
			mUSer = AppUtil.getLoginInfo(this);
			System.out.println("commentactivity-----loginuser=null");
		} else {
			mUSer = AppUtil.loginUser;
			System.out.println("commentactivity-----loginuser!=null");
		}
		// initDialog must run before initDialogView, which looks up the reason views inside
		// mDialogView; init must run before getData, whose callback uses mListView and mAdapter.
		initDialog();
		init();
		initDialogView();
		// First load runs as a refresh, so it replaces whatever mYkComments holds.
		getData(true);
		handleBackGesture(null, this);
	}

	@Override
	public void onResume() {
		// The login is read again on every resume, so a user set in AppUtil.loginUser while the
		// screen was away is used for the next post.
		System.out.println("commentactivity-----onResume");
		// 有设置全局变量就获取全局变量 否者就通过AppUtil.getLoginInfo获取
		if (AppUtil.loginUser == null) {
			mUSer = AppUtil.getLoginInfo(this);
			System.out.println("commentactivity-----onResume----loginuser=null");
		} else {
			mUSer = AppUtil.loginUser;
			System.out.println("commentactivity-----onResume----loginuser!=null");
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		// onStart runs after onCreate, so mTopicID has already been read from the intent when the
		// page-start track is sent.
		TrackManager.getInstance().addTrack("http://m.news.example/hotnews/page_start?&page_name=" + TAG + ID + mTopicID);
		super.onStart();
	}

	@Override
	protected void onStop() {
		TrackManager.getInstance().addTrack("http://m.news.example/hotnews/page_end?&page_name=" + TAG + ID + mTopicID);
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		System.out.println("commentactivity-----onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		System.out.println("commentactivity-----onRestoreInstanceState");
		if (AppUtil.loginUser == null) {
			mUSer = AppUtil.getLoginInfo(this);
			if (mUSer != null) {
				showEditLayout();
			}
			System.out.println("commentactivity-----onRestoreInstanceState----loginuser=null");
		} else {
			mUSer = AppUtil.loginUser;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Builds the report-reason dialog once: the window's y is set to the display height and its
	 * width matches the parent, so it docks at the bottom, and a touch outside cancels it.
	 */
	private void initDialog() {
		mDialogView = this.getLayoutInflater().inflate(R.layout.comment_dialog_layout, null);
		mDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		mDialog.setContentView(mDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mDialog.onWindowAttributesChanged(wl);
		mDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Reads the topic id and wires all the views; a missing intent or an empty id only shows a
	 * toast, and loading still goes ahead with that id.
	 */
	private void init() {
		Intent intent = getIntent();
		if (intent == null) {
			Toast.makeText(this, R.string.toast_info_topic_intent_error, Toast.LENGTH_SHORT).show();
			mTopicID = "";
		} else {
			mTopicID = intent.getStringExtra("topic_id");
			if (TextUtils.isEmpty(mTopicID)) {
				Toast.makeText(this, R.string.toast_info_topicid_error, Toast.LENGTH_SHORT).show();
			}
		}
		mBigEditLayout = (RelativeLayout) findViewById(R.id.activity_edit_layout);
		mDefaultEditLayout = (LinearLayout) findViewById(R.id.activity_comment_edit_default_layout);
		mEditLayout = (RelativeLayout) findViewById(R.id.activity_comment_edit_layout);
		mBigLayout = (RelativeLayout) findViewById(R.id.activity_comment_big_layout);
		mCancleText = (TextView) findViewById(R.id.activity_comment_cancle_text);
		mCommitText = (TextView) findViewById(R.id.activity_comment_commit_text);
		mBackBtn = (ImageView) findViewById(R.id.activity_comment_back_btn);
		mNumCountText = (TextView) findViewById(R.id.activity_comment_number_count);
		mEditText = (EditText) findViewById(R.id.activity_comment_edit);
		mEditText.addTextChangedListener(textWatcher);
		mBottomEdit = (TextView) findViewById(R.id.activity_comment_edit_text);
		mNoCommentLayout = (TextView) findViewById(R.id.activity_comment_no_comment);
		mListView = (XListView) findViewById(R.id.activity_comment_listview);
		mListView.setDivider(null);
		// Shows the time saved by the last successful load, or -1 when none was saved.
		mListView.setLastRefreshTime(loadRefreshTime());
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemLongClickListener(this);
		mAdapter = new CommentsAdapter();
		mListView.setAdapter(mAdapter);

		mBigLayout.setOnClickListener(this);
		mDefaultEditLayout.setOnClickListener(this);
		mEditLayout.setOnClickListener(this);// 底边布局点击 起到遮盖和防止穿透作用
		mCancleText.setOnClickListener(this);
		mCommitText.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);

	}

	/**
	 * Hooks the cancel view and the four reason views to onClick, which maps reasons a to d to the
	 * codes "1" to "4".
	 */
	private void initDialogView() {
		mCancleDialog = (TextView) mDialogView.findViewById(R.id.cancel);
		mReasonA = (TextView) mDialogView.findViewById(R.id.resaon_a);
		mReasonB = (TextView) mDialogView.findViewById(R.id.resaon_b);
		mReasonC = (TextView) mDialogView.findViewById(R.id.resaon_c);
		mReasonD = (TextView) mDialogView.findViewById(R.id.resaon_d);

		mCancleDialog.setOnClickListener(this);
		mReasonA.setOnClickListener(this);
		mReasonB.setOnClickListener(this);
		mReasonC.setOnClickListener(this);
		mReasonD.setOnClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mYkComments != null) {
			// Positions count header views, so subtracting them gives the list index; for example,
			// with one header, position 1 maps to index 0, while the header itself or a footer
			// past the end returns false and no popup opens.
			int count = mListView.getHeaderViewsCount();
			int i = position - count;// 过滤掉header headerView转换过来的 注意 HeaderView一定要再setAdapter之前加入进去
			if (i < 0 || i > mYkComments.size() - 1) {
				return false;
			}
			YKComment comment = mYkComments.get(i);
			showPopwindow(view, comment.getID());
			return true;
		}
		return false;

	}

	/**
	 * Requests the list with no paging cursor. On success the refresh time is saved and shown;
	 * with isRefresh the list is replaced, and otherwise only comments whose id is not already
	 * present are appended.
	 */
	private void getData(final boolean isRefresh) {
		YKCommentListManager.getInstnace().requestCommentList(mTopicID, null, null, new YKCommentListCallBack() {

			@Override
			public void callback(YKResult result, ArrayList<YKComment> commentList) {
				if (result.isSucceeded()) {
					saveRefreshTime(System.currentTimeMillis());
					mListView.setLastRefreshTime(System.currentTimeMillis());
					mListView.stopRefresh();
					if (isRefresh) {
						mYkComments.clear();
						if (commentList != null) {
							mYkComments.addAll(commentList);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						if (commentList != null) {
							// A comment whose id matches any loaded one is dropped, so a page that
							// overlaps the list adds nothing twice.
							for (int j = 0; j < commentList.size(); j++) {
								YKComment yk = commentList.get(j);
								boolean isfind = false;
								for (int i = 0; i < mYkComments.size(); i++) {
									if (yk.getID().equals(mYkComments.get(i).getID())) {
										isfind = true;
									}
								}
								if (!isfind) {
									mYkComments.add(yk);
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// On failure the list keeps its contents and only the refresh spinner is
					// stopped.
					ToastUtils.showToast(CommentActivity.this, R.layout.net_error_toast_layout);
					mListView.stopRefresh();
				}
				// The empty view is chosen from mYkComments, so a failed refresh keeps the loaded list.
				if (mYkComments.size() == 0) {
					mNoCommentLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					mNoCommentLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				// The progress dialog from onCreate is dismissed here on both the success and the
				// failure path.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});

	}

	/**
	 * Pages by passing the id of the last loaded comment as the cursor, or "-1" when the list is
	 * empty; for example, with comments a, b and c loaded, the request carries c's id.
	 */
	private void loadMore() {
		String loadmoreid = "-1";
		if (mYkComments != null && mYkComments.size() > 0) {
			loadmoreid = mYkComments.get(mYkComments.size() - 1).getID();
		}
		YKCommentListManager.getInstnace().requestCommentList(mTopicID, loadmoreid, null, new YKCommentListCallBack() {

			@Override
			public void callback(YKResult result, ArrayList<YKComment> commentList) {
				// Size before merging, used to tell whether this page added anything.
				int ouldCount = 0;
				if (mYkComments != null) {
					ouldCount = mYkComments.size();
				}
				if (result.isSucceeded()) {
					if (commentList != null) {
						for (int j = 0; j < commentList.size(); j++) {
							YKComment yk = commentList.get(j);
							boolean isfind = false;
							for (int i = 0; i < mYkComments.size(); i++) {
								if (yk.getID().equals(mYkComments.get(i).getID())) {
									isfind = true;
								}
							}
							if (!isfind) {
								mYkComments.add(yk);
							}
						}
						mAdapter.notifyDataSetChanged();
						// The page merged no new id, for example when the server returned only
						// comments already shown, so the user is told there are no more.
						if (mYkComments.size() == ouldCount) {
							Toast.makeText(mContext, R.string.no_more_comments, Toast.LENGTH_SHORT).show();
						}
					}
					// stopLoadMore is called on both paths so the footer spinner ends either way.
					mListView.stopLoadMore();
				} else {
					ToastUtils.showToast(CommentActivity.this, R.layout.net_error_toast_layout);
					mListView.stopLoadMore();
				}

			}
		});
	}

	/**
	 * Stores the time of the last successful load in private preferences; commit writes
	 * synchronously before returning.
	 */
	private void saveRefreshTime(long time) {
		SharedPreferences mySharedPreferences = getSharedPreferences("commentactivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong("comment_list_refresh_time", time);
		editor.commit();
	}

	/**
	 * Returns the stored time, or -1 when it was never saved or reading the preferences throws.
	 */
	private long loadRefreshTime() {
		long l = -1;
		try {
			SharedPreferences mySharedPreferences = getSharedPreferences("commentactivity", Context.MODE_PRIVATE);
			return mySharedPreferences.getLong("comment_list_refresh_time", -1);
		} catch (Exception e) {

		}
		return l;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button repeats the last branch of onBackPressed, returning the posted comment
		// when there is one.
		case R.id.activity_comment_back_btn:
			if (mYkComment != null) {
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("comment", mYkComment);
				setResult(RESULT_OK, intent);
			}
			TrackManager.getInstance().addTrack("http://m.news.example/hotnews/back");
			finish();
			break;
		case R.id.activity_comment_edit_default_layout:
			// Logged-in users get the editor directly; otherwise the login dialog opens, and its
			// callback stores the returned user and then opens the editor.
			if (YKCurrentUserManager.getInstance().isLogin()) {
				showEditLayout();
			} else {
				YKActivityManager.getInstance().showLoginDialog(this, this, R.layout.login_dialog_layout,
						new ILoginCallback() {
							@Override
							public void loginCallback(YKResult result, LoginUser user) {
								mUSer = user;
								showEditLayout();
							}
						}, 1);
			}
			break;
		// Cancel keeps the typed text as a draft, because showDefaultLayout(false) saves it into
		// content.
		case R.id.activity_comment_cancle_text:
			YKUtil.hideKeyBoard(this, mEditText);
			showDefaultLayout(false);
			break;
		case R.id.activity_comment_commit_text:
			// Disables commit for one second to stop double posts; the re-enable is scheduled
			// before validation, so it also happens when a check below returns early.
			mCommitText.setEnabled(false);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mCommitText.setEnabled(true);
						}

					});
				}
			}, 1000);
			// Checks use the trimmed text: "  a " trims to "a", length 1, and is rejected as too
			// short, while 2 to 600 characters go on to sending.
			String getText = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(getText)) {
				Toast.makeText(mContext, mContext.getString(R.string.no_cotent), Toast.LENGTH_SHORT).show();
				return;
			}
			if (getText.length() < 2) {
				Toast.makeText(mContext, mContext.getString(R.string.keep_talk), Toast.LENGTH_SHORT).show();
				return;
			}
			if (getText.length() > MAXNUM) {
				Toast.makeText(mContext, mContext.getString(R.string.max_count), Toast.LENGTH_SHORT).show();
				return;
			}
			mEditText.setHint(R.string.activity_comment_talk);
			// This placeholder stays local: only the comment the server returns when the post
			// succeeds becomes mYkComment, which the back actions hand to DetailActivity.
			YKComment ykComment = new YKComment();// 临时变量
			ykComment.setMcontent(getText);
			long time = System.currentTimeMillis();
			// Creation time in seconds since the epoch, cast to int.
			ykComment.setCreated_at((int) (time / 1000));
			// mUSer also holds a login taken back from storage, where AppUtil.loginUser is null.
			ykComment.setMuser(mUSer.getYKUser());
			sendComment(getText, mUSer, ykComment);// 要保证用户是登陆态
			break;
		// Report reasons a to d are sent as codes "1" to "4" together with the comment id held by
		// the popup.
		case R.id.resaon_a:
			sendMessage("1");
			break;
		case R.id.resaon_b:
			sendMessage("2");
			break;
		case R.id.resaon_c:
			sendMessage("3");
			break;
		case R.id.resaon_d:
			sendMessage("4");
			break;
		case R.id.cancel:
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			break;
		}
	}

	/**
	 * Closes the reason dialog and reports the comment whose id showPopwindow stored as mPopView's
	 * tag; a failed report shows the server message, or a fixed string when that message is empty.
	 */
	private void sendMessage(String message) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		YKAddReportManager.getInstnace().requestReprotCommend(message, (String) mPopView.getTag(),
				new YKGeneralCallBack() {
					@Override
					public void callback(YKResult result) {
						if (result.isSucceeded()) {
							ToastUtils.showToastInCenter(mContext, "感谢您的举报~");
						} else {
							String message = result.getMessage();
							if (TextUtils.isEmpty(message)) {
								message = getString(R.string.toast_info_report_error);
							}
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Posts message for the topic as user. On success the returned comment becomes mYkComment and
	 * goes to the top of the list, and the editor is emptied and collapsed with isSend true so no
	 * draft preview stays; on failure the server message is shown, or a fixed fallback when it is
	 * empty.
	 */
	private void sendComment(String message, LoginUser user, YKComment mcomment) {
		YKCommentAddManager.getInstnace().requestAddComment(mTopicID, message, user, new YKCommentAddCallBack() {

			@Override
			public void callback(YKResult result, YKComment comment) {
				if (result.isSucceeded()) {
					mYkComment = comment;
					// The empty-state text may be showing when this is the topic's first comment,
					// so the list is made visible again.
					mNoCommentLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mEditText.setText("");
					// Inserted at index 0 so the new comment appears above the loaded ones.
					mYkComments.add(0, mYkComment);
					mAdapter.notifyDataSetChanged();
					YKUtil.hideKeyBoard(CommentActivity.this, mEditText);
					showDefaultLayout(true);
					ToastUtils.showToastInCenter(mContext, "发布成功");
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

	/**
	 * On each touch-down while the editor is open, a touch that YKUtil.isHitView reports against
	 * mEditLayout collapses the editor and hides the keyboard; the event is still passed on
	 * through super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isShowEditLayout) {
				if (YKUtil.isHitView(mEditLayout, event)) {
					showDefaultLayout(false);
					YKUtil.hideKeyBoard(this, mEditText);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Collapses to the bottom bar and saves the editor text as the draft; with text present and
	 * isSend false the bar shows the draft on the edit_has_bg background, otherwise the plain
	 * background with no preview.
	 */
	private void showDefaultLayout(boolean isSend) {
		isShowEditLayout = false;
		content = mEditText.getText();
		if (TextUtils.isEmpty(content) || isSend) {
			mDefaultEditLayout.setBackgroundResource(R.drawable.new_commetn_edit_bg);
			mBottomEdit.setVisibility(View.GONE);
		} else {
			mDefaultEditLayout.setBackgroundResource(R.drawable.edit_has_bg);
			mBottomEdit.setVisibility(View.VISIBLE);
			mBottomEdit.setText(content);
		}
		mBackBtn.setVisibility(View.VISIBLE);
		mDefaultEditLayout.setVisibility(View.VISIBLE);
		mEditLayout.setVisibility(View.GONE);
		mBigEditLayout.setVisibility(View.GONE);
	}

	/**
	 * Opens the editor and restores any draft with the cursor at its end; focus and the keyboard
	 * are requested 100 ms later through postDelayed.
	 */
	private void showEditLayout() {
		isShowEditLayout = true;
		mBackBtn.setVisibility(View.GONE);
		mDefaultEditLayout.setVisibility(View.GONE);
		mEditLayout.setVisibility(View.VISIBLE);
		mBigEditLayout.setVisibility(View.VISIBLE);
		mEditText.postDelayed(new Runnable() {

			@Override
			public void run() {
				mEditText.requestFocus();
				YKUtil.showKeyBoard(mContext);
			}
		}, 100);
		if (content != null) {
			mEditText.setText(content);
			mEditText.setSelection(content.length());
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on key-up only, so one back press closes the editor once; that press goes no
		// further, so the screen stays.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (isShowEditLayout) {
					YKUtil.hideKeyBoard(this, mEditText);
					showDefaultLayout(false);
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Pull-down reloads from the start and replaces the list.
	 */
	@Override
	public void onRefresh() {
		getData(true);
	}

	/**
	 * Pull-up asks for the comments after the last loaded one.
	 */
	@Override
	public void onLoadMore() {
		loadMore();
	}

	/**
	 * Keeps the row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView commentUser;
		TextView commentContent;
		TextView commentDate;
		RoundImageViewByXfermode userImage;
		ImageView mCheckBox;
		LinearLayout reportLayout;
		TextView zanCount;
		LinearLayout zanLayout;
		TextView readTitle;
		View splitLine;

	}

	/**
	 * Draws the rows of mYkComments; item ids are positions, so they shift when a posted comment
	 * is inserted at the top.
	 */
	private class CommentsAdapter extends BaseAdapter {
		/**
		 * Shared holder field reassigned on every getView call; it only refers to the row
		 * currently being bound.
		 */
		private ViewHolder viewHolder = null;

		@Override
		public int getCount() {
			return mYkComments == null ? 0 : mYkComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mYkComments == null ? null : mYkComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.detail_comment_item_layout, null);
				viewHolder.commentUser = (TextView) convertView.findViewById(R.id.comment_user_name);
				viewHolder.commentContent = (TextView) convertView.findViewById(R.id.comment_user_content);
				viewHolder.commentDate = (TextView) convertView.findViewById(R.id.comment_date);
				viewHolder.userImage = (RoundImageViewByXfermode) convertView.findViewById(R.id.comment_user_image);
				viewHolder.mCheckBox = (ImageView) convertView.findViewById(R.id.comment_user_zan);
				viewHolder.reportLayout = (LinearLayout) convertView
						.findViewById(R.id.detail_comment_item_report_layout);
				viewHolder.zanCount = (TextView) convertView.findViewById(R.id.comment_user_zan_count);
				viewHolder.splitLine = convertView.findViewById(R.id.comment_activity_split_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The first row hides its separator and every other row shows one; both cases are set
			// each time because rows are recycled.
			if (position == 0) {
				viewHolder.splitLine.setVisibility(View.GONE);
			} else {
				viewHolder.splitLine.setVisibility(View.VISIBLE);
			}
			final YKComment comment = mYkComments.get(position);
			YKUser ykUser = comment.getMuser();
			if (ykUser != null && !TextUtils.isEmpty(ykUser.getName())) {
				viewHolder.commentUser.setText(ykUser.getName());
			} else {
				viewHolder.commentUser.setText("");
			}
			if (!TextUtils.isEmpty(comment.getMcontent())) {
				viewHolder.commentContent.setText(comment.getMcontent());
			} else {
				viewHolder.commentContent.setText("");
			}

			// A time of 0 or less shows as blank rather than as a formatted date.
			if (comment.getCreated_at() > 0) {
				String time = AppUtil.timestampToString(comment.getCreated_at());
				viewHolder.commentDate.setText(time);
			} else {
				viewHolder.commentDate.setText("");
			}
			viewHolder.zanCount.setText("" + comment.getLike_number());
			final String headerUrl = ykUser == null ? null : ykUser.getmAvatar().getmHeadUrl();
			// 位置加地址作为tag，异步回调时据此找回对应的头像控件
			final String tag = position + headerUrl;
			viewHolder.userImage.setTag(tag);
			// A memory-cache hit is drawn at once. A miss is fetched asynchronously, and the
			// callback finds the view by its tag, for example "3" followed by the URL for row 3,
			// so a row rebound meanwhile carries a different tag and is left untouched.
			YKMultiMediaObject header = YKImageMemoryManager.getInstance().requestImage(headerUrl);

			if (header != null) {

				// 内存中已有头像，直接显示
				System.out.println("tag" + "  find");
				setHeaderViewBitmap(viewHolder.userImage, header, tag);

			} else {
				YKImageManager.getInstance().requestImage(headerUrl, true, new Callback() {
					@Override
					public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
						setHeaderViewBitmap(null, bitmap, tag);
					}
				});
			}
			// A liked comment shows the fixed blue count and a selected, disabled like button;
			// unliked rows are reset to grey and enabled because views are reused.
			final boolean ischeck = comment.isMislike();
			if (ischeck) {
				viewHolder.zanCount.setTextColor(0xff5791dc);// 颜色是固定的
				viewHolder.mCheckBox.setSelected(true);
				viewHolder.mCheckBox.setEnabled(false);
			} else {
				viewHolder.zanCount.setTextColor(0xffcdcdcd);
				viewHolder.mCheckBox.setSelected(false);
				viewHolder.mCheckBox.setEnabled(true);
			}

			// The click checks the liked state captured at bind time and skips comments with an
			// empty id before sending the praise.
			viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ischeck) {
						if (!TextUtils.isEmpty(comment.getID())) {
							sendPraise(comment.getID());
						}
					}
				}
			});

			return convertView;
		}
	};

	/**
	 * With no view given, finds the avatar view by tag in the list, and draws nothing when no row
	 * carries that tag. Memory images draw their bitmap, GIFs draw their first frame, and null or
	 * any other type draws the default head.
	 */
	private void setHeaderViewBitmap(ImageView headerView, YKMultiMediaObject bitmap, String tag) {
		if (headerView == null)
			headerView = (ImageView) mListView.findViewWithTag(tag);
		if (headerView == null) {
			System.out.println("tag" + "  not found  " + tag);
			return;
		} else {
			if (bitmap != null) {
				if (bitmap instanceof YKMemoryImage) {
					YKMemoryImage image = (YKMemoryImage) bitmap;
					Bitmap mbitmap = image.getBitmap();
					headerView.setImageBitmap(mbitmap);

				} else if (bitmap instanceof YKGifObject) {
					Bitmap mbitmap = ((YKGifObject) bitmap).getFrame(0);
					headerView.setImageBitmap(mbitmap);
				} else {
					headerView.setImageResource(R.drawable.default_user_head);
				}
			} else {
				headerView.setImageResource(R.drawable.default_user_head);
			}
		}
	}

	/**
	 * Sends a like; on success the first comment with that id has its count raised by one and is
	 * marked liked before the list is redrawn, which then disables its like button.
	 */
	private boolean sendPraise(final String commentID) {
		YKAddPraiseManager.getInstnace().requestAddPraise(commentID, new YKGeneralCallBack() {

			@Override
			public void callback(YKResult result) {
				if (result.isSucceeded()) {
					Toast.makeText(mContext, mContext.getString(R.string.zan_success), Toast.LENGTH_SHORT).show();
					if (mYkComments != null) {
						for (int i = 0; i < mYkComments.size(); i++) {
							YKComment comment = mYkComments.get(i);
							if (commentID.equals(comment.getID())) {
								int count = comment.getLike_number();
								count++;
								comment.setLike_number(count);
								comment.setMislike(true);
								mAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				} else {
					String message = result.getMessage();
					if (TextUtils.isEmpty(message)) {
						message = "网络不给力，请稍后再试!";
					}
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			}

		});

		return false;

	}

	/**
	 * Replaces any open popup with a new one placed at the pressed row's screen position and
	 * stores commentId as the view's tag; touching the popup view dismisses it, and its button
	 * opens the reason dialog.
	 */
	private void showPopwindow(View view, String commentId) {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		mPopView = LayoutInflater.from(mContext).inflate(R.layout.comment_popwindow_layout, null);
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				return false;
			}
		});

		View button = mPopView.findViewById(R.id.popwindow);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				mDialog.show();
			}
		});
		mPopView.setTag(commentId);
		mPopupWindow.update();
		
		int[] pos = new int[2];
		view.getLocationOnScreen(pos);
		// pos holds the row's on-screen x and y, which are passed as the popup offsets.
		mPopupWindow.showAtLocation(view, Gravity.TOP|Gravity.CENTER, pos[0], pos[1]);
	}

	/**
	 * Back closes the editor first, then an open popup, and only then finishes, returning the
	 * posted comment if there is one.
	 */
	@Override
	public void onBackPressed() {
		if (isShowEditLayout) {
			YKUtil.hideKeyBoard(this, mEditText);
			showDefaultLayout(false);
			return;
		}
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			if (mYkComment != null) {
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("comment", mYkComment);
				setResult(RESULT_OK, intent);
			}
			TrackManager.getInstance().addTrack("http://m.news.example/hotnews/back");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		releaseData();
		super.onDestroy();
	}

	/**
	 * Empties the shared comment list when the screen is destroyed.
	 */
	public void releaseData() {
		if (mYkComments != null) {
			mYkComments.clear();
		}

	}
	/**
	 * Shows the character counter only above 500 characters, so 501 shows "501/600"; at 500 or
	 * fewer it is hidden.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		// Latest text seen by onTextChanged, read in afterTextChanged.
		private CharSequence count;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			this.count = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (count != null && count.length() > MAXNUM - 100) {
				mNumCountText.setVisibility(View.VISIBLE);
				mNumCountText.setText(count.length() + "/600");
			} else {
				mNumCountText.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Forwards every activity result to YKActivityManager.onLoginDialogResult after the default
	 * handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		YKActivityManager.getInstance().onLoginDialogResult(requestCode, resultCode, data);
	}
}
