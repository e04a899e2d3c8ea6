/*
 * Holds an index into a label array that wraps around at both ends, and reports either the current
 * label or, when labels is null, the index as text.
 */
package com.calnozo.drgg;

public class CyclicIndex
{
    private String[] labels;
    private int current;
    private int min;
    private int max;

    public CyclicIndex(String[] labels, int current)
    {
        this.labels = labels;
        this.min = 0;
        this.max = this.labels.length - 1;
        this.setCurrent(current);
    }

    /**
     * Wraps by one range length only: with 3 labels, -1 becomes 2 and 3 becomes 0. This means a
     * single step should be smaller than the label count.
     */
    public void setCurrent(int value)
    {
        int size = max - min + 1;
        if (value > max)
            value -= size;
        if (value < min)
            value += size;
        current= value;
    }

    public void step(int step)
    {
        this.setCurrent(current + step);
    }

    public int getCurrent()
    {
        return current;
    }

    public String getLabel()
    {
        if (labels == null)
        {
            return Integer.toString(current);
        }
        return labels[current];
    }

}
