/*
 * Shows a small menu of actions for one theme and reports the chosen action to the fragment that
 * opened it. newInstance stores the theme's file name in the arguments, onCreate reads it back and
 * takes the target fragment as the ThemeActionListener, and onCreateView wires all five buttons to
 * onClick. onClick passes the file name and a fixed action string to that listener, then dismisses
 * the dialog. The caller must set a target fragment that implements ThemeActionListener before
 * showing, since onCreate casts it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ir.sellario.cryptowake2.R;

import app.style.StyleGridAdapter;

public class ThemeContextMenuDialog extends androidx.fragment.app.DialogFragment
        implements View.OnClickListener {


    private Context context;
    private String themeFileName;

    ThemeActionListener hostListener;
    private ThemeActionListener targetListener; //Fragment


    /**
     * Only the file name is kept, under the key "ThemeFileName" that onCreate reads; keeping it in
     * the arguments lets the fragment framework restore it when the dialog is recreated.
     */
    public static ThemeContextMenuDialog newInstance(
            StyleGridAdapter.ThemeItem styleTheme) {
        ThemeContextMenuDialog dialog = new ThemeContextMenuDialog();
        Bundle args = new Bundle();
        args.putString("ThemeFileName", styleTheme.fileName);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        hostListener = (ThemeActionListener) getDialog();
    }

    @Override
    public void onClick(View view) {

        Vibrator v = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        context = getDialog().getContext();
        // Cancel falls through to the dismiss with no callback, each action button sends its own
        // string, and an unknown view id returns early so the dialog stays open.
        switch (view.getId()) {
            case R.id.btn_cancel_dialog:
                break;
            case R.id.btn_apply_test:
                targetListener.onAction(themeFileName, "APPLY_TEST");
                break;
            case R.id.btn_share_theme:
                targetListener.onAction(themeFileName, "SHARE_THEME");
                break;
            case R.id.btn_share_image:
                targetListener.onAction(themeFileName, "SHARE_IMAGE");
                break;
            case R.id.btn_delete_theme:
                targetListener.onAction(themeFileName, "DELETE_THEME");
                break;
            default:
                return;
        }
        ThemeContextMenuDialog.this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The target is set by the caller through setTargetFragment before show; a target that
        // does not implement the interface makes this cast throw ClassCastException.
        targetListener = (ThemeActionListener) getTargetFragment();

        if (getArguments() != null) {
            themeFileName = getArguments().getString("ThemeFileName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_theme_context_menu, container, false);
        context = getDialog().getContext();

        Button applyTestBtn = (Button) view.findViewById(R.id.btn_apply_test);
        Button shareThemeBtn = (Button) view.findViewById(R.id.btn_share_theme);
        Button shareImageBtn = (Button) view.findViewById(R.id.btn_share_image);
        Button deleteThemeBtn = (Button) view.findViewById(R.id.btn_delete_theme);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel_dialog);

        applyTestBtn.setOnClickListener(this);
        shareThemeBtn.setOnClickListener(this);
        shareImageBtn.setOnClickListener(this);
        deleteThemeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Makes sure the theme cache directory exists
        ContextWrapper cw = new ContextWrapper(context);
        cw.getDir("theme_cache", Context.MODE_PRIVATE);

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    /**
     * data is one of "APPLY_TEST", "SHARE_THEME", "SHARE_IMAGE" or "DELETE_THEME", and
     * styleThemeFileName is the name given to newInstance.
     */
    public interface ThemeActionListener {
        void onAction(String styleThemeFileName, String data);
    }
}
