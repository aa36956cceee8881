/*
 * Signs test members in and checks the member tab against their seeded data. The checks cover
 * order counts, favourite and arrival-notice counts, an amount and a notice line, a masked bound
 * phone, profile edits reaching both the server and the shown name, and an avatar picked from the
 * gallery and cropped. Page flow, taps and waits go through AccountSteps and AppRunner, and setup
 * comes from AccountBase. Each test signs in its own account so that the checks do not mix.
 */
package tw.com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import app.order.view.MemberCardView;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.activity.LoginPhoneBindingActivity;
import tw.com.zalrirex.shopping.activity.MemberModifyActivity;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberModifyLayout;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;

/** The member centre, and editing the profile and the avatar. */
public class MemberCentreTest extends AccountBase {

    @Test
    public void memberTabCountsTheMembersOwnOrdersFavouritesAndNotices() {
        AppRunner.signIn("alice@example.com", "alice1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        // The member tab's label is read from resources, so the test follows the app's own string.
        AccountSteps.tap(home, home.getString(R.string.member));
        // The member's name appearing means the profile call has returned and the tab is filled
        // in.
        AccountSteps.waitForText(home, "Alice Chen");

        // All texts on the page in screen order; the sublist checks below rely on that order.
        List<String> texts = AppRunner.texts(home);
        // two orders to ship, one shipped, one to review, each count above its label
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("2", home.getString(R.string.awaiting_shipment),
                "1", home.getString(R.string.packing), "1", home.getString(R.string.awaiting_comment))) >= 0);
        // indexOfSubList needs these four texts side by side in this order. Here each count
        // follows its label, which is the reverse of the order rows above.
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList(home.getString(R.string.member_favorite), "2 items",
                home.getString(R.string.arrival_notify), "1 items")) >= 0);
        assertTrue(texts.contains("NT$ 350"));
        assertTrue(texts.contains("Members get free shipping this week"));

        Activity binding = AccountSteps.tap(home, home.getString(R.string.phone_binding_function));
        assertEquals(LoginPhoneBindingActivity.class, binding.getClass());
        // The bound phone is shown masked, with only its last three digits kept.
        AccountSteps.waitForText(binding, "*******001");
    }

    @Test
    public void profileEditSavesNameAndEmail() {
        AppRunner.signIn("jack@example.com", "jack1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));
        AccountSteps.waitForText(home, "Jack Lo");

        // The edit link's text wraps the resource string in brackets with spaces, so the test
        // builds the same text to match it.
        Activity modify = AccountSteps.tap(home, "〔 " + home.getString(R.string.edit) + " 〕");
        assertEquals(MemberModifyActivity.class, modify.getClass());
        AccountSteps.waitForText(modify, "*******010");
        MemberModifyLayout form = AppRunner.find(modify.getWindow().getDecorView(), MemberModifyLayout.class);
        // Fields are typed by their index within the form: 0 is the name and 1 is the e-mail.
        AccountSteps.type(form, 0, "Jack Lin");
        AccountSteps.type(form, 1, "jack.lin@example.com");
        AccountSteps.tap(modify, modify.getString(R.string.save));

        // The page closes only after the server accepts the update, so the test waits for the 200
        // first.
        AccountSteps.waitForCall("PUT /v1/users -> 200");
        assertTrue(AppRunner.settle(modify::isFinishing, 5000));
        // The same home instance comes back rather than a new one, so the new name on it shows
        // that the tab was updated in place.
        assertSame(home, AppRunner.returnToPrevious());
        AccountSteps.waitForText(home, "Jack Lin");
        AppRunner.signIn("jack.lin@example.com", "jack1234");   // the new e-mail is the account now
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndShownOnTheCard() throws Exception {
        AppRunner.signIn("alice@example.com", "alice1234");
        Activity home = AppRunner.start(AppRunner.launcherIntent());
        AccountSteps.tap(home, home.getString(R.string.member));
        // The permission is granted up front because the gallery choice reads images.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // as on a phone

        MemberCardView card = AppRunner.find(home.getWindow().getDecorView(), MemberCardView.class);
        // Tapping the avatar on the member card opens the choice of photo source.
        AppRunner.find(card, ZalrirexLoadImageView.class).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the choices slide in
        // The gallery button is found by its id in the dialog on top.
        AccountSteps.topDialog().findViewById(R.id.picture_file_image_view).performClick();

        // A real 40 × 30 PNG is written to the cache so that the picked Uri points to a readable
        // image.
        File photo = new File(home.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // openedForResult hands back the intent the page started for a result; its action shows it
        // was the gallery pick.
        Intent pick = AccountSteps.openedForResult(home);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered the way a gallery would, with the photo's file Uri as the data.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = AccountSteps.openedForResult(home);   // the square crop, done as asked
        // An empty OK result ends the crop step.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // A non-empty file at the profile image path shows that the avatar was written.
        assertTrue(new File(AppUtils.getProfileImagePath(home)).length() > 0);
    }
}
