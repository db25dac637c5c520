/*
 * Shows queued messages one after another through a single Toast on the main looper. enqueue
 * stores up to three distinct texts, scheduleDisplay starts the cycle, and handleMessage steps
 * through it. The head stays queued while it is shown and is removed only when its time is up.
 */
package app.toast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

final class ToastQueue extends Handler
{
    private volatile boolean showing;
    private final Toast toast;
    private volatile Queue<CharSequence> messages;

    ToastQueue(Toast toast)
    {
        super(Looper.getMainLooper());
        this.toast = toast;
        this.messages = new ArrayBlockingQueue<>(3);
    }

    /**
     * Longer text stays up longer: 21 characters gives 3500 ms, and 20 or fewer gives 2000 ms.
     */
    private static int durationFor(CharSequence message)
    {
        return message.length() > 20 ? 3500 : 2000;
    }

    void scheduleDisplay()
    {
        // The flag stops a second start while a cycle runs; the first display comes 300 ms later.
        if (!showing)
        {
            showing = true;
            sendEmptyMessageDelayed(1, 300L);
        }
    }

    void enqueue(CharSequence text)
    {
        // A text already in the queue, including the one on screen, is skipped. When the queue is
        // full the oldest is dropped, so [a, b, c] plus d becomes [b, c, d].
        if ((messages.isEmpty()) || (!messages.contains(text)))
        {
            if (!messages.offer(text))
            {
                messages.poll();
                messages.offer(text);
            }
        }
    }

    public void handleMessage(Message msg)
    {
        // 1 shows the head, 2 drops it and moves on, and 3 clears the queue, drops the pending steps
        // and cancels the toast.
        switch (msg.what)
        {
            case 1:
                final CharSequence text = messages.peek();
                if (text != null)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                toast.setText(text);
                                toast.show();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The next step waits 300 ms beyond the display time, so a 21-character
                    // message is dropped after 3800 ms.
                    sendEmptyMessageDelayed(2, 300 + durationFor(text));
                    return;
                }
                break;
            case 2:
                messages.poll();
                if (messages.isEmpty())
                {
                    break;
                }
                sendEmptyMessage(1);
                return;
            case 3:
                showing = false;
                messages.clear();
                removeMessages(1);
                removeMessages(2);
                toast.cancel();
                return;
            default:
                return;
        }
        // Reached when case 1 finds an empty queue or case 2 empties it, so the next
        // scheduleDisplay can start a new cycle.
        showing = false;
    }
}
