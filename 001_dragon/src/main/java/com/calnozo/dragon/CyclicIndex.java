/*
 * Keeps a position in a list of labels that wraps around at either end when moved by advance.
 */
package com.calnozo.dragon;

class CyclicIndex {

    private int start;
    private int end;
    private int index;
    private String[] items;

    CyclicIndex(String[] labels, int initial) {
        items = labels;
        start = 0;
        end = items.length - 1;
        setIndex(initial);
    }

    // Wraps the value once around the range
    void setIndex(int value) {
        // Example with three labels: 3 becomes 0 and -1 becomes 2.
        int count = end - start + 1;
        if (value > end) {
            value -= count;
        }
        if (value < start) {
            value += count;
        }
        index = value;
    }

    void advance(int delta) {
        setIndex(index + delta);
    }

    int getIndex() {
        return index;
    }

    String currentLabel() {
        // With no items, the index itself is shown.
        if (items == null) {
            return Integer.toString(index);
        }
        return items[index];
    }
}
