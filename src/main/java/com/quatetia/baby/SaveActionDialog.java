/*
 * Dialog that offers five actions for a saved ringtone. The caller's Message carries the choice
 * back: the pressed button's view id goes into arg1, the message is sent to its target Handler,
 * and the dialog closes. The caller tells the choices apart by comparing arg1 with the same R.id
 * button constants.
 */
package com.quatetia.baby;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

public class SaveActionDialog extends Dialog {
    private final Message mResponse;

    public SaveActionDialog(Context context, Message response) {
        super(context);

        setContentView(R.layout.after_save_action);

        // Stretches the window to full width and sizes its height to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setTitle(R.string.what_to_do_with_ringtone);
        
        findViewById(R.id.button_make_default).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAndSendResult(R.id.button_make_default);
            }
        });
        findViewById(R.id.button_choose_contact).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAndSendResult(R.id.button_choose_contact);
            }
        });
        findViewById(R.id.button_choose_notication).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAndSendResult(R.id.button_choose_notication);
            }
        });
        findViewById(R.id.button_choose_alarm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAndSendResult(R.id.button_choose_alarm);
            }
        });
        findViewById(R.id.button_do_nothing).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAndSendResult(R.id.button_do_nothing);
            }
        });

        // Assigned after the listeners are attached. This is still in time, because
        // closeAndSendResult runs only on a later click.
        mResponse = response;
    }

    /**
     * arg1 has to be set before sendToTarget, because the target reads it when the message is
     * handled. Dismissal comes after the send.
     */
    private void closeAndSendResult(int whichButtonWasPressed) {
        mResponse.arg1 = whichButtonWasPressed;
        mResponse.sendToTarget();
        dismiss();
    }
}
