// Stand-in for the Umeng feedback SDK's com.umeng.fb.model.Conversation: sent replies are kept
// here instead of going to a feedback server.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One feedback conversation and the replies sent in it.
 */
public class Conversation {

    private final String id;
    private final List<Reply> replyList = new ArrayList<Reply>();
    private SyncListener syncListener = null;

    public Conversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Replies sent in this conversation, oldest first.
     */
    public List<Reply> getReplyList() {
        return Collections.unmodifiableList(replyList);
    }

    /**
     * Sets the listener told about the replies sent from now on, replacing the earlier one.
     */
    public void sync(SyncListener listener) {
        syncListener = listener;
    }

    /**
     * Keeps reply (whose content is text) in this conversation and hands it to the sync listener
     * on the main thread.
     */
    public void sendReplyOnlyOne(String text, Reply reply) {
        replyList.add(reply);
        final SyncListener listener = syncListener;
        if (listener != null) {
            final List<Reply> sent = new ArrayList<Reply>();
            sent.add(reply);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendUserReply(sent);
                }
            });
        }
    }
}
