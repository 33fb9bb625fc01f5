package com.lannora.dictroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lannora.hanping.cantodict.app.pro.R;

/**
 * Shows the character of the "hanzi" extra, in the script the "simplified" extra names.
 */
public class StrokeAnimationActivity extends Activity {
    protected TextView hanziView;
    protected String hanzi;
    protected boolean simplified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stroke_animation);
        hanziView = findViewById(R.id.hanzi);
        hanzi = getIntent().getStringExtra("hanzi");
        simplified = getIntent().getBooleanExtra("simplified", true);
        hanziView.setText(hanzi);
    }
}
