/*
 * Holds the behaviour the keypads share: the typed-text buffer, the display view, the dialog, the
 * listener, and the backspace and enter keys found in the layout. Subclasses add their own
 * character buttons and pass any click they do not recognise to onClick here. Backspace repeats
 * while held. A long click sets isRepeating and feeds a synthetic down event to onTouch, which
 * starts a single-thread scheduler. Every 100 ms the scheduler posts a message to a Handler, which
 * deletes one character on the Handler's thread. A release or cancel event shuts the scheduler
 * down and clears the flag.
 */
package com.evvevik.bcm.stocktrading.ui.keypad.buttons;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.PwdKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class KeypadBase implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{
    /**
     * Static, so one lock guards starting and stopping the repeat executor across every keypad
     * instance.
     */
    private static final Object lock = new Object();

    //Repeated deletion variables
    private boolean isRepeating = false;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the keypad, so
     * deletions run there rather than on the executor thread.
     */
    private DeleteHandler repeatHandler = null;
    /**
     * Non-null only while a repeat is running; start and stop test it under the lock.
     */
    private ScheduledExecutorService repeatExecutor = null;

    //Generic Key
    protected ArrayList<AutoResizeButton> buttons = new ArrayList<AutoResizeButton>();

    protected ImageButton enterButton = null;
    protected ImageButton backspaceButton = null;

    //Variables
    protected StringBuffer input = new StringBuffer();

    protected final Dialog dialog;
    protected final View display;
    protected final PwdKeyboardDialog.KeyboardListener listener;

    protected final int textSize;

    protected KeypadBase(Dialog dialog, LinearLayout layout, View display, PwdKeyboardDialog.KeyboardListener listener, final int textSize)
    {
        this.textSize = textSize;
        this.dialog = dialog;
        this.display = display;
        this.listener = listener;

        //Find and set listeners for backspace button
        repeatHandler = new DeleteHandler(this);
        backspaceButton = (ImageButton)layout.findViewById(R.id.ibtn_backspace);
        backspaceButton.setOnClickListener(this);
        // The touch listener is what sees the finger lift, which is how a held repeat ends.
        backspaceButton.setOnTouchListener(this);
        backspaceButton.setOnLongClickListener(this);

        enterButton = (ImageButton)layout.findViewById(R.id.ibtn_enter);
        enterButton.setOnClickListener(this);
    }

    /**
     * On an empty buffer this does nothing, so a repeat that keeps running at length zero sends no
     * further updates.
     */
    private void deleteLastChar()
    {
        if (input.length() > 0)
        {
            input.setLength(input.length() - 1);
            listener.onTextEntered(display, input.toString());
        }
    }

    /**
     * Start the repeat deletion service
     */
    private void startRepeat()
    {
        synchronized (lock)
        {
            // Move events call startRepeat again and again while the finger is held; this null
            // check keeps it to a single executor.
            if (repeatExecutor == null)
            {
                repeatExecutor = Executors.newSingleThreadScheduledExecutor();
                // The first deletion comes 100 ms after the start and then one every 100 ms;
                // holding for about one second removes about ten characters.
                repeatExecutor.scheduleAtFixedRate(new RepeatTask(), 100, 100, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Stop the repeat deletion service
     */
    private void stopRepeat()
    {
        synchronized (lock)
        {
            if (repeatExecutor != null)
            {
                // Stops further scheduling; messages already posted to the handler are not removed
                // here.
                repeatExecutor.shutdownNow();
                repeatExecutor = null;
            }

            // With the flag cleared, later move events cannot restart the repeat until the next
            // long click.
            isRepeating = false;
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(backspaceButton))
        {
            if (input.length() > 0)
            {
                input.setLength(input.length() - 1);
                listener.onTextEntered(display, input.toString());
            }
        }
        else if (v.equals(enterButton))
        {
            // The final text is sent before the ENTER key and before the dialog closes, so the
            // listener has it when it handles ENTER.
            listener.onTextEntered(display, input.toString());
            listener.onKeyPressed(display, BaseKeyboardDialog.Key.ENTER);

            dialog.dismiss();
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        isRepeating = true;
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // A synthetic ACTION_DOWN makes onTouch start the repeat right away, now that the flag is
        // set; onTouch only reads the action, not the coordinates.
        MotionEvent m = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, v.getLeft(), v.getTop(), 0);
        onTouch(v, m);
        m.recycle();

        // Returning true consumes the long click, so releasing the button does not also fire a
        // click that would delete one extra character.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean isTouchReleased = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        boolean isTouched = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;

        if (isTouchReleased)
        {
            stopRepeat();
        }
        else if (isTouched && isRepeating)
        {
            startRepeat();
        }

        // Returning false leaves normal click and long-click detection working on the backspace
        // button.
        return false;
    }

    private class RepeatTask implements Runnable
    {
        public RepeatTask()
        {
        }

        @Override
        public void run()
        {
            // Runs on the executor thread; it only posts a message, so the buffer and the listener
            // are touched on the handler's thread.
            repeatHandler.sendEmptyMessage(0);
        }
    }

    private static class DeleteHandler extends Handler
    {
        /**
         * A weak reference, so pending messages do not keep the keypad reachable.
         */
        private final WeakReference<KeypadBase> owner;

        public DeleteHandler(KeypadBase owner)
        {
            this.owner = new WeakReference<KeypadBase>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            owner.get().deleteLastChar();

            super.handleMessage(msg);
        }
    }
}
