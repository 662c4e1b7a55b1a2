/*
 * Holds integer resource IDs for the viewfinder border's length and width, both assigned in the
 * static block.
 */
package me.dm7.barcodescanner.core;

public final class R$integer {
    public static final int viewfinder_border_length;
    public static final int viewfinder_border_width;

    static {
        viewfinder_border_length = 2131492932;
        viewfinder_border_width = 2131492933;
    }
}
