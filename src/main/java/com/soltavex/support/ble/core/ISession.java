package com.soltavex.support.ble.core;

import com.soltavex.support.ble.session.ISessionListener;

import java.io.IOException;

/**
 * A link to one device. Listener callbacks arrive on the main thread.
 */
public interface ISession {
    boolean isConnect();

    /** Starts connecting; throws {@link com.soltavex.support.ble.exception.BleException} when Bluetooth is off. */
    void connect();

    void disConnect();

    void setListener(ISessionListener listener);

    /** A call of the command on this session; never null. */
    <T> ISessionCall<T> call(ICommand<T> command);

    /** Writes the command and returns the slot its reply arrives in, reset before the write. */
    Response send(ICommand<?> command) throws IOException;

    /** The one reply slot of a reply cmd, made on first use. */
    Response getResponse(int cmd);
}
