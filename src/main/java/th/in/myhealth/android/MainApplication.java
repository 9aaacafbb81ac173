package th.in.myhealth.android;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Reads the google_app_id and related strings, so the device token can be asked for at login.
        FirebaseApp.initializeApp(this);
    }
}
