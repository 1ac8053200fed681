/*
 * Builds the colour dialog from arguments packed by newInstance, so the dialog can be rebuilt from
 * them. onCreateDialog lays the preview and swatches in a five-column grid. A swatch tap stores
 * its colour in color and repaints the preview. The positive button reads color and passes it on.
 */
package colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

/**
 * The colour dialog: a grid of swatches under a preview of the chosen colour. The positive button
 * hands key, view id and colour back to the opening screen (a ColorChangeListener). When locked
 * (a free user) only the first row, the basic colours, can be chosen.
 */
public class ColorDialogFactory extends DialogFragment {
    /**
     * Ten swatches, two rows of five; the first BASIC entries are the ones a locked dialog allows.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
            0xFFFF9800, 0xFFFFEB3B, 0xFF9C27B0, 0xFF00BCD4, 0xFFE91E63};
    /**
     * Also the grid's column count, so the basic colours fill exactly the first swatch row.
     */
    static final int BASIC = 5;
    /**
     * The current pick: starts at the "color" argument, and each enabled swatch tap replaces it.
     */
    public int color;

    public static DialogFragment newInstance(String key, int viewId, String title, String positive,
            String negative, int initialColor, boolean locked) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putInt("viewId", viewId);
        args.putString("title", title);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putInt("color", initialColor);
        args.putBoolean("locked", locked);
        ColorDialogFactory dialog = new ColorDialogFactory();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        color = args.getInt("color");
        View preview = new View(getActivity());
        preview.setBackgroundColor(color);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(BASIC);
        // 48 dp in pixels; at density 2.0 this gives 96.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        // The preview takes row 0 across all five columns, which pushes the swatches down to rows
        // 1 and 2.
        grid.addView(preview, new GridLayout.LayoutParams(GridLayout.spec(0), GridLayout.spec(0, BASIC)));
        // Half a swatch high: 48 px when size is 96.
        preview.getLayoutParams().height = size / 2;
        for (int i = 0; i < COLORS.length; i++) {
            View swatch = new View(getActivity());
            int swatchColor = COLORS[i];
            swatch.setBackgroundColor(swatchColor);
            // When locked, swatches 5 to 9 are disabled and drawn at a quarter alpha, so taps on
            // them change nothing.
            swatch.setEnabled(i < BASIC || !args.getBoolean("locked"));
            swatch.setAlpha(swatch.isEnabled() ? 1f : 0.25f);
            swatch.setOnClickListener(v -> {
                color = swatchColor;
                preview.setBackgroundColor(color);
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = lp.height = size;
            lp.setMargins(4, 4, 4, 4);
            grid.addView(swatch, lp);
        }
        // The hosting activity must implement ColorChangeListener, or the cast fails when the
        // positive button is pressed.
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(grid)
                .setPositiveButton(args.getString("positive"), (d, which) -> ((ColorChangeListener) getActivity())
                        .onColorSelected(args.getString("key"), args.getInt("viewId"), color))
                .setNegativeButton(args.getString("negative"), null)
                .create();
    }
}
