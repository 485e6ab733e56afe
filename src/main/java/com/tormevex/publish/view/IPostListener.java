/*
 * Single no-argument callback, doPost, for its implementer to handle.
 */
package com.tormevex.publish.view;

public interface IPostListener {

    void doPost();
}
