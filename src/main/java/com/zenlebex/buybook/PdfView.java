/*
 * Opens the file named by the "url" extra once, keeps its descriptor and renderer for the
 * activity's life, and draws one page at a time into pageView. showPage is the only place page
 * state changes: it sets index, the counter and which buttons are enabled, while onClick only
 * steps index by one. A failure opening the file or drawing its first page ends the screen with a
 * toast.
 */
package com.zenlebex.buybook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlebex.hozebook.R;

import java.io.File;
import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the PDF file at extra "url" (sample questions or a reference book) one page at a time,
 * drawn by the platform's PdfRenderer.
 */
public class PdfView extends AppCompatActivity implements View.OnClickListener {
    PdfRenderer renderer;
    ParcelFileDescriptor descriptor;
    ImageView pageView;
    TextView pageNumber;
    Button next, prev;
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        pageView = (ImageView) findViewById(R.id.pdf_page);
        pageNumber = (TextView) findViewById(R.id.pdf_page_number);
        next = (Button) findViewById(R.id.pdf_next);
        prev = (Button) findViewById(R.id.pdf_prev);
        next.setOnClickListener(this);
        prev.setOnClickListener(this);

        String url = getIntent().getStringExtra("url");
        // A null extra (NullPointerException from new File) and a document with no pages
        // (IllegalArgumentException from openPage) both land in the RuntimeException branch.
        try {
            descriptor = ParcelFileDescriptor.open(new File(url), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            showPage(0);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "فایل قابل نمایش نیست", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    void showPage(int i) {
        index = i;
        PdfRenderer.Page page = renderer.openPage(i);
        // Page size is in points and is doubled for sharper pixels: an A4 page of 595 by 842
        // points gives a 1190 by 1684 bitmap, about 8 MB at four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
        // The renderer draws over what the bitmap holds, so without the white fill unpainted page
        // areas would stay transparent.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows one open page at a time, so closing here lets the next showPage call
        // open another.
        page.close();
        pageView.setImageBitmap(bitmap);
        // For index 0 of 10 pages this gives "1 / 10" with previous disabled and next enabled; at
        // index 9 next turns off.
        pageNumber.setText((i + 1) + " / " + renderer.getPageCount());
        prev.setEnabled(i > 0);
        next.setEnabled(i + 1 < renderer.getPageCount());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pdf_next && index + 1 < renderer.getPageCount())
            showPage(index + 1);
        else if (v.getId() == R.id.pdf_prev && index > 0)
            showPage(index - 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        try {
            // The renderer is closed before its descriptor, and a failing descriptor close is
            // ignored so super.onDestroy still runs.
            if (renderer != null)
                renderer.close();
            if (descriptor != null)
                descriptor.close();
        } catch (IOException ignored) {
        }
        super.onDestroy();
    }
}
