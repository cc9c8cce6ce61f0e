/*
 * Builds the left menu as a ListView. Its header, which cannot be selected, holds the avatar,
 * name, favourites and settings rows; the other rows come from LeftMenuAdapter reading
 * ListContent. Row clicks and header clicks call the hosting NewHomeActivity to show a page and
 * then close the menu. Login state lives in AppUtil.loginUser: restoreLogin refills it in a fresh
 * process, and refreshHeader repaints the header after each change. The settings dialog's buttons
 * also report to onClick, so one switch handles both the header and the dialog.
 */
package com.calnelor.redian.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.CountUrl;
import com.calnelor.redian.activity.FeedBackActivity;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.activity.YKActivityManager;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.login.LoginUtils;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.image.Callback;
import com.calnelor.redian.model.image.MultiMediaType;
import com.calnelor.redian.model.image.YKGifObject;
import com.calnelor.redian.model.image.YKImageManager;
import com.calnelor.redian.model.image.YKImageTask;
import com.calnelor.redian.model.image.YKMemoryImage;
import com.calnelor.redian.model.image.YKMultiMediaObject;
import com.calnelor.redian.model.managers.ILoginCallback;
import com.calnelor.redian.model.managers.YKCategoryManager;
import com.calnelor.redian.model.managers.YKCurrentUserManager;
import com.calnelor.redian.model.managers.YKLoginCallback;
import com.calnelor.redian.model.managers.YKLoginManager;
import com.calnelor.redian.track.manager.TrackManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.SimpleDialog;

import org.json.JSONObject;

/**
 * Left menu of NewHomeActivity: a header with the login state, favourites and settings, then
 * recommendations (0), discovery (1) and the twelve categories (2..13). mListContent and
 * mAdapter exist from the constructor on, since the activity uses them before the views do.
 */
@SuppressLint("ValidFragment")
public class LeftMenuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** Category ids of positions 2..13, in the order of NewHomeActivity's colours. */
	private static final int[] CATEGORY_IDS = new int[] {8, 11, 9, 5, 14, 10, 12, 4, 1, 3, 2, 6};
	/**
	 * Fourteen titles by list position; each position i from 2 on uses CATEGORY_IDS[i - 2].
	 */
	private static final String[] ITEM_NAMES = new String[] {"推荐", "发现", "明星", "旅行", "健康", "美食",
			"美容", "电影", "正能量", "情感", "星座", "时尚", "设计", "幽默"};
	private static final int RED = 0xffd84a4a;
	/**
	 * Open types passed to showLoginDialog.
	 */
	private static final int OPEN_TYPE_FACE_IMAGE = 1;
	private static final int OPEN_TYPE_FRAGMENT_SETTING = 2;

	public ListContent mListContent;
	public LeftMenuAdapter mAdapter;
	private ListView mListView;
	private ImageView mHeadImage;
	private TextView mHeadName;
	/**
	 * URL of the avatar shown or being loaded; refreshHeader compares against it to skip reloads
	 * and to drop stale results.
	 */
	private String mHeadUrl;
	/**
	 * At most one dialog is open, because showSettingDialog dismisses the old one first.
	 */
	private SimpleDialog mSettingDialog;

	public LeftMenuFragment() {
		this(0);
	}

	/**
	 * currentItem is the position selected at first; the no-argument constructor selects 0.
	 */
	public LeftMenuFragment(int currentItem) {
		mAdapter = new LeftMenuAdapter();
		mListContent = new ListContent(currentItem);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Home is the screen that URL targets and the about screen start from.
		YKActivityManager.getInstance().registerRootActivity(getActivity());
		restoreLogin();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.left_listview);
		View header = inflater.inflate(R.layout.left_header_layout, mListView, false);
		mHeadImage = (ImageView) header.findViewById(R.id.user_center_head_image);
		mHeadName = (TextView) header.findViewById(R.id.user_center_head_name);
		// A new header view holds no avatar yet, so the old URL must not stop the load.
		mHeadUrl = null;
		header.findViewById(R.id.user_centet_head_layout).setOnClickListener(this);
		header.findViewById(R.id.user_center_collection_layout).setOnClickListener(this);
		header.findViewById(R.id.user_center_setting_layout).setOnClickListener(this);
		// Passing false means header clicks never reach onItemClick; the header rows use their own
		// listeners instead.
		mListView.addHeaderView(header, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		refreshHeader();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A login made on another screen shows on return.
		refreshHeader();
	}

	/**
	 * A new process takes the stored login back; a third-party login is sent again so the server
	 * session is renewed.
	 */
	private void restoreLogin() {
		// Already loaded in this process, so there is nothing to do.
		if (AppUtil.loginUser != null) {
			return;
		}
		final Context context = getActivity().getApplicationContext();
		AppUtil.loginUser = AppUtil.getLoginInfo(context);
		JSONObject para = AppUtil.getLoginPara(context);
		// Both the stored user and its login parameters are needed to log in again; a user without
		// parameters is kept as it is.
		if (AppUtil.loginUser != null && para != null) {
			YKLoginManager.getInstance().requestLoginInfo4Obj(context, para, new YKLoginCallback() {
				@Override
				public void callback(YKResult result, LoginUser user) {
					if (user != null) {
						AppUtil.saveLoginInfo(context, user);
						refreshHeader();
					}
				}

				// On failure the stored login stays in place.
				@Override
				public void callbackFaile(String message) {
				}
			});
		}
	}

	/** Avatar and name of the logged-in user, or the default head and "点击登录". */
	private void refreshHeader() {
		// The views are made in onCreateView, so calls before that do nothing.
		if (mHeadName == null) {
			return;
		}
		LoginUser user = AppUtil.loginUser;
		if (user == null) {
			mHeadName.setText(R.string.login_text);
			mHeadImage.setImageResource(R.drawable.default_user_head);
			mHeadUrl = null;
			return;
		}
		mHeadName.setText(user.getName());
		final String url = user.getAvatar().getmHeadUrl();
		// If the URL is the same as the one shown or loading, the name is updated and the image is
		// left alone.
		if (TextUtils.equals(url, mHeadUrl)) {
			return;
		}
		mHeadUrl = url;
		// The default head shows while the new avatar loads, or stays when the user has no avatar.
		mHeadImage.setImageResource(R.drawable.default_user_head);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		YKImageManager.getInstance().requestImage(url, true, new Callback() {
			@Override
			public void callback(YKImageTask task, YKMultiMediaObject object) {
				// A later refresh may have switched the URL or logged out (mHeadUrl null), so an
				// older result is dropped.
				if (object == null || !TextUtils.equals(url, mHeadUrl)) {
					return;
				}
				// A GIF avatar shows its first frame.
				Bitmap bitmap = object.getType() == MultiMediaType.GIF ? ((YKGifObject) object).getFrame(0)
						: ((YKMemoryImage) object).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					mHeadImage.setImageBitmap(bitmap);
				}
			}
		});
	}

	private NewHomeActivity getHome() {
		return (NewHomeActivity) getActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewHomeActivity home = getHome();
		// List positions count the header: position 3 with one header is item 2, the first
		// category, CATEGORY_IDS[0].
		int item = position - mListView.getHeaderViewsCount();
		mListContent.selectLeftItem(item);
		if (item == 0) {
			home.showJingFragment(false);
			// As the right button does: a new package is loaded and its marks go.
			if (home.isJingClick()) {
				home.mJingFragment.onRefresh();
				home.hideHasNewIcon();
				home.setIsJingClick(false);
				mAdapter.notifyDataSetChanged();
			}
		} else if (item == 1) {
			home.showFoundFragment(false);
		} else {
			home.showSimpleFragment(item, CATEGORY_IDS[item - 2]);
		}
		home.closeLeftMenu();
	}

	private void showFavorite() {
		// -1 matches no row, so no row is highlighted.
		mListContent.selectLeftItem(-1);
		getHome().showFavoriteFragment();
		getHome().closeLeftMenu();
	}

	/** The login dialog; after a login the header is refreshed and then afterLogin runs. */
	private void showLogin(int openType, final Runnable afterLogin) {
		YKActivityManager.getInstance().showLoginDialog(getActivity(), getActivity(), R.layout.login_dialog_layout,
				new ILoginCallback() {
					@Override
					public void loginCallback(YKResult result, LoginUser user) {
						refreshHeader();
						// The login may finish after the fragment has left its activity;
						// afterLogin is then skipped.
						if (afterLogin != null && getActivity() != null) {
							afterLogin.run();
						}
					}
				}, openType);
	}

	@Override
	public void onClick(View v) {
		// Header rows and settings-dialog rows both report here, since each registers this
		// fragment as its listener.
		boolean isLogin = YKCurrentUserManager.getInstance().isLogin();
		switch (v.getId()) {
		case R.id.user_centet_head_layout:
			if (isLogin) {
				showSettingDialog();
			} else {
				showLogin(OPEN_TYPE_FACE_IMAGE, null);
			}
			break;
		case R.id.user_center_collection_layout:
			if (isLogin) {
				showFavorite();
			} else {
				showLogin(OPEN_TYPE_FACE_IMAGE, new Runnable() {
					@Override
					public void run() {
						showFavorite();
					}
				});
			}
			break;
		case R.id.user_center_setting_layout:
			showSettingDialog();
			break;
		case R.id.setting_close:
			dismissSettingDialog();
			break;
		case R.id.setting_user_info_layout:
			// When the user is logged in, this row does nothing.
			if (!isLogin) {
				// Closing the login dialog (type 2) brings the settings back.
				dismissSettingDialog();
				showLogin(OPEN_TYPE_FRAGMENT_SETTING, new Runnable() {
					@Override
					public void run() {
						showSettingDialog();
					}
				});
			}
			break;
		case R.id.setting_feed_back_layout:
			dismissSettingDialog();
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case R.id.setting_about_us_layout:
			dismissSettingDialog();
			YKActivityManager.getInstance().showAbout();
			break;
		case R.id.setting_logout_image_layout:
			confirmLogout();
			break;
		}
	}

	/** Settings: login or the user's name, feedback, about and, when logged in, logout. */
	public void showSettingDialog() {
		if (getActivity() == null) {
			return;
		}
		// An open dialog is closed and rebuilt, so it always reflects the current login state.
		dismissSettingDialog();
		mSettingDialog = new SimpleDialog(getActivity(), R.layout.setting_dialog_layout);
		Window window = mSettingDialog.getDialogWindow();
		int[] ids = new int[] {R.id.setting_close, R.id.setting_user_info_layout, R.id.setting_feed_back_layout,
				R.id.setting_about_us_layout, R.id.setting_logout_image_layout};
		for (int id : ids) {
			window.findViewById(id).setOnClickListener(this);
		}
		LoginUser user = AppUtil.loginUser;
		TextView userText = (TextView) window.findViewById(R.id.setting_user_info_text);
		if (user != null) {
			userText.setText(user.getName());
		} else {
			userText.setText(R.string.left_menu_login);
		}
		// The logout row shows only while a user is stored.
		window.findViewById(R.id.setting_logout_image_layout).setVisibility(user != null ? View.VISIBLE : View.GONE);
		mSettingDialog.show();
	}

	private void dismissSettingDialog() {
		if (mSettingDialog != null) {
			mSettingDialog.dismiss();
			mSettingDialog = null;
		}
	}

	private void confirmLogout() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_tip)
				.setMessage(R.string.dialog_loginout_sure)
				.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
	}

	/** Forgets the stored login and its session, then shows the logged-out state. */
	private void logout() {
		LoginUser user = AppUtil.loginUser;
		// Tracks the logout with the user's id appended, or nothing appended when no user is
		// stored.
		TrackManager.getInstance().addTrack(CountUrl.LOGIN_OUT + (user != null ? user.getYKUser().getmId() : ""));
		AppUtil.clearLoginInfo(getActivity());
		new LoginUtils(getActivity()).loginOut();
		refreshHeader();
		// Reopened so the dialog now shows the login text and no logout row.
		showSettingDialog();
	}

	/** The menu items: titles by position and the selected one. */
	public class ListContent {
		public String[] string = ITEM_NAMES.clone();
		/**
		 * Row colours: red for the first two rows, and for the rest each category's background
		 * colour from YKCategoryManager.
		 */
		public int[] colors = new int[ITEM_NAMES.length];
		private int mSelected;

		ListContent(int selected) {
			mSelected = selected;
			for (int i = 0; i < colors.length; i++) {
				colors[i] = i < 2 ? RED : YKCategoryManager.getInstance().getBgColor(String.valueOf(CATEGORY_IDS[i - 2]));
			}
		}

		/** Marks position as the page shown (-1: none); works before the views exist. */
		public void selectLeftItem(int position) {
			mSelected = position;
			// Redraws the rows so the highlight follows the selection.
			mAdapter.notifyDataSetChanged();
		}

		public int getSelected() {
			return mSelected;
		}
	}

	public class LeftMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ITEM_NAMES.length;
		}

		@Override
		public Object getItem(int position) {
			return mListContent.string[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.left_menu_listview_item_layout,
						parent, false);
			}
			// The selected row gets text in its colour on a light grey background; the others get
			// grey text on a transparent background.
			boolean selected = position == mListContent.mSelected;
			int color = mListContent.colors[position];
			ImageView image = (ImageView) convertView.findViewById(R.id.left_listview_item_image);
			TextView text = (TextView) convertView.findViewById(R.id.left_listview_item_text);
			text.setText(mListContent.string[position]);
			text.setTextColor(selected ? color : 0xff666666);
			convertView.findViewById(R.id.left_listview_item_big_layout).setBackgroundColor(selected ? 0xffededed : 0);
			if (position == 0) {
				image.setImageResource(selected ? R.drawable.person_center_recommend_red : R.drawable.person_center_recommend_hui);
			} else if (position == 1) {
				image.setImageResource(selected ? R.drawable.person_center_topic_red : R.drawable.person_center_topic_hui);
			} else {
				// Category rows show a 10dp dot in their colour, 30px at density 3; a new drawable
				// is made on each bind.
				GradientDrawable dot = new GradientDrawable();
				dot.setShape(GradientDrawable.OVAL);
				dot.setColor(color);
				int size = (int) (10 * parent.getResources().getDisplayMetrics().density);
				dot.setSize(size, size);
				image.setImageDrawable(dot);
			}
			// Marks recommendations as new while NewHomeActivity reports isJingClick.
			convertView.findViewById(R.id.left_listview_item_new_text).setVisibility(
					position == 0 && getHome().isJingClick() ? View.VISIBLE : View.GONE);
			// The extra bottom view shows only under the last row.
			convertView.findViewById(R.id.left_listview_bottom_view).setVisibility(
					position == getCount() - 1 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
