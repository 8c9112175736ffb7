/*
 * Stand-in for Material's FloatingActionButton, which Maven Central does not serve: a round
 * button with a word on it, shown or hidden.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context) {
        super(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.rgb(0x1e, 0x63, 0xb5));
        setBackground(circle);
        setTextColor(Color.WHITE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
