package task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.ExecutionException;

/**
 * Headless fragment, kept across activity recreation, that runs one {@link Task} on a background
 * thread and hands its progress and result to the hosting activity, which implements
 * {@link TaskListener}. A result that arrives while the host is detached or not resumed is kept
 * and delivered once the host is resumed again.
 */
public final class AsyncTaskFragment<T> extends Fragment {

    private static final String TAG = "AsyncCommandFragment";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskListener<T> listener;
    private Thread worker;
    /** Counts started runs, so a cancelled run's late reports are dropped. */
    private int generation;
    private boolean running;
    private boolean hasPendingResult;
    private TaskResult<T> pendingResult;

    public AsyncTaskFragment() {
    }

    /** The fragment under the tag "AsyncCommandFragment", added when absent. */
    @SuppressWarnings("unchecked")
    public static <T> AsyncTaskFragment<T> from(FragmentManager fm) {
        Fragment existing = fm.findFragmentByTag(TAG);
        if (existing instanceof AsyncTaskFragment) {
            return (AsyncTaskFragment<T>) existing;
        }
        AsyncTaskFragment<T> fragment = new AsyncTaskFragment<T>();
        fm.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = context instanceof TaskListener ? (TaskListener<T>) context : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        deliverPendingResult();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /** Runs the task on a background thread. */
    public void start(Task<T> task) {
        if (worker != null) {
            worker.interrupt();
        }
        final int run = ++generation;
        running = true;
        hasPendingResult = false;
        pendingResult = null;
        task.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // The task may keep changing its own object, so a copy is handed over.
                final Progress copy = progress == null ? null : new Progress(progress.current, progress.max);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run == generation && running && listener != null) {
                            listener.onProgress(copy);
                        }
                    }
                });
            }
        });
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final TaskResult<T> result = runTask(task);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (run == generation && running) {
                            worker = null;
                            finish(result);
                        }
                    }
                });
            }
        }, "AsyncTaskFragment");
        worker.start();
    }

    /** True from the start of a task until its result is delivered. */
    public boolean isRunning() {
        return running;
    }

    /** Interrupts the running task and delivers a null result; its own result is dropped. */
    public void cancel() {
        if (!running) {
            return;
        }
        generation++;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        finish(null);
    }

    /** A null return means the task was interrupted. */
    private static <T> TaskResult<T> runTask(Task<T> task) {
        try {
            return new TaskResult<T>(task.execute(), null);
        } catch (ExecutionException e) {
            return new TaskResult<T>(null, e);
        } catch (InterruptedException e) {
            return null;
        } catch (RuntimeException e) {
            return new TaskResult<T>(null, new ExecutionException(e));
        }
    }

    private void finish(TaskResult<T> result) {
        running = false;
        if (listener != null && isResumed()) {
            listener.onComplete(result);
        } else {
            hasPendingResult = true;
            pendingResult = result;
        }
    }

    private void deliverPendingResult() {
        if (hasPendingResult && listener != null) {
            TaskResult<T> result = pendingResult;
            hasPendingResult = false;
            pendingResult = null;
            listener.onComplete(result);
        }
    }
}
