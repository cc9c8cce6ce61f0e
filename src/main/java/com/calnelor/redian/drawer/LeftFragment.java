/*
 * Builds the side drawer menu for HomeActivity, which shows the signed-in user's name and avatar
 * and has rows for login or logout, feedback, update check and about, plus a push-notification
 * checkbox. Login state comes from three places: the locally stored user read in initView, a
 * server refresh of stored login parameters in onCreateView, and a login broadcast caught by
 * LoginStateReceiver. All three paths that find a user end in setUserInfo, which sets isLogined
 * and loads the avatar. The update check fetches the server version and download URL, then
 * compares dotted versions in isNewVersion to choose between an update dialog and an up-to-date
 * dialog. The push checkbox stores its state in private SharedPreferences and resumes or stops
 * JPush.
 */
package com.calnelor.redian.drawer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.FeedBackActivity;
import com.calnelor.redian.activity.HomeActivity;
import com.calnelor.redian.activity.YKActivityManager;
import com.calnelor.redian.login.LoginActivity;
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
import com.calnelor.redian.model.managers.YKLoginCallback;
import com.calnelor.redian.model.managers.YKLoginManager;
import com.calnelor.redian.model.managers.YKVersionCallBack;
import com.calnelor.redian.model.managers.YKVersionManager;
import com.calnelor.redian.utils.AppUtil;
import com.calnelor.redian.utils.YKDeviceInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private DrawerLayout drawer;
    private boolean updateSuccess = false;
    /**
     * Written by checkUpdate before shouUpdateDialog is shown, and read only when the user
     * confirms the update, so it always holds the URL from the latest successful check.
     */
    private String mDownloadURL;
    /**
     * Chooses what a tap on login_ll does: true opens the logout confirmation, false starts
     * LoginActivity. setUserInfo sets it to true; logout and a failed login refresh set it to
     * false.
     */
    private boolean isLogined;
    private ImageView user_icon;
    private TextView user_name;
    private LoginStateReceiver loginReceiver;
    /**
     * The receiver filter is built from this action, and onReceive checks it again before reading
     * the extras.
     */
    private static final String ACTION_NAME = "com.calnelor.login.success";
    /**
     * Holds the stored push preference as read in initView, with false when nothing was saved yet.
     */
    private boolean isCheck;
    /**
     * 推送状态配置文件名
     */
    private static final String PUSH_STATUS_PREFERENCES_TAG = "CheckBox";
    /**
     * 推送状态配置
     */
    private static final String PUSH_STATUS_CHECKED = "Check";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver must exist before registerLoginReceiver runs, because that method registers
        // this field. The same instance is unregistered in onDestroy.
        loginReceiver = new LoginStateReceiver();
        registerLoginReceiver();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters the exact instance registered in onActivityCreated, so the host activity
        // keeps no receiver once the fragment is destroyed.
        getActivity().unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and returned as the fragment's view. Every findViewById below
        // runs on this tree.
        View centerVeiw = View.inflate(getActivity(), R.layout.fragment_left, null);
        // The host must be a HomeActivity; any other activity makes this cast throw.
        HomeActivity ha = (HomeActivity) getActivity();
        drawer = ha.getDrawer();
        TextView checkVersion = (TextView) centerVeiw.findViewById(R.id.check_new_version);
        checkVersion.setText(YKDeviceInfo.getAppVersion());

        // setDrawerListener replaces any listener already set on the shared drawer. All four
        // callbacks here are empty.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
        // Must come before the login request, because that callback writes to user_icon and
        // user_name, which initView assigns.
        initView(centerVeiw);// 初始化VIEW
        // 查询本地是否已经登录,已经登录则请求用户信息
        JSONObject obj = AppUtil.getLoginPara(getActivity());
        // A null result means no stored login parameters, so no request is made and the state from
        // initView stands.
        if (obj != null) {
            YKLoginManager.getInstance().requestLoginInfo4Obj(getActivity(), obj, new YKLoginCallback() {
                @Override
                public void callback(YKResult result, LoginUser user) {
                    if (user != null) {
                        // Stores the refreshed user in the shared static AppUtil.loginUser so
                        // other screens can read it.
                        AppUtil.loginUser = user;
                        setUserInfo(user.getName(), user.getAvatar().getmHeadUrl());
                    } else {
                        // 登录失败则清除本地保存的登录信息
                        AppUtil.clearLoginInfo(ha);
                        // A refresh that returns no user clears the stored login and resets the
                        // header to the default icon and login text.
                        isLogined = false;
                        user_icon.setImageResource(R.drawable.login_persion_icon);
                        user_name.setText(R.string.login_text);
                    }
                }

                @Override
                public void callbackFaile(String message) {
                    // A failed request only shows its message. The header keeps whatever initView
                    // showed from local data.
                    Toast.makeText(ha, message, Toast.LENGTH_SHORT).show();
                }

            });
        }
        return centerVeiw;
    }

    // 初始化view
    private void initView(View centerVeiw) {
        LinearLayout login_ll = (LinearLayout) centerVeiw.findViewById(R.id.login_ll);
        login_ll.setOnClickListener(this);
        user_icon = (ImageView) centerVeiw.findViewById(R.id.user_icon);
        user_name = (TextView) centerVeiw.findViewById(R.id.user_name);
        // The locally stored user is shown at once, before any server refresh, so the header is
        // filled even when offline.
        LoginUser user = AppUtil.getLoginInfo(getActivity());
        if (user != null) {
            isLogined = true;
            setUserInfo(user.getName(), user.getAvatar().getmHeadUrl());
            AppUtil.loginUser = user;
        } else {
            isLogined = false;
        }

        LinearLayout container = (LinearLayout) centerVeiw.findViewById(R.id.container);
        container.setOnClickListener(this);

        LinearLayout check_update = (LinearLayout) centerVeiw.findViewById(R.id.check_update);
        check_update.setOnClickListener(this);

        LinearLayout about_me = (LinearLayout) centerVeiw.findViewById(R.id.about_me);
        about_me.setOnClickListener(this);

        LinearLayout feed_back = (LinearLayout) centerVeiw.findViewById(R.id.feed_back);
        feed_back.setOnClickListener(this);

        CheckBox mCheckBox = (CheckBox) centerVeiw.findViewById(R.id.setting_push_check);
        isCheck = getActivity().getSharedPreferences(PUSH_STATUS_PREFERENCES_TAG, Context.MODE_PRIVATE).getBoolean(
                PUSH_STATUS_CHECKED, false);// 取记住的值
        // Restored before the listener is attached, so this call does not fire onCheckedChanged,
        // which would save the value again and call JPush.
        mCheckBox.setChecked(isCheck);
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_ll:
            // When logged in, the user must confirm in a dialog before logging out. Otherwise the
            // login screen opens.
            if (isLogined) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.dialog_loginout_sure));
                builder.setTitle(getActivity().getString(R.string.dialog_tip));
                builder.setPositiveButton(getActivity().getString(R.string.dialog_positive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Local login data is cleared and the header reset before
                                // LoginUtils.loginOut runs.
                                AppUtil.clearLoginInfo(getActivity());
                                isLogined = false;
                                user_icon.setImageResource(R.drawable.login_persion_icon);
                                user_name.setText(R.string.login_text);
                                LoginUtils utils = new LoginUtils(getActivity());
                                utils.loginOut();
                            }
                        });
                builder.setNegativeButton(getActivity().getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                // 登录
                HomeActivity ha = (HomeActivity) getActivity();
                Intent i = new Intent(ha, LoginActivity.class);
                ha.startActivity(i);// 启动登录界面
                // Plays an enter animation for the login screen; 0 means no exit animation for
                // this screen.
                ha.overridePendingTransition(R.anim.comment_dialog_in_anim, 0);
            }
            break;
        case R.id.feed_back:
            // 意见反馈
            startFeedBackActivity();
            break;
        case R.id.check_update:
            // 检查更新
            if (!AppUtil.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.toast_info_net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            checkUpdate();
            break;
        case R.id.about_me:

            YKActivityManager.getInstance().showAbout();
            break;
        }
    }

    private void startFeedBackActivity() {
        Intent intent = new Intent(getActivity(), FeedBackActivity.class);
        startActivity(intent);
    }

    /**
     * 显示更新提示对话框，确认后打开下载地址
     */
    private void shouUpdateDialog(String mMessage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.dialog_title).setMessage(mMessage)
                .setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads mDownloadURL at click time rather than taking it as a parameter.
                        // checkUpdate sets it before it shows this dialog.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDownloadURL));
                        startActivity(viewIntent);
                    }

                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.create().show();
    }

    private void checkUpdate() {
        YKVersionManager.getInstance().requestVersion(new YKVersionCallBack() {
            @Override
            public void callback(YKResult result, String version, ArrayList<String> messages, String downloadURL) {
                // Only a successful result is parsed. Any other result shows the same
                // network-error toast used when offline.
                if (result.isSucceeded()) {
                    updateSuccess = true;
                    String localVersionName = YKDeviceInfo.getAppVersion();
                    Log.e("---serverVersionname----", version);
                    StringBuffer buff = new StringBuffer();
                    // Joins all but the last message with a newline and then appends the last one,
                    // so there is no trailing newline. For example, ["a","b","c"] becomes
                    // "a\nb\nc", and an empty list gives "".
                    for (int i = 0; i < messages.size() - 1; i++) {
                        buff.append(messages.get(i));
                        buff.append("\n");
                    }
                    if (messages.size() > 0) {
                        buff.append(messages.get(messages.size() - 1));
                    }
                    String mMessage = buff.toString();
                    Log.e("-----------message", mMessage);
                    mDownloadURL = downloadURL;
                    // Compares the installed version with the server version. Only a strictly
                    // newer server version opens the update dialog.
                    boolean misUpdate = isNewVersion(localVersionName, version);
                    if (misUpdate) {
                        shouUpdateDialog(mMessage);
                    } else {
                        noUpdate();
                    }

                } else {
                    // 请求失败
                    Toast.makeText(getActivity(), R.string.toast_info_net_error, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    private void noUpdate() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // Shows the version name from AppUtil under the message, with one button that only
        // dismisses the dialog.
        alert.setMessage("您已是最新版本\r\n"+AppUtil.getAppVersionName(getActivity()))
                .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }

    private boolean isNewVersion(String currentVersion, String serverVersion) {
        String[] currentVersionBytes = null;
        // A null argument throws inside split; the exception is swallowed, the array stays null,
        // and the method returns false.
        try {
            currentVersionBytes = currentVersion.split("\\.");
        } catch (Exception e) {
        }
        String[] serverVersionBytes = null;
        try {
            serverVersionBytes = serverVersion.split("\\.");
        } catch (Exception e) {
        }
        boolean isNewer = false;
        // The loop runs to the longer of the two lengths, and the first part that differs decides
        // the result. For example, "1.2.9" against "1.10": part 0 is 1 on both sides, and part 1
        // is 2 against 10, so the result is true. "1.2" against "1.2.0" has no differing part and
        // gives false.
        if (currentVersionBytes != null && serverVersionBytes != null) {
            // dot-separated numbers, a missing or non-numeric part counting as 0
            for (int i = 0; i < currentVersionBytes.length || i < serverVersionBytes.length; i++) {
                // Limiting a part to 1–18 digits keeps Long.parseLong from overflowing, since a
                // long holds every 18-digit value. A part such as "2b" or a 19-digit part counts
                // as 0.
                long current = i < currentVersionBytes.length && currentVersionBytes[i].matches("\\d{1,18}") ? Long.parseLong(currentVersionBytes[i]) : 0;
                long server = i < serverVersionBytes.length && serverVersionBytes[i].matches("\\d{1,18}") ? Long.parseLong(serverVersionBytes[i]) : 0;
                if (current != server) {
                    if (current < server) {
                        isNewer = true;
                    }
                    // Stops at the first difference either way, so a smaller server part returns
                    // false even if later parts are larger.
                    break;
                }
            }
        }

        return isNewer;
    }

    // 登录成功广播接收者
    public class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NAME)) {
                // The login result arrives as a JSON string in the "login_data" extra.
                String jsonData = intent.getStringExtra("login_data");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(jsonData);
                } catch (JSONException e) {
                    // A parse error is only printed, and the handler goes on to the name and
                    // avatar lookup.
                    e.printStackTrace();
                }
                // 取登录用户昵称和头像
                LoginUser user = new LoginUser();
                user.paseUser(obj);
                // Updates the header and isLogined through setUserInfo. Unlike the other login
                // paths, this one leaves AppUtil.loginUser unchanged.
                setUserInfo(user.getName(), user.getAvatar().getmHeadUrl());
            }

        }
    }

    // 注册广播接收者
    public void registerLoginReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // 注册广播
        getActivity().registerReceiver(loginReceiver, myIntentFilter);
    }

    // set用户信息
    private void setUserInfo(String name, String login_icon_url) {
        // The user counts as logged in as soon as the name is shown, before the avatar has loaded.
        isLogined = true;
        user_name.setText(name);
        // 添加对登录头像显示
        YKImageManager.getInstance().requestImage(login_icon_url, true, new Callback() {
            @Override
            public void callback(YKImageTask task, YKMultiMediaObject bitmap) {
                if (bitmap != null) {
                    Bitmap mbitmap;
                    // A GIF avatar shows only its first frame. Any other type is cast to
                    // YKMemoryImage.
                    if (bitmap.getType() == MultiMediaType.GIF) {
                        mbitmap = ((YKGifObject) bitmap).getFrame(0);
                    } else {
                        YKMemoryImage image = (YKMemoryImage) bitmap;
                        mbitmap = image.getBitmap();
                    }
                    // A missing or recycled bitmap is skipped, so the ImageView keeps its previous
                    // image.
                    if ((mbitmap != null) && (mbitmap.isRecycled() == false)) {
                        user_icon.setImageBitmap(mbitmap);
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is saved before JPush is called. The empty catch blocks mean a JPush failure
        // still leaves the preference stored.
        savePushStatus(isChecked);
        if (isChecked) {
            try {
                // Uses the application context so the push call does not depend on this activity's
                // lifecycle.
                JPushInterface.resumePush(getActivity().getApplicationContext());
            } catch (Exception e) {

            }
        } else {
            try {
                JPushInterface.stopPush(getActivity().getApplicationContext());
            } catch (Exception e) {

            }

        }

    }

    /**
     * 保存消息推送状态到sharedPreferences中
     * 
     * @param ischeck
     */
    private void savePushStatus(boolean ischeck) {
        // Uses the same file name and key that initView reads, so the checkbox shows this value on
        // the next launch.
        SharedPreferences preference = getActivity().getSharedPreferences(PUSH_STATUS_PREFERENCES_TAG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(PUSH_STATUS_CHECKED, ischeck);
        // commit writes the change at once, on this thread, before the method returns.
        editor.commit();
    }

}
