/*
 * Fills and clears the three view fields of an AboutUs activity: bind looks each required view up
 * by id in the source, casts it and stores it in the target, and unbind sets the same fields back
 * to null.
 */
package aboutus;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnotor.cabdigital.R;

public class AboutUs$$ViewBinder<T extends AboutUs> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised if this view is missing.
    view = finder.findRequiredView(source, R.id.aboutus_textview, "field 'aboutus_textview'");
    target.aboutus_textview = finder.castView(view, R.id.aboutus_textview, "field 'aboutus_textview'");
    view = finder.findRequiredView(source, R.id.licenseButton, "field 'licenseBtn'");
    target.licenseBtn = finder.castView(view, R.id.licenseButton, "field 'licenseBtn'");
    view = finder.findRequiredView(source, R.id.creditsButton, "field 'creditsBtn'");
    target.creditsBtn = finder.castView(view, R.id.creditsButton, "field 'creditsBtn'");
  }

  @Override public void unbind(T target) {
    target.aboutus_textview = null;
    target.licenseBtn = null;
    target.creditsBtn = null;
  }
}
