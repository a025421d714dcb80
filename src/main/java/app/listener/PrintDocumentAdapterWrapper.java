/*
 * Wraps a WebView print adapter so that each call from the print framework goes straight to the
 * delegate, with one addition at the end of the job. Layout, start and write pass their arguments
 * through unchanged, so paging and output come entirely from the delegate. onFinish lets the
 * delegate finish first, then posts a follow-up runnable built from this wrapper onto the owning
 * activity's UI thread.
 */
package app.listener;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

public final class PrintDocumentAdapterWrapper extends PrintDocumentAdapter {
    public final PrintingWebViewClient owner;
    public final PrintDocumentAdapter delegate;

    public PrintDocumentAdapterWrapper(PrintingWebViewClient owner, PrintDocumentAdapter delegate) {
        super();
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onFinish() {
        delegate.onFinish();
        // Posted only after delegate.onFinish returns, so the follow-up never runs before the
        // delegate's own finish handling.
        owner.printSession.activity.runOnUiThread(new androidx.activity.k_2(8,
                this));
    }

    @Override
    public final void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes2, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
        delegate.onLayout(printAttributes, printAttributes2, cancellationSignal, layoutResultCallback, bundle);
    }

    @Override
    public final void onStart() {
        delegate.onStart();
    }

    @Override
    public final void onWrite(PageRange[] pageRangeArr, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        delegate.onWrite(pageRangeArr, parcelFileDescriptor, cancellationSignal, writeResultCallback);
    }
}
