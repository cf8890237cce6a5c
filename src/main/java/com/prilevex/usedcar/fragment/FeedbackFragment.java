/*
 * Sends a user's written feedback into a Umeng feedback conversation chosen by a session id passed
 * in the arguments. onCreateView binds the text field, creates the FeedbackAgent and reads the
 * session id. sendAdvice then checks the text, shows a progress dialog, registers a sync listener
 * on the conversation and sends the reply. Once the user's reply is reported sent, the listener
 * clears the field and shows a confirmation.
 */
package com.prilevex.usedcar.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.prilevex.usedcar.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedbackFragment extends UmengFragment {

    private String sessionId = null;
    private FeedbackAgent agent = null;
    private Conversation conversation = null;
    @InjectView(R.id.advice_content)
    EditText adviceEditText;

    /**
     * sessionId must be set here before the fragment is used. It selects the conversation that
     * feedback is sent to, and goes in the arguments so that a fragment the system recreates has
     * it too.
     */
    public static final FeedbackFragment newInstance(String sessionId) {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        Bundle arguments = new Bundle();
        arguments.putString("sessionId", sessionId);
        feedbackFragment.setArguments(arguments);
        return feedbackFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View feedbackView = inflater.inflate(R.layout.fragment_feedback, null);
        ButterKnife.inject(this, feedbackView);

        agent = new FeedbackAgent(getActivity());
        // The value comes from the arguments bundle filled in newInstance.
        sessionId = getArguments().getString("sessionId");
        return feedbackView;
    }

    @OnClick(R.id.submit_btn)
    void sendAdvice() {

        // The text is trimmed before both checks, so spaces alone count as empty, and five
        // characters surrounded by spaces still fail the minimum of six.
        String advice = adviceEditText.getText().toString().trim();
        if (advice.length() <= 0) {
            Toast.makeText(getActivity(), "意见内容不能为空。", Toast.LENGTH_SHORT).show();
            return;
        }

        if (advice.length() < 6) {
            Toast.makeText(getActivity(), "意见内容不能少于6个字。", Toast.LENGTH_SHORT).show();
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "提交数据中，请耐心等候...", true);
        progressDialog.show();

        conversation = agent.getConversationById(sessionId);
        // The listener is set before the reply is sent below. Only onSendUserReply acts; developer
        // replies are ignored.
        conversation.sync(new SyncListener() {

            @Override
            public void onReceiveDevReply(List<Reply> replies) {
            }

            @Override
            public void onSendUserReply(List<Reply> replies) {

                // The screen may have been left or recreated before the answer came.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                adviceEditText.setText("");
                Toast.makeText(getActivity(), "系统已接收你的反馈意见。", Toast.LENGTH_LONG).show();
            }
        });

        // The Reply carries the advice text, two fixed extra strings and the current time in
        // milliseconds.
        conversation.sendReplyOnlyOne(advice, new Reply(advice, "ext", "ext1", System.currentTimeMillis()));
    }
}
