/*
 * Callback that receives the object of type T passed when it is called.
 */
package th.in.myhealth.android.adapters.interfaces;

public interface ItemClickListener<T> {
    void onItemClickListener(T o);
}
