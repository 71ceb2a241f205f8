// Stand-in for the IM SDK's state of a hierarchical state machine.
package io.rong.imlib.stateMachine;

import android.os.Message;

public class State {
    public static final boolean HANDLED = true;
    public static final boolean NOT_HANDLED = false;

    public State() {
    }

    public void enter() {
    }

    public void exit() {
    }

    /** true when handled; false hands the message to the parent state. */
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
