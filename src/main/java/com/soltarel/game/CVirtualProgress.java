package com.soltarel.game;

/**
 * Holds a maximum and a current value for a progress display. Both start at 0 and are stored
 * without range checks.
 */
public class CVirtualProgress
{
    private long mMax;
    private long mCost;
 
    public CVirtualProgress()
    {
        super();
 
        mMax = 0;
        mCost = 0;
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
        mCost = val;
    }
 
    public long getValue()
    {
        return mCost;
    }
}
