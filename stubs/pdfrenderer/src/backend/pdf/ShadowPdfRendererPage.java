// Stand-in for a page of the device's PDF renderer (android.graphics.pdf.PdfRenderer.Page), written
// from what the app's callers use: a Robolectric shadow that gives the page size ShadowPdfRenderer
// read from the file and renders a blank page (white, with a thin grey border), since there is no
// PDF engine here. List it, with ShadowPdfRenderer, under shadows= in robolectric.properties.
package backend.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {

    private ShadowPdfRenderer renderer;
    private int index;
    private int width;
    private int height;
    private boolean closed;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.renderer = Shadow.extract(renderer);
        this.index = index;
        width = this.renderer.pageSize(index)[0];
        height = this.renderer.pageSize(index)[1];
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        throwIfClosed();
        if (destination.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Unsupported pixel format");
        }
        if (renderMode != PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                && renderMode != PdfRenderer.Page.RENDER_MODE_FOR_PRINT) {
            throw new IllegalArgumentException("Unsupported render mode");
        }
        int w = destination.getWidth();
        int h = destination.getHeight();
        destination.eraseColor(Color.WHITE);
        for (int x = 0; x < w; x++) {
            destination.setPixel(x, 0, Color.GRAY);
            destination.setPixel(x, h - 1, Color.GRAY);
        }
        for (int y = 0; y < h; y++) {
            destination.setPixel(0, y, Color.GRAY);
            destination.setPixel(w - 1, y, Color.GRAY);
        }
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        closed = true;
        renderer.pageClosed();
    }

    @Implementation
    protected void finalize() {
        // Nothing native to free.
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("Already closed");
        }
    }
}
