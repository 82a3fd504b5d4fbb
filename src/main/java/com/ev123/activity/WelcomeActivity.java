/*
 * Shows the splash screen, asks for location, network, storage and phone-state permissions, then
 * opens EV123Activity after a delay. Once permissions are granted, a saved "reader" flag of "true"
 * goes straight to the delayed start. Otherwise a UPO_URL read from the bundled
 * client_config.properties is fetched with OkGo, and the JSON reply decides whether a consent
 * dialog with terms and privacy links is shown. Agreeing stores the flag and starts at once. Every
 * path, errors included, ends in launcher, which keeps at most one pending mStartTask on the
 * handler, so calling it again only restarts the three-second wait.
 */
package com.ev123.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.controller.Log;
import com.controller.StringHandler;
import com.controller.ToastHelper;
import com.melrodor.R;
import com.ev123.customview.DialogCallback;
import com.ev123.customview.MultipleDialog;
import com.ev123.service.MainService;
import com.ev123.service.OnPermissionsListener;
import com.ev123.service.PermissionHelper;
import com.ev123.util.SharePreferenceUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;

public class WelcomeActivity extends FullScreenActivity {

    /**
     * Request code shared by the permission request and the pages opened from showOther;
     * onActivityResult and onRequestPermissionsResult act only on this value.
     */
    public static final int REQUEST_CODE = 9;

    /**
     * Bound to the main looper, so mStartTask runs on the UI thread whichever thread calls
     * launcher.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onRequestPermissionsResult can forward the grant outcome to the same listener that
     * setContent handed to PermissionHelper.
     */
    private OnPermissionsListener mOnPermissionsListener;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.welcome);

        // The listener is stored in the field inside the call, before PermissionHelper receives
        // it, so a result arriving later through onRequestPermissionsResult finds it non-null.
        PermissionHelper.requestPermissions(mContext, getResources().getString(R.string.tips_permission), REQUEST_CODE,
                mOnPermissionsListener = new OnPermissionsListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            // A stored "true" means the user already agreed in the consent dialog
                            // (see showUPODialog), so the policy request is skipped.
                            if (StringHandler.equals("true", SharePreferenceUtils.getString("reader"))) {
                                launcher(false);
                            } else {
                                Properties properties = new Properties();
                                // try-with-resources closes the asset stream; a missing file
                                // throws into the catch below, which still schedules the delayed
                                // start.
                                try (InputStream in = mContext.getAssets().open("client_config.properties")) {
                                    properties.load(in);
                                }
                                String upo_url = properties.getProperty("UPO_URL");
                                // No configured URL means there is no policy to show, so only the
                                // normal delayed start runs.
                                if (StringHandler.isEmpty(upo_url)) {
                                    launcher(false);
                                } else {
                                    query(upo_url);
                                }
                            }
                        } catch (Throwable e) {
                            launcher(); Log.e(e);
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        // This path only shows a toast and schedules no start.
                        ToastHelper.show(R.string.permission);
                    }
                },
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Returning from a page opened in showOther with REQUEST_CODE reschedules the start
            // that its click listener cancelled; the dialog links pass request code 8, so results
            // for them do not reach this branch.
            if (REQUEST_CODE == requestCode) {
                launcher();
            }
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == REQUEST_CODE && mOnPermissionsListener != null) {
                // PermissionHelper decides from grantResults whether the granted or denied path of
                // the stored listener runs.
                if (PermissionHelper.checkEachPermissionsGranted(grantResults)) {
                    mOnPermissionsListener.onPermissionGranted();
                } else {
                    mOnPermissionsListener.onPermissionDenied();
                }
            }
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    @Override
    protected void onDestroy() {
        // The user left before the delayed start ran: it must not open the next screen, and a
        // policy answer that comes later schedules none (see launcher).
        mHandler.removeCallbacks(mStartTask);
        super.onDestroy();
    }

    /**
     * Starts MainService, opens EV123Activity with the launching intent's "url" extra (an empty
     * string when absent, so the extra is never null), and finishes this screen so Back does not
     * return to the splash.
     */
    private final Runnable mStartTask = () -> {
        try {
            MainService.serStart(mContext);
            Intent activityByIntent = new Intent();
            activityByIntent.setClass(mContext, EV123Activity.class);
            String url = getIntent().getStringExtra("url");
            activityByIntent.putExtra("url", url == null ? "" : url);
            startActivity(activityByIntent);
            finish();
        } catch (Throwable e) {
            // If starting fails, a generic error toast is shown and the screen closes instead of
            // staying on the splash.
            try {
                ToastHelper.show(TIPS);
                finish();
                Log.e(e);
            } catch (Throwable throwable) {
                Log.e(throwable);
            }
        }
    };

    // Runs the start task at once when true is passed, otherwise after a delay.
    private void launcher(Boolean... execute) {
        try {
            try {
                // Cancelling first keeps at most one pending start, so each call restarts the wait
                // rather than stacking a second launch.
                mHandler.removeCallbacks(mStartTask);
            } catch (Throwable e) {
                Log.e(e);
            }
            // Only a first argument of true runs the task now; launcher() and launcher(false) post
            // it with a 3000 ms delay. isDestroyed stops a call made after onDestroy from posting
            // anew.
            if (0 < execute.length && execute[0])
                mStartTask.run();
            else if (!isDestroyed())
                mHandler.postDelayed(mStartTask, 3000);
        } catch (Throwable e) {
            try {
                ToastHelper.show(TIPS);
                this.finish();
                Log.e(e);
            } catch (Throwable throwable) {
                Log.e(throwable);
            }
        }
    }

    /**
     * Joins the fixed lines with newlines, then turns the two bracketed titles into clickable
     * links that open value.use and value.policy.
     */
    private Spanned build(UsePolicyBean value) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            for (String item : Arrays.asList(
                    "请你务必审慎阅读，充分理解“服务协议”",
                    "和“隐私政策”的涉及条款，包括但不限于：",
                    "为了向你提供服务，需要收集你的设备信",
                    "息、操作日志等个人信息。您可仔细阅读",
                    "《服务协议》和《隐私政策》了解详细信",
                    "息。如你同意，请点击“同意”开始接受我",
                    "们的服务。")) {
                ssb.append(item);
                ssb.append("\n");
            }
            // The loop adds a newline after every line, so the last one is deleted to avoid a
            // blank trailing line.
            int length = ssb.length();
            ssb.delete(length - 1, length);

            final String key1 = "《服务协议》";
            final String key2 = "《隐私政策》";
            String ori = String.valueOf(ssb);
            // indexOf finds the first match; the earlier mentions in the text use other quote
            // marks, so both spans land on the bracketed titles in the fifth line.
            int x1 = ori.indexOf(key1);
            int x2 = ori.indexOf(key2);

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its
            // edges; a tap opens value.use in WebActivity with request code 8.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        WebActivity.startActivity(mContext, value.use, 8);
                    } catch (Throwable e) {
                        Log.e(e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        super.updateDrawState(ds);
                        // The link colour matches the agree button set in showUPODialog, and the
                        // underline is removed.
                        ds.setColor(Color.parseColor("#0264D3"));
                        ds.setUnderlineText(false);
                    } catch (Throwable e) {
                        Log.e(e);
                    }
                }

            }, x1, x1 + key1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Same styling as the first link, but a tap opens value.policy.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        WebActivity.startActivity(mContext, value.policy, 8);
                    } catch (Throwable e) {
                        Log.e(e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    try {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#0264D3"));
                        ds.setUnderlineText(false);
                    } catch (Throwable e) {
                        Log.e(e);
                    }
                }

            }, x2, x2 + key2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable e) {
            Log.e(e);
        }
        return ssb;
    }

    /**
     * Returns 1 only once the consent dialog is shown. Each path returning -1 has already called
     * launcher, so query's later fallbacks only restart the same delay.
     */
    private int showUPODialog(UsePolicyBean value) {
        int mark = -1;
        try {
            if (null == value) {
                launcher();
            } else {
                if (StringHandler.isNull(value.use, value.policy)) {
                    launcher();
                } else {
                    MultipleDialog dialog = new MultipleDialog(mContext);
                    TextView cTitle = dialog.findViewById(R.id.tv_title);
                    TextView cTips = dialog.findViewById(R.id.tv_tips);
                    TextView cLft = dialog.findViewById(R.id.btn_left);
                    TextView cRgt = dialog.findViewById(R.id.btn_right);

                    // Dimension resources are read in pixels, hence COMPLEX_UNIT_PX, which keeps
                    // the value from being scaled a second time as sp.
                    float size = getResources().getDimension(R.dimen.sp_14);
                    cTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    cLft.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    cRgt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    cRgt.setTextColor(Color.parseColor("#0264D3"));
                    // LinkMovementMethod lets the ClickableSpans from build receive taps; the
                    // transparent highlight below hides the tap background.
                    cTips.setMovementMethod(LinkMovementMethod.getInstance());

                    int padding = (int) getResources().getDimension(R.dimen.dp_13);
                    cTips.setPadding(padding, cTips.getPaddingTop(), padding, cTips.getPaddingBottom());
                    cTips.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    cTips.setHighlightColor(Color.TRANSPARENT);
                    // The callback stores "reader" = "true" so later launches skip the policy
                    // request, dismisses the dialog and starts immediately.
                    dialog.showDialog("服务协议和隐私政策", build(value), "暂不使用", "同意", (btn, dlg)->{
                        try {
                            SharePreferenceUtils.putString("reader", "true");
                            DialogCallback.dismiss(dlg);
                            launcher(true);
                        } catch (Throwable e) {
                            Log.e(e);
                        }
                    });
                    mark = 1;
                }
            }
        } catch (Throwable e) {
            launcher(); Log.e(e);
        }
        return mark;
    }

    /**
     * Shows the splash views and wires them to one listener: the two text views open the terms or
     * policy page with REQUEST_CODE, and any other wired view starts at once. Returns 1 when set
     * up, -1 when the data or links are missing.
     */
    private int showOther(UsePolicyBean value) {
        int mark = -1;
        if (null == value) {
            return mark;
        }

        try {
            String use = value.use;
            String policy = value.policy;
            if (StringHandler.isNull(use, policy)) {
                return mark;
            }

            View.OnClickListener listener = v -> {
                try {
                    // Any tap cancels the pending start so the app does not move on while a page
                    // is open; onActivityResult schedules it again on return.
                    mHandler.removeCallbacks(mStartTask);
                    int id = v.getId();
                    switch (id) {
                        case R.id.tv_two:
                        case R.id.tv_three:
                            String url = R.id.tv_two == id ? use : policy;
                            if (!WebActivity.startActivity(mContext, url, REQUEST_CODE)) ToastHelper.show(TIPS);
                            break;
                        default:
                            // Disabling the tapped view keeps a second tap from starting
                            // EV123Activity twice.
                            v.setEnabled(false);
                            launcher(true);
                            break;
                    }
                } catch (Throwable e) {
                    Log.e(e);
                }
            };
            for (Integer ei : Arrays.asList(
                    R.id.iv_image,
                    R.id.tv_home, R.id.multiple_container,
                    R.id.tv_two, R.id.tv_three)) {
                // Each view is looked up and wired in its own try, so one missing id does not keep
                // the others from being shown.
                try {
                    View vi = findViewById(ei);
                    vi.setOnClickListener(listener);
                    vi.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    Log.e(e);
                }
            }
            mark = 1;
        } catch (Throwable e) {
            Log.e(e);
        }
        return mark;
    }

    private void query(String url) {
        try {
            OkGo.<String>get(url).tag(mContext).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        UsePolicyRespBean resp = new Gson().fromJson(response.body(), UsePolicyRespBean.class);
                        // A body that is not JSON throws into the catch; a null parse result or a
                        // code other than 200 both fall back to the delayed start.
                        if (null == resp || 200 != resp.code) {
                            launcher();
                        } else {
                            UsePolicyBean value = resp.data;
                            // The dialog path schedules nothing here, so the app waits for the
                            // user to agree. showOther is tried only when the dialog was not
                            // shown, and its links come with the normal delayed start.
                            if (1 == showUPODialog(value)) {
                                Log.e("Show UPO Dialog...");
                            } else if (1 == showOther(value)) {
                                launcher(false);
                            } else {
                                launcher();
                            }
                        }
                    } catch (Throwable e) {
                        launcher(); Log.e(e);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    try {
                        // A network or HTTP failure does not block the user; the app starts after
                        // the usual delay.
                        launcher();
                        super.onError(response);
                    } catch (Throwable e) {
                        Log.e(e);
                    }
                }
            });
        } catch (Throwable e) {
            launcher(); Log.e(e);
        }
    }

    /**
     * Gson fills these public fields by name from the reply's data object; use is opened by the
     * first link and policy by the second.
     */
    private static class UsePolicyBean implements Serializable {
        public String use;
        public String policy;
    }

    /**
     * Top-level reply: data is used only when code is 200, and a reply without code parses as 0,
     * which takes the fallback start.
     */
    private static class UsePolicyRespBean implements Serializable {
        public UsePolicyBean data;
        public int code;
    }

    /**
     * Generic error text, shown as a toast when starting the next screen or opening a page fails.
     */
    private static final String TIPS = "未知错误，请联系管理员！";
}
