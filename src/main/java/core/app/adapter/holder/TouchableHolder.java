package core.app.adapter.holder;

/**
 * A row whose touches the detail screen passes on to its content view.
 */
public interface TouchableHolder {
}
