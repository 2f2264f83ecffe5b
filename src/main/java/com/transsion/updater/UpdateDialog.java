/*
 * Modal update prompt built from an UpdateInfo of type 2 or 3. onCreate inflates the layout, shows
 * buttons by type and wires them: later only dismisses, update dismisses and opens the store, and
 * close dismisses and finishes the activity. Updater.doUpdate opens it only for types 2 and 3; any
 * other type throws in onCreate.
 */
package com.transsion.updater;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpdateDialog extends Dialog {

    private UpdateInfo updateInfo;

    public UpdateDialog(@NonNull Context context, UpdateInfo updateInfo) {
        super(context, R.style.UpdateDialogStyle);
        this.updateInfo = updateInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 内容不能为空
        if (updateInfo == null) {
            throw new IllegalArgumentException("update info cant be null");
        }

        setContentView(R.layout.layout_update_dialog);

        TextView tv = findViewById(R.id.tv_update_dialog_content);

        Button btnLater = findViewById(R.id.btn_update_later);
        Button btnDo = findViewById(R.id.btn_update_do);
        TextView btnClose = findViewById(R.id.tv_close);

        // 根据不同的类型做不同的显示
        final int type = updateInfo.getUpdateType();
        // Type 2 offers later so the user can skip; type 3 hides later and shows close, so leaving
        // without updating also ends the activity.
        switch (type) {
            // 可后续提醒的升级
            case 2: {
                btnLater.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
            }
            break;

            // 强制升级
            case 3: {
                btnLater.setVisibility(View.GONE);
                btnClose.setVisibility(View.VISIBLE);
            }
            break;

            default: {
                // 类型不支持，抛异常
                throw new IllegalArgumentException("not supported type, must be 2 or 3, now =" + updateInfo.getUpdateType());
            }
        }

        // Back press and outside touches can't dismiss it, so one of the buttons must be used.
        setCancelable(false);

        // update_content is rendered as HTML markup.
        tv.setText(Html.fromHtml(updateInfo.getUpdateContent()));

        // 设定回调
        btnLater.setOnClickListener(new DismissClickListener(this));
        btnDo.setOnClickListener(new GotoStoreClickListener(this));
        btnClose.setOnClickListener(new CloseClickListener(this));
    }
}
