/*
 * Binds to a remote service found by the action "com.dorderex.android.action.service" in the
 * configured package. It exposes that service's game id, channel, language, access token and uid
 * through IDorderexService. isBind and dorderexService are set by the ServiceConnection callbacks
 * and reset by unbind and onServiceDisconnected. When the service is unbound, its reference is
 * null, so each getter's call throws and is caught. The getter then returns a fallback: config
 * platform info for the ids, the system language for the language code, and empty or zero
 * otherwise.
 */
package com.dorderex.sdk.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorderex.sdk.IDorderexService;
import com.dorderex.sdk.common.Log;
import com.dorderex.sdk.common.UniversalTools;

/**
 * CrazantService
 */
class CAService {
    /**
     * Null until onServiceConnected fires, and again after unbind or a disconnect.
     */
    private IDorderexService dorderexService;
    /**
     * Becomes true only in onServiceConnected, not when bindService is called.
     */
    private boolean isBind = false;
    private Context mContext;
    private DorderexPayConfig caConfig;
    /**
     * Told true when the connection arrives, and false only when bind() throws; a false return
     * from bindService is just logged.
     */
    private OnServiceConnectedListener onServiceConnectedListener;
    private String packageName;

    public CAService(DorderexPayConfig config) {
        this.caConfig = config;
        this.mContext = config.getContext();
        this.packageName = config.getPackageName();
    }

    private static final String TAG = "DorderexPay";

    public interface OnServiceConnectedListener {
        void onServiceConnected(boolean success);
    }

    /**
     * Because isBind turns true only once connected, this guard skips rebinding after the
     * connection has arrived, not while it is pending.
     */
    public void bind() {
        // 已经绑定过服务则不再重复绑定
        if (isBind()) {
            Log.d(TAG, "service was bound");
            return;
        }
        try {
            Log.d(TAG, "bind service start");
            Intent intent = new Intent();
            intent.setAction("com.dorderex.android.action.service");
            // bindService rejects implicit intents on current Android, so the action is turned
            // into an explicit intent for packageName.
            Intent eintent = new Intent(UniversalTools.getExplicitIntent(mContext, intent, this.packageName));
            boolean ret = mContext.bindService(eintent, mConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "bind service is " + ret);
        } catch (Exception e) {
            Log.d(TAG, "bind service error:" + e.toString());
            if (onServiceConnectedListener != null) {
                onServiceConnectedListener.onServiceConnected(false);
            }
        }
    }

    public void unbind() {
        try {
            // unbindService throws if this connection was never bound; that is caught and logged
            // so the state below is still reset.
            mContext.unbindService(mConnection);
        } catch (Exception e) {
            Log.d(TAG, "unbind service error:" + e.toString());
        }
        // unbinding does not call onServiceDisconnected, so the next bind() connects again
        isBind = false;
        dorderexService = null;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            isBind = true;
            dorderexService = IDorderexService.Stub.asInterface(service);
            if (onServiceConnectedListener != null) {
                onServiceConnectedListener.onServiceConnected(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBind = false;
            dorderexService = null;
        }
    };

    public int getGameId() {
        int gid = 0;
        try {
            checkBind();
            gid = dorderexService.getGameId();
        } catch (Exception e) {
            Log.w(TAG, "Exception:\n" + e.toString());
            // Falls back to "gameId" from the DORDEREX platform info, with 0 as the default when
            // that key is absent.
            gid = caConfig.getPlatformInfo(DorderexPay.PayPlatform.DORDEREX).get("gameId", gid);
        }
        return gid;
    }

    public String getChannelId() {
        String channel = "";
        try {
            checkBind();
            channel = dorderexService.getChannelId();
        } catch (Exception e) {
            Log.w(TAG, "Exception:\n" + e.toString());
            // Falls back to "channelId" from the DORDEREX platform info, with "" as the default.
            channel = caConfig.getPlatformInfo(DorderexPay.PayPlatform.DORDEREX).get("channelId", channel);
        }
        return channel;
    }

    public int getLanguageCode() {
        int lang = 0;
        try {
            checkBind();
            lang = dorderexService.getLanguageCode();
        } catch (Exception e) {
            Log.w(TAG, "Exception:\n" + e.toString());
            // 服务不可用时根据系统语言判断
            if (UniversalTools.getLanguage().startsWith("zh")) {
                lang = 1;
            }
        }
        return lang;
    }

    public String getAccessToken() {
        String accessToken = "";
        try {
            checkBind();
            accessToken = dorderexService.getAccessToken();
        } catch (Exception e) {
            Log.w(TAG, "Exception:\n" + e.toString());
        }
        return accessToken;
    }

    public int getUid() {
        int uid = 0;
        try {
            checkBind();
            uid = dorderexService.getUid();
        } catch (Exception e) {
            Log.w(TAG, "Exception:\n" + e.toString());
        }
        return uid;
    }

    public boolean isBind() {
        return isBind;
    }

    // 设置服务连接成功监听器，此处只是为了方便获取初始化绑定时的状态
    public void setServiceConnectedListener(OnServiceConnectedListener listener) {
        onServiceConnectedListener = listener;
    }

    /**
     * Only logs; it does not throw, so an unbound call goes ahead and fails on the null service
     * reference.
     */
    private void checkBind() {
        if (!isBind) {
            Log.w(TAG, "Dorderex Service is unbind");
        }
    }
}
