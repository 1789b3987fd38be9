/*
 * Fetches the device's OAID through MdidSdkHelper and caches it process-wide in a static field.
 * Each lookup creates an instance whose initSdk arms a 2-second timeout on the main looper and
 * starts the SDK. Whichever of the timeout, an unsupported start code or OnSupport first reaches
 * notifyResult delivers the result, and later ones are dropped. The wrapping callback in
 * getOaid(Callback) caches a non-empty value or clears the cache. It then wakes threads waiting in
 * the blocking getOaid() and passes the raw result to the caller's listener.
 */
package app.oaid;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.core.AppContext;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class OaidProvider implements IIdentifierListener {
    /**
     * Empty means no value is known yet. The field is volatile so a value stored on another thread
     * is seen by readers.
     */
    private static volatile String oaid = "";
    /**
     * Only the first two calls to getOaid() that find the cache empty start a lookup.
     */
    private static int retryCount;
    private Callback callback;
    private boolean callbackDone = false;
    private Handler handler;
    private long startTime;

    private OaidProvider(Callback callback) {
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static String getOaid() {
        if (!isEmpty(oaid)) {
            return oaid;
        }
        // After two attempts this method only returns the cache, which may still be empty. The
        // wait lasts at most 200 ms, well under the 2000 ms timeout, so a slow answer is only seen
        // by a later call.
        if (retryCount < 2) {
            retryCount++;
            getOaid(null);
            if (isEmpty(oaid)) {
                synchronized (OaidProvider.class) {
                    try {
                        OaidProvider.class.wait(200);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
        }
        return oaid;
    }

    public static void getOaid(final Callback listener) {
        // A cached value answers the listener at once with success true, without starting the SDK.
        if (!isEmpty(oaid)) {
            if (listener != null) {
                listener.onResult(true, oaid);
            }
        } else {
            new OaidProvider(new Callback() {
                @Override
                public final void onResult(boolean success, String value) {
                    boolean valid = false;

                    // Only a successful, non-empty value is cached. Any other result resets the
                    // cache to empty, so the next call asks again.
                    if (success) {
                        try {
                            if (!TextUtils.isEmpty(value)) {
                                valid = true;
                            }
                        } catch (Throwable th) {
                            // ignore
                        }
                    }
                    if (valid) {
                        OaidProvider.oaid = value;
                    } else {
                        OaidProvider.oaid = "";
                    }
                    // Wakes any thread blocked in getOaid() before the caller's listener runs.
                    synchronized (OaidProvider.class) {
                        OaidProvider.class.notifyAll();
                    }
                    if (listener != null) {
                        listener.onResult(success, value);
                    }
                }
            }).initSdk();
        }
    }

    private void notifyResult(boolean success, String value) {
        // Only the first result per instance is delivered. The check and the set share this lock,
        // so a timeout and OnSupport racing each other cannot both call back.
        synchronized (this) {
            if (this.callbackDone) {
                return;
            }
            this.callbackDone = true;
        }
        this.callback.onResult(success, value);
    }

    static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    private void initSdk() {
        // The timeout is armed before InitSdk, so an SDK that never calls back still produces a
        // failure result after 2000 ms.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OaidProvider.this.notifyResult(false, "N/A");
            }
        }, 2000);
        int code = MdidSdkHelper.InitSdk(AppContext.getContext(), false, this);
        // The three listed codes, and 1008615 below, count as unsupported. Any other code leaves
        // the result to OnSupport or the timeout.
        boolean supported = !(code == 1008612 || code == 1008611 || code == 1008613);
        if (code == 1008615) {
            supported = false;
            Log.e("miit", "Reflection call failed!Please call JLibrary.InitEntry(base)");
        }
        this.startTime = SystemClock.elapsedRealtime();
        EventLogger.logAction("I_S", String.valueOf(code));
        if (!supported) {
            // Each instance owns its Handler, so this cancels only its own pending timeout before
            // reporting failure right away.
            this.handler.removeCallbacksAndMessages(null);
            notifyResult(false, "N/A");
        }
    }

    @Override
    public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
        // Cancels the timeout first; if the timeout already fired, notifyResult drops this result.
        this.handler.removeCallbacksAndMessages(null);
        boolean success = false;
        String value;
        // success stays false when the ID is unsupported, when there is no supplier, or when
        // getOAID throws. A supported call that returns an empty value still reports success, but
        // the wrapping callback does not cache it.
        if (!isSupported) {
            value = "N/A";
        } else if (idSupplier != null) {
            try {
                value = idSupplier.getOAID();
                success = true;
            } catch (Exception e) {
                value = "";
            }
        } else {
            value = "";
        }
        // The extra text is the milliseconds elapsed since startTime was taken in initSdk.
        EventLogger.logActionResult("O_S", String.valueOf(isSupported), String.valueOf(SystemClock.elapsedRealtime() - this.startTime));
        notifyResult(success, value);
    }

    public interface Callback {
        void onResult(boolean success, String value);
    }
}
