package helpers;

import app.core.ThemeSettings;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fendeno.emilocker.retailer.R;

/** Window, toolbar, back and loading helpers shared by the screens. */
public abstract class ActivityHelper {

    private static final String LIST_LOADING_TAG = "listLoading";

    /** Resizes for the keyboard and tints the toolbar and status bar with the stored colour. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int color = ThemeSettings.getToolbarColor(activity, 0);
        View toolbar = activity.findViewById(R.id.toolbar);
        if (color != 0 && toolbar != null) {
            toolbar.setBackgroundColor(color);
            ThemeSettings.applyToolbarTheme(activity);
        }
    }

    /** Makes the Toolbar with this id the action bar, with an up arrow. */
    public static void setupToolbar(AppCompatActivity activity, int toolbarId) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public static void handleBack(Activity activity) {
        finishWithTransition(activity);
    }

    /** Finishes the screen with a fade. */
    public static void finishWithTransition(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** While loading, dims the list and shows a spinner over it. */
    public static void showListLoading(Activity activity, boolean loading, int listId) {
        View list = activity.findViewById(listId);
        if (list != null) list.setAlpha(loading ? 0.4f : 1f);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View spinner = content.findViewWithTag(LIST_LOADING_TAG);
        if (spinner == null && loading) {
            spinner = new ProgressBar(activity);
            spinner.setTag(LIST_LOADING_TAG);
            content.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (spinner != null) spinner.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Pads the view at the bottom by the navigation-bar inset. */
    public static void setupRootView(Activity activity, int viewId) {
        View root = activity.findViewById(viewId);
        if (root == null) return;
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }
}
