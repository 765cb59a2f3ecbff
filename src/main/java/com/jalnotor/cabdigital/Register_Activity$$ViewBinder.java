/*
 * Connects the registration screen's fields to the views in its inflated layout, with one required
 * lookup per field, and clears those fields again on unbind. ButterKnife.bind on a
 * Register_Activity reaches bind here. That call has to come after the layout is set, because
 * every lookup searches the given source.
 */
package com.jalnotor.cabdigital;

import android.view.View;

import butterknife.ButterKnife;

public class Register_Activity$$ViewBinder<T extends Register_Activity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds the view by id in source and then casts it to the type of the target
   * field. findRequiredView fails with an error quoting the description string when the id is
   * absent. A layout missing any of these fifteen ids therefore stops binding at that field, and
   * the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.female_checkbox, "field 'female_chkbox'");
    target.female_chkbox = finder.castView(view, R.id.female_checkbox, "field 'female_chkbox'");
    view = finder.findRequiredView(source, R.id.male_checkbox, "field 'male_chkbox'");
    target.male_chkbox = finder.castView(view, R.id.male_checkbox, "field 'male_chkbox'");
    view = finder.findRequiredView(source, R.id.emailId_et, "field 'email_et'");
    target.email_et = finder.castView(view, R.id.emailId_et, "field 'email_et'");
    view = finder.findRequiredView(source, R.id.firstname_et, "field 'firstname_et'");
    target.firstname_et = finder.castView(view, R.id.firstname_et, "field 'firstname_et'");
    view = finder.findRequiredView(source, R.id.lastname_et, "field 'lastname_et'");
    target.lastname_et = finder.castView(view, R.id.lastname_et, "field 'lastname_et'");
    view = finder.findRequiredView(source, R.id.dateofbirth_et, "field 'dateofbirth_et'");
    target.dateofbirth_et = finder.castView(view, R.id.dateofbirth_et, "field 'dateofbirth_et'");
    view = finder.findRequiredView(source, R.id.mobilenumber_et, "field 'mobilenumber_et'");
    target.mobilenumber_et = finder.castView(view, R.id.mobilenumber_et, "field 'mobilenumber_et'");
    view = finder.findRequiredView(source, R.id.username_et, "field 'username_et'");
    target.username_et = finder.castView(view, R.id.username_et, "field 'username_et'");
    view = finder.findRequiredView(source, R.id.password_et, "field 'password_et'");
    target.password_et = finder.castView(view, R.id.password_et, "field 'password_et'");
    view = finder.findRequiredView(source, R.id.register_button, "field 'register_button'");
    target.register_button = finder.castView(view, R.id.register_button, "field 'register_button'");
    // The description string names the Java field, showPassword_Chkbox, while the lookup uses the
    // layout id, showpassword_checkbox. Only the id decides which view is found.
    view = finder.findRequiredView(source, R.id.showpassword_checkbox, "field 'showPassword_Chkbox'");
    target.showPassword_Chkbox = finder.castView(view, R.id.showpassword_checkbox, "field 'showPassword_Chkbox'");
    view = finder.findRequiredView(source, R.id.country_code_et, "field 'countrycode_et'");
    target.countrycode_et = finder.castView(view, R.id.country_code_et, "field 'countrycode_et'");
    view = finder.findRequiredView(source, R.id.sos_et, "field 'sos_et'");
    target.sos_et = finder.castView(view, R.id.sos_et, "field 'sos_et'");
    view = finder.findRequiredView(source, R.id.t_c_text, "field 'tc_text'");
    target.tc_text = finder.castView(view, R.id.t_c_text, "field 'tc_text'");
    view = finder.findRequiredView(source, R.id.registerText, "field 'registerText'");
    target.registerText = finder.castView(view, R.id.registerText, "field 'registerText'");
  }

  /**
   * Sets every field that bind filled back to null, in the same order, so the activity no longer
   * refers to its views after unbinding. Any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.female_chkbox = null;
    target.male_chkbox = null;
    target.email_et = null;
    target.firstname_et = null;
    target.lastname_et = null;
    target.dateofbirth_et = null;
    target.mobilenumber_et = null;
    target.username_et = null;
    target.password_et = null;
    target.register_button = null;
    target.showPassword_Chkbox = null;
    target.countrycode_et = null;
    target.sos_et = null;
    target.tc_text = null;
    target.registerText = null;
  }
}
