/*
 * Keeps a Play review manager and the ReviewInfo from one review-flow request across configuration
 * changes; once dismissed, it neither requests nor returns one.
 */
package com.syvalio.pixel.coloring.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.play.core.review.ReviewInfo;

public class ReviewViewModel extends ViewModel {

  private final com.google.android.play.core.review.ReviewManager reviewManager;
  private boolean dismissed;
  private ReviewInfo reviewInfo;

  public ReviewViewModel(com.google.android.play.core.review.ReviewManager reviewManager) {
    this.reviewManager = reviewManager;
    dismissed = false;
    reviewInfo = null;
  }

  public ReviewInfo getReviewInfo() {
    // Null until the asynchronous request succeeds, and null after dismiss.
    return dismissed ? null : reviewInfo;
  }

  public com.google.android.play.core.review.ReviewManager getReviewManager() {
    return reviewManager;
  }

  public void dismiss() {
    dismissed = true;
  }

  public void requestReview() {
    if (!dismissed && reviewInfo == null) {
      // The result arrives later in the task's callback; a failed request leaves reviewInfo null,
      // so a later call can try again.
      reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          // We can get the ReviewInfo object
          reviewInfo = task.getResult();
        }
      });
    }
  }

  /**
   * Factory for ReviewViewModel that takes the review manager as an argument
   */
  public static class ReviewViewModelFactory implements ViewModelProvider.Factory {

    private final com.google.android.play.core.review.ReviewManager reviewManager;

    public ReviewViewModelFactory(com.google.android.play.core.review.ReviewManager reviewManager) {
      this.reviewManager = reviewManager;
    }

    /**
     * Needed because the default factory cannot pass a constructor argument; any requested class
     * gets a ReviewViewModel.
     */
    @Override public <T extends ViewModel> T create(Class<T> modelClass) {
      //noinspection unchecked
      return (T) new ReviewViewModel(reviewManager);
    }
  }
}
