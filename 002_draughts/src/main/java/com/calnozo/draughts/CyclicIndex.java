/*
 * Keeps an index into a label array that wraps at both ends, so stepping past the last label
 * continues from the first and the reverse, and reports the current position as a label.
 */
package com.calnozo.draughts;

public class CyclicIndex {

    private int last;
    private int first;
    private int current;
    private String labels[];

    public CyclicIndex(String[] labels, int initial) {
        this.labels = labels;
        first = 0;
        last = this.labels.length-1;
        setCurrent(initial);
    }

    /**
     * Only one wrap is applied, so the index passed in must lie within one range length of the
     * ends; with four labels, 5 becomes 1 and -1 becomes 3.
     */
    public void setCurrent(int indx) {
        int count = last-first+1;
        if (indx > last) indx -= count;
        if (indx < first) indx += count;
        current = indx;
    }

    public void move(int step) {
        setCurrent(current+step);
    }

    public int getCurrent() {
        return current;
    }

    public String label() {
        if (labels == null) return Integer.toString(current);
        return labels[current];
    }
}
