/*
 * Lets a component write its state to a stream and read it back, with a version passed to each
 * call.
 */
package com.zaltaria.solytare;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * State kept in the saved record. getStateSize gives the bytes saveState writes.
 */
public interface Persistable {
    int getStateSize(int version);

    void saveState(DataOutputStream out, int version) throws IOException;

    /**
     * This must read the same fields, in the same order, as saveState writes.
     */
    void loadState(DataInputStream in, int version) throws IOException;
}
