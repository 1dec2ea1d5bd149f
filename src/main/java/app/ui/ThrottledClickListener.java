package app.ui;

import android.view.View;

/**
 * The enabled flag is static, so one accepted click blocks every throttled listener until the
 * delay ends.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * Задержка между кликами в миллисекундах
     */
    private long delayMillis = 200;

    /**
     * Глобальное состояние разрешения кликов
     */
    static boolean enabled = true;

    // Runnable для разблокировки кликов
    private static final Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (enabled) {
            // The flag is cleared before the callback, so clicks made inside it are ignored.
            enabled = false;
            v.postDelayed(enableRunnable, delayMillis);
            onThrottledClick(v);
        }
    }

    /**
     * Вызывается при разрешённом клике
     */
    public abstract void onThrottledClick(View v);
}
