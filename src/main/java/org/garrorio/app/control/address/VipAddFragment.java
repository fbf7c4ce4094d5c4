/*
 * Shows a card image that opens the card binding screen when tapped, and closes itself on a
 * refresh with code 2010.
 */
package org.garrorio.app.control.address;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tordanor.shop.R;

import org.garrorio.app.control.fragment.BaseFragment;
import org.garrorio.app.control.jump.DetailJumper;

/**
 * A static screen. Tapping the card image opens the card binding page (415).
 */
public class VipAddFragment extends BaseFragment implements View.OnClickListener {

    private ImageView vipImage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine_vip_add;
    }

    @Override
    public void onStartLoading(int loadingCode) {

    }

    @Override
    public void onRefreshReceived(int refreshCode, Bundle data) {
        // Closes without a transition; VipListFragment reacts to the same code in the same way.
        if (2010 == refreshCode) {
            finishWithoutAnimation();
        }
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void initView(LayoutInflater inflater) {

    }

    @Override
    public void bindViews(View targetView) {
        vipImage = (ImageView) targetView.findViewById(R.id.image_vip);
    }

    @Override
    public void initListener() {
        vipImage.setOnClickListener(this);
    }

    @Override
    public void loadNetwork(int loadCode) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onLoadFinished(int loadCode) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_vip:
                // This is the same jump the card list's title-bar button makes.
                DetailJumper.openBindVipCard();
                break;
        }
    }
}
