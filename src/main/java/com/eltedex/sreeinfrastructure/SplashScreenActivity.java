/*
 * Shows a splash counter climbing from 0 to 100 percent over about three seconds, then opens
 * MainActivity and closes itself. A background Timer ticks, but each update is posted to the UI
 * thread because the TextView may only be changed there.
 */
package com.eltedex.sreeinfrastructure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity {
    public TextView progPercentage;
    Timer timer;
    public int timerWaiting=3000;
    public int timerNow=0,maxPercentage=100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        progPercentage = findViewById(R.id.progressPercentage);
        final Intent i = new Intent(this, MainActivity.class);
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progPercentage.setText(timerNow+" %");
                        if(timerNow==maxPercentage) {
                            timer.cancel();
                            startActivity(i);
                            finish();
                        }
                        timerNow++;
                    }
                });
            }
        }, 0, timerWaiting/maxPercentage);
        
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks once the splash is destroyed early.
        timer.cancel();
    }
}
