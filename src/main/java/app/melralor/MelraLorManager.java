/*
 * Checks report payloads and queues them on one background thread. submit and submitWithExtra both
 * return at once for null params. Otherwise they log the params as JSON, then stop unless
 * needUploadLog is true and logUrl is non-empty. When both gates pass, they queue a
 * lowest-priority task that builds a JSON body from the SDK version, the params and, for
 * submitWithExtra, the extra object. The single-thread executor runs queued tasks one at a time,
 * in the order they were submitted.
 */
package app.melralor;

import android.os.Process;
import android.text.TextUtils;

import app.melralor.params.BaseParams;
import app.log.LogUtil;
import app.sdk.SdkManager;

import com.oblatix.stream.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MelraLorManager {
    private static MelraLorManager instance;
    /**
     * Gate read by both submit methods; while false, nothing is queued.
     */
    private boolean needUploadLog = false;
    private String logUrl;
    /**
     * One worker thread, so queued tasks never overlap and run in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private MelraLorManager() {
    }

    /**
     * The LinkedHashMap keeps key order, so the JSON has sdkVersion before params, e.g.
     * {"sdkVersion":"v4.8.3.20180530","params":{...}}. The version lookup throws
     * NullPointerException if no SdkManager exists; on the worker, that is caught and logged.
     */
    private String buildParams(BaseParams params) {
        if (params == null) {
            return null;
        }
        String version = SdkManager.getInstance().getVersion();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("sdkVersion", version);
        body.put("params", params);
        return GsonUtils.toJson(body);
    }

    /**
     * Returns null only when both inputs are null; if just one is null, its key is still put in
     * the map.
     */
    private String buildParamsWithExtra(BaseParams params, Object extra) {
        if (params == null && extra == null) {
            return null;
        }
        String version = SdkManager.getInstance().getVersion();
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("sdkVersion", version);
        body.put("params", params);
        body.put("extra", extra);
        return GsonUtils.toJson(body);
    }

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static MelraLorManager getInstance() {
        if (instance == null) {
            instance = new MelraLorManager();
        }
        return instance;
    }

    public void submit(final BaseParams params) {
        if (params == null) {
            LogUtil.debug("EZMelraLorManager", "submit baseParams = null");
            return;
        }
        LogUtil.debug("EZMelraLorManager", "submit " + GsonUtils.toJson(params));
        LogUtil.debug("EZMelraLorManager", "isNeedUpLoadLog =" + this.needUploadLog);
        // Params are logged before this gate, so calls still show in the debug log while uploads
        // are off.
        if (!this.needUploadLog) {
            return;
        }
        if (TextUtils.isEmpty(this.logUrl)) {
            LogUtil.debug("EZMelraLorManager", "EZLOG_URL is null");
            return;
        }
        LogUtil.debug("EZMelraLorManager", "EZLOG_URL =" + this.logUrl);
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                // setThreadPriority applies to the worker thread itself, so the lowest priority
                // also holds for every later task on it.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                try {
                    MelraLorManager.this.buildParams(params);
                } catch (Exception e) {
                    LogUtil.printErrStackTrace("EZMelraLorManager", e.fillInStackTrace());
                }
            }
        });
    }

    /**
     * Same gates and thread as submit. Only params is null-checked here; extra is passed
     * through as given, null included.
     */
    public void submitWithExtra(final BaseParams params, final Object extra) {
        if (params == null) {
            LogUtil.debug("EZMelraLorManager", "submit baseParams = null");
            return;
        }
        LogUtil.debug("EZMelraLorManager", "submit " + GsonUtils.toJson(params));
        LogUtil.debug("EZMelraLorManager", "isNeedUpLoadLog =" + this.needUploadLog);
        if (!this.needUploadLog) {
            return;
        }
        if (TextUtils.isEmpty(this.logUrl)) {
            LogUtil.debug("EZMelraLorManager", "EZLOG_URL is null");
            return;
        }
        LogUtil.debug("EZMelraLorManager", "EZLOG_URL =" + this.logUrl);
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                try {
                    MelraLorManager.this.buildParamsWithExtra(params, extra);
                } catch (Exception e) {
                    LogUtil.printErrStackTrace("EZMelraLorManager", e.fillInStackTrace());
                }
            }
        });
    }
}
