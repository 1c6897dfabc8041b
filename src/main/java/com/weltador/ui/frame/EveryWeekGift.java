/*
 * Shows a weekly gift panel with a fixed title. It registers itself with WELTADORHelper and is
 * closed with its close image, which removes the panel without opening another view.
 */
package com.weltador.ui.frame;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltador.ui.WELTADORHelper;
import com.weltador.ui.common.MHTResource;

public class EveryWeekGift extends BaseView implements View.OnClickListener {

    ImageView guanbi;

    public EveryWeekGift(Activity mActivity) {
        super(mActivity);
    }

    @Override
    protected void initView() {
        super.initView();
        baseView = LayoutInflater.from(mActivity).inflate(MHTResource.getIdByName(mActivity,"layout", "every_week_gift_layout"), null);

        TextView bindPhoneTitle = (TextView) baseView.findViewById(MHTResource.getIdByName(mActivity,"id", "band_phone"));
        bindPhoneTitle.setText("每周礼包");

        guanbi = (ImageView) baseView.findViewById(MHTResource.getIdByName(mActivity, "id", "guanbi"));
        guanbi.setOnClickListener(this);

        WELTADORHelper.getInstance().getViewList().add(EveryWeekGift.this);
        // Returning false leaves key events unconsumed for default handling.
        baseView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        wManager.addView(baseView, wmParams);

    }

    @Override
    public void onClick(View v) {
        // Accepts both the close and back ids, but this class attaches the listener only to the
        // close image.
        if (v.getId() == MHTResource.getIdByName(mActivity,"id", "guanbi") ||v.getId() == MHTResource.getIdByName(mActivity, "id", "fanhui")){
            removeAllWindow(baseView);
        }
    }
}
