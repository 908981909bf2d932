package com.syvalio.pixel.coloring.ui;

import android.util.Log;

import androidx.lifecycle.s;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that hands each value out once. A value set before an observer arrives, or kept across
 * a configuration change, is not delivered again.
 */
public class SingleLiveEvent<T> extends androidx.lifecycle.r<T> {

  private final AtomicBoolean pending = new AtomicBoolean(false);

  @Override
  public void g(androidx.lifecycle.k owner, final s<? super T> observer) {

    // There is one pending flag, so only the first observer to run after each value gets it.
    if (f()) {
      Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
    }

    // Observe the internal MutableLiveData
    super.g(owner, new s<T>() {
      @Override public void a(T t) {
        if (pending.compareAndSet(true, false)) {
          observer.a(t);
        }
      }
    });
  }

  @Override
  public void m(T t) {
    // The flag must be set before it is handed to the superclass so the wrapped observer sees it
    // as pending.
    pending.set(true);
    super.m(t);
  }

  public void send() {
    m(null);
  }
}
