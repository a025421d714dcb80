/*
 * Drives a WebView loaded only to be printed. Once that view finishes loading, its
 * PrintDocumentAdapter is wrapped and submitted to PrintManager with no minimum margins and a
 * custom page size taken from the millimetre width and height given at construction. Every request
 * other than a data: URL gets an empty response instead of reaching the network. A failure to
 * start printing, or a crashed renderer in the print view, cancels the session and shows a toast.
 */
package app.listener;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvirel.technician.MainActivity;
import com.syvirel.technician.R;

import java.io.ByteArrayInputStream;

public final class PrintingWebViewClient extends WebViewClient {
    public final PrintSession printSession;
    public final double pageWidth;
    public final double pageHeight;

    public PrintingWebViewClient(PrintSession printSession, double widthMm, double heightMm) {
        this.printSession = printSession;
        this.pageWidth = widthMm;
        this.pageHeight = heightMm;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        WebView printView = printSession.printView;
        MainActivity mainActivity = printSession.activity;
        // Loads finishing in any WebView other than the session's printView are ignored.
        if (printView != webView) {
            return;
        }

        PrintDocumentAdapter createPrintDocumentAdapter = webView.createPrintDocumentAdapter("Brightline");
        // The adapter is wrapped so onFinish can add work. The media size built next turns
        // millimetres into mils with rounding, e.g. 210 x 297 mm becomes 8268 x 11693.
        PrintDocumentAdapterWrapper adapter = new PrintDocumentAdapterWrapper(this,
                createPrintDocumentAdapter);
        // page size is given in millimetres, MediaSize expects mils
        PrintAttributes build = new PrintAttributes.Builder()
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setMediaSize(new PrintAttributes.MediaSize("BRIGHTLINE", "Brightline", (int) Math.round((this.pageWidth * 1000.0) / 25.4), (int) Math.round((this.pageHeight * 1000.0) / 25.4))).build();
        try {
            ((PrintManager) mainActivity.getSystemService(PrintManager.class)).print("Brightline", adapter, build);
        } catch (Exception e) {
            printSession.cancel();
            mainActivity.showToast(R.string.download_failed);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning null lets data: URLs load normally; any other scheme gets an empty text/plain
        // body.
        return !"data".equals(webResourceRequest.getUrl().getScheme()) ? new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0])) : null;
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        if (printSession.printView == webView) {
            printSession.cancel();
            printSession.activity.showToast(R.string.download_failed);
        }
        // Returning true tells WebView the loss is handled, so the app process is not killed. This
        // applies to other views as well, which get no cleanup here.
        return true;
    }
}
