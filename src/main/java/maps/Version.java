package maps;

/**
 * These constants are inlined into classes that use them, so those classes must be recompiled
 * after a change.
 */
public final class Version {
    public static final String VERSION = "1.5";
    public static final String DATE = "(May 18, 2011)";
    public static final String COPYRIGHT_MESSAGE = 
        "Copyright (c) 2008-2011, Taro EXAMPLE, Example Institute.\n"
        + "All Rights Reserved.\n";
}
