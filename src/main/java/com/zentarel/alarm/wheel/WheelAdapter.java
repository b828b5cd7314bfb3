package com.zentarel.alarm.wheel;

/**
 * Wheel adapter interface.
 */

public interface WheelAdapter {
    
    /**
     * @return the item's value
     */
    public String getItem(int index);
    
    /**
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * @return the maximum length of item texts
     */
    public int getMaximumLength();
}
