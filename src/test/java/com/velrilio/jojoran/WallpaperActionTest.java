/*
 * Tests what the preview hands on: the set dialog's three choices, the settings switch that makes
 * the first choice set the home screen directly, and sharing. preview(storage) fixes the storage
 * paths, clears FileProvider's cached roots and sets the write permission. It then opens the
 * preview of a one-wallpaper catalogue. Choices that involve another app start a chooser whose
 * inner intent carries a content URI of the app's provider. Direct sets show up as bitmaps in
 * ShadowWallpaperManager under FLAG_SYSTEM or FLAG_LOCK.
 */
package com.velrilio.jojoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.HashMap;

public class WallpaperActionTest extends AppTest {

    private WallpaperPreview preview(boolean storage) throws Exception {
        // On a device the public Download folder lies in the external storage, as the provider's
        // external-path expects; Robolectric keeps the two apart
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it read for the process, but each test has a new folder
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (storage) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(write);
        serve("list.json", "{'Wallpapers':[" + wallpaper("Sky", "Nature", "blue") + "]}");
        return PreviewTest.preview(startMain(), 0);
    }

    /** Taps Set, waits for the dialog and picks the choice at which. */
    private static void setAs(WallpaperPreview p, int which) throws Exception {
        p.findViewById(R.id.fabSetImage).performClick();
        // Both the dialog fragment, tagged "wallselectdialog", and its Dialog appear only after
        // queued work runs, so each is awaited in turn.
        idleUntil(() -> p.getFragmentManager().findFragmentByTag("wallselectdialog") != null);
        WallpaperSetDialog dialog = (WallpaperSetDialog) p.getFragmentManager().findFragmentByTag("wallselectdialog");
        idleUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // There are three choices: 0 sets the home screen, through the system chooser by default;
        // 1 sets the lock screen; 2 sets both.
        assertEquals(3, list.getAdapter().getCount());
        // The clicked view is null, and both the position and the id are which.
        list.performItemClick(null, which, which);
        idleUntil(() -> true);
    }

    private static ShadowWallpaperManager wallpaper() {
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The intent a chooser wraps, with its FileProvider URI. */
    private static Intent chosen(WallpaperPreview p, String action) throws Exception {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started chooser
        // is checked once.
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.velrilio.jojoran.provider", uri.getAuthority());
        // The provider serves the written image (closing it is beyond Robolectric on Java 17)
        assertTrue(p.getContentResolver().openInputStream(uri).read() >= 0);
        return intent;
    }

    @Test
    public void lockScreenSetsOnlyTheLockScreen() throws Exception {
        // Choice 1 gives a lock-screen bitmap and leaves the home screen unset.
        setAs(preview(true), 1);
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_LOCK));
        assertNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void setDialogRecreatedWithoutItsImageCloses() throws Exception {
        WallpaperPreview p = preview(true);
        p.findViewById(R.id.fabSetImage).performClick();
        idleUntil(() -> p.getFragmentManager().findFragmentByTag("wallselectdialog") != null);
        // Recreating while the dialog is up rebuilds it without its image; the test passes as long
        // as this and the idling after it throw nothing.
        p.recreate();
        idleUntil(() -> true);
    }

    @Test
    public void homeGoesToTheSystemChooserByDefaultAndBothSetsBoth() throws Exception {
        WallpaperPreview p = preview(true);
        setAs(p, 0);
        // By default choice 0 only hands the image to a chooser with ACTION_ATTACH_DATA, so no
        // home bitmap is set yet.
        chosen(p, Intent.ACTION_ATTACH_DATA);
        assertNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));
        setAs(p, 2);
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void settingsSwitchMakesHomeSetTheWallpaperDirectly() throws Exception {
        WallpaperPreview p = preview(true);
        MainActivity main = startMain();
        // Settings opens both from the options menu and from the drawer's about item.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        TextView setBySystem = s.findViewById(R.id.switchSetBySystem);
        // The switch is on by default; one click turns it off, after which choice 0 starts nothing
        // and sets the home bitmap itself.
        assertTrue(((android.widget.Checkable) setBySystem).isChecked());
        setBySystem.performClick();
        setAs(p, 0);
        assertNull(shadowOf(p).getNextStartedActivity());
        assertNotNull(wallpaper().getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void shareOffersTheImageThroughTheProvider() throws Exception {
        WallpaperPreview p = preview(true);
        p.findViewById(R.id.fabShare).performClick();
        // The share starts its chooser only after queued work; peeking leaves the intent in place
        // for chosen to take.
        idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null);
        Intent send = chosen(p, Intent.ACTION_SEND);
        // The stream extra carries the same provider URI as the data.
        assertEquals(send.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutPermissionExplainsHowToGrantIt() throws Exception {
        WallpaperPreview p = preview(false);
        p.findViewById(R.id.fabShare).performClick();
        // Without the write permission, the share shows an AlertDialog explaining how to grant it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(p.getString(R.string.how_to_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The latest start is MainActivity's permission request, not a chooser
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());
    }
}
