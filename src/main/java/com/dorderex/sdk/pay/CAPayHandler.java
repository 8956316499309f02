/*
 * Implements the payment operations: looking up sku details, purchasing, restoring, consuming
 * orders and checking a pay result. It does this through HttpTask requests and the CAPayActivity
 * screen. Most operations wait for setServiceBoundListener's onBound callback before reading the
 * game id, channel, language and token from dorderexService. A purchase goes from purchase(),
 * which starts CAPayActivity, to handleIntent, which stores the returned intent in payData and
 * launches it for REQUEST_PAY. From there it goes to handleActivityResult, which reads payData
 * back and reports to finishedListener. mActivity, payData and finishedListener hold the state of
 * one purchase at a time.
 */
package com.dorderex.sdk.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.dorderex.sdk.common.JsonUtils;
import com.dorderex.sdk.common.Log;
import com.dorderex.sdk.common.UniversalTools;
import com.dorderex.sdk.pay.http.HttpTask;
import com.dorderex.sdk.pay.http.RequestEntity;
import com.dorderex.sdk.pay.model.PurchaseResult;
import com.dorderex.sdk.pay.model.SkuResult;
import com.dorderex.sdk.pay.official.base.JSInterface;
import com.dorderex.sdk.pay.official.util.Util;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registered with CAPayActivity through setPaymentHandler in purchase(), so that activity can hand
 * its outcome back through handleIntent.
 */
class CAPayHandler extends AbsPayHandler implements CAPayActivity.PaymentHandler {

    private static final String TAG = "DorderexPay";

    /**
     * Key under which handleIntent stores the activity's result code inside the returned intent;
     * handleActivityResult reads it back from payData instead of using its own resultCode
     * argument.
     */
    private static final String EXTRA_RESULT_CODE = "resultCode";

    /**
     * Request code for startIntentSenderForResult in handleIntent; handleActivityResult ignores
     * every other request code.
     */
    private static final int REQUEST_PAY = 10010;

    /**
     * Set in purchase's onBound; handleIntent needs it to start the pending intent for a result.
     */
    private Activity mActivity;
    /**
     * Holds the intent from handleIntent until handleActivityResult reads it; cleared after each
     * reported result.
     */
    private Intent payData;
    /**
     * Listener of the purchase in progress; a second purchase() overwrites it, so only the latest
     * caller is answered.
     */
    private DorderexPay.OnRequestFinishedListener finishedListener;

    @Override
    public void init(final DorderexPayConfig config) {
        super.init(config);

    }

    @Override
    public void queryInventory(final List<String> skus, final DorderexPay.OnRequestFinishedListener listener) {
        // The request is built inside onBound, so the service-derived ids are read only when that
        // callback fires.
        setServiceBoundListener(new OnServiceBoundListener() {
            @Override
            public void onBound() {
                Log.d(TAG, "Starting query inventory");

                Map<String, Object> params = RequestEntity.getDefaultParams(
                        config.getContext(),
                        dorderexService.getGameId(), dorderexService.getChannelId(), dorderexService.getLanguageCode());
                // All requested skus go to the server as one URL-encoded "sku" parameter.
                params.put("sku", Util.toUrlEncoded(skus));

                RequestEntity entity = new RequestEntity(UrlContainer.getDetailsUrl(config.isDebug()), params);
                HttpTask task = new HttpTask(config.getContext());

                task.setFinishedListener(new DorderexPay.OnRequestFinishedListener() {
                    @Override
                    public void onFinished(boolean isSuccess, String result) {
                        Log.d(TAG, "Ending query inventory");

                        // Results keep the order of the requested skus. The response must hold a
                        // JSON object keyed by each sku. If any one is missing, the whole query
                        // reports (false, ""), even if others were found. For example, asking for
                        // ["a","b"] when only "a" comes back fails.
                        List<SkuResult> skuResults = new ArrayList<>();
                        for (String sku : skus) {
                            String skuJson = JsonUtils.getJsonValueByKey(result, sku);
                            if (TextUtils.isEmpty(skuJson)) {
                                Log.e(TAG, "sku: " + sku + " is invalid!");
                                setFinished(false, "", listener);
                                return;
                            }
                            String name = JsonUtils.getJsonValueByKey(skuJson, "name");
                            String price = JsonUtils.getJsonValueByKey(skuJson, "price");
                            String priceStr = JsonUtils.getJsonValueByKey(skuJson, "priceStr");
                            String desc = JsonUtils.getJsonValueByKey(skuJson, "description");
                            // The currency is fixed to "CNY"; price and priceStr are passed on as
                            // the strings the server returned.
                            SkuResult skuResult = new SkuResult(sku, name, price, priceStr, "CNY", desc);
                            skuResults.add(skuResult);
                        }
                        // The HTTP success flag is passed through unchanged alongside the JSON
                        // array of SkuResult.
                        setFinished(isSuccess, JsonUtils.toJson(skuResults), listener);
                    }
                });
                task.execute(entity);
            }
        });
    }

    @Override
    public void purchase(final Activity activity, final String sku,
                         final DorderexPay.OnRequestFinishedListener listener) {
        // The offline check runs before binding, so a purchase without network fails at once with
        // a toast.
        if (!UniversalTools.isOnline(activity)) {
            showErrorToast(getString("ca_pay_network_error"));
            setFinished(false, "", listener);
        } else {

            // The non-cancelable dialog covers the wait for the service; it is dismissed only
            // inside onBound, after CAPayActivity has been started.
            final ProgressDialog dialog = new ProgressDialog(activity, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            dialog.setCancelable(false);
            dialog.setIndeterminate(false);
            dialog.show();

            setServiceBoundListener(new OnServiceBoundListener() {

                @Override
                public void onBound() {
                    Log.d(TAG, "Starting purchase");

                    // Stored in fields because the outcome arrives later, through handleIntent and
                    // handleActivityResult, not through this call.
                    CAPayHandler.this.finishedListener = listener;
                    CAPayHandler.this.mActivity = activity;

                    // CAPayActivity receives the sku plus the service's language, game id, channel
                    // and access token, and the debug flag.
                    Intent intent = new Intent(activity, CAPayActivity.class);
                    intent.putExtra("sku", sku);
                    intent.putExtra("language", dorderexService.getLanguageCode());
                    intent.putExtra("game_id", dorderexService.getGameId());
                    intent.putExtra("channel", dorderexService.getChannelId());
                    intent.putExtra("token", dorderexService.getAccessToken());
                    intent.putExtra("debug", config.isDebug());


                    activity.startActivity(intent);

                    // Registering this handler lets CAPayActivity return its result through
                    // handleIntent and ask for checkPayResult.
                    CAPayActivity.setPaymentHandler(CAPayHandler.this);

                    dialog.dismiss();
                }
            });
        }

    }

    @Override
    public void repurchase(final DorderexPay.OnRequestFinishedListener listener) {

        setServiceBoundListener(new OnServiceBoundListener() {

            @Override
            public void onBound() {
                Log.d(TAG, "Starting restore");

                Map<String, Object> params = RequestEntity.getDefaultParams(config.getContext(),
                        dorderexService.getGameId(), dorderexService.getChannelId(), dorderexService.getLanguageCode());
                // Restore also sends the access token as "tk", so the server can find that
                // account's orders.
                params.put("tk", dorderexService.getAccessToken());

                RequestEntity entity = new RequestEntity(UrlContainer.getRestoreUrl(config.isDebug()), params);
                HttpTask task = new HttpTask(config.getContext());

                task.setFinishedListener(new DorderexPay.OnRequestFinishedListener() {
                    @Override
                    public void onFinished(boolean isSuccess, String result) {
                        Log.d(TAG, "Ending restore");

                        if (isSuccess) {

                            // The response is a JSON object mapping order id to purchase. For
                            // example, {"123": {...}} yields one PurchaseResult whose mOrderId
                            // becomes "123".
                            Map<String, PurchaseResult> map = JsonUtils.fromJson(result,
                                    new TypeToken<Map<String, PurchaseResult>>() {
                                    });

                            if (map != null) {
                                // An empty map is still a success and is reported as the JSON text
                                // "[]".
                                if (map.size() == 0) {
                                    setFinished(true, "[]", listener);
                                } else {
                                    List<PurchaseResult> consumePurchases = new ArrayList<>();
                                    List<PurchaseResult> subsResults = new ArrayList<>();

                                    for (Map.Entry<String, PurchaseResult> entry : map.entrySet()) {
                                        PurchaseResult purchase = entry.getValue();
                                        purchase.mOrderId = entry.getKey();
                                        // restored orders are marked as unconsumed
                                        purchase.status = RESULT_RESTORE;

                                        // Skus listed in moreSubsSkus are treated as subscriptions
                                        // and kept apart; all other purchases go to the consumable
                                        // list, and both lists go to toRestore.
                                        if (!UniversalTools.listContainsItem(moreSubsSkus, purchase.mSku)) {
                                            consumePurchases.add(purchase);
                                        } else {
                                            subsResults.add(purchase);
                                        }
                                    }

                                    toRestore(consumePurchases, subsResults, listener);
                                }
                            } else {
                                // A body that does not parse to a map is reported as failure, the
                                // same as an HTTP failure.
                                setFinished(false, "", listener);
                            }
                        } else {
                            setFinished(false, "", listener);
                        }
                    }
                });
                task.execute(entity);
            }
        });
    }

    @Override
    public void consume(final int statusCode, final List<PurchaseResult> purchaseResults,
                        final DorderexPay.OnRequestFinishedListener listener) {
        Log.d(TAG, "Starting consume");

        Map<String, Object> params = RequestEntity.getDefaultParams(config.getContext(),
                dorderexService.getGameId(), dorderexService.getChannelId(), dorderexService.getLanguageCode());
        // The order ids of all given purchases are sent as one URL-encoded "order" parameter, so
        // one request consumes them all.
        params.put("order", Util.toUrlEncoded(PurchaseResult.getAllOrderId(purchaseResults)));

        RequestEntity entity = new RequestEntity(UrlContainer.getConsumeUrl(config.isDebug()), params);
        HttpTask task = new HttpTask(config.getContext());

        task.setFinishedListener(new DorderexPay.OnRequestFinishedListener() {
            @Override
            public void onFinished(boolean isSuccess, String result) {
                Log.d(TAG, "Ending consume," + isSuccess);

                // With RESULT_SUCCESS, only the first purchase is reported, as a single JSON
                // object, so the list needs at least one element. Any other status code reports
                // the whole list as a JSON array.
                if (!isSuccess) {
                    setFinished(isSuccess, "", listener);
                } else if (statusCode == RESULT_SUCCESS) {
                    // a fresh purchase carries a single order
                    showSuccessToast(getString("ca_pay_success_pay"));
                    PurchaseResult purchase = purchaseResults.get(0);
                    setFinished(isSuccess, JsonUtils.toDefaultExclusionJson(purchase), listener);
                } else {
                    setFinished(isSuccess, JsonUtils.toDefaultExclusionJson(purchaseResults), listener);
                }
            }
        });

        task.execute(entity);
    }

    @Override
    public void dispose() {
        // Releases the service binding and drops the reference; the other operations here read
        // dorderexService.
        dorderexService.unbind();
        dorderexService = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleActivityResult, requestCode=" + requestCode);
        // The outcome is read from payData, which handleIntent stored, rather than from the data
        // argument.
        if (requestCode == REQUEST_PAY) {
            // A REQUEST_PAY result with no stored intent is reported as failure.
            if (payData == null) {
                setPurchaseFinished(false, "");
                return;
            }

            // Only RESULT_OK is acted on; the fallback 0 equals Activity.RESULT_CANCELED, so a
            // missing extra is not treated as OK.
            int responseCode = payData.getIntExtra(EXTRA_RESULT_CODE, 0);

            if (responseCode == Activity.RESULT_OK) {
                int statusCode = payData.getIntExtra("pay_code", 0);
                String orderId = payData.getStringExtra("pay_order");
                String result = payData.getStringExtra("pay_params");

                // For any status other than success or restore, a toast is shown for failed or
                // cancelled, and the raw pay_params text is reported with failure.
                if (statusCode != RESULT_SUCCESS && statusCode != RESULT_RESTORE) {
                    switch (statusCode) {
                        case RESULT_FAILED:
                            showErrorToast(getString("ca_pay_failed_pay"));
                            break;
                        case RESULT_CANCEL:
                            showWarningToast(getString("ca_pay_cancel_pay"));
                            break;
                        default:
                            break;
                    }
                    setPurchaseFinished(false, result);
                    return;
                }
                // pay_params is parsed into the purchase, then the order id and status from their
                // own extras are written over it.
                PurchaseResult purchase = (PurchaseResult) JsonUtils.fromJson(result, PurchaseResult.class);
                purchase.mOrderId = orderId;
                purchase.status = statusCode;

                // A non-subscription purchase is first consumed on the server, and the caller
                // hears through consume's callback. A subscription is reported straight away.
                if (!UniversalTools.listContainsItem(moreSubsSkus, purchase.mSku)) {
                    consume(RESULT_SUCCESS, purchase, finishedListener);
                } else {
                    showSuccessToast(getString("ca_pay_success_pay"));
                    setPurchaseFinished(true, JsonUtils.toDefaultExclusionJson(purchase));
                }

                // Cleared here as well, because the consume path does not go through
                // setPurchaseFinished.
                this.payData = null;
            }
        }
    }

    /**
     * Every purchase outcome reported through this method also clears payData, so a later
     * REQUEST_PAY result without a new handleIntent fails.
     */
    private void setPurchaseFinished(boolean isSuccess, String result) {
        super.setFinished(isSuccess, result, finishedListener);
        this.payData = null;
    }

    @Override
    public void handleIntent(int resultCode, Intent data) {
        // A cancelled CAPayActivity ends the purchase with a cancel toast before any intent is
        // launched.
        if (resultCode == Activity.RESULT_CANCELED) {
            showWarningToast(getString("ca_pay_cancel_pay"));
            setPurchaseFinished(false, "");
            return;
        }
        if (data == null) {
            showErrorToast(getString("ca_pay_unfinish_pay"));
            setPurchaseFinished(false, "");
            return;
        }

        // The result code travels inside the intent itself, so handleActivityResult can recover it
        // from payData.
        data.putExtra(EXTRA_RESULT_CODE, resultCode);

        payData = data;

        // A random request code keeps this PendingIntent from matching an earlier one with the
        // same intent. FLAG_UPDATE_CURRENT replaces the extras of any match.
        PendingIntent pi = PendingIntent.getActivity(mActivity,
                UUID.randomUUID().hashCode(),
                data,
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // The outcome reaches mActivity's onActivityResult with REQUEST_PAY, which must be
            // forwarded to DorderexPay.handleActivityResult.
            mActivity.startIntentSenderForResult(pi.getIntentSender(), REQUEST_PAY, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void checkPayResult(final String oid, final JSInterface jsInterface) {
        // Unlike the other requests, no default parameters are added: only the order id and the
        // device id are sent.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("oid", oid);
        params.put("imei", UniversalTools.getDeviceId(config.getContext()));

        RequestEntity entity = new RequestEntity(UrlContainer.getCheckUrl(config.isDebug()), params);
        HttpTask task = new HttpTask(config.getContext());

        task.setFinishedListener(new DorderexPay.OnRequestFinishedListener() {
            @Override
            public void onFinished(boolean isSuccess, String result) {

                // An empty response skips setPayResult, but the JS interface is still closed
                // below.
                if (!TextUtils.isEmpty(result)) {
                    String status = JsonUtils.getJsonValueByKey(result, "status");

                    // A missing status counts as RESULT_FAILED; otherwise the status text is
                    // parsed as an integer result code.
                    int payResult = TextUtils.isEmpty(status) ? RESULT_FAILED : Integer.valueOf(status);

                    String plain = JsonUtils.getJsonValueByKey(result, "plain");

                    jsInterface.setPayResult(payResult, oid, plain);
                }
                jsInterface.close();
            }
        });

        task.execute(entity);
    }


}
