// Stand-in for the Android-PickerView wheel's ArrayWheelAdapter (not served here).
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter {
    private final List<?> items;

    public ArrayWheelAdapter(List<?> items) { this.items = items; }

    public int getItemsCount() { return items.size(); }

    public Object getItem(int index) { return items.get(index); }

    public int indexOf(Object o) { return items.indexOf(o); }
}
