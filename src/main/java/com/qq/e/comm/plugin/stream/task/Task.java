/*
 * Each execute, run or runDelayed makes a Run that stays in a static set shared by all Tasks until
 * it ends, fails or is cancelled, which is how cancel(tag) reaches runs of any Task. next takes
 * the step at an index, and dispatch runs it on the pool or posts it to the main looper, then
 * calls next with the following index. So one run's steps go in order, though each may land on a
 * different thread. Several runs of one Task can be in flight at once, all sharing its step list.
 */
package com.qq.e.comm.plugin.stream.task;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.plugin.stream.tools.AdLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * A chain of steps built once (begin, then, filter, zip, onError) and run for each input with
 * execute, run or runDelayed. Each step runs on a background thread unless runOn names the main
 * thread for it. A filter that answers false ends that run; an exception goes to the next onError
 * at or after its step and ends that run; a null result is passed on. Runs and timers of a tag
 * are dropped by cancel(tag), for every Task of that tag.
 */
public class Task<I, O> {
    public static final int BACKGROUND_THREAD = 0;
    public static final int MAIN_THREAD = 1;

    /**
     * Runs MAIN_THREAD steps and runDelayed timers; cancel removes pending timers from it by their
     * Runnable.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * One unbounded cached pool for every Task, with daemon threads so idle workers don't hold up
     * JVM exit.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ad-task");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Guarded by synchronizing on the set itself; a run leaves it on reaching the end, stopping at
     * a filter, failing or being cancelled.
     */
    private static final Set<Run> RUNS = new HashSet<>();

    /**
     * Read by index as each run advances, so build the whole chain before the first run starts.
     */
    private final List<Step> steps = new ArrayList<>();
    /**
     * Copied into each Run when it starts; changing it later leaves earlier runs under the old
     * tag.
     */
    private String tag;

    /**
     * A zip step also sets second and combiner; for a filter step the result is only a gate, and
     * the step's input flows on.
     */
    private static class Step {
        TaskFunction<Object, Object> function;
        TaskFunction<Object, Object> second;
        TaskCombiner<Object, Object, Object> combiner;
        TaskFunction<Exception, Void> onError;
        boolean filter;
        int thread = BACKGROUND_THREAD;
    }

    private static class Run {
        final String tag;
        /**
         * Volatile because cancel sets it on the caller's thread while pool and main threads read
         * it.
         */
        volatile boolean cancelled;
        Runnable timer;

        Run(String tag) {
            this.tag = tag;
        }
    }

    public Task() {
    }

    public Task(TaskFunction<I, O> function) {
        begin(function);
    }

    public <R> Task<I, R> begin(TaskFunction<? super I, R> function) {
        return add(function, false);
    }

    public <R> Task<I, R> then(TaskFunction<? super O, R> function) {
        return add(function, false);
    }

    /**
     * The result is tested with Boolean.TRUE.equals, so null counts as false.
     */
    public Task<I, O> filter(TaskFunction<? super O, Boolean> function) {
        return add(function, true);
    }

    /** Runs both functions on the step's input at once, then joins their results. */
    @SuppressWarnings("unchecked")
    public <A, B, R> Task<I, R> zip(TaskFunction<? super O, A> first, TaskFunction<? super O, B> second,
                                    TaskCombiner<A, B, R> combiner) {
        // The first branch becomes the step's main function; the second branch and the combiner
        // are hung on that same step.
        Task<I, R> task = add(first, false);
        Step step = steps.get(steps.size() - 1);
        step.second = (TaskFunction<Object, Object>) second;
        step.combiner = (TaskCombiner<Object, Object, Object>) combiner;
        return task;
    }

    /** Handles an exception of the last step, or of any earlier step without a handler of its own. */
    public Task<I, O> onError(TaskFunction<Exception, Void> handler) {
        // Needs a step first, or steps.get(-1) throws; a second call replaces the handler. With
        // steps 0, 1 and 2 and a handler only on step 2, an exception in step 0 reaches that
        // handler.
        steps.get(steps.size() - 1).onError = handler;
        return this;
    }

    public Task<I, O> tag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Names the thread of the last step: MAIN_THREAD or BACKGROUND_THREAD. */
    public Task<I, O> runOn(int thread) {
        // On a zip step this moves only the combiner; both branches still run on the pool.
        steps.get(steps.size() - 1).thread = thread;
        return this;
    }

    public void execute(I input) {
        // Registered before the first step starts, so a cancel(tag) right after execute still
        // stops it.
        Run run = new Run(tag);
        synchronized (RUNS) {
            RUNS.add(run);
        }
        next(run, 0, input);
    }

    public void run() {
        execute(null);
    }

    public void runDelayed(long delayMillis) {
        // The run joins RUNS at once, so a cancel before the delay removes the timer and no step
        // runs; once fired, step 0 is dispatched from the main thread.
        final Run run = new Run(tag);
        run.timer = new Runnable() {
            @Override
            public void run() {
                next(run, 0, null);
            }
        };
        synchronized (RUNS) {
            RUNS.add(run);
        }
        MAIN.postDelayed(run.timer, delayMillis);
    }

    /** Drops the pending runs and timers of the tag; a null tag means the untagged ones. */
    public static void cancel(String tag) {
        synchronized (RUNS) {
            for (Run run : new ArrayList<>(RUNS)) {
                if (tag == null ? run.tag == null : tag.equals(run.tag)) {
                    // A step already running still finishes, but dispatch, next and fail check
                    // this flag, so nothing after it runs and no error handler is called.
                    run.cancelled = true;
                    if (run.timer != null) {
                        MAIN.removeCallbacks(run.timer);
                    }
                    RUNS.remove(run);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <R> Task<I, R> add(TaskFunction<?, ?> function, boolean filter) {
        Step step = new Step();
        step.function = (TaskFunction<Object, Object>) function;
        step.filter = filter;
        steps.add(step);
        return (Task<I, R>) (Task<?, ?>) this;
    }

    private void next(final Run run, final int index, final Object input) {
        if (run.cancelled) {
            return;
        }
        // With two steps, step 1's result arrives here at index 2; the run ends normally and that
        // result is dropped.
        if (index == steps.size()) {
            end(run);
            return;
        }
        final Step step = steps.get(index);
        if (step.combiner == null) {
            dispatch(step.thread, run, index, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return step.function.apply(input);
                }
            }, input);
            return;
        }
        // A pool thread waits on the branches, so neither the caller nor the main thread blocks.
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Future<Object> first = BACKGROUND.submit(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            return step.function.apply(input);
                        }
                    });
                    // The second branch runs on this waiting thread while the first runs on
                    // another pool thread; first.get then waits, so the combiner always has both
                    // results.
                    final Object second = step.second.apply(input);
                    final Object firstResult = first.get();
                    dispatch(step.thread, run, index, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            return step.combiner.combine(firstResult, second);
                        }
                    }, input);
                } catch (ExecutionException e) {
                    // Unwraps so the handler sees the first branch's own exception, not the
                    // ExecutionException; a thrown Error stays wrapped.
                    fail(run, index, e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
                } catch (Exception e) {
                    fail(run, index, e);
                }
            }
        });
    }

    /**
     * input is the step's own input, kept so that a passing filter can hand it on unchanged.
     */
    private void dispatch(int thread, final Run run, final int index, final Callable<Object> work,
                          final Object input) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (run.cancelled) {
                    return;
                }
                Object result;
                try {
                    result = work.call();
                } catch (Exception e) {
                    fail(run, index, e);
                    return;
                }
                if (!steps.get(index).filter) {
                    next(run, index + 1, result);
                } else if (Boolean.TRUE.equals(result)) {
                    next(run, index + 1, input);
                } else {
                    // A false, null or non-Boolean filter result ends the run quietly, with no
                    // error handler called.
                    end(run);
                }
            }
        };
        if (thread == MAIN_THREAD) {
            MAIN.post(runnable);
        } else {
            BACKGROUND.execute(runnable);
        }
    }

    /**
     * Ends the run, then calls at most one handler, the first at index or later. With none, or
     * when the handler itself throws, the exception is only logged, and the run never goes on.
     */
    private void fail(Run run, int index, Exception e) {
        if (run.cancelled) {
            return;
        }
        end(run);
        for (int i = index; i < steps.size(); i++) {
            TaskFunction<Exception, Void> handler = steps.get(i).onError;
            if (handler != null) {
                try {
                    handler.apply(e);
                } catch (Exception again) {
                    AdLog.error("Task", "error handler failed: " + again);
                }
                return;
            }
        }
        AdLog.error("Task", "unhandled: " + e);
    }

    private static void end(Run run) {
        synchronized (RUNS) {
            RUNS.remove(run);
        }
    }
}
