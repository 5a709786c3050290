/*
 * Shows one promo as a cell: an inflated layout holding a remote image, a text label set in a
 * typeface loaded from assets, and a button view. The cell's click and focus listener setters hand
 * the listener to the button, so callers attaching listeners to the cell react to the button only.
 * setPromo stores the promo and fills the image with its REAL image URL and the label with its
 * name. A null promo is stored but leaves the shown content as it was.
 */
package com.eldalia.android.revision3.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldalia.android.greenmonster.model.Promo;
import com.eldalia.android.greenmonster.view.RemoteImageView;
import com.eldalia.android.revision3.R;

public class PromoCell extends FrameLayout {

  private Promo _promo;
  private RemoteImageView _image;
  private TextView _text;
  private View _button;

  public PromoCell(Context context) {
    super(context);
    init(context);
  }

  public PromoCell(Context context, AttributeSet attributes) {
    super(context, attributes);
    init(context);
  }

  /**
   * Both constructors end here. Inflating with attachToRoot true adds the layout's views as
   * children of this cell, so the findViewById lookups below must come after it.
   */
  private void init(Context context) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.widget_promo_cell, this, true);

    _image = (RemoteImageView) findViewById(R.id.image);
    _image.setPreserveAspect(true);
    _button = findViewById(R.id.button);
    _text = (TextView) findViewById(R.id.text);

    Typeface tf = Typeface.createFromAsset(context.getAssets(),getResources().getString(R.string.gotham_medium));
    _text.setTypeface(tf);

  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    _button.setOnClickListener(l);
  }

  @Override
  public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
    _button.setOnFocusChangeListener(l);
  }

  public Promo getPromo() {
    return _promo;
  }

  public void setPromo(Promo promo) {
    // The reference comparison skips reloading the image and text when the same promo object is
    // set again.
    if (promo != _promo) {
      _promo = promo;
      update();
    }
  }

  private void update() {
    if (_promo != null) {
      _image.setUrl(_promo.getImageUrls().get(Promo.Image.REAL));
      _text.setText(_promo.getName());
    }
  }
}
