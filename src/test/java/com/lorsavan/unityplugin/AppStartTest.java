package com.lorsavan.unityplugin;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class AppStartTest extends UnityPluginTest {
    @Test
    public void startMakesTheActivityCurrentAndConnectsBilling() {
        assertSame(activity, UnityPlayer.currentActivity);
        UtilsForUnity.BuyItem("coins");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("OnWaittingTaskFinished(0)", "HideLoaddingDialog(HideLoaddingDialog)"), messages());
    }
}
