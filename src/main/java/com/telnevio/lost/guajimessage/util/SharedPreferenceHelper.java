package com.telnevio.lost.guajimessage.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
    private Context context;
    private SharedPreferences spf;

    public SharedPreferenceHelper(Context context){
        this.context = context;
    }

    /**
     * The "msg" file is opened once and reused afterwards; mode 0 is MODE_PRIVATE.
     */
    public SharedPreferences getInstence(){
        if(spf==null){
            spf = context.getSharedPreferences("msg",0);
        }
        return spf;
    }
}
