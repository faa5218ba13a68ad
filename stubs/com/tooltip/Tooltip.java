// Stand-in for the Tooltip library (com.tooltip), which no registry here serves.
// A popup beside its anchor view, below it unless the gravity is TOP.
package com.tooltip;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    private final PopupWindow popup;
    private final View anchor;
    private final int gravity;

    /**
     * No arrow is drawn toward the anchor, unlike the library's tooltip, which points one at it.
     */
    private Tooltip(final Builder builder) {
        anchor = builder.anchor;
        gravity = builder.gravity;
        TextView text = new TextView(anchor.getContext());
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        if (builder.typeface != null) {
            text.setTypeface(builder.typeface);
        }
        int padding = (int) builder.padding;
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        text.setBackground(background);

        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A popup needs a background of its own for a touch outside to reach it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(builder.cancelable);
        popup.setFocusable(builder.cancelable);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.onClickListener != null) {
                    builder.onClickListener.onClick(Tooltip.this);
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (builder.onDismissListener != null) {
                    builder.onDismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Waits, through the anchor's queue, until the anchor is in a window and laid out.
     */
    private void show() {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                View content = popup.getContentView();
                content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
                // START, END, LEFT and RIGHT gravities, which the library places beside the
                // anchor, land below it here.
                int y = gravity == Gravity.TOP ? -anchor.getHeight() - content.getMeasuredHeight() : 0;
                popup.showAsDropDown(anchor, x, y);
            }
        });
    }

    /**
     * PopupWindow calls the dismiss listener only when it was showing, so it runs once.
     */
    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private CharSequence text = "";
        private boolean cancelable;
        private Typeface typeface;
        private int backgroundColor = 0xff333333;
        private int textColor = 0xffffffff;
        private float padding, cornerRadius;
        private int gravity = Gravity.BOTTOM;
        private OnClickListener onClickListener;
        private OnDismissListener onDismissListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.show();
            return tooltip;
        }
    }
}
