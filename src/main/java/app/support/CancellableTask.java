package app.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * A task run on a worker thread whose result is handed to the main thread, in the shape of
 * AsyncTask: doInBackground (or runInBackground) on the worker, then onPostExecute (or onResult)
 * on the main thread unless the task was cancelled. Each task runs on its own pooled thread, so a
 * long polling loop does not hold up other tasks.
 */
public abstract class CancellableTask<Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public enum State {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static Handler mainHandler;

	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled;
	private FutureTask<Object> future;

	protected Object doInBackground(Object... params) {
		return runInBackground(params);
	}

	protected Result runInBackground(Object... params) {
		return null;
	}

	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		onResult((Result) result);
	}

	protected void onResult(Result result) {
	}

	public final CancellableTask<Result> execute(final Object... params) {
		if (status != Status.PENDING) {
			throw new IllegalStateException("task already started");
		}
		status = Status.RUNNING;
		synchronized (CancellableTask.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		future = new FutureTask<Object>(new Callable<Object>() {
			@Override
			public Object call() {
				final Object result;
				try {
					result = doInBackground(params);
				} catch (final RuntimeException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							status = Status.FINISHED;
							if (!cancelled) {
								throw e;
							}
						}
					});
					throw e;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						status = Status.FINISHED;
						if (!cancelled) {
							onPostExecute(result);
						}
					}
				});
				return result;
			}
		});
		executor.execute(future);
		return this;
	}

	public final void start() {
		execute();
	}

	/** False when the task has already finished. onPostExecute is not called after this. */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		boolean result = future == null || future.cancel(mayInterruptIfRunning);
		status = Status.FINISHED;
		return result;
	}

	public final Status getStatus() {
		return status;
	}

	public final State getState() {
		return State.valueOf(status.name());
	}
}
