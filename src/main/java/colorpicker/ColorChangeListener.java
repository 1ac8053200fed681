package colorpicker;

/** The screen that opened a ColorDialogFactory dialog gets the picked colour through this. */
public interface ColorChangeListener {
    void onColorSelected(String key, int viewId, int color);
}
