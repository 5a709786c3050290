/*
 * Routes MediaPlayer commands and callbacks through per-state objects. The constructor builds one
 * IState for each State constant by reflection and starts in IDLE. Every public operation asks the
 * IState for the current state to act. State objects get this machine at construction and call the
 * package-private transition to change which IState handles the next call. An
 * IllegalStateException raised by a state is handed to the listener with the operation's name
 * rather than thrown to the caller.
 */
package com.eldalia.android.greenmonster.playerstates;

import android.media.MediaPlayer;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class StateMachine {
    private final static String LOG_TAG = StateMachine.class.getSimpleName();
    /**
     * Shared no-op listener, so _listener is not null until a caller replaces it; with it,
     * illegal-state errors are swallowed silently.
     */
    private final static OnIllegalStateExceptionListener DEFAULT_LISTENER = new OnIllegalStateExceptionListener() {
        public void notifyOnIllegalStateException(String operation, IllegalStateException e) {
            // do nothing in the basic case.
        }
    };
    private State _currentState = null;
    /**
     * Holds one IState instance per State constant, filled once by initializeStates; a constant
     * whose class failed to build has no entry.
     */
    private Map<State, IState> _states = new HashMap<State, IState>();
    private MediaPlayer _mediaPlayer;
    private boolean _looping;
    private OnIllegalStateExceptionListener _listener = DEFAULT_LISTENER;

    /**
     * Order matters: _mediaPlayer must be set before initializeStates because each state
     * constructor receives it, and _currentState is assigned only after all states exist, so the
     * machine passed to each state constructor has no current state yet.
     */
    public StateMachine(MediaPlayer mediaPlayer) {
        _mediaPlayer = mediaPlayer;
        initializeStates();
        _currentState = State.IDLE;
    }

    /**
     * Returns null only if the current State's class failed to construct, and every public call
     * below then throws NullPointerException, which the catch clauses do not handle.
     */
    private IState state() {
        return _states.get(_currentState);
    }

    public interface OnIllegalStateExceptionListener {
        void notifyOnIllegalStateException(String operation, IllegalStateException e);
    }

    /**
     * Sets the listener to be notified whenever an illegal state is detected.
     *
     * @param listener
     *   the new listener
     */
    public void setOnIllegalStateExceptionListener(OnIllegalStateExceptionListener listener) {
        // Passing null replaces the no-op default, and the next caught IllegalStateException then
        // throws NullPointerException from inside the catch clause.
        _listener = listener;
    }

    public final void setLooping(boolean looping) {
        _looping = looping;
    }

    public final boolean getLooping() {
        return _looping;
    }

    private void initializeStates() {
        for (State state : State.values()) {
            // getConstructor finds only public constructors, so implementingClass must name a
            // class with a public (MediaPlayer, StateMachine) constructor; otherwise
            // NoSuchMethodException is logged and that state is skipped.
            Class<? extends IState> stateClass = state.implementingClass();
            try {
                // Each state class is built through its (MediaPlayer, StateMachine) constructor.
                Constructor<? extends IState> c = stateClass.getConstructor(MediaPlayer.class, StateMachine.class);
                // InvocationTargetException wraps whatever a state constructor threw; it is only
                // logged, so the machine is still built, without that state.
                IState stateInstance = c.newInstance(_mediaPlayer, this);
                _states.put(state, stateInstance);
            }
            catch (NoSuchMethodException e) {
                Log.e(LOG_TAG, "NoSuchMethodException while initializing states! " + e);
            }
            catch (IllegalAccessException e) {
                Log.e(LOG_TAG, "IllegalAccessException while initializing states! " + e);
            }
            catch (InstantiationException e) {
                Log.e(LOG_TAG, "InstantiationException while initializing states! " + e);
            }
            catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "IllegalArgumentException while initializing states! " + e);
            }
            catch (InvocationTargetException e) {
                Log.e(LOG_TAG, "InvocationTargetException while initializing states! " + e);
            }
        }
    }

    /**
     * Package-private so state classes in this package can move the machine. No check is made:
     * after transition(State.IDLE), for example, the next start() runs the IDLE instance's
     * start().
     */
    void transition(State newState) {
        _currentState = newState;
    }

    /* Interface and public API for MediaPlayer */

    public void reset() {
        try {
            state().reset();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("reset", e);
        }
    }

    public void release() {
        try {
            state().release();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("release", e);
        }
    }

    public void prepareAsync() {
        try {
            state().prepareAsync();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("prepareAsync", e);
        }
    }

    public void prepare() {
        try {
            state().prepare();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("prepare", e);
        }
    }

    public void stop() {
        try {
            state().stop();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("stop", e);
        }
    }

    /**
     * Although it is declared to throw IllegalStateException, it catches it: if the current
     * state's start() throws, the listener receives ("start", e) and start() returns normally, and
     * only the listener itself can rethrow.
     */
    public void start() throws IllegalStateException {
        try {
            state().start();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("start", e);
        }
    }

    /**
     * The player's prepared callback goes through the current state just like the commands, so
     * that state's instance handles it.
     */
    public void onPrepared() {
        try {
            state().onPrepared();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("onPrepared", e);
        }
    }

    public void pause() {
        try {
            state().pause();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("pause", e);
        }
    }

    public void setDataSource(String path) throws IllegalStateException {
        try {
            state().setDataSource(path);
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("setDataSource", e);
        }
    }

    public void seekTo(int msec) throws IllegalStateException {
        try {
            state().seekTo(msec);
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("seekTo", e);
        }
    }

    /**
     * Error callbacks are dispatched like commands, and an IllegalStateException here is likewise
     * reported under "onError".
     */
    public void onError() throws IllegalStateException {
        try {
            state().onError();
        }
        catch (IllegalStateException e) {
            _listener.notifyOnIllegalStateException("onError", e);
        }
    }
}
