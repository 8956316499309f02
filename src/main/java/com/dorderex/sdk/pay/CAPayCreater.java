/*
 * Picks a PayHandler class by the configured pay platform, creates it by reflection and
 * initialises it with the same config. A platform matching neither case leaves cls null, so
 * newInstance throws; the catch logs it and getHandler then returns null.
 */
package com.dorderex.sdk.pay;

import com.dorderex.sdk.common.Log;
import com.dorderex.sdk.pay.base.PayHandler;

class CAPayCreater {

    private PayHandler handler;

    public CAPayCreater(DorderexPayConfig config) {
        synchronized (CAPayCreater.class) {
            if (handler == null) {
                try {
                    Class cls = null;

                    switch (config.getPayPlatform()) {
                        case DORDEREX:
                            cls = Class.forName("com.dorderex.sdk.pay.CAPayHandler");
                            break;
                        case GOOGLE:
                            //SDK谷歌支付
                            cls = Class.forName("com.dorderex.sdk.pay.GPPayHandler");
                            break;
                    }

                    handler = (PayHandler) cls.newInstance();
                    handler.init(config);

                } catch (Exception e) {
                    Log.e("DorderexPay", "未配置" + config.getPayPlatform() + "平台");
                    e.printStackTrace();
                }
            }
        }
    }

    public PayHandler getHandler() {
        return handler;
    }
}
