/*
 * Starts the camera once, puts the returned bitmap in ivCrop, and lets touch gestures edit one
 * shared Matrix that both the screen and crop() use, so the saved picture matches what the user
 * sees. Save writes the crop to preferences only when a photo arrived; every other path, a
 * cancelled or empty camera result included, goes straight back to the profile.
 */
package com.zenlebex.hozebook.cropfiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvera.cookiecutter.R;
import com.zenlebex.hozebook.ProfileTwoActivity;
import com.zenlebex.hozebook.tools.Tools;

/**
 * Avatar crop: takes a photo with the camera app, lets the user move it with one finger and scale
 * it with two inside ivCrop, and saves the centred square as the base64 picture ("ax2") that
 * ProfileTwoActivity shows and sends. Save and cancel both return to ProfileTwoActivity.
 */
public class CroperImage extends Activity implements View.OnClickListener {
    static final int REQUEST_CAMERA = 1;
    /**
     * Edge in pixels of the saved avatar.
     */
    static final int AVATAR_SIZE = 256;
    ImageView ivCrop;
    Bitmap photo;
    Matrix matrix = new Matrix();
    /**
     * Finger position at the previous touch event, updated on every event so each move adds only
     * the step since the last one.
     */
    float lastX, lastY;
    ScaleGestureDetector scaleDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ciacho);
        ivCrop = (ImageView) findViewById(R.id.ivCrop);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.move_scale_your_photo);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the pinch focus keeps the point under the fingers fixed.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                ivCrop.setImageMatrix(matrix);
                return true;
            }
        });
        ivCrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // Dragging is skipped while pinching or with two fingers down, so a zoom does not
                // also slide the picture.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    ivCrop.setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });

        // Only on first creation; a recreated activity would otherwise open the camera a second
        // time.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA)
            return;
        // Without an output file the camera app returns a small preview Bitmap under "data";
        // anything else counts as cancelled.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            photo = (Bitmap) data.getExtras().get("data");
            ivCrop.setImageBitmap(photo);
            ivCrop.setImageMatrix(matrix);
        } else {
            backToProfile();
        }
    }

    @Override
    public void onClick(View v) {
        // With no photo, Save acts like Cancel. PNG ignores the quality value, so 100 only fills
        // the parameter.
        if (v.getId() == R.id.tvSave && photo != null) {
            getSharedPreferences("Prefs", Context.MODE_PRIVATE).edit()
                    .putString("ax2", Tools.encodeToBase64(crop(), Bitmap.CompressFormat.PNG, 100)).apply();
        }
        backToProfile();
    }

    /**
     * Draws the photo, as moved and scaled on screen, into the largest square centred in ivCrop.
     */
    Bitmap crop() {
        // The minimum of 1 keeps scale finite if the view has not been measured yet.
        int w = Math.max(ivCrop.getWidth(), 1);
        int h = Math.max(ivCrop.getHeight(), 1);
        int side = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.WHITE);
        // For a 1080 by 1500 view: side 1080, scale about 0.237, and a shift of 210 pixels up so
        // the centred 1080 square fills the 256 by 256 output.
        float scale = (float) AVATAR_SIZE / side;
        canvas.scale(scale, scale);
        // The shift is in view pixels because it is applied after canvas.scale; the white fill
        // shows wherever the photo does not cover the square.
        canvas.translate(-(w - side) / 2f, -(h - side) / 2f);
        canvas.drawBitmap(photo, matrix, null);
        return square;
    }

    void backToProfile() {
        startActivity(new Intent(this, ProfileTwoActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        backToProfile();
    }
}
