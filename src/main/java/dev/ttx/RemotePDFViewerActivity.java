/*
 * Fetches a PDF over HTTP and shows each page as an image in a vertical container. onCreate sets
 * the title, then starts a background thread that downloads to a cache file, renders every page at
 * the screen width and passes the bitmaps to showPages. showPages moves back to the UI thread to
 * add them. An exception from download or render leaves the list null, so the same UI path shows
 * the error text instead. All pages are rendered into memory before any is shown.
 */
package dev.ttx;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the PDF at the given URL into the cache dir and shows its pages one under the other.
 * Extras: "RemotePDFViewerActivity.BUNDLE_KEY_URL" and "RemotePDFViewerActivity.BUNDLE_KEY_TITLE".
 */
public class RemotePDFViewerActivity extends AppCompatActivity {

    public static final String BUNDLE_KEY_URL = "RemotePDFViewerActivity.BUNDLE_KEY_URL";
    public static final String BUNDLE_KEY_TITLE = "RemotePDFViewerActivity.BUNDLE_KEY_TITLE";

    private LinearLayout pdfPageContainer;
    private ProgressBar pdfProgress;
    private TextView pdfMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_pdf_viewer);

        pdfPageContainer = findViewById(R.id.pdfPageContainer);
        pdfProgress = findViewById(R.id.pdfProgress);
        pdfMessage = findViewById(R.id.pdfMessage);

        String title = getIntent().getStringExtra(BUNDLE_KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        final String url = getIntent().getStringExtra(BUNDLE_KEY_URL);
        // Read on the UI thread and passed in, so each page is scaled to the screen width in
        // pixels.
        final int pageWidth = getResources().getDisplayMetrics().widthPixels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Bitmap> pages = null;
                try {
                    // download runs first, so a failed request never reaches the renderer.
                    pages = renderPages(download(url), pageWidth);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached with null after any exception, so the progress bar is hidden on failure
                // too.
                showPages(pages);
            }
        }).start();
    }

    private File download(String url) throws IOException {
        // The file name is fixed, so each download overwrites the previous one.
        File file = new File(getCacheDir(), "remote_document.pdf");
        // execute() blocks until the response arrives, which is why this runs on the background
        // thread.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            // A non-2xx status or a missing body becomes an IOException, which the thread in
            // onCreate catches like any other failure.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The file is closed even if the copy fails; the outer finally releases the
                // response.
                out.close();
            }
        } finally {
            response.close();
        }
        return file;
    }

    /** Each page as a bitmap pageWidth pixels wide. */
    private List<Bitmap> renderPages(File file, int pageWidth) throws IOException {
        // PdfRenderer exists only from API 21, so older devices take the error path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new IOException("PdfRenderer needs API 21");
        }
        List<Bitmap> pages = new ArrayList<>();
        PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        try {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio at pageWidth; for example, a 612×792
                // page at 1080 px wide gives 1080*792/612 = 1397 with integer division. max(1, …)
                // keeps createBitmap from getting a height of 0.
                int height = Math.max(1, pageWidth * page.getHeight() / page.getWidth());
                Bitmap bitmap = Bitmap.createBitmap(pageWidth, height, Bitmap.Config.ARGB_8888);
                // The renderer draws onto the bitmap as it is, so the white fill gives pages a
                // white background instead of a transparent one.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next openPage.
                page.close();
                pages.add(bitmap);
            }
        } finally {
            renderer.close();
        }
        return pages;
    }

    /** Null or no page shows the error text. */
    private void showPages(final List<Bitmap> pages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The thread may finish after the user has left; in that case nothing is added.
                if (isFinishing()) {
                    return;
                }
                pdfProgress.setVisibility(View.GONE);
                if (pages == null || pages.isEmpty()) {
                    pdfMessage.setText(getString(R.string.error_cannot_download_document_please_try_again));
                    pdfMessage.setVisibility(View.VISIBLE);
                    return;
                }
                for (Bitmap page : pages) {
                    ImageView imageView = new ImageView(RemotePDFViewerActivity.this);
                    // With a MATCH_PARENT width and a WRAP_CONTENT height, adjustViewBounds makes
                    // each view as tall as its bitmap's ratio needs.
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(page);
                    pdfPageContainer.addView(imageView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }
}
