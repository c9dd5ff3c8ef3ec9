/*
 * Receives the date dialog's result: cancel, or the flag and yyyyMMdd date.
 */
package kr.dj.lee.couplemission.view.base;

public interface MaDialogDatePickerYesNoCallback {
    void onSelectNo();
    void onSelectYes(boolean isStart0, String date);
}
