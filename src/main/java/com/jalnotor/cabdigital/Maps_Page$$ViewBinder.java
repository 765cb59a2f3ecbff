/*
 * Copies ten views from a layout into the matching fields of a Maps_Page, and sets those fields
 * back to null on unbind. ButterKnife.bind(this) in Maps_Page.onCreate runs bind, so every
 * annotated field holds its view before onCreate goes on to use it.
 */
package com.jalnotor.cabdigital;

import android.view.View;

import butterknife.ButterKnife;

public class Maps_Page$$ViewBinder<T extends Maps_Page> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls looks the view up by id under source and then casts it to the field's
   * declared type. The quoted string names the field in the error ButterKnife raises when the id
   * is missing or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aboutus_fab, "field 'aboutus_fab'");
    target.aboutus_fab = finder.castView(view, R.id.aboutus_fab, "field 'aboutus_fab'");
    view = finder.findRequiredView(source, R.id.myprofile_fab, "field 'myprofile_fab'");
    target.myprofile_fab = finder.castView(view, R.id.myprofile_fab, "field 'myprofile_fab'");
    view = finder.findRequiredView(source, R.id.sos_fab, "field 'sos_fab'");
    target.sos_fab = finder.castView(view, R.id.sos_fab, "field 'sos_fab'");
    view = finder.findRequiredView(source, R.id.share_fab, "field 'share_fab'");
    target.share_fab = finder.castView(view, R.id.share_fab, "field 'share_fab'");
    view = finder.findRequiredView(source, R.id.slidingLayer1, "field 'slidingLayer'");
    target.slidingLayer = finder.castView(view, R.id.slidingLayer1, "field 'slidingLayer'");
    view = finder.findRequiredView(source, R.id.vpPager, "field 'vpPager'");
    target.vpPager = finder.castView(view, R.id.vpPager, "field 'vpPager'");
    view = finder.findRequiredView(source, R.id.signout_button, "field 'signout_button'");
    target.signout_button = finder.castView(view, R.id.signout_button, "field 'signout_button'");
    view = finder.findRequiredView(source, R.id.signout_text, "field 'signout_text'");
    target.signout_text = finder.castView(view, R.id.signout_text, "field 'signout_text'");
    view = finder.findRequiredView(source, R.id.shimmer_tv, "field 'shimmerTextView'");
    target.shimmerTextView = finder.castView(view, R.id.shimmer_tv, "field 'shimmerTextView'");
    view = finder.findRequiredView(source, R.id.shimmer_tv2, "field 'shimmerTextView2'");
    target.shimmerTextView2 = finder.castView(view, R.id.shimmer_tv2, "field 'shimmerTextView2'");
  }

  /**
   * Clears the same ten fields that bind sets, so the target no longer holds the views. It looks
   * nothing up, so it works even if bind failed partway.
   */
  @Override public void unbind(T target) {
    target.aboutus_fab = null;
    target.myprofile_fab = null;
    target.sos_fab = null;
    target.share_fab = null;
    target.slidingLayer = null;
    target.vpPager = null;
    target.signout_button = null;
    target.signout_text = null;
    target.shimmerTextView = null;
    target.shimmerTextView2 = null;
  }
}
