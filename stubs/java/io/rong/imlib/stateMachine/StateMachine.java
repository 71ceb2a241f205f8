// Stand-in for the IM SDK's hierarchical state machine: states with parents, messages handled on the machine's own
// thread by the current state or, unhandled, by its ancestors; transitions exit up to the common ancestor and enter
// down to the target.
package io.rong.imlib.stateMachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateMachine {
    private final String name;
    private final Map<State, State> parents = new HashMap<>();
    private State initialState;
    private State currentState;
    private State destState;
    private Handler handler;
    private HandlerThread thread;

    protected StateMachine(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    protected final void addState(State state) {
        addState(state, null);
    }

    protected final void addState(State state, State parent) {
        parents.put(state, parent);
    }

    protected final void setInitialState(State state) {
        initialState = state;
    }

    public void start() {
        thread = new HandlerThread(name);
        thread.setDaemon(true);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                process(msg);
            }
        };
        handler.post(() -> {
            for (State s : pathFromRoot(initialState)) s.enter();
            currentState = initialState;
            performTransitions();
        });
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void sendMessage(int what) {
        if (handler != null) handler.sendEmptyMessage(what);
    }

    public final void sendMessage(Message msg) {
        if (handler != null) handler.sendMessage(msg);
    }

    public final Message obtainMessage(int what) {
        return Message.obtain(handler, what);
    }

    protected final State getCurrentState() {
        return currentState;
    }

    /** Moves to the state after the current message (or at once when called outside a message). */
    public final void transitionTo(State dest) {
        destState = dest;
        if (handler != null && Thread.currentThread() != thread) handler.post(this::performTransitions);
    }

    protected void unhandledMessage(Message msg) {
        Log.w(name, "unhandled message " + msg.what + " in " + (currentState == null ? null : currentState.getName()));
    }

    private void process(Message msg) {
        State s = currentState;
        while (s != null && !s.processMessage(msg)) s = parents.get(s);
        if (s == null) unhandledMessage(msg);
        performTransitions();
    }

    private void performTransitions() {
        while (destState != null && currentState != null) {
            State dest = destState;
            destState = null;
            List<State> destPath = pathFromRoot(dest);
            State s = currentState;
            while (s != null && !destPath.contains(s)) {
                s.exit();
                s = parents.get(s);
            }
            int from = s == null ? 0 : destPath.indexOf(s) + 1;
            currentState = dest;
            for (int i = from; i < destPath.size(); i++) destPath.get(i).enter();
        }
    }

    private List<State> pathFromRoot(State state) {
        List<State> path = new ArrayList<>();
        for (State s = state; s != null; s = parents.get(s)) path.add(0, s);
        return path;
    }
}
