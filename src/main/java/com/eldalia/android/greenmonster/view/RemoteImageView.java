package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import com.eldalia.android.greenmonster.ImageFetcher;
import com.eldalia.android.greenmonster.R;

import java.net.MalformedURLException;

/**
 * A view that loads an image from a given remote URL and displays it. Note that
 * being an animator, this view cycles between 3 views: A progress indicator
 * (0), the image itself (1), and an error indicator (2).
 */
public class RemoteImageView extends ViewAnimator {
	/** ViewAnimator index of the Progress Indicator. */
    private static final int IDX_LOADING = 0;
    /** ViewAnimator index of the actual image view. */
    private static final int IDX_IMAGE = 1;
    /** ViewAnimator index of the error indicator view. */
    private static final int IDX_ERROR = 2;
    /** Size of the progress indicator. */
    private static final int PROGRESS_BAR_SIZE = 40;

    /** This class' name for logging. */
    private static final String LOG_TAG = RemoteImageView.class.getSimpleName();

    /** The basic states of this view. */
    private static enum State { 
    	/**
    	 * NEW and LOADING share the progress child, so a view that has never been given a URL
    	 * shows the spinner rather than the error image.
    	 */
    	NEW {
    		public int getIndex() { return IDX_LOADING; } 
    	}, 
    	LOADING {
    		public int getIndex() { return IDX_LOADING; } 
    	}, 
    	READY {
    		public int getIndex() { return IDX_IMAGE; } 
    	}, 
    	ERROR {
    		public int getIndex() { return IDX_ERROR; } 
    	};
    	
    	/** @return The index of this state's view. */
        public abstract int getIndex();
    };

    /** Progress indicator. */
    private ProgressBar _progress;
    /** The actual image display. */
    private ImageView _imageView;
    /** Container for the drop shadow feature.  */
    private FrameLayout _shadowHost = null;
    /** Drop shadow view. */
    private ImageView _dropShadow = null;;

    /** The View element to display for errors. */
    private ImageView _errorView = null;
    /** Whether to include a drop shadow. */
    private boolean _useShadow = false;
    /** Whether to pass in the image's aspect to the loaded ImageView. */
    private boolean _preserveAspect = false;

    /** URL of the currently displayed image. */
    private String _url = null;
    /** Current state of this view. */
    private State _state = State.NEW;

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RemoteImageView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Creates a new view with the option of including a drop shadow.
     * 
     * @param includeShadow If true, this creates a drop shadow.
     */
    public RemoteImageView(Context context, boolean includeShadow) {
    	super(context);
    	_useShadow = includeShadow;
    	init(context, null);
    }

    /**
     * Do initialization based on attributes.
     * 
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
    	// -1 means no ratio was given; the ratio is applied only when both width and height come
    	// from the attributes.
    	int width = -1;
    	int height = -1;
    	if(attrs != null) {
	    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RemoteImageView);
	    	_useShadow = a.getBoolean(R.styleable.RemoteImageView_shadow, false);
	    	_preserveAspect = a.getBoolean(R.styleable.RemoteImageView_preserveAspect, false);
	    	if (_preserveAspect) {
		    	width = a.getInt(R.styleable.RemoteImageView_ratioWidth, -1);
		    	height = a.getInt(R.styleable.RemoteImageView_ratioHeight, -1);
	    	}
	    	a.recycle();
    	}

        this.setTag(RemoteImageView.class.getSimpleName());
        addProgress(context);
        // Children must be added in index order (progress, image, error) because updateState
        // selects a child by its position.
        addImageView(context, attrs);
        // Applied after the image view exists so it can reach an AspectRatioImageView.
        if (width != -1 && height != -1) {
        	setImageRatioComponents(width, height);
        }
        addError(context);
        updateState(State.NEW);
    }

    /**
     * Update the state and move to the appropriate view.
     * 
     * @param state The new state of this view.
     */
	private void updateState(State state) {
		_state = state;
		setDisplayedChild(_state.getIndex());
	    // The shown child is laid out right away at the current size, with the bottom inset by
	    // twice the top padding.
	    if(this.getDisplayedChild() == IDX_ERROR ||
	       this.getDisplayedChild() == IDX_IMAGE) {
	    	int paddingTop = getPaddingTop();
		    int left = getPaddingLeft();
		    int right = this.getWidth() - getPaddingRight();
		    int bottom = this.getHeight() - (paddingTop * 2);
		    this.getChildAt(this.getDisplayedChild()).layout(left, paddingTop, right, bottom);
	    }
	    this.requestLayout();
	}

    /** Add progress indicator as the initial view. */
	private void addProgress(Context context) {
        _progress = new ProgressBar(context);
        _progress.setIndeterminate(true);
        // The size is given straight to LayoutParams, so it is in pixels, not dp.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(PROGRESS_BAR_SIZE, PROGRESS_BAR_SIZE);
        flp.gravity = Gravity.CENTER;
        this.addView(_progress, IDX_LOADING, flp);
	}

	/** Create and add the image view and its container. */
	private void addImageView(Context context, AttributeSet attrs) {
		// With a shadow, position 1 holds a FrameLayout with the shadow under the image; the 2px
		// paddings on each offset the image from the shadow.
		if(_useShadow) {
	        _shadowHost = new FrameLayout(context);
	        _shadowHost.setTag("Shadow+Image holder");
	        this.addView(_shadowHost, IDX_IMAGE, new FrameLayout.LayoutParams(
	        		FrameLayout.LayoutParams.FILL_PARENT,
	        		FrameLayout.LayoutParams.FILL_PARENT));

	        _dropShadow = new ImageView(context);
	        _dropShadow.setImageDrawable(context.getResources().getDrawable(R.drawable.drop_shadow));
    		_dropShadow.setPadding(2, 2, 0, 0);
    		_dropShadow.setScaleType(ImageView.ScaleType.FIT_XY);
    		_dropShadow.setTag("drop shadow");
    		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT,
    				FrameLayout.LayoutParams.FILL_PARENT);
    		layoutParams.gravity = Gravity.CENTER;
    		_shadowHost.addView(_dropShadow, 0, layoutParams);
    		
    		if(!_preserveAspect) {
		        _imageView = new ImageView(context);
		        _imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		} else {
    			// Only this branch passes attrs on, so an AspectRatioImageView inside the shadow
    			// host can read its own attributes.
    			_imageView = new AspectRatioImageView(context, attrs );
    		}
    		_imageView.setTag("actual image");
    		_imageView.setPadding(0, 0, 2, 2);
    		layoutParams = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT,
    				FrameLayout.LayoutParams.FILL_PARENT);
    		layoutParams.gravity = Gravity.CENTER;
    		_shadowHost.addView(_imageView, 1, layoutParams);
		} else {
    		if(!_preserveAspect) {
		        _imageView = new ImageView(context);
		        _imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    			// add with LayoutParams
	    		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
	    				FrameLayout.LayoutParams.FILL_PARENT,
	    				FrameLayout.LayoutParams.FILL_PARENT);
		        flp.gravity = Gravity.CENTER;
		        this.addView(_imageView, IDX_IMAGE, flp);
    		} else {
    			_imageView = new AspectRatioImageView(context);
    			// add with LayoutParams
	    		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
	    				FrameLayout.LayoutParams.FILL_PARENT,
	    				FrameLayout.LayoutParams.WRAP_CONTENT);
		        flp.gravity = Gravity.CENTER;
		        this.addView(_imageView, IDX_IMAGE, flp);
    		}
		}
		this.getLoadedRoot().setVisibility(View.VISIBLE);
	}

	/*
	 * Recreates the image view after a layout option changes.
	 */
	private void reloadImage() {
		// The child at the image index (the image view or its shadow holder) is removed, and attrs
		// are not passed again when the view is rebuilt.
		this.removeViewAt(IDX_IMAGE);
		this.addImageView(getContext(), null);
	}
	
	/** Add view to display when image loading fails. */
	private void addError(Context context) {
		_errorView = new ImageView(this.getContext());
		_errorView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		_errorView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.no_image));
		this.addView(_errorView, IDX_ERROR, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
	        	FrameLayout.LayoutParams.FILL_PARENT));
	}
    
	/*
	 * Pass image ratio components to image view.
	 */
	public void setImageRatioComponents(int width, int height) {
		if (_imageView instanceof AspectRatioImageView) {
			((AspectRatioImageView) _imageView).setRatioComponents(width, height);
		}
		// Logged whether or not the image view uses an aspect ratio.
		Log.w(LOG_TAG, "*settingImageRatioComponents to " + width + " by " + height);
		this.requestLayout();
	}

	/*
	 * Sets the image to display.
	 * 
	 * @param d The drawable to display. 
	 */
	private void setImageDrawable(Drawable d) {
		_imageView.setImageDrawable(d);
	}
	
	/** Tell if showing shadow version, or vanilla version. */
	private View getLoadedRoot() {
		return _useShadow ? _shadowHost : _imageView;
	}
	
	/** @return The current image's URL. */
	public String getUrl() {
		return _url;
	}
	
	/**
	 * Sets the URL of the image to load and starts loading it.
	 * 
	 * @param url The image URL.
	 */
	public void setUrl(String url) {
		// A null URL always moves to ERROR and clears the current one; a URL equal to the current
		// one is ignored, so it is not fetched again.
		if (url == null || _url == null || !url.equals(_url)) {
			if (url == null) {
				_url = null;
				updateState(State.ERROR);
			} else {
				// The new URL is stored before loading so that callbacks for earlier requests see
				// a mismatch and do nothing.
				_url = url;
				updateState(State.LOADING);
				load();
			}
		}
	}
	
    private void load() {
    	if (_url == null) {
    		updateState(State.ERROR);
    	}
    	Drawable cachedImage = null;
    	// The URL is captured here; a result whose URL no longer equals _url is only logged, which
    	// keeps a late response from overwriting a newer image.
    	final String url = _url;
        try { 
        	cachedImage = ImageFetcher.getInstance().loadImage(url, 
        					new ImageFetcher.ImageLoadedListener() {
								
								@Override
								public void imageLoaded(BitmapDrawable imageDrawable) {
									if (url.equals(_url)) {
										setImageDrawable(imageDrawable);
										updateState(State.READY);
										// Setting the same params again forces a new layout pass
										// for the new drawable.
										_imageView.setLayoutParams(_imageView.getLayoutParams());
									} else {
										Log.w(ImageFetcher.LOG_TAG, "imageFetcher.ImageLoadedListener.imageLoaded() --> but starting url (" + url + ") didn't match current _url(" + _url + ")!");
									}
								}
								
								@Override
								public void imageFailed() {
									if (url.equals(_url)) {
										Log.e(ImageFetcher.LOG_TAG, "image failed: " + url);
										setImageDrawable(null);
										updateState(State.ERROR);
									} else {
										Log.w(ImageFetcher.LOG_TAG, "imageFetcher.ImageLoadedListener.imageFailed() --> but starting url (" + url + ") didn't match current _url(" + _url + ")!");
									}
								}
							}
        	);
        } catch (MalformedURLException e) {
        	// A malformed URL is never fetched, so it shows the error image.
        	Log.e(LOG_TAG, "Got malformed URL exception when trying to load image from " + _url, e);
        	updateState(State.ERROR);
        }
        
        // A non-null return is a cached image, shown at once without waiting for the listener.
        if (cachedImage != null) {
        	setImageDrawable(cachedImage);
        	updateState(State.READY);
        }
	}

	public boolean isUseShadow() {
		return _useShadow;
	}

	public void setUseShadow(boolean useShadow) {
		// Rebuilding happens only when the value really changes.
		if (_useShadow != useShadow) {
			this._useShadow = useShadow;
			reloadImage();
		}
	}

	public boolean isPreserveAspect() {
		return _preserveAspect;
	}

	public void setPreserveAspect(boolean preserveAspect) {
		if (_preserveAspect != preserveAspect) {
			this._preserveAspect = preserveAspect;
			reloadImage();
		}
	}

}
