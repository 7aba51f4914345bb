package br.gov.rs.inmetro.apprbmlq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class Act_SplashScreen extends AppCompatActivity {

    private Intent intentView;

    /*---------------------------------------------------------------------------------------------*/
    /*-------------------------------------- MÉTODO CRIADOR ---------------------------------------*/
    /*---------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash_screen);

        int TIME_OUT = 2000;   //Tempo em milisegundos
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Se o usuário saiu durante a espera, o app não é reaberto
                if (isFinishing()) return;
                // This method will be executed once the timer is over
                // Start your app main activity
                intentView = new Intent(getApplicationContext(), Act_ViewCrono.class);
                startActivity(intentView);

                // close this activity
                finish();

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, TIME_OUT);
    }
}
