/*
 * Receives a call from CategoryDialogFragment after a successful save and dismiss.
 */
package core.app.screen.setting;

public interface CategoryListener {
    void onCategoriesSaved();
}
