/*
 * Argument-free host callbacks for checkup list scroll movement and scroll-state changes.
 */
package th.in.myhealth.android.fragments;

public interface OnCheckupScrollListener {

    void onScrollStateChanged();

    void onScrolled();

}
