/*
 * A horizontal carousel of promo cells that pages by itself, with dot stacks on either side
 * counting the pages before and after the current one. reloadIfEmpty starts a background load when
 * the list is empty, and each promo is appended as it arrives. On success the cells are rebuilt,
 * the dots reset and the loaded listener called; on failure the list is cleared. Auto-flipping is
 * a delayed runnable posted on this view, paused and restarted by touches, cell focus and dot
 * clicks.
 */
package com.eldalia.android.revision3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.eldalia.android.greenmonster.API;
import com.eldalia.android.greenmonster.model.Promo;
import com.eldalia.android.greenmonster.util.IOperationResult;
import com.eldalia.android.greenmonster.util.IProgressListener;
import com.eldalia.android.revision3.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.jasonfry.android.tools.ui.SwipeView;

public class PromoSwipeView extends LinearLayout {

  /**
   * Milliseconds between automatic page changes, since postDelayed takes its delay in
   * milliseconds.
   */
  private static final long FLIP_DELAY = 8000;

  /**
   * A no-op listener, so the view can call its loaded listener without null checks;
   * setOnLoadedListener falls back to it when given null.
   */
  private static final OnLoadedListener DEFAULT_ON_LOADED_LISTENER = new OnLoadedListener() {

    public void onLoaded() {
      // Do nothing
    }

    public void loadFailed() {
      // Do nothing
    }

  };

  public interface OnLoadedListener {
    public void onLoaded();

    public void loadFailed();
  }

  private static final OnActivateListener DEFAULT_ON_ACTIVATE_LISTENER = new OnActivateListener() {

    public void onActivate(Promo promo) {
      // Do nothing
    }

  };

  public interface OnActivateListener {
    public void onActivate(Promo promo);
  }

  private SwipeView _swipeView;
  private DotStack _leftStack;
  private DotStack _rightStack;
  private List<Promo> _promos;
  private Runnable _flipRunnable;
  private boolean _loading = false;
  private OnLoadedListener _onLoadedListener = DEFAULT_ON_LOADED_LISTENER;
  private OnActivateListener _onActivateListener = DEFAULT_ON_ACTIVATE_LISTENER;

  /**
   * Direction of the next automatic flip. FlipRunnable reverses it at either end, so pages run
   * back and forth rather than wrapping around.
   */
  private boolean _flippingLeft = true;

  public PromoSwipeView(Context context) {
    super(context);

    _promos = new ArrayList<Promo>();

    init(context);
  }

  public PromoSwipeView(Context context, AttributeSet attributes) {
    super(context, attributes);

    _promos = new ArrayList<Promo>();

    init(context);
  }

  public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
    if (onLoadedListener != null) {
      this._onLoadedListener = onLoadedListener;
    } else {
      this._onLoadedListener = DEFAULT_ON_LOADED_LISTENER;
    }
  }

  public void setOnActivateListener(OnActivateListener onActivateListener) {
    if (onActivateListener != null) {
      this._onActivateListener = onActivateListener;
    } else {
      this._onActivateListener = DEFAULT_ON_ACTIVATE_LISTENER;
    }
  }

  public List<Promo> getPromos() {
    return _promos;
  }

  /**
   * The list is kept by reference, not copied. Its cells replace the earlier ones in the swipe view.
   */
  public void setPromos(List<Promo> promos) {
    _promos = promos;

    refillPromos();
    initDotStacks();
  }

  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.widget_promo_swipeview, this, true);

    _swipeView = (SwipeView) findViewById(R.id.swipeview);
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    // Each page is as wide as the default display.
    _swipeView.setPageWidth(display.getWidth());
    _swipeView.setFocusable(true);
    _swipeView.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
      @Override
      public void onPageChanged(int oldPage, int newPage) {
        // Page numbers outside the promo list are ignored. For 5 promos and new page 2, leftCount
        // is 5 - (5 - 2) = 2 and rightCount is 5 - 1 - 2 = 2.
        if (newPage >= 0 && newPage < PromoSwipeView.this._promos.size()) {
          int leftCount = PromoSwipeView.this._promos.size() - (PromoSwipeView.this._promos.size() - newPage);
          int rightCount = PromoSwipeView.this._promos.size() - 1 - newPage;
          PromoSwipeView.this._leftStack.setCount(leftCount);
          PromoSwipeView.this._rightStack.setCount(rightCount);
        }
      }
    });

    _leftStack = (DotStack) findViewById(R.id.left_stack);
    _leftStack.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stopping before the scroll and restarting after it gives a full FLIP_DELAY wait after
        // the click; on the first page the click only restarts the timer.
        stopFlipping();
        int index = _swipeView.getCurrentPage();
        if (index > 0) {
          _swipeView.smoothScrollToPage(index - 1);
        }
        startFlipping();
      }
    });
    _rightStack = (DotStack) findViewById(R.id.right_stack);
    _rightStack.setRightSided(true);
    _rightStack.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        stopFlipping();
        int index = _swipeView.getCurrentPage();
        if (index < _swipeView.getPageCount() - 1) {
          _swipeView.smoothScrollToPage(index + 1);
        }
        startFlipping();
      }
    });
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // A press pauses flipping and a release restarts it with a full delay, while a cancel leaves
    // it stopped. The return value is left to the superclass, so this handling does not change
    // which view gets the touch.
    switch (ev.getAction()) {
    case MotionEvent.ACTION_DOWN:
      stopFlipping();
      break;
    case MotionEvent.ACTION_UP:
      startFlipping();
      break;
    case MotionEvent.ACTION_CANCEL:
      stopFlipping();
      break;
    }

    return super.onInterceptTouchEvent(ev);
  }

  /**
   * Sets the dots for the first page: none on the left and one per remaining promo on the right,
   * so 4 promos give 0 and 3, while an empty or one-item list gives 0 and 0.
   */
  private void initDotStacks() {
    _leftStack.setCount(0);
    _rightStack.setCount(0);

    if (_promos.size() > 1) {
      _rightStack.setCount(_promos.size() - 1);
    }
  }

  /**
   * Starts a load only when none is running and no promos are held, and returns whether it did.
   * _loading stays true until onPostExecute, so repeated calls during a load do nothing.
   */
  public boolean reloadIfEmpty() {
    if (!_loading && _promos.isEmpty()) {
      _loading = true;
      new LoadPromosTask().execute();
      return true;
    }

    return false;
  }

  private final class LoadPromosTask extends AsyncTaskEx<Void, Promo, IOperationResult> {

    @Override
    protected IOperationResult doInBackground(Void... params) {
      // Runs off the UI thread. Each promo the API reports goes through publishProgress, so that
      // onProgressUpdate appends it on the UI thread.
      return API.get().getPromos(new IProgressListener<Promo>() {

        public void publishProgress(Promo update) {
          LoadPromosTask.this.publishProgress(update);
        }
      });
    }

    @Override
    protected void onProgressUpdate(Promo... values) {
      _promos.add(values[0]);
    }

    @Override
    protected void onPostExecute(IOperationResult result) {
      _loading = false;
      if (result.isGood()) {
        promosLoaded();
      } else {
        promosFailed();
      }
    }
  }

  public void startFlipping() {
    // Removing the previous runnable before posting a new one leaves at most one flip chain
    // pending, and every start waits a full FLIP_DELAY.
    stopFlipping();

    _flipRunnable = new FlipRunnable();
    postDelayed(_flipRunnable, PromoSwipeView.FLIP_DELAY);
  }

  public void stopFlipping() {
    if (_flipRunnable != null) {
      removeCallbacks(_flipRunnable);
    }
  }

  private class FlipRunnable implements Runnable {

    @Override
    public void run() {
      // With no cells nothing scrolls and the runnable does not repost itself, so flipping ends
      // until startFlipping is called again.
      if (_swipeView.getChildContainer().getChildCount() > 0) {
        int currentPage = _swipeView.getCurrentPage();
        int newPage;

        // Example with 3 pages: starting on page 0 while flipping left, it turns and goes to 1,
        // then to 2, then turns at 2 and goes back to 1.
        if (_flippingLeft) {
          if (currentPage > 0) {
            newPage = currentPage - 1;
          } else {
            _flippingLeft = false;
            newPage = currentPage + 1;
          }
        } else {
          if (currentPage < _promos.size() - 1) {
            newPage = currentPage + 1;
          } else {
            _flippingLeft = true;
            newPage = currentPage - 1;
          }
        }

        _swipeView.smoothScrollToPage(newPage);

        // Reposting the same instance keeps the chain going, and stopFlipping can still cancel it
        // because _flipRunnable refers to this instance.
        postDelayed(this, PromoSwipeView.FLIP_DELAY);
      }
    }

  }

  private void refillPromos() {
    // Old cells are dropped and one cell per promo is added in list order, so page i shows promo
    // i.
    _swipeView.getChildContainer().removeAllViews();
    for (int i = 0; i < _promos.size(); i++) {
      // index and promo are copied into final locals so each cell's listeners keep their own
      // position and promo.
      final int index = i;
      final Promo promo = _promos.get(i);
      PromoCell cellView = new PromoCell(getContext());
      cellView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT));
      cellView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          _onActivateListener.onActivate(promo);
        }
      });
      cellView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          // A focused cell pauses flipping and sets the dots for its own position, with the same
          // counts as the page listener; losing focus restarts flipping.
          if (hasFocus) {
            stopFlipping();

            int leftCount = PromoSwipeView.this._promos.size() - (PromoSwipeView.this._promos.size() - index);
            int rightCount = PromoSwipeView.this._promos.size() - 1 - index;
            _leftStack.setCount(leftCount);
            _rightStack.setCount(rightCount);
          } else {
            startFlipping();
          }
        }
      });

      _swipeView.addView(cellView, i);
      cellView.setPromo(promo);
    }
    requestLayout();
  }

  private void promosLoaded() {
    refillPromos();

    initDotStacks();

    _onLoadedListener.onLoaded();
  }

  private void promosFailed() {
    stopFlipping();
    // Promos published before the failure are dropped, so reloadIfEmpty loads them all again.
    _promos.clear();

    _onLoadedListener.loadFailed();
  }
}
