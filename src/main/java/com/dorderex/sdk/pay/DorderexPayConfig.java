/*
 * Chained settings for DorderexPay. The context is required, and the package name defaults to the
 * context's own package; CAService binds to the service in that package. Every setter returns this
 * so calls can be chained, and createDefault presets the DORDEREX platform. Platform info is read
 * null-safely, giving null when none was set.
 */
package com.dorderex.sdk.pay;

import android.content.Context;

import com.dorderex.sdk.common.Log;

import java.util.List;

/**
 * 瘋蚁支付初始化配置
 */
public class DorderexPayConfig {
	
	private Context mContext;
	private DorderexPay.PayPlatform payPlatform;
    /**
     * Debug is on unless setDebug(false) is called.
     */
    private boolean isDebug = true;
    private List<String> moreItemSkus;
    private List<String> moreSubsSkus;
    private String packageName;
    private PlatformInfo platformInfo;
    
    public DorderexPayConfig(Context context) {
    	if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.mContext = context;
        // Defaults to the app's own package; setPackageName can point the service binding at
        // another package.
        this.packageName = mContext.getPackageName();
    }

    public static DorderexPayConfig createDefault(Context context) {
    	return new DorderexPayConfig(context)
    		.setPayPlatform(DorderexPay.PayPlatform.DORDEREX);
    }
    
	public DorderexPayConfig setPayPlatform(DorderexPay.PayPlatform payPlatform) {
		this.payPlatform = payPlatform;
		return this;
	}
	
	public DorderexPayConfig setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        if (!this.isDebug) {
            // Turning debug off lowers the shared Log level to WARN, so debug messages stop
            // everywhere in the SDK.
            Log.setLevel(android.util.Log.WARN);
        }
        return this;
    }
	
	public DorderexPayConfig setItemSkus(List<String> itemSkus) {
        this.moreItemSkus = itemSkus;
        return this;
    }

    public DorderexPayConfig setSubsSkus(List<String> subsSkus) {
        this.moreSubsSkus = subsSkus;
        return this;
    }
    
    public DorderexPayConfig setPlatformInfo(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
        return this;
    }

    public DorderexPayConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    protected Context getContext() {
		return mContext;
	}

	public DorderexPay.PayPlatform getPayPlatform() {
		return payPlatform;
	}

	public List<String> getItemSkus() {
		return moreItemSkus;
	}

	public List<String> getSubsSkus() {
		return moreSubsSkus;
	}

	public boolean isDebug() {
		return isDebug;
	}

    protected PlatformInfo.IPlatformInfo getPlatformInfo(DorderexPay.PayPlatform platform) {
        // Returns null when no PlatformInfo was set, instead of throwing.
        return platformInfo == null ? null : platformInfo.getPlatformInfo(platform);
    }

    public String getPackageName() {
        return packageName;
    }

}
