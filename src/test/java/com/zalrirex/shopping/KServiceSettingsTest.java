/*
 * Tests the settings screen and its view model. One notice switch is kept by the shop's server,
 * the other by the device; both are flipped and read back from a newly opened screen. The screen
 * also shows the version and offers a share chooser. A second test checks that get and update
 * calls on the settings view model read and save only the fields named in their masks. value
 * observes a call's LiveData until it answers and returns the settings it carries.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.protobuf.FieldMask;

import org.junit.Test;

import base.SettingsViewModel;
import proto.GetSettingsRequest;
import proto.Settings;
import proto.UpdateSettingsRequest;
import state.UiState;
import tw.com.zalrirex.shopping.AccountBase;
import tw.com.zalrirex.shopping.AppRunner;

/** K settings: the notice switches kept by the shop and the device, the version, sharing the app; the settings calls' field masks. */
public class KServiceSettingsTest extends AccountBase {

    /**
     * Opening by link each time gives a new screen that loads the settings again.
     */
    private static Activity settings() {
        Activity main = AppRunner.start(AppRunner.linkIntent("https://store.example/member/settings"));
        AppRunner.settle(() -> false, 500);   // the shop's settings have come
        return main;
    }

    private static CompoundButton button(Activity main, int id) {
        // The generic findViewById takes its type from the return type, so id must belong to a
        // switch-like button or the cast fails.
        return main.findViewById(id);
    }

    @Test
    public void noticeSwitchesAreKeptTheVersionShownAndTheAppShared() {
        AppRunner.signIn("rosa@example.com", "rosa1234");
        Activity main = settings();
        assertTrue(AppRunner.texts(main).contains("Version 2.0.68"));
        // The logistics switch's starting value isn't fixed, so it is recorded here and the
        // opposite is expected after the flip.
        boolean logistics = button(main, R.id.logistics_switch).isChecked();
        assertTrue(button(main, R.id.notification_switch).isChecked());

        button(main, R.id.logistics_switch).performClick();
        button(main, R.id.notification_switch).performClick();
        AppRunner.settle(() -> false, 500);
        // A newly opened screen shows what was kept, not what the first screen still holds.
        Activity again = settings();
        assertEquals(!logistics, button(again, R.id.logistics_switch).isChecked());   // as the shop keeps it
        assertFalse(button(again, R.id.notification_switch).isChecked());              // as this device keeps it

        again.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=tw.com.zalrirex.shopping"));
    }

    @Test
    public void onlyTheMasksFieldsAreReadAndSaved() {
        AppRunner.signIn("rosa@example.com", "rosa1234");
        Activity main = settings();
        Fragment screen = KCompose.screen(main);
        // The provider is keyed on the screen fragment, so this gets the view model the screen
        // itself uses.
        SettingsViewModel model = new ViewModelProvider(screen).get(SettingsViewModel.class);
        FieldMask logistics = FieldMask.newBuilder().addPaths("notifyLogistics").build();

        boolean kept = value(model.getSettings(GetSettingsRequest.newBuilder().setReadMask(logistics).build())).getNotifyLogistics();
        // With no read mask the field comes back false whatever is stored: if kept is true, this
        // read still gives false.
        assertFalse(value(model.getSettings(GetSettingsRequest.getDefaultInstance())).getNotifyLogistics());   // not asked: not read

        Settings flipped = Settings.newBuilder().setNotifyLogistics(!kept).build();
        // With no update mask nothing is saved, so the masked read just after still returns kept.
        value(model.updateSettings(screen, UpdateSettingsRequest.newBuilder().setSettings(flipped).build()));   // no path: nothing saved
        assertEquals(kept, value(model.getSettings(GetSettingsRequest.newBuilder().setReadMask(logistics).build())).getNotifyLogistics());

        // Naming the field in the update mask saves the flipped value, which the masked read then
        // returns.
        value(model.updateSettings(screen, UpdateSettingsRequest.newBuilder().setSettings(flipped).setUpdateMask(logistics).build()));
        assertEquals(!kept, value(model.getSettings(GetSettingsRequest.newBuilder().setReadMask(logistics).build())).getNotifyLogistics());
    }

    /** The settings a call gives, once it has answered. */
    @SuppressWarnings("unchecked")
    private static Settings value(LiveData<UiState<Settings>> call) {
        // A one-element array lets the observer lambda store the state it receives.
        Object[] answer = new Object[1];
        call.observeForever(state -> answer[0] = state);
        // Waits up to 5 s for an OrderEvent, passing over any other state the call reports first.
        assertTrue(AppRunner.settle(() -> answer[0] instanceof UiState.OrderEvent, 5000));
        return ((UiState.OrderEvent<Settings>) answer[0]).getData();
    }
}
