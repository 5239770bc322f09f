package com.vellerex.intrudercatcher.dialog_fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.utils.CommonClass;

// Asks for a backup pattern twice and stores it under "patterlock" when both drawings match.
public class BackupPatternDialog extends DialogFragment {
    private DialogInterface.OnDismissListener onDismissListener;
    private String firstPattern;

    public static BackupPatternDialog newInstance() {
        return new BackupPatternDialog();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_backup_pattern, container, false);
        // This hint shows which step the user is on.
        final TextView tv_pattern_hint = view.findViewById(R.id.tv_pattern_hint);
        ((PatternView) view.findViewById(R.id.pattern_view)).setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPattern(String pattern) {
                // firstPattern is null while the dialog waits for the first drawing.
                if (firstPattern == null) {
                    firstPattern = pattern;
                    tv_pattern_hint.setText(R.string.applock_pattern_again);
                } else if (firstPattern.equals(pattern)) {
                    // The value is PatternView's digit string, for example "0148".
                    // GlobalPreferManager must already be initialised in this process.
                    GlobalPreferManager.setString("patterlock", pattern);
                    CommonClass.showToast(getActivity(), getString(R.string.applock_pattern_saved));
                    dismiss();
                } else {
                    // A mismatch drops the first drawing, so the user has to draw the pattern
                    // twice more.
                    firstPattern = null;
                    tv_pattern_hint.setText(R.string.applock_pattern_draw);
                    CommonClass.showToast(getActivity(), getString(R.string.applock_pattern_mismatch));
                }
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismiss handling finishes before the host's
        // listener is called.
        super.onDismiss(dialog);
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }
}
