// Stand-in for the Tooltip library (com.tooltip), which no registry here serves.
package com.tooltip;

public interface OnDismissListener {
    void onDismiss();
}
