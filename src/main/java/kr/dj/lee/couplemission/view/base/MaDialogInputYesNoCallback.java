/*
 * Yes/no callback that receives typed text or an index string.
 */
package kr.dj.lee.couplemission.view.base;

public interface MaDialogInputYesNoCallback {
    void onSelectYes(String input);
    void onSelectNo();
}
