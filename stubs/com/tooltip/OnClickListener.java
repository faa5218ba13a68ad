// Stand-in for the Tooltip library (com.tooltip), which no registry here serves.
package com.tooltip;

import androidx.annotation.NonNull;

public interface OnClickListener {
    void onClick(@NonNull Tooltip tooltip);
}
