/*
 * Robolectric tests of the profile-picture flow. ProfileTwoActivity asks for the camera permission
 * and, once it is held, hands over to CroperImage. CroperImage starts the camera and takes the
 * returned bitmap. takePhoto answers that camera request with a 40×40 red photo, and touch sends
 * raw one- or two-finger touch events to the crop view. The main test drags and pinches the photo,
 * saves it, and reads the 256×256 result back from the "ax2" preference. The second test shows
 * that a cancelled camera or the cancel button leaves the stored picture untouched.
 */
package com.zenlebex.hozebook.cropfiles;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvera.cookiecutter.R;
import com.zenlebex.AppTestCase;
import com.zenlebex.hozebook.ProfileTwoActivity;
import com.zenlebex.hozebook.tools.Tools;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes drawing into bitmaps actually happen, so the getPixel checks below
 * see real colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CroperImageTest extends AppTestCase {

    private CroperImage takePhoto(CroperImage crop, int result) {
        // The crop screen's first request must be an image capture, made for a result.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The photo is returned under the "data" extra, the key ACTION_IMAGE_CAPTURE uses for its
        // small bitmap.
        Shadows.shadowOf(crop).receiveResult(camera.intent, result, new Intent().putExtra("data", photo));
        return crop;
    }

    private static void touch(ImageView view, int action, float... xy) {
        // xy holds one x, y pair per finger, so an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, … in argument order, so the second pair is always pointer 1.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Event time, meta state, buttons, device, edge flags, source and flags are all zero, and
        // the x and y precision is 1. Only the action, the pointers and their coordinates matter
        // to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void theProfilePictureIsTheCameraPhotoAsMovedAndScaledIntoTheCentredSquare() {
        ProfileTwoActivity profile = open(ProfileTwoActivity.class);
        profile.findViewById(com.zenlebex.hozebook.R.id.ptpics).performClick();
        // The first click only asks for the camera and starts nothing.
        assertEquals(Manifest.permission.CAMERA, Shadows.shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nextStarted(profile));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        profile.findViewById(com.zenlebex.hozebook.R.id.ptpics).performClick();
        // With the permission held, the same click hands over to the crop screen and finishes the
        // profile.
        assertTrue(profile.isFinishing());

        CroperImage crop = takePhoto((CroperImage) follow(nextStarted(profile)), Activity.RESULT_OK);
        assertEquals(app.getString(R.string.move_scale_your_photo), ((TextView) crop.findViewById(R.id.tvTitle)).getText().toString());
        ImageView view = crop.findViewById(R.id.ivCrop);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // A one-finger drag from (20, 20) to the view's centre moves the photo by that offset.
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        touch(view, MotionEvent.ACTION_MOVE, cx, cy);
        touch(view, MotionEvent.ACTION_UP, cx, cy);
        // The second finger goes down as pointer index 1, which is shifted into the action's index
        // bits. The gap between the fingers then grows from 200 to 300 to 600 px.
        touch(view, MotionEvent.ACTION_DOWN, cx - 100, cy);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 100, cy, cx + 100, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx - 150, cy, cx + 150, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx - 300, cy, cx + 300, cy);
        crop.findViewById(R.id.tvSave).performClick();

        Bitmap saved = Tools.decodeBase64(prefs().getString("ax2", null));
        assertEquals(256, saved.getWidth());
        assertEquals(256, saved.getHeight());
        int side = Math.min(view.getWidth(), view.getHeight());
        // Offsets of 30 and 50 view pixels from the centre are mapped into the 256-pixel output
        // with integer division. With side = 480 this gives 128 + 16 = 144 inside and 128 + 26 =
        // 154 outside.
        int inside = 128 + 30 * 256 / side, outside = 128 + 50 * 256 / side;
        assertEquals(Color.RED, saved.getPixel(inside, 128));
        // Past the photo's edge the saved square is white, both to the side and below.
        assertEquals(Color.WHITE, saved.getPixel(outside, 128));
        assertEquals(Color.WHITE, saved.getPixel(128, outside));

        ProfileTwoActivity back = (ProfileTwoActivity) follow(nextStarted(crop));
        assertTrue(crop.isFinishing());
        // The profile screen it returns to shows the saved picture, red in the middle.
        Bitmap shown = ((BitmapDrawable) ((ImageView) back.findViewById(com.zenlebex.hozebook.R.id.ptpics)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(128, 128));
    }

    @Test
    public void cancelOrNoPhotoKeepsThePictureAndReturnsToTheProfile() {
        // An earlier picture is stored first so it can be seen to survive.
        prefs().edit().putString("ax2", "old").apply();
        // A cancelled camera result finishes the crop screen and returns to the profile without
        // saving.
        CroperImage crop = takePhoto(open(CroperImage.class), Activity.RESULT_CANCELED);
        assertTrue(crop.isFinishing());
        assertEquals(ProfileTwoActivity.class.getName(), nextStarted(crop).getComponent().getClassName());

        crop = takePhoto(open(CroperImage.class), Activity.RESULT_OK);
        crop.findViewById(R.id.tvCancel).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(ProfileTwoActivity.class.getName(), nextStarted(crop).getComponent().getClassName());
        assertEquals("old", prefs().getString("ax2", null));
    }
}
