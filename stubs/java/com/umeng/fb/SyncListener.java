// Stand-in for the Umeng feedback SDK's com.umeng.fb.SyncListener.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Told on the main thread about replies of a conversation.
 */
public interface SyncListener {

    /**
     * Replies from the developer; none come in this stand-in.
     */
    void onReceiveDevReply(List<Reply> replies);

    /**
     * The user's replies that have just been sent.
     */
    void onSendUserReply(List<Reply> replies);
}
