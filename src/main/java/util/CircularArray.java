/*
 * Keeps a fixed ring of doubles where each Add overwrites the oldest slot, and readers index
 * backward from the newest.
 */
package util;

public class CircularArray {
    private final int _length;
    private final double[] _buffer;
    private int _latestIndex;

    public CircularArray(int capacity) {
        _length = capacity + 1;
        _buffer = new double[_length];
        _latestIndex = 0;
    }

    public double Latest() { return _buffer[_latestIndex]; }

    public double Previous() {
        // The double modulo keeps negative values in range. With _latestIndex 0 and length 4, the
        // result is 3.
        int index = (((_latestIndex - 1) % _length) + _length) % _length;
        return _buffer[index];
    }

    public double[] All() { return _buffer; }

    /**
     * Counts back from the newest value: with capacity 3 (4 slots), after adding 1, 2, 3, 4,
     * getAt(0) is 4 and getAt(3) is 1.
     */
    public double getAt(int stepsBack) {
        int index  = (((_latestIndex - stepsBack) % _length) + _length) % _length;
        return _buffer[index];
    }

    public void Add(double item) {
        int index = (_latestIndex + 1) % _length;
        _buffer[index] = item;
        _latestIndex = index;
    }

}
