/*
 * Wraps a Vector of Position objects with typed access, an insertion sort by board coordinates,
 * and a linear search by square id.
 */
package com.calnozo.draughts;

import java.util.Vector;

public class SpriteList extends Vector {

    public SpriteList() {
    }

    public Position get(int index) {
        return (Position)super.elementAt(index);
    }

    public void addItem(Position element) {
        super.addElement(element);
    }

    public void removeAt(int index) {
        super.removeElementAt(index);
    }

    /**
     * Insertion sort on Board.toCoords(square): ascending by coords[0] and, for equal coords[0],
     * descending by coords[1]. For example (1,5),(1,2),(0,3) becomes (0,3),(1,5),(1,2). An element
     * equal in both coordinates to earlier ones is moved ahead of them.
     */
    public void sortByCoords() {
        int size = size();
        for (int index = 1; index < size; ++index) {
            Position element = get(index);
            int[] coords = Board.toCoords(element.square);
            int j = index - 1;
            while (j >= 0) {
                Position element1 = get(j);
                int[] coords1 = Board.toCoords(element1.square);
                int dif = coords1[0] - coords[0];
                if (dif < 0 || (dif == 0 && coords1[1] - coords[1] > 0)) break;
                setElementAt(element1, j + 1);
                --j;
            }
            ++j;
            if (j < index) setElementAt(element, j);
        }
    }

    /**
     * Returns the first index holding squareId, or -1 when none does.
     */
    public int indexOfCell(int squareId) {
        int size = size();
        for (int index = 0; index < size; ++index)
            if (get(index).square == squareId) return index;
        return -1;
    }
}
