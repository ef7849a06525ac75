/*
 * Logout confirmation dialog that cannot be cancelled. Its yes and no buttons only call back into
 * a DialogExitLoginListener set through setLoginListener, and neither button dismisses the dialog
 * itself.
 */
package com.sr.cejuyiczclds.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sr.cejuyiczclds.R;

public class DialogExitLogin extends DialogFragment {

    private Context mContext;
    private DialogExitLoginListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for onCreateView, which inflates with the host context rather than the supplied
        // inflater.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Blocks back press and outside taps, leaving the two buttons as the only way to answer.
        setCancelable(false);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit_login, container, false);
        inflate.findViewById(R.id.tv_dialog_exit_login_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.yes();
            }
        });
        inflate.findViewById(R.id.tv_dialog_exit_login_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the yes button, this needs setLoginListener called first; otherwise
                // listener is null and the click throws.
                listener.no();
            }
        });
        return inflate;
    }

    public void setLoginListener(DialogExitLoginListener listener) {
        this.listener = listener;
    }

    public interface DialogExitLoginListener {
        void yes();

        void no();
    }
}
