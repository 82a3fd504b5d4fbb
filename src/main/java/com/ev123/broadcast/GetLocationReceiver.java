package com.ev123.broadcast;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.controller.HeaderHandler;
import com.controller.Log;
import com.ev123.map.Location;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import xt.crm.mobi.c.base.Ctrler;

/**
 * Takes one location fix and reports it, with the header values, to LOCATION_URL.
 */
public class GetLocationReceiver extends BaseReceiver {

    private Location mLocation;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (mLocation != null) {
            mLocation.stopLocationClient();
        }
        mLocation = new Location(context, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mLocation.stopLocationClient();
                PostRequest<String> request = OkGo.<String>post(Ctrler.getInstance(context).getSystemProperty("LOCATION_URL"))
                        .tag(this)
                        .params("lat", String.valueOf(location.getLatitude()))
                        .params("lng", String.valueOf(location.getLongitude()));
                for (Map.Entry<String, String> entry : HeaderHandler.buildHeader().entrySet()) {
                    request.headers(entry.getKey(), entry.getValue());
                }
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("Location sent", response.body());
                    }
                });
            }
        });
        mLocation.startLocationClient();
    }
}
