/*
 * Offline screen. It shows the activity_net layout, and when the refresh button is tapped it
 * returns RESULT_OK to the caller only if a network is connected; otherwise it shows a toast and
 * stays open.
 */
package com.ev123.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.controller.ToastHelper;
import com.melrodor.R;

public class NetActivity extends FullScreenActivity {

    TextView tvRefresh;

    @Override
    protected void setContent() {
        super.setContent();
        setContentView(R.layout.activity_net);
        tvRefresh = findViewById(R.id.net_btn);
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable(mContext)) {
                    ToastHelper.show("网络不给力，请检查网络设置");
                    return;
                }
                // Sending back the launching intent lets the caller read the same extras it
                // originally passed.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.i("TAG", "false");
            return false;
        } else {
            // Returns true at the first network in CONNECTED state. Returns false when the service
            // is missing, the array is null or empty, or no entry is connected.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; ++i) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.i("TAG", "true");
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
