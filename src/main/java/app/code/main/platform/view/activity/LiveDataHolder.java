/*
 * Holds shared LiveData values, using a subclass whose update can post from any thread.
 */
package app.code.main.platform.view.activity;

import androidx.lifecycle.MutableLiveData;

/**
 * Values that screens publish for others to observe.
 */
public class LiveDataHolder {
    public final State<Boolean> dashboardState = new State<>();

    public static class State<T> extends MutableLiveData<T> {
        public void update(T value) {
            // Observers receive the value on the main thread; rapid successive updates may reach
            // them as only the last.
            postValue(value);
        }
    }
}
