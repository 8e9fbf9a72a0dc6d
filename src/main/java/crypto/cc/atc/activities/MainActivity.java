package crypto.cc.atc.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import crypto.cc.atc.R;
import crypto.cc.atc.fragments.CreateWalletFragment;
import crypto.cc.atc.fragments.NewAccountPinFragment;
import crypto.cc.atc.fragments.VerifyAccountPinFragment;
import crypto.cc.atc.utils.Constants;
import crypto.cc.atc.utils.DeviceResourceManager;

/**
 * Hosts the wallet's fragments in R.id.fragmentContainer: create wallet when no user is stored,
 * else the account PIN check, or a new account PIN when the user has none yet.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            return;
        }
        DeviceResourceManager resourceManager = new DeviceResourceManager(this);
        Fragment fragment;
        if (resourceManager.getDataFromSharedPref(Constants.KEY_USER_ID, "").isEmpty()) {
            fragment = new CreateWalletFragment();
        } else if (Boolean.parseBoolean(resourceManager.getDataFromSharedPref(Constants.KEY_PIN, ""))) {
            fragment = new VerifyAccountPinFragment();
        } else {
            fragment = new NewAccountPinFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment, getString(R.string.tag_fragment))
                .commit();
    }
}
