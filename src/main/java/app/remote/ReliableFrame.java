/*
 * A frame always built with enabled set, leaving header setup to BaseFrame.
 */
package app.remote;

public abstract class ReliableFrame extends BaseFrame {

    public ReliableFrame(int priority, int bodyBufferSize, long timeoutThreshold) {
        super(true, priority, bodyBufferSize, timeoutThreshold);
    }

}
