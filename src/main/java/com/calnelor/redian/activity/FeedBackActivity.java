/*
 * Collects a feedback message and an optional contact string and posts them through the feedback
 * manager. A text watcher on the message field enables or greys out the commit button and shows a
 * character counter as the user types. On commit the text is checked again before posting. The
 * callback shows a success or failure toast and closes the screen only on success.
 */
package com.calnelor.redian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.fmyoudian.R;
import com.calnelor.redian.activity.base.BaseActivity;
import com.calnelor.redian.model.base.YKResult;
import com.calnelor.redian.model.managers.YKFeedBackCallback;
import com.calnelor.redian.model.managers.YKFeedBackManager;
import com.calnelor.redian.utils.AppUtil;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FeedBackActivity";
    /**
     * MAXSIZE caps the raw length at which commit stays enabled, and MAXCOUNT is the length above
     * which the counter appears. MINSIZE is compared against the blank-stripped text, so more than
     * one non-blank character is required.
     */
    private static final int MAXSIZE = 600;
    private static final int MAXCOUNT = 500;
    private static final int MINSIZE = 1;

    private TextView mCommitText;
    private TextView mCancelText;
    private TextView mCountText;
    /**
     * Holds the last text seen by onTextChanged, which runs before afterTextChanged; its raw
     * length, spaces included, drives both limits.
     */
    private CharSequence mCount;

    private EditText mContentEdit;
    private EditText mContactEdit;

    private boolean isSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        init();
    }

    private void init() {
        mCancelText = (TextView) findViewById(R.id.feed_back_cancel);
        mCancelText.setOnClickListener(this);
        mCommitText = (TextView) findViewById(R.id.feed_back_commit);
        mCommitText.setOnClickListener(this);

        mCountText = (TextView) findViewById(R.id.feed_back_big_number_count);
        mContentEdit = (EditText) findViewById(R.id.feed_back_big_edit);
        mContentEdit.addTextChangedListener(textWatcher);
        mContactEdit = (EditText) findViewById(R.id.feed_back_small_edit);
    }

    @SuppressLint("ResourceAsColor")
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mCount = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String content = mContentEdit.getText().toString().trim();
            String newContent = AppUtil.replaceBlank(content);
            if (newContent != null) {
                // Example: 601 raw characters disable commit even with valid content. A message of
                // one non-blank character, such as "a", also disables it, because 1 <= MINSIZE.
                if ((mCount.length() > MAXSIZE) || (newContent.length() <= MINSIZE)) {
                    mCommitText.setEnabled(false);
                    mCommitText.setTextColor(0xffbdbdbd);
                } else {
                    mCommitText.setEnabled(true);
                    mCommitText.setTextColor(0xffffffff);
                }

                if (mCount.length() > MAXCOUNT) {
                    mCountText.setVisibility(View.VISIBLE);
                    // The counter shows only beyond 500 characters, so 520 displays "520/600"; the
                    // denominator is fixed text matching MAXSIZE.
                    mCountText.setText(mCount.length() + "/600");
                } else {
                    mCountText.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_back_cancel:
                this.finish();
                break;
            case R.id.feed_back_commit:
                sendFeedBack();
                break;
            default:
                break;
        }
    }

    private void sendFeedBack() {
        String content = mContentEdit.getText().toString().trim();
        String contact = mContactEdit.getText().toString().trim();
        String newContent = AppUtil.replaceBlank(content);

        // The length check is repeated here because the button state comes only from the watcher.
        // The trimmed content is posted, not the blank-stripped copy, which serves only for this
        // check.
        if (!TextUtils.isEmpty(newContent) && newContent.length() > MINSIZE) {
            YKFeedBackManager.getInstance().postFeedBackContent(content, contact, new YKFeedBackCallback() {
                @Override
                public void callback(YKResult result) {
                    // On failure the screen stays open with the text intact, so the user can
                    // commit again.
                    if (result.isSucceeded()) {
                        Toast.makeText(FeedBackActivity.this, getString(R.string.feed_back_send_success),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(FeedBackActivity.this, getString(R.string.feed_back_send_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
