package core.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

/**
 * Dialog base: onCreateView inflates getLayoutId() and runs initViews; onViewsReady runs once the
 * dialog holds the views (onActivityCreated).
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected View rootView;

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before initViews, so findView works inside it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onViewsReady(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width, height as the content needs.
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void initViews() {
        //Default
    }

    public void onViewsReady(Bundle savedInstanceState) {
        //Default
    }

    public <T extends View> T findView(int id) {
        // Returns null until onCreateView has run.
        return rootView != null ? (T) rootView.findViewById(id) : null;
    }

    /**
     * A toast: the dialog window covers the activity's snackbar.
     */
    public void showMessage(CharSequence message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
