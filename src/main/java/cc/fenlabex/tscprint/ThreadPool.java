package cc.fenlabex.tscprint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for the printer: opening the port and the label jobs run one after another in
 * the order they are added, so a label is never sent before the port it waits for is open, and two
 * labels never mix on the socket.
 */
public class ThreadPool {

    /**
     * Created on first use. The synchronized getter ensures that only one instance, and so only
     * one worker thread, exists.
     */
    private static ThreadPool threadPool;
    /**
     * The thread is never shut down, so it lives as long as the process.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    public void addTask(Runnable runnable) {
        executor.execute(runnable);
    }
}
