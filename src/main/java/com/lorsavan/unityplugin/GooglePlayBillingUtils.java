/*
 * Connects the app to Google Play Billing and serves the purchase requests that Unity makes
 * through buyItem, restoreItems and GetAllPurchasableItems. Every outcome is reported back through
 * UtilsForUnity, and nearly every path ends with OnWaittingTaskFinished followed by
 * HideLoaddingDialog, so the Unity side can stop waiting. Product IDs listed in the
 * iap_unconsume_item_ids resource are acknowledged and stay owned. Every other ID is consumed, so
 * it can be bought again. startBillingClientConnection must run first, because it loads that ID
 * list and builds the client, and isReady only becomes true once the setup callback reports OK.
 */
package com.lorsavan.unityplugin;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garvora.game.jigsaw.puzzles.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance serves as both the purchase-update listener and the connection listener of
 * the client it builds.
 */
public class GooglePlayBillingUtils implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Created lazily by getInstance; every caller shares its client, ID list and readiness flag.
     */
    private static GooglePlayBillingUtils sInstance = null;

    private BillingClient billingClient;
    /**
     * Filled from resources in startBillingClientConnection; isUnConsumeItem loops over it
     * directly, so it must be set before any purchase or setup callback runs.
     */
    private String[] unConsumeIds = null;
    /**
     * True only between a successful setup and a disconnect; the three public request methods
     * refuse to work while it is false.
     */
    private boolean isReady = false;

    /**
     * Set by buyItem to an owned purchase of the requested item, then read in the consume callback
     * to match the returned token.
     */
    private Purchase currentPurchase = null;

    public static GooglePlayBillingUtils getInstance() {
        if (sInstance == null) {
            sInstance = new GooglePlayBillingUtils();//该处可能被多线程重复调用
        }
        return sInstance;
    }

    public void startBillingClientConnection() {
        // Loaded before the connection starts so that onBillingSetupFinished can already classify
        // the owned purchases.
        unConsumeIds = UnityPlayer.currentActivity.getResources().getStringArray(R.array.iap_unconsume_item_ids);
        // enablePendingPurchases is what lets purchases in the PENDING state reach
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).setListener(this).enablePendingPurchases().build();
        // Returns at once; the result arrives later in onBillingSetupFinished or
        // onBillingServiceDisconnected.
        billingClient.startConnection(this);
    }

    public void endBillingClientConnection() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when endConnection threw, so a later start always builds a fresh client.
        billingClient = null;
    }

    /**
     * Looks up the store details for a single ID and launches the purchase screen; the purchase
     * result arrives later in onPurchasesUpdated, not here. Only lookup failures are reported from
     * this method.
     */
    private void doBuyItem(final String itemId) {
        try {
            ArrayList<String> items = new ArrayList<>();
            items.add(itemId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(items).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        boolean hasSkuDetail = false;
                        // Only an exact SKU match launches the flow; the break stops after the
                        // first match.
                        for (SkuDetails skuDetail : skuDetailsList) {
                            if (itemId.equals(skuDetail.getSku())) {
                                hasSkuDetail = true;
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetail)
                                        .build();
                                billingClient.launchBillingFlow(UnityPlayer.currentActivity, flowParams);
                                break;
                            }
                        }
                        // The query succeeded but returned no detail for this ID, for example
                        // because the store does not know it, so the wait is ended as failed.
                        if (!hasSkuDetail) {
                            UtilsForUnity.OnWaittingTaskFinished(false);
                            UtilsForUnity.HideLoaddingDialog();
                        }
                    } else {
                        UtilsForUnity.OnWaittingTaskFinished(false);
                        UtilsForUnity.HideLoaddingDialog();
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or sending the detail query; callback
            // failures are handled inside the listener.
            e.printStackTrace();
            UtilsForUnity.OnWaittingTaskFinished(false);
            UtilsForUnity.HideLoaddingDialog();
        }
    }


    /**
     * Called by the library after a billing flow. Any non-OK code, such as a user cancel, or a
     * null list ends the wait as failed. Otherwise each purchase is reported and then either
     * acknowledged or consumed, and the wait ends only when that second call answers.
     */
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            UtilsForUnity.OnWaittingTaskFinished(false);
            UtilsForUnity.HideLoaddingDialog();
        } else {
            for (Purchase purchase : purchases) {
                // Only the first SKU of a purchase is used, both for the Unity report and to
                // choose between acknowledging and consuming.
                final ArrayList<String> skus = purchase.getSkus();
                if (skus != null && skus.size() > 0) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Unity hears of the successful buy before the acknowledge or consume
                        // finishes; OnWaittingTaskFinished then carries the result of that
                        // follow-up call.
                        UtilsForUnity.OnBuyItemFinished(skus.get(0), true);
                        if (!purchase.isAcknowledged()) {
                            // Listed IDs are acknowledged so they remain owned. All others are
                            // consumed, which frees the item to be bought again.
                            if (isUnConsumeItem(skus.get(0))) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            UtilsForUnity.OnWaittingTaskFinished(true);
                                            UtilsForUnity.HideLoaddingDialog();
                                        } else {
                                            UtilsForUnity.OnWaittingTaskFinished(false);
                                            UtilsForUnity.HideLoaddingDialog();
                                        }
                                    }
                                });
                            } else {
                                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                                consumeParams.setPurchaseToken(purchase.getPurchaseToken());
                                billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
                                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                        // Compares the returned token with this purchase's token
                                        // so that the result is only counted for the purchase that
                                        // was sent.
                                        if (purchaseToken.equals(purchase.getPurchaseToken())) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                UtilsForUnity.OnWaittingTaskFinished(true);
                                                UtilsForUnity.HideLoaddingDialog();
                                            } else {
                                                UtilsForUnity.OnWaittingTaskFinished(false);
                                                UtilsForUnity.HideLoaddingDialog();
                                            }
                                        } else {
                                            UtilsForUnity.OnWaittingTaskFinished(false);
                                            UtilsForUnity.HideLoaddingDialog();
                                        }
                                    }
                                });
                            }
                        } else {
                            // An already acknowledged purchase needs no further call, and the wait
                            // is closed with false.
                            UtilsForUnity.OnWaittingTaskFinished(false);
                            UtilsForUnity.HideLoaddingDialog();
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // pending purchases are left as they are
                    } else {
                        // Any state other than PURCHASED or PENDING ends the wait as failed.
                        UtilsForUnity.OnWaittingTaskFinished(false);
                        UtilsForUnity.HideLoaddingDialog();
                    }
                } else {
                    // A purchase without SKUs cannot be matched to an item, so it is reported as a
                    // failure.
                    UtilsForUnity.OnWaittingTaskFinished(false);
                    UtilsForUnity.HideLoaddingDialog();
                }
            }
        }
    }

    /**
     * On a successful connection it marks the client ready and then queries the owned in-app
     * purchases synchronously. Each one not yet acknowledged is finished: listed SKUs are
     * acknowledged and others consumed. Nothing is reported to Unity from this pass.
     */
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            isReady = true;
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (!purchase.isAcknowledged()) {
                            ArrayList<String> skus = purchase.getSkus();
                            if (skus != null) {
                                // Every SKU of the purchase is checked, so a purchase with two
                                // SKUs sends two requests for the same token.
                                for (String sku : skus) {
                                    if (isUnConsumeItem(sku)) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            // The result is ignored; a failed acknowledge leaves
                                            // the purchase unacknowledged until this pass runs
                                            // again on the next setup.
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                            }
                                        });
                                    } else {
                                        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                                        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
                                        billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing reconnects here, so later requests show the cant_connect alert until
     * startBillingClientConnection runs again.
     */
    public void onBillingServiceDisconnected() {
        isReady = false;
    }

    /**
     * Checks the current ownership before buying. An owned listed item is refused with an alert.
     * An owned consumable is consumed first, because Play refuses to sell an item that is still
     * owned, and the purchase is only launched if that consume succeeds. An unowned item goes
     * straight to doBuyItem.
     */
    public void buyItem(final String itemId) {
        if (!isReady) {
            UtilsForUnity.OnWaittingTaskFinished(false);
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.ShowAlertDialog(MyUtils.getString(R.string.google_play_billing_cant_connect), MyUtils.getString(R.string.google_play_billing_bt_ok));
        } else {
            try {
                // Synchronous query of the in-app purchases the account currently owns.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    UtilsForUnity.OnWaittingTaskFinished(false);
                    UtilsForUnity.HideLoaddingDialog();
                } else {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    boolean hasOwnThisItem = false;
                    if (purchases != null && !purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            ArrayList<String> skus = purchase.getSkus();
                            if (skus != null) {
                                for (String sku : skus) {
                                    if (itemId.equals(sku)) {
                                        hasOwnThisItem = true;
                                        currentPurchase = purchase;
                                        // This break only leaves the SKU loop, so the outer loop
                                        // keeps scanning and currentPurchase ends as the last
                                        // matching purchase.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (isUnConsumeItem(itemId)) {
                        if (!hasOwnThisItem) {
                            // Cleared so that a purchase found by an earlier call is not reused by
                            // the consume callback.
                            currentPurchase = null;
                            doBuyItem(itemId);
                        } else {
                            UtilsForUnity.OnWaittingTaskFinished(false);
                            UtilsForUnity.HideLoaddingDialog();
                            UtilsForUnity.ShowAlertDialog(MyUtils.getString(R.string.google_play_billing_has_owned), MyUtils.getString(R.string.google_play_billing_bt_ok));
                        }
                    } else {
                        if (!hasOwnThisItem) {
                            currentPurchase = null;
                            doBuyItem(itemId);
                        } else {
                            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
                            consumeParams.setPurchaseToken(currentPurchase.getPurchaseToken());
                            // When the consume succeeds, the new purchase is launched from inside
                            // this callback, so doBuyItem runs asynchronously after the consume.
                            billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    if (purchaseToken.equals(currentPurchase.getPurchaseToken())) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            doBuyItem(itemId);
                                        } else {
                                            UtilsForUnity.OnWaittingTaskFinished(false);
                                            UtilsForUnity.HideLoaddingDialog();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the query or the consume request ends the wait as failed,
                // without a stack trace.
                UtilsForUnity.OnWaittingTaskFinished(false);
                UtilsForUnity.HideLoaddingDialog();
            }
        }
    }


    /**
     * Reports each owned listed SKU to Unity through OnRestoreItemFinished. The wait ends as
     * successful only if at least one was found. For example, if the account owns "a" and "b" and
     * only "a" is listed, one callback is sent and the wait ends true. With nothing owned, the
     * wait ends false even though the query succeeded.
     */
    public void restoreItems() {
        if (!isReady) {
            UtilsForUnity.OnWaittingTaskFinished(false);
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.ShowAlertDialog(MyUtils.getString(R.string.google_play_billing_cant_connect), MyUtils.getString(R.string.google_play_billing_bt_ok));
        } else {
            try {
                boolean isOK = false;
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            ArrayList<String> skus = purchase.getSkus();
                            if (skus != null) {
                                for (String sku : skus) {
                                    // Consumables are skipped, since once consumed they are no
                                    // longer owned and there is nothing to restore.
                                    if (isUnConsumeItem(sku)) {
                                        UtilsForUnity.OnRestoreItemFinished(sku);
                                        isOK = true;
                                    }
                                }
                            }
                        }
                    }

                }
                UtilsForUnity.OnWaittingTaskFinished(isOK);
                UtilsForUnity.HideLoaddingDialog();
            } catch (Exception e) {
                e.printStackTrace();
                UtilsForUnity.OnWaittingTaskFinished(false);
                UtilsForUnity.HideLoaddingDialog();
            }
        }
    }


    /**
     * A linear, case-sensitive exact match against the resource list; itemId must not be null,
     * because equals is called on it.
     */
    public boolean isUnConsumeItem(String itemId) {
        boolean isUnConsumeItem = false;
        for (String unConsumeId : unConsumeIds) {
            if (itemId.equals(unConsumeId)) {
                isUnConsumeItem = true;
                break;
            }
        }
        return isUnConsumeItem;
    }


    /**
     * Takes a comma-separated ID list, drops empty entries and sends back one string in the form
     * "sku#title#description#price^" for each ID the store knows. For example, "a,,b", where only
     * "a" exists, is queried as [a, b] and yields "a#Title#Desc#$0.99^".
     */
    public void GetAllPurchasableItems(String itemIdListStr) {
        if (!isReady) {
            UtilsForUnity.OnWaittingTaskFinished(false);
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.ShowAlertDialog(MyUtils.getString(R.string.google_play_billing_cant_connect), MyUtils.getString(R.string.google_play_billing_bt_ok));
        } else {
            String[] itemIds = itemIdListStr.split(",");
            final ArrayList<String> itemIdList = new ArrayList<>();
            for (String itemId : itemIds) {
                // Empty pieces come from doubled or trailing commas; split already drops trailing
                // empty strings, and this check also removes those in the middle.
                if (itemId != null && !"".equals(itemId)) {
                    itemIdList.add(itemId);
                }
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(itemIdList).setType(BillingClient.SkuType.INAPP);
            try {
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        boolean isSucceed = false;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            StringBuffer sb = new StringBuffer("");
                            // The outer loop runs over the requested IDs, so the output follows
                            // the order of the request and not the order in which the store
                            // returned the details.
                            for (String itemId : itemIdList) {
                                for (SkuDetails skuDetail : skuDetailsList) {
                                    if (skuDetail != null && itemId.equals(skuDetail.getSku())) {
                                        sb.append(skuDetail.getSku() + "#" + skuDetail.getTitle() + "#" +
                                                skuDetail.getDescription() + "#" + skuDetail.getPrice() + "^");
                                    }
                                }
                            }
                            // Sent whenever the query succeeds, so Unity may get an empty string
                            // when no ID matched, and the wait still ends true.
                            UtilsForUnity.OnGetAllPurchasableItemsFinished(sb.toString());
                            isSucceed = true;
                        }
                        UtilsForUnity.OnWaittingTaskFinished(isSucceed);
                        UtilsForUnity.HideLoaddingDialog();
                    }
                });
            } catch (Exception e) {
                // Covers exceptions thrown while sending the query; failures inside the callback
                // only set isSucceed to false.
                UtilsForUnity.OnWaittingTaskFinished(false);
                UtilsForUnity.HideLoaddingDialog();
            }
        }
    }
}
