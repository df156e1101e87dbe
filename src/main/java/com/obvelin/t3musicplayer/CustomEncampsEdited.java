/*
 * Launch activity that marks UserInfo as a tester and turns off the MP4 button flag, then forwards
 * to one of two activities and finishes itself either way. The target depends on whether the
 * user's language contains either of two decoded strings. isOnline() runs a decoded command and
 * times it. The check runnable writes that timing, or a failure text, into a TextView.
 */
package com.obvelin.t3musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class CustomEncampsEdited extends AppCompatActivity {
    
    /**
     * Builds the label from a decoded prefix; a result of zero or more is appended as a number,
     * while -1 picks a different decoded suffix.
     */
    private Runnable check=new Runnable(){
        
        @Override
        public void run() {
            long elapsed=isOnline();
            
            if(elapsed>-1){
                ((TextView)findViewById(R.id.my_syconium)).setText(StringCipher.getInstance().decryptedstr(getString(R.string.str_kneels)) + StringCipher.getInstance().decryptedstr(getString(R.string.str_enumerates)) + elapsed);
            }else{
                ((TextView)findViewById(R.id.my_syconium)).setText(StringCipher.getInstance().decryptedstr(getString(R.string.str_kneels)) + StringCipher.getInstance().decryptedstr(getString(R.string.str_centrifugation)));
            }
            
        }
    };
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        UserInfo helper=UserInfo.getInstance(CustomEncampsEdited.this);
        // The flag is written before either activity is started, so both targets can read it.
        helper.isTester=true;
    
    
        SharedValues.isMp4ButtonEnabled = false;
        
        
        // A match on either decoded substring goes to CustomReplanted2 instead of the main screen;
        // language must be non-null for contains to work.
        if(helper.language.contains(StringCipher.getInstance().decryptedstr(getString(R.string.str_leach))) || helper.language.contains(StringCipher.getInstance().decryptedstr(getString(R.string.str_lunular)))){
            Intent intent=new Intent(this,CustomReplanted2.class);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            finish();
        }else {
            
            // Extras from the launching intent are passed on; a new Bundle is made when there are
            // none, so the timestamp can still be added.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Records the launch time in milliseconds under a decoded key for the next activity.
            bundle.putLong(StringCipher.getInstance().decryptedstr(getString(R.string.str_bilgy)), System.currentTimeMillis());
            Intent mainActivityIntent = new Intent(CustomEncampsEdited.this, MyWoodenwareEdited.class);
            mainActivityIntent.putExtras(bundle);
            // Copies the incoming action so the next activity sees the same action this one
            // received.
            mainActivityIntent.setAction(getIntent().getAction());
    
    
            startActivity(mainActivityIntent);
            // Finishing removes this screen from the back stack, so Back does not return to it.
            finish();
        }
    }
    
    // Runs the configured command; returns its duration in ms, or -1 if it failed.
    public long isOnline() {
        long result;
        try {
            long start=System.currentTimeMillis();
            Process process = Runtime.getRuntime().exec(StringCipher.getInstance().decryptedstr(getString(R.string.str_opposable)));
            
            // waitFor blocks the calling thread until the process ends; only exit code 0 counts as
            // success.
            boolean success = process.waitFor() == 0;
            // Includes process start-up time, e.g. a start at 1000 and a finish at 1250 gives 250.
            result = System.currentTimeMillis() - start;
            
            if (!success) {
                result = -1;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from exec or waitFor, including interruption, also gives -1.
            result = -1;
        }
        
        return result;
    }
}
