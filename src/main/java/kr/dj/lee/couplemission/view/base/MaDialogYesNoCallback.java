/*
 * Receives which of a yes/no dialog's two buttons the user tapped.
 */
package kr.dj.lee.couplemission.view.base;

public interface MaDialogYesNoCallback {
    public void onSelectYes();

    public void onSelectNo();
}
