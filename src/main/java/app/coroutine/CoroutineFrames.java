package app.coroutine;

public abstract class CoroutineFrames {
    private static final String ARTIFICIAL_FRAME_PACKAGE_NAME;

    static {
        ARTIFICIAL_FRAME_PACKAGE_NAME = "_COROUTINE";
    }

    /**
     * Creates a synthetic frame whose class lies in the artificial package and which keeps
     * the file name and line number of the throwable's top frame.
     */
    static final StackTraceElement artificialFrame(Throwable throwable, String methodName) {
        // Throws ArrayIndexOutOfBoundsException if the throwable has an empty stack trace, so
        // callers must pass one that carries frames.
        StackTraceElement firstFrame = throwable.getStackTrace()[0];
        // Builds the class name "_COROUTINE.<methodName>" with method "_".
        return new StackTraceElement(ARTIFICIAL_FRAME_PACKAGE_NAME + '.' + methodName, "_",
                firstFrame.getFileName(), firstFrame.getLineNumber());
    }

    public static final String getARTIFICIAL_FRAME_PACKAGE_NAME() {
        return ARTIFICIAL_FRAME_PACKAGE_NAME;
    }
}
