/*
 * Holds a maximum and a current value as longs, both starting at zero; the setters store any value
 * without checking range or order.
 */
package com.soltarel.game;

public class CVirtualProgress
{
    private long mMax;
    private long mValue;
 
    public CVirtualProgress()
    {
        super();
 
        mMax = 0;
        mValue = 0;
    }
 
    public void setMax(long max)
    {
        mMax = max;
    }
 
    public long getMax()
    {
        return mMax;
    }
 
    public void setValue(long val)
    {
        mValue = val;
    }
 
    public long getValue()
    {
        return mValue;
    }
}
