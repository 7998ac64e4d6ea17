// Stand-in for the device's PDF renderer (android.graphics.pdf.PdfRenderer, whose native engine
// does not run under Robolectric), written from what the app's callers use: a Robolectric shadow
// that reads the page count and each page's /MediaBox size straight from the file. It draws no
// page content: see ShadowPdfRendererPage.render. List it, with ShadowPdfRendererPage, under
// shadows= in robolectric.properties.
package backend.pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final String NUMBER = "\\s*([-+]?[0-9.]+)";
    private static final Pattern MEDIA_BOX =
            Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    @RealObject
    private PdfRenderer realObject;
    private ParcelFileDescriptor input;
    /** Width and height in points of each page. */
    private final List<int[]> pageSizes = new ArrayList<>();
    private PdfRenderer.Page openPage;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // Like the platform, the renderer owns the descriptor: it closes it when opening fails.
        try {
            readPages(input);
        } catch (IOException | RuntimeException e) {
            input.close();
            throw e;
        }
        this.input = input;
    }

    private void readPages(ParcelFileDescriptor input) throws IOException {
        // Positional reads leave the descriptor's offset alone.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        for (int n = 0; bytes.hasRemaining() && n >= 0; ) {
            n = channel.read(bytes, bytes.position());
        }
        String text = new String(bytes.array(), StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int start = Math.max(0, text.lastIndexOf("obj", page.start()));
            int end = text.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(text).region(start, end < 0 ? text.length() : end);
            if (box.find()) {
                pageSizes.add(new int[] {
                        (int) Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                        (int) Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))});
            } else {
                pageSizes.add(new int[] {612, 792});
            }
        }
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (openPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        openPage = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
        return openPage;
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        if (openPage != null) {
            openPage.close();
        }
        try {
            input.close();
        } catch (IOException e) {
            // The platform also ignores a failing close of the descriptor.
        }
        input = null;
    }

    @Implementation
    protected void finalize() {
        // Nothing native to free.
    }

    int[] pageSize(int index) {
        return pageSizes.get(index);
    }

    void pageClosed() {
        openPage = null;
    }

    private void throwIfClosed() {
        if (input == null) {
            throw new IllegalStateException("Already closed");
        }
    }
}
