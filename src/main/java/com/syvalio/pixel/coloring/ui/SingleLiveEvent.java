/*
 * A LiveData that delivers each setValue at most once: setValue raises a pending flag, and the
 * wrapping observer clears it atomically before passing the value on. With several observers, only
 * the first one reached gets the value, and an observer added later gets nothing unless a value is
 * still pending.
 */
package com.syvalio.pixel.coloring.ui;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

  private final AtomicBoolean pending = new AtomicBoolean(false);

  @Override
  public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

    if (hasActiveObservers()) {
      Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
    }

    // Observe the internal MutableLiveData
    super.observe(owner, new Observer<T>() {
      @Override public void onChanged(T t) {
        if (pending.compareAndSet(true, false)) {
          observer.onChanged(t);
        }
      }
    });
  }

  @Override
  public void setValue(T t) {
    pending.set(true);
    super.setValue(t);
  }

  /**
   * Emits null, for events that carry no data.
   */
  public void send() {
    setValue(null);
  }
}
