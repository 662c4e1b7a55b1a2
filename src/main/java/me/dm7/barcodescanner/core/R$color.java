/*
 * Holds integer resource IDs for the viewfinder's border, laser and mask colors, each set once in
 * the static block.
 */
package me.dm7.barcodescanner.core;

public final class R$color {
    public static final int viewfinder_border;
    public static final int viewfinder_laser;
    public static final int viewfinder_mask;

    static {
        viewfinder_border = 2131101792;
        viewfinder_laser = 2131101793;
        viewfinder_mask = 2131101794;
    }
}
