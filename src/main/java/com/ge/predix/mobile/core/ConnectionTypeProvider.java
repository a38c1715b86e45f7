package com.ge.predix.mobile.core;

/**
 * Tells the kind of network connection the device has.
 */
interface ConnectionTypeProvider {

    enum ConnectionType { Offline, Wifi, Cell, Undetermined }

    /**
     * Listener for a change of connection type. It is handed the new type.
     */
    interface ConnectionTypeChanged {
        void typeChanged(ConnectionType newType);
    }

    ConnectionType getConnectionType();
}
