package com.lantelor.supervpnpayment.activity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lantelor.supervpnpayment.R;

/**
 * The main screen's connect button: a background view that shows the state drawable, with a
 * transparent button on top that carries the word and takes the taps. MainActivity sets both.
 */
public class BtnConnectSuper extends FrameLayout {
    public View backgroundView;
    public Button button;

    public BtnConnectSuper(Context context) {
        this(context, null);
    }

    public BtnConnectSuper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.backgroundView = new View(context);
        this.backgroundView.setBackgroundResource(R.drawable.super_connect_bg_off);
        addView(this.backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.button = new Button(context);
        this.button.setBackground(null);
        this.button.setText(R.string.btn_connect);
        addView(this.button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Taps land on the button, so its listener is the one that counts; null removes it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.button.setOnClickListener(listener);
    }
}
