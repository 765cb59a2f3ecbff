/*
 * Connects the six annotated view fields of Login_Activity to views in its layout, and later
 * clears them. bind finds each required view by resource ID through the ButterKnife finder, casts
 * it to the field's declared type and assigns it to the target. unbind sets the same six fields
 * back to null.
 */
package com.jalnotor.cabdigital;

import android.view.View;

import butterknife.ButterKnife;

public class Login_Activity$$ViewBinder<T extends Login_Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when no view has this ID, so the layout must contain all six IDs.
    // The quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.forgotPassword_textview, "field 'forgotPassword_textview'");
    target.forgotPassword_textview = finder.castView(view, R.id.forgotPassword_textview, "field 'forgotPassword_textview'");
    view = finder.findRequiredView(source, R.id.signin_button, "field 'signIn_button'");
    target.signIn_button = finder.castView(view, R.id.signin_button, "field 'signIn_button'");
    view = finder.findRequiredView(source, R.id.register_login_button, "field 'register_button'");
    target.register_button = finder.castView(view, R.id.register_login_button, "field 'register_button'");
    view = finder.findRequiredView(source, R.id.email_id_et, "field 'emailId_et'");
    target.emailId_et = finder.castView(view, R.id.email_id_et, "field 'emailId_et'");
    view = finder.findRequiredView(source, R.id.password_et, "field 'password_et'");
    target.password_et = finder.castView(view, R.id.password_et, "field 'password_et'");
    view = finder.findRequiredView(source, R.id.loginTextView, "field 'loginTextView'");
    target.loginTextView = finder.castView(view, R.id.loginTextView, "field 'loginTextView'");
  }

  /**
   * Drops the target's references to the bound views. The field set matches bind one for one.
   */
  @Override public void unbind(T target) {
    target.forgotPassword_textview = null;
    target.signIn_button = null;
    target.register_button = null;
    target.emailId_et = null;
    target.password_et = null;
    target.loginTextView = null;
  }
}
