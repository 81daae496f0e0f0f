/*
 * Shows a bind code fetched from the server, which the refresh button can fetch again. The screen
 * closes 1.5 seconds after a local DEVICE_BINDED broadcast arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it lives exactly as long as the screen does.
 */
package com.belvarex.lamp.mastercontrol.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvarex.lamp.mastercontrol.BaseActivity;
import com.belvarex.lamp.mastercontrol.R;
import com.belvarex.lamp.mastercontrol.api.ApiCallback;
import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.belvarex.lamp.mastercontrol.api.models.BindCodeResult;
import com.belvarex.lamp.mastercontrol.utilitys.BroadcastReceiverActions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindCodeActivity extends BaseActivity {
    private static final String TAG = "BindCodeActivity";

    @BindView(R.id.code_view)
    TextView codeView;

    @BindView(R.id.refresh_button)
    ImageButton refreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_code);
        ButterKnife.bind(this);

        // 注册一个广播用于界面关闭
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastReceiverActions.DEVICE_BINDED);
        // A local broadcast manager delivers only broadcasts sent within this app's process. The
        // matching unregister in onDestroy is required.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCode();
            }
        });

        loadCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * The filter admits only DEVICE_BINDED, so any delivery here means binding finished. The
     * receiver shows a completion toast and finishes after 1500 ms.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(BindCodeActivity.this, R.string.tip_bind_completed, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }
    };

    private void loadCode() {
        // The "..." placeholder stays in place on failure, because both failure paths only show a
        // toast.
        codeView.setText("...");
        ServiceUtil.apiService().bindCode()
                .enqueue(ApiCallback.callback(new Callback<BindCodeResult>() {
            @Override
            public void onResponse(Call<BindCodeResult> call, Response<BindCodeResult> response) {
                // A non-2xx status keeps the old text and shows the network error toast.
                if(!response.isSuccessful()){
                    Toast.makeText(BindCodeActivity.this,
                            R.string.network_error_bindcode,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d(TAG, "绑定码: " + response.body().getCode());
                codeView.setText(response.body().getCode());
            }

            @Override
            public void onFailure(Call<BindCodeResult> call, Throwable t) {
                Toast.makeText(BindCodeActivity.this,
                        R.string.network_error_bindcode,
                        Toast.LENGTH_LONG).show();
                t.printStackTrace();
            }
        }));
    }
}
