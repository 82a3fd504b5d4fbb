/*
 * Runs a full-screen WebView browser that loads either a URL passed in the launching Intent or the
 * configured "URL" property, and gives page scripts a bridge object named "android"
 * (WebAppInterface) for login, payment, sharing, location, downloads and UI toggles. Bridge calls
 * arrive off the UI thread, so most of them hop over with runOnUiThread and answer the page by
 * loading "javascript:" URLs into wv. Page navigation goes from shouldOverrideUrlLoading into
 * loadurl, which sends special schemes to other apps or to permission requests, and keeps
 * same-origin pages in the WebView. Three Handlers (handler, mPayHandler, ctrler.handler) carry
 * results from background work back to the UI thread. setContent must run first: it registers the
 * receivers that onDestroy unregisters, creates handler, and calls init to build the views and
 * WebView clients.
 */
package com.ev123.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.callback.RCallback;
import com.controller.HeaderHandler;
import com.controller.Log;
import com.controller.PushHelper;
import com.controller.StringHandler;
import com.controller.ToastHelper;
import com.controller.WebViewHandler;
import com.melrodor.R;
import com.melrodor.wxapi.WXEntryActivity;
import com.melrodor.wxapi.WXPayEntryActivity;
import com.ev123.bean.ShareImageBean;
import com.ev123.broadcast.BaseReceiver;
import com.ev123.broadcast.GetLocationReceiver;
import com.ev123.broadcast.GetMessageReceiver;
import com.ev123.broadcast.VersionCheckReceiver;
import com.ev123.customview.LoadingDialog;
import com.ev123.map.Location;
import com.ev123.service.OnPermissionsListener;
import com.ev123.service.PermissionHelper;
import com.ev123.share.ShareDialogClickListener;
import com.ev123.share.ShareEntity;
import com.ev123.share.ShareSDK;
import com.ev123.share.ShareUtils;
import com.ev123.util.BaseSP;
import com.ev123.util.FileUtil;
import com.ev123.util.FileUtils;
import com.ev123.util.NetworkUtil;
import com.ev123.util.PayResult;
import com.ev123.util.SharePreferenceUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.MD5;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wrapper.SimpleWebChromeClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.WifiUtil;

/**
 * 浏览器Activity
 *
 */
@SuppressLint({"JavascriptInterface", "NewApi", "HandlerLeak"})
public class EV123Activity extends FullScreenActivity implements
		OnRefreshLoadMoreListener, OnPermissionsListener, WbShareCallback {
	// Reference to the activity for use inside inner and anonymous classes, where a bare "this"
	// would mean the inner object.
	private final EV123Activity mContext = this;
	private RelativeLayout rl;
	private RelativeLayout rlTitle;
	private RelativeLayout rlBack;
	private TextView tvTitle;
	private ProgressBar pb;
	// Request codes stored in mRequestCode by requestPermissions; onPermissionGranted switches on
	// them to choose between the scanner and the camera.
	public static final int PERMISSIONS_FOR_SCAN = 0x8;
	public static final int PERMISSIONS_FOR_CAMERA = 0x9;

	// Marker stored as wv's tag under key R.id.srl_container. doubleExitApp compares it by
	// reference, so only this exact object counts as "pressed once".
	public static final Object BACK_PRESSED_ONCE = -1;
	// Static, so it is shared by every instance; exitBy2Click sets it and a Timer clears it 1000
	// ms later.
	private static Boolean isExit = false;
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final String TYPE = "type";
	public static final String CALLBACK = "callback";

	// Static so that Task can reach it as EV123Activity.handler; every call to setContent replaces
	// it with a new Handler bound to that activity.
	static Handler handler;

	private WebView wv;

	// When true and the WebView has no history, the back key calls quit(). It is set by a launch
	// with a "url" extra and by the bridge's exit().
	boolean quitOnBack = false;
	String url = "";
	String siteOrigin;
	BaseSP bSP;
	// Download folder with the inner SD card prefix removed. fileDownload sets it only when the
	// save path contains that prefix, and the completion dialog uses it both as the displayed path
	// and as the anchor for the red span.
	String savePaths;
	// Camera captures go to imagePaths inside this directory, and afterOpenCamera writes
	// compress.jpg next to it.
	String compressPath = Environment.getExternalStorageDirectory()
			+ File.separator + "ev123/temp";
	String imagePaths = Environment.getExternalStorageDirectory()
			+ File.separator + "ev123/temp/new.jpg";
	// Base folder for non-image downloads. setContent appends the second segment of the package
	// name, so a package named x.y.z gives <sd>/y.
	private String path = FileUtils.getInnerSDCardPath() + "/";
	private String pathImage = FileUtils.getInnerSDCardPath() + "/DCIM/Camera";
	Bitmap bitmap;
	Location mLocation;

	private final static int REQ_CAMERA = 0x002;
	private final static int REQ_CHOOSE = 0x003;
	private MyBroad myBroad;
	// Page data from wxLogin, URL-encoded. MyBroad later appends it unchanged as the "preurl"
	// parameter of the login URL it loads.
	String wxLoginFromURL = "";

	// Set together by updateBackupType. While mWebController is true and mBackupMethod is
	// non-empty, the back key runs this script instead of navigating.
	private String mBackupMethod;
	private WbShareHandler mWbShareHandler;
	private PopupWindow shareWindow;
	private boolean mWebController;

	// Stops the current location client, if one exists, so that only one client reports at a time;
	// getMapPosition calls it before creating a new client.
	private void stopLocationClient() {
		try {
			if (mLocation != null) {
				mLocation.stopLocationClient();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Carries the page's data string from getMapPosition. On a fix it calls the page's qddk(data,
	// "lat,lng") and stops the client, so only one position is reported per request; for example,
	// latitude 30.5 and longitude 114.3 give javascript:qddk('<data>','30.5,114.3').
	private class MyLocationListener implements BDLocationListener {

		private final String data;

		public MyLocationListener(String data) {
			this.data = data;
		}

		@Override
		public void onReceiveLocation(final BDLocation location) {
			//Receive Location
			try {
				// The fix may be reported on a non-UI thread, while wv must be touched on the UI
				// thread.
				runOnUiThread(() -> {
					try {
						StringBuilder sb = new StringBuilder();
						sb.append(location.getLatitude());
						sb.append(",");
						sb.append(location.getLongitude());

						wv.loadUrl(String.format("javascript:qddk('%s','%s')", data, sb));
						mLocation.stopLocationClient();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Class Name: WebAppInterface Description:WebView自定义调用方法类
	 *
	 */
	public class WebAppInterface {
		/**
		 * Shadows the outer mContext with the Activity that init passes in (the activity itself);
		 * the bridge methods use it for toasts, SDK calls and dialogs.
		 */
		private final Activity mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		WebAppInterface(Activity c) {
			mContext = c;
		}

		/**
		 * Show a toast from the web page
		 */

		@JavascriptInterface
		public void show(String data) {
			// Parses data as JSON and toasts its "content" value on the UI thread. For example,
			// {"content":"hi"} shows "hi"; empty data, an empty map or a missing key shows
			// nothing.
			try {
				if (!TextUtils.isEmpty(data)) {
					Map<String, Object> param = fromJson(data);
					if (param != null && !param.isEmpty()) {
						runOnUiThread(() -> {
							try {
								Object msg = param.get("content");
								if (null != msg) {
									ToastHelper.show(msg);
								}
							} catch (Throwable e) {
								Log.e(e);
							}
						});
					}
				}
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		/**
		 * Toggles orientation: anything other than landscape becomes landscape, and landscape
		 * becomes portrait, so two calls in a row end in portrait.
		 */
		@JavascriptInterface
		public void setSceenLand() {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@JavascriptInterface
		public void qqLogin(String data) {
			// The data argument is ignored. The login result reaches mIUiListener, either directly
			// from the SDK or through onActivityResult with request code 11101.
			try {
				final ShareSDK ss = ShareSDK.getInstance(mContext);
				if (ss != null) {
					ss.loginToTencentQQ(mContext, QQ_SCOPE, mIUiListener);
				}
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		@JavascriptInterface
		public void wxLogin(String data) {
			try {
				// The page data is kept URL-encoded so it can be put into a query string later; if
				// the encoder throws, the raw text is stored instead.
				wxLoginFromURL = URLEncoder.encode(data, "UTF-8");
				Log.e(String.format("Url -> %s", data));
			} catch (Throwable e1) {
				Log.e("不支持的编码异常");
				wxLoginFromURL = data;
			}
			// The authorization code comes back as a broadcast that MyBroad handles by exchanging
			// it for a token and user info.
			IWXAPI api = ShareSDK.getInstance(mContext).getWXApi();
			if (api.isWXAppInstalled()) {
				// send oauth request
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "login_state";
				api.sendReq(req);
			} else {
				Toast.makeText(mContext, "请先安装微信!", Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void wxPay(String data) {
			// Expects URL-encoded JSON with appid, partnerid, prepayid, package, noncestr, a
			// numeric timestamp and sign. A missing key or bad JSON throws into the catch at the
			// bottom, so no request is sent. The optional notify_url is kept in wxPayFromURL,
			// which MyBroad loads when the "wx_pay_success" broadcast arrives.
			try {
				String decode = URLDecoder.decode(data, "UTF-8");
				JSONObject json = new JSONObject(decode);
				final ShareSDK ss = ShareSDK.getInstance(mContext);
				if (ss == null) {
					Toast.makeText(mContext, "支付错误，请检查后重试", Toast.LENGTH_LONG).show();
				} else {
					IWXAPI api = ss.getWXApi();
					if (api == null) {
						Toast.makeText(mContext, "支付错误，请检查后重试", Toast.LENGTH_LONG).show();
					} else {
						if (api.isWXAppInstalled()) {
							PayReq req = new PayReq();
							req.appId = json.getString("appid");
							req.partnerId = json.getString("partnerid");
							req.prepayId = json.getString("prepayid");
							req.packageValue = json.getString("package");
							req.nonceStr = json.getString("noncestr");
							req.timeStamp = String.valueOf(json.getLong("timestamp"));
							req.sign = json.getString("sign");
							wxPayFromURL = json.has("notify_url") ? json.getString("notify_url") : "";
							api.sendReq(req);

							// Writes the decoded input and the serialized PayReq through
							// WXPayEntryActivity.save under the name "errors.log", after the
							// request has been sent.
							WXPayEntryActivity.save(
									"errors.log",
									String.format("%s\n%s", decode,
											new Gson().toJson(req)));
						} else {
							Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Throwable e) {
					e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void share(String title, String desc, String url, String thumbUrl) {
			// The dialog's clicks go to listener, which dismisses shareWindow when index 0 is
			// chosen.
			shareWindow = ShareUtils.showShareDialog(mContext,
					new ShareEntity(title, desc, url, null, thumbUrl), listener);
			if (shareWindow != null) {
				shareWindow.showAtLocation(wv, Gravity.TOP, 0, 0);
			}
		}

		@JavascriptInterface
		public void getMapPosition(final String data) {
			// Replaces any running client with a new Location whose listener carries this call's
			// data, so the latest request is the one that gets answered.
			try {
				runOnUiThread(() -> {
					try {
						stopLocationClient();

						mLocation = new Location(mContext, new MyLocationListener(data));
						mLocation.startLocationClient();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void stopLocation() {
			try {
				runOnUiThread(() -> stopLocationClient());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void setLocalInfo(String userName, String passCode) {
			SharePreferenceUtils.putString("userName", userName);
			SharePreferenceUtils.putString("passCode", passCode);
		}

		@JavascriptInterface
		public String getLocalInfo() {
			return String.format("%s,%s", SharePreferenceUtils.getString("userName"),
					SharePreferenceUtils.getString("passCode"));
		}

		/**
		 * Clears the stored credentials and makes the next back key without history quit.
		 */
		@JavascriptInterface
		public void exit() {
			SharePreferenceUtils.remove("userName");
			SharePreferenceUtils.remove("passCode");

			quitOnBack = true;
		}

		@JavascriptInterface
		public void openDoc(String url) {
			// Hands the URL to whatever app handles ACTION_VIEW for it; startActivity throws
			// ActivityNotFoundException if none does.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}

		@JavascriptInterface
		public void addMediaFormat(final String data) {
			try {
				if (!TextUtils.isEmpty(data)) {
					runOnUiThread(() -> {
						try {
							for (String it : data.split(",")) {
								try {
									String element = it.trim();
									if (!TextUtils.isEmpty(element)) {
										mMediaFormats.add(element);
									}
								} catch (Throwable e) {
									Log.e(e);
								}
							}
						} catch (Throwable e) {
							Log.e(e);
						}
					});
				}
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		@JavascriptInterface
		public void loginTips(String tips) {
			Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void downLoadFile(String downloadPath) {
			// Starts a download with a progress dialog; see fileDownload for where the file goes.
			fileDownload(downloadPath);
		}

		// 图片下载
		@JavascriptInterface
		public void onImgDown(String data) {
			// Task downloads the bitmap in the background, then posts message 291, which saves it
			// under <external>/downimg and toasts the outcome.
			Log.e(String.format("Url -> %s", data));

			if (data != null && !"".equals(data)) {
				new Task().execute(data);
			}
		}

		@JavascriptInterface
		public void logout() {
			try {
				// Calls the no-argument setters, unlike login, which passes the page's userId and
				// token.
				MainApplication.getInstance().setUserId().setToken();
			} catch (Throwable e) {
				try {
					e.printStackTrace();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		}

		@JavascriptInterface
		public void login(String userId, String token) {
			try {
				MainApplication.getInstance()
						.setUserId(userId)
						.setToken(token);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void goBack() {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (null != wv && wv.canGoBack()) {
								wv.goBack();
								if (null != rlTitle) {
									rlTitle.setVisibility(View.GONE);
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void showTitle(final boolean show) {
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (null != rlTitle) {
								rlTitle.setVisibility(show ? View.VISIBLE : View.GONE);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void setRefreshType(int type, boolean animate) {
			try {
				Log.e(StringHandler.format("%s -> %s", type, animate));
				updateRefreshType(type);
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		@JavascriptInterface
		public void updateRefreshType(final int flag) {
			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							configRefreshEnable(flag);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}

				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void shareImgList(String param) {
			// Downloads every URL in param's imgurls, then opens a multi-image share intent.
			// isProcessing rejects a new batch while one is running and is cleared when all files
			// arrive or when any download fails. The counter is reset and the URI list cleared
			// before the downloads start, because the handler compares the count with the total in
			// msg.arg1; for example, with 3 URLs the tips go 0/3, 1/3, 2/3, 3/3 and only then the
			// chooser opens.
			if (mLoading == null) {
				mLoading = new LoadingDialog();
				mLoading.setCancelable(false);
			}

			if (EV123Activity.this.isProcessing) {
				return;
			}
			EV123Activity.this.isProcessing = true;

			imageUris.clear();
			hasDownLoadNums = 0;
			imgList = new Gson().fromJson(param, ShareImageBean.class);
			mLoading.show(getFragmentManager(), "loading");
			mLoading.setTips("处理中" + hasDownLoadNums + "/" + imgList.getImgurls().size());

			for (String url : imgList.getImgurls()) {
				OkGo.<File>get(url).tag(this).execute(new FileCallback() {

					@Override
					public void onSuccess(Response<File> response) {
						imageUris.add(Uri.fromFile(new File(response.body().getPath())));
						Message msg = handler.obtainMessage();
						msg.what = LOAD_FINISH_SUCCEED;
						msg.arg1 = imgList.getImgurls().size();
						msg.sendToTarget();
					}

					@Override
					public void onError(Response<File> response) {
						super.onError(response);
						isProcessing = false;
						mLoading.dismiss();
						Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@JavascriptInterface
		public void updateBackupType(String data){
			try {
				if (!StringHandler.isEmpty(data)) {
					runOnUiThread(() -> {
						try {
							Map<String,Object> map = fromJson(data);
							if (null != map && !map.isEmpty()) {
								mBackupMethod = (String) map.get(CALLBACK);
								Object type = map.get(TYPE);
								if (type instanceof Boolean) {
									mWebController = (boolean) type;
								}
							}

							Log.e(StringHandler.format("%s -> %s", data, map));
						} catch (Throwable e) {
							Log.e(e);
						}
					});
				}
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		@JavascriptInterface
		public void updateDelayed(String data){
			try {
				if (!StringHandler.isEmpty(data)) {
					runOnUiThread(() -> {
						try {
							mDelayed = Long.parseLong(data);
							Log.e("Delayed", data, mDelayed);
						} catch (Throwable e) {
							Log.e(e);
						}
					});
				}
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		@JavascriptInterface
		public void close(String data){
			try {
				runOnUiThread(() -> {
					try {
						if (wv != null) {
							wv.destroy();
						}
					} catch (Throwable e) {
						try {
							Log.e(e);
						} catch (Throwable t) {
							Log.e(t);
						}
					}
					try {
						finish();
					} catch (Throwable t) {
						Log.e(t);
					}
				});
			} catch (Throwable e) {
				Log.e(e);
			}

		}

		@JavascriptInterface
		public void getHeader(String data){
			try {
				Map<String,Object> map = fromJson(data);
				if (null != map && !map.isEmpty()) {
					runOnUiThread(() -> {
						try {
							invoke((String) map.get(CALLBACK), toJson(HeaderHandler.buildHeader()));
						} catch (Throwable e) {
							Log.e(e);
						}
					});
				}

				Log.e(StringHandler.format("%s -> %s", data, map));
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		@JavascriptInterface
		public void push(String data) {
			try {
				Log.e(data);
				runOnUiThread(() -> {
					try {
						Map<String,Object> map = fromJson(data);
						String uri = (String) map.get("uri");
						if (StringHandler.isEmpty(uri)) {
							PushHelper.queryPushInfo();
						} else {
							PushHelper.queryPushInfo(uri);
						}
					} catch (Throwable e) {
						Log.e(e);
					}
				});
			} catch (Throwable e) {
				Log.e(e);
			}

		}
	}

	/** 图片处理结果成功 **/
	protected static final int LOAD_FINISH_SUCCEED = 2;// 图片下载完成处理成功

	// Shared state of the shareImgList flow: the parsed request, the number of files downloaded so
	// far, the re-entry guard, the progress dialog and the collected file URIs. handler's
	// LOAD_FINISH_SUCCEED case (value 2, distinct from the 0, 1 and 291 cases) reads and updates
	// them.
	private ShareImageBean imgList;
	/** 已加载图片的张数 **/
	private int hasDownLoadNums;

	private boolean isProcessing;

	private LoadingDialog mLoading;
	private ArrayList<Uri> imageUris = new ArrayList<>();

	// Set from the "isLazyLoad" config property, which defaults to "1". While true, network images
	// are blocked from onPageStarted until onPageFinished.
	private boolean isLazyLoad = false;
	private final String QQ_SCOPE = "all";
	// Receives QQ login results; onComplete passes the result object's string form to the page's
	// loginQQ().
	private final IUiListener mIUiListener = new IUiListener() {
		@Override
		public void onCancel() {
			ToastHelper.show("用户取消");
		}

		@Override
		public void onError(UiError e) {
			try {
				if (e != null) {
					String msg = String.format("Code:%s Message:%s Detail:%s",
							e.errorCode, e.errorMessage, e.errorDetail);
					ToastHelper.show(msg);
					Log.e(msg);
				}
			} catch (Throwable t) {
				Log.e(t);
			}
		}

		@Override
		public void onComplete(final Object data) {
			try {
				if (data != null && wv != null) {
						runOnUiThread(() -> {
							try {
								String js = String.format("javascript:loginQQ('%s')", data);
								wv.loadUrl(js);
								Log.e(String.format("JavaScript -> %s", js));
							} catch (Throwable t) {
								Log.e(t);
							}
						});
				}
				Log.e(data);
			} catch (Throwable t) {
				Log.e(t);
			}
		}
	};

	private NetworkChangedReceiver networkChangedReceiver;

	private ValueCallback<Uri> mUploadMessage;

	private SmartRefreshLayout srl_container;
	private FrameLayout mask_container;

	// Default extensions in lower case; refreshGallery lower-cases the path before matching, and
	// addMediaFormat can add more.
	private final Set<String> mMediaFormats = new HashSet<String>() {
		{
			addAll(Arrays.asList("bmp", "jpg", "jpeg", "pcx", "png", "gif", "tiff",
					"avi", "flv", "mov", "rm", "rmvb", "3gp", "mp4"));
		}
	};

	static final int FILE_SELECTED = 4;

	private SsoHandler mSsoHandler;

	File cache;

	Uri cameraUri;

	// Registered one by one in setContent and unregistered from the same array in onDestroy, so
	// each registration has its matching removal.
	private final BaseReceiver[] receivers = new BaseReceiver[]{
			new VersionCheckReceiver(),
			new GetLocationReceiver(),
			new GetMessageReceiver()
	};

	// The steps run in this order because loadurl and the chrome client post to handler, so
	// handler must exist before init and before the first URL is loaded.
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.web);

		// Appends the package name's second dot-separated segment to the download folder; for
		// example, a package named x.y.z gives <sd>/y.
		path = path + getPackageName().split("\\.")[1];

		bSP = new BaseSP(ctrler);

		for (BaseReceiver element : receivers) {
			registerReceiver(element, element.getIntentFilter());
		}
		IntentFilter wxFilter = new IntentFilter(WXEntryActivity.wxAction);
		wxFilter.addAction(WXPayEntryActivity.wxPayAction);
		registerReceiver(myBroad = new MyBroad(), wxFilter);

		// Sent after the receivers are registered, so a receiver whose filter matches this action
		// can receive it.
		sendBroadcast(new Intent("com.ev123.broadcast.VersionCheckReceiver"));

		// Handles JSONObject messages named "upfile": when the nested "result" JSON has res == 1,
		// the WebView loads its "url". For example, result {"res":1,"url":"<u>"} loads <u>, and
		// any other res is ignored.
		ctrler.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null
						&& msg.obj.getClass().getSimpleName().equals("JSONObject")) {
					JSONObject json = (JSONObject) msg.obj;
					try {
						if (json.getString("name").equals("upfile")) {
							String result = json.getString("result");
							if (new JSONObject(result).length() > 0) {
								if (1 == new JSONObject(result).getInt("res")) {
									wv.loadUrl(new JSONObject(result)
											.getString("url"));
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		};

		// what 0 carries page progress in arg1, 1 hides the progress bar, 291 saves the downloaded
		// bitmap, and LOAD_FINISH_SUCCEED counts one finished share image.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:// 加载进度
						int max = msg.arg1;
						// At 100 % the message is forwarded as what 1 to hide the bar; for
						// example, 45 shows the bar at 45.
						if (max == 100) {
							handler.sendEmptyMessage(1);
						} else {
							pb.setVisibility(View.VISIBLE);
							pb.setProgress(max);
						}
						break;
					case 291:
						boolean saved = saveImage(bitmap, Environment.getExternalStorageDirectory()
								.getPath() + "/downimg");
						Toast.makeText(mContext, saved ? "图片已保存在相册中" : "图片保存失败", Toast.LENGTH_SHORT)
								.show();
						break;
					case LOAD_FINISH_SUCCEED:
						hasDownLoadNums++;
						mLoading.setTips("处理中" + hasDownLoadNums + "/" + imgList.getImgurls().size());

						// msg.arg1 holds the total number of URLs, so the share intent starts only
						// once every download has reported success.
						if (hasDownLoadNums == msg.arg1) {
							mLoading.dismiss();
							isProcessing = false;
							Intent share_intent = new Intent();
							share_intent.setComponent(new ComponentName(
									"com.tencent.mm",
									"com.tencent.mm.ui.tools.ShareToTimeLineUI"));
							share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
							share_intent.setType("image/*");

							share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
									imageUris);
							share_intent.putExtra("Kdescription", imgList.getDesc());
							startActivity(Intent.createChooser(share_intent, ""));
						}
						break;
					case 1:
						pb.setVisibility(View.INVISIBLE);
						break;
				}
				super.handleMessage(msg);
			}
		};
		init();
		// A launch with a "url" extra cancels the push notification, loads that URL instead of the
		// configured one, and sets quitOnBack so that back leaves the app.
		String mpurl = getIntent().getStringExtra("url");
		if (!StringHandler.isEmpty(mpurl)) {
			try {
				quitOnBack = true;

				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (manager != null) {
					manager.cancel(PushHelper.NOTIFICATION_ID);
				}
			} catch (Throwable e) {
				Log.e(e);
			}
			loadurl(wv, this.url = mpurl);
		} else {
			loadurl(wv, this.url = ctrler.getSystemProperty("URL"));
		}
		// Evaluated after the first loadurl call; the page callbacks that read it arrive later,
		// once loading has begun.
		isLazyLoad = "1".equals(ctrler.configProperties.getProperty("isLazyLoad", "1"));
	}

	// Removes everything registered in setContent and init; unregisterReceiver throws
	// IllegalArgumentException for a receiver that was never registered.
	@Override
	protected void onDestroy() {
		for (BaseReceiver element : receivers) {
			unregisterReceiver(element);
		}
		unregisterReceiver(myBroad);
		unregisterReceiver(networkChangedReceiver);
		super.onDestroy();
	}

	// Landscape switches to full screen and portrait leaves it; this pairs with the orientation
	// changes made by setSceenLand and the custom-view callbacks.
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		switch (config.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE: {
				// 全屏显示
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			}
			case Configuration.ORIENTATION_PORTRAIT: {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				break;
			}
		}
	}

	// No paging is done here: the load-more indicator is closed after 2000 ms.
	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		try {
			if (null != srl_container) {
				srl_container.postDelayed(new Runnable() {
					@Override
					public void run() {
						finishRefreshHandler();
					}
				}, 2000);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Reloads the page; the refresh indicator is closed in onPageFinished through
	// finishRefreshHandler. The error mask's click uses this same path.
	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		try {
			if (null != wv) {
				wv.reload();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Binds the views, applies the refresh flags, computes siteOrigin, registers the connectivity
	// receiver, configures WebSettings, installs the chrome and WebView clients, and finally
	// exposes the bridge as "android".
	@SuppressLint({"JavascriptInterface", "NewApi"})
	public void init() {
		rl = findViewById(R.id.rl_root);
		rlTitle = findViewById(R.id.web_top);
		rlBack = findViewById(R.id.head_back_rl);
		tvTitle = findViewById(R.id.head_title);
		pb = findViewById(R.id.pb);
		wv = findViewById(R.id.webView);

		mask_container = findViewById(R.id.mask_container);
		mask_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh(srl_container);
			}
		});
		srl_container = findViewById(R.id.srl_container);
		// Applies the "refresh" system property; a missing property leaves the layout's defaults,
		// and a non-integer value is caught and logged.
		configRefreshEnable();
		srl_container.setOnRefreshListener(this);
		srl_container.setOnLoadMoreListener(this);

		String systemProperty = ctrler.getSystemProperty("URL");
		siteOrigin = systemProperty;
		try {
			siteOrigin = origin(String.valueOf(systemProperty));
		} catch (Throwable e) {
			Log.e(e);
		}
		Log.e(String.format("Url -> %s", siteOrigin));
		// For one particular configured site the window pans to keep the focused field visible
		// instead of resizing.
		if (siteOrigin.contains("www.cuihui.cn")) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// 网络变化监听
		networkChangedReceiver = new NetworkChangedReceiver();
		//注册广播接收者
		registerReceiver(networkChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Mixed content and cache mode are set before the other settings and before any page
		// loads.
		setMixedContentMode(wv);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabasePath(wv.getContext().getDir("database",
				Context.MODE_PRIVATE).getPath());// 设置数据库存放路径

		// WebView滚动条
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mOWebChromeClient = new OWebChromeClient(mContext);
		wv.setWebChromeClient(mOWebChromeClient);
		wv.setWebViewClient(new WebViewClient() {
			// Set true when a page starts and false on an error, so onPageFinished hides the error
			// mask only if no error came after the last start.
			private boolean mSuccessful;

			// Any TLS certificate error cancels the load, so the page fails instead of going on.
			public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					if (null != handler) {
						try {
							handler.cancel();
						} catch (Throwable e) {
							Log.e(e);
						}
					}
				}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mSuccessful = true;

				// Network images stay blocked until onPageFinished unblocks them and turns
				// automatic image loading back on if it was off.
				if (isLazyLoad) {
					wv.getSettings().setBlockNetworkImage(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (mSuccessful) {
					if (mask_container != null) {
						mask_container.setVisibility(View.GONE);
					}
				}

				EV123Activity.this.finishRefreshHandler();

				if (isLazyLoad) {
					wv.getSettings().setBlockNetworkImage(false);
					if (!wv.getSettings().getLoadsImagesAutomatically()) {
						wv.getSettings().setLoadsImagesAutomatically(true);
					}
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(String.format("Url -> %s", url));
				try {
					if (url.startsWith("tbopen://")
							|| url.startsWith("openapp.jdmobile://")
							|| url.startsWith("tmast://")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}

					try {
						if (!StringHandler.isEmpty(url)) {
							Uri uri = Uri.parse(url);
							if (String.valueOf(uri.getHost()).contains("tenpay.com")) {
								Log.e(StringHandler.format("Redirect %s", url));
								return super.shouldOverrideUrlLoading(view, url);
							} else if (String.valueOf(uri.getScheme()).contains("weixin")) {
								Log.e("Launch WeChat Pay ...");

								final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								startActivity(intent);
								return true;
							}
						}
					} catch (Throwable e) {
						Log.e(e);
					}
				} catch (Throwable e) {
					return true;
				}
				// Both branches pass the URL to loadurl and differ only in the title bar: it is
				// shown when the URL text does not contain siteOrigin and hidden when it does.
				// loadurl may still send an off-origin http URL to the browser.
				if (!url.contains(siteOrigin)) {
					loadurl(view, url);
					rlTitle.setVisibility(View.VISIBLE);
				} else {
					loadurl(view, url);
					rlTitle.setVisibility(View.GONE);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mSuccessful = false;
				if (mask_container != null) {
					mask_container.setVisibility(View.VISIBLE);
				}
				startNetActivity();
			}
		});
		// Page scripts reach the WebAppInterface methods as window.android.<method>; only methods
		// annotated @JavascriptInterface are exposed.
		wv.addJavascriptInterface(new WebAppInterface(mContext), "android");
	}

	// Reads the "refresh" system property and applies it through configRefreshEnable(int); without
	// srl_container it does nothing.
	private void configRefreshEnable() {
		try {
			if (null != srl_container) {
				String refresh = ctrler.getSystemProperty("refresh");
				if (null != refresh) {
					configRefreshEnable(Integer.parseInt(refresh));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void configRefreshEnable(int flag) {
		try {
			if (null != srl_container) {
				//  0 : 可刷新    可翻页
				//  1 : 可刷新    不可翻页
				//  2 : 不可刷新  可翻页
				// -1 : 不可刷新  不可翻页
				switch (flag) {
					case 0:
						srl_container.setEnableRefresh(true);
						srl_container.setEnableLoadMore(true);
						break;
					case 1:
						srl_container.setEnableRefresh(true);
						srl_container.setEnableLoadMore(false);
						break;
					case 2:
						srl_container.setEnableRefresh(false);
						srl_container.setEnableLoadMore(true);
						break;
					// -1 and any flag not listed above, for example 5, disable both refresh and
					// load-more.
					case -1:
					default:
						srl_container.setEnableRefresh(false);
						srl_container.setEnableLoadMore(false);
						break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private <T> T findStart(T... values) {
		T start = null;
		try {
			if (null != values && values.length > 0) {
				start = values[0];
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return start;
	}

	// Closes both the refresh and the load-more indicators, whichever one is active; called when a
	// page finishes and after the load-more delay.
	private void finishRefreshHandler() {
		try {
			if (null != srl_container) {
				srl_container.finishRefresh();
				srl_container.finishLoadMore();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Created during construction on the UI thread, so payment results posted from the payment
	// thread are handled there. On "9000" the result string is split on "&" and "=" into a map and
	// the built return URL is loaded; for example, "total_fee=1.00&return_url=R" gives
	// {total_fee=1.00, return_url=R}. Pairs without an "=" are skipped, and only the text between
	// the first and second "=" is kept as a value.
	private Handler mPayHandler = new Handler() {
		public void handleMessage(Message msg) {
			PayResult payResult = (PayResult) msg.obj;
			Log.e(String.format("%s - %s - %s - %s", payResult.getMemo(), payResult.getResult(), payResult.getResultStatus(), payResult));

			String resultStatus = payResult.getResultStatus();
			// resultStatus 为“9000”时带着支付结果跳转回调地址
			if (TextUtils.equals(resultStatus, "9000")) {
					HashMap<String, String> infoMap = new HashMap<String, String>();

					for (String item : payResult.getResult().split("&")) {
						String[] split_ = item.split("=");
						if (split_.length >= 2) {
							infoMap.put(split_[0], split_[1]);
							Log.e(String.format("%s -> %s", split_[0], split_[1]));
						}
					}

					wv.loadUrl(getRequestUrl(infoMap));
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "处理中...", Toast.LENGTH_LONG).show();

					} else {
						if (TextUtils.equals(resultStatus, "4000")) {
							Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
						} else if (TextUtils.equals(resultStatus, "6001")) {
							Toast.makeText(mContext, "取消", Toast.LENGTH_LONG).show();
						} else if (TextUtils.equals(resultStatus, "6002")) {
							Toast.makeText(mContext, "网络错误", Toast.LENGTH_LONG).show();
						}
					}
				}
		};
	};

	// Builds return_url + "?" + a fixed list of key=value pairs; the map key "success" is sent as
	// "is_success". Missing keys appear as the text "null" through string concatenation, and
	// values are not URL-encoded. come_code is the MD5 hex of return_url followed by total_fee;
	// for example, return_url "R" with total_fee "1.00" hashes "R1.00".
	private String getRequestUrl(HashMap<String, String> info) {
		String buffer = "";
		buffer += info.get("return_url");
		buffer += "?";
		buffer += getKeyAValue("is_success", info.get("success"));
		buffer += "&";
		buffer += getKeyAValue("notify_id", info.get("notify_id"));
		buffer += "&";
		buffer += getKeyAValue("notify_time", info.get("notify_time"));
		buffer += "&";
		buffer += getKeyAValue("notify_type", info.get("notify_type"));
		buffer += "&";
		buffer += getKeyAValue("out_trade_no", info.get("out_trade_no"));
		buffer += "&";
		buffer += getKeyAValue("payment_type", info.get("payment_type"));
		buffer += "&";
		buffer += getKeyAValue("seller_id", info.get("seller_id"));
		buffer += "&";
		buffer += getKeyAValue("service", info.get("service"));
		buffer += "&";
		buffer += getKeyAValue("subject", info.get("subject"));
		buffer += "&";
		buffer += getKeyAValue("total_fee", info.get("total_fee"));
		buffer += "&";
		buffer += getKeyAValue("trade_no", info.get("trade_no"));
		buffer += "&";
		buffer += getKeyAValue("trade_status", info.get("trade_status"));
		buffer += "&";
		buffer += getKeyAValue("sign", info.get("sign"));
		buffer += "&";
		buffer += getKeyAValue("sign_type", info.get("sign_type"));
		buffer += "&";
		buffer += getKeyAValue("come_main", "app");
		buffer += "&";
		buffer += getKeyAValue("come_code", MD5.hexdigest(info.get("return_url") + info.get("total_fee")));
		return buffer;
	}

	private String getKeyAValue(String k, String v) {
		return k + "=" + v;
	}


	// Does nothing else until WifiUtil.HttpTest reports "ok"; otherwise it shows the no-network
	// dialog. The prefix checks run in order, and the payment-gateway branch comes before the
	// generic http branch, which would otherwise send the gateway URL, being off-origin, to the
	// external browser.
	@SuppressLint("NewApi")
	public void loadurl(WebView view, String url) {
		Log.e(url);
		if (WifiUtil.HttpTest(mContext).equals("ok")) {
			if (url.startsWith("mailto:") || url.startsWith("geo:")
					|| url.startsWith("tel:") || url.startsWith("sms:")) {
				// 特殊处理mailto: geo: tel: sms:
				handler.sendEmptyMessage(1);
				// The progress bar was hidden first because this URL does not load a page.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("ev123:qrcode")) {// 二维码扫描
				handler.sendEmptyMessage(1);
				requestPermissions(PERMISSIONS_FOR_SCAN);
			} else if (url.startsWith("ev123:camera")) {// 照相扫描
				handler.sendEmptyMessage(1);
				requestPermissions(PERMISSIONS_FOR_CAMERA);
			} else if (url.startsWith("baidumap://")){
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (intent.resolveActivity(getPackageManager()) == null) {
					Toast.makeText(this, "请安装百度地图APP", Toast.LENGTH_LONG).show();
				} else {
					startActivity(intent);
				}
			} else if (url.startsWith("mqqwpa://im/chat?")){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}

			else if (url.startsWith("https://mapi.alipay.com/gateway")){
				Log.e(url);
				// Only the query part is kept as the order string. payV2 runs on its own thread
				// because it waits for the payment to finish, and its result is posted to
				// mPayHandler.
				final String orderInfo = url.replace("https://mapi.alipay.com/gateway.do?", "");
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> result = new PayTask(mContext).payV2(orderInfo, true);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = new PayResult(result);
						mPayHandler.sendMessage(msg);
					}
				}).start();
			} else if (url.startsWith("tbopen://")) {
				view.loadUrl(url.substring(9));
			} else if (url.startsWith("http") && !siteOrigin.equals(origin(url))) {
				// 站外网页交给浏览器打开，不在带 android 接口的 WebView 里加载
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				view.loadUrl(url);
			}
		} else {
			showInternet(view);
		}

	}

	/** scheme://authority of a URL, the form the configured site is kept in */
	private static String origin(String url) {
		Uri uri = Uri.parse(url);
		return StringHandler.format("%s://%s", uri.getScheme(), uri.getAuthority());
	}

	// The flag is stored before the request because onPermissionGranted switches on mRequestCode.
	// Scanning and camera both ask for the same nine permissions.
	private void requestPermissions(int flag) {
		String explanation = getResources().getString(R.string.tips_permission);
		mRequestCode = flag;
		PermissionHelper.requestPermissions(this, explanation, flag, this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_WIFI_STATE,
				android.Manifest.permission.ACCESS_NETWORK_STATE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.CALL_PHONE,
				android.Manifest.permission.CAMERA
		);
	}

	private void openCameraWithFileUri(){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file=new File(imagePaths);
		if(!file.exists()){
			file.getParentFile().mkdirs();
		}else if(file.exists()){
			file.delete();
		}
		cameraUri=Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);
		startActivityForResult(intent,REQ_CAMERA);
	}

	File file;
	private void openCamera(){
		String status= Environment.getExternalStorageState();
		if(!status.equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(mContext,"请先检查存储设置",Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		file = verifyFile(new File(imagePaths));
		if(Build.VERSION_CODES.N>Build.VERSION.SDK_INT){//7.0以前
			cameraUri=Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,cameraUri);
			startActivityForResult(intent,REQ_CAMERA);
		}else {//7.0以上
			int checkResult = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (checkResult != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(mContext, "请开启存储权限", Toast.LENGTH_SHORT).show();
			} else {//Granted
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
				cameraUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(intent, REQ_CAMERA);
			}
		}
	}

	// Prepares f as a fresh target. An existing file is deleted; otherwise a plain file in the
	// parent's place is removed and the parent directories are created. The same File object is
	// returned, and null is passed through.
	private File verifyFile(File f){
		try {
			if(!(null==f)){
				if(!f.exists()){
					File p = f.getParentFile();
					try {
						if(p.exists()&&p.isFile()){
							p.delete();
						}
					}catch (Throwable e){
						e.printStackTrace();
					}
					if(!p.exists()){
						p.mkdirs();
					}
				}else{
					f.delete();
				}
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
		return f;
	}
	// 没有网络
	public void showInternet(final WebView view) {
		// "Retry" runs loadurl again on the view's current URL or, if that is empty, on the
		// activity's url; "OK" only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("没有检测到网络连接!");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("重试",
						new DialogInterface.OnClickListener() {// 再来一次

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String url = view.getUrl();
								if (!TextUtils.isEmpty(url)) {
									loadurl(view, url);
								} else {
									loadurl(view, EV123Activity.this.url);
								}

							}
						}).show();
	}

	// Clears the back-press marker when the mDelayed window ends, so the next back press counts as
	// a first press again.
	private Runnable mResetBackPress = () -> {
		try {
			if (null != wv) {
				wv.setTag(R.id.srl_container, null);
			}
		} catch (Throwable e) {
			Log.e(e);
		}
	};

	// Returns false on the first press, so the same press still goes through onKeyDown's page-back
	// logic. Only a second press within mDelayed ms finishes. For example, with 1200 ms, presses
	// at 0 and 800 ms finish, while presses at 0 and 1500 ms do not, because the marker was
	// cleared at 1200.
	private boolean doubleExitApp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (wv == null) {
					return false;
				}
				wv.removeCallbacks(mResetBackPress);
				if (BACK_PRESSED_ONCE != wv.getTag(R.id.srl_container)) {
					wv.setTag(R.id.srl_container, BACK_PRESSED_ONCE);
					wv.postDelayed(mResetBackPress, mDelayed);
				} else {
					consumed = true;
					finish();
				}
			} catch (Throwable e) {
				Log.e(e);
			}
		}
		return consumed;
	}


	// Runs the page's back callback and consumes the key only when the page has taken over back
	// handling through updateBackupType; in that case consumed equals mWebController, which is
	// true.
	private boolean supportWebType(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				if (null != wv && mWebController && !StringHandler.isEmpty(mBackupMethod)) {
					wv.loadUrl(StringHandler.format("javascript:%s", mBackupMethod));
					consumed = mWebController;
				}
			} catch (Throwable e) {
				Log.e(e);
			}
		}
		return consumed;
	}

	// The page callback goes first, then the double-press exit; only after that is history-based
	// navigation tried.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (supportWebType(keyCode, event)) {
			return true;
		}

		if (doubleExitApp(keyCode, event)) {
			return true;
		}

		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			Log.e(wv.getUrl());
			String url = wv.getUrl();
			String path = ctrler.getSystemProperty("URL");
			// On the configured home page, the login page, the bare /mx/ path and two fixed full
			// login URLs, back quits instead of going back in history.
			if (url.equals(path + "/mx/#!/c=home&a=index")) {
				quit();
			} else if (url.equals(path + "/mx/#!/c=login&a=index")) {
				quit();
			} else if (url.equals(path + "/mx/")) {
				quit();
			} else if (url.contains("sc_user_center.php")) {
				// User-center pages use the 1-second double-press exit, which ends the process.
				exitBy2Click();
			} else if (url.equals("https://www.xtcrm.com/mx/login.xt")) {
				quit();
			} else if (url
					.equals("http://www.xtcrm.com/mx/#!/c=login&a=index&logout=1")) {
				quit();
			} else if (url.contains("dom/sc_user_center.php")) {
				return super.onKeyDown(keyCode, event);
			} else {
				if (wv.canGoBack()) {
					try {
						wv.goBack();
						rlTitle.setVisibility(View.GONE);
					} catch (Throwable e) {
						e.printStackTrace();
						finish();
					}
				} else {
					quit();
				}
			}
			return true;
		} else if (KeyEvent.KEYCODE_BACK == keyCode && quitOnBack) {
			try {
				quit();
			} catch (Throwable e) {
				Log.e(e);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// The WebView is destroyed before finish; if destroy throws, finish still runs.
	private void quit() {
		try {
			try {
				if (null != wv) {
					wv.destroy();
				}
			} catch (Throwable e) {
				Log.e(e);
			}
			finish();
		} catch (Throwable e) {
			Log.e(e);
		}
	}

	// Fluent setter; onNewIntent passes each new intent to this handler so the share result
	// reaches the onWbShare* callbacks.
	public EV123Activity setWbShareHandler(WbShareHandler handler) {
		this.mWbShareHandler = handler;
		return this;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			if (null != mWbShareHandler) {
				mWbShareHandler.doResultIntent(intent, this);
			}
		} catch (Throwable t) {
			Log.e(t);
		}
	}

	public EV123Activity setSsoHandler(SsoHandler handler) {
		this.mSsoHandler = handler;
		return this;
	}

	// Every result is first offered to the QQ SDK (request code 11101), the SSO handler and the
	// chrome client, each guarded by its own try so one failure does not block the rest; then the
	// request-specific branches run.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 11101) {
			try {
				Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		try {
			if (null != mSsoHandler) {
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} catch (Throwable e) {
			Log.e(e);
		}

		try {
			// Forwarded only when the chrome client implements RCallback.
			if(mOWebChromeClient instanceof RCallback) {
				mOWebChromeClient.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Throwable e) {
			Log.e(e);
		}

		// 999 is the request code used by startNetActivity; after a RESULT_OK there, the current
		// page is reloaded.
		if (requestCode == 999 && resultCode == RESULT_OK) {
			wv.reload();
		}

		if (requestCode == FILE_SELECTED) {
			if (mUploadMessage == null)
				return;
			// Delivers null when the chooser was cancelled or returned no data, then clears the
			// callback so it is answered once.
			Uri result = data == null || resultCode != RESULT_OK ? null
					: data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (requestCode == 104) {
			if (null != data) {
				//显示扫描到的内容
				String res = data.getStringExtra("SCAN_RESULT");
				if (null != wv) {
					// Scanned text is loaded only when it starts with one of three fixed site
					// prefixes; any other text is reported as an invalid code.
					if (res.startsWith("http://app.oaabc.cn")
							|| res.startsWith("http://oa.3cjz.cn")
							|| res.startsWith("http://admin.fengbaokou.com")) {
						Toast.makeText(mContext, "正在加载信息", Toast.LENGTH_LONG).show();
						wv.loadUrl(res);
					} else {

						Toast.makeText(mContext, "二维码无效", Toast.LENGTH_LONG).show();
					}
				}
			}
		}else if(requestCode==REQ_CAMERA){
			Log.e("onActivityResult拍照结束返回");
			try{
				Bundle bundle=null==data?null:data.getExtras();
				if(null!=bundle){
					Object object=bundle.get("data");
					if(object instanceof Bitmap){
						Bitmap bmp=(Bitmap)object;
						FileOutputStream fos=null;
						try{
							File file = verifyFile(new File(imagePaths));
							fos=new FileOutputStream(file);
							bmp.compress(Bitmap.CompressFormat.PNG,100,fos);
							fos.flush();
							afterOpenCamera();
						}catch (Throwable e){
							e.printStackTrace();
						}finally {
							if(null!=fos){
								fos.close();
							}
						}
					}
				}
				// The extra is read a second time here, so the two checks cannot both run
				// afterOpenCamera for the same result.
				if(resultCode==RESULT_OK&&(null==bundle||!(bundle.get("data") instanceof Bitmap))){
					// 指定了 EXTRA_OUTPUT 的相机不回传图片，照片已写入 imagePaths
					afterOpenCamera();
				}
			}catch (Throwable e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWbShareSuccess() {
		Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWbShareCancel() {
		Toast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onWbShareFail() {
		Toast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
	}

	// Makes sure compressPath and compress.jpg exist, compresses the captured imagePaths into
	// compress.jpg, and passes that path to ctrler.doAction("action.doUpFile").
	private void afterOpenCamera(){
		Log.e("afterOpenCamera");
		if(!FileUtil.isExistDir(compressPath)){
			FileUtil.createDirs(compressPath);
		}
		String compressImage=compressPath+"/compress.jpg";
		if(!FileUtil.isExistFile(compressImage)){
			FileUtil.createFile(compressImage);
		}
		FileUtils.compressFile(imagePaths,compressImage)
				.mkdirs();
		ctrler.doAction("action.doUpFile", compressImage);
	}

	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mContext.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	// Reached when onKeyDown passes the back key on to super.
	@Override
	public void onBackPressed() {
		exitBy2Click();
	}

	// The first call arms the static isExit flag for 1000 ms on a Timer thread and shows a toast;
	// a second call within that time quits and then ends the process with System.exit(0).
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 1000);
		} else {

			quit();
			System.exit(0);
		}
	}

	private ShareDialogClickListener listener = new ShareDialogClickListener() {
		@Override
		public void otherAction(int index) {
			if (index == 0 && null != shareWindow && shareWindow.isShowing()) {
				shareWindow.dismiss();
			}
		}
	};

	// Delegates to WebViewHandler to call the named page function on wv with params; used by
	// getHeader to reply to the page.
	private boolean invoke(String function,  Object... params) {
		return WebViewHandler.invoke(wv, function, params);
	}

	// Gives "{}" for null or when Gson fails, so the page always gets a JSON object string.
	private <T> String toJson(T value) {
		String result = "{}";
		if (null != value) {
			try {
				result = new Gson().toJson(value);
			} catch (Throwable e) {
				Log.e(e);
			}
		}

		return result;
	}

	private Map<String, Object> fromJson(final String data) {
		return WebViewHandler.fromJson(data);
	}

	// For the WeChat login action it exchanges the intent's code for an access token, fetches the
	// user info with that token and openid, and loads the configured "sendURL" with the fields
	// appended. A missing field in the token response throws into the catch, so nothing is loaded.
	private class MyBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		if ("com.ev123.wxLogin".equals(intent.getAction())) {
			OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token?")
				.tag(this)
				.params("appid", Ctrler.getInstance(context).getSystemProperty("APPID"))
				.params("secret", Ctrler.getInstance(context).getSystemProperty("SECRET"))
				.params("code", intent.getStringExtra("code"))
				.params("grant_type", "authorization_code")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						try {
							JSONObject json = new JSONObject(response.body());
							final String token = json.getString("access_token");
							OkGo.<String>get("https://api.weixin.qq.com/sns/userinfo?")
								.tag(this)
								.params("access_token", json.getString("access_token"))
								.params("openid", json.getString("openid"))
								.params("lang", "zh_CN")
								.execute(new StringCallback() {
									@Override
									public void onSuccess(Response<String> response) {
										try {
											JSONObject json = new JSONObject(response.body());
											// The nested parentheses only change the grouping, not
											// the order, so the result is
											// sendURL&openid=…&nickname=…&token=…&icon=…&preurl=…&sex=…&city=…&unionid=…&province=…&country=….
											// Missing fields become empty strings through
											// getJsonStr, and only preurl is URL-encoded.
											String requestUrl = Ctrler.getInstance(mContext).getSystemProperty("sendURL")
											 + getHttpParam("openid", getJsonStr(json, "openid"))
												+ getHttpParam("nickname", getJsonStr(json, "nickname")
												+ getHttpParam("token", token)
												+ getHttpParam("icon", getJsonStr(json, "headimgurl"))
												+ getHttpParam("preurl", wxLoginFromURL)
												) + getHttpParam("sex", getJsonStr(json, "sex"))
												+ getHttpParam("city", getJsonStr(json, "city"))
												+ getHttpParam("unionid", getJsonStr(json, "unionid"))
												+ getHttpParam("province", getJsonStr(json, "province"))
												+ getHttpParam("country", getJsonStr(json, "country"));
											wv.loadUrl(requestUrl);
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}
								});
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
		} else if ("wx_pay_success".equals(intent.getAction())) {
				// Loads the notify_url kept by wxPay; it is the empty string when the payment JSON
				// had none.
				wv.loadUrl(wxPayFromURL);
			}
		}

		private String getHttpParam(String name, String value) {
			return "&" + name + "=" + value;
		}
	}

	// Returns "" instead of throwing when the key is missing.
	private String getJsonStr(JSONObject json, String key) {
		String val = "";
		try {
			val = json.getString(key);
		} catch (Throwable e) {
			try {
				e.printStackTrace();
			} catch (Throwable e1) {
			}
		}
		return val;
	}

	private ProgressDialog dialog;
	// Maximum is 1000 so that downloadProgress can show per-mille steps; for example, fraction
	// 0.25 sets 250.
	private void showDialog() {
		dialog = new ProgressDialog(this);
		dialog.setTitle("文件下载");
		dialog.setMessage("正在下载中,请稍后...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(1000);
		dialog.setProgress(0);
		dialog.setCancelable(true);
		dialog.show();

	}

	// Images go to pathImage and other files to path. The folder is created before the download
	// starts, and the file name comes from the URL.
	public void fileDownload(String url) {
		String savePath = getSavePath(url);
		if (savePath.contains(FileUtils.getInnerSDCardPath())){
			savePaths = savePath.replace(FileUtils.getInnerSDCardPath(),"");
		}
		Log.e(String.format("Origin -> %s", savePath));
		Log.e(String.format("Save -> %s", savePaths));

		FileUtils.setMkdir(savePath);
		OkGo.<File>get(url)
			.tag(this)
			.execute(new FileCallback(savePath, FileUtils.getFileNameFromUrl(url)) {
			@Override
			public void onStart(Request<File, ? extends Request> request) {
				showDialog();
			}

			// Sends the finished file to the media scanner when its extension is listed, then
			// shows the saved path from prefix onward in red. For example, <sd>/DCIM/Camera/a.jpg
			// with prefix /DCIM/Camera shows /DCIM/Camera/a.jpg. If building the span fails, the
			// message falls back to prefix alone.
			public CharSequence buildMessage(Response<File> response,String prefix){
					SpannableStringBuilder builder = new SpannableStringBuilder();
					String shown = prefix;
					try {
						if(null != response){
							try {
								String absolutePath = response.body().getAbsolutePath();
								EV123Activity.this.refreshGallery(absolutePath);
								shown = absolutePath.substring(absolutePath.indexOf(prefix));
							} catch (Throwable e) {
								Log.e(e);
							}
						}
						final String content = String.format("%s\n%s","文件下载完成,文件保存在",shown);

						builder.append(content);
						builder.setSpan(new ForegroundColorSpan(Color.RED)
								,content.indexOf(shown)
								,content.length()
								, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Throwable e){
						builder.append(prefix);
						Log.e(e);
					}
					return builder;
			}

			@Override
			public void onSuccess(Response<File> response) {
					dialog.dismiss();
				new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage(buildMessage(response, savePaths))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).create().show();
			}

			@Override
			public void onError(Response<File> response) {
					dialog.dismiss();
				Toast.makeText(mContext, "下载出错,请重试!",Toast.LENGTH_LONG).show();
			}

			@Override
			public void downloadProgress( Progress progress) {
				if (dialog.isShowing()) {
					dialog.setProgress((int) (progress.fraction * 1000));
				}
			}
		});
	}

	// Matching is by case-sensitive suffix, so ".JPG" is not treated as an image and goes to path.
	private String getSavePath(String url) {
		String path_ = this.path;
		if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".gif") || url.endsWith(".png")) {
			path_ = pathImage;
		}
		return path_;
	}

	// The header back button goes back only when there is history; otherwise the click does
	// nothing.
	@Override
	protected void onResume() {
		super.onResume();

		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (wv.canGoBack()) {
					try {
						wv.goBack();
						rlTitle.setVisibility(View.GONE);

					} catch (Throwable e) {
						e.printStackTrace();
						finish();
					}
				}

			}
		});
	}

	// Shows the page's full-screen video by putting the custom view into rl and hiding wv, and
	// forces landscape until the view is hidden, when portrait returns.
	protected class OWebChromeClient extends SimpleWebChromeClient {
		private View mCustomView;
		private WebChromeClient.CustomViewCallback mCustomViewCallback;
		public OWebChromeClient(Activity activity) {
			super(activity);
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

			// A second custom view is refused while one is showing, by telling its callback that
			// it is hidden.
			super.onShowCustomView(view, callback);
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mCustomView = view;
			rl.addView(mCustomView);
			mCustomViewCallback = callback;
			wv.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}

		@Override
		public void onHideCustomView() {
			wv.setVisibility(View.VISIBLE);
			if (mCustomView == null) {
				return;
			}

			mCustomView.setVisibility(View.GONE);
			rl.removeView(mCustomView);
			mCustomViewCallback.onCustomViewHidden();
			mCustomView = null;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.onHideCustomView();
		}

		/**
		 * Passes page progress to handler as what 0, which shows the bar or hides it at 100.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Message msg = mContext.handler.obtainMessage();
			msg.what = 0;
			msg.arg1 = newProgress;
			mContext.handler.sendMessage(msg);

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			if (!TextUtils.isEmpty(message))
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// 设置网页标题
			title = StringHandler.defVal(title);
			Log.e(String.format("Title -> %s", title));
			if (!title.contains(".php") && !title.contains(".html")) {
				tvTitle.setText(title);
			} else {
				tvTitle.setText("");
			}
		}
	}

	public class NetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered for CONNECTIVITY_ACTION in init; when NetworkUtil reports -1, NetActivity
			// is opened with request 999.
			final int netWorkState = NetworkUtil.getNetWorkState(context);
			Log.e("getNetWorkState -> " + netWorkState);
			switch (netWorkState) {
				case -1:
					startNetActivity();
					break;
				default:
					break;
			}
		}
	}

	// Keeps the bitmap in the activity field that message 291 saves. If the download fails, the
	// bitmap is null, compressing it throws inside saveImage, and the failure toast is shown.
	class Task extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// 异步操作下载图片
			bitmap = downloadImage(params[0]);
			return bitmap;
		}

		// 通知下载完成
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			EV123Activity.handler.sendEmptyMessage(291);
		}
	}

	/**
	 * 图片下载转换
	 */
	public Bitmap downloadImage(String url) {
		// Only a 6000 ms connect timeout is set. Returns null when the connection fails or the
		// stream does not decode as an image.
		HttpURLConnection httpUrl = null;
		Bitmap imagebitmap = null;
		try {
			httpUrl = (HttpURLConnection) new URL(url).openConnection();
			httpUrl.setConnectTimeout(6000);
			httpUrl.setDoInput(true);
			httpUrl.setUseCaches(false);
			try (InputStream is = httpUrl.getInputStream()) {
				imagebitmap = BitmapFactory.decodeStream(is);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (null != httpUrl) {
				httpUrl.disconnect();
			}
		}
		return imagebitmap;
	}

	/**
	 * 保存图片
	 */
	public boolean saveImage(Bitmap bm, String filepaths) {
		// Writes to <external>/downimg/<currentTimeMillis>.png as JPEG at quality 80, then
		// broadcasts a media-scan request so the gallery lists the file. Any write error returns
		// false.
		cache = new File(Environment.getExternalStorageDirectory(), "downimg");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		File f = new File(cache, System.currentTimeMillis() + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(f));
		sendBroadcast(intent);
		return true;

	}

	// Asks for a media scan only when the lower-cased path contains "." followed by a listed
	// extension; for example, a.MP4 matches "mp4". Because the match is by substring, a.png.tmp
	// also matches.
	private String refreshGallery(String path){
		try {
			if (!TextUtils.isEmpty(path)) {
				boolean postMedia = false;

				for (String it : mMediaFormats) {
					if (path.toLowerCase().contains(String.format(".%s", it))) {
						postMedia = true;
						break;
					}
				}
				if (postMedia) {
					MainApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
				}
			}
		} catch (Throwable e) {
			Log.e(e);
		}
		return path;
	}

	// what value of the payment message; mPayHandler does not check what.
	public static final int SDK_PAY_FLAG = 1;

	String wxPayFromURL = "";

	private OWebChromeClient mOWebChromeClient;

	// Default double-back-press window in milliseconds; updateDelayed can change it.
	private long mDelayed = 1200;

	public static int getCharacterPosition(String string) {
		// 这里是获取"/"符号的位置
		Matcher slashMatcher = Pattern.compile("/").matcher(string);
		int mIdx = 0;
		while (slashMatcher.find()) {
			mIdx++;
			// 当"/"符号第三次出现的位置
			if (mIdx == 3) {
				break;
			}
		}
		// 不足三个"/"时返回 -1
		return mIdx == 3 ? slashMatcher.start() : -1;
	}

	// Request code 999 makes onActivityResult reload the page when NetActivity returns RESULT_OK.
	private void startNetActivity(){
		startActivityForResult(new Intent(mContext, NetActivity.class), 999);
	}

	// From Lollipop on, mixed content is never allowed. Older versions try setMixedContentMode by
	// reflection; if that lookup throws, the cache-mode step is skipped too, because both sit in
	// one try. From KitKat on, the cache is not used.
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setMixedContentMode(WebView webView) {
		try {
			if (null != webView) {
				WebSettings settings = webView.getSettings();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				} else {
					Method mixedContent =  settings.getClass().getDeclaredMethod("setMixedContentMode", int.class);
					mixedContent.setAccessible(true);
					mixedContent.invoke(settings,WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				}
			}
		} catch (Throwable e) {
			try {
				e.printStackTrace();
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}

	// Last flag passed to requestPermissions, and so the purpose that onPermissionGranted carries
	// out.
	private int mRequestCode;

	// Proceeds only when every requested permission was granted; one denial shows the denial
	// toast.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (PermissionHelper.checkEachPermissionsGranted(grantResults)){
			onPermissionGranted();
		}else {
			onPermissionDenied();
		}
	}

	@Override
	public void onPermissionDenied() {
		Toast.makeText(getApplicationContext(), R.string.permission, Toast.LENGTH_LONG).show();
	}

	// The scanner is started with request 104, which onActivityResult matches to read
	// "SCAN_RESULT".
	@Override
	public void onPermissionGranted() {
		switch (mRequestCode){
			case PERMISSIONS_FOR_SCAN:
				startActivityForResult(new Intent(mContext, CaptureActivity.class), 104);
				break;
			case PERMISSIONS_FOR_CAMERA:
				openCamera();
				break;
		}
	}
}
