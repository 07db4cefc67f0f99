// View binding for layout difrg_download, in the form that Android's view-binding generator writes.
package com.dormenix.game.box.legendary_assistant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dormenix.game.box.legendary_assistant.R;

/**
 * Binding for one inflation: the root and the two views are fixed at construction and never looked
 * up again.
 */
public final class DifrgDownloadBinding {
    private final ConstraintLayout rootView;
    public final TextView tvProgress;
    public final View vProgress;

    private DifrgDownloadBinding(ConstraintLayout rootView, TextView tvProgress, View vProgress) {
        this.rootView = rootView;
        this.tvProgress = tvProgress;
        this.vProgress = vProgress;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static DifrgDownloadBinding inflate(LayoutInflater inflater) {
        // Null parent with attachToRoot false: the root is not attached, so the caller must show
        // getRoot() itself.
        View root = inflater.inflate(R.layout.difrg_download, null, false);
        // findViewById gives null for an id that the layout lacks, and the field then holds that
        // null.
        return new DifrgDownloadBinding((ConstraintLayout) root, root.findViewById(R.id.tv_progress),
                root.findViewById(R.id.v_progress));
    }
}
