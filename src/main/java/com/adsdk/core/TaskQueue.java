/*
 * Runs ad load tasks in parallel, limited by a fair semaphore of maxParallel permits, and stops at
 * the first successful load. Each start after the first in a run is delayed 200 ms per start index
 * on a scheduler and then runs on a cached thread pool. Each task reports through a ResultGuard,
 * which forwards the first outcome, frees the permit, and then either dispatches more pending
 * tasks or, on the first success, drops them. onComplete fires once per run, when the finished
 * count equals the enqueued count and the queue is empty.
 */
package com.adsdk.core;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskQueue {

    public static class Task2 {
        public final BaseAd adRequest;

        public Task2(BaseAd adRequest) {
            this.adRequest = adRequest;
        }

        public void run(TaskCallback callback) {
            AdLog.logDebug("Task run " + adRequest);
            // A throw from load() is logged and reported as a failure here, not rethrown, so
            // runTask's catch never sees it.
            try {
                adRequest.load(new BaseAd.BaseAdListener() {

                    @Override
                    public void onAdLoaded(BaseAd Task) {
                        AdLog.logDebug("Task onAdLoaded " + Task.getAdUnitId() + " run Layers " + Task.getAdType());
                        callback.onLoaded(Task);
                    }

                    @Override
                    public void onAdFailed(BaseAd Task, String errorMessage) {
                        AdLog.logDebug("Task onAdLoadFailed " + Task.getAdUnitId() + " Layers " + Task.getAdType());
                        callback.onFailed(Task, errorMessage);
                    }
                });
            } catch (Throwable e) {
                AdLog.logDebug(e.getMessage());
                callback.onFailed(adRequest, e.getMessage());
            }
        }
    }

    // ===== 状态 =====
    public final Queue<Task2> pendingTasks = new ConcurrentLinkedQueue<>(); // 待处理队列
    public final AtomicBoolean stopped = new AtomicBoolean(false);                 // 是否停止
    public final Semaphore permits;                                                // 并发许可证
    public final ExecutorService executor = Executors.newCachedThreadPool();       // 线程池
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(); // 调度器
    public final AtomicInteger startCount = new AtomicInteger(0);                 // 启动计数器
    public TaskCallback callback;
    public final long delayStepMillis = 200; // 每步延迟时间

    public final AtomicBoolean completed = new AtomicBoolean(false);               // 防止重复回调
    public final AtomicInteger activeCount = new AtomicInteger(0);                // 活跃任务计数
    public final AtomicInteger completedCount = new AtomicInteger(0);             // 完成任务计数

    /**
     * One guard per task run; the finished flag makes only the first of onLoaded or onFailed
     * count, so a late load after a timeout failure neither repeats the callback nor frees a
     * second permit.
     */
    public class ResultGuard implements TaskCallback {
        public final AtomicBoolean finished = new AtomicBoolean();
        public final TaskCallback delegate;
        public final Runnable onDone;

        public ResultGuard(TaskCallback delegate, Runnable onDone) {
            this.delegate = delegate;
            this.onDone = onDone;
        }

        @Override
        public void onLoaded(BaseAd request) {
            if (finished.compareAndSet(false, true)) {
                delegate.onLoaded(request);
                // The compareAndSet returns true only for the first success since reset; that
                // winner clears the pending tasks and skips onDone. Later successes find stopped
                // already set, and their onDone (dispatchPending) returns at once.
                boolean casFailed = stopped.compareAndSet(false, true);
                if (casFailed) {
                    // 清理pending任务
                    cancelPendingTasks(request);
                }

                // 无论是否成功，都要释放资源和更新计数
                permits.release();
                onTaskFinished(request, null);
                if (!casFailed){
                    onDone.run();
                }

            }
        }

        @Override
        public void onFailed(BaseAd request, String message) {
            if (finished.compareAndSet(false, true)) {
                delegate.onFailed(request, message);
                // 失败只需要释放资源和更新计数，继续处理队列
                permits.release();
                onTaskFinished(request, message);
                onDone.run();
            }
        }

        /**
         * The guard never forwards onComplete; completion reaches the outer callback only through
         * checkCompletion.
         */
        @Override
        public void onComplete(BaseAd request, String message) {
        }
    }

    // ===== 构造 =====
    public TaskQueue(int maxParallel) {
        // Fair mode gives permits to blocked acquirers in arrival order.
        this.permits = new Semaphore(maxParallel, true);
    }

    // ===== 对外接口 =====
    public void enqueue(List<Task2> tasks) {
        if (tasks == null || tasks.isEmpty()) return;
        // After a stop, new tasks are dropped without being counted.
        if (stopped.get()) return;

        pendingTasks.addAll(tasks);

        // 更新活跃任务计数
        activeCount.addAndGet(tasks.size());

        // 立即尝试分发任务
        dispatchAll();
    }

    public void start(List<Task2> tasks, TaskCallback callback) {
        // The callback is set first, then reset clears the counters and the stop flag; an empty
        // list completes at once with a null request.
        this.callback = callback;
        reset();
        if (tasks == null || tasks.isEmpty()) {
            checkCompletion(null,"Task is empty");
            return;
        }
        enqueue(tasks);
    }

    // ===== 内部分发逻辑 =====
    public final void dispatchAll() {
        // 持续分发直到无法再分发（许可证不足或队列为空）
        int availablePermits = permits.availablePermits();
        // Example: with maxParallel 3 and 5 tasks, three start at 0, 200 and 400 ms, and the other
        // two wait for a freed permit.
        for (int i = 0; i < availablePermits; i++) {
            if (!dispatchNext()) {
                break; // 分发失败，停止继续尝试
            }
        }
    }

    public final void dispatchPending() {
        if (stopped.get()) {
            return;
        }

        int availablePermits = permits.availablePermits();
        int pendingSize = pendingTasks.size();

        int toDispatch = Math.min(availablePermits, pendingSize);
        for (int i = 0; i < toDispatch; i++) {
            if (!dispatchNext()) {
                break; // 分发失败，停止继续尝试
            }
        }
    }

    public final boolean dispatchNext() {
        if (stopped.get()) {
            return false;
        }

        if (pendingTasks.isEmpty()) {
            return false;
        }


        try {
            // This blocks if another thread took the permit after availablePermits was read.
            permits.acquire();

            Task2 t = pendingTasks.poll();
            if (t == null) {
                // Another thread can empty the queue between the isEmpty check and poll, so the
                // permit is handed back.
                permits.release();
                return false;
            }

            int index = startCount.getAndIncrement();
            // startCount grows across the whole run, so the fourth start (index 3) waits 600 ms
            // even when it is dispatched after an earlier task has finished.
            long delay = index >= 1 ? index * delayStepMillis : 0;
            Runnable task = () -> runTask(t);
            if (delay > 0) {
                scheduler.schedule(() -> execute(task), delay, TimeUnit.MILLISECONDS);
            } else {
                executor.execute(task);
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void execute(Runnable task) {
        executor.execute(task);
    }

    private void runTask(Task2 t) {
        try {
            // Task2.run already catches throws from load; this catch covers anything else escaping
            // run, releasing the permit and counting the task like a failure.
            t.run(new ResultGuard(callback, this::dispatchPending));
        } catch (Throwable e) {
            AdLog.logDebug("Task execution error: " + e.getMessage());
            permits.release();
            onTaskFinished(t.adRequest, "Task execution error");
            dispatchPending();
        }
    }

    public final void reset() {
        completed.set(false);
        stopped.set(false);
        startCount.set(0);
        pendingTasks.clear();
        activeCount.set(0);
        completedCount.set(0);
    }

    // 清理pending任务
    public final void cancelPendingTasks(BaseAd request) {
        // Example: 5 enqueued, 3 dispatched, and the first success leaves 2 pending, so
        // activeCount drops to 3. The winner's own onTaskFinished and the two in-flight results
        // then bring completedCount to 3.
        int remainingTasks = pendingTasks.size();
        pendingTasks.clear();
        // 调整活跃任务计数（减去被清除的任务）
        activeCount.addAndGet(-remainingTasks);

        if (activeCount.get() == completedCount.get()) {
            checkCompletion(request,"cancel Pending Tasks");
        }
    }

    public final void onTaskFinished(BaseAd request, String message) {
        completedCount.incrementAndGet();
        if (activeCount.get() == completedCount.get()) {
            checkCompletion(request, message);
        }
    }

    public final synchronized void checkCompletion(BaseAd request, String message) {
        AdLog.logDebug("Checking completion - Active: " + activeCount.get() + ", Completed: " + completedCount.get() + ", Queue: " + pendingTasks.size());
        // The synchronized check plus the completed flag let at most one onComplete fire per run.
        if (activeCount.get() == completedCount.get() && pendingTasks.isEmpty() && !completed.getAndSet(true)) {
            AdLog.logDebug("All tasks completed, triggering callback");
            callback.onComplete(request, message);
        }
    }

    public interface TaskCallback {
        void onLoaded(BaseAd request);

        void onFailed(BaseAd request, String message);

        void onComplete(BaseAd request, String message);
    }
}
