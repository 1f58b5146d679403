/*
 * Binds one MailCountData record to a list row: the timestamp becomes the title and the mail count
 * becomes a sentence in the body.
 */
package com.miritor.lifemessage.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miritor.lifemessage.R;
import com.miritor.lifemessage.b.MailCountData;

public class MailCntViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView bodyView;
    public MailCntViewHolder(View itemView) {

        super(itemView);

        titleView = itemView.findViewById(R.id.post_title);
        bodyView = itemView.findViewById(R.id.post_body);
    }

    public void bindToMialCnt(MailCountData mailCntData) {
        titleView.setText(mailCntData.timestamp);
        // A count of 0 shows the "all letters or packages collected" message. A count of exactly 6
        // is printed as "+5" instead of 6, and any other count is printed as its number.
        if(mailCntData.mailCount == 0)
           bodyView.setText("您信件或包裹已經全部領取。");
        else
          bodyView.setText("您有 " +  (mailCntData.mailCount==6? "+5":mailCntData.mailCount)  + " 個信件或包裹。");
    }
}
