/*
 * Holds a start time, an end time and a token that starts at -1.
 */
package app.range;

public class Span {
    public long endTime;
    public long startTime;
    public long token = -1;
}
