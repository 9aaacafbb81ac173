/*
 * Callback through which a holder reports an edited value with its position.
 */
package th.in.myhealth.android.adapters.interfaces;

public interface InputChangeListener<T> {
    void onInputChanged(int position, T o);
}
