/*
 * Holds gallery state shared by the activity's fragments: two DAO-backed drawing lists chosen by
 * the hide-complete flag, a preview image loader, and one-shot events for spending coins and
 * opening a drawing. A tap goes to onDrawingClicked, which either asks for coins or emits the
 * drawing's id. confirmPurchase unlocks the drawing and emits its id with the interstitial turned
 * off for that one opening.
 */
package com.syvalio.pixel.coloring.ui;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.syvalio.pixel.coloring.AppDatabase;
import com.syvalio.pixel.coloring.DrawingRepository;
import com.syvalio.pixel.coloring.ImageCache;
import com.syvalio.pixel.coloring.model.Drawing;
import com.syvalio.pixel.coloring.model.DrawingDao;

import java.util.List;

import kotlin.jvm.functions.Function1;

public class GalleryViewModel extends AndroidViewModel {

  /**
   * Starts with no value, so drawings and works emit nothing until setHideComplete is called; one
   * call switches both lists.
   */
  private MutableLiveData<Boolean> hideCompleteLiveData = new MutableLiveData<>();
  private DrawingRepository drawingRepository;
  private LiveData<List<Drawing>> drawings;
  private LiveData<List<Drawing>> works;
  private ImageCache drawingLoader;

  /**
   * Single-delivery events, so an observer that subscribes again after a rotation does not reopen
   * a dialog or drawing.
   */
  private SingleLiveEvent<SpendCoinDialogFragment2.SpendRequest> spendEvent = new SingleLiveEvent<>();
  private SingleLiveEvent<Long> selectedDrawIdEvent = new SingleLiveEvent<>();
  private DrawingDao drawingDao;
  /**
   * True by default; only confirmPurchase turns it off, and enableInterstitial turns it back on
   * when GalleryFragment opens the drawing.
   */
  private boolean interstitialEnabled = true;

  public GalleryViewModel(Application application) {
    super(application);

    drawingDao = AppDatabase.getInstance(application).drawingDao();
    drawingRepository = DrawingRepository.getInstance(AppDatabase.getInstance(application));
    drawingLoader = ImageCache.getInstance(getPicturesDirectory(application), application);

    // Each hide-complete value switches to a different DAO query: true gives observeIncomplete, false
    // gives observeRecent.
    drawings = Transformations.switchMap(hideCompleteLiveData, new Function1<Boolean, LiveData<List<Drawing>>>() {

      @Override public LiveData<List<Drawing>> invoke(Boolean input) {
        if (input) {
          return drawingDao.observeIncomplete();
        } else {
          return drawingDao.observeRecent();
        }
      }
    });
    // true gives observeWorksIncompleteFirst, false gives observeWorks.
    works = Transformations.switchMap(hideCompleteLiveData, new Function1<Boolean, LiveData<List<Drawing>>>() {
      @Override public LiveData<List<Drawing>> invoke(Boolean input) {
        if (input) {
          return drawingDao.observeWorksIncompleteFirst();
        } else {
          return drawingDao.observeWorks();
        }
      }
    });
  }

  /**
   * The app's own external Pictures folder, used as the root of the ImageCache.
   */
  public static String getPicturesDirectory(Context context) {
    return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
  }

  public void enableInterstitial() {
    interstitialEnabled = true;
  }

  public LiveData<List<Drawing>> getDrawings() {
    return drawings;
  }

  public ImageCache getDrawingLoader() {
    return drawingLoader;
  }

  public SingleLiveEvent<Long> getSelectedDrawIdEvent() {
    return selectedDrawIdEvent;
  }

  public SingleLiveEvent<SpendCoinDialogFragment2.SpendRequest> getSpendEvent() {
    return spendEvent;
  }

  public LiveData<List<Drawing>> getWorks() {
    return works;
  }

  /**
   * Hidden drawings cost 10 coins and locked ones cost 15; the hidden check wins when both are
   * true. Any other drawing opens with no cost.
   */
  public void onDrawingClicked(final Drawing drawing) {
    // Locked drawings have to be paid for with coins before opening
    if (drawing.isHidden()) {
      spendEvent.setValue(
          new SpendCoinDialogFragment2.SpendRequest(drawing.getId(), 10));
    } else if (drawing.isLocked()) {
      spendEvent.setValue(
          new SpendCoinDialogFragment2.SpendRequest(drawing.getId(), 15));
    } else {
      selectedDrawIdEvent.setValue(drawing.getId());
    }
  }

  public void setHideComplete(boolean hideComplete) {
    hideCompleteLiveData.setValue(hideComplete);
  }

  /**
   * GalleryFragment calls this on a first launch and calls loadUpdates once the data-loaded flag
   * is set.
   */
  public void loadTemplates() {
    drawingRepository.loadTemplates();
  }

  public void loadUpdates() {
    drawingRepository.loadUpdates();
  }

  public void confirmPurchase(SpendCoinDialogFragment2.SpendRequest request) {
    // Cleared before setValue because setValue delivers to active observers at once, and
    // GalleryFragment's observer reads this flag then to skip the interstitial.
    interstitialEnabled = false;
    drawingRepository.unlockTemplate(request.drawId);
    selectedDrawIdEvent.setValue(request.drawId);
  }

  public boolean isInterstitialEnabled() {
    return interstitialEnabled;
  }
}
