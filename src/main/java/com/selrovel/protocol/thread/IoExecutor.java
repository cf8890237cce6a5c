package com.selrovel.protocol.thread;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs file and network work off the caller's thread: one background thread takes the tasks one
 * after another, in the order they were given.
 */
public class IoExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "io-executor");
            // does not keep the process alive
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Unique tasks that are queued and not started yet.
     */
    private final Set<Task> waiting = Collections.synchronizedSet(new HashSet<Task>());

    /**
     * Queues the task. A unique task that is still waiting in the queue is not queued twice.
     */
    public void execute(final Task task) {
        if (task.unique && !waiting.add(task)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waiting.remove(task);
                Thread thread = Thread.currentThread();
                thread.setName("io-executor " + task.name);
                try {
                    task.run();
                } finally {
                    thread.setName("io-executor");
                }
            }
        });
    }

    /**
     * A unit of work; the name is shown as the thread name while it runs.
     */
    public static abstract class Task {

        final String name;
        final boolean unique;

        public Task(String name) {
            this(name, false);
        }

        /**
         * @param unique true if executing the task again while it still waits is ignored
         */
        public Task(String name, boolean unique) {
            this.name = name;
            this.unique = unique;
        }

        public abstract void run();
    }
}
