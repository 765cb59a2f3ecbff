/*
 * Connects the shimmer text view and the two image views of MainSplashScreen to their layout views
 * by resource ID, and nulls them on unbind. bind uses findRequiredView, so each of the three IDs
 * must exist in the inflated layout. castView then assigns each view as its field's declared type.
 */
package com.jalnotor.cabdigital;

import android.view.View;

import butterknife.ButterKnife;

public class MainSplashScreen$$ViewBinder<T extends MainSplashScreen> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.poweredByShimmerTextview, "field 'textview_shimmer'");
    target.textview_shimmer = finder.castView(view, R.id.poweredByShimmerTextview, "field 'textview_shimmer'");
    view = finder.findRequiredView(source, R.id.traqueeTextImage, "field 'traqueeTextImage'");
    target.traqueeTextImage = finder.castView(view, R.id.traqueeTextImage, "field 'traqueeTextImage'");
    view = finder.findRequiredView(source, R.id.cabdigital_logo, "field 'cabdigitalLogo'");
    target.cabdigitalLogo = finder.castView(view, R.id.cabdigital_logo, "field 'cabdigitalLogo'");
  }

  /**
   * Clears exactly the three fields that bind set.
   */
  @Override public void unbind(T target) {
    target.textview_shimmer = null;
    target.traqueeTextImage = null;
    target.cabdigitalLogo = null;
  }
}
