/*
 * A controller whose three loosely typed fields are reused by unrelated jobs, so each method
 * assumes what owner, registry and attached currently hold. As a page switcher, owner holds one
 * frozen WebView, registry an optional runnable and attached a slide-out flag, and dismissWebView
 * slides the view out or disposes of it. As a saved-state helper, owner is a StateOwner and
 * registry a StateRegistry; attach, restore and save must run in that order within the owner's
 * lifecycle. It also sends a one-way binder request, and acts as a locked queue of TaskListeners
 * drained by one caller at a time.
 */
package app.listener;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IInterface;
import android.os.Parcel;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;

import androidx.savedstate.Recreator;

import api.ApiClient;
import binder.ParcelUtils;
import collection.SafeMap;
import collection.SafeMapIterator;
import common.BaseClient;
import common.Checks;
import common.RequestData;
import holder.ValueHolder;
import ipc.ServiceClient;
import ipc.ServiceProxy;
import state.StateOwner;
import state.StateProvider;
import store.StateRegistry;
import tasks.TaskListener;

import java.util.ArrayDeque;
import java.util.Map;

public final class WebViewStateController {
    public Object owner;
    public boolean attached;
    public Object registry;

    public WebViewStateController(StateOwner owner) {
        this.owner = owner;
        registry = new StateRegistry();
    }

    public WebViewStateController() {}

    /**
     * owner and registry are cleared before the old view is destroyed, so the controller no longer
     * references it; with a null owner nothing else happens.
     */
    public void release() {
        WebView view = (WebView) owner;
        owner = null;
        registry = null;
        if (view != null)
            WebViewPool.destroyWebView(view);
    }

    /**
     * registry must hold a ValueHolder wrapping a ValueHolder whose value is the RequestData; a
     * null request is still sent, marked by a 0.
     */
    public void dispatchRequest(ApiClient client, k2.h_2 sink) {
        try {
            RequestData request = (RequestData) ((ValueHolder) ((ValueHolder) registry).value).value;
            BaseClient connection = (ServiceClient) client;
            IInterface service;
            // State and service are read together under the connection's lock. State 5 raises
            // DeadObjectException, and a disconnected client raises IllegalStateException.
            synchronized (connection.lock) {
                if (connection.connectionState == 5) {
                    throw new DeadObjectException();
                }
                if (!connection.isConnected()) {
                    throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
                }
                service = connection.service;
                Checks.notNull(service, "Client is connected but service is null");
            }
            ServiceProxy proxy = (ServiceProxy) service;
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(proxy.descriptor);
            int flag = ParcelUtils.flag;
            // The leading int tells the receiver whether a RequestData follows: 0 for none, 1
            // before its fields.
            if (request == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                request.writeToParcel(parcel, 0);
            }
            try {
                // one-way transaction
                proxy.remote.transact(1, parcel, null, 1);
            } finally {
                // The parcel is recycled even when transact throws.
                parcel.recycle();
            }
            // The sink is completed with null only after the transaction has been sent; no reply
            // is read.
            sink.setResult(null);
        } catch (Throwable throwable) {
            // Every failure, checked ones included, is rethrown undeclared, so callers see the
            // original exception type.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Replaces any current view, then freezes the new one: scripts off, network loads blocked,
     * paused, hidden from accessibility and touch-blocked. slideOut is kept in attached for
     * dismissWebView, and the task in registry.
     */
    public void attachWebView(WebView view, boolean slideOut, DownloadTask task) {
        // release destroys the previous view first, so the controller never holds two views.
        release();
        owner = view;
        attached = slideOut;
        registry = task;
        view.getSettings().setJavaScriptEnabled(false);
        view.getSettings().setBlockNetworkLoads(true);
        view.onPause();
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        view.setOnTouchListener(new TouchBlocker());
    }

    /**
     * Must run while the lifecycle is still INITIALIZED. It registers a Recreator, then the
     * registry's observer, and rejects a registry that is already attached.
     */
    public void performAttach2() {
        StateOwner owner = (StateOwner) this.owner;
        androidx.lifecycle.LifecycleRegistry lifecycle = owner.getLifecycleRegistry();
        if (lifecycle.c != androidx.lifecycle.n_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }

        lifecycle.addObserver(new Recreator(owner));
        StateRegistry registry = (StateRegistry) this.registry;
        if (registry.attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        lifecycle.addObserver(
                new androidx.activity.e_2(2,
                        registry));
        // Both flags are set, so performRestore2 skips a second attach.
        registry.attached = true;
        this.attached = true;
    }

    /**
     * Attaches first if needed, then accepts restored state only before the owner reaches STARTED
     * and only once. A null bundle, or one without the key, leaves restoredState null.
     */
    public void performRestore2(Bundle bundle) {
        if (!attached) {
            performAttach2();
        }
        androidx.lifecycle.LifecycleRegistry lifecycle = ((StateOwner) owner).getLifecycleRegistry();
        if (lifecycle.c.compareTo(androidx.lifecycle.n_2.STARTED) >= 0) {
            StringBuilder sb = new StringBuilder("performRestore cannot be called when owner is ");
            sb.append(lifecycle.c);
            throw new IllegalStateException(sb.toString());
        }
        StateRegistry registry = (StateRegistry) this.registry;
        if (!registry.attached) {
            throw new IllegalStateException("You must call performAttach() before calling performRestore(Bundle).");
        }
        if (registry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        Bundle bundle2 = bundle != null ? bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
                : null;
        registry.restoredState = bundle2;
        registry.restored = true;
    }

    /**
     * State from the last restore is copied first, then each provider's bundle is written under
     * its own key. Current providers therefore replace their old entries while other restored
     * entries survive. Nothing is written when the result is empty.
     */
    public void performSave(Bundle bundle) {
        StateRegistry registry = (StateRegistry) this.registry;
        Bundle result = new Bundle();
        Bundle bundle2 = (Bundle) registry.restoredState;
        if (bundle2 != null) {
            result.putAll(bundle2);
        }
        SafeMap components = (SafeMap) registry.components;
        SafeMapIterator iterator = new SafeMapIterator(components);
        components.iterators.put(iterator, Boolean.FALSE);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            result.putBundle((String) entry.getKey(), ((StateProvider) entry.getValue()).saveState());
        }
        Bundle bundle3 = result;
        if (!bundle3.isEmpty()) {
            bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle3);
        }
    }

    /**
     * Slides the view off to the right over 220 ms when slide-out was requested, animators are on
     * and the view is laid out and attached; the end action is a runnable built from this
     * controller. Otherwise both fields are cleared at once, and the stored runnable runs, or with
     * none stored the view is destroyed.
     */
    public void dismissWebView() {
        WebView view = (WebView) owner;
        if (view != null) {
            // A view with zero width would move by nothing, so it is disposed of immediately
            // instead.
            if (attached && ValueAnimator.areAnimatorsEnabled() && view.getWidth() != 0 && view.isAttachedToWindow()) {
                view.animate()
                        .translationX(view.getWidth())
                        .setDuration(220L)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(new androidx.activity.k_2(7,
                                this))
                        .start();
            } else {
                WebView webView2 = (WebView) owner;
                Runnable runnable = (Runnable) registry;
                // The fields are cleared before the runnable runs, so any nested dismiss or attach
                // finds the controller empty.
                owner = null;
                registry = null;
                if (webView2 != null) {
                    if (runnable == null) {
                        WebViewPool.destroyWebView(webView2);
                    } else {
                        runnable.run();
                    }
                }
            }
        }
    }

    /**
     * Appends under the owner's monitor, so owner must be non-null. The deque is created on first
     * use.
     */
    public void enqueue(TaskListener listener) {
        synchronized (owner) {
            if (registry == null) {
                registry = new ArrayDeque<>();
            }
            ((ArrayDeque) registry).add(listener);
        }

    }

    /**
     * Only one caller drains at a time: attached marks a drain in progress, and a second call
     * returns at once. The flag is reset only when the queue is seen empty under the lock, so
     * listeners enqueued during a drain are still delivered by the running drainer.
     */
    public void drainQueue(k2.m_2 task) {
        synchronized (owner) {
            if (registry == null || attached) {
                return;
            }
            attached = true;
        }

        while (true) {
            TaskListener queuedRequest;
            synchronized (owner) {
                queuedRequest = (TaskListener) ((ArrayDeque) registry).poll();
                if (queuedRequest == null) {
                    attached = false;
                    return;
                }
            }

            // Runs outside the lock, so other threads can enqueue while a listener runs.
            queuedRequest.onComplete(task);
        }
    }

    /**
     * The cast to T is unchecked under erasure, so any Throwable escapes without a throws clause.
     * The RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
