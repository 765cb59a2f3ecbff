// Stand-in for dpizarro PinView: a row of one-digit EditText boxes; once every box holds a digit the
// OnCompleteListener gets the digits in box order.
package com.dpizarro.pinview.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PinView extends LinearLayout {
    public interface OnCompleteListener {
        void onComplete(boolean completed, String pinResults);
    }

    private final List<EditText> boxes = new ArrayList<EditText>();
    private OnCompleteListener onCompleteListener;

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    /** Replaces the boxes with the ones the settings describe. */
    public void setSettings(PinViewSettings settings) {
        removeAllViews();
        boxes.clear();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < settings.numberPinBoxes; i++) {
            if (i > 0 && settings.split.length() > 0) {
                TextView split = new TextView(getContext());
                split.setText(settings.split);
                addView(split);
            }
            addView(newBox(settings, i));
        }
        if (settings.keyboardMandatory && !boxes.isEmpty()) {
            boxes.get(0).requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(boxes.get(0), InputMethodManager.SHOW_FORCED);
        }
    }

    private EditText newBox(PinViewSettings settings, final int index) {
        final EditText box = new EditText(getContext());
        box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        box.setInputType(InputType.TYPE_CLASS_NUMBER
                | (settings.maskPassword ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
        box.setGravity(Gravity.CENTER);
        box.setEms(1);
        if (!settings.nativePinBox) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(2, Color.GRAY);
            box.setBackground(frame);
        }
        if (settings.deleteOnClick) {
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    box.setText("");
                }
            });
        }
        box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    return;
                }
                if (index + 1 < boxes.size()) {
                    boxes.get(index + 1).requestFocus();
                }
                StringBuilder pin = new StringBuilder();
                for (EditText b : boxes) {
                    if (b.length() == 0) {
                        return;
                    }
                    pin.append(b.getText());
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete(true, pin.toString());
                }
            }
        });
        boxes.add(box);
        return box;
    }
}
