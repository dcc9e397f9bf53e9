/*
 * Holds one laid-out item's position, size and column for a LayoutHost; the constructor and
 * setPosition both write all four values.
 */
package com.htc.lib1.cc.widget;

class ItemBounds {
    final LayoutHost owner;
    float size;
    int column;
    private float posX;
    private float posY;

    public ItemBounds(LayoutHost layouthost, float f, float f1, float f2, int i) {
        owner = layouthost;
        setPosition(f, f1, f2, i);
    }

    public void setPosition(float f, float f1, float f2, int i) {
        posX = f;
        posY = f1;
        size = f2;
        column = i;
    }
}
