// Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent: conversations are kept in this
// process only, nothing is sent to a feedback server.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands out the feedback conversations, kept by id for the life of the process.
 */
public class FeedbackAgent {

    private static final Map<String, Conversation> conversations = new HashMap<String, Conversation>();
    private static String defaultConversationId = null;

    public FeedbackAgent(Context context) {
    }

    /**
     * The conversation of this app, made on first use.
     */
    public Conversation getDefaultConversation() {
        synchronized (conversations) {
            if (defaultConversationId == null) {
                defaultConversationId = UUID.randomUUID().toString();
            }
            return getConversationById(defaultConversationId);
        }
    }

    /**
     * The conversation kept under id; an id not seen before starts an empty one.
     */
    public Conversation getConversationById(String id) {
        synchronized (conversations) {
            Conversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new Conversation(id);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }
}
