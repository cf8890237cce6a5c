// Stand-in for the Umeng feedback SDK's com.umeng.fb.model.Reply.
package com.umeng.fb.model;

/**
 * One feedback text with two extra strings and the time it was written, in milliseconds.
 */
public class Reply {

    private final String content;
    private final String ext;
    private final String ext1;
    private final long time;

    public Reply(String content, String ext, String ext1, long time) {
        this.content = content;
        this.ext = ext;
        this.ext1 = ext1;
        this.time = time;
    }

    public String getContent() {
        return content;
    }
}
