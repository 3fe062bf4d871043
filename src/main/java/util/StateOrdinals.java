package util;

/** The ordinal of a state numbered from 1. */
public final class StateOrdinals {
    public static int ordinal(int state) {
        return state - 1;
    }
}
