/*
 * Stand-in for in.xiandan.countdowntimer's OnCountDownTimerListener (library not served): the ticks of a
 * CountDownTimerSupport with the milliseconds left, its end, and its cancellation by stop().
 */
package in.xiandan.countdowntimer;

public interface OnCountDownTimerListener {
    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}
