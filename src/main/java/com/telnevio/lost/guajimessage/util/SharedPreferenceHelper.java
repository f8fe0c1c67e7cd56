/*
 * Wraps a Context and hands out its private "msg" preferences file. MsgService reads its switches
 * and message text through it.
 */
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
     * The "msg" file is opened once and reused afterwards.
     */
    public SharedPreferences getInstence(){
        // Caches the first lookup, so each helper instance returns the same SharedPreferences
        // object on every call.
        if(spf==null){
            spf = context.getSharedPreferences("msg",Context.MODE_PRIVATE);
        }
        return spf;
    }
}
