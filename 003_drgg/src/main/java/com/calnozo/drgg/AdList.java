package com.calnozo.drgg;

import java.util.Vector;

/**
 * Vector of PathStep.
 */
public class AdList extends Vector {

    public PathStep get(int i) {
        return (PathStep) elementAt(i);
    }

    public void removeAt(int i) {
        removeElementAt(i);
    }

    /**
     * Insertion sort by the first coordinate ascending, then by the second coordinate descending.
     */
    public void sort() {
        int n = size();
        for (int i = 1; i < n; ++i) {
            PathStep e1 = get(i);
            int[] c1 = Geometry.coordinates(e1.cell);
            int j = i - 1;
            for (; j >= 0; --j) {
                PathStep e2 = get(j);
                int[] c2 = Geometry.coordinates(e2.cell);
                int c = c2[0] - c1[0];
                if (c < 0 || (c == 0 && c2[1] - c1[1] > 0)) {
                    break;
                }
                setElementAt(e2, j + 1);
            }
            if (++j < i) {
                setElementAt(e1, j);
            }
        }
    }

    /** Index of the first step on the given cell, -1 if none */
    public int indexOfCell(int cell) {
        int n = size();
        for (int i = 0; i < n; ++i) {
            if (get(i).cell == cell) {
                return i;
            }
        }
        return -1;
    }
}
