package com.lormevio.nets;

/**
 * 后台线程等待请求结果的令牌。
 * A worker thread parks in {@link #awaitResult()}; the request callback wakes it through setResult,
 * and onDestroy, a newer request or an error wakes it through cancel. Every call of setResult and
 * cancel notifies, and a later result overwrites an earlier one.
 *
 * @param <T> 结果类型
 */
public class AsyncToken<T> {

    private volatile boolean mCanceled;
    private volatile T mResult;

    /**
     * 保存结果并唤醒等待的线程
     */
    public synchronized void setResult(T result) {
        mResult = result;
        notifyAll();
    }

    /**
     * Waits until a result is stored or the token is cancelled; returns at once when that came
     * before the call.
     */
    public synchronized void awaitResult() throws InterruptedException {
        while (mResult == null && !mCanceled) {
            wait();
        }
    }

    public T getResult() {
        return mResult;
    }

    /**
     * 取消令牌并唤醒等待的线程。可重复调用。
     */
    public synchronized void cancel() {
        mCanceled = true;
        notifyAll();
    }

    /**
     * Marks the token finished without throwing; isCanceled() is true afterwards.
     */
    public void cancelNoException() {
        cancel();
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
