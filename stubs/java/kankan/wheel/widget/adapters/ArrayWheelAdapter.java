// Stand-in for the android-wheel library's ArrayWheelAdapter: the items a WheelView shows, from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        mItems = items;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    public CharSequence getItemText(int index) {
        // An index outside the items throws here; the library's adapter gives null.
        return String.valueOf(mItems[index]);
    }
}
