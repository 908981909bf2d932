/*
 * Runs each submitted task on one background thread in submission order, so no two tasks overlap.
 */
package com.syvalio.pixel.coloring;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WorkerExecutor implements Executor {

    private final Executor executor;

    public WorkerExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }

}
