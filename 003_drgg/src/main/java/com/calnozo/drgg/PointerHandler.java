/*
 * Pointer callbacks for screens; create returns a handler whose press, release and drag methods do
 * nothing, whatever screen or type is passed.
 */
package com.calnozo.drgg;

public class PointerHandler 
{
    public static final int PLAIN = 0;
    public static final int MENU = 1;
    
    public static PointerHandler create(Screen screen, int selectHandlerType)
    {
        return new PointerHandler();
    }

    public void onPress(int x, int y) {}
    public void onRelease(int x, int y) {}
    public void onDrag(int x, int y) {}
}
