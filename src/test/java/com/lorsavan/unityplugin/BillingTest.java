/*
 * Exercises buying, restoring and listing products through UtilsForUnity against a BillingClient.
 * In that client, the static addProduct lists a product, setPaying decides whether a launched flow
 * gets paid, and the static purchases list holds what the user owns. Every call ends with
 * task-finished 1 or 0 followed by hide, and a successful call sends its own result message first.
 */
package com.lorsavan.unityplugin;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.garvora.game.jigsaw.puzzles.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BillingTest extends UnityPluginTest {
    @Before
    public void listProducts() {
        // Runs before each test, so both products are listed in every case.
        BillingClient.addProduct("coins", "100 Coins", "A bag of coins", "$0.99");
        BillingClient.addProduct("remove_ads", "Remove Ads", "No more ads", "$2.99");
    }

    @SuppressWarnings("unchecked")
    private static List<Purchase> owned() throws Exception {
        // Reads the client's static owned-purchases list, hence the null target.
        return (List<Purchase>) read(BillingClient.class, null, "purchases");
    }

    /** A paid purchase that the game never saw: made through a client of the test's own. */
    private void paidElsewhere(final String sku) {
        // Builds a separate client whose listener drops every update, so the purchase exists
        // without the plugin hearing of it. The steps are connect, then look up the product, then
        // buy.
        BillingClient.setPaying(true);
        final BillingClient client = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).build();
                client.querySkuDetailsAsync(params, (r, details) ->
                        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build()));
            }

            public void onBillingServiceDisconnected() {
            }
        });
    }


    @Test
    public void buyingAConsumableConsumesItOnceItIsPaid() throws Exception {
        BillingClient.setPaying(true);
        UtilsForUnity.BuyItem("coins");
        assertEquals(Arrays.asList("OnBuyItemFinished(coins:1)", "OnWaittingTaskFinished(1)", HIDE), messages());
        // Nothing is owned afterwards because the paid coins were consumed.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void buyingANonConsumableAcknowledgesItAndOnlyOnce() throws Exception {
        BillingClient.setPaying(true);
        UtilsForUnity.BuyItem("remove_ads");
        assertEquals(Arrays.asList("OnBuyItemFinished(remove_ads:1)", "OnWaittingTaskFinished(1)", HIDE), messages());
        assertTrue(owned().get(0).isAcknowledged());
        clearMessages();
        UtilsForUnity.BuyItem("remove_ads");
        // Buying an acknowledged non-consumable again fails without a new purchase and shows the
        // already-owned alert.
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", HIDE), messages());
        assertEquals(activity.getString(R.string.google_play_billing_has_owned), alertMessage());
        assertEquals(1, owned().size());
    }

    @Test
    public void anOwnedConsumableIsConsumedThenBoughtAgain() throws Exception {
        // The leftover coins are consumed so the item can be bought again, and the new purchase is
        // consumed too, leaving nothing owned.
        paidElsewhere("coins");
        UtilsForUnity.BuyItem("coins");
        assertEquals(Arrays.asList("OnBuyItemFinished(coins:1)", "OnWaittingTaskFinished(1)", HIDE), messages());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void unpaidUnlistedOrDisconnectedBuysFail() throws Exception {
        // The unpaid coins and the unlisted id each fail separately, each with its own 0-and-hide
        // pair.
        UtilsForUnity.BuyItem("coins");
        UtilsForUnity.BuyItem("missing");
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", HIDE, "OnWaittingTaskFinished(0)", HIDE), messages());
        assertTrue(owned().isEmpty());

        // Calling the disconnect callback directly leaves the plugin disconnected, so the next buy
        // shows the can't-connect alert.
        GooglePlayBillingUtils.getInstance().onBillingServiceDisconnected();
        UtilsForUnity.BuyItem("coins");
        assertEquals(activity.getString(R.string.google_play_billing_cant_connect), alertMessage());
    }

    @Test
    public void restoreReportsOwnedNonConsumablesOnly() {
        UtilsForUnity.RestoreItems();
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", HIDE), messages());
        clearMessages();
        paidElsewhere("coins");
        paidElsewhere("remove_ads");
        UtilsForUnity.RestoreItems();
        // Only remove_ads is reported; the owned coins, a consumable, are left out.
        assertEquals(Arrays.asList("OnRestoreItemFinished(remove_ads)", "OnWaittingTaskFinished(1)", HIDE), messages());
    }

    @Test
    public void purchasableItemsComeInTheAskedOrderSkippingEmptyAndUnlistedIds() {
        // The list splits into remove_ads, an empty id, missing and coins. The empty and unlisted
        // ids are dropped, and each remaining item is written as id#title#description#price^ in
        // the asked order.
        UtilsForUnity.GetAllPurchasableItems("remove_ads,,missing,coins");
        assertEquals(Arrays.asList("OnGetAllPurchasableItemsFinished(remove_ads#Remove Ads#No more ads#$2.99^coins#100 Coins#A bag of coins#$0.99^)",
                "OnWaittingTaskFinished(1)", HIDE), messages());
    }

    @Test
    public void startUpConsumesOrAcknowledgesLeftOverPurchases() throws Exception {
        paidElsewhere("coins");
        paidElsewhere("remove_ads");
        // Starting a new activity runs the start-up pass over owned purchases: coins is consumed,
        // while remove_ads is acknowledged and kept.
        Robolectric.buildActivity(MyActivety.class).setup();
        assertEquals(1, owned().size());
        assertEquals(new ArrayList<>(Collections.singletonList("remove_ads")), owned().get(0).getSkus());
        assertTrue(owned().get(0).isAcknowledged());
    }
}
