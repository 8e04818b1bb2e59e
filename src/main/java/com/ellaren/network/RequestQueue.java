package com.ellaren.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The OkHttp calls in flight. HttpRequests registers every call here until it completes, so they
 * can be cancelled by tag.
 */
public class RequestQueue {

    private final List<Call> calls = new ArrayList<>();

    /** Registers the call and enqueues it; the call leaves the queue when it completes. */
    public void enqueue(final Call call, final Callback callback) {
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                remove(c);
                callback.onFailure(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                remove(c);
                callback.onResponse(c, response);
            }
        });
    }

    /** Cancels the calls whose request carries this tag; a null tag cancels them all. */
    public void cancel(Object tag) {
        List<Call> toCancel = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (tag == null || tag.equals(call.request().tag())) {
                    toCancel.add(call);
                }
            }
            calls.removeAll(toCancel);
        }
        for (Call call : toCancel) {
            call.cancel();
        }
    }

    private void remove(Call call) {
        synchronized (calls) {
            calls.remove(call);
        }
    }
}
