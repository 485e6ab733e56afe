/*
 * Callbacks reporting an integer display status change and a request to reply.
 */
package com.tormevex.publish.view;

public interface IReplyListener {

    void onDisplayStatusChanged(int displayStatus);

    void doReply();
}
