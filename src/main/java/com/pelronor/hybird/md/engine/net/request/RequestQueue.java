/*
 * Hands each request to one process-wide cached thread pool, where request.run(post) does the
 * network work; add and addPost differ only in the post flag. The pool starts a thread when none
 * is idle and reuses idle ones.
 */
package com.pelronor.hybird.md.engine.net.request;

import android.content.Context;

import com.pelronor.hybird.md.engine.net.AbstractRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests off the UI thread; their listeners are called on the main thread.
 */
public class RequestQueue {
    private static RequestQueue instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "md-request");
            // Daemon threads don't keep the process's JVM alive for pending requests.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * synchronized so that two first callers on different threads still share one instance.
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    /**
     * Sends the request as a GET.
     */
    public void add(AbstractRequest<?> request) {
        submit(request, false);
    }

    /**
     * Sends the request as a POST.
     */
    public void addPost(AbstractRequest<?> request) {
        submit(request, true);
    }

    private void submit(final AbstractRequest<?> request, final boolean post) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.run(post);
            }
        });
    }
}
