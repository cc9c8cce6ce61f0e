/*
 * Turns SimpleDialog into a login panel that can switch in place to a registration form. Password
 * login goes through YKLoginManager2, and QQ and Weibo logins go through LoginUtils and then
 * YKLoginManager. Each of these logins, on success, records whether the user's own account was
 * used, passes the user to YKCurrentUserManager and closes the dialog. Registration validates the
 * fields, uploads an optional avatar held in tempFile, then logs in with the same credentials. The
 * host activity must forward its activity results to onActivityResult so that the Weibo SSO
 * callback and the gallery, camera and crop steps that fill tempFile can complete.
 */
package com.calnelor.redian.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.NewHomeActivity;
import com.calnelor.redian.controls.CustomProgress;
import com.calnelor.redian.login.AuthorUser;
import com.calnelor.redian.login.LoginUser;
import com.calnelor.redian.login.LoginUtils;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.managers.ILoginCallback;
import com.calnelor.redian.model.managers.YKCurrentUserManager;
import com.calnelor.redian.model.managers.YKGeneralCallBack;
import com.calnelor.redian.model.managers.YKLoginCallback;
import com.calnelor.redian.model.managers.YKLoginManager;
import com.calnelor.redian.model.managers.YKLoginManager2;
import com.calnelor.redian.model.managers.YKRegisterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SimpleLoginDialog extends SimpleDialog {

	/**
	 * Starts the picker, camera and crop activities, and is cast to NewHomeActivity when the
	 * dialog was opened from settings.
	 */
	private Activity mActivity;
	/**
	 * Held separately because SimpleDialog's own context field is private.
	 */
	private Context mContext;

	/**
	 * Decides what the close buttons do: OPEN_TYPE_FACE_IMAGE only dismisses, and
	 * OPEN_TYPE_FRAGMENT_SETTING also reopens the settings dialog. With any other value the close
	 * buttons do nothing, and the dialog cannot be cancelled.
	 */
	private int mOpenType = 0;
	private OnFaceImageClickListener mOnFaceImageClickListener;
	private TextView mLoginToastText;
	private TextView mRegiestToastText;
	public ImageView headImage;
	public LoginUtils loginUtil;// 登入登出
	/**
	 * Set true after a password login and false after a QQ, Weibo or WeChat login; each change is
	 * saved through AppUtil.saveLoginByMeState.
	 */
	public boolean isLoginByMe; // 判断是否是 自己的账号登入
	/**
	 * Null until the first password submission, which is why sendLogin checks it before
	 * dismissing.
	 */
	private CustomProgress mProgressDialog;

	/**
	 * Bound to the main looper so the delayed hides in dismissToast touch views on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageView loginClose;
	private TextView regiestBtn;
	private ImageView regiestClose;

	private ImageView imgSinaLogin;
	private ImageView imgQQLogin;
	private ImageView imgWeiXinLogin;

	private EditText loginNumber;
	private EditText loginPassword;
	private EditText regiestPhone;
	private EditText regiestName;
	private EditText regiestPassword;
	private EditText regiestConfirm;

	private View mLoginBtnLayout;
	private View mRegiestBtnLayout;

	/**
	 * The same window object stays valid after the layout swap, so initRegiestView finds the
	 * registration views through it.
	 */
	private Window mDialogWindow;

	private static final int OPEN_TYPE_FACE_IMAGE = 1;
	private static final int OPEN_TYPE_FRAGMENT_SETTING = 2;
	/**
	 * These request codes are shared by the launch methods and onActivityResult, so they must stay
	 * distinct from one another.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	private String[] items = new String[] { "选择本地图片", "拍照" };

	/**
	 * Avatar file: if it exists when the form is submitted, the avatar is uploaded. It is deleted
	 * after a successful registration or when the registration form is closed.
	 */
	private File tempFile;

	/**
	 * The layout must contain the login views that initView looks up; openType should be one of
	 * the OPEN_TYPE constants.
	 */
	public SimpleLoginDialog(Activity activity, Context context,
			int contentView, int openType) {
		super(context, contentView);
		this.mActivity = activity;
		this.mContext = context;

		this.mOpenType = openType;
		// The avatar picked for registration: written by the camera and by the crop step.
		this.tempFile = new File(context.getExternalCacheDir(), "regiest_head.jpg");
		// By default the host activity starts the gallery or the camera and passes the results to
		// onActivityResult.
		this.mOnFaceImageClickListener = new OnFaceImageClickListener() {
			public void onSetFaceImageForGallery() {
				mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), IMAGE_REQUEST_CODE);
			}

			public void onSetFaceImageForPhoto() {
				mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)), CAMERA_REQUEST_CODE);
			}
		};
		this.initView();
	}

	/**
	 * Replaces the default launcher set in the constructor; onActivityResult still crops and saves
	 * only results that come back with this class's request codes.
	 */
	public void setFaceImageClickListener(
			OnFaceImageClickListener onFaceImageClickListener) {
		this.mOnFaceImageClickListener = onFaceImageClickListener;
	}

	/**
	 * Binds the login layout's views from the dialog window; the registration views are bound
	 * later, by initRegiestView, after the layout is swapped.
	 */
	private void initView() {
		this.loginUtil = new LoginUtils(this.mContext);
		this.mDialogWindow = getDialogWindow();
		this.mLoginToastText = (TextView) this.mDialogWindow
				.findViewById(R.id.login_dialog_toast);
		this.loginNumber = (EditText) this.mDialogWindow
				.findViewById(R.id.edita);
		this.loginPassword = (EditText) this.mDialogWindow
				.findViewById(R.id.editb);
		this.mLoginBtnLayout = this.mDialogWindow
				.findViewById(R.id.login_btn_layout);
		this.mLoginBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = loginNumber.getText().toString();
				String password = loginPassword.getText().toString();

				// The values are not trimmed here, unlike in registration. Each message shows in
				// the inline text view, and dismissToast hides it two seconds later.
				if (TextUtils.isEmpty(number)) {
					showToast(mLoginToastText, "请输入账号");
					dismissToast(mLoginToastText);
				} else if (TextUtils.isEmpty(password)) {
					showToast(mLoginToastText, "请输入密码");
					dismissToast(mLoginToastText);
				} else {
					// The progress dialog appears before the request starts and is dismissed in
					// sendLogin's callback, whatever the result.
					mProgressDialog = CustomProgress.show(mContext);
					sendLogin(number, password);
				}
			}
		});
		this.loginClose = (ImageView) this.mDialogWindow
				.findViewById(R.id.login_close);
		this.loginClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOpenType == OPEN_TYPE_FACE_IMAGE) {
					dismiss();
				} else if (mOpenType == OPEN_TYPE_FRAGMENT_SETTING) {
					dismiss();

					// This cast requires OPEN_TYPE_FRAGMENT_SETTING to be used only when the host
					// is NewHomeActivity; any other host throws ClassCastException.
					NewHomeActivity activity = (NewHomeActivity) mActivity;
					activity.mLeftFragment.showSettingDialog();
				}
			}
		});

		this.regiestBtn = (TextView) this.mDialogWindow
				.findViewById(R.id.regiest);
		this.regiestBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the whole layout inside the same dialog. The login views bound above are
				// gone, so the registration views must be bound next.
				setDialogContentView(R.layout.regiest_layout);
				initRegiestView();
			}
		});

		this.imgQQLogin = (ImageView) this.mDialogWindow
				.findViewById(R.id.login_qq);
		this.imgQQLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works in two steps: QQ sign-in yields an AuthorUser, which YKLoginManager
				// exchanges for the app's LoginUser. A failure at either step shows a toast and
				// leaves the dialog open.
				loginUtil.qqLogin(new LoginUtils.QQLoginSuccessListener() {
					@Override
					public void QQLoginSuccess(AuthorUser user) {
						Log.e("----------------", user.toString());
						YKLoginManager.getInstance().requestLogin(mContext, user,
								new YKLoginCallback() {
							
							@Override
							public void callback(YKResult result, LoginUser user) { 
								// Marks a third-party login, not one made with the user's own
								// account.
								isLoginByMe = false;
							    AppUtil.saveLoginByMeState(mContext, isLoginByMe);
								YKCurrentUserManager.getInstance().sendLoginData(mActivity, user);
								ToastUtils.showToastInCenter(mContext, "登录成功");
								dismiss();
							}
							
							@Override
							public void callbackFaile(String message) {
								Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
								.show();
							}
						});
						
					}

					@Override
					public void QQLoginFaile() {
						Toast.makeText(mContext,
								R.string.login_faile, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		});

		this.imgSinaLogin = (ImageView) this.mDialogWindow
				.findViewById(R.id.login_weibo);
		this.imgSinaLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follows the same two-step flow as QQ. The Weibo SSO result only arrives if the
				// host forwards its activity results to onActivityResult or onResult.
				loginUtil.weiboLogin(new LoginUtils.WeiBoLoginSuccessListener() {
					@Override
					public void WeiBoLoginSuccess(AuthorUser user) {
						YKLoginManager.getInstance().requestLogin(mContext, user,
								new YKLoginCallback() {

							@Override
							public void callback(YKResult result,
									LoginUser user) {
								isLoginByMe = false;
							    AppUtil.saveLoginByMeState(mContext, isLoginByMe);
								YKCurrentUserManager.getInstance().
								sendLoginData(mActivity, user);
								ToastUtils.showToastInCenter(mContext, "登录成功");
								dismiss();
							}

							@Override
							public void callbackFaile(String message) {
								Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
								.show();
							 }
						});
						
					}

					@Override
					public void WeiBoLoginFaile() {
						Toast.makeText(mContext,
								R.string.login_faile, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		});

		this.imgWeiXinLogin = (ImageView) this.mDialogWindow
				.findViewById(R.id.login_weixin);
		this.imgWeiXinLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike QQ and Weibo, no callback is registered here: the flag is saved as false
				// and the dialog closes as soon as the WeChat request is sent.
				loginUtil.weixinLogin(mActivity);
				isLoginByMe = false;
				AppUtil.saveLoginByMeState(mContext, isLoginByMe);
				dismiss();
			}
		});
	}

	/**
	 * Forwards the result only to the Weibo SSO handler, when one exists, and always returns true;
	 * the avatar request codes are not handled here.
	 */
	public boolean onResult(int requestCode, int resultCode, Intent data) {
		SsoHandler mSsoHandler = loginUtil.getmSsoHandler();
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		return true;
	}
		
	/**
	 * Used by both the login button and registration. On success it marks an own-account login,
	 * saves the login info and the current user, and closes the dialog. On failure it shows the
	 * server message and keeps the dialog open for another try.
	 */
	private void sendLogin(String number, String password) {
		YKLoginManager2.getInstnace().requestLogin(number, password,
				new ILoginCallback() {

					@Override
					public void loginCallback(YKResult result, LoginUser user) {
						// Also reached from registration, where no progress dialog was shown for
						// this request.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						if (result.isSucceeded()) {
							isLoginByMe = true;
							AppUtil.saveLoginByMeState(mContext, isLoginByMe);	
							AppUtil.saveLoginInfo(mActivity, user);
							YKCurrentUserManager.getInstance().sendLoginData(
									mActivity, user);
							ToastUtils.showToastInCenter(mContext,"登录成功");
							dismiss();
						} else {
							Toast.makeText(mContext,
									result.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Binds the registration form. It must run after the layout swap, because the lookups go
	 * through the same window.
	 */
	private void initRegiestView() {
		mRegiestToastText = (TextView) this.mDialogWindow
				.findViewById(R.id.regiest_dialog_toast);
		regiestPhone = (EditText) this.mDialogWindow.findViewById(R.id.number);
		regiestName = (EditText) this.mDialogWindow.findViewById(R.id.name);
		regiestPassword = (EditText) this.mDialogWindow
				.findViewById(R.id.password);
		regiestConfirm = (EditText) this.mDialogWindow
				.findViewById(R.id.password_again);

		mRegiestBtnLayout = this.mDialogWindow
				.findViewById(R.id.commit_btn_layout);

		regiestPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Next only makes the following field focusable; returning false leaves the
				// keyboard's default Next handling to move the focus.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					regiestName.setFocusable(true);
					return false;
				}
				return false;
			}
		});
		regiestName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					regiestPassword.setFocusable(true);
					return false;
				}
				return false;
			}
		});
		regiestPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					regiestConfirm.setFocusable(true);
					return false;
				}
				return false;
			}
		});

		regiestConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Send on the confirm field submits the form, just as the commit button does.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					doRrgister();
					return false;
				}
				return false;
			}
		});

		this.regiestClose = (ImageView) this.mDialogWindow
				.findViewById(R.id.regiest_close);
		this.regiestClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting the avatar means a later registration starts without one.
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
				if (mOpenType == OPEN_TYPE_FACE_IMAGE) {
					dismiss();
				} else if (mOpenType == OPEN_TYPE_FRAGMENT_SETTING) {
					dismiss();

					NewHomeActivity activity = (NewHomeActivity) mActivity;
					activity.mLeftFragment.showSettingDialog();
				}
			}
		});

		this.headImage = (ImageView) this.mDialogWindow
				.findViewById(R.id.image_head);
		this.headImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseImageDialog();
			}
		});

		mRegiestBtnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doRrgister();
			}
		});
	}

	/**
	 * Trims all four fields, checks them in order and reports only the first failure. Example: a
	 * username of "abc12" weighs 5, below the minimum of 6, so the username message is shown and
	 * nothing is sent.
	 */
	private void doRrgister() {
		String userName = regiestPhone.getText().toString().trim();
		String nickName = regiestName.getText().toString().trim();
		String password = regiestPassword.getText().toString().trim();
		String confirm = regiestConfirm.getText().toString().trim();

		if (TextUtils.isEmpty(userName)
				|| !getLimitSubstring(userName, 6, 14)) {
			showToast(mRegiestToastText, "用户名应在6-14位之间");
			dismissToast(mRegiestToastText);
		} else if (TextUtils.isEmpty(nickName)
				|| !getLimitSubstring(nickName, 1, 20)) {
			showToast(mRegiestToastText, "昵称不能超过20位");
			dismissToast(mRegiestToastText);
		} else if (TextUtils.isEmpty(password)
				|| !getLimitSubstring(password, 6, 14)) {
			showToast(mRegiestToastText, "密码应在6-14位之间");
			dismissToast(mRegiestToastText);
		} else if (!confirm.equals(password)) {
			showToast(mRegiestToastText, "两次输入的密码不一致");
			dismissToast(mRegiestToastText);
		} else {
			// A null path means registration is sent without an avatar.
			String filePath = null;
			if (tempFile != null && tempFile.exists()) {
				filePath = tempFile.getAbsolutePath();
			}

			sendRegister(userName, nickName, password, confirm, filePath);
		}
	}

	/**
	 * 注册api接口调用
	 * 
	 * @param userName
	 *            注册的用户名
	 * @param nickName
	 *            注册昵称
	 * @param pwd
	 *            注册密码
	 * @param pwdAgain
	 *            重复密码
	 * @param filePath
	 *            头像路径
	 * @return 总是返回 false
	 */
	private boolean sendRegister(final String userName, String nickName,
			final String pwd, String pwdAgain, String filePath) {
		System.out.println("simple login dialog filePath = " + filePath);
		// The request completes through the callback; this method returns before the result is
		// known.
		YKRegisterManager.getInstnace().requestRegister(userName, nickName,
				pwd, pwdAgain, filePath, new YKGeneralCallBack() {
					@Override
					public void callback(YKResult result) {
						if (result.isSucceeded()) {
							// 注册成功后，删除临时文件
							if (tempFile != null && tempFile.exists()) {
								tempFile.delete();
							}
							ToastUtils.showToastInCenter(mContext, "注册成功,登录中...");

							// Logs in with the trimmed credentials just registered; no progress
							// dialog is shown on this path.
							sendLogin(userName, pwd);
						} else {
							Toast.makeText(mContext,
									"注册失败:" + result.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		return false;
	}

	/**
	 * Hides the given view after 2000 ms; the inner post only queues the hide once more on the
	 * same main-thread handler.
	 */
	private void dismissToast(final TextView textview) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						textview.setVisibility(View.GONE);
					}
				});
			}
		}, 2000);
	}

	/**
	 * Shows the message in the inline text view inside the dialog instead of a system Toast.
	 */
	private void showToast(TextView textView, String message) {
		textView.setVisibility(View.VISIBLE);
		textView.setText(message);
	}

	/**
	 * 显示选择对话框
	 */
	private void showChooseImageDialog() {
		// Item positions follow the items array: 0 is gallery, 1 is camera.
		new AlertDialog.Builder(mContext).setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							mOnFaceImageClickListener
									.onSetFaceImageForGallery();
							break;
						case 1:
							mOnFaceImageClickListener.onSetFaceImageForPhoto();
							break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Offers every result to the Weibo SSO handler first, then routes it by request code. Gallery
	 * picks and camera shots go to cropping, and a crop result is shown and saved. Cancelled picks
	 * and shots are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SsoHandler mSsoHandler = loginUtil.getmSsoHandler();
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		Log.d("SimpleLoginDialog#onActivityResult", requestCode + "");
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				startPhotoZoom(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if (YKUtil.hasSdcard()) {
					// The camera wrote its photo to tempFile through EXTRA_OUTPUT, so cropping
					// reads it from there.
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(mContext, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}

			}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
			}
			break;
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 320x320. return-data puts the bitmap in the "data"
		// extra read by getImageToView, which saves it to tempFile; EXTRA_OUTPUT also names it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);

		// 将剪切的图片保存到目标Uri中
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		mActivity.startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * headImage is null until the registration form has been bound. If the "data" extra is absent,
	 * the view is cleared and tempFile is left unchanged.
	 */
	public void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (headImage != null) {
				headImage.setImageBitmap(photo);
			}
			// The shown photo is the one registration uploads.
			if (photo != null) {
				try {
					FileOutputStream out = new FileOutputStream(tempFile);
					// Overwrites tempFile as a JPEG at quality 90; this is the file doRrgister
					// uploads.
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断字符串长度是否在指定范围内（三字节字符按 2 计）
	 * 
	 * @param inputStr
	 *            输入字串
	 * @param minLen
	 *            最小长度
	 * @param maxLen
	 *            最大长度
	 * @return 如果符合, 返回true, 否则返回false
	 */
	private boolean getLimitSubstring(String inputStr, int minLen, int maxLen) {
		// Gives each char a weight of 2 when its UTF-8 form takes 3 bytes, otherwise 1. Example:
		// "ab" weighs 2, and the Chinese "你好" weighs 4. A nickname of 10 such characters weighs 20
		// and passes the 1–20 check; 11 weigh 22 and fail.
		boolean result = false;
		int orignLen = inputStr.length();
		int resultLen = 0;
		String s = "";
		for (int i = 0; i < orignLen; i++) {
			s = inputStr.substring(i, i + 1);
			try {
				if (s.getBytes("utf-8").length == 3) {
					resultLen += 2;
				} else {
					resultLen += 1;
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform supports, so this branch is not reached.
				e.printStackTrace();
			}
		}
		// A bound of -1 turns that side off; the callers here always pass real bounds.
		if (minLen == -1 || resultLen >= minLen) {
			if (maxLen == -1 || resultLen <= maxLen) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Lets the host replace how the avatar picker is launched; the chooser dialog calls one of
	 * these methods by item position.
	 */
	public interface OnFaceImageClickListener {
		public void onSetFaceImageForGallery();

		public void onSetFaceImageForPhoto();
	}

}
