package dev.ttx.common;

import android.content.Context;

/**
 * Holds the last context given to init (the Application, then the newest activity).
 */
public class Contextor {

    private static Contextor instance;
    private Context context;

    private Contextor() {
    }

    public static synchronized Contextor getInstance() {
        if (instance == null) {
            instance = new Contextor();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
