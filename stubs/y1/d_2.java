/*
 * Stand-in for the chart library's point style, which no registry serves. Only the style that
 * MainActivity uses is here.
 */
package y1;

public enum d_2 {
    DIAMOND
}
