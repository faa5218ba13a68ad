// Stand-in for the QuantityView library (me.himanshusoni.quantityview), which no registry here
// serves: a minus button, the number and a plus button.
package me.himanshusoni.quantityview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuantityView extends LinearLayout {

    private static final int MIN_QUANTITY = -99, MAX_QUANTITY = 99;

    private final Button minus, plus;
    private final TextView number;
    private int quantity;
    private OnQuantityChangeListener listener;

    /**
     * This stub ignores the library's own XML attributes in attrs, which the library reads to
     * configure the view, so the quantity here always starts at 0 and the limits stay fixed at -99
     * and 99.
     */
    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = new Button(context);
        minus.setText("\u2212");
        number = new TextView(context);
        number.setGravity(Gravity.CENTER);
        number.setMinEms(2);
        plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(number);
        addView(plus);
        number.setText(String.valueOf(quantity));

        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
    }

    private void step(int by) {
        int next = quantity + by;
        if (next < MIN_QUANTITY || next > MAX_QUANTITY) {
            if (listener != null) {
                listener.onLimitReached();
            }
            return;
        }
        change(next, false);
    }

    public void setQuantity(int newQuantity) {
        change(newQuantity, true);
    }

    private void change(int newQuantity, boolean programmatically) {
        int oldQuantity = quantity;
        quantity = newQuantity;
        number.setText(String.valueOf(quantity));
        if (listener != null) {
            listener.onQuantityChanged(oldQuantity, newQuantity, programmatically);
        }
    }

    public void setOnQuantityChangeListener(OnQuantityChangeListener listener) {
        this.listener = listener;
    }

    public interface OnQuantityChangeListener {
        void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically);

        void onLimitReached();
    }
}
