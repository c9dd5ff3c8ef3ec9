package kr.dj.lee.couplemission.view.base.wheel;

/**
 * Told on every change of a WheelView's current item.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
