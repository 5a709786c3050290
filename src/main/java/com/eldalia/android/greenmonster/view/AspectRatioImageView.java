package com.eldalia.android.greenmonster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import com.eldalia.android.greenmonster.R;

/**
 * Sizes itself to the largest box of a fixed aspect ratio that fits the parent's constraint; the
 * ratio comes from explicit components if both are set, otherwise from the drawable's intrinsic
 * size.
 */
public class AspectRatioImageView extends SVGImageView {
    private static final String LOG_TAG = AspectRatioImageView.class.getSimpleName();
    
    /**
     * Marks a ratio component as unset; a value of -1 from XML or setRatioComponents is therefore
     * treated as not provided.
     */
    private static final int DEFAULT_RATIO_COMPONENT = -1;
    
    // component data used to describe our aspect ratio
    private int _widthRatioComponent = DEFAULT_RATIO_COMPONENT;
    private int _heightRatioComponent = DEFAULT_RATIO_COMPONENT;
    
    public AspectRatioImageView(Context context) {
        super(context);
        init(context, null);
        // Called after init so the ImageView also keeps the drawable's bounds in line with the
        // measured box.
        setAdjustViewBounds(true);
    }
    
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        setAdjustViewBounds(true);
    }
    
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        setAdjustViewBounds(true);
    }
    
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);

            // width ratio component
            int num = a.getInt(R.styleable.AspectRatioImageView_ratioWidth, DEFAULT_RATIO_COMPONENT);
            // Only overwrite when the attribute was actually present, keeping the unset marker
            // otherwise.
            if (num != DEFAULT_RATIO_COMPONENT) {
                _widthRatioComponent = num;
            }

            // height ratio component
            num = a.getInt(R.styleable.AspectRatioImageView_ratioHeight, DEFAULT_RATIO_COMPONENT);
            if (num != DEFAULT_RATIO_COMPONENT) {
                _heightRatioComponent = num;
            }

            // The TypedArray must be recycled after reading; it is not touched again afterwards.
            a.recycle();
        }
    }
    
    /**
     * Does not request a new layout, so the new ratio shows up only on the next measure pass.
     */
    public void setRatioComponents(int widthRatioComponent, int heightRatioComponent) {
        _widthRatioComponent = widthRatioComponent;
        _heightRatioComponent = heightRatioComponent;
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Custom sizing needs either both ratio components or a drawable; with neither, the normal
        // ImageView measurement is used.
        if ((_widthRatioComponent == DEFAULT_RATIO_COMPONENT || _heightRatioComponent == DEFAULT_RATIO_COMPONENT)
             && getDrawable() == null) {
            // we need _something_ to base our layout on, so let's not do anything special
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        
        // Used only for the log line below.
        String widthMeasureSpecString = getMeasureSpecString(widthMeasureSpec);
        String heightMeasureSpecString = getMeasureSpecString(heightMeasureSpec);
        
        // calculate the aspect ratio of our parental constraint
        int parentWidthConstraint = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeightConstraint = MeasureSpec.getSize(heightMeasureSpec);
        // A height constraint of 0, as UNSPECIFIED specs often carry, makes this Infinity (or NaN
        // when both are 0), so an UNSPECIFIED height takes the width branch below.
        float parentAspectRatio = ((float)parentWidthConstraint / (float)parentHeightConstraint);
        
        // how we size ourselves depends on some criteria
        //   first determine the height and width components from which we will
        //   derive our desired aspect ratio
        //   if not explicitly provided, we'll rely on the intrinsic values from our contents
        int arWidth;
        int arHeight;
        // If only one component is set, both are ignored and the drawable's intrinsic size is used
        // instead.
        if (_widthRatioComponent != DEFAULT_RATIO_COMPONENT && _heightRatioComponent != DEFAULT_RATIO_COMPONENT) {
            arWidth = _widthRatioComponent;
            arHeight = _heightRatioComponent;
        } else {
            Drawable drawable = getDrawable();
            arWidth = drawable.getIntrinsicWidth();
            arHeight = drawable.getIntrinsicHeight();
        }
        
        // Intrinsic sizes of -1 (no intrinsic size) or 0 give a negative, infinite or NaN ratio
        // here.
        float targetAspectRatio = ((float)arWidth / (float)arHeight);
        int width;
        int height;
        
        // now that we have a parental constraint, and a target aspect ratio,
        //   calculate our own width and height based on the target aspect ratio
        //   and the parental constraint
        if (targetAspectRatio > parentAspectRatio || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // image is wider than the aspect ratio
            // so we scale to the width, and figure out the height from there
            width = parentWidthConstraint;
            // Example: parent 480x800 and ratio 16:9 gives ratio 1.78 > 0.6, so width 480 and
            // height ceil(480*9/16) = 270.
            height = (int)Math.ceil( ((double)width * arHeight / (double)arWidth) );
        } else {
            // image is taller than the aspect ratio
            // so we scale to the height, and figure out the width from there
            height = parentHeightConstraint;
            width = (int)Math.ceil( ((double)height * arWidth / (double)arHeight) );
        }
        
        // Logs at info level on every measure pass.
        Log.i(LOG_TAG, "[" + hashCode() + "]" +
                "   W:" + widthMeasureSpecString +
                ", H:" + heightMeasureSpecString + "[" + parentAspectRatio + "]" +
                ",   intrinsic: " + arWidth + "x" + arHeight + "[" + targetAspectRatio + "]" +
                ",    target: " + width + "x" + height);
        
        // we pretty much have a handle on what we want our bounds to be
        setMeasuredDimension(width, height);
    }
    
    /**
     * Formats a measure spec as "MODE (size)", for example "EXACTLY (480)".
     */
    private String getMeasureSpecString(int measureSpec) {
        String string = "";
        
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        
        if (mode == MeasureSpec.AT_MOST) {
            string += "AT_MOST";
        } else if (mode == MeasureSpec.EXACTLY) {
            string += "EXACTLY";
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            string += "UNSPECIFIED";
        } else {
            string += "___";
        }
        
        string += " (" + size + ")";
        
        return string;
    }
}
