/*
 * Shows an about screen whose text is set in a thin Roboto typeface, with two buttons: one opens a
 * dialog of third-party library license notices, the other a credits alert. onCreate sets the
 * layout, binds the three annotated views with ButterKnife, styles the text and attaches click
 * listeners that call showLicenseNotices and showCredits.
 */
package aboutus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalnotor.cabdigital.R;
import com.vstechlab.easyfonts.EasyFonts;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.BSD3ClauseLicense;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

public class AboutUs extends Activity {
    /**
     * Set by ButterKnife.bind in onCreate from the view with this id; null until then.
     */
    @Bind(R.id.licenseButton)
    Button licenseBtn;
    @Bind(R.id.aboutus_textview)
    TextView aboutus_textview;
    @Bind(R.id.creditsButton)
    Button creditsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        // Must follow setContentView, since binding looks the annotated views up in the inflated
        // layout, and the lines below dereference them.
        ButterKnife.bind(this);

        aboutus_textview.setTypeface(EasyFonts.robotoThin(this));

        // Opens the license notices dialog built in showLicenseNotices.
        licenseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLicenseNotices();
            }
        });

        creditsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AboutUs.this is the activity; a bare this here would be the listener.
                showCredits(AboutUs.this);
            }
        });

    }

    public void showLicenseNotices() {
        Notices notice = new Notices();
        notice.addNotice(new Notice("Butter Knife", "https://github.com/JakeWharton/butterknife", "Copyright 2013 Jake Wharton", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("Apache HttpComponents Client", "https://github.com/apache/httpclient", "Copyright 1999-2015 The Apache Software Foundation", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("CircularImageView", "https://github.com/Pkmmte/CircularImageView", "Copyright (c) 2014 Pkmmte Xeleon", new MITLicense()));
        notice.addNotice(new Notice("FloatingActionButton", "https://github.com/Clans/FloatingActionButton", "Copyright 2015 Dmytro Tarianyk", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("Android Form EditText", "https://github.com/vekexasia/android-edittext-validator", "Copyright (c) 2012 Andrea Baccega <me@andreabaccega.com>", new MITLicense()));
        notice.addNotice(new Notice("Parse SDK for Android", "https://github.com/ParsePlatform/Parse-SDK-Android", "Copyright (c) 2015-present, Parse, LLC.", new BSD3ClauseLicense()));
        notice.addNotice(new Notice("AppIntro", "https://github.com/PaoloRotolo/AppIntro", " Copyright 2015 Paolo Rotolo", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("merlin", "https://github.com/novoda/merlin", " Copyright 2014 Novoda Ltd", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("Android Material Design Icon Generator Plugin", "https://github.com/konifar/android-material-design-icon-generator-plugin", "Copyright 2014-2015 Yusuke Konishi", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("android-gif-drawable", "https://github.com/koral--/android-gif-drawable", "The GIFLIB distribution is Copyright (c) 1997 Eric S. Raymond", new MITLicense()));
        notice.addNotice(new Notice("RippleEffect", "https://github.com/traex/RippleEffect", "Copyright (c) 2014 Robin Chutaux", new MITLicense()));
        notice.addNotice(new Notice("EasyFonts", "https://github.com/vsvankhede/easyfonts", "Copyright 2015, Vijay Vankhede", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("6Wunderkinder SlidingLayer for Android", "https://github.com/wunderlist/android-sliding-layer-lib", "", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("Picasso", "https://github.com/square/picasso", "Copyright 2013 Square, Inc.", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("ion", "https://github.com/koush/ion", "Copyright 2013 Koushik Dutta (2013)", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("Shimmer for Android", "https://github.com/RomainPiel/Shimmer-android", "Copyright 2014 Romain Piel", new ApacheSoftwareLicense20()));
        notice.addNotice(new Notice("PinView", "https://github.com/DavidPizarro/PinView", "Copyright 2015 David Pizarro", new ApacheSoftwareLicense20()));

        // setIncludeOwnLicense(true) makes the dialog also list the license of the licenses-dialog
        // library itself.
        new LicensesDialog.Builder(AboutUs.this)
                .setNotices(notice)
                .setIncludeOwnLicense(true)
                .build()
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Shows a credits alert whose text comes from a string resource; with setCancelable(false),
     * back press and outside taps don't dismiss it, so the OK button is the only way to close it.
     */
    public void showCredits(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("CREDITS");
        alertDialogBuilder
                .setMessage(R.string.dilaog_credit)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // No cancel listener is set, so cancelling only dismisses the dialog.
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


}
